package com.huawei.hvi.foundation.utils;

import java.util.Collection;

/**
 * Array and collection helpers.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Element at the index, or null when the index is out of bounds
     *
     * @param array array
     * @param index index
     * @param <T> element type
     * @return element or null
     */
    public static <T> T getArrayElement(T[] array, int index) {
        if (array == null || index < 0 || index >= array.length) {
            return null;
        }
        return array[index];
    }
}
