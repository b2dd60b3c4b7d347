package com.android.calendar.hap.vcalendar;

import android.text.TextUtils;

import com.android.calendar.Constants;
import com.android.calendar.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.BitSet;

public class QuotedPrintable {

    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String SHIFT_JIS = "SHIFT_JIS";
    private static final String TAG = "QuotedPrintable";

    private static final int S_BYTE_PER_LINE = 76;
    private static final int OFFSET_TWO = 2;
    private static final int OFFSET_FOUR = 4;
    private static final int DEFAULT_RADIX = 16;

    private static final int PRINTABLE_CHAR_ENCODE_SIZE = 1;
    private static final int NON_PRINTABLE_CHAR_ENCODE_SIZE = 3;

    private static final byte CR = (byte) '\r';
    private static final byte LF = (byte) '\n';

    private static final byte SPACE = 0x20; // Space ( )
    private static final byte TAB = 0x9; // Tab (\t)

    private static final BitSet PRINTABLE_CHARS;
    private static byte ESCAPE_CHAR;

    static {
        // printable ASCII chars except '='
        PRINTABLE_CHARS = new BitSet(256);

        /* !"#$%&'()*+,-./0123456789:;< */
        for (int i = '!'; i <= '<'; i++) {
            PRINTABLE_CHARS.set(i);
        }

        /* >?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\]^_`abcdefghijklmnopqrstuvwxyz{|}~ */
        for (int i = '>'; i <= '~'; i++) {
            PRINTABLE_CHARS.set(i);
        }

        ESCAPE_CHAR = '=';
    }

    /**
     * This is the running column of the current output line. It is shared by every call and reset
     * only at the start of each byte-array encode.
     */
    private static int sCount = 0;

    /**
     * @param buffer
     *            buffer to encode
     * @param charset
     *            charset of the buffer
     * @return String, the encoded string
     */
    public static final String encodeQuotedPrintable(String buffer,
            String charset) {

        // Null or empty text and a missing charset both return null, not an empty string.
        if (TextUtils.isEmpty(buffer) || TextUtils.isEmpty(charset)) {
            Log.error(TAG, "buffer is null");
            return null;
        }

        byte[] resultBytes = null;
        String result = null;
        try {
            resultBytes = encodeQuotedPrintable(buffer.getBytes(charset));
            // The encoded bytes are all ASCII, so decoding them with the platform default charset
            // reproduces them.
            result = new String(resultBytes);
        } catch (UnsupportedEncodingException e) {
            Log.error(TAG, "wrong encoding ");
        }
        return result;
    }

    /**
     * @param original
     *            buffer, the buffer to encode
     * @return byte[] the encoded buffer
     */
    public static final byte[] encodeQuotedPrintable(byte[] original) {

        if (original == null) {
            return null;
        }
        sCount = 0;

        int previousChar = 0;
        int c;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        for (int i = 0; i < original.length; i++) {
            // The mask maps bytes 0x80 and above to 128..255 instead of negative values, as the
            // BitSet lookup and the hex escape need.
            c = original[i] & 0xff;
            switch (c) {
            case TAB:
            case SPACE:
                // Whitespace is held back until the next byte is known; a held
                // space or tab followed by another one is written as is, and
                // whitespace at the very end of the input is escaped.
                if (previousChar == SPACE || previousChar == TAB) {
                    writeToBuffer(previousChar, buffer, PRINTABLE_CHAR_ENCODE_SIZE);
                }

                previousChar = c;
                break;
            case CR:
            case LF:
                // Whitespace held before a line break is escaped ("=20" or "=09"), because
                // quoted-printable lets bare whitespace at a line end be dropped.
                if (previousChar == SPACE || previousChar == TAB) {
                    writeToBuffer(previousChar, buffer, NON_PRINTABLE_CHAR_ENCODE_SIZE);
                }

                // An LF right after a CR adds nothing, so "\r\n" yields one "=0D=0A", the same as
                // a lone "\n". Each CR writes its own line break.
                if (!(c == LF && previousChar == CR)) {
                    writeNewLineToBuffer(buffer);
                }
                previousChar = c;
                break;

            default:
                if (previousChar == SPACE || previousChar == TAB) {
                    writeToBuffer(previousChar, buffer, PRINTABLE_CHAR_ENCODE_SIZE);
                }
                previousChar = c;
                boolean isPrintable = false;
                isPrintable = PRINTABLE_CHARS.get(c);
                // Control bytes, '=', and bytes 0x7F and above are escaped, e.g. '=' becomes
                // "=3D".
                if (isPrintable) {
                    writeToBuffer(c, buffer, PRINTABLE_CHAR_ENCODE_SIZE);
                } else {
                    writeToBuffer(c, buffer, NON_PRINTABLE_CHAR_ENCODE_SIZE);
                }
                break;
            }
        }
        if (previousChar == SPACE || previousChar == TAB) {
            writeToBuffer(previousChar, buffer, NON_PRINTABLE_CHAR_ENCODE_SIZE);
        }
        return (buffer.toByteArray());
    }

