/*
 * Performs a linear move. start records the node's position, and each update sets start + (end -
 * start) * t on both axes.
 */
package engine.core.actions.interval;

import app.texture.KDNode;
import org.kd.types.Point;

/**
 * Moves the node from its position at start to the given position.
 */
public class MoveToAction extends ActionInterval {

	private final Point endPosition;
	private Point startPosition;

	protected MoveToAction(float d, Point position) {
		super(d);
		this.endPosition = Point.make(position.x, position.y);
	}

	public static MoveToAction make(float d, Point position) {
		return new MoveToAction(d, position);
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		startPosition = target.getPosition();
	}

	@Override
	public void update(float t) {
		// Example: moving from (0, 0) to (100, 50), t = 0.4 gives (40, 20).
		target.setPosition(startPosition.x + (endPosition.x - startPosition.x) * t,
				startPosition.y + (endPosition.y - startPosition.y) * t);
	}
}
