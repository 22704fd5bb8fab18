/*
 * Draws a results screen showing total play time, reached endings out of 6, the count of read TIPS
 * and the album completion percentage, with labels in the language from GlobalMacro.getLangIndex.
 * initWithEngine stores the engine, builds the layout (which reads the database once), schedules
 * refreshPlayTime every second and loads the icon and background textures. draw then paints these
 * textures and recounts endings from engine flags on every frame. cleanup releases every loaded
 * texture, and the close button or back key sends event 12802 to the engine.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.view.KeyEvent;

import engine.core.actions.Scheduler;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import org.kd.layers.KDView;
import org.kd.layers.TextLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.TextAlignment;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Rect2;

public class ClearListView extends KDView {
	public static final int BTN_BACK	= 30;
	
	// Ending icon positions
	public static final int IMAGE_X1	= 64;
	
	public static final int IMAGE_X2	= 407;
	public static final int IMAGE_Y1	= 138;
	
	public static final int IMAGE_Y2	= 228;

	public static final int IMAGE_Y3	= 318;
	/**
	 * Icons form two columns (x 64 and 407) of three rows (y 138, 228, 318), spaced 90 apart for
	 * 75 pixel high icons.
	 */
	public static final int IMAGE_WIDTH		= 328;
	public static final int IMAGE_HEIGHT	= 75;
	
	public Scheduler playTimer;
	public TextLayer txt_Endings;
	public TextLayer playTime;
	
	public TextLayer txt_Tips;
	public TextLayer txt_EvComp;
	
	
	public GameEngine m_pEngine;
	
	private Texture iconImage1;
	private Texture iconImage2;
	private Texture iconImage3;
	private Texture iconImage4;
	private Texture iconImage5;
	private Texture iconImage6;
	private Texture bgImage;
	
	/**
	 * m_pEngine must be assigned before initLayout, which reads the database through it; the
	 * textures loaded afterwards are needed by draw and freed in cleanup.
	 */
	public Object initWithEngine(GameEngine pEng) {
		setFrame(0f, 0f, 800f, 480f);
			
		m_pEngine = pEng;
			
		setTag(12800);
		initLayout();
		schedule("refreshPlayTime", 1.0f);
		
		iconImage1 = Texture.load("icoCList_1");
		iconImage2 = Texture.load("icoCList_2");
		iconImage3 = Texture.load("icoCList_3");
		iconImage4 = Texture.load("icoCList_4");
		iconImage5 = Texture.load("icoCList_5");
		iconImage6 = Texture.load("icoCList_6");
		
		bgImage = Texture.load("bgCList");
							
		return this;	
	}
		
	/**
	 * Forwards the pressed button's tag to the engine.
	 * @param sender
	 */
	public void btnClick(Object sender){
		// The sender's tag is the event code, so the close button sends 12802.
		m_pEngine.eventProcess(((KDView)sender).getTag());
	}
	
	
	@Override
	public void cleanup() {
		super.cleanup();
		
		Texture.releaseTexture(iconImage1);
		Texture.releaseTexture(iconImage2);
		Texture.releaseTexture(iconImage3);
		Texture.releaseTexture(iconImage4);
		Texture.releaseTexture(iconImage5);
		Texture.releaseTexture(iconImage6);
		
		Texture.releaseTexture(bgImage);
		
		GlobalMacro.releaseMemory("");
	}
	
	@Override
	public void draw(Canvas canvas){
		canvas.save();
		setDrawOption(canvas);
		
		// The background is drawn first so the labels and icons paint over it.
		canvas.drawBitmap(bgImage.getBitmap(), 0,  0, null);
		
		paint_.setColor(0xffffffff);
		paint_.setTextSize(20);
		
		String text = null;
		int gLangIndex = GlobalMacro.getLangIndex();
		switch (gLangIndex) {
		case 0:
			text = "総プレイ時間";
		
			break;
			
		case 1:
			text = "Total Play Time";
			
			break;
			
		case 2:
			text = "총 플레이 시간";			
			break;
			
		default:
				text = "";
				break;
		}
		canvas.drawText(text, 77 - 2, 88, paint_);
		
		switch (gLangIndex) {
		case 0:
			text = "エンディング数";
			break;
			
		case 1:
			text = "Reached Ending";
			
			break;
			
		case 2:
			text = "엔딩 수";
			
			break;
			
		// For other language indexes the text stays the empty string set by the first switch.
		default:
				break;
		}
		canvas.drawText(text, 77 - 2, 116, paint_);
	
		switch (gLangIndex) {
		case 0:
			text = "TIPS数";
			break;
			
		case 1:
			text = "Acquired TIPS";
			
			break;
			
		case 2:
			text = "TIPS 수";
			
			break;
			
		default:
				break;
		}
		canvas.drawText(text, 412 - 2, 88, paint_);
		
		switch (gLangIndex) {
		case 0:
			text = "アルバムコンプリート率";
			break;
			
		case 1:
			text = "CG Completion Rate";
			
			break;
			
		case 2:
			text = "앨범완성도";
			
			break;
			
		default:
				break;
		}
		canvas.drawText(text, 412 - 2, 116, paint_);
	
		// Draw the icon of each reached ending and count them
		int ed_count = 0;
		// Flag 806 fills the left top slot, 801 and 802 the slots below it, and 803 to 805 the
		// right column from top to bottom.
		if (m_pEngine.FLAG(806)) {
			canvas.drawBitmap(iconImage1.getBitmap(), IMAGE_X1, IMAGE_Y1,  paint_);
			ed_count++;
		}
		
		if (m_pEngine.FLAG(801)) {
			canvas.drawBitmap(iconImage2.getBitmap(), IMAGE_X1, IMAGE_Y2,  paint_);
			ed_count++;
		}
		
		if (m_pEngine.FLAG(802)) {
			canvas.drawBitmap(iconImage3.getBitmap(), IMAGE_X1, IMAGE_Y3,  paint_);
			ed_count++;
		}
	
		if (m_pEngine.FLAG(803)) {
			canvas.drawBitmap(iconImage4.getBitmap(), IMAGE_X2, IMAGE_Y1,  paint_);
			ed_count++;
		}
		
		if (m_pEngine.FLAG(804)) {
			canvas.drawBitmap(iconImage5.getBitmap(), IMAGE_X2, IMAGE_Y2,  paint_);
			ed_count++;
		}
		
		if (m_pEngine.FLAG(805)) {
			canvas.drawBitmap(iconImage6.getBitmap(), IMAGE_X2, IMAGE_Y3,  paint_);
			ed_count++;
		}
		
		
		// For example, with only flags 801 and 803 set, the count is 2 and the label reads "2 /
		// 6"; the label is refreshed on every draw.
		String strNum = String.format("%d / 6", ed_count);
		txt_Endings.text = strNum;
	
		
		canvas.restore();
	}
	
	
	/**
	 * Builds the close button and the statistics labels.
	 */
	public void initLayout() {
		Texture btnNormal = Texture.load("btnClose_x");
		Texture btnSelected = Texture.load("btnClose");
		
		// Tag 12802 matches the event the back key sends, so both close the screen the same way.
		Rect2 rect = Rect2.make(642, 440, 158, 33);
		TitledButton btnClose = new TitledButton();
		btnClose.setFrame(rect);
		btnClose.setImage(btnNormal, ViewState.Normal);
		btnClose.setImage(btnSelected, ViewState.Selected);
		btnClose.addTarget(this, "btnClick");
		btnClose.setTag(12802);
		addSubview(btnClose);
	
		playTime = new TextLayer();
		playTime.setFrame(Rect2.make(130, 70, 250, 20));
		playTime.setAlignment(TextAlignment.RIGHT);	
		playTime.setTextColor(Color2.LABEL_TEXT);
		playTime.setFont("Helvetica-Bold",  20);
		addSubview(playTime);	
	
		txt_Endings = new TextLayer();
		txt_Endings.setFrame(Rect2.make(130, 98, 250, 20));
		txt_Endings.setAlignment(TextAlignment.RIGHT);	
		txt_Endings.setTextColor(Color2.LABEL_TEXT);
		txt_Endings.setFont("Helvetica-Bold",  20);
		addSubview(txt_Endings);	
	
		txt_Tips = new TextLayer();
		txt_Tips.setFrame(Rect2.make(530, 70, 200, 20));
		txt_Tips.setAlignment(TextAlignment.RIGHT);	
		txt_Tips.setTextColor(Color2.LABEL_TEXT);
		txt_Tips.setFont("Helvetica-Bold",  20);
		addSubview(txt_Tips);	
		
		txt_EvComp = new TextLayer();
		txt_EvComp.setFrame(Rect2.make(530, 98, 200, 20));
		txt_EvComp.setAlignment(TextAlignment.RIGHT);	
		txt_EvComp.setTextColor(Color2.LABEL_TEXT);
		txt_EvComp.setFont("Helvetica-Bold",  20);
		addSubview(txt_EvComp);	
		
		// Count the TIPS already read
		int tipsCnt = m_pEngine.m_database.getTipsCount();
		int already = 0;
		for (int itmp = 0; itmp < tipsCnt; itmp++) {
			// An entry counts as read when bit 0x80 of its "Check" value is set: 0x81 counts, 0x01
			// does not.
			if (InterfaceGlobal.convertIntToBoolean(GlobalMacro.ObjectToInt(m_pEngine.m_database.getTipsData(itmp, "Check")) & 0x80)) {
				already++;
			}
		}
		
		String strTips = String.format("%d / %d", already, tipsCnt);
		txt_Tips.text = strTips;
		
		float strEv = m_pEngine.m_database.getEVReleasePercent();
		// A value of 57.5 is shown as "57.50%"; this and the TIPS count are set once here and not
		// refreshed by draw.
		String evTxt = String.format("%.2f%%",strEv); 
		txt_EvComp.text = evTxt;
	
	}
	
	
	/**
	 * Updates the play time label; scheduled every second.
	 * @param ft
	 */
	public void refreshPlayTime(float ft) {
		playTime.text = m_pEngine.m_database.getPlayTimeString(0);
	}  
	
	
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event){
		// Back sends the same event as the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			m_pEngine.eventProcess(12802);
					
			return false;
		}
		return false;
	}

}
