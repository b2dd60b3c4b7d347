package com.android.calendar.month;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Event;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.AnimUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.MonthDisplayHelper;
import com.android.calendar.util.ScaleSquare;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;
import java.util.ArrayList;

/**
 * 显示月历布局
 * This displays an entire month view.
 */
public class MonthView extends View {
    public int mViewMode = 1;
    public int mScrollMode = 7;
    private float DAY_CELL_WIDTH = 44.0F;
    private float DAY_CELL_HEIGHT = 44;
    private int mSelectedDayIndex;
    private boolean mShouldTransToDayView;
    private int mTodayIndex;
    private int mTodayCenterX;
    private int mTodayCenterY;
    private int mTodayLine;
    private float mOffsetX; // 横向偏移量 距离边界距离
    private float mModeAreaHeight; // 区间高度高度
    private float mMonthDayAreaHeight; // 区间数字高度
    private int mViewMarginLeftOrRight; // 视图边距占用宽度
    private ArrayList<Event> mEvents = new ArrayList<Event>();
    private ArrayList<ArrayList<Event>> mEventDayList = new ArrayList<ArrayList<Event>>();
    private ArrayList<ArrayList<Event>> mEventCrossDayList = new ArrayList<ArrayList<Event>>(); // 跨天事件集合
    private ArrayList<ArrayList<Event>> mEventNormalDayList = new ArrayList<ArrayList<Event>>(); // 普通日期事件
    private ArrayList<ArrayList<String>> mAllholidays = new ArrayList<ArrayList<String>>();
    private CalendarController mController;
    private int mViewWidth;
    private EventView mEventView;
    private MonthViewSwitcher mViewSwitcher;
    private MonthDisplayHelper mCursor;
    private boolean[] mIsInFocusMonth;
    /**
     * -1 means no cell is selected for accessibility.
     */
    private int mSelectIndexForAccessibility = -1;
    private boolean mIsAccessibilityEnabled = false;
    private CustTime mSelectedTime;
    private Context mContext;
    /**
     * 6 rows of 7 days give the 42 cells used by the index checks.
     */
    private int mCurrentMonthDisplayRow = 6;
    private int mCenterX;
    private int mCenterY;
    private boolean mIsSelectDayDoingAnimation = false;
    private boolean mIsSelectDayDoingChangeMonth = false;
    private float mSingleLineDayNumberCellHeight;
    private int mHoverIndex;
    private int mRectCenterDotX;
    private int mRectCenterDotY;
    private int mRectSide;
    private ScaleSquare mScaleSquare;
    private boolean mIsArabicLocale;
    private int mLastCenterX;
    private int mLastCenterY;
    private int mLastIndex;
    private Interpolator mCircleAnimXInterpolator;
    private Interpolator mCircleAnimYInterpolator;
    private int mSelectDayRow;
    private int mSelectDayLine;
    private boolean mIsLandScape;
    private boolean mIsSelectDayChangeMonthDoingAnimation = false;
    /**
     * -1 until a portrait layout has been measured.
     */
    private int mLastPortViewMode = -1;
    private boolean mIsDoingCircleAnim = false;
    private boolean mIsWaitingTodayAnim = false;

    private void initNextViewParam(boolean isSwitchToPreviousView, CustTime time, MonthView nextView) {
        if (time == null) {
            CustTime custTime = new CustTime(mSelectedTime);
            if (mViewMode == 6 || mViewMode == 1) {
                if (isSwitchToPreviousView) {
                    // In the Arabic locale the swipe direction is mirrored, so the "previous" view
                    // shows the following month.
                    custTime.setMonth(mIsArabicLocale ? custTime.getMonth() + 1 : custTime.getMonth() - 1);
                } else {
                    custTime.setMonth(mIsArabicLocale ? custTime.getMonth() - 1 : custTime.getMonth() + 1);
                }
                // The next view starts on day 1 so a selection such as the 31st cannot spill into
                // the month after a shorter one.
                custTime.setMonthDay(1);
            } else if (mViewMode == 3) {
                // 切换到上一周
                if (isSwitchToPreviousView) {
                    custTime.setMonthDay(mIsArabicLocale ? custTime.getMonthDay() + 7 : custTime.getMonthDay() - 7);
                } else {
                    custTime.setMonthDay(mIsArabicLocale ? custTime.getMonthDay() - 7 : custTime.getMonthDay() + 7);
                }
                // Week stepping clamps to the supported range. Below year 1 it goes to day 1,
                // month 0, year 1, and above 5000 it goes to day 31, month 11, year 5000.
                if (custTime.getYear() < 1) {
                    custTime.set(1, 0, 1);
                } else if (custTime.getYear() > 5000) {
                    custTime.set(31, 11, 5000);
                } else {
                    Log.debug("MonthView", "no case else");
                }
            } else {
                Log.debug("MonthView", "no case else");
            }
            nextView.setTime(custTime, false);
        } else {
            nextView.setTime(time, false);
        }
    }

