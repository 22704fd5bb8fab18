/*
 * Records scaleX and scaleY at start and moves each linearly to its end value. The one-factor
 * factory sets both axes alike.
 */
package engine.core.actions.interval;

import app.texture.KDNode;

/**
 * Scales the node from its scale at start to the given scale.
 */
public class ScaleToAction extends ActionInterval {

	private final float endScaleX, endScaleY;
	protected float startScaleX, startScaleY;

	protected ScaleToAction(float d, float sx, float sy) {
		super(d);
		this.endScaleX = sx;
		this.endScaleY = sy;
	}

	public static ScaleToAction action(float d, float sx, float sy) {
		return new ScaleToAction(d, sx, sy);
	}

	public static ScaleToAction action(float d, float s) {
		return new ScaleToAction(d, s, s);
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		startScaleX = target.getScaleX();
		startScaleY = target.getScaleY();
	}

	@Override
	public void update(float t) {
		// Example: scaling from (1, 1) to (2, 0.5), t = 0.5 gives (1.5, 0.75).
		target.setScale(startScaleX + (endScaleX - startScaleX) * t,
				startScaleY + (endScaleY - startScaleY) * t);
	}
}
