package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import app.texture.KDNode;
import com.cynerex.steinsgate.interfaceclass.SaveCell;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLabelLayer;
import org.kd.layers.TextLayer;
import org.robolectric.RobolectricTestRunner;
import start.Device;

/**
 * Save and load: the game menu, the save and load screens, quick save and load, and
 * the way back to the title, in the scene of {@link Scenario}.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
    // the game menu's buttons (GameMenu: 46 px apart from y 53, 31 high, centre x 127)
    static final int MENU_X = 127, QSAVE = 2050, QLOAD = 2051, SAVE = 2052, LOAD = 2053, CONFIG = 2054, TIPS = 2055, HELP = 2056, TITLE = 2057;
    // a save screen's first and second slot (SaveCell buttons), the confirmation's Yes and No, Close
    static final int SLOT_X = 219, SLOT1_Y = 117, SLOT2_Y = 232, YES_X = 310, NO_X = 490, CHECK_Y = 250, CLOSE_X = 721, CLOSE_Y = 456;

    static int menuY(int tag) {
        return 53 + (tag - QSAVE) * 46 + 15;
    }

    /**
     * The phase, whether the screens stand still, and the texts of each screen on the game view by
     * tag; read over copies of the child lists, which the engine's threads change.
     */
    static final class Shown implements Callable<Map<String, List<String>>> {
        @Override
        public Map<String, List<String>> call() {
            GameEngine e = GameRenderer.gameEngine;
            Map<String, List<String>> m = new HashMap<>();
            boolean still = !e.m_bAnimating && !e.m_pDisplay.isAnimating();
            for (Object c : new ArrayList<Object>(e.m_pDisplay.getChildren())) {
                KDView v = (KDView) c;
                List<String> texts = new ArrayList<>();
                texts(v, texts);
                m.put(String.valueOf(v.getTag()), texts);
                // the achievement and new-tips notices fade by themselves
                still &= v.getOpacity() == 0 || v.getOpacity() == 255 || v.getTag() == 265 || v.getTag() == 272;
            }
            m.put("phase", List.of(String.valueOf(e.getGamePhase())));
            m.put("still", List.of(String.valueOf(still)));
            return m;
        }

        static void texts(KDNode n, List<String> out) {
            String t = n instanceof TextLayer ? ((TextLayer) n).text : n instanceof ScrollLabelLayer ? ((ScrollLabelLayer) n).label.text : null;
            if (t != null && !t.isEmpty()) out.add(t.trim());
            if (n.getChildren() != null) for (Object c : new ArrayList<Object>(n.getChildren())) texts((KDNode) c, out);
        }
    }

    static Map<String, List<String>> shown(Device d) {
        return d.inApp(Shown.class);
    }

    /** Waits for the phase and the end of the fades. */
    static Map<String, List<String>> opened(Device d, int phase) {
        try {
            d.waitFor(() -> {
                Map<String, List<String>> m = shown(d);
                return m.get("phase").get(0).equals(String.valueOf(phase)) && m.get("still").get(0).equals("true");
            }, 15_000);
        } catch (AssertionError e) {
            throw new AssertionError("phase " + phase + " not reached: " + shown(d), e);
        }
        return shown(d);
    }

    /** The slots the save or load screen shows, each as its texts. */
    static final class Slots implements Callable<List<List<String>>> {
        @Override
        public List<List<String>> call() {
            KDView view = (KDView) GameRenderer.gameEngine.m_pDisplay.getChild(3072);
            if (view == null) view = (KDView) GameRenderer.gameEngine.m_pDisplay.getChild(2816);
            List<List<String>> out = new ArrayList<>();
            for (Object c : new ArrayList<Object>(view.getChildren())) {
                if (!(c instanceof SaveCell)) continue;
                List<String> texts = new ArrayList<>();
                Shown.texts((KDNode) c, texts);
                out.add(texts);
            }
            return out;
        }
    }

    /** The scene from the title's Start, at its first message, standing still. */
    static Scenario scene() throws Exception {
        Scenario s = Scenario.newGame().shown(0);
        s.device.waitFor(() -> s.device.inApp(Scenario.State.class).get("busy").equals("false"), 10_000);
        return s;
    }

    static void menu(Device d) {
        d.key(KeyEvent.KEYCODE_MENU);
        opened(d, 9);
    }

    /** Opens a game menu screen by its button, then goes back to the menu with the back key. */
    static List<String> reach(Device d, int button, int phase, int tag) {
        d.tap(MENU_X, menuY(button));
        List<String> texts = opened(d, phase).get(String.valueOf(tag));
        assertNotNull(button + " opens " + tag + ": " + shown(d), texts);
        d.back();
        opened(d, 9);
        d.waitFor(() -> !shown(d).containsKey(String.valueOf(tag)), 5_000);
        return texts;
    }

    @Test
    public void theGameMenuOpensAndItsButtonsReachEachScreen() throws Exception {
        Scenario s = scene();
        Device d = s.device;
        // the menu key (28675) opens it
        menu(d);
        assertTrue(shown(d).containsKey("2048"));
        d.shot("12-1-menu");
        // quick save writes a quick slot and stays in the menu
        d.tap(MENU_X, menuY(QSAVE));
        d.waitFor(() -> new File(s.dir, "Save/QS00_en.dat").isFile(), 5_000);
        opened(d, 9);
        assertTrue(reach(d, QLOAD, 23, 2816).contains("No. 01"));
        assertTrue(reach(d, SAVE, 6, 3072).contains("No. 01"));
        assertTrue(reach(d, LOAD, 5, 2816).contains("No. 01"));
        reach(d, CONFIG, 4, 2560);
        reach(d, TIPS, 20, 9728);
        reach(d, HELP, 3, 2304);
        // return to title asks first; No stays in the menu
        d.tap(MENU_X, menuY(TITLE));
        assertTrue(opened(d, 21).get("2048").contains("Back to title screen?"));
        d.tap(NO_X, CHECK_Y);
        opened(d, 9);
        // a tap beside the menu closes it; a swipe from the left edge (28682) opens it again,
        // and Close closes it
        d.tap(500, 200);
        opened(d, 8);
        assertFalse(shown(d).containsKey("2048"));
        d.drag(20, 250, 260, 250);
        opened(d, 9);
        d.tap(CLOSE_X, CLOSE_Y);
        opened(d, 8);
        // the scene goes on where it was
        s.shown(0).next().shown(1);
        // the back key on the save screen left no stray save
        assertEquals(List.of(), gameSaves(s));
        assertTrue(d.errors().isEmpty());
    }

    static List<String> gameSaves(Scenario s) {
        String[] names = new File(s.dir, "Save").list((dir, n) -> n.startsWith("GS"));
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** The saved game file's contents. */
    static Hashtable<?, ?> saved(Scenario s, String name) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(s.dir, "Save/" + name)))) {
            return (Hashtable<?, ?>) in.readObject();
        }
    }

    /** Saves to the save screen's slot at Y from the scene: menu, Save, the slot, Yes, back to the scene. */
    static void saveTo(Device d, int y) {
        saveInSlot(d, y);
        d.tap(CLOSE_X, CLOSE_Y);
        opened(d, 9);
        d.tap(CLOSE_X, CLOSE_Y);
        opened(d, 8);
    }

    /** From the scene: menu, Save, the slot at Y, Yes; the save screen stays open. */
    static void saveInSlot(Device d, int y) {
        menu(d);
        d.tap(MENU_X, menuY(SAVE));
        opened(d, 6);
        d.tap(SLOT_X, y);
        opened(d, 21);
        d.tap(YES_X, CHECK_Y);
        opened(d, 6);
    }

    @Test
    public void saveAsksThenWritesTheSlotWithItsThumbnailTimeAndChapterAndAsksToOverwrite() throws Exception {
        Scenario s = scene();
        Device d = s.device;
        menu(d);
        d.tap(MENU_X, menuY(SAVE));
        opened(d, 6);
        List<List<String>> slots = d.inApp(Slots.class);
        assertEquals(6, slots.size());
        for (int i = 0; i < 6; i++) assertEquals(List.of("No data", String.format("No. %02d", i + 1)), slots.get(i));
        // a slot asks first: No leaves it empty, Yes saves
        d.tap(SLOT_X, SLOT1_Y);
        assertTrue(opened(d, 21).get("3072").contains("Save this data?"));
        d.tap(NO_X, CHECK_Y);
        opened(d, 6);
        assertEquals(List.of(), gameSaves(s));
        d.tap(SLOT_X, SLOT1_Y);
        opened(d, 21);
        d.tap(YES_X, CHECK_Y);
        opened(d, 6);
        // the slot shows the chapter's title, the play time, the save time, the chapter and the thumbnail
        List<String> slot = d.inApp(Slots.class).get(0);
        assertEquals(7, slot.size());
        assertEquals(List.of("Prologue", "Play", "Save", "Chapter 0", "No. 01"), List.of(slot.get(0), slot.get(1), slot.get(3), slot.get(5), slot.get(6)));
        assertTrue(slot.get(2), slot.get(2).matches("0:00:\\d\\d"));
        assertTrue(slot.get(4), slot.get(4).matches("20\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        d.screen();
        int thumbShown = d.pixel(33 + 16 + 10, 58 + 12 + 20);
        d.shot("12-2-saved");
        // the file: the script position, the variables (chapter, background, character), the
        // flags (both layers shown) and the thumbnail
        Hashtable<?, ?> data = saved(s, "GS00_en.dat");
        assertEquals("SG00_01", data.get("currentScript"));
        assertEquals(12, data.get("currentLineNumber"));
        assertEquals(List.of("MAIN00:110"), data.get("ScriptRunStack"));
        Map<?, ?> vars = (Map<?, ?>) data.get("ScriptVariables");
        assertEquals(List.of("SG00", "TBG01", "BGCTST", 2), List.of(vars.get("324"), vars.get("2416"), vars.get("2618"), vars.get("2612")));
        Map<?, ?> flags = (Map<?, ?>) data.get("ScriptFlags");
        assertEquals(List.of("YES", "YES"), List.of(flags.get("2400"), flags.get("2410")));
        byte[] icon = (byte[]) data.get("Icon");
        Bitmap thumb = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        assertEquals(List.of(145, 90, thumbShown), List.of(thumb.getWidth(), thumb.getHeight(), thumb.getPixel(10, 20)));
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(thumbShown), Scenario.BG >> shift & 0xff, thumbShown >> shift & 0xff, 8); // the background
        }
        // the back key: to the menu; on to the next message, where the occupied slot asks to
        // overwrite and then holds the new position
        d.back();
        opened(d, 9);
        d.tap(CLOSE_X, CLOSE_Y);
        opened(d, 8);
        s.next().shown(1);
        menu(d);
        d.tap(MENU_X, menuY(SAVE));
        opened(d, 6);
        d.tap(SLOT_X, SLOT1_Y);
        assertTrue(opened(d, 21).get("3072").contains("Overwrite this data?"));
        d.tap(YES_X, CHECK_Y);
        opened(d, 6);
        assertEquals(14, saved(s, "GS00_en.dat").get("currentLineNumber"));
        assertEquals(List.of("GS00_en.dat"), gameSaves(s));
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void aSaveInTheShippedFirstSceneShowsInItsSlotWithoutAChapter() throws Exception {
        // the shipped MAIN00's scene, before any scene script sets variable 324
        Device d = Scenario.firstRun().start().device;
        opened(d, 8);
        saveInSlot(d, SLOT1_Y);
        List<String> slot = d.inApp(Slots.class).get(0);
        assertEquals(List.of("Play", "Save", "Chapter 0", "No. 01"), List.of(slot.get(0), slot.get(2), slot.get(4), slot.get(5)));
        assertTrue(d.errors().isEmpty());
    }

    /** The chapter variable 324, the flags 500 and 3100 the scene's loop sets, the character's face. */
    static final class Values implements Callable<List<String>> {
        @Override
        public List<String> call() {
            GameEngine e = GameRenderer.gameEngine;
            return List.of(String.valueOf(e.getValueForVariable(324)), String.valueOf(e.FLAG(500)), String.valueOf(e.FLAG(3100)),
                    String.valueOf(e.getValueForVariable(2612)));
        }
    }

    /** Back to the title by the game menu's Title and Yes, then the title's Load > Load (Y 151) or Quick Load (114). */
    static void titleLoad(Device d, int y) {
        menu(d);
        d.tap(MENU_X, menuY(TITLE));
        opened(d, 21);
        d.tap(YES_X, CHECK_Y);
        d.waitFor(() -> d.inApp(Scenario.Title.class) == 1, 15_000);
        d.tap(400, 300);
        d.waitFor(() -> d.inApp(Scenario.Title.class) == 2, 10_000);
        d.tap(720, 134);
        d.waitFor(() -> d.inApp(LoadMenu.class), 10_000);
        d.tap(570, y);
    }

    /** From the scene: the title's Load row at Y, its screen (PHASE), the slot at SLOT_Y and its Yes. */
    static void titleLoadSlot(Device d, int y, int phase, int slotY) {
        titleLoad(d, y);
        opened(d, phase);
        d.tap(SLOT_X, slotY);
        opened(d, 21);
        d.tap(YES_X, CHECK_Y);
    }

    /** The title's Load sub-menu stands shown. */
    static final class LoadMenu implements Callable<Boolean> {
        @Override
        public Boolean call() {
            com.cynerex.steinsgate.interfaceclass.PreviewView title = (com.cynerex.steinsgate.interfaceclass.PreviewView) GameRenderer.gameEngine.m_pDisplay.getChild(512);
            KDView menu = (KDView) title.getChild(1280);
            return !title.m_bAnimation && menu != null && menu.getOpacity() == 255;
        }
    }

    /** The background and the character show. */
    static void sceneShows(Device d) {
        d.screen();
        assertEquals(Scenario.BG, d.pixel(100, 100));
        int c = d.pixel(400, 150);
        assertTrue(Integer.toHexString(c), c == Scenario.CHA_A || c == Scenario.CHA_B || c == Scenario.CHA_C);
    }

    @Test
    public void loadFromTheGameMenuAndFromTheTitleBringsBackTheSavedGame() throws Exception {
        Scenario s = scene();
        Device d = s.device;
        // slot 1: the first pass's second message; slot 2: the second pass, after the loop set its flags
        s.next().shown(1);
        saveTo(d, SLOT1_Y);
        s.next().shown(2).next().shown(3).next().shown(0);
        assertEquals(List.of("SG00", "true", "true", "2"), d.inApp(Values.class));
        saveTo(d, SLOT2_Y);

        // the game menu's Load: an empty slot does nothing; slot 1 asks, then brings back its message and flags
        menu(d);
        d.tap(MENU_X, menuY(LOAD));
        opened(d, 5);
        d.tap(SLOT_X, 347);
        d.waitSeconds(1);
        assertFalse(opened(d, 5).get("2816").contains("Load this data?"));
        d.tap(SLOT_X, SLOT1_Y);
        assertTrue(opened(d, 21).get("2816").contains("Load this data?"));
        d.tap(YES_X, CHECK_Y);
        s.shown(1);
        assertTrue(d.inApp(Scenario.State.class).get("script").startsWith("SG00_01:"));
        assertEquals(List.of("SG00", "false", "false", "2"), d.inApp(Values.class));
        sceneShows(d);

        // the title's Load > Load: slot 2 brings back the second pass
        titleLoadSlot(d, 151, 5, SLOT2_Y);
        s.shown(0);
        assertTrue(d.inApp(Scenario.State.class).get("script").startsWith("SG00_01:"));
        assertEquals(List.of("SG00", "true", "true", "2"), d.inApp(Values.class));
        sceneShows(d);
        d.shot("12-3-loaded");
        s.next().shown(1);
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void afterALoadOfTheShippedFirstSceneThePhoneButtonShowsThePhoneAndPutsItAway() throws Exception {
        // the shipped MAIN00's scene, two messages on (its gameconst.db has no mails), saved in
        // slot 2 and loaded from the title: the phone button shows, as flag 2612 is off
        Scenario s = Scenario.firstRun().start();
        Device d = s.device;
        String text = "「Good morning. The first train will arrive in five minutes.」"; // its third message
        s.shows("The morning was quiet. The shops along the street had not opened yet.").next().next().shows(text);
        d.waitFor(() -> d.inApp(Scenario.State.class).get("busy").equals("false"), 10_000);
        saveTo(d, SLOT2_Y);
        titleLoadSlot(d, 151, 5, SLOT2_Y);
        s.shows(text);
        d.waitFor(() -> d.inApp(Scenario.State.class).get("busy").equals("false"), 10_000);
        d.screen();
        int scene = d.pixel(100, 100), phone, wallpaper = PhoneTest.asset("wallpaper01");
        try (java.io.InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("phone00.sdt")) {
            phone = BitmapFactory.decodeStream(in).getPixel(5, 5); // the phone's body
        }
        // the phone button: the phone in the player's hands, over the scene, its display showing the
        // shipped wallpaper (variable 993); a tap on the display shows the phone's menu; a second
        // tap on the button puts the phone away
        PhoneScenario p = new PhoneScenario(s);
        d.tap(700, 20);
        p.until(m -> m.get("manual").equals("true") && m.get("flags").equals("2600 2610"));
        d.waitFor(() -> d.screen().getPixel(100, 100) == phone, 5_000);
        d.waitFor(() -> PhoneTest.display(p, 100, 125) == wallpaper, 5_000);
        p.tapDisplay(100, 125);
        p.until("mode", "20");
        d.tap(700, 20);
        p.until(m -> m.get("shown").equals("false") && m.get("flags").isEmpty());
        d.waitFor(() -> d.screen().getPixel(100, 100) == scene, 5_000);
        assertTrue(d.errors().isEmpty());
    }

    /** The quick-save counter (the next quick slot). */
    static final class QuickSlot implements Callable<Integer> {
        @Override
        public Integer call() {
            return GameRenderer.gameEngine.m_database.currentQSaveSlot;
        }
    }

    @Test
    public void quickSaveWritesTheNextQuickSlotAndABackupAndQuickLoadListsAndLoadsThem() throws Exception {
        Scenario s = scene();
        Device d = s.device;
        File system = new File(s.dir, "Save/game-Database_en.dat"), backup = new File(s.dir, "Save/game-Database_backup_en.dat");
        // quick save: QS00, and the system data as it was before it in the backup
        menu(d);
        byte[] before = java.nio.file.Files.readAllBytes(system.toPath());
        d.tap(MENU_X, menuY(QSAVE));
        d.waitFor(() -> new File(s.dir, "Save/QS00_en.dat").isFile(), 5_000);
        opened(d, 9);
        assertArrayEquals(before, java.nio.file.Files.readAllBytes(backup.toPath()));
        assertEquals(1, (int) d.inApp(QuickSlot.class));
        // the next message, the next quick slot
        d.tap(CLOSE_X, CLOSE_Y);
        opened(d, 8);
        s.next().shown(1);
        menu(d);
        d.tap(MENU_X, menuY(QSAVE));
        d.waitFor(() -> new File(s.dir, "Save/QS01_en.dat").isFile(), 5_000);
        opened(d, 9);
        assertEquals(2, (int) d.inApp(QuickSlot.class));

        // the game menu's Quick Load lists both; the first brings back the first message
        d.tap(MENU_X, menuY(QLOAD));
        opened(d, 23);
        List<List<String>> slots = d.inApp(Slots.class);
        assertEquals("Prologue", slots.get(0).get(0));
        assertEquals("Prologue", slots.get(1).get(0));
        assertEquals("No data", slots.get(2).get(0));
        d.tap(SLOT_X, SLOT1_Y);
        assertTrue(opened(d, 21).get("2816").contains("Load this data?"));
        d.tap(YES_X, CHECK_Y);
        s.shown(0);
        assertTrue(d.inApp(Scenario.State.class).get("script").startsWith("SG00_01:"));

        // the title's Load > Quick Load: the second brings back the second message
        titleLoadSlot(d, 114, 23, SLOT2_Y);
        s.shown(1);
        assertTrue(d.inApp(Scenario.State.class).get("script").startsWith("SG00_01:"));
        sceneShows(d);
        assertTrue(d.errors().isEmpty());
    }

    /** The players of the scene's music, effects and voice: kept at the first call, their states at each. */
    static final class Players implements Callable<List<String>> {
        static final List<MediaPlayer> kept = new ArrayList<>();

        @Override
        public List<String> call() {
            GameEngine e = GameRenderer.gameEngine;
            if (kept.isEmpty()) {
                kept.add(e.m_sndBGM.pPlayer);
                for (GlobalMacro.SEDATA se : e.m_sndEFF) kept.add(se.pPlayer);
                kept.add(e.m_sndVOC.pPlayer);
            }
            List<String> out = new ArrayList<>();
            for (MediaPlayer p : kept) out.add(p == null ? "none" : String.valueOf(shadowOf(p).getState()));
            out.add(String.valueOf(e.m_sndBGM.strSound));
            return out;
        }
    }

    @Test
    public void returnToTitleAsksThenShowsTheTitleWithTheSceneSoundStopped() throws Exception {
        Scenario s = scene();
        Device d = s.device;
        // the scene's music and its effect (the second message's) have played
        s.next();
        d.waitFor(() -> !d.inApp(Players.class).get(1).equals("none"), 10_000);
        s.shown(1);
        List<String> players = d.inApp(Players.class);
        assertEquals(List.of("STARTED", "tbgm01"), List.of(players.get(0), players.get(5)));
        menu(d);
        d.tap(MENU_X, menuY(TITLE));
        assertTrue(opened(d, 21).get("2048").contains("Back to title screen?"));
        d.tap(YES_X, CHECK_Y);
        Map<String, List<String>> m = opened(d, 1);
        // the title, without the menu, the text window or the scene; the scene's players are
        // released and the title's music plays
        assertTrue(m.toString(), m.containsKey("512") && !m.containsKey("2048") && !m.containsKey("257"));
        d.screen();
        assertNotEquals(Scenario.BG, d.pixel(100, 100));
        d.shot("12-5-title");
        players = d.inApp(Players.class);
        for (String p : players.subList(0, 5)) assertTrue(players.toString(), p.equals("none") || p.equals("END"));
        assertEquals("bgm04", players.get(5));
        // Start begins the game anew
        s.start().shown(0);
        assertEquals(List.of("SG00", "false", "false", "2"), d.inApp(Values.class));
        assertTrue(d.errors().isEmpty());
    }
}
