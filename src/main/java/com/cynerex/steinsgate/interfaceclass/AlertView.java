/*
 * Shows a full-screen modal message box whose buttons and behaviour are chosen by a numeric type.
 * initAlertView stores the type and text and then builds a scaled background, a message label
 * sized by line count, and zero, one or two buttons titled for the current language. Buttons are
 * tagged 1002 (yes) and 1003 (no), and btnClick dispatches on the type plus the tag. Depending on
 * the case it closes the alert, changes the engine's download phase, slot or language, skips
 * downloading, wipes saved data, or finishes the activity. The back key handles type 1 like the
 * "no" button and closes every other type.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import app.paths.StoragePaths;
import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.ResourceDownloader;

import java.io.File;
import java.util.Objects;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDLabel;
import org.kd.layers.KDView;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;

public class AlertView extends KDView {
	int	BTN_POS0_X = 201;
	int	BTN_POS0_Y = 274;
	int	BTN_POS1_X = 436;
	int	BTN_POS1_Y = 254;
	int	BTN_POS2_X = 314;
	int	BTN_POS2_Y = 254;
	
	int	MSG_POS_X = 105;
	int	MSG_POS_Y = 190;
	int	MSG_SIZE_W = 588;
	int	MSG_SIZE_H = 65;
	
	public static final int	BTN_POS_X = 226;
	public static final int	BTN_POS_Y = 260;
	public static final int	BTN_BTN_VS = 183;
	public static final int	BTN_BTN_W = 142;
	public static final int	BTN_BTN_H = 48;
	/**
	 * Selects the button layout in initLayout and the branch taken in btnClick and kdKeyDown.
	 */
	int		m_nType = 0;	// 消息类型 
	
	String	m_strData;	// 消息标题
	
	   
	// 按钮回调函数
	public void btnClick(Object obj)
	{
		KDView view = (KDView)obj;
		int nTag = view.getTag();
		
		// 获取游戏引擎指针
		Objects.requireNonNull(GameRenderer.getInstance());
		GameEngine gameeng = GameRenderer.gameEngine;
		
		// 当前状态不为运动时
		if (!gameeng.m_pDisplay.isAnimating())
		{
			switch (m_nType)
			{
			case 1:
				// 事件
				if (nTag == 1002)
				{
					gameeng.m_pDisplay.removeAlertView();
					gameeng.m_resourcedownloader.m_bCheckResource = true;
				}//返回
				else if (nTag == 1003)
				{
					// When m_nBuyin is above zero, "no" skips the download and returns to download
					// phase 0. Otherwise it finishes the activity.
					if (gameeng.m_resourcedownloader.m_nBuyin > 0)
					{
						ResourceDownloader.m_bUnDownLoad = true;
						ResourceDownloader.m_bDownLoadSkip = true;
						gameeng.m_pDisplay.removeAlertView();
						gameeng.m_nDownloadPhase = 0;
					}
					else
					{
						GameRenderer.activity.finish();
					}
				}
				break;
			// Types 3 and 4 have a single button, so any tap closes the alert and resets the
			// download phase.
			case 3:
			case 4:
				gameeng.m_pDisplay.removeAlertView();
				gameeng.m_nDownloadPhase = 0;
				break;
			case 5:
			{
				if (nTag == 1003)
				{
					gameeng.m_pDisplay.removeAlertView();
				}
				else
				{
					GameRenderer.activity.finish();
					return;
				}
			}
				break;
			case 7:
			{
				//确认
				if (nTag == 1002)
				{
					gameeng.returnPreview();
				}
				else if (nTag == 1003)
				{
					gameeng.m_pDisplay.removeAlertView();
				}	
			}
				break;
			case 8:
			{
				//确认
				if (nTag == 1002)
				{					
					int nNo = gameeng.m_nCurrSlot;
					
					// This only acts for slots 0 to 29. For example, slot 4 becomes 5 and the
					// download phase becomes 100. The alert is not removed here.
					if ((nNo > -1) && (nNo < 30))
					{
						gameeng.m_nCurrSlot = nNo + 1;
						gameeng.m_nDownloadPhase = 100;
					}
				}
				else if (nTag == 1003)
				{
					gameeng.m_pDisplay.removeAlertView();
				}
			}
				break;
			case 9:
			{
				//确认
				if (nTag == 1002)
				{
					int nNo = gameeng.m_nCurrSlot;
					
					gameeng.m_pDisplay.removeAlertView();
					gameeng.m_nCurrSlot = -1;
				}
				else if (nTag == 1003)
				{
					gameeng.m_pDisplay.removeAlertView();
				}
			}
				break;
			case 10:
			{
				//确认
				if (nTag == 1002)
				{					
					int nNo = gameeng.m_nCurrSlot;
					
					gameeng.m_pDisplay.removeAlertView();
					gameeng.m_nCurrSlot = -1;
				}
				else if (nTag == 1003)
				{
					gameeng.m_pDisplay.removeAlertView();
				}
			}
				break;
			case 11:
			{
				if (nTag == 1002 || nTag == 1003)
				{
					gameeng.m_pDisplay.removeAlertView();
				}
			}
				break;
			case 12:
			{
				//确认
				if (nTag == 1002)
				{
					gameeng.m_pDisplay.removeAlertView();
					gameeng.m_nDownloadPhase = 51;
				}
				else if (nTag == 1003)
				{
					gameeng.m_pDisplay.removeAlertView();
				}
			}
				break;
			case 13:
			case 14:
			case 15:
			case 16:
			{
				//确认
				if (nTag == 1002)
				{
					ResourceDownloader.m_bUnDownLoad = true;
					ResourceDownloader.m_bDownLoadSkip = true;
					gameeng.m_pDisplay.removeAlertView();
					gameeng.m_nDownloadPhase = 0;
				}
				else if (nTag == 1003)
				{
					gameeng.m_pDisplay.removeAlertView();
				}
			}
				break;
			case 18:
			{
				//确认
				if (nTag == 1002)
				{					
					gameeng.m_pDisplay.setNewLang();
				}
				else if (nTag == 1003)
				{
					gameeng.m_pDisplay.removeAlertView();
				}
			}
				break;
			case 20:
			{
				//确认
				if (nTag == 1002)
				{					
					// The waiting view is shown before the wipe because initGameDatas deletes
					// everything under the storage root and then the activity finishes. The early
					// return skips the m_bInterruptMes reset.
					gameeng.m_pDisplay.showWaittingView("Deleting...");
					
					initGameDatas();
					
					GameRenderer.activity.finish();
					return;
				}
				else if (nTag == 1003)
				{
					gameeng.m_pDisplay.removeAlertView();
				}				
			}
				break;
			// Any type without a case, including button taps on type 2, 6 or 17, finishes the
			// activity.
			default:
				GameRenderer.activity.finish();
				return;
			}
		}
		
		// This runs after every branch that does not return early, including when the tap was
		// ignored during animation.
		gameeng.m_bInterruptMes = false;
	}
	
	public void initAlertView(int nType, String strData)
	{
		Activity activity = GameRenderer.activity;
		setFrame((int)(0.0), (int)(0.0), (int)(800.0), (int)(480.0));
		this.m_nType = nType;
		this.m_strData = strData;
		// The view always gets the fixed tag 13568, whatever the type.
		this.setTag(13568);
		initLayout();
	}
	
	void initLayout()
	{
		AnimatedImageView	imgView;
		KDLabel		label;
		TitledButton	btn;
		Rect2			rc;		
		Objects.requireNonNull(GameRenderer.getInstance());
		GameEngine gameengine = GameRenderer.gameEngine;
		int			i;
		
		imgView = new AnimatedImageView();
		// 使用图片初始化
		Texture img = Texture.fromBitmap(Bitmap.createScaledBitmap(
				Texture.load("bgSysMes").getBitmap(), (int)(607.0), (int)(171.0), true));
		
		imgView.initWithImage(img);
		if (m_nType == 16)
		{
			// Type 16 stretches the background vertically by 1.2.
			imgView.setScaleY((float) (1.2));
		}
		imgView.setCenter((int)(400.0), (int)(240.0));
		imgView.setTag(1000);
		addSubview(imgView);
		

		label = new KDLabel();
		label.setFrame(MSG_POS_X, MSG_POS_Y, MSG_SIZE_W, MSG_SIZE_H);
		// Font size depends on how many lines the message has: 1 line gives 30, 2 lines give 23,
		// and 3 lines give 20 with the frame moved up 20 and made 20 taller. Four or more lines
		// get no setFont call. split drops trailing empty strings, so "A\n" counts as one line.
		if(m_strData.split("\n").length == 1)
		{
			label.setFont(gameengine.m_fnMesFont.m_strFontPath,(int)(30.0));
		}
		else if(m_strData.split("\n").length == 2)
		{
			label.setFont(gameengine.m_fnMesFont.m_strFontPath,(int)(23.0));
		}
		else if(m_strData.split("\n").length == 3)
		{
			 label.setFrame(MSG_POS_X, MSG_POS_Y-20, MSG_SIZE_W, MSG_SIZE_H+20);
			 label.setFont(gameengine.m_fnMesFont.m_strFontPath,(int)(20.0));
		}
		
		label.setAlignment(2);
		label.setShadowColor(Color2.BLACK);
		label.setShadow(1.0F, Point.make(1.0F, 1.0F));
		label.setMultiline(true);
		label.renderText(m_strData);
		label.setTag(1001);
		addSubview(label);
		String[] strings = {"はい","いいえ"};
		String[] stringsenglish = {"YES","NO"};
		String[] stringskorea = {"예","아니오"};
		// These types get yes/no buttons tagged 1002 and 1003. Type 11 gets no buttons at all. All
		// other types get one centred button tagged 1002.
		if (m_nType == 1 ||
			m_nType == 5 ||
			m_nType == 7 ||
			m_nType == 8 ||
			m_nType == 9 ||
			m_nType == 10 ||
			m_nType == 12 ||
			m_nType == 13 ||
			m_nType == 14 ||
			m_nType == 18 ||
			m_nType == 20)
		{
			for (i=0; i<2; i++)
			{
				// 创建2个按钮
				rc = Rect2.make(BTN_POS_X + BTN_BTN_VS*i,
						BTN_POS_Y,
						BTN_BTN_W,
						BTN_BTN_H);
				
				btn = new TitledButton();
				btn.setFrame(rc);
				btn.titleLabel.setFrame(Rect2.make(0, 0, rc.size.width, rc.size.height));
				btn.setColor(Color2.WHITE);
				// Language index 0, 1 or 2 picks Japanese, English or Korean titles. Any other
				// index leaves the button without a title.
				if (GlobalMacro.getLangIndex() == 0)
				{
					btn.setTitle(strings[i], ViewState.Normal);
				}
				else if (1 == GlobalMacro.getLangIndex())
				{
					btn.setTitle(stringsenglish[i], ViewState.Normal);
				}
				else if (2 == GlobalMacro.getLangIndex())
				{
					btn.setTitle(stringskorea[i], ViewState.Normal);
				}
				
				btn.addTarget(this,"btnClick");
				btn.setTag(1002 + i);
				addSubview(btn);
			}
		}
		else if (m_nType != 11)
		{
			// 创建1个按钮
			rc = Rect2.make(BTN_POS2_X,
					BTN_POS_Y,
					BTN_BTN_W,
					BTN_BTN_H);
		
			btn = new TitledButton();
			btn.setFrame(rc);
			btn.titleLabel.setFrame(Rect2.make(0, 0, rc.size.width, rc.size.height));
			btn.setColor(Color2.WHITE);
			if (GlobalMacro.getLangIndex() == 0)
			{
				btn.setTitle(strings[0], ViewState.Normal);
			}
			else if (1 == GlobalMacro.getLangIndex())
			{
				btn.setTitle(stringsenglish[0], ViewState.Normal);
			}
			else if (2 == GlobalMacro.getLangIndex())
			{
				btn.setTitle(stringskorea[0], ViewState.Normal);
			}
			
			btn.addTarget(this,"btnClick");
			btn.setTag(1002);
			addSubview(btn);
		}
	}
	
	@Override
	public boolean kdKeyDown(int key, KeyEvent event)
	{
		switch (key)
		{
		case KeyEvent.KEYCODE_BACK:
			Objects.requireNonNull(GameRenderer.getInstance());
			GameEngine gameengine = GameRenderer.gameEngine;
			
			// For type 1, back does the same as the "no" button (tag 1003) in btnClick. Unlike
			// btnClick, it does not check isAnimating and does not reset m_bInterruptMes.
			if (m_nType == 1)
			{
				if (gameengine.m_resourcedownloader.m_nBuyin > 0)
				{
					ResourceDownloader.m_bUnDownLoad = true;
					ResourceDownloader.m_bDownLoadSkip = true;
					gameengine.m_pDisplay.removeAlertView();
					gameengine.m_nDownloadPhase = 0;
				}
				else
				{
					GameRenderer.activity.finish();
				}
			}
			else
			{
				gameengine.m_pDisplay.removeAlertView();
			}
			// Back returns false after handling, and every other key returns true.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Deletes files depth-first so each directory is empty before its own delete call. A path that
	 * does not exist is ignored.
	 */
	public void deleteDir(String dir) { 
	    File dirFile = new File(dir); 
	    if (!dirFile.exists()) { 
	        return; 
	    } 
	    File[] files = dirFile.listFiles(); 
	    for (int i = 0;i < files.length;i++) { 
	        if (files[i].isDirectory()) { 
	            deleteDir(files[i].getAbsolutePath()); 
	        } 
	        else {
	            files[i].delete(); 
	        } 
	    } 
	    dirFile.delete(); 
	} 
	
	public void initGameDatas()
	{
		// Removes the whole storage root and then stores an empty "USER_PATH" in the "O"
		// preferences. commit writes the change synchronously before the caller finishes the
		// activity.
		String dir = StoragePaths.rootPath;
		deleteDir(dir);
		
		SharedPreferences sp = GameRenderer.activity.getSharedPreferences("O", 0);
		//Editor保存数据 
		SharedPreferences.Editor editor = sp.edit();
		//KEY关联VALUE
		editor.putString("USER_PATH", "");
		editor.commit();
	}
}
