package com.android.calendar.month;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.ScaleSquare;
import com.huawei.calendar.accessibility.CustomViewTouchHelper;
import com.huawei.calendar.window.MultiWindowUtil;
import java.util.ArrayList;
import java.util.Set;

/**
 * A View displaying an entire Month.
 */
public class MonthView extends View {
    public interface DrawTemplate {
        boolean drawGridTemplate(int dayIndex);

        boolean drawRowTemplate(int row);

        // judge these cells whether is breaking
        boolean isBreak();

        // judge about the rowIndex is change
        boolean isChangeRowIndex();

        float eventAreaStartY();

        int drawRowCount();

        boolean displayNotFocusMonth();
    }

    public int mViewMode = 1;

    private int mFirstJulianDay;

    private boolean mIsWaitingTodayAnim = false;
    /**
     * Day number text of each cell.
     */
    private String[] mMonthNumber;
    /**
     * Local calendar text of each cell.
     */
    private String[] mLocalCalNumber;

    private String[] mOnlyLocalCalNumber;
    /**
     * Which day is in focus month.
     */
    private boolean[] mIsInFocusMonth;

    private ArrayList<ArrayList<String>> mAllholidays = new ArrayList<ArrayList<String>>();

    private boolean[] mIsHolidays;

    private int mSelectedDayIndex;

    private int mTodayColor;

    private int mTodayIndex;

    // Part------------ create view relative var------------------------------------

    private Context mContext;

    private Resources mResources;

    private int mSelectDayLine;

    // display area paint
    private Paint mPaint = new Paint();

    private final Paint mDefaultPaint = new Paint();

    /**
     * mRect: the rect of the selected day.
     */
    private Rect mRect = new Rect();

    private boolean mIsLandScape;

    private boolean mIsShowLocalCalendar;

    private boolean mIsShowLocalNumber;

    // Lunar
    private int mShowLunarCalendarId = 0;

    private LunarCalendar mLunarCalendar;

    // whether day cells are registered with the accessibility touch helper
    private boolean mIsAccessibilityEnabled = false;

    // whether the selected day square is animating
    private boolean mIsSelectDayDoingAnimation = false;

    private boolean mIsDoingCircleAnim = false;

    // It is bg circle's radius;
    private float mBgCircleRadius = 0;

    // define vars associated with UI
    private int mTextColorPrimary;

    private int mTextColorSecondary;

    private int mTextColorTertiary;

    private int mColorAccent;

    private int mSelectedDayNumColor;

    private int mMonthWeekendNumColor;

    private int mLastCenterX;

    private int mLastCenterY;

    private int mRectCenterDotX;

    private int mRectCenterDotY;

    private int mRectSide;

    private ScaleSquare mScaleSquare;

    private HwCustMonthView mCust;

    // MonthView square information
    private float DAY_CELL_WIDTH = 44;

    private float DAY_CELL_HEIGHT = 44;

    private int mMonthAreaEventInfoMarginLeftOrRight = 1;

    private int mMonthNumAreaHeight;

    // Lunar
    private float mMonthLunarAreaHeight;

    // Lunar
    private float mMonthNumMarginLunar;

    private float mRecessTextHeight;

    private float mMonthViewDayNumberOffsetY = 0;

    /**
     * the font size of the month number.
     */
    private float mMonthViewDateAreaTextsize;

    /**
     * the font size of lunar date.
     */
    private float mMonthViewDateAreaLunarTextsize;

    private float mMonthViewDayNumberBackgroundCircleRadius;

    private float mMonthViewDayEventInfoMarginLeftOrRight;

    private float mMultilineDayNumberCellHeight;

    private Set<Integer> mWeekendSet;

    private float mSelectDayBackgroundHalfArea;

    // stroke width of the select circle and the lunar day line
    private float mStrokeWidth;

    private float mMonthNumMarginCircleTop;

    private float mPadLandMonthCircleMarginTop;

    private float mPadLandMonthSelectRecessMarginNum;

    private float mPadLandMonthRecessMarginNum;

    private CustomViewTouchHelper mTouchHelper;

    private int mStartDayOfWeek;

    private float[][] mRowsPosY;

    private boolean isFirstLunarDay(int dayIndex) {
        CustTime custTime = getLunarDay(dayIndex);
        // The month is passed one higher than CustTime reports it.
        mLunarCalendar.setLunarDate(custTime.getYear(), custTime.getMonth() + 1, custTime.getMonthDay());
        return mLunarCalendar.isFirstDayOfMonth();
    }

