package common.base.pool.store;

import java.util.ArrayList;

/**
 * A plain store of released objects.
 */
public class SimplePool {

	private final ArrayList items = new ArrayList();

	public SimplePool() {
	}

	/** Returns the last released object, or null when the pool is empty. */
	public Object acquire() {
		int size = items.size();
		return size == 0 ? null : items.remove(size - 1);
	}

	public void release(Object o) {
		items.add(o);
	}
}
