package com.brirotro.sdk.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts a list or a byte array into consecutive pieces of at most a given size.
 */
public class ArrayUtils {

    /** [a..] in pieces of size, the last one shorter; an empty list gives no pieces. */
    public static <T> List<List<T>> spliceArrays(List<T> list, int size) {
        List<List<T>> pieces = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            pieces.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return pieces;
    }

    public static List<byte[]> spliceArrays(byte[] bytes, int size) {
        List<byte[]> pieces = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += size) {
            pieces.add(Arrays.copyOfRange(bytes, i, Math.min(i + size, bytes.length)));
        }
        return pieces;
    }
}
