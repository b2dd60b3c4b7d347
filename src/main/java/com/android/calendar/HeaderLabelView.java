/*
 * Draws the row of seven weekday labels above a day/week grid or a month grid. In landscape on
 * non-pad, non-print seven-day views it also draws a short month title in the leading corner.
 * Label text is built once in the constructor. Column width (mCellWidth) is recomputed from the
 * view width, time-axis width and margins whenever size, configuration or day count changes, and
 * onDraw centres each label in its column. A swipe ValueAnimator and the
 * onAnimaStart/onAnimaUpdate/onAnimaEnd callbacks both reshape that same geometry while they run.
 */
package com.android.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.icu.text.DateFormatSymbols;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.calendar.util.AnimUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomDateUtils;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.animation.CalendarLabelWidthAnimaListener;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.calendar.window.MultiWindowUtil;

import java.util.Formatter;
import java.util.Locale;
import java.util.Set;

public class HeaderLabelView extends View implements CalendarLabelWidthAnimaListener {
    /**
     * Zero, so every grid-line term in the width formulas subtracts nothing; it also serves as the
     * end value of the swipe animation.
     */
    private static final float GRID_LINE_WIDTH = 0f;
    private static final int GRID_LINE_WIDTH_INT = 0;
    /**
     * Divisor that turns mViewHeight into the vertical centre used for text baselines.
     */
    private static final float VIEW_HEIGHT_HALF = 2.0f;
    /**
     * Minimum spare pixels between the time-axis width and the month title width before the title
     * is centred in the axis column; e.g. axis 160 and text 100 leave 60 > 48, so it is centred.
     */
    private static final int TIME_WIDTH_THRESHOLD = 48;
    // 每周7天
    private static final int WEEK_DAY_NUMBER = 7;
    private static final float WEEK_DAY_NUMBER_FLOAT = 7.0f;
    // 打印默认文字大小，单位:px
    private static final int WEEK_TEXT_SIZE_PX = 30;
    /**
     * Half-cell fraction: a label's centre sits at (column + 0.5) cell widths, and it is also
     * passed to Utils.getRealTextSize.
     */
    private static final float OFF_SET = 0.5f;
    private static final double OFF_SET_DOUBLE = 0.5;
    /**
     * A numDays value for updateLabel that switches to month mode; it is not a day count.
     */
    private static final int MONTH_HEADER_LABEL = 3;
    /**
     * Length of the swipe animation in milliseconds, as ValueAnimator.setDuration takes.
     */
    private static final int DURATION = 350;
    // 打印时横屏星期栏高度，单位:px
    private static final int LAND_HEADER_WEEK_HEIGHT_PX = 72;
    private static final int NUMBER_ONE = 1;
    private static final int NUMBER_TWO = 2;
    private static final int STRING_BUILDER_CAPACITY = 50;
    private static final String TAG = "HeaderLabelView";
    private Resources mResources;
    private Context mContext;
    private TextPaint mPaint;

    private int mViewHeight;
    /**
     * Defaults to 7 and becomes 1 in month mode; onDraw only draws the month title when it equals
     * 7.
     */
    private int mNumDays = WEEK_DAY_NUMBER;
    private int mViewWidth;
    private int mPortHeaderWeekHeight;
    private int mLandHeaderWeekHeight;
    private int mFirstDayOfWeek;
    /**
     * Filled only by updateLabel and read with contains() in drawWeekLabel, so updateLabel must
     * run before the first draw; holds 1-based day numbers.
     */
    private Set<Integer> mWeekendSet;
    private boolean mIsPortrait;
    private boolean mIsMonthView;
    private boolean mIsArabicLocale;
    /**
     * Source of the month title; while null, drawMonthTitle draws nothing.
     */
    private CustTime mSelectedTime;
    private float mCellWidth;
    private int mTextColorSecondary;
    private int mMonthTitleColor;
    private int mMonthTitleSize;
    /**
     * Short labels indexed 0 to 6, starting at Sunday, because DateUtils and ICU both number
     * weekdays from 1 = Sunday.
     */
    private String[] mLabelStrs;
    private String[] mLongLabelStrs;
    /**
     * Full day names in the same Sunday-first order; mLongLabelStrs receives them reordered into
     * column order while drawing.
     */
    private String[] mUnchangeLongLabelStrs;
    private float mLabelFontSize;
    /**
     * Width reserved for the time axis beside the day/week columns, reloaded from UiUtils on size
     * and configuration changes and interpolated by onAnimaUpdate.
     */
    private float mTimeAlexWidth;
    private int mViewMarginEndForDay;
    private float mMonthViewHeaderWeekTextsize;

