package com.huawei.hvi.foundation.utils.cryptor;

/**
 * The encryption implementations that Cryptor hands its calls to.
 */
public interface ICryptor {
    /**
     * AES-128 encryption and decryption
     */
    interface IAES128 {
        String encrypt(String message);

        String decrypt(String message);
    }

    /**
     * SHA-256 digest
     */
    interface ISHA256 {
        String encrypt(String message);
    }
}
