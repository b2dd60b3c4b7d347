package com.huawei.calendar.subscription.utils;

import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;

import java.lang.reflect.Field;

/**
 * Class compare utils
 *
 *  Compare old and new object by their declared fields, timestamp fields are compared in seconds
 */
public class ClassCompareUtils {
    private static final int MILLISECOND_PER_SECOND = 1000;

    /**
     * Compare old class and new class
     *
     * @param oldObject Old object
     * @param newObject New object
     * @param <T> old object type
     * @param <S> new object type
     * @return true if equal
     */
    public static <T, S> boolean compareObject(T oldObject, S newObject) {
        if (oldObject == null || newObject == null) {
            // Two nulls are equal; exactly one null is not.
            return oldObject == null && newObject == null;
        }
        Class<?> oldObjectClass = oldObject.getClass();
        Class<?> newObjectClass = newObject.getClass();
        if (oldObjectClass != newObjectClass) {
            return false;
        }
        Field[] fieldArray = oldObjectClass.getDeclaredFields();
        for (Field field : fieldArray) {
            String fieldName = field.getName();
            Object oldValue = HwUtils.getField(oldObject, oldObjectClass, fieldName);
            Object newValue = HwUtils.getField(newObject, oldObjectClass, fieldName);
            if (oldValue != null || newValue != null) {
                if (oldValue == null || newValue == null) {
                    return false;
                }
                if (field.isAnnotationPresent(TimeStamp.class)) {
                    // Integer division to seconds: 1500 and 1999 both give 1, so they are equal,
                    // while 999 and 1000 give 0 and 1, so they differ.
                    long oldTimeStamp = Utils.stringToLong(String.valueOf(oldValue)) / MILLISECOND_PER_SECOND;
                    long newTimeStamp = Utils.stringToLong(String.valueOf(newValue)) / MILLISECOND_PER_SECOND;
                    if (oldTimeStamp != newTimeStamp) {
                        return false;
                    }
                } else {
                    if (!oldValue.equals(newValue)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
