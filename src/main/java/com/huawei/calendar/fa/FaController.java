/*
 * Sends refresh requests for FA cards to a form-provider ability in the app's own package and
 * keeps a retry record for each request that fails to start. Each trigger builds an explicit
 * intent and passes it to startAbilitySafely; on failure it writes an entry to the
 * "resendFaCardDataSp" preferences, and on success it removes the entry under the same key.
 * checkResendFaCardBySp later reads every entry and replays it, turning stored JSON back into an
 * intent through parseJsonToIntent. startAbilitySafely holds back date-change requests while the
 * screen is off and, on IllegalStateException, retries through a foreground provider or queues the
 * intent in CalendarApplication until unlock.
 */
package com.huawei.calendar.fa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.google.gson.Gson;
import com.huawei.android.os.UserHandleEx;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.ohos.localability.AbilityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends refresh requests to FA cards and resends the ones that failed.
 */
public class FaController {
    /**
     * FA action data changed
     */
    public static final String TRIGGER_ACTION = "fa.related.data.changed.event";

    /**
     * FA action local calendar settings changed
     */
    public static final String LOCAL_CALENDAR_ACTION = "fa.related.local.calendar.settings.changed.event";

    /**
     * FA action recess
     */
    public static final String RECESS_ACTION = "fa.related.recess.settings.changed.event";

    /**
     * FA action weekend
     */
    public static final String WEEKEND_ACTION = "fa.related.weekend.settings.changed.event";

    /**
     * FA action fistWeek
     */
    public static final String FIST_WEEK_ACTION = "fa.related.fist.week.settings.changed.event";

    public static final String FA_USER_TIME_ZONE_CHANGED = "fa_user_timezone_change";

    /**
     * FA action agenda
     */
    public static final String FA_REQ_AGENDA_ACTION = "fa_agenda_req";

    /**
     * FA recess
     */
    public static final String FA_RECESS_ACTION = "fa_recess_req";

    /**
     * FA invalid date
     */
    public static final int INVALID_DATE = -1;

    /**
     * FA form id
     */
    public static final int INVALID_FORM_ID = -1;

    /**
     * FA form agenda agenda form id
     */
    public static final String REQ_AGENDA_MONTH_FORM_ID = "reqFormId";

    /**
     * FA agenda month
     */
    public static final String REQ_AGENDA_MONTH = "monthForAgenda";

    /**
     * FA agenda year
     */
    public static final String REQ_AGENDA_YEAR = "yearForAgenda";
    /**
     * Used both as the agenda intent action and as the preference key for a failed agenda request,
     * so only the latest failed agenda request is kept.
     */
    private static final String AGENDA_DATA_ACTION = "androidAgenda";
    /**
     * Intent action for important-date card refreshes; those refreshes are retried by dateId
     * rather than by stored intent JSON.
     */
    private static final String IMPORTANT_DAY_ACTION = "androidImportantDayAction";
    /**
     * Default target ability; every trigger and every replayed agenda or extra-action request is
     * aimed at this class in the app's own package.
     */
    private static final String FA_LISTENER_ELEMENT_CLASS_NAME =
            "com.huawei.ohos.calendar.FormInfoProviderServiceAbility";
    /**
     * Target used only by startForegroundAbilitySafely after the default start throws
     * IllegalStateException.
     */
    private static final String FA_LISTENER_ELEMENT_CLASS_FOREGROUND_NAME =
            "com.huawei.ohos.calendar.FormInfoProviderForegroundServiceAbility";
    /**
     * Extra that names the sub-action. In the extra-action trigger it is also the retry key, and
     * startAbilitySafely reads it to hold back DATE_CHANGED requests while the screen is off.
     */
    private static final String EXTRA_ACTION = "extra_action";
    private static final String TAG = FaController.class.getSimpleName();
    /**
     * Fixed preference key for a failed important-date refresh, whose value is a dateId. It is
     * also the prefix of that request's extra action: formId 7 gives "resendImportantDateKey7".
     */
    private static final String RESEND_IMPORTANT_DATE_KEY = "resendImportantDateKey";
    /**
     * Same string as the platform DATE_CHANGED broadcast action; when passed as the extra action,
     * startAbilitySafely checks it against screen state.
     */
    private static final String RESEND_KEY_DATE_CHANGED = "android.intent.action.DATE_CHANGED";
    /**
     * Preferences file shared by saveToSp, removeFormSp and checkResendFaCardBySp; keys are retry
     * keys, and values are intent JSON or a dateId.
     */
    private static final String RESEND_FACARD_DATA_SP = "resendFaCardDataSp";
    /**
     * These four JSON keys are written by parseIntentToJson and required or read by
     * parseJsonToIntent, so changing one makes entries that are already stored unreadable. They
     * match IntentBean's field names.
     */
    private static final String JSON_KEY_ABILITY_NAME = "mAbilityName";
    private static final String JSON_KEY_ACTION = "mAction";
    private static final String JSON_KEY_FLAGS = "mFlag";
    private static final String JSON_KEY_EXTRAS = "mExtras";
    private static final List<String> SKIP_ACTIONS;

