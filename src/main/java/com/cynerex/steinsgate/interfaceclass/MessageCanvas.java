/*
 * Lays out and progressively draws one game message in a text panel, with ruby annotations,
 * coloured spans, per-span font sizes and an animated end-of-message icon. setMessageText strips
 * the inline markers out of the script text into side tables (ruby, colour, font size) and wraps
 * the remaining characters into m_textLines, recording each line's pixel width. draw then walks
 * those lines against message with one running index and stops at m_nCurrentChaIndex, which
 * drawMessageText advances once per call. initWithEngine must run first to create the arrays and
 * the icon; initMessageCanvas then resets the lines for the screen mode read from engine variable
 * 2305 before each new message. m_drawLock keeps parsing and drawing from overlapping.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.TextAlignment;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

/**
 * Holds one parsed message and its layout; the side tables store character indexes into message
 * after the markers are removed, so they only fit the current message string.
 */
public class MessageCanvas extends UIViewDraw {
	public static final int DEFAULT_FONT_SIZE = 21;
	public static final int RUBY_OFFSET = 22;
	public static final int COMMA_OFFSET = -20;
	public static final int PANNEL_W = 720;

	public static final String POS = "pos";
	public static final String RUBY = "ruby";
	public static final String FONT_SIZE = "FontSize";
	public static final String START = "Start";
	public static final String END = "end";
	public static final String COLOR = "color";
	public static final int PANEL_LEFT_PADDING = 40;
	
	public GameEngine m_pEngine;
	Texture m_vwContent;
	
	public AnimatedImageView m_vwComma;
	/**
	 * Index into message of the last character to draw; draw stops after it and drawMessageText
	 * advances it by one per call.
	 */
	public int m_nCurrentChaIndex;
	public boolean m_bRunDrawRect;
	public String message;
	public String oldMess;
	public int m_nOldChaIndex;
	/**
	 * One String per laid-out line; joined in order they equal the laid-out part of message,
	 * newline characters included, which draw relies on to map lines back to message indexes.
	 */
	public Vector m_textLines;
	/**
	 * Each entry is a HashMap with START and END (inclusive indexes of the annotated base text)
	 * and RUBY (the annotation text).
	 */
	public Vector m_rubyTexts;
	/**
	 * Entries hold START, END and COLOR; END -1 means the colour runs on until a later colour
	 * entry takes over.
	 */
	public Vector m_textColors;
	/**
	 * Entries hold POS and FontSize, a scale that is later multiplied by DEFAULT_FONT_SIZE.
	 */
	public Vector m_textFontSizes;
	/**
	 * Per-line alignment, sized to 15 lines by initWithEngine.
	 */
	public TextAlignment[] arr_TextAlignment;

	public Size characterNormalSize;

	public int m_nCurrLine;
	public int m_nStartLine;

	/**
	 * Screen mode from engine variable 2305: 0 bottom panel, 1 full screen, other values the small
	 * phone layout.
	 */
	public int m_nSCRMode;
	public boolean ontextClearFlag;

	public Font m_rubyFont;
	public TextAlignment m_nTextAlignment;
	/**
	 * Accumulated pixel width of each line, filled by addCharacterToLine and used to center lines
	 * and to place the comma icon.
	 */
	public float m_textLingDrawLength[];

	/**
	 * Set as a side effect of getRubyTextOfCharacterAtIndex when the index is the first base
	 * character of a ruby group.
	 */
	public boolean m_bRubyStart;
	public boolean m_bOldCommaType;
	/**
	 * Held by setMessageText and draw so that a frame never reads message or the tables halfway
	 * through parsing.
	 */
	public Lock m_drawLock;
	
	public MessageCanvas(){
		super();
		m_nCurrentChaIndex = 76;
		m_textLines = new Vector();
		
		m_drawLock = new ReentrantLock();
		
	}

	/**
	 * Must run before the other methods: it creates the 15-entry line arrays, the comma icon with
	 * its 16 message frames and the 12-point ruby font. Returns this.
	 */
	public Object initWithEngine(GameEngine engine) {
		arr_TextAlignment = new TextAlignment[15];
		m_textLingDrawLength = new float[15];
		
		setFrame((int)0, (int)315, (int)800, (int)155);
		m_pEngine = engine;
		m_vwComma = new AnimatedImageView();

		m_vwComma.setFrame((int)0, (int)0, (int)25, (int)25);
		m_bOldCommaType = false;
		
		for (int i =1; i <=16; i++)
			m_vwComma.addAnimationImages("icoMes_"+String.format("%02d", i),"icons");
		m_vwComma.setAnimationDuration(1.0f);
		m_vwComma.stopAnimating();
		this.addSubview(m_vwComma);
		setColor(Color2.VIEW_BASE);
		setColor(Color2.VIEW_FILL);

		setTouchDisable(true);
		m_rubyFont = new Font(GameRenderer.activity, "Helvetica-Bold", 12);
		oldMess = null;
		m_nOldChaIndex = 0;

		m_textColors = new Vector();
		m_rubyTexts = new Vector();
		m_textFontSizes = new Vector();
		for (int i = 0; i < 15; i++)
			arr_TextAlignment[i] = TextAlignment.LEFT;
		characterNormalSize = UIViewDraw.getStringSize("あ", "DroidSans", DEFAULT_FONT_SIZE);
		return this;
	}

