package com.cynerex.steinsgate.gameclass;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.database.sqlite.SQLiteDatabase;
import app.texture.KDNode;
import com.cynerex.steinsgate.interfaceclass.PhoneMailView;
import com.cynerex.steinsgate.interfaceclass.PhoneView;
import com.cynerex.steinsgate.interfaceclass.TextAttachView;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import org.kd.base.GameRenderer;
import org.kd.types.Point;

/**
 * The phone's data and scenes, written into the data folder after a first run: the
 * mails of gameconst.db, the address book, attachments, ring tones and wallpapers of
 * game-Constant.plist (each language's copy in constants/), the attachment texts, art, tones and
 * a movie, and the scene script SG01_01, whose labels the tests start from the title. Names,
 * numbers and texts are plain placeholders made here.
 */
final class PhoneScenario {
    final Scenario s;
    final start.Device d;

    PhoneScenario(Scenario s) {
        this.s = s;
        this.d = s.device;
    }

    /** A first run, the phone's data and the scene written, started from the title at LABEL. */
    static PhoneScenario start(String label) throws IOException {
        PhoneScenario p = new PhoneScenario(Scenario.firstRun().scene());
        p.s.script("MAIN00", "#INTERFACE TITLE", "#call SG01_01," + label, "#end").script("SG01_01", SCENE);
        p.data();
        p.d.inApp(Achievements.class);
        p.s.relaunch().start();
        return p;
    }

