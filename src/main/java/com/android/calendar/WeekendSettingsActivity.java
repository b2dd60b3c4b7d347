/*
 * Shows a checkbox list of week days plus a default entry, lets the user choose which days count
 * as the weekend, and stores that choice. onCreate builds the preference screen from the weekday
 * value array. init then reads the saved string into mWeekendPreSet, and updateCheckBoxMap pushes
 * that set into the checkboxes held in mWeekendSelectionCBMap. Each checkbox click rebuilds the
 * set from the checked boxes, broadcasts a change, schedules a widget job and writes the set's
 * string form back to the shared preference and, when allowed, to the system setting. onResume and
 * onConfigurationChanged recompute the top margins of the card and scrollbar for the current
 * window mode.
 */
package com.android.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.icu.lang.UCharacter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.mycalendar.CalendarWidgetService;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.FoldScreenUtil;
import com.huawei.android.icu.libcore.LocaleDataEx;
import com.huawei.android.preference.PreferenceEx;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.cust.HwCustUtils;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * weekend settings activity of calendar application
 */

public class WeekendSettingsActivity extends PreferenceActivity {
    /**
     * Action of the in-package broadcast and of the widget job, both sent after every checkbox
     * change.
     */
    public static final String ACTION_WEEKEND_CHANGED = "com.android.calendar.weekend.change";

    /**
     * Size of the blank title array used when the locale weekday-name helper class is absent:
     * index 0 gets the default entry title and indexes 1 to 7 stay for the days.
     */
    public static final int WEEKEND_NAMES_LEN = 8;

    private static final String TAG = "WeekendSettingsActivity";

    /**
     * Key of the default-weekend checkbox; while this value is in the set, the day checkboxes are
     * disabled and a fixed pair of days is checked.
     */
    private static final String DEFAULT_STRING = "-1";

    /**
     * Day values as they appear in the weekday value array and in the stored string;
     * updateCheckBoxMap uses them to fill the default selection.
     */
    private static final String SUNDAY = "1";

    private static final String SATURDAY = "7";

    private static final String FRIDAY = "6";

    private static final String SETTING_INTENT_ACTION = "com.android.settings.action.EXTRA_APP_SETTINGS";

    private static final int ARRAY_LIST_DEFAULT_SIZE = 16;

    /**
     * Maps each value of mWeekdays to its checkbox and is filled once in updatePreference, so its
     * keys are exactly the array's values; a duplicate value would keep only the last checkbox.
     */
    private final HashMap<String, EmuiCheckboxPreference> mWeekendSelectionCBMap =
            new HashMap<String, EmuiCheckboxPreference>(ARRAY_LIST_DEFAULT_SIZE);

    /**
     * Stored day values, one per checkbox, in display order; index i is paired with title i in
     * updatePreference.
     */
    private String[] mWeekdays;

    /**
     * Current weekend selection as value strings; its toString form, a bracketed comma-separated
     * list, is what gets saved and later parsed by init.
     */
    private Set<String> mWeekendPreSet = new HashSet<String>();

    /**
     * Optional customisation object; it stays null unless the factory returns an
     * HwCustWeekendSettings, which may then reorder both values and titles.
     */
    private HwCustWeekendSettings mCust = null;

    private View mContentView;

    private HwScrollbarView mListHwScrollbarView = null;
    private HwAdvancedCardView mWeekendCardView;

