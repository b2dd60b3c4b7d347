package com.android.calendar.month;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Event;
import com.android.calendar.R;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HSVUtils;
import com.huawei.calendar.accessibility.CustomViewTouchHelper;
import com.huawei.calendar.window.MultiWindowUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Set up a widget to show a month of dates.
 *
 */
public class MonthView extends View {
    private final static int VIEW_MODE_NORMAL = 1;
    private final static int VIEW_MODE_EVENT_DETAIL = 3;
    private final static int VIEW_MODE_ALL_MONTH = 6;

    public final static int SCROLL_MODE_NORMAL = 1;
    private final static int SCROLL_MODE_GOTO_DETAIL = 2;
    private final static int SCROLL_MODE_SCROLL_TO_FIRST = 4;
    private final static int SCROLL_MODE_NONE = 7;

    private final static int TOUCH_MODE_DOWN = 0;

    public int mViewMode = VIEW_MODE_NORMAL;
    public int mScrollMode = SCROLL_MODE_NONE;
    protected boolean mIsShowWeekNum = false;
    DrawTemplate mDrawNumberRowTemplate = new DrawNumberRowTemplate();
    DrawTemplate mDrawSelectRowTemplate = new DrawSelectRowTemplate();

    private float DAY_CELL_WIDTH = 44;
    private float DAY_CELL_HEIGHT = DAY_CELL_WIDTH;
    private float mDayInfoCellHeight = 0;
    private float mDayInfoCellHeightMax;
    /**
     * 红点半径
     */
    private float EVENT_CIRCLE_RADIUS = 2;

    private int mMonthAreaEventInfoShowNumberMax = 2;

    private Context mContext;
    private Paint mPaint = new Paint();

    private final Paint mDefaultPaint = new Paint();

    private Rect mVerticalScrollRect = new Rect();

    private int mTouchMode = TOUCH_MODE_DOWN;

    private float mOffsetX;
    private ArrayList<Event> mEvents = new ArrayList<Event>();
    private ArrayList<ArrayList<Event>> mEventDayList = new ArrayList<ArrayList<Event>>();
    private ArrayList<ArrayList<Event>> mEventCrossDayList = new ArrayList<ArrayList<Event>>();
    private ArrayList<ArrayList<Event>> mEventNormalDayList = new ArrayList<ArrayList<Event>>();

    private ArrayList<ArrayList<String>> mAllholidays = new ArrayList<ArrayList<String>>();
    /**
     * One slot per grid cell, 6 rows × 7 days.
     */
    private int[] mLocalHolidaySize = new int[42];

    private boolean mIsAccessibilityEnabled = false;
    private CustomViewTouchHelper mTouchHelper;

    private int mCurrentMonthDisplayRow = 6;

    private boolean mIsDoingVerticalScroll = false;

    private int mMonthAreaItemsNumber = mMonthAreaEventInfoShowNumberMax;

    private String[] mMonthNumber;

    private boolean mIsSelectDayDoingChangeMonth = false;

    private float mVerticalScrollDistance;

    private float mVerticalScrollMaxDistance;
    private float mMultilineDayNumberCellHeight;
    private float mSingleLineDayNumberCellHeight;

    private boolean[][][] mIsCanNotDrawMonthAreaEventInfo;

    private boolean mIsArabicLocale;
    private boolean mIsShowLocalNumber;
    private float mMonthViewDateAreaTextsize;
    private boolean mIsInFocusMonth[];

    private float mBackgroundCircleRadius;

    private float mSafeMargin = 0;

    private boolean mIsTouchDown = false;

    private boolean mIsFromClick = false;

    private boolean mIsLongPress = false;
    private int mScrollTrace = SCROLL_MODE_GOTO_DETAIL;

    private boolean mIsDoingCircleAnim = false;
    private boolean mIsWaitingTodayAnim = false;

    private String[] mLocalCalNumber;
    private float mEventAreaStartY;

    private boolean mIsLandScape;

