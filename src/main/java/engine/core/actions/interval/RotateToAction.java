package engine.core.actions.interval;

import app.texture.KDNode;

/**
 * Turns the node to the given angle in degrees. It does not take the shortest way: it turns by
 * (angle - start), where start is the rotation at start modulo 360, so
 * RepeatForever(RotateTo(1, 360)) keeps spinning.
 */
public class RotateToAction extends ActionInterval {

	private final float endAngle;
	private float startAngle;
	private float diffAngle;

	protected RotateToAction(float d, float angle) {
		super(d);
		this.endAngle = angle;
	}

	public static RotateToAction create(float d, float angle) {
		return new RotateToAction(d, angle);
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		startAngle = target.getRotation() % 360.0f;
		diffAngle = endAngle - startAngle;
	}

	@Override
	public void update(float t) {
		target.setRotation(startAngle + diffAngle * t);
	}
}
