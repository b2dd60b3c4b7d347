/*
 * A multi-recipient autocomplete text field that turns typed, pasted, appended or dropdown-picked
 * tokens into image spans ("chips") drawn as bitmaps, and keeps those spans in step with the text.
 * Appended text is queued in mPendingChips and counted in mPendingChipsCount, then turned into
 * chips on the handler by handlePendingChips once the view has a width. Typing is watched by
 * RecipientTextWatcher, which commits a token on comma or semicolon, or on a space after a valid
 * address. Chips built from raw text carry generated entries, and RecipientReplacementTask or
 * IndividualReplacementTask look up contact matches and swap better entries in on the main thread.
 * Beyond CHIP_LIMIT chips, shrink collapses the rest under one "more" span and parks the hidden
 * chips in mRemovedSpans until expand puts them back. When mHwDelegate is set, many touch, key,
 * focus and text callbacks go to it first and some default handling is skipped.
 */
package com.android.calendar.chips;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.style.ImageSpan;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.chips.recipientchip.DrawableRecipientChip;
import com.android.calendar.chips.recipientchip.InvisibleRecipientChip;
import com.android.calendar.chips.recipientchip.VisibleRecipientChip;
import com.android.calendar.event.RecipientsEditor;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.leak.LeakOptimizeHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

/**
 * The view serves as its own listener for item clicks, the text action mode, gestures, the copy
 * dialog's dismiss and button click, editor actions, and the adapter's updateListPopupWindow
 * callback, so these paths all share the fields below.
 */
