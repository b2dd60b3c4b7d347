/*
 * Shows text with clickable links built from a list of TextSpan entries given through setSpands
 * before setText. setText shows the plain text at once, then builds the full linked text on a
 * background thread and posts it back through mHandler tagged with a generation number, so results
 * from older calls are dropped. When meeting spans are present, removeWeLink first strips URL
 * spans starting with '<' from the text and shifts later span positions. Touches on a link select
 * it on ACTION_DOWN and fire its click after the double-tap timeout on a quick ACTION_UP. Copy
 * actions notify registered listeners, and onDraw shifts the canvas vertically against an icon
 * height.
 */
package com.android.calendar.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.huawei.calendar.agendaenhance.textspan.HwClickableMeetingSpan;
import com.huawei.calendar.agendaenhance.textspan.MeetingSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * 该类是对TextView的封装，支持对文本中的链接和welink链接进行识别。<br>
 *
 */
@SuppressWarnings("PMD")
public class SpandTextView extends TextView {
    /**
     * TextView文字复制回调监听
     */
    private interface TextClipListener {
        /**
         * 复制
         */
        void onCopy();
    }

    /**
     * Listeners told about copy actions from the context menu; created in init with room for 16
     * entries.
     */
    private ArrayList<TextClipListener> mListeners;
    private boolean mIsClickLink = false;
    /**
     * Span hit by the last accepted tap; the delayed TAP_LINK message clicks whatever this holds
     * when it is handled.
     */
    private ClickableSpan mClickedSpan;
    /**
     * Filled once from the paint on the first draw and reused on every later draw.
     */
    private Paint.FontMetricsInt mFontMetricsInt;
    private Thread mSpandTextThread;
    /**
     * Raised by every setText call; a background result is applied only if it carries the current
     * value.
     */
    private int mTextGeneration = 0;
    /**
     * Spans for the next setText call; removeWeLink may sort this list and replace it with a
     * re-positioned one.
     */
    private List<TextSpan> mSpanLists = null;
    private static final int SET_TEXT = 103;
    private static final String TAG = "SpandTextView";
    private static final int TAP_LINK = 102;
    private static final int DEFAULT_LISTENER_SIZE = 16;
    private static final float HALF_NUMBER = 2f;
    private static final int DEFAULT_OFFSET = 1;
    /**
     * Number of spans applied synchronously when the list is longer than this, before the
     * background pass covers all of them.
     */
    private static final int SECTION_SPAN_LIST = 400;
    private static final int DEFAULT_INVALID_NUM = -1;
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Time of the last ACTION_DOWN on a link, -1 until one happens; ACTION_UP compares against it.
     */
    private long mLastActionDownTime = DEFAULT_INVALID_NUM;
    /**
     * Kept by setText so the handler can apply the built text with the same buffer type.
     */
    private TextView.BufferType mBufferType;

