package com.huawei.featurelayer.sharedfeature.map.sdk;

public final class R {
    public static final class string {
        private string() {
        }

        public static final int com_huawei_featurelayer_sharedfeature_map = 2131886404;
        public static final int download_featureFramework_cancel = 2131886498;
        public static final int download_featureFramework_install = 2131886499;
        public static final int update_featureFramework_message = 2131887218;
        public static final int download_featureFramework_update = 2131886501;
        public static final int install_featureFramework_message = 2131886686;
    }

    private R() {
    }
}
