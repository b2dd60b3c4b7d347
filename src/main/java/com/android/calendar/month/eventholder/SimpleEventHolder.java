/*
 * Binds one plain calendar event to a recycled agenda-style row in the month view, filling the
 * title, colour bar, time column, location line, meeting button and accessibility text.
 * bindViewHolder runs the steps in a fixed order, because later steps read state that earlier ones
 * leave behind. setColorAccordingEventStatus sets isExpired before the meeting-button methods
 * check it, and the time texts and the all-day label's visibility are written before the content
 * description reads them back. setIsForPrint switches the holder to a fixed-pixel, light-colour
 * print layout and has to be called before binding to take effect. Row clicks go through
 * processItemClick, which posts to the main thread after a short delay and passes the event to
 * CalendarController.
 */
package com.android.calendar.month.eventholder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract.Attendees;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.agenda.AgendaAccountColorLineView;
import com.android.calendar.agenda.AgendaListTextView;
import com.android.calendar.map.HwCalendarMapUtils;
import com.android.calendar.month.AdapterInterface;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.ControllerSaveData;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.onelink.OneLinkHAGHelper;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.calendar.pc.PcCalendarActivityUtils;
import com.huawei.calendar.pc.listener.ItemOnHoverListener;
import com.huawei.calendar.service.CalendarServiceUtil;
import com.huawei.calendar.utils.UiUtils;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

/**
 *  SimpleEventHolder类继承BaseHolder类
 */
public class SimpleEventHolder extends BaseHolder {
    private static final String TAG = "SimpleEventHolder";

    /**
     * Delay in milliseconds between a row click and the runnable in processItemClick that forwards
     * the event to the controller.
     */
    private static final int DELAY_MILLIS = 50;

    /**
     * Initial capacity of the content-description builder; StringBuilder grows past it when the
     * title, times and location are longer.
     */
    private static final int DEFAULT_START_END_TIME_LENATH = 32;

    /**
     * Titles, including any countdown or anniversary suffix added by setTitle, are cut to their
     * first 100 characters before display.
     */
    private static final int MAX_TITLE_LENGTH = 100;

    /**
     * Multiplies the hour so that hour and minute combine into a minute-of-day value; 0 means
     * exactly midnight.
     */
    private static final int MINUTES_SIXTY = 60;

    /**
     * Indexes into sColorAttrs for the primary and secondary text colours read in the constructor.
     */
    private static final int TEXT_COLOR_PRIMARY_INDEX = 0;

    private static final int TEXT_COLOR_SECONDARY_INDEX = 1;

    /**
     * Float.compare returns a value above this when the font scale is larger than normal.
     */
    private static final int COMPARE_EQULE = 0;

    private static final float FONT_SCALE_NOMAL = 1.0f;

    /**
     * Print-mode pixel sizes: the time column is 120 px wide in 24-hour format, otherwise 192 px,
     * and the content row is fixed at 192 px high.
     */
    private static final int TIME_AREA_WIDTH_PX = 120;

    private static final int CONTENT_VIEW_HEIGHT_PX = 192;

    /**
     * Print-mode text sizes in pixels: 48 for the title, 36 for the location, times and all-day
     * label.
     */
    private static final int TEXT_SIZE_FORTY_EIGHT_PX = 48;

    private static final int TEXT_SIZE_THIRTY_SIX_PX = 36;

    /**
     * A single space rather than an empty string, used in place of a time when the begin view is
     * missing.
     */
    private static final String EMPTY_STRING = " ";

    /**
     * Bound to the main looper, so the delayed click runnable runs on the UI thread whichever
     * thread calls processItemClick.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private View mItemView;

    private Context mContext;

    private AgendaListTextView mTitle;

    private AgendaListTextView mLocation;

    private AgendaAccountColorLineView mColorLineView;

    private TextView mAllDayTextView;

    private TextView mBeginTextView;

    private TextView mEndTextView;

    private int mPrimaryColor;

    private int mSecondaryColor;

    private int mTertiaryColor;

    private boolean mIsJumboTextSize;

    private LinearLayout mMeetingLayout;

    private LinearLayout mHolidayLayout;

    private RelativeLayout mSimpleEventLayout;

    private RelativeLayout mContentView;

    private View mDivider;

    private CalendarController mController;

    /**
     * Set on each bind by setColorAccordingEventStatus and read afterwards by the meeting-button
     * methods, which hide the join button for expired rows; it is never true in print mode.
     */
    private boolean isExpired = false;

    /**
     * Copied from setIsForPrint; it switches every bind step to fixed pixel sizes and hides the
     * meeting button.
     */
    private boolean mIsForPrint;

    /**
     * Theme attributes resolved in the constructor; only index 0 (primary) and index 1 (secondary)
     * are read from the resulting TypedArray.
     */
    private static int[] sColorAttrs =
            new int[]{
                    android.R.attr.textColorPrimary, android.R.attr.textColorSecondary,
                    android.R.attr.textColorTertiary, android.R.attr.colorAccent};

