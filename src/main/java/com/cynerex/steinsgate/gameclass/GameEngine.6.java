package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.paths.StoragePaths;
import app.script.ScriptHelper;
import app.texture.KDNode;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("ParserError")
public class GameEngine {
	Handler						handler = new Handler() {
											@Override
											public void handleMessage(Message msg) {
												// Message 1 comes from endMovie. It clears the movie
												// flag and commits a pending auto-save once before
												// the flag is reset.
												if (msg.what == 1) {// 处理完成
													m_pDisplay.m_bIsMovie = false;
													if (m_pDisplay.isAutoSave()) {
														commitAnimation(null);
														m_pDisplay.setAutoSave(false);
													}
													backupGamePhase();
													checkPurchase();
												}
											}
										};

	// [[global data
	public String				m_strName;

	public boolean				m_bIsReadLetterMode		= false;											// 是否是点击读字模式
	// ]]

	// [[variable for rendering
	public GameView				m_pDisplay;
	public RepeatableVideoView	m_movPlayer;
	// ]]

	// [[variables and methods for audio managements
	public GlobalMacro.BGMDATA	m_sndBGM				= new GlobalMacro.BGMDATA();

	public int					m_nBGMVolum;

	public GlobalMacro.SEDATA[]	m_sndEFF				= new GlobalMacro.SEDATA[3];
	public int					m_nEFFVolum;

	public boolean				m_fAdjustVolume;											// 是否自动调节音量
	// ]]

	// variable for message data
	public MESDATA				m_stMess				= new MESDATA();
	public Vector				m_arrHisMess;

	public Vector				m_arrGamePhase;

	public ScriptParser			m_pScriptParser;

	public int					m_isViewBackuped		= 0;											// 视频播放时是否替换了比较重的界面
	public int					m_isViewBackuped_3D		= 0;
	public double				theadWaitStartTime;
	public double				threadSleeepDuration;
	public Vector				m_threadVariables;

	public GameDatabase			m_database;

	// for every bit set in SV(52), update the post screen variables and flags of that slot
	public void SET_POST_SCREEN(Vector params) {
		// Only the lowest set bit among bits 0-7 is handled here, because the loop breaks after
		// it. Bits 8-15 are all handled in the second loop.
		int nMask = SV(52);
		int nSlot = 0;
		// For example, with mask 0x0105 only slot 0 runs here: variable 2408 is set to 21 and flag
		// 2400 is set. Bit 2 is ignored.
		for (int nFirst = 0; nFirst < 8; nFirst++) {
			if ((1 << nFirst & nMask) != 0) {
				setOnlyVarValue(nFirst * 20 + 2408, 21);
				setFlag(nFirst + 2400, true);
				break;
			}
		}
		// Bit 8+n selects slot n. That slot's variable 2610+20n is increased by 21 rather than
		// overwritten, and flag 2410+n is set.
		for (; nSlot < 8; nSlot++) {
			if ((256 << nSlot & nMask) != 0) {
				int nVarID = nSlot * 20 + 2610;
				setOnlyVarValue(nVarID, SV(nVarID) + 21);
				setFlag(nSlot + 2410, true);
			}
		}
	}

	public void SET_VAR_INT_VALUE(int nBase, int nIndex, int nStride, int nValue) {
		// The variable index is base + index × stride. For example, 2608 + 2 × 20 = 2648.
		setValueForVarWithIndex(nIndex * nStride + nBase, nValue);
	}

	public void SET_VAR_STRING_VALUE(int nBase, int nIndex, int nStride, String strValue) {
		setStringValueForVarWithIndex(nIndex * nStride + nBase, strValue);
	}

	public void SEWait(Vector params) {
		m_pDisplay.m_pEngine.isSkipping();
	}

	public void SEWaitHalf(Vector params) {
		m_pDisplay.m_pEngine.isSkipping();
	}

	public int SV(Integer nVarID) {
		return GlobalMacro.ObjectToInt(getValueForVariable(nVarID));
	}

	public Object SVS(Integer nVarID) {
		return getValueForVariable(nVarID);
	}

