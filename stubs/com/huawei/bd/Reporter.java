// Stand-in for the vendor's usage Reporter: events are dropped, nothing is sent anywhere.
package com.huawei.bd;

import android.content.Context;

import org.json.JSONObject;

/**
 * Usage event reporting; this stand-in keeps nothing and sends nothing.
 */
public final class Reporter {
    private Reporter() {
    }

    /**
     * Reports an event with a text message.
     */
    public static void e(Context context, int eventId, String eventMsg) {
    }

    /**
     * Reports an event with JSON content.
     */
    public static void j(Context context, int eventId, JSONObject json) {
    }
}
