package paging;

import java.nio.ByteBuffer;

/**
 * One fixed-size page of a paged file, held in memory while acquired.
 */
public interface Page {
    /** A view of the page starting at offset (position 0 of the view is offset). */
    ByteBuffer slice(int offset);

    /** A copy of len bytes from offset. */
    byte[] read(int offset, int len);

    /** Marks the page as changed, so that flush writes it back. */
    void setDirty(boolean dirty);

    boolean isDirty();

    void flush();
}
