/*
 * Default customization hooks for the all-in-one activity. Every method here does nothing, and the
 * boolean overload of handleCustomCalendarStyle reports the menu item as not handled.
 * HwCustAllInOneActivityImpl overrides these hooks.
 */
package com.android.calendar;

import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

public class HwCustAllInOneActivity {
    public void handleCustomCalendarStyle(Context context,
            CalendarController controller, Handler autoUpdateHandler) {
    }

    public void addCustomCalendarMenu(Context context, Menu menu) {
    }

    public boolean handleCustomCalendarStyle(Context context, int itemId,
            CalendarController controller,
            Handler autoUpdateHandler) {
        return false;
    }

    public void dismissCalendarStyleDialog(Context context) {
    }

    public void delCalendarItem(MenuItem item) {
    }

    public void insertArsenalEvents(Context context) {
    }
}
