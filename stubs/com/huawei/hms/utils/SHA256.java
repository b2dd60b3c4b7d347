// Stand-in for the vendor mobile-services SHA256 helper: the SHA-256 digest of a file.
package com.huawei.hms.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests.
 */
public final class SHA256 {
    private static final int BUFFER_SIZE = 8192;

    private SHA256() {
    }

    /**
     * The SHA-256 digest of the file's bytes, or null when the file can't be read.
     */
    public static byte[] digest(File file) {
        if (file == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }
            return digest.digest();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
