/*
 * Draws a scrollable list of calendar events onto a Canvas, and is marked for use inside
 * RemoteViews. Each row shows a time column, a coloured account chip, a title and an optional
 * location, with separator lines between rows. Events arrive through setEvent; each onDraw first
 * recomputes row sizes in initParam, then paints the pressed-row highlight, the rows and, when the
 * list is empty, a centred message, or only a lock icon and text when setShouldLock(true) was
 * called. Drawing, highlight and hover hit-testing all use the same row heights:
 * mEventCellOneLineHight for one-line all-day rows and mEventCellHight otherwise. Scrolling runs
 * through an OverScroller that computeScroll applies, and hover events produce spoken text when
 * touch exploration is on.
 */
package com.android.calendar.mycalendar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.OverScroller;
import android.widget.RemoteViews;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;

import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ViewClick so a surrounding switch view can push the tapped row (setRowAndColumn), the
 * press state (setDownFlag) and redraw requests (update) into this view.
 */
@RemoteViews.RemoteView
public class CalendarEventView extends View implements CalendarSwitchView.ViewClick {
    /**
     * Stroke width in pixels given to mGridLinePaint in init.
     */
    private static final float GRID_LINE_INNER_WIDTH = 2.0f;
    private static final int OPPOSITE = -1;
    /**
     * Pixel offset above and below the centre baseline used when drawAllDayString splits the
     * all-day label over two lines; for a baseline of 100 the lines land at 75 and 125.
     */
    private static final int SUIT_OFF_SET = 25;
    private static final String TAG = "CalendarEventView";
    private static final int TIME_Y = 1;
    private float mAllDayEventLocationTextSize;
    private float mAllDayEventTitleTextSize;
    private String mAllDayStr;
    private String mStartStr;
    private String mEndStr;
    private float mNoEventSize;
    private Context mContext;
    /**
     * Total content height, recomputed on every draw as the sum of all row heights plus 2px per
     * row; smoothScrollBy subtracts the view height from it to get the maximum scroll.
     */
    protected float mEventAreaAllEventHeight;
    Paint mColorChipPaint;
    private float mEventCardAccountRectHeight;
    private int mEventCardAccountRectWidth;
    private int mEventCardPaddingLeftOrRight;
    /**
     * Height of rows that are not one-line all-day rows; initParam sets it to the full view height
     * in landscape and to a dimension resource otherwise.
     */
    private float mEventCellHight;
    private float mEventCellOneLineHight;
    private float mEventLineSpacing;
    private float mEventTimeLineSpacing;
    private float mEventTitleMarginToAccountRect;
    private boolean mIsAccessibilityEnabled;
    private boolean mIsArabicLocale;
    private boolean mIsLand;
    /**
     * Maximum vertical scroll offset, written by smoothScrollBy and used as the upper bound of
     * fling, so a fling before any smoothScrollBy call is limited to 0.
     */
    protected int mMaxDestincy;
    private Resources mResources;
    /**
     * Largest content height seen when the last row was drawn; drawEvent compares it with the
     * current total to detect that the list got shorter.
     */
    private float mTempAllEventHeight;
    private float mTimeAreaWidth;
    private float mTimeAxleTimeTextSize;
    private int mSelectEventBackground;
    private ArrayList<WidgetSimpleEvent> mAllEvents;
    private Paint mGridLinePaint;
    private Bitmap mEventListLine;
    private static final int MAX_COUNT = 3;
    private static final int STRING_BUILDER_NORMAL_LENGTH = 100;
    private boolean mIsDownFlag;
    /**
     * Index of the pressed row, -1 when none; only painted while mIsDownFlag is true and the index
     * is within the event list.
     */
    private int mHighLightRow;
    GregorianCalendar mCalendar;
    /**
     * Time pattern built by setTimeFormat: "kk:mm" or "h:mm" with the colon replaced by the
     * separator the system time format uses.
     */
    private String mFormatTime;
    private static final int TIME_X = 0;
    /**
     * Regex group holding the hour/minute separator in setTimeFormat; the same value 3 is also
     * passed as the last argument of calculateTextBaseline elsewhere.
     */
    private static final int TIME_MATCHER_GROUP = 3;
    private int mDeclinedColor;
    /**
     * Time zone id used for formatting and same-day checks; null until setZone is called or
     * getStartStr/getEndStr fill it from the app setting.
     */
    private String mTimeZone;
    private int mEventColorShipViewRadium;
    private int mPaddingM;
    private int mPrimaryColor;
    private int mSecondaryColor;
    private int mReduceStep;
    private int mMinTextSize;
    /**
     * When true, drawLastestEvent paints only the lock view and skips every event.
     */
    private boolean mIsShouldLock;
    /**
     * Index of the row centre in the three-element array passed to drawTextByStartTimeAndEndTime.
     */
    private static final int ITEM_CENTER_Y = 2;
    /**
     * Width the cached separator bitmap was built for; a different getWidth() makes
     * drawSeparatorLine rebuild it.
     */
    private int mWidgetWidth;
    private static final float HALF_FLOAT_NUMBER = 2.0f;
    private static final String PERIOD_SPACE = ". ";
    private static final int HALF_INT_NUMBER = 2;
    private static final int NO_EVENT_ALPHA = 153;

    /**
     * Both constructors reset the same defaults before init, which loads resources, and
     * initAccessibilityVariables, which decides focusability.
     */
    public CalendarEventView(Context context) {
        super(context);
        mEventAreaAllEventHeight = 0.0f;
        mMaxDestincy = 0;
        mColorChipPaint = new Paint();
        mTempAllEventHeight = 0.0f;
        mGridLinePaint = new Paint();
        mIsDownFlag = false;
        mHighLightRow = -1;
        mAllEvents = new ArrayList<>();
        mIsShouldLock = false;
        mContext = context;
        init();
        initAccessibilityVariables();
    }