    static {
        // System broadcast actions gathered at class load; the list cannot be reached from outside
        // this class.
        SKIP_ACTIONS = new ArrayList<>();
        SKIP_ACTIONS.add(Intent.ACTION_TIMEZONE_CHANGED);
        SKIP_ACTIONS.add(RESEND_KEY_DATE_CHANGED);
        SKIP_ACTIONS.add(Intent.ACTION_TIME_CHANGED);
        SKIP_ACTIONS.add(Intent.ACTION_LOCALE_CHANGED);
        SKIP_ACTIONS.add(Intent.ACTION_PROVIDER_CHANGED);
    }

    /**
     * Context used to resolve the package name, preferences, power state and ability starts; most
     * paths check it for null and return early.
     */
    private Context mContext;

    /**
     * @param context Context
     */
    public FaController(Context context) {
        mContext = context;
    }

    /**
     * triggerFaEvent for agenda card
     *
     * @param currentTime   currentTime
     * @param eventInfo     eventInfo
     * @param formId        refresh card formId
     */
    public void triggerFaEvent(long currentTime, long eventInfo, int formId) {
        // Extras are placed before the null check, so a null context just drops the request
        // without saving anything.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CurrentTime", currentTime);
        intent.putExtra("EventInfo", eventInfo);
        intent.putExtra(REQ_AGENDA_MONTH_FORM_ID, formId);
        if (mContext == null) {
            Log.info(TAG, "mContext is null");
            return;
        }
        String pkgName = mContext.getPackageName();

        ComponentName componentName = new ComponentName(pkgName, FA_LISTENER_ELEMENT_CLASS_NAME);
        intent.setComponent(componentName);
        intent.setAction(AGENDA_DATA_ACTION);

        Log.info(TAG, "triggerFaEvent currentTime: " + currentTime + ", eventInfo: " + eventInfo);

        // A failed start stores this intent as JSON under AGENDA_DATA_ACTION for
        // checkResendFaCardBySp to replay. A success clears any older pending agenda retry so it
        // is not replayed later.
        if (!startAbilitySafely(intent)) {
            String json = parseIntentToJson(intent, FA_LISTENER_ELEMENT_CLASS_NAME, AGENDA_DATA_ACTION);
            saveToSp(AGENDA_DATA_ACTION, json);
        } else {
            removeFormSp(AGENDA_DATA_ACTION);
        }
    }

    /**
     * triggerFaEvent with an extra action
     *
     * @param actionExtra actionExtra
     * @param intent      Intent
     * @param from        caller description for logging
     */
    public void triggerFaEvent(String actionExtra, Intent intent, String from) {
        // Changes the caller's intent in place: its component, action and EXTRA_ACTION extra are
        // overwritten.
        if (intent == null || mContext == null) {
            Log.info(TAG, "target or mContext is null");
            return;
        }
        String pkgName = mContext.getPackageName();
        ComponentName componentName = new ComponentName(pkgName, FA_LISTENER_ELEMENT_CLASS_NAME);
        intent.setComponent(componentName);
        intent.setAction(TRIGGER_ACTION);
        intent.putExtra(EXTRA_ACTION, actionExtra);

        Log.info(TAG, "triggerFaEvent extra action:" + actionExtra + ", from: " + from);

        // Keyed by actionExtra, so each distinct extra action keeps at most one pending retry, and
        // a later success for the same extra action clears it.
        if (!startAbilitySafely(intent)) {
            String json = parseIntentToJson(intent, FA_LISTENER_ELEMENT_CLASS_NAME, TRIGGER_ACTION);
            saveToSp(actionExtra, json);
        } else {
            removeFormSp(actionExtra);
        }
    }

