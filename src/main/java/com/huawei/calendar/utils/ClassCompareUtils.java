/*
 * Decides whether two objects hold equal data by walking the fields declared on their shared
 * runtime class and comparing each pair with equals. Fields marked with TimeStamp are instead
 * compared after integer division by 1000, so values that differ only below a whole second count
 * as equal.
 */
package com.huawei.calendar.utils;

import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;

import java.lang.reflect.Field;

public class ClassCompareUtils {
    private static final int MILLISECOND_PER_SECOND = 1000;

    public static <T, S> boolean compareObject(T oldObject, S newObject) {
        if (oldObject == null && newObject == null) {
            return true;
        }
        if (oldObject == null || newObject == null) {
            return false;
        }
        Class oldObjectClass = oldObject.getClass();
        // Objects of different runtime classes are unequal even when one extends the other, and
        // only fields declared directly on that class are read, not inherited ones.
        if (oldObjectClass != newObject.getClass()) {
            return false;
        }
        for (Field declaredField : oldObjectClass.getDeclaredFields()) {
            String fieldName = declaredField.getName();
            Object oldValue = HwUtils.getField(oldObject, oldObjectClass, fieldName);
            Object newValue = HwUtils.getField(newObject, oldObjectClass, fieldName);
            if (oldValue != null || newValue != null) {
                if (oldValue == null || newValue == null) {
                    return false;
                }
                if (declaredField.isAnnotationPresent(TimeStamp.class)) {
                    // For example 1500123 and 1500999 both become 1500 and match, while 1500999
                    // and 1501000 become 1500 and 1501 and do not.
                    if (Utils.stringToLong(String.valueOf(oldValue)) / MILLISECOND_PER_SECOND
                            != Utils.stringToLong(String.valueOf(newValue)) / MILLISECOND_PER_SECOND) {
                        return false;
                    }
                } else if (!oldValue.equals(newValue)) {
                    return false;
                }
            }
        }
        return true;
    }
}