    private int mViewHeight;
    private int mViewVaildHeight;
    private int mViewWidth;

    private int mSelectDayRow;
    private int mSelectedDayIndex;
    private int mTodayIndex;

    private float mSelectDayBackgroundHalfArea;
    private float mStrokeWidth;
    private int mMonthNumAreaHeight;
    private float mMonthNumMarginLunar;
    private float mMonthLunarAreaHeight;
    private float mDotMarginCircle;

    private int mColorAccent;
    private int mTodayColor;
    private int mSelectedDayNumColor;
    private int mPointAlpha;

    private OnMonthDateViewScrollListener mOnMonthDateViewScrollListener;

    public interface OnMonthDateViewScrollListener {
        void onMonthDateViewScroll(float eventAreaStartY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scroll modes are checked before view modes. While a vertical scroll runs, its drawing
        // path owns the frame and may switch mViewMode partway through.
        if (mScrollMode == SCROLL_MODE_SCROLL_TO_FIRST || mScrollMode == SCROLL_MODE_GOTO_DETAIL) {
            drawVerticalScroll(canvas, mVerticalScrollDistance);
        } else if (mViewMode == VIEW_MODE_NORMAL || mViewMode == VIEW_MODE_ALL_MONTH) {
            drawModeMonthView(canvas);
        } else if (mViewMode == VIEW_MODE_EVENT_DETAIL) {
            drawModeEventDetail(canvas);
        }
        // This is called after whichever path ran has set mEventAreaStartY, so the listener gets
        // this frame's value.
        if (mOnMonthDateViewScrollListener != null) {
            mOnMonthDateViewScrollListener.onMonthDateViewScroll(mEventAreaStartY);
        }
    }

    public float getSelectLineToTopDistance() {
        if (mViewMode != VIEW_MODE_NORMAL && mViewMode != VIEW_MODE_ALL_MONTH) {
            return 0;
        }
        // mSelectDayRow is 1-based, so row 1 gives 0. For example, row 3 with 44-pixel cells gives
        // 88.
        return (mSelectDayRow - 1) * DAY_CELL_HEIGHT;
    }

    private void drawModeMonthView(Canvas canvas) {
        if (mViewMode == VIEW_MODE_ALL_MONTH) {
            drawBackground(canvas, 0);
        }
        doDraw(canvas, null);

        // The event area starts below every displayed row. For example, 6 rows × 44 + 0 margin =
        // 264.
        mEventAreaStartY = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow + mSafeMargin;
    }

    private void drawBackground(Canvas canvas, float top) {
        mDefaultPaint.reset();

        mDefaultPaint.setColor(getResources().getColor(R.color.emui_color_subbg));
        canvas.drawRoundRect(0, top, getRight(), getBottom(), mBackgroundCircleRadius,
                mBackgroundCircleRadius, mDefaultPaint);
    }

    private void drawModeEventDetail(Canvas canvas) {
        mEventAreaStartY = mSingleLineDayNumberCellHeight;
        doDrawEventDetail(canvas);
    }

    private void drawVerticalScroll(Canvas canvas, float verticalScrollDistance) {

        canvas.save();

        // Full-month mode, or normal mode scrolling toward it, stretches rows to fill the view.
        // Every other scroll collapses the grid toward the single-row detail layout.
        if (mViewMode != VIEW_MODE_ALL_MONTH
                && !(mViewMode == VIEW_MODE_NORMAL && mScrollMode == SCROLL_MODE_SCROLL_TO_FIRST)) {
            drawVerticalScrollNormalToDetail(canvas, verticalScrollDistance);
        } else {
            drawVerticalScrollNormalToFill(canvas, verticalScrollDistance);
        }
    }

