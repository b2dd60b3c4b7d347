// Stand-in for the vendor GRS address lookup's GrsBaseInfo: the app name and country of a lookup.
package com.huawei.hms.framework.network.grs;

/**
 * The caller's details that a server-address lookup is made for.
 */
public class GrsBaseInfo {
    private String mAppName;
    private String mSerCountry;

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setSerCountry(String serCountry) {
        mSerCountry = serCountry;
    }
}
