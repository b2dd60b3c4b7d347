package com.huawei.calendarsubscription.utils;

import com.huawei.secure.android.common.encrypt.utils.EncryptUtil;
import com.huawei.secure.android.common.util.SafeBase64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public final class RandomUtils {

    private static final String TAG = "RandomUtils";

    private static final SecureRandom RANDOM = EncryptUtil.genSecureRandom();

    /**
     * 生成随机字符串
     *
     * @param length 字符串长度
     * @return 字符串
     */
    public static String getStringRandom(int length) {

        StringBuilder val = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each position is a letter or a digit with equal odds, so about half the characters
            // are digits. A length of zero or less yields an empty string.
            String charOrNum = RANDOM.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)) {
                // 65 and 97 are the codes of 'A' and 'a', so upper and lower case letters are
                // equally likely.
                int tempFirst = RANDOM.nextInt(2) % 2 == 0 ? 65 : 97;
                val.append((char) (tempFirst + RANDOM.nextInt(26)));
            } else {
                val.append(RANDOM.nextInt(10));
            }
        }
        return val.toString();
    }

    /**
     * createTemplateId
     *
     * @return String
     */
    public static String createTemplateId() {
        // 时间戳加 8 位随机字符串
        String uuid = System.currentTimeMillis() + getStringRandom(8);
        // Example: a 13-digit millisecond timestamp plus 8 random characters is 21 bytes, which
        // encode to 28 characters.
        String encodedValue = SafeBase64.encodeToString(uuid.getBytes(StandardCharsets.UTF_8), 16);
        return encodedValue.replaceAll(System.lineSeparator(), "");
    }

    /**
     * getRandomInt
     *
     * @param range range range
     * @return int
     */
    public static int getRandomInt(int range) {
        // range must be positive, and the result lies in 0 to range - 1.
        return RANDOM.nextInt(range);
    }

    /**
     * 获取RANDOM
     *
     * @return SecureRandom
     */
    public static SecureRandom getSecureRandomInstance() {
        return RANDOM;
    }

    /**
     * getRandomInt
     *
     * @param from from
     * @param to   to
     * @return int
     */
    public static int getRandomInt(int from, int to) {
        // The result lies in from to to - 1, and equal bounds give from. A negative from or
        // reversed bounds return 0 instead of a random value.
        if (from < 0 || from > to) {
            return 0;
        }
        return from == to ? from : from + RANDOM.nextInt(to - from);
    }

    /**
     * getRandomDouble
     *
     * @param from from
     * @param to   to
     * @return double
     */
    public static double getRandomDouble(double from, double to) {
        double result = to - from;
        if (result < 0.0) {
            return 0.0;
        }
        // The result lies in [from, to), and reversed bounds return 0.0.
        return RANDOM.nextDouble() * result + from;
    }

    /**
     * getRandomLong
     *
     * @param from from
     * @param to   to
     * @return long
     */
    public static long getRandomLong(long from, long to) {
        // The value goes through double and truncates toward zero. For example, (3, 5) gives 3 or
        // 4, and values beyond 2^53 lose precision.
        return (long) getRandomDouble(from, to);
    }
}