    private void drawVerticalScrollNormalToDetail(Canvas canvas, float verticalScrollDistance) {
        // This is how far the grid can collapse. For example, 44 × 6 rows − 44 for the single row
        // = 220.
        mVerticalScrollMaxDistance = mMultilineDayNumberCellHeight * mCurrentMonthDisplayRow
                - mSingleLineDayNumberCellHeight;

        float mSelectRowTop = (mSelectDayRow - 1) * DAY_CELL_HEIGHT;
        // Past the maximum the collapse is finished. The detail layout is drawn in this same
        // frame, and then all scroll state is reset.
        if (verticalScrollDistance > mVerticalScrollMaxDistance) {
            setSwitchModeChange(VIEW_MODE_EVENT_DETAIL, SCROLL_MODE_NORMAL);
            mScrollMode = SCROLL_MODE_NONE;
            mTouchMode = TOUCH_MODE_DOWN;

            mEventAreaStartY = mSingleLineDayNumberCellHeight;
            doDrawEventDetail(canvas);

            mVerticalScrollDistance = 0;
            mIsDoingVerticalScroll = false;
            calculateMonthDayAreaHeight();

        } else if (verticalScrollDistance > mSelectRowTop) {
            mEventAreaStartY = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow - verticalScrollDistance;

            // Once the scroll passes the selected row's top, that row stays pinned at the top
            // while the rows below it keep moving.
            canvas.save();
            canvas.translate(0, -mSelectRowTop);
            mVerticalScrollRect.top = (int) mSelectRowTop;
            mVerticalScrollRect.bottom = (int) (mViewHeight + mSelectRowTop);
            mVerticalScrollRect.left = 0;
            mVerticalScrollRect.right = mViewWidth;
            canvas.clipRect(mVerticalScrollRect);
            doDrawDateArea(canvas, mDrawNumberRowTemplate);
            canvas.restore();

            canvas.save();
            canvas.translate(0, -verticalScrollDistance);
            // The lower clip starts one cell below the scroll offset, so the moving rows never
            // paint over the pinned row.
            mVerticalScrollRect.top = (int) (DAY_CELL_HEIGHT + verticalScrollDistance);
            mVerticalScrollRect.bottom = (int) (mViewHeight + DAY_CELL_HEIGHT + verticalScrollDistance);
            mVerticalScrollRect.left = 0;
            mVerticalScrollRect.right = mViewWidth;
            canvas.clipRect(mVerticalScrollRect);
            doDraw(canvas, null);
            canvas.restore();
        } else if (verticalScrollDistance > 0) {
            // Before the selected row reaches the top, the whole grid moves up together.
            mEventAreaStartY = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow - verticalScrollDistance;

            canvas.save();
            canvas.translate(0, -verticalScrollDistance);
            mVerticalScrollRect.top = (int) verticalScrollDistance;
            mVerticalScrollRect.bottom = (int) (verticalScrollDistance + mViewHeight);
            mVerticalScrollRect.left = 0;
            mVerticalScrollRect.right = mViewWidth;
            canvas.clipRect(mVerticalScrollRect);
            doDraw(canvas, null);
            canvas.restore();
        } else {
            // A distance of zero or less means the scroll came back to the month layout.
            drawVerticalScrollForOtherCase(canvas);
        }
        canvas.restore();
    }

    private void drawVerticalScrollForOtherCase(Canvas canvas) {
        mEventAreaStartY = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow;

        setSwitchModeChangeFromUpToMiddle();
        mScrollMode = SCROLL_MODE_NONE;
        mTouchMode = TOUCH_MODE_DOWN;
        doDraw(canvas, null);
        mVerticalScrollDistance = 0;
        mIsDoingVerticalScroll = false;
        calculateMonthDayAreaHeight();
    }

    private void setSwitchModeChangeFromUpToMiddle() {
        if (mViewMode != VIEW_MODE_NORMAL) {
            // While a finger is down and the scroll did not come from a click, the mode changes at
            // once with no animation. mScrollTrace records the direction that was taken.
            if (mIsTouchDown && !mIsFromClick) {
                mViewMode = VIEW_MODE_NORMAL;
                mIsLongPress = true;
                mScrollTrace = SCROLL_MODE_SCROLL_TO_FIRST;
            } else {
                // 属于中间态 ，mScrollTrace属于重要状态
                setViewModeWithAnim(VIEW_MODE_NORMAL, SCROLL_MODE_SCROLL_TO_FIRST);
            }
        }
    }

