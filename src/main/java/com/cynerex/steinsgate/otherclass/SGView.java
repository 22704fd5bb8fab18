/*
 * A touch-enabled base view with static text helpers. getStringSize measures a string with an
 * Android Paint, and wrapText uses that measurement to split text into lines that fit a width,
 * breaking at newlines.
 */
package com.cynerex.steinsgate.otherclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import app.texture.Texture;

import java.util.Vector;

import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.kd.types.Size;

public class SGView extends KDView {
	public SGView()
	{
		setIsTouchEnabled(true);
	}
	public static Size getStringSize(String _text, String name, int nFontSize)
	{
		String sText = _text;
		Size rtSize = Size.zero();
		Paint pPaint = new Paint();
		pPaint.setTypeface(Typeface.create(name, Typeface.NORMAL));
		pPaint.setTextSize(nFontSize);
		// Height comes from the font's ascent and descent, each rounded up, so it is the same for
		// any text at a given font and size.
		int h = (int)Math.ceil(-pPaint.ascent());
		int d = (int)Math.ceil(pPaint.descent());
		rtSize.width = (int)Math.ceil(pPaint.measureText(sText));
		rtSize.height = h + d;
		return rtSize;
	}
	public static Texture getImageFromData(Object obj, int rtWidth, int rtHeight)
	{
		// obj must be a byte array of encoded image data, or this cast fails.
		byte[] pData = (byte []) obj;
		Bitmap bitmap = BitmapFactory.decodeByteArray(pData, 0, pData.length);
		Texture image = Texture.fromBitmap(bitmap);
		return image;
	}

	@Override
	public boolean kdTouchesBegan(MotionEvent event) {
		if ((getOpacity() == 0)) {
			return true;
		}
		if (!getVisible()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean kdTouchesEnded(MotionEvent event) {
		// Clears the renderer's user data whenever a touch ends on this view.
		GameRenderer.getInstance().setUserData(null);
		return false;
	}
	/**
	 * Grows each line one character at a time, re-measuring from current, and cuts before a
	 * newline or before the first character that pushes it past wrap_width; end > current keeps at
	 * least one character per line. Null gives an empty vector and an empty string gives one empty
	 * line. For example, "ab\ncd" yields "ab" and "cd": the newline opens the second line and is
	 * then stripped.
	 */
	public static Vector wrapText(String _text, int wrap_width, String fontname, int fontSize)
	{
		Vector result = new Vector();
		if (_text == null)
			return result;
		String textStr = _text;
		int start = -1;
		int current = 0;
		boolean Condition = true;
		while (Condition) {
			int end;
			// advance until a line break or the width limit is reached
			while (true) {
				if (start == textStr.length() - 1) {
					Condition = false;
					end = start;
					break;
				}
				end = start + 1;
				if (end == -1)
					end = textStr.length() - 1;
				int lineWidth = (int)(getStringSize(textStr.substring(current, end + 1),fontname,fontSize)).width;
				if ((textStr.substring(end, end + 1)
						.equalsIgnoreCase("\n"))
						||(lineWidth > wrap_width && end > current))
					break;
				start = end;
			}
			start++;
			result.addElement(textStr.substring(current,
					start).replace("\n", ""));
			current = start;
			start = end;
		}
		return result;
	}
}
