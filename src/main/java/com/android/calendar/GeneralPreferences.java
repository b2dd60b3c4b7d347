/*
 * Builds the calendar's general settings screen as a PreferenceFragment, binds each row to a
 * field, keeps the rows in step with the shared preferences file, and turns user changes into
 * stored values, system settings, broadcasts and reports. onCreate loads the XML and runs
 * initPreference to look up and configure the rows. onResume re-reads stored state and registers
 * the change listeners, and onDestroy unregisters them. The holiday-arrangement download runs on a
 * thread pool, with mIsLoadingRecess guarded by LOCK, and its result returns through
 * RecessBroadcastReceiver and mHandler. onActivityCreated adds a footer with privacy links to the
 * list.
 */
package com.android.calendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.icu.lang.UCharacter;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.calendar.hap.subscription.DownloadChineseRecessHelper;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.hap.subscription.holidays.ICalHolidayCalendar;
import com.android.calendar.mycalendar.CalendarWidgetService;
import com.android.calendar.privacy.PrivacyStatementActivity;
import com.android.calendar.selectcalendars.SubscriptionDialog;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MyLinkMovementMethod;
import com.android.calendar.util.ResourceUtils;
import com.android.calendar.util.ZonePickerUtils;
import com.android.calendar.weather.AppWeatherStrategy;
import com.android.calendar.weather.IWeatherStrategy;
import com.huawei.android.icu.libcore.LocaleDataEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendar.NewUtils;
import com.huawei.calendar.archive.ArchiveHistoryActivity;
import com.huawei.calendar.archive.ArchivedManager;
import com.huawei.calendar.cockpit.CalendarSetting;
import com.huawei.calendar.fa.FaController;
import com.huawei.calendar.leak.LeakOptimizeThread;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.task.TaskEventHelper;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.FastClickUtil;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;
import com.huawei.cust.HwCustUtils;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Set;

/**
 * The fragment is its own listener for stored-preference changes, row value changes, row clicks
 * and permission results. Each callback compares the incoming Preference with the cached fields to
 * choose a branch, so those fields must be assigned before setPreferenceListeners(this) runs in
 * onResume.
 */
