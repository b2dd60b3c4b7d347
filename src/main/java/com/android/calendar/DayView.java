package com.android.calendar;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.OverScroller;
import android.widget.ViewSwitcher;

import androidx.core.view.ViewCompat;

import com.android.calendar.day.DayViewSwitcher;
import com.android.calendar.day.HeaderNumberView;
import com.android.calendar.day.MoreAlldayEvent;
import com.android.calendar.event.EditEventHelper;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.util.ControllerSaveData;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.accessibility.CustomViewTouchHelper;
import com.huawei.calendar.print.DrawPrintView;
import com.huawei.calendar.talkback.DayViewTimeIntervalModel;
import com.huawei.calendar.utils.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * The time grid of the day and week views. The all-day events of the shown days lie in a row at
 * the top, the timed events in their day columns below it, side by side where they overlap, along
 * a scrolling axis of hours. A horizontal swipe shows the previous or next days, a tap opens an
 * event, a tap on an empty hour offers a new event there, and a long press lets an event be
 * dragged or resized in its DayViewSwitcher, after which the new time is saved to the provider.
 */
public class DayView extends View {
    private static final String TAG = "DayView";

    private static final int HOURS_PER_DAY = 24;

    private static final int MINUTES_PER_HOUR = 60;

    private static final int MINUTES_PER_DAY = HOURS_PER_DAY * MINUTES_PER_HOUR;

    private static final int DAYS_PER_WEEK = 7;

    private static final int MIN_YEAR = 1;

    private static final int MAX_YEAR = 5000;

    /**
     * The shortest time an event is drawn for, so that short events stay tappable.
     */
    private static final int MIN_EVENT_MINUTES = 15;

    private static final int DEFAULT_FIRST_HOUR = 8;

    /**
     * All-day rows shown before the rest is folded into "+n" cells.
     */
    private static final int MAX_COLLAPSED_ALLDAY_ROWS = 2;

    private static final long SWITCH_VIEW_DURATION = 300L;

    private static final int TOUCH_MODE_INITIAL_STATE = 0;

    /**
     * The values the header passes as scrollMode: a first scroll after a down, then a horizontal
     * scroll.
     */
    private static final int TOUCH_MODE_DOWN = 1;

    private static final int TOUCH_MODE_VSCROLL = 1 << 5;

    private static final int TOUCH_MODE_HSCROLL = 1 << 6;

    /**
     * The modification kinds of EditEventHelper.saveEvent: this instance, this and the following
     * ones, the whole series.
     */
    private static final int MODIFY_SELECTED = 1;

    private static final int MODIFY_ALL_FOLLOWING = 2;

    private static final int MODIFY_ALL = 3;

    private static final String[] REMINDERS_PROJECTION = new String[] {
            CalendarContract.Reminders._ID, CalendarContract.Reminders.MINUTES,
            CalendarContract.Reminders.METHOD
    };

    private static final int DECLINED_TEXT_ALPHA = 153;

    private static final float HALF = 2.0f;

    /**
     * The horizontal offset of a swipe in progress; positive when the content moved left. The
     * header sets it back to 0 once it has handed a release on.
     */
    public int mViewStartX;

    /**
     * Set by the header on a new touch, so that the next scroll starts its offset from 0.
     */
    public boolean mIsStartingScroll;

    private final Context mContext;

    private final Resources mResources;

    private final CalendarController mController;

    private final ViewSwitcher mViewSwitcher;

    private final EventLoader mEventLoader;

    private final int mNumDays;

    private final boolean mIsForPrint;

    private final boolean mIsArabicLocale;

    private ViewSwitcher mDayHeaderViewSwitcher;

    private String mTimeZone;

    private final CustTime mSelectedDay;

    /**
     * The first shown day: the selected day in the day view, the first day of its week in the
     * week view.
     */
    private int mFirstJulianDay;

    /**
     * The first day of the week of the selected day; the events of that week are loaded, so that
     * the header can mark each of its days.
     */
    private int mWeekStartJulianDay;

    private int mTodayJulianDay;

    private final ArrayList<Event> mEvents = new ArrayList<>();

    private boolean mIsEventsLoaded;

    private final ArrayList<EventSegment> mTimedSegments = new ArrayList<>();

    private final ArrayList<EventSegment> mAllDaySegments = new ArrayList<>();

    private final ArrayList<DayViewTimeIntervalModel> mIntervalModels = new ArrayList<>();

    private boolean mIsAllDayExpanded;

    private int mViewWidth;

    private int mViewHeight;

    private int mTimeAxisWidth;

    private final int mMarginEnd;

    private float mCellWidth;

    private final int mHourHeight;

    private final int mAllDayRowHeight;

    private final int mGridTopPadding;

    private final int mEventGap;

    private final int mEventRadius;

    private final int mEventTextMargin;

    private final float mEventTextSize;

    private final float mEventTextSizeMin;

    /**
     * The height of the all-day row area; the hour grid starts below it.
     */
    private int mFirstCellHeight;

    private int mViewStartY;

    private int mMaxViewStartY;

    private boolean mIsScrollPositionSet;

    private final Paint mGridPaint = new Paint();

    private final Paint mEventPaint = new Paint();

    private final TextPaint mHourTextPaint = new TextPaint();

    private final TextPaint mEventTextPaint = new TextPaint();

    private final Paint mNowLinePaint = new Paint();

    private final int mAccentColor;

    private final int mEventTextColor;

    private final String[] mHourLabels = new String[HOURS_PER_DAY + 1];

    private final GestureDetector mGestureDetector;

    private final OverScroller mScroller;

    private final CustomViewTouchHelper mTouchHelper;

    private boolean mIsAccessibilityEnabled;

    private int mTouchMode = TOUCH_MODE_INITIAL_STATE;

    private int mPreviousDirection;

    /**
     * The side the next view was prepared for: 1 when the content moves left, -1 when it moves
     * right, 0 when none is prepared.
     */
    private int mPreparedDirection;

    /**
     * Set while the header drives a swipe; the header moves by whole weeks.
     */
    private boolean mIsHeaderDriven;

    /**
     * A tap that began while an event was being edited or added ends that instead of acting.
     */
    private boolean mIsTapToEndEdit;

    private boolean mIsEditEventMode;

    private boolean mIsAddingEvent;

    /**
     * The minute of a time being dragged, shown on the hour axis; -1 for none.
     */
    private int mDragTime = -1;

    private Event mClickedEvent;

    private AlertDialog mRepeatDialog;

    private Handler mHandler;