    public void onCreate(Bundle bundle) {
        MultiWindowUtil.isUpdateResChangeMultiWindow(this);
        Utils.setActivityFeature(this, getWindow());
        Utils.setNavigationColor(this, getWindow(), false, R.color.app_theme_color);
        super.onCreate(bundle);
        getWindow().getDecorView().setBackgroundColor(getColor(R.color.app_theme_color));
        // The factory returns a plain Object, so the instanceof check leaves mCust null when no
        // customisation is present.
        Object obj = HwCustUtils.createObj(HwCustWeekendSettings.class, new Object[0]);
        if (obj instanceof HwCustWeekendSettings) {
            mCust = (HwCustWeekendSettings) obj;
        }
        mWeekdays = getResources().getStringArray(R.array.preferences_weekend_values);
        // Values are reordered before the screen is built because updatePreference keys the
        // checkbox map by index into mWeekdays.
        if (mCust != null && mCust.isCustomiseWeekOrder()) {
            mWeekdays = mCust.getCustomWeekEndEntryValues(this, mWeekdays);
        }
        // The screen must exist, and so fill mWeekendSelectionCBMap, before updateCheckBoxMap
        // runs; otherwise the stored selection would have no checkboxes to apply to.
        setPreferenceScreen(createPreferenceHierarchy(this));
        setContentView(R.layout.weekend_settings_preference_main);
        init(this);
        updateCheckBoxMap();
        mContentView = findViewById(android.R.id.content);
        mWeekendCardView = (HwAdvancedCardView) findViewById(R.id.weekend_card_view);
        mListHwScrollbarView = (HwScrollbarView) findViewById(R.id.setting_scrollbar);
        if (mContentView instanceof ViewGroup) {
            // The toolbar layout is inflated into the content frame and installed as the action
            // bar, which getActionBar below relies on.
            View view = getLayoutInflater().inflate(R.layout.app_tool_bar, (ViewGroup) mContentView);
            HwToolbar toolbar = (HwToolbar) view.findViewById(R.id.hwtoolbar);
            setActionBar(toolbar);
            toolbar.setTitle(getTitle());
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        UiUtils.updateStatusBar(this);
        CalendarNotchUtils.setNotchEnable(this);
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mContentView);
    }

    protected void onStart() {
        super.onStart();
        ListView listView = getListView();
        if (listView != null) {
            listView.setOverscrollHeader(getDrawable(R.color.transparent));
        }
    }

    /**
     * Uses the checkbox's current checked state. The default entry switches auto selection first;
     * then the whole selection set is rebuilt from the boxes rather than changed one element at a
     * time.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference instanceof EmuiCheckboxPreference) {
            EmuiCheckboxPreference checkPreference = (EmuiCheckboxPreference) preference;
            // Comparing by identity with the map entry detects the default checkbox, so turning it
            // on replaces the set with the default days before the rebuild below.
            if (mWeekendSelectionCBMap.get(DEFAULT_STRING) == checkPreference) {
                setWeekdayAutoSelectionEnabled(checkPreference.isChecked());
            }
            // The set is rebuilt from scratch so that it mirrors exactly the checked boxes; in
            // default mode it holds the default key and its checked days.
            mWeekendPreSet.clear();
            for (Map.Entry<String, EmuiCheckboxPreference> entry : mWeekendSelectionCBMap
                    .entrySet()) {
                if (entry.getValue().isChecked()) {
                    mWeekendPreSet.add(entry.getKey());
                }
            }
            Intent intent = new Intent(ACTION_WEEKEND_CHANGED);
            // Restricting the broadcast to this package keeps it inside the app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            CalendarWidgetService.scheduleWidgetJob(
                getApplicationContext(), 0L, ACTION_WEEKEND_CHANGED);
            // The shared preference is written first, so it is kept even when the system write
            // fails; any exception from either write is only logged.
            try {
                Utils.setSharedPreference(this,
                        "weekend", mWeekendPreSet.toString());
                // Writing system settings needs the write-settings grant; without it, only the app
                // preference is updated.
                if (Settings.System.canWrite(this)) {
                    Settings.System.putString(getContentResolver(),
                            "weekend", mWeekendPreSet.toString());
                }
            } catch (Exception e) {
                Log.error(TAG, "no permission to write something");
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home (up) button is handled here; it closes the screen.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * Sent from onDestroy with a permission string, so only holders of that permission receive the
     * final update.
     */
    private void notifyUpdateSettingWeekend() {
        Intent intent = new Intent("com.android.calendar.update_weekend");
        intent.setPackage(getPackageName());
        sendBroadcast(intent, "com.android.calendar.huawei.permission.CALENDAR_RECESS");
    }