    private CustTime getLunarDay(int dayIndex) {
        CustTime custTime = new CustTime(Utils.getTimeZone(mContext, null));
        // Cell index 0 maps to mFirstJulianDay, so index n is n days later.
        custTime.setJulianDay(mFirstJulianDay + dayIndex);
        custTime.normalize(true);

        return custTime;
    }

    private String getFestivalAndSetPaint(int index) {
        String festival = HwUtils.getDayNumberFestivalString(mLocalCalNumber[index], mMonthViewDateAreaLunarTextsize);
        if (!mIsInFocusMonth[index]) {
            mPaint.setColor(mTextColorTertiary);
            // The alpha is set after setColor because setColor also replaces the alpha with the
            // colour's own. 51 of 255 dims days outside the focus month.
            mPaint.setAlpha(51);
        }
        return festival;
    }

    private void drawLunarDayLine(Canvas canvas, float x, float y, int dayIndex) {
        // mDefaultPaint is shared between drawing steps, so it is reset before each use.
        mDefaultPaint.reset();
        // Today-and-selected uses the selected-number colour. All other cells use the accent
        // colour, and out-of-focus days are dimmed to 63 under black themes and 51 otherwise.
        if (dayIndex == mTodayIndex && dayIndex == mSelectedDayIndex) {
            mDefaultPaint.setColor(mSelectedDayNumColor);
        } else {
            mDefaultPaint.setColor(mColorAccent);
            if(HSVUtils.isBlackThemes(mContext)){
                if (mIsInFocusMonth[dayIndex]) {
                    mDefaultPaint.setAlpha(255);
                } else {
                    mDefaultPaint.setAlpha(63);
                }
            }else{
                if (mIsInFocusMonth[dayIndex]) {
                    mDefaultPaint.setAlpha(255);
                } else {
                    mDefaultPaint.setAlpha(51);
                }
            }
        }

        mDefaultPaint.setStrokeWidth(mStrokeWidth);
        float lunarStartDayLineLength = mResources.getDimension(R.dimen.lunar_start_day_line_length);
        float startX = x - lunarStartDayLineLength / 2;
        float startY = Math.round(y + mResources
                .getDimension(R.dimen.lunar_day_line_margin_top));
        float endX = x + lunarStartDayLineLength / 2;
        float endY = startY;

        canvas.drawLine(startX, startY, endX, endY, mDefaultPaint);
    }

    private String getFestivalString(String festival) {
        String festivalString = festival;
        // Without resources the result is empty, and callers skip drawing empty festival text.
        if (mResources == null) {
            return "";
        }
        // half of the lunar day line length
        float lunarDayLineLength = mResources
                .getDimension(R.dimen.lunar_start_day_line_length) / 2;
        float dayNumWidth = mPaint.measureText(festivalString);
        // Shortening applies only when circle radius plus half the line plus the text width
        // exceeds half the usable cell width, and the text is longer than 3 characters. The target
        // width is the bounds of the first three characters as measured by a freshly created
        // TextPaint.
        if ((mBgCircleRadius + lunarDayLineLength + dayNumWidth) > (DAY_CELL_WIDTH
                - mMonthAreaEventInfoMarginLeftOrRight * 2
                - mMonthViewDayEventInfoMarginLeftOrRight * 2) / 2
                && festivalString.length() > 3) {
            TextPaint dayNumPaint = new TextPaint();
            Rect bound = new Rect();
            dayNumPaint.getTextBounds(festivalString,0,3,bound);
            festivalString = TextUtils.ellipsize(festivalString,dayNumPaint,bound.width(),TextUtils.TruncateAt.END).toString();
        }
        return festivalString;
    }

