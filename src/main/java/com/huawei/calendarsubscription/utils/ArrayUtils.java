/*
 * Null-tolerant emptiness checks: both overloads treat null the same as an empty collection or
 * map, so callers need no separate null test.
 */
package com.huawei.calendarsubscription.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Empty checks of collections and maps.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
