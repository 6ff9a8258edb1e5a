/*
 * Disk-backed append-only record store over three memory-mapped page files: a data file with
 * record bytes packed page by page, an index file with one 32-byte slot per record, and a meta
 * file holding the write and read counters. Records are addressed by sequence number. append
 * writes the bytes, then the index slot, then advances writeCount and persists both counters.
 * read, append and flush share the read lock, while clear, close and discardBefore take the write
 * lock. On open, the counters are reloaded and the write position is rebuilt from the last slot.
 */
package queue.persistent;

import static storage.Indexing.entryOf;
import static storage.Indexing.pageOf;
import static storage.Indexing.toByteOffset;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import paging.Page;
import paging.PageFile;
import paging.MappedPageFile;
import storage.FileUtil;

public class PagedQueueFile implements ByteStore {

    /**
     * indexBits, pageEntryCount and indexPageBytes belong to each instance, and each constructor
     * sets them for its own instance only.
     */
    static int pageShift = 5;
    int indexBits = 17;
    int pageEntryCount = 1 << indexBits;// 2^17 = 131072
    /**
     * Each index slot is 32 bytes. Its fields are an 8-byte data page number, a 4-byte offset, a
     * 4-byte length and an 8-byte timestamp, which fill 24 of those bytes.
     */
    static int pageEntryUnit = (1 << pageShift);// 2^5 = 32 bytes
    int indexPageBytes = pageEntryUnit * pageEntryCount;// 32*131072 = 4MB
    /**
     * Numbers in the normal case run from readCount up to writeCount - 1, and writeCount is the
     * number the next append receives.
     */
    final AtomicLong writeCount = new AtomicLong();// 已写入的消息数
    final AtomicLong readCount = new AtomicLong();// 已读取的消息数
    /**
     * Held together with the read lock in append. Appends therefore exclude each other but can
     * still run alongside reads, while a write-lock holder excludes both.
     */
    final Lock appendLock = new ReentrantLock();
    final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    final Lock readLock = rwLock.readLock();
    final Lock writeLock = rwLock.writeLock();
    final int dataPageSize;// 最小 2M 字节
    PageFile indexFile;// 文件索引，每条数据 32 字节
    /**
     * Data page index
     */
    long dataPageIndex;// 指示当前写入的数据页的编号
    /**
     * Offset within data page
     */
    int dataOffset;// 当前写入位置在当前数据页内的字节偏移（范围 0 ～ dataPageSize）
    PageFile dataFile; // 数据文件，按页存储消息内容，当前页空间不足时写入下一页
    PageFile metaFile;// 记录 writeCount/readCount 位置计数，便于快速恢复
    String directory;
    /**
     * 初始化 PagedQueueFile , 验证目录存在与否，验证页文件大小.
     *
     * @param directory    目录
     * @param dataPageSize 数据文件大小，最小为 2M
     * @throws IOException
     */
    public PagedQueueFile(String pos, String directory, int dataPageSize, int itemBits) throws IOException {
        // The directory is pos followed by directory, each ending in a separator: pos "/q" and
        // directory "orders" give "/q/orders/".
        this.directory = pos;

        if (!this.directory.endsWith(File.separator)) {
            this.directory += File.separator;
        }

        this.directory += (directory + File.separator);

        if (!FileUtil.ensureDirectory(this.directory)) {
            throw new IllegalArgumentException("invalid array directory : " + this.directory);
        }

        if (dataPageSize < 2 * 1024 * 1024) {
            throw new IllegalArgumentException("invalid page size, allowed minimum is : " + (2 * 1024 * 1024) + " bytes.");
        }

        this.dataPageSize = dataPageSize;
        // The index geometry must be recomputed before initFiles, because initFiles sizes index
        // pages from indexPageBytes. For example, itemBits 10 gives 1024 slots and 32 * 1024 =
        // 32768-byte index pages.
        indexBits = itemBits;
        pageEntryCount = 1 << indexBits;
        indexPageBytes = pageEntryUnit * pageEntryCount;
        initFiles();
    }

