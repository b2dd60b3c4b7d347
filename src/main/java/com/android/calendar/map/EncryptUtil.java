package com.android.calendar.map;

import android.util.Base64;

import com.android.calendar.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored coordinates and cities with AES-GCM. The key is built into the app, so the
 * values are kept from plain view in the databases and preferences, not from the app itself.
 */
public final class EncryptUtil {
    private static final String TAG = "EncryptUtil";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final String KEY_SEED = "com.android.calendar.map.location";

    private static final int KEY_LENGTH = 16;

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptUtil() {
    }

    /**
     * @param plainText the text to hide
     * @return Base64 of a random IV followed by the cipher text; "" when plainText is null or
     *         encryption fails
     */
    public static String encryptAES(String plainText) {
        if (plainText == null) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, out, IV_LENGTH, cipherText.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.error(TAG, "encryptAES failed");
            return "";
        }
    }

    /**
     * @param cipherText a value made by {@link #encryptAES}
     * @return the plain text; "" when cipherText is null or cannot be decrypted
     */
    public static String decryptAES(String cipherText) {
        if (cipherText == null) {
            return "";
        }
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.error(TAG, "decryptAES failed");
            return "";
        }
    }

    private static SecretKeySpec getKey() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, KEY_LENGTH), "AES");
    }
}
