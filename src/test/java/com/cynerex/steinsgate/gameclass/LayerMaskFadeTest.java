package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.paths.StoragePaths;
import app.texture.KDNode;
import app.texture.TextureCache;
import com.cynerex.steinsgate.interfaceclass.PhoneView;
import engine.core.actions.ActionManager;
import engine.core.actions.Scheduler;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.kd.types.Rect2;
import org.robolectric.RobolectricTestRunner;

/**
 * Mask fades of BGLayer and CHALayer as the script commands start them (GameView.BGFadeSub,
 * CHAFadeSub), stepped by the Scheduler and drawn with visit into an 800x480 frame. The mask
 * "mask03" is a gray ramp, dark at the left (level x * 255 / 799), the images solid and opaque.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerMaskFadeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameEngine engine;
	private GameView view;

	@Before
	public void setUp() throws Exception {
		engine = GameFixture.startEngine(tmp.getRoot());
		view = engine.m_pDisplay;
		view.m_pCurrentEngine = engine;
		// no script is loaded: the engine holds it, so the fade's end does not run one
		engine.m_bScriptRunDisable = true;
		int[] ramp = new int[800 * 450];
		for (int i = 0; i < ramp.length; i++) {
			ramp[i] = Color.rgb(level(i % 800), level(i % 800), level(i % 800));
		}
		int[] solid = new int[800 * 450];
		Arrays.fill(solid, 0xFF3060C0);
		sdt("mask03", ramp, 800);
		sdt("BGTEST", solid, 800);
		sdt("BGCTST01a", solid, 800);
	}

	@After
	public void tearDown() {
		engine.stopScript();
		ActionManager.sharedManager().shutdown();
		TextureCache.clearAll();
	}

	/** Issue 7: effect 16 (combineMask2) fades a background in, dark mask areas first. */
	@Test
	public void backgroundMaskFadeInShowsDarkAreasFirst() {
		// initBG sets the soft edge (+15) to 16; effect +11, mask number +14
		view.initBG(0);
		engine.setOnlyVarValue(2411, 16);
		engine.setOnlyVarValue(2414, 3);
		engine.setOnlyFlag(2400, true);
		view.loadBG(0, "BGTEST");
		view.BGFadeSub(1, 0, 60);

		assertUniform(view.m_BGBUF[0], 0);
		frames(31);
		int[] a = alphaRow(view.m_BGBUF[0]);
		assertEquals(255, a[0]);
		assertEquals(0, a[799]);
		assertEdge(a, -1, 16);
		frames(40);
		assertUniform(view.m_BGBUF[0], 255);
	}

	/** Effect 15 (combineMask1) fading a background out: bright areas stay longest. */
	@Test
	public void backgroundEffect15FadeOutHidesDarkAreasFirst() {
		view.initBG(0);
		engine.setOnlyVarValue(2411, 15);
		engine.setOnlyVarValue(2414, 3);
		engine.setOnlyFlag(2400, true);
		view.loadBG(0, "BGTEST");
		view.BGFadeSub(0, 0, 60);

		assertUniform(view.m_BGBUF[0], 255);
		frames(31);
		int[] a = alphaRow(view.m_BGBUF[0]);
		assertEquals(0, a[0]);
		assertEquals(255, a[799]);
		assertEdge(a, 1, 16);
		frames(40);
		assertUniform(view.m_BGBUF[0], 0);
	}

	/** Fade type 4 fades a character in, bright mask areas first, over the +17 offset. */
	@Test
	public void characterMaskFadeInShowsBrightAreasFirst() throws Exception {
		// drawCHA ends with a capture of the phone, which resetGameView makes at the game's start
		view.phoneView = new PhoneView();
		sdt("cancel", new int[50 * 25], 50);
		view.phoneView.initWithEngine(engine, Rect2.make(538, 0, 262, 500));
		// initCHA sets the offset (+17) to 16; fade type +15, mask number +16
		view.initCHA(0);
		engine.setOnlyVarValue(2615, 4);
		engine.setOnlyVarValue(2616, 3);
		engine.setOnlyFlag(2410, true);
		view.loadCHA(0, "BGCTST");
		view.CHAFadeSub(1, 0, 60);

		assertUniform(view.m_CHABUF[0], 0);
		frames(31);
		int[] a = alphaRow(view.m_CHABUF[0]);
		assertEquals(0, a[0]);
		assertEquals(255, a[799]);
		assertEdge(a, 1, 16);
		frames(40);
		assertUniform(view.m_CHABUF[0], 255);
	}

	private static int level(int x) {
		return x * 255 / 799;
	}

	/**
	 * Alpha runs monotonically along the ramp (dir -1 falls, 1 rises), with a soft edge of at least
	 * `soft` gray levels and at most twice that, at the middle gray levels.
	 */
	private static void assertEdge(int[] a, int dir, int soft) {
		int partial = 0;
		int middle = -1;
		for (int x = 0; x < 800; x++) {
			if (x > 0) {
				assertTrue("alpha against the ramp at " + x, (a[x] - a[x - 1]) * dir >= 0);
			}
			if (a[x] > 0 && a[x] < 255) {
				partial++;
			}
			if (middle < 0 && (dir < 0 ? a[x] < 128 : a[x] >= 128)) {
				middle = x;
			}
		}
		assertTrue("soft edge " + partial, partial >= soft * 3 && partial <= soft * 7);
		assertTrue("edge at " + middle, middle > 300 && middle < 500);
	}

	/** Every pixel of the 800x450 layer has this alpha, and nothing is drawn below it. */
	private static void assertUniform(KDNode layer, int alpha) {
		Bitmap frame = draw(layer);
		for (int y = 0; y < 480; y += 7) {
			for (int x = 0; x < 800; x += 3) {
				assertEquals(x + "," + y, y < 450 ? alpha : 0, Color.alpha(frame.getPixel(x, y)));
			}
		}
	}

	/** The alpha of row 10, checked equal in row 440. */
	private static int[] alphaRow(KDNode layer) {
		Bitmap frame = draw(layer);
		int[] a = new int[800];
		for (int x = 0; x < 800; x++) {
			a[x] = Color.alpha(frame.getPixel(x, 10));
			assertEquals("row 440 at " + x, a[x], Color.alpha(frame.getPixel(x, 440)));
		}
		return a;
	}

	private static Bitmap draw(KDNode layer) {
		Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		layer.visit(new Canvas(frame));
		return frame;
	}

	/** Steps n frames at 60 per second, as GameRenderer.drawFrame does. */
	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			Scheduler.getInstance().update(1 / 60.0f);
		}
	}

	/** An image file as TextureCache reads it: a PNG whose first 100 bytes are masked with 0x64. */
	private static void sdt(String name, int[] pixels, int width) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, pixels.length / width, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] bytes = png.toByteArray();
		for (int i = 0; i < 100; i++) {
			bytes[i] ^= 0x64;
		}
		FileOutputStream out = new FileOutputStream(StoragePaths.savePath + name + ".sdt");
		out.write(bytes);
		out.close();
	}
}
