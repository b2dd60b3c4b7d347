/*
 * Holds the relative API path used to query plugins.
 */
package com.huawei.petalplugin.contants;

public interface UrlConstants {
    String USER_CENTER_APIGW = "/pageservice/api/pluginservice/v1/plugin/query";
}
