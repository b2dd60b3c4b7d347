package com.huawei.calendarsubscription.utils;

import android.view.View;

/**
 * View Utils
 *
 */

public class ViewUtils {
    /**
     * set View Visibility
     *
     * @param view       View
     * @param visibility visibility
     */
    public static void setViewVisibility(View view, int visibility) {
        // A null view is ignored, so callers need not check for it first.
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }
}
