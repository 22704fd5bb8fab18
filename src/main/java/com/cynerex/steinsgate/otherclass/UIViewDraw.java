package com.cynerex.steinsgate.otherclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.texture.KDNode;
import app.texture.Texture;

import java.util.List;
import java.util.Vector;

import org.kd.layers.KDView;
import org.kd.types.Size;

/**
 * Base view of the screens that draw their own content: text and image helpers shared with
 * SGView, snapshots, and simple pixel filters. Touch stays as KDView sets it.
 */
public class UIViewDraw extends KDView {

	public static Size getStringSize(String _text, String name, int nFontSize)
	{
		return SGView.getStringSize(_text, name, nFontSize);
	}

	/**
	 * Replaces len characters from start with rep, like NSString's method of that name.
	 */
	public static String stringByReplacingCharactersInRange(String s, int start, int len, String rep)
	{
		return s.substring(0, start) + rep + s.substring(start + len);
	}

	/**
	 * Cuts characters out of the text and puts "..." in their place until it fits size.width.
	 * "UILineBreakModeMiddleTruncation" cuts in the middle, "UILineBreakModeHeadTruncation" at
	 * the start, any other mode at the end.
	 */
	public static String truncateToSize(String text, Size size, String fontName, int fontSize, String breakMode)
	{
		if (text == null || getStringSize(text, fontName, fontSize).width <= size.width)
			return text;
		String result = "...";
		for (int keep = text.length() - 1; keep >= 0; keep--) {
			if ("UILineBreakModeMiddleTruncation".equals(breakMode))
				result = text.substring(0, (keep + 1) / 2) + "..." + text.substring(text.length() - keep / 2);
			else if ("UILineBreakModeHeadTruncation".equals(breakMode))
				result = "..." + text.substring(text.length() - keep);
			else
				result = text.substring(0, keep) + "...";
			if (getStringSize(result, fontName, fontSize).width <= size.width)
				break;
		}
		return result;
	}

	/**
	 * The image overlaid on itself (overlay blend), mixed into the original by value/256. The
	 * given texture is released.
	 */
	public static Texture getOverlapImage(Texture image, int value)
	{
		Bitmap src = image.getBitmap();
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int out = p & 0xFF000000;
			for (int shift = 0; shift <= 16; shift += 8) {
				int c = (p >> shift) & 0xFF;
				int o = c < 128 ? 2 * c * c / 255 : 255 - 2 * (255 - c) * (255 - c) / 255;
				out |= (c + (o - c) * value / 256) << shift;
			}
			pixels[i] = out;
		}
		Texture.releaseTexture(image);
		return Texture.fromBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
	}

	/**
	 * The image with its colours inverted, mixed into the original by value/256 (256 gives the
	 * full negative). The given texture is released.
	 */
	public static Texture getRevColorImage(Texture image, int value)
	{
		Bitmap src = image.getBitmap();
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int out = p & 0xFF000000;
			for (int shift = 0; shift <= 16; shift += 8) {
				int c = (p >> shift) & 0xFF;
				out |= (c + (255 - 2 * c) * value / 256) << shift;
			}
			pixels[i] = out;
		}
		Texture.releaseTexture(image);
		return Texture.fromBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
	}

	public Vector wrapText(String _text, int wrap_width, String fontname, int fontSize)
	{
		return SGView.wrapText(_text, wrap_width, fontname, fontSize);
	}

	public Texture getImageFromData(Object obj, int rtWidth, int rtHeight)
	{
		return SGView.getImageFromData(obj, rtWidth, rtHeight);
	}

	/**
	 * Snapshot of this view and its children at its content size.
	 */
	public Bitmap capture()
	{
		Bitmap bitmap = Bitmap.createBitmap((int)getContentSize().width, (int)getContentSize().height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		visit(canvas);
		return bitmap;
	}

	public int height()
	{
		return (int)getContentSize().height;
	}

	public void setHeight(int height)
	{
		setContentSize(getContentSize().width, height);
	}

	public void clearAllSubView()
	{
		removeAllChildren(true);
	}

	public void drawImage(Canvas canvas, Texture image, int x, int y)
	{
		if (image == null || image.getBitmap() == null)
			return;
		canvas.drawBitmap(image.getBitmap(), x, y, new Paint());
	}

	/**
	 * Box blur of the given radius, run twice in each direction. Radius 0 or less returns the
	 * image as it is; otherwise the given texture is released.
	 */
	public Texture imageWithBlur(Texture image, int radius)
	{
		if (radius <= 0)
			return image;
		Bitmap src = image.getBitmap();
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, temp, w, h, radius, 1, w);
			boxBlur(temp, pixels, h, w, radius, w, 1);
		}
		Texture.releaseTexture(image);
		return Texture.fromBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
	}

	// Averages each channel over 2*radius+1 pixels along lines of the given length and step;
	// edge pixels repeat.
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep)
	{
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[base + Math.min(Math.max(i, 0), length - 1) * step];
				a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
			}
			for (int i = 0; i < length; i++) {
				out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				int p1 = in[base + Math.min(i + radius + 1, length - 1) * step];
				int p0 = in[base + Math.max(i - radius, 0) * step];
				a += (p1 >>> 24) - (p0 >>> 24);
				r += ((p1 >> 16) & 0xFF) - ((p0 >> 16) & 0xFF);
				g += ((p1 >> 8) & 0xFF) - ((p0 >> 8) & 0xFF);
				b += (p1 & 0xFF) - (p0 & 0xFF);
			}
		}
	}

	/**
	 * The view is placed before the first child with a larger tag, so equal tags keep their
	 * insertion order. It is removed first so it is never compared against itself.
	 */
	public void insertSubviewWithTag(KDView view)
	{
		float tag = view.getTag();
		view.removeFromParentAndCleanup(false);

		List children = getChildren();
		if (children != null) {
			int i = 0;
			for (Object node : children.toArray()) {
				KDNode nodes = (KDNode) node;
				if (nodes.getTag() > tag) {
					insertSubview(view, i);
					return;
				}
				i++;
			}
		}

		addSubview(view);
	}
}
