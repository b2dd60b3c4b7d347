/*
 * Draws a six-by-seven grid of the day numbers of one month, marks the cell of the held day with a
 * background drawable and colours weekend columns. Each onDraw first rebuilds mMonthDays and
 * mTodayIndex from mTime in loadMonthData, then paints them in drawMonthDay. If mTime is not yet
 * set, loadMonthData sets it to now in the configured time zone. setMonthTime, or a remote call
 * carrying a "setMonthTime" bundle value, replaces mTime, rereads the first day of week and the
 * weekend set, and schedules a redraw. Sizes and colours are read once, when the view is
 * constructed.
 */
package com.android.calendar.simpleui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.DisplayModeUtils;
import com.android.calendar.util.MonthDisplayHelper;
import com.huawei.android.view.RemoteableView;
import com.huawei.calendar.utils.BundleUtils;

import java.util.Set;

/**
 * Small month grid shown in the simple UI, highlighting today.
 */
@RemoteViews.RemoteView
public class SimpleMonthView extends RemoteableView {

    private static final String TAG = "SimpleMonthView";

    private static final float CELL_INIT_WIDTH = 22.0f;

    private static final float CELL_INIT_HEIGHT = 14.0f;

    private static final float MONTH_SIZE = 12.0f;

    /**
     * Base horizontal offset of the grid; initParam multiplies it by the display density, so 8
     * becomes 16 pixels at density 2.
     */
    private static final float CELL_INIT_PAD = 8.0f;

    private static final float COMPUTING_INDEX_THREE = 3.0f;

    private static final float COMPUTING_INDEX_TWO = 2.0f;

    private static final int DAY_OF_WEEK = 7;

    private static final int WEEK_OF_MONTH = 6;

    /**
     * When set, columns are mirrored so the week reads from right to left.
     */
    private boolean mIsArabicLocale;

    private int mTextColor;

    private int mTextColorWeekend;

    /**
     * First day of week from settings; it shifts both the month layout in MonthDisplayHelper and
     * the weekday used for weekend colouring.
     */
    private int mStartDayOfWeek;

    /**
     * Starts from CELL_INIT_WIDTH, but initParam always overwrites it from resources; the same
     * holds for mCellHeight and mMonthTextSize.
     */
    private float mCellWidth = CELL_INIT_WIDTH;

    private float mCellHeight = CELL_INIT_HEIGHT;

    private float mPadding = CELL_INIT_PAD;

    /**
     * Offsets from the text anchor to the right and bottom edges of the today background, derived
     * from the final sizes in initParam.
     */
    private float mTodayPaddingLeft = 0.0f;

    private float mTodayPaddingTop = 0.0f;

    /**
     * Scratch rectangle reused for the today background bounds on each draw, rather than allocated
     * per cell.
     */
    private Rect mRect = new Rect();

    private float mMonthTextSize = MONTH_SIZE;

    private Drawable mTodayDrawable;

    private Paint mPaint = new Paint();

    /**
     * Index into mMonthDays of the cell whose day equals the day of month of mTime; set during
     * loadMonthData.
     */
    private int mTodayIndex = 0;

    /**
     * Row-major grid of 42 labels; cells outside the month hold the empty string and are not
     * drawn.
     */
    private String[] mMonthDays = new String[WEEK_OF_MONTH * DAY_OF_WEEK];

    /**
     * Month and day to show; null until setMonthTime or the first draw, which sets it to now.
     */
    private CustTime mTime;

    /**
     * Weekday numbers treated as weekend, checked per cell when the text colour is chosen.
     */
    private Set<Integer> mWeekendSets;

