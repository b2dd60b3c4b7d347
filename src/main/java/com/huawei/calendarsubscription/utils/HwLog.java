package com.huawei.calendarsubscription.utils;

import android.util.Log;

import java.io.IOError;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;

/**
 * HwLog is a wrapper of android.util.Log.
 * This adds the function that to print information or error log when necessary.
 */
public final class HwLog {

    public static final String TAG = "CalendarSubscription";

    private static final String MODULE_TAG = "CalendarSubscription";
    private static final String FILENOTFOUND = "FileNotFoundException";
    private static final String IOE = "IOException";
    private static final String IOERROR = "IOError";
    private static final String INSUFFICIENTRESOURCESEXCEPTION = "InsufficientResourcesException";

    private static boolean isHwDebug;
    private static boolean isHwModuleDebug;

    private static boolean isHwInfo = true;

    static {
        // These are vendor fields on android.util.Log. All three lookups run before any
        // assignment, so one missing field leaves every flag at its default: debug off, info on.
        try {
            Field field = Log.class.getField("HWLog");
            Field moduleField = Log.class.getField("HWModuleLog");
            Field infoField = Log.class.getField("HWINFO");
            isHwDebug = field.getBoolean(null);
            isHwInfo = infoField.getBoolean(null);
            isHwModuleDebug = moduleField.getBoolean(null);
            // Module debug alone is not enough; the module tag must also be loggable at DEBUG (or
            // INFO for isHwInfo).
            isHwDebug = isHwDebug
                    || (isHwModuleDebug && Log.isLoggable(MODULE_TAG, Log.DEBUG));
            isHwInfo = isHwInfo
                    || (isHwModuleDebug && Log.isLoggable(MODULE_TAG, Log.INFO));
            // Safe during class init because info does not depend on the flags.
            info(TAG, "HwDebug:" + isHwDebug + " HwModuleDebug:" + isHwModuleDebug);
        } catch (IllegalArgumentException e) {
            error(TAG, "error:getLogField--IllegalArgumentException" + printException(e));
        } catch (IllegalAccessException e) {
            error(TAG, "error:getLogField--IllegalAccessException" + printException(e));
        } catch (NoSuchFieldException e) {
            error(TAG, "error:getLogField--NoSuchFieldException" + printException(e));
        }
    }

    /**
     * Checks to see if the caller should dump debug data.
     *
     * @return  True if debug data should be dumped.
     */
    public static boolean isDebuggable() {
        return isHwDebug;
    }

    /**
     * To print the verbose information when debug log is enabled
     *
     * @param classname   classname
     * @param description description
     */
    public static void verbose(String classname, String description) {
        // Written at debug level with a "verbose:" marker.
        if (isHwDebug) {
            Log.d(MODULE_TAG, classname + " verbose:" + description);
        }
    }

    /**
     * To print the debug information when debug log is enabled
     *
     * @param classname   classname
     * @param description description
     */
    public static void debug(String classname, String description) {
        if (isHwDebug) {
            Log.d(MODULE_TAG, classname + " debug:" + description);
        }
    }

    /**
     * To print the information when everytime to call it
     *
     * @param classname   classname
     * @param description description
     */
    public static void info(String classname, String description) {
        // Logged regardless of isHwInfo.
        Log.i(MODULE_TAG, classname + " info:" + description);
    }

    /**
     * To print the information when flag is true
     *
     * @param classname   classname
     * @param description description
     * @param flag        flag
     */
    public static void info(String classname, String description, boolean flag) {
        if (flag) {
            info(classname, description);
        }
    }

    /**
     * To print the warning information
     *
     * @param classname   classname
     * @param description description
     */
    public static void warn(String classname, String description) {
        Log.w(MODULE_TAG, classname + " warn: " + description);
    }

    /**
     * To print the warning information
     *
     * @param classname   classname
     * @param description description
     * @param ex          ex
     */
    public static void warn(String classname, String description, Throwable ex) {
        Log.w(MODULE_TAG, classname + " warn:" + description + "-" + printException(ex));
    }

    /**
     * To print the error information
     *
     * @param classname   classname
     * @param description description
     */
    public static void error(String classname, String description) {
        Log.e(MODULE_TAG, classname + " error:" + description);
    }

    /**
     * To print the error information
     *
     * @param classname   classname
     * @param description description
     * @param ex          ex
     */
    public static void error(String classname, String description, Throwable ex) {
        Log.e(MODULE_TAG, classname + " error:" + description + "-" + printException(ex));
    }

    /**
     * printException
     *
     * @param ex Exception
     * @return get message
     */
    public static String printException(Exception ex) {
        // For IO, file-not-found, missing-resource, not-owner, SQL, concurrent-modification and
        // insufficient-resources exceptions, only the simple class name is returned and the
        // message is dropped. Text matching also catches wrappers: new RuntimeException("wrapped
        // IOException") gives "RuntimeException".
        if (ex == null) {
            return "null Exception";
        }
        boolean isIOException = ex instanceof IOException
                || ex.toString().contains(IOE)
                ? true : false;

        boolean isNotFoundException = ex.toString().contains(FILENOTFOUND)
                || ex instanceof MissingResourceException
                || "java.security.acl.NotOwnerException".equals(ex.getClass().getName())
                ? true : false;

        boolean otherFlag = ex instanceof ConcurrentModificationException
                || ex instanceof SQLException
                || ex.toString().contains(INSUFFICIENTRESOURCESEXCEPTION)
                ? true : false;

        if (isIOException || isNotFoundException || otherFlag) {
            return ex.getClass().getSimpleName();
        } else {
            return ex.toString();
        }
    }

    /**
     * printException
     *
     * @param error Error
     * @return get message
     */
    public static String printException(Error error) {
        // OutOfMemoryError, StackOverflowError and IO-related errors are reduced to their class
        // name.
        if (error == null) {
            return "null Error";
        }
        boolean isIOError = error instanceof IOError
                || error.toString().contains(IOE)
                || error.toString().contains(IOERROR)
                ? true : false;

        boolean otherError = error.toString().contains(FILENOTFOUND)
                || error instanceof OutOfMemoryError
                || error instanceof StackOverflowError
                ? true : false;

        if (isIOError || otherError) {
            return error.getClass().getSimpleName();
        } else {
            return error.toString();
        }
    }

    /**
     * printException
     *
     * @param throwable Throwable
     * @return get message
     */
    public static String printException(Throwable throwable) {
        // Overloads are chosen by declared type at compile time. An SQLException passed as
        // Throwable is reduced only if its text matches these strings.
        if (throwable == null) {
            return "null Throwable";
        }
        boolean isIOError = throwable.toString().contains(IOE)
                || throwable.toString().contains(IOERROR)
                ? true : false;
        boolean otherError = throwable.toString().contains(FILENOTFOUND) ? true : false;
        if (isIOError || otherError) {
            return throwable.getClass().getSimpleName();
        } else {
            return throwable.toString();
        }
    }

    /**
     * Logs a placeholder info message.
     */
    public static void doNothing() {
        // Always logs at info level.
        Log.i(MODULE_TAG, " doNothing :");
    }

}
