package com.brirotro.sdk.dataparser.newparser.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the bytes of one data packet by field key (DataType.DataKey or MetaType) while its
 * frames arrive.
 */
public abstract class AbsDataParser {

    protected final Map<String, byte[]> mMetaDataMap = new HashMap<>();

    /** A new array: dst followed by len bytes of src from offset; src is bounded by its length. */
    public static byte[] contactBytes(byte[] dst, byte[] src, int offset, int len) {
        if (dst == null) {
            dst = new byte[0];
        }
        len = Math.max(0, Math.min(len, src.length - offset));
        byte[] result = new byte[dst.length + len];
        System.arraycopy(dst, 0, result, 0, dst.length);
        System.arraycopy(src, offset, result, dst.length, len);
        return result;
    }

    /** Appends len bytes of src from offset to the bytes collected under key. */
    public void contactBytes(String key, byte[] src, int offset, int len) {
        mMetaDataMap.put(key, contactBytes(mMetaDataMap.get(key), src, offset, len));
    }

    /** Appends every field of src to the same field of dst. */
    protected void contactMetaMap(Map<String, byte[]> dst, Map<String, byte[]> src) {
        for (Map.Entry<String, byte[]> entry : src.entrySet()) {
            dst.put(entry.getKey(), contactBytes(dst.get(entry.getKey()), entry.getValue(), 0, entry.getValue().length));
        }
    }

    protected void clear() {
        mMetaDataMap.clear();
    }
}
