/*
 * Each test drives the shared Scheduler singleton by hand with update(dt), checking two kinds of
 * work together: a selector named by method name on a target with an interval, and a per-frame
 * ScheduleCallback attached through KDView.schedule. Every target is recorded in targets so that
 * tearDown can remove its selectors and leave the singleton empty for the next test. The first
 * test checks interval accumulation and pause/resume. The second checks that unscheduling during
 * an update takes effect within that same update.
 */
package engine.core.actions;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.layers.KDView;
import org.robolectric.RobolectricTestRunner;

/** Selectors and callbacks run by Scheduler.update, the call GameRenderer.drawFrame makes each frame. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

	/** A selector target; SelfStopper unschedules from inside its callback. */
	public static class Ticker {
		/**
		 * Each dt the scheduler passed, in call order, so tests can check both how many calls ran
		 * and the elapsed time each one saw.
		 */
		public final ArrayList<Float> dts = new ArrayList<Float>();

		public void tick(float dt) {
			dts.add(dt);
		}
	}

	public static class SelfStopper extends Ticker {
		/**
		 * The target whose "tick" selector once removes, while the scheduler is still running the
		 * update.
		 */
		public Ticker other;

		public void once(float dt) {
			tick(dt);
			Scheduler.getInstance().unschedule("once", this);
			Scheduler.getInstance().unschedule("tick", other);
		}
	}

	/**
	 * A singleton, so anything left scheduled here would still fire in later tests.
	 */
	private final Scheduler scheduler = Scheduler.getInstance();
	private final ArrayList<Object> targets = new ArrayList<Object>();

	@After
	public void tearDown() {
		for (Object t : targets) {
			// Removes both the reflective selectors and the KDView's callback, since the node is
			// recorded as a target too.
			scheduler.unscheduleAllSelectors(t);
		}
	}

	@Test
	public void selectorGetsItsDtAndPauseStopsIt() {
		Ticker t = new Ticker();
		targets.add(t);
		scheduler.schedule("tick", t, 0.5f, false);
		final ArrayList<Float> cb = new ArrayList<Float>();
		KDView node = new KDView();
		targets.add(node);
		node.schedule(new ScheduleCallback() {
			@Override
			public void update(float dt) {
				cb.add(dt);
			}
		});

		scheduler.update(0.3f);
		// The elapsed 0.3 is below the 0.5 interval, so the selector does not fire yet, while the
		// callback runs every frame.
		assertEquals(0, t.dts.size());
		assertEquals(0.3f, cb.get(0), 1e-6f);
		scheduler.update(0.3f);
		assertEquals(1, t.dts.size());
		// Elapsed time 0.3 + 0.3 = 0.6 reaches 0.5, so tick fires once and receives the whole 0.6.
		assertEquals(0.6f, t.dts.get(0), 1e-6f);

		scheduler.pauseTarget(t);
		node.onExit();
		// Both are paused, so the 1 s passes with no calls to either.
		scheduler.update(1f);
		assertEquals(1, t.dts.size());
		assertEquals(2, cb.size());

		scheduler.resumeTarget(t);
		node.onEnter();
		scheduler.update(0.5f);
		assertEquals(2, t.dts.size());
		// The tick receives 0.5 and not 1.5, so the time that passed while paused is dropped.
		assertEquals(0.5f, t.dts.get(1), 1e-6f);
		assertEquals(3, cb.size());
	}

	@Test
	public void unschedulingInsideTheCallbackIsSafe() {
		SelfStopper first = new SelfStopper();
		Ticker later = new Ticker(), last = new Ticker();
		first.other = later;
		targets.add(first);
		targets.add(later);
		targets.add(last);
		scheduler.schedule("once", first, 0, false);
		scheduler.schedule("tick", later, 0, false);
		scheduler.schedule("tick", last, 0, false);

		scheduler.update(0.1f);
		// On the first update, once runs and removes itself and later before later's turn, so the
		// second update runs only last.
		scheduler.update(0.1f);
		assertEquals(1, first.dts.size());
		// The value 0 shows that later was removed within the same update, before its turn came.
		assertEquals(0, later.dts.size());
		assertEquals(2, last.dts.size());
	}
}
