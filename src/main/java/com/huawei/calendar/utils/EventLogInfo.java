/*
 * Packages event identifiers for log collection as a JSON string holding their count under
 * deletNumber and their list text under eventId. Identifiers come either as an array, which is
 * copied so later changes by the caller do not show, or as a URI whose last path segment is used.
 * A null array or an empty URI becomes the single entry "null".
 */
package com.huawei.calendar.utils;

import android.text.TextUtils;

import com.android.calendar.Log;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogInfo implements LogCollectHelper.DataInfo {
    private static final String DEFAULT = "null";
    private static final String TAG = "EventLogInfo";
    private String[] mId;

    public EventLogInfo(String[] id) {
        if (id != null) {
            this.mId = Arrays.copyOf(id, id.length);
        } else {
            this.mId = new String[]{DEFAULT};
        }
    }

    public EventLogInfo(String uri) {
        if (TextUtils.isEmpty(uri)) {
            this.mId = new String[]{DEFAULT};
        } else {
            // For a URI such as "a/events/42", only the text after the last slash, "42", is kept.
            this.mId = new String[]{uri.split("/")[uri.split("/").length - 1]};
        }
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("deletNumber", this.mId.length);
            json.put("eventId", Arrays.toString(this.mId));
        } catch (JSONException e) {
            Log.error(TAG, "CalendarInfo toString -> json exception");
        }
        return json.toString();
    }
}
