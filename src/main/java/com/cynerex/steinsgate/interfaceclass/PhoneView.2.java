package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kd.base.GameRenderer;
import app.texture.Texture;
import app.script.ScriptHelper;

public class PhoneView extends UIViewDraw 
	implements PhoneButton.PhoneButtonDelegate, PhoneMailView.PhoneMailViewDelegate {
	public GameEngine m_pEngine;
	/**
	 * Entries are read as Hashtable mail records when counting unread mail.
	 */
	public Vector sendMailBox;
	public Vector receiveMailBox;
	public Vector wallpaperTable;
	/**
	 * Selects which screen getBackgroundImage draws. 99 means no background.
	 */
	public int mode;

	
	/**
	 * Renders the phone screen for the current mode into a 200x250 ARGB bitmap and wraps it as a
	 * Texture. Mode 99 returns null, so callers must handle that. A mode with no case still gets
	 * the status bar and the unread-mail mark on an otherwise transparent bitmap.
	 */
	public Texture getBackgroundImage()
	{
		// The 200x250 size must match the full-screen drawRect calls and the crop before
		// returning. Change them together.
		Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		int langIndex = GlobalMacro.getLangIndex();
		String str = "";

		switch(mode)
		{
		case 0:
			String strHome;
			strHome = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(993, 0, 0));
			canvas.drawBitmap(Texture.load(strHome).getBitmap(), 0.0f, 0.0f, paint_);
			if(true == m_pEngine.FLAG(2604))
			{
				String  strMessage;
				if(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0)
				{
					// A nonzero var 3356 picks an image name with a numeric suffix from
					// ScriptHelper.varIntProduct. Zero uses the unsuffixed base name. Headers,
					// submenu images and the status bar follow the same rule.
					strMessage = String.format("message%d", ScriptHelper.varIntProduct(m_pEngine, 3356, 0, 0, 10));
				}else{
					strMessage = "message";
				}
				
				canvas.drawBitmap(Texture.load(strMessage).getBitmap(), 0.0f, 85.0f, paint_);
				
				if(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1 
						|| GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)
				{
					paint_.setColor(Color.WHITE);
				}
				paint_.setColor(Color.RED);
				paint_.setTextSize(15);
				// Language index 0, 1 and 2 select Japanese, English and Korean. Any other index
				// leaves an empty string, so drawText draws nothing.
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
			// The home image is drawn again here, covering anything drawn under flag 2604. When
			// both flags are set, the incoming-call screen hides the new-mail notice.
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
				// Var 3311 holds the address row id. The same lookup feeds both the name and the
				// phone number below.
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

				// A 3356 value of 1 or 4 selects white text, and any other value selects black.
				// The same rule is used for the empty-mailbox text.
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
		// Modes 2 and 3 share one layout. Only the heading and the mailbox checked below differ.
		case 2: // 送信メール見ているとき
		case 3: // 受信メール見ているとき
			paint_.setColor(Color.WHITE);
			// The bitmap starts transparent, so this fill is what makes the mailbox screen opaque
			// white.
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
				Vector pMailBox;
				// Mode 3 reads receiveMailBox and mode 2 reads sendMailBox.
				if(mode == 3)
				{
					pMailBox = receiveMailBox;
				}else{
					pMailBox = sendMailBox;
				}
				// Only an empty mailbox draws the placeholder image and message. A non-empty one
				// leaves the area blank for the list.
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

					// Drawn 20 units below the PHONE_RECT5 origin.
					canvas.drawText(str, Layout.PHONE_RECT5.origin.x, Layout.PHONE_RECT5.origin.y + 20.0f, paint_);
				}
			}
			break;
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
		// Modes 11 and 23 show the same fixed English label whatever the language index.
		case 11:
		case 23:
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(30);
			canvas.drawText("Voice Only", 30, 120, paint_);
			break;
		// Only the paint color changes here. The bitmap stays transparent apart from the status
		// bar and the mail mark.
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
		// The English label starts at x=53 and the other two at x=68. Any other language index
		// draws no text in this mode.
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
		// Returns before the status bar and unread mark are drawn, so this mode produces no
		// texture at all.
		case 99: // 背景なし
			return null;
		case 105: // 壁紙プレビュー
		{
			// Var 3344 indexes wallpaperTable directly. It must lie in 0..size-1, or Vector.get
			// throws. Each entry is a HashMap whose "image" value names the texture.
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
		// Modes 107 and 109 share one screen.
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
		case 115: // 添付ファイル
			// No color is set in this case, so the text uses whatever color paint_ already holds
			// from earlier drawing.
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
		
		// Drawn after the switch so the status bar sits on top of whatever each mode drew. When
		// var 3356 is nonzero, a suffixed variant is overlaid on the base bar.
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
				// A mail counts as unread when its mailFlag entry lacks the bit with value 4. One
				// mark is enough, so the loop stops at the first unread mail. An empty
				// receiveMailBox draws no mark.
				canvas.drawBitmap(Texture.load("mark_mail").getBitmap(), 145.0f, 2.0f, paint_);
				break;
			}
		}
        
		Activity activity = GameRenderer.activity;
		// Takes the full 200x250 region starting at (0,0). The bounds must stay within the bitmap
		// created above.
		Bitmap newBitmap=Bitmap.createBitmap(bitmap,(int)0,(int)0, 200, 250);
		return Texture.fromBitmap(newBitmap);
	}

}
