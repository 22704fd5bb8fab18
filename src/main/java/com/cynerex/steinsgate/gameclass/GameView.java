/*
 * Drives the main 800x480 game screen. It owns eight background layers, eight character layers and
 * three mask layers, all inside a clipped game layer that sits between two black bars, and it
 * rebuilds, redraws, swaps and resets them from the engine's numbered variables and flags. Script
 * commands call in to load images, fade, shake, capture and blur parts of the scene. Title, menu,
 * save, store and message screens are inserted as tagged children, faded in by actions, and
 * removed again by remomveViewDidStop according to the engine's game phase. insertLayer and
 * insertView keep children in ascending tag order, so a tag works as a drawing priority. Touch and
 * key input become engine event codes, and most animations set and clear the engine's m_bAnimating
 * through start and stop callbacks that other handlers check before acting.
 */
package com.cynerex.steinsgate.gameclass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import engine.core.actions.Scheduler;
import engine.core.actions.instant.CallbackAction;
import engine.core.actions.instant.SelectorAction;
import engine.core.actions.instant.SelectorCallbackAction;
import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.ChainedAction;
import engine.core.actions.interval.DelayAction;
import engine.core.actions.interval.MoveToAction;
import engine.core.actions.interval.ScaleFromAction;
import engine.core.actions.interval.ScaleToAction;
import engine.core.actions.interval.SequenceAction;
import engine.core.actions.interval.ShakeAction;
import app.texture.KDNode;
import app.texture.Texture;
import app.paths.StoragePaths;

import store.billing.client.core.BillingManager;

import com.zalrinia.steinsgate.R;
import com.zalrinia.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.interfaceclass.AchievementView;
import com.cynerex.steinsgate.interfaceclass.AlbumPage;
import com.cynerex.steinsgate.interfaceclass.AlertView;
import com.cynerex.steinsgate.interfaceclass.ClearListView;
import com.cynerex.steinsgate.interfaceclass.ConfigView;
import com.cynerex.steinsgate.interfaceclass.DateView;
import com.cynerex.steinsgate.interfaceclass.DebugView;
import com.cynerex.steinsgate.interfaceclass.GameMenu;
import com.cynerex.steinsgate.interfaceclass.HelpView;
import com.cynerex.steinsgate.interfaceclass.InfoView;
import com.cynerex.steinsgate.interfaceclass.MessageView;
import com.cynerex.steinsgate.interfaceclass.MovieView;
import com.cynerex.steinsgate.interfaceclass.MusicView;
import com.cynerex.steinsgate.interfaceclass.PhoneAttachView;
import com.cynerex.steinsgate.interfaceclass.PhoneDialView;
import com.cynerex.steinsgate.interfaceclass.PhoneMailView;
import com.cynerex.steinsgate.interfaceclass.PhoneView;
import com.cynerex.steinsgate.interfaceclass.PreviewView;
import com.cynerex.steinsgate.interfaceclass.ProgressView;
import com.cynerex.steinsgate.interfaceclass.SaveLoadView;
import com.cynerex.steinsgate.interfaceclass.StoreView;
import com.cynerex.steinsgate.interfaceclass.SystemMes;
import com.cynerex.steinsgate.interfaceclass.TextLog;
import com.cynerex.steinsgate.interfaceclass.TextPanel;
import com.cynerex.steinsgate.interfaceclass.TipsView;
import com.cynerex.steinsgate.interfaceclass.TouchImageView;
import com.cynerex.steinsgate.opengl.DDOpenglView;
import com.cynerex.steinsgate.opengl.MatrixPaletteRenderer;
import com.cynerex.steinsgate.otherclass.CurlImageView;
import com.cynerex.steinsgate.otherclass.MovieEffectLayer;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.KDCurlTo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

/**
 * Root view of a running game; it also receives dial-pad and attachment callbacks as their
 * delegate.
 */
