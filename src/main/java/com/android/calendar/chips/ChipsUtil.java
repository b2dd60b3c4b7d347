/*
 * Turns recipient addresses into drawable chips and drives how they react to touch, key, text and
 * focus events. Static helpers build chip display text, chip bitmaps and contact entries read from
 * the contacts provider. HwRecipientEditTextView is the entry point: each view callback copies its
 * arguments into an Object array and sends it as a message to ChipsStateMachine, which runs on the
 * main looper. DefaultState is the parent of every other state and moves into the scroll, click,
 * append, chip-removal and import states as events arrive. The states share mCurrentChip, and the
 * text watcher is detached around the edits that move typed text or append imported chips, so
 * those edits are not seen by it.
 */
package com.android.calendar.chips;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.android.calendar.CalendarReporter;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.chips.recipientchip.DrawableRecipientChip;
import com.android.calendar.chips.utils.IState;
import com.android.calendar.chips.utils.State;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Executor;

/**
 * Holds only static helpers and nested types; the private constructor keeps it from being
 * instantiated.
 */
public class ChipsUtil {
    private static final String TAG = "ChipsUtils";
    /**
     * Used both as the divisor that halves a gap and as the multiplier that counts chip padding on
     * two sides.
     */
    private static final int HALF_OR_DOUBLE_NUM = 2;
    /**
     * Chip state value meaning selected; SingleClickState compares
     * DrawableRecipientChip.getState() against it.
     */
    private static final int STATE_OF_SELECTED = 1;
    /**
     * Upper bound on pending contacts turned into chips in one batch; above it the import falls
     * back to plain comma-separated text.
     */
    private static final int MAX_CHIPS_PARSED = 100;
    /**
     * Initial capacity for the pending-contact and entry lists.
     */
    private static final int DEFAULT_ARRAY_LIST_SIZE = 10;
    /**
     * Length of the BEFORE_TEXT_CHANGE payload, which carries the four callback values plus the
     * deleted character.
     */
    private static final int OBJECT_EXTEND_SIZE = 5;
    /**
     * Index of the deleted character in the BEFORE_TEXT_CHANGE payload.
     */
    private static final int LAST_OFFSET = 4;
    /**
     * Used as indexes into message payload arrays and as one-character steps through the text.
     */
    private static final int OFFSET_ONE = 1;
    private static final int OFFSET_TWO = 2;
    private static final int OFFSET_THREE = 3;
    /**
     * A change of exactly one character; compared with differences of the count arguments to tell
     * single-character inserts from single-character deletes.
     */
    private static final int DEFAULT_COUNT_NUM = 1;

    /**
     * Length of most message payloads, which hold up to four values per callback.
     */
    private static final int DEFAULT_OBJECT_SIZE = 4;

    // please add new message here such as ON_SCROLL and etc.
    private static final int ON_SCROLL = 0;
    private static final int ON_LONG_PRESS = 1;
    private static final int ON_DOWN = 2;
    private static final int ON_KEY_UP = 3;
    private static final int ON_KEY_DOWN = 4;
    private static final int ON_TOUCH = 5;
    private static final int BEFORE_TEXT_CHANGE = 6;
    private static final int ON_TEXT_CHANGE = 7;
    private static final int AFTER_TEXT_CHANGE = 8;
    private static final int ON_SELECTION_CHANGE = 9;
    private static final int ON_FOCUS_CHANGE = 10;
    /**
     * ON_IMPORT_FROM_CONTACT expects the payload {Long contactId, destination, Integer queryType};
     * ImportNewChipState leaves only on ON_IMPORT_FROM_CONTACT_COMPLETE.
     */
    private static final int ON_IMPORT_FROM_CONTACT = 11;
    private static final int ON_IMPORT_FROM_CONTACT_COMPLETE = 12;
    private static final int ON_CLICK = 13;
    /**
     * Posted by SingleClickState's timeout and delete runnables.
     */
    private static final int ON_CLICK_TIME_OUT = 14;
    /**
     * Sent by onAppend; DefaultState answers it by entering AppendNewChipState.
     */
    private static final int ON_APPEND = 15;
    // Sent to the view's handler once the pending chips have been appended.
    private static final int APPEND_FINISH = 935455064;

    /**
     * Delay in milliseconds before SingleClickState runs its delete or reset runnable after a tap.
     */
    private static final int DELAY_TIMES = 100;
    /**
     * Starting value of RemoveChipByTextChangeState's deleted-character count, before any chip has
     * been deleted.
     */
    private static final int DEFAULT_MIN_NUM = -1;

    private ChipsUtil() {
    }

    /**
     * Chips UI needs ICE_CREAM_SANDWICH (API level 14) or later.
     */
    public static boolean supportsChipsUi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Gated on the RecipientEditTextView tag rather than TAG, so debug output from this class
     * follows that view's log level; callers still build their message strings before the check
     * runs.
     */
    private static void logDebug(String message) {
        if (Log.isLoggable("RecipientEditTextView", Log.DEBUG)) {
            com.android.calendar.Log.debug("RecipientEditTextView", message);
        }
    }

    /**
     * Maps a Message.what code to its constant name for log lines; any code outside the listed
     * ones is logged and yields "unknown".
     */
    private static String printMessage(int message) {
        switch (message) {
            case ON_SCROLL:
                return "ON_SCROLL";
            case ON_LONG_PRESS:
                return "ON_LONG_PRESS";
            case ON_DOWN:
                return "ON_DOWN";
            case ON_KEY_UP:
                return "ON_KEY_UP";
            case ON_KEY_DOWN:
                return "ON_KEY_DOWN";
            case ON_TOUCH:
                return "ON_TOUCH";
            case BEFORE_TEXT_CHANGE:
                return "BEFORE_TEXT_CHANGE";
            case ON_TEXT_CHANGE:
                return "ON_TEXT_CHANGE";
            case AFTER_TEXT_CHANGE:
                return "AFTER_TEXT_CHANGE";
            case ON_SELECTION_CHANGE:
                return "ON_SELECTION_CHANGE";
            case ON_FOCUS_CHANGE:
                return "ON_FOCUS_CHANGE";
            case ON_IMPORT_FROM_CONTACT:
                return "ON_IMPORT_FROM_CONTACT";
            case ON_IMPORT_FROM_CONTACT_COMPLETE:
                return "ON_IMPORT_FROM_CONTACT_COMPLETE";
            case ON_CLICK:
                return "ON_CLICK";
            case ON_CLICK_TIME_OUT:
                return "ON_CLICK_TIME_OUT";
            case ON_APPEND:
                return "ON_APPEND";
            default:
                com.android.calendar.Log.debug(TAG, "is unknown printMessage, do nothing");
                return "unknown";
        }
    }

