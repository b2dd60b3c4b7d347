/*
 * Collects small helpers: dp-to-pixel conversion, closing streams without throwing, splitting a
 * list into fixed-size sublists, a check whether the current user is a hidden space, and a
 * once-per-day gate for account status checks. The last two methods share one preference key.
 * isNeedCheckAccountStatus compares the stored day of year with today, and
 * refreshLastCheckAccountStatusDate writes today, so a caller checks first and refreshes after
 * running its check. Each helper returns a neutral value instead of throwing when its context or
 * input is missing.
 */
package com.huawei.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;

import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class CommonUtils {
    private static final String KEY_LAST_CHECK_ACCOUNT_DATE = "last_check_account_status_date";
    private static final String TAG = "CommonUtils";

    private CommonUtils() {
    }

    /**
     * dp to px
     *
     * @param mContext -- we need get resource from it.
     * @param dpValue  -- dp value.
     * @return px value.
     */
    public static float dipToFloatPx(Context mContext, float dpValue) {
        // With no context, resources or display metrics, the dp value is returned unchanged, as if
        // the density were 1.
        if (mContext == null || mContext.getResources() == null || mContext.getResources().getDisplayMetrics() == null) {
            return dpValue;
        }
        float scale = mContext.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }

    /**
     * dp to px
     *
     * @param mContext -- we need get resource from it.
     * @param dpValue  -- dp value.
     * @return px value.
     */
    public static int dipToPx(Context mContext, float dpValue) {
        // The cast truncates instead of rounding: 3dp at density 1.5 gives 4.5 and becomes 4.
        return (int) dipToFloatPx(mContext, dpValue);
    }

    /**
     * close Closeable
     *
     * @param closeable -- closeable
     * @param tag       -- tag to be printed
     * @param log       -- message to be printed
     */
    public static void close(Closeable closeable, String tag, String log) {
        // An IOException from close is logged under the caller's tag and message and not rethrown,
        // so this suits cleanup paths such as finally blocks.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.error(tag, log, e);
            }
        }
    }

    /**
     * split the list into sublists of at most the given length
     *
     * @param arr    -- The array to be split.
     * @param length -- New set length.
     */
    public static <T> List<List<T>> arraySplitByLength(List<T> arr, int length) {
        List<T> series;
        List<List<T>> seriesList = new ArrayList<>();

        // A null list or a non-positive length returns an empty result, not the input.
        if (arr == null || length <= 0) {
            Log.warning(TAG, "para is invalid");
            return seriesList;
        }

        int originSize = arr.size();
        // When the list is no longer than length, the result holds the input list itself, so an
        // empty list yields one empty sublist.
        if (originSize <= length) {
            seriesList.add(arr); // Do not need to be segmented
            return seriesList;
        }

        // Trace for 10 elements and length 3: the remainder is 1, so 4 sublists are made covering
        // indices 0-3, 3-6, 6-9 and 9-10, the last one shorter.
        int remainder = originSize % length;
        if (remainder != 0) {
            int seriesNumber = originSize / length + 1;
            for (int seriesIndex = 0; seriesIndex < seriesNumber; seriesIndex++) { // Not divisible
                int startIndex = seriesIndex * length;
                int endIndex = startIndex + length;
                if (endIndex < originSize) { // 非最后一个
                    // Sublists come from subList, so they are views backed by arr; structural
                    // changes to arr afterwards leave them undefined.
                    series = arr.subList(startIndex, endIndex);
                } else {
                    series = arr.subList(startIndex, originSize);
                }
                seriesList.add(series);
            }
            return seriesList;
        }
        // With no remainder, for example 9 elements and length 3, exactly 3 full sublists are
        // made.
        int seriesNumber = originSize / length;
        for (int seriesIndex = 0; seriesIndex < seriesNumber; seriesIndex++) {
            series = arr.subList(seriesIndex * length, seriesIndex * length + length);
            seriesList.add(series);
        }
        return seriesList;
    }

    /**
     * 判断是否为隐私空间
     *
     * @param context context
     * @return true 隐私空间；false 非隐私空间或异常场景
     */
    public static boolean isHwHiddenSpace(Context context) {
        if (context == null) {
            Log.error(TAG, "isHwHiddenSpace context is null");
            return false;
        }
        try {
            UserManager userManager = context.getSystemService(UserManager.class);
            if (userManager == null) {
                Log.error(TAG, "isHwHiddenSpace userManager is null");
                return false;
            }

            // The lookup is for the user this process runs as; a SecurityException from the user
            // service is treated as not hidden.
            UserInfoEx userinfo = UserManagerEx.getUserInfoEx(userManager, UserHandleEx.myUserId());
            if (userinfo == null) {
                Log.error(TAG, "isHwHiddenSpace userinfo is null");
                return false;
            }
            return UserManagerEx.isHwHiddenSpace(userinfo);
        } catch (SecurityException e) {
            Log.error(TAG, "isHwHiddenSpace SecurityException");
            return false;
        }
    }

    public static boolean isNeedCheckAccountStatus(Context context) {
        if (context == null) {
            Log.error(TAG, "isNeedCheckAccountStatus get null context");
            return false;
        }
        SharedPreferences sharedPreferences = GeneralPreferences.getSharedPreferences(context);
        if (sharedPreferences == null) {
            Log.error(TAG, "isNeedCheckAccountStatus get null sharedPreferences");
            return false;
        }
        // The default 0 never equals a day of year, which starts at 1, so the first call on a
        // device returns true.
        int lastCheckDay = sharedPreferences.getInt(KEY_LAST_CHECK_ACCOUNT_DATE, 0);
        int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        return lastCheckDay != nowDay;
    }

    public static void refreshLastCheckAccountStatusDate(Context context) {
        if (context == null) {
            Log.error(TAG, "refreshLastCheckAccountStatusDate get null context");
            return;
        }
        SharedPreferences sharedPreferences = GeneralPreferences.getSharedPreferences(context);
        if (sharedPreferences == null) {
            Log.error(TAG, "refreshLastCheckAccountStatusDate get null sharedPreferences");
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read through the same preferences already sees today.
        editor.putInt(KEY_LAST_CHECK_ACCOUNT_DATE, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        editor.apply();
    }
}
