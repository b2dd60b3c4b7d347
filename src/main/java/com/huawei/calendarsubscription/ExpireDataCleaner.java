/*
 * Deletes expired subscription cache rows, passing the current wall-clock time in milliseconds as
 * the cutoff to the cache database helper.
 */
package com.huawei.calendarsubscription;

import android.content.Context;

import com.huawei.calendarsubscription.db.SubCacheDataDbHelper;
import com.huawei.calendarsubscription.utils.HwLog;

public class ExpireDataCleaner {
    private static final String TAG = "e";

    private ExpireDataCleaner() {
    }

    public static void clearExpiredData(Context context) {
        // A null context is only logged, and nothing is deleted.
        if (context == null) {
            HwLog.error(TAG, "clear expire data, context is null");
            return;
        }
        SubCacheDataDbHelper.getInstance().deleteExpiredData(context, System.currentTimeMillis());
        HwLog.info(TAG, "Clear expire data.");
    }
}
