package com.android.calendar.event;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.format.Time;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.chips.RecipientEditTextView;
import com.android.calendar.util.CustTime;
import com.android.common.Rfc822Validator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Customisation hooks of the event editor: optional guests, a check of the times. By default
 * the editor has no optional guests and no extra check; HwCustEditEventViewImpl overrides them.
 */
public class HwCustEditEventView {
    /**
     * Adds the custom views of the editor; none by default.
     *
     * @param activity the editor
     * @param parent the editor's root view
     */
    public void initCustView(Activity activity, View parent) {
    }

    /**
     * Takes the result of a screen the hooks started; none by default.
     */
    public void onActivityResultCust(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Warns when the end is before the start; no warning by default.
     */
    public void checkTimeValid(Activity activity, CustTime startTime, CustTime endTime, boolean allday) {
    }

    /**
     * Warns when the end is before the start; no warning by default.
     */
    public void checkTimeValid(Activity activity, Time startTime, Time endTime, boolean allday) {
    }

    /**
     * Releases what initCustView took; nothing by default.
     */
    public void finalizeCustView() {
    }

    /**
     * Puts the optional guests typed in the field into the model; there are none by default.
     */
    public void custFillModelFromUiForOptionalGuest(Rfc822Validator validator,
            MultiAutoCompleteTextView optionalAttendees, CalendarEventModel model) {
    }

    /**
     * Adds the optional guests' field to the guest fields; not by default.
     */
    public void custAddAttendeesList(ArrayList<View> views, MultiAutoCompleteTextView optionalAttendees) {
    }

    /**
     * Sets up the optional guests' field; not by default.
     */
    public void initMultiAutoCompleteOptionalTextView(Activity activity,
            RecipientEditTextView optionalAttendees, Rfc822Validator validator, InputFilter[] filters) {
    }

    /**
     * Closes the suggestions of the optional guests' field; nothing by default.
     */
    public void custCloseOptionalAddressAdapter() {
    }

    /**
     * Shows or hides the optional guests' field; there is none by default.
     */
    public void custChangeOptionalAttendeeVisibility(int visibility) {
    }

    /**
     * Shows the optional guests in their field; there is none by default.
     */
    public void updateOptionalAttendees(HashMap<String, CalendarEventModel.Attendee> attendees) {
    }
}
