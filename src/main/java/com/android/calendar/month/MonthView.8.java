package com.android.calendar.month;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Event;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.android.os.SystemPropertiesEx;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonthView extends View {
    private static final HashMap<Integer, Integer> COLOR_MAP = new HashMap<>();
    /**
     * Indexed by the values stored in COLOR_MAP.
     */
    private static int[] sTextColor = new int[]{-16753278, -11856004, -14258138, -7585792, -16750482, -9087232, -7792872, -16777216};
    private int mColorAccent;
    private float mDayInfoCellHeightMax;
    private int mFirstJulianDay;
    private String mFreedayText;
    private float mMonthViewDateAreaEventInfoTextsize;
    private float mMonthViewDayEventInfoMarginLeftOrRight;
    private float mMonthViewEventInfoHeight;
    private float mMultilineDayNumberCellHeight;
    private float mPadLandMonthCircleMarginTop;
    private Resources mResources;
    private float mSelectDayBackgroundHalfArea;
    private int mSelectedDayIndex;
    private int mSelectedDayNumColor;
    private int mTextColorPrimary;
    private int mTodayIndex;
    private int mViewMarginLeftOrRight;
    private int mWorkDayColor;
    private int mWorkDayColorNotFocus;
    private String mWorkdayText;
    public int mViewMode = 1;
    public int mScrollMode = 7;
    private float DAY_CELL_WIDTH = 44.0f;
    private float DAY_CELL_HEIGHT = 44.0f;
    private float mDayInfoCellHeight = 0.0f;
    private int mMonthAreaEventInfoMarginTopOrBottom = 2;
    private int mMonthAreaEventInfoMarginLeftOrRight = 1;
    private int mMonthAreaEventInfoShowNumberMax = 2;
    private ArrayList<ArrayList<Event>> mEventCrossDayList = new ArrayList<>();
    private ArrayList<ArrayList<Event>> mEventNormalDayList = new ArrayList<>();
    private int mCurrentMonthDisplayRow = 6;
    /**
     * Initialized from mMonthAreaEventInfoShowNumberMax, which is declared above. With the other
     * order it would read 0.
     */
    private int mMonthAreaItemsNumber = this.mMonthAreaEventInfoShowNumberMax;
    private Context mContext;
    /**
     * Occupancy flags indexed as [week][day][slot]. They are set by cross-day bars and read when
     * placing single-day events.
     */
    private boolean[][][] mIsCanNotDrawMonthAreaEventInfo;
    private boolean[] mIsInFocusMonth;
    private boolean[] mIsFreeday;
    private boolean[] mIsWorkday;
    private boolean mIsLandScape;
    private boolean mIsArabicLocale;

    /**
     * Draws the free-day or work-day label for a cell. Out-of-range indexes draw nothing. Free day
     * wins when both flags are set, and each flag array is bounds-checked on its own.
     */
    private void drawRecessInfo(int index, Canvas canvas, float x, float y, Paint paint) {
        if (index >= 0 && index < this.mIsInFocusMonth.length) {
            String text;
            if (!this.mIsInFocusMonth[index]) {
                // Days outside the focused month are drawn faded
                if (index < this.mIsFreeday.length && this.mIsFreeday[index]) {
                    text = this.mFreedayText;
                    paint.setColor(this.mColorAccent);
                    paint.setAlpha(51);
                } else if (index < this.mIsWorkday.length && this.mIsWorkday[index]) {
                    text = this.mWorkdayText;
                    paint.setColor(this.mWorkDayColorNotFocus);
                    paint.setAlpha(51);
                } else {
                    Log.debug("MonthView", "no case else");
                    text = "";
                }
            } else {
                if (index < this.mIsFreeday.length && this.mIsFreeday[index]) {
                    text = this.mFreedayText;
                    paint.setColor(this.mColorAccent);
                } else if (index < this.mIsWorkday.length && this.mIsWorkday[index]) {
                    text = this.mWorkdayText;
                    paint.setColor(this.mWorkDayColor);
                } else {
                    Log.debug("MonthView", "no case else");
                    text = "";
                }
            }
            // On today's selected cell the selected-day color is used. On pad landscape,
            // getColorWhenPadLand keeps the label color instead.
            if (index == this.mTodayIndex && index == this.mSelectedDayIndex && this.mIsInFocusMonth[index]) {
                paint.setColor(getColorWhenPadLand(index, this.mSelectedDayNumColor));
            }
            canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * A negative index, or any device other than a landscape pad, returns defaultColor unchanged.
     */
    private int getColorWhenPadLand(int index, int defaultColor) {
        if (index < 0) {
            return defaultColor;
        }
        if (CalendarApplication.isPadDevice() && this.mIsLandScape) {
            if (index < this.mIsFreeday.length && this.mIsFreeday[index]) {
                return this.mColorAccent;
            }
            if (index < this.mIsWorkday.length && this.mIsWorkday[index]) {
                return this.mWorkDayColor;
            }
        }
        return defaultColor;
    }

    private void calculateDayCellHeight() {
        // The info height changes only in scroll mode 7. In other modes the previous value is kept
        // and only the sum below is redone.
        if (this.mScrollMode == 7) {
            if (this.mViewMode == 6) {
                this.mDayInfoCellHeight = this.mDayInfoCellHeightMax;
            } else {
                this.mDayInfoCellHeight = 0.0f;
            }
        }
        this.DAY_CELL_HEIGHT = this.mMultilineDayNumberCellHeight + this.mDayInfoCellHeight;
    }

    /**
     * Gives each cross-day event in the given row a column on every day of that row. Events that
     * already have a column reserve its bit, and unassigned ones take the first free bit at that
     * point in the list.
     */
    private void calculateCrossDayEventsColumn(int row) {
        for (int week = 0; week < this.mCurrentMonthDisplayRow; week++) {
            if (week == row) {
                for (int day = 0; day < 7; day++) {
                    ArrayList<Event> events = this.mEventCrossDayList.get(week * 7 + day);
                    // Bit mask of the columns already taken on this day
                    long usedColumns = 0L;
                    int size = events.size();
                    for (int position = 1; position <= size; position++) {
                        int eventIndex = position - 1;
                        if (events.get(eventIndex).getColumn() == 0) {
                            int firstFreeColumn = Event.findFirstZeroBit(usedColumns);
                            // Columns are 1-based on the event, with 0 meaning unassigned. The
                            // free index is clamped to 63 so the shift below stays inside a 64-bit
                            // long. Past 64 events, later ones share column 64.
                            if (firstFreeColumn > 63) {
                                firstFreeColumn = 63;
                            }
                            usedColumns |= 1L << firstFreeColumn;
                            events.get(eventIndex).setColumn(firstFreeColumn + 1);
                        } else {
                            usedColumns |= 1L << (events.get(eventIndex).getColumn() - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Has a side effect: it stores the result in mMonthAreaItemsNumber. Pad landscape under isJDN2
     * allows only 1 slot.
     */
    public int showMonthAreaItemsNumber() {
        int showNumberMax = this.mMonthAreaEventInfoShowNumberMax;
        if (CalendarApplication.isPadDevice() && Utils.isJDN2() && this.mIsLandScape) {
            showNumberMax = 1;
        }
        this.mMonthAreaItemsNumber = showNumberMax;
        if (this.mScrollMode != 7) {
            // Outside scroll mode 7, the count is limited to how many slots fit the height. For
            // example, a height of 40 with slots of 18 + 2 fits 2. The result is never negative.
            int tempMonthAreaItemsNumber = (int) (getHeightTwoRaw() / (this.mMonthViewEventInfoHeight + ((float) this.mMonthAreaEventInfoMarginTopOrBottom)));
            if (tempMonthAreaItemsNumber <= showNumberMax) {
                showNumberMax = tempMonthAreaItemsNumber;
            }
            this.mMonthAreaItemsNumber = showNumberMax < 0 ? 0 : showNumberMax;
        }
        return this.mMonthAreaItemsNumber;
    }

    private void drawMonthAreaCrossEventInfo(Canvas canvas) {
        if (this.mEventCrossDayList != null && this.mEventCrossDayList.size() > 0) {
            RectF mTempRect = new RectF();
            float radius;
            if (Utils.isNova()) {
                radius = this.mResources.getDimension(R.dimen.radius_xl);
            } else {
                radius = this.mResources.getDimension(R.dimen.monthview_event_info_radius);
            }
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(getAreaEventTextSize(this.mMonthViewDateAreaEventInfoTextsize));
            textPaint.setTextAlign(this.mIsArabicLocale ? Paint.Align.RIGHT : Paint.Align.LEFT);
            textPaint.setAntiAlias(true);
            int showMonthAreaItemsNumber = showMonthAreaItemsNumber();
            for (int week = 0; week < this.mCurrentMonthDisplayRow; week++) {
                calculateCrossDayEventsColumn(week);
                for (int day = 0; day < 7; day++) {
                    int weekStart = week * 7;
                    int dayIndex = weekStart + day;
                    ArrayList<Event> displayCrossEvents = this.mEventCrossDayList.get(dayIndex);
                    if (displayCrossEvents != null && displayCrossEvents.size() != 0) {
                        int drawCount;
                        if (displayCrossEvents.size() > showMonthAreaItemsNumber) {
                            drawCount = showMonthAreaItemsNumber;
                        } else {
                            drawCount = displayCrossEvents.size();
                        }
                        int size = displayCrossEvents.size();
                        int col = day;
                        int displayCount = 0;
                        for (int eventIndex = 0; eventIndex < size && displayCount < drawCount; eventIndex++) {
                            Event temp = displayCrossEvents.get(eventIndex);
                            if (temp != null && temp.title != null) {
                                int column = temp.getColumn();
                                int columnIndex = column - 1;
                                // Only assigned columns that fall within the visible slot count
                                // are drawn. The occupancy flags are read only for column indexes
                                // below mMonthAreaEventInfoShowNumberMax.
                                if (drawCount > columnIndex && column >= 0 && column != 0
                                        && (this.mMonthAreaEventInfoShowNumberMax <= columnIndex
                                        || !this.mIsCanNotDrawMonthAreaEventInfo[week][day][columnIndex])) {
                                    int duration = temp.endDay - temp.startDay;
                                    int startDay = temp.startDay - this.mFirstJulianDay;
                                    int endDay = startDay + duration;
                                    displayCount++;
                                    int nextWeekStart = (week + 1) * 7;
                                    // Number of days the event covers in this week
                                    int actualWidth;
                                    // Number of days the bar covers in this week, with startDay
                                    // and endDay as grid indexes. For example, in week 1 (cells
                                    // 7..13), startDay 10 with duration 5 gives endDay 15, so the
                                    // width is 14 - 10 = 4.
                                    if (endDay < nextWeekStart && startDay >= weekStart) {
                                        actualWidth = duration + 1;
                                    } else if (startDay >= weekStart) {
                                        actualWidth = nextWeekStart - startDay;
                                    } else if (endDay < nextWeekStart) {
                                        actualWidth = (endDay - weekStart) + 1;
                                    } else {
                                        actualWidth = 7;
                                    }
                                    if (actualWidth >= 0) {
                                        // The bar starts at the current day cell, so the width is
                                        // clipped to stay inside the 7-column row.
                                        if (col + actualWidth > 7) {
                                            actualWidth = 7 - col;
                                        }
                                        // Marking these cells lets later days in this week skip
                                        // the same column. It also makes
                                        // drawMonthAreaNormalEventInfo leave those slots empty, so
                                        // this pass must run before that one.
                                        for (int offset = 0; offset < actualWidth; offset++) {
                                            int markedDay = col + offset;
                                            if (markedDay < 7 && this.mMonthAreaEventInfoShowNumberMax > columnIndex) {
                                                this.mIsCanNotDrawMonthAreaEventInfo[week][markedDay][columnIndex] = true;
                                            }
                                        }
                                        String drawTxt = Utils.interceptionString(textPaint, temp.title.toString(),
                                                DAY_CELL_WIDTH * ((float) actualWidth) - this.mMonthAreaEventInfoMarginLeftOrRight * 2
                                                - this.mMonthViewDayEventInfoMarginLeftOrRight * 2.0f);
                                        if (!TextUtils.isEmpty(drawTxt)) {
                                            boolean z = getResources().getConfiguration().orientation == 2;
                                            if (z && CalendarApplication.isPadDevice()) {
                                                // The top is made of the row offset, the
                                                // selected-day circle, the earlier slots and one
                                                // margin per slot up to this 1-based column. Pad
                                                // landscape adds an extra top margin.
                                                mTempRect.top = DAY_CELL_HEIGHT * week + this.mPadLandMonthCircleMarginTop
                                                        + this.mSelectDayBackgroundHalfArea * 2.0f
                                                        + this.mMonthViewEventInfoHeight * columnIndex
                                                        + this.mMonthAreaEventInfoMarginTopOrBottom * column;
                                            } else {
                                                mTempRect.top = DAY_CELL_HEIGHT * week + this.mSelectDayBackgroundHalfArea * 2.0f
                                                        + this.mMonthViewEventInfoHeight * columnIndex
                                                        + this.mMonthAreaEventInfoMarginTopOrBottom * column;
                                            }
                                            // The edges are truncated to whole pixels.
                                            mTempRect.bottom = (float) ((int) (mTempRect.top + this.mMonthViewEventInfoHeight));
                                            if (this.mIsArabicLocale) {
                                                // Mirrors the bar for right-to-left layout so its
                                                // right edge lands on the start cell. For example,
                                                // col 0 with width 3 becomes col 4, covering cells
                                                // 4..6. col is restored to day after drawing.
                                                col = 7 - actualWidth - col;
                                            }
                                            mTempRect.left = (float) ((int) (DAY_CELL_WIDTH * col + this.mViewMarginLeftOrRight
                                                    + this.mMonthAreaEventInfoMarginLeftOrRight));
                                            mTempRect.right = (float) ((int) (mTempRect.left + DAY_CELL_WIDTH * ((float) actualWidth)
                                                    - this.mMonthAreaEventInfoMarginLeftOrRight * 2));
                                            textPaint.setColor(HSVUtils.changeColor(this.mContext, temp.color));
                                            textPaint.setAlpha(this.mContext.getColor(R.color.day_view_event_bg_color_alpha));
                                            canvas.drawRoundRect(mTempRect, radius, radius, textPaint);
                                            float baseline = Utils.calculateTextBaseline(textPaint, mTempRect.top + ((mTempRect.bottom - mTempRect.top) / 2.0f));
                                            // The title color must be set after drawRoundRect,
                                            // because the same paint just filled the background
                                            // with the event color.
                                            setTitlePaintColor(textPaint, temp, this.mIsInFocusMonth[dayIndex]);
                                            canvas.drawText(drawTxt, this.mIsArabicLocale ? mTempRect.right - this.mMonthViewDayEventInfoMarginLeftOrRight : mTempRect.left + this.mMonthViewDayEventInfoMarginLeftOrRight, baseline, textPaint);
                                            // Resetting to 0 makes the column check skip this
                                            // event on the rest of the week. It also lets the next
                                            // row's column pass assign it a new column.
                                            temp.setColumn(0);
                                            col = day;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void drawMonthAreaNormalEventInfo(Canvas canvas) {
        // An empty occupancy array skips drawing entirely, because every slot lookup below reads
        // it.
        if (this.mEventNormalDayList != null && this.mEventNormalDayList.size() > 0 && this.mIsCanNotDrawMonthAreaEventInfo.length != 0) {
            ArrayList<Event> displayEvents;
            float radius;
            if (Utils.isNova()) {
                radius = this.mResources.getDimension(R.dimen.radius_xl);
            } else {
                radius = this.mResources.getDimension(R.dimen.monthview_event_info_radius);
            }
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(getAreaEventTextSize(this.mMonthViewDateAreaEventInfoTextsize));
            textPaint.setTextAlign(this.mIsArabicLocale ? Paint.Align.RIGHT : Paint.Align.LEFT);
            textPaint.setAntiAlias(true);
            int showNumber = showMonthAreaItemsNumber();
            RectF mTempRectF = new RectF();
            for (int i = 0; i < this.mCurrentMonthDisplayRow; i++) {
                for (int i2 = 0; i2 < 7; i2++) {
                    displayEvents = this.mEventNormalDayList.get((i * 7) + i2);
                    // Removes items in place from the stored day list before counting. The
                    // overflow count reflects this.
                    displayEvents = removeQingming(displayEvents);
                    if (displayEvents != null) {
                        if (displayEvents.size() != 0) {
                            int inc = 0;
                            int col = i2;
                            int dayItemsCount = displayEvents.size();
                            for (int j = 0; j < showNumber; j++) {
                                // A slot marked by the cross-day pass holds a bar, so this day's
                                // list index falls back by inc. dayItemsCount grows so the
                                // overflow count includes that bar. For example, with two slots,
                                // slot 0 taken and three normal events, slot 1 shows "+3".
                                if (this.mIsCanNotDrawMonthAreaEventInfo[i][col][j]) {
                                    // Slot taken by a cross-day event
                                    inc++;
                                    dayItemsCount++;
                                } else {
                                    int index2 = j - inc;
                                    if (index2 < displayEvents.size()) {
                                        Event e = (Event) displayEvents.get(index2);
                                        if (e != null && e.title != null) {
                                            String remark = Utils.interceptionString(textPaint, e.title.toString(), (DAY_CELL_WIDTH - (((float) this.mMonthAreaEventInfoMarginLeftOrRight) * 2.0f)) - (this.mMonthViewDayEventInfoMarginLeftOrRight * 2.0f));
                                            if (!TextUtils.isEmpty(remark)) {
                                                boolean z = getResources().getConfiguration().orientation == 2;
                                                if (z && CalendarApplication.isPadDevice()) {
                                                    mTempRectF.top = DAY_CELL_HEIGHT * i + this.mPadLandMonthCircleMarginTop
                                                            + this.mSelectDayBackgroundHalfArea * 2.0f
                                                            + this.mMonthViewEventInfoHeight * j
                                                            + this.mMonthAreaEventInfoMarginTopOrBottom * (j + 1);
                                                } else {
                                                    mTempRectF.top = i * DAY_CELL_HEIGHT + this.mSelectDayBackgroundHalfArea * 2.0f
                                                            + this.mMonthViewEventInfoHeight * j
                                                            + this.mMonthAreaEventInfoMarginTopOrBottom * (j + 1);
                                                }
                                                mTempRectF.bottom = (float) ((int) (mTempRectF.top + this.mMonthViewEventInfoHeight));
                                                if (this.mIsArabicLocale) {
                                                    // Mirrors the single cell for right-to-left layout,
                                                    // so for example col 0 becomes 6. col is restored to
                                                    // i2 after drawing.
                                                    col = 7 - col - 1;
                                                }
                                                mTempRectF.left = (float) ((int) (DAY_CELL_WIDTH * col + this.mViewMarginLeftOrRight
                                                        + this.mMonthAreaEventInfoMarginLeftOrRight));
                                                mTempRectF.right = (float) ((int) (mTempRectF.left + DAY_CELL_WIDTH
                                                        - this.mMonthAreaEventInfoMarginLeftOrRight * 2));
                                                textPaint.setColor(HSVUtils.changeColor(this.mContext, e.color));
                                                textPaint.setAlpha(this.mContext.getColor(R.color.day_view_event_bg_color_alpha));
                                                canvas.drawRoundRect(mTempRectF, radius, radius, textPaint);
                                                float baseline = Utils.calculateTextBaseline(textPaint, mTempRectF.top + (this.mMonthViewEventInfoHeight / 2.0f));
                                                setTitlePaintColor(textPaint, e, this.mIsInFocusMonth[(i * 7) + i2]);
                                                // Every slot but the last shows a title. The last
                                                // slot shows a "+N" count only when more than one
                                                // item would still be left.
                                                if (j < showNumber - 1) {
                                                    canvas.drawText(remark, this.mIsArabicLocale ? mTempRectF.right - this.mMonthViewDayEventInfoMarginLeftOrRight : mTempRectF.left + this.mMonthViewDayEventInfoMarginLeftOrRight, baseline, textPaint);
                                                } else if (dayItemsCount - j > 1) {
                                                    // Last slot shows how many items remain
                                                    canvas.drawText("+" + String.valueOf(dayItemsCount - j), this.mIsArabicLocale ? mTempRectF.right - this.mMonthViewDayEventInfoMarginLeftOrRight : mTempRectF.left + this.mMonthViewDayEventInfoMarginLeftOrRight, baseline, textPaint);
                                                } else {
                                                    canvas.drawText(remark, this.mIsArabicLocale ? mTempRectF.right - this.mMonthViewDayEventInfoMarginLeftOrRight : mTempRectF.left + this.mMonthViewDayEventInfoMarginLeftOrRight, baseline, textPaint);
                                                }
                                                col = i2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void setTitlePaintColor(TextPaint paint, Event e, boolean mIsInFocusMonth) {
        // Event colors listed in COLOR_MAP map to an index into sTextColor. Any other color uses
        // the primary text color.
        Integer textColorIndex = (Integer) COLOR_MAP.get(e.color);
        if (textColorIndex != null) {
            paint.setColor(sTextColor[textColorIndex.intValue()]);
        } else {
            paint.setColor(this.mTextColorPrimary);
        }
        if (!mIsInFocusMonth) {
            // 51 is 20% of the 255 alpha range, which fades days outside the focused month.
            paint.setAlpha(51);
        }
    }

    /**
     * When the qingming_lunar title appears together with the qingming or qingming_fan title, only
     * the first lunar entry is removed. This stops the day from showing the same day twice. The
     * list passed in is modified and returned.
     */
    private ArrayList<Event> removeQingming(ArrayList<Event> events) {
        int qingmingLunarPos = containsQingming(events, getResources().getString(R.string.qingming_lunar));
        int qingmingPos = containsQingming(events, getResources().getString(R.string.qingming));
        int qingmingFanPos = containsQingming(events, getResources().getString(R.string.qingming_fan));
        if (qingmingLunarPos != -1 && qingmingPos != -1 && events.get(qingmingLunarPos) != null) {
            events.remove(qingmingLunarPos);
        } else if (!(qingmingLunarPos == -1 || qingmingFanPos == -1 || events.get(qingmingLunarPos) == null)) {
            events.remove(qingmingLunarPos);
        }
        return events;
    }

    /**
     * Same rule as the Event overload, applied to sub-events.
     */
    private List<SubEvent> removeQingming(List<SubEvent> events) {
        int qingmingLunarPos = containsQingming(events, getResources().getString(R.string.qingming_lunar));
        int qingmingPos = containsQingming(events, getResources().getString(R.string.qingming));
        int qingmingFanPos = containsQingming(events, getResources().getString(R.string.qingming_fan));
        if (qingmingLunarPos != -1 && qingmingPos != -1 && events.get(qingmingLunarPos) != null) {
            events.remove(qingmingLunarPos);
        } else if (!(qingmingLunarPos == -1 || qingmingFanPos == -1 || events.get(qingmingLunarPos) == null)) {
            events.remove(qingmingLunarPos);
        }
        return events;
    }

    /**
     * Returns the index of the first entry whose title equals filterString exactly, or -1. Null
     * entries and null titles never match.
     */
    private int containsQingming(ArrayList<Event> events, String filterString) {
        for (int index = 0; index < events.size(); index++) {
            if (!(events.get(index) == null || ((Event) events.get(index)).getTitle() == null || !((Event) events.get(index)).getTitle().equals(filterString))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The argument is returned only when mResources is null. Otherwise the dimension resource is
     * used, with overrides on isVerdiPad at exactly 640 or 560 dpi. A missing property reads as 0,
     * so no override applies.
     */
    private float getAreaEventTextSize(float eventsTexteSize) {
        if (this.mResources == null) {
            return eventsTexteSize;
        }
        eventsTexteSize = this.mResources.getDimension(R.dimen.month_view_date_area_event_info_textsize);
        int dpi = SystemPropertiesEx.getInt("persist.sys.dpi", 0);
        if (HwUtils.isVerdiPad()) {
            if (((float) dpi) == 640.0f) {
                eventsTexteSize = this.mResources.getDimension(R.dimen.month_lunar_size);
            }
            if (((float) dpi) == 560.0f) {
                eventsTexteSize = this.mResources.getDimension(R.dimen.event_view_text_size_min);
            }
        }
        return eventsTexteSize;
    }
}
