package com.android.calendar.mycalendar;

import android.view.View;

import com.android.calendar.R;

/**
 * Debounces clicks by keeping the last accepted click time in a view tag.
 */
public class AntiShakeUtils {
    /**
     * Setting the default clicking time is 1S
     */
    private static final long INTERNAL_TIME = 1000L;

    protected static boolean isInvalidClick(View clickView) {
        return isInvalidClick(clickView, INTERNAL_TIME);
    }

    /**
     * Check whether clickView clicking is invalid by clickInterval
     *
     * @param clickView view that check
     *
     * @param clickInterval the time span from last click to present
     *
     * @return boolean true, the clicking is invalid, else false
     */
    private static boolean isInvalidClick(View clickView, long clickInterval) {
        if (clickView == null) {
            return false;
        }

        long current = System.currentTimeMillis();
        boolean isInvalidClick = false;
        long timeDiff;
        // A tag that is not a Long counts as a very old click, so the click is accepted and the
        // tag is overwritten.
        Object tag = clickView.getTag(R.id.view_last_click_time);
        if (tag == null) {
            clickView.setTag(R.id.view_last_click_time, current);
            return false;
        } else if (tag instanceof Long) {
            timeDiff = current - (Long) tag;
        } else {
            timeDiff = current;
        }
        // Only a gap strictly between 0 and the interval is rejected, so a backwards clock change
        // never blocks clicks. Rejected clicks keep the old stamp. If the last accepted click was
        // at 10000 ms, one at 10600 is rejected and one at 11100 is accepted.
        if (0 < timeDiff && timeDiff < clickInterval) {
            isInvalidClick = true;
        }

        if (!isInvalidClick) {
            clickView.setTag(R.id.view_last_click_time, current);
        }
        return isInvalidClick;
    }
}
