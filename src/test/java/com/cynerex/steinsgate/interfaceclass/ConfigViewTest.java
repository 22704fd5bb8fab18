package com.cynerex.steinsgate.interfaceclass;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cynerex.steinsgate.gameclass.GameDatabase;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GameView;
import app.paths.StoragePaths;
import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import start.Device;

/** The settings (title System > Config, game menu Config): options apply, persist; reset all data. */
@RunWith(RobolectricTestRunner.class)
public class ConfigViewTest {
    /** The engine's options as one line. */
    public static class Options implements Callable<String> {
        @Override
        public String call() {
            GameEngine e = GameRenderer.gameEngine;
            return "speed=" + e.m_messageSpeed + " voice=" + e.m_nVOCVolum + " bgm=" + e.m_nBGMVolum
                    + " se=" + e.m_nEFFVolum + " trigger=" + e.m_fPhoneTrigger + "/" + e.getFlag(3998)
                    + " adjust=" + e.m_fAdjustVolume + " tips=" + e.m_fTipsInfo
                    + " autosave=" + e.m_fAutoSaveForScene + "/" + e.m_fAutoSaveForPhoneCall + "/" + e.m_fAutoSaveForNewMail
                    + " screen=" + e.m_nScreenMode + " sensor=" + e.m_fSensorDetect
                    + " chara2=" + (int) e.getVolume("MAY_001");
        }
    }

    /** The volume the title music plays at now. */
    public static class MusicVolume implements Callable<Float> {
        @Override
        public Float call() {
            return Shadows.shadowOf(GameRenderer.gameEngine.m_sndBGM.pPlayer).getLeftVolume();
        }
    }

    /** The text speed stored in the settings file. */
    public static class SavedSpeed implements Callable<Integer> {
        @Override
        public Integer call() {
            Hashtable saved = GameDatabase.loadDataFromFile(StoragePaths.savePath + "game-Database_en.dat");
            return (Integer) ((Hashtable) saved.get("GameOption")).get("MessageSpeed");
        }
    }

    /** Whether an alert asks: child 13568 of the game's view, fully shown. */
    public static class Asking implements Callable<Boolean> {
        @Override
        public Boolean call() {
            GameView view = GameRenderer.gameEngine.m_pDisplay;
            AlertView alert = (AlertView) view.getChild(13568);
            return alert != null && !view.m_bAnimating && alert.getScale() == 1f && alert.getOpacity() == 255;
        }
    }

    public static class Phase implements Callable<Integer> {
        @Override
        public Integer call() {
            return GameRenderer.gameEngine.getGamePhase();
        }
    }

    /** Whether the screen takes input: no menu slide or view fade is running. */
    public static class Idle implements Callable<Boolean> {
        @Override
        public Boolean call() {
            GameEngine e = GameRenderer.gameEngine;
            PreviewView title = (PreviewView) e.m_pDisplay.getChild(512);
            return !e.m_bAnimating && !e.m_pDisplay.m_bAnimating && (title == null || !title.m_bAnimation);
        }
    }

    /** Waits for the phase, then for the fades and slides it started (from the next frames) to end. */
    static void waitPhase(Device d, int phase) {
        d.waitFor(() -> d.inApp(Phase.class) == phase, 10_000);
        d.waitFrames(3);
        d.waitFor(() -> d.inApp(Idle.class), 5000);
    }

    /** From the title screen: its menu, System, Config. */
    static void openConfigFromTitle(Device d) {
        waitPhase(d, 1);
        d.tap(400, 300);
        waitPhase(d, 2);
        d.tap(720, 252);
        waitPhase(d, 2);
        d.tap(570, 213);
        waitPhase(d, 4);
    }

    @Test
    public void optionsApplyAtOnceAndHoldAfterARestart() {
        Device d = new Device().firstRun();
        openConfigFromTitle(d);
        assertEquals("speed=40 voice=50 bgm=50 se=50 trigger=true/true adjust=false tips=true autosave=true/true/true"
                + " screen=1 sensor=true chara2=70", d.inApp(Options.class));
        // the four sliders, each dragged from its thumb
        d.drag(489, 266, 584, 266);
        d.drag(514, 307, 428, 307);
        d.drag(514, 348, 545, 348);
        d.drag(514, 389, 454, 389);
        assertEquals(0.65f, d.inApp(MusicVolume.class), 0.001f);
        // phone trigger No, adjust volume Yes, tips No, the three auto-saves, the sensor
        d.tap(652, 80);
        d.tap(560, 122);
        d.tap(652, 165);
        d.tap(343, 206);
        d.tap(472, 206);
        d.tap(620, 206);
        d.tap(669, 51);
        // full screen: on a screen 800 wide the button is disabled
        d.tap(487, 448);
        // the detail page: the second character's voice down to nothing, then back
        d.tap(281, 326);
        d.waitSeconds(0.6);
        d.drag(540, 190, 330, 190);
        d.tap(609, 54);
        d.waitSeconds(0.6);
        String changed = "speed=80 voice=20 bgm=65 se=30 trigger=false/false adjust=true tips=false"
                + " autosave=false/false/false screen=1 sensor=false chara2=0";
        assertEquals(changed, d.inApp(Options.class));
        // Close saves them
        d.tap(721, 456);
        waitPhase(d, 2);
        assertTrue(new File(d.dataDir(), "Save/game-Database_en.dat").isFile());

        d.kill();
        d.launch();
        waitPhase(d, 1);
        assertEquals(changed, d.inApp(Options.class));

        // a new game, its menu by the menu key, Config there
        d.tap(400, 300);
        waitPhase(d, 2);
        d.tap(720, 75);
        waitPhase(d, 8);
        d.key(KeyEvent.KEYCODE_MENU);
        waitPhase(d, 9);
        d.tap(127, 252);
        waitPhase(d, 4);
        d.drag(584, 266, 428, 266);
        assertTrue(d.inApp(Options.class).startsWith("speed=20 "));
        // Back saves and closes, back to the game menu
        d.back();
        waitPhase(d, 9);
        assertEquals(20, (int) d.inApp(SavedSpeed.class));
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void resetAllDataAsksThenDeletesTheDataAndTheNextStartIsAFirstRun() {
        Device d = new Device().firstRun();
        File data = d.dataDir();
        assertTrue(new File(data, "constants").isDirectory());
        openConfigFromTitle(d);
        // Initialize asks first
        d.tap(419, 30);
        d.waitFor(() -> d.inApp(Asking.class), 5000);
        assertTrue(data.isDirectory());
        d.tap(297, 284);
        d.waitFor(() -> !d.running(), 10_000);
        assertFalse(data.exists());
        assertEquals("", d.dataDir().getPath());

        d.launch();
        assertNotNull(d.dialog());
        assertNotNull(withText(d.dialog().getWindow().getDecorView(), "Expand"));
        assertTrue(d.errors().isEmpty());
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
