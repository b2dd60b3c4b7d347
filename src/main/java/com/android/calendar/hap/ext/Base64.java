package com.android.calendar.hap.ext;

/**
 * Base64 decoding of vCalendar property values (ENCODING=BASE64).
 */
public final class Base64 {
    private Base64() {
    }

    /**
     * Decodes base64 text. Line breaks and other characters outside the base64 alphabet, as
     * folded values carry them, are skipped.
     *
     * @param data the encoded bytes
     * @return the decoded bytes
     * @throws IllegalArgumentException if the padding is wrong
     */
    public static byte[] decodeBase64(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
