/*
 * Runs real actions on KDViews and advances them by calling Scheduler.update(dt) through tick,
 * then checks interpolated values at the midpoint and end and counts the actions ActionManager
 * still holds. Each test ticks 0 once before its timed ticks, and every view made through keep is
 * cleaned up after the test.
 */
package engine.core.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.texture.TextureCache;
import engine.core.actions.instant.CallbackAction;
import engine.core.actions.instant.SelectorAction;
import engine.core.actions.instant.SelectorCallbackAction;
import engine.core.actions.interval.AlphaToAction;
import engine.core.actions.interval.ChainedAction;
import engine.core.actions.interval.DelayAction;
import engine.core.actions.interval.MoveToAction;
import engine.core.actions.interval.ScaleToAction;
import engine.core.actions.interval.SequenceAction;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.types.Point;
import org.robolectric.RobolectricTestRunner;

/** Actions run on real views, stepped as GameRenderer.drawFrame does: Scheduler.update(dt). */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	/** Callback target with the three method shapes the callback actions call. */
	public static class Receiver {
		/**
		 * Each counter counts calls of one arity; onFinishAnimating also counts in none, which
		 * lets a Receiver serve as an AnimatedImageView delegate.
		 */
		public int none, one, two;
		public Object sender, data;

		public void noArg() {
			none++;
		}

		public void onFinishAnimating() {
			none++;
		}

		public void oneArg(Object s) {
			one++;
			sender = s;
		}

		public void twoArgs(Object s, Object d) {
			two++;
			sender = s;
			data = d;
		}
	}

	private final ArrayList<KDView> views = new ArrayList<KDView>();

	private <V extends KDView> V keep(V v) {
		views.add(v);
		return v;
	}

	@After
	public void tearDown() {
		for (KDView v : views) {
			v.cleanup();
		}
	}

	private static void tick(float dt) {
		Scheduler.getInstance().update(dt);
	}

	private static int running(KDView v) {
		return ActionManager.sharedManager().numberOfRunningActionsInTarget(v);
	}

	@Test
	public void alphaMoveScaleReachMidAndEndValuesThenLeaveTheManager() {
		KDView fade = keep(new KDView()), move = keep(new KDView()), scale = keep(new KDView());
		move.setPosition(10, 20);
		fade.runAction(AlphaToAction.action(1f, 55));
		move.runAction(MoveToAction.make(1f, Point.make(110, -20)));
		scale.runAction(ScaleToAction.action(1f, 3f, 0.5f));

		tick(0);
		tick(0.5f);
		// Opacity starts at 255, so halfway to 55 is 255 - 0.5 × 200 = 155; the move from (10, 20)
		// to (110, -20) is at (60, 0), and the scale from 1 is at 2 and 0.75.
		assertEquals(155, fade.getOpacity());
		assertEquals(60f, move.getPosition().x, 1e-3f);
		assertEquals(0f, move.getPosition().y, 1e-3f);
		assertEquals(2f, scale.getScaleX(), 1e-4f);
		assertEquals(0.75f, scale.getScaleY(), 1e-4f);
		assertEquals(1, running(fade));

		tick(0.5f);
		assertEquals(55, fade.getOpacity());
		assertEquals(110f, move.getPosition().x, 1e-3f);
		assertEquals(-20f, move.getPosition().y, 1e-3f);
		assertEquals(3f, scale.getScaleX(), 1e-4f);
		assertEquals(0.5f, scale.getScaleY(), 1e-4f);
		// After the full second each action has been removed from the manager.
		assertEquals(0, running(fade));
		assertEquals(0, running(move));
		assertEquals(0, running(scale));
	}

	@Test
	public void sequenceRunsInTurnChainedRunsTogether() {
		KDView seq = keep(new KDView()), chain = keep(new KDView());
		seq.runAction(SequenceAction.actions(MoveToAction.make(1f, Point.make(100, 0)), AlphaToAction.action(1f, 55)));
		chain.runAction(ChainedAction.actions(MoveToAction.make(1f, Point.make(100, 0)), AlphaToAction.action(1f, 55)));

		tick(0);
		// Half a second in, the sequence only moves (x 50, opacity still 255) while the chained
		// pair moves and fades together (x 50, opacity 155).
		tick(0.5f);
		assertEquals(50f, seq.getPosition().x, 1e-3f);
		assertEquals(255, seq.getOpacity());
		assertEquals(50f, chain.getPosition().x, 1e-3f);
		assertEquals(155, chain.getOpacity());

		tick(1f);
		assertEquals(100f, seq.getPosition().x, 1e-3f);
		assertEquals(155, seq.getOpacity());
		// At 1.5 s the sequence is halfway through its fade and still running, while the chained
		// actions, both 1 s long, have ended.
		assertEquals(1, running(seq));
		assertEquals(100f, chain.getPosition().x, 1e-3f);
		assertEquals(55, chain.getOpacity());
		assertEquals(0, running(chain));

		tick(0.5f);
		assertEquals(55, seq.getOpacity());
		assertEquals(0, running(seq));
	}

	@Test
	public void callbacksFireOnceInTurnWithTheirArities() {
		KDView node = keep(new KDView());
		Receiver r = new Receiver();
		Object data = new Object();
		node.runAction(SequenceAction.actions(SelectorAction.action(r, "noArg"), DelayAction.action(1f),
				SelectorCallbackAction.action(r, "oneArg"), CallbackAction.action(r, "twoArgs", data)));

		tick(0);
		// SelectorAction fires at once, then the 1 s delay holds back the other two callbacks.
		tick(0.5f);
		assertEquals(1, r.none);
		assertEquals(0, r.one + r.two);

		tick(0.5f);
		tick(0.5f);
		assertEquals(1, r.none);
		assertEquals(1, r.one);
		assertEquals(1, r.two);
		// The one- and two-argument callbacks receive the running node as sender, and the
		// two-argument one also gets the data object given to CallbackAction.
		assertSame(node, r.sender);
		assertSame(data, r.data);
		assertEquals(0, running(node));
	}

	@Test
	public void animationRepeatsItsCountThenCallsTheDelegateOnce() {
		// Two small bitmaps cached under these names give the animation two frames to show.
		TextureCache.getInstance().cacheBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "t1frameA");
		TextureCache.getInstance().cacheBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "t1frameB");
		AnimatedImageView anim = keep(new AnimatedImageView());
		anim.addAnimationImages("t1frameA", "icons");
		anim.addAnimationImages("t1frameB", "icons");
		anim.setAnimationDuration(1f);
		anim.setAnimationRepeatCount(3);
		Receiver r = new Receiver();
		anim.setDelegate(r);
		anim.startAnimating();

		tick(0);
		// With a 1 s duration and 3 repeats, two seconds leave the animation running and its
		// delegate uncalled.
		tick(1f);
		tick(1f);
		assertEquals(0, r.none);
		assertTrue(anim.isAnimating());

		tick(1f);
		assertEquals(1, r.none);
		assertFalse(anim.isAnimating());
		assertEquals(0, running(anim));
		// A further tick does not call the delegate again.
		tick(1f);
		assertEquals(1, r.none);
	}
}
