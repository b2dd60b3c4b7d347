package com.android.calendar.hivoice;

/**
 * The date and time texts of one event in a voice answer: start and end date and time, the
 * weekday, the title, and whether the event starts and ends on one day.
 */
public class HiVoiceResponseInfo {
    private boolean mIsSameDay;

    private String mStartDate;

    private String mEndDate;

    private String mStartTime;

    private String mEndTime;

    private String mTitle;

    private String mWeekend;

    public HiVoiceResponseInfo(boolean isSameDay) {
        mIsSameDay = isSameDay;
    }

    public boolean getIsSameDay() {
        return mIsSameDay;
    }

    public void setIsSameDay(boolean isSameDay) {
        mIsSameDay = isSameDay;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getWeekend() {
        return mWeekend;
    }

    public void setWeekend(String weekend) {
        mWeekend = weekend;
    }
}
