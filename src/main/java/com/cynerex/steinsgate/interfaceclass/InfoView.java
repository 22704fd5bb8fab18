/*
 * Builds a transparent 800x480 information screen with a background image and image buttons, and
 * passes button presses to the game engine. initInfoView stores the engine that btnClick and
 * kdKeyDown later call, then builds the child views through initLayout. Each added button's tag is
 * the event code forwarded to GameEngine.eventProcess, and the back key sends the same code as the
 * close button.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.otherclass.SGView;

import app.texture.Texture;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;

//-------------------------- 정보 화면 클래스 --------------------------------------------------------------------------------
public class InfoView extends SGView
{
	/**
	 * Engine that receives every event from this screen; it must be set by initInfoView before any
	 * click or key arrives, and cleanup clears it.
	 */
	public GameEngine m_pEngine;
	
	/**
	 * Grid for the site buttons: SITE_POS_X/Y is the top-left slot, and SITE_BTN_HS and
	 * SITE_BTN_VS are the column and row steps, so the i == 2 button sits at (57, 118 + 115) =
	 * (57, 233).
	 */
	public int SITE_POS_X				= 57;
	public int SITE_POS_Y				= 118;
	public int SITE_BTN_W				= 97;
	public int SITE_BTN_H				= 41;
	public int SITE_BTN_HS				= 130;
	public int SITE_BTN_VS				= 115;
	public int BTN_CLOSE				= 11;
	/**
	 * Frame of the square image button built after the site buttons, at (691, 53) with an 80x80
	 * size.
	 */
	public int GC_BTN_X				= 691;
	public int GC_BTN_Y				= 53;
	public int GC_BTN_W				= 80;
	public int GC_BTN_H				= 80;
	public int GC_BTN_VS				= 59;

	
	
// 초기화 루틴 ----------------------------------------------------------------------------------------------------------------
	public void initInfoView(GameEngine pEngine)
	{
		setFrame(0.0F, 0.0F, 800.0F, 480.0F);
		m_pEngine		= pEngine;
		setColor(Color2.clear);
		setTag(3584);
		initLayout();
	}
	
	
// 메모리 해제 루틴 -----------------------------------------------------------------------------------------------------------
	@Override
	public void cleanup()
	{
		// Drops the engine reference and detaches the child views added by initLayout.
		super.cleanup();
		m_pEngine			= null;
		removeAllChildren(true);
	}
	
	
// 레이아웃을 설정하는 루틴 ---------------------------------------------------------------------------------------------------
	void initLayout()
	{
		ViewState normal		= ViewState.Normal;
		ViewState selected		= ViewState.Selected;
		
		AnimatedImageView pInfoBG		= new AnimatedImageView();
		pInfoBG.initWithImage(Texture.load("bginfo"));
		pInfoBG.setTag(100);
		addSubview(pInfoBG);
		
		TitledButton	pSiteBtn;
		for(int i=0; i<3; i++)
		{
			// 두 번째 사이트 버튼은 만들지 않는다.
			if(i != 1)
			{
				pSiteBtn		= new TitledButton();
				if(i == 0)		pSiteBtn.setFrame((int)(SITE_POS_X), (int)(SITE_POS_Y), (int)(SITE_BTN_W), (int)(SITE_BTN_H));
				else if(i == 1)	pSiteBtn.setFrame((int)(SITE_POS_X + SITE_BTN_HS), (int)(SITE_POS_Y), (int)(SITE_BTN_W), (int)(SITE_BTN_H));
				else if(i == 2)	pSiteBtn.setFrame((int)(SITE_POS_X), (int)(SITE_POS_Y + SITE_BTN_VS), (int)(SITE_BTN_W), (int)(SITE_BTN_H));
				else			pSiteBtn.setFrame((int)(SITE_POS_X + SITE_BTN_HS), (int)(SITE_POS_Y + SITE_BTN_VS), (int)(SITE_BTN_W), (int)(SITE_BTN_H));
				pSiteBtn.setColor(Color2.clear);
				// Image names come from the 1-based index: i = 0 loads btnsite_01 and btnsite_01_x
				// for the normal and selected states, and i = 2 loads btnsite_03.
				pSiteBtn.setImage(Texture.load(String.format("btnsite_%02d", i+1)), normal);
				pSiteBtn.setImage(Texture.load(String.format("btnsite_%02d_x", i+1)), selected);
				// The target is named by a string, so btnClick must keep this name and its single
				// Object parameter.
				pSiteBtn.addTarget(this, "btnClick");
				// Tag i + 3586 gives 3586 for the first button and 3588 for the third, and
				// btnClick forwards that tag as the event code.
				pSiteBtn.setTag(i+3586);
				this.addSubview(pSiteBtn);
			}
		}

		TitledButton pGcBtn		= new TitledButton();
		pGcBtn.setImage(Texture.load("btnopenfeint"), normal);
		pGcBtn.setColor(Color2.clear);
		pGcBtn.setImage(Texture.load("btnopenfeint_x"), selected);
		pGcBtn.setFrame((int)(GC_BTN_X), (int)(GC_BTN_Y), (int)(GC_BTN_W), (int)(GC_BTN_H));
		pGcBtn.setTag(3591);
		pGcBtn.addTarget(this, "btnClick");

		
		TitledButton pCloseBtn		= new TitledButton();
		// Spans x 642 to 800, flush with the right edge of the 800-wide screen, and y 440 to 473.
		pCloseBtn.setFrame(642, 440, 158, 33);
		// The _x image is the normal state here and the plain image the selected state, the
		// reverse of the site buttons.
		pCloseBtn.setImage(Texture.load("btnclose_x"), normal);
		pCloseBtn.setImage(Texture.load("btnclose"), selected);
		pCloseBtn.addTarget(this, "btnClick");
		// Same event code that kdKeyDown sends for the back key.
		pCloseBtn.setTag(3592);
		this.addSubview(pCloseBtn);
	}
	
	
// 버튼이 클릭된 경우에는, 버튼의 tag값으로 이벤트를 처리한다.
	public void btnClick(Object pObj)
	{
		// The cast requires every sender to be a KDView, and the tag read from it is passed on
		// unchanged as the event code.
		KDView pSelectedBtn			= (KDView)pObj;
		m_pEngine.eventProcess(pSelectedBtn.getTag());
	}

	
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event)
	{
		// Back behaves like the close button by sending 3592, and the method returns false for
		// every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			m_pEngine.eventProcess(3592);
		}
		return false;
	}	
	
}
