package com.brirotro.sdk.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ObjectUtils {

    /**
     * The names of the public fields of the class and its superclasses, in a new list each call.
     */
    public static List<String> getFieldsNameList(Class<?> clazz) {
        List<String> names = new ArrayList<>();
        for (Field field : clazz.getFields()) {
            if (!names.contains(field.getName())) {
                names.add(field.getName());
            }
        }
        return names;
    }

    /**
     * Compares two maps entry by entry; array values are compared by content.
     */
    public static boolean mapDeepEquals(Map<String, Object> a, Map<String, Object> b) {
        if (a == b) return true;
        if (a == null || b == null || a.size() != b.size()) return false;
        for (Map.Entry<String, Object> entry : a.entrySet()) {
            if (!b.containsKey(entry.getKey())) return false;
            Object x = entry.getValue();
            Object y = b.get(entry.getKey());
            if (x != null && y != null && x.getClass().isArray() && y.getClass().isArray()) {
                int n = Array.getLength(x);
                if (n != Array.getLength(y)) return false;
                for (int i = 0; i < n; i++) {
                    if (!Objects.equals(Array.get(x, i), Array.get(y, i))) return false;
                }
            } else if (!Objects.equals(x, y)) {
                return false;
            }
        }
        return true;
    }
}
