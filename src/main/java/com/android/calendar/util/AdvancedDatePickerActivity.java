/*
 * Shows a date-and-time picker dialog inside a title-less activity and returns the user's choice
 * to the caller as an activity result. onCreate reads the start values from the DATE_DATA bundle
 * extra, then builds and shows the dialog with clickListener. The positive button stores the
 * picked fields, sets a result intent with result code CALL_BACK_CODE, and finishes; the negative
 * button finishes with no result. When the intent sets IS_FROM_NOTEPAD, the dialog gets a bound
 * one minute after the current time. A time-tick receiver and onResume move that bound forward
 * while the selected time lies before it.
 */
package com.android.calendar.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.uikit.hwdateandtimepicker.widget.HwDateAndTimePicker;
import com.huawei.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdvancedDatePickerActivity extends CalendarActivity {

    public static final String DATE_DATA = "date_data";

    public static final String YEAR = "year";

    public static final String MONTH = "month";

    public static final String DAY = "day";

    public static final String HOURS = "hours";

    public static final String MINUTE = "minutes";

    public static final String IS_LUNAR_TIME = "is_lunar_time";

    public static final String ACTION_WHICH_TIME = "action_which_time";

    public static final String SET_TIME_START = "set_time_start";

    public static final String SET_TIME_END = "set_time_end";

    /**
     * Passed to setResult as the result code in place of RESULT_OK, so the caller must compare
     * against this value.
     */
    public static final int CALL_BACK_CODE = 1204;

    public static final int SEND_REQUEST = 0x67;

    private static final String TAG = "AdvancedDatePickerActivity";

    private CustomDateAndTimeDialog mGotoTimePickerDialog;

    private boolean mIsLunarTime = false;

    private String mWhichTimeArgs = null;

    /**
     * These -1 values remain when no DATE_DATA bundle arrives, and updateDate receives them as
     * they are.
     */
    private int mYear = -1;

    private int mMonth = -1;

    private int mDay = -1;

    private int mHour = -1;

    private int mMinute = -1;

    private boolean mIsFromNotepad = false;

    private TimeChangeReceiver mTimeChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        Bundle receiveBundle = null;
        if (intent != null) {
            try {
                receiveBundle = IntentUtils.getBundleExtra(intent, DATE_DATA);
                mIsFromNotepad = IntentUtils.getBooleanExtra(intent, "IS_FROM_NOTEPAD",
                        false);
            } catch (BadParcelableException e) {
                // On a bad parcel the defaults stay in place and the dialog still opens.
                Log.warning(TAG, "onCreate has bad parcel exception");
            }
        }

        if (receiveBundle != null) {
            initDate(receiveBundle);
        }
        mGotoTimePickerDialog = HwDialogUtils.getDateTimeDialog(this, clickListener);
        // The field initializer for clickListener ran at construction, so it is already set when
        // passed above.
        mGotoTimePickerDialog.updateDate(mYear, mMonth, mDay, mHour, mMinute);
        mGotoTimePickerDialog.setIsLunarTime(mIsLunarTime);
        mGotoTimePickerDialog.setIsLunarEnabled(true);

        // When finishing, the dialog is built but never shown, and the notepad and curved-screen
        // setup is skipped.
        if (isFinishing()) {
            return;
        }
        HwDialogUtils.safeDialogShow(this, mGotoTimePickerDialog);

        if (mIsFromNotepad) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // A lenient GregorianCalendar carries the overflow, so 10:59 gives MINUTE 60, which
            // normalises to 11:00.
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
            mGotoTimePickerDialog.setCustomArbitraryUpperBounds(calendar);
            mGotoTimePickerDialog.setIsMinuteIntervalFiveMinute(false);
            // The null check keeps a single registration, and onDestroy undoes it.
            if (mTimeChangeReceiver == null) {
                mTimeChangeReceiver = new TimeChangeReceiver();
                IntentFilter filter = new IntentFilter();
                // TIME_TICK arrives once a minute and reaches only receivers registered at
                // runtime, like this one.
                filter.addAction(Intent.ACTION_TIME_TICK);
                this.registerReceiver(mTimeChangeReceiver, filter);
            }
        }

        if (HwUtils.isNeedAdaptCurvedScreen(this)) {
            CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        }
    }

    private HwDateAndTimePickerDialog.OnButtonClickCallback clickListener
            = new HwDateAndTimePickerDialog.OnButtonClickCallback() {
        @Override
        public void onPositiveButtonClick(HwDateAndTimePicker hwDateAndTimePicker) {
            CalendarReporter.reportGotoDatePickerSwitchDate();
            onDialogDateSet(hwDateAndTimePicker.getYear(), hwDateAndTimePicker.getMonth(),
                    hwDateAndTimePicker.getDayOfMonth(), hwDateAndTimePicker.getHour(),
                    hwDateAndTimePicker.getMinute());

            // The lunar state is the inverse of isWestern and is reported only for the start or
            // end field.
            if (SET_TIME_START.equals(mWhichTimeArgs)) {
                CalendarReporter.reportStartLunarStatus(!hwDateAndTimePicker.isWestern());
            } else if (SET_TIME_END.equals(mWhichTimeArgs)) {
                CalendarReporter.reportEndLunarStatus(!hwDateAndTimePicker.isWestern());
            } else {
                Log.debug(TAG, "no need to report point");
            }
        }

        @Override
        public void onNegativeButtonClick(HwDateAndTimePicker hwDateAndTimePicker) {
            CalendarReporter.reportGotoDatePickerSwitchDate();
            onEmptyViewDialogDateSet();
        }
    };

    private void onEmptyViewDialogDateSet() {
        if (mGotoTimePickerDialog != null && mGotoTimePickerDialog.isShowing()) {
            mGotoTimePickerDialog.dismiss();
        }
        finish();
        // Passing zero for both animations makes the activity close without an exit transition.
        overridePendingTransition(0, 0);
    }

    private void onDialogDateSet(int year, int month, int dayOfMonth, int hour, int minute) {
        mYear = year;
        mMonth = month;
        mDay = dayOfMonth;
        mHour = hour;
        mMinute = minute;
        // The result is set before finish so that it reaches the caller.
        setResult(CALL_BACK_CODE, getCurrentDateRes());
        mGotoTimePickerDialog.dismiss();
        finish();
        overridePendingTransition(0, 0);
    }

    private Intent getCurrentDateRes() {
        Bundle result = new Bundle();
        result.putInt(YEAR, mYear);
        result.putInt(MONTH, mMonth);
        result.putInt(DAY,mDay);
        result.putInt(HOURS, mHour);
        result.putInt(MINUTE, mMinute);
        // Echoing the field tag back lets the caller tell a start-time result from an end-time
        // one.
        if (!TextUtils.isEmpty(mWhichTimeArgs)) {
            result.putString(ACTION_WHICH_TIME, mWhichTimeArgs);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra(DATE_DATA, result);
        return resultIntent;
    }

    private void initDate(Bundle bundle) {
        if (bundle != null) {
            // Keys missing from a bundle that is present default to 0, not to the -1 used when no
            // bundle exists.
            mYear = BundleUtils.getInt(bundle, YEAR, 0);
            mMonth = BundleUtils.getInt(bundle, MONTH, 0);
            mDay = BundleUtils.getInt(bundle, DAY, 0);
            mHour = BundleUtils.getInt(bundle, HOURS, 0);
            mMinute = BundleUtils.getInt(bundle, MINUTE, 0);
            mWhichTimeArgs = BundleUtils.getString(bundle, ACTION_WHICH_TIME);
            mIsLunarTime = BundleUtils.getBoolean(bundle, IS_LUNAR_TIME, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (mGotoTimePickerDialog != null && mGotoTimePickerDialog.isShowing()) {
            mGotoTimePickerDialog.dismiss();
        }
        mGotoTimePickerDialog = null;

        if (mTimeChangeReceiver != null) {
            this.unregisterReceiver(mTimeChangeReceiver);
            mTimeChangeReceiver = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //In order to refresh dialog when screen orientation changes
        if (mGotoTimePickerDialog != null) {
            mGotoTimePickerDialog.refreshDialog();
        }
        // On a phone in landscape this adds FULLSCREEN, and the block below clears it again while
        // the dialog is showing, so the status bar stays visible.
        updateStatusBar();
        if (mGotoTimePickerDialog != null && mGotoTimePickerDialog.isShowing()){
            boolean isHorizontalSplitScreen = (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE);
            if (isHorizontalSplitScreen) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onResume() {
        // The time may have moved on while paused, so the bound is rechecked before the activity
        // resumes.
        if (mIsFromNotepad) {
            setCurrentDate();
        }
        super.onResume();
    }

    private void updateStatusBar() {
        // Tablets keep their window flags as they are.
        if (!CalendarApplication.isPadDevice()) {
            boolean isHorizontalSplitScreen = (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE);

            if (isHorizontalSplitScreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each minute tick to keep the bound current.
            setCurrentDate();
        }
    }

    /**
     * Example: the selection is 10:30 and the time is now 10:45, so the bound becomes 10:46; a
     * selection of 11:00 leaves the bound unchanged.
     */
    private void setCurrentDate() {
        GregorianCalendar currentCalendar = new GregorianCalendar();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        currentCalendar.set(Calendar.MINUTE, currentCalendar.get(Calendar.MINUTE) + 1);
        GregorianCalendar selectedCalendar = new GregorianCalendar();
        // The fields go straight into Calendar.set, so mMonth is treated as a Calendar month
        // index, and seconds keep the current time's value.
        selectedCalendar.set(mYear, mMonth, mDay, mHour, mMinute);
        if (selectedCalendar.before(currentCalendar) && mGotoTimePickerDialog != null) {
            mGotoTimePickerDialog.setCustomArbitraryUpperBounds(currentCalendar);
        }
    }
}
