/*
 * Runs the in-game phone screen as a state machine on the integer mode. PhoneInit fills the mail,
 * address, ring and wallpaper tables from the game database, and drawPhoneDisplay builds the
 * 200x250 display for the current mode, with getBackgroundImage and drawTableCell painting its
 * images. Taps reach phoneButton, didSelectRowAtIndexPath, mailView or touchBegan, which return
 * early unless flag 2610 is set; they write engine script variables and then call setMode, which
 * pushes the previous mode on stateStack, or setModeWithOutSaveState, which does not. The engine
 * variables are shared state between these methods: 3305/3306 hold a mail list position as tens
 * and units, 3307 the mail ID being shown, 3344 the row picked in the settings lists, and 3302 the
 * last drawn mode, which open() redraws through performSelector. close() plays the closing
 * animation and then, directly or through performSelector1, calls phoneCloseDelay to detach the
 * view.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import app.texture.Texture;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kd.base.GameRenderer;
import org.kd.layers.TitledButton;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.TextLayer;
import org.kd.layers.ViewState;

import app.script.ScriptHelper;
import app.texture.KDNode;
import com.cynerex.steinsgate.gameclass.GameDatabase;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.PhoneButton.PhoneButtonDelegate;
import engine.core.actions.interval.AlphaToAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TextAlignment;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

/**
 * Phone screen that draws its own list cells from the engine's mail, address, ring and wallpaper
 * tables. It also acts as delegate for PhoneButton and PhoneMailView.
 * As a state machine, mode selects the screen, and stateStack holds the modes that back
 * returns to.
 */
public class PhoneView extends UIViewDraw implements PhoneButton.PhoneButtonDelegate, PhoneMailView.PhoneMailViewDelegate
{        
	/**
	 * Source and sink of every flag and script variable used here; assigned in initWithEngine, so
	 * no drawing or input method can run before that call.
	 */
	public GameEngine m_pEngine;
	
	/**
	 * Tag of the PhoneContentView that the list modes place inside displayView; drawPhoneDisplay
	 * and didSelectRowAtIndexPath use the literal 10000, which must stay equal to this value.
	 */
	public static final int SCROLL_TAG = 10000;
	/**
	 * Tag of the first list row: drawDisplayView tags row i as 10001 + i, and
	 * didSelectRowAtIndexPath subtracts 10001 to turn a tapped row back into its index, e.g. tag
	 * 10014 gives row 13.
	 */
	public static final int SCROLL_ITEM_TAG = 10001;

	/**
	 * Tag 12308 and delegate this are set in initWithEngine, so a tap lands in phoneButton, which
	 * pops stateStack through restoreMode; many modes hide it again while they are drawn.
	 */
	public PhoneButton cancelButton;
    public TitledButton pickOutPhone;
    public TextLayer musicClock;
    /**
     * Seconds of music played in modes 107, 109 and 115; drawPhoneDisplay sets it to 0 when those
     * modes are entered and musicTimerProc adds each tick's elapsed time to it.
     */
    public float musicClockStartTime;         
    
	/**
	 * The 200x250 screen area, placed at (32,67) for theme 0 and (33,67) for themes 1 to 4 by
	 * open(); most modes clear its children before drawing, while the submenu modes add a panel on
	 * top of what is already there.
	 */
	public AnimatedImageView displayView;
	public AnimatedImageView subDisplay;
	public AnimatedImageView topView;
	/**
	 * Phone body animation covering this view's whole frame; phoneCloseDelay sets its image to
	 * null and close() returns early while the image is null, so the image also records whether
	 * the phone is open.
	 */
	public AnimatedImageView m_vwAnimation;
	/**
	 * Not assigned by any method here; list selection is tracked by the engine variables compared
	 * in drawTableCell.
	 */
	public TitledButton selectedCell;

	/**
	 * Index into the "data" list of the current mail's attachment for mode 115; button 12298
	 * resets it to 0 and a screen tap in mode 115 advances it by one.
	 */
	public int nCurrentAttach;		// 現在のアタッチ

    // 各種テーブルの雛形
	public Vector addressBook;		// アドレス帳テーブル
    /**
     * Modes as boxed Integers; setMode pushes the mode it leaves and restoreMode pops the last
     * one, while open() replaces the Vector so each opening starts with nothing to go back to.
     */
    public Vector stateStack;		// 階層移動用の状態スタック
    /**
     * Outgoing mails as Hashtables, sorted newest first by mailBoxSort; a row index in this Vector
     * is the page*10+row value split across variables 3305 and 3306.
     */
    public Vector sendMailBox;		// 送信BOXテーブル
    /**
     * Incoming mails (types 0 and 2 in PhoneInit), in the same newest-first order;
     * getBackgroundImage and drawPhoneDisplay scan it for mails whose mailFlag bit 4 is clear to
     * show the unread mark.
     */
    public Vector receiveMailBox;	// 受信BOXテーブル
    /**
     * HashMaps copied from phoneRingData with keys name, PhoneRing, MailRing and flag; PhoneInit
     * keeps entries whose flag is 0 or set, and mode 115 can append the ring it plays.
     */
    public Vector ringTable;		// 設定用着信音テーブル
	/**
	 * HashMaps from phoneWallData with keys image, name and flag; filled by PhoneInit with the
	 * same flag filter as ringTable and indexed by variable 3344 in modes 14, 100, 105 and button
	 * 12318.
	 */
	public Vector wallpaperTable;	// 設定用背景テーブル

    /**
     * Selects which table drawTableCell reads and how its rows are drawn.
     * Selects which screen getBackgroundImage draws. 99 means no background.
     */
    public int mode;		// ステート
    
    /**
     * Static, so it is shared by every PhoneView; mode 116 sets it after loading the web view, and
     * close() and the cancel button read it to decide whether to call removePhoneWebView.
     */
    public static boolean m_bWebViewShow = false;
    
    //*****************************************************************************
    // 画面のキャプチャを作成
    //*****************************************************************************
    @Override
    public Bitmap capture()
    {
    	Activity activity = GameRenderer.activity;
    	// The capture size is fixed at 800x480 whatever this view's frame is; draw renders the
    	// view into the ARGB bitmap through the canvas, and the bitmap is returned as is.
    	Bitmap bitmap = Bitmap.createBitmap((int)800.0f, (int)480.0f, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bitmap);

		draw(canvas);

    	return bitmap;
    }
    