    /**
     * Returns a String containing the display name if non-null; if display name
     * is null or empty, returns the address
     *
     * @param entry the recipient entry, may be null
     */
    public static String createChipDisplayText(RecipientEntry entry) {
        if (entry == null) {
            return "";
        }
        String displayName = entry.getDisplayName();
        String address = entry.getDestination();

        if (TextUtils.isEmpty(displayName) || TextUtils.equals(displayName, address)) {
            displayName = null;
        }
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        } else if (!TextUtils.isEmpty(address)) {
            return address;
        } else {
            // Reached only when both name and address are empty; falls back to the Rfc822Token's
            // string form.
            return new Rfc822Token(displayName, address, null).toString();
        }
    }

    /**
     * Scans every chip span over the whole text and returns the first whose [start, end] range
     * contains offset. Both ends are inclusive, so an offset on the boundary between two adjacent
     * chips can match either one, depending on span order. Returns null for a null view or when no
     * chip covers offset.
     */
    public static DrawableRecipientChip findChip(int offset, RecipientEditTextView recipientEditTextView) {
        if (recipientEditTextView == null) {
            return null;
        }
        Spannable spannable = recipientEditTextView.getSpannable();
        int length = recipientEditTextView.getText().length();
        DrawableRecipientChip[] spanChip = spannable.getSpans(0, length, DrawableRecipientChip.class);
        for (DrawableRecipientChip chip : spanChip) {
            int start = recipientEditTextView.getChipStart(chip);
            int end = recipientEditTextView.getChipEnd(chip);
            if (offset >= start && offset <= end) {
                return chip;
            }
        }
        return null;
    }

    public static String tokenizeAddress(String destination) {
        String address = destination;
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(destination);
        if (tokens != null && tokens.length > 0) {
            // If this is a "real" token, get the email from that,
            // Otherwise, let the chip sort out the content. Ex: this could
            // be a phone number.
            address = tokens[0].getAddress();
        }

        return address;
    }

    /**
     * True when the view is laid out right-to-left or the default locale's language code contains
     * "ar", "fa" or "iw"; the language test is a substring match on the code, not an exact
     * comparison.
     */
    public static boolean isRtlLocaleInner(RecipientEditTextView tv) {
        String language = Locale.getDefault().getLanguage();
        boolean isArabic = language.contains("ar") || language.contains("fa");
        if (!isArabic) {
            isArabic = language.contains("iw");
        }
        return isRtlLayout(tv) || isArabic;
    }

    private static boolean isRtlLayout(RecipientEditTextView tv) {
        return (tv.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in submission order, so contact-import
     * batches finish in the order they were started.
     */
    public static Executor getExecutor() {
        return AsyncTask.SERIAL_EXECUTOR;
    }

    /**
     * Query type 0 uses the email table and filters on projection columns 4 and 1, which
     * createEntryByCursor reads back as contact id and destination; any other type uses the phone
     * table filtered on the contact id alone, leaving the number match to getRecipientEntry. An
     * SQLException is logged and null returned, which the caller turns into a fake entry. The
     * caller owns the returned cursor and must close it.
     */
    private static Cursor getCursor(long contactId, String destination, int queryType, Context context) {
        Cursor cacheCursor = null;
        try {
            if (queryType == 0) {
                cacheCursor = context.getContentResolver().query(Queries.EMAIL.getContentUri(),
                        Queries.EMAIL.getProjection(), Queries.EMAIL.getProjection()[4] + " =? and "
                                + Queries.EMAIL.getProjection()[1] + " =?",
                        new String[] {String.valueOf(contactId), String.valueOf(destination)}, null);
            } else {
                cacheCursor = context.getContentResolver().query(Queries.PHONE.getContentUri(),
                        Queries.PHONE.getProjection(),
                        Queries.PHONE.getProjection()[4] + " =?",
                        new String[] {String.valueOf(contactId)}, null);
            }
        } catch (SQLException e) {
            com.android.calendar.Log.error(TAG, "getCursor Call:_query error!");
        }
        return cacheCursor;
    }

    /**
     * Expects the cursor already moved to its first row. Email queries take that row directly
     * because the query already matched on destination. Phone queries with several rows scan
     * forward for the first number that PhoneNumberUtils.compare treats as equal to destination,
     * so formatting differences do not prevent a match; no match, or a cursor with no rows, yields
     * null.
     */
    private static RecipientEntry getRecipientEntry(String destination, int queryType, Cursor cursor, AutoCompleteTextView.Validator validator) {
        RecipientEntry entry;
        if (queryType == 0) {
            entry = createEntryByCursor(cursor, validator);
        } else {
            int count = cursor.getCount();
            if (count == 1) {
                entry = createEntryByCursor(cursor, validator);
            } else {
                if (count > 1) {
                    do {
                        String compareStr = cursor.getString(1);
                        if (PhoneNumberUtils.compare(compareStr, destination)) {
                            return createEntryByCursor(cursor, validator);
                        }
                    } while (cursor.moveToNext());
                } else {
                    com.android.calendar.Log.info(TAG, "getRecipientEntry, cursor count is 0");
                }
                entry = null;
            }
        }
        return entry;
    }

    /**
     * Builds a top-level entry from the current row: column 0 is the display name, 1 the
     * destination, 4 the contact id and 5 the data id, while columns 7, 3 and 6 are passed through
     * to pickDisplayName and constructTopLevelEntry. Validity is tested on the raw column-1 value,
     * and every entry built here is marked as not a GAL contact.
     */
    private static RecipientEntry createEntryByCursor(Cursor cursor, AutoCompleteTextView.Validator validator) {
        String destination = cursor.getString(1);
        if (!TextUtils.isEmpty(destination)) {
            destination = filtSpliteChar(destination);
        }
        RecipientEntry entry = RecipientEntry.constructTopLevelEntry(RecipientEntry.pickDisplayName(cursor.getInt(7), cursor.getString(0), destination),
                destination, cursor.getString(3), cursor.getString(6), isValid(cursor.getString(1), validator));
        entry.setContactId(cursor.getLong(4));
        entry.setDataId(cursor.getLong(5));
        entry.setIsGalContact(false);
        return entry;
    }

    private static String filtSpliteChar(String destination) {
        return destination;
    }

    /**
     * A null validator accepts every destination.
     */
    private static boolean isValid(String destination, AutoCompleteTextView.Validator validator) {
        return validator == null || validator.isValid(destination);
    }

    /**
     * Rejects null, empty and the single separator strings " ", "," and ";"; any longer string,
     * even one made only of separators, passes.
     */
    public static boolean isTextLegal(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        boolean textFlag = !text.equals(" ") && !text.equals(",") && !text.equals(";");
        return ((text.length() > 0) && textFlag);
    }

    /**
     * Returns the trimmed text from i to the end of the token that starts there. If the character
     * one past the token end is a comma or semicolon, end moves up by one so the character at the
     * old end is included: token end 5 with ',' at 6 gives substring(i, 6). A null editable or
     * tokenizer gives an empty string.
     */
    public static String getChipText(int i, Editable editable, MultiAutoCompleteTextView.Tokenizer tokenizer) {
        if (editable == null || tokenizer == null) {
            return "";
        }
        int end = tokenizer.findTokenEnd(editable, i);
        int index = end + 1;
        if (editable.length() > index) {
            char c = editable.charAt(index);
            if (c == ',' || c == ';') {
                end = index;
            }
        }
        String chip = editable.toString();
        return chip.substring(i, end).trim();
    }

    /**
     * Returns the baseline y that centers the text's bounding box in a chip of the given height,
     * raised by half the descent. With height 40, text bounds 20 high and descent 5.6: 40 - ((40 -
     * 20) / 2) - (5 / 2) = 40 - 10 - 2 = 28, since both divisions are integer. A null paint or
     * empty text gives 0.
     */
    public static float getTextYOffset(String text, TextPaint paint, int height) {
        if (paint == null || TextUtils.isEmpty(text)) {
            return 0.0f;
        }

        // Align the text to be vertically center within the chip.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        int textHeight = rect.bottom - rect.top;
        return height - ((height - textHeight) / HALF_OR_DOUBLE_NUM) - (int) paint.descent() / 2;
    }

    /**
     * Renders a chip into a new ARGB bitmap sized by getWidths and the view's chip height: a
     * rounded rectangle in the chip background color, the contact photo at the right end when
     * getDrawPhotos allows it, and the ellipsized display text starting at the chip padding. If
     * the entry's background drawable is null, nothing is drawn and a transparent bitmap is
     * returned. The passed paint is changed (text size, color, anti-aliasing) and keeps those
     * settings afterwards.
     */
    public static Bitmap createUnselectedChip(RecipientEntry entry,
                                              TextPaint p, boolean leftAlignedText, RecipientEditTextView editTextView) {
        final int height = (int) editTextView.getChipHeight();

        float[] spaceWidth = new float[] {0.0f};
        p.getTextWidths(" ", spaceWidth);
        String displayText = createChipDisplayText(entry);

        float allowedTextWidth;
        float allowedTextWidthWithoutIcons = calculateAvailableWidth(editTextView);
        // Text may use the available width less one chip height for the photo square and one
        // space; for example 552 available, height 40 and a 6-pixel space leave 506.
        allowedTextWidth = allowedTextWidthWithoutIcons - height - spaceWidth[0];

        // ellipsizeText sets the chip font size on the paint, so it must run before getWidths
        // measures the text with that same paint.
        CharSequence ellipsizedText = ellipsizeText(displayText, p, allowedTextWidth, editTextView);
        final boolean drawPhotos = getDrawPhotos(entry, editTextView, entry.getContactId());
        // Photo area width: the full chip height when a photo is drawn, otherwise height / 1.7 cut
        // to int, so 40 gives 23.
        final int width = !drawPhotos ?
                (int) (height / 1.7f) : height;
        final int textWididths = getWidths(p, editTextView, ellipsizedText);
        Bitmap tmpBitmap =
                Bitmap.createBitmap(textWididths, height,
                        Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(tmpBitmap);

        // Only nullness matters here: the drawable chooses between the valid and invalid
        // backgrounds, but drawRoundRect fills with a fixed color resource in either case.
        if (getChipBackground(entry, editTextView) != null) {
            drawRoundRect(p, editTextView, height, textWididths, canvas);
            if (drawPhotos) {
                final Bitmap photo = getBitmap(editTextView, entry);
                if (photo != null) {
                    final Matrix matrix = getMatrix(editTextView, height, width, textWididths,
                            photo);
                    canvas.drawBitmap(photo, matrix, p);
                }
            }
            // Replaces the background color still set on the paint by drawRoundRect before the
            // text is drawn.
            int textColor = editTextView.getContext().getResources()
                    .getColor(R.color.color_foreground, editTextView.getContext().getTheme());
            p.setColor(textColor);
            canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), (float) editTextView.getChipPadding(),
                    getTextYOffset(ellipsizedText.toString(), p, height), p);

        } else {
            com.android.calendar.Log.warning(TAG,
                    "Unable to draw a background for " +
                            "the chips as it was never set");
        }
        return tmpBitmap;
    }

    /**
     * Maps the whole photo onto a box at the right end of the chip, inset by the background
     * drawable's padding: left = chipWidth - photoWidth + padding.left, right = chipWidth -
     * padding.right, with top and bottom inset the same way. For chipWidth 300, photoWidth 40,
     * height 40 and padding 4 on every side the box is (264, 4, 296, 36); FILL stretches the photo
     * without keeping its aspect ratio.
     */
    private static Matrix getMatrix(RecipientEditTextView editTextView, int height, int width, int textWididths, Bitmap photo) {
        final RectF src = new RectF(0, 0, photo.getWidth(), photo.getHeight());
        final Rect bounds = new Rect();
        editTextView.getChipBackground().getPadding(bounds);
        final int left = textWididths - width + bounds.left;
        final int top = bounds.top;
        final int right = textWididths - bounds.right;
        final int bottom = height - bounds.bottom;
        final RectF dst = new RectF(left, top, right, bottom);
        final Matrix matrix = new Matrix();
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        return matrix;
    }

    /**
     * Uses the entry's photo bytes; when they are empty and a thumbnail URI exists, asks a
     * BaseRecipientAdapter to fetch the photo and reads the bytes again. Bytes that are still
     * empty fall back to the view's default contact photo.
     */
    private static Bitmap getBitmap(RecipientEditTextView editTextView, RecipientEntry entry) {
        byte[] photoBytes = entry.getPhotoBytes();
        if (photoBytes.length <= 0 && entry.getPhotoThumbnailUri() != null) {
            ListAdapter adapter = editTextView.getAdapter();
            if (adapter instanceof BaseRecipientAdapter) {
                ((BaseRecipientAdapter) adapter).fetchPhoto(entry, entry.getPhotoThumbnailUri());
                photoBytes = entry.getPhotoBytes();
            }
        }

        if (photoBytes.length > 0) {
            return BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        } else {
            return editTextView.getDefaultContactPhoto();
        }
    }

    /**
     * Chip bitmap width: the floored text width, raised to the minimum chip width scaled by screen
     * density, plus chip padding on both sides. For text 87.6 px, a minimum of 48 at density 2 (96
     * px) and padding 8, the result is 96 + 16 = 112.
     */
    private static int getWidths(TextPaint p, RecipientEditTextView editTextView, CharSequence ellipsizedText) {
        final DisplayMetrics displayMetrics = editTextView.getContext().getResources().getDisplayMetrics();
        final float textWidthsFloat = p.measureText(ellipsizedText, 0, ellipsizedText.length());
        int textWididths = (int) Math.floor(textWidthsFloat);
        final int calulatedMinWidth = (int) (editTextView.getChipMinWidth() * displayMetrics.density);
        if (calulatedMinWidth > textWididths) {
            textWididths = calulatedMinWidth;
        }
        textWididths += editTextView.getChipPadding() * HALF_OR_DOUBLE_NUM;
        return textWididths;
    }

    /**
     * Fills the whole bitmap area with a rounded rectangle in the chips_item_bg color, using the
     * view's chip corner radius for both axes; the paint keeps that color until the text color
     * replaces it.
     */
    private static void drawRoundRect(TextPaint p, RecipientEditTextView editTextView, int height, int textWididths, Canvas canvas) {
        int mChipBackgroundRes = R.color.chips_item_bg;
        int bgColor = editTextView.getResources().getColor(mChipBackgroundRes, editTextView.getContext().getTheme());
        p.setColor(bgColor);
        p.setAntiAlias(true);
        final RectF rect = new RectF(0, 0, textWididths, height);
        canvas.drawRoundRect(rect,
                editTextView.getChipsWidthRadius(),
                editTextView.getChipsWidthRadius(), p);
    }

    /**
     * Photos are drawn only when the view has no HwRecipientEditTextView delegate. Then a
     * phone-query view draws one for any contact id other than -1, while other views also need an
     * id other than -2 and a non-empty display name.
     */
    private static boolean getDrawPhotos(RecipientEntry entry, RecipientEditTextView editTextView, long contactId) {
        boolean drawPhotos = false;
        HwRecipientEditTextView hwDelegate = editTextView.getHwDelegate();
        if (hwDelegate == null) {
            final boolean isNamedContact = contactId != -2L && !TextUtils.isEmpty(entry.getDisplayName());
            if (editTextView.isPhoneQuery() ? contactId != -1L : contactId != -1L && isNamedContact) {
                drawPhotos = true;
            }
        }
        return drawPhotos;
    }

    /**
     * Sets the paint to the chip font size first so the measured width matches what is drawn, then
     * truncates with an ellipsis at the end to fit maxWidth. A non-positive maxWidth is only
     * logged before ellipsizing goes ahead.
     */
    private static CharSequence ellipsizeText(CharSequence text,
                                              TextPaint paint, float maxWidth, RecipientEditTextView editTextView) {
        paint.setTextSize(editTextView.getChipFontSize());
        if (maxWidth <= 0 && Log.isLoggable(TAG, Log.DEBUG)) {
            com.android.calendar.Log.debug(TAG, "Max width is negative: " + maxWidth);
        }
        return TextUtils.ellipsize(text, paint, maxWidth,
                TextUtils.TruncateAt.END);
    }

    /**
     * Width left for chip content: view width minus left and right padding minus chip padding on
     * both sides, e.g. 600 - 16 - 16 - 2 * 8 = 552. A null view gives 0.
     */
    public static float calculateAvailableWidth(RecipientEditTextView editTextView) {
        if (editTextView == null) {
            return 0;
        }
        int left = editTextView.getPaddingLeft();
        int right = editTextView.getPaddingRight();

        return editTextView.getWidth() -
                left - right - editTextView.getChipPadding() * HALF_OR_DOUBLE_NUM;
    }

    /**
     * Chooses the invalid-chip drawable for entries whose isValid() is false.
     */
    private static Drawable getChipBackground(RecipientEntry entry, RecipientEditTextView editTextView) {
        return entry.isValid() ? editTextView.getChipBackground()
                : editTextView.getInvalidChipBackground();
    }

    /**
     * Forwards RecipientEditTextView callbacks to a ChipsStateMachine. Each forwarder copies its
     * arguments into an Object array whose index layout the states read back by position, so any
     * change to an array's order must be mirrored in the matching processMessage code.
     */
    public static class HwRecipientEditTextView {
        private static final String TAG = "HwRecipientEditTextView";
        private final RecipientEditTextView mRecipView;
        private final ChipsStateMachine mChipsStateMachine;

        /**
         * Builds the state machine on the main looper and starts it at once, so messages sent from
         * the view's callbacks are processed on the UI thread in the order they were sent.
         */
        public HwRecipientEditTextView(Context context, RecipientEditTextView recipView) {
            mRecipView = recipView;
            mChipsStateMachine = new ChipsStateMachine(TAG, context.getMainLooper());
            mChipsStateMachine.start();
        }

        /**
         * Delegates to the state machine, which returns false in every state.
         */
        public boolean shouldDisableFilter() {
            return mChipsStateMachine.shouldDisableFilter();
        }

        /**
         * Drops the highlighted copy of a tapped chip from the text, if one is still there.
         */
        public void clearSingleChipsState() {
            mChipsStateMachine.clearSinglePressedChips();
        }

        /**
         * Detaches the view's stored text watcher and clears the reference, so a second call
         * before enableTextWatcher does nothing.
         */
        public void disableTextWatcher() {
            if (mRecipView.getTextWatcher() != null) {
                mRecipView.removeTextChangedListener(mRecipView.getTextWatcher());
                mRecipView.setTextWatcher(null);
            }
        }

        /**
         * Re-attaching is posted to the view's handler rather than done inline, so it happens only
         * after the current text callback and the programmatic edit that triggered it have
         * returned; getHandler() must be non-null, that is, the view must be attached.
         */
        public void enableTextWatcher() {
            mRecipView.getHandler().post(mRecipView.getAddTextWatcher());
        }

        public void onAppend() {
            mChipsStateMachine.sendMessage(ON_APPEND);
        }

        /**
         * Payload {eventBefore, eventAfter, distanceX, distanceY}; DefaultState moves to
         * ScrollState on it. The scroll is always reported as consumed.
         */
        public boolean onScroll(MotionEvent eventBefore, MotionEvent eventAfter, float distanceX,
                                float distanceY) {
            logDebug("Scroll triggered. eventBefore:" + eventBefore + " eventAfter:" + eventAfter);
            Object[] args = new Object[DEFAULT_OBJECT_SIZE];
            args[0] = eventBefore;
            args[1] = eventAfter;
            args[2] = distanceX;
            args[3] = distanceY;
            mChipsStateMachine.sendMessage(ON_SCROLL, args);

            return true;
        }

        /**
         * Only logs; no ON_LONG_PRESS message is sent from here.
         */
        public void onLongPress(MotionEvent event) {
            logDebug("LongPress triggered. " + event);
        }

        /**
         * Payload {event, x, y}; DefaultState uses x and y to find the chip under the finger and,
         * when there is one, enters SingleClickState.
         */
        public void onDown(MotionEvent event) {
            if (event == null) {
                return;
            }
            Object[] args = new Object[DEFAULT_OBJECT_SIZE];
            args[0] = event;
            args[1] = event.getX();
            args[2] = event.getY();
            mChipsStateMachine.sendMessage(ON_DOWN, args);
            logDebug("onDown event " + event.getAction());
        }

        /**
         * Sends {keyCode, event} for every key, then reports ENTER, DPAD_CENTER and TAB as
         * consumed and every other key as not consumed.
         */
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            Object[] args = new Object[DEFAULT_OBJECT_SIZE];
            args[0] = keyCode;
            args[1] = event;
            mChipsStateMachine.sendMessage(ON_KEY_UP, args);
            boolean status;
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    status = true;
                    break;
                }
                default: {
                    status = false;
                    break;
                }
            }
            if (status || keyCode == KeyEvent.KEYCODE_TAB) {
                return true;
            }
            return false;
        }

        /**
         * Handles DEL directly instead of through the state machine: when the character just
         * before the caret is a comma, only that comma is removed and the key is consumed. With
         * the caret at 12 and ',' at 11, [11, 12) is deleted; with the caret at 0, selEnd is -1
         * and nothing happens.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                Editable mText = mRecipView.getText();
                int selEnd = mRecipView.getSelectionStart() - OFFSET_ONE;
                boolean mIsLastCharacterADel = selEnd >= 0 && selEnd < mText.length() ? true : false;

                if (mIsLastCharacterADel && mText.charAt(selEnd) == ',') {
                    mText.delete(selEnd, selEnd + OFFSET_ONE);
                    handled = true;
                }
            }
            return handled;
        }

        /**
         * Payload {event, x, y}. Returns false so the view still runs its own touch handling; a
         * null event instead returns true without sending anything.
         */
        public boolean onTouchEvent(MotionEvent event) {
            if (event == null) {
                return true;
            }
            logDebug(String.format(Locale.ENGLISH, "onTouchEvent: x: %f, y: %f", event.getX(), event.getY())
                    + " action:" + event.getAction());
            Object[] args = new Object[DEFAULT_OBJECT_SIZE];
            args[0] = event;
            args[1] = event.getX();
            args[2] = event.getY();
            mChipsStateMachine.sendMessage(ON_TOUCH, args);
            return false;
        }

        /**
         * The answer depends only on the current state: true in DefaultState or SingleClickState,
         * false in any other state or when no current state is present.
         */
        public boolean onSelectionChanged(int selStart, int selEnd) {
            IState currentState;
            boolean isSelectionChanged;
            Optional state = mChipsStateMachine.getState();
            if (!state.isPresent()) {
                return false;
            }
            currentState = (IState) state.get();
            isSelectionChanged = currentState instanceof ChipsStateMachine.DefaultState ||
                    currentState instanceof ChipsStateMachine.SingleClickState;
            return isSelectionChanged;
        }

        /**
         * Payload {text, start, before, count} in TextWatcher order; the states read before at
         * index 2 and count at index 3.
         */
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            logDebug(String.format("onTextChanged: charSequence: %s start: %d, before:%d, count:%d",
                    charSequence, start, before, count));
            Object[] args = new Object[DEFAULT_OBJECT_SIZE];
            args[0] = charSequence;
            args[1] = start;
            args[2] = before;
            args[3] = count;
            mChipsStateMachine.sendMessage(ON_TEXT_CHANGE, args);
        }

        /**
         * Payload {s, start, count, after, deleted}, where deleted is the single character about
         * to be removed when exactly one character goes away (count - after == 1) and ""
         * otherwise; deleting 'x' at 7 stores s.subSequence(7, 8). A change at start 0 is logged
         * with a stack trace but is still sent.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            logDebug(String.format("beforeTextChanged triggered. s:%s start:%d count:%d after:%d", s, start, count, after));
            if (s == null) {
                return;
            }
            if (start == 0) {
                Exception e = new IllegalArgumentException("beforeTextChanged and start == 0");
                e.fillInStackTrace();
                com.android.calendar.Log.warning(TAG, "Called: " + this, e);
            }
            Object[] args = new Object[OBJECT_EXTEND_SIZE];
            args[0] = s;
            args[1] = start;
            args[2] = count;
            args[3] = after;
            if ((count - after) == DEFAULT_COUNT_NUM) {
                args[4] = s.subSequence(start, start + OFFSET_ONE);
            } else {
                args[4] = "";
            }
            mChipsStateMachine.sendMessage(BEFORE_TEXT_CHANGE, args);
        }

        /**
         * Payload {isFocus, direction, previouslyFocusedRect}; DefaultState expands the view on
         * focus gain and shrinks it on loss.
         */
        public void onFocusChanged(boolean isFocus, int direction, Rect previouslyFocusedRect) {
            logDebug(String.format("onFocusChanged triggered. isFocus:%b direction:%d", isFocus, direction));
            Object[] args = new Object[DEFAULT_OBJECT_SIZE];
            args[0] = isFocus;
            args[1] = direction;
            args[2] = previouslyFocusedRect;
            mChipsStateMachine.sendMessage(ON_FOCUS_CHANGE, args);
        }

        /**
         * One queued import request. It keeps Object identity equality, which the batch removal in
         * executeOnExecutor relies on.
         */
        private static class ContactInfo {
            private final long mContactId;
            private final String mDestination;
            private final int mQueryType;

            private ContactInfo(long contactId, String destination, int queryType) {
                mContactId = contactId;
                mDestination = destination;
                mQueryType = queryType;
            }
        }

        /**
         * State machine driving the chips behaviour of the recipient view.
         */
        private class ChipsStateMachine extends StateMachine {
            private static final String TAG = "ChipsStateMachine";
            private final SingleClickState mSingleClickState = new SingleClickState();
            private final DefaultState mDefaultState = new DefaultState();
            private final RemoveChipByTextChangeState mRemoveChipByTextChangeState =
                    new RemoveChipByTextChangeState();
            private final AppendNewChipState mAppendNewChipState =
                    new AppendNewChipState();
            private final EditExsitingChipState mEditExsitingChipState =
                    new EditExsitingChipState();
            private final ScrollState mScrollState = new ScrollState();
            private final ImportNewChipState mImportNewChipState = new ImportNewChipState();
            /**
             * Chip under the last down or touch-down seen by DefaultState; SingleClickState swaps
             * in its highlighted copy on entry and restores the original through mTempChipHolder,
             * and a chip delete sets it to null.
             */
            private DrawableRecipientChip mCurrentChip;

            /**
             * Registers every other state as a child of mDefaultState and starts there;
             * mEditExsitingChipState is the outer static EditExsitingChipState.
             */
            private ChipsStateMachine(String name, Looper looper) {
                super(name, looper);
                addState(mDefaultState); // mDefaultState is the parent of all other states
                addState(mScrollState, mDefaultState);
                addState(mRemoveChipByTextChangeState, mDefaultState);
                addState(mEditExsitingChipState, mDefaultState);
                addState(mAppendNewChipState, mDefaultState);
                addState(mSingleClickState, mDefaultState);
                addState(mImportNewChipState, mDefaultState);
                setInitialState(mDefaultState);
            }

            private Optional<IState> getState() {
                return getCurrentState();
            }

            private void clearSinglePressedChips() {
                mSingleClickState.clearPressedChips();
            }

            /**
             * Moves just-typed text that landed at the end of the last chip to the end of the
             * field. before and count are the onTextChanged values, so end = start + count -
             * before covers the net inserted characters: start 20, before 0, count 1 moves the
             * single character at 20 to the end and puts the caret after it. The watcher is
             * detached so these two edits are not seen by it.
             */
            private void setChipForLast(int before, int count, int start, CharSequence sequence) {
                disableTextWatcher();
                Editable text = mRecipView.getText();
                int end = start + count - before;
                CharSequence insertion = sequence.subSequence(start, end);
                logDebug(String.format(Locale.ENGLISH, "insertion is %s, length is %d, start:%d, after:%d, before:%d",
                        insertion, end, start, count, before));
                text.delete(start, end); //remove the original text which will cause a chip is selected.
                text.append(insertion);  // insert the new input char
                logDebug(String.format("after append: %s ", text));
                // EditTextView last input index, setting the selected cursor after insert value.
                mRecipView.setSelection(mRecipView.getText().length());

                enableTextWatcher();
            }

            /**
             * Used with a BEFORE_TEXT_CHANGE payload, where index 2 is count and index 3 is after.
             * When exactly one character is about to be deleted and the caret sits inside a chip
             * span, the message is deferred and the machine switches to
             * RemoveChipByTextChangeState so that state can take it.
             */
            private void setInTextChange(Message msg) {
                Object[] o = (Object[]) msg.obj;
                if (o == null || o.length <= OFFSET_THREE || ((int) o[OFFSET_TWO] - (int) o[OFFSET_THREE]) != DEFAULT_COUNT_NUM) {
                    return;
                }
                int selStart = mRecipView.getSelectionStart();
                DrawableRecipientChip[] spans = mRecipView.getSpannable().getSpans(
                        selStart, selStart, DrawableRecipientChip.class);
                if (spans.length > 0) {
                    deferMessage(msg);
                    transitionTo(mRemoveChipByTextChangeState);
                }
            }

            /**
             * Returns false in every state.
             */
            private boolean shouldDisableFilter() {
                return false;
            }

            /*
             * Active while the view is scrolled; returns to the default state on touch up.
             */
            private class ScrollState extends State {

                /**
                 * Hides the cursor while scrolling; DefaultState's touch handling shows it again
                 * when the selection ends at the text end.
                 */
                @Override
                public void enter() {
                    logDebug(getName());
                    mRecipView.setCursorVisible(false);

                }

                /**
                 * Only an ACTION_UP touch ends the scroll; other touches are consumed, and every
                 * other message returns false.
                 */
                @Override
                public boolean processMessage(Message msg) {
                    logDebug("ScrollState processMessage: " + printMessage(msg.what));
                    boolean handle = true;
                    switch (msg.what) {
                        case ON_TOUCH:
                            Object[] o = (Object[]) msg.obj;
                            if (o[0] instanceof MotionEvent) {
                                MotionEvent event = (MotionEvent) o[0];
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    transitionTo(mDefaultState);
                                }
                            }
                            break;
                        default:
                            handle = false;
                            logDebug("Unhandled message " + msg);
                            break;
                    }
                    return handle;
                }

                @Override
                public void exit() {
                }
            }

            /*
             * Removes a whole chip when a character inside it is deleted.
             */
            private class RemoveChipByTextChangeState extends State {
                /**
                 * Net characters removed by the last deleteChip; the ON_TEXT_CHANGE that reports
                 * this same net removal marks the deletion as finished.
                 */
                private int mDeletedCharCount = DEFAULT_MIN_NUM;
                /**
                 * True until a first-round text change has run the chip deletion; set again on
                 * every entry.
                 */
                private boolean mIsFirstRound = false;
                /**
                 * Character captured from beforeTextChanged for a one-character delete, put back
                 * by setToDeleteChips before the whole chip is removed.
                 */
                private CharSequence mDeletedChar = "";

                @Override
                public void enter() {
                    logDebug(getName());
                    mIsFirstRound = true;
                }

                /**
                 * Consumes every message. BEFORE_TEXT_CHANGE only records the deleted character;
                 * ON_TEXT_CHANGE performs the deletion on the first round and watches for its
                 * resulting text change afterwards.
                 */
                @Override
                public boolean processMessage(Message msg) {
                    logDebug("RemoveChipByTextChangeState processMessage: " + printMessage(msg.what));
                    boolean handle = true;
                    Editable editable = mRecipView.getText();
                    switch (msg.what) {
                        case ON_TEXT_CHANGE:
                            setOnTextChanges(msg, editable);
                            break;

                        case BEFORE_TEXT_CHANGE:
                            Object[] o = (Object[]) msg.obj;
                            if (o != null && o.length > LAST_OFFSET) {
                                if (o[LAST_OFFSET] instanceof CharSequence) {
                                    mDeletedChar = (CharSequence) o[LAST_OFFSET];
                                }
                                logDebug(String.format(Locale.ENGLISH, "deletedChar is: %s", mDeletedChar));
                            }
                            break;

                        default:
                            logDebug("ignore message " + msg);
                            break;

                    }
                    return handle;
                }

                /**
                 * The payload here is onTextChanged's {text, start, before, count}, so o[2] - o[3]
                 * is the net number of characters removed. After the first round, a change whose
                 * net removal equals mDeletedCharCount is taken as the one caused by deleteChip:
                 * if deleteChip removed 9 characters, a change with before 9 and count 0 returns
                 * to DefaultState with the caret at the end and the cursor shown. On the first
                 * round, the last token's bounds and the caret go to setToDeleteChips.
                 */
                private void setOnTextChanges(Message msg, Editable editable) {
                    if (!mIsFirstRound) {
                        Object[] o = (Object[]) msg.obj;
                        if (o == null || o.length <= OFFSET_THREE) {
                            return;
                        }
                        if (((int) o[OFFSET_TWO] - (int) o[OFFSET_THREE]) == mDeletedCharCount) {
                            transitionTo(mDefaultState);
                            mRecipView.setSelection(mRecipView.getText().length());
                            mRecipView.setCursorVisible(true);
                        }

                    } else {
                        int lastChipStart = mRecipView.getTokenizer().findTokenStart(editable,
                                editable.length());
                        int lastChipEnd = mRecipView.getTokenizer().findTokenEnd(editable, lastChipStart);
                        int selStart = mRecipView.getSelectionStart();
                        logDebug(String.format(Locale.ENGLISH, "lastChipStart is %d, lastChipEnd is %d, selStart is %d",
                                lastChipStart, lastChipEnd, selStart));
                        setToDeleteChips(editable, lastChipStart, lastChipEnd, selStart);
                    }
                }

                /**
                 * When the caret is inside the last token, or at or before its start while the
                 * token end is positive, the deleted character is restored at the caret, after
                 * first dropping the character just past the token end when one exists, and
                 * deleteChip then runs at the token end. Otherwise deleteChip runs at the caret
                 * and mIsFirstRound stays true. Only the first case ends the first round.
                 */
                private void setToDeleteChips(Editable editable, int lastChipStart, int lastchipEnd, int selStart) {
                    int deletedInsertPos = selStart;
                    if ((selStart > lastChipStart && selStart < lastchipEnd) || (lastchipEnd > 0 && selStart <= lastChipStart)) {
                        if (lastchipEnd < editable.length()) {
                            // drop the character after the last chip before re-inserting the deleted char
                            editable.delete(lastchipEnd, lastchipEnd + OFFSET_ONE);
                        }
                        editable.insert(selStart, mDeletedChar);
                        // A restored comma stretches the chip span found at the old caret to end
                        // just after it, so the comma belongs to that chip; a comma restored at 15
                        // makes the span end at 16.
                        if (mDeletedChar.charAt(0) == ',') {
                            selStart += OFFSET_ONE;
                            if (selStart <= editable.length()) {
                                DrawableRecipientChip chip = findChip(deletedInsertPos, mRecipView);
                                if (chip != null) {
                                    int deletedSpanStart = mRecipView.getChipStart(chip);
                                    int deletedSpanEnd = mRecipView.getChipEnd(chip);
                                    editable.setSpan(chip, deletedSpanStart, selStart,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    logDebug(String.format(Locale.ENGLISH,
                                            "re-setspan. chipStart:%d, chipEnd:%d, selStart:%d",
                                            deletedSpanStart, deletedSpanEnd,
                                            deletedInsertPos));
                                }
                            }
                        }
                        mIsFirstRound = false;
                    } else {
                        lastchipEnd = selStart;
                    }
                    deleteChip(lastchipEnd, editable);
                }

                /**
                 * Removes the chip span found at selStart together with its text: from the start
                 * of the token containing selStart to one past the token end, plus any spaces
                 * after that, clamped to the text length. If the tokenizer gives [0, 7) and a
                 * space sits at 8, endPosition goes 8 then 9, [0, 9) is deleted and
                 * mDeletedCharCount becomes 9. When no chip covers selStart the state returns to
                 * DefaultState.
                 */
                private void deleteChip(int selStart, Editable editable) {

                    DrawableRecipientChip[] chips = mRecipView.getSpannable().getSpans(selStart,
                            selStart, DrawableRecipientChip.class);
                    if (chips.length > 0) {
                        int lastChipStart = mRecipView.getTokenizer().findTokenStart(editable,
                                selStart);
                        int lastChipEnd = mRecipView.getTokenizer().findTokenEnd(editable, lastChipStart);
                        // include the separator following the chip
                        int endPosition = lastChipEnd + OFFSET_ONE;
                        // keep the end position inside the text bounds
                        if (endPosition >= editable.length()) {
                            endPosition = editable.length();
                        }
                        // also delete the spaces following the chip
                        while (endPosition >= 0 && endPosition < editable.length()) {
                            if (editable.charAt(endPosition) == ' ') {
                                endPosition++;
                            } else {
                                break;
                            }
                        }
                        editable.delete(lastChipStart, endPosition); // delete whole the chip span
                        mDeletedCharCount = endPosition - lastChipStart;
                        mRecipView.getSpannable().removeSpan(chips[0]);
                    } else {
                        transitionTo(mDefaultState);
                    }
                }
            }

            /**
             * Handles new input appended after the last chip, e.g. typed or pasted text.
             */
            private class AppendNewChipState extends State {
                /**
                 * Caret position when the state was entered, recorded before the caret is moved to
                 * the end.
                 */
                private int mSelectedPosition = 0;

                /**
                 * Shows the cursor and moves the caret to the end of the text, remembering where
                 * it was first.
                 */
                @Override
                public void enter() {
                    logDebug(getName());
                    mRecipView.setCursorVisible(true);
                    mSelectedPosition = mRecipView.getSelectionStart();
                    mRecipView.setSelection(mRecipView.getText().length());
                }

                /**
                 * The ON_TEXT_CHANGE payload is {text, start, before, count}, so the local after
                 * holds before. For a net insertion whose range is still inside the text, typing
                 * before the last chip goes through setOnTextChange and typing right at the last
                 * chip's end goes through setChipForLast; both move the new characters to the end
                 * of the field.
                 */
                @Override
                public boolean processMessage(Message msg) {
                    boolean handle = true;
                    logDebug("AppendNewChipState processMessage: " + printMessage(msg.what));
                    switch (msg.what) {

                        case BEFORE_TEXT_CHANGE:
                            // a deletion inside a chip hands over to the chip removal state
                            setInTextChange(msg);
                            break;

                        case ON_TEXT_CHANGE:
                            // also let the parent state process the text change
                            handle = false;
                            Object[] args = (Object[]) msg.obj;
                            if (args == null || args.length <= OFFSET_THREE) {
                                break;
                            }
                            int start = (int) args[OFFSET_ONE];
                            int after = (int) args[OFFSET_TWO];
                            int count = (int) args[OFFSET_THREE];
                            DrawableRecipientChip lastChip = mRecipView.getLastChip();
                            if (lastChip == null) {
                                break;
                            }
                            int lastChipStart = mRecipView.getChipStart(lastChip);
                            int lastChipEnd = mRecipView.getChipEnd(lastChip);
                            CharSequence sequence = (CharSequence) args[0];
                            if (after < count
                                    && sequence.length() >= (start + count - after)) {
                                if (start < lastChipStart) {
                                    setOnTextChange(after, count, start, sequence);
                                } else if (start == lastChipEnd) {
                                    setChipForLast(after, count, start, sequence);
                                } else {
                                    com.android.calendar.Log.info(TAG, "processMessage start == lastChipEnd else.");
                                }
                            }
                            break;
                        default:
                            logDebug("default branch: Unhandled message " + msg);
                            handle = false;
                            break;
                    }
                    return handle;
                }

                /**
                 * Acts only when the caret recorded on entry lies inside the current text. It
                 * deletes the net inserted characters [start, start + count - before) and appends
                 * them at the end, so typing "k" at 3 in front of a chip removes it there and adds
                 * it after the last chip. Returns false after moving the text and true when it did
                 * nothing.
                 */
                private boolean setOnTextChange(int after, int count, int start, CharSequence sequence) {
                    if (mSelectedPosition < sequence.length()) {
                        disableTextWatcher();
                        Editable text = mRecipView.getText();
                        int end = count + start - after;
                        CharSequence insertion = sequence.subSequence(start, end);

                        text.delete(start, end);
                        text.append(insertion);
                        // EditTextView last input index,setting the selected cursor after insert value.
                        mRecipView.setSelection(mRecipView.getText().length());
                        enableTextWatcher();
                    } else {
                        return true;
                    }
                    return false;
                }

                /**
                 * Commits pending text through the view's commitDefault when leaving the state.
                 */
                @Override
                public void exit() {
                    mRecipView.commitDefault();
                }
            }

            /**
             * Imports contacts as chips, building the entries in an AsyncTask.
             */
            private class ImportNewChipState extends State {
                /**
                 * mPendingContacts is locked in the handler methods and passed to the AsyncTask as
                 * a copy; the copied contacts are removed only after the results have been appended.
                 */
                private final ArrayList<ContactInfo> mPendingContacts =
                        new ArrayList<>(DEFAULT_ARRAY_LIST_SIZE);
                /**
                 * Number of queued contacts not yet handled: incremented per import message,
                 * decremented by setIsNoChips and zeroed by setNoChipRecipientView. It is read and
                 * changed only from main-thread code: message handling, the handler runnable and
                 * onPostExecute.
                 */
                private int mPendingContactsCount = 0;
                /**
                 * Removed and re-posted on each import message, so a burst of messages arriving
                 * before it runs leads to a single processing pass.
                 */
                private Runnable mHandlePendingContacts = new Runnable() {
                    @Override
                    public void run() {
                        handlePendingContacts();
                    }
                };

                /**
                 * Runs on the AsyncTask worker thread. The cursor is closed in finally whether or
                 * not reading throws; a failed or empty query, or a phone query with no matching
                 * number, yields a fake phone entry built from destination, so every contact
                 * produces an entry.
                 */
                private RecipientEntry constructEntryByContact(long contactId, String destination,
                                                               int queryType) {
                    Cursor cursor = getCursor(contactId, destination, queryType,
                            mRecipView.getContext());
                    RecipientEntry entry = null;
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                entry = getRecipientEntry(
                                        destination, queryType, cursor, mRecipView.getValidator());
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    return (entry == null) ?
                            RecipientEntry.constructFakePhoneEntry(destination, true) : entry;
                }

                /**
                 * Strips every chip span, leaving the underlying text in place.
                 */
                private void convertChipToText() {
                    DrawableRecipientChip[] chips = mRecipView.getAllRecipientChips();
                    for (DrawableRecipientChip chip : chips) {
                        mRecipView.getText().removeSpan(chip);
                    }
                }

                /**
                 * Does nothing until the view has a positive width or while nothing is pending.
                 * With chips enabled and at most 100 pending contacts, starts a background batch
                 * that appends chips later; otherwise turns chips off and appends the destinations
                 * as text. When chips are off the import ends at once: the watcher is restored,
                 * the list cleared and ON_IMPORT_FROM_CONTACT_COMPLETE sent. The watcher is
                 * detached before either path and re-attached by setNoChipRecipientView.
                 */
                private void handlePendingContacts() {
                    try {
                        if (mRecipView.getViewWidth() <= 0) { // chips panel width
                            return;
                        }
                        synchronized (mPendingContacts) {
                            if (mPendingContactsCount <= 0) {
                                return;
                            }
                            logDebug("handlePendingContacts started");
                            disableTextWatcher();
                            if (mRecipView.getIsExistChips()
                                    && mPendingContactsCount <= MAX_CHIPS_PARSED) {
                                logDebug(String.format(Locale.ENGLISH,
                                        "handle %d contacts in batch", mPendingContactsCount));
                                final Editable editable = mRecipView.getText();
                                executeOnExecutor(editable);
                            } else {
                                logDebug("exceeding MAX_CHIPS_PARSED");
                                setIsNoChips();
                            }
                            if (!mRecipView.getIsExistChips()) {
                                setNoChipRecipientView();
                                mPendingContacts.clear();
                                sendMessage(ON_IMPORT_FROM_CONTACT_COMPLETE);
                            }
                            logDebug("handlePendingContacts ended");
                        }
                    } finally {
                        com.android.calendar.Log.warning(TAG, "nothing to do. this method is running finished");
                    }
                }

                private void setIsNoChips() {
                    mRecipView.setIsExistChips(false);
                    convertChipToText();
                    Editable text = mRecipView.getText();
                    final int contactsCount = mPendingContacts.size();
                    StringBuilder sb = new StringBuilder(contactsCount);
                    for (int i = 0; i < contactsCount; i++) {
                        String destination = mPendingContacts.get(i).mDestination;
                        sb.append(destination).append(", ");
                        mPendingContactsCount--;
                    }
                    text.append(sb);
                }

                //un-lock textwatcher
                private void setNoChipRecipientView() {
                    // When contacts were pending, sends APPEND_FINISH to the view's handler before
                    // re-attaching the watcher and zeroing the pending count.
                    if (mPendingContacts.size() > 0) {
                        if (compareContactInfo(mPendingContacts
                                .get(mPendingContacts.size() - 1))) {
                            mRecipView.getHandler().sendEmptyMessage(APPEND_FINISH);
                        }
                    }
                    enableTextWatcher();
                    mPendingContactsCount = 0;
                }

                /**
                 * Hands a copy of the pending list to a serial AsyncTask so the list can keep
                 * growing while the queries run. Back on the main thread, the entries are appended
                 * as chips to the editable captured when the batch started, the import is
                 * finished, and only the copied contacts are removed from the pending list,
                 * matched by identity, so contacts queued in the meantime stay pending.
                 */
                private void executeOnExecutor(Editable editable) {
                    final ArrayList<ContactInfo> batch = new ArrayList<>(mPendingContacts);
                    new AsyncTask<ArrayList<ContactInfo>, Void, ArrayList<RecipientEntry>>() {
                        @Override
                        protected ArrayList<RecipientEntry> doInBackground(
                                ArrayList<ContactInfo>... params) {
                            ArrayList<ContactInfo> contacts = params[0];
                            final ArrayList<RecipientEntry> entries =
                                    new ArrayList<>(DEFAULT_ARRAY_LIST_SIZE);
                            int count = contacts.size();
                            for (int i = 0; i < count; i++) {
                                ContactInfo contact = contacts.get(i);
                                RecipientEntry entry = constructEntryByContact(contact.mContactId,
                                        contact.mDestination, contact.mQueryType);
                                entries.add(entry);
                            }
                            return entries;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<RecipientEntry> entries) {
                            appendChips(editable, entries);
                            setNoChipRecipientView();
                            entries.clear();
                            sendMessage(ON_IMPORT_FROM_CONTACT_COMPLETE);
                            ImportNewChipState.this.mPendingContacts.removeAll(batch);
                        }
                    }.executeOnExecutor(ChipsUtil.getExecutor(), batch);
                }

                /**
                 * Appends the chip text from createChip for each non-null entry, in batch order.
                 */
                private void appendChips(Editable editable, ArrayList<RecipientEntry> entries) {
                    int entryCount = entries.size();
                    for (int i = 0; i < entryCount; i++) {
                        RecipientEntry entry = entries.get(i);
                        if (entry != null) {
                            editable.append(mRecipView.createChip(entry, false));
                        }
                    }
                }

                /**
                 * Commits the view's pending text before the import starts appending.
                 */
                @Override
                public void enter() {
                    logDebug(getName());
                    mRecipView.commitDefault();
                }

                /**
                 * Queues each ON_IMPORT_FROM_CONTACT payload and schedules handlePendingContacts;
                 * params[0] must be a Long and params[2] an Integer, since the casts unbox through
                 * those wrapper types, and a payload with fewer than three items only reschedules.
                 * ON_IMPORT_FROM_CONTACT_COMPLETE returns to DefaultState, and every other message
                 * is deferred until the import has ended.
                 */
                @Override
                public boolean processMessage(Message msg) {
                    logDebug("ImportNewChipState processMessage: " + printMessage(msg.what));
                    boolean handle = true;
                    switch (msg.what) {
                        case ON_IMPORT_FROM_CONTACT_COMPLETE:
                            transitionTo(mDefaultState);
                            break;
                        case ON_IMPORT_FROM_CONTACT:
                            Object[] params = (Object[]) msg.obj;

                            if (params != null && params.length > OFFSET_TWO) {
                                long contactId = (long) params[0];
                                String destination = params[1].toString();
                                int queryType = (int) params[OFFSET_TWO];
                                mPendingContactsCount++;

                                synchronized (mPendingContacts) {
                                    ContactInfo createContactInfo = new ContactInfo(contactId, destination, queryType);
                                    mPendingContacts.add(createContactInfo);
                                }
                            }
                            logDebug("current mPendingContactsCount is " + mPendingContactsCount);
                            if (mPendingContactsCount > 0) {
                                mRecipView.getHandler().removeCallbacks(mHandlePendingContacts);
                                mRecipView.getHandler().post(mHandlePendingContacts);
                            }
                            break;
                        default:
                            logDebug("deferMessage" + msg);
                            deferMessage(msg);
                            break;
                    }
                    return handle;
                }

                /**
                 * Returns whether the given contact exists.
                 *
                 * @param lastContact the last pending contact
                 * @return true if the contact is not null
                 */
                private boolean compareContactInfo(ContactInfo lastContact) {
                    ContactInfo newLastContact = null;
                    if (lastContact != null) {
                        newLastContact = lastContact;
                    }
                    return newLastContact != null;
                }

                @Override
                public void exit() {
                }
            }

            /**
             * Handles a chip being clicked: highlights it and deletes or resets it on the next touch.
             */
            private class SingleClickState extends State {
                // more than this timeout interval, to back to default state
                private static final int TIMEOUT_INTERVAL = 300;

                // chip which selected or unselected state
                private DrawableRecipientChip mHighlightedChip;

                // chip temp,used to restore old mCurrentChip when both mHighlightedChip and
                // mCurrentChip are not the same chip
                private DrawableRecipientChip mTempChipHolder;

                // if timeout to get back to default state
                private Runnable mHandleTimeout = new Runnable() {
                    @Override
                    public void run() {
                        logDebug("Timeout to get back to default state");
                        sendMessage(ON_CLICK_TIME_OUT);
                    }
                };

                /**
                 * Removes the highlighted chip from the view and reports the removal, clears
                 * mCurrentChip if it was that chip, moves a caret left at 0 to the end, then sends
                 * ON_CLICK_TIME_OUT so the state can decide whether to leave.
                 */
                private Runnable mHandleDelete = new Runnable() {
                    @Override
                    public void run() {
                        logDebug("Time to mHandleDelete");
                        mRecipView.removeChip(mHighlightedChip);
                        CalendarReporter.reportRemoveInvitees();
                        if (mCurrentChip == mHighlightedChip) {
                            mCurrentChip = null;
                        }
                        if (mRecipView.getSelectionStart() == 0) {
                            mRecipView.setSelection(mRecipView.getText().length());
                            mRecipView.setCursorVisible(true);
                        }

                        sendMessage(ON_CLICK_TIME_OUT);
                    }
                };

                /**
                 * When the highlight is still marked selected and mCurrentChip is not, removes the
                 * highlight and restores the original chip; any highlight still present afterwards
                 * is then cleared.
                 */
                private Runnable mHandleReset = new Runnable() {
                    @Override
                    public void run() {
                        logDebug("Time to mHandleReset");

                        if (mHighlightedChip != null && mHighlightedChip.getState() == STATE_OF_SELECTED) {
                            // cancel select Chip ,when different one be selected /unselected
                            if (mCurrentChip != null && mCurrentChip.getState() != STATE_OF_SELECTED) {
                                int chipStart = mRecipView.getChipStart(mHighlightedChip);
                                int chipEnd = mRecipView.getChipEnd(mHighlightedChip);
                                removeSpanAndChip(chipStart, chipEnd);
                            }
                        }
                        clearPressedChips();
                    }
                };

                /**
                 * Overlays a freshly built selected chip for mCurrentChip's entry on the same text
                 * range, keeps the original in mTempChipHolder, moves the caret to the end and
                 * arms a 300 ms timeout. If mCurrentChip is no longer in the text (start or end is
                 * -1), nothing is highlighted and only the timeout is armed. Any earlier highlight
                 * is cleared first, and the timeout is removed before posting so at most one is
                 * pending.
                 */
                @Override
                public void enter() {
                    logDebug(getName());
                    mRecipView.setCursorVisible(false);
                    logDebug("SingleClickState enter mHighlightedChip:" + mHighlightedChip);
                    clearPressedChips();
                    int chipStart = mRecipView.getChipStart(mCurrentChip);
                    int chipEnd = mRecipView.getChipEnd(mCurrentChip);
                    if (chipStart != -1 && chipEnd != -1) {
                        mTempChipHolder = mCurrentChip;
                        mCurrentChip =
                                mRecipView.constructChipSpan(mCurrentChip.getEntry(), true, false);
                        if (mCurrentChip != null) {
                            mRecipView.getSpannable().setSpan(mCurrentChip,
                                    chipStart, chipEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mHighlightedChip = mCurrentChip;
                            mHighlightedChip.setState(STATE_OF_SELECTED);
                            mRecipView.setSelection(mRecipView.getSpannable().length());
                        }
                    }

                    mRecipView.getHandler().removeCallbacks(mHandleTimeout);
                    mRecipView.getHandler().postDelayed(mHandleTimeout, TIMEOUT_INTERVAL);
                }

                /**
                 * Removes the highlight span only while it is still in the text; a highlight whose
                 * span is already gone stays referenced.
                 */
                public void clearPressedChips() {

                    if (mHighlightedChip != null) {
                        int start = mRecipView.getChipStart(mHighlightedChip);
                        int end = mRecipView.getChipEnd(mHighlightedChip);
                        if (start != -1 && end != -1) {
                            mRecipView.getSpannable().removeSpan(mHighlightedChip);
                            mHighlightedChip = null;
                        }
                    }
                }

                /**
                 * ON_CLICK_TIME_OUT leaves for DefaultState only when the highlighted chip is no
                 * longer marked selected, and is reported unhandled either way; ON_TOUCH goes to
                 * setOnTouchTransitionTo.
                 */
                @Override
                public boolean processMessage(Message msg) {
                    logDebug("SingleClickState processMessage: " + printMessage(msg.what));
                    boolean handle = true;
                    switch (msg.what) {
                        case ON_CLICK_TIME_OUT:
                            mRecipView.getHandler().removeCallbacks(mHandleTimeout);
                            if (mHighlightedChip != null
                                    && mHighlightedChip.getState() != STATE_OF_SELECTED) {
                                logDebug("SingleClickState ON_CLICK_TIME_OUT: " +
                                        mHighlightedChip + " getState:" + mHighlightedChip.getState());
                                transitionTo(mDefaultState);
                            }
                            handle = false;
                            break;
                        case ON_TOUCH:
                            setOnTouchTransitionTo(msg);
                            break;
                        default:
                            logDebug("Unhandled message " + msg);
                            handle = false;
                            break;
                    }
                    return handle;
                }

                // distinguish select a normal char,and select a chip for actual condition
                // chips can be canceled select status
                private void setOnTouchTransitionTo(Message msg) {
                    // Acts only on ACTION_UP with x and y present in the payload. A release over
                    // no chip cancels the timeout and returns to DefaultState. Over a chip, the
                    // tap's pixel x is compared with the chip's on-screen extent, using hEnd as
                    // the x of the chip's first character and the chip bounds' right edge as its
                    // width, in handleClickInArabic for Arabic and handleClick otherwise.
                    logDebug(" SingleClickState ON_TOUCH:" + mHighlightedChip);
                    if (mHighlightedChip == null) {
                        return;
                    }
                    Object[] o = (Object[]) msg.obj;
                    if (o == null || o.length <= 0) {
                        return;
                    }
                    Object eventObject = o[0];
                    if (!(eventObject instanceof MotionEvent)) {
                        com.android.calendar.Log.error(TAG, "setOnTouchTransitionTo eventObject is not MotionEvent");
                        return;
                    }
                    if (((MotionEvent) eventObject).getAction() == MotionEvent.ACTION_UP
                            && o.length > OFFSET_TWO) {
                        float x = (float) o[OFFSET_ONE];
                        float y = (float) o[OFFSET_TWO];
                        int offset = mRecipView.getOffsetForPosition(x, y);
                        DrawableRecipientChip currentClickedChip = findChip(offset, mRecipView);
                        if (currentClickedChip == null) {
                            mRecipView.getHandler().removeCallbacks(mHandleTimeout);
                            transitionTo(mDefaultState);

                        } else {
                            // From here on offset holds a pixel x, not a text offset.
                            offset = (int) x; // get the click point for delete x=point selected
                            int hStart = mRecipView.getChipStart(currentClickedChip);
                            int hEnd = (int) mRecipView.getLayout().getPrimaryHorizontal(hStart);
                            // meaning the chip width
                            int chipWid = currentClickedChip.getBounds().right;
                            if (Utils.isArabicLanguage()) {
                                handleClickInArabic(offset, hEnd, chipWid, currentClickedChip);
                            } else {
                                handleClick(offset, hEnd, chipWid, currentClickedChip);
                            }

                        }
                    }
                }

                // deletes or resets the clicked chip for the right-to-left Arabic layout
                private void handleClickInArabic(int offset, int hEnd, int chipWid, DrawableRecipientChip currentClickedChip) {
                    // The chip is taken to extend left from hEnd; only a tap between hEnd -
                    // chipWid - chipHeight and hEnd on the highlighted chip or its original
                    // counts. Taps right of leftPos plus half the delete icon's right bound reset
                    // the highlight, other taps in range delete the chip, each after 100 ms. With
                    // hEnd 500, chipWid 200 and icon right 40, leftPos is 300 and deletPos 320: x
                    // 310 deletes, x 400 resets. Any other tap cancels and returns to
                    // DefaultState.
                    if (offset <= hEnd && offset >= (hEnd - chipWid) - mRecipView.getChipHeight()
                            && (currentClickedChip == mTempChipHolder || currentClickedChip == mHighlightedChip)) {
                        int leftPos = hEnd - chipWid;
                        int rectWid = mRecipView.getChipDelete().getDirtyBounds().right;
                        int deletPos = leftPos + rectWid / HALF_OR_DOUBLE_NUM;
                        if (mRecipView.getChipDelete() != null && offset > deletPos) {
                            // when cur chip != mHighlightedChip, markup high chip
                            mRecipView.getHandler().removeCallbacks(mHandleTimeout);
                            mRecipView.getHandler().postDelayed(mHandleReset, DELAY_TIMES);
                        } else {
                            com.android.calendar.Log.debug(TAG, "deleteChip!");
                            mRecipView.getHandler().removeCallbacks(mHandleTimeout);
                            mRecipView.getHandler().postDelayed(mHandleDelete, DELAY_TIMES);
                        }
                    } else {
                        cancelDeletion();
                    }
                }

                /**
                 * The chip extends right from hEnd; only a tap between hEnd and hEnd + chipWid +
                 * chipHeight on the highlighted chip or its original counts. deletPos is hEnd plus
                 * the delete icon's left bound: taps left of it reset after 100 ms, taps at or
                 * past it delete after 100 ms. With hEnd 100 and icon left 170, deletPos is 270,
                 * so x 150 resets and x 280 deletes. Any other tap cancels and returns to
                 * DefaultState.
                 */
                private void handleClick(int offset, int hEnd, int chipWid, DrawableRecipientChip currentClickedChip) {
                    if (offset >= hEnd && offset <= ((hEnd + chipWid) + mRecipView.getChipHeight())
                            && (currentClickedChip == mTempChipHolder || currentClickedChip == mHighlightedChip)) {

                        int rectLeftPos = mRecipView.getChipDelete().getDirtyBounds().left;
                        int deletPos = hEnd + rectLeftPos;
                        // when cur chip != mHighlightedChip, markup high chip
                        if (mRecipView.getChipDelete() != null && offset < deletPos) {
                            mRecipView.getHandler().removeCallbacks(mHandleTimeout);
                            mRecipView.getHandler().postDelayed(mHandleReset, DELAY_TIMES);
                        } else {
                            com.android.calendar.Log.debug(TAG, "deleteChip!");
                            mRecipView.getHandler().removeCallbacks(mHandleTimeout);
                            mRecipView.getHandler().postDelayed(mHandleDelete, DELAY_TIMES);
                        }
                    } else {
                        cancelDeletion();
                    }
                }

                /**
                 * Drops the pending timeout before leaving, so it cannot post ON_CLICK_TIME_OUT
                 * after DefaultState has taken over.
                 */
                private void cancelDeletion() {
                    mRecipView.getHandler().removeCallbacks(mHandleTimeout);
                    transitionTo(mDefaultState);
                }

                /**
                 * When leaving with a highlight no longer marked selected, cancels a pending
                 * delete and removes the highlight, restoring mCurrentChip to the original chip; a
                 * highlight still marked selected stays in the text.
                 */
                @Override
                public void exit() {
                    if (mHighlightedChip != null
                            && mHighlightedChip.getState() != STATE_OF_SELECTED) {
                        mRecipView.getHandler().removeCallbacks(mHandleDelete);
                        removeSpanAndChip(mRecipView.getChipStart(mHighlightedChip),
                                mRecipView.getChipEnd(mHighlightedChip));
                    }
                }

                // removes the highlighted chip span and restores the previous current chip
                private void removeSpanAndChip(int hStart, int hEnd) {
                    // Positions of -1 mean the highlight span is not in the text, and then nothing
                    // changes.
                    if (hStart == -1 || hEnd == -1) {
                        return;
                    }
                    mRecipView.getSpannable().removeSpan(mHighlightedChip);
                    mCurrentChip = mTempChipHolder;
                    mHighlightedChip = null;
                }
            }

            /**
             * <br>handling when the user has not selected any chips.
             * <br>most of operations in this State is Logical;
             */
            private class DefaultState extends State {
                @Override
                public void enter() {
                    logDebug(getName());
                }

                /**
                 * A down on a chip enters SingleClickState, a scroll enters ScrollState, ON_APPEND
                 * enters AppendNewChipState, ON_IMPORT_FROM_CONTACT enters ImportNewChipState and
                 * defers the message to it, and ON_LONG_PRESS with a current chip enters
                 * EditExsitingChipState. ON_KEY_UP is consumed without action, and unknown codes
                 * return false.
                 */
                @Override
                public boolean processMessage(Message msg) {
                    logDebug("DefaultState processMessage: " + printMessage(msg.what));
                    boolean handle = true;
                    switch (msg.what) {
                        case ON_DOWN:
                            processMsgOnDown(msg);
                            break;
                        case ON_TOUCH:
                            processMsgOnTouch(msg);
                            break;
                        case BEFORE_TEXT_CHANGE:
                            processMsgBeforeTextChange(msg);
                            break;
                        case ON_TEXT_CHANGE:
                            processOnTextChange(msg);
                            break;
                        case ON_FOCUS_CHANGE:
                            processMsgOnFocusChange(msg);
                            break;
                        case ON_LONG_PRESS:
                            if (mCurrentChip != null) {
                                transitionTo(mEditExsitingChipState);
                            }
                            break;
                        case ON_SCROLL:
                            transitionTo(mScrollState);
                            break;
                        case ON_IMPORT_FROM_CONTACT:
                            transitionTo(mImportNewChipState);
                            deferMessage(msg); // defer the message to import state
                            break;
                        case ON_APPEND:
                            transitionTo(mAppendNewChipState);
                            break;
                        case ON_KEY_UP:
                            break;
                        default:
                            logDebug("DefaultState Unhandled message " + msg);
                            handle = false;
                            break;
                    }
                    return handle;
                }

                /**
                 * Payload {event, x, y}: the touch point becomes a text offset, clamped by
                 * putOffsetInRange, and the chip covering it becomes mCurrentChip. A miss clears
                 * any leftover highlight instead of switching state.
                 */
                private void processMsgOnDown(Message msg) {
                    Object[] o = (Object[]) msg.obj;
                    if (o == null || o.length <= OFFSET_TWO) {
                        return;
                    }

                    float x = (float) o[OFFSET_ONE];
                    float y = (float) o[OFFSET_TWO];
                    int offset = mRecipView.getOffsetForPosition(x, y);

                    offset = mRecipView.putOffsetInRange(offset);
                    mCurrentChip = findChip(offset, mRecipView);
                    if (mCurrentChip != null) {
                        transitionTo(mSingleClickState);
                    } else {
                        mSingleClickState.clearPressedChips();
                    }
                }

                /**
                 * With the {text, start, before, count} payload the local start holds before, so
                 * count > start means the change added characters. On every such insertion any
                 * highlight is cleared, and if the selected chip is a generated contact and the
                 * text ends in a commit character, the view commits it first.
                 */
                private void processOnTextChange(Message msg) {
                    Object[] args = (Object[]) msg.obj;
                    if (args == null || args.length <= OFFSET_THREE) {
                        return;
                    }
                    CharSequence textCharSequence = (CharSequence) args[0];
                    int start = (int) args[OFFSET_TWO];
                    int count = (int) args[OFFSET_THREE];
                    if (count > start) {
                        DrawableRecipientChip lastChip = mRecipView.getSelectedChip();
                        if (lastChip != null && mRecipView.isGeneratedContact(lastChip) &&
                                mRecipView.lastCharacterIsCommitCharacter(textCharSequence)) {
                            mRecipView.commitByCharacter();
                        }
                        mSingleClickState.clearPressedChips();
                    }
                }

                /**
                 * This payload holds count at index 2 and after at index 3, the reverse of the
                 * local names. One character about to be added enters AppendNewChipState; one
                 * about to be removed while the caret is inside a chip span defers the message and
                 * enters RemoveChipByTextChangeState; other sizes are only logged.
                 */
                private void processMsgBeforeTextChange(Message msg) {
                    Object[] o = (Object[]) msg.obj;
                    if (o == null || o.length <= OFFSET_THREE) {
                        return;
                    }
                    int after = (int) o[OFFSET_TWO];
                    int count = (int) o[OFFSET_THREE];
                    if ((count - after) == DEFAULT_COUNT_NUM) {
                        transitionTo(mAppendNewChipState);
                    } else if ((after - count) == DEFAULT_COUNT_NUM) {
                        int selStart = mRecipView.getSelectionStart();
                        DrawableRecipientChip[] spans = mRecipView.getSpannable().getSpans(
                                selStart, selStart, DrawableRecipientChip.class);
                        if (spans.length > 0) {
                            deferMessage(msg);
                            transitionTo(mRemoveChipByTextChangeState);
                        }
                    } else {
                        com.android.calendar.Log.info(TAG, "processMsgBeforeTextChange (after - count) == DEFAULT_COUNT_NUM else.");
                    }

                }

                /**
                 * Records the chip under a touch-down without changing state, which is the chip a
                 * long press would act on; the cast requires o[0] to be a MotionEvent. Any touch
                 * shows the cursor again when the selection ends at the text end, undoing the
                 * hiding done by ScrollState and SingleClickState.
                 */
                private void processMsgOnTouch(Message msg) {
                    Object[] o = (Object[]) msg.obj;
                    if (o == null || o.length <= 0) {
                        return;
                    }

                    // only save the chip when down position,no modify status
                    if (((MotionEvent) o[0]).getAction() == MotionEvent.ACTION_DOWN
                            && o.length > OFFSET_TWO) {
                        float x = (float) o[OFFSET_ONE];
                        float y = (float) o[OFFSET_TWO];
                        int offset = mRecipView.getOffsetForPosition(x, y);
                        offset = mRecipView.putOffsetInRange(offset);
                        mCurrentChip = findChip(offset, mRecipView);
                    }
                    // show the cursor when the selection is at the end of the text
                    if (mRecipView.getText().length() == mRecipView.getSelectionEnd()) {
                        mRecipView.setCursorVisible(true);
                    }
                }

                /**
                 * o[0] must be a Boolean. While the view reports a cancel task, focus changes
                 * neither expand nor shrink it.
                 */
                private void processMsgOnFocusChange(Message msg) {
                    Object[] o = (Object[]) msg.obj;
                    boolean isFocus = (boolean) o[0];
                    if (mRecipView.getCancelTask()) {
                        // under cancel task no expand or shrink, just return
                    } else {
                        if (isFocus) {
                            mRecipView.expand();
                        } else {
                            mRecipView.shrink();
                        }
                    }
                }

                @Override
                public void exit() {
                    // do nothing
                }
            }
        }
    }

    public interface DuplicateChipWatcher {
        boolean invalidRecipient(CharSequence sequence, boolean isExsitingChip);

        boolean compareRecipient(CharSequence sequence, CharSequence address, boolean isRemove);

        void onRemovedDuplicateChip();
    }

    /**
     * Drag shadow that draws the chip itself, as large as the chip's bounds and held at their
     * center. A null chip draws nothing and leaves the size and touch point as passed in.
     */
    public static final class RecipientChipShadow extends View.DragShadowBuilder {
        private final DrawableRecipientChip mChip;

        /**
         * Constructs a RecipientChipShadow for the specified chip
         *
         * @param chip the chip to draw as drag shadow
         */
        public RecipientChipShadow(DrawableRecipientChip chip) {
            mChip = chip;
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            if (mChip != null) {
                mChip.draw(canvas);
            }
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize,
                                           Point outShadowTouchPoint) {
            if (mChip != null) {
                final Rect bounds = mChip.getBounds();
                final int width = bounds.width();
                final int height = bounds.height();
                outShadowSize.set(width, height);
                outShadowTouchPoint.set(bounds.centerX(), bounds.centerY());
            }
        }
    }

    /**
     * Handles the case where an existing chip is edited; does nothing for now.
     */
    private static class EditExsitingChipState extends State {
        @Override
        public void enter() {
            logDebug(getName());
        }

        /**
         * Consumes every message after logging it.
         */
        @Override
        public boolean processMessage(Message msg) {
            logDebug("EditExsitingChipState processMessage: " + printMessage(msg.what));
            return true;
        }

        @Override
        public void exit() {
        }
    }
}
