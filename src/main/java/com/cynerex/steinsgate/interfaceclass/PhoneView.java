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

/**
 * Phone screen that draws its own list cells from the engine's mail, address, ring and wallpaper
 * tables. It also acts as delegate for PhoneButton and PhoneMailView.
 */
public class PhoneView extends UIViewDraw implements PhoneButton.PhoneButtonDelegate, PhoneMailView.PhoneMailViewDelegate
{        
	public GameEngine m_pEngine;
	
	/**
	 * Tags for the scroll view and its items.
	 */
	public static final int SCROLL_TAG = 10000;
	public static final int SCROLL_ITEM_TAG = 10001;

	public PhoneButton cancelButton;
    public TitledButton pickOutPhone;
    public TextLayer musicClock;
    public float musicClockStartTime;         
    
	public AnimatedImageView displayView;
	public AnimatedImageView subDisplay;
	public AnimatedImageView topView;
	public AnimatedImageView m_vwAnimation;
	public TitledButton selectedCell;

	public int nCurrentAttach;		// 現在のアタッチ

    // 各種テーブルの雛形
	public Vector addressBook;		// アドレス帳テーブル
    public Vector stateStack;		// 階層移動用の状態スタック
    public Vector sendMailBox;		// 送信BOXテーブル
    public Vector receiveMailBox;	// 受信BOXテーブル
    public Vector ringTable;		// 設定用着信音テーブル
	public Vector wallpaperTable;	// 設定用背景テーブル

    /**
     * Selects which table drawTableCell reads and how its rows are drawn.
     */
    public int mode;		// ステート
    
    public static boolean m_bWebViewShow = false;
    
