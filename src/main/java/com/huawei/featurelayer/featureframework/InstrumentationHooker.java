/*
 * Swaps the process's Instrumentation for an FLInstrumentation wrapper by reflection on
 * android.app.ActivityThread. hookInstrumentationAndHandler finds the current ActivityThread and
 * checks that its Instrumentation is the plain framework class. It then stores the wrapper in the
 * thread's mInstrumentation, links the wrapper back to the thread, and installs it as the
 * mCallback of the thread's Handler. The getField, setField and invoke helpers do all the
 * reflective access. Any exception ends the hook with a log line and leaves the later steps
 * undone.
 */
package com.huawei.featurelayer.featureframework;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class InstrumentationHooker {

    private static final String TAG = "FLTAG.FL";

    static void hookInstrumentationAndHandler(Context context) {

        try {

            Log.i(TAG, "hook version:1.0.5");
            Object activityThreadObj = getActivityThread();
            if (activityThreadObj == null) {
                Log.e(TAG, "hook activityThread is null");
                return;
            }
            Object baseObject = invoke(activityThreadObj.getClass(), activityThreadObj, "getInstrumentation",
                    null);
            Instrumentation baseInstrumentation = null;
            if (baseObject instanceof Instrumentation) {
                baseInstrumentation = (Instrumentation) baseObject;
            }
            if (baseInstrumentation == null) {
                Log.e(TAG, "hook baseInstrumentation is null");
                return;
            }
            //check: whether baseInstrumentation is a test runner
            if (!baseInstrumentation.getClass().getCanonicalName().equals(Instrumentation.class.getCanonicalName())) {
                Log.w(TAG, "hook baseInstrumentation maybe a test runner:" + baseInstrumentation);
                return;
            }
            FLInstrumentation flInstrumentation = new FLInstrumentation(baseInstrumentation);
            setField(activityThreadObj.getClass(), activityThreadObj, "mInstrumentation", flInstrumentation);
            // setActivityThread is tried first; if that call fails for any reason, the wrapper's
            // mThread field is written directly so it still points at the thread.
            try {
                invoke(Instrumentation.class, flInstrumentation, "setActivityThread",
                        new Class[]{Object.class}, activityThreadObj);
            } catch (Exception e) {
                Log.i(TAG, "This version is less than the P Version, can reflect the instrumentation");
                setField(Instrumentation.class, flInstrumentation, "mThread", activityThreadObj);
            }

            Object handlerObj = invoke(activityThreadObj.getClass(), activityThreadObj, "getHandler",
                    null);
            Handler handler = null;
            if (handlerObj instanceof Handler) {
                handler = (Handler) handlerObj;
            }
            // Setting mCallback makes the wrapper the Handler's callback. If getHandler returned
            // no Handler, the reflective set on a null receiver throws and the outer catch logs
            // it.
            setField(Handler.class, handler, "mCallback", flInstrumentation);
        } catch (Exception e) {
            Log.e(TAG, "hook Exception" + e.getClass());
        }
    }

    /**
     * Reads the static sCurrentActivityThread first; when that is null, falls back to the value
     * held in sThreadLocal for the calling thread, and may still return null.
     */
    private static Object getActivityThread() throws Exception {
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Object currentActivityThread = getField(activityThread, null, "sCurrentActivityThread");
        if (currentActivityThread == null) {
            Object threadLocal = getField(activityThread, null, "sThreadLocal");
            if (threadLocal instanceof ThreadLocal) {
                currentActivityThread = ((ThreadLocal) threadLocal).get();
            }
        }
        return currentActivityThread;
    }

    /**
     * getDeclaredMethod sees only methods declared on clazz itself, so callers pass the declaring
     * class, for example Instrumentation.class rather than the wrapper's class; a null classes
     * array means a no-argument method.
     */
    static Object invoke(Class<?> clazz, Object receiver, String methodName, Class<?>[] classes,
                         Object... objects) throws Exception {
        Method method = clazz.getDeclaredMethod(methodName, classes);
        method.setAccessible(true);
        return method.invoke(receiver, objects);
    }

    private static void setField(Class<?> clazz, Object receiver, String fieldName, Object value)
            throws Exception {
        Field field = clazz.getDeclaredField(fieldName);
        if (field == null) {
            return;
        }
        field.setAccessible(true);
        field.set(receiver, value);
    }

    private static Object getField(Class<?> clazz, Object receiver, String fieldName)
            throws Exception {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(receiver);
    }

}
