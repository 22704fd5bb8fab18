package engine.core.actions.interval;

import app.texture.KDNode;

/**
 * Scales the node by the given factors, relative to its scale at start: a node at scale (2, 1)
 * with factors (0.5, 1) ends at (1, 1).
 */
public class ScaleFromAction extends ActionInterval {

	private final float factorX, factorY;
	private float startScaleX, startScaleY;

	protected ScaleFromAction(float d, float sx, float sy) {
		super(d);
		this.factorX = sx;
		this.factorY = sy;
	}

	public static ScaleFromAction action(float d, float sx, float sy) {
		return new ScaleFromAction(d, sx, sy);
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		startScaleX = target.getScaleX();
		startScaleY = target.getScaleY();
	}

	@Override
	public void update(float t) {
		target.setScale(startScaleX + (startScaleX * factorX - startScaleX) * t,
				startScaleY + (startScaleY * factorY - startScaleY) * t);
	}
}
