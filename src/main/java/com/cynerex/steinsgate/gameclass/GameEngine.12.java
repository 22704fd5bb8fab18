package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import app.script.ScriptHelper;
import com.cynerex.steinsgate.util.Font;
import app.paths.StoragePaths;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;
import org.kd.base.GameRenderer;

@SuppressLint("ParserError")
public class GameEngine {
	/**
	 * Only these six script commands report false; every other key, including unknown ones,
	 * reports true. The match is exact and case-sensitive, and a null key throws.
	 */
	public boolean shouldRunOnMainThread(String key) {
		if (key.equals("#mes2v"))
			return false;
		if (key.equals("#mes"))
			return false;
		if (key.equals("#flagOnWait"))
			return false;
		if (key.equals("#stopBGM"))
			return false;
		if (key.equals("#stopSE"))
			return false;
		if (key.equals("#playSE"))
			return false;
        
		return true;
	}

	
	public MESDATA m_stMess = new MESDATA();

	public String m_strName;

	public int m_nActor;


	public int m_nAcVoice = 0;

	public int m_nCurrSlot;

	/**
	 * 上次新的Slot
	 * */
	public int m_nPreNewSlot;

	public int m_nReadMode;

	/**
	 * 是否请求购买物品
	 */
	public boolean m_bReqPurchase;

	/**
	 * 数据库
	 */
	public GameDatabase m_database;
	public long m_lAchieveFlag;

	public boolean m_bQuickRead;

	public double m_nFadeTime;

	public boolean m_bText_fl;

	public int m_nTextX;
	public int m_nTextY;

	public int m_nMarkAct;

	/**
	 * 换页命令标志
	 */
	public boolean m_bUpdatePage;

	/**
	 * 开始新的行标志
	 */
	public boolean m_bStartLine;

	/** 游戏流程脚本标记数组，记录游戏执行的历史路径 */
	public Vector m_arrGamePhase;

	/** 用户日志信息历史记录 */
	public Vector m_arrHisMess;

	/** 声音是否播放或暂停是否请求的标志 */
	public boolean m_bVoiceRequest;

	/**是否支持视网膜*/
	public boolean isRetinaDisplay;

	public boolean m_OpenWebView = false;

	public void stopQua(Vector head) {
		m_pDisplay.stopQuake();
		setOnlyFlag(3101, false);
		m_pDisplay.m_pEngine.m_bAnimating = false;
	}

	public void stopVoice(Vector head)	{
		removeSound(2, 0);
	}

	/** 脚本分析机，执行脚本文件 */
	public ScriptParser m_pScriptParser;

	/** 脚本执行中断标志 */
	public boolean breakFlag = false;

	/** 主要控制脚本和绘图的运行时钟 */
	public Timer m_engineTimer;

	/*保存BGM信息*/
	public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();

	/*保存具体的SE声音信息*/
	public GlobalMacro.SEDATA[] m_sndEFF = new GlobalMacro.SEDATA[3];
	/*保存具体的VOC声音信息*/
	public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA();

	public boolean m_bIsPlayVoc;

	public boolean m_bSuspend = false;

	/**显示影像时利用*/
	public RepeatableVideoView m_movPlayer;

	public GameView m_pDisplay;
	
	public int m_initCount = 0;
	
	public boolean m_bGetPurchaseData;
	
	public Font m_fnSmallFont;
	public Font m_fnMesFont;
	public Font m_fnLargeFont;

	public void swapCHA(Vector paramVector)
	{
		int i = ScriptHelper.evaluateIntParam(this, paramVector, 0);
		int j = ScriptHelper.evaluateIntParam(this, paramVector, 1);
		m_pDisplay.swapCHA(i, j);
	}
	