    private void drawVerticalScrollNormalToFill(Canvas canvas, float verticalScrollDistance) {
        boolean isSplitWindow = FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()
                && MultiWindowUtil.isInSplitWindow(mContext);
        // Multi-window and split modes do not support the stretch. They draw the plain grid and
        // end the scroll. Split window on a fold screen in full display is the exception.
        if (MultiWindowUtil.isInMultiWindowOrSplit(mContext) && !isSplitWindow) {
            doDraw(canvas, null);
            // 不支持月视图模式的分屏多窗模式，退出竖向滑动功能
            verticalScrollEnd();
            return;
        }
        // Spare height beyond the compact rows. For example, valid height 600 and 6 rows × 60 give
        // 240 pixels of travel, and a per-row info maximum of 600 / 6 − 60 = 40.
        mVerticalScrollMaxDistance = mViewVaildHeight - mCurrentMonthDisplayRow
                * mMultilineDayNumberCellHeight;
        mDayInfoCellHeightMax = (float) mViewVaildHeight / mCurrentMonthDisplayRow
                - mMultilineDayNumberCellHeight;

        // Both forms equal (240 − d) / 6 with the numbers above. A positive distance shrinks the
        // info area (d = 120 gives 20), and a negative one grows it past the maximum.
        if (mScrollMode == SCROLL_MODE_GOTO_DETAIL) {
            mDayInfoCellHeight = mDayInfoCellHeightMax - verticalScrollDistance
                    / mCurrentMonthDisplayRow;
        } else {
            mDayInfoCellHeight = (mVerticalScrollMaxDistance - verticalScrollDistance)
                    / mCurrentMonthDisplayRow;
        }

        // The background top moves in proportion to the distance. At d = 240 it reaches the bottom
        // of the compact rows (360 in the example).
        drawBackground(canvas, verticalScrollDistance / mVerticalScrollMaxDistance
                * (mMultilineDayNumberCellHeight * mCurrentMonthDisplayRow));

        // Below zero, the height is clamped and the view returns to normal month mode.
        if (mDayInfoCellHeight < 0) {
            mDayInfoCellHeight = 0;
            setSwitchModeChange(VIEW_MODE_NORMAL, 3);
            verticalScrollEnd();
            calculateMonthDayAreaHeight();
            doDraw(canvas, null);
        } else if (mDayInfoCellHeight > mDayInfoCellHeightMax) {
            mDayInfoCellHeight = mDayInfoCellHeightMax;
            setSwitchModeChange(VIEW_MODE_ALL_MONTH, SCROLL_MODE_GOTO_DETAIL);
            verticalScrollEnd();
            calculateMonthDayAreaHeight();
            doDrawDateArea(canvas, null);
            CalendarReporter.reportGotoGlobalMonthView();
        } else {
            calculateMonthDayAreaHeight();
            doDraw(canvas, null);
        }
        mEventAreaStartY = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow;
        canvas.restore();
    }

    private void setSwitchModeChange(int viewMode, int scrollMode) {
        // Nothing happens when the target mode is already active, so frames past a threshold do
        // not restart the animation.
        if (mViewMode != viewMode) {
            if (mIsTouchDown) {
                mViewMode = viewMode;
                mIsLongPress = true;
                mScrollTrace = scrollMode;
            } else {
                setViewModeWithAnim(viewMode, scrollMode);
            }
        }
    }

    /**
     * Only scroll and touch state are reset here. mViewMode is left as it is.
     */
    private void verticalScrollEnd() {
        mScrollMode = SCROLL_MODE_NONE;
        mTouchMode = TOUCH_MODE_DOWN;
        mVerticalScrollDistance = 0;
        mIsDoingVerticalScroll = false;
    }