	public void SetCharaBodyType(Vector params) {
		m_pDisplay.setCharaBody();
	}

	public void SetPlayMode(Vector params) {
		int nMode = ScriptHelper.intParam(this, params, 0);
		switch (nMode) {
		case 0:
			m_pDisplay.setReadModeMark(0);
			break;
		case 1:
			// Modes 1 and 4 both use mark 2. Unknown modes leave the mark unchanged.
			m_pDisplay.setReadModeMark(2);
			break;
		case 2:
			m_pDisplay.setReadModeMark(3);
			break;
		case 3:
			m_pDisplay.setReadModeMark(1);
			break;
		case 4:
			m_pDisplay.setReadModeMark(2);
			break;
		default:
			break;
		}
	}

	public void SetRevMes(Vector params) {
		// Drops the oldest entry before adding the new one, so the history never grows past 102
		// entries.
		if (m_arrHisMess.size() > 101) {
			m_arrHisMess.remove(0);
		}
		// Deletes the voice file of the message being replaced before that message is dropped.
		String strVoc = m_stMess.strVoc;
		if (strVoc != null) {
			new File(StoragePaths.rootPath + "voices/" + strVoc + ".sdt").delete();
		}
		m_stMess = new MESDATA();
		m_stMess.strMes = GlobalMacro.toStringAny(PARAM(params, 0));
		m_arrHisMess.add(m_stMess);
		m_strName = null;
	}

	// rebuild variables 400-412: one bit per screen slot showing the character
	public void SyncBNO(Vector params) {
		// Clears all 13 variables first, because the bits below are only ever ORed in.
		for (int i = 0; i < 13; i++) {
			setValueForVarWithIndex(i + 400, 0);
		}
		for (int nSlot = 0; nSlot < 8; nSlot++) {
			// Slot n's name is read from variable 2618+20n. "NONE" and names with unlisted
			// prefixes add no bit.
			String strName = GlobalMacro.toStringAny(getValueForVariable(nSlot * 20 + 2618));
			if (strName.equals("NONE")) {
				continue;
			}
			int nChara;
			if (strName.startsWith("CRS_")) {
				nChara = 0;
			}
			else if (strName.startsWith("DAR_")) {
				nChara = 7;
			}
			else if (strName.startsWith("FEI_")) {
				nChara = 5;
			}
			else if (strName.startsWith("MAY_")) {
				nChara = 1;
			}
			else if (strName.startsWith("MOE_")) {
				nChara = 2;
			}
			else if (strName.startsWith("NAE_")) {
				nChara = 9;
			}
			else if (strName.startsWith("NAK_")) {
				nChara = 10;
			}
			else if (strName.startsWith("RUK_")) {
				nChara = 3;
			}
			else if (strName.startsWith("SUZ_")) {
				nChara = 4;
			}
			else if (strName.startsWith("TEN_")) {
				nChara = 8;
			}
			else {
				nChara = -1;
			}
			if (nChara != -1) {
				int nVarID = nChara + 400;
				// For example, a name starting "MAY_" in slot 3 sets bit 8 of variable 401.
				setValueForVarWithIndex(nVarID, GlobalMacro.ObjectToInt(getValueForVariable(nVarID)) | 1 << nSlot);
			}
		}
	}

	public void SystemMesSetMes(Vector params) {
		String strMes = GlobalMacro.toStringAny(PARAM(params, 0));
		m_pDisplay.drawSystemMes(strMes);
	}

	public void Thd_WaitTIM(Vector params) {
		// Thread variable 47 is divided by 60. A value of 870 gives 14.5.
		threadSleeepDuration = GlobalMacro.ObjectToInt(m_threadVariables.get(47)) / 60.0f;
		// Start time in milliseconds since the epoch.
		theadWaitStartTime = Calendar.getInstance().getTime().getTime();
	}

	public void TimeLeapInit(Vector params) {
		int nParam1 = ScriptHelper.intParam(this, params, 0);
		int nParam2 = ScriptHelper.intParam(this, params, 1);
		int nParam3 = ScriptHelper.intParam(this, params, 2);
		int nParam4 = ScriptHelper.intParam(this, params, 3);
		int nParam5 = ScriptHelper.intParam(this, params, 4);
		int nParam6 = ScriptHelper.intParam(this, params, 5);
		m_pDisplay.TimeLeapInit(nParam1, nParam2, nParam3, nParam4, nParam5, nParam6);
	}

