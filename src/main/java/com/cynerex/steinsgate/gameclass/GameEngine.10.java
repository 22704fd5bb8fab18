package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import app.paths.StoragePaths;
import app.script.ScriptHelper;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

@SuppressLint("ParserError")
public class GameEngine {
	
	public ResourceDownloader m_resourcedownloader;
	public int m_nDownloadPhase;
	
	public HashMap volumeTable;
	
	public Timer m_engineTimer;
	
	public GameDatabase m_database;
	public GameView m_pDisplay;
	
	public boolean m_bCommandRunning;
	public boolean m_bPhoneAutoDisable;
	public boolean m_bCommandRunningOnProcess;
	public boolean m_bScriptRunDisable;

	public int	m_nScreenMode;
	public int 	m_nBGMVolum;
	public int	m_nEFFVolum;
	public int	m_nVOCVolum;
	public int	m_messageSpeed;
	public boolean m_fPhoneTrigger;
	public boolean m_fAdjustVolume;
	public boolean m_fTipsInfo;
	public boolean m_fSensorDetect;
	public boolean m_fAutoSaveForScene;
	public boolean m_fAutoSaveForPhoneCall;
	public boolean m_fAutoSaveForNewMail;
	
	public double	theadWaitStartTime; 
	public double	threadSleeepDuration;
	public int	m_nWaitCount;
	public int	m_nProductID;
	public String m_strProductID;
	
	public ScriptParser m_pScriptParser;
	
	// Sound
	public GlobalMacro.BGMDATA 		m_sndBGM = new GlobalMacro.BGMDATA();
	public GlobalMacro.SEDATA[]		m_sndEFF= new GlobalMacro.SEDATA[3];
	public GlobalMacro.VOCDATA		m_sndVOC = new GlobalMacro.VOCDATA();
	
	public Method m_currentMethod = null;
	public Vector m_parseResult = null;
	public boolean m_bIsReadLetterMode = false;
	public String m_shareCurrentScript = "";
	public int m_needAssignType;
	public Object m_needAssignKey;
	public Object m_needAssignValue;
	public boolean m_needAssignFlagValue;
	
	
	public void purchase(Vector param) {
     	m_nProductID = GlobalMacro.ObjectToInt(PARAM(param,0));
    	// Product 1 returns before any state is saved or checked.
    	if (m_nProductID == 1) return;
    	
     	m_pScriptParser.setParserState();
      	m_database.commitDataBase();  //save database progress
      	saveGamePhase(49,true);
      	
      	m_strProductID = "steins_chapter_all";
      
      	//purchase is not completed
      	if (! m_resourcedownloader.checkPurchase(m_strProductID)) {
      		stopScript();
      		setGamePhase(217);
      		m_pDisplay.setReadModeMark(0);
      	}else if (ResourceDownloader.m_bDownLoadSkip) { 
      		ResourceDownloader.m_bDownLoadSkip = false;
      	}else if (! m_resourcedownloader.checkVoicePak(m_nProductID)) {	   
      		//voice item is not completed
      		setGamePhase(217);
      		m_nDownloadPhase = 0;
      		stopScript();
      		m_pDisplay.setReadModeMark(0);    
      	}
	}
	
	public void reloadDatabase() {
		m_database.getDatabaseData();
	}
	
	public void removeAllSound() {	
		removeSound(0, 0);
		
		removeSound(1, 0);
		removeSound(1, 1);
		removeSound(1, 2);
		
		removeSound(2, 0);
	}
	
	
	public void removePhoneWebView() {
		// The view change is posted to the handler's thread. Code 11 must match the handler case.
		Message message1 = new Message();
		message1.what = 11;
		handler.sendMessage(message1);
	}
	
