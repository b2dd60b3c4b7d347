package com.android.calendar.hap.subscription;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.lang.UCharacter;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.calendars.CalendarDataLoader;
import com.android.calendar.hap.subscription.icu4j.ICU4JFactory;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.calendar.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionUtils {
    // calendar id regirst to server
    public static final String SERVER_CALENDAR_ID = "1";
    // default return code of response head
    public static final int RESPONSE_CODE_HEAD_VERSION = 20000;
    // response successful code
    public static final int RESPONSE_CODE_SUCCESS = 0;
    // response error cause by holiday information need update
    public static final int RESPONSE_CODE_HOLIDAY_INFO_FORMER_VERSION = 20001;
    // response error cause by calendar list need update
    public static final int RESPONSE_CODE_CALENDAR_LIST_FORMER_VERSION = 20002;
    // response error cause by calendar data need update
    public static final int RESPONSE_CODE_CALENDAR_DATA_FORMER_VERSION = 20003;
    // response error cause by country list need update
    public static final int RESPONSE_CODE_COUNTRY_LIST_FORMER_VERSION = 20010;
    // response error cause by inner error on server
    public static final int RESPONSE_CODE_EXCEPTION_SERVER_INNER_ERROR = 30000;
    // response error cause by server busy
    public static final int RESPONSE_CODE_EXCEPTION_SERVER_BUSY = 100002;
    // response error cause by request time out
    public static final int RESPONSE_CODE_EXCEPTION_TIME_OUT = 100003;
    // response error cause by network error
    public static final int RESPONSE_CODE_EXCEPTION_NETWORK_ERROR = 100004;
    // response error cause by param lack
    public static final int RESPONSE_CODE_EXCEPTION_PARAM_LACK = 200001;
    // response error cause by param format error
    public static final int RESPONSE_CODE_EXCEPTION_PARAM_ERROR = 200002;
    // the filed name of the response result code
    public static final String RESPONSE_RESULT_CODE_KEY = "resultcode";
    // holiday information default file name
    public static final String HOLIDAY_INFO_DEFAULT_FILE_NAME = "default";
    // shared preferences name
    private static final String SUBSCRIPTION_PREFERENCES_NAME = "subscription_settings_preferences";
    // shared preference key : recess display of which year
    public static final String KEY_CHINESE_RECESS_YEAR = "subscription_chinese_recess_display_year";
    // shared preference key : recess json string
    public static final String KEY_CHINESE_RECESS = "subscription_chinese_recess_display";
    // shared preference key : recess json version
    public static final String KEY_CHINESE_RECESS_VERSION_CODE =
            "subscription_chinese_recess_version_code";
    // shared preference key : display calendar id
    public static final String KEY_CALENDAR_DISPLAY_ID = "subscription_calendar_display_id";
    // shared preference key: calednar display format is regular
    public static final String KEY_CALENDAR_DISPLAY_FORMAT_REGULAR =
            "subscription_calendar_display_format_regular";
    // shared preference key : display country code for holiday information
    public static final String KEY_HOLIDAY_DISPLAY_COUNTRY = "subscription_holiday_display_country";
    // shared preference key : cloud config server update node url
    public static final String KEY_SERVER_NODE_URL = "subscription_server_node_url";
    // shared preference key : node information saved time
    public static final String KEY_SERVER_NODE_URL_SAVE_TIME = "subscription_server_node_url_save_time";
    // shared preference key : auto update protocol open button
    public static final String KEY_USER_AGREE_AUTO_UPDATE_SUBSCRIBE = "subscription_user_agree_auto_update";
    // shared preference key : user open the button after receive the network dialog first time when install calendar
    public static final String KEY_USER_FRIST_AGREE_AUTO_UPDATE_SUBSCRIBE = "subscription_user_frist_agree_auto_update";
    // shared preference key : user connect to the network and need download notification
    public static final String KEY_CONNECT_DOWNLOAD = "subscription_key_connect_download";
    // shared preference key : whether show dialog when user's phone connect to the network first time
    public static final String KEY_SUB_NETWORK_SHOW_DIALOG = "subscription_to_network_has_shown";
    // shared preference key : whether it is first in when user turn to subscription activity
    public static final String KEY_FIRST_IN_SUBSCRIPTION = "subscription_first_in_subscription";
    // shared preference key : current sim or not
    public static final String SIM_STATE = "current_sime_state";
    // the recess information start from which year
    public static final int RECESS_START_YEAR = 2013;
    // return code indicate the holiday information need update
    public static final int NEED_DOWNLOAD = 1;
    // return code indicate the holiday information don't need update
    public static final int NO_NEED_DOWNLOAD = 0;
    // return code indicate the refresh ERROR
    public static final int NET_ERR0R = -1;
    // download file folder of calendars
    public static final String CALENDAR_FILE_DIRECTORY = "/Calendar/calendars";
    // download file folder of holidays
    public static final String HOLIDAY_FILE_DIRECTORY = "/Calendar/holidays";
    // calendar list version upload key
    public static final String CALENDAR_CHECK_LIST_VERSION_POST_KEY = "listVer";
    // one calendar data version upload key
    public static final String CALENDAR_CHECK_DATA_VERSION_POST_KEY = "calVer";
    // one calendar id upload key
    public static final String CALENDAR_DOWNLOAD_POST_KEY = "calID";
    // one country list version upload key
    public static final String HOLIDAY_CHECK_COUNTRY_LIST_VERSION_POST_KEY = "listVer";
    // one holiday data version upload key
    public static final String HOLIDAY_CHECK_HOLIDAY_VERSION_POST_KEY = "icalVer";
    // one request a holiday file upload key
    public static final String HOLIDAY_DOWNLOAD_HOLIDAY_INFO_POST_KEY = "cc";
    // config id of the recess information on the config server
    public static final String CONFIG_SERVER_RECESS_CONFIG_ID = "com.huawei.configplatform_calendar_holidayInfo";
    // update server node and update time path
    public static final String CONFIG_SERVER_UPDATE_PATH = "/servicesupport/updateserver/data/";
    // refresh calendar list path
    public static final String CALENDAR_CHECK_LIST_VERSION_PATH = "/servicesupport/calendar/getCalListUpdate.do";
    // refresh one calendar data path
    public static final String CALENDAR_CHECK_DATA_VERSION_PATH = "/servicesupport/calendar/getCalfileUpdate.do";
    // refresh holiday country list path
    public static final String HOLIDAY_CHECK_COUNTRY_LIST_VERSION_PATH = "/servicesupport/calendar/getCLUpdate.do";
    // refresh holiday country list test path
    public static final String HOLIDAY_CHECK_COUNTRY_LIST_VERSION_TEST_PATH = "/servicesupport/calendar/getCLUpdate.do";
    // refresh one holiday data path
    public static final String HOLIDAY_CHECK_HOLIDAY_VERSION_PATH = "/servicesupport/calendar/geticalUpdate.do";
    // refresh one holiday data test path
    public static final String HOLIDAY_CHECK_HOLIDAY_VERSION_TEST_PATH = "/servicesupport/calendar/geticalUpdate.do";
    // request a one calendar id
    public static final String CALENDAR_DOWNLOAD_DATA_FILE_PATH = "/servicesupport/calendar/getCalfile.do";
    // request holiday country list
    public static final String HOLIDAY_DOWNLOAD_COUNTRY_LIST_PATH = "/servicesupport/calendar/getCountryList.do";
    // request holiday country list test path
    public static final String HOLIDAY_DOWNLOAD_COUNTRY_LIST_TEST_PATH = "/servicesupport/calendar/getCountryList.do";
    // request one holiday data
    public static final String HOLIDAY_DOWNLOAD_HOLIDAY_INFO_PATH = "/servicesupport/calendar/getiCal.do";
    // request one holiday data test path
    public static final String HOLIDAY_DOWNLOAD_HOLIDAY_INFO_TEST_PATH = "/servicesupport/calendar/getiCal.do";
    // request calendar list
    public static final String CALENDAR_DOWNLOAD_LIST_PATH = "/servicesupport/calendar/getCalendarList.do";
    /**
     * COTA parameters loaded broadcast
     */
    public static final String COTA_PARA_LOADED = "com.huawei.settingsprovider.cota_para_loaded";
    /** the action of broadcast : calendar server callback */
    public static final String ACTION_BROADCAST_CALENDAR_CALLBACK =
            "com.android.calendar.subscription.download.calendar.callback";
    /** the action of broadcast : holiday server callback */
    public static final String ACTION_BROADCAST_HOLIDAY_CALLBACK =
            "com.android.calendar.subscription.download.holiday.callback";
    /** the action of broadcast : display language has changed */
    public static final String ACTION_BROADCAST_CONFIGURATION_CHANGED =
            "android.intent.action.CONFIGURATION_CHANGED";
    /** the action of broadcast : refresh the calendar view */
    public static final String ACTION_BROADCAST_REFRESH_VIEW =
            "com.android.calendar.view.refresh";
    /** the action of broadcast : send synchronizes broadcast to other apps */
    public static final String ACTION_BROADCAST_NOTIFY_OTHER_APP =
            "com.android.calendar.downloaddatafinish";
    /** the action of notification: offline data update notification */
    public static final String ACTION_NOTIFICATION_HOLIDAY_UPDATE =
            "com.android.calendar.subscription.notification.holiday";
    private static final String TAG = "SubscriptionUtils";
    // Default Mount(-1)
    private static final int DEFAULT_NUMBER = -1;
    // Default Ten(10).
    private static final int TEN = 10;
    // Default hundred Mount(100)
    private static final int HUNDRED = 100;
    // Default thousand Mount(1000)
    private static final int THOUSAND = 1000;
    // Default instance initial capacity: 3
    public static final int INITIAL_CAPACITY_THREE = 3;
    // Default instance initial capacity: 5
    public static final int INITIAL_CAPACITY_FIVE = 5;
    // Default instance initial capacity: 4
    public static final int INITIAL_CAPACITY_FORE = 4;
    // Default instance initial capacity: 6
    public static final int INITIAL_CAPACITY_SIX = 6;
    // Default array index: 1
    public static final int ARRAY_INDEX_ONE = 1;
    // Default array index: 2
    public static final int ARRAY_INDEX_TWO = 2;
    // Default array index: 3
    public static final int ARRAY_INDEX_THREE = 3;
    // Default array index: 4
    public static final int ARRAY_INDEX_FORE = 4;
    // Default array index: 5
    public static final int ARRAY_INDEX_FIVE = 5;
    // lock object
    private static final byte[] LOCK = new byte[0];
    // shared key: The china check state is changed by user
    public static final String KEY_CHINA_CHECK_STATUS_USER_CHANGED = "key_china_check_state_user_changed";
    // shared key: The taiwan check state is changed by user
    public static final String KEY_TW_CHECK_STATUS_USER_CHANGED = "key_tw_check_state_user_changed";
    // shared key: The hongkong check state is changed by user
    public static final String KEY_HK_CHECK_STATUS_USER_CHANGED = "key_hk_check_state_user_changed";
    // shared key: The macao check state is changed by user
    public static final String KEY_MO_CHECK_STATUS_USER_CHANGED = "key_mo_check_state_user_changed";
    // Netherlands country ISO
    private static final String HELAN_COUNTRYISO = "NL";
    /**
     * all the no calendar special id.
     */
    public static final String CALENDAR_ID_NO_CALENDAR_SELECTED = "0000";

    public static final String CALENDAR_ID_DEFAULT = "-0001";

    public static final String CALENDAR_ID_CHINESE_LUNAR = "0001";

    public static final String CALENDAR_ID_ISLAMIC_ARABIC = "0010";

    public static final String CALENDAR_ID_ISLAMIC_CHINESE = "0011";

    public static final String CALENDAR_ID_ISLAMIC_ENGLISH = "0012";

    public static final String CALENDAR_ID_BUDDHIST = "0013";

    public static final String CALENDAR_ID_PERSIAN = "0014";

    public static final String CALENDAR_ID_KOREAN = "0015";

    public static final String CALENDAR_ID_JAPANESE = "0016";

    public static final String CALENDAR_ID_HEBREW = "0017";

    public static final String CALENDAR_ID_INDIAN = "0018";

    public static final String CALENDAR_ID_ISLAMIC = "0019";

    public static final String KEY_HOLIDAY_DATA_INFO_VERSION =
            "subscription_holiday_data_info_version_";

    public static final String KEY_CALENDAR_DATA_INFO_VERSION =
            "subscription_calendar_data_info_version_";


    public static final String KEY_HOLIDAY_COUNTRY_LIST_VERSION =
            "subscription_holiday_country_list_version";

    public static final String KEY_CALENDAR_LIST_VERSION =
            "subscription_calendar_list_version";

    public static final String KEY_LAST_SIM_CARD_CC= "preferences_last_sim_card_country_code";

    public static final int MESSAGE_SAVE_SHAREDPREFERENCES_COMPLETED = 10001;
    /**
     * Queue of pending string-set writes. Only the head task runs. When it finishes it posts
     * MESSAGE_SAVE_SHAREDPREFERENCES_COMPLETED, and only then is it removed and the next one
     * started. Writes to the same key therefore land in the order they were queued.
     */
    private static LinkedList<Thread> sSharedPrefTaskList = new LinkedList<Thread>();
    private static Handler sTaskHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Log.error(TAG, "handleMessage msg is null");
                return;
            }
            switch (msg.what) {
            case MESSAGE_SAVE_SHAREDPREFERENCES_COMPLETED:
                startNextTask();
                break;
            default:
                Log.info(TAG, "handleMessage default do nothing");
                break;
            }
            super.handleMessage(msg);
        }

        // Runs on the main looper after a task reports completion. The finished head is dropped
        // first, so getFirst() is the oldest task still waiting. The isAlive() check keeps a
        // thread from being started twice, which Thread would reject.
        private void startNextTask() {
            if (!sSharedPrefTaskList.isEmpty()) {
                sSharedPrefTaskList.removeFirst();
            }
            if (!sSharedPrefTaskList.isEmpty()) {
                Thread task = sSharedPrefTaskList.getFirst();
                if (task != null && !task.isAlive()) {
                    task.start();
                }
            }
        }
    };
    /**
     * One queued string-set write. The values are copied at construction, so changes the caller
     * makes to its set afterwards are not saved. A null set stays null, and putStringSet with null
     * removes the key.
     */
    public static class MyTask extends Thread {
        private String mKey;
        private Set<String> mValues;
        private Context mContext;
        MyTask(Context context, String key, Set<String> values) {
            this.mContext = context;
            this.mKey = key;
            if (values != null) {
                this.mValues = new HashSet<String>(values);
            }
        }
        @Override
        public void run() {
            SharedPreferences.Editor editor = getSubScriptionSharedPreferences(mContext).edit();
            editor.putStringSet(mKey, mValues);
            editor.apply();
            // Must run after apply(). This message is the only thing that advances the queue, so a
            // task that skipped it would block every later write.
            sTaskHandler.sendEmptyMessage(MESSAGE_SAVE_SHAREDPREFERENCES_COMPLETED);
        }
    };

    private SubscriptionUtils() {
    }

    /**
     * Get local SharedPreferences of subscription. It will return the instance
     * of sharedPreferences.
     *
     * @param context OnreceiveListener subscription context
     * @return Subscription occasion sharedPreferences.
     */
    public static SharedPreferences getSubScriptionSharedPreferences(Context context) {
        return context.getSharedPreferences(SUBSCRIPTION_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        return getStringSetSafely(context, key, defValue);
    }

    /**
     * Returns a copy, so callers can modify the result without touching the set instance held by
     * SharedPreferences. When the key is missing and defValue is null, the result is null.
     */
    public static Set<String> getStringSetSafely(
            Context context, String key, Set<String> defValue) {
        Set<String> retSet = getSubScriptionSharedPreferences(context)
                .getStringSet(key, defValue);
        return (retSet == null) ? null :(new HashSet<String>(retSet));
    }

    /**
     * A task is started here only when the queue was empty beforehand. Otherwise it waits until
     * every earlier task has posted its completion message.
     */
    public static void setStringSet(Context context, String key, Set<String> value) {
        MyTask task = new MyTask(context, key, value);
        boolean wasTaskListEmpty = sSharedPrefTaskList.isEmpty();
        sSharedPrefTaskList.add(task);
        if (wasTaskListEmpty) {
           task.start();
        }
    }

    /**
     * Read-modify-write. The stored set, or defValue, or a new empty set, gets the addition, and
     * the whole set is queued for writing. Two quick calls each read before the earlier write is
     * queued, so the later one can overwrite the earlier addition.
     */
    public static void addStringToSet(Context context, String key, Set<String> defValue, String addition) {
        Set<String> targetSet = getStringSet(context, key, defValue);
        if (targetSet == null) {
            targetSet = new HashSet<String>();
        }
        targetSet.add(addition);
        setStringSet(context, key, targetSet);
    }

    /**
     * A null context or empty key returns defValue without touching preferences. The other getters
     * below follow the same rule.
     */
    public static String getString(Context context, String key, String defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }

        return getSubScriptionSharedPreferences(context).getString(
                key, defValue);
    }

    /**
     * A null value is ignored rather than stored, so removeString is the only way to clear a key.
     * apply() updates memory at once and writes to disk in the background.
     */
    public static void setString(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        SharedPreferences.Editor editor = getSubScriptionSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void removeString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getSubScriptionSharedPreferences(context).edit();
        editor.remove(key);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getSubScriptionSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getSubScriptionSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getSubScriptionSharedPreferences(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getSubScriptionSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getSubScriptionSharedPreferences(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getSubScriptionSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Get server full url.
     *
     * @param context subscription context
     * @param path server path
     * @return server full url
     */
    public static String getActualUrl(Context context, String path) {
        if (context == null || path == null) {
            return "";
        }
        String prefixUrl = getString(context, KEY_SERVER_NODE_URL,
                context.getResources().
                getString(R.string.service_hicloud_url));
        return prefixUrl + path;
    }

    /**
     * Get extra callback param.
     *
     * @param params String
     * @return Bundle extra callback param
     */
    public static Bundle convertStrArrayToBundle(String[] params) {
        Bundle extraBundle = null;
        if (params != null) {
            extraBundle = new Bundle();
            for (int i = 0; i < params.length; i++) {
                extraBundle.putString("download_extra_callback_param"
                        + i, params[i]);
            }
        }
        return extraBundle;
    }

    /**
     * Get the error code of the subscript callback param.
     *
     * @param result String
     * @return response code
     */
    public static int getResponseCode(String result) {
        int code = RESPONSE_CODE_HEAD_VERSION;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                code = json.getInt(RESPONSE_RESULT_CODE_KEY);
            } catch (JSONException e) {
                Log.error(TAG, "get response code fail, JSONException.");
                code = RESPONSE_CODE_EXCEPTION_SERVER_INNER_ERROR;
            }
        } else {
            code = RESPONSE_CODE_EXCEPTION_SERVER_INNER_ERROR;
        }
        return code;
    }

    /**
     * Judge whether the data version identical.
     *
     * @param tag Log param
     * @param code the error code of the subscript callback param
     * @return NEED_DOWNLOAD when the data need update, NO_NEED_DOWNLOAD when
     *         the version is the head, or NET_ERR0R on any error.
     */
    public static int getStateByResponseCode(String tag, int code) {
        int state = NET_ERR0R;
        switch (code) {
        case RESPONSE_CODE_SUCCESS:
            Log.info(tag, "response ok!");
            state = NEED_DOWNLOAD;
            break;
        case RESPONSE_CODE_HEAD_VERSION:
            Log.info(tag, "response ok, but the version is the head!");
            state = NO_NEED_DOWNLOAD;
            break;
        case RESPONSE_CODE_HOLIDAY_INFO_FORMER_VERSION:
            Log.info(tag, "holiday data need update!");
            state = NEED_DOWNLOAD;
            break;
        case RESPONSE_CODE_CALENDAR_LIST_FORMER_VERSION:
            Log.info(tag, "calendar list need update!");
            state = NEED_DOWNLOAD;
            break;
        case RESPONSE_CODE_CALENDAR_DATA_FORMER_VERSION:
            Log.info(tag, "calendar data need update!");
            state = NEED_DOWNLOAD;
            break;
        case RESPONSE_CODE_COUNTRY_LIST_FORMER_VERSION:
            state = NEED_DOWNLOAD;
            Log.info(tag, "country list need update!");
            break;
        // Every error and unknown code falls through with state still NET_ERR0R. The get*State
        // helpers only log, and their boolean results are not used.
        case RESPONSE_CODE_EXCEPTION_SERVER_BUSY:
            Log.error(tag, "error, server is busy!");
            break;
        case RESPONSE_CODE_EXCEPTION_TIME_OUT:
            getTimeOutState(tag);
            break;
        case RESPONSE_CODE_EXCEPTION_NETWORK_ERROR:
            getNetworkErrorState(tag);
            break;
        case RESPONSE_CODE_EXCEPTION_PARAM_LACK:
            getParamLackState(tag);
            break;
        case RESPONSE_CODE_EXCEPTION_PARAM_ERROR:
            getParamErrorState(tag);
            break;
        case RESPONSE_CODE_EXCEPTION_SERVER_INNER_ERROR:
            getInnerErrorState(tag);
            break;
        default:
            getDefaultState(tag);
            break;
        }
        return state;
    }

    private static boolean getTimeOutState(String tag) {
        Log.error(tag, "error, time out!");
        return false;
    }

    private static boolean getNetworkErrorState(String tag) {
        Log.error(tag, "error, network occur exception!");
        return false;
    }

    private static boolean getParamLackState(String tag) {
        Log.error(tag, "error, some parameter is lack or null!");
        return false;
    }

    private static boolean getParamErrorState(String tag) {
        Log.error(tag, "error, some parameter's format is wrong!");
        return false;
    }

    private static boolean getInnerErrorState(String tag) {
        Log.error(tag, "error, server occur an inner exception!");
        return false;
    }

    private static boolean getDefaultState(String tag) {
        Log.error(tag, "error, unknown exception!");
        return false;
    }

    /**
     * Valid means a non-empty action and extras that IntentUtils can read.
     */
    public static boolean isValidateIntent(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            Bundle extras = IntentUtils.getExtras(intent, TAG);
            if (extras != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the intent is null or carries no "download_state" extra.
     */
    public static int getDownloadStateCode(Intent intent) {
        int status = DEFAULT_NUMBER;
        if (intent != null) {
            status = IntentUtils.getIntExtra(intent,
                    "download_state", DEFAULT_NUMBER);
        }
        return status;

    }

    /**
     * dateValue holds digits as yyyyMMdd. For a value ending in 0315, monthDay = 15 and month =
     * 315 / 100 - 1 = 2. The year is the value / 10000. The month is zero-based, matching the
     * Calendar.MONTH value passed by the other overload.
     */
    public static int convertDateToJulianday(String dateValue) {
        int dateNumber = Utils.stringToInt(dateValue);
        int monthDay = dateNumber % HUNDRED;
        int month = (dateNumber % (THOUSAND * TEN)) / HUNDRED - 1;
        int year = dateNumber / THOUSAND / TEN;
        // Built in UTC so the Julian day does not shift with the device time zone.
        CustTime tempTime = new CustTime(CustTime.TIMEZONE_UTC);
        tempTime.set(monthDay, month, year);
        tempTime.normalize(true);
        long timeLong = tempTime.toMillis(false);
        return CustTime
                .getJulianDay(timeLong, tempTime.getGmtoff());
    }

    /**
     * A null calendar yields 0 rather than a real Julian day.
     */
    public static int convertDateToJulianday(Calendar calendar) {
        if (calendar == null) {
            return 0;
        }
        CustTime tempTime = new CustTime(CustTime.TIMEZONE_UTC);
        tempTime.set(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR));
        tempTime.normalize(true);
        long timeLong = tempTime.toMillis(false);
        return CustTime.getJulianDay(timeLong, tempTime.getGmtoff());
    }

    /**
     * Recess entries are stored under keys that are plain year strings, from RECESS_START_YEAR up
     * to the stored end year. Years with no entry are skipped, so the list can be shorter than its
     * capacity. Null is returned when no end year is stored (default 0) or it precedes 2013.
     */
    public static ArrayList<String> getAllRecessInfo(Context context) {
        int endYear = getInt(context, KEY_CHINESE_RECESS_YEAR, 0);
        if (endYear < RECESS_START_YEAR) {
            Log.warning("GetAllRecessInfo",
                    "The year " + endYear + " less than "
                            + RECESS_START_YEAR + " , return null");
            return null;
        }
        SharedPreferences sharedPreferences = getSubScriptionSharedPreferences(context);
        // Capacity is one slot per year in range. For an end year two years after the start, that
        // is 3.
        ArrayList<String> recessInfoList = new ArrayList<String>(endYear
                - RECESS_START_YEAR + 1);
        for (int i = RECESS_START_YEAR; i <= endYear; i++) {
            String year = Integer.toString(i);
            if (!sharedPreferences.contains(year)) {
                continue;
            }
            recessInfoList.add(sharedPreferences.getString(year, null));
        }
        return recessInfoList;
    }

    /**
     * With no stored end year, the default of -1 makes every year fail the check, so this returns
     * false.
     */
    public static boolean isHasRecessInfo(Context context, int year) {
        SharedPreferences sharedPreferences = getSubScriptionSharedPreferences(context);
        int recessMaxYear = getInt(context, KEY_CHINESE_RECESS_YEAR, DEFAULT_NUMBER);
        String getYear = Integer.toString(year);
        if (year <= recessMaxYear && sharedPreferences.contains(getYear)) {
            return true;
        }
        return false;
    }

    /**
     * Get the upper-case country code of the sim card.
     *
     * @param context
     * @return country
     */
    public static String getCountryCode(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager manager;
        String countryCode = "";
        Object managerObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (managerObj instanceof TelephonyManager) {
            manager = (TelephonyManager) managerObj;
            countryCode = manager.getSimCountryIso();
        }
        Log.info(TAG, "countryCode is " + countryCode);
        // Upper-cased with an English locale so the result does not depend on the device locale's
        // case rules. An empty result is returned unchanged, and so is a null result from
        // getSimCountryIso.
        return TextUtils.isEmpty(countryCode) ? countryCode :
            countryCode.toUpperCase(new Locale("EN"));
    }

    /**
     * @return Whether presently installed sim is ctSim
     */
    private static boolean isCtsSim() {
        int slotId = TelephonyManagerEx.getDefault4GSlotId();
        Log.info(TAG, "slotId is " + slotId);
        boolean isCtsSimCard = TelephonyManagerEx.isCTSimCard(slotId);
        Log.info(TAG, "isCtsSimCard is " + isCtsSimCard);

        return isCtsSimCard;
    }

    /**
     * @param context
     *            Get simCard's information for festival while the sim change
     */
    public static void updateSimCardCode(Context context) {
        String countryCode = getCountryCode(context);
        if (HELAN_COUNTRYISO.equals(countryCode) && isCtsSim()) {
            return;
        }
        String countryCodeLast = getString(context, KEY_LAST_SIM_CARD_CC,
                "");
        Log.info(TAG, "lastCountryCode is " + countryCodeLast);
        if (countryCode.equals(countryCodeLast)) {
            return;
        }
        setString(context, KEY_LAST_SIM_CARD_CC, countryCode);

    }

    /**
     * The contains() check means an existing choice is never overwritten, including the
     * no-calendar id 0000. Only a missing key gets CALENDAR_ID_DEFAULT.
     */
    public static void setDefCalendarIfNeed(Context context) {
        SharedPreferences preferences = getSubScriptionSharedPreferences(context);
        if (preferences.contains(SubscriptionUtils.KEY_CALENDAR_DISPLAY_ID)) {
            return;
        }
        setString(context, SubscriptionUtils.KEY_CALENDAR_DISPLAY_ID, CALENDAR_ID_DEFAULT);
    }

    /**
     * Get the display name of calendar based on the CalendarId. For some locale,
     * need to capitalize the first letter of displayName.
     *
     * @param context context
     * @param strCalendarId orgin calendar id
     * @return display name
     */
    public static String getSelectedCalendar(Context context, String strCalendarId) {
        if (context == null) {
            return "";
        }
        String strCalendarType;
        if (ICU4JFactory.isICUSupported(strCalendarId)) {
            strCalendarType = CalendarDataLoader.getDisplayName(context, strCalendarId);
        } else {
            // non icu calendar, return custom display name.
            strCalendarType = getCalendarLocalDisplayName(context, strCalendarId);
        }

        // An empty name, or one equal to the decimal string of the no-calendar resource id, is
        // replaced by the localized no-calendar text. After this the result is never empty.
        if (TextUtils.isEmpty(strCalendarType)
                || String.valueOf(R.string.no_calendar_display_name).equals(strCalendarType)) {
            strCalendarType = context.getString(R.string.no_calendar_display_name);
        }

        // French is the only language whose result is title-cased. All other locales return the
        // text as built.
        if ("fr".equals(Locale.getDefault().getLanguage())) {
            return UCharacter.toTitleCase(strCalendarType, null);
        }
        return strCalendarType;
    }

    /**
     * Builds the calendar name followed by the language name in brackets, such as the lunar name
     * plus " (Chinese)". Unknown ids give "", which getSelectedCalendar turns into the no-calendar
     * text.
     */
    public static String getCalendarLocalDisplayName(Context context, String strCalendarId) {
        if (context == null || TextUtils.isEmpty(strCalendarId)) {
            return "";
        }
        String display = "";
        StringBuilder strBuilder = new StringBuilder();
        boolean isPtLanguage = Utils.isPTptLanguage(context);
        // The default id shows as the Chinese lunar calendar only in the Chinese region. Elsewhere
        // it shows as "no calendar".
        if (SubscriptionUtils.CALENDAR_ID_DEFAULT.equals(strCalendarId)) {
            if (HwUtils.isChineseRegion()) {
                display = context.getResources().getString(
                        R.string.chinese_calendar_display_name);
                strBuilder.append(display);
                display = getLanguageLocaleName(new Locale("zh"));
                strBuilder.append(display);
            } else {
                display = context.getString(R.string.no_calendar_display_name);
                strBuilder.append(display);
            }
        } else if (SubscriptionUtils.CALENDAR_ID_NO_CALENDAR_SELECTED.equals(strCalendarId)) {
            display = context.getString(R.string.no_calendar_display_name);
            strBuilder.append(display);
        } else if (SubscriptionUtils.CALENDAR_ID_CHINESE_LUNAR.equals(strCalendarId)) {
            // pt language Portugal need display a space after string:lunar calendar left
            if (!isPtLanguage) {
                display = context.getResources().getString(
                        R.string.chinese_calendar_display_name);
                strBuilder.append(display);
                display = getLanguageLocaleName(new Locale("zh"));
                strBuilder.append(display);
            } else {
                // Portuguese (Portugal) puts an extra space between the calendar name and the
                // bracketed language, giving two spaces in all. appendKorean applies the same
                // rule.
                display = context.getResources().getString(
                        R.string.chinese_calendar_display_name);
                strBuilder.append(display);
                strBuilder.append(" ");
                display = getLanguageLocaleName(new Locale("zh"));
                strBuilder.append(display);
            }
        } else if (SubscriptionUtils.CALENDAR_ID_ISLAMIC_ARABIC.equals(strCalendarId)) {
            display = context.getResources().getString(
                    R.string.islamic_calendar_display_name);
            strBuilder.append(display);
            display = getLanguageLocaleName(new Locale("ar"));
            strBuilder.append(display);
        } else if (SubscriptionUtils.CALENDAR_ID_ISLAMIC_CHINESE.equals(strCalendarId)) {
            display = context.getResources().getString(
                    R.string.islamic_calendar_display_name);
            strBuilder.append(display);
            display = getLanguageLocaleName(new Locale("zh"));
            strBuilder.append(display);
        } else if (SubscriptionUtils.CALENDAR_ID_ISLAMIC_ENGLISH.equals(strCalendarId)) {
            display = context.getResources().getString(
                    R.string.islamic_calendar_display_name);
            strBuilder.append(display);
            display = getLanguageLocaleName(new Locale("en"));
            strBuilder.append(display);
        } else if (SubscriptionUtils.CALENDAR_ID_BUDDHIST.equals(strCalendarId)) {
            display = context.getResources().getString(
                    R.string.buddhist_calendar_display_name);
            strBuilder.append(display);
            display = getLanguageLocaleName(new Locale("th"));
            strBuilder.append(display);
        } else if (SubscriptionUtils.CALENDAR_ID_PERSIAN.equals(strCalendarId)) {
            display = context.getResources().getString(
                    R.string.persian_calendar_display_name);
            strBuilder.append(display);
            display = getLanguageLocaleName(new Locale("fa"));
            strBuilder.append(display);
        } else if (SubscriptionUtils.CALENDAR_ID_KOREAN.equals(strCalendarId)) {
            appendKorean(context, strBuilder, isPtLanguage);
        } else {
            display = "";
            strBuilder.append(display);
            Log.error(TAG, "getCalendarLocalDisplayName encountered an error");
        }
        return strBuilder.toString();
    }

    private static void appendKorean(Context context, StringBuilder strBuilder,
            boolean isPtLanguage) {
        String display;
        display = context.getResources().getString(
                 R.string.korean_calendar_display_name);
        strBuilder.append(display);
        if (isPtLanguage) {
            strBuilder.append(" ");
        }
        display = getLanguageLocaleName(new Locale("ko"));
        strBuilder.append(display);
    }

    /**
     * @param locale Locale
     * @return language (name)
     */
    public static String getLanguageLocaleName(Locale locale) {
        if (locale == null) {
            Log.error(TAG, "getLocaleLanguageName | but locale is null !");
            return "";
        }
        Locale displayLocale = Locale.getDefault();
        String displayStr = "";
        String disPlayName = locale.getDisplayLanguage(displayLocale);
        if (!TextUtils.isEmpty(disPlayName)) {
            displayStr = " (" + disPlayName + ")";
        }
        return displayStr;
    }

    /**
     * Method to check whether the displayed calendar is an Islamic calendar.
     *
     * @param state param
     * @return true or false.
     */
    public static boolean isShowIslamic(Context state) {
        if (state == null) {
            return false;
        }

        String str = HwUtils.getSharePrefCalendarDisplayId(state);
        return isIslamicCalendar(str);
    }

    /**
     * Islamic calendar ids: 0010, 0011, 0012, 0019.
     *
     * @param str orgin calendar id
     * @return Whether is IslamicCalendar
     */
    public static boolean isIslamicCalendar(String str) {
        return (CALENDAR_ID_ISLAMIC_CHINESE.equals(str) || CALENDAR_ID_ISLAMIC_ENGLISH.equals(str)
                || CALENDAR_ID_ISLAMIC.equals(str) || CALENDAR_ID_ISLAMIC_ARABIC
                .equals(str));
    }

    /**
     * Get the display setting from SharePreferences of HWSubscription.
     *
     * @param context context
     * @return The staus of holiday's display setting is open or not
     */
    public static boolean showHolidaysBySwitch(Context context) {
        if (context == null) {
            return false;
        }

        if (HwUtils.isNeedShowLocalFestival()) {
            // read the country from the default locale.
            String countryCode = Locale.getDefault().getCountry();
            Set<String> showHolidayCountryList = getStringSetSafely(context, SubscriptionUtils.KEY_HOLIDAY_DISPLAY_COUNTRY, new HashSet<String>(0));
            if (showHolidayCountryList != null && showHolidayCountryList.contains(countryCode)) {
                return true;
            }
            //if user has manual operation set check state, just no do next
            if (isUserChangedCheckStatus(context, countryCode)) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Only CN, TW and HK have their own flags. Every other country code, including codes outside
     * these regions and an empty one, reads the Macao flag.
     */
    private static boolean isUserChangedCheckStatus(Context context, String countryCode) {
        if ("CN".equals(countryCode)) {
            return getBoolean(context, KEY_CHINA_CHECK_STATUS_USER_CHANGED, false);
        } else if ("TW".equals(countryCode)) {
            return getBoolean(context, KEY_TW_CHECK_STATUS_USER_CHANGED, false);
        } else if ("HK".equals(countryCode)) {
            return getBoolean(context, KEY_HK_CHECK_STATUS_USER_CHANGED, false);
        } else {
            return getBoolean(context, KEY_MO_CHECK_STATUS_USER_CHANGED, false);
        }
    }

    /**
     * Method to add country to sharepreference set: KEY_HOLIDAY_DISPLAY_COUNTRY
     */
    public static void addCountryCodeToSetIfNeed(Context aContext) {
        if (aContext == null) {
            return;
        }
        // read the current country and the last used countryCode from SharePreferences.
        String defaultCountry = Locale.getDefault().getCountry();
        Set<String> displayCountrySet = getStringSetSafely(aContext,
                SubscriptionUtils.KEY_HOLIDAY_DISPLAY_COUNTRY, new HashSet<String>());
        SharedPreferences sharedPref = getSubScriptionSharedPreferences(aContext);
        boolean hasChinaAdded = false;
        // The last-used country is read and written through Utils, not from the subscription
        // preferences file.
        String lastUsedCountry = Utils.getSharedPreference(aContext, "lastCountryCode", null);

        boolean checkLoc = !isUserChangedCheckStatus(aContext, "CN");
        if (checkLoc) {
            addDisplayCountrySet(lastUsedCountry, displayCountrySet, defaultCountry, "CN");
            hasChinaAdded = true;
        }
        checkLoc = !isUserChangedCheckStatus(aContext, "HK");
        if (checkLoc) {
            addDisplayCountrySet(lastUsedCountry, displayCountrySet, defaultCountry, "HK");
            hasChinaAdded = true;
        }

        checkLoc = !isUserChangedCheckStatus(aContext, "MO");
        if (checkLoc) {
            addDisplayCountrySet(lastUsedCountry, displayCountrySet, defaultCountry, "MO");
            hasChinaAdded = true;
        }
        // The set is written back only if at least one region was processed. If the user changed
        // all three, the stored set is left alone.
        if (hasChinaAdded) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putStringSet(KEY_HOLIDAY_DISPLAY_COUNTRY,
                    displayCountrySet);
            editor.apply();
        }

        // Always records the current locale country, even when nothing was written above. The next
        // call compares against it to tell whether the locale changed.
        Utils.setSharedPreference(aContext,
                "lastCountryCode", defaultCountry);
    }

    /**
     * Adds the region when it is the current locale country. Otherwise it removes the region, but
     * only if the locale country changed since the last run. For example, last "CN" and now "US"
     * removes CN. Last "US" and now "US" keeps whatever is already in the set.
     */
    private static void addDisplayCountrySet(String lastUsedCountry, Set<String> displayCountrySet, String defaultCountry, String region) {
        if (displayCountrySet == null) {
            Log.warning(TAG, "displayCountrySet is null");
            return;
        }
        if (TextUtils.equals(region, defaultCountry)) {
            displayCountrySet.add(region);
        } else if (!defaultCountry.equals(lastUsedCountry)) {
            displayCountrySet.remove(region);
        }
    }
}
