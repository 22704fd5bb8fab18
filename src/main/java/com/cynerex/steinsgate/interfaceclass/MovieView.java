/*
 * Shows the movie gallery: a full-screen background bitmap, one icon button for each movie record
 * whose Check flag is set, and a close button. initMovieView must store the engine before
 * initLayout runs, because the layout reads the engine's movie database. Tapping an icon plays
 * that record's MovieName through the engine, and isMoviePlaying blocks further taps. The close
 * button and the back key both set game phase 15 and then send event 770 to the engine.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import org.kd.layers.KDView;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;

//-------------------------- 무비 화면 클래스 ----------------------------------------------------------------------------------
public class MovieView extends KDView
{	
	private Texture bgImage;
	public int BTN_CLOSE				= 30;
	public int MOVIELST_X				= 146;
	public int MOVIELST_Y				= 248;
	public int MOVIELST_W				= 619;
	public int MOVIELST_H				= 146;
	/**
	 * Icon grid: four columns stepping CELL_HS to the right and rows stepping CELL_VS down,
	 * starting from (CELL_X, CELL_Y).
	 */
	public int CELL_X					= 51;
	public int CELL_Y					= 77;
	public int CELL_W					= 169;
	public int CELL_H					= 87;
	public int CELL_HS					= 176;
	public int CELL_VS					= 108;
	
	/**
	 * Guard for cellClick: once it is true, further icon taps are ignored until it is set back to
	 * false.
	 */
	public boolean isMoviePlaying			= false;
	
	public GameEngine m_pEngine;
	
// 초기화 루틴 ----------------------------------------------------------------------------------------------------------------
	public void initMovieView(GameEngine pEngine)
	{
		setFrame(0.0F, 0.0F, 800.0F, 480.0F);
		// Must be stored before initLayout, which reads m_pEngine.m_database.
		m_pEngine		= pEngine;
		setColor(Color2.clear);
		setTag(8448);
		// Loaded here and released in cleanup.
		bgImage			= Texture.load("bgmovie");
		initLayout();
	}
	
	
// 화면을 그리는 루틴 ---------------------------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas) 
	{
		// save and restore bracket whatever setDrawOption changes on the canvas, and the only
		// thing drawn is the background, scaled into the fixed 800x480 rect.
		canvas.save();
		setDrawOption(canvas);
		Rect r = new Rect(0,0, (int)800, (int)480);
		canvas.drawBitmap(bgImage.getBitmap(), null, r, paint_);
		canvas.restore();
	}

	
// 메모리 해제 루틴 -----------------------------------------------------------------------------------------------------------
	@Override
	public void cleanup()
	{
		super.cleanup();
		// Releases the background loaded in initMovieView before the engine reference is dropped.
		Texture.releaseTexture(bgImage);
		m_pEngine			= null;
		GlobalMacro.releaseMemory("");
	}
	
	
// 레이아웃을 설정하는 루틴 ---------------------------------------------------------------------------------------------------
	void initLayout()
	{
		ViewState normal		= ViewState.Normal;
		ViewState selected		= ViewState.Selected;

		
		TitledButton pCellBtn;
		// One pass for each movie record. A record whose Check flag is false leaves an empty slot,
		// because the position comes from the record index i and not from a count of the icons
		// shown.
		for(int i=0; i < m_pEngine.m_database.movieData.size(); i++)
		{
			if(GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getMovieData(i, "Check")))
			{
				// Row h and column v come from the index: i = 5 gives h = 1 and v = 1, so the
				// frame starts at (51 + 176, 77 + 108) = (227, 185).
				int h = i / 4;
				int v = i % 4;
				
				pCellBtn		= new TitledButton();
				pCellBtn.setFrame((int)(CELL_X + CELL_HS * v), (int)(CELL_Y + CELL_VS * h), (int)(CELL_W), (int)(CELL_H));
				
				pCellBtn.addTarget(this, "cellClick");
				// Icon names use the 1-based index, so record 0 loads iconmovie_01 and
				// iconmovie_01_x.
				pCellBtn.setImage(Texture.load(String.format("iconmovie_%02d", i+1)), normal);
				pCellBtn.setImage(Texture.load(String.format("iconmovie_%02d_x", i+1)), selected);

				// The tag holds the record index, which cellClick uses to look up MovieName.
				pCellBtn.setTag(i);
				this.addSubview(pCellBtn);
			}
		}
		
        TitledButton pCloseBtn	= new TitledButton();
        pCloseBtn.setFrame((int)642, (int)440, 158, 33);
        pCloseBtn.setImage(Texture.load("btnclose_x"), normal);
        pCloseBtn.setImage(Texture.load("btnclose"), selected);
		pCloseBtn.addTarget(this, "btnClick");
		// kdKeyDown also sends 770 when the back key is pressed.
		pCloseBtn.setTag(770);
		addSubview(pCloseBtn);
	}
	
	
// 이벤트 처리 루틴 -----------------------------------------------------------------------------------------------------------
	public void btnClick(Object pObj)
	{
		KDView pSelectedBtn			= (KDView)pObj;
		// The phase is set before the event is sent, the same order that kdKeyDown uses.
		m_pEngine.setGamePhase(15);
		m_pEngine.eventProcess(pSelectedBtn.getTag());
	}
	
	public void cellClick(Object pObj)
	{
		if(isMoviePlaying == true){
			return;
		}
		// 무비 재생하는 루틴
		isMoviePlaying			= true;
		m_pEngine.setGamePhase(15);
		// The movie name is looked up by the tapped button's tag, which is its record index, and
		// the cast requires MovieName to be stored as a String.
		m_pEngine.playMovie((String)m_pEngine.m_database.getMovieData(((KDView)pObj).getTag(), "MovieName"), true, -1, 0);
	}

	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event)
	{
		// Back follows the close-button path and returns false, while every other key returns
		// true.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			m_pEngine.setGamePhase(15);
			m_pEngine.eventProcess(770);
		}
		else
		{
			return true;
		}
		return false;
	}	

}
