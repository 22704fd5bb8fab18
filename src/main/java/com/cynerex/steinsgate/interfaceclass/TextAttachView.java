/*
 * Strips inline color markup from a message, keeps the plain text plus a list of colored character
 * ranges, and renders that text one character at a time into a bitmap shown as a child image.
 * setMessageText must run first, because it fills text and m_textColors, which
 * getColorOfCharacterAtIndex reads for each character while drawRect paints and wraps.
 * getContentSize repeats the same wrapping rule without drawing, to report how tall the view must
 * be.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import java.util.HashMap;
import java.util.Vector;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

/**
 *  支持颜色的文字
 */
public class TextAttachView extends UIViewDraw 
{

	/**
	 * Message with every markup token removed; all range indices point into this stripped string.
	 */
	public    String			text;
    public    Texture		m_vwContent;	 
    public    String		 charName;
	public    String		 voiceName;
 	/**
 	 * Each entry is a HashMap keyed by START, END and COLOR; an END of -1 marks a range opened by
 	 * a color tag and never closed.
 	 */
 	public    Vector       m_textColors;   //文字颜色

	public float[]			m_textLingDrawLength ;
 
	public int 		 m_nTextAlignment;
	public int       m_nCurrLine;
	
	
	public static final int CELL_W = 900;
	/**
	 * Keys of the range maps stored in m_textColors.
	 */
	public static final String START = "Start";
	public static final String END = "end";
	public static final String COLOR = "color";
	public static final String POS = "pos";
	
	public static final int   LINE_H = 16 ;
	
	public static final int CONTENT_X = 10;
	
 
  
	//绘制字符
	public void drawRect(){
		
		//一串字符串 从左到右 从上到下 根据
		//字符串宽度 调整整体位置就好啦
		Bitmap imgMessage = Bitmap.createBitmap((int)this.getFrame().size.width,(int)this.getFrame().size.height,Bitmap.Config.ARGB_8888);
		// The bitmap is exactly the frame size, so lines wrapped below its height are clipped.
		Canvas  canvas = new Canvas(imgMessage);
		paint_.setAntiAlias(true);
		Font    font = new Font(GameRenderer.activity,"DroidSans",16);
		Point point = Point.make(CONTENT_X,30); 
		int nStrLenth = text.length();
		int nlines = 0 ;
		for (int i =0;i<nStrLenth;i++){
			  Color2 color =  getColorOfCharacterAtIndex(i);
			 int c = Color.argb(255,color.r,color.g,color.b);
			  
			  String currChar = text.substring(i,i+1);
			  Size csize = getStringSize(currChar,font.m_strFontPath,font.m_strFontSize);
			  // Wraps when the next glyph would reach the right edge, or on a newline; baselines
			  // start at 30 and step by LINE_H, so the third line sits at y = 62.
			  if ((point.x + csize.width) >= this.getFrame().size.width  || currChar.equals("\n"))
			  {
				   nlines ++;
				   point = Point.make(CONTENT_X,LINE_H * nlines + 30);
			  }
			  // Underscores render as spaces; a newline draws nothing but still advances x by its
			  // measured width.
			  if (currChar.equals("_"))
			     currChar = " ";
			  if (currChar.equals("\n"))
				 currChar = "";
			  paint_.setColor(c); 
		   	  paint_.setTypeface(Typeface.create(font.m_strFontPath, Typeface.NORMAL));
			  paint_.setTextSize(font.m_strFontSize); 
			  canvas.drawText(currChar,point.x,point.y,paint_);
			  point.x += csize.width;
		}
	 
		
		int imgTop = (int)(0.0f);
		int imgleft = (int)(0.0f);
		
		// Copied from origin 0,0 at full frame size, so dstimg covers the same area as imgMessage.
		Bitmap  dstimg = Bitmap.createBitmap(imgMessage,imgleft,imgTop,(int)this.getFrame().size.width,(int)this.getFrame().size.height);
  
		m_vwContent =   Texture.fromBitmap(dstimg);
		
		
		AnimatedImageView imgView = new  AnimatedImageView();
		imgView.initWithImage(m_vwContent);
		imgView.setFrame(imgleft, imgTop, (int)this.getFrame().size.width, (int)this.getFrame().size.height);
		
 		// Each call adds another image view on top of any earlier one.
 		this.addSubview(imgView);
	}
	
