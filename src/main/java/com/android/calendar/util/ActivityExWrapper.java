/*
 * Calls a public no-argument method on an Activity, looked up by name through reflection, and
 * returns its result or null; the three public constants hold method names for this lookup.
 */
package com.android.calendar.util;

import android.app.Activity;

import com.android.calendar.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityExWrapper {
    public static final String ON_EXIT = "onExit";

    public static final String ON_RELEASE = "onRelease";

    public static final String GET_IS_PEEKING = "getIsPeeking";

    private static final String TAG = "ActivityExWrapper";

    private static Class<?> sClass = null;
    static {
        sClass = Activity.class;
    }

    private ActivityExWrapper() {
    }

    public static Object run(Activity obj, String methodName) {
        Object result = null;
        try {
            if (sClass != null) {
                // getMethod finds only public methods, including inherited ones, with no
                // parameters.
                Method method = sClass.getMethod(methodName);
                if (method != null) {
                    // A null obj makes invoke throw, and the final catch turns that into a null
                    // result.
                    result = method.invoke(obj);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "Method invoke occur IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.error(TAG, "Method invoke occur InvocationTargetException");
        } catch (IllegalAccessException e) {
            Log.error(TAG, "Method invoke occur IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "Method invoke occur NoSuchMethodException");
        } catch (Exception e) {
            // Every failure is logged and yields null, the same value a void method returns.
            Log.error(TAG, "Method invoke occur unknow exception");
        }
        return result;
    }
}
