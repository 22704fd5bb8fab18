package engine.core.actions.interval;

import app.texture.KDNode;
import engine.core.actions.base.Action;

/**
 * An action that lasts a given time. step turns the elapsed time into update(t), t from 0 to 1.
 */
public abstract class ActionInterval extends Action implements Cloneable {

	protected float elapsed;

	private boolean firstTick;

	protected ActionInterval(float d) {
		this.duration = d;
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		elapsed = 0;
		firstTick = true;
	}

	@Override
	public boolean isDone() {
		return elapsed >= duration;
	}

	@Override
	public void step(float dt) {
		// The first step after start shows t = 0.
		if (firstTick) {
			firstTick = false;
			elapsed = 0;
		} else {
			elapsed += dt;
		}
		update(duration > 0 ? Math.min(1.0f, elapsed / duration) : 1.0f);
	}

	public float getElapsed() {
		return elapsed;
	}

	/** A shallow copy; start resets its state. */
	public ActionInterval copy() {
		try {
			return (ActionInterval) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