    /** The scene: each test's part begins at a label; ROOM is the common start. */
    static final String[] SCENE = {
        "#label ROOM",
        "#assign $W(324),\"SG01\"",
        "#initBG 0",
        "#loadBG 1,TBG01",
        "#setFlag (2400)",
        "#assign $W(993),\"wall01\"",     // the phone's settings: wallpaper, rings, vibrations
        "#assign $W(994),\"ring_p1\"",
        "#assign $W(996),\"ring_m1\"",
        "#assign $W(995),0",
        "#assign $W(997),0",
        "#assign $W(430),728",            // the date strip: 7/28
        "#setFlag (2616)",
        "#setFlag (2612)",                // the phone button hidden, then shown
        "#resetFlag (2612)",
        "#end",
        "#label OPEN",
        "#call SG01_01,ROOM",
        "#setFlag (2612)",
        "#mes The phone lay on the table.%p",
        "#assign $W(3342),20",
        "#setFlag (2600)",
        "#mes The screen lit up.%p",
        "#resetFlag (2600)",
        "#mes It went dark again.%p",
        "#resetFlag (2612)",
        "#mes Pick it up when you like.%p",
        "#end",
        "#label MAIL",
        "#call SG01_01,ROOM",
        "#setFlag_MailRecive 0",
        "#setFlag_MailRecive 3",
        "#setFlag_MailRecive 4",
        "#setFlag_MailView 4",
        "#resetFlag (604)",
        "#Check_UnRead_Mail",
        "#flagOnJump (604),NEW",
        "#mes No new mail.%p",
        "#end",
        "#label NEW",
        "#mes Mail had come in.%p",
        "#resetFlag (604)",
        "#Check_UnRead_Mail",
        "#flagOnJump (604),UNREAD",
        "#mes Every mail was read.%p",
        "#end",
        "#label UNREAD",
        "#mes Some mail was still unread.%p",
        "#end",
        "#label REPLY",
        "#call SG01_01,ROOM",
        "#setFlag_MailRecive 0",
        "#setFlag_MailReply 0",
        "#mes Kai wrote about lunch.%p",
        "#flagOnJump_MailReplySend 0,SENT",
        "#mes No answer went out.%p",
        "#end",
        "#label SENT",
        "#flagOnJump_MailRecive 1,YES",
        "#mes The answer was no.%p",
        "#end",
        "#label YES",
        "#mes The answer was yes.%p",
        "#end",
        "#label ATTACH",
        "#call SG01_01,ROOM",
        "#setFlag_MailRecive 3",
        "#setFlag_MailRecive 4",
        "#setFlag_MailRecive 5",
        "#mes Three mails came with attachments.%p",
        "#assign $W(3334),255",           // the attachment view shows text atch_09
        "#assign $W(3336),9",
        "#attachKeyWait",
        "#mwait -1",
        "#assign $W(3334),0",
        "#mes The notice ended there.%p",
        "#end",
        "#label TIPS",
        "#call SG01_01,ROOM",
        "#setFlag (3100)",                // skipping allowed
        "#mes A long notice was pinned up.%p",
        "#assign $W(3334),255",
        "#assign $W(3336),1023",
        "#attachKeyWait",
        "#mwait -1",
        "#assign $W(3334),0",
        "#mes The notice ended there.%p",
        "#mes The hall was quiet.%p",
        "#end",
        "#label CALL",
        "#call SG01_01,ROOM",
        "#AddressBookSet 0",
        "#AddressBookSet 1",
        "#AddressBookSet 2",
        "#AddressBookSet 3",
        "#PhoneCallActive 3",
        "#mes Kai asked for a call.%p",
        "#flagOnJump (2614),CALLED",
        "#mes Nobody was called.%p",
        "#end",
        "#label CALLED",
        "#resetFlag (2614)",
        "#assign $W(3311),$W(3322)",
        "#assign $W(3342),20",
        "#assign $W(3302),10",
        "#playSE 1,ring_p1,true",
        "#mes It was ringing.%p",
        "#end",
        "#label DIAL",
        "#call SG01_01,ROOM",
        "#assign $W(3302),23",
        "#assign $W(3342),20",
        "#setFlag (2600)",
        "#mes A number had to be dialled.%p",
        "#PhoneNumInput",
        "#If $W(3333)==1,DIALLED",
        "#mes That was not the number.%p",
        "#end",
        "#label DIALLED",
        "#resetFlag (2600)",
        "#mes The line was open.%p",
        "#end",
        "#label SETTINGS",
        "#call SG01_01,ROOM",
        "#mes Time to set up the phone.%p",
        "#assign $W(3302),17",            // the call vibration list, in the player's hands
        "#setFlag (1600)",
        "#setFlag (2600)",
        "#setFlag (2610)",
        "#mes Pick a vibration for calls.%p",
        "#mes Settings done.%p",
        "#assign $W(3311),3",
        "#setFlag (2605)",
        "#playRing $W(994)",
        "#playVibration $W(995)",
        "#mes The phone rang.%p",
        "#end",
        "#label INCOMING",
        "#call SG01_01,ROOM",
        "#assign $W(997),2",
        "#assign $W(995),1",
        "#mes A quiet evening.%p",
        "#setFlag_MailRecive 0",
        "#setFlag (2604)",
        "#setFlag (2617)",
        "#playRing $W(996)",
        "#playVibration $W(997)",
        "#mes The phone buzzed.%p",
        "#assign $W(3311),3",
        "#setFlag (2605)",
        "#playRing $W(994)",
        "#playVibration $W(995)",
        "#mes The phone rang.%p",
        "#flagOnJump (2607),ANSWERED",
        "#mes Nobody answered.%p",
        "#end",
        "#label ANSWERED",
        "#resetFlag (2607)",
        "#resetFlag (2600)",
        "#mes Kai was on the line.%p",
        "#resetFlag (2616)",
        "#mes The call ended.%p",
        "#end",
    };

    /**
     * The mails: metadata (index, type 0 received or 1 sent, date MMDD, time HHMM, attachment or
     * 999, then the reply to each highlight), subject, from/to and text ("\\rs".."\\re" marks a
     * highlight, "\\n" a new line).
     */
    static final String[][] MAILS = {
        {"0,0,728,930,999,1,2", "Lunch?", "Kai", "Free at noon? Say \\rsyes\\re or \\rsno\\re.\\nKai"},
        {"1,1,728,935,999", "Re: Lunch?", "Kai", "Yes, see you at noon."},
        {"2,1,728,936,999", "Re: Lunch?", "Kai", "Not today, sorry."},
        {"3,0,728,1015,0", "Photo", "Aunt Hana", "The garden this morning."},
        {"4,0,727,2200,1", "Notice", "North Office", "The notice is attached."},
        {"5,0,729,800,2", "Clip", "Taxi Stand", "A short clip for you."},
    };