    /**
     * Reads the shared preference, which every click writes, and falls back to the system setting.
     * For example, "[1, 7]" gives {"1", "7"}.
     */
    private void init(Context context) {
        // The system setting is used only as the fallback when the shared preference has no value.
        String weekendSetting = Utils.getSharedPreference(context, "weekend",
                Settings.System.getString(context.getContentResolver(),
                        "weekend"));
        int[] dayNumbers = new int[]{1, 2, 3, 4, 5, 6, 7};
        // A missing value, or one containing the default key, selects default mode only;
        // updateCheckBoxMap then adds the actual days.
        if (weekendSetting == null || weekendSetting.contains(DEFAULT_STRING)) {
            mWeekendPreSet.clear();
            mWeekendPreSet.add(DEFAULT_STRING);
            return;
        }
        mWeekendPreSet.clear();
        for (int i = 0; i < 7; i++) {
            int dayNumber = dayNumbers[i];
            // Matching is by substring, so each digit 1 to 7 found anywhere in the string selects
            // that day.
            if (weekendSetting.contains(String.valueOf(dayNumber))) {
                mWeekendPreSet.add(String.valueOf(dayNumber));
            }
        }
    }

    /**
     * Applies mWeekendPreSet to the checkboxes. In default mode the set is reset to the default
     * key plus SATURDAY and either FRIDAY (when isShowIslamic is true) or SUNDAY, for example
     * {"-1", "6", "7"}, and the day boxes are disabled and unselectable. The default checkbox
     * itself stays enabled. Otherwise all boxes are enabled and checked by membership in the set.
     */
    private void updateCheckBoxMap() {
        boolean bIsContainDefault = mWeekendPreSet.contains(DEFAULT_STRING);
        if (bIsContainDefault) {
            mWeekendPreSet.clear();
            mWeekendPreSet.add(DEFAULT_STRING);
            if (SubscriptionUtils.isShowIslamic(this)) {
                mWeekendPreSet.add(FRIDAY);
            }else {
                mWeekendPreSet.add(SUNDAY);
            }
            mWeekendPreSet.add(SATURDAY);
        }
        for (Map.Entry<String, EmuiCheckboxPreference> entry : mWeekendSelectionCBMap
                .entrySet()) {
            if (!entry.getKey().equals(DEFAULT_STRING)) {
                entry.getValue().setEnabled(!bIsContainDefault);
                entry.getValue().setSelectable(!bIsContainDefault);
            }
            if (mWeekendPreSet.contains(entry.getKey())) {
                entry.getValue().setChecked(true);
            } else {
                entry.getValue().setChecked(false);
            }
        }
    }

    /**
     * Adds or removes the default key and reapplies the set; turning default off leaves the
     * previous default days checked, because the set still holds them.
     */
    private void setWeekdayAutoSelectionEnabled(boolean enabled) {
        if (enabled) {
            mWeekendPreSet.add(DEFAULT_STRING);
        } else {
            mWeekendPreSet.remove(DEFAULT_STRING);
        }
        updateCheckBoxMap();
    }

    /**
     * Titles come from the locale's long stand-alone weekday names when the helper class exists,
     * or else from an empty array; index 0 is then overwritten with the default entry title.
     */
    private PreferenceScreen createPreferenceHierarchy(Context context) {
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(context);
        int length = mWeekdays.length;
        String[] weekdays = null;
        if (Utils.isExistClass("com.huawei.android.icu.libcore.LocaleDataEx")) {
            weekdays =
                    LocaleDataEx.get(Locale.getDefault()).getLongStandAloneWeekdayNames();
        } else {
            weekdays = new String[WEEKEND_NAMES_LEN];
        }
        weekdays[0] = getString(R.string.default_weekend);
        // Danish day names are title-cased, starting at index 1 so the default title is untouched.
        if ("da".equals(Locale.getDefault().getLanguage())) {
            for (int i = 1; i < weekdays.length; i++) {
                weekdays[i] = UCharacter.toTitleCase(weekdays[i], null);
            }
        }
        // The customisation may reorder the titles to match the values reordered in onCreate;
        // length is the number of values.
        if (mCust != null && mCust.isCustomiseWeekOrder()) {
            weekdays = mCust.getCustomWeekEndOrder(
                getApplicationContext(), weekdays, length);
        }
        // An empty value array leaves both the screen and the checkbox map empty.
        if (length > 0) {
            updatePreference(context, preferenceScreen, length, weekdays);
        }
        return preferenceScreen;
    }

