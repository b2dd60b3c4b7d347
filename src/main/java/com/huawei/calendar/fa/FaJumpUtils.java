package com.huawei.calendar.fa;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.huawei.calendar.utils.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * decode fa params and setting from intent.
 */
public class FaJumpUtils {
    /**
     * Empty Constructor not allowed
     */
    private FaJumpUtils() {
    }

    /**
     * extra key of the FA jump params.
     */
    public static final String EXTRA_PARAMS = "params";
    /**
     * Marker extra added to every intent built by buildBaseIntent.
     */
    private static final String EXTRA_FROM_FA = "extra_from_fa";
    private static final String TAG = "FaJumpUtils";

    /**
     * builds target intents for different FA jump data.
     */
    public interface IBuildTargetIntent {
        /**
         * get the target intent from JSONObject and provided origin intent.
         * @param intent base intent.
         * @param params JSONObject.
         * @return target intent.
         * @throws JSONException JSONException
         */
        Intent buildTarget(Intent intent, JSONObject params) throws JSONException;
    }

    /**
     * get the target action from providing origin intent.
     * @param intent Intent with params
     * @return key value of this jump action.
     */
    public static String parseFaAction(Intent intent) {
        // Returns "" for a null intent, missing or empty params, malformed JSON, or JSON without
        // an "action" key. getString throws for a missing key.
        if (intent == null) {
            return "";
        }
        String params = IntentUtils.getStringExtra(intent, EXTRA_PARAMS);
        if (TextUtils.isEmpty(params)) {
            Log.warning(TAG, "parseFaAction get empty params.");
            return "";
        }
        try {
            JSONObject json = new JSONObject(params);
            return json.getString("action");
        } catch (JSONException ex) {
            Log.warning(TAG, "parseFaAction get JSONException.");
            return "";
        }
    }

    /**
     * get the basic in intent.
     * @param intent Origin intent.
     * @param context Context
     * @return basic transfer intent.
     */
    public static Intent buildBaseIntent(Intent intent, Context context) {
        // Without a context the original intent is returned unchanged, without the FA marker or
        // package.
        if (context == null) {
            return intent;
        }
        // Copies the intent so the caller's instance is not modified.
        Intent target = new Intent(intent);
        target.putExtra(EXTRA_FROM_FA, true);
        target.setPackage(context.getPackageName());
        return target;
    }
}