    /**
     * @param c the character to write as an escaped hex pair
     * @param buffer the buffer to store the result
     */
    private static final void encodeQuotedPrintable(int c, ByteArrayOutputStream buffer) {
        buffer.write(ESCAPE_CHAR);
        // Character.forDigit returns lowercase a to f; quoted-printable hex is uppercase.
        char hex1 = Character.toUpperCase(Character.forDigit((c >> OFFSET_FOUR)
                & 0xF, DEFAULT_RADIX));
        char hex2 = Character.toUpperCase(Character.forDigit(c & 0xF, DEFAULT_RADIX));
        buffer.write(hex1);
        buffer.write(hex2);
    }

    /**
     * @param c the character to write
     * @param buffer the buffer to store the result
     * @param encodeSize the number of bytes the character takes in the output;
     *            1 writes it as is, otherwise it is escaped
     */
    private static void writeToBuffer(int c, ByteArrayOutputStream buffer, int encodeSize) {
        sCount += encodeSize;
        // Adding this character's width to the column count is checked before writing it; past 75
        // a soft break "=\r\n" goes in first and the new line's count starts at this character's
        // width. For example, at count 75 an escaped byte makes 78, so the break is written and
        // the count becomes 3.
        if (sCount > S_BYTE_PER_LINE - 1) {
            buffer.write(ESCAPE_CHAR);
            buffer.write(CR);
            buffer.write(LF);
            sCount = encodeSize;
        }
        if (encodeSize == PRINTABLE_CHAR_ENCODE_SIZE) {
            buffer.write(c);
        } else {
            encodeQuotedPrintable(c, buffer);
        }
    }

    /**
     * @param buffer the buffer to store the result
     */
    private static void writeNewLineToBuffer(ByteArrayOutputStream buffer) {
        // Line breaks in the data are escaped as "=0D=0A" (6 columns), so the only unescaped CR LF
        // pairs in the output are soft breaks.
        writeToBuffer(CR, buffer, NON_PRINTABLE_CHAR_ENCODE_SIZE);
        writeToBuffer(LF, buffer, NON_PRINTABLE_CHAR_ENCODE_SIZE);
    }

    /**
     * @param buffer,
     *            the buffer to decode for quoted printable
     * @return byte[] the decoded buffer
     */

    private static final byte[] decodeQuotedPrintable(final byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        ByteArrayOutputStream outstr = null;
        try {
            outstr = new ByteArrayOutputStream();
            final int len = buffer.length;
            for (int i = 0; i < len; i++) {
                int b = buffer[i];
                if (b == ESCAPE_CHAR) {
                    try {
                        // soft line break "=\r\n"
                        if ((char) buffer[i + 1] == '\r' && (char) buffer[i + 2] == '\n') {
                            i += 2;
                            continue;
                        }
                        i++;
                        int u = Character.digit((char) buffer[i], DEFAULT_RADIX);
                        i++;
                        int l = Character.digit((char) buffer[i], DEFAULT_RADIX);

                        // Any non-hex escape such as "=G1" discards everything decoded so far and
                        // returns an empty array.
                        if (u == -1 || l == -1) {
                            return new byte[0];
                        }
                        // For example, "=C3" gives u = 12 and l = 3, so 0xC3 is written.
                        outstr.write((char) ((u << OFFSET_FOUR) + l));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        return null;
                    }
                } else {
                    outstr.write(b);
                }
            }
            return outstr.toByteArray();
        } finally {
            try {
                if (outstr != null) {
                    outstr.close();
                }
            } catch (IOException e) {
                Log.error(TAG, "close IOException");
            }
        }
    }

    public static String decodeQuotedPrintable(byte[] input, String charSet) {
        if (TextUtils.isEmpty(charSet)) {
            return null;
        }
        if (input != null) {
            byte[] decodeBytes = decodeQuotedPrintable(input);
            // Null input, a truncated escape and a bad hex escape all end as null here.
            if (decodeBytes != null && decodeBytes.length != 0) {
                try {
                    return new String(decodeBytes, charSet);
                } catch (UnsupportedEncodingException e) {
                    // For an unsupported charset name, SHIFT_JIS is tried when this Constants flag
                    // is set; otherwise, or if that also fails, the platform default charset is
                    // used.
                    if (Constants.OPERATOR_SOFTBANK) {
                        try {
                            return new String(decodeBytes, SHIFT_JIS);
                        } catch (UnsupportedEncodingException e1) {
                            Log.error(TAG, "Charset SHIFT_JIS is not supported!");
                        }
                    }
                    return new String(decodeBytes, Charset.defaultCharset());
                }
            } else {
                return null;
            }
        }
        return null;
    }
}
