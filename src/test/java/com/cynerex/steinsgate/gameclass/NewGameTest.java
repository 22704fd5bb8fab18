package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import com.cynerex.steinsgate.interfaceclass.TextLog;
import com.cynerex.steinsgate.interfaceclass.TextLogCell;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A new game from the title's Start plays the scene: text and pictures, taps, the read
 * modes, the backlog, sound and the resume after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
    /** The engine's message speed (the option). */
    static final class Speed implements Callable<Integer> {
        @Override
        public Integer call() {
            return GameRenderer.gameEngine.m_messageSpeed;
        }
    }

    @Test
    public void startPlaysTheSceneWithBackgroundCharacterNamesAndTypedText() throws Exception {
        Scenario s = Scenario.newGame();
        // the first message types out, one character per step at the message speed
        s.device.waitFor(() -> "7".equals(s.device.inApp(Scenario.State.class).get("phase")), 20_000);
        long start = System.nanoTime();
        Map<String, String> st = s.device.inApp(Scenario.State.class);
        assertEquals("SG00_01:12", st.get("script"));
        assertTrue(Integer.parseInt(st.get("index")) < Scenario.MES[0].length() / 2);
        s.shown(0);
        double msPerChar = (System.nanoTime() - start) / 1e6 / Scenario.MES[0].length();
        double speed = s.device.inApp(Speed.class) * 0.9;
        double expected = (110 - speed) * 0.5;
        assertTrue(msPerChar + " ms per character, " + expected + " expected", msPerChar > expected * 0.7 && msPerChar < expected * 3);
        assertEquals("", s.device.inApp(Scenario.State.class).get("name"));

        // background, and the character's face 2 in front of it; its eye frames change
        Set<Integer> frames = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            s.device.screen();
            assertEquals(Scenario.BG, s.device.pixel(100, 100));
            int c = s.device.pixel(400, 150);
            assertTrue(Integer.toHexString(c), c == Scenario.CHA_A || c == Scenario.CHA_B || c == Scenario.CHA_C);
            frames.add(c);
            s.device.waitSeconds(0.25);
        }
        assertTrue(frames.size() > 1);
        s.device.shot("11-1-first-message");

        // a name from the name table, then #mes2v's name and text
        s.next().shown(1);
        assertEquals("？？？", s.device.inApp(Scenario.State.class).get("name"));
        s.next().shown(2);
        assertEquals("Officer A", s.device.inApp(Scenario.State.class).get("name"));
        s.device.shot("11-1-voice-message");
        assertTrue(s.device.errors().isEmpty());
    }

    @Test
    public void aTapShowsTheTextWholeThenGoesOnAndReadLinesAreMarked() throws Exception {
        Scenario s = Scenario.newGame().shown(0).next();
        // the second message types for over 2 s; a tap shows it whole at once
        assertEquals("7", s.device.inApp(Scenario.State.class).get("phase"));
        long start = System.nanoTime();
        s.device.tap(400, 200);
        s.shown(1);
        assertTrue((System.nanoTime() - start) / 1e6 < 1200);
        s.device.waitSeconds(1);
        assertEquals(Scenario.MES[1], s.device.inApp(Scenario.State.class).get("text"));
        // a tap when it is shown goes on
        s.device.tap(400, 200);
        s.shown(2);
        // the scene's read flags, one byte a line: the lines before the voice message are read
        File[] chk = new File(s.dir, "Save").listFiles((d, n) -> n.startsWith("SG00_01") && n.endsWith(".chk"));
        assertEquals(1, chk.length);
        byte[] read = Files.readAllBytes(chk[0].toPath());
        assertEquals(Scenario.SG00_01.length, read.length);
        for (int line = 0; line < read.length; line++) assertEquals("line " + line, line < 15 ? 1 : 0, read[line]);
        assertTrue(s.device.errors().isEmpty());
    }

    /** What the auto-mode control calls (GameView.setAutoMode, the sender of event 28674). */
    static final class Auto implements Callable<Integer> {
        @Override
        public Integer call() {
            GameRenderer.gameEngine.m_pDisplay.setAutoMode(null);
            return GameRenderer.gameEngine.m_nReadMode;
        }
    }

    /** Waits until the text stands still (phase 8, no read mode) and stays so for 2.5 s. */
    private static String stopped(Scenario s) {
        try {
            s.device.waitFor(() -> {
                Map<String, String> st = s.device.inApp(Scenario.State.class);
                return st.get("phase").equals("8") && st.get("mode").equals("0");
            }, 15_000);
        } catch (AssertionError e) {
            throw new AssertionError("not stopped: " + s.device.inApp(Scenario.State.class), e);
        }
        String text = s.device.inApp(Scenario.State.class).get("text");
        s.device.waitSeconds(2.5);
        assertEquals(text, s.device.inApp(Scenario.State.class).get("text"));
        return text;
    }

    @Test
    public void autoAdvancesSkipRunsThroughReadLinesAndHideHidesTheWindow() throws Exception {
        Scenario s = Scenario.newGame();
        s.shown(0);
        s.device.waitFor(() -> s.device.inApp(Scenario.State.class).get("busy").equals("false"), 10_000);
        // skip (a swipe to the left, 28676) needs flag 3100, which the scene has not set yet: the
        // swipe goes on to the next message only
        s.device.drag(500, 250, 200, 250);
        assertEquals(Scenario.MES[1], stopped(s));
        Map<String, String> st;

        // auto goes on by itself; a tap stops it
        assertEquals(Integer.valueOf(1), s.device.inApp(Auto.class));
        s.shown(2);
        s.device.tap(400, 200);
        String at = stopped(s);
        // auto again; the menu key stops it
        s.device.inApp(Auto.class);
        s.device.waitFor(() -> !s.device.inApp(Scenario.State.class).get("text").equals(at), 15_000);
        s.device.key(KeyEvent.KEYCODE_MENU);
        stopped(s);

        // on to the second pass, where the first lines are read and flag 3100 is set
        for (int n = 0; !s.device.inApp(Scenario.State.class).get("text").equals(Scenario.MES[0]); n++) {
            assertTrue(s.device.inApp(Scenario.State.class).toString(), n < 4);
            s.next();
        }
        s.shown(0);
        // skip (a swipe to the right, 28677) runs through the read lines and stops at the first unread one
        s.device.drag(200, 250, 500, 250);
        assertEquals(Scenario.MES[4], stopped(s));

        // hide (a swipe up, 28678): the window goes until the next tap, which only shows it again
        s.device.screen();
        int window = s.device.pixel(600, 400);
        s.device.drag(400, 350, 400, 150);
        s.device.waitSeconds(0.5);
        assertEquals("false", s.device.inApp(Scenario.State.class).get("window"));
        s.device.screen();
        assertNotEquals(window, s.device.pixel(600, 400));
        s.device.shot("11-3-hidden");
        s.device.tap(400, 200);
        s.device.waitSeconds(0.5);
        st = s.device.inApp(Scenario.State.class);
        assertEquals("true", st.get("window"));
        assertEquals(Scenario.MES[4], st.get("text"));
        s.device.screen();
        assertEquals(window, s.device.pixel(600, 400));
        s.next().shown(5);
        assertTrue(s.device.errors().isEmpty());
    }

    /** The backlog's entries (name and text) and its voice player's state. */
    static final class Backlog implements Callable<List<String>> {
        @Override
        public List<String> call() {
            TextLog log = (TextLog) GameRenderer.gameEngine.m_pDisplay.getChild(4352);
            List<String> out = new ArrayList<>();
            if (log == null) return out;
            for (int i = 0; log.ulHistory.getScrollData(100 + i) != null; i++) {
                TextLogCell c = (TextLogCell) log.ulHistory.getScrollData(100 + i);
                out.add(c.charName + c.message);
            }
            out.add(log.voicePlayer == null ? "no voice" : "voice " + shadowOf(log.voicePlayer).getState());
            org.kd.types.Point icon = log.ulHistory.getScrollData(TextLog.TEXT_LOGCELL_TAG + 2).convertToWorldSpace(21, 20);
            out.add((int) icon.x + "," + (int) icon.y);
            return out;
        }
    }

    @Test
    public void theBacklogListsThePastMessagesWithNamesAndReplaysAVoice() throws Exception {
        Scenario s = Scenario.newGame();
        for (int n = 0; n < 3; n++) s.shown(n).next();
        s.shown(3);
        s.device.drag(400, 150, 400, 350); // a swipe down, 28679
        s.device.waitFor(() -> s.device.inApp(Backlog.class).size() > 0, 5_000);
        s.device.waitSeconds(1);
        List<String> log = s.device.inApp(Backlog.class);
        assertEquals(List.of(Scenario.MES[0] + "%p", " [？？？] " + Scenario.MES[1] + "%p",
                " [Officer A] " + Scenario.MES[2] + "%p", Scenario.MES[3] + "%p", "no voice"), log.subList(0, 5));
        s.device.shot("11-4-backlog");
        String[] icon = log.get(5).split(","); // the third message's voice icon
        s.device.tap(Integer.parseInt(icon[0]), Integer.parseInt(icon[1]));
        assertEquals("voice STARTED", s.device.inApp(Backlog.class).get(4));
        s.device.tap(720, 456); // Close
        s.device.waitFor(() -> s.device.inApp(Backlog.class).isEmpty(), 5_000);
        s.device.waitSeconds(0.5);
        assertEquals(Scenario.MES[3], s.device.inApp(Scenario.State.class).get("text"));
        assertTrue(s.device.errors().isEmpty());
    }

    /** The options' volumes set as the settings screen sets them (the engine's fields). */
    static final class Volumes implements Callable<Integer> {
        @Override
        public Integer call() {
            GameEngine e = GameRenderer.gameEngine;
            e.m_nBGMVolum = 60;
            e.m_nEFFVolum = 40;
            e.m_nVOCVolum = 80;
            return 0;
        }
    }

    /** The players of music, effect 0 and voice: state and volume, and the voice's file. */
    static final class Players implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            GameEngine e = GameRenderer.gameEngine;
            List<String> out = new ArrayList<>();
            for (MediaPlayer p : new MediaPlayer[] {e.m_sndBGM.pPlayer, e.m_sndEFF[0].pPlayer, e.m_sndVOC.pPlayer}) {
                ShadowMediaPlayer sp = p == null ? null : shadowOf(p);
                out.add(p == null ? "none" : sp.getState() + " " + sp.getLeftVolume());
            }
            File voice = new File(app.paths.StoragePaths.rootPath + "voices/MAN_0001.sdt");
            out.add(voice.isFile() ? java.util.Arrays.toString(java.security.MessageDigest.getInstance("MD5")
                    .digest(Files.readAllBytes(voice.toPath()))) : "no file");
            out.add(e.m_sndBGM.strSound);
            return out;
        }
    }

    @Test
    public void musicLoopsAndEffectAndVoicePlayAtTheOptionsVolumes() throws Exception {
        Scenario s = Scenario.firstRun().scene().relaunch();
        s.device.inApp(Volumes.class);
        s.start().shown(0);
        s.device.waitFor(() -> s.device.inApp(Scenario.State.class).get("busy").equals("false"), 10_000);
        List<String> p = s.device.inApp(Players.class);
        assertEquals("STARTED 0.6", p.get(0));
        assertEquals("tbgm01", p.get(4));
        // the music lasts 1 s on this device: it has come round again
        s.device.waitSeconds(1.5);
        assertEquals("STARTED 0.6", s.device.inApp(Players.class).get(0));
        s.next();
        s.device.waitFor(() -> !s.device.inApp(Players.class).get(1).equals("none"), 10_000);
        assertTrue(s.device.inApp(Players.class).get(1), s.device.inApp(Players.class).get(1).endsWith(" 0.4"));
        s.shown(1).next();
        s.device.waitFor(() -> s.device.inApp(Players.class).get(2).startsWith("STARTED"), 10_000);
        p = s.device.inApp(Players.class);
        assertEquals("STARTED 0.56", p.get(2)); // 80 percent of the character's 70
        byte[] tone = java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("MD5").digest(Scenario.tone(400, 600)), 16);
        assertEquals(java.util.Arrays.toString(tone), p.get(3));
        assertTrue(s.device.errors().isEmpty());
    }

    @Test
    public void aRestartResumesFromTheAutoSave() throws Exception {
        Scenario s = Scenario.newGame().shown(0).next().shown(1);
        s.device.waitSeconds(1);
        String line = s.device.inApp(Scenario.State.class).get("script");
        s.relaunch();
        s.shown(1);
        s.device.waitSeconds(1);
        Map<String, String> st = s.device.inApp(Scenario.State.class);
        assertEquals(line, st.get("script"));
        assertEquals("？？？", st.get("name"));
        s.device.screen();
        assertEquals(Scenario.BG, s.device.pixel(100, 100));
        int c = s.device.pixel(400, 150);
        assertTrue(Integer.toHexString(c), c == Scenario.CHA_A || c == Scenario.CHA_B || c == Scenario.CHA_C);
        assertTrue(s.device.inApp(Players.class).get(0).startsWith("STARTED"));
        s.device.shot("11-6-resumed");
        s.next().shown(2);
        assertTrue(s.device.errors().isEmpty());
    }
}