    private void doSingleTapUp(MotionEvent ev) {
        float xPosition = ev.getX();
        float yPosition = ev.getY();
        doSingleTapUp(xPosition, yPosition);
    }

    private void doSingleTapUp(float xPosition, float yPosition) {
        calculateDayCellHeight();
        // Reset on every tap so a value from an earlier tap cannot open the day view.
        mShouldTransToDayView = false;
        if (mIsArabicLocale) {
            // In the Arabic locale the offset area lies on the right edge, so taps there are
            // ignored.
            if (xPosition > mViewWidth - mOffsetX) {
                return;
            }
        } else {
            if (xPosition < mOffsetX) {
                return;
            }
        }
        if (yPosition < 0) {
            return;
        }
        int clickXIndex = calculateXIndex(xPosition);
        if (mIsArabicLocale) {
            // In the Arabic locale the grid is mirrored, so the leftmost column on screen is day
            // column 6. For example, a raw column of 1 maps to 5, and a clamped raw 7 maps to -1,
            // which the range check below rejects.
            clickXIndex = 6 - clickXIndex;
        }
        int clickYIndex = calculateYIndex(yPosition, mViewMode);
        // Cells are numbered row by row across a 7-column grid of at most 6 rows, so valid indexes
        // are 0 to 41. For example, column 2 of row 3 gives 2 + 3 * 7 = 23.
        int clickDayIndex = clickXIndex + clickYIndex * 7;
        if (mViewMode == 6 && mScrollMode == 7) {
            if (mSelectedDayIndex == clickDayIndex) {
                mShouldTransToDayView = true;
            } else {
                CalendarReporter.reportClickDateInFullMonthView();
            }
        }
        else {
            CalendarReporter.reportMonthViewChangeDay();
        }
        // calculateXIndex can return 7 and calculateYIndex can return mCurrentMonthDisplayRow, so
        // both indexes may point one step past the grid. Such taps are dropped here, after the
        // reporting above has already run.
        if (clickXIndex > 6 || clickXIndex < 0 || clickDayIndex < 0 || clickDayIndex >= 42) {
            return;
        }
        // The pre-tap selection is kept so setCustTime can restore it when the target date is out
        // of range.
        int oldSelectedIndex = mSelectedDayIndex;
        CustTime selectedTime = new CustTime(mSelectedTime);
        // 点到非本月区域时，切换到上个月或者下个月，同时选中特定日（上一个月特定日）
        if (setCustTime(selectedTime, clickDayIndex, clickYIndex, clickXIndex, oldSelectedIndex)) {
            return;
        }

        shouldTransToDayView(clickDayIndex, clickYIndex, clickXIndex, selectedTime);
        mSelectIndexForAccessibility = mSelectedDayIndex;
    }

    /**
     * 月视图选中时背景色扩放效果
     */
    private void addHoverBackground(float xPosition, float yPosition) {
        calculateDayCellHeight();
        if (mIsArabicLocale) {
            if (xPosition > mViewWidth - mOffsetX) {
                Log.info("MonthView", "addHoverBackground failed，not in right area");
                return;
            }
        } else {
            if (xPosition < mOffsetX) {
                Log.info("MonthView", "addHoverBackground failed，not in right area");
                return;
            }
        }
        if (yPosition < 0) {
            Log.info("MonthView", "addHoverBackground failed，not in right area");
            return;
        }
        // In week mode only the single day-number row reacts to hover.
        if (mViewMode == 3 && yPosition > mSingleLineDayNumberCellHeight) {
            Log.info("MonthView", "addHoverBackground failed，not in right area");
            return;
        }
        int clickXIndex = calculateXIndex(xPosition);
        if (mIsArabicLocale) {
            clickXIndex = 6 - clickXIndex;
        }
        int clickYIndex = calculateYIndex(yPosition, mViewMode);
        int clickDayIndex = clickXIndex + clickYIndex * 7;
        if (clickXIndex > 6 || clickXIndex < 0 || clickDayIndex < 0 || clickDayIndex >= 42) {
            Log.info("MonthView", "addHoverBackground return，not in right area");
            return;
        }
        mHoverIndex = clickDayIndex;

        refreshHoverStatus(clickDayIndex, clickYIndex,clickXIndex);
    }

