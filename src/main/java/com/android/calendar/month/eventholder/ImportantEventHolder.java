/*
 * Binds a SimpleEvent to an important-event row. The row shows the title, a start date (lunar text
 * or a formatted Gregorian date with year), and a countdown in days, an anniversary year count, or
 * both. bindViewHolder first calls setData, which derives mNumberDay, mNumberYear and mIsDayBefore
 * from the event, its repeat rule and the selected day, through getYearlyString, getMonthlyString
 * or getCountDownString. It then picks a before or after layout by the default language. Each
 * layout method fills the views, may append an anniversary suffix to the title, and stores a click
 * suffix in mClickEventTitile. After each bind the two counters are reset, and a later click reads
 * the stored titles in a delayed runnable that hands them to CalendarController.
 */
package com.android.calendar.month.eventholder;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.month.AdapterInterface;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.ControllerSaveData;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.calendar.service.CalendarServiceUtil;
import com.huawei.calendar.utils.UiUtils;

import java.util.Locale;

public class ImportantEventHolder extends BaseHolder {
    private static final String STRING_SPACE = " ";
    private static final String STRING_IN = "In";
    private static final String STRING_ANNIVERSARY = "Anniversary";
    private static final String TAG = "ImportantEvent";
    private static final int DIVISOR_TWO = 2;
    private static final int DELAY_MILLIS = 50;
    private static int[] sColorAttrs = new int[] {
            android.R.attr.textColorPrimary,
            android.R.attr.textColorSecondary,
            android.R.attr.textColorTertiary,
            android.R.attr.colorAccent
    };

    private TextView mTitle;

    private TextView mDate;

    private TextView mNumberDayView;

    private TextView mDayStringView;

    /**
     * True only when getCountDownString counts days since a past event. It selects
     * setDayBeforeLayout, and the number_of_days plural instead of number_of_days_later. setData
     * resets it at the start of every bind.
     */
    private boolean mIsDayBefore;

    private View mDivider;

    private TextView mOtherTextView;

    private TextView mEnDayString1TextView;

    private TextView mEnDayString2TextView;

    private TextView mEnDayNumTextView;

    private LinearLayout mTimeArea;

    private LinearLayout mLayoutChinese;

    private LinearLayout mLayoutEnglish;

    private LinearLayout mLayoutohter;

    private LinearLayout mImportantEventLayout;

    /**
     * mNumberYear and mNumberDay are written by setData and read by the layout methods, where 0
     * means nothing to show. setData assigns them only in some branches, so bindViewHolder resets
     * both to 0 after use.
     */
    private int mNumberYear;

    private int mNumberDay;

    private CalendarController mController;

    /**
     * Suffix built while binding (a bullet followed by the day or year text) and appended to
     * mAgendaEventTitle when the row is clicked. When it is empty, the plain title is sent.
     */
    private String mClickEventTitile;

    private String mAgendaEventTitle;

    private Context mContext;

    /**
     * Uses the constructing thread's looper; the click handling is posted to it.
     */
    private Handler mHandler = new Handler();

    /**
     * A null context or view returns early and leaves every view field null, so such a holder
     * cannot be bound.
     */
    public ImportantEventHolder(Context context, View view) {
        super(context, view, 0);
        if (context == null || view == null) {
            return;
        }
        mContext = context;
        mController = CalendarController.getInstance(context);

        context.getTheme().obtainStyledAttributes(sColorAttrs).recycle();
        mTitle = (TextView) view.findViewById(R.id.important_event_title);
        mDate = (TextView) view.findViewById(R.id.important_event_date);
        mNumberDayView = (TextView) view.findViewById(R.id.day_number);
        mDayStringView = (TextView) view.findViewById(R.id.day_string);
        mDivider = view.findViewById(R.id.divider);
        mTimeArea = (LinearLayout) view.findViewById(R.id.layout_time_area);
        mOtherTextView = (TextView) view.findViewById(R.id.other_time_string);

        mEnDayString1TextView = (TextView) view.findViewById(R.id.en_day_string1);
        mEnDayString2TextView = (TextView) view.findViewById(R.id.en_day_string2);
        mEnDayNumTextView = (TextView) view.findViewById(R.id.en_day_number);

        mLayoutChinese = (LinearLayout) view.findViewById(R.id.layout_chinese);
        mLayoutEnglish = (LinearLayout) view.findViewById(R.id.layout_english);
        mLayoutohter = (LinearLayout) view.findViewById(R.id.layout_other);
        mImportantEventLayout = (LinearLayout) view.findViewById(R.id.important_event_layout);
    }

