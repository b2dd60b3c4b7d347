/*
 * Decides whether to show a card that asks the user to turn on cloud calendar sync, and opens the
 * cloud app's external login screen for the calendar module. isShowCard works in three steps. It
 * stops only when the login status cannot be read at all; it reads that status from a secure
 * setting and falls back to a login content provider. It then requires the calendar sync switch to
 * read as definitely off, using a secure setting or a sync content provider depending on the
 * installed package's metadata versions. Last, it throttles by how many times the user cancelled
 * and how long ago. clickCancel writes that counter and timestamp to a private preferences file,
 * and isShowCard reads them back.
 */
package com.huawei.calendar.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;

/**
 * Related methods of HiCloud.
 *
 */
public class HiCloudUtils {
    private static final String TAG = "HiCloudUtils";

    /**
     * Authority of the sync provider; CONTENT_URI is built from it and the switchState path.
     */
    private static final String AUTHORITY = "com.huawei.android.sync.syncProvider";

    private static final String HI_CLOUD_PACKAGE_NAME = "com.huawei.hidisk";

    /**
     * Same package string as HI_CLOUD_PACKAGE_NAME; used only to read the settings-ability
     * metadata in isSupportSyncSwitchToSettings.
     */
    private static final String HIDISK_PACKAGE_NAME = "com.huawei.hidisk";

    private static final String CALENDAR_SYNC_TYPE = "calendar";

    private static final String FILE_NAME = "cloud_shared_preference";

    // If alert times reaches FIRST_STAGE_COUNT, upgrade to the second stage.
    private static final int FIRST_STAGE_COUNT = 3;

    /**
     * OFF, ON and INVALID form the three-way result of the switch and status lookups; OFF also
     * serves as the default metadata version, and ON is the step added to the cancel counter.
     */
    private static final int OFF = 0;

    private static final int ON = 1;

    private static final int INVALID = -1;

    private static final int DEFAULT_VALUE_INT = 0;

    private static final long DEFAULT_VALUE_LONG = 0;

    private static final int LOGIN = 1;

    private static final int UNLOGIN = 0;

    /**
     * 86,400,000 ms; also divides the logged interval so it prints in whole days.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    // The first stage, every 7 days reminder.
    private static final long FIRST_STAGE_INTERVAL = 7 * ONE_DAY;

    // The second stage, every 14 days reminder.
    private static final long SECOND_STAGE_INTERVAL = 14 * ONE_DAY;

    private static final String STRING_VALUE_TRUE = "true";

    // HiCloud login status.
    private static final String HICLOUD_LOGIN = "hicloud_login";

    // Private shared configuration item key
    private static final String KEY_CANCEL_COUNT = "cancel_count";

    // Private shared configuration item key
    private static final String KEY_UPDATE_TIME = "update_time";

    /**
     * Minimum value of the settings-ability metadata for which the secure-settings sync switch is
     * consulted.
     */
    private static final int HICLOUD_SETTING_VERSION_CODE = 1101;

    // Sync switch.
    private static final String SWITCH_CALENDAR = "hicloud_sync_calendar";

    private static final String SWITCH_STATE = "switchState";

    private static final String HICLOUD_SETTING_VERSION = "com.huawei.hicloud.ability.version";

    private static final String ACTION_HICLOUD_EXTERNAL_LOGIN = "com.huawei.hicloud.action.EXTERNAL_LOGIN";

    private static final String MODULE_KEY = "module";

    private static final String EXTERNAL_GUIDE_PARAMETER_KEY = "need_guide";

    /**
     * Queried only when the hicloud_login secure setting holds neither 0 nor 1.
     */
    private static final Uri HICLOUD_LOGIN_STATUS_URI = Uri.parse("content://"
            + "com.huawei.android.hicloud.loginProvider/login_status");

