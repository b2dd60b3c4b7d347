package com.huawei.calendar.agendaenhance.textspan;

import com.android.calendar.map.TextSpan;

/**
 * Meeting text span data, record start and end time
 */
public class MeetingSpan extends TextSpan {

    private String mLink;

    /**
     * Both times stay 0 until setMeetingTime is called, and HwClickableMeetingSpan passes them to
     * HwUtils.isInMeetingTime unchanged.
     */
    private long mStartMillis;

    private long mEndMillis;

    /**
     * Constructor
     *
     * @param text      text
     * @param start     start position
     * @param end       end position
     * @param type      type
     * @param link      meeting link
     */
    public MeetingSpan(String text, int start, int end, int type, String link) {
        super(text, start, end, type);
        this.mLink = link;
    }

    /**
     * Set text span start time and end time
     *
     * @param startMillis start time
     * @param endMillis   end time
     */
    public void setMeetingTime(long startMillis, long endMillis) {
        // There is no check that start precedes end; the values are stored as given.
        mStartMillis = startMillis;
        mEndMillis = endMillis;
    }

    /**
     * Return the meeting link
     *
     * @return meeting link
     */
    public String getLink() {
        return mLink;
    }

    public long getStartMillis() {
        return mStartMillis;
    }

    public long getEndMillis() {
        return mEndMillis;
    }
}