	//获取指定索引字符颜色 
	public Color2 getColorOfCharacterAtIndex(int index)
	{
		//遍历m_textColors获取字符颜色
		Color2 color = Color2.defaultColor ;
		// Ranges are checked in the order setMessageText added them.
		for (int i=0;i<m_textColors.size();i++)
		{		
			HashMap textColor = (HashMap)m_textColors.get(i);
			int  nStart = GlobalMacro.ObjectToInt(textColor.get(START));
			int  nEnd = GlobalMacro.ObjectToInt(textColor.get(END));
			
			if (index < nStart)
			    continue;
			
			if (index > nEnd)
			{
				// An open range that started at or before index always lands here, since index is
				// above -1; its color is kept but scanning goes on, so a later open range or an
				// enclosing closed range overrides it.
				if (nEnd == -1)//当前颜色没取消
				{
					int c = GlobalMacro.ObjectToInt(textColor.get(COLOR));
			    	int r = GlobalMacro.RED(c);
			    	int g = GlobalMacro.GREEN(c);
			    	int b = GlobalMacro.BLUE(c);
			    	color = new Color2(r,g,b);
					continue;
				}
				else
					continue;//下一个色块区间
			}
			else
			{
				// A closed range containing index wins at once; e.g. ranges {0,-1,A} and {2,3,B}
				// give B for index 2 but A for index 5, because 5 > 3 skips the second.
				int c = GlobalMacro.ObjectToInt(textColor.get(COLOR));
		    	int r = GlobalMacro.RED(c);
		    	int g = GlobalMacro.GREEN(c);
		    	int b = GlobalMacro.BLUE(c);
		    	color = new Color2(r,g,b);
		    	break;
			}
			
		}
		return color;
		
	}
	
	
	
	@Override
	public Size getContentSize()
	{
		//计算字符串的显示规格
		int nStrLenth = text.length();
		 
		Font font = new Font(GameRenderer.activity,"DroidSans",16);
		 
		Point point = Point.make(CONTENT_X,10); 
		int nlines = 0 ;
		for (int i =0;i<nStrLenth;i++){
			  String currChar = text.substring(i,i+1);
			  Size csize = getStringSize(currChar,font.m_strFontPath,font.m_strFontSize);
	    	  // Same wrap rule as drawRect, but the first baseline is 10.
	    	  if ((point.x + csize.width) >= this.getFrame().size.width
	    			  || currChar.equals("\n"))
				  {
				       nlines ++;
					   point = Point.make(CONTENT_X,LINE_H * nlines + 10);
				  }
			  point.x += csize.width;
		}
		// Height is the last baseline plus two line heights; text wrapping onto a second line ends
		// at y 26, giving 58.
		return Size.make(this.getFrame().size.width, point.y + LINE_H * 2);
	}
	
	public Object   initWithFrame(Rect2 frame,String message)
	{
		 // Must exist before setMessageText runs, since parsing appends ranges to it.
		 m_textColors = new Vector();//文字颜色
		 setMessageText(message);
		 setFrame(frame);
		 return this;
	}

    
    public int setMessageText(String message)
    {
    	// extract the token
		int start = -1;
		text = message;
		int i;
		// After a token is cut out, i-- makes the loop re-examine the character now at i, so
		// back-to-back tokens are still found.
		for (i = 0; i < text.length(); i++) {
			
			String temp =  text.substring(i);
			if (temp.startsWith("&rs")) {
				// start is an index in the already stripped text: "ab&rscd&ref" gives start 2,
				// then "&re" at 4 gives end 3, leaving "abcdf" with "cd" colored.
				start = i;
				text = UIViewDraw. stringByReplacingCharactersInRange(text,i,3, "");
				i--;
			} else if (temp.startsWith("&re")) {
				int end = i-1;
 
				HashMap  item = new HashMap();
				item.put(START,start);
				item.put(END, end);
				// Closed &rs/&re ranges always use 0xff, split by GlobalMacro.RED/GREEN/BLUE when
				// drawn.
				item.put(COLOR, 0xff);//颜色值0xff
				m_textColors.add(item);
				
				text = UIViewDraw.stringByReplacingCharactersInRange(text,i, 3, "");				
				i--;
			} else if (temp.startsWith("&c")) {
				//颜色标签
				 int ret = temp.indexOf(";");
				 // Digits between "&c" and the first ";"; "&c3;" gives nType 3 and removes ret+1 =
				 // 4 characters.
				 String s = temp.substring(2,ret);
				 int nType = Integer.parseInt(s);
				 int nColorCode = GlobalMacro.colorTable[nType][0];
				 // Row 0 of colorTable takes its second column instead of the first.
				 if (nType == 0)
					 nColorCode = GlobalMacro.colorTable[nType][1] ;
				 
				 int start1 = i;
				 // Open-ended: the color runs to the end of the text unless a later range
				 // overrides it.
				 int end1 = -1;
				 HashMap item1 = new HashMap ();
				 item1.put(START, start1);
				 item1.put(END, end1);
				 item1.put(COLOR, nColorCode);
				 m_textColors.add(item1);
				 
				 text =  UIViewDraw.stringByReplacingCharactersInRange(text,i , ret+1, "");	
				 i--;
			} 
		}
    	
        return text.length();
    } 
}