	public Object VAR_INT_VALUE(int nBase, int nIndex, int nStride) {
		return getValueForVariable(nIndex * nStride + nBase);
	}

	public Object VAR_STRING_VALUE(int nBase, int nIndex, int nStride) {
		return getValueForVariable(nIndex * nStride + nBase);
	}

	public void WD_DRIFT(Vector params) {
		int nDrift = ScriptHelper.intParam(this, params, 0);
		int nWaitValue;
		String strMovie;
		switch (nDrift) {
		case 4:
			nWaitValue = 870;
			strMovie = "imv002";
			break;
		case 8:
			nWaitValue = 872;
			strMovie = "imv006";
			break;
		case 9:
			nWaitValue = 873;
			strMovie = "imv007";
			break;
		case 10:
			nWaitValue = 874;
			strMovie = "imv008";
			break;
		case 11:
			nWaitValue = 875;
			strMovie = "imv009";
			break;
		case 12:
			nWaitValue = 876;
			strMovie = "imv010";
			break;
		case 13:
			nWaitValue = 877;
			strMovie = "imv018";
			break;
		case 14:
			nWaitValue = 878;
			strMovie = "imv023";
			break;
		case 15:
			nWaitValue = 879;
			strMovie = "imv027";
			break;
		case 16:
			nWaitValue = 880;
			strMovie = "imv034";
			break;
		case 17:
			nWaitValue = 0;
			strMovie = "imv034b";
			break;
		case 18:
			nWaitValue = 881;
			strMovie = "imv036";
			break;
		case 19:
			nWaitValue = 882;
			strMovie = "imv037";
			break;
		case 21:
			nWaitValue = 883;
			strMovie = "imv039";
			break;
		default:
			nWaitValue = 0;
			strMovie = null;
			break;
		}
		// thread variable 47 is the wait read by Thd_WaitTIM
		if (GlobalMacro.intToBoolean(nWaitValue)) {
			m_threadVariables.set(47, nWaitValue);
		}
		if (strMovie != null) {
			// The phase is set before the movie starts. An unlisted drift plays nothing and leaves
			// the phase as it is.
			setGamePhase(27);
			playMovie(strMovie, false, 38, 0);
		}
	}

	public void attachKeyWait(Vector params) {
		m_pDisplay.attachKeyWait();
	}

	public void backupGamePhase() {
		// 父类的根据其他参数判断是否把阶段存入历史
	}

	public void beginAnimation(Vector params) {
		m_pDisplay.initAnimateValues();
	}

	public void buyProduct(int ii) {

	}

	public void call(Vector params) {
		String strScript = GlobalMacro.toStringAny(PARAM(params, 0));
		String strLabel = GlobalMacro.toStringAny(PARAM(params, 1));
		// The current position is pushed first so that end() can return to it.
		m_pScriptParser.push();
		m_pScriptParser.loadScript(strScript, strLabel, null);
	}

	public boolean canOpenExtra() {
		return false;
	}

	// adjust audio volume
	public void changeSoundVol(boolean bRecover) {
		if (!m_fAdjustVolume)
			return;

		try {
			// change BGM`s volum
			float fVolume;
			if (bRecover == true)
				fVolume = 1.0f;
			else
				fVolume = 0.5f;

			if (m_sndBGM.pPlayer != null) {
				// The result is master volume × factor × channel volume / 10000. For example, 80 ×
				// 0.5 × 100 / 10000 = 0.4.
				float fBgmVolume = (float) (m_nBGMVolum * fVolume * m_sndBGM.nChannelVol / 100.0f
						/ 100.0);
				m_sndBGM.pPlayer.setVolume(fBgmVolume, fBgmVolume);
			}
			// change EFF`s volume
			for (int i = 0; i < 3; i++) {
				if (m_sndEFF[i].pPlayer != null) {
					float fEfVolume = m_nEFFVolum * fVolume * m_sndEFF[i].nChannelVol
							/ 100.0f / 100.0f;
					m_sndEFF[i].pPlayer.setVolume(fEfVolume, fEfVolume);
				}
			}
		}
		catch (Exception e) {
			// Volume errors are only logged, so the change is dropped rather than raised.
			Log.i("test", "setvolume exeption=" + e.getMessage());
		}

	}