    @Override
    public void bindViewHolder(SubEvent item, int position, String timeZone,
                               AdapterInterface adapter) {
        // Items of any other type leave the holder's views unchanged.
        if (!(item instanceof SimpleEvent)) {
            return;
        }
        if (null != mNumberDayView && null != mDayStringView) {
            // With the extra-large text setting on a non-pad device, the day number and day word
            // get fixed 24dp and 18dp sizes. Otherwise their sizes are left as they were.
            if (Utils.isExtralTextSize(mContext.getResources()) && !CalendarApplication.isPadDevice()) {
                mNumberDayView.getPaint().setTextSize(mContext.getResources()
                        .getDimensionPixelSize(R.dimen.dimen_24dp));
                mDayStringView.getPaint().setTextSize(mContext.getResources()
                        .getDimensionPixelSize(R.dimen.dimen_18dp));
            }
        }
        // This applies only under RecyclerView layout params. The start and end margins are each
        // half of the display-adapted default margin, so the two sides together take one full
        // margin.
        ViewGroup.LayoutParams params = mImportantEventLayout.getLayoutParams();
        if (params instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) params;
            int startEndMargin = CalendarServiceUtil.adaptingDisplayMode(
                    HwUtils.getDefaultMargin(mContext, 33620174)) / DIVISOR_TWO;
            lp.setMarginStart(startEndMargin);
            lp.setMarginEnd(startEndMargin);
            mImportantEventLayout.setLayoutParams(lp);
        }
        UiUtils.setCornerLayout(mContext, mImportantEventLayout, item);
        SimpleEvent simpleEvent = (SimpleEvent) item;
        // setData must run before the layout methods, because they read the counters and
        // mIsDayBefore that it sets.
        setData(simpleEvent);
        mAgendaEventTitle = simpleEvent.getTitle();
        mTitle.setText(mAgendaEventTitle);
        // Lunar events show the lunar month and day, with a yearly-repeat label when it applies.
        // Other events show the start date with year.
        if (simpleEvent.isLunarEvent()) {
            mDate.setText(getLunarDateRepeatString(simpleEvent));
        } else {
            mDate.setText(getBeginTime(simpleEvent));
        }
        // Made visible on every bind because the layout methods hide it when there is nothing to
        // count, and a recycled holder may still carry that hidden state.
        mTimeArea.setVisibility(View.VISIBLE);


        Log.info(TAG, "mNumberYear " + mNumberYear + "mNumberDay" + mNumberDay);
        String language = Locale.getDefault().getLanguage();

        // Elapsed-day counts use their own layout. Everything else, including anniversaries, goes
        // through the language-specific after layout.
        if (mIsDayBefore) {
            setDayBeforeLayout(language);
        } else {
            setDayAfterLayout(language);
        }

        // The counters must be zero when setData runs next, since setData writes them only when it
        // finds a value.
        mNumberYear = 0;
        mNumberDay = 0;

