package com.android.calendar.connection.utils;

import com.android.calendar.Log;

/**
 * Describe utils for byte code operation.
 *
 */
public class ByteCodeUtil {

    private static final String TAG = ByteCodeUtil.class.getSimpleName();

    private static final int CATEGORY_MASK = 0xFFFF0000;

    private static final int BYTE_MASK = 0xFF;

    private static final int INDEX_ZERO = 0;
    private static final int INDEX_ONE = 1;
    private static final int INDEX_TWO = 2;
    private static final int INDEX_THREE = 3;

    private static final int BYTE_TWO = 2;
    private static final int BYTE_THREE = 3;

    /**
     * These are shift distances in bits: 8, 16 and 24.
     */
    private static final int ONE_BYTE_SIZE = Byte.SIZE;
    private static final int TWO_BYTE_SIZE = ONE_BYTE_SIZE * BYTE_TWO;
    private static final int THREE_BYTE_SIZE = ONE_BYTE_SIZE * BYTE_THREE;

    /**
     * The required array length, in bytes.
     */
    private static final int BYTE_SIZE = 4;

    private ByteCodeUtil() {
    }

    /**
     * Change byte array(four elements) to integer number.
     *
     * @param bytes
     *            byte array which save four elements.
     * @return integer number, or Integer.MIN_VALUE if the array is invalid.
     */
    public static int bytesToInt(byte[] bytes) {
        // A null array, or any length other than four, logs and returns Integer.MIN_VALUE.
        if (bytes == null || bytes.length != BYTE_SIZE) {
            Log.error(TAG, "bytesToInt() bytes is invalid.");
            return Integer.MIN_VALUE;
        }
        int fourByte = bytes[INDEX_ZERO] << THREE_BYTE_SIZE;
        int threeByte = (bytes[INDEX_ONE] & BYTE_MASK) << TWO_BYTE_SIZE;
        int twoByte = (bytes[INDEX_TWO] & BYTE_MASK) << ONE_BYTE_SIZE;
        int oneByte = bytes[INDEX_THREE] & BYTE_MASK;
        return fourByte | threeByte | twoByte | oneByte;
    }


}
