// Stand-in for the vendor GRS address lookup's GrsClient: every service address is this machine's, from a setting.
package com.huawei.hms.framework.network.grs;

import android.content.Context;

/**
 * Looks up server addresses. The stand-in asks no server: every service and key resolves to
 * the value of the Java system property {@value #ADDRESS_PROPERTY}, by default
 * {@value #DEFAULT_ADDRESS}. Tests point it at a local server.
 */
public class GrsClient {
    /** System property holding the address that every lookup returns. */
    public static final String ADDRESS_PROPERTY = "grs.address";
    /** Address used when the property is not set: this machine. */
    public static final String DEFAULT_ADDRESS = "http://127.0.0.1:8080";

    public GrsClient(Context context, GrsBaseInfo baseInfo) {
    }

    /**
     * The address of the service's key.
     */
    public String synGetGrsUrl(String serviceName, String key) {
        return System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
    }
}
