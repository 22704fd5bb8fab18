/*
 * Tests that delete one extracted image from a first-run install, relaunch the app, and drive the
 * alert it shows about the missing data: decline, too little free space, extraction with progress
 * from the expansion file, and an expansion file that fails to unpack until it is rewritten. The
 * nested Callable probes run through the Device helper, read the game view's children by tag, and
 * return "" or false when a view is absent. alert polls one of them until an alert stands still.
 */
package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.*;

import com.cynerex.steinsgate.interfaceclass.AlertView;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.layers.TextLayer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {
    /** The size of the expansion file the store delivers (the app checks it before extracting). */
    static final long STORE_OBB = 1662376350L;

    /** The alert on the game screen once it has popped up: "type|text", else "". */
    static class Alert implements Callable<String> {
        @Override
        public String call() throws Exception {
            GameView v = GameRenderer.gameEngine.m_pDisplay;
            KDView a = (KDView) v.getChild(13568);
            // While the alert pops in or any view animates, the probe returns "" so the caller
            // keeps polling until the alert holds still.
            if (a == null || v.m_bAnimating || v.isAnimating()) return "";
            return field(a, "m_nType") + "|" + field(a, "m_strData");
        }

        static Object field(Object o, String name) throws ReflectiveOperationException {
            // The field is looked up on AlertView itself, as getDeclaredField does not see
            // inherited fields, and reading it fails unless the child under tag 13568 is an
            // AlertView.
            Field f = AlertView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }
    }

    /** The progress view's line ("Extracting images.pak   42%"), else "". */
    static class Progress implements Callable<String> {
        @Override
        public String call() {
            KDView p = (KDView) GameRenderer.gameEngine.m_pDisplay.getChild(13824);
            TextLayer t = p == null ? null : (TextLayer) p.getChild(1011);
            return t == null ? "" : t.text;
        }
    }

    /** Whether the title screen shows. */
    static class Title implements Callable<Boolean> {
        @Override
        public Boolean call() {
            return GameRenderer.gameEngine.m_pDisplay.getChild(512) != null;
        }
    }

    static String alert(Device d) {
        // A one-element array lets the lambda store each read, so the text that ended the wait is
        // the one returned.
        String[] a = {""};
        d.waitFor(() -> !(a[0] = d.inApp(Alert.class)).isEmpty(), 10_000);
        return a[0];
    }

    @Test
    public void aMissingResourceIsAskedForThenExtractedFromTheExpansionFile() throws Exception {
        Device d = new Device().firstRun();
        d.expansionFileOfSize(STORE_OBB);
        File lost = new File(d.dataDir(), "images/bgcfig01c.sdt");
        d.kill();
        assertTrue(lost.delete());
        d.launch();
        String a = alert(d);
        assertEquals("1|Additional data (12KB) will be downloaded.\nDownload it now?", a);
        d.tap(480, 284); // no
        d.waitFor(() -> !d.running(), 5_000);

        d.launch();
        alert(d);
        // 8 << 10 is 8192 bytes, less than the 12KB the first alert asks for, so Yes must lead to
        // the free-space error.
        d.setFreeSpace(8 << 10);
        d.tap(297, 284); // yes
        a = alert(d);
        assertTrue(a, a.startsWith("2|Not enough free space in the internal storage."));
        d.tap(385, 284);
        d.waitFor(() -> !d.running(), 5_000);

        // The long shift gives 4 GiB; as an int, 4 << 30 would overflow to 0.
        d.setFreeSpace(4L << 30);
        d.launch();
        alert(d);
        List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        d.watchFrames(() -> seen.add(d.now(Progress.class)));
        d.tap(297, 284);
        d.waitFor(() -> d.now(Title.class), 15_000);
        // Only one frame needs to show the extracting line with a percentage, since frames are
        // sampled as they are drawn.
        assertTrue(seen.toString(), seen.stream().anyMatch(p -> p.matches("Extracting images\\.pak   \\d+%")));
        assertTrue(lost.isFile());
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void aBrokenExpansionFileShowsTheExtractErrorAndRetryExtracts() throws Exception {
        Device d = new Device().firstRun();
        File lost = new File(d.dataDir(), "images/bgcfig01c.sdt");
        d.kill();
        assertTrue(lost.delete());
        d.launch();
        assertTrue(alert(d).startsWith("1|"));
        d.tap(297, 284);
        String error = "4|The data could not be unpacked.\nIt will be tried again.";
        assertEquals(error, alert(d)); // the store's file is not all there
        try (RandomAccessFile f = new RandomAccessFile(obb(), "rw")) {
            f.setLength(STORE_OBB); // all there, but its end is lost
        }
        d.tap(385, 284);
        // The old error must leave first, or the next alert call would return it at once instead
        // of the retry's result.
        d.waitFor(() -> !d.now(Alert.class).startsWith("4|"), 5_000);
        assertEquals(error, alert(d));
        // With the whole file written again, the retry is expected to extract and reach the title.
        d.expansionFileOfSize(STORE_OBB);
        d.tap(385, 284);
        d.waitFor(() -> d.inApp(Title.class), 15_000);
        assertTrue(lost.isFile());
        assertTrue(d.errors().isEmpty());
    }

    static File obb() {
        return new File(RuntimeEnvironment.getApplication().getObbDir(), "main.1.com.zalrinia.steinsgate.obb");
    }
}
