/*
 * Sets up the calendar process and keeps static flags about form factor, split-screen columns,
 * simple launcher mode and map provider, which other code reads through static getters.
 * attachBaseContext first loads feature modules and a locale receiver. onCreate then initializes
 * shared helpers and, except on TV devices, decides the tablet flag and the column flags;
 * onConfigurationChanged and the fold display observer recompute them later. When an account check
 * is due, an AsyncMessageHandler copies the synced calendars into a MatrixCursor and walks it
 * three times: to store the birthday and phone calendar ids, to toggle the visibility of matched
 * accounts, and to normalize colors. Card intents queued through addRefreshIntentMap are replayed
 * when the user unlocks.
 */
package com.android.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.calendar.featureayersdk.AppFeatureLoader;
import com.android.calendar.hap.importexport.ShareUtils;
import com.android.calendar.map.gaode.HwMapFeatureVersion;
import com.android.calendar.privacy.PrivacySignManager;
import com.android.calendar.tools.AsyncMessageHandler;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.ScreenUtils;
import com.android.calendar.widget.CalendarAppWidgetProvider;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.res.ConfigurationEx;
import com.huawei.android.dynamicfeature.plugin.language.LanguagePlugin;
import com.huawei.android.dynamicfeature.plugin.language.LocaleChangedReceiverMethodProvied;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendar.CalendarCrashHandler;
import com.huawei.calendar.FaApplication;
import com.huawei.calendar.fa.FaController;
import com.huawei.calendar.hicar.HiCarCalendarUtils;
import com.huawei.calendar.hiwearsync.HiWearSyncHelper;
import com.huawei.calendar.hiwearsync.HiWearSyncService;
import com.huawei.calendar.onelink.ExtendEventHelper;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.calendar.share.ImportHelper;
import com.huawei.calendar.utils.CommonUtils;
import com.huawei.calendar.utils.NetworkUtils;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;
import com.huawei.featurelayer.featureframework.FeatureLoader;
import com.huawei.featurelayer.sharedfeature.map.HwMapsInitializer;
import com.huawei.calendarsubscription.strategy.DeviceStrategyImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * application for Calendar
 */
public class CalendarApplication extends FaApplication {
    /**
     * Key of the string extra that addRefreshIntentMap requires and uses as the map key;
     * refreshFaAfterUnlock also logs it when replaying.
     */
    private static final String EXTRA_ACTION = "extra_action";
    /**
     * Column positions into CALENDARS_PROJECTIONS. Each index must match the order of the
     * projection array below, because every cursor loop in this class reads columns by these
     * numbers rather than by name.
     */
    private static final int CALENDARS_INDEX_ID = 0;
    private static final int CALENDARS_INDEX_ACCOUNT_NAME = 1;
    private static final int CALENDARS_INDEX_ACCOUNT_TYPE = 2;
    private static final int CALENDARS_INDEX_CALENDAR_COLOR = 3;
    private static final int CALENDARS_INDEX_VISIBLE = 4;
    private static final String[] CALENDARS_PROJECTIONS = new String[] {
            Calendars._ID,
            Calendars.ACCOUNT_NAME,
            Calendars.ACCOUNT_TYPE,
            Calendars.CALENDAR_COLOR,
            Calendars.VISIBLE
    };
    private static final String CALENDAR_BIRTHDAY_ACCOUNT_TYPE = "com.android.huawei.birthday";
    private static final String CARLENDAR_PHONE_ACCOUNT_TYPE = "com.android.huawei.phone";
    private static final String CALENDAR_WELINK_ACCOUNT_TYPE = "com_ANYMAIL";
    private static final String LOCAL_ACCOUNT_TYPE = "LOCAL";
    private static final String LOCAL_ACCOUNT_NAME = "corp.example";
    private static final String WELINK_APP_NAME = "app=welink";

    private static final String TAG = "CalendarApplication";
    /**
     * Together with SELECTION_ARGS, limits the account query to calendars whose SYNC_EVENTS column
     * equals 1.
     */
    private static final String SELECTION = Calendars.SYNC_EVENTS + "=?";
    private static final String[] SELECTION_ARGS = new String[] {
            "1"
    };
    private static final String HW_ACTION_SIM_DATA_CHANGED = "com.huawei.settingsprovider.sim_data_changed";
    /**
     * Added before the int cast in dip2px so positive values round to the nearest pixel: 532 dp at
     * density 1.5 gives 798.0 + 0.5, which casts to 798, and 1.7 becomes 2 rather than 1.
     */
    private static final float CALCULATION_ERROR = 0.5f;
    /**
     * Tolerance, in inches, for comparing the computed diagonal with the split thresholds in
     * calculateColumnsNumber, so a 7.91 inch screen still counts as reaching 8.0.
     */
    private static final double COMPARE_ERROR = .1;

    /**
     * Simple UI mode value that setLauncherType maps to sIsSimpleUI being true.
     */
    private static final int SIMPLE_MODE_TYPE = 5;
    /**
     * A static value shared by every caller in the process.
     */
    private static int lastType;
    /**
     * Written only through setSmallestScreenWidthDp. Until that runs it is 0, so the first test in
     * isPadDevice fails and the decision falls through to the other flags.
     */
    private static int sSmallestScreenWidthDp;
    private static boolean sIsInitNetWorkKit = false;

    private static final int INVALID_VALUE = -1;

    private static final String HICAR_CLASSNAME = "com.huawei.calendar.hicar.HiCarActivity";
    private static final String IS_SUPPORT_HICAR = "ro.config.hw_hicar_mode";
    private static final String TRUE = "true";
    /**
     * Minimum app widths in dp for two columns. dip2px converts them to pixels before they are
     * compared with getAppWidth.
     */
    private static final int WIDTH_LIMIT_PORT = 532;
    private static final int WIDTH_LIMIT_LAND = 592;
    /**
     * Diagonal thresholds in inches that calculateDeviceSize must reach for a two-column layout in
     * landscape and in portrait.
     */
    private static final double SPLIT_LAND_DEFAULT = 5.5;
    private static final double SPLIT_PORT_DEFAULT = 8.0;
    private static final int COLUMN_NUMBER_TWO = 2;
    private static final int COLUMN_NUMBER_ONE = 1;

    private static boolean sIsInternalVersion = false;
    private static boolean sPcCalendarMode = false;
    /**
     * Written by initMapFeature and setMapType; stays 0 while map initialization has not
     * succeeded.
     */
    private static int sMapType = 0;
    /**
     * Becomes true only after HwMapsInitializer.initialize returns in initMapFeature. While it is
     * false, getMapType and initMapFeatureIfNeeded try initialization again on every call.
     */
    private static boolean sIsInitMapfeature = false;

    /**
     * Cached diagonal from calculateDeviceSize; once positive it is never recomputed for the life
     * of the process.
     */
    private static double sDeviceSize = 0.00;