    private void setPaintInfo(int column, int dayIndex, Canvas canvas) {
        mPaint.setColor(mTextColorPrimary);
        mPaint.setTextSize(mMonthViewDateAreaTextsize);
        if (!mIsInFocusMonth[dayIndex]) {
            mPaint.setColor(mTextColorTertiary);
            mPaint.setAlpha(51);
        }
        // The weekend set is keyed by column + 1, so column 0 looks up 1.
        if (mWeekendSet.contains(column + 1)) {
            if (!mIsInFocusMonth[dayIndex]) {
                mPaint.setColor(mTextColorTertiary);
                mPaint.setAlpha(51);
            } else {
                mPaint.setColor(mMonthWeekendNumColor);
                mPaint.setAlpha(127);
            }
        }
        if (dayIndex == mTodayIndex && dayIndex != mSelectedDayIndex && mIsInFocusMonth[dayIndex]) {
            mPaint.setColor(mColorAccent);
        }
        if (dayIndex == mTodayIndex && dayIndex == mSelectedDayIndex) {
            mPaint.setColor(mSelectedDayNumColor);
        }
        // These checks run in order and the last match wins. Waiting for the today animation
        // overrides the circle-animation colour, which overrides the selected and today colours.
        if (dayIndex == mTodayIndex && mIsDoingCircleAnim) {
            mPaint.setColor(mTodayColor);
        }
        if (dayIndex == mTodayIndex && mIsWaitingTodayAnim) {
            mPaint.setColor(mColorAccent);
        }
        // Null day numbers become "" because drawText and the width measurement later read this
        // entry.
        if (mMonthNumber[dayIndex] == null) {
            mMonthNumber[dayIndex] = "";
        }
    }

