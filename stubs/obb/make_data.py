#!/usr/bin/python3
"""Rebuilds the game's binary placeholder data (run from the project root, needs Pillow):

  src/main/assets/<Name>.sdt             plain PNGs for every image a screen loads (not masked)
  src/main/assets/gameconst{,_en,_ko}.db the constant tables, empty (tblMailData, tblMailMetaData,
                                         tblScriptMacros, as DataConvert.DBManager_Const makes them)
  src/main/assets/tipsdata{,_en,_ko}.db  tblTipsData, empty (as DataConvert.DBManager_Tips makes it)
  stubs/obb/main.1.com.zalrinia.steinsgate.obb
                                         the stand-in expansion file: the first scene's images and
                                         the two close/net buttons whose names differ only in case
                                         (PNG, first 100 bytes XOR 0x64), two short tones (WAV)

It prints the figures GlobalMacro.gResourceCount/gResourceData must hold for that OBB.
All content is plain placeholder material made here. The plists and scripts are text files kept
by hand beside the assets; the phone's wallpaper and ring there are "wallpaper01" and the OBB's
"chime01".
"""
import io, math, os, sqlite3, struct, wave, zipfile
from PIL import Image, ImageDraw, ImageFont

ASSETS = "src/main/assets"
OBB = "stubs/obb/main.1.com.zalrinia.steinsgate.obb"
FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"

# colours: screens, panels, buttons (normal / pressed / on / off / disabled), scene
SCREEN = (28, 40, 72)
PANEL = (40, 60, 96)
BTN = (40, 90, 170)
BTN_X = (230, 140, 30)
ON = (40, 150, 70)
OFF = (110, 110, 110)
DIS = (70, 70, 70)
WHITE = (255, 255, 255)
BLACK = (0, 0, 0)


def font(size):
    return ImageFont.truetype(FONT, size)


def fit_font(draw, text, w, h, start):
    size = start
    while size > 6:
        f = font(size)
        box = draw.multiline_textbbox((0, 0), text, font=f, align="center")
        if box[2] - box[0] <= w - 4 and box[3] - box[1] <= h - 2:
            return f
        size -= 1
    return font(6)


