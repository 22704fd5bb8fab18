/*
 * Shows the BGM list: a background with column headings, a clipped scroll layer holding one
 * CellMusic row for each bgm entry in the engine's database, and a close button. Each row reports
 * taps through the musicCell callback, which uses m_selectedCell to keep at most one row selected.
 * Leaving through the close button or the back key detaches all children, calls removeAllSound on
 * the engine and sends event 5890. initMusicView must store the engine before initLayout, because
 * building the rows reads the database.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;

import app.texture.KDNode;
import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Size;

//-------------------------- BGM 화면 클래스 ----------------------------------------------------------------------------------
public class MusicView extends KDView implements CellMusic.MusicCellProtocol
{
	public static final int BTN_CLOSE				= 100;
	/**
	 * Scroll area frame: with rows of CELL_H = 42 inside a 338-high area, about eight rows show at
	 * once (338 / 42 ≈ 8).
	 */
	public static final int MUSICLST_X				= 37;
	public static final int MUSICLST_Y				= 72;
	public static final int MUSICLST_W				= 725;
	public static final int MUSICLST_H				= 338;
	public static final int CELL_W					= 725;
	public static final int CELL_H					= 42;
	
	
	private Texture bgImage;
	int m_nUpdateTime;
	/**
	 * The row currently shown as selected, or null before the first tap; musicCell compares
	 * against it by reference.
	 */
	CellMusic m_selectedCell;
	
	GameEngine m_pEngine;
	
// 초기화 루틴 ----------------------------------------------------------------------------------------------------------------
	public void initMusicView(GameEngine pEngine)
	{
		setFrame(0.0F, 0.0F, 800.0F, 480.0F);
		m_pEngine		= pEngine;
		setColor(Color2.black);
		setTag(5888);
		m_nUpdateTime		= 0;
		m_selectedCell		= null;
		bgImage				= Texture.load("bgMusic");
		initLayout();
	}
// 메모리 해제 루틴 -----------------------------------------------------------------------------------------------------------
	@Override
	public void cleanup()
	{
		super.cleanup();
		Texture.releaseTexture(bgImage);
		GlobalMacro.releaseMemory("");
	}
	
	
// 레이아웃을 설정하는 루틴 ---------------------------------------------------------------------------------------------------
	public void initLayout()
	{
		ViewState normal			= ViewState.Normal;
		ViewState selected			= ViewState.Selected;
		
		ScrollLayer pScrollLayer		= new ScrollLayer();
		pScrollLayer.setFrame((float)MUSICLST_X, (float)MUSICLST_Y, (float)MUSICLST_W, (float)MUSICLST_H);
		// Clipping stops rows scrolled outside the list frame from drawing over the headings or
		// the close button.
		pScrollLayer.setClipsToBound(true);
		
		CellMusic pCell;
		int cnt = m_pEngine.m_database.bgmData.size();
		for(int i=0; i < cnt; i++)
		{
			
			pCell		= new CellMusic();
			pCell.initCellMusic(m_pEngine, i);
			// Rows stack from y = 0 in the scroll content, so row i = 3 sits at y = 126.
			pCell.setFrame(0.0F, CELL_H * i, CELL_W, CELL_H);
			// The delegate routes this row's taps back to musicCell.
			pCell.delegate		= this;
			pScrollLayer.addScrollData(pCell);
		}
		// Content height is CELL_H times the row count, so 20 rows give 840 and the layer can
		// scroll past its 338-high frame; with no entries the height is 0.
		pScrollLayer.setScrollContentSize(Size.make(pScrollLayer.getFrame().size.width, CELL_H * m_pEngine.m_database.bgmData.size()));
		addSubview(pScrollLayer);
		
		TitledButton pCloseBtn	= new TitledButton();
        pCloseBtn.setFrame((int)642, (int)440, 158, 33);
        // As on the other screens, the _x image is used for the normal state.
        pCloseBtn.setImage(Texture.load("btnClose_x"), normal);
        pCloseBtn.setImage(Texture.load("btnClose"), selected);
		pCloseBtn.addTarget(this, "btnClick");
		pCloseBtn.setTag(5890);
		addSubview(pCloseBtn);
	}

	
// 화면을 그리는 루틴 ---------------------------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		// The value returned by setDrawOption becomes the alpha channel of the white heading text.
		int alpha = setDrawOption(canvas);
		canvas.drawBitmap(bgImage.getBitmap(), 0, 0, paint_);
		
		paint_.setColor(Color.argb(alpha, 255, 255, 255));
		// Heading text uses the engine's message font name and size, which are read again on every
		// draw.
		paint_.setTypeface(Typeface.create(m_pEngine.m_fnMesFont.m_strFontPath, 0));
		paint_.setTextSize(m_pEngine.m_fnMesFont.m_strFontSize);

		// Headings sit at the fixed x positions 54, 79, 139 and 409 on the y = 66 baseline, just
		// above the list that starts at y = 72.
		canvas.drawText("tr.", 54, 66, paint_);
		canvas.drawText("time", 0+79, 66, paint_);
		canvas.drawText("title", 0+139, 66, paint_);
		canvas.drawText("artist", 0+409, 66, paint_);
		
		canvas.restore();		
	}
    
	
// 이벤트 처리 루틴 -----------------------------------------------------------------------------------------------------------

	public void btnClick(Object pObj)
	{
		// The cast requires a TitledButton sender. Only tag 5890, the close button, is handled,
		// and any other tag is ignored.
		KDNode pSelectedBtn			= (TitledButton)pObj;
		if(pSelectedBtn.getTag() == 5890)
		{
			// Children are removed and removeAllSound is called before the engine event, the same
			// sequence kdKeyDown runs for the back key.
			removeAllChildren(true);
			m_pEngine.removeAllSound();
			m_pEngine.eventProcess(pSelectedBtn.getTag());
		}
	}

	
// BGM 셀 관련 대리자 함수들 ---------------------------------------------------------------------------------------------------
	@Override
	public void musicCell(CellMusic pSender, int nIndex)
	{
		// Tapping the row that is already selected changes nothing.
		if(m_selectedCell == pSender)		return;
		// The previous row is cleared first so that at most one row is highlighted.
		if(m_selectedCell != null)			m_selectedCell.setSelected(false);
		
		m_selectedCell		= pSender;
		pSender.setSelected(true);
	}
	
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event)
	{
		// Back runs the close sequence and returns false, while every other key returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			removeAllChildren(true);
			m_pEngine.removeAllSound();
			m_pEngine.eventProcess(5890);
		}
		else
		{
			return true;
		}
		return false;
	}	
}
