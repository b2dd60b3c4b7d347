// Stand-in for the vendor framework's HiViewEx: a plain phone has no system event log, so reports are dropped.
package com.huawei.android.app;

import android.content.Context;

import org.json.JSONObject;

/**
 * Builds events for the system event log and reports them. A plain phone has no such log: the
 * events are built and then dropped.
 */
public class HiViewEx {
    private HiViewEx() {
    }

    /**
     * Builds an event with a text content.
     */
    public static Event byContent(int eventId, Context context, String content) {
        return new Event();
    }

    /**
     * Builds an event with a JSON content.
     */
    public static Event byJson(int eventId, JSONObject json) {
        return new Event();
    }

    /**
     * Reports the event; with no event log to write to, nothing is sent.
     */
    public static void report(Event event) {
    }

    /**
     * An event to report.
     */
    public static class Event {
        /**
         * Adds the app's information to the event.
         */
        public Event putAppInfo(Context context) {
            return this;
        }
    }
}
