/*
 * Builds and runs the title screen. It is a full-screen 800x480 view holding a background, a title
 * movie effect, a looping line animation, purchase, language and site buttons, and a blinking
 * touch prompt. A tap hands an event code to the GameEngine and sets the GameRenderer state.
 * showMainMenu slides the main menu in from the right, and its Load, Extra and System buttons
 * toggle submenus that are built on first use and found again by tag. Every button reports to
 * eventProcess, which ignores presses while a submenu slide is running. If the touch prompt
 * finishes blinking, animationDidStop switches to one of two alternating movies.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import engine.core.actions.instant.CallbackAction;
import engine.core.actions.interval.BlinkAction;
import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.ChainedAction;
import engine.core.actions.interval.MoveToAction;
import engine.core.actions.interval.RepeatAction;
import engine.core.actions.interval.SequenceAction;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.MovieEffectLayer;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;

/**
 * Children are found by tag rather than by field: 4 is the touch prompt, 1024 the main menu, 1280,
 * 1536 and 1792 the load, extra and system submenus, and 525 to 528 the buy and language buttons.
 */
public class PreviewView extends KDView {

	/**
	 * createMainMenu tags each main-menu button with its loop index 0 to 3, so these values are
	 * the cases eventProcess switches on.
	 */
	public static final int		BTN_START = 0;
	public static final int		BTN_LOAD = 1;
	public static final int		BTN_EXTRA = 2;
	public static final int		BTN_SYSTEM = 3;

	public static final int		CG_LIBRARY = 1;
	public static final int		MUSIC_LIBRARY = 2;
	public static final int		MOVIE_LIBRARY = 3;

	/**
	 * Each submenu button's tag is its menu's base plus its index. That gives load 514 to 515,
	 * extra 516 to 521 and system 522 to 524, all forwarded unchanged to the engine as event
	 * codes.
	 */
	public static final int		EVENT_TITLE_LOAD_TOP = 514;
	public static final int		EVENT_TITLE_EXTRA_TOP = 516;
	public static final int		EVENT_TITLE_SYSTEM_TOP = 522;

	public static final int		LOAD_SUBMENU_TOP = 0;
	public static final int		EXTRA_SUBMENU_TOP = 6;
	public static final int		SYSTEM_SUBMENU_TOP = 8;

	public static final int		BUY_IN_W = 117;
	public static final int		BUY_IN_H = 47;
	/**
	 * A negative x equal to the width places the button fully off the left edge; showBuyBtn later
	 * slides it in to x 10.
	 */
	public static final int		BUY_IN_X = -(BUY_IN_W);
	public static final int		BUY_IN_Y = 360;

	public static final int		LANG_JA_IN_W = 117;
	public static final int		LANG_JA_IN_H = 47;
	/**
	 * All three language buttons start off-screen at -117 and are slid by showLangBtn to x 12, 112
	 * and 212.
	 */
	public static final int		LANG_JA_IN_X = -(LANG_JA_IN_W);
	public static final int		LANG_JA_IN_Y = 325;

	public static final int		LANG_EN_IN_W = 117;
	public static final int		LANG_EN_IN_H = 47;
	public static final int		LANG_EN_IN_X = -(LANG_EN_IN_W);
	public static final int		LANG_EN_IN_Y = 325;

	public static final int		LANG_KO_IN_W = 117;
	public static final int		LANG_KO_IN_H = 47;
	public static final int		LANG_KO_IN_X = -(LANG_KO_IN_W);
	public static final int		LANG_KO_IN_Y = 325;

	public static final int        LINE_ANI_W = 117;
	public static final int        LINE_ANI_H = 310;

	public static final int		MAIN_MENU_X = 0;
	public static final int		MAIN_MENU_Y = 54;
	public static final int		MAIN_MENU_W = 150;
	public static final int		MAIN_MENU_H = 240;

	public static final int		TITLE_BTN_WIDTH = 140;
	public static final int		TITLE_BTN_HEIGHT = 41;

	public static final int		SUBMENU_BTN_WIDTH = 140;
	public static final int		SUBMENU_BTN_HEIGHT = 37;
	public static final int		SUBMENU_GAP = 2;
	public static final int		SUBMENU_W = 150;
	/**
	 * SUBMENU_H sizes the load submenu, SUBMENU_H1 the extra submenu and SUBMENU_H2 the system
	 * submenu.
	 */
	public static final int		SUBMENU_H = 77;
	public static final int		SUBMENU_H1 = 380;
	public static final int		SUBMENU_H2 = 200;

