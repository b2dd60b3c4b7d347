/*
 * Records which privacy statement version the user has signed. The version token is the
 * epoch-millisecond value of a fixed update date, stored as a string under one preference key.
 * setSignedRecord writes the current token, and checkSignedVersion compares the stored token with
 * the current one. On a mismatch it clears the location and network consent flag, so consent holds
 * only after setSignedRecord has run for the current date. saveAndroidId separately keeps the
 * device's Android ID.
 */
package com.android.calendar.privacy;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;

public class PrivacySignManager {
    public static final int UPDATE_TIME_DAY = 26;
    public static final int UPDATE_TIME_MONTH = 6;
    public static final int UPDATE_TIME_YEAR = 2021;
    private static final String MAP_PROTOCOL_VERSION_NAME = "mapProtocolVersionNumber";
    private static final String ANDROID_ID = "androidId";

    private PrivacySignManager() {
    }

    /**
     * The token is midnight of the UPDATE_TIME_* date, with every smaller field zeroed. Changing
     * any of the three constants changes the token and invalidates every stored signature.
     */
    private static long getCurrentPrivacyVersion() {
        CustTime custTime = new CustTime();
        custTime.setYear(UPDATE_TIME_YEAR);
        custTime.setMonth(UPDATE_TIME_MONTH);
        custTime.setMonthDay(UPDATE_TIME_DAY);
        custTime.setHour(0);
        custTime.setMinute(0);
        custTime.setSecond(0);
        custTime.setMillsecond(0);
        return custTime.getTimeInMillis();
    }

    public static String getLastSignVersion(Context context) {
        if (context == null) {
            return "";
        } else {
            return Utils.getSharedPreference(context, MAP_PROTOCOL_VERSION_NAME, "");
        }
    }

    public static void setSignedRecord(Context context) {
        if (context == null) {
            return;
        }
        Utils.setSharedPreference(context, MAP_PROTOCOL_VERSION_NAME, String.valueOf(getCurrentPrivacyVersion()));
    }

    public static void checkSignedVersion(Context context) {
        if (context == null) {
            return;
        }
        String lastSignTime = getLastSignVersion(context);
        // An empty stored value, such as one never written, also mismatches, so the consent flag
        // is reset.
        if (!(String.valueOf(getCurrentPrivacyVersion()).equals(lastSignTime))) {
            Utils.setSharedPreference(context,
                    "has_allow_new_location_and_network_service", false);
        }
    }

    public static void saveAndroidId(Context context) {
        if (context == null) {
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null or empty ID is not stored, so any previously saved value stays.
        if (TextUtils.isEmpty(androidId)) {
            return;
        }
        Utils.setSharedPreference(context, ANDROID_ID, androidId);
    }
}