    private void shouldTransToDayView(int clickDayIndex, int clickYIndex, int clickXIndex, CustTime selectedTime) {
        // A tap on the day that is already selected, in mode 6 with scroll mode 7, opens the day
        // view. This does not happen while accessibility is enabled, so such a tap only keeps the
        // selection.
        if (mShouldTransToDayView && !mIsAccessibilityEnabled) {
            Utils.subTabSharedPreferences(mContext, true);
            mController.sendEvent(mContext, 32L, null, null, -1L, 2);
            CalendarReporter.reportEnterDayViewFromMonthView();
        } else {
            // Tapping the already selected cell starts no animation.
            if (clickDayIndex != mSelectedDayIndex) {
                mIsSelectDayDoingAnimation = true;
                mScaleSquare = new ScaleSquare(mRectCenterDotX, mRectCenterDotY, mRectSide);
                ValueAnimator firstAnim = firstAnim(clickDayIndex, clickYIndex, clickXIndex);
                ValueAnimator secondAnim = secondAnim(clickDayIndex, selectedTime);
                AnimatorSet set = new AnimatorSet();
                // setDuration on an AnimatorSet applies to every child animation. With 0, the
                // shrink and the grow finish almost at once, but their listeners still fire in
                // sequence.
                set.setDuration(0);
                // firstAnim must end before secondAnim starts. Its end handler moves
                // mSelectedDayIndex and recomputes the selection rect, and secondAnim's end
                // handler relies on the new selection.
                set.playSequentially(firstAnim, secondAnim);
                set.start();
            }
        }
    }

    private void refreshHoverStatus(int index, int line, int row) {
        if (index != mSelectedDayIndex) {
            mScaleSquare = new ScaleSquare(mRectCenterDotX, mRectCenterDotY, mRectSide);
            startHoverAnim();
        } else {
            invalidate();
        }
    }

    private boolean useSmallEndScale() {
        return CalendarApplication.isPadDevice() && getViewMode() == 3;
    }

