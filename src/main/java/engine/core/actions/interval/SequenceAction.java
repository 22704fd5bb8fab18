package engine.core.actions.interval;

import app.texture.KDNode;
import engine.core.actions.base.Action;

/**
 * Runs its actions one after another. The same action may appear more than once: each run
 * starts it again.
 */
public class SequenceAction extends ActionInterval {

	private final Action[] actions;

	/** Index of the first action not yet finished. */
	private int current;

	/** True while actions[current] has been started. */
	private boolean running;

	/** Sum of the actions' durations at start; the sequence's time is spread over it. */
	private float total;

	protected SequenceAction(Action[] actions) {
		super(sumOfDurations(actions));
		this.actions = actions;
	}

	public static SequenceAction actions(Action first, Action... rest) {
		Action[] all = new Action[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return new SequenceAction(all);
	}

	private static float sumOfDurations(Action[] actions) {
		float sum = 0;
		for (Action a : actions) {
			sum += a.getDuration();
		}
		return sum;
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		current = 0;
		running = false;
		total = sumOfDurations(actions);
	}

	@Override
	public void stop() {
		if (running && current < actions.length) {
			actions[current].stop();
			running = false;
		}
		super.stop();
	}

	@Override
	public void update(float t) {
		float time = t * total;
		float begin = 0;
		for (int i = 0; i < current; i++) {
			begin += actions[i].getDuration();
		}
		while (current < actions.length) {
			Action a = actions[current];
			float d = a.getDuration();
			if (!running) {
				a.start(target);
				running = true;
			}
			if (t < 1.0f && time < begin + d) {
				a.update((time - begin) / d);
				return;
			}
			// This action is over: show its end and go on with the next one.
			a.update(1.0f);
			a.stop();
			running = false;
			current++;
			begin += d;
		}
	}
}
