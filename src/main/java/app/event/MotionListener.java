package app.event;

import android.view.MotionEvent;

/**
 * A global listener of TouchDispatcher: sees every motion event.
 */
public interface MotionListener {

	void onMotionEvent(MotionEvent event);
}
