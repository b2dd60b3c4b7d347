package com.android.calendar.agenda;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.calendar.Utils;

/**
 * A text view of the agenda rows that marks, in the accent color, each place where its text
 * contains the pattern given by setRegex (taken literally, ignoring case): the searched words.
 */
public class AgendaListTextView extends TextView {
    private String mRegex;

    public AgendaListTextView(Context context) {
        super(context);
    }

    public AgendaListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgendaListTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the text to mark in the next setText; an empty one marks nothing.
     *
     * @param regex the text to mark
     */
    public void setRegex(String regex) {
        mRegex = regex;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The super constructor sets the text before mRegex exists, so it is null then.
        if (TextUtils.isEmpty(mRegex) || TextUtils.isEmpty(text)) {
            super.setText(text, type);
            return;
        }
        String plain = text.toString();
        SpannableString marked = new SpannableString(plain);
        int color = Utils.setSystemColor(getContext(), android.R.attr.colorAccent);
        int length = mRegex.length();
        int index = 0;
        while (index + length <= plain.length()) {
            if (plain.regionMatches(true, index, mRegex, 0, length)) {
                marked.setSpan(new ForegroundColorSpan(color), index, index + length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index += length;
            } else {
                index++;
            }
        }
        super.setText(marked, BufferType.SPANNABLE);
    }
}
