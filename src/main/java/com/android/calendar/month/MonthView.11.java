package com.android.calendar.month;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.icu.util.Calendar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarReporter;
import com.android.calendar.EventLoader;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.hap.subscription.SubscriptionEventLoader;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.hap.subscription.icu4j.ICU4JFactory;
import com.android.calendar.hap.subscription.icu4j.ICU4JFormatHelper;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomDateUtils;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.TimeUtils;
import com.huawei.android.icu.libcore.LocaleDataEx;
import com.huawei.calendar.holiday.utils.GetHolidayData;
import com.huawei.calendar.window.MultiWindowUtil;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Draws the month grid and reports the selected day's day-count and alternate-calendar text
 * through the date change listener. It also drives the vertical scroll animations that switch
 * between view modes.
 */
@SuppressWarnings({"UnnecessaryLocalVariable", "SameParameterValue"})
public class MonthView extends View {

    private Context mContext;

    // 今天的日期
    private CustTime mToday;

    // 数据加载器，用于事件数据请求
    private EventLoader mEventLoader;
    private SubscriptionEventLoader mSubscriptionLoader;

    // 日期变化监听器，用于通知月视图日期变化
    private MonthAllView.OnMonthDateChangeListener mDateChangeListener;

    // 本地日历数组，存储第三方日历数据
    private ArrayList<HashMap<String, String>> mAllCalendars = new ArrayList<>();
    private String[] mOnlyLocalCalNumber;
    private boolean mIsShowLocalCalendar;
    private String mLocalCalRegular;
    private boolean mIsChinese;
    private LunarCalendar mLunarCalendar;
    private Resources mResources;

    // 月份显示行数配置
    private int mSelectDayRow;
    private int mCurrentMonthDisplayRow = 6;
    private int mSelectedDayIndex;

    // 第一个儒略日，用于日期计算
    private int mFirstJulianDay;

    public int mViewMode = 1;
    public int mScrollMode = 7;
    CustTime mDrawCustTime = new CustTime(CustTime.TIMEZONE);

    // 月视图高度参数
    private float DAY_CELL_HEIGHT = 44.0F; // default day cells height
    private float mVerticalScrollDistance;
    private float mVerticalScrollMaxDistance;
    private float mMonthDayAreaHeight;
    private float mModeAreaHeight;
    private float mMultilineDayNumberCellHeight;
    private float mSingleLineDayNumberCellHeight;
    private int mMonthAreaEventInfoMarginTopOrBottom = 2;
    private int mViewVaildHeight;
    private int mViewWidth;
    private int mViewMarginLeftOrRight;

    private float mLunerDayHeight;
    private float mMonthViewDayNumberBackgroundCircleRadius;

    // 分割线画笔
    private Paint mGridLinesPaint = new Paint();
    private float mStrokeWidth; //分割线宽度
    // padland 月视图额外使用参数
    private float mPadLandMonthCircleMarginTop;
    private float mSelectDayBackgroundHalfArea;
    private boolean mIsLandScape;
    // 矩形区域对象，用于绘制区域
    private Rect mRect = new Rect();

    private int mTouchMode = 0;

    // 选中的日期
    private CustTime mSelectedTime;
    private String mDaycountText;

    // 农历显示方式
    private int mShowLunarCalendarId = 0;

    // 无障碍选中状态
    private int mSelectIndexForAccessibility = -1;
    private boolean mIsAccessibilityDayEventArea = false;

    private boolean mIsDoingVerticalScroll = false;
    private boolean mIsDoingVerticalScrollAnima = false;
    private boolean mIsTouchDown = false;
    private boolean mIsFromClick = false;

    /**
     * Template that controls how the month grid is drawn.
     */
    public interface DrawTemplate {
        /**
         * judge whether the row index should change
         *
         * @return true to change the row index, otherwise not.
         */
        boolean isChangeRowIndex();

        /**
         * Show information for month view of Drawing state.
         *
         * @return whether do display the information
         */
        boolean displayNotFocusMonth();

        /**
         * Returns event draw start Y
         */
        float eventAreaStartY();

        /**
         * Returns view drawing RowCount
         */
        int drawRowCount();

        /**
         * whether drawing grid
         */
        boolean drawGridTemplate(int row);

        /**
         * determines whether to draw row data.
         */
        boolean drawRowTemplate(int row);

