// Stand-in for the vendor analytics SDK's HiAnalyticsConf: the settings are taken and not used, nothing is sent.
package com.huawei.hianalytics.v2;

import android.content.Context;

/**
 * Set-up of {@link HiAnalytics}.
 */
public final class HiAnalyticsConf {
    private HiAnalyticsConf() {
    }

    /**
     * Collects the analytics settings; create() starts nothing in this stand-in.
     */
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setCollectURL(int type, String url) {
            return this;
        }

        public Builder setEnableAndroidID(boolean enable) {
            return this;
        }

        public Builder setEnableUDID(boolean enable) {
            return this;
        }

        public Builder setEnableUUID(boolean enable) {
            return this;
        }

        public Builder setAutoReportThreshold(int threshold) {
            return this;
        }

        public void create() {
        }
    }
}
