package org.kd.layers;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.texture.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.types.Color2;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KDViewMaskTest {

	/**
	 * KDView.combineMask keeps a pixel whose mask level is at least the mask value and hides the
	 * rest, with no soft edge; draw shows the whole view at 0 and nothing at 255.
	 */
	@Test
	public void maskValueHidesPixelsDarkerThanIt() throws Exception {
		// the program loads libbitmapMask in SteinsGateMain's static block
		Class.forName("com.zalrinia.steinsgate.SteinsGateMain");
		int[] ramp = new int[800 * 450];
		for (int i = 0; i < ramp.length; i++) {
			ramp[i] = Color.rgb(level(i % 800), level(i % 800), level(i % 800));
		}
		KDView view = new KDView();
		view.setFrame(0, 0, 800, 450);
		view.setColor(new Color2(40, 200, 90));
		assertRows(view, 0);

		view.setMaskImage(Texture.fromBitmap(Bitmap.createBitmap(ramp, 800, 450, Bitmap.Config.ARGB_8888)));
		view.setMaskValue(100);
		assertRows(view, 100);
		view.setMaskValue(200);
		assertRows(view, 200);
		view.setMaskValue(255);
		assertRows(view, 256);
	}

	/** The gray level of column x: 0 at the left, 255 at the right. */
	private static int level(int x) {
		return x * 255 / 799;
	}

	/** In rows 10 and 440, each pixel is opaque where its mask level reaches the value, else clear. */
	private static void assertRows(KDView view, int value) {
		Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		view.visit(new Canvas(frame));
		for (int x = 0; x < 800; x++) {
			int alpha = level(x) >= value ? 255 : 0;
			assertEquals(value + " at " + x, alpha, Color.alpha(frame.getPixel(x, 10)));
			assertEquals(value + " at " + x, alpha, Color.alpha(frame.getPixel(x, 440)));
		}
	}
}