    @Override public byte[] read(long c) throws IOException {
        byte[] d = null;
        try {
            readLock.lock();
            checkBounds(c);
            Page dPage = null;
            long dPageIndex = -1;
            try {
                // 1. Locate index buffer position
                ByteBuffer bb = locateBuffer(c);

                // 2. Read location
                dPageIndex = bb.getLong();// 包含所在的数据页，偏移，数据长度
                int offset = bb.getInt();
                int len = bb.getInt();

                // 3. Read data
                dPage = dataFile.acquire(dPageIndex);
                d = dPage.read(offset, len);
            } finally {
                // The page is released only if acquire returned one, so a failed acquire never
                // releases a page it did not hold.
                if (dPage != null) {
                    dataFile.release(dPageIndex);
                }
            }
        } finally {
            readLock.unlock();
        }
        return d;
    }

    /**
     * 存储元素
     */
    @Override
    public long append(byte[] b) throws IOException {
        try {
            readLock.lock();

            appendLock.lock();
            Page dp = null, ip = null;
            long dpi = -1;
            long ipi = -1;
            int dOffset;
            try {
                // A record that does not fit in the remaining space starts the next data page at
                // offset 0. With a 2097152-byte page, offset 2097000 and a 200-byte record,
                // 2097200 exceeds the page size, so the record goes to offset 0 of the next page.
                if (dataOffset + b.length > dataPageSize) {// 如果定义的页大小不够存储新消息的数据，增加页数
                    dataPageIndex++;
                    dataOffset = 0;
                }
                dpi = dataPageIndex;// 默认存在当前的数据页中，当前写入的数据页的编号
                dOffset = dataOffset;// 当前数据页的偏移量 其实是 0 或者 ...<dataPageSize
                final long nDataSize = b.length;
                // The record's number is the write count before this append, and it is also the
                // value returned.
                long index = writeCount.get();

                dp = dataFile.acquire(dpi);
                dp.slice(dOffset).put(b);
                dp.setDirty(true);

                dataOffset += nDataSize;// 指示当前写入位置在数据页内的字节偏移

                // The slot's index page and byte offset come from the Indexing helpers, using
                // indexBits and the 32-byte slot size.
                ipi = pageOf(index, indexBits);// 每 2^indexBits 个 32 字节索引项一个索引页
                ip = indexFile.acquire(ipi);// 消息顺序是基于索引页内顺序写入
                final int nOffset = (int) toByteOffset(entryOf(index, indexBits), pageShift);// 针对每个消息(32字节)定位偏移
                ByteBuffer b1 = ip.slice(nOffset);// 包含所在的数据页，偏移，数据长度
                b1.putLong(dpi);
                b1.putInt(dOffset);
                b1.putInt(b.length);
                b1.putLong(System.currentTimeMillis());// 索引文件包括了入队的时间戳
                ip.setDirty(true);

                // writeCount advances only after the data and the index slot are written, so
                // read's bounds check admits this number only once its slot is filled.
                writeCount.incrementAndGet();
                Page mp = metaFile.acquire(0);// 记录 0 和 1 位置数值
                ByteBuffer mpb = mp.slice(0);
                // Meta page 0 holds writeCount and then readCount as two longs, the order
                // loadCounters reads them back.
                mpb.putLong(writeCount.get());
                mpb.putLong(readCount.get());
                mp.setDirty(true);
                return index;
            } finally {
                appendLock.unlock();
                if (dp != null) {
                    dataFile.release(dpi);
                }
                if (ip != null) {
                    indexFile.release(ipi);
                }
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 初始化
     *
     * @throws java.io.IOException
     */
    void initFiles() throws IOException {
        indexFile = new MappedPageFile(indexPageBytes, directory + "index", 1000);// [mapped index] [bits] assigned [default 17], which will determine page size [1 << (5 + [bits])]
        //文件索引，每个索引记录为 长整型 + 整型 * 2 + 长整型，占 32 字节槽位

        dataFile = new MappedPageFile(dataPageSize, directory + "data", 1000);//数据文件，页大小为 dataPageSize
        // Meta pages are 4 * (32 / 8) = 16 bytes, exactly the two counter longs.
        metaFile = new MappedPageFile(4 * (Integer.SIZE / 8), directory + "meta_data", 10000);// write count and read count

        // The counters must be loaded first, because recoverTail uses writeCount to find the last
        // slot.
        loadCounters();
        recoverTail();
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * {@inheritDoc} This implementation locks the underlying message queue.
     */
    @Override
    public void clear() throws IOException {
        try {
            writeLock.lock();
            // After all three files are cleared, initFiles reopens them and reloads the counters
            // and the write position from the cleared files.
            indexFile.clear();
            dataFile.clear();
            metaFile.clear();

            initFiles();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * {@inheritDoc} This implementation locks the underlying message queue.
     */
    @Override
    public void close() throws IOException {
        try {
            writeLock.lock();

            if (metaFile != null) {
                metaFile.close();
            }
            if (indexFile != null) {
                indexFile.close();
            }
            if (dataFile != null) {
                dataFile.close();
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Locates buffer attached to index page.
     *
     * @param c: Index
     * @return Buffer within page.
     * @throws java.io.IOException
     */
    ByteBuffer locateBuffer(final long c) throws IOException {
        Page ip = null;
        long ipi = -1L;
        try {
            ipi = pageOf(c, indexBits);
            ip = indexFile.acquire(ipi);


            // Same slot arithmetic as append. The returned buffer starts at c's slot, so callers
            // read the page number, offset and length in that order.
            final int byteOffset = (int) toByteOffset(entryOf(c, indexBits), pageShift);
            return ip.slice(byteOffset);
        } finally {
            if (ip != null) {
                indexFile.release(ipi);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getHeadIndex() {
        try {
            readLock.lock();

            return writeCount.get();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * {@inheritDoc} This implementation locks the underlying message queue.
     */
    @Override
    public void flush() {
        try {
            readLock.lock();

            metaFile.flush();
            indexFile.flush();
            dataFile.flush();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * {@inheritDoc} This implementation locks the underlying message queue.
     */
    @Override
    public void discardBefore(long i) throws IOException {
        try {
            writeLock.lock();

            // Only whole pages before the one tied to record i are dropped. The bounds are the
            // index page holding i's slot and the data page stored in that slot, and a bound of
            // page 0 discards nothing. readCount then becomes i even when no page was dropped.
            checkBounds(i);
            long ipi = pageOf(i, indexBits);
            long di = locateBuffer(i).getLong();
            if (ipi > 0) {
                indexFile.discardBefore(ipi);
            }
            if (di > 0) {
                dataFile.discardBefore(di);
            }
            readCount.set(i);
        } finally {
            writeLock.unlock();
        }
    }

    public boolean isEmpty() {
        try {
            readLock.lock();
            return writeCount.get() == readCount.get();
        } finally {
            readLock.unlock();
        }
    }

    void loadCounters() throws IOException {
        ByteBuffer cb = metaFile.acquire(0).slice(0);
        long wc = cb.getLong();
        long rc = cb.getLong();
        writeCount.set(wc);
        readCount.set(rc);
    }

    /**
     * Recovers pointer to tail of data file.
     */
    void recoverTail() throws IOException {
        if (isEmpty()) {
            dataPageIndex = 0;
            dataOffset = 0;
        } else {
            Page ip = null;
            long ipi = -1L;
            try {
                // Writing resumes right after the last record: a slot with page 3, offset 1000 and
                // length 64 leaves appends on page 3 at offset 1064.
                final long li = writeCount.get() - 1;
                ipi = pageOf(li, indexBits);
                ip = indexFile.acquire(ipi);
                final int byteOffset = (int) toByteOffset(entryOf(li, indexBits), pageShift);
                ByteBuffer b = ip.slice(byteOffset);
                final long dpi = b.getLong();
                final int dOffset = b.getInt();
                final int oLen = b.getInt();

                dataPageIndex = dpi;
                dataOffset = dOffset + oLen;
            } finally {
                if (ip != null) {
                    indexFile.release(ipi);
                }
            }
        }
    }

    /**
     * Checks arguments.
     */
    void checkBounds(long c) {
        // When readCount is at or below writeCount, valid numbers run from readCount to writeCount
        // - 1. Counters 5 and 8 accept 5, 6 and 7, and reject 4 and 8.
        if (readCount.get() <= writeCount.get()) {
            if (c < readCount.get() || c >= writeCount.get()) {
                throw new IndexOutOfBoundsException();
            }
        } else {
            // When readCount has passed writeCount, only numbers from writeCount up to readCount -
            // 1 are rejected, and every other value is accepted.
            if (c < readCount.get() && c >= writeCount.get()) {
                throw new IndexOutOfBoundsException();
            }
        }
    }

}
