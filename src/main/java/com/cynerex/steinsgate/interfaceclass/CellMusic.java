/*
 * Draws one 930x40 row of the music list and forwards taps on it to a MusicView delegate. The row
 * has a striped background, a 1-based row number and, once the track's "Check" flag is set, its
 * duration, title and artist. Unchecked tracks show "????" instead. A scaled copy of "btnSelect"
 * is drawn over the row while it is selected. setSelected starts the track's BGM when the row is
 * selected and the track is checked. cleanup recycles that scaled bitmap.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import org.kd.base.GameRenderer;
import org.kd.layers.TitledButton;

public class CellMusic extends UIViewDraw {
	
	public static final int POS_Y = 27;
	public static final int CELL_W = 930;
	public static final int CELL_H = 40;
	
	public String		m_strName;
	public TitledButton	m_button;
	public int			m_nTag;
	/**
	 * Set only through setSelected. draw reads it to decide whether to overlay the highlight
	 * bitmap.
	 */
	public boolean		m_bSelected;
	public MusicView	delegate;
	
	private Bitmap bitmap; 
	private Texture btnSelectImage;
	
	public GameEngine m_pEngine; 
	
	public void initCellMusic(GameEngine pEngine, int iTag)
	{
		Activity activity = GameRenderer.activity;
		setFrame((int)(0.0), (int)(0.0), (int)(CELL_W), (int)(CELL_H));
		m_pEngine = pEngine;
		m_nTag   = iTag;
		m_bSelected = false;
		
		btnSelectImage = Texture.load("btnSelect");
		
		// Declare the width and height of our new bitmap
	    int width  = CELL_W;
	    int height = CELL_H;
	    // Create the new bitmap
	    bitmap = Bitmap.createScaledBitmap(btnSelectImage.getBitmap(), width, height, true);
	    
	    Texture.releaseTexture(btnSelectImage);
	    
	    initLayout();
	}
	
	public void initLayout()
	{
		m_button = new TitledButton();
        Activity activity = GameRenderer.activity;
		m_button.setFrame((int)(0.0), (int)(0.0), (int)(CELL_W), (int)(CELL_H));
		m_button.addTarget(this, "btnClick");
		m_button.setTag(m_nTag);
		addSubview(m_button);
		// The field is cleared after the button is added. The button stays reachable only as a
		// subview.
		m_button = null;
	}	
	
	public void btnClick(Object obj)
	{
		// The delegate receives the cell's own view tag, not m_nTag or the button's tag.
		delegate.musicCell(this, this.getTag());
	}
	
	@Override
	public void cleanup()
	{
		super.cleanup();
				
		// The highlight bitmap is recycled here, so draw must not run with m_bSelected set after
		// cleanup.
		bitmap.recycle();
		bitmap = null;
		
		GlobalMacro.releaseMemory("");	
	}

	
	@Override
	public void draw(Canvas canvas) 
	{
		int	red, green, blue;
		
		canvas.save();
		setDrawOption(canvas);
		
		// alternate row background colors
		if(m_nTag %2 == 0)
		{
			red = 18;
			green = 33;
			blue = 58;
		}
		else
		{
			red = 23;
			green = 43;
			blue = 73;
		}
		
		
		// Alpha 125 keeps the row background about half transparent.
		canvas.drawARGB(125, red, green, blue);
		
		if (m_bSelected)
		{
			canvas.drawBitmap(bitmap, 0, 0, paint_);
		}
		
		
		paint_.setColor(0xFFFFFFFF);
		paint_.setTextSize(17);
		canvas.drawText(String.format("%d", m_nTag+1), 
				15.0F,
				(float)(POS_Y),
				paint_);			
				
		// Duration, title and artist are drawn at x 45, 100 and 370, all on the baseline y 27.
		if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getBGMData(m_nTag, "Check")))
		{
			canvas.drawText(GlobalMacro.toStringAny(m_pEngine.m_database.getBGMData(m_nTag,"Duration")), 
					45.0F,
					(float)(POS_Y),
					paint_);
			
			canvas.drawText(GlobalMacro.toStringAny(m_pEngine.m_database.getBGMData(m_nTag,"Title")), 
					100.0F,
					(float)(POS_Y),
					paint_);
			
			canvas.drawText(GlobalMacro.toStringAny(m_pEngine.m_database.getBGMData(m_nTag,"Artist")), 
					370.0F,
					(float)(POS_Y),
					paint_);
			
		}
		else
		{
			canvas.drawText(String.format("????"), 
					100.0F,
					(float)(POS_Y),
					paint_);
		}
		
		canvas.restore();
		
	}
	
	public void setSelected(boolean bool)
	{
		if (bool)
		{
			// A row can be selected without being checked. It is then highlighted, but no BGM
			// plays.
			if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getBGMData(m_nTag, "Check"))) 
			{
				m_pEngine.playBGM(GlobalMacro.toStringAny(m_pEngine.m_database.getBGMData(m_nTag, "BGMName")), -1);
			}
		}
		
		m_bSelected = bool;
	}	

	public interface MusicCellProtocol
	{	
	   void musicCell(CellMusic cellMusic, int iTag);
	}
}
