package com.android.calendar.chips.recipientchip;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.android.calendar.chips.RecipientEntry;

/**
 * VisibleRecipientChip defines an ImageSpan that contains information relevant to a contact.
 */
public class VisibleRecipientChip extends ImageSpan implements DrawableRecipientChip {
    /**
     * All contact and selection state lives in the delegate. This span only adds drawing and
     * sizing.
     */
    private final SimpleRecipientChip mDelegateChip;
    private static final int HALF_OF_VALUE = 2;
    private static final int HEIGHT_OFFSET = 4;

    /**
     * Creates a VisibleRecipientChip with a drawable.
     * @param d drawable that defines this background of this chip.
     * @param entry RecipientEntry containing this chip's information.
     */
    public VisibleRecipientChip(Drawable d, RecipientEntry entry) {
        super(d, ImageSpan.ALIGN_BOTTOM);
        mDelegateChip = new SimpleRecipientChip(entry);
    }

    @Override
    public void setSelected(boolean selected) {
        mDelegateChip.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return mDelegateChip.isSelected();
    }

    @Override
    public CharSequence getDisplay() {
        return mDelegateChip.getDisplay();
    }

    @Override
    public CharSequence getValue() {
        return mDelegateChip.getValue();
    }

    @Override
    public long getContactId() {
        return mDelegateChip.getContactId();
    }

    @Override
    public long getDataId() {
        return mDelegateChip.getDataId();
    }

    @Override
    public RecipientEntry getEntry() {
        return mDelegateChip.getEntry();
    }

    @Override
    public void setOriginalText(String text) {
        mDelegateChip.setOriginalText(text);
    }

    @Override
    public CharSequence getOriginalText() {
        return mDelegateChip.getOriginalText();
    }

    @Override
    public boolean isGalContact() {
        return mDelegateChip.isGalContact();
    }

    @Override
    public Rect getBounds() {
        return getDrawable().getBounds();
    }

    /**
     * This default implementation has nothing to do.
     * @param c Canvas to draw on.
     */
    @Override
    public void draw(Canvas c) {
        // do nothing.
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int bottom, Paint paint) {
        // Save and restore keep the translate from shifting whatever is drawn after this span.
        canvas.save();
        Drawable b = getDrawable();
        // center the drawable vertically within the line
        int transY = (bottom - top - b.getBounds().bottom) / HALF_OF_VALUE + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    /**
     * Width is bounds.right, so it equals the drawable's width only while its left bound is 0.
     * When fm is non-null, the line metrics are rewritten around the drawable's vertical centre.
     * Example: drawable height 40 and font height 32 give centerY 20 and fontCenterY 8, so top =
     * -28 and bottom = 12.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect bounds = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // keep it the same as paint's fm
            int fontHeight = pfm.bottom - pfm.top;
            int drHeight = bounds.bottom - bounds.top;
            int centerY = drHeight / HALF_OF_VALUE;
            // A quarter of the font height on each side, so the reported span covers half the font
            // height.
            int fontCenterY = fontHeight / HEIGHT_OFFSET;
            int top = centerY - fontCenterY;
            int bottom = centerY + fontCenterY;
            // Ascent and descent equal top and bottom, so every line is as tall as the drawable.
            fm.top = -bottom;
            fm.ascent = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        return bounds.right;
    }

    @Override
    public String toString() {
        return mDelegateChip.toString();
    }

    @Override
    public void setState(int state) {
        mDelegateChip.setState(state);
    }

    @Override
    public int getState() {
        return mDelegateChip.getState();
    }

}
