/*
 * A fixed-capacity stack of reusable objects that follows the androidx Pool contract. release
 * pushes onto the top and acquire pops from it, so the most recently released instance is handed
 * out first. size counts the filled slots.
 */
package com.tencent.could.huiyansdk.utils;

public class ObjectPool<T> implements androidx.core.util.Pools.Pool<T> {
    /**
     * Slots 0 to size-1 hold pooled objects, and every slot from size upward is null.
     */
    public final Object[] pool;

    public int size;

    public ObjectPool(int maxPoolSize, String name) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    @SuppressWarnings("unchecked")
    @Override
    public T acquire() {
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            T instance = (T) pool[lastPooledIndex];
            // Clearing the slot drops the pool's reference to the object it hands out.
            pool[lastPooledIndex] = null;
            size--;
            return instance;
        }
        // An empty pool returns null, and the caller must create a new instance.
        return null;
    }

    @Override
    public boolean release(T instance) {
        boolean inPool = false;
        // A linear identity scan over the filled slots. Releasing the same instance twice throws,
        // so it can never be acquired twice.
        for (int i = 0; i < size; i++) {
            if (pool[i] == instance) {
                inPool = true;
                break;
            }
        }
        if (inPool) {
            throw new IllegalStateException("Already in the pool!");
        }

        // When the pool is full, for example capacity 2 with size 2, the instance is not stored
        // and false is returned.
        if (size < pool.length) {
            pool[size] = instance;
            size++;
            return true;
        }
        return false;
    }
}
