package org.kd.base;

/**
 * Marker for objects driven by the render thread. */
public interface RenderListener {
}
