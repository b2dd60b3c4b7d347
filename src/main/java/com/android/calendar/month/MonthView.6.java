package com.android.calendar.month;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Event;
import com.android.calendar.HwCustUtil;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.TimeUtils;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.cust.HwCustUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Month grid of 6 rows by 7 columns; every per-cell array and list is indexed 0..41, counted from
 * mFirstJulianDay.
 */
public class MonthView extends View {
    /**
     * May be null; getWeekDayNum checks it before every use.
     */
    private static final HwCustUtil HW_CUST_UTIL = ((HwCustUtil) HwCustUtils.createObj(HwCustUtil.class, new Object[0]));
    private TimeZone mTimezone;
    private boolean mIsChinese;
    private int mStartDayOfWeek;
    private int mShowLunarCalendarId = 0;
    private boolean mIsLandScape;
    private float DAY_CELL_WIDTH = 44.0f;
    private float DAY_CELL_HEIGHT = 44.0f;
    private float mMonthViewDayNumberOffsetY = 0.0f;

    private float mPadLandMonthCircleMarginTop;

    private int mViewWidth;
    private LunarCalendar mLunarCalendar;
    private float mSelectDayBackgroundHalfArea;

    private float mRecessTextHeight;

    private float mOffsetX;
    private float[][] mRowsPosY;
    private Paint mPaint = new Paint();
    private Paint mGridLinesPaint = new Paint();
    private Rect mRect = new Rect();
    private int mCenterX;
    private int mCenterY;
    private int mColorAccent;
    private int mAlpha = 255;
    private int mTodayCenterX;
    private int mTodayCenterY;
    private int mTodayLine;
    private Paint mCircleAnimPaint = new Paint();
    private boolean mIsDoingCircleAnim = false;
    private boolean mIsWaitingTodayAnim = false;
    private ArrayList<Event> mEvents = new ArrayList<>();
    private ArrayList<ArrayList<Event>> mEventDayList = new ArrayList<>();
    private ArrayList<ArrayList<Event>> mEventCrossDayList = new ArrayList<>();
    private ArrayList<ArrayList<Event>> mEventNormalDayList = new ArrayList<>();

    private ArrayList<ArrayList<String>> mAllholidays = new ArrayList<>();
    private CopyOnWriteArrayList<SimpleEvent> mSelectDayAllDayEventList = new CopyOnWriteArrayList<>();
    private ArrayList<SimpleEvent> mSelectDayEventList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> mAllCalendars = new ArrayList<>();
    private Context mContext;
    private int mCurrentMonthDisplayRow = 6;
    private int mTodayIndex;
    private int mFirstJulianDay;
    private int mFirstJulianDayOfMonth;
    private int mSelectedDayIndex;
    private CustTime mSelectedTime;
    private int mSelectDayRow;
    private boolean[] mIsInFocusMonth;
    private boolean[] mIsWorkday;
    private boolean[] mIsFreeday;
    private boolean mIsShowRecessInfo;
    private String[] mLocalCalNumber;
    private boolean mIsSelectDayDoingChangeMonth = false;
    private Resources mResources;

    private int mColorHoverBg;
    private int mHoverIndex;
    private boolean mIsDoinghoverAnim = false;

    private boolean mIsArabicLocale;
    private int mTextColorTertiary;
    private float mMonthViewWeekNumberWidth;
    private float mMultilineDayNumberCellHeight;
    private CustTime mToday;

    private float mBgCircleRadius = 0.0f;
    private float mBgAnimCircleRadius = 0.0f;

    private float mStrokeWidth;

    /**
     * Alpha out of 255: 127 is about 50% and 76 about 30%.
     */
    private int getPointStartAlpha() {
        if (HSVUtils.isBlackThemes(mContext)) {
            return 127;
        }
        return 76;
    }

    private float getPadPointVerticalPosition(int line) {
        float centerY = (mPadLandMonthCircleMarginTop + (DAY_CELL_HEIGHT * line)) + mSelectDayBackgroundHalfArea;
        float lineCenterY = centerY - mRecessTextHeight / 2;
        return Utils.calculateTextBaseline(mPaint, lineCenterY, 2);
    }

