package com.brirotro.sdk.open.queue;

import java.io.IOException;
import java.util.List;

/**
 * A persistent first-in first-out queue whose entries are groups (arrays) of items added
 * together.
 */
public interface IArrayQueue<T> {
    void add(T... items) throws IOException;

    /** The oldest group without removing it, or null when empty. */
    T[] peek();

    /** Up to size of the oldest groups without removing them. */
    List<T[]> peek(int size);

    /** Removes the oldest group; it is returned only when asked for. */
    T[] remove(boolean needReturnData);

    /** Removes up to size of the oldest groups; they are returned only when asked for. */
    List<T[]> remove(long size, boolean needReturnData);

    void clear();

    void gc();

    void flush();

    void close();

    List<T[]> getAll();

    List<T[]> peekAll();

    boolean isEmpty();

    long size();
}
