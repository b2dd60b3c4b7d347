package com.android.calendar;

/**
 * App-wide flags: the carrier customisation switch read by the vCalendar import and export, and
 * the exit count that the entry screens set when they start.
 */
public class Constants {
    /**
     * True on builds customised for that carrier (Shift-JIS vCalendar files, its all-day form).
     * This build carries no carrier customisation.
     */
    public static final boolean OPERATOR_SOFTBANK = false;

    private static int sExitCount = 0;

    private Constants() {
    }

    public static int getExitCount() {
        return sExitCount;
    }

    public static void setExitCount(int exitCount) {
        sExitCount = exitCount;
    }
}
