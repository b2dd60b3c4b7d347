/*
 * Agenda event entry for the selection list. It adds a row type, which tells the adapter whether
 * to draw an event row or a date header, and a selection flag. The flag starts unset and is
 * changed only through setSelected. Entries built with the no-argument constructor are normal
 * event rows.
 */
package com.android.calendar.agenda;

/**
 * SelectEventInfo
 */
public class SelectEventInfo extends AgendaEventInfo {
    public static final int SELECT_EVENT_INFO_NOMAL = 0;

    public static final int SELECT_EVENT_INFO_DATA_HEADER = 1;

    private int mType = SELECT_EVENT_INFO_NOMAL;

    private boolean mIsSelected = false;

    public SelectEventInfo() {
        super();

    }

    /**
     * The row type is stored separately from the event's own eventType. The values false, -1 and
     * false are fixed arguments passed to the superclass.
     */
    public SelectEventInfo(int type, long begin, long end, String title,
            String location, String description, int allDay,
             int startDay, long eventID,  long calendarId,
            int color, int eventType, int toadyStyleType, boolean isCommonColor,
            boolean isAlarm, String timezone, int displayColor, String eventBuffer) {
        super(begin, end, title, location, description, allDay, startDay,
                eventID, calendarId, color, eventType, toadyStyleType,
                isCommonColor, isAlarm, displayColor, eventBuffer, false,
                -1, false, timezone);
        mType = type;
    }

    public int getSelectEventType() {
        return mType;
    }

    public boolean getSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }
}
