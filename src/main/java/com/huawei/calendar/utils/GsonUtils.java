/*
 * Converts between objects and JSON through one shared Gson instance, which Gson permits because
 * it is thread-safe. The Type overload serializes generic objects such as lists, whose element
 * type is lost to erasure.
 */
package com.huawei.calendar.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private static final Gson GSON = new Gson();
    private static final String TAG = "GsonUtils";

    private GsonUtils() {
    }

    public static <T> T gsonToBean(String gsonString, Class<T> cls) {
        return (T) GSON.fromJson(gsonString, cls);
    }

    public static <T> String gsonString(T entity) {
        return GSON.toJson(entity);
    }

    public static <T> String gsonString(T entity, Type type) {
        return GSON.toJson(entity, type);
    }
}