        /**
         * judge whether should break
         *
         * @return true will break
         */
        boolean isBreak();
    }


    // Touches above mMonthDayAreaHeight record the day index. Touches below the day, lunar and
    // mode areas combined mark the event area. Touches in between change neither field.
    private void checkTouchArea(int touchY, int selectIndex) {
        if (touchY < mMonthDayAreaHeight) {
            mSelectIndexForAccessibility = selectIndex;
        }
        if (touchY > mMonthDayAreaHeight + mLunerDayHeight + mModeAreaHeight) {
            mIsAccessibilityDayEventArea = true;
        }
    }

    // Only modes 1 and 6 derive the row from the touch Y. Other modes reuse the selected row,
    // which is 1-based, hence the minus one.
    private int getYIndex(final int yLocation) {
        return (mViewMode == 1 ||
            mViewMode == 6) ? calculateYIndex(yLocation, mViewMode) : mSelectDayRow - 1;
    }


    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Clears the event-area flag before each populate pass so it is not carried over from an
        // earlier touch.
        mIsAccessibilityDayEventArea = false;
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * 获取date内容描述
     *
     * @param custTime mSelectedTime
     * @return String
     */
    private String getDateDescription(CustTime custTime) {
        String dateFormat = "";
        // A zero result from normalize yields an empty description instead of a formatted epoch
        // date.
        long milliTime = custTime.normalize(true);
        if (milliTime != 0) {
            int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
            // The year is included only for dates outside the current year.
            if (!TimeUtils.isCurrentYear(custTime)) {
                flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
            }
            dateFormat = DateUtils.formatDateTime(mContext, milliTime, flag);
        }
        return dateFormat;
    }

    /**
     * 获取农历描述
     *
     * @param custTime mSelectedTime
     * @return String
     */
    private String getLunarDescription(CustTime custTime) {
        String lunarText = "";
        if (custTime != null && mLunarCalendar != null) {
            if (Utils.showChinaLunar(getContext())) {
                // CustTime months are zero-based, so one is added to pass 1–12.
                mLunarCalendar.setLunarDate(custTime.getYear(), custTime.getMonth() + 1, custTime.getMonthDay(), 0);
                String lunar = mLunarCalendar.getChineseMonthDay();
                if (!TextUtils.isEmpty(lunar)) {
                    lunarText = mResources.getString(R.string.lunarcalendar) + lunar;
                }
            }
        }
        return lunarText;
    }

    /**
     * 获取节日描述
     *
     * @param rowIndex day offset from the first day
     * @return String
     */
    private String getHolidayDescription(final int rowIndex) {
        // rowIndex is a day offset from mFirstJulianDay. A non-empty result reads like "[A, B]"
        // from ArrayList.toString; no entries yields "".
        ArrayList<String> holidayList = new ArrayList<>();
        CustTime custTime = new CustTime();
        custTime.setJulianDay(mFirstJulianDay + rowIndex);
        String[] str = GetHolidayData.getHolidayList(mContext, true, custTime.getYear(), custTime.getMonth() + 1,
            custTime.getMonthDay());
        if (str != null && str.length > 0) {
            for (String holiday : str) {
                if (!TextUtils.isEmpty(holiday)) {
                    holidayList.add(holiday);
                }
            }
        }
        // Solar terms are added after holidays so the duplicate check below can compare against
        // the holiday names already present.
        addLunarTerm(holidayList);
        addLunarFuJiu(holidayList);
        if (holidayList.size() == 0) {
            return "";
        }
        return holidayList.toString();
    }