    private void doDrawEventDetail(Canvas canvas) {
        doDrawDateArea(canvas, mDrawSelectRowTemplate);
        drawDayCountAndLocalCalendar(canvas, mDrawSelectRowTemplate);
    }

    private void doDraw(Canvas canvas, DrawTemplate template) {
        doDrawDateArea(canvas, template);
        drawDayCountAndLocalCalendar(canvas, template);
    }

    private void doDrawDateArea(Canvas canvas, DrawTemplate template) {
        if (mIsAccessibilityEnabled) {
            mTouchHelper.clearVirtualViews();
        }
        if (mIsDoingCircleAnim) {
            drawSelectCircle(canvas);
        }

        drawDayNumberAndWeather(canvas, template);
        if (mIsShowWeekNum) {
            drawWeekNumber(canvas, template);
            drawWeekNumberSeparatorLines(canvas, template);
        }
        if (mViewMode == VIEW_MODE_ALL_MONTH && mScrollMode == SCROLL_MODE_NONE) {
            drawSeparatorLines(canvas);
        }
        // Here event text is drawn inside the cells. Dots are used only when no item rows fit.
        if (mViewMode == VIEW_MODE_ALL_MONTH
                || (mViewMode == VIEW_MODE_NORMAL && mScrollMode == SCROLL_MODE_SCROLL_TO_FIRST)) {
            drawMonthAreaEventInfo(canvas);
            if (mMonthAreaItemsNumber <= 0) {
                drawEvents(canvas, template);
            }
        } else {
            drawEvents(canvas, template);
        }
    }

    private void drawMonthAreaEventInfo(Canvas canvas) {
        if (mEventCrossDayList != null && mEventCrossDayList.size() > 0
                && mMonthAreaEventInfoShowNumberMax > 0) {
            // The occupancy flags are rebuilt every draw, sized 6 rows × 7 days × the maximum item
            // count, so slots taken in an earlier frame do not carry over.
            mIsCanNotDrawMonthAreaEventInfo = new boolean[6][7][mMonthAreaEventInfoShowNumberMax];
            drawMonthAreaCrossEventInfo(canvas);
        }

        drawMonthAreaNormalEventInfo(canvas);
    }

    private void drawEvents(Canvas canvas, DrawTemplate template) {
        if (mIsSelectDayDoingChangeMonth) {
            return;
        }

        boolean drawCircle = mEvents != null && !mEvents.isEmpty();

        float offset = mOffsetX;

        // Only cells in the displayed rows are visited. For example, 5 rows gives 35 cells.
        int drawGridIndex = mCurrentMonthDisplayRow * 7;

        for (int i = 0; i < drawGridIndex; i++) {
            // A template returns true for cells it handles itself. Those cells get no default
            // dots, and isBreak stops the loop for all later cells.
            if (template == null || !template.drawGridTemplate(i)) {
                if (drawCircle && i < mEventDayList.size()) {
                    // 绘制日程的红点

                    drawsEventItem(canvas, template, mEventDayList.get(i), i, offset, false,
                            drawCircle);
                }

                if (mAllholidays != null && !mAllholidays.isEmpty() && !mIsSelectDayDoingChangeMonth) {
                    // 绘制节日的红点
                    ArrayList<String> holiday = mAllholidays.get(i);
                    // Duplicate holiday names are removed first, so the same holiday listed twice
                    // counts once.
                    HashSet holidayh = new HashSet(holiday);
                    ArrayList newholiday = new ArrayList(holidayh);
                    drawsEventItem(canvas, template, newholiday, i, offset, true, drawCircle);
                }
            } else {
                if (template.isBreak()) {
                    return;
                }
            }
        }
    }

