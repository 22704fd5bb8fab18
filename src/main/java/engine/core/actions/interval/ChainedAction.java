/*
 * Drives several actions from one ActionInterval clock. The shared time t * duration is divided by
 * each action's own duration, so shorter actions finish early while the longest sets the pace. The
 * finished flags let update and stop each stop a given action only once.
 */
package engine.core.actions.interval;

import app.texture.KDNode;
import engine.core.actions.base.Action;

/**
 * Runs its actions together. Its duration is the longest one; setDuration gives the new
 * duration to every action.
 */
public class ChainedAction extends ActionInterval {

	private final Action[] actions;
	private final boolean[] finished;

	protected ChainedAction(Action[] actions) {
		super(longestDuration(actions));
		this.actions = actions;
		this.finished = new boolean[actions.length];
	}

	public static ChainedAction actions(Action first, Action... rest) {
		Action[] all = new Action[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return new ChainedAction(all);
	}

	private static float longestDuration(Action[] actions) {
		float longest = 0;
		for (Action a : actions) {
			longest = Math.max(longest, a.getDuration());
		}
		return longest;
	}

	@Override
	public void setDuration(float duration) {
		super.setDuration(duration);
		for (Action a : actions) {
			a.setDuration(duration);
		}
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		for (int i = 0; i < actions.length; i++) {
			finished[i] = false;
			actions[i].start(target);
		}
	}

	@Override
	public void stop() {
		for (int i = 0; i < actions.length; i++) {
			if (!finished[i]) {
				actions[i].stop();
				finished[i] = true;
			}
		}
		super.stop();
	}

	@Override
	public void update(float t) {
		float time = t * duration;
		for (int i = 0; i < actions.length; i++) {
			if (finished[i]) {
				continue;
			}
			float d = actions[i].getDuration();
			// Example: with duration 2, a 1-second action gets local 0.5 at t = 0.25 and reaches 1
			// at t = 0.5, where it is stopped. Zero-duration actions and the final t = 1 go
			// straight to 1.
			float local = (t >= 1.0f || d <= 0) ? 1.0f : Math.min(1.0f, time / d);
			actions[i].update(local);
			if (local >= 1.0f) {
				actions[i].stop();
				finished[i] = true;
			}
		}
	}
}
