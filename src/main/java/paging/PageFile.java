package paging;

import java.io.IOException;

/**
 * A file made of numbered pages of one size. acquire and release are paired per use.
 */
public interface PageFile {
    Page acquire(long index) throws IOException;

    void release(long index);

    /** Drops every page before index. */
    void discardBefore(long index) throws IOException;

    /** Drops every page. */
    void clear() throws IOException;

    /** Writes changed pages back to disk. */
    void flush();

    void close() throws IOException;
}
