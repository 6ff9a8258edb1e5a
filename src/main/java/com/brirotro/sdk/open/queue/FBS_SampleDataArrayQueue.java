/*
 * Keeps batches of SampleData in a disk-backed byte queue, one entry per batch, encoded and
 * decoded with V2_FBS_SampleDataUtils. add turns the whole varargs array into one entry; peek,
 * remove, getAll and peekAll take bytes from bigQueue and decode each entry back into a
 * SampleData[]. Both remove methods and getAll call gc after they run. Read and decode failures
 * are mostly logged and reported as null or a shorter list. add, isEmpty and size, and the
 * bigQueue reads in peek(int), getAll and peekAll, pass their exceptions on.
 */
package com.brirotro.sdk.open.queue;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.open.proto.flatbuffer.V2_FBS_SampleDataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import queue.persistent.ByteQueue;
import queue.persistent.PersistentQueue;

public class FBS_SampleDataArrayQueue implements IArrayQueue<SampleData> {
    public static final String TAG = "SampleDataQueue";

    /**
     * Used by every method. It is assigned once in the constructor, which throws rather than
     * returning if it cannot be built, so it is set on any constructed instance.
     */
    private ByteQueue bigQueue;
    private String queueName;

    public FBS_SampleDataArrayQueue(String directory, String queueName) {
        this(directory, queueName, 2, 0);
    }

    public FBS_SampleDataArrayQueue(String directory, String queueName, int memoryCacheSizeInMb, int pageIndexBitsDelta) {
        // The _flatbuffer suffix gives this store a different name from the one SampleDataQueue
        // passes for the same base name, so the two encodings are kept apart.
        this.queueName = queueName + "_flatbuffer";
        try {
            // With the defaults (2, 0) this passes 2 * 1024 * 1024 = 2,097,152 and 15. The product
            // is int arithmetic, so memoryCacheSizeInMb must stay below 2048 to keep it positive.
            bigQueue = new PersistentQueue(directory, this.queueName, memoryCacheSizeInMb * 1024 * 1024, 15 + pageIndexBitsDelta);
        } catch (IOException e) {
            // If this fails, the error is logged and rethrown unchecked.
            LogUtils.e(TAG, e, "initialize queue failed, queueName = " + this.queueName);
            throw new IllegalStateException("initialize queue failed, queueName = " + this.queueName, e);
        }
    }

    public String getName() {
        return queueName;
    }

    /**
     * Add elements to queue.
     */
    @Override
    public void add(SampleData... sdArray) throws IOException {
        // The whole varargs array becomes one entry, so three samples added in one call come back
        // together as one array. An IOException from offer reaches the caller.
        byte[] data = V2_FBS_SampleDataUtils.serializeSampleDataArray(sdArray);
        bigQueue.offer(data);
    }

    /**
     * Peek the front of the queue.
     */
    @Override
    public SampleData[] peek() {
        SampleData[] sd = null;
        try {
            // A failure in the read or in the decode is logged and null is returned; nothing is
            // polled here.
            byte[] data = bigQueue.peek();
            sd = V2_FBS_SampleDataUtils.deserializeSampleDataArray(data);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "peek data from queue failed, queueName = " + queueName + ", e = " + e.getMessage());
        }
        return sd;
    }

    @Override
    public List<SampleData[]> peek(int size) {
        List<SampleData[]> sampleDataArray = new ArrayList<>();
        // peekUpTo is outside the try, so its exceptions reach the caller. A decode failure ends
        // the loop and returns what was decoded so far: if the third of five entries fails, the
        // list holds two arrays.
        List<byte[]> bytes = bigQueue.peekUpTo(size);
        try {
            for (int i = 0; i < bytes.size(); i++) {
                byte[] data = bytes.get(i);
                SampleData[] sd = V2_FBS_SampleDataUtils.deserializeSampleDataArray(data);
                sampleDataArray.add(sd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sampleDataArray;
    }

    /**
     * Remove the front of the queue.
     */
    @Override
    public SampleData[] remove(boolean needReturnData) {
        SampleData[] sd = null;
        try {
            // Polling comes before decoding, so the entry is gone even when decoding fails and
            // null is returned. With needReturnData false the result is null on every path.
            byte[] data = bigQueue.poll();
            if (needReturnData) {
                sd = V2_FBS_SampleDataUtils.deserializeSampleDataArray(data);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e, "remove data from queue failed, queueName = " + queueName);
        } finally {
            // Runs on every path, including a failed poll.
            gc();
        }
        return sd;
    }

    @Override
    public List<SampleData[]> remove(long size, boolean needReturnData) {
        List<SampleData[]> sampleDataArray = new ArrayList<>();
        try {
            // Polls the whole batch before any decoding. A decode failure skips only that entry;
            // the rest of the batch is still returned.
            List<byte[]> bytes = bigQueue.pollUpTo(size);
            // With needReturnData false the entries are still removed and the list comes back
            // empty.
            if (needReturnData) {
                for (int i = 0; i < bytes.size(); i++) {
                    try {
                        byte[] data = bytes.get(i);
                        SampleData[] sd = V2_FBS_SampleDataUtils.deserializeSampleDataArray(data);
                        sampleDataArray.add(sd);
                    } catch (Exception e) {
                        LogUtils.e(TAG, e, "decode removed data failed, queueName = " + queueName);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e, "remove data from queue failed, queueName = " + queueName);
        } finally {
            gc();
        }
        return sampleDataArray;
    }

    /**
     * Whether the queue is empty.
     */
    @Override
    public boolean isEmpty() {
        // Not caught, so exceptions from bigQueue reach the caller here and in size.
        return bigQueue.isEmpty();
    }

    /**
     * Remove all elements
     */
    @Override
    public void clear() {
        try {
            // A failure is only logged, and unlike the remove methods no gc follows.
            bigQueue.clear();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Number of elements in the queue.
     */
    @Override
    public long size() {
        return bigQueue.size();
    }

    @Override
    public void gc() {
        try {
            bigQueue.gc();
        } catch (IOException e) {
            //ignore
        }
    }

    @Override
    public void flush() {
        try {
            bigQueue.flush();
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void close() {
        try {
            bigQueue.close();
        } catch (IOException e) {
            //ignore
        }
    }

    @Override
    public List<SampleData[]> getAll() {
        List<SampleData[]> sampleDataArray = new ArrayList<>();
        // Each entry is decoded in its own try, so a bad entry is skipped and later ones still
        // come back, unlike peekAll and peek(int), where one failure ends the loop.
        List<byte[]> dataArray = bigQueue.getAll();
        for (int i = 0; i < dataArray.size(); i++) {
            try {
                byte[] data = dataArray.get(i);
                SampleData[] sd = V2_FBS_SampleDataUtils.deserializeSampleDataArray(data);
                sampleDataArray.add(sd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        gc();
        return sampleDataArray;
    }

    @Override
    public List<SampleData[]> peekAll() {
        List<SampleData[]> sampleDataArray = new ArrayList<>();
        List<byte[]> bytes = bigQueue.peekAll();
        try {
            for (int i = 0; i < bytes.size(); i++) {
                byte[] data = bytes.get(i);
                SampleData[] sd = V2_FBS_SampleDataUtils.deserializeSampleDataArray(data);
                sampleDataArray.add(sd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sampleDataArray;
    }
}
