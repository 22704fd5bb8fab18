/*
 * Builds and runs the settings screen: two pages of controls whose callbacks write straight into
 * the shared GameEngine settings and, where a sound is playing, push the new level to its player
 * at once. initConfigView must run first, because it sets the engine and the voice name and key
 * lists and adds the first page. initLayout builds whichever page pageNum selects; btnClick,
 * sliderAction and sliderAction1 are found by name through addTarget and react by tag. Switching
 * pages fades a new layout in over the old one, and onfadeRemoveEnd then drops the old one, so
 * m_oldView always holds the layout that the next reset or switch replaces.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.SequenceAction;
import engine.core.actions.instant.CallbackAction;

import app.texture.KDNode;
import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.SGView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.SliderLayer;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Rect2;
import org.kd.types.Size;

/**
 * A full-screen view that builds its controls in code and dispatches every click and slider move
 * by tag; buttons in the 2562–2582 range go to btnClick.
 */
public class ConfigView extends SGView {

	/**
	 * Each main-page slider is 281 by 30 pixels and starts at SLD_POS_X, SLD_POS_Y.
	 */
	public static final int SLD_TOTAL_W = 281;
	public static final int SLD_TOTAL_H = 30;

	// btn size define
	public static final int BTN_W = 177;
	public static final int BTN_H = 60;
	public static final int RSET_BTN_W = 213;
	public static final int RSET_BTN_H = 49;

	// pos define
	public static final int SLD_POS_X = 375;
	public static final int SLD_POS_Y = 251;
	public static final int RSET_POS_X = 108;
	public static final int RSET_POS_Y = 420;
	
	/**
	 * Voice rows are tagged CELL_TAG plus their row index, so row 3 gets 10003; their sliders
	 * carry the bare index.
	 */
	public static final int CELL_TAG = 10000;
	
	/**
	 * The vertical step between main-page sliders, so the four rows sit at y 251, 292, 333 and
	 * 374.
	 */
	public static final int SLD_BTN_VS = 41;
	public GameEngine m_pEngine;
	/**
	 * The layout root now on screen. A reset removes it and rebuilds it, and onfadeRemoveEnd
	 * replaces it after a page switch.
	 */
	public KDView m_oldView;
	/**
	 * 0 selects the main page in initLayout; any other value selects the per-voice volume page.
	 */
	public int pageNum;

	public ScrollLayer voiceListView;

	/**
	 * The display names for the voice rows, in the same order as voiceKeys, so row i shows
	 * voiceList[i] and adjusts voiceKeys[i].
	 */
	public ArrayList voiceList;
	public ArrayList voiceKeys;
	public Array voiceIconList;
	
	/**
	 * Each setting here has a pair of buttons; exactly one button in each pair shows the check
	 * image, and btnClick moves the check when the other one is pressed.
	 */
	public TitledButton phoneTrigger;
	public TitledButton adjustVolume;
	public TitledButton tips;
	public TitledButton phoneTrigger1;
	public TitledButton adjustVolume1;
	public TitledButton tips1;

