package com.huawei.calendar.utils;

import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;

import java.lang.reflect.Field;

public class ClassCompareUtils {
    private static final int MILLISECOND_PER_SECOND = 1000;

    /**
     * Compares only fields declared on the exact runtime class, not inherited ones. Objects of
     * different classes, including subclass and parent, never match. Two null fields match; a
     * single null does not.
     */
    public static <T, S> boolean compareObject(T enough, S adInfo) {
        if (enough == null && adInfo == null) {
            return true;
        }
        if (enough == null || adInfo == null) {
            return false;
        }
        Class enoughClass = enough.getClass();
        if (enoughClass != adInfo.getClass()) {
            return false;
        }
        for (Field declaredField : enoughClass.getDeclaredFields()) {
            String fieldName = declaredField.getName();
            Object enoughField = HwUtils.getField(enough, enoughClass, fieldName);
            Object adField = HwUtils.getField(adInfo, enoughClass, fieldName);
            if (enoughField != null || adField != null) {
                if (enoughField == null || adField == null) {
                    return false;
                }
                // @TimeStamp fields are compared in whole seconds: 1500 and 1999 both become 1 and
                // count as equal.
                if (declaredField.isAnnotationPresent(TimeStamp.class)) {
                    if (Utils.stringToLong(String.valueOf(enoughField)) / 1000 != Utils.stringToLong(String.valueOf(adField)) / 1000) {
                        return false;
                    }
                } else if (!enoughField.equals(adField)) {
                    return false;
                }
            }
        }
        return true;
    }
}
