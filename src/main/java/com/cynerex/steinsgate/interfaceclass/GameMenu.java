/*
 * Full-screen in-game menu with a background strip on the left, eight image buttons stacked in a
 * column and a close button, all wired to btnClick. Most presses pass the button's tag to the
 * engine's event handler. The close button, a tap right of x 280 and the Back key hide the menu
 * through the display and resume all sounds, but only while the menu is fully opaque. One button
 * opens a confirmation CheckView, whose answer returns through checkView.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.SGView;

import java.util.List;

import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;

public class GameMenu extends SGView 
								implements CheckView.CheckViewProtocol {
	
	/**
	 * Layout of the button column: the top-left corner of the first button and the button size
	 * used to derive each button's centre.
	 */
	public static final int TITLE_BTN_POS_X		 = 22;
	public static final int TITLE_BTN_POS_Y		 = 53;
	public static final int TITLE_BTN_WIDTH		 = 210;
	public static final int TITLE_BTN_HEIGHT     = 31;
	
	
	public GameEngine m_pEngine;
    private Texture bgImage;

	public void initGameMenu(GameEngine engine) {
		m_pEngine = engine;
		
		Activity activity = GameRenderer.activity;
		setFrame((int)0, (int)0, (int)(800), (int)(480));
		setColor(Color2.background);
		setTag( 2048);
		setIsTouchEnabled(true);
		
		bgImage = Texture.load("bggmenu");
		
		initLayout();
	}
	
	public void initLayout() {
		ViewState nm = ViewState.Normal;
		ViewState sl = ViewState.Selected;
		
		KDView drawView = new KDView();
		Activity activity = GameRenderer.activity;
		drawView.setFrame((int)0, 0, (int)(800), (int)(480));
		addSubview(drawView);

		// Buttons i = 1..8 get tags 2050..2057. Their centres are x = 22 + 105 = 127 and y = 53 +
		// (i-1)*46 + 15, which gives 68 for the first and 390 for the eighth. The "_x" images are
		// the normal state.
		for (int i = 1; i < 9; i++) {
			TitledButton btn = new TitledButton();

			btn.setImage(Texture.load( String.format("btngmenu_%02d_x", i) ), nm);
			btn.setImage(Texture.load( String.format("btngmenu_%02d", i) ), sl);
			// 表示位置の設定
			btn.setCenter((int)TITLE_BTN_POS_X+TITLE_BTN_WIDTH/2, (int)TITLE_BTN_POS_Y+(i-1) * 46+TITLE_BTN_HEIGHT/2);

			btn.setTag( i + (2050 - 1));
		
			btn.addTarget(this, "btnClick");
			addSubview(btn);
		}
		TitledButton btn2 = new TitledButton();
		btn2.setImage(Texture.load("btnclose_x"), nm);
		btn2.setImage(Texture.load("btnclose"), sl);
		// A centre of (721, 456) places the 158x33 close button with its top-left corner at (642,
		// 440).
		btn2.setCenter((int)642+158/2, (int)440+33/2);
		btn2.setTag( 2058);
		
		btn2.addTarget(this, "btnClick");
		addSubview(btn2);

	}
	
	/////////////////////////////////////////////////////////////////////
	@Override
	public boolean kdTouchesEnded(MotionEvent event) {
		//シングルタッチのみをサポートする

		if( event.getPointerCount() > 1){
			// A multi-touch lift is consumed without closing the menu or clearing the renderer's
			// user data.
			return true;
		}
		
		// 各タッチ各にアクセス
		Point pt = new Point();

		int pt_x =  (int)event.getX();
		int pt_y =  (int)event.getY();
		pt.x = (int)pt_x;
		pt.y = (int)pt_y;
		
		
		if (pt.x>280 && getOpacity()==255) {
			m_pEngine.m_pDisplay.showGameMenu(false);
			m_pEngine.resumeAllSound();
		} 
		
		// Every single-touch lift clears the renderer's user data, whether or not the menu closed.
		GameRenderer renderer = GameRenderer.getInstance();
		renderer.setUserData(null);
		return true;
	}



	/**
	 * ボタン押下時
	 * @param sender
	 */
	public void btnClick(Object sender)
	{
		TitledButton btn = (TitledButton)sender;
		int id = btn.getTag();
		if (id==2058) {
			// The opacity check ignores close requests while the menu is not fully opaque.
			if (getOpacity()==255) {
				m_pEngine.m_pDisplay.showGameMenu(false);
				m_pEngine.resumeAllSound();
			}
		} else if (btn.getTag()==2057) {
			CheckView chk = new CheckView();
				
			// The check view is initialised with 2 and 2057, added on top of the menu, and reports
			// back to checkView through its delegate.
			chk.initCheckView(m_pEngine, 2, 2057);
			chk.delegate = this;
			addSubview(chk);
			chk.show();
		} else {
			m_pEngine.eventProcess(btn.getTag());
		}
	}
	
	@Override
	public void checkView(CheckView checkView, int result) {
		// The result is not read; the slot number stored in the check view is sent to the engine
		// whatever the answer.
		int slot = checkView.m_nSlotNo;
		
		m_pEngine.eventProcess(slot);
	}



	@Override
	public void cleanup() {
		super.cleanup();
		m_pEngine = null;
		
		Texture.releaseTexture(bgImage);
		
		GlobalMacro.releaseMemory("");
	}
	
	/**
	 * キーが押された場合の処理
	 * 
	 * @param keyCode キーコード
	 * @param msg
	 */
	@Override
	public boolean kdKeyDown( int keyCode,  KeyEvent msg) {
		
		if( keyCode == KeyEvent.KEYCODE_BACK){
			// Back is offered to the children from the last added down. The first child that
			// returns false ends the method, and the menu stays open.
			List children_ = this.children_;
			if( children_ != null ){
				int nCount = children_.size();
				for( int i = nCount - 1; i >= 0; i--){
					if( ((KDView) children_.get( i)).kdKeyDown(keyCode, msg) == false){
						return false;
					}
				}
			}
			if (getOpacity()==255) {
				m_pEngine.m_pDisplay.showGameMenu(false);
				m_pEngine.resumeAllSound();
			}
		}
		// Always reports false, whether or not the menu closed.
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		setDrawOption(canvas);
		
		Activity activity = GameRenderer.activity;
		android.graphics.Rect rc;
		// The background is stretched into a 210x480 rectangle at the left edge.
		rc = new android.graphics.Rect((int)0, 0, (int)(210), (int)(480));	
		canvas.drawBitmap(bgImage.getBitmap(), null, rc, paint_);
		canvas.restore();

	}
}
