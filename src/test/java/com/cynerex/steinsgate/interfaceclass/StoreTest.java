package com.cynerex.steinsgate.interfaceclass;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Button;
import com.zalrinia.steinsgate.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TitledButton;
import org.kd.types.Point;
import org.robolectric.RobolectricTestRunner;
import start.Device;

/**
 * The store from the title's buy button: its products and their buttons, unpaid and
 * once the all-chapters product is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    static final String ALL = "steins_chapter_all";

    /**
     * The store's cells: "tag product purchaseState buy:on|off down:on|off|hidden" (a button the
     * cell lacks is left out), then where the first cell's buy button is on the screen.
     */
    static final class Cells implements Callable<List<String>> {
        @Override
        public List<String> call() {
            List<String> out = new ArrayList<>();
            StoreView store = (StoreView) GameRenderer.gameEngine.m_pDisplay.getChild(13056);
            if (store == null) return out;
            ScrollLayer list = (ScrollLayer) store.getChild(200);
            for (int tag = 0; tag < 11; tag++) {
                ProductCell c = (ProductCell) list.getScrollData(tag);
                if (c == null) continue;
                String s = tag + " " + c.m_selfData.productId + " " + c.m_selfData.purchaseState;
                if (c.m_btnBuy != null) s += " buy:" + (c.m_btnBuy.isEnabled() ? "on" : "off");
                if (c.m_btnDown != null) s += " down:" + (!c.m_btnDown.getVisible() ? "hidden" : c.m_btnDown.isEnabled() ? "on" : "off");
                out.add(s);
            }
            TitledButton buy = ((ProductCell) list.getScrollData(0)).m_btnBuy;
            Point p = buy.convertToWorldSpace(buy.getContentSize().width / 2, buy.getContentSize().height / 2);
            out.add((int) p.x + "," + (int) p.y);
            return out;
        }
    }

    /** Whether the title shows its menu. */
    static final class Menu implements Callable<Boolean> {
        @Override
        public Boolean call() {
            PreviewView p = (PreviewView) GameRenderer.gameEngine.m_pDisplay.getChild(512);
            return p != null && p.getChild(1024) != null;
        }
    }

    private static String top(Device d) {
        return d.activity().getClass().getSimpleName();
    }

    @Test
    public void theStoreSellsAllChaptersWhileUnpaidAndOffersDownloadsOnceBought() throws Exception {
        Device d = new Device().firstRun();
        for (int i = 0; !d.inApp(Menu.class); i++) {
            assertTrue(i < 10);
            d.waitSeconds(1);
            d.tap(400, 300);
        }
        d.waitSeconds(1);
        d.tap(68, 383); // the title's buy button
        d.waitFor(() -> !d.inApp(Cells.class).isEmpty(), 10_000);
        d.waitSeconds(1);
        List<String> cells = d.inApp(Cells.class);
        assertEquals(List.of("0 " + ALL + " 1 buy:on"), cells.subList(0, cells.size() - 1));
        d.shot("16-2-store");

        // the cell's buy button opens the purchase screen for the product
        String[] at = cells.get(cells.size() - 1).split(",");
        d.tap(Integer.parseInt(at[0]), Integer.parseInt(at[1]));
        d.waitFor(() -> top(d).equals("EsqPurchase"), 5_000);
        assertEquals(ALL, d.activity().getIntent().getStringExtra("REQUST_PRODUCT_ID"));
        // the person pays in the store's sheet, then leaves the screen with back
        d.storeOwns(ALL);
        d.click("Buy");
        d.waitFor(() -> ((Button) d.activity().findViewById(R.id.btnPurchase)).getText().toString().trim().equals("O K"), 5_000);
        d.back();
        Device.Result r = d.results().get(d.results().size() - 1);
        assertEquals(ALL + " 810 " + Activity.RESULT_OK,
                r.intent.getStringExtra("REQUST_PRODUCT_ID") + " " + r.requestCode + " " + r.resultCode);
        assertEquals("SteinsGateMain", top(d));

        // bought: every chapter is listed; the first one not downloaded offers its download
        d.waitSeconds(1);
        cells = d.inApp(Cells.class);
        List<String> bought = new ArrayList<>(List.of("0 " + ALL + " 2 buy:off", "2 steins_chapter_2 2 down:on"));
        for (int tag = 3; tag < 11; tag++) bought.add(tag + " steins_chapter_" + tag + " 2 down:hidden");
        assertEquals(bought, cells.subList(0, cells.size() - 1));
        d.shot("16-2-store-bought");
        assertTrue(d.errors().isEmpty());
    }
}
