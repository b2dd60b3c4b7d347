/*
 * Represents a task as a sub-event of type TYPE_TASK_EVENT, filled from a JSON object using the
 * optX defaults for missing keys and -1 for a missing group color. The package name and
 * first-event flag are not read from the JSON and are set afterwards. Instances sort by task time
 * and count as equal when both package name and task id match.
 */
package com.huawei.calendar.task;

import android.text.TextUtils;

import com.android.calendar.month.eventtype.SubEvent;

import org.json.JSONObject;

public class TaskEvent extends SubEvent implements Comparable<TaskEvent> {
    private static final String TAG = "TaskEvent";
    /**
     * isColorValid compares against this, so a stored color of -1, which is opaque white as an
     * ARGB int, also reads as invalid.
     */
    private static final int INVALID_COLOR = -1;

    private String mTaskId;
    private boolean mIsComplete;
    private String mTaskTitle;
    private String mDeepLink;
    private int mColorRgb;

    private String mPackageName;
    private boolean mIsFirstEvent;
    private long mTaskTime;

    /**
     * Missing keys yield an empty string, 0 or false, so construction does not fail on absent
     * fields.
     */
    public TaskEvent(JSONObject jsonObject) {
        super(TYPE_TASK_EVENT);
        this.mTaskId = jsonObject.optString("taskId");
        this.mTaskTitle = jsonObject.optString("taskTitle");
        this.mTaskTime = jsonObject.optLong("taskTime");
        this.mDeepLink = jsonObject.optString("taskDeepLink");
        this.mIsComplete = jsonObject.optBoolean("isComplete");
        this.mColorRgb = jsonObject.optInt("groupColor", INVALID_COLOR);
    }

    public String getTaskId() {
        return this.mTaskId;
    }

    public boolean isComplete() {
        return this.mIsComplete;
    }

    public void setComplete(boolean complete) {
        this.mIsComplete = complete;
    }

    public String getTaskTitle() {
        return this.mTaskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.mTaskTitle = taskTitle;
    }

    public int getColorRgb() {
        return this.mColorRgb;
    }

    public void setColorRgb(int colorRgb) {
        this.mColorRgb = colorRgb;
    }

    public long getTaskTime() {
        return this.mTaskTime;
    }

    public void setTaskTime(long taskTime) {
        this.mTaskTime = taskTime;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getDeepLink() {
        return this.mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        this.mDeepLink = deepLink;
    }

    public boolean isFirstEvent() {
        return this.mIsFirstEvent;
    }

    public void setFirstEvent(boolean firstEvent) {
        this.mIsFirstEvent = firstEvent;
    }

    @Override
    public int compareTo(TaskEvent taskEvent) {
        // Sorts ascending by task time; Long.compare avoids the overflow that subtracting the two
        // times could cause.
        return Long.compare(mTaskTime, taskEvent.mTaskTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaskEvent)) {
            return false;
        }
        // An event with an empty package name or task id equals nothing, itself included.
        if (TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(mTaskId)) {
            return false;
        }

        TaskEvent taskEvent = (TaskEvent) obj;
        // Only package name and task id count; title, time, color and completion state are
        // ignored.
        return mPackageName.equals(taskEvent.mPackageName) && mTaskId.equals(taskEvent.mTaskId);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isColorValid() {
        return mColorRgb != INVALID_COLOR;
    }
}
