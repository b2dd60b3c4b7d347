/*
 * Carries the display strings, moon image, date and calendar type for one India calendar row in
 * the month view, created with the TYPE_INDIA_EVENT sub type. It is a plain mutable holder: values
 * go in through setters and SimpleIndiaEventHolder reads them back when it binds, with no checks
 * and no derived state.
 */
package com.android.calendar.month.india;

import android.graphics.drawable.Drawable;

import com.android.calendar.month.eventtype.SubEvent;

public class SimpleIndiaEvent extends SubEvent {
    /**
     * Each string field starts empty rather than null, so the holder can join a constant with its
     * value and take the constant's length before any setter has run.
     */
    private String mMuhuratAndTapto = "";
    private String mMasaAndPrayer = "";
    private String mChoghadiyaConstant = "";
    private String mChoghadiya = "";
    private String mMuhuratConstant = "";
    private String mMuhuratNameAndUncomingPrayer = "";
    private String mTextPanchang = "";
    /**
     * Shown in the holder's moon image view; if it is left null, binding clears that view's image.
     */
    private Drawable mMoon;
    /**
     * The present month, day and year are copied by the holder on bind and later sent as the
     * MONTH, DAY and YEAR extras when the row is tapped.
     */
    private int mPresentMonth;
    private int mPresentDay;
    private int mPresentYear;
    /**
     * Chooses the activity a tap opens: the holder acts only on 1 and 2, and any other value,
     * including the default 0, just logs.
     */
    private int mCalendarType;

    public SimpleIndiaEvent() {
        // sub type of the simple India event
        super(TYPE_INDIA_EVENT);
    }

    public void setMuhuratAndTapto(String muhuratAndTapto) {
        this.mMuhuratAndTapto = muhuratAndTapto;
    }

    public String getMuhuratAndTapto() {
        return this.mMuhuratAndTapto;
    }

    public void setMasaAndPrayer(String masaAndPrayer) {
        this.mMasaAndPrayer = masaAndPrayer;
    }

    public String getMasaAndPrayer() {
        return this.mMasaAndPrayer;
    }

    public void setChoghadiyaConstant(String choghadiyaConstant) {
        this.mChoghadiyaConstant = choghadiyaConstant;
    }

    public String getChoghadiyaConstant() {
        return this.mChoghadiyaConstant;
    }

    public void setChoghadiya(String choghadiya) {
        this.mChoghadiya = choghadiya;
    }

    public String getChoghadiya() {
        return this.mChoghadiya;
    }

    public void setMuhuratConstant(String muhuratConstant) {
        this.mMuhuratConstant = muhuratConstant;
    }

    public String getMuhuratConstant() {
        return this.mMuhuratConstant;
    }

    public void setMuhuratNameAndUncomingPrayer(String muhuratNameAndUncomingPrayer) {
        this.mMuhuratNameAndUncomingPrayer = muhuratNameAndUncomingPrayer;
    }

    public String getMuhuratNameAndUncomingPrayer() {
        return this.mMuhuratNameAndUncomingPrayer;
    }

    public void setTextPanchang(String textPanchang) {
        this.mTextPanchang = textPanchang;
    }

    public String getTextPanchang() {
        return this.mTextPanchang;
    }

    public void setDrawable(Drawable moon) {
        this.mMoon = moon;
    }

    public Drawable getDrawable() {
        return this.mMoon;
    }

    public int getPresentMonth() {
        return mPresentMonth;
    }

    public void setPresentMonth(int month) {
        this.mPresentMonth = month;
    }

    public int getPresentDay() {
        return mPresentDay;
    }

    public void setPresentDay(int day) {
        this.mPresentDay = day;
    }

    public int getPresentYear() {
        return mPresentYear;
    }

    public void setPresentYear(int year) {
        this.mPresentYear = year;
    }

    public int getCalendarType() {
        return mCalendarType;
    }

    public void setCalendarType(int type) {
        this.mCalendarType = type;
    }
}
