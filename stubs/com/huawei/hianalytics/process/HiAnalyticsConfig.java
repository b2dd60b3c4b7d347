// Stand-in for the vendor analytics SDK's HiAnalyticsConfig: one engine's settings, not used for sending.
package com.huawei.hianalytics.process;

/**
 * Settings of one analytics engine of a {@link HiAnalyticsInstance}.
 */
public class HiAnalyticsConfig {
    private HiAnalyticsConfig() {
    }

    /**
     * Builds a config; the settings are kept nowhere since nothing is sent.
     */
    public static class Builder {
        public Builder setCollectURL(String url) {
            return this;
        }

        public Builder setEnableUUID(boolean enable) {
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig();
        }
    }
}
