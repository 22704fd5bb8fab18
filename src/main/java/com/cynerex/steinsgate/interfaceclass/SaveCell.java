/*
 * Builds one save-slot cell from the engine database. It shows a scene icon, a title, play and
 * save times, a chapter number and a slot number, plus a marker image on the most recent save.
 * initSaveCell sets the frame, type and tag before initLayout, because the layout looks up the
 * slot by that tag and prints the slot number from it. When the slot has no stored data, the cell
 * shows a placeholder icon and "No data" with blank labels. A tap on the cell button reaches
 * btnClick, which passes the cell to the delegate unless the engine is animating or in phase 21.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UICustomButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.Hashtable;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;

public class SaveCell extends UIViewDraw
{
	GameEngine m_pEngine;
	AnimatedImageView m_imgScene;
	TextLayer m_ulTitle, m_ulDate, m_ulChapter, m_ulSaveDate;
	TextLayer m_ulDateContent, m_ulSaveDateContent;
	AnimatedImageView m_imgNew;
	/**
	 * Type 0, 1 or any other value picks the selected-state image btnCell_01, btnCell_02 or
	 * btnCell_03. Type 2 also switches the data lookup flag and the last-save check to
	 * currentQSaveSlot.
	 */
	int m_nType;
	/**
	 * Holds a disabled, 354-wide UICustomButton. The tappable button is a separate TitledButton
	 * built at the end of initLayout.
	 */
	UICustomButton cellButton;
	
	public final static int CELL_W = 450;
	public final static int CELL_H = 140;
	public final static int DATA_CONTENT_W = 140;
	public final static int SEL_BTN_W = 360;
	public final static int SEL_BTN_IW = 118;
	/**
	 * 108 pixels: the cell height less 16 at the top and 16 at the bottom.
	 */
	public final static int SEL_BTN_H = CELL_H - 2*16;
	public final static int SEL_BTN_X = 6;
	public final static int SEL_BTN_Y = 5;
	public final static int SCENE_X = 16;
	public final static int SCENE_Y = 12;
	public final static int TITLE_X = 175;
	public final static int TITLE_Y = 24;
	public final static int TITLE_W = 170;
	public final static int TITLE_H = 40;
	public final static int CHAPTER_X = 230;
	public final static int CHAPTER_Y = 8;
	public final static int CHAPTER_W = 120;
	public final static int CHAPTER_H = 30;
	
	public final static int DATE_X = 175;
	public final static int DATE_Y = 58;
	public final static int SAVEDATE_X = 175;
	public final static int SAVEDATE_Y = 80;
	public final static int DATE_W = 40;
	public final static int DATE_H = 20;
	public final static int SAVEDATE_W = 40;
	public final static int SAVEDATE_H = 20;
	
	/**
	 * The slot-number box is derived from other constants: x 170, y 8, width 80, height 30.
	 */
	public final static int NO_X = TITLE_W;
	public final static int NO_Y = CHAPTER_Y;
	public final static int NO_W = SAVEDATE_Y;
	public final static int NO_H = CHAPTER_H;
	
	public final static int NEW_RX = 216;
	public final static int NEW_RY = 0;
	public final static int NEW_X = 114;
	public final static int NEW_Y = NO_Y;
	public final static int NEW_W = 44;
	public final static int NEW_H = 16;
	
	public final static int SL_SCENE = 140;
	public final static int SL_TITLE = 141;
	public final static int SL_DATE = 142;
	public final static int SL_NO = 143;
	public final static int SL_NEW = 144;
	public final static int SL_BTN = 145;
	
	public void initLayout(int nTag)
	{
		// The flag is true only for type 2. A null result means an empty slot, recorded as bData
		// 0, and every label below branches on it.
		Hashtable hashGame = m_pEngine.m_database.getGameData(nTag, (m_nType == 2));
		int bData = 0;
		if(hashGame != null) bData = 1;
		
		//Scene image
		m_imgScene = new AnimatedImageView();
		if(bData == 1)
		{
			m_pEngine.m_database.getGameDataValue(hashGame, "Icon");
			// Icon data is turned into an image at 145x90, matching the frame set below.
			m_imgScene.setImage(getImageFromData(m_pEngine.m_database.getGameDataValue(hashGame, "Icon"), 145, 90));
		}else
			m_imgScene.setImage(Texture.load("iconCell"));
		
		m_imgScene.setFrame(SCENE_X, SCENE_Y, 145, 90);
		m_imgScene.setTag(SL_SCENE);
		
		addSubview(m_imgScene);
		
		//Save Title
		m_ulTitle = new TextLayer();
		m_ulTitle.setFrame(TITLE_X, TITLE_Y, TITLE_W, TITLE_H);
		m_ulTitle.setAlignment(TextAlignment.LEFT);
		m_ulTitle.setTextColor(Color2.PRIMARY);
		m_ulTitle.setFont("Helvetica-Bold", 18);
		m_ulTitle.setTag(SL_TITLE);
		if(bData == 1)
		{
			String strTitle = (String)m_pEngine.m_database.getGameDataValue(hashGame, "Title");
			// A save made before a scene sets its chapter (variable 324) has no title.
			if(strTitle != null) m_ulTitle.text = truncate(strTitle, TITLE_W, "Helvetica-Bold", 18);
		}else
			m_ulTitle.text = "No data";
		
		addSubview(m_ulTitle);
		
		// play time
		m_ulDate = new TextLayer();
		m_ulDate.setFrame(DATE_X, DATE_Y, DATE_W, DATE_H);
		m_ulDate.setAlignment(TextAlignment.LEFT);
		m_ulDate.setTextColor(Color2.SECONDARY);
		m_ulDate.setFont("Helvetica-Bold", 15);
		m_ulDate.setTag(SL_DATE);
		
		if( bData == 1)
		{
			m_ulDate.text = "Play";
		}else
			m_ulDate.text = "";
		
		addSubview(m_ulDate);
		
		m_ulDateContent = new TextLayer();
		// The value sits right-aligned after the 40-wide caption, spanning x 215 to 355.
		m_ulDateContent.setFrame(DATE_X+DATE_W, DATE_Y, DATA_CONTENT_W, DATE_H);
		m_ulDateContent.setAlignment(TextAlignment.RIGHT);
		
		m_ulDateContent.setTextColor(Color2.SECONDARY);
		m_ulDateContent.setFont("Helvetica-Bold", 15);
		// The date, play-time, save-time and chapter labels all share SL_DATE, so a tag lookup
		// cannot tell them apart. The fields keep the references.
		m_ulDateContent.setTag(SL_DATE);
		
		if( bData == 1)
		{
			String strData = (String)m_pEngine.m_database.getGameDataValue(hashGame, "PlayTime");
			m_ulDateContent.text = strData;
		}else
			m_ulDateContent.text = "";
		
		addSubview(m_ulDateContent);
		
		//Save time
		m_ulSaveDate = new TextLayer();
		m_ulSaveDate.setFrame(SAVEDATE_X, SAVEDATE_Y, SAVEDATE_W, SAVEDATE_H);
		m_ulSaveDate.setAlignment(TextAlignment.LEFT);
		
		m_ulSaveDate.setTextColor(Color2.SECONDARY);
		m_ulSaveDate.setFont("Helvetica-Bold", 15);
		m_ulSaveDate.setTag(SL_DATE);
		
		if( bData == 1)
		{
			m_ulSaveDate.text = "Save";
		}else
			m_ulSaveDate.text = "";
		
		addSubview(m_ulSaveDate);

		m_ulSaveDateContent = new TextLayer();
		m_ulSaveDateContent.setFrame(DATE_X+DATE_W, SAVEDATE_Y, DATA_CONTENT_W, SAVEDATE_H);
		m_ulSaveDateContent.setAlignment(TextAlignment.RIGHT);
		
		m_ulSaveDateContent.setTextColor(Color2.SECONDARY);
		m_ulSaveDateContent.setFont("Helvetica-Bold", 15);
		m_ulSaveDateContent.setTag(SL_DATE);
		
		String strDate = "";
		if( bData == 1)
		{
			strDate = (String)m_pEngine.m_database.getGameDataValue(hashGame, "SaveTime");
		}
		m_ulSaveDateContent.text = strDate;
		addSubview(m_ulSaveDateContent);
		
		//Chapter
		m_ulChapter = new TextLayer();
		m_ulChapter.setFrame(CHAPTER_X, CHAPTER_Y, CHAPTER_W, CHAPTER_H);
		m_ulChapter.setAlignment(TextAlignment.RIGHT);
		
		m_ulChapter.setTextColor(Color2.PRIMARY);
		m_ulChapter.setFont("Helvetica-Bold", 20);
		m_ulChapter.setTag(SL_DATE);
		
		if( bData == 1)
		{
			// The stored chapter value goes through GlobalMacro.ObjectToInt before formatting.
			int nChapter = GlobalMacro.ObjectToInt(m_pEngine.m_database.getGameDataValue(hashGame, "Chapter"));
			m_ulChapter.text = String.format("Chapter %d", nChapter);
		}else
			m_ulChapter.text = "";
		
		addSubview(m_ulChapter);
		
		//No
		TextLayer ulTmp = new TextLayer();
		ulTmp.setFrame(NO_X, NO_Y, NO_W, NO_H);
		ulTmp.setAlignment(TextAlignment.LEFT);
		ulTmp.setTextColor(Color2.PRIMARY);
		ulTmp.setFont("Helvetica-Bold", 20);
		ulTmp.setTag(SL_NO);
		// Slot numbers are shown one-based and zero-padded: tag 0 gives "No. 01" and tag 11 gives
		// "No. 12". The tag must be set before this method runs.
		ulTmp.text = String.format("No. %02d", getTag()+1);
		
		addSubview(ulTmp);
		
		//Select button
		cellButton = new UICustomButton();
		cellButton.setFrame(SEL_BTN_X, SEL_BTN_Y, (int)354.0f, SEL_BTN_H); 
		cellButton.setTag(getTag());
		cellButton.setEnabled(false);
		addSubview(cellButton);
		
		// last save marker
		if(m_nType == 2)
		{
			// For type 2, currentQSaveSlot is taken as one-based against the zero-based tag, e.g.
			// 3 marks the cell with tag 2. Other types compare lastSaveNo to the tag directly.
			if((m_pEngine.m_database.currentQSaveSlot - 1) == nTag)
			{
				AnimatedImageView imgNew = new AnimatedImageView();
				imgNew.setFrame((int)80.0f, (int)0.0f, (int)63.0f, (int)31.0f);
				imgNew.setImage(Texture.load("lastSave"));
				// The marker is a child of the scene image at (80, 0) with size 63x31, so it ends
				// at x 143, inside the 145-wide icon.
				m_imgScene.addSubview(imgNew);
			}
		}else if(m_pEngine.m_database.lastSaveNo == nTag)
		{
			AnimatedImageView imgNew = new AnimatedImageView();
			imgNew.setFrame((int)80.0f, (int)0.0f, (int)63.0f, (int)31.0f);
			imgNew.setImage(Texture.load("lastSave"));
			m_imgScene.addSubview(imgNew);
		}
		{
			TitledButton cellButton = new TitledButton();
			cellButton.setImage(Texture.load("btnempty"), ViewState.Normal);
			String strImg;
			if(m_nType == 0) strImg = "btnCell_01";
			else
			if(m_nType == 1)
				strImg = "btnCell_02";
			else
				strImg = "btnCell_03";
			Texture imgTmp = Texture.load(strImg);

			Bitmap bmp = imgTmp.getBitmap();
			// The selected-state art is scaled to the full button size of 360x108, while the
			// normal state uses btnempty as loaded.
			bmp = Bitmap.createScaledBitmap(bmp, SEL_BTN_W, SEL_BTN_H, true);

			Texture texture = Texture.fromBitmap(bmp);
			cellButton.setImage(texture, ViewState.Selected);

			cellButton.setFrame(SEL_BTN_X, SEL_BTN_Y, SEL_BTN_W, SEL_BTN_H);
			cellButton.addTarget(this, "btnClick");
			// This button, tagged SL_BTN, is the one wired to btnClick.
			cellButton.setTag(SL_BTN);
			addSubview(cellButton);
		}
	}
	
	public void initSaveCell(GameEngine engine, Point pos, int nTag, int nType)
	{
		m_pEngine = engine;
		setFrame((int)pos.x, (int)pos.y, CELL_W, CELL_H);
		// Clipping keeps every child inside the 450x140 cell.
		setClipsToBound(true);
		m_nType = nType;
		setTag(nTag);
		initLayout(nTag);
	}
	
	SaveCellProtocol delegate;
	
	/**
	 * While the engine animates, the sender is deselected and the tap is ignored. delegate must be
	 * assigned before any tap, because it is called without a null check.
	 */
	public void btnClick(Object sender)
	{
		if(m_pEngine.m_bAnimating)
		{
			TitledButton btnTmp = (TitledButton)sender;
			btnTmp.setSelected(false);
			return;
		}
		
		// In game phase 21 a tap is accepted but reported to no one.
		if(m_pEngine.getGamePhase() != 21)
			delegate.saveCellDidSelected(this);
	}
	
	// shortens the text with "..." so that it fits into the given width
	public String truncate(String str, int nWidth, String strFont, int nSize)
	{
		// nMax grows while the first nMax+1 characters plus "..." still fit, and stops at the
		// string length. If nMax reaches the length, the text comes back unchanged; otherwise it
		// is cut to nMax characters and "..." is added. For example, with "ABCDEFG", if "ABC..."
		// fits but "ABCD..." does not, the result is "ABC...". If not even "A..." fits, only "..."
		// remains. str needs at least one character, since the first check takes substring(0, 1).
		int nMax = 0;
		while((int)getStringSize(str.substring(0, nMax +1) + "...", 
				strFont, nSize).width <= nWidth)
		{
			nMax++;
			if(nMax >= str.length())
			{
				break;
			}
		}
		if(nMax != str.length())
		{
			str = str.substring(0, nMax);
			str += "...";
		}
		return str;
	}

	/**
	 * Callback for a chosen cell. The selected SaveCell itself is passed, so the receiver can read
	 * its tag and type.
	 */
	public interface SaveCellProtocol
	{
	  public void saveCellDidSelected(SaveCell selectedCell);
	}
}