public class RecipientEditTextView extends MultiAutoCompleteTextView implements AdapterView.OnItemClickListener,
        ActionMode.Callback, RecipientAlternatesAdapter.OnCheckedItemChangedListener,
        GestureDetector.OnGestureListener, DialogInterface.OnDismissListener, View.OnClickListener,
        TextView.OnEditorActionListener, BaseRecipientAdapter.Callback {
    /**
     * Divisor applied to the chip height to size the delete icon and the RTL text shift; for
     * example, a 34 px chip height gives a 20 px icon (34 / 1.7).
     */
    public static final float CHIPS_WIDTH_RADIO = 1.7f;
    /**
     * Once the text holds this many visible chip spans, showMaxLimitRecipientsToast shows a toast
     * and both manual commits and dropdown picks stop adding chips.
     */
    public static final int MAX_CHIPS_PARSED = 500;

    private static final String TAG = "RecipientEditTextView";

    // Message types handled by the popup window handler.
    private static int DISMISS_TYPE = 1671672458;
    /**
     * Message codes for PopupWindowHandler; DISMISS_TYPE dismisses the popup passed in
     * message.obj, and APPEND_FINISH is accepted but does nothing.
     */
    private static int APPEND_FINISH = 935455064;

    public static final char COMMIT_CHAR_SEMICOLON = ';';
    public static final char COMMIT_CHAR_COMMA = ',';
    public static final char COMMIT_CHAR_SPACE = ' ';
    public static final char SEP_CHAR_ANGLE_BRACKETS = '<';

    /**
     * Matches an optional "+" country prefix, an optional parenthesised area code, then a run of
     * digits with dash, space or dot separators that starts and ends with a digit.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile(
            "(\\+[0-9]+[\\- \\.]* )?(1?[ ]* \\([0-9]+\\)[\\- \\.]* )?([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])");
    /**
     * The separator is ", ". append adds it when missing and setCount splits on it, so every
     * queued entry ends with ", ".
     */
    public static final String SEPARATOR = String.valueOf(COMMIT_CHAR_COMMA) + " ";

    /**
     * Used as 2, both to double the line spacing in the alternates popup offset and to halve the
     * line descent in the more span.
     */
    private static final int NUM_OF_DOUBLE_OR_HALF = 2;
    /**
     * Contact id that shrink uses when no chip is selected, so isCleanSelectedChipClear sees
     * "nothing selected".
     */
    private static final int DEFAULT_INVALID_NUM = -1;
    /**
     * onTextChanged treats before - count == 1 as a single deleted character.
     */
    private static final int DEFAULT_OFFSET_OF_START = 1;
    /**
     * Milliseconds to wait before the alternates popup is dismissed after an alternate is picked.
     */
    private static final int DISMISS_DELAY = 300;
    private static final int DEFAULT_CHIP_MIN_WIDTH = 10;
    private static final int DEFAULT_CHIPS_WIDTH_RADIUS = 92;
    private static final int DEFAULT_ARRAY_LIST_SIZE = 10;
    private static final int PADDING_IN_DIP = 16;
    private static final float DEFAULT_MIN_FLOAT_NUM = 0.0f;
    /**
     * In left-to-right layouts the delete icon's inset from the chip edge is the chip padding
     * divided by this value; for example, 12 px padding gives a 10 px inset.
     */
    private static final float DEFAULT_FLOAT_NUM = 1.2f;
    private static final float DEFAULT_FLOAT_POINT_NUM = 0.5f;

    /**
     * Maximum line count read from resources; createMoreChip raises the view's max lines above it
     * when the collapsed text still wraps further.
     */
    private int mMaxLines;

    /**
     * Chip bitmap height in pixels; it also drives the delete icon size, the popup vertical
     * offsets and the scroll offset in scrollBottomIntoView.
     */
    private float mChipHeight;
    private float mChipFontSize;
    private float mLineSpacingExtra;

    private int mActionBarHeight;

    private Drawable mChipBackgroundPressed;
    private Drawable mInvalidChipBackground;
    private Bitmap mDefaultContactPhoto;
    private int mChipPadding;
    /**
     * Lock held by handlePendingChips while it rebuilds chips and resets the pending queue.
     */
    private final Object mContactInfoLock = new Object();

    /**
     * Stays -1 until initParameter installs the default alternate-item layout used by the
     * single-address popup.
     */
    private int mAlternatesLayout = -1;

    private GestureDetector mGestureDetector;
    private ListPopupWindow mAlternatesPopup;
    private ListPopupWindow mAddressPopup;
    private Dialog mCopyDialog;

    private Handler mHandler;

    private Tokenizer mTokenizer;
    private Validator mValidator;

    /**
     * At most one chip is selected at a time. selectChip returns a newly drawn pressed span, so
     * this refers to that replacement span and not to the span the user tapped.
     */
    private DrawableRecipientChip mSelectedChip;

    /**
     * Chips created from queued text whose entries still need a contact lookup. Replacement tasks
     * consume the list, and it is set to null once handed off.
     */
    private ArrayList<DrawableRecipientChip> mTemporaryRecipients;
    private ArrayList<DrawableRecipientChip> mRemovedSpans;

    /**
     * Strings each ending with ", ", in append order; setNewChips consumes them and
     * handlePendingChips clears them.
     */
    private final ArrayList<String> mPendingChips = new ArrayList<String>(DEFAULT_ARRAY_LIST_SIZE);
    private ImageSpan mMoreChip;
    private TextView mMoreItem;
    /**
     * Reattaches a fresh watcher only when none is attached. Bulk edits remove the watcher and
     * post this runnable, so the watcher is back only after those edits have run.
     */
    private final Runnable mAddTextWatcher = new Runnable() {@Override
        public void run() {
        if (mTextWatcher == null) {
            mTextWatcher = new RecipientTextWatcher();
            addTextChangedListener(mTextWatcher);
        }
    }};
    /**
     * False until the first setNewChips pass, which rebuilds the whole text with setText; later
     * passes set spans directly on the existing text.
     */
    private boolean isInitialed = false;

    private int mSelectedTextColor = Color.WHITE;
    private int mChipMinWidth = DEFAULT_CHIP_MIN_WIDTH;
    private TextWatcher mTextWatcher;
    /**
     * The ancestor search for a ScrollView in onSizeChanged runs only once, even when it finds
     * none.
     */
    private boolean mIsTriedGettingScrollView;

    private Drawable mChipBackground = null;

    /**
     * Non-null while the copy dialog is up. isChipSelected ignores taps on chips during that time,
     * and onDismiss clears it.
     */
    private String mCopyAddress;
    /**
     * The per-chip lookup task that RecipientReplacementTask cancels before starting its own full
     * lookup.
     */
    private IndividualReplacementTask mIndividualReplacements;

    private ScrollView mScrollView;
    private Drawable mChipDelete = null;

    /**
     * Alternate position reported by onCheckedItemChanged before the popup's list existed; -1
     * means none pending.
     */
    private int mCheckedItem;
    /**
     * Guards the popup and dialog code in async completions, so they do nothing once the view has
     * left its window.
     */
    private boolean mIsAttachedToWindow;
    /**
     * Count of queued strings not yet turned into chips. While it is positive, sanitizeEnd and
     * sanitizeBetween do nothing and the text watcher ignores edits.
     */
    private int mPendingChipsCount = 0;
    /**
     * False once more than CHIP_LIMIT entries are queued. From then on no chip spans are built,
     * alreadyHasChip reports every range as taken, and collapsing uses plain-text tokens. Emptying
     * the text sets it back to true.
     */
    private boolean mIsExistChips = true;

    /**
     * When false, shrink keeps every chip visible, expand leaves max lines alone, and
     * scrollBottomIntoView does nothing.
     */
    private boolean mIsShouldShrink = true;
    /**
     * Set by clear(); while true, expand returns early and RecipientReplacementTask.onPreExecute
     * skips its redraw.
     */
    private boolean mIsCancelTask = false;
    /**
     * One-shot flag from containRecipient(CharSequence, int) meaning the only duplicate found is
     * the chip at the same start. processCommonChips consumes it and returns without building a
     * chip.
     */
    private boolean mIsSameChip = false;
    private int mChipsWidthRadius = DEFAULT_CHIPS_WIDTH_RADIUS;
    /**
     * Created only by the four-argument constructor; with the two-argument constructor it stays
     * null and every default path runs.
     */
    private ChipsUtil.HwRecipientEditTextView mHwDelegate;

    /**
     * Measurements are loaded first, then the popups, the copy dialog, the handler, the watcher
     * and the gesture detector are built and the view registers itself as their listener.
     */
    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.info(TAG, "create RecipientEditTextView1");
        setChipDimensions(context, attrs);
        mAlternatesPopup = new ListPopupWindow(context);
        mAddressPopup = new ListPopupWindow(context);
        mCopyDialog = new Dialog(context);
        // The custom-title feature is requested before any content is set on the dialog;
        // showCopyDialog later fills the title layout.
        mCopyDialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // On an alternate pick, the selected chip is rebuilt from the picked entry, and the popup
        // is dismissed through a delayed handler message rather than at once.
        mAlternatesListener = new AdapterView.OnItemClickListener() {@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the listener first makes further taps in the still-visible popup do
                // nothing until it is dismissed.
                mAlternatesPopup.setOnItemClickListener(null);
                replaceChip(mSelectedChip, ((RecipientAlternatesAdapter) parent.getAdapter()).getRecipientEntry(position));
                Message message = Message.obtain(mHandler, DISMISS_TYPE);
                message.obj = mAlternatesPopup;
                mHandler.sendMessageDelayed(message, DISMISS_DELAY);
                clearComposingText();
            }};

        // Adds the no-suggestions flag to the existing input type, so the keyboard offers no word
        // suggestions while addresses are typed.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setOnItemClickListener(this);
        setCustomSelectionActionModeCallback(this);
        // Popup dismissal messages and every posted runnable in this class run on this handler.
        mHandler = new PopupWindowHandler(this);

        // A watcher is attached from the start; code that removes it later relies on
        // mAddTextWatcher to put a new one back.
        mTextWatcher = new RecipientTextWatcher();
        addTextChangedListener(mTextWatcher);

        mGestureDetector = new GestureDetector(context, this);

        setOnEditorActionListener(this);
    }

    /**
     * Runs the two-argument constructor first, so initParameter has already set defaults; this
     * constructor then replaces the chip backgrounds with the bubble drawables and sets the
     * adapter's static image and result-count switches.
     */
    public RecipientEditTextView(Context context, AttributeSet attrs,
                                 boolean isCanShowImage, boolean isResultCountLimit) {
        this(context, attrs);
        Log.info(TAG, "create RecipientEditTextView");
        BaseRecipientAdapter.disableImageView(isCanShowImage);
        BaseRecipientAdapter.disableResultCountLimit(isResultCountLimit);
        mHwDelegate = new ChipsUtil.HwRecipientEditTextView(context, this);
        Resources resources = context.getResources();
        mChipBackground = resources.getDrawable(R.drawable.new_bubble_default);
        mChipBackgroundPressed = resources.getDrawable(R.drawable.new_bubble_press);
        // Reads the base class's private dropdown popup by reflection. If found, its inner
        // PopupWindow is swapped for one set to INPUT_METHOD_NEEDED, so the dropdown keeps working
        // alongside the soft keyboard.
        mAttendPopWindow = (ListPopupWindow) HwUtils.getField(this,
                AutoCompleteTextView.class, "mPopup");
        if (mAttendPopWindow != null) {
            PopupWindow popupWindow = new PopupWindow(context, attrs);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            HwUtils.setField(mAttendPopWindow, ListPopupWindow.class,
                    "mPopup", popupWindow);
        }
        // Minimum chip width, exposed through getChipMinWidth.
        mChipMinWidth = resources.getDimensionPixelOffset(R.dimen.chips_min_width);
        // Text colour used when drawing the selected chip's label.
        mSelectedTextColor = context.getResources().getColor(R.color.color_foreground,
                context.getTheme());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.info(TAG, "onDetachedFromWindow");
        mIsAttachedToWindow = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.info(TAG, "onAttachedToWindow");
        mIsAttachedToWindow = true;
    }

    /**
     * The keyboard's Done action goes through the same chain as Enter in onKeyDown.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            return getConditionValue();
        }
        return false;
    }

    /**
     * Tries three steps in order: commit the token at the cursor, else unselect the selected chip,
     * else move focus to the next view. It returns true as soon as one step takes the action.
     */
    private boolean getConditionValue() {
        if (commitDefault()) {
            return true;
        }

        if (mSelectedChip != null) {
            clearSelectedChip();
            return true;
        }

        if (isFocusNext()) {
            return true;
        }

        return false;
    }

    /**
     * Whatever the caller asked for, the keyboard gets a Done action labelled with R.string.done,
     * and the no-enter flag is cleared so the action key is shown.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        int imeActions = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        // Any requested action that shares a bit with IME_ACTION_DONE is swapped out; for example,
        // IME_ACTION_NEXT (5) & IME_ACTION_DONE (6) is 4, so NEXT becomes DONE.
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // XOR clears exactly the action bits, because imeActions was masked out of imeOptions.
            editorInfo.imeOptions ^= imeActions;
            editorInfo.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        editorInfo.actionId = EditorInfo.IME_ACTION_DONE;
        editorInfo.actionLabel = getContext().getString(R.string.done);
        return connection;
    }

    /**
     * Returns the chip that comes last in the text by span start, or null when there are no chips.
     */
    public DrawableRecipientChip getLastChip() {
        DrawableRecipientChip[] chips = getSortedRecipients();
        DrawableRecipientChip last = null;
        if (chips != null && chips.length > 0) {
            last = chips[chips.length - 1];
        }
        return last;
    }

    public Drawable getChipDelete() {
        return mChipDelete;
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        // When selection changes, see if it is inside the chips area.
        // If so, move the cursor back after the chips again.
        DrawableRecipientChip last = getLastChip();
        // Moves a collapsed cursor that lands inside or before the last chip to just past that
        // chip's trailing character; for example, a last chip ending at 20 in 25 characters of
        // text puts the cursor at 21.
        int lastEnd = getSpannable().getSpanEnd(last);
        boolean isInRecipient = last != null && start < lastEnd;
        if (isInRecipient && !hasSelection()) {
            int length = getText().length();
            setSelection((lastEnd + 1 < length)
                    ? (lastEnd + 1) : length);
        }
        // The delegate may consume the change, in which case the base class never sees it.
        if (mHwDelegate != null && mHwDelegate.onSelectionChanged(start, end)) {
            return;
        }

        super.onSelectionChanged(start, end);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Keep the current text instead of the saved state.
        if (!TextUtils.isEmpty(getText())) {
            super.onRestoreInstanceState(null);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Hidden chips are reattached and any selected chip is drawn unpressed before the base class
     * saves its state.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        if (mRemovedSpans != null && mRemovedSpans.size() > 0) {
            expand();
        }
        clearSelectedChip();
        return super.onSaveInstanceState();
    }

    /**
     * Left empty so that picking from the dropdown does not rewrite the text through the base
     * class; onItemClick and submitItemAtPosition build the chip instead.
     */
    @Override
    protected void replaceText(CharSequence text) {}

    /**
     * Appends text with the watcher detached, makes sure it ends with the separator, queues each
     * complete entry, then schedules chip creation and re-adds the watcher through the handler.
     */
    @Override
    public void append(CharSequence text, int start, int end) {
        if (null != mHwDelegate) {
            mHwDelegate.onAppend();
        }
        // We don't care about watching text changes while appending.
        if (mTextWatcher != null) {
            removeTextChangedListener(mTextWatcher);
        }
        super.append(text, start, end);

        if (!TextUtils.isEmpty(text)
                && TextUtils.getTrimmedLength(text) > 0) {
            String displayString = text.toString();
            if (!displayString.trim().endsWith(String.valueOf(COMMIT_CHAR_COMMA))) {
                super.append(SEPARATOR, 0, SEPARATOR.length());
                displayString += SEPARATOR;
            }
            if (!TextUtils.isEmpty(displayString) && TextUtils.getTrimmedLength(displayString) > 0) {
                setCount(displayString);
            }
        }
        if (mPendingChipsCount > 0) {
            postHandlePendingChips();
        }
        mHandler.post(mAddTextWatcher);
    }

    private void setCount(String text) {
        if (text == null || "".equals(text.trim())) {
            return;
        }
        int indexStart = 0;
        int indexEnd = 0;
        int length = 0;
        int count = 0;
        String realString;
        // Split the text into entries that each end with the separator.
        while ((indexStart = text.indexOf(SEPARATOR, indexEnd)) != -1) {
            indexEnd = indexStart + SEPARATOR.length();
            realString = text.substring(length, indexEnd);
            mPendingChips.add(realString);
            count++;
            // The next entry starts after this separator.
            length = indexEnd;
        }
        mPendingChipsCount += count;
    }

    /**
     * With the delegate, focus handling belongs to it and the base class; only without it does
     * losing focus shrink and gaining focus expand.
     */
    @Override
    public void onFocusChanged(boolean hasFocus, int direction, Rect previous) {
        if (mHwDelegate != null) {
            mHwDelegate.onFocusChanged(hasFocus, direction, previous);
            super.onFocusChanged(hasFocus, direction, previous);
            return;
        }

        super.onFocusChanged(hasFocus, direction, previous);
        if (!hasFocus) {
            shrink();
        } else {
            expand();
        }
    }

    /**
     * Cached chip height plus extra line spacing, computed on first use; -1 means not yet
     * computed.
     */
    private int mExcessTopPadding = -1;
    private int getExcessTopPadding() {
        if (mExcessTopPadding == -1) {
            mExcessTopPadding = (int) (mChipHeight + mLineSpacingExtra);
        }
        return mExcessTopPadding;
    }

    /**
     * Besides installing the adapter, registers for entry updates so a non-empty result list
     * scrolls the field's bottom into view.
     */
    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof BaseRecipientAdapter) {
            final BaseRecipientAdapter recipientAdapter = (BaseRecipientAdapter) adapter;
            recipientAdapter.registerUpdateObserver(new BaseRecipientAdapter.EntriesUpdatedObserver() {
                @Override
                public void onChanged(List<RecipientEntry> entries) {
                    if (entries != null && entries.size() > 0) {
                        // Scroll to the bottom.
                        scrollBottomIntoView();
                    }
                }
            });
        }
    }

    /**
     * Scrolls the enclosing ScrollView so the view's bottom edge sits at chip height plus action
     * bar height plus the extra padding from the top of the screen; for example, a bottom at 900
     * px and an offset of 34 + 56 + 40 = 130 px scrolls by 770 px.
     */
    private void scrollBottomIntoView() {
        if (mScrollView != null && mIsShouldShrink) {
            int offset[] = new int[2];
            getLocationOnScreen(offset);
            int height = getHeight();
            int bottomPosition = offset[1] + height;
            int offsetFromScreenEdge = (int) mChipHeight + mActionBarHeight + getExcessTopPadding();
            if (bottomPosition > offsetFromScreenEdge) {
                mScrollView.scrollBy(0, bottomPosition - offsetFromScreenEdge);
            }
        }
    }

    /**
     * Without a tokenizer nothing happens. Otherwise the field is collapsed: a selected contact
     * chip is just unselected, the collapse is retried later if there is no width yet, and
     * otherwise queued entries are processed or the typed token is committed before the more span
     * is built.
     */
    public void shrink() {
        if (mTokenizer == null) {
            return;
        }
        long lastId = mSelectedChip != null ? mSelectedChip.getEntry().getContactId() : DEFAULT_INVALID_NUM;
        // A selected chip with a real contact id is only unselected before collapsing, so text the
        // user is typing is not committed here.
        if (isCleanSelectedChipClear(lastId)) {
            clearSelectedChip();
            createMoreChip();
            return;
        }
        if (getWidth() <= 0) {
            // The view has no width yet, so retry the shrink later.
            mHandler.removeCallbacks(mDelayedShrink);
            mHandler.post(mDelayedShrink);
            return;
        }
        if (mPendingChipsCount > 0) {
            postHandlePendingChips();
        } else {
            // With nothing queued, the text the user typed at the cursor is committed as a chip
            // before collapsing.
            handleEditAndCommitChip();
        }
        // A watcher removed by earlier bulk edits is reattached only after this pass.
        mHandler.post(mAddTextWatcher);
        createMoreChip();
    }

    /**
     * Acts only when no chip covers the token at the cursor. If the token ends before the cursor,
     * handleEdit chips that token range; otherwise commitChip handles the token the cursor ends.
     */
    private void handleEditAndCommitChip() {
        Editable text = getText();
        int end = getSelectionEnd();
        int start = mTokenizer.findTokenStart(text, end);
        DrawableRecipientChip[] chips = getSpannable().getSpans(
                start, end, DrawableRecipientChip.class);
        if (chips == null || chips.length == 0) {
            int tokenEnd = mTokenizer.findTokenEnd(text, start);
            // This token had not been chipified yet, so chipify it now.
            if (tokenEnd < text.length() && text.charAt(tokenEnd) == ',') {
                tokenEnd = RecipientEditTextUtils.movePastTerminators(tokenEnd, length(), getText().toString());
            }
            if (tokenEnd != getSelectionEnd()) {
                handleEdit(start, tokenEnd);
            } else {
                commitChip(start, end, text);
            }
        }
    }

    /**
     * True when a chip is selected, its contact id is not -1, and the id is not the generated
     * marker -2 in email mode; for example, id 42 in email mode gives true and id -2 in email mode
     * gives false.
     */
    private boolean isCleanSelectedChipClear(long lastId) {
        boolean isChipsClear = mSelectedChip != null && lastId != DEFAULT_INVALID_NUM;
        boolean isNotLoadChipClear = !isPhoneQuery() && lastId != -2L;
        return isChipsClear && isNotLoadChipClear;
    }

    /**
     * Undoes shrink: lifts the line limit, reattaches hidden chips, shows the cursor and moves it
     * to the end when nothing is selected. Chips still waiting for a lookup are then handed to a
     * full replacement task.
     */
    public void expand() {
        if (mIsCancelTask) {
            return;
        }
        if (mIsShouldShrink) {
            setMaxLines(Integer.MAX_VALUE);
        }
        removeMoreChip();
        setCursorVisible(true);

        Editable text = getText();
        if (!hasSelection()) {
            int length = text == null ? 0 : text.length();
            setSelection(length > 0 ? length : 0);
        }
        if (mTemporaryRecipients != null && mTemporaryRecipients.size() > 0) {
            new RecipientReplacementTask().executeOnExecutor(ChipsUtil.getExecutor(), new Void[0]);
            mTemporaryRecipients = null;
        }
    }

    /**
     * Ellipsizes the text to fit in the given width.
     */
    private CharSequence ellipsizeText(CharSequence text, TextPaint paint, float maxWidth) {
        paint.setTextSize(mChipFontSize);
        if (maxWidth <= 0 && android.util.Log.isLoggable(TAG, android.util.Log.DEBUG)) {
            Log.debug(TAG, "Max width is negative: " + maxWidth);
        }
        return TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
    }

    /**
     * Creates a bitmap of a selected contact/chip.
     *
     * @param entry    The contact to draw.
     * @param textPaint The paint to draw with.
     * @return A bitmap of the selected contact.
     */
    private Bitmap createSelectedChip(RecipientEntry entry, TextPaint textPaint) {
        // Ellipsize name to fit in max width.
        int height = (int) mChipHeight;
        int deleteBoundsWidth = height;
        if (mHwDelegate != null) {
            deleteBoundsWidth = (int) (deleteBoundsWidth / CHIPS_WIDTH_RADIO);
        }
        float[] widths = new float[1];
        String spaceForText = " ";
        textPaint.getTextWidths(spaceForText, widths);
        String chipName = ChipsUtil.createChipDisplayText(entry);
        // Room for the label is the view's available width minus the delete icon; one space width
        // more is taken off just below.
        float avail = ChipsUtil.calculateAvailableWidth(this) - deleteBoundsWidth;
        CharSequence ellipsizeText = ellipsizeText(chipName, textPaint, avail - widths[0]);
        float textWidth = textPaint.measureText(ellipsizeText, 0, ellipsizeText.length());
        int width = (int) Math.floor(textWidth) + mChipPadding * 2 + deleteBoundsWidth;

        // Make sure there is a minimum chip width.
        if (deleteBoundsWidth * 2 > width) {
            width = deleteBoundsWidth * 2;
        }

        Bitmap tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpBitmap);

        if (mChipBackgroundPressed != null) {
            // The background is painted with the same paint used for the text; drawTextInChip
            // switches it to the selected text colour afterwards.
            textPaint.setColor(getResources().getColor(R.color.chips_item_bg, getContext().getTheme()));
            textPaint.setAntiAlias(true);
            RectF backgroundPaint = new RectF(0, 0, width, height);
            canvas.drawRoundRect(backgroundPaint, mChipsWidthRadius, mChipsWidthRadius,
                    textPaint);
            // The icon is centred vertically; for example, (36 - 21) / 2 = 7 px from the top.
            int deleteIconTop = (height - deleteBoundsWidth) / 2;
            int framWidth = mChipPadding;
            // In left-to-right layouts the inset is the padding divided by 1.2, so 12 px becomes
            // 10 px; right-to-left layouts keep the full padding.
            if (!ChipsUtil.isRtlLocaleInner(this)) {
                framWidth = (int) (mChipPadding / DEFAULT_FLOAT_NUM)
                        + (ChipsUtil.isRtlLocaleInner(this) ? (int) textWidth : 0);
            }
            // Arabic puts the icon at the left edge; otherwise it sits at the right, from 145 -
            // (21 + 10) = 114 to 135 px in the example above.
            if (Utils.isArabicLanguage()) {
                mChipDelete.setBounds(framWidth, deleteIconTop, framWidth
                        + deleteBoundsWidth, deleteIconTop + deleteBoundsWidth);
            } else {
                mChipDelete.setBounds(width - (deleteBoundsWidth + framWidth), deleteIconTop,
                        width - framWidth, deleteIconTop + deleteBoundsWidth);
            }
            mChipDelete.draw(canvas);
            drawTextInChip(textPaint, canvas, width, deleteBoundsWidth, ellipsizeText);
        } else {
            Log.warning(TAG, "Unable to draw a background for the chips as it was never set");
        }
        return tmpBitmap;
    }

    /**
     * Draws the chip text and, without the delegate, the delete icon.
     */
    private void drawTextInChip(TextPaint textPaint, Canvas canvas, int width,
                                int deleteBoundsWidth, CharSequence ellipsizeText) {
        int offsetSize = (int) mChipHeight;
        textPaint.setColor(mSelectedTextColor);
        canvas.drawText(ellipsizeText, 0, ellipsizeText.length(),
                mChipPadding + (ChipsUtil.isRtlLocaleInner(this) ? (int) (mChipHeight /
                        CHIPS_WIDTH_RADIO): 0),
                ChipsUtil.getTextYOffset((String) ellipsizeText, textPaint, offsetSize), textPaint);
        Rect backgroundPadding = new Rect();
        mChipBackgroundPressed.getPadding(backgroundPadding);

        if (mHwDelegate == null) {
            if (Utils.isArabicLanguage()) {
                mChipDelete.setBounds(backgroundPadding.left, backgroundPadding.top, backgroundPadding.right
                        + deleteBoundsWidth, offsetSize - backgroundPadding.bottom);
            } else {
                mChipDelete.setBounds(width - deleteBoundsWidth + backgroundPadding.left, backgroundPadding.top,
                        width - backgroundPadding.right, offsetSize - backgroundPadding.bottom);
            }
            mChipDelete.draw(canvas);
        }
    }

    /**
     * Returns null when no chip background is set. The view's own paint is set to the chip text
     * size and copied, and the bitmap is drawn with the copy; pressed chips use createSelectedChip
     * and others use the unselected renderer.
     */
    public DrawableRecipientChip constructChipSpan(RecipientEntry entry, boolean pressed, boolean
            isShowPhotoView) {
        if (mChipBackground == null) {
            Log.warning(TAG,
                    "Unable to render any chips as setChipDimensions was not called.");
            return null;
        }
        TextPaint paint = getPaint();
        int paintSize = 0;
        if (Utils.isJumboTextSize(getContext().getResources())) {
            paintSize = getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
        } else if (HwUtils.isEmeui9()) {
            paintSize = getResources().getDimensionPixelSize(R.dimen.emui_text_size_body2);
        } else {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().
                    resolveAttribute(33620201, outValue, true);
            paintSize = getResources().getDimensionPixelSize(outValue.resourceId != 0
                    ? outValue.resourceId : R.dimen.emui_text_size_body2);
        }
        paint.setTextSize(paintSize);
        float originalTextSize = paint.getTextSize();
        TextPaint adjustedTextPaint = new TextPaint(paint);
        Bitmap drawable = null;
        if (pressed) {
            drawable = createSelectedChip(entry, adjustedTextPaint);
        } else {
            drawable = ChipsUtil.createUnselectedChip(entry, adjustedTextPaint, isShowPhotoView,
                    this);
        }
        Drawable result = new BitmapDrawable(getResources(), drawable);
        // Bounds equal to the bitmap size make the span take exactly the chip's pixel size in the
        // line.
        result.setBounds(0, 0, drawable.getWidth(), drawable.getHeight());
        VisibleRecipientChip recipientChip = new VisibleRecipientChip(result, entry);
        paint.setTextSize(originalTextSize);
        return recipientChip;
    }

    private int calculateOffsetFromBottom(int line) {
        return -((getLineCount() - (line + 1)) * (int) mChipHeight + getPaddingBottom() + getPaddingTop())
                + getDropDownVerticalOffset();
    }

    /**
     * Loads chip drawables, sizes and the action bar height. A missing resource is logged and
     * later fields keep their defaults, and the styled array is always recycled.
     */
    private void setChipDimensions(Context context, AttributeSet attrs) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.HwRecipientEditTextView, 0, 0);
        Resources r = context.getResources();
        try {
            initParameter(a, r);
            mMoreItem = (TextView) View.inflate(context, R.layout.more_item, null);
            mChipHeight = r.getDimension(R.dimen.chip_height);
            if (Utils.isJumboTextSize(getContext().getResources())) {
                mChipFontSize = getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
            } else if (HwUtils.isEmeui9()) {
                mChipFontSize = r.getDimensionPixelSize(R.dimen.emui_text_size_body2);
            } else {
                TypedValue outValue = new TypedValue();
                getContext().getTheme().
                        resolveAttribute(33620201, outValue, true);
                mChipFontSize = r.getDimensionPixelSize(outValue.resourceId != 0
                        ? outValue.resourceId : R.dimen.emui_text_size_body2);
            }
            mLineSpacingExtra = r.getDimension(R.dimen.line_spacing_extra);
            mMaxLines = r.getInteger(R.integer.chips_max_lines);
            TypedValue tv = new TypedValue();
            // The action bar height stays 0 when the theme does not define it;
            // scrollBottomIntoView adds it to its offset.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                final DisplayMetrics dm = r.getDisplayMetrics();
                mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, dm);
            }
        } catch (Resources.NotFoundException e) {
            Log.error(TAG, "set chip dimension error, resource is not found");
        } catch (UnsupportedOperationException e) {
            Log.error(TAG, "set chip dimension error, occur UnsupportedOperationException");
        }finally {
            a.recycle();
        }
    }

    /**
     * Each drawable is loaded only when still null, so a value set earlier is not overwritten. The
     * corner radius depends on platform variant checks, falling back to a theme attribute and then
     * to chips_width_radius.
     */
    private void initParameter(TypedArray a, Resources r) {
        mDefaultContactPhoto = BitmapFactory.decodeResource(r, R.drawable.ic_contact_picture);
        if (mChipBackground == null) {
            mChipBackground = r.getDrawable(R.drawable.chip_background);
        }
        if (mChipBackgroundPressed == null) {
            mChipBackgroundPressed = r.getDrawable(R.drawable.chip_background_selected);
        }
        if (mChipDelete == null) {
            mChipDelete = r.getDrawable(R.drawable.ic_chip_remove);
        }

        mChipPadding = (int) r.getDimension(R.dimen.chip_padding);
        if (mAlternatesLayout == -1) {
            mAlternatesLayout = R.layout.chips_alternate_item;
        }

        if (mInvalidChipBackground == null) {
            mInvalidChipBackground = r.getDrawable(R.drawable.chip_background_invalid);
        }
        if (Utils.isNova()) {
            mChipsWidthRadius = r.getDimensionPixelSize(R.dimen.radius_xl);
        } else if (HwUtils.isEmeui9()) {
            mChipsWidthRadius = r.getDimensionPixelSize(R.dimen.chips_width_radius);
        } else {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().
                    resolveAttribute(33620211, outValue, true);
            mChipsWidthRadius = getResources().getDimensionPixelSize(outValue.resourceId != 0
                    ? outValue.resourceId : R.dimen.chips_width_radius);
        }
    }

    /**
     * Controls whether losing focus collapses the list and whether expand lifts the line limit.
     */
    public void setOnFocusListShrinkRecipients(boolean shrink) {
        mIsShouldShrink = shrink;
    }

    //whether to respond to drag events
    private boolean mIsDragEnabled = false;

    /**
     * Chip building needs a width, so a first non-zero size runs the queued entries, or else
     * rebuilds chips wider than the view. The ScrollView ancestor used for scrolling is looked up
     * here once.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0 && h != 0) {
            if (mPendingChipsCount > 0) {
                postHandlePendingChips();
            } else {
                checkChipWidths();
            }
        }
        // Try to find the scrollview parent, if it exists.
        if (mScrollView == null && !mIsTriedGettingScrollView) {
            ViewParent v = getParent();
            while (v != null && !(v instanceof ScrollView)) {
                v = v.getParent();
            }
            if (v != null) {
                mScrollView = (ScrollView) v;
            }
            mIsTriedGettingScrollView = true;
        }
    }

    /**
     * Removing before posting keeps at most one handlePendingChips run queued.
     */
    private void postHandlePendingChips() {
        mHandler.removeCallbacks(mHandlePendingChips);
        mHandler.post(mHandlePendingChips);
    }

    /**
     * Rebuilds any chip whose bitmap is wider than the view, so its label is ellipsized again to
     * the current width.
     */
    private void checkChipWidths() {
        // Check the widths of the associated chips.
        DrawableRecipientChip[] chips = getSortedRecipients();
        if (chips != null) {
            Rect bounds;
            for (DrawableRecipientChip chip : chips) {
                bounds = chip.getBounds();
                if (getWidth() > 0 && bounds.right - bounds.left > getWidth()) {
                    replaceChip(chip, chip.getEntry());
                }
            }
        }
    }

    private Runnable mHandlePendingChips = new Runnable() {
        @Override
        public void run() {
            handlePendingChips();
        }
    };

    private Runnable mDelayedShrink = new Runnable() {
        @Override
        public void run() {
            shrink();
        }
    };

    /**
     * Returns at once while the view has no width; onSizeChanged posts it again later. Between 1
     * and 100 chips needing lookups start a lookup task; larger or empty lists are dropped, so
     * those chips keep their generated entries, and the list is collapsed.
     */
    private void handlePendingChips() {
        if (getViewWidth() <= 0) {
            return;
        }
        synchronized (mContactInfoLock) {
            Log.info(TAG, "handlePendingChips mPendingChipsCount:" + mPendingChipsCount);
            if (mPendingChipsCount <= 0) {
                return;
            }
            setNewChips();
            boolean mIsUseCacheList = mTemporaryRecipients != null
                    && mTemporaryRecipients.size() > 0;
            // For example, 50 chips needing lookups start one; 150 skip lookups and go straight to
            // collapsing.
            if (mIsUseCacheList && mTemporaryRecipients.size() <= 100) {
                handleTemporaryRecipients();
            } else {
                mTemporaryRecipients = null;
                createMoreChip();
            }
            mPendingChipsCount = 0;
            mPendingChips.clear();
        }
    }

    // Large unfocused lists are replaced in a batch of CHIP_LIMIT chips.
    private void handleTemporaryRecipients() {
        if (!hasFocus() && mTemporaryRecipients.size() >= CHIP_LIMIT) {
            mIndividualReplacements = new IndividualReplacementTask();
            Executor exec = ChipsUtil.getExecutor();
            mIndividualReplacements.executeOnExecutor(exec,
                    new ArrayList<DrawableRecipientChip>(mTemporaryRecipients.subList(0, CHIP_LIMIT)));
            if (mTemporaryRecipients.size() > CHIP_LIMIT) {
                mTemporaryRecipients = new ArrayList<DrawableRecipientChip>(
                        mTemporaryRecipients.subList(CHIP_LIMIT, mTemporaryRecipients.size()));
            } else {
                mTemporaryRecipients = null;
            }
            createMoreChip();
        } else {
            new RecipientReplacementTask().executeOnExecutor(ChipsUtil.getExecutor(),
                    new Void[0]);
            mTemporaryRecipients = null;
        }
    }

    private static final int CHIP_LIMIT = 1500;

    /**
     * Over CHIP_LIMIT queued entries, chip spans are turned off for the whole field. Otherwise
     * each queued string is found in the text and replaced by a chip over its range, without its
     * trailing space.
     */
    private void setNewChips() {
        Editable text = getText();
        if (mPendingChipsCount > CHIP_LIMIT) {
            mIsExistChips = false;
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String displayString = text.toString();
            int start;
            int end;
            CharSequence chip;
            int count = mPendingChips.size();
            int i = 0;
            while (i < count) {
                String chipString = mPendingChips.get(i);
                // The search always starts at index 0, so when the same entry appears twice, both
                // queued strings resolve to the first occurrence.
                start = displayString.indexOf(chipString);
                end = start + chipString.length() - 1;
                if (start >= 0) {
                    if (end < text.length() - 2 && text.charAt(end) == ',') {
                        end++;
                    }
                    chip = createReplacementChip(start, end, text, i < CHIP_LIMIT || !mIsShouldShrink, chipString);
                    ssb.append(chip);
                }
                mPendingChipsCount--;
                i++;
            }
            // The first pass replaces the whole text with the built chips; later passes have
            // already set spans on the live text through getSpannableString.
            if (!isInitialed) {
                setText(ssb);
                isInitialed = true;
            }

            sanitizeEnd();
        }
    }

    public int getViewWidth() {
        return getWidth();
    }

    /**
     * Deletes anything after the last chip or more span, keeping one character after it. For
     * example, a last span ending at 17 in 25 characters of text deletes 18 to 25 and keeps the
     * space at 17. It does nothing while entries are still queued.
     */
    private void sanitizeEnd() {
        if (mPendingChipsCount > 0) {
            return;
        }
        Spannable spannable = getSpannable();
        int length = 0;
        DrawableRecipientChip[] recips = getSortedRecipients();
        if (recips == null || recips.length == 0) {
            return;
        }
        mMoreChip = getMoreChip();
        if (mMoreChip != null) {
            length = spannable.getSpanEnd(mMoreChip);
        } else {
            DrawableRecipientChip chip = getLastChip();
            if (chip != null) {
                length = spannable.getSpanEnd(chip);
            }
        }
        Editable text = getText();
        int textLength = text.length();
        if (textLength > length) {
            if (android.util.Log.isLoggable(TAG, android.util.Log.DEBUG)) {
                Log.debug(TAG, "There were extra characters after the last entry." + text);
            }
            text.delete(length + 1, textLength);
        }
    }

    /**
     * Returns "" when a chip already covers the range or no entry can be built. Otherwise a
     * visible bitmap chip or an invisible chip is made, recorded in mTemporaryRecipients with the
     * queued string as its original text, and the string is returned.
     */
    private CharSequence createReplacementChip(int start, int end, Editable text, boolean visible, String string) {
        if (alreadyHasChip(start, end)) {
            return "";
        }
        String token = text.toString().substring(start, end);
        final String trimmedToken = token.trim();
        int commaIndex = trimmedToken.lastIndexOf(',');
        String displayText = token;
        // Drop a trailing comma before creating the entry.
        if (commaIndex != -1 && commaIndex == trimmedToken.length() - 1) {
            displayText = trimmedToken.substring(0, trimmedToken.length() - 1);
        }
        RecipientEntry entry = createTokenizedEntry(displayText);
        if (entry != null) {
            DrawableRecipientChip chip = null;
            if (mIsExistChips) {
                // A distinct name is non-empty and not equal to the address; without one the chip
                // is drawn in its photo-view form.
                boolean hasDistinctName = !TextUtils.isEmpty(entry.getDisplayName())
                        && !TextUtils.equals(entry.getDisplayName(), entry.getDestination());
                chip = visible ? constructChipSpan(entry, false, !hasDistinctName)
                        : new InvisibleRecipientChip(entry);
            }
            SpannableString chipText = getSpannableString(start, end, text, string, chip);
            if (chip != null) {
                if (mTemporaryRecipients == null) {
                    mTemporaryRecipients = new ArrayList<DrawableRecipientChip>(
                            DEFAULT_ARRAY_LIST_SIZE);
                }
                chip.setOriginalText(string);
                mTemporaryRecipients.add(chip);
            }
            return chipText;
        }
        return "";
    }

    /**
     * After the first pass the chip is set directly on the live text over [start, end). Before it,
     * the chip goes on a fresh copy of the string covering all but its last character, the
     * trailing space. An index error is logged and the copy is returned without a span.
     */
    private SpannableString getSpannableString(int start, int end, Editable text,
                                               String string, DrawableRecipientChip chip) {
        SpannableString chipText = new SpannableString(string);
        try {
            if (isInitialed) {
                text.setSpan(chip, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (!TextUtils.isEmpty(string)) {
                    chipText.setSpan(chip, 0, string.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    Log.warning(TAG, "createReplacementChip do nothing");
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.error(TAG, "please check the index when invoke setSpan");
        }

        return chipText;
    }

    private RecipientEntry createTokenizedEntry(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        if (isPhoneQuery() && RecipientEditTextUtils.isPhoneNumber(token)) {
            return RecipientEntry.constructFakePhoneEntry(token, true);
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(token);
        boolean isValid = isValid(token);
        if (isValid && tokens != null && tokens.length > 0) {
            String destination = tokens[0].getAddress();
            String name = tokens[0].getName();
            if (!TextUtils.isEmpty(name)) {
                return RecipientEntry.constructGeneratedEntry(name, destination, isValid);
            } else if (mPendingAttendees != null) {
                CalendarEventModel.Attendee attendee = mPendingAttendees.get(destination);
                if (attendee != null) {
                    return RecipientEntry.constructGeneratedEntry(attendee.mName, destination,
                            isValid);
                }
            }
            String address = tokens[0].getAddress();
            if (!TextUtils.isEmpty(address)) {
                return RecipientEntry.constructFakeEntry(address, isValid);
            }
        }

        String address = token;
        if (mValidator != null && !isValid) {
            // We don't have a valid address. Let the Validator take a stab at
            // turning it into something usable.
            String validated = mValidator.fixText(token).toString();

            if (TextUtils.isEmpty(validated)) {
                // We couldn't get a valid address from the Validator.
                return RecipientEntry.constructFakeEntry(token, isValid);
            }

            // The fixed text is taken as valid only outside email-validator mode; in that mode the
            // entry stays invalid so processCommonChips can reject it.
            if (!mIsShowEmailValidator && validated.contains(token)) {
                Rfc822Token[] tokenized = Rfc822Tokenizer.tokenize(validated);
                if (tokenized.length > 0) {
                    address = tokenized[0].getAddress();
                    isValid = true;
                } else {
                    address = validated;
                }
            }
        }
        return RecipientEntry.constructFakeEntry(!TextUtils.isEmpty(address) ? address : token, isValid);
    }

    /**
     * With no validator every text counts as valid.
     */
    public boolean isValid(String text) {
        if (mValidator == null) {
            return true;
        }
        return mValidator.isValid(text);
    }

    /**
     * Kept in a field because most methods tokenize through mTokenizer; while it is null, shrink,
     * commitDefault and commitByCharacter do nothing.
     */
    @Override
    public void setTokenizer(Tokenizer tokenizer) {
        mTokenizer = tokenizer;
        super.setTokenizer(mTokenizer);
    }

    @Override
    public void setValidator(Validator validator) {
        mValidator = validator;
        super.setValidator(validator);
    }

    /**
     * Back unselects a selected chip and consumes the key, so it does not reach the keyboard.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSelectedChip != null) {
            clearSelectedChip();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * The delegate sees every key-up before the base class. Otherwise, Tab without modifiers
     * unselects a chip or commits the typed token, and the base class still gets the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mHwDelegate != null) {
            mHwDelegate.onKeyUp(keyCode, event);
            return super.onKeyUp(keyCode, event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_TAB:
                if (event.hasNoModifiers()) {
                    if (mSelectedChip != null) {
                        clearSelectedChip();
                    } else {
                        commitDefault();
                    }
                }
            break;
            default:
                Log.debug(TAG, "onKeyUp, event is unknown, do nothing");
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * If the duplicate watcher is a RecipientsEditor that reports isFocusNext, focus is left in
     * place and false is returned; otherwise the next view below takes focus.
     */
    private boolean isFocusNext() {
        if (mDuplicateChipCallback instanceof RecipientsEditor
                && ((RecipientsEditor) mDuplicateChipCallback).isFocusNext()) {
            return false;
        }
        View nextView = focusSearch(FOCUS_DOWN);
        if (nextView != null) {
            nextView.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Returns true when the token at the cursor was committed or handed to handleEdit. When the
     * token, past its terminators, ends away from the cursor, the cursor sits inside it and
     * handleEdit chips that range.
     */
    public boolean commitDefault() {
        if (mTokenizer == null) {
            return false;
        }
        // Handle the undecided chip appropriately.
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = mTokenizer.findTokenStart(editable, end);
        if (shouldCreateChip(start, end)) {
            int tokenEnd = mTokenizer.findTokenEnd(getText(), start);

            tokenEnd = RecipientEditTextUtils.movePastTerminators(tokenEnd, length(), getText().toString());
            if (tokenEnd != getSelectionEnd()) {
                handleEdit(start, tokenEnd);
                return true;
            } else {
                return commitChip(start, end, editable);
            }
        }
        return false;
    }

    /**
     * Commits the token that ends at the cursor, whatever the result. Without the delegate the
     * cursor then goes to the end of the text.
     */
    public void commitByCharacter() {
        if (mTokenizer == null) {
            return;
        }
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = mTokenizer.findTokenStart(editable, end);
        if (shouldCreateChip(start, end)) {
            commitChip(start, end, editable);
        }
        if (mHwDelegate == null) {
            setSelection(getText().length());
        }
    }

    /**
     * With dropdown results and the cursor at the token end, email mode submits the first
     * suggestion, and phone mode does so only when the typed number matches it. Otherwise the
     * typed text itself becomes a chip; for example, "ann" with suggestions showing commits the
     * first suggestion.
     */
    private boolean commitChip(int start, int end, Editable editable) {
        ListAdapter adapter = getAdapter();
        boolean isTextOptions = adapter != null && adapter.getCount() > 0;
        boolean isShowChips = enoughToFilter() && end == getSelectionEnd();
        boolean isSubmitFirst = isTextOptions && isShowChips;
        boolean isPhoneMatch = isSubmitFirst && phoneNumberEqualsFirstItem(start, end, editable);
        if (isSubmitFirst && !isPhoneQuery()) {
            submitItemAtPosition(0);
            dismissDropDown();
            return true;
        }

        if (isPhoneMatch && isPhoneQuery()) {
            submitItemAtPosition(0);
            dismissDropDown();
            return true;
        }

        if (processCommonChips(start, end, editable)) {
            return true;
        }

        return false;
    }

    /**
     * Builds a chip from the typed token after the checks below. An invalid address in validator
     * mode, or a duplicate, is reported and its text deleted. The typed range is marked as
     * replaced for the key listener, swapped for the chip text, and stray text before the new chip
     * is removed.
     */
    private boolean processCommonChips(int start, int end, Editable editable) {
        String chipText = ChipsUtil.getChipText(start, editable, mTokenizer);
        clearComposingText();
        if (ChipsUtil.isTextLegal(chipText)) {
            RecipientEntry entry = createTokenizedEntry(chipText);
            // if entry is null that we could not create a chip from the entered text.The string should remain in the
            // edit field and no error should be shown.
            if (entry == null) {
                return false;
            }
            // An invalid entry is reported and its text removed.
            if (mIsShowEmailValidator && !entry.isValid()) {
                Log.debug(TAG, "editable.delete() Validator");
                mDuplicateChipCallback.invalidRecipient(entry.getDestination(), true);
                editable.delete(start, end);

                mDuplicateChipCallback.onRemovedDuplicateChip();

                return false;
            }
            if (mIsRemoveDuplicateChip) {
                if (containRecipient(entry.getDestination(), start)) {
                    Log.debug(TAG, "editable.delete()");
                    editable.delete(start, end);
                    mDuplicateChipCallback.onRemovedDuplicateChip();
                    return false;
                }
            }
            // The only match was the chip at this same start, so nothing new is built.
            if (mIsSameChip) {
                mIsSameChip = false;
                return false;
            }
            QwertyKeyListener.markAsReplaced(editable, start, end, "");
            CharSequence invalidChip = createChip(entry, false);
            // The chip is only placed when the recipient limit has not been reached; at the limit,
            // the typed text may have been removed.
            if (invalidChip != null && start > -1 && end > -1) {
                // Stop here once the recipient limit is reached.
                if (manualInputOver500(start, end, editable)) {
                    return true;
                } else {
                    editable.replace(start, end, invalidChip);
                }
            }
            // Re-base the end after we modified the text
            if (end == getSelectionEnd()) {
                dismissDropDown();
            }
            // Line wrap for all chips
            sanitizeBetween();
            return true;
        }
        return false;
    }

    /**
     * Dealing with manually input over 500
     * @param start The index of the first char to be read (inclusive).
     * @param end The index of the last char to be read (exclusive).
     * @param editable The text being edited
     * @return true if the recipient limit was reached, false otherwise
     */
    private boolean manualInputOver500(int start, int end, Editable editable) {
        if (showMaxLimitRecipientsToast(editable)) {
            // Remove the typed text only if it comes after the last chip.
            if (start >= getChipEnd(getLastChip())) {
                editable.delete(start, end);
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes any text between the last two chips, keeping one space after the earlier one. For
     * example, a previous chip ending at 17 with a space at 17 and a last chip starting at 22
     * deletes 18 to 22.
     */
    private void sanitizeBetween() {
        // Don't sanitize while we are waiting for content chips to be replaced.
        if (mPendingChipsCount > 0) {
            return;
        }
        DrawableRecipientChip[] recips = getSortedRecipients();
        if (recips.length == 0) {
            return;
        }
        DrawableRecipientChip last = recips[recips.length - 1];
        DrawableRecipientChip end;
        if (recips.length > 1) {
            end = recips[recips.length - 2];
        } else {
            end = null;
        }
        int lineEnd = 0;
        int lineStart = getSpannable().getSpanStart(last);
        if (end != null) {
            lineEnd = getSpannable().getSpanEnd(end);
            if (lineEnd == -1 || lineEnd > getText().length() - 1) {
                return;
            }
            if (getText().charAt(lineEnd) == ' ') {
                lineEnd += 1;
            }
        }
        if (lineEnd >= 0 && lineStart >= 0 && lineEnd < lineStart) {
            getText().delete(lineEnd, lineStart);
        }
    }

    /**
     * A chip is built only when chips are enabled, the view has focus, enough text is typed to
     * filter, and no chip covers the range yet.
     */
    private boolean shouldCreateChip(int start, int end) {
        boolean isCreateChips = mIsExistChips && hasFocus() && enoughToFilter();
        return isCreateChips && !alreadyHasChip(start, end);
    }

    /**
     * Reports true when chips are disabled, so callers treat every range as taken and build
     * nothing.
     */
    private boolean alreadyHasChip(int start, int end) {
        if (!mIsExistChips) {
            return true;
        }
        DrawableRecipientChip[] chips = getSpannable().getSpans(start,
                end, DrawableRecipientChip.class);
        return !(chips == null || chips.length == 0);
    }

    /**
     * Turns the text in [start, end) into a fake-entry chip or, in duplicate mode, deletes it when
     * that address is already present. The dropdown is dismissed either way.
     */
    private void handleEdit(int start, int end) {
        if (start == -1 || end == -1) {
            // This chip no longer exists in the text.
            dismissDropDown();
        } else {
            Editable editable = getText();
            setSelection(end);
            String text = editable.toString().substring(start, end);
            if (!TextUtils.isEmpty(text)) {
                RecipientEntry entry = RecipientEntry.constructFakeEntry(text, isValid(text));
                if (mIsRemoveDuplicateChip && containRecipient(entry.getDestination())) {
                    editable.delete(start, end);

                    mDuplicateChipCallback.onRemovedDuplicateChip();
                } else {
                    QwertyKeyListener.markAsReplaced(editable, start, end, "");
                    CharSequence chip = createChip(entry, false);
                    int selEnd = getSelectionEnd();
                    if (chip != null && selEnd > -1) {
                        editable.replace(start, selEnd, chip);
                    }
                }
            }
            dismissDropDown();
        }

    }

    /**
     * The delegate may consume the key first. Delete with a selected chip closes both popups and
     * removes the chip, and the key still reaches the base class. Enter and D-pad centre without
     * modifiers run the same chain as the Done action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent empty) {
        if (isHwDelegateOnKeyDown(keyCode, empty)) {
            return true;
        }

        if (mSelectedChip != null && keyCode == KeyEvent.KEYCODE_DEL) {
            if (mAlternatesPopup!=null && mAlternatesPopup.isShowing()) mAlternatesPopup.dismiss();
            if (mAddressPopup!=null && mAddressPopup.isShowing()) mAddressPopup.dismiss();
            removeChip(mSelectedChip);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (empty.hasNoModifiers()) {
                    if (commitDefault()) {
                        return true;
                    }

                    if (mSelectedChip != null) {
                        clearSelectedChip();
                        return true;
                    } else if (isFocusNext()) {
                        return true;
                    } else {
                        Log.info(TAG, "onKeyDown : do nothing!");
                    }
                }
            break;
            default:
                Log.debug(TAG, "is other keyCode, need to do nothing");
            break;
        }

        return super.onKeyDown(keyCode, empty);
    }

    private boolean isHwDelegateOnKeyDown(int keyCode, KeyEvent empty) {

        if (mHwDelegate != null && mHwDelegate.onKeyDown(keyCode, empty)) {

            return true;
        }
        return false;
    }

    public Spannable getSpannable() {
        return getText();
    }

    public int getChipStart(DrawableRecipientChip chip) {
        return getSpannable().getSpanStart(chip);
    }

    public int getChipEnd(DrawableRecipientChip chip) {
        return getSpannable().getSpanEnd(chip);
    }

    /**
     * Filtering stops when the token at the cursor is already a chip or the text ends with a comma
     * or semicolon, so no suggestions appear for finished entries.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        boolean isCompletedToken = isCompletedToken(text);
        // If the user is in the middle of editing a chip, don't filter anything
        // else.
        if (enoughToFilter() && !isCompletedToken) {
            int end = getSelectionEnd();
            int start = mTokenizer.findTokenStart(text, end);
            DrawableRecipientChip[] chips = getSpannable().getSpans(start, end, DrawableRecipientChip.class);
            if (chips != null && chips.length > 0) {
                return;
            }
        } else if (isCompletedToken) {
            return;
        } else {
            Log.info(TAG, "performFiltering else.");
        }
        super.performFiltering(text, keyCode);
    }

    private boolean isCompletedToken(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String textString;
        if (getText().length() == text.length()) {
            int end = getSelectionEnd();
            textString = text.toString().substring(0, end).trim();
        } else {
            int end = text.length();
            int start = mTokenizer.findTokenStart(text, end);
            textString = text.toString().substring(start, end).trim();
        }
        if (!TextUtils.isEmpty(textString)) {
            char last = textString.charAt(textString.length() - 1);
            return last == COMMIT_CHAR_COMMA || last == COMMIT_CHAR_SEMICOLON;
        }
        return false;
    }

    /**
     * Redraws the selected chip unpressed, resets the delegate's single-chip state and shows the
     * cursor again.
     */
    private void clearSelectedChip() {
        if (mSelectedChip != null) {
            unselectChip(mSelectedChip);
            mSelectedChip = null;
        }
        if (mHwDelegate != null) {
            mHwDelegate.clearSingleChipsState();
        }
        setCursorVisible(true);
    }

    /**
     * Unfocused views get only the base handling. With the delegate, touches feed the base class,
     * the delegate and the gesture detector; without it, chip hit-testing runs on ACTION_UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isFocused()) {
            return super.onTouchEvent(event);
        }
        boolean superResult = super.onTouchEvent(event);
        if (mHwDelegate != null) {
            mHwDelegate.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            return superResult;
        }
        mGestureDetector.onTouchEvent(event);
        if (mSelectedChip == null) {
            mGestureDetector.onTouchEvent(event);
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return superResult;
        }
        return isChipSelected(event.getX(), event.getY(), superResult);
    }

    /**
     * A tap on a chip while nothing is selected commits any typed text first and then selects the
     * chip. A tap on a different chip moves the selection, and a tap on the selected chip goes to
     * onClick. Taps elsewhere unselect, unless the selected chip is editable text. All of this is
     * skipped while the copy dialog is open.
     */
    private boolean isChipSelected(float x, float y, boolean superResult) {
        boolean isShouldShowEditable = false;
        if (mCopyAddress == null) {
            final int offset = putOffsetInRange(x, y);
            final DrawableRecipientChip currentChip = ChipsUtil.findChip(offset, this);
            if (currentChip != null) {
                isShouldShowEditable = true;
                if (mSelectedChip == null) {
                    // There should be only one chip selected at a time.
                    // If the touch/click event is on a chip, then move the
                    // cursor to the end of the text and commit the
                    // user's actions.
                    setSelection(getText().length());
                    commitDefault();
                    mSelectedChip = selectChip(currentChip);
                } else if (mSelectedChip != currentChip) {
                    clearSelectedChip();
                    mSelectedChip = selectChip(currentChip);
                } else {
                    onClick(mSelectedChip, offset, x, y);
                }
                superResult = true;
            } else if (mSelectedChip != null && shouldShowEditableText(mSelectedChip)) {
                isShouldShowEditable = true;
            }
        }

        if (!isShouldShowEditable) {
            clearSelectedChip();
        }
        return superResult;
    }

    private void scrollLineIntoView(int line) {
        if (mScrollView != null) {
            mScrollView.smoothScrollBy(0, calculateOffsetFromBottom(line));
        }
    }

    private void showAlternates(final DrawableRecipientChip currentChip, final ListPopupWindow alternatesPopup,
                                final int width) {
        new AsyncTask<Void, Void, ListAdapter>() {
            @Override
            protected ListAdapter doInBackground(Void... params) {
                return createAlternatesAdapter(currentChip);
            }

            @Override
            protected void onPostExecute(ListAdapter result) {
                if (!mIsAttachedToWindow) {
                    return;
                }

                Layout layout = getLayout();
                int line = layout.getLineForOffset(getChipStart(currentChip));
                int vOffset = 0;
                if (line != getLineCount() - 1) {
                    vOffset = -(int)((mChipHeight + mLineSpacingExtra * NUM_OF_DOUBLE_OR_HALF) *
                            Math.abs(getLineCount() - 1 - line));
                }
                alternatesPopup.setWidth(width);
                alternatesPopup.setAnchorView(RecipientEditTextView.this);
                alternatesPopup.setVerticalOffset(vOffset);
                alternatesPopup.setAdapter(result);
                alternatesPopup.setOnItemClickListener(mAlternatesListener);
                // Clear checked item when we set the adapter
                mCheckedItem = -1;

                // The popup is shown only when the context is an Activity that is not finishing.
                if (getContext() instanceof Activity) {
                    if (!((Activity) getContext()).isFinishing()) {
                        alternatesPopup.show();
                    }
                }

                ListView listView = alternatesPopup.getListView();
                if (listView == null) {
                    return;
                }
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Applies an alternate that onCheckedItemChanged reported before the list existed.
                if (mCheckedItem != -1) {
                    listView.setItemChecked(mCheckedItem, true);
                    mCheckedItem = -1;
                }
            }
        }.executeOnExecutor(ChipsUtil.getExecutor(), (Void[]) null);
    }

    private ListAdapter createAlternatesAdapter(DrawableRecipientChip chip) {
        return new RecipientAlternatesAdapter(getContext(), chip.getContactId(), chip.getDataId(),
                RecipientEditTextUtils.getChipQueryType(chip), this);
    }

    private ListAdapter createSingleAddressAdapter(DrawableRecipientChip currentChip) {
        return new SingleRecipientArrayAdapter(getContext(), mAlternatesLayout, currentChip.getEntry());
    }

    /**
     * Checks the reported row only when nothing is checked yet, and remembers it for
     * showAlternates.
     */
    @Override
    public void onCheckedItemChanged(int position) {
        ListView listView = mAlternatesPopup.getListView();
        if (listView != null && listView.getCheckedItemCount() == 0) {
            listView.setItemChecked(position, true);
        }
        mCheckedItem = position;
    }

    /**
     * Turns a touch point into a text offset, using the local fallback on platforms before
     * ICE_CREAM_SANDWICH, then snaps it with putOffsetInRange.
     */
    private int putOffsetInRange(float x, float y) {
        int offset;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            offset = getOffsetForPosition(x, y);
        } else {
            offset = supportGetOffsetForPosition(x, y);
        }
        return putOffsetInRange(offset);
    }

    public int putOffsetInRange(final int offset) {
        int currentOffset = offset;
        Editable editable = getText();
        int next = -1;
        int previous = getTextEnd(editable);
        // Check for text at the specified offset.
        if (currentOffset >= previous) {
            // Nothing to select.
            return currentOffset;
        }
        while (currentOffset >= 0 && findText(editable, currentOffset) == next &&
                ChipsUtil.findChip(currentOffset, this) == null) {
            // Keep walking backward!
            currentOffset--;
        }
        return currentOffset;
    }

    /**
     * Length of the text without trailing spaces; for example, "abc  " gives 3.
     */
    private int getTextEnd(Editable text) {
        int previous = text.length();
        while (previous > 0 && findText(text, previous - 1) == -1) {
            previous--;
        }
        return previous;
    }

    private static int findText(Editable editable, int offset) {
        if (editable.charAt(offset) != ' ') {
            return offset;
        } else {
            return -1;
        }
    }

    private String createAddressText(RecipientEntry entry) {
        String display = entry.getDisplayName();
        String address = entry.getDestination();
        if (TextUtils.isEmpty(display) || TextUtils.equals(display, address)) {
            display = null;
        }
        String trimmedDisplayText = null;
        if (isPhoneQuery() && RecipientEditTextUtils.isPhoneNumber(address)) {
            trimmedDisplayText = address.trim();
        } else {
            // Tokenize out the address in case the address already
            // contained the name portion of the contact
            if (address != null) {
                Rfc822Token[] tokenized = Rfc822Tokenizer.tokenize(address);
                if (tokenized != null && tokenized.length > 0) {
                    address = tokenized[0].getAddress();
                }
            }
            Rfc822Token token = new Rfc822Token(display, address, null);
            trimmedDisplayText = token.toString().trim();
        }
        int index = trimmedDisplayText.indexOf(",");
        return (mTokenizer != null && !TextUtils.isEmpty(trimmedDisplayText)) &&
                (index < trimmedDisplayText.length() - 1)
                ? (String) mTokenizer.terminateToken(trimmedDisplayText) : trimmedDisplayText;
    }

    /**
     * The chip text is the trimmed address plus one space, and the span covers everything but that
     * space. With chips disabled the plain text is returned, and a failed bitmap gives null.
     */
    public CharSequence createChip(RecipientEntry entry, boolean pressed) {
        String address = createAddressText(entry);
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        String replacementTrim = address.trim();
        String replacementText = replacementTrim + " ";
        int len = replacementText.length();
        SpannableString chipText = new SpannableString(replacementText);
        if (mIsExistChips) {
            DrawableRecipientChip chip = constructChipSpan(entry, pressed, false);
            chipText.setSpan(chip, 0, len - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (chip == null) {
                Log.error(TAG, "chip is null, set text error");
                return null;
            }
            chip.setOriginalText(chipText.toString());
        }
        return chipText;
    }

    /**
     * Negative positions, meaning no row, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0) {
            return;
        }
        submitItemAtPosition(position);
    }

    /**
     * Builds a chip from the dropdown row. An invalid address, the recipient limit or a duplicate
     * stops it and may delete the typed token. Otherwise the chip replaces the token plus any
     * spaces after it.
     */
    private void submitItemAtPosition(int position) {
        RecipientEntry entry = createValidatedEntry((RecipientEntry) getAdapter().getItem(position));
        if (entry == null) {
            return;
        }
        clearComposingText();

        Editable editable = getText();
        int end = getSelectionEnd();
        int start = mTokenizer.findTokenStart(editable, end);

        if (mIsShowEmailValidator && !entry.isValid()) {
            Log.info(TAG, "submitItemAtPosition editable.delete() Validator");
            mDuplicateChipCallback.invalidRecipient(entry.getDestination(), true);
            editable.delete(start, end);

            mDuplicateChipCallback.onRemovedDuplicateChip();

            return;
        }
        boolean isShowMaxLimitToast = showMaxLimitRecipientsToast(editable);
        if (isShowMaxLimitToast || (mIsRemoveDuplicateChip && containRecipient(entry.getDestination()))) {
            // Typed text is deleted only when it comes after the last chip.
            if (start >= getChipEnd(getLastChip())) {
                editable.delete(start, end);
            }
            if (!isShowMaxLimitToast) {

                mDuplicateChipCallback.onRemovedDuplicateChip();

            }
            return;
        }
        // Extending over the spaces after the cursor keeps only the chip's own trailing space.
        while (end >= 0 && end < editable.length() && editable.charAt(end) == ' ') {
            end++;
        }

        QwertyKeyListener.markAsReplaced(editable, start, end, "");

        addRecipientEntry(entry, start, end, editable);
    }

    /**
     * When members exceed the maximum number, the prompt box.
     * @param editable text
     * @return true if exceed maxnum, false otherwise.
     */
    private boolean showMaxLimitRecipientsToast(Editable editable) {
        if (editable == null || editable.length() == 0) {
            return false;
        }
        DrawableRecipientChip[] chips = getSpannable().getSpans(0, editable.length(),
                DrawableRecipientChip.class);
        if (chips != null && chips.length >= MAX_CHIPS_PARSED) {
            Log.info(TAG, "showMaxLimitRecipientsToast chips.length: " + chips.length);
            String message = getResources().getString(R.string.participants_max_limit_hint,
                    MAX_CHIPS_PARSED);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Swaps [start, selEnd) for the chip text, then removes stray text before the new last chip.
     */
    private void addRecipientEntry(RecipientEntry entry, int start, int selEnd, Editable editable) {
        CharSequence chip = createChip(entry, false);
        if (chip != null && start >= 0 && selEnd >= 0) {
            editable.replace(start, selEnd, chip);
        }
        // Line wrap for all chips
        sanitizeBetween();
    }


    /**
     * Generated contacts are rebuilt as generated entries. Created recipients whose address fails
     * the validator or that have no distinct name become fake entries. The valid flag is updated
     * on the entry passed in, which may not be the one returned.
     */
    private RecipientEntry createValidatedEntry(RecipientEntry entry) {
        if (entry == null) {
            return entry;
        } else {
            boolean isBadEmail = mValidator != null && !mValidator.isValid(entry.getDestination());
            isBadEmail = isBadEmail || TextUtils.isEmpty(entry.getDisplayName())
                    || TextUtils.equals(entry.getDisplayName(), entry.getDestination());

            final RecipientEntry revisedEntry;
            if (isGeneratedContact(entry.getContactId())) {
                revisedEntry = RecipientEntry.constructGeneratedEntry(entry.getDisplayName(),
                        entry.getDestination(), entry.isValid());
            } else if (RecipientEntry.isCreatedRecipient(entry.getContactId()) && isBadEmail) {
                revisedEntry = RecipientEntry.constructFakeEntry(entry.getDestination(),
                        entry.isValid());
            } else {
                revisedEntry = entry;
            }
            entry.updateValidState(isValid(entry.getDestination()));
            return revisedEntry;
        }
    }

    /**
     * Returns the chip spans sorted by span start, so index 0 is the first chip in the text.
     */
    private DrawableRecipientChip[] getSortedRecipients() {
        DrawableRecipientChip[] recips = getSpannable().getSpans(0, getText().length(),
                DrawableRecipientChip.class);
        ArrayList<DrawableRecipientChip> recipientsList =
                new ArrayList<DrawableRecipientChip>(Arrays.asList(recips));
        final Spannable spanned = getSpannable();
        Collections.sort(recipientsList, new RecipientChipComparator(spanned));
        return recipientsList.toArray(new DrawableRecipientChip[recipientsList.size()]);
    }

    /**
     * Returns the first more span found in the text, or null.
     */
    private ImageSpan getMoreChip() {
        MoreImageSpan[] moreSpan = getSpannable().getSpans(0, getText().length(), MoreImageSpan.class);
        return moreSpan != null && moreSpan.length > 0 ? moreSpan[0] : null;
    }

    /**
     * The more item's text is used as a format string with the hidden count. The bitmap is as wide
     * as that text plus the item's side padding and as tall as the line height plus the paint
     * descent; the baseline is raised by half the first line's descent.
     */
    private MoreImageSpan createMoreSpan(int moreCount) {
        String moreText = String.format(mMoreItem.getText().toString(), moreCount);
        TextPaint morePaint = new TextPaint(getPaint());
        morePaint.setTextSize(mMoreItem.getTextSize());
        morePaint.setColor(mMoreItem.getCurrentTextColor());
        int width = (int) morePaint.measureText(moreText) + mMoreItem.getPaddingLeft()
                + mMoreItem.getPaddingRight();
        int height = (int) morePaint.descent() + getLineHeight();
        Bitmap drawable = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawable);
        int textBottom = height;
        Layout layout = getLayout();
        if (layout != null) {
            textBottom -= layout.getLineDescent(0) / NUM_OF_DOUBLE_OR_HALF;
        }
        canvas.drawText(moreText, 0, moreText.length(), 0, textBottom, morePaint);
        Drawable result = new BitmapDrawable(getResources(), drawable);
        result.setBounds(0, 0, width, height);
        return new MoreImageSpan(result);
    }

    /**
     * Plain-text collapse, used when chips are disabled: after the first CHIP_LIMIT tokens, the
     * rest of the text is covered by one more span; for example, 1600 tokens show 100.
     */
    private void createMoreChipPlainText() {
        ImageSpan[] tempMore = getSpannable().getSpans(0, getText().length(), MoreImageSpan.class);

        if (tempMore.length > 0) {
            getSpannable().removeSpan(tempMore[0]);
        }
        Editable text = getText();
        int start = 0;
        // Skip the first chips.
        int i = 0;
        while (i < CHIP_LIMIT) {
            int end = mTokenizer.findTokenEnd(text, start);
            start = RecipientEditTextUtils.movePastTerminators(end, length(), getText().toString());
            i++;
        }

        int numHiddenRecipients = countTokens(text) - CHIP_LIMIT;
        ImageSpan span = createMoreSpan(numHiddenRecipients);
        final SpannableString chipText = new SpannableString(text.subSequence(
                start, text.length()));
        chipText.setSpan(span, 0, chipText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.replace(start, text.length(), chipText);
        mMoreChip = span;
    }

    /**
     * Counts tokens by stepping from each token end past its terminators; empty text gives 0.
     */
    private int countTokens(Editable text) {
        int start = 0;
        int index = 0;
        while (start < text.length()) {
            int end = mTokenizer.findTokenEnd(text, start);
            start = RecipientEditTextUtils.movePastTerminators(end, length(), getText().toString());
            index++;

            if (start >= text.length()) {
                break;
            }
        }
        return index;
    }

    /**
     * Hides every chip after the first CHIP_LIMIT under one more span; for example, 1520 chips
     * show 20. Hidden chips lose their spans but are kept in mRemovedSpans with their text, so
     * removeMoreChip can reattach them.
     */
    private void createMoreChip() {
        if (createMoreChipsAndRemoveSpan()) {
            return;
        }

        DrawableRecipientChip[] recipients = getSortedRecipients();
        if (recipients.length <= CHIP_LIMIT) {
            mMoreChip = null;
            return;
        }
        Spannable spannable = getSpannable();
        int numRecipients = recipients.length;
        int numHiddenRecipients = numRecipients - CHIP_LIMIT;
        final ImageSpan moreSpan = createMoreSpan(numHiddenRecipients);
        // Chips hidden behind the more chip.
        mRemovedSpans = new ArrayList<DrawableRecipientChip>(recipients.length);

        Editable text = getText();
        int totalReplaceStart = 0;
        int totalReplaceEnd = 0;
        int start = 0;
        int numRemaining = numRecipients - numHiddenRecipients;
        for (int i = numRemaining; i < recipients.length; i++) {
            mRemovedSpans.add(recipients[i]);
            if (i == numRemaining) {
                start = spannable.getSpanStart(recipients[i]);
            }
            if (i == recipients.length - 1) {
                totalReplaceEnd = spannable.getSpanEnd(recipients[i]);
            }
            // Keep the original text of chips that are not pending replacement.
            if (mTemporaryRecipients == null || !mTemporaryRecipients.contains(recipients[i])) {
                int spanStart = spannable.getSpanStart(recipients[i]);
                int spanEnd = spannable.getSpanEnd(recipients[i]);
                recipients[i].setOriginalText(text.toString().substring(spanStart, spanEnd));
            }
            spannable.removeSpan(recipients[i]);
        }

        // The covered range runs to the end of the text, so any trailing typed text is hidden as
        // well.
        if (totalReplaceEnd < text.length()) {
            totalReplaceEnd = text.length();
        }
        if (start > totalReplaceEnd) {
            totalReplaceStart = totalReplaceEnd;
            totalReplaceEnd = start;
        } else {
            totalReplaceStart = start;
        }

        SpannableString chipText = new SpannableString(text.subSequence(totalReplaceStart,
                totalReplaceEnd));
        chipText.setSpan(moreSpan, 0, chipText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.replace(totalReplaceStart, totalReplaceEnd, chipText);
        mMoreChip = moreSpan;

        // In email mode, if the collapsed text still wraps past mMaxLines, the line limit is
        // raised to fit it.
        if (!isPhoneQuery() && getLineCount() > mMaxLines) {
            setMaxLines(getLineCount());
        }
    }

    /**
     * Create create more chips and remove span.
     * @return true if create done, false otherwise
     */
    private boolean createMoreChipsAndRemoveSpan() {
        // Without chips, collapse the plain text instead.
        if (!mIsExistChips) {
            createMoreChipPlainText();
            return true;
        }
        // Nothing to collapse when shrinking is disabled.
        if (!mIsShouldShrink) {
            return true;
        }
        ImageSpan[] tempMore = getSpannable().getSpans(0, getText().length(), MoreImageSpan.class);

        if (tempMore.length > 0) {
            getSpannable().removeSpan(tempMore[0]);
        }
        return false;
    }

    /**
     * Reattaches hidden chips in order by searching for each chip's original text after the
     * previous match, starting from the end of the last visible chip. Ends are clamped to the text
     * length, and chips whose text is not found stay detached.
     */
    private void removeMoreChip() {
        if (mMoreChip == null) {
            return;
        }

        Spannable span = getSpannable();
        // Remove the previous more chip.
        span.removeSpan(mMoreChip);
        mMoreChip = null;
        // Add the recipients that were removed back to the text.
        if (mRemovedSpans != null && mRemovedSpans.size() > 0) {
            DrawableRecipientChip[] recipients = getSortedRecipients();
            if (recipients.length == 0) {
                return;
            }
            int end = span.getSpanEnd(recipients[recipients.length - 1]);
            Editable text = getText();
            int size = mRemovedSpans.size();
            for (int i = 0; i < size; i++) {
                DrawableRecipientChip chip = mRemovedSpans.get(i);
                String token = (String) chip.getOriginalText();
                int chipStart = text.toString().indexOf(token, end);
                if (text.length() < token.length() + chipStart) {
                    end = text.length();
                } else {
                    end = token.length() + chipStart;
                }
                if (chipStart != -1) {
                    text.setSpan(chip, chipStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            mRemovedSpans.clear();
        }
    }

    /**
     * Selects the chip: editable chips turn back into text, others are redrawn
     * as selected and show their alternates or address popup.
     */
    private DrawableRecipientChip selectChip(DrawableRecipientChip currentChip) {
        if (shouldShowEditableText(currentChip)) {
            return getDrawableRecipientChip(currentChip);
        } else if (currentChip.getContactId() != -2L &&
                !currentChip.isGalContact()) {
            int start = getChipStart(currentChip);
            int end = getChipEnd(currentChip);
            getSpannable().removeSpan(currentChip);
            DrawableRecipientChip newChip = constructChipSpan(currentChip.getEntry(), true, false);
            if (newChip == null) {
                Log.error(TAG, "new Chip is null, set status error");
                return newChip;
            }
            Editable editable = getText();
            QwertyKeyListener.markAsReplaced(editable, start, end, "");
            setEditableSpan(start, end, newChip, editable);
            newChip.setSelected(true);
            if (shouldShowEditableText(newChip)) {
                scrollLineIntoView(getLayout().getLineForOffset(getChipStart(newChip)));
            }
            showAlternates(newChip, mAlternatesPopup, getWidth());
            setCursorVisible(false);
            return newChip;
        } else {
            int start = getChipStart(currentChip);
            int end = getChipEnd(currentChip);
            getSpannable().removeSpan(currentChip);
            if (!mIsExistChips) {
                return null;
            }
            DrawableRecipientChip newChip = constructChipSpan(currentChip.getEntry(), true,
                    false);
            Editable editable = getText();
            QwertyKeyListener.markAsReplaced(editable, start, end, "");
            setEditableSpan(start, end, newChip, editable);
            if (newChip == null) {
                return newChip;
            }
            newChip.setSelected(true);
            if (shouldShowEditableText(newChip)) {
                scrollLineIntoView(getLayout().getLineForOffset(getChipStart(newChip)));
            }
            showAddress(newChip, mAddressPopup, getWidth());
            setCursorVisible(false);
            return newChip;
        }
    }

    /**
     * Deletes the chip and the spaces after it, then appends its value at the end as plain text
     * with the cursor there. The pressed chip it returns is not placed in the text.
     */
    private DrawableRecipientChip getDrawableRecipientChip(DrawableRecipientChip currentChip) {
        CharSequence text = currentChip.getValue();
        Editable editable = getText();
        Spannable spannable = getSpannable();
        int spanStart = spannable.getSpanStart(currentChip);
        int spanEnd = spannable.getSpanEnd(currentChip);
        spannable.removeSpan(currentChip);
        while (spanEnd >= 0 && spanEnd < editable.length() && editable.charAt(spanEnd) == ' ') {
            spanEnd++;
        }
        editable.delete(spanStart, spanEnd);
        setCursorVisible(true);
        setSelection(editable.length());
        editable.append(text);
        return constructChipSpan(RecipientEntry.constructFakeEntry((String) text, isValid(text
                .toString())), true, false);

    }

    /**
     * Logs instead of setting a span when the old chip range is gone (-1).
     */
    private void setEditableSpan(int start, int end, DrawableRecipientChip newChip,
                                 Editable editable) {
        if (start == -1 || end == -1) {
            Log.debug(TAG, "The chip being selected no longer exists but should.");
        } else {
            editable.setSpan(newChip, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * With the delegate every chip counts as editable; otherwise only generated contacts do.
     */
    private boolean shouldShowEditableText(DrawableRecipientChip currentChip) {
        if (mHwDelegate != null) {
            return true;
        }
        return isGeneratedContact(currentChip);
    }

    /**
     * Shows a popup holding only the chip's own entry, positioned over the chip's line; picking
     * the entry unselects the chip and closes the popup.
     */
    private void showAddress(final DrawableRecipientChip currentChip, final ListPopupWindow popup, final int width) {
        if (!mIsAttachedToWindow) {
            return;
        }
        int line = getLayout().getLineForOffset(getChipStart(currentChip));
        int bottomOffset = calculateOffsetFromBottom(line);
        popup.setWidth(width);
        popup.setAnchorView(RecipientEditTextView.this);
        popup.setVerticalOffset(bottomOffset);
        popup.setAdapter(createSingleAddressAdapter(currentChip));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                unselectChip(currentChip);
                popup.dismiss();
            }
        });
        // Only show the popup for a live activity.
        if (getContext() instanceof Activity) {
            if (!((Activity) getContext()).isFinishing()) {
                popup.show();
            }
        }

        ListView listView = popup.getListView();
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The single row is pre-checked since it is the chip's only entry.
            listView.setItemChecked(0, true);
        }
    }

    /**
     * If the chip has no range left, the user is editing it, so the typed text is committed.
     * Otherwise an unpressed chip replaces it over the same range. The cursor goes to the end and
     * the alternates popup is closed.
     */
    private void unselectChip(DrawableRecipientChip chip) {
        int start = getChipStart(chip);
        int end = getChipEnd(chip);
        Editable editable = getText();
        mSelectedChip = null;
        if (start == -1 || end == -1) {
            Log.warning(TAG,
                    "The chip doesn't exist or may be a chip a user was editing");
            setSelection(editable.length());
            commitDefault();
        } else {
            getSpannable().removeSpan(chip);
            QwertyKeyListener.markAsReplaced(editable, start, end, "");
            editable.removeSpan(chip);
            DrawableRecipientChip newChip = constructChipSpan(chip.getEntry(), false, false);
            if (newChip != null && mIsExistChips) {
                editable.setSpan(newChip, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                Log.warning(TAG, "chip is null, cannot setSpan");
            }
        }
        setCursorVisible(true);
        setSelection(editable.length());
        if (mAlternatesPopup!=null && mAlternatesPopup.isShowing()) {
            mAlternatesPopup.dismiss();
        }
    }

    /**
     * A selected chip counts as hit on its delete area when the offset equals the chip's end.
     */
    private boolean isInDelete(DrawableRecipientChip chip, int offset, float x, float y) {
        return chip.isSelected() && offset == getChipEnd(chip);
    }

    /**
     * Deletes the chip's text together with the spaces after it; for example, a chip spanning 10
     * to 20 followed by spaces at 20 and 21 deletes 10 to 22. Removing the selected chip also
     * clears the selection state.
     */
    public void removeChip(DrawableRecipientChip chip) {
        Spannable spannable = getSpannable();
        int spanStart = spannable.getSpanStart(chip);
        int spanEnd = getText().getSpanEnd(chip);
        Editable text = getText();
        int toDelete = spanEnd;
        boolean setSelection = chip == mSelectedChip;
        if (setSelection) {
            mSelectedChip = null;
        }
        // Remove the trailing space.
        while (toDelete >= 0 && toDelete < text.length() && text.charAt(toDelete) == ' ') {
            toDelete++;
        }
        spannable.removeSpan(chip);
        if (spanStart >= 0 && toDelete > 0) {
            text.delete(spanStart, toDelete);
        }
        if (setSelection) {
            clearSelectedChip();
        }
    }

    /**
     * Rebuilds a chip from a new entry over its old range. With the delegate the end comes from
     * the tokenizer, otherwise from the span end. A chip with no range is inserted at the start of
     * the text.
     */
    private void replaceChip(DrawableRecipientChip chip, RecipientEntry entry) {
        boolean wasSelected = chip == mSelectedChip;
        if (wasSelected) {
            mSelectedChip = null;
        }
        int start = getChipStart(chip);
        Editable text = getText();
        int initEnd = -1;
        if (mHwDelegate != null) {
            if (start != -1) {
                initEnd = mTokenizer.findTokenEnd(text, start);
            }
        } else {
            initEnd = getChipEnd(chip);
        }
        getSpannable().removeSpan(chip);
        CharSequence chipText = createChip(entry, false);
        if (chipText != null) {
            if (start == -1 || initEnd == -1) {
                Log.error(TAG, "The chip to replace does not exist but should.");
                text.insert(0, chipText);
            } else {
                replaceNewChipText(chipText, start, initEnd);
            }
        }
        setCursorVisible(true);
        if (wasSelected) {
            clearSelectedChip();
        }
    }

    /**
     * With the delegate, one more character after the token end is replaced as well, then any
     * spaces, so the new text's single trailing space is not doubled.
     */
    private void replaceNewChipText(CharSequence chipText, int start, int initEnd) {
        if (TextUtils.isEmpty(chipText)) {
            return;
        }

        Editable text = getText();
        int end = initEnd;
        if (mHwDelegate != null) {
            end++;
        }
        // Remove the trailing space, if any.
        while (end >= 0 && end < text.length() && text.charAt(end) == ' ') {
            end++;
        }
        text.replace(start, end, chipText);
    }

    /**
     * Tapping a selected chip removes it when the tap is at its end, otherwise unselects it;
     * unselected chips are ignored here.
     */
    public void onClick(DrawableRecipientChip currentChip, int offset, float x, float y) {
        if (currentChip != null) {
            if (currentChip.isSelected()) {
                if (isInDelete(currentChip, offset, x, y)) {
                    removeChip(currentChip);
                } else {
                    clearSelectedChip();
                }
            }
        }
    }

    /**
     * While entries are queued or chips are hidden, the watcher treats edits as internal and
     * ignores them.
     */
    private boolean chipsPending() {
        return mPendingChipsCount > 0 || (mRemovedSpans != null && mRemovedSpans.size() > 0);
    }

    /**
     * Setting the field to null, whatever watcher is passed, lets mAddTextWatcher attach a new one
     * later.
     */
    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        mTextWatcher = null;
        super.removeTextChangedListener(watcher);
    }

    public boolean lastCharacterIsCommitCharacter(CharSequence s) {
        if (s == null) {
            return true;
        }

        char current;
        final int len = length();
        final int currentCursorPosition = getSelectionEnd() == 0 ? 0 : getSelectionEnd() - 1;
        if (currentCursorPosition == len - 1) {
            current = s.charAt(len - 1);
        } else {
            current = s.charAt(currentCursorPosition);
        }
        return current == COMMIT_CHAR_COMMA || current == COMMIT_CHAR_SEMICOLON;
    }

    /**
     * Contact id -1 is always generated; -2 is generated only outside phone mode.
     */
    public boolean isGeneratedContact(DrawableRecipientChip chip) {
        long contactId = chip.getContactId();
        return contactId == -1L || isGeneratedContact(contactId);
    }

    private boolean isGeneratedContact(long contactId) {
        return !isPhoneQuery() && contactId == -2L;
    }

    /**
     * Inserts each item of a plain-text or contact phone or email clip with the watcher detached,
     * turning the inserted text into chips; the watcher is re-added through the handler.
     */
    private void handlePasteClip(ClipData clip) {
        removeTextChangedListener(mTextWatcher);
        if (clip == null) {
            mHandler.post(mAddTextWatcher);
            return;
        }
        boolean isContactData = clip.getDescription().hasMimeType("vnd.android.cursor.item/phone_v2")
                || clip.getDescription().hasMimeType("vnd.android.cursor.item/email_v2");
        if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || isContactData) {
            int itemCount = clip.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                replaceEditableChar(clip.getItemAt(i).getText());
            }
        }
        mHandler.post(mAddTextWatcher);
    }

    /**
     * Replaces a range selection or inserts at the cursor, then chips the pasted text.
     */
    private void replaceEditableChar(CharSequence paste) {
        if (paste == null) {
            return;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        Editable editable = getText();
        if (start >= 0 && end >= 0 && start != end) {
            editable.replace(start, end, paste);
        } else {
            editable.insert(end, paste);
        }
        handlePasteAndReplace();
    }

    /**
     * Paste is always handled here and reported as handled, even when there is no clipboard
     * service.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = getContext().getSystemService(ClipboardManager.class);
            if (clipboard != null) {
                handlePasteClip(clipboard.getPrimaryClip());
            }
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * Chips made from pasted text get individual contact lookups.
     */
    private void handlePasteAndReplace() {
        ArrayList<DrawableRecipientChip> created = handlePaste();
        if (created.size() > 0) {
            new IndividualReplacementTask().executeOnExecutor(ChipsUtil.getExecutor(), created);
        }
    }

    /**
     * Walks back from the token at the cursor to the nearest chip to find where the un-chipped
     * text starts, commits each token from there forward, and last commits the final token if it
     * ends with a comma or semicolon. The chips made are returned for lookup.
     */
    private ArrayList<DrawableRecipientChip> handlePaste() {
        String text = getText().toString();
        int originalTokenStart = mTokenizer.findTokenStart(text, getSelectionEnd());
        DrawableRecipientChip foundChip = null;
        String lastAddress;
        if (text.length() > originalTokenStart) {
            lastAddress = text.substring(originalTokenStart);
        } else {
            lastAddress = null;
        }
        ArrayList<DrawableRecipientChip> created = new ArrayList<DrawableRecipientChip>(DEFAULT_ARRAY_LIST_SIZE);
        if (originalTokenStart == 0) {
            getRecipientChipList(lastAddress, originalTokenStart, created);
            return created;
        }
        // Walk back to the last existing chip before the pasted text.
        int prevTokenStart = 0;
        int tokenStart = originalTokenStart;
        // The walk stops at the start of the text, when the token start stops moving, or at a
        // chip.
        while (tokenStart != 0 && tokenStart != prevTokenStart && foundChip == null) {
            int newStart = mTokenizer.findTokenStart(text, tokenStart);
            foundChip = ChipsUtil.findChip(newStart, this);
            prevTokenStart = tokenStart;
            tokenStart = newStart;
            if (newStart == originalTokenStart && foundChip == null) {
                break;
            }
        }
        if (tokenStart != originalTokenStart) {
            // After a found chip, committing starts at the token that follows it; otherwise at the
            // earliest token reached.
            int startStrip = getTokenStart(tokenStart, prevTokenStart, foundChip);
            while (startStrip < originalTokenStart) {
                int tokenEnd = RecipientEditTextUtils.movePastTerminators(mTokenizer.findTokenEnd(text,
                        startStrip), length(), getText().toString());
                int textLength = text.length();
                if (commitChip(startStrip, tokenEnd, getText())) {
                    DrawableRecipientChip createdChip = ChipsUtil.findChip(startStrip, this);
                    // The next token starts one past the new chip's end, skipping its trailing
                    // space.
                    startStrip = getSpannable().getSpanEnd(createdChip) + 1;
                    created.addAll(getCreatedList(createdChip));
                } else {
                    startStrip = RecipientEditTextUtils.getTokenStartNum(startStrip, textLength,
                            getText().toString().length());
                }
                // Recomputed on each pass because every commit changes the text length.
                originalTokenStart = mTokenizer.findTokenStart(getText(), getSelectionEnd());
            }
        }
        getRecipientChipList(lastAddress, originalTokenStart, created);
        return created;
    }

    /**
     * Commits the last token only when it ends with a comma or semicolon, finding it from
     * tokenStart. The added chip may be null, which the lookup task skips.
     */
    private void getRecipientChipList(String lastAddress, int tokenStart,
                                      ArrayList<DrawableRecipientChip> created) {
        if (isCompletedToken(lastAddress)) {
            Editable editable = getText();
            if (lastAddress != null) {
                int start = editable.toString().indexOf(lastAddress, tokenStart);
                commitChip(start, editable.length(), editable);
                created.add(ChipsUtil.findChip(start, this));
            }
        }
    }

    private ArrayList<DrawableRecipientChip> getCreatedList(DrawableRecipientChip chip) {
        ArrayList<DrawableRecipientChip> created = new ArrayList<DrawableRecipientChip>(1);
        if (chip != null) {
            created.add(chip);
        }
        return created;
    }

    private class RecipientTextWatcher implements TextWatcher {

        /**
         * Edits that empty the field or arrive while chips are pending stop here. A selected
         * editable chip stays as it is; any other selection is cleared first. Then a comma or
         * semicolon commits the token, and a space commits it in email mode when it is a valid
         * address.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (setEmptyTextChips(s)) {
                return;
            }
            if (mSelectedChip != null) {
                if (isGeneratedContact(mSelectedChip)) {
                    return;
                }
                setCursorVisible(true);
                setSelection(getText().length());
                clearSelectedChip();
            }
            // A single character never commits a chip.
            if (s.length() > 1) {
                if (lastCharacterIsCommitCharacter(s)) {
                    commitByCharacter();
                    return;
                } else {
                    final int len = length();
                    final int currentCursorPosition = getSelectionEnd() == 0 ? 0 : getSelectionEnd
                            () - 1;
                    char current;
                    if (currentCursorPosition == len - 1) {
                        current = s.charAt(len - 1);
                    } else {
                        current = s.charAt(currentCursorPosition);
                    }

                    if (current == COMMIT_CHAR_SPACE && !isPhoneQuery()) {
                        checkValidEmailAddress();
                    }
                }
            }
        }

        /**
         * Commits the current token if it is a valid address.
         */
        private void checkValidEmailAddress() {
            String text = getText().toString();
            int end = getSelectionEnd();
            int start = mTokenizer.findTokenStart(text, end);
            int tokenEnd = mTokenizer.findTokenEnd(text, start);
            if (start < 0 || tokenEnd <= 0) {
                return;
            }
            if (text.length() > start && text.length() >= tokenEnd
                    && isValidText(text.substring(start, tokenEnd))) {
                commitByCharacter();
            }
            return;
        }

        /**
         * Returns true when the watcher should stop. Emptied text drops every chip and the more
         * span and turns chips back on.
         */
        private boolean setEmptyTextChips(Editable s) {
            if (TextUtils.isEmpty(s)) {
                // The user deleted the whole text; clear the chips.
                DrawableRecipientChip chips[] = getSpannable().getSpans(0, getText().length(),
                        DrawableRecipientChip.class);
                for (DrawableRecipientChip chip : chips) {
                    getSpannable().removeSpan(chip);
                }
                if (mMoreChip != null) {
                    getSpannable().removeSpan(mMoreChip);
                }
                mIsExistChips = true;
                return true;
            } else if (chipsPending()) {
                return true;
            } else {
                return false;
            }
        }

        private boolean isValidText(String currentItem) {
            if (TextUtils.isEmpty(currentItem)) {
                return false;
            }

            if (mValidator != null) {
                return mValidator.isValid(currentItem);
            }

            return false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mHwDelegate != null) {
                mHwDelegate.beforeTextChanged(s, start, count, after);
            }

        }

        /**
         * With the delegate, the change goes to it and only the popup check runs here. A single
         * deleted character inside a chip removes that chip's whole token plus one character, and
         * typing a comma or semicolon while an editable chip is selected commits it.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mHwDelegate != null) {
                mHwDelegate.onTextChanged(s, start, before, count);
                dismissPopWindowIsNecessary(s);
                return;
            }

            if (before - count == DEFAULT_OFFSET_OF_START) { // removed a character
                // If a chip is at the cursor, remove its whole token.
                final int selEnd = getSelectionStart();
                // Find the chip associated with selEnd
                DrawableRecipientChip[] repl = getSpannable().getSpans(selEnd, selEnd,
                        DrawableRecipientChip.class);
                if (repl.length > 0) {
                    Editable editable = getText();
                    int chipStart = mTokenizer.findTokenStart(editable, selEnd);
                    // The extra character is the one after the token end; the deletion is clamped
                    // to the text length.
                    int chipEnd = mTokenizer.findTokenEnd(editable, chipStart) + 1;
                    editable.delete(chipStart, chipEnd > editable.length() ? editable.length() : chipEnd);
                    getSpannable().removeSpan(repl[0]);
                }
            } else if (count > before) {
                if (mSelectedChip != null && isGeneratedContact(mSelectedChip)) {
                    if (lastCharacterIsCommitCharacter(s)) {
                        commitByCharacter();
                        return;
                    }
                }
            } else {
                Log.info(TAG, "onTextChanged else.");
            }
            dismissPopWindowIsNecessary(s);
        }

        // Dismiss the suggestion popup once a space is typed.
        private void dismissPopWindowIsNecessary(CharSequence s) {
            if (TextUtils.isEmpty(s)) {
                return;
            }
            boolean popupShowing = mAttendPopWindow != null && mAttendPopWindow.isShowing();
            String substring = s.toString().substring(s.length() - 1);
            if (substring.equals(" ") && popupShowing) {
                mAttendPopWindow.dismiss();
            }
        }
    }

    /**
     * The base class's dropdown popup, obtained by reflection in the four-argument constructor;
     * null otherwise or when reflection fails.
     */
    private ListPopupWindow mAttendPopWindow;

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }

    /**
     * The delegate can suppress the dropdown. The follow-up call passes -1, which
     * updateListPopupWindow ignores.
     */
    @Override
    public void showDropDown() {
        if (mHwDelegate != null && mHwDelegate.shouldDisableFilter()) {
            return;
        }

        super.showDropDown();
        updateListPopupWindow(-1);
    }

    /**
     * Only clears the chip selection on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        clearSelectedChip();
    }
    /**
     * Attendees by address, in insertion order; createTokenizedEntry takes a name from here when a
     * token has only an address.
     */
    private LinkedHashMap<String, CalendarEventModel.Attendee> mPendingAttendees;


    /**
     * Drops addresses that already exist as chips from the map and calls the watcher for each,
     * showing a toast only for the first. The remaining attendees are stored for name lookup, and
     * the same map is returned changed.
     */
    public HashMap<String, CalendarEventModel.Attendee> filtDuplicateEmail(
            HashMap<String, CalendarEventModel.Attendee> inputMap) {
        ArrayList<String> strList = new ArrayList<>(inputMap.keySet());
        int strSize = strList.size();
        boolean isNeedToast = true;
        for (int i = 0; i < strSize; i++) {
            String address = strList.get(i);
            if (mIsRemoveDuplicateChip && containRecipient(address, isNeedToast)) {

                mDuplicateChipCallback.onRemovedDuplicateChip();

                //Pop up only one dialog
                isNeedToast = false;
                if (inputMap.containsKey(address)) {
                    inputMap.remove(address);
                }
            }
        }
        mPendingAttendees = new LinkedHashMap<String, CalendarEventModel.Attendee>(inputMap);
        return inputMap;
    }

    /**
     * Adapter callback; it acts only when there is a ScrollView and a positive height.
     */
    @Override
    public void updateListPopupWindow(int height) {
        if (mScrollView != null && height > 0) {
            updateScrollView(height);
        }
    }

    private void updateScrollView(int height) {
        final int[] location = new int[2];
        Rect visiableRect = new Rect();
        getGlobalVisibleRect(visiableRect);
        if (null != mAttendPopWindow && null != mAttendPopWindow.getListView()) {
            mAttendPopWindow.getListView().getLocationOnScreen(location);
        }
    }

    /**
     * Stops pending chip work.
     */
    public void clear() {
        mHandler.removeMessages(0);
        mHandler.removeCallbacks(mHandlePendingChips);

        if (mTemporaryRecipients != null && mTemporaryRecipients.size() > 0) {
            mTemporaryRecipients.clear();
        }
        mIsCancelTask = true;
    }

    public void setCancelTask(boolean isCancelTask) {
        mIsCancelTask = isCancelTask;
    }

    public boolean getCancelTask() {
        return mIsCancelTask;
    }

    public TextWatcher getTextWatcher() {
        return mTextWatcher;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    public Runnable getAddTextWatcher() {
        return mAddTextWatcher;
    }

    public int getChipsWidthRadius() {
        return mChipsWidthRadius;
    }

    public ChipsUtil.HwRecipientEditTextView getHwDelegate() {
        return mHwDelegate;
    }

    public boolean getIsExistChips() {
        return mIsExistChips;
    }

    public void setIsExistChips(boolean isExistChips) {
        mIsExistChips = isExistChips;
    }

    /**
     * Callers of getHandler get the field's custom handler, the one all posts in this class use.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public Bitmap getDefaultContactPhoto() {
        return mDefaultContactPhoto;
    }

    public DrawableRecipientChip getSelectedChip() {
        return mSelectedChip;
    }

    @Override
    public Validator getValidator() {
        return mValidator;
    }

    public Tokenizer getTokenizer() {
        return mTokenizer;
    }

    public int getChipPadding() {
        return mChipPadding;
    }

    public float getChipFontSize() {
        return mChipFontSize;
    }

    public float getChipHeight() {
        return mChipHeight;
    }

    public Drawable getInvalidChipBackground() {
        return mInvalidChipBackground;
    }

    public Drawable getChipBackground() {
        return mChipBackground;
    }

    public int getChipMinWidth() {
        return mChipMinWidth;
    }

    /**
     * With a found chip, the token after it (startStrip) is the start; otherwise the earliest
     * token reached.
     */
    private int getTokenStart(int start, int startStrip, DrawableRecipientChip chip) {
        return chip != null ? startStrip : start;
    }

    /**
     * The base class hands the view to handleMessageOptimize; only DISMISS_TYPE does work,
     * dismissing the ListPopupWindow carried in message.obj.
     */
    private static class PopupWindowHandler extends LeakOptimizeHandler<RecipientEditTextView> {
        public PopupWindowHandler(RecipientEditTextView reference) {
            super(reference);
        }

        @Override
        public void handleMessageOptimize(RecipientEditTextView reference, Message message) {
            if (message.what == DISMISS_TYPE) {
                if (message.obj instanceof ListPopupWindow) {
                    ((ListPopupWindow) message.obj).dismiss();
                }
            } else if (message.what == APPEND_FINISH) {

            }
        }
    }

    /**
     * Looks up contacts for a given list of chips in the background. Each match is posted to the
     * handler as a replaceChip, and the delegate's watcher is paused from before the work until
     * onPostExecute.
     */
    private class IndividualReplacementTask
        extends AsyncTask<ArrayList<DrawableRecipientChip>, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (mHwDelegate != null) {
                mHwDelegate.disableTextWatcher();
            }
        }

        @Override
        protected Void doInBackground(ArrayList<DrawableRecipientChip>... params) {
            final ArrayList<DrawableRecipientChip> originalRecipients = params[0];
            final ArrayList<String> addresses = getAddressList(originalRecipients);

            // The adapter must be a BaseRecipientAdapter, or the cast throws.
            final BaseRecipientAdapter adapter = (BaseRecipientAdapter) getAdapter();
            final String accountName = ((BaseRecipientAdapter) getAdapter()).getAccount();
            RecipientAlternatesAdapter.getMatchingRecipients(getContext(), adapter,
                    addresses, accountName,
                    new RecipientAlternatesAdapter.RecipientMatchCallback() {
                        @Override
                        public void matchesFound(Map<String, RecipientEntry> results) {
                            if (results.size() == 0) {
                                return;
                            }
                            postHandleForMatch(results, originalRecipients);
                        }

                        @Override
                        public void matchesNotFound(Set<String> unfoundAddresses) {
                        }
                    }

            );
            return null;
        }

        /**
         * Skips null chips, chips that are no longer created recipients, and chips no longer in
         * the text.
         */
        private void postHandleForMatch(Map<String, RecipientEntry> results,
                                final ArrayList<DrawableRecipientChip> originalRecipients) {
            int size = originalRecipients.size();
            for (int index = 0; index < size; index++) {
                final DrawableRecipientChip recipientChip = originalRecipients.get(index);
                if (recipientChip == null ||
                        !RecipientEntry.isCreatedRecipient(recipientChip.getEntry().getContactId()) ||
                        getSpannable().getSpanStart(recipientChip) == -1) {
                    continue;
                }

                postHandle(results, recipientChip);
            }
        }

        private void postHandle(Map<String, RecipientEntry> results,
                                final DrawableRecipientChip recipientChip) {
            // Results are looked up by the chip's tokenized address, lower-cased with the default
            // locale.
            String address =
                    ChipsUtil.tokenizeAddress(recipientChip.getEntry().getDestination()).toLowerCase(
                            Locale.getDefault());
            final RecipientEntry entry =
                    createValidatedEntry(results.get(address));

            if (entry == null) {
                return;
            }

            // Text edits go through mHandler rather than running on the calling thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    replaceChip(recipientChip, entry);
                }
            });
        }

        private ArrayList<String> getAddressList(ArrayList<DrawableRecipientChip> chipList) {
            final ArrayList<String> addresses = new ArrayList<String>(chipList.size());
            int chipSize = chipList.size();
            for (int index = 0; index < chipSize; index++) {
                final DrawableRecipientChip recipientChip = chipList.get(index);
                if (recipientChip == null) {
                    continue;
                }
                addresses.add(createAddressText(recipientChip.getEntry()));
            }
            return addresses;
        }

        /**
         * Trims text after the last chip and resumes the delegate's watcher.
         */
        @Override
        protected void onPostExecute(Void result) {
            sanitizeEnd();
            if (mHwDelegate != null) {
                mHwDelegate.enableTextWatcher();
            }
        }
    }

    /**
     * Replaces created chips with the matching contact entries.
     */
    private class RecipientReplacementTask extends AsyncTask<Void, Void, Void> {

        /**
         * Returns null when chips are disabled, which setDisplayText treats as nothing to replace.
         */
        private DrawableRecipientChip createFreeChip(RecipientEntry entry) {
            if (!mIsExistChips) {
                return null;
            }
            return constructChipSpan(entry, false, false);
        }

        @Override
        protected void onPreExecute() {
            if (mIsCancelTask) {
                return;
            }
            DrawableRecipientChip[] existingChips = getSortedRecipients();
            int size;

            if (mRemovedSpans != null) {
                size = existingChips.length + mRemovedSpans.size();
            } else {
                size = existingChips.length;
            }
            List<DrawableRecipientChip> originalRecipients = new ArrayList<DrawableRecipientChip>(
                    size);
            if (mHwDelegate != null) {
                mHwDelegate.disableTextWatcher();
            }
            for (DrawableRecipientChip chip : existingChips) {
                originalRecipients.add(chip);
            }
            if (mRemovedSpans != null) {
                originalRecipients.addAll(mRemovedSpans);
            }
            final List<DrawableRecipientChip> replacements = new ArrayList<DrawableRecipientChip>(
                    size);
            // Replacements stay index-aligned with the originals, with null where a chip is left
            // alone.
            for (DrawableRecipientChip temp : originalRecipients) {
                if (RecipientEntry.isCreatedRecipient(temp.getEntry().getContactId()) &&
                        getSpannable().getSpanStart(temp) != -1) {
                    replacements.add(createFreeChip(temp.getEntry()));
                } else {
                    replacements.add(null);
                }
            }
            // Recreate the recipients in the textview
            processReplacements(originalRecipients, replacements);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Stops any running per-chip lookup so both tasks do not rewrite the same chips.
            if (mIndividualReplacements != null) {
                mIndividualReplacements.cancel(true);
            }
            DrawableRecipientChip[] existingChips = getSortedRecipients();
            int size;

            if (mRemovedSpans != null) {
                size = existingChips.length + mRemovedSpans.size();
            } else {
                size = existingChips.length;
            }
            final ArrayList<DrawableRecipientChip> originalRecipients = new ArrayList<DrawableRecipientChip>(
                    size);
            for (DrawableRecipientChip chip : existingChips) {
                originalRecipients.add(chip);
            }
            if (mRemovedSpans != null) {
                originalRecipients.addAll(mRemovedSpans);
            }
            final ArrayList<String> addresses = new ArrayList<String>(size);
            int originalSize = originalRecipients.size();
            for (int i = 0; i < originalSize; i++) {
                DrawableRecipientChip chip = originalRecipients.get(i);
                if (chip == null) {
                    continue;
                }
                addresses.add(createAddressText(chip.getEntry()));
            }
            final BaseRecipientAdapter adapter = (BaseRecipientAdapter) getAdapter();
            final String accountName = adapter.getAccount();
            RecipientAlternatesAdapter.getMatchingRecipients(getContext(), adapter,
                    addresses, accountName,
                    new RecipientAlternatesAdapter.RecipientMatchCallback() {
                        @Override
                        public void matchesFound(Map<String, RecipientEntry> results) {
                            recipientMatchFound(results, originalRecipients);
                        }

                        @Override
                        public void matchesNotFound(Set<String> unfoundAddresses) {
                            recipientMatchNotFound(unfoundAddresses, originalRecipients);
                        }
                    }
            );
            return null;
        }

        /**
         * Results are looked up by the tokenized address without lower-casing; an empty result map
         * changes nothing.
         */
        private void recipientMatchFound(Map<String, RecipientEntry> results,
                                         ArrayList<DrawableRecipientChip> originalRecipients) {
            int resultsSize = results.size();
            if (resultsSize == 0) {
                return;
            }
            final List<DrawableRecipientChip> replacements = new ArrayList<DrawableRecipientChip>(
                    originalRecipients.size());
            final int size = originalRecipients.size();
            for (int i = 0; i < size; i++) {
                RecipientEntry entry = null;
                final DrawableRecipientChip recipientChip = originalRecipients.get(i);
                if (recipientChip != null &&
                        RecipientEntry.isCreatedRecipient(recipientChip.getEntry()
                                .getContactId()) &&
                        getSpannable().getSpanStart(recipientChip) != -1) {
                    String address =
                            ChipsUtil.tokenizeAddress(recipientChip.getEntry()
                                    .getDestination());
                    entry = createValidatedEntry(results.get(address));
                }

                if (entry != null) {
                    replacements.add(createFreeChip(entry));
                } else {
                    replacements.add(null);
                }
            }
            processReplacements(originalRecipients, replacements);
        }

        /**
         * Chips whose address was not found are redrawn from their own entry; all other slots stay
         * null.
         */
        private void recipientMatchNotFound(Set<String> unfoundAddresses,
                                            ArrayList<DrawableRecipientChip> originalRecipients) {
            final List<DrawableRecipientChip> replacements = new ArrayList<DrawableRecipientChip>(
                    unfoundAddresses.size());
            int size = originalRecipients.size();
            for (int index = 0; index < size; index++) {
                DrawableRecipientChip temp = originalRecipients.get(index);
                if (temp != null &&
                        RecipientEntry.isCreatedRecipient(temp.getEntry().getContactId()) &&
                        getSpannable().getSpanStart(temp) != -1) {
                    if (unfoundAddresses.contains(temp.getEntry().getDestination())) {
                        replacements.add(createFreeChip(temp.getEntry()));
                    } else {
                        replacements.add(null);
                    }
                } else {
                    replacements.add(null);
                }

            }
            processReplacements(originalRecipients, replacements);
        }

        private void processReplacements(final List<DrawableRecipientChip> originalRecipients,
                                         final List<DrawableRecipientChip> replacements) {
            // If there is nothing to actually do, avoid posting back to the handler.
            if ((replacements != null) && (replacements.size() > 0)) {
                settingText(originalRecipients, replacements);
            }
        }

        /**
         * Runs the text update at once on the main thread and posts it from any other thread.
         */
        private void settingText(final List<DrawableRecipientChip> originalRecipients, final List<DrawableRecipientChip> replacements) {

            final Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    RecipientReplacementTask.this.setDisplayText(originalRecipients, replacements);
                }
            };

            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mHandler.post(runnable);
            }
        }

        /**
         * Edits a copy of the text and sets it once at the end. Each chip whose replacement holds
         * the better entry is swapped for the replacement's address text with the new span.
         */
        private void setDisplayText(List<DrawableRecipientChip> originalRecipients, List<DrawableRecipientChip> replacements) {
            Editable oldText = new SpannableStringBuilder(getText());
            int offset = 0;
            for (DrawableRecipientChip temp : originalRecipients) {
                DrawableRecipientChip chip = replacements.get(offset);

                int start = oldText.getSpanStart(temp);
                // The chip is left alone when there is no replacement or the current entry is at
                // least as good.
                boolean shouldUpdate = chip == null || !isBetter(temp, chip);
                if (!shouldUpdate && start != -1) {
                    int end = RecipientEditTextUtils.getEnd(oldText, temp);

                    oldText.removeSpan(temp);
                    String address = createAddressText(chip.getEntry()).trim() + " ";
                    SpannableString chipText = new SpannableString(address);
                    chipText.setSpan(chip, 0, chipText.length() - 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    oldText.replace(start, end, chipText);
                    chip.setOriginalText(chipText.toString());
                    // The slot is cleared and the original list now holds the chip that is in the
                    // text.
                    replacements.set(offset, null);
                    originalRecipients.set(offset, chip);
                }
                offset++;
            }
            setText(oldText);
        }

        /**
         * True only when getBetterRecipient returns the replacement entry object itself.
         */
        private boolean isBetter(DrawableRecipientChip currentChip, DrawableRecipientChip chip) {
            final RecipientEntry currentEntry = currentChip.getEntry();
            final RecipientEntry replacementEntry = chip.getEntry();
            return RecipientAlternatesAdapter.getBetterRecipient(currentEntry,
                    replacementEntry) == replacementEntry;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mHwDelegate != null) {
                mHwDelegate.enableTextWatcher();
            }
        }
    }

    /**
     * Orders chips by span start; a chip not in the text has start -1 and sorts first.
     */
    private static class RecipientChipComparator implements Comparator<DrawableRecipientChip>,
            Serializable {

        private static final long serialVersionUID = -1157658430547482888L;
        private Spannable span;

        private RecipientChipComparator(Spannable text) {
            span = text;
        }

        @Override
        public int compare(DrawableRecipientChip chipOne, DrawableRecipientChip chipTwo) {

            final int result;

            int spanStart = span.getSpanStart(chipOne);

            int spanStart1 = span.getSpanStart(chipTwo);

            if (spanStart < spanStart1) {
                result = -1;
            } else if (spanStart > spanStart1) {
                result = 1;
            } else {
                result = 0;
            }
            return result;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        return false;
    }

    /**
     * Returning false stops the text-selection action mode from starting, so no cut and copy bar
     * appears.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {}

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {}

    /**
     * Left empty so the base class never rewrites tokens on focus loss; validity is checked when
     * chips are built.
     */
    @Override
    public void performValidation() {}

    /**
     * The delegate gets single taps through its onDown; the tap is never consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        if (mHwDelegate != null) {
            mHwDelegate.onDown(event);
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * The delegate takes long presses when present. Otherwise, with no chip selected, a long press
     * on a chip drags it or opens the copy dialog.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        if (mHwDelegate != null) {
            mHwDelegate.onLongPress(event);
            return;
        }
        if (mSelectedChip != null) {
            return;
        }
        DrawableRecipientChip currentChip = ChipsUtil.findChip(putOffsetInRange(event.getX(),
                event.getY()), this);

        if (currentChip != null) {
            if (mIsDragEnabled) {
                startDrag(currentChip);
            } else {
                showCopyDialog(currentChip.getEntry().getDestination());
            }
        }
    }

    /**
     * Returns -1 when there is no layout yet.
     */
    private int supportGetOffsetForPosition(float x, float y) {
        if (getLayout() == null) {
            return -1;
        }
        final int line = supportGetLineAtCoordinate(y);
        return supportGetOffsetAtCoordinate(line, x);
    }

    /**
     * Clamps x inside the padded content and adds the horizontal scroll; for example, with 16 px
     * left padding, 300 px width and 16 px right padding, x = 5 gives 0 and x = 400 gives 267
     * before scrolling.
     */
    private float supportConvertToLocalHorizontalCoordinate(float x) {
        x -= getTotalPaddingLeft();
        // Clamp the position to inside of the view.
        x = Math.max(0.0f, x);
        x = Math.min(getWidth() - getTotalPaddingRight() - 1, x);
        x += getScrollX();
        return x;
    }

    private int supportGetLineAtCoordinate(float y) {
        y -= getTotalPaddingLeft();
        // Clamp the position to inside of the view.
        y = Math.max(0.0f, y);
        y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);
        y += getScrollY();
        return getLayout().getLineForVertical((int) y);
    }

    private int supportGetOffsetAtCoordinate(int line, float x) {
        x = supportConvertToLocalHorizontalCoordinate(x);
        return getLayout().getOffsetForHorizontal(line, x);
    }

    /**
     * The clip holds the address plus a comma, so text dropped into a recipient field already ends
     * with a commit character. The chip is removed from this field as soon as the drag starts.
     */
    private void startDrag(DrawableRecipientChip currentChip) {
        String address = currentChip.getEntry().getDestination();
        ClipData data = ClipData.newPlainText(address, address + COMMIT_CHAR_COMMA);
        View.DragShadowBuilder shadow = new ChipsUtil.RecipientChipShadow(currentChip);
        startDrag(data, shadow, null, 0);
        removeChip(currentChip);
    }

    /**
     * This listener is called on the receiving side of a drop event
     * when the drop is complete.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // calls the text input util to replace the selected text with the data from the clip.
                handlePasteClip(event.getClipData());
                return true;
            case DragEvent.ACTION_DRAG_STARTED:
                // only allows dropping text
                return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
            case DragEvent.ACTION_DRAG_ENTERED:
                requestFocus();
                return true;
            default:
                Log.debug(TAG, "onDragEvent, the event is unknown, do nothing");
                return false;
        }
    }

    /**
     * Stores the address for the copy button and fills the dialog title and button. It stops early
     * when the view is detached or a needed view is missing, and shows the dialog only for a
     * non-finishing Activity.
     */
    private void showCopyDialog(final String address) {
        if (!mIsAttachedToWindow) {
            return;
        }
        mCopyAddress = address;
        mCopyDialog.setTitle(address);
        mCopyDialog.setContentView(R.layout.copy_chip_dialog_layout);
        mCopyDialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_layout);
        TextView dialogTitle = (TextView) mCopyDialog
                .findViewById(R.id.chip_copy_dialog_custom_title);
        if (dialogTitle == null) {
            return;
        }

        dialogTitle.setText(address);

        mCopyDialog.setCancelable(true);
        mCopyDialog.setCanceledOnTouchOutside(true);

        Button button = (Button) mCopyDialog.findViewById(android.R.id.button1);
        if (button == null) {
            return;
        }

        button.setOnClickListener(this);

        int resId = isPhoneQuery() ? R.string.copy_number : R.string.copy_email;

        String copy = getContext().getResources().getString(resId);

        // Converts 16 dp to pixels with rounding; for example, density 2.75 gives 44.5, which
        // becomes 44.
        int padding = (int) (PADDING_IN_DIP * getResources().getDisplayMetrics().density + 0.5f);
        button.setPadding(padding, button.getPaddingTop(), padding, button.getPaddingBottom());
        button.setGravity(8388627);

        button.setText(copy);
        mCopyDialog.setOnDismissListener(this);


        if (getContext() instanceof Activity) {
            if (!((Activity) getContext()).isFinishing()) {
                mCopyDialog.show();
            }
        }
    }

    private AdapterView.OnItemClickListener mAlternatesListener;

    /**
     * Scrolling is consumed only when the delegate says so.
     */
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float
            distanceY) {
        if (mHwDelegate != null) {
            return mHwDelegate.onScroll(event1, event2, distanceX, distanceY);
        }
        return false;
    }

    /**
     * Clearing the address lets taps select chips again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mCopyAddress = null;
    }

    /**
     * Copies the stored address to the clipboard as plain text with an empty label, then closes
     * the dialog.
     */
    @Override
    public void onClick(View view) {
        ClipboardManager clipboard =
                (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("", mCopyAddress);
            clipboard.setPrimaryClip(clip);
        }
        mCopyDialog.dismiss();
    }

    /**
     * False when there is no adapter or it is not a BaseRecipientAdapter.
     */
    protected boolean isPhoneQuery() {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof BaseRecipientAdapter)) {
            Log.error(TAG, "isPhoneQuery baseRecipientAdapter is not BaseRecipientAdapter");
            return false;
        }
        BaseRecipientAdapter baseRecipientAdapter = (BaseRecipientAdapter) adapter;
        if (getAdapter() != null && baseRecipientAdapter.isPhoneQueryType()) {
            return true;
        }
        return false;
    }


    private ChipsUtil.DuplicateChipWatcher mDuplicateChipCallback = null;
    private boolean mIsRemoveDuplicateChip = false;
    private boolean mIsShowEmailValidator = false;

    /**
     * One watcher turns on both duplicate removal and email validation; null turns both off.
     */
    public void setRemoveDuplicateChip(ChipsUtil.DuplicateChipWatcher watcher) {
        mDuplicateChipCallback = watcher;
        if (mDuplicateChipCallback != null) {
            mIsRemoveDuplicateChip = true;
            mIsShowEmailValidator = true;
        } else {
            mIsRemoveDuplicateChip = false;
            mIsShowEmailValidator = false;
        }
    }

    private boolean containRecipient(CharSequence destination) {
        return containRecipient(destination, true);
    }

    /**
     * Asks the watcher to compare the destination with each chip's value; isNeedToast is passed
     * through so only the first duplicate shows a toast.
     */
    private boolean containRecipient(CharSequence destination, boolean isNeedToast) {
        if (destination == null) {
            return false;
        }
        DrawableRecipientChip[] chips = getSpannable().getSpans(0, getText().length(),
                DrawableRecipientChip.class);
        if (chips == null) {
            return false;
        }
        for (DrawableRecipientChip chip : chips) {
            if (mDuplicateChipCallback.compareRecipient(destination, chip.getValue(), isNeedToast)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Whether there is in the chips eliminate repetition, if the positions overlap in the chip, there may be repeat
     *
     * @param destination eliminating repetition character
     * @param start Removed str initial position
     * @return If contains return true, otherwise return false
     */
    public boolean containRecipient(CharSequence destination, int start) {
        if (destination == null) {
            return false;
        }
        DrawableRecipientChip[] chips = getSpannable().getSpans(0, getText().length(),
                DrawableRecipientChip.class);
        if (chips == null) {
            return false;
        }
        for (DrawableRecipientChip chip : chips) {
            if (mDuplicateChipCallback.compareRecipient(destination, chip.getValue(), true)) {
                if (getSpannable().getSpanStart(chip) == start) {
                    mIsSameChip = true;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the chip spans in the text, in the order getSpans gives them, followed by the hidden
     * chips; the result is not sorted.
     */
    public DrawableRecipientChip[] getAllRecipientChips() {
        DrawableRecipientChip[] chipsTotal = getSpannable().getSpans(0, getText().length(), DrawableRecipientChip.class);
        List<DrawableRecipientChip> list = new ArrayList<DrawableRecipientChip>(chipsTotal.length);
        for (DrawableRecipientChip chip : chipsTotal) {
            list.add(chip);
        }
        if (mRemovedSpans != null) {
            list.addAll(mRemovedSpans);
        }
        DrawableRecipientChip[] recips = new DrawableRecipientChip[list.size()];
        list.toArray(recips);
        return recips;
    }

    /**
     * Appends raw text with the watcher detached, then queues each RFC 822 address for chip
     * creation and re-adds the watcher through the handler.
     */
    public void appendAddresses(CharSequence text) {
        if (mTextWatcher != null) {
            removeTextChangedListener(mTextWatcher);
        }

        if (text == null) {
            return;
        }

        final int textLength = text.length();
        super.append(text, 0, textLength);
        Rfc822Token[] recipients = Rfc822Tokenizer.tokenize(text.toString().trim());
        for (Rfc822Token recipient : recipients) {
            // Each queued string is the bare address plus ", ", so names in the appended text are
            // not part of it.
            String trimReceptient = recipient.getAddress() + COMMIT_CHAR_COMMA + " ";
            if (!TextUtils.isEmpty(trimReceptient) && TextUtils.getTrimmedLength(trimReceptient) > 0) {
                mPendingChipsCount++;
                mPendingChips.add(trimReceptient);
            }
        }
        if (mPendingChipsCount > 0) {
            postHandlePendingChips();
        }
        mHandler.post(mAddTextWatcher);
    }

    /**
     * Compares the typed range with the first dropdown entry, ignoring a trailing comma or
     * semicolon. It matches on an exact display name, on the duplicate watcher's comparison in
     * duplicate mode, or on both numbers with separators stripped. For example, "555-1234;"
     * spanning 0 to 9 is trimmed to "555-1234" and compared as "5551234".
     */
    private boolean phoneNumberEqualsFirstItem(int start, int end, Editable editable) {
        Object obj = getAdapter().getItem(0);
        if (!(obj instanceof RecipientEntry)) {
            Log.error(TAG, "phoneNumberEqualsFirstItem recipientEntry is not RecipientEntry");
            return false;
        }
        RecipientEntry recipientEntry = (RecipientEntry) obj;
        recipientEntry = createValidatedEntry(recipientEntry);
        if (recipientEntry != null && recipientEntry.getDestination() != null && start < end) {
            final String destAddress = recipientEntry.getDestination();
            String entryDestAddress = PhoneNumberUtils.stripSeparators(destAddress);
            final String currAddress = editable.toString();
            if (currAddress.length() >= end && end >= 1) {
                // Leave out a trailing commit character.
                char lastChar = currAddress.charAt(end - 1);
                // end is decremented here, so the substring below leaves out the commit character;
                // a token that would become empty gives false.
                if ((lastChar == COMMIT_CHAR_COMMA || lastChar == COMMIT_CHAR_SEMICOLON) && start >= --end) {
                    return false;
                }
            }
            String enterAddress = currAddress.substring(start, end);
            String inputAddress = null;
            try {
                inputAddress = PhoneNumberUtils.stripSeparators(enterAddress);
            } catch (Exception e) {
                Log.debug(TAG, "phoneNumberEqualsFirstItem Exception: ");
            }
            if (recipientEntry.getDisplayName().equals(enterAddress)) {
                return true;
            }
            if (mIsRemoveDuplicateChip) {
                return mDuplicateChipCallback.compareRecipient(destAddress, enterAddress, true);
            }
            // if inputAddress is equal to entryDestAddress when instead
            if (entryDestAddress != null && entryDestAddress.equals(inputAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the more bitmap centred vertically in the line so it lines up with the chips; for
     * example, top 0, bottom 60 and a 40 px drawable give a 10 px offset.
     */
    private static class MoreImageSpan extends ImageSpan {

        private MoreImageSpan(Drawable b) {
            super(b);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                         int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            canvas.save();
            // Make more chip vertical align with chips.
            int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
}
