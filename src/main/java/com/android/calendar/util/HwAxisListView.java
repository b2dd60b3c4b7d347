/*
 * A ListView that paints a vertical time-line drawable over its rows. init loads the item height,
 * axis width, line drawable, density and the RTL flag once. onLayout measures the real row height
 * and works out the line's horizontal and vertical bounds, mirrored from the right edge for
 * Arabic. onDraw then shifts those bounds down past the header rows and draws the line on top of
 * the list content. This means onLayout must run before the stored bounds are meaningful.
 */
package com.android.calendar.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.R;
import com.android.calendar.Utils;

/**
 * ListView that draws the time axis line
 */

public class HwAxisListView extends ListView {
    private Drawable mDrawable;
    private int mListitemHeight;
    private float mAxisWidth;
    private int mDrawableLeft;
    private int mDrawableTop;
    private int mDrawableRight;
    private int mDrawableBottom;
    private int mWidth;
    private float mScale;
    private boolean mIsNeedLayoutRtl;
    private static final float SMALL_MODEL_SCALE = 2.5f;

    public HwAxisListView(Context context) {
        super(context);
        init();
    }

    public HwAxisListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HwAxisListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * returns whether any child view is present, so useless items are ignored
     * */
    private boolean checkHasTimeAxisItem() {
        // Returns true at the first non-null child; with no children it returns false.
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            if (null != getChildAt(index)) {
                return true;
            }
        }
        return false;
    }

    private void init() {
        Resources resources = getContext().getResources();
        // Only a starting value; onLayout replaces it with the first child's measured height.
        mListitemHeight = (int) resources.getDimension(R.dimen.list_item_height);
        mAxisWidth = resources.getDimension(R.dimen.time_axis_width);
        mDrawable = resources.getDrawable(R.drawable.list_time_line);
        // The drawable's intrinsic width is used as the line thickness between the left and right
        // bounds.
        mWidth = mDrawable.getIntrinsicWidth();
        mScale = resources.getDisplayMetrics().density;
        // The RTL choice is read once at construction, so a language change needs a new view.
        mIsNeedLayoutRtl = Utils.isArabicLanguage();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getCount() > 0 && checkHasTimeAxisItem()) {
            // The first child's height stands in for every header row when onDraw computes the
            // header offset.
            mListitemHeight = getChildAt(0).getHeight();
            // On pads that support rotation, the offset resource depends on the display mode;
            // elsewhere the default dimension is used.
            int timeAxisOffsetRes = CalendarApplication.isPadSupportOrientation() ? DisplayModeUtils.getResId(
                    getContext(), R.dimen.time_axis_offset, R.dimen.time_axis_offset_small,
                    R.dimen.time_axis_offset_medium, R.dimen.time_axis_offset_large)
                    : R.dimen.time_axis_offset;
            float timeAxisOffset = getResources().getDimension(timeAxisOffsetRes);
            if (mIsNeedLayoutRtl) {
                // In RTL the right edge is measured back from the view's right, and adding 0.5
                // rounds. Example: right 1080, axis 48, offset 10 gives (int)1042.5 = 1042.
                mDrawableRight = (int) (right - mAxisWidth + timeAxisOffset + 0.5);
                mDrawableLeft = mDrawableRight - mWidth;
            } else {
                mDrawableLeft = (int) (mAxisWidth + timeAxisOffset + 0.5);
                // At a density of exactly 2.5 the left edge moves one pixel to the right.
                if (Float.compare(SMALL_MODEL_SCALE, mScale) == 0) {
                    mDrawableLeft++;
                }
                mDrawableRight = mDrawableLeft + mWidth;
            }
            mDrawableTop = 0;
            // The line reaches from the top to the view height plus the layout top, and onDraw
            // then shifts it by the header offset.
            mDrawableBottom = getHeight() + top;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No line is drawn while the adapter has more items than there are laid-out child views.
        if (getCount() > getChildCount()) {
            return;
        }
        if (getCount() > 0 && mDrawable != null) {
            if (checkHasTimeAxisItem()) {
                // Example: 2 header views with an item height of 120 move the line down by 240
                // pixels.
                int offset = getHeaderViewsCount() * mListitemHeight;
                mDrawable.setBounds(mDrawableLeft, mDrawableTop + offset, mDrawableRight,
                        mDrawableBottom + offset);
            }
            // If no child exists, the drawable is still drawn with whatever bounds were set last.
            mDrawable.draw(canvas);
        }
    }
}
