/*
 * A scrolling mail view for the in-game phone that renders one mail into a single bitmap and
 * reports taps on highlighted body text. setMailData strips the body's markers into wrapped lines
 * plus highlight index ranges, sizes the view, adds buttons when an attachment value is set, then
 * calls drawRect. drawRect paints header icons, date, sender and subject for modes 4, 5 and 22,
 * then the body one character at a time, recording each highlighted character's position in
 * mailAddressRects. kdTouchesBegan hit-tests those positions, stores the chosen highlight index
 * (or -1), tells the delegate and redraws. initWithFrame must run before setMailData, and the
 * delegate must be set before any touch or button click, since both call it directly.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import app.script.ScriptHelper;
import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import java.util.Hashtable;
import java.util.Vector;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

public class PhoneMailView extends UIViewDraw
{
	/**
	 * Subtracted from the frame width when wrapping body lines, so text stops short of the right
	 * edge.
	 */
	private int SCROLL_MARGIN = 25;
	/**
	 * Tag of the image child that shows the rendered bitmap, letting each redraw find and reuse
	 * it.
	 */
	private int CONTENTVIEW_TAG = 333333;
	/**
	 * Gap in pixels between the subject block and the divider line in modes 4 and 5; mode 22 uses
	 * the edit margin below.
	 */
	public static final int MAIL_BODY_TOP_MARGIN = 39;
	public static final int MAIL_EDIT_BODY_TOP_MARGIN = 20;
	
	public static int MAIL_FONT = 16;
	public static String RUBY = "ruby";
	public static String COLOR = "color";
	public static String START = "Start";
	public static String END = "end";
	
	/**
	 * Rebuilt on every drawRect; each entry is a Hashtable with "POINT", the top-left of one
	 * highlighted character, and "ID", its highlight index.
	 */
	public Vector mailAddressRects;
	
	public Texture m_vwContent;
	public Font mailContentFont;
	/**
	 * Each entry holds START and END, inclusive character indices into the body after all markers
	 * are removed.
	 */
	public Vector m_textHighLights;
	public Vector m_textLines;
	public int nLineHeight;
	public PhoneMailViewDelegate delegate;
	public GameEngine m_pEngine;
	/**
	 * 4, 5 and 22 pick a header layout in drawRect; any other value draws no header and the body
	 * starts at y 0.
	 */
	public int m_nMode;
	/**
	 * Index into m_textHighLights of the tapped highlight, or -1 when none is selected.
	 */
	public int m_nSelectedHighLight;
	
	public String mailContent;
	public Hashtable mail;
	
	public boolean addressEnable;
	
	
	@SuppressWarnings("deprecation")
	public void drawRect()
	{
		// Bitmap.createBitmap throws for a zero width or height, so the frame must have a positive
		// size before drawing.
		int width = (int)getFrame().size.width;
		int height = (int)getFrame().size.height;
		Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int _y = 0;
		mailAddressRects = new Vector();
		
		// A nonzero engine variable 3356 swaps in a numbered texture set for the header icons.
		int type = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0));
		String path = "mail_content";
		if(type != 0){
			path = String.format("mail_content%d",ScriptHelper.varIntProduct(m_pEngine,3356, 0, 0, 10));
		}
		Size contentSize = Size.zero();
		float nStartHighlight = 0;
		switch (m_nMode) {
		case 4:
		{
			// Icons are stacked in 19-pixel rows at y 0, 19 and 38, then released once their
			// pixels are on the canvas.
			mail_icon1 = Texture.load(path + "_01");
			mail_icon3 = Texture.load(path + "_03");
			mail_icon4 = Texture.load(path + "_04");
			canvas.drawBitmap(mail_icon1.getBitmap(), 0, 0, paint);
			canvas.drawBitmap(mail_icon3.getBitmap(), 0, 19, paint);
			canvas.drawBitmap(mail_icon4.getBitmap(), 0, 38, paint);
			Texture.releaseTexture(mail_icon1);
			Texture.releaseTexture(mail_icon3);
			Texture.releaseTexture(mail_icon4);
			paint.setTextSize(MAIL_FONT);
			String displayTxt = MailData.getMailDateTime(this.mail);
			Point pos = Layout.PHONEMAIL_RECT7.origin;
			// drawText takes the baseline, so adding 16 places the text inside the rect's top
			// edge.
			canvas.drawText(displayTxt, pos.x,pos.y + 16, paint);
			displayTxt = MailData.getMailFromTo(this.mail);
			pos = Layout.PHONEMAIL_RECT8.origin;
			canvas.drawText(displayTxt,pos.x,pos.y + 16,paint);
			// Row height for the wrapped subject: the height of "A" plus 3 pixels of spacing.
			int fontHeigth = (int)getStringSize("A", "DroidSans", MAIL_FONT).height + 3;
			Vector displaySubject = wrapText(MailData.getMailSubject(this.mail), (int)Layout.PHONEMAIL_RECT9.size.width, "DroidSans", MAIL_FONT);
			for(int i = 0;i< displaySubject.size();i++)
			{
				_y = (int)(Layout.PHONEMAIL_RECT9.origin.y + i*fontHeigth);
				canvas.drawText(GlobalMacro.toStringAny(displaySubject.elementAt(i)),Layout.PHONEMAIL_RECT9.origin.x,_y + 16, paint);
				contentSize.height += fontHeigth;
			}
			// An empty subject still reserves one font height, so the divider does not touch the
			// header rows.
			if(contentSize.height == 0)
			{
				contentSize.height += MAIL_FONT;
			}
			paint.setColor(Color.GRAY);
			// Example: two subject rows of height 22 give 44, so the divider is at y 83 and the
			// body starts at 86.
			canvas.drawLine(0, contentSize.height + MAIL_BODY_TOP_MARGIN, 256, contentSize.height + MAIL_BODY_TOP_MARGIN,paint);
			nStartHighlight = contentSize.height + MAIL_BODY_TOP_MARGIN + 3;
		}
			break;
		case 5:
		{
			mail_icon1 = Texture.load(path + "_01");
			mail_icon2 = Texture.load(path + "_02");
			mail_icon3 = Texture.load(path + "_04");
			canvas.drawBitmap(mail_icon1.getBitmap(), 0, 0, paint);
			canvas.drawBitmap(mail_icon2.getBitmap(), 0, 19, paint);
			canvas.drawBitmap(mail_icon3.getBitmap(), 0, 38, paint);
			Texture.releaseTexture(mail_icon1);
			Texture.releaseTexture(mail_icon2);
			Texture.releaseTexture(mail_icon3);
			paint.setTextSize(MAIL_FONT);
			String displayTxt = MailData.getMailDateTime(this.mail);
			Point pos = Layout.PHONEMAIL_RECT7.origin;
			canvas.drawText(displayTxt, pos.x,pos.y + 16,paint);
			displayTxt = MailData.getMailFromTo(this.mail);
			pos = Layout.PHONEMAIL_RECT8.origin;
			canvas.drawText(displayTxt,pos.x,pos.y + 16, paint);
			int fontHeigth = (int)getStringSize("A", "DroidSans", MAIL_FONT).height + 3;
			Vector displaySubject = wrapText(MailData.getMailSubject(this.mail), (int)Layout.PHONEMAIL_RECT9.size.width, "DroidSans", MAIL_FONT);
			for(int i = 0;i< displaySubject.size();i++)
			{
				_y = (int)(Layout.PHONEMAIL_RECT9.origin.y + i* fontHeigth);
				canvas.drawText(GlobalMacro.toStringAny(displaySubject.elementAt(i)),Layout.PHONEMAIL_RECT9.origin.x,_y + 16, paint);
				contentSize.height += fontHeigth;
			}
			if(contentSize.height == 0)
			{
				contentSize.height += MAIL_FONT;
			}
			canvas.drawLine(0, contentSize.height + MAIL_BODY_TOP_MARGIN, 256, contentSize.height + MAIL_BODY_TOP_MARGIN ,paint);
			nStartHighlight = contentSize.height + MAIL_BODY_TOP_MARGIN + 3;
		}
			break;
		// Edit layout: two icon rows and the sender/recipient row, with no date line, so the
		// smaller margin is used.
		case 22://edit header
		{
			mail_icon3 = Texture.load(path + "_03");
			mail_icon4 = Texture.load(path + "_04");
			canvas.drawBitmap(mail_icon3.getBitmap(), 0, 0, paint);
			canvas.drawBitmap(mail_icon4.getBitmap(), 0, 19, paint);
			Texture.releaseTexture(mail_icon3);
			Texture.releaseTexture(mail_icon4);
			paint.setTextSize(MAIL_FONT);
			String displayTxt = MailData.getMailFromTo(this.mail);
			Point pos = Layout.PHONEMAIL_RECT10.origin;
			canvas.drawText(displayTxt, pos.x,pos.y + 16,paint);
			int fontHeigth = (int)getStringSize("A", "DroidSans", MAIL_FONT).height + 3;
			Vector displaySubject = wrapText(MailData.getMailSubject(this.mail), (int)Layout.PHONEMAIL_RECT11.size.width, "DroidSans", MAIL_FONT);
			for(int i = 0;i< displaySubject.size();i++)
			{
				_y = (int)(Layout.PHONEMAIL_RECT11.origin.y + i*fontHeigth);
				canvas.drawText(GlobalMacro.toStringAny(displaySubject.elementAt(i)),Layout.PHONEMAIL_RECT11.origin.x,_y + 16, paint);
				contentSize.height += fontHeigth;
			}
			if(contentSize.height == 0)
			{
				contentSize.height += MAIL_FONT;
			}
			canvas.drawLine(0, contentSize.height + MAIL_EDIT_BODY_TOP_MARGIN, 256, contentSize.height + MAIL_EDIT_BODY_TOP_MARGIN ,paint);
			nStartHighlight = contentSize.height + MAIL_EDIT_BODY_TOP_MARGIN + 3;
		}
			break;
		}
		// Counts characters across all lines; it matches highlight indices because setMailData
		// puts every non-marker character into exactly one line, in order.
		int nTextHighlightIndex = 0;
		int nLineIndex = 0;
		for(int i = 0; i< m_textLines.size();i++)
		{
			String lineStr = GlobalMacro.toStringAny(m_textLines.get(i));
			for(int j = 0;j < lineStr.length();j++)
			{
				String charcactor = lineStr.substring(j, j+1);
				String nowString = lineStr.substring(0,j);
				Point p = Point.make(getStringSize(nowString, mailContentFont.m_strFontPath,mailContentFont.m_strFontSize).width, nStartHighlight + nLineIndex*22);
				paint.setColor(Color.BLACK);
				// With addressEnable off, highlights are not coloured and no touch targets are
				// recorded.
				if(addressEnable)
				{
					int idx = this.getHighLightNumOfCharacterAtIndex(nTextHighlightIndex);
					if(idx != -1)
					{
						if(m_nSelectedHighLight == idx)
						{
							paint.setColor(Color.BLUE);
							// The selected highlight gets a 19x20 blue box behind each of its
							// characters, with the character in white.
							canvas.drawRect(p.x, p.y, p.x + 19, p.y + 20, paint);
							paint.setColor(Color.WHITE);
						}else {
							paint.setColor(Color.BLUE);
						}
						Hashtable rrInfo = new Hashtable();
						rrInfo.put("POINT", p);
						rrInfo.put("ID", idx);
						// One entry per character, so a five-character highlight yields five touch
						// targets that share one ID.
						mailAddressRects.add(rrInfo);
						// Touch turns back on whenever at least one highlighted character is
						// drawn.
						setIsTouchEnabled(true);
					}else {
						paint.setColor(Color.BLACK);
					}
				}
				paint.setTypeface(Typeface.create(mailContentFont.m_strFontPath, Typeface.NORMAL));
				paint.setTextSize(mailContentFont.m_strFontSize);
				canvas.drawText(charcactor, p.x,p.y + 16, paint);
				nTextHighlightIndex ++;
			}
			nLineIndex ++;
		}
		// The finished canvas is copied into a texture that replaces the previous one.
		m_vwContent = Texture.fromBitmap(Bitmap.createBitmap(bitmap,(int)(0.0f),(int)(0.0f),(int)getFrame().size.width,(int)getFrame().size.height));
		// The first draw creates the tagged child; later draws only swap its image.
		AnimatedImageView av = (AnimatedImageView)getChild(CONTENTVIEW_TAG);
		if(av == null)
		{
			av = new AnimatedImageView();
			av.initWithImage(m_vwContent);
			av.setTag(CONTENTVIEW_TAG);
			av.setFrame(0.0f, 0.0f, (int)getFrame().size.width,(int)getFrame().size.height);
			addSubview(av);
		}else {
			av.setImage(m_vwContent);
		}
	}
	
	
	@Override
	public boolean kdTouchesBegan(MotionEvent ev) {
		// Touches converted to local coordinates that fall left of or above the view are consumed
		// with no effect.
		Point convertPoint = convertToNodeSpace(ev.getX(), ev.getY());
		if(convertPoint.x < 0 || convertPoint.y < 0){
			return true;
		}
		for(int i=0;i < mailAddressRects.size();i++)
		{
			Hashtable rrInfo = (Hashtable) mailAddressRects.get(i);
			Point p = (Point)rrInfo.get("POINT");
			// The hit box is 24x24 from the character's top-left, larger than the drawn box, so
			// neighbouring boxes overlap and the earliest character in the list wins.
			Rect2 rrRect = Rect2.make(p.x, p.y, 24, 24);
			// point-in-rect test; an empty rect contains nothing
			if(rrRect.size.width > 0 && rrRect.size.height > 0
					&& (convertPoint.x >= rrRect.origin.x && convertPoint.x < rrRect.origin.x + rrRect.size.width)
					&& (convertPoint.y >= rrRect.origin.y && convertPoint.y < rrRect.origin.y + rrRect.size.height))
			{
				m_nSelectedHighLight = GlobalMacro.ObjectToInt(rrInfo.get("ID"));
				delegate.mailView(this, m_nSelectedHighLight);
				// Touch is switched off before the redraw, so a later touch reaches this handler
				// only if the redraw finds a highlight and switches it back on.
				setIsTouchEnabled(false);
				drawRect();
				return true;
			}
		}
		// A tap that misses every highlight clears the selection and still notifies the delegate,
		// with -1.
		m_nSelectedHighLight = -1;
		delegate.mailView(this, m_nSelectedHighLight);
		drawRect();
		return true;
	}

	
	/**
	 * Moves and ends are consumed without action; selection happens only on touch-down.
	 */
	@Override
	public boolean kdTouchesEnded(MotionEvent ev) {
		return true;
	}


	@Override
	public boolean kdTouchesMoved(MotionEvent ev) {
		return true;
	}
	
	
	/**
	 * Frame width drives line wrapping in setMailData, so the frame must be final before mail data
	 * is set. Returns this so callers can chain.
	 */
	public Object initWithFrame(Rect2 frameRect, int nMode, GameEngine engine)
	{
		setFrame(frameRect);
		mailContentFont = new Font(GameRenderer.activity, "DroidSans", MAIL_FONT);
		m_nSelectedHighLight = -1;
		m_nMode = nMode;
		m_pEngine = engine;
		// Matches the 22-pixel row spacing hard-coded in drawRect.
		nLineHeight = 22;
		return this;
	}
	
	
	public int setMailData(Hashtable mail)
	{
		this.mail = mail;
		m_textHighLights = new Vector();
		m_textLines = new Vector();
		mailContent = MailData.getMailContent(this.mail);
		int start_hl = -1;
		int line = 0;
		// Markers are removed from mailContent in place, and i is decremented so the character
		// that moves into position i is read next.
		for(int i = 0;i < mailContent.length();i++)
		{
			String checkPart = mailContent.substring(i);
			if(checkPart.startsWith("\\rs"))
			{
				mailContent = stringByReplacingCharactersInRange(mailContent, i, 3, "");
				// Example: "ab\rsxy\recd" becomes "abxycd" with START 2 and END 3, the last index
				// before the closing marker.
				start_hl = i;
				i--;
				continue;
			}else if (checkPart.startsWith("\\re")) {
				mailContent = stringByReplacingCharactersInRange(mailContent, i, 3, "");
				Hashtable highlight = new Hashtable();
				// If no opening marker came first, START is still -1, so the range begins at index
				// 0.
				highlight.put(START, start_hl);
				highlight.put(END, i-1);
				highlight.put(COLOR, Color.BLUE);
				m_textHighLights.add(highlight);
				i--;
				continue;
			}else if (checkPart.startsWith("\\n")) {
				mailContent = stringByReplacingCharactersInRange(mailContent, i, 2, "");
				i --;
				// Each newline marker closes the current line; a following character lands on the
				// next index, so a leading newline yields one empty line.
				line++;
				m_textLines.add("");
				continue;
			}
			String ch = mailContent.substring(i, i+1);
			String nextCharactor = "";
			if(i+1 < mailContent.length())
			{
				nextCharactor = mailContent.substring(i+1, i+2);
			}
			// Creates the current line on first use, at the start and after a newline.
			if(line >= m_textLines.size())
			{
				m_textLines.add("");
			}
			String newStr = ScriptHelper.concat2(GlobalMacro.toStringAny(m_textLines.get(line)), ch);
			Size newSize = getStringSize(newStr,mailContentFont.m_strFontPath,mailContentFont.m_strFontSize);
			if(newSize.width <= (getFrame().size.width - SCROLL_MARGIN))
			{
				// If the next character is one of these punctuation marks and would push past the
				// full frame width, the current character starts a new line, so the mark follows
				// it there instead of opening a line alone.
				if(nextCharactor.equals("。") || nextCharactor.equals("、") || nextCharactor.equals("』") || nextCharactor.equals("（") || nextCharactor.equals("）")|| nextCharactor.equals("」"))
				{
					Size theSize = getStringSize(nextCharactor,mailContentFont.m_strFontPath,mailContentFont.m_strFontSize);
					if(newSize.width + theSize.width > getFrame().size.width)
					{
						line++;
						m_textLines.add(ch);
						continue;
					}
				}
				m_textLines.set(line, newStr);
			}else {
				// A character that does not fit within the wrap width starts a new line by itself.
				line++;
				m_textLines.add(ch);
			}
		}
		int nWriteLine = 0;
		// Adds the header rows to the body lines: 5 for modes 4 and 5, 4 for the rest.
		switch (m_nMode) {
		case 4:
		case 5:
			nWriteLine = 5 + m_textLines.size();
			break;
		default:
			nWriteLine = 4 + m_textLines.size();
			break;
		}
		int nLines = (int)(nWriteLine + Size.zero().height/nLineHeight);
		setHeight(nLines*nLineHeight);
		// The height never drops below 267. Example: 8 rows of 22 give 176, which is raised to
		// 267.
		setHeight(height() < 267 ? 267 : height());
		// An attachment value of 999 means no attachment, so no buttons are added.
		if(MailData.getMailAttach(this.mail) != 999)
		{
			Texture img = Texture.load("mail_content_05");
			// Here the texture name comes straight from the variable times 10. Example: 2 gives
			// "mail_content20_05".
			int type = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3356));
			if(type != 0)
			{
				img = Texture.load(String.format("mail_content%d_05",type*10));
			}
			TitledButton btnReply = new TitledButton();
			btnReply.setFrame(Layout.PHONEMAIL_RECT1);
			btnReply.setImage(img, ViewState.Normal);
			btnReply.setImage(img, ViewState.Selected);
			btnReply.setTag(12293);
			btnReply.addTarget(this, "btnClick");
			addSubview(btnReply);
			
			// A button covering the whole view routes taps outside highlights to btnClick, which
			// clears the selection.
			TitledButton btnMailView = new TitledButton();
			btnMailView.setFrame(0, 0, getFrame().size.width, getFrame().size.height);
			btnMailView.addTarget(this, "btnClick");
			addSubview(btnMailView);
		}
		this.drawRect();
		// Returns the row count so the caller can size scrolling by rows.
		return nLines;
	}
	
	/**
	 * Clears the selection, notifies the delegate with -1 and redraws without the selected box.
	 */
	public void btnClick(Object sender) {
		m_nSelectedHighLight = -1;
		delegate.mailView(this, m_nSelectedHighLight);
		drawRect();
	}
	
	/**
	 * Linear search over inclusive ranges; returns the first range holding the index, or -1 if
	 * none does.
	 */
	public int getHighLightNumOfCharacterAtIndex(int characterIndex)
	{
		for(int i = 0;i < m_textHighLights.size();i++)
		{
			Hashtable hl = (Hashtable)m_textHighLights.get(i);
			int nStart = GlobalMacro.ObjectToInt(hl.get(START));
			int nEnd = GlobalMacro.ObjectToInt(hl.get(END));
			if(characterIndex >= nStart && characterIndex <= nEnd)
			{
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Hold the most recently loaded header icons so cleanup can release them again.
	 */
	private Texture mail_icon1;
	private Texture mail_icon2;
	private Texture mail_icon3;
	private Texture mail_icon4;
	@Override
	public void cleanup()
	{
		super.cleanup();
		Texture.releaseTexture(mail_icon1);
		Texture.releaseTexture(mail_icon2);
		Texture.releaseTexture(mail_icon3);
		Texture.releaseTexture(mail_icon4);
		GlobalMacro.releaseMemory("");
	}
	
	/**
	 * Row spacing set in initWithFrame, always 22.
	 */
	public int getLineHeigth()
	{
		return nLineHeight;
	}
	
	

	/**
	 * Static readers over a mail Hashtable: "Subject", "FromTo" and "Content" strings, and a
	 * "MetaData" String array whose slots 0 to 4 hold id, type, date, time and attachment, with
	 * reply values from slot 5 on.
	 */
	public static class MailData
	{
		public static int getMailID(Hashtable mail)
		{
			return GlobalMacro.ObjectToInt(((String[])mail.get("MetaData"))[0]);
		}
	
		public static int getMailType(Hashtable mail)
		{
			return GlobalMacro.ObjectToInt(((String[])mail.get("MetaData"))[1]);
		}
	
		public static String getMailDate(Hashtable mail)
		{
			int dateInt = GlobalMacro.ObjectToInt(((String[])mail.get("MetaData"))[2]);
			// The date is stored as month*100+day. Example: 728 becomes "7/28".
			int month = dateInt/100;
			int day = dateInt%100;
			return String.format("%d/%d", month,day);
		}
	
		public static String getMailSubject(Hashtable mail)
		{
			return GlobalMacro.toStringAny(mail.get("Subject"));
		}
	
		public static String getMailFromTo(Hashtable mail)
		{
			return GlobalMacro.toStringAny(mail.get("FromTo"));
		}
	
		public static int getMailAttach(Hashtable mail)
		{
			return GlobalMacro.ObjectToInt(((String[])mail.get("MetaData"))[4]);
		}
	
		public static int getMailReply(Hashtable mail,int index)
		{
			int reply = 999;
			String[] metaArray = (String[])mail.get("MetaData");
			// A reply index beyond the array returns 999, the same no-value marker used for
			// attachments.
			if(5+index < metaArray.length)
			{
				reply = GlobalMacro.ObjectToInt(metaArray[5+index]);
			}
			return reply;
		}
	
		public static String getMailContent(Hashtable mail)
		{
			return GlobalMacro.toStringAny(mail.get("Content"));
		}
	
		public static String getMailDateTime(Hashtable mail)
		{
			String[] metaArray = (String[])mail.get("MetaData");
			int dateInt = GlobalMacro.ObjectToInt(metaArray[2]);
			int timeInt = GlobalMacro.ObjectToInt(metaArray[3]);
			int month = dateInt/100;
			int day = dateInt%100;
			int hour = timeInt/100;
			int min = timeInt%100;
			// Time is stored as hour*100+minute, and minutes are zero-padded. Example: 905 becomes
			// "9:05".
			return String.format("%d/%d %d:%02d",month,day,hour,min);
		}
	}

	/**
	 * In the shown code, mailView receives the highlight index, or -1 for none, from taps and
	 * button clicks.
	 */
	public interface PhoneMailViewDelegate
	{
		public void mailAttach(PhoneMailView Sender);
		public void mailView(PhoneMailView Sender,int mailId);
	}
}
