package com.huawei.hvi.foundation.utils;

import com.huawei.hvi.foundation.utils.log.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers that log failures and return null instead of throwing.
 */
public final class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    private ReflectionUtils() {
    }

    public static void setAccessible(AccessibleObject object, boolean flag) {
        if (object != null) {
            object.setAccessible(flag);
        }
    }

    /**
     * New instance through the no-argument constructor
     *
     * @param clazz class
     * @return instance or null
     */
    public static Object newInstance(Class<?> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "newInstance failed: " + clazz);
            return null;
        }
    }

    /**
     * Public method of the class or its superclasses
     *
     * @param clazz class
     * @param name method name
     * @param params parameter types
     * @return method or null
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... params) {
        try {
            return clazz.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getMethod failed: " + name);
            return null;
        }
    }

    /**
     * Method declared by the object's class or one of its superclasses, made accessible
     *
     * @param obj receiver
     * @param name method name
     * @param params parameter types
     * @return method or null
     */
    public static Method getDeclaredMethod(Object obj, String name, Class<?>... params) {
        for (Class<?> clazz = obj == null ? null : obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        Log.e(TAG, "getDeclaredMethod failed: " + name);
        return null;
    }

    /**
     * Field declared by the class
     *
     * @param clazz class
     * @param name field name
     * @return field or null
     */
    public static Field getDeclaredField(Class<?> clazz, String name) {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "getDeclaredField failed: " + name);
            return null;
        }
    }

    /**
     * Invoke a method
     *
     * @param method method
     * @param receiver receiver, null for static methods
     * @param args arguments
     * @return the result, or null when the call failed
     */
    public static Object invoke(Method method, Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(receiver, args);
        } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
            Log.e(TAG, "invoke failed: " + method.getName());
            return null;
        }
    }
}
