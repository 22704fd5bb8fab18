/*
 * Checks that a game written to a save slot by GameDatabase reads back with the same values. The
 * test builds a fixture root and a Robolectric activity, then puts one value of each saved kind
 * into the database: script position, run stack, variables, flags, call and mail lists,
 * random-mail state, address book and mail flags. It saves slot 3 and checks the exact key set of
 * the stored table. It then resets the game and loads the slot again. It also checks that a roll
 * back returns mail flags to their loaded values, and that a quick save writes a quick-slot file
 * and moves the slot counter.
 */
package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.paths.StoragePaths;

import com.zalrinia.steinsgate.SteinsGateMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class GameDatabaseTest
{
	/**
	 * A fresh root for each test, so earlier saves cannot satisfy a load here.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedSlotLoadsBackEqual() throws Exception
	{
		GameFixture.makeRoot(tmp.getRoot());
		// The activity is set through the static field before GameDatabase is built.
		GameRenderer.activity = Robolectric.buildActivity(SteinsGateMain.class).get();
		GameDatabase db = new GameDatabase();
		db.gameStartTime = new Date();
		// no such slot: a new game from MAIN00
		assertFalse(db.loadGameData(7, false));
		assertEquals("MAIN00", db.currentScriptName);
		assertEquals(109, db.currentScriptLine);

		// Each of the following saved kinds gets a value that differs from a new game's, so the
		// load below proves it was restored.
		db.currentScriptName = "SG05";
		db.currentScriptLine = 33;
		db.scriptRunStack.push("TEST:12");
		db.setValueForVar("324", "SG05");
		db.setValueForVar("2300", 8);
		db.setValueForVar("100", 9);
		db.setFlag("400", true);
		db.setFlag("2401", false);
		db.setFlag("50", true);
		db.callActivedAddress.add(2);
		db.sendActivedAddress.add(3);
		db.randomMailActive = true;
		db.randomMailAccount = 4;
		db.addressBook[5] = true;
		db.mailFlag[7] = 5;
		// The false argument makes this a normal slot, not a quick save.
		db.saveGameData(3, false);

		// Reads the stored table of slot 3 without applying it to the database.
		Hashtable saved = db.getGameData(3, false);
		// The stored key set must match exactly, so a key added to the save format must also be
		// added here.
		assertEquals(new HashSet(Arrays.asList("ScriptFlags", "ScriptVariables", "ScriptRunStack", "currentScript",
				"currentLineNumber", "CallActive", "MailActive", "RandomMailActive", "RandomMailAccount",
				"ScriptAddressBook", "ScriptMailFlg", "SaveTime", "PlayTime", "Icon")), saved.keySet());
		// "Chapter" is not one of the stored keys, yet getGameDataValue is expected to give 5 for
		// this slot.
		assertEquals(5, db.getGameDataValue(saved, "Chapter"));

		// another game in between, then the slot again
		db.initGameData();
		// Changed after the reset so that the later check of addressBook[5] can only pass if the
		// load restores it.
		db.addressBook[5] = false;
		// Returns true because slot 3 now exists, unlike slot 7 above.
		assertTrue(db.loadGameData(3, false));
		assertEquals("SG05", db.currentScriptName);
		assertEquals(33, db.currentScriptLine);
		assertEquals(Arrays.asList("TEST:12"), db.scriptRunStack);
		assertEquals("SG05", db.getValueForVar(324));
		assertEquals(8, db.getValueForVar(2300));
		assertEquals(0, db.getValueForVar(100));  // type 2 does not survive a load
		assertTrue(db.getFlagWithKey(400));
		// A flag set to false is stored as the text "NO" rather than being dropped.
		assertEquals("NO", db.scriptFlags.get("2401"));
		assertFalse(db.getFlagWithKey(50));
		assertEquals(Arrays.asList(2), db.callActivedAddress);
		assertEquals(Arrays.asList(3), db.sendActivedAddress);
		assertTrue(db.randomMailActive);
		assertEquals(4, db.randomMailAccount);
		assertTrue(db.addressBook[5]);
		assertEquals(5, db.mailFlag[7]);
		// a mail read after the load is undone by a roll back
		db.mailFlag[7] = 9;
		db.rollBackDataBase();
		assertEquals(5, db.mailFlag[7]);

		// quick save 48 takes the next quick slot
		db.saveGameData(48, true);
		// Although 48 is passed, the file is named QS00, and the counter then moves on to 1.
		assertTrue(new File(StoragePaths.savePath + "QS00.dat").exists());
		assertEquals(1, db.currentQSaveSlot);
		// Quick slot 0 is the file just written, so the script position set before the save comes
		// back.
		assertTrue(db.loadGameData(0, true));
		assertEquals("SG05", db.currentScriptName);
	}
}
