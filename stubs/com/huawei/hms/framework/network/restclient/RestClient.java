// Stand-in for the vendor network framework's RestClient: only the type, which the app names but never calls.
package com.huawei.hms.framework.network.restclient;

/**
 * An HTTP client of the vendor framework.
 */
public class RestClient {
}