    private static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + SWITCH_STATE);

    private static final String HICLOUD_VERSION_CODE = "com.huawei.android.hicloud.sync.version";

    private static final String HICLOUD_LOGIN_STATUS_AUTHORITY = "com.huawei.android.hicloud.loginProvider";

    /**
     * Column name read from each row returned by the login status provider.
     */
    private static final String HICLOUD_LOGIN_STATUS = "login_status";

    private HiCloudUtils() {
    }

    private static SharedPreferences getSharedPreference() {
        return Utils.getAppContext().getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 both when the user never cancelled and when preferences are unavailable;
     * isShowCard treats 0 as "show right away".
     */
    private static int getCancelCount() {
        int count = DEFAULT_VALUE_INT;
        SharedPreferences sp = getSharedPreference();
        if (sp == null) {
            Log.error(TAG, "getCancelCount preferences is null");
            return count;
        }

        count = sp.getInt(KEY_CANCEL_COUNT, DEFAULT_VALUE_INT);
        return count;
    }

    private static void setCancelCount() {
        SharedPreferences sp = getSharedPreference();
        if (sp == null) {
            Log.error(TAG, "setCancelCount preferences is null");
            return;
        }

        int count = getCancelCount();
        // Read-then-write increment by ON; for example, a stored 2 becomes 3, which moves
        // isShowCard from the 7-day to the 14-day interval.
        sp.edit().putInt(KEY_CANCEL_COUNT, count + ON).apply();
    }

    private static long getUpdateTime() {
        long updateTime = DEFAULT_VALUE_LONG;
        SharedPreferences sp = getSharedPreference();
        if (sp == null) {
            Log.error(TAG, "getUpdateTime preferences is null");
            return updateTime;
        }

        updateTime = sp.getLong(KEY_UPDATE_TIME, DEFAULT_VALUE_LONG);
        return updateTime;
    }

    /**
     * Stores the moment of the latest cancellation in epoch milliseconds; isShowCard measures the
     * wait from it.
     */
    private static void setUpdateTime() {
        SharedPreferences sp = getSharedPreference();
        if (sp == null) {
            Log.error(TAG, "setCancelCount preferences is null");
            return;
        }

        long updateTime = System.currentTimeMillis();
        sp.edit().putLong(KEY_UPDATE_TIME, updateTime).apply();
    }

    /**
     * When the user clicks cancel, update shared configuration item.
     */
    public static void clickCancel() {
        // Counter and timestamp are written through separate apply() calls, so each is saved
        // asynchronously.
        setCancelCount();
        setUpdateTime();
    }

    /**
     * Check whether the card needs to be displayed.
     *
     * @param context context.
     * @return boolean
     */
    public static boolean isShowCard(Context context) {
        if (context == null) {
            Log.error(TAG, "isShowCard context is null");
            return false;
        }

        // Only an undeterminable status blocks the card; both logged-in (1) and logged-out (0)
        // continue.
        if (getSettingLoginStatus(context) == INVALID) {
            return false;
        }

        int status = getSettingSwitchStatus(context);
        // The card can appear only when the switch is known to be OFF; an unreadable switch hides
        // it.
        if (status == ON || status == INVALID) {
            return false;
        }

        // In two cases we do not display.
        // Case 1:  less than a week; Case 2:  less than two weeks,
        int cancelCount = getCancelCount();
        // A user who has never cancelled sees the card with no time check.
        if (cancelCount == DEFAULT_VALUE_INT) {
            Log.info(TAG, "isShowCard cancelCount is default value");
            return true;
        }

        long interval = System.currentTimeMillis() - getUpdateTime();
        Log.info(TAG, "isShowCard cancelCount = " + cancelCount
                + ", interval = " + (interval / ONE_DAY));
        // Example: with cancelCount 2 and the last cancel 8 days ago, 8 days exceeds 7 days, so
        // the result is true; with cancelCount 3 and 10 days elapsed, 10 days does not exceed 14
        // days, so the result is false.
        if (cancelCount < FIRST_STAGE_COUNT) {
            return (interval > FIRST_STAGE_INTERVAL);
        }
        return (interval > SECOND_STAGE_INTERVAL);
    }

    /**
     * Jump to HiCloud.
     *
     * @param context context.
     */
    public static void jumpToHiCloud(Context context) {
        if (context == null) {
            Log.error(TAG, "jumpToHiCloud context is null");
            return;
        }

        // Explicit intent limited to the cloud package, passing module "calendar" and need_guide
        // as the string "true".
        Intent intent = new Intent();
        intent.setAction(ACTION_HICLOUD_EXTERNAL_LOGIN);
        intent.setPackage(HI_CLOUD_PACKAGE_NAME);
        intent.putExtra(MODULE_KEY, CALENDAR_SYNC_TYPE);
        intent.putExtra(EXTERNAL_GUIDE_PARAMETER_KEY, STRING_VALUE_TRUE);
        HwUtils.safeStartActivity(context, intent, TAG);
    }

    /**
     * The secure setting is read only when the package reports a settings-ability version of 1101
     * or more and a non-zero sync version. In every other case, including a setting value other
     * than 0 or 1, the result comes from the sync provider query.
     */
    private static int getSettingSwitchStatus(Context context) {
        if (!isSupportSyncSwitchToSettings(context)) {
            return getSwitchState(context);
        }

        if (getHiCloudSyncVersion(context) == OFF) {
            return getSwitchState(context);
        }

        int status = Settings.Secure.getInt(context.getContentResolver(),
                SWITCH_CALENDAR, INVALID);
        Log.info(TAG, "getSettingSwitchStatus switchStatus = " + status);
        // Any stored value outside {0, 1}, including the -1 default when the key is unset, falls
        // back to the provider.
        if (status == INVALID || status != OFF && status != ON) {
            return getSwitchState(context);
        }

        return status;
    }

    /**
     * Returns true only when the package metadata reports at least HICLOUD_SETTING_VERSION_CODE; a
     * missing package, missing metadata or missing key all yield false. Example: 1100 gives false
     * and 1101 gives true.
     */
    private static boolean isSupportSyncSwitchToSettings(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Log.error(TAG, "isSupportSyncSwitchToSettings packageManager is null");
                return false;
            }

            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    HIDISK_PACKAGE_NAME, PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                Log.error(TAG, "isSupportSyncSwitchToSettings appInfo or metaData is null");
                return false;
            }

            int serviceVersion = appInfo.metaData.getInt(HICLOUD_SETTING_VERSION, OFF);
            Log.info(TAG, "isSupportSyncSwitchToSettings ability.version = "
                    + serviceVersion);
            return (serviceVersion >= HICLOUD_SETTING_VERSION_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "isSupportSyncSwitchToSettings NameNotFoundException");
        }

        return false;
    }

    /**
     * Trusts the secure setting only when it holds exactly 0 or 1; otherwise it defers to the
     * login provider, which may return INVALID.
     */
    private static int getSettingLoginStatus(Context context) {
        int loginStatus = Settings.Secure.getInt(context.getContentResolver(),
                HICLOUD_LOGIN, INVALID);
        Log.info(TAG, "getSettingSecureLoginStatus loginStatus = " + loginStatus);
        if (loginStatus == INVALID || loginStatus != UNLOGIN && loginStatus != LOGIN) {
            return getHiCloudLoginStatus(context);
        }

        return loginStatus;
    }

    /**
     * Scans every row and returns LOGIN as soon as a login_status string contains "1", so "1" and
     * also "10" count as logged in. Rows without that column are skipped. A null cursor or no
     * matching row gives UNLOGIN, and any exception or missing resolver or client gives INVALID.
     */
    private static int getHiCloudLoginStatus(Context context) {
        Cursor cursor = null;
        ContentProviderClient cpClient = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                Log.error(TAG, "getHiCloudLoginStatus contentResolver is null");
                return INVALID;
            }

            // An unstable client is used so that the provider process dying does not take this
            // caller's process down with it.
            cpClient = contentResolver.acquireUnstableContentProviderClient(HICLOUD_LOGIN_STATUS_URI);
            if (cpClient == null) {
                Log.error(TAG, "getHiCloudLoginStatus cpClient is null");
                return INVALID;
            }

            cursor = cpClient.query(HICLOUD_LOGIN_STATUS_URI, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex(HICLOUD_LOGIN_STATUS);
                if (index < 0) {
                    continue;
                }

                String loginStatus = cursor.getString(index);
                Log.info(TAG, "getHiCloudLoginStatus loginStatus = " + loginStatus);
                if (loginStatus != null && loginStatus.contains(String.valueOf(LOGIN))) {
                    return LOGIN;
                }
            }
            return UNLOGIN;
        } catch (RemoteException e) {
            Log.error(TAG, "getHiCloudLoginStatus RemoteException");
            return INVALID;
        } catch (Exception e) {
            Log.error(TAG, "getHiCloudLoginStatus other Exception");
            return INVALID;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (cpClient != null) {
                cpClient.release();
            }
        }
    }

    /**
     * Returns the sync-version metadata of the cloud package, or OFF (0) when the package, its
     * metadata or the key is absent; a 0 makes getSettingSwitchStatus use the provider.
     */
    private static int getHiCloudSyncVersion(Context context) {
        int sdkVersion = OFF;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    HI_CLOUD_PACKAGE_NAME, PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                Log.error(TAG, "getHiCloudSyncVersion appInfo or metaData is null");
                return OFF;
            }

            sdkVersion = appInfo.metaData.getInt(HICLOUD_VERSION_CODE, OFF);
            Log.info(TAG, "getHiCloudSyncVersion sdkVersion = " + sdkVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "getHiCloudSyncVersion NameNotFoundException");
        }

        return sdkVersion;
    }

    /**
     * Queries the sync provider with "calendar" as the argument for "switchState = ?". It returns
     * ON for the first row whose switchState string contains "true", OFF when no row qualifies,
     * and INVALID on a missing resolver or client or on any exception.
     */
    private static int getSwitchState(Context context) {
        Cursor cursor = null;
        ContentProviderClient cpClient = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                Log.error(TAG, "getSwitchState contentResolver is null");
                return INVALID;
            }

            cpClient = contentResolver.acquireUnstableContentProviderClient(CONTENT_URI);
            if (cpClient == null) {
                Log.error(TAG, "getSwitchState cpClient is null");
                return INVALID;
            }

            String selection = SWITCH_STATE + " = ?";
            String[] args = new String[]{CALENDAR_SYNC_TYPE};
            cursor = cpClient.query(CONTENT_URI, null, selection, args, null);
            while (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex(SWITCH_STATE);
                if (index < 0) {
                    continue;
                }

                String switchState = cursor.getString(index);
                Log.info(TAG, "getSwitchState switchState = " + switchState);
                if (switchState != null && switchState.contains(STRING_VALUE_TRUE)) {
                    return ON;
                }
            }
            // A null cursor or no qualifying row counts as OFF, which lets isShowCard go on to the
            // cancel-count checks.
            return OFF;
        } catch (RemoteException e) {
            Log.error(TAG, "getSwitchState RemoteException");
            return INVALID;
        } catch (Exception e) {
            Log.error(TAG, "getSwitchState other Exception");
            return INVALID;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (cpClient != null) {
                cpClient.release();
            }
        }
    }
}
