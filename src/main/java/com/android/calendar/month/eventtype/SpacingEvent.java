package com.android.calendar.month.eventtype;

/**
 * Spacing event
 *
 */
public class SpacingEvent extends SubEvent {
    /**
     * Spacing items carry no event data, only whether the today button is shown.
     */
    private boolean mIsShowTodayBt;

    /**
     * constructor
     */
    public SpacingEvent() {
        super(TYPE_SPACING);
    }

    public void setIsShowTodayBt(boolean isShowTodayBt) {
        mIsShowTodayBt = isShowTodayBt;
    }

    /**
     * Obtain whether today button is displayed
     *
     * @return true if today button is displayed, else false
     */
    public boolean isShowTodayBt() {
        return mIsShowTodayBt;
    }
}
