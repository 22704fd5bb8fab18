/*
 * A mutable width and height pair; zero relies on new float fields starting at 0.
 */
package org.kd.types;

/**
 * A mutable size in points.
 */
public class Size {

	public float width, height;

	public Size() {
	}

	public static Size make(float width, float height) {
		Size s = new Size();
		s.width = width;
		s.height = height;
		return s;
	}

	public static Size zero() {
		return new Size();
	}
}
