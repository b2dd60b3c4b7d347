/*
 * Holds the three focus-outline settings that HiCarKnobUtils reads when it builds an outline
 * drawable: the corner radius, whether the line sits outside the view, and whether to draw a
 * circle. They are set only in the constructor.
 */
package com.huawei.calendar.hicar.knob;

public class HiCarFocusDrawableState {
    private float mRadius = 0;

    private boolean mIsOutLine = false;

    private boolean mIsDrawCircle = false;

    public HiCarFocusDrawableState(float mRadius, boolean mIsOutLine, boolean mIsDrawCircle) {
        this.mRadius = mRadius;
        this.mIsOutLine = mIsOutLine;
        this.mIsDrawCircle = mIsDrawCircle;
    }

    public float getRadius(){
        return mRadius;
    }

    public boolean isOutLine(){
        return mIsOutLine;
    }

    public boolean isDrawCircle(){
        return mIsDrawCircle;
    }
}
