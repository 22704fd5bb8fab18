package com.zalrinia.steinsgate;

import static org.junit.Assert.*;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.Device;

/** Every start asks the store what was bought; with nothing bought the game goes on. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    @Test
    public void eachStartRestoresWithFirstUserAndTheTitleComes() {
        Device d = new Device().firstRun(); // two starts: before and after the data is extracted
        List<String> restores = new ArrayList<>();
        for (Device.Result r : d.results()) {
            if (r.requestCode == 810) restores.add(r.intent.getStringExtra("REQUST_PRODUCT_ID") + " " + r.resultCode);
        }
        assertEquals(List.of("restore " + Activity.RESULT_FIRST_USER, "restore " + Activity.RESULT_FIRST_USER), restores);
        assertEquals(2, d.processes());
        assertEquals("SteinsGateMain", d.activity().getClass().getSimpleName());
        d.waitFrames(30);
        assertTrue(d.errors().isEmpty());
    }
}
