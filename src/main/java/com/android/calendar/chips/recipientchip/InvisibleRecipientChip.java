/*
 * Lets a recipient stay in the text as a span that keeps its entry and selection state but takes
 * no width and paints nothing. It wraps a SimpleRecipientChip and passes every data query and
 * setter on to it. Only the sizing and drawing methods are answered here: an empty rectangle, two
 * draw methods that do nothing and a width of 0.
 */
package com.android.calendar.chips.recipientchip;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import com.android.calendar.chips.RecipientEntry;

/**
 * A recipient chip that takes no room and draws nothing: a recipient kept in the text while only
 * the first chips are drawn.
 */
public class InvisibleRecipientChip extends ReplacementSpan implements DrawableRecipientChip {
    /**
     * Holds all of the chip's data. It is built once from the entry, so the display name,
     * destination and ids are fixed when the chip is made.
     */
    private final SimpleRecipientChip mDelegate;

    public InvisibleRecipientChip(RecipientEntry entry) {
        mDelegate = new SimpleRecipientChip(entry);
    }

    @Override
    public void setSelected(boolean selected) {
        mDelegate.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return mDelegate.isSelected();
    }

    @Override
    public CharSequence getDisplay() {
        return mDelegate.getDisplay();
    }

    @Override
    public CharSequence getValue() {
        return mDelegate.getValue();
    }

    @Override
    public long getContactId() {
        return mDelegate.getContactId();
    }

    @Override
    public long getDataId() {
        return mDelegate.getDataId();
    }

    @Override
    public RecipientEntry getEntry() {
        return mDelegate.getEntry();
    }

    @Override
    public void setOriginalText(String text) {
        mDelegate.setOriginalText(text);
    }

    @Override
    public CharSequence getOriginalText() {
        return mDelegate.getOriginalText();
    }

    @Override
    public boolean isGalContact() {
        return mDelegate.isGalContact();
    }

    @Override
    public void setState(int state) {
        mDelegate.setState(state);
    }

    @Override
    public int getState() {
        return mDelegate.getState();
    }

    @Override
    public Rect getBounds() {
        // A new empty rectangle is returned on each call, so any caller that hit-tests or places
        // things against the bounds finds nothing here.
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // nothing to draw
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        // nothing to draw
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // A size of 0 gives the span no width in the layout. fm is left untouched, so this chip
        // does not change the line height.
        return 0;
    }

    @Override
    public String toString() {
        return mDelegate.toString();
    }
}
