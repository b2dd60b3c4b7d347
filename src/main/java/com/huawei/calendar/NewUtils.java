/*
 * Static helpers, each taking a Context, with no shared state. They open the system notification
 * settings for the app's main channel, and open the holiday country list seeded with the SIM
 * country code. They also reset a stored calendar display id whose CSV file is missing, send a
 * time-zone change event through FaController, and report whether the device can make voice calls.
 * The helpers that check for a null context log it and return without acting.
 */
package com.huawei.calendar;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.icu4j.ICU4JFactory;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.fa.FaController;

public class NewUtils {
    private static final int DISPLAY_ID_THRESHOLD = 9;
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_FROM_PACKAGE = "from_package";
    private static final String SYSTEM_MANAGER_PACKAGE = "com.huawei.systemmanager";
    private static final String ACTION_NOTIFICATION_SETTINGS = "huawei.intent.action.NOTIFICATIONSETTING";
    private static final String SINGLECHANNELFLAG = "singlechannelflag";
    private static final String ZEROCHANNELFLAG = "zerochannelflag";
    private static final String CHANNEL_ID = "channelid";
    private static final String TAG = "NewUtils";

    private static final String FROM_PERFER_CHANGE = "GeneralPreferences.onPreferenceChange";

    /**
     * 跳转到系统通知管理界面
     *
     * @param context       上下文
     * @param preferencekey 需要设置的单个通知项的preference的key
     */
    public static void toSystemNotifycationManager(Context context, String preferencekey) {
        if (context == null) {
            Log.error(TAG, "context is null");
            return;
        }
        // The intent targets the system manager package explicitly and asks for one channel, named
        // by the fixed channel id, of this app. The setting report is sent after the launch
        // attempt whatever its outcome.
        Intent intent = new Intent(ACTION_NOTIFICATION_SETTINGS);
        intent.setPackage(SYSTEM_MANAGER_PACKAGE);
        intent.putExtra(KEY_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(KEY_FROM_PACKAGE, context.getPackageName());
        intent.putExtra(SINGLECHANNELFLAG, true);
        intent.putExtra(ZEROCHANNELFLAG, false);
        intent.putExtra(CHANNEL_ID, "calendar_notification_main_channel_id");
        Utils.safeStartActivity(context, intent, TAG);
        CalendarReporter.reportSettingNotification();
    }

    // 节假日国家和地区选择
    public static void gotoHolidayCountryListActivity(Context context) {
        // Stays empty when the context is null or the telephony service is not a TelephonyManager;
        // even a null context is still passed on to Utils.
        String simCountryIso = "";
        if (context != null) {
            Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager instanceof TelephonyManager) {
                simCountryIso = ((TelephonyManager) telephonyManager).getSimCountryIso();
            }
        }
        Utils.gotoHolidayCountryListActivity(context, simCountryIso);
    }

    public static void checkLocalCalendarFile(Context context) {
        // 获取sp中文件id
        String calendarId = HwUtils.getSharePrefCalendarDisplayId(context);

        int fileId = Utils.stringToInt(calendarId);
        // 获取id判断是否大于9; 大于9的文件名则去扫描本地文件中是否存在
        if (fileId <= DISPLAY_ID_THRESHOLD || ICU4JFactory.isICUSupported(calendarId)) {
            return;
        }
        String[] sdPath = Utils.getInnerSdcardPath(context);
        // Without an inner storage path the file cannot be located, so the stored id is kept.
        if (sdPath[0] == null) {
            return;
        }
        String fileName = calendarId + ".csv";

        // /mnt/csdard/Calendar/calendars
        String filePathTem = sdPath[0] + "/Calendar/calendars";
        filePathTem = Utils.getFilePath(filePathTem, fileName);
        // If the file exists the id is kept; otherwise the stored id is overwritten with the
        // default "0000".
        if (Utils.getFileExists(filePathTem)) {
            return;
        }
        // 如果本地文件不存在, 并且sp文件id大于9则恢复默认;
        HwUtils.setSharePrefCalendarDisplayId(context, "0000");
    }

    public static void triggerUserTimeZoneFaEvent(Context context, boolean isLock, String tzId) {
        if (context == null) {
            Log.error(TAG, "context is null");
            return;
        }
        // A new FaController is built on every call. The intent carries only the lock flag and
        // zone id, and the event is sent as fa_user_timezone_change along with the
        // FROM_PERFER_CHANGE string.
        FaController controller = new FaController(context);
        Intent eventIntent = new Intent();
        eventIntent.putExtra("isLock", isLock);
        eventIntent.putExtra("timeZone", tzId);
        controller.triggerFaEvent("fa_user_timezone_change", eventIntent, FROM_PERFER_CHANGE);
    }

    /**
     * 判断手机的语音功能是否可用
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isVoiceCapable(Context context) {
        boolean ret = false;
        if (context == null) {
            Log.error(TAG, "isVoiceCapable: context is null");
            return false;
        }
        // A missing telephony service yields false, the same as a device that cannot make voice
        // calls.
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        if (tm != null && tm.isVoiceCapable()) {
            ret = true;
        }
        return ret;
    }
}
