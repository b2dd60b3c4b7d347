package com.huawei.hvi.foundation.utils;

/**
 * Checked casts.
 */
public final class CastUtils {
    private CastUtils() {
    }

    /**
     * Cast the object when it is of the class
     *
     * @param obj object
     * @param clazz target class
     * @param <T> target type
     * @return the object, or null when it is not of the class
     */
    public static <T> T cast(Object obj, Class<T> clazz) {
        if (clazz == null || !clazz.isInstance(obj)) {
            return null;
        }
        return clazz.cast(obj);
    }
}
