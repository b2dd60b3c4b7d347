/*
 * Static facade that forwards SHA-256 and AES-128 calls to implementations passed in through init.
 * The encrypt and decrypt methods check for their own implementation on every call. If init has
 * not set it, they log an error and return an empty string rather than throwing.
 */
package com.huawei.hvi.foundation.utils.cryptor;

import com.huawei.hvi.foundation.utils.log.Log;

/**
 * 加解密库
 */
public final class Cryptor {
    private static final String TAG = "Cryptor";
    private static ICryptor.IAES128 aes128Impl;
    private static ICryptor.ISHA256 sha256Impl;

    private Cryptor() {

    }

    /**
     * 初始化可用的加解密实现类
     *
     * @param iaes128Impl AES128实现类
     * @param isha256Impl SHA256实现类
     */
    public static void init(ICryptor.IAES128 iaes128Impl, ICryptor.ISHA256 isha256Impl) {
        // May be called again to swap either implementation; passing null for one turns only that
        // algorithm back off.
        aes128Impl = iaes128Impl;
        sha256Impl = isha256Impl;
    }

    /**
     * SHA256加密
     */
    public static class SHA256 {
        /**
         * 加密接口
         *
         * @param message 待加密的明文
         * @return 密文
         */
        public static String encrypt(String message) {
            // Checked per algorithm, so SHA256 keeps working when only the AES128 implementation
            // is missing.
            if (sha256Impl == null) {
                Log.e(TAG, "Cryptor ERROR: Can't invoke SHA256 encrypt before Cryptor.init");
                return "";
            }
            return sha256Impl.encrypt(message);
        }
    }

    /**
     * AES128加解密
     */
    public static class AES128 {
        /**
         * 加密
         *
         * @param message 待加密的明文
         * @return 密文
         */
        public static String encrypt(String message) {
            if (aes128Impl == null) {
                Log.e(TAG, "Cryptor ERROR: Can't invoke AES128 encrypt before Cryptor.init");
                return "";
            }
            return aes128Impl.encrypt(message);
        }

        /**
         * 解密
         *
         * @param message 待解密的密文
         * @return 明文
         */
        public static String decrypt(String message) {
            // Decryption fails the same way as encryption, returning "" rather than the input when
            // no implementation is set.
            if (aes128Impl == null) {
                Log.e(TAG, "Cryptor ERROR: Can't invoke AES128 decrypt before Cryptor.init");
                return "";
            }
            return aes128Impl.decrypt(message);
        }
    }
}
