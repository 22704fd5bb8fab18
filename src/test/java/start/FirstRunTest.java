/*
 * Starts the app on a new Device for the first time and expects processes() to report 2. It polls
 * the screen until a title pixel matches the decoded asset, taps, then polls until the start
 * button's pixel appears.
 */
package start;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void firstRunExtractsRestartsAndShowsTheTitleMenu() throws Exception {
        Device d = new Device().firstRun();
        assertEquals(2, d.processes());
        int title = asset("bgtitle").getPixel(780, 460);
        int startButton = asset("btntitle_01_x").getPixel(5, 5);
        d.waitFor(() -> {
            d.screen();
            return d.pixel(780, 460) == title;
        }, 15_000);
        // This is checked before the tap, so the later match shows that the tap brought the button
        // up.
        assertNotEquals(startButton, d.pixel(655, 59));
        d.tap(400, 300);
        d.waitFor(() -> {
            d.screen();
            return d.pixel(655, 59) == startButton;
        }, 15_000);
        assertTrue(d.errors().isEmpty());
    }

    private static Bitmap asset(String name) throws Exception {
        // Each name gets ".sdt" appended and is decoded as an ordinary bitmap.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name + ".sdt")) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
