/*
 * Prepares a temporary game root for the tests. makeRoot points StoragePaths at the root, creates
 * its constants and Save folders, and writes the two plist constant files wrapped by write. It
 * also creates the SQLite files with their tables, which are empty except for one script macro,
 * SEVEN = 7. startEngine first builds that root, then an activity, engine and view, linked through
 * static and instance fields. It then loads a new game.
 */
package com.cynerex.steinsgate.gameclass;

import android.database.sqlite.SQLiteDatabase;

import app.paths.StoragePaths;

import com.zalrinia.steinsgate.SteinsGateMain;

import org.kd.base.GameRenderer;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Points StoragePaths at a temp root holding the constant files GameDatabase reads (plainest
 * forms, gameclass.md §4), and joins an engine to a view as SteinsGateMain.onCreate does.
 */
class GameFixture
{
	/**
	 * Paths are set first, because the code that reads the files and databases below finds them
	 * through StoragePaths.
	 */
	static void makeRoot(File root) throws IOException
	{
		// Ends in "/" because later paths are appended directly, as in savePath here and
		// "QS00.dat" in the tests.
		StoragePaths.rootPath = root.getPath() + "/";
		StoragePaths.savePath = StoragePaths.rootPath + "Save/";
		// The folders must exist before the plists and databases below can be created in them.
		new File(root, "constants").mkdirs();
		new File(root, "Save").mkdirs();
		// Four titles and empty address book, attachment, ring and wallpaper lists.
		write(new File(root, "constants/game-Constant.plist"), "<dict><key>TitleList</key><array>"
				+ "<string>t0</string><string>t1</string><string>t2</string><string>t3</string></array>"
				+ "<key>AdressBookData</key><array/><key>AttachData</key><array/>"
				+ "<key>PhoneRingData</key><array/><key>PhoneWallPaperData</key><array/></dict>");
		// Option defaults, no system variables or flags, empty unlock lists, and quick slot, play
		// time and last save number all at 0.
		write(new File(root, "constants/game-Database.plist"), "<dict><key>GameOption</key><dict>"
				+ "<key>BGVolume</key><integer>50</integer><key>SEVolume</key><integer>50</integer>"
				+ "<key>VoiceVolume</key><integer>50</integer><key>MessageSpeed</key><integer>5</integer>"
				+ "<key>ScreenMode</key><integer>1</integer></dict>"
				+ "<key>SystemVariable</key><dict/><key>SystemFlag</key><dict/>"
				+ "<key>EVData</key><array/><key>TIPSData</key><array/><key>AchievementData</key><array/>"
				+ "<key>MovieData</key><array/><key>BGMData</key><array/>"
				+ "<key>CurrentQSaveSlot</key><integer>0</integer><key>GamePlayTime</key><integer>0</integer>"
				+ "<key>lastSaveNo</key><integer>0</integer></dict>");
		// The mail tables are created empty; only the macro table gets a row.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(root, "constants/gameconst.db"), null);
		db.execSQL("CREATE TABLE tblMailData(id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, fromto TEXT, content TEXT)");
		db.execSQL("CREATE TABLE tblMailMetaData(mailid INTEGER, metaid INTEGER, data TEXT)");
		db.execSQL("CREATE TABLE tblScriptMacros(key TEXT PRIMARY KEY, value INTEGER)");
		// The macro that the evaluate test reads as "SEVEN*2" = 14.
		db.execSQL("INSERT INTO tblScriptMacros VALUES(?, ?)", new Object[] { "SEVEN", 7 });
		db.close();
		// The tips database sits under Save/, not constants/, with an empty table.
		db = SQLiteDatabase.openOrCreateDatabase(new File(root, "Save/tipsdata.db"), null);
		db.execSQL("CREATE TABLE tblTipsData(id INTEGER, name TEXT, content TEXT, category INTEGER, checkflag INTEGER, pronun TEXT, sortkey TEXT)");
		db.close();
	}

	/**
	 * Adds the XML declaration and the plist root element around the given body.
	 */
	static void write(File f, String plistBody) throws IOException
	{
		FileWriter w = new FileWriter(f);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">" + plistBody + "</plist>\n");
		w.close();
	}

	/**
	 * Activity, engine and view joined as in SteinsGateMain.onCreate, start() as onResume, and a
	 * new game's data as loadStart gives it when there is no resume slot.
	 */
	static GameEngine startEngine(File root) throws IOException
	{
		// The root is ready before the activity and engine are built.
		makeRoot(root);
		SteinsGateMain main = Robolectric.buildActivity(SteinsGateMain.class).get();
		// GameRenderer's static fields are filled here as the app's startup does, for code that
		// reaches the activity and engine through them.
		GameRenderer.activity = main;
		GameEngine engine = new GameEngine(main);
		GameRenderer.gameEngine = engine;
		GameView view = new GameView();
		view.initWithGameEngine(engine);
		// The engine and view now refer to each other.
		engine.m_pDisplay = view;
		engine.start();
		// The fresh root holds no save, so this load finds no slot and sets up a new game, as
		// GameDatabaseTest shows for slot 7.
		engine.m_database.loadGameData(49, true);
		return engine;
	}
}