	public void check3DEffect(Canvas canvas) {
		GLSurfaceView vw3DEffect = m_pDisplay.m_vw3DEffect;
		if (vw3DEffect != null) {
			// Runs once per appearance of the 3D view. State 2 marks the hiding as done until the
			// view is gone.
			if (m_isViewBackuped_3D == 0) {
				int nViewTag = (Integer) vw3DEffect.getTag();
				m_pDisplay.hideViewBehindVideo(nViewTag);
				canvas.save();
				// Clears the canvas to transparent so the 3D view shows through.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.restore();
				KDNode vwTextPanel = m_pDisplay.m_vwTextPanel;
				if (vwTextPanel != null && !vwTextPanel.getIsHidden()) {
					m_pDisplay.m_vwTextPanel.setIsHidden(false);
					KDNode vwReadMode = m_pDisplay.m_vwReadMode;
					if (vwReadMode != null) {
						vwReadMode.setIsHidden(false);
					}
				}
				KDNode child = m_pDisplay.getChild(265);
				if (child != null) {
					child.setIsHidden(false);
				}
				m_isViewBackuped_3D = 2;
			}
		}
		else if (m_isViewBackuped_3D != 0) {
			m_pDisplay.showViewOverVideo();
			m_isViewBackuped_3D = 0;
		}
	}

	public void checkCG(Vector params) {
		String strLabel = GlobalMacro.toStringAny(PARAM(params, 0));
		// Jumps only when exactly 104 EV entries are released. Otherwise the script continues.
		if (m_database.getEVReleaseCount() == 104) {
			m_pScriptParser.gotoLabel(strLabel);
		}
	}

	public boolean checkEFF(int cid) {
		try {
			// An out-of-range cid throws, which is caught below, so the result is false.
			if (m_sndEFF[cid].pPlayer != null) {
				if (m_sndEFF[cid].pPlayer.isPlaying()) {
					double duration = m_sndEFF[cid].pPlayer.getDuration();
					double position = m_sndEFF[cid].pPlayer.getCurrentPosition();
					if (duration > position) {
						return true;
					}
				}
				else {
					return false;
				}
			}
		}
		catch (Exception e) {

		}
		return false;
	}

	public boolean checkEFFHalf(int cid) {
		try {
			if (m_sndEFF[cid].pPlayer != null) {
				if (m_sndEFF[cid].pPlayer.isPlaying()) {
					double duration = m_sndEFF[cid].pPlayer.getDuration();
					double position = m_sndEFF[cid].pPlayer.getCurrentPosition();
					// True while playback is in its first half. For example, with duration 4000
					// and position 1500, 2000 > 1500.
					if (duration / 2 > position) {
						return true;
					}
				}
			}
		}
		catch (Exception e) {

		}
		return false;
	}

	public boolean checkGCServer() {
		return true;
	}

	public void checkPurchase() {

	}

	public boolean checkVOCPlaying() {
		boolean result = false;
		return result;
	}

