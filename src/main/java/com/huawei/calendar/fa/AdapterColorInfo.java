/*
 * Holds one color choice for a picker: its drawable, its name, a selected flag and an index. It
 * also carries an emui color name and a gradient color name, which start at `emui_color1` and
 * `purple_to_red` until their setters replace them. `AdapterColorContainer` reads the selected
 * flag through its view tag on each draw.
 */
package com.huawei.calendar.fa;

import android.graphics.drawable.Drawable;

/**
 * Color item
 */
public class AdapterColorInfo {

    private static final String TAG = "AdapterColorInfo";

    private Drawable mColorDrawable;

    private String mColorName;

    /**
     * Read by `AdapterColorContainer` during drawing, so a change shows once that view redraws.
     */
    private boolean mIsSelected;

    private String mEmuiColorName = "emui_color1";

    private String mGradientColorName = "purple_to_red";

    /**
     * Starts at 0 until `setIndex` is called.
     */
    private int index = 0;

    AdapterColorInfo(boolean isSelected, Drawable colorDrawable, String colorName) {
        mIsSelected = isSelected;
        mColorDrawable = colorDrawable;
        mColorName = colorName;
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    String getColorName() {
        return mColorName;
    }

    Drawable getColorDrawable() {
        return mColorDrawable;
    }

    public String getEmuiColorName() {
        return mEmuiColorName;
    }

    public void setEmuiColorName(String colorName) {
        mEmuiColorName = colorName;
    }

    public String getGradientColorName() {
        return mGradientColorName;
    }

    public void setGradientColorName(String colorName) {
        mGradientColorName = colorName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