    /** The address book (index = ID): name, reading, number. */
    static final String[][] ADDRESSES = {
        {"North Office", "\u307b\u304f\u3076", "010-0000-1111"},
        {"Aunt Hana", "\u304a\u3070", "010-0000-2222"},
        {"Taxi Stand", "\u305f\u304f\u3057\u30fc", "010-0000-3333"},
        {"Kai", "\u304b\u3044", "010-0000-4444"},
    };

    /** Colours of the art made here. */
    static final int WALL01 = 0xff2080c0, WALL02 = 0xff40a040, PHOTO = 0xffc06030;

    void data() throws IOException {
        byte[] db = mailDatabase();
        byte[] plist = constants().getBytes(UTF_8);
        for (String l : new String[] {"", "_en", "_ko"}) {
            write("constants/gameconst" + l + ".db", db);
            write("constants/game-Constant" + l + ".plist", plist);
        }
        write("scripts/ATCH_01", "NOTICE\nThe office opens at nine.\nBring the blue form.\n".getBytes(UTF_8));
        StringBuilder rules = new StringBuilder();
        for (int i = 1; i <= 40; i++) rules.append("Rule ").append(i).append(": keep the hall tidy.\n");
        write("scripts/atch_09", rules.toString().getBytes(UTF_8));
        write("scripts/atch_1023", rules.toString().getBytes(UTF_8));
        write("movies/atmov01.sdt", movie(2000));
        s.image("wall01", 200, 250, WALL01).image("wall02", 200, 250, WALL02).image("atimg01", 800, 410, PHOTO).image("EV_atimg02", 800, 410, PHOTO);
        for (String l : new String[] {"", "_en", "_ko"}) {
            // tip 66 (index 65), which text 1023 releases
            SQLiteDatabase tips = SQLiteDatabase.openDatabase(new File(s.dir, "Save/tipsdata" + l + ".db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            tips.execSQL("INSERT INTO tblTipsData(id, name, content, category, checkflag, pronun, sortkey) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[] {66, "Hall Rules", "The rules of the hall.", "Place", 0, "hall rules", "H1"});
            tips.close();
        }
        s.sound("ring_p1", 500, 800).sound("ring_p2", 600, 800).sound("ring_m1", 700, 400).sound("ring_m2", 800, 400);
    }

    /** gameconst.db with the tables GameDatabase reads (DataConvert's schema) and the mails. */
    static byte[] mailDatabase() throws IOException {
        File f = File.createTempFile("gameconst", ".db");
        f.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE tblMailData(id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, fromto TEXT, content TEXT)");
        db.execSQL("CREATE TABLE tblMailMetaData(mailid INTEGER, metaid INTEGER, data INTEGER)");
        db.execSQL("CREATE TABLE tblScriptMacros(key TEXT PRIMARY KEY, value INTEGER)");
        for (String[] m : MAILS) {
            db.execSQL("INSERT INTO tblMailData(subject, fromto, content) VALUES (?, ?, ?)", new Object[] {m[1], m[2], m[3]});
            String[] meta = m[0].split(",");
            for (int k = 0; k < meta.length; k++) {
                db.execSQL("INSERT INTO tblMailMetaData VALUES (?, ?, ?)", new Object[] {Integer.parseInt(meta[0]) + 1, k, Integer.parseInt(meta[k])});
            }
        }
        db.close();
        byte[] b = Files.readAllBytes(f.toPath());
        f.delete();
        return b;
    }

    /** game-Constant.plist: address book, titles, attachments (image, text, movie), rings, wallpapers. */
    static String constants() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n<key>AdressBookData</key><array>\n");
        for (int i = 0; i < ADDRESSES.length; i++) {
            b.append(dict("ID", i, "Name", ADDRESSES[i][0], "pronunciation", ADDRESSES[i][1], "PhoneNumber", ADDRESSES[i][2]));
        }
        b.append("</array>\n<key>TitleList</key><array>");
        for (int i = 0; i < 13; i++) b.append("<string>Part ").append(i).append("</string>");
        b.append("</array>\n<key>AttachData</key><array>\n");
        b.append("<dict><key>type</key><integer>1</integer><key>data</key><array>").append(dict("image", "atimg01", "wall", 999)).append(dict("image", "EV_atimg02", "wall", 999)).append("</array></dict>\n");
        b.append("<dict><key>type</key><integer>3</integer><key>data</key><array>").append(dict("tableno", 1, "flag", 3980)).append("</array></dict>\n");
        b.append("<dict><key>type</key><integer>4</integer><key>data</key><array><string>atmov01</string></array></dict>\n");
        b.append("</array>\n<key>PhoneRingData</key><array>\n");
        b.append(dict("flag", 0, "name", "Bell", "PhoneRing", "ring_p1", "MailRing", "ring_m1"));
        b.append(dict("flag", 0, "name", "Chime", "PhoneRing", "ring_p2", "MailRing", "ring_m2"));
        b.append("</array>\n<key>PhoneWallPaperData</key><array>\n");
        b.append(dict("flag", 0, "name", "Sky", "image", "wall01"));
        b.append(dict("flag", 0, "name", "Leaf", "image", "wall02"));
        return b.append("</array>\n</dict>\n</plist>\n").toString();
    }

