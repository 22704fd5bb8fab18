package com.cynerex.steinsgate.interfaceclass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.VideoView;
import app.texture.KDNode;
import app.paths.StoragePaths;
import com.cynerex.steinsgate.gameclass.GameDatabase;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.RuntimeEnvironment;
import start.Device;

/** The title's Extra and System screens, each opened by its button and closed back to the title. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    // the title menu (PreviewView): Extra and System, and their sub-menus' rows
    static final int MENU_X = 720, EXTRA_Y = 195, SYSTEM_Y = 255, SUB_X = 570;
    static final int CLEAR_LIST = 98, CG = 135, MUSIC = 172, MOVIES = 209, TIPS = 246, ACHIEVEMENTS = 283;
    static final int INFO = 250, HELP = 287;
    static final int CLOSE_X = 720, CLOSE_Y = 456;

    /** A player's device after some play: a first run, the saved state below, a new start to the title menu. */
    static Device started() {
        Device d = new Device().firstRun();
        d.inApp(SavedState.class);
        d.kill();
        d.launch();
        waitPhase(d, 1);
        d.tap(400, 300);
        opened(d, 2);
        return d;
    }

    static void waitPhase(Device d, int phase) {
        d.waitFor(() -> d.inApp(Phase.class) == phase, 20_000);
    }

    /** Waits for the phase and for the screens' fades to end. */
    static void opened(Device d, int phase) {
        waitPhase(d, phase);
        d.waitFor(() -> d.inApp(Still.class), 5_000);
    }

    /** No screen fades in or out (the new-tips and new-achievement marks fade by themselves). */
    static class Still implements Callable<Boolean> {
        @Override
        public Boolean call() {
            for (Object c : new ArrayList<Object>(engine().m_pDisplay.getChildren())) {
                KDView v = (KDView) c;
                if (v.getOpacity() != 0 && v.getOpacity() != 255 && v.getTag() != 265 && v.getTag() != 272) return false;
            }
            return !engine().m_bAnimating;
        }
    }

    static class Phase implements Callable<Integer> {
        @Override
        public Integer call() {
            return engine() == null || engine().m_pDisplay == null ? -1 : engine().getGamePhase();
        }
    }

    static void open(Device d, int menuY, int rowY) {
        d.tap(MENU_X, menuY);
        d.waitSeconds(0.5);
        d.tap(SUB_X, rowY);
        d.waitSeconds(1);
    }

    static GameEngine engine() {
        return GameRenderer.gameEngine;
    }

    @Test
    public void clearListShowsEndingsTipsCgAndPlayTime() {
        Device d = started();
        open(d, EXTRA_Y, CLEAR_LIST);
        opened(d, 25);
        d.waitSeconds(1); // the play time's first refresh
        List<String> texts = shown(d).get(12800);
        assertTrue(texts.toString(), texts.containsAll(List.of("3 / 6", "1 / 4", "3.77%")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.trim().startsWith("1:00:")));
        d.screen();
        int icon = Color.rgb(150, 120, 40);
        assertEquals(icon, d.pixel(ClearListView.IMAGE_X1 + 4, ClearListView.IMAGE_Y1 + 4)); // flag 806
        assertEquals(icon, d.pixel(ClearListView.IMAGE_X2 + 4, ClearListView.IMAGE_Y1 + 4)); // 803
        assertNotEquals(icon, d.pixel(ClearListView.IMAGE_X2 + 4, ClearListView.IMAGE_Y2 + 4)); // 804 not seen
        closeToTitle(d, 12800);
    }

    @Test
    public void cgAlbumShowsSeenCgsFullSizeAndLocksTheOthers() {
        Device d = started();
        open(d, EXTRA_Y, CG);
        opened(d, 14);
        d.screen();
        assertEquals(Color.rgb(60, 100, 140), d.pixel(thumbX(0), thumbY(0))); // albumpage1_1: CG 0 seen
        assertEquals(Color.rgb(110, 110, 110), d.pixel(thumbX(1), thumbY(0))); // unCheckCG
        d.tap(thumbX(1), thumbY(0)); // locked: nothing opens
        d.waitSeconds(0.5);
        assertEquals(14, (int) d.inApp(Phase.class));
        d.tap(thumbX(3), thumbY(0)); // CGs 3-6: 3 and 5 seen
        waitPhase(d, 19);
        d.waitSeconds(0.6);
        assertEquals(SavedState.colour(3), d.screen().getPixel(400, 240));
        d.tap(400, 240);
        d.waitSeconds(0.6);
        assertEquals(SavedState.colour(5), d.screen().getPixel(400, 240));
        d.tap(400, 240);
        waitPhase(d, 14);
        d.tap(AlbumPage.NEXT_X + AlbumPage.NEXT_HS + 20, AlbumPage.NEXT_Y + 20);
        d.waitSeconds(0.8);
        assertEquals(List.of("2", "1/2"), shown(d).get(5376).subList(0, 2)); // the page number, CGs 16-17
        assertEquals(Color.rgb(60, 100, 140), d.screen().getPixel(thumbX(0), thumbY(0))); // CG 16
        assertEquals(Color.rgb(110, 110, 110), d.pixel(thumbX(1), thumbY(0)));
        closeToTitle(d, 5376);
    }

    static int thumbX(int col) {
        return AlbumPage.THUMB_BTN_X + col * AlbumPage.THUMB_BTN_HS + 10;
    }

    static int thumbY(int row) {
        return AlbumPage.THUMB_BTN_Y + row * AlbumPage.THUMB_BTN_VS + 10;
    }

    @Test
    public void musicRoomListsSeenTunesAndPlaysOne() {
        Device d = started();
        open(d, EXTRA_Y, MUSIC);
        opened(d, 17);
        d.screen();
        // the title and artist columns of each row: the seen tunes have text there, the other none
        assertTrue(ink(d, 37 + 100, 72, 37 + 360, 72 + 42) > 0 && ink(d, 37 + 370, 72, 37 + 700, 72 + 42) > 0);
        assertEquals(0, ink(d, 37 + 370, 72 + 42, 37 + 700, 72 + 84));
        assertTrue(ink(d, 37 + 370, 72 + 84, 37 + 700, 72 + 126) > 0);
        d.tap(300, 72 + 42 + 20);
        d.waitSeconds(0.5);
        assertEquals("", d.inApp(Bgm.class));
        d.tap(300, 72 + 84 + 20);
        d.waitFor(() -> d.inApp(Bgm.class).equals("chime01 playing"), 5_000);
        closeToTitle(d, 5888);
        d.waitFor(() -> d.inApp(Bgm.class).equals("bgm04 playing"), 5_000);
    }

    @Test
    public void movieRoomPlaysASeenMovieToItsEnd() {
        Device d = started();
        open(d, EXTRA_Y, MOVIES);
        opened(d, 15);
        d.screen();
        int icon = Color.rgb(70, 60, 120);
        assertEquals(icon, d.pixel(60, 90)); // iconmovie_01: seen
        assertNotEquals(icon, d.pixel(60 + 176, 90)); // the second was never seen: no button
        d.tap(100, 120);
        d.waitFor(() -> d.inApp(Movie.class).startsWith("playing"), 5_000);
        assertEquals("playing movies1/mvtest01.mp4 ftyp", d.inApp(Movie.class));
        d.waitFor(() -> d.inApp(Movie.class).equals("none"), 5_000);
        d.tap(CLOSE_X, CLOSE_Y);
        waitPhase(d, 2);
        d.waitFor(() -> !shown(d).containsKey(8448), 5_000);
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void tipsListByLetterOpenMarkReadAndTheNewTipsMark() {
        Device d = started();
        open(d, EXTRA_Y, TIPS);
        opened(d, 20);
        assertEquals(List.of("[A]", "[B]"), shown(d).get(9728).subList(0, 2));
        d.tap(80, TipsView.TIPS_LIST_Y + 18 + 9); // "1. Amber Lamp"
        d.waitSeconds(0.3);
        assertTrue(shown(d).get(9728).containsAll(List.of("No. 1", "Object", "Amber Lamp", "amber lamp")));
        assertEquals("129,129,0,1", d.inApp(TipsChecks.class));
        closeToTitle(d, 9728);
        // a new game: the scene releases tip 3 (#setDic 2), whose mark shows, then clears
        d.tap(MENU_X, 74);
        d.waitFor(() -> shown(d).containsKey(265), 10_000);
        assertTrue(shown(d).get(265).get(0).contains("Brass Key"));
        waitPhase(d, 8);
        d.waitFor(() -> !shown(d).containsKey(265), 10_000);
        // the game menu's Tips opens the list at the tip just released, which is read now
        d.key(KeyEvent.KEYCODE_MENU);
        opened(d, 9);
        d.tap(127, 298);
        opened(d, 20);
        assertTrue(shown(d).get(9728).containsAll(List.of("No. 3", "Brass Key")));
        assertEquals("129,129,129,1", d.inApp(TipsChecks.class));
        d.tap(CLOSE_X, CLOSE_Y);
        waitPhase(d, 9);
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void achievementsShowTheirStateAndTheNewMarkAfterSubmit() {
        Device d = started();
        open(d, EXTRA_Y, ACHIEVEMENTS);
        opened(d, 24);
        List<String> texts = shown(d).get(12544);
        assertTrue(texts.toString(), texts.containsAll(List.of("????????", "Started a new game.", "Night Owl", "Read until late.", "20", "Hidden")));
        assertFalse(texts.toString(), texts.contains("Secret Door") || texts.contains("Found the door."));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("033%")));
        closeToTitle(d, 12544);
        d.tap(MENU_X, 74); // Start: submitAchievement(0)
        d.waitFor(() -> shown(d).containsKey(272), 10_000);
        assertTrue(shown(d).get(272).get(0).contains("First Step"));
        assertEquals("1", d.inApp(FirstAchievement.class));
        assertTrue(d.errors().isEmpty());
    }

    @Test
    public void helpShowsItsPagesAndInfoOpensItsLinksInTheGame() {
        Device d = started();
        open(d, SYSTEM_Y, HELP);
        opened(d, 3);
        assertEquals(Color.rgb(50, 60, 80), d.screen().getPixel(20, 380)); // bghelpdata below the page's first lines
        closeToTitle(d, 2304);
        d.tap(SUB_X, INFO); // the System menu is still open
        opened(d, 13);
        d.tap(100, 138); // the first site
        d.waitFor(() -> !"none".equals(d.inApp(Web.class)), 5_000);
        assertEquals("https://game.example/smapho/", d.inApp(Web.class));
        d.tap(772, 28); // the web view's close button
        d.waitFor(() -> "none".equals(d.inApp(Web.class)), 5_000);
        assertEquals(13, (int) d.inApp(Phase.class));
        closeToTitle(d, 3584);
        // without a network the title's site button shows the message instead of the page
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        d.tap(50, 30);
        opened(d, 8000);
        assertTrue(shown(d).get(13312).contains("Failed to connect. Reconnect?"));
        assertEquals("none", d.inApp(Web.class));
        d.tap(MessageView.BTN_POS0_X + 70, MessageView.BTN_POS_Y + 24); // OK
        waitPhase(d, 2);
        d.waitFor(() -> !shown(d).containsKey(13312), 5_000);
        // in the game, the game menu's Help
        d.tap(MENU_X, 74);
        waitPhase(d, 8);
        d.key(KeyEvent.KEYCODE_MENU);
        opened(d, 9);
        d.tap(127, 344);
        opened(d, 3);
        assertEquals(Color.rgb(50, 60, 80), d.screen().getPixel(20, 380));
        d.tap(CLOSE_X, CLOSE_Y);
        waitPhase(d, 9);
        d.waitFor(() -> !shown(d).containsKey(2304), 5_000);
        assertTrue(d.errors().isEmpty());
    }

    static void closeToTitle(Device d, int tag) {
        d.tap(CLOSE_X, CLOSE_Y);
        waitPhase(d, 2);
        d.waitFor(() -> !shown(d).containsKey(tag), 5_000);
        assertTrue(d.errors().isEmpty());
    }

    /** Bright pixels (text) in the rectangle of the last screen. */
    static int ink(Device d, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int c = d.pixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) n++;
            }
        }
        return n;
    }

    static Map<Integer, List<String>> shown(Device d) {
        return d.inApp(Shown.class);
    }

    /** The screens on the game view, by tag, with the texts their labels show. */
    static class Shown implements Callable<Map<Integer, List<String>>> {
        @Override
        public Map<Integer, List<String>> call() {
            Map<Integer, List<String>> m = new HashMap<>();
            for (Object c : new ArrayList<Object>(engine().m_pDisplay.getChildren())) {
                List<String> texts = new ArrayList<>();
                texts((KDNode) c, texts);
                m.put(((KDNode) c).getTag(), texts);
            }
            return m;
        }

        static void texts(KDNode n, List<String> out) {
            String t = n instanceof TextLayer ? ((TextLayer) n).text : n instanceof ScrollLabelLayer ? ((ScrollLabelLayer) n).label.text : null;
            if (t != null && !t.isEmpty()) out.add(t);
            if (n.getChildren() != null) for (Object c : new ArrayList<Object>(n.getChildren())) texts((KDNode) c, out);
        }
    }

    /** The tune playing: its name and whether it plays, or "". */
    static class Bgm implements Callable<String> {
        @Override
        public String call() {
            GlobalMacro.BGMDATA b = engine().m_sndBGM;
            return b.pPlayer == null ? "" : b.strSound + (b.pPlayer.isPlaying() ? " playing" : " stopped");
        }
    }

    /** The movie player: the file it plays (the converted one, and its first box's type), or "none". */
    static class Movie implements Callable<String> {
        @Override
        public String call() throws IOException {
            VideoView v = engine().m_movPlayer;
            if (v == null) return "none";
            String path = shadowOf(v).getVideoPath();
            byte[] head = Arrays.copyOf(Files.readAllBytes(Paths.get(path)), 8);
            return (v.isPlaying() ? "playing " : "stopped ") + path.substring(StoragePaths.rootPath.length()) + " "
                    + new String(head, 4, 4, "ISO-8859-1");
        }
    }

    /** The tips' check values in the tips database, in id order. */
    static class TipsChecks implements Callable<String> {
        @Override
        public String call() {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 4; i++) b.append(i > 0 ? "," : "").append(engine().m_database.getTipsData(i, "Check"));
            return b.toString();
        }
    }

    static class FirstAchievement implements Callable<String> {
        @Override
        public String call() {
            return GlobalMacro.toStringAny(engine().m_database.getAchievementData(0, "Check"));
        }
    }

    /** The URL the game's web view was asked to load, or "none" while none shows. */
    static class Web implements Callable<String> {
        @Override
        public String call() {
            WebView w = engine().m_webView;
            return w == null || w.getParent() == null ? "none" : shadowOf(w).getLastLoadedUrl();
        }
    }

    /**
     * The state the game keeps for a player who has played a while, written by the program's own
     * save: three endings seen (flags 801, 803, 806), the extras opened (860 CG, 863 movies, 864
     * music); CGs 0, 3, 5 and 16 of 111 seen; two of three tunes and one of two movies seen; one of
     * three achievements, the third a hidden one; four tips, two released (one of them read), one
     * locked, in two index letters. The files the seen entries name are placed beside them.
     */
    static class SavedState implements Callable<Boolean> {
        @Override
        public Boolean call() throws Exception {
            GameEngine e = engine();
            GameDatabase db = e.m_database;
            for (int f : new int[] {801, 803, 806, 860, 863, 864}) e.setFlag(f, true);
            db.evData = new ArrayList();
            for (int i = 0; i < 111; i++) {
                boolean seen = i == 0 || i == 3 || i == 5 || i == 16;
                db.evData.add(entry("Check", seen ? "1" : "0", "Name", String.format("cgtest%03d", i)));
                if (seen) image(String.format("cgtest%03d", i), colour(i));
            }
            db.bgmData = new ArrayList();
            db.bgmData.add(entry("Check", "1", "BGMName", "bgm04", "Title", "Quiet Street", "Artist", "Test Trio", "Duration", "0:02"));
            db.bgmData.add(entry("Check", "0", "BGMName", "tone99", "Title", "Unheard", "Artist", "Nobody", "Duration", "1:00"));
            db.bgmData.add(entry("Check", "1", "BGMName", "chime01", "Title", "Station Chime", "Artist", "Bell Club", "Duration", "0:01"));
            db.movieData = new ArrayList();
            db.movieData.add(entry("Check", "1", "MovieName", "mvtest01"));
            db.movieData.add(entry("Check", "0", "MovieName", "mvtest02"));
            movie("mvtest01", 2000);
            db.achievementData = new ArrayList();
            db.achievementData.add(entry("Check", "0", "Name", "First Step", "Comment", "Started a new game.", "Score", "10", "Private", 0));
            db.achievementData.add(entry("Check", "1", "Name", "Night Owl", "Comment", "Read until late.", "Score", "20", "Private", 0));
            db.achievementData.add(entry("Check", "0", "Name", "Secret Door", "Comment", "Found the door.", "Score", "30", "Private", 1));
            db.gamePlayTime = 3600;
            e.saveSystemData();
            SQLiteDatabase tips = SQLiteDatabase.openDatabase(StoragePaths.rootPath + "Save/tipsdata" + GlobalMacro.getLangFolderName() + ".db", null, SQLiteDatabase.OPEN_READWRITE);
            tip(tips, "Amber Lamp", "A lamp that glows orange.", "Object", 1, "amber lamp", "A1");
            tip(tips, "Anchor Street", "A street near the harbour.", "Place", 0x81, "anchor street", "A2");
            tip(tips, "Brass Key", "It opens the tower.", "Object", 0, "brass key", "B1");
            tip(tips, "Bell Tower", "The tallest building in town.", "Place", 1, "bell tower", "B2");
            tips.close();
            // the scene after the title (line index 109): it releases tip 3, then talks
            StringBuilder scene = new StringBuilder("\n".repeat(109));
            scene.append("#INTERFACE TITLE\n#setDic 2\n#mes Someone mentioned a brass key.\n#mes Nobody knew which door it opened.\n#end\n");
            write("scripts/MAIN00.src", scene.toString().getBytes("UTF-8"), false);
            return true;
        }

        static int colour(int ev) {
            return Color.rgb(200, ev * 50 % 256, 80);
        }

        static Hashtable entry(Object... kv) {
            Hashtable h = new Hashtable();
            for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
            return h;
        }

        static void tip(SQLiteDatabase db, String name, String content, String category, int check, String pronun, String sortkey) {
            ContentValues v = new ContentValues();
            v.put("name", name);
            v.put("content", content);
            v.put("category", category);
            v.put("checkflag", check);
            v.put("pronun", pronun);
            v.put("sortkey", sortkey);
            db.insert("tblTipsData", null, v);
        }

        /** A plain 800x450 picture in the images folder's .sdt form (first 100 bytes XOR 0x64). */
        static void image(String name, int colour) throws IOException {
            Bitmap b = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
            new Canvas(b).drawColor(colour);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            write("images/" + name + ".sdt", out.toByteArray(), true);
        }

        /** A minimal MP4 (ftyp, and moov with an mvhd of the given length) in the movies folder's .sdt form. */
        static void movie(String name, int ms) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int[] ftyp = {20, 'f' << 24 | 't' << 16 | 'y' << 8 | 'p', 'i' << 24 | 's' << 16 | 'o' << 8 | 'm', 0x200,
                    'i' << 24 | 's' << 16 | 'o' << 8 | 'm'};
            for (int v : ftyp) int32(out, v);
            int32(out, 8 + 108);
            out.write("moov".getBytes());
            int32(out, 108);
            out.write("mvhd".getBytes());
            int[] mvhd = {0, 0, 0, 1000, ms, 0x00010000};
            for (int v : mvhd) int32(out, v);
            out.write(new byte[] {1, 0}); // volume 1.0
            out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int v : matrix) int32(out, v);
            out.write(new byte[24]);
            int32(out, 1); // next track id
            write("movies/" + name + ".sdt", out.toByteArray(), true);
        }

        static void int32(ByteArrayOutputStream out, int v) {
            out.write(v >>> 24);
            out.write(v >>> 16);
            out.write(v >>> 8);
            out.write(v);
        }

        static void write(String path, byte[] data, boolean masked) throws IOException {
            for (int i = 0; masked && i < 100 && i < data.length; i++) data[i] ^= 0x64;
            File f = new File(StoragePaths.rootPath + path);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(data);
            }
        }
    }
}