    //*****************************************************************************
    // 画面のキャプチャを作成
    //*****************************************************************************
    @Override
    public Bitmap capture()
    {
    	Activity activity = GameRenderer.activity;
    	// The capture is always 800×480, whatever the size of the view.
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
		// Returns null when the table has no rows. Callers must handle a missing cell.
		if(numberOfRowsInSection()<1)
			return null;
		
		// Each cell carries two images. The first bitmap stays transparent for the Normal state,
		// and the second is filled orange for the Selected state. Both get the same icon and text.
		TitledButton cell = new TitledButton();
		Activity activity = GameRenderer.activity;
		Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
		Bitmap bitmap2 = Bitmap.createBitmap((int)width, (int)height,Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap2);
        Texture texture;
        String name;
		
    	switch(mode){
    	case 2:		// 送信BOXリスト表示
    		{
    			Hashtable table = (Hashtable)sendMailBox.get(index);
    			// An attach value of 999 joins date and sender with two spaces. Any other value
    			// puts the ₪ mark between them.
    			if(PhoneMailView.MailData.getMailAttach(table)==999)
    			{
    				name = String.format("%s  %s", PhoneMailView.MailData.getMailDate(table),PhoneMailView.MailData.getMailFromTo(table));
    			}else
    			{
    				name = String.format("%s ₪ %s", PhoneMailView.MailData.getMailDate(table),PhoneMailView.MailData.getMailFromTo(table));
    			}

    			canvas2.drawColor(Color.rgb(251,183,111));
    			canvas.drawColor(0);
    			
    			int mailIndex = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306,0,0));
        		// The selected row is a flat index of value 3305 times 10 plus value 3306. For
        		// example, 2 and 3 select row 23, so each group holds at most 10 mails.
        		if(index==GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305,0,0))*10 + mailIndex)
    			{
        			cell.setSelected(true);
    			}else
    			{
    				cell.setSelected(false);
    			}
            	texture = Texture.load("mail_icon");

        		// paint_ is shared across cells and modes, so colour and size are set again before
        		// each text draw.
        		paint_.setColor(Color.BLACK);
    			paint_.setTextSize(15.0f);
    			
    			
    			// Centres the icon vertically. For example, a 40 px row with a 24 px icon draws it
    			// at y = 8.
    			canvas2.drawBitmap(texture.getBitmap(), 0.0f, (height - texture.getBitmap().getHeight())/2, paint_);
    			// The text starts 5 px right of the icon. A baseline at y = 15 fits the 15 px text
    			// size.
    			canvas2.drawText(name,texture.getBitmap().getWidth()+5,15,paint_);
    			canvas.drawBitmap(texture.getBitmap(), 0.0f, (height - texture.getBitmap().getHeight())/2, paint_);
    			canvas.drawText(name,texture.getBitmap().getWidth()+5,15,paint_);
    			
	       		// This runs for every sent-box row drawn, not once per list.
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
				// Every branch below assigns graphic, so it is never null when the name is drawn.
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
    			
    			// Bit 0x10 is tested before bit 4, so a mail with both bits set shows mail_icon2.
    			// A mail with neither bit set falls back to mail_icon.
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

    			paint_.setTextSize(15.0f);
    			paint_.setColor(Color.BLACK);
    			canvas2.drawText(name,graphic.getWidth() + 5,15,paint_);
    			canvas.drawText(name,graphic.getWidth() + 5,15,paint_);
    		}
			break;
    	// Modes 6 and 39 draw the same address list. The 14/100, 15/101, 16/102, 17/103 and 18/104
    	// pairs share drawing in the same way.
    	case 6:		// アドレス帳リスト表示
    	case 39:
        	{
        		Hashtable table = (Hashtable)addressBook.get(index);
        		name = getAddressName(table);
        		// The selected address row is the one whose index equals value 3321.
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
    			HashMap table = (HashMap)wallpaperTable.get(index);
    			// Wallpaper, ring and type lists all take the selected row from value 3344.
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
				Bitmap bm = Texture.load(name).getBitmap();
				// The wallpaper preview is scaled to a square of side height. The name starts 7 px
				// past it.
				Bitmap bm2 = Bitmap.createScaledBitmap(bm, height, height, true);
    			canvas2.drawBitmap(bm2, 0.0f, 0.0f, paint_);
				name = GlobalMacro.toStringAny(table.get("name"));
    			canvas2.drawText(name,height+7,26,paint_);
    			
    			paint_.setTextSize(16.0f);
    			canvas.drawBitmap(bm2, 0.0f, 0.0f, paint_);
    			canvas.drawText(GlobalMacro.toStringAny(table.get("name")),height+7,26,paint_);
    			
    			// Recycled only after both canvases have drawn the scaled copy.
    			bm2.recycle();
			}
    		break;
    	case 16:	// メールの着信音
    	case 102:
        	{
    			HashMap table = (HashMap)ringTable.get(index);
    			String mailSoundName = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(996,0,0));
				canvas2.drawColor(Color.rgb(251,183,111));
				canvas.drawColor(0);
				// The ring icon is drawn only on the row that matches the current setting. It
				// becomes iconRing_02 only when that row is index 0.
				texture = Texture.load("iconRing_01");
				
				// The match is by string against the row's MailRing entry. A row without that key
				// never matches.
				if(mailSoundName.equals(table.get("MailRing")))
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
				canvas2.drawText(GlobalMacro.toStringAny(table.get("name")),texture.getSize().left+5,15,paint_);
				canvas.drawText(GlobalMacro.toStringAny(table.get("name")),texture.getSize().left+5,15,paint_);
    			
				// Releases only the texture held by the variable at this point.
				Texture.release(texture);
        	}
    		break;
    	case 15:	// 着信音
    	case 101:
        	{
    			HashMap table = (HashMap)ringTable.get(index);
    	        String phoneSoundName = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(994,0,0));
    	        canvas2.drawColor(Color.rgb(251,183,111));
    			canvas.drawColor(0);
    			texture = Texture.load("iconRing_01");
				
				// Same as the mail ring list, but compared with the PhoneRing entry.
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
    			canvas2.drawText(GlobalMacro.toStringAny(table.get("name")),texture.getSize().left+5,15,paint_);
    			canvas.drawText(GlobalMacro.toStringAny(table.get("name")),texture.getSize().left+5,15,paint_);
    			
    			Texture.release(texture);
        	}
    		break;
    	case 17:		// タイプ選択（選択状態あり）
    	case 103:
    		{
    			// The current type is value 995. The highlighted row comes from value 3344.
    			int current = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(995,0,0));
    			name = "OFF";
    			if(index != 0)
    			{
    				// Index 0 is labelled OFF. Others read タイプ plus the index, e.g. index 2 gives
    				// タイプ2.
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
				
				if(index == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344,0,0)))
				{
					cell.setSelected(true);
				}else
				{
					cell.setSelected(false);
				}

    			paint_.setTextSize(15.0f);
				paint_.setColor(Color.BLACK);
				canvas2.drawText(name,texture.getSize().left+5,15,paint_);
				canvas.drawText(name,texture.getSize().left+5,15,paint_);
    			
				Texture.release(texture);
    		}
    		break;
    	case 18:		// タイプ選択（選択状態なし）
    	case 104:
    		{
    			// This list shows the current type icon from value 997 but never changes the
    			// cell's selected state.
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
				canvas2.drawText(name,texture.getSize().left+5,15,paint_);
				canvas.drawText(name,texture.getSize().left+5,15,paint_);
    			
				Texture.release(texture);
    		}
    		break;
    	// Any other mode yields a cell whose two images are both blank.
    	default:
    		break;
    	}
		cell.setImage(Texture.fromBitmap(bitmap), ViewState.Normal);
		cell.setImage(Texture.fromBitmap(bitmap2), ViewState.Selected);
		
		return cell;
    }
    
}