	public void checkVideoPlay(Canvas canvas) {
		try {
			if (m_movPlayer != null && m_movPlayer.isPlaying()) {
				// The views are hidden once per playback. State 2 stops this block from repeating
				// every frame.
				if (m_isViewBackuped == 0) {
					m_pDisplay.hideViewBehindVideo();
					canvas.save();
					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					canvas.restore();
					KDNode vwTextPanel = m_pDisplay.m_vwTextPanel;
					if (vwTextPanel != null) {
						vwTextPanel.setIsHidden(false);
						KDNode vwReadMode = m_pDisplay.m_vwReadMode;
						if (vwReadMode != null) {
							vwReadMode.setIsHidden(false);
						}
					}
					KDNode child = m_pDisplay.getChild(265);
					if (child != null) {
						child.setIsHidden(false);
					}
					KDNode phoneMovieView = m_pDisplay.phoneMovieView;
					if (phoneMovieView != null) {
						phoneMovieView.setIsHidden(false);
					}
					KDNode phoneAttachView = m_pDisplay.phoneAttachView;
					if (phoneAttachView != null) {
						phoneAttachView.setIsHidden(false);
					}
					KDNode dateView = m_pDisplay.m_dateView;
					if (dateView != null) {
						dateView.setIsHidden(false);
					}
					SpecialEffect specialEffect = m_pDisplay.m_specialEffect;
					if (specialEffect != null && specialEffect.timeleapLayer != null) {
						BGLayer[] bgBuf = m_pDisplay.m_BGBUF;
						if (bgBuf[7] != null) {
							bgBuf[7].setIsHidden(false);
							m_pDisplay.m_specialEffect.timeleapLayer.setIsHidden(false);
						}
						MASKLayer[] maskBuf = m_pDisplay.m_MASKBUF;
						if (maskBuf[2] != null) {
							maskBuf[2].setIsHidden(false);
						}
					}
					m_isViewBackuped = 2;
				}
			}
			else if (m_isViewBackuped != 0 && m_movPlayer == null) {
				m_pDisplay.showViewOverVideo();
				m_isViewBackuped = 0;
			}
		}
		catch (Exception e) {
			// On any error the views are restored so the screen does not stay hidden.
			if (m_isViewBackuped != 0) {
				m_pDisplay.showViewOverVideo();
				m_isViewBackuped = 0;
			}
		}
	}

	public boolean checkVoicePak(int voiceLabel) {
		File file = new File(StoragePaths.rootPath
				+ String.format("voice%02d.pak", voiceLabel));
		if (!file.exists())
			return false;

		long fileSize = file.length();
		// Labels 0 and 1 map to entries 4 and 5. Labels from 2 on map to entries 7 onward, so
		// entry 6 is skipped.
		int nOffset = voiceLabel >= 2 ? 5 : 4;
		// A pack counts as present only when its size matches exactly.
		return fileSize == GlobalMacro.gResourceData[voiceLabel + nOffset];
	}

	public void clearGamePhase() {
		m_arrGamePhase.removeAllElements();
	}

	public void commitAnimation(Vector params) {
		m_pDisplay.m_pEngine.isSkipping();
		// Redraws with animation only when not skipping.
		m_pDisplay.redrawGameView(!m_pDisplay.m_pEngine.isSkipping());
		m_pDisplay.clearAnimateValues();
		// Animation commit always leaves read-letter mode.
		m_bIsReadLetterMode = false;
	}

	public void copyBG(Vector params) {
		// Script indices are 1-based expressions and are converted to 0-based here.
		int nFrom = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 0)))) - 1;
		int nTo = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 1)))) - 1;
		m_pDisplay.copyBG(nFrom, nTo);
	}

	public void copyCHA(Vector params) {
		int nFrom = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 0)))) - 1;
		int nTo = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 1)))) - 1;
		m_pDisplay.copyCHA(nFrom, nTo);
	}

	public void copyCHAPri(Vector params) {

	}

	public void downloadVoice(int voiceLabel) {

	}

	// return from a called script, or stop when nothing is left on the stack
	public void end(Vector params) {
		HashMap map = m_pScriptParser.pop();
		// A null frame means the call stack is empty, so the script stops.
		if (map == null) {
			stopScript();
			return;
		}
		// These keys must match the saved frame exactly, including "SciptName".
		String strScript = GlobalMacro.toStringAny(map.get("SciptName"));
		Object lineNumber = map.get("lineNumber");
		Vector scriptContent = (Vector) map.get("ScriptContent");
		m_pScriptParser.loadScript(strScript, GlobalMacro.ObjectToInt(lineNumber), scriptContent);
	}

	public void endMovie(Vector params) {
		Message message = new Message();
		message.what = 1;
		// Posts the completion to the handler so the work runs on the thread that created the
		// engine.
		handler.sendMessage(message);
	}
}