    /**
     * Looks up the row's child views once and caches the theme colours, so each bind only sets
     * values. If either argument is null, nothing after the super call runs and every view and
     * colour field keeps its default.
     */
    public SimpleEventHolder(Context context, View convertView) {
        super(context, convertView, 0);
        if (context == null || convertView == null) {
            return;
        }
        Log.info(TAG, "SimpleEventHolder enter");
        mContext = context;
        mItemView = convertView;
        mController = CalendarController.getInstance(context);
        Resources resources = context.getResources();
        // Each colour falls back to an app colour resource when the theme does not define the
        // attribute.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(sColorAttrs);
        mPrimaryColor =
                typedArray.getColor(TEXT_COLOR_PRIMARY_INDEX, resources.getColor(R.color.color_foreground, context.getTheme()));
        mSecondaryColor =
                typedArray.getColor(TEXT_COLOR_SECONDARY_INDEX, resources.getColor(R.color.month_weekend_number, context.getTheme()));
        mTertiaryColor =
                Utils.setSystemColor(context, android.R.attr.textColorTertiary);
        // The TypedArray is returned to the system once both colours are read and must not be used
        // afterwards.
        typedArray.recycle();
        // Jumbo text size changes the time colours, the typeface, the time-column width and
        // whether start and end times sit side by side.
        mIsJumboTextSize = Utils.isJumboTextSize(resources);

        mTitle = (AgendaListTextView) convertView.findViewById(R.id.item_title);
        mLocation = (AgendaListTextView) convertView.findViewById(R.id.item_location);
        mColorLineView = (AgendaAccountColorLineView) convertView.findViewById(R.id.color);
        mColorLineView.setAlpha(255);
        mBeginTextView = (TextView) convertView.findViewById(R.id.begin);
        mEndTextView = (TextView) convertView.findViewById(R.id.end);
        mAllDayTextView = (TextView) convertView.findViewById(R.id.all_day_text);
        mDivider = convertView.findViewById(R.id.divider);
        mMeetingLayout = (LinearLayout) convertView.findViewById(R.id.meeting_button_layout);
        mHolidayLayout = (LinearLayout) convertView.findViewById(R.id.holiday_button_layout);
        mSimpleEventLayout = (RelativeLayout) convertView.findViewById(R.id.agenda_list_item);
        mContentView = (RelativeLayout) convertView.findViewById(R.id.content);
    }

    /**
     * Rebinds every part of the row for a new event; events that are not a SimpleEvent leave the
     * row untouched. All visibility and colour changes are written in both branches, so a recycled
     * row carries nothing over from its previous event.
     */
    @Override
    public void bindViewHolder(SubEvent subEvent, int position, String timeZone,
                               AdapterInterface adapterInterface) {
        if (!(subEvent instanceof SimpleEvent)) {
            return;
        }
        // The start and end margins are set only when the row sits directly in a RecyclerView;
        // each side gets half of the adapted default margin.
        ViewGroup.LayoutParams contenttParams = mSimpleEventLayout.getLayoutParams();
        if (contenttParams instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) contenttParams;
            int margin = CalendarServiceUtil.adaptingDisplayMode(HwUtils.getDefaultMargin(mContext, 33620174)) / 2;
            params.setMarginStart(margin);
            params.setMarginEnd(margin);
            mSimpleEventLayout.setLayoutParams(params);
        }
        UiUtils.setCornerLayout(mContext, mSimpleEventLayout, subEvent);
        // In PC mode a hover listener is attached for this event; outside PC mode no listener is
        // set here.
        if (PcCalendarActivity.getPcCalendarMode()) {
            mSimpleEventLayout.setOnHoverListener(
                    new ItemOnHoverListener(mContext,
                            false, subEvent));
        }

        SimpleEvent simpleEvent = (SimpleEvent) subEvent;

        // Sets the location view's first visibility and the time-column width;
        // setLocationAndStartEndTime later decides the final location visibility.
        setLocationVisibleAndTimeArea(simpleEvent, itemView);
        // Has to run before setMeetingLayout, because the meeting buttons read the isExpired value
        // computed here.
        setColorAccordingEventStatus(simpleEvent);

        setHolidayLayout();
        setMeetingLayout(simpleEvent);
        // A new SimpleHolder is made on each bind only to carry the time-area layout into
        // setTimeLayout, which may change its orientation.
        SimpleHolder holder = new SimpleHolder();
        holder.timeLayout = (LinearLayout) itemView.findViewById(R.id.time_area);

        // Writes the begin, end and all-day texts that the content description reads back below.
        setHolderTimeAndLocation(simpleEvent, timeZone, holder);

        StringBuilder contentDescription = new StringBuilder(DEFAULT_START_END_TIME_LENATH);
        // setTitleAndColor returns the displayed title, so the spoken description starts with the
        // same decorated and truncated text the user sees.
        contentDescription.append(setTitleAndColor(simpleEvent));

        // Reads the times as displayed, after setTimeLayout may have added a dash or swapped start
        // and end for jumbo or Arabic layouts.
        String myStartTime = (mBeginTextView != null) ? mBeginTextView.getText().toString() : EMPTY_STRING;
        String myEndTime = (mBeginTextView != null) ? mEndTextView.getText().toString() : EMPTY_STRING;
        getContentDescription(contentDescription, myStartTime, myEndTime, simpleEvent);
        mItemView.setContentDescription(contentDescription);

        setClickListener(subEvent, simpleEvent, contentDescription);

