/*
 * Holds the settings of one insert job, which InsertProcessor reads while it runs. File path and
 * job id are fixed at construction, while display name, colour, reminder status, target calendar
 * id, parse processor and notification tag are set afterwards. The status passed in goes to the
 * Request base class.
 */
package com.huawei.calendar.share;

public class InsertRequest extends Request {

    private String mDisplayName;
    private int mColor;
    /**
     * Written into the canReminder column when InsertProcessor creates a calendar.
     */
    private int mReminderStatus;
    private ParseProcessor mParseProcessor;
    /**
     * Stays 0 unless set; used only when the import does not create its own calendar.
     */
    private long mCalendarId = 0;
    private String mFilePath;
    private int mJobId;
    private String mNotificationTag;

    public InsertRequest(int status, String filePath, int jobId) {
        super(status);
        mFilePath = filePath;
        mJobId = jobId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }
    public int getColor() {
        return mColor;
    }
    public void setColor(int color) {
        mColor = color;
    }
    public int getReminderStatus() {
        return mReminderStatus;
    }
    public void setReminderStatus(int reminderStatus) {
        mReminderStatus = reminderStatus;
    }
    public long getCalendarId() {
        return mCalendarId;
    }
    public void setCalendarId(long calendarId) {
        mCalendarId = calendarId;
    }
    public ParseProcessor getParseProcessor() {
        return mParseProcessor;
    }
    public void setParseProcessor(ParseProcessor parseProcessor) {
        mParseProcessor = parseProcessor;
    }
    public String getFilePath() {
        return mFilePath;
    }
    public int getJobId() {
        return mJobId;
    }
    public String getNotificationTag() {
        return mNotificationTag;
    }

    public void setNotificationTag(String notificationTag) {
        mNotificationTag = notificationTag;
    }
}