	public void swapBG(Vector paramVector)
	{
		// 脚本中的编号从1开始
		int i = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(paramVector, 0)))) - 1;
		int j = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(paramVector, 1)))) - 1;
		m_pDisplay.swapBG(i,j);
	}
	
	public void writeDownLoad(Object object) {
		
	}
	
	public void startDownLoad() {
		
	}
	

	/**
	 * 设置音量
	 * 
	 * @param volume
	 * @param file
	 */
	public void setVolume(float volume, String file) {
		volumeTable.put(file, volume);
	}

	public HashMap volumeTable;

	/*BGM channel volume*/
	public int m_nBGMVolum;
	/*AUDIO channel volume*/
	public int m_nEFFVolum;
	/*VOICE channel volume*/
	public int m_nVOCVolum;

	/**
	 * 设置声音
	 * 
	 * @param level
	 */

	public void setGlobalVolum(int flag, int level){
		
		float fVolume;
		
		switch(flag){
        case 0:
			m_nBGMVolum = level;

			if(	m_sndBGM.pPlayer != null )
			{
				// Both values are percentages, so the product is divided by 100 twice to reach the
				// player's 0..1 range. For example, level 80 and channel 50 give 0.4.
				fVolume = (float)((float)m_nBGMVolum * (float)m_sndBGM.nChannelVol / 100 / 100);
				m_sndBGM.pPlayer.setVolume(fVolume, fVolume);
			}
				
			break;
        case 1:
			m_nEFFVolum = level;

			// All three SE slots are created in start(), so this must not run before it.
			if(m_sndEFF[0].pPlayer != null)
			{
				fVolume = (float)((float)m_nEFFVolum * (float)m_sndEFF[0].nChannelVol / 100 / 100);
				m_sndEFF[0].pPlayer.setVolume(fVolume, fVolume);
			}
			if(m_sndEFF[1].pPlayer != null)
			{
				fVolume = (float)((float)m_nEFFVolum * (float)m_sndEFF[1].nChannelVol / 100 / 100);
				m_sndEFF[1].pPlayer.setVolume(fVolume, fVolume);
			}
			if(m_sndEFF[2].pPlayer != null)
			{
				fVolume = (float)((float)m_nEFFVolum * (float)m_sndEFF[2].nChannelVol / 100 / 100);
				m_sndEFF[2].pPlayer.setVolume(fVolume, fVolume);
			}
			
			break;
        case 2:
			m_nVOCVolum = level;

			if (m_sndVOC.pPlayer != null) {
				// Voice ignores any channel volume, so level 70 gives 0.7.
				fVolume = (float) ((float) m_nVOCVolum / 100);
				m_sndVOC.pPlayer.setVolume(fVolume, fVolume);
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 设置变量值
	 * 
	 * @param key
	 * @param obj
	 */
	public void setVarForKey(Object key, Object obj) {
		scriptVariableWillChange(key, obj);

		// The will-change hook always fires, but the changed hook fires only when the database
		// accepts the new value.
		if ((m_database.setValueForVar(key, obj)))
			scriptVariableChanded(key, obj);
	}

	/**
	 * 设置数据库Flag
	 * 
	 * @param key
	 */
	public void setOnlyFlag(int key, boolean value){
    	m_database.setFlag(key, value);
	}

	public boolean setOwnScoreToServer(int category, long score) {
		return true;
	}

	public String[] g_arrProductList = new String[12] ;
	
	public void showSystemMes(String string) {
		
	}

	public void stop(Vector head) {
		breakFlag = true;
	}

	public void stopAllSound() {
		// This stops the BGM, each of the three SE slots and the voice.
		stopSound(0, 0);
		stopSound(1, 0);
		stopSound(1, 1);
		stopSound(1, 2);
		stopSound(2, 0);
	}

	public void stopScript() {
		if (m_engineTimer != null) {
			// Setting the field to null makes a second call a no-op. A cancelled Timer cannot be
			// reused.
			m_engineTimer.cancel();
			m_engineTimer = null;
		}
	}

	/**
	 * 停止声音：0 --> BGM ; 1 --> SE ; 2 --> VOICE
	 */
	public void stopSound(int id, int type) {
		try {
			if (id == 0) {
				if (m_sndBGM.pPlayer != null)
					m_sndBGM.pPlayer.pause();
			} else if (id == 1) {
				// type must be 0..2, or the array index throws before the try can help.
				if (m_sndEFF[type].pPlayer == null)
					return;
				// A looping SE is only paused and keeps its player. A one-shot SE is stopped and
				// released, and its slot is cleared.
				if (m_sndEFF[type].bLoop) {
					m_sndEFF[type].pPlayer.pause();
				} else {
					m_sndEFF[type].pPlayer.stop();
					m_sndEFF[type].pPlayer.release();
					m_sndEFF[type].pPlayer = null;
					if (m_sndEFF[type].strSound != null)
						m_sndEFF[type].strSound = null;
					// Slot n's variable is 501+n, so slot 2 also resets 504.
					setVarForKey(type + 501, new Vector());
					if (type == 2)
						setVarForKey(504, new Vector());
				}
			} else if (id == 2) {
				pauseVoc();
			}
		} catch (IllegalStateException e) {
			Log.i("mediaplayer", ScriptHelper.builderOf("stopSound=").append(e.getMessage()).toString());
		}
	}

	public void stopVibration() {
		
	}

	public void submitAchievement(int id) {
		// The marker appears only while "Check" is false, but the flag is set on every call.
		if (!GlobalMacro.ObjectToBoolean(m_database.getAchievementData(id, "Check"))) {
			m_pDisplay.displayNewAchievementMark(GlobalMacro.toStringAny(m_database.getAchievementData(id, "Name")));
		}
		m_database.setAchievementFlag(id);
	}
	
	Handler handler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    }

	};
	
	public void showMessage(int what) {
		
	}
	
	public void showPurchaseDialog(boolean isLocked){
		Message msg = new Message();
        // Message 6 means locked and 7 means not locked.
        msg.what = isLocked ? 6 : 7;
        handler.sendMessage(msg);
	};
	
	public String splitMess(String str) {
		
		String lStr = str.toLowerCase();
		// The markers are tried in this fixed order, not by position. The first one found wins.
		int ret = lStr.indexOf("＠「".toLowerCase());
		if (ret == -1) {
			ret = lStr.indexOf("＠&cPhC;「".toLowerCase());
		}
		if (ret == -1) {
			ret = lStr.indexOf("＠&lc「".toLowerCase());
		}
		
		if (ret != -1) {
			// The +1 drops the leading '＠' and keeps the text from '「' onward. With no marker, the
			// whole string comes back unchanged.
			return str.substring(ret + 1);
		}
		
		return str;
	}
	
	public String splitName(String str) {
		String ret = "";
		String lStr = str.toLowerCase();

		int idx = lStr.indexOf("＠「".toLowerCase());
		if (idx == -1) {
			idx = lStr.indexOf("＠&cPhC;「".toLowerCase());
		}
		if (idx == -1) {
			idx = lStr.indexOf("＠&lc「".toLowerCase());
		}
		
		if (idx != -1) {
			// The name runs from the second character up to the marker. With no marker it stays
			// empty.
			ret =  str.substring(1, idx);
		}
		
		String[][] charNameTable = charNameTableJp;
		
		int langIdx = GlobalMacro.getLangIndex();
		
		if (1 == langIdx) {
		    charNameTable = charNameTableEn;
		}
		else if (2 == langIdx) {
		    charNameTable = charNameTableKo;
		}
		
		// The table must have at least 80 rows. The first exact match is replaced, and an
		// unmatched name is returned as is.
		for (int i = 0; i < 80; i++) {
		   	
			if (charNameTable[i][0].equals(ret)) {
				ret = charNameTable[i][1];
				break;
			}
	    }
		
		return ret;
	}

	public void start() {
    	m_bSuspend = false;
    	m_initCount = 0;
    	m_OpenWebView = false;
    	/* 创建解析器 */
		m_pScriptParser = new ScriptParser(this);	
		m_database = new GameDatabase();
		/**设置开始时间为现在 */
		m_database.gameStartTime = new Date();
		
        /** 创建声音 */
		
        m_sndBGM.pPlayer = null;
        m_sndBGM.strSound = null;
        // A channel volume of 100 means full scale in setGlobalVolum.
        m_sndBGM.nChannelVol = 100;
        
        // 创建曰志信息历史记录
        m_arrHisMess = new Vector(101);
        
        m_sndEFF[0] = new GlobalMacro.SEDATA();
    	m_sndEFF[0].pPlayer = null;
    	m_sndEFF[0].strSound = null;
    	m_sndEFF[0].nChannelVol = 100;
    	m_sndEFF[0].bLoop = false;
    	
    	m_sndEFF[1] = new GlobalMacro.SEDATA();
    	m_sndEFF[1].pPlayer = null;
    	m_sndEFF[1].strSound = null;
    	m_sndEFF[1].nChannelVol = 100;
    	m_sndEFF[1].bLoop = false;
    	
    	m_sndEFF[2] = new GlobalMacro.SEDATA();
    	m_sndEFF[2].pPlayer = null;
    	m_sndEFF[2].strSound = null;
    	m_sndEFF[2].nChannelVol = 100;
    	m_sndEFF[2].bLoop = false;
        
		m_sndVOC.pPlayer = null;
		m_bIsPlayVoc = false;

		m_movPlayer = null;
		
		m_fnSmallFont = new Font(GameRenderer.activity, "DroidSans", 25);
		m_fnLargeFont = new Font(GameRenderer.activity, "DroidSans", 30);
		m_fnMesFont = new Font(GameRenderer.activity, "DroidSans", 21);

		m_nFadeTime = 1;
		m_bQuickRead = false;
		m_nMarkAct = 0;
		m_nReadMode = 0;

		// 文字的坐标
		m_nCurrSlot = 0;
		m_nPreNewSlot = 0;

		// 支持文字定位
		m_nTextX = -1;
		m_nTextY = 0;

		m_bText_fl = false;

		// 扬声器编号(角色的Number)
		m_nActor = -1;
		m_nAcVoice = 0;
		m_bReqPurchase = false;
		// 文本数据结构体
		m_stMess.strVoc = null;
		m_stMess.strName = null;
		m_stMess.strMes = null;

		m_strName = null;

		// 换页命令标志
		m_bUpdatePage = false;
		// 开始新的行标志
		m_bStartLine = true;
		
		// 声音是否请求的标志
		m_bVoiceRequest = false;
		// 创建游戏流程信息历史记录
		m_arrGamePhase = new Vector();
		setGamePhase(-1);
		
		loadGameOption();

        // 成就
        m_lAchieveFlag = 0;
		
    	String[] szAchievedChapterName = new String[] {
    			"steins_chapter_all",
    			String.format("steins_chapter_%d", 1),
    			String.format("steins_chapter_%d", 2),
    			String.format("steins_chapter_%d", 3),
    			String.format("steins_chapter_%d", 4),
    			String.format("steins_chapter_%d", 5),
    			String.format("steins_chapter_%d", 6),
    			String.format("steins_chapter_%d", 7),
    			String.format("steins_chapter_%d", 8),
    			String.format("steins_chapter_%d", 9),
    			String.format("steins_chapter_%d", 10),
    			String.format("steins_chapter_%d", 11),
    	};
		// The loop runs on the product list's length, so the name list needs at least 12 entries.
		for (int ach = 0; ach < g_arrProductList.length; ach++) {
			g_arrProductList[ach] = new String(szAchievedChapterName[ach]);
		}
		
		
    	initProductDatas();
    	m_bGetPurchaseData = false;
    	isRetinaDisplay = false;
    	
		// 创建语音目录
    	String path = ScriptHelper.appendTwo(new StringBuilder(), 
    			StoragePaths.rootPath, "voices/");
        File dir = new File(path);
        // mkdir creates only the last level, so rootPath must already exist. A failed creation is
        // not reported.
        if (!dir.exists())
        	dir.mkdir();
    }
}
