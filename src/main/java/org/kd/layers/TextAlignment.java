package org.kd.layers;

/**
 * Horizontal placement of each TextLayer line within its content width.
 */
public enum TextAlignment {
	LEFT,CENTER,RIGHT;

	/**
	 * Maps an int alignment (KDLabel) to 0 (left), 1 (center) or 2 (right); any other value
	 * gives center.
	 */
	public static int resolve(int alignment) {
		if (alignment == LEFT.ordinal() || alignment == RIGHT.ordinal())
			return alignment;
		return CENTER.ordinal();
	}
}