    private void drawsEventItem(Canvas canvas, DrawTemplate template,
            ArrayList<?> eventsInDay, int index, float offset, boolean isHolidayFlag,
            boolean drawCircle) {
        // A day that already has events has its dot drawn on the event pass. Returning here keeps
        // a second holiday dot off the same spot.
        if (isHolidayFlag && drawCircle && !mEventDayList.get(index).isEmpty()) {
            return;
        }

        // 该日期是否有农历/本地日历文字
        boolean isStatus = (mLocalCalNumber != null && index >= 0 && index < mLocalCalNumber.length);

        boolean isLunarDay = (isStatus && !TextUtils.isEmpty(mLocalCalNumber[index]));

        // The selected day with local-calendar text goes on to draw even when the count check
        // finds nothing to show.
        boolean isSelectedLunarDay = !mIsShowLocalNumber && (index == mSelectedDayIndex) && isLunarDay;

        // eventsNum是否需要显示红点，由 isNeedDrawEventCircle() 决定
        boolean eventsNum = isNeedDrawEventCircle(eventsInDay, index, isHolidayFlag);

        if (!(eventsNum || isSelectedLunarDay)) {
            return;
        }

        // 滑动中的行位置
        int rowIndex = template == null || !template.isChangeRowIndex() ? (index / 7) : 0;

        // 需要绘制的中心点X坐标
        float centerX = getEventItemHorizontal(offset, index);

        // 需要绘制的中心点Y坐标
        float padPositionForDotY;
        if (CalendarApplication.isPadDevice() && mIsLandScape) {
            padPositionForDotY = getPadPointVerticalPosition(rowIndex);
        } else if (mIsLandScape) {
            padPositionForDotY = DAY_CELL_HEIGHT * (rowIndex + 0.5F);
        } else if (!mIsShowLocalNumber && isLunarDay && !isSelectedLunarDay) {
            padPositionForDotY = rowIndex * DAY_CELL_HEIGHT + mSelectDayBackgroundHalfArea
                    + mStrokeWidth + (mMonthNumAreaHeight / 2.0F) + mMonthNumMarginLunar
                    + mMonthLunarAreaHeight + mDotMarginCircle + EVENT_CIRCLE_RADIUS;
        } else {
            padPositionForDotY = rowIndex * DAY_CELL_HEIGHT + mSelectDayBackgroundHalfArea
                    * 2.0F + mStrokeWidth - mDotMarginCircle - EVENT_CIRCLE_RADIUS;
        }
        boolean isLandScapePad = isLandScape();
        setPointColor(index, isLandScapePad);

        float scaling = getHeightScale();

        // On a pad in landscape, both the dot's Y and its radius are scaled by getHeightScale. X
        // is left unscaled.
        canvas.drawCircle(centerX, (CalendarApplication.isPadDevice() && isLandScapePad)
                ? padPositionForDotY * scaling : padPositionForDotY,
                CalendarApplication.isPadDevice() && isLandScapePad
                ? EVENT_CIRCLE_RADIUS * scaling : EVENT_CIRCLE_RADIUS, mPaint);
    }

    private float getEventItemHorizontal(float offset, int dayIndex) {
        // Arabic layouts mirror the column. With width 44 and offset 0, index 9 is column 2,
        // centre 110. Mirrored, it is column 4, centre 198.
        float eventDotHorizontal = offset
                + DAY_CELL_WIDTH
                * ((mIsArabicLocale ? (7 - 1 - dayIndex % 7)
                : dayIndex)
                % 7 + 0.5F);

        // Indices without a day number get the plain cell centre, with no text-based shift.
        if (dayIndex >= mMonthNumber.length) {
            return eventDotHorizontal;
        }

        // 日历事件红点水平偏移量
        TextPaint paint = new TextPaint();
        paint.setTextSize(mMonthViewDateAreaTextsize);
        float textWidth = paint.measureText(mMonthNumber[dayIndex]);
        float horizontalPadding = getResources().getDimension(R.dimen.month_view_event_point_left_margin);
        // 横屏时，红点放在日期数字的左侧
        if (mIsLandScape) {
            // In landscape the dot goes left of the day number. The selected day uses half the
            // selection background instead of half the text width.
            eventDotHorizontal = dayIndex == mSelectedDayIndex ? eventDotHorizontal - mSelectDayBackgroundHalfArea
                    - horizontalPadding - EVENT_CIRCLE_RADIUS : eventDotHorizontal - textWidth / 2.0F
                    - horizontalPadding - EVENT_CIRCLE_RADIUS;
        }
        return eventDotHorizontal;
    }

