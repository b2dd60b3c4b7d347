/*
 * Tells which of the app's processes the current code runs in by comparing the current process
 * name with names built from a package name. The main process carries exactly the package name,
 * while the name builders here append a suffix such as ":player" for another process. The current
 * name comes from CommonUtils.getProcessName by pid, or in some methods from
 * Application.getProcessName() on API 28 and above; each check is a string comparison through
 * StringUtils.isEqual or startsWith, and no state is kept.
 */
package com.huawei.hvi.foundation.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.huawei.hvi.foundation.utils.log.Log;

/**
 * App进程判断工具类
 */
public final class ProcessJudgeUtils {

    /**
     * Package name for which isHiMovieProcess answers false whatever the process.
     */
    public static final String MINIAPP_PKG_NAME = "com.tencent.qqlivehuawei";

    private static final String DMP_PROCESS = ":player";

    private static final String YOUKU_DOWNLOAD_PROCESS = ":download";

    private static final String TAG = "ProcessJudgeUtils";

    private ProcessJudgeUtils() {
    }

    /**
     * isMainProcess
     *
     * @return boolean
     */
    public static boolean isMainProcess() {
        // Looks the name up by pid on every API level, unlike isMainProcess(Context), which goes
        // through getProcessName().
        String procName = CommonUtils.getProcessName(android.os.Process.myPid());
        String packageName = AppContext.getContext().getPackageName();
        Log.i(TAG, "ProcessName: " + procName + " packageName: " + packageName);
        return StringUtils.isEqual(procName, packageName);
    }

    /**
     * isMainProcess
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isMainProcess(Context context) {
        // Needs no AppContext: the package name comes from the argument and the process name from
        // the platform.
        String procName = getProcessName();
        String packageName = context.getPackageName();
        Log.i(TAG, "ProcessName: " + procName + " packageName: " + packageName);
        return StringUtils.isEqual(procName, packageName);
    }

    /**
     * isCpProcess
     *
     * @return boolean
     */
    public static boolean isCpProcess() {
        // Same comparison as isMainProcess(Context), but the package name comes from AppContext.
        String procName = getProcessName();
        String packageName = AppContext.getContext().getPackageName();
        Log.i(TAG, "ProcessName: " + procName + " packageName: " + packageName);
        return StringUtils.isEqual(procName, packageName);
    }

    /**
     * isKacProcess
     *
     * @return boolean
     */
    public static boolean isKacProcess() {
        String procName = getProcessName();
        String packageName = AppContext.getContext().getPackageName();

        // Matches names joined with dots, not colons: for package "com.example.app" it accepts
        // "com.example.app.core", "com.example.app.persistent" and any name starting with
        // "com.example.app.container".
        return StringUtils.isEqual(procName, packageName + ".core")
                || StringUtils.isEqual(procName, packageName + ".persistent")
                || procName.startsWith(packageName + ".container");
    }

    /**
     * getProcessName
     *
     * @return String
     */
    private static String getProcessName() {
        String procName;
        // Application.getProcessName() exists from API 28 (P); older levels use the pid lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            procName = Application.getProcessName();
        } else {
            procName = CommonUtils.getProcessName(android.os.Process.myPid());
        }
        return procName;
    }

    /**
     * isMiniAppProcess
     *
     * @param packageName String
     * @return boolean
     */
    public static boolean isMiniAppProcess(String packageName) {
        // Compares against the caller's package name rather than this app's.
        String procName = CommonUtils.getProcessName(android.os.Process.myPid());
        Log.i(TAG, "ProcessName: " + procName + " packageName: " + packageName);
        return StringUtils.isEqual(procName, packageName);
    }

    /**
     * isHiMovieProcess
     *
     * @return boolean
     */
    public static boolean isHiMovieProcess() {
        String packageName = AppContext.getContext().getPackageName();

        String procName = CommonUtils.getProcessName(android.os.Process.myPid());
        Log.i(TAG, "ProcessName: " + procName + " packageName: " + packageName);

        // Checked after logging, so both names are logged even when the answer is false.
        if (StringUtils.isEqual(MINIAPP_PKG_NAME, packageName)) {
            return false;
        }
        return StringUtils.isEqual(procName, packageName);
    }

    /**
     * isDmpProcess
     *
     * @return boolean
     */
    public static boolean isDmpProcess() {
        String procName = CommonUtils.getProcessName(android.os.Process.myPid());
        String playerPkg = getDmpProcessName();
        Log.i(TAG, "ProcessName: " + procName + " packageName: " + playerPkg);

        return StringUtils.isEqual(procName, playerPkg);
    }

    /**
     * getDmpProcessName
     *
     * @return String
     */
    public static String getDmpProcessName() {
        // E.g. package "com.example.app" gives "com.example.app:player", the name isDmpProcess
        // compares with.
        return AppContext.getContext().getPackageName() + DMP_PROCESS;
    }

    /**
     * getYoukuProcessName
     *
     * @return String
     */
    public static String getYoukuProcessName() {
        // Built the same way, appending ":download" to the package name.
        return AppContext.getContext().getPackageName() + YOUKU_DOWNLOAD_PROCESS;
    }
}
