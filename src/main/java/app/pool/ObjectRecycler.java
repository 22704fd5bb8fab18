/*
 * Takes objects from a SimplePool on acquire and calls the subclass's create whenever that pool
 * returns null.
 */
package app.pool;

import common.base.pool.store.SimplePool;

public abstract class ObjectRecycler {

    private SimplePool pool = new SimplePool();

    protected abstract Object create();

    public void release(Object o) {
        pool.release(o);
    }

    public Object acquire() {
        Object obj = pool.acquire();
        if (null == obj) {
            obj = create();
        }
        return obj;
    }
}
