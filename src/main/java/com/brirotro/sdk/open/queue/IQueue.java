package com.brirotro.sdk.open.queue;

import java.io.IOException;
import java.util.List;

/**
 * A persistent first-in first-out queue of single items.
 */
public interface IQueue<T> {
    void add(T... items) throws IOException;

    /** The newest item, or null when empty. */
    T getLatest();

    /** The newest item as stored at the rear, or null when empty. */
    T getRear();

    /** The oldest item without removing it, or null when empty. */
    T peek();

    /** Up to size of the oldest items without removing them. */
    List<T> peek(int size);

    /** Removes the oldest item; it is returned only when asked for. */
    T remove(boolean needReturnData);

    /** Removes up to size of the oldest items; they are returned only when asked for. */
    List<T> remove(long size, boolean needReturnData);

    void clear();

    void gc();

    void flush();

    void close();

    List<T> getAll();

    List<T> peekAll();

    boolean isEmpty();

    long size();
}
