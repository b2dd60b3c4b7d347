package com.android.calendar.cust;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface.OnClickListener;

import com.android.calendar.CalendarEventModel;

/**
 * Customisation hooks of deleting an event: an explanation the organizer writes for the guests.
 * By default there is none; HwCustEventInfoImpl overrides them.
 */
public class HwCustEventInfo {
    /**
     * Whether the explanation dialog is shown before deleting the event.
     *
     * @param model the event
     * @param activity the screen
     * @return false by default
     */
    public boolean isExplainDialogEnable(CalendarEventModel model, Activity activity) {
        return false;
    }

    /**
     * Keeps a button listener of the delete dialog; none is kept by default.
     *
     * @param listenerName the button
     * @param listener its listener
     */
    public void addListener(String listenerName, OnClickListener listener) {
    }

    /**
     * Changes the delete dialog; by default it is left as it is.
     *
     * @param dialog the delete dialog
     */
    public void reBuildDialog(Dialog dialog) {
    }

    /**
     * Writes the explanation to the event; nothing by default.
     */
    public void updateDB() {
    }

    /**
     * Puts the explanation into the values written for the event; nothing by default.
     *
     * @param values the values
     */
    public void updateValues(ContentValues values) {
    }
}
