package store.billing.client.core;

import android.os.Handler;
import android.os.Looper;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.purchase.PurchaseStore;

import org.kd.base.GameRenderer;

import store.billing.product.data.ProductData;

/**
 * Keeps the engine's product list (GameEngine.m_arrProductData) in step with the purchases
 * recorded in Payments.db through PurchaseStore. It talks to no store: EsqPurchase does that and
 * ResourceDownloader.setPurchaseFlag records what it reports.
 */
public class BillingManager {
    /** Buying this product unlocks every chapter. */
    static final String ALL_CHAPTERS = "steins_chapter_all";

    public static BillingManager instance;

    /** The engine whose product list this manager fills. */
    public GameEngine gameEngine;
    public boolean queryPending;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void init() {
        if (instance == null) {
            instance = new BillingManager();
        }
    }

    public static synchronized BillingManager getInstance() {
        init();
        return instance;
    }

    public static BillingManager sharedBillingManager() {
        return getInstance();
    }

    /** True if Payments.db records the product, or all chapters, as purchased. */
    public static boolean isPurchased(String productId) {
        if (GameRenderer.activity == null) {
            return false;
        }
        PurchaseStore store = new PurchaseStore(GameRenderer.activity);
        try {
            return isPurchased(store, productId);
        } finally {
            store.close();
        }
    }

    private static boolean isPurchased(PurchaseStore store, String productId) {
        return store.isPurchased(ALL_CHAPTERS) || store.isPurchased(productId);
    }

    /**
     * Fills every product slot from g_arrProductList: the all-chapters product can be bought
     * until it is purchased; a purchased chapter can be downloaded until its voice pack is there.
     */
    public void refresh() {
        GameEngine engine = gameEngine;
        if (engine == null || GameRenderer.activity == null) {
            return;
        }
        PurchaseStore store = new PurchaseStore(GameRenderer.activity);
        try {
            for (int i = 0; i < engine.m_arrProductData.length; i++) {
                ProductData product = engine.m_arrProductData[i];
                if (product == null) {
                    product = new ProductData();
                    engine.m_arrProductData[i] = product;
                }
                String productId = engine.g_arrProductList[i] == null ? "" : engine.g_arrProductList[i];
                boolean purchased = isPurchased(store, productId);
                product.productId = productId;
                product.purchaseState = purchased ? 2 : (i == 0 ? 1 : 0);
                product.downloadState = !purchased ? 0 : (engine.checkVoicePak(i) ? 2 : 1);
                product.status = product.downloadState == 1 ? 1 : 0;
                product.name = i == 0 ? "All chapters" : "Chapter";
                product.subtitle = i == 0 ? "" : String.valueOf(i);
            }
        } finally {
            store.close();
        }
    }

    public void reloadData() {
        refresh();
    }

    /** There is no store to reach: reads the recorded purchases and ends the wait for them. */
    public void connect() {
        refresh();
        queryPending = false;
        if (gameEngine != null) {
            gameEngine.m_bGetPurchaseData = false;
            if (gameEngine.m_pDisplay != null) {
                gameEngine.m_pDisplay.resetStore();
            }
        }
    }

    /** Called on the download thread; the product list is refreshed on the main thread. */
    public void onDownloadFinished() {
        mainHandler.post(this::refresh);
    }
}
