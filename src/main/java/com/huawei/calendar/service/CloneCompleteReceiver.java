/*
 * Reacts to the clone-complete broadcast by refreshing the time zone through Utils and then
 * reconciling the week start day. The app's stored preference is the source: when it exists and
 * differs from the system "first_day_of_week" setting, the receiver broadcasts a change to its own
 * package and schedules a widget job. Only when system settings are writable does it then copy the
 * preference into the system setting and pass the change on to the FA controller and the calendar
 * settings provider.
 */
package com.huawei.calendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.mycalendar.CalendarWidgetService;
import com.huawei.calendar.cockpit.CalendarSetting;
import com.huawei.calendar.fa.FaController;

/**
 * a BroadcastReceiver that receives clone complete in order to refresh
 * the time zone and the week start setting.
 */
public class CloneCompleteReceiver extends BroadcastReceiver {
    /**
     * action broadcast when a clone is complete
     */
    public static final String ACTION_CLONE_COMPLETE = "com.huawei.calendar.action.CLONE_COMPLETE";
    private static final String TAG = "CloneCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.info(TAG, "CloneCompleteReceiver, onReceive");
        // A null context or intent, or any other action, only logs a warning.
        if (context != null && intent != null
                && TextUtils.equals(intent.getAction(), ACTION_CLONE_COMPLETE)) {
            Utils.getTimeZone(context, null);
            // sync the week start day with the system setting
            notifyWeekStart(context);
        } else {
            Log.warning(TAG, "CloneCompleteReceiver, onReceive else");
        }
    }

    private void notifyWeekStart(Context context) {
        final String sharedPrefValue = Utils.getSharedPreference(context, "preferences_week_start_day", null);
        final String weekStartDay = Settings.System.getString(context.getContentResolver(),
                "first_day_of_week");
        // A missing preference leaves nothing to reconcile, and an equal value, say "2" on both
        // sides, means nothing changed.
        if (sharedPrefValue == null || TextUtils.equals(sharedPrefValue, weekStartDay)) {
            Log.warning(TAG, "no need to notify WeekStart");
            return;
        }
        Log.info(TAG, "notifyWeekStart");
        final Intent intent = new Intent("com.android.calendar.firstDayOfWeek.change");
        // Setting the package limits delivery of this broadcast to the app itself.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        CalendarWidgetService.scheduleWidgetJob(context.getApplicationContext(), 0L,
                "com.android.calendar.firstDayOfWeek.change");
        // The broadcast and widget job above have already run even when this write is refused, so
        // the app and widget refresh while the system setting may keep its old value.
        try {
            if (Settings.System.canWrite(context)) {
                Settings.System.putString(context.getContentResolver(), "first_day_of_week",
                        sharedPrefValue);
                new FaController(context.getApplicationContext()).triggerFaEvent(
                        "fa.related.fist.week.settings.changed.event", new Intent(),
                        "GeneralPreferences.onPreferenceChange");
                CalendarSetting calendarSetting = new CalendarSetting(context.getApplicationContext());
                calendarSetting.sendCalendarSettingsToProvider();
            } else {
                Log.warning(TAG, "notifyWeekStart: can not write setting");
            }
        } catch (SecurityException exception) {
            Log.warning(TAG, "notifyWeekStart: setting put has no permission");
        }
    }
}
