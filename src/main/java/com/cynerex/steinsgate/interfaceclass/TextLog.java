/*
 * Builds a full-screen 800x480 history overlay from the engine's m_arrHisMess, stacking one text
 * cell per message in a scroll layer, with a voice button beside each message that has a voice
 * name. initTextLog must run first, because initLayout reads the history through m_pEngine.
 * Closing by button or back key stops the voice, re-enables the display's touch, fades out, and
 * then onfadeRemoveEnd detaches the view, releases the player and notifies each cell. A voice
 * button's tag minus TEXT_LOGCELL_TAG is the history index whose voice is played.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import app.texture.Texture;

import engine.core.actions.instant.CallbackAction;
import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.SequenceAction;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GameEngine.MESDATA;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

public class TextLog extends KDView 
{

	public    MediaPlayer	voicePlayer;
	public    String voiceFileName; 
	public    		      GameEngine	m_pEngine;
	public    ScrollLayer ulHistory;
	
	public final static int   BTN_CLOSE		       = 11;
	public static final int TEXT_WIDTH = 950;
   
 
	public static final int  TEXT_LOGCELL_TAG	   = 10001;//文本cell
 
	public void initLayout()
	{
		ViewState state = ViewState.Normal;
		//绘制cell
		voicePlayer = null;
		
		AnimatedImageView background = new AnimatedImageView();
		background.initWithImage(Texture.load("bgMesLog")); 
		background.setFrame(Rect2.make(0,0,800,480));
		background.setTag(1000);
		this.addSubview(background);

		 // Cells are placed at y = nHeightCount, which starts at 5 and grows per message.
		 ulHistory = new ScrollLayer();
        ulHistory.setFrame(3,65,780,350);
        ulHistory.setTag(2000);
     
        int nHeightCount  = 5;
        for (int i =0;i< m_pEngine.m_arrHisMess.size();i++)
        {		
        	TextLogCell item = new TextLogCell();   
        	item.initTextLogCell(m_pEngine,i + 100); 
        	MESDATA me =    (MESDATA) m_pEngine.m_arrHisMess.get(i);
        	
        	// The voice button shares its cell's y and is tagged TEXT_LOGCELL_TAG + i so btnAction
        	// can find the message again.
        	if (me.strVoc != null &&  !me.strVoc.equals("")){
				TitledButton voiceBtn = new TitledButton();
				voiceBtn.setImage(Texture.load("voiceIcon"), state);
				voiceBtn.setFrame(Rect2.make(0,nHeightCount,42,40));
				ulHistory.addScrollData(voiceBtn);
				voiceBtn.setTag(TEXT_LOGCELL_TAG + i);
				voiceBtn.addTarget(this, "btnAction");
 			}
        	
           int nMessCount =  ((TextLogCell)item).setMessageText(me);
      
           ((TextLogCell)item).setFrame(10,nHeightCount,720,(int)(nMessCount * 23 + 38));
           // Cell height is lines * 23 + 38, plus a 5 px gap; a 2-line message spans 84 and moves
           // the next cell from 5 to 94.
           nHeightCount += nMessCount * 23 + 43;//item的高度
           ((TextLogCell)item).draw_cell();
           ulHistory.addScrollData(item);
        }

        ulHistory.setBarOffset(0);
        ulHistory.setScrollContentSize(Size.make(ulHistory.getContentSize().width,nHeightCount));	
        // When the content is taller than the 350-high layer, it scrolls so the newest messages
        // are visible.
        int nOffset =  nHeightCount - (int)ulHistory.getFrame().size.height;
        if (nOffset > 0)
            ulHistory.setScrollContentOffset(Point.make(0, nOffset));
        
        this.addSubview(ulHistory);	
        ulHistory.setIsTouchEnabled(false);
        
       //关闭
       TitledButton btn = new  TitledButton();
       btn.setFrame(Rect2.make(642,440,158,33));

       btn.setImage(Texture.load("btnClose_x"),state);
       btn.setImage(Texture.load("btnClose"), ViewState.Selected);
       btn.setTag(4354);
       btn.addTarget(this, "btnAction");
       addSubview(btn);
	}
	
	public Object   initTextLog(GameEngine pEngine)
	{
		// m_pEngine is set before initLayout, which reads the history list through it.
		setFrame(0,0,800,480);
		m_pEngine = pEngine;
		setTag(4352);
		initLayout(); 
		return this;
	}
	
	
 
	
	public void btnAction(Object sender)
	{
		TitledButton btn =  (TitledButton) sender;
		// Close tag 4354 is below TEXT_LOGCELL_TAG, so the two branches never overlap.
		if (4354 == btn.getTag())
		{
			stopVoice();
			m_pEngine.m_pDisplay.setIsTouchEnabled(true);
			m_pEngine.m_pDisplay.m_phoneTrigger.setIsTouchEnabled(true);
			// Fades to alpha 0 over 0.5 s, then onfadeRemoveEnd removes the view.
			this.runAction(
					SequenceAction.actions(AlphaToAction.action(0.5f, 0)
					,CallbackAction.action(this,"onfadeRemoveEnd")));
		}
		else if (btn.getTag() >= TEXT_LOGCELL_TAG) {
			// voice button clicked
			int i = btn.getTag() - TEXT_LOGCELL_TAG;
			MESDATA   mess =  (MESDATA )m_pEngine.m_arrHisMess.get(i);
			m_pEngine.removeSound(2,0);
				playVOC(mess.strVoc);
		}

	}

	
	@Override
	public boolean kdKeyDown(int keyCode,KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			stopVoice();
			m_pEngine.m_pDisplay.setIsTouchEnabled(true);
			m_pEngine.m_pDisplay.m_phoneTrigger.setIsTouchEnabled(true);
			this.runAction(
					SequenceAction.actions(AlphaToAction.action(0.5f, 0)
					,CallbackAction.action(this,"onfadeRemoveEnd")));
		}
		// Always returns false, even after handling the back key.
		return false;		
	}
	
	public void  onfadeRemoveEnd(Object sender)
	{
		this.removeFromParentAndCleanup(true);
		if (voicePlayer != null)
		{
			voicePlayer.release();
			voicePlayer = null;
		}
		for (int i =0;i< m_pEngine.m_arrHisMess.size();i++)
		{
			// Each cell is looked up by i + 100, the value passed to initTextLogCell when it was
			// built.
			TextLogCell item = (TextLogCell)ulHistory.getScrollData(i + 100);
			item.didClose();
		}
	}
	
	
	@SuppressLint("ParserError")
	public void  playVOC(String strVoc)
	{
		if (strVoc == null || strVoc.length() == 0)
			return;
		stopVoice();
		try {
			
			// extractSound gives a file path; null means no playable file, so nothing plays.
			voiceFileName = m_pEngine.extractSound(2, strVoc);
			
			if (voiceFileName == null)
				return;
			if (voicePlayer == null )
				voicePlayer = new MediaPlayer();
			
	        FileInputStream fis = new FileInputStream(voiceFileName);
	        try {
	        FileDescriptor fd = fis.getFD();
	        // reset returns the reused player to idle so a new data source can be set after an
	        // earlier playback.
	        voicePlayer.reset();
	        voicePlayer.setDataSource(fd);
	        } finally {
	        	// The stream closes right after setDataSource, before prepare and start.
	        	fis.close();
	        }
		    voicePlayer.prepare();
    		voicePlayer.start();
	        
	        
		} catch (Exception e) {
		}
 	
	}	
	
	/**
	 * Only stops playback; the player is released in onfadeRemoveEnd.
	 */
	public void  stopVoice()
	{
		if( voicePlayer != null)
			voicePlayer.stop();
	}
}