	/**
	 * Handles every button on both pages, using the button's tag as the switch key; it returns
	 * nothing and ignores tags it does not list.
	 */
	public void btnClick(Object sender) {
		ViewState state1 = ViewState.Selected;
		ViewState state2 = ViewState.Normal;
		Texture texture;
		TitledButton selectButton = (TitledButton) sender;
		switch (selectButton.getTag()) {

		// Close: the settings are saved before the close event goes to the engine, so they are
		// stored before the screen leaves.
		case 2562:
			m_pEngine.saveSystemData();
			m_pEngine.eventProcess(selectButton.getTag());
			break;
		case 2563:
			// The reset button acts only on the page now shown: page 0 restores the general
			// defaults, and the voice page restores the per-character volumes.
			if (pageNum == 0) {
				{
					m_pEngine.m_messageSpeed = 40;
					m_pEngine.m_nVOCVolum = 50;
					m_pEngine.m_nEFFVolum = 50;
					m_pEngine.m_nBGMVolum = 50;
					m_pEngine.m_fAutoSaveForScene = true;
					m_pEngine.m_fAutoSaveForPhoneCall = true;
					m_pEngine.m_fAutoSaveForNewMail = true;
					m_pEngine.m_fPhoneTrigger = true;
					m_pEngine.setFlag(3998, true);
					m_pEngine.m_fTipsInfo = true;
					if(m_pEngine.m_sndBGM.pPlayer != null) {
						// Live volume is the setting percent times the channel percent, scaled to
						// 0..1; for example 50 × 100 / 100 / 100 gives 0.5. The effect volume is
						// applied the same way to each of the three effect channels.
						float value = (float) (1.0 * m_pEngine.m_nBGMVolum * m_pEngine.m_sndBGM.nChannelVol / 100 / 100);
						m_pEngine.m_sndBGM.pPlayer.setVolume(value, value);
					}//if
					if(m_pEngine.m_sndEFF[0].pPlayer != null) {
						float value = (float) (1.0 * m_pEngine.m_nEFFVolum * m_pEngine.m_sndEFF[0].nChannelVol / 100 / 100);
						m_pEngine.m_sndEFF[0].pPlayer.setVolume(value, value);
					}//if
					if(m_pEngine.m_sndEFF[1].pPlayer != null) {
						float value = (float) (1.0 * m_pEngine.m_nEFFVolum * m_pEngine.m_sndEFF[1].nChannelVol / 100 / 100);
						m_pEngine.m_sndEFF[1].pPlayer.setVolume(value, value);
					}//if
					if(m_pEngine.m_sndEFF[2].pPlayer != null) {
						float value = (float) (1.0 * m_pEngine.m_nEFFVolum * m_pEngine.m_sndEFF[2].nChannelVol / 100 / 100);
						m_pEngine.m_sndEFF[2].pPlayer.setVolume(value, value);
					}//if
				}
			}
			else {
				// On the voice page, OKA_ goes back to 100 and every other key goes back to 70.
				Iterator<String> iterator = voiceKeys.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if(key.equals("OKA_")) {
						m_pEngine.setVolume(100.0f, key);
					}
					else {
						m_pEngine.setVolume(70.0f, key);
					}
				}//while
			}
			// The layout is rebuilt at once without a fade, so the controls pick up the values
			// just reset.
			m_oldView.removeFromParentAndCleanup(true);
			addSubview(m_oldView = initLayout());
			break;
		case 2564:
			// Page switch: the new layout starts fully transparent on top of the old one, fades to
			// 255 over half a second, and only then does onfadeRemoveEnd remove the old layout.
			pageNum = 1;
			KDView layout1 = initLayout();
			layout1.setOpacity(0);
			addSubview(layout1);
			SequenceAction action = SequenceAction.actions(AlphaToAction.action(0.5f,255),
			CallbackAction.action(this, "onfadeRemoveEnd"));
			layout1.runAction(action);
			break;
		case 2565:
			pageNum = 0;
			KDView layout2 = initLayout();
			layout2.setOpacity(0);
			addSubview(layout2);
			SequenceAction action1 = SequenceAction.actions(AlphaToAction.action(0.5f,255),
			CallbackAction.action(this, "onfadeRemoveEnd"));
			layout2.runAction(action1);
			break;
		// The two buttons in each pair set the same engine field to opposite values. The pressed
		// button gets the check image, and its partner's image is cleared so only one looks
		// selected.
		case 2566:
			m_pEngine.m_fPhoneTrigger = true;
			m_pEngine.setFlag(3998, true);
			selectButton.setImage(Texture.load("btnCheck1"), state2);
			selectButton = phoneTrigger1;
			selectButton.setImage(null, state2);
			break;
		case 2567:
			m_pEngine.m_fPhoneTrigger = false;
			m_pEngine.setFlag(3998, false);
			selectButton.setImage(Texture.load("btnCheck1"), state2);
			selectButton = phoneTrigger;
			selectButton.setImage(null, state2);
			break;
		case 2568:
			m_pEngine.m_fAdjustVolume = true;
			selectButton.setImage(Texture.load("btnCheck1"), state2);
			selectButton = adjustVolume1;
			selectButton.setImage(null, state2);
			break;
		case 2569:
			m_pEngine.m_fAdjustVolume = false;
			selectButton.setImage(Texture.load("btnCheck1"), state2);
			selectButton = adjustVolume;
			selectButton.setImage(null, state2);
			break;
		case 2570:
			m_pEngine.m_fTipsInfo = true;
			selectButton.setImage(Texture.load("btnCheck1"), state2);
			selectButton = tips1;
			selectButton.setImage(null, state2);
			break;
		case 2571:
			m_pEngine.m_fTipsInfo = false;
			selectButton.setImage(Texture.load("btnCheck1"), state2);
			selectButton = tips;
			selectButton.setImage(null, state2);
			break;
		case 2572:
			// Single checkboxes flip their engine flag, and the check image then follows the new
			// value.
			m_pEngine.m_fAutoSaveForScene = !m_pEngine.m_fAutoSaveForScene;
			if (m_pEngine.m_fAutoSaveForScene) {
				selectButton.setImage(Texture.load("btnCheck1"), state2);
			} else {
				selectButton.setImage(null, state2);
			}
			break;
		case 2573:
			m_pEngine.m_fAutoSaveForPhoneCall = !m_pEngine.m_fAutoSaveForPhoneCall;
			if (m_pEngine.m_fAutoSaveForPhoneCall) {
				selectButton.setImage(Texture.load("btnCheck1"), state2);
			} else {
				selectButton.setImage(null, state2);
			}
			break;
		case 2574:
			m_pEngine.m_fAutoSaveForNewMail = !m_pEngine.m_fAutoSaveForNewMail;
			if (m_pEngine.m_fAutoSaveForNewMail) {
				selectButton.setImage(Texture.load("btnCheck1"), state2);
			} else {
				selectButton.setImage(null, state2);
			}
			break;
			
		case 2579:
			// Screen mode alternates between 0 and 1. The normal and selected images are swapped,
			// so the selected image always previews the other mode.
			if (m_pEngine.m_nScreenMode == 0) {
				m_pEngine.m_nScreenMode = 1;
				selectButton.setImage(Texture.load("btnfull_2"), state2);
				texture = Texture.load("btnfull_1");
			} else {
				m_pEngine.m_nScreenMode = 0;
				selectButton.setImage(Texture.load("btnfull_1"), state2);
				texture = Texture.load("btnfull_2");
			}
			selectButton.setImage(texture, state1);
			// the screen mode is kept on the renderer
			GameRenderer.getInstance();
			GameRenderer.screenMode = m_pEngine.m_nScreenMode;
			// After the renderer has the new mode, event 2580 goes to the engine.
			m_pEngine.eventProcess(2580);
			break;
		case 2581:
			// The message is sent to the engine's display handler; the view itself does nothing
			// more here.
			m_pEngine.m_pDisplay.sendMessage(20, 0L);
			break;
		case 2582:
			// Flips sensor detection; the image shown is btnSensorDetect2 when it is on and
			// btnSensorDetect when it is off, matching initLayout.
			if (m_pEngine.m_fSensorDetect) {
				m_pEngine.m_fSensorDetect = false;
				texture = Texture.load("btnSensorDetect");
			}
			else {
				m_pEngine.m_fSensorDetect = true;
				texture = Texture.load("btnSensorDetect2");
			}
			selectButton.setImage(texture, state2);
			break;
		}
	}

	/**
	 * The back key saves and sends the same event as the close button. It still returns false
	 * whatever the key.
	 */
	@Override
	public boolean kdKeyDown(int code, KeyEvent event) {
		if (code == KeyEvent.KEYCODE_BACK) {
			m_pEngine.saveSystemData();
			m_pEngine.eventProcess(2562);
		}
		return false;
	}

	/**
	 * Stores a main-page slider's 0–100 offset in the engine setting its tag selects (2575 to
	 * 2578, set in initLayout as index plus 2575) and, for the volumes, applies it to any player
	 * now loaded.
	 */
	public void sliderAction(Object sender) {
		SliderLayer sliderLayer = (SliderLayer) sender;
		int currentOffset = sliderLayer.getCurrentOffset();
		switch (sliderLayer.getTag()) {
		case 2575:// text speed
			m_pEngine.m_messageSpeed = currentOffset;
			break;
		case 2576:// voc volume
			{
				m_pEngine.m_nVOCVolum = currentOffset;
				if (m_pEngine.m_sndVOC.pPlayer != null) {
					// Voice volume is scaled by the speaking character's own setting as well as
					// the global slider; both are percents, as in playVOC.
					float volume = m_pEngine.getVolume(m_pEngine.m_stMess.strVoc) * currentOffset / 100.0f / 100.0f;
					m_pEngine.m_sndVOC.pPlayer.setVolume(volume, volume);
				}//if
			}
			break;
		case 2577:// bgm volume
			{
				m_pEngine.m_nBGMVolum = currentOffset;
				if (m_pEngine.m_sndBGM.pPlayer != null) {
					// For example, a slider at 80 on a channel at 50 gives 80 × 50 / 10000 = 0.4.
					float value = (float) (1.0 * currentOffset * m_pEngine.m_sndBGM.nChannelVol / 100 / 100);
					m_pEngine.m_sndBGM.pPlayer.setVolume(value, value);
				}//if
			}
			break;
		case 2578:// eff volume
			{
				m_pEngine.m_nEFFVolum = currentOffset;
				if (m_pEngine.m_sndEFF[0].pPlayer != null) {
					float value = (float) (1.0 * currentOffset * m_pEngine.m_sndEFF[0].nChannelVol / 100 / 100);
					m_pEngine.m_sndEFF[0].pPlayer.setVolume(value, value);
				}//if
				if (m_pEngine.m_sndEFF[1].pPlayer != null) {
					float value = (float) (1.0 * currentOffset * m_pEngine.m_sndEFF[1].nChannelVol / 100 / 100);
					m_pEngine.m_sndEFF[1].pPlayer.setVolume(value, value);
				}//if
				if (m_pEngine.m_sndEFF[2].pPlayer != null) {
					float value = (float) (1.0 * currentOffset * m_pEngine.m_sndEFF[2].nChannelVol / 100 / 100);
					m_pEngine.m_sndEFF[2].pPlayer.setVolume(value, value);
				}//if
			}
			break;
		default:
		}
	}
	
	/**
	 * Runs as the fade callback: it removes the layout that was on screen, then casts the sender
	 * to KDView and keeps it as m_oldView. The callback's sender must therefore be the layout that
	 * faded in.
	 */
	public void onfadeRemoveEnd(Object sender){
		m_oldView.removeFromParentAndCleanup(true);
		m_oldView = (KDView) sender;
	}
	
	
	/**
	 * Handles a voice-page slider: it saves that character's volume, updates the row's check
	 * image, and re-applies the voice volume to the line now playing.
	 */
	public void sliderAction1(Object sender) {
		
		SliderLayer sliderLayer = (SliderLayer) sender;
		// the row index is the slider's tag (cellForRowAtIndexPath)
		int nIndex = sliderLayer.getTag();
		
		String keyStr = (String) voiceKeys.get(nIndex);
		int nCurVolume = sliderLayer.getCurrentOffset();
		// The volume before this change is read first, so it can be compared with the new one
		// below.
		int nProVolume = GlobalMacro.ObjectToInt(m_pEngine.getVolume(keyStr));
		m_pEngine.setVolume(nCurVolume, keyStr);
		
		// The check image in the row, tagged 300, is looked up through the slider's parent only
		// when the volume crosses zero. For example, going from 0 to 20 shows it and going from 30
		// to 40 leaves it alone; it is visible exactly when the volume is not zero.
		if ((nCurVolume == 0 && nProVolume != 0) || (nProVolume == 0 && nCurVolume != 0)) {
			KDView uiPar = (KDView) sliderLayer.getParent();
			AnimatedImageView imageView=(AnimatedImageView) uiPar.getChild(300);
			imageView.setVisible(nCurVolume != 0);
		}
		
		// The playing voice is rescaled by its own character volume and the global voice volume;
		// for example 70 × 50 / 100 / 100 gives 0.35.
		if (m_pEngine.m_sndVOC.pPlayer != null) {
			float volume = m_pEngine.getVolume(m_pEngine.m_stMess.strVoc);
			m_pEngine.m_sndVOC.pPlayer.setVolume((float)(volume*m_pEngine.m_nVOCVolum / 100.0 / 100.0), (float) (volume*m_pEngine.m_nVOCVolum / 100.0 / 100.0));
		}// if
	}
	
	/**
	 * Sets up the view on an 800 by 480 frame, stores the engine, fills the name and key lists and
	 * adds the first page. It returns this view.
	 */
	public Object initConfigView(GameEngine pEngine) {
		setFrame(0, 0, 800, 480);
		
		this.m_pEngine = pEngine;
		
		voiceList = new ArrayList<String>();

		// Names are chosen by language index 0, 1 or 2; any other index adds no names.
		switch (GlobalMacro.getLangIndex()) {
		case 0:
			voiceList.add("岡部倫太郎");
			voiceList.add("椎名まゆり");
			voiceList.add("橋田至");
			voiceList.add("牧瀬紅莉栖");
			voiceList.add("桐生萌郁");
			voiceList.add("漆原るか");
			voiceList.add("フェイリス");
			voiceList.add("阿万音鈴羽");
			voiceList.add("天王寺裕吾");
			voiceList.add("天王寺綯");
			voiceList.add("4\u00b0C");
			voiceList.add("その他男");
			voiceList.add("その他女");
			break;
		case 1:
			voiceList.add("Rintaro Okabe");
			voiceList.add("Mayuri Shiina");
			voiceList.add("Itaru Hashida");
			voiceList.add("Kurisu Makise");
			voiceList.add("Moeka Kiryu");
			voiceList.add("Luka Urushibara");
			voiceList.add("Faris Nyannyan");
			voiceList.add("Suzuha Amane");
			voiceList.add("Yuugo Tennouji");
			voiceList.add("Nae Tennouji");
			voiceList.add("4\u00b0C");
			voiceList.add("Other Male");
			voiceList.add("Other Female");
			break;
		case 2:
			voiceList.add("오카베 린타로");
			voiceList.add("시이나 마유리");
			voiceList.add("하시다 이타루");
			voiceList.add("마키세 크리스");
			voiceList.add("키류 모에카");
			voiceList.add("우루시바라 루카");
			voiceList.add("페이리스");
			voiceList.add("아마네 스즈하");
			voiceList.add("텐노지 유고");
			voiceList.add("텐노지 나에");
			voiceList.add("4\u00b0C");
			voiceList.add("기타 남자");
			voiceList.add("기타 여자");
			break;
		}

		// Thirteen keys, one for each row that initLayout creates (dcount), in the same order as
		// the names and as the icons voice_icon1 to voice_icon13.
		voiceKeys = new ArrayList<String>();
		voiceKeys.add("OKA_");
		voiceKeys.add("MAY_");
		voiceKeys.add("DAR_");
		voiceKeys.add("CRS_");
		voiceKeys.add("MOE_");
		voiceKeys.add("RUK_");
		voiceKeys.add("FEI_");
		voiceKeys.add("SUZ_");
		voiceKeys.add("TEN_");
		voiceKeys.add("MAR_");
		voiceKeys.add("SDO_");
		voiceKeys.add("MAN_");
		voiceKeys.add("WOMAN");

		setTag(2560);
		// This layout becomes m_oldView, so a later reset or page switch can remove it.
		addSubview(m_oldView = initLayout());
		return this;
	}

	/**
	 * Builds a new, detached layout root for the current pageNum, sized to this view, and returns
	 * it. The caller adds it and removes the old one. Both pages also get the reset, close and
	 * screen-mode buttons.
	 */
	public KDView initLayout() {
		ViewState state1 = ViewState.Selected;
		ViewState state2 = ViewState.Normal;

		KDView rootView = new KDView();
		rootView.setFrame(Rect2.make(0, 0, getFrame().size.width, getFrame().size.height));

		// Every button and slider is created again on each call, so the stored button fields
		// always point at the latest layout.
		if (pageNum == 0) {
			AnimatedImageView backImage = new AnimatedImageView();
			backImage.initWithImage(Texture.load("bgConfig"));
			backImage.setFrame(getFrame());
			rootView.addSubview(backImage);

			phoneTrigger = new TitledButton();
			phoneTrigger.setFrame((int)533, (int)60, (int) 55, (int) 41);
			
			phoneTrigger1 = new TitledButton();
			phoneTrigger1.setFrame((int)625, (int)60, (int) 55, (int) 41);
			
			// The check goes on the first button of a pair when the engine flag is true and on the
			// second when it is false.
			if (m_pEngine.m_fPhoneTrigger) {
				phoneTrigger.setImage(Texture.load("btnCheck1"), state2);
			} else {
				phoneTrigger1.setImage(Texture.load("btnCheck1"), state2);
			}

			phoneTrigger.setTag(2566);
			phoneTrigger1.setTag(2567);
			phoneTrigger.addTarget(this, "btnClick");
			phoneTrigger1.addTarget(this, "btnClick");
			rootView.addSubview(phoneTrigger);
			rootView.addSubview(phoneTrigger1);

			adjustVolume = new TitledButton();
			adjustVolume.setFrame((int)533, (int)102, (int) 55, (int) 41);
			
			adjustVolume1 = new TitledButton();
			adjustVolume1.setFrame((int)625, (int)102, (int) 55, (int) 41);
			
			if (m_pEngine.m_fAdjustVolume) {
				adjustVolume.setImage(Texture.load("btnCheck1"), state2);
			} else {
				adjustVolume1.setImage(Texture.load("btnCheck1"), state2);
			}
			
			adjustVolume.setTag(2568);
			adjustVolume1.setTag(2569);
			adjustVolume.addTarget(this, "btnClick");
			adjustVolume1.addTarget(this, "btnClick");
			rootView.addSubview(adjustVolume);
			rootView.addSubview(adjustVolume1);

			tips = new TitledButton();
			tips.setFrame((int)533, (int)145, (int) 55, (int) 41);
			
			tips1 = new TitledButton();
			tips1.setFrame((int)625, (int)145, (int) 55, (int) 41);
			
			if (m_pEngine.m_fTipsInfo) {
				tips.setImage(Texture.load("btnCheck1"), state2);
			} else {
				tips1.setImage(Texture.load("btnCheck1"), state2);
			}
			
			tips.setTag(2570);
			tips1.setTag(2571);
			tips.addTarget(this, "btnClick");
			tips1.addTarget(this, "btnClick");
			rootView.addSubview(tips);
			rootView.addSubview(tips1);

			// The three auto-save checkboxes show the check image only while their flag is set,
			// and btnClick toggles it.
			TitledButton checkBox1 = new TitledButton();
			checkBox1.setFrame((int)316, (int)186, (int) 55, (int) 41);
			if (m_pEngine.m_fAutoSaveForScene) {
				checkBox1.setImage(Texture.load("btnCheck1"), state2);
			}
			checkBox1.setTag(2572);
			checkBox1.addTarget(this, "btnClick");
			rootView.addSubview(checkBox1);

			TitledButton checkBox2 = new TitledButton();
			checkBox2.setFrame((int)445, (int)186, (int) 55, (int) 41);
			if (m_pEngine.m_fAutoSaveForPhoneCall) {
				checkBox2.setImage(Texture.load("btnCheck1"), state2);
			}
			checkBox2.setTag(2573);
			checkBox2.addTarget(this, "btnClick");
			rootView.addSubview(checkBox2);

			TitledButton checkBox3 = new TitledButton();
			checkBox3.setFrame((int)593, (int)186, (int) 55, (int) 41);
			if (m_pEngine.m_fAutoSaveForNewMail) {
				checkBox3.setImage(Texture.load("btnCheck1"), state2);
			}
			checkBox3.setTag(2574);
			checkBox3.addTarget(this, "btnClick");
			rootView.addSubview(checkBox3);

			TitledButton detailBtn = new TitledButton();
			detailBtn.setFrame((int)241, (int)312, (int) 80, (int) 28);
			detailBtn.setImage(Texture.load("detailSetting"), state2);
			detailBtn.setImage(Texture.load("detailSetting1"), state1);
			detailBtn.addTarget(this, "btnClick");
			detailBtn.setTag(2564);
			rootView.addSubview(detailBtn);

			TitledButton languageBtn = new TitledButton();
			languageBtn.setFrame(Rect2.make(630, 30, 78, 43));
			languageBtn.setTag(2582);
			languageBtn.setImage(Texture.load(m_pEngine.m_fSensorDetect ? "btnSensorDetect2" : "btnSensorDetect"), state2);
			languageBtn.addTarget(this, "btnClick");
			rootView.addSubview(languageBtn);

			TitledButton btnSet = new TitledButton();
			btnSet.setFrame((int)340, (int)20, (int) 158, (int)20);
			btnSet.setImage(Texture.load("btnInit_1"), state2);
			btnSet.setImage(Texture.load("btnInit_2"), state1);
			btnSet.addTarget(this, "btnClick");
			btnSet.setTag(2581);
			rootView.addSubview(btnSet);
			
			int mProSliderId;
			Rect2 rect = null;
			SliderLayer slider = null;
			// Builds four sliders, one per main-page setting, each over the range 0 to 100 and
			// starting at the stored value.
			for (int i = 0; i < 4; i++) {
				rect = Rect2.make(SLD_POS_X,
						SLD_POS_Y + SLD_BTN_VS * i, SLD_TOTAL_W, SLD_TOTAL_H);
				slider = new SliderLayer();
				slider.setFrame(rect);
				switch (i) {
				case 0:
					mProSliderId = m_pEngine.m_messageSpeed; // text speed
					break;
				case 1:
					mProSliderId = m_pEngine.m_nVOCVolum; // voc volume
					break;
				case 2:
					mProSliderId = m_pEngine.m_nBGMVolum; // bgm volume
					break;
				case 3:
					mProSliderId = m_pEngine.m_nEFFVolum; // eff volume
					break;
				default:
					mProSliderId = 0;
					break;
				}
				slider.setEndImage(Texture.load("slider"));
				slider.setStartImage(Texture.load("slider"));
				slider.setTrackImage(Texture.load("mslider"));
				slider.setMinOffset(0);
				slider.setMaxOffset(100);
				slider.setClampedOffset(mProSliderId);
				slider.addTarget(this, "sliderAction");
				// The tag is i + 2575, so slider 0 (text speed) gets 2575, which matches the cases
				// in sliderAction.
				slider.setTag(i + 2575);
				rootView.addSubview(slider);
			}
		} else {
			AnimatedImageView backImage = new AnimatedImageView();
			backImage.initWithImage(Texture.load("bgConfig1"));
			backImage.setFrame(getFrame());
			rootView.addSubview(backImage);
			
			// The voice list has 13 rows, each 60 high on a 70-pixel pitch, so the content is 70 ×
			// 13 = 910 high inside a 300-high scroll area.
			int dcount = 13;
			
			ScrollLayer listView = new ScrollLayer();
			listView.setFrame(Rect2.make(117, 80, 600, 300));
			for (int i = 0; i < dcount; i++) {
				KDNode pScrollNode = cellForRowAtIndexPath(i,Rect2.make(0, 70 * i, 564, 60));
				pScrollNode.setTag(CELL_TAG + i);
				listView.addScrollData(pScrollNode);
			}
			listView.setScrollContentSize(Size.make(564.0f, 70.0f  * dcount));
			rootView.addSubview(listView);

			TitledButton closeBtn = new TitledButton();
			closeBtn.setFrame(Rect2.make(539, 30, 141, 49));
			closeBtn.setTag(2565);
			closeBtn.setImage(Texture.load("btnSettingBack"), state2);
			closeBtn.setImage(Texture.load("btnSettingBack1"), state1);
			closeBtn.addTarget(this, "btnClick");
			rootView.addSubview(closeBtn);
		}

		// Reset is added on both pages; btnClick checks pageNum to decide what it resets.
		TitledButton backBtn = new TitledButton();
		backBtn.setFrame(Rect2.make(RSET_POS_X,
				RSET_POS_Y, RSET_BTN_W, RSET_BTN_H));
		backBtn.setTag(2563);
		backBtn.setImage(Texture.load("btnReset1"), state2);
		backBtn.setImage(Texture.load("btnReset2"), state1);
		backBtn.addTarget(this, "btnClick");
		rootView.addSubview(backBtn);
		
		TitledButton closeBtn = new TitledButton();
		closeBtn.setFrame(Rect2.make(642, 440, 158, 33));
		closeBtn.setTag(2562);
		closeBtn.setImage(Texture.load("btnClose_x"), state2);
		closeBtn.setImage(Texture.load("btnClose"), state1);
		closeBtn.addTarget(this, "btnClick");
		rootView.addSubview(closeBtn);

		TitledButton fullBtn = new TitledButton();
		fullBtn.setFrame(Rect2.make(400, 435, 174, 26));
		fullBtn.setTag(2579);
		Texture texture;
		// The button's normal image shows the current mode and its selected image shows the other
		// mode, as in the 2579 case of btnClick.
		if (m_pEngine.m_nScreenMode == 1) {
			fullBtn.setImage(Texture.load("btnfull_2"), state2);
			texture = (Texture.load("btnfull_1"));
		} else {
			fullBtn.setImage(Texture.load("btnfull_1"), state2);
			texture = (Texture.load("btnfull_2"));
		}
		fullBtn.setImage(texture, state1);
		fullBtn.addTarget(this, "btnClick");
		// The mode button is disabled when the renderer's screen is 800 or fewer pixels wide.
		if (GameRenderer.getInstance().getScreenSize().width <= 800) {
			fullBtn.setEnabled(false);
		}
		rootView.addSubview(fullBtn);

		return rootView;
	}
	
	/**
	 * Builds one voice row: its bar, slider, icon, check image, name and min/max labels. The row
	 * index picks the name, the key and the icon.
	 */
	public KDView cellForRowAtIndexPath(int nIndex,Rect2 pcellFrame) {
		KDView itemView = new KDView();
		itemView.setFrame(pcellFrame);

		AnimatedImageView mainLine = new AnimatedImageView();
		mainLine.setFrame(Rect2.make(230, 37, 360, 10));
		mainLine.setImage(Texture.load("slideBar"));
		itemView.addSubview(mainLine);

		SliderLayer slider = new SliderLayer();
		slider.setFrame(Rect2.make(220,
				25, 295, 30));
		slider.setEndImage(Texture.load("slider"));
		slider.setStartImage(Texture.load("slider"));
		slider.setTrackImage(Texture.load("mslider"));
		slider.setMinOffset(0);
		slider.setMaxOffset(100);
		
		slider.addTarget(this, "sliderAction1");
		// The slider's tag is the bare row index, which sliderAction1 uses to look up voiceKeys.
		slider.setTag(nIndex);
		itemView.addSubview(slider);

		AnimatedImageView sliderHead = new AnimatedImageView();
		sliderHead.setFrame(Rect2.make(20, 10,
				50, 50));
		itemView.addSubview(sliderHead);
		sliderHead.setTag(200);
		
		AnimatedImageView checkFlyg = new AnimatedImageView();
		checkFlyg.setFrame(Rect2.make(16, 13,
				70, 60));
		checkFlyg.setImage(Texture.load("btnCheck"));
		itemView.addSubview(checkFlyg);
		// Tag 300 lets sliderAction1 find this image through the slider's parent.
		checkFlyg.setTag(300);

		TextLayer  roleName = new TextLayer();
		roleName.setFrame(Rect2.make(80, 10,
				250, 50));
		roleName.setFont("DroidSans", 16.0f);
		roleName.setTextColor(Color2.TEXT);
		roleName.setAlignment(TextAlignment.LEFT);
		itemView.addSubview(roleName);
		roleName.setTag(400);

		int langIndex = GlobalMacro.getLangIndex();

		TextLayer leftTxt = new TextLayer();
		leftTxt.setFrame(Rect2.make(180, 25, 55, 30));
		leftTxt.setFont("DroidSans", 16.0f);
		leftTxt.setTextColor(Color2.TEXT);
		switch (langIndex) {
		case 0:
		case 1:
			leftTxt.text = "min";
			break;
		case 2:
			leftTxt.text = "최소";
			break;
		}
		itemView.addSubview(leftTxt);

		TextLayer rightTxt = new TextLayer();
		rightTxt.setFrame(Rect2.make(500, 25, 55, 30));
		rightTxt.setFont("DroidSans", 16.0f);
		rightTxt.setTextColor(Color2.TEXT);
		switch (langIndex) {
		case 0:
		case 1:
			rightTxt.text = "max";
			break;
		case 2:
			rightTxt.text = "최대";
			break;
		}
		itemView.addSubview(rightTxt);
				
		roleName.text = (String) voiceList.get(nIndex);
		// The slider starts at the key's stored volume, truncated to int.
		slider.setClampedOffset((int) m_pEngine.getVolume((String) voiceKeys.get(nIndex)));
		
		// Icons are numbered from 1, so row 0 loads voice_icon1.
		Texture pTest = Texture.load(String.format("voice_icon%d", nIndex + 1));
		sliderHead.setImage(pTest);
		
		// The check image is shown only when the volume is not zero, the same rule sliderAction1
		// keeps as the slider moves.
		if (slider.getCurrentOffset() == 0) {
			checkFlyg.setVisible(false);
		}
		else {
			checkFlyg.setVisible(true);
		}
		
		return itemView;
	}
	
	public void transitionFade(double dt){
		
	}
}
