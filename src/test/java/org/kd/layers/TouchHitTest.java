/*
 * Each test places TitledButtons on a fresh 800x480 root view and sends real MotionEvents through
 * the surface view, flushing the dispatcher after each event. A press reaches the shared Receiver
 * through addTarget's "pressed" selector. setUp resets the singletons the path relies on: the
 * dispatcher's listeners, any events still queued from earlier, and the renderer's state, user
 * data, view and size. tap checks that a tap leaves renderer state 1 and user data null, and
 * returns which button fired.
 */
package org.kd.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.input.TouchDispatcher;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.kd.base.KDSurfaceView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tap goes the program's way: KDSurfaceView.onTouchEvent queues it, the frame's
 * TouchDispatcher.dispatchQueuedEvents hands it to the buttons, which hit-test the root view.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchHitTest {

	public static class Receiver {
		public final ArrayList<Object> pressed = new ArrayList<Object>();

		public void pressed(Object sender) {
			pressed.add(sender);
		}
	}

	private KDView root;
	private KDSurfaceView surface;
	private final Receiver receiver = new Receiver();

	@Before
	public void setUp() {
		// The listeners are cleared before the flush, so events left from an earlier test reach no
		// button.
		TouchDispatcher.getInstance().clearListeners();
		TouchDispatcher.getInstance().dispatchQueuedEvents();
		GameRenderer.getInstance().setUserData(null);
		GameRenderer.getInstance().setState(1);
		root = new KDView();
		GameRenderer.getInstance().setView(root);
		GameRenderer.getInstance().resize(800, 480, false);
		surface = new KDSurfaceView(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		root.removeAllChildren(true);
		TouchDispatcher.getInstance().clearListeners();
		// The static field is cleared directly, so no view from this test remains attached to the
		// renderer.
		GameRenderer.view = null;
	}

	private TitledButton button(int x, int y) {
		TitledButton b = new TitledButton();
		// With a 200x100 frame, button(100, 100) covers x 100–300 and y 100–200.
		b.setFrame(x, y, 200, 100);
		b.addTarget(receiver, "pressed");
		root.addSubview(b);
		return b;
	}

	private void send(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		surface.onTouchEvent(e);
		e.recycle();
		// A queued event reaches the buttons only when the dispatcher runs, so each send is
		// delivered at once.
		TouchDispatcher.getInstance().dispatchQueuedEvents();
	}

	private Object tap(float x, float y) {
		receiver.pressed.clear();
		send(MotionEvent.ACTION_DOWN, x, y);
		send(MotionEvent.ACTION_UP, x, y);
		assertEquals(1, GameRenderer.getInstance().getState());
		assertNull(GameRenderer.getInstance().getUserData());
		// Returns the single sender, or the whole list when zero or several buttons fired, so
		// assertSame fails in those cases.
		return receiver.pressed.size() == 1 ? receiver.pressed.get(0) : receiver.pressed;
	}

	@Test
	public void tapReachesTheTopmostShownButtonUnderThePoint() {
		TitledButton back = button(100, 100);
		TitledButton front = button(150, 120);

		// The point (200, 150) lies in both frames, and front wins because it was added last.
		assertSame(front, tap(200, 150));
		assertSame(back, tap(120, 110));

		front.setOpacity(0);
		// Once front has opacity 0, the tap passes through it to back.
		assertSame(back, tap(200, 150));
	}

	@Test
	public void aPressCancelledAfterMovingOffItsButtonLetsTheNextTapReachAnother() {
		TitledButton first = button(100, 100);
		TitledButton other = button(400, 300);

		send(MotionEvent.ACTION_DOWN, 120, 110);
		// Moves to (700, 50), which is outside both buttons, before the press is cancelled.
		send(MotionEvent.ACTION_MOVE, 700, 50);
		send(MotionEvent.ACTION_CANCEL, 700, 50);
		assertEquals(1, GameRenderer.getInstance().getState());
		// The point (450, 350) lies only in other (x 400–600, y 300–400); the tap reaching it
		// shows the cancelled press no longer holds the touch.
		assertSame(other, tap(450, 350));
	}
}
