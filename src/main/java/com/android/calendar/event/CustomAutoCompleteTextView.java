/*
 * An autocomplete field that draws its text vertically centered in a row one icon_height tall. It
 * ignores the gravity it is given and picks right or left by language. During a drag it keeps the
 * parent from stealing the touch while it still has hidden lines to scroll, and hands control back
 * at the top or bottom edge. An ACTION_UP more than 20 px from the down point cancels the long
 * press and is consumed, so the base view never sees that release.
 */
package com.android.calendar.event;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {
    private static final String TAG = "CustomAutoCompleteTextView";
    private static final int MIN_MOVE_DISTANCE = 20;
    private static final int MOVE_DEVIATION_NUM = 5;
    private static final float HALF_NUMBER = 2.0f;
    private float mDownX;
    private float mDownY;
    private float mMoveX;
    private float mMoveY;
    private float mLastScrollY = 0.0f;

    /**
     * Filled from the paint on the first draw and reused on every later draw.
     */
    Paint.FontMetricsInt mFontMetricsInt;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        if (mFontMetricsInt == null) {
            mFontMetricsInt = new Paint.FontMetricsInt();
            textPaint.getFontMetricsInt(mFontMetricsInt);
        }
        float fontHeight = mFontMetricsInt.descent - mFontMetricsInt.ascent;
        float itemHeight = getResources().getDimension(R.dimen.icon_height);
        // For example, an item height of 48 and a font height of 20 give an offset of (48 - 20) /
        // 2 = 14. The translate also adds top minus ascent, which is zero or negative, so the text
        // moves up by the room above the ascent.
        float centerOffset = (itemHeight - fontHeight) / HALF_NUMBER;
        canvas.translate(0, mFontMetricsInt.top - mFontMetricsInt.ascent + centerOffset);
        super.onDraw(canvas);
    }

    @Override
    public void setGravity(int gravity) {
        if (Utils.isArabicLanguage()) {
            super.setGravity(Gravity.RIGHT);
        } else {
            super.setGravity(Gravity.LEFT);
        }
    }

    private void scrollInterceptor(float scrollY) {
        if (getLineCount() <= getMaxLines()) {
            return;
        }

        // This is the height of the lines that do not fit. For example, a line height of 40 with 5
        // lines and at most 3 shown gives 200 - 120 = 80.
        int paddingLine = getLineHeight() * getLineCount() - getLineHeight() * getMaxLines();

        // A positive scrollY means the finger moved up. Within 5 px of the bottom scroll limit the
        // parent may intercept again; with the 80 example that is a scrollY above 75 and below 85.
        if (scrollY >= 0) {
            if (Math.abs(paddingLine - getScrollY()) < MOVE_DEVIATION_NUM) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else {
            // When moving down, the parent gets the touch back only once the view is scrolled to
            // the very top.
            if (getScrollY() == 0) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used so the drag delta does not change as the view itself
                // scrolls.
                mLastScrollY = event.getRawY();
                Log.debug(TAG, "down:" + mLastScrollY);
                mDownX = event.getX();
                mDownY = event.getY();
                mMoveX = mDownX;
                mMoveY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Previous minus current raw Y, which is positive when the finger moves up.
                scrollInterceptor(mLastScrollY - event.getRawY());
                mLastScrollY = event.getRawY();
                mMoveX = event.getX();
                mMoveY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                mMoveX = event.getX();
                mMoveY = event.getY();
                // Moved too far from the down point: cancel the long press and consume the event.
                if (Math.abs(mMoveX - mDownX) > MIN_MOVE_DISTANCE || Math.abs(mMoveY - mDownY) > MIN_MOVE_DISTANCE) {
                    super.cancelLongPress();
                    return true;
                }
                Log.info(TAG, "onTouchEvent : ACTION_UP");
                break;
            default:
                // Any other action, such as a cancel, lets the parent intercept again.
                getParent().requestDisallowInterceptTouchEvent(false);
                Log.info(TAG, "onTouchEvent : default");
                break;
        }
        return super.onTouchEvent(event);
    }
}
