package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import app.paths.StoragePaths;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.robolectric.RobolectricTestRunner;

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
}
