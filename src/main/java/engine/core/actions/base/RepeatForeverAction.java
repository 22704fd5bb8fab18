package engine.core.actions.base;

import app.texture.KDNode;
import engine.core.actions.interval.ActionInterval;

/**
 * Runs an interval action again and again; it is never done.
 */
public class RepeatForeverAction extends Action {

	private final ActionInterval inner;

	protected RepeatForeverAction(ActionInterval inner) {
		this.inner = inner;
	}

	public static RepeatForeverAction create(ActionInterval action) {
		return new RepeatForeverAction(action);
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		inner.start(target);
	}

	@Override
	public void stop() {
		inner.stop();
		super.stop();
	}

	@Override
	public void step(float dt) {
		inner.step(dt);
		if (inner.isDone()) {
			// The time past the end goes into the next round, so the motion does not stall.
			float diff = inner.getElapsed() - inner.getDuration();
			inner.start(target);
			inner.step(0);
			inner.step(diff);
		}
	}

	@Override
	public boolean isDone() {
		return false;
	}
}
