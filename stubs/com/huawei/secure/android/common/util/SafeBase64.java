// Stand-in for the vendor security library's SafeBase64: android.util.Base64.
package com.huawei.secure.android.common.util;

import android.util.Base64;

/**
 * Base64 encoding.
 */
public class SafeBase64 {
    public static String encodeToString(byte[] input, int flags) {
        return input == null ? "" : Base64.encodeToString(input, flags);
    }
}
