// Stand-in for the vendor analytics SDK's HiAnalyticsInstance: events are dropped, nothing is sent anywhere.
package com.huawei.hianalytics.process;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * A named analytics instance; this stand-in sends nothing.
 */
public class HiAnalyticsInstance {
    private HiAnalyticsInstance() {
    }

    /**
     * Reports one event of the given type (0 operation, 1 maintenance) with its fields.
     */
    public void onEvent(int type, String eventId, LinkedHashMap<String, String> data) {
    }

    /**
     * Builds an instance from the engines' configs.
     */
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setOperConf(HiAnalyticsConfig config) {
            return this;
        }

        public Builder setMaintConf(HiAnalyticsConfig config) {
            return this;
        }

        public Builder setDiffConf(HiAnalyticsConfig config) {
            return this;
        }

        public HiAnalyticsInstance create(String tag) {
            return new HiAnalyticsInstance();
        }
    }
}
