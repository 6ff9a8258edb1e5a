/*
 * FIFO queue of byte arrays layered on a PagedQueueFile. offer appends to the store, while this
 * class keeps its own read position and persists it as one long in a front_index file in the
 * store's directory. A reopened queue therefore resumes where polling stopped. Polls read the
 * record at that position and advance it under the lock, while peeks read without advancing and
 * without locking. Store pages before the read position are reclaimed only when gc runs.
 */
package queue.persistent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import paging.MappedPageFile;
import paging.Page;
import paging.PageFile;

public class PersistentQueue implements ByteQueue {

    /**
     * Front-pointer index
     */
    final AtomicLong readPosition = new AtomicLong();// 默认0，表示下个读取位置的指针
    final Lock lock = new ReentrantLock();

    /**
     * Underlying data store.
     */
    final ByteStore store;
    private final Object syncLock = new Object();
    /**
     * permanent file index
     */
    PageFile frontFile;// 指示下次从哪个地方开始读取

    /**
     * Creates new instance with specified page size.
     *
     * @throws IOException
     */
    public PersistentQueue(String pos, String directory, int pageSize, int pageBits) throws IOException {
        store = new PagedQueueFile(pos, directory, pageSize, pageBits);

        int INT_SIZE = (Long.SIZE / 8);
        // The front file's page is one long, Long.SIZE / 8 = 8 bytes, and holds the persisted read
        // position.
        frontFile = new MappedPageFile(INT_SIZE, ((PagedQueueFile) store).getDirectory() + "front_index", 10000); // front index

        Page fp = frontFile.acquire(0);
        ByteBuffer fpb = fp.slice(0);
        long persistedPosition = fpb.getLong();
        readPosition.set(persistedPosition);
    }

    private void syncAll() {
        synchronized (syncLock) {

        }
    }

    @Override
    public List<byte[]> getAll() {
        return pollUpTo(size());
    }

    @Override
    public byte[] readCurrent() throws IOException {
        return store.read(getReadPosition());
    }

    @Override
    public void offer(byte[] b) throws IOException {
        store.append(b);
        syncAll();
    }

    @Override
    public List<byte[]> peekUpTo(long maxRecord) {
        List<byte[]> peeks = new ArrayList<>();
        long size = size();
        // The front is read once, so the peek walks forward from that snapshot even if a poll
        // moves the position meanwhile.
        long _front = readPosition.get();
        for (int i = 0; i < maxRecord; i++) {
            if (i >= size) {
                break;
            }
            try {
                byte[] data = store.read(_front + i);
                // A null record or any exception ends the peek early, and the records read so far
                // are returned.
                if (data == null) {
                    break;
                } else {
                    peeks.add(data);
                }
            } catch (Exception e) {
                break;
            }
        }
        return peeks;
    }

    @Override
    public List<byte[]> pollUpTo(long maxRecord) {
        List<byte[]> polls = new ArrayList<>();
        try {
            lock.lock();
            if (isEmpty()) {
                return polls;
            }
            long size = size();
            for (int i = 0; i < maxRecord; i++) {
                if (i >= size) {
                    break;
                }
                // The front is advanced and written to the front file after every record rather
                // than once per batch, and Long.MAX_VALUE wraps to 0.
                long _front = readPosition.get();
                byte[] data = store.read(_front);
                polls.add(data);
                long newHead = (_front == Long.MAX_VALUE) ? 0 : (_front + 1);
                readPosition.set(newHead);

                Page fp = frontFile.acquire(0);
                ByteBuffer fpb = fp.slice(0);
                fpb.putLong(newHead);// 持久化前置索引
                fp.setDirty(true);
            }
        } catch (Exception ex) {

        } finally {
            lock.unlock();
        }
        // Any exception inside the loop is caught and ends it, so callers receive only the records
        // polled before the failure.
        return polls;
    }

    public long getReadPosition() {
        return readPosition.get();
    }

    @Override
    public void clear() throws IOException {
        try {

            lock.lock();

            // Under the queue lock, the position is reset before the store is cleared and is then
            // written back to the front file.
            readPosition.set(0);
            store.clear();

            Page fp = frontFile.acquire(0);
            ByteBuffer fpb = fp.slice(0);
            fpb.putLong(readPosition.get());// 持久化
            fp.setDirty(true);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() throws IOException {
        if (frontFile != null) {
            frontFile.close();
        }
        syncAll();
        store.close();
    }

    public long getHeadIndex() {
        return store.getHeadIndex();// 仅写计数
    }

    @Override
    public void flush() {
        try {

            lock.lock();

            frontFile.flush();
            store.flush();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void gc() throws IOException {
        long _front = readPosition.get();
        // Discards store pages before the record just behind the read position: front 10 passes 9.
        // With front 0 the target is Long.MAX_VALUE, which the store's bounds check rejects unless
        // its counters have wrapped. That IndexOutOfBoundsException is caught, so gc then does
        // nothing.
        long fi = (_front == 0) ? Long.MAX_VALUE : (_front - 1);
        try {
            store.discardBefore(fi);
        } catch (IndexOutOfBoundsException ex) {
        }
    }

    @Override
    public byte[] getRear() throws IOException {
        // The last record is head - 1. If nothing was ever appended, -1 fails the store's bounds
        // check.
        return store.read(getHeadIndex() - 1);
    }

    @Override
    public boolean isEmpty() {
        // This compares against the store's write count, not the store's read counter, which only
        // discardBefore moves.
        return readPosition.get() == store.getHeadIndex();
    }

    @Override
    public byte[] peek() throws IOException {
        if (isEmpty()) {
            return null;
        }
        return store.read(readPosition.get());
    }

    @Override
    public List<byte[]> peekAll() {
        return peekUpTo(size());
    }

    @Override
    public long size() {
        long readPos = readPosition.get();
        long appendPos = store.getHeadIndex();
        if (readPos <= appendPos) {
            return (appendPos - readPos);
        } else {
            // Wrapped case, where the read position is past the append position: readPos
            // Long.MAX_VALUE - 1 and appendPos 2 give 1 + 1 + 2 = 4 records (MAX - 1, MAX, 0 and
            // 1).
            return ((Long.MAX_VALUE - readPos) + 1L + appendPos);
        }
    }

    @Override
    public byte[] poll() throws IOException {
        try {

            lock.lock();
            if (isEmpty()) {
                return null;
            }

            long _front = readPosition.get();
            byte[] data = store.read(_front);
            // Same advance-and-persist step as pollUpTo, but store exceptions reach the caller
            // and, because the read comes first, the position stays unchanged.
            long newHead = (_front == Long.MAX_VALUE) ? 0 : (_front + 1);
            readPosition.set(newHead);

            Page fp = frontFile.acquire(0);
            ByteBuffer fpb = fp.slice(0);
            fpb.putLong(newHead);// 持久化前置索引
            fp.setDirty(true);

            return data;
        } finally {
            lock.unlock();
        }
    }


}
