/*
 * Builds one entry of a message log. setMessageText strips the script's inline markup from a
 * message, records ruby annotation spans, and wraps the remaining characters into lines no wider
 * than 640 pixels, returning the number of rows the entry needs. initTextLogCell must run first,
 * because it creates the ruby font, the per-line width array and the first empty line that the
 * wrapping writes into. addCharacterToLine is called once per character and keeps its running
 * state in m_textLines, m_nCurrLine and m_textLingDrawLength. draw_cell then joins the name and
 * the lines into one multiline TextLayer and drops the line and ruby lists, so layout must be
 * finished before draw_cell is called.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.util.Log;

import app.script.ScriptHelper;
import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import java.util.HashMap;
import java.util.Vector;

import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.layers.TextAlignment;
import org.kd.layers.TextLayer;
import org.kd.types.Size;

public class TextLogCell extends KDView {

	/*文字显示框显示的偏移*/
	public static final int CELL_W = 680;
	/**
	 * Used both to measure characters while wrapping and to draw the label, so measured and drawn
	 * widths agree; the ruby font is 9 points smaller.
	 */
	public static final int DEFAULT_FONT_SIZE = 21;
	public static final int RUBY_OFFSET = 26;
	public static final int CONTENT_X = 65;
	//ruby
	public static final String START = "Start";
	public static final String END = "end";
	public static final String RUBY = "ruby";
	public static final String COLOR = "color";
	public static final String FONT_SIZE = "FontSize";
	public static final String POS = "pos";

	public Texture m_vwContent;
	public GameEngine m_pEngine;
	public int m_nSCRMode;
	/**
	 * Set by getRubyTextOfCharacterAtIndex on each matching lookup to whether that index opened
	 * its span.
	 */
	public boolean m_bRubyStart;
	
	public Font m_rubyFont;
				
	/**
	 * Ruby span maps in the order their closing tag was found; every lookup uses the first span
	 * whose range holds the index.
	 */
	public Vector m_rubyTexts = new Vector();
	public Vector m_textLines = new Vector();
	public int m_nCurrLine;
	public String message;
	/**
	 * Pixel width already used on each line, indexed like m_textLines. It has 15 entries, and a
	 * character landing on a later line throws inside addCharacterToLine, which catches it.
	 */
	public float[] m_textLingDrawLength;
	public TextAlignment m_nTextAlignment;
	public int[][] colorTable;
	public String voiceName;
	public String charName;
	
	/**
	 * Places the character at index length and also reads the next one, so length+1 must lie
	 * inside the message. A character that still fits but is followed by one of the listed
	 * punctuation marks moves to a new line unless both fit, which keeps the mark on the same line
	 * as the character before it.
	 */
	public void addCharacterToLine(int length)
	{
		try
		{
		String szCharacter = message.substring(length, length + 1);
		String nextChar = message.substring(length + 1, length + 2);
		String strTemp = (String) m_textLines.get(m_nCurrLine) + szCharacter;
		Font layerFont = new Font(GameRenderer.activity,"DroidSans",DEFAULT_FONT_SIZE);
		Size size = UIViewDraw.getStringSize(szCharacter, layerFont.m_strFontPath, layerFont.m_strFontSize);
		String rubyText = getRubyTextOfCharacterAtIndex(length);
		// A character under ruby takes the wider of its own width and its ruby slice, so the line
		// width allows for the annotation.
		if (rubyText != null)
		{
			Font rubyFont = m_rubyFont;
			Size rubysize = UIViewDraw.getStringSize(rubyText, rubyFont.m_strFontPath, rubyFont.m_strFontSize);
			if(size.width < rubysize.width)
			{
				size.width = rubysize.width;
			}			
		}
				
		// The newline stays at the end of its line and counts no width, so the next line starts
		// from its own width of zero.
		if (szCharacter.equals("\n"))
		{
			m_textLines.setElementAt(strTemp, m_nCurrLine);
			m_nCurrLine++;
			if (m_textLines.size() <= m_nCurrLine)
			{
				m_textLines.add("");
			}
			return;
		}
		
		float pre_R = m_textLingDrawLength[m_nCurrLine] + size.width;
				
		if (pre_R <= (float)640) 
		{
			if (nextChar.equals("。") || nextChar.equals("、") || nextChar.equals("』") || nextChar.equals("（") || nextChar.equals("）") || nextChar.equals("」") || nextChar.equals("？"))
			{
				Font layrFont = new Font(GameRenderer.activity,"Helvetica-Bold",DEFAULT_FONT_SIZE);
				Size Punctuation = UIViewDraw.getStringSize(nextChar, layrFont.m_strFontPath, layrFont.m_strFontSize);
				String rubyText_nextText = getRubyTextOfCharacterAtIndex(length + 1);
				if (rubyText_nextText != null)
				{
					Font rubyFont = m_rubyFont;
					Size rubysize = UIViewDraw.getStringSize(rubyText_nextText, rubyFont.m_strFontPath, rubyFont.m_strFontSize);
					if(Punctuation.width < rubysize.width)
					{
						Punctuation.width = rubysize.width;
					}
				}
				// Example: 600 pixels used, with the character and the mark 21 wide each, gives
				// 642 > 640, so the character opens the next line.
				if (m_textLingDrawLength[m_nCurrLine]+ +size.width+Punctuation.width  <=(float)640) 
				{
					m_textLines.setElementAt(strTemp, m_nCurrLine);
				}	
				else
				{
					// The next line may already exist if an earlier newline added it.
					m_nCurrLine++;
					if (m_textLines.size() <= m_nCurrLine)
					{
						m_textLines.add("");
					}
					 m_textLines.setElementAt(szCharacter, m_nCurrLine); 
				}
			}	
			else
			{
				m_textLines.setElementAt(strTemp, m_nCurrLine);
			}
		}
		else
		{
			// Overflow: the character alone becomes a new last line.
			m_nCurrLine++;
			m_textLines.add(szCharacter);
			 m_textLines.setElementAt(szCharacter, m_nCurrLine); 
		}	
		m_textLingDrawLength[m_nCurrLine] += size.width;
		}
		catch(Exception e)
		{
			// Errors are only logged; whatever the method had already changed is kept.
			Log.i("Info",m_textLines.size()+":"+m_nCurrLine);
		}
	}
	
	/**
	 * Afterwards the cell cannot be laid out again, because the line and ruby lists are null.
	 */
	public void didClose()
	{
		super.cleanup();
		voiceName = null;
		m_vwContent = null;
		m_rubyTexts = null;
		m_textLines = null;
	}
	
	/**
	 * Builds the one label showing the cell: the bracketed name, then each line, separated by
	 * newlines. It nulls the lists it reads, so it runs once, after setMessageText. The x of 40
	 * and the width of 640 match the wrap limit in addCharacterToLine.
	 */
	public void  draw_cell()
	{

		TextLayer label = new TextLayer();
		if(charName.length() > 0)
		{
			label.text = charName;
		}
		for (int i = 0; i < m_textLines.size(); i++)
		{
			String lineString = (String) m_textLines.get(i);
			// No separator is added while the label text is still empty.
			label.text = ScriptHelper.appendTwo(new StringBuilder().append(label.text),
					          (label.text.equals("") ? "" : "\n"),
					          lineString);
		}
		m_rubyTexts = null;
		m_textLines = null;
		
		label.setFrame(40, 0, 640, getFrame().size.height);
		label.setMultiline(true);
		// One alignment applies to the whole cell: centred if setMessageText met &lc, otherwise
		// left.
		label.setAlignment(m_nTextAlignment != null ? m_nTextAlignment : TextAlignment.LEFT);
		label.setFont("DroidSans", (float) DEFAULT_FONT_SIZE);
		addSubview(label);
	}
	
	/**
	 * Estimates the height without wrapping, measuring strMes before any tag is stripped. Example:
	 * a message 1360 pixels wide with a name gives (2+1)*23+25+23 = 117.
	 */
	public float getCellHeight(GameEngine.MESDATA mesData)
	{
		Size size = UIViewDraw.getStringSize(mesData.strMes,"DroidSans",DEFAULT_FONT_SIZE);
		
		float height = (size.width/CELL_W + 1)* (DEFAULT_FONT_SIZE + 2)+25;
		if (mesData.strName.length() > 0)
		{
			height += DEFAULT_FONT_SIZE + 2;
		}
		return height;
	}
	
	// *---------Logパネルに対するRubyのスペースの長さ---------*
	public float getRubySpaceAtIndex(int index)
	{
		// For the first span holding index, when its base characters are wider than the ruby, the
		// surplus is split into rubyText.length()+1 gaps. Example: a base 40 wide and a ruby of 3
		// characters 24 wide give (40-24)/4 = 4. The result is 0 otherwise.
		float space = 0;
		Size rubysize;
		Size textSize;
		int tage = 0;
		for (int i = 0; i < m_rubyTexts.size(); i++)
		{
			HashMap rubyDic = (HashMap) m_rubyTexts.get(i);
			float start = GlobalMacro.ObjectToInt(rubyDic.get(START));
			float end = GlobalMacro.ObjectToInt(rubyDic.get(END));
			if ((index >= start) && (index <= end))
			{
				tage = (int)start;
				String rubyText = (String) rubyDic.get(RUBY);
				Font rybyFont = m_rubyFont;
				rubysize = UIViewDraw.getStringSize(rubyText, rybyFont.m_strFontPath, rybyFont.m_strFontSize);
				textSize = Size.zero();
				while ((float)tage <= end)
				{
					String szCharacter = message.substring(tage,tage + 1);
					Font layerf = new Font(GameRenderer.activity,"Helvetica-Bold",DEFAULT_FONT_SIZE);
					Size size = UIViewDraw.getStringSize(szCharacter, layerf.m_strFontPath, layerf.m_strFontSize);
					textSize = Size.make(textSize.width+size.width, 0);
					tage++;
				}
				if (rubysize.width < textSize.width)
					space = (textSize.width - rubysize.width) / (rubyText.length() + 1);
				break;
			}
		}
		return space;
	}
	
	// *---------Logパネルに対するMessageTextのスペースの長さ---------*
	public float getCharacterSpaceAtIndex(int index)
	{
		// Mirror case: when the ruby is wider, the surplus is split over the base character count
		// plus one. Example: span 3..4, ruby 50 wide and base 42 wide give 8/3 ≈ 2.67.
		float space = 0;
		Size rubysize;
		Size textSize;
		int tage = 0;
		for (int i = 0; i < m_rubyTexts.size(); i++)
		{
			HashMap rubyDic = (HashMap) m_rubyTexts.get(i);
			float start = GlobalMacro.ObjectToInt(rubyDic.get(START));
			float end = GlobalMacro.ObjectToInt(rubyDic.get(END));
			if ((index >= start) && (index <= end))
			{
				tage = (int)start;
				String rubyText = (String) rubyDic.get(RUBY);
				Font layerf = m_rubyFont;
				rubysize = UIViewDraw.getStringSize(rubyText, layerf.m_strFontPath, layerf.m_strFontSize);
				textSize = Size.zero();
				while ((float)tage <= end)
				{
					String szCharacter = message.substring(tage,tage + 1);
					Font layerf1 = new Font(GameRenderer.activity,"Helvetica-Bold",DEFAULT_FONT_SIZE);
					Size size = UIViewDraw.getStringSize(szCharacter, layerf1.m_strFontPath, layerf1.m_strFontSize);
					textSize = Size.make(textSize.width+size.width, 0);
					tage++;
				}
				if (rubysize.width > textSize.width)
					space = (rubysize.width - textSize.width) / (end - start + 2);
				break;
			}
		}
		return space;
	}
	
	// *---------Logパネルに対するRubyのテキストを取得---------*
	public String getRubyTextOfCharacterAtIndex(int index)
	{
		// Shares the ruby characters out evenly at ceil(rubyLength / spanLength) per base
		// character; the division is in floats because start and end are floats. Example: 5 ruby
		// characters over 2 base characters give characters 0-2 to the first and 3-4 to the
		// second. The result is null for an index outside every span or beyond the end of the
		// ruby.
		String subString = null;
		for (int i = 0; i < m_rubyTexts.size(); i++)
		{
			HashMap rubyDic = (HashMap) m_rubyTexts.get(i);
			float start = GlobalMacro.ObjectToInt(rubyDic.get(START));
			float end = GlobalMacro.ObjectToInt(rubyDic.get(END));
			if ((index >= start) && (index <= end))
			{
				if (index == (int)start)
				{
					m_bRubyStart = true;
				}
				else
				{
					m_bRubyStart = false;
				}
				String rubyText = (String) rubyDic.get(RUBY);
				int rubyTextLength = rubyText.length();
				int romajiNumber = (int) Math.ceil(rubyTextLength / (end - start + 1));
				int ret = romajiNumber;
				int currRomajiIndex = (int) ((index-start) * romajiNumber);
				if (currRomajiIndex >= rubyTextLength)
					subString = null;
				else
				{
					// The last slice is clamped to the characters that remain.
					if (currRomajiIndex + romajiNumber >= rubyTextLength)
						ret = rubyTextLength - currRomajiIndex;
					subString = rubyText.substring( currRomajiIndex, ret+currRomajiIndex);
				}
				break;
			}
		}
		return subString;
	}
	
	/**
	 * The frame comes to (10, 5, 680, 65): three rows of 21 plus 2 pixels.
	 */
	public void initTextLogCell(GameEngine engine,int nTag)
	{
		m_pEngine = engine;
		setTag(nTag);
		m_rubyFont = new Font(GameRenderer.activity,"DroidSans",(DEFAULT_FONT_SIZE-9)); 
		setFrame((int)(CONTENT_X-55), (int)(DEFAULT_FONT_SIZE-16), (int)(CELL_W), (int)(DEFAULT_FONT_SIZE*3+2));
		
		m_textLingDrawLength = new float[15];
		
		m_textLines.add("");
		
	}
	
