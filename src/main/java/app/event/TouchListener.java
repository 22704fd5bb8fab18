package app.event;

import android.view.MotionEvent;

/**
 * Receives touch events from TouchDispatcher. Returning false stops the walk to the
 * listeners of lower priority.
 */
public interface TouchListener {

	boolean kdTouchesBegan(MotionEvent event);

	boolean kdTouchesMoved(MotionEvent event);

	boolean kdTouchesEnded(MotionEvent event);

	boolean kdTouchesCancelled(MotionEvent event);
}