    /**
     * @param currentDate currentDate
     */
    public void triggerFaEvent(DateInfo currentDate) {
        // Stores an empty dateId if the start fails.
        triggerFaEvent(currentDate, "");
    }

    /**
     * triggerFaEvent for important date card
     *
     * @param currentDate DateInfo
     * @param dateId      dateId
     */
    public void triggerFaEvent(DateInfo currentDate, String dateId) {
        if (currentDate == null) {
            return;
        }
        // Changes the passed DateInfo before serializing it. An unchanged contact birthday gets
        // its name wrapped in the somebody_birthday string, while a changed contact keeps the raw
        // name.
        if (currentDate.isBirthday()) {
            String dateName =
                    currentDate.isContactChanged()
                            ? currentDate.getDateName()
                            : mContext.getResources()
                            .getString(R.string.somebody_birthday, currentDate.getDateName());
            currentDate.setDateName(dateName);
        }

        Log.info(TAG, "triggerFaEvent important date formId : " + currentDate.getFormId());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("formId", currentDate.getFormId());
        // The whole DateInfo travels as a single Gson JSON string extra.
        intent.putExtra("importantDayInfo", new Gson().toJson(currentDate));
        intent.putExtra(EXTRA_ACTION, RESEND_IMPORTANT_DATE_KEY + currentDate.getFormId());
        ComponentName componentName = new ComponentName(mContext.getPackageName(), FA_LISTENER_ELEMENT_CLASS_NAME);
        intent.setComponent(componentName);
        intent.setAction(IMPORTANT_DAY_ACTION);
        // Unlike the other triggers, a failure stores only dateId under one fixed key. A second
        // failure overwrites the first, and checkResendFaCardBySp hands the value to
        // CardUtils.updateImportantDate instead of rebuilding this intent.
        if (!startAbilitySafely(intent)) {
            saveToSp(RESEND_IMPORTANT_DATE_KEY, dateId);
        } else {
            removeFormSp(RESEND_IMPORTANT_DATE_KEY);
        }
    }

