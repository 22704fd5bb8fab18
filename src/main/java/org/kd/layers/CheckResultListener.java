package org.kd.layers;

/**
 * Marker for a view that is hit-tested as a whole: KDView's checkViewWithPoint and
 * getViewWithPoint do not look into its children.
 */
public interface CheckResultListener {
}