	public void removeSound(int nType, int channel) {
		try {
			switch (nType) {
			case 0: // BGM
				if (m_sndBGM.pPlayer != null){
					// isValid is cleared first so runBGMSeekCallback stops touching this player.
					m_sndBGM.isValid =false;
					try{
						m_sndBGM.pPlayer.stop();
					}catch(Exception e){
						Log.i("test", "Mediaplayer stop="+e.getMessage());
					}
					m_sndBGM.pPlayer.release();
					m_sndBGM.pPlayer = null;
				}
				if (m_sndBGM.strSound != null) {
					m_sndBGM.strSound = null;
				}
				m_sndBGM.nChannelVol = 100;
				
				setVarForKey(500, new Vector());   //set variant
				break;
			case 1: // sound effect
				// channel must be 0 to 2, because m_sndEFF has three slots. An
				// IllegalStateException from stop skips release and the variable resets through
				// the outer catch.
				if (m_sndEFF[channel].pPlayer != null) {
	
					m_sndEFF[channel].pPlayer.stop();
					m_sndEFF[channel].pPlayer.release();
					m_sndEFF[channel].pPlayer = null;
				}
				if (m_sndEFF[channel].strSound != null) {
					m_sndEFF[channel].strSound = null;
				}
				m_sndEFF[channel].nChannelVol = 100;
				m_sndEFF[channel].bLoop = false;
			
				// Channel n clears variable 500+n, so channel 1 clears 501. Channel 2 also clears
				// 504 and 505.
				setVarForKey(501+channel, new Vector()); //set variant
				if (channel == 2) {
					setVarForKey(504, new Vector());
					setVarForKey(505, new Vector());
				}
				break;
			case 2: // voice
				if (m_sndVOC.pPlayer == null) break;
								
				m_pDisplay.stopCHRAnimation();
					
				try{
					m_sndVOC.pPlayer.stop();
					m_sndVOC.pPlayer.release();
					m_sndVOC.pPlayer = null;
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			};
		}catch (IllegalStateException e) {
			Log.i("mediaplayer", "removeSound="+e.getMessage());
		}
	}
	
	public void removeWebView() {
		Message message = new Message();
		// Code 3 must match the handler case.
		message.what = 3;
		handler.sendMessage(message);
	}
	
	public void resetEFFLoop(int nChannel) {
		if (m_sndEFF[nChannel].pPlayer != null) m_sndEFF[nChannel].pPlayer.setLooping(false);
	}
	
	public int resetFlag(Vector param) {
		Object key = PARAM(param,0);
		// Keys starting with "(" or "$" are evaluated as expressions. Any other key is a macro
		// name resolved through the database.
		if ( !GlobalMacro.toStringAny(key).startsWith("(") && !GlobalMacro.toStringAny(key).startsWith("$") ) {
			key = m_database.getMacroValue(GlobalMacro.toStringAny(key));
		}else{
			key = evaluate(GlobalMacro.toStringAny(key));	// get evaluate value
		}
		// The flag is deferred only when setFlag reports true and the KD check for type 1 also
		// holds. Returning 1 routes the change through runScriptOnProcess.
		if (	m_database.setFlag( key, false )
			&& isRequireKDProcess( 1, key) ) {
			
			m_needAssignType = 1;
			m_needAssignKey = key;
			m_needAssignFlagValue = false;
			return 1;
		}
		return 0;
	}
	
	public void resetFlag_MailRecive(Vector param) {
		int nIndex = ScriptHelper.evaluateIntParam(this, param, 0);
		m_database.mailFlag[nIndex] = m_database.mailFlag[nIndex] & ~0x01;	//MAILFLAG_RECIEVED 0x1
		m_database.setUnreadMail(this, nIndex);
	}
	
	public void resetFlag_MailRecive_All(Vector param) {
		// Covers indices 0 to 645 inclusive, so mailFlag needs at least 646 entries. The unread
		// state is recomputed once, after the loop.
		for (int i=0; i<=645; i++) {
			m_database.mailFlag[i] = m_database.mailFlag[i] & ~0x01;	//MAILFLAG_RECIEVED
		}
		m_database.setUnreadAllMail(this);
	}

	public void resetFlag_MailReply(Vector param) {
		int nIndex = ScriptHelper.evaluateIntParam(this, param, 0);
		m_database.mailFlag[nIndex] = m_database.mailFlag[nIndex] & ~0x08;	//MAILFLAG_REPLED 0x08
	}
	
	public void resetFlag_MailReplySend(Vector param) {
		int nIndex = ScriptHelper.evaluateIntParam(this, param, 0);
		m_database.mailFlag[nIndex] = m_database.mailFlag[nIndex] & ~0x10;	//MAILFLAG_REPLEYSEND 0x10
	}
	
	public void resetFlag_MailTrigger(Vector param) {
		int nIndex = ScriptHelper.evaluateIntParam(this, param, 0);
		m_database.mailFlag[nIndex] = m_database.mailFlag[nIndex] & ~0x02;	//MAILFLAG_TRIGGER 0x2
	}
	
	public void resetFlag_MailTrigger_All(Vector param) {
		for (int i=0; i<=645; i++) {
			m_database.mailFlag[i] = m_database.mailFlag[i] & ~0x02;	//MAILFLAG_TRIGGER
		}
	}
	
	public void resetFlag_MailView(Vector param) {
		int nIndex = ScriptHelper.evaluateIntParam(this, param, 0);
		m_database.mailFlag[nIndex] = m_database.mailFlag[nIndex] & ~0x04;	//MAILFLAG_VIEWED 0x4
		m_database.setUnreadMail(this, nIndex);
	}

	public void resumeAllSound() {
		resumeSound(0 , 0);
		
		resumeSound(1, 0);
		resumeSound(1, 1);
		resumeSound(1, 2);
		
		resumeSound(2, 0);
	}
	
	public boolean resumeSound(int nType, int nChannel) {

		if (nType == 0){ // BGM
			if (m_sndBGM.pPlayer != null){
				try{
					m_sndBGM.pPlayer.start();
				}catch(Exception e){
					Log.i("test", "Mediaplayer start="+e.getMessage());
				}
				m_sndBGM.isValid =true;
				return true;
			}
			else{
				if (m_sndBGM.strSound == null) return false;
				// With no player, the BGM is replayed from its stored name at its stored channel
				// volume. It returns false when no name is stored.
				return playBGM(m_sndBGM.strSound, (int)m_sndBGM.nChannelVol);
			}
		}else if (nType == 1) { // sound effect
			if (m_sndEFF[nChannel].pPlayer != null){
				try {
					m_sndEFF[nChannel].pPlayer.start();
				}catch(IllegalStateException e){
					 Log.i("EFF", "resume sound eff="+e.getMessage());
				}
			}
			else{ 
				if (m_sndEFF[nChannel].strSound == null)   return false;
				// Only looping effects are recreated when their player is gone. One-shot effects
				// are not replayed.
				if (m_sndEFF[nChannel].bLoop == false)   return false;
				String strPath = StoragePaths.rootPath + "sounds/" + m_sndEFF[nChannel].strSound + ".sdt";
	    		File file = new File(strPath);  
	    		if (file.exists()== false) {
	    			return false;
	    		}else {
	    			m_sndEFF[nChannel].pPlayer = new MediaPlayer();
			        FileInputStream fis;
			        try
			        {
			            FileDescriptor fd = null;
			            fis = new FileInputStream(strPath);
			            fd = fis.getFD();
			            // A failed data source is only printed. prepare and start then fail into
			            // their own catches, and true is still returned.
			            m_sndEFF[nChannel].pPlayer.setDataSource(fd);
			        }
			        catch (Exception e) 
			        { 
			            e.printStackTrace(); 
			        }
			        // For example, an SE volume of 80 and a channel volume of 50 give 80*50/100 =
			        // 40, so 0.4.
			        float vol = (float)((double)((double)(m_nEFFVolum * m_sndEFF[nChannel].nChannelVol / 100.0f)/100.0));
			        m_sndEFF[nChannel].pPlayer.setVolume(vol, vol);
			        if (m_sndEFF[nChannel].bLoop) m_sndEFF[nChannel].pPlayer.setLooping(true);            
			        try 
			        {
			            m_sndEFF[nChannel].pPlayer.prepare();
			        }
			        catch (Exception e) 
			        { 
			            e.printStackTrace(); 
			        }
			        
			    	m_sndEFF[nChannel].pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying());
			    	m_sndEFF[nChannel].pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur());
			    	try {
						 m_sndEFF[nChannel].pPlayer.start();
					}catch(Exception e){
						Log.i("test", "Mediaplayer start="+e.getMessage());
					}
			       return true;
	    		}
			}
		 }else if (nType == 2) { // voice

			// start CHR ANIMATE
    		if (m_sndVOC.pPlayer != null) {
    			m_pDisplay.startCHRAnimation();

    			try{
    				m_sndVOC.pPlayer.start();
    			}catch(Exception e){
    				Log.i("test", "Mediaplayer start="+e.getMessage());
    			}
    		}
		}
		// Voice always reports true, even when no voice player exists.
		return true;
	}
	
	public void resumeVoc() {
		if (m_sndVOC.pPlayer != null) {
			try{
				 m_sndVOC.pPlayer.start();
			}catch(Exception e){
				Log.i("test", "Mediaplayer start="+e.getMessage());
			}
		}
	}

	public void returnPreview(){
		// Sounds stop before the start screen loads. Phases are cleared before phase 1 is set.
		removeAllSound();
		loadStart(-1, true);
		m_pDisplay.transitionFade(1.0);
		clearGamePhase();
		setGamePhase(1);
	}
	
	public void runBGMSeekCallback(){  // rewinds the BGM once its position has passed the end
		if (m_sndBGM == null || m_sndBGM.isValid == false) return;
		
		if (m_sndBGM.pPlayer != null){
			try{
				Log.i("test", String.format("cur=%d dur=%d", m_sndBGM.pPlayer.getCurrentPosition(), m_sndBGM.pPlayer.getDuration()));
				// The position is reset to 0 once it passes the duration.
				if (m_sndBGM.pPlayer.getCurrentPosition() > m_sndBGM.pPlayer.getDuration()){
					m_sndBGM.pPlayer.seekTo(0);
				}
			}catch(Exception e){
				Log.i("LOOP", " "+e.getMessage());
			}

		}
		
	}
	
	public void runScript() {
		if (m_engineTimer == null) {
			m_engineTimer = new Timer();
			// The timer is created only once, so later calls do nothing. It fires every 1 ms from
			// the start.
			m_engineTimer.schedule(new runScriptCallbackTimer(this), 0, 1);
		}
	}
	
	/**
	 * Runs on every 1 ms timer tick. The gates run in order: pending wait ticks are used up first,
	 * then any running command blocks, then the timed sleep. Only after all three pass is a script
	 * line parsed.
	 */
	public void runScriptCallback() {
		if (m_nWaitCount > 0) { m_nWaitCount--; return; }
		if (m_bScriptRunDisable || m_bCommandRunning || m_bCommandRunningOnProcess) return;
		
		if (theadWaitStartTime != 0) {
			if ( ! (getFlag(449)) ) {
				theadWaitStartTime = 0;
				threadSleeepDuration = 0;
			}
			// The start time is in epoch milliseconds and the duration is in seconds. For example,
			// a 2.5 duration holds the script for 2500 ms. When flag 449 is clear, both values are
			// zeroed, so this check passes at once.
			if (Calendar.getInstance().getTime().getTime()-theadWaitStartTime < threadSleeepDuration * 1000) return;
		}
		
		if (m_pScriptParser.m_strCurrentScriptName.equals("SG06_23")
				&& m_pScriptParser.m_strCurrentCommand.startsWith("#CalcMove SW_BG3POSY_OFS") ) {
			m_bIsReadLetterMode = true;
		}
	
		
		GlobalMacro.logToFile(String.format("%s(%d)=%s", m_pScriptParser.m_strCurrentScriptName, m_pScriptParser.m_nCurrentLine, m_pScriptParser.m_strCurrentCommand));

		m_parseResult = m_pScriptParser.parseCommand(m_pScriptParser.m_strCurrentCommand);
		if (m_parseResult == null){
			// A null parse result ends the script. The database is committed only when this engine
			// is not the display's main engine.
			if (this != m_pDisplay.m_pEngine){
				m_database.commitDataBase();  
			}
			stopScript();
			return;
		}	
		// One-shot: the first line run after this is set raises flag 2612.
		if (m_bPhoneAutoDisable) {
			m_bPhoneAutoDisable = false;
			 setFlag(2612, true);
		}
		
		String fName = COMMAND(m_parseResult);
		// The first character of the command name is dropped to form the method name. A command
		// such as "#CalcMove" looks up a method named CalcMove(Vector).
		String selector = fName.substring(1);

		boolean findfunc = true;
        m_currentMethod = null;
		try {
            // getDeclaredMethod only sees methods declared in this class that take one Vector. If
            // none is found, the command is skipped and the line still advances at the end.
            m_currentMethod = getClass().getDeclaredMethod(selector, Vector.class);
        } catch (Exception e) {
        	findfunc = false;
        	e.printStackTrace();
        }
		
        if (findfunc) {
	        m_shareCurrentScript = m_pScriptParser.m_strCurrentCommand;
	        // -1 means no pending assignment. A command such as resetFlag overwrites it before
	        // returning nonzero.
	        m_needAssignType = -1;
	        // This removes the command name so the invoked method receives only its arguments. It
	        // must come after COMMAND() has read the name.
	        m_parseResult.remove(0);
	        
	        if (isHalfSafeScript(selector) >= 0) {
	        	// called directly
				try {
					// A nonzero return defers completion to runScriptOnProcess. In that case the
					// line is not advanced here.
					if ( GlobalMacro.ObjectToInt(m_currentMethod.invoke(this, m_parseResult)) != 0) {
						// not finished yet, continue in runScriptOnProcess
						m_bCommandRunningOnProcess = true;
						return ;
					}else {
						m_pScriptParser.nextLine();
						return ;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return ;
				} 
	        }else if( isSafeScript(selector) < 0 ){
	        	// let runScriptOnProcess call it
		        m_bCommandRunningOnProcess = true;
		        return ;
	        }else {
	        	// run the command through runCommand
	        	m_bCommandRunning = true;
	            // Parser state is saved before the command runs, except for commands that run on
	            // the main thread.
	            if (! shouldRunOnMainThread(fName)) {
	            	m_pScriptParser.setParserState();
	            }
	            HashMap map = new HashMap();
	            map.put("selector", selector);
	            map.put("param", m_parseResult);
	            runCommand command = new runCommand(this, map);
	        	command.run();
	        }
        }       
        m_pScriptParser.nextLine();
	}
	
	public void runScriptOnProcess() {
		if (m_bCommandRunningOnProcess) {
			// A pending assignment (0 = variable, 1 = flag) is reported instead of invoking the
			// command a second time.
			if (m_needAssignType != -1) {
				if (m_needAssignType == 0) {
					scriptVariableChanded(m_needAssignKey, m_needAssignValue);
				}else {
					scriptFlagChanged(m_needAssignKey, m_needAssignFlagValue);
				}
			}else {
				// The display is pointed at this engine before the deferred command runs.
				m_pDisplay.m_pCurrentEngine = this;
				try{
					 m_currentMethod.invoke(this, m_parseResult);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			m_pScriptParser.nextLine();
			// This is cleared only after advancing, so runScriptCallback stays blocked until the
			// deferred work is done.
			m_bCommandRunningOnProcess = false;
		};
	}
	
	public void runscript(Vector param) {
		// Always starts the display's main engine, not this one.
		m_pDisplay.m_pEngine.runScript();
	}
	
	@SuppressWarnings("unchecked")
	public void saveGameOption() {
		// This only fills gameOption and does not commit it.
		m_database.gameOption.put("BGVolume",m_nBGMVolum);
		m_database.gameOption.put("SEVolume",m_nEFFVolum);
		m_database.gameOption.put("VoiceVolume", m_nVOCVolum);
		m_database.gameOption.put("MessageSpeed", m_messageSpeed);
		m_database.gameOption.put("SkipModeInPhoneTrigger", m_fPhoneTrigger);
		m_database.gameOption.put("AdjustVolume", m_fAdjustVolume);
		m_database.gameOption.put("TipsInfoDisplay", m_fTipsInfo);
		m_database.gameOption.put("SensorDetect", m_fSensorDetect);
		m_database.gameOption.put("QuickSave1", m_fAutoSaveForScene);
		m_database.gameOption.put("QuickSave2", m_fAutoSaveForPhoneCall);
		m_database.gameOption.put("QuickSave3", m_fAutoSaveForNewMail);
		m_database.gameOption.put("CharaVolumes", volumeTable);
		m_database.gameOption.put("ScreenMode", m_nScreenMode);
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			int nCode = msg.what;
			switch(nCode){
			case 11: {  // removePhoneWebView
				m_pDisplay.m_mainView.m_pPhoneWebView.setVisibility(View.GONE);
				break;	
			}
			case 3:  // removeWebView
				m_pDisplay.m_mainView.removeView(m_pDisplay.m_mainView.m_pScriptWebView);
				break;
			}
		}
	}; 
}
