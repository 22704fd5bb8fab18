/*
 * Builds a tips browser screen with a scrolling list of entries on the left and a detail panel on
 * the right. `initTipsView` must run first: it stores the engine, loads the background and calls
 * `initLayout`, which reads every row from a per-language SQLite file into `TipsCell`s. Tapping a
 * cell calls back into `tipsCell`, which moves the selection, sets the viewed flag in the engine
 * database and fills the detail labels through `displayTipsContent`. The close button and the back
 * key both send the same event code to the engine.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.view.KeyEvent;

import app.paths.StoragePaths;
import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.SGView;

import java.util.Vector;

import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLabelLayer;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

import app.script.ScriptHelper;

public class TipsView extends SGView implements TipsCell.TipsCellDelegate {
	
	public final static int TIPS_LIST_X = 35;
	public final static int TIPS_LIST_Y = 52;
	public final static int TIPS_LIST_W = 202;
	public final static int TIPS_LIST_H = 380;
	
	public final static int TIPS_NO_X = 248;
	public final static int TIPS_NO_Y = 41;
	public final static int TIPS_NO_W = 100;
	public final static int TIPS_NO_H = 44;
	
	public final static int TIPS_CATEGORY_X = 260;
	public final static int TIPS_CATEGORY_Y = 80;
	public final static int TIPS_CATEGORY_W = 200;
	public final static int TIPS_CATEGORY_H = 42;
	
	public final static int TIPS_ITEM_NAME_X = 350;
	public final static int TIPS_ITEM_NAME_Y = 50;
	public final static int TIPS_ITEM_NAME_W = 395;
	public final static int TIPS_ITEM_NAME_H = 40;
	
	public final static int TIPS_PRONUN_X = 430;
	public final static int TIPS_PRONUN_Y = 80;
	public final static int TIPS_PRONUN_W = 315;
	public final static int TIPS_PRONUN_H = 40;
	
	public final static int TIPS_CONTENT_X = 265;
	public final static int TIPS_CONTENT_Y = 145;
	public final static int TIPS_CONTENT_W = 490;
	public final static int TIPS_CONTENT_H = 265;

	/**
	 * One list line is 195x18; header and cell y positions are line counts multiplied by `CELL_H`.
	 */
	public final static int CELL_W = 195;
	public final static int CELL_H = 18;
	
	/* ButtonTag */
	public final static int BTN_CLOSE = 100;
	
	/** Media **/
	private Texture bgImage;
	
	/* GameEngine */
	GameEngine m_pEngine;
	
	/**
	 * The currently highlighted cell; it is null until the first selection.
	 */
	TipsCell selectedTips;
	TextLayer tipsNo;
	TextLayer tipsCategory;
	TextLayer tipsName;
	TextLayer tipsPronun;
	ScrollLabelLayer tipsContent;
	
	public void initLayout()		
	{		
		ScrollLayer scrollLayer = new ScrollLayer();
		scrollLayer.setFrame(TIPS_LIST_X, TIPS_LIST_Y, TIPS_LIST_W, TIPS_LIST_H);
		TextAlignment alignLeft = TextAlignment.LEFT;
		int lineCount = 0;
		//SQLITE
		String localeFolderName = GlobalMacro.getLangFolderName();
		// The database path is the storage root plus "Save/tipsdata", then the language folder
		// name, then ".db".
		String dbPath = ScriptHelper.appendFour(new StringBuilder(), StoragePaths.rootPath, "Save/tipsdata", localeFolderName, ".db");
		SQLiteDatabase tableDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
		String selectString = "SELECT * FROM tblTipsData ORDER BY id";
		Cursor cursor = tableDB.rawQuery(selectString, null);

		TipsCell releasedCell = null;
		int idx = 0;
		String initialStr = "";
		cursor.moveToFirst();
		while(cursor.isAfterLast()==false) {

			// Column 6 supplies the grouping initial. Its first character starts a new "[X]"
			// header line whenever it differs from the previous row's.
			String currentStr = cursor.getString(6);
			currentStr = currentStr.substring(0, 1);
			if (!initialStr.equals(currentStr)) {
				TextLayer lb_initial = new TextLayer();
				lb_initial.setFrame(2.0f, lineCount*CELL_H, CELL_W, CELL_H);
				lb_initial.text = String.format("[%s]", currentStr);
				lb_initial.setFont("Helvetica-Bold", 14.0f);
				lb_initial.setColor(new Color2(34, 34, 34));
				lb_initial.setTextColor(Color2.PRIMARY);
				lb_initial.setAlignment(alignLeft);
				scrollLayer.addScrollData(lb_initial);
				initialStr = currentStr;
				// `lineCount` counts header lines and cell lines together, while `idx` counts only
				// data rows. For example, initials A, A, B give the lines [A], 1, 2, [B], 3, so
				// `lineCount` ends at 5 and the content height is 90.
				lineCount++;
			}
			TipsCell dataCell = new TipsCell();
			//cell data
			int checkValue = GlobalMacro.ObjectToInt(cursor.getString(4));
			String itemStr = GlobalMacro.toStringAny(cursor.getString(1));
			// A zero value in column 4 shows the row as "???" and adds no button, so that cell can
			// never be tapped.
			if (checkValue != 0) {
				dataCell.cellContent = truncate(String.format("  %d. %s", idx+1, itemStr), CELL_W, "elvetica-Bold", 16);
				dataCell.initWithFrame(Rect2.make((float)(0), lineCount*CELL_H, CELL_W, CELL_H), true);
			}
			else {
				dataCell.cellContent = String.format("  %d. ???", idx+1);
				dataCell.initWithFrame(Rect2.make((float)(0), lineCount*CELL_H, CELL_W, CELL_H), false);
			}
			// Bit 0x80 of the check value is the flag that `tipsCell` sets when an entry is
			// opened; here it restores the white "checked" colour.
			if ((checkValue & 0x80) != 0) {
				dataCell.checked = true;
			}
			String lastTips = m_pEngine.m_database.lastReleasedTips;
			if (lastTips == null) {
				lastTips = "";
			}
			
			// If several rows match the name, the last one wins.
			if (lastTips.equals(itemStr)) {
				releasedCell = dataCell;
			}
			// The tag is the zero-based row index; `tipsCell` and `displayTipsContent` use it as
			// the database index.
			dataCell.setTag(idx);
			dataCell.delegate = this;
			scrollLayer.addScrollData(dataCell);
			lineCount++;
			cursor.moveToNext();
			idx++;
		}
		cursor.close();
        tableDB.close();
		
		tableDB.releaseMemory();
		scrollLayer.setScrollContentSize(Size.make(TIPS_LIST_W, lineCount*CELL_H));
		addSubview(scrollLayer);
		//no label
		tipsNo = new TextLayer();
		tipsNo.setFrame((float)(TIPS_NO_X), (float)(TIPS_NO_Y), (float)(TIPS_NO_W), (float)(TIPS_NO_H));
		tipsNo.setTextColor(Color2.PRIMARY);
		tipsNo.setAlignment(alignLeft);
		tipsNo.setFont("DroidSans", 20.0f);
		addSubview(tipsNo);
		
		//tipsCategory
		tipsCategory = new TextLayer();
		tipsCategory.setFrame((float)(TIPS_CATEGORY_X), (float)(TIPS_CATEGORY_Y), (float)(TIPS_CATEGORY_W), (float)(TIPS_CATEGORY_H));
		tipsCategory.setTextColor(Color2.SECONDARY);
		tipsCategory.setAlignment(alignLeft);
		tipsCategory.setFont(m_pEngine.m_fnSmallFont.m_strFontPath, 20.0f);
		addSubview(tipsCategory);
		
		//item name
		tipsName = new TextLayer();
		tipsName.setFrame((float)(TIPS_ITEM_NAME_X), (float)(TIPS_ITEM_NAME_Y), (float)(TIPS_ITEM_NAME_W), (float)(TIPS_ITEM_NAME_H));
		tipsName.setTextColor(Color2.PRIMARY);
		tipsName.setFont(m_pEngine.m_fnSmallFont.m_strFontPath, 21.0f);
		tipsName.setAlignment(TextAlignment.RIGHT);
		addSubview(tipsName);
		
		//pronun
		tipsPronun = new TextLayer();
		tipsPronun.setFrame((float)(TIPS_PRONUN_X), (float)(TIPS_PRONUN_Y), (float)(TIPS_PRONUN_W), (float)(TIPS_PRONUN_H));
		tipsPronun.setTextColor(Color2.TERTIARY);
		tipsPronun.setFont(m_pEngine.m_fnSmallFont.m_strFontPath, 20.0f);
		tipsPronun.setAlignment(TextAlignment.RIGHT);
		addSubview(tipsPronun);
		
		// tipsContent
		tipsContent = new ScrollLabelLayer();
		tipsContent.setFrame((float)(TIPS_CONTENT_X), (float)(TIPS_CONTENT_Y), (float)(TIPS_CONTENT_W), (float)(TIPS_CONTENT_H));
		tipsContent.label.setFont(m_pEngine.m_fnMesFont.m_strFontPath, m_pEngine.m_fnMesFont.m_strFontSize);
		tipsContent.setLabelColor(Color2.PRIMARY);

		tipsContent.setLabelAlignment(alignLeft);
		tipsContent.label.text = "";
		tipsContent.setTag(150);
		addSubview(tipsContent);
        
        //close button
        TitledButton btnClose = new TitledButton();
		Activity activity = GameRenderer.activity;
		btnClose.setFrame(642, 440, 158, 33);
		btnClose.setImage(Texture.load("btnClose_x"), ViewState.Normal);
		btnClose.setImage(Texture.load("btnClose"), ViewState.Selected);
		btnClose.addTarget(this, "btnClick");
		// The back key in `kdKeyDown` sends the same 9730 code, so it behaves exactly like this
		// button.
		btnClose.setTag(9730);
		addSubview(btnClose); 
        
		// Opens the last released tip automatically and scrolls the list to its cell's position.
		if (releasedCell != null) {
			tipsCell(releasedCell, releasedCell.getTag());
			Point contentOffset = Point.make(releasedCell.getPosition().x, releasedCell.getPosition().y);
			scrollLayer.setScrollContentOffset(contentOffset);
		}

    }

    public void btnClick(Object obj)
    {
		KDView button = (KDView)obj;
        // Forwards the pressed view's tag to the engine as an event code.
        m_pEngine.eventProcess(button.getTag());
    }
	
	@Override
	public void cleanup()
	{
		super.cleanup();
        // Releases the background texture that `initTipsView` loaded.
        Texture.releaseTexture(bgImage);
        GlobalMacro.releaseMemory("");
    }
    
	public void displayTipsContent(int index)
	{
        // Every field is cleared first, so an entry whose check value is 0 leaves the detail panel
        // blank.
        tipsNo.text = "";
        tipsCategory.text = "";
        tipsName.text = "";
        tipsPronun.text = "";
        tipsContent.label.text = "";
        if (GlobalMacro.ObjectToInt(m_pEngine.m_database.getTipsData(index, "Check")) == 0) return;
        
 	
		// The displayed number is one-based, matching the "  %d." prefix in the list cells.
		tipsNo.text = String.format("No. %d", index+1);
		tipsCategory.text = GlobalMacro.toStringAny(m_pEngine.m_database.getTipsData(index, "Category"));
		String itemName = truncate(GlobalMacro.toStringAny(m_pEngine.m_database.getTipsData(index, "Name")), TIPS_ITEM_NAME_W, m_pEngine.m_fnSmallFont.m_strFontPath, 21);
		tipsName.text = itemName;
		Object pronun = m_pEngine.m_database.getTipsData(index, "Pronun");
		// The pronunciation is optional; when it is null or empty, its label stays cleared.
		if (pronun != null && !pronun.equals("")) {
			String pronunContent = truncate(GlobalMacro.toStringAny(pronun), TIPS_PRONUN_W, m_pEngine.m_fnSmallFont.m_strFontPath, 20);
			tipsPronun.text = pronunContent;
		}
		String content = GlobalMacro.toStringAny(m_pEngine.m_database.getTipsData(index, "Content"));
		// Wraps the text to 35 pixels less than the panel width (455), then joins the lines with
		// newlines and no trailing break.
		Vector contentW =  wrapText(content, TIPS_CONTENT_W - 35, "DroidSans", 21);
		String lineGet = "";
		for (int i = 0; i < contentW.size(); i++) {
			lineGet = ScriptHelper.startBuilder(lineGet).append(i == 0 ? "" : "\n")
					.append(contentW.get(i)).toString();
		}
		tipsContent.setLabelText(lineGet);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		setDrawOption(canvas);
		canvas.drawBitmap(bgImage.getBitmap(), 0, 0, paint_);
		canvas.restore();
	}
	
	public void initTipsView(GameEngine engine)
	{
		setFrame(0.0F, 0.0F, 800.0F, 480.0F);
		m_pEngine = engine;
		setTag(9728);
        // `m_pEngine` must already be set here, because `initLayout` reads its database and fonts.
        bgImage = Texture.load("bgTips");

		initLayout();
	}
	
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            m_pEngine.eventProcess(9730);
        }
		// Returning false does not claim the key event.
		return false;
	}
	
	@Override
	public void tipsCell(TipsCell tipsCell, int tag)
	{
		int idx = tag;
		// Tapping the already selected cell does nothing, so the database is not written again.
		if (selectedTips == tipsCell) {
			return;
		}
		if (selectedTips != null)
			selectedTips.selected = false;
		
		selectedTips = tipsCell;
		selectedTips.selected = true;
		String checkValue = GlobalMacro.toStringAny(m_pEngine.m_database.getTipsData(idx, "Check"));
		
		if (GlobalMacro.ObjectToInt(checkValue) != 0) {
			// Stores the check value with bit 0x80 added to record that the entry was viewed.
			// Values of 0 are left as they are, but their cells have no button anyway.
			m_pEngine.m_database.setTipsViewCheck(idx, GlobalMacro.ObjectToInt(checkValue) | 0x80);
			tipsCell.checked = true;
		}
		displayTipsContent(idx);
	}

	/**
	 * Grows a prefix one character at a time and measures it with "..." appended. When the
	 * measurement first exceeds `fixedWidth`, it returns the previous prefix plus "...". Example:
	 * if "ABC..." fits and "ABCD..." does not, "ABCDE" becomes "ABC...". The delimiter's width is
	 * counted even for the full string, so a string that fits only without "..." is still
	 * shortened. If even the first character plus "..." is too wide, the result is just "...".
	 */
	public String truncate(String strBase, int fixedWidth, String fontName, int fontSize) {
		String DELIMETER = "...";
		String strText = "";
		boolean isTruncated = false;
		int idx = 0;
		while(true) {
			strText = strBase.substring(0, idx+1);
			String strCacl = strText + DELIMETER;
			Size sizeGet = SGView.getStringSize(strCacl, fontName, fontSize);
			int stringWidth = (int)sizeGet.width;
			if (stringWidth > fixedWidth) {
				// keep only the prefix that still fitted
				strText = strBase.substring(0, idx);
				isTruncated = true;
				break;
			}
			if (idx+1 < strBase.length()) {
				idx++;
			}
			else {
				break;
			}
		}
		// When nothing overflowed, the input is returned unchanged and gets no delimiter.
		return isTruncated ? strText  + DELIMETER : strBase;
	}
}
