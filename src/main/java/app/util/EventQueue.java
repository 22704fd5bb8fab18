package app.util;

import java.util.LinkedList;

/**
 * A first-in first-out queue of input events, filled on the UI thread and drained on the
 * render thread.
 */
public class EventQueue {

	private final LinkedList queue = new LinkedList();

	public synchronized void push(Object event) {
		queue.addLast(event);
	}

	/** Returns the oldest event, or null when the queue is empty. */
	public synchronized Object pop() {
		return queue.isEmpty() ? null : queue.removeFirst();
	}
}
