package queue.persistent;

import java.io.Closeable;
import java.io.IOException;

/**
 * Abstraction for a simple append-only, read-many store where inserted
 * bytes can be discarded from the front.
 */
public interface ByteStore extends Closeable {

    /**
     * Gets bytes at position {@code c}.
     *
     * @param c the offset
     * @return the bytes
     * @throws IOException
     * @throws IndexOutOfBoundsException
     */
    byte[] read(long c) throws IOException;

    /**
     * Inserts a new record.
     *
     * @param value the bytes to insert
     * @return the offset of the new record
     * @throws IOException
     */
    long append(byte[] value) throws IOException;

    /**
     * Resets to initial state.
     *
     * @throws java.io.IOException
     */
    void clear() throws IOException;

    /**
     * Returns the offset that would be assigned to the next record.
     */
    long getHeadIndex();

    /**
     * Ensures any pending I/O operations are complete.
     */
    void flush();

    /**
     * Discards the data before {@code c}.
     *
     * @throws IOException
     */
    void discardBefore(long c) throws IOException;
}
