/*
 * Converts between objects and JSON with Gson. Both serializers build a pretty-printing Gson on
 * each call and return an empty string on failure instead of throwing; toJsonWithoutTransient
 * returns a single space for a runtime failure. Both parsers return null on any failure. toList
 * hands Gson a ParameterizedTypeImpl so that it sees List<clazz> and builds elements of that
 * class.
 */
package com.huawei.calendarsubscription.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * GsonUtil
 *
 */
public class GsonUtil {
    private static final String TAG = GsonUtil.class.getName();

    /**
     * toJson
     *
     * @param object Object
     * @return toJson
     */
    public static String toJson(Object object) {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.setPrettyPrinting();
            Gson gson = builder.create();
            return gson.toJson(object);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * toJsonWithoutTransient
     *
     * @param object Object
     * @return transferred Json String
     */
    public static String toJsonWithoutTransient(Object object) {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // This replaces Gson's default exclusion of transient and static fields, so static
            // fields are serialized here while transient ones are still skipped.
            gsonBuilder.excludeFieldsWithModifiers(Modifier.TRANSIENT);
            gsonBuilder.setPrettyPrinting();
            Gson gson = gsonBuilder.create();
            return gson.toJson(object);
        } catch (RuntimeException e) {
            // Runtime failures return a single space and checked ones an empty string, so callers
            // can tell them apart.
            return " ";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * toList
     *
     * @param <T>    Object
     * @param string String
     * @param clazz  Class
     * @return toArrayList
     */
    public static <T> List<T> toList(String string, Class clazz) {
        try {
            // Without a parameterized type Gson would not know the element class and would build
            // generic maps; this type reports List<clazz>.
            Type type = new ParameterizedTypeImpl(clazz);
            Gson gson = new Gson();
            // Malformed JSON throws JsonSyntaxException, which is caught, giving null; null input
            // also yields null from Gson.
            return gson.fromJson(string, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * toObject
     *
     * @param <T>    Object
     * @param string String
     * @param clazz  Class
     * @return toObject
     */
    public static <T> T toObject(String string, Class clazz) {
        try {
            Gson gson = new Gson();
            // The cast to T is unchecked, so a type mismatch shows up at the caller as a
            // ClassCastException, not here.
            return (T) gson.fromJson(string, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * List type whose element type is the given class
     *
     */
    static class ParameterizedTypeImpl implements ParameterizedType {
        /**
         * Reported as the only type argument of the list.
         */
        Class clazz;

        public ParameterizedTypeImpl(Class clz) {
            this.clazz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            // Always the List interface; Gson fills it with its default list implementation, an
            // ArrayList.
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            // Null because List is a top-level type, not a nested one.
            return null;
        }
    }
}
