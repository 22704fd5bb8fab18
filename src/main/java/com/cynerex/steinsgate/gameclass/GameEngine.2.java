package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.paths.StoragePaths;
import com.zalrinia.steinsgate.SteinsGateMain;
import java.util.HashMap;
import java.util.Objects;
import java.util.Stack;
import java.util.Vector;
import org.kd.base.GameRenderer;

@SuppressLint("ParserError")
public class GameEngine {

	/** Game database */
	public GameDatabase m_database;
	/** Current game view class */
	public GameView m_pDisplay;
	/** Parser of the currently loaded script. */
	public ScriptParser m_pScriptParser;
	/** Current available subthread engine objects. */
	public GameEngine m_pSubThreadEngine;
	/** Thread local variable table. */
	public Vector m_threadVariables;
	/** Second assembly script. */
	public Vector macrosys2Script;
	/** Macro system label table */
	public HashMap macrosysLabelTable;
	/** Regular assembly script. */
	public Vector macrosysScript;

	/**
	 * Handed on to every sub-thread engine created by CreateThread.
	 */
	public SteinsGateMain m_pGameMain = null;

	/** Character name table (English): lookup name, displayed name. */
	public String[][] charNameTableEn = {
		{"Rintaro", " Rintaro"}, {"Okabe", "Okabe"}, {"Kurisu", "Kurisu"},
		{"Woman Named Makise", "Woman Named Makise"}, {"Mayuri", "Mayuri"}, {"Guidance", "Guidance"},
		{"Moeka", "Moeka"}, {"Lady", "Lady"}, {"Voyeur Lady", "Voyeur Lady"},
		{"Possible Organization Spy", "Possible Organization Spy"},
		{"Probably Not Organization Spy", "Probably Not Organization Spy"},
		{"Lady Ignoring Me", "Lady Ignoring Me"},
		{"Lady Who Apologized out of Nowhere", "Lady Who Apologized out of Nowhere"},
		{"Lady Ignoring Me", "Lady Ignoring Me"},
		{"Lady Ignoring Me and Apparently Sightseeing in Akihabara",
		"Lady Ignoring Me and Apparently Sightseeing in Akihabara"},
		{"Strange Lady Apparently Sightseeing in Akihabara", "Strange Lady Apparently Sightseeing in Akihabara"},
		{"Luka", "Luka"}, {"Suzuha", "Suzuha"}, {"Amane", "Amane"}, {"Woman", "Woman"},
		{"\u9234\u7fbd\uff14", "\u9234\u7fbd\uff1f"}, {"Faris", "Faris"}, {"Itaru", "Itaru"},
		{"Tennouji", "Tennouji"}, {"Nakabachi", "Nakabachi"}, {"Nae", "Nae"}, {"4\u2103", "4\u2103"},
		{"Man Who Seems to Whisper to Gaia to Shine More", "Man Who Seems to Whisper to Gaia to Shine More"},
		{"Man with a Bald Spot Who Seems to Whisper to Gaia to Shine More",
		"Man with a Bald Spot Who Seems to Whisper to Gaia to Shine More"}, {"Female Reporter", "Female Reporter"},
		{"Middle- aged Man", "Middle- aged Man"}, {"Teenage Girl 2", "Teenage Girl 2"},
		{"Teenage Girl", "Teenage Girl"}, {"Viral Attacker A", "Viral Attacker A"},
		{"Viral Attacker B", "Viral Attacker B"}, {"Viral Attacker C", "Viral Attacker C"},
		{"Viral Attacker D", "Viral Attacker D"}, {"Viral Attacker E", "Viral Attacker E"},
		{"Viral Attacker F", "Viral Attacker F"}, {"Faris's Dad", "Faris's Dad"},
		{"\u30d5\u30a7\u30a4\u30ea\u30b9\u30d5\u30a1\u30f3\u305f\u3061",
		"\u30d5\u30a7\u30a4\u30ea\u30b9\u30d5\u30a1\u30f3\u305f\u3061"}, {"Master", "Master"},
		{"Attacker A", "Attacker A"}, {"Attacker B", "Attacker B"},
		{"\u30e9\u30a6\u30f3\u30c0\u30fc\uff23", "\u8972\u6483\u8005\uff23"},
		{"Man Who Stabbed Mayuri", "Man Who Stabbed Mayuri"},
		{"\u30e9\u30a6\u30f3\u30c0\u30fc\uff24\uff12", "\u307e\u3086\u308a\u3092\u523a\u3057\u305f\u7537"},
		{"Low- Angler A", "Low- Angler A"}, {"Low- Angler B", "Low- Angler B"}, {"Spectator A", "Spectator A"},
		{"Spectator B", "Spectator B"}, {"Spectator C", "Spectator C"}, {"Professor", "Professor"},
		{"Policeman", "Policeman"}, {"Officer A", "Officer A"}, {"Premise Announcer", "Premise Announcer"},
		{"Presenter", "Presenter"}, {"Butler", "Butler"}, {"Luka's Father", "Luka's Father"},
		{"Announcer", "Announcer"}, {"Student", "Student"}, {"Boy", "Boy"},
		{"Male Staff- Member", "Male Staff- Member"}, {"Nishida", "Nishida"},
		{"Rintaro & Kurisu", "Rintaro & Kurisu"}, {"Mayuri&Faris", "Mayuri&Faris"}, {"Maids", "Maids"},
		{"Kurisu & Suzuha", "Kurisu & Suzuha"}, {"\u502b\u592a\u90ce\uff1f", "\uff1f\uff1f\uff1f"},
		{"\u7d05\u8389\u6816\uff1f", "\uff1f\uff1f\uff1f"}, {"???", "???"},
		{"\u840c\u90c1\uff1f", "\uff1f\uff1f\uff1f"}, {"Girl", "Girl"},
		{"\u5929\u738b\u5bfa\uff1f", "\uff1f\uff1f\uff1f"}, {"\u7daf\uff1f", "\uff1f\uff1f\uff1f"},
		{"\uff14\u2103\uff1f", "\uff1f\uff1f\uff1f"},
		{"\u30d5\u30a7\u30a4\u30ea\u30b9\u30d1\u30d1\uff1f", "\uff1f\uff1f\uff1f"},
		{"\u30de\u30b9\u30bf\u30fc\uff1f", "\uff1f\uff1f\uff1f"},
		{"\u30e9\u30a6\u30f3\u30c0\u30fc\uff23\uff1f", "\uff1f\uff1f\uff1f"}, {"Officer", "Officer"}
	};

