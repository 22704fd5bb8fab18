package engine.core.actions.interval;

import app.texture.KDNode;

import java.util.Random;

import org.kd.types.Point;

/**
 * Shakes the node around a position: the duration is split into count shakes, each moving the
 * node to a random offset of up to amplitude in x and y. It ends at the position.
 */
public class ShakeAction extends ActionInterval {

	private static final Random random = new Random();

	private final Point origin;
	private final float amplitude;
	private final int count;
	private int currentShake;

	protected ShakeAction(float d, Point origin, float amplitude, int count) {
		super(d);
		this.origin = Point.make(origin.x, origin.y);
		this.amplitude = amplitude;
		this.count = count;
	}

	public static ShakeAction action(float d, Point origin, float amplitude, int count) {
		return new ShakeAction(d, origin, amplitude, count);
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		currentShake = -1;
	}

	@Override
	public void update(float t) {
		if (t >= 1.0f || count <= 0) {
			target.setPosition(origin.x, origin.y);
			return;
		}
		int shake = (int) (t * count);
		if (shake != currentShake) {
			currentShake = shake;
			target.setPosition(origin.x + (random.nextFloat() * 2 - 1) * amplitude,
					origin.y + (random.nextFloat() * 2 - 1) * amplitude);
		}
	}
}
