/*
 * Keeps released objects in a list and hands back the newest one on acquire, calling the
 * subclass's create only when the list is empty.
 */
package app.pool;

import java.util.ArrayList;

public abstract class ObjectPool {

    private ArrayList items = new ArrayList();

    protected abstract Object create();

    public void release(Object o) {
        items.add(o);
    }

    public Object acquire() {
        Object result;
        int length = items.size();
        if (0 != length) {
            result = items.remove(length - 1);
        } else {
            result = create();
        }
        return result;
    }
}
