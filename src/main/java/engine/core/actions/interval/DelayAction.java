/*
 * Only takes up time: ActionInterval's elapsed clock decides when it is done.
 */
package engine.core.actions.interval;

/**
 * Waits; changes nothing.
 */
public class DelayAction extends ActionInterval {

	protected DelayAction(float d) {
		super(d);
	}

	public static DelayAction action(float d) {
		return new DelayAction(d);
	}

	@Override
	public void update(float t) {
	}
}
