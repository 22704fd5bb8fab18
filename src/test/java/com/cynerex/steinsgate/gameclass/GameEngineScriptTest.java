/*
 * Runs small in-memory scripts through a GameEngine built by GameFixture and checks what they
 * leave behind. run loads the lines under a new name and starts the engine. It polls until the
 * engine's timer field is cleared, for at most 500 × 10 ms. It then stops the script and joins any
 * new "Timer-" thread, so the assertions read the state only after the engine's threads are done.
 * The tests cover command splitting, #mes name parsing, expression evaluation, label jumps and
 * calls, and history growth.
 */
package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class GameEngineScriptTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Replaced before each test by setUp.
	 */
	private GameEngine engine;
	/**
	 * Counts runs so each loaded script gets a distinct name: TEST0, TEST1 and so on.
	 */
	private int scripts;

	@Before
	public void setUp() throws Exception
	{
		engine = GameFixture.startEngine(tmp.getRoot());
	}

	/**
	 * Loads the lines as a new script and lets the engine's own timer run it until it stops; the
	 * timer's thread ends the line it runs before the script is read.
	 */
	private void run(String... lines) throws InterruptedException
	{
		engine.m_pScriptParser.loadScript("TEST" + scripts++, 0, new Vector(Arrays.asList(lines)));
		// A snapshot of the live threads, so only the threads this run starts are joined below.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		engine.runScript();
		// A cleared m_engineTimer is taken to mean the script has stopped; the wait gives up after
		// about 5 s.
		for (int i = 0; i < 500 && engine.m_engineTimer != null; i++)
			Thread.sleep(10);
		// Called even if the wait timed out, so a script that never ends does not keep running
		// into the next test.
		engine.stopScript();
		// Each new timer thread is joined for at most 5 s, so none still writes to the engine
		// while the assertions read it.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer-"))
				t.join(5000);
	}

	private int var(int id)
	{
		return GlobalMacro.ObjectToInt(engine.m_database.getValueForVar(id));
	}

	@Test
	public void commandLineSplitsOnCommasAndMesKeepsThem() throws Exception
	{
		ScriptParser p = engine.m_pScriptParser;
		// The command name ends at a space or tab, and arguments split on commas with their spaces
		// kept (" 2"); a line without '#' gives null.
		assertEquals(Arrays.asList("#loadBG", "1", "bg01"), p.parseCommand("#loadBG 1,bg01"));
		assertEquals(Arrays.asList("#bg", "1", " 2"), p.parseCommand("#bg 1, 2"));
		assertEquals(Arrays.asList("#jump", "TAIL"), p.parseCommand("#jump\tTAIL"));
		assertEquals(Arrays.asList("#end"), p.parseCommand("#end"));
		assertNull(p.parseCommand("plain text"));

		// #mes keeps every comma in its text, and a line without a ＠ name leaves the name empty.
		run("#mes Plain, narration,ok");
		assertEquals("", engine.m_stMess.strName);
		assertEquals("Plain, narration,ok", engine.m_stMess.strMes);
		// The name is the text between the two full-width ＠ marks, and the message is what follows
		// them.
		run("#mes ＠Tester＠「Hi, there」");
		assertEquals("Tester", engine.m_stMess.strName);
		assertEquals("「Hi, there」", engine.m_stMess.strMes);
	}

	@Test
	public void evaluateReadsVariablesFlagsHexAndOperators()
	{
		// Gives $W(100) and $F(2400) values for the cases below.
		engine.m_database.setValueForVar("100", 42);
		engine.m_database.setFlag("2400", true);
		// Each row holds an expression and its expected int. 7/2 gives 3 by integer division,
		// SEVEN is the macro from the fixture's tblScriptMacros, and the index in $W(99+1) is
		// itself evaluated.
		Object[][] cases = {
			{ "0x1F", 31 }, { "7+5", 12 }, { "7-5", 2 }, { "6*7", 42 }, { "7/2", 3 }, { "7%4", 3 },
			{ "1<<4", 16 }, { "256>>4", 16 }, { "6&3", 2 }, { "4|1", 5 }, { "6^3", 5 },
			{ "3==3", 1 }, { "3==4", 0 }, { "3!=4", 1 }, { "3<5", 1 }, { "5<3", 0 }, { "5>3", 1 },
			{ "3<=3", 1 }, { "2>=3", 0 }, { "-5+1", -4 }, { "3*-2", -6 }, { "(1-2)+3", 2 },
			{ "$W(100)", 42 }, { "$W(99+1)+1", 43 }, { "$W(0x64)", 42 }, { "SEVEN*2", 14 },
			{ "$F(2400)", 1 }, { "$F(2401)", 0 }, { "$F(2400)&$F(2401)", 0 }, { "$F(2400)|$F(2401)", 1 },
		};
		// The expression is passed as the message, so a failure names its case.
		for (Object[] c : cases)
			assertEquals((String) c[0], c[1], GlobalMacro.ObjectToInt(engine.evaluate((String) c[0])));
	}

	@Test
	public void jumpCallAndEndFindTheirLabels() throws Exception
	{
		// Each assign appends one digit to $W(100), so the value spells the order the lines ran.
		run("; a line that is not a command",
			"#assign $W(100),1",
			"#call THIS,sub",
			"#assign $W(100),($W(100)*10)+3",
			"#jump @f",
			"#assign $W(100),9",
			"#label @@1",
			"#jump tail",
			"#label @@2",
			"#assign $W(100),($W(100)*10)+5",
			"#end",
			"#label SUB",
			"#assign $W(100),($W(100)*10)+2",
			"#end",
			"  #label Tail  ",
			"#assign $W(100),($W(100)*10)+4",
			"#jump @b");
		// Traced: 1, then the call to SUB appends 2, giving 12. #end returns and 3 is appended
		// (123). @f reaches @@1, which jumps to Tail; Tail matches despite case and spaces, and
		// appends 4 (1234). @b reaches @@2, which appends 5 (12345).
		assertEquals(12345, var(100));
		// The stack is empty again, since the call's #end popped it.
		assertTrue(engine.m_pScriptParser.scriptRunStack.isEmpty());

		// "@@b" takes the second relative label above, also when it stands right above the first
		run("#jump GO",
			"#label @@1",
			"#assign $W(101),7",
			"#end",
			"#label @@2",
			"#label @@3",
			"#assign $W(101),1",
			"#end",
			"#label GO",
			"#jump @@b");
		// 1 rather than 7 shows the jump landed on @@2 and fell through @@3; landing on @@1 would
		// have given 7.
		assertEquals(1, var(101));
	}

	@Test
	public void setRevMesAfterAGameStartAddsItsEntryToTheHistory() throws Exception
	{
		engine.m_stMess = null;  // as initGameValue leaves it at a game's start or load
		// Counted first, so only this run's entry is measured.
		int before = engine.m_arrHisMess.size();
		run("#SetRevMes Looked back.%p");
		assertEquals(before + 1, engine.m_arrHisMess.size());
		assertEquals("Looked back.%p", engine.m_stMess.strMes);
	}
}
