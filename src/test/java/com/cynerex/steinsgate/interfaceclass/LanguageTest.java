/*
 * Drives the game from a first run to the title's language choice, picks Korean and confirms it,
 * then checks the stored "Lang" preference, the language index and game data read inside the app,
 * the settings' character names, the Korean save file and the exit alert. The nested Callables are
 * passed to Device.inApp and read the running GameEngine, so each must be called only while the
 * view it casts is on the display.
 */
package com.cynerex.steinsgate.interfaceclass;

import static org.junit.Assert.*;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.zalrinia.steinsgate.R;
import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.kd.layers.KDLabel;
import org.kd.layers.TitledButton;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.Device;

/** The title's language buttons: confirm, store Lang, restart, then the game runs in that language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /** What the game reads in the language now: its index, the chapter titles, an achievement name. */
    public static class GameLanguage implements Callable<String> {
        @Override
        public String call() {
            GameEngine e = GameRenderer.gameEngine;
            // The index comes first and is one digit in the expected cases, so startsWith("2 ")
            // and substring(2), which keeps only the chapter title and achievement name, line up;
            // the achievement entry is a raw HashMap from the database, hence the cast.
            return GlobalMacro.getLangIndex() + " " + e.m_database.titleList.get(1) + " "
                    + ((HashMap) e.m_database.achievementData.get(0)).get("Name");
        }
    }

    /** The settings' first character name (page 1). */
    public static class VoiceNames implements Callable<String> {
        @Override
        public String call() {
            return (String) ((ConfigView) GameRenderer.gameEngine.m_pDisplay.getChild(2560)).voiceList.get(0);
        }
    }

    /** Whether the exit alert shows the Korean message and buttons. */
    public static class ExitAlertInKorean implements Callable<Boolean> {
        @Override
        public Boolean call() {
            AlertView alert = (AlertView) GameRenderer.gameEngine.m_pDisplay.getChild(13568);
            String text = ((KDLabel) alert.getChild(1001)).text;
            String yes = ((TitledButton) alert.getChild(1002)).titleLabel.text;
            return text.equals(GameRenderer.activity.getString(R.string.msg_confrim_exit_ko)) && korean(yes);
        }
    }

    /**
     * True only when the text has at least one Hangul code point and no ASCII letter; digits,
     * spaces and punctuation pass, so any English word makes it false, and an empty string is
     * false too.
     */
    static boolean korean(String s) {
        return s.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HANGUL)
                && s.codePoints().noneMatch(c -> Character.isLetter(c) && c < 0x80);
    }

    static String lang() {
        // Reads the "O" preferences in private mode (0); null means no language has been stored
        // yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("O", 0).getString("Lang", null);
    }

    @Test
    public void koreanAsksStoresRestartsAndTheGameUsesTheKoreanDataStringsAndNames() {
        Device d = new Device().firstRun();
        assertEquals("en", lang());
        assertTrue(d.inApp(GameLanguage.class).startsWith("1 "));
        ConfigViewTest.waitPhase(d, 1);
        d.tap(400, 300);
        ConfigViewTest.waitPhase(d, 2);
        d.tap(270, 348);
        d.waitFor(() -> d.inApp(ConfigViewTest.Asking.class), 5000);
        // Still "en" while the confirmation asks: choosing a language alone stores nothing.
        assertEquals("en", lang());
        d.tap(297, 284);
        ConfigViewTest.waitPhase(d, 1);
        assertEquals("ko", lang());
        String game = d.inApp(GameLanguage.class);
        assertTrue(game, game.startsWith("2 "));
        assertTrue(game, korean(game.substring(2)));

        ConfigViewTest.openConfigFromTitle(d);
        assertTrue(korean(d.inApp(VoiceNames.class)));
        d.tap(721, 456);
        ConfigViewTest.waitPhase(d, 2);
        assertTrue(new File(d.dataDir(), "Save/game-Database_ko.dat").isFile());

        d.back();
        d.waitFor(() -> d.inApp(ConfigViewTest.Asking.class), 5000);
        assertTrue(d.inApp(ExitAlertInKorean.class));
        assertTrue(d.errors().isEmpty());
    }
}