public class GeneralPreferences extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
        CalendarSettingsActivity.PermissionCallback, Preference.OnPreferenceClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Content provider authority that addSettingAppDetail calls with the method
     * "getResourcesFromSettings" to fetch the label and summary shown in the app-detail header.
     */
    private static final String SETTING_INTENT_STRING_PROVIDER = "com.android.settings.open_to_externalapps";
    /**
     * When the launching intent carries this action, initWindowAttr sets mIsSettingAction and
     * changes the window's system-bar flags, and the weekend row passes the action on to
     * WeekendSettingsActivity.
     */
    private static final String SETTING_INTENT_ACTION = "com.android.settings.action.EXTRA_APP_SETTINGS";
    /**
     * The activity must hold this permission, and the intent must carry KEY_FLAG_FROM_SETTINGS as
     * true, before the app-detail header is kept on screen.
     */
    private static final String PERMISSION_GET_STRING_FROM_SETTING =
            "com.huawei.permission.external_app_settings.USE_COMPONENT";
    /**
     * Boolean intent extra read in initSettingAppDetail; if it is absent, false or unreadable, the
     * app-detail header categories are removed.
     */
    private static final String KEY_FLAG_FROM_SETTINGS = "FLAG_FROM_SETTINGS";
    /**
     * Delay in milliseconds that toastUpdateStateInfo waits before it shows its toast.
     */
    private static final int TOAST_DELAY_SHOW = 100;
    /**
     * Font family that NewColorClickableSpan applies to the clickable privacy links.
     */
    private static final String FAMILY_NAME = "HwChinese-medium";
    /**
     * isOpenRecess counts recess data as present only when the stored display year is strictly
     * greater than this value.
     */
    private static final int DEFAULT_YEAR_DATA = 2012;
    public static final int DEFAULT_START_VIEW = 4;
    public static final int DEFAULT_DETAILED_VIEW = 2;

    /**
     * Bundle key under which showSubscriptionDialog passes the dialog id to SubscriptionDialog.
     */
    private static final String DIALOG_ID = "ID";
    private static final String KEY_HOLIDAY_ARRANGEMENTS = "preferences_shows_holidays_arrangements";
    /**
     * Dialog id and handler message: after the subscription dialog returns this id, mHandler opens
     * the calendar list.
     */
    private static final int DIALOG_CALENDAR = 2;
    private static final int INVALID_POSITION = -1;
    /**
     * Keys of the header category, icon category and divider that make up the app-detail block
     * shown only when the screen is opened from system settings.
     */
    private static final String KEY_FROM_SETTING_LINE = "calendar_title_empty_from_setting";
    private static final String KEY_FROM_SETTING_ICON = "preferences_setting_icon_category";
    private static final String KEY_FROM_SETTING_DIVIDING_LINE = "calendar_view_title_info_dividing";
    /**
     * Name of the separate preferences file that getLocationInfoPreference returns.
     */
    private static final String PREFERENCE_NAME_LOCATION_INFO = "lo_info";
    /**
     * Dial URI used by the customer-service row when NewUtils.isVoiceCapable is true.
     */
    private static final String TEL = "tel:950800";
    // The name of the SharedPreferences file.
    static final String SHARED_PREFS_NAME = "com.android.calendar_preferences";

    private static final String KEY_CUSTOMER_SERVICE = "preferences_customer_service";
    static final String KEY_HELP_SERVICE = "preferences_help_service";
    static final String KEY_SECURITY_PRIVACY = "preferences_security";
    static final String KEY_THIRD_SDK = "preferences_third_sdk";
    static final String KEY_HOME_TZ_ENABLED = "preferences_home_tz_enabled";
    static final String KEY_HOME_TZ = "preferences_home_tz";
    public static final String KEY_HIDE_DECLINED = "preferences_hide_declined";
    public static final String KEY_BIRTHDAY_CALENDAR_ID = "preferences_birthday_account_id";
    public static final String KEY_PHONE_CALENDAR_ID = "preferences_phone_account_id";
    public static final String KEY_LOCAL_CALENDAR = "preferences_local_calendar";
    /**
     * Key of the ListPreference that is added to the screen only while the stored
     * "local_calendar_islamic" flag is true.
     */
    private static final String KEY_LOCAL_CALENDAR_ERROR_CORRECTION = "preferences_error_correction";

    public static final String KEY_WEEK_START_DAY = "preferences_week_start_day";
    public static final String KEY_SHOW_WEEK_NUM = "preferences_show_week_num";
    private static final String KEY_SHOW_WEATHER_INFO = "preferences_show_weather_info";
    public static final String KEY_SYNC_NOTEPAD_TASK = "preferences_synchronize_notepad_task";
    public static final String KEY_IMPORTANT_DAY = "preferences_important_day";
    public static final String KEY_SUBSCRIPTION = "preferences_subscription";
    private static final String KEY_WEEKEND = "preferences_weekend";
    public static final String KEY_DEFAULT_REMINDER = "preferences_default_reminder";
    public static final String KEY_ALLDAY_DEFAULT_REMINDER = "preferences_default_reminder_allday";
    private static final String KEY_ARCHIVE_TITLE = "preferences_events_archive_title";
    private static final String KEY_ARCHIVE_DESC = "preferences_events_archive_desc";
    private static final String KEY_COLLECT_DATA = "preferences_collect_data";
    private static final String KEY_CLEAR_SEARCH_HISTORY = "preferences_clear_search_history";
    /**
     * Key of a flag in subscription storage. setRecessDownloadingStatus arms it, and
     * setRecessSummaryOff clears it after showing the download-failed summary once.
     */
    private static final String KEY_SHOW_RECESS_DOWN_FAIL = "preferences_show_recess_down_fail";
    public static final String KEY_ALERTS_POPUP = "preferences_alerts_popup";
    public static final String KEY_ALERTS_RINGTONE = "preferences_alerts_ringtone";
    public static final String KEY_BEFORE_AGENDA_TYPE = "preferences_before_agenda_type";
    public static final String KEY_DAYS_PER_WEEK = "preferences_days_per_week";
    public static final String KEY_DEFAULT_CALENDAR = "preference_defaultCalendar";
    public static final String KEY_DEFAULT_CELL_HEIGHT = "preferences_default_cell_height";
    public static final String KEY_DETAILED_VIEW = "preferred_detailedView";
    public static final String KEY_IS_GOTO_AGENDA = "preferences_is_goto_agenda";
    public static final String KEY_JUMP_PERMITTED = "key_jump_permitted";
    public static final String KEY_MONTH_VIEW_MODE = "preferred_monthView_mode";
    public static final String KEY_SHOW_CONTROLS = "preferences_show_controls";
    public static final String KEY_SKIP_SETUP = "preferences_skip_setup";
    public static final String KEY_START_VIEW = "preferred_startView";
    /**
     * The weather switch shows as checked only when both this flag and the weather strategy's own
     * switch key are stored as true.
     */
    public static final String CHECKBOX_STATE_FOR_SHOW_WEATHER_INFO = "checkbox_state_for_show_weather_info";
    public static final String IS_FOLLOW_NOTIFICATION = "is_follow_notification";
    /**
     * Default for the stored recess display year. Because it is below DEFAULT_YEAR_DATA, a missing
     * year reads as "no recess data".
     */
    private static final int DEFAULT_NUMBER = -1;

    public static final String PARTICIPANT_STATUS_ITEM = "preferences_paritcipant_status_item";
    private static final boolean IS_DEFAULT_HOME_TZ_ENABLED = false;
    public static final boolean IS_DEFAULT_SHOW_WEATHER_INFO = false;
    public static final boolean IS_DEFAULT_SHOW_WEEK_NUM = false;
    public static final String USER_ALLOW_SHOW_WEATHER_INFO = "user_allow_show_weather_info";
    public static final String USER_ALLOW_SHOW_WEATHER_SERVICE = "user_allow_show_weather_service";
    public static final String FIRST_OF_WEEK_IS_MODIFY = "preferences_first_of_week_is_modify";
    /**
     * Static lock shared by all instances. It guards the check-and-set of mIsLoadingRecess in
     * downRecessData and the reset in UpdateRecessThread.
     */
    private static final Object LOCK = new Object();
    private static final String TAG = "GeneralPreferences";
    /**
     * Broadcast sent after the holiday-arrangement switch changes. It carries the boolean extra
     * "showRecess" and can only be received by holders of the recess permission.
     */
    private static final String ACTION_REFRESH_RECESS = "com.android.calendar.recess_state_change";
    public static final String ACTION_ALARM_CLOCK_OFFSET = "com.android.calendar.hijir_date_offset";
    public static final String ACTION_DISPLAY_LOCAL_CALENDAR = "com.android.calendar.display_local_calendar";
    public static final String ACTION_FIRST_DAY_OF_WEEK_CHANGED = "com.android.calendar.firstDayOfWeek.change";
    public static final String ACTION_UPDATE_CALENDAR = "com.android.calendar.update_calendar";
    public static final String ACTION_UPDATE_WEATHER_INFO_FIRST = "com.android.calendar.update_weather_info_first";
    public static final String ACTION_UPDATE_WEEKEND = "com.android.calendar.update_weekend";
    /**
     * Source tags passed to notifyFA so that preference-driven events can be told apart from
     * receiver-driven ones.
     */
    public static final String FROM_PERFER_CHANGE = "GeneralPreferences.onPreferenceChange";
    private static final String FROM_BROAD_RECEIVER = "GeneralPreferences.RecessBroadcastReceiver";
    private static final String KEY_CALENDAR_TITLE = "calendar_title";
    private static final String KEY_GLOBAL_HOLIDAYS = "preferences_global_holidays";
    private static final String KEY_ALERTS = "preferences_alerts";
    public static final String KEY_CALENDAR_STATUS = "preference_Calendar_status";
    public static final String KEY_CALENDAR_LISTSIZE = "preference_Calendar_listsize";
    /**
     * The switch preferences that are still shown on the screen.
     */
    private ArrayList<SwitchPreference> mSwitchPreferences = new ArrayList<SwitchPreference>();
    private SwitchPreference mUseHomeTz;
    private Activity mActivity;
    private Preference mHomeTz;
    private Preference mLocalCalendar;
    private ListPreference mWeekStart;
    private SwitchPreference mShowWeekNum;
    private SwitchPreference mHolidayArrangements;
    /**
     * Set by updateUseHomeTz and consumed in onPause, so several toggles during one visit produce
     * a single Utils.notifyTimeZoneChanged call.
     */
    private boolean mIsTimeZoneChanged = false;
    /**
     * Customization hook. It stays null when HwCustUtils.createObj returns nothing of this type,
     * and every use checks for null first.
     */
    private HwCustGeneralPreferences mCust = null;
    /**
     * Created and registered once in onCreate, and unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver mDownLoadRecessReceiver;
    /**
     * True from startToUpdateRecess until UpdateRecessThread finishes. downRecessData reads it
     * under LOCK so that a second download is not started while one is running.
     */
    private boolean mIsLoadingRecess = false;
    private DownloadChineseRecessHelper mDownloadChineseRecessHelper;
    /**
     * Ids passed to showSubscriptionDialog. The dialog reports the user's choice back through
     * mHandler using DIALOG_OK or DIALOG_NO.
     */
    private static final int DIALOG_RECESS = 1;
    private static final int DIALOG_HOLIDAY = 3;
    private static final int DIALOG_SUBSCRIPTION = 4;
    public static final int DIALOG_OK = 10;
    public static final int DIALOG_NO = 11;
    public static final int NO_REMINDER = -1;
    public static final int REMINDER_DEFAULT_TIME = 10;
    public static final int REMINDER_DAY_DEFAULT_TIME = 0;
    public static final int REMINDER_BIRTHDAY_DEFAULT_TIME = -540;
    public static final String NO_REMINDER_STRING = "-1";
    /**
     * Found lazily by ensureList, because the list only exists after onCreateView.
     */
    private ListView mList;
    private HwScrollbarView mListHwScrollbarView = null;
    /**
     * SubscriptionDialog.init receives this handler, so the dialog's outcome arrives here. The
     * same handler also runs posted recess refreshes and delayed toasts, and onDestroy clears its
     * queue and nulls it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DIALOG_CALENDAR:
                    Utils.gotoCalendarListActivity(mActivity);
                    break;
                case DIALOG_HOLIDAY:
                    NewUtils.gotoHolidayCountryListActivity(mActivity);
                    break;
                // The user accepted the dialog. updateSubscriptionSwitch(true) checks
                // isNeedShowSubscriptionDialog again, so the switch turns on only if the agreement
                // is now stored. The recess row then shows either its downloading state or the
                // offline toast.
                case DIALOG_OK:
                    if (mSubscriptionSwitch != null) {
                        updateSubscriptionSwitch(true);
                    }

                    if (!Utils.isNetworkAvailable(getContext())) {
                        showToastAndRefreshState(false, false);
                    } else {
                        setRecessDownloadingStatus();
                    }
                    break;
                // The user declined. The recess row is refreshed with isNeedShow true, so the
                // download-failed summary can appear if its conditions hold.
                case DIALOG_NO:
                    refreshChineseRecessRow(true);
                    break;
                default:
                    Log.info(TAG, "msg.what is error");
              }
        }
    };

    /**
     * Returns null for a null context rather than throwing.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (context == null) {
            return null;
        }

        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Picks the large-text XML when Utils.isJumboTextSize is true, matching the choice in
     * onCreate. With readAgain false, the framework applies the XML defaults to this file only
     * once. An IllegalStateException is logged and swallowed.
     */
    public static void setDefaultValues(Context context) {
        try {
            if (Utils.isJumboTextSize(context.getResources())) {
                PreferenceManager.setDefaultValues(context, SHARED_PREFS_NAME,
                        Context.MODE_PRIVATE, R.xml.general_preferences_for_large_text, false);
            } else {
                PreferenceManager.setDefaultValues(context, SHARED_PREFS_NAME,
                        Context.MODE_PRIVATE, R.xml.general_preferences, false);
            }
        } catch (IllegalStateException e) {
            Log.error(TAG, "setDefaultValues occur IllegalStateException");
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Activity activity = getActivity();
        // If the fragment is not attached, nothing below runs and every field stays at its
        // default.
        if (null == activity) {
            return;
        }

        mActivity = activity;
        mSubscripHolidayHelper = new ICalHolidayCalendar(mActivity);

        // createObj can return null or an unrelated object, so the instanceof check leaves mCust
        // null in those cases.
        Object custObj =
                HwCustUtils.createObj(HwCustGeneralPreferences.class, new Object[0]);
        if (custObj instanceof HwCustGeneralPreferences) {
            this.mCust = (HwCustGeneralPreferences) custObj;
        }

        // Guarded so that an existing strategy is kept, but onDestroy nulls it, so a new instance
        // gets a fresh one.
        if (mWeatherStrategy == null) {
            mWeatherStrategy = new AppWeatherStrategy(mActivity, null);
        }
        mSubscriptionDialog = SubscriptionDialog.newInstance();
        mSubscriptionDialog.init(mActivity, mHandler);
        initWindowAttr();
        PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName(SHARED_PREFS_NAME);
        if (Utils.isJumboTextSize(getResources())) {
            addPreferencesFromResource(R.xml.general_preferences_for_large_text);
        } else {
            addPreferencesFromResource(R.xml.general_preferences);
        }
        initPreference();

        if (this.mCust != null && this.mCust.isCustomiseWeekOrder()) {
            this.mCust.setCustomEntryValuesForFirstDayOfWeek(this.mActivity.getApplicationContext(), this.mWeekStart);
        }

        // Only CalendarSettingsActivity accepts this fragment as its permission callback; other
        // hosts skip the registration.
        if (mActivity instanceof CalendarSettingsActivity) {
            ((CalendarSettingsActivity) mActivity).setCallback(this);
        }

        // Registered with a permission string, so only senders holding the recess permission can
        // deliver the four listed actions to this receiver.
        if (mDownLoadRecessReceiver == null) {
            mDownLoadRecessReceiver = new RecessBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.calendar.downloaddatafinish");
            filter.addAction(ACTION_UPDATE_CALENDAR);
            filter.addAction(ACTION_UPDATE_WEEKEND);
            filter.addAction(ACTION_UPDATE_WEATHER_INFO_FIRST);

            mActivity.registerReceiver(mDownLoadRecessReceiver, filter, "com.android.calendar.huawei.permission.CALENDAR_RECESS",
                    null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_preference_main, null);
        mListHwScrollbarView = (HwScrollbarView) view.findViewById(R.id.setting_scrollbar);
        return view;
    }

    /**
     * Looks up and configures every row once the XML is loaded. initWeatherAndTaskSwitch must run
     * before the others that style the last switch, and several initializers add or remove rows on
     * the screen based on feature checks.
     */
    private void initPreference() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (null == preferenceScreen) {
            return;
        }
        initCalendarTitle(preferenceScreen);
        initSettingAppDetail(preferenceScreen);
        initWeekPreference(preferenceScreen);
        initWeatherAndTaskSwitch(preferenceScreen);
        Preference preference = preferenceScreen.findPreference(KEY_LOCAL_CALENDAR_ERROR_CORRECTION);
        if (preference instanceof ListPreference) {
            mErrorCorrection = (ListPreference) preference;
        }
        // The error-correction labels are localized for digits before being set as entries.
        // mErrorCorrection is used without a null check, so the XML must contain that key as a
        // ListPreference.
        mErrorCorrectionSummarys = mActivity.getResources().getStringArray(R.array.preferences_error_correction_labels);
        mErrorCorrection.setEntries(Utils.formatHasNumStringArrayWithLocaleForIslamic(mErrorCorrectionSummarys));
        initWeekStart(preferenceScreen);
        initWeekend(preferenceScreen);
        initDefaultReminder(preferenceScreen);
        initHomeTz(preferenceScreen);
        initLocationCalendar(preferenceScreen);
        initSecurityAndPrivacy(preferenceScreen);
        initHelpAndService(preferenceScreen);
        initArchive(preferenceScreen);
        initCustomerService(preferenceScreen);
        initCollectData(preferenceScreen);
    }

    /**
     * Caches the week-number and holiday switches. Outside the region tested by
     * HwUtils.isChineseMainland, the holiday switch is removed from the calendar_title category.
     * Inside it, the switch is set from isOpenRecess and its off-summary is reset.
     */
    private void initWeekPreference(PreferenceScreen preferenceScreen) {
        Preference preference = preferenceScreen.findPreference(KEY_SHOW_WEEK_NUM);
        if (preference instanceof SwitchPreference) {
            mShowWeekNum = (SwitchPreference) preference;
        }

        // Singleton helper that UpdateRecessThread later uses to run the download.
        mDownloadChineseRecessHelper = DownloadChineseRecessHelper.getInstance(mActivity);

        Preference holidayPreference = preferenceScreen.findPreference(KEY_HOLIDAY_ARRANGEMENTS);
        if (holidayPreference instanceof SwitchPreference) {
            mHolidayArrangements = (SwitchPreference) holidayPreference;
        }

        Preference calendarTitle = preferenceScreen.findPreference(KEY_CALENDAR_TITLE);
        // After removal the field still holds the switch object, so later null checks on
        // mHolidayArrangements still pass and simply update a row that is off screen.
        if (!HwUtils.isChineseMainland()) {
            mShowWeekNum.setLayoutResource(R.layout.holiday_preference);
            if (calendarTitle instanceof PreferenceCategory) {
                ((PreferenceCategory) calendarTitle).removePreference(mHolidayArrangements);
            }
        } else {
            mShowWeekNum.setLayoutResource(R.layout.calendar_two_line_preference);
            if (mHolidayArrangements != null) {
                boolean isOpen = isOpenRecess();
                mHolidayArrangements.setChecked(isOpen);
                setRecessSummaryOff(isOpen, true);
            }
        }
    }

    /**
     * Keeps the app-detail block only when the intent flag is true and the activity holds the
     * settings permission. In every other case, including a null intent, both categories are
     * removed.
     */
    private void initSettingAppDetail(PreferenceScreen prefsRoot) {
        if (prefsRoot == null || mActivity == null) {
            return;
        }

        PreferenceCategory category = (PreferenceCategory) prefsRoot.findPreference(KEY_FROM_SETTING_ICON);
        PreferenceCategory fromSettingLineCategory = (PreferenceCategory) prefsRoot.findPreference(KEY_FROM_SETTING_LINE);

        boolean isFromSetting = false;
        Intent intent = mActivity.getIntent();
        if (intent == null) {
            Log.error(TAG, "the intent is null");
            removeAppDetail(prefsRoot, category, fromSettingLineCategory);
            return;
        }

        // A BadParcelableException while reading extras leaves isFromSetting false, so the header
        // is removed.
        try {
            isFromSetting = IntentUtils.getBooleanExtra(
                    intent, KEY_FLAG_FROM_SETTINGS, false);
        } catch (BadParcelableException e) {
            Log.error(TAG, "get isFromSetting BadParcelableException");
        }
        if (mActivity.checkSelfPermission(PERMISSION_GET_STRING_FROM_SETTING) != PackageManager.PERMISSION_GRANTED
                || !isFromSetting) {
            removeAppDetail(prefsRoot, category, fromSettingLineCategory);
        } else {
            addSettingAppDetail(prefsRoot, category, fromSettingLineCategory);
            Preference prefDivider = prefsRoot.findPreference(KEY_FROM_SETTING_DIVIDING_LINE);
            // Turns off accessibility on the divider row of the app-detail block.
            if (prefDivider != null && prefDivider instanceof EmuiPreferenceScreen) {
                ((EmuiPreferenceScreen) prefDivider).setViewSupportAccessibility(false);
            }
        }
    }

    /**
     * Fills the header row from the settings provider's bundle. A null bundle removes the block. A
     * click opens this package's application-details page, with the intent restricted to the
     * settings package.
     */
    private void addSettingAppDetail(PreferenceScreen prefsRoot, PreferenceCategory category, PreferenceCategory fromSettingLineCategory) {
        ContentResolver cr = mActivity.getContentResolver();
        Uri uri = Uri.parse("content://" + SETTING_INTENT_STRING_PROVIDER);

        Bundle infoBundle = null;
        if (uri != null) {
            infoBundle = cr.call(uri, "getResourcesFromSettings", null, null);
        }
        if (infoBundle == null) {
            Log.error(TAG, "the result from com.android.settings is null");
            removeAppDetail(prefsRoot, category, fromSettingLineCategory);
            return;
        }

        String appTitle = BundleUtils.getString(infoBundle, "APP_INFO_LABEL");
        String appSummary = BundleUtils.getString(infoBundle, "APP_INFO_SUMMARY");

        Preference preference = prefsRoot.findPreference("preferences_from_setting");
        preference.setIcon(HwUtils.getAppIcon(mActivity));
        preference.setTitle(appTitle);
        preference.setSummary(appSummary);

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setPackage("com.android.settings");
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                intent.setData(uri);
                HwUtils.safeStartActivity(mActivity, intent, TAG);
                return true;
            }
        });
    }

    /**
     * Removes both the icon category and the line category from the root.
     */
    private void removeAppDetail(PreferenceScreen prefsRoot, PreferenceCategory category, PreferenceCategory fromSettingLineCategory) {
        if (prefsRoot == null) {
            return;
        }
        prefsRoot.removePreference(category);
        prefsRoot.removePreference(fromSettingLineCategory);
    }

    /**
     * Collects the four switches into mSwitchPreferences, removes the unsupported ones, sets the
     * weather row's text and state, and finally styles whichever switch is last in the list.
     */
    private void initWeatherAndTaskSwitch(PreferenceScreen prefsRoot) {
        if (prefsRoot == null) {
            Log.error(TAG, "initWeatherAndTaskSwitch -> get null preferenceScreen");
            return;
        }

        mGlobalHolidays = prefsRoot.findPreference(KEY_GLOBAL_HOLIDAYS);
        mShowWeatherInfo = getSwitchPreference(prefsRoot, KEY_SHOW_WEATHER_INFO);
        mSyncTaskSwitch = getSwitchPreference(prefsRoot, KEY_SYNC_NOTEPAD_TASK);
        mImportantDaySwitch = getSwitchPreference(prefsRoot, KEY_IMPORTANT_DAY);
        mSubscriptionSwitch = getSwitchPreference(prefsRoot, KEY_SUBSCRIPTION);
        setPreferenceShowState(prefsRoot);
        setWeatherShowInfo();
        setSwitchPreferencesLayout();
    }

    /**
     * Switches are added in the order weather, task, important day, subscription. For example, if
     * subscription is removed, the important-day switch gets the closing layout. If all four are
     * gone, the global-holidays row gets the closing layout instead.
     */
    private void setSwitchPreferencesLayout() {
        if (mSwitchPreferences != null && mSwitchPreferences.size() > 0) {
            mSwitchPreferences.get(mSwitchPreferences.size() - 1).setLayoutResource(
                    R.layout.sync_notepad_task_preference);
       } else {
            if (mGlobalHolidays != null) {
                mGlobalHolidays.setLayoutResource(R.layout.allday_event_preference);
            }
        }
    }

    /**
     * The switch is checked only when both the strategy's switch key and
     * CHECKBOX_STATE_FOR_SHOW_WEATHER_INFO are true. For example, true and false gives unchecked.
     * Without a strategy the switch is forced off.
     */
    private void setWeatherShowInfo() {
        if ((mActivity == null) || (mShowWeatherInfo == null)) {
            Log.error(TAG, "content is null");
            return;
        }

        String summary = mActivity.getString(R.string.calendar_weather_forecast_title);
        mShowWeatherInfo.setSummary(mActivity.getString(R.string.calendar_schedules_weather_forecast_details));
        mShowWeatherInfo.setTitle(summary);
        if (mWeatherStrategy == null) {
            Log.error(TAG, "WeatherStrategy is null");
            mShowWeatherInfo.setChecked(false);
            return;
        }
        boolean isChecked =
                Utils.getSharedPreference(mActivity,
                        mWeatherStrategy.getSwitchKey(), false)
                && Utils.getSharedPreference(mActivity,
                        CHECKBOX_STATE_FOR_SHOW_WEATHER_INFO, false);
        mShowWeatherInfo.setChecked(isChecked);
    }

    /**
     * Returns null when the key is missing or the row is not a SwitchPreference. Only real
     * switches are added to mSwitchPreferences.
     */
    private SwitchPreference getSwitchPreference(PreferenceScreen prefsRoot, String switchKey) {
        Preference preference = prefsRoot.findPreference(switchKey);
        SwitchPreference switchPreference = null;
        if (preference instanceof SwitchPreference) {
            switchPreference = (SwitchPreference) preference;
            if (mSwitchPreferences != null) {
                mSwitchPreferences.add(switchPreference);
            }
        }
        return switchPreference;
    }

    /**
     * The subscription row is shown only when the build supports subscriptions and the local
     * subscription service reports support.
     */
    private boolean isShowSubscription() {
        return Utils.isSupportSubscription() &&
                SubscriptionServiceImpl.getInstance().isLocalSupportSubscriptService(mActivity);
    }

    /**
     * The switch starts checked only when the user's first agreement flag and the service's show
     * flag are both true.
     */
    private boolean getSubscriptionState() {
        return SubscriptionUtils.getBoolean(mActivity, "subscription_user_frist_agree_auto_update", false) &&
                SubscriptionServiceImpl.getInstance().isShowSubscriptionService(mActivity);
    }

    /**
     * Sets the titles of the home-zone rows, then uses the switch's current checked state to
     * decide whether the zone row is on screen and which layout the switch uses.
     */
    private void initHomeTz(PreferenceScreen prefsRoot) {
        if (prefsRoot == null) {
            return;
        }
        mHomeTz = prefsRoot.findPreference(KEY_HOME_TZ);
        mHomeTz.setTitle(mActivity.getString(R.string.timezone_label));
        Preference preference = prefsRoot.findPreference(KEY_HOME_TZ_ENABLED);
        if (preference instanceof SwitchPreference) {
            mUseHomeTz = (SwitchPreference) preference;
        }
        mUseHomeTz.setSummary(mActivity.getString(R.string.preferences_lock_time_zone_descrip_new));
        mUseHomeTz.setTitle(mActivity.getString(R.string.preferences_lock_time_zone));
        boolean isClicked = mUseHomeTz.isChecked();
        setTimeZoneBackGround(isClicked);
    }

    /**
     * Removes each row whose feature check fails and drops it from mSwitchPreferences too. A
     * surviving subscription switch is set from getSubscriptionState.
     */
    private void setPreferenceShowState(PreferenceScreen prefsRoot) {
        if (HwUtils.isCustTW()) {
            removePreferenceSwitch(prefsRoot, mGlobalHolidays);
        }
        if (!HwUtils.isNeedShowWeather(mActivity)) {
            removePreferenceSwitch(prefsRoot, mShowWeatherInfo);
        }
        if (!TaskEventHelper.isSupportTaskSync(mActivity)) {
            removePreferenceSwitch(prefsRoot, mSyncTaskSwitch);
        }
        if (!ExtendCalendarEvent.isHwEventImportantTypeExists(mActivity)) {
            removePreferenceSwitch(prefsRoot, mImportantDaySwitch);
        }
        if (isShowSubscription()) {
            if (mSubscriptionSwitch != null) {
                mSubscriptionSwitch.setChecked(getSubscriptionState());
            }
        } else {
            removePreferenceSwitch(prefsRoot, mSubscriptionSwitch);
        }
    }

    /**
     * ArrayList.remove returns false for an object that is not in the list, so passing the
     * non-switch global-holidays row here only affects the screen.
     */
    private void removePreferenceSwitch(PreferenceScreen switchRoot, Preference switchPreference) {
        if (switchRoot != null) {
            switchRoot.removePreference(switchPreference);
        }
        if ((mSwitchPreferences != null) && (mSwitchPreferences.size() > 0)) {
            mSwitchPreferences.remove(switchPreference);
        }
    }

    /**
     * The three section headers are made non-selectable and upper-cased with Locale.ROOT, so the
     * result does not depend on the device locale's casing rules.
     */
    private void initCalendarTitle(PreferenceScreen prefsRoot) {
        if (prefsRoot == null || mActivity == null) {
            return;
        }

        Preference generalTitle = prefsRoot.findPreference("calendar_view_title_info");
        generalTitle.setSelectable(false);
        String sTitle = mActivity.getResources().getString(R.string.preferences_general_title);
        sTitle = sTitle.toUpperCase(Locale.ROOT);
        generalTitle.setTitle(sTitle);

        String sRemind = mActivity.getResources().getString(R.string.preferences_reminder_title);
        Preference remindTitle = prefsRoot.findPreference("calendar_reminder_title_info");
        remindTitle.setSelectable(false);
        remindTitle.setTitle(sRemind.toUpperCase(Locale.ROOT));

        String sTime = mActivity.getResources().getString(R.string.timezone_label);
        Preference timeTitle = prefsRoot.findPreference("calendar_time_zone_title_info");
        timeTitle.setSelectable(false);
        timeTitle.setTitle(sTime.toUpperCase(Locale.ROOT));
    }

    /**
     * Sets up the non-selectable privacy header. The third-party SDK row first shows the
     * subscription dialog if the agreement is missing; otherwise it opens PrivacyStatementActivity
     * at page index 2.
     */
    private void initSecurityAndPrivacy(PreferenceScreen prefsRoot) {
        if (prefsRoot == null) {
            return;
        }
        mSecurityAndPrivacy = prefsRoot.findPreference(KEY_SECURITY_PRIVACY);
        mSecurityAndPrivacy.setSelectable(false);
        String sTitle = mActivity.getResources().getString(R.string.preferences_security_title);
        sTitle = sTitle.toUpperCase(Locale.ROOT);
        mSecurityAndPrivacy.setTitle(sTitle);

        mThirdSdkPreference = prefsRoot.findPreference(KEY_THIRD_SDK);
        mThirdSdkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 if (isNeedShowSubscriptionDialog()) {
                    showSubscriptionDialog(DIALOG_CALENDAR);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("privacy_statement_page_index", 2);
                    intent.setClass(mActivity, PrivacyStatementActivity.class);
                    Utils.safeStartActivity(mActivity, intent, TAG);
                }
                return true;
            }
        });
        setSecurityAndPrivacyVisible();
    }

    /**
     * Non-selectable, upper-cased section header only; it has no click handling.
     */
    private void initHelpAndService(PreferenceScreen prefsRoot) {
        if (prefsRoot == null) {
            return;
        }
        mHelpAndService = prefsRoot.findPreference(KEY_HELP_SERVICE);
        mHelpAndService.setSelectable(false);
        String sTitle = mActivity.getResources().getString(R.string.preferences_help_title);
        sTitle = sTitle.toUpperCase(Locale.ROOT);
        mHelpAndService.setTitle(sTitle);
    }

    /**
     * The archive header and its entry stay on screen only when ArchivedManager supports the
     * feature and has local archived metadata; otherwise both are removed.
     */
    private void initArchive(PreferenceScreen prefsRoot) {
        if (prefsRoot == null) {
            return;
        }

        Preference archiveTitle = prefsRoot.findPreference(KEY_ARCHIVE_TITLE);
        archiveTitle.setSelectable(false);
        String sTitle = mActivity.getResources().getString(R.string.archive_setting_header);
        String language = Locale.getDefault().getLanguage();
        if ("ru".equals(language) || "en".equals(language)) {
            sTitle = sTitle.toUpperCase(Locale.ROOT);
        }
        sTitle = sTitle.toUpperCase(Locale.ROOT);
        archiveTitle.setTitle(sTitle);

        Preference archiveHistory = prefsRoot.findPreference(KEY_ARCHIVE_DESC);
        // FastClickUtil debounces repeated taps so the archive history screen is not opened twice.
        archiveHistory.setOnPreferenceClickListener(preference -> {
            if (FastClickUtil.isNotFastClick(TAG)) {
                Intent intent = new Intent();
                intent.setClass(mActivity, ArchiveHistoryActivity.class);
                Utils.safeStartActivity(mActivity, intent, TAG);
            }
            return true;
        });
        archiveHistory.setTitle(mActivity.getString(R.string.archive_setting_title));
        archiveHistory.setSummary(mActivity.getString(R.string.archive_setting_description));
        if (ArchivedManager.getInstance().isSupportArchiveFeature() && ArchivedManager.getInstance().isLocalHasArchivedMeta()) {
            getPreferenceScreen().addPreference(archiveTitle);
            getPreferenceScreen().addPreference(archiveHistory);
        } else {
            getPreferenceScreen().removePreference(archiveTitle);
            getPreferenceScreen().removePreference(archiveHistory);
        }

    }

    /**
     * The collect-data row opens the privacy statement at page index 5 on e-ink screens and 4
     * otherwise, or the subscription dialog first. It is kept only when Utils.getIsChinaVersion()
     * is true.
     */
    private void initCollectData(PreferenceScreen prefsRoot) {
        mCollectDataPreference = prefsRoot.findPreference(KEY_COLLECT_DATA);
        mCollectDataPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (isNeedShowSubscriptionDialog()) {
                    showSubscriptionDialog(DIALOG_CALENDAR);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("privacy_statement_page_index",
                            Utils.isEinkScreen() ? 5 : 4);
                    intent.setClass(mActivity, PrivacyStatementActivity.class);
                    Utils.safeStartActivity(mActivity, intent, TAG);
                }
                return true;
            }
        });
        if (Utils.getIsChinaVersion()) {
            getPreferenceScreen().addPreference(mCollectDataPreference);
            if (Utils.isEinkScreen()) {
                mCollectDataPreference.setLayoutResource(R.layout.customer_service_preference);
            }
        } else {
            getPreferenceScreen().removePreference(mCollectDataPreference);
        }
    }

    /**
     * On devices that can place calls, the row shows an arrow and dials TEL. Otherwise the widget
     * is cleared, a non-pressable layout is used and the click listener is nulled, so tapping does
     * nothing.
     */
    private void initCustomerService(PreferenceScreen prefsRoot) {
        mCustomerServicePreference = prefsRoot.findPreference(KEY_CUSTOMER_SERVICE);
        if (!NewUtils.isVoiceCapable(mActivity)) {
            mCustomerServicePreference.setWidgetLayoutResource(0);
            mCustomerServicePreference.setLayoutResource(R.layout.customer_service_preference_unpress);
            mCustomerServicePreference.setOnPreferenceClickListener(null);
        } else {
            mCustomerServicePreference.setWidgetLayoutResource(R.layout.calendar_preference_widget_arrow);
            mCustomerServicePreference.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(TEL));
                Utils.safeStartActivity(mActivity, intent, TAG);
                return true;
            });
        }
    }

    /**
     * mSettingsTime comes from the "SettingsTime" extra, or the current time when absent, and is
     * later passed to the zone picker. When launched with the settings action, the status bar is
     * made transparent and full-screen if the hw_tint property is set or the SDK is above 28;
     * otherwise the translucent-status flag is cleared.
     */
    private void initWindowAttr() {
        Intent intent = mActivity.getIntent();
        if (intent == null) {
            return;
        }
        mSettingsTime = IntentUtils.getLongExtra(intent,
                "SettingsTime", CustTime.getCurrentMillis());

        if (intent.getAction() != null && SETTING_INTENT_ACTION.equals(intent.getAction())) {
            mIsSettingAction = true;

            Window window = mActivity.getWindow();
            if (SystemPropertiesEx.getBoolean("ro.config.hw_tint", false) || Build.VERSION.SDK_INT > 28) {
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int sysVisibility = window.getDecorView().getSystemUiVisibility();
                window.getDecorView().setSystemUiVisibility(sysVisibility
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    /**
     * The weekend summary lists the stored weekend days. A click reports the event and opens
     * WeekendSettingsActivity, whose changes come back through ACTION_UPDATE_WEEKEND and onResume.
     */
    private void initWeekend(PreferenceScreen prefsRoot) {
        if (prefsRoot == null) {
            return;
        }

        mWeekend = prefsRoot.findPreference(KEY_WEEKEND);
        if (mActivity == null) {
            return;
        }
        Set<Integer> weekdays = Utils.getWeekend(mActivity);
        mWeekend.setSummary(getMultiWeekName(weekdays));
        mWeekend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                CalendarReporter.reportSettingsWeekendOthers();
                Intent newIntent = new Intent();
                // Forwarding the action lets the weekend screen apply the same settings-launched
                // window treatment.
                if (mIsSettingAction) {
                    newIntent.setAction(SETTING_INTENT_ACTION);
                }
                newIntent.setClass(mActivity.getApplicationContext(), WeekendSettingsActivity.class);
                Utils.safeStartActivity(mActivity, newIntent, TAG);
                return true;
            }
        });
    }

    /**
     * Entries are the locale's weekday names with slot 0 replaced by the default label. The value
     * comes from getCurrentFirstDayOfWeek, and the summary shows the matching entry. The click
     * listener runs before this point so that it is attached even when mActivity is null.
     */
    private void initWeekStart(PreferenceScreen prefsRoot) {
        if (prefsRoot == null) {
            return;
        }
        Preference preference = prefsRoot.findPreference(KEY_WEEK_START_DAY);
        if (preference instanceof ListPreference) {
            mWeekStart = (ListPreference) preference;
        }
        mWeekStart.setOnPreferenceClickListener(this);

        if (mActivity == null) {
            return;
        }
        String defaultWeekStart = getString(R.string.default_week_start_day);
        mWeekStart.setEntries(getEntriesForWeekday(defaultWeekStart));
        String currentValue = getCurrentFirstDayOfWeek();
        mWeekStart.setValue(currentValue);
        mWeekStart.setSummary(mWeekStart.getEntry());
    }

    /**
     * The summary shows the calendar chosen by the stored display id, as resolved by
     * SubscriptionUtils.
     */
    private void initLocationCalendar(PreferenceScreen prefsRoot) {
        if (prefsRoot == null) {
            return;
        }
        mLocalCalendar = prefsRoot.findPreference(KEY_LOCAL_CALENDAR);

        if (mActivity == null) {
            return;
        }
        String displayId = HwUtils.getSharePrefCalendarDisplayId(mActivity);
        mLocalCalendar.setSummary(SubscriptionUtils.getSelectedCalendar(mActivity, displayId));
    }

    /**
     * Both reminder rows are used without null checks, so the XML must define them as
     * ListPreferences. Their click listener is this fragment, which repaints the dialog for
     * landscape.
     */
    private void initDefaultReminder(PreferenceScreen prefsRoot) {
        if (prefsRoot == null) {
            return;
        }

        Preference preference = prefsRoot.findPreference(KEY_ALLDAY_DEFAULT_REMINDER);
        if (preference instanceof ListPreference) {
            mAllDayDefaultReminder = (ListPreference) preference;
        }

        mAllDayDefaultReminder.setOnPreferenceClickListener(this);

        Preference defPreference = prefsRoot.findPreference(KEY_DEFAULT_REMINDER);
        if (defPreference instanceof ListPreference) {
            mDefaultReminder = (ListPreference) defPreference;
        }
        mDefaultReminder.setOnPreferenceClickListener(this);

        updateReminderSetting();
    }

    /**
     * Re-localizes the numbers in both reminder label arrays. onConfigurationChanged calls it
     * again so the entries follow locale changes.
     */
    private void updateReminderSetting() {
        if (mActivity == null) {
            return;
        }
        String[] summaryEntries;
        summaryEntries = mActivity.getResources().getStringArray(R.array.preferences_default_reminder_labels_ics2);
        mDefaultReminderSummarys = Utils.formatHasNumStringArrayWithLocale(summaryEntries);
        mDefaultReminder.setEntries(mDefaultReminderSummarys);
        String[] entries = mActivity.getResources().getStringArray(R.array.preference_reminder_days_labels);
        String[] localizedEntries = Utils.formatHasNumStringArrayWithLocale(entries);
        mAllDayDefaultReminder.setEntries(localizedEntries);
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean hasAllow = Utils.getSharedPreference(mActivity, "has_allow_new_location_and_network_service", false);

        // The plain declaration text is restored whenever the location and network service has not
        // been allowed, replacing any span text set earlier.
        if (mPrivacyStatementText != null && !hasAllow) {
            String summary  = getString(R.string.calendar_permission_declare);
            addAbleClickText(mPrivacyStatementText, summary, false);
        }

        refreshLocationView();

        if (getPreferenceScreen().getSharedPreferences() != null) {
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }
        setPreferenceListeners(this);

        isWeatherDialogDismiss();

        // When the stored default-reminder value matches no entry, getEntry returns null. The row
        // then falls back to the second label and the value "0".
        if (mDefaultReminderSummarys != null && mDefaultReminder.getEntry() == null) {
            mDefaultReminder.setSummary(mDefaultReminderSummarys[1]);
            mDefaultReminder.setValue("0");
        } else {
            mDefaultReminder.setSummary(mDefaultReminder.getEntry());
        }

        mAllDayDefaultReminder.setSummary(mAllDayDefaultReminder.getEntry());
        String prefTz =
                Utils.getSharedPreference(mActivity, KEY_HOME_TZ, (String) null);
        long millis = CustTime.getCurrentMillis();

        String tzString = prefTz;
        if (TextUtils.isEmpty(prefTz)) {
            // When the Home time zone setting is unavailable for the current user, we set it based on the current time zone.
            tzString = Utils.getTimeZone(mActivity, null);
        }

        // Formats the zone as offset and name at the current moment, then trims the padding before
        // using it as the summary.
        String zone = ZoneGetter.getTimeZoneOffsetAndName(tzString, millis);
        zone = zone.trim();

        mHomeTz.setSummary(zone);
        Set<Integer> weekdays = Utils.getWeekend(mActivity);
        mWeekend.setSummary(getMultiWeekName(weekdays));

        // Checking the local calendar file needs READ_EXTERNAL_STORAGE; without it the check is
        // skipped and a warning is logged.
        if (CompatUtils.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            NewUtils.checkLocalCalendarFile(mActivity);
        } else {
            Log.warning(TAG, " checkLocalCalendarFile() has no permission to read file.");
        }

        // Same add-or-remove rule as addOrRemoveCorrection, repeated here so the row matches
        // storage after returning to the screen.
        if (Utils.getSharedPreference(mActivity, "local_calendar_islamic", false)) {
            getPreferenceScreen().addPreference(mErrorCorrection);
            setCorrectionValue();
        } else {
            getPreferenceScreen().removePreference(mErrorCorrection);
        }

        String displayId = HwUtils.getSharePrefCalendarDisplayId(mActivity);
        mLocalCalendar.setSummary(SubscriptionUtils.getSelectedCalendar(mActivity, displayId));

        updatePreference();

        // Removes the list divider each time, since the list is found lazily and may be recreated.
        getFragementListView().setDivider(null);

        Configuration configuration = mActivity.getResources().getConfiguration();
        setScrollbarVisiblity(configuration);
    }

    /**
     * Runs only when "first_display" is false and the strategy's switch key is stored true. It
     * records that the user allowed weather info, then reapplies mNewValue, the last value from a
     * weather-switch change here, which is null if none has happened yet.
     */
    private void isWeatherDialogDismiss() {
        if (!Utils.getSharedPreference(mActivity, "first_display", true)
                && Utils.getSharedPreference(mActivity, mWeatherStrategy.getSwitchKey(), false)) {
            Utils.setSharedPreference(mActivity, USER_ALLOW_SHOW_WEATHER_INFO, true);
            mWeatherStrategy.updateShowWeatherInfo(mNewValue, mActivity,
                    mShowWeatherInfo);
        }
    }

    /**
     * In PC mode or multi-window the toolbar padding is cleared. On pads the toolbar is padded by
     * the status bar height. On other devices the status bar is hidden only when the display is
     * rotated and the orientation is landscape.
     */
    private void updateStatusBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View toolbar = activity.findViewById(R.id.hwtoolbar);
        if (toolbar == null) {
            return;
        }

        if (CalendarApplication.isInPCScreen(activity) || MultiWindowUtil.isInMultiWindow(activity)) {
            toolbar.setPadding(0, 0, 0, 0);
            return;
        }

        if (activity.getWindowManager() == null
                || activity.getWindowManager().getDefaultDisplay() == null) {
            return;
        }

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (CalendarApplication.isPadDevice()) {
            toolbar.setPadding(0, UiUtils.getStatusBarHeight(activity.getResources()), 0, 0);
        } else {
            if (rotation == Surface.ROTATION_0
                    || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                UiUtils.hideStatusBar(false, activity.getWindow(), toolbar, activity);
            } else {
                UiUtils.hideStatusBar(true, activity.getWindow(), toolbar, activity);
            }

        }
    }

    /**
     * On phones and fold screens, the top offset is the action bar height plus the status bar
     * height when the bar is visible, or the 48dp dimension when it is hidden. Other devices use a
     * fixed dimension. clipListView uses this offset to raise the outline's top edge.
     */
    private int getPaddingTop(boolean isStatusBarHidden) {
        int statusBarHeight;
        if (CalendarApplication.isPhoneDevice(mActivity)
                || CalendarNotchUtils.isTetonPhoneFoldScreen()) {
            if (!isStatusBarHidden) {
                statusBarHeight = (int) getResources().getDimension(R.dimen.actionbar_height);
                statusBarHeight = statusBarHeight + UiUtils.getStatusBarHeight(getResources());
            } else {
                statusBarHeight = (int) getResources().getDimension(R.dimen.dimen_48dp);
            }
        } else {
            statusBarHeight = (int) getResources().getDimension(R.dimen.actionbar_Top_status_bar_height);
        }
        return statusBarHeight;
    }

    /**
     * Only RelativeLayout parameters carry the margin; other layout types are left unchanged.
     */
    private void setMargin(ListView listView, int top) {
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).topMargin = top;
            listView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Re-syncs the holiday, week-number and home-zone switches from storage and refreshes the
     * week-start summary.
     */
    private void updatePreference() {
        if (mHolidayArrangements != null) {
            mHolidayArrangements.setChecked(isOpenRecess());
        }
        if (mShowWeekNum != null) {
            mShowWeekNum.setChecked(Utils.getShowWeekNumber(mActivity));
        }
        if (mUseHomeTz != null) {
            mUseHomeTz.setChecked(Utils.getSharedPreference(mActivity, KEY_HOME_TZ_ENABLED, false));
        }
        if (mWeekStart != null) {
            mWeekStart.setSummary(mWeekStart.getEntry());
        }
    }

    /**
     * Lookup order is this app's stored value, then the system "first_day_of_week" setting, then
     * the default locale's first day from GregorianCalendar. For example, with nothing stored in a
     * US locale the result is "1". An empty system string is returned as is, because only null
     * falls through.
     */
    private String getCurrentFirstDayOfWeek() {
        String currentValue = Utils.getSharedPreference(mActivity, KEY_WEEK_START_DAY, null);
        if (TextUtils.isEmpty(currentValue)) {
            currentValue =
                    Settings.System.
                            getString(mActivity.getContentResolver(), "first_day_of_week");
        }
        if (null != currentValue) {
            return currentValue;
        } else {
            GregorianCalendar now = new GregorianCalendar();
            return Integer.toString(now.getFirstDayOfWeek());
        }
    }

    /**
     * The display flag defaults to true only when a stored year greater than DEFAULT_YEAR_DATA
     * exists. For example, a stored year of 2020 with no flag means open. A missing year reads as
     * -1, so the switch is open only if the flag was explicitly stored true.
     */
    private boolean isOpenRecess() {
        boolean isOpen = false;
        boolean hasRecessData = SubscriptionUtils.getInt(mActivity,
                "subscription_chinese_recess_display_year",
                DEFAULT_NUMBER)
                > DEFAULT_YEAR_DATA;
        boolean isDefault;
        if (hasRecessData) {
            isDefault = true;
        } else {
            isDefault = false;
        }
        isOpen = SubscriptionUtils.getBoolean(mActivity,
                "subscription_chinese_recess_display", isDefault);
        Log.info(TAG, " hasRecessData :" + hasRecessData + " open:" + isOpen);
        return isOpen;
    }

    /**
     * Called with this in onResume and with null in onDestroy. The home-zone, error-correction and
     * reminder rows are not null-checked, so they must exist by then.
     */
    private void setPreferenceListeners(Preference.OnPreferenceChangeListener listener) {
        if (mUseHomeTz != null) {
            mUseHomeTz.setOnPreferenceChangeListener(listener);
        }
        mHomeTz.setOnPreferenceChangeListener(listener);
        if (mWeekStart != null) {
            mWeekStart.setOnPreferenceChangeListener(listener);
        }
        mErrorCorrection.setOnPreferenceChangeListener(listener);
        mDefaultReminder.setOnPreferenceChangeListener(listener);
        mAllDayDefaultReminder.setOnPreferenceChangeListener(listener);

        if (mShowWeekNum != null) {
            mShowWeekNum.setOnPreferenceChangeListener(listener);
        }
        if (mHolidayArrangements != null) {
            mHolidayArrangements.setOnPreferenceChangeListener(listener);
        }
        if (mShowWeatherInfo != null) {
            mShowWeatherInfo.setOnPreferenceChangeListener(listener);
        }
        if (mSyncTaskSwitch != null) {
            mSyncTaskSwitch.setOnPreferenceChangeListener(listener);
        }
        if (mImportantDaySwitch != null) {
            mImportantDaySwitch.setOnPreferenceChangeListener(listener);
        }
        if (mSubscriptionSwitch != null) {
            mSubscriptionSwitch.setOnPreferenceChangeListener(listener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mActivity != null && mIsTimeZoneChanged) {
            Utils.notifyTimeZoneChanged(mActivity);
            mIsTimeZoneChanged = false;
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (mActivity != null) {
            BackupManager.dataChanged(mActivity.getPackageName());
        }

        refreshViewBySharedPreference(key);
    }

    /**
     * Handles keys tied to switches and the home zone here and passes the rest to
     * processOtherCase. Each case re-reads storage instead of trusting the widget's state.
     */
    private void refreshViewBySharedPreference(String key) {
        switch (key) {
            case KEY_SHOW_WEATHER_INFO:
                setWeatherInfo();
                break;
            case KEY_HOLIDAY_ARRANGEMENTS:
                setArrangements();
                break;
            case KEY_HOME_TZ_ENABLED:
                controlDisplayLayoutUnderlockTimeZone();
                break;
            case KEY_IMPORTANT_DAY:
                setImportantDay();
                break;
            case KEY_SHOW_WEEK_NUM:
                if (mShowWeekNum != null) {
                    mShowWeekNum.setChecked(Utils.getShowWeekNumber(mActivity));
               }
                break;
            case KEY_SYNC_NOTEPAD_TASK:
                setSyncNotePadTask();
                break;
            // An empty stored zone falls back to the current zone. An FA event is sent with the
            // lock flag true before the summary is reformatted.
            case KEY_HOME_TZ:
                String tz = Utils.getSharedPreference(mActivity, KEY_HOME_TZ, (String) null);
                if (TextUtils.isEmpty(tz)) {
                    tz = Utils.getTimeZone(mActivity, null);
                }

                NewUtils.triggerUserTimeZoneFaEvent(mActivity, true, tz);

                String zone = ZoneGetter.getTimeZoneOffsetAndName(tz, CustTime.getCurrentMillis());
                zone = zone.trim();
                mHomeTz.setSummary(zone);
                break;
           case KEY_SUBSCRIPTION:
                setSubscriptionState();
                break;
            default:
                processOtherCase(key);
                break;
        }
    }

    private void setSubscriptionState() {
        if (mSubscriptionSwitch != null) {
           // A missing stored value counts as checked.
           mSubscriptionSwitch.setChecked(Utils.getSharedPreference(mActivity, KEY_SUBSCRIPTION, true));
           Log.info(TAG, "setSubscriptionState");
        }
    }

    /**
     * Covers the reminders, error correction, the location footer, the Islamic-calendar row and
     * week start. For week start, the entries are rebuilt so that the default label in slot 0
     * stays current.
     */
    private void processOtherCase(String key) {
        String defaultWeekStart;
        switch (key) {
            case KEY_DEFAULT_REMINDER:
                setDefaultReminder();
                break;
            case KEY_ALLDAY_DEFAULT_REMINDER:
                setAllDayDefaultTimeReminder();
                break;
            case "error_correction_key":
                setCorrectionValue();
                break;
            case "has_allow_new_location_and_network_service":
                refreshLocationView();
                break;
            case "local_calendar_islamic":
                addOrRemoveCorrection();
                break;
            case KEY_WEEK_START_DAY:
                defaultWeekStart = getString(R.string.default_week_start_day);
                if (mWeekStart != null && !TextUtils.isEmpty(defaultWeekStart)) {
                    mWeekStart.setEntries(getEntriesForWeekday(defaultWeekStart));
                    String currentValue = getCurrentFirstDayOfWeek();
                    mWeekStart.setValue(currentValue);
                    mWeekStart.setSummary(mWeekStart.getEntry());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the stored value with default "0" and lets the list's matching entry become the
     * summary.
     */
    private void setCorrectionValue() {
        String valueLocal = String.valueOf(Utils.getSharedPreference(mActivity, "error_correction_key", "0"));

        mErrorCorrection.setValue(valueLocal);
        mErrorCorrection.setSummary(mErrorCorrection.getEntry());
    }

    private void addOrRemoveCorrection() {
        if (Utils.getSharedPreference(mActivity, "local_calendar_islamic", false)) {
            getPreferenceScreen().addPreference(mErrorCorrection);
            setCorrectionValue();
        } else {
            getPreferenceScreen().removePreference(mErrorCorrection);
        }
    }

    private void controlDisplayLayoutUnderlockTimeZone() {
        if (mUseHomeTz != null) {
            boolean isClicked = Utils.getSharedPreference(mActivity, KEY_HOME_TZ_ENABLED, false);
            mUseHomeTz.setChecked(isClicked);
            setTimeZoneBackGround(isClicked);
        }
    }

    /**
     * Turning off also clears the off-summary, so a stale download-failed message is not shown.
     */
    private void setArrangements() {
        if (mHolidayArrangements != null) {
            boolean showRecess = Utils.getSharedPreference(mActivity, KEY_HOLIDAY_ARRANGEMENTS, false);
            if (showRecess) {
                mHolidayArrangements.setChecked(true);
            } else {
                mHolidayArrangements.setSummaryOff(null);
                mHolidayArrangements.setChecked(false);
            }
        }
    }

    private void setImportantDay() {
        if (mImportantDaySwitch != null) {
            mImportantDaySwitch.setChecked(Utils.getSharedPreference(
                    mActivity, KEY_IMPORTANT_DAY, true));
        }
    }

    /**
     * Also notifies TaskEventHelper listeners, so other parts of the app learn that the sync
     * switch changed.
     */
    private void setSyncNotePadTask() {
        if (mSyncTaskSwitch != null) {
            mSyncTaskSwitch.setChecked(TaskEventHelper.isSwitchOn(getContext()));
            TaskEventHelper.getInstance().notifySwitchChange();
        }
    }

    /**
     * Only acts while the strategy's switch key is true. The switch is then set to the inverse of
     * the stored checkbox flag; for example, a stored flag of false makes it checked.
     */
    private void setWeatherInfo() {
        if (Utils.getSharedPreference(mActivity, mWeatherStrategy.getSwitchKey(), false)) {
            mShowWeatherInfo.setChecked(!Utils.getSharedPreference(
                    mActivity, CHECKBOX_STATE_FOR_SHOW_WEATHER_INFO, false));
        }
    }

    /**
     * An empty stored value or a missing row leaves the row as it is.
     */
    private void setDefaultReminder() {
        String valueReminder = Utils.getSharedPreference(mActivity, KEY_DEFAULT_REMINDER, "");
        if (mDefaultReminder == null || TextUtils.isEmpty(valueReminder)) {
            return;
        }

        mDefaultReminder.setValue(valueReminder);
        mDefaultReminder.setSummary(mDefaultReminder.getEntry());
    }

    private void setAllDayDefaultTimeReminder() {
        String valueReminder = Utils.getSharedPreference(mActivity, KEY_ALLDAY_DEFAULT_REMINDER, "");
        if (mAllDayDefaultReminder == null || TextUtils.isEmpty(valueReminder)) {
            return;
        }
        mAllDayDefaultReminder.setValue(valueReminder);
        mAllDayDefaultReminder.setSummary(mAllDayDefaultReminder.getEntry());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.info(TAG, "onPreferenceChange");
        if (preference == mUseHomeTz) {
            updateUseHomeTz(newValue);
            return true;
        } else if (preference == mLocalCalendar) {
            String displayId = HwUtils.getSharePrefCalendarDisplayId(mActivity);
            mLocalCalendar.setSummary(SubscriptionUtils.getSelectedCalendar(mActivity, displayId));
        } else if (preference == mWeekStart) {
            updateWeekStart(newValue);
        } else if (preference == mDefaultReminder) {
            setDefaultReminderInfo(newValue);
        } else if (preference == mAllDayDefaultReminder) {
            setAllDayDefaultReminderInfo(newValue);
        } else if (preference == mShowWeekNum) {
            updateWeekNumber(newValue);
        } else if (preference == mHolidayArrangements) {
            updateHolidayArrangements(newValue);
        } else if (preference == mShowWeatherInfo) {
            // The value is kept so that isWeatherDialogDismiss can reapply it when the screen
            // resumes.
            mNewValue = newValue;
            mWeatherStrategy.updateShowWeatherInfo(mNewValue, mActivity,
                    mShowWeatherInfo);
        } else if (preference == mErrorCorrection) {
            onPreferenceErrorCorrection(newValue);
        } else if ((newValue instanceof Boolean)) {
            return onMorePreferenceChange(preference, (Boolean) newValue);
        } else {
            Log.error(TAG, "onMorePreferenceChange -> newValue type invalid");
            return true;
        }
        return false;
    }

    private void updateWeekNumber(Object newValue) {
        if ((newValue instanceof Boolean) && mShowWeekNum != null) {
            Boolean showWeekNumber = (Boolean) newValue;
            CalendarReporter.reportSettingsShowWeekNumSwitch(showWeekNumber);
            mShowWeekNum.setChecked(showWeekNumber);
        }
    }

    private void setAllDayDefaultReminderInfo(Object newValue) {
        if (newValue instanceof String && mAllDayDefaultReminder != null) {
            mAllDayDefaultReminder.setValue((String) newValue);
            mAllDayDefaultReminder.setSummary(mAllDayDefaultReminder.getEntry());
            CalendarReporter.reportSettingsAllDayEventDefaultReminderType((String) newValue);
        }
    }

    private void setDefaultReminderInfo(Object newValue) {
        if (newValue instanceof String && mDefaultReminder != null) {
            mDefaultReminder.setValue((String) newValue);
            mDefaultReminder.setSummary(mDefaultReminder.getEntry());
            CalendarReporter.reportSettingsDefaultReminderType((String) newValue);
        }
    }

    /**
     * Returns true for rows it does not recognise, so their change is applied normally.
     */
    private boolean onMorePreferenceChange(Preference preference, boolean value) {
        if (preference == mSyncTaskSwitch) {
            updateSyncTaskSwitch(value);
        } else if (preference == mSubscriptionSwitch) {
            updateSubscriptionSwitch(value);
        } else if (preference == mImportantDaySwitch) {
            updateImportantDaySwitch(value);
        } else {
            return true;
        }
        return  false;
    }

    /**
     * Sends an FA event through a new controller with an empty intent, tagged with the given
     * source.
     */
    private void notifyFA(final String eventName, final String from) {
        FaController controller = new FaController(mActivity.getApplicationContext());
        Intent newIntent = new Intent();
        controller.triggerFaEvent(eventName, newIntent, from);
    }

    /**
     * Pushes the current calendar settings to the provider through CalendarSetting after each
     * change that affects them.
     */
    private void notifyCockpitSettingChange() {
        CalendarSetting setting = new CalendarSetting(mActivity.getApplicationContext());
        setting.sendCalendarSettingsToProvider();
    }

    private void updateSyncTaskSwitch(boolean value) {
        mSyncTaskSwitch.setChecked(value);
        TaskEventHelper.setSwitchStatus(mActivity, value);
        CalendarReporter.reportClickSyncTaskSwitch(value);
    }

    private void updateImportantDaySwitch(boolean value) {
        mImportantDaySwitch.setChecked(value);
        Utils.setSharedPreference(mActivity, KEY_IMPORTANT_DAY, value);
        CalendarReporter.reportClickImportantDaySwitch(value);
    }

    /**
     * Turning the switch off asks for confirmation first. Turning it on first shows the
     * subscription dialog if the agreement is missing. Only the remaining path stores the value,
     * tells the subscription service and reports the click.
     */
    private void updateSubscriptionSwitch(boolean value) {
        Log.info(TAG, "updateSubscriptionSwitch: " + value);
        if (mSubscriptionSwitch == null) {
            return;
        }

        if (!value) {
            showIsSaveDialog();
        } else if (isNeedShowSubscriptionDialog()) {
            showSubscriptionDialog(DIALOG_SUBSCRIPTION);
        } else {
            mSubscriptionSwitch.setChecked(value);
            Utils.setSharedPreference(mActivity, KEY_SUBSCRIPTION, value);
            SubscriptionServiceImpl.getInstance().setShowSubscriptionService(mActivity, value);
            CalendarReporter.reportClickSubscriptionSwitch(value);
        }
    }

    /**
     * Only the positive button turns subscription off and stores it. The negative button just
     * logs, so the switch stays on.
     */
    private void showIsSaveDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setMessage(getString(R.string.subscription_close))
                .setPositiveButton(getString(R.string.button_ok), (dialog, which) -> {
                    if (mSubscriptionSwitch != null) {
                        mSubscriptionSwitch.setChecked(false);
                        Utils.setSharedPreference(mActivity, KEY_SUBSCRIPTION, false);
                        SubscriptionServiceImpl.getInstance().setShowSubscriptionService(mActivity,
                                false);
                        CalendarReporter.reportClickSubscriptionSwitch(false);
                    }
                })
                .setNegativeButton(R.string.discard_label,
                        (dialog, which) -> Log.info(TAG, "dismiss"));
        AlertDialog alertDialog = alertDialogBuilder.create();
        HwDialogUtils.safeDialogShow(mActivity, alertDialog);
    }

    /**
     * Turning the switch on shows the subscription dialog, or posts the download so that it runs
     * after this callback. Turning it off clears the failed summary and stores the display flag as
     * false. In both cases the current state is broadcast, reported and pushed to FA and the
     * cockpit.
     */
    private void updateHolidayArrangements(Object newValue) {
        if (newValue instanceof Boolean) {
            boolean isOpen = (Boolean) newValue;
            if (isOpen) {
                mHolidayArrangements.setChecked(true);
                if (isNeedShowSubscriptionDialog()) {
                    showSubscriptionDialog(DIALOG_RECESS);
                } else {
                    mHandler.post(checkNetAndDownload());
                }
            } else {
                mHolidayArrangements.setSummaryOff(null);
                mHolidayArrangements.setChecked(false);
                SubscriptionUtils.setBoolean(mActivity, "subscription_chinese_recess_display", false);
            }

            Intent intent = new Intent(ACTION_REFRESH_RECESS);
            // isChecked is read after the branch above so that the broadcast carries the state
            // just set.
            intent.putExtra("showRecess", mHolidayArrangements.isChecked());
            mActivity.sendBroadcast(intent, "com.android.calendar.huawei.permission.CALENDAR_RECESS");

            CalendarReporter.reportSettingShowWorkAndRestInfo((boolean) newValue);
            notifyFA("fa.related.recess.settings.changed.event", FROM_PERFER_CHANGE);
            notifyCockpitSettingChange();
        } else {
            Log.info(TAG, "newValue is not Boolean");
        }
    }

    /**
     * The zone is "auto" when unlocked. When locked it is the stored home zone, or the current
     * zone if none is stored. The zone is applied at once, and the change notification is deferred
     * to onPause through mIsTimeZoneChanged.
     */
    private void updateUseHomeTz(Object newValue) {
        if (newValue instanceof Boolean) {
            boolean isChecked = (Boolean) newValue;
            Log.info(TAG, "time zone is changed." + isChecked);
            CalendarReporter.reportSettingsUseHomeTimeZoneSwitch(isChecked);

            setTimeZoneBackGround(isChecked);

            String tz = "auto";
            if (isChecked) {
                tz = Utils.getSharedPreference(mActivity, KEY_HOME_TZ, (String) null);
                if (TextUtils.isEmpty(tz)) {
                    tz = Utils.getTimeZone(mActivity, null);
                }
            }

            NewUtils.triggerUserTimeZoneFaEvent(mActivity, isChecked, tz);

            Utils.setTimeZone(mActivity, tz);
            mIsTimeZoneChanged = true;

            CalendarReporter.reportSettingsHomeTimeZoneOthers(tz);
        } else {
            Log.info(TAG, "newValue is not Boolean");
        }
    }

    /**
     * When on, the zone row is shown and the switch uses the middle-row layout. When off, the zone
     * row is removed and the switch uses the end-row layout.
     */
    private void setTimeZoneBackGround(boolean value) {
        if (mUseHomeTz == null || mHomeTz == null) {
            return;
        }
        if (value) {
            getPreferenceScreen().addPreference(mHomeTz);
            mUseHomeTz.setLayoutResource(R.layout.holiday_preference);
        } else {
            getPreferenceScreen().removePreference(mHomeTz);
            mUseHomeTz.setLayoutResource(R.layout.time_zone_preference);
        }
    }

    /**
     * Broadcasts a first-day change within this package and schedules the widget job when the old
     * entry is non-null and differs from the new value. The system setting and this app's stored
     * value are written only if Settings.System.canWrite allows it. The modified flag and the row
     * value are updated either way.
     */
    private void updateWeekStart(Object newValue) {
        CalendarReporter.reportSettingsWeekStartDayOthers();
       CharSequence oldEntry = mWeekStart.getEntry();
        if (newValue instanceof String) {
            boolean isnotEequal = oldEntry != null && !oldEntry.equals((String) newValue);
            if (isnotEequal) {
                // setPackage limits the broadcast to receivers inside this app.
                Intent intent = new Intent(ACTION_FIRST_DAY_OF_WEEK_CHANGED);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
                // schedule widget job
                CalendarWidgetService.scheduleWidgetJob(mActivity.getApplicationContext(), 0,
                        ACTION_FIRST_DAY_OF_WEEK_CHANGED);
            }
            try {
                if (Settings.System.canWrite(mActivity)) {
                    Settings.System.putString(mActivity.getContentResolver(),
                            "first_day_of_week", (String) newValue);

                    Utils.setSharedPreference(mActivity, KEY_WEEK_START_DAY, (String) newValue);

                    notifyFA("fa.related.fist.week.settings.changed.event", FROM_PERFER_CHANGE);
                    notifyCockpitSettingChange();
                }
            } catch (SecurityException e) {
                Log.warning(TAG, "onResume -> setting put has no permission");
            }
            Utils.setSharedPreference(mActivity, FIRST_OF_WEEK_IS_MODIFY, true);
            mWeekStart.setValue((String) newValue);
            mWeekStart.setSummary(mWeekStart.getEntry());
        }
    }

    /**
     * Stores the chosen offset, refreshes the holiday offsets, then writes the negated value to
     * the system setting. For example, "2" becomes "-2" and "0" stays "0". A non-numeric value
     * skips the system write. The offset broadcast is sent even when newValue is not a String.
     */
    private void onPreferenceErrorCorrection(Object newValue) {
        if (newValue instanceof String) {
            mErrorCorrection.setValue((String) newValue);
            mErrorCorrection.setSummary(mErrorCorrection.getEntry());
            Utils.setSharedPreference(mActivity, "error_correction_key", (String) newValue);
            mSubscripHolidayHelper.freshChangeOffsetDayHoliday();
            try {
                // newValue is String type;
                int inputValue = Integer.parseInt((String) newValue);
                if (inputValue != 0) {
                    inputValue = -inputValue;
                }
                if (Settings.System.canWrite(mActivity)) {
                    Settings.System.putString(mActivity.getContentResolver(), "error_correction_key", String.valueOf(inputValue));
                }
            } catch (NumberFormatException e) {
                Log.error(TAG, "parseInt NumberFormatException!");
            } catch (SecurityException e) {
                Log.warning(TAG, "onPreferenceErrorCorrection -> setting put has no permission");
            } catch (Exception e) {
                Log.warning(TAG, "onPreferenceErrorCorrection -> setting put fail");
            }
        }
        final Intent intent = new Intent(ACTION_ALARM_CLOCK_OFFSET);
        final Context context = mActivity.getApplicationContext();
        context.sendBroadcast(intent);
    }

    /**
     * If a display year is already stored, the display flag is set to true at once so the existing
     * data shows. The download is attempted either way.
     */
    private Runnable checkNetAndDownload() {
        return () -> {
            int currentYearData = SubscriptionUtils.getInt(mActivity, "subscription_chinese_recess_display_year",
                            0);
            Log.info(TAG, "Holiday open try download updateYear currentYearData " + currentYearData);
            if (currentYearData > 0) {
                SubscriptionUtils.setBoolean(mActivity, "subscription_chinese_recess_display", true);
            }
            downRecessData();
        };
    }

    /**
     * When online, the downloading state is shown only if no local data exists, and a new download
     * starts unless one is running. The check and the start both happen under LOCK, so they cannot
     * interleave with the worker clearing the flag. When offline, the toast-and-refresh path runs
     * instead.
     */
    private void downRecessData() {
        if (Utils.isNetworkAvailable(mActivity)) {
            synchronized (LOCK) {
                mHolidayArrangements.setSummaryOff(null);
                if (!isHasLocalRecess()) {
                    setRecessDownloadingStatus();
                }

                if (!mIsLoadingRecess) {
                    startToUpdateRecess();
                }
            }
        } else {
            showToastAndRefreshState(false, false);
        }
    }

    /**
     * Disables the switch while the download runs, shows the loading text as the on-summary, and
     * arms the one-time failed summary.
     */
    private void setRecessDownloadingStatus() {
        if (mHolidayArrangements != null) {
            mHolidayArrangements.setEnabled(false);
            mHolidayArrangements.setSummaryOn(R.string.recess_down_loading);

            setNeedShowRecessFailString(true);
        }
    }

    /**
     * When isNeedShow is false (the offline path), the network toast appears only if no local data
     * exists. The switch is re-enabled and its on-summary cleared, a successful result stores the
     * display flag, and the row is refreshed.
     */
    private void showToastAndRefreshState(boolean resultOk, boolean isNeedShow) {
        if (!isNeedShow) {
            if (!isHasLocalRecess()) {
                toastUpdateStateInfo(R.string.connect_network_to_use);
            }
        }

        mHolidayArrangements.setEnabled(true);
        mHolidayArrangements.setSummaryOn(null);
        if (resultOk) {
            SubscriptionUtils.setBoolean(mActivity, "subscription_chinese_recess_display", true);
        }
        refreshChineseRecessRow(isNeedShow);
    }

    /**
     * Any stored display year above zero counts as local recess data.
     */
    private boolean isHasLocalRecess() {
        int currentYearData = SubscriptionUtils.getInt(mActivity, "subscription_chinese_recess_display_year",
                0);
        return (currentYearData > 0) ? true : false;
    }

    /**
     * The download-failed off-summary appears only when all of these hold: isNeedShow is true, the
     * switch is off, no local data exists, the agreement is stored, and the failure flag is armed.
     * Showing it disarms the flag, so it appears once per download attempt.
     */
    private void setRecessSummaryOff(boolean isOpen, boolean isNeedShow) {
        mHolidayArrangements.setSummaryOff(null);
        if (isNeedShow && !isOpen && !isHasLocalRecess() && !isNeedShowSubscriptionDialog() && isNeedShowRecessFailString()) {
            mHolidayArrangements.setSummaryOff(getString(R.string.recess_download_failed));
            setNeedShowRecessFailString(false);
        }
    }

    /**
     * Posted to mHandler so that the switch is updated on the handler's thread even when called
     * from the broadcast result path.
     */
    private void refreshChineseRecessRow(final boolean isNeedShow) {
        if (mHolidayArrangements != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    mHolidayArrangements.setChecked(isOpenRecess());
                    setRecessSummaryOff(isOpenRecess(), isNeedShow);
                }
            });
        }
    }

    /**
     * The toast is posted with TOAST_DELAY_SHOW delay. onDestroy clears pending posts, so a toast
     * queued just before destruction is dropped.
     */
    private void toastUpdateStateInfo(final int resId) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                String info = mActivity.getResources().getString(resId);
                Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
            }
        }, TOAST_DELAY_SHOW);
    }

    /**
     * The flag is set before the task is queued, which callers do while holding LOCK.
     */
    private void startToUpdateRecess() {
        mIsLoadingRecess = true;
        CalendarThreadPool.getInstance().execute(new UpdateRecessThread(this));
    }

    /**
     * Static nested class, so it reaches the fragment only through the reference handed to
     * LeakOptimizeThread and not through an implicit outer instance. It runs the download, then
     * clears mIsLoadingRecess under LOCK.
     */
    private static class UpdateRecessThread extends LeakOptimizeThread<GeneralPreferences> {
        public UpdateRecessThread(GeneralPreferences reference) {
            super(reference);
        }

        @Override
        public void runOptimize(GeneralPreferences reference) {
            reference.mDownloadChineseRecessHelper.doUpdateChineseRecess(true);
            synchronized(LOCK) {
                reference.mIsLoadingRecess = false;
            }
        }
    }

   /**
    * Handles four actions: calendar choice updates, weekend changes, the first weather-info update
    * and download completion. Each branch re-reads storage before changing a row.
    */
   private class RecessBroadcastReceiver extends BroadcastReceiver {
       @Override
       public void onReceive(Context context, Intent intent) {
           if ((context == null) || (intent == null)) {
               return;
           }
           String action = intent.getAction();
           if (ACTION_UPDATE_CALENDAR.equals(action)) {
               if (mLocalCalendar != null) {
                   String displayId = HwUtils.getSharePrefCalendarDisplayId(mActivity);
                   if (!TextUtils.isEmpty(displayId)) {
                       notifyFA("fa.related.local.calendar.settings.changed.event", FROM_BROAD_RECEIVER);
                       mLocalCalendar.setSummary(SubscriptionUtils.getSelectedCalendar(mActivity, displayId));
                    }
               }
           } else if (ACTION_UPDATE_WEEKEND.equals(action)) {
               if (mWeekend != null) {
                   Set<Integer> weekends = Utils.getWeekend(mActivity);

                   notifyFA("fa.related.weekend.settings.changed.event", FROM_BROAD_RECEIVER);
                   notifyCockpitSettingChange();

                   // An empty weekend set leaves the previous summary in place, although FA and
                   // the cockpit are still notified.
                   if (!weekends.isEmpty() && weekends.size() > 0) {
                       mWeekend.setSummary(getMultiWeekName(weekends));
                   }
               }
           } else if (ACTION_UPDATE_WEATHER_INFO_FIRST.equals(action)) {
               refreshLocationView();
               if (mShowWeatherInfo != null
                        && !Utils.getSharedPreference(mActivity, "first_display", false)
                       && Utils.getSharedPreference(mActivity, CHECKBOX_STATE_FOR_SHOW_WEATHER_INFO, false)) {
                   mShowWeatherInfo.setChecked(true);
               }
           } else {
                // Download completion is handled only when the network is available and
                // HwUtils.isChineseMainland() is true. An "access_download_state" value of 1
                // counts as success; any other value, including the default 0, counts as failure.
                boolean ischinaVersion = HwUtils.isChineseMainland();
                boolean isNetConnected = Utils.isNetworkAvailable(context);
                if ("com.android.calendar.downloaddatafinish".equals(action)
                        && isNetConnected && ischinaVersion) {
                    Bundle bundle = IntentUtils.getExtras(intent, TAG);
                    if (bundle != null) {
                        int result = BundleUtils.getInt(bundle, "access_download_state", 0);
                        boolean resultOk = (result == 1) ? true : false;
                        showToastAndRefreshState(resultOk, true);
                    }
                }
            }
       }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == null) {
            return false;
        }

        String key = preference.getKey();
        if (key == null) {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        SearchRecentSuggestions suggestions;
        if (KEY_ALERTS.equals(key)) {
            NewUtils.toSystemNotifycationManager(mActivity, TAG);
        }
        if (KEY_CLEAR_SEARCH_HISTORY.equals(key)) {
            suggestions = new SearchRecentSuggestions(mActivity,
                    Utils.getSearchAuthority(mActivity),
                    1);
            suggestions.clearHistory();
            return true;
        } else if (KEY_DEFAULT_REMINDER.equals(key)) {
            CalendarReporter.reportSettingsDefaultReminderTime();
            return true;
        } else if (KEY_ALLDAY_DEFAULT_REMINDER.equals(key)) {
            CalendarReporter.reportSettingsAllDayDefaultReminderTime();
            return true;
        } else if (KEY_HOME_TZ.equals(key)) {
            // Request code 8 must match the case handled in onActivityResult, which stores the
            // picked zone.
            ZonePickerUtils.goToZonePickerActivity(this, getString(R.string.timezone_label), 8, mSettingsTime);
            return true;
        } else if (KEY_LOCAL_CALENDAR.equals(key)) {
            if (isNeedShowSubscriptionDialog()) {
                showSubscriptionDialog(DIALOG_CALENDAR);
            } else {
                Utils.gotoCalendarListActivity(mActivity);
            }
            return true;
        } else if (KEY_GLOBAL_HOLIDAYS.equals(key)) {
            if (isNeedShowSubscriptionDialog()) {
                showSubscriptionDialog(DIALOG_HOLIDAY);
            } else {
                Utils.gotoHolidayCountryListActivity(mActivity, "");
            }
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * The dialog is needed until "subscription_user_agree_auto_update" is stored as true.
     */
    public boolean isNeedShowSubscriptionDialog() {
        return !SubscriptionUtils.getBoolean(mActivity.getApplicationContext(),
                "subscription_user_agree_auto_update", false);
    }

    /**
     * One SubscriptionDialog instance is reused with a tag equal to the id. If it is already
     * added, or a fragment with that tag exists, the call returns so that two copies are not
     * shown. An IllegalStateException from show is logged.
     */
    public void showSubscriptionDialog(int dialogId) {
        String dialogTag = Integer.toString(dialogId);

        FragmentManager fragmentManager = getFragmentManager();
        if (mSubscriptionDialog.isAdded()
                || fragmentManager.findFragmentByTag(dialogTag) != null) {
            return;
        }
        Log.info(TAG, "showSubscriptionDialog id:" + dialogId);

        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_ID, dialogId);
        mSubscriptionDialog.setArguments(bundle);
        try {
            mSubscriptionDialog.show(getFragmentManager(), dialogTag);
        } catch (IllegalStateException e) {
            Log.warning(TAG, "showSubscriptionDialog occur IllegalStateException");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 8:
                if (data == null) {
                    Log.error(TAG, "-onActivityResult- has no data callback!");
                    return;
                }
                String value = IntentUtils.getStringExtra(data, "id");
                Utils.setSharedPreference(mActivity, KEY_HOME_TZ, value);
                Utils.setTimeZone(mActivity, value);
                Utils.notifyTimeZoneChanged(mActivity);
                CalendarReporter.reportSettingsHomeTimeZoneOthers(value);
                break;
            default:
                Log.info(TAG, "requestCode is error");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getPreferenceScreen().getSharedPreferences() != null) {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        setPreferenceListeners(null);

        if (mActivity != null && mDownLoadRecessReceiver != null) {
            mActivity.unregisterReceiver(mDownLoadRecessReceiver);
            mDownLoadRecessReceiver = null;
        }

        if (mHandler != null) {
           mHandler.removeCallbacksAndMessages(null);
           mHandler = null;
        }

        if (mWeatherStrategy != null) {
            mWeatherStrategy = null;
        }
    }

    /**
     * Joins the names of the days in weekDays in slot order 1 to 7, or in the customized order.
     * For example, {6, 7} builds " N6 N7", where Nk is allWeekDaysName[k]. When
     * Utils.isLanguageInMyU is false the leading space is stripped, giving "N6 N7". Without the
     * LocaleDataEx class the result is empty.
     */
    private CharSequence getMultiWeekName(Set<Integer> weekDays) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder subString = new StringBuilder();

        if (Utils.isExistClass("com.huawei.android.icu.libcore.LocaleDataEx")) {
            LocaleDataEx localeData = LocaleDataEx.get(Locale.getDefault());
            int[] toDaysOfWeek = {1, 2, 3, 4, 5, 6, 7 };
            // Customized builds may reorder the weekdays in the summary
            if (this.mCust != null && this.mCust.isCustomiseWeekOrder()) {
                toDaysOfWeek = this.mCust.getCustomWeekEndOrderForSummary(mActivity.getApplicationContext(), toDaysOfWeek);
            }

            // index 0 is unused, real days start from 1 to 7
            String[] allWeekDaysName = localeData.getLongStandAloneWeekdayNames();
            int size = toDaysOfWeek.length;

            for (int i = 0; i < size; i++) {
                if (weekDays.contains(toDaysOfWeek[i])) {
                    // Skips any day number outside the names array instead of throwing.
                    if (allWeekDaysName != null && toDaysOfWeek[i] < allWeekDaysName.length) {
                        stringBuilder.append(" ").append(allWeekDaysName[toDaysOfWeek[i]]);
                    }
                }
            }

            if (Utils.isLanguageInMyU(getContext())) {
                return stringBuilder;
            }

            String string = stringBuilder.toString();
            if (!TextUtils.isEmpty(string)) {
                subString.append(string.substring(1, string.length()));
            }
        }
        return subString;
    }

    /**
     * Returns the locale's weekday names with slot 0 replaced by the default label, optionally
     * reordered by mCust. For Danish each entry is title-cased. Without LocaleDataEx it returns an
     * empty array, leaving the list with no entries.
     */
    private CharSequence[] getEntriesForWeekday(String defaultWeekStart) {
        if (Utils.isExistClass("com.huawei.android.icu.libcore.LocaleDataEx")) {
            LocaleDataEx localeData = LocaleDataEx.get(Locale.getDefault());
            CharSequence[] fromDays = localeData.getLongStandAloneWeekdayNames();
            CharSequence[] toDays = new CharSequence[localeData.getLongStandAloneWeekdayNames().length];
            fromDays[0] = defaultWeekStart;

            // Customized builds may reorder the first day entries
            if (this.mCust != null && this.mCust.isCustomiseWeekOrder()) {
                if (mActivity != null) {
                    fromDays = this.mCust.getCustomFirstDayOrder(mActivity.getApplicationContext(), fromDays);
                }
            }

            if ("da".equals(Locale.getDefault().getLanguage())) {
                for (int i = 0; i < fromDays.length; i++) {
                    toDays[i] = UCharacter.toTitleCase(String.valueOf(fromDays[i]), null);
                }
                return toDays;
            } else {
                return fromDays;
            }
        }
        return new CharSequence[0];
    }

    /**
     * Set by initWindowAttr when the screen was opened with SETTING_INTENT_ACTION.
     */
    private boolean mIsSettingAction = false;

    private Preference mSecurityAndPrivacy;

    private Preference mHelpAndService;

    private Preference mCustomerServicePreference;

    /**
     * The footer views below are created in initLocationSerView. Until then they are null, and
     * refreshLocationView does nothing.
     */
    private TextView mPrivacyStatementText;

    private TextView mWeatherServiceText;

    private View mEmptySpaceView;

    private View mLocationView;

    private boolean mHasAllowLocationService = false;

    private Preference mWeekend;

    private Preference mGlobalHolidays;

    private SwitchPreference mShowWeatherInfo;

    private SwitchPreference mSyncTaskSwitch;

    private SwitchPreference mImportantDaySwitch;

    private ListPreference mErrorCorrection;

    /**
     * Raw error-correction labels before localization into the list's entries.
     */
    private String[] mErrorCorrectionSummarys;

    private ICalHolidayCalendar mSubscripHolidayHelper;

    private ListPreference mDefaultReminder;

    /**
     * Localized reminder labels. Index 1 is the fallback summary onResume uses when the stored
     * value matches no entry.
     */
    private String[] mDefaultReminderSummarys;

    private ListPreference mAllDayDefaultReminder;

    private IWeatherStrategy mWeatherStrategy;

    private SubscriptionDialog mSubscriptionDialog;

    private Preference mThirdSdkPreference;

    private Preference mCollectDataPreference;

    private SwitchPreference mSubscriptionSwitch;

    /**
     * Last value given to the weather switch, replayed by isWeatherDialogDismiss.
     */
    private Object mNewValue;

    /**
     * Reference time passed to the zone picker, from the launching intent or the moment the screen
     * opened.
     */
    private long mSettingsTime;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLocationSerView();
    }

    /**
     * Makes the location-privacy and calendar-privacy parts of the combined text separately
     * clickable and colours the connecting words. A transparent highlight and LinkMovementMethod
     * let the spans receive taps without a visible highlight.
     */
    private void setPrivacySpan(String allString, String locationPrivacy,
            String calendarPrivacy) {
        if (allString == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(allString);
        setClickSpan(builder, locationPrivacy, allString, new NewColorClickableSpan() {
            @Override
            public void onClick(View widget) {
                jumpToLocationPrivacyPage();
            }
        });
        setClickSpan(builder, calendarPrivacy, allString, new NewColorClickableSpan() {
            @Override
            public void onClick(View widget) {
                jumpToCalendarPrivacyPage(false);
            }
        });
        setAndStringColor(locationPrivacy, builder);
        mPrivacyStatementText.setText(builder);
        int color = getResources().getColor(android.R.color.transparent);
        mPrivacyStatementText.setHighlightColor(color);
        mPrivacyStatementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Formatting the connector with two empty arguments leaves only the connecting words. The
     * coloured range starts at locationPrivacy.length(). For example, a 10-character location text
     * and a 3-character connector colour characters 10 to 13, which is the connector only when the
     * location text comes first in the combined string.
     */
    private void setAndStringColor(String locationPrivacy,
            SpannableStringBuilder builder) {
        String connectWord = getString(R.string.privacy_connect_word, "", "");
        int startAndIndex = locationPrivacy.length();
        int endAndIndex = startAndIndex + connectWord.length();
        if (startAndIndex != -1) {
            int color = Utils.setSystemColor(mActivity, android.R.attr.textColorSecondary);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            builder.setSpan(span, startAndIndex, endAndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Spans only the first occurrence of leftString. If leftString does not occur in allString,
     * nothing is spanned.
     */
    private void setClickSpan(SpannableStringBuilder builder, String leftString,
            String allString, NewColorClickableSpan spanClick) {
        if (builder == null || leftString == null || allString == null || spanClick == null) {
            return;
        }
        int leftStartIndex = allString.indexOf(leftString);
        int rightStartIndex = leftStartIndex + leftString.length();
        if (leftStartIndex != -1) {
            builder.setSpan(spanClick, leftStartIndex, rightStartIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Link style for the privacy spans: accent colour, no underline, and FAMILY_NAME font. Each
     * instance overrides onClick with its own target.
     */
    private class NewColorClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            if (ds == null) {
                Log.error(TAG, "ds is null.");
                return;
            }
            super.updateDrawState(ds);
            ds.setColor(UiUtils.getColorAccent(mActivity));
            ds.setUnderlineText(false);
            ds.setTypeface(Typeface.create(FAMILY_NAME, Typeface.NORMAL));
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Makes the whole TextView a single tap target. isShowWeather picks the privacy page: 1 for
     * weather, 6 otherwise.
     */
    private void addAbleClickText(TextView textView, String startStr, final boolean isShowWeather) {
        textView.setText(startStr);
        textView.setBackgroundColor(0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToCalendarPrivacyPage(isShowWeather);
            }
        });
        textView.setMovementMethod(MyLinkMovementMethod.getInstance(mActivity));
    }

    private void jumpToCalendarPrivacyPage(boolean isShowWeather) {
        Intent intent = new Intent();
        if (isShowWeather) {
            intent.putExtra("privacy_statement_page_index", 1);
        } else {
            intent.putExtra("privacy_statement_page_index", 6);
        }
        intent.setClass(mActivity, PrivacyStatementActivity.class);
        Utils.safeStartActivity(mActivity, intent, TAG);
        CalendarReporter.reportSettingsEnterPrivacyStatement();
    }

    private void jumpToLocationPrivacyPage() {
        Intent intent = new Intent();
        intent.putExtra("privacy_statement_page_index", 0);
        intent.setClass(mActivity, PrivacyStatementActivity.class);
        Utils.safeStartActivity(mActivity, intent, TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (MultiWindowUtil.isUpdateResChangeMultiWindow(mActivity)) {
            mActivity.recreate();
        }
        super.onConfigurationChanged(configuration);
        updateStatusBar(mActivity);
        getFragementListView().setDivider(null);
        updateReminderSetting();
        setScrollbarVisiblity(configuration);
        clipListView();
    }

    /**
     * Landscape adds 14dp side padding to the list and shows the custom scrollbar. Portrait
     * removes the padding and hides it.
     */
    private void setScrollbarVisiblity(Configuration configuration) {
        if (configuration == null) {
            Log.warning(TAG, "setScrollbarVisiblity: configuration is null");
            return;
        }

        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            int listPadding = mActivity.getResources().getDimensionPixelOffset(R.dimen.dimen_14dp);
            mList.setPadding(listPadding, 0, listPadding, 0);
            mListHwScrollbarView.setVisibility(View.VISIBLE);
        } else {
            mList.setPadding(0, 0, 0, 0);
            mListHwScrollbarView.setVisibility(View.GONE);
        }
    }

    private ListView getFragementListView() {
        ensureList();
        return mList;
    }

    /**
     * Finds and styles the list once and caches it in mList. It returns without setting mList if
     * the view is not created yet or the id is not a ListView.
     */
    private void ensureList() {
        if (mList != null) {
            return;
        }

        View root = getView();
        if (root == null) {
            Log.error(TAG, "Content view not yet created");
            return;
        }

        View rawListView = root.findViewById(android.R.id.list);
        if (!(rawListView instanceof ListView)) {
            Log.error(TAG, "Content has view with id attribute 'android.R.id.list' "
                    + "that is not a ListView class");
            return;
        }

        mList = (ListView) rawListView;
        mList.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mList.setOverscrollHeader(mActivity.getDrawable(R.color.colorWindowsBg));

        mList.setBackgroundColor(mActivity.getColor(R.color.colorWindowsBg));

        clipListView();
        bindListAndScrollBarView();
    }

    /**
     * The outline is a rounded rectangle with a 16dp radius whose top sits paddingTop above the
     * view's top. For example, a top of 0 with a paddingTop of 200px gives an outline top of -200.
     */
    private void clipListView() {
        boolean isLandScrapeScreen = (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);
        boolean isStatusBarHidden = UiUtils.isHideStatusBar(mActivity, isLandScrapeScreen);
        final int paddingTop = getPaddingTop(isStatusBarHidden);
        final int radius = getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        mList.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View viewGroup, Outline outline) {
                outline.setRoundRect(mList.getLeft(), viewGroup.getTop() - paddingTop, viewGroup.getRight(),
                        viewGroup.getBottom(), (float) radius);
            }
        });
    }

    /**
     * The scrollbar is bound only once the list has a ViewGroup parent.
     */
    private void bindListAndScrollBarView() {
        if (mList.getParent() instanceof ViewGroup) {
            HwScrollbarHelper.bindListView(mList, mListHwScrollbarView);
        }
    }

    /**
     * Get location info preference.
     *
     * @param context activity
     * @return preferenceForLocationInfo
     */
    public static SharedPreferences getLocationInfoPreference(Context context) {
        // Opens the private "lo_info" preferences file, separate from SHARED_PREFS_NAME.
        return context.getSharedPreferences(
                PREFERENCE_NAME_LOCATION_INFO,
                Context.MODE_PRIVATE);
    }

    /**
     * Repaints a list row's dialog for landscape. Returning false lets the framework continue and
     * open the dialog as usual.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference instanceof ListPreference) {
            Dialog dialog = ((ListPreference) preference).getDialog();
            if (dialog instanceof AlertDialog) {
                HwUtils.repaintDialogInLandScreen((AlertDialog) dialog);
            }
        }
        return false;
    }

    /**
     * Defaults to true, so the failed summary is allowed until setNeedShowRecessFailString(false)
     * is stored.
     */
    private boolean isNeedShowRecessFailString() {
        return SubscriptionUtils.getBoolean(mActivity.getApplicationContext(), KEY_SHOW_RECESS_DOWN_FAIL,
                true);
    }

    private void setNeedShowRecessFailString(boolean isNeedShow) {
        SubscriptionUtils.setBoolean(mActivity.getApplicationContext(), KEY_SHOW_RECESS_DOWN_FAIL,
                isNeedShow);
    }

    /**
     * With map support and allowed service, all parts are shown. Without map support but allowed,
     * only the weather text shows. With map support but not allowed, only the privacy text shows.
     * With neither, the whole footer is hidden.
     */
    private void refreshLocationView() {
        if (mLocationView == null || mPrivacyStatementText == null
                || mEmptySpaceView == null || mWeatherServiceText == null) {
            return;
        }

        boolean isAllowShowLocationService = Utils.getSharedPreference(mActivity, USER_ALLOW_SHOW_WEATHER_SERVICE, false);
        boolean isSupportMapFeature = Utils.isSupportMapFeature();
        if (isSupportMapFeature && isAllowShowLocationService) {
            mLocationView.setVisibility(View.VISIBLE);
            mPrivacyStatementText.setVisibility(View.VISIBLE);
            mEmptySpaceView.setVisibility(View.VISIBLE);
            mWeatherServiceText.setVisibility(View.VISIBLE);
        } else if (!isSupportMapFeature && isAllowShowLocationService) {
            mLocationView.setVisibility(View.VISIBLE);
            mPrivacyStatementText.setVisibility(View.GONE);
            mEmptySpaceView.setVisibility(View.GONE);
            mWeatherServiceText.setVisibility(View.VISIBLE);
        } else if (isSupportMapFeature && !isAllowShowLocationService) {
            mLocationView.setVisibility(View.VISIBLE);
            mPrivacyStatementText.setVisibility(View.VISIBLE);
            mEmptySpaceView.setVisibility(View.GONE);
            mWeatherServiceText.setVisibility(View.GONE);
        } else {
            mLocationView.setVisibility(View.GONE);
        }
    }

    private void setSecurityAndPrivacyVisible() {
        if (mSecurityAndPrivacy != null && mThirdSdkPreference != null) {
            if (Utils.getIsChinaVersion()) {
                getPreferenceScreen().addPreference(mSecurityAndPrivacy);
                if (Utils.isEinkScreen()) {
                    getPreferenceScreen().removePreference(mThirdSdkPreference);
                } else {
                    getPreferenceScreen().addPreference(mThirdSdkPreference);
                }
            } else {
                getPreferenceScreen().removePreference(mSecurityAndPrivacy);
                getPreferenceScreen().removePreference(mThirdSdkPreference);
            }
        }
    }

    /**
     * Builds the footer, refreshes its visibility, and fills the privacy text either with linked
     * spans, if the service was allowed, or as one tap target. It also sets the weather text and
     * appends the footer to the list. An empty declaration string returns before the footer is
     * added.
     */
    private void initLocationSerView() {
        ListView listView = getFragementListView();
        if (listView == null) {
            return;
        }

        mLocationView = mActivity.getLayoutInflater().inflate(R.layout.calendar_service_manager_button, null);
        mLocationView.setBackgroundResource(0);
        mEmptySpaceView = mLocationView.findViewById(R.id.space);
        mPrivacyStatementText =
                (TextView) mLocationView.findViewById(R.id.calendar_location_service_manager);
        mWeatherServiceText =
                (TextView) mLocationView.findViewById(R.id.calendar_weather_service_manager);
        String declareText = getString(R.string.calendar_permission_declare);
        if (TextUtils.isEmpty(declareText)) {
            Log.info(TAG, "initLocationSerView content is illegality");
            return;
        }

        refreshLocationView();

        mHasAllowLocationService =
                Utils.getSharedPreference(
                        mActivity,
                        "has_allow_new_location_and_network_service", false);
        if (mHasAllowLocationService) {
            String locationPrivacy = getString(R.string.location_permission_activity_text_title);
            String allString = getString(R.string.privacy_connect_word, locationPrivacy,
                    declareText);
            setPrivacySpan(allString, locationPrivacy, declareText);
        } else {
            addAbleClickText(mPrivacyStatementText, declareText, false);
        }

        String weatherString = getString(R.string.calendar_weather_privacy_title);
        addAbleClickText(mWeatherServiceText, weatherString, true);

        listView.addFooterView(mLocationView);
        listView.setFooterDividersEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if ((permissions == null) || (permissions.length <= 0)) {
            Log.error(TAG, "get empty permission, do nothing");
            return;
        }

        if (requestCode == 18) {
            boolean isShowRequestPermission =
                    ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0]);
            if (!isShowRequestPermission) {
                AlertDialog alertDialog =
                        new AlertDialog.Builder(mActivity)
                        .setTitle(ResourceUtils.getString(mActivity, "event_location_search_agree_pop_title"))
                        .setMessage(ResourceUtils.getString(mActivity, "event_location_search_agree_pop_content"))
                        .setPositiveButton(R.string.permission_dialog_go_to_settings,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent =
                                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri =
                                                Uri.fromParts("package", Utils.getAppContext().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.discard_label, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mWeatherStrategy.updateShowWeatherInfo(false, mActivity,
                                            mShowWeatherInfo);
                                }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mWeatherStrategy.updateShowWeatherInfo(false, mActivity,
                                            mShowWeatherInfo);
                                }
                        }).show();
            } else if (grantResults != null && (grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_DENIED)
                    && ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    permissions[0])) {
                mWeatherStrategy.updateShowWeatherInfo(false, mActivity, mShowWeatherInfo);
            } else {
                Log.info("TAG", "do nothing");
            }
        }
    }

    @Override
    public void handleCallback() {

    }
}
