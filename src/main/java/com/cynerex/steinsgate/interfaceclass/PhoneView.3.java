package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;

import c.b.a.l.e;
import app.texture.b_2;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.PhoneButton.PhoneButtonDelegate;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.kd.layers.Control;
import org.kd.layers.ImageLayer;
import org.kd.layers.ScrollLayer;

public class PhoneView extends UIViewDraw implements PhoneButtonDelegate,
		PhoneMailView.PhoneMailViewDelegate {
	public int mode;
	public GameEngine m_pEngine;
	
	public ImageLayer 		displayView;
	public ImageLayer 		m_vwAnimation;
	public PhoneButton 	cancelButton;
	
	public Vector sendMailBox;
	public Vector receiveMailBox;
	public Vector addressBook;
	public Vector ringTable;
	public Vector wallpaperTable;

	public static boolean m_bWebViewShow = false;
	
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
				byte[] mailFlag = m_pEngine.m_database.mailFlag;
				Vector mailBox = m_pEngine.m_database.getMailBox();
				
				for (int i = 0; i < mailBox.size(); ++i) {
					// Only mails with bit 0 set are listed; mailFlag must hold at least as many
					// entries as the mail box.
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
				Collections.sort(receiveMailBox, new mailBoxSort());
				Collections.sort(sendMailBox, new mailBoxSort());
			}
	
			//	주소록 초기화 
			{
				// Exactly 13 slots are checked, so the addressBook flags need at least 13 entries.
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
			m_pEngine.SET_VAR_INT_VALUE(3309, 0, 0, receiveMailBox.size());
	
			// 주소록 카운트 설정 
			m_pEngine.SET_VAR_INT_VALUE(3320, 0, 0,addressBook.size());
			
			//벨소리 정보설정
			List ringData = m_pEngine.m_database.phoneRingData;
			for( int i=0 ;i<ringData.size();i++)
			{
				HashMap data = (HashMap)ringData.get(i);
				int flag = GlobalMacro.ObjectToInt(data.get("flag")) ;
				// A flag of 0 means always available; any other value requires that engine flag to
				// be set.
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
	
	public void capturePhoneDisplay()
	{
		if ( m_pEngine.FLAG(2600) && GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3302, 0, 0)) == 12 )
		{
			int alpha = (Integer)m_pEngine.VAR_INT_VALUE(3300,0,0);
			Bitmap pyImg = m_pEngine.m_pDisplay.getScreenImage(alpha).getBitmap();
			// The crop takes a 200x250 region at (70,40), so the screen image must be at least 270
			// wide and 290 high or createBitmap throws.
			Bitmap crop = Bitmap.createBitmap(pyImg, 70, 40, 200, 250 );
			displayView.setImage(b_2.a(crop));
		}		
	}
	
	
	public void close()
	{
		// Without an animation image, close returns before changing any sound, view or variable
		// state.
		if ( m_vwAnimation.getImage() == null ) return;
		
		if ( mode == 109 || mode == 107 || mode == 115 )
		{
			unschedule("musicTimerProc");
			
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
			// Frames are added from phone04 down to phone01 and play once over 0.2 seconds.
			for (int i = 4; i > 0; i--) {
				m_vwAnimation.addAnimationImages(String.format("phone%02d", i), "icons");
			}
			m_vwAnimation.setAnimationRepeatCount(1);
			m_vwAnimation.setAnimationDuration((float).1 * 2);
			
			m_vwAnimation.startAnimating();
		}
		else if ( opendisplay == 1 || opendisplay == 2 || opendisplay == 3 || opendisplay == 4 )
		{

			m_vwAnimation.setOpacity(255);
			e fadeout = e.a((float).1 * 2, 0);
			m_vwAnimation.runAction(fadeout);
		}
		
		displayView.setVisible(false);
		cancelButton.setVisible(false);
		
		// Mode 22 keeps the current 3302 value; every other mode resets it to 0.
		if ( mode != 22 )
		{
			this.m_pEngine.SET_VAR_INT_VALUE(3302, 0, 0, 0);
		}
		
		// While running, scripts stay disabled until the delayed step fires after 0.2 seconds,
		// matching the close animation; drawDisplay clears the flag again.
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
	
	public void drawDisplayView(ScrollLayer scrollView)
	{
		if ( scrollView == null ) return;
		scrollView.removeScrollData();
		
		int total = numberOfRowsInSection();
		// Rows are 20 high, or 35 in mode 14; the content height is height times rows, so 5 rows
		// of 20 give 100.
		int height = 20;
		if ( mode == 14 )
			height = 35;

		for ( int i = 0; i < total; ++i )
		{
			Control cell = drawTableCell( i, (int) scrollView.getFrame().size.width , height);	
	
			//	Cell 배치 
			cell.setFrame( org.kd.types.Rect.make((float)0,0 + height * i,(int)scrollView.getFrame().size.width,height ) );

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
	

	public void drawDisplay(int nextMode)
	{
		setModeWithOutSaveState(nextMode);
		
		m_pEngine.m_bScriptRunDisable = false;
	}

	public void didSelectRowAtIndexPath(Object object)
	{		
		if ( !m_pEngine.FLAG(2610) ) return;
		
		ScrollLayer scrollView = (ScrollLayer)displayView.getChild(10000); 
		
		// 모든 셀의 선택 상태를 해제한다.
		int total = 0;		
		// The scan stops at the first missing tag, so it only clears cells whose tags run
		// contiguously from 10001.
		while ( scrollView != null )
		{
			if ( scrollView.getScrollData( 10001 + total ) == null ) break;
			((Control)scrollView.getScrollData( 10001 + total)).setSelected( false );
			
			++total;
		}
		
		// Cell tags start at 10001, so subtracting 10001 recovers the row index; the tag on row 3
		// is 10004.
		total = ( (Control)object ).getTag() - 10001;
		int nextMode;
		switch (mode) {
		case 2:
			// The row index is split into tens and ones; row 23 stores 2 in 3305 and 3 in 3306.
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
			int addressID = getAddressID((Hashtable)addressBook.get(total));
			
			m_pEngine.SET_VAR_INT_VALUE(3321, 0, 0,total);
			phoneGetAdrMenuInfo();
			drawDisplayView(scrollView);
			nextMode = 39;

			// With neither calling nor mailing active, this returns before setMode, so the mode
			// stays unchanged even though 3321 was set and the list redrawn.
			if ( !m_pEngine.m_database.isActiveAddressToCall(addressID) && !m_pEngine.m_database.isActiveAddressToSendMail(addressID) )
				return;
			break;
		default:
			return;
		} 

		setMode(nextMode);
	}
}