        Utils.setViewVisiblityCommon(mDivider, UiUtils.dividerVisit(subEvent));
        // Print rows get light fixed backgrounds and a fixed 192 px content height, whatever the
        // current theme.
        if (mIsForPrint) {
            mItemView.setBackgroundResource(R.color.emui_card_panel_bg_Light);
            mDivider.setBackgroundResource(R.color.drawer_layout_other_view_background_Light);

            ViewGroup.LayoutParams parameter = mContentView.getLayoutParams();
            if (parameter instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) parameter;
                relativeParams.height = CONTENT_VIEW_HEIGHT_PX;
                mContentView.setLayoutParams(relativeParams);
            }
        }
    }

    /**
     * Shared events whose extra parameter is "sync_shared_event" are made non-clickable both for
     * touch, by clearing the item listener, and for accessibility, by removing the click action
     * from the node. All other events open through EventOnClickListener.
     */
    private void setClickListener(SubEvent subEvent, SimpleEvent simpleEvent, StringBuilder contentDescription) {
        if (mItemView != null && "sync_shared_event".equals(subEvent.getExtraParam())) {
            mItemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                }
            });
            this.setItemViewClickListener(null);
        } else {
            this.setItemViewClickListener(new EventOnClickListener(simpleEvent));
        }
    }

    /**
     * Appends the spoken time part and the location to the title already in the builder. The
     * all-day wording is used when the event is all-day or the all-day label is showing, which
     * also covers the middle days of a multi-day event and important days. On a multi-day event's
     * last day, setHolderTimeAndLocation puts the "end date" label in the begin slot, so the end
     * time is read first and the label second. Otherwise the two times are read joined by the
     * R.string.zhi text.
     */
    private void getContentDescription(StringBuilder contentDescription, String myStartTime, String myEndTime, SimpleEvent simpleEvent) {
        String startDate = mContext.getResources().getString(R.string.start_date);
        String endDate = mContext.getResources().getString(R.string.end_date);
        String locationString = simpleEvent.getEventLocation();
        boolean isAllDay = simpleEvent.isAllDay();
        boolean beginSame = simpleEvent.isSameDayStart();
        boolean endSame = simpleEvent.isSameDayEnd();
        int visibility = mAllDayTextView.getVisibility();
        if (isAllDay || visibility == View.VISIBLE) {
            contentDescription.append(" ").append(mContext.getResources().getString(R.string.agenda_all_day));
        } else {
            if (TextUtils.isEmpty(myStartTime) && TextUtils.isEmpty(myEndTime)) {
                contentDescription.append(" ");
            } else if (!TextUtils.isEmpty(myStartTime) && !TextUtils.isEmpty(myEndTime)
                    && myStartTime.equals(endDate) && endSame) {
                contentDescription.append(" ").append(myEndTime);
                contentDescription.append(" ").append(myStartTime);
            } else if (!TextUtils.isEmpty(myStartTime) && !TextUtils.isEmpty(myEndTime)
                    && myEndTime.equals(startDate) && beginSame) {
                contentDescription.append(" ").append(myStartTime);
                contentDescription.append(" ").append(myEndTime);
            } else {
                contentDescription.append(" ").append(myStartTime);
                contentDescription.append(" ").append(mContext.getResources().getString(R.string.zhi));
                contentDescription.append(" ").append(myEndTime);
            }
        }
        // Location is appended whenever it is non-null, even when it is empty, which adds only a
        // trailing space.
        if (locationString != null) {
            contentDescription.append(" ").append(locationString);
        }
    }

    /**
     * Resets all text colours, typefaces and paint flags and then applies the past, declined or
     * important styling, because a recycled row may hold another event's state. An event counts as
     * past when an all-day event's last day is before today, a timed event ended before now, or it
     * is cancelled. A past event is greyed to the tertiary colour unless it is an important day or
     * the row is for printing.
     */
    private void setColorAccordingEventStatus(SimpleEvent simpleEvent) {
        mTitle.setPaintFlags(1);
        mTitle.setTextColor(mPrimaryColor);
        mLocation.setTextColor(mSecondaryColor);
        if (mIsJumboTextSize) {
            mBeginTextView.setTextColor(mSecondaryColor);
            mAllDayTextView.setTextColor(mSecondaryColor);
        } else {
            mBeginTextView.setTextColor(mPrimaryColor);
            mAllDayTextView.setTextColor(mPrimaryColor);
            Typeface tpFont = com.android.calendar.mycalendar.Utils.getMediumTypeface();
            mBeginTextView.setTypeface(tpFont);
            mAllDayTextView.setTypeface(tpFont);
        }
        mEndTextView.setTextColor(mSecondaryColor);
        // Today is taken in the device's offset; for all-day events the end day is computed in
        // UTC, because their stored times are UTC midnights.
        final CustTime timeUtil = new CustTime();
        final int today = CustTime.getJulianDay(System.currentTimeMillis(), timeUtil.getGmtoff());
        if (simpleEvent.isAllDay()) {
            timeUtil.setTimeZone(CustTime.TIMEZONE_UTC);
        }
        // For example, an all-day event stored from day J to day J+1 at UTC midnight gives end day
        // J, so it only becomes past once today reaches J+1.
        final int endDay = computeJulianDayDependStartAndEnd(simpleEvent.getStartMillise(), simpleEvent.getEndMillise(), timeUtil);
        boolean pastAllDay = simpleEvent.isAllDay() && (endDay < today);
        //Timed events ending or happening before now are past events
        boolean pastTimed = !simpleEvent.isAllDay() && simpleEvent.getEndMillise() < System.currentTimeMillis();
        boolean isImportantType = simpleEvent.getEventImportantType() > 0;
        boolean pastEvent = pastAllDay || pastTimed || simpleEvent.isCanceled();
        isExpired = !pastEvent || isImportantType || mIsForPrint ? false : true;
        if (isExpired) {
            mTitle.setTextColor(mTertiaryColor);
            mLocation.setTextColor(mTertiaryColor);
            mBeginTextView.setTextColor(mTertiaryColor);
            mEndTextView.setTextColor(mTertiaryColor);
            mAllDayTextView.setTextColor(mTertiaryColor);
        }
        // The colour bar uses a separate rule from isExpired: every event that has ended or been
        // cancelled gets the lower alpha of 153 unless it is important, including in print mode
        // and including all-day events on their own last day.
        boolean isEventOver = !(simpleEvent.getEndMillise() >= System.currentTimeMillis()) || simpleEvent.isCanceled();
        if (!isEventOver || isImportantType) {
            mColorLineView.setColor(simpleEvent.getColor());
            mColorLineView.setAlpha(255);
        } else {
            mColorLineView.setColor(simpleEvent.getColor());
            mColorLineView.setAlpha(153);
        }
        // Declined invitations get paint flags 17 on all five text views, and every other status
        // resets them to 1, so a recycled row never keeps a previous event's flags.
        if (simpleEvent.getSelfAttendeeStatus() == Attendees.ATTENDEE_STATUS_DECLINED) {
            paintToDrawLine();
        } else {
            paintNoDrawLine();
        }
    }

    private void paintToDrawLine() {
        mTitle.setPaintFlags(17);
        mLocation.setPaintFlags(17);
        mBeginTextView.setPaintFlags(17);
        mEndTextView.setPaintFlags(17);
        mAllDayTextView.setPaintFlags(17);
    }

    private void paintNoDrawLine() {
        mTitle.setPaintFlags(1);
        mLocation.setPaintFlags(1);
        mBeginTextView.setPaintFlags(1);
        mEndTextView.setPaintFlags(1);
        mAllDayTextView.setPaintFlags(1);
    }

    /**
     * Builds the displayed title for important days from the gap between the event's start day and
     * the selected day, or today when nothing is selected. Type 0 returns the raw title. Only type
     * 2 reads the recurrence rule. With a rule, a past start is rolled forward by the yearly or
     * monthly rule, a future start shows "N days later", and a start on the selected day shows the
     * plain title. Without a rule the countdown rules in getCountDownString apply.
     */
    private String setTitle(SimpleEvent simpleEvent) {
        int simpleEventImportantType = simpleEvent.getEventImportantType();
        String title = simpleEvent.getTitle();
        if (simpleEventImportantType == 0) {
            return title;
        }
        CustTime time = new CustTime();
        time.setTimeZone(CustTime.TIMEZONE_UTC);
        time.set(simpleEvent.getStartMillise());
        CustTime customTimeReal = HwUtils.getSelectedTime();
        if (customTimeReal == null) {
            customTimeReal = new CustTime();
            customTimeReal.setTimeZone(CustTime.TIMEZONE_UTC);
        }
        // The selected day is taken in its own offset, and the start day in UTC because the event
        // time was set in UTC; dateDiff is then start day minus selected day.
        int todayJulianDay = CustTime.getJulianDay(customTimeReal.getTimeInMillis(), customTimeReal.getGmtoff());
        int eventStartJulianDay = CustTime.getJulianDay(simpleEvent.getStartMillise(), time.getGmtoff());
        String eventRrule = "";
        if (simpleEventImportantType == 2) {
            eventRrule = simpleEvent.getRrule();
        }
        int dateDiff = eventStartJulianDay - todayJulianDay;
        if (!TextUtils.isEmpty(eventRrule)) {
            if (dateDiff < 0) {
                CustTime customTime = new CustTime();
                customTime.setTimeZone(CustTime.TIMEZONE_UTC);
                // A rule with neither yearly nor monthly frequency yields an empty string, which
                // setTitleAndColor then replaces with the no-title label.
                if (eventRrule.contains("FREQ=YEARLY")) {
                    return getYearlyString(title, time, todayJulianDay, eventRrule, customTime);
                } else if (eventRrule.contains("FREQ=MONTHLY")) {
                    return getMonthlyString(title, time, todayJulianDay, eventRrule, customTime);
                } else {
                    Log.error(TAG, "eventRrule string is error!");
                    return "";
                }
            } else if (dateDiff > 0) {
                String numberDay = mContext.getResources().getQuantityString(R.plurals.number_of_days_later, dateDiff, dateDiff);
                return title + "\u2022" + numberDay;
            }
        } else {
            return getCountDownString(simpleEventImportantType, title, time, dateDiff);
        }
        return title;
    }

    /**
     * Moves the start's month and day into the selected year, or into the next year if that date
     * has already passed, and counts the days from the selected day to it. For example, a yearly
     * event first held five years before the selected year, whose date passed three days ago, is
     * placed in the following year: the anniversary becomes 6, and the row shows the
     * sixth-anniversary text plus "N days later" for the remaining days. On the day itself with a
     * matching month and day, only the anniversary text is shown. A zero gap with a different
     * month or day shows the next anniversary and 365 days.
     */
    private String getYearlyString(String title, CustTime time, int todayJulianDay, String eventRrule, CustTime customTime) {
        if (eventRrule.contains("FREQ=YEARLY")) {
            CustTime customTimeReal = HwUtils.getSelectedTime();
            if (customTimeReal == null) {
                // Without a selected time, the fresh UTC time object serves as both the source
                // year and the target, so the year read is the current one.
                customTimeReal = customTime;
            }
            customTime.set(time.getMonthDay(), time.getMonth(), customTimeReal.getYear());
            int eventsDay = CustTime.getJulianDay(customTime.getTimeInMillis(), customTime.getGmtoff());
            if (eventsDay < todayJulianDay) {
                customTime.set(time.getMonthDay(), time.getMonth(), customTimeReal.getYear() + 1);
                eventsDay = CustTime.getJulianDay(customTime.getTimeInMillis(), customTime.getGmtoff());
            }
            int residualTime = eventsDay - todayJulianDay;
            int anniversary = customTime.getYear() - time.getYear();
            if (residualTime == 0) {
                if (customTime.getMonth() == time.getMonth() && customTime.getMonthDay() == time.getMonthDay()) {
                    return mContext.getString(R.string.years_anniversary, title, anniversary);
                }
                return mContext.getString(R.string.years_anniversary, title, anniversary + 1) + "\u2022"
                        + mContext.getResources().getQuantityString(R.plurals.number_of_days_later, 365, 365);
            }
            if (residualTime > 0) {
                return mContext.getString(R.string.years_anniversary, title, anniversary) + "\u2022"
                        + mContext.getResources().getQuantityString(R.plurals.number_of_days_later, residualTime, residualTime);
            }
        }
        return "";
    }

    /**
     * Places the start's day of month in the selected month, or in the next month if it has
     * passed, and shows "N days later" for a positive gap. On the day itself the plain title is
     * returned. Month + 1 is passed straight to CustTime.set, which has to handle a December
     * roll-over.
     */
    private String getMonthlyString(String title, CustTime time, int todayJulianDay, String eventRrule, CustTime customTime) {
        if (eventRrule.contains("FREQ=MONTHLY")) {
            CustTime customTimeReal = HwUtils.getSelectedTime();
            if (customTimeReal == null) {
                customTimeReal = customTime;
            }
            customTime.set(time.getMonthDay(), customTimeReal.getMonth(), customTimeReal.getYear());
            int eventsDay = CustTime.getJulianDay(customTime.getTimeInMillis(), customTime.getGmtoff());
            if (eventsDay < todayJulianDay) {
                customTime.set(time.getMonthDay(), customTimeReal.getMonth() + 1, customTimeReal.getYear());
                eventsDay = CustTime.getJulianDay(customTime.getTimeInMillis(), customTime.getGmtoff());
            }
            int residualTime = eventsDay - todayJulianDay;
            if (residualTime > 0) {
                String numberDay = mContext.getResources().getQuantityString(R.plurals.number_of_days_later, residualTime, residualTime);
                return title + "\u2022" + numberDay;
            }
        } else {
            return "";
        }
        return title;
    }

    /**
     * Type 2 without a rule shows the days left to a future start. Other types show the anniversary count on the
     * start's month and day once at least a year has passed. Otherwise they show days elapsed
     * counting the start day: a start 9 days before the selected day gives -(-9) + 1 = 10.
     */
    private String getCountDownString(int simpleEventImportantType, String title, CustTime time, int dateDiff) {
        // Type 2 events without a rule show a countdown only for a future start; a start today or
        // in the past keeps the plain title.
        if (simpleEventImportantType == 2) {
            if (dateDiff > 0) {
                String numberDay = mContext.getResources().getQuantityString(R.plurals.number_of_days_later, dateDiff, dateDiff);
                return title + "\u2022" + numberDay;
            }
        } else {
            CustTime customTimeReal = HwUtils.getSelectedTime();
            if (customTimeReal == null) {
                customTimeReal = new CustTime();
                customTimeReal.setTimeZone(CustTime.TIMEZONE_UTC);
            }
            int anniversary = customTimeReal.getYear() - time.getYear();
            // An anniversary needs the same month and day as the selected day and at least one
            // full year's difference; on the start day itself, with a zero difference, the plain
            // title is kept.
            if (customTimeReal.getMonth() == time.getMonth() && customTimeReal.getMonthDay() == time.getMonthDay() && anniversary > 0) {
                return mContext.getString(R.string.years_anniversary, title, anniversary);
            } else if (dateDiff != 0) {
                Resources resources = mContext.getResources();
                // A future start gives a negative count here, for example a start 3 days ahead
                // gives -3 + 1 = -2 with the number_of_days plural.
                String numberDay = resources.getQuantityString(R.plurals.number_of_days, -dateDiff + 1, -dateDiff + 1);
                return title + "\u2022" + numberDay;
            }
        }
        return title;
    }

    /**
     * Sets the title text and returns it for the content description. A missing title skips
     * setTitle. A blank birthday title becomes the no-name birthday text, and any other blank
     * title becomes the no-title label. This call also sets the colour bar to the
     * HSVUtils-adjusted event colour, replacing the raw colour set earlier in
     * setColorAccordingEventStatus, while keeping that method's alpha.
     */
    private String setTitleAndColor(SimpleEvent simpleEvent) {
        String titleString = (simpleEvent.getTitle() != null) ? setTitle(simpleEvent) : null;
        int simpleEventColor = simpleEvent.getColor();
        boolean isBirthday = simpleEvent.isBirthday();
        if (isBirthday && (titleString == null || "".equals(titleString.trim()))) {
            titleString = mContext.getString(R.string.somebody_birthday, mContext.getString(R.string.no_name));
        }
        mColorLineView.setColor(HSVUtils.changeColor(mContext, simpleEventColor));
        if (titleString == null || "".equals(titleString.trim())) {
            titleString = this.mContext.getResources().getString(R.string.no_title_label);
        }
        if ((titleString != null) && (titleString.length() > MAX_TITLE_LENGTH)) {
            titleString = titleString.substring(0, MAX_TITLE_LENGTH);
        }
        mTitle.setText(titleString);
        if (mIsForPrint) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_FORTY_EIGHT_PX);
        }
        return titleString;
    }

    /**
     * Chooses between two meeting-button paths. Events with a meeting app name use
     * setNewMeetingLayout. Otherwise, meeting links are pulled from the description and title, and
     * the join button is shown only if links exist, the meeting app is installed, the event is in
     * its meeting window and the row is not expired. Print mode always hides it.
     */
    private void setMeetingLayout(SimpleEvent simpleEvent) {
        if (mIsForPrint) {
            mMeetingLayout.setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(simpleEvent.getMeetingAppName())) {
            setNewMeetingLayout(simpleEvent);
            return;
        }
        if (TextUtils.isEmpty(simpleEvent.getDescription())) {
            mMeetingLayout.setVisibility(View.GONE);
            return;
        }
        final List<String> uriList = HwCalendarMapUtils.getMeetingUrlList(simpleEvent.getDescription()
                , simpleEvent.getTitle());
        boolean showMeetingView = Utils.isWelinkAppExist(mContext)
                && HwUtils.isInMeetingTimeNew(simpleEvent.getStartMillise(), simpleEvent.getEndMillise(), simpleEvent.isAllDay())
                && !isExpired;
        if (uriList != null && uriList.size() > 0 && showMeetingView) {
            mMeetingLayout.setVisibility(View.VISIBLE);
            View view =  mMeetingLayout.getChildAt(0);
            if (view instanceof TextView) {
                ((TextView) view).setText(mContext.getResources().getString(R.string.join_the_metting));
            }
            mMeetingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target link is chosen from the list only when the button is clicked; if
                    // no usable link is found, the click does nothing.
                    Optional<String> targetUriString = HwUtils.getWeLinkUrl(uriList);
                    if (targetUriString.isPresent()) {
                        HwUtils.gotoWeLink(mContext, targetUriString.get(), TAG);
                    }
                }
            });
        } else {
            mMeetingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The holiday button is hidden on every bind, so a recycled row never shows one for a plain
     * event.
     */
    private void setHolidayLayout() {
        mHolidayLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a service button for events carrying meeting metadata, and only when the type and app
     * pair passes the OneLinkHAGHelper check, a meeting URI exists, the event is within its
     * meeting window and the row is not expired. The label text comes from the meeting type.
     */
    private void setNewMeetingLayout(SimpleEvent simpleEvent) {
        String meetingUri = simpleEvent.getMeetingUri();
        String meetingAppName = simpleEvent.getMeetingAppName();
        String meetingType = simpleEvent.getMeetingType();
        long startTime = simpleEvent.getStartMillise();
        long endTime = simpleEvent.getEndMillise();
        boolean isLegal = OneLinkHAGHelper.getInstance(mContext).isTypeLegal(meetingType, meetingAppName);
        if (isLegal == false) {
            mMeetingLayout.setVisibility(View.GONE);
            return;
        }
        if (TextUtils.isEmpty(meetingUri)) {
            mMeetingLayout.setVisibility(View.GONE);
            return;
        }
        if (!HwUtils.isInMeetingTimeNew(startTime, endTime, simpleEvent.isAllDay()) || isExpired) {
            mMeetingLayout.setVisibility(View.GONE);
            return;
        } else {
            View view =  mMeetingLayout.getChildAt(0);
            if (view instanceof TextView) {
                ((TextView) view).setText(ExtendCalendarEvent.getServiceText(mContext, meetingType));
                mMeetingLayout.setVisibility(View.VISIBLE);
                mMeetingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoCloudLink(mContext, simpleEvent, TAG);
                    }
                });
            }
        }
    }

    /**
     * Opens the meeting according to the scheme class HwCalendarMapUtils reports for the URI.
     * Types 1 and 3 start an activity and type 2 starts an ability; type 3 builds a plain VIEW
     * intent restricted to the meeting app's package. Any other type only logs. The click type
     * passed along is derived from the event's start and end times.
     */
    private void gotoCloudLink(Context context, SimpleEvent simpleEvent, String tag) {
        if (context == null || simpleEvent == null) {
            return;
        }
        String logTag = TextUtils.isEmpty(tag) ? TAG : tag;
        String uriString = simpleEvent.getMeetingUri();
        String packageName = simpleEvent.getMeetingAppName();
        String meetingType = simpleEvent.getMeetingType();
        int clickType = ExtendCalendarEvent.getClickType(simpleEvent.getStartMillise(), simpleEvent.getEndMillise());
        int uriType = HwCalendarMapUtils.getUriScheme(uriString);
        if (uriType == 1) {
            Intent intent = HwCalendarMapUtils.getActionIntent(uriString, packageName);
            HwUtils.safeStartActivity(mContext, intent, TAG, packageName, clickType, meetingType);
        } else if (uriType == 2) {
            Intent abilityIntent = HwCalendarMapUtils.getAbilityIntent(uriString, packageName);
            HwUtils.safeStartAbility(mContext, abilityIntent, TAG, packageName, clickType, meetingType);
        } else if (uriType == 3) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            intent.setPackage(packageName);
            HwUtils.safeStartActivity(context, intent, logTag, packageName, clickType, meetingType);
        } else {
            Log.info(TAG, "dealMeetingInfo do nothing");
        }
    }

    /**
     * Works out the texts for the begin and end slots. All-day events leave both empty, and
     * one-day timed events get the formatted start and end times. A multi-day event shows the
     * start time with the "start date" label on its first day, and the "end date" label with the
     * end time on its last day. Middle days leave both empty, which setTimeLayout turns into the
     * all-day label. Important days show their formatted start date in the location line instead
     * of the event location.
     */
    private void setHolderTimeAndLocation(SimpleEvent simpleEvent, String timeZone, SimpleHolder holder) {
        String startTime = "";  //The desc of the start time
        String endTime = ""; //The desc of the end time
        String location;

        if (simpleEvent.isOneDayEvent(mContext) || simpleEvent.isAllDay()) {
            if (!simpleEvent.isAllDay()) {
                startTime = getBeginTime(simpleEvent, timeZone);
                endTime = getEndTime(simpleEvent, timeZone);
            }
        } else {
            boolean beginSame = simpleEvent.isSameDayStart();
            boolean endSame = simpleEvent.isSameDayEnd();
            if (beginSame) {
                startTime = getBeginTime(simpleEvent, timeZone);
                endTime = mContext.getString(R.string.start_date);
            } else if (endSame) {
                endTime = getEndTime(simpleEvent, timeZone);
                startTime = mContext.getString(R.string.end_date);
            }
        }

        int eventImportantType = simpleEvent.getEventImportantType();
        if (eventImportantType > 0) {
            CustTime custTime = new CustTime();
            custTime.set(simpleEvent.getStartMillise());
            location = "" + getDataTimeString(simpleEvent.getStartMillise(), CustTime.TIMEZONE);
        } else if (simpleEvent.getEventLocation() != null) {
            location = simpleEvent.getEventLocation();
        } else {
            location = "";
        }
        setLocationAndStartEndTime(simpleEvent, location, startTime, endTime, holder);
    }

    /**
     * Formats a single instant as a date with the year, using the time zone's toString() as the
     * zone argument to Utils.formatDateRange.
     */
    private String getDataTimeString(long eventStartDate, TimeZone timeZone) {
        String timeZoneStr = timeZone.toString();
        return Utils.formatDateRange(mContext, eventStartDate, eventStartDate,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR,
                timeZoneStr);
    }

    /**
     * The location line shows the location alone, or "app | location" when a meeting app is set.
     * With no location it shows "app | description" or the app name alone, and it is hidden only
     * when both the location and the app are empty. This final visibility replaces the one set in
     * setLocationVisibleAndTimeArea.
     */
    private void setLocationAndStartEndTime(SimpleEvent simpleEvent, String location, String startTime, String endTime, SimpleHolder holder) {
        String recommandEventApp = simpleEvent.getMeetingAppName();
        String eventDescription = simpleEvent.getMeetingDescription();
        if (TextUtils.isEmpty(location)) {
            if (TextUtils.isEmpty(recommandEventApp)) {
                mLocation.setVisibility(View.GONE);
            } else {
                mLocation.setVisibility(View.VISIBLE);
                String appName = ExtendCalendarEvent.getAppName(mContext, recommandEventApp);
                String locationText = appName;
                if (!TextUtils.isEmpty(eventDescription)) {
                    locationText = appName + " | " + eventDescription;
                }
                mLocation.setText(locationText);
            }
        } else {
            mLocation.setVisibility(View.VISIBLE);
            String locationText = location;
            if (!TextUtils.isEmpty(recommandEventApp)) {
                String appName = ExtendCalendarEvent.getAppName(mContext, recommandEventApp);
                locationText = appName + " | " + location;
            }
            mLocation.setText(locationText);
        }
        if (mIsForPrint) {
            mLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_THIRTY_SIX_PX);
        }
        setTimeLayout(startTime, endTime, holder, simpleEvent);
    }

    /**
     * An empty end text hides both time views and shows the all-day label, which reads "important
     * day" for important events. Equal start and end texts show only the begin view. Otherwise the
     * layout depends on text size and hour format: the third jumbo size in 12-hour format stacks
     * the times vertically, plain jumbo puts them side by side with a dash (after the time for the
     * Arabic locale, before it for others), and all other cases stack vertically.
     */
    private void setTimeLayout(String startTime, String endTime, SimpleHolder holder, SimpleEvent simpleEvent) {
        if (TextUtils.isEmpty(endTime)) {
            mEndTextView.setVisibility(View.GONE);
            mBeginTextView.setVisibility(View.GONE);
            if (simpleEvent.getEventImportantType() > 0) {
                mAllDayTextView.setText(mContext.getResources().getString(R.string.important_day));
            } else {
                mAllDayTextView.setText(mContext.getResources().getString(R.string.agenda_all_day));
            }
            mAllDayTextView.setVisibility(View.VISIBLE);
        } else {
            mAllDayTextView.setVisibility(View.GONE);
            mBeginTextView.setVisibility(View.VISIBLE);
            if (TextUtils.equals(startTime, endTime)) {
                mEndTextView.setVisibility(View.GONE);
                endTime = "";
            } else {
                mEndTextView.setVisibility(View.VISIBLE);
                if (Utils.isJumboThirdTextSize(mContext.getResources()) && !mIsForPrint && !Utils.is24HourFormat(mContext)) {
                    /* The second column   event time list of five columns   vertical layout*/
                    holder.timeLayout.setOrientation(LinearLayout.VERTICAL);
                } else if (mIsJumboTextSize) {
                    if ("ar".equals(Locale.getDefault().getLanguage())) {
                        endTime += "-";
                    } else {
                        endTime = "-" + endTime;
                    }
                    holder.timeLayout.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    /* The second column   event time list of four columns   vertical layout*/
                    holder.timeLayout.setOrientation(LinearLayout.VERTICAL);
                }
            }
            // In this Arabic, jumbo, 24-hour case with a non-"ar" default locale, the start and
            // end texts go into each other's views.
            if (Utils.isArabicLanguage() && mIsJumboTextSize && DateFormat.is24HourFormat(mContext)
                    && !"ar".equals(Locale.getDefault().getLanguage())) {
                mEndTextView.setText(startTime);
                mBeginTextView.setText(endTime);
            } else {
                mEndTextView.setText(endTime);
                mBeginTextView.setText(startTime);
            }
        }
        if (mIsForPrint) {
            mBeginTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_THIRTY_SIX_PX);
            mEndTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_THIRTY_SIX_PX);
            // Auto-sizing is switched off before the fixed pixel size is set, so the 36 px size
            // holds.
            mAllDayTextView.setAutoSizeTextTypeWithDefaults(0);
            mAllDayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_THIRTY_SIX_PX);
        }
    }

    /**
     * Shows the start time only; passing the same instant as both ends of the range prints a
     * single time in the given zone.
     */
    private String getBeginTime(SimpleEvent simpleEvent, String timeZone) {
        return "" + Utils.formatDateRange(mContext, simpleEvent.getStartMillise(),
                simpleEvent.getStartMillise(), DateUtils.FORMAT_SHOW_TIME, timeZone);
    }

    private String getEndTime(SimpleEvent simpleEvent, String timeZone) {
        return "" + Utils.formatDateRange(mContext, simpleEvent.getEndMillise(), simpleEvent.getEndMillise(),
                DateUtils.FORMAT_SHOW_TIME, timeZone);
    }

    /**
     * Hides the location view only when the location is empty and the event is not an important
     * day, since important days use that line for their date. The time column width is set here
     * before the texts are filled. Outside print mode a larger font scale widens it
     * proportionally, for example 150 px at scale 1.3 becomes 195 px, truncated to an int.
     */
    private void setLocationVisibleAndTimeArea(SimpleEvent simpleEvent, View itemView) {
        boolean isLocationNull = TextUtils.isEmpty(simpleEvent.getEventLocation());
        View view = itemView.findViewById(R.id.item_location);
        if (view != null) {
            if (isLocationNull && simpleEvent.getEventImportantType() == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        int time_area_width;
        if (mIsForPrint) {
            time_area_width = Utils.is24HourFormat(mContext) ? TIME_AREA_WIDTH_PX : CONTENT_VIEW_HEIGHT_PX;
        } else {
            time_area_width = getTimeAreaWidth();
            float fontScale = mContext.getResources().getConfiguration().fontScale;
            if (Float.compare(fontScale, FONT_SCALE_NOMAL) > COMPARE_EQULE) {
                time_area_width = (int) (time_area_width * fontScale);
            }
        }
        LinearLayout timeLayout = (LinearLayout) itemView.findViewById(R.id.time_area);
        ViewGroup.LayoutParams timeParam = timeLayout.getLayoutParams();
        timeParam.width = time_area_width;
        timeLayout.setLayoutParams(timeParam);
    }

    /**
     * Picks a base time-column width from the 24-hour setting and jumbo text size, with a separate
     * 12-hour width on pad devices. The PC 24-hour check runs last, and when it reports 12-hour it
     * replaces whatever was chosen, including the pad width.
     */
    private int getTimeAreaWidth() {
        int timeAreaWidth;
        if (Utils.is24HourFormat(mContext)) {
            timeAreaWidth =
                    !mIsJumboTextSize
                            ? mContext.getResources().getDimensionPixelOffset(R.dimen.emui_main_display_6)
                            : mContext.getResources().getDimensionPixelOffset(R.dimen.emui_main_display_8);
        } else {
            timeAreaWidth =
                    !mIsJumboTextSize
                            ? mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_63dp)
                            : mContext.getResources().getDimensionPixelOffset(R.dimen.agenda_divider_max_height_large);

            if (CalendarApplication.isPadDevice())
                timeAreaWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_56sp)
                        + mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
        }
        if (!PcCalendarActivityUtils.isPc24HourFormat(mContext)) {
            timeAreaWidth =
                    !mIsJumboTextSize
                            ? mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_63dp)
                            : mContext.getResources().getDimensionPixelOffset(R.dimen.agenda_divider_max_height_large);
        }
        return timeAreaWidth;
    }

    /**
     * Returns true only for a timed event spanning several days when the shown day is neither its
     * first nor its last day. That is the case where setHolderTimeAndLocation leaves both time
     * texts empty. Null, one-day and all-day events return false.
     */
    private boolean isAllDayInMultiDay(SimpleEvent simpleEvent) {
        if (simpleEvent == null) {
            return false;
        }
        boolean isOneDay = simpleEvent.isOneDayEvent(mContext);
        boolean isAllDay = simpleEvent.isAllDay();
        if (isOneDay || isAllDay) {
            return false;
        }
        boolean beginSame = simpleEvent.isSameDayStart();
        boolean endSame = simpleEvent.isSameDayEnd();
        if (!beginSame && !endSame) {
            return true;
        }
        return false;
    }

    @Override
    public void setIsForPrint(boolean isPrint) {
        super.setIsForPrint(isPrint);
        mIsForPrint = isPrint;
        if (mContext != null && isPrint) {
            mIsJumboTextSize = false;
            Resources resources = mContext.getResources();
            if (resources != null) {
                mPrimaryColor = resources.getColor(R.color.text_Color_Primary_Light);
                mSecondaryColor = resources.getColor(R.color.text_Color_Secondary_Light);
            }
        }
    }

    @Override
    public void processItemClick(final View view, int type, final SubEvent subEvent) {
        if (subEvent instanceof SimpleEvent) {
            final SimpleEvent simpleEvent = (SimpleEvent) subEvent;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (simpleEvent.getId() == 0) {
                        ControllerSaveData saveData = new ControllerSaveData();
                        saveData.setTitle(simpleEvent.getTitle());
                        CustTime time = new CustTime();
                        time.set(simpleEvent.getSelectMillis());
                        saveData.setStartDay(time.getJulianDay());
                        mController.setSaveData(saveData);
                    }
                    int simpleEventImportantType = simpleEvent.getEventImportantType();
                    mController.setClickEventImportantType(simpleEventImportantType);
                    mController.setClickEventTitle(mTitle.getText().toString());
                    if (simpleEventImportantType == 0) {
                        CalendarController.EventInfo eventInfo = mController.handleInfo(CalendarController.EventType.VIEW_EVENT,
                                simpleEvent, simpleEvent.getStartMillise(), simpleEvent.getEndMillise());
                        mController.sendEventRelatedEvent(this, eventInfo, CalendarController.ViewType.CURRENT, 0);
                    } else if (simpleEventImportantType > 0) {
                        CalendarController.EventInfo eventInfo = mController.handleInfo(CalendarController.EventType.VIEW_EVENT,
                                simpleEvent, mController.getTime(), mController.getTime());
                        mController.sendEventRelatedEvent(this, eventInfo, CalendarController.ViewType.CURRENT, 0);
                    } else {
                        Log.info(TAG, "simpleEventImportantType is error, do nothing");
                    }
                }
            }, DELAY_MILLIS);
        }
    }

    /**
     * Returns the Julian day an event ends on, in the zone of the given time object, which is left
     * set to the end time. An end at exactly midnight counts toward the previous day unless that
     * would fall before the start day. For example, an event from day J 22:00 to day J+1 00:00
     * gives J, and one from J 00:00 to J 00:00 stays J.
     */
    private int computeJulianDayDependStartAndEnd(long startTime, long endTime, CustTime time) {
        time.set(startTime);
        int eventsStartDay = CustTime.getJulianDay(startTime, time.getGmtoff());
        time.set(endTime);
        int eventEndDay = CustTime.getJulianDay(endTime, time.getGmtoff());
        int minuteOfDay = time.getHour() * MINUTES_SIXTY + time.getMinute();
        int newEndDay;
        // An event ending exactly at midnight belongs to the previous day
        if (minuteOfDay == 0 && eventEndDay > eventsStartDay) {
            newEndDay = eventEndDay - 1;
        } else {
            newEndDay = eventEndDay;
        }
        return newEndDay;
    }

    /**
     * Carries the time-area layout from bindViewHolder into setTimeLayout so its orientation can
     * be changed per bind.
     */
    private static class SimpleHolder {
        private LinearLayout timeLayout;
    }
}
