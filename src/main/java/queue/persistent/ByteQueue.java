package queue.persistent;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * getAll, poll and pollUpTo remove what they return. peek, peekUpTo, peekAll, readCurrent and
 * getRear leave the read position unchanged.
 */
public interface ByteQueue extends Closeable {

    /**
     * 一次性，读取并删除所有的元素
     *
     * @return
     */
    List<byte[]> getAll();

    /**
     * Returns element at front of queue; does not remove.
     *
     * @return element
     * @throws IndexOutOfBoundsException if size() == 0
     */
    byte[] readCurrent() throws IOException;

    /**
     * Inserts element at tail of queue.
     *
     * @param value element to insert
     */
    void offer(byte[] value) throws IOException;

    /**
     * 读取但不删除 Queue 头部的一组元素.
     *
     * @param maxRecord 读取的元素数量
     * @return 读取到到元素集合
     */
    List<byte[]> peekUpTo(long maxRecord);

    /**
     * 读取并且删除 Queue 头部的一组元素.
     *
     * @param maxRecord 读取的元素数量
     * @return 读取到到元素集合
     */
    List<byte[]> pollUpTo(long maxRecord);

    /**
     * Clears queue to initial state.
     */
    void clear() throws IOException;

    /**
     * Returns and removes element at head of queue.
     *
     * @return element or null if empty
     */
    byte[] poll() throws IOException;

    /**
     * Returns element at end of queue; does not remove.
     *
     * @return element
     * @throws IndexOutOfBoundsException if size() == 0
     */
    byte[] getRear() throws IOException;

    /**
     * Flush pending disk writes
     */
    void flush();

    /**
     * GC: try and trim some data before the read position.
     */
    void gc() throws IOException;

    /**
     * Returns true if this collection contains no elements.
     *
     * @return {@code true} if this collection contains no elements
     */
    boolean isEmpty();

    /**
     * Returns element at front of queue; does not remove.
     *
     * @return element or null if empty
     */
    byte[] peek() throws IOException;

    /**
     * 读取但不删除当前所有的元素.
     *
     * @return 读取到到元素集合
     */
    List<byte[]> peekAll();

    /**
     * Returns number of elements in queue.
     *
     * @return number of elements
     */
    long size();
}