public class GameView extends UIViewDraw
		implements PhoneDialView.PhoneDialPADDelegate, PhoneAttachView.PhoneAttachViewDelegate {

	/**
	 * Key codes that kdKeyDown handles before anything else: opening goes through triggerPhone
	 * with the trigger button as sender, closing with a null sender.
	 */
	public static final int PHONE_CLOSE_EVENT = 3001;
	public static final int PHONE_OPEN_EVENT = 3000;

	/**
	 * Full-screen overlay (tag 39) whose image setPhoneMovieAlpha rebuilds; resetGameView
	 * recreates it on each reset.
	 */
	public TouchImageView phoneMovieView;
	/**
	 * Created by resetGameView with tag 2 but not inserted there; openPhone, changePhoneManualMode
	 * and setPhonePRI place it either in the game layer or as a top-level view.
	 */
	public PhoneView phoneView;
	public PhoneAttachView phoneAttachView;
	public GameEngine m_pEngine;
	/**
	 * Two 35-pixel strips, tag 256, above and below the game layer, which spans y 35 to 445.
	 */
	public KDView blackTopBar, blackBottomBar;

	public SpecialEffect m_specialEffect;
	public MovieEffectLayer m_movieLayer;
	public DDOpenglView m_vw3DEffect;
	public RotateAnimation m_rotateani;

	/**
	 * Lists of engine variable and flag indices that changed; checkRedrawGameLayer maps them to
	 * layers to redraw. They are null until initAnimateValues and again after clearAnimateValues
	 * or resetGameView, which the loops treat as empty.
	 */
	public Vector m_changedVarArray;
	public Vector m_changedFlagArray;
	public DateView m_dateView;
	public DebugView m_vwDebug;
	public TitledButton m_phoneTrigger;
	public ImageView m_waitingView;
	public FrameLayout m_waitingLayout;
	/**
	 * This view's own busy flag, set while an alert animates in or out; separate from the engine's
	 * m_bAnimating.
	 */
	public boolean m_bAnimating;
	public boolean m_bKeyState;
	public TextPanel m_vwTextPanel;
	/**
	 * Clipped container for every scene layer, at (0,35) sized 800x410; all shake and quake code
	 * restores it to that position.
	 */
	public UIViewDraw m_gameLayer;
	/**
	 * Background buffer chosen by drawCaptureLayer to hold the layers whose tag is no higher than
	 * engine variable 3270; null when capture is off.
	 */
	public BGLayer m_captureLayer;
	/**
	 * Full-frame image of the blurred scene below a chosen tag, built by drawFeatheringLayer.
	 */
	public ImageViewObserver m_featherLayer;
	public Vector m_lstRemoveViews;
	public boolean m_game_start;

	/**
	 * Touch start point; (0,0) doubles as "no touch in progress", so kdTouchesEnded ignores a
	 * touch that began exactly at the origin.
	 */
	public Point m_ptBeginPT = new Point();
	public GameEngine m_pCurrentEngine;
	public String m_newLang;

	/**
	 * Indexed by buffer number; the index matches each layer's block of engine variables, so
	 * swapBG and swapCHA must swap array slots and variable blocks together.
	 */
	public BGLayer m_BGBUF[] = new BGLayer[8];
	public CHALayer m_CHABUF[] = new CHALayer[8];
	public MASKLayer m_MASKBUF[] = new MASKLayer[3];

	/**
	 * Bit mask of running animations, one bit per index; isAnimating is true while any bit is set.
	 */
	public int m_Animate;
	public boolean m_bDraging;
	/**
	 * Pointer count from the touch start, or -1 when no single-finger touch is being tracked.
	 */
	public int m_iTouchCount;
	/**
	 * Wall-clock milliseconds at touch start, used to tell a tap (under 200 ms) from a swipe.
	 */
	public long m_nTouchTime;
	TextLayer m_ulReadMode;
	AnimatedImageView m_vwBackGround;
	CurlImageView m_vwBackScreen;
	public AnimatedImageView m_vwReadMode;

	/**
	 * Message 0 is the long-press timer from kdTouchesBegan. Message 2 restores touch after
	 * loadTextLog and enables the scroll log.
	 * Built with the default Handler constructor, so messages run on the creating thread's Looper.
	 */
	Handler handler = new Handler() {
		// Runs for the timer posted by kdTouchesBegan and for the delayed message from
		// loadTextLog.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Acts only if nothing has reset m_iTouchCount since the timer was posted. Setting
				// it to -1 first makes the later kdTouchesEnded skip gesture checks, so a long
				// press never also counts as a tap or swipe.
				if (m_iTouchCount == 1) {
					m_iTouchCount = -1;
					m_pEngine.eventProcess(28675);
				}
				break;
			case 2:
				// Touch was disabled by loadTextLog for the first 500 ms so that the touch opening
				// the log does not also act on it.
				setIsTouchEnabled(true);
				enableScrollLog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resizes the renderer to the current screen and scales this view to GameRenderer.scale over
	 * half a second; the display's m_bAnimating stays true until onScaleEnd runs at the end of the
	 * sequence.
	 */
	public void reLayoutView() {
		GameRenderer.getInstance().resize(GameRenderer.getInstance().getScreenSize().width,
				GameRenderer.getInstance().getScreenSize().height, true);

		// Read after resize, which is expected to recompute the shared scale.
		float scale = GameRenderer.scale;

		SequenceAction chain = SequenceAction.actions(ScaleToAction.action(0.5f, scale, scale),
				SelectorAction.action(this, "onScaleEnd"));
		runAction(chain);

		// Set after runAction because the action only starts on a later scheduler tick, so input
		// is blocked for the whole scale.
		m_pEngine.m_pDisplay.m_bAnimating = true;
	}

	public void onScaleEnd(){
		m_pEngine.m_pDisplay.m_bAnimating = false;
	}

	/**
	 * Moves the phone between its rotated, interactive top-level form and its upright,
	 * non-interactive form in the game layer; does nothing unless flag 2600 is set.
	 */
	public void changePhoneManualMode(boolean bManual) {
		if (!m_pEngine.FLAG(2600))
			return;

		// Priority the phone returns to when it goes back into the game layer.
		int tag = (int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3342, 0, 0));

		if (bManual) {
			// Only a detached phone is moved to the top-level form; a phone already placed
			// somewhere is left where it is and only has interaction enabled.
			if (phoneView.getParent() == null) {
				phoneView.removeFromParentAndCleanup(false);

				Display display = GameRenderer.activity.getWindowManager().getDefaultDisplay();
				int h = display.getHeight();
				int w = display.getWidth();

				// whole-number ratio of the display to the 800x480 frame
				float scalex = w / 800;
				float scalsy = h / 480;
				// Both ratios are whole numbers, so a 1280x720 display gives 1 and 1 and a scale
				// of 1.5 by 1.56, while 1600x960 gives 2 and 2 and a scale of 3.0 by 3.12.
				phoneView.setScale(1.5f * scalex, 1.56f * scalsy);
				phoneView.setRotation(-90);
				phoneView.setTag(258);
				phoneView.setFrame(Rect2.make(368, -128, 335, 640));
				// Tag 258 is above the bars (256), so the rotated phone draws over the whole
				// screen rather than inside the clipped game layer.
				insertView(phoneView);

				// The fade goes through animationDidStart and animationDidStop, so the engine
				// counts as animating for half a second.
				AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
				SequenceAction a2 = SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"), a1,
						CallbackAction.action(this, "animationDidStop", null));
				this.runAction(a2);
			}
			phoneView.setInteractionEnable(true);
		} else {
			// The upright form goes through insertLayer, which may place it in the capture buffer
			// when its tag is inside the captured range.
			if (phoneView.getParent() != null) {
				phoneView.removeFromParentAndCleanup(false);
				phoneView.setScale(1, 1);
				phoneView.setRotation(0);
				phoneView.setTag(tag);
				phoneView.setFrame(Rect2.make(538, -40, 262, 500));
				insertLayer(phoneView);
			}
			phoneView.setInteractionEnable(false);
		}
	}

	/**
	 * Re-sorts the phone under a new tag while flag 2600 is set; detaching first lets insertLayer
	 * find the new position.
	 */
	public void setPhonePRI(int nTag) {
		if (m_pEngine.FLAG(2600)) {
			phoneView.setTag(nTag);
			phoneView.removeFromParentAndCleanup(false);
			insertLayer(phoneView);
		}
	}

	/**
	 * Creates all 19 scene layers and binds each to its buffer index. releaseGameLayer nulls them,
	 * so this must run again before any buffer method is used.
	 */
	public void initGameLayer() {
		for (int index = 0; index < 8; index++) {
			m_BGBUF[index] = new BGLayer();
			m_BGBUF[index].initWithEngine(m_pEngine, index);
			m_CHABUF[index] = new CHALayer();
			m_CHABUF[index].initWithEngine(m_pEngine, index);
		}
		for (int index = 0; index < 3; index++) {
			m_MASKBUF[index] = new MASKLayer();
			m_MASKBUF[index].initWithEngine(m_pEngine, index);
		}

		// Taller than the 410-pixel game layer; its image comes from getScreenImage, which renders
		// 450 rows.
		m_featherLayer = new ImageViewObserver();
		m_featherLayer.setFrame(0, 0, 800, 800);
		m_featherLayer.setValue("debugInfo", "feathering");
	}

	/**
	 * Sets up the fixed 800x480 frame and a fresh game layer. The game layer is not added as a
	 * child here; resetGameView builds and adds the one that is shown.
	 */
	public void initWithGameEngine(GameEngine pEngine) {
		this.setFrame(0, 0, 800, 480);
		this.setClipsToBound(true);

		m_pEngine = pEngine;
		// Zero means no character transition fade is pending.
		m_transitionFadeChara = 0;

		m_gameLayer = new UIViewDraw();
		m_gameLayer.setFrame(0, 35, 800, 410);
		m_gameLayer.setClipsToBound(true);
		m_gameLayer.setColor(Color2.BLACK);
		initGameLayer();

		this.setIsTouchEnabled(true);
		this.setIsKeyEnabled(true);
	}

	/**
	 * When false, the next messageDisplay keeps the text panel's alignment so the new text
	 * continues the previous message.
	 */
	private boolean m_bNeedTextPanelClearAlignment = true;

	/**
	 * Redraws only the layers flagged as changed. With isread it uses engine variable 2 as the
	 * fade time, halved in letter mode (30 becomes 15); otherwise everything redraws with no fade.
	 */
	public void redrawGameView(boolean isread) {
		// Must run first: it sets redrawGLContent on the layers whose variables or flags changed,
		// and the loops below test that key.
		checkRedrawGameLayer();

		int fadetime = 0;
		if (isread) {
			fadetime = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(2));
			Log.i("fadetime=", "-------------fadetime=" + fadetime);
			if (m_pCurrentEngine.m_bIsReadLetterMode) {
				fadetime /= 2;
				Log.i("fadetime=", "------lettermode-------fadetime=" + fadetime);
			}
		}
		// Each BG buffer is redrawn before the character buffer with the same index, and masks
		// come last.
		for (int index = 0; index < 8; index++) {
			if (GlobalMacro
					.ObjectToBoolean(GlobalMacro.toStringAny(m_BGBUF[index].getValue("redrawGLContent"))))
				m_BGBUF[index].drawBG(fadetime);

			if (GlobalMacro
					.ObjectToBoolean(GlobalMacro.toStringAny(m_CHABUF[index].getValue("redrawGLContent"))))
				m_CHABUF[index].drawCHA(fadetime);
		}
		for (int index = 0; index < 3; index++) {
			if (GlobalMacro
					.ObjectToBoolean(GlobalMacro.toStringAny(m_MASKBUF[index].getValue("redrawGLContent"))))
				m_MASKBUF[index].drawMask(fadetime);
		}

		if (isread) {
			int nFadeTime = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(2));
		}
		String rootPath = StoragePaths.rootPath;
	}

	/**
	 * Packs the time-leap parameters and the target background layer into an options map for
	 * effect type 0; the buffer index must be within 0 to 7.
	 */
	public void TimeLeapInit(int startDate, int startTime, int endDate, int endTime, int speed, int buffer_index) {
		HashMap<String, Object> opts = new HashMap<String, Object>();
		opts.put("startDate", startDate);
		opts.put("startTime", startTime);
		opts.put("endDate", endDate);
		opts.put("endTime", endTime);
		opts.put("speed", speed);
		opts.put("buffer_index", buffer_index);
		opts.put("buffer", m_BGBUF[buffer_index]);

		m_specialEffect.initSpecailEffect(0, opts);
	}

	/**
	 * Each of these forwards straight to the shared special-effect object that resetGameView
	 * creates.
	 */
	public void setSpecailEffectSize(int nSize) {
		m_specialEffect.setSpecailEffectSize(nSize);
	}

	public void setSpecailEffectPRI(int nPri) {
		m_specialEffect.setSpecailEffectPRI(nPri);
	}

	public void setSpecailEffectAlpha(int nAlpha) {
		m_specialEffect.setSpecailEffectAlpha(nAlpha);
	}

	public void startSpecailEffect() {
		m_specialEffect.startEffect();
	}

	public void stopSpecailEffect() {
		m_specialEffect.endEffect();
	}

	/**
	 * bufferno must be within 0 to 7; the layer itself resolves the path.
	 */
	public void loadBG(int bufferno, String path) {
		m_BGBUF[bufferno].loadBG(path);
	}

	/**
	 * Resets character buffer bufferno to its defaults: flag 2410+n off, variable 2870+n set to
	 * 0xFFFF, the 20-slot block at 2600+n*20 and the 10-slot block at 1300+n*10. For buffer 2
	 * these start at 2640 and 1320.
	 */
	public void initCHA(int bufferno) {
		int index = 2600 + bufferno * 20;
		int index2 = 1300 + bufferno * 10;

		// setOnlyFlag and setOnlyVarValue are used throughout these resets, whereas script-visible
		// changes elsewhere go through SET_FLAG and SET_VAR_INT_VALUE.
		m_pEngine.setOnlyFlag(2410 + bufferno, false);
		m_pEngine.setOnlyVarValue(2870 + bufferno, 0xFFFF);

		m_pEngine.setOnlyVarValue(index + 0, 640.0f);
		m_pEngine.setOnlyVarValue(index + 1, 360);
		m_pEngine.setOnlyVarValue(index + 2, 0);
		m_pEngine.setOnlyVarValue(index + 3, 0);

		m_pEngine.setOnlyVarValue(index + 4, 0);

		m_pEngine.setOnlyVarValue(index + 5, 1000);
		m_pEngine.setOnlyVarValue(index + 6, 1000);
		m_pEngine.setOnlyVarValue(index + 7, 255);

		m_pEngine.setOnlyVarValue(index + 11, 0);
		m_pEngine.setOnlyVarValue(index + 12, 1);
		m_pEngine.setOnlyVarValue(index + 13, 0);
		m_pEngine.setOnlyVarValue(index + 14, 0);
		m_pEngine.setOnlyVarValue(index + 15, 0);

		m_pEngine.setOnlyVarValue(index + 16, 0);
		m_pEngine.setOnlyVarValue(index + 17, 16);
		// Slot 18 is the block's single string slot, as in swapCHA and copyCHA.
		m_pEngine.setOnlyVarValue(index + 18, "NONE");
		m_pEngine.setOnlyVarValue(index + 19, 255);

		m_pEngine.setOnlyVarValue(index2 + 0, 0);
		m_pEngine.setOnlyVarValue(index2 + 1, 0);
		m_pEngine.setOnlyVarValue(index2 + 2, 0);
		m_pEngine.setOnlyVarValue(index2 + 3, 0);
		m_pEngine.setOnlyVarValue(index2 + 4, 0);
		m_pEngine.setOnlyVarValue(index2 + 5, 0);
		m_pEngine.setOnlyVarValue(index2 + 6, 0);
		m_pEngine.setOnlyVarValue(index2 + 7, 0);

		// Running actions are stopped before removal so that no shake or fade keeps moving the
		// layer after it has been reset.
		m_CHABUF[bufferno].stopAllActions();
		m_CHABUF[bufferno].m_bAnimating = false;
		m_CHABUF[bufferno].removeFromParentAndCleanupWithFade(false);
		m_CHABUF[bufferno].resetCHALayer();
	}

	/**
	 * Resets background buffer bufferno: flag 2400+n, the 20-slot block at 2400+n*20 (slots 0 to
	 * 16 used, 16 holding the name), the 10-slot block at 1200+n*10, and the pair at 2582+n*2.
	 * Buffer 3 uses 2460, 1230, 2588 and 2589.
	 */
	public void initBG(int bufferno) {
		int index = (2400 + bufferno * 20);
		int index2 = (1200 + bufferno * 10);

		// Cleared through both setters, so the reset reaches whatever SET_FLAG drives as well as
		// the stored value.
		m_pEngine.SET_FLAG(2400 + bufferno, false);
		m_pEngine.setOnlyFlag(2400 + bufferno, false);

		m_pEngine.setOnlyVarValue(index + 0, 0);
		m_pEngine.setOnlyVarValue(index + 1, 0);
		m_pEngine.setOnlyVarValue(index + 2, 0);
		m_pEngine.setOnlyVarValue(index + 3, 0);
		m_pEngine.setOnlyVarValue(index + 4, 0);

		m_pEngine.setOnlyVarValue(index + 5, 0);
		m_pEngine.setOnlyVarValue(index + 6, 0);
		// Slot 8 starts at 1 for buffer 0 and at 15 for the others.
		m_pEngine.setOnlyVarValue(index + 8, bufferno == 0 ? 1 : 15);
		m_pEngine.setOnlyVarValue(index + 9, 0);
		m_pEngine.setOnlyVarValue(index + 11, 0);

		m_pEngine.setOnlyVarValue(index + 16, "NONE");
		m_pEngine.setOnlyVarValue(index + 10, 0);
		m_pEngine.setOnlyVarValue(index + 12, 0);
		m_pEngine.setOnlyVarValue(index + 13, 255);
		m_pEngine.setOnlyVarValue(index + 14, 0);
		m_pEngine.setOnlyVarValue(index + 15, 16);

		m_pEngine.setOnlyVarValue(index2 + 0, 0);
		m_pEngine.setOnlyVarValue(index2 + 1, 0);
		m_pEngine.setOnlyVarValue(index2 + 2, 0);
		m_pEngine.setOnlyVarValue(index2 + 3, 0);
		m_pEngine.setOnlyVarValue(index2 + 4, 0);

		m_pEngine.setOnlyVarValue(index2 + 5, 0);
		m_pEngine.setOnlyVarValue(index2 + 6, 0);
		m_pEngine.setOnlyVarValue(index2 + 7, 0);
		m_pEngine.setOnlyVarValue(index2 + 8, 0);

		m_pEngine.setOnlyVarValue(2582 + bufferno * 2, 0);
		m_pEngine.setOnlyVarValue(2583 + bufferno * 2, 0);

		// Animation stops before removal, so a reset buffer does not keep cycling frames.
		m_BGBUF[bufferno].stopAnimating();

		m_BGBUF[bufferno].removeFromParentAndCleanup(false);
		m_BGBUF[bufferno].resetBGLayer();
	}

	/**
	 * Moves character buffer b's layer into slot a and a's into slot b, renumbering both so that
	 * their later variable reads follow the new slot.
	 */
	public void swapCHA(int a, int b) {
		m_CHABUF[a].setCHAIndex(b);
		m_CHABUF[b].setCHAIndex(a);
		// The layer arriving in slot a takes a's priority (slot 10 of a's block), keeping the draw
		// order of position a.
		m_CHABUF[b].setTag((int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2610, 20, a)));

		// Swaps the array entries after renumbering, so m_CHABUF[i] and its variables stay on the
		// same index.
		CHALayer temp;
		temp = m_CHABUF[a];
		m_CHABUF[a] = m_CHABUF[b];
		m_CHABUF[b] = temp;

		// Slot a inherits b's visibility and b becomes hidden.
		m_pEngine.setOnlyFlag(a + 2410, m_pEngine.FLAG(b + 2410));
		m_pEngine.setOnlyFlag(b + 2410, false);

		int i;

		// Copies the whole 20-slot block. The string slot is exchanged both ways; each numeric
		// slot of a takes b's value.
		for (i = 0; i < 20; i++) {
			if (i == 18) // string slot
			{
				String temp_string = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2600 + i, 20, a));
				m_pEngine.setOnlyVarValue(2600 + a * 20 + i, m_pEngine.VAR_STRING_VALUE(2600 + i, 20, b));
				m_pEngine.setOnlyVarValue(2600 + b * 20 + i, temp_string);
			} else {
				m_pEngine.setOnlyVarValue(2600 + a * 20 + i, m_pEngine.VAR_INT_VALUE(2600 + i, 20, b));
			}
		}
	}

	/**
	 * Background counterpart of swapCHA over 17 slots, with slot 16 as the string. a's visibility
	 * flag takes b's value and b's flag is not changed here.
	 */
	public void swapBG(int a, int b) {
		m_BGBUF[a].setBGIndex(b);
		m_BGBUF[b].setBGIndex(a);

		BGLayer temp;
		temp = m_BGBUF[a];
		m_BGBUF[a] = m_BGBUF[b];
		m_BGBUF[b] = temp;
		m_pEngine.setOnlyFlag(2400 + a, m_pEngine.FLAG(2400 + b));
		int i;

		for (i = 0; i < 17; i++) {
			if (i == 16) // string slot
			{
				String temp_string = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2400 + i, 20, a));
				m_pEngine.setOnlyVarValue(2400 + a * 20 + i, m_pEngine.VAR_STRING_VALUE(2400 + i, 20, b));
				m_pEngine.setOnlyVarValue(2400 + b * 20 + i, temp_string);
			} else {
				m_pEngine.setOnlyVarValue(2400 + a * 20 + i, m_pEngine.VAR_INT_VALUE(2400 + i, 20, b));
			}
		}

	}

	/**
	 * The loaded name is what copyCHA and loadLastGameState later read back from slot 18.
	 */
	public void loadCHA(int bufferno, String strCHA) {
		m_CHABUF[bufferno].loadCHA(strCHA);
	}

	public void loadFace(int bufferno, int face) {
		m_CHABUF[bufferno].loadFace(face);
	}

	/**
	 * While skipping, fades run with zero duration so the change lands in the same frame.
	 */
	public void BGFadeSub(int alpha, int bufferNum, int duration) {
		if (m_pEngine.isSkipping())
			duration = 0;

		m_BGBUF[bufferNum].bgFadeSub(alpha, duration);
	}

	public void CHAFadeSub(int alpha, int bufferNum, int duration) {
		if (m_pEngine.isSkipping())
			duration = 0;

		m_CHABUF[bufferNum].CHAfadeSub(alpha, duration);
	}

	/**
	 * Loads into buffer nOfs the character whose name sits in slot 18 of buffer nCHANo's block,
	 * read as the stride-20 value at base 2618.
	 */
	public void copyCHA(int nCHANo, int nOfs) {
		String strCHAName = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2618, 20, nCHANo));
		m_CHABUF[nOfs].loadCHA(strCHAName);
	}

	/**
	 * Reads the name from slot 16 of the source block (stride-20 value at base 2416) and loads it
	 * into the destination buffer.
	 */
	public void copyBG(int srcbuffer, int destbuffer) {
		String strBGName = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2416, 20, srcbuffer));

		m_BGBUF[destbuffer].loadBG(strBGName);
	}

	/**
	 * Types out the current message on the calling thread and returns only when the text panel
	 * reports it is fully drawn, then moves the engine to phase 8.
	 */
	public void messageDisplay(int speed) {
		if (m_bNeedTextPanelClearAlignment)
			m_vwTextPanel.clearAlignment();

		// Per-step delay in milliseconds. Speed -1 spreads variable 2178 over the message length
		// (3000 over 60 characters gives 50 ms); otherwise (110 - speed) * 0.5, so speed 100 gives
		// 5 ms and speed 10 gives 50 ms.
		float time = 0;
		if (speed == -1) {
			time = (float) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2178, 0, 0))
					/ m_pEngine.m_stMess.strMes.length();
		} else {
			time = (110 - speed) * 0.5f;
		}

		// The shared text lock guards setting the text and each drawing step separately, so
		// another holder of the lock can interleave between steps but never mid-step.
		GlobalMacro.m_drawTextLock.lock();
		try {
			m_vwTextPanel.setMessageText(m_pEngine.m_stMess.strMes);
			m_vwTextPanel.setChrName(m_pEngine.m_stMess.strName);
		} finally {
			GlobalMacro.m_drawTextLock.unlock();
		}

		// The caller's priority is raised for the typing loop and restored after it, so the steady
		// step timing holds.
		int saved = Thread.currentThread().getPriority();
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		while (m_vwTextPanel.m_bDrawComplete == false) {
			GlobalMacro.m_drawTextLock.lock();
			try {
				m_vwTextPanel.drawMessageText();
			} finally {
				GlobalMacro.m_drawTextLock.unlock();
			}

			try {
				Thread.sleep((long) (time));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Thread.currentThread().setPriority(saved);

		// Phase 7 is popped first so that 8 replaces the phase underneath rather than stacking on
		// it.
		if (m_pEngine.getGamePhase() == 7)
			m_pEngine.rollbackGamePhase();
		m_pEngine.setGamePhase(8);
		m_pEngine.m_bQuickRead = false;

		// In auto or skip mode the script keeps running; otherwise it waits with the comma
		// indicator shown.
		if (m_pEngine.isAuto() == false && m_pEngine.isSkipping() == false) {
			m_pEngine.stopScript();
			hideComma(false);
		}

		// A message ending in "%p" with variable 2305 equal to 1 makes the next message continue
		// on the same panel without clearing alignment.
		if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2305, 0, 0)) == 1
				&& m_pEngine.m_stMess.strMes.endsWith("%p")) {
			m_bNeedTextPanelClearAlignment = false;
		} else {
			m_bNeedTextPanelClearAlignment = true;
		}
	}

	public void hideComma(boolean val) {
		if (m_vwTextPanel != null) {
			m_vwTextPanel.hiddenComma(val);
		}
	}

	/**
	 * On, it captures the scene up to the tag in variable 3170 and posts it to the engine handler
	 * as message 14 after duration milliseconds; off, it posts message 15 at once.
	 */
	public void run3DEffect(Object effectOn, int duration) {
		if (GlobalMacro.ObjectToBoolean(effectOn)) {

			Texture texture = getScreenImage(
					(int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3170, 0, 0)));
			Message msg = new Message();
			msg.what = 14;
			msg.obj = texture.getBitmap();
			m_pEngine.handler.sendMessageDelayed(msg, duration);
		} else {
			Message msg = new Message();
			msg.what = 15;
			m_pEngine.handler.sendMessage(msg);
		}
	}

	/**
	 * Writes the image as PNG to savePath/<name>.sdt with the first 100 bytes masked with 0x64,
	 * the form TextureCache reads from there (CaptureSC then loads it as a BG).
	 */
	public void printScreen(String name, Bitmap image) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG at quality 100 is lossless; the quality argument has no effect on PNG output.
		image.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] data = stream.toByteArray();
		// The bound on data.length keeps an image shorter than 100 bytes from overrunning the
		// array.
		for (int i = 0; i < 100 && i < data.length; i++) {
			data[i] ^= 0x64;
		}
		try {
			// The stream is closed in finally so that a failed write still releases the file; the
			// IOException is logged and swallowed.
			FileOutputStream out = new FileOutputStream(StoragePaths.savePath + name + ".sdt");
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders this view and then each child in order onto a fixed 800x480 bitmap.
	 */
	public Bitmap getScreenCapture() {
		Activity activity = GameRenderer.activity;
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		this.draw(canvas);

		if (children_ != null) {
			for (int i = 0; i < children_.size(); ++i) {
				KDNode child = (KDNode) children_.get(i);
				child.visit(canvas);
			}
		}
		return bitmap;
	}

	/**
	 * Renders into a bitmap as wide as the game layer and 450 high every game-layer child with tag
	 * at most tag that is visible and not fully transparent. Tag -1 returns a blank image.
	 */
	public Texture getScreenImage(int tag) {
		float fWidth = m_gameLayer.getFrame().size.width;
		Activity activity = GameRenderer.activity;
		Bitmap bitmap = Bitmap.createBitmap((int) (fWidth), 450, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		if (tag != -1) {
			List list = m_gameLayer.getChildren();

			for (Object obj : GlobalMacro.emptyIfNull(list)) {
				KDView layer = (KDView) obj;
				// Children are in ascending tag order, so layers are painted back to front, as on
				// screen.
				if (layer.getTag() <= tag && layer.getOpacity() != 0 && layer.getVisible() == true) {
					layer.visit_all(canvas);
				}
			}
		}

		return Texture.fromBitmap(bitmap);
	}

	/**
	 * Same capture as above; bReduce switches to RGB_565, which has no alpha and uses half the
	 * memory of ARGB_8888.
	 */
	public Texture getScreenImage(int tag, boolean bReduce) {
		float fWidth = m_gameLayer.getFrame().size.width;
		Activity activity = GameRenderer.activity;
		Bitmap.Config config = Bitmap.Config.ARGB_8888;

		if (bReduce)
			config = Bitmap.Config.RGB_565;

		Bitmap bitmap = Bitmap.createBitmap((int) (fWidth), 450, config);

		Canvas canvas = new Canvas(bitmap);

		if (tag != -1) {
			List list = m_gameLayer.getChildren();

			for (Object obj : GlobalMacro.emptyIfNull(list)) {
				KDView layer = (KDView) obj;
				if (layer.getTag() <= tag && layer.getOpacity() != 0 && layer.getVisible() == true) {
					layer.visit_all(canvas);
				}
			}
		}

		return Texture.fromBitmap(bitmap);
	}

	/**
	 * Rebuilds scene capture. Everything held by the old capture buffer first returns to the game
	 * layer, then the BG buffer named by variable 3271 (1-based, 0 for none) becomes the capture
	 * layer and every game-layer child is re-inserted so insertLayer can move the eligible ones
	 * into it.
	 */
	public void drawCaptureLayer(boolean visible) {
		// Variable 3271 is 1-based, so 3 selects BG buffer 2 and 0 turns capture off.
		int ntag = (int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3271, 0, 0));
		int towFlagIndex = ntag - 1;

		// Flag 2470 marks the 3D effect as on; its bitmap is refreshed from the scene up to the
		// tag in variable 3170.
		if (m_pEngine.FLAG(2470)) {
			int effectTag = (int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3170, 0, 0));

			if (m_vw3DEffect != null)
				((MatrixPaletteRenderer) m_vw3DEffect.getRenderer())
						.setEffectBitmap(getScreenImage(effectTag).getBitmap());
		}

		// Runs before m_captureLayer is replaced, so the old layer's children go back through
		// insertLayer and into the game layer by tag.
		if (m_captureLayer != null) {

			List children = m_captureLayer.getChildren();

			if (children != null) {
				// Copied to an array because insertLayer detaches and re-attaches nodes, which
				// would change the list while it is being walked.
				Object[] objects = children.toArray();
				for (Object obj : objects) {
					insertLayer((KDView) obj);
				}
			}
		}

		if (towFlagIndex < 0) {
			m_captureLayer = null;
		} else {
			m_captureLayer = m_BGBUF[towFlagIndex];
			// Dropping the cached image makes the buffer draw its new content.
			m_captureLayer.imageBuffer = null;

			List list = m_gameLayer.getChildren();

			if (list != null) {
				Object[] objects = list.toArray();

				for (Object obj : objects) {
					insertLayer((KDView) obj);
				}
			}
		}
	}

	/**
	 * Variable 2354 is the blur strength; 0 removes the feather layer. Otherwise the scene below
	 * the tag in variable 2351 is captured, blurred and placed at tag (2351 - 1). With 40 it
	 * captures tags up to 39 and sits before the first child above 39.
	 */
	public void drawFeatheringLayer() {
		int diffusion = (int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2354, 0, 0));

		if (diffusion == 0) {
			m_featherLayer.setImage(null);
			m_featherLayer.removeFromParentAndCleanup(false);
		} else {
			// Skipping leaves the current feather image unchanged instead of rebuilding it.
			if (m_pEngine.isSkipping())
				return;

			int nTag = (int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2351, 0, 0));
			m_featherLayer.setTag(nTag - 1);
			// Detached before the capture so the old blurred image does not end up inside the new
			// one.
			m_featherLayer.removeFromParentAndCleanup(false);

			Texture image = getScreenImage(nTag - 1);
			image = imageWithBlur(image, diffusion);
			m_featherLayer.setImage(image);

			if (m_featherLayer.getParent() == null)
				insertLayer(m_featherLayer);
		}
	}

	/**
	 * Builds an 800x480 image with a black cover of alpha 255 - alpha under the phone_movie
	 * texture, then shows it at opacity alpha. For alpha 200 the cover is 55.
	 */
	public void setPhoneMovieAlpha(int alpha) {
		int coverAlpha = (int) GlobalMacro.checkOpacity(255 - alpha);
		Activity activity = GameRenderer.activity;

		// ARGB_4444 keeps per-pixel alpha at half the memory of ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(bitmap);

		Paint p = new Paint();

		p.setAlpha(coverAlpha);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.argb(coverAlpha, 0, 0, 0));
		canvas.drawRect(new RectF(0, 0, 800, 480), p);

		Texture image = Texture.load("phone_movie");

		drawImage(canvas, image, 0, 0);
		// The texture is released once drawn, since the bitmap now holds the pixels.
		Texture.releaseTexture(image);

		phoneMovieView.setImage(Texture.fromBitmap(bitmap));
		phoneMovieView.setOpacity(GlobalMacro.checkOpacity(alpha));
	}

	/**
	 * Rebuilds the entire scene from the engine's saved variables after a load: layers, capture,
	 * feathering, 3D effect, phone, date, text panel, effect movie and looping movie, in that
	 * order.
	 */
	public void loadLastGameState(double duration) {
		m_gameLayer.stopAllActions();

		// The first call returns any previously captured layers to the game layer before the
		// buffers reload; the second call below re-captures after all buffers are redrawn.
		drawCaptureLayer(true);

		// Each BG reloads from its name slot (16) and each character from its face and pose slots
		// (12 and 11).
		for (int i = 0; i < 8; ++i) {
			loadBG(i, GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2416, 20, i)));
			redrawBG(i);
		}

		for (int i = 0; i < 8; ++i) {
			loadFace(i, (int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2612, 20, i)));
			loadPose(i, (int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2611, 20, i)));
			redrawCHA(i);
		}

		for (int i = 0; i < 3; ++i) {
			redrawMask(i);
		}

		drawCaptureLayer(true);
		drawFeatheringLayer();
		run3DEffect(m_pEngine.FLAG(2470), 1000);

		// Flag 2610 is cleared together with the phone-open flag and variable 3302, so a restored
		// game starts with the phone closed.
		if (m_pEngine.FLAG(2610)) {
			m_pEngine.setOnlyFlag(2610, false);
			m_pEngine.setOnlyFlag(2600, false);
			m_pEngine.setOnlyVarValue(3302, 0);
		}

		openPhone(m_pEngine.FLAG(2600));
		showDate(m_pEngine.FLAG(2616));
		createTextPanel();
		disablePhoneTrigger(m_pEngine.FLAG(2612));
		loadEffectMovie(GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(506, 0, 0)));
		setMoivePri((int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2883, 0, 0)));
		setMoiveAlpha((int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2884, 0, 0)));
		setPhoneMovieAlpha((int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3351, 0, 0)));

		// Variable 507 holds the looping movie list passed to the engine.
		m_pEngine.PlayMovieMemoryExLoopNoAudio((Vector) m_pEngine.getValueForVariable(507));

		// Flag 3101 restarts quakes that repeat.
		if (m_pEngine.FLAG(3101))
			m_pEngine.QuaAllRepeat(null);
	}

	/**
	 * Loads the mask image into BG buffer bufferno.
	 */
	public void loadMask(int bufferno, int duration) {

		m_BGBUF[bufferno].loadMaskImage();
	}

	/**
	 * Maps the changed variable to its mask: each mask has 7 slots from 2329, alpha at offset 1,
	 * so 2337 gives (2337 - 2330) / 7 = 1.
	 */
	public void setMaskAlpha(int nNo, int nAlpha) {

		redrawMask((nNo - 2330) / 7);

	}

	/**
	 * Colour is offset 0 of each mask block, so 2336 gives (2336 - 2329) / 7 = 1.
	 */
	public void setMaskColor(int nNo, int nColor) {

		redrawMask((nNo - 2329) / 7);

	}

	/**
	 * The second alpha set is one variable per mask from 1482, so 1483 is mask 1.
	 */
	public void setMaskAlpha_OFS(int nNo, int nAlpha) {

		redrawMask(nNo - 1482);

	}

	/**
	 * Priority is offset 2 of each mask block, so 2345 gives (2345 - 2331) / 7 = 2.
	 */
	public void setMaskPri(int nNo, int nPri) {

		redrawMask((nNo - 2331) / 7);

	}

	/**
	 * Redraws with no fade.
	 */
	public void redrawMask(int bufferno) {

		m_MASKBUF[bufferno].drawMask(0);
	}

	public void changCommaType(boolean bOn) {
		if (m_vwTextPanel != null) {
			m_vwTextPanel.changCommaType(bOn);
		}
	}

	/**
	 * Ignored while flag 2610 is set. Opening pauses the running view's own actions and schedules
	 * in showGMenuWillStart and resumes them in showGMenuDidStop, so the two must stay paired. The
	 * menu is reused when child 2048 already exists.
	 */
	public void showGameMenu(boolean bOn) {

		if (m_pEngine.FLAG(2610))
			return;

		if (bOn) {
			m_pEngine.stopScript();
			// Tag 2048 identifies the game menu; remomveViewDidStop removes it in phase 9.
			GameMenu menu = (GameMenu) getChild(2048);

			AlphaToAction actionC;
			ChainedAction actionB;
			SequenceAction actionA;

			if (menu == null) {
				menu = new GameMenu();
				menu.initGameMenu(m_pEngine);
				menu.setFrame(0, 0, 800, 480);
				menu.setOpacity(0);
				menu.setScale(2, 1);
				insertView(menu);
				actionC = AlphaToAction.action(0.2f, 255);
				actionB = ChainedAction.actions(actionC, ScaleFromAction.action(0.2f, 0.5f, 1));
				// Runs now rather than inside the sequence, so the scheduler is paused as the menu
				// starts to fade in.
				showGMenuWillStart();

				actionA = SequenceAction.actions(actionB, SelectorAction.action(this, "showGMenuDidStop"));

			} else {
				menu.setScale(0.5f, 1);
				menu.setOpacity(0);
				menu.setFrame(0, 0, 800, 480);

				menu.setScale(2, 1);
				actionC = AlphaToAction.action(0.2f, 255);
				actionB = ChainedAction.actions(actionC, ScaleToAction.action(0.2f, 0.5f, 1));
				showGMenuWillStart();

				actionA = SequenceAction.actions(actionB, SelectorAction.action(this, "showGMenuDidStop"));

			}
			menu.runAction(actionA);
			float opacity = menu.getOpacity();
			String rootPath = StoragePaths.rootPath;

			// Phase 9 is what the back-key path and remomveViewDidStop use to recognise an open
			// game menu.
			m_pEngine.setGamePhase(9);

			// Script execution stays off until the menu closes.
			m_pEngine.m_bScriptRunDisable = true;
			stopRedrawTimer();
			m_vwTextPanel.hideCommaForMenu(true);
		} else {
			// Closing assumes the menu child exists; remomveViewDidStop then removes it and
			// restores phase 8.
			KDView menu = (KDView) getChild(2048);

			menu.setFrame(0, 0, 800, 480);
			// Fades out while stretching horizontally to twice its width over 0.2 s.
			ChainedAction actionA = ChainedAction.actions(AlphaToAction.action(0.2f, 0), ScaleToAction.action(0.2f, 2, 1));
			SelectorAction actionA1 = SelectorAction.action(this, "removeViewWillStart");
			SelectorAction actionA2 = SelectorAction.action(this, "remomveViewDidStop");

			SequenceAction action2 = SequenceAction.actions(actionA1, actionA, actionA2);
			menu.runAction(action2);
			m_pEngine.m_bScriptRunDisable = false;
		}
		// Opening passes false and closing passes true.
		m_phoneTrigger.setTouchDisable(!bOn);
	}

	/**
	 * Fades child n out over half a second; the actual removal is done by remomveViewDidStop,
	 * based on the current game phase.
	 */
	public void removeView(int n) {
		KDView menu = (KDView) getChild(n);

		if (menu == null)
			return;

		AlphaToAction actionC = AlphaToAction.action(0.5f, 0);

		SequenceAction action2 = SequenceAction.actions(SelectorAction.action(this, "removeViewWillStart"), actionC,
				SelectorAction.action(this, "remomveViewDidStop"));
		menu.runAction(action2);
	}

	/**
	 * Fades view out over delay seconds and removes it in onRemoveViewStop, independent of game
	 * phase; the engine counts as animating until then.
	 */
	public void fadeRemoveView(KDView view, double delay) {
		m_pEngine.m_bAnimating = true;
		AlphaToAction actionC = AlphaToAction.action((float) delay, 0);
		SequenceAction action2 = SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"), actionC,
				SelectorCallbackAction.action(this, "onRemoveViewStop"));
		view.runAction(action2);
	}

	public void removeViewWillStart() {
		m_pEngine.m_bAnimating = true;
	}

	/**
	 * Removes with cleanup and clears the engine busy flag that animationDidStart or
	 * fadeRemoveView set.
	 */
	public void onRemoveViewStop(Object sender) {
		KDView pNode = (KDView) sender;

		if (pNode != null) {
			pNode.removeFromParentAndCleanup(true);
		}

		m_pEngine.m_bAnimating = false;

		m_pEngine.getGamePhase();
	}

	/**
	 * Closes help (tag 2304), returns to the previous phase and restarts the title screen's effect
	 * and main menu.
	 */
	public void removeHelpView() {
		KDView menu = (HelpView) getChild(2304);

		if (menu == null)
			return;

		fadeRemoveView(menu, 0.5);

		m_pEngine.rollbackGamePhase();

		PreviewView preview = (PreviewView) getChild(512);

		if (preview != null) {
			preview.startEffect();
			preview.hideMainMenu(false);
		}
	}

	public void redrawDateView() {
	}

	/**
	 * Each of these screen loaders starts the new view at opacity 1, fades it to 255 over half a
	 * second between effectWillStart and effectDidStop, then sets the phase that
	 * remomveViewDidStop later maps back to the view's tag.
	 */
	public void loadCGLibraryView() {
		AlbumPage pageView = new AlbumPage();
		pageView.initAlbumPage(m_pEngine);
		insertView(pageView);
		pageView.setOpacity(1);

		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		SequenceAction sqe = SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a1,
				SelectorCallbackAction.action(this, "effectDidStop"));
		pageView.runAction(sqe);

		// Phase 14 pairs with tag 5376 in remomveViewDidStop.
		m_pEngine.setGamePhase(14);
	}

	/**
	 * Same closing steps as removeHelpView, for tag 3584.
	 */
	public void removeInfoView() {
		KDView menu = (InfoView) getChild(3584);

		if (menu == null)
			return;

		fadeRemoveView(menu, 0.5);

		m_pEngine.rollbackGamePhase();

		PreviewView preview = (PreviewView) getChild(512);

		if (preview != null) {
			preview.startEffect();
			preview.hideMainMenu(false);
		}
	}

	/**
	 * Same closing steps as removeHelpView, for tag 13056.
	 */
	public void removeStoreView() {
		KDView menu = (StoreView) getChild(13056);
		if (menu == null)
			return;

		fadeRemoveView(menu, 0.5);

		m_pEngine.rollbackGamePhase();

		PreviewView preview = (PreviewView) getChild(512);

		if (preview != null) {
			preview.startEffect();
			preview.hideMainMenu(false);
		}

	}

	/**
	 * Stores m_newLang under "Lang" in the preferences file "O", then restarts the activity by
	 * launching its own intent and finishing the current instance.
	 */
	public void setNewLang() {
		SharedPreferences prefs = GameRenderer.activity.getSharedPreferences("O", 0);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("Lang", m_newLang);
		// commit writes synchronously, so the value is on disk before the activity is finished.
		edit.commit();

		Activity activity = (SteinsGateMain) GameRenderer.activity;
		activity.startActivity(activity.getIntent());
		activity.finish();
	}

	/**
	 * Remembers the chosen language and shows the restart alert (type 18).
	 */
	private void showRestartDialog(String lang) {
		m_newLang = lang;

		sendMessage(18, 0);
	}

	/**
	 * Maps a title-menu button tag to its screen or action; nothing happens unless the title
	 * preview (tag 512) is present.
	 */
	public void titleEventProcess(int nTag) {
		PreviewView preview = (PreviewView) this.getChild(512);
		if (preview == null)
			return;

		switch (nTag) {
		case 513: {
			m_pEngine.removeAllSound();
			// The script below sets the scene's phase before the fade ends, and remomveViewDidStop
			// removes the title only in phases 1 and 2, so this fade removes the title itself.
			fadeRemoveView(preview, 0.5);
			// The script starts while the title fades out, and m_bSuspend is set after the run
			// request.
			m_pEngine.runScript();
			m_pEngine.m_bSuspend = true;
			m_pEngine.submitAchievement(0);
		}
			break;
		// Mode 2 opens the load screen in phase 23 and mode 1 the save screen in phase 5, as set
		// in loadSaveLoadView.
		case 514:
			loadSaveLoadView(2);
			break;
		case 515:
			loadSaveLoadView(1);
			break;
		case 516:
			loadClearListView();
			break;
		case 517:
			loadCGLibraryView();
			break;
		case 518:
			loadMusicView();
			break;
		case 519:
			// The preview effect is stopped before the movie screen starts playing.
			preview.stopEffect();
			loadMovieView();
			break;
		case 520:
			loadTipsView();
			break;
		case 521:
			loadAchievementView();
			break;
		case 522:
			loadConfigView();
			break;
		case 523:
			loadInfoView();
			break;
		case 524:
			loadHelpView();
			break;
		case 525: {
			// The store list is refreshed from billing and reset before the store screen is shown.
			BillingManager manager = BillingManager.getInstance();
			manager.refresh();
			manager.gameEngine.m_pDisplay.resetStoreView();
			loadStoreView();
		}
			break;
		// Tags 526 to 528 pick the language code "", "en" or "ko" and ask for a restart.
		case 526:
			showRestartDialog("");
			break;
		case 527:
			showRestartDialog("en");
			break;
		case 528:
			showRestartDialog("ko");
			break;
		case 3586:
			// Offline, the engine enters phase 8000 and message view 17 is shown instead of the
			// web page.
			if (!GameRenderer.isNetworkAvailable()) {
				m_pEngine.setGamePhase(8000);
				loadMessageView(17);
			} else {
				m_pEngine.m_initCount = 2;
				m_pEngine.loadWebView("https://game.example/smapho/");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resets game values, marks the title as active, starts the title BGM and shows the preview in
	 * phase 1.
	 */
	public void loadPreviewView() {
		m_pEngine.initGameValue();
		m_pEngine.m_bSuspend = false;
		m_pEngine.m_bTitle = true;
		m_pEngine.playBGM("bgm04", -1);
		PreviewView preview = new PreviewView();
		preview.initPreviewView(m_pEngine);
		insertView(preview);
		m_pEngine.setGamePhase(1);

		this.transitionFade(0.5);
	}

	/**
	 * nMode chooses the phase: 0 gives 6, 1 gives 5, 2 gives 23; any other mode leaves the phase
	 * unchanged.
	 */
	public void loadSaveLoadView(int nMode) {
		SaveLoadView saveloadView = new SaveLoadView();

		saveloadView.initSaveLoadView(m_pEngine, nMode);

		saveloadView.setOpacity(1);
		insertView(saveloadView);
		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		SequenceAction sqe = SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a1,
				SelectorCallbackAction.action(this, "effectDidStop"));
		saveloadView.runAction(sqe);

		if (nMode == 0) {
			m_pEngine.setGamePhase(6);
		} else if (nMode == 1) {
			m_pEngine.setGamePhase(5);
		} else if (nMode == 2) {
			m_pEngine.setGamePhase(23);
		}
	}

	public void loadClearListView() {
		ClearListView clearListView = new ClearListView();

		clearListView.initWithEngine(m_pEngine);
		insertView(clearListView);
		clearListView.setOpacity(1);
		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		SequenceAction sqe = SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a1,
				SelectorCallbackAction.action(this, "effectDidStop"));
		clearListView.runAction(sqe);

		m_pEngine.setGamePhase(25);
	}

	public void commitAnimation() {
	}

	public void beginAnimation(int pri, boolean disableInteraction) {
	}

	/**
	 * Returns 0 when the progress view (tag 13824) is not shown.
	 */
	public int getProgressType() {
		ProgressView progressView = (ProgressView) getChild(13824);
		if (progressView != null) {
			return progressView.getType();
		}
		return 0;
	}

	public void setProgressType(int n) {
		ProgressView progressView = (ProgressView) getChild(13824);
		if (progressView != null) {
			progressView.setType(n);
		}
	}

	public void setProgress(int level) {
		ProgressView progressView = (ProgressView) getChild(13824);
		if (progressView != null) {
			progressView.setProgress(level);
		}
	}

	/**
	 * Rewrites the two pack names in the comment before it is shown: "voice10.pak" becomes
	 * "voice10(1).pak" and "voice11.pak" becomes "voice10(2).pak".
	 */
	public void setProgressComment(String crc) {
		if (crc.indexOf("voice10") != -1) {
			crc = crc.replaceAll("voice10.pak", "voice10(1).pak");
		} else if (crc.indexOf("voice11") != -1) {
			crc = crc.replaceAll("voice11.pak", "voice10(2).pak");
		}
		ProgressView progressView = (ProgressView) getChild(13824);
		if (progressView != null) {
			progressView.setProgressComment(crc);
		}
	}

	/**
	 * Shows download progress for the current voice pack in message view 13312.
	 */
	public void updateMessage(int pari) {
		// The table is indexed by m_nVoicePak, so only packs 0 to 11 are valid; the entry is the
		// total against which pari is measured.
		float total = (new float[] { 1.9554084E07F, 8.312848E07F, 1.3220907E08F, 1.05848296E08F, 1.5298549E08F,
				1.0567085E08F, 1.628993E08F, 9.5587304E07F, 9.59068E07F, 7.133811E07F, 7.122505E07F,
				7.866322E07F })[m_pEngine.m_nVoicePak];
		float progress = pari / total;
		// Capped at 1, so a received count above the total still shows 100%; half the total shows
		// 50%.
		if (progress > 1.0) {
			progress = 1.0f;
		}
		MessageView messageView = (MessageView) getChild(13312);
		if (messageView != null) {
			messageView.resetMessage(
					String.format("%d章 Voice DownLoadding... %d%%", m_pEngine.m_nVoicePak, (int) (100.0f * progress)));
			messageView.updateProgress(progress);
		}
	}

	public void resetMessageView(int type) {

	}

	public void removeProgress() {
		ProgressView progressView = (ProgressView) getChild(13824);
		if (progressView != null) {
			progressView.removeFromParentAndCleanup(true);
		}
	}

	/**
	 * Creates and fades in the progress view only if it is not already present; the return value
	 * tells whether this call created it.
	 */
	public boolean showProgress() {
		ProgressView progressView = (ProgressView) getChild(13824);
		if (progressView == null) {
			progressView = new ProgressView();
			progressView.initProgressView(m_pEngine);
			addSubview(progressView);
			progressView.setType(-1);

			progressView.setOpacity(0);

			AlphaToAction fade = AlphaToAction.action(0.3f, 255);
			SequenceAction action = SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"), fade,
					CallbackAction.action(this, "animationDidStop", null));
			progressView.runAction(action);
			return true;
		}
		return false;
	}

	/**
	 * Reuses the panel if one exists, but always clears its canvas, shows it and refreshes the
	 * read-mode mark.
	 */
	public void makeTextPanel() {
		if (m_vwTextPanel == null) {
			m_vwTextPanel = new TextPanel();
			m_vwTextPanel.initTextPanel(m_pEngine);
		}

		m_vwTextPanel.initMessageCanvas();
		drawTextPanel();
		setReadModeMark(m_pEngine.m_nReadMode);
	}

	/**
	 * The waiting overlay is handled by the engine's handler: what=12 shows it with the text under
	 * WAITTING_MESSAGE and what=13 hides it.
	 */
	public void showWaittingView(String msg) {
		Message message = new Message();
		message.what = 12;
		Bundle bData = new Bundle();
		bData.putString("WAITTING_MESSAGE", msg);
		message.setData(bData);
		m_pEngine.handler.sendMessage(message);
	}

	public void initWaittingView() {
		if (m_waitingView != null)
			return;
	}

	public void hideWaittingView() {
		Message message = new Message();
		message.what = 13;
		m_pEngine.handler.sendMessage(message);
	}

	/**
	 * When the redrawn buffer is the capture layer and is fully transparent, its captured children
	 * go back into the game layer so they stay visible.
	 */
	public void redrawBG(int bufnum) {
		m_BGBUF[bufnum].drawBG(0);
		if (m_BGBUF[bufnum] == m_captureLayer && (int) (m_BGBUF[bufnum].getOpacity()) == 0) {
			List list = m_BGBUF[bufnum].getChildren();

			if (list != null) {
				// Copied to an array because moving a child changes the capture layer's child
				// list.
				Object[] objects = list.toArray();

				for (Object obj : objects) {
					KDView subView = (KDView) obj;
					m_gameLayer.insertSubviewWithTag(subView);
				}
			}
		}
	}

	public void loadPose(int bufferno, int pose) {
		m_CHABUF[bufferno].loadPose(pose);
	}

	/**
	 * Restarts the title BGM under the movie screen; phase 15 pairs with tag 8448.
	 */
	public void loadMovieView() {
		m_pEngine.playBGM("bgm04", -1);

		MovieView movieView = new MovieView();
		movieView.initMovieView(m_pEngine);
		insertView(movieView);
		movieView.setOpacity(1);
		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		SequenceAction sqe = SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a1,
				SelectorCallbackAction.action(this, "effectDidStop"));
		movieView.runAction(sqe);
		m_pEngine.setGamePhase(15);
	}

	/**
	 * All sound stops before the music screen takes over; phase 17 pairs with tag 5888.
	 */
	public void loadMusicView() {
		m_pEngine.removeAllSound();

		MusicView musicView = new MusicView();
		musicView.initMusicView(m_pEngine);
		insertView(musicView);
		musicView.setOpacity(1);
		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		SequenceAction sqe = SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a1,
				SelectorCallbackAction.action(this, "effectDidStop"));
		musicView.runAction(sqe);

		m_pEngine.setGamePhase(17);
	}

	/**
	 * Phase 20 pairs with tag 9728 in remomveViewDidStop.
	 */
	public void loadTipsView() {
		TipsView tipsView = new TipsView();
		tipsView.initTipsView(m_pEngine);

		insertView(tipsView);
		tipsView.setOpacity(1);

		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		SequenceAction sqe = SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a1,
				SelectorCallbackAction.action(this, "effectDidStop"));
		tipsView.runAction(sqe);

		m_pEngine.setGamePhase(20);
	}

	/**
	 * Phase 24 pairs with tag 12544.
	 */
	public void loadAchievementView() {
		AchievementView achieView = new AchievementView();
		achieView.initWithEngine(m_pEngine);
		insertView(achieView);
		achieView.setOpacity(1);

		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		SequenceAction sqe = SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a1,
				SelectorCallbackAction.action(this, "effectDidStop"));
		achieView.runAction(sqe);

		m_pEngine.setGamePhase(24);
	}

	/**
	 * Phase 4 pairs with tag 2560.
	 */
	public void loadConfigView() {
		ConfigView configView = new ConfigView();
		configView.initConfigView(m_pEngine);
		insertView(configView);
		configView.setOpacity(1);

		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		SequenceAction sqe = SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a1,
				SelectorCallbackAction.action(this, "effectDidStop"));
		configView.runAction(sqe);

		m_pEngine.setGamePhase(4);
	}

	/**
	 * Opened from the title (phase 2) it hides the title menu; from anywhere else it fades out the
	 * game menu, which must then exist as child 2048.
	 */
	public void loadInfoView() {
		InfoView infoView = new InfoView();
		infoView.initInfoView(m_pEngine);
		infoView.setOpacity(1);
		insertView(infoView);

		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		SequenceAction sqe = SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a1,
				SelectorCallbackAction.action(this, "effectDidStop"));
		infoView.runAction(sqe);

		if (m_pEngine.getGamePhase() == 2) {
			PreviewView preview = (PreviewView) getChild(512);
			if (preview != null) {
				preview.stopEffect();
				preview.hideMainMenu(true);
			}
		} else {
			KDView menu = (GameMenu) getChild(2048);
			AlphaToAction a2 = AlphaToAction.action(0.5f, 0);

			menu.runAction(SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a2,
					SelectorCallbackAction.action(this, "effectDidStop")));
		}

		m_pEngine.setGamePhase(13);
	}

	/**
	 * Reuses an existing store view after resetting its products, removes any progress view, and
	 * enters phase 1004 with the title marked inactive.
	 */
	public void loadStoreView() {
		StoreView storeView = (StoreView) getChild(13056);
		if (storeView == null) {
			storeView = new StoreView();
			storeView.initStoreView(m_pEngine);
		} else {
			storeView.resetProductCell();
		}

		// A reused view may have been detached by a message view, so it is inserted again when
		// needed.
		if (storeView.getParent() == null)
			insertView(storeView);

		storeView.setOpacity(1);
		removeProgress();

		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		storeView.runAction(SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"), a1,
				CallbackAction.action(this, "animationDidStop", null)));

		m_pEngine.setGamePhase(1004);
		PreviewView preview = (PreviewView) getChild(512);
		if (preview != null) {
			preview.stopEffect();
			preview.hideMainMenu(true);
		}
		m_pEngine.m_bTitle = false;
	}

	public void loadHelpView() {
		HelpView helpView = new HelpView();
		helpView.initHelpView(m_pEngine);
		helpView.setOpacity(1);
		PreviewView preview = (PreviewView) getChild(512);
		if (preview != null) {
			preview.stopEffect();
			preview.hideMainMenu(true);
		}
		insertView(helpView);
		AlphaToAction a1 = AlphaToAction.action(0.5f, 255);
		SequenceAction sqe = SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), a1,
				SelectorCallbackAction.action(this, "effectDidStop"));
		helpView.runAction(sqe);

		m_pEngine.setGamePhase(3);
	}

	public void resetStore() {
		StoreView storeview = (StoreView) this.getChild(13056);
		if (storeview != null) {
			storeview.resetProductCell();
		}
	}

	/**
	 * Shrinks and fades the alert (tag 13568); onRemoveAlert removes it and clears the interrupt
	 * state set by sendMessage.
	 */
	public void removeAlertView() {
		AlertView alert = (AlertView) this.getChild(13568);

		if (alert != null) {

			m_bAnimating = true;

			ChainedAction a2 = ChainedAction.actions(ScaleToAction.action(0.25f, 0.0f), AlphaToAction.action(0.2f, 0));

			SequenceAction a3 = SequenceAction.actions(a2, SelectorCallbackAction.action(this, "onRemoveAlert"));

			alert.runAction(a3);
		}
	}

	/**
	 * While skipping, the panel is hidden at once instead of fading over 0.3 s.
	 */
	public void hideTextPanel() {

		if (m_vwTextPanel != null && m_vwTextPanel.getParent() != null) {
			float delay = 0.3f;

			if (m_pEngine.isSkipping() == false) {
				AlphaToAction a1 = AlphaToAction.action(delay, 0);
				m_vwTextPanel.runAction(SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"), a1,
						CallbackAction.action(this, "animationDidStop", null)));
			} else {
				m_vwTextPanel.setOpacity(0);
			}
		}
	}

	/**
	 * Clears both the drawn canvas and the stored previous message, so the next message starts on
	 * an empty panel.
	 */
	public void clearTextPanel() {
		if (m_vwTextPanel != null) {
			m_vwTextPanel.initMessageCanvas();
			m_vwTextPanel.initOldMessData();
		}
	}

	public void disablePhoneTrigger(boolean disable) {
		if (disable == true) {
			m_phoneTrigger.setVisible(false);
		} else {
			m_phoneTrigger.setVisible(true);
		}
	}

	/**
	 * Shows a system message in phase 18 with the script stopped; remomveViewDidStop removes tag
	 * 9984 in that phase and resumes the script.
	 */
	public void drawSystemMes(String message) {
		SystemMes systemMes = new SystemMes();
		systemMes.initSystemMes(m_pEngine, message);
		addSubview(systemMes);

		m_pEngine.setGamePhase(18);

		m_pEngine.stopScript();

		transitionFade(0.2);
	}

	/**
	 * Closes message view 13312, returning to the previous phase. eventNum picks the callback run
	 * after the 0.2 s fade and shrink, and some cases also set a new phase first.
	 */
	public void removeMessageView(int eventNum) {

		MessageView msgView = (MessageView) getChild(13312);
		if (msgView != null) {
			m_pEngine.rollbackGamePhase();

			msgView.stopProgress();

			msgView.m_nType = eventNum;
			ChainedAction chain = ChainedAction.actions(AlphaToAction.action(0.2f, 0), ScaleToAction.action(0.2f, 0.1f, 0.1f));
			// Cases 1, 13 and 14 keep this default, which re-shows the message view after a reset
			// layout.
			String methodName = "removeMessageStop1";
			switch (eventNum) {
			case 0:
				methodName = "removeMessageStop";
				break;
			case 1:
				break;
			case 2:
				methodName = "removeMessageStop2";
				break;
			case 3:
				methodName = "removeMessageStop3";
				break;
			case 7:
				methodName = "removeMessageStop7";
				break;
			case 8:
				methodName = "removeMessageStop8";
				break;
			// Phase 1002 makes removeMessageStop roll back and open the store.
			case 4:
				m_pEngine.setGamePhase(1002);
				methodName = "removeMessageStop";
				break;
			case 13:
				m_pEngine.setGamePhase(1009);
				msgView.stopProgress();
				break;
			case 14:
				m_pEngine.setGamePhase(1011);
				msgView.stopProgress();
				break;
			case 9:
				methodName = "removeMessageStop9";
				break;
			case 10:
				resetStoreView();
				methodName = "removeMessageStop";
				break;
			case 12:
				methodName = "removeMessageStop12";
				break;
			case 82:
				methodName = "removeMessageStop82";
				break;
			default:
				methodName = "";
				break;
			}
			// The callback receives the message view as sender.
			msgView.runAction(
					SequenceAction.actions(SelectorAction.action(this, "removeMessageStart"), chain, SelectorCallbackAction.action(this, methodName)));
		}
	}

	public void resetStoreView() {
		StoreView storeView = (StoreView) getChild(13056);
		if (storeView == null)
			return;
		storeView.resetProductCell();
	}

	public void removeMessageStart() {
		m_pEngine.m_bAnimating = true;
	}

	/**
	 * Removes the message view; in phase 1002 it rolls back and opens the store.
	 */
	public void removeMessageStop(Object sender) {
		KDView pNode = (KDView) sender;

		if (pNode != null) {
			pNode.removeFromParentAndCleanup(false);
		}

		m_pEngine.m_bAnimating = false;
		int nGamePhase = m_pEngine.getGamePhase();

		if (nGamePhase == 1002) {
			m_pEngine.rollbackGamePhase();
			loadStoreView();
		}
	}

	/**
	 * Re-shows the same message view in phase 1006 with the pop-in used by loadMessageView;
	 * aniMessageStop settles it to full size.
	 */
	public void removeMessageStop8(Object sender) {
		MessageView msg = (MessageView) sender;
		if (msg != null) {
			m_pEngine.setGamePhase(1006);
			msg.resetLayout();
			msg.setScale(0.1f, 0.1f);
			msg.setOpacity(0);
			ChainedAction chain = ChainedAction.actions(AlphaToAction.action(0.15f, 255), ScaleToAction.action(0.15f, 1.2f, 1.2f));
			SequenceAction action = SequenceAction.actions(SelectorAction.action(this, "aniMessageStart"), chain,
					SelectorAction.action(this, "aniMessageStop"));
			msg.runAction(action);
		}
	}

	/**
	 * Re-shows the message view with a fresh layout and the same pop-in, without changing phase.
	 * Stop2, Stop3, Stop7 and Stop12 do the same.
	 */
	public void removeMessageStop1(Object sender) {
		MessageView msg = (MessageView) sender;
		if (msg != null) {
			msg.resetLayout();
			msg.setScale(0.1f, 0.1f);
			msg.setOpacity(0);
			ChainedAction chain = ChainedAction.actions(AlphaToAction.action(0.15f, 255), ScaleToAction.action(0.15f, 1.2f, 1.2f));
			SequenceAction action = SequenceAction.actions(SelectorAction.action(this, "aniMessageStart"), chain,
					SelectorAction.action(this, "aniMessageStop"));
			msg.runAction(action);
		}
	}

	public void removeMessageStop12(Object sender) {
		MessageView msg = (MessageView) sender;
		if (msg != null) {
			msg.resetLayout();
			msg.setScale(0.1f, 0.1f);
			msg.setOpacity(0);
			ChainedAction chain = ChainedAction.actions(AlphaToAction.action(0.15f, 255), ScaleToAction.action(0.15f, 1.2f, 1.2f));
			SequenceAction action = SequenceAction.actions(SelectorAction.action(this, "aniMessageStart"), chain,
					SelectorAction.action(this, "aniMessageStop"));
			msg.runAction(action);
		}
	}

	/**
	 * Same as removeMessageStop8 but enters phase 1007.
	 */
	public void removeMessageStop9(Object sender) {
		MessageView msg = (MessageView) sender;
		if (msg != null) {
			m_pEngine.setGamePhase(1007);
			msg.resetLayout();
			msg.setScale(0.1f, 0.1f);
			msg.setOpacity(0);
			ChainedAction chain = ChainedAction.actions(AlphaToAction.action(0.15f, 255), ScaleToAction.action(0.15f, 1.2f, 1.2f));
			SequenceAction action = SequenceAction.actions(SelectorAction.action(this, "aniMessageStart"), chain,
					SelectorAction.action(this, "aniMessageStop"));
			msg.runAction(action);
		}
	}

	public void removeMessageStop2(Object sender) {
		MessageView msg = (MessageView) sender;
		if (msg != null) {
			msg.resetLayout();
			msg.setScale(0.1f, 0.1f);
			msg.setOpacity(0);
			ChainedAction chain = ChainedAction.actions(AlphaToAction.action(0.15f, 255), ScaleToAction.action(0.15f, 1.2f, 1.2f));
			SequenceAction action = SequenceAction.actions(SelectorAction.action(this, "aniMessageStart"), chain,
					SelectorAction.action(this, "aniMessageStop"));
			msg.runAction(action);
		}
	}

	public void removeMessageStop3(Object sender) {
		MessageView msg = (MessageView) sender;
		if (msg != null) {
			msg.resetLayout();
			msg.setScale(0.1f, 0.1f);
			msg.setOpacity(0);
			ChainedAction chain = ChainedAction.actions(AlphaToAction.action(0.15f, 255), ScaleToAction.action(0.15f, 1.2f, 1.2f));
			SequenceAction action = SequenceAction.actions(SelectorAction.action(this, "aniMessageStart"), chain,
					SelectorAction.action(this, "aniMessageStop"));
			msg.runAction(action);
		}
	}

	/**
	 * Removes the message view. In store phase 1004 it deletes downloaded voice packs and resets
	 * download and billing state.
	 */
	public void removeMessageStop82(Object sender) {
		KDView pNode = (KDView) sender;

		if (pNode != null) {
			pNode.removeFromParentAndCleanup(false);
		}

		m_pEngine.m_bAnimating = false;
		int nGamePhase = m_pEngine.getGamePhase();

		if (nGamePhase == 1004) {
			// Product 0 means every pack: voice02.pak through voice11.pak under the root path.
			if (m_pEngine.m_nProductID == 0) {
				for (int i = 2; i < 12; i++) {
					File voiceFile;
					String phthname = String.format("voice%02d.pak", i);

					voiceFile = new File(StoragePaths.rootPath + phthname);
					voiceFile.delete();
				}
			} else {
				File voiceFile;

				// Product 3 deletes "voice03.pak"; product 10 also deletes voice11.pak.
				String phthname = String.format("voice%02d.pak", m_pEngine.m_nProductID);
				voiceFile = new File(StoragePaths.rootPath + phthname);
				voiceFile.delete();
				if (m_pEngine.m_nProductID == 10) {
					String phthname2 = String.format("voice%02d.pak", m_pEngine.m_nProductID + 1);
					File file = new File(StoragePaths.rootPath + phthname2);
					file.delete();
				}
			}
			m_pEngine.m_resourcedownloader.m_nResDownState = 0;
			BillingManager manager = BillingManager.getInstance();
			manager.refresh();
			m_pEngine.m_nDownloadPhase = 0;
		}
	}

	public void removeMessageStop7(Object sender) {
		MessageView msg = (MessageView) sender;
		if (msg != null) {
			msg.resetLayout();
			msg.setScale(0.1f, 0.1f);
			msg.setOpacity(0);
			ChainedAction chain = ChainedAction.actions(AlphaToAction.action(0.15f, 255), ScaleToAction.action(0.15f, 1.2f, 1.2f));
			SequenceAction action = SequenceAction.actions(SelectorAction.action(this, "aniMessageStart"), chain,
					SelectorAction.action(this, "aniMessageStop"));
			msg.runAction(action);
		}
	}

	/**
	 * Pairs with showGMenuWillStart and resumes the scheduler it paused.
	 */
	public void showGMenuDidStop() {
		GameRenderer.view.resumeSchedulerAndActions();
		m_pEngine.m_bAnimating = false;
	}

	public void showGMenuWillStart() {
		GameRenderer.view.pauseSchedulerAndActions();
		m_pEngine.m_bAnimating = true;
		// Only when the menu was opened from message-wait phase 8 does the comma need hiding.
		if (m_pEngine.getBackGamePhase() == 8) {
			m_vwTextPanel.hideCommaForMenu(true);
		}
	}

	/**
	 * Clears only bit index: with m_Animate 0b1100, index 3 leaves 0b0100.
	 */
	public void resetAnimateFlagWithIndex(int index) {
		m_Animate &= ~(1 << index);
	}

	/**
	 * Sets bit index: index 3 on 0 gives 8, so isAnimating becomes true.
	 */
	public void setAnimateFlagWithIndex(int index) {
		m_Animate |= (1 << index);
	}

	public void animationPreview() {
		PreviewView view = (PreviewView) getChild(512);

		if (view != null) {
			view.blinkTouch();
		}
	}

	/**
	 * saveState chooses between the phone's mode change that records state and the one that does
	 * not.
	 */
	public void setPhoneMode(int mode, boolean saveState) {
		if (saveState) {
			phoneView.setMode(mode);
		} else {
			phoneView.setModeWithOutSaveState(mode);
		}
	}

	public void setPhoneAttachMode(int mode, int attach) {
		phoneAttachView.setMode(mode, attach);
	}

	/**
	 * Shows the dial pad (tag 40), stops the script in phase 22 and clears the dialed-number
	 * string in variable 2250; phoneDialPadDidInput undoes this.
	 */
	public void phoneInput() {
		PhoneDialView dialpad = new PhoneDialView();
		dialpad.initWithEngine(m_pEngine);
		dialpad.setTag(40);
		insertView(dialpad);
		dialpad.delegate = this;

		m_pEngine.stopScript();
		hideComma(true);
		m_pEngine.setGamePhase(22);

		m_pEngine.SET_VAR_STRING_VALUE(2250, 0, 0, new String());

		phoneView.drawPhoneDisplay();
		if (!m_pEngine.isSkipping()) {
			transitionFade(0.5);
		}
	}

	/**
	 * Removes the dial pad, restores the previous phase and the comma, and resumes the script.
	 */
	@Override
	public void phoneDialPadDidInput(PhoneDialView dialpad) {
		KDView view = (KDView) getChild(40);
		view.removeFromParentAndCleanup(true);
		if (!m_pEngine.isSkipping()) {
			transitionFade(0.5);
		}
		m_pEngine.rollbackGamePhase();
		hideComma(false);
		m_pEngine.runScript();
	}

	@Override
	public void phoneDialPushButton(PhoneDialView dialpad) {
		phoneView.drawPhoneDisplay();
	}

	/**
	 * Handles the phone trigger. A non-null sender asks to open: a detached phone is opened by
	 * setting flags 1600, 2600 and 2610. A null sender asks to close, which clears 2600 and 2610
	 * only while 2610 is set.
	 */
	public void triggerPhone(Object sender) {
		// Ignored while any m_Animate bit is set or while the trigger button is not touch-enabled.
		if (isAnimating())
			return;

		KDView button = m_phoneTrigger;

		if (button != null) {
			if (button.isTouchEnabled() == false)
				return;
		}

		if (sender != null) {
			// Opening is refused while 2610 is already set or while flag 2612 or 2600 is on.
			if (phoneView.getParent() == null) {
				if (m_pEngine.getFlag(2610))
					return;

				if (m_pEngine.getFlag(2612) == false && m_pEngine.getFlag(2600) == false) {
					setReadModeMark(0);
					hideComma(true);

					m_pEngine.setFlag(1600, true);
					m_pEngine.setFlag(2600, true);
					m_pEngine.setFlag(2610, true);
					setReadModeMark(0);
					hideComma(true);
				}

				return;
			} else {
				if (m_pEngine.getFlag(2610) == false)
					return;
			}
		} else {
			if (m_pEngine.getFlag(2610) == false)
				return;
		}

		m_pEngine.setFlag(2600, false);
		m_pEngine.setFlag(2610, false);
		hideComma(false);
	}

	public void setCharaBody() {
	}

	/**
	 * Clears every character buffer whose bit is set in bits 8 to 15 of nFlag: 0x300 selects
	 * buffers 0 and 1. Variable 322 gives an optional fade in frames (30 gives 0.5 s) and is reset
	 * to -1 afterwards.
	 */
	public void clearChara(int nFlag) {
		int duration = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(322, 0, 0));
		if (duration > 0 && !m_pEngine.isSkipping()) {
			transitionFadeForChara(duration / 60.0f);
		}

		for (int i = 0; i < 8; ++i) {
			// The buffer is drawn hidden before its variables are reset by initCHA.
			if ((((1 << 8) << i) & nFlag) != 0) {
				m_pEngine.setOnlyFlag(2410 + i, false);
				m_CHABUF[i].drawCHA(0);
				initCHA(i);
			}
		}
		m_pEngine.SET_VAR_INT_VALUE(322, 0, 0, -1);
	}

	public void charaFade(int bufferNum, int alpha) {
		m_CHABUF[bufferNum].setOpacity(alpha);
	}

	/**
	 * Applies pending character fades. Each buffer's opacity comes from its slot 15 mode, and the
	 * stride-1 value at base 0x64 decides whether the buffer is shown (1), hidden at zero opacity
	 * (2) or only marked for removal (3). A negative duration in variable 322 becomes 16 frames.
	 */
	public void charaFadeSub() {
		int duration = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(322, 0, 0));
		if (duration < 0) {
			duration = 16;
			m_pEngine.SET_VAR_INT_VALUE(322, 0, 0, 16);
		}

		Vector removeViewTags = new Vector();
		Vector addViewTags = new Vector();

		for (int i = 0; i < 8; ++i) {
			int alpha = 0;
			int flag = (int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2615, 20, i));

			switch (flag) {
			case 1:
				alpha = 256;
				break;
			case 2:
				alpha = 400;
				break;
			case 3:
				alpha = 256;
				break;
			case 4:
				alpha = 271;
				break;
			case 5:
				alpha = 255;
				break;
			case 0:
				alpha = 0;
				break;
			default:
				alpha = 0;
				break;
			}

			// Buffers with any other action value are left untouched.
			switch ((int) GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(0x64, 1, i))) {
			case 1:
				charaFade(i, alpha);
				addViewTags.add(i);
				break;
			case 2:
				charaFade(i, 0);
				removeViewTags.add(i);
				break;
			case 3:
				removeViewTags.add(i);
				break;
			default:
				break;
			}
		}

		// Normally the bookkeeping waits for a duration/60 s fade on the game layer (16 frames is
		// about 0.27 s) and is done in animationDidStop; while skipping it happens at once, with
		// the same writes.
		if (!m_pEngine.isSkipping()) {
			m_pEngine.m_bAnimating = true;
			HashMap<String, Object> opts = new HashMap<String, Object>();
			opts.put("CharaFadeAnimation", true);
			opts.put("RemoveCHANum", removeViewTags);
			opts.put("AddCHANum", addViewTags);
			SequenceAction action = SequenceAction.actions(AlphaToAction.action(duration / 60.0f, 255),
					CallbackAction.action(this, "animationDidStop", opts));
			m_gameLayer.runAction(action);
		} else {
			for (Object element : removeViewTags) {
				int index = (int) GlobalMacro.ObjectToInt(element);
				m_pEngine.SET_VAR_INT_VALUE(2614, 20, index, 0);
				m_pEngine.SET_FLAG(2410 + index, false);
				m_pEngine.SET_VAR_INT_VALUE(2870, 1, index, 0xFFFF);
			}

			for (Object element : addViewTags) {
				int index = (int) GlobalMacro.ObjectToInt(element);
				m_pEngine.SET_VAR_INT_VALUE(2614, 20, index, 256);
			}
		}
	}

	/**
	 * Duration of the pending character transition in seconds; endTransitionFadeChara sets it back
	 * to 0.
	 */
	public double m_transitionFadeChara;

	public void transitionFadeForChara(double duration) {
		// Unscheduled first so repeated calls restart the timer instead of stacking several
		// callbacks.
		Scheduler.sharedScheduler().unschedule("endTransitionFadeChara", this);
		Scheduler.sharedScheduler().schedule("endTransitionFadeChara", this, (float) duration, false);
		m_transitionFadeChara = duration;
	}

	public void endTransitionFadeChara(float t) {
		Scheduler.sharedScheduler().unschedule("endTransitionFadeChara", this);
		m_transitionFadeChara = 0;
	}

	/**
	 * Shows a one-line banner for an unlocked item, unless one (tag 272) is already on screen;
	 * tipsMarkDisplayAnimationDidStop later fades and removes it.
	 */
	public void displayNewAchievementMark(String name) {
		if (getChild(272) != null)
			return;

		KDView markView = new KDView();
		markView.setFrame(15.0f, 0.0f, 609.0f, 22.0f);
		Color2 clear = Color2.CLEAR;
		markView.setColor(clear);
		markView.setOpacity(0);
		markView.setClipsToBound(true);

		TextLayer nameLabel = new TextLayer();
		nameLabel.setFrame(0.0f, 0.0f, 359.0f, 20.0f);
		nameLabel.setColor(clear);
		nameLabel.setTextColor(new Color2(255, 64, 64));
		nameLabel.setOpacity(255);
		TextAlignment left = TextAlignment.LEFT;
		nameLabel.setAlignment(left);
		// The name is middle-truncated to 359 pixels and the suffix starts where the measured name
		// ends, capped at 359; a 200-pixel name puts the suffix at x 200.
		nameLabel.text = UIViewDraw.truncateToSize(name, Size.make(359.0f, 14.0f), "DroidSans", 21,
				"UILineBreakModeMiddleTruncation");
		nameLabel.setFont("DroidSans", 21.0f);
		markView.addSubview(nameLabel);

		Size stringSize = UIViewDraw.getStringSize(name, "DroidSans", 21);
		if (stringSize.width > 359.0f)
			stringSize.width = 359.0f;

		TextLayer suffixLabel = new TextLayer();
		suffixLabel.setFrame(stringSize.width, 0.0f, 249.0f, 20.0f);
		suffixLabel.setColor(clear);
		suffixLabel.setTextColor(Color2.WHITE);
		String lang = GlobalMacro.getLang();
		// The suffix is chosen by language code "", "en" or "ko".
		if (lang.equals("")) {
			suffixLabel.text = "\u3092\u89e3\u9664\u3057\u307e\u3057\u305f\u3002";
		} else if (lang.equals("en")) {
			suffixLabel.text = " was unlocked.";
		} else if (lang.equals("ko")) {
			suffixLabel.text = "\uc7a0\uae08 \ud574\uc81c.";
		}
		suffixLabel.setAlignment(left);
		suffixLabel.setFont("DroidSans", 21.0f);
		markView.addSubview(suffixLabel);

		markView.setTag(272);
		addSubview(markView);
		markView.setIsHidden(false);
		// Starts transparent at y 0 and fades in while sliding to y 11 over one second.
		markView.runAction(SequenceAction.actions(
				ChainedAction.actions(AlphaToAction.action(1.0f, 255), MoveToAction.make(1.0f, Point.make(15.0f, 11.0f))),
				SelectorCallbackAction.action(this, "tipsMarkDisplayAnimationDidStop")));
	}

	/**
	 * Same banner as displayNewAchievementMark under tag 265; shown only while m_fTipsInfo is set.
	 */
	public void displayNewTipsMark(String name) {
		if (!m_pEngine.m_fTipsInfo)
			return;
		if (getChild(265) != null)
			return;

		KDView markView = new KDView();
		markView.setFrame(15.0f, 0.0f, 609.0f, 22.0f);
		Color2 clear = Color2.CLEAR;
		markView.setColor(clear);
		markView.setOpacity(0);
		markView.setClipsToBound(true);

		TextLayer nameLabel = new TextLayer();
		nameLabel.setFrame(0.0f, 0.0f, 359.0f, 20.0f);
		nameLabel.setColor(clear);
		nameLabel.setTextColor(new Color2(255, 64, 64));
		nameLabel.setOpacity(255);
		TextAlignment left = TextAlignment.LEFT;
		nameLabel.setAlignment(left);
		nameLabel.text = UIViewDraw.truncateToSize(name, Size.make(359.0f, 14.0f), "DroidSans", 21,
				"UILineBreakModeMiddleTruncation");
		nameLabel.setFont("DroidSans", 21.0f);
		markView.addSubview(nameLabel);

		Size stringSize = UIViewDraw.getStringSize(name, "DroidSans", 21);
		if (stringSize.width > 359.0f)
			stringSize.width = 359.0f;

		TextLayer suffixLabel = new TextLayer();
		suffixLabel.setFrame(stringSize.width, 0.0f, 249.0f, 20.0f);
		suffixLabel.setColor(clear);
		suffixLabel.setTextColor(Color2.WHITE);
		String lang = GlobalMacro.getLang();
		if (lang.equals("")) {
			suffixLabel.text = "\u3092TIPS\u306b\u767b\u9332\u3057\u307e\u3057\u305f\u3002";
		} else if (lang.equals("en")) {
			suffixLabel.text = " was added to the Tips.";
		} else if (lang.equals("ko")) {
			suffixLabel.text = "\u2192TIPS\uc5d0 \ub4f1\ub85d\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
		}
		suffixLabel.setAlignment(left);
		suffixLabel.setFont("DroidSans", 21.0f);
		markView.addSubview(suffixLabel);

		markView.setTag(265);
		addSubview(markView);
		markView.setIsHidden(false);
		markView.runAction(SequenceAction.actions(
				ChainedAction.actions(AlphaToAction.action(1.0f, 255), MoveToAction.make(1.0f, Point.make(15.0f, 11.0f))),
				SelectorCallbackAction.action(this, "tipsMarkDisplayAnimationDidStop")));
	}

	/**
	 * Records the start of a touch. While the engine is idle, a single finger starts a 1.5 s
	 * long-press timer (handler message 0) and two or more fingers send event 28675 at once.
	 */
	@Override
	public boolean kdTouchesBegan(MotionEvent event) {
		m_ptBeginPT.x = (int) event.getX();
		m_ptBeginPT.y = (int) event.getY();
		m_iTouchCount = -1;
		if (!m_pEngine.m_bAnimating) {
			// The assignment keeps the pointer count, so kdTouchesEnded and the timer know a
			// single-finger touch is active.
			if ((m_iTouchCount = event.getPointerCount()) <= 1) {
				m_nTouchTime = System.currentTimeMillis();
				handler.removeMessages(0);
				Message message = new Message();
				message.what = 0;
				handler.sendMessageDelayed(message, 1500L);
				String rootPath = StoragePaths.rootPath;
				return true;
			}
			m_pEngine.eventProcess(28675);
		}
		// Reached on multi-touch or while animating; drops any pending long press so it cannot
		// fire late.
		handler.removeMessages(0);
		return true;
	}

	/**
	 * Classifies a finished single-finger touch: under 200 ms is a tap (28673); otherwise vertical
	 * swipes of over 50 px up (28678) or down (28679), or horizontal swipes of over 60 px right
	 * (28677) or left (28676).
	 */
	@Override
	public boolean kdTouchesEnded(MotionEvent event) {
		handler.removeMessages(0);
		String rootPath = StoragePaths.rootPath;
		// Touches that end during an animation are discarded and their start point is cleared.
		if (m_pEngine.m_bAnimating) {
			m_ptBeginPT = Point.zero();
			m_iTouchCount = -1;
			return true;
		}
		if (m_iTouchCount != -1 && !Point.equalToPoint(m_ptBeginPT, Point.zero())) {
			if (event.getPointerCount() == 1) {
				Point endPoint = new Point();
				endPoint.x = (int) event.getX();
				endPoint.y = (int) event.getY();
				// The tap test comes first, so a fast flick counts as a tap whatever its
				// direction.
				if (new Date().getTime() - m_nTouchTime < 200L) {
					m_pEngine.eventProcess(28673);
				} else if (Math.abs(endPoint.x - m_ptBeginPT.x) < 50.0f && m_ptBeginPT.y - endPoint.y > 50.0f) {
					m_pEngine.eventProcess(28678);
				} else if (Math.abs(endPoint.x - m_ptBeginPT.x) < 50.0f && endPoint.y - m_ptBeginPT.y > 50.0f) {
					m_pEngine.eventProcess(28679);
				} else if (endPoint.x - m_ptBeginPT.x > 60.0f && Math.abs(endPoint.y - m_ptBeginPT.y) < 50.0f) {
					m_pEngine.eventProcess(28677);
				} else if (m_ptBeginPT.x - endPoint.x > 60.0f && Math.abs(endPoint.y - m_ptBeginPT.y) < 50.0f) {
					// A left swipe counts only if it starts left of three quarters of the screen:
					// on a 1280-wide display, before x 960.
					int width = GameRenderer.activity.getWindowManager().getDefaultDisplay().getWidth();
					if (m_ptBeginPT.x < width / 4 * 3) {
						m_pEngine.eventProcess(28676);
					}
				}
			}
			// Resets tracking so a following end event without a new start does nothing.
			m_iTouchCount = -1;
			m_ptBeginPT = Point.zero();
			m_nTouchTime = 0L;
			GameRenderer.getInstance().setUserData(null);
			GameRenderer.getInstance().setState(1);
			return true;
		}
		m_ptBeginPT = Point.zero();
		m_iTouchCount = -1;
		return true;
	}

	@Override
	public boolean kdTouchesMoved(MotionEvent event) {
		Point movePoint = new Point();
		movePoint.x = (int) event.getX();
		movePoint.y = (int) event.getY();
		// Screen width in physical pixels, compared directly with the touch coordinates.
		int width = GameRenderer.activity.getWindowManager().getDefaultDisplay().getWidth();
		float beginX = m_ptBeginPT.x;
		// swipe to the right that starts at the left edge
		if (beginX < width / 4 && movePoint.x - beginX > 60.0f && Math.abs(movePoint.y - m_ptBeginPT.y) < 50.0f) {
			m_pEngine.eventProcess(28682);
		}
		return true;
	}

	/**
	 * Shows alert type type in place of any existing alert (tag 13568). The text comes from a
	 * three-entry string resource array indexed by language (0, 1, 2); size is only used by type
	 * 1.
	 */
	public void sendMessage(int type, long size) {
		// Nothing is shown while any m_Animate bit is set.
		if (isAnimating())
			return;

		// Stays set until onRemoveAlert clears it.
		m_pEngine.m_bInterruptMes = true;
		AlertView oldAlert = (AlertView) getChild(13568);
		if (oldAlert != null) {
			oldAlert.removeFromParentAndCleanup(true);
		}
		AlertView alert = new AlertView();
		int langIndex = GlobalMacro.getLangIndex();
		switch (type) {
		case 0:
			alert.initAlertView(0, StoragePaths.getStringResource(GameRenderer.activity, (new int[] { R.string.msg_chk_sdcard,
					R.string.msg_chk_sdcard_en, R.string.msg_chk_sdcard_ko })[langIndex]));
			break;
		case 1:
			// Type 1 puts the formatted byte size between two resource strings.
			alert.initAlertView(1,
					StoragePaths.getStringResource(GameRenderer.activity, (new int[] { R.string.msg_chk_resource1,
							R.string.msg_chk_resource1_en, R.string.msg_chk_resource1_ko })[langIndex])
							+ StoragePaths.formatBytes(size)
							+ StoragePaths.getStringResource(GameRenderer.activity, (new int[] { R.string.msg_chk_resource2,
									R.string.msg_chk_resource2_en, R.string.msg_chk_resource2_ko })[langIndex]));
			break;
		case 2:
			alert.initAlertView(2, StoragePaths.getStringResource(GameRenderer.activity, (new int[] {
					R.string.msg_sdcard_memory, R.string.msg_sdcard_memory_en, R.string.msg_sdcard_memory_ko })[langIndex]));
			break;
		case 3:
			alert.initAlertView(3, StoragePaths.getStringResource(GameRenderer.activity, (new int[] {
					R.string.msg_network_error, R.string.msg_network_error_en, R.string.msg_network_error_ko })[langIndex]));
			break;
		case 4:
			alert.initAlertView(4, StoragePaths.getStringResource(GameRenderer.activity, (new int[] {
					R.string.msg_extract_error, R.string.msg_extract_error_en, R.string.msg_extract_error_ko })[langIndex]));
			break;
		case 5:
			alert.initAlertView(5, StoragePaths.getStringResource(GameRenderer.activity, (new int[] {
					R.string.msg_confrim_exit, R.string.msg_confrim_exit_en, R.string.msg_confrim_exit_ko })[langIndex]));
			break;
		case 6:
			alert.initAlertView(6, StoragePaths.getStringResource(GameRenderer.activity, (new int[] {
					R.string.msg_network_error1, R.string.msg_network_error1_en, R.string.msg_network_error1_ko })[langIndex]));
			break;
		case 7:
			alert.initAlertView(7, StoragePaths.getStringResource(GameRenderer.activity, (new int[] {
					R.string.msg_return_title, R.string.msg_return_title_en, R.string.msg_return_title_ko })[langIndex]));
			break;
		case 8:
			alert.initAlertView(8, StoragePaths.getStringResource(GameRenderer.activity,
					(new int[] { R.string.msg_load, R.string.msg_load_en, R.string.msg_load_ko })[langIndex]));
			break;
		case 9: {
			Activity activity = GameRenderer.activity;
			int saveLangIndex = GlobalMacro.getLangIndex();
			alert.initAlertView(9, StoragePaths.getStringResource(activity,
					(new int[] { R.string.msg_save, R.string.msg_save_en, R.string.msg_save_ko })[saveLangIndex]));
			break;
		}
		case 10: {
			Activity activity = GameRenderer.activity;
			int resaveLangIndex = GlobalMacro.getLangIndex();
			alert.initAlertView(10, StoragePaths.getStringResource(activity,
					(new int[] { R.string.msg_resave, R.string.msg_resave_en, R.string.msg_resave_ko })[resaveLangIndex]));
			break;
		}
		case 11:
			alert.initAlertView(11, "");
			break;
		case 12:
			alert.initAlertView(12, StoragePaths.getStringResource(GameRenderer.activity,
					(new int[] { R.string.msg_openfeint, R.string.msg_openfeint_en, R.string.msg_openfeint_ko })[langIndex]));
			break;
		case 13:
			alert.initAlertView(13, StoragePaths.getStringResource(GameRenderer.activity, (new int[] {
					R.string.msg_download_exit, R.string.msg_download_exit_en, R.string.msg_download_exit_ko })[langIndex]));
			break;
		case 14:
			alert.initAlertView(14, StoragePaths.getStringResource(GameRenderer.activity, (new int[] {
					R.string.msg_extract_exit, R.string.msg_extract_exit_en, R.string.msg_extract_exit_ko })[langIndex]));
			break;
		case 15:
			alert.initAlertView(15, StoragePaths.getStringResource(GameRenderer.activity,
					(new int[] { R.string.msg_daylimit, R.string.msg_daylimit_en, R.string.msg_daylimit_ko })[langIndex]));
			break;
		case 16:
			alert.initAlertView(16, StoragePaths.getStringResource(GameRenderer.activity,
					(new int[] { R.string.msg_fulllimit, R.string.msg_fulllimit_en, R.string.msg_fulllimit_ko })[langIndex]));
			break;
		// Type 17 shows its own text but initialises the alert as type 2.
		case 17:
			alert.initAlertView(2, StoragePaths.getStringResource(GameRenderer.activity, (new int[] {
					R.string.msg_internal_memory, R.string.msg_internal_memory_en, R.string.msg_internal_memory_ko })[langIndex]));
			break;
		// Type 18 uses literal text per language index instead of a resource.
		case 18: {
			int restartLangIndex = GlobalMacro.getLangIndex();
			if (restartLangIndex == 0) {
				alert.initAlertView(18, "\u30a2\u30d7\u30ea\u3092\u518d\u8d77\u52d5\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
			} else if (1 == restartLangIndex) {
				alert.initAlertView(18, "Restart the app.");
			} else if (2 == restartLangIndex) {
				alert.initAlertView(18, "\uc571 \uc7ac\uc2dc\uc791");
			}
			break;
		}
		case 20:
			alert.initAlertView(20, StoragePaths.getStringResource(GameRenderer.activity, (new int[] {
					R.string.msg_confrim_init, R.string.msg_confrim_init_en, R.string.msg_confrim_init_ko })[langIndex]));
			break;
		default:
			break;
		}
		addSubview(alert);
		// Pops in from scale 0 to 1.2 while fading in, settles at 1.0, and onShowAlert fixes the
		// final scale and opacity.
		m_bAnimating = true;
		alert.setScale(0.0f);
		alert.runAction(SequenceAction.actions(
				ChainedAction.actions(ScaleToAction.action(0.25f, 1.2f), AlphaToAction.action(0.2f, 255)),
				ScaleToAction.action(0.1f, 1.0f), SelectorCallbackAction.action(this, "onShowAlert")));
		String rootPath = StoragePaths.rootPath;
	}

	/**
	 * Detaches and forgets the optional overlays so a reset can rebuild them; each is null-checked
	 * because any may never have been created.
	 */
	private void resetSubviews() {
		if (m_vwReadMode != null) {
			m_vwReadMode.removeFromParentAndCleanup(true);
			m_vwReadMode = null;
		}
		if (m_vwTextPanel != null) {
			m_vwTextPanel.removeFromParentAndCleanup(true);
			m_vwTextPanel = null;
		}
		if (m_movieLayer != null) {
			m_movieLayer.removeFromParentAndCleanup(true);
			m_movieLayer = null;
		}
		if (m_featherLayer != null) {
			m_featherLayer.removeFromParentAndCleanup(true);
			m_featherLayer = null;
		}
		if (m_captureLayer != null) {
			m_captureLayer.removeFromParentAndCleanup(true);
			m_captureLayer = null;
		}
		if (m_vwDebug != null) {
			m_vwDebug.removeFromParentAndCleanup(true);
			m_vwDebug = null;
		}
		if (m_vwBackGround != null) {
			m_vwBackGround.removeFromParentAndCleanup(true);
			m_vwBackGround = null;
		}
		if (m_vwBackScreen != null) {
			m_vwBackScreen.removeFromParentAndCleanup(true);
			m_vwBackScreen = null;
		}
	}

	/**
	 * Clears mask 0's alpha (variables 2330 and 1482) and redraws it over duration.
	 */
	public void FadeInSub(int duration) {
		m_pEngine.setOnlyVarValue(2330, 0);
		m_pEngine.setOnlyVarValue(1482, 0);
		m_MASKBUF[0].drawMask(duration);
	}

	/**
	 * Sets mask 0 to priority 35, the given colour and full alpha, then redraws it over duration.
	 */
	public void FadeOutSub(int duration, int color) {
		m_pEngine.setOnlyVarValue(2331, 35);
		m_pEngine.setOnlyVarValue(2329, color);
		m_pEngine.setOnlyVarValue(2330, 255);
		m_pEngine.setOnlyVarValue(1482, 0);
		m_MASKBUF[0].drawMask(duration);
	}

	/**
	 * DelayedMovieStarter calls this on its own thread 1 s after the movie starts; a movie that
	 * ended or was skipped within that second is gone by then.
	 */
	public void addMovieControl() {
		RepeatableVideoView player = m_pEngine.m_movPlayer;
		if (player != null)
			player.m_bMovieControl = true;
	}

	public void aniMessageStart() {
		m_pEngine.m_bAnimating = true;
	}

	/**
	 * Second stage of the message pop-in: from 1.2 back to 1.0 in 0.05 s, ending in effectDidStop,
	 * which may start the message's download or purchase step by phase.
	 */
	public void aniMessageStop() {
		m_pEngine.m_bAnimating = false;
		KDView messageView = (KDView) getChild(13312);
		if (messageView != null) {
			ChainedAction chain = ChainedAction.actions(AlphaToAction.action(0.05f, 255), ScaleToAction.action(0.05f, 1.0f, 1.0f));
			messageView.runAction(SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), chain,
					SelectorCallbackAction.action(this, "effectDidStop")));
		}
	}

	public void animationDidStart(Object sender) {
		m_pEngine.m_bAnimating = true;
	}

	/**
	 * End callback for many actions. It always clears the engine's busy flag; data, when given,
	 * carries the character-fade bookkeeping from charaFadeSub or the load request from
	 * loadGameView.
	 */
	public void animationDidStop(Object sender, Object data) {
		m_pEngine.m_bAnimating = false;
		if (data == null)
			return;

		HashMap opts = (HashMap) data;
		// Hidden buffers get opacity slot 0, flag off and 0xFFFF in their 2870 entry; shown
		// buffers get 256, matching the skip path in charaFadeSub.
		if (opts.get("CharaFadeAnimation") != null) {
			Vector removeViewTags = (Vector) opts.get("RemoveCHANum");
			Vector addViewTags = (Vector) opts.get("AddCHANum");
			for (Object element : removeViewTags) {
				int index = GlobalMacro.ObjectToInt(element);
				m_pEngine.SET_VAR_INT_VALUE(2614, 20, index, 0);
				m_pEngine.SET_FLAG(index + 2410, false);
				m_pEngine.SET_VAR_INT_VALUE(2870, 1, index, 65535);
			}
			for (Object element : addViewTags) {
				int index = GlobalMacro.ObjectToInt(element);
				m_pEngine.SET_VAR_INT_VALUE(2614, 20, index, 256);
			}
		}

		// Also checked after a character fade; that map has no LoadSaveData entry, so nothing
		// happens there.
		HashMap loadData = (HashMap) opts.get("LoadSaveData");
		if (loadData != null) {
			int slot = GlobalMacro.ObjectToInt(loadData.get("slot"));
			boolean quick = GlobalMacro.ObjectToBoolean(loadData.get("quick"));
			GlobalMacro.ObjectToBoolean(loadData.get("start"));
			boolean loadStart = m_pEngine.loadStart(slot, quick);
			// A restored game with EV release count 104 and the phone closed receives the mail
			// "FM_SPmail"; when the script name starts with "SG" it also sets variables 3310 and
			// 3302 and flags 2604, 2616 and 2617, and plays the effect named in variable 996 if it
			// is set.
			if (m_pEngine.m_database.getEVReleaseCount() == 104 && !m_pEngine.FLAG(2600)) {
				Vector mails = new Vector<>();
				mails.add("FM_SPmail");
				m_pEngine.setFlag_MailRecive(mails);
				if (m_pEngine.m_pScriptParser.m_strCurrentScriptName.startsWith("SG")) {
					m_pEngine.setValueForVarWithIndex(3310, 645);
					m_pEngine.setFlag(2604, true);
					m_pEngine.setValueForVarWithIndex(3302, 0);
					m_pEngine.setFlag(2616, true);
					m_pEngine.setFlag(2617, true);
					String effectName = GlobalMacro.toStringAny(m_pEngine.getValueForVariable(996));
					if (effectName.length() > 0) {
						m_pEngine.playEFF(effectName, 100, 2, false);
					}
				}
			}
			// When loadStart is true, a page-curl view covers the screen: after 0.4 s the waiting
			// overlay hides, the curl runs for a second, and effectDidStop removes the curl view
			// and marks the game as started.
			if (loadStart) {
				m_vwBackScreen = new CurlImageView();
				m_vwBackScreen.initWithEngine(m_pEngine);
				m_vwBackScreen.setPosition(0.0f, 0.0f);
				m_vwBackScreen.setValue("debugInfo", "BackScreen");
				addSubview(m_vwBackScreen);
				KDCurlTo curl = KDCurlTo.action(1.0f);
				SequenceAction action = SequenceAction.actions(DelayAction.action(0.4f),
						SelectorAction.action(this, "hideWaittingView"), SelectorAction.action(this, "effectWillStart"),
						curl, SelectorCallbackAction.action(this, "effectDidStop"));
				m_vwBackScreen.runAction(action);
			} else {
				hideWaittingView();
				m_pEngine.m_pDisplay.disablePhoneTrigger(true);
				m_game_start = true;
			}
		}
	}

	/**
	 * While skipping, the attachment scrolls on its own; otherwise phase 503 waits for input.
	 */
	public void attachKeyWait() {
		if (m_pEngine.isSkipping()) {
			phoneAttachView.autoScroll();
			return;
		}
		m_pEngine.setGamePhase(503);
	}

	/**
	 * Applies character moves from pairs (element 0 is skipped). Each value's tens digit names the
	 * 1-based buffer that keeps being shown and its ones digit the buffer that receives its
	 * content; unless keepOthers, every buffer not named in a pair is cleared.
	 */
	public void charaDisp(boolean keepOthers, Vector pairs) {
		int usedMask = 0;
		for (int i = 1; i < pairs.size(); i++) {
			int pair = GlobalMacro.ObjectToInt(pairs.get(i));
			// 31 gives tensIndex 2 and onesIndex 0: flag 2412 is set, 2410 cleared, then
			// swapCHA(0, 2) moves buffer 2's layer and variables into buffer 0.
			int tensIndex = pair / 10 - 1;
			int onesIndex = pair % 10 - 1;
			m_pEngine.setOnlyFlag(tensIndex + 2410, true);
			m_pEngine.setOnlyFlag(onesIndex + 2410, false);
			m_CHABUF[tensIndex].drawCHA(0);
			m_CHABUF[onesIndex].drawCHA(0);
			swapCHA(onesIndex, tensIndex);
			// Marks both buffers in bits 8 to 15, the same layout as clearChara; for 31 the mask
			// gains 1024 | 256.
			usedMask = usedMask | 256 << tensIndex | 256 << onesIndex;
		}
		if (!keepOthers) {
			for (int i = 0; i < 8; i++) {
				if ((256 << i & usedMask) == 0) {
					m_pEngine.setOnlyFlag(i + 2410, false);
					initCHA(i);
				}
			}
		}
		// Variable 322 is reset to -1, so the next fade without an explicit duration falls back to
		// the default.
		m_pEngine.SET_VAR_INT_VALUE(322, 0, 0, -1);
		drawFeatheringLayer();
	}

	/**
	 * While the 3D view is backed up, a view at or above the GL view's tag is made visible again
	 * on insertion.
	 */
	public void checkHidden3D(KDView view) {
		if (m_pEngine.m_isViewBackuped_3D != 0) {
			GLSurfaceView glView = this.m_vw3DEffect;
			if (glView != null) {
				int effectTag = (Integer) glView.getTag();
				if (view.getTag() >= effectTag) {
					view.setIsHidden(false);
				}
			}
		}
	}

	/**
	 * Shows the tips banner only the first time a tip is opened, then marks it as checked.
	 */
	@Override
	public void checkOpenTips(int tipsIndex) {
		if (!GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getTipsData(tipsIndex, "Check"))) {
			displayNewTipsMark(GlobalMacro.toStringAny(m_pEngine.m_database.getTipsData(tipsIndex, "Name")));
		}
		m_pEngine.m_database.setTipsFlag(tipsIndex);
	}

	/**
	 * Marks every layer whose engine variables or flags are listed as changed, so redrawGameView
	 * redraws only those.
	 */
	public void checkRedrawGameLayer() {
		// The same Integer 1 is stored on each layer and read back as a boolean by redrawGameView.
		Integer redraw = new Integer("1");
		for (Object obj : GlobalMacro.emptyIfNull(m_changedVarArray)) {
			int varIndex = GlobalMacro.ObjectToInt(obj);
			int bgOffset = varIndex - 2400;
			int bgOffset2 = varIndex - 1200;
			int chaOffset = varIndex - 2600;
			int chaOffset2 = varIndex - 1300;
			int maskOffset = varIndex - 2329;
			int maskAlphaOffset = varIndex - 1482;
			KDView layer;
			// BG block: 20 slots per buffer from 2400, slots 0 to 16. Java division rounds toward
			// zero, so 2395 gives offset -5, quotient 0 and remainder -5, and the remainder test
			// rejects it.
			if (bgOffset / 20 >= 0 && bgOffset / 20 <= 7 && bgOffset % 20 >= 0 && bgOffset % 20 <= 16) {
				layer = m_BGBUF[bgOffset / 20];
			} else if (bgOffset2 / 10 >= 0 && bgOffset2 / 10 <= 7 && bgOffset2 % 10 >= 0 && bgOffset2 % 10 <= 8) {
				layer = m_BGBUF[bgOffset2 / 10];
			} else if (chaOffset / 20 >= 0 && chaOffset / 20 <= 7 && chaOffset % 20 >= 0 && chaOffset % 20 <= 19) {
				layer = m_CHABUF[chaOffset / 20];
			} else if (chaOffset2 / 10 >= 0 && chaOffset2 / 10 <= 7 && chaOffset2 % 10 >= 0 && chaOffset2 % 10 <= 7) {
				layer = m_CHABUF[chaOffset2 / 10];
			} else if (maskOffset / 7 >= 0 && maskOffset / 7 < 3 && maskOffset % 7 >= 0 && maskOffset % 7 <= 6) {
				layer = m_MASKBUF[maskOffset / 7];
			} else if (maskAlphaOffset >= 0 && maskAlphaOffset < 3) {
				layer = m_MASKBUF[maskAlphaOffset];
			} else {
				continue;
			}
			layer.setValue("redrawGLContent", redraw);
		}
		// Flags 2400 to 2407 are BG visibility and 2410 to 2417 character visibility.
		for (Object obj : GlobalMacro.emptyIfNull(m_changedFlagArray)) {
			int flagIndex = GlobalMacro.ObjectToInt(obj);
			int bgIndex = flagIndex - 2400;
			if (bgIndex >= 0 && bgIndex <= 7) {
				m_BGBUF[bgIndex].setValue("redrawGLContent", redraw);
			}
			int chaIndex = flagIndex - 2410;
			if (chaIndex >= 0 && chaIndex <= 7) {
				m_CHABUF[chaIndex].setValue("redrawGLContent", redraw);
			}
		}
	}

	/**
	 * Stops the text-panel quake once flag 449 is off.
	 */
	public void checkThread() {
		if (!m_pEngine.FLAG(449)) {
			quakeTextPanel(false);
		}
	}

	public void clearAnimateValues() {
		m_changedVarArray = null;
		m_changedFlagArray = null;
	}

	/**
	 * Unlike makeTextPanel, this always replaces the panel with a new, detached one; drawTextPanel
	 * inserts it later.
	 */
	public void createTextPanel() {
		if (m_vwTextPanel != null) {
			m_vwTextPanel.removeFromParentAndCleanup(false);
			m_vwTextPanel = null;
		}
		m_vwTextPanel = new TextPanel();
		m_vwTextPanel.initTextPanel(m_pEngine);
		m_vwTextPanel.initMessageCanvas();
	}

	/**
	 * Reaching the end of an attachment resumes the script.
	 */
	@Override
	public void didSeePageEnd(PhoneAttachView view) {
		m_pEngine.runScript();
	}

	public void drawDebug() {
	}

	public void drawPhoneCapture() {
		if (!m_pEngine.isSkipping()) {
			phoneView.capturePhoneDisplay();
		}
	}

	/**
	 * Inserting the panel fades the whole view in over 0.3 s, except while skipping.
	 */
	public void drawTextPanel() {
		m_vwTextPanel.setOpacity(255);
		m_vwTextPanel.setVisible(true);
		if (m_vwTextPanel.getParent() == null) {
			insertView(m_vwTextPanel);
			if (!m_pEngine.isSkipping()) {
				transitionFade(0.3);
			}
		}
	}

	/**
	 * End callback for screen fade-ins and the page curl. Clears the busy flag and, by phase,
	 * continues message work: 1000 starts processing, 1005 buys product m_nProductID, 1008 selects
	 * voice pack 1 and starts the download.
	 */
	public void effectDidStop(Object sender) {
		m_pEngine.m_bAnimating = false;
		MessageView messageView = (MessageView) getChild(13312);
		if (m_pEngine.getGamePhase() == 1000) {
			messageView.startProcess();
		} else if (m_pEngine.getGamePhase() == 1005) {
			m_pEngine.buyProduct(m_pEngine.m_nProductID);
		} else if (m_pEngine.getGamePhase() == 1008) {
			m_pEngine.m_nVoicePak = 1;
			messageView.startProcess();
			m_pEngine.startDownLoad();
		}
		// The curl view is temporary and is removed here once its animation ends.
		if (sender instanceof CurlImageView) {
			((KDView) sender).removeFromParentAndCleanup(true);
		}
		m_game_start = true;
	}

	public void effectWillStart() {
		m_pEngine.m_bAnimating = true;
	}

	public void enableScrollLog() {
		TextLog log = (TextLog) getChild(4352);
	}

	/**
	 * Starts collecting changed indices; checkRedrawGameLayer reads these lists.
	 */
	public void initAnimateValues() {
		m_changedVarArray = new Vector<>();
		m_changedFlagArray = new Vector<>();
	}

	/**
	 * Adds view to the scene in tag order. Views with tag at most variable 3270 go into the
	 * capture buffer when capture is on (variable 3271 above 0 and that buffer's flag set); the
	 * rest go into the game layer before the first child with a larger tag.
	 */
	public void insertLayer(KDView view) {
		int captureIndex = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3271, 0, 0)) - 1;
		if (captureIndex >= 0) {
			int captureTag = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3270, 0, 0));
			// The capture path needs all three: a tag in range, the buffer's visibility flag, and
			// an existing capture layer; otherwise it falls through to the game layer.
			if (view.getTag() <= captureTag) {
				if (m_pEngine.FLAG(captureIndex + 2400)) {
					if (m_captureLayer != null) {
						m_captureLayer.insertSubviewWithTag(view);
						return;
					}
				}
			}
		}
		float tag = view.getTag();
		// Detached first so that re-inserting an existing child moves it instead of adding it
		// twice.
		view.removeFromParentAndCleanup(false);
		List children = m_gameLayer.getChildren();
		if (children != null) {
			Object[] objects = children.toArray();
			int position = 0;
			for (Object obj : objects) {
				// A strict comparison puts equal tags after existing ones: with tags 10, 20 and
				// 30, a new 20 lands at position 2, before 30.
				if (((KDNode) obj).getTag() > tag) {
					m_gameLayer.insertSubview(view, position);
					checkHidden3D(view);
					return;
				}
				position++;
			}
		}
		// Larger than every current tag, or an empty layer, so it goes last.
		m_gameLayer.addSubview(view);
		checkHidden3D(view);
	}

	/**
	 * Top-level counterpart of insertLayer: places view among this view's own children before the
	 * first one with a larger tag.
	 */
	public void insertView(KDView view) {
		List children = getChildren();
		int tag = view.getTag();
		boolean inserted = false;
		view.removeFromParentAndCleanup(false);
		for (int i = 0; i < children.size(); i++) {
			if (((KDView) children.get(i)).getTag() > tag) {
				insertSubview(view, i);
				inserted = true;
				break;
			}
		}
		if (!inserted) {
			addSubview(view);
		}
		checkHidden3D(view);
	}

	/**
	 * True while any bit of m_Animate is set; the engine's own m_bAnimating is a separate flag.
	 */
	public boolean isAnimating() {
		return m_Animate != 0;
	}

	/**
	 * Handles keys in order: phone open and close events, then nothing while animating, back
	 * closes a web view, children are asked from the top down, menu sends 28675, and back maps the
	 * phase to an event.
	 */
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event) {
		// The open event is ignored while the game menu is up (phase 9).
		if (keyCode == PHONE_OPEN_EVENT) {
			if (m_pEngine.getGamePhase() != 9) {
				triggerPhone(m_phoneTrigger);
			}
			return true;
		}
		if (keyCode == PHONE_CLOSE_EVENT) {
			triggerPhone(null);
			return true;
		}
		if (m_pEngine.m_bAnimating)
			return false;

		if (keyCode == KeyEvent.KEYCODE_BACK && m_pEngine.isExistWebView()) {
			m_pEngine.removeWebView();
			return true;
		}
		// The last child is on top and is asked first; any child that returns false stops the
		// search and the key is reported unhandled.
		if (children_ != null) {
			for (int i = children_.size() - 1; i >= 0; i--) {
				if (!((KDView) children_.get(i)).kdKeyDown(keyCode, event)) {
					return false;
				}
			}
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			if (keyCode != KeyEvent.KEYCODE_MENU) {
				return true;
			}
			// The menu key sends the same event as a long press or a multi-finger touch.
			m_pEngine.eventProcess(28675);
			return false;
		}
		// Back in the movie screens (15 and 29) sends 770, in most store and download phases 71,
		// and in 1013 sends 73; other phases do nothing.
		switch (m_pEngine.getGamePhase()) {
		case 15:
		case 29:
			m_pEngine.eventProcess(770);
			break;
		case 1002:
		case 1003:
		case 1004:
		case 1006:
		case 1009:
		case 1012:
			m_pEngine.eventProcess(71);
			break;
		case 1013:
			m_pEngine.eventProcess(73);
			break;
		default:
			return false;
		}
		return false;
	}

	@Override
	public boolean kdTouchesCancelled(MotionEvent event) {
		return true;
	}

	/**
	 * Accepts only names starting with "MOVIE_": "MOVIE_Rain" plays "rain" and the full name is
	 * stored in variable 506. The layer is not inserted here; setMoivePri puts it into the scene.
	 */
	public void loadEffectMovie(String name) {
		String movieName;
		if (name != null && name.startsWith("MOVIE_")) {
			movieName = name.substring(6).toLowerCase();
			m_pEngine.setVarForKey(506, name);
		} else {
			movieName = null;
		}
		if (movieName != null) {
			m_movieLayer = new MovieEffectLayer();
			m_movieLayer.initWithMovieName(movieName, Rect2.make(0.0f, 0.0f, 800.0f, 800.0f));
		}
	}

	/**
	 * Tears the view down, then runs a half-second fade whose end calls animationDidStop with the
	 * slot, quick and start values, where the actual load happens; the waiting overlay covers the
	 * gap.
	 */
	public void loadGameView(int slot, boolean quick, boolean start) {
		resetGameView();
		HashMap loadData = new HashMap<>();
		loadData.put("slot", slot);
		loadData.put("quick", quick);
		loadData.put("start", start);
		HashMap opts = new HashMap<>();
		opts.put("LoadSaveData", loadData);
		AlphaToAction fade = AlphaToAction.action(0.5f, 255);
		runAction(SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"), fade,
				CallbackAction.action(this, "animationDidStop", opts)));
		showWaittingView(null);
	}

	/**
	 * Replaces any message view (tag 13312) with a new one of the given type, popping it in from
	 * scale 0.1 to 1.2 before aniMessageStop settles it.
	 */
	public void loadMessageView(int type) {
		MessageView oldView = (MessageView) getChild(13312);
		if (oldView != null) {
			oldView.removeFromParentAndCleanup(false);
		}
		MessageView view = new MessageView();
		view.initMessageView(m_pEngine, type);
		view.setScale(0.1f, 0.1f);
		view.setOpacity(0);
		insertView(view);
		ChainedAction chain = ChainedAction.actions(AlphaToAction.action(0.15f, 255), ScaleToAction.action(0.15f, 1.2f, 1.2f));
		view.runAction(SequenceAction.actions(SelectorAction.action(this, "aniMessageStart"), chain,
				SelectorAction.action(this, "aniMessageStop")));
	}

	/**
	 * Opens the text log nearly transparent and fades it in over 0.2 s, blocking touch on this
	 * view and the phone trigger; handler message 2 re-enables this view after 500 ms and
	 * removeTextLog re-enables the trigger.
	 */
	public void loadTextLog() {
		TextLog log = new TextLog();
		log.initTextLog(m_pEngine);
		log.setOpacity(10);
		insertView(log);
		AlphaToAction fade = AlphaToAction.action(0.2f, 255);
		log.runAction(SequenceAction.actions(SelectorAction.action(this, "effectWillStart"), fade,
				SelectorCallbackAction.action(this, "effectDidStop")));
		setIsTouchEnabled(false);
		m_phoneTrigger.setIsTouchEnabled(false);
		Message message = new Message();
		message.what = 2;
		handler.sendMessageDelayed(message, 500L);
	}

	/**
	 * Returns to the title menu, replacing the current phase with 2.
	 */
	public void loadTitleView() {
		PreviewView preview = (PreviewView) getChild(512);
		if (preview != null) {
			preview.showMainMenu();
			m_pEngine.rollbackGamePhase();
			m_pEngine.setGamePhase(2);
		}
	}

	/**
	 * Shows the attachment of the mail whose index is in variable 3307.
	 */
	public void nextAttachView() {
		int mailIndex = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
		int mailAttach = PhoneMailView.MailData.getMailAttach(m_pEngine.m_database.getMail(mailIndex));
		setPhoneAttachMode(PhoneAttachView.ATT_MODE_MAMUAL, mailAttach);
	}

	/**
	 * Ends an alert started by sendMessage: clears this view's busy flag and the engine's
	 * interrupt flag, then removes the alert.
	 */
	public void onRemoveAlert(Object sender) {
		m_bAnimating = false;
		m_pEngine.m_bInterruptMes = false;
		((KDView) sender).removeFromParentAndCleanup(true);
	}

	public void onShowAlert(Object sender) {
		m_bAnimating = false;
		AlertView alert = (AlertView) sender;
		alert.setScale(1.0f);
		alert.setOpacity(255);
	}

	/**
	 * Places and opens the phone. Flag 1600 selects the rotated, interactive top-level form at tag
	 * 258; otherwise it sits in the game layer at the priority in variable 3342 without
	 * interaction.
	 */
	public void openPhone(boolean open) {
		if (open) {
			if (phoneView.getParent() != null) {
				phoneView.removeFromParentAndCleanup(false);
			}
			if (m_pEngine.FLAG(1600)) {
				phoneView.setRotation(-90.0f);
				phoneView.setScale(1.5f, 1.56f);
				phoneView.setTag(258);
				phoneView.setFrame(Rect2.make(368.0f, -128.0f, 335.0f, 640.0f));
				insertView(phoneView);
				phoneView.setInteractionEnable(true);
			} else {
				phoneView.setScale(1.0f, 1.0f);
				phoneView.setRotation(0.0f);
				int tag = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3342, 0, 0));
				phoneView.setTag(tag);
				phoneView.setFrame(Rect2.make(538.0f, -40.0f, 262.0f, 500.0f));
				insertLayer(phoneView);
				phoneView.setInteractionEnable(false);
			}
			phoneView.open();
		} else {
			phoneView.setInteractionEnable(true);
			phoneView.close();
		}
	}

	public void phoneGetAdrMenuInfo() {
		phoneView.phoneGetAdrMenuInfo();
	}

	/**
	 * Redraws only in phone modes 2 and 3 while the phone is open (flag 2600).
	 */
	public void phoneGetMailInfo(boolean redraw) {
		phoneView.phoneGetMailInfo();
		if (redraw) {
			int mode = phoneView.mode;
			if ((mode == 3 || mode == 2) && m_pEngine.FLAG(2600)) {
				phoneView.drawPhoneDisplay();
			}
		}
	}

	public void phoneInit() {
		phoneView.PhoneInit();
	}

	public void phoneSDreset() {
		m_pEngine.SET_FLAG(2617, false);
	}

	public void phoneSetMailViewInfo() {
		phoneView.phoneSetMailViewInfo();
	}

	public void phoneSetMailViewInfo2() {
		phoneView.phoneSetMailViewInfo2();
	}

	public void popGameMenu() {
	}

	public void pushGameMenu() {
	}

	/**
	 * Shakes the text panel for 0.6 s or stops it; flag 451 is cleared in both cases.
	 */
	public void quakeTextPanel(boolean on) {
		if (m_vwTextPanel == null)
			return;

		if (on) {
			ShakeAction shake = ShakeAction.action(0.6f, m_vwTextPanel.getPosition(), 3.0f, 10);
			SequenceAction action = SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"), shake,
					CallbackAction.action(this, "animationDidStop", null));
			m_vwTextPanel.runAction(action);
		} else {
			m_vwTextPanel.stopAllActions();
			m_pEngine.SET_FLAG(451, false);
		}
		m_pEngine.SET_FLAG(451, false);
	}

	public void redrawCHA(int bufferno) {
		m_CHABUF[bufferno].drawCHA(0);
	}

	public void refreshSaveView(int slot) {
		SaveLoadView saveLoadView = (SaveLoadView) getChild(3072);
		if (saveLoadView != null) {
			saveLoadView.refreshSaveView(slot);
		}
	}

	/**
	 * Stops and drops the effect movie, detaches every game-layer child back to front, cleans up
	 * and nulls all 19 buffers and the feather layer.
	 */
	public void releaseGameLayer() {
		if (m_movieLayer != null) {
			m_movieLayer.stopEffect();
			m_movieLayer.removeFromParentAndCleanup(true);
			m_movieLayer = null;
		}
		List children = m_gameLayer.getChildren();
		if (children != null) {
			// Walks backwards so removing a child does not shift the ones still to visit.
			for (int i = children.size() - 1; i >= 0; i--) {
				((KDNode) children.get(i)).removeFromParentAndCleanup(false);
			}
		}
		for (int i = 0; i < 8; i++) {
			if (m_BGBUF[i] != null) {
				m_BGBUF[i].cleanup();
				m_BGBUF[i] = null;
			}
			if (m_CHABUF[i] != null) {
				m_CHABUF[i].cleanup();
				m_CHABUF[i] = null;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (m_MASKBUF[i] != null) {
				m_MASKBUF[i].cleanup();
				m_MASKBUF[i] = null;
			}
		}
		if (m_featherLayer != null) {
			m_featherLayer.removeFromParentAndCleanup(true);
			m_featherLayer = null;
		}
	}

	/**
	 * Removes the screen that matches the current phase, then restores the previous phase, mostly
	 * by rollback. Cases 5, 23, 6 and 9 first close a view with tag 3328 if one is on top and stay
	 * in the phase.
	 */
	public void remomveViewDidStop() {
		m_pEngine.m_bAnimating = false;
		int gamePhase = m_pEngine.getGamePhase();
		KDView view;
		PreviewView preview;
		switch (gamePhase) {
		case 3:
			view = (KDView) getChild(2304);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			preview = (PreviewView) getChild(512);
			if (preview != null) {
				preview.startEffect();
				preview.hideMainMenu(false);
			}
			break;
		case 4:
			view = (KDView) getChild(2560);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			break;
		case 13:
			view = (KDView) getChild(3584);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			preview = (PreviewView) getChild(512);
			if (preview != null) {
				preview.startEffect();
				preview.hideMainMenu(false);
			}
			break;
		case 5:
		case 23:
			view = (KDView) getChild(3328);
			if (view != null) {
				view.removeFromParentAndCleanup(true);
				return;
			}
			view = (KDView) getChild(2816);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			break;
		case 6:
			view = (KDView) getChild(3328);
			if (view != null) {
				view.removeFromParentAndCleanup(true);
				return;
			}
			view = (KDView) getChild(3072);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			break;
		case 14:
			view = (KDView) getChild(5376);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			break;
		// Closing the game menu resumes either message wait, showing the comma again, or the
		// script, and then resets the phase stack to 8.
		case 9:
			view = (KDView) getChild(3328);
			if (view != null) {
				view.removeFromParentAndCleanup(true);
				return;
			}
			view = (KDView) getChild(2048);
			if (view != null)
				view.removeFromParentAndCleanup(false);
			if (m_pEngine.getBackGamePhase() == 8) {
				m_vwTextPanel.hideCommaForMenu(false);
			} else {
				m_pEngine.runScript();
			}
			m_pEngine.clearGamePhase();
			m_pEngine.setGamePhase(8);
			break;
		case 15:
			view = (KDView) getChild(8448);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			preview = (PreviewView) getChild(512);
			if (preview != null)
				preview.startEffect();
			m_pEngine.rollbackGamePhase();
			break;
		case 17:
			view = (KDView) getChild(5888);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			break;
		case 20:
			view = (KDView) getChild(9728);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			break;
		// The title itself (tag 512) is removed in phases 1 and 2.
		case 1:
		case 2:
			view = (KDView) getChild(512);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			break;
		case 24:
			view = (KDView) getChild(12544);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			break;
		case 25:
			view = (KDView) getChild(12800);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			break;
		case 18:
			view = (KDView) getChild(9984);
			if (view != null)
				view.removeFromParentAndCleanup(true);
			m_pEngine.rollbackGamePhase();
			m_pEngine.runScript();
			break;
		default:
			break;
		}
		// Back on the title, the title BGM is started again.
		if (m_pEngine.getGamePhase() == 2 || m_pEngine.getGamePhase() == 1) {
			m_pEngine.playBGM("bgm04", -1);
		}
	}

	/**
	 * Stops actions on each top-level child and then on this view, but not on deeper descendants.
	 */
	public void removeAllAction() {
		List children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			((KDView) children.get(i)).stopAllActions();
		}
		stopAllActions();
	}

	public void removeMovieControl() {
		m_pEngine.m_movPlayer.m_bMovieControl = false;
	}

	/**
	 * Fades the log out and lets remomveViewDidStop remove it by phase; the phone trigger accepts
	 * touches again.
	 */
	public void removeTextLog() {
		KDView log = (TextLog) getChild(4352);
		if (log == null)
			return;

		AlphaToAction fade = AlphaToAction.action(0.5f, 0);
		log.runAction(SequenceAction.actions(SelectorAction.action(this, "removeViewWillStart"), fade,
				SelectorAction.action(this, "remomveViewDidStop")));
		m_phoneTrigger.setIsTouchEnabled(true);
	}

	/**
	 * Tears down and rebuilds the game screen: phone views, date view, trigger, bars, 3D effect,
	 * every child, every buffer and overlay, then a fresh game layer, phone pieces, effects and
	 * bars. Touch tracking, animation flags and the change lists are reset too.
	 */
	public void resetGameView() {
		if (phoneMovieView != null) {
			phoneMovieView.removeFromParentAndCleanup(true);
		}
		if (phoneView != null) {
			phoneView.removeFromParentAndCleanup(true);
		}
		if (phoneAttachView != null) {
			phoneAttachView.removeFromParentAndCleanup(true);
		}
		if (m_dateView != null) {
			m_dateView.removeFromParentAndCleanup(true);
		}
		if (m_phoneTrigger != null) {
			m_phoneTrigger.removeFromParentAndCleanup(true);
		}
		// The 3D effect is switched off through the same message path run3DEffect uses.
		if (m_vw3DEffect != null) {
			run3DEffect(0, 0);
		}
		if (blackTopBar != null) {
			blackTopBar.removeFromParentAndCleanup(true);
		}
		if (blackBottomBar != null) {
			blackBottomBar.removeFromParentAndCleanup(true);
		}
		clearAllSubView();
		releaseGameLayer();
		// resetSubviews nulls m_captureLayer, so the insertLayer calls below fall back to the new
		// game layer.
		resetSubviews();

		m_gameLayer = new UIViewDraw();
		m_gameLayer.setFrame(0.0f, 35.0f, 800.0f, 410.0f);
		m_gameLayer.setClipsToBound(true);
		Color2 black = Color2.BLACK;
		m_gameLayer.setColor(black);
		// The buffers must exist before anything that redraws or inserts layers runs again.
		initGameLayer();
		m_iTouchCount = -1;
		m_nTouchTime = 0L;
		m_pEngine.m_bAnimating = false;
		m_Animate = 0;
		m_pCurrentEngine = null;
		initWaittingView();
		// Added before the phone pieces so that insertLayer places them inside this game layer.
		addSubview(m_gameLayer);

		phoneMovieView = new TouchImageView();
		phoneMovieView.setFrame(0.0f, 0.0f, 800.0f, 480.0f);
		phoneMovieView.initWithImage(Texture.load("phone_movie"));
		phoneMovieView.setTag(39);
		phoneMovieView.setOpacity(0);
		phoneMovieView.setValue("debugInfo", "phoneMovieView");
		phoneMovieView.setIsTouchEnabled(true);
		// Tag 39 keeps the phone movie overlay above layers with lower tags.
		insertLayer(phoneMovieView);

		// The phone is created but not inserted; openPhone places it later.
		phoneView = new PhoneView();
		phoneView.initWithEngine(m_pEngine, Rect2.make(538.0f, 0.0f, 262.0f, 500.0f));
		phoneView.setFrame(538.0f, 0.0f, 262.0f, 500.0f);
		phoneView.setTag(2);

		phoneAttachView = new PhoneAttachView();
		phoneAttachView.initWithEngine(m_pEngine);
		phoneAttachView.setTag(45);
		phoneAttachView.setOpacity(0);
		phoneAttachView.setValue("debugInfo", "phoneAttachView");
		phoneAttachView.delegate = this;
		insertLayer(phoneAttachView);

		m_specialEffect = new SpecialEffect();
		m_specialEffect.initWithEngine(m_pEngine);

		m_dateView = new DateView();
		m_dateView.initDateView(m_pEngine, 0);

		m_phoneTrigger = new TitledButton();
		m_phoneTrigger.setFrame(645, 0, 173, 39);
		m_phoneTrigger.setImage(Texture.load("phone_icon"), ViewState.Normal);
		m_phoneTrigger.addTarget(this, "triggerPhone");
		// Hidden until disablePhoneTrigger(false) shows it.
		m_phoneTrigger.setVisible(false);
		m_phoneTrigger.setTag(259);
		insertView(m_phoneTrigger);

		blackTopBar = new KDView();
		blackTopBar.setFrame(0.0f, 0.0f, 800.0f, 35.0f);
		blackTopBar.setTag(256);
		blackTopBar.setColor(black);
		insertView(blackTopBar);

		blackBottomBar = new KDView();
		blackBottomBar.setFrame(0.0f, 445.0f, 800.0f, 35.0f);
		blackBottomBar.setTag(256);
		blackBottomBar.setColor(black);
		insertView(blackBottomBar);

		// Change tracking is off until initAnimateValues runs again.
		m_changedVarArray = null;
		m_changedFlagArray = null;
	}

	/**
	 * Resumes the script only when no animation bit is set.
	 */
	public void runScriptIfAnimationEnded(GameEngine engine) {
		if (m_Animate == 0) {
			engine.runScript();
		}
	}

	/**
	 * Stores a 145x90 PNG thumbnail of the scene up to tag 41 as the save icon, capturing in
	 * RGB_565 to save memory; both bitmaps are released afterwards.
	 */
	public void saveIconData() {
		Texture screenImage = getScreenImage(41, true);
		Bitmap bitmap = Bitmap.createScaledBitmap(screenImage.getBitmap(), 145, 90, true);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		m_pEngine.m_database.m_arrIconData = stream.toByteArray();
		Texture.releaseTexture(screenImage);
		bitmap.recycle();
	}

	public void setAutoMode(Object sender) {
		m_pEngine.eventProcess(28674);
	}

	public void setCHADisp(int bufferno, boolean visible) {
		m_CHABUF[bufferno].setVisible(visible);
	}

	/**
	 * Recovers the buffer from the priority variable (slot 10 of each 20-slot block): 2650 gives
	 * (2650 - 2610) / 20 = 2. It then re-sorts that layer under the new tag.
	 */
	public void setCHAPri(int varIndex, int pri) {
		int bufferno = (varIndex - 2610) / 20;
		m_CHABUF[bufferno].setTag(pri);
		insertLayer(m_CHABUF[bufferno]);
	}

	/**
	 * Redraws only while the phone is open and in mode 5 or 22.
	 */
	public void setMailDispLine(int line) {
		if (m_pEngine.FLAG(2600)) {
			int mode = phoneView.mode;
			if (mode == 5 || mode == 22) {
				phoneView.drawPhoneDisplay();
			}
		}
	}

	/**
	 * Alpha 0 stops and drops the effect movie and clears variable 506; any other value restarts
	 * the effect at the new opacity.
	 */
	public void setMoiveAlpha(int alpha) {
		if (m_movieLayer != null) {
			m_movieLayer.setOpacity(GlobalMacro.checkOpacity(alpha));
		}
		if (alpha == 0) {
			if (m_movieLayer != null) {
				m_movieLayer.stopEffect();
				m_movieLayer.removeFromParentAndCleanup(true);
				m_movieLayer = null;
			}
			m_pEngine.setVarForKey(506, "");
		} else if (m_movieLayer != null) {
			m_movieLayer.stopEffect();
			m_movieLayer.startEffect();
		}
	}

	/**
	 * Only an existing effect movie is re-sorted; loadEffectMovie must have created it.
	 */
	public void setMoivePri(int pri) {
		if (m_movieLayer != null) {
			m_movieLayer.setTag(GlobalMacro.checkOpacity(pri));
			insertLayer(m_movieLayer);
		}
	}

	public void setPhoneAttachAlpha(int alpha) {
		phoneAttachView.setOpacity(GlobalMacro.checkOpacity((int) (float) alpha));
	}

	/**
	 * Re-sorts the attachment view under a new priority; detaching first lets insertLayer move it.
	 */
	public void setPhoneAttachPRI(int pri) {
		phoneAttachView.setTag(pri);
		phoneAttachView.removeFromParentAndCleanup(false);
		insertLayer(phoneAttachView);
	}

	/**
	 * Shows the read-mode badge and stores readMode as the engine's current mode. Modes 2 and 3
	 * fall back to 0 when the engine says they cannot be used; 1, 2 and 3 slide in an icon, and 0
	 * or -1 slides it off to x 800.
	 */
	public void setReadModeMark(int readMode) {
		if ((readMode == 2 || readMode == 3) && !m_pEngine.isSkipable(readMode)) {
			readMode = 0;
		}
		// Created off-screen at the right edge so the slide-in starts from outside the view.
		if (m_vwReadMode == null) {
			m_vwReadMode = new AnimatedImageView();
			m_vwReadMode.setFrame(800.0f, 450.0f, 10.0f, 10.0f);
			m_vwReadMode.setTag(262);
		}
		boolean justInserted;
		// A badge inserted now with an active mode animates in even if the stored mode already
		// matches.
		if (m_vwReadMode.getParent() == null) {
			insertView(m_vwReadMode);
			justInserted = readMode != -1 && readMode != 0;
		} else {
			justInserted = false;
		}
		if (m_pEngine.m_nReadMode != readMode || justInserted) {
			if (readMode != -1 && readMode != 0) {
				m_vwReadMode.setOpacity(0);
				AlphaToAction fadeIn = AlphaToAction.action(0.5f, 255);
				SequenceAction action = null;
				if (readMode != -1 && readMode != 0) {
					// Mode 1 ends at x 737 (70 wide), mode 2 at x 731 (78 wide), mode 3 at x 714
					// (100 wide).
					if (readMode == 1) {
						MoveToAction move = MoveToAction.make(0.5f, Point.make(737.0f, 450.0f));
						m_vwReadMode.setFrame(m_vwReadMode.getPosition().x, m_vwReadMode.getPosition().y, 70.0f, 27.0f);
						action = SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"),
								ChainedAction.actions(fadeIn, move), CallbackAction.action(this, "animationDidStop", null));
						m_vwReadMode.setImage(Texture.load("icoAuto"));
					} else if (readMode == 2) {
						MoveToAction move = MoveToAction.make(0.5f, Point.make(731.0f, 450.0f));
						m_vwReadMode.setFrame(m_vwReadMode.getPosition().x, m_vwReadMode.getPosition().y, 78.0f, 26.0f);
						action = SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"),
								ChainedAction.actions(fadeIn, move), CallbackAction.action(this, "animationDidStop", null));
						m_vwReadMode.setImage(Texture.load("icoSkip"));
					} else if (readMode == 3) {
						MoveToAction move = MoveToAction.make(0.5f, Point.make(714.0f, 450.0f));
						m_vwReadMode.setFrame(m_vwReadMode.getPosition().x, m_vwReadMode.getPosition().y, 100.0f, 26.0f);
						action = SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"),
								ChainedAction.actions(fadeIn, move), CallbackAction.action(this, "animationDidStop", null));
						m_vwReadMode.setImage(Texture.load("icoFSkip"));
					}
				} else {
					action = SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"), fadeIn,
							CallbackAction.action(this, "animationDidStop", null));
				}
				m_vwReadMode.runAction(action);
			} else {
				m_vwReadMode.setOpacity(255);
				ChainedAction fadeOut = ChainedAction.actions(AlphaToAction.action(0.5f, 0),
						MoveToAction.make(0.5f, Point.make(800.0f, 450.0f)));
				m_vwReadMode.runAction(SequenceAction.actions(SelectorCallbackAction.action(this, "animationDidStart"),
						fadeOut, CallbackAction.action(this, "animationDidStop", null)));
			}
		}
		m_pEngine.m_nReadMode = readMode;
	}

	/**
	 * Shakes the game layer twice for 0.03 * power s each (power 10 gives two 0.3 s shakes), then
	 * shakeDidStop puts it back at (0,35).
	 */
	public void shakeAll(float power) {
		ShakeAction shake = ShakeAction.action(0.03f * power, m_gameLayer.getPosition(), 10.0f, (int) power);
		SequenceAction action = SequenceAction.actions(shake, shake, SelectorCallbackAction.action(this, "shakeDidStop"));
		m_gameLayer.runAction(action);
	}

	public void shakeBG(int bufferno) {
		m_BGBUF[bufferno].shakeBG();
	}

	public void shakeBGAll() {
		for (int i = 0; i < 8; i++) {
			m_BGBUF[i].shakeBG();
		}
	}

	/**
	 * Only visible character buffers shake, for 0.6 s around their current position.
	 */
	public void shakeCHA(int bufferno) {
		if (m_CHABUF[bufferno].getVisible()) {
			ShakeAction shake = ShakeAction.action(0.6f, m_CHABUF[bufferno].getPosition(), 5.0f, 10);
			m_CHABUF[bufferno].runAction(shake);
		}
	}

	public void shakeCHAAll() {
		for (int i = 0; i < 8; i++) {
			shakeCHA(i);
		}
	}

	public void shakeDidStop(Object sender) {
		m_gameLayer.setPosition(Point.make(0.0f, 35.0f));
	}

	public void shakeXCHA(int bufferno) {
		if (m_CHABUF[bufferno].getVisible()) {
			ShakeAction shake = ShakeAction.action(0.6f, m_CHABUF[bufferno].getPosition(), 5.0f, 10);
			m_CHABUF[bufferno].runAction(shake);
		}
	}

	/**
	 * Shows the date view in the game layer at tag 46, or detaches it; showing also updates the
	 * mail read state through the database.
	 */
	public void showDate(boolean show) {
		if (show) {
			m_pEngine.m_database.setUnreadAllMail(null);
			if (m_dateView.getParent() == null) {
				m_dateView.setTag(46);
				insertLayer(m_dateView);
			}
		} else {
			m_dateView.removeFromParentAndCleanup(false);
		}
	}

	/**
	 * Starts animation on the buffers whose bit is set in the message's animateChara (0b101 means
	 * buffers 0 and 2), only while a voice player exists.
	 */
	public void startCHRAnimation() {
		if (m_pEngine.m_sndVOC.pPlayer == null)
			return;

		for (int i = 0; i < 8; i++) {
			if ((m_pEngine.m_stMess.animateChara & 1 << i) != 0) {
				m_CHABUF[i].startAnimating1();
			}
		}
	}

	public void startRedrawTimer() {
	}

	public void stopCHRAnimation() {
		for (int i = 0; i < 8; i++) {
			m_CHABUF[i].stopAnimating1();
		}
	}

	/**
	 * Stops any running shake and returns the game layer to its fixed position.
	 */
	public void stopQuake() {
		m_gameLayer.stopAllActions();
		m_gameLayer.setPosition(Point.make(0.0f, 35.0f));
	}

	public void stopRedrawTimer() {
	}

	public void tipsMarkClearAnimationDidStop(Object sender) {
		KDView view = (KDView) sender;
		if (view.getParent() != null) {
			view.removeFromParentAndCleanup(false);
		}
	}

	/**
	 * The banner stays for 3 s, fades out over 0.5 s and is removed by
	 * tipsMarkClearAnimationDidStop.
	 */
	public void tipsMarkDisplayAnimationDidStop(Object sender) {
		KDView view = (KDView) sender;
		AlphaToAction fadeOut = AlphaToAction.action(0.5f, 0);
		view.runAction(SequenceAction.actions(DelayAction.action(3.0f), fadeOut,
				SelectorCallbackAction.action(this, "tipsMarkClearAnimationDidStop")));
	}

	/**
	 * Fades this view to full opacity over duration seconds.
	 */
	public void transitionFade(double duration) {
		runAction(SequenceAction.actions(AlphaToAction.action((float) duration, 255)));
	}

	/**
	 * Holds a view and an info map; run does nothing.
	 */
	static class animationCallback implements Runnable
	{
		HashMap animationInfo;
		final GameView gameView;

		public animationCallback(GameView paramGameView, HashMap paramHashMap)
		{
			gameView = paramGameView;

			animationInfo = paramHashMap;
		}

		@Override
		public void run()
		{
		}

	}
}
