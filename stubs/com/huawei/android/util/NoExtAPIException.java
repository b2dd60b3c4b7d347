// Stand-in for the vendor framework's NoExtAPIException: thrown when a vendor extension API is missing.
package com.huawei.android.util;

/**
 * Thrown when the device lacks a vendor extension API.
 */
public class NoExtAPIException extends RuntimeException {
}
