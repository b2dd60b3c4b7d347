package com.huawei.hvi.foundation.utils;

import android.content.Context;

/**
 * System service lookup through the application context.
 */
public final class SystemUtils {
    private SystemUtils() {
    }

    /**
     * System service by name
     *
     * @param name service name, e.g. Context.ACTIVITY_SERVICE
     * @param clazz service class
     * @param <T> service type
     * @return the service, or null
     */
    public static <T> T getSysService(String name, Class<T> clazz) {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        return CastUtils.cast(context.getSystemService(name), clazz);
    }
}
