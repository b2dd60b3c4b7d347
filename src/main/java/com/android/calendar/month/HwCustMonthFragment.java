package com.android.calendar.month;

import android.content.Context;
import android.widget.ViewSwitcher;

/**
 * Customisation hooks of the month fragment. By default no service is bound, so there is none
 * to release; HwCustMonthFragmentImpl overrides them.
 */
public class HwCustMonthFragment {
    /**
     * Releases the services the month views bound; nothing by default.
     *
     * @param context a context
     * @param switcher the switcher of the month views
     */
    public void getViewAndReleaseService(Context context, ViewSwitcher switcher) {
    }
}
