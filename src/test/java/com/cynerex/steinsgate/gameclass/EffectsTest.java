package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;
import app.paths.StoragePaths;
import com.cynerex.steinsgate.interfaceclass.PreviewView;
import com.cynerex.steinsgate.otherclass.MovieEffectLayer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.robolectric.RobolectricTestRunner;
import start.Device;

/**
 * Movies and effects from the start (issue 18), each in a scene made here and played from the
 * title's Start.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    /** MAIN00 from the title on: the scene SG18_01. */
    static final String[] MAIN00 = {"#INTERFACE TITLE", "#call SG18_01,START", "#end"};

    /** The movie player: "none", or whether it plays, the file and its first box's type, the phase. */
    static final class Movie implements Callable<String> {
        @Override
        public String call() throws Exception {
            GameEngine e = GameRenderer.gameEngine;
            RepeatableVideoView v = e.m_movPlayer;
            if (v == null) return "none";
            String path = shadowOf(v).getVideoPath();
            byte[] head = Arrays.copyOf(Files.readAllBytes(Paths.get(path)), 8);
            return (v.isPlaying() ? "playing " : "stopped ") + path.substring(StoragePaths.rootPath.length()) + " "
                    + new String(head, 4, 4, "ISO-8859-1") + " phase " + e.getGamePhase()
                    + (v.m_bMovieControl ? " control" : "") + (v.getParent() != null ? " shown" : "");
        }
    }

    /**
     * #PlayMovie converts movies/NAME.sdt to movies1/NAME.mp4 and plays it in the video view while
     * #PlayMovieWait holds the script; the script goes on at the movie's end. A short movie ends
     * before the player's touch control comes on (after 1 s); a tap and the back key skip the next two.
     */
    @Test
    public void playMovieShowsTheMovieWaitsAndGoesOnAtItsEndOrWhenSkipped() throws Exception {
        Scenario s = Scenario.firstRun().script("MAIN00", MAIN00).script("SG18_01",
                "#label START",
                "#initBG 0",
                "#loadBG 1,TBG01",
                "#setFlag (2400)",
                "#mes Before the movies.%p",
                "#PlayMovie tmv01",
                "#PlayMovieWait",
                "#mes After the first movie.%p",
                "#PlayMovie tmv02",
                "#PlayMovieWait",
                "#mes After the second movie.%p",
                "#PlayMovie tmv03",
                "#PlayMovieWait",
                "#mes After the third movie.%p",
                "#end")
                .image("TBG01", 800, 450, Scenario.BG).movie("tmv01", 600).movie("tmv02", 30_000).movie("tmv03", 30_000)
                .relaunch().start();
        s.shows("Before the movies.");
        goOn(s);
        // the first movie plays and ends by itself; the script then goes on
        movie(s, "playing");
        assertEquals("playing movies1/tmv01.mp4 ftyp phase 16 shown", s.device.inApp(Movie.class));
        s.shows("After the first movie.");
        assertEquals("none", s.device.inApp(Movie.class));
        s.device.waitSeconds(1.5); // past the player's touch control delay
        goOn(s);
        // the second: a tap, once the touch control is on, skips it
        movie(s, "control shown");
        assertEquals("playing movies1/tmv02.mp4 ftyp phase 16 control shown", s.device.inApp(Movie.class));
        s.device.waitSeconds(0.5);
        // the script waits before the next message (line 10), no message shows
        java.util.Map<String, String> st = s.device.inApp(Scenario.State.class);
        assertEquals(st.toString(), "SG18_01:10 16 ", st.get("script") + " " + st.get("phase") + " " + st.get("text"));
        s.device.tap(400, 240);
        s.shows("After the second movie.");
        assertEquals("none", s.device.inApp(Movie.class));
        goOn(s);
        // the third: the back key skips it
        movie(s, "playing movies1/tmv03.mp4");
        s.device.key(KeyEvent.KEYCODE_BACK);
        s.shows("After the third movie.");
        assertEquals("none", s.device.inApp(Movie.class));
        assertTrue(s.device.errors().toString(), s.device.errors().isEmpty());
    }

    /** One tap on the shown message, once no animation drops it. */
    private static void goOn(Scenario s) {
        s.device.waitFor(() -> s.device.inApp(Scenario.State.class).get("busy").equals("false"), 10_000);
        s.device.tap(400, 200);
    }

    /** Waits until the movie player's state (Movie) starts or ends with STATE. */
    private static void movie(Scenario s, String state) {
        try {
            s.device.waitFor(() -> {
                String m = s.device.inApp(Movie.class);
                return m.startsWith(state) || m.endsWith(state);
            }, 5_000);
        } catch (AssertionError e) {
            throw new AssertionError("movie not " + state + ": " + s.device.inApp(Movie.class) + " " + s.device.inApp(Scenario.State.class), e);
        }
    }

    /** The title effect's next frame number (MovieEffectLayer.currentFrame), -1 without a title. */
    static final class TitleFrame implements Callable<Integer> {
        @Override
        public Integer call() throws Exception {
            PreviewView title = (PreviewView) GameRenderer.gameEngine.m_pDisplay.getChild(512);
            if (title == null) return -1;
            java.lang.reflect.Field f = MovieEffectLayer.class.getDeclaredField("currentFrame");
            f.setAccessible(true);
            return f.getInt(title.effect);
        }
    }

    /**
     * The title's animation (MovieEffectLayer "title") steps through title_0..title_100 and round
     * again. Each placeholder frame draws a ring of radius 40 + 3 * (n % 20) around (150, 150) of
     * the layer at (80, 0): the screen shows rings of changing size.
     */
    @Test
    public void theTitleAnimationStepsThroughItsFrames() {
        Device d = new Device().firstRun();
        d.waitFor(() -> d.inApp(TitleFrame.class) >= 0, 10_000);
        List<Integer> frames = new ArrayList<>();
        Set<Integer> radii = new HashSet<>();
        for (int i = 0; i < 28; i++) {
            d.screen();
            int x = 231;
            while (x < 330 && !(Color.blue(d.pixel(x, 150)) > 190 && Color.red(d.pixel(x, 150)) > 100)) x++;
            int ring = x - 230 + 6 - 40; // 3 * (n % 20) for frame n
            assertTrue("ring at " + x, ring >= -1 && ring <= 58 && (ring + 1) % 3 <= 2);
            radii.add(ring);
            frames.add(d.inApp(TitleFrame.class));
            d.waitSeconds(0.3);
        }
        int advanced = 0;
        for (int i = 1; i < frames.size(); i++) {
            int step = (frames.get(i) - frames.get(i - 1) + 101) % 101;
            assertTrue(frames.toString(), step >= 1 && step <= 10);
            advanced += step;
        }
        assertTrue(frames.toString(), advanced > 101);
        assertTrue(radii.toString(), radii.size() >= 8);
        assertTrue(d.errors().isEmpty());
    }

    /** Whether the phone is open (flag 2600) and on the screen. */
    static final class Phone implements Callable<String> {
        @Override
        public String call() {
            GameEngine e = GameRenderer.gameEngine;
            return "open " + e.getFlag(2600) + " shown " + (e.m_pDisplay.phoneView.getParent() != null);
        }
    }

    /**
     * With the sensor option on (its default), turning the device upright (portrait) sends the key
     * the game reads as "open the phone" (3000), and turning it back to landscape the one that
     * closes it (3001).
     */
    @Test
    public void tiltingTheDeviceOpensAndClosesThePhone() throws Exception {
        Scenario s = Scenario.firstRun().script("MAIN00", MAIN00).script("SG18_01",
                "#label START",
                "#initBG 0",
                "#loadBG 1,TBG01",
                "#setFlag (2400)",
                "#mes The phone lies on the desk.%p",
                "#end")
                .image("TBG01", 800, 450, Scenario.BG);
        mail(s);
        s.relaunch().start();
        s.shows("The phone lies on the desk.");
        s.device.waitFor(() -> s.device.inApp(Scenario.State.class).get("busy").equals("false"), 10_000);
        s.device.tilt(9.8f, 0, 0); // landscape, as it is held
        s.device.waitSeconds(0.5);
        assertEquals("open false shown false", s.device.inApp(Phone.class));
        s.device.screen();
        assertEquals(Scenario.BG, s.device.pixel(400, 100));

        s.device.tilt(0, 9.8f, 0); // upright
        s.device.waitFor(() -> s.device.inApp(Phone.class).equals("open true shown true"), 5_000);
        s.device.waitSeconds(1);
        s.device.screen();
        assertNotEquals(Scenario.BG, s.device.pixel(400, 100));
        s.device.shot("18-5-phone-open");

        s.device.tilt(9.8f, 0, 0);
        s.device.waitFor(() -> s.device.inApp(Phone.class).equals("open false shown false"), 5_000);
        s.device.waitSeconds(0.5);
        s.device.screen();
        assertEquals(Scenario.BG, s.device.pixel(400, 100));
        assertTrue(s.device.errors().toString(), s.device.errors().isEmpty());
    }

    /**
     * One mail in the mail tables of the constants (the stand-in data set has none; the phone
     * lists the mails when it opens).
     */
    private static void mail(Scenario s) {
        for (String lang : new String[] {"", "_en", "_ko"}) {
            java.io.File f = new java.io.File(s.dir, "constants/gameconst" + lang + ".db");
            if (!f.isFile()) continue;
            android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(f.getPath(), null, 0);
            db.execSQL("INSERT INTO tblMailData (subject, fromto, content) VALUES (?, ?, ?)",
                    new Object[] {"Hello", "A friend", "See you at the station."});
            db.execSQL("INSERT INTO tblMailMetaData (mailid, metaid, data) VALUES (1, 1, '0')");
            db.close();
        }
    }
}
