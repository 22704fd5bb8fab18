package org.kd.types;

/**
 * A mutable rectangle: origin is the top-left corner, size its extent.
 */
public class Rect2 {

	public Point origin;
	public Size size;

	public Rect2() {
		origin = Point.zero();
		size = Size.zero();
	}

	/** Copies the values of r into this rectangle. */
	public void set(Rect2 r) {
		origin.x = r.origin.x;
		origin.y = r.origin.y;
		size.width = r.size.width;
		size.height = r.size.height;
	}

	public static Rect2 make(float x, float y, float width, float height) {
		Rect2 r = new Rect2();
		r.origin.x = x;
		r.origin.y = y;
		r.size.width = width;
		r.size.height = height;
		return r;
	}

	public static Rect2 makeWithOrigin(Point origin, Size size) {
		return make(origin.x, origin.y, size.width, size.height);
	}

	public static Rect2 copy(Rect2 r) {
		return make(r.origin.x, r.origin.y, r.size.width, r.size.height);
	}

	/** The left and top edges are inside, the right and bottom edges are not. */
	public static boolean containsPoint(Rect2 r, Point p) {
		return p.x >= r.origin.x && p.y >= r.origin.y
				&& p.x < r.origin.x + r.size.width && p.y < r.origin.y + r.size.height;
	}

	/** True when inner lies wholly within outer; shared edges count as inside. */
	public static boolean containsRect(Rect2 outer, Rect2 inner) {
		return inner.origin.x >= outer.origin.x && inner.origin.y >= outer.origin.y
				&& inner.origin.x + inner.size.width <= outer.origin.x + outer.size.width
				&& inner.origin.y + inner.size.height <= outer.origin.y + outer.size.height;
	}
}
