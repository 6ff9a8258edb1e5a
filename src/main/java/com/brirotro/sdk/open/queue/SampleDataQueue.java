/*
 * Stores batches of SampleData as JSON in a disk-backed byte queue, one Gson-encoded SampleData[]
 * per entry. The constructor builds a Gson with SampleDataDeserializer registered for SampleData,
 * and every read decodes through sDataArrayType. Text becomes bytes with String.getBytes() and
 * returns with new String(byte[]), both on the platform default charset, so writer and reader must
 * share that charset. add, peek and both remove methods log their failures. peek(int), getAll and
 * peekAll let any read or decode error abort the whole call.
 */
package com.brirotro.sdk.open.queue;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.SampleDataDeserializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import queue.persistent.ByteQueue;
import queue.persistent.PersistentQueue;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SampleDataQueue implements IArrayQueue<SampleData> {
    public static final String TAG = "SampleDataQueue";
    /**
     * The TypeToken captures SampleData[] so fromJson returns arrays; one static instance serves
     * every queue.
     */
    private static final Type sDataArrayType = new TypeToken<SampleData[]>() {
    }.getType();

    private ByteQueue bigQueue;
    /**
     * Built once per queue; Gson applies the registered deserializer to each SampleData element
     * inside the decoded arrays.
     */
    private Gson gson;
    private String queueName;

    public SampleDataQueue(String directory, String queueName) {
        this(directory, queueName, 2, 0);
    }

    public SampleDataQueue(String directory, String queueName, int memoryCacheSizeInMb, int pageIndexBitsDelta) {
        // No suffix is added, so this store's name differs from the one the flatbuffer queues use
        // for the same base name.
        this.queueName = queueName;
        gson = new GsonBuilder()
                .registerTypeAdapter(SampleData.class, new SampleDataDeserializer())
                .create();
        try {
            // The same sizing as the flatbuffer queues: the defaults give 2,097,152 bytes and 15.
            // On failure the error is logged and rethrown unchecked.
            bigQueue = new PersistentQueue(directory, queueName, memoryCacheSizeInMb * 1024 * 1024, 15 + pageIndexBitsDelta);
        } catch (IOException e) {
            LogUtils.e(TAG, e, "initialize queue failed, queueName = " + queueName);
            throw new IllegalStateException("initialize queue failed, queueName = " + queueName, e);
        }
    }

    public String getName() {
        return queueName;
    }

    /**
     * Add elements to queue.
     */
    @Override
    public void add(SampleData... sdArray) {
        try {
            // One call becomes one entry holding a JSON array. An IOException from offer is logged
            // and not rethrown, so the caller gets no signal that the samples were not stored.
            byte[] data = gson.toJson(sdArray).getBytes();
            bigQueue.offer(data);
        } catch (IOException e) {
            LogUtils.e(TAG, e, "add data to queue failed, queueName = " + queueName);
        }
    }

    /**
     * Peek the front of the queue.
     */
    @Override
    public SampleData[] peek() {
        SampleData[] sd = null;
        try {
            byte[] data = bigQueue.peek();
            // Any failure, including JSON that does not parse, is logged and gives null; nothing
            // is polled here.
            sd = gson.fromJson(new String(data), sDataArrayType);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "peek data from queue failed, queueName = " + queueName);
        }
        return sd;
    }

    @Override
    public List<SampleData[]> peek(int size) {
        List<SampleData[]> sampleDataArray = new ArrayList<>();
        // No try here: an exception from peekUpTo or from fromJson on any entry reaches the caller
        // and no partial list is returned.
        List<byte[]> bytes = bigQueue.peekUpTo(size);
        for (int i = 0; i < bytes.size(); i++) {
            sampleDataArray.add(gson.fromJson(new String(bytes.get(i)), sDataArrayType));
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
            // The entry is polled before decoding, so it is gone even when the JSON fails to parse
            // and null is returned.
            byte[] data = bigQueue.poll();
            if (needReturnData) {
                sd = gson.fromJson(new String(data), sDataArrayType);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e, "remove data from queue failed, queueName = " + queueName);
        } finally {
            // Runs after every call, whether the poll or decode succeeded or not.
            gc();
        }
        return sd;
    }

    @Override
    public List<SampleData[]> remove(long size, boolean needReturnData) {
        List<SampleData[]> sampleDataArray = new ArrayList<>();
        try {
            // The batch is removed before any decoding. A decode failure skips only that entry;
            // the rest of the batch is still returned.
            List<byte[]> bytes = bigQueue.pollUpTo(size);
            // With needReturnData false the entries are still removed and the list comes back
            // empty.
            if (needReturnData) {
                for (int i = 0; i < bytes.size(); i++) {
                    try {
                        sampleDataArray.add(gson.fromJson(new String(bytes.get(i)), sDataArrayType));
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
            // A failure is only logged, and no gc follows, unlike the remove methods.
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
        List<byte[]> dataArray = bigQueue.getAll();
        for (int i = 0; i < dataArray.size(); i++) {
            // A decode error on any entry throws out of the method before gc runs, so gc runs only
            // when every entry decoded.
            sampleDataArray.add(gson.fromJson(new String(dataArray.get(i)), sDataArrayType));
        }
        gc();
        return sampleDataArray;
    }

    @Override
    public List<SampleData[]> peekAll() {
        List<SampleData[]> sampleDataArray = new ArrayList<>();
        // As in peek(int), one bad entry makes the whole call throw.
        List<byte[]> bytes = bigQueue.peekAll();
        for (int i = 0; i < bytes.size(); i++) {
            sampleDataArray.add(gson.fromJson(new String(bytes.get(i)), sDataArrayType));
        }
        return sampleDataArray;
    }
}