    private void addLunarTerm(ArrayList<String> holiday) {

        String lunarTermStr = mLunarCalendar.getLunarTermNew(false, false);
        if (mIsChinese && !TextUtils.isEmpty(lunarTermStr) && holiday != null) {
            boolean contain = false;
            for (int i = 0; i < holiday.size(); i++) {
                // The term is skipped when any holiday name already contains it, so it is never
                // listed twice.
                if (!TextUtils.isEmpty(holiday.get(i)) && holiday.get(i).contains(lunarTermStr)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                holiday.add(lunarTermStr);
            }
        }
    }

    private void addLunarFuJiu(ArrayList<String> holiday) {
        final String fujiuStr = mLunarCalendar.getFuAndJiu();
        if (mIsChinese && holiday != null) {
            if (!TextUtils.isEmpty(fujiuStr)) {
                holiday.add(fujiuStr);
            }
        }
    }

    private String getMonthWeekDay(CustTime custTime) {
        // This ". " is returned when custTime is null or the locale class is unavailable.
        String monthWeekDay = ". ";
        if (custTime == null) {
            return monthWeekDay;
        }
        int weekDay = custTime.getWeekDay();
        // The class is checked first so devices without LocaleDataEx never resolve it.
        if (Utils.isExistClass("com.huawei.android.icu.libcore.LocaleDataEx")) {
            final LocaleDataEx localeData = LocaleDataEx.get(Locale.getDefault());
            final String[] weekDayStandAlone = localeData.getLongStandAloneWeekdayNames();
            // The read uses weekDay + 1, so weekDay 0 maps to element 1. When weekDay is the last
            // valid index, the read goes past the end, lands in the catch, and the default stays.
            if (weekDay < weekDayStandAlone.length && weekDay >= 0 && weekDayStandAlone.length != 0) {
                final int showCurrentDay = 1;
                try {
                    monthWeekDay = weekDayStandAlone[weekDay + showCurrentDay];
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.error("MonthView", "out-of-bounds array");
                }
            }
        }
        return monthWeekDay;
    }

    public void setLoader(EventLoader loader, SubscriptionEventLoader subscriptionLoader) {
        mEventLoader = loader;
        mSubscriptionLoader = subscriptionLoader;
    }

    // 绘制天数计数和本地日历
    private void drawDayCountAndLocalCalendar(Canvas canvas, DrawTemplate templateObj) {
        boolean shouldShowLunar;
        // 42 is 6 rows of 7 days. The range check must come before indexing mOnlyLocalCalNumber.
        if (mSelectedDayIndex < 42 && mSelectedDayIndex >= 0 && mOnlyLocalCalNumber != null
            && !TextUtils.isEmpty(mOnlyLocalCalNumber[mSelectedDayIndex]) && mIsShowLocalCalendar) {
            shouldShowLunar = true;
        } else {
            shouldShowLunar = false;
        }
        String localText = getLocalTextString(shouldShowLunar, "");
        localText = capiTalizeText(localText);
        String dayCountText = capiTalizeText(mDaycountText);
        mDateChangeListener.updateLocalView(dayCountText, localText);
    }

    private String getLocalTextString(final boolean shouldShowLunar, String localText) {
        // Mode 1 always shows the Chinese lunar date, whatever shouldShowLunar says.
        if (mShowLunarCalendarId == 1) {
            mLunarCalendar.setLunarDate(mSelectedTime.getYear(), mSelectedTime.getMonth() + 1, mSelectedTime.getMonthDay());
            localText = mLunarCalendar.getChineseMonthDayWithSpeciall();
        } else {
            if (mIsShowLocalCalendar && mShowLunarCalendarId == 0) {
                //无农历
                try {
                    // The correction count defaults to "0". A non-numeric stored value throws
                    // NumberFormatException, which is handled below.
                    String corrNum = Utils.getSharedPreference(mContext, "error_correction_key", "0");
                    int errorBaseCorrectNum = Integer.parseInt(corrNum);
                    if (mAllCalendars != null && !mAllCalendars.isEmpty()) {
                        String calendarDisplayId = SubscriptionUtils.getString(mContext, "subscription_calendar_display_id", "-0001");
                        long milliseconds = 0;
                        // 伊斯兰历按天数纠正
                        if (SubscriptionUtils.isIslamicCalendar(calendarDisplayId)) {
                            // The day count becomes milliseconds, e.g. 1 gives 86,400,000 ms. It
                            // is subtracted from the selected time before ICU formatting.
                            milliseconds = errorBaseCorrectNum * DateUtils.DAY_IN_MILLIS;
                        }

                        if (ICU4JFactory.isICUSupported(calendarDisplayId)) {
                            localText = getStringForICUCase(localText, calendarDisplayId, milliseconds);
                        } else if (!TextUtils.isEmpty(mLocalCalRegular)) {
                            // This bound check keeps the list lookup from throwing when
                            // mSelectedDayIndex is beyond the loaded calendars.
                            if (mSelectedDayIndex < mAllCalendars.size()) {
                                HashMap<String, String> params = mAllCalendars.get(mSelectedDayIndex);
                                int year = Utils.stringToInt(params.get("year"));
                                String monthAndDay = params.get("month");
                                // The pattern receives the month text first and then the year.
                                // Locale.ROOT keeps the year digits independent of the device
                                // locale. A pattern that does not match throws
                                // IllegalFormatException.
                                localText = String.format(Locale.ROOT, mLocalCalRegular, monthAndDay, year);
                            }
                        } else {
                            Log.debug("MonthView", "no case else");
                        }
                    }
                    // The text is still computed, but it is blanked when the selected day has no
                    // local calendar entry. The catch blocks apply the same rule.
                    if (!shouldShowLunar) {
                        localText = "";
                    }
                } catch (ArrayIndexOutOfBoundsException a) {
                    Log.error("MonthView", "calendars row make error! " +
                        "SHOW_NO_CHINESE_LUNAR occur ArrayIndexOutOfBoundsException");
                    if (!shouldShowLunar) {
                        localText = "";
                    }
                } catch (NumberFormatException n) {
                    Log.error("MonthView", "calendars row make error! SHOW_NO_CHINESE_LUNAR occur NumberFormatException");
                    if (!shouldShowLunar) {
                        localText = "";
                    }
                } catch (IllegalFormatException l) {
                    Log.error("MonthView", "fill calendar String make error! " +
                        "SHOW_NO_CHINESE_LUNAR occur IllegalFormatException");
                    if (!shouldShowLunar) {
                        localText = "";
                    }
                }

            } else {
                // Outside the lunar and local-calendar modes, the selected date is shown without
                // its year.
                String weatherDate = getWeaterDateText(CustTime.getJulianDay(mSelectedTime
                        .toMillis(false), mSelectedTime.getGmtoff(), mDrawCustTime));
                if (shouldShowLunar) {
                    localText = weatherDate;
                } else {
                    localText = "";
                }
            }
        }
        return localText;
    }

    private String getStringForICUCase(String localText, String calendarDisplayId, long milliseconds) {
        if (Utils.isExistClass("com.huawei.android.icu.impl.ICUResourceBundleEx")) {
            Calendar calendar = ICU4JFactory.getInstanceByCalendarId(calendarDisplayId, Locale.getDefault());
            CustTime custTime = new CustTime(mSelectedTime);
            custTime.setTimeZone("UTC");
            // java.util.Calendar.HOUR is the 12-hour field (0–11), not HOUR_OF_DAY.
            custTime.setHour(java.util.Calendar.getInstance().get(java.util.Calendar.HOUR));
            // The Islamic day correction is applied here by shifting the instant back.
            ICU4JFormatHelper.setGregorian(calendar, custTime.toMillis(false) - milliseconds);
            String formatDateStr = ICU4JFormatHelper.formatDate(calendar);
            // An empty ICU result leaves the incoming text unchanged.
            if (!TextUtils.isEmpty(formatDateStr)) {
                localText = formatDateStr;
            }
        }
        return localText;
    }

    private void initTodayText() {
        int todayFromJulianDay = CustTime.getJulianDay(mToday.toMillis(false), mToday.getGmtoff(),
                mDrawCustTime);
        int selectedFromJulianDay = CustTime.getJulianDay(mSelectedTime.toMillis(false), mSelectedTime.getGmtoff(),
                mDrawCustTime);
        mDaycountText = Utils.getDayCountStringFromToday(mContext, todayFromJulianDay, selectedFromJulianDay);
    }

    private String capiTalizeText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else if ("en".equals(Locale.getDefault().getLanguage())) {
            return text.toUpperCase(Locale.getDefault());
        } else {
            return text;
        }
    }

