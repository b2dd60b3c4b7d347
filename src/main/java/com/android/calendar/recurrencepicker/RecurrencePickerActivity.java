/*
 * Presents a full-screen editor for an event's repeat rule and returns the edited RRULE string to
 * the caller. On first launch it reads the start time, time zone and rule from the intent, parses
 * the rule into an EventRecurrence and copies it into a RecurrenceModel; on recreation it restores
 * that model from the saved bundle instead. onCreate then binds number pickers, monthly radio
 * rows, a weekday list and an end-type dialog to the model. Each user change writes into the model
 * and, mostly through short delayed handler messages, refreshes labels and visibility in
 * updateView. The save button state is recomputed by rebuilding an EventRecurrence from the model
 * and comparing its string with the normalized original rule. Save puts the rebuilt string in the
 * result intent; cancel returns RESULT_CANCELED.
 */
package com.android.calendar.recurrencepicker;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TimeFormatException;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.DialogSingleChoiceAdapter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomDateUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendarcommon2.EventRecurrence;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

/**
 * Recurrence Picker.
 */
public class RecurrencePickerActivity extends CalendarActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener,
        DatePicker.OnDateChangedListener, NumberPicker.OnValueChangeListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "RecurrencePickerActivity";

    /**
     * Public so a caller can pass it when starting this activity for a result and match the reply;
     * nothing inside this class reads it.
     */
    public static final int START_ACTIVITY_REQUEST_CODE = 99;
    /**
     * Result extras: RECURRENCE_RESULT carries the rebuilt rule string, or null when the model is
     * in the no-recurrence state, and RECURRENCE_STATE is put as true on every save.
     */
    public static final String RECURRENCE_RESULT = "recurrence_result";
    public static final String RECURRENCE_STATE = "recurrence_state";

    /**
     * Bundle extras passed into the activity.
     */
    public static final String BUNDLE_RRULE = "bundle_event_rrule";
    /**
     * Start time in milliseconds, read with a default of 0; it seeds mTime, which supplies the
     * default weekday, the default nth week and the default end date.
     */
    public static final String BUNDLE_START_TIME_MILLIS = "bundle_event_start_time";
    /**
     * Time zone ID of the event; when non-empty, mTime is switched to it and a parsed UNTIL value
     * is read in it.
     */
    public static final String BUNDLE_TIME_ZONE = "bundle_event_time_zone";

    /**
     * Marker written into the parcel just before the end date fields; any other value tells the
     * reader that no year, month and day follow, so writer and reader must keep the same order.
     */
    private static final int HAS_END_DATE_IN_PAECEL = 1;

    private static final int ARRAY_LIST_INIT_SIZE = 10;

    /**
     * Stays null when the inflated layout has no RecurrenceListView under listholder; every use
     * checks for null.
     */
    private RecurrenceListView mRecurrenceListView;
    /**
     * mFormatter writes into mStringBuilder, so updateEndText empties the builder before each date
     * format to avoid appending to old text.
     */
    private Formatter mFormatter;
    private StringBuilder mStringBuilder;

    /**
     * Holds the rule parsed from the intent and is rebuilt from the model on every save-state
     * check and on save; its byday and bymonthday arrays are reused when they are large enough.
     */
    private EventRecurrence mRecurrence = new EventRecurrence();
    /**
     * Event start time in the event's zone; it gives default values and is the lower bound that an
     * end date must pass.
     */
    private CustTime mTime = new CustTime();
    /**
     * Single store for all picker state; replaced as a whole when a saved model is found in the
     * restore bundle.
     */
    private RecurrenceModel mModel = new RecurrenceModel();

    /**
     * Key under which onSaveInstanceState parcels mModel and initModeAndTimeFromIntent reads it
     * back.
     */
    private static final String BUNDLE_MODEL = "bundle_model";

    /**
     * Alpha given to the save button while it is disabled; 1.0 is restored when it is enabled.
     */
    private static final float ENABLED_FALSE_ALPH = 0.5f;
    /**
     * Used by eventRrule: a rule that contains "BY" but neither of these two FREQ strings is cut
     * at the first "BY", so "FREQ=YEARLY;BYMONTHDAY=5" is parsed as "FREQ=YEARLY;".
     */
    public static final String STRING_FREQ_WEEKLY = "FREQ=WEEKLY";
    public static final String STRING_FREQ_MONTHLY = "FREQ=MONTHLY";

    /**
     * Interval picker range is 1 to 99; an interval of 1 is written as no INTERVAL part except for
     * yearly rules.
     */
    private static final int INTERVAL_DEFAULT = 1;
    private static final int INTERVAL_MAX = 99;
    public static final String STRING_BY = "BY";

    /**
     * Count picker range is 1 to 730 with a default of 5 when the rule has no COUNT.
     */
    private static final int COUNT_DEFAULT = 5;
    private static final int COUNT_MIN = 1;
    private static final int COUNT_MAX = 730;

    /**
     * -1 means no plural resource picked yet, and updateIntervalText then leaves the interval text
     * unchanged; updateView sets it from the repeat type.
     */
    private int mIntervalResId = -1;

    private RadioButton mRepeatMonthlyByNthDayOfMonth;

    private RadioButton mRepeatMonthlyByNthDayOfWeek;

    /**
     * Days per week; the model's weekday arrays and the nth-weekday label arrays are indexed 0 for
     * Sunday to 6 for Saturday.
     */
    private static final int WEEKLY_DAYS_NUMB = 7;

    /**
     * Capacity for the three end choices; their order in mEndSpinnerArray must match
     * END_TYPE_NEVER, END_BY_DATE and END_BY_COUNT because the dialog writes the picked index
     * straight into mModel.end.
     */
    private static final int END_SPINNER_ARRAY_SIZE = 3;

    /**
     * Default end offset added to the start time: three months for monthly and three years for
     * yearly rules.
     */
    private static final int END_DATE_MORE = 3;

    private Resources mResources;
    /**
     * Largest nth-week value: 1 to 4 pick label index 0 to 3, while 5 and -1 both pick label index
     * 4, the last week of the month.
     */
    private static final int MONTH_REPEAT_BY_NTH_WEEK_MAX = 5;

    /**
     * Zero-based month of December, used with year 5000 as the cap for a default end date.
     */
    private static final int REPEAT_MONTH_NUMB = 11;

    /**
     * Cached label of the nth-weekday option; once it is non-null, updateViewTypeOfMonthly no
     * longer computes defaults or sets the label again.
     */
    private String mMonthRepeatByDayOfWeekStr;

    /**
     * Seven label arrays, one per weekday from Sunday, each indexed by nth week minus one.
     */
    private String[][] mMonthRepeatByDayOfWeekStrs;

    private RecurrenceWeeklyAdapter mRecurrenceWeeklyAdapter;

    /**
     * Holder of the weekday row that getView is binding at the moment; it is replaced on every
     * getView call.
     */
    WeeklyInfo mWeeklyInfo;
    // Array of repeat type (Daily, Weekly ...)
    private String[] mRepeatTypeArrayStr;
    /**
     * Repeat type labels used while the interval is not 1; mRepeatTypeArrayStr holds the singular
     * forms.
     */
    private String[] mRepeatTypeArrayStrPlural;

    // Minimum screen width after which weekly repeat should be shown in one line.
    private static final int MIN_SCREEN_WIDTH_FOR_SINGLE_ROW_WEEK = 500;

    /**
     * The three end labels fill mEndSpinnerArray in never, date, count order.
     */
    private String mEndNeverStr;
    private String mEndDateLabel;
    private String mEndCountLabel;
    private RelativeLayout mEndGroupLayout;
    private RelativeLayout mEndChildLayout;
    private RelativeLayout mRepeatTypeGroupLayout;
    private LinearLayout mRepeatTypeChildLayout;

    /**
     * Backing list of the end-type dialog adapter, filled once in onCreateForViewParams.
     */
    private ArrayList<CharSequence> mEndSpinnerArray = new ArrayList<CharSequence>(
            END_SPINNER_ARRAY_SIZE);

    private TextView mEndContentText;
    private TextView mRepeatContentText;
    private DialogSingleChoiceAdapter mEndDialogAdapter;
    /**
     * Pixel distance the scroll view moves down after an end type is picked in the dialog.
     */
    private int mScrollByHeight;
    private TextView mRepeatMonthlyByNthDayOfWeekText;
    private RelativeLayout mRepeatMonthlyByNthDayOfMonthGroup;
    private RelativeLayout mRepeatMonthlyByNthDayOfWeekGroup;
    private LinearLayout mMonthGroup;

    // Array of weekday buttons (SU - SA)
    private ToggleButton[] mWeekByDayButtons = new ToggleButton[WEEKLY_DAYS_NUMB];
    // DatePicker control
    private DatePicker mEndDatePicker;
    private NumberPicker mEndCountNumPicker;

    // Dialog for choosing the end type.
    private AlertDialog mEffectiveDateDialog;
    /**
     * Arrow of the repeat type row, rotated 180 degrees while the row is expanded; mIsExpaned
     * starts true, so the pickers show on launch.
     */
    private ImageView mExpanedImg;
    private boolean mIsExpaned = true;
    /**
     * Its own scroll bar style is set in PC screen mode, and the custom scrollbar view is bound to
     * it on notch-adapted screens.
     */
    private ScrollView mScrollView;
    private HwToolbar mHwToolbar;
    private ActionBar mActionBar;
    private HwScrollbarView mHwScrollbarView;
    /**
     * Toolbar container and custom scrollbar are looked up only on notch-adapted screens and then
     * padded along with the content views.
     */
    private View mToolbarContainer;
    private ArrayList<View> mViewList;
    private View mView;
    private View mDecorView;

    /**
     * Indexes into mMonthRepeatByDayOfWeekStrs, using the same Sunday-first numbering as the
     * model's weekday fields.
     */
    private static final int REPEAT_BY_NTH_SUN = 0;
    private static final int REPEAT_BY_NTH_MON = 1;
    private static final int REPEAT_BY_NTH_TUES = 2;
    private static final int REPEAT_BY_NTH_WED = 3;
    private static final int REPEAT_BY_NTH_THURS = 4;
    private static final int REPEAT_BY_NTH_FRI = 5;
    private static final int REPEAT_BY_NTH_SAT = 6;
    /**
     * MODEL和系統EVENT中freq類型對應表
     */
    private static final int[] FREQ_MODEL_EVENT_RECURRENCE = {
            EventRecurrence.DAILY,
            EventRecurrence.WEEKLY, EventRecurrence.MONTHLY,
            EventRecurrence.YEARLY
    };

    /**
     * Original rule, normalized by setOldRuule; null when the intent had no rule or it failed to
     * parse, and while the rebuilt rule equals it the save button stays disabled.
     */
    private String mOldRuule;
    /**
     * Time zone from the intent, kept so copyEventRecurrence can parse UNTIL in the event's zone.
     */
    private String mOldTimeZone;
    /**
     * Refresh waits 100 ms and scrolling 500 ms, so after an end type change the end picker is
     * laid out before the page scrolls.
     */
    private static final long DELAY_REFRESH_VIEW = 100;
    private static final long DELAY_SCROLL_VIEW = 500;
    private static final float EXPANED_IMG_TROTATION = 180f;
    private static final int HANDLE_REFRESH_VIEW = 1;
    private static final int HANDLE_SCROLL_VIEW = 2;
    private static final int STRINGBUILDER_LENGHT = 50;
    /**
     * Runs the deferred refresh and scroll on the thread that created the activity; onDestroy
     * removes every pending message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Deferred updateView, posted by sendValueChangeInfo after picker, date, expand and
            // end-type changes.
            if (msg.what == HANDLE_REFRESH_VIEW) {
                updateView();
            } else if (msg.what == HANDLE_SCROLL_VIEW) {
                // Deferred scroll queued after an end type is picked, moving the page down by
                // mScrollByHeight pixels.
                mScrollView.smoothScrollBy(0, mScrollByHeight);
            } else {
                Log.debug(TAG, "the unknowable msg");
            }
        }
    };

    /**
     * Whether the picker UI can represent the given recurrence.
     */
    public static boolean canHandleRecurrenceRule(EventRecurrence er) {
        // Only daily, weekly, monthly and yearly rules can be shown; any other FREQ is rejected.
        if (er.freq != EventRecurrence.DAILY && er.freq != EventRecurrence.WEEKLY
                && er.freq != EventRecurrence.MONTHLY && er.freq != EventRecurrence.YEARLY) {
            return false;
        }
        // COUNT and UNTIL together are rejected because the UI has a single end choice.
        if (er.count > 0 && !TextUtils.isEmpty(er.until)) {
            return false;
        }
        // Counts BYDAY entries that carry a positive or -1 prefix: "2TU" has bydayNum 2 and "-1FR"
        // has -1, so both count, while plain "TU" has 0 and does not.
        int numOfNth = 0;
        for (int i = 0; i < er.bydayCount; i++) {
            // UI component supports only one nth day-of-week, e.g. 2nd tuesday or last friday
            if (er.bydayNum[i] > 0 || er.bydayNum[i] == -1) {
                numOfNth++;
            }
        }
        // More than one prefixed weekday, for example "1MO,3MO", cannot be shown.
        if (numOfNth > 1) {
            return false;
        }
        // UI component supports nth day-of-week only for monthly events
        if (numOfNth > 0 && er.freq != EventRecurrence.MONTHLY) {
            // A prefixed weekday is only accepted for monthly rules, so a weekly rule with "2TU"
            // is rejected.
            return false;
        }
        // UI component supports only one day-of-the-month
        if (er.bymonthdayCount > 1) {
            // At most one BYMONTHDAY value is accepted for any frequency.
            return false;
        }
        // Monthly rules may use either one BYDAY or one BYMONTHDAY, not both, and not two weekdays
        // such as "MO,WE".
        if (er.freq == EventRecurrence.MONTHLY) {
            // UI component supports the on nth day-of-the-month or on nth day-of-the-week modes
            // only when freq is monthly
            if (er.bydayCount > 1) {
                return false;
            }
            // Don't handle bymonthday with BYDAY
            if (er.bydayCount > 0 && er.bymonthdayCount > 0) {
                return false;
            }
        }
        // Everything left fits the picker's daily, weekly, monthly and yearly options.
        return true;
    }

    /**
     * copy EventRecurrence 's value to model.
     * @param er event recurrence.
     * @param model recurrence model.
     */
    private void copyEventRecurrence(EventRecurrence er, RecurrenceModel model) {
        // Maps the rule's FREQ onto the model's repeat type; for an unknown FREQ it logs and
        // returns, leaving the model untouched.
        switch (er.freq) {
            case EventRecurrence.DAILY:
                model.freq = RecurrenceModel.REPEAT_TYPE_DAILY;
                break;
            case EventRecurrence.WEEKLY:
                model.freq = RecurrenceModel.REPEAT_TYPE_WEEKLY;
                break;
            case EventRecurrence.MONTHLY:
                model.freq = RecurrenceModel.REPEAT_TYPE_MONTHLY;
                break;
            case EventRecurrence.YEARLY:
                model.freq = RecurrenceModel.REPEAT_TYPE_YEARLY;
                break;
            default:
                Log.error(TAG, "freq=" + er.freq);
                return;
        }
        // An interval of 0 means the rule had no INTERVAL part, so the model keeps its current
        // value, 1 by default.
        if (er.interval > 0) {
            model.interval = er.interval;
        }
        // COUNT wins: once end is END_BY_COUNT, the UNTIL block below is skipped even if the rule
        // has both.
        if (er.count > 0) {
            model.endCount = er.count;
            model.end = RecurrenceModel.END_BY_COUNT;
        }
        // UNTIL is parsed in the event's zone when one was given; on a parse error endDate becomes
        // null but end still becomes END_BY_DATE, and onCreateFormModelParams later fills in a
        // default end date.
        if (!TextUtils.isEmpty(er.until) && model.end != RecurrenceModel.END_BY_COUNT) {
            // Reuses an existing end date object and creates one only when none exists.
            if (model.endDate == null) {
                model.endDate = new CustTime();
            }
            try {
                if (!TextUtils.isEmpty(mOldTimeZone)) {
                    model.endDate.setTimeZone(mOldTimeZone);
                }
                model.endDate.parse(er.until);
            } catch (TimeFormatException e) {
                model.endDate = null;
            }
            model.end = RecurrenceModel.END_BY_DATE;
        }
        // BYDAY and BYMONTHDAY are copied last because that step reads model.freq, set above.
        copyEventRecurrenceToModel(er, model);
    }

    /**
     * Copies BYDAY into the weekday flags and, for monthly rules, the nth-weekday or month-day
     * setting; it returns early on monthly shapes it cannot show and leaves the monthly fields as
     * they were.
     */
    private static void copyEventRecurrenceToModel(EventRecurrence er, RecurrenceModel model) {
        // Copy the BYDAY and BYMONTHDAY parts of the rule
        Arrays.fill(model.isWeeklyByDayOfWeek, false);
        int size = model.isWeeklyByDayOfWeek.length;
        if (er.bydayCount > 0) {
            int nthByDayOfMonth = 0;
            for (int i = 0; i < er.bydayCount; i++) {
                // day2TimeDay turns the rule's weekday constant into 0 for Sunday to 6 for
                // Saturday, and the range check keeps out-of-range results out of the array.
                int dow = EventRecurrence.day2TimeDay(er.byday[i]);
                if (dow >= 0 && dow < size) {
                    model.isWeeklyByDayOfWeek[dow] = true;
                }
                // For monthly, there possible are two types of repeat,
                // one is by day of month, one is by nth day of week(i.e,
                // the third Thursday), so er.bydayCount != 0 and
                // er.bydayNum[0] not equals 0 means repeat by nth day of
                // week, in other words er.bydayCount == 0 and
                // er.bymonthdayCount=1 means repeat by day of month
                boolean nthByDayOfMonthSpecified = er.bydayNum[i] > 0 || er.bydayNum[i] == -1;
                // Example: monthly "BYDAY=3TH" gives weekday 4, nth 3 and the nth-weekday mode;
                // "BYDAY=-1FR" gives weekday 5 and nth 5, the value used here for the last week.
                if (model.freq == RecurrenceModel.REPEAT_TYPE_MONTHLY && nthByDayOfMonthSpecified) {
                    model.monthlyByDayOfWeek = dow;
                    model.monthlyByNthDayOfWeek = er.bydayNum[i];
                    if (er.bydayNum[i] == -1) {
                        // Use nth week of month if -1 is set in rrule's
                        // nthWeek
                        model.monthlyByNthDayOfWeek = MONTH_REPEAT_BY_NTH_WEEK_MAX;
                    }
                    model.monthlyRepeat = RecurrenceModel.MONTHLY_BY_NTH_DAY_OF_WEEK;
                    nthByDayOfMonth++;
                }
            }
            // Weekly and other non-monthly rules only need the weekday flags set above.
            if (model.freq != RecurrenceModel.REPEAT_TYPE_MONTHLY) {
                // The checks below apply only to monthly repeats
                return;
            }
            // If only one monthly byday was specified, then we're repeating on the Nth dayOfWeek
            // e.g. third Thursday, etc
            if (er.bydayCount == 1 && nthByDayOfMonth != 1) {
                // Didn't specify which nth day of week to repeat for a monthly
                Log.error(TAG, "Didn't specify which nth day of week to repeat for a monthly");
                // A single monthly BYDAY without an nth prefix leaves monthlyRepeat at its current
                // value and copies no BYMONTHDAY.
                return;
            } else if (er.bydayCount != 1) {
                // UI component supports only one day of week in monthly
                Log.error(TAG, "Can handle only 1 byDayOfWeek in monthly");
                // Two or more monthly BYDAY entries stop here; only the weekday flags were
                // changed.
                return;
            }
        }
        // Reached when there is no BYDAY; only monthly rules go on to the BYMONTHDAY handling.
        if (model.freq != RecurrenceModel.REPEAT_TYPE_MONTHLY) {
            // Can only handle monthly in the following ways
            return;
        }
        // A monthly rule with more than one BYMONTH value is left with its default monthly fields.
        if (er.bymonthCount > 1) {
            // UI supports only setting one month to repeat on
            Log.error(TAG, "Can handle only day of month");
            return;
        }
        // Example: "FREQ=MONTHLY;BYMONTHDAY=15" sets monthlyByMonthDay to 15 and the month-day
        // mode; a monthly rule with neither BYDAY nor BYMONTHDAY keeps monthlyByMonthDay at 0.
        if (er.bymonthdayCount == 1) {
            // event will repeat on the nth day of the month
            // UI doesn't support on the nth day of the month AND nth day of week;
            // it supports one or the other. Complain if set on both.
            if (model.monthlyRepeat == RecurrenceModel.MONTHLY_BY_NTH_DAY_OF_WEEK) {
                Log.error(TAG, "Can handle only by monthday or by nth day of week, not both");
                return;
            }
            model.monthlyByMonthDay = er.bymonthday[0];
            model.monthlyRepeat = RecurrenceModel.MONTHLY_BY_MONTH_DAY;
        }
    }

    /**
     * Copy model to event recurrence
     * @param model the given model
     * @param er the result event recurrence
     */
    private static void copyModelToEventRecurrence(RecurrenceModel model, EventRecurrence er) {
        // In the no-recurrence state the target rule is left untouched, so its toString still
        // returns whatever it held before.
        if (model.recurrenceState == RecurrenceModel.STATE_NO_RECURRENCE) {
            // should not write to recurrence
            Log.error(TAG, "There's no recurrence");
            return;
        }
        // model.freq must be 0 to 3 because it indexes FREQ_MODEL_EVENT_RECURRENCE, whose order
        // matches the REPEAT_TYPE constants.
        er.freq = FREQ_MODEL_EVENT_RECURRENCE[model.freq];

        // interval should be greater than 1, otherwise set 0,
        // ensure that only RRULE but not contains  INTERVAL
        if (model.interval <= 1) {
            // An interval of 1 becomes 0 so that no INTERVAL part is written; for example 1 gives
            // 0 and 3 gives 3.
            er.interval = 0;
        } else {
            er.interval = model.interval;
        }
        // Yearly rules keep the model's interval as it is, 1 included.
        if (model.freq == RecurrenceModel.REPEAT_TYPE_YEARLY) {
            er.interval = model.interval;
        }

        // End
        switch (model.end) {
            // END_BY_DATE writes UNTIL, END_BY_COUNT writes COUNT, and never clears both.
            case RecurrenceModel.END_BY_DATE:
                recurrenceModelByDate(model, er);
                break;
            case RecurrenceModel.END_BY_COUNT:
                recurrenceModelByCount(model, er);
                break;
            default:
                er.count = 0;
                er.until = null;
                break;
        }

        // Both lists are emptied before the repeat type fills them, so a daily or yearly rule
        // carries no BYDAY or BYMONTHDAY even after the user switched away from weekly or monthly.
        er.bydayCount = 0;
        er.bymonthdayCount = 0;
        switch (model.freq) {
            case RecurrenceModel.REPEAT_TYPE_WEEKLY :
                copyModelToEventForFREQweekly(model, er);
                break;
            case RecurrenceModel.REPEAT_TYPE_MONTHLY :
                copyModelToEventForFREQmonthly(model, er);
                break;
            default :
                break;
        }
        // check
        if (!canHandleRecurrenceRule(er)) {
            Log.error(TAG, "UI generated recurrence that it can't handle."
                    + " ER:" + er.toString() + " Model: " + model.toString());
        }
    }

    /**
     * Copies the picked count and clears UNTIL; a count of 0 or less is only logged, though the
     * picker keeps it between 1 and 730.
     */
    private static void recurrenceModelByCount(RecurrenceModel model, EventRecurrence er) {
        // end by count
        er.count = model.endCount;
        er.until = null;
        if (er.count <= 0) {
            Log.error(TAG, "count is " + er.count);
        }
    }

    /**
     * The end date is made non-all-day and normalized before format2445 gives the UNTIL text; when
     * endDate is null, UNTIL and COUNT keep whatever values the rule already had.
     */
    private static void recurrenceModelByDate(RecurrenceModel model, EventRecurrence er) {
        // end by date (until)
        if (model.endDate != null) {
            model.endDate.setAllDay(false);
            model.endDate.normalize(false);
            er.until = model.endDate.format2445();
            er.count = 0;
        } else {
            // should not happen: end by date but no end date
            Log.error(TAG, "end = END_BY_DATE but endDate is null");
        }
    }

    /**
     * Writes one plain BYDAY entry per checked weekday; the length check guards the loops below,
     * which read exactly seven flags.
     */
    private static void copyModelToEventForFREQweekly(RecurrenceModel model, EventRecurrence er) {
        if (model.isWeeklyByDayOfWeek.length < WEEKLY_DAYS_NUMB) {
            Log.warning(TAG, "array is out of bound.");
            return;
        }
        // First counts the checked days to size the arrays.
        int selectedBYDAYcount = 0;
        for (int i = 0; i < WEEKLY_DAYS_NUMB; i++) {
            if (model.isWeeklyByDayOfWeek[i]) {
                selectedBYDAYcount++;
            }
        }
        // Arrays are reallocated only when missing or smaller than needed; otherwise they are
        // reused and bydayCount limits the part that is read.
        boolean isNull = er.byday == null || er.bydayNum == null;
        if (er.bydayCount < selectedBYDAYcount || isNull) {
            er.byday = new int[selectedBYDAYcount];
            er.bydayNum = new int[selectedBYDAYcount];
        }
        er.bydayCount = selectedBYDAYcount;
        // Fills from Saturday down to Sunday so entries end up in Sunday-first order: with Monday
        // and Friday checked, count is 2, Friday lands at index 1 and Monday at index 0.
        int j = selectedBYDAYcount - 1;
        // er.byday and er.bydayNum never be null, beause upper situation.
        for (int i = WEEKLY_DAYS_NUMB - 1; i >= 0; i--) {
            if (model.isWeeklyByDayOfWeek[i]) {
                // A bydayNum of 0 marks a plain weekday without an nth prefix.
                er.bydayNum[j] = 0;
                er.byday[j--] = EventRecurrence.timeDay2Day(i);
            }
        }
    }

    /**
     * Writes either a single BYMONTHDAY or a single nth BYDAY, depending on monthlyRepeat.
     */
    private static void copyModelToEventForFREQmonthly(RecurrenceModel model, EventRecurrence er) {
        if (model.monthlyRepeat == RecurrenceModel.MONTHLY_BY_MONTH_DAY) {
            // A month day of 0 writes nothing, so the rule keeps no BYMONTHDAY because the caller
            // already set its count to 0.
            if (model.monthlyByMonthDay > 0) {
                if (er.bymonthday == null || er.bymonthdayCount < 1) {
                    er.bymonthday = new int[1];
                }
                er.bymonthday[0] = model.monthlyByMonthDay;
                er.bymonthdayCount = 1;
            }
        } else if (model.monthlyRepeat == RecurrenceModel.MONTHLY_BY_NTH_DAY_OF_WEEK) {
            // Only -1 and positive nth values are written; 0 or anything below -1 is logged and
            // leaves BYDAY empty.
            if (model.monthlyByNthDayOfWeek < -1 || model.monthlyByNthDayOfWeek == 0) {
                Log.error(TAG, "month repeat by nth week but n is "
                        + model.monthlyByNthDayOfWeek);
                return;
            }
            // Single-entry arrays are reused when present, and new ones are made when either is
            // missing or the count was 0.
            boolean isNull = er.byday == null || er.bydayCount < 1;
            if (isNull || er.bydayNum == null) {
                er.byday = new int[1];
                er.bydayNum = new int[1];
            }
            er.bydayCount = 1;
            // Example: weekday 4 with nth 3 becomes BYDAY=3TH.
            er.byday[0] = EventRecurrence.timeDay2Day(model.monthlyByDayOfWeek);
            er.bydayNum[0] = model.monthlyByNthDayOfWeek;
        } else {
            Log.debug(TAG, "the unknowable model monthlyRepeat");
        }
    }

    /**
     * Window features are applied before super.onCreate and before any content view is set.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        if (Utils.isJumboTextSize(getResources())) {
            Utils.setActivityFeatureForJumboText(this, getWindow());
        } else {
            Utils.setActivityFeature(this, getWindow());
        }
        Utils.setNavigationColor(this, getWindow(), false, R.color.app_theme_color);
        super.onCreate(icicle);
        Log.info(TAG, "onCreate");

        // Backing buffer of mFormatter, which formats the end date text in the default locale.
        mStringBuilder = new StringBuilder(STRINGBUILDER_LENGHT);
        mFormatter = new Formatter(mStringBuilder, Locale.getDefault());

        // Set the start date to the beginning of the week
        mRecurrence.wkst = EventRecurrence.timeDay2Day(Utils.getFirstDayOfWeek(this) - 1);
        /**
         * Fill the content from the activity's intent and bundle.
         */
        initModeAndTimeFromIntent(icicle);

        // Get default values from the Resources
        mResources = getResources();
        // Tablets get their own layout, then jumbo text size, otherwise the standard one; the rest
        // of onCreate expects the same view IDs in each.
        if (CalendarApplication.isPadDevice()) {
            mView = View.inflate(this, R.layout.recurrencepicker_for_pad, null);
        } else if (Utils.isJumboTextSize(getResources())) {
            mView = View.inflate(this, R.layout.recurrencepicker_for_jumbo_text_third, null);
        } else {
            mView = View.inflate(this, R.layout.recurrencepicker, null);
        }
        setContentView(mView);
        // Jumbo text mode removes the toolbar padding, again in onConfigurationChanged.
        mHwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        if (mHwToolbar != null) {
            mHwToolbar.setTitle(R.string.custom_repeat_recurrence);
            if (Utils.isJumboTextSize(getResources())) {
                mHwToolbar.setPadding(0, 0, 0, 0);
            }
        }
        // The toolbar becomes the action bar before onCreateForInitActionBar reads getActionBar to
        // add the cancel and save icons.
        setActionBar(mHwToolbar);
        onCreateForInitActionBar(mHwToolbar);
        mDecorView = getWindow().getDecorView();
        // Order matters: onCreateForInitActionBar creates the pickers that onCreateForViewParams
        // configures, and onCreateFormModelParams ends with updateView, which needs views from
        // both earlier steps.
        onCreateForViewParams();
        onCreateFormModelParams();
        CalendarNotchUtils.setNotchEnable(this);
    }

    /**
     * @param hwToolbar the toolbar that gets the start and end icons
     */
    private void onCreateForInitActionBar(HwToolbar hwToolbar) {
        // Both toolbar icons report to this activity's onClick, which tells them apart by the
        // android "icon1" and "icon2" IDs.
        mActionBar = getActionBar();
        if (mActionBar != null && hwToolbar != null) {
            ActionBarEx.setStartIcon(mActionBar, hwToolbar,
                    true, null, this);
            ActionBarEx.setEndIcon(mActionBar, hwToolbar,
                    true, null, this);
        }
        mRecurrenceWeeklyAdapter = new RecurrenceWeeklyAdapter();
        View tempListView = mView.findViewById(R.id.listholder);
        // The instanceof check leaves the list null if the layout does not provide a
        // RecurrenceListView.
        if (tempListView instanceof RecurrenceListView) {
            mRecurrenceListView = (RecurrenceListView) tempListView;
        }
        if (mRecurrenceListView != null) {
            mRecurrenceListView.setOnItemClickListener(this);
            mRecurrenceListView.setAdapter(mRecurrenceWeeklyAdapter);
        }
        mScrollView = (ScrollView) mView.findViewById(R.id.recurrence_scroll_layout);
        if (CalendarApplication.isInPCScreen(this)) {
            mScrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }
        // Set on every path, restore included, and nothing in this class sets it back, so save and
        // the save-state check always rebuild a rule from the model.
        mModel.recurrenceState = RecurrenceModel.STATE_RECURRENCE;
        mRepeatTypeGroupLayout = (RelativeLayout) mView.findViewById(R.id.repeat_type_group_layout);
        mRepeatTypeGroupLayout.setOnClickListener(this);
        mRepeatTypeChildLayout = (LinearLayout) mView.findViewById(R.id.repeat_type_child_layout);
        mExpanedImg = (ImageView) mView.findViewById(R.id.repeat_type_expanding_arrow);
        // Interval picker limited to 1 to 99 and starting at the model's interval; wrapping lets
        // 99 roll over to 1.
        mIntervalNumberPicker = (NumberPicker) mView
                .findViewById(R.id.repeat_interval_number_selector);
        mIntervalNumberPicker.setMinValue(INTERVAL_DEFAULT);
        mIntervalNumberPicker.setMaxValue(INTERVAL_MAX);
        mIntervalNumberPicker.setValue(mModel.interval);
        mIntervalNumberPicker.setWrapSelectorWheel(true);
        mIntervalNumberPicker.setOnValueChangedListener(this);
        // The range 0 to 3 equals the REPEAT_TYPE constants, so onValueChange stores the picker
        // value straight into model.freq.
        mRepeatTypePicker = (NumberPicker) mView.findViewById(R.id.repeat_type_selector);
        mRepeatTypePicker.setMinValue(RecurrenceModel.REPEAT_TYPE_DAILY);
        mRepeatTypePicker.setMaxValue(RecurrenceModel.REPEAT_TYPE_YEARLY);
        setPaddingOnDifferentScreen();
    }

    /**
     * Collects the views that get notch padding.
     * @return the view list
     */
    private ArrayList<View> initView() {
        // Collects the views that receive notch padding; the toolbar container and scrollbar
        // entries are null if those views are not in the layout.
        ArrayList<View> viewList = new ArrayList<View>(ARRAY_LIST_INIT_SIZE);
        viewList.add(findViewById(R.id.repeat_type_group_layout));
        viewList.add(findViewById(R.id.repeat_container));
        viewList.add(findViewById(R.id.list_container));
        viewList.add(findViewById(R.id.monthGroup));
        viewList.add(findViewById(R.id.end_group_layout));
        viewList.add(findViewById(R.id.end_child_layout));
        viewList.add(mToolbarContainer);
        viewList.add(mHwScrollbarView);
        return viewList;
    }

    /**
     * Notch and curved screen handling runs only when the device needs it; it then binds the
     * custom scrollbar and pads the content views.
     */
    private void setPaddingOnDifferentScreen() {
        final View view = findViewById(R.id.recurrence_scroll_layout);
        if (view == null) {
            Log.warning(TAG, "setPaddingOnDifferentScreen, the view is null.");
            return;
        }
        if (CalendarNotchUtils.isShouldAdaptNotchScreen(this)) {
            mToolbarContainer = findViewById(R.id.toolbar_view);
            mHwScrollbarView = (HwScrollbarView) findViewById(R.id.hw_scroll_bar);
            if (mHwScrollbarView != null) {
                HwScrollbarHelper.bindScrollView(mScrollView, mHwScrollbarView, true);
            }
            mViewList = initView();
            // In landscape the padding is applied at once; after that the insets listener applies
            // it each time the window insets are dispatched.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adaptNotchViews();
            }
            view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    // Curved screen padding is read from the new insets before the views and
                    // toolbar are adapted to them.
                    CurvedScreenInternal.initCurvedPadding(insets);
                    adaptNotchViews();
                    HwUtils.toolbarAdaptCurvedScreen(RecurrencePickerActivity.this, mHwToolbar);
                    return insets;
                }
            });
        }
    }

    /**
     * Sets the curved screen window flags, pads the decor view and pads every view in mViewList;
     * it is also called from onResume and onConfigurationChanged.
     */
    private void adaptNotchViews() {
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mDecorView);
        CalendarNotchUtils.setPaddingOnNotchIncludeSplitWindow(this, mViewList);
    }

    private void onCreateForViewParams() {
        // Singular and plural repeat type labels must both list daily, weekly, monthly and yearly
        // in that order to match the picker values.
        mRepeatTypeArrayStr = mResources.getStringArray(R.array.recurrence_numberpicker_freq);
        mRepeatTypeArrayStrPlural = mResources.getStringArray(R.array
                .recurrence_numberpicker_freq_plural);
        mRepeatTypePicker.setDisplayedValues(mRepeatTypeArrayStr);
        mRepeatTypePicker.setValue(mModel.freq);
        mRepeatTypePicker.setWrapSelectorWheel(true);
        mRepeatTypePicker.setOnValueChangedListener(this);

        mRepeatContentText = (TextView) mView.findViewById(R.id.repeat_type_content);
        mRepeatMonthlyByNthDayOfWeekText = (TextView) mView
                .findViewById(R.id.repeatMonthlyByNthDayOfTheWeek_text);
        mMonthGroup = (LinearLayout) mView.findViewById(R.id.monthGroup);
        mRepeatMonthlyByNthDayOfMonthGroup = (RelativeLayout) mView
                .findViewById(R.id.repeatMonthlyByNthDayOfMonth_layout);
        // Tapping anywhere on a monthly row selects its radio button through onClick.
        mRepeatMonthlyByNthDayOfMonthGroup.setOnClickListener(this);
        mRepeatMonthlyByNthDayOfWeekGroup = (RelativeLayout) mView
                .findViewById(R.id.repeatMonthlyByNthDayOfTheWeek_layout);
        mRepeatMonthlyByNthDayOfWeekGroup.setOnClickListener(this);
        mRepeatMonthlyByNthDayOfMonth = (RadioButton) mView
                .findViewById(R.id.repeatMonthlyByNthDayOfMonth);
        mRepeatMonthlyByNthDayOfWeek = (RadioButton) mView
                .findViewById(R.id.repeatMonthlyByNthDayOfTheWeek);
        mEndGroupLayout = (RelativeLayout) mView.findViewById(R.id.end_group_layout);
        mEndGroupLayout.setOnClickListener(this);
        mEndChildLayout = (RelativeLayout) mView.findViewById(R.id.end_child_layout);
        mEndContentText = (TextView) mView.findViewById(R.id.effective_date_content);
        // End count picker is limited to 1 to 730 and starts at the model's count, 5 by default.
        mEndCountNumPicker = (NumberPicker) mView.findViewById(R.id.effective_number_of_times);
        mEndCountNumPicker.setMinValue(COUNT_MIN);
        mEndCountNumPicker.setMaxValue(COUNT_MAX);
        mEndCountNumPicker.setValue(mModel.endCount);
        mEndCountNumPicker.setWrapSelectorWheel(true);
        mEndCountNumPicker.setOnValueChangedListener(this);
        // Scroll distance in pixels, used by the deferred HANDLE_SCROLL_VIEW message.
        mScrollByHeight = (int) mResources.getDimension(R.dimen.recurrence_scroll_by_height);
        mEndNeverStr = mResources.getString(R.string.recurrence_end_continously);
        mEndDateLabel = mResources.getString(R.string.recurrence_end_date_label);
        mEndCountLabel = mResources.getString(R.string.recurrence_end_count_label);
        // Where to show the list of choices
        mEndSpinnerArray.add(mEndNeverStr);
        mEndSpinnerArray.add(mEndDateLabel);
        mEndSpinnerArray.add(mEndCountLabel);
        // The adapter starts with the model's current end type marked as selected.
        mEndDialogAdapter = new DialogSingleChoiceAdapter(this, mEndSpinnerArray, mModel.end);
    }

    /**
     * Gives the model an end date when none came from the rule or restore, builds the date picker
     * and the nth-weekday labels, then runs the first updateView.
     */
    private void onCreateFormModelParams() {
        // By default, the end date depends on the repeat type
        if (mModel.endDate == null) {
            // The default end date is a copy of the start time moved ahead: a weekly event
            // starting on the 10th ends one month later on the 10th, a monthly one three months
            // later, a yearly one three years later.
            mModel.endDate = new CustTime(mTime);
            switch (mModel.freq) {
                case RecurrenceModel.REPEAT_TYPE_DAILY:
                case RecurrenceModel.REPEAT_TYPE_WEEKLY:
                    mModel.endDate.setMonth(mModel.endDate.getMonth() + 1);
                    break;
                case RecurrenceModel.REPEAT_TYPE_MONTHLY:
                    mModel.endDate.setMonth(mModel.endDate.getMonth() + END_DATE_MORE);
                    break;
                case RecurrenceModel.REPEAT_TYPE_YEARLY:
                    mModel.endDate.setYear(mModel.endDate.getYear() + END_DATE_MORE);
                    break;
                default:
                    Log.warning(TAG, "set data error mModel.freq = " + mModel.freq);
                    break;
            }

            // Caps a default end date at December of year 5000; the month test works on the not
            // yet normalized value, which can exceed 11 after a month was added.
            if ((mModel.endDate.getYear() >= 5000)
                    && (mModel.endDate.getMonth() > REPEAT_MONTH_NUMB)) {
                mModel.endDate.setYear(5000);
                mModel.endDate.setMonth(REPEAT_MONTH_NUMB);
            }

            // The application normalize in toMillis.
            mModel.endDate.normalize(false);
        } else {
            // A parsed or restored end date is moved into the event's time zone.
            mModel.endDate.switchTimezone(mTime.getTimeZone());
        }

        // The picker starts at the end date and reports changes to onDateChanged.
        mEndDatePicker = (DatePicker) mView.findViewById(R.id.effective_end_date);
        mEndDatePicker.init(mModel.endDate.getYear(), mModel.endDate.getMonth(),
                mModel.endDate.getMonthDay(), this);

        // Label arrays for each weekday must be loaded before updateView, because the monthly
        // branch reads them by weekday and nth week.
        mMonthRepeatByDayOfWeekStrs = new String[WEEKLY_DAYS_NUMB][];
        mMonthRepeatByDayOfWeekStrs[REPEAT_BY_NTH_SUN] = mResources.getStringArray(
                R.array.repeat_by_nth_sun);
        mMonthRepeatByDayOfWeekStrs[REPEAT_BY_NTH_MON] = mResources.getStringArray(
                R.array.repeat_by_nth_mon);
        mMonthRepeatByDayOfWeekStrs[REPEAT_BY_NTH_TUES] = mResources.getStringArray(
                R.array.repeat_by_nth_tues);
        mMonthRepeatByDayOfWeekStrs[REPEAT_BY_NTH_WED] = mResources.getStringArray(
                R.array.repeat_by_nth_wed);
        mMonthRepeatByDayOfWeekStrs[REPEAT_BY_NTH_THURS] = mResources.getStringArray(
                R.array.repeat_by_nth_thurs);
        mMonthRepeatByDayOfWeekStrs[REPEAT_BY_NTH_FRI] = mResources.getStringArray(
                R.array.repeat_by_nth_fri);
        mMonthRepeatByDayOfWeekStrs[REPEAT_BY_NTH_SAT] = mResources.getStringArray(
                R.array.repeat_by_nth_sat);

        updateView();
        Log.info(TAG, "onCreate end");
    }

    /**
     * When bundle has no parcelable for RecurrenceModel ,judge the
     * RecurrenceModel from intent .
     *
     * @param icicle
     */
    private void initModeAndTimeFromIntent(Bundle icicle) {
        // If there's a bundle, restore state data from it
        if (icicle != null) {
            // Restores the model saved under BUNDLE_MODEL; a bad parcel is logged and the default
            // model is kept.
            try {
                Object obj = BundleUtils.get(icicle, BUNDLE_MODEL);
                if (obj instanceof RecurrenceModel) {
                    mModel = (RecurrenceModel) obj;
                }
            } catch (BadParcelableException exception) {
                Log.warning(TAG, "RecurrenceModel has bad parcelable");
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = IntentUtils.getExtras(intent, TAG);
                if (bundle != null) {
                    // A missing start time reads as 0 milliseconds.
                    mTime.set(BundleUtils.getLong(bundle, BUNDLE_START_TIME_MILLIS, 0L));
                    updateTimeZone(bundle);
                    mTime.normalize(false);
                    // The start weekday is checked first so a rule without BYDAY still shows a
                    // weekday.
                    mModel.isWeeklyByDayOfWeek[mTime.getWeekDay()] = true;
                    String rrule = BundleUtils.getString(bundle, BUNDLE_RRULE);
                    // The normalized old rule is taken from the raw string before eventRrule trims
                    // and parses it into the model.
                    setOldRuule(rrule);
                    eventRrule(rrule);
                }
            } else {
                // Without an intent the start time becomes the current time.
                mTime.setToNow();
            }
        }
    }

    /**
     * 修改event 的原rule结构 ，以便与新建event比较 时，结构一致。
     * @param rrule event 原本的 rrule
     */
    private void setOldRuule(String rrule) {
        // Parses the original rule into a separate object and keeps its normalized string for
        // comparison; yearly rules lose BYMONTHDAY because eventRrule drops BY parts from yearly
        // rules and the model never writes BYMONTHDAY for them, so an untouched yearly rule
        // compares equal.
        if (!TextUtils.isEmpty(rrule)) {
            EventRecurrence testEventRecurrence = new EventRecurrence();
            try {
                testEventRecurrence.parse(rrule);
            } catch (EventRecurrence.InvalidFormatException ex) {
                // On a parse error mOldRuule stays null, so any rebuilt rule differs from it.
                Log.warning(TAG, "setOldRuule -> parse invalid format exception");
                return;
            }
            if (testEventRecurrence.freq == EventRecurrence.YEARLY) {
                testEventRecurrence.bymonthdayCount = 0;
            }
            mOldRuule = testEventRecurrence.toString();
        }
    }

    /**
     * Reads the event's zone, moving mTime into it when present, and keeps it for UNTIL parsing.
     */
    private void updateTimeZone(Bundle bundle) {
        if (bundle == null) {
            Log.error(TAG, "bundle is null!");
            return;
        }
        mOldTimeZone = BundleUtils.getString(bundle, BUNDLE_TIME_ZONE);
        if (!TextUtils.isEmpty(mOldTimeZone)) {
            mTime.switchTimezone(mOldTimeZone);
        }
    }

    /**
     * Event Rrule transformation
     *
     * @param rrule event的rrule
     */
    private void eventRrule(String rrule) {
        // An empty or missing rule leaves the model at its defaults: weekly, interval 1, never
        // ending.
        if (!TextUtils.isEmpty(rrule)) {
            mModel.recurrenceState = RecurrenceModel.STATE_RECURRENCE;
            try {
                // Only weekly and monthly rules keep their BY parts; other rules are cut at the
                // first "BY", for example "FREQ=DAILY;BYHOUR=9" becomes "FREQ=DAILY;".
                if (rrule.contains(STRING_BY) && !rrule.contains(STRING_FREQ_WEEKLY)
                        && !rrule.contains(STRING_FREQ_MONTHLY)) {
                    rrule = rrule.substring(0, rrule.indexOf(STRING_BY));
                }
                // A parse error is only logged, and copyEventRecurrence still runs on whatever
                // mRecurrence holds.
                mRecurrence.parse(rrule);
            } catch (EventRecurrence.InvalidFormatException ex) {
                Log.warning(TAG, "onCreate -> parse invalid format exception");
            }
            copyEventRecurrence(mRecurrence, mModel);
            // copyEventRecurrenceToModel cleared all weekday flags, so the start weekday is
            // checked again when the rule names no weekdays.
            if (mRecurrence.bydayCount == 0) {
                mModel.isWeeklyByDayOfWeek[mTime.getWeekDay()] = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notch and curved screen padding is applied again on every return to the foreground.
        adaptNotchViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshes texts and the save button and pads the views again after a rotation or other
        // configuration change handled by this activity.
        updateView();
        super.onConfigurationChanged(newConfig);
        setSaveButtonStatus();
        UiUtils.updateStatusBar(this);
        if (Utils.isJumboTextSize(getResources())) {
            mHwToolbar.setPadding(0, 0, 0, 0);
        }
        adaptNotchViews();
    }

    private void updateLeftRightView(View view, int left) {
        if (view == null) {
            return;
        }
        view.setVisibility(left);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width =
                    getResources().getDimensionPixelOffset(R.dimen
                            .edit_event_two_pane_margin_start_land_for_pad);
            view.requestLayout();
        }
    }

    /**
     * A null bundle skips even the superclass save; otherwise the whole model is parcelled under
     * BUNDLE_MODEL.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        super.onSaveInstanceState(bundle);
        bundle.putParcelable(BUNDLE_MODEL, mModel);
    }

    /**
     * Shows the weekday list only for weekly and the monthly rows only for monthly, applies the
     * expand state, picks the interval text resource for the repeat type, then refreshes the
     * interval, end and save button state.
     */
    public void updateView() {
        if (mModel.freq == RecurrenceModel.REPEAT_TYPE_WEEKLY) {
            if (mRecurrenceListView != null) {
                mRecurrenceListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mRecurrenceListView != null) {
                mRecurrenceListView.setVisibility(View.GONE);
            }
        }
        // The monthly group is hidden for every repeat type except monthly.
        mMonthGroup.setVisibility(mModel.freq == RecurrenceModel.REPEAT_TYPE_MONTHLY
                    ? View.VISIBLE : View.GONE);
        mRepeatTypeChildLayout.setVisibility(mIsExpaned ? View.VISIBLE : View.GONE);
        mExpanedImg.setRotation(mIsExpaned ? EXPANED_IMG_TROTATION : 0);
        switch (mModel.freq) {
            case RecurrenceModel.REPEAT_TYPE_DAILY:
                mIntervalResId = R.plurals.recurrence_interval_daily;
                break;
            case RecurrenceModel.REPEAT_TYPE_WEEKLY:
                mIntervalResId = R.plurals.recurrence_interval_weekly;
                break;
            case RecurrenceModel.REPEAT_TYPE_MONTHLY:
                // The monthly branch also sets mIntervalResId, inside updateViewTypeOfMonthly.
                updateViewTypeOfMonthly();
                break;
            case RecurrenceModel.REPEAT_TYPE_YEARLY:
                mIntervalResId = R.plurals.recurrence_interval_yearly;
                break;
            default:
                break;
        }
        updateIntervalText();
        updateEndText();
        setSaveButtonStatus();
    }

    /**
     * Syncs the two monthly radio buttons with monthlyRepeat and fills the nth-weekday label the
     * first time it is shown.
     */
    private void updateViewTypeOfMonthly() {
        mIntervalResId = R.plurals.recurrence_interval_monthly;
        if (mModel.monthlyRepeat == RecurrenceModel.MONTHLY_BY_MONTH_DAY) {
            mRepeatMonthlyByNthDayOfMonth.setChecked(true);
            mRepeatMonthlyByNthDayOfWeek.setChecked(false);
        } else if (mModel.monthlyRepeat == RecurrenceModel.MONTHLY_BY_NTH_DAY_OF_WEEK) {
            mRepeatMonthlyByNthDayOfMonth.setChecked(false);
            mRepeatMonthlyByNthDayOfWeek.setChecked(true);
        } else {
            Log.debug(TAG, "the unknowable monthlyRepeat");
        }
        // Runs only while no label has been cached, so later refreshes keep the first label and
        // nth value.
        if (mMonthRepeatByDayOfWeekStr == null) {
            // Set to defaults if they haven't been set already
            // (i.e. user hasn't chosen their own).
            if (mModel.monthlyByNthDayOfWeek == 0) {
                // Default nth week from the start day: the 15th gives (15+6)/7 = 3, the 1st gives
                // 1, and the 29th gives 5, which becomes the last-week label and is then stored as
                // -1.
                mModel.monthlyByNthDayOfWeek = (mTime.getMonthDay() + 6) / 7;
                mModel.monthlyByDayOfWeek = mTime.getWeekDay();
            }
            // monthlyByDayOfWeek must be 0 to 6 here, as it indexes the seven label arrays.
            String[] nthByDayOfWeek = mMonthRepeatByDayOfWeekStrs[mModel.monthlyByDayOfWeek];
            if (mModel.monthlyByNthDayOfWeek > 0) {
                mMonthRepeatByDayOfWeekStr = nthByDayOfWeek[mModel.monthlyByNthDayOfWeek - 1];
            } else if (mModel.monthlyByNthDayOfWeek == -1) {
                // -1 picks the last-week label, index 4.
                mMonthRepeatByDayOfWeekStr = nthByDayOfWeek[MONTH_REPEAT_BY_NTH_WEEK_MAX - 1];
            }
            // The last week of the month is stored as -1
            if (mModel.monthlyByNthDayOfWeek >= MONTH_REPEAT_BY_NTH_WEEK_MAX) {
                // 5, the form copyEventRecurrenceToModel uses for the last week, is stored as -1
                // so copyModelToEventForFREQmonthly writes a -1 prefix.
                mModel.monthlyByNthDayOfWeek = -1;
            }
            mRepeatMonthlyByNthDayOfWeekText.setText(mMonthRepeatByDayOfWeekStr);
        }
    }

    /**
     * 更改间隔条目
     */
    private void updateIntervalText() {
        // Nothing is shown until updateView has chosen a resource for the repeat type.
        if (mIntervalResId == -1) {
            return;
        }
        // The interval picks the plural form and fills the number in, so 1 and 3 can use different
        // wording.
        String interval = mResources.getQuantityString(mIntervalResId, mModel.interval,
                mModel.interval);
        mRepeatContentText.setText(interval);
    }

    /**
     * 限制条目 修改
     */
    private void updateEndText() {
        // Shows the end date as a numeric date in the event's zone; start and end of the range are
        // the same instant, so a single date is formatted.
        if (mModel.end == RecurrenceModel.END_BY_DATE && mModel.endDate != null) {
            mStringBuilder.setLength(0);
            long endTime = mModel.endDate.toMillis(false);
            String until = CustomDateUtils.formatDateRange(this, mFormatter, endTime, endTime,
                    DateUtils.FORMAT_NUMERIC_DATE, mTime.getTimeZone().getID()).toString();
            mEndContentText.setText(getString(R.string.recurrence_end_date, until));
            mEndDatePicker.setVisibility(View.VISIBLE);
            mEndCountNumPicker.setVisibility(View.GONE);
            mEndChildLayout.setVisibility(View.VISIBLE);
        } else if (mModel.end == RecurrenceModel.END_BY_COUNT) {
            // The count picks the plural form and fills the number in the end text.
            String times = mResources.getQuantityString(
                    R.plurals.recurrence_end_count, mModel.endCount, mModel.endCount);
            mEndContentText.setText(times);
            mEndDatePicker.setVisibility(View.GONE);
            mEndCountNumPicker.setVisibility(View.VISIBLE);
            mEndChildLayout.setVisibility(View.VISIBLE);
        } else if (mModel.end == RecurrenceModel.END_TYPE_NEVER) {
            // Never ending hides both end pickers and their container.
            mEndContentText.setText(mEndNeverStr);
            mEndDatePicker.setVisibility(View.GONE);
            mEndCountNumPicker.setVisibility(View.GONE);
            mEndChildLayout.setVisibility(View.GONE);
        } else {
            Log.debug(TAG, "the unknowable model end");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Updates the model from the radio ID; the radio state itself is synced again in
        // updateView.
        if (checkedId == R.id.repeatMonthlyByNthDayOfMonth) {
            mModel.monthlyRepeat = RecurrenceModel.MONTHLY_BY_MONTH_DAY;
        } else if (checkedId == R.id.repeatMonthlyByNthDayOfTheWeek) {
            mModel.monthlyRepeat = RecurrenceModel.MONTHLY_BY_NTH_DAY_OF_WEEK;
        } else {
            Log.debug(TAG, "the unknowable checkedId");
        }
        updateView();
    }

    @Override
    public void onClick(View input) {
        Resources resources = getResources();
        // The toolbar icons are found by the android "icon1" and "icon2" ID names, looked up on
        // each click.
        int cancelId = resources.getIdentifier("icon1", "id", "android");
        int saveId = resources.getIdentifier("icon2", "id", "android");
        if (input.getId() == cancelId) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (input.getId() == saveId) {
            // rrule stays null only in the no-recurrence state; otherwise the model is copied into
            // mRecurrence and turned into text.
            String rrule = null;
            if (mModel.recurrenceState != RecurrenceModel.STATE_NO_RECURRENCE) {
                copyModelToEventRecurrence(mModel, mRecurrence);
                rrule = mRecurrence.toString();
            }

            //  修改后的旧ruule与未修改的同级
            String currentRrule = TextUtils.equals(rrule, mOldRuule) ? mOldRuule : rrule;
            Intent intent = new Intent();
            intent.putExtra(RECURRENCE_RESULT, currentRrule);
            intent.putExtra(RECURRENCE_STATE, true);
            setResult(RESULT_OK, intent);
            // Reports the chosen end type before the activity closes.
            CalendarReporter.reportCreateEventRecurrenceEffectiveDate(mModel.end);
            finish();
        } else if (input == mRepeatMonthlyByNthDayOfMonthGroup) {
            // Row taps set both radio buttons directly so only one is checked, then store the mode
            // and refresh.
            mRepeatMonthlyByNthDayOfMonth.setChecked(true);
            mRepeatMonthlyByNthDayOfWeek.setChecked(false);
            mModel.monthlyRepeat = RecurrenceModel.MONTHLY_BY_MONTH_DAY;
            updateView();
        } else if (input == mRepeatMonthlyByNthDayOfWeekGroup) {
            mRepeatMonthlyByNthDayOfMonth.setChecked(false);
            mRepeatMonthlyByNthDayOfWeek.setChecked(true);
            mModel.monthlyRepeat = RecurrenceModel.MONTHLY_BY_NTH_DAY_OF_WEEK;
            updateView();
        } else if (input == mEndGroupLayout) {
            // The end dialog is built once and reused on later taps.
            createEffectiveDialog();
            HwDialogUtils.safeDialogShow(this, mEffectiveDateDialog);
        } else if (input == mRepeatTypeGroupLayout) {
            // Expand state flips at once, while the layout change waits for the deferred refresh.
            mIsExpaned = !mIsExpaned;
            sendValueChangeInfo(HANDLE_REFRESH_VIEW, DELAY_REFRESH_VIEW);
        } else {
            Log.debug(TAG, "the unknowable view");
        }
    }

    /**
     * Builds the single-choice end dialog once; a tapped index is written straight into
     * mModel.end, so list order and END constants must agree.
     */
    private void createEffectiveDialog() {
        if (mEffectiveDateDialog == null) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.recurrence_effective_date).setSingleChoiceItems(mEndDialogAdapter,
                    mModel.end, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mModel.end = which;
                            mEndDialogAdapter.setSelectedIndex(which);
                            // Refresh runs after 100 ms and scrolling after 500 ms, so the newly
                            // shown end picker is laid out before the page scrolls down.
                            sendValueChangeInfo(HANDLE_REFRESH_VIEW, DELAY_REFRESH_VIEW);
                            sendValueChangeInfo(HANDLE_SCROLL_VIEW, DELAY_SCROLL_VIEW);
                            setSaveButtonStatus();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(android.R.string.cancel, null);
            mEffectiveDateDialog = b.create();
        }
    }

    /**
     * Stores a picked end date, creating a midnight date in the event's zone when none exists, and
     * refreshes at once rather than through the handler.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (mModel.endDate == null) {
            mModel.endDate = new CustTime(mTime.getTimeZone().getID());
            mModel.endDate.setHour(0);
            mModel.endDate.setMinute(0);
            mModel.endDate.setSecond(0);
        }
        mModel.endDate.setYear(year);
        mModel.endDate.setMonth(month);
        mModel.endDate.setMonthDay(day);
        mModel.endDate.normalize(false);
        updateView();
    }

    private NumberPicker mIntervalNumberPicker;

    private NumberPicker mRepeatTypePicker;

    /**
     * Writes the changed picker value into the model; the repeat type labels switch to plural for
     * any interval other than 1.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == mIntervalNumberPicker) {
            mModel.interval = newVal;
            if (newVal == 1) {
                mRepeatTypePicker.setDisplayedValues(mRepeatTypeArrayStr);
            } else {
                mRepeatTypePicker.setDisplayedValues(mRepeatTypeArrayStrPlural);
            }
        } else if (picker == mRepeatTypePicker) {
            mModel.freq = newVal;
        } else if (picker == mEndCountNumPicker) {
            mModel.endCount = newVal;
        } else {
            Log.debug(TAG, "the unknowable type picker");
        }
        // The view refresh is deferred, while the save button is updated at once.
        sendValueChangeInfo(HANDLE_REFRESH_VIEW, DELAY_REFRESH_VIEW);
        setSaveButtonStatus();
    }

    /**
     * Drops a pending message of the same kind before posting, so rapid picker scrolling leads to
     * one refresh 100 ms after the last change.
     */
    private void sendValueChangeInfo(int what, long time) {
        if (mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }
        mHandler.sendEmptyMessageDelayed(what, time);
    }

    /**
     * Same update as onDateSet, but the refresh goes through the handler so scrolling the date
     * wheels does not rebuild the view on every step.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        if (mModel.endDate == null) {
            mModel.endDate = new CustTime(mTime.getTimeZone().getID());
            mModel.endDate.setHour(0);
            mModel.endDate.setMinute(0);
            mModel.endDate.setSecond(0);
        }
        mModel.endDate.setYear(year);
        mModel.endDate.setMonth(month);
        mModel.endDate.setMonthDay(day);
        mModel.endDate.normalize(false);
        sendValueChangeInfo(HANDLE_REFRESH_VIEW, DELAY_REFRESH_VIEW);
        setSaveButtonStatus();
    }

    /**
     * Updates the enabled state of the save button.
     */
    private void setSaveButtonStatus() {
        //判断逻辑 ：与原ruule不同 并且 结束时间在开始日期之后 则开启
        View decor = getWindow().getDecorView();
        // Without a decor view, save button or end date the button keeps its current state.
        if (decor == null) {
            return;
        }
        Resources resources = getResources();
        // The save icon is found by the android "icon2" ID name, as in onClick.
        int saveId = resources.getIdentifier("icon2", "id", "android");
        View saveBtn = decor.findViewById(saveId);
        if (saveBtn == null) {
            return;
        }
        if (mModel == null || mModel.endDate == null || mTime == null) {
            return;
        }
        if (mModel.recurrenceState != RecurrenceModel.STATE_NO_RECURRENCE) {
            // Rebuilding writes into the shared mRecurrence, the same object that onClick turns
            // into the returned rule.
            copyModelToEventRecurrence(mModel, mRecurrence);
        }
        String currentRrule = mRecurrence.toString();
        // An unchanged rule disables save; for example, opening an existing rule and changing
        // nothing keeps it disabled.
        if (TextUtils.equals(currentRrule, mOldRuule)) { // 没有修改内容时
            saveBtn.setEnabled(false);
            saveBtn.setClickable(false);
            saveBtn.setAlpha(ENABLED_FALSE_ALPH);
        } else if (mModel.endDate.toMillis(false) <= mTime.toMillis(false)
                && mModel.end == RecurrenceModel.END_BY_DATE) {
            // 设置 截止日期时，结束时间在开始时间就前面 ，错误情况不予设置
            saveBtn.setEnabled(false);
            // With an end date, save stays disabled unless the end is after the start; picking the
            // start day keeps the start's time, so the two are equal and save stays off.
            saveBtn.setClickable(false);
            saveBtn.setAlpha(ENABLED_FALSE_ALPH);
        } else { // 上述情况均不是
            saveBtn.setEnabled(true);
            saveBtn.setClickable(true);
            saveBtn.setAlpha(1.0f);
        }
    }

    /**
     * Dismisses an open end dialog and removes pending handler messages so no delayed refresh or
     * scroll runs after destroy.
     */
    @Override
    protected void onDestroy() {
        if (mEffectiveDateDialog != null && mEffectiveDateDialog.isShowing()) {
            mEffectiveDateDialog.dismiss();
        }
        if (mViewList != null) {
            mViewList.clear();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Model for storing user's recurrence rule settings.
     */
    private static class RecurrenceModel implements Parcelable {
        // State of recurrence
        static final int STATE_NO_RECURRENCE = 0;
        /**
         * 0 is also the default, so a new model means no recurrence until eventRrule or
         * onCreateForInitActionBar sets STATE_RECURRENCE.
         */
        static final int STATE_RECURRENCE = 1;

        // Types of "Repeat" options (daily, weekly, monthly, etc.)
        static final int REPEAT_TYPE_DAILY = 0;
        /**
         * Values 0 to 3 double as repeat type picker values and as indexes into
         * FREQ_MODEL_EVENT_RECURRENCE.
         */
        static final int REPEAT_TYPE_WEEKLY = 1;
        static final int REPEAT_TYPE_MONTHLY = 2;
        static final int REPEAT_TYPE_YEARLY = 3;

        // Types of "End" options
        static final int END_TYPE_NEVER = 0;
        /**
         * Values 0 to 2 double as positions in the end dialog list.
         */
        static final int END_BY_DATE = 1;
        static final int END_BY_COUNT = 2;

        // Types of "Repeat by" options (for monthly only)
        static final int MONTHLY_BY_MONTH_DAY = 0;
        static final int MONTHLY_BY_NTH_DAY_OF_WEEK = 1;

        /**
         * A new model repeats weekly, every week, never ending.
         */
        int freq = REPEAT_TYPE_WEEKLY;

        int interval = 1;

        int end = END_TYPE_NEVER;

        /**
         * Null until a rule's UNTIL is parsed, a parcel carries one, or onCreateFormModelParams
         * sets the default.
         */
        CustTime endDate;

        /**
         * Used only when end is END_BY_COUNT, yet kept and parcelled for the other end types too.
         */
        int endCount = COUNT_DEFAULT;

        // Contents of "Repeat on" options for weekly repetition, starting from
        // SUNDAY (0). BYDAY in RRULE format
        boolean[] isWeeklyByDayOfWeek = new boolean[WEEKLY_DAYS_NUMB];

        // Contents of "Repeat by" options for monthly repetition
        int monthlyRepeat = MONTHLY_BY_MONTH_DAY;

        /**
         * Day of month from BYMONTHDAY; 0 means unset, and then no BYMONTHDAY is written.
         */
        int monthlyByMonthDay;

        /**
         * Weekday for the nth-weekday mode, 0 for Sunday to 6 for Saturday.
         */
        int monthlyByDayOfWeek;

        /**
         * 0 means unset and makes updateViewTypeOfMonthly compute a default; 1 to 4 are ordinal
         * weeks, and 5 or -1 mean the last week.
         */
        int monthlyByNthDayOfWeek;

        /**
         * One of the STATE constants; toString leaves it out.
         */
        int recurrenceState;

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("Model [freq=");
            b.append(freq);
            b.append(", interval=");
            b.append(interval);
            b.append(", end=");
            b.append(end);
            b.append(", endDate=");
            b.append(endDate);
            b.append(", endCount=");
            b.append(endCount);
            b.append(", isWeeklyByDayOfWeek=");
            b.append(Arrays.toString(isWeeklyByDayOfWeek));
            b.append(", monthlyRepeat=");
            b.append(monthlyRepeat);
            b.append(", monthlyByMonthDay=");
            b.append(monthlyByMonthDay);
            b.append(", monthlyByDayOfWeek=");
            b.append(monthlyByDayOfWeek);
            b.append(", monthlyByNthDayOfWeek=");
            b.append(monthlyByNthDayOfWeek);
            b.append("]");
            return b.toString();
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; a null source returns a
         * default model.
         */
        public static final Creator<RecurrenceModel> CREATOR =
                new Creator<RecurrenceModel>() {
                    public RecurrenceModel createFromParcel(Parcel source) {
                        Log.info(TAG, "create activity from parcel");
                        RecurrenceModel result = new RecurrenceModel();
                        if (source == null) {
                            Log.error(TAG, "createFromParcel source is null");
                            return result;
                        }
                        result.freq = source.readInt();
                        result.interval = source.readInt();
                        result.end = source.readInt();

                        // Only year, month and day of the end date travel in the parcel; hour,
                        // minute and zone do not.
                        if (source.readInt() == HAS_END_DATE_IN_PAECEL) {
                            result.endDate = new CustTime();
                            result.endDate.setYear(source.readInt());
                            result.endDate.setMonth(source.readInt());
                            result.endDate.setMonthDay(source.readInt());
                        }
                        result.endCount = source.readInt();

                        // Reads into the existing seven-element array, so the written array must
                        // have the same length.
                        source.readBooleanArray(result.isWeeklyByDayOfWeek);
                        result.monthlyRepeat = source.readInt();
                        result.monthlyByMonthDay = source.readInt();
                        result.monthlyByDayOfWeek = source.readInt();
                        result.monthlyByNthDayOfWeek = source.readInt();
                        result.recurrenceState = source.readInt();
                        return result;
                    }

                    public RecurrenceModel[] newArray(int size) {
                        return new RecurrenceModel[size];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (dest == null) {
                return;
            }
            // Field order here is the contract with createFromParcel, including the end date flag
            // written before the optional date fields.
            dest.writeInt(freq);
            dest.writeInt(interval);
            dest.writeInt(end);
            dest.writeInt(endDate != null ? HAS_END_DATE_IN_PAECEL : 0);
            if (endDate != null) {
                dest.writeInt(endDate.getYear());
                dest.writeInt(endDate.getMonth());
                dest.writeInt(endDate.getMonthDay());
            }
            dest.writeInt(endCount);
            dest.writeBooleanArray(isWeeklyByDayOfWeek);
            dest.writeInt(monthlyRepeat);
            dest.writeInt(monthlyByMonthDay);
            dest.writeInt(monthlyByDayOfWeek);
            dest.writeInt(monthlyByNthDayOfWeek);
            dest.writeInt(recurrenceState);
        }
    }

    /**
     * 为条目点击响应
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row position is the weekday index from Sunday; the tap toggles that day and redraws the
        // checkboxes without a full updateView.
        if (position >= 0 && position < mModel.isWeeklyByDayOfWeek.length) {
            mModel.isWeeklyByDayOfWeek[position] = !mModel.isWeeklyByDayOfWeek[position];
        }
        setSaveButtonStatus();
        mRecurrenceWeeklyAdapter.notifyDataSetChanged();
    }

    /**
     * 重复类型的每周adapter
     */
    private class RecurrenceWeeklyAdapter extends BaseAdapter {
        /**
         * One row per weekday, Sunday first, each reflecting a model flag.
         */
        @Override
        public int getCount() {
            return mModel.isWeeklyByDayOfWeek.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed flag for a valid position and a plain Object otherwise.
            if (position >= 0 && position < mModel.isWeeklyByDayOfWeek.length) {
                return mModel.isWeeklyByDayOfWeek[position];
            }
            return new Object();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row and its holder once and reuses the holder through the view tag, then sets
         * the checkbox and weekday name for the position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                mWeeklyInfo = new WeeklyInfo();
                view = View.inflate(RecurrencePickerActivity.this,
                        R.layout.recurrence_list_item_content, null);
                View checkBox = view.findViewById(R.id.item_checkbox);
                if (checkBox instanceof CheckBox) {
                    mWeeklyInfo.mCheckBox = (CheckBox) checkBox;
                }
                View textView = view.findViewById(R.id.begin);
                mWeeklyInfo.mWeekTitle = (TextView) view.findViewById(R.id.middle);
                if (textView instanceof TextView) {
                    mWeeklyInfo.mtextView = (TextView) textView;
                }
                if (Utils.isJumboTextSize(getResources())) {
                    mWeeklyInfo.mtextView.getPaint()
                            .setTextSize(getResources().getDimensionPixelSize(R.dimen.dimen_36dp));
                    mWeeklyInfo.mWeekTitle.getPaint()
                            .setTextSize(getResources().getDimensionPixelSize(R.dimen.dimen_36dp));
                }
                mWeeklyInfo.mWeekTitle.setGravity(4);
                view.setTag(mWeeklyInfo);
            } else {
                Object obj = convertView.getTag();
                if (obj instanceof WeeklyInfo) {
                    mWeeklyInfo = (WeeklyInfo) obj;
                }
            }
            // getWeekdays is indexed by the Calendar constants, Sunday being 1 and index 0 empty,
            // so mTimeDayToCalendarDay maps the 0-based position onto it.
            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] weekNames = dfs.getWeekdays();
            if (mWeeklyInfo != null
                    && mWeeklyInfo.mCheckBox != null
                    && position >= 0
                    && position < mModel.isWeeklyByDayOfWeek.length) {
                mWeeklyInfo.mCheckBox
                        .setChecked(mModel.isWeeklyByDayOfWeek[position]);
            }
            if (mWeeklyInfo != null
                    && mWeeklyInfo.mtextView != null) {
                // For Russian the first letter of the weekday name is upper-cased.
                if ("ru".equals(Locale.getDefault().getLanguage())) {
                    mWeeklyInfo.mtextView.setText(Utils.toUpperCaseFirstOne(weekNames[mTimeDayToCalendarDay[position]]));
                } else {
                    mWeeklyInfo.mtextView.setText(weekNames[mTimeDayToCalendarDay[position]]);
                }
            }
            return view;
        }
    }

    /**
     * time类型转换
     */
    private final int[] mTimeDayToCalendarDay = {Calendar.SUNDAY, Calendar.MONDAY, Calendar
            .TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};

    /**
     * Views of one weekday row, stored in its tag.
     */
    private static class WeeklyInfo {
        CheckBox mCheckBox;
        TextView mtextView;
        TextView mWeekTitle;
    }
}