	/** Character name table (Korean): lookup name, displayed name. */
	public String[][] charNameTableKo = {
		{"\ub9b0\ud0c0\ub85c", "\ub9b0\ud0c0\ub85c"},
		{"\ub9b0\ud0c0\ub85c\uff12", "\uc624\uce74\ubca0"}, {"\ud06c\ub9ac\uc2a4", "\ud06c\ub9ac\uc2a4"},
		{"\ud06c\ub9ac\uc2a4\uff12", "\ub9c8\ud0a4\uc138\ub77c\uace0 \uc790\uce6d\ud55c \uc5ec\uc790"},
		{"\ub9c8\uc720\ub9ac", "\ub9c8\uc720\ub9ac"}, {"\ub9c8\uc720\ub9ac2", "\uc74c\uc131\uc548\ub0b4"},
		{"\ubaa8\uc5d0\uce74", "\ubaa8\uc5d0\uce74"}, {"\ubaa8\uc5d0\uce74\uff12", "\ub3c4\ucd2c\ub140"},
		{"\ubaa8\uc5d0\uce74\uff13", "\ub2f9\ub2f9\ud788 \uc0ac\uc9c4\uc744 \ucc0d\ub294 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff14",
		"\u201c\uae30\uad00\u201d\uc758 \uc2a4\ud30c\uc774\uc77c \uac00\ub2a5\uc131\uc774 \uc788\ub294 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff15",
		"\uc544\ubb34\ub798\ub3c4 \uc2a4\ud30c\uc774\uac00 \uc544\ub2cc \uac83 \uac19\uc740 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff16", "\ubc18\uc751\uc774 \uc5c6\ub294 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff17", "\uc544\ubb34\ub7f0 \uc608\uace0\uc5c6\uc774 \uc0ac\uacfc\ud55c \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff18",
		"\uc0ac\uc9c4\uc744 \uc0ad\uc81c\ud558\ub824\uace0 \ud558\uc9c0 \uc54a\ub294 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff19",
		"\uc544\ud0a4\ubc14 \uad00\uad11\uc744 \ud558\ub824 \uc628 \uac83 \uac19\uc740 \uc5ec\uc790"},
		{"\ubaa8\uc5d0\uce74\uff21", "\uc774\uc0c1\ud55c \uc5ec\uc790"}, {"\ub8e8\uce74", "\ub8e8\uce74"},
		{"\uc2a4\uc988\ud558", "\uc2a4\uc988\ud558"}, {"\uc2a4\uc988\ud5582", "\uc544\ub9c8\ub124"},
		{"\uc2a4\uc988\ud5583", "\uc5ec\uc790"}, {"\uc2a4\uc988\ud5584", "\uc2a4\uc988\ud558?"},
		{"\ud398\uc774\ub9ac\uc2a4", "\ud398\uc774\ub9ac\uc2a4"}, {"\uc774\ud0c0\ub8e8", "\uc774\ud0c0\ub8e8"},
		{"\ud150\ub178\uc9c0", "\ud150\ub178\uc9c0"}, {"\ub098\uce74\ubc14\uce58", "\ub098\uce74\ubc14\uce58"},
		{"\ub098\uc5d0", "\ub098\uc5d0"}, {"\uff14\u2103", "\uff14\u2103"},
		{"\uff14\u21032",
		"\uac00\uc774\uc544\uc5d0\uac8c\uc11c \ub354 \ube5b\ub098\ub77c\uace0 \uc18d\uc0ad\uc5ec\uc9c0\uace0 \uc788\ub294 \uac83 \uac19\uc740 \ub0a8\uc790"},
		{"\uff14\u21033",
		"\uac00\uc774\uc544\uc5d0\uac8c\uc11c \ub354 \ube5b\ub098\ub77c\uace0 \uc18d\uc0ad\uc5ec\uc9c0\uace0 \uc788\ub294 \uac83 \uac19\uc740 10\uc5d4 \ub55c\ube75\uc758 \ub0a8\uc790"},
		{"\uc544\ub098\uc6b4\uc11c", "\uc5ec\uc131 \ub9ac\ud3ec\ud130"},
		{"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc80a\uc740 \ub0a8\uc790",
		"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc80a\uc740 \ub0a8\uc790"},
		{"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc5ec\uace0\uc0dd",
		"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc5ec\uace0\uc0dd"},
		{"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc911\ub144\uc5ec\uc131",
		"\uc778\ud130\ubdf0\ub97c \ud558\uace0 \uc788\ub294 \uc911\ub144\uc5ec\uc131"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4A", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4A"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4B", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4B"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4C", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4C"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4D", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4D"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4E", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4E"},
		{"\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4F", "\ubc14\uc774\ub7f4 \ud504\ub9ad\uc2a4F"},
		{"\ud398\uc774\ub9ac\uc2a4 \uc544\ube60", "\ud398\uc774\ub9ac\uc2a4 \uc544\ube60"},
		{"\ud398\uc774\ub9ac\uc2a4 \ud32c\ub4e4", "\ud398\uc774\ub9ac\uc2a4 \ud32c\ub4e4"},
		{"\ub9c8\uc2a4\ud130", "\ub9c8\uc2a4\ud130"}, {"\ub77c\uc6b4\ub354A", "\ub77c\uc6b4\ub354A"},
		{"\ub77c\uc6b4\ub354B", "\ub77c\uc6b4\ub354B"}, {"\ub77c\uc6b4\ub354C", "\ub77c\uc6b4\ub354C"},
		{"\ub77c\uc6b4\ub354D", "\ub77c\uc6b4\ub354D"},
		{"\ub77c\uc6b4\ub354D2", "\ub9c8\uc720\ub9ac\ub97c \ucc0c\ub978 \ub0a8\uc790"},
		{"\ub85c\uc6b0 \uc575\uae00\ub7ecA", "\ub85c\uc6b0 \uc575\uae00\ub7ecA"},
		{"\ub85c\uc6b0 \uc575\uae00\ub7ecB", "\ub85c\uc6b0 \uc575\uae00\ub7ecB"},
		{"\uad00\uac1dA", "\uad00\uac1dA"}, {"\uad00\uac1dB", "\uad00\uac1dB"}, {"\uad00\uac1dC", "\uad00\uac1dC"},
		{"\uad50\uc218", "\uad50\uc218"}, {"\uacbd\ucc30\uad00", "\uacbd\ucc30\uad00"},
		{"\uacbd\ucc30\uad002", "\uacbd\ucc30\uad002"},
		{"\uad6c\ub0b4 \uc544\ub098\uc6b4\uc11c", "\uad6c\ub0b4 \uc544\ub098\uc6b4\uc11c"},
		{"\uc0ac\ud68c\uc790", "\uc0ac\ud68c\uc790"}, {"\uc9d1\uc0ac", "\uc9d1\uc0ac"},
		{"\ub8e8\uce74 \uc544\ubc84\uc9c0", "\ub8e8\uce74 \uc544\ubc84\uc9c0"}, {"\uc2e4\ud669", "\uc2e4\ud669"},
		{"\ud559\uc0dd", "\ud559\uc0dd"}, {"\ub0a8\uc790\uc544\uc774", "\ub0a8\uc790\uc544\uc774"},
		{"\ub0a8\uc131 \uc2a4\ud0ed", "\ub0a8\uc131 \uc2a4\ud0ed"}, {"\ub2c8\uc2dc\ub2e4", "\ub2c8\uc2dc\ub2e4"},
		{"\ub9b0\ud0c0\ub85c&\ud06c\ub9ac\uc2a4", "\ub9b0\ud0c0\ub85c&\ud06c\ub9ac\uc2a4"},
		{"\ub9c8\uc720\ub9ac&\ud398\uc774\ub9ac\uc2a4", "\ub9c8\uc720\ub9ac&\ud398\uc774\ub9ac\uc2a4"},
		{"\ub9c8\uc720\ub9ac&\ud398\uc774\ub9ac\uc2a42", "\uba54\uc774\ub4dc"},
		{"\ud06c\ub9ac\uc2a4&\uc2a4\uc988\ud558", "\ud06c\ub9ac\uc2a4&\uc2a4\uc988\ud558"},
		{"\ub9b0\ud0c0\ub85c?", "\uff1f\uff1f\uff1f"}, {"\ud06c\ub9ac\uc2a4?", "\uff1f\uff1f\uff1f"},
		{"\ub9c8\uc720\ub9ac?", "\uff1f\uff1f\uff1f"}, {"\ubaa8\uc5d0\uce74?", "\uff1f\uff1f\uff1f"},
		{"\uc2a4\uc988\ud558?", "\uff1f\uff1f\uff1f"}, {"\ud150\ub178\uc9c0\uff1f", "\uff1f\uff1f\uff1f"},
		{"\ub098\uc5d0?", "\uff1f\uff1f\uff1f"}, {"\uff14\u2103?", "\uff1f\uff1f\uff1f"},
		{"\ud398\uc774\ub9ac\uc2a4 \uc544\ube60?", "\uff1f\uff1f\uff1f"},
		{"\ub9c8\uc2a4\ud130\uff1f", "\uff1f\uff1f\uff1f"}, {"\ub77c\uc6b4\ub354C?", "\uff1f\uff1f\uff1f"},
		{"\uacbd\ucc30\uad00?", "\uff1f\uff1f\uff1f"}
	};

