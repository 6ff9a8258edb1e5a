/*
 * Base class that guards an abstract key-value store with one read-write lock. Lookups and loads
 * hold the shared read lock, while clear, save and remove hold the exclusive write lock.
 * Subclasses supply the storage through the do* hooks. get adds an optional expiry check on top,
 * and put turns a null value into a removal.
 */
package com.brirotro.sdk.repository.cache;

import com.brirotro.sdk.utils.Utils;

import java.lang.reflect.Type;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 一个带锁的缓存基类
 */
public abstract class AbsBlockAcache {
    private final ReadWriteLock mLock = new ReentrantReadWriteLock();

    protected abstract boolean doClear();

    protected abstract boolean doContainsKey(Type valueType, String key);

    protected abstract <T> T doLoad(Type valueType, String key);

    protected abstract boolean doRemove(String key);

    protected abstract <T> boolean doSave(String key, T value);

    protected abstract long getSize();

    /**
     * get passes its noLong argument through, but the result only matters when noLong is nonzero,
     * because a zero noLong loads regardless.
     */
    protected abstract boolean isExpiry(String key, long noLong);

    public final boolean clear() {
        this.mLock.writeLock().lock();
        try {
            return doClear();
        } finally {
            this.mLock.writeLock().unlock();
        }
    }

    public final boolean containsKey(Type valueType, String key) {
        this.mLock.readLock().lock();
        try {
            return doContainsKey(valueType, key);
        } finally {
            this.mLock.readLock().unlock();
        }
    }

    public final <T> T get(Type valueType, String key) {
        // Passes 0, so any isExpiry result is ignored and any stored entry is returned.
        return get(valueType, key, 0);
    }

    public final <T> T get(Type type, String key, long noLong) {
        Utils.checkNotNull(key, "key");
        if (containsKey(type, key)) {
            // Example: with noLong 0, the entry loads even if isExpiry returns true. With noLong
            // 5000 and isExpiry true, the key is removed and null is returned.
            if (!isExpiry(key, noLong) || noLong == 0) {
                this.mLock.readLock().lock();
                try {
                    return doLoad(type, key);
                } finally {
                    this.mLock.readLock().unlock();
                }
            } else {
                remove(key);
                return null;
            }
        } else {
            return null;
        }
    }

    public final <T> boolean put(String key, T value) {
        Utils.checkNotNull(key, "key");
        if (value == null) {
            // Storing null is treated as deleting the key, and the result of remove is returned.
            return remove(key);
        }
        this.mLock.writeLock().lock();
        try {
            return doSave(key, value);
        } finally {
            this.mLock.writeLock().unlock();
        }
    }

    public final boolean remove(String key) {
        this.mLock.writeLock().lock();
        try {
            return doRemove(key);
        } finally {
            this.mLock.writeLock().unlock();
        }
    }

    public long size() {
        return getSize();
    }
}