    private String getWeaterDateText(int julianDay) {
        int length = 50;
        StringBuilder stringBuilder = new StringBuilder(length);
        Formatter f = new Formatter(stringBuilder, Locale.getDefault());
        final int emptyLen = 0;
        // The builder is emptied so the formatter writes from the start.
        stringBuilder.setLength(emptyLen);
        CustTime time = new CustTime();
        time.setJulianDay(julianDay);
        long dateTime = time.normalize(true);
        int todayDateFlag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
        return CustomDateUtils.formatDateRange(mContext, f, dateTime, dateTime, todayDateFlag)
            .toString();

    }

    public void verticalScrollAnimation(final int viewType) {
        verticalScrollAnimation(viewType, 0);
    }

    public void verticalScrollAnimation(final int viewType, final int duration) {
        boolean isDoubleScreen = FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()
                && MultiWindowUtil.isInSplitWindow(mContext);
        // 小窗向下没有方向可以滑动
        if (MultiWindowUtil.isInMultiWindowOrSplit(mContext)
                && mScrollMode == 4
                && mViewMode == 1 && !isDoubleScreen) {
            return;
        }

        int animDuration = duration;
        // A duration of 0 means the default of 400 ms.
        if (0 == duration) {
            animDuration = 400;
        }
        float animationDistance = getAnimationDistance(viewType);
        // Animates from the current offset by the delta. For type 2 the end is
        // mVerticalScrollMaxDistance, and for type 4 the end is 0.
        doVerticalScroll(viewType, mVerticalScrollDistance, mVerticalScrollDistance
                + animationDistance, animDuration, false);
    }

