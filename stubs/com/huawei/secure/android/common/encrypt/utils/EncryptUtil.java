// Stand-in for the vendor security library's EncryptUtil: java.security.SecureRandom.
package com.huawei.secure.android.common.encrypt.utils;

import java.security.SecureRandom;

/**
 * Secure random source.
 */
public class EncryptUtil {
    public static SecureRandom genSecureRandom() {
        return new SecureRandom();
    }
}
