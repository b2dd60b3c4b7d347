package com.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Customisation hooks of the event details page. By default nothing is added or hidden;
 * HwCustEventInfoFragmentImpl overrides them.
 */
public class HwCustEventInfoFragment {
    /**
     * Adds the custom views of the page; none by default.
     *
     * @param activity the activity
     * @param view the page's root view
     * @param eventId the event shown
     */
    public void initCustView(Activity activity, View view, long eventId) {
    }

    /**
     * Shows or hides the propose-new-time control; there is none by default.
     *
     * @param view the view holding it
     * @param resId its id
     * @param visible the visibility to set
     */
    public void handleCustProposeTime(View view, int resId, int visible) {
    }

    /**
     * Whether the product hides some of the page's controls.
     *
     * @return false by default
     */
    public boolean hiddenControl() {
        return false;
    }

    /**
     * Whether the edit and share menu items are hidden.
     *
     * @param isShareEvent whether the event is being shared
     * @param context a context
     * @return false by default
     */
    public boolean hideEditShareMenu(boolean isShareEvent, Context context) {
        return false;
    }
}
