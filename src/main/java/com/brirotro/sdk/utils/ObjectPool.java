package com.brirotro.sdk.utils;

import java.util.ArrayDeque;
import java.util.function.Supplier;

/**
 * Reuses objects (such as work arrays) instead of allocating new ones: getInstance takes a free
 * one or makes one; freeInstance gives it back, keeping at most size free objects.
 */
public class ObjectPool<T> {
    private final Supplier<T> factory;
    private final int size;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public ObjectPool(Supplier<T> factory, int size) {
        this.factory = factory;
        this.size = size;
    }

    public synchronized T getInstance() {
        T t = free.poll();
        return t != null ? t : factory.get();
    }

    public synchronized void freeInstance(T t) {
        if (t != null && free.size() < size) {
            free.push(t);
        }
    }
}
