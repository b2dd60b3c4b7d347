/*
 * Holds integer codes for activity open and close window transitions.
 */
package com.android.calendar;

/**
 * 窗口切换动画类型的常量
 */
public class HwAnimationReflection {
    public static final int TRANSIT_ACTIVITY_OPEN = 1;
    public static final int TRANSIT_ACTIVITY_CLOSE = 2;
}
