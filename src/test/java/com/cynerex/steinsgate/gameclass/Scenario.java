package com.cynerex.steinsgate.gameclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import start.Device;

/**
 * A test scenario written into the data folder the app reads first (gameclass.md §4): scripts in
 * scripts/, images in images/ (PNG, first 100 bytes XOR 0x64), sounds in sounds/ (WAV tones),
 * voices in voiceNN.pak. All of it is plain placeholder material made here.
 *
 * The conventions: MAIN00 keeps "#INTERFACE TITLE" at line index 109 and calls the scene script
 * SG00_01 (label START), which sets variable 324 to "SG00" (voice pak voice00.pak). A message
 * ends in "%p".
 */
final class Scenario {
    /** Script lines of MAIN00 from the title on: a new game goes on here. */
    static final String[] MAIN00 = {"#INTERFACE TITLE", "#call SG00_01,START", "#end"};

    /** The messages' text as the window shows it. */
    static final String[] MES = {
        "The lamp in the hall flickered twice, then held steady.",
        "「Come in, the kettle is nearly ready and the chairs are by the stove.」",
        "\"I only need a minute of your time.\"", // English shows quotes for 「」 in #mes2v
        "Rain tapped against the window while they talked.",
        "A clock somewhere struck the hour.",
        "The visitor stood up and buttoned his coat.",
    };

    /**
     * The scene: a background, a character (face 2, eye frames cycling), music, an effect, four
     * messages (the second with a name from the name table's "？" rows, the third with a voice),
     * then a loop back to START that sets flag 3100 (skip allowed) on the way, and two messages
     * that only the second pass reaches. A message ends in "%p", the two-character end marker the
     * text window and the backlog leave out.
     */
    static final String[] SG00_01 = {
        "#label START",                     // 0
        "#assign $W(324),\"SG00\"",          // 1: chapter SG00: voices from voice00.pak
        "#initBG 0",                        // 2
        "#loadBG 1,TBG01",                  // 3
        "#setFlag (2400)",                  // 4: background layer 0 shown
        "#initCHA 0",                       // 5
        "#assign $W(2612),2",               // 6: face 2
        "#loadCHA 1,BGCTST",                // 7
        "#assign $W(2610),10",              // 8: in front of the background
        "#assign $W(2870),0",               // 9: eye frames on
        "#setFlag (2410)",                  // 10: character layer 0 shown
        "#playBGM tbgm01",                  // 11
        "#mes " + Scenario.MES[0] + "%p",   // 12
        "#playSE 0,tse01",                  // 13
        "#mes ＠マスター？＠" + Scenario.MES[1] + "%p",                  // 14
        "#mes2v MAN_0001,1,0,＠Officer A＠「I only need a minute of your time.」%p", // 15
        "#mes " + Scenario.MES[3] + "%p",   // 16
        "#flagOnJump (500),NEXT",           // 17
        "#setFlag (500)",                   // 18
        "#setFlag (3100)",                  // 19
        "#jump START",                      // 20
        "#label NEXT",                      // 21
        "#mes " + Scenario.MES[4] + "%p",   // 22
        "#mes " + Scenario.MES[5] + "%p",   // 23
        "#end",                             // 24
    };

    /** Colours of the art: background, and the character's frames a, b, c. */
    static final int BG = 0xff3060a0, CHA_A = 0xff40c040, CHA_B = 0xffc0c040, CHA_C = 0xffc08040;

    /** A first run, the scene written, the app started again and the title's Start pressed. */
    static Scenario newGame() throws IOException {
        return firstRun().scene().relaunch().start();
    }

    /** Writes the scene and its art, sounds and voice. */
    Scenario scene() throws IOException {
        return script("MAIN00", MAIN00).script("SG00_01", SG00_01)
                .image("TBG01", 800, 450, BG).image("BGCTST02a", 200, 300, CHA_A)
                .image("BGCTST02b", 200, 300, CHA_B).image("BGCTST02c", 200, 300, CHA_C)
                .sound("tbgm01", 440, 1500).sound("tse01", 880, 300).voicePak(0, "MAN_0001");
    }

    final Device device;
    final File dir;

    private Scenario(Device device) {
        this.device = device;
        this.dir = device.dataDir();
    }

