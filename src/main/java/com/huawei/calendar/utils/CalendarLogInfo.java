/*
 * Turns a calendar id and an action type into a JSON string with keys calendarId and actionType
 * for log collection through LogCollectHelper.DataInfo. The id is stored as text, so it appears
 * quoted in the JSON.
 */
package com.huawei.calendar.utils;

import com.android.calendar.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarLogInfo implements LogCollectHelper.DataInfo {
    private static final String TAG = "CalendarLogInfo";
    private String mId;
    private String mType;

    public CalendarLogInfo(long id, String type) {
        this.mId = String.valueOf(id);
        this.mType = type;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("calendarId", this.mId);
            json.put("actionType", this.mType);
        } catch (JSONException e) {
            Log.error(TAG, "CalendarInfo toString -> json exception");
        }
        return json.toString();
    }
}