	/**
	 * Switches the icon between the 8 icoPhoneCall_ frames (oldTag true) and the 16 icoMes_
	 * frames, reloading images only when the type changes; the animation restarts in either case.
	 */
	public void changCommaType(boolean oldTag) {
		m_vwComma.stopAnimating();
		if (m_bOldCommaType != oldTag){
			m_vwComma.removeAnimationImage();
			if (oldTag)
				for (int i =1; i <=8; i++)
					m_vwComma.addAnimationImages("icoPhoneCall_" + i,"icons");
			else
				for (int i =1; i <=16; i++)
					m_vwComma.addAnimationImages("icoMes_"+ String.format("%02d", i),"icons");
			m_bOldCommaType = oldTag;
		}
		m_vwComma.startAnimating();
	}

	/**
	 * Resets the lines for a new message: mode 0 keeps 4 lines, mode 1 gets 15 in the full-screen
	 * frame, and any other value gets 6 in a 350 by 200 frame at 195,175. The frame is set only
	 * when the mode changes, so while m_nSCRMode is still 0 a call in mode 0 leaves the 800 by 155
	 * frame from initWithEngine in place.
	 */
	public void initMessageCanvas() {
		int type = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2305, 0, 0));

		int count = 4;
		Rect2 frame = Rect2.make(0, 0, 800, 480);
		if (type == 0) {
			frame = Rect2.make(0, 315, 800, 165);
			count = 4;
		} else if (type == 1) {
			count = 15;
		} else {
			frame = Rect2.make(195, 175, 350, 200);
			count = 6;
		}

		m_textLines = new Vector<String>();
		for (int i = 0; i < count; i++) {
			m_textLines.add(new String());
			// Only the first count widths and alignments are reset; the arrays themselves stay at
			// 15 entries.
			m_textLingDrawLength[i] = 0;
			arr_TextAlignment[i] = TextAlignment.LEFT;
		}
		message = new String();
		m_nCurrLine = 0;
		m_nStartLine = 0;
		m_nTextAlignment = TextAlignment.LEFT;
		m_nCurrentChaIndex = 0;

		if (type != m_nSCRMode) {
			setFrame(frame);
			m_nSCRMode = type;
		}
		hiddenComma(true);
	}

	/**
	 * Parses text into message and the side tables, then lays it out character by character.
	 * initMessageCanvas should run first so the lines and widths start empty. Returns 0.
	 */
	public int setMessageText(String text) {
		m_drawLock.lock();
		try {
			// In mode 1 with a kept previous message, the new text is appended after a &n marker
			// so it starts on a new line, and reveal resumes at m_nOldChaIndex; the side tables
			// are kept rather than cleared.
			if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2305, 0, 0)) == 1 && oldMess != null) {
				message = oldMess + String.format("&n%s", text);
				m_nCurrentChaIndex = m_nOldChaIndex;
			} else {
				oldMess = null;
				m_nOldChaIndex = 0;
				m_rubyTexts = new Vector();
				m_textColors = new Vector();
				m_textFontSizes = new Vector();
				message = text;
			}

			int centerStart = -1;
			int colorStart = -1;
			int rubyStart = -1;
			int rubyMid = -1;


			// Each marker is cut out of message in place and the counter is stepped back, so the
			// loop resumes at the same index, which now holds the following character; every
			// recorded index therefore refers to the stripped string.
			for (int _messCount = 0; _messCount < message.length(); _messCount++) {
				String currStr = message.substring(_messCount);
				String lAStrZero = "";
				// These three forms must be tested before the generic &c branch below, which would
				// otherwise read them as a colour-table index.
				if (currStr.startsWith("&cTIPSC;")) {
					// &cTIPSC; only records where the span that is closed by the next &cMESC;
					// begins.
					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, 8, "");
					colorStart = _messCount;
					_messCount--;
				} else if (currStr.startsWith("&cPhC;")) {
					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, 6, "");
					_messCount--;
				} else if (currStr.startsWith("&cMESC;")) {
					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, 7, "");

					HashMap hashTab = new HashMap();
					hashTab.put(START, colorStart);
					// The span ends at the character before the marker; e.g. markers at 4 and 9
					// give START 4 and END 8.
					hashTab.put(END, _messCount - 1);
					hashTab.put(COLOR, 16728128);
					m_textColors.add(hashTab);

					_messCount--;
				} else if (currStr.startsWith("&rs")) {
					// &rs opens the base text, &rt closes it (rubyMid is its last character) and
					// &re closes the annotation.
					rubyStart = _messCount;
					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, 3, "");
					_messCount--;
				} else if (currStr.startsWith("&rt")) {
					rubyMid = _messCount - 1;
					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, 3, "");
					_messCount--;
				} else if (currStr.startsWith("&re")) {

					HashMap hashTab = new HashMap();

					hashTab.put(START, rubyStart);
					hashTab.put(END, rubyMid);
					// Example: &rs漢字&rtかんじ&re leaves 漢字 in message with START 0, END 1 and RUBY
					// かんじ.
					hashTab.put(RUBY, message.substring(rubyMid + 1, _messCount));
					m_rubyTexts.add(hashTab);

					// Removes the annotation and the three-character &re marker in one step
					// (annotation length plus 3); the counter goes back to the end of the base
					// text so scanning resumes just after it.
					message = UIViewDraw.stringByReplacingCharactersInRange(message, rubyMid + 1, _messCount - rubyMid + 2, "");
					_messCount = rubyMid;
				} else if (currStr.startsWith("&lc")) {
					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, 3, "");
					// From this index on, the layout loop below marks every line that receives a
					// character as centered.
					centerStart = _messCount;
					_messCount--;
				} else if (currStr.startsWith("&lfCR")) {
					int endIndex = currStr.indexOf(";");
					// &lfCRn; becomes n newline characters; e.g. &lfCR2; (7 characters) becomes
					// two newlines.
					int retrunCount = GlobalMacro.ObjectToInt(currStr.substring(5, endIndex));

					for (int i = 0; i < retrunCount; i++)
						lAStrZero += String.format("\n");
					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, endIndex + 1, lAStrZero);
					_messCount += retrunCount - 2;
				} else if (currStr.startsWith("&sp(")) {
					int endIndex = currStr.indexOf(")");
					String strWidth = currStr.substring(4, endIndex);

					Size size = UIViewDraw.getStringSize(" ", "DroidSans", DEFAULT_FONT_SIZE);
					// &sp(w) becomes as many spaces as fit in w scaled by 0.625; e.g. w 64 gives
					// 40 pixels, divided by the measured space width and truncated. endIndex + 2
					// also removes the character after the closing parenthesis.
					int retrunCount = (int) ((GlobalMacro.ObjectToInt(strWidth) * 0.625f) / size.width);
					for (int i = 0; i < retrunCount; i++)
						lAStrZero += String.format(" ");
					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, endIndex + 2, lAStrZero);
					_messCount--;
				} else if (currStr.startsWith("&s(")) {
					int endIndex = currStr.indexOf(")");
					// &s(n) stores n / 1000 as a scale; e.g. &s(500); gives 0.5, later drawn at
					// 0.5 * 21 = 10.5 and cast to 10.
					float FontSize = (float) (GlobalMacro.ObjectToInt(currStr.substring(3, endIndex)) / 1000.);

					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, endIndex + 2, "");

					/* 保存fontsize的tab*/
					HashMap hashTab = new HashMap();

					// The size applies from this index until a later entry takes over.
					hashTab.put("pos", _messCount);
					hashTab.put("FontSize", FontSize);
					m_textFontSizes.add(hashTab);
					_messCount--;
				} else if (currStr.startsWith("&c")) {
					int endIndex = currStr.indexOf(";");
					// Generic &cN; looks up row N of GlobalMacro.colorTable; END -1 leaves the
					// colour open.
					int index = GlobalMacro.ObjectToInt(currStr.substring(2, endIndex));
					int colorNumber = GlobalMacro.colorTable[index][0];
					HashMap hashTab = new HashMap();
					hashTab.put(START, _messCount);
					hashTab.put(END, -1);
					hashTab.put(COLOR, colorNumber);
					m_textColors.add(hashTab);

					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, endIndex + 1, "");
					_messCount--;
				} else if (currStr.startsWith("&n")) {
					// &n becomes a single newline, which addCharacterToLine treats as a line
					// break.
					message = UIViewDraw.stringByReplacingCharactersInRange(message, _messCount, 2, "\n");
					_messCount--;
				}
			}
			int messageLength = message.length();
			// addCharacterToLine reads the character after index, so index must stay below length
			// - 1. The last two characters are not laid out, as TextLogCell does for the backlog:
			// a message ends in a two-character marker such as "%p" (TextPanel) that is not drawn.
			for (int _height = 0; _height < messageLength - 2; _height++) {
				// Once past the &lc position, every following character is laid out as centered.
				if (centerStart >= 0 && _height >= centerStart) m_nTextAlignment = TextAlignment.CENTER;
				addCharacterToLine(_height);
			}
		} catch (Throwable e) {

		}

		m_drawLock.unlock();

		return 0;
	}

	/**
	 * Appends the character at index to the current line and wraps when its width would pass the
	 * panel width (720, or 330 in mode 2); the width used is the larger of the glyph and its ruby
	 * slice. It reads index + 1, so index must be below message.length() - 1.
	 */
	public void addCharacterToLine(int index) {
		String _Word = message.substring(index, index + 1);
		String nextWord = message.substring(index + 1, index + 2);
		String _string = GlobalMacro.toStringAny(m_textLines.get(m_nCurrLine));
		_string = _string + _Word;

		Font font = new Font(GameRenderer.activity, "Helvetica-Bold", (int) getFontSizeOfCharacterAtIndex(index));
		Size _Size = UIViewDraw.getStringSize(_Word, font.m_strFontPath, font.m_strFontSize);
		String ruby = getRubyTextOfCharacterAtIndex(index);
		if (ruby != null) {
			font = m_rubyFont;
			Size rubySize = UIViewDraw.getStringSize(ruby, font.m_strFontPath, font.m_strFontSize);
			if (_Size.width < rubySize.width)
				_Size.width = rubySize.width;
		}

		float constDrawWindowWidth = 720;
		if (m_nSCRMode == 2) constDrawWindowWidth = 330;

		// A newline is stored at the end of the line it closes and adds no width; the next
		// character starts the following line.
		if (_Word.equals("\n")) {
			m_textLines.setElementAt(_string, m_nCurrLine++);
			return;
		}

		if (m_nTextAlignment == TextAlignment.CENTER)
			arr_TextAlignment[m_nCurrLine] = m_nTextAlignment;

		if (_Size.width + m_textLingDrawLength[m_nCurrLine] <= constDrawWindowWidth) {

			// If the next character is one of the listed punctuation marks and would not fit after
			// this one, this character moves to a new line along with it, so the mark does not
			// begin a line.
			if (nextWord.equals("\u3002") || nextWord.equals("\u3001")
					|| nextWord.equals("\u300F") || nextWord.equals("\uFF08")
					|| nextWord.equals("\uFF09") || nextWord.equals("\u300D")
					|| nextWord.equals("\uFF1F"))
			{
				//避头尾

				Font font2 = new Font(GameRenderer.activity, "Helvetica-Bold", (int) getFontSizeOfCharacterAtIndex(index + 1));
				Size _nSize = UIViewDraw.getStringSize(nextWord, font2.m_strFontPath, font2.m_strFontSize);
				ruby = getRubyTextOfCharacterAtIndex(index + 1);

				if (ruby != null) {
					font2 = m_rubyFont;
					Size rubySize = UIViewDraw.getStringSize(ruby, font2.m_strFontPath, font2.m_strFontSize);
					if (_nSize.width < rubySize.width)
						_nSize.width = rubySize.width;
				}

				// Example in a 720-wide panel: 700 used so far, this glyph 21 and the mark 21 make
				// 742, so this glyph opens the next line.
				if (m_textLingDrawLength[m_nCurrLine] + _Size.width + _nSize.width > constDrawWindowWidth) {
					m_nCurrLine++;
					m_textLines.setElementAt(_Word, m_nCurrLine);
				}
				else {
					m_textLines.setElementAt(_string, m_nCurrLine);
				}

			} else {
				m_textLines.setElementAt(_string, m_nCurrLine);
			}

		} else {
			// line is full: the character starts a new line
			m_nCurrLine++;
			m_textLines.setElementAt(_Word, m_nCurrLine);
		}

		// The width goes to whichever line took the character, so after a wrap it starts that new
		// line's total.
		m_textLingDrawLength[m_nCurrLine] += _Size.width;
	}

	/**
	 * Called once per reveal step: it advances m_nCurrentChaIndex by one, jumps ahead when
	 * skipping or quick reading, and shows the comma icon once the end is reached unless flag 2610
	 * is set or the engine is skipping.
	 */
	public void drawMessageText() {
		int len = message.length();
		if (m_nCurrentChaIndex >= (len - 1)) {
			if (m_pEngine.FLAG(2610) || m_pEngine.isSkipping())
				hiddenComma(true);
			else
				hiddenComma(false);
		} else {

			if (m_pEngine.isSkipping()) {
				m_nCurrentChaIndex = len - 1;
				hiddenComma(true);
			}

			if (m_pEngine.m_bQuickRead) {
				// Quick read jumps to len - 2 so that the increment below lands on len - 1; e.g.
				// len 10 gives 8, then 9, and the next call takes the end branch.
				m_nCurrentChaIndex = len - 2;
			}

			// Cleared while text is still being revealed; draw sets it again after each frame.
			m_bRunDrawRect = false;
		}
		m_nCurrentChaIndex++;
	}


	/**
	 * Draws the lines with one running index into message, taking as many characters per line as
	 * the stored line string holds, so m_textLines and message must match. Baselines start at 38
	 * (mode 0), 70 (mode 1) or 28 and step by 38 or 25 per line; x starts at 40, at 5 in the phone
	 * layout, or is centered from the line width.
	 */
	@Override
	public void draw(Canvas canvas) {
		m_drawLock.lock();
		try {
			int ch = 0;
			canvas.save();
			Point origin = Point.zero();
			canvas.save();
			setDrawOption(canvas);
			Point pos;
			if (m_nSCRMode == 0)
				pos = Point.make(0, 38);
			else if (m_nSCRMode == 1)
				pos = Point.make(0, 38 + 32);
			else
				pos = Point.make(0, 28);

			synchronized (m_textLines) {
				String _string;
				float _pos_y = 0;
				float next_space = 0;
				int index = 0;

				for (int _height = 0; _height < m_textLines.size(); _height++) {
					try {
						_string = GlobalMacro.toStringAny(m_textLines.get(_height));
					} catch (Exception e) {
						_string = "";
					}

					if (m_nSCRMode == 0) {
						// ch counts the drawn lines and selects this line's alignment and width.
						if (arr_TextAlignment[ch] == TextAlignment.CENTER) {
							_pos_y = pos.y;
							pos = Point.make((800 - m_textLingDrawLength[ch]) / 2, _pos_y);
						} else {
							_pos_y = pos.y;
							pos = Point.make(PANEL_LEFT_PADDING, _pos_y);
						}
					} else if (m_nSCRMode == 1) {
						if (arr_TextAlignment[ch] == TextAlignment.CENTER) {
							_pos_y = pos.y;
							pos = Point.make((800 - m_textLingDrawLength[ch]) / 2 - 10, _pos_y);
						} else {
							_pos_y = pos.y;
							pos = Point.make(PANEL_LEFT_PADDING, _pos_y);
						}
					} else {
						if (arr_TextAlignment[ch] == TextAlignment.CENTER) {
							_pos_y = pos.y;
							// Phone lines are centered within 277 pixels rather than the panel
							// width.
							pos = Point.make((277 - m_textLingDrawLength[ch]) / 2, _pos_y);
						} else {
							_pos_y = pos.y;
							pos = Point.make(5, _pos_y);
						}
					}

					int stringLength = _string.length();
					for (int wordCount = 0; wordCount < stringLength; wordCount++) {
						String _Word;
						try {
							// A failed substring ends this line, e.g. when a line string is longer
							// than what remains of message.
							_Word = message.substring(index, index + 1);
						} catch (Exception e) {
							break;
						}

						Font _nStringFont = new Font(GameRenderer.activity, "DroidSans", (int) getFontSizeOfCharacterAtIndex(index));

						Size len2 = UIViewDraw.getStringSize(_Word, _nStringFont.m_strFontPath, _nStringFont.m_strFontSize);
						Color2 wordColor = getColorOfCharacterAtIndex(index);
						// This call must come before the m_bRubyStart check, because it sets that
						// flag.
						String rubyString = getRubyTextOfCharacterAtIndex(index);

						if (rubyString != null) {
							int rubyLength = rubyString.length();
							if (m_bRubyStart) {
								// Ruby for a group begins RUBY_OFFSET (22) pixels above the
								// baseline of its first base character; later characters of the
								// group continue from origin.
								origin = Point.make(pos.x, pos.y - RUBY_OFFSET);
							}

							// space spreads the ruby when the base is wider; char_space spreads
							// the base when the ruby is wider.
							float space = getRubySpaceAtIndex(index);
							float char_space = getCharacterSpaceAtIndex(index);
							pos.x += char_space;
							_pos_y = pos.y;
							float _nState;
							if (m_nSCRMode == 0) {
								_nState = len2.height;
								// Keeps the glyph top at least 10 pixels (50 in mode 1) from the
								// top by pushing the baseline down.
								if ((_pos_y - _nState) < 10)
									_pos_y = 10 + _nState;
							} else if (m_nSCRMode == 1) {
								_nState = len2.height;
								if ((_pos_y - _nState) < 50)
									_pos_y = 50 + _nState;
							} else {
								_nState = len2.height;
								if ((_pos_y - _nState) < 10)
									_pos_y = 10 + _nState;
							}

							Typeface tf = Typeface.create(_nStringFont.m_strFontPath, Typeface.NORMAL);
							paint_.setTypeface(tf);
							paint_.setTextSize(_nStringFont.m_strFontSize);
							paint_.setColor(Color.argb(255, wordColor.r, wordColor.g, wordColor.b));
							// The ruby characters below reuse this paint colour, so they match
							// their base character.
							canvas.drawText(_Word, pos.x, _pos_y, paint_);

							int count = 0;
							Point ruby_pos = origin;

							while (count < rubyLength) {
								String ruby_word = rubyString.substring(count, count + 1);
								Font rubyFont = m_rubyFont;

								Size ruby_word_size = UIViewDraw.getStringSize(ruby_word, rubyFont.m_strFontPath, rubyFont.m_strFontSize);
								ruby_pos.x += space;
								if (ruby_pos.x > 720) {
									// ruby runs past the right edge: continue on the next line
									if (m_nSCRMode == 0)
									{
										int line = (int) ((ruby_pos.y + RUBY_OFFSET - 38) / 38);

										if (arr_TextAlignment[line + 1] == TextAlignment.CENTER)
											ruby_pos = Point.make((800 - m_textLingDrawLength[line + 1]) / 2, (line + 1) * 38 + 38);
										else ruby_pos = Point.make(15, (line + 1) * 38 + 38);
										ruby_pos = Point.make(ruby_pos.x, ruby_pos.y - RUBY_OFFSET);
									} else if (m_nSCRMode == 1) {
										int line = (int) ((ruby_pos.y + RUBY_OFFSET - 70) / 38);

										if (arr_TextAlignment[line + 1] == TextAlignment.CENTER)
											ruby_pos = Point.make((800 - m_textLingDrawLength[line + 1]) / 2 - 10, (line + 1) * 38 + 70);
										else ruby_pos = Point.make(15, (line + 1) * 38 + 70);
										ruby_pos = Point.make(ruby_pos.x, ruby_pos.y - RUBY_OFFSET);
									} else {
										int line = (int) ((ruby_pos.y + RUBY_OFFSET - 38) / 25);
										if (arr_TextAlignment[line + 1] == TextAlignment.CENTER)
											ruby_pos = Point.make((277 - m_textLingDrawLength[line + 1]) / 2, (line + 1) * (25) + 38);
										else ruby_pos = Point.make(0, (line + 1) * (25) + 38);

										ruby_pos = Point.make(ruby_pos.x, ruby_pos.y - RUBY_OFFSET);
									}

								}

								Typeface tf1 = Typeface.create(m_rubyFont.m_strFontPath, Typeface.NORMAL);
								paint_.setTypeface(tf1);
								paint_.setTextSize(m_rubyFont.m_strFontSize);
								canvas.drawText(ruby_word, ruby_pos.x, ruby_pos.y, paint_);
								ruby_pos.x += ruby_word_size.width;
								count++;
							}
							// origin carries the ruby pen position on to the next base character
							// of the same group.
							origin = ruby_pos;
							pos.x += len2.width;
							// char_space is added once more before the next plain character, which
							// closes the group's spacing.
							next_space = char_space;

						} else {
							Size _nState;
							float _nStateY = pos.y;
							if (m_nSCRMode == 0) {
								_nState = len2;
								_pos_y = pos.y;
								if ((_pos_y - _nState.height) < 10) {
									_pos_y = 10 + len2.height;
								}

							} else if (m_nSCRMode == 1) {
								_nState = len2;
								_pos_y = pos.y;
								if ((_nStateY - _nState.height) < 50)
									_nStateY = 50 + len2.height;

								_pos_y = _nStateY;
							} else {
								_nState = len2;
								_pos_y = pos.y;
								if ((_nStateY - _nState.height) < 10)
									_nStateY = 10 + len2.height;

								_pos_y = _nStateY;
							}

							// A plain character ends any ruby group.
							m_bRubyStart = false;

							pos.x += next_space;
							next_space = 0;

							len2 = UIViewDraw.getStringSize(_Word, _nStringFont.m_strFontPath, _nStringFont.m_strFontSize);
							Typeface tf2 = Typeface.create(_nStringFont.m_strFontPath, Typeface.NORMAL);
							paint_.setTypeface(tf2);
							paint_.setTextSize(_nStringFont.m_strFontSize);
							paint_.setColor(Color.argb(255, wordColor.r, wordColor.g, wordColor.b));
							// Newline characters count in the index but draw as nothing.
							_Word = _Word.replace("\n", "");
							canvas.drawText(_Word, pos.x, _pos_y, paint_);
							pos.x += len2.width;

						}

						// the character at m_nCurrentChaIndex is the last one drawn
						if (index == m_nCurrentChaIndex)
							break;

						index++;
					}
					// Leaves the line loop as well, so no later line is started.
					if (index == m_nCurrentChaIndex) break;
					ch++;

					/* next line */
					if (m_nSCRMode == 0 || m_nSCRMode == 1) pos.y = _pos_y + 38;
					else pos.y = _pos_y + 25;
				}
			}

			// Marks that a full frame has been drawn; drawMessageText clears it while revealing.
			m_bRunDrawRect = true;
			canvas.restore();
		} finally {
			m_drawLock.unlock();
		}

	}

	/**
	 * _Bool true hides the icon and stops it; false shows it after the current line's text, or at
	 * the start of the next line when the line is wider than 755, then picks its animation from
	 * flag 2620.
	 */
	public void hiddenComma(boolean _Bool) {
		m_vwComma.setVisible(!_Bool);

		if (!_Bool)
		{
			if (m_textLingDrawLength[m_nCurrLine] > 755) {
				if (m_nSCRMode == 0) m_vwComma.setFrame((int) (15), 38 * (m_nCurrLine + 1) + 18, (int) (25), (int) (25));
				else if (m_nSCRMode == 1)
					m_vwComma.setFrame((int) (15), 38 * (m_nCurrLine + 1) + 50, (int) (25), (int) (25));
				else
					m_vwComma.setFrame(Layout.PHONE_MES_COMMA);
			} else {

				if (m_nSCRMode == 0) {
					if (arr_TextAlignment[m_nCurrLine] == TextAlignment.CENTER)
						m_vwComma.setFrame((int) (m_textLingDrawLength[m_nCurrLine] / 2 + 415), (int) (38 * m_nCurrLine + 18), (int) (25), (int) (25));
					else
						m_vwComma.setFrame((int) (PANEL_LEFT_PADDING + m_textLingDrawLength[m_nCurrLine]), 38 * m_nCurrLine + 18, (int) (25), (int) (25));
				} else if (m_nSCRMode == 1) {
					if (arr_TextAlignment[m_nCurrLine] == TextAlignment.CENTER)
						m_vwComma.setFrame((int) (m_textLingDrawLength[m_nCurrLine] / 2 + 400 - 10), (int) (38 * m_nCurrLine + 50), (int) (25), (int) (25));
					else
						m_vwComma.setFrame((int) (PANEL_LEFT_PADDING + m_textLingDrawLength[m_nCurrLine]), (38 * m_nCurrLine + 50), (int) (25), (int) (25));
				} else
					m_vwComma.setFrame(Layout.PHONE_MES_COMMA);
			}

			changCommaType(m_pEngine.FLAG(2620));
		} else {
			m_vwComma.stopAnimating();
		}

	}

	/**
	 * Hides or shows the icon for menus without moving it or changing its frames.
	 */
	public void hideCommaForMenu(boolean pTag) {
		if (pTag) {
			m_vwComma.stopAnimating();
			m_vwComma.setVisible(false);
		} else {
			m_vwComma.startAnimating();
			m_vwComma.setVisible(true);
		}

	}

	/**
	 * Gap placed before each ruby character when the base text is wider than its ruby: (base width
	 * - ruby width) / (ruby length + 1). Example: two base glyphs of 21 (42) under ruby 36 wide
	 * with 3 characters give 6 / 4 = 1.5. Returns 0 on any exception or when no ruby covers index.
	 */
	public float getRubySpaceAtIndex(int index) {

		float Xgap = 0.f;
		for (int count = 0; count < m_rubyTexts.size(); count++) {
			try {
				HashMap hashTab = (HashMap) m_rubyTexts.get(count);
				int pos1 = GlobalMacro.ObjectToInt(hashTab.get(START));
				int pos2 = GlobalMacro.ObjectToInt(hashTab.get(END));

				if (index >= pos1 && index <= pos2) {
					String rubyString = GlobalMacro.toStringAny(hashTab.get(RUBY));
					Font font = m_rubyFont;
					Size rubySize = UIViewDraw.getStringSize(rubyString, font.m_strFontPath, font.m_strFontSize);

					/*Xgap of ruby ,To make text even with the Ruby*/
					Size messSize = Size.zero();
					for (int i = pos1; i <= pos2; i++) {
						String mesWord = message.substring(i, i + 1);

						Font mFont = new Font(GameRenderer.activity, "Helvetica-Bold", (int) getFontSizeOfCharacterAtIndex(i));
						Size SSize = UIViewDraw.getStringSize(mesWord, mFont.m_strFontPath, mFont.m_strFontSize);

						messSize = Size.make(messSize.width + SSize.width, 0);
					}
					if (rubySize.width < messSize.width) {
						Xgap = (messSize.width - rubySize.width) / (rubyString.length() + 1);
					}
					// only the first ruby entry covering the index counts
					break;
				}
			} catch (Exception e) {
				return 0.0f;
			}
		}
		return Xgap;
	}

	/**
	 * Gap added before each base character, and once after the group, when the ruby is wider than
	 * its base: (ruby width - base width) / (base count + 1). Example: one base glyph 21 wide
	 * under ruby 36 wide gives 15 / 2 = 7.5.
	 */
	private float getCharacterSpaceAtIndex(int index) {

		float Xgap = 0.f;
		for (int count = 0; count < m_rubyTexts.size(); count++) {
			try {
				HashMap hashTab = (HashMap) m_rubyTexts.get(count);

				float start = GlobalMacro.ObjectToInt(hashTab.get(START));
				float end = GlobalMacro.ObjectToInt(hashTab.get(END));

				if (index >= start && index <= end) {
					String rubyString = GlobalMacro.toStringAny(hashTab.get(RUBY));
					Font font = m_rubyFont;
					Size rubySize = UIViewDraw.getStringSize(rubyString, font.m_strFontPath, font.m_strFontSize);

					/*Xgap of ruby ,To make text even with the Ruby*/
					Size messSize = Size.zero();

					for (int i = (int) start; i <= end; i++) {
						String mesWord = message.substring(i, i + 1);
						Font mFont = new Font(GameRenderer.activity, "Helvetica-Bold", (int) getFontSizeOfCharacterAtIndex(i));
						Size SSize = UIViewDraw.getStringSize(mesWord, mFont.m_strFontPath, mFont.m_strFontSize);

						messSize = Size.make(messSize.width + SSize.width, 0);
					}
					if (rubySize.width > messSize.width) {
						Xgap = (rubySize.width - messSize.width) / (end - start + 2);
					}
					// only the first ruby entry covering the index counts
					break;
				}
			} catch (Exception e) {
				return 0.0f;
			}
		}
		return Xgap;
	}

	/**
	 * Returns the slice of the ruby drawn over the character at index, or null. The ruby is split
	 * into ceil(ruby length / base count) characters per base character; e.g. 3 ruby characters
	 * over 2 base characters give 2 then 1, while 2 over 3 give 1, 1 and null for the third.
	 */
	private String getRubyTextOfCharacterAtIndex(int index) {
		for (int count = 0; count < m_rubyTexts.size(); count++) {
			HashMap hashTab = (HashMap) m_rubyTexts.get(count);
			int pos1 = GlobalMacro.ObjectToInt(hashTab.get(START));
			int pos2 = GlobalMacro.ObjectToInt(hashTab.get(END));

			if (index >= pos1 && index <= pos2) {
				if (index == pos1)
					m_bRubyStart = true;
				else
					m_bRubyStart = false;
				String ruby = GlobalMacro.toStringAny(hashTab.get(RUBY));

				int count_element_in_ruby = ruby.length();
				int index_a_one_word = (int) Math.ceil((count_element_in_ruby / (pos2 - pos1 + 1.0f)));
				int pos = (int) ((index - pos1) * index_a_one_word);
				if (pos >= count_element_in_ruby)
					return null;

				int length = (pos + index_a_one_word >= count_element_in_ruby) ? (count_element_in_ruby - pos) : index_a_one_word;
				return ruby.substring(pos, pos + length);
			}
		}
		return null;
	}

	/**
	 * Starts from 21 (17 in mode 2); each entry at or before index overrides it in list order, so
	 * the latest marker wins, and its scale is always multiplied by 21.
	 */
	private float getFontSizeOfCharacterAtIndex(int index) {
		float fontSize = 21;
		if (m_nSCRMode == 2)
			fontSize = 17;

		for (int count = 0; count < m_textFontSizes.size(); count++) {
			HashMap hashTab = (HashMap) m_textFontSizes.get(count);
			int pos = GlobalMacro.ObjectToInt(hashTab.get(POS));

			if (index >= pos) {
				fontSize = (Float) hashTab.get(FONT_SIZE) * DEFAULT_FONT_SIZE;
			}
		}

		return fontSize;
	}

	/**
	 * A closed span containing index is returned at once; open spans (END -1) at or before index
	 * set the colour, later ones overriding earlier ones. The default is the message or phone text
	 * colour, chosen by mode.
	 */
	private Color2 getColorOfCharacterAtIndex(int index) {
		Color2 r_color = (m_nSCRMode == 0 || m_nSCRMode == 1) ? Color2.MESSAGE_TEXT : Color2.PHONE_TEXT;

		for (int count = 0; count < m_textColors.size(); count++) {
			HashMap hashTab = (HashMap) m_textColors.get(count);
			int pos1 = GlobalMacro.ObjectToInt(hashTab.get(START));
			int pos2 = GlobalMacro.ObjectToInt(hashTab.get(END));

			if (index >= pos1) {
				if (index <= pos2) {
					int color = GlobalMacro.ObjectToInt(hashTab.get(COLOR));
					r_color = new Color2(GlobalMacro.RED(color), GlobalMacro.GREEN(color), GlobalMacro.BLUE(color));
					return r_color;
				}
				if (pos2 == -1) {
					int color = GlobalMacro.ObjectToInt(hashTab.get(COLOR));
					r_color = new Color2(GlobalMacro.RED(color), GlobalMacro.GREEN(color), GlobalMacro.BLUE(color));
				}
			}
		}

		return r_color;
	}

}
