/*
 * Keeps a center point and a side length and returns the square around that point. getRect
 * recomputes and returns the same Rect instance each time, so a caller holding it sees later
 * updates.
 */
package com.android.calendar.util;

import android.graphics.Rect;

/**
 * Square of a given side centered on a point
 */

public class ScaleSquare {
    private static final int HALF_NUMBER = 2;
    private int mWide;
    private int mHigh;
    private int mSide;
    private Rect mRect;

    public ScaleSquare(int x, int y, int side) {
        mWide = x;
        mHigh = y;
        mSide = side;
        mRect = new Rect();
    }

    public Rect getRect() {
        // Integer division halves the side. Example: center (10,10) with side 5 gives half 2, so
        // left 8, right 12, and the width is 4, not 5.
        mRect.left = mWide - mSide / HALF_NUMBER;
        mRect.right = mWide + mSide / HALF_NUMBER;
        mRect.top = mHigh - mSide / HALF_NUMBER;
        mRect.bottom = mHigh + mSide / HALF_NUMBER;
        return mRect;
    }

    public void updateXYAndSide(boolean isInside, int x, int y, int side) {
        // Nothing changes while isInside is true.
        if (isInside) {
            return;
        }
        mWide = x;
        mHigh = y;
        mSide = side;
    }

    public void updateXY(int x, int y) {
        mWide = x;
        mHigh = y;
    }

    public void resetSide() {
        mSide = 0;
    }
}
