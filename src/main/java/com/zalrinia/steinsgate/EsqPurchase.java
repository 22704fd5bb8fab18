/*
 * Runs an in-app purchase screen for one product on the billing library. onCreate reads the
 * requested product, order id and purchased flag from the launch intent, builds a billing client
 * with this activity as its purchase listener, and starts connecting; outside restore mode it also
 * wires the purchase button. A button press queries details for the chapter product, and purchase
 * updates are acknowledged once purchased, with outcomes reported to the caller as setResult codes
 * 0 and 1 on the launch intent. Listener classes receive the asynchronous billing callbacks, and
 * onDestroy ends the billing connection and closes the purchase store.
 */
package com.zalrinia.steinsgate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.script.ScriptHelper;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynerex.steinsgate.purchase.PurchaseBase;
import com.cynerex.steinsgate.purchase.PurchaseStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EsqPurchase extends Activity implements PurchasesUpdatedListener, View.OnClickListener {
    public static final int DEFAULT_CODE = 0;

    /**
     * Product id whose details are queried when the purchase button is pressed.
     */
    String chapterProductId = "steins_chapter_all";

    /**
     * These three are copied from the launch intent in onCreate; in this class purchased and
     * orderId are only logged.
     */
    public boolean purchased = false;
    public String requestProductId = "";
    public String orderId = "";
    /**
     * When true, the purchase button closes the screen with result 0 instead of starting another
     * query.
     */
    boolean completed = false;
    /**
     * Set by closeActivity and reset to false in onCreate.
     */
    boolean finishing = false;
    /**
     * Runs ViewInitRunnable for postUiTask.
     */
    private Handler handler;

    BillingClient billingClient;
    /**
     * Given to EsqPurchaseHandler when it is created in onCreate.
     */
    private Handler mainHandler;

    /**
     * Created in onCreate and closed in onDestroy.
     */
    private PurchaseStore purchaseHelper;
    private EsqPurchaseHandler listener;

    /**
     * Same object as this; used as the context for the billing client builder.
     */
    Activity activityRef;
    Button purchaseButton;
    ProgressBar progressBar;
    TextView statusText;

    // Queries the in-app purchases already owned by the user.
    static void checkPurchase(EsqPurchase purchase) {
        Log.i("debug", "checkPurchase is called");
        BillingClient client = purchase.billingClient;
        QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
        paramsBuilder.setProductType("inapp");
        // The result arrives later on PurchaseHistoryListener; billingClient is built in onCreate,
        // so this must not be called before that.
        client.queryPurchasesAsync(paramsBuilder.build(), new PurchaseHistoryListener(purchase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("debug", "EsqPurchase.onCreate() is called");
        activityRef = EsqPurchase.this;
        finishing = false;
        setContentView(R.layout.purchase);
        // This extra must be present, because it is compared with equals further down; the value
        // restore skips the widget setup.
        requestProductId = getIntent().getStringExtra("REQUST_PRODUCT_ID");
        orderId = getIntent().getStringExtra("ORDER_ID");
        // Falls back to the field's initial false when the extra is absent.
        purchased = getIntent().getBooleanExtra("PURCHASED", purchased);
        // Both handlers are created on the thread running onCreate, so tasks posted to them run on
        // that thread.
        mainHandler = new Handler();
        listener = new EsqPurchaseHandler(this, mainHandler);
        handler = new Handler();
        Log.i("Purchase",
                ScriptHelper.startBuilder("strProductID = ")
                        .append(requestProductId)
                        .append(" :  orderId = ")
                        .append(orderId)
                        .append("  :  isPurchased = ")
                        .append(purchased).toString());
        purchaseHelper = new PurchaseStore(EsqPurchase.this);
        synchronized (PurchaseBase.class) {
        }
        Log.i("debug" ,"EsqPurchase.initialize() is called.");
        BillingClient.Builder purchasedListener = BillingClient.newBuilder(activityRef);
        purchasedListener.setListener(this);
        // Enabling pending purchases lets onPurchasesUpdated receive purchases in the PENDING
        // state.
        purchasedListener.enablePendingPurchases();
        billingClient = purchasedListener.build();
        // The connection outcome goes to PurchaseBillingListener and nothing here waits for it, so
        // the button can be pressed before the client is ready.
        billingClient.startConnection(new PurchaseBillingListener(this));
        // In restore mode no widgets are looked up, so purchaseButton stays null and onClick never
        // matches it.
        if (!requestProductId.equals("restore")) {
            Log.i("debug", "setupWidgets()");
            purchaseButton = (Button) findViewById(R.id.btnPurchase);
            purchaseButton.setEnabled(true);
            purchaseButton.setOnClickListener(this);
            statusText = (TextView) findViewById(R.id.TextView01);
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            // The progress bar starts hidden.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        synchronized (PurchaseBase.class) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        synchronized (PurchaseBase.class) {
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only the first purchase in the list is examined. With response code 0, a PURCHASED
        // purchase is acknowledged through AcknowledgeCompleteListener and the result is left as
        // it was, a PENDING one sets result 0, and any other state returns untouched; code 1 sets
        // result 0; any other code, or a null or empty list, ends at result 1. Example: code 7
        // with one purchase skips both branches and sets 1.
        int responseCode = result.getResponseCode();
        if (purchases != null && purchases.size() > 0) {
            Purchase purchase = purchases.get(0);
            if (responseCode == 0) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.i("Purchase",
                            ScriptHelper.startBuilder("Confirm PurchaseState.PURCHASED")
                                    .append(purchase.getOriginalJson())
                                    .toString());
                    BillingClient billingClientRef = billingClient;
                    AcknowledgePurchaseParams purchaseAckRequest = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClientRef.acknowledgePurchase(purchaseAckRequest, new AcknowledgeCompleteListener(this));
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    setResult(0, getIntent());
                }
                // Returning here keeps the fallback result 1 at the end from overwriting the
                // outcomes chosen above.
                return;
            } else if (responseCode == 1) {
                setResult(0, getIntent());
                return;
            }
        }
        setResult(1, getIntent());
    }

    public void postUiTask() {
        // handler is created in onCreate, so this must run after it; ViewInitRunnable runs later
        // on that handler's thread.
        handler.post(new ViewInitRunnable(this));
    }

    public void closeActivity() {
        // connectionFail and the completed path of onClick both finish through here, so finishing
        // is true whenever they close the screen.
        finishing = true;
        finish();
    }

    void connectionFail(BillingResult result) {
        // RESULT_FIRST_USER equals 1, the same code onPurchasesUpdated uses for its fallback, so
        // the caller sees a failed connection like any other non-zero outcome.
        setResult(RESULT_FIRST_USER, getIntent());
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == purchaseButton) {
            Log.i("debug", "onClick()");
            // Once completed is set, the same button closes the screen with result 0 instead of
            // buying again.
            if (completed) {
                setResult(0, getIntent());
                closeActivity();
                return;
            }
            try {
                Log.i("debug", "strProductID = " + getIntent().getStringExtra("REQUST_PRODUCT_ID"));
                // Result 1 is stored before the query, so closing the screen before any purchase
                // callback reports 1; onPurchasesUpdated replaces it with 0 for a pending purchase
                // or response code 1.
                setResult(1, getIntent());
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(chapterProductId);
                // Requests details for the single chapter product as an in-app item;
                // PurchaseQueryListener receives them asynchronously.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build();
                billingClient.querySkuDetailsAsync(params, new PurchaseQueryListener(this));
            } catch (Exception e) {
                // Any exception is only printed, leaving result 1 in place and the screen open.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int failureCode) {
        int titleId, messageId;
        // failureCode 1 picks the cannot-connect texts and 2 the billing-not-supported texts; any
        // other code returns null, so no dialog is built.
        switch (failureCode) {
            case 1:
                titleId = R.string.cannot_connect_title;
                messageId = R.string.cannot_connect_message;
                break;
            case 2:
                titleId = R.string.billing_not_supported_title;
                messageId = R.string.billing_not_supported_message;
                break;
            default:
                return null;
        }
        return createErrorDialog(titleId, messageId);
    }

    private Dialog createErrorDialog(int titleId, int messageId) {
        Uri helpURL;
        String helpUrl = this.getString(R.string.help_url);
        // Placeholders become the default locale's lowercased language and country; e.g. a ja_JP
        // locale turns %lang% into ja and %region% into jp. A URL with neither placeholder is
        // parsed unchanged.
        if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
            Locale locale = Locale.getDefault();
            helpUrl = helpUrl.replace("%lang%", locale.getLanguage().toLowerCase())
                    .replace("%region%", locale.getCountry().toLowerCase());
        }
        helpURL = Uri.parse(helpUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must pick OK, handled by
        // FinishDialogListener, or the learn-more button, which hands the help URI to
        // UriOpenListener.
        builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new FinishDialogListener(this))
                .setNegativeButton(R.string.learn_more, new UriOpenListener(this, helpURL));
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        // purchaseHelper is created in onCreate, which has no early return, so only the billing
        // client is checked for null.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        purchaseHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, so on recreation the fields are rebuilt from the launch intent
        // in onCreate and completed starts false again.
        super.onSaveInstanceState(outState);
    }

}