    private boolean isNeedDrawEventCircle(ArrayList<?> eventsInDay, int index,
            boolean isHolidayFlag) {
        boolean isNeedDrawEventCircle = true;

        // Holiday lists and null lists get a dot for more than one local holiday, or for more than
        // one normal event left after removeQingming. Otherwise a dot is drawn only when the list
        // is longer than the local holiday count. For example, 2 names against 1 local holiday
        // gives a dot.
        if (isHolidayFlag || eventsInDay == null) {
            if (index < mLocalHolidaySize.length && mLocalHolidaySize[index] > 1) {
                // 存在一个以上的节日，显示红点
                isNeedDrawEventCircle = true;
            } else if (isHasMoreOneEvent(index)) {
                isNeedDrawEventCircle = true;
            } else {
                // 列表为空时不显示红点
                if (eventsInDay != null && !eventsInDay.isEmpty()) {
                    // 列表项比节日多时显示红点
                    isNeedDrawEventCircle = eventsInDay.size() > mLocalHolidaySize[index];
                } else {
                    isNeedDrawEventCircle = false;
                }
            }
        } else {
            // A regular event list gets a dot whenever it is non-empty.
            isNeedDrawEventCircle = !eventsInDay.isEmpty();
        }
        return isNeedDrawEventCircle;
    }

    private boolean isHasMoreOneEvent(int index) {
        boolean hasMoreOneEvent = false;
        if (mEventNormalDayList != null && index < mEventNormalDayList.size()
                && mEventNormalDayList.get(index).size() > 1) {
            ArrayList<Event> events = removeQingming(mEventNormalDayList.get(index));
            if (events.size() > 1) {
                hasMoreOneEvent = true;
            }
        }
        return hasMoreOneEvent;
    }

    private void setPointColor(int i, boolean isLandScapePad) {
        // 圆点绘制设置
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(255);
        boolean isPadLandScapeToday = CalendarApplication.isPadDevice() && isLandScapePad;
        // The dot for today, when today is also selected, follows the today circle animation. Pad
        // landscape skips this branch.
        if (i == mTodayIndex && i == mSelectedDayIndex && !isPadLandScapeToday) {
            // 选中的日期为今天
            if (mIsDoingCircleAnim) {
                mPaint.setColor(mTodayColor);
                mPaint.setAlpha(mPointAlpha);
            } else if (mIsWaitingTodayAnim) {
                mPaint.setColor(mColorAccent);
                mPaint.setAlpha(getPointStartAlpha());
            } else {
                mPaint.setColor(mSelectedDayNumColor);
            }
        } else if (HSVUtils.isBlackThemes(mContext)) {
            // 黑色主题事件点颜色
            mPaint.setColor(mColorAccent);
            // mIsInFocusMonth is indexed by grid cell. Days of the focused month get a higher
            // alpha than days outside it, and the dark theme uses higher values than the light
            // one.
            if (mIsInFocusMonth[i]) {
                mPaint.setAlpha(127);
            } else {
                mPaint.setAlpha(63);
            }
        } else {
            mPaint.setColor(mColorAccent);
            if (mIsInFocusMonth[i]) {
                mPaint.setAlpha(76);
            } else {
                mPaint.setAlpha(38);
            }
        }
    }

    /**
     * In the code here, drawGridTemplate marks cells the template handles itself, isBreak ends the
     * cell loop and isChangeRowIndex draws at row 0.
     */
    public interface DrawTemplate {
        boolean drawRowTemplate(int i);

        int drawRowCount();

        boolean drawGridTemplate(int i);

        float eventAreaStartY();

        boolean isBreak();

        boolean isChangeRowIndex();

        boolean displayNotFocusMonth();
    }

}
