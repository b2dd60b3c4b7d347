/*
 * Picks the Ringtone for calendar alerts, or returns null when none is chosen. When
 * Utils.getRingToneScheme returns 1, it uses the URI saved under "preferences_alerts_ringtone",
 * but only if a content query on it finds exactly one row. Otherwise it reads a Settings.System
 * value chosen by the shared flag "is_follow_notification": "notification_sound" when the flag is
 * true, "calendar" when it is false. The flag is set up on first use from three theme settings. If
 * that URI does not resolve, setPreferenceRingtone works the flag out again and falls back to the
 * theme calendar default.
 */
package com.android.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

public class RingtoneLauncher {
    private static final String TAG = "RingtoneLauncher";

    private static final String SETTINGEX_SYSTEM_NOTIFICATION = "notification_sound";

    private static final String HW_SETTINGEX_CALENDAR_ITEM = "calendar";

    private static final String HW_SETTINGEX_CALENDAR_NOTIFICATION_PATH = "calendar_path";

    private static final String HW_SETTINGEX_CALENDAR_DAFAULT_PATH_ITEM = "theme_calendar_path";

    private static final String SETTINGEX_SYSTEM_NOTIFICATION_PATH = "theme_notification_sound_path";

    private static final int AUDIO_EXIST_COUNT = 1;

    /**
     * Holds the last value setPreferenceRingtone wrote to "is_follow_notification"; the other
     * methods read the shared preference instead.
     */
    private static boolean sIsFollowNotification = false;

    public static Ringtone getHistoryRintone(Context context) {
        if (Utils.getRingToneScheme(context) == 1) {
            String savedRingtone = Utils.getSharedPreference(context,
                    "preferences_alerts_ringtone", null);
            // A null or empty saved value returns null at once, with no fallback to the settings
            // path below.
            if (TextUtils.isEmpty(savedRingtone)) {
                return null;
            }
            if (isAudioExist(context, Uri.parse(savedRingtone))) {
                return RingtoneManager.getRingtone(context, Uri.parse(savedRingtone));
            }
            return null;
        }
        // Reading the setting may first set up the follow flag; a null setting returns null
        // without trying the fallback.
        String calendarNotificationSound = getHwCalendarRingtoneSetting(context);
        if (calendarNotificationSound == null) {
            return null;
        }
        Uri ringtoneUri = Uri.parse(calendarNotificationSound);
        if (isAudioExist(context, ringtoneUri)) {
            return RingtoneManager.getRingtone(context, ringtoneUri);
        }
        // The chosen URI has no single matching row, so the fallback runs and may rewrite the
        // follow flag for later calls.
        return setPreferenceRingtone(context);
    }

