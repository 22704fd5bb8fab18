package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import store.billing.client.core.BillingManager;
import store.billing.product.data.ProductData;
import app.paths.StoragePaths;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;
import org.kd.base.GameRenderer;
import org.kd.types.Point;

@SuppressLint("ParserError")
public class GameEngine
{
	public RepeatableVideoView m_movPlayer;

	public ScriptParser m_pScriptParser;
	public GameEngine m_pSubThreadEngine;

	public boolean m_bScriptRunDisable;
	public boolean m_bQuickRead;
	public int m_nVocTime;

	public int m_nReadMode;
	public int m_nMarkAct;

	public boolean m_bIsPlayVoc;
	public int m_nTextX;
	public int m_nTextY;
	public boolean m_bStartLine;
	public boolean m_bTitle;
	public boolean m_bText_fl;
	public Vector m_arrHisMess;
	public String m_strName;
	public String m_strWebUrl;
	public int m_nActor;
	public int m_nAcVoice;
	public boolean m_bUpdatePage;
	public int m_messageSpeed;
	public Vector m_arrGamePhase;

	public double theadWaitStartTime;
	public double threadSleeepDuration;
	public Vector m_threadVariables;

	public boolean m_bSuspend = false;
	public boolean m_bPhoneAutoDisable;
	public WebView m_webView;
	public MESDATA m_stMess = new MESDATA();
	public GameDatabase m_database;
	public GameView m_pDisplay;

	public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();
	public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA();

	public boolean m_bCommandRunning;
	public boolean m_bCommandRunningOnProcess;

	public ProductData[] m_arrProductData = new ProductData[12];
	public String[] g_arrProductList = new String[12];
	
	public Timer m_engineTimer;
	public HashMap volumeTable;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public String[] m_halfSafeScripts = {"add", "assign", "assign1", "assign2", "resetFlag", "setFlag", "sub"};
	public int m_safeScriptCount  = 0;
	public int m_halfSafeScriptCount = 0;

	// binary search over the sorted script name table
	public int isSafeScript(String key){
		int count = m_safeScriptCount;
		for (int first = 0; first < count; ) {
			int it = (first + count) / 2;
			if (key.compareTo(m_safeScripts[it]) < 0) {
				count = it;
			} else if (key.compareTo(m_safeScripts[it]) > 0) {
				first = it + 1;
			} else {
				return it;
			}
		}
		return - (first+1);
	}
	
	/**
	 * Same contract as isSafeScript, over m_halfSafeScripts and m_halfSafeScriptCount; that list
	 * is kept alphabetical so the search stays valid.
	 */
	public int isHalfSafeScript(String key){
		int count = m_halfSafeScriptCount;
		for (int first = 0; first < count; ) {
			int it = (first + count) / 2;
			if (key.compareTo(m_halfSafeScripts[it]) < 0) {
				count = it;
			} else if (key.compareTo(m_halfSafeScripts[it]) > 0) {
				first = it + 1;
			} else {
				return it;
			}
		}
		return - (first+1);
	}