	public static final int		SUB_LOAD_MENU_Y = 96;
	public static final int		SUB_EXTRA_MENU_Y = 80;
	public static final int		SUB_SYSTEM_MENU_Y = 195;

	public static final int		TOUCH_BTN_POS_Y = 270;

	/**
	 * Tag used by showMainMenu and blinkTouch to find the touch prompt with getChild.
	 */
	public static final int		VIEW_BLINK = 4;
	
	public GameEngine		m_pEngine;
	
	public TitledButton			buyInButton;
	public TitledButton			langEnButton;
	public TitledButton			langJpButton;
	public TitledButton			langKoButton;
	public TitledButton			fivepbButton;
	
	public MovieEffectLayer	effect;
	public AnimatedImageView		lineAnimationView;
	
	/**
	 * Set to true whenever a submenu slide starts and cleared by the animationStop callback at its
	 * end; while it is true, eventProcess drops every button press.
	 */
	public boolean			m_bAnimation;

	/**
	 * Static, so the alternation between the two idle movies carries on across every PreviewView
	 * instance in the process.
	 */
	static int	count = 0;

	private boolean FLAG(int _f)
	{
		return m_pEngine.getFlag(_f);
	}
	
	
	/**
	 * The order of these steps matters. setLanguage needs all three language buttons to exist,
	 * startEffect needs effect and lineAnimationView, and blinkTouch needs both the touch prompt
	 * (found by tag) and fivepbButton.
	 */
	public void initPreviewView(GameEngine _e) {
		setFrame(0.0f, 0.0f, 800, 480);
		
		
		m_bAnimation = false;
		
		m_pEngine = _e;
		
		setColor(Color2.background);
		
		setTag(512);
		
		// The background is added before every other child.
		initLayout();
				
		effect = new MovieEffectLayer();
		effect.initWithMovieName("title", Rect2.make(80, 0.0f, 300, 338));
		addSubview(effect);

		lineAnimationView = new AnimatedImageView();
		lineAnimationView.setFrame(0.0f, 0.0f, LINE_ANI_W, LINE_ANI_H);
		addSubview(lineAnimationView);
        // Adds four frames, lineanimation_0 to lineanimation_3, which cycle over a 3 second
        // duration.
        for(int i=0; i<4; i++) {
            String subpath = String.format("lineanimation_%d", i);
            lineAnimationView.addAnimationImages(subpath, "icons");
        }
        lineAnimationView.setAnimationDuration(3.0f);
        lineAnimationView.setAnimationRepeatCount(-1);

		buyInButton = new TitledButton();
		buyInButton.setFrame(BUY_IN_X, BUY_IN_Y, BUY_IN_W, BUY_IN_H);
		buyInButton.setImage(Texture.load("btnBuyIn"), ViewState.Normal);
		buyInButton.setImage(Texture.load("btnBuyIn_x"), ViewState.Selected);
		// The button is created invisible and off-screen, and appears only when showMainMenu fades
		// and moves it in.
		buyInButton.setOpacity(0);
		// No case in eventProcess matches 525, so a press is forwarded to the engine as event 525.
		buyInButton.setTag(525);
		buyInButton.addTarget(this, "eventProcess");
		addSubview(buyInButton);

		langJpButton = new TitledButton();
		langJpButton.setFrame(LANG_JA_IN_X, LANG_JA_IN_Y, LANG_JA_IN_W, LANG_JA_IN_H);
		langJpButton.setImage(Texture.load("lang_jp_off"), ViewState.Normal);
		langJpButton.setImage(Texture.load("lang_jp_on"), ViewState.Selected);
		langJpButton.setOpacity(0);
		langJpButton.setTag(526);
		langJpButton.addTarget(this, "eventProcess");
		addSubview(langJpButton);

		langEnButton = new TitledButton();
		langEnButton.setFrame(LANG_EN_IN_X, LANG_EN_IN_Y, LANG_EN_IN_W, LANG_EN_IN_H);
		langEnButton.setImage(Texture.load("lang_en_off"), ViewState.Normal);
		langEnButton.setImage(Texture.load("lang_en_on"), ViewState.Selected);
		langEnButton.setImage(Texture.load("lang_en_on"), ViewState.Disabled);
		langEnButton.setOpacity(0);
		langEnButton.setTag(527);
		langEnButton.addTarget(this, "eventProcess");
		addSubview(langEnButton);

		langKoButton = new TitledButton();
		langKoButton.setFrame(LANG_KO_IN_X, LANG_KO_IN_Y, LANG_KO_IN_W, LANG_KO_IN_H);
		langKoButton.setImage(Texture.load("lang_kr_off"), ViewState.Normal);
		langKoButton.setImage(Texture.load("lang_kr_on"), ViewState.Selected);
		langKoButton.setImage(Texture.load("lang_kr_on"), ViewState.Disabled);
		langKoButton.setOpacity(0);
		langKoButton.setTag(528);
		langKoButton.addTarget(this, "eventProcess");
		addSubview(langKoButton);

		// Besides selecting a button, this writes the current language back to the preferences on
		// every init.
		setLanguage(GlobalMacro.getLang());

		fivepbButton = new TitledButton();
		fivepbButton.setPosition(10.0f, 10.0f);
		fivepbButton.setColor(Color2.buttonTint);
        fivepbButton.setImage(Texture.load("btnsite_01"), ViewState.Normal);
        fivepbButton.setImage(Texture.load("btnsite_01_x"), ViewState.Selected);
		fivepbButton.addTarget(this, "eventProcess");
		// Tag 3586 reaches the engine through the default case of eventProcess.
		fivepbButton.setTag(3586);
		addSubview(fivepbButton);
		
		startEffect();
		
		// "touch" prompt, horizontally centred on the 800px wide screen
		AnimatedImageView touchButton = new AnimatedImageView();
		touchButton.initWithImage(Texture.load("btnTouch"));
		// Centres the prompt using the frame size initWithImage gave it; for example, an image 200
		// wide gets x = 400 - 100 = 300.
		touchButton.setFrame((int)(400.0f - (touchButton.getFrame().size.width/2.0f)), TOUCH_BTN_POS_Y, (int)touchButton.getFrame().size.width, (int)touchButton.getFrame().size.height);
		touchButton.setTag(VIEW_BLINK);		
		addSubview(touchButton);
		
		// If the prompt could not be found, blinkTouch would start no blink sequence, so the idle
		// movie would never be triggered.
		blinkTouch();
		
		setIsTouchEnabled(true);
		
	}
	
