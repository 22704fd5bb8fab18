/*
 * Full-screen 800x480 overlay that shows a status line and a progress bar for a connect, download
 * or extract step. initProgressView stores the engine, sets the view's tag and builds four
 * children tagged 1010 to 1013. The other methods find the label and the bar again by those tags,
 * so the tags must stay in step. setType switches the status text and bar visibility and resets
 * the bar. setProgress then updates both with a percentage, and the back key is forwarded to the
 * engine's display as message 5.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.ProgressBarView;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.types.Color2;
import org.kd.types.Point;

public class ProgressView extends KDView 
{
	private GameEngine m_pEngine;
    /**
     * Prefix shown before the percentage, set through setProgressComment.
     */
    String strComment;
    
    int COMMENT_POS_X = 225;
    int COMMENT_POS_Y = 231;
    int COMMENT_SIZE_W = 348;
    int COMMENT_SIZE_H = 30;
    int PROGRESS_POS_X = 44;
    int PROGRESS_POS_Y = 240;
    int PROGRESS_SIZE_W = 708;
    int PROGRESS_SIZE_H = 65;
    int BAR_POS_X = 225;
    int BAR_POS_Y = 266;
    int BAR_SIZE_W = 348;
    int BAR_SIZE_H =  14;

    /**
     * -1 means no type has been chosen yet, so the first setType call with 0, 1 or 2 always
     * applies.
     */
    int nType = -1;    
    
    void initLayout()
    {
        AnimatedImageView imgSprite;
        //background
        imgSprite = new AnimatedImageView();
        imgSprite.initWithImage(Texture.load("bg_download"));
        // Centred on (400, 240), the middle of the 800x480 frame.
        imgSprite.setCenter(400, 240);
        imgSprite.setTag(1010);  
        addSubview(imgSprite);

        //comment
        TextLayer ulTmp = new TextLayer();
        ulTmp.setFrame(COMMENT_POS_X, COMMENT_POS_Y, COMMENT_SIZE_W, COMMENT_SIZE_H); 
        // The font path comes from the static GameRenderer.gameEngine, not from m_pEngine.
        ulTmp.setFont(GameRenderer.gameEngine.m_fnMesFont.m_strFontPath, 20);
        ulTmp.setAlignment(TextAlignment.CENTER);
        ulTmp.setTextColor(Color2.PRIMARY);
        ulTmp.setShadowColor(Color2.SHADOW);
        ulTmp.setShadow(1.0f, Point.make(1.0f, 1.0f));
        ulTmp.setText(""); 
        ulTmp.setTag(1011);
        addSubview(ulTmp);
        
        //progress
        imgSprite = new AnimatedImageView();
        imgSprite.initWithImage(Texture.load("bg_loaddingbar"));

        imgSprite.setFrame(PROGRESS_POS_X, PROGRESS_POS_Y, PROGRESS_SIZE_W, PROGRESS_SIZE_H);   
        imgSprite.setTag(1012);    
        addSubview(imgSprite);
        //progress bar
        ProgressBarView progress = new ProgressBarView();
        progress.setCornerRadius(6);
        progress.setFrame(BAR_POS_X, BAR_POS_Y, BAR_SIZE_W, BAR_SIZE_H);  
        progress.setTag(1013);  
        // Stays hidden until setType selects download or extract.
        progress.setVisible(false);
        addSubview(progress);
        
    }
    public void initProgressView(GameEngine engine)
    {
    	m_pEngine = engine;
    	
        setFrame(0.0f, 0.0f, 800, 480);
        setTag(0x3600);

        initLayout();
    }
    
    public int getType()
    {
        return nType;
    }
    @Override
    public boolean kdKeyDown(int keyCode, KeyEvent ksEvent)
    {
        // Back sends message 5 to the display and returns false; every other key returns true.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            m_pEngine.m_pDisplay.sendMessage(5, 0L);
            return false;
        } 
        
        return true;
    }

    /**
     * Writes the comment plus the value and moves the bar to the same value. For example,
     * "Downloading..." and 42 give "Downloading...   42%". Call setType or setProgressComment
     * first, because while strComment is unset the string concatenation prints null as the prefix.
     */
    public void setProgress(int nProg)
    {
        {
            TextLayer ulTmp = (TextLayer)getChild(1011);
            if(ulTmp != null)
                ulTmp.setText(strComment + String.format("   %d", nProg) + "%");
        }
        
        {
	        ProgressBarView progress = (ProgressBarView)getChild(1013);
	        if(progress != null)
	        {
	        	progress.setProgress(nProg);
	        }
        }
    }

    public void setProgressComment(String strTmp)
    {
        strComment = strTmp;
        
        TextLayer ulTmp = (TextLayer)getChild(1011);
        if(ulTmp != null)
            ulTmp.setText(strComment);
    }

    public void setType(int n_Type)
    {
        // Repeating the current type does nothing, so the bar is not reset to zero mid-step.
        if(nType == n_Type) return;

        // nType is stored before the switch. An unknown value is therefore kept even though the
        // method returns without changing the view.
        nType = n_Type;
        switch(nType)
        {
		case 0: // connect
        {
            setProgressComment("Connecting...");
            ProgressBarView progress = (ProgressBarView)getChild(1013);
            // If the bar child is missing, the method returns before the reset below.
            if(progress == null) return;
            progress.setVisible(false);
            break;
        }
        case 1: // download
        {
            setProgressComment("Downloading...");
            ProgressBarView progress = (ProgressBarView)getChild(1013);
            if(progress == null) return;
            progress.setVisible(true);
            break;
        }
        case 2: // unzip
        {
            setProgressComment("Extracting...");
            ProgressBarView progress = (ProgressBarView)getChild(1013);
            if(progress == null) return;
            progress.setVisible(true);
            break;
        }
        default:
            return;
    }
        
        {
	        // Each accepted type starts the bar again from 0.
	        ProgressBarView progress = (ProgressBarView)getChild(1013);
	        if(progress != null)
	        {
	        	progress.setProgress(0);
	        }
        }
    }
}