	/**
	 * Starts as an empty string, not null.
	 */
	public String m_shareCurrentScript = "";

	/** Script command names treated as safe. */
	public String[] m_safeScripts = {"AddressBookReset", "AddressBookResetAll", "AddressBookSet", "CalcAccel",
			"CalcMove", "DELETE_ALL_RM", "If", "KeyOnJump2", "RandomMail_Active", "SetRevMes", "SEWait", "Thd_WaitTIM",
			"WD_DRIFT", "beginAnimation", "call", "checkCG", "end", "flagOffJump", "flagOffJump_MailReply",
			"flagOffJump_MailView", "flagOnJump", "flagOnJump_MailRecive", "flagOnJump_MailReplySend",
			"flagOnJump_MailView", "flagOnWait", "getSystemStatus", "if", "jump", "label", "mes", "mes2v", "mwait",
			"phone_load", "phoneMailClear", "playSE", "resetFlag_MailRecive", "resetFlag_MailRecive_All",
			"resetFlag_MailReply", "resetFlag_MailReplySend", "resetFlag_MailTrigger", "resetFlag_MailTrigger_All",
			"resetFlag_MailView", "saveSystem", "setEVFlag", "setFlag_MailRecive", "setFlag_MailReply",
			"setFlag_MailReplySend", "setFlag_MailTrigger", "setFlag_MailView", "stop", "wait"};
	/** Script command names treated as half safe. */
	public String[] m_halfSafeScripts = {"add", "assign", "assign1", "assign2", "resetFlag", "setFlag", "sub"};
	public int m_safeScriptCount = 0;
	public int m_halfSafeScriptCount = 0;

