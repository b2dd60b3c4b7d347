package com.huawei.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.support.hwcolumnsystem.HwColumnSystem;
import com.huawei.support.widget.hwcolumnlayout.R;

/**
 * This HwColumnLinearLayout is used to control width of LinearLayout.<br>
 *
 * The width is limited to the maximum column width of the configured column type. With the button
 * type, the single child view also gets the minimum column width as its minimum width.<br>
 *
 * HwColumnLinearLayout is very easily to use. Developer just set type through XML file, or call
 * setColumnType(int type). If no type set, the layout is measured like a plain LinearLayout.
 * When the type is the button type, it is changed with child views of the layout on measuring:
 * type is set as 2 if there are more than one child view;
 * type stays the button type if there is only one child view; when there is no child, type is set
 * as not set.
 *
 * It is developer's responsibility to add/delete children according to the spec.
 * If you want to change the layout type after children changed, you need to call setColumnType
 * by yourself.
 *
 */

public class HwColumnLinearLayout extends LinearLayout {


    private static final int BUTTON_TYPE = 1;

    private static final int TYPE_NOT_SET = Integer.MIN_VALUE;

    private int mColumnType;

    public HwColumnLinearLayout(Context context) {
        this(context, null);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwColumnLinearLayout);
        // When the attribute is absent, the type is not set.
        mColumnType = typedArray.getInt(R.styleable.HwColumnLinearLayout_hwColumnType, TYPE_NOT_SET);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must run before the check below, because the button type may turn into 2 or not set
        // here.
        updateColumnType();
        if (mColumnType == TYPE_NOT_SET) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            HwColumnSystem system = getHwColumnSystem();
            if (mColumnType == BUTTON_TYPE) {
                setViewMinWidth(system);
            }
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int layoutMaxWidth = getLayoutMaxWidth(system, maxWidth);
            // Only the size is replaced; the parent's measure mode is kept.
            int width = MeasureSpec.makeMeasureSpec(layoutMaxWidth, mode);
            super.onMeasure(width, heightMeasureSpec);
        }
    }

    private HwColumnSystem getHwColumnSystem() {
        Context context = getContext();
        HwColumnSystem system = new HwColumnSystem(context);
        system.setColumnType(mColumnType);
        return system;
    }

    private void updateColumnType() {
        if (mColumnType == BUTTON_TYPE) {
            int childCount = getChildCount();
            if (childCount > 1) {
                // Once switched to 2 the type is no longer checked against the child count, so
                // removing children later does not bring back the button type.
                mColumnType = 2;
            } else if (childCount == 1) {
                mColumnType = BUTTON_TYPE;
            } else {
                // With no children the type drops to not set for good, so the layout is then
                // measured as a plain LinearLayout.
                mColumnType = TYPE_NOT_SET;
            }
        }
    }

    private void setViewMinWidth(HwColumnSystem system) {
        // Only the first child is touched, since the button type stays only while there is exactly
        // one child.
        View v = getChildAt(0);
        if (v != null) {
            int minW = system.getMinColumnWidth();
            v.setMinimumWidth(minW);
        }

    }

    /**
     * A negative column width means no limit. Otherwise the column width caps the parent's size:
     * column 600 with parent 1080 gives 600, and column 600 with parent 400 gives 400.
     */
    private int getLayoutMaxWidth(HwColumnSystem system, int maxWidth) {
        int width = system.getMaxColumnWidth();
        if (width < 0 || width > maxWidth) {
            width = maxWidth;
        }
        return width;
    }

    /**
     * The type of layout can be changed by calling this method.
     * <p>
     * If the button type is set, HwColumnLinearLayout will automatically
     * switch the type of layout according to children count
     * <br>
     * Otherwise, developer should set the right layout type when adding or
     * removing child view or something similar
     *
     * @param type The type of layout
     */

    public void setColumnType(int type) {
        mColumnType = type;
        // Leaf requests propagate layout up the parent chain, so this layout is measured again
        // with the new type.
        invalidateRecursive(this);
    }

    private void invalidateRecursive(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        if (count == 0) {
            viewGroup.requestLayout();
            viewGroup.invalidate();
        } else {
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    invalidateRecursive((ViewGroup) child);
                } else if (child != null) {
                    child.requestLayout();
                    child.invalidate();
                }
            }
        }
    }

    /**
     * Get the width constraint type of the HwColumnLinearLayout. <br>
     *
     * @return The type int. Type 2 is reported as 1, which means Button.
     */
    public int getColumnType() {
        // Type 2 is reported as 1, so callers see the button type they set.
        if (mColumnType == 2) {
            return BUTTON_TYPE;
        } else {
            return mColumnType;
        }
    }

}
