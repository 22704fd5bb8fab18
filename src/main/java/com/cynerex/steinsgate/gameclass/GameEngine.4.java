package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.util.Log;

import store.billing.client.core.BillingManager;
import app.paths.StoragePaths;
import com.zalrinia.steinsgate.SteinsGateMain;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Vector;
import org.kd.base.GameRenderer;

@SuppressLint("ParserError")
public class GameEngine{

	public GlobalMacro.BGMDATA			m_sndBGM = new GlobalMacro.BGMDATA();
	/**
	 * Three sound-effect slots; an index passed to stopSE must stay in 0..2.
	 */
	public GlobalMacro.SEDATA[]		m_sndEFF = new GlobalMacro.SEDATA[3];
	public GlobalMacro.VOCDATA			m_sndVOC = new GlobalMacro.VOCDATA();
	
	public int							m_nVOCVolum;
	public int							m_nEFFVolum;
	public int							m_nBGMVolum;
	public int							m_messageSpeed;
	public boolean						m_fPhoneTrigger;
	public boolean						m_fAdjustVolume;
	public boolean						m_fTipsInfo;
	public boolean						m_fSensorDetect;
	public boolean						m_fAutoSaveForScene;
	public boolean						m_fAutoSaveForPhoneCall;
	public boolean						m_fAutoSaveForNewMail;
	public int							m_nScreenMode;
	public HashMap						volumeTable;
	
	public int							m_needAssignType;
	public Object						m_needAssignKey;
	public Object						m_needAssignValue;
	
	public Vector						m_arrGamePhase;
	public GameEngine.MESDATA			m_stMess = new MESDATA();
	
	public static boolean		m_bGamePause;

