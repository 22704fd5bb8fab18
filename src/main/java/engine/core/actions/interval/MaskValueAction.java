package engine.core.actions.interval;

import app.event.MaskListener;
import app.texture.KDNode;

/**
 * Moves the node's mask value from its value at start to the given value.
 */
public class MaskValueAction extends ActionInterval {

	private final float endValue;
	private float startValue;

	protected MaskValueAction(float d, float value) {
		super(d);
		this.endValue = value;
	}

	public static MaskValueAction create(float d, float value) {
		return new MaskValueAction(d, value);
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		startValue = ((MaskListener) target).getMaskValue();
	}

	@Override
	public void update(float t) {
		((MaskListener) target).setMaskValue(startValue + (endValue - startValue) * t);
	}
}