	public void flagOffJump_MailView(Vector paramVector) {
		int mailIndex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		// Mail flag bits tested here and below: 1 for received, 4 for viewed, 0x10 for reply sent.
		// mailIndex must lie within mailFlag.
		if ((this.m_database.mailFlag[mailIndex] & 4) == 0) {
			this.m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(this.PARAM(paramVector, 1)));
		}
	}
	
	public void flagOnJump(Vector paramVector)  {
		Object flagKey = this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0)));
		if (flagKey == null) {
			return;
		}
		if (this.m_database.getFlagWithKey(GlobalMacro.ObjectToInt(flagKey))) {
			this.m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(this.PARAM(paramVector, 1)));
		}
	}

	public void flagOnJump_MailRecive(Vector paramVector) {
		int mailIndex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		if ((this.m_database.mailFlag[mailIndex] & 1) != 0) {
			this.m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(this.PARAM(paramVector, 1)));
		}
	}

	public void flagOnJump_MailReplySend(Vector paramVector) {
		int mailIndex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		if ((this.m_database.mailFlag[mailIndex] & 0x10) != 0) {
			this.m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(this.PARAM(paramVector, 1)));
		}
	}

	public void flagOnJump_MailView(Vector paramVector) {
		int mailIndex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		if ((this.m_database.mailFlag[mailIndex] & 4) != 0) {
			this.m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(this.PARAM(paramVector, 1)));
		}
	}

	public void getBGMPos(Vector paramVector) {
		this.setOnlyVarValue(2179, this.m_sndBGM.pPlayer.getCurrentPosition());
	}

	public int get5pbScoreFromServer(){
		return 0;
	} 
	public int getOwnScoreFromServer(){
		return 0;
	}	
	public boolean getAchievementInOffline(int e) {
		return true;
	}

	public int getBuyProduct() {
		// Gives the index of the first product whose purchaseState is not 2, or 12 when all twelve
		// are 2. initProductDatas must have filled every slot first.
		for (int i = 0; i < 12; i++) {
			if (this.m_arrProductData[i].purchaseState != 2) return i;
		}
		return 12;
	}
	
	public boolean getBuyStatus(int e) {
		return true;
	}

	public boolean isAuto(){
		if(this.m_nReadMode == 1){
			return true;	
		}
		return false;
	}
	public boolean getFlag(int key){
		return this.m_database.getFlagWithKey(key);
	}
	public int getGamePhase() {
		// The current phase is the last one pushed, or -1 when there is none.
		if (this.m_arrGamePhase == null) return -1;
		if (this.m_arrGamePhase.size() != 0) {
			return GlobalMacro.ObjectToInt(this.m_arrGamePhase.lastElement());
		}
		return -1;
	}

	public int getIndexProductID(String e) {
		// Every entry of g_arrProductList must be non-null before this is called.
		for ( int f = 0; f < 12; f++) {
			if (this.g_arrProductList[f].equals(e)) return f;
		}
		return -1;
	}

	public int getMessageLength(String a){	
		return 0;
	}

	public int getRandomInt(int range) {
		// Ranges of zero or less give 0, others a value in [0, range).
		if (range <= 0) return 0;
		return (int)new Random().nextInt(range);
	}

	public void getSystemStatus(Vector paramVector){
		boolean retB=true;
		int retI=0;
		// Any exception leaves thread variable 7 unchanged.
		try{
			int iParam = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(PARAM(paramVector, 0))));
			// Selectors 1 and 2 report true when the voice or BGM player is missing or idle, and 5
			// reports skip mode. Any other selector writes 0.
			switch(iParam){
			case 1:
				if(this.m_sndVOC.pPlayer==null){
					retB=true;
				}else{
					retB = (this.m_sndVOC.pPlayer.isPlaying()?false:true);
				}
				retI=GlobalMacro.boolToInt(retB);
				break;
			case 2:
				if(this.m_sndBGM.pPlayer==null){
					retB=true;
				}else{
					retB = (this.m_sndBGM.pPlayer.isPlaying()?false:true);
				}
				retI=GlobalMacro.boolToInt(retB);
				break;
			case 5:
				retB=this.m_pDisplay.m_pEngine.isSkipping();
				retI=GlobalMacro.boolToInt(retB);
				break;
			}
			// Needs m_threadVariables to hold at least 8 entries; initGameValue creates 100.
			this.m_threadVariables.set(7, retI);
		}catch(Exception e){
		
		}
	}

	public Object getValueForVariable(int key) {
		return this.m_database.getValueForVar(key);
	}

	public void getVoicePos(Vector paramVector) {
		setOnlyVarValue(2172, this.m_sndVOC.pPlayer.getCurrentPosition());
	}
	
	public float getVolume(String soundName){
		// Names shorter than four characters have no family and play at full volume.
		if(soundName.length() < 4) return 1;
		float volume = 1.0f;
		Vector woman = new Vector();
		woman.add("ANA_");
		woman.add("INA_");
		woman.add("INC_");
		woman.add("MIX_");
		woman.add("STU_");
		woman.add("WOMA");
		
		// The sound family is the first four characters, e.g. "INA_012" gives "INA_". Families
		// missing from volumeTable fall back to the "WOMAN" entry for the listed prefixes and to
		// "MAN_" otherwise.
		String soundFamily = soundName.substring(0,4);
		Object target = volumeTable.get(soundFamily);
		if(target != null){
			volume = GlobalMacro.ObjectToFloat(target);
		}else{
			if(woman.contains(soundFamily)){
				volume = GlobalMacro.ObjectToFloat(volumeTable.get("WOMAN"));
			}else{
				volume = GlobalMacro.ObjectToFloat(volumeTable.get("MAN_"));
			}
		}
			
		return volume;
	}

	public void initBG(Vector paramVector) {
		int bgindex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		this.m_pDisplay.initBG(bgindex);
	}

	public void initCHA(Vector paramVector) {
		int chaindex = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(this.PARAM(paramVector, 0))));
		this.m_pDisplay.initCHA(chaindex);
	}

	public void initGameValue() {
		this.m_pDisplay.m_iTouchCount = -1;
		this.m_pDisplay.m_nTouchTime = 0;
		this.m_bQuickRead = false;
		this.m_nMarkAct = 0;
		m_nVocTime = 0;
		this.m_bIsPlayVoc = false;
		this.m_bCommandRunning = false;
		this.m_bCommandRunningOnProcess = false;
		this.m_pDisplay.setReadModeMark(0);
		this.m_nTextX = 0;
		this.m_nTextY = 0;
		this.m_bText_fl = false;
		this.m_nActor = -1;
		// Picks a value in 0..11406.
		this.m_nAcVoice = getRandomInt(11407);
		this.m_bStartLine = true;
		this.m_bUpdatePage = false;
		// A null m_stMess tells mes there is no earlier voice file to delete.
		this.m_stMess = null;
		this.m_arrHisMess.removeAllElements();
		if (this.m_strName != null){
			this.m_strName = null;
		}
		this.m_bScriptRunDisable = false;
		removeAllSound();
		clearGamePhase();
		
		// Thread variables are replaced with 100 zeros, not cleared, so earlier references stop
		// seeing updates.
		m_threadVariables =  new Vector(100);
		for (int i = 0; i < 100; ++i)
			m_threadVariables.add(0);
		// The sub-engine is stopped before it is dropped, so it cannot go on running against the
		// reset state.
		if(null != m_pSubThreadEngine){
			m_pSubThreadEngine.stopScript();
			m_pSubThreadEngine = null;
		}
		theadWaitStartTime = threadSleeepDuration = 0;
	}

	public void initProductDatas()
	{
		for (int i = 0; i < 12; ++i)
		{
			ProductData p = new ProductData();
			// Slot 0 starts with purchaseState 1, so getBuyProduct returns 0 until it changes.
			if (i == 0)	p.purchaseState = 1;
			m_arrProductData[i] = p;
		}
		BillingManager.getInstance().init();
	}

	public void initSE(Vector paramVector) {
		removeSound(1, GlobalMacro.ObjectToInt(this.PARAM(paramVector, 0)));
	}

	public void initSound(Vector paramVector) {
		removeSound(1, 0);
		removeSound(1, 1);
		removeSound(1, 2);
		removeSound(2, 0);
	}

	public void initVoice(Vector paramVector) {
		removeSound(2, 0);
	}

	
	public boolean isExistWebView() {
		return ((this.m_webView != null) && (this.m_webView.getParent() != null));
	}

	public boolean isInteger(String input) { 
		try { 
			// Any parse failure, including null input, gives false.
			Integer.parseInt(input); 
			return true; 
		} catch(Exception e) { 
			return false; 
		} 
	} 

	public boolean isRunning(){
		if(m_engineTimer==null)
			return false;
		return true;
	}

	public boolean isSkipable(int skipType)
	{
		// With flag 3100 off nothing can be skipped. Type 2 allows only text already read.
		if (!this.getFlag(3100)) return false;
		if (skipType == 2){
			return this.m_pScriptParser.isHadReaded();
		}else
			return true;
	}

	public boolean isSkipping() {
		return (m_nReadMode == 2)||(m_nReadMode == 3);
	}

	public boolean isVocPlaying() {
		// True whenever a voice player exists, whether or not it is playing.
		if(this.m_sndVOC.pPlayer == null){
			return false;
		}
		return true;
	}

	// commands
	public void jump(Vector paramVector)  {
		String str0 =   GlobalMacro.toStringAny(PARAM(paramVector, 0));
		this.m_pScriptParser.loadScript("THIS", str0, null);
	}

	public void label(Vector paramVector) {
	}
	
	public void loadBG(Vector paramVector) {
		// Script indices are 1-based, the display's are 0-based.
		int bgindex = GlobalMacro.ObjectToInt(PARAM(paramVector, 0))-1;
		String paramFileName = GlobalMacro.toStringAny(PARAM(paramVector,1));
		// File names starting with "$W" are evaluated as expressions first.
		if(paramFileName.startsWith("$W")){
			String eval = GlobalMacro.toStringAny(evaluate(paramFileName));
			this.m_pDisplay.loadBG(bgindex, eval);
		}else{
			this.m_pDisplay.loadBG(bgindex, GlobalMacro.toStringAny(PARAM(paramVector,1)));
		}
	}

	public void loadCHA(Vector paramVector) {
		int chaindex = GlobalMacro.ObjectToInt(this.PARAM(paramVector, 0))-1;
		this.m_pDisplay.loadCHA(chaindex, GlobalMacro.toStringAny(this.PARAM(paramVector,1)));
		
	}

	public boolean loadGamePhase(int index, boolean hadStartScript){
		boolean loadSuccess = this.m_database.loadGameData(index, hadStartScript);
		this.m_pDisplay.loadLastGameState(1.0d);
		return loadSuccess;
	}
	
	public void loadPhoneWebView(Point imgSize, int currentPhase) {
		m_strWebUrl = "http://www.google.com";

			Message m = new Message();
			m.what = 10;
			m.arg1 =  currentPhase;
			m.obj = (Object) imgSize;
			handler.sendMessage(m);
			return;
	
	}

	public void loadResume(){
		this.stopScript();
		// Unlike loadStart, this expects m_pSubThreadEngine to be non-null.
		this.m_pSubThreadEngine.stopScript();
		this.m_database.loadGameData(49,true);
		this.m_pScriptParser.loadParserState();
		this.runScript();
		this.loadSound();
	}

	public void loadSound() {
		// BGM is restarted whenever variable 500 is non-null, even if empty. Ring, vibration and
		// the three SE slots need a non-empty vector.
		Vector voice1 = (Vector)getValueForVariable(500);
		if(null!=voice1){
			playBGM(voice1);
		}

		Vector voice3 = (Vector)getValueForVariable(504);
		if(null!=voice3 && voice3.size()!=0){
			playRing(voice3);
		}

		Vector voice4 = (Vector)getValueForVariable(505);
		if(null!=voice4 && voice4.size()!=0){
			playVibration(voice4);
		}

		Vector voice5 = (Vector)getValueForVariable(501);
		if(null!=voice5 && voice5.size()!=0){
			playSE(voice5);
		}
		Vector voice6 = (Vector)getValueForVariable(502);
		if(null!=voice6 && voice6.size()!=0){
			playSE(voice6);
		}

		Vector voice2 = (Vector)getValueForVariable(503);
		if(null!=voice2 && voice2.size()!=0){
			playSE(voice2);
		}
	}

	public boolean loadStart(int num,boolean ifHideTitle) {
		this.stopScript();
		if(null != this.m_pSubThreadEngine){
			this.m_pSubThreadEngine.stopScript();
		}
		this.m_bTitle = false;
	 	this.m_bSuspend = true;
		this.initGameValue();
		this.m_pDisplay.resetGameView();
		boolean ret = true;
		// -1 starts a fresh game and returns false. Otherwise the result of loading that slot is
		// returned.
		if(num == -1){
			this.m_database.initGameData();
			ret = false;
		}else{
			ret = this.loadGamePhase(num,ifHideTitle);
		}

		// Game data must be in place before the parser state is restored, the script run and
		// sounds replayed.
		this.setVarForKey(2250,new String("")); 
		this.m_pScriptParser.loadParserState();
		this.runScript();
		this.loadSound();
		return ret;
	}

	public void loadSystemScript(){
		macrosysLabelTable = new HashMap(1000);
		macrosysScript = GlobalMacro.getResourceText(GameRenderer.activity, "macrosys.src", "UTF-8");
		macrosys2Script = GlobalMacro.getResourceText(GameRenderer.activity, "macrosys2.src", "UTF-8");

		for (int i = 0; i < macrosysScript.size(); i++) {
			String lineString = macrosysScript.get(i).toString();
			if (lineString.startsWith("#label ")) {
				lineString = lineString.substring("#label ".length()).trim();
				// Labels are keyed by file and upper-cased name with their line index, e.g.
				// "#label start" gives "macrosys:START". A repeated label keeps its last line.
				macrosysLabelTable.put(String.format("macrosys:%s", lineString.toUpperCase()),i);
			}
		}
		
		for (int i = 0; i < macrosys2Script.size(); i++) {
			String lineString = macrosys2Script.get(i).toString();
			if (lineString.startsWith("#label ")) {
				lineString = lineString.substring("#label ".length()).trim();
				macrosysLabelTable.put(String.format("macrosys2:%s", lineString.toUpperCase()),i);
			}
		}
	}

	public void loadWebView(String url){
		Uri uri = Uri.parse(url);
		 Intent it = new Intent(Intent.ACTION_VIEW,uri);
		 GameRenderer.activity.startActivity(it);
	}

	public void lpUp() {
	}


	public void mes(Vector paramVector) {
		
		// The history is trimmed by one entry before each add, so it settles at about 102
		// messages.
		if (m_arrHisMess.size() > 101) m_arrHisMess.remove(0);
		// remove the voice file kept for the previous message
		if (this.m_stMess != null) {
			String fileName = this.m_stMess.strVoc;
			if (fileName != null) {
				File file = new File(StoragePaths.rootPath + "voices/" +fileName+".sdt");
				file.delete();			
				
		}
		}
		
		this.m_stMess = new MESDATA();
		this.m_stMess.strName = splitName(GlobalMacro.toStringAny(this.PARAM(paramVector, 0)));
		// join all parameters back into one comma-separated message
		Object[] str = paramVector.toArray();
		int i=0;
		String allString="";
		for( i=0;i<str.length;i++){
			allString=allString + str[i].toString() + ",";
		}
		
		
		Object[]objs=new Object[]{allString.substring(0, allString.length() - 1)};  
		paramVector=new Vector(Arrays.asList(objs));
		if (this.m_stMess.strName.equals("")) {
			this.m_stMess.strMes = GlobalMacro.toStringAny(this.PARAM(paramVector, 0));
		} else {
			this.m_stMess.strMes = splitMess(GlobalMacro.toStringAny(this.PARAM(paramVector, 0)));
		}
		this.m_arrHisMess.add(this.m_stMess);
		this.m_strName = this.m_stMess.strName;
		this.m_nTextX = 0;
		this.m_nTextY = 0;
		this.setGamePhase(7);
		this.m_pDisplay.makeTextPanel();
		
		this.playVOC(null);
		m_pDisplay.messageDisplay((int)(m_messageSpeed*0.9));
		this.m_database.commitDataBase();
		
		// Flag 2623 is read once and then cleared, so it affects only this message.
		m_bPhoneAutoDisable = getFlag(2623);
		setFlag(2623, false);
		
		// In auto mode this waits 100 ms per character, e.g. 3 s for a 30-character line, and
		// stops early once skipping starts.
		if (isAuto()) {
			int length = this.m_stMess.strMes.length();
			while (length > 0 && !isSkipping()) {
				try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
				length--;
			}
		}
		
		int phase = getGamePhase();
		// The autosave to slot 49, which loadResume reads back, is taken only in phase 8, and only
		// when flag 2610 is off, no sub-engine is running and no movie is playing.
		if(getFlag(2610)){
			return;
		}
		if(phase == 8){	
			if(this.m_pSubThreadEngine != null){
				if(this.m_pSubThreadEngine.isRunning()){
					return;
				}
			}
			try{
				if(this.m_movPlayer!=null){
					if(this.m_movPlayer.isPlaying()){
						return;
					}
				}
					
			}catch(Exception e){
				
			}
		this.m_pDisplay.m_pEngine.saveGamePhase(49,true);
		}
		
		}
	

public Vector macrosysScript, macrosys2Script;
public HashMap macrosysLabelTable;

}
