/*
 * Answers questions about running processes by scanning the list that
 * ActivityManager.getRunningAppProcesses returns: whether this app's process is in the foreground,
 * the process name for a pid, and the pid for a process name. Each method fetches the
 * ActivityManager through SystemUtils.getSysService. A null manager or null process list is
 * treated as not found, giving false, an empty string or -1 respectively. No state is kept between
 * calls; every call queries the system afresh.
 */
package com.huawei.hvi.foundation.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.List;

/**
 * 通用工具类
 *
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * 使用缺省[Context]判断应用是否处于前台
     *
     * @return true 应用处于前台, false 应用不处于前台
     * @see #isRunningForeground(Context)
     */
    public static boolean isRunningForeground() {
        // Delegates with the application-wide Context from AppContext, so the answer concerns this
        // app's own package.
        return isRunningForeground(AppContext.getContext());
    }

    /**
     * 判断应用程序是否处于前台/后台运行
     *
     * @param context 上下文
     * @return 如果api获取不到信息或没有应用程序信息也会返回[false]
     */
    public static boolean isRunningForeground(Context context) {
        if (context == null) {
            Log.i(TAG, "context = null!");
            return false;
        }
        // The manager is obtained without the given context; the context only supplies the package
        // name compared below.
        ActivityManager activityManager = SystemUtils.getSysService(Context.ACTIVITY_SERVICE,
                ActivityManager.class);
        if (activityManager == null) {
            Log.i(TAG, "activityManager = null!");
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            Log.i(TAG, "appProcesses = null!");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName != null && appProcess.processName.equals(context.getPackageName())) {
                // Returns on the first process whose name equals the package name exactly, so a
                // secondary process named package:suffix never matches; only IMPORTANCE_FOREGROUND
                // gives true, any other importance such as visible or service gives false.
                return appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        Log.i(TAG, "isRunningForeground end!");
        return false;
    }

    /**
    * 根据pid获得进程名，注意，这里采取同步接口获得，必然可能进行一次进程间信息同步，此接口勿在耗时操作中使用
    *
    * @param pid        进程id
    * @return 对应的进程名
    */
    public static String getProcessName(int pid) {
        // The empty string is the not-found result for a null manager, a null list or no matching
        // pid.
        String processName = "";
        ActivityManager manager = SystemUtils.getSysService(Context.ACTIVITY_SERVICE,
                ActivityManager.class);
        if (manager == null) {
            Log.e(TAG, "getProcessName: activitymanager is null.");
            return processName;
        }
        List<RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if (processInfos == null) {
            return processName;
        }
        for (RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo == null || processInfo.pid != pid) {
                continue;
            }
            // The first entry with the pid wins and its processName is returned as is.
            processName = processInfo.processName;
            break;
        }
        return processName;
    }

    /**
     * 根据进程名获取进程pid，只返回找到的第一个pid
     *
     * @param processName 进程名（注意，这里进程名一般就是包名，如果你的应用有多进程，则可以在使用的时候自己`:`拼接）
     * @return 进程pid
     */
    public static int getProcessPidByName(String processName) {
        ActivityManager manager = SystemUtils.getSysService(Context.ACTIVITY_SERVICE,
                ActivityManager.class);
        if (manager == null) {
            Log.e(TAG, "getProcessPidByName: activitymanager is null.");
            // -1 is the not-found value, also returned when the list is null or no name matches.
            return -1;
        }
        List<RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if (processInfos == null) {
            return -1;
        }
        for (RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo == null || !processInfo.processName.equals(processName)) {
                continue;
            }
            // When several entries share the name, whichever comes first in the list supplies the
            // pid.
            return processInfo.pid;
        }
        return -1;
    }
}