    private static String dict(Object... kv) {
        StringBuilder b = new StringBuilder("<dict>");
        for (int i = 0; i < kv.length; i += 2) {
            b.append("<key>").append(kv[i]).append("</key>");
            b.append(kv[i + 1] instanceof Integer ? "<integer>" + kv[i + 1] + "</integer>" : "<string>" + kv[i + 1] + "</string>");
        }
        return b.append("</dict>\n").toString();
    }

    /** A minimal MP4 of MS milliseconds (ftyp, moov with its mvhd), first 100 bytes XOR 0x64. */
    static byte[] movie(int ms) {
        ByteBuffer b = ByteBuffer.allocate(136);
        b.putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isom".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int v : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) b.putInt(v);
        b.put(new byte[24]).putInt(1);
        byte[] m = b.array();
        for (int i = 0; i < 100; i++) m[i] ^= 0x64;
        return m;
    }

    void write(String path, byte[] data) throws IOException {
        File f = new File(s.dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    // ---------------------------------------------------------------- a person's use of the phone

    /** Waits until the window shows TEXT in full. */
    PhoneScenario shows(String text) {
        try {
            d.waitFor(() -> {
                Map<String, String> st = d.inApp(Scenario.State.class);
                return st.get("phase").equals("8") && st.get("text").equals(text);
            }, 20_000);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown: " + d.inApp(Scenario.State.class) + phone(), e);
        }
        return this;
    }

    /**
     * Taps the phone button (the trigger at the top right) and lets the phone open or close. The
     * button drops taps while an animation runs (a load's fade, the menu closing), so it waits
     * for the end of it first.
     */
    void trigger() {
        d.waitFor(() -> {
            Map<String, String> st = d.inApp(Scenario.State.class);
            return st.get("busy").equals("false") && st.get("menu").equals("false");
        }, 10_000);
        d.tap(700, 20);
        d.waitSeconds(1);
    }

    /** Waits until the phone's state passes COND. */
    Map<String, String> until(Predicate<Map<String, String>> cond) {
        try {
            d.waitFor(() -> cond.test(phone()), 10_000);
        } catch (AssertionError e) {
            throw new AssertionError("the phone stays " + phone(), e);
        }
        return phone();
    }

    /** Waits until the phone's state has VALUE under KEY. */
    Map<String, String> until(String key, String value) {
        return until(m -> m.get(key).equals(value));
    }

    /** The phone button opens the phone on its home screen. */
    void home() {
        trigger();
        until(m -> m.get("shown").equals("true") && m.get("mode").equals("0") && m.get("v3302").equals("0"));
    }

    /** From the home screen to the incoming mailbox (menu, mail, incoming). */
    Map<String, String> inbox() {
        home();
        tapDisplay(100, 150);
        tap(12294);
        tap(12290);
        return until("mode", "3");
    }

    /** The phone button puts the phone away. */
    void close() {
        trigger();
        until("shown", "false");
    }

    /** Taps the phone's node with TAG (at its centre). */
    void tap(int tag) {
        tap(tag, "");
    }

    /** Taps the phone's display at (x, y) of its 200x250. */
    void tapDisplay(int x, int y) {
        tap(-1, x + "," + y);
    }

    /** Taps highlight N of the mail the phone shows. */
    void tapHighlight(int n) {
        tap(-2, String.valueOf(n));
    }

    /** The screen point of (x, y) on the phone's display. */
    int[] displayAt(int x, int y) {
        return where(-1, x + "," + y);
    }

    private void tap(int tag, String xy) {
        int[] at = where(tag, xy);
        d.tap(at[0], at[1]);
        d.waitSeconds(0.3);
    }

    private int[] where(int tag, String xy) {
        System.setProperty("phone.tag", String.valueOf(tag));
        System.setProperty("phone.xy", xy);
        String at = d.inApp(Where.class);
        if (at.isEmpty()) throw new AssertionError("the phone shows no " + tag + " " + xy + ": " + phone());
        return new int[] {Integer.parseInt(at.split(",")[0]), Integer.parseInt(at.split(",")[1])};
    }

    /** Taps the node at the tag path PATH (e.g. "2816/0") of the game's view, at its centre. */
    void tapPath(String path) {
        tap(-3, path);
    }

    Map<String, String> phone() {
        return d.inApp(Phone.class);
    }

    // ---------------------------------------------------------------- in the app

    /**
     * The player's achievements: the phone marks achievements up to 39 (mails read and sent,
     * settings changed), so the list holds 42, all already earned (no notice comes up).
     */
    static final class Achievements implements Callable<Integer> {
        @Override
        public Integer call() {
            GameEngine e = GameRenderer.gameEngine;
            ArrayList list = e.m_database.achievementData;
            while (list.size() < 42) {
                Hashtable a = new Hashtable();
                a.put("Check", "1");
                a.put("Name", "Step " + list.size());
                a.put("Comment", "A placeholder.");
                a.put("Score", "10");
                a.put("Private", 0);
                list.add(a);
            }
            e.saveSystemData();
            return list.size();
        }
    }

    /** The phone's state: whether it shows, its mode and lists, the flags and variables it uses. */
    static final class Phone implements Callable<Map<String, String>> {
        @Override
        public Map<String, String> call() {
            GameEngine e = GameRenderer.gameEngine;
            PhoneView p = e.m_pDisplay.phoneView;
            Map<String, String> m = new HashMap<>();
            m.put("shown", String.valueOf(p.getParent() != null && p.getOpacity() != 0));
            m.put("manual", String.valueOf(p.getParent() != null && p.getTag() == 258));
            m.put("mode", String.valueOf(p.mode));
            m.put("phase", String.valueOf(e.getGamePhase()));
            m.put("trigger", String.valueOf(e.m_pDisplay.m_phoneTrigger.getVisible()));
            m.put("date", String.valueOf(e.m_pDisplay.m_dateView.getParent() != null));
            StringBuilder f = new StringBuilder();
            for (int k : new int[] {604, 2600, 2604, 2605, 2607, 2609, 2610, 2612, 2614, 2615, 2617}) {
                if (e.getFlag(k)) f.append(k).append(' ');
            }
            m.put("flags", f.toString().trim());
            for (int v : new int[] {993, 994, 995, 996, 997, 2250, 3302, 3307, 3311, 3317, 3322, 3333, 505}) {
                m.put("v" + v, String.valueOf(e.getValueForVariable(v)));
            }
            StringBuilder mail = new StringBuilder();
            for (int i = 0; i < 6; i++) mail.append(e.m_database.mailFlag[i]).append(' ');
            m.put("mailflags", mail.toString().trim());
            m.put("unread", String.valueOf(e.m_database.m_unReadMail));
            m.put("inbox", ids(p.receiveMailBox, "MetaData"));
            m.put("addresses", ids(p.addressBook, "Name"));
            for (int ch = 1; ch <= 2; ch++) {
                m.put("se" + ch, e.m_sndEFF[ch].pPlayer == null ? "none"
                        : org.robolectric.Shadows.shadowOf(e.m_sndEFF[ch].pPlayer).getState() + " " + e.m_sndEFF[ch].strSound);
            }
            m.put("vibrating", String.valueOf(e.vibrationTimer != null));
            m.put("movie", e.m_movPlayer == null ? "none" : e.m_movPlayer.videoPath.replaceAll(".*/", "") + " " + e.m_movPlayer.isPlaying());
            m.put("attach", e.m_pDisplay.phoneAttachView.getOpacity() + " " + e.m_pDisplay.phoneAttachView.contentView.getScrollContentOffset().y);
            m.put("cg", String.valueOf(e.m_pDisplay.phoneAttachView.getChild(1000) != null)); // an EV_ image on the view itself
            m.put("tip", e.m_database.getTipsData(65, "Check") + " " + e.m_database.lastReleasedTips);
            android.os.Vibrator vibrator = (android.os.Vibrator) GameRenderer.activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
            m.put("vibrator", String.valueOf(org.robolectric.Shadows.shadowOf(vibrator).isVibrating()));
            KDNode text = Where.find(e.m_pDisplay.phoneAttachView, TextAttachView.class, 0);
            m.put("text", text == null ? "" : ((TextAttachView) text).text);
            return m;
        }

        private static String ids(java.util.Vector rows, String key) {
            StringBuilder b = new StringBuilder();
            for (Object r : new ArrayList<Object>(rows)) {
                Object v = ((Hashtable) r).get(key);
                b.append(v instanceof String[] ? ((String[]) v)[0] : v).append(',');
            }
            return b.length() == 0 ? "" : b.substring(0, b.length() - 1);
        }
    }

    /**
     * Where a point of the phone is on the screen: the property "phone.tag" names a node (-1 the
     * display, -2 the highlight "phone.xy" of the mail shown, -3 the game view's node at the tag
     * path "phone.xy"), "phone.xy" a point in it (else its centre).
     */
    static final class Where implements Callable<String> {
        @Override
        public String call() {
            int tag = Integer.getInteger("phone.tag");
            String xy = System.getProperty("phone.xy", "");
            PhoneView p = GameRenderer.gameEngine.m_pDisplay.phoneView;
            if (tag == -3) {
                KDNode n = GameRenderer.gameEngine.m_pDisplay;
                for (String t : xy.split("/")) n = n == null ? null : find(n, null, Integer.parseInt(t));
                return n == null ? "" : text(n.convertToWorldSpace(n.getContentSize().width / 2, n.getContentSize().height / 2));
            }
            if (tag == -2) {
                PhoneMailView v = (PhoneMailView) find(p, PhoneMailView.class, 0);
                for (Object r : new ArrayList<Object>(v.mailAddressRects)) {
                    Hashtable h = (Hashtable) r;
                    if (String.valueOf(h.get("ID")).equals(xy)) {
                        Point at = (Point) h.get("POINT");
                        return text(v.convertToWorldSpace(at.x + 8, at.y + 10));
                    }
                }
                return "";
            }
            KDNode n = tag == -1 ? p.displayView : find(p, null, tag);
            if (n == null) return "";
            return text(xy.isEmpty() ? n.convertToWorldSpace(n.getContentSize().width / 2, n.getContentSize().height / 2)
                    : n.convertToWorldSpace(Float.parseFloat(xy.split(",")[0]), Float.parseFloat(xy.split(",")[1])));
        }

        static String text(Point c) {
            return (int) c.x + "," + (int) c.y;
        }

        /** The first shown node under N of class C (if given) or with TAG. */
        static KDNode find(KDNode n, Class<?> c, int tag) {
            if (c != null ? c.isInstance(n) : n.getTag() == tag && n.getVisible()) return n;
            if (n.getChildren() == null) return null;
            for (Object child : new ArrayList<Object>(n.getChildren())) {
                KDNode f = find((KDNode) child, c, tag);
                if (f != null) return f;
            }
            return null;
        }
    }
}
