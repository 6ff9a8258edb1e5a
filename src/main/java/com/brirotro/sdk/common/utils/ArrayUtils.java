package com.brirotro.sdk.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

    /**
     * Cuts an array into pieces of at most size bytes (the last one may be shorter). An empty or
     * null array gives one empty piece, so a write of nothing still writes once.
     */
    public static List<byte[]> spliceArrays(byte[] value, int size) {
        List<byte[]> list = new ArrayList<>();
        if (value == null || value.length == 0) {
            list.add(new byte[0]);
            return list;
        }
        for (int from = 0; from < value.length; from += size) {
            list.add(Arrays.copyOfRange(value, from, Math.min(value.length, from + size)));
        }
        return list;
    }

    /**
     * Cuts a list into sublists of at most size elements.
     */
    public static <T> List<List<T>> spliceArrays(List<T> value, int size) {
        List<List<T>> list = new ArrayList<>();
        if (value == null) {
            return list;
        }
        for (int from = 0; from < value.size(); from += size) {
            list.add(new ArrayList<>(value.subList(from, Math.min(value.size(), from + size))));
        }
        return list;
    }
}
