// Stand-in for the vendor security library's IntentUtils: extra reads and starts that don't throw.
package com.huawei.secure.android.common.intent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * Intent helpers that catch what malformed extras or missing activities throw.
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * Whether the extras of the intent cannot be read
     *
     * @param intent intent
     * @return true when reading the extras throws
     */
    public static boolean hasIntentBomb(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            intent.getStringExtra("ANY_KEY");
            return false;
        } catch (RuntimeException e) {
            return true;
        }
    }

    public static String safeGetStringExtra(Intent intent, String name) {
        try {
            return intent == null ? null : intent.getStringExtra(name);
        } catch (RuntimeException e) {
            Log.e(TAG, "safeGetStringExtra: " + e.getMessage());
            return null;
        }
    }

    public static int safeGetIntExtra(Intent intent, String name, int defaultValue) {
        try {
            return intent == null ? defaultValue : intent.getIntExtra(name, defaultValue);
        } catch (RuntimeException e) {
            Log.e(TAG, "safeGetIntExtra: " + e.getMessage());
            return defaultValue;
        }
    }

    public static ArrayList<String> safeGetStringArrayListExtra(Intent intent, String name) {
        try {
            return intent == null ? null : intent.getStringArrayListExtra(name);
        } catch (RuntimeException e) {
            Log.e(TAG, "safeGetStringArrayListExtra: " + e.getMessage());
            return null;
        }
    }

    /**
     * Start an activity
     *
     * @param context context
     * @param intent intent
     * @return false when no activity could be started
     */
    public static boolean safeStartActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "safeStartActivity: " + e.getMessage());
            return false;
        }
    }
}
