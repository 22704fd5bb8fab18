/*
 * Reads the node's opacity once in start and moves it linearly to the target on each update. The
 * node must implement OpacityListener, or the casts throw ClassCastException.
 */
package engine.core.actions.interval;

import app.event.OpacityListener;
import app.texture.KDNode;

/**
 * Fades the node's opacity from its value at start to the given opacity (0..255).
 */
public class AlphaToAction extends ActionInterval {

	private final int toOpacity;
	private int fromOpacity;

	protected AlphaToAction(float d, int opacity) {
		super(d);
		this.toOpacity = opacity;
	}

	public static AlphaToAction action(float d, int opacity) {
		return new AlphaToAction(d, opacity);
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		fromOpacity = ((OpacityListener) target).getOpacity();
	}

	/**
	 * The cast truncates toward zero, so fading 255 to 0 at t = 0.5 gives 127.5, which is set as
	 * 127.
	 */
	@Override
	public void update(float t) {
		((OpacityListener) target).setOpacity((int) (fromOpacity + (toOpacity - fromOpacity) * t));
	}
}