    /** A new install's first run to the title; the scenario goes into its data folder. */
    static Scenario firstRun() {
        return new Scenario(new Device().firstRun());
    }

    /** Writes scripts/NAME.src; for MAIN00 the lines come after 109 empty lines. */
    Scenario script(String name, String... lines) throws IOException {
        List<String> all = new ArrayList<>();
        if (name.equals("MAIN00")) all.addAll(java.util.Collections.nCopies(109, ""));
        all.addAll(Arrays.asList(lines));
        write("scripts/" + name + ".src", String.join("\n", all).concat("\n").getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** images/NAME.sdt: a W x H picture of one colour with a darker band across its middle third. */
    Scenario image(String name, int w, int h, int colour) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(colour);
        Paint p = new Paint();
        p.setColor(0xff000000 | (colour & 0xfefefe) >> 1);
        c.drawRect(0, h / 3f, w, 2 * h / 3f, p);
        return image(name, b);
    }

    /** images/NAME.sdt: the picture B. */
    Scenario image(String name, Bitmap b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] png = out.toByteArray();
        for (int i = 0; i < 100 && i < png.length; i++) png[i] ^= 0x64;
        write("images/" + name.toLowerCase() + ".sdt", png);
        return this;
    }

    /**
     * movies/NAME.sdt: a minimal MP4 (ftyp, and moov with an mvhd of MS milliseconds), first 100
     * bytes XOR 0x64 (the movie room's file).
     */
    Scenario movie(String name, int ms) throws IOException {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(20 + 116);
        b.putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isom".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int v : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) b.putInt(v);
        b.put(new byte[24]).putInt(1);
        byte[] mp4 = b.array();
        for (int i = 0; i < 100; i++) mp4[i] ^= 0x64;
        write("movies/" + name + ".sdt", mp4);
        return this;
    }

    /** sounds/NAME.sdt: a tone. */
    Scenario sound(String name, int hz, int ms) throws IOException {
        write("sounds/" + name + ".sdt", tone(hz, ms));
        return this;
    }

