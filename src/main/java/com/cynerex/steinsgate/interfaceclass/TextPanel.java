/*
 * Full-screen 800x480 message layer. It draws the text-box background for the current screen mode,
 * shows the speaker name between two bracket images, and passes message layout and drawing to a
 * MessageCanvas child. initTextPanel must run first, because it creates every child and texture
 * through initLayout. The mode comes from an engine integer variable that is read again on each
 * initMessageCanvas. drawMessageText reads the same variable to decide whether a finished message
 * ending in %p is kept as old text.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.Vector;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

public class TextPanel extends UIViewDraw {

	public GameEngine m_pEngine;
	public int m_nSCRMode;	
	private Texture phoneMesBG;
	public TextLayer m_ulChrName;
	private Texture bgMes;
	public AnimatedImageView nameLeft;
	public AnimatedImageView nameRight;
	
	public boolean m_bDrawComplete;
	
	public MessageCanvas messageCanvas;
	
	
//	 TextPanel init method.
	public Object initTextPanel(GameEngine engin)
	{
		setFrame(Rect2.make(0, 0, 800, 480));
		setColor(Color2.CLEAR);
		
		m_pEngine = engin;
		setTag(257);
		setTouchDisable(true);
		// Mode 0 holds until initMessageCanvas reads the engine value.
		m_nSCRMode = 0;
		m_bDrawComplete = false;
		initLayout();			
		
		return this;
	}

	public Object initLayout()
	{		
		m_ulChrName = new TextLayer();  // *---------this is the Layer whth Chr name with Message together.-------*	
		// Starts 200 wide, centred on x 400; setChrName resizes it around the name.
		m_ulChrName.setFrame(Rect2.make(300,460,200,18));
		
		m_ulChrName.setColor(Color2.CLEAR);	
		m_ulChrName.setAlignment(TextAlignment.CENTER);
		m_ulChrName.setTextColor(Color2.WHITE);
		m_ulChrName.setShadowColor(Color2.BLACK);
		m_ulChrName.setShadow(1, Point.make(1, 1));
		m_ulChrName.setFont("DroidSans", 18);
		m_ulChrName.text = "";
		addSubview(m_ulChrName);
		
		nameLeft = new AnimatedImageView();
		nameLeft.initWithImage(Texture.load("bgNameLeft"));
		nameRight = new AnimatedImageView();
		nameRight.initWithImage(Texture.load("bgNameRight"));
		// Both bracket images are centred 478 minus the image height from the top and stay hidden
		// until a name is set.
		float height = nameLeft.getFrame().size.height;
		int leftwidth = 0;
		int rightwidth = 500;
		nameLeft.setCenter(leftwidth, 478-height);
		nameRight.setCenter(rightwidth, 478-height);
		nameLeft.setVisible(false);
		nameRight.setVisible(false);
		
		addSubview(nameLeft);
		addSubview(nameRight);
		
		messageCanvas = new MessageCanvas();
		messageCanvas.initWithEngine(m_pEngine);
		addSubview(messageCanvas);
		
		// Loaded once here and released in cleanup.
		phoneMesBG = Texture.load("phoneMes");
		bgMes = Texture.load("bgMes");
		return this;
	}
	
	//*---------RemoveMessageText------------------*
	public void initMessageCanvas()
	{
		int scrMode = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2305, 0, 0));
		hiddenComma(true);
		if (scrMode != m_nSCRMode)
		{
			m_nSCRMode = scrMode;
		}
		
		messageCanvas.initMessageCanvas();
		m_ulChrName.text = "";
		m_bDrawComplete = false;
	}
	/**
	 * Clears carried-over state (old text and index, ruby, colour and font-size lists, alignments)
	 * so the next message starts fresh.
	 */
	public void initOldMessData()
	{
		messageCanvas.oldMess = null;
		messageCanvas.m_nOldChaIndex = 0;
		messageCanvas.m_rubyTexts = new Vector();
		messageCanvas.m_textColors = new Vector();
		messageCanvas.m_textFontSizes = new Vector();

		clearAlignment();
	}
	public void clearAlignment()
	{
		// Resets the canvas's first 15 alignment slots.
		for(int i = 0;i <15;i++)
		{
			messageCanvas.arr_TextAlignment[i] = TextAlignment.LEFT;
		}
	}
	public int setMessageText(String string)
	{
		return messageCanvas.setMessageText(string);
	}
	
	public void drawMessageText()
	{	
		messageCanvas.drawMessageText();
		int messageLength = messageCanvas.message.length();
		//*---------*如果当前显示的字符等于Messageの长さの場合、--------*
		if (messageCanvas.m_nCurrentChaIndex >= messageLength && messageCanvas.m_bRunDrawRect)
		{
			
			m_bDrawComplete = true;
			int skipVaue = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2305, 0, 0));
			
			// Example: a 12-character message ending in %p with the value at 1 keeps its first 10
			// characters and the reached index; otherwise both are cleared.
			if (skipVaue == 1 && messageCanvas.message.endsWith("%p"))
			{
				messageCanvas.oldMess =	messageCanvas.message.substring(0,messageLength-2);
				messageCanvas.m_nOldChaIndex = messageCanvas.m_nCurrentChaIndex;
			}
			else
			{
				messageCanvas.m_nOldChaIndex = 0;
				messageCanvas.oldMess = null;
			}
		}	
	}

	public void setChrName(String nameSet)
	{
		// Any case other than mode 0 with a non-empty name clears the label and hides both images.
		if (m_nSCRMode == 0)
		{
			if (nameSet.length() > 0 && m_ulChrName!=null)
			{
				m_ulChrName.text = nameSet;
				Size sizeName = UIViewDraw.getStringSize(nameSet, "DroidSans", 18);
				
				// centre the name label on the 800px wide screen
				float halfWidth = (sizeName.width+30)/2;
				m_ulChrName.setFrame(Rect2.make(400-halfWidth, 
					m_ulChrName.getFrame().origin.y, sizeName.width+30,
					m_ulChrName.getFrame().size.height));
				
				nameLeft.setPosition(400-halfWidth-nameLeft.getFrame().size.width,
									 nameLeft.getPosition().y);
				
				nameRight.setPosition(halfWidth+400,
						 nameRight.getPosition().y);
				nameLeft.setVisible(true);
				nameRight.setVisible(true);
				return;
			}
		}
		
		m_ulChrName.text = "";
		nameLeft.setVisible(false);
		nameRight.setVisible(false);	
		
	}

	// Draws the message background for the current screen mode.
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		setDrawOption(canvas);
		// Mode 1 darkens the whole screen with black at alpha 125, then restores alpha 255 for
		// later paint_ use. Other non-zero modes add the phone image, and every non-zero mode
		// clears the name each frame.
		if (m_nSCRMode == 0)
		{
			canvas.drawBitmap(bgMes.getBitmap(), 0, 315, paint_);
		}
		else
		{
			if (m_nSCRMode == 1)
			{
				paint_.setColor(0xff000000);			
				paint_.setAlpha(125);
				canvas.drawRect(0, 0, 800,480,paint_);
				paint_.setAlpha(255);
			}
			else
			{
				canvas.drawBitmap(bgMes.getBitmap(), 0, 315, paint_);
				canvas.drawBitmap(phoneMesBG.getBitmap(),183,175,paint_);
			}			
			m_ulChrName.text = "";
		}
		canvas.restore();
	}

	public void hiddenComma(boolean isHidden)
	{
		// These forwards do nothing until initLayout has created the canvas.
		if (messageCanvas != null)
		{
			messageCanvas.hiddenComma(isHidden);
		}
	}
	
	public void hideCommaForMenu(boolean isHidden)
	{
		if (messageCanvas != null)
		{
			messageCanvas.hideCommaForMenu(isHidden);
		}
	}
	
	public void changCommaType(boolean movieStatus)
	{
		if (messageCanvas != null)
		{
			messageCanvas.changCommaType(movieStatus);
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		Texture.releaseTexture(bgMes);
		Texture.releaseTexture(phoneMesBG);
	}
	
}