    /**
     * A Handler built with no Looper runs on the thread that constructs the view, so background
     * results reach the view on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TAP_LINK:
                    if (mClickedSpan != null) {
                        mClickedSpan.onClick(SpandTextView.this);
                    }
                    break;
                case SET_TEXT:
                    // Example: setText is called twice quickly, so the first thread's message
                    // carries 1 while mTextGeneration is 2, and it is ignored.
                    if (msg.arg1 != mTextGeneration) {
                        break;
                    }
                    // Calls the superclass directly so applying the result does not raise the
                    // generation or start another thread.
                    SpandTextView.super.setText((SpannableStringBuilder) msg.obj, mBufferType);
                    break;
                default:
                    Log.debug(TAG, "the message is neither TAP_LINK nor SET_TEXT.");
            }
        }
    };


    public SpandTextView(Context context) {
        super(context);
        init();
    }

    public SpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mListeners = new ArrayList<>(DEFAULT_LISTENER_SIZE);
    }

    /**
     * SpandTextView新增TextClipListener
     *
     * @param listener ClipListener
     */
    public void addListener(TextClipListener listener) {
        if (mListeners != null && listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * 设置List<TextSpan>
     *
     * @param spandlist List<TextSpan>
     */
    public void setSpands(List<TextSpan> spandlist) {
        mSpanLists = spandlist;
    }

    /**
     * Returns empty when the span, its URL or the context is missing; MeetingSpan entries get a
     * meeting click handler, all others a plain URL handler.
     */
    private static Optional<ClickableSpan> createSpandClickable(Context context,
            TextSpan span) {
        if (span == null || TextUtils.isEmpty(span.getUrl()) || context == null) {
            return Optional.empty();
        }
        if (span instanceof MeetingSpan) {
            return Optional.of(new HwClickableMeetingSpan(context, (MeetingSpan) span));
        }
        return Optional.of(new HwClickableSpan(context, span.getUrl()));
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Plain text is shown immediately so the view is not empty while links are built.
        super.setText(text, type);
        mTextGeneration++;
        // Interrupts any running build; the generation check also discards its result if it still
        // finishes.
        stopLoadingThread();
        if (TextUtils.isEmpty(text) || mSpanLists == null || mSpanLists.size() == 0) {
            return;
        }

        // For more than 400 spans, the first 400 are applied synchronously to the unstripped text
        // so early links work before the background pass ends.
        if (mSpanLists.size() > SECTION_SPAN_LIST) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            setTextSpan(text, ssb, false, mSpanLists.subList(0, SECTION_SPAN_LIST));
            super.setText(ssb, type);
        }

        mBufferType = type;
        // Runs on the calling thread and may rewrite mSpanLists, so the snapshot below takes the
        // adjusted positions.
        final CharSequence finalText = removeWeLink(text);
        // Snapshot, so later replacement or sorting of mSpanLists cannot reach the running thread.
        final List<TextSpan> spanLists = new ArrayList<>(mSpanLists);
        final int generation = mTextGeneration;
        mSpandTextThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                setTextSpan(finalText, ssb, true, spanLists);
                Message message = Message.obtain();
                message.obj = ssb;
                message.what = SET_TEXT;
                message.arg1 = generation;
                mHandler.sendMessage(message);
            }
        });
        mSpandTextThread.start();
    }

    /**
     * Rebuilds ssb from text and attaches one clickable per TextSpan. It skips spans without a
     * URL, so later spans still get their links. isNeedCircle makes the loop stop when the thread
     * is interrupted.
     */
    private void setTextSpan(CharSequence text, SpannableStringBuilder ssb,
                             boolean isNeedCircle, List<TextSpan> spanLists) {
        ssb.clear();
        ssb.append(text);
        boolean hasWelink = false;
        // Start of the first WELINK span; spans beginning before it are never shifted by
        // deletions.
        int firstWelinkStart = 0;
        for (TextSpan span : spanLists) {
            if (span.getSpanType() == TextSpan.WELINK) {
                firstWelinkStart = span.getStart();
                hasWelink = true;
                break;
            }
        }
        int delOffset = 0;
        for (TextSpan span : spanLists) {
            if (isNeedCircle && Thread.currentThread().isInterrupted()) {
                return;
            }

            Optional<ClickableSpan> spanCalendar = createSpandClickable(getContext(), span);
            if (!spanCalendar.isPresent()) {
                continue;
            }
            ClickableSpan clickSpan = spanCalendar.get();
            // Spans after the first WELINK are moved left by the characters deleted so far.
            // Example: delOffset 5, span at 30 to 40 becomes 25 to 35.
            int spanStart = span.getStart() - (hasWelink && span.getStart() < firstWelinkStart
                    ? 0 : delOffset);
            int spanEnd = span.getEnd() - (hasWelink && span.getStart() < firstWelinkStart
                    ? 0 : delOffset);
            // Deletions shrink ssb, so the end is clamped to its length and the start is kept no
            // larger than the end.
            if (spanEnd > ssb.length()) {
                spanEnd = ssb.length();
            }
            if (spanStart > spanEnd) {
                spanStart = spanEnd;
            }
            // The WELINK's own range is computed before its text is deleted, so only later spans
            // see the new offset.
            if (span.getSpanType() == TextSpan.WELINK) {
                delOffset = getWeLinkDelOffset(ssb.toString(), span.getUrl(), ssb, delOffset);
            }
            // A failed span is logged and skipped; the loop continues with the rest.
            try {
                ssb.setSpan(clickSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException exception) {
                Log.error(TAG, "set span has out of bound");
            }
        }
    }

    private int getWeLinkDelOffset(String curText, String spanStr,
                                   SpannableStringBuilder ssb, int delOffset) {
        int delOffSet = delOffset;
        // Looks for the first occurrence of the URL in the current text; if none is found the
        // offset comes back unchanged.
        int welinkStart = curText.indexOf(spanStr);
        if (welinkStart != -1) {
            int welinkEnd = welinkStart + spanStr.length();
            if (welinkStart > 0 && welinkStart - DEFAULT_OFFSET < curText.length()
                    && curText.charAt(welinkStart - DEFAULT_OFFSET) == '<') {
                welinkStart -= DEFAULT_OFFSET;
            }
            if (welinkEnd >= DEFAULT_INVALID_NUM && welinkEnd + DEFAULT_OFFSET < curText.length()
                    && curText.charAt(welinkEnd + DEFAULT_OFFSET) == '>') {
                welinkEnd += DEFAULT_OFFSET;
            }
            // Deletes from welinkStart to one past welinkEnd. Example: URL "xyz" in "ab<xyz> c"
            // gives start 3 moved to 2 by '<' and end 6, so indices 2 to 6, "<xyz>", are removed
            // and the offset grows by 5.
            if (welinkEnd < ssb.length() && welinkStart < welinkEnd) {
                ssb.delete(welinkStart, welinkEnd + DEFAULT_OFFSET);
                delOffSet += welinkEnd + DEFAULT_OFFSET - welinkStart;
            }
        }
        return delOffSet;
    }

    /**
     * 停止加载线程
     */
    public void stopLoadingThread() {
        // interrupt only sets a flag; setTextSpan checks it before each span in the background
        // pass.
        if (mSpandTextThread != null) {
            mSpandTextThread.interrupt();
        }
    }

    /**
     * The click waits for the double-tap timeout; detaching the view removes the pending message.
     */
    private void onTouchLink(ClickableSpan span) {
        mIsClickLink = true;
        mClickedSpan = span;
        mHandler.sendEmptyMessageDelayed(TAP_LINK, DOUBLE_TAP_TIMEOUT);
    }

    public boolean getIsClickLink() {
        return mIsClickLink;
    }

    public void setIsClickLink(boolean isClickLink) {
        mIsClickLink = isClickLink;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Spannable spannable;
        // Links are handled only for Spannable text, and the superclass still receives every
        // event.
        CharSequence text = getText();
        if (text instanceof Spannable) {
            spannable = (Spannable) text;
            handleLinkMovementMethod(this, spannable, ev);
        }
        return super.onTouchEvent(ev);
    }

    private void handleLinkMovementMethod(TextView textView,
            Spannable spannable, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();
            x += textView.getScrollX();
            y += textView.getScrollY();
            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Spans covering the touched character; only the first one is used.
            ClickableSpan[] linkSpans = spannable.getSpans(off, off, ClickableSpan.class);
            if (linkSpans.length == 0) {
                Log.warning(TAG, "handleLinkMovementMethod, linkSpans is null.");
                return;
            }
            if (action == MotionEvent.ACTION_UP) {
                long longPressTimeout = ViewConfiguration.getLongPressTimeout();
                long curTime = System.currentTimeMillis();
                // An ACTION_UP later than the long-press timeout after ACTION_DOWN is ignored.
                // Example: timeout 500 ms, release after 700 ms, so no click.
                if (curTime - mLastActionDownTime > longPressTimeout) {
                    Log.warning(TAG, "handleLinkMovementMethod, time is illegal.");
                    return;
                }
                onTouchLink(linkSpans[0]);
                Selection.removeSelection(spannable);
            } else {
                // ACTION_DOWN highlights the link by selecting its range and records the time for
                // the ACTION_UP check.
                Selection.setSelection(spannable, spannable.getSpanStart(linkSpans[0]),
                        spannable.getSpanEnd(linkSpans[0]));
                mLastActionDownTime = System.currentTimeMillis();
            }
        } else {
            Log.warning(TAG, "handleLinkMovementMethod, action is unknown.");
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Listeners are notified before the superclass performs the copy, and every id is still
        // passed on.
        if (android.R.id.copy == id) {
            onTextCopy();
        } else {
            Log.debug(TAG, "onTextContextMenuItem, id is not copy, do nothing.");
        }
        return super.onTextContextMenuItem(id);
    }

    private void onTextCopy() {
        if (mListeners == null) {
            Log.warning(TAG, "onTextCopy, listener is null.");
            return;
        }
        int size = mListeners.size();
        for (int i = 0; i < size; i++) {
            if (mListeners.get(i) != null) {
                mListeners.get(i).onCopy();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        TextPaint textPaint = getPaint();
        if (mFontMetricsInt == null) {
            mFontMetricsInt = new Paint.FontMetricsInt();
            textPaint.getFontMetricsInt(mFontMetricsInt);
        }

        float iconHeight = getResources().getDimension(R.dimen.icon_height);
        float fontMetricsHeight = Math.abs(mFontMetricsInt.descent - mFontMetricsInt.ascent);

        float offsetY;
        // If the icon is taller than the font, text moves up by half the gap. Example: icon 48,
        // font 40 gives offsetY -4. Otherwise it moves by top minus ascent, which is zero or
        // negative because top sits at or above ascent.
        if (iconHeight - fontMetricsHeight > 0f) {

            offsetY = 0f - (iconHeight - fontMetricsHeight) / HALF_NUMBER;
        } else {
            offsetY = mFontMetricsInt.top - mFontMetricsInt.ascent;
        }

        canvas.translate(0, offsetY);

        super.onDraw(canvas);
    }

    private CharSequence removeWeLink(CharSequence text) {
        // Text and spans stay unchanged unless at least one MeetingSpan is present.
        if (!TextUtils.isEmpty(text) && mSpanLists.size() != 0) {
            boolean isHasMeetingSpand = false;
            for (TextSpan span : mSpanLists) {
                if (span instanceof MeetingSpan) {
                    isHasMeetingSpand = true;
                }
            }
            if (!isHasMeetingSpand) {
                return text;
            }

            String textStr = text.toString();
            int deletedLength = 0;
            int welinkStart = 0;
            int welinkEnd = 0;

            //按照从小到大排序
            Collections.sort(mSpanLists, new Comparator<TextSpan>() {
                @Override
                public int compare(TextSpan span1, TextSpan span2) {
                    // Equal starts compare as equal, so such spans keep their order.
                    return Integer.compare(span1.getStart(), span2.getStart());
                }
            });

            List<TextSpan> spansList = new ArrayList<TextSpan>(mSpanLists.size());
            for (TextSpan span : mSpanLists) {
                // A URL span whose URL starts with '<' is removed from the text at every
                // occurrence and dropped from the list. Later spans shift left by its length.
                // Example: "<abc>" at 10 to 15 makes a span at 20 to 25 become 15 to 20.
                if (span.getSpanType() == TextSpan.URL && span.getUrl().startsWith("<")) {
                    deletedLength += span.getUrl().length();
                    textStr = textStr.replace(span.getUrl(), "");
                    welinkStart = span.getStart();
                    welinkEnd = span.getEnd();
                    continue;
                }

                //跳过位于welink内部的span
                if (welinkStart > 0 && span.getStart() > welinkStart && span.getEnd() < welinkEnd) {
                    continue;
                }
                // setPosition changes the TextSpan objects themselves, so the caller's objects
                // also carry the shifted positions.
                span.setPosition(span.getStart() - deletedLength, span.getEnd() - deletedLength);
                spansList.add(span);
            }
            mSpanLists = spansList;
            text = textStr;
        }
        return text;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
