/*
 * acquire maps a page's file on first use and counts its users; release lowers the count and then
 * sweeps the cache, flushing and dropping each page that has no users and has been idle longer
 * than ttl. The sweep runs only inside release, so idle pages stay mapped until some later
 * release. discardBefore finds page files by the number in their names, which clear reuses to
 * delete them all. The cache and the counts are only touched under this object's lock.
 */
package paging;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import storage.FileUtil;

/**
 * A paged file kept as one memory-mapped file per page ("page-<n>.dat") in its folder. Pages not
 * in use are unmapped after ttl milliseconds.
 */
public class MappedPageFile implements PageFile {
    private static final String PAGE_PREFIX = "page-";
    private static final String PAGE_SUFFIX = ".dat";

    private final int pageSize;
    private final String directory;
    private final long ttl;
    /**
     * Mapped pages by page index; an entry exists only between its first acquire and its eviction,
     * discard or clear.
     */
    private final Map<Long, MappedPage> pages = new HashMap<>();

    public MappedPageFile(int pageSize, String directory, long ttl) {
        this.pageSize = pageSize;
        // A trailing separator lets file paths be built by concatenation, e.g. "data" and index 3
        // give "data/page-3.dat".
        this.directory = directory.endsWith(File.separator) ? directory : directory + File.separator;
        this.ttl = ttl;
        FileUtil.ensureDirectory(this.directory);
    }

    private File pageFile(long index) {
        return new File(directory + PAGE_PREFIX + index + PAGE_SUFFIX);
    }

    @Override
    public synchronized Page acquire(long index) throws IOException {
        MappedPage page = pages.get(index);
        if (page == null) {
            // "rw" creates a missing file, and a READ_WRITE map of pageSize bytes grows the file
            // to that size; the mapping stays valid after the try block closes the channel.
            try (RandomAccessFile raf = new RandomAccessFile(pageFile(index), "rw");
                 FileChannel channel = raf.getChannel()) {
                page = new MappedPage(channel.map(FileChannel.MapMode.READ_WRITE, 0, pageSize));
            }
            pages.put(index, page);
        }
        // The count rises on every acquire, cached or not, so each acquire needs its own release.
        page.refCount++;
        page.lastUsed = System.currentTimeMillis();
        return page;
    }

    @Override
    public synchronized void release(long index) {
        MappedPage page = pages.get(index);
        // A release for an unknown index, or one without a matching acquire, changes no count but
        // still runs the sweep.
        if (page != null && page.refCount > 0) {
            page.refCount--;
            page.lastUsed = System.currentTimeMillis();
        }
        evictIdle();
    }

    private void evictIdle() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Long, MappedPage>> it = pages.entrySet().iterator();
        while (it.hasNext()) {
            MappedPage page = it.next().getValue();
            // With ttl 5000 and a last release at 1000 ms, a sweep at 6500 evicts the page (5500 >
            // 5000) and one at 6000 keeps it.
            if (page.refCount == 0 && now - page.lastUsed > ttl) {
                page.flush();
                it.remove();
            }
        }
    }

    @Override
    public synchronized void discardBefore(long index) throws IOException {
        File[] files = new File(directory).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            long n = pageIndexOf(file);
            // Files whose names don't parse give -1 and are kept. A mapped page is flushed and
            // dropped from the cache before its file is deleted, whatever its count.
            if (n >= 0 && n < index) {
                MappedPage page = pages.remove(n);
                if (page != null) {
                    page.flush();
                }
                file.delete();
            }
        }
    }

    private static long pageIndexOf(File file) {
        String name = file.getName();
        if (!name.startsWith(PAGE_PREFIX) || !name.endsWith(PAGE_SUFFIX)) {
            return -1;
        }
        try {
            return Long.parseLong(name.substring(PAGE_PREFIX.length(), name.length() - PAGE_SUFFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public synchronized void clear() throws IOException {
        // The cache is dropped without flushing; discarding below Long.MAX_VALUE then deletes
        // every page file.
        pages.clear();
        discardBefore(Long.MAX_VALUE);
    }

    @Override
    public synchronized void flush() {
        for (MappedPage page : pages.values()) {
            page.flush();
        }
    }

    @Override
    public synchronized void close() throws IOException {
        flush();
        // An acquire after close maps the file again from disk.
        pages.clear();
    }

    private static final class MappedPage implements Page {
        private final MappedByteBuffer buffer;
        /**
         * Set by setDirty without the page lock; flush clears it only after force has run.
         */
        private volatile boolean dirty;
        /**
         * refCount and lastUsed are read and written only under the owning MappedPageFile's lock.
         */
        int refCount;
        long lastUsed;

        MappedPage(MappedByteBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public ByteBuffer slice(int offset) {
            // duplicate gives the view its own position, so slicing never moves the shared
            // buffer's position, while the content stays shared.
            ByteBuffer view = buffer.duplicate();
            view.position(offset);
            return view.slice();
        }

        @Override
        public byte[] read(int offset, int len) {
            // If offset + len passes the page size, get throws BufferUnderflowException.
            byte[] data = new byte[len];
            slice(offset).get(data);
            return data;
        }

        @Override
        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }

        @Override
        public boolean isDirty() {
            return dirty;
        }

        @Override
        public synchronized void flush() {
            if (dirty) {
                // force writes the mapped changes to the file; a page that is not dirty skips the
                // write.
                buffer.force();
                dirty = false;
            }
        }
    }
}