    /**
     * 判断应用所在设备是否有Action Bar模块 true：支持 false：不支持
     */
    private static boolean sIsPadSupportActionBar = false;

    /**
     * 判断应用所在设备是否有分屏 true：支持 false：不支持
     */
    private static boolean sIsPadSupportSepScreen = false;

    /**
     * Written by setIsSupportDialogDisplay from onActivityCreatedInit and read through
     * isPadSupportDialogDisplay.
     */
    private static boolean sIsPadSupportDialogDisplay = false;

    /**
     * Column flags written by initViewIsSupportColumn and initViewInColumnMode on create, on
     * configuration changes and on fold display mode changes.
     */
    private static boolean sIsDaySupportColumn = false;
    private static boolean sIsDayInColumnMode = false;
    private static boolean sIsMonthSupportColumn = false;
    private static boolean sIsAgendaSupportColumn = false;
    private static boolean sIsAgendaInColumnMode = false;

    /**
     * Raw tablet flag written by setIsPadDevice. isPadDevice and isOnlyPadDevice may return
     * something else depending on smallest width, fold state and large-phone status.
     */
    private static boolean sIsPadDevice = false;

    /**
     * Cached result of isInPCScreen; refreshed only when setIsPadDevice receives a non-null
     * context.
     */
    private static boolean sIsInPCModel = false;

    /**
     * True when the build characteristics property reads "default" or is missing, since the
     * fallback is also "default". Evaluated once, when the class loads.
     */
    private static boolean sIsLargePhone = "default".equals(SystemPropertiesEx.get("ro.build.characteristics",
            "default"));
    /**
     * Set by setLauncherType on create and on each configuration change.
     */
    private static boolean sIsSimpleUI = false;

    /**
     * isPadDevice treats any smallest screen width above this many dp as a tablet, whatever the
     * other flags say; exactly 480 does not qualify.
     */
    private static final int SMALLEST_DEFAULT_SCREEN_WIDTH_DP = 480;

    private static final int SECOND_POWER = 2;

    /**
     * Holds the year view system property, or "true" when SystemPropertiesEx is not present on the
     * device.
     */
    private String mConfigHwCalendarYearView = "true";

    private static final int NEW_SCALE = 2;

    /**
     * Created lazily by initHandler and reused afterwards, so repeated getBirthdayCalendarId calls
     * share one handler.
     */
    private AsyncMessageHandler mHandler;

    /**
     * Language code seen at the last configuration change. onConfigurationChanged compares against
     * it to decide whether to rebuild notification channels.
     */
    private String mCurrentLocale;
    private LauncherApps mLauncherApps;

    private HwCalendarCfgChangeReceiver mHwCalendarCfgChangeReceiver = null;

