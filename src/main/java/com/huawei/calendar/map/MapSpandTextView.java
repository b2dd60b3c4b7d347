/*
 * Text view that sends touches through its own link handling, so that a quick tap on plain text
 * rather than on a clickable span opens the map location search of the attached EventInfoFragment.
 * The touch handler stores the time of a down event outside any link. On the matching up it
 * compares the gap with the long-press timeout. Unless setEventInfoFragment has been called, such
 * taps go on to the superclass.
 */
package com.huawei.calendar.map;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.android.calendar.EventInfoFragment;
import com.android.calendar.map.SpandTextView;

public class MapSpandTextView extends SpandTextView {
    private static final String TAG = "MapSpandTextView";
    private long mLastActionDownTime = -1;
    private EventInfoFragment mEventInfoFragment;

    public MapSpandTextView(Context context) {
        super(context);
    }

    public MapSpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapSpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final CharSequence buffer = this.getText();
        if (buffer instanceof Spannable) {
            return handleLinkMovementMethod(this, (Spannable) buffer, event);
        }
        // Text that is not Spannable has no spans to test, so the touch is consumed here and never
        // reaches the superclass.
        return true;
    }

    /**
     * Opens the map search when a short tap lands outside any link.
     */
    private boolean handleLinkMovementMethod(
            final TextView widget, final Spannable buffer, final MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, so the offset lookup finds the character under the finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length == 0) {
                if (action == MotionEvent.ACTION_DOWN) {
                    long curTime = System.currentTimeMillis();
                    mLastActionDownTime = curTime;
                } else {
                    long actionUpTime = System.currentTimeMillis();
                    int longPressTimeOut = ViewConfiguration.getLongPressTimeout();
                    // Example: with a 500 ms timeout, a down at 10000 ms and an up at 10300 ms
                    // give 300, so the map search opens, while a 700 ms hold goes to the
                    // superclass. The initial -1 makes an up with no recorded down fail this test.
                    if (actionUpTime - mLastActionDownTime <= longPressTimeOut
                            && mEventInfoFragment != null) {
                        Selection.removeSelection(buffer);
                        mEventInfoFragment.openMapSearchLocation();
                        return true;
                    }
                }
            }
        } else {
            // Moves, cancels and other actions are consumed without reaching the superclass.
            return true;
        }
        // Touches on a link, and long presses, reach SpandTextView's own handling.
        return super.onTouchEvent(event);
    }

    /**
     * @param eventInfoFragment EventInfoFragment
     */
    public void setEventInfoFragment(EventInfoFragment eventInfoFragment) {
        this.mEventInfoFragment = eventInfoFragment;
    }
}