    public interface DrawTemplate {
        boolean drawRowTemplate(int row);

        int drawRowCount();

        boolean displayNotFocusMonth();

        boolean isBreak();

        float eventAreaStartY();

        boolean isChangeRowIndex();

        boolean drawGridTemplate(int row);
    }

    /**
     * Sorts the caller's list in place. New per-cell lists are filled first and swapped in
     * together, so null or empty events still give 42 empty lists, and holidays are added either
     * way.
     */
    public void getEvenyDayEvents(int julianDay, ArrayList<Event> events, boolean previewUpdate) {
        this.mEventDayList.clear();
        ArrayList<ArrayList<Event>> eventDayList = new ArrayList<>();
        ArrayList<ArrayList<Event>> eventCrossDayList = new ArrayList<>();
        ArrayList<ArrayList<Event>> eventNormalList = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            eventDayList.add(new ArrayList<>());
            eventCrossDayList.add(new ArrayList<>());
            eventNormalList.add(new ArrayList<>());
        }
        if (!(events == null || events.size() == 0)) {
            Collections.sort(events);
            getNewSetOfDaysEvents(julianDay, events, eventDayList, eventCrossDayList, eventNormalList);
        }
        this.mEventDayList = eventDayList;
        this.mEventCrossDayList = eventCrossDayList;
        this.mEventNormalDayList = eventNormalList;
        addHolidayToEventCrossDayList();
        if (previewUpdate) {
            sendPreviewUpdateInfo();
        }
    }

    /**
     * startDay and endDay are cell offsets from julianDay, with endDay exclusive. For example,
     * days julianDay+40 to julianDay+45 become cells 40 to 46, clamped to 40 and 41.
     */
    private void getNewSetOfDaysEvents(int julianDay, ArrayList<Event> events, ArrayList<ArrayList<Event>> eventDayList, ArrayList<ArrayList<Event>> eventCrossDayList, ArrayList<ArrayList<Event>> eventNormalList) {
        int eventCount = events.size();
        for (int eventIdx = 0; eventIdx < eventCount; eventIdx++) {
            Event event = events.get(eventIdx);
            int startDay = event.startDay - julianDay;
            int endDay = (event.endDay - julianDay) + 1;
            if (startDay < 42 || endDay >= 0) {
                if (startDay < 0) {
                    startDay = 0;
                }
                // This check keeps the loop inside the 42 cells. startDay of 42 or endDay of 0
                // runs no iterations.
                if (startDay <= 42 && endDay >= 0) {
                    if (endDay > 42) {
                        endDay = 42;
                    }
                    for (int day = startDay; day < endDay; day++) {
                        // All-day events and timed events longer than a day that do not touch the selected day go first
                        if (!event.allDay && (((float) (event.endMillis - event.startMillis)) <= 86400000.0f
                                || Utils.isSameDay(event.startMillis, this.mSelectedTime.toMillis(true), this.mTimezone)
                                || Utils.isSameDay(event.endMillis, this.mSelectedTime.toMillis(true), this.mTimezone))) {
                            // Appended events keep sort order. Events inserted at index 0 end up
                            // in reverse sort order among themselves.
                            eventDayList.get(day).add(event);
                        } else {
                            eventDayList.get(day).add(0, event);
                        }
                        // Cross-day is decided by comparing julian start and end days, not
                        // duration. A 2-hour event crossing midnight counts as cross-day.
                        if (!Utils.equals(Integer.valueOf(event.startDay), Integer.valueOf(event.endDay))) {
                            eventCrossDayList.get(day).add(event);
                        } else {
                            eventNormalList.get(day).add(event);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holiday entries are recognised only by id 0, which addNewHolidayEvent assigns. Any other
     * event with id 0 is removed too.
     */
    private void removeOldHolidayInfo() {
        for (ArrayList<Event> events : this.mEventNormalDayList) {
            events.removeIf(event -> event.id == 0L);
        }
    }

    /**
     * Holidays go into mEventNormalDayList, after the cell's regular events. Per cell, names are
     * deduplicated by the set. Sources are taken in this order: default holidays, lunar festival,
     * solar term, Jiu/Fu, then the mAllholidays entries.
     */
    private void addHolidayToEventCrossDayList() {
        removeOldHolidayInfo();
        for (int i = 0; i < 42; i++) {
            ArrayList<String> holidays = new ArrayList<>();
            // mAllholidays is null after clearSubscriptions, or may be shorter than 42; those
            // cells get an empty list.
            if (!(this.mAllholidays == null || i >= this.mAllholidays.size())) {
                holidays = this.mAllholidays.get(i);
            }
            ArrayList<Event> newHolidayEventList = new ArrayList<>();
            HashSet<String> mHashSetHolidayLocalName = new HashSet<>();
            int day = i;
            // mLunarCalendar is set to this cell's date only here. The festival, term and Jiu/Fu
            // lookups below read that state, so they must follow setLunarDate.
            if (this.mIsChinese || this.mShowLunarCalendarId != 0) {
                CustTime custTime = new CustTime(Utils.getTimeZone(this.mContext, null));
                custTime.setJulianDay(this.mFirstJulianDay + day);
                custTime.normalize(true);
                this.mLunarCalendar.setLunarDate(custTime.getYear(), custTime.getMonth() + 1, custTime.getMonthDay());
                if (this.mIsChinese) {
                    setDefaultHolidayEventList(newHolidayEventList, mHashSetHolidayLocalName, custTime);
                }
                if (this.mShowLunarCalendarId != 0) {
                    if (!this.mIsChinese) {
                        // Chinese locales get festivals from setDefaultHolidayEventList instead,
                        // so this runs only for other locales.
                        String festival = this.mLunarCalendar.getLunarFestival(false);
                        if (festival != null && !"".equals(festival)) {
                            addNewHolidayEvent(newHolidayEventList, mHashSetHolidayLocalName, custTime, festival);
                        }
                    }
                    String termLocal = this.mLunarCalendar.getLunarTerm(false, !this.mIsChinese);
                    if (!TextUtils.isEmpty(termLocal) && !mHashSetHolidayLocalName.contains(termLocal)) {
                        addNewHolidayEvent(newHolidayEventList, mHashSetHolidayLocalName, custTime, termLocal);
                    }
                    addJiuAndFu(mHashSetHolidayLocalName, custTime, newHolidayEventList);
                }
            }
            CustTime custTime2 = new CustTime(CustTime.TIMEZONE);
            custTime2.setJulianDay(this.mFirstJulianDay + this.mSelectedDayIndex);
            custTime2.normalize(true);
            if (!(holidays == null || holidays.isEmpty())) {
                int holidaySize = holidays.size();
                for (int j = 0; j < holidaySize; j++) {
                    String holidayStr = holidays.get(j);
                    if (!mHashSetHolidayLocalName.contains(holidayStr)) {
                        addNewHolidayEvent(newHolidayEventList, mHashSetHolidayLocalName, custTime2, holidayStr);
                    }
                }
            }
            if (!newHolidayEventList.isEmpty()) {
                // Sorted only among themselves before being appended.
                Collections.sort(newHolidayEventList);
                this.mEventNormalDayList.get(day).addAll(newHolidayEventList);
            }
        }
    }

    private void addJiuAndFu(HashSet<String> hashSet, CustTime custTime, ArrayList<Event> holidayList) {
        String fuAndJiu = this.mLunarCalendar.getFuAndJiu();
        if (!TextUtils.isEmpty(fuAndJiu) && !hashSet.contains(fuAndJiu)) {
            addNewHolidayEvent(holidayList, hashSet, custTime, fuAndJiu);
        }
    }

    /**
     * Empty names and a null set add nothing. Recording the name in the set makes later sources
     * for the same cell skip it.
     */
    private void addNewHolidayEvent(ArrayList<Event> list, HashSet<String> mHashSetHolidayLocalName, CustTime custTime, String holidayStr) {
        if (!TextUtils.isEmpty(holidayStr) && mHashSetHolidayLocalName != null && !mHashSetHolidayLocalName.contains(holidayStr)) {
            Event ev = new Event();
            mHashSetHolidayLocalName.add(holidayStr);
            // id 0 is the marker that removeOldHolidayInfo relies on.
            ev.id = 0;
            ev.title = holidayStr;
            ev.startDay = custTime.getJulianDay();
            ev.endDay = custTime.getJulianDay();
            ev.color = Utils.getHolidayDefaultColor(this.mContext);
            list.add(ev);
        }
    }

    void clearTodayIndex() {
        // -1 means no cell is today; drawing compares cell indices with it.
        this.mTodayIndex = -1;
    }

    void clearEvents() {
        // Leaves mEvents null, not empty.
        this.mEvents = null;
    }

    void clearEventArea() {
        this.mSelectDayAllDayEventList.clear();
        this.mSelectDayEventList.clear();
    }

    void clearSubscriptions() {
        // addHolidayToEventCrossDayList treats a null mAllholidays as no subscribed holidays.
        this.mAllholidays = null;
        this.mAllCalendars = null;
    }

    /**
     * selectOffset is the number of leading cells before the first day of the month, 0 to 6.
     * getWeekDay() + 1 is compared with the 1-based mStartDayOfWeek. For example, weekday 0 with
     * start 2 gives -1 + 7 = 6.
     */
    void setTodayAndSelectedDayIndex() {
        this.mTodayIndex = -1;
        this.mSelectedDayIndex = -1;
        CustTime custTime = new CustTime(CustTime.TIMEZONE);
        custTime.setJulianDay(this.mFirstJulianDayOfMonth);
        int selectOffset = 0;
        if (custTime.getWeekDay() + 1 - this.mStartDayOfWeek < 0) {
            selectOffset = (custTime.getWeekDay() + 1 - this.mStartDayOfWeek) + 7;
        } else {
            selectOffset = (custTime.getWeekDay() + 1) - this.mStartDayOfWeek;
        }
        this.mSelectedDayIndex = (TimeUtils.getJulianDay(this.mSelectedTime.toMillis(false), this.mSelectedTime.getGmtoff()) + selectOffset) - this.mFirstJulianDayOfMonth;
        // Row is 1-based: index 0..6 gives row 1.
        this.mSelectDayRow = (this.mSelectedDayIndex / 7) + 1;
        int dayOffset = TimeUtils.getJulianDay(this.mToday.toMillis(false), this.mToday.getGmtoff()) - this.mFirstJulianDay;
        // The range is checked against the grid start mFirstJulianDay. The index below is built
        // from mFirstJulianDayOfMonth minus selectOffset; the two match when the grid starts
        // selectOffset days before the month.
        if (dayOffset >= 0 && dayOffset <= 42) {
            this.mTodayIndex = selectOffset + TimeUtils.getJulianDay(this.mToday.toMillis(false), this.mToday.getGmtoff()) - this.mFirstJulianDayOfMonth;
        }
    }

    private void drawWeekNumber(Canvas canvas, DrawTemplate template) {
        // Week numbers are not drawn while the selected day is changing month.
        if (!this.mIsSelectDayDoingChangeMonth && this.mResources != null && this.mContext != null) {
            if (CalendarApplication.isPhoneDevice(this.mContext)) {
                this.mPaint.setTextSize(this.mResources.getDimension(R.dimen.dimen_10dp));
            } else {
                this.mPaint.setTextSize(this.mResources.getDimension(R.dimen.emui_text_size_caption));
            }
            this.mPaint.setColor(this.mTextColorTertiary);
            this.mPaint.setTextAlign(Paint.Align.CENTER);
            for (int line = 0; line < this.mCurrentMonthDisplayRow; line++) {
                // Rows the template claims are skipped. isBreak stops the whole loop at the first
                // such row.
                if (template == null || !template.drawRowTemplate(line)) {
                    int currentWeekDayNum = getWeekDayNum(line);
                    // With isChangeRowIndex, every drawn row is placed at row 0.
                    int currentLine = (template == null || !template.isChangeRowIndex()) ? line : 0;
                    String number = Utils.formatNumberWithLocale(currentWeekDayNum);
                    float monthViewWeekNumberOffsetX = this.mMonthViewWeekNumberWidth / 2.0f;
                    // Zero offset means the phone and pad default layouts. Otherwise the baseline
                    // is the row top plus the offset.
                    if (this.mMonthViewDayNumberOffsetY == 0.0f) {
                        if (this.mIsArabicLocale) {
                            // Right-to-left: the week number column moves to the right edge.
                            monthViewWeekNumberOffsetX = ((float) this.mViewWidth) - monthViewWeekNumberOffsetX;
                        }
                        if (!CalendarApplication.isPadDevice() || !this.mIsLandScape) {
                            canvas.drawText(number, monthViewWeekNumberOffsetX, (((float) currentLine) * this.DAY_CELL_HEIGHT) + (this.mMultilineDayNumberCellHeight / 2.0f), this.mPaint);
                        } else {
                            canvas.drawText(number, monthViewWeekNumberOffsetX, Utils.calculateTextBaseline(this.mPaint, (((float) currentLine) * this.DAY_CELL_HEIGHT) + this.mPadLandMonthCircleMarginTop + this.mSelectDayBackgroundHalfArea) * getHeightScale(), this.mPaint);
                        }
                    } else {
                        float baseline = (((float) currentLine) * this.DAY_CELL_HEIGHT) + this.mMonthViewDayNumberOffsetY;
                        if (this.mIsArabicLocale) {
                            monthViewWeekNumberOffsetX = ((float) this.mViewWidth) - monthViewWeekNumberOffsetX;
                        }
                        canvas.drawText(number, monthViewWeekNumberOffsetX, Utils.calculateTextBaseline(this.mPaint, baseline), this.mPaint);
                    }
                } else if (template.isBreak()) {
                    return;
                }
            }
        }
    }

    /**
     * A customization, when present, replaces the standard week number.
     */
    private int getWeekDayNum(int line) {
        CustTime monthKeyTime = new CustTime(this.mTimezone, Locale.getDefault());
        if (HW_CUST_UTIL == null || !HW_CUST_UTIL.isCustWeekNum()) {
            return Utils.getMonthWeekNum(getReferenceJulianDay(this.mFirstJulianDay, line), monthKeyTime, this.mStartDayOfWeek);
        }
        return HW_CUST_UTIL.getMonthtWeekNum(this.mFirstJulianDayOfMonth, this.mStartDayOfWeek, line);
    }

    /**
     * Picks the day whose week number labels a row. The row start is used when it lies in the
     * focus month. If only the row's last cell does, as in a first row like "28 29 30 | 1 2 3 4",
     * the first day of the month is used. Rows wholly outside the month use the row start.
     */
    private int getReferenceJulianDay(int firstJulianDay, int row) {
        int start = row * 7;
        int end = start + 7 - 1;
        boolean[] isInFocusMonth = this.mIsInFocusMonth;
        if (start < isInFocusMonth.length && isInFocusMonth[start]) {
            return firstJulianDay + start;
        }
        // A row beyond mIsInFocusMonth also falls back to the first day of the month.
        if (end >= isInFocusMonth.length || isInFocusMonth[end]) {
            return this.mFirstJulianDayOfMonth;
        }
        return firstJulianDay + start;
    }

    private void drawWeekNumberSeparatorLines(Canvas canvas, DrawTemplate template) {
        int lineCount;
        if (this.mContext == null) {
            Log.info("MonthView", "drawWeekNumberSeparatorLines Context is null");
        } else if (CalendarApplication.isPadDevice() && this.mIsLandScape) {
            // no separator line in pad landscape
        } else {
            if (template == null) {
                lineCount = this.mCurrentMonthDisplayRow;
            } else {
                lineCount = template.drawRowCount();
            }
            float seperateX = this.mMonthViewWeekNumberWidth;
            // On phones in big mode, a curved-side screen gets no line, and otherwise the line
            // sits 6px left of the column edge.
            if (CalendarApplication.isPhoneDevice(this.mContext) && Utils.isBigMode()) {
                if (HwUtils.isCurvedSideScreen()) {
                    return;
                }
                if (this.mIsArabicLocale) {
                    seperateX = ((float) this.mViewWidth) - this.mMonthViewWeekNumberWidth;
                } else {
                    seperateX = this.mMonthViewWeekNumberWidth - 6.0f;
                }
            } else if (this.mIsArabicLocale) {
                seperateX = ((float) this.mViewWidth) - this.mMonthViewWeekNumberWidth;
            }
            this.mGridLinesPaint.setColor(this.mResources.getColor(R.color.pad_month_view_line));
            // Line height covers only the drawn rows: lineCount times DAY_CELL_HEIGHT.
            canvas.drawLine(seperateX, 0.0f, seperateX, DAY_CELL_HEIGHT * ((float) lineCount), this.mGridLinesPaint);
        }
    }

    private void drawDayNumberAndWeather(Canvas canvas, DrawTemplate template) {
        calculateDayCellHeight();
        float offsetX = this.mOffsetX;
        // Reallocated on every draw with 3 floats per row, so values from an earlier frame never
        // survive.
        this.mRowsPosY = (float[][]) Array.newInstance(float.class, this.mCurrentMonthDisplayRow, 3);
        for (int line = 0; line < this.mCurrentMonthDisplayRow; line++) {
            if (template == null || !template.drawRowTemplate(line)) {
                for (int monthIndex = 0; monthIndex < 7; monthIndex++) {
                    int index = (line * 7) + monthIndex;
                    int currentLine = (template == null || !template.isChangeRowIndex()) ? line : 0;
                    // Column to weekday, 0 to 6. For example, start 2 and column 6 gives 7 % 7 =
                    // 0.
                    int dayOfWeek = ((this.mStartDayOfWeek + monthIndex) - 1) % 7;
                    // Arabic mirrors columns, so cell index stays in reading order while x runs
                    // right to left.
                    int currentMonthIndex = this.mIsArabicLocale ? 6 - monthIndex : monthIndex;
                    boolean selectDay = index == this.mSelectedDayIndex;
                    this.mPaint.setTypeface(Typeface.DEFAULT);
                    if (selectDay) {
                        updateSelectDayRect(currentLine, currentMonthIndex, offsetX, index, canvas);
                    }
                    // The hover background is skipped during circle or today animations. The flag
                    // is cleared either way, so one request draws at most one frame.
                    if (PcCalendarActivity.getPcCalendarMode() && index == this.mHoverIndex && this.mIsDoinghoverAnim) {
                        setRect(currentLine, currentMonthIndex, offsetX, this.mTodayIndex, true);
                        if (!this.mIsDoingCircleAnim && !this.mIsWaitingTodayAnim) {
                            drawHoverBg(canvas);
                        }
                        this.mIsDoinghoverAnim = false;
                    }
                    // Today is highlighted only inside the focus month. Its center and row are
                    // stored for the today animation.
                    if (index == this.mTodayIndex && this.mIsInFocusMonth[index]) {
                        setRect(currentLine, currentMonthIndex, offsetX, this.mTodayIndex, true);
                        this.mTodayCenterX = this.mRect.centerX();
                        this.mTodayCenterY = this.mRect.centerY();
                        this.mTodayLine = currentLine;
                        this.mPaint.setTypeface(Utils.getMediumTypeface());
                    }
                    setPaintInfo(dayOfWeek, index, canvas);
                    // mIsFreeday, mIsWorkday and a non-empty mLocalCalNumber must cover every
                    // drawn index.
                    boolean isShowRecess = this.mIsShowRecessInfo && (this.mIsFreeday[index] || this.mIsWorkday[index]);
                    String[] localCalNumber = this.mLocalCalNumber;
                    boolean localCalendar = (localCalNumber == null || localCalNumber.length == 0 || TextUtils.isEmpty(localCalNumber[index])) ? false : true;
                    // Column center: with a width of 44 and column 2, x = offsetX + 110.
                    float x = offsetX + (DAY_CELL_WIDTH * (((float) currentMonthIndex) + 0.5f));
                    if (CalendarApplication.isPadDevice() && this.mIsLandScape) {
                        drawPadDayNumber(canvas, localCalendar, isShowRecess, index, currentLine, currentMonthIndex, x, selectDay, false, template);
                    } else {
                        drawPhoneDayNumber(canvas, localCalendar, isShowRecess, index, currentLine, currentMonthIndex, x, selectDay, false, template, offsetX);
                    }
                }
            } else if (template.isBreak()) {
                return;
            }
        }
    }

    /**
     * Diameter is the shorter side of mRect; for example, 100x80 gives a radius of 40. reset()
     * drops mAlpha, so the outline uses the accent color's own alpha.
     */
    private void drawSelectCircle(Canvas canvas) {
        this.mCircleAnimPaint.reset();
        this.mCircleAnimPaint.setAntiAlias(true);
        this.mCircleAnimPaint.setColor(this.mColorAccent);
        this.mCircleAnimPaint.setAlpha(this.mAlpha);
        int width = this.mRect.width();
        Rect rect = this.mRect;
        float circleWidth = (float) (width > rect.height() ? this.mRect.height() : this.mRect.width());
        canvas.drawCircle((float) this.mCenterX, (float) this.mCenterY, circleWidth / 2.0f, this.mCircleAnimPaint);
        this.mCircleAnimPaint.reset();
        this.mCircleAnimPaint.setAntiAlias(true);
        this.mCircleAnimPaint.setColor(this.mColorAccent);
        this.mCircleAnimPaint.setStyle(Paint.Style.STROKE);
        this.mCircleAnimPaint.setStrokeWidth(this.mStrokeWidth);
        canvas.drawCircle((float) this.mCenterX, (float) this.mCenterY, circleWidth / 2.0f, this.mCircleAnimPaint);
    }

    /**
     * The radius is taken from mRect only while mBgAnimCircleRadius is 0, then kept for animation.
     * drawHoverBg shares these fields, so whichever runs first sets the radius for both.
     */
    private void drawTodaySelectBg(Canvas canvas) {
        this.mCircleAnimPaint.reset();
        this.mCircleAnimPaint.setAntiAlias(true);
        this.mCircleAnimPaint.setColor(this.mColorAccent);
        this.mCircleAnimPaint.setAlpha(this.mAlpha);
        if (this.mBgAnimCircleRadius == 0.0f) {
            int width = this.mRect.width();
            Rect rect = this.mRect;
            float circleWidth = (float) (width > rect.height() ? this.mRect.height() : this.mRect.width());
            this.mBgCircleRadius = circleWidth / 2.0f;
            this.mBgAnimCircleRadius = this.mBgCircleRadius;
        }
        canvas.drawCircle((float) this.mRect.centerX(), (float) this.mRect.centerY(), this.mBgAnimCircleRadius, this.mCircleAnimPaint);
    }

    private void drawHoverBg(Canvas canvas) {
        this.mCircleAnimPaint.reset();
        this.mCircleAnimPaint.setAntiAlias(true);
        this.mCircleAnimPaint.setColor(this.mColorHoverBg);
        if (this.mBgAnimCircleRadius == 0.0f) {
            int width = this.mRect.width();
            Rect rect = this.mRect;
            float circleWidth = (float) (width > rect.height() ? this.mRect.height() : this.mRect.width());
            this.mBgCircleRadius = circleWidth / 2.0f;
            this.mBgAnimCircleRadius = this.mBgCircleRadius;
        }
        canvas.drawCircle((float) this.mRect.centerX(), (float) this.mRect.centerY(), this.mBgAnimCircleRadius, this.mCircleAnimPaint);
    }
}