        // The listener is rebuilt on each bind, so a click refers to the event bound last.
        setItemViewClickListener(new EventOnClickListener(simpleEvent));
        Utils.setViewVisiblityCommon(mDivider, UiUtils.dividerVisit(item));
    }

    private void setDayAfterLayout(String language) {
        // "zh", "mo", "hk" and "tw" use the Chinese layout, and "en" uses the English one. Any
        // other language uses the single text view filled from plural resources.
        switch (language) {
            case "zh":
            case "mo":
            case "hk":
            case "tw":
                mLayoutChinese.setVisibility(View.VISIBLE);
                mLayoutEnglish.setVisibility(View.GONE);
                mLayoutohter.setVisibility(View.GONE);
                handleChineseMain();
                break;
            case "en":
                mLayoutEnglish.setVisibility(View.VISIBLE);
                mLayoutChinese.setVisibility(View.GONE);
                mLayoutohter.setVisibility(View.GONE);
                handleEn();
                break;
            default:
                mTimeArea.setVisibility(View.VISIBLE);
                mLayoutChinese.setVisibility(View.GONE);
                mLayoutEnglish.setVisibility(View.GONE);
                mLayoutohter.setVisibility(View.VISIBLE);
                mOtherTextView.setVisibility(View.VISIBLE);
                // Builds the text and also sets the title and click suffix as side effects. When
                // it returns null, the text view is cleared.
                final String string = getOtherTextString();
                if (!TextUtils.isEmpty(string)) {
                    mOtherTextView.setText(string.trim());
                } else {
                    mOtherTextView.setText("");
                }
                break;
        }
    }

    private void setDayBeforeLayout(String language) {
        mLayoutEnglish.setVisibility(View.GONE);
        mLayoutChinese.setVisibility(View.GONE);
        mLayoutohter.setVisibility(View.GONE);
        // If there are no elapsed days, or there is a year count, nothing is shown: the time area
        // is hidden and the click suffix is cleared.
        if (mNumberDay == 0 || mNumberYear != 0) {
            mClickEventTitile = "";
            mTimeArea.setVisibility(View.GONE);
        }
        // Both the Chinese-family codes and "en" reuse the Chinese layout's number and day views
        // here.
        switch (language) {
            case "zh":
            case "mo":
            case "hk":
            case "tw":
            case "en":
                if (mNumberDay != 0 && mNumberYear == 0) {
                    mLayoutChinese.setVisibility(View.VISIBLE);
                    mDayStringView.setVisibility(View.VISIBLE);
                    mNumberDayView.setVisibility(View.VISIBLE);
                    mNumberDayView.setText(String.valueOf(mNumberDay));
                    mDayStringView.setText(getDayString(mContext));
                    mClickEventTitile = "\u2022" + mNumberDay + getDayString(mContext);
                }
                break;
            default:
                if (mNumberDay != 0 && mNumberYear == 0) {
                    mLayoutohter.setVisibility(View.VISIBLE);
                    mOtherTextView.setVisibility(View.VISIBLE);
                    // Uses the full number_of_days plural with the count substituted.
                    // Locale.ENGLISH fixes the digit formatting whatever the device locale is.
                    mOtherTextView.setText(String.format(Locale.ENGLISH, mContext.getResources()
                            .getQuantityString(R.plurals.number_of_days, mNumberDay), mNumberDay));
                    mClickEventTitile = "\u2022" + mOtherTextView.getText().toString();
                }
                break;
        }
    }

    /**
     * Four cases, chosen by which counters are non-zero. For example, with title "Party",
     * mNumberYear 3 and mNumberDay 0 give the title "Party•Anniversary 3" with the day views
     * hidden. mNumberDay 4 alone shows "In ", "4" and the day word, and keeps the plain title.
     * When both are set, the day views and the anniversary title both show, and the click suffix
     * joins the two parts.
     */
    private void handleEn() {
        if (mNumberYear != 0 && mNumberDay == 0) {
            mEnDayNumTextView.setVisibility(View.GONE);
            mEnDayString1TextView.setVisibility(View.GONE);
            mEnDayString2TextView.setVisibility(View.GONE);
            String stringTile = "\u2022" + STRING_ANNIVERSARY + STRING_SPACE + mNumberYear;
            mTitle.setText(mAgendaEventTitle + stringTile);
            mClickEventTitile = stringTile;
        } else if (mNumberDay != 0 && mNumberYear == 0) {
            mEnDayNumTextView.setVisibility(View.VISIBLE);
            mEnDayString1TextView.setVisibility(View.VISIBLE);
            mEnDayString2TextView.setVisibility(View.VISIBLE);
            mEnDayString1TextView.setText(STRING_IN + STRING_SPACE);
            mEnDayNumTextView.setText(String.valueOf(mNumberDay));
            mEnDayString2TextView.setText(getDayString(mContext));
            mTitle.setText(mAgendaEventTitle);
            mClickEventTitile = "\u2022" + STRING_IN + STRING_SPACE + mNumberDay
                    + getDayString(mContext);
        } else if (mNumberDay != 0 && mNumberYear != 0) {
            mEnDayNumTextView.setVisibility(View.VISIBLE);
            mEnDayString1TextView.setVisibility(View.VISIBLE);
            mEnDayString2TextView.setVisibility(View.VISIBLE);
            mEnDayString1TextView.setText(STRING_IN + STRING_SPACE);
            mEnDayNumTextView.setText(String.valueOf(mNumberDay));
            mEnDayString2TextView.setText(getDayString(mContext));
            String stringTile = "\u2022" + STRING_ANNIVERSARY + STRING_SPACE + mNumberYear;
            mTitle.setText(mAgendaEventTitle + stringTile);
            mClickEventTitile = stringTile + "\u2022" + STRING_IN + STRING_SPACE
                    + mNumberDay + getDayString(mContext);
        } else {
            // With neither count, the row shows no countdown and a click sends the plain title.
            mClickEventTitile = "";
            mTimeArea.setVisibility(View.GONE);
        }
    }

    /**
     * Same four cases as handleEn. Here the year text comes from years_anniversary via
     * getYearString, and the day count goes to mNumberDayView and mDayStringView.
     */
    private void handleChineseMain() {
        if (mNumberYear != 0 && mNumberDay == 0) {
            mNumberDayView.setVisibility(View.GONE);
            mDayStringView.setVisibility(View.GONE);
            String stringTile = "\u2022" + mNumberYear
                    + getYearString(mContext, R.string.years_anniversary);
            mTitle.setText(mAgendaEventTitle + stringTile);
            mClickEventTitile = stringTile;
        } else if (mNumberDay != 0 && mNumberYear == 0) {
            mDayStringView.setVisibility(View.VISIBLE);
            mNumberDayView.setVisibility(View.VISIBLE);
            mNumberDayView.setText(String.valueOf(mNumberDay));
            mDayStringView.setText(getDayString(mContext));
            mClickEventTitile = "\u2022" + mNumberDay + getDayString(mContext);
        } else if (mNumberDay != 0 && mNumberYear != 0) {
            mDayStringView.setVisibility(View.VISIBLE);
            mNumberDayView.setVisibility(View.VISIBLE);
            String stringTile = "\u2022" + mNumberYear
                    + getYearString(mContext, R.string.years_anniversary);
            mTitle.setText(mAgendaEventTitle + stringTile);
            mNumberDayView.setText(String.valueOf(mNumberDay));
            mDayStringView.setText(getDayString(mContext));
            mClickEventTitile = stringTile + "\u2022" + mNumberDay + getDayString(mContext);
        } else {
            mClickEventTitile = "";
            mTimeArea.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the part of the resource text after its last "d", which strips a leading "%d"
     * placeholder. For text shaped like "%d years" that is " years". If the text holds another "d"
     * after the placeholder, only what follows that last one is kept.
     */
    private String getYearString(Context context, final int stringId) {
        final String string = context.getString(stringId);
        return  string.split("d")[string.split("d").length - 1];
    }

    /**
     * Picks the plural by mIsDayBefore and mNumberDay. It then returns the text between the first
     * and second "%d", so the number can sit in its own view: "%d days later" gives " days later".
     * The plural text must contain "%d".
     */
    private String getDayString(Context context) {
        String dayString;
        if (mIsDayBefore) {
            dayString = context.getResources().getQuantityString(R.plurals.number_of_days,
                    mNumberDay);
        } else {
            dayString = context.getResources().getQuantityString(R.plurals.number_of_days_later,
                    mNumberDay);
        }
        Log.info(TAG, "dayString " + dayString);
        return dayString.split("%d")[1];
    }

    /**
     * Only mIsDayBefore is reset here; the day and year counters rely on bindViewHolder zeroing
     * them after the previous bind.
     */
    private void setData(SimpleEvent simpleEvent) {
        mIsDayBefore = false;
        // Events with id 0 are counted in the device time zone from their start, and only a future
        // day yields a count. Example: selected Julian day 100 and event day 105 give mNumberDay
        // 5, while the same day or an earlier one leaves 0.
        if (simpleEvent.getId() == 0) {
            final CustTime custTime = new CustTime(Utils.getTimeZone(mContext, null));
            custTime.set(simpleEvent.getStartMillise());
            int currentDay = CustTime.getJulianDay(simpleEvent.getSelectTime().getTimeInMillis(),
                    simpleEvent.getSelectTime().getGmtoff());
            int eventDay = CustTime.getJulianDay(simpleEvent.getStartMillise(), custTime.getGmtoff());
            int countDownDay = eventDay - currentDay;
            if (countDownDay > 0) {
                mNumberDay = countDownDay;
            }
            return;
        }
        int eventImportantType = simpleEvent.getEventImportantType();

        // Type 0 gets no countdown and no anniversary.
        if (eventImportantType == 0) {
            return;
        }

        // Stored important events are measured in UTC, matching getDayTimeForMillion, which
        // formats them in UTC.
        final CustTime eventCustTime = new CustTime();
        eventCustTime.setTimeZone(CustTime.TIMEZONE_UTC);
        int eventDay = getEventJulianDay(simpleEvent,eventCustTime);
        int currentDay = CustTime.getJulianDay(simpleEvent.getSelectTime().getTimeInMillis(),
                simpleEvent.getSelectTime().getGmtoff());

        String eventRrule = "";

        // Only type 2 consults the repeat rule; without a rule the event goes to
        // getCountDownString.
        if (eventImportantType == 2) {
            eventRrule = simpleEvent.getRrule();
        }

        int countDownDay = eventDay - currentDay;
        // A past start with a rule is advanced to its next yearly or monthly occurrence. A future
        // start counts directly. A start on the selected day leaves both counters at 0.
        if (!TextUtils.isEmpty(eventRrule)) {
            if (countDownDay < 0) {
                final CustTime nextTime = new CustTime();
                nextTime.setTimeZone(CustTime.TIMEZONE_UTC);
                if (eventRrule.contains("FREQ=YEARLY")) {
                    getYearlyString(eventCustTime, currentDay, eventRrule, nextTime, simpleEvent);
                } else if (eventRrule.contains("FREQ=MONTHLY")) {
                    getMonthlyString(eventCustTime, currentDay, eventRrule, nextTime, simpleEvent);
                } else {
                    Log.error(TAG, "eventRrule string is error!");
                }
            } else if (countDownDay > 0) {
                mNumberDay = countDownDay;
            }
        } else {
            getCountDownString(eventImportantType, eventCustTime, countDownDay, simpleEvent);
        }
    }

    /**
     * For lunar events the base day comes from getOriginalStartMillise rather than the instance
     * start. eventCustTime is set as a side effect and later supplies the month, day and year to
     * the callers.
     */
    private int getEventJulianDay(SimpleEvent simpleEvent, final CustTime eventCustTime) {
        long startTime = simpleEvent.getStartMillise();
        if (simpleEvent.isLunarEvent()) {
            startTime = simpleEvent.getOriginalStartMillise();
        }
        eventCustTime.set(startTime);
        return CustTime.getJulianDay(startTime, eventCustTime.getGmtoff());
    }

    /**
     * Finds the next anniversary on or after the selected day by placing the event's month and day
     * in the selected year. If that date is already past, it moves to the following year.
     */
    private void getYearlyString(final CustTime eventCustTime,
                                 int currentDay, String eventRrule,
                                 CustTime nextTime, SimpleEvent simpleEvent) {
        if (eventRrule.contains("FREQ=YEARLY")) {
            nextTime.set(eventCustTime.getMonthDay(), eventCustTime.getMonth(),
                    simpleEvent.getSelectTime().getYear());
            Log.info(TAG, "is in getYearlyString()");
            int nextDay = CustTime.getJulianDay(nextTime.getTimeInMillis(), nextTime.getGmtoff());
            if (nextDay < currentDay) {
                nextTime.set(eventCustTime.getMonthDay(), eventCustTime.getMonth(),
                        simpleEvent.getSelectTime().getYear() + 1);
                nextDay = CustTime.getJulianDay(nextTime.getTimeInMillis(), nextTime.getGmtoff());
            }
            // Lunar anniversaries do not land on a fixed Gregorian date, so the instance start
            // replaces the computed date. Both counters are then stored even when the day count is
            // zero.
            if (simpleEvent.isLunarEvent()) {
                nextTime.setTimeInMillis(simpleEvent.getStartMillise());
                nextDay = CustTime.getJulianDay(nextTime.getTimeInMillis(), nextTime.getGmtoff());
            }
            int countDownDay = nextDay - currentDay;
            Log.info(TAG, "getYear() custTime1" + nextTime + "eventCustTime" + eventCustTime);
            int lunarInt = simpleEvent.isLunarEvent() ? 1 : 0;
            int anniversaryYear = CardUtils.getAnniversaryYears(mContext, nextTime,
                    eventCustTime, lunarInt);
            if (simpleEvent.isLunarEvent()) {
                mNumberYear = anniversaryYear;
                mNumberDay = countDownDay;
                return;
            }
            // A zero count with matching month and day means the anniversary is today, so only the
            // year shows. A zero count on a different month or day stores the next year and 365
            // days.
            if (countDownDay == 0) {
                if (nextTime.getMonth() == eventCustTime.getMonth()
                        && nextTime.getMonthDay() == eventCustTime.getMonthDay()) {
                    mNumberYear = anniversaryYear;
                } else {
                    mNumberYear = anniversaryYear + 1;
                    mNumberDay = 365;
                }
            }

            if (countDownDay > 0) {
                mNumberYear = anniversaryYear;
                mNumberDay = countDownDay;
            }
        }
    }

    /**
     * Same search by month: the event's day of month in the selected month, or in the following
     * month when that is already past. Only a positive count is kept, and no year count is
     * produced.
     */
    private void getMonthlyString(final CustTime eventCustTime,
                                  int currentDay, String eventRrule,
                                  CustTime nextTime, SimpleEvent simpleEvent) {
        if (eventRrule.contains("FREQ=MONTHLY")) {
            nextTime.set(eventCustTime.getMonthDay(), simpleEvent.getSelectTime().getMonth(),
                    simpleEvent.getSelectTime().getYear());
            int nextDay = CustTime.getJulianDay(nextTime.getTimeInMillis(), nextTime.getGmtoff());
            if (nextDay < currentDay) {
                nextTime.set(eventCustTime.getMonthDay(), simpleEvent.getSelectTime().getMonth()
                        + 1, simpleEvent.getSelectTime().getYear());
                nextDay = CustTime.getJulianDay(nextTime.getTimeInMillis(), nextTime.getGmtoff());
            }
            int countDownDay = nextDay - currentDay;
            if (countDownDay > 0) {
                mNumberDay = countDownDay;
            }
        }
    }

    private void getCountDownString(int eventImportantType, final CustTime eventCustTime,
                                    int countDownDay, SimpleEvent simpleEvent) {

        // For type 2 without a repeat rule only a future date yields a count. Today or a past
        // date leaves it at zero.
        if (eventImportantType == 2) {
            if (countDownDay > 0) {
                mNumberDay = countDownDay;
            }
        } else {
            // Without a rule, types other than 2 show years when the selected day has the event's
            // month and day in a later year. Otherwise they count days since the event. Example:
            // an event 10 days before the selected day gives countDownDay -10 and mNumberDay 11,
            // counting the event day itself as day 1.
            final CustTime selectTime = simpleEvent.getSelectTime();
            int year = selectTime.getYear() - eventCustTime.getYear();
            if (selectTime.getMonth() == eventCustTime.getMonth()
                    && selectTime.getMonthDay() == eventCustTime.getMonthDay()
                    && year > 0) {
                mNumberYear = year;
            } else {
                if (countDownDay != 0) {
                    mNumberDay = -countDownDay + 1;
                    mIsDayBefore = true;
                }
            }
        }
    }

    private String getBeginTime(SimpleEvent simpleEvent) {
        final String eventTimeString = getDayTimeForMillion(mContext, simpleEvent);

        Log.info(TAG, "getBeginTime eventTimeString" + eventTimeString);
        return eventTimeString;
    }

    /**
     * Converts the start to UTC, normalizes it and looks up the lunar month and day. A rule
     * containing YEARLY prefixes the yearly-repeat label and a space.
     */
    private String getLunarDateRepeatString(SimpleEvent simpleEvent) {
        final CustTime start = new CustTime();
        start.set(simpleEvent.getStartMillise());
        start.switchTimezone(CustTime.TIMEZONE_UTC);
        start.normalize(true);
        LunarCalendar lunar = new LunarCalendar(mContext);
        lunar.setLunarDate(start.getYear(), start.getMonth() + 1, start.getMonthDay());
        final StringBuffer stringBuffer = new StringBuffer();
        String rrule = simpleEvent.getRrule();
        if (null != rrule && rrule.contains("YEARLY")) {
            stringBuffer.append(mContext.getResources().getString(
                    R.string.eu3_calendar_other_lunaryearlyrepeat)).append(STRING_SPACE);
        }
        stringBuffer.append(lunar.getChineseMonthDay());
        return stringBuffer.toString();
    }

    /**
     * Returns an empty string without a context. Id 0 events use the device time zone and others
     * use UTC, the same zones setData uses, so the shown date matches the counted day.
     */
    private String getDayTimeForMillion(Context context, SimpleEvent simpleEvent) {
        long startMille = simpleEvent.getStartMillise();
        if (context == null) {
            return "";
        }
        String timeZone = CustTime.TIMEZONE_UTC;
        if (simpleEvent.getId() == 0) {
            timeZone = Utils.getTimeZone(mContext, null);
        }
        return Utils.formatDateRange(context, startMille, startMille,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, timeZone);
    }

    /**
     * Used for languages without a dedicated layout. Unlike getDayString, the plural is formatted
     * with the count, giving the whole phrase. The anniversary text is years_anniversary with an
     * empty first argument and the year count. It goes only to the title and click suffix, so the
     * year-only case returns null.
     */
    private String getOtherTextString() {
        String otherTextString = null;
        if (mNumberYear == 0 && mNumberDay != 0) {
            otherTextString = mContext.getResources().getQuantityString(
                    R.plurals.number_of_days_later, mNumberDay, mNumberDay);
            mClickEventTitile = "\u2022" + otherTextString;
            mTitle.setText(mAgendaEventTitle);
        } else if (mNumberYear != 0 && mNumberDay == 0) {
            final String anniversaryShort = mContext.getString(R.string.years_anniversary, "",
                    mNumberYear);
            mTitle.setText(mAgendaEventTitle + anniversaryShort);
            mClickEventTitile = anniversaryShort;
        } else if (mNumberYear != 0 && mNumberDay != 0) {
            final String anniversaryShort = mContext.getString(R.string.years_anniversary, "",
                    mNumberYear);

            mTitle.setText(mAgendaEventTitle + anniversaryShort);
            Log.info(TAG, "mOtherTextView " + otherTextString + "mNumberDay " + mNumberDay);
            otherTextString = mContext.getResources().getQuantityString(
                    R.plurals.number_of_days_later, mNumberDay, mNumberDay);
            mClickEventTitile = anniversaryShort + "\u2022" + otherTextString;
        } else {
            mClickEventTitile = "";
            mTimeArea.setVisibility(View.GONE);
            Log.info(TAG, "time is arrived");
        }
        return otherTextString;
    }

    @Override
    public void processItemClick(final View v, int type, SubEvent subEvent) {
        if (subEvent instanceof SimpleEvent) {
            final SimpleEvent simpleEvent = (SimpleEvent) subEvent;


            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (simpleEvent.getId() == 0) {
                        final ControllerSaveData saveData = new ControllerSaveData();
                        saveData.setTitle(simpleEvent.getTitle());
                        final CustTime custTime = new CustTime(Utils.getTimeZone(mContext, null));
                        custTime.set(simpleEvent.getStartMillise());
                        saveData.setStartDay(custTime.getJulianDay());
                        mController.setSaveData(saveData);
                    }
                    int simpleEventImportantType = simpleEvent.getEventImportantType();
                    mController.setClickEventImportantType(simpleEventImportantType);
                    if (!TextUtils.isEmpty(mClickEventTitile)) {
                        String clickTitle = mAgendaEventTitle + mClickEventTitile;
                        mController.setClickEventTitle(clickTitle);
                    } else {
                        mController.setClickEventTitle(mAgendaEventTitle);
                    }
                    // Type 0 opens the event at its own start and end. Positive types open it at
                    // the controller's current time. Negative types only log.
                    if (simpleEventImportantType == 0) {
                        final CalendarController.EventInfo eventInfo = mController.handleInfo(CalendarController.EventType.VIEW_EVENT,
                                simpleEvent, simpleEvent.getStartMillise(), simpleEvent.getEndMillise());
                        mController.sendEventRelatedEvent(this, eventInfo, CalendarController.ViewType.CURRENT, 0);
                    } else if (simpleEventImportantType > 0) {
                        final CalendarController.EventInfo eventInfo = mController.handleInfo(CalendarController.EventType.VIEW_EVENT,
                                simpleEvent, mController.getTime(), mController.getTime());
                        mController.sendEventRelatedEvent(this, eventInfo, CalendarController.ViewType.CURRENT, 0);
                    } else {
                        Log.info(TAG, "simpleEventImportantType is error, do nothing");
                    }
                }
            }, DELAY_MILLIS);
        }
    }
}
