package app.event;

import android.view.KeyEvent;

/**
 * Receives key events from KeyDispatcher.
 */
public interface KeyListener {

	boolean kdKeyDown(int keyCode, KeyEvent event);

	boolean kdKeyUp(int keyCode, KeyEvent event);
}