def text_center(draw, box, text, colour, start=None):
    x0, y0, x1, y1 = box
    w, h = x1 - x0, y1 - y0
    f = fit_font(draw, text, w, h, start or max(8, min(h * 2 // 3, 40)))
    tb = draw.multiline_textbbox((0, 0), text, font=f, align="center")
    tx = x0 + (w - (tb[2] - tb[0])) // 2 - tb[0]
    ty = y0 + (h - (tb[3] - tb[1])) // 2 - tb[1]
    draw.multiline_text((tx, ty), text, font=f, fill=colour, align="center")


def darker(c, k=0.6):
    return tuple(int(v * k) for v in c)


def png(img, palette=True):
    out = io.BytesIO()
    if palette and img.mode == "RGB":
        img = img.quantize(colors=32)
    img.save(out, "PNG", optimize=True)
    return out.getvalue()


def box(w, h, fill, label=None, fg=WHITE, size=None):
    """One solid rectangle with a border and an optional centred word."""
    img = Image.new("RGB", (w, h), fill)
    d = ImageDraw.Draw(img)
    if w > 6 and h > 6:
        d.rectangle((0, 0, w - 1, h - 1), outline=darker(fill))
    if label and w >= 12 and h >= 10:
        text_center(d, (0, 0, w, h), label, fg, size)
    return img


def clear_box(w, h, fill, alpha, label=None, fg=WHITE):
    """A see-through rectangle (RGBA) for overlays that sit on top of other art."""
    img = Image.new("RGBA", (w, h), fill + (alpha,))
    d = ImageDraw.Draw(img)
    d.rectangle((0, 0, w - 1, h - 1), outline=darker(fill) + (255,))
    if label:
        text_center(d, (0, 0, w, h), label, fg + (255,))
    return img


def screen(label, fill=SCREEN, w=800, h=480):
    img = Image.new("RGB", (w, h), fill)
    d = ImageDraw.Draw(img)
    d.rectangle((0, 0, w - 1, 44), fill=darker(fill, 0.7))
    text_center(d, (0, 0, w, 44), label, WHITE, 26)
    return img


images = {}


def put(name, img, palette=True):
    images[name] = png(img, palette)


def button(name, w, h, word, pressed_suffix="_x", fill=BTN, fill_x=BTN_X):
    put(name, box(w, h, fill, word))
    put(name + pressed_suffix, box(w, h, fill_x, word, BLACK))


def make_assets():
    # common
    # "btnClose"/"btnclose" and "btnOpenFeint"/"btnopenfeint" differ only in case, which aapt
    # refuses in one assets folder: the lower-case art is kept here and also goes into the OBB's
    # images/, where TextureCache finds both spellings (it lower-cases names there).
    button("btnclose", 158, 33, "Close")
    # AlertView scales this to 607x171; at that very size the scaled copy would be the cached
    # bitmap itself, which the closed alert's cleanup recycles, so the next alert could not use it
    put("bgSysMes", box(600, 170, PANEL))
    put("btnSelect", clear_box(400, 36, (255, 200, 60), 110))
    for i, word in ((1, "< Prev"), (2, "Next >")):
        put("btnnext%d_1" % i, box(100, 40, BTN, word))
        put("btnnext%d_2" % i, box(100, 40, BTN_X, word, BLACK))
    put("hscrollbar", box(40, 6, (180, 180, 200)))
    put("vscrollbar", box(6, 40, (180, 180, 200)))

    # title (PreviewView)
    img = screen("TITLE", (18, 30, 60))
    d = ImageDraw.Draw(img)
    d.ellipse((430, 110, 610, 290), fill=(60, 90, 150))
    text_center(d, (380, 300, 660, 360), "Placeholder Title", WHITE, 28)
    put("bgtitle", img)
    for i, word in enumerate(("Start", "Load", "Extra", "System")):
        button("btntitle_%02d" % (i + 1), 140, 41, word)
    subs = ("Quick Load", "Load", "Clear List", "CG Gallery", "Music", "Movies", "Tips",
            "Achievements", "Config", "Info", "Help")
    for i, word in enumerate(subs):
        button("btnsubmenu_%02d" % (i + 1), 140, 37, word)
    put("lineload", box(12, 69, (200, 200, 230)))
    put("lineextra", box(12, 193, (200, 200, 230)))
    put("linesystem", box(12, 78, (200, 200, 230)))
    for i in range(4):
        img = Image.new("RGBA", (117, 310), (0, 0, 0, 0))
        d = ImageDraw.Draw(img)
        y = 20 + i * 70
        d.rectangle((10, y, 106, y + 50), fill=(120, 170, 255, 160))
        text_center(d, (10, y, 106, y + 50), "line %d" % i, (255, 255, 255, 255))
        put("lineanimation_%d" % i, img, False)
    put("btnTouch", box(240, 32, (60, 60, 90), "Touch the screen"))
    button("btnBuyIn", 117, 47, "Buy")
    for lang, word in (("jp", "JP"), ("en", "EN"), ("kr", "KR")):
        put("lang_%s_on" % lang, box(117, 47, ON, word))
        put("lang_%s_off" % lang, box(117, 47, OFF, word))
    for i in range(5):
        button("btnsite_%02d" % (i + 1), 97, 41, "Site %d" % (i + 1))
    for i in range(101):
        img = Image.new("RGBA", (300, 338), (0, 0, 0, 0))
        d = ImageDraw.Draw(img)
        r = 40 + (i % 20) * 3
        d.ellipse((150 - r, 150 - r, 150 + r, 150 + r), outline=(150, 200, 255, 200), width=6)
        text_center(d, (0, 290, 300, 330), "title %d" % i, (255, 255, 255, 255), 18)
        put("title_%d" % i, img, False)

    # effect movies (MovieEffectLayer frames)
    for name, frames, fill in (("imv003", 11, (90, 40, 40)), ("imv004", 41, (40, 90, 40)),
                               ("imv038", 21, (40, 40, 90)), ("imv043", 41, (90, 90, 40)),
                               ("imv047", 31, (90, 40, 90)), ("imv050", 7, (40, 90, 90))):
        for i in range(frames):
            put("%s_%d" % (name, i), box(800, 450, fill, "%s frame %d" % (name, i), size=32))

    # save / load
    put("bgSave", screen("Save", (50, 30, 30)))
    put("bgLoad", screen("Load", (30, 50, 30)))
    put("bgQLoad", screen("Quick Load", (30, 50, 50)))
    put("iconCell", box(145, 90, (80, 80, 80), "No image"))
    put("lastSave", box(63, 31, (200, 60, 60), "Last"))
    put("btnempty", clear_box(360, 108, (255, 255, 255), 0))
    # SaveCell scales these to the cell's 360x108 for its button, which owns the result: art of
    # that very size would come back unscaled, shared with the cache, and be recycled with a cell.
    for i, word in enumerate(("Save here", "Load this", "Load this")):
        put("btnCell_%02d" % (i + 1), clear_box(180, 54, (255, 200, 60), 90, word, BLACK))
    put("bgCheckMes", box(456, 105, PANEL))

    # game menu
    put("bggmenu", box(256, 480, PANEL, None))
    words = ("Quick Save", "Quick Load", "Save", "Load", "Config", "Tips", "Help", "Title")
    for i, word in enumerate(words):
        button("btngmenu_%02d" % (i + 1), 210, 31, word)

    # config
    # the settings page's row names sit in its background, beside the controls ConfigView places
    img = screen("Config")
    d = ImageDraw.Draw(img)
    rows = (((120, 60, 490, 101), "Skip mode on phone trigger"), ((120, 102, 490, 143), "Adjust volume"),
            ((120, 145, 490, 186), "Tips pop-up"), ((20, 186, 245, 227), "Auto save"),
            ((40, 251, 235, 281), "Text speed"), ((40, 292, 235, 322), "Voice"),
            ((40, 333, 235, 363), "BGM"), ((40, 374, 235, 404), "Sound effects"))
    for rect, word in rows:
        text_center(d, rect, word, (220, 220, 230), 18)
    for y in (60, 102, 145):
        text_center(d, (492, y, 531, y + 41), "Yes", (180, 180, 190), 14)
        text_center(d, (590, y, 623, y + 41), "No", (180, 180, 190), 14)
    for rect, word in (((250, 186, 314, 227), "Scene"), ((380, 186, 443, 227), "Call"),
                       ((528, 186, 591, 227), "Mail")):
        text_center(d, rect, word, (180, 180, 190), 14)
    put("bgConfig", img)
    put("bgConfig1", screen("Config: voices"))
    put("btnCheck", box(30, 30, ON, "\u2714"))
    put("btnCheck1", box(55, 41, ON, "\u2714"))
    put("btnfull_1", box(174, 26, BTN, "Window"))
    put("btnfull_2", box(174, 26, BTN_X, "Full screen", BLACK))
    put("btnSensorDetect", box(78, 43, OFF, "Sensor off"))
    put("btnSensorDetect2", box(78, 43, ON, "Sensor on"))
    put("btnInit_1", box(158, 20, BTN, "Initialize"))
    put("btnInit_2", box(158, 20, BTN_X, "Initialize", BLACK))
    put("detailSetting", box(80, 28, BTN, "Detail"))
    put("detailSetting1", box(80, 28, BTN_X, "Detail", BLACK))
    put("btnSettingBack", box(141, 49, BTN, "Back"))
    put("btnSettingBack1", box(141, 49, BTN_X, "Back", BLACK))
    put("btnReset1", box(213, 49, BTN, "Reset"))
    put("btnReset2", box(213, 49, BTN_X, "Reset", BLACK))
    put("slider", box(24, 30, (230, 230, 240)))
    # SliderLayer draws "mslider" as the thumb and reads a touch's offset over the width the
    # thumb leaves free, so it is narrower than the sliders (281 and 295 wide)
    put("mslider", box(20, 30, (90, 160, 230)))
    put("slideBar", box(360, 10, (120, 120, 140)))
    for i in range(1, 14):
        put("voice_icon%d" % i, box(50, 50, (70, 110, 150), "V%d" % i))

    # tips, clear list, achievements
    put("bgTips", screen("Tips"))
    put("bgCList", screen("Clear List"))
    for i in range(1, 7):
        put("icoCList_%d" % i, box(80, 80, (150, 120, 40), "End %d" % i))
    put("bgAchive", screen("Achievements"))
    for i in range(1, 43):
        put("iconAchive_%d" % i, box(64, 64, (150, 110, 30), "A%d" % i))
    put("iconAchive_42", box(64, 64, OFF, "Locked"))

    # CG album
    put("bgCGLib", screen("CG Gallery"))
    for p in range(1, 8):
        for t in range(1, 13):
            put("albumpage%d_%d" % (p, t), box(170, 96, (60, 100, 140), "CG %d-%d" % (p, t)))
            put("albumpage%d_%d_x" % (p, t), box(170, 96, BTN_X, "CG %d-%d" % (p, t), BLACK))
    put("unCheckCG", box(170, 96, OFF, "Locked"))
    put("unCheckCG_x", box(170, 96, DIS, "Locked"))
    put("noThumb", box(170, 96, DIS, "No CG"))

    # music, movies
    put("bgMusic", screen("Music"))
    put("bgmovie", screen("Movies"))
    # the movie room's buttons, one per movie (MovieView: 4 columns, 3 rows above the close button)
    for i in range(1, 13):
        put("iconmovie_%02d" % i, box(169, 87, (70, 60, 120), "Movie %d" % i))
        put("iconmovie_%02d_x" % i, box(169, 87, BTN_X, "Movie %d" % i, BLACK))

    # info, help
    put("bginfo", screen("Info"))
    button("btnopenfeint", 80, 80, "Net")
    put("bghelp", screen("Help"))
    img = box(793, 900, (50, 60, 80))
    d = ImageDraw.Draw(img)
    for k, line in enumerate(("Tap: next line", "Long press or MENU: game menu",
                              "BACK: close a screen", "Phone icon: open the phone")):
        text_center(d, (0, 40 + k * 80, 793, 100 + k * 80), line, WHITE, 28)
    put("bghelpdata", img)

    # store, progress
    put("bgBuyin", screen("Store"))
    put("cellBuyin", box(728, 63, PANEL))
    put("btnBuyDL_01_01", box(80, 51, BTN, "Buy"))
    put("btnBuyDL_02_01", box(80, 51, BTN_X, "Buy", BLACK))
    put("btnBuyDL_03_01", box(80, 51, DIS, "Bought"))
    put("btnBuyDL_01_02", box(80, 51, BTN, "Download"))
    put("btnBuyDL_02_02", box(80, 51, BTN_X, "Download", BLACK))
    put("btnBuyDL_03_02", box(80, 51, DIS, "Downloaded"))
    put("bg_download", screen("Download"))
    put("bg_loaddingbar", box(708, 65, PANEL))

    # text window, backlog, marks
    put("bgMes", clear_box(800, 165, (10, 20, 40), 170))
    put("phoneMes", clear_box(434, 140, (10, 20, 40), 170))
    put("bgNameLeft", box(24, 26, (60, 90, 150)))
    put("bgNameRight", box(24, 26, (60, 90, 150)))
    for i in range(1, 17):
        img = Image.new("RGBA", (24, 24), (0, 0, 0, 0))
        d = ImageDraw.Draw(img)
        y = 4 + (i % 4)
        d.polygon(((4, y), (20, y), (12, y + 12)), fill=(255, 255, 255, 120 + (i % 8) * 16))
        put("icoMes_%02d" % i, img, False)
    for i in range(1, 9):
        img = Image.new("RGBA", (24, 24), (0, 0, 0, 0))
        d = ImageDraw.Draw(img)
        d.ellipse((4, 4, 20, 20), fill=(120, 255, 120, 100 + i * 18))
        put("icoPhoneCall_%d" % i, img, False)
    put("bgMesLog", screen("Backlog"))
    put("voiceIcon", box(42, 40, BTN, "Voice"))
    put("icoAuto", box(70, 27, (40, 130, 60), "AUTO"))
    put("icoSkip", box(78, 26, (150, 90, 30), "SKIP"))
    put("icoFSkip", box(100, 26, (170, 50, 30), "FAST SKIP"))
    put("phone_icon", box(173, 39, (50, 50, 60), "Phone"))
    put("bg_black", Image.new("RGB", (800, 480), BLACK))
    for i in range(10):
        put("timeleap_digit_%d" % i, box(32, 48, BLACK, str(i), (120, 255, 120)))

    # phone: body frames, skins (variable 3356 gives the suffix 10..40), display parts
    for i in range(5):
        put("phone%02d" % i, box(264, 500, (60, 60, 70), "Phone %d" % i))
    for v in range(1, 5):
        put("phone%d" % (v * 10), box(264, 500, (60 + v * 30, 60, 90), "Phone skin %d" % v))
    put("cancel", box(50, 25, BTN, "Cancel"))
    for sfx in [""] + [str(v * 10) for v in range(1, 5)]:
        put("status_bar1" + sfx, box(200, 20, (20, 20, 20), "status " + (sfx or "0"), (200, 200, 200)))
        put("message" + sfx, box(200, 165, (220, 230, 240), "message " + (sfx or "0"), BLACK))
        put("phone_submenu" + sfx, box(170, 120, (200, 210, 230), "submenu " + (sfx or "0"), BLACK))
        put("receive_mail1" + sfx, box(57, 42, (230, 200, 60), "Mail", BLACK))
        put("receive_mail2" + sfx, box(57, 42, (250, 120, 40), "Mail", BLACK))
        base = "mail_content" + (sfx if sfx else "")
        for k in range(1, 5):
            put("%s_%02d" % (base, k), box(200, 19, (200, 220, 240), "mail %d" % k, BLACK))
        put(base + "_05", box(19, 19, BTN, "R"))
    # the wallpaper that the shipped system data (variable 993) and constants name
    put("wallpaper01", box(200, 250, (70, 140, 190)))
    put("mark_mail", box(16, 16, (250, 200, 40)))
    put("markPhoneSD", box(57, 16, (250, 200, 40)))
    put("mail_menu", box(200, 230, (210, 225, 240), "Mail", BLACK))
    put("setting_menu", box(200, 230, (210, 225, 240), "Settings", BLACK))
    put("phone_menu", box(200, 209, (210, 225, 240), "Menu", BLACK))
    for h, word in (("mail", "Mail"), ("address", "Address book"), ("setting", "Settings"),
                    ("network", "Network"), ("menu", "Menu")):
        put("header_" + h, box(200, 21, (40, 70, 120), word))
    put("media_circle", box(120, 40, (90, 90, 120), "Media"))
    put("mail_icon", box(16, 16, (230, 200, 60)))
    put("mail_icon1", box(16, 16, (60, 200, 230)))
    put("mail_icon2", box(16, 16, (200, 60, 230)))
    put("iconRing_01", box(16, 16, (60, 220, 90)))
    put("iconRing_02", box(16, 16, (220, 90, 60)))
    for t, word in (("mail", "Mail"), ("address", "Address"), ("imode", "Web"), ("setting", "Settings")):
        put(t + "_on", box(90, 90, ON, word))
        put(t + "_off", box(90, 90, OFF, word))
    for n, word in (("next1", "<"), ("next2", ">")):
        put(n, box(30, 20, BTN, word))
        put(n + "_d", box(30, 20, DIS, word))
    put("ringIcon_1", box(50, 72, (60, 200, 90), "Ring"))
    put("ringIcon_2", box(50, 72, (200, 90, 60), "Ring"))
    for i in range(1, 8):
        put("phone_busy_%02d" % i, box(109, 80, (40 + i * 20, 40, 40), "Busy %d" % i))
        put("phone_busy1_%02d" % i, box(166, 80, (40, 40 + i * 20, 40), "Calling %d" % i))

    # phone attachments, dial pad, date strip
    put("ibg095", box(800, 410, (30, 30, 40), "Attachment"))
    put("phone_movie", box(800, 480, (15, 15, 20)))
    for i in range(1, 5):
        put("pacg%03d" % i, box(800, 450, (50, 70, 50 + i * 30), "Attached picture %d" % i, size=32))
    put("bgPhoneDial", box(335, 246, PANEL))
    for i, key in enumerate("123456789*0#"):
        put("btnPhoneDial_%02d" % (i + 1), box(80, 48, BTN_X, key, BLACK))
    put("bgPhoneSD1", box(200, 84, (30, 40, 60), None))
    put("bgPhoneSD2", box(200, 84, (70, 40, 30), None))

    os.makedirs(ASSETS, exist_ok=True)
    for name, data in sorted(images.items()):
        with open(os.path.join(ASSETS, name + ".sdt"), "wb") as f:
            f.write(data)
    return len(images)


def make_dbs():
    for lang in ("", "_en", "_ko"):
        for name, tables in (
                ("gameconst", ("CREATE TABLE tblMailData(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                               "subject TEXT, fromto TEXT, content TEXT);",
                               "CREATE TABLE tblMailMetaData(mailid INTEGER, metaid INTEGER, data INTEGER);",
                               "CREATE TABLE tblScriptMacros(key TEXT PRIMARY KEY, value INTEGER);")),
                ("tipsdata", ("CREATE TABLE tblTipsData(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                              "name TEXT, content TEXT, category TEXT, checkflag INTEGER, "
                              "pronun TEXT, sortkey TEXT);",))):
            path = os.path.join(ASSETS, name + lang + ".db")
            if os.path.exists(path):
                os.remove(path)
            db = sqlite3.connect(path)
            # what SQLiteOpenHelper leaves in a file it created at version 1
            db.execute("CREATE TABLE android_metadata (locale TEXT)")
            db.execute("INSERT INTO android_metadata VALUES (?)", ("en_US",))
            for sql in tables:
                db.execute(sql)
            db.execute("PRAGMA user_version = 1")
            db.commit()
            db.execute("VACUUM")
            db.close()


def masked(data):
    """The .sdt image format of the resource folders: the first 100 bytes XOR 0x64."""
    head = bytes(b ^ 0x64 for b in data[:100])
    return head + data[100:]


def tone(path_notes, rate=11025):
    out = io.BytesIO()
    w = wave.open(out, "wb")
    w.setnchannels(1)
    w.setsampwidth(2)
    w.setframerate(rate)
    frames = bytearray()
    for freq, secs in path_notes:
        n = int(rate * secs)
        for i in range(n):
            env = math.exp(-3.0 * i / n) if freq else 0.0
            v = int(9000 * env * math.sin(2 * math.pi * freq * i / rate)) if freq else 0
            frames += struct.pack("<h", v)
    w.writeframes(bytes(frames))
    w.close()
    return out.getvalue()


def make_scene_images():
    scene = {}
    # background: a street in the morning, 800x450 like the game's background layers
    img = Image.new("RGB", (800, 450), (150, 190, 230))
    d = ImageDraw.Draw(img)
    d.rectangle((0, 300, 799, 449), fill=(120, 120, 125))
    text_center(d, (0, 10, 800, 50), "bg_street01: a street in the morning", (30, 40, 70), 24)
    scene["bg_street01"] = png(img)
    # a standing figure, frames a/b/c differ in the mouth (CHALayer's lip frames)
    for k, mouth in (("a", 2), ("b", 8), ("c", 16)):
        img = Image.new("RGBA", (240, 400), (0, 0, 0, 0))
        d = ImageDraw.Draw(img)
        d.ellipse((70, 20, 170, 120), fill=(230, 200, 170, 255))
        d.rounded_rectangle((40, 130, 200, 400), 30, fill=(70, 110, 90, 255))
        d.ellipse((98, 60, 108, 70), fill=(40, 40, 40, 255))
        d.ellipse((132, 60, 142, 70), fill=(40, 40, 40, 255))
        d.ellipse((110, 92 - mouth // 2, 130, 92 + mouth // 2), fill=(150, 60, 60, 255))
        text_center(d, (40, 340, 200, 380), "BGCFIG01" + k, (255, 255, 255, 255), 16)
        scene["bgcfig01" + k] = png(img, False)
    return scene


def make_obb():
    entries = []
    sizes = {"images": 0, "sounds": 0}
    counts = {"images": 0, "sounds": 0}
    shared = dict((n, images[n]) for n in ("btnclose", "btnclose_x", "btnopenfeint"))
    for name, data in sorted(list(make_scene_images().items()) + list(shared.items())):
        entries.append(("images/%s.sdt" % name, masked(data)))
    sounds = {
        # title music stand-in (GameView plays "bgm04" on the title): two soft notes
        "bgm04": tone([(523, 0.5), (0, 0.25), (392, 0.5), (0, 0.25)]),
        # the first scene's chime: a falling two-note tone
        "chime01": tone([(880, 0.25), (659, 0.4)]),
    }
    for name, data in sorted(sounds.items()):
        entries.append(("sounds/%s.sdt" % name, data))
    readme = ("Stand-in for the APK expansion file (OBB) that the store would deliver.\n"
              "It holds placeholder resources only: images/ (the first scene's background and\n"
              "character, and the close and net buttons, PNG with the first 100 bytes XOR 0x64)\n"
              "and sounds/ (two short WAV tones). ObbExtractTask unpacks it into the game's\n"
              "storage folder.\n").encode()
    entries.append(("README.txt", readme))
    if os.path.exists(OBB):
        os.remove(OBB)
    with zipfile.ZipFile(OBB, "w", zipfile.ZIP_STORED) as z:
        for name, data in entries:
            info = zipfile.ZipInfo(name, date_time=(2024, 1, 1, 0, 0, 0))
            info.external_attr = 0o644 << 16
            z.writestr(info, data)
            folder = name.split("/")[0]
            if folder in sizes:
                sizes[folder] += len(data)
                counts[folder] += 1
    return counts, sizes


if __name__ == "__main__":
    n = make_assets()
    make_dbs()
    counts, sizes = make_obb()
    print("assets: %d images" % n)
    print("obb: %s, %d bytes" % (OBB, os.path.getsize(OBB)))
    print("gResourceCount images=%d sounds=%d" % (counts["images"], counts["sounds"]))
    print("gResourceData  images=%d sounds=%d" % (sizes["images"], sizes["sounds"]))
