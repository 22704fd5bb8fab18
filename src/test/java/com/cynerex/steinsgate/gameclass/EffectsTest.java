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
 * Movies and effects from the start, each in a scene made here and played from the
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
        d.waitFor(() -> d.inApp(TitleFrame.class) >= 0 && ringAt(d) < 330, 10_000);
        List<Integer> frames = new ArrayList<>();
        Set<Integer> radii = new HashSet<>();
        for (int i = 0; i < 28; i++) {
            int x = ringAt(d);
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
        assertTrue(radii.toString(), radii.size() >= 4);
        assertTrue(d.errors().isEmpty());
    }

    /** Where the screen's title ring crosses y = 150 right of its centre (330: no ring). */
    private static int ringAt(Device d) {
        d.screen();
        int x = 231;
        while (x < 330 && !(Color.blue(d.pixel(x, 150)) > 190 && Color.red(d.pixel(x, 150)) > 100)) x++;
        return x;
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
     * closes it (3001). In between, the phone's vibration check (playVib, from the vibration
     * setting the scene opens the phone at) pulses the vibrator until it is left.
     */
    @Test
    public void tiltingOpensAndClosesThePhoneAndItsVibrationCheckPulsesAndStops() throws Exception {
        Scenario s = Scenario.firstRun().script("MAIN00", MAIN00).script("SG18_01",
                "#label START",
                "#initBG 0",
                "#loadBG 1,TBG01",
                "#setFlag (2400)",
                "#assign $W(993),\"TWALL\"",   // the phone's wallpaper
                "#assign $W(3302),17",          // the phone opens at its vibration setting for calls
                "#mes The phone lies on the desk.%p",
                "#end")
                .image("TBG01", 800, 450, Scenario.BG).image("TWALL", 200, 250, 0xff806040);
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

        // the phone's vibration check (type 1, check): a 200 ms
        // pulse each second; leaving the check stops it
        Device d = s.device;
        assertEquals(Integer.valueOf(17), d.inApp(PhoneMode.class));
        tapPhone(d, "10002", 103);  // type 1
        tapPhone(d, "12323", 111);  // check
        int pulses = pulses(d, 3.2);
        assertTrue(pulses + " pulses", pulses >= 3 && pulses <= 4);
        tapPhone(d, "12308", 17);   // back
        assertEquals(0, pulses(d, 2.5));

        s.device.tilt(9.8f, 0, 0);
        s.device.waitFor(() -> s.device.inApp(Phone.class).equals("open false shown false"), 5_000);
        s.device.waitSeconds(0.5);
        s.device.screen();
        assertEquals(Scenario.BG, s.device.pixel(400, 100));
        assertTrue(s.device.errors().toString(), s.device.errors().isEmpty());
    }

    /** The phone's mode. */
    static final class PhoneMode implements Callable<Integer> {
        @Override
        public Integer call() {
            return GameRenderer.gameEngine.m_pDisplay.phoneView.mode;
        }
    }

    /** Taps the phone's part TAG where it shows and waits until the phone shows MODE. */
    private static void tapPhone(Device d, String tag, int mode) {
        System.setProperty("phone.tag", tag);
        System.setProperty("phone.xy", "");
        String at = d.inApp(PhoneScenario.Where.class);
        assertFalse("the phone shows no " + tag, at.isEmpty());
        String[] xy = at.split(",");
        d.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        try {
            d.waitFor(() -> d.inApp(PhoneMode.class) == mode, 5_000);
        } catch (AssertionError e) {
            throw new AssertionError(tag + " at " + at + ": mode " + d.inApp(PhoneMode.class) + ", not " + mode, e);
        }
        d.waitSeconds(0.3);
    }

    /** Rising edges of the vibrator's state over SECONDS: the pulses. */
    private static int pulses(Device d, double seconds) {
        android.os.Vibrator vibrator = (android.os.Vibrator) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.VIBRATOR_SERVICE);
        int pulses = 0;
        boolean was = shadowOf(vibrator).isVibrating();
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
            d.waitSeconds(0.03);
            boolean now = shadowOf(vibrator).isVibrating();
            if (now && !was) pulses++;
            was = now;
        }
        return pulses;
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

    /** Colours of the effects' art. */
    static final int LEFT = 0xff3060a0, RIGHT = 0xff30a060, SECOND = 0xffa04030, WHITE = 0xffffffff;

    /** A W x H picture whose colour at (x, y) is AT. */
    static android.graphics.Bitmap picture(int w, int h, java.util.function.IntBinaryOperator at) {
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) px[y * w + x] = at.applyAsInt(x, y);
        return android.graphics.Bitmap.createBitmap(px, w, h, android.graphics.Bitmap.Config.ARGB_8888);
    }

    /** The colour of timeleap_digit_D (the scene's own digits). */
    static int digit(int d) {
        return 0xff000000 | (20 + 20 * d) << 16 | 0x00c864;
    }

    /** Whether C is one of the character's frames a, b, c. */
    static boolean chara(int c) {
        return c == Scenario.CHA_A || c == Scenario.CHA_B || c == Scenario.CHA_C;
    }

    /**
     * Taps on to the next message, then reads the screen until TEXT shows in full: whether SEEN
     * held on some screen on the way.
     */
    private static boolean onTo(Scenario s, String text, java.util.function.BooleanSupplier seen) {
        goOn(s);
        boolean any = false;
        java.util.Map<String, String> st;
        do {
            s.device.screen();
            any |= seen.getAsBoolean();
            s.device.waitSeconds(0.03);
            st = s.device.inApp(Scenario.State.class);
        } while (!(st.get("phase").equals("8") && st.get("text").equals(text)));
        s.device.waitSeconds(0.3);
        s.device.screen();
        return any;
    }

    /**
     * The layers' effects as a scene drives them: a background fades in by its alpha (effect 1);
     * a second one wipes in through the gray mask mask03, dark areas first (effect 16,
     * combineMask2), and out again (effect 15, combineMask1); a character fades in through the
     * mask (type 4, CHALayer.combineMask); in one animation the character moves, turns a quarter
     * and grows by half, and the background zooms twice about its centre; the whole picture
     * shakes; mask layer 0 fades to white and back (FadeOutSub, FadeInSub); the time-leap effect
     * counts a clock back from 12/25 09:30 to 12/24 23:50; the character's eye frames change.
     * Each reaches its end state on the screen.
     */
    @Test
    public void backgroundAndCharacterEffectsReachTheirEndStates() throws Exception {
        Scenario s = Scenario.firstRun().script("MAIN00", MAIN00).script("SG18_01",
                "#label START",
                "#assign $W(324),\"SG00\"",    // voices from voice00.pak
                "#initBG 0",
                "#loadBG 1,TBG01",
                "#assign $W(2411),1",           // effect 1: the fade count sets the alpha
                "#setFlag (2400)",              // shown at count 0: not at all
                "#BgFadeInSub 0,60",
                "#mes Plain fade.%p",
                "#initBG 1",
                "#loadBG 2,TBG02",
                "#assign $W(2431),16",          // effect 16: a fade through a mask
                "#assign $W(2434),3",           // mask03
                "#setFlag (2401)",
                "#BgFadeInSub 1,60",
                "#mes Mask fade in.%p",
                "#assign $W(2431),15",          // effect 15: the mask fade out
                "#BgFadeOutSub 1,60",
                "#mes Mask fade out.%p",
                "#initCHA 0",
                "#assign $W(2612),2",
                "#loadCHA 1,BGCTST",
                "#assign $W(2610),10",
                "#assign $W(2615),4",           // fade type 4: through a mask
                "#assign $W(2616),3",
                "#assign $W(2870),0",           // eye frames on
                "#setFlag (2410)",
                "#ChaFadeInSub 0,60",
                "#mes Character mask fade.%p",
                "#assign $W(2),30",             // the animation's time: 30 frames
                "#beginAnimation",
                "#assign $W(2615),0",
                "#assign $W(2600),320",         // x 640 -> 320 (screen 400 -> 200)
                "#assign $W(2604),90",          // a quarter turn
                "#assign $W(2605),1500",        // 1.5 times
                "#assign $W(2606),1500",
                "#assign $W(2409),2",           // the background: zoom mode
                "#assign $W(2404),2000",        // twice
                "#assign $W(2400),640",         // about the centre
                "#assign $W(2401),360",
                "#commitAnimation",
                "#mes Moved, turned and grown.%p",
                "#QuaALL",
                "#mes Shaking.%p",
                "#FadeOutSub 30,0xFFFFFF",
                "#mes White.%p",
                "#FadeInSub 30",
                "#mes Back.%p",
                "#initBG 2",
                "#assign $W(3273),255",         // time leap: opacity, size (1.0), priority
                "#assign $W(3274),65536",
                "#assign $W(3272),30",
                "#TimeLeapInit 1225,930,1224,2350,3,2",
                "#setFlag (2472)",
                "#mes Time runs back.%p",
                "#initCHA 1",
                "#assign $W(2632),2",
                "#loadCHA 2,BGCTST",
                "#assign $W(2630),20",          // in front of the first
                "#setFlag (2411)",
                "#mes Someone else comes.%p",
                "#mes2v MAN_0001,2,0,＠Officer A＠「Speaking now.」%p", // animates character 1 (bit 1)
                "#assign $W(2871),0",           // its eye frames on
                "#assign $W(101),2",            // character 1 goes, with a fade
                "#CharaFadeSub",
                "#mes Gone.%p",
                "#end")
                .image("TBG01", picture(800, 450, (x, y) -> x < 200 ? LEFT : RIGHT))
                .image("TBG02", picture(800, 450, (x, y) -> SECOND))
                .image("mask03", picture(800, 450, (x, y) -> 0xff000000 | (x * 255 / 799) * 0x010101))
                .image("BGCTST02a", picture(200, 300, (x, y) -> Scenario.CHA_A))
                .image("BGCTST02b", picture(200, 300, (x, y) -> Scenario.CHA_B))
                .image("BGCTST02c", picture(200, 300, (x, y) -> Scenario.CHA_C));
        for (int d = 0; d < 10; d++) {
            int c = digit(d);
            s.image("timeleap_digit_" + d, picture(32, 48, (x, y) -> c));
        }
        s.voicePak(0, "MAN_0001");
        Device d = s.relaunch().start().device;
        s.shows("Plain fade.");
        d.waitSeconds(0.3);
        d.screen();
        assertEquals(LEFT, d.pixel(100, 100));
        assertEquals(RIGHT, d.pixel(750, 100));

        // the second background wipes in from the mask's dark side, and out the same way
        assertTrue(onTo(s, "Mask fade in.", () -> d.pixel(50, 100) == SECOND && d.pixel(750, 100) == RIGHT));
        assertEquals(SECOND, d.pixel(50, 100));
        assertEquals(SECOND, d.pixel(750, 100));
        d.shot("18-2-mask-in");
        assertTrue(onTo(s, "Mask fade out.", () -> d.pixel(50, 100) == LEFT && d.pixel(750, 100) == SECOND));
        assertEquals(LEFT, d.pixel(50, 100));
        assertEquals(RIGHT, d.pixel(750, 100));

        // the character through the mask: from nothing to whole (at 300..500 x 110..410)
        assertTrue(onTo(s, "Character mask fade.", () -> d.pixel(400, 200) == RIGHT));
        assertTrue(chara(d.pixel(310, 120)));
        assertTrue(chara(d.pixel(490, 300)));
        assertEquals(RIGHT, d.pixel(510, 200));

        // moved to x 200, turned (450 wide, 300 high: -25..425 x 110..410) and grown; the
        // background twice its size about its centre, so its left part (x < 200) left the screen
        onTo(s, "Moved, turned and grown.", () -> true);
        d.shot("18-2-moved");
        assertTrue(chara(d.pixel(400, 200)));
        assertTrue(chara(d.pixel(10, 120)));
        assertTrue(chara(d.pixel(10, 300)));
        assertEquals(RIGHT, d.pixel(200, 80));
        assertEquals(RIGHT, d.pixel(100, 60));
        assertEquals(RIGHT, d.pixel(440, 200));

        // the whole picture shakes (the character's right edge with it), then stands where it stood
        int rest = rightEdge(d);
        goOn(s);
        Set<Integer> edges = new HashSet<>();
        for (int i = 0; i < 15; i++) {
            d.screen();
            edges.add(rightEdge(d));
            d.waitSeconds(0.05);
        }
        assertTrue(edges.toString(), edges.size() > 3);
        s.shows("Shaking.");
        d.waitSeconds(1.5);
        d.screen();
        assertEquals(rest, rightEdge(d));
        assertEquals("0.0,35.0", d.inApp(LayerPos.class));

        // mask layer 0: to white, and away again
        onTo(s, "White.", () -> true);
        assertEquals(WHITE, d.pixel(600, 100));
        assertEquals(WHITE, d.pixel(200, 200));
        onTo(s, "Back.", () -> true);
        assertEquals(RIGHT, d.pixel(600, 100));
        assertTrue(chara(d.pixel(200, 200)));

        // the time-leap clock ends at 12 24 23:50 (digits at x 2, 67, 157, 222, 411, 476, 575, 640)
        onTo(s, "Time runs back.", () -> true);
        d.waitFor(() -> !d.inApp(Flag2472.class), 10_000); // the effect clears its flag at the end
        d.waitSeconds(0.3);
        d.screen();
        d.shot("18-2-time-leap");
        int[] xs = {2, 67, 157, 222, 411, 476, 575, 640};
        int[] shown = {1, 2, 2, 4, 2, 3, 5, 0};
        for (int i = 0; i < xs.length; i++) assertEquals("digit " + i, digit(shown[i]), d.pixel(xs[i] + 16, 35 + 158 + 20 + 24));

        // the eye frames go on changing
        Set<Integer> frames = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            d.screen();
            assertTrue(chara(d.pixel(300, 300)));
            frames.add(d.pixel(300, 300));
            d.waitSeconds(0.3);
        }
        assertTrue(frames.size() > 1);

        // a second character (300..500 x 110..410, in front) speaks: while the device's visualizer
        // hears loud speech, the lip frame is c; at the voice's end, a again
        onTo(s, "Someone else comes.", () -> true);
        assertEquals(Scenario.CHA_A, d.pixel(450, 200));
        byte[] loud = new byte[1024];
        for (int i = 0; i < loud.length; i++) loud[i] = (byte) (i % 2 == 0 ? 90 : -90);
        d.hear(loud);
        goOn(s);
        boolean open = false;
        for (int i = 0; i < 60 && !open; i++) {
            d.waitSeconds(0.03);
            d.screen();
            open = d.pixel(450, 200) == Scenario.CHA_C;
        }
        d.hear(null);
        assertTrue(d.inApp(Voice.class), open);
        d.shot("18-2-lips");
        s.shows("\"Speaking now.\"");
        d.waitSeconds(1.5);
        d.screen();
        assertEquals(Scenario.CHA_A, d.pixel(450, 200));

        // the second character fades away, and the fade's end turns its eye frames off (2871)
        onTo(s, "Gone.", () -> true);
        d.waitFor(() -> d.inApp(EyeFrames1.class) == 65535, 5_000);
        d.screen();
        assertEquals(RIGHT, d.pixel(450, 200));
        assertTrue(d.errors().toString(), d.errors().isEmpty());
    }

    /** Variable 2871: character layer 1's eye frames, 65535 when they are off. */
    static final class EyeFrames1 implements Callable<Integer> {
        @Override
        public Integer call() {
            return GlobalMacro.ObjectToInt(GameRenderer.gameEngine.getValueForVariable(2871));
        }
    }

    /** The load transition's page curl: its value while it shows, "gone" after, "none" before. */
    static final class Curl implements Callable<String> {
        @Override
        public String call() throws Exception {
            GameEngine e = GameRenderer.gameEngine;
            if (e == null || e.m_pDisplay == null) return "none";
            java.lang.reflect.Field f = GameView.class.getDeclaredField("m_vwBackScreen");
            f.setAccessible(true);
            com.cynerex.steinsgate.otherclass.CurlImageView curl = (com.cynerex.steinsgate.otherclass.CurlImageView) f.get(e.m_pDisplay);
            if (curl == null) return "none";
            return curl.getParent() == null ? "gone" : String.valueOf(curl.getCurlValue());
        }
    }

    /** The 3D effect's view: "none", or its tag, whether it is in the window, and its picture's colour at (100, 100). */
    static final class Effect3D implements Callable<String> {
        @Override
        public String call() throws Exception {
            GameEngine e = GameRenderer.gameEngine;
            com.cynerex.steinsgate.opengl.DDOpenglView v = e.m_pDisplay.m_vw3DEffect;
            if (v == null) return "none " + e.m_isViewBackuped_3D;
            java.lang.reflect.Field f = com.cynerex.steinsgate.opengl.MatrixPaletteRenderer.class.getDeclaredField("m_bitmap");
            f.setAccessible(true);
            android.graphics.Bitmap b = (android.graphics.Bitmap) f.get(v.getRenderer());
            return "tag " + v.getTag() + " attached " + (v.getParent() != null) + " picture " + Integer.toHexString(b.getPixel(100, 100))
                    + " " + e.m_isViewBackuped_3D;
        }
    }

    /**
     * A game resumed at the start (the auto-save) comes in under a page curl: the page folds away
     * to the bottom right and shows the scene. Flag 2470 starts the 3D effect: a picture of the
     * layers up to variable 3170's tag goes to a GL view (MatrixPaletteRenderer) over the game,
     * and the layers behind it are hidden; without GL here, the renderer's picture is as far as it
     * goes. Clearing the flag removes the view and shows the layers again.
     */
    @Test
    public void aResumeCurlsThePageAndFlag2470RunsThe3DEffect() throws Exception {
        Scenario s = Scenario.firstRun().script("MAIN00", MAIN00).script("SG18_01",
                "#label START",
                "#initBG 0",
                "#loadBG 1,TBG01",
                "#setFlag (2400)",
                "#mes A page before the break.%p",
                "#assign $W(3170),50",
                "#setFlag (2470)",
                "#mes Seen in depth.%p",
                "#resetFlag (2470)",
                "#mes Flat again.%p",
                "#end")
                .image("TBG01", picture(800, 450, (x, y) -> LEFT)).relaunch().start();
        Device d = s.shows("A page before the break.").device;
        d.waitSeconds(1);
        d.kill();
        d.launch();
        d.waitFor(() -> !d.inApp(Curl.class).equals("none"), 20_000);
        // the page: all black at first (curl 800), then folding away to the bottom right
        boolean black = false, folding = false;
        for (String v; !(v = d.inApp(Curl.class)).equals("gone"); ) {
            d.screen();
            float curl = Float.parseFloat(v);
            black |= curl == 800 && d.pixel(100, 100) == 0xff000000 && d.pixel(700, 200) == 0xff000000;
            if (curl > 150 && curl < 450 && d.pixel(100, 100) == LEFT && d.pixel(790, 440) == 0xff000000) {
                folding = true;
                d.shot("18-3-curl");
            }
        }
        assertTrue(black);
        assertTrue(folding);
        s.shows("A page before the break.");
        d.screen();
        assertEquals(LEFT, d.pixel(100, 100));
        assertEquals(LEFT, d.pixel(700, 200));

        // the 3D effect: the picture goes to the GL view; the layers behind it give way
        goOn(s);
        s.shows("Seen in depth.");
        d.waitSeconds(0.5);
        assertEquals("tag 50 attached true picture " + Integer.toHexString(LEFT) + " 2", d.inApp(Effect3D.class));
        d.screen();
        assertEquals(0xff000000, d.pixel(100, 100));
        d.shot("18-3-3d");
        goOn(s);
        s.shows("Flat again.");
        d.waitSeconds(0.5);
        assertEquals("none 0", d.inApp(Effect3D.class));
        d.screen();
        assertEquals(LEFT, d.pixel(100, 100));
        assertTrue(d.errors().toString(), d.errors().isEmpty());
    }

    /** The voice's player, its strength as the visualizer last heard it, and the frame character 1 shows. */
    static final class Voice implements Callable<String> {
        @Override
        public String call() {
            GameEngine e = GameRenderer.gameEngine;
            android.media.MediaPlayer p = e.m_sndVOC.pPlayer;
            return "voice " + (p == null ? "none" : shadowOf(p).getState()) + " strength " + e.m_sndVOC.voiceStrength
                    + " visualizer " + (e.m_sndVOC.mVisualizer != null && e.m_sndVOC.mVisualizer.getEnabled());
        }
    }

    /** Flag 2472: the time-leap effect runs. */
    static final class Flag2472 implements Callable<Boolean> {
        @Override
        public Boolean call() {
            return GameRenderer.gameEngine.getFlag(2472);
        }
    }

    /** Where the character ends on the right, at y 200 (x from 380). */
    private static int rightEdge(Device d) {
        int x = 380;
        while (x < 480 && chara(d.pixel(x, 200))) x++;
        return x;
    }

    /** The game layer's position. */
    static final class LayerPos implements Callable<String> {
        @Override
        public String call() {
            org.kd.types.Point p = GameRenderer.gameEngine.m_pDisplay.m_gameLayer.getPosition();
            return p.x + "," + p.y;
        }
    }
}
