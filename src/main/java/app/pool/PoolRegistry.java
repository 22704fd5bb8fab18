/*
 * Maps classes to pools: register keeps the first pool per class and returns it, or null when
 * storing the new one.
 */
package app.pool;

import java.util.HashMap;

public class PoolRegistry {

    private HashMap pools = new HashMap();

    public ObjectPool register(Class cls, ObjectPool pool) {
        ObjectPool result = (ObjectPool) pools.get(cls);
        if (null == result) {
            pools.put(cls, pool);
        }
        return result;
    }
}
