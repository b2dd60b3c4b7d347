/*
 * Looks up, once at class load, a setScrollTopEnable(boolean) method on a platform-specific
 * ListView class through reflection, and lets callers invoke it on a given list. When the class or
 * the method is absent, the method stays null and calls do nothing. Reflection errors are logged
 * rather than thrown.
 */
package com.android.calendar.util;

import android.widget.ListView;

import com.android.calendar.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * RollBackUtils, when rollback, give a chance to reflect current call
 */
public class RollBackUtils {
    private static final String TAG = "RollBackUtils";

    private static Class<?> sListViewClazz;
    private static Method sListViewSetScrollTopEnableMethod;

    static {
        // This runs once per class load; either failure leaves the method reference null for the
        // life of the process.
        try {
            sListViewClazz = Class.forName("huawei.android.widget.ListView");
            sListViewSetScrollTopEnableMethod = sListViewClazz.getMethod("setScrollTopEnable",
                    new Class[] { boolean.class });
        } catch (ClassNotFoundException exception) {
           Log.error(TAG, "setScrollTopEnableForListView ClassNotFoundException");
        } catch (NoSuchMethodException exception) {
           Log.error(TAG, "setScrollTopEnableForListView NoSuchMethodException");
        }
    }


    /**
     * call setScrollTopEnable Reflect
     * @param listView listView
     * @param scrollTopEnable scroll top enable
     */
    public static void setScrollTopEnableForListView(ListView listView,
            boolean scrollTopEnable) {
        // The list must be an instance of the reflected class; otherwise invoke throws
        // IllegalArgumentException, which is caught and logged below.
        if (sListViewSetScrollTopEnableMethod != null && listView != null) {
            try {
                sListViewSetScrollTopEnableMethod.invoke(listView, scrollTopEnable);
            } catch (InvocationTargetException exception) {
               Log.error(TAG, "setScrollTopEnableForListView InvocationTargetException");
            } catch (IllegalAccessException exception) {
               Log.error(TAG, "setScrollTopEnableForListView IllegalAccessException");
            } catch (IllegalArgumentException exception) {
               Log.error(TAG, "setScrollTopEnableForListView IllegalArgumentException");
            }
        }
    }
}