    private void updateWaitValueAroundAnim(ValueAnimator todayMoveAnim){
        if (!mIsWaitingTodayAnim) {
            return;
        }
        todayMoveAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The waiting flag is cleared only when the animation actually starts.
                mIsWaitingTodayAnim = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private ValueAnimator getTranslateXAnimator() {
        // The start value is captured once. onAnimationStart resets mCenterX to it so the first
        // frame does not use a value left from an earlier animation.
        final int fromCenterX = mLastCenterX;
        ValueAnimator moveXAnim = ValueAnimator.ofInt(fromCenterX, mTodayCenterX);
        moveXAnim.setDuration(400);
        moveXAnim.setInterpolator(mCircleAnimXInterpolator);
        moveXAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCenterX = fromCenterX;
                mIsDoingCircleAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsDoingCircleAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        moveXAnim.addUpdateListener(animation -> {
            mCenterX = (int) animation.getAnimatedValue();
            invalidate();
        });
        return moveXAnim;
    }

    private ValueAnimator getTranslateYAnimator() {
        // Same capture and reset as the X animator, for the vertical axis.
        int fromCenterY = mLastCenterY;
        ValueAnimator moveYAnim = ValueAnimator.ofInt(fromCenterY, mTodayCenterY);
        moveYAnim.setDuration(400);
        moveYAnim.setInterpolator(mCircleAnimYInterpolator);
        moveYAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCenterY = fromCenterY;
                mIsDoingCircleAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsDoingCircleAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        moveYAnim.addUpdateListener(animation -> {
            mCenterY = (int) animation.getAnimatedValue();
            invalidate();
        });
        return moveYAnim;
    }

    private void setGoTodayAnimInterpolator() {
        // The X and Y interpolators swap depending on whether today lies below the selected row,
        // so the circle's path curves the matching way.
        if (mTodayLine > mSelectDayLine) {
            mCircleAnimXInterpolator = AnimUtils.getInterpolator4060(getContext());
            mCircleAnimYInterpolator = AnimUtils.getInterpolator2080(getContext());
        } else {
            mCircleAnimXInterpolator = AnimUtils.getInterpolator2080(getContext());
            mCircleAnimYInterpolator = AnimUtils.getInterpolator4060(getContext());
        }
    }

    private boolean setCustTime(CustTime selectedTime, int clickDayIndex, int clickYIndex, int clickXIndex, int tmpSelectedDayIndex) {
        // clickDayIndex must be 0 to 41, since it indexes mIsInFocusMonth.
        if (!mIsInFocusMonth[clickDayIndex]) { // 非本月区域
            // An out-of-month cell in the first three rows (index below 21) holds trailing days of
            // the previous month. Any later out-of-month cell holds leading days of the next
            // month.
            if (clickDayIndex < 21) {
                selectedTime.setMonth(mSelectedTime.getMonth() - 1);
            } else { // 下个月区域
                selectedTime.setMonth(mSelectedTime.getMonth() + 1);
            }

            selectedTime.setMonthDay(mCursor.getDayAt(clickYIndex, clickXIndex));
            selectedTime.setAllDay(false);
            // The month may have stepped outside 0..11 above, so normalize runs before the year
            // check, letting getYear() reflect the crossed year boundary.
            selectedTime.normalize(true);
            // Targets outside years 1 to 5000 are refused. The previous selection index is
            // restored and true tells the caller to stop handling the tap.
            if (selectedTime.getYear() < 1 || selectedTime.getYear() > 5000) {
                mSelectedDayIndex = tmpSelectedDayIndex;
                return true;
            }
        } else { // 本月区域
            selectedTime.setMonthDay(mCursor.getDayAt(clickYIndex, clickXIndex));
            selectedTime.setAllDay(false);
            selectedTime.normalize(true);
        }
        setTime(selectedTime, true);
        return false;
    }

    private void cleanData() {
        if (null != mEvents) {
            mEvents.clear();
        }

        if (null != mEventDayList) {
            mEventDayList.clear();
        }

        if (null != mEventCrossDayList) {
            mEventCrossDayList.clear();
        }

        if (null != mEventNormalDayList) {
            mEventNormalDayList.clear();
        }

        if (null != mAllholidays) {
            mAllholidays.clear();
        }
        clearEventArea();
    }

    private void startHoverAnim() {
        ValueAnimator hoverAnimator = hoverAnim();
        AnimatorSet set = new AnimatorSet();
        set.setDuration(0);
        set.playSequentially(hoverAnimator);
        set.start();
    }

    private ValueAnimator hoverAnim() {
        // The hover animation only shrinks the square from mRectSide to 1 and does not grow it
        // back.
        ValueAnimator animator = ObjectAnimator.ofInt(mScaleSquare, "side", mRectSide, 1);
        animator.setInterpolator(new AccelerateInterpolator(2f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.info("MonthView", "hoverAnim onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animator;
    }

    private ValueAnimator firstAnim(final int index, final int line, int row) {
        ValueAnimator animator = ObjectAnimator.ofInt(mScaleSquare, "side", mRectSide, 1);
        animator.setInterpolator(new AccelerateInterpolator(2f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                invalidate();
            }
        });

        int newRow = row;
        if (mIsArabicLocale) {
            newRow = 6 - row;
        }
        final int rowTag = newRow;

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When a week-mode tap lands outside the focus month, old data is cleared at the
                // start so stale events are not drawn during the animation.
                if (mViewMode == 3 && !mIsInFocusMonth[index]) {
                    // 选定日跨月了
                    mIsSelectDayChangeMonthDoingAnimation = true;
                    mIsSelectDayDoingChangeMonth = true;
                    cleanData();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.info("MonthView", "firstAnim onAnimationEnd");
                reportOnCardVisible();
                mLastIndex = mSelectedDayIndex;
                mSelectedDayIndex = index;
                // mSelectDayRow is 1-based. For example, index 15 gives 15 / 7 + 1 = 3.
                mSelectDayRow = mSelectedDayIndex / 7 + 1;
                notifyFAB();
                // 切换到其他月后，先清空cell上的日程，再刷新day框
                if (mViewMode == 3 && !mIsInFocusMonth[index]) {
                    clearEventArea();
                } else {
                    reloadSubscriptionCardList();
                    sendPreviewUpdateInfo();
                }
                int rectRow = line;
                // Week mode draws a single row, so the selection rect always sits on row 0.
                if (mViewMode == 3) {
                    rectRow = 0;
                }
                setRect(rectRow, rowTag, mOffsetX, mSelectedDayIndex, false);
                mScaleSquare = new ScaleSquare(mRectCenterDotX, mRectCenterDotY, mRectSide);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animator;
    }

    private void reportOnCardVisible() {
        View currentView = mViewSwitcher.getCurrentView();
        if (currentView instanceof MonthAllView) {
            EventView eventView = ((MonthAllView) currentView).getEventView();
            SubscriptionServiceImpl.getInstance().
                    reportCardShowExposure(eventView.getEventListRecyclerView());
        }
    }

    private ValueAnimator secondAnim(final int index, final CustTime custTime) {
        ValueAnimator animator = ObjectAnimator.ofInt(mScaleSquare, "side", 1, mRectSide);
        animator.setInterpolator(new DecelerateInterpolator(2f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.info("MonthView", "secondAnim onAnimationEnd");
                mIsSelectDayDoingAnimation = false;
                mIsSelectDayChangeMonthDoingAnimation = false;
                // In week mode a month change reloads this view in place. In modes 6 and 1 a new
                // view is prepared and switched in instead.
                if (mViewMode == 3 && !mIsInFocusMonth[index]) {
                    calculateData(false);
                    setTodayAndSelectedDayIndex();
                    mIsSelectDayDoingChangeMonth = false;
                    updateTitle();
                    reloadEvents(false, true);
                    reloadSubscriptionCardList();
                    reloadSubscriptions(false);
                } else if ((mViewMode == 6 || mViewMode == 1)
                    && !mIsInFocusMonth[index]) {
                    // index < 21 means the previous month. The flag passed to switchViews is the
                    // inverse of the one passed to initNextView.
                    initNextView(index < 21, custTime);
                    switchViews(index < 21 ? false : true);
                } else {
                    Log.debug("MonthView", "no case else");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animator;
    }

    public void notifyFAB() {
        if (mController != null && mContext != null) {
            // The button is shown when today is not in this grid (-1) or another day is selected.
            boolean isFABShow = mTodayIndex == -1 || mSelectedDayIndex != mTodayIndex;
            mController.sendEvent(mContext, 8192L, isFABShow, 4);
            if (mViewSwitcher == null) {
                return;
            }
            View view = mViewSwitcher.getCurrentView();
            if (!(view instanceof MonthAllView)) {
                return;
            }
            mEventView = ((MonthAllView) view).getEventView();
            mEventView.refreshSpacingHeight(isFABShow);
        }
    }

    private int calculateYIndex(float yPosition, int viewMode) {
        int lineIndex;
        if (viewMode == 3) {
            // Week mode shows only the selected week, so the tap's y position is ignored and the
            // selected row is used.
            lineIndex = mSelectDayRow - 1;
        } else {
            lineIndex = (int) (yPosition / (DAY_CELL_HEIGHT));
            // The clamp value equals the row count, one past the last row index. With 6 rows this
            // gives indexes of at least 42, which callers reject.
            lineIndex = lineIndex > mCurrentMonthDisplayRow ? mCurrentMonthDisplayRow : lineIndex;
        }
        return lineIndex;
    }

    private int calculateXIndex(float xPosition) {
        int index = (int) ((xPosition - mOffsetX) / DAY_CELL_WIDTH);
        // 7 is one past the last column and is rejected by the callers' range checks.
        index = index > 7 ? 7 : index;
        return index;
    }

    private void remeasure(int w, int h) {
        float remeasuredWidth = w - mOffsetX - mViewMarginLeftOrRight;
        // The seven columns share the width left after the offset and margin. For example, (1080 -
        // 60 - 20) / 7 gives about 142.9 per cell.
        DAY_CELL_WIDTH = remeasuredWidth / 7.0F;
        calculateMonthDayAreaHeight();
    }

    public void calculateMonthDayAreaHeight() {
        calculateDayCellHeight();
        if (!CalendarApplication.isPadDevice()) {
            if (mViewMode == 6 || mViewMode == 1) {
                // For example, 6 rows of 44 give 264.
                mMonthDayAreaHeight = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow;
            } else if (mViewMode == 3) {
                mMonthDayAreaHeight = mSingleLineDayNumberCellHeight;
            } else {
                Log.debug("MonthView", "no case else");
            }
        } else if (!mIsLandScape) {
            // Recorded only in portrait, so mLastPortViewMode keeps the portrait mode while
            // landscape forces mode 6.
            mLastPortViewMode = mViewMode;
            if (mViewMode == 6 || mViewMode == 1) {
                mMonthDayAreaHeight = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow;
            } else if (mViewMode == 3) {
                mMonthDayAreaHeight = mSingleLineDayNumberCellHeight;
            } else {
                Log.debug("MonthView", "no case else");
            }
        } else {
            // 平板横屏时固定显示为满月状态
            setViewMode(6);
            // Recomputed because the earlier call ran under the previous view mode.
            calculateDayCellHeight();
            mMonthDayAreaHeight = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow;
        }
    }

    public float getMonthDayAreaHeight() {
        calculateMonthDayAreaHeight();
        // The total includes the mode area above the day numbers.
        return mMonthDayAreaHeight + mModeAreaHeight;
    }
}
