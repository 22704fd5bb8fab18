/*
 * Checks that a key event given to GameRenderer reaches a view only while that view is
 * key-enabled, using a view that records each down and up it gets.
 */
package app.input;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.kd.layers.KDView;
import org.robolectric.RobolectricTestRunner;

/**
 * A key goes the program's way: SteinsGateMain.onKeyDown hands it to GameRenderer.onKeyEvent,
 * and the frame's KeyDispatcher.dispatchPendingEvents gives it to the key-enabled views.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyDispatcherTest {

	/**
	 * Both handlers log the key and return true, so the test can read the arrival order from the
	 * list.
	 */
	public static class KeyView extends KDView {
		public final ArrayList<String> keys = new ArrayList<String>();

		@Override
		public boolean kdKeyDown(int keyCode, KeyEvent event) {
			keys.add("down " + keyCode);
			return true;
		}

		@Override
		public boolean kdKeyUp(int keyCode, KeyEvent event) {
			keys.add("up " + keyCode);
			return true;
		}
	}

	@Before
	public void setUp() {
		// Clearing listeners and then draining the queue keeps keys left over from an earlier test
		// away from this test's view.
		KeyDispatcher.getInstance().clearListeners();
		KeyDispatcher.getInstance().dispatchPendingEvents();
	}

	@After
	public void tearDown() {
		KeyDispatcher.getInstance().clearListeners();
	}

	/**
	 * Queues a down and an up for the code, then dispatches both in one pass, as a frame would.
	 */
	private static void press(int keyCode) {
		GameRenderer.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		GameRenderer.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		KeyDispatcher.getInstance().dispatchPendingEvents();
	}

	@Test
	public void keyReachesTheKeyEnabledView() {
		KeyView view = new KeyView();
		view.setIsKeyEnabled(true);
		press(KeyEvent.KEYCODE_BACK);
		// KEYCODE_BACK is 4, so the list shows its down and then its up.
		assertEquals("[down 4, up 4]", view.keys.toString());

		// Once the view is no longer key-enabled, the MENU press must add nothing, so the size
		// stays 2.
		view.setIsKeyEnabled(false);
		press(KeyEvent.KEYCODE_MENU);
		assertEquals(2, view.keys.size());
	}
}
