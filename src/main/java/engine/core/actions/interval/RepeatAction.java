/*
 * Splits t into equal slices, one per round. Each whole slice passed closes a round with
 * update(1), stop and a restart, and the leftover fraction drives the current round.
 */
package engine.core.actions.interval;

import app.texture.KDNode;
import engine.core.actions.base.Action;

/**
 * Runs an action the given number of times.
 */
public class RepeatAction extends ActionInterval {

	private final Action inner;
	private final int times;

	/** Rounds finished so far. */
	private int total;

	protected RepeatAction(Action action, int times) {
		super(action.getDuration() * times);
		this.inner = action;
		this.times = times;
	}

	public static RepeatAction create(Action action, int times) {
		return new RepeatAction(action, times);
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		total = 0;
		inner.start(target);
	}

	@Override
	public void stop() {
		if (total < times) {
			inner.stop();
		}
		super.stop();
	}

	@Override
	public void update(float t) {
		float rounds = t * times;
		// Example: with times 3, t = 0.5 gives rounds 1.5, so round one is closed and the inner
		// action gets 0.5. At t = 1 every remaining round is closed.
		while (total < times && (t >= 1.0f || rounds >= total + 1)) {
			inner.update(1.0f);
			inner.stop();
			total++;
			if (total < times) {
				inner.start(target);
			}
		}
		if (total < times) {
			inner.update(rounds - total);
		}
	}
}
