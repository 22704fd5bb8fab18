/*
 * Animated image view that answers true to every touch-move and touch-end event it receives.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.MotionEvent;

import org.kd.layers.AnimatedImageView;

public class TouchImageView extends AnimatedImageView {

	@Override
	public boolean kdTouchesEnded(MotionEvent event) {
		return true;
	}

	@Override
	public boolean kdTouchesMoved(MotionEvent event) {
		return true;
	}
}