    /**
     * Country of the default locale at class load; onCreate stores it in shared preferences.
     */
    private static String lastCountryCode = Locale.getDefault().getCountry();
    /**
     * Pending intents keyed by their EXTRA_ACTION extra, waiting to be replayed after unlock.
     * Guarded by the class lock, which both static synchronized accessors take.
     */
    private static Map<String, Intent> sRefreshIntentMap = new HashMap<>();
    /**
     * Main-thread handler used to schedule the delayed locale recheck.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered with LauncherApps in extractedOnCreate. Only package removal acts, deleting the
     * events tied to that package; the other callbacks do nothing.
     */
    private LauncherApps.Callback mPkgCallback = new LauncherApps.Callback() {
        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            deletePkgEvents(packageName);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        }
    };

    /**
     * The deleted-row count is only logged; a count of 0 means no events were linked to the
     * package.
     */
    private void deletePkgEvents(String packageName) {
        ExtendEventHelper extendEventHelper = new ExtendEventHelper(this);
        int count = extendEventHelper.deleteEventsForRemovedApp(packageName);
        Log.info(TAG, "deletePkgEvents count:" + count);
    }

    /**
     * Drains the map. Each stored intent is started through one FaController and its entry is
     * removed, including entries whose intent is null, so each unlock replays a given action at
     * most once. Returns early, without creating a controller, when nothing is pending.
     */
    private static synchronized void refreshFaAfterUnlock(Context context) {
        if (sRefreshIntentMap.isEmpty()) {
            Log.info(TAG, "refreshFaAfterUnlock sRefreshIntentMap is null, no need refresh");
            return;
        }
        FaController faController = new FaController(context.getApplicationContext());
        Iterator<Map.Entry<String, Intent>> iterator = sRefreshIntentMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Intent> next = iterator.next();
            Intent intent = next.getValue();
            if (intent != null) {
                Log.info(TAG, "refreshFaAfterUnlock startAbilitySafely action:" + intent.getAction() + ", extraAction: "
                        + intent.getStringExtra(EXTRA_ACTION));
                faController.startAbilitySafely(intent);
            }
            // Removing through the iterator is what allows deletion inside this loop without a
            // ConcurrentModificationException.
            iterator.remove();
        }
    }

    /**
     * Registered for ACTION_USER_PRESENT in registerScreenChangeReceiver, so pending intents are
     * replayed once the user unlocks the device.
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.info(TAG, "mScreenReceiver receive ACTION_USER_PRESENT");
            refreshFaAfterUnlock(context);
        }
    };

    /**
     * Rejects null intents and those without a non-empty EXTRA_ACTION extra. Because the extra is
     * the key, a second intent with the same action replaces the first, and only the latest is
     * replayed.
     */
    public static synchronized void addRefreshIntentMap(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra(EXTRA_ACTION))) {
            Log.error(TAG, "addRefreshIntentMap intent is error!");
            return;
        }
        sRefreshIntentMap.put(intent.getStringExtra(EXTRA_ACTION), intent);
    }

    // Indicate the last mode of theDay View
    public static int getLastType() {
        return lastType;
    }

    // Set the last mode of the mode of screen that be choosed by user
    public static void setLastType(int type) {
        CalendarApplication.lastType = type;
    }

    /**
     * Return map loading type
     *
     * @param allowNetworkLoad true if support fetching resource over network, false otherwise
     * @return int
     */
    public static int getMapType(boolean allowNetworkLoad) {
        // Initializes lazily on first use. When initialization is refused or fails, the current
        // sMapType is returned, 0 unless set elsewhere, and the next call tries again.
        if (!sIsInitMapfeature) {
            initMapFeature(allowNetworkLoad);
        }
        return sMapType;

    }

    /**
     * Init Map feature if need
     **/
    public static void initMapFeatureIfNeeded() {
        // Passes false, so initialization proceeds only when the user already allows network
        // access.
        if (!sIsInitMapfeature) {
            initMapFeature(false);
        }
    }

    /**
     * set Map loading type
     *
     * @param mapType cur loading map type
     */
    public static void setMapType(int mapType) {
        CalendarApplication.sMapType = mapType;
    }

    /**
     * 判断是否为平板设备 true:是 false:否
     *
     * @return Boolean
     */

    public static boolean isPadDevice() {
        // Checks run in priority order. A smallest width above 480 dp always counts as a tablet. A
        // large-phone foldable outside PC mode follows its full-display state. Any other large
        // phone outside PC mode is never a tablet. Otherwise the stored flag decides.
        if (sSmallestScreenWidthDp > SMALLEST_DEFAULT_SCREEN_WIDTH_DP) {
            return true;
        }
        if (sIsLargePhone && FoldScreenUtil.isFoldScreen() && !sIsInPCModel) {
            return FoldScreenUtil.isFullDisplay();
        }
        if (sIsLargePhone && !sIsInPCModel) { // 全面屏手机不走split路线
            return false;
        }
        return sIsPadDevice;
    }

    /**
     * 判断是否为手机设备(含E-Ink)
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isPhoneDevice(Context context) {
        if (context == null) {
            return false;
        }
        // A phone only when none of the tablet, orientation-support, tablet PC and external
        // display checks match. A null context gives false rather than a phone.
        return !isPadDevice() && !isPadSupportOrientation() && !isPadPCScreen() && !isInPCScreen(context);
    }

    /**
     * Like isPadDevice but without the smallest-width and fold checks: it reports the stored flag
     * unless the device is a large phone outside PC mode.
     */
    public static boolean isOnlyPadDevice() {
        if (sIsLargePhone && !sIsInPCModel) { // 全面屏手机不走split路线
            return false;
        }
        return sIsPadDevice;
    }

    /**
     * 重新设置平板设备形态 true:是 false不是
     *
     * @param context Context
     */

    public static void resetIsPadDevice(Context context) {
        if (context == null) {
            Log.warning(TAG, "resetIsPadDevice fail ,context is null");
            return;
        }
        // Re-evaluation happens only while isPadDevice reports true; otherwise the stored flag is
        // left as it is.
        if (isPadDevice()) {
            setIsPadDevice(ScreenUtils.isPadScreenDevice(), context);
        }
    }

    /**
     * 设置平板设备形态 true:是 false不是
     *
     * @param isPadDevice 是否为平板
     * @param context     Context
     */
    public static void setIsPadDevice(boolean isPadDevice, Context context) {
        if (context != null) {
            // Refreshing the PC-mode cache first matters because both large-phone branches below
            // read it. A null context skips the refresh but still proceeds with the previous
            // value.
            sIsInPCModel = isInPCScreen(context);
        }
        // TV devices are never treated as tablets, whatever the caller passed.
        if (DeviceStrategyImpl.getInstance().isTvDevice(context)) {
            sIsPadDevice = false;
            return;
        }
        // A foldable large phone outside PC mode follows its current display state instead of the
        // argument: unfolding makes it a tablet and folding makes it a phone.
        if (sIsLargePhone && FoldScreenUtil.isFoldScreen() && !sIsInPCModel) { // 折叠屏走split路线
            if (FoldScreenUtil.isFullDisplay()) {
                sIsPadDevice = true;
            } else {
                sIsPadDevice = false;
            }
            return;
        }
        if (sIsLargePhone && !sIsInPCModel) { // 全面屏手机不走split路线
            sIsPadDevice = false;
            return;
        }
        // Only devices that are neither TVs nor large phones outside PC mode take the caller's
        // value.
        sIsPadDevice = isPadDevice;
    }

    /**
     * 设置天视图是否支持多列 true:是 false不是
     * @param isSupport
     */
    public static void setDaySupportColumn(boolean isSupport) {
        sIsDaySupportColumn = isSupport;
    }

    /**
     * 天视图是否支持多列
     * @return boolean
     */
    public static boolean isDaySupportColumn() {
        return sIsDaySupportColumn;
    }

    /**
     * 设置月视图是否支持多列 true:是 false不是
     * @param isSupport
     */
    public static void setMonthSupportColumn(boolean isSupport) {
        sIsMonthSupportColumn = isSupport;
    }

    /**
     * 月视图是否支持多列
     * @return boolean
     */
    public static boolean isMonthSupportColumn() {
        return sIsMonthSupportColumn;
    }

    /**
     * 设置日程视图是否支持多列 true:是 false不是
     * @param isSupport
     */
    public static void setAgendaSupportColumn(boolean isSupport) {
        sIsAgendaSupportColumn = isSupport;
    }

    /**
     * 日程视图是否支持多列
     * @return boolean
     */
    public static boolean isAgendaSupportColumn() {
        return sIsAgendaSupportColumn;
    }

    /**
     * 设置当前设备下天视图显示为多列 true:多列 false单列
     * @param isColumn
     */
    public static void setDayIsColumnMode(boolean isColumn) {
        sIsDayInColumnMode = isColumn;
    }

    /**
     * 判断天视图是否为多列
     * @return boolean
     */
    public static boolean dayInColumnMode() {
        return sIsDayInColumnMode;
    }

    /**
     * 判断视当前设备下日程视图显示为多列 true:多列 false单列
     * @param isColumn
     */
    public static void setAgendaIsColumnMode(boolean isColumn) {
        sIsAgendaInColumnMode = isColumn;
    }

    /**
     * 判断日程视图是否为多列
     * @return boolean
     */
    public static boolean agendaInColumnMode() {
        return sIsAgendaInColumnMode;
    }

    /**
     * Recomputes which views may show several columns. isSplit comes from the diagonal and the app
     * width, and the calls pass 2, 4 and 1 for the day, month and agenda checks, as the comments
     * beside them state.
     */
    private void initViewIsSupportColumn(boolean isPortrait) {
        // 判断是否需要分屏
        boolean isSplit = isNeedSplit(this);

        // 判断天视图是否支持多列
        boolean isDayColumn = ScreenUtils.isSupportColumn(2, isPortrait, isSplit);
        setDaySupportColumn(isDayColumn);
        // 判断月视图是否支持多列
        boolean isMonthColumn = ScreenUtils.isSupportColumn(4, isPortrait, isSplit);
        setMonthSupportColumn(isMonthColumn);

        // 判断日程视图是否支持多列
        boolean isAgendaColumn = ScreenUtils.isSupportColumn(1, isPortrait, isSplit);
        setAgendaSupportColumn(isAgendaColumn);
    }

    /**
     * Decides whether the day and agenda views currently render as columns; the month view has no
     * counterpart here. isNeedSplit is recomputed on its own rather than shared with
     * initViewIsSupportColumn.
     */
    private void initViewInColumnMode(boolean isPortrait) {
        // 判断是否需要分屏
        boolean isSplit = isNeedSplit(this);

        // 判断天视图显示为多列
        boolean currentIsColumn = ScreenUtils.currentViewIsColumn(2, isPortrait, isSplit);
        setDayIsColumnMode(currentIsColumn);

        // 判断日程视图显示为多列
        boolean agendaIsColumn = ScreenUtils.currentViewIsColumn(
                1, isPortrait, isSplit);
        setAgendaIsColumnMode(agendaIsColumn);
    }

    @Override
    public void onCreate() {
        // The steps up to LanguagePlugin run on every device. TV devices return right after it,
        // skipping screen sizing, receivers, account checks and alarm reset.
        super.onCreate();
        mCurrentLocale = Locale.getDefault().getLanguage();
        CalendarCrashHandler.getInstance().init();
        Utils.setAppContext(this);
        disableHiCarActivityIfNeed();
        this.initMapFeatureIfNeeded();
        Utils.setSharedPreference(getApplicationContext(), "lastCountryCode", lastCountryCode);
        new LanguagePlugin().appOnCreate(this);
        // Returning here also means the configuration and screen receivers are not registered on
        // TV devices.
        if (DeviceStrategyImpl.getInstance().isTvDevice(this)) {
            return;
        }

        // Device size and fold flags are initialized before setIsPadDevice, which reads the fold
        // state and the screen classification.
        ScreenUtils.getDeviceSize(this);
        FoldScreenUtil.initFoldScreenFlag(this);
        // 针对平板折叠屏的分屏模式切换后，应用的分屏适配受mIsPadDevice变量影响，因此需要动态更新mIsPadDevice
        registerFoldDisplayModeListener();
        setIsPadDevice(ScreenUtils.isPadScreenDevice(), getApplicationContext());
        Utils.setIsChineseCN(getApplicationContext());
        SubscriptionServiceImpl.getInstance().init(this);
        Utils.initNotificationChannel(this);
        registerHwCalendarCfgChangeReceiver();
        setLauncherType();
        // 针对平板，决定当前设备视图是否可分屏
        if (sIsPadDevice) {
            Configuration configuration = getResources().getConfiguration();

            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // 针对平板，决定分屏下，当前视图是否可显示为多列
            initViewIsSupportColumn(isPortrait);

            // 针对平板，决定分屏下，当前视图是多列还是单列样式
            initViewInColumnMode(isPortrait);
        }
        // Analytics initialization runs at most once, and only for the China version.
        if (!CalendarHiAnalyticsUtil.getInitSdkStatus() && Utils.getIsChinaVersion()) {
            CalendarHiAnalyticsUtil.initSdkHianalytics(this);
        }
        GeneralPreferences.setDefaultValues(this);
        mConfigHwCalendarYearView = Utils.isExistClass("com.huawei.android.os.SystemPropertiesEx")
                ? SystemPropertiesEx.get("ro.config.hw_calendar_year_view", "true") : "true";
        setVersionInfo(Utils.isInternal());
        // The account check runs only when CommonUtils says the account status is due;
        // onTaskComplete then refreshes the last check date.
        if (CommonUtils.isNeedCheckAccountStatus(this)) {
            getBirthdayCalendarId();
        }
        Utils.reNumberFormatInstance();
        ShareUtils.sendReloadNotifycation(this);
        // Runs the remaining startup work; resetAlarm and the screen receiver registration follow
        // it.
        extractedOnCreate();
        // create初始化时重启手机后闹钟需要重置
        resetAlarm();
        registerScreenChangeReceiver();
        // A new controller checks shared preferences for card updates that still need resending.
        FaController faController = new FaController(this);
        faController.checkResendFaCardBySp();
    }


    private void resetAlarm() {
        // A stored time of 0 means nothing is pending. A time already in the past is ignored,
        // because such an alarm is no longer useful after a reboot.
        long triggerTime = Utils.getSharedPreference(this,
                "TRIGGER_TIME", 0L);
        // 取消没有必要去获取闹铃 状态 开机后闹铃呢超过现在的时间即失效,无需获取闹钟状态
        if (triggerTime != 0 && triggerTime > System.currentTimeMillis()) {
            Object systemObject = getSystemService(Context.ALARM_SERVICE);
            if (systemObject instanceof AlarmManager) {
                AlarmManager alarmManager = (AlarmManager) systemObject;
                PendingIntent quickClockIntent = CalendarAppWidgetProvider.getUpdateIntent(this);
                // Cancelling first removes any alarm using the same pending intent before the
                // exact one is set. The stored time is then cleared to 0 so it is not rescheduled
                // on the next start.
                alarmManager.cancel(quickClockIntent);
                alarmManager.setExact(AlarmManager.RTC, triggerTime, quickClockIntent);
                Utils.setSharedPreference(this, "TRIGGER_TIME", 0L);
            }
        }
    }

    /**
     * Disables the component named by HICAR_CLASSNAME when the system property says the mode is
     * unsupported, without killing the app. When the mode is supported, the component state is
     * left untouched.
     */
    private void disableHiCarActivityIfNeed() {
        boolean isSupportHiCar = SystemPropertiesEx.getBoolean(IS_SUPPORT_HICAR, false);
        Log.info(TAG, "disableHiCarActivityIfNeed isSupportHiCar: " + isSupportHiCar);
        if (isSupportHiCar) {
            return;
        }
        PackageManager pm = getPackageManager();
        if (pm != null) {
            ComponentName componentName = new ComponentName(getPackageName(), HICAR_CLASSNAME);
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Clears wear-synced files, checks the privacy sign version, registers the package removal
     * callback, starts card initialization on the shared thread pool and queues
     * ImportHelper.cleanSharedVcs for when the looper is idle.
     */
    private void extractedOnCreate() {
        // delete files react to wear
        HiWearSyncService.clearAllSyncedFiles(this);
        // 初始化隐私声明版本信息
        PrivacySignManager.checkSignedVersion(this);
        mLauncherApps = getSystemService(LauncherApps.class);
        if (mLauncherApps != null) {
            mLauncherApps.registerCallback(mPkgCallback);
        }
        CalendarThreadPool.getInstance().execute(() -> {
            HiCarCalendarUtils.startInitHiCarCard(CalendarApplication.this);
        });
        // An IdleHandler stays registered while it returns true and is removed once it returns
        // false, so the boolean from cleanSharedVcs decides whether cleanup runs again at later
        // idle moments.
        Looper.myQueue().addIdleHandler(() -> {
            return ImportHelper.cleanSharedVcs(this);
        });
    }

    private void registerFoldDisplayModeListener() {
        // Unlike onCreate and onConfigurationChanged, this callback recomputes the column flags
        // whether or not the device is now a tablet, right after refreshing the tablet flag.
        FoldScreenUtil.registerDisplayModeObserver(new FoldScreenUtil.DisplayModeObserver() {
            @Override
            public void onDisplayModeChanged(int foldDisplayMode) {
                Log.info(TAG, "display mode changed,current mode is : " + foldDisplayMode);
                setIsPadDevice(ScreenUtils.isPadScreenDevice(), getApplicationContext());
                Configuration configuration = getResources().getConfiguration();
                initViewIsSupportColumn(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
                initViewInColumnMode(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Feature loading and the locale receiver are set up here, before onCreate, using the base
        // context just attached.
        super.attachBaseContext(base);
        initMap();
        initLanguageReceiver(base);
    }

    // 自行监听语言变化
    private void initLanguageReceiver(Context base) {
        // After forwarding the broadcast, a check is posted 500 ms later together with the
        // language tag read before forwarding, for secondCheckLocale to compare against.
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        base.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String before = Locale.getDefault().toLanguageTag();
                LocaleChangedReceiverMethodProvied.onReceive(context, intent);
                mainHandler.postDelayed(() -> secondCheckLocale(before, intent), 500);
            }
        }, filter);
    }

    // 收到语言修改之后延迟再检查一次，语言又有变化时再触发一次语言更新逻辑
    private void secondCheckLocale(String before, Intent intent) {
        // Compares the tag read before the first pass with the current one. When they differ, the
        // plugin receives the same intent a second time; when they are equal, nothing more is
        // done.
        String current = Locale.getDefault().toLanguageTag();
        if (current.equals(before)) {
            // 语言没有变化就不再处理
            return;
        }
        LocaleChangedReceiverMethodProvied.onReceive(this, intent);
    }

    private void initMap() {
        // Runs from attachBaseContext, so both loaders are set up before onCreate calls
        // initMapFeatureIfNeeded.
        FeatureLoader.attachBaseContext(this);

        FeatureLoader.init(this);

        AppFeatureLoader.init(this);
    }

    /**
     * init Map feature
     *
     * @param allowNetworkLoad true if support fetching resource over network, false otherwise
     */
    private static void initMapFeature(boolean allowNetworkLoad) {
        // Uses the app context that onCreate sets before calling initMapFeatureIfNeeded. The
        // network permission check is skipped when allowNetworkLoad is true.
        Context context = Utils.getAppContext();
        // If map update is not allowed, not continue.
        if (!allowNetworkLoad && !NetworkUtils.isUserAllowedNetwork(context)) {
            Log.warning(TAG, "initMapFeature not allow to network");
            return;
        }

        Long version = Long.valueOf(HwMapFeatureVersion.getHwMapFeatureVersionCode(context));
        // A version of 0 leaves sIsInitMapfeature false, so later calls retry.
        if (version != 0) {
            try {
                // The initialized flag is set even when auto switching returns a negative result;
                // sMapType then keeps its previous value and no retry happens. A RemoteException
                // from either call leaves the flag false.
                int result = HwMapsInitializer.enableAutoSwitchProvider(context);

                HwMapsInitializer.initialize();

                sIsInitMapfeature = true;
                Log.info(TAG, "init hwmap");

                if (result >= 0) {
                    sMapType = HwMapsInitializer.getProviderType(context);
                    Log.info(TAG, "initMap: sMapType is " + sMapType);
                    setMapType(sMapType);
                } else {
                    Log.error(TAG, "auto switch map fail ,result is " + result);
                }
            } catch (RemoteException e) {
                Log.error(TAG, "init hwmap RemoteException");
            }
        } else {
            Log.warning(TAG, "initMap: version is 0");
        }
    }

    @Override
    public void onTerminate() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is caught here.
        super.onTerminate();
        try {
            unRegisterHwCalendarCfgChangeReceiver();
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "throw IllegalArgumentException while unregistering HwCbsCfgChangeReceiver");
        }
        HiWearSyncHelper.getInstance(this).cancelReceiveMessage();
        unregisterScreenChangeReceiver();
    }

    /**
     * 是否在分屏以及自由窗口模式下
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isInPCScreen(Context context) {
        // Treats the context as being on an external screen when its window manager's default
        // display is neither the main display, id 0, nor invalid, id -1. A missing window manager
        // or display gives false.
        if (context == null) {
            return false;
        }
        boolean isPCMode = false;
        WindowManager windowMgr = context.getSystemService(WindowManager.class);
        if (windowMgr != null) { // 0 default:Primary screen ; 1 The screen on PC
            Display display = windowMgr.getDefaultDisplay();
            if (display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY
                    && display.getDisplayId() != Display.INVALID_DISPLAY) {
                isPCMode = true;
            }
        }
        return isPCMode;
    }

    /**
     * 判断当前设备是否是纯平板
     * @return
     */
    public static boolean isPadPCScreen() {
        // True only when the tablet PC mode property is set and the calendar's PC mode is off.
        return SystemPropertiesEx.getBoolean("ro.config.hw_emui_pad_pc_mode", false)
                && !PcCalendarActivity.getPcCalendarMode();
    }

    public static boolean isSimpleUI() {
        return sIsSimpleUI;
    }

    /**
     * Recorded once from Utils.isInternal in onCreate.
     */
    private static void setVersionInfo(boolean isInternalVersion) {
        sIsInternalVersion = isInternalVersion;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Notification channels are rebuilt only when the language code differs from the last one
        // seen, so repeated changes in the same language skip that work.
        String language = newConfig.locale.getLanguage();
        if (!this.mCurrentLocale.equals(language)) {
            this.mCurrentLocale = language;
            Utils.initNotificationChannel(this.getApplicationContext());
        }

        Utils.setIsChineseCN(this.getApplicationContext());

        // Tablet column flags follow the orientation read from the resources' current
        // configuration rather than from newConfig.
        if (sIsPadDevice) {
            Configuration configuration = getResources().getConfiguration();
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            initViewIsSupportColumn(isPortrait);
            initViewInColumnMode(isPortrait);
        }

        // Update the number Format instance according to the language changes
        Utils.reNumberFormatInstance();
        setLauncherType();
        // Updates the value that isPadDevice checks first, so a configuration change can move the
        // device into or out of tablet treatment on the next call.
        setSmallestScreenWidthDp(newConfig.smallestScreenWidthDp);
        Log.info(TAG, "onConfigurationChanged sSmallestScreenWidthDp:"
                + sSmallestScreenWidthDp);
        HiCarCalendarUtils.sendBroadcast(this);
    }

    public static void setSmallestScreenWidthDp(int smallestScreenWidthDp) {
        sSmallestScreenWidthDp = smallestScreenWidthDp;
    }

    /**
     * Starts the account pass with message 0, creating the handler first if needed.
     */
    public void getBirthdayCalendarId() {
        initHandler();
        mHandler.start(0);
    }

    /**
     * getBirthDayCalendarId
     *
     * @param msg int :Message type
     */
    public void getBirthdayCalendarId(int msg) {
        if (mHandler != null) {
            mHandler.start(msg);
        }
    }

    /**
     * onTaskComplete acts on the result only when it is a MatrixCursor. A null cursor from a
     * failed query skips all account work, but the last check date is still refreshed.
     */
    private void initHandler() {
        if (mHandler != null) {
            return;
        }
        mHandler = new AsyncMessageHandler(getApplicationContext(), CalendarApplication.class.getSimpleName()) {
            @Override
            public Object onTaskRunning(int msgType, Object msgData) {
                Log.info(TAG, " onTaskRunning msgId :" + msgType);
                return getCalendarMatrixCursor();
            }

            @Override
            public void onTaskComplete(int msgType, Object msgData) {
                Log.info(TAG, " onTaskComplete msgId :" + msgType);
                CommonUtils.refreshLastCheckAccountStatusDate(getApplicationContext());
                HashSet<String> welinkAccountCheckResult = new HashSet<>(10);
                AsyncQueryService asyncQueryService = new AsyncQueryService(getApplicationContext());
                // getAccountInformation must run first because it fills the set that
                // modifyWeLinkStatus matches against. Both later steps rewind the same cursor, and
                // it is closed even if a step throws.
                if (msgData instanceof MatrixCursor) {
                    MatrixCursor csr = (MatrixCursor) msgData;
                    try {
                        getAccountInformation(csr, welinkAccountCheckResult);
                        modifyWeLinkStatus(asyncQueryService, csr, welinkAccountCheckResult, msgType);
                        updateAccountColor(asyncQueryService, csr);
                    } finally {
                        csr.close();
                    }
                }
                return;
            }
        };
    }

    /**
     * Copies the query result into a MatrixCursor so try-with-resources can close the provider
     * cursor right away. Returns null when the query throws an SQLite or security exception.
     */
    private MatrixCursor getCalendarMatrixCursor() {
        MatrixCursor matrixCursor = null;
        try (Cursor queryCursor = getContentResolver().query(Calendars.CONTENT_URI, CALENDARS_PROJECTIONS, SELECTION,
                SELECTION_ARGS, null)) {
            matrixCursor = Utils.matrixCursorFromCursor(queryCursor);
        } catch (SQLiteException e) {
            Log.error(TAG, "SQLiteException error may happened!");
        } catch (SecurityException e) {
            Log.error(TAG, "SecurityException error may happened!");
        }
        return matrixCursor;
    }

    private void modifyWeLinkStatus(AsyncQueryService asyncQueryService, Cursor cursor,
            HashSet<String> welinkAccountCheckResult, int msg) {
        boolean isVisible;
        long id;
        String accountName;
        String accountType;
        boolean isLocalDomainAccount;
        boolean isWeLinkAccount = false;
        boolean hasWeLinkAccount = false;
        Iterator<String> accountEnumeration;
        // The three preference flags are read once before the loop, so values written for one row
        // do not change the decisions for later rows in the same pass. Defaults are: last state
        // true, first init true, click flag false.
        boolean lastCheckState = Utils.getSharedPreference(this, "welink_last_state", true);
        boolean firstInitWelinkState = Utils.getSharedPreference(this, "first_init_welink_state", true);
        boolean welinkCheckboxStateForClick = Utils.getSharedPreference(this, "welink_checkbox_state_for_click",
                false);

        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            id = cursor.getLong(CALENDARS_INDEX_ID);
            accountName = cursor.getString(CALENDARS_INDEX_ACCOUNT_NAME);
            accountType = cursor.getString(CALENDARS_INDEX_ACCOUNT_TYPE);
            isVisible = cursor.getInt(CALENDARS_INDEX_VISIBLE) != 0;
            // A local-domain row needs both the name suffix and the exact LOCAL type. Rows
            // matching neither this nor the other name suffix are skipped.
            isLocalDomainAccount = accountName.endsWith(LOCAL_ACCOUNT_NAME)
                    && accountType.equals(LOCAL_ACCOUNT_TYPE);
            if (!isLocalDomainAccount && !accountName.endsWith(CALENDAR_WELINK_ACCOUNT_TYPE)) {
                // if accountName is neither a local domain account nor a WeLink account,
                // skip the welink account status check and continue.
                continue;
            }

            accountEnumeration = welinkAccountCheckResult.iterator();
            isWeLinkAccount = false;
            while (accountEnumeration.hasNext()) {
                String userId = accountEnumeration.next();
                // split("com")[0] keeps the text before the first "com" in the name, or the whole
                // name if there is none. getAccountInformation stores the same kind of key, so
                // equal prefixes count as a match.
                if (accountName.split("com")[0].equals(userId)) {
                    isWeLinkAccount = true;
                }
            }
            hasWeLinkAccount = hasWeLinkAccount || isWeLinkAccount;
            // Hides the calendar (VISIBLE 0) when it matches on first initialization, or when the
            // last recorded state is false and the calendar is still visible; both flags are then
            // stored as false.
            if ((firstInitWelinkState && isWeLinkAccount) || (!lastCheckState && isVisible)) {
                updateAccountStatus(asyncQueryService, id, 0);
                Utils.setSharedPreference(this, "first_init_welink_state", false);
                Utils.setSharedPreference(this, "welink_last_state", false);
            }
            // Shows the calendar again (VISIBLE 1) when it did not match, the click flag is off
            // and it is hidden. The flags return to true, so the next pass treats the account as
            // fresh.
            if (!isWeLinkAccount && !welinkCheckboxStateForClick && !isVisible) {
                updateAccountStatus(asyncQueryService, id, 1);
                Utils.setSharedPreference(this, "welink_last_state", true);
                Utils.setSharedPreference(this, "first_init_welink_state", true);
            }
        }

        // The update notification is sent only for message 4, when the app is installed and no row
        // matched any collected account.
        if (Utils.isWelinkAppExist(getApplicationContext()) && !hasWeLinkAccount &&
                msg == 4) {
            CompatUtils.doSendUpdateNotification(getApplicationContext(), WELINK_APP_NAME);
        }
    }

    /**
     * Changes only the VISIBLE column of the calendar with this id, asynchronously, with a fresh
     * token and no cookie.
     */
    private void updateAccountStatus(AsyncQueryService asyncQueryService, long id, int status) {
        Uri uri = ContentUris.withAppendedId(Calendars.CONTENT_URI, id);
        ContentValues values = new ContentValues();
        values.put(Calendars.VISIBLE, status);
        asyncQueryService.startUpdate(asyncQueryService.getNextToken(), null, uri, values, null, null, 0);
    }

    private void updateAccountColor(AsyncQueryService asyncQueryService, Cursor cursor) {
        long id;
        String accountName;
        String accountType;
        // Fallback color passed to getDisplayColorFromCursor.
        int defaultColorIntValue = getResources().getColor(R.color.select_phone_default_chipColor);
        int colorValue;

        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            id = cursor.getLong(CALENDARS_INDEX_ID);
            accountName = cursor.getString(CALENDARS_INDEX_ACCOUNT_NAME);
            accountType = cursor.getString(CALENDARS_INDEX_ACCOUNT_TYPE);
            colorValue = HwUtils.getDisplayColorFromCursor(cursor, CALENDARS_INDEX_CALENDAR_COLOR,
                    defaultColorIntValue);
            // Reaching a row with this account type ends the whole loop, so rows after it are not
            // checked.
            if ("com.google".equals(accountType)) {
                break;
            }

            // Only colors that HSVUtils does not consider normalized are replaced, with a color
            // derived from the account name and type.
            if (!HSVUtils.colorIsNormalized(this, colorValue)) {
                colorValue = HSVUtils.getAccountColor(this, accountName, accountType, colorValue);
                updateAccountColor(asyncQueryService, id, colorValue, accountType);
            }
        }
    }

    private void updateAccountColor(AsyncQueryService asyncQueryService, long id, int color,
            String accountType) {
        // For this account type the new color is only recorded in a private preferences file keyed
        // by calendar id. It is written only when it differs from the stored value, and a missing
        // entry reads as 0. Other types get their CALENDAR_COLOR updated in the provider.
        if ("com.android.email.exchange".equals(accountType)) {
            SharedPreferences sharedPref = getSharedPreferences("preferences_exchange_original_color",
                    Context.MODE_PRIVATE);
            int tempColor = sharedPref.getInt(String.valueOf(id), 0);
            if (tempColor != color) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(String.valueOf(id), color);
                editor.apply();
            }
        } else {
            Uri uri = ContentUris.withAppendedId(Calendars.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            values.put(Calendars.CALENDAR_COLOR, color);
            asyncQueryService.startUpdate(asyncQueryService.getNextToken(), null, uri, values, null, null, 0);
        }
    }

    /**
     * Records the birthday and phone calendar ids and collects account keys for
     * modifyWeLinkStatus. With at least one row, a missing birthday calendar stores -1. With no
     * rows nothing is written, so a previously stored id stays.
     */
    private void getAccountInformation(MatrixCursor csr, HashSet<String> welinkAccountCheckResult) {
        SharedPreferences.Editor editor = GeneralPreferences.getSharedPreferences(this).edit();
        long accountId;
        String accountName;
        String accountType;
        boolean hasBirthdayAccount = false;
        if (csr.moveToFirst()) {
            // Color state is reset only when there are rows; normalized colors are then passed to
            // compareColor one at a time.
            HSVUtils.resetState();
            // go to begin again
            csr.moveToPosition(-1);
            while (csr.moveToNext()) {
                accountId = csr.getLong(CALENDARS_INDEX_ID);
                accountType = csr.getString(CALENDARS_INDEX_ACCOUNT_TYPE);
                accountName = csr.getString(CALENDARS_INDEX_ACCOUNT_NAME);
                // Rows whose name ends with LOCAL_ACCOUNT_NAME and whose type ends with "exchange"
                // add their name prefix to the set, which drops duplicates.
                if (accountName.endsWith(LOCAL_ACCOUNT_NAME) && accountType.endsWith("exchange")) {
                    // get the valid welink accountId whose type is exchange
                    welinkAccountCheckResult.add(accountName.split("com")[0]);
                }
                if (CALENDAR_BIRTHDAY_ACCOUNT_TYPE.equals(accountType)) {
                    // If several rows have this type, the last one read wins; the same holds for
                    // the phone calendar id.
                    editor.putLong("preferences_birthday_account_id", accountId);
                    hasBirthdayAccount = true;
                }
                if (CARLENDAR_PHONE_ACCOUNT_TYPE.equals(accountType)) {
                    editor.putLong("preferences_phone_account_id", accountId);
                }

                // check whether should change calendar color
                int colorTemp = csr.getInt(CALENDARS_INDEX_CALENDAR_COLOR);
                if (HSVUtils.colorIsNormalized(this, colorTemp)) {
                    HSVUtils.compareColor(this, colorTemp, accountName);
                }
            }

            if (!hasBirthdayAccount) {
                editor.putLong("preferences_birthday_account_id", -1);
            }
        }

        editor.apply();
    }

    public static void setIsSupportActionBar(boolean isSupportActionBar) {
        sIsPadSupportActionBar = isSupportActionBar;
    }

    public static void setIsSupportSepScreen(boolean isSupportSepScreen) {
        sIsPadSupportSepScreen = isSupportSepScreen;
    }

    public static void setIsSupportDialogDisplay(boolean isSupportDialog) {
        sIsPadSupportDialogDisplay = isSupportDialog;
    }

    public static boolean isPadSupportOrientation() {
        // Reads the app context set in onCreate; PC calendar mode always turns this off.
        return Utils.isSupportOrientation(Utils.getAppContext()) && !PcCalendarActivity.getPcCalendarMode();
    }

    public static boolean isPadSupportSepScreen() {
        return sIsPadSupportSepScreen;
    }

    public static boolean isPadSupportDialogDisplay() {
        return sIsPadSupportDialogDisplay;
    }

    /**
     * 是否需要进行分屏
     * @param context
     * @return true-需要显示分屏 false-不需要显示分屏。
     */
    public boolean isNeedSplit(Context context) {
        // Split is needed when calculateColumnsNumber gives two columns with the 5.5 inch
        // landscape and 8.0 inch portrait thresholds. A null context never splits.
        if (context == null) {
            return false;
        }
        return calculateColumnsNumber(context, SPLIT_LAND_DEFAULT, SPLIT_PORT_DEFAULT) == COLUMN_NUMBER_TWO;
    }

    /**
     * 初始化Widget
     *
     * @param context Context
     */
    public static void widgetcreatedInit(Context context) {
        // Repeats the screen setup steps from onCreate, in the same order, for a widget context,
        // and also refreshes the action bar and split-screen support flags. A null context is
        // ignored.
        if (context == null) {
            return;
        }
        FoldScreenUtil.initFoldScreenFlag(context);
        ScreenUtils.getDeviceSize(context);
        setIsPadDevice(ScreenUtils.isPadScreenDevice(), context);
        setIsSupportActionBar(Utils.isSupportActionBar(context));
        setIsSupportSepScreen(Utils.isSupportSepScreen(context));
    }

    /**
     * Activity 的onCreate方法中进行调用
     *
     * @param context 上下文用于在底层区别 activity
     */
    public static void onActivityCreatedInit(Context context) {
        // Refreshes the three support flags from the activity context; unlike widgetcreatedInit,
        // it does not recompute the tablet flag.
        setIsSupportActionBar(Utils.isSupportActionBar(context));
        setIsSupportSepScreen(Utils.isSupportSepScreen(context));
        setIsSupportDialogDisplay(Utils.isSupportDialogDisplay(context));
    }

    private void setLauncherType() {
        // Copies the global configuration into a fresh object before reading the simple UI mode.
        // If any of the three caught errors occurs, type stays -1 and simple UI is off; otherwise
        // only mode 5 turns it on.
        final Configuration emptyConfig = new Configuration();
        Configuration configuration = null;
        int type = INVALID_VALUE;
        try {
            configuration = emptyConfig;
            configuration.updateFrom(ActivityManagerEx.getConfiguration());
            type = new ConfigurationEx(configuration).getSimpleuiMode();
        } catch (RemoteException re) {
            Log.error(TAG, " getLauncherType has occured RemoteException:");
        } catch (NoSuchFieldError error) {
            Log.error(TAG, " getLauncherType has occured NoSuchFieldError!");
        } catch (NoClassDefFoundError e) {
            Log.error(TAG, " getLauncherType has occured NoClassDefFoundError!");
        }
        Log.info(TAG, " getLauncherType return type=" + type);
        if (type == SIMPLE_MODE_TYPE) {
            sIsSimpleUI = true;
        } else {
            sIsSimpleUI = false;
        }
    }

    private void registerHwCalendarCfgChangeReceiver() {
        IntentFilter intentFilterCalendar = new IntentFilter();
        // The receiver object is created once and reused if registration runs again. It listens
        // for the SIM data change and the parameters-loaded broadcasts.
        if (mHwCalendarCfgChangeReceiver == null) {
            mHwCalendarCfgChangeReceiver = new HwCalendarCfgChangeReceiver();
        }
        // Register the configuration changes for CalendarActivity
        intentFilterCalendar.addAction(HW_ACTION_SIM_DATA_CHANGED);
        intentFilterCalendar.addAction("com.huawei.settingsprovider.cota_para_loaded");
        this.registerReceiver(mHwCalendarCfgChangeReceiver, intentFilterCalendar);
    }

    private void registerScreenChangeReceiver() {
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenReceiver, screenIntentFilter);
    }

    private void unregisterScreenChangeReceiver() {
        unregisterReceiver(mScreenReceiver);
        mScreenReceiver = null;
    }

    private void unRegisterHwCalendarCfgChangeReceiver() {
        // The null check and the reset let this run more than once without unregistering the same
        // receiver twice.
        if (null != mHwCalendarCfgChangeReceiver) {
            this.unregisterReceiver(mHwCalendarCfgChangeReceiver);
            mHwCalendarCfgChangeReceiver = null;
        }
    }

    /**
     * 获取应用的宽度 dp
     * @param context
     * @return
     */
    public static int getAppWidth(Context context) {
        // A null argument falls back to the app context. The width in dp is converted to pixels:
        // 800 dp at 320 dpi gives 800 × 320 / 160 = 1600, with integer division truncating.
        Context sContext = context;
        if (sContext == null) {
            sContext = Utils.getAppContext();
        }
        Configuration configuration = sContext.getResources().getConfiguration();
        return configuration.screenWidthDp * configuration.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    private static double calculateDeviceSize(Context context) {
        // An earlier positive result is returned as is, so later resolution or display changes do
        // not alter it.
        if (sDeviceSize > 0) {
            return sDeviceSize;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        context.getSystemService(WindowManager.class).getDefaultDisplay().getRealMetrics(metrics);

        // Prefers the initial size of display 0 from getDefaultDisplayPoint. Its x is 0 only when
        // reflection failed, and the current real metrics are used instead.
        Point defaultDisplayPoint = getDefaultDisplayPoint();
        if (defaultDisplayPoint.x != 0) {
            // Pixels divided by dots per inch give inches along each side, and the diagonal is
            // their Pythagorean sum. For example, 1600 × 2560 pixels at 320 dpi gives 5 and 8
            // inches, and sqrt(25 + 64) ≈ 9.434, rounded half up to two decimals as 9.43.
            double sizeX = Math.pow(defaultDisplayPoint.x / metrics.xdpi, SECOND_POWER);
            double sizeY = Math.pow(defaultDisplayPoint.y / metrics.ydpi, SECOND_POWER);
            sDeviceSize = new BigDecimal(Math.sqrt(sizeX + sizeY)).setScale(NEW_SCALE,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
            return sDeviceSize;
        }

        double sizeX = Math.pow(metrics.widthPixels / metrics.xdpi, SECOND_POWER);
        double sizeY = Math.pow(metrics.heightPixels / metrics.ydpi, SECOND_POWER);
        sDeviceSize = new BigDecimal(Math.sqrt(sizeX + sizeY)).setScale(NEW_SCALE, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        return sDeviceSize;
    }

    /**
     * Asks the window manager service, through reflection, for the initial size of display 0. On
     * any caught failure the point stays at 0, 0, which calculateDeviceSize treats as unavailable.
     * The getter is static, so the class object passed to invoke is ignored as a receiver.
     */
    private static Point getDefaultDisplayPoint() {
        Point size = new Point();
        try {
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerService = windowManagerGlobalClass.getMethod("getWindowManagerService");
            getWindowManagerService.setAccessible(true);
            Object windowManagerService = getWindowManagerService.invoke(windowManagerGlobalClass);
            Method getInitialDisplaySize = windowManagerService.getClass().getMethod("getInitialDisplaySize", int.class,
                    Point.class);
            getInitialDisplaySize.setAccessible(true);
            getInitialDisplaySize.invoke(windowManagerService, 0, size);
            Log.info(TAG, "getInitialDisplaySize: " + size.toString());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Log.error(TAG, "getInitialDisplaySize exception");
        }
        return size;
    }

    /**
     * 单位转换
     *
     * @param context Context
     * @param dpValue float
     * @return int
     */
    public static int dip2px(Context context, float dpValue) {
        // A null context yields 0 pixels.
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + CALCULATION_ERROR);
    }

    private static int calculateColumnsNumber(Context context, double land, double port) {
        // Starts at one column and switches to two only when both the diagonal and the app width
        // pass the limits for the current orientation. Example in portrait: a 7.95 inch diagonal
        // is within 0.1 of 8.0, and an app 1600 pixels wide at density 2.0 exceeds 532 dp, which
        // is 1064 pixels, so two columns result.
        int columnNumber = COLUMN_NUMBER_ONE;
        double deviceSize = calculateDeviceSize(context);
        int widthInPixels = getAppWidth(context);
        // Any orientation other than portrait, including undefined, uses the landscape thresholds.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if ((deviceSize >= port || Math.abs(deviceSize - port) < COMPARE_ERROR)
                    && widthInPixels >= dip2px(context, WIDTH_LIMIT_PORT)) {
                columnNumber = COLUMN_NUMBER_TWO;
            }
        } else {
            if ((deviceSize >= land || Math.abs(deviceSize - land) < COMPARE_ERROR)
                    && widthInPixels >= dip2px(context, WIDTH_LIMIT_LAND)) {
                columnNumber = COLUMN_NUMBER_TWO;
            }
        }

        return columnNumber;
    }
}