    /**
     * True only between the swipe animator's start and end; while set, getOneLabelWidth positions
     * labels from mAnimCellWidth and mTranslateX.
     */
    private boolean mIsAnimFlag = false;
    private ValueAnimator mLabelAnimator;
    private float mTranslateX = 0.0f;
    private float mAnimCellWidth;

    private int mViewMarginLeftForMonth;
    private int mViewMarginRightForMonth;
    /**
     * Snapshot taken by onAnimaStart: it is the interpolation target in onAnimaUpdate and the
     * value onAnimaEnd restores.
     */
    private float mTimeAlexWidthCopy;
    private int mViewMarginEndForDayCopy;
    private int mViewMarginLeftForMonthCopy;
    private int mViewMarginRightForMonthCopy;

    /**
     * Print mode forces a fixed landscape height, fixed text size and fixed colours, and never
     * counts as portrait.
     */
    private boolean mIsForPrint = false;

    /**
     * 构造方法
     *
     * @param context
     * @param attributeSet
     */
    public HeaderLabelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.HeaderLabelView);
        // Reads attribute index 0 of the styleable as the print flag, defaulting to false when
        // absent.
        mIsForPrint = typedArray.getBoolean(0, false);
        typedArray.recycle();
        mContext = context;
        mIsArabicLocale = Utils.isArabicLanguage();
        mFirstDayOfWeek = Utils.getFirstDayOfWeek(mContext);
        mResources = getResources();
        // Must follow the print flag, which setPortrait reads, and precede init, which picks
        // height and axis width by orientation.
        setPortrait();
        init();
        // Created after init because init sets mLabelFontSize; drawOneLabel later overrides the
        // size on every draw.
        mPaint = new TextPaint();
        mPaint.setTextSize(mLabelFontSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        // Arrays are sized to seven before setLabelStrs fills them by weekday index.
        mLabelStrs = new String[WEEK_DAY_NUMBER];
        mLongLabelStrs = new String[WEEK_DAY_NUMBER];
        mUnchangeLongLabelStrs = new String[WEEK_DAY_NUMBER];
        setLabelStrs();
    }

    /**
     * 初始化尺寸、颜色和文字大小
     */
    private void init() {
        mPortHeaderWeekHeight = (int) (mResources.getDimension(R.dimen.month_view_header_label_view_height));

        // Print uses a fixed pixel height; otherwise the height comes from pad or phone dimension
        // resources.
        if (mIsForPrint) {
            mLandHeaderWeekHeight = LAND_HEADER_WEEK_HEIGHT_PX;
        } else if (CalendarApplication.isPadDevice()) {
            mLandHeaderWeekHeight = (int) (mResources.getDimension(R.dimen.day_header_height_pad));
        } else {
            mLandHeaderWeekHeight = (int) (mResources.getDimension(R.dimen.day_header_height_phone));
        }
        if (mIsPortrait) {
            mViewHeight = mPortHeaderWeekHeight;
        } else {
            mViewHeight = mLandHeaderWeekHeight;
        }

        // Print takes fixed light colour resources, while screen drawing follows the theme's text
        // colour attributes.
        if (mIsForPrint) {
            mTextColorSecondary = mResources.getColor(R.color.text_Color_Secondary_Light);
            mMonthTitleColor = mResources.getColor(R.color.text_Color_Primary_Light);
        } else {
            // The secondary colour marks weekend labels; the primary colour is used for weekdays
            // and the month title.
            mTextColorSecondary = Utils.setSystemColor(mContext, android.R.attr.textColorSecondary);
            mMonthTitleColor = Utils.setSystemColor(mContext, android.R.attr.textColorPrimary);
        }

        mMonthTitleSize = mResources.getDimensionPixelSize(R.dimen.textSizeSubTitle1_dp);
        mLabelFontSize = mResources.getDimension(R.dimen.day_label_text_size);
        // The axis width depends on landscape (!mIsPortrait) and on print mode.
        mTimeAlexWidth = UiUtils.getTimeAxleWidth(mResources, !mIsPortrait, mContext, mIsForPrint);
        mViewMarginEndForDay = mResources.getDimensionPixelOffset(R.dimen.day_view_margin_end);

        // Print uses a fixed 30 px size, large-font mode uses one size for every language, and the
        // "sw" language otherwise gets its own dimension.
        if (mIsForPrint) {
            mMonthViewHeaderWeekTextsize = WEEK_TEXT_SIZE_PX;
        } else if ("sw".equals(Locale.getDefault().getLanguage())) {
            if (UiUtils.isInLargeFontMode(getResources())) {
                mMonthViewHeaderWeekTextsize = mResources.getDimension(R.dimen.month_view_header_week_textsize_large);
            } else {
                mMonthViewHeaderWeekTextsize = mResources.getDimension(R.dimen.month_view_header_week_textsize_suit);
            }
        } else {
            if (UiUtils.isInLargeFontMode(getResources())) {
                mMonthViewHeaderWeekTextsize = mResources.getDimension(R.dimen.month_view_header_week_textsize_large);
            } else {
                mMonthViewHeaderWeekTextsize = mResources.getDimension(R.dimen.month_view_header_week_textsize);
            }
        }
        // Both month margins start from the same single dimension.
        mViewMarginLeftForMonth = mViewMarginRightForMonth = mResources.getDimensionPixelSize(R.dimen.month_view_mview_margin_left_or_right);
    }

    /**
     * 设置成员属性<code>mLabelStrs</code>、<code>mUnchangeLongLabelStrs</code>。
     */
    private void setLabelStrs() {
        boolean isStyleForChina = Utils.isChineseRegion(mContext);
        String currentLanguage = Locale.getDefault().getLanguage();
        boolean isLanguageForPt = "pt".equals(currentLanguage);
        boolean isLanguageForLv = "lv".equals(currentLanguage);

        // For "pt" and "lv", short labels come from ICU's standalone short weekday names,
        // upper-cased, rather than from DateUtils.
        boolean uppercaseShortWeekday = isLanguageForLv || isLanguageForPt;

        // x is the substring start for Spanish.
        int x = 0;
        if (uppercaseShortWeekday) {
            DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
            // ICU returns eight entries with names at 1 to 7, so the loop runs seven times and
            // shifts each name down one slot into indices 0 to 6.
            String[] shortWeekdays = dfs.getWeekdays(DateFormatSymbols.STANDALONE, DateFormatSymbols.SHORT);
            final int offset = 1;
            for (int weekday = 0; weekday < shortWeekdays.length - offset; weekday++) {
                mLabelStrs[weekday] = shortWeekdays[weekday + offset].toUpperCase(Locale.getDefault());
            }
        }
        // DATE_FIELD in Calendar class is used to obtain the corresponding weekday.
        // This value: 1, 2, 3, 4, 5, 6, 7. It is not recommended to use as index.
        // It's index must subtract 1 when used.
        for (int weekday = 1; weekday <= WEEK_DAY_NUMBER; weekday++) {
            int index = weekday - 1;
            // 缩写星期
            if (!uppercaseShortWeekday) {
                // Chinese region uses the shortest weekday form; every other region uses the short
                // form.
                int weekdayStyle = isStyleForChina ? DateUtils.LENGTH_SHORTEST : DateUtils.LENGTH_SHORT;
                String weekString = DateUtils.getDayOfWeekString(weekday, weekdayStyle).toUpperCase(Locale.getDefault());
                // For Spanish the label drops its last character, since x is 0; a four-character
                // string keeps its first three characters.
                if ("es".equals(currentLanguage)) {
                    mLabelStrs[index] = weekString.substring(x, weekString.length() - 1);
                } else {
                    mLabelStrs[index] = weekString;
                }
            }
            // 全称星期
            mUnchangeLongLabelStrs[index] = DateUtils.getDayOfWeekString(weekday, DateUtils.LENGTH_LONG);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Orientation must be reread first, because the axis width depends on it and the cell
        // width depends on the axis width.
        super.onConfigurationChanged(newConfig);
        setPortrait();
        initConfigChange();
        computeDateCellWidth();
        refreshView();
    }

    /**
     * 刷新视图
     */
    private void refreshView() {
        if (mContext == null) {
            return;
        }
        // Only phones outside print mode continue, and only in split-window mode is a redraw
        // requested.
        if (!CalendarApplication.isPhoneDevice(mContext) || mIsForPrint) {
            return;
        }
        if (MultiWindowUtil.isInSplitWindow(mContext)) {
            invalidate();
        }
    }

    /**
     * 日期标头的位置大小更新
     *
     * @param numDays
     */
    public void updateLabel(int numDays) {
        // A null selected time means no month title is drawn.
        updateLabel(numDays, null);
    }

    /**
     * 日期标头的位置大小更新
     *
     * @param numDays
     * @param selectedTime
     */
    public void updateLabel(int numDays, CustTime selectedTime) {
        // Month mode, once set here, is not cleared anywhere in this class.
        if (numDays == MONTH_HEADER_LABEL) {
            mIsMonthView = true;
            mNumDays = NUMBER_ONE;
        } else {
            mNumDays = numDays;
        }
        // Axis width is reloaded before the cell width, which reads it, using the width last
        // stored by onSizeChanged.
        initConfigChange();
        computeDateCellWidth();
        // First day and weekend days are reread on every call, so changed settings show on the
        // next draw.
        mFirstDayOfWeek = Utils.getFirstDayOfWeek(mContext);
        mWeekendSet = Utils.getWeekend(mContext);

        if (mIsPortrait) {
            mViewHeight = mPortHeaderWeekHeight;
        } else {
            mViewHeight = mLandHeaderWeekHeight;
        }
        // Replaces the layout params with full width and the height chosen for the current
        // orientation.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mViewHeight));
        mSelectedTime = selectedTime;
        invalidate();
    }

    /**
     * 计算日期格子宽度
     */
    private void computeDateCellWidth() {
        // Worked example: day view 1080 wide, axis 120, end margin 24 gives (1080 − 120 − 24) / 7
        // ≈ 133.7; month view with margins 24 + 24 gives 1032 / 7 ≈ 147.4.
        float cellWidthMinusGrid;
        // 格子宽度
        if (mIsMonthView) {
            // 判断是否为月视图
            cellWidthMinusGrid = mViewWidth - (mViewMarginLeftForMonth + mViewMarginRightForMonth);
        } else {
            cellWidthMinusGrid = mViewWidth - mTimeAlexWidth - mViewMarginEndForDay;
        }
        cellWidthMinusGrid -= WEEK_DAY_NUMBER_FLOAT * GRID_LINE_WIDTH;
        mCellWidth = cellWidthMinusGrid / WEEK_DAY_NUMBER_FLOAT;
    }

    /**
     * 重新获取时间轴宽度
     */
    private void initConfigChange() {
        mTimeAlexWidth = UiUtils.getTimeAxleWidth(mResources, !mIsPortrait, mContext, mIsForPrint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The axis width is reloaded before refreshViewWidth uses it; this is the only place
        // mViewWidth is set.
        initConfigChange();
        mViewWidth = w;
        refreshViewWidth();
    }

    /**
     * 刷新视图宽度
     */
    private void refreshViewWidth() {
        // Uses the same formula as computeDateCellWidth; the animation callbacks call it after
        // changing margins or axis width.
        float cellWidthMinusGrid;
        if (mIsMonthView) {
            // 判断是否为月视图
            cellWidthMinusGrid = mViewWidth - (mViewMarginLeftForMonth + mViewMarginRightForMonth);
        } else {
            cellWidthMinusGrid = mViewWidth - mTimeAlexWidth - mViewMarginEndForDay;
        }
        cellWidthMinusGrid -= WEEK_DAY_NUMBER_FLOAT * GRID_LINE_WIDTH;
        mCellWidth = cellWidthMinusGrid / WEEK_DAY_NUMBER_FLOAT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fold screens in multi-window mode, like portrait, suppress the month title.
        boolean isNarrowSpaceUnFolded = FoldScreenUtil.isFoldScreen();
        boolean isInSplitWindowMode = isNarrowSpaceUnFolded && MultiWindowUtil.isInMultiWindow(mContext);
        // Orientation is reread on every draw, so the title decision tracks rotation even without
        // a configuration callback.
        setPortrait();
        boolean isDrawForFilp = isInSplitWindowMode || mIsPortrait;
        if (!CalendarApplication.isPadDevice() && !mIsForPrint && !isDrawForFilp && mNumDays == WEEK_DAY_NUMBER) {
            drawMonthTitle(canvas);
        }
        drawWeekLabel(canvas, mPaint);
    }

    /**
     * 设置成员属性<code>mIsPortrait</code>，是否为竖屏。
     */
    private void setPortrait() {
        // Print is always treated as landscape.
        mIsPortrait = !mIsForPrint && (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * 画星期栏
     */
    private void drawWeekLabel(Canvas canvas, Paint p) {
        for (int dayIndex = 1; dayIndex <= WEEK_DAY_NUMBER; dayIndex++) {
            // Maps a column (1 to 7) to a Sunday-first label index. With mFirstDayOfWeek = 2,
            // non-Arabic column 1 gives (2 + 1 − 2) % 7 = 1 (Monday) and column 7 gives 0
            // (Sunday). The Arabic formula reverses this: column 1 gives (7 − 1 − 1 + 2) % 7 = 0
            // and column 7 gives 1.
            int index = (mIsArabicLocale ? (WEEK_DAY_NUMBER - 1 - dayIndex + mFirstDayOfWeek) % WEEK_DAY_NUMBER :
                    ((mFirstDayOfWeek + dayIndex - NUMBER_TWO) % WEEK_DAY_NUMBER));
            // Converts back to the 1-based numbering used by the weekend set.
            int day = index + 1;
            if (mWeekendSet.contains(day)) {
                p.setColor(mTextColorSecondary);
            } else {
                p.setColor(mMonthTitleColor);
            }
            // The column position passed on is 0 to 6, counted from the left.
            drawOneLabel(mLabelStrs[index], dayIndex - 1, canvas, p);
            // Stores full names in the order they appear on screen.
            mLongLabelStrs[dayIndex - 1] = mUnchangeLongLabelStrs[index];
        }
    }

    /**
     * 取消星期header处动画
     */
    public void cancelLabelAnimator() {
        // Cancelling a started ValueAnimator also delivers onAnimationEnd, which clears
        // mIsAnimFlag.
        if (mLabelAnimator != null && mLabelAnimator.isStarted()) {
            mLabelAnimator.cancel();
        }
    }

    /**
     * 左右滑动，星期header处显示动画
     *
     * @param direct 日程滑动方向
     */
    public void initHeaderLabelAnimator(int direct) {
        // Month mode never runs the swipe animation.
        if (mIsMonthView) {
            return;
        }
        float animFinalWidth;
        if (mLabelAnimator != null && mLabelAnimator.isStarted()) {
            // Ending the running animator jumps it to its final value and fires its end listener
            // before a new animator replaces it.
            mLabelAnimator.end();
        }
        // Directions 1 and 7 target the full width minus the axis; any other direction targets
        // seven current cells, which also excludes the end margin. With 1080 width, axis 120 and
        // end margin 24, that is 960 versus about 936.
        if (direct == NUMBER_ONE) {
            animFinalWidth = mViewWidth - (mTimeAlexWidth + GRID_LINE_WIDTH);
        } else if (direct != WEEK_DAY_NUMBER) {
            animFinalWidth = mCellWidth * WEEK_DAY_NUMBER;
        } else {
            animFinalWidth = mViewWidth - (mTimeAlexWidth + GRID_LINE_WIDTH);
        }

        // Columns start shifted by one axis width, leftward only for direction 1, and settle at
        // zero.
        float offset = direct == NUMBER_ONE ? -mTimeAlexWidth : mTimeAlexWidth;
        final float[] values = {offset, GRID_LINE_WIDTH};
        final float width = animFinalWidth;
        mLabelAnimator = ValueAnimator.ofFloat(values);
        mLabelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTranslateX = (Float) animation.getAnimatedValue();
                // During the animation the cell width is (width + translate) / 7; for direction 1
                // with width 960 and axis 120 it moves from 840 / 7 = 120 to 960 / 7 ≈ 137.1.
                mAnimCellWidth = (width + mTranslateX) / WEEK_DAY_NUMBER_FLOAT;
                invalidate();
            }
        });
        mLabelAnimator.setDuration(DURATION);
        mLabelAnimator.setInterpolator(AnimUtils.getInterpolator20And90(mContext));
        mLabelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Seeds the animated cell width so that frames drawn before the first update use
                // the steady width.
                mAnimCellWidth = mCellWidth;
                mIsAnimFlag = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIsAnimFlag = false;
                // Listeners are removed once finished; the next swipe builds a fresh animator
                // anyway.
                mLabelAnimator.removeAllUpdateListeners();
                mLabelAnimator.removeAllListeners();
            }
        });
        mLabelAnimator.start();
    }

    /**
     * 画一个星期几
     *
     * @param label
     * @param weekday
     * @param canvas
     * @param p
     */
    private void drawOneLabel(String label, int weekday, Canvas canvas, Paint p) {
        // 判断并设置星期几的起始位置
        float xStart;
        // This local holds the width without the month margins.
        float labelAreaWidth = mViewWidth - (mViewMarginLeftForMonth + mViewMarginRightForMonth);
        // In month mode each column is a seventh of the margin-free width; with width 1080 and
        // margins 24 + 24, column 2 is centred at 24 + 147.43 × 2.5 ≈ 392.6.
        float offset = labelAreaWidth / WEEK_DAY_NUMBER_FLOAT;
        if (mIsMonthView) {
            float labelCenter = offset * weekday + offset * 0.5f;
            xStart = mViewMarginLeftForMonth + labelCenter;
            if (mIsArabicLocale) {
                xStart = mViewMarginLeftForMonth + labelCenter;
            }
        } else {
            // Day/week positions also account for the axis width and the animation state.
            xStart = getOneLabelWidth(weekday);
        }
        // For these languages the size is reduced to fit mCellWidth; otherwise the fixed header
        // size is used.
        if (Utils.isLanguageInMy(mContext) || "ml".equals(Locale.getDefault().getLanguage())) {
            p.setTextSize(Utils.getRealTextSize(label, mCellWidth, mMonthViewHeaderWeekTextsize, OFF_SET));
        } else {
            Utils.setTypeface(Utils.getMediumTypeface(), p);
            p.setTextSize(mMonthViewHeaderWeekTextsize);
        }
        p.setTypeface(Utils.getMediumTypeface());
        // Baseline that vertically centres the text at half the view height.
        float yStart = Utils.calculateTextBaseline(p, mViewHeight / VIEW_HEIGHT_HALF, 2);
        String drawLabel = label;
        // Text is truncated with an ellipsis only when its measured width reaches the cell width;
        // mPaint is a TextPaint, so labels from drawWeekLabel qualify.
        if (p.measureText(label) >= mCellWidth && (p instanceof TextPaint)) {
            drawLabel = TextUtils.ellipsize(drawLabel, (TextPaint) p, mCellWidth, TextUtils.TruncateAt.END).toString();
        }
        // The paint is centre-aligned, so xStart is the label's centre.
        canvas.drawText(drawLabel, xStart, yStart, p);
    }

    /**
     * 每一个星期几的横向位置
     *
     * @param day 星期几的序号
     * @return 星期几文字的中心横坐标
     */
    private float getOneLabelWidth(int day) {
        float lineWidth = GRID_LINE_WIDTH;
        float dayLabelOffset;
        // While animating, centre = animCell × (day + 0.5) + axis − translate; animCell 120, day
        // 0, axis 120 and translate −120 give 60 + 120 + 120 = 300.
        if (mIsAnimFlag) { //动画中
            // 间距计算：距离左边界 = （距离屏幕右侧 + 时间轴）
            dayLabelOffset = (float) (mAnimCellWidth * (day + OFF_SET_DOUBLE) + (mIsArabicLocale ? 0 : mTimeAlexWidth) - mTranslateX);
        } else {
            if (mIsArabicLocale) {
                // The steady-state centre is the right edge of the column minus half a cell;
                // Arabic offsets from mViewMarginEndForDay instead of the axis. With a 133.7 cell
                // and a 120 axis, day 0 gives (int)253.7 = 253, minus 66.85, about 186.1.
                dayLabelOffset = computeDayRightPosition(day + 1) - lineWidth - mCellWidth / NUMBER_TWO;
            } else {
                dayLabelOffset = computeDayLeftPosition(day + 1) - lineWidth - mCellWidth / NUMBER_TWO;
            }

        }
        return dayLabelOffset;
    }

    // 计算相对右侧Margin距离
    private int computeDayRightPosition(int day) {
        // The int cast drops the fractional pixel from the column edge.
        return (int) (day * mCellWidth + mViewMarginEndForDay);
    }

    // 计算相对左侧Margin距离
    private int computeDayLeftPosition(int day) {
        return (int) (day * mCellWidth + mTimeAlexWidth);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return super.onHoverEvent(event);
    }

    /**
     * 画左上角月份
     *
     * @param canvas
     */
    private void drawMonthTitle(Canvas canvas) {
        // Without a selected time there is nothing to format.
        if (mSelectedTime == null) {
            return;
        }
        Paint monthTitlePaint = new Paint();
        Utils.setTypeface(Utils.getRegularTypeface(), monthTitlePaint);
        // Right alignment in Arabic makes xStart the title's right edge.
        monthTitlePaint.setTextAlign(mIsArabicLocale ? Paint.Align.RIGHT : Paint.Align.LEFT);
        monthTitlePaint.setColor(mMonthTitleColor);
        monthTitlePaint.setTextSize(mMonthTitleSize);
        monthTitlePaint.setAntiAlias(true);
        StringBuilder sb = new StringBuilder(STRING_BUILDER_CAPACITY);
        Formatter f = new Formatter(sb, Locale.getDefault());
        // The same instant serves as both range ends, and the flags keep only the abbreviated
        // month, with no day or year.
        long monthMillis = mSelectedTime.normalize(true);
        String localeDateString = CustomDateUtils.formatDateRange(
                getContext(), f, monthMillis, monthMillis, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_MONTH_DAY
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR).toString();
        float yStart = mResources.getDimensionPixelSize(R.dimen.month_recess_offset_top);
        float xStart = mIsArabicLocale ? getMonthPaddingRight(localeDateString, monthTitlePaint)
                : getMonthPaddingLeft(localeDateString, monthTitlePaint);
        // Adds the top offset to the label baseline computed from mPaint, so the title sits
        // relative to the weekday row's centre.
        float yPosition = Utils.calculateTextBaseline(mPaint, mViewHeight / VIEW_HEIGHT_HALF, 2) + yStart;
        canvas.drawText(localeDateString, xStart, yPosition, monthTitlePaint);
    }

    /**
     * 从右到左布局时月份的起始横坐标
     */
    private float getMonthPaddingRight(String localeDateString, Paint monthTitlePaint) {
        // Returns 0 when resources, context or paint are unavailable.
        if (mResources == null || getContext() == null || monthTitlePaint == null) {
            return 0;
        }
        float xStartRtl;
        // Centring example: width 1080, axis 160 and text 100 give a right edge at 1080 − 30 =
        // 1050; otherwise the title sits a fixed margin in from the right.
        if (mTimeAlexWidth - monthTitlePaint.measureText(localeDateString) > TIME_WIDTH_THRESHOLD) {
            //当文字小于时间轴宽度时，让年份居中
            xStartRtl = mViewWidth
                    - (mTimeAlexWidth - monthTitlePaint.measureText(localeDateString)) / NUMBER_TWO;
        } else {
            xStartRtl = mViewWidth
                    - mResources.getDimension(R.dimen.week_view_month_margin_right);
        }
        return xStartRtl;
    }

    /**
     * 从左到右布局时月份的起始横坐标
     */
    private float getMonthPaddingLeft(String localeDateString, Paint monthTitlePaint) {
        if (mResources == null || getContext() == null || monthTitlePaint == null) {
            return 0;
        }
        float xStart;
        // Same test as the RTL version; axis 160 and text 100 give x = 30, otherwise a fixed left
        // margin is used.
        if (mTimeAlexWidth - monthTitlePaint.measureText(localeDateString) > TIME_WIDTH_THRESHOLD) {
            xStart = (mTimeAlexWidth
                    - monthTitlePaint.measureText(localeDateString)) / NUMBER_TWO;
        } else {
            xStart = mResources.getDimension(R.dimen.week_view_month_margin_left);
        }
        float xStartWithPadding = xStart;
        // Chinese titles longer than two characters get an extra small padding.
        if (Utils.isChineseLanguage(getContext())
                && localeDateString.length() > NUMBER_TWO) {
            //判断中文语言环境，当字符长度不超过2时无需处理
            xStartWithPadding = xStart + mResources.getDimension(R.dimen.padding_s);
        }
        WindowManager windowManager = getContext().getSystemService(WindowManager.class);
        // 在大圆角屏上且旋转角度为270时，左侧间距加上margin_xl
        if (HwUtils.isLargeFilletPhone()
                && windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
            // On this path the Chinese padding is not added; the larger margin is applied to the
            // base x instead.
            return xStart + mResources.getDimension(R.dimen.margin_xl);
        }
        return xStartWithPadding;
    }

    /**
     * 动画进程回调: {@link com.huawei.calendar.animation.CalendarLabelWidthAnimaListener#onAnimaUpdate}
     *
     * @param isSwitchOn 动画是否是开启过程
     * @param progress   动画开启或者关闭的进程
     */
    @Override
    public void onAnimaUpdate(boolean isSwitchOn, float progress) {
        // Switching on moves the axis width and day end margin from the month margins (progress 0)
        // to the snapshots (progress 1); Arabic swaps which month margin pairs with each. With a
        // left margin of 24, an axis copy of 120 and progress 0.5, this gives (int)(24 + 96 × 0.5)
        // = 72.
        if (isSwitchOn) {
            if (mIsArabicLocale) {
                mTimeAlexWidth = (int) (mViewMarginRightForMonth + (mTimeAlexWidthCopy - mViewMarginRightForMonth) * progress);
                mViewMarginEndForDay = (int) (mViewMarginLeftForMonth + (mViewMarginEndForDayCopy - mViewMarginLeftForMonth) * progress);
            } else {
                mTimeAlexWidth = (int) (mViewMarginLeftForMonth + (mTimeAlexWidthCopy - mViewMarginLeftForMonth) * progress);
                mViewMarginEndForDay = (int) (mViewMarginRightForMonth + (mViewMarginEndForDayCopy - mViewMarginRightForMonth) * progress);
            }
        } else {
            // Switching off moves the month margins from the current axis and end-margin values
            // toward their snapshots.
            if (mIsArabicLocale) {
                mViewMarginLeftForMonth = (int) (mViewMarginEndForDay - (mViewMarginEndForDay - mViewMarginLeftForMonthCopy) * progress);
                mViewMarginRightForMonth = (int) (mTimeAlexWidth - (mTimeAlexWidth - mViewMarginRightForMonthCopy) * progress);
            } else {
                mViewMarginLeftForMonth = (int) (mTimeAlexWidth - (mTimeAlexWidth - mViewMarginLeftForMonthCopy) * progress);
                mViewMarginRightForMonth = (int) (mViewMarginEndForDay - (mViewMarginEndForDay - mViewMarginRightForMonthCopy) * progress);
            }
        }
        // The new values reach the column width here; the month or day formula is chosen by
        // mIsMonthView.
        refreshViewWidth();
        invalidate();
    }

    /**
     * 动画开始回调: {@link com.huawei.calendar.animation.CalendarLabelWidthAnimaListener#onAnimaStart}
     */
    @Override
    public void onAnimaStart() {
        // Must run before any onAnimaUpdate, whose targets are these copies.
        mTimeAlexWidthCopy = mTimeAlexWidth;
        mViewMarginEndForDayCopy = mViewMarginEndForDay;
        mViewMarginLeftForMonthCopy = mViewMarginLeftForMonth;
        mViewMarginRightForMonthCopy = mViewMarginRightForMonth;
    }

    /**
     * 动画结束回调: {@link com.huawei.calendar.animation.CalendarLabelWidthAnimaListener#onAnimaEnd}
     */
    @Override
    public void onAnimaEnd() {
        // Restoring the snapshots discards any rounding left by the int casts during
        // interpolation.
        mTimeAlexWidth = mTimeAlexWidthCopy;
        mViewMarginEndForDay = mViewMarginEndForDayCopy;
        mViewMarginLeftForMonth = mViewMarginLeftForMonthCopy;
        mViewMarginRightForMonth = mViewMarginRightForMonthCopy;
        refreshViewWidth();
        invalidate();
    }

    public float getOffsetX() {
        float offset;
        // The gap between the axis width and the month left margin, clamped at zero and negated
        // for Arabic; axis 120 and margin 24 give 96, or −96.
        if ((mTimeAlexWidth - mViewMarginLeftForMonth) > 0) {
            offset = mTimeAlexWidth - mViewMarginLeftForMonth;
        } else {
            offset = 0;
        }
        if (mIsArabicLocale) {
            offset = -offset;
        }
        return offset;
    }
}
