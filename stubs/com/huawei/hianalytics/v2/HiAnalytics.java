// Stand-in for the vendor analytics SDK's HiAnalytics: events are dropped, nothing is sent anywhere.
package com.huawei.hianalytics.v2;

import java.util.LinkedHashMap;

/**
 * Analytics events of the whole app; this stand-in sends nothing.
 */
public final class HiAnalytics {
    private HiAnalytics() {
    }

    /**
     * Reports one event of the given type (0 operation, 1 maintenance) with its fields.
     */
    public static void onEvent(int type, String eventId, LinkedHashMap<String, String> data) {
    }
}