    public CalendarEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEventAreaAllEventHeight = 0.0f;
        mMaxDestincy = 0;
        mColorChipPaint = new Paint();
        mTempAllEventHeight = 0.0f;
        mGridLinePaint = new Paint();
        mIsDownFlag = false;
        mHighLightRow = -1;
        mAllEvents = new ArrayList<>();
        mIsShouldLock = false;
        mContext = context;
        init();
        initAccessibilityVariables();
    }

    /**
     * Loads every dimension, colour and string once; colours are resolved through a theme wrapper
     * so they follow either the context theme or a fixed theme, depending on the isEmeui9 check.
     */
    private void init() {
        mIsArabicLocale = Utils.isArFa(getContext());
        mResources = getResources();
        ContextThemeWrapper themeContext;
        if (HwUtils.isEmeui9()) {
            themeContext = new ContextThemeWrapper(getContext(), getContext().getTheme());
        } else {
            themeContext = new ContextThemeWrapper(getContext(), 33947656);
        }
        mDeclinedColor = com.android.calendar.Utils.setSystemColor(themeContext, android.R.attr.textColorTertiary);
        // At construction time the view has no parent yet, so isLand falls back to the device
        // check and the configuration orientation.
        mIsLand = isLand();
        mAllDayEventTitleTextSize = mResources.getDimension(R.dimen.textSizeBody2_dp);
        mAllDayEventLocationTextSize = mResources.getDimension(R.dimen.textSizeBody3_dp);
        mTimeAxleTimeTextSize = mResources.getDimension(R.dimen.textSizeBody3_dp);
        mSelectEventBackground = themeContext.getColor(R.color.color_foreground_0d);
        mNoEventSize = mResources.getDimension(R.dimen.widget_no_event_size);
        mEventLineSpacing = mResources.getDimension(R.dimen.widget_eventview_line_spacing);
        mEventTimeLineSpacing = mResources.getDimension(R.dimen.widget_eventview_time_line_spacing);
        mEventCardPaddingLeftOrRight = (int) mResources.getDimension(R.dimen.padding_12dp);
        mPaddingM = (int) mResources.getDimension(R.dimen.padding_m);
        mEventCardAccountRectWidth = mResources.getDimensionPixelOffset(R.dimen.month_view_event_account_rect_width);
        // Starting chip height; calculateViewHeight overwrites it for every event before the chip
        // is drawn.
        mEventCardAccountRectHeight = mResources.getDimension(R.dimen.month_view_event_account_rect_height);
        mEventColorShipViewRadium = (int) mResources.getDimension(R.dimen.account_color_line_round_radius);
        mPrimaryColor = com.android.calendar.Utils.setSystemColor(themeContext, android.R.attr.textColorPrimary);
        mSecondaryColor = com.android.calendar.Utils.setSystemColor(themeContext, android.R.attr.textColorSecondary);
        mEventTitleMarginToAccountRect = mResources.getDimension(R.dimen.dimen_8dp);
        mReduceStep = mResources.getDimensionPixelOffset(R.dimen.reduce_or_add_step);
        mMinTextSize = mResources.getDimensionPixelOffset(R.dimen.textSizeCaption_dp);
        mGridLinePaint.setColor(themeContext.getColor(R.color.color_foreground_1a));
        mGridLinePaint.setStrokeWidth(GRID_LINE_INNER_WIDTH);
        mAllDayStr = mResources.getString(R.string.all_day);
        mStartStr = mResources.getString(R.string.start_date);
        mEndStr = mResources.getString(R.string.end_date);
        mEventCellOneLineHight = mResources.getDimensionPixelOffset(R.dimen.dimen_40dp);
        // mCalendar has to exist before setTimeFormat, which formats its current time.
        mCalendar = new GregorianCalendar();
        setTimeFormat();
        // Creates the scroller; until this runs every scroll method finds mScroller null and does
        // nothing but invalidate.
        initScroll();
    }

    /**
     * Prefers the grandparent view's shape, so a 800x400 container counts as landscape whatever
     * the device orientation; without a parent, phones are treated as portrait and other devices
     * follow the configuration.
     */
    public boolean isLand() {
        ViewParent parent = getParent();
        if (parent != null) {
            ViewParent gradeParent = parent.getParent();
            if (gradeParent instanceof View) {
                View view = (View) gradeParent;
                mIsLand = view.getWidth() > view.getHeight();
                return mIsLand;
            }
        }
        // Returns false without touching mIsLand; init and onConfigurationChanged store the
        // result, while initParam only reads the return value.
        if (CalendarApplication.isPhoneDevice(getContext())) {
            return false;
        }

        if (getResources() != null && getResources().getConfiguration() != null) {
            int orientation = getResources().getConfiguration().orientation;
            mIsLand = orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return mIsLand;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsLand = isLand();
    }

    /**
     * Formats the current time with the system time format and copies its hour/minute separator
     * into mFormatTime; for a formatted "9.05 AM" group 3 is "." and "h:mm" becomes "h.mm".
     */
    private void setTimeFormat() {
        Format format = DateFormat.getTimeFormat(getContext());
        String timeStr = format.format(mCalendar.getTime());
        // Groups: 1 non-digit prefix, 2 hour digits, 3 a single separator character, 4 minute
        // digits, 5 the rest; if nothing matches, the colon stays.
        String regex = "(\\D*)(\\d+)(.)(\\d+)(.*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(timeStr);
        if (com.android.calendar.Utils.is24HourFormat(getContext())) {
            mFormatTime = "kk:mm";
        } else {
            mFormatTime = "h:mm";
        }
        // find is used rather than matches, so text before the digits, such as a leading AM
        // marker, is skipped by group 1.
        if (matcher.find()) {
            String symbol = matcher.group(TIME_MATCHER_GROUP);
            mFormatTime = mFormatTime.replace(":", symbol);
        }
    }

    public void setZone(String tz) {
        mTimeZone = tz;
    }

    @Override
    public void setRowAndColumn(int row, int cow) {
        // The column is ignored because each row spans the full width; the highlight appears on
        // the next redraw, which update triggers.
        mHighLightRow = row;
        mIsDownFlag = true;
        Log.debug(TAG, "HwWidgetMonthView-click mHighLightRow=" + mHighLightRow);
    }

    @Override
    public void setDownFlag(boolean isDown) {
        mIsDownFlag = isDown;
    }

    @Override
    public void update() {
        invalidate();
    }

    /**
     * Stores the given list itself; a null list draws as empty and makes onHoverEvent return
     * false.
     */
    public void setEvent(ArrayList<WidgetSimpleEvent> event) {
        mAllEvents = event;
        invalidate();
    }

    /**
     * Runs at the start of every onDraw, so orientation and 24-hour changes take effect without
     * recreating the view.
     */
    private void initParam() {
        int heightDp;
        if (mContext != null) {
            heightDp = (int) mContext.getResources().getDimension(R.dimen.widget_eventview_list_height);
        } else {
            heightDp = 0;
        }
        // In landscape a multi-line row is as tall as the whole view, so each such row fills one
        // screen of scrolling.
        mEventCellHight = isLand() ? getHeight() : heightDp;
        // The time column is narrower or wider depending on the 24-hour setting, and every x
        // position to its right is derived from mTimeAreaWidth.
        if (DateFormat.is24HourFormat(mContext)) {
            mTimeAreaWidth = mResources.getDimension(R.dimen.schedule_widget_24_padding_start);
        } else {
            mTimeAreaWidth = mResources.getDimension(R.dimen.dimen_56dp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Row heights and the time column width have to be current before any row is measured or
        // drawn.
        initParam();
        drawLastestEvent(canvas);
        super.onDraw(canvas);
    }

    /**
     * Does nothing while the view is not visible; otherwise totals the content height, then paints
     * in order: top separator, lock view or highlight, rows, empty-list message.
     */
    private void drawLastestEvent(Canvas canvas) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        mEventAreaAllEventHeight = 0.0f;
        int allDayEventCount = 0;
        if (mAllEvents != null && mAllEvents.size() > 0) {
            allDayEventCount = mAllEvents.size();
        }

        // First pass only sums heights; for a one-line row of 120 and a taller row of 180 in
        // portrait the total is 122 + 182 = 304. In landscape every row adds getHeight() + 2.
        for (int i = 0; i < allDayEventCount; i++) {
            if (Utils.isAllDayOneLine(mAllEvents.get(i), mContext)) {
                if (mIsLand) {
                    int totalHeight = getHeight();
                    mEventAreaAllEventHeight = mEventAreaAllEventHeight + totalHeight + HALF_FLOAT_NUMBER;
                } else {
                    mEventAreaAllEventHeight = mEventAreaAllEventHeight + mEventCellOneLineHight
                            + HALF_FLOAT_NUMBER;
                }
            } else {
                mEventAreaAllEventHeight = mEventAreaAllEventHeight + mEventCellHight + HALF_FLOAT_NUMBER;
            }
        }
        // One TextPaint is shared by all draw helpers; each resets the size, colour and typeface
        // it needs, so the setter calls inside them have to stay before their drawText calls.
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(mIsArabicLocale ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Separator above the first row at y = 1, drawn even when the lock view replaces the
        // events.
        drawSeparatorLine(canvas, 1, textPaint);
        if (mIsShouldLock) {
            drawLockView(canvas, textPaint);
            return;
        }
        boolean hasAllDayEvents = allDayEventCount != 0;
        // The highlight is painted before the rows so the row text stays on top of it.
        drawClickEventBg(canvas, allDayEventCount);
        drawAllEvent(canvas, allDayEventCount, textPaint);
        drawNoEventsText(canvas, hasAllDayEvents, textPaint);
    }

    /**
     * Stacks rows from y = 0 and hands each one {top + 2, height}; with heights 120 and 180 the
     * rows get {2, 120} and {122, 180}.
     */
    private void drawAllEvent(Canvas canvas, int allDayEventCount, TextPaint textPaint) {
        float y = 0.0f;
        for (int i = 0; i < allDayEventCount; i++) {
            WidgetSimpleEvent event = mAllEvents.get(i);
            float height;
            if (Utils.isAllDayOneLine(event, mContext)) {
                height = mEventCellOneLineHight;
            } else {
                height = mEventCellHight;
            }
            y += height;
            float lastTop = y - height;
            boolean isLastItem = (i == allDayEventCount - 1);
            // When the content is shorter than the view, any scroll offset left from a longer list
            // is reset to the top.
            if (mEventAreaAllEventHeight < getHeight()) {
                // not enough
                scrollTo(0, 0);
            }
            drawEvent(canvas, event, textPaint, isLastItem,
                    new float[] {lastTop + HALF_FLOAT_NUMBER, height});
        }
    }

    /**
     * Sums the heights through the pressed row to find its bottom, then subtracts that row's own
     * height for its top; pressing row 1 with heights 120 and 180 gives a rectangle from 120 to
     * 302 across the full width.
     */
    private void drawClickEventBg(Canvas canvas, int allDayEventCount) {
        Rect clickEventBgRect = new Rect();
        // The range check keeps a stale row index from a previous, longer list from reading past
        // the end of mAllEvents.
        if (mIsDownFlag && mHighLightRow >= 0 && mHighLightRow < allDayEventCount) {
            float everyHeight = 0.0f;
            for (int i = 0; i <= mHighLightRow; i++) {
                everyHeight += Utils.isAllDayOneLine(mAllEvents.get(i), mContext)
                        ? mEventCellOneLineHight : mEventCellHight;
            }
            // High Light Event Positions
            clickEventBgRect.top = (int) (everyHeight - (Utils.isAllDayOneLine(
                    mAllEvents.get(mHighLightRow), mContext)
                            ? mEventCellOneLineHight : mEventCellHight));
            clickEventBgRect.bottom = (int) (everyHeight + HALF_FLOAT_NUMBER);
            clickEventBgRect.left = 0;
            clickEventBgRect.right = getWidth();
            mColorChipPaint.setColor(mSelectEventBackground);
            canvas.drawRect(clickEventBgRect, mColorChipPaint);
        }
    }

    /**
     * Draws the empty-list message only when there are no events, centred in the view, and forces
     * the scroll back to 0.
     */
    private void drawNoEventsText(Canvas canvas, boolean hasAllDayEvents, TextPaint textPaint) {
        if (!hasAllDayEvents) {
            // Doesn't have any events
            String noEventsText = getResources().getString(R.string.eu3_calendar_other_widget_no_event);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(mNoEventSize);
            textPaint.setColor(mSecondaryColor);
            textPaint.setTypeface(Utils.getRegularTypeface());
            // Centres the text; with width 400 and text width 100, x is 150.
            float x = (getWidth() - textPaint.measureText(noEventsText)) / 2f;
            // With right alignment x marks the text's right end, so mirroring 150 to 250 keeps the
            // text centred.
            if (mIsArabicLocale) {
                x = getWidth() - x;
            }
            float y = getHeight();
            // In landscape mEventCellHight equals the view height after initParam, so both
            // branches centre vertically in the view.
            if (mIsLand) {
                y = mEventCellHight;
            }
            y = y / HALF_FLOAT_NUMBER;
            y = com.android.calendar.Utils.calculateTextBaseline(textPaint, y, HALF_INT_NUMBER);
            scrollTo(0, 0);
            canvas.drawText(noEventsText, x, y, textPaint);
        }
    }

    /**
     * All-day events show the all-day label; timed events show the formatted start time, except
     * ranges that did not start today: those show the end_date string if they end today and the
     * all-day label otherwise.
     */
    private String getStartStr(WidgetSimpleEvent event) {
        String startStr ;
        long start = event.getStartMillise();
        long end = event.getEndMillise();
        boolean isAllDay = event.isAllDay();
        if (isAllDay) {
            startStr = mAllDayStr;
        } else {
            startStr = com.android.calendar.Utils.formatDateRange(getContext(), start,
                    start, DateUtils.FORMAT_SHOW_TIME, mTimeZone);
            if (start != end) {
                if (mTimeZone == null) {
                    mTimeZone = com.android.calendar.Utils.getTimeZone(getContext(), null);
                }
                // Only the zone-aware isSameDay calls depend on mTimeZone; getTimeInMillis returns
                // the current instant whatever zone the calendar uses.
                GregorianCalendar date = new GregorianCalendar(
                        TimeZone.getTimeZone(mTimeZone));
                Date d = new Date();
                date.setTime(d);
                long today = date.getTimeInMillis();
                boolean isStartEqual = com.android.calendar.Utils.isSameDay(start, today, mTimeZone);
                boolean isEndEqual = com.android.calendar.Utils.isSameDay(end, today, mTimeZone);
                if (!isStartEqual) {
                    startStr = setStartString(isEndEqual);
                }
            }
        }
        return startStr;
    }

    private String setStartString(boolean isEndEqual) {
        if (isEndEqual) {
            return mEndStr;
        } else {
            return mAllDayStr;
        }
    }

    /**
     * Returns null for all-day events, the formatted end time for an instant event, and for ranges
     * the result of setEndString, which may also be null.
     */
    private String getEndStr(WidgetSimpleEvent event) {
        String endStr = null;
        long start = event.getStartMillise();
        long end = event.getEndMillise();
        boolean isAllDay = event.isAllDay();
        if (!isAllDay) {
            endStr = com.android.calendar.Utils.formatDateRange(getContext(), end, end,
                    DateUtils.FORMAT_SHOW_TIME, mTimeZone);
            if (start != end) {
                if (mTimeZone == null) {
                    mTimeZone = com.android.calendar.Utils.getTimeZone(getContext(), null);
                }
                GregorianCalendar date = new GregorianCalendar(
                        TimeZone.getTimeZone(mTimeZone));
                Date today = new Date();
                date.setTime(today);
                long todayTime = date.getTimeInMillis();

                // Comparing one second before the end makes an event that ends exactly at midnight
                // count as ending on the day it ran.
                boolean isEndTimeEqual = com.android.calendar.Utils.isSameDay(end - DateUtils.SECOND_IN_MILLIS,
                        todayTime, mTimeZone);
                boolean isStartEqual = com.android.calendar.Utils.isSameDay(start, todayTime, mTimeZone);
                boolean isEndEqual = com.android.calendar.Utils.isSameDay(end, todayTime, mTimeZone);
                endStr = setEndString(endStr, isEndTimeEqual, isStartEqual, isEndEqual);
            }
        }
        return endStr;
    }

    /**
     * Starts today but runs past today: start_date string; starts and ends today, or ends today
     * only: the end time; neither day is today: null, which makes drawTextByStartTimeAndEndTime
     * draw the all-day label instead. For 22:00 today until 02:00 tomorrow the column reads
     * "22:00" over the start_date string.
     */
    private String setEndString(String endStr, boolean isEndTimeEqual, boolean isStartEqual,
            boolean isEndEqual) {
        if (isStartEqual) {
            if (!isEndTimeEqual) {
                return mStartStr;
            }
        }else {
            if (!isEndEqual) {
                return null;
            }
        }
        return endStr;
    }

    /**
     * firstRect holds {row top, row height}; firstDay carries the event's declined state into
     * every helper.
     */
    private void drawEvent(Canvas canvas, WidgetSimpleEvent event, TextPaint textPaint,
            boolean isLastItem, float[] firstRect) {
        boolean firstDay = event.isDeclined();
        // The time column is drawn first because its result tells calculateViewHeight whether the
        // chip is short or tall, and that height has to be set before drawEventColor.
        boolean eventTimeIsOneRow = drawTimeAxleTimeStr(canvas, event, textPaint, firstDay, firstRect);
        calculateViewHeight(event, eventTimeIsOneRow);
        float axis = drawEventTitle(canvas, event, textPaint, firstDay, firstRect);
        drawEventColor(canvas, event, firstDay, axis);
        // Separators go at the bottom edge of each row except the last.
        if (!isLastItem) {
            if (firstRect.length >= 2) {
                drawSeparatorLine(canvas, firstRect[0] + firstRect[1], textPaint);
            }
        } else {
            // temp allDayEvents height
            if (mTempAllEventHeight <= mEventAreaAllEventHeight) {
                mTempAllEventHeight = mEventAreaAllEventHeight;
            } else {
                smoothScrollBy(0, 0);
                mTempAllEventHeight = 0f;
            }
        }
    }

    /**
     * Returns the row's vertical centre so the chip can be aligned to it. The text starts right of
     * the time column, padding, chip and margin, and is ellipsized to the space left before the
     * right padding.
     */
    private float drawEventTitle(Canvas canvas, WidgetSimpleEvent event, TextPaint textPaint,
            boolean isDeclined, float[] firstRect) {
        float axis = 0f;
        if (firstRect.length >= 2) {
            axis = getItemCenterY(firstRect[0], firstRect[1]);
        }
        setTextPaint(textPaint, isDeclined);
        String title = event.getTitle();
        float x = mEventCardPaddingLeftOrRight + mTimeAreaWidth + mPaddingM + mEventCardAccountRectWidth
                + mEventTitleMarginToAccountRect;
        float maxWidth = getWidth() - x - mEventCardPaddingLeftOrRight;
        // maxWidth is computed before the right-to-left mirror, so the same width limit applies in
        // both layouts.
        if (textPaint.measureText(title) >= maxWidth) {
            CharSequence name = TextUtils.ellipsize(title, textPaint, maxWidth, TextUtils.TruncateAt.END);
            title = name.toString();
        }
        float titleY = com.android.calendar.Utils.calculateTextBaseline(textPaint, axis, HALF_INT_NUMBER);
        // With right alignment x becomes the text's right end, mirrored about the view width.
        if (mIsArabicLocale) {
            x = getWidth() - x;
        }
        // With a location, the title sits above the centre and the location below it,
        // mEventLineSpacing apart; without one, the title stays centred on the row.
        if (!event.isEmptyLocation()) {
            TextPaint tempTextPaint = new TextPaint(textPaint);
            FontMetrics metrics = textPaint.getFontMetrics();
            float regionHeight = metrics.bottom - metrics.top;
            tempTextPaint.setTextSize(mAllDayEventLocationTextSize);
            tempTextPaint.setTypeface(Utils.getRegularTypeface());
            FontMetrics tempMetrics = tempTextPaint.getFontMetrics();
            float descAreaHeight = tempMetrics.bottom - tempMetrics.top;
            // Centres the pair by the difference in font heights: a 40px title font and a 30px
            // location font give offsetY 5, which moves both lines down by 5.
            float offsetY = (regionHeight - descAreaHeight) / HALF_FLOAT_NUMBER;
            titleY = com.android.calendar.Utils.calculateTextBaseline(textPaint,
                    axis - mEventLineSpacing / HALF_FLOAT_NUMBER + offsetY, TIME_MATCHER_GROUP);
            if (isDeclined) {
                tempTextPaint.setColor(mDeclinedColor);
            } else {
                tempTextPaint.setColor(mSecondaryColor);
            }
            String location = event.getLocation();
            if (tempTextPaint.measureText(location) >= maxWidth) {
                CharSequence name = TextUtils.ellipsize(location, tempTextPaint, maxWidth,
                        TextUtils.TruncateAt.END);
                location = name.toString();
            }
            float locationY = com.android.calendar.Utils.calculateTextBaseline(tempTextPaint,
                    axis + mEventLineSpacing / HALF_FLOAT_NUMBER + offsetY, 1);
            canvas.drawText(location, x, locationY, tempTextPaint);
        }
        canvas.drawText(title, x, titleY, textPaint);
        return axis;
    }

    /**
     * A one-line time column with no location gets the short chip height; any other row gets the
     * tall one. The shared field it writes is read straight afterwards by drawEventColor.
     */
    private void calculateViewHeight(WidgetSimpleEvent event, boolean eventTitleIsOneRow) {
        if (eventTitleIsOneRow && event.isEmptyLocation()) {
            mEventCardAccountRectHeight = mResources.getDimension(R.dimen.agenda_divider_height);
        } else {
            mEventCardAccountRectHeight = mResources.getDimension(R.dimen.month_view_event_account_rect_height);
        }
    }

    /**
     * Caches a themed line bitmap that is the view width minus both side paddings, and draws it
     * with its top at y; the bitmap is rebuilt only when it is missing or the width changed.
     */
    private void drawSeparatorLine(Canvas canvas, float y, Paint paint) {
        if (mEventListLine == null || mWidgetWidth != getWidth()) {
            ContextThemeWrapper themeContext;
            if (HwUtils.isEmeui9()) {
                themeContext = new ContextThemeWrapper(getContext(), getContext().getTheme());
            } else {
                themeContext = new ContextThemeWrapper(getContext(), 33947656);
            }
            mEventListLine = Utils.getLineFromTheme(themeContext,
                    getWidth() - mEventCardPaddingLeftOrRight - mEventCardPaddingLeftOrRight);
            mWidgetWidth = getWidth();
        }
        canvas.drawBitmap(mEventListLine, mEventCardPaddingLeftOrRight, y, paint);
    }

    /**
     * firstRect here is {x, single-line baseline, row centre}, a different layout from drawEvent's
     * array. Returns true only when separate start and end lines were drawn.
     */
    private boolean drawTextByStartTimeAndEndTime(Canvas canvas, WidgetSimpleEvent event,
            TextPaint textPaint, boolean isDeclined, float[] firstRect) {
        float startXAxle = firstRect[0];
        float startY = firstRect[1];
        float center = firstRect[ITEM_CENTER_Y];
        String startStr = getStartStr(event);
        String endStr = getEndStr(event);
        boolean eventTitleIsOneRow;
        // A missing start or end string drops back to the all-day label on one line.
        if (TextUtils.isEmpty(endStr) || TextUtils.isEmpty(startStr)) {
            eventTitleIsOneRow = false;
            textPaint.setTypeface(Utils.getMediumTypeface());
            drawAllDayString(canvas, textPaint, startXAxle, startY);
        } else {
            // The two lines sit mEventTimeLineSpacing apart around the row centre, and each is
            // lowered by 1dp.
            float startTimeLine = com.android.calendar.Utils.calculateTextBaseline(textPaint,
                    center - mEventTimeLineSpacing / HALF_FLOAT_NUMBER, TIME_MATCHER_GROUP);
            float endTimeCorrectLine = com.android.calendar.Utils.calculateTextBaseline(textPaint,
                    center + mEventTimeLineSpacing / HALF_FLOAT_NUMBER, 1);
            textPaint.setTypeface(Utils.getMediumTypeface());
            drawStartAndEnd(canvas, startStr, startXAxle, startTimeLine + mContext.getResources().
                    getDimensionPixelSize(R.dimen.dimen_1dp), textPaint);
            // The start line keeps the primary colour from setTimeAxlePaint; only the end line
            // switches to the declined or secondary colour.
            textPaint.setColor(isDeclined ? mDeclinedColor : mSecondaryColor);
            drawStartAndEnd(canvas, endStr, startXAxle, endTimeCorrectLine + mContext.getResources().
                    getDimensionPixelSize(R.dimen.dimen_1dp), textPaint);
            eventTitleIsOneRow = true;
        }
        return eventTitleIsOneRow;
    }

    /**
     * Shrinks the font by mReduceStep up to MAX_COUNT times while the text is wider than the time
     * column, then ellipsizes at the reduced size; with size 36 and step 2 it tries 34, 32, 30 and
     * then cuts the text at 30. The original size is restored for the next line.
     */
    private void drawStartAndEnd(Canvas canvas, String str, float startXAxle, float startY,
            TextPaint textPaint) {
        float defaultTextSize = textPaint.getTextSize();
        int reduceTimes = 0;
        while (textPaint.measureText(str) > mTimeAreaWidth) {
            reduceTimes++;
            if (reduceTimes <= MAX_COUNT) {
                textPaint.setTextSize(textPaint.getTextSize() - mReduceStep);
            } else {
                CharSequence name = TextUtils.ellipsize(str, textPaint, mTimeAreaWidth, TextUtils.TruncateAt.END);
                str = name.toString();
                break;
            }
        }
        canvas.drawText(str, startXAxle, startY, textPaint);
        textPaint.setTextSize(defaultTextSize);
    }

    /**
     * Draws the all-day label, a single start time for instant events, or the start/end pair for
     * ranges; returns true when the column took one line, which is why the pair's result is
     * inverted.
     */
    private boolean drawTimeAxleTimeStr(Canvas canvas, WidgetSimpleEvent event, TextPaint textPaint,
            boolean firstDay, float[] firstRect) {
        float startXAxle = mEventCardPaddingLeftOrRight;
        // In right-to-left layout the text is right-aligned against the right padding.
        if (mIsArabicLocale) {
            startXAxle = getWidth() - mEventCardPaddingLeftOrRight;
        }
        boolean eventTimeIsOneRow = true;
        setTimeAxlePaint(textPaint, firstDay);
        float firstCenter = 0f;
        if (firstRect.length >= 2) {
            firstCenter = getItemCenterY(firstRect[0], firstRect[1]);
        }
        float startY = com.android.calendar.Utils.calculateTextBaseline(textPaint, firstCenter, HALF_INT_NUMBER);
        float startCenter = 0.0f;
        // Same centre as firstCenter, because HALF_INT_NUMBER is 2.
        if (firstRect.length >= HALF_INT_NUMBER) {
            startCenter = getItemCenterY(firstRect[0], firstRect[1]);
        }
        long start = event.getStartMillise();
        long end = event.getEndMillise();
        if (event.isAllDay()) {
            textPaint.setTypeface(Utils.getMediumTypeface());
            drawAllDayString(canvas, textPaint, startXAxle, startY);
        } else {
            String startStr = getStartStr(event);
            if (start == end) {
                textPaint.setTypeface(Utils.getMediumTypeface());
                canvas.drawText(startStr, startXAxle, startY, textPaint);
            } else {
                eventTimeIsOneRow = drawTextByStartTimeAndEndTime(canvas, event, textPaint, firstDay,
                        new float[] {startXAxle, startY, startCenter});
                eventTimeIsOneRow = !eventTimeIsOneRow;
            }
        }
        return eventTimeIsOneRow;
    }

    private void drawAllDayString(Canvas canvas, TextPaint textPaint, float xAxis, float yAxis) {
        if (canvas == null || textPaint == null) {
            return;
        }
        if (textPaint.measureText(mAllDayStr) > mTimeAreaWidth) {
            TextPaint myPaint = new TextPaint(textPaint);
            myPaint.setTextSize(mMinTextSize);
            // Splitting on word boundaries keeps spaces as separate pieces: "All day" becomes
            // ["All", " ", "day"], so the first line is "All " and the second "day".
            String[] splitStrs = mAllDayStr.trim().split("\\b");
            for (int index = 0; index < splitStrs.length; index++) {
                // Pieces are measured with the original paint but ellipsized with the smaller one,
                // so a piece is cut only if it overflows at the larger size.
                float splitStrWidth = textPaint.measureText(splitStrs[index]);
                if (splitStrWidth > mTimeAreaWidth) {
                    splitStrs[index] = TextUtils.ellipsize(splitStrs[index], myPaint,
                            mTimeAreaWidth, TextUtils.TruncateAt.END).toString();
                }
            }
            StringBuilder lineStrBuilder = new StringBuilder(STRING_BUILDER_NORMAL_LENGTH);
            int lastIndex = splitStrs.length - 1;
            for (int j = 0; j < lastIndex; j++) {
                lineStrBuilder.append(splitStrs[j]);
            }
            String drawAbleFirstLine = lineStrBuilder.toString();
            // A label that is a single piece leaves the first line empty, so the whole label is
            // ellipsized onto one centred line instead.
            if (TextUtils.isEmpty(drawAbleFirstLine)) {
                CharSequence name = TextUtils.ellipsize(mAllDayStr, myPaint,
                        mTimeAreaWidth, TextUtils.TruncateAt.END);
                drawAbleFirstLine = name.toString();
                canvas.drawText(drawAbleFirstLine, xAxis, yAxis, myPaint);
            } else {
                canvas.drawText(drawAbleFirstLine, xAxis, yAxis - SUIT_OFF_SET, myPaint);
                canvas.drawText(splitStrs[lastIndex], xAxis, yAxis + SUIT_OFF_SET, myPaint);
            }
        } else {
            canvas.drawText(mAllDayStr, xAxis, yAxis, textPaint);
        }
    }

    /**
     * Title styling; it leaves the paint flags alone, so the strike-through that setTimeAxlePaint
     * set for a declined event also applies to that event's title.
     */
    private void setTextPaint(TextPaint p, boolean isDeclined) {
        p.setTextSize(mAllDayEventTitleTextSize);
        p.setColor(isDeclined ? mDeclinedColor : mPrimaryColor);
        p.setTypeface(Utils.getMediumTypeface());
    }

    /**
     * The time column always uses the primary colour; a declined event is marked by setting the
     * strike-through flag, which the other branch clears again so it does not carry over to the
     * next row.
     */
    private void setTimeAxlePaint(TextPaint textPaint, boolean isDeclined) {
        textPaint.setTextSize(mTimeAxleTimeTextSize);
        textPaint.setColor(mPrimaryColor);
        if (isDeclined) {
            textPaint.setFlags(textPaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textPaint.setFlags(textPaint.getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
        textPaint.setTypeface(Utils.getRegularTypeface());
    }

    /**
     * Draws nothing when isColorZeor is true. Otherwise it draws a rounded chip centred at (left,
     * axis), as wide as mEventCardAccountRectWidth and as tall as the height calculateViewHeight
     * just set.
     */
    private void drawEventColor(Canvas canvas, WidgetSimpleEvent event, boolean isDeclined, float axis) {
        if (!event.isColorZeor()) {
            int color = event.getPaintColor();
            mColorChipPaint.setColor(HSVUtils.changeColor(this.mContext, color));
            // Alpha is forced to opaque after the colour change; mColorChipPaint is also used for
            // the highlight, so its colour is set again on every use.
            mColorChipPaint.setAlpha(255);
            mColorChipPaint.setAntiAlias(true);
            float left;
            if (mIsArabicLocale) {
                left = (getWidth() - (mEventCardPaddingLeftOrRight + mTimeAreaWidth + mPaddingM +
                        mEventCardAccountRectWidth / HALF_FLOAT_NUMBER));
            } else {
                left = (mEventCardPaddingLeftOrRight + mTimeAreaWidth + mPaddingM +
                        mEventCardAccountRectWidth / HALF_FLOAT_NUMBER);
            }
            RectF rect = new RectF();
            rect.left = left - mEventCardAccountRectWidth / HALF_FLOAT_NUMBER;
            rect.right = left + mEventCardAccountRectWidth / HALF_FLOAT_NUMBER;
            rect.top = axis - mEventCardAccountRectHeight / HALF_FLOAT_NUMBER;
            rect.bottom = axis + mEventCardAccountRectHeight / HALF_FLOAT_NUMBER;
            canvas.drawRoundRect(rect, mEventColorShipViewRadium, mEventColorShipViewRadium, mColorChipPaint);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Use the on-screen event location to show the talking information
        if (mAllEvents == null) {
            return false;
        }
        int y = getRowAtY(event.getY() + getScrollY());
        if (mAllEvents.size() <= y) {
            return false;
        }
        WidgetSimpleEvent focusEvent = mAllEvents.get(y);
        StringBuilder eventInfo = new StringBuilder();
        // Title and location are appended with no separator between them.
        eventInfo.append(focusEvent.getTitle()).append(focusEvent.getLocation()).append(" ");
        setTalkTimeInfo(eventInfo, focusEvent);
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        sendAccessibilityEventAsNeeded(eventInfo);
        return true;
    }

    /**
     * Walks the same row heights used for drawing and returns the first row whose bottom lies
     * below contentY; with heights 120 and 180, y 130 gives 1 and y 350 gives 2, the list size.
     */
    private int getRowAtY(float contentY) {
        float bottom = 0.0f;
        for (int i = 0; i < mAllEvents.size(); i++) {
            bottom += Utils.isAllDayOneLine(mAllEvents.get(i), mContext)
                    ? mEventCellOneLineHight : mEventCellHight;
            if (contentY < bottom) {
                return i;
            }
        }
        return mAllEvents.size();
    }

    /**
     * Sends the text only when touch exploration was on at construction; an IllegalStateException
     * turns sending off for the rest of this view's life.
     */
    private void sendAccessibilityEventAsNeeded(StringBuilder eventInfo) {
        if (!mIsAccessibilityEnabled) {
            return;
        }
        requestFocus();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        CharSequence info = eventInfo.toString();
        event.getText().add(info);
        event.setAddedCount(info.length());
        try {
            sendAccessibilityEventUnchecked(event);
        } catch (IllegalStateException e) {
            Log.error(TAG, "send accessibility event fail, IllegalStateException.");
            mIsAccessibilityEnabled = false;
        }
    }

    /**
     * Read once at construction: the view becomes focusable only when accessibility and touch
     * exploration are both enabled.
     */
    private void initAccessibilityVariables() {
        AccessibilityManager accessibilityManager =
                getContext().getSystemService(AccessibilityManager.class);
        mIsAccessibilityEnabled = accessibilityManager != null
                && accessibilityManager.isEnabled()
                && accessibilityManager.isTouchExplorationEnabled();
        if (mIsAccessibilityEnabled) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        } else {
            setFocusable(false);
            setFocusableInTouchMode(false);
        }
    }

    /**
     * Holidays and all-day events lasting up to one day are read as the start date with weekday
     * plus the all-day label; longer all-day events as a UTC-formatted date range plus the label;
     * timed events as a date and time range, in 24-hour form when the system uses it.
     */
    private void setTalkTimeInfo(StringBuilder eventInfo, WidgetSimpleEvent event) {
        long startMs = event.getStartMillise();
        long endMs = event.getEndMillise();
        int flag;
        String when = "";
        String timezone = "";
        // One day of all-day activities and human is basically one day of the event
        boolean isAllDayEvent = event.getEndStartOffset() <= DateUtils.DAY_IN_MILLIS;
        if (event.isHolidayEventId() || (event.isAllDay() && isAllDayEvent)) {
            flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
            when = com.android.calendar.Utils.formatDateRange(getContext(), startMs, startMs, flag);
            timezone = getResources().getString(R.string.all_day);
        } else {
            if (event.isAllDay()) {
                flag = DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
                timezone = getResources().getString(R.string.all_day);
            } else {
                flag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
                if (DateFormat.is24HourFormat(getContext())) {
                    flag |= DateUtils.FORMAT_24HOUR;
                }
            }
            when = com.android.calendar.Utils.formatDateRange(getContext(), startMs, endMs, flag);
        }
        // The variable named timezone holds only the all-day label or an empty string, so timed
        // events end with ". ".
        eventInfo.append(when).append(PERIOD_SPACE).append(timezone);
    }

    /**
     * Sets whether the view shows the lock instead of the events.
     *
     * @param mIsShouldLock true lock in the entrance, false remove the lock.
     */
    public void setShouldLock(boolean mIsShouldLock) {
        // update invalidates, so the lock view appears or goes away on the next draw.
        this.mIsShouldLock = mIsShouldLock;
        update();
    }

    /**
     * Renders the lock drawable into a new square bitmap on each call, then places the icon above
     * the vertical centre and the text below it, both centred horizontally.
     */
    private void drawLockView(Canvas canvas, TextPaint textPaint) {
        Resources resources = getResources();
        Drawable lockDrawable = resources.getDrawable(R.drawable.ic_widget_new_applock);
        Bitmap originBitmap = Bitmap.createBitmap((int) getResources().getDimension(R.dimen.widget_applock_icon_small_size),
                (int) getResources().getDimension(R.dimen.widget_applock_icon_small_size), Bitmap.Config.ARGB_8888);
        lockDrawable.setBounds(0, 0, (int) resources.getDimension(R.dimen.widget_applock_icon_small_size),
                (int) resources.getDimension(R.dimen.widget_applock_icon_small_size));
        Canvas bitmapCanvas = new Canvas(originBitmap);
        lockDrawable.draw(bitmapCanvas);
        String string = resources.getString(R.string.text_applock01);

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.widget_applock_text_size));
        textPaint.setColor(getResources().getColor(R.color.widget_applock_text_color, getContext().getTheme()));
        textPaint.setTypeface(Utils.getRegularTypeface());
        float deltaY = textPaint.getFontMetrics().top;  // a negative value
        float positionX = (getWidth() - originBitmap.getWidth()) / 2f;
        float positionY = 0;
        if (mIsLand) {
            // The font's top metric is negative, so it widens the gap between icon and text: with
            // height 400, icon 48 and top -30, the icon top is 200 - 24 - 15 = 161 and the text
            // baseline 200 + 24 + 15 = 239.
            positionY = mEventCellHight / HALF_FLOAT_NUMBER - originBitmap.getHeight() / HALF_FLOAT_NUMBER +
                    deltaY / HALF_FLOAT_NUMBER;
        } else {
            positionY = getHeight() / HALF_FLOAT_NUMBER - originBitmap.getHeight() / HALF_FLOAT_NUMBER +
                    deltaY / HALF_FLOAT_NUMBER;
        }
        float positionXText = (getWidth() - textPaint.measureText(string)) / HALF_FLOAT_NUMBER;
        if (mIsArabicLocale) {
            positionXText = getWidth() - positionXText;
        }
        float positionYText = 0;
        if (mIsLand) {
            positionYText = mEventCellHight / HALF_FLOAT_NUMBER + originBitmap.getHeight() / HALF_FLOAT_NUMBER
                    - deltaY / HALF_FLOAT_NUMBER;
        } else {
            positionYText = getHeight() / HALF_FLOAT_NUMBER + originBitmap.getHeight() / HALF_FLOAT_NUMBER
                    - deltaY / HALF_FLOAT_NUMBER;
        }
        canvas.drawBitmap(originBitmap, positionX, positionY, new Paint());
        canvas.drawText(string, positionXText, positionYText, textPaint);
    }

    private OverScroller mScroller;
    private static final int DURATION_TIME = 500;
    private static final int MILLISE_PER_SECOND = 1000;

    private void initScroll() {
        mScroller = new OverScroller(getContext());
    }

    /**
     * Stops any running scroll or fling so a new touch takes over from the current position.
     */
    protected void down() {
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * Clamps the scroller's target Y to between 0 and content height minus view height; with
     * content 1000 and view 400 the maximum is 600, so a target of 500 plus 300 is cut to a 100px
     * move.
     */
    protected void smoothScrollBy(int dx, int dy) {
        mMaxDestincy = ((int) mEventAreaAllEventHeight) - getHeight();
        if (mScroller != null) {
            // Offsets are added to the scroller's final position, not its current one, so calls
            // during a running animation build on its target.
            int scrollByY = mScroller.getFinalY() + dy;
            if (mMaxDestincy < scrollByY) {
                dy = mMaxDestincy - mScroller.getFinalY();
            } else if (scrollByY < 0) {
                dy = -1 * mScroller.getFinalY();
            } else {
                Log.debug(TAG, "scrollByY==maxY");
            }
            mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy,
                    DURATION_TIME);
        }
        invalidate();
    }

    /**
     * Flings vertically within 0 and mMaxDestincy, using the value last set by smoothScrollBy,
     * with horizontal movement fixed at 0.
     */
    protected void fling(int initialVelocityX, int initialVelocityY) {
        if (mScroller != null) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mScroller.fling(mScroller.getFinalX(), mScroller.getFinalY(), initialVelocityX,
                    initialVelocityY, 0, 0, 0, mMaxDestincy, 0, 0);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller != null && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Turns an absolute target into a delta from the scroller's final position, which
     * smoothScrollBy then clamps.
     */
    protected void smoothScrollTo(int fx, int fy) {
        if (mScroller != null) {
            int dx = fx - mScroller.getFinalX();
            int dy = fy - mScroller.getFinalY();
            smoothScrollBy(dx, dy);
        }
    }

    /**
     * Returns 0 before initScroll has run.
     */
    protected int getCurrtyY() {
        if (mScroller != null) {
            return mScroller.getCurrY();
        }
        return 0;
    }

    // return y axis of item center
    private float getItemCenterY(float top, float height) {
        // For a row with top 122 and height 180 this returns 212.
        return top + height / HALF_FLOAT_NUMBER;
    }
}