	/** Breaking flag for script-parser process. */
	public boolean breakFlag = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public ResourceDownloader m_resourcedownloader;

	
	/**
	 * Starts a script on a new sub-thread engine. The script name is read from PARAM(p,2). The
	 * steps must run in the order shown: stop the old engine, create and share state, load the
	 * script, register with the renderer, then run.
	 */
	public void CreateThread(Vector p)
	{
		// create subthread engine objects.
		// copy shared variables.
		// copy game-scripts.
		// load thread script.
		// execute thread process.
		String m_scriptName = GlobalMacro.toStringAny(PARAM(p,2));
		String m_dir = StoragePaths.rootPath;
		
		// 1.
		if(m_pSubThreadEngine!=null)  
			m_pSubThreadEngine.stopScript();   //stop running thread.
		// The sub-engine is built with the same main object as this engine. It starts without a
		// parser or variables until the steps below assign them.
		m_pSubThreadEngine = new GameEngine(m_pGameMain);
		
		// 2.
		m_pSubThreadEngine.m_pDisplay = m_pDisplay;
		m_pSubThreadEngine.m_database = m_database;
		m_pSubThreadEngine.macrosysScript = macrosysScript;
		m_pSubThreadEngine.macrosys2Script = macrosys2Script;
		m_pSubThreadEngine.macrosysLabelTable = macrosysLabelTable;

		// The sub-engine gets its own variable table rather than sharing this engine's. It is
		// filled with 100 zeros so that slots 0 to 99 can be read or overwritten by index straight
		// away, without growing the table first. Stack is a Vector, so it fits the field's type.
		m_pSubThreadEngine.m_threadVariables = new Stack();
		// One Integer instance fills every slot. Integer is immutable, so scripts replace a slot's
		// value instead of changing the shared object.
		Integer dd = new Integer(0);
		for(int i=0;i<100;i++){
			m_pSubThreadEngine.m_threadVariables.add(dd);
		}
		
		// 3.
		m_pSubThreadEngine.m_pScriptParser = new ScriptParser(m_pSubThreadEngine);   //get new parser for thread script.
		String filename;
		// A name of the form "[file]rest" picks a script file to load. The text after "]" becomes
		// the name handed to loadScript.
		if(m_scriptName.startsWith("["))
		{
			int idx = m_scriptName.indexOf("]");
			filename = m_scriptName.substring(1, idx-1);   //get filename.
			m_scriptName = m_scriptName.substring(idx+1);  //get parameter.
		}
		else
		{
			// run inside the script currently loaded by this engine.
			filename = "THIS";
			// With no bracketed file name, the sub-engine's parser takes this engine's command
			// array and script name by reference. The "THIS" file name then tells loadScript to
			// work on what is already loaded rather than read a file.
			m_pSubThreadEngine.m_pScriptParser.m_arrCommands = this.m_pScriptParser.m_arrCommands;
			m_pSubThreadEngine.m_pScriptParser.m_strCurrentScriptName = this.m_pScriptParser.m_strCurrentScriptName;
		}
		m_pSubThreadEngine.m_pScriptParser.loadScript(filename, m_scriptName.toString(), null);

		// 4.
		// register the thread engine with the renderer, then run it.
		GameRenderer mRenderer = GameRenderer.getInstance();
		// This throws NullPointerException if no renderer instance exists yet. That happens before
		// threadEngine is assigned, so a failed call leaves the renderer's previous thread engine
		// in place. The new sub-engine is still stored in m_pSubThreadEngine.
		Objects.requireNonNull(mRenderer);
		// This is a static field, so the renderer knows only one thread engine at a time. Each
		// call replaces the engine set by the previous call.
		GameRenderer.secondaryEngine = m_pSubThreadEngine;
		
		// The script runs only after the engine is fully set up and registered with the renderer.
		// Moving this call earlier would run it with a missing parser, variables or shared tables.
		m_pSubThreadEngine.runScript();
	}
}
