/*
 * Full-screen help screen made of a static background, a scroll layer holding one tall help image
 * and a close button. Both the close button and the Back key send event 2306 to the engine, which
 * carries out the close.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.view.KeyEvent;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.SGView;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Size;

public class HelpView extends SGView {
	
	GameEngine m_pEngine;
	private ScrollLayer lstHelpData;
	int BTN_CLOSE = 11;
	
	public void initHelpView(GameEngine engine) {
		m_pEngine = engine;
		
		Activity activity = GameRenderer.activity;
		setFrame((int)0, (int)0, (int)(800), (int)(480));

		setColor(Color2.background);
		setTag(2304);
		// ビューの初期化
		initLayout();
	}
	
	
	void initLayout() {
		
		{
			AnimatedImageView bgImageView = new AnimatedImageView();
			bgImageView.initWithImage(Texture.load("bghelp"));
			bgImageView.setTag(100);
			addSubview(bgImageView);
		}
		
		lstHelpData = new ScrollLayer();
		Activity activity = GameRenderer.activity;
		// The scroll area spans y 56 to 396.
		lstHelpData.setFrame(0,(int)56,(int)793,(int)340);
		lstHelpData.setBarOffset(0);
		lstHelpData.setTag(200);
		AnimatedImageView bgImageView = new AnimatedImageView();
		bgImageView.initWithImage(Texture.load("bghelpdata"));
		
		// Centres the help image horizontally within the scroll layer's width.
		bgImageView.setFrame(lstHelpData.getContentSize().width/2-bgImageView.getContentSize().width/2,0,
							bgImageView.getContentSize().width, bgImageView.getContentSize().height);
		
		bgImageView.setTag(150);
		lstHelpData.addScrollData(bgImageView);
		// The scroll content is exactly as tall as the image, so scrolling reaches all of it.
		lstHelpData.setScrollContentSize(Size.make(lstHelpData.getContentSize().width, bgImageView.getContentSize().height));
		
		addSubview(lstHelpData);
		// The field is cleared once the layer is added; the layer remains in the view as a
		// subview.
		lstHelpData = null;
		
		TitledButton btn;
		btn = new TitledButton();
		btn.setImage(Texture.load("btnclose_x"), ViewState.Normal);
		btn.setImage(Texture.load("btnclose"), ViewState.Selected);
		btn.setFrame((int)642, (int)440, (int)(158), (int)(33));
		btn.addTarget(this, "btnClick");
		btn.setTag(2306);
		addSubview(btn);
	}
	
	/**
	 * Forwards the sender's tag, so the close button sends 2306.
	 */
	public void btnClick(Object sender) {
		KDView view = (KDView)sender;
		int tag = view.getTag();
		m_pEngine.eventProcess(tag);
	}

	@Override
	public void cleanup() {
		super.cleanup();
		m_pEngine = null;
		
		GlobalMacro.releaseMemory("");
		
	}
	
	/**
	 * キーが押された場合の処理
	 * 
	 * @param keyCode キーコード
	 * @param msg
	 */
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent msg) {
		// Back sends the same event as the close button, and the method returns false either way.
		if( keyCode == KeyEvent.KEYCODE_BACK){
			m_pEngine.eventProcess(2306);
		}
		return false;
	}

}
