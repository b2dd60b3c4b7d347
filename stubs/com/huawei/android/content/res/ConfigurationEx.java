// Stand-in for the vendor framework's ConfigurationEx: a plain phone's configuration has no simple-UI launcher mode.
package com.huawei.android.content.res;

import android.content.res.Configuration;

/**
 * Vendor fields of a configuration.
 */
public class ConfigurationEx {
    /** The launcher is the normal one, not the simple-UI one. */
    private static final int SIMPLEUI_MODE_NORMAL = 0;

    public ConfigurationEx(Configuration configuration) {
    }

    /**
     * Returns the launcher's simple-UI mode, which a plain phone never has.
     */
    public int getSimpleuiMode() {
        return SIMPLEUI_MODE_NORMAL;
    }
}