    private static boolean isAudioExist(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        // Try-with-resources closes the cursor; only SQLException is caught, so other runtime
        // exceptions from the query propagate to the caller.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null) {
                // Only a count of exactly one means the audio exists; zero rows or several rows
                // give false.
                return cursor.getCount() == AUDIO_EXIST_COUNT;
            }
        } catch (SQLException exception) {
            Log.error(TAG, "isAudioExist occur Exception");
        }
        return false;
    }

    private static Ringtone setPreferenceRingtone(Context context) {
        // The flag is worked out again each time the fallback runs, so later lookups read
        // "notification_sound" when both theme paths match.
        if (isSameOfCalendarAndSystemDefaultNotification(context)) {
            sIsFollowNotification = true;
            Utils.setSharedPreference(context, "is_follow_notification", true);
        } else {
            sIsFollowNotification = false;
            Utils.setSharedPreference(context, "is_follow_notification", false);
        }
        if (sIsFollowNotification) {
            return null;
        }
        String calendarNotificationSetting = getHwCalendarRingtoneDefaultSetting(context);
        Ringtone defaultRingtone = null;
        // When the default cannot be resolved, the code switches to following the notification
        // sound and the result is null.
        if (calendarNotificationSetting != null) {
            Uri ringtoneUri = Uri.parse(calendarNotificationSetting);
            if (ringtoneUri != null) {
                defaultRingtone = RingtoneManager.getRingtone(context, ringtoneUri);
            }
        } else {
            sIsFollowNotification = true;
            Utils.setSharedPreference(context, "is_follow_notification", true);
        }
        return defaultRingtone;
    }

    private static String getHwCalendarRingtoneDefaultSetting(Context context) {
        String calendarRingtoneDefatultUri = Settings.System.getString(context.getContentResolver(),
                HW_SETTINGEX_CALENDAR_DAFAULT_PATH_ITEM);
        // A null return from Utils.getUriByPathorTitle drives the else branch in
        // setPreferenceRingtone.
        return Utils.getUriByPathorTitle(context, calendarRingtoneDefatultUri,
                RingtoneManager.TYPE_NOTIFICATION);
    }

    private static boolean isSameOfCalendarAndSystemDefaultNotification(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String defaultCalendarNotification = Settings.System.getString(resolver,
                HW_SETTINGEX_CALENDAR_DAFAULT_PATH_ITEM);
        String defaultSystemNotification = Settings.System.getString(resolver,
                SETTINGEX_SYSTEM_NOTIFICATION_PATH);
        // A missing or empty value on either side counts as different: calendar "a" with system ""
        // gives false.
        if (TextUtils.isEmpty(defaultCalendarNotification)
                || TextUtils.isEmpty(defaultSystemNotification)) {
            return false;
        } else {
            return defaultCalendarNotification.equals(defaultSystemNotification);
        }
    }

    private static String getHwCalendarRingtoneSetting(Context context) {
        if (isNeedToInitIsFollowNotification(context)) {
            initFollowNotificationMark(context);
        }
        if (Utils.getSharedPreference(context, "is_follow_notification", false)) {
            return Settings.System.getString(context.getContentResolver(),
                    SETTINGEX_SYSTEM_NOTIFICATION);
        } else {
            return Settings.System.getString(context.getContentResolver(),
                    HW_SETTINGEX_CALENDAR_ITEM);
        }
    }

    private static boolean isNeedToInitIsFollowNotification(Context context) {
        try {
            // The flag is read as a string; any exception is reported as no setup needed, so the
            // stored value is left as it is.
            return TextUtils.isEmpty(Utils.getSharedPreference(
                    context, "is_follow_notification", null));
        } catch (Exception e) {
            return false;
        }
    }

    private static void initFollowNotificationMark(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String primaryRingtoneUri = Settings.System.getString(resolver,
                HW_SETTINGEX_CALENDAR_NOTIFICATION_PATH);
        String defaultCalendarNotification = Settings.System.getString(resolver,
                HW_SETTINGEX_CALENDAR_DAFAULT_PATH_ITEM);
        String defaultSystemNotification = Settings.System.getString(resolver,
                SETTINGEX_SYSTEM_NOTIFICATION_PATH);
        // Example: both theme defaults are "x" and calendar_path is "x" with no saved alert
        // ringtone key, so the flag stays true. If calendar_path is "y", or the key exists, it
        // becomes false. When the defaults differ or one is empty, a non-empty calendar_path or
        // the key also gives false.
        boolean isFollowNotification = true;
        if (!TextUtils.isEmpty(defaultCalendarNotification)
                && !TextUtils.isEmpty(defaultSystemNotification)
                && defaultCalendarNotification.equals(defaultSystemNotification)) {
            if (!defaultCalendarNotification.equals(primaryRingtoneUri)
                    || Utils.isSharedContainsKey(context, "preferences_alerts_ringtone")) {
                isFollowNotification = false;
            }
        } else if (!TextUtils.isEmpty(primaryRingtoneUri)
                || Utils.isSharedContainsKey(context, "preferences_alerts_ringtone")) {
            Log.info(TAG, "isFollowNotification is false");
            isFollowNotification = false;
        }
        Utils.setSharedPreference(context, "is_follow_notification", isFollowNotification);
    }
}
