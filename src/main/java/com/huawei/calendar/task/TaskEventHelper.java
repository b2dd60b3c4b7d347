/*
 * Connects the calendar to a notepad app's to-do tasks. It first checks whether task sync and
 * in-calendar completion are supported: this app must hold the notepad provider's read and write
 * permissions, and the notepad app's manifest metadata must enable each feature. It then queries
 * and completes tasks through ContentResolver.call on the notepad task provider, but only after
 * the installed notepad package's SHA-256 signing digest matches an expected value. One lazily
 * created instance holds the support flags, two content observers and a launcher callback, and
 * initObserverAndListener must run before registerObservers so those objects exist. Table changes
 * and notepad package events are forwarded to one weakly held listener.
 */
package com.huawei.calendar.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.AppInfoUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskEventHelper {
    public static final String KEY_GROUP_COLOR = "groupColor";

    public static final String KEY_TASK_TITLE = "taskTitle";

    public static final String KEY_TASK_TIME = "taskTime";

    public static final String KEY_TASK_ID = "taskId";

    public static final String KEY_COMPLETE = "isComplete";

    public static final String KEY_TASK_DEEP_LINK = "taskDeepLink";

    /**
     * Bundle key under which the queryTask result carries a JSON array whose elements are
     * themselves JSON object strings, not nested objects.
     */
    private static final String KEY_TASK_JSON_ARRAY = "taskJsonArray";

    /**
     * Bundle key for the package name stamped on every parsed TaskEvent; TaskHolder later uses it
     * as the target package of the deep-link intent.
     */
    private static final String KEY_TASK_PACKAGE_NAME = "taskPackageName";

    /**
     * Bundle key for the finishTask outcome; a missing key reads as RESULT_CODE_FAIL, so only an
     * explicit 0 counts as success.
     */
    private static final String KEY_RESULT_CODE = "resultCode";

    public static final int RESULT_CODE_SUCCESS = 0;

    public static final int RESULT_CODE_FAIL = -1;

    private static final String TAG = "TaskEventHelper";

    /**
     * Expected SHA-256 signing digest for the new notepad package name; isNotePadApp compares it
     * with the installed package's digest.
     */
    private static final String NOTEPAD_PACKAGE_256_SIGNATURE_STRING_HAP =
            "e2fe75589a653a27f68245fd402a9e58779f6d32658fb48bda7ba23cfbe16442";

    /**
     * Expected digest for the old notepad package name, checked as an alternative to the new one.
     */
    private static final String NOTEPAD_PACKAGE_256_SIGNATURE_STRING_APK =
            "2771bcfe40c0f6194ce52701daad4efa0f8c380c844e83081e4592f0b13163e5";

    /**
     * Single authority addressed by ContentResolver.call for both the queryTask and finishTask
     * methods.
     */
    private static final String NOTEPAD_TASK_CONTENT_URI = "content://com.huawei.notepad.provider.task";

    /**
     * Both this and the write permission must be granted to this app, otherwise
     * isSupportTaskFunction reports no support.
     */
    private static final String NOTEPAD_TASK_PROVIDER_READ_PERMISSION =
            "com.huawei.notepad.provider.readPermission";

    private static final String NOTEPAD_TASK_PROVIDER_WRITE_PERMISSION =
            "com.huawei.notepad.provider.writePermission";

    private static final String METHOD_FINISH_TASK = "finishTask";

    private static final String METHOD_QUERY_TASK = "queryTask";

    /**
     * Bundle keys that carry the query window to the provider as epoch milliseconds.
     */
    private static final String SELECTION_START_TIME = "selectionStartTime";

    private static final String SELECTION_END_TIME = "selectionEndTime";

    private static final String NOTEPAD_URI = "content://com.google.provider.NotePad/";

    private static final String TABLE_TASK = "tasks_table";

    private static final String TABLE_FOLDS = "folds";

    /**
     * Boolean keys read from the notepad app's manifest metadata; an absent key reads as false
     * through Bundle.getBoolean.
     */
    private static final String NOTEPAD_METADATA_SYNC_TO_DO_SWITCH = "sync-to-do-switch";

    private static final String NOTEPAD_MATEDATA_CLICK_TO_TASK_SWITCH = "click-to-task-switch";

    private static final int MILLIS_IN_SECOND = 1000;

    /**
     * Evaluated in int arithmetic: 24*60*60*1000 = 86,400,000, which fits in an int, so there is
     * no overflow before widening to long.
     */
    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * The task and folder tables watched by the two content observers built in
     * initObserverAndListener.
     */
    private static final Uri TABLE_TASK_URI = Uri.parse(NOTEPAD_URI + TABLE_TASK);

    private static final Uri TABLE_FOLDS_URI = Uri.parse(NOTEPAD_URI + TABLE_FOLDS);

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile TaskEventHelper sInstance;

    private ContentObserver mTaskDataObserver;

    private ContentObserver mFoldDataObserver;

    private LauncherApps.Callback mAppChangeCallback;

    /**
     * Stored by initObserverAndListener; checkNotepadVersion uses it because the launcher
     * callbacks carry no Context.
     */
    private Context mApplicationContext;

    /**
     * Weakly held so this long-lived singleton does not keep the listener, and whatever owns it,
     * from being collected.
     */
    private WeakReference<OnTableChangeListener> mListenerWeakReference;

    /**
     * 该变量代表记事应用是否支持日历同步待办功能
     */
    private boolean mIsSupport = true;

    /**
     * 该变量表示记事是否支持在日历中点击完成待办，不支持时点击跳转到记事应用
     * 仅在记事应用支持日历同步待办功能的前提下才可能为true
     */
    private boolean mIsSupportClick = true;

    private TaskEventHelper() {
    }

    public interface OnTableChangeListener {
        void onTableChange(String table, boolean selfChange);
    }

    public static TaskEventHelper getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (TaskEventHelper.class) {
                if (sInstance == null) {
                    sInstance = new TaskEventHelper();
                }
            }
        }
        return sInstance;
    }

    public static void setSwitchStatus(Context context, boolean status) {
        // Persists the user's sync switch under the same preference key that isSwitchOn reads.
        Utils.setSharedPreference(context, "preferences_synchronize_notepad_task", status);
    }

    /**
     * 判断当前用户是否打开待办同步总开关
     *
     * @param context 上下文参数
     * @return 同步总开关的状态值
     */
    public static boolean isSwitchOn(Context context) {
        // Defaults to true, so sync counts as on until the user turns it off.
        return Utils.getSharedPreference(context, "preferences_synchronize_notepad_task", true);
    }

    /**
     * 判断记事应用是否支持日历同步待办的功能
     *
     * @param context 上下文参数
     * @return 功能支持返回true，功能不支持返回false
     */
    public static boolean isSupportTaskSync(Context context) {
        return isSupportTaskFunction(context, NOTEPAD_METADATA_SYNC_TO_DO_SWITCH);
    }

    /**
     * 判断记事应用是否支持在日历中点击完成待办
     *
     * @param context 上下文参数
     * @return 功能支持返回true，功能不支持返回false
     */
    public static boolean isSupportClickToTask(Context context) {
        return isSupportTaskFunction(context, NOTEPAD_MATEDATA_CLICK_TO_TASK_SWITCH);
    }

    /**
     * Returns false on a null context, on missing provider permissions, when neither notepad
     * package is installed, or when the package has no metadata; otherwise returns the boolean
     * under metaKey.
     */
    private static boolean isSupportTaskFunction(Context context, String metaKey) {
        ApplicationInfo info = null;
        if (context == null) {
            Log.error(TAG, "isSupportTaskFunction -> context is null.");
            return false;
        }

        if (!checkPermission(context)) {
            Log.error(TAG, "isSupportTaskFunction -> PERMISSION_DENIED.");
            return false;
        }

        try {
            // 先查找新包名的记事应用
            info = context.getPackageManager().getApplicationInfo("com.huawei.notepad", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.info(TAG, "isSupportTaskFunction -> new notepad package not found");
        }
        // Reached both when the new package is absent and when the lookup threw, because info
        // stays null in either case.
        if (info == null) {
            try {
                // 新包名不存在时查找旧包名的记事应用
                info = context.getPackageManager().getApplicationInfo("com.example.android.notepad",
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Log.info(TAG, "isSupportTaskFunction -> old notepad package not found");
            }
        }
        // metaData is null when the package declares no metadata at all, and that is treated the
        // same as not installed.
        if (info == null || info.metaData == null) {
            Log.error(TAG, "isSupportTaskFunction -> info is null");
            return false;
        }
        return info.metaData.getBoolean(metaKey);
    }

    private static boolean checkPermission(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        if (pm == null || TextUtils.isEmpty(packageName)) {
            Log.error(TAG, "checkPermission -> get invalid context");
            return false;
        }
        // Both the read and the write grant are required; either one alone returns false.
        return pm
                .checkPermission(NOTEPAD_TASK_PROVIDER_READ_PERMISSION, packageName) == PackageManager.PERMISSION_GRANTED
                && pm.checkPermission(NOTEPAD_TASK_PROVIDER_WRITE_PERMISSION,
                packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 查询指定日期的待办数据
     *
     * @param context     上下文参数
     * @param julianDay   代表指定日期
     * @return 待办数据列表
     */
    public List<SubEvent> queryJulianDayTasks(Context context, int julianDay) {
        // Sets the time to the given Julian day in the calendar's time zone, then queries one
        // fixed 86,400,000 ms window starting there.
        CustTime tempTime = new CustTime(Utils.getTimeZone(context, null));
        tempTime.setJulianDay(julianDay);
        tempTime.normalize(true);
        // 开始时间截断到整秒
        long startMillis = (tempTime.getTimeInMillis() / MILLIS_IN_SECOND) * MILLIS_IN_SECOND;
        long endMillis = startMillis + DAY_IN_MILLIS;
        return queryTasks(context, startMillis, endMillis);
    }

    /**
     * 查询记事的待办数据
     *
     * @param context     上下文参数
     * @param startMillis 查询时间的开始毫秒值，精确到毫秒
     * @param endMillis   查询时间的结束毫秒值，精确到毫秒
     * @return 待办信息的列表
     */
    public List<SubEvent> queryTasks(Context context, long startMillis, long endMillis) {
        // Returns a new empty list rather than null on every failure path, so callers can iterate
        // without checks.
        if (context == null) {
            Log.error(TAG, "queryTasks -> get null context");
            return new ArrayList<>();
        }
        Bundle resultBundle = null;
        Bundle queryBundle = new Bundle();
        queryBundle.putLong(SELECTION_START_TIME, startMillis);
        queryBundle.putLong(SELECTION_END_TIME, endMillis);
        try {
            // A package whose signing digest does not match is never called, so resultBundle stays
            // null and the result is an empty list.
            if (isNotePadApp(context)) {
                resultBundle =
                        context.getContentResolver().call(Uri.parse(NOTEPAD_TASK_CONTENT_URI), METHOD_QUERY_TASK,
                                null, queryBundle);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A rejected call re-reads the support flags, since the notepad app may have changed;
            // the result then falls through as empty.
            refreshIsSupportState(context, "queryTasks catch Exception");
        }
        return parseResultBundle(resultBundle);
    }

    /**
     * Passes if either the new or the old package name carries its expected digest; it fails only
     * when both mismatch, including when neither is installed.
     */
    private boolean isNotePadApp(Context context) {
        if (context == null) {
            Log.error(TAG, "isNotePadApp, context is null.");
            return false;
        }
        String signature = AppInfoUtils.getSHA256(context, "com.huawei.notepad");
        String oldSignature = AppInfoUtils.getSHA256(context, "com.example.android.notepad");
        if (!TextUtils.equals(signature, NOTEPAD_PACKAGE_256_SIGNATURE_STRING_HAP)
                && !TextUtils.equals(oldSignature, NOTEPAD_PACKAGE_256_SIGNATURE_STRING_APK)) {
            Log.error(TAG, "the provider is not notePad app!");
            return false;
        }
        return true;
    }

    /**
     * 日历完成待办情况下，更新对应待办的完成状态
     *
     * @param context 上下文信息
     * @param taskId  待办唯一标识
     * @return 更新成功返回true
     */
    public boolean finishTask(Context context, String taskId) {
        // The task id travels as the call's arg string with no extras Bundle; any failure,
        // including a skipped call, ends as false.
        if (context == null) {
            Log.error(TAG, "finishTask -> get null context");
            return false;
        }
        Bundle resultBundle = null;
        try {
            if (isNotePadApp(context)) {
                resultBundle = context.getContentResolver()
                        .call(Uri.parse(NOTEPAD_TASK_CONTENT_URI), METHOD_FINISH_TASK, taskId, null);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            refreshIsSupportState(context, "finishTask catch Exception");
        }
        return parseFinishTaskResult(resultBundle);
    }

    /**
     * A null bundle, a missing result code or any code other than 0 all give false.
     */
    private boolean parseFinishTaskResult(Bundle resultBundle) {
        if (resultBundle == null) {
            Log.error(TAG, "parseFinishTaskResult -> get null resultBundle");
            return false;
        }
        return resultBundle.getInt(KEY_RESULT_CODE, RESULT_CODE_FAIL) == RESULT_CODE_SUCCESS;
    }

    /**
     * Elements that are not strings are skipped. A JSONException stops parsing but keeps the tasks
     * already added, and the partial list is still sorted and returned.
     */
    private List<SubEvent> parseResultBundle(Bundle resultBundle) {
        List<SubEvent> subEventList = new ArrayList<>();
        if (resultBundle == null) {
            Log.error(TAG, "parseResultBundle -> get null resultBundle");
            return subEventList;
        }
        String jsonArray = resultBundle.getString(KEY_TASK_JSON_ARRAY);
        String pkgName = resultBundle.getString(KEY_TASK_PACKAGE_NAME);
        // Both the JSON text and the package name are required; without a package name no task
        // could later be opened.
        if (TextUtils.isEmpty(jsonArray) || TextUtils.isEmpty(pkgName)) {
            Log.error(TAG, "parseResultBundle -> get invalid params");
            return subEventList;
        }
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                Object obj = array.get(i);
                if (obj instanceof String) {
                    JSONObject jsonObject = new JSONObject((String) obj);
                    TaskEvent taskEvent = new TaskEvent(jsonObject);
                    taskEvent.setPackageName(pkgName);
                    subEventList.add(taskEvent);
                }
            }
        } catch (JSONException e) {
            Log.error(TAG, "parseResultBundle -> json exception");
        }
        sortTaskList(subEventList);
        return subEventList;
    }

    /**
     * Orders tasks by TaskEvent.compareTo and marks the first one, so the row can style the top of
     * the group.
     */
    private void sortTaskList(List<SubEvent> taskList) {
        taskList.sort((SubEvent event1, SubEvent event2) -> {
            if (!(event1 instanceof TaskEvent) || !(event2 instanceof TaskEvent)) {
                // Non-task items compare as equal; List.sort is stable, so their relative order is
                // kept.
                return 0;
            }
            return ((TaskEvent) event1).compareTo((TaskEvent) event2);
        });
        if (!taskList.isEmpty() && taskList.get(0) instanceof TaskEvent) {
            ((TaskEvent) taskList.get(0)).setFirstEvent(true);
        }
    }

    /**
     * 功能：注册Observer监听记事数据变化
     *
     * @param context 上下文信息
     */
    public void registerObservers(Context context) {
        // Support flags are refreshed before observing, so they are current even before any change
        // arrives.
        if (context == null) {
            return;
        }
        refreshIsSupportState(context, "registerObservers");
        // Passes the observers and the callback created by initObserverAndListener, so that method
        // must have run first.
        HwUtils.registerObserver(context, TABLE_TASK_URI, true, mTaskDataObserver);
        HwUtils.registerObserver(context, TABLE_FOLDS_URI, true, mFoldDataObserver);
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps != null) {
            launcherApps.registerCallback(mAppChangeCallback);
        }
    }

    /**
     * 功能：反注册Observer
     *
     * @param context 上下文信息
     */
    public void unRegisterObservers(Context context) {
        // Unregisters the same three objects that registerObservers registered; a null context
        // leaves them all registered.
        if (context == null) {
            return;
        }
        HwUtils.unRegisterObserver(context, mTaskDataObserver);
        HwUtils.unRegisterObserver(context, mFoldDataObserver);
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps != null) {
            launcherApps.unregisterCallback(mAppChangeCallback);
        }
    }

    /**
     * 功能：初始化以下参数，方便后续使用
     * 有三个参数：
     * 第一个参数：ContentObserver，用于监听记事待办数据库发生变化
     * 第二个参数：ContentObserver，用于监听记事分组数据库发生变化
     * 第三个参数：Callback，主要功能是监听系统中APP安装或者卸载事件，用于判断记事应用版本
     *
     * @param context  上下文参数
     * @param handler  用于处理该类中数据库修改引发的变化，判断是否刷新待办数据
     * @param listener 发生变化后出发的回调
     */
    public void initObserverAndListener(Context context, Handler handler, OnTableChangeListener listener) {
        // Each new call replaces the observers, callback and listener, so a matching unregister
        // should come first or the old objects stay registered.
        mApplicationContext = context;
        mListenerWeakReference = new WeakReference<>(listener);
        mTaskDataObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Dispatches through getInstance, which is this singleton, so the change reaches
                // the current listener; onChange runs on the given handler.
                TaskEventHelper.getInstance().onStatusChange(TABLE_TASK, selfChange);
            }
        };

        mFoldDataObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                TaskEventHelper.getInstance().onStatusChange(TABLE_FOLDS, selfChange);
            }
        };
        mAppChangeCallback = new OnAppsChangeListener();
    }

    /**
     * Re-reads the support flags after a notepad package change, then asks the listener to refresh
     * with no table named.
     */
    private void checkNotepadVersion() {
        refreshIsSupportState(mApplicationContext, "checkNotepadVersion");
        notifySwitchChange();
    }

    /**
     * 功能：在待办数据无变化的场景（如记事应用安装状态变化），通知更新待办信息
     */
    public void notifySwitchChange() {
        // A null table name tells the listener that no specific table changed, only the support
        // state or the switch.
        onStatusChange(null, true);
    }

    /**
     * Drops the event silently when no listener was set or the listener has already been
     * collected.
     */
    private void onStatusChange(String table, boolean selfChange) {
        if (mListenerWeakReference == null) {
            return;
        }
        OnTableChangeListener listener = mListenerWeakReference.get();
        if (listener == null) {
            return;
        }
        listener.onTableChange(table, selfChange);
    }

    /**
     * When sync is unsupported, the && short-circuits, so mIsSupportClick becomes false without
     * reading the click metadata.
     */
    private void refreshIsSupportState(Context context, String source) {
        mIsSupport = isSupportTaskSync(context);
        // 当记事应用不支持同步待办任务时，点击待办跳转属性更新为false
        mIsSupportClick = mIsSupport && isSupportClickToTask(context);
        Log.info(TAG, source + " -> is notepad support sync task:" + mIsSupport);
    }

    public boolean isSupportClick() {
        return mIsSupportClick;
    }

    public boolean isSupport() {
        return mIsSupport;
    }

    /**
     * Static nested class, so it reaches the helper through getInstance. Each of its five
     * callbacks triggers checkNotepadVersion only when the old or the new notepad package name is
     * involved.
     */
    static class OnAppsChangeListener extends LauncherApps.Callback {
        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            if ("com.example.android.notepad".equals(packageName)
                    || "com.huawei.notepad".equals(packageName)) {
                TaskEventHelper.getInstance().checkNotepadVersion();
            }
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            if ("com.example.android.notepad".equals(packageName)
                    || "com.huawei.notepad".equals(packageName)) {
                TaskEventHelper.getInstance().checkNotepadVersion();
            }
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            if ("com.example.android.notepad".equals(packageName)
                    || "com.huawei.notepad".equals(packageName)) {
                TaskEventHelper.getInstance().checkNotepadVersion();
            }
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            // Batch callbacks deliver arrays, so each array is searched for either notepad package
            // name.
            if (Arrays.asList(packageNames).contains("com.example.android.notepad")
                    || Arrays.asList(packageNames).contains("com.huawei.notepad")) {
                TaskEventHelper.getInstance().checkNotepadVersion();
            }
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            if (Arrays.asList(packageNames).contains("com.example.android.notepad")
                    || Arrays.asList(packageNames).contains("com.huawei.notepad")) {
                TaskEventHelper.getInstance().checkNotepadVersion();
            }
        }
    }

}
