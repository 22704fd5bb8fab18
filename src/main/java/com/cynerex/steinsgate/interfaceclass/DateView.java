/*
 * Draws a small phone-style status panel at (10,10), sized 200x84, whose content follows
 * game-engine flags read on every draw. initDateView loads the three textures and crops the mark
 * bitmaps, and it must run before draw. Flag 2605 shows an incoming-call text with a contact name.
 * Flag 2617 shows a mail-received text and schedules changeReceiveState to clear that flag after
 * two seconds. Otherwise engine variable 430 is drawn as a date with a weekday; while flag 2604 is
 * set, the date alternates about once a second with a new-mail notice. The blink state lives in
 * static fields, so every DateView shares it.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.Date;
import java.util.Hashtable;
import java.util.TimerTask;

import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.types.Color2;
import org.kd.types.Size;

public class DateView extends KDView {

	public GameEngine m_pEngine;
	private Texture image1;
	private Texture image2;
	private Texture image3;
	private Bitmap m_bitmap3_1;
	private Bitmap m_bitmap3_2;
	private Bitmap m_bitmap3_3;
	
	public int m_nType;
	
	public static final String m_MailReceivedString = "メールを受信しました";
	
	/**
	 * Wall-clock milliseconds of the last blink toggle. Zero means unset, and draw seeds it with
	 * the current time on its first call.
	 */
	public static long m_LastDrawTime = 0;
	/**
	 * Blink phase: true draws the new-mail notice, and false lets the date show.
	 */
	public static boolean m_MailReciveNewFlag = true;
	

	public Object initDateView(GameEngine engine, int type)
	{
		Activity activity = GameRenderer.activity;
		
		setFrame((int)10, (int)10, (int)(200), (int)(84));
		image1 = Texture.load("bgPhoneSD2");
		image2 = Texture.load("bgPhoneSD1");
		image3 = Texture.load("markPhoneSD");
		// All three marks are cropped from markPhoneSD. The first and third crops cover the same
		// 17x16 region at the origin, and the second starts at x 18.
		m_bitmap3_1 = Bitmap.createBitmap(image3.getBitmap(), 0,0, 17, 16);
		m_bitmap3_2 = Bitmap.createBitmap(image3.getBitmap(), 18,0, 39, 16);
		m_bitmap3_3 = Bitmap.createBitmap(image3.getBitmap(), 0,0, 17, 16);
		
		setColor(Color2.dateBackground);
		
		m_pEngine  = engine;
		m_nType = type;
		setTag(46);
		
		initLayout();
		
		setValue("debugInfo", "DateView");
		return this;
	}

	public void initLayout()
	{
		
	}
	
	/**
	 * Timer callback scheduled from draw. It clears flag 2617 if it is still set, then unschedules
	 * itself, so each scheduling fires once.
	 */
	public void changeReceiveState(float dt) {
		if (m_pEngine.FLAG(2617)) {
			m_pEngine.SET_FLAG(2617, false);
		}
		unschedule("changeReceiveState");
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		
		Texture.releaseTexture( image1 );
		image1 = null;
		
		Texture.releaseTexture( image2 );
		image2 = null;
		
		Texture.releaseTexture( image3 );
		image3 = null;
		
		m_bitmap3_1 = null;
		m_bitmap3_2 = null;
		m_bitmap3_3 = null;
	}
	
	TimerTask setNeedsDisplay_Task = new TimerTask() {
		public void run() {
			
		}
	};
	
	
    public String weekdays[]= {"(MON)", "(TUE)", "(WED)", "(THU)", "(FRI)", "(SAT)", "(SUN)"};
    
    /**
     * Takes the whole packed value, not a day alone, and picks a weekday by adding an offset and
     * taking the result modulo 7: 728..731 adds 2, 801..831 adds 3, and any other value adds 4.
     * For example, 728 gives 730 % 7 = 2, "(WED)", and 801 gives 804 % 7 = 6, "(SUN)".
     */
    public String getWeekday(int date) {
    	if (728 <= date && date <= 731) {
    		return weekdays[(date + 2) % 7];
    	} else if (801 <= date && date <= 831) {
    		return weekdays[(date + 3) % 7];
    	} else {
    		return weekdays[(date + 4) % 7];
    	}
    }
	
	@Override
	public void draw(Canvas canvas) {
		long async_dt = new Date().getTime();
		canvas.save();
		setDrawOption(canvas);
		
		if (m_LastDrawTime==0) {
			m_LastDrawTime=async_dt;
		}
		
		// 背景を描画する
		if ((m_pEngine.FLAG(2617) ||m_pEngine.FLAG(2605))) {
			// The alternate background is used while either the call flag or the mail flag is set,
			// and the two-second reset is requested on each such frame.
			Texture image = image1;
			canvas.drawBitmap(image.getBitmap(), 0, 0, paint_);
			//2秒後、受信ステータスを変更する
			schedule("changeReceiveState", (float) 2);
		} else {
			//画像描画位置
			canvas.drawBitmap(image2.getBitmap(), 0, 0, paint_);
		}
		
		// The if guards only the next draw, so the first mark appears only when unread mail
		// exists. The second mark at x 108 is drawn on every frame.
		if (!m_pEngine.m_database.m_unReadMail.isEmpty())
		canvas.drawBitmap(m_bitmap3_1, 90, 10, paint_);
		canvas.drawBitmap(m_bitmap3_2, 108, 10, paint_);
		
		int language = GlobalMacro.getLangIndex();
		
		if (m_pEngine.FLAG(2605))
		{
			paint_.setColor(Color.rgb(255, 255, 255));
			paint_.setTextSize(18);
			// Only language indexes 0, 1 and 2 have text; any other index draws no message here.
			if (language == 0) {
				canvas.drawText("着信中. . . ", 15, 36, paint_);
			} else  if (1 == language) {
				canvas.drawText("Incoming Call", 15, 36, paint_);
			} else if (2 == language) {
				canvas.drawText("착신중. . .", 15, 36, paint_);
			}
			
			// Variable 3311 selects the address entry whose "Name" is drawn. The name is measured
			// at the same 16-point size and placed so its right edge sits at x 145 (160 - 15).
			int index = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3311, 0, 0));
			Hashtable<String,Object> addr = m_pEngine.m_database.getAddress(index);
			
			paint_.setTextSize(16);
			Size v = UIViewDraw.getStringSize((String) addr.get("Name"), "DroidSans", 16);
			canvas.drawText((String) addr.get("Name"), 160-15-v.width, 50, paint_);
			
		} 
		else if (m_pEngine.FLAG(2617))
		{
			paint_.setColor(Color.rgb(255, 255, 255));
			paint_.setTextSize(14);
			if (language == 0) {
				canvas.drawText("メールを受信しました", 7, 50, paint_);
			} else  if (1 == language) {
				canvas.drawText("You received a mail.", 7, 50, paint_);
			} else if (2 == language) {
				canvas.drawText("메일을 받았습니다", 7, 50, paint_);
			}
			canvas.drawBitmap(m_bitmap3_3, 90, 10, paint_);
			
		}
		else
		{
			if (m_pEngine.FLAG(2604))
			{
				paint_.setColor(Color.rgb(255, 255, 255));
				// Local copy of the static flag. Each toggle writes back to the static field, so
				// the next frame and other instances see the change.
				boolean m_MailReciveNewFlag = DateView.m_MailReciveNewFlag;
				if (m_MailReciveNewFlag) {
					paint_.setTextSize(18);
					if (language == 0) {
						canvas.drawText("新着メールあり", 15, 50, paint_);
					} else  if (1 == language) {
						canvas.drawText("Receive new mail", 10, 50, paint_);
					} else if (2 == language) {
						canvas.drawText("새 메일이 있음", 15, 50, paint_);
					}
					if (m_LastDrawTime + 1000 < async_dt) {
						m_MailReciveNewFlag = !m_MailReciveNewFlag;
						DateView.m_MailReciveNewFlag = m_MailReciveNewFlag;
						m_LastDrawTime=async_dt;
					}
					// Returns early so the date is not drawn during the text phase. restore keeps
					// the save made at the top balanced.
					canvas.restore();
					return;
				} else if (m_LastDrawTime + 1000 < async_dt) {
					m_MailReciveNewFlag = !m_MailReciveNewFlag;
					DateView.m_MailReciveNewFlag = m_MailReciveNewFlag;
					m_LastDrawTime=async_dt;
				}
			}
			
			// Division and remainder by 100 split the value, so 728 gives 7 and 28, drawn as
			// "7/28". The whole value, 728, is what goes to getWeekday.
			int nVarValue = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(430, 0, 0));
			int nDate = nVarValue / 100;
			int nTime = nVarValue % 100;
			
			paint_.setColor(Color.rgb(255, 255, 255));
			String text = String.format("%d/%d", nDate, nTime);
			paint_.setTextSize(32);
			//画像描画位置
			canvas.drawText(text, 20, 45, paint_);
			
			paint_.setTextSize(20);
			canvas.drawText(getWeekday(nVarValue), 90, 50, paint_);
		}
		
		canvas.restore();
	}
}