    /**
     * Serializes the ability name, action, nonzero flags and every extra into one JSON object. The
     * component's package is not stored because parseJsonToIntent attaches the current package
     * again. A null intent gives "{}", and an exception is logged while the fields already written
     * are still returned.
     */
    private String parseIntentToJson(Intent intent, String name, String action) {
        JSONObject jsonObject = new JSONObject();
        if (intent == null) {
            Log.warning(TAG, "parseIntentToJson intent is null!");
            return jsonObject.toString();
        }
        try {
            jsonObject.put(JSON_KEY_ABILITY_NAME, name);
            jsonObject.put(JSON_KEY_ACTION, action);
            if (intent.getFlags() != 0) {
                jsonObject.put(JSON_KEY_FLAGS, intent.getFlags());
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.keySet() != null) {
                JSONObject bundleJson = new JSONObject();
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    // Extras keep their JSON type here. parseJsonToIntent restores long and int
                    // values and reads every other extra back with getString.
                    bundleJson.put(key, bundle.get(key));
                }
                jsonObject.put(JSON_KEY_EXTRAS, bundleJson);
            }
        } catch (JSONException ex) {
            Log.error(TAG, "parseIntentToJson JSONException action: " + action);
        } catch (Exception ex) {
            Log.error(TAG, "parseIntentToJson catch an Exception! class: " + ex.getClass());
        }
        return jsonObject.toString();
    }

    /**
     * Removes one retry entry; apply() writes the change to disk in the background.
     */
    private void removeFormSp(String actionExtra) {
        if (mContext != null) {
            SharedPreferences preferences =
                    mContext.getSharedPreferences(RESEND_FACARD_DATA_SP, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(actionExtra);
            editor.apply();
            Log.info(TAG, "removeFormSp key: " + actionExtra);
        } else {
            Log.error(TAG, "removeFormSp failed, mContext is null");
        }
    }

    /**
     * @param key   key of fa card
     * @param value value of fa card
     */
    private void saveToSp(String key, String value) {
        // A null key is refused. A null value is stored as "", which resendNormalFaCard later
        // treats as invalid and deletes without resending.
        if (mContext == null) {
            Log.error(TAG, "saveToSp error,context is null");
            return;
        }
        if (key == null) {
            Log.error(TAG, "saveToSp error, key is null");
            return;
        }

        if (value == null) {
            value = "";
        }
        Log.info(TAG, "send FA trigger failed, save to sp, key is : " + key);

        SharedPreferences preferences =
                mContext.getSharedPreferences(RESEND_FACARD_DATA_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * checkResendFaCardBySp
     */
    public synchronized void checkResendFaCardBySp() {
        if (mContext == null) {
            Log.error(TAG, "checkReSendFaCardBySp error, context is null");
            return;
        }
        SharedPreferences preferences =
                mContext.getSharedPreferences(RESEND_FACARD_DATA_SP, Context.MODE_PRIVATE);
        Map<String, ?> mapSp = preferences.getAll();
        for (Map.Entry<String, ?> entry : mapSp.entrySet()) {
            String extraAction = String.valueOf(entry.getKey());
            String json = String.valueOf(entry.getValue());
            // The important-date entry holds a dateId, not intent JSON, so it goes to
            // CardUtils.updateImportantDate; this method does not remove that entry itself.
            if (RESEND_IMPORTANT_DATE_KEY.equals(extraAction)) {
                Log.info(TAG, "begin refresh important card : " + json);
                CardUtils.updateImportantDate(mContext, json);
            } else {
                resendNormalFaCard(extraAction, json);
            }
        }
    }

    /**
     * Empty or unparseable entries are deleted for good. An entry whose start fails again is kept
     * for the next check, and only a successful start removes it.
     */
    private void resendNormalFaCard(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Log.error(TAG, "resendNormalFaCard key or value is null! value: " + value);
            removeFormSp(key);
            return;
        }

        Optional<Intent> targeIntent = parseJsonToIntent(key, value);
        if (!targeIntent.isPresent()) {
            Log.error(TAG, "resendNormalFaCard intent is null!");
            removeFormSp(key);
            return;
        }

        boolean ret = startAbilitySafely(targeIntent.get());
        Log.info(TAG, "refresh agenda card extra_action: " + key + ", result: " + ret);
        if (ret) {
            removeFormSp(key);
        }
    }

    /**
     * Rebuilds an intent from parseIntentToJson output, aimed at the stored class name in the
     * current package. Returns empty if a required key is missing or blank, or if the JSON cannot
     * be parsed.
     */
    private Optional<Intent> parseJsonToIntent(String key, String value) {
        Intent intent = new Intent();
        try {
            JSONObject jsonObject = new JSONObject(value);
            if (!jsonObject.has(JSON_KEY_ABILITY_NAME) || !jsonObject.has(JSON_KEY_ACTION)) {
                Log.error(TAG, "parseJsonToIntent jsonObject has not key!");
                return Optional.empty();
            }
            String name = jsonObject.getString(JSON_KEY_ABILITY_NAME);
            String action = jsonObject.getString(JSON_KEY_ACTION);
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(action)) {
                Log.error(TAG, "parseJsonToIntent abilityName or action is null! action: " + action);
                return Optional.empty();
            }
            String pkgName = mContext.getPackageName();
            ComponentName componentName = new ComponentName(pkgName, name);
            intent.setComponent(componentName);
            intent.setAction(action);
            if (jsonObject.has(JSON_KEY_FLAGS)) {
                // Flags are added only when nonzero, the same rule parseIntentToJson uses when
                // writing them.
                int flags = jsonObject.getInt(JSON_KEY_FLAGS);
                if (flags != 0) {
                    intent.addFlags(flags);
                }
            }
            if (jsonObject.has(JSON_KEY_EXTRAS)) {
                JSONObject bundleJson = jsonObject.getJSONObject(JSON_KEY_EXTRAS);
                Iterator<String> iterator = bundleJson.keys();
                String bundleKey;
                while (iterator.hasNext()) {
                    bundleKey = iterator.next();
                    Object bundleValue = bundleJson.get(bundleKey);
                    // Numeric extras are restored by type: a JSON Long becomes a long, and
                    // CurrentTime and EventInfo are always longs. For example,
                    // {"CurrentTime":5000000000,"EventInfo":0,"reqFormId":5} gives long
                    // 5000000000, long 0 (though 0 parses as Integer) and int 5.
                    if (bundleValue instanceof Number && (bundleValue instanceof Long
                            || "CurrentTime".equals(bundleKey) || "EventInfo".equals(bundleKey))) {
                        intent.putExtra(bundleKey, ((Number) bundleValue).longValue());
                    } else if (bundleValue instanceof Integer) {
                        intent.putExtra(bundleKey, ((Integer) bundleValue).intValue());
                    } else {
                        // Any other value, such as a boolean or a double, comes back as its string
                        // form, so true is restored as "true".
                        intent.putExtra(bundleKey, bundleJson.getString(bundleKey));
                    }
                }
            }
        } catch (JSONException ex) {
            Log.error(TAG, "parseJsonToIntent catch a JSONException! key: " + key + ", value: " + value);
            return Optional.empty();
        } catch (Exception ex) {
            // Other exceptions are logged, and the intent built so far is still returned.
            Log.error(TAG, "parseJsonToIntent catch an Exception! class: " + ex.getClass());
        }
        return Optional.of(intent);
    }

    /**
     * send Fa by intent
     *
     * @param intent intent
     * @return boolean true, start success; false, start failed.
     */
    public boolean startAbilitySafely(Intent intent) {
        if (intent == null) {
            Log.error(TAG, "startAbilitySafely intent is null!");
            return false;
        }
        try {
            String extraAction = IntentUtils.getStringExtra(intent, EXTRA_ACTION);
            // A DATE_CHANGED request with the screen off counts as a failure, so the caller stores
            // it for a later replay instead of sending it now.
            if (TextUtils.equals(extraAction, RESEND_KEY_DATE_CHANGED) && !isScreenOn(mContext)) {
                Log.info(TAG, "startAbilitySafely screen off, don't send DATE_CHANGED");
                return false;
            }
            AbilityUtils.startAbility(mContext, intent);
            return true;
        } catch (IllegalStateException ex) {
            Log.error(TAG, "startAbility get Exception, try startForegroundAbility.");
            // IllegalStateException is the only exception that leads to the foreground retry;
            // others return false.
            return startForegroundAbilitySafely(intent);
        } catch (SecurityException | IllegalArgumentException ex) {
            Log.error(TAG, " startAbility get exception.");
        } catch (Exception ex) {
            Log.error(TAG, " startAbility get base exception.");
        }
        return false;
    }

    /**
     * With the screen on, this overwrites the intent's component with the foreground provider
     * class before starting it. With the screen off, the unchanged intent is queued in
     * CalendarApplication and false is returned, so callers also store a retry.
     */
    private boolean startForegroundAbilitySafely(Intent intent) {
        if (mContext == null) {
            Log.info(TAG, "mContext is null");
            return false;
        }

        if (isScreenOn(mContext)) {
            try {
                String pkgName = mContext.getPackageName();
                ComponentName componentName =
                        new ComponentName(pkgName, FA_LISTENER_ELEMENT_CLASS_FOREGROUND_NAME);
                intent.setComponent(componentName);
                AbilityUtils.startForegroundAbility(mContext, intent);
                return true;
            } catch (SecurityException | IllegalArgumentException | IllegalStateException ex) {
                Log.error(TAG, "startForegroundAbility get exception.");
            } catch (Exception ex) {
                Log.error(TAG, "startForegroundAbility get base exception.");
            }
        } else {
            Log.warning(TAG, "startForegroundAbilitySafely because screen off, "
                + "delay this refresh until unlock");
            CalendarApplication.addRefreshIntentMap(intent);
        }
        return false;
    }

    /**
     * A null context or a missing PowerManager counts as screen off.
     */
    private boolean isScreenOn(Context context) {
        if (context == null) {
            Log.warning(TAG, "isScreenOn, context is null!");
            return false;
        }
        PowerManager pm = context.getSystemService(PowerManager.class);
        if (pm == null) {
            Log.warning(TAG, "isScreenOn, pm is null!");
            return false;
        }
        boolean isOn = pm.isScreenOn();
        Log.info(TAG, "isScreenOn : " + isOn);
        return isOn;
    }

    /**
     * Whether the given action should be skipped
     *
     * @return boolean, currently always false
     */
    public boolean needSkipAction(String action) {
        return false;
    }

    /**
     * If userId is equal ownerId
     *
     * @return boolean, true is owner, false is not
     */
    public static boolean isOwnerUser() {
        // The calling process counts as the owner when its user id is 0, the primary user on
        // Android.
        return UserHandleEx.myUserId() == 0;
    }
}