    private final Runnable mUpdateCurrentTime = new Runnable() {
        @Override
        public void run() {
            updateToday();
            invalidate();
            if (mHandler != null) {
                long now = System.currentTimeMillis();
                mHandler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS - now % DateUtils.MINUTE_IN_MILLIS);
            }
        }
    };

    /**
     * One piece of an event in one day column: the whole event in the all-day row, or its part of
     * one day in the hour grid. Grid rects are in content coordinates, where y 0 is midnight less
     * the top padding and does not move with the scroll.
     */
    private static final class EventSegment {
        final Event mEvent;

        final int mDayIndex;

        final RectF mRect = new RectF();

        EventSegment(Event event, int dayIndex) {
            mEvent = event;
            mDayIndex = dayIndex;
        }
    }

    /**
     * Receives the data of the shown week for the day numbers of the header.
     */
    public interface WeekEventChangeListener {
        /**
         * Every array holds one entry per header column, from the first column on.
         *
         * @param isShowRecessInfo whether the days off and working days are marked
         * @param freedays whether the day is a day off
         * @param workdays whether the day is a working day
         * @param localCalNumbers the lunar text of the day, empty for none
         * @param eventDayList the events of the day
         * @param isSubscripHolidayEvents whether the day has a subscribed holiday
         */
        void refreshEvent(boolean isShowRecessInfo, boolean[] freedays, boolean[] workdays,
                String[] localCalNumbers, ArrayList<ArrayList<Event>> eventDayList,
                boolean[] isSubscripHolidayEvents);
    }

    /**
     * Creates a grid of numDays days.
     *
     * @param context the activity
     * @param controller the activity's controller
     * @param viewSwitcher the switcher that holds this view and the next one
     * @param eventLoader the loader of the events, started by the owner
     * @param numDays 1 for the day view, 7 for the week view
     * @param isForPrint whether the grid is drawn for printing only
     */
    public DayView(Context context, CalendarController controller, ViewSwitcher viewSwitcher,
            EventLoader eventLoader, int numDays, boolean isForPrint) {
        super(context);
        mContext = context;
        mResources = context.getResources();
        mController = controller;
        mViewSwitcher = viewSwitcher;
        mEventLoader = eventLoader;
        mNumDays = numDays;
        mIsForPrint = isForPrint;
        mIsArabicLocale = Utils.isArabicLanguage();
        mTimeZone = Utils.getTimeZone(context, null);
        mSelectedDay = new CustTime(mTimeZone);
        mSelectedDay.setToNow();

        mMarginEnd = mResources.getDimensionPixelOffset(R.dimen.day_view_margin_end);
        mHourHeight = mResources.getDimensionPixelSize(R.dimen.day_view_hour_height);
        mAllDayRowHeight = mResources.getDimensionPixelSize(R.dimen.day_view_allday_row_height);
        mGridTopPadding = mResources.getDimensionPixelSize(R.dimen.day_view_grid_top_padding);
        mEventGap = mResources.getDimensionPixelSize(R.dimen.margin_all_event_space);
        mEventRadius = mResources.getDimensionPixelSize(R.dimen.day_view_event_round_radius);
        mEventTextMargin = mResources.getDimensionPixelSize(R.dimen.event_text_horizontal_margin);
        mEventTextSize = mResources.getDimension(R.dimen.day_view_event_text_size);
        mEventTextSizeMin = mResources.getDimension(R.dimen.event_view_text_size_min);
        mAccentColor = Utils.setSystemColor(context, android.R.attr.colorAccent);
        mEventTextColor = mResources.getColor(R.color.color_white, context.getTheme());

        mGridPaint.setColor(mResources.getColor(R.color.calendar_grid_line_inner_horizontal_color,
                context.getTheme()));
        mGridPaint.setStrokeWidth(0f);
        mHourTextPaint.setAntiAlias(true);
        mHourTextPaint.setTextSize(mResources.getDimension(R.dimen.day_view_hour_text_size));
        mHourTextPaint.setColor(Utils.setSystemColor(context, android.R.attr.textColorSecondary));
        mHourTextPaint.setTextAlign(Paint.Align.CENTER);
        mEventPaint.setAntiAlias(true);
        mEventPaint.setStyle(Paint.Style.FILL);
        mEventTextPaint.setAntiAlias(true);
        mEventTextPaint.setTextSize(mEventTextSize);
        mNowLinePaint.setAntiAlias(true);
        mNowLinePaint.setColor(mAccentColor);
        mNowLinePaint.setStrokeWidth(mResources.getDimension(R.dimen.day_view_now_line_width));

        mGestureDetector = new GestureDetector(context, new DayGestureListener());
        mScroller = new OverScroller(context);
        mTouchHelper = new CustomViewTouchHelper(this) {
            @Override
            public void onBarClicked(float x, float y) {
                for (DayViewTimeIntervalModel model : mIntervalModels) {
                    if (model.getRect().contains((int) x, (int) y)) {
                        openEvent(model.getEvent());
                        return;
                    }
                }
            }
        };
        ViewCompat.setAccessibilityDelegate(this, mTouchHelper);
        initHourLabels();
        setSelected(mSelectedDay, false, false);
        setFocusable(true);
    }

    // ---------------------------------------------------------------- days and loading

    /**
     * Shows the days of the given time: that day in the day view, its week in the week view.
     *
     * @param time the day to select
     * @param isScrollToTime whether the grid scrolls to the hour of the time
     * @param isAnimateToday whether the header animates today's circle when time is today
     */
    public void setSelected(CustTime time, boolean isScrollToTime, boolean isAnimateToday) {
        if (time == null) {
            return;
        }
        mSelectedDay.set(time);
        mSelectedDay.normalize(true);
        int selectedJulianDay = mSelectedDay.getJulianDay();
        int offset = mSelectedDay.getWeekDay() + 1 - Utils.getFirstDayOfWeek(mContext);
        if (offset < 0) {
            offset += DAYS_PER_WEEK;
        }
        mWeekStartJulianDay = selectedJulianDay - offset;
        mFirstJulianDay = mNumDays == 1 ? selectedJulianDay : mWeekStartJulianDay;
        updateToday();
        if (isScrollToTime) {
            scrollToMinute(mSelectedDay.getHour() * MINUTES_PER_HOUR);
        }
        computeLayout();
        invalidate();
        if (isAnimateToday && selectedJulianDay == mTodayJulianDay) {
            HeaderNumberView header = getCurrentHeaderView();
            if (header != null) {
                header.startTodayBtAnimator(false);
            }
        }
    }

    public CustTime getSelectedDay() {
        return new CustTime(mSelectedDay);
    }

    /**
     * Links the header of day numbers and shows this view's week in it.
     *
     * @param dayHeaderViewSwitcher the switcher of HeaderNumberViews
     */
    public void setDayHeaderViewSwitcher(ViewSwitcher dayHeaderViewSwitcher) {
        mDayHeaderViewSwitcher = dayHeaderViewSwitcher;
        HeaderNumberView header = getCurrentHeaderView();
        if (header != null) {
            header.setSelectedDay(new CustTime(mSelectedDay));
            header.updateNumbers(mNumDays);
        }
    }

    /**
     * Reads the settings again that may have changed while the screen was away.
     *
     * @param isResetScroll whether the grid scrolls back to its first hour
     */
    public void handleOnResume(boolean isResetScroll) {
        mTimeZone = Utils.getTimeZone(mContext, null);
        mSelectedDay.switchTimezone(mTimeZone);
        initHourLabels();
        AccessibilityManager manager = mContext.getSystemService(AccessibilityManager.class);
        mIsAccessibilityEnabled = manager != null && manager.isEnabled()
                && manager.isTouchExplorationEnabled();
        if (isResetScroll) {
            mIsScrollPositionSet = false;
        }
        setSelected(mSelectedDay, false, false);
        if (isResetScroll && mViewHeight > 0) {
            onSizeChanged(mViewWidth, mViewHeight, mViewWidth, mViewHeight);
            invalidate();
        }
    }

    /**
     * Loads the events of the shown week again and refreshes the current header with them.
     */
    public void reloadEvents() {
        reloadEvents(getCurrentHeaderView(), true, null);
    }

    /**
     * Loads the events of the week of the selected day.
     *
     * @param headerView the header to mark the days of, or null
     * @param isRefreshHeader whether that header gets the loaded events
     * @param callback told the loaded events, or null
     */
    public void reloadEvents(final HeaderNumberView headerView, final boolean isRefreshHeader,
            final DrawPrintView.LoadEventsFinishCallback callback) {
        if (mEventLoader == null) {
            return;
        }
        final ArrayList<Event> events = new ArrayList<>();
        mEventLoader.loadEventsInBackground(DAYS_PER_WEEK, events, mWeekStartJulianDay, new Runnable() {
            @Override
            public void run() {
                mEvents.clear();
                mEvents.addAll(events);
                mIsEventsLoaded = true;
                layoutEvents();
                if (isCurrentView()) {
                    refreshHeaderEvents(getCurrentHeaderView());
                }
                if (isRefreshHeader && headerView != null && headerView != getCurrentHeaderView()) {
                    refreshHeaderEvents(headerView);
                }
                if (callback != null) {
                    callback.onLoadEventsFinish(new ArrayList<>(mEvents));
                }
            }
        }, null);
    }

    /**
     * Sends the shown days as the title to the controller.
     *
     * @param time the selected day
     */
    public void updateTitle(CustTime time) {
        if (mController == null || mIsForPrint) {
            return;
        }
        CustTime start = new CustTime(time == null ? mSelectedDay : time);
        CustTime end = new CustTime(start);
        long flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        if (mNumDays > 1) {
            start.setJulianDay(mFirstJulianDay);
            end.setJulianDay(mFirstJulianDay + mNumDays - 1);
            flags |= DateUtils.FORMAT_NO_MONTH_DAY;
        }
        mController.sendEvent(this, CalendarController.EventType.UPDATE_TITLE, start, end, null,
                -1L, CalendarController.ViewType.CURRENT, flags, null, null);
    }

    /**
     * Redraws every minute from now on, so that the line of the current time moves.
     */
    public void restartCurrentTimeUpdates() {
        if (mHandler == null) {
            mHandler = getHandler() != null ? getHandler() : new Handler();
        }
        mHandler.removeCallbacks(mUpdateCurrentTime);
        mHandler.post(mUpdateCurrentTime);
    }

    /**
     * Stops the updates and ends any edit without saving it.
     */
    public void cleanup() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateCurrentTime);
        }
        if (mRepeatDialog != null && mRepeatDialog.isShowing()) {
            mRepeatDialog.dismiss();
        }
        mScroller.forceFinished(true);
    }

    private void updateToday() {
        CustTime today = new CustTime(mTimeZone);
        today.setToNow();
        mTodayJulianDay = today.getJulianDay();
    }

    private void initHourLabels() {
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(mContext);
        Calendar calendar = Calendar.getInstance();
        for (int hour = 0; hour <= HOURS_PER_DAY; hour++) {
            calendar.set(Calendar.HOUR_OF_DAY, hour % HOURS_PER_DAY);
            calendar.set(Calendar.MINUTE, 0);
            mHourLabels[hour] = timeFormat.format(new Date(calendar.getTimeInMillis()));
        }
    }

    private boolean isCurrentView() {
        return mViewSwitcher == null || mViewSwitcher.getCurrentView() == this;
    }

    private HeaderNumberView getCurrentHeaderView() {
        if (mDayHeaderViewSwitcher != null
                && mDayHeaderViewSwitcher.getCurrentView() instanceof HeaderNumberView) {
            return (HeaderNumberView) mDayHeaderViewSwitcher.getCurrentView();
        }
        return null;
    }

    private DayViewSwitcher getDaySwitcher() {
        return mViewSwitcher instanceof DayViewSwitcher ? (DayViewSwitcher) mViewSwitcher : null;
    }

    /**
     * Gives the header the events, lunar dates of its week.
     */
    private void refreshHeaderEvents(HeaderNumberView header) {
        if (header == null || !mIsEventsLoaded) {
            return;
        }
        int firstDay = header.getFirstVisibleJulianDay();
        boolean[] freedays = new boolean[DAYS_PER_WEEK];
        boolean[] workdays = new boolean[DAYS_PER_WEEK];
        boolean[] subscribedHolidays = new boolean[DAYS_PER_WEEK];
        String[] localNumbers = new String[DAYS_PER_WEEK];
        ArrayList<ArrayList<Event>> dayEvents = new ArrayList<>();
        boolean isShowLunar = Utils.showChinaLunar(mContext);
        LunarCalendar lunarCalendar = isShowLunar ? new LunarCalendar(mContext) : null;
        CustTime day = new CustTime(mTimeZone);
        for (int column = 0; column < DAYS_PER_WEEK; column++) {
            int julianDay = firstDay + (mIsArabicLocale ? DAYS_PER_WEEK - 1 - column : column);
            ArrayList<Event> events = new ArrayList<>();
            for (Event event : mEvents) {
                if (event.startDay <= julianDay && event.endDay >= julianDay) {
                    events.add(event);
                }
            }
            dayEvents.add(events);
            localNumbers[column] = "";
            if (lunarCalendar != null) {
                day.setJulianDay(julianDay);
                lunarCalendar.setLunarDate(day.getYear(), day.getMonth() + 1, day.getMonthDay(), 0);
                String info = lunarCalendar.getChineseInfo();
                localNumbers[column] = info == null ? "" : info;
            }
        }
        header.setIsRefreshed(true);
        header.refreshEvent(false, freedays, workdays, localNumbers, dayEvents, subscribedHolidays);
    }

    /**
     * Brings the header to the selected day after this view changed days on its own.
     *
     * @param isForward whether later days came in
     * @param isAnimate whether the header animates the change
     */
    private void syncHeader(boolean isForward, boolean isAnimate) {
        HeaderNumberView header = getCurrentHeaderView();
        if (header == null) {
            return;
        }
        int selectedJulianDay = mSelectedDay.getJulianDay();
        int firstDay = header.getFirstVisibleJulianDay();
        CustTime selected = new CustTime(mSelectedDay);
        if (selectedJulianDay >= firstDay && selectedJulianDay < firstDay + DAYS_PER_WEEK) {
            header.setSelectedDay(selected);
            if (isAnimate && mNumDays == 1) {
                header.startDateTransitionAnim(isForward, new CustTime(mSelectedDay));
            }
            header.invalidate();
        } else if (mDayHeaderViewSwitcher.getNextView() instanceof HeaderNumberView) {
            HeaderNumberView next = (HeaderNumberView) mDayHeaderViewSwitcher.getNextView();
            next.setSelectedDay(selected);
            next.updateNumbers(mNumDays);
            boolean isMovesLeft = isForward != mIsArabicLocale;
            if (isAnimate) {
                mDayHeaderViewSwitcher.setInAnimation(makeSlide(isMovesLeft ? 1f : -1f, 0f));
                mDayHeaderViewSwitcher.setOutAnimation(makeSlide(0f, isMovesLeft ? -1f : 1f));
            } else {
                mDayHeaderViewSwitcher.setInAnimation(null);
                mDayHeaderViewSwitcher.setOutAnimation(null);
            }
            mDayHeaderViewSwitcher.showNext();
        }
        refreshHeaderEvents(getCurrentHeaderView());
    }

    private static TranslateAnimation makeSlide(float fromX, float toX) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        animation.setDuration(SWITCH_VIEW_DURATION);
        return animation;
    }

    // ---------------------------------------------------------------- geometry

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        mViewWidth = width;
        mViewHeight = height;
        boolean isLandscape = mResources.getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        mTimeAxisWidth = UiUtils.getTimeAxleWidth(mResources, isLandscape, mContext, mIsForPrint);
        mCellWidth = Math.max(0, width - mTimeAxisWidth - mMarginEnd) / (float) mNumDays;
        computeLayout();
        if (!mIsScrollPositionSet && height > 0) {
            mIsScrollPositionSet = true;
            int minute = DEFAULT_FIRST_HOUR * MINUTES_PER_HOUR;
            if (mTodayJulianDay >= mFirstJulianDay && mTodayJulianDay < mFirstJulianDay + mNumDays) {
                CustTime now = new CustTime(mTimeZone);
                now.setToNow();
                minute = Math.max(0, (now.getHour() - 1) * MINUTES_PER_HOUR);
            }
            scrollToMinute(minute);
        }
    }

    private void scrollToMinute(int minute) {
        mViewStartY = clampViewStartY((int) minuteToContentY(minute));
    }

    private int clampViewStartY(int viewStartY) {
        return Math.max(0, Math.min(viewStartY, mMaxViewStartY));
    }

    private float minuteToContentY(int minute) {
        return mGridTopPadding + minute * mHourHeight / (float) MINUTES_PER_HOUR;
    }

    /**
     * The left edge of a day column; the columns run from the right in right-to-left layouts.
     */
    private float columnLeft(int dayIndex) {
        if (mIsArabicLocale) {
            return mViewWidth - mTimeAxisWidth - (dayIndex + 1) * mCellWidth;
        }
        return mTimeAxisWidth + dayIndex * mCellWidth;
    }

    private int dayIndexAt(float x) {
        float offset = mIsArabicLocale ? mViewWidth - mTimeAxisWidth - x : x - mTimeAxisWidth;
        if (mCellWidth <= 0) {
            return 0;
        }
        int index = (int) Math.floor(offset / mCellWidth);
        return Math.max(0, Math.min(index, mNumDays - 1));
    }

    /**
     * Lays the loaded events out: rows of the all-day area, then the pieces of the timed events
     * in their day columns, side by side where they overlap.
     */
    private void computeLayout() {
        mAllDaySegments.clear();
        mTimedSegments.clear();
        int lastDay = mFirstJulianDay + mNumDays - 1;
        int rowCount = 0;
        for (Event event : mEvents) {
            if (event.drawAsAllday() && event.startDay <= lastDay && event.endDay >= mFirstJulianDay) {
                rowCount = Math.max(rowCount, event.getColumn() + 1);
            }
        }
        boolean isFolded = !mIsAllDayExpanded && rowCount > MAX_COLLAPSED_ALLDAY_ROWS;
        int shownRows = isFolded ? MAX_COLLAPSED_ALLDAY_ROWS : rowCount;
        MoreAlldayEvent[] moreEvents = new MoreAlldayEvent[mNumDays];
        for (Event event : mEvents) {
            if (!event.drawAsAllday() || event.startDay > lastDay || event.endDay < mFirstJulianDay) {
                continue;
            }
            int first = Math.max(event.startDay, mFirstJulianDay) - mFirstJulianDay;
            int last = Math.min(event.endDay, lastDay) - mFirstJulianDay;
            if (isFolded && event.getColumn() >= shownRows - 1) {
                for (int index = first; index <= last; index++) {
                    if (moreEvents[index] == null) {
                        moreEvents[index] = new MoreAlldayEvent();
                        moreEvents[index].setJulianDay(mFirstJulianDay + index);
                    }
                    moreEvents[index].addSkipEvent(event);
                }
                continue;
            }
            EventSegment segment = new EventSegment(event, first);
            setAllDayRect(segment.mRect, first, last, event.getColumn());
            mAllDaySegments.add(segment);
        }
        for (int index = 0; index < mNumDays; index++) {
            if (moreEvents[index] != null) {
                EventSegment segment = new EventSegment(moreEvents[index], index);
                setAllDayRect(segment.mRect, index, index, shownRows - 1);
                mAllDaySegments.add(segment);
            }
        }
        mFirstCellHeight = shownRows * mAllDayRowHeight;

        for (Event event : mEvents) {
            if (event.drawAsAllday()) {
                continue;
            }
            int first = Math.max(event.startDay, mFirstJulianDay);
            int last = Math.min(event.endDay, lastDay);
            for (int julianDay = first; julianDay <= last; julianDay++) {
                int startMinute = julianDay == event.startDay ? event.startTime : 0;
                int endMinute = julianDay == event.endDay ? event.endTime : MINUTES_PER_DAY;
                if (endMinute <= startMinute && julianDay != event.startDay) {
                    continue;
                }
                if (endMinute - startMinute < MIN_EVENT_MINUTES) {
                    endMinute = Math.min(MINUTES_PER_DAY, startMinute + MIN_EVENT_MINUTES);
                    startMinute = endMinute - MIN_EVENT_MINUTES;
                }
                EventSegment segment = new EventSegment(event, julianDay - mFirstJulianDay);
                float columnWidth = mCellWidth / Math.max(1, event.getMaxColumns());
                float left = columnLeft(segment.mDayIndex) + event.getColumn() * columnWidth;
                if (mIsArabicLocale) {
                    left = columnLeft(segment.mDayIndex) + mCellWidth
                            - (event.getColumn() + 1) * columnWidth;
                }
                segment.mRect.set(left + mEventGap, minuteToContentY(startMinute) + mEventGap,
                        left + columnWidth - mEventGap, minuteToContentY(endMinute) - mEventGap);
                mTimedSegments.add(segment);
            }
        }
        int contentHeight = mGridTopPadding * 2 + HOURS_PER_DAY * mHourHeight;
        mMaxViewStartY = Math.max(0, contentHeight - (mViewHeight - mFirstCellHeight));
        mViewStartY = clampViewStartY(mViewStartY);
    }

    private void setAllDayRect(RectF rect, int firstIndex, int lastIndex, int row) {
        float left = Math.min(columnLeft(firstIndex), columnLeft(lastIndex));
        float right = Math.max(columnLeft(firstIndex), columnLeft(lastIndex)) + mCellWidth;
        float top = row * mAllDayRowHeight;
        rect.set(left + mEventGap, top + mEventGap, right - mEventGap, top + mAllDayRowHeight - mEventGap);
    }

    public int getCellHeight() {
        return mHourHeight;
    }

    public int getFirstCellHeight() {
        return mFirstCellHeight;
    }

    /**
     * Gets the minute of the day at a height of the view.
     *
     * @param positionY a y in view coordinates
     * @return the minute, below 0 or from 1440 on outside the day
     */
    public int getMinutesFromPositionOfScreen(float positionY) {
        float contentY = positionY - mFirstCellHeight + mViewStartY - mGridTopPadding;
        return (int) (contentY * MINUTES_PER_HOUR / mHourHeight);
    }

    /**
     * Gets the height of the view at which a minute of the day is drawn.
     *
     * @param minute the minute of the day
     * @return the y in view coordinates
     */
    public int getViewSwitcherPositionYFromMinute(int minute) {
        return (int) (mFirstCellHeight - mViewStartY + minuteToContentY(minute));
    }

    /**
     * Gets the left edge of a shown day's column.
     *
     * @param julianDay the day
     * @return the x of the edge; for the day after the last one, its right edge
     */
    public int computeEditEventDayLeftByLeft(int julianDay) {
        return (int) columnLeft(julianDay - mFirstJulianDay);
    }

    /**
     * In right-to-left layouts, gets the left edge of a shown day's column, which is the right
     * edge of the next day's column.
     *
     * @param julianDay the day
     * @return the x of the edge
     */
    public int computeEditEventDayLeftByRight(int julianDay) {
        return (int) columnLeft(julianDay - mFirstJulianDay);
    }

    /**
     * Gets the shown day whose column holds the middle of the event's rect.
     *
     * @param event an event with its rect in view coordinates
     * @param distanceX the last horizontal move
     * @return the Julian day
     */
    public int getClosestDayWithEventByLeft(Event event, int distanceX) {
        return mFirstJulianDay + dayIndexAt((event.left + event.right) / HALF);
    }

    /**
     * The right-to-left form of getClosestDayWithEventByLeft.
     *
     * @param event an event with its rect in view coordinates
     * @param distanceX the last horizontal move
     * @return the Julian day
     */
    public int getClosestDayWithEventByRight(Event event, int distanceX) {
        return mFirstJulianDay + dayIndexAt((event.left + event.right) / HALF);
    }

    public boolean isCanScrollUp() {
        return mViewStartY > 0;
    }

    public boolean isCanScrollDown() {
        return mViewStartY < mMaxViewStartY;
    }

    /**
     * Scrolls the hour grid, as the switcher does while an event is dragged to an edge.
     *
     * @param distanceY the distance, positive to show later hours
     */
    public void scrollDayView(float distanceY) {
        mViewStartY = clampViewStartY((int) (mViewStartY + distanceY));
        invalidate();
    }

    /**
     * Shows a dragged time on the hour axis.
     *
     * @param minute the minute of the day, -1 for none
     */
    public void setDragTime(int minute) {
        mDragTime = minute;
        invalidate();
    }

    public void setIsEditEventMode(boolean isEditEventMode) {
        mIsEditEventMode = isEditEventMode;
        invalidate();
    }

    /**
     * Gets the text margin that fits a rect: the margin while the rect is at least twice as high,
     * else none.
     *
     * @param margin the wanted margin
     * @param height the rect's height
     * @return the margin to use
     */
    public int getMargin(int margin, int height) {
        return height >= margin * 2 ? margin : 0;
    }

    /**
     * Sets the event text size that fits the rect: the smaller size for a rect lower than two
     * lines.
     *
     * @param paint the paint of the text
     * @param rect the rect of the event
     */
    public void setPaintTextSize(Paint paint, Rect rect) {
        paint.setTextSize(mEventTextSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        if (rect.height() < (metrics.descent - metrics.ascent) * 2) {
            paint.setTextSize(mEventTextSizeMin);
        }
        paint.setColor(mEventTextColor);
    }

    /**
     * Lays the text of an event out for its rect.
     *
     * @param event the event
     * @param paint the paint of the text
     * @param rect the rect the text goes into
     * @param isAllDay whether the event lies in the all-day row, which shows one line
     * @param isOnlyTitle whether the location is left out
     * @param isShowTime whether the time comes first
     * @return the layout
     */
    public StaticLayout createEventLayout(Event event, Paint paint, Rect rect, boolean isAllDay,
            boolean isOnlyTitle, boolean isShowTime) {
        StringBuilder text = new StringBuilder();
        if (isShowTime && !isAllDay) {
            text.append(Utils.formatDateRange(mContext, event.startMillis, event.endMillis,
                    DateUtils.FORMAT_SHOW_TIME)).append('\n');
        }
        text.append(getTitle(event));
        if (!isOnlyTitle && !isAllDay && !TextUtils.isEmpty(event.location)) {
            text.append('\n').append(event.location);
        }
        TextPaint textPaint = paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint);
        int width = Math.max(1, rect.width());
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setMaxLines(isAllDay ? 1 : Integer.MAX_VALUE)
                .build();
    }

    private CharSequence getTitle(Event event) {
        return TextUtils.isEmpty(event.title) ? mResources.getString(R.string.no_title_label) : event.title;
    }

    /**
     * Draws the hint of a new event into its rect, used while one is added in the day view.
     *
     * @param paint the paint, in the hint's color
     * @param canvas the canvas
     * @param rect the rect of the new event
     * @param marginTop the top margin of the text
     */
    public void setRectPaint(Paint paint, Canvas canvas, Rect rect, int marginTop) {
        paint.setTextSize(mEventTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        String hint = mResources.getString(R.string.day_view_new_event_hint);
        canvas.drawText(hint, rect.left + mEventTextMargin, rect.top + marginTop - metrics.ascent, paint);
    }

    /**
     * Appends what an event is for accessibility: its title, time and location.
     *
     * @param builder the text to append to
     * @param event the event
     */
    public void appendEventAccessibilityString(StringBuilder builder, Event event) {
        builder.append(getTitle(event));
        builder.append(". ");
        int flags = event.drawAsAllday() ? DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        builder.append(Utils.formatDateRange(mContext, event.startMillis, event.endMillis, flags));
        if (!TextUtils.isEmpty(event.location)) {
            builder.append(". ").append(event.location);
        }
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewStartX == 0) {
            drawContent(canvas, true);
            return;
        }
        // A swipe in progress: this view moved aside and its neighbour next to it.
        canvas.save();
        canvas.translate(-mViewStartX, 0);
        drawContent(canvas, true);
        if (mViewSwitcher != null && mViewSwitcher.getNextView() instanceof DayView) {
            canvas.translate(mViewStartX > 0 ? mViewWidth : -mViewWidth, 0);
            ((DayView) mViewSwitcher.getNextView()).drawContent(canvas, false);
        }
        canvas.restore();
    }

    private void drawContent(Canvas canvas, boolean isSelf) {
        if (isSelf) {
            mTouchHelper.clearVirtualViews();
            mIntervalModels.clear();
        }
        drawAllDayArea(canvas, isSelf);
        canvas.save();
        canvas.clipRect(0, mFirstCellHeight, mViewWidth, mViewHeight);
        canvas.translate(0, mFirstCellHeight - mViewStartY);
        drawHourGrid(canvas);
        drawTimedEvents(canvas, isSelf);
        drawNowLine(canvas);
        canvas.restore();
    }

    private void drawAllDayArea(Canvas canvas, boolean isSelf) {
        if (mFirstCellHeight <= 0) {
            return;
        }
        mHourTextPaint.setColor(Utils.setSystemColor(mContext, android.R.attr.textColorSecondary));
        Paint.FontMetrics metrics = mHourTextPaint.getFontMetrics();
        float labelX = mIsArabicLocale ? mViewWidth - mTimeAxisWidth / HALF : mTimeAxisWidth / HALF;
        canvas.drawText(mResources.getString(R.string.all_day), labelX,
                mAllDayRowHeight / HALF - (metrics.ascent + metrics.descent) / HALF, mHourTextPaint);
        for (EventSegment segment : mAllDaySegments) {
            drawEvent(canvas, segment, 0, isSelf);
        }
        canvas.drawLine(0, mFirstCellHeight, mViewWidth, mFirstCellHeight, mGridPaint);
    }

    private void drawHourGrid(Canvas canvas) {
        float gridLeft = mIsArabicLocale ? mMarginEnd : mTimeAxisWidth;
        float gridRight = mIsArabicLocale ? mViewWidth - mTimeAxisWidth : mViewWidth - mMarginEnd;
        float labelX = mIsArabicLocale ? mViewWidth - mTimeAxisWidth / HALF : mTimeAxisWidth / HALF;
        Paint.FontMetrics metrics = mHourTextPaint.getFontMetrics();
        float textOffset = -(metrics.ascent + metrics.descent) / HALF;
        float dragY = mDragTime >= 0 ? minuteToContentY(mDragTime) : -1;
        float textHeight = metrics.descent - metrics.ascent;
        mHourTextPaint.setColor(Utils.setSystemColor(mContext, android.R.attr.textColorSecondary));
        for (int hour = 0; hour <= HOURS_PER_DAY; hour++) {
            float y = minuteToContentY(hour * MINUTES_PER_HOUR);
            canvas.drawLine(gridLeft, y, gridRight, y, mGridPaint);
            if (dragY < 0 || Math.abs(dragY - y) > textHeight) {
                canvas.drawText(mHourLabels[hour], labelX, y + textOffset, mHourTextPaint);
            }
        }
        for (int index = 0; index <= mNumDays; index++) {
            float x = mIsArabicLocale ? mViewWidth - mTimeAxisWidth - index * mCellWidth
                    : mTimeAxisWidth + index * mCellWidth;
            canvas.drawLine(x, minuteToContentY(0), x, minuteToContentY(MINUTES_PER_DAY), mGridPaint);
        }
        if (dragY >= 0) {
            CustTime time = new CustTime(mTimeZone);
            time.setJulianDay(mFirstJulianDay);
            time.setHour(mDragTime / MINUTES_PER_HOUR);
            time.setMinute(mDragTime % MINUTES_PER_HOUR);
            long millis = time.toMillis(false);
            String label = Utils.formatDateRange(mContext, millis, millis, DateUtils.FORMAT_SHOW_TIME);
            mHourTextPaint.setColor(mAccentColor);
            canvas.drawText(label, labelX, dragY + textOffset, mHourTextPaint);
        }
    }

    private void drawTimedEvents(Canvas canvas, boolean isSelf) {
        for (EventSegment segment : mTimedSegments) {
            if (isEditedEvent(segment.mEvent)) {
                continue;
            }
            drawEvent(canvas, segment, mFirstCellHeight - mViewStartY, isSelf);
        }
    }

    /**
     * Draws one event piece; offsetY turns its rect into view coordinates for the accessibility
     * items.
     */
    private void drawEvent(Canvas canvas, EventSegment segment, int offsetY, boolean isSelf) {
        Event event = segment.mEvent;
        RectF rect = segment.mRect;
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        boolean isMore = event instanceof MoreAlldayEvent;
        boolean isDeclined = event.selfAttendeeStatus == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
        int color = isMore ? mResources.getColor(R.color.calendar_grid_line_inner_horizontal_color,
                mContext.getTheme()) : event.color;
        mEventPaint.setColor(isDeclined ? Utils.getDeclinedColorFromColor(color) : color);
        canvas.drawRoundRect(rect, mEventRadius, mEventRadius, mEventPaint);

        Rect textRect = new Rect((int) rect.left + mEventTextMargin, (int) rect.top,
                (int) rect.right - mEventTextMargin, (int) rect.bottom);
        if (textRect.width() <= 0) {
            return;
        }
        setPaintTextSize(mEventTextPaint, textRect);
        if (isDeclined) {
            mEventTextPaint.setAlpha(DECLINED_TEXT_ALPHA);
        }
        if (isMore) {
            mEventTextPaint.setColor(Utils.setSystemColor(mContext, android.R.attr.textColorPrimary));
            String more = mResources.getString(R.string.day_view_more_allday_events,
                    ((MoreAlldayEvent) event).getSkipEvents().size());
            Paint.FontMetrics metrics = mEventTextPaint.getFontMetrics();
            canvas.drawText(more, textRect.left, textRect.centerY() - (metrics.ascent + metrics.descent) / HALF,
                    mEventTextPaint);
        } else {
            boolean isAllDayRow = offsetY == 0 && event.drawAsAllday();
            StaticLayout layout = createEventLayout(event, mEventTextPaint, textRect, isAllDayRow,
                    false, false);
            canvas.save();
            canvas.clipRect(rect);
            int top = isAllDayRow ? textRect.centerY() - layout.getHeight() / 2 : textRect.top;
            canvas.translate(textRect.left, top);
            layout.draw(canvas);
            canvas.restore();
        }
        if (isSelf && mIsAccessibilityEnabled && !isMore) {
            Rect viewRect = new Rect((int) rect.left, (int) rect.top + offsetY, (int) rect.right,
                    (int) rect.bottom + offsetY);
            StringBuilder description = new StringBuilder();
            appendEventAccessibilityString(description, event);
            mTouchHelper.addItem(description.toString(), viewRect.left, viewRect.top, viewRect.right,
                    viewRect.bottom);
            mIntervalModels.add(new DayViewTimeIntervalModel(viewRect, event));
        }
    }

    private void drawNowLine(Canvas canvas) {
        int index = mTodayJulianDay - mFirstJulianDay;
        if (index < 0 || index >= mNumDays || mIsForPrint) {
            return;
        }
        CustTime now = new CustTime(mTimeZone);
        now.setToNow();
        float y = minuteToContentY(now.getHour() * MINUTES_PER_HOUR + now.getMinute());
        float left = columnLeft(index);
        canvas.drawLine(left, y, left + mCellWidth, y, mNowLinePaint);
        canvas.drawCircle(mIsArabicLocale ? left + mCellWidth : left, y,
                mNowLinePaint.getStrokeWidth() * HALF, mNowLinePaint);
    }

    private boolean isEditedEvent(Event event) {
        DayViewSwitcher switcher = getDaySwitcher();
        Event selected = switcher == null ? null : switcher.getSelectEvent();
        return mIsEditEventMode && !mIsAddingEvent && selected != null && selected.id == event.id
                && selected.originalStartMillis == event.originalStartMillis;
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (mTouchHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsForPrint) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onTouchEnd();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mViewStartY = clampViewStartY(mScroller.getCurrY());
            updateEditEventRect();
            postInvalidateOnAnimation();
        }
    }

    private void onTouchEnd() {
        if (mTouchMode == TOUCH_MODE_HSCROLL) {
            boolean isGotoNext = Math.abs(mViewStartX) > mViewWidth / HALF;
            switchViews(isGotoNext, mViewStartX > 0, mViewStartX, mViewWidth, 0f, SWITCH_VIEW_DURATION);
        }
        mTouchMode = TOUCH_MODE_INITIAL_STATE;
    }

    /**
     * Follows a horizontal drag of the header, which moves the days by whole weeks.
     *
     * @param e1 the down event
     * @param e2 the current event
     * @param deltaX the distance since the last call, positive when the finger moves left
     * @param deltaY unused, the header only scrolls sideways
     * @param scrollMode TOUCH_MODE_DOWN for the first call of a drag, else the horizontal mode
     */
    public void doScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY, int scrollMode) {
        mIsHeaderDriven = true;
        if (mIsStartingScroll || scrollMode == TOUCH_MODE_DOWN) {
            mIsStartingScroll = false;
            mViewStartX = 0;
            mPreviousDirection = 0;
            mPreparedDirection = 0;
        }
        mTouchMode = TOUCH_MODE_HSCROLL;
        scrollHorizontally(deltaX);
    }

    /**
     * Switches after a fling on the header; the header has moved itself already.
     *
     * @param e1 the down event
     * @param e2 the up event
     * @param velocityX the horizontal speed
     * @param velocityY the vertical speed
     */
    public void doFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mIsHeaderDriven = true;
        if (e1 == null || e2 == null) {
            return;
        }
        mTouchMode = TOUCH_MODE_INITIAL_STATE;
        switchViews(true, e2.getX() - e1.getX() < 0, mViewStartX, mViewWidth, velocityX, -1L);
        mViewStartX = 0;
    }

    private void scrollHorizontally(float deltaX) {
        mViewStartX += (int) deltaX;
        if (mViewStartX != 0) {
            int direction = mViewStartX > 0 ? 1 : -1;
            if (direction != mPreviousDirection) {
                initNextView(-mViewStartX);
                mPreviousDirection = direction;
            }
        }
        invalidate();
    }

    /**
     * Whether the next days in that direction lie within the years the calendar shows.
     *
     * @param isMovesLeft whether the content would move left
     * @return true when the switch may happen
     */
    public boolean canSwitchView(boolean isMovesLeft) {
        CustTime day = getNeighbourDay(isMovesLeft);
        return day.getYear() >= MIN_YEAR && day.getYear() <= MAX_YEAR;
    }

    private CustTime getNeighbourDay(boolean isMovesLeft) {
        boolean isForward = isMovesLeft != mIsArabicLocale;
        int step = mIsHeaderDriven ? DAYS_PER_WEEK : mNumDays;
        CustTime day = new CustTime(mSelectedDay);
        day.setJulianDay(mSelectedDay.getJulianDay() + (isForward ? step : -step));
        day.normalize(true);
        return day;
    }

    /**
     * Prepares the switcher's other view with the days next to these.
     *
     * @param deltaX below 0 when the content moves left, which brings the right neighbour in
     * @return whether later days were prepared
     */
    public boolean initNextView(int deltaX) {
        if (mViewSwitcher == null || !(mViewSwitcher.getNextView() instanceof DayView)) {
            return false;
        }
        boolean isMovesLeft = deltaX < 0;
        DayView next = (DayView) mViewSwitcher.getNextView();
        next.mViewStartY = mViewStartY;
        next.mIsScrollPositionSet = true;
        next.mIsEditEventMode = false;
        next.mViewStartX = 0;
        next.mIsAllDayExpanded = mIsAllDayExpanded;
        next.setSelected(getNeighbourDay(isMovesLeft), false, false);
        next.layout(getLeft(), getTop(), getRight(), getBottom());
        next.reloadEvents(null, false, null);
        mPreparedDirection = isMovesLeft ? 1 : -1;
        return isMovesLeft != mIsArabicLocale;
    }

    /**
     * Shows the prepared neighbour, or moves this view back into place.
     *
     * @param isGotoNext whether the neighbour comes in
     * @param isMovesLeft whether the content moves left
     * @param startX the offset the content has moved already
     * @param width the width of the view
     * @param velocity the horizontal speed
     * @param time the length of the slide; below 0 when the header drives the switch and has
     *             moved itself already
     * @return the view shown afterwards
     */
    public DayView switchViews(boolean isGotoNext, boolean isMovesLeft, float startX, float width,
            float velocity, long time) {
        mTouchMode = TOUCH_MODE_INITIAL_STATE;
        boolean isHeaderDriven = time < 0;
        if (!isGotoNext || mViewSwitcher == null || !canSwitchView(isMovesLeft)) {
            mViewStartX = 0;
            mPreparedDirection = 0;
            mIsHeaderDriven = false;
            invalidate();
            return this;
        }
        if (mPreparedDirection != (isMovesLeft ? 1 : -1)) {
            initNextView(isMovesLeft ? -1 : 1);
        }
        boolean isForward = isMovesLeft != mIsArabicLocale;
        float progress = width <= 0 ? 0f : Math.min(1f, Math.abs(startX) / width);
        TranslateAnimation inAnimation = makeSlide(isMovesLeft ? 1f - progress : progress - 1f, 0f);
        TranslateAnimation outAnimation = makeSlide(isMovesLeft ? -progress : progress,
                isMovesLeft ? -1f : 1f);
        long duration = time > 0 ? time : SWITCH_VIEW_DURATION;
        inAnimation.setDuration(duration);
        outAnimation.setDuration(duration);
        mViewSwitcher.setInAnimation(inAnimation);
        mViewSwitcher.setOutAnimation(outAnimation);
        mViewStartX = 0;
        mPreparedDirection = 0;
        mIsHeaderDriven = false;
        mViewSwitcher.showNext();
        DayView view = (DayView) mViewSwitcher.getCurrentView();
        view.onSwitchedIn(isForward, !isHeaderDriven);
        return view;
    }

    /**
     * Takes over as the current view after a switch.
     */
    private void onSwitchedIn(boolean isForward, boolean isSyncHeader) {
        mViewStartX = 0;
        requestFocus();
        restartCurrentTimeUpdates();
        if (mController != null) {
            mController.setTime(mSelectedDay.toMillis(false));
        }
        updateTitle(mSelectedDay);
        if (isSyncHeader) {
            syncHeader(isForward, true);
            if (mController != null) {
                mController.sendEvent(this, CalendarController.EventType.UPDATE_TODAY_BUTTON,
                        mSelectedDay.getJulianDay() != mTodayJulianDay,
                        mNumDays == 1 ? CalendarController.ViewType.DAY : CalendarController.ViewType.WEEK);
            }
        } else {
            refreshHeaderEvents(getCurrentHeaderView());
        }
    }

    /**
     * Moves to a day without a slide and brings the header along.
     *
     * @param time the day
     * @param isAnimateToday whether today's circle in the header is animated
     */
    public void goTo(CustTime time, boolean isAnimateToday) {
        int oldWeekStart = mWeekStartJulianDay;
        setSelected(time, false, isAnimateToday);
        syncHeader(mSelectedDay.getJulianDay() > mFirstJulianDay, false);
        updateTitle(mSelectedDay);
        if (oldWeekStart != mWeekStartJulianDay || !mIsEventsLoaded) {
            reloadEvents();
        }
    }

    private class DayGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            mTouchMode = TOUCH_MODE_DOWN;
            mViewStartX = 0;
            mPreviousDirection = 0;
            mPreparedDirection = 0;
            mIsHeaderDriven = false;
            mScroller.forceFinished(true);
            DayViewSwitcher switcher = getDaySwitcher();
            mIsTapToEndEdit = switcher != null && switcher.getSelectEvent() != null;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null) {
                return false;
            }
            if (mTouchMode == TOUCH_MODE_DOWN) {
                float totalX = Math.abs(e1.getX() - e2.getX());
                float totalY = Math.abs(e1.getY() - e2.getY());
                // Days are not swiped while an event is edited or added on them.
                mTouchMode = totalX > totalY && !isEditingEvent() ? TOUCH_MODE_HSCROLL : TOUCH_MODE_VSCROLL;
                mIsTapToEndEdit = false;
            }
            if (mTouchMode == TOUCH_MODE_HSCROLL) {
                scrollHorizontally(distanceX);
            } else if (mTouchMode == TOUCH_MODE_VSCROLL) {
                mViewStartY = clampViewStartY((int) (mViewStartY + distanceY));
                updateEditEventRect();
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) {
                return false;
            }
            if (mTouchMode == TOUCH_MODE_HSCROLL) {
                mTouchMode = TOUCH_MODE_INITIAL_STATE;
                switchViews(true, e2.getX() < e1.getX(), mViewStartX, mViewWidth, velocityX,
                        SWITCH_VIEW_DURATION);
            } else if (mTouchMode == TOUCH_MODE_VSCROLL) {
                mTouchMode = TOUCH_MODE_INITIAL_STATE;
                mScroller.fling(0, mViewStartY, 0, (int) -velocityY, 0, 0, 0, mMaxViewStartY);
                postInvalidateOnAnimation();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            onTap(event.getX(), event.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (mTouchMode == TOUCH_MODE_DOWN && !mIsTapToEndEdit) {
                startEditEvent(event.getX(), event.getY());
            }
        }
    }

    private EventSegment findSegment(float x, float y) {
        if (y < mFirstCellHeight) {
            for (int index = mAllDaySegments.size() - 1; index >= 0; index--) {
                EventSegment segment = mAllDaySegments.get(index);
                if (segment.mRect.contains(x, y)) {
                    return segment;
                }
            }
            return null;
        }
        float contentY = y - mFirstCellHeight + mViewStartY;
        for (int index = mTimedSegments.size() - 1; index >= 0; index--) {
            EventSegment segment = mTimedSegments.get(index);
            if (segment.mRect.contains(x, contentY)) {
                return segment;
            }
        }
        return null;
    }

    private void onTap(float x, float y) {
        if (mIsTapToEndEdit) {
            // A tap beside the event being edited or added ends that.
            mIsTapToEndEdit = false;
            finishEditing();
            return;
        }
        EventSegment segment = findSegment(x, y);
        if (segment != null) {
            if (segment.mEvent instanceof MoreAlldayEvent) {
                mIsAllDayExpanded = true;
                computeLayout();
                invalidate();
            } else {
                openEvent(segment.mEvent);
            }
            return;
        }
        if (y < mFirstCellHeight) {
            if (mIsAllDayExpanded) {
                mIsAllDayExpanded = false;
                computeLayout();
                invalidate();
            }
            return;
        }
        boolean isInGrid = mIsArabicLocale ? x < mViewWidth - mTimeAxisWidth : x > mTimeAxisWidth;
        int minute = getMinutesFromPositionOfScreen(y);
        if (isInGrid && minute >= 0 && minute < MINUTES_PER_DAY) {
            startAddingEvent(mFirstJulianDay + dayIndexAt(x), minute / MINUTES_PER_HOUR * MINUTES_PER_HOUR);
        }
    }

    /**
     * Opens an event's details, in the right pane when the host shows one.
     */
    private void openEvent(Event event) {
        if (mController == null || mIsForPrint) {
            return;
        }
        mClickedEvent = event;
        if (event.id == 0L) {
            // A holiday has no row of its own; the details screen reads its name and day here.
            ControllerSaveData saveData = new ControllerSaveData();
            saveData.setTitle(event.title);
            saveData.setStartDay(event.startDay);
            mController.setSaveData(saveData);
        }
        SimpleEvent simpleEvent = new SimpleEvent();
        simpleEvent.setId(event.id);
        simpleEvent.setSelectMillis(event.startMillis);
        simpleEvent.setIsBirthday(event.isBirthday);
        simpleEvent.setIsAllDay(event.allDay);
        CalendarController.EventInfo info = mController.handleInfo(
                CalendarController.EventType.VIEW_EVENT, simpleEvent, event.startMillis, event.endMillis);
        info.copyCompatibleFrom(event);
        mController.sendEventRelatedEvent(this, info, CalendarController.ViewType.CURRENT, 0);
    }

    /**
     * Gets the event opened last.
     *
     * @return the event, or null
     */
    public Event getClickedEvent() {
        return mClickedEvent;
    }

    // ---------------------------------------------------------------- editing

    private void setEventRect(Event event, int dayIndex) {
        event.left = columnLeft(dayIndex) + 1;
        event.right = columnLeft(dayIndex) + mCellWidth - 1;
        event.top = getViewSwitcherPositionYFromMinute(event.startTime) - 1;
        event.bottom = Math.max(getViewSwitcherPositionYFromMinute(event.endTime) - 1,
                event.top + mHourHeight * MIN_EVENT_MINUTES / (float) MINUTES_PER_HOUR);
    }

    private Rect toRect(Event event) {
        return new Rect((int) event.left, (int) event.top, (int) event.right, (int) event.bottom);
    }

    /**
     * Lets a long-pressed timed event be dragged: the switcher draws and moves a copy of it.
     */
    private void startEditEvent(float x, float y) {
        DayViewSwitcher switcher = getDaySwitcher();
        EventSegment segment = y < mFirstCellHeight ? null : findSegment(x, y);
        if (switcher == null || segment == null) {
            return;
        }
        Event event = segment.mEvent;
        if (event.drawAsAllday() || event.startDay != event.endDay || event.id <= 0
                || event.isBirthday || !event.isCanModify) {
            return;
        }
        Event copy = Event.newInstance();
        event.copyTo(copy);
        setEventRect(copy, segment.mDayIndex);
        mIsAddingEvent = false;
        switcher.setSelectEvent(null);
        switcher.setAddingEvent(false);
        switcher.setNumDays(mNumDays);
        switcher.setRoundRectRadius(mEventRadius);
        switcher.setSelectEvent(copy);
        switcher.setEventLayout(createEventLayout(copy, mEventTextPaint, toRect(copy), false, false, true));
        setIsEditEventMode(true);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        switcher.invalidate();
    }

    /**
     * Offers a new one-hour event at a tapped empty hour; a tap on it opens the editor.
     */
    private void startAddingEvent(int julianDay, int startMinute) {
        DayViewSwitcher switcher = getDaySwitcher();
        if (switcher == null || mController == null) {
            return;
        }
        Event event = Event.newInstance();
        event.id = -1L;
        event.title = "";
        event.color = mAccentColor;
        setNewEventTime(event, julianDay, Math.min(startMinute, MINUTES_PER_DAY - MINUTES_PER_HOUR));
        setEventRect(event, julianDay - mFirstJulianDay);
        mIsAddingEvent = true;
        switcher.setSelectEvent(null);
        switcher.setAddingEvent(true);
        switcher.setNumDays(mNumDays);
        switcher.setRoundRectRadius(mEventRadius);
        switcher.setSelectEvent(event);
        switcher.setEventLayout(createEventLayout(event, mEventTextPaint, toRect(event), false, true, false));
        switcher.invalidate();
    }

    private void setNewEventTime(Event event, int julianDay, int startMinute) {
        CustTime time = new CustTime(mTimeZone);
        time.setJulianDay(julianDay);
        time.setHour(startMinute / MINUTES_PER_HOUR);
        time.setMinute(startMinute % MINUTES_PER_HOUR);
        time.setMillsecond(0);
        event.setNewEvent(julianDay, time.toMillis(false), startMinute);
        event.originalStartDay = event.startDay;
        event.originalEndDay = event.endDay;
        event.originalStartTime = event.startTime;
        event.originalEndTime = event.endTime;
        event.originalStartMillis = event.startMillis;
        event.originalEndMillis = event.endMillis;
    }

    /**
     * Moves the offered new event to a day tapped in the header, keeping its hours.
     *
     * @param julianDay the day
     */
    public void updateCreateScheduleArea(int julianDay) {
        DayViewSwitcher switcher = getDaySwitcher();
        Event event = switcher == null ? null : switcher.getSelectEvent();
        int dayIndex = julianDay - mFirstJulianDay;
        if (!mIsAddingEvent || event == null || dayIndex < 0 || dayIndex >= mNumDays) {
            return;
        }
        setNewEventTime(event, julianDay, event.startTime);
        setEventRect(event, dayIndex);
        switcher.invalidate();
    }

    /**
     * Opens the editor for the offered new event with its times.
     *
     * @param event the tap on it
     * @param isAllDay whether the new event lasts all day
     */
    public void clickOnNewEventArea(MotionEvent event, boolean isAllDay) {
        DayViewSwitcher switcher = getDaySwitcher();
        Event newEvent = switcher == null ? null : switcher.getSelectEvent();
        if (newEvent == null || mController == null) {
            return;
        }
        CustTime start = new CustTime(mTimeZone);
        start.set(newEvent.startMillis);
        CustTime end = new CustTime(mTimeZone);
        end.set(newEvent.endMillis);
        mController.sendEvent(this, CalendarController.EventType.CREATE_EVENT, start, end, null, -1L,
                CalendarController.ViewType.CURRENT,
                isAllDay ? CalendarController.EventInfo.EXTRA_ALL_DAY : 0L, null, null);
        // The switcher still works on the event while it finishes this touch.
        post(new Runnable() {
            @Override
            public void run() {
                exitEditMode();
            }
        });
    }

    /**
     * Keeps the dragged copy on its times after the grid scrolled under it.
     */
    private void updateEditEventRect() {
        DayViewSwitcher switcher = getDaySwitcher();
        Event event = switcher == null ? null : switcher.getSelectEvent();
        if (event == null) {
            return;
        }
        float height = event.bottom - event.top;
        event.top = getViewSwitcherPositionYFromMinute(event.startTime) - 1;
        event.bottom = event.top + height;
        switcher.invalidate();
    }

    private void finishEditing() {
        DayViewSwitcher switcher = getDaySwitcher();
        if (switcher == null || switcher.getSelectEvent() == null) {
            exitEditMode();
            return;
        }
        if (mIsAddingEvent) {
            exitEditMode();
            return;
        }
        switcher.doSave();
    }

    private void exitEditMode() {
        DayViewSwitcher switcher = getDaySwitcher();
        if (switcher != null) {
            switcher.setSelectEvent(null);
            switcher.setAddingEvent(false);
            switcher.setEventLayout(null);
            switcher.invalidate();
        }
        mIsAddingEvent = false;
        mDragTime = -1;
        setIsEditEventMode(false);
    }

    /**
     * Whether an event is being edited or added.
     *
     * @return true while the switcher holds one
     */
    public boolean isEditingEvent() {
        DayViewSwitcher switcher = getDaySwitcher();
        return switcher != null && switcher.getSelectEvent() != null;
    }

    /**
     * Ends an edit or a new event without saving.
     */
    public void clearEventEditState() {
        if (mRepeatDialog != null && mRepeatDialog.isShowing()) {
            mRepeatDialog.dismiss();
        }
        exitEditMode();
    }

    /**
     * Saves the new time of the edited event and ends the edit.
     *
     * @return false when the time could not be saved, or a repeating event waits for the choice
     *         of the instances to change
     */
    public boolean doSave() {
        DayViewSwitcher switcher = getDaySwitcher();
        Event event = switcher == null ? null : switcher.getSelectEvent();
        if (event == null) {
            return true;
        }
        if (mIsAddingEvent || !event.isChanged) {
            exitEditMode();
            return true;
        }
        if (!TextUtils.isEmpty(event.rRule)) {
            saveRepeatedEvent();
            return false;
        }
        boolean isSaved = saveEventTime(event, MODIFY_ALL);
        if (isSaved) {
            applyNewTime(event);
        }
        exitEditMode();
        return isSaved;
    }

    /**
     * Asks which instances of the dragged repeating event take the new time, and saves them.
     */
    public void saveRepeatedEvent() {
        DayViewSwitcher switcher = getDaySwitcher();
        if (switcher == null || switcher.getSelectEvent() == null
                || (mRepeatDialog != null && mRepeatDialog.isShowing())) {
            return;
        }
        final int[] modifications = {MODIFY_SELECTED, MODIFY_ALL_FOLLOWING, MODIFY_ALL};
        String[] items = {
                mResources.getString(R.string.day_view_modify_selected),
                mResources.getString(R.string.day_view_modify_all_following),
                mResources.getString(R.string.day_view_modify_all)
        };
        mRepeatDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.day_view_modify_repeating_title)
                .setItems(items, (dialog, which) -> {
                    Event selected = switcher.getSelectEvent();
                    if (selected != null && saveEventTime(selected, modifications[which])) {
                        applyNewTime(selected);
                    }
                    exitEditMode();
                })
                .setOnCancelListener(dialog -> restoreEditEvent())
                .create();
        mRepeatDialog.show();
    }

    /**
     * Puts the dragged copy back on its original time.
     */
    private void restoreEditEvent() {
        DayViewSwitcher switcher = getDaySwitcher();
        Event event = switcher == null ? null : switcher.getSelectEvent();
        if (event == null) {
            return;
        }
        switcher.restoreEditEvent();
        event.isChanged = false;
        int dayIndex = Math.max(0, Math.min(event.startDay - mFirstJulianDay, mNumDays - 1));
        setEventRect(event, dayIndex);
        switcher.invalidate();
    }

    /**
     * Saves an event's new start and end through the editor's helper, which writes them to the
     * provider in the background.
     *
     * @param event the event with its new times
     * @param modifyWhich which instances of a repeating event change
     * @return whether the save was started
     */
    private boolean saveEventTime(Event event, int modifyWhich) {
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id);
        CalendarEventModel originalModel = new CalendarEventModel();
        CalendarEventModel model = new CalendarEventModel();
        try (Cursor cursor = resolver.query(uri, EditEventHelper.getEventExtProjection(), null, null,
                null)) {
            if (cursor == null || cursor.getCount() != 1) {
                Log.warning(TAG, "saveEventTime: the event is gone");
                return false;
            }
            EditEventHelper.setModelFromCursor(originalModel, cursor, mContext);
            EditEventHelper.setModelFromCursor(model, cursor, mContext);
        }
        if (originalModel.mIsHasAlarm) {
            try (Cursor cursor = resolver.query(CalendarContract.Reminders.CONTENT_URI,
                    REMINDERS_PROJECTION, EditEventHelper.REMINDERS_WHERE,
                    new String[] {String.valueOf(event.id)}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    CalendarEventModel.ReminderEntry reminder = CalendarEventModel.ReminderEntry.valueOf(
                            cursor.getInt(1), cursor.getInt(2));
                    originalModel.mReminders.add(reminder);
                    model.mReminders.add(reminder);
                }
            }
        }
        originalModel.mUri = uri.toString();
        model.mUri = uri.toString();
        model.mOriginalStart = event.originalStartMillis;
        model.mOriginalEnd = event.originalEndMillis;
        model.mIsFirstEventInSeries = event.originalStartMillis == originalModel.mStart;
        model.mStart = event.startMillis;
        model.mEnd = event.endMillis;
        if (modifyWhich == MODIFY_SELECTED && !TextUtils.isEmpty(model.mRrule)) {
            // The moved instance becomes an exception of its series, which does not repeat.
            model.mRrule = null;
            model.mOriginalSyncId = model.mSyncId;
            model.mOriginalId = model.mId;
        }
        event.model = model;
        event.originalModel = originalModel;
        return new EditEventHelper(mContext, null).saveEvent(model, originalModel, modifyWhich,
                MODIFY_SELECTED);
    }

    /**
     * Shows the saved time at once, before the provider's change reloads the events.
     */
    private void applyNewTime(Event edited) {
        for (Event event : mEvents) {
            if (event.id == edited.id && event.originalStartMillis == edited.originalStartMillis) {
                event.startDay = edited.startDay;
                event.endDay = edited.endDay;
                event.startTime = edited.startTime;
                event.endTime = edited.endTime;
                event.startMillis = edited.startMillis;
                event.endMillis = edited.endMillis;
            }
        }
        layoutEvents();
    }

    /**
     * Orders the events, places the overlapping ones side by side and lays them out again.
     */
    private void layoutEvents() {
        Collections.sort(mEvents);
        Event.computePositions(mEvents, MIN_EVENT_MINUTES * DateUtils.MINUTE_IN_MILLIS);
        computeLayout();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        cleanup();
        super.onDetachedFromWindow();
    }
}
