package com.huawei.featurelayer.featureloader;

/**
 * resource ids
 */
public final class R {
    private R() {
    }

    /**
     * string resource ids
     */
    public static final class string {
        /**
         * featureFramework download cancel button text
         */
        public static final int download_featureFramework_cancel = 2131886498;

        /**
         * featureFramework install button text
         */
        public static final int download_featureFramework_install = 2131886499;

        /**
         * featureFramework update button text
         */
        public static final int download_featureFramework_update = 2131886501;

        /**
         * featureFramework install message
         */
        public static final int install_featureFramework_message = 2131886686;

        /**
         * featureFramework update message
         */
        public static final int update_featureFramework_message = 2131887218;

        private string() {
        }
    }
}