    public SimpleMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParam(context);
    }

    public SimpleMonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads settings, colours and the today drawable, then the sizes from dimension resources. On
     * pads that support orientation, DisplayModeUtils picks a base, small, medium or large variant
     * instead. With a 22 by 14 cell and text size 12, the today offsets come out as left (22-12)/2
     * = 5 and top 3*(14-12)/2 = 3.
     */
    private void initParam(Context context) {
        mStartDayOfWeek = Utils.getFirstDayOfWeek(context);
        mWeekendSets = Utils.getWeekend(context);
        Resources r = context.getResources();
        mTodayDrawable = r.getDrawable(R.drawable.today_bg);
        float dens = r.getDisplayMetrics().density;
        mTextColor = r.getColor(R.color.simple_ui_weekday_color);
        mTextColorWeekend = r.getColor(R.color.color_white);
        if (dens != 1) {
            mPadding *= dens;
        }

        mMonthTextSize = r.getDimension(R.dimen.simple_month_date_text_size_dp);
        mCellWidth = r.getDimension(R.dimen.simple_month_cell_width_dp);
        mCellHeight = r.getDimension(R.dimen.simple_month_cell_height_dp);

        if (CalendarApplication.isPadSupportOrientation()) {
            mMonthTextSize = r.getDimension(DisplayModeUtils.getResId(context,
                    R.dimen.simple_month_date_text_size_dp,
                    R.dimen.simple_month_date_text_size_dp_small,
                    R.dimen.simple_month_date_text_size_dp_medium,
                    R.dimen.simple_month_date_text_size_dp_large));
            mCellWidth = r.getDimension(DisplayModeUtils.getResId(context,
                    R.dimen.simple_month_cell_width_dp,
                    R.dimen.simple_month_cell_width_dp_small,
                    R.dimen.simple_month_cell_width_dp_medium,
                    R.dimen.simple_month_cell_width_dp_large));
            mCellHeight = r.getDimension(DisplayModeUtils.getResId(context,
                    R.dimen.simple_month_cell_height_dp,
                    R.dimen.simple_month_cell_height_dp_small,
                    R.dimen.simple_month_cell_height_dp_medium,
                    R.dimen.simple_month_cell_height_dp_large));
        }
        mTodayPaddingLeft = (mCellWidth - mMonthTextSize) / COMPUTING_INDEX_TWO;
        mTodayPaddingTop = COMPUTING_INDEX_THREE * (mCellHeight - mMonthTextSize)
                / COMPUTING_INDEX_TWO;

        mPaint.setTextSize(mMonthTextSize);
        // Right alignment makes each drawn x the right edge of the number, and drawMonthDay places
        // that edge at the cell centre.
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setAntiAlias(true);
        mIsArabicLocale = Utils.isArabicLanguage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The month data is rebuilt on every draw, so a new mTime or first day of week takes
        // effect at the next invalidate.
        loadMonthData();
        drawMonthDay(canvas);
    }

    private void drawMonthDay(Canvas canvas) {
        for (int i = 0; i < DAY_OF_WEEK * WEEK_OF_MONTH; i++) {
            int row = i / DAY_OF_WEEK;
            int col = i % DAY_OF_WEEK;
            if (mIsArabicLocale) {
                col = (DAY_OF_WEEK - 1 - col);
            }
            // Empty labels mark days outside the month, so neither the background nor the text is
            // drawn for them.
            if (mMonthDays[i] != null && "".equals(mMonthDays[i])) {
                continue;
            }
            if (mTodayIndex == i) {
                // The background's right edge sits half a cell plus mTodayPaddingLeft past the
                // column start. Its bottom is mTodayPaddingTop below the text baseline, and left
                // and top reach one full cell back. With padding 16, cell width 22, column 2 and
                // left offset 5, the right edge is 16+44+11+5 = 76 and the left edge is 54.
                mRect.right =
                        (int) (mPadding + (mCellWidth * col) + (mCellWidth / COMPUTING_INDEX_TWO)
                                + mTodayPaddingLeft);
                mRect.bottom = (int) ((mCellHeight * (row + 1)) + mTodayPaddingTop);
                mRect.left = (int) (mRect.right - mCellWidth);
                mRect.top = (int) (mRect.bottom - mCellHeight);
                mTodayDrawable.setBounds(mRect);
                mTodayDrawable.draw(canvas);
            }
            // This is the weekday of the cell's loaded column, counted from the first day of week. The
            // weekend set is checked in both the 0..6 and the 7..13 form.
            int idx = (mStartDayOfWeek + (i % DAY_OF_WEEK)) % DAY_OF_WEEK;
            if (mWeekendSets.contains(idx) || mWeekendSets.contains(idx + DAY_OF_WEEK)) {
                mPaint.setColor(mTextColorWeekend);
            } else {
                mPaint.setColor(mTextColor);
            }
            // The baseline is the bottom of the row, and x uses the column after any Arabic
            // mirroring.
            canvas.drawText(mMonthDays[i], mPadding + (col * mCellWidth) +
                    (mCellWidth / COMPUTING_INDEX_TWO), mCellHeight * (row + 1), mPaint);
        }
    }

    /**
     * MonthDisplayHelper lays out the year and month of mTime starting at mStartDayOfWeek. Each of
     * the 42 cells gets the locale-formatted day number when it belongs to that month, and the
     * empty string otherwise.
     */
    private void loadMonthData() {
        if (mTime == null) {
            // Falls back to the current time in the app's configured time zone when no time has
            // been set.
            mTime = new CustTime(Utils.getTimeZone(getContext(), null));
            mTime.setToNow();
        }
        MonthDisplayHelper firstWeek =
                new MonthDisplayHelper(mTime.getYear(), mTime.getMonth(), mStartDayOfWeek);
        for (int i = 0; i < DAY_OF_WEEK * WEEK_OF_MONTH; i++) {
            int row = i / DAY_OF_WEEK;
            int col = i % DAY_OF_WEEK;
            if (firstWeek.isWithinCurrentMonth(row, col)) {
                mMonthDays[i] = Utils.formatNumberWithLocale(firstWeek.getDayAt(row, col));
                // Compares with the day of month of mTime, which is the current day only when
                // mTime was left at now.
                if (firstWeek.getDayAt(row, col) == mTime.getMonthDay()) {
                    mTodayIndex = i;
                }
            } else {
                mMonthDays[i] = "";
            }

        }
    }

    /**
     * @param time
     *            update time , need to refresh UI.
     */
    public void setMonthTime(long time) {
        // Settings are reread here, so a changed first day of week or weekend takes effect on the
        // next draw; postInvalidate allows the call from a thread other than the UI thread.
        mTime = new CustTime();
        mTime.set(time);
        mStartDayOfWeek = Utils.getFirstDayOfWeek(getContext());
        mWeekendSets = Utils.getWeekend(getContext());
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Entry point for remote calls: reads the long stored under "setMonthTime" and applies it. A
     * value of 0, which is also the default passed to BundleUtils, is ignored, so epoch zero
     * itself cannot be set this way.
     */
    protected void onCallRemoteable(Bundle bundle) {
        if (bundle == null) {
            Log.error(TAG, "bundle is null!");
            return;
        }
        
        long time = BundleUtils.getLong(bundle, "setMonthTime", 0L);
        if (time != 0) {
            setMonthTime(time);
        }
    }
}