//	一つのMessageの領域を見つけ、このMessageの幅を統計し、テキストの幅でセルを切った
	public int setMessageText(GameEngine.MESDATA mesData)
	{
		// Rewrites message in place. Each tag at i is deleted or replaced, and i is stepped back
		// so the character that slides into position i is examined too. Ruby is written as &rs
		// base &rt ruby &re, and its indexes refer to the stripped text. The return value is the
		// number of lines, plus one when a name is shown.
		message = mesData.strMes;
		voiceName = mesData.strVoc;
		
		if (mesData.strName.length() > 0)
		{
			charName = ScriptHelper.appendTwo(ScriptHelper.startBuilder(" ["),mesData.strName,"] ");
		}
		else
		{
			charName = "";
		}
		
		// Each of these stays -1 when its tag is absent.
		int rubyStart = -1, rubyEnd = -1, hankakuStart = -1, lineBreak = -1; 
		for (int i = 0; i < message.length(); i++)
		{
			String strTager = message.substring(i);

			// The specific &c tags must come before the generic &c check below, which would
			// otherwise swallow them.
			if (strTager.startsWith("&cTIPSC;"))
			{
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, 8,"");
				hankakuStart = i;
				i--;
				continue;
			}
			
			if (strTager.startsWith("&cPhC;"))
			{
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, 6,"");
				i--;
				continue;
				
			}
			
			
			if (strTager.startsWith("&cMESC;"))
			{
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, 7,"");
				HashMap colorTagDic = new HashMap();
				colorTagDic.put(START, hankakuStart);
				colorTagDic.put(END, i-1);
				colorTagDic.put(COLOR, 0xFF4040);
				i--;
				continue;
			}
			
			if (strTager.startsWith("&rs"))
			{
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, 3,"");
				rubyStart = i;
				i--;
				continue;
				
			}
			
			if (strTager.startsWith("&rt"))
			{
				// The base text ends just before &rt, so rubyEnd is inclusive.
				rubyEnd = i-1;
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, 3,"");
				i--;
				continue;
			}
			
			// Example: for ABxy&re with rubyEnd 1 and i 4, the ruby is xy, and 4-1+2 = 5
			// characters are cut from index 2, leaving AB. i = rubyEnd resumes scanning right
			// after the base.
			if (strTager.startsWith("&re"))
			{
				HashMap rubyDic = new HashMap();
				rubyDic.put(START, rubyStart);
				rubyDic.put(END, rubyEnd);
				rubyDic.put(RUBY, message.substring(rubyEnd+1, i));
				m_rubyTexts.add(rubyDic);
				message = UIViewDraw.stringByReplacingCharactersInRange(message, rubyEnd + 1, i-rubyEnd+2,"");
				i = rubyEnd;
				continue;
			}
			
			// &lfCR<n>; becomes n newlines. For n of at least 1, scanning resumes on the last
			// inserted newline.
			if (strTager.startsWith("&lfCR"))
			{
				int searchRangeStart = strTager.indexOf(";");
				String lineBreak7 = strTager.substring(5,searchRangeStart);
				int numberOfChang = GlobalMacro.ObjectToInt(lineBreak7);
				String changLineStr = "";
				for (int j = 0; j < numberOfChang; j++)
				{
					changLineStr = ScriptHelper.concat2(changLineStr, "\n");
				}
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, searchRangeStart+1,changLineStr);
				i = i + numberOfChang - 2;
				continue;
			}
			
			// Becomes n*0.625/21 spaces, truncated, so 336 gives 10. The cut runs one character
			// past the closing parenthesis.
			if (strTager.startsWith("&sp("))
			{
				int searchRangeStart1 = strTager.indexOf(")");
				String lineBreak7 = strTager.substring(4,searchRangeStart1);
				int nSpace = (int)(GlobalMacro.ObjectToInt(lineBreak7) * 0.625f / DEFAULT_FONT_SIZE);
				String addSpaceStr = "";
				for (int j = 0; j < nSpace; j++)
				{
					addSpaceStr = ScriptHelper.concat2(addSpaceStr, " ");
				}
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, searchRangeStart1+2,addSpaceStr);
				i--;
				continue;
			}
			
			// Removed together with the character after its closing parenthesis.
			if (strTager.startsWith("&s("))
			{
				int searchRangeStart = strTager.indexOf(")");
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, searchRangeStart+2,"");
				i = i - 1;
				continue;
			}
			
			if (strTager.startsWith("&c"))
			{
				int searchRangeStart = strTager.indexOf(";");
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, searchRangeStart+1,"");
				i = i - 1;
				continue;
			}
			
			if (strTager.startsWith("&n"))
			{
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, 2,"\n");
				i--;
				continue;
			}
			
			// Records where centring begins.
			if (strTager.startsWith("&lc"))
			{
				message = UIViewDraw.stringByReplacingCharactersInRange(message, i, 3,"");
				i--;
				lineBreak = i+1;
				continue;
			}
		}
		
		// The last two characters are not laid out, which also keeps the next-character read in
		// addCharacterToLine inside the string.
		for (int i = 0; i < this.message.length()-2; i++)
		{
			if(lineBreak >=0 && i>=lineBreak)
			{
				m_nTextAlignment = TextAlignment.CENTER;
			}
			
			addCharacterToLine(i);
		}
		int height = m_textLines.size();
		if(charName.length() > 0)
		{
			height++;
		}
		return height;
	}
}
