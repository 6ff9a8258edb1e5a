/*
 * Keeps single SampleData values in a disk-backed byte queue, one entry per sample, encoded and
 * decoded with V2_FBS_SampleDataUtils. add offers the samples one at a time; the read methods take
 * bytes from bigQueue and decode them, and both remove methods, clear and getAll call gc
 * afterwards. Besides peek, getLatest and getRear read through the byte queue's readCurrent and
 * getRear. Most failures are logged or swallowed and come back as null, a shorter list or true
 * from isEmpty. add and size, and the bigQueue reads in peek(int), getAll and peekAll, pass
 * exceptions on.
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

public class FBS_SampleDataQueue implements IQueue<SampleData> {
    public static final String TAG = "SampleDataQueue";

    /**
     * Used by every method. It is assigned once in the constructor, which throws if the store
     * cannot be built, so it is set on any constructed instance.
     */
    private ByteQueue bigQueue;
    private String queueName;

    public FBS_SampleDataQueue(String directory, String queueName) {
        this(directory, queueName, 2, 0);
    }

    /**
     * The cache size is memoryCacheSizeInMb * 1024 * 1024 in int arithmetic, so 2 gives 2,097,152
     * and values of 2048 or more no longer fit; pageIndexBitsDelta is added to 15.
     */
    public FBS_SampleDataQueue(String directory, String queueName, int memoryCacheSizeInMb, int pageIndexBitsDelta) {
        // The suffix keeps this store's name apart from the one SampleDataQueue would pass for the
        // same base name.
        this.queueName = queueName + "_flatbuffer";
        try {
            // Catches every Exception, not only IOException. On failure the error is logged and
            // rethrown unchecked.
            bigQueue = new PersistentQueue(directory, this.queueName, memoryCacheSizeInMb * 1024 * 1024, 15 + pageIndexBitsDelta);
        } catch (Exception e) {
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
        // Each sample becomes its own entry, so later reads return them one at a time. If offer
        // throws partway, the samples already offered stay queued, the rest are not added, and the
        // IOException reaches the caller.
        for (SampleData sampleData : sdArray) {
            byte[] data = V2_FBS_SampleDataUtils.serializeSampleData(sampleData);
            bigQueue.offer(data);
        }
    }

    /**
     * get current data
     */
    @Override
    public SampleData getLatest() {
        SampleData sd = null;
        try {
            // Reads through readCurrent rather than peek. A failure in the read or the decode is
            // logged and gives null.
            byte[] data = bigQueue.readCurrent();
            sd = V2_FBS_SampleDataUtils.deserializeSampleData(data);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "peek data from queue failed, queueName = " + queueName + ", e = " + e.getMessage());
        }
        return sd;
    }

    /**
     * Get the rear of the queue.
     */
    @Override
    public SampleData getRear() {
        SampleData sd = null;
        try {
            // Same handling as getLatest but through the byte queue's getRear: any failure is
            // logged and null is returned.
            byte[] data = bigQueue.getRear();
            sd = V2_FBS_SampleDataUtils.deserializeSampleData(data);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "peek data from queue failed, queueName = " + queueName + ", e = " + e.getMessage());
        }
        return sd;
    }

    /**
     * Peek the front of the queue.
     */
    @Override
    public SampleData peek() {
        SampleData sd = null;
        try {
            // Nothing is polled; a failed read or decode is logged and gives null.
            byte[] data = bigQueue.peek();
            sd = V2_FBS_SampleDataUtils.deserializeSampleData(data);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "peek data from queue failed, queueName = " + queueName + ", e = " + e.getMessage());
        }
        return sd;
    }


    @Override
    public List<SampleData> peek(int size) {
        List<SampleData> sampleDataArray = new ArrayList<>();
        // peekUpTo is outside the try, so its exceptions reach the caller. The first decode
        // failure ends the loop, keeping only the samples decoded before it: a failure on the
        // second of four entries returns one sample.
        List<byte[]> bytes = bigQueue.peekUpTo(size);
        try {
            for (int i = 0; i < bytes.size(); i++) {
                byte[] data = bytes.get(i);
                SampleData sd = V2_FBS_SampleDataUtils.deserializeSampleData(data);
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
    public SampleData remove(boolean needReturnData) {
        SampleData sd = null;
        try {
            // The entry is polled before it is decoded, so it is removed even when decoding fails
            // and null is returned.
            byte[] data = bigQueue.poll();
            if (needReturnData) {
                sd = V2_FBS_SampleDataUtils.deserializeSampleData(data);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e, "remove data from queue failed, queueName = " + queueName);
        } finally {
            // Runs after every call, whether the poll succeeded or not.
            gc();
        }
        return sd;
    }

    @Override
    public List<SampleData> remove(long size, boolean needReturnData) {
        List<SampleData> sampleDataArray = new ArrayList<>();
        try {
            // The whole batch is removed first. A decode failure drops only that entry, and the
            // other samples in the batch are still returned.
            List<byte[]> bytes = bigQueue.pollUpTo(size);
            // With needReturnData false the entries are still removed and an empty list is
            // returned.
            if (needReturnData) {
                for (int i = 0; i < bytes.size(); i++) {
                    try {
                        byte[] data = bytes.get(i);
                        SampleData sd = V2_FBS_SampleDataUtils.deserializeSampleData(data);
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
     * Remove all elements
     */
    @Override
    public void clear() {
        try {
            bigQueue.clear();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            // Unlike the two array queues, clear also runs gc here, even after a failed clear.
            gc();
        }
    }

    @Override
    public void gc() {
        try {
            // Catching every Exception keeps gc from throwing out of the finally blocks in remove
            // and clear.
            bigQueue.gc();
        } catch (Exception e) {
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
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public List<SampleData> getAll() {
        List<SampleData> sampleDataArray = new ArrayList<>();
        // Each entry has its own try, so a bad entry is skipped while the others are returned; gc
        // runs once after the loop. An exception from bigQueue.getAll itself is not caught.
        List<byte[]> dataArray = bigQueue.getAll();
        for (int i = 0; i < dataArray.size(); i++) {
            try {
                byte[] data = dataArray.get(i);
                SampleData sd = V2_FBS_SampleDataUtils.deserializeSampleData(data);
                sampleDataArray.add(sd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        gc();
        return sampleDataArray;
    }

    @Override
    public List<SampleData> peekAll() {
        List<SampleData> sampleDataArray = new ArrayList<>();
        // One try wraps the whole loop, so the first decode failure ends the list, as in
        // peek(int).
        List<byte[]> bytes = bigQueue.peekAll();
        try {
            for (int i = 0; i < bytes.size(); i++) {
                byte[] data = bytes.get(i);
                SampleData sd = V2_FBS_SampleDataUtils.deserializeSampleData(data);
                sampleDataArray.add(sd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sampleDataArray;
    }

    /**
     * Whether the queue is empty.
     */
    @Override
    public boolean isEmpty() {
        // Reports empty on any exception. size() does not catch.
        try {
            return bigQueue.isEmpty();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Number of elements in the queue.
     */
    @Override
    public long size() {
        return bigQueue.size();
    }


}