    /**
     * Creates one checkbox per value, titled by the same index, and registers each in
     * mWeekendSelectionCBMap. The checkboxes are then added to the screen, each followed by a
     * non-selectable divider. weekdays must hold at least length entries.
     */
    private void updatePreference(Context context, PreferenceScreen weekendPref, int length,
                                 String[] weekdays) {
        int iArrayListPreSize = 0;
        ArrayList<Preference> listPreference = new ArrayList<Preference>();
        for (int i = 0; i < length; i++) {
            EmuiCheckboxPreference chkbxPref = new EmuiCheckboxPreference(context);
            if (Utils.isExistClass("com.huawei.android.preference.PreferenceEx")) {
                PreferenceEx.setPreferenceId(
                    chkbxPref, R.id.WeekendSettingsActivity_chkbxPref);
            }
            // Russian titles get an upper-case first letter.
            if ("ru".equals(Locale.getDefault().getLanguage())) {
                chkbxPref.setTitle(Utils.toUpperCaseFirstOne(weekdays[i]));
            } else {
                chkbxPref.setTitle(weekdays[i]);
            }
            listPreference.add(chkbxPref);
            mWeekendSelectionCBMap.put(mWeekdays[i], chkbxPref);
        }
        iArrayListPreSize = listPreference.size();
        for (int i = 0; i < iArrayListPreSize; i++) {
            Preference divider = new Preference(this);
            if (Utils.isExistClass("com.huawei.android.preference.PreferenceEx")) {
                PreferenceEx.setPreferenceId(
                    divider, R.id.WeekendSettingsActivity_listDivider);
            }

            // The last divider uses the hidden layout so that no line trails the list.
            if (i != (listPreference.size() - 1)) {
                divider.setLayoutResource(R.layout.listdivider);
            } else {
                divider.setLayoutResource(R.layout.hidelistdivider);
            }
            weekendPref.addPreference(listPreference.get(i));
            divider.setSelectable(false);
            weekendPref.addPreference(divider);
        }
    }