    //*****************************************************************************
    // テーブルのセルを描画（通常時と選択時の画像）
    //*****************************************************************************
    public TitledButton drawTableCell(int index, int width, int height)
    {
		// Builds one row for the list shown in the current mode: bitmap is the Normal image with a
		// transparent background and bitmap2 the Selected image on an orange fill, and each case
		// paints the same icon and text into both. Returns null when numberOfRowsInSection is
		// below 1, which is the case for every mode other than 2, 3, 6 and 14 to 18;
		// drawDisplayView calls it only for indices below that count.
		if(numberOfRowsInSection()<1)
			return null;
		
		TitledButton cell = new TitledButton();
		Activity activity = GameRenderer.activity;
		// Both images are the size of one row: width is the scroll layer's width and height is 20,
		// or 35 in mode 14, as chosen by drawDisplayView.
		Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
		Bitmap bitmap2 = Bitmap.createBitmap((int)width, (int)height,Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap2);
        Texture texture;
        String name;
		
    	// mode picks the table that index reads; the index must be inside that table, because
    	// Vector.get and the HashMap casts below throw on a bad index or entry type.
    	switch(mode){
    	case 2:		// 送信BOXリスト表示
    		{
    			Hashtable table = (Hashtable)sendMailBox.get(index);
    			// getMailAttach returns 999 when the mail has no attachment, so a mail with an
    			// attachment gets the ₪ marker between its date and sender in place of the two
    			// spaces.
    			if(PhoneMailView.MailData.getMailAttach(table)==999)
    			{
    				name = String.format("%s  %s", PhoneMailView.MailData.getMailDate(table),PhoneMailView.MailData.getMailFromTo(table));
    			}else
    			{
    				name = String.format("%s ₪ %s", PhoneMailView.MailData.getMailDate(table),PhoneMailView.MailData.getMailFromTo(table));
    			}

    			// canvas2 backs the Selected image and gets the orange fill; canvas backs the
    			// Normal image and is cleared to colour 0, so only the selected row shows a filled
    			// background.
    			canvas2.drawColor(Color.rgb(251,183,111));
    			canvas.drawColor(0);
    			
    			// The row is selected when index equals 3305*10 + 3306, the position split into
    			// tens and units by didSelectRowAtIndexPath and the mail buttons; with 3305 = 1
    			// and 3306 = 4, row 14 is selected.
    			int mailIndex = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306,0,0));
        		if(index==GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305,0,0))*10 + mailIndex)
    			{
        			cell.setSelected(true);
    			}else
    			{
    				cell.setSelected(false);
    			}
            	texture = Texture.load("mail_icon");

        		paint_.setColor(Color.BLACK);
    			paint_.setTextSize(15.0f);
    			
    			
    			// The icon is centred vertically by (height - iconHeight)/2 in integer arithmetic,
    			// and the text baseline sits at y = 15, five pixels right of the icon.
    			canvas2.drawBitmap(texture.getBitmap(), 0.0f, (height - texture.getBitmap().getHeight())/2, paint_);
    			canvas2.drawText(name,texture.getBitmap().getWidth()+5,15,paint_);
    			canvas.drawBitmap(texture.getBitmap(), 0.0f, (height - texture.getBitmap().getHeight())/2, paint_);
    			canvas.drawText(name,texture.getBitmap().getWidth()+5,15,paint_);
    			
	       		// Achievement 23 is submitted once for each outgoing row drawn while flag 2610 is
	       		// set, so a redraw of the list submits it again.
	       		if(m_pEngine.FLAG(2610))
    			{
    				m_pEngine.submitAchievement(23);
    			}
    		}
    		break;
    	case 3:		// 受信BOXリスト表示
    		{
	    		Hashtable table = (Hashtable)receiveMailBox.get(index);
				if(PhoneMailView.MailData.getMailAttach(table)==999)
	    		{
	    			name = String.format("%s  %s", PhoneMailView.MailData.getMailDate(table),PhoneMailView.MailData.getMailFromTo(table));
	    		}else
	    		{
	    			name = String.format("%s ₪ %s", PhoneMailView.MailData.getMailDate(table),PhoneMailView.MailData.getMailFromTo(table));
	    		}
				Bitmap graphic = null;
	    		canvas2.drawColor(Color.rgb(251,183,111));
    			canvas.drawColor(0);
    			int mailIndex = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306,0,0));
    			if(index==GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305,0,0))*10 + mailIndex)
    			{
    				cell.setSelected(true);
    			}else
    			{
    				cell.setSelected(false);
    			}
    			
    			// mailFlag is indexed by mail ID and its bits choose the icon in order: bit 0x10
    			// first, then bit 4, which mode 5 sets when the mail is opened, and otherwise the
    			// plain icon.
    			if(GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[PhoneMailView.MailData.getMailID(table)] & 0x10))
    			{
					texture = Texture.load("mail_icon2");
	    			graphic = texture.getBitmap();
	    			
    				canvas2.drawBitmap(graphic, 0, (height - graphic.getHeight())/2, paint_);
    				canvas.drawBitmap(graphic, 0, (height - graphic.getHeight())/2, paint_);
    			}else if(GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[PhoneMailView.MailData.getMailID(table)] & 4))
    			{
					texture = Texture.load("mail_icon1");
					graphic = texture.getBitmap();
	    			
    				canvas2.drawBitmap(graphic, 0, (height - graphic.getHeight())/2, paint_);
    				canvas.drawBitmap(graphic, 0, (height - graphic.getHeight())/2, paint_);
    			}else
    			{
    				texture = Texture.load("mail_icon");
					graphic = texture.getBitmap();
	    			
    				canvas2.drawBitmap(graphic, 0, (height - graphic.getHeight())/2, paint_);
    				canvas.drawBitmap(graphic, 0, (height - graphic.getHeight())/2, paint_);
    			}

    			// graphic is assigned in all three branches above, so its width can set the text's
    			// x position.
    			paint_.setTextSize(15.0f);
    			paint_.setColor(Color.BLACK);
    			canvas2.drawText(name,graphic.getWidth() + 5,15,paint_);
    			canvas.drawText(name,graphic.getWidth() + 5,15,paint_);
    		}
			break;
    	case 6:		// アドレス帳リスト表示
    	case 39:
        	{
        		// Variable 3321 holds a row position in the sorted addressBook, written by
        		// didSelectRowAtIndexPath from the tapped row, so it compares directly with index;
        		// button 12295 writes -1 so that no row matches.
        		Hashtable table = (Hashtable)addressBook.get(index);
        		name = getAddressName(table);
        		int val = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3321,0,0)); // 現在選択しているアドレス帳のID
        		if(index == val)
        		{
        			cell.setSelected(true);
        		}else
        		{
        			cell.setSelected(false);    			
        		}
        		// 背景を塗りつぶし
        		canvas2.drawColor(Color.rgb(251,183,111));
        		canvas.drawColor(0);
        		 // 文字を描画
        		paint_.setTextSize(15.0f);
        		paint_.setColor(Color.BLACK);
        		canvas2.drawText(name,0,15,paint_);
        		canvas.drawText(name,0,15,paint_);
			}
    		break;
    	case 14:				// 壁紙変更
    	case 100:
        	{
    			// Variable 3344 is the shared row selection of modes 14 to 18; the settings
    			// buttons set it to -1 before a list opens, so at first no row matches and none is
    			// selected.
    			HashMap table = (HashMap)wallpaperTable.get(index);
    			int val = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344,0,0));
    			if(index == val)
        		{
        			cell.setSelected(true);
        		}else
        		{
        			cell.setSelected(false);    			
        		}
    			canvas2.drawColor(Color.rgb(251,183,111));
				canvas.drawColor(0);
				paint_.setColor(Color.BLACK);

				name = GlobalMacro.toStringAny(table.get("image"));
				// The thumbnail is scaled to a height by height square, 35x35 in mode 14, drawn at
				// the left edge, and the name is drawn 7 pixels to its right.
				Bitmap bm = Texture.load(name).getBitmap();
				Bitmap bm2 = Bitmap.createScaledBitmap(bm, height, height, true);
    			canvas2.drawBitmap(bm2, 0.0f, 0.0f, paint_);
				name = GlobalMacro.toStringAny(table.get("name"));
    			canvas2.drawText(name,height+7,26,paint_);
    			
    			paint_.setTextSize(16.0f);
    			canvas.drawBitmap(bm2, 0.0f, 0.0f, paint_);
    			canvas.drawText(GlobalMacro.toStringAny(table.get("name")),height+7,26,paint_);
    			
    			// Recycling comes after both drawBitmap calls, since both canvases draw from the
    			// scaled copy.
    			bm2.recycle();
			}
    		break;
    	case 16:	// メールの着信音
    	case 102:
        	{
    			// Only the row whose MailRing value equals the current mail ring name in string
    			// variable 996 gets the marker icon, and row 0 uses iconRing_02 in place of
    			// iconRing_01; the text offset uses the icon width whether or not the icon is
    			// drawn, so all names line up.
    			HashMap table = (HashMap)ringTable.get(index);
    			String mailSoundName = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(996,0,0));
				canvas2.drawColor(Color.rgb(251,183,111));
				canvas.drawColor(0);
				texture = Texture.load("iconRing_01");
				
				if(mailSoundName.equals(table.get("MailRing")))
				{
					if(index==0)
					{
						texture = Texture.load("iconRing_02");
					}
    				canvas2.drawBitmap(texture.getBitmap(), 0.0f, ((float)height - texture.getSize().height)/2.0f, paint_);
    				canvas.drawBitmap(texture.getBitmap(), 0.0f, ((float)height - texture.getSize().height)/2.0f, paint_);
				}
				// Selection follows variable 3344 as in the other settings lists, apart from the
				// marker, which shows the ring that is currently set.
				if(index == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344,0,0)))
				{
					cell.setSelected(true);
				}else
				{
					cell.setSelected(false);
				}

				paint_.setTextSize(15.0f);
				paint_.setColor(Color.BLACK);
				canvas2.drawText(GlobalMacro.toStringAny(table.get("name")),texture.getSize().width+5,15,paint_);
				canvas.drawText(GlobalMacro.toStringAny(table.get("name")),texture.getSize().width+5,15,paint_);
    			
				// Releases the texture that texture holds at this point, which is iconRing_02 for
				// a marked row 0 and iconRing_01 otherwise.
				Texture.releaseTexture(texture);
        	}
    		break;
    	case 15:	// 着信音
    	case 101:
        	{
    			HashMap table = (HashMap)ringTable.get(index);
    	        // Same layout as the mail ring list, matched on the PhoneRing key against string
    	        // variable 994, which button 12320 writes.
    	        String phoneSoundName = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(994,0,0));
    	        canvas2.drawColor(Color.rgb(251,183,111));
    			canvas.drawColor(0);
    			texture = Texture.load("iconRing_01");
				
				if(phoneSoundName.equals(table.get("PhoneRing")))
				{
					if(index==0)
					{
						texture = Texture.load("iconRing_02");
					}
    				canvas2.drawBitmap(texture.getBitmap(), 0.0f, ((float)height - texture.getSize().height)/2.0f, paint_);
    				canvas.drawBitmap(texture.getBitmap(), 0.0f, ((float)height - texture.getSize().height)/2.0f, paint_);
				}
    			if(index == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344,0,0)))
    			{
    				cell.setSelected(true);
    			}else
    			{
    				cell.setSelected(false);    			
    			}
    			
    			paint_.setColor(Color.BLACK);
    			paint_.setTextSize(15.0f);
    			canvas2.drawText(GlobalMacro.toStringAny(table.get("name")),texture.getSize().width+5,15,paint_);
    			canvas.drawText(GlobalMacro.toStringAny(table.get("name")),texture.getSize().width+5,15,paint_);
    			
    			Texture.releaseTexture(texture);
        	}
    		break;
    	case 17:		// タイプ選択（選択状態あり）
    	case 103:
    		{
    			// Variable 995 holds the chosen type for this list; numberOfRowsInSection gives 4
    			// rows, so the labels are OFF for row 0 and the formatted type label with the row
    			// number for rows 1 to 3.
    			int current = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(995,0,0));
    			name = "OFF";
    			if(index != 0)
    			{
    				name = String.format("タイプ%d", index);
    			}
				canvas2.drawColor(Color.rgb(251,183,111));
				canvas.drawColor(0);

				texture = Texture.load("iconRing_01");
				// The marker goes on the row equal to the stored type, e.g. 995 = 2 marks the
				// third row, and row 0 gets the alternative icon when it is the stored one.
				if(current == index)
				{
					if(index==0)
					{
						texture = Texture.load("iconRing_02");
					}
    				canvas2.drawBitmap(texture.getBitmap(), 0.0f, ((float)height - texture.getSize().height)/2.0f, paint_);
    				canvas.drawBitmap(texture.getBitmap(), 0.0f, ((float)height - texture.getSize().height)/2.0f, paint_);
				}
				
				if(index == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344,0,0)))
				{
					cell.setSelected(true);
				}else
				{
					cell.setSelected(false);
				}

    			paint_.setTextSize(15.0f);
				paint_.setColor(Color.BLACK);
				canvas2.drawText(name,texture.getSize().width+5,15,paint_);
				canvas.drawText(name,texture.getSize().width+5,15,paint_);
    			
				Texture.releaseTexture(texture);
    		}
    		break;
    	case 18:		// タイプ選択（選択状態なし）
    	case 104:
    		{
    			// Reads variable 997, which button 12326 writes, and unlike case 17 it makes no
    			// setSelected call on the cell.
    			int current = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(997,0,0));
    			name = "OFF";
    			if(index != 0)
    			{
    				name = String.format("タイプ%d", index);
    			}
				canvas2.drawColor(Color.rgb(251,183,111));
				canvas.drawColor(0);

				texture = Texture.load("iconRing_01");
				if(current == index)
				{
					if(index==0)
					{
						texture = Texture.load("iconRing_02");
					}
    				canvas2.drawBitmap(texture.getBitmap(), 0.0f, ((float)height - texture.getSize().height)/2.0f, paint_);
    				canvas.drawBitmap(texture.getBitmap(), 0.0f, ((float)height - texture.getSize().height)/2.0f, paint_);
				}

    			paint_.setTextSize(15.0f);
				paint_.setColor(Color.BLACK);
				canvas2.drawText(name,texture.getSize().width+5,15,paint_);
				canvas.drawText(name,texture.getSize().width+5,15,paint_);
    			
				Texture.releaseTexture(texture);
    		}
    		break;
    	default:
    		break;
    	}
		// Both bitmaps are wrapped as textures, the transparent one for ViewState.Normal and the
		// filled one for ViewState.Selected, so setSelected on the cell switches between them.
		cell.setImage(Texture.fromBitmap(bitmap), ViewState.Normal);
		cell.setImage(Texture.fromBitmap(bitmap2), ViewState.Selected);
		
		return cell;
    }
    
	/**
	 * Paints the 200x250 screen image for the current mode and returns it as a new Texture, or
	 * null for mode 99. Each case draws its header and a title chosen by langIndex (0, 1 or 2,
	 * anything else gives an empty string); after the switch the status bar, its themed overlay
	 * when variable 3356 is nonzero, and the unread-mail mark are drawn on top, so they cover
	 * whatever the case drew at the top edge. paint_ keeps its colour and size between calls,
	 * which is why most cases set both before drawing text.
	 */
	public Texture getBackgroundImage()
	{
		Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		int langIndex = GlobalMacro.getLangIndex();
		String str = "";

		switch(mode)
		{
		case 0:
			String strHome;
			// The home image is named by string variable 993, the value that button 12318 writes
			// when a wallpaper is applied.
			strHome = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(993, 0, 0));
			canvas.drawBitmap(Texture.load(strHome).getBitmap(), 0.0f, 0.0f, paint_);
			// Flag 2604 adds the new-mail panel at y = 85; when theme 3356 is nonzero the panel
			// name takes a suffix computed by ScriptHelper.varIntProduct from that variable and
			// 10.
			if(true == m_pEngine.FLAG(2604))
			{
				String  strMessage;
				if(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0)
				{
					strMessage = String.format("message%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10));
				}else{
					strMessage = "message";
				}
				
				canvas.drawBitmap(Texture.load(strMessage).getBitmap(), 0.0f, 85.0f, paint_);
				
				if(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1 
						|| GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)
				{
					paint_.setColor(Color.WHITE);
				}else{
					paint_.setColor(Color.RED);
				}
				paint_.setTextSize(15);
				if(langIndex == 0)
				{
					str = "新着メールを受信しました";
				}else if(1 == langIndex)
				{
					str = "You got a new mail.";
				}else if(2 == langIndex)
				{
					str = "새 메일을 받았습니다.";
				}else{
					str = "";
				}
				canvas.drawText(str, 13, 150, paint_);
			}
			// Flag 2605 draws the wallpaper again over the home screen, then shows the caller's
			// name and number from the address row whose ID is in variable 3311, at the
			// PHONE_RECT1 to PHONE_RECT3 origins.
			if(true == m_pEngine.FLAG(2605))
			{
				canvas.drawBitmap(Texture.load(strHome).getBitmap(), 0.0f, 0.0f, paint_);
				paint_.setColor(Color.RED);
				if(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0)
				{
					canvas.drawBitmap(Texture.load(String.format("message%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10))).getBitmap(), 0.0f, 0.0f, paint_);
				}else{
					canvas.drawBitmap(Texture.load("message").getBitmap(), 0.0f, 85.0f, paint_);
				}
				int nRowId = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3311, 0, 0));
				Hashtable pAddress = m_pEngine.m_database.getAddress(nRowId);
				
				paint_.setTextSize(21);
				if(langIndex == 0)
				{
					str = "着信中";
				}else if(1 == langIndex)
				{
					str = "Calling";
				}else if(2 == langIndex)
				{
					str = "착신 중";
				}else{
					str = "";
				}
				canvas.drawText(str, Layout.PHONE_RECT1.origin.x, Layout.PHONE_RECT1.origin.y, paint_);

				if(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1 
						|| GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)
				{
					paint_.setColor(Color.WHITE);
				}else{
					paint_.setColor(Color.BLACK);
				}
				paint_.setTextSize(16);			
				canvas.drawText(getAddressName(pAddress), Layout.PHONE_RECT2.origin.x, Layout.PHONE_RECT2.origin.y, paint_);
				
				paint_.setTextSize(14);
				canvas.drawText(getAddressPhoneNumber(pAddress), Layout.PHONE_RECT3.origin.x, Layout.PHONE_RECT3.origin.y, paint_);
			}
			break;
		// Mail menu: the menu art is drawn first, then the header over it at the same y = 20, so
		// the header stays visible.
		case 1: // メールメニュー
			canvas.drawBitmap(Texture.load("mail_menu").getBitmap(), 0.0f, 20.0f, paint_);
			
			canvas.drawBitmap(Texture.load("header_mail").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "メール";
			}else if(1 == langIndex)
			{
				str = "Mail";
			}else if(2 == langIndex)
			{
				str = "메일";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		// Both mail lists share this screen; mode decides the title and which box is checked for
		// the empty message below.
		case 2: // 送信メール見ているとき
		case 3: // 受信メール見ているとき
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
						
			canvas.drawBitmap(Texture.load("header_mail").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setTextSize(16);
			if(mode == 2)
			{
				if(langIndex == 0)
				{
					str = "送信メールＢＯＸ";
				}else if(1 == langIndex)
				{
					str = "Outgoing Mailbox";
				}else if(2 == langIndex)
				{
					str = "보낸 메일함";
				}else{
					str = "";
				}
			}else{
				if(langIndex == 0)
				{
					str = "受信メールＢＯＸ";
				}else if(1 == langIndex)
				{
					str = "Incoming Mailbox";
				}else if(2 == langIndex)
				{
					str = "받은 메일함";
				}else{
					str = "";
				}
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			// メールがない場合の表示
			{
				// When the chosen box is empty the submenu panel is drawn at (20,85) and the
				// no-mail text 20 pixels below PHONE_RECT5's origin, in place of list rows.
				Vector pMailBox;
				if(mode == 3)
				{
					pMailBox = receiveMailBox;
				}else{
					pMailBox = sendMailBox;
				}
				if(pMailBox.size() <= 0)
				{
					String strImgName;
					if(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0)
					{
						strImgName = String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10));
					}else{
						strImgName = "phone_submenu";
					}
					canvas.drawBitmap(Texture.load(strImgName).getBitmap(), 20.0f, 85.0f, paint_);
					
					if(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1 
							|| GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)
					{
						paint_.setColor(Color.WHITE);
					}else{
						paint_.setColor(Color.BLACK);
					}
					
					paint_.setTextSize(16);

					if(langIndex == 0)
					{
						str = "メールがありません";
					}else if(1 == langIndex)
					{
						str = "There is no mail";
					}else if(2 == langIndex)
					{
						str = "메일이 없습니다.";
					}else{
						str = "";
					}

					canvas.drawText(str, Layout.PHONE_RECT5.origin.x, Layout.PHONE_RECT5.origin.y + 20.0f, paint_);
				}
			}
			break;
		// Outgoing mail view behind the PhoneMailView that drawPhoneDisplay adds; the title colour
		// is set to white again after the white fill.
		case 4:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
			canvas.drawBitmap(Texture.load("header_mail").getBitmap(), 0.0f, 20.0f, paint_);

			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "送信メール";
			}else if(1 == langIndex)
			{
				str = "Send mail";
			}else if(2 == langIndex)
			{
				str = "보낸 메일";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 5:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
			canvas.drawBitmap(Texture.load("header_mail").getBitmap(), 0.0f, 20.0f, paint_);

			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "受信メール";
			}else if(1 == langIndex)
			{
				str = "Receive mail";
			}else if(2 == langIndex)
			{
				str = "받은 메일";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 6:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
			canvas.drawBitmap(Texture.load("header_address").getBitmap(), 0.0f, 20.0f, paint_);

			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "アドレス帳";
			}else if(1 == langIndex)
			{
				str = "Address book";
			}else if(2 == langIndex)
			{
				str = "주소록";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		// Calling screen for the address whose ID is in variable 3311; unlike most screens it
		// places its text at fixed coordinates rather than Layout origins.
		case 10: // 呼出中
		{
			int nAddressId = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3311, 0, 0));
			Hashtable pAddress = m_pEngine.m_database.getAddress(nAddressId);
			paint_.setColor(Color.WHITE);
			
			paint_.setTextSize(21);	
			if(langIndex == 0)
			{
				str = "呼出中";
			}else if(1 == langIndex)
			{
				str = "Calling";
			}else if(2 == langIndex)
			{
				str = "호출 중";
			}else{
				str = "";
			}
			canvas.drawText(str, 68, 120, paint_);
			
			paint_.setTextSize(20);	
			canvas.drawText(getAddressName(pAddress), 40, 180, paint_);
			paint_.setTextSize(24);	
			canvas.drawText(getAddressPhoneNumber(pAddress), 30, 210, paint_);
		}
		break;
		// The voice screens draw only the fixed label over a transparent image, and then the
		// status bar.
		case 11:
		case 23:
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(30);
			canvas.drawText("Voice Only", 30, 120, paint_);
			break;
		// Only the colour is set here, so the image holds just the status bar; drawPhoneDisplay's
		// case 12 puts a captured game screen into displayView through capturePhoneDisplay.
		case 12:
			paint_.setColor(Color.BLACK);
			break;
		case 13: // 設定メニュー
			canvas.drawBitmap(Texture.load("setting_menu").getBitmap(), 0.0f, 20.0f, paint_);
			
			canvas.drawBitmap(Texture.load("header_setting").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "セッティング";
			}else if(1 == langIndex)
			{
				str = "Setting";
			}else if(2 == langIndex)
			{
				str = "설정";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 116: // ネットワーク
			paint_.setColor(Color.GRAY);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
			canvas.drawBitmap(Texture.load("header_network").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setTextSize(16);
			paint_.setColor(Color.WHITE);
			if(langIndex == 0)
			{
				str = "ネットワーク";
			}else if(1 == langIndex)
			{
				str = "Network";
			}else if(2 == langIndex)
			{
				str = "네트워크";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 14: // 壁紙メニュー 
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
			canvas.drawBitmap(Texture.load("header_setting").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "壁紙変更";
			}else if(1 == langIndex)
			{
				str = "Change Wallpaper";
			}else if(2 == langIndex)
			{
				str = "벽지 변경";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 15: // 音声着信音メニュー
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
			canvas.drawBitmap(Texture.load("header_setting").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "音声着信音設定";
			}else if(1 == langIndex)
			{
				str = "Ringtone for Call";
			}else if(2 == langIndex)
			{
				str = "음성 착신음 설정";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 16: // メール着信音設定
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
			canvas.drawBitmap(Texture.load("header_setting").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "メール着信音設定";
			}else if(1 == langIndex)
			{
				str = "Ringtone for Mail";
			}else if(2 == langIndex)
			{
				str = "메일 착신음 설정";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		// The text is drawn in the white left in paint_ by the fill above, since no colour is set
		// between the fill and the text.
		case 17: // 音声着信バイブ設定
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
			canvas.drawBitmap(Texture.load("header_setting").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setTextSize(16);
			// 言語に関係なく同じ見出し
			str = "音声着信バイブ設定";
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 18: // メール着信バイブ設定
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
			canvas.drawBitmap(Texture.load("header_setting").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setTextSize(16);
			// 言語に関係なく同じ見出し
			str = "メール着信バイブ設定";
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 20: // メニュー
			canvas.drawBitmap(Texture.load("phone_menu").getBitmap(), 0.0f, 41.0f, paint_);
			canvas.drawBitmap(Texture.load("header_menu").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "メニュー";
			}else if(1 == langIndex)
			{
				str = "Menu";
			}else if(2 == langIndex)
			{
				str = "메뉴";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 22: // メール送信
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0.0f, 0.0f, 200.0f, 250.0f, paint_);
			canvas.drawBitmap(Texture.load("header_mail").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "メール送信";
			}else if(1 == langIndex)
			{
				str = "Outgoing mail";
			}else if(2 == langIndex)
			{
				str = "메일 보내기";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		// Only languages 0 to 2 draw anything here, and the English label starts at x = 53 in
		// place of 68.
		case 25: // 受信中
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(21);
			if(langIndex == 0)
			{
				canvas.drawText("受信中", 68, 120, paint_);
			}else if(1 == langIndex)
			{
				canvas.drawText("Receiving", 53, 120, paint_);
			}else if(2 == langIndex)
			{
				canvas.drawText("수신 중", 68, 120, paint_);
			}
			break;
		// Returns before the status bar is drawn; drawPhoneDisplay passes the result straight to
		// setImage or initWithImage.
		case 99: // 背景なし
			return null;
		case 105: // 壁紙プレビュー
		{
			// Variable 3344 must be a valid wallpaperTable row here; it is set by
			// didSelectRowAtIndexPath in mode 14 before mode 100's Preview button leads to mode
			// 105.
			int nWallpaperIndex = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
			canvas.drawBitmap(Texture.load(GlobalMacro.toStringAny(((HashMap)wallpaperTable.get(nWallpaperIndex)).get("image"))).getBitmap(), 0.0f, 20.0f, paint_);
			canvas.drawBitmap(Texture.load("header_setting").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "プレビュー";
			}else if(1 == langIndex)
			{
				str = "Preview";
			}else if(2 == langIndex)
			{
				str = "미리보기";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
		}
		break;
		// Trial listening for either ring list; the player art is drawn first and the header over
		// it, as in mode 115 below.
		case 107: // 試聴
		case 109:
			paint_.setTextSize(23);
			paint_.setColor(Color.WHITE);
			canvas.drawText("Music Player", 34, 110, paint_);
			canvas.drawBitmap(Texture.load("media_circle").getBitmap(), 40.0f, 200.0f, paint_);
			canvas.drawBitmap(Texture.load("header_setting").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "試聴";
			}else if(1 == langIndex)
			{
				str = "Trial Listening";
			}else if(2 == langIndex)
			{
				str = "미리듣기";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		// No colour is set before the player label, so it uses whatever colour paint_ held from
		// the previous drawing.
		case 115: // 添付ファイル
			paint_.setTextSize(23);
			canvas.drawText("Music Player", 34, 110, paint_);
			canvas.drawBitmap(Texture.load("media_circle").getBitmap(), 40.0f, 200.0f, paint_);
			canvas.drawBitmap(Texture.load("header_setting").getBitmap(), 0.0f, 20.0f, paint_);
			paint_.setTextSize(16);
			if(langIndex == 0)
			{
				str = "添付ファイル";
			}else if(1 == langIndex)
			{
				str = "Attachment";
			}else if(2 == langIndex)
			{
				str = "첨부파일";
			}else{
				str = "";
			}
			canvas.drawText(str, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		}
		
		// Drawn after every case, so the status bar sits on top of whatever the mode painted at
		// the top of the screen.
		canvas.drawBitmap(Texture.load("status_bar1").getBitmap(), 0.0f, 0.0f, paint_);
		// 黒バーのマーク
		if(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0)
		{
			canvas.drawBitmap(Texture.load(
					String.format("status_bar1%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10))
					).getBitmap(), 0.0f, 0.0f, paint_);
		}

		// 未読メールのチェック
		for(int i = 0; i < receiveMailBox.size(); ++i)
		{
			// 未読メールだけ
			if(GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[PhoneMailView.MailData.getMailID((Hashtable)receiveMailBox.get(i))] & 4) == false)
			{
				// The first incoming mail with bit 4 clear draws the mark at (145,2) and ends the
				// scan, so one mark is drawn however many mails are unread.
				canvas.drawBitmap(Texture.load("mark_mail").getBitmap(), 145.0f, 2.0f, paint_);
				break;
			}
		}
        
		Activity activity = GameRenderer.activity;
		// Copies the full 200x250 area into a new bitmap before it is wrapped as the returned
		// texture.
		Bitmap newBitmap=Bitmap.createBitmap(bitmap,(int)0,(int)0, 200, 250);
		return Texture.fromBitmap(newBitmap);
	}

	/**
	 * Rebuilds all five tables from the database, dropping their previous contents; called by
	 * open() and again after a mail is sent in mode 24, so new mail flags and ring or wallpaper
	 * flags take effect then. The mail and address counts are also written to variables 3308, 3309
	 * and 3320 for the scripts.
	 */
	public void PhoneInit()
	{
		{	
			sendMailBox = new Vector();
			receiveMailBox = new Vector();
			addressBook = new Vector();
			ringTable = new Vector();
			wallpaperTable = new Vector();
			
			//	메일 박스 초기화
			{
				// A mail is listed only when bit 1 of mailFlag is set at its position i in
				// getMailBox; mode 24 sets that bit on the reply mail just before calling this
				// method.
				byte[] mailFlag = m_pEngine.m_database.mailFlag;
				Vector mailBox = m_pEngine.m_database.getMailBox();
				
				for (int i = 0; i < mailBox.size(); ++i) {
					if (GlobalMacro.intToBoolean(mailFlag[i] & 1)) {
						Hashtable mail = (Hashtable)mailBox.get(i);
						int mailType = PhoneMailView.MailData.getMailType(mail);
						
						// 타입 0, 2 는 받은 메일함, 나머지는 보낸 메일함
						if(mailType != 0 && mailType != 2) {
							sendMailBox.add(mail);
						}
						else {
							receiveMailBox.add(mail);
						}
					}
				}
				// Sorting happens after both boxes are filled, so the positions stored in
				// 3305/3306 and the rows drawn by drawTableCell refer to the same newest-first
				// order.
				Collections.sort(receiveMailBox, new mailBoxSort());
				Collections.sort(sendMailBox, new mailBoxSort());
			}
	
			//	주소록 초기화 
			{
				// The address book has 13 slots, and a slot is listed only when its addressBook
				// entry is true; sorting by pronunciation follows, so row positions differ from
				// address IDs.
				for (int i = 0; i < 13; ++i)
				{
					if ( m_pEngine.m_database.addressBook[i] )
					{
						Hashtable addressBook = m_pEngine.m_database.getAddress(i);	
						this.addressBook.add(addressBook);
					}
				}
				Collections.sort(this.addressBook, new addressBookSort());
			}
	
			//	MAIL 갯수 테이블에 반영 
			m_pEngine.SET_VAR_INT_VALUE(3308, 0, 0, sendMailBox.size());
			// The mail counts go to the script variables after both boxes are sorted; the address
			// count follows.
			m_pEngine.SET_VAR_INT_VALUE(3309, 0, 0, receiveMailBox.size());
	
			// 주소록 카운트 설정 
			m_pEngine.SET_VAR_INT_VALUE(3320, 0, 0,addressBook.size());
			
			//벨소리 정보설정
			List ringData = m_pEngine.m_database.phoneRingData;
			for( int i=0 ;i<ringData.size();i++)
			{
				HashMap data = (HashMap)ringData.get(i);
				int flag = GlobalMacro.ObjectToInt(data.get("flag")) ;
				// A flag value of 0 means the entry is always listed; any other value is an engine
				// flag that must be set, e.g. mode 115 sets a ring's flag so the ring is listed
				// after the next rebuild.
				if( flag==0 || m_pEngine.FLAG(flag))
				{
					 ringTable.add(data);
				}
			}
			
			//배경화면 정보설정
			List wallpaperData = m_pEngine.m_database.phoneWallData;
			for( int i=0 ;i<wallpaperData.size();i++)
			{
				HashMap data = (HashMap)wallpaperData.get(i);
				int flag = GlobalMacro.ObjectToInt(data.get("flag")) ;
				if( flag==0 || m_pEngine.FLAG(flag))
				{
					 wallpaperTable.add(data);
				}
			}
		}
	}
	
	/**
	 * Copies part of the game screen into displayView: only while flag 2600 is set and variable
	 * 3302 holds 12, the engine's screen image at the alpha in variable 3300 is cropped to the
	 * 200x250 area starting at (70,40).
	 */
	public void capturePhoneDisplay()
	{
		if ( m_pEngine.FLAG(2600) && GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3302, 0, 0)) == 12 )
		{
			// The value is cast straight to Integer, not converted through GlobalMacro.ObjectToInt
			// as elsewhere, so it must be an Integer object.
			int alpha = (Integer)m_pEngine.VAR_INT_VALUE(3300,0,0);
			Bitmap pyImg = m_pEngine.m_pDisplay.getScreenImage(alpha).getBitmap();
			Bitmap crop = Bitmap.createBitmap(pyImg, 70, 40, 200, 250 );
			displayView.setImage(Texture.fromBitmap(crop));
		}		
	}
	
	
	/**
	 * Starts closing the phone: it stops the music and vibration modes, removes the web view,
	 * plays the closing animation for the current theme, and then detaches the view through
	 * phoneCloseDelay, at once when the node is not running and after 0.2 s otherwise. It returns
	 * at once when m_vwAnimation has no image, which is the state phoneCloseDelay leaves, so a
	 * second call does nothing.
	 */
	public void close()
	{
		if ( m_vwAnimation.getImage() == null ) return;
		
		if ( mode == 109 || mode == 107 || mode == 115 )
		{
			unschedule("musicTimerProc");
			
			// Music modes replaced the background music, so the track stored in variable 500 is
			// played again after the clock timer is stopped.
			m_pEngine.playBGM((Vector)m_pEngine.getValueForVariable(500));			
		}
		
		if ( mode == 111 || mode == 113)
			m_pEngine.stopVibration();
				
		if ( m_bWebViewShow )
			m_pEngine.removePhoneWebView() ;
		
		int opendisplay = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0));

		if ( opendisplay == 0 )
		{
			m_vwAnimation.stopAnimating();
			m_vwAnimation.removeAnimationImage();
			// Frames are added from phone04 down to phone01, so theme 0 plays its opening sequence
			// in reverse once over 0.2 s.
			for (int i = 4; i > 0; i--) {
				m_vwAnimation.addAnimationImages(String.format("phone%02d", i), "icons");
			}
			m_vwAnimation.setAnimationRepeatCount(1);
			m_vwAnimation.setAnimationDuration((float).1 * 2);
			
			m_vwAnimation.startAnimating();
		}
		else if ( opendisplay == 1 || opendisplay == 2 || opendisplay == 3 || opendisplay == 4 )
		{

			// Themes 1 to 4 have no frame sequence; the phone image is set to full opacity and
			// faded to 0 over the same 0.2 s.
			m_vwAnimation.setOpacity(255);
			AlphaToAction fadeout = AlphaToAction.action((float).1 * 2, 0);
			m_vwAnimation.runAction(fadeout);
		}
		
		displayView.setVisible(false);
		cancelButton.setVisible(false);
		
		// Resetting variable 3302 to 0 makes the next open() start on the home screen; mode 22 is
		// left stored so reopening returns to the reply view.
		if ( mode != 22 )
		{
			this.m_pEngine.SET_VAR_INT_VALUE(3302, 0, 0, 0);
		}
		
		// When the node is running, scripts are held by m_bScriptRunDisable until performSelector1
		// runs phoneCloseDelay after the 0.2 s animation, and phoneCloseDelay releases them.
		if ( !isRunning() )
			phoneCloseDelay();
		else
		{
			this.m_pEngine.m_bScriptRunDisable = true;
			schedule("performSelector1", (float).1 * 2);
		}
	}
	
	public void completeCall()
	{
	}
	
	/**
	 * Replaces the rows of a list layer with one drawTableCell button per row of the current mode;
	 * null is ignored. Rows are 20 pixels high, 35 in mode 14, stacked at y = height * i and
	 * tagged 10001 + i, with didSelectRowAtIndexPath as their target; for 12 incoming mails the
	 * content size becomes the layer width by 240.
	 */
	public void drawDisplayView(ScrollLayer scrollView)
	{
		if ( scrollView == null ) return;
		scrollView.removeScrollData();
		
		int total = numberOfRowsInSection();
		int height = 20;
		if ( mode == 14 )
			height = 35;

		for ( int i = 0; i < total; ++i )
		{
			TitledButton cell = drawTableCell( i, (int) scrollView.getFrame().size.width , height);	
	
			//	Cell 배치 
			cell.setFrame( org.kd.types.Rect2.make((float)0,0 + height * i,(int)scrollView.getFrame().size.width,height ) );

			//	Event 웍업 
			cell.setTag(10001 + i);
			cell.addTarget(this,"didSelectRowAtIndexPath");

			scrollView.addScrollData( cell );
		}

		scrollView.setScrollContentSize( org.kd.types.Size.make( scrollView.getFrame().size.width, height* total ) );
	}
	
	public void DrawCanvas(Bitmap canvas)
	{		
	}
	

	/**
	 * Draws a mode without pushing on stateStack and then lets scripts run again; the scheduled
	 * callbacks use it after the opening animation and after the sending animation.
	 */
	public void drawDisplay(int nextMode)
	{
		setModeWithOutSaveState(nextMode);
		
		m_pEngine.m_bScriptRunDisable = false;
	}

	/**
	 * Handles a tap on a list row. It first clears the selected state of all rows by walking tags
	 * from 10001 until one is missing, then turns the tapped tag into a row index and acts on the
	 * current mode. Mail rows are split into tens and units for 3305/3306 (row 23 gives 2 and 3),
	 * settings rows are stored in 3344, and address rows in 3321; setMode then pushes the list
	 * mode, so cancel comes back to the list.
	 */
	public void didSelectRowAtIndexPath(Object object)
	{		
		if ( !m_pEngine.FLAG(2610) ) return;
		
		ScrollLayer scrollView = (ScrollLayer)displayView.getChild(10000); 
		
		// 모든 셀의 선택 상태를 해제한다.
		int total = 0;		
		while ( scrollView != null )
		{
			if ( scrollView.getScrollData( 10001 + total ) == null ) break;
			((TitledButton)scrollView.getScrollData( 10001 + total)).setSelected( false );
			
			++total;
		}
		
		total = ( (TitledButton)object ).getTag() - 10001;
		int nextMode;
		switch (mode) {
		case 2:
			// Resets the mail scroll line in 3313 and resolves the mail ID into 3307 through
			// phoneGetMailInfo; the outgoing box also measures the mail into 3314 before mode 4
			// draws it.
			m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0,total / 10 );
			m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0,total % 10 );
			m_pEngine.SET_VAR_INT_VALUE(3313, 0, 0,0 );
			phoneGetMailInfo();
			phoneSetMailViewInfo();

			nextMode = 4;
			break;
		case 3:
			m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0,total / 10 );
			m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0,total % 10 );
			m_pEngine.SET_VAR_INT_VALUE(3313, 0, 0,0 );
			phoneGetMailInfo();
				
			nextMode = 5;
			break;

		// The settings lists store the row in 3344, redraw the list so the new row shows its
		// Selected image, and open the matching submenu mode, 86 above the list mode (14 gives
		// 100).
		case 14:
			m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0,total);
			drawDisplayView(scrollView);
			nextMode = 100;
			break;
	
		case 15:
			m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0,total);
			drawDisplayView(scrollView);
			nextMode = 101;
			break;
		case 16:
			m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0,total);
			drawDisplayView(scrollView);
			nextMode = 102;
			break;
		case 17:
			m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0,total);
			drawDisplayView(scrollView);
			nextMode = 103;
			break;
		case 18:
			m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0,total);
			drawDisplayView(scrollView);
			nextMode = 104;
			break;
		case 6:
			// The address ID is read before the list is redrawn; if that address can neither be
			// called nor mailed the method returns with the row selected but the mode unchanged.
			int addressID = getAddressID((Hashtable)addressBook.get(total));
			
			m_pEngine.SET_VAR_INT_VALUE(3321, 0, 0,total);
			phoneGetAdrMenuInfo();
			drawDisplayView(scrollView);
			nextMode = 39;

			if ( !m_pEngine.m_database.isActiveAddressToCall(addressID) && !m_pEngine.m_database.isActiveAddressToSendMail(addressID) )
				return;
			break;
		default:
			return;
		} 

		setMode(nextMode);
	}
    // Variable 3356 selects the phone theme; themes 1 and 4 draw their text in white.
    public boolean drawPhoneDisplay() {
        // Rebuilds displayView for the current mode and returns true, except that mode 39 returns
        // false when neither flag 2603 nor 2602 is set, and setMode and setModeWithOutSaveState
        // then restore the previous mode. Submenu panels built in a case are kept in subView and
        // attached after the switch, over the screen that is still showing. Modes without a case
        // change nothing on screen, but every call that reaches the end writes the mode to
        // variable 3302.
        KDView subView = null;
        Hashtable<Object, Object> mail = null;
        Point pointtemp = null;
        int tagtemp = 0;
        // Normal is the state used for all titles and images set below, except where a Selected or
        // Disabled image is set explicitly.
        ViewState state = ViewState.Normal;
        int langIndex = GlobalMacro.getLangIndex();
        String text = "";
        PhoneButton button = null;
        PhoneButton buttonTwo = null;
        Texture sendTexture = null;
        switch (mode) {
            case 0: {
                // The home screen is one full-screen button showing the background image; its
                // touchBegan target turns a tap into button code 12307.
                TitledButton menuButton = new TitledButton();
                menuButton.setFrame(Rect2.make(0, 0, 200, 250));
                menuButton.setImage(getBackgroundImage(), state);
                menuButton.addTarget(this, "touchBegan");
                displayView.removeAllChildren(true);

                displayView.addSubview(menuButton);
                displayView.setVisible(true);
                AnimatedImageView animationReceiveMail = null;
                // The new-mail animation has two frames, or four when theme 3356 is nonzero and
                // the themed frames are appended after the plain ones.
                if (m_pEngine.FLAG(2604)) {
                    animationReceiveMail = new AnimatedImageView();
                    animationReceiveMail.setFrame(Layout.PHONE_RECT7);
                    animationReceiveMail.addAnimationImages("receive_mail1", "icons");
                    animationReceiveMail.addAnimationImages("receive_mail2", "icons");
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                        animationReceiveMail.addAnimationImages(String.format("receive_mail1%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)), "icons");
                        animationReceiveMail.addAnimationImages(String.format("receive_mail2%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)), "icons");
                    }
                    animationReceiveMail.setAnimationDuration(1.0f);
                    displayView.addSubview(animationReceiveMail);
                    animationReceiveMail.startAnimating();
                }
                // An incoming call takes precedence: the new-mail animation is stopped and
                // removed, and the ring animation is shown in its place.
                if (m_pEngine.FLAG(2605)) {
                    if (animationReceiveMail != null) {
                        animationReceiveMail.stopAnimating();
                        animationReceiveMail.removeFromParentAndCleanup(true);
                    }
                    AnimatedImageView animationRingIcon = new AnimatedImageView();
                    animationRingIcon.setFrame(Layout.PHONE_RECT8);
                    animationRingIcon.addAnimationImages("ringIcon_1", "icons");
                    animationRingIcon.addAnimationImages("ringIcon_2", "icons");

                    animationRingIcon.setAnimationDuration(1.0f);
                    displayView.addSubview(animationRingIcon);
                    animationRingIcon.startAnimating();
                }
                cancelButton.setVisible(false);
            }
            break;
            case 1: {
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                // Variable 3303 records which box was last opened, 0 for incoming and 1 for
                // outgoing, as written by buttons 12290 and 12291; button 12294 writes -1 so
                // neither is highlighted.
                int status = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3303, 0, 0));

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT11);
                if (langIndex == 0) {
                    text = "\u53d7\u4fe1\u30e1\u30fc\u30eb\uff22\uff2f\uff38";
                } else if (1 == langIndex) {
                    text = "Incoming Mailbox";
                } else if (2 == langIndex) {
                    text = "\ubc1b\uc740 \uba54\uc77c\ud568";
                }
                button.setButtonTitle(text, state);
                // Titles are grey only while status is 0 and flag 2610 is clear, so they show
                // black whenever input is accepted.
                button.setTitleColor(status == 0 && !m_pEngine.FLAG(2610) ? Color2.gray : Color2.black, state);
                button.setTag(12290);
                button.delegate = this;
                displayView.addSubview(button);

                buttonTwo = new PhoneButton();
                buttonTwo.initWithFrame(Layout.PHONE_RECT12);
                if (langIndex == 0) {
                    text = "\u9001\u4fe1\u30e1\u30fc\u30eb\uff22\uff2f\uff38";
                } else if (1 == langIndex) {
                    text = "Outgoing Mailbox";
                } else if (2 == langIndex) {
                    text = "\ubcf4\ub0b8 \uba54\uc77c\ud568";
                }
                buttonTwo.setButtonTitle(text, state);
                buttonTwo.setTitleColor(status == 0 && !m_pEngine.FLAG(2610) ? Color2.gray : Color2.black, state);
                buttonTwo.setTag(12291);
                buttonTwo.delegate = this;
                displayView.addSubview(buttonTwo);

                TextLayer guideLabel = new TextLayer();
                guideLabel.setFrame(Layout.PHONE_RECT13);
                guideLabel.setFont("DroidSans", 8.0f);
                guideLabel.setTextColor(Color2.white);
                guideLabel.setColor(Color2.clear);
                guideLabel.setTag(12292);
                displayView.addSubview(guideLabel);

                // With flag 2610 clear, the entry named by status is highlighted and the guide
                // label gets its text; when the flag is set no entry is highlighted and the label
                // stays empty.
                if (!m_pEngine.FLAG(2610)) {
                    if (status == 0) {
                        button.setSelected(true);
                        if (langIndex == 0) {
                            text = "\u53d7\u4fe1\u30e1\u30fc\u30eb\uff22\uff2f\uff38\u3092\u958b\u304d\u307e\u3059";
                        } else if (1 == langIndex) {
                            text = "Open the Incoming Mailbox";
                        } else if (2 == langIndex) {
                            text = "\ubc1b\uc740 \uba54\uc77c\ud568\uc744 \uc5fd\ub2c8\ub2e4.";
                        }
                        guideLabel.text = text;
                    } else if (status == 1) {
                        buttonTwo.setSelected(true);
                        if (langIndex == 0) {
                            text = "\u9001\u4fe1\u30e1\u30fc\u30eb\uff22\uff2f\uff38\u3092\u958b\u304d\u307e\u3059";
                        } else if (1 == langIndex) {
                            text = "Open the Outgoing Mailbox";
                        } else if (2 == langIndex) {
                            text = "\ubcf4\ub0b8 \uba54\uc77c\ud568\uc744 \uc5fd\ub2c8\ub2e4.";
                        }
                        guideLabel.text = text;
                    }
                }
            }
            break;
            case 2:
            case 3:
            case 6:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18: {
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                // The list screens share one PhoneContentView tagged 10000, which
                // didSelectRowAtIndexPath finds again; drawDisplayView fills it for the mode
                // passed to initWithMode.
                PhoneContentView contentView = new PhoneContentView();
                contentView.initWithMode(mode);
                contentView.setTag(10000);
                contentView.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);
                drawDisplayView(contentView);
                contentView.setBarOffset(0);
                displayView.addSubview(contentView);
                // Opening either box clears flags 2604 and 2617, and the view scrolls to the
                // stored position. A position in the last 10 rows is moved back to size - 10, so
                // the list stays full: with 25 mails and position 23, pos becomes 15 and the
                // offset is taken from row tag 10016.
                if (mode == 3) {
                    m_pEngine.SET_FLAG(2604, false);
                    m_pEngine.SET_FLAG(2617, false);
                    int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10 + GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306, 0, 0));
                    if (pos < receiveMailBox.size()) {
                        if (pos >= receiveMailBox.size() - 10) {
                            pos = receiveMailBox.size() - 10;
                        }
                        pos += 10001;
                        KDNode scrollData = (KDView) contentView.getScrollData(pos);
                        if (scrollData != null) {
                            contentView.setScrollContentOffset(Point.make(scrollData.getPosition().x, scrollData.getPosition().y));
                        }
                    }
                }
                if (mode == 2) {
                    m_pEngine.SET_FLAG(2604, false);
                    m_pEngine.SET_FLAG(2617, false);
                    int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10 + GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306, 0, 0));
                    if (pos < sendMailBox.size()) {
                        if (pos >= sendMailBox.size() - 10) {
                            pos = sendMailBox.size() - 10;
                        }
                        pos += 10001;
                        KDNode scrollData = (KDView) contentView.getScrollData(pos);
                        if (scrollData != null) {
                            contentView.setScrollContentOffset(Point.make(scrollData.getPosition().x, scrollData.getPosition().y));
                        }
                    }
                }
            }
            break;
            // Outgoing mail view for the mail ID in variable 3307; setMailData returns the row
            // count, which goes to 3314, and the previous and next buttons carry the mail in
            // userInfo so phoneButton can find its position.
            case 4: {
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);

                ScrollLayer contentView = new ScrollLayer();
                contentView.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));

                mail = m_pEngine.m_database.getMail(mailRowID);
                PhoneMailView mailView = new PhoneMailView();
                mailView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 4, m_pEngine);
                int nCountRow = mailView.setMailData(mail);
                m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, nCountRow);

                mailView.delegate = this;
                contentView.addScrollData(mailView);
                contentView.setScrollContentSize(Size.make(mailView.getFrame().size.width, mailView.getFrame().size.height));
                displayView.addSubview(contentView);

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT60);
                button.setImage(Texture.load("next1"), state);
                button.setImage(Texture.load("next1_d"), ViewState.Disabled);
                button.setTag(12316);
                button.delegate = this;
                button.userInfo = mail;
                displayView.addSubview(button);

                buttonTwo = new PhoneButton();
                buttonTwo.initWithFrame(Layout.PHONE_RECT61);
                buttonTwo.setImage(Texture.load("next2"), state);
                buttonTwo.setImage(Texture.load("next2_d"), ViewState.Disabled);
                buttonTwo.setTag(12315);
                buttonTwo.delegate = this;
                buttonTwo.userInfo = mail;
                displayView.addSubview(buttonTwo);
                button.setEnabled(true);
                buttonTwo.setEnabled(true);

                // sendMailBox must not be empty here, since get(0) and lastElement throw on an
                // empty Vector; the previous button is disabled when the shown mail matches the
                // first entry by Subject and Content, and the next button when it matches the
                // last.
                Hashtable arrayCompare = (Hashtable) sendMailBox.get(0);
                if (arrayCompare.get("Subject").equals(mail.get("Subject")) && arrayCompare.get("Content").equals(mail.get("Content"))) {
                    button.setEnabled(false);
                }
                arrayCompare = (Hashtable) sendMailBox.lastElement();
                if (arrayCompare.get("Subject").equals(mail.get("Subject")) && arrayCompare.get("Content").equals(mail.get("Content"))) {
                    buttonTwo.setEnabled(false);
                }
            }
            break;
            // Opening an incoming mail marks it read: bit 4 is set in mailFlag before
            // setUnreadMail is called, and bit 2 on the mail sets flag 2606 and clears flag 2610,
            // so input stops until a script sets it again.
            case 5: {
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                mail = m_pEngine.m_database.getMail(mailRowID);
                int mailID2 = PhoneMailView.MailData.getMailID(mail);
                GameDatabase database = m_pEngine.m_database;
                // The OR is cast back to byte because mailFlag is a byte array.
                database.mailFlag[mailID2] = (byte) (database.mailFlag[mailID2] | 4);
                database.setUnreadMail(m_pEngine, mailID2);
                if (GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailID2] & 2)) {
                    m_pEngine.SET_FLAG(2606, true);
                    m_pEngine.SET_FLAG(2610, false);
                }
                m_pEngine.SET_FLAG(2604, false);
                m_pEngine.SET_FLAG(2617, false);
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);

                ScrollLayer contentView = new ScrollLayer();
                contentView.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);

                PhoneMailView mailView = new PhoneMailView();
                mailView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 5, m_pEngine);

                // Bit 8 on the mail enables addresses in the view, the same bit mailView checks
                // before offering a reply.
                if (GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailID2] & 8)) {
                    mailView.addressEnable = true;
                }
                int nCountRow = mailView.setMailData(mail);
                m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, nCountRow);
                mailView.delegate = this;
                contentView.addScrollData(mailView);
                contentView.setScrollContentSize(Size.make(mailView.getFrame().size.width, mailView.getFrame().size.height));
                displayView.addSubview(contentView);

                // Variable 3313 is the first visible line; the offset is that count times the
                // view's line height, and the mail selection paths reset it to 0.
                int contentOffset = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3313, 0, 0));

                contentView.setScrollContentOffset(Point.make(0, mailView.getLineHeigth() * contentOffset));

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT60);
                button.setImage(Texture.load("next1"), state);
                button.setImage(Texture.load("next1_d"), ViewState.Disabled);
                button.setTag(12314);
                button.delegate = this;
                button.userInfo = mail;
                displayView.addSubview(button);
                buttonTwo = new PhoneButton();
                buttonTwo.initWithFrame(Layout.PHONE_RECT61);
                buttonTwo.setImage(Texture.load("next2"), state);
                buttonTwo.setImage(Texture.load("next2_d"), ViewState.Disabled);
                buttonTwo.setTag(12313);
                buttonTwo.delegate = this;
                buttonTwo.userInfo = mail;
                displayView.addSubview(buttonTwo);
                button.setEnabled(true);
                buttonTwo.setEnabled(true);
                // Same first and last checks as mode 4, against receiveMailBox, for buttons 12314
                // and 12313.
                Hashtable arrayCompare = (Hashtable) receiveMailBox.get(0);
                if (arrayCompare.get("Subject").equals(mail.get("Subject")) && arrayCompare.get("Content").equals(mail.get("Content"))) {
                    button.setEnabled(false);
                }
                arrayCompare = (Hashtable) receiveMailBox.lastElement();
                if (arrayCompare.get("Subject").equals(mail.get("Subject")) && arrayCompare.get("Content").equals(mail.get("Content"))) {
                    buttonTwo.setEnabled(false);
                }
                // While input is accepted, reading any mail submits achievement 24, and a few mail
                // IDs each submit one more.
                if (m_pEngine.FLAG(2610)) {
                    m_pEngine.submitAchievement(24);
                    switch (mailID2) {
                        case 321:
                            m_pEngine.submitAchievement(35);
                            break;
                        case 624:
                            m_pEngine.submitAchievement(39);
                            break;
                        case 556:
                            m_pEngine.submitAchievement(37);
                            break;
                        case 334:
                            m_pEngine.submitAchievement(12);
                            break;
                        case 447:
                            m_pEngine.submitAchievement(36);
                            break;
                        case 498:
                            m_pEngine.submitAchievement(38);
                    }
                }
            }
            break;
            // Sending screen: it does not clear displayView but adds a full 200x250 image over it,
            // with red text unless the theme overrides the colour.
            case 9: {
                AnimatedImageView sendingView = new AnimatedImageView();
                sendingView.setFrame(Rect2.make(0, 0, 200, 250));
                Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                paint_.setColor(0xFFFF0000);
                canvas.drawBitmap(Texture.load(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0 ? String.format("message%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)) : "message").getBitmap(), 0, 85, paint_);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1 || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    paint_.setColor(0xFFFFFFFF);
                }
                if (langIndex == 0) {
                    text = "\u30e1\u30fc\u30eb\u3092\u9001\u4fe1\u4e2d";
                } else if (1 == langIndex) {
                    text = "Sending mail";
                } else if (2 == langIndex) {
                    text = "\uba54\uc77c\uc744 \ubcf4\ub0b4\ub294 \uc911";
                }
                Point textOrigin = Layout.PHONE_RECT16.origin;
                canvas.drawText(text, textOrigin.x, textOrigin.y, paint_);
                sendingView.initWithImage(Texture.fromBitmap(bitmap));

                AnimatedImageView mailIcon = new AnimatedImageView();
                mailIcon.setFrame(Layout.PHONE_RECT17);
                String secondFrame;
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    mailIcon.addAnimationImages(String.format("receive_mail1%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)), "icons");
                    secondFrame = String.format("receive_mail2%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10));
                } else {
                    mailIcon.addAnimationImages("receive_mail1", "icons");
                    secondFrame = "receive_mail2";
                }
                mailIcon.addAnimationImages(secondFrame, "icons");
                sendingView.addSubview(mailIcon);
                mailIcon.setAnimationDuration(1.0f);
                mailIcon.startAnimating();
                displayView.addSubview(sendingView);
                // With input accepted, performSelector2 draws mode 24 after 1.5 s, replacing this
                // screen with the sent message.
                if (m_pEngine.FLAG(2610)) {
                    schedule("performSelector2", 1.5f);
                }

                byte[] mailFlag = m_pEngine.m_database.mailFlag;
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                // 65535 marks that no mail is selected
                if (mailRowID != 65535 && GlobalMacro.intToBoolean(mailFlag[mailRowID] & 2)) {
                    m_pEngine.SET_FLAG(2606, true);
                }
                GameDatabase database = m_pEngine.m_database;
                // When random mail is active and the mail being sent is the one stored in the
                // account's variable (3325 plus the account number, so account 2 uses 3327), that
                // variable moves on to the first reply ID of the mail in 3317; 999 on either side
                // skips the step.
                if (database.randomMailActive) {
                    int randomMailAccount = database.randomMailAccount;
                    int accountVar = randomMailAccount + 3325;
                    int accountMailID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(accountVar, 0, 0));
                    if (mailRowID == accountMailID && randomMailAccount != 999 && accountMailID != 999) {
                        int replyRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3317, 0, 0));
                        Hashtable replyMail = m_pEngine.m_database.getMail(replyRowID);
                        m_pEngine.SET_VAR_INT_VALUE(accountVar, 0, 0, PhoneMailView.MailData.getMailReply(replyMail, 0));
                    }
                }
            }
            break;
            // Calling screen: seven busy frames phone_busy_01 to phone_busy_07 loop every 0.5 s
            // over the caller details that getBackgroundImage draws.
            case 10: {
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                AnimatedImageView animationPhoneBusy = new AnimatedImageView();
                animationPhoneBusy.setFrame(Layout.PHONE_RECT18);
                for (int i = 1; i <= 7; i++) {
                    animationPhoneBusy.addAnimationImages("phone_busy_0" + i, "icons");
                }

                animationPhoneBusy.setAnimationDuration(0.5f);
                displayView.addSubview(animationPhoneBusy);
                animationPhoneBusy.startAnimating();
                cancelButton.setVisible(false);
            }
            break;
            case 11: {
                displayView.initWithImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                cancelButton.setVisible(false);
            }
            break;
            // The status bar, with the unread mark when any incoming mail lacks bit 4, is built as
            // a separate child image; the background is then set and the game screen capture
            // replaces displayView's image when capturePhoneDisplay's conditions hold.
            case 12: {
                displayView.removeAllChildren(true);

                // Status Bar
                Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                Texture statusBarTex = Texture.load("status_bar1");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    statusBarTex = Texture.load(String.format("status_bar1%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }

                canvas.drawBitmap(statusBarTex.getBitmap(), 0, 0, paint_);

                for (int i = 0; i < receiveMailBox.size(); i++) {
                    int nMailID = PhoneMailView.MailData.getMailID((Hashtable) receiveMailBox.get(i));
                    if (!GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[nMailID] & 4)) {
                        canvas.drawBitmap(Texture.load("mark_mail").getBitmap(), 145, 2, paint_);
                        break;
                    }
                }

                AnimatedImageView statusBar = new AnimatedImageView();
                statusBar.initWithImage(Texture.fromBitmap(bitmap));
                displayView.addSubview(statusBar);

                displayView.setImage(getBackgroundImage());
                cancelButton.setVisible(false);
                capturePhoneDisplay();
            }
            break;
            case 13: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                // Variable 3343 selects the guide text below the three setting buttons; button
                // 12297 writes -1 before this mode opens, which reaches the default branch and
                // adds no label.
                int status = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3343, 0, 0));
                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT19);
                if (langIndex == 0) {
                    text = "\u58c1\u7d19\u5909\u66f4";
                } else if (1 == langIndex) {
                    text = "Change Wallpaper";
                } else if (2 == langIndex) {
                    text = "\ubcbd\uc9c0\ub97c \ubcc0\uacbd";
                }

                button.setButtonTitle(text, state);
                button.setTag(12301);
                button.delegate = this;
                displayView.addSubview(button);

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT20);
                if (langIndex == 0) {
                    text = "\u97f3\u58f0\u7740\u4fe1\u97f3\u8a2d\u5b9a";
                } else if (1 == langIndex) {
                    text = "Ringtone for Call";
                } else if (2 == langIndex) {
                    text = "\uc74c\uc131 \ucc29\uc2e0\uc74c\uc744 \uc124\uc815";
                }
                button.setButtonTitle(text, state);
                button.setTag(12302);
                button.delegate = this;
                displayView.addSubview(button);

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT21);
                if (langIndex == 0) {
                    text = "\u30e1\u30fc\u30eb\u7740\u4fe1\u97f3\u8a2d\u5b9a";
                } else if (1 == langIndex) {
                    text = "Ringtone for Mail";
                } else if (2 == langIndex) {
                    text = "\uba54\uc77c \ucc29\uc2e0\uc74c\uc744 \uc124\uc815";
                }
                button.setButtonTitle(text, state);
                button.setTag(12303);
                button.delegate = this;
                displayView.addSubview(button);

                TextLayer label2 = new TextLayer();
                label2.setColor(Color2.clear);
                label2.setFrame(Layout.PHONE_RECT24);
                label2.setFont("DroidSans", 16.0f);
                label2.setTextColor(Color2.white);
                label2.setTag(12306);

                // Values 3 and 4 use one fixed string whatever the language.
                switch (status) {
                    case 0:
                        if (langIndex == 0) {
                            text = "\u58c1\u7d19\u3092\u5909\u66f4\u3057\u307e\u3059";
                        } else if (1 == langIndex) {
                            text = "This setting changes the Wallpaper.";
                        } else if (2 == langIndex) {
                            text = "\ubcbd\uc9c0\ub97c \ubcc0\uacbd\ud569\ub2c8\ub2e4.";
                        }
                        break;
                    case 1:
                        if (langIndex == 0) {
                            text = "\u97f3\u58f0\u7740\u4fe1\u97f3\u3092\u8a2d\u5b9a\u3057\u307e\u3059";
                        } else if (1 == langIndex) {
                            text = "This setting changes the Ringtone for call.";
                        } else if (2 == langIndex) {
                            text = "\uc74c\uc131 \ucc29\uc2e0\uc74c\uc744 \uc124\uc815\ud569\ub2c8\ub2e4.";
                        }
                        break;
                    case 2:
                        if (langIndex == 0) {
                            text = "\u30e1\u30fc\u30eb\u7740\u4fe1\u97f3\u3092\u8a2d\u5b9a\u3057\u307e\u3059";
                        } else if (1 == langIndex) {
                            text = "This setting changes the Ringtone for mail.";
                        } else if (2 == langIndex) {
                            text = "\uba54\uc77c \ucc29\uc2e0\uc74c\uc744 \uc124\uc815\ud569\ub2c8\ub2e4.";
                        }
                        break;
                    case 3:
                        text = "\u97f3\u58f0\u7740\u4fe1\u6642\u306e\u30d0\u30a4\u30d6\u30d1\u30bf\u30fc\u30f3\u3092\u8a2d\u5b9a\u3057\u307e\u3059";
                        break;
                    case 4:
                        text = "\u30e1\u30fc\u30eb\u7740\u4fe1\u6642\u306e\u30d0\u30a4\u30d6\u30d1\u30bf\u30fc\u30f3\u3092\u8a2d\u5b9a\u3057\u307e\u3059";
                        break;
                    default:
                        // other selections show no guide label
                        text = null;
                        break;
                }
                if (text != null) {
                    label2.text = text;
                    displayView.addSubview(label2);
                }
            }
            break;
            // Reply and attachment submenu, drawn 20 pixels above the screen's top; variable 3316
            // selects which button is highlighted while input is not accepted.
            case 19: {
                int status = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3316, 0, 0));
                AnimatedImageView sendMailView = new AnimatedImageView();
                sendMailView.setFrame(Rect2.make(0, -20, 200, 250));
                Bitmap image = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);

                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    canvas.drawBitmap(Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10))).getBitmap(), 15, 100, paint_);
                } else {
                    canvas.drawBitmap(Texture.load("phone_submenu").getBitmap(), 15, 100, paint_);
                }
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                int replyRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3317, 0, 0));
                mail = m_pEngine.m_database.getMail(mailRowID);

                int attach = PhoneMailView.MailData.getMailAttach(mail);
                int nReplyID;
                // A reply is offered only when the mail has bit 8 and both its first reply ID and
                // variable 3317 differ from 999; otherwise no reply button is made and button
                // stays null.
                if (GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailRowID] & 8)) {
                    nReplyID = PhoneMailView.MailData.getMailReply(mail, 0);
                } else {
                    nReplyID = 999;
                }
                button = null;

                if (nReplyID != 999 && replyRowID != 999) {
                    button = new PhoneButton();
                    button.initWithFrame(Rect2.make(30, 120, 100, 30));
                    if (langIndex == 0) {
                        text = "\u8fd4\u4fe1\u3059\u308b";
                    } else if (1 == langIndex) {
                        text = "Reply";
                    } else if (2 == langIndex) {
                        text = "\ub2f5\uc7a5\ud558\uae30";
                    }
                    button.setButtonTitle(text, state);
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        button.setTitleColor(Color2.white, state);
                    }
                    if (m_pEngine.FLAG(2610)) {
                        button.setSelected(false);
                    } else if (status == 0) {
                        button.setSelected(true);
                    }
                    sendMailView.addSubview(button);
                    button.setTag(12310);
                    button.delegate = this;
                }
                // The attachment button goes to PHONE_RECT25 under a reply button or PHONE_RECT26
                // when it stands alone; status then counts from the first button shown, so with no
                // reply ID, status 0 highlights the attachment.
                if (attach != 999) {
                    buttonTwo = new PhoneButton();
                    buttonTwo.initWithFrame(button != null ? Layout.PHONE_RECT25 : Layout.PHONE_RECT26);
                    if (langIndex == 0) {
                        text = "\u6dfb\u4ed8\u3092\u958b\u304f";
                    } else if (1 == langIndex) {
                        text = "Open the attachment";
                    } else if (2 == langIndex) {
                        text = "\ucca8\ubd80\ud30c\uc77c\uc5f4\uae30";
                    }
                    buttonTwo.setButtonTitle(text, state);
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        buttonTwo.setTitleColor(Color2.white, state);
                    }
                    if (m_pEngine.FLAG(2610)) {
                        buttonTwo.setSelected(false);
                    } else if (status == 0 && nReplyID == 999
                            || status == 1 && nReplyID != 999) {
                        buttonTwo.setSelected(true);
                    }
                    buttonTwo.delegate = this;
                    sendMailView.addSubview(buttonTwo);
                    buttonTwo.setTag(12298);
                }

                sendMailView.setImage(Texture.fromBitmap(image));
                displayView.addSubview(sendMailView);
            }
            break;
            // Main menu with four image buttons showing their off image in Normal and on image in
            // Selected; variable 3312 picks the selected one, and button 12307 on the home screen
            // writes -1 so none is.
            case 20: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                int status = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3312, 0, 0));

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT28);
                sendTexture = Texture.load("mail_on");
                Texture offTexture = Texture.load("mail_off");
                if (status == 0) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }

                button.setImage(offTexture, state);
                button.setImage(sendTexture, ViewState.Selected);
                button.setTag(12294);
                button.delegate = this;
                displayView.addSubview(button);
                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT29);
                sendTexture = Texture.load("address_on");
                offTexture = Texture.load("address_off");
                if (status == 1) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }

                button.setImage(offTexture, state);
                button.setImage(sendTexture, ViewState.Selected);
                button.setTag(12295);
                button.delegate = this;
                displayView.addSubview(button);
                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT30);
                sendTexture = Texture.load("imode_on");
                offTexture = Texture.load("imode_off");
                if (status == 2) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }

                button.setImage(offTexture, state);
                button.setImage(sendTexture, ViewState.Selected);
                button.setTag(12296);
                button.delegate = this;
                displayView.addSubview(button);
                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT31);
                sendTexture = Texture.load("setting_on");
                offTexture = Texture.load("setting_off");
                if (status == 3) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }

                button.setImage(offTexture, state);
                button.setImage(sendTexture, ViewState.Selected);
                button.setTag(12297);
                button.delegate = this;
                displayView.addSubview(button);
            }
            break;
            // Reply view for the mail ID in variable 3317. A transparent button below y = 45 sends
            // taps to touchBegan, the mail is marked read unless the ID is 65535, and the scroll
            // line from variable 3318 is raised to 0 if negative.
            case 22: {
                TitledButton topLayer = new TitledButton();
                topLayer.setFrame(Rect2.make(0, 45, 200, 250));
                topLayer.addTarget(this, "touchBegan");
                displayView.removeAllChildren(true);
                displayView.addSubview(topLayer);
                displayView.setImage(getBackgroundImage());
                ScrollLayer layer = new ScrollLayer();
                layer.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3317, 0, 0));
                mail = m_pEngine.m_database.getMail(mailRowID);
                GameDatabase database = m_pEngine.m_database;
                byte[] array = database.mailFlag;
                if (mailRowID != 65535) {
                    array[mailRowID] |= 4;
                }
                database.setUnreadMail(m_pEngine, mailRowID);
                PhoneMailView mailView = new PhoneMailView();
                mailView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 22, m_pEngine);

                mailView.setMailData(mail);
                int contentOffset = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3318, 0, 0));

                mailView.delegate = this;
                layer.addScrollData(mailView);
                if (contentOffset < 0) {
                    contentOffset = 0;
                }
                layer.setScrollContentSize(Size.make(mailView.getFrame().size.width, mailView.getFrame().size.height));
                layer.setScrollContentOffset(Point.make(0, mailView.getLineHeigth() * contentOffset));
                displayView.addSubview(layer);
                m_pEngine.submitAchievement(25);
            }
            break;
            // Dial screen: the number is string variable 2250, right aligned; open() sets it to an
            // empty string.
            case 23: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);

                TextLayer number = new TextLayer();
                number.setFrame(Layout.PHONE_RECT32);
                number.text = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2250, 0, 0));
                number.setTextColor(Color2.white);
                number.setFont("DroidSans", 36.0f);
                number.setAlignment(TextAlignment.RIGHT);
                displayView.addSubview(number);
                cancelButton.setVisible(false);
            }
            break;
            // Mail-sent screen, reached from mode 9 through performSelector2 or from mailView and
            // the screen tap; the sound plays only while input is accepted.
            case 24: {
                if (m_pEngine.FLAG(2610)) {
                    m_pEngine.playEFF("SGSE164", 100, 2, false);
                }

                AnimatedImageView sendMailView = new AnimatedImageView();
                sendMailView.setFrame(Rect2.make(0, 0, 200, 250));
                Bitmap image = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);
                canvas.drawBitmap(Texture.load(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0 ? String.format("message%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)) : "message").getBitmap(), 0, 85, paint_);
                paint_.setColor(0xFFFF0000);

                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1 || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    paint_.setColor(0xFFFFFFFF);
                }
                if (langIndex == 0) {
                    text = "\u30e1\u30fc\u30eb\u3092\u9001\u4fe1\u3057\u307e\u3057\u305f";
                } else if (1 == langIndex) {
                    text = "You sent a mail.";
                } else if (2 == langIndex) {
                    text = "\uba54\uc77c\uc744 \ubcf4\ub0c8\uc2b5\ub2c8\ub2e4.";
                }
                canvas.drawText(text, Layout.PHONE_RECT33.origin.x, Layout.PHONE_RECT33.origin.y, paint_);

                sendMailView.setImage(Texture.fromBitmap(image));
                displayView.addSubview(sendMailView);
                byte[] array = m_pEngine.m_database.mailFlag;
                int n = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                // If the source mail in 3307 had bit 8, it gets 0x10 and loses 8, so flags 0x09
                // become 0x11 and mailView no longer offers a reply; the reply mail in 3317 gets
                // bit 1, which makes PhoneInit list it when it runs at the end of this case.
                if (n != 65535 && GlobalMacro.intToBoolean(array[n] & 8)) {
                    array[n] |= 0x10;
                    array[n] &= ~8;
                    array[GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3317, 0, 0))] |= 1;
                }
                m_pEngine.m_database.setUnreadAllMail(m_pEngine);
                // Flag 2602 is cleared, which mode 39 needs to offer mail, and flag 2615 is set as
                // button 12300 does.
                m_pEngine.setFlag(2602, false);
                m_pEngine.setFlag(2620, false);
                m_pEngine.setFlag(2615, true);
                PhoneInit();
            }
            break;
            case 25: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                AnimatedImageView busyAnimation = new AnimatedImageView();
                busyAnimation.setFrame(Layout.PHONE_RECT34);
                for (int i = 1; i <= 7; i++) {
                    busyAnimation.addAnimationImages("phone_busy_0" + i, "icons");
                }
                busyAnimation.setAnimationDuration(0.5f);
                displayView.addSubview(busyAnimation);
                busyAnimation.startAnimating();
                cancelButton.setVisible(false);
            }
            break;
            case 26:
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                cancelButton.setVisible(false);
                break;
            // Send and save submenu, returned through subView; variable 3347 selects the
            // highlighted button, and 12312 leads to the sending screen, mode 9.
            case 34: {
                int status = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3347, 0, 0));
                AnimatedImageView sendMenu = new AnimatedImageView();
                Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    canvas.drawBitmap(Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10))).getBitmap(), 15, 100, paint_);
                } else {
                    canvas.drawBitmap(Texture.load("phone_submenu").getBitmap(), 15, 100, paint_);
                }
                sendMenu.initWithImage(Texture.fromBitmap(bitmap));

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT35);
                if (langIndex == 0) {
                    text = "\u9001\u4fe1\u3059\u308b";
                } else if (1 == langIndex) {
                    text = "Send";
                } else if (2 == langIndex) {
                    text = "\ubcf4\ub0b4\uae30";
                }
                button.setButtonTitle(text, state);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    button.setTitleColor(Color2.white, state);
                }
                if (m_pEngine.FLAG(2610)) {
                    button.setSelected(false);
                } else if (status == 0) {
                    button.setSelected(true);
                }
                sendMenu.addSubview(button);
                button.setTag(12312);
                button.delegate = this;

                buttonTwo = new PhoneButton();
                buttonTwo.initWithFrame(Layout.PHONE_RECT36);
                if (langIndex == 0) {
                    text = "\u4fdd\u5b58\u3059\u308b";
                } else if (1 == langIndex) {
                    text = "Save";
                } else if (2 == langIndex) {
                    text = "\uc800\uc7a5\ud558\uae30";
                }
                buttonTwo.setButtonTitle(text, state);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    buttonTwo.setTitleColor(Color2.white, state);
                }
                if (m_pEngine.FLAG(2610)) {
                    buttonTwo.setSelected(false);
                } else if (status == 1) {
                    buttonTwo.setSelected(true);
                }
                sendMenu.addSubview(buttonTwo);
                buttonTwo.setTag(12311);
                buttonTwo.delegate = this;
                subView = sendMenu;
            }
            break;
            // Returning false here makes setMode keep the previous mode, as
            // didSelectRowAtIndexPath can enter this mode for an address that the flags do not
            // allow.
            case 39: {
                if (!m_pEngine.FLAG(2603) && !m_pEngine.FLAG(2602)) {
                    return false;
                }
                AnimatedImageView callMenu = new AnimatedImageView();
                callMenu.setFrame(Rect2.make(0, 0, 200, 250));
                Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    canvas.drawBitmap(Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10))).getBitmap(), 15, 100, paint_);
                } else {
                    canvas.drawBitmap(Texture.load("phone_submenu").getBitmap(), 15, 100, paint_);
                }
                callMenu.setImage(Texture.fromBitmap(bitmap));
                // buttonIndex is 1 when the call button exists and 0 otherwise, and PHONE_RECT38
                // takes it as the mail button's slot, so the mail button takes the first slot when
                // alone.
                int buttonIndex;
                if (m_pEngine.FLAG(2603)) {
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT37);
                    if (langIndex == 0) {
                        text = "\u96fb\u8a71\u767a\u4fe1";
                    } else if (1 == langIndex) {
                        text = "Telephone Call";
                    } else if (2 == langIndex) {
                        text = "\uc804\ud654\ud558\uae30";
                    }
                    button.setButtonTitle(text, state);
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        button.setTitleColor(Color2.white, state);
                    }
                    if (m_pEngine.FLAG(2610)) {
                        button.setSelected(false);
                    } else {
                        button.setSelected(true);
                    }
                    button.setTag(12299);
                    button.delegate = this;
                    callMenu.addSubview(button);
                    buttonIndex = 1;
                } else {
                    buttonIndex = 0;
                }
                if (m_pEngine.FLAG(2602)) {
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT38(buttonIndex));
                    if (langIndex == 0) {
                        text = "\u30e1\u30fc\u30eb\u767a\u4fe1";
                    } else if (1 == langIndex) {
                        text = "Outgoing mail";
                    } else if (2 == langIndex) {
                        text = "\uba54\uc77c \ubcf4\ub0b4\uae30";
                    }
                    button.setButtonTitle(text, state);
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        button.setTitleColor(Color2.white, state);
                    }
                    if (m_pEngine.FLAG(2610)) {
                        button.setSelected(false);
                    } else {
                        button.setSelected(true);
                    }
                    button.setTag(12300);
                    button.delegate = this;
                    callMenu.addSubview(button);
                }
                subView = callMenu;
            }
            break;
            // Clears the display and hides cancel; getBackgroundImage returns null for this mode.
            case 99:
                cancelButton.setVisible(false);
                displayView.removeAllChildren(true);
                break;
            // Wallpaper submenu panel at (15,90), sized to the submenu texture and tagged 1000,
            // over the list that is still showing; Preview sends 12317 (mode 105) and Setting
            // sends 12318, which applies the wallpaper.
            case 100: {
                Texture submenuBackgroundTex = Texture.load("phone_submenu");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    submenuBackgroundTex = Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }
                // phone submenu
                subView = new AnimatedImageView();
                subView.setFrame(Rect2.make(15, 90, submenuBackgroundTex.getSize().width, submenuBackgroundTex.getSize().height));
                ((AnimatedImageView) subView).setImage(submenuBackgroundTex);
                subView.setTag(1000);

                PhoneButton button1 = new PhoneButton();
                button1.initWithFrame(Layout.PHONE_RECT39);
                if (langIndex == 0) {
                    text = "\u30d7\u30ec\u30d3\u30e6\u30fc";
                } else if (1 == langIndex) {
                    text = "Preview";
                } else if (2 == langIndex) {
                    text = "\ubbf8\ub9ac\ubcf4\uae30";
                }
                button1.setButtonTitle(text, state);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    button1.setTitleColor(Color2.white, state);
                }
                button1.setTag(12317);
                button1.delegate = this;
                ((AnimatedImageView) subView).addSubview(button1);

                button = new PhoneButton();
                button.initWithFrame(Layout.PHONE_RECT40);
                if (langIndex == 0) {
                    text = "\u8a2d\u5b9a";
                } else if (1 == langIndex) {
                    text = "Setting";
                } else if (2 == langIndex) {
                    text = "\uc124\uc815";
                }
                button.setButtonTitle(text, state);
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    button.setTitleColor(Color2.white, state);
                }
                tagtemp = 12318;
                button.setTag(tagtemp);
                button.delegate = this;
                ((AnimatedImageView) subView).addSubview(button);
            }
            break;
            case 101:
            case 102: {
                Texture submenuBackgroundTex = Texture.load("phone_submenu");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    submenuBackgroundTex = Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }

                // phone submenu
                subView = new AnimatedImageView();
                subView.setFrame(Rect2.make(15, 90, submenuBackgroundTex.getSize().width, submenuBackgroundTex.getSize().height));
                ((AnimatedImageView) subView).setImage(submenuBackgroundTex);
                subView.setTag(1000);

                // Row 0 gets only the Setting button at PHONE_RECT41; any other row gets the
                // listening button there and Setting moves to PHONE_RECT42. Mode 101 uses codes
                // 12319 and 12320, mode 102 uses 12321 and 12322.
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0)) == 0) {
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT41);
                } else {
                    PhoneButton button1 = new PhoneButton();
                    button1.initWithFrame(Layout.PHONE_RECT41);
                    if (langIndex == 0) {
                        text = "\u8a66\u8074";
                    } else if (1 == langIndex) {
                        text = "Trial Listening";
                    } else if (2 == langIndex) {
                        text = "\ubbf8\ub9ac\ub4e3\uae30";
                    }

                    button1.setButtonTitle(text, state);

                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        button1.setTitleColor(Color2.white, state);
                    }
                    button1.setTag(mode == 101 ? 12319 : 12321);
                    button1.delegate = this;

                    ((AnimatedImageView) subView).addSubview(button1);
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT42);
                }

                if (langIndex == 0) {
                    text = "\u8a2d\u5b9a";
                } else if (1 == langIndex) {
                    text = "Setting";
                } else if (2 == langIndex) {
                    text = "\uc124\uc815";
                }
                button.setButtonTitle(text, state);

                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    button.setTitleColor(Color2.white, state);
                }
                tagtemp = mode == 101 ? 12320 : 12322;
                button.setTag(tagtemp);
                button.delegate = this;
                ((AnimatedImageView) subView).addSubview(button);
            }
            break;
            case 103:
            case 104: {
                Texture submenuBackgroundTex = Texture.load("phone_submenu");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    submenuBackgroundTex = Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }

                // phone submenu
                subView = new AnimatedImageView();
                subView.setFrame(Rect2.make(15, 90, submenuBackgroundTex.getSize().width, submenuBackgroundTex.getSize().height));
                ((AnimatedImageView) subView).setImage(submenuBackgroundTex);
                subView.setTag(1000);

                // Same layout as the ring submenus: row 0 shows only Setting, other rows add the
                // first button above it; mode 103 uses codes 12323 and 12324, mode 104 uses 12325
                // and 12326.
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0)) == 0) {
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT43);
                } else {
                    PhoneButton button1 = new PhoneButton();
                    button1.initWithFrame(Layout.PHONE_RECT44);
                    button1.setButtonTitle("\u30d0\u30a4\u30d6\u78ba\u8a8d", state);
                    if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                            || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                        button1.setTitleColor(Color2.white, state);
                    }
                    button1.setTag(mode == 103 ? 12323 : 12325);
                    button1.delegate = this;
                    ((AnimatedImageView) subView).addSubview(button1);
                    button = new PhoneButton();
                    button.initWithFrame(Layout.PHONE_RECT45);
                }

                if (langIndex == 0) {
                    text = "\u8a2d\u5b9a";
                } else if (1 == langIndex) {
                    text = "Setting";
                } else if (2 == langIndex) {
                    text = "\uc124\uc815";
                }
                button.setButtonTitle(text, state);

                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    button.setTitleColor(Color2.white, state);
                }

                tagtemp = mode == 103 ? 12324 : 12326;
                button.setTag(tagtemp);
                button.delegate = this;
                ((AnimatedImageView) subView).addSubview(button);
            }
            break;
            // Full-screen wallpaper preview; the zero-size button only fills subView, so nothing
            // else is drawn over the background.
            case 105: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);

                PhoneButton emptyButton = new PhoneButton();
                emptyButton.initWithFrame(Rect2.make(0, 0, 0, 0));
                subView = emptyButton;
            }
            break;
            // Confirmation panel after a setting is applied, at (16,90) over the list, with a
            // multiline label whose text depends on the mode; modes 112 and 114 use fixed strings
            // whatever the language.
            case 106:
            case 108:
            case 110:
            case 112:
            case 114: {
                displayView.setTag(1000);
                Texture submenuBackgroundTex = Texture.load("phone_submenu");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    submenuBackgroundTex = Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }

                // phone submenu
                subView = new AnimatedImageView();
                subView.setFrame(Rect2.make(16, 90, submenuBackgroundTex.getSize().width, submenuBackgroundTex.getSize().height));
                ((AnimatedImageView) subView).setImage(submenuBackgroundTex);

                TextLayer textLabel = new TextLayer();
                textLabel.setFrame(Layout.PHONE_RECT49);
                textLabel.setTextColor(Color2.black);
                textLabel.setAlignment(TextAlignment.LEFT);
                textLabel.setMultiline(true);
                textLabel.setFont("DroidSans", 16.0f);

                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
                        || GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
                    textLabel.setTextColor(Color2.white);
                }

                switch (mode) {
                    case 108:
                        if (langIndex == 0) {
                            text = "\u97f3\u58f0\u7740\u4fe1\u97f3\u306e\u8a2d\u5b9a\n\u3092\u5909\u66f4\u3057\u307e\u3057\u305f";
                        } else if (1 == langIndex) {
                            text = "You changed the setting\nof the ringtone for call.";
                        } else if (2 == langIndex) {
                            text = "\uc74c\uc131 \ucc29\uc2e0\uc74c\uc758 \uc124\uc815\uc744\n\ubcc0\uacbd\ud588\uc2b5\ub2c8\ub2e4.";
                        }
                        textLabel.text = text;
                        break;
                    case 110:
                        if (langIndex == 0) {
                            text = "\u30e1\u30fc\u30eb\u7740\u4fe1\u97f3\u306e\u8a2d\u5b9a\n\u3092\u5909\u66f4\u3057\u307e\u3057\u305f";
                        } else if (1 == langIndex) {
                            text = "You changed the setting\nof the ringtone for mail.";
                        } else if (2 == langIndex) {
                            text = "\uba54\uc77c \ucc29\uc2e0\uc74c\uc758 \uc124\uc815\uc744\n\ubcc0\uacbd\ud588\uc2b5\ub2c8\ub2e4.";
                        }
                        textLabel.text = text;
                        break;
                    case 106:
                        if (langIndex == 0) {
                            text = "\u58c1\u7d19\u306e\u8a2d\u5b9a\u3092\u5909\u66f4\u3057\n\u307e\u3057\u305f";
                        } else if (1 == langIndex) {
                            text = "The wallpaper setting\nwas changed.";
                        } else if (2 == langIndex) {
                            text = "\ubcbd\uc9c0\uc758 \uc124\uc815\uc744\n\ubcc0\uacbd\ud588\uc2b5\ub2c8\ub2e4.";
                        }
                        textLabel.text = text;
                        break;
                    case 112:
                        text = "\u97f3\u58f0\u7740\u4fe1\u6642\u306e\u30d0\u30a4\u30d6\n\u30d1\u30bf\u30fc\u30f3\u306e\u8a2d\u5b9a\u3092\u5909\u66f4\n\u3057\u307e\u3057\u305f";
                        textLabel.text = text;
                        break;
                    case 114:
                        text = "\u30e1\u30fc\u30eb\u7740\u4fe1\u6642\u306e\u30d0\u30a4\u30d6\n\u30d1\u30bf\u30fc\u30f3\u306e\u8a2d\u5b9a\u3092\u5909\u66f4\n\u3057\u307e\u3057\u305f";
                        textLabel.text = text;
                        break;
                }
                ((AnimatedImageView) subView).addSubview(textLabel);
            }
            break;
            // Trial listening plays ringTable row 3344 as background music at 100, using MailRing
            // in mode 109 and PhoneRing in mode 107; the clock is reset, and unschedule comes
            // before schedule so re-entering the mode keeps one timer.
            case 107:
            case 109: {
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                musicClockStartTime = 0.0f;

                AnimatedImageView animationPhone = new AnimatedImageView();
                animationPhone.setFrame(Layout.PHONE_RECT46);
                for (int i = 1; i <= 7; i++) {
                    animationPhone.addAnimationImages("phone_busy1_0" + i, "icons");
                }

                animationPhone.setAnimationDuration(0.5f);
                displayView.addSubview(animationPhone);
                animationPhone.startAnimating();

                musicClock = new TextLayer();
                musicClock.setFrame(Layout.PHONE_RECT48);
                musicClock.setTextColor(Color2.white);
                musicClock.setAlignment(TextAlignment.LEFT);
                musicClock.setFont("DroidSans", 32.0f);
                musicClock.text = "00:00:00";
                displayView.addSubview(musicClock);
                int ringID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                text = GlobalMacro.toStringAny(((HashMap) ringTable.get(ringID)).get(mode == 109 ? "MailRing" : "PhoneRing"));
                m_pEngine.playBGM(text, 100);
                unschedule("musicTimerProc");
                schedule("musicTimerProc", 1.0f);
            }
            break;
            case 111:
            case 113: {
                // The tag-1000 child must exist when this runs, since it is removed through
                // getChild without a null check; then the chosen vibration row from 3344 is
                // played.
                displayView.setTag(1000);
                // The vibration test takes the place of the submenu (tag 1000) of mode 103 or 104
                displayView.getChild(1000).removeFromParentAndCleanup(true);
                Texture submenuBackgroundTex = Texture.load("phone_submenu");
                if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
                    submenuBackgroundTex = Texture.load(String.format("phone_submenu%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10)));
                }
                AnimatedImageView panelView = new AnimatedImageView();
                panelView.setFrame(Rect2.make(16, 90, submenuBackgroundTex.getSize().width, submenuBackgroundTex.getSize().height));
                panelView.setImage(submenuBackgroundTex);

                TextLayer label = new TextLayer();
                label.setFrame(Layout.PHONE_RECT50);
                label.setTextColor(Color2.black);
                label.setFont("DroidSans", 20.0f);
                label.text = "\u30d0\u30a4\u30d6\u30c6\u30b9\u30c8";
                panelView.addSubview(label);
                displayView.addSubview(panelView);

                int vibrationID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                m_pEngine.playVib(vibrationID);
            }
            break;
            // Attachment playback: the nCurrentAttach-th value in the attachment's "data" list is
            // an index into phoneRingData. Setting that ring's flag and adding it to ringTable if
            // absent makes it appear in the ring lists at once, and a table of 12 entries submits
            // achievement 32; a full-screen button sends taps to touchBegan, which moves on to the
            // next attachment.
            case 115: {
                TitledButton titledButton = new TitledButton();
                titledButton.setFrame(Rect2.make(0, 0, 200, 250));
                titledButton.setImage(getBackgroundImage(), state);
                titledButton.addTarget(this, "touchBegan");
                displayView.setImage(getBackgroundImage());
                displayView.removeAllChildren(true);
                displayView.addSubview(titledButton);
                musicClockStartTime = 0.0f;

                AnimatedImageView animationPhone = new AnimatedImageView();
                animationPhone.setFrame(Layout.PHONE_RECT46);
                for (int i = 1; i <= 7; i++) {
                    animationPhone.addAnimationImages("phone_busy1_0" + i, "icons");
                }

                animationPhone.setAnimationDuration(0.5f);
                displayView.addSubview(animationPhone);
                animationPhone.startAnimating();

                musicClock = new TextLayer();
                musicClock.setFrame(Layout.PHONE_RECT48);
                musicClock.setAlignment(TextAlignment.LEFT);
                musicClock.setTextColor(Color2.white);
                musicClock.setFont("DBLCDTempBlack", 32.0f);
                musicClock.text = "00:00:00";
                displayView.addSubview(musicClock);
                int mailRowID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                int attach = PhoneMailView.MailData.getMailAttach(m_pEngine.m_database.getMail(mailRowID));
                int ringID = GlobalMacro.ObjectToInt(((ArrayList) m_pEngine.m_database.getAttach(attach).get("data")).get(nCurrentAttach));
                HashMap ringData = (HashMap) m_pEngine.m_database.phoneRingData.get(ringID);
                int flagId = GlobalMacro.ObjectToInt(ringData.get("flag"));
                m_pEngine.SET_FLAG(flagId, true);

                text = GlobalMacro.toStringAny(ringData.get("PhoneRing"));
                if (!ringTable.contains(ringData)) {
                    ringTable.add(ringData);
                }
                if (ringTable.size() == 12) {
                    m_pEngine.submitAchievement(32);
                }
                m_pEngine.playBGM(text, 100);
                unschedule("musicTimerProc");
                schedule("musicTimerProc", 1.0f);
            }
            break;
            case 116: {
                // The web view is placed in world coordinates 2 pixels right of displayView and 50
                // below its top. Its width scales the display width by screen height / 480 times
                // 1.56, so a 720-pixel-high screen gives 200 * 720 / 480 * 1.56 = 468.
                pointtemp = convertToWorldSpace(displayView.getPosition().x + displayView.getContentSize().width + 2.0f, displayView.getPosition().y + 50.0f);
                int h = GameRenderer.activity.getWindowManager().getDefaultDisplay().getHeight();
                displayView.removeAllChildren(true);
                displayView.setImage(getBackgroundImage());
                float scaleH = 1.56f;
                int width = (int) (displayView.getContentSize().width * h / 480.0f * scaleH);
                m_pEngine.loadPhoneWebView(pointtemp, width);
                m_bWebViewShow = true;
            }
            break;
        }
        // Attached after the switch, so submenu panels sit above the children left from the
        // previous mode.
        if (subView != null) {
            displayView.addSubview(subView);
        }
        // Stores the drawn mode in variable 3302; open() redraws it through performSelector,
        // capturePhoneDisplay checks it for 12, and close() resets it to 0 unless the mode is 22.
        m_pEngine.setOnlyVarValue(3302, mode);
        return true;
    }
    /**
     * Reads the address row's ID key through GlobalMacro.ObjectToInt; didSelectRowAtIndexPath and
     * phoneGetAdrMenuInfo use the result to look up the address in the database.
     */
    public int getAddressID(Hashtable<String, Object> address)
    {
        return (GlobalMacro.ObjectToInt(address.get("ID")));
    }

    /**
     * Returns the Name key as a string; drawTableCell and the call screens draw it.
     */
    public String getAddressName(Hashtable<String, Object> address)
    {
        return (GlobalMacro.toStringAny(address.get("Name")));
    }

    public String getAddressPhoneNumber(Hashtable<String, Object> address)
    {
        return (GlobalMacro.toStringAny(address.get("PhoneNumber")));
    }

    /**
     * Lays out the view and returns this: the animation layer over the whole frame, the hidden
     * 200x250 display at (32,67), and the cancel button at (32,88) with code 12308. m_pEngine is
     * assigned after the tables are created but before setInteractionEnable, which reads
     * m_pEngine.m_pDisplay, so that order must be kept.
     */
    public Object initWithEngine(GameEngine engine, Rect2 rect2)
    {
        setFrame(rect2);

        m_vwAnimation = new AnimatedImageView();
        m_vwAnimation.setFrame(0, 0, getFrame().size.width, getFrame().size.height);
        addSubview(m_vwAnimation);

        displayView = new AnimatedImageView();
        displayView.setFrame(Rect2.make((float) 32f, 67f, 200f, 250f));
        addSubview(displayView);

        displayView.setVisible(false);

        cancelButton = new PhoneButton();
        cancelButton.initWithFrame(Rect2.make((float) 32f, 88f, 50f, 25f));
        Texture t = Texture.load("cancel");
        cancelButton.setImage(t, ViewState.Normal);
        addSubview(cancelButton);
        cancelButton.setTag(12308);
        cancelButton.delegate = this;
        cancelButton.setVisible(true);

        stateStack = new Vector();

        sendMailBox = new Vector();
        receiveMailBox = new Vector();
        addressBook = new Vector();
        ringTable = new Vector();
        wallpaperTable = new Vector();

        m_pEngine = engine;

        setInteractionEnable(true);

        return this;
    }

    /**
     * PhoneMailView asks to open an attachment; it is handled as a screen tap, code 12307, with no
     * button, so the same flag and mode checks apply.
     */
    @Override
    public void mailAttach(PhoneMailView phoneMailView)
    {
        phoneButton(null, 12307);
    }

    /**
     * PhoneMailView reports a tap with a tag, where -1 means no reply choice. In mode 5 a mail
     * with bit 8 and without bit 0x10 stores the reply ID for that tag in 3317, measures it, and
     * pushes mode 19; otherwise 3317 becomes 999 and mode 19 opens only when the mail has an
     * attachment. In mode 22 it ends the phone session or starts sending, as the screen tap does.
     */
    @Override
    public void mailView(PhoneMailView phoneMailView, int tag)
    {
        if (!m_pEngine.FLAG(2610))
        {
            return;
        }

        if (mode == 9)
        {
            return;
        }

        if (mode == 5)
        {
            int mailID;
            Hashtable<String, Object> mailData;

            mailID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
            mailData = m_pEngine.m_database.getMail(mailID);

            if ((GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailID] & 8))
                && (!(GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailID]
                    & 0x10)) && tag != -1))
            {

                int reply;

                reply = PhoneMailView.MailData.getMailReply(mailData, tag);
                m_pEngine.SET_VAR_INT_VALUE(3317, 0, 0, reply);

                phoneSetMailViewInfo2();

                setMode(19);

            }
            else
            {

                m_pEngine.SET_VAR_INT_VALUE(3317, 0, 0, 999);

                if (PhoneMailView.MailData.getMailAttach(mailData) != 999)
                {
                    setMode(19);
                }
            }
        }
        else if (mode == 22)
        {
            if ((m_pEngine.getFlag(449)) && (m_pEngine.getFlag(451)))
            {
                // both flags set: leave the phone and continue the script
                m_pEngine.setFlag(2610, false);
                m_pEngine.setFlag(2615, true);
                m_pEngine.runScript();
            }
            else
            {
                setModeWithOutSaveState(9);
            }

            m_pEngine.submitAchievement(25);
        }
    }

    /**
     * Runs every second in the music modes and shows the total as hours, minutes and seconds; e.g.
     * 3725.4 accumulated seconds truncate to 3725, giving 1 hour, (3725 % 3600) / 60 = 2 minutes
     * and 5 seconds, shown as 01:02:05.
     */
    public void musicTimerProc(float elap)
    {
        float startTime;
        startTime = this.musicClockStartTime;
        this.musicClockStartTime = startTime + elap;

        int elapsedTime;
        int seconds;
        int hours;
        int minutes;

        // get elapsed time.
        elapsedTime = (int) (this.musicClockStartTime);
        hours = elapsedTime / 3600;

        minutes = (elapsedTime % 3600) / 60;
        seconds = elapsedTime % 60;
        // update clock text
        musicClock.text = (String.format("%02d:%02d:%02d", hours, minutes, seconds));
    }

    /**
     * Row count for the list in the current mode, used by drawTableCell and drawDisplayView; modes
     * 17 and 18 have a fixed 4 type rows, and any mode that is not a list returns 0, so no rows
     * are drawn.
     */
    public int numberOfRowsInSection()
    {
        Vector returnArray;
        int returnValue;

        switch (this.mode)
        {
        case 2:
            returnArray = sendMailBox;
            break;
        case 3:
            returnArray = receiveMailBox;
            break;
        case 6:
            returnArray = addressBook;
            break;
        case 14:
            returnArray = wallpaperTable;
            break;
        case 15:
        case 16:
            returnArray = ringTable;
            break;
        case 17:
        case 18:
            returnArray = null;
            returnValue = 4;

            return (returnValue);

        case 1:
        default:
            returnValue = 0;

            return (returnValue);
        }

        returnValue = returnArray.size();

        return (returnValue);
    }

    /**
     * Opens the phone: it rebuilds the tables, clears the mode history, starts the theme's opening
     * animation, clears the dial number in 2250, and schedules performSelector after 0.2 s to draw
     * the mode stored in variable 3302.
     */
    public void open()
    {
        cancelButton.setIsTouchEnabled(true);
        if (m_pEngine.FLAG(1600))
        {
            // Flag 1600 is cleared whenever it is set, so it never stays set across an opening.
            m_pEngine.SET_FLAG(1600, false);
        }

        displayView.setVisible(false);
        cancelButton.setVisible(false);

        PhoneInit();

        stateStack = new Vector();

        int v;

        // opening animation type
        v = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0));

        // Variable 3356 selects the theme: 0 plays frames phone01 to phone04 once over 0.2 s, and
        // 1 to 4 fade in a single image named from v * 10 (v = 3 gives phone30) with scripts
        // disabled until drawDisplay re-enables them.
        switch (v)
        {
        case 0:

            m_vwAnimation.stopAnimating();
            m_vwAnimation.removeAnimationImage();
            m_vwAnimation.setOpacity(255);

            displayView.setFrame(Rect2.make((float) 32f, 67f, 200f, 250f));
            cancelButton.setFrame(Rect2.make((float) 32f, 88f, 50f, 25f));

            for (int i = 1; i <= 4; i++)
            {
                m_vwAnimation.addAnimationImages(String.format("phone%02d", i),
                        "icons");
            }
            m_vwAnimation.setImage(Texture.load("phone00"));
            m_vwAnimation.setAnimationRepeatCount(1);
            m_vwAnimation.setAnimationDuration(0.2f);
            m_vwAnimation.startAnimating();
            break;

        case 1:
        case 2:
        case 3:
        case 4:
            // Themes 1 to 4 shift the display and cancel button one pixel right, and the cancel
            // button two pixels up, against theme 0.
            displayView.setFrame(Rect2.make((float) 33f, 67f, 200f, 250f));
            cancelButton.setFrame(Rect2.make((float) 33f, 86f, 50f, 25f));

            Texture img = Texture.load(String.format("phone%d", v * 10));
            m_vwAnimation.initWithImage(img);
            m_vwAnimation.setOpacity(0);
            AlphaToAction act1 = AlphaToAction.action(0.2f, 255);
            m_vwAnimation.runAction(act1);
            m_pEngine.m_bScriptRunDisable = true;
            break;

        default:
            break;
        }
        m_pEngine.SET_VAR_STRING_VALUE(2250, 0, 0, "");

        schedule("performSelector", 0.2f);
    }

    public void performSelector(float dt)
    {
        // Unscheduling first makes each of these callbacks run once, although schedule repeats
        // them at the given interval.
        unschedule("performSelector");
        drawDisplay(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3302, 0, 0)));

    }

    public void performSelector1(float dt)
    {
        unschedule("performSelector1");
        phoneCloseDelay();

    }

    public void performSelector2(float dt)
    {
        unschedule("performSelector2");
        drawDisplay(24);

    }
    /**
     * Handles every PhoneButton code, doing nothing unless flag 2610 is set or while the sending
     * screen (mode 9) is showing. Navigation codes write the variables that the next mode reads,
     * usually -1 to clear a highlight, and then call setMode; codes that step within a screen or
     * confirm a setting use setModeWithOutSaveState, so cancel skips them.
     */
    @Override
    public void phoneButton(PhoneButton button, int buttonCode)
    {
        if( !m_pEngine.FLAG( 2610 ) ) return;
        if( mode == 9 ) return;

        switch( buttonCode )
        {
        // Incoming box: 3303 remembers the choice for the mail menu's highlight, and the page and
        // row are reset so the list starts at the first mail.
        case 12290:
            m_pEngine.SET_VAR_INT_VALUE( 3303, 0, 0, 0 );
            m_pEngine.SET_VAR_INT_VALUE( 3306, 0, 0, 0 );
            m_pEngine.SET_VAR_INT_VALUE( 3305, 0, 0, 0 );
            setMode( 3 );
            m_pEngine.SET_FLAG( 2604, false );
            break;
        case 12291:
            m_pEngine.SET_VAR_INT_VALUE( 3303, 0, 0, 1 );
            m_pEngine.SET_VAR_INT_VALUE( 3306, 0, 0, 0 );
            m_pEngine.SET_VAR_INT_VALUE( 3305, 0, 0, 0 );

            setMode( 2 );
            break;
        // Entering the mail menu, address book and settings menu writes -1 to their highlight
        // variables, which matches none of the entries those screens test.
        case 12294:
            m_pEngine.SET_VAR_INT_VALUE( 3303, 0, 0, -1 );

            setMode( 1 );
            break;
        case 12295:
            m_pEngine.SET_VAR_INT_VALUE( 3321, 0, 0, -1 );

            setMode( 6 );
            break;
        case 12296:
            setMode( 116 );
            break;
        case 12297:
            m_pEngine.SET_VAR_INT_VALUE( 3343, 0, 0, -1 );
            setMode( 13 );
            break;
        // The attachment type decides where it opens: types 0, 1, 3 and 4 switch the game to phase
        // 502 and hand the attachment to the display's attachment view, type 2 stays on the phone
        // in mode 115, and other types do nothing.
        case 12298:
        {
            int nMailID = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3307, 0, 0 ) );
            Hashtable mailData =m_pEngine. m_database.getMail( nMailID );
            int nAttach = PhoneMailView.MailData.getMailAttach( mailData );
			int nType = GlobalMacro.ObjectToInt( m_pEngine.m_database.getAttach( nAttach ).get("type") );
			
            switch( nType )
            {
            case 0:
            case 1:
            case 3:
            case 4:
                m_pEngine.setGamePhase( 502 );
                m_pEngine. m_pDisplay.setPhoneAttachMode( PhoneAttachView.ATT_MODE_MAMUAL, nAttach );
                break;
            case 2:
                // attached images are shown inside the phone, starting with the first one
                nCurrentAttach = 0;
                setModeWithOutSaveState( 115 );
                break;
            default: break;
            }
        }
            break;
            
        // Call and mail requests hand control to the scripts: they set 2614 or 2615, clear 2610 so
        // the phone ignores input, set 2611, and set 2609 to true for a call and false for mail.
        case 12299:
            m_pEngine.SET_FLAG(2614, true);
            m_pEngine.SET_FLAG(2610,false);
            m_pEngine.SET_FLAG(2611,true);
            m_pEngine.SET_FLAG(2609,true);
            break;
        case 12300:
            m_pEngine.SET_FLAG(2615, true);
            m_pEngine.SET_FLAG(2610,false);
            m_pEngine.SET_FLAG(2611,true);
            m_pEngine.SET_FLAG(2609,false);
            break;
        // Each settings list starts with 3344 at -1 so no row is selected until one is tapped.
        case 12301:
            m_pEngine.SET_VAR_INT_VALUE( 3344, 0, 0, -1 );
            setMode( 14 );
            break;
        case 12302:
            m_pEngine.SET_VAR_INT_VALUE( 3344, 0, 0, -1 );
            setMode( 15 );
            break;
        case 12303:
            m_pEngine.SET_VAR_INT_VALUE( 3344, 0, 0, -1 );
            setMode( 16 );
            break;
        case 12304:
            m_pEngine.SET_VAR_INT_VALUE( 3344, 0, 0, -1 );
            setMode( 17 );
            break;
        case 12305:
            m_pEngine.SET_VAR_INT_VALUE( 3344, 0, 0, -1 );
            setMode( 18 );
            break;
            
        // A tap on the screen, sent here by touchBegan and mailAttach, acts according to the
        // current mode.
        case 12307:
            if( mode == 0 )
            {
                m_pEngine.SET_VAR_INT_VALUE( 3312, 0, 0, -1 );
                setMode( 20 );
                // With new mail waiting, the tap goes from the menu through the mail menu to the
                // incoming box; each setMode pushes, so cancel walks back 3, 1, 20, 0. The ring
                // sound and vibration are stopped.
                if( m_pEngine.FLAG( 2604 ) )
                {
                    m_pEngine.SET_VAR_INT_VALUE( 3312, 0, 0, 0 );
                    m_pEngine.SET_VAR_INT_VALUE( 3303, 0, 0, 0 );
                    setMode( 1 );
                    m_pEngine.SET_VAR_INT_VALUE( 3303, 0, 0, 0 );
                    m_pEngine.SET_VAR_INT_VALUE( 3306, 0, 0, 0 );
                    m_pEngine.SET_VAR_INT_VALUE( 3305, 0, 0, 0 );
                    setMode( 3 );
                    m_pEngine.removeSound( 1, 2 );
                    m_pEngine.stopVibration();
                }
                // An incoming call is answered by moving flags: 2605 off, 2607 on, input off
                // through 2610, and 2611 on.
                if( m_pEngine.FLAG( 2605 ) )
                {
                    m_pEngine.SET_FLAG(2605, false);
                    m_pEngine.SET_FLAG(2607, true);
                    m_pEngine.SET_FLAG(2610, false);
                    m_pEngine.SET_FLAG(2611, true);
                    m_pEngine.SET_FLAG(2609, false);
                }
            }
            else if( mode == 22 )
            {
                // In the reply view, flags 449 and 451 together end the phone session and resume
                // the script; otherwise setMode shows the sending screen, mode 9.
                if( m_pEngine.getFlag( 449 ) && m_pEngine.getFlag( 451 ) )
                {
                    m_pEngine.setFlag( 2610, false );
                    m_pEngine.setFlag( 2615, true );
                    m_pEngine.runScript();
                }
                else
                {
                    setMode( 9 );
                }
            }
            else if( mode == 24 )
            {
                restoreMode();
            }
            else if( mode == 115 )
            {
                // step to the next attached image, if there is one
                nCurrentAttach++;
                // The attachment list is read again for its size; past the last entry the mode is
                // not redrawn, so the last attachment keeps playing while nCurrentAttach stays
                // past the end.
                int nMailID = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3307, 0, 0 ) );
                int nAttach = PhoneMailView.MailData.getMailAttach( m_pEngine.m_database.getMail( nMailID ) );
                ArrayList attachList = (ArrayList) m_pEngine.m_database.getAttach( nAttach ).get("data");
                if( nCurrentAttach < attachList.size() )
                {
                    setModeWithOutSaveState( 115 );
                }
            }
            break;
            
        case 12308:
            // Cancel first undoes what the current mode started: music is stopped and the music
            // from variable 500 restored, and vibration is stopped.
            if( mode == 109 || mode == 107 || mode == 115 )
            {
                unschedule("musicTimerProc");
                m_pEngine.playBGM( (Vector)m_pEngine.getValueForVariable( 500 ) ); 
            }
            if( mode == 111 || mode == 113 )
                m_pEngine.stopVibration();
            
            // The sent screen ignores cancel; a screen tap (12307) is what leaves it.
            if( mode == 24 )
                break;
            
            if( m_bWebViewShow )
                m_pEngine.removePhoneWebView();
            
            restoreMode();
            break;
            
        case 12310:
            // Reply opens at its first line: 3318 is set to 0 before mode 22 reads it.
            m_pEngine.setOnlyVarValue( 3318, 0 );
            setModeWithOutSaveState( 22 );
            break;
            
        case 12312:
            setModeWithOutSaveState( 9 );
            break;
            
        case 12313:
        {
            // userInfo is the mail shown in mode 5. mailCounter starts at 1, so when the loop
            // stops at its index i the counter is i + 1, the next mail: index 14 gives 15, stored
            // as 3305 = 1 and 3306 = 5. This button is disabled on the last mail.
            Hashtable userInfo = (Hashtable)button.userInfo;
            
            // position of the mail after the tapped one, as page and row
            int mailCounter = 1;
            
            for(int i=0; i < receiveMailBox.size();i++)
            {
                if( PhoneMailView.MailData.getMailID((Hashtable)receiveMailBox.get(i)) == PhoneMailView.MailData.getMailID(userInfo))
                    break;
                mailCounter++;
            }
            
            m_pEngine.SET_VAR_INT_VALUE( 3305,0,0,mailCounter/10);
            m_pEngine.SET_VAR_INT_VALUE( 3306,0,0,mailCounter%10);
            
            m_pEngine.SET_VAR_INT_VALUE( 3313, 0, 0, 0 );
            phoneGetMailInfo();
            setModeWithOutSaveState( 5 );
        }
            break;
            
        case 12314:
        {
            // Starting at -1 gives i - 1, the previous mail: index 10 gives 9, stored as 3305 = 0
            // and 3306 = 9; the button is disabled on the first mail, where the result would be
            // -1.
            Hashtable userInfo = (Hashtable)button.userInfo;
            
            // position of the mail before the tapped one, as page and row
            int mailCounter = -1;
            
            for(int i=0; i < receiveMailBox.size();i++)
            {
                if( PhoneMailView.MailData.getMailID((Hashtable)receiveMailBox.get(i)) == PhoneMailView.MailData.getMailID(userInfo))
                    break;
                mailCounter++;
            }
            
            m_pEngine.SET_VAR_INT_VALUE( 3305,0,0,mailCounter/10);
            m_pEngine.SET_VAR_INT_VALUE( 3306,0,0,mailCounter%10);
            
            m_pEngine.SET_VAR_INT_VALUE( 3313, 0, 0, 0 );
            phoneGetMailInfo();
            setModeWithOutSaveState( 5 );
        }
            break;
            
        case 12315:
        {
            Hashtable userInfo = (Hashtable)button.userInfo;
            
            // Same next-mail count over sendMailBox, followed by phoneSetMailViewInfo so 3314
            // holds the new mail's line count before mode 4 is drawn.
            int m1 = 1;
            
            for(int i=0; i < sendMailBox.size();i++)
            {
                if( PhoneMailView.MailData.getMailID((Hashtable)sendMailBox.get(i)) == PhoneMailView.MailData.getMailID(userInfo))
                    break;
                m1++;
            }
            
            m_pEngine.SET_VAR_INT_VALUE( 3305,0,0,m1/10);
            m_pEngine.SET_VAR_INT_VALUE( 3306,0,0,m1%10);
            
            m_pEngine.SET_VAR_INT_VALUE( 3313, 0, 0, 0 );
            phoneGetMailInfo();
            phoneSetMailViewInfo();
            setModeWithOutSaveState( 4 );
        }
            break;
            
        case 12316:
        {
            Hashtable userInfo = (Hashtable)button.userInfo;
            
            // Previous-mail count over sendMailBox, starting at -1 as for incoming mail.
            int m1 = -1;
            
            for(int i=0; i < sendMailBox.size();i++)
            {
                if( PhoneMailView.MailData.getMailID((Hashtable)sendMailBox.get(i)) == PhoneMailView.MailData.getMailID(userInfo))
                    break;
                m1++;
            }
            
            m_pEngine.SET_VAR_INT_VALUE( 3305,0,0,m1/10);
            m_pEngine.SET_VAR_INT_VALUE( 3306,0,0,m1%10);
            
            m_pEngine.SET_VAR_INT_VALUE( 3313, 0, 0, 0 );
            phoneGetMailInfo();
            phoneSetMailViewInfo();
            setModeWithOutSaveState( 4 );
        }
            break;
            
        case 12317:
            setModeWithOutSaveState( 105 );
            break;
            
        case 12318:
            {
                // Applies the wallpaper row in 3344 to string variable 993, which the home screen
                // draws; achievement 27 is submitted only when the value actually changes.
                int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                
                HashMap videoInfo = (HashMap) wallpaperTable.get(pos);
                
                String strVideoName = GlobalMacro.toStringAny(videoInfo.get("image"));
                
                if( !GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(993, 0, 0)).equals(strVideoName) )
                {
                    m_pEngine.SET_VAR_STRING_VALUE(993, 0, 0, strVideoName );
                    m_pEngine.submitAchievement(27);
                }
                setModeWithOutSaveState(106);
            }
            break;
            
        case 12319:
            setModeWithOutSaveState(107);
            break;
            
        case 12320:
            {
                // Applies the ring row's PhoneRing name to string variable 994, the value the call
                // ring list marks; achievement 28 is submitted only on a change.
                int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                
                HashMap audioInfo = (HashMap) ringTable.get(pos);
                
                String strAudioName = GlobalMacro.toStringAny(audioInfo.get("PhoneRing"));
                
                if( !GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(994, 0, 0)).equals(strAudioName) )
                {
                    m_pEngine.SET_VAR_STRING_VALUE(994, 0, 0, strAudioName );
                    m_pEngine.submitAchievement(28);
                }
                setModeWithOutSaveState(108);
            }
            break;
            
        case 12321:
            setModeWithOutSaveState(109);
            break;
            
        case 12322:
            {
                // Same as the call ring, using the MailRing name and string variable 996.
                int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                
                HashMap audioInfo = (HashMap) ringTable.get(pos);
                
                String strAudioName = GlobalMacro.toStringAny(audioInfo.get("MailRing"));
                
                if( !GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(996, 0, 0)).equals(strAudioName) )
                {
                    m_pEngine.SET_VAR_STRING_VALUE(996, 0, 0,strAudioName );
                    m_pEngine.submitAchievement(28);
                }
                setModeWithOutSaveState(110);
            }
            break;
            
        case 12323:
            setModeWithOutSaveState(111);
            break;
            
        case 12324:
            {
                // Stores the chosen type row in variable 995, which the type list marks, then
                // shows the confirmation.
                int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                m_pEngine.SET_VAR_INT_VALUE(995, 0, 0, pos);
                setModeWithOutSaveState(112);
            }
            break;
            
        case 12325:
            setModeWithOutSaveState(113);
            break;
            
        case 12326:
            {
                // Stores the chosen type row in variable 997 for the second type list.
                int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                m_pEngine.SET_VAR_INT_VALUE(997, 0, 0, pos);
                setModeWithOutSaveState(114);
            }
            break;
        default:
            break;
        }

    }
	
		

	/**
	 * Finishes closing: the null image makes later close() calls return early, cancel stops taking
	 * touches, the view leaves its parent without cleanup so it can be added again, and scripts
	 * may run again.
	 */
	public void phoneCloseDelay() 
	    {
	        m_vwAnimation.setImage(null);
	        cancelButton.setIsTouchEnabled(false);
	        removeFromParentAndCleanup( false );
	        m_pEngine. m_pDisplay.drawFeatheringLayer();
	        m_pEngine. m_bScriptRunDisable = false;
	    }
	
	 /**
	  * Turns the address row in 3321 into its address ID in 3322; the row is checked only against
	  * the upper bound, so callers must store a row of 0 or more, as didSelectRowAtIndexPath does.
	  * The count in 3320 is refreshed either way.
	  */
	 public void phoneGetAdrMenuInfo()
	    {
	        int nPos = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3321, 0, 0) );
	        if( nPos < addressBook.size() )
	        {
	            Hashtable person = (Hashtable) addressBook.get(nPos);
	            m_pEngine.SET_VAR_INT_VALUE( 3322, 0, 0, getAddressID( person ) );
	        }

	        m_pEngine.SET_VAR_INT_VALUE( 3320, 0, 0, addressBook.size() );
	    }

	    /**
	     * Resolves the mail at page*10 + row in the box chosen by 3303 (0 incoming, otherwise
	     * outgoing) into 3307 and the box's page count into 3304. The page count rounds up, so 23
	     * mails give 3 pages. When the position is past the end both variables keep their old
	     * values.
	     */
	    public void phoneGetMailInfo()
	    {
	        int nLocation = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3303, 0, 0) );
	        
	        int nPageMail = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305, 0, 0) )*10 +
	            GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE( 3306, 0, 0) );
	        
	        if( nLocation == 0 )
	        {
	        	int iMailCount = (receiveMailBox.size()+10-1)/10;
	            if( nPageMail < receiveMailBox.size() )
	            {
	            	Hashtable hdMail = (Hashtable) receiveMailBox.get( nPageMail );
	                m_pEngine.SET_VAR_INT_VALUE( 3304, 0, 0, iMailCount );
	                m_pEngine.SET_VAR_INT_VALUE( 3307, 0, 0, PhoneMailView.MailData.getMailID( hdMail ) );
	            }
	        }
	        else
	        {
	        	int iMailCount = (sendMailBox.size()+10-1)/10;

	            if( nPageMail < sendMailBox.size() )
	            {
	                Hashtable hdMail = (Hashtable) sendMailBox.get( nPageMail );
	                m_pEngine.SET_VAR_INT_VALUE( 3304, 0, 0, iMailCount );
	                m_pEngine.SET_VAR_INT_VALUE( 3307, 0, 0, PhoneMailView.MailData.getMailID( hdMail ) );
	            }
	        }
	    }

	    public void phoneSDreset()
	    {

	    }

	    public void phoneSetMailViewInfo()
	    {
	        int id = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3307, 0, 0 ) );
	        // Mail IDs outside 0 to 645 store a line count of 3 without building a view.
	        if( id < 0 || id >= 646 )
	        {
	            m_pEngine.SET_VAR_INT_VALUE( 3314, 0, 0, 3 );
	            return;
	        }

	        Hashtable mail = m_pEngine.m_database.getMail( id );

	        PhoneMailView.MailData.getMailContent( mail );
	        
	        PhoneMailView mailView = new PhoneMailView();
	        mailView.initWithFrame( Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 5, m_pEngine );
	        // A throwaway mode-5 PhoneMailView lays out the mail so its row count can be stored in
	        // 3314 before the mail screen opens.
	        int format = mailView.setMailData( mail );
	        m_pEngine.SET_VAR_INT_VALUE( 3314, 0, 0, format );
	    }

	    public void phoneSetMailViewInfo2()
	    {
	        int id = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3317, 0, 0 ) );
	        // Same measurement for the reply mail in 3317, using the mode-22 layout and storing
	        // into 3319, with 2 for IDs outside 0 to 645.
	        if( id < 0 || id >= 646 )
	        {
	            m_pEngine.SET_VAR_INT_VALUE( 3319, 0, 0, 2 );
	        }
	        else
	        {
	            Hashtable mail = m_pEngine.m_database.getMail( id );
	            PhoneMailView.MailData.getMailContent( mail );

	            PhoneMailView mailView = new PhoneMailView();
	            mailView.initWithFrame( Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 22, m_pEngine );
	            int format = mailView.setMailData( mail );
	            m_pEngine.SET_VAR_INT_VALUE( 3319, 0, 0, format );
	        }

	       // Redraws the reply view when it is current; since the previous mode is then 22,
	       // setMode pushes nothing.
	       if ( mode == 22 )
	        {
		        setMode( 22 );
	        }
	    }

	    /**
	     * Goes back one screen: it pops the last mode from stateStack, or uses the home screen,
	     * mode 0, when the stack is empty, and redraws only while flag 2600 is set. Nothing is
	     * pushed, so repeated calls walk back through the history.
	     */
	    public void restoreMode()
	    {
	        if( stateStack.size() > 0 )
	        {
	            mode  = GlobalMacro.ObjectToInt( stateStack.lastElement() );
	            stateStack.remove(stateStack.size()-1);
	        }
	        else
	        {
	            mode = 0;
	        }

	        if( m_pEngine.FLAG( 2600 ) )
	        {
	            cancelButton.setVisible(true);
	            displayView.setVisible(true); 
	            drawPhoneDisplay();
	        }
	    }

	    public void setInteractionEnable( boolean bIsEnable )
	    {
	        // Without a phone trigger on the display there is nothing to fade, so the call does
	        // nothing.
	        if (m_pEngine.m_pDisplay.m_phoneTrigger == null)
	        {
	            return;
	        }
	        
	        // Fades the trigger over 2 s to full opacity when enabling and to 0 when disabling.
	        AlphaToAction  alphaAction= AlphaToAction.action( 2.0f, ( bIsEnable ? 255 : 0 ) );
	        
	        m_pEngine.m_pDisplay.m_phoneTrigger.runAction(alphaAction);
	    }

	    /**
	     * Switches to nMode and draws it while flag 2600 is set; when the flag is clear, mode
	     * still changes but nothing is drawn or pushed. After a successful draw the old mode is
	     * pushed only when input is accepted and the old mode is not 22, e.g. going from 20 to 1
	     * pushes 20. A failed draw restores the old mode.
	     */
	    public void setMode( int nMode )
	    {
	        int backupMode = mode;
	        mode = nMode;

	        if ( m_pEngine.FLAG( 2600 ) )
	        {
	        	cancelButton.setVisible(true);
	            displayView.setVisible(true);
	            if (drawPhoneDisplay())
	            {
	                if ( m_pEngine.FLAG( 2610 ) && backupMode != 22 )
	                {
	                    stateStack.add(backupMode);
	                }
	            }
	            else
	            {
	                mode = backupMode;
	            }
	        }
	    }

	    /**
	     * Like setMode but never touches stateStack, so cancel skips the screen; used for steps
	     * inside one screen, such as previous or next mail and the confirmations after a setting
	     * is applied.
	     */
	    public void setModeWithOutSaveState( int nMode )
	    {
	        int backupMode = mode;
	        mode = nMode;

	        if ( m_pEngine.FLAG( 2600 ) )
	        {
	        	cancelButton.setVisible(true);
	            displayView.setVisible(true);
	            if (!drawPhoneDisplay())
	            {
	                mode = backupMode;
	            }
	        }
	    }

	    /**
	     * Target of the full-screen buttons in modes 0, 22 and 115; with flags 2600 and 2610 both
	     * set, the tap is passed to phoneButton as code 12307.
	     */
	    public void touchBegan(Object unKnowObject)
	    {
	    	if (!m_pEngine.FLAG( 2600 ))
	    	{
	    		return;
	    	}
	    	if( !m_pEngine.FLAG( 2610 ) )
	        {
	            return;
	        }
	        phoneButton( null, 12307 );
	    }
	    

	/**
	 * Orders mails newest first. The key is MetaData[2] * 10000 + MetaData[3], so values 12 and
	 * 345 give 120345. Equal keys are ordered by MetaData[0] ascending, and an equal MetaData[0]
	 * returns -1 whichever order the two mails are given in.
	 */
	class mailBoxSort implements Comparator
	{
		final PhoneView phoneView;
	
		mailBoxSort()
		{
			phoneView = PhoneView.this;
		}
	
		@Override
		public int compare(Object object, Object object2) {
			Hashtable mail1 = (Hashtable)object;
			Hashtable mail2 = (Hashtable)object2;
			String[] metaArray1 = (String[])mail1.get("MetaData");
			// Both parts go through GlobalMacro.ObjectToInt, and the product is computed as an int
			// before it is stored in the long.
			long timestamp1 = GlobalMacro.ObjectToInt(metaArray1[2])*10000 + GlobalMacro.ObjectToInt(metaArray1[3]);
			String[] metaArray2 = (String[])mail2.get("MetaData");
			long timestamp2 = GlobalMacro.ObjectToInt(metaArray2[2])*10000 + GlobalMacro.ObjectToInt(metaArray2[3]);
			if(timestamp1 > timestamp2)
			{
				return -1;
			}else if (timestamp1 < timestamp2) {
				return 1;
			}else {
				if(GlobalMacro.ObjectToInt(metaArray1[0]) > GlobalMacro.ObjectToInt(metaArray2[0]))
				{
					return 1;
				}
				return -1;
			}
		}

	
	}

	/**
	 * Orders addressBook entries by their pronunciation strings with String.compareTo, which
	 * compares UTF-16 code units; rows in the address list, and the value in 3321, follow this
	 * order.
	 */
	class addressBookSort implements Comparator
	{
		final PhoneView phoneView;
	
		addressBookSort()
		{
			phoneView = PhoneView.this;
		}
	
		@Override
		public int compare(Object object, Object object2) {
			Hashtable addr1 = (Hashtable)object;
			Hashtable addr2 = (Hashtable)object2;
			String name1 = GlobalMacro.toStringAny(addr1.get("pronunciation"));
			String name2 = GlobalMacro.toStringAny(addr2.get("pronunciation"));
			return name1.compareTo(name2);
		}
	
	
	}
}
