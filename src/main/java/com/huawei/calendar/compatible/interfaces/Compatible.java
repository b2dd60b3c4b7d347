package com.huawei.calendar.compatible.interfaces;

/**
 * Compatible, for both generic object and data-object with some restrict configs
 *
 */
public interface Compatible {

    /**
     * is version compatible to deal with it
     *
     * @param appVersion      the version of application who need to deal with
     * @param providerVersion the version of provider who need to deal with
     * @return true if the operation is valid, other wise false
     */
    boolean isVersionCompat(int appVersion, int providerVersion);
}