    protected void onResume() {
        super.onResume();
        // Full-window layouts get the computed margin; a PC screen or multi-window gets a fixed
        // 48dp margin.
        if (!CalendarApplication.isInPCScreen(getBaseContext())
                && !MultiWindowUtil.isInMultiWindow(this)) {
            setListViewMargin();
        } else {
            setMargin(getApplicationContext().getResources()
                    .getDimensionPixelSize(R.dimen.dimen_48dp));
            UiUtils.updateStatusBar(this);
        }
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mContentView);
    }

    public void onConfigurationChanged(Configuration configuration) {
        // When the multi-window resource check asks for it, the activity is recreated; the rest of
        // this method still runs on the current instance.
        if (MultiWindowUtil.isUpdateResChangeMultiWindow(this)) {
            recreate();
        }
        super.onConfigurationChanged(configuration);
        if (!CalendarApplication.isInPCScreen(getBaseContext())
                && !MultiWindowUtil.isInMultiWindow(this)) {
            setListViewMargin();
        } else {
            setMargin(getApplicationContext().getResources().getDimensionPixelSize(
                R.dimen.dimen_48dp));
        }
        UiUtils.updateStatusBar(this);
        // On a fully opened fold screen, full-screen mode is cleared.
        if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mContentView);
    }

    /**
     * Top margin choice: the combined toolbar-and-status-bar dimension on non-phone devices other
     * than the named fold screen; toolbar height plus status bar height when the status bar is
     * shown; otherwise 48dp.
     */
    private void setListViewMargin() {
        Window window = getWindow();
        boolean isLandscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        boolean isHideStatusBar = UiUtils.isHideStatusBar(this, isLandscape);
        UiUtils.hideStatusBar(isHideStatusBar, window,
            window.findViewById(R.id.hwtoolbar), getApplicationContext());
        ListView listView = getListView();
        int topMargin = 0;
        if (!CalendarApplication.isPhoneDevice(this)
                && !CalendarNotchUtils.isTetonPhoneFoldScreen()) {
            topMargin = (int) getResources().getDimension(R.dimen.actionbar_Top_status_bar_height);
        } else if (!isHideStatusBar) {
            topMargin =
                    (int) getResources().getDimension(R.dimen.actionbar_height)
                            + UiUtils.getStatusBarHeight(getResources());
        } else {
            topMargin = (int) getResources().getDimension(R.dimen.dimen_48dp);
        }
        setMargin(topMargin);
        // The custom scrollbar is bound only when the list has a ViewGroup parent.
        if (listView.getParent() instanceof ViewGroup) {
            HwScrollbarHelper.bindListView(listView, mListHwScrollbarView);
        }
    }

    /**
     * Later checks override earlier ones: landscape uses 82dp on pads and 52dp otherwise, portrait
     * uses margin, multi-window forces 52dp, and split window then restores margin. Card and
     * scrollbar always get the same value.
     */
    private void setMargin(int margin) {
        boolean isLandscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        android.view.ViewGroup.LayoutParams layoutParams = mWeekendCardView.getLayoutParams();
        RelativeLayout.LayoutParams cardLp = null;
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            cardLp = (RelativeLayout.LayoutParams) layoutParams;
        }
        android.view.ViewGroup.LayoutParams scrollbarlLayoutParams =
                mListHwScrollbarView.getLayoutParams();
        RelativeLayout.LayoutParams scrollbarlLp = null;
        if (scrollbarlLayoutParams instanceof RelativeLayout.LayoutParams) {
            scrollbarlLp = (RelativeLayout.LayoutParams) scrollbarlLayoutParams;
        }
        // Both views must have RelativeLayout parameters; otherwise nothing is changed.
        if (cardLp == null || scrollbarlLp == null) {
            return;
        }
        if (isLandscape) {
            if (CalendarApplication.isPadDevice()) {
                cardLp.topMargin = (int) getResources().getDimension(R.dimen.dimen_82dp);
                scrollbarlLp.topMargin = (int) getResources().getDimension(R.dimen.dimen_82dp);
            } else {
                cardLp.topMargin = (int) getResources().getDimension(R.dimen.dimen_52dp);
                scrollbarlLp.topMargin = (int) getResources().getDimension(R.dimen.dimen_52dp);
            }
        } else {
            cardLp.topMargin = margin;
            scrollbarlLp.topMargin = margin;
        }
        if (MultiWindowUtil.isInMultiWindow(this)) {
            cardLp.topMargin = (int) getResources().getDimension(R.dimen.dimen_52dp);
            scrollbarlLp.topMargin = (int) getResources().getDimension(R.dimen.dimen_52dp);
        }
        if (MultiWindowUtil.isInSplitWindow(this)) {
            cardLp.topMargin = margin;
            scrollbarlLp.topMargin = margin;
        }
        mWeekendCardView.setLayoutParams(cardLp);
        mListHwScrollbarView.setLayoutParams(scrollbarlLp);
    }

    protected boolean isValidFragment(String fragmentName) {
        return doValidcheck(fragmentName);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The update broadcast goes out after the activity is torn down, once per destroy.
        notifyUpdateSettingWeekend();
    }

    private boolean doValidcheck(String fragmentName) throws IllegalArgumentException {
        return true;
    }
}
