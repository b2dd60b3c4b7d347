/*
 * Holds a recipient chip's data without any drawing. The display name, trimmed destination,
 * contact id and data id are copied from a RecipientEntry when the chip is made. Only the
 * selection flag, the display state and the original text can change afterwards. getOriginalText
 * falls back to the entry's destination when no text was kept.
 */
package com.android.calendar.chips.recipientchip;

import android.text.TextUtils;

import com.android.calendar.chips.RecipientEntry;

/**
 * The data of a recipient chip without any drawing: its entry, the text it was made from and its
 * selection state. The chip spans delegate to it.
 */
class SimpleRecipientChip {
    private final CharSequence mDisplay;
    private final CharSequence mValue;
    private final long mContactId;
    private final long mDataId;
    private final RecipientEntry mEntry;
    private boolean mIsSelected = false;
    private CharSequence mOriginalText;
    private int mState;

    SimpleRecipientChip(RecipientEntry entry) {
        mDisplay = entry.getDisplayName();
        // Trimmed so that spaces around typed or pasted text do not reach the value. The entry's
        // destination must not be null, because trim is called on it.
        mValue = entry.getDestination().trim();
        mContactId = entry.getContactId();
        mDataId = entry.getDataId();
        mEntry = entry;
    }

    void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    boolean isSelected() {
        return mIsSelected;
    }

    CharSequence getDisplay() {
        return mDisplay;
    }

    CharSequence getValue() {
        return mValue;
    }

    long getContactId() {
        return mContactId;
    }

    long getDataId() {
        return mDataId;
    }

    RecipientEntry getEntry() {
        return mEntry;
    }

    /**
     * An empty text clears the original text.
     */
    void setOriginalText(String text) {
        mOriginalText = TextUtils.isEmpty(text) ? text : text.trim();
    }

    CharSequence getOriginalText() {
        // Null or empty kept text falls back to the entry's destination, which is not trimmed,
        // unlike mValue.
        return !TextUtils.isEmpty(mOriginalText) ? mOriginalText : mEntry.getDestination();
    }

    boolean isGalContact() {
        return mEntry.isGalContact();
    }

    void setState(int state) {
        mState = state;
    }

    int getState() {
        return mState;
    }

    @Override
    public String toString() {
        return mDisplay + " <" + mValue + ">";
    }
}
