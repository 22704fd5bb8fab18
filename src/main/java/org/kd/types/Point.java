/*
 * A mutable x, y pair of floats, with static helpers that build points and compare them by exact
 * float equality.
 */
package org.kd.types;

/**
 * A mutable point in points.
 */
public class Point {

	public float x, y;

	public Point() {
	}

	public static Point make(float x, float y) {
		Point p = new Point();
		p.x = x;
		p.y = y;
		return p;
	}

	public static Point zero() {
		return new Point();
	}

	public static boolean equalToPoint(Point a, Point b) {
		return a.x == b.x && a.y == b.y;
	}
}
