package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import com.zalrinia.steinsgate.R;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.Device;
import store.billing.client.core.BillingManager;

/**
 * The trial's end: the scenario's #purchase asks for the all-chapters product; the
 * billing stand-in sells nothing, so the person goes back to the title; only a product the tests
 * make the device's store account own is bought, restored at the next start and lets the scene on.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    static final String ALL = "steins_chapter_all";

    /** The game phase, and whether Payments.db records the all-chapters product. */
    static final class Gate implements Callable<String> {
        @Override
        public String call() {
            return GameRenderer.gameEngine.getGamePhase() + " " + BillingManager.isPurchased(ALL);
        }
    }

    private static boolean purchaseScreen(Device d) {
        return d.running() && d.activity().getClass().getSimpleName().equals("EsqPurchase");
    }

    /** Taps on through the scene until the purchase screen opens. */
    private static void toThePurchaseScreen(Device d) {
        for (int i = 0; !purchaseScreen(d); i++) {
            assertTrue("no purchase screen", i < 20);
            d.waitSeconds(1.5);
            if (!purchaseScreen(d)) d.tap(400, 200);
        }
    }

    private static String button(Device d) {
        return ((Button) d.activity().findViewById(R.id.btnPurchase)).getText().toString().trim();
    }

    private static Device.Result last(Device d) {
        List<Device.Result> r = d.results();
        return r.get(r.size() - 1);
    }

    private static int assetPixel(String name, int x, int y) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name + ".sdt")) {
            Bitmap b = BitmapFactory.decodeStream(in);
            return b.getPixel(x, y);
        }
    }

    @Test
    public void theShippedTrialEndsAtThePurchaseScreenAndBackReturnsToTheTitle() throws Exception {
        Device d = new Device().firstRun();
        File quickSave = new File(d.dataDir(), "Save/QS49_en.dat");
        assertFalse(quickSave.exists());
        d.waitSeconds(1);
        d.tap(400, 300);
        d.waitSeconds(1.5);
        d.tap(720, 74); // Start
        toThePurchaseScreen(d); // the shipped first scene, to its #purchase 2
        assertEquals(ALL, d.activity().getIntent().getStringExtra("REQUST_PRODUCT_ID"));
        d.waitFor(() -> d.inApp(Gate.class).equals("217 false"), 5_000);
        assertTrue(quickSave.isFile());
        d.shot("16-1-purchase");

        // Buy: the stand-in's store sheet is cancelled, nothing is bought, the screen stays
        d.click("Buy");
        d.waitSeconds(1);
        assertTrue(purchaseScreen(d));
        assertEquals("Buy", button(d));
        d.back();
        Device.Result r = last(d);
        assertEquals(ALL + " 810 " + Activity.RESULT_FIRST_USER,
                r.intent.getStringExtra("REQUST_PRODUCT_ID") + " " + r.requestCode + " " + r.resultCode);
        int title = assetPixel("bgtitle", 780, 460);
        d.waitFor(() -> {
            d.screen();
            return d.pixel(780, 460) == title;
        }, 10_000);
        assertEquals("1 false", d.inApp(Gate.class));
        assertEquals(2, d.processes());
        d.shot("16-1-title");
        assertTrue(d.errors().isEmpty());
    }

    /** The title: whether its menu shows, and whether its buy button does. */
    static final class Title implements Callable<String> {
        @Override
        public String call() {
            com.cynerex.steinsgate.interfaceclass.PreviewView p =
                    (com.cynerex.steinsgate.interfaceclass.PreviewView) GameRenderer.gameEngine.m_pDisplay.getChild(512);
            return p == null ? "none" : (p.getChild(1024) != null) + " " + p.buyInButton.getVisible();
        }
    }

    @Test
    public void aPurchaseIsRestoredAtTheNextStartAndTheSceneGoesOnPastTheGate() throws Exception {
        String before = "The road ends at a closed gate.", after = "Beyond the gate the road goes on.";
        Scenario s = Scenario.firstRun().script("MAIN00", "#INTERFACE TITLE", "#mes " + before + "%p",
                "#purchase 2", "#mes " + after + "%p", "#INTERFACE TITLE");
        // chapter 2's voice pack, of the size the data set's table gives it (0 bytes)
        Files.write(new File(s.dir, "voice02.pak").toPath(), new byte[0]);
        Device d = s.relaunch().start().device;
        d.waitFor(() -> d.inApp(Scenario.State.class).get("text").equals(before), 20_000);
        toThePurchaseScreen(d);

        // the person pays in the store's sheet; the screen asks for a restart
        d.storeOwns(ALL);
        d.click("Buy");
        d.waitFor(() -> button(d).equals("O K"), 5_000);
        d.shot("16-4-bought");
        d.click("O K");
        d.waitFor(() -> !d.running(), 5_000);

        // the next start's restore finds the purchase and records it
        d.launch();
        Device.Result r = last(d);
        assertEquals("restore 810 " + Activity.RESULT_OK,
                r.intent.getStringExtra("REQUST_PRODUCT_ID") + " " + r.requestCode + " " + r.resultCode);
        File db = RuntimeEnvironment.getApplication().getDatabasePath("Payments.db");
        try (SQLiteDatabase payments = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = payments.rawQuery("SELECT productId, state FROM products", null)) {
            assertTrue(c.moveToNext());
            assertEquals(ALL + " 0", c.getString(0) + " " + c.getInt(1)); // PurchaseState.PURCHASED
        }
        assertTrue(d.inApp(Gate.class).endsWith(" true"));

        // the game resumes at the gate, which now lets the scene on
        d.waitFor(() -> {
            java.util.Map<String, String> st = d.inApp(Scenario.State.class);
            return st.get("text").equals(after) && st.get("phase").equals("8") && st.get("busy").equals("false");
        }, 20_000);
        d.shot("16-4-after-the-gate");
        // on to the title, whose menu shows without the buy button
        for (int i = 0; !d.inApp(Title.class).startsWith("true"); i++) {
            assertTrue(d.inApp(Title.class), i < 10);
            d.tap(400, 300);
            d.waitSeconds(1.5);
        }
        assertEquals("true false", d.inApp(Title.class));
        d.screen();
        assertNotEquals(assetPixel("btnBuyIn", 58, 23), d.pixel(68, 383));
        d.shot("16-4-title");
        assertTrue(d.errors().isEmpty());
    }
}