    private void drawDayNumberSelectCircle(Canvas canvas) {
        if (mResources != null && mContext != null) {
            mDefaultPaint.reset();
            mDefaultPaint.setAntiAlias(true);
            mDefaultPaint.setColor(mColorAccent);
            mDefaultPaint.setStyle(Paint.Style.STROKE);
            mDefaultPaint.setStrokeWidth(mStrokeWidth);
            // Half the shorter side keeps the circle inside mRect even when the rect is not
            // square.
            float radius = Math.min(mRect.width(), mRect.height()) / 2.0F;
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mDefaultPaint);
        }
    }

    private void updateSelectDayRect(int selectDayLine, int column, float x, int dayIndex, Canvas canvas) {
        mSelectDayLine = selectDayLine;
        // Today is drawn with its own background, which is suppressed while either today animation
        // is running or pending.
        if (dayIndex == mTodayIndex) {
            setRect(selectDayLine, column, x, mTodayIndex, true);
            if (!mIsDoingCircleAnim && !mIsWaitingTodayAnim) {
                drawTodaySelectBg(canvas);
            }
        } else {
            setRect(selectDayLine, column, x, mSelectedDayIndex, false);
            // When a ScaleSquare exists it owns the rect during the select animation. The last
            // centre is recorded from the rect after that update.
            if (mScaleSquare != null) {
                mScaleSquare.updateXYAndSide(mIsSelectDayDoingAnimation, mRectCenterDotX, mRectCenterDotY, mRectSide);
                mRect = mScaleSquare.getRect();
            }
            mLastCenterX = mRect.centerX();
            mLastCenterY = mRect.centerY();
            if (!mIsDoingCircleAnim) {
                drawDayNumberSelectCircle(canvas);
            }
        }
    }

    private void drawPadDayNumber(Canvas canvas, boolean isShowLunar, boolean hasRecessString,
            int dayIndex, int dayIndexByRow, int column, float x, boolean isSelectedDay,
            boolean isInSelectWeek, DrawTemplate drawTemplate) {
        // The index must be valid for both text arrays before any lookup.
        if (dayIndex  < 0 || dayIndex >= mMonthNumber.length || dayIndex >= mLocalCalNumber.length) {
            return;
        }
        if (mCust != null) {
            mCust.setCustMonthNumberPaint(mAllholidays, mIsInFocusMonth, dayIndex, column,
                    mStartDayOfWeek, mPaint);
        }

        if (mIsLandScape) {
            float scale = getHeightScale();

            float dayNumberTop = DAY_CELL_HEIGHT * dayIndexByRow + mPadLandMonthCircleMarginTop + mSelectDayBackgroundHalfArea;
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Text size and baselines are both multiplied by scale. The baseline is computed
            // unscaled from dayNumberTop and scaled when drawn.
            mPaint.setTextSize(mPaint.getTextSize() * scale);
            float dayNumBaseline = Utils.calculateTextBaseline(mPaint,dayNumberTop, 2);
            // mPaint is copied into the reset default paint so the medium typeface does not leak
            // into mPaint, which is reused for lunar and recess text.
            mDefaultPaint.reset();
            mDefaultPaint.set(mPaint);
            mDefaultPaint.setTypeface(Utils.getMediumTypeface());
            canvas.drawText(mMonthNumber[dayIndex], x, dayNumBaseline * scale, mDefaultPaint);
            float dayNumWidth = Utils.getPaintTextWidth(mPaint,mMonthNumber[dayIndex]);


            float x1 = getX1Value(isSelectedDay,isInSelectWeek, x,dayNumWidth);
            mPaint.setTextAlign(Paint.Align.LEFT);
            String versionName = HwUtils.getChangedCalendarDisplayId(mContext);
            if (hasRecessString) {
                float lineSpace = mResources.getDimensionPixelOffset(R.dimen.day_view_line_space);
                float lunarBaseLine;
                if (isShowLunar) {
                    mPaint.setTextSize(mMonthViewDateAreaLunarTextsize * scale);
                    // Lunar text sits below dayNumberTop by half of the recess height plus line
                    // space, and recess text sits above it by half of the lunar size plus line
                    // space, so the two lines straddle the number.
                    lunarBaseLine = Utils.calculateTextBaseline(mPaint,(mRecessTextHeight + lineSpace) / 2 + dayNumberTop , 2);
                    String festival = getFestivalString(mOnlyLocalCalNumber[dayIndex]);
                    // Lunar text is not drawn when the display id equals "0000".
                    if (!TextUtils.isEmpty(festival) && !"0000".equals(versionName)) {
                        canvas.drawText(festival, x1, lunarBaseLine * scale, mPaint);
                    }
                }

                mPaint.setTextSize(mRecessTextHeight);
                dayNumBaseline = Utils.calculateTextBaseline(mPaint,dayNumberTop - (mMonthViewDateAreaLunarTextsize + lineSpace) / 2, 2);
                drawRecessInfo(dayIndex, canvas, x1, scale * dayNumBaseline, mPaint);
            } else if (isShowLunar && !"0000".equals(versionName)) {
                drawHasLocalNumberCase(canvas,dayIndex,x1,dayNumberTop,scale);
            }else {
                Log.debug("MonthView","no case else");
            }
        }
    }

    private float getX1Value(boolean isSelectDay, boolean isInSelectWeek, float x, float dayNumWidth) {
        float x1;
        if (isSelectDay || isInSelectWeek) {
            mPaint.setColor(mTextColorPrimary);
            // Split window uses its own recess margin next to the selection background.
            if (mContext != null && MultiWindowUtil.isInSplitWindow(mContext)) {
                x1 = x + mSelectDayBackgroundHalfArea
                        + mPadLandMonthSelectRecessMarginNum;
            } else {
                x1 = x + mSelectDayBackgroundHalfArea + mPadLandMonthRecessMarginNum;
            }
        } else {
            // Only the unselected offset is truncated to an int. Selected or selected-week cells
            // keep a fractional x.
            x1 = (int) (x + dayNumWidth / 2 + mPadLandMonthRecessMarginNum);
        }
        return x1;
    }

    private void drawHasLocalNumberCase(Canvas canvas,int dayIndex, float x, float dayNumberTop, float scale) {
        mPaint.setTextSize(mMonthViewDateAreaLunarTextsize * scale);
        String dayNumberFestival;
        float lunarBaseLine;
        float lunarWidth = Utils.getPaintTextWidth(mPaint,"00");
        float dayNumberLeft = x + lunarWidth / 2;
        dayNumberLeft = Utils.calculateTextBaseline(mPaint,dayNumberLeft, 2);
        lunarBaseLine = Utils.calculateTextBaseline(mPaint,dayNumberTop, 2);
        if (dayIndex == mTodayIndex) {
            mPaint.setColor(mColorAccent);
        } else {
            mPaint.setColor(mMonthWeekendNumColor);
        }
        dayNumberFestival = getFestivalString(mOnlyLocalCalNumber[dayIndex]);

        if (!TextUtils.isEmpty(dayNumberFestival)) {
            canvas.drawText(dayNumberFestival, x, lunarBaseLine * scale, mPaint);
        }

        // The first-lunar-day underline needs lunar calendar id 1, a non-empty festival string and
        // the local calendar hidden.
        if (mShowLunarCalendarId == 1
                && isFirstLunarDay(dayIndex) && !TextUtils.isEmpty(dayNumberFestival)
                && !mIsShowLocalCalendar) {
            drawLunarDayLine(canvas, dayNumberLeft, lunarBaseLine * scale, dayIndex);
        }
    }

    private void setHolidaysColor(int dayIndex) {
        boolean isLandMonthView = CalendarApplication.isPadDevice()
                && mIsLandScape;
        // The middle test is false only when the cell is both today and selected. Holiday colour
        // therefore applies to every holiday except that one cell, and in pad landscape it applies
        // even there.
        if (mIsHolidays[dayIndex] && (dayIndex != mTodayIndex
                || dayIndex != mSelectedDayIndex || isLandMonthView)) {

            mPaint.setColor(mColorAccent);
            if(HSVUtils.isBlackThemes(mContext)){
                if (mIsInFocusMonth[dayIndex]) {
                    mPaint.setAlpha(255);
                } else {
                    mPaint.setAlpha(76);
                }
            }else{
                if (mIsInFocusMonth[dayIndex]) {
                    mPaint.setAlpha(255);
                } else {
                    mPaint.setAlpha(51);
                }
            }

        }
    }

    private void drawPhoneDayNumber(Canvas canvas, boolean isDrawCircle,boolean hasRecessString, int dayIndex,
            int dayIndexByRow, int column, float x, boolean isSelectDay, boolean isInSelectWeek,
            DrawTemplate drawTemplate, float startX) {
        if (mIsShowLocalNumber) {
            // With local numbers the number is centred in its area below the circle margin.
            // Without them it sits half a selection background plus one stroke down.
            mMonthViewDayNumberOffsetY = mMonthNumMarginCircleTop + mMonthNumAreaHeight / 2.0F;
        } else {
            mMonthViewDayNumberOffsetY = mSelectDayBackgroundHalfArea + mStrokeWidth;
        }

        // mRowsPosY caches one baseline per row, and 0 means "not yet computed". The first cell
        // drawn in a row fixes the baseline using mPaint's text size at that moment, and later
        // cells in the row reuse it. A row whose real baseline is 0 is recomputed on every call.
        if (mRowsPosY[dayIndexByRow][0] == 0) {
            mRowsPosY[dayIndexByRow][0] = Utils.calculateTextBaseline(mPaint,
                    dayIndexByRow * DAY_CELL_HEIGHT + mMonthViewDayNumberOffsetY);
        }

        if (mCust != null) {
            mCust.setCustMonthNumberPaint(mAllholidays, mIsInFocusMonth, dayIndex, column,
                    mStartDayOfWeek, mPaint);
        }
        // drawMonthNumber: horizontally centered on x.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mDefaultPaint.reset();
        mDefaultPaint.set(mPaint);
        mDefaultPaint.setTypeface(Utils.getMediumTypeface());

        if (dayIndex >= 0 && dayIndex < mMonthNumber.length) {
            canvas.drawText(mMonthNumber[dayIndex], x, mRowsPosY[dayIndexByRow][0], mDefaultPaint);
            // If accessibility is enabled, add text and bounds for the month
            // number. This
            // is used for speaking the date upon touch.
            if (mIsAccessibilityEnabled) {
                // Accessibility bounds span one cell width but use the multiline number height
                // rather than the full cell height.
                int left = (int) (column * DAY_CELL_WIDTH + startX);
                int top = (int) (dayIndexByRow * DAY_CELL_HEIGHT);
                int right = (int) (left + DAY_CELL_WIDTH);
                int bottom = (int) (top + mMultilineDayNumberCellHeight);
                mTouchHelper.addItem(getDescription(dayIndex), left, top, right, bottom);
            }
        }

        float top, height;
        if (mIsShowLocalNumber) {
            top = dayIndexByRow * DAY_CELL_HEIGHT + mMonthNumMarginCircleTop;
            height = mMonthNumAreaHeight;
        } else {
            top = dayIndexByRow * DAY_CELL_HEIGHT + mSelectDayBackgroundHalfArea;
            height = mMonthNumAreaHeight / 2.0F;
        }
        float y = top + height;

        if (mViewMode == 3) {
            // In view mode 3 a cell counts as in the selected week when it shares the selected
            // day's column. For example, selected index 10 gives column 3. Other modes require the
            // exact cell, row * 7 + column.
            isInSelectWeek = column == (mSelectedDayIndex % 7);
        } else {
            isInSelectWeek = (dayIndexByRow * 7 + column) == mSelectedDayIndex;
        }

        // The lunar/festival line is skipped only when local numbers are hidden, this is the
        // selected cell and the circle is being drawn. In every other case it is drawn.
        if (!(!mIsShowLocalNumber && isInSelectWeek && isDrawCircle)) {
            float baseLine = y + mMonthNumMarginLunar + mMonthLunarAreaHeight / 2;
            mPaint.setTextSize(mMonthViewDateAreaLunarTextsize);
            // Slot 1 caches the lunar-line baseline per row, computed with the lunar text size set
            // just above. The same rule applies: 0 means "not yet computed".
            if (mRowsPosY[dayIndexByRow][1] == 0) {
                mRowsPosY[dayIndexByRow][1] = Utils.calculateTextBaseline(mPaint, baseLine);
            }
            drawPhoneDayNumberPaint(dayIndex, canvas, x, dayIndexByRow);
        }

        if (hasRecessString) {
            mPaint.setTextSize(mRecessTextHeight);
            if (dayIndex >= 0 && dayIndex < mMonthNumber.length) {
                updateHasRecessPaint(dayIndex, canvas, x, dayIndexByRow);
            }
        }
    }

    private void updateHasRecessPaint(int dayIndex, Canvas canvas, float x, int dayIndexByRow) {
        // Single-character day numbers use the narrower right margin for the recess mark.
        boolean isZero = mMonthNumber[dayIndex].length() <= 1;
        float y;
        if (mIsShowLocalNumber) {
            y = dayIndexByRow * DAY_CELL_HEIGHT + mResources.
                    getDimension(R.dimen.monthview_day_recess_margin_circle_top) + mRecessTextHeight / 2;
        } else {
            y = dayIndexByRow * DAY_CELL_HEIGHT + mResources
                    .getDimension(R.dimen.monthview_recess_margin_top_no_local) + mRecessTextHeight / 2;
        }
        float baseLine = Utils.calculateTextBaseline(mPaint,y, 2);

        // The recess mark is placed from the circle's right edge, pulled in by the margin and half
        // the recess text height.
        float x1 = x + mMonthViewDayNumberBackgroundCircleRadius
                - (isZero ? mResources
                .getDimension(R.dimen.monthview_day_recess_margin_circle_right_single)
                : mResources.getDimension(R.dimen.monthview_day_recess_margin_circle_right))
                - mRecessTextHeight / 2;

        drawRecessInfo(dayIndex, canvas, x1, baseLine, mPaint);
        // Alignment goes back to CENTER because the next cell's number is drawn centred.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawPhoneDayNumberPaint(int dayIndex, Canvas canvas, float x, int dayIndexByRow) {
        mPaint.setColor(mTextColorSecondary);
        boolean indexInMonthRange = false;
        if (dayIndex >= 0 && dayIndex < mIsInFocusMonth.length) {
            indexInMonthRange = true;
        }
        if (indexInMonthRange) {
            if (!mIsInFocusMonth[dayIndex]) {
                mPaint.setColor(mTextColorTertiary);
                mPaint.setAlpha(51);
            }
        }
        if (dayIndex == mTodayIndex && dayIndex != mSelectedDayIndex) {
            // A day that is today but not selected is drawn in the accent colour only inside the
            // focus month.
            if (mIsInFocusMonth[dayIndex]) {
                mPaint.setColor(mColorAccent);
            }
        }
        if (dayIndex == mTodayIndex && dayIndex == mSelectedDayIndex) {
            mPaint.setColor(mSelectedDayNumColor);
        }
        if (dayIndex == mTodayIndex && mIsDoingCircleAnim) {
            mPaint.setColor(mTodayColor);
        }
        if (dayIndex == mTodayIndex && mIsWaitingTodayAnim) {
            mPaint.setColor(mColorAccent);
        }
        String festival = HwUtils.getDayNumberFestivalString(mLocalCalNumber[dayIndex],
                mMonthViewDateAreaLunarTextsize);

        // Mode 6 draws the raw local number without holiday colouring. Other modes apply holiday
        // colouring and draw the festival string.
        if (mViewMode == 6) {
                if (mIsShowLocalNumber) {
                    if (mOnlyLocalCalNumber[dayIndex] != null) {
                        canvas.drawText(mOnlyLocalCalNumber[dayIndex], x, mRowsPosY[dayIndexByRow][1], mPaint);
                    }
                }
        } else {
            setHolidaysColor(dayIndex);
            if (!TextUtils.isEmpty(festival)) {
            canvas.drawText(festival, x, mRowsPosY[dayIndexByRow][1], mPaint);
        }
        }
        if ((mShowLunarCalendarId == 1 ) && isFirstLunarDay(dayIndex)
                && !TextUtils.isEmpty(festival) && !mIsShowLocalCalendar) {
            drawLunarDayLine(canvas, x, mRowsPosY[dayIndexByRow][1]
            + getResources().getDimension(R.dimen.lunar_first_day_line_top), dayIndex);
        }
    }
}
