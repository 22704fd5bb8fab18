package org.kd.layers;

/**
 * Horizontal placement of each TextLayer line within its content width.
 */
public enum TextAlignment {
	LEFT,CENTER,RIGHT
}
