package com.android.calendar.chips.recipientchip;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.android.calendar.chips.RecipientEntry;

/**
 * A recipient chip: a span over the text of one recipient that carries the recipient's entry and
 * the chip's selection state, and can draw itself.
 */
public interface DrawableRecipientChip {
    /**
     * Marks the chip as selected or not.
     */
    void setSelected(boolean selected);

    boolean isSelected();

    /**
     * The text shown for the recipient, its display name.
     */
    CharSequence getDisplay();

    /**
     * The recipient's address.
     */
    CharSequence getValue();

    long getContactId();

    long getDataId();

    RecipientEntry getEntry();

    /**
     * Keeps the text the chip was made from.
     */
    void setOriginalText(String text);

    CharSequence getOriginalText();

    /**
     * Whether the recipient comes from a global address list rather than the local contacts.
     */
    boolean isGalContact();

    /**
     * The bounds of the chip's drawing.
     */
    Rect getBounds();

    /**
     * Draws the chip onto the canvas.
     */
    void draw(Canvas canvas);

    /**
     * Sets the chip's display state, e.g. 1 while it is shown selected.
     */
    void setState(int state);

    int getState();
}
