package com.android.calendar.chips;

import android.text.Editable;
import android.text.TextUtils;

import com.android.calendar.chips.recipientchip.DrawableRecipientChip;

/**
 * Text helpers of {@link RecipientEditTextView}.
 */
public class RecipientEditTextUtils {
    private RecipientEditTextUtils() {
    }

    /**
     * Moves a token end past a following comma or semicolon and then one space, within the text's
     * length. Example: "a@b.c, d" with end 5 gives 7.
     */
    public static int movePastTerminators(int tokenEnd, int length, String text) {
        int end = tokenEnd;
        if (end >= length || text == null || end >= text.length()) {
            return end;
        }
        char atEnd = text.charAt(end);
        if (atEnd == RecipientEditTextView.COMMIT_CHAR_COMMA
                || atEnd == RecipientEditTextView.COMMIT_CHAR_SEMICOLON) {
            end++;
        }
        if (end < length && end < text.length()
                && text.charAt(end) == RecipientEditTextView.COMMIT_CHAR_SPACE) {
            end++;
        }
        return end;
    }

    /**
     * Where the walk over pasted tokens goes on after a token that could not be committed: the end
     * of the text (and at least one past the token), so the remaining tokens stay text until they
     * are committed one by one.
     *
     * @param tokenStart start of the token that was not committed
     * @param textLength length of the text when the walk began
     * @param newLength length of the text now
     */
    public static int getTokenStartNum(int tokenStart, int textLength, int newLength) {
        return Math.max(tokenStart + 1, newLength);
    }

    /**
     * Whether the text is a phone number as {@link RecipientEditTextView#PHONE_PATTERN} reads it.
     */
    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        return RecipientEditTextView.PHONE_PATTERN.matcher(number).matches();
    }

    /**
     * The end of the chip's text in the given text: the end of its span plus the space after it.
     */
    public static int getEnd(Editable text, DrawableRecipientChip chip) {
        int end = text.getSpanEnd(chip);
        if (end >= 0 && end < text.length() && text.charAt(end) == RecipientEditTextView.COMMIT_CHAR_SPACE) {
            end++;
        }
        return end;
    }

    /**
     * The query type that finds the chip's destination: phone for a phone number, else e-mail.
     */
    public static int getChipQueryType(DrawableRecipientChip chip) {
        return isPhoneNumber(chip.getValue().toString()) ? BaseRecipientAdapter.QUERY_TYPE_PHONE
                : BaseRecipientAdapter.QUERY_TYPE_EMAIL;
    }
}
