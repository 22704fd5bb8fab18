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
        int startButton;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("btntitle_01_x.sdt")) {
            Bitmap b = BitmapFactory.decodeStream(in);
            startButton = b.getPixel(5, 5);
        }
        d.screen();
        assertNotEquals(startButton, d.pixel(655, 59));
        d.tap(400, 300);
        d.waitSeconds(1.5);
        d.screen();
        assertEquals(startButton, d.pixel(655, 59));
        assertTrue(d.errors().isEmpty());
    }
}