	/**
	 * Back sends message 5 to the engine's display. The method returns false whatever the key.
	 */
	@Override public boolean kdKeyDown (int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			m_pEngine.m_pDisplay.sendMessage(5,0L);
		}
		return false;
	}
	
	public void initLayout(){
		AnimatedImageView bgimage = new AnimatedImageView();
		bgimage.initWithImage(Texture.load("bgtitle"));
		bgimage.setIsTouchEnabled(false);
		addSubview(bgimage);
		
	}

	/**
	 * Together with showTMenu1DidStop, marks the engine as animating and disables touches on this
	 * view for the span between the two calls.
	 */
	public void showTMenu1WillStart(Object _n) {
		
		m_pEngine.m_bAnimating = true;
		setIsTouchEnabled(false);
		
	}

	public void showTMenu1DidStop(Object _n) {
		
		m_pEngine.m_bAnimating = false;
		setIsTouchEnabled(true);
		
	}
	
	public void showTMenuWillStart(Object _n) {
		
		m_pEngine.m_bAnimating = true;
		setIsTouchEnabled(false);
		
	}
	
	/**
	 * Runs at the end of the main-menu slide. The view's own touch handling stays disabled, while
	 * fivepbButton, which blinkTouch disabled, is enabled again.
	 */
	public void showTMenuDidStop(Object _n) {
		
		m_pEngine.m_bAnimating = false;
		setIsTouchEnabled(false);

		fivepbButton.setIsTouchEnabled(true);
		
	}
	
	/**
	 * Stopping the prompt's actions also cancels the blink sequence before its final
	 * animationDidStop callback, so the idle movie does not start once the menu is shown.
	 */
	public void showMainMenu() {
		
		AnimatedImageView tachButton = (AnimatedImageView) getChild(VIEW_BLINK);
		tachButton.setOpacity(0);
		tachButton.stopAllActions();
		
		KDView mainMenu = (KDView) getChild(1024);
		if(mainMenu != null) {
			// The menu is reused if it exists, but it is reset to x 800, just past the right edge,
			// at opacity 0. The 0.2 s move to 630 and the fade to 255 form one ChainedAction step,
			// followed by a 0.1 s move to 650.
			mainMenu.setFrame(800, (float) MAIN_MENU_Y, (int) MAIN_MENU_W, (int) MAIN_MENU_H);
			mainMenu.setOpacity(0);
			MoveToAction move1 = MoveToAction.make(0.2f, Point.make(630, (float) MAIN_MENU_Y));
			AlphaToAction fadeTo = AlphaToAction.action(0.2f, 255);
			MoveToAction move2 = MoveToAction.make(0.1f, Point.make(650, (float) MAIN_MENU_Y));
			mainMenu.runAction(SequenceAction.actions(
					CallbackAction.action(this, "showTMenuWillStart"),
					ChainedAction.actions(move1, fadeTo),
					move2,
					CallbackAction.action(this, "showTMenuDidStop")));
		} else {
			// First call: the menu is built and animated the same way, and is added only after its
			// action is queued.
			mainMenu = createMainMenu();
			mainMenu.setFrame(800, (float) MAIN_MENU_Y, (int) MAIN_MENU_W, (int) MAIN_MENU_H);
			mainMenu.setOpacity(0);
			MoveToAction move1 = MoveToAction.make(0.2f, Point.make(630, (float) MAIN_MENU_Y));
			AlphaToAction fadeTo = AlphaToAction.action(0.2f, 255);
			MoveToAction move2 = MoveToAction.make(0.1f, Point.make(650, (float) MAIN_MENU_Y));
			mainMenu.runAction(SequenceAction.actions(
					CallbackAction.action(this, "showTMenuWillStart"),
					ChainedAction.actions(move1, fadeTo),
					move2,
					CallbackAction.action(this, "showTMenuDidStop")));
			addSubview(mainMenu);
		}

		// buyInButton is given this fade here, and showBuyBtn then queues a further fade and move
		// on it.
		buyInButton.runAction(AlphaToAction.action(0.1f, 255));
		showBuyBtn();
		showLangBtn();
	}
	
	/**
	 * Four buttons are stacked 60 px apart at y 0, 60, 120 and 180; each is 41 high, so they fit
	 * in the 240 high layer. Images are btntitle_01 to btntitle_04 and tags are 0 to 3.
	 */
	public KDView createMainMenu() {
		
		KDView menuLayer = new KDView();
		menuLayer.setFrame(0.0f, 0.0f, MAIN_MENU_W, MAIN_MENU_H);
		menuLayer.setClipsToBound(true);
		menuLayer.setIsTouchEnabled(false);
		
		for(int i = 0; i < 4; i++) {
			
			int		y = (60 * i);
			TitledButton btnMain = new TitledButton();
			btnMain.setFrame(MAIN_MENU_X, y, TITLE_BTN_WIDTH, TITLE_BTN_HEIGHT);
			btnMain.setImage(Texture.load(String.format("btntitle_%02d_x", (i + 1))), ViewState.Normal);
			btnMain.setImage(Texture.load(String.format("btntitle_%02d", (i + 1))), ViewState.Selected);
			btnMain.addTarget(this, "eventProcess");
			btnMain.setTag(i);
			menuLayer.addSubview(btnMain);
			
		}
		
		menuLayer.setTag(1024);

		return menuLayer;
		
	}
	
	/**
	 * Two buttons, btnsubmenu_01 and btnsubmenu_02, sit at y 0 and 37 with no gap and carry tags
	 * 514 and 515. A connecting line image sits at x 138, and the menu starts transparent.
	 */
	public KDView createLoadSubMenu() {
		
		KDView subMenu = new KDView();
		subMenu.setFrame(0.0f, 0.0f, SUBMENU_W, SUBMENU_H);
		
		AnimatedImageView lineButton = new AnimatedImageView();
		lineButton.setImage(Texture.load("lineload"));
		lineButton.setFrame((int) (140 - SUBMENU_GAP), 18, 12, 69);
		subMenu.addSubview(lineButton);
		
		for(int i = 0; i < 2; i++) {
			
			int		y = (SUBMENU_BTN_HEIGHT * i);
			TitledButton btnSub = new TitledButton();
			btnSub.setImage(Texture.load(String.format("btnsubmenu_%02d_x", (i + 1))), ViewState.Normal);
			btnSub.setImage(Texture.load(String.format("btnsubmenu_%02d", (i + 1))), ViewState.Selected);
			btnSub.setFrame(0, y, SUBMENU_BTN_WIDTH, SUBMENU_BTN_HEIGHT);
			btnSub.addTarget(this, "eventProcess");
			btnSub.setTag(EVENT_TITLE_LOAD_TOP + i);
			subMenu.addSubview(btnSub);
			
		}
		
		subMenu.setTag(1280);
		subMenu.setOpacity(0);
		return subMenu;
		
	}
	
	/**
	 * True slides the menu to x 500 while fading it in, after closing the other two submenus.
	 * False slides it to x 800 while fading it out. Either way, m_bAnimation stays set until
	 * animationStop runs.
	 */
	public void showLoadSubMenu(boolean _b) {
		
		KDView subMenu = (KDView) getChild(1280);
		if(subMenu == null) {
			
			subMenu = createLoadSubMenu();
			addSubview(subMenu);
			subMenu.setFrame(755, SUB_LOAD_MENU_Y, SUBMENU_W, SUBMENU_H);
			
		}

		SequenceAction action = null;
		if(_b == false) {
			
			m_bAnimation = true;
			action = SequenceAction.actions(
					ChainedAction.actions(
							MoveToAction.make(0.2f, Point.make(800, SUB_LOAD_MENU_Y)),
							AlphaToAction.action(0.2f, 0)),
					CallbackAction.action(this, "animationStop"));
			
		} else {
			
			// These close calls build any submenu that does not yet exist. After the first open,
			// all three therefore exist, and the closed ones sit transparent and heading to x 800.
			showExtraSubMenu(false);
			showSystemSubMenu(false);
			
			m_bAnimation = true;
			action = SequenceAction.actions(
					ChainedAction.actions(
							MoveToAction.make(0.2f, Point.make(500, SUB_LOAD_MENU_Y)),
							AlphaToAction.action(0.2f, 255)),
					CallbackAction.action(this, "animationStop"));
			
		}
		subMenu.runAction(action);
		
	}
	
	/**
	 * Six buttons, btnsubmenu_03 to btnsubmenu_08, get tags 516 to 521. The flags are read only
	 * here, and showExtraSubMenu reuses the built menu, so a flag set later has no effect on the
	 * buttons until this view is built again.
	 */
	public KDView createExtraSubMenu() {

		KDView subMenu = new KDView();
		subMenu.setFrame(0.0f, 0.0f, SUBMENU_W, SUBMENU_H1);

		AnimatedImageView lineButton = new AnimatedImageView();
		lineButton.setImage(Texture.load("lineextra"));
		lineButton.setFrame((int) (140 - SUBMENU_GAP), 20, 12, 193);
		subMenu.addSubview(lineButton);

		for(int i = 0; i < 6; i++) {
			
			int		y = (SUBMENU_BTN_HEIGHT * i);
			TitledButton btnSub = new TitledButton();
			btnSub.setImage(Texture.load(String.format("btnsubmenu_%02d_x", (i + 3))), ViewState.Normal);
			btnSub.setImage(Texture.load(String.format("btnsubmenu_%02d", (i + 3))), ViewState.Selected);
			btnSub.setFrame(0, y, SUBMENU_BTN_WIDTH, SUBMENU_BTN_HEIGHT);

			// these entries are only available once their game flag is set
			if(i == 1) {
				if(FLAG(860) == false) {
					btnSub.setEnabled(false);
				}
				else {
					btnSub.setEnabled(true);
				}
			}
			else if(i == 2) {
				if(FLAG(864) == false) {
					btnSub.setEnabled(false);
				}
				else {
					btnSub.setEnabled(true);
				}
			}
			else if(i == 3) {
				if(FLAG(863) == false) {
					btnSub.setEnabled(false);
				}
				else {
					btnSub.setEnabled(true);
				}
			}
			btnSub.addTarget(this, "eventProcess");
			btnSub.setTag(EVENT_TITLE_EXTRA_TOP + i);
			subMenu.addSubview(btnSub);
			
		}
		
		subMenu.setTag(1536);
		subMenu.setOpacity(0);
		return subMenu;
		
	}
	
	public void showExtraSubMenu(boolean _b) {
		
		KDView subMenu = (KDView) getChild(1536);
		if(subMenu == null) {
			
			subMenu = createExtraSubMenu();
			addSubview(subMenu);
			// Unlike load (755) and system (565), this menu is first placed at x 500, its open
			// position.
			subMenu.setFrame(500, SUB_EXTRA_MENU_Y, SUBMENU_W, SUBMENU_H1);
			
		}
		
		SequenceAction action = null;
		if(_b == false) {
			
			action = SequenceAction.actions(
					ChainedAction.actions(
							MoveToAction.make(0.2f, Point.make(800, SUB_EXTRA_MENU_Y)),
							AlphaToAction.action(0.2f, 0)),
					CallbackAction.action(this, "animationStop"));
			
		} else {
			
			showLoadSubMenu(false);
			showSystemSubMenu(false);

			action = SequenceAction.actions(
					ChainedAction.actions(
							MoveToAction.make(0.2f, Point.make(500, SUB_EXTRA_MENU_Y)),
							AlphaToAction.action(0.2f, 255)),
					CallbackAction.action(this, "animationStop"));
			
		}
		m_bAnimation = true;
		subMenu.runAction(action);
		
	}

	/**
	 * Three buttons, btnsubmenu_09 to btnsubmenu_11, get tags 522 to 524 in a 200 high menu.
	 */
	public KDView createSystemSubMenu() {

		KDView subMenu = new KDView();
		subMenu.setFrame(0.0f, 0.0f, SUBMENU_W, SUBMENU_H2);

		AnimatedImageView lineButton = new AnimatedImageView();
		lineButton.setImage(Texture.load("linesystem"));
		lineButton.setFrame((int) (140 - SUBMENU_GAP), 18, 12, 78);
		subMenu.addSubview(lineButton);

		for(int i = 0; i < 3; i++) {
			
			int		y = (SUBMENU_BTN_HEIGHT * i);
			TitledButton btnSub = new TitledButton();
			btnSub.setImage(Texture.load(String.format("btnsubmenu_%02d_x", (i + 9))), ViewState.Normal);
			btnSub.setImage(Texture.load(String.format("btnsubmenu_%02d", (i + 9))), ViewState.Selected);
			btnSub.setFrame(0, y, SUBMENU_BTN_WIDTH, SUBMENU_BTN_HEIGHT);
			btnSub.addTarget(this, "eventProcess");
			btnSub.setTag(EVENT_TITLE_SYSTEM_TOP + i);
			subMenu.addSubview(btnSub);
			
		}
		
		subMenu.setTag(1792);
		subMenu.setOpacity(0);
		return subMenu;
		
	}
	
	public void showSystemSubMenu(boolean _b) {
		
		KDView subMenu = (KDView) getChild(1792);
		if(subMenu == null) {
			
			subMenu = createSystemSubMenu();
			addSubview(subMenu);
			subMenu.setFrame(565, SUB_SYSTEM_MENU_Y, SUBMENU_W, SUBMENU_H2);
			
		}
		
		SequenceAction action = null;
		if(_b == false) {
			
			action = SequenceAction.actions(
					ChainedAction.actions(
							MoveToAction.make(0.2f, Point.make(800, SUB_SYSTEM_MENU_Y)),
							AlphaToAction.action(0.2f, 0)),
					CallbackAction.action(this, "animationStop"));
			
		} else {
			
			showLoadSubMenu(false);
			showExtraSubMenu(false);
			
			action = SequenceAction.actions(
					ChainedAction.actions(
							MoveToAction.make(0.2f, Point.make(500, SUB_SYSTEM_MENU_Y)),
							AlphaToAction.action(0.2f, 255)),
					CallbackAction.action(this, "animationStop"));
			
		}
		m_bAnimation = true;
		subMenu.runAction(action);
		
	}

	
	public void startEffect() {
		effect.startEffect();
		lineAnimationView.startAnimating();
	}
    
	/**
	 * Stops both running effects, the counterpart of startEffect.
	 */
	public void stopEffect(){
		effect.stopEffect();
		lineAnimationView.stopAnimating();
	}

	/**
	 * Fades the button in and moves it from -117 to (10, 360). When the first product's
	 * purchaseState is 2, the button is hidden, though its actions still run.
	 */
	private void showBuyBtn() {
		ChainedAction actions1 = ChainedAction.actions(
				AlphaToAction.action(0.1f, 255),
				MoveToAction.make(0.1f, Point.make(10.0f, 360.0f)));
		buyInButton.runAction(actions1);

		if(m_pEngine.m_arrProductData[0].purchaseState == 2) {
			buyInButton.setVisible(false);
		}
	}

	/**
	 * The language buttons slide in to 100 px apart on the y 325 row: Japanese at 12, English at
	 * 112 and Korean at 212.
	 */
	private void showLangBtn() {
		ChainedAction actions1 = ChainedAction.actions(
				AlphaToAction.action(0.1f, 255),
				MoveToAction.make(0.1f, Point.make(12.0f, 325.0f)));
		langJpButton.runAction(actions1);

		ChainedAction actions2 = ChainedAction.actions(
				AlphaToAction.action(0.1f, 255),
				MoveToAction.make(0.1f, Point.make(112.0f, 325.0f)));
		langEnButton.runAction(actions2);

		ChainedAction actions3 = ChainedAction.actions(
				AlphaToAction.action(0.1f, 255),
				MoveToAction.make(0.1f, Point.make(212.0f, 325.0f)));
		langKoButton.runAction(actions3);
	}
	
	/**
	 * Called when the prompt's blink sequence ends unstopped, and it does nothing while the
	 * engine's m_OpenWebView is true. Otherwise it plays "op" when count is even and "ar" when
	 * odd, so successive timeouts give op, ar, op.
	 */
	public void animationDidStop(Object _n) {
		
		if(m_pEngine.m_OpenWebView == false){		
		m_pEngine.removeSound(0, 0);
		effect.stopEffect();
		m_pEngine.setGamePhase(29);
		// alternate between the two movies on each idle timeout
		if(count % 2 == 0) {
			m_pEngine.playMovie("op",true,-1,0);
		}
		else {
			m_pEngine.playMovie("ar",true,-1,0);
		}
		count++;
		}
	}
	
	/**
	 * Final step of every submenu slide; clears the flag so button presses are handled again.
	 */
	public void animationStop(Object _n) {			
		m_bAnimation = false;
	}
	
	/**
	 * The blink and its reverse are repeated 20 times before animationDidStop is called. The site
	 * button stays disabled until showTMenuDidStop enables it again.
	 */
	public void blinkTouch() {
		
		SequenceAction		action = null;
		AnimatedImageView aniButton = (AnimatedImageView) getChild(VIEW_BLINK);
		if(aniButton != null) {
			
			BlinkAction blink = BlinkAction.make(0.5f);
			action = SequenceAction.actions(
					RepeatAction.create(SequenceAction.actions(blink, blink.reverse()), 20),
					CallbackAction.action(this, "animationDidStop"));
			aniButton.runAction(action);
			
		}
		effect.startEffect();
		fivepbButton.setIsTouchEnabled(false);
	}

	/**
	 * lineAnimationView is stopped and its images removed while the field still refers to it,
	 * before removeAllChildren detaches every child.
	 */
	@Override public void cleanup() {
		super.cleanup();
		m_pEngine = null;
		lineAnimationView.stopAnimating();
		lineAnimationView.removeAnimationImage();
		removeAllChildren(true);
		effect = null;
		buyInButton = null;
		lineAnimationView = null;
		GlobalMacro.releaseMemory("Preview");
	}

	/**
	 * Changes only visibility, not opacity or position, so showing again restores each menu as it
	 * was. Submenus not yet built are skipped, and the language buttons are left as they are.
	 */
	public void hideMainMenu(boolean _b) {
		KDView mainMenu = (KDView) getChild(1024);
		if(mainMenu != null) {
			mainMenu.setVisible(!_b);
		}
		KDView loadMenu = (KDView) getChild(1280);
		if(loadMenu != null) {
			loadMenu.setVisible(!_b);
		}
		KDView extraMenu = (KDView) getChild(1536);
		if(extraMenu != null) {
			extraMenu.setVisible(!_b);
		}
		KDView systemMenu = (KDView) getChild(1792);
		if(systemMenu != null) {
			systemMenu.setVisible(!_b);
		}
		buyInButton.setVisible(!_b);
	}

	/**
	 * Begin, move and cancel are consumed without action; the work happens in kdTouchesEnded.
	 */
	@Override public boolean kdTouchesBegan (MotionEvent event) {
		return true;
	}

	@Override public boolean kdTouchesMoved (MotionEvent event) {
		return true;
	}

	@Override public boolean kdTouchesCancelled (MotionEvent event) {
		return true;
	}

	/**
	 * A one-finger release strictly inside x 10 to 94 and y 10 to 57, the site button's corner,
	 * sends 30010 and returns false. Any other release sends 28673 and returns true; for example,
	 * (50, 30) gives 30010 and (50, 60) gives 28673. Both paths clear the renderer user data and
	 * set state 1.
	 */
	@Override public boolean kdTouchesEnded (MotionEvent event) {

		// single tap on the site link button in the top-left corner
		if (event.getPointerCount() == 1) {
			float x = event.getX();
			float y = event.getY();
			if (x > 10 && y > 10 && x < 94 && y < 57)
			{
        		m_pEngine.eventProcess(30010);
				GameRenderer.getInstance().setUserData(null);
				GameRenderer.getInstance().setState(1);
				return false;
			}
		}
				
		m_pEngine.eventProcess(28673);
		GameRenderer.getInstance().setUserData(null);
		GameRenderer.getInstance().setState(1);
		return true;
	}
	
	/**
	 * The sender's tag chooses the action; any press during a submenu slide is ignored.
	 */
	public void eventProcess(Object _sender) {
		
		if(m_bAnimation) {
			return ;
		}
		
		KDView	btnTemp = (KDView) _sender;
		switch(btnTemp.getTag()) {
		
		case BTN_START:
			// Start stops the title effect before handing event 513 to the engine.
			effect.stopEffect();
			m_pEngine.eventProcess(513);
			break;

		case BTN_LOAD:
			KDView subMenu = (KDView) getChild(1280);
			// Opens the submenu when it is unbuilt or fully transparent, and closes it otherwise.
			if((subMenu == null) || (subMenu.getOpacity() == 0)) {
				showLoadSubMenu(true);
			}
			else {
				showLoadSubMenu(false);
			}
			break;
			
		case BTN_EXTRA:
			subMenu = (KDView) getChild(1536);
			if((subMenu == null) || (subMenu.getOpacity() == 0)) {
				showExtraSubMenu(true);
			}
			else {
				showExtraSubMenu(false);
			}
			break;

		case BTN_SYSTEM:
			subMenu = (KDView) getChild(1792);
			if((subMenu == null) || (subMenu.getOpacity() == 0)) {
				showSystemSubMenu(true);
			}
			else {
				showSystemSubMenu(false);
			}
			break;

		default:
			// Forwards submenu tags 514 to 524, buy 525, languages 526 to 528 and site 3586 as
			// engine event codes.
			m_pEngine.eventProcess(btnTemp.getTag());			
			break;
			
		}
	
	}

	/**
	 * "jp" and "" both select Japanese and are stored as "". The selected button's touch is
	 * disabled and no other button's touch is enabled again. Any other value changes no button but
	 * is still stored. A null argument throws on equals.
	 */
	public void setLanguage(String  _lang) {

		if(_lang.equals("jp") || _lang.equals("")) {
			langJpButton.setSelected(true);
			langEnButton.setSelected(false);
			langKoButton.setSelected(false);
			langJpButton.setIsTouchEnabled(false);
			_lang="";
		}else if(_lang.equals("en")) {
			langJpButton.setSelected(false);
			langEnButton.setSelected(true);
			langKoButton.setSelected(false);
			langEnButton.setIsTouchEnabled(false);
		}else if(_lang.equals("ko")) {
			langJpButton.setSelected(false);
			langEnButton.setSelected(false);
			langKoButton.setSelected(true);
			langKoButton.setIsTouchEnabled(false);
		}

		// persist the chosen language
		Activity context = GameRenderer.activity;
		// Saves under key "Lang" in the private preferences file "O"; commit writes synchronously
		// and its result is ignored.
		SharedPreferences sprefs = context.getSharedPreferences("O", Activity.MODE_PRIVATE)	;
		SharedPreferences.Editor spe = sprefs.edit();
		spe.putString("Lang", _lang);
		spe.commit();
		
	}
	
	
}