	public String extractSound(int nType, String fileName) throws IOException{
		RandomAccessFile f;
		byte[] intBuffer = new byte[4];
		byte[] contentBuffer = new byte[8];
		byte[] attributeBuffer = new byte[16];
		byte[] filenameBuffer = new byte[32];
		String path = StoragePaths.rootPath;
		String packetName = null;
		String sdtName = fileName + ".sdt";
		String catalog = GlobalMacro.toStringAny(getValueForVariable(324));
		if(catalog != null && catalog.startsWith("SG")){
			// Characters 2-3 of a catalog such as "SG05" pick the pack, here voice05.
			int voicePart = GlobalMacro.ObjectToInt(catalog.substring(2, 4));
			if(!checkVoicePak(voicePart)){
				return null;
			}
			packetName = String.format("voice%02d", voicePart);
		}
		String rscName = (fileName.toUpperCase() + ".ogg").trim();
		
		String path_name = path + packetName + ".pak";
		try{
			f = new RandomAccessFile(path_name, "r");
			f.readFully(contentBuffer, 0, 8);
			String headID = new String(contentBuffer).trim();
			if(!headID.equals("filemark")){
				return null;
			}
			
			// The entry count is stored as 4 bytes of text at offset 56, not as a binary int.
			f.seek(56);
			f.read(intBuffer);
			String tmp = new String(intBuffer).trim();
			int i4BIHdrSize = GlobalMacro.ObjectToInt(tmp);
			// Entries are 64 bytes each, entry k at offset k*64 after a 64-byte header, and file
			// data starts after the table: 10 entries give a data base of 704.
			int headSize = 64 + 64 * i4BIHdrSize;
			
			int fSize = 0, index = 0, loc = 0, i = 0;
			int beginLoc = 0, locSize = 0;
			f.seek(64);
			int fil64_len = 0;
			// search the entry table, starting after the last entry found
			for(i = 0; i < i4BIHdrSize; i++){
				int begin = m_cacheNumber;
				// Visits entries 1..n in rotation, starting after m_cacheNumber: with n=10 and
				// m_cacheNumber=9 the order is 10, 1, 2 ... 9, so each entry is checked once.
				loc = (begin + i) % i4BIHdrSize + 1;
				locSize = loc * 64;
				f.seek(locSize);
				f.read(filenameBuffer);
				tmp = new String(filenameBuffer).trim();
				if(tmp.equals(rscName)){
					// Points the next search at the entry after this hit; a hit on the last entry
					// (10 of 10) wraps the start back to 0.
					m_cacheNumber = loc % i4BIHdrSize;
					// Each entry holds a 32-byte name, then a 16-byte text offset at +32 and a
					// 16-byte text length at +48; the offset is relative to the end of the table.
					f.seek(locSize + 32);
					f.read(attributeBuffer);
					tmp = new String(attributeBuffer).trim();
					beginLoc = GlobalMacro.ObjectToInt(tmp);
					
					f.seek(locSize + 32 + 16);
					f.read(attributeBuffer);
					tmp = new String(attributeBuffer).trim();
					fil64_len = GlobalMacro.ObjectToInt(tmp);
					
					fSize = fil64_len;
					index = headSize + beginLoc;
					break;
				}
			}
			
			// The loop ran to the end without a break, so the name is not in the pack.
			if(i >= i4BIHdrSize){
				return null;
			}
			
			String rescPath = StoragePaths.rootPath + "voices/";
			File dstFile = new File(rescPath + sdtName);
			// An earlier extraction is reused only when its length equals the entry length;
			// otherwise it is overwritten.
			if(dstFile.exists()){
				if(dstFile.length() == fSize) {
					try{
						f.close();
						return rescPath + sdtName;
					}catch(FileNotFoundException e){
						e.printStackTrace();
						return null;
					}
				}
			}
			FileOutputStream oFileOutputStream = null;
			try {
				oFileOutputStream = new FileOutputStream(dstFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			DataOutputStream output = new DataOutputStream(new BufferedOutputStream(oFileOutputStream));
			try{
				f.seek(index);
			}catch (IOException e){
				e.printStackTrace();
			}
			byte[] ext_buff;
			// Chunks are at most 1024 bytes and the buffer shrinks to the remainder, so 2500 bytes
			// go out as 1024, 1024 and 452.
			if(fSize < 1024){
				ext_buff = new byte[fSize];
			}else{
				ext_buff = new byte[1024];
			}
			while(fSize > 0){
				int _len = f.read(ext_buff);
				if(_len == -1){break;}
				output.write(ext_buff);
				fSize -= _len;
				if(fSize < 1024){
					ext_buff = new byte[fSize];
				}
			}
			
			output.close();
			oFileOutputStream.close();
			f.close();
			return rescPath + sdtName;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}
		
		path_name = StoragePaths.rootPath;
		
		return null;
	}

	public void flagOnWait(Vector parameter){
		String str = GlobalMacro.toStringAny(PARAM(parameter, 0));
		Object key = evaluate(str);
		if(key == null){
			return;
		}
		int flag = GlobalMacro.ObjectToInt(key);
		// Flag 451 is not waited on when there is no sub-thread engine.
		if(flag == 451 && m_pSubThreadEngine == null){
			return;
		}
		// Blocks the calling thread, polling every 10 ms, until the flag is cleared; there is no
		// timeout.
		while(m_database.getFlagWithKey(flag)){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String path = StoragePaths.rootPath;
	}
	
	public int getBackGamePhase(){
		if(m_arrGamePhase.size() < 2){
			String path = StoragePaths.rootPath;
			return -1;
		}
		// Returns the phase below the current one on the stack, or -1 when there is none.
		return GlobalMacro.ObjectToInt(m_arrGamePhase.get(m_arrGamePhase.size() - 2));
	}
	
	public GameView				m_pDisplay;
	public GameDatabase			m_database;
	
	public int		 				m_nConTime;
	public String		 			m_strProductID;
	public boolean					m_bBackStore;
	public int						m_nDownloadPhase;
	public ResourceDownloader		m_resourcedownloader;
	public GameEngine				m_pSubThreadEngine;	//Sub Thread should use this engine
	
	public boolean			m_bInterruptMes = false;
	public Vector 			m_threadVariables;
	
	public int				m_cacheNumber = 0;
	
	void innerThread(){
		// Each call advances the download state by one step; 90 is where it rests once the store
		// or game view has been loaded.
		switch (m_nDownloadPhase) {
		case 0:
		{
			if(m_resourcedownloader.checkResource()){
				if(m_bBackStore){
					m_nDownloadPhase = 90;
					m_pDisplay.loadStoreView();
					m_bBackStore = false;
				} else {
					loadSystemScript();
					m_nDownloadPhase = 90;
					m_pDisplay.loadGameView(49, true, true);
				}
			}
		}
			break;
		case 2002:
		{
			m_resourcedownloader.startExtract();
		}
			break;
		case 2001:
		{
			if(!m_bInterruptMes){
				long idle_time = System.currentTimeMillis();
				// 90000 ms, 90 s, past m_nIdleTime is reported as a download error unless messages
				// are interrupted.
				if(idle_time - m_resourcedownloader.m_nIdleTime > 90000 ){
					String path = StoragePaths.rootPath;
					m_resourcedownloader.m_pNetManager.errorDownload(true);
				}
			}
		}
			break;
		case 2004:{
			// Resetting to 0 makes the next call check resources again.
			m_nDownloadPhase = 0;
			
		}
			break;
		default:
			{
				//nothing to do;
			}
			break;
		}
	}
	
	public boolean loadGameOption(){
		m_nBGMVolum = GlobalMacro.ObjectToInt(m_database.gameOption.get("BGVolume"));
		m_nEFFVolum = GlobalMacro.ObjectToInt(m_database.gameOption.get("SEVolume"));
		m_nVOCVolum = GlobalMacro.ObjectToInt(m_database.gameOption.get("VoiceVolume"));
		m_messageSpeed = GlobalMacro.ObjectToInt(m_database.gameOption.get("MessageSpeed"));
		m_fPhoneTrigger = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("SkipModeInPhoneTrigger"));
		m_fAdjustVolume = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("AdjustVolume"));
		m_fTipsInfo = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("TipsInfoDisplay"));
		// SensorDetect defaults to on when it was never saved.
		if(m_database.gameOption.get("SensorDetect") == null){
			m_fSensorDetect = true;
		}else{
			m_fSensorDetect = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("SensorDetect"));
		}
		m_fAutoSaveForScene =  GlobalMacro.ObjectToBoolean(m_database.gameOption.get("QuickSave1"));
		m_fAutoSaveForPhoneCall = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("QuickSave2"));
		m_fAutoSaveForNewMail = GlobalMacro.ObjectToBoolean(m_database.gameOption.get("QuickSave3"));
		m_nScreenMode = GlobalMacro.ObjectToInt(m_database.gameOption.get("ScreenMode"));
		// Checked after the conversion so a missing ScreenMode becomes 1 whatever the conversion
		// gives for null.
		if(m_database.gameOption.get("ScreenMode") == null){
			m_nScreenMode = 1; //default
		}
		setFlag(3998, m_fPhoneTrigger);
		GameRenderer.getInstance();
		GameRenderer.layoutMode = m_nScreenMode;
		// A saved table is used as is; otherwise every prefix defaults to 70 except OKA_ at 100.
		HashMap temp = (HashMap) m_database.gameOption.get("CharaVolumes");
		if(temp != null){
			volumeTable = temp;
		}else{
			volumeTable = new HashMap();
			volumeTable.put("OKA_", 100);
			volumeTable.put("MAY_", 70);
			volumeTable.put("DAR_", 70);
			volumeTable.put("CRS_", 70);
			volumeTable.put("MOE_", 70);
			volumeTable.put("RUK_", 70);
			volumeTable.put("FEI_", 70);
			volumeTable.put("SUZ_", 70);
			volumeTable.put("TEN_", 70);
			volumeTable.put("MAR_", 70);
			volumeTable.put("SDO_", 70);
			volumeTable.put("MAN_", 70);
			volumeTable.put("WOMAN", 70);
		}
		return true;
	}
	
	public void onResume() {
		m_bGamePause = false;
		int gamePhase = getGamePhase();
		if(gamePhase == 1004){
			m_pDisplay.resetStore();
		}else if(m_nDownloadPhase == 6780){
			SteinsGateMain activity = (SteinsGateMain) GameRenderer.activity;
			String rootPath = activity.prefs.getString("USER_PATH", "");
			// With no stored USER_PATH the permission request runs instead of starting the engine.
			if (rootPath.equals("")) {
				Log.i("debug", "showDownloadDialogIfNeed from startDownloadAndGame--------------------------------------");
                activity.ensurePermissions();
			}else {
				// Appends '/' when missing: "/sdcard/sg" becomes "/sdcard/sg/".
				rootPath = rootPath.substring(rootPath.length() - 1, rootPath.length()).equals("/") ? rootPath.trim() : rootPath.trim() + "/";
				StoragePaths.rootPath = rootPath;
				// savePath derives from rootPath, so it has to be set after it.
				StoragePaths.savePath = StoragePaths.rootPath + "Save/";
				try {
					activity.gameEngine.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
				BillingManager.instance.connect();
				activity.gameEngine.m_nDownloadPhase = 0;
			}
        }else if(gamePhase == 217){
        	if(BillingManager.isPurchased(m_strProductID)){
        		m_nDownloadPhase = 0;
        	}else{
        		returnPreview();
        	}
        }
		// The product id is cleared on every resume, after the purchase check has used it.
		m_strProductID = "";
	}
	
	public void playVOC(Object vocName){
		if(m_sndVOC.pPlayer != null){
			// MediaPlayer.stop throws IllegalStateException in some states; catching it still lets
			// release() run.
			try {
				m_sndVOC.pPlayer.stop();
			} catch (Exception e) {
            	Log.i("test", "Mediaplayer stop=" + e.getMessage());
			}
			m_sndVOC.pPlayer.release();
			m_sndVOC.pPlayer = null;
			m_pDisplay.stopCHRAnimation();
			setOnlyVarValue(2179, 0);
			setOnlyVarValue(2178, 0);
		}
		// A new player is created even when no voice plays, so pPlayer is non-null after every
		// call.
		m_sndVOC.pPlayer = new MediaPlayer();
		
		if(m_stMess.strVoc != null && m_stMess.strVoc.length() != 0){
			// While skipping, no voice is extracted or played.
			if(!isSkipping()){
				setOnlyVarValue(2181, m_stMess.strVoc);
				String voicePath = null;
				try {
					voicePath = extractSound(2, m_stMess.strVoc);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(voicePath != null){
					File file = new File(voicePath);
					if(file.exists()){
						try {
							FileInputStream fin = new FileInputStream(voicePath);
							FileDescriptor fd = fin.getFD();
							m_sndVOC.pPlayer.setDataSource(fd);
						} catch (Exception e) {
							e.printStackTrace();
						}
						float volume = m_nVOCVolum * getVolume(m_stMess.strVoc)/100;
						m_sndVOC.pPlayer.setVolume(volume, volume);
						try {
							m_sndVOC.pPlayer.prepare();
							m_sndVOC.pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying(this));
							m_sndVOC.pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur(this));
							m_sndVOC.pPlayer.start();
							Thread.sleep(200);

							if(m_sndVOC.mVisualizer!=null) {
								m_sndVOC.mVisualizer.setEnabled(false);
								m_sndVOC.mVisualizer = null;
							}
							if(m_sndVOC.mEqualizer!=null) {
								m_sndVOC.mEqualizer.setEnabled(false);
								m_sndVOC.mEqualizer = null;
							}
							m_sndVOC.mVisualizer = new Visualizer(m_sndVOC.pPlayer.getAudioSessionId());
							// Visualizer.setCaptureSize is only allowed while the visualizer is
							// disabled, so enabling waits until the size and listener are set.
							m_sndVOC.mVisualizer.setEnabled(false);
							m_sndVOC.mEqualizer = new Equalizer(0, m_sndVOC.pPlayer.getAudioSessionId());
							m_sndVOC.mEqualizer.setEnabled(true);
			                m_sndVOC.mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
							m_sndVOC.mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
							public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
								int samplingRate) {	
								int v = 0;
								int channelCount = 1;
								// Reads a fixed 1024 bytes, so the capture buffer must hold at
								// least that many.
								for (int i=0; i < 1024; i+=channelCount) {
									v += (Math.pow(bytes[i],2));
								}
								// map the wave form energy to a lip frame
								int f = (int)(v/(double)1024 * 0.05);
								int lipIndex;
								// Mean square energy times 0.05 picks the frame: a mean of 400
								// gives f=20 and frame 2; anything up to 4 gives frame 0.
								if(f > 4 && f <= 8) {
									lipIndex = 1;
								}else if(f > 8 && f <= 25) {
									lipIndex = 2;
								}else if(f > 25 && f <= 35) {
									lipIndex = 3;
								}else if(f > 35) {
									lipIndex = 4;
								}else {
									lipIndex = 0;
								}
								setOnlyVarValue(GlobalMacro.SPEAK_LIP_COUNT,lipIndex);
							}
							public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {

							}
						},Visualizer.getMaxCaptureRate()/2,false,true);
						m_sndVOC.mVisualizer.setEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Duration is capped at 10 s and stored in whole seconds: 7450 ms becomes
						// 7.
						int duration = m_sndVOC.pPlayer.getDuration();
						if (duration > 10000){
							duration = 10000;
						}
						changeSoundVol(false);
						setOnlyVarValue(2180,m_stMess.strVoc);
						setOnlyVarValue(2179, 0);
						setOnlyVarValue(2178 ,(int)(duration/1000));
						m_pDisplay.startCHRAnimation();
						return;
					}else{
						// no voice file: check whether the voice pack is purchased
						checkPurchase();
					}
				} else {
					// no voice file: check whether the voice pack is purchased
					checkPurchase();
				}
				String path = StoragePaths.rootPath;
				setOnlyVarValue(2180,m_stMess.strVoc);
			}
		}
		
	}

	public void rollbackGamePhase(){
		if(m_arrGamePhase.size() != 0){
			m_arrGamePhase.remove(m_arrGamePhase.size() - 1);
		}
		if(m_arrGamePhase.size() == 0){
			String path = StoragePaths.rootPath;
			// Popping the last phase leaves the phase set to -1.
			setGamePhase(-1);
		}		
	}
	
	//链接服务器
	public void serverConnect(){
		m_nConTime = 0;
		BillingManager manager = BillingManager.getInstance();
		// Both flags are set before connect() is called.
		manager.handler.m_bGetPurchaseData = true;
		manager.queryPending = true;
		manager.connect();
	}
	
	public void setOnlyVarValue(int varid, Object value){
		// Negative ids are ignored without writing anything.
		if(varid < 0){
			String path = StoragePaths.rootPath;
			return;
		}
		m_database.setValueForVar(varid, value);
	}
	
	public void setStringValueForVarWithIndex(int flagID, String value){
		if(flagID < 0){
			String path = StoragePaths.rootPath;
			return;
		}
		setVarForKey(flagID, value);
	}
	
	public void setValueForVarWithIndex(int flagID, int value){
		if(flagID < 0){
			String path = StoragePaths.rootPath;
			return;
		}
		setVarForKey(flagID, value);
	}
	
	public void stopBGM(Vector parameter){
		if(!m_pDisplay.m_pEngine.isSkipping()){
			if(m_sndBGM.pPlayer != null){
				float fadeout = GlobalMacro.ObjectToFloat(getValueForVariable(1083));
				float vol = 0;
				float channalVol = m_sndBGM.nChannelVol;
				float delta = channalVol/10;
				// Fades in 10 steps, each removing a tenth of the channel volume and sleeping
				// fadeout/60*100 ms: a fadeout of 30 gives 50 ms steps, 500 ms in all.
				if(fadeout != 0){
					for(int i = 0;i < 10; ++i){
						channalVol -= delta;
						synchronized (this) {
							m_sndBGM.pPlayer.setVolume(channalVol, channalVol);
							vol = (float)(fadeout/60*100);
						}
						try {
							Thread.sleep((long)vol);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String path = StoragePaths.rootPath;
					}
				}
				// Forces silence whether the fade ran or was skipped, and covers any float
				// remainder left by the steps.
				m_sndBGM.pPlayer.setVolume(0, 0);
			}
		}
		removeSound(0, 0);
		// Clears the fade-out time so a later stop does not fade unless it is set again.
		setOnlyVarValue(1083, 0);
	}
	
	public void stopSE(Vector parameter){
		int nIndex = GlobalMacro.ObjectToInt(PARAM(parameter, 0));
		if(!m_pDisplay.m_pEngine.isSkipping()){
			if (m_sndEFF[nIndex].pPlayer != null){
				float vol,time,fadeout = GlobalMacro.ObjectToInt(getValueForVariable(1084));
				float channalVol = m_sndEFF[nIndex].nChannelVol;
				float delta = channalVol/10;
				if(fadeout != 0){
					for(int i = 0; i < 10; ++i){
						channalVol -= delta;
						synchronized(this){
							m_sndEFF[nIndex].pPlayer.setVolume(channalVol, channalVol);
							vol = fadeout;
							time = (float) (vol/60 * 100);
						}
						try {
							Thread.sleep((long)time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String path = StoragePaths.rootPath;
					}
				}
				m_sndEFF[nIndex].pPlayer.setVolume(0, 0);
			}
		}
		removeSound(1, GlobalMacro.ObjectToInt(PARAM(parameter,0)));
		setOnlyVarValue(1084, 0);
	}
	
	public int sub(Vector parameter){
		String ref = GlobalMacro.toStringAny(PARAM(parameter, 0));
		String num = GlobalMacro.toStringAny(PARAM(parameter, 1));
		if(!ref.startsWith("$")){
			String path = StoragePaths.rootPath;
		}else{
			int pos = ref.length() - 1;
			while(pos >= 0 && ref.charAt(pos) != ')'){
				--pos;
			}
			// A reference looks like "$W(expr)": the key is the text from the fourth character up
			// to the last ')', so "$W(12)" evaluates "12". No ')' or an empty key leaves
			// everything unchanged.
			if(pos <= 3){
				String path = StoragePaths.rootPath;
			}else{
				Object key = evaluate(ref.substring(3, pos));
				Object src = evaluate(ref);
				Object minors = evaluate(num);
				Integer minos = GlobalMacro.ObjectToInt(src) - GlobalMacro.ObjectToInt(minors);
				
				if(ref.startsWith("$W")){
					if(m_database.setValueForVar(key, minos)){
						// When the variable also needs engine-side processing, the assignment is
						// parked in the m_needAssign fields and 1 tells the caller to finish it.
						if(isRequireKDProcess(0, key)){
							m_needAssignType = 0;
							m_needAssignKey = key;
							m_needAssignValue = minos;
							return 1;
						}
					}
				}else if(ref.startsWith("$T")){
					int index = GlobalMacro.ObjectToInt(key);
					m_threadVariables.set(index, minos);
				}
			}
		}
		// 0 means nothing more is required from the caller, including for malformed references.
		return 0;
	}
	
}
