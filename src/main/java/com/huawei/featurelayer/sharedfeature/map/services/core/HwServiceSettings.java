package com.huawei.featurelayer.sharedfeature.map.services.core;

/**
 * Settings for the map feature's search services: the protocol they use.
 */
public class HwServiceSettings {
    private static final int HTTP = 1;

    private static final int HTTPS = 2;

    /**
     * One setting for the whole process, read by the feature's search services.
     */
    private static int sProtocol = HTTP;

    public int getHTTPS() {
        return HTTPS;
    }

    public void setProtocol(int protocol) {
        sProtocol = protocol;
    }
}