    /** voiceNN.pak holding each NAME as NAME.ogg (upper case), a tone each (the pak format, §4). */
    Scenario voicePak(int nn, String... names) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] head = new byte[64 * (names.length + 1)];
        Arrays.fill(head, (byte) ' ');
        put(head, 0, "filemark");
        put(head, 56, String.valueOf(names.length));
        for (int k = 1; k <= names.length; k++) {
            byte[] t = tone(300 + 100 * k, 600);
            put(head, 64 * k, names[k - 1].toUpperCase() + ".ogg");
            put(head, 64 * k + 32, String.valueOf(data.size()));
            put(head, 64 * k + 48, String.valueOf(t.length));
            data.write(t);
        }
        ByteArrayOutputStream pak = new ByteArrayOutputStream();
        pak.write(head);
        pak.write(data.toByteArray());
        write(String.format("voice%02d.pak", nn), pak.toByteArray());
        return this;
    }

    /** The next process reads the scenario: the app is swiped away and launched again. */
    Scenario relaunch() {
        device.kill();
        device.launch();
        device.inApp(VoiceTable.class);
        device.waitFor(() -> device.frames() > 30, 20_000);
        return this;
    }

    /**
     * A voice pak counts as present when its size is the one GlobalMacro.gResourceData gives for
     * it (checkVoicePak); the stand-in data set has none, so the table gets this set's voice00.pak.
     */
    static final class VoiceTable implements java.util.concurrent.Callable<Long> {
        @Override
        public Long call() {
            String dir = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("O", 0).getString("USER_PATH", "");
            GlobalMacro.gResourceData[4] = new File(dir, "voice00.pak").length();
            return GlobalMacro.gResourceData[4];
        }
    }

    /** The title's Start: a tap shows the menu, then the Start button, each once the title stands still. */
    Scenario start() {
        device.waitFor(() -> device.inApp(Title.class) == 1, 20_000);
        device.tap(400, 300);
        device.waitFor(() -> device.inApp(Title.class) == 2, 10_000);
        device.tap(720, 74);
        return this;
    }

    /** The title's phase (1 its prompt, 2 its menu) once nothing on it moves, else -1. */
    static final class Title implements java.util.concurrent.Callable<Integer> {
        @Override
        public Integer call() {
            GameEngine e = org.kd.base.GameRenderer.gameEngine;
            if (e == null || e.m_pDisplay == null || e.m_bAnimating || e.m_pDisplay.isAnimating()) return -1;
            com.cynerex.steinsgate.interfaceclass.PreviewView title = (com.cynerex.steinsgate.interfaceclass.PreviewView) e.m_pDisplay.getChild(512);
            if (title == null || title.m_bAnimation) return -1;
            org.kd.layers.KDView menu = (org.kd.layers.KDView) title.getChild(1024);
            int phase = e.getGamePhase();
            return phase == 1 || phase == 2 && menu != null && menu.getOpacity() == 255 ? phase : -1;
        }
    }

    /** Waits until the window shows message N (of MES) in full. */
    Scenario shown(int n) {
        return shows(MES[n]);
    }

    /** Waits until the window shows TEXT in full. */
    Scenario shows(String text) {
        try {
            device.waitFor(() -> {
                java.util.Map<String, String> st = device.inApp(State.class);
                return st.get("phase").equals("8") && st.get("text").equals(text);
            }, 20_000);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown: " + device.inApp(State.class), e);
        }
        return this;
    }

    /**
     * A tap for the next message; while an animation runs (a fade, the achievement notice) the
     * game drops taps, so it waits for the end of it and taps again if the text stays.
     */
    Scenario next() {
        String before = device.inApp(State.class).get("text");
        for (int k = 0; k < 5; k++) {
            device.waitFor(() -> device.inApp(State.class).get("busy").equals("false"), 10_000);
            device.tap(400, 200);
            for (int w = 0; w < 15; w++) {
                String text = device.inApp(State.class).get("text");
                if (!text.isEmpty() && !text.equals(before)) return this;
                device.waitSeconds(0.1);
            }
        }
        throw new AssertionError("the text stays: " + device.inApp(State.class));
    }

    /**
     * What the game shows now (in the app's process); read while the message's text does not
     * change (the script's thread changes it under GlobalMacro.m_drawTextLock).
     */
    static final class State implements java.util.concurrent.Callable<java.util.Map<String, String>> {
        @Override
        public java.util.Map<String, String> call() {
            GlobalMacro.m_drawTextLock.lock();
            try {
                return read();
            } finally {
                GlobalMacro.m_drawTextLock.unlock();
            }
        }

        private static java.util.Map<String, String> read() {
            GameEngine e = org.kd.base.GameRenderer.gameEngine;
            java.util.Map<String, String> m = new java.util.HashMap<>();
            m.put("phase", String.valueOf(e.getGamePhase()));
            m.put("mode", String.valueOf(e.m_nReadMode));
            m.put("busy", String.valueOf(e.m_bAnimating || e.m_pDisplay.isAnimating()));
            m.put("menu", String.valueOf(e.m_pDisplay.getChild(2048) != null));
            m.put("script", e.m_pScriptParser.m_strCurrentScriptName + ":" + e.m_pScriptParser.m_nCurrentLine);
            com.cynerex.steinsgate.interfaceclass.TextPanel p = e.m_pDisplay.m_vwTextPanel;
            if (p != null && p.messageCanvas != null && p.m_ulChrName != null) {
                StringBuilder b = new StringBuilder();
                for (Object line : p.messageCanvas.m_textLines) b.append(line);
                m.put("text", b.toString());
                m.put("index", String.valueOf(p.messageCanvas.m_nCurrentChaIndex));
                m.put("name", p.m_ulChrName.text);
                m.put("window", String.valueOf(p.getVisible() && p.getParent() != null));
            } else {
                m.put("text", "");
            }
            return m;
        }
    }

    private static void put(byte[] b, int at, String s) {
        byte[] t = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, b, at, t.length);
    }

    private void write(String path, byte[] data) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** A mono 16-bit WAV tone of HZ for MS milliseconds, 8000 samples a second. */
    static byte[] tone(int hz, int ms) {
        int rate = 8000, n = rate * ms / 1000;
        byte[] w = new byte[44 + 2 * n];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(w).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        return w;
    }
}