    public void responseModeSwitch(int animationType) {
        mIsFromClick = true;
        if (animationType == 4) {
            // The range is the full grid height minus one single-line row. Example: 80 × 6 − 40 =
            // 440.
            mVerticalScrollMaxDistance = mMultilineDayNumberCellHeight * mCurrentMonthDisplayRow
                    - mSingleLineDayNumberCellHeight;
            mScrollMode = 4;
            // Collapsing runs from the maximum back to 0, the reverse of the expand branch below.
            doVerticalScroll(4, mVerticalScrollMaxDistance, 0, 400, true);
            return;
        } else {
            // The range is the leftover height below a full multiline grid. Example: 1000 − 80 × 6
            // = 520.
            mVerticalScrollMaxDistance = mViewVaildHeight - (mMultilineDayNumberCellHeight * mCurrentMonthDisplayRow);
            mScrollMode = 2;
            doVerticalScroll(2, 0, mVerticalScrollMaxDistance, 400, true);
        }
    }


    public void doVerticalScroll(final int animationType,
                                 float start,
                                 float end,
                                 final int animDuration,
                                 boolean isFromClick) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mVerticalScrollDistance = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mIsDoingVerticalScrollAnima = true;
            }


            @Override
            public void onAnimationEnd(Animator animation) {
                // The mode pair at animation end picks the transition that follows.
                if (mViewMode == 1
                    && mScrollMode == 2) {
                    doMiddleToTopAnim(animationType);
                    CalendarReporter.reportMonthViewToUpStatus();
                } else if (mViewMode == 3
                    && mScrollMode == 4) {
                    doTopToMiddleAnim(animationType, isFromClick);
                } else if (mViewMode == 1
                    && mScrollMode == 4) {
                    // 折叠屏上半屏的全屏需要判断
                    boolean isDoubleScreen = FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()
                            && MultiWindowUtil.isInSplitWindow(mContext);
                    doMiddleToDownAnim(animationType, isDoubleScreen);
                    CalendarReporter.reportGotoGlobalMonthView();
                } else if (mViewMode == 6 && mScrollMode == 2) {
                    doDownToMiddleAnim(animationType, isFromClick);
                } else {
                    Log.debug("MonthView", "no case else");
                }
                // The branch above reads mScrollMode, so resetting it to 7 must stay after the
                // dispatch.
                mScrollMode = 7;
                mTouchMode = 0;
                mIsDoingVerticalScrollAnima = false;
                mIsDoingVerticalScroll = false;

                // Heights are recomputed for the new mode before the redraw uses them.
                calculateMonthDayAreaHeight();
                invalidate();
            }
        });
        //set animation time
        animator.setDuration(animDuration);
        animator.setInterpolator(new DecelerateInterpolator(2.0f));
        animator.start();
    }


    private void doMiddleToTopAnim(int animationType) {
        if (animationType == 2) {
            // When the finger is still down, the follow-up animation is skipped.
            if (mIsTouchDown) {
                Log.info("MonthView", "onAnimationEnd do nothing 1");
            } else {
                setViewModeWithAnim(3,
                        1);
            }
            return;
        }
        setViewMode(1);
    }

    private void doDownToMiddleAnim(final int animationType, final boolean isFromClick) {
        if (animationType == 2) {
            // A click-triggered scroll continues even while a touch is down.
            if (!mIsTouchDown || isFromClick) {
                setViewModeWithAnim(1,
                         3);
            } else {
                Log.info("MonthView", "onAnimationEnd do nothing 4");
            }
        } else {
            setViewMode(6);
        }
    }

    private void doMiddleToDownAnim(final int animationType, boolean isDoubleScreen) {
        if (animationType == 4
                && (!MultiWindowUtil.isInMultiWindowOrSplit(mContext)|| isDoubleScreen)) {
            if (!mIsTouchDown) {
                setViewModeWithAnim(6,
                        2);
            } else {
                Log.info("MonthView", "onAnimationEnd do nothing 3");
            }
        } else {
            setViewMode(1);
        }
    }

    private void doTopToMiddleAnim(int animationType, boolean isFromClick) {
        if (animationType == 4) {
            if (!mIsTouchDown || isFromClick) {
                setViewModeWithAnim(1,
                        4);
            } else {
                Log.info("MonthView", "onAnimationEnd do nothing 2");
            }
        } else {
            setViewMode(3);
        }
    }


    // Each call also reports the slide direction, so call it once per gesture.
    private float getAnimationDistance(final int animationType) {
        float animationDistance;
        if (animationType == 2) {
            CalendarReporter.reportMonthViewSlideUp();
            animationDistance = mVerticalScrollMaxDistance - mVerticalScrollDistance;
        } else if (animationType == 4) {
            CalendarReporter.reportMonthViewSlideDown();
            animationDistance = -mVerticalScrollDistance;
        } else {
            animationDistance = 0.0f;
            Log.info("MonthView", "The animationDistance is zero");
        }
        return animationDistance;
    }

    private float getHeightTwoRaw() {
        float centerXValue;
        // The shorter side of mRect is halved and used as the circle radius.
        if (mRect.width() > mRect.height()) {
            centerXValue = mRect.height();
        } else {
            centerXValue = mRect.width();
        }
        float dividor = 2.0f;
        centerXValue /= dividor;
        // This is the vertical gap between two row centres, minus the circle diameter, both
        // margins, the stroke, and two weather half-heights.
        float circleHalfHeightWholeView = (getCenterY(1) - getCenterY(0))
                - (centerXValue * dividor) - (mMonthAreaEventInfoMarginTopOrBottom * dividor)
                - mStrokeWidth - (mResources.getDimension(R.dimen.month_view_weather_area_half_height)
                * Integer.parseInt("2"));
        return circleHalfHeightWholeView;
    }

    /**
     * draw horizontal separator lines between rows
     *
     */
    private void drawSeparatorLines(Canvas canvas) {
        // In split windows with cells taller than DAY_CELL_HEIGHT, no separators are drawn.
        if (MultiWindowUtil.isInSplitWindow(mContext) &&
                mMultilineDayNumberCellHeight > DAY_CELL_HEIGHT) {
            return;
        }

        float cx = mMonthViewDayNumberBackgroundCircleRadius;
        float cyDayEvent;
        float stopX = mViewWidth - mViewMarginLeftOrRight;
        // This holds up to six segments of four floats, one per row boundary, so
        // mCurrentMonthDisplayRow must stay at most 7. With 6 rows, 5 lines use 20 floats.
        float[] lines = new float[4 * 6];
        int count = 0;

        for (int row = 1; row < mCurrentMonthDisplayRow; row++) {
            // Each line sits above its row's circle: the centre minus the radius, the margin and
            // the stroke.
            cyDayEvent = getCenterY(row) - cx - mMonthAreaEventInfoMarginTopOrBottom - mStrokeWidth;
            lines[count++] = mViewMarginLeftOrRight;
            lines[count++] = cyDayEvent;
            lines[count++] = stopX;
            lines[count++] = cyDayEvent;
        }
        if (mResources != null) {
            mGridLinesPaint.setColor(mResources.getColor(R.color.pad_month_view_line));
        }
        // Only the count floats actually filled are drawn.
        canvas.drawLines(lines, 0, count, mGridLinesPaint);
    }

    private float getCenterY(final int yIndex) {
        if (CalendarApplication.isPadDevice() && mIsLandScape) {
            // Example: row 2 with DAY_CELL_HEIGHT 44 starts at 88 plus the top margin and the half
            // area.
            return yIndex * DAY_CELL_HEIGHT + mPadLandMonthCircleMarginTop + mSelectDayBackgroundHalfArea;
        } else {
            return yIndex * DAY_CELL_HEIGHT + mSelectDayBackgroundHalfArea + mStrokeWidth;
        }
    }

}
