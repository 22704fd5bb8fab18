package engine.core.actions.interval;

import app.event.OpacityListener;

/**
 * One blink: fades the node out, from opacity 255 to 0. reverse() fades it back in.
 */
public class BlinkAction extends ActionInterval {

	private final int fromOpacity, toOpacity;

	protected BlinkAction(float d, int fromOpacity, int toOpacity) {
		super(d);
		this.fromOpacity = fromOpacity;
		this.toOpacity = toOpacity;
	}

	public static BlinkAction make(float d) {
		return new BlinkAction(d, 255, 0);
	}

	public BlinkAction reverse() {
		return new BlinkAction(duration, toOpacity, fromOpacity);
	}

	@Override
	public void update(float t) {
		((OpacityListener) target).setOpacity((int) (fromOpacity + (toOpacity - fromOpacity) * t));
	}
}
