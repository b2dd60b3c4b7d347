// Stand-in for the vendor GRS address lookup's GrsApp: holds the name of the route config file.
package com.huawei.hms.framework.network.grs;

/**
 * App-wide settings of the address lookup.
 */
public final class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    private String mAppConfigName;

    private GrsApp() {
    }

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    /**
     * Names the route config asset; addresses come from {@link GrsClient#ADDRESS_PROPERTY} instead.
     */
    public void setAppConfigName(String appConfigName) {
        mAppConfigName = appConfigName;
    }
}
