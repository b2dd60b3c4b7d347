/*
 * Adds a propose-new-time button to an event details view. When the button is tapped, it reads the
 * event and its calendar's owner account from the calendar provider and opens the email compose
 * screen with them as extras. initCustView must run first: it stores the activity and event id
 * that the click path reads, inflates the button with this object as listener, and reads a system
 * setting that controls handleCustProposeTime. A system property read once at class load drives
 * hiddenControl, which hideEditShareMenu combines with orientation and the share flag.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.provider.SettingsEx;

public class HwCustEventInfoFragmentImpl extends HwCustEventInfoFragment implements View.OnClickListener {
    private static final String CALENDARS_WHERE = "_id=?";
    private static final int CALENDAR_INDEX_OWNER_ACCOUNT = 0;
    private static final String[] CALENDAR_PROJECTION = new String[] {"ownerAccount"};
    private static final String EMAIL_CLASS_NAME = "com.android.email.activity.MessageCompose";
    private static final String EMAIL_PACKAGE_NAME = "com.android.email";
    /**
     * The EVENT_INDEX_* constants are positions in this array, so adding, removing or reordering a
     * column means renumbering them; calendar_id at position 2 is used only to look up the owning
     * calendar, not copied into the intent.
     */
    private static final String[] EVENT_PROJECTION = new String[] {"title", "description", "calendar_id", "dtstart", "dtend", "eventLocation", "organizer", "sync_data2"};
    private static final int EVENT_INDEX_CALENDAR_ID = 2;
    private static final int EVENT_INDEX_DESCRIPTION = 1;
    private static final int EVENT_INDEX_DTEND = 4;
    private static final int EVENT_INDEX_DTSTART = 3;
    private static final int EVENT_INDEX_EVENT_LOCATION = 5;
    private static final int EVENT_INDEX_ORGANIZER = 6;
    private static final int EVENT_INDEX_SYNC_DATA2 = 7;
    private static final int EVENT_INDEX_TITLE = 0;
    private static final String INTENT_TAG_NAME = "meeting_propose_new_time";
    private static final String INTENT_TAG_VALUE = "::meeting_propose_new_time::";
    /**
     * Evaluated once when the class loads; an unset property yields the default "NULL", which
     * makes the flag false.
     */
    private static final boolean ISDISPLAY = SystemPropertiesEx.get("ro.product.custom", "NULL").contains("docomo");
    private static final String SELECTION = "_id=?";
    private static final String TAG = "HwCustEventInfoFragmentImpl";
    /**
     * Set only by initCustView; while it is null, inflation and the click path log and do nothing.
     */
    private Activity mActivity = null;
    private long mEventId = 0;
    /**
     * Stays false when the activity is null, so handleCustProposeTime then never changes any
     * visibility.
     */
    private boolean mIsProposeNewTimeSupported = false;

    @Override
    public void initCustView(Activity activity, View view, long eventId) {
        this.mActivity = activity;
        this.mEventId = eventId;
        // Inflation runs before the support flag is read, so the button is added whether or not
        // the setting is on; only handleCustProposeTime consults the flag.
        inflateCustView(view);
        if (this.mActivity != null) {
            boolean isSupported;
            String key = "hw_support_propose_new_time";
            // Only the value 1 enables the feature; an absent setting falls back to 0.
            if (SettingsEx.Systemex.getInt(this.mActivity.getContentResolver(), key, 0) == 1) {
                isSupported = true;
            } else {
                isSupported = false;
            }
            this.mIsProposeNewTimeSupported = isSupported;
        }
    }

    private void inflateCustView(View view) {
        if (this.mActivity == null) {
            android.util.Log.e(TAG, "inflateCustView() -> activity is null");
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this.mActivity);
        LinearLayout lt = (LinearLayout) view.findViewById(R.id.response_container);
        // The catch takes any Exception, so a missing layout resource, or a null from findViewById
        // for the container or the button id, is logged and leaves the view without a working
        // button.
        try {
            // Inflating with attachToRoot false and then calling addView gives the button layout
            // params from the container and appends it after the container's existing children.
            lt.addView(inflater.inflate(R.layout.add_propose_new_time_button, lt, false));
            View emailButton = view.findViewById(R.id.email_attendees_button);
            if (emailButton instanceof Button) {
                ((Button) emailButton).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
            // The listener is attached only after the add succeeded, so a failed inflation leaves
            // no click handler.
            view.findViewById(R.id.cust_propose_new_time).setOnClickListener(this);
        } catch (Exception e) {
            android.util.Log.e(TAG, "inflate need resources not found");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cust_propose_new_time) {
            onProposeNewTime();
        }
    }

    /**
     * Queries the Events row whose _id is mEventId, copies its fields into an explicit SEND
     * intent, then queries the Calendars row for the event's calendar_id to add ownerAccount. The
     * activity starts only when both cursors are non-null and have a first row; every other
     * outcome logs and returns.
     */
    private void onProposeNewTime() {
        if (this.mActivity == null) {
            android.util.Log.e(TAG, "onProposeNewTime() -> activity is null");
            return;
        }
        Cursor calendarsCursor = null;
        Cursor eventCursor = null;
        try {
            // An SQLException leaves eventCursor null, which the next check turns into a logged
            // early return.
            eventCursor = this.mActivity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, SELECTION, new String[] {Long.toString(this.mEventId)}, null);
        } catch (SQLException e) {
            android.util.Log.e(TAG, "onProposeNewTime eventCursor Call:_query error!");
        }
        if (eventCursor == null) {
            android.util.Log.e(TAG, "mEventCursor = null, mEventId is" + this.mEventId);
            return;
        } else if (eventCursor.moveToFirst()) {
            // The indexes follow the EVENT_PROJECTION order: 0 title, 1 description, 3
            // dtstart, 4 dtend, 5 location, 6 organizer, 7 sync_data2.
            String tittle = eventCursor.getString(EVENT_INDEX_TITLE);
            String description = eventCursor.getString(EVENT_INDEX_DESCRIPTION);
            String eventLocation = eventCursor.getString(EVENT_INDEX_EVENT_LOCATION);
            String organizer = eventCursor.getString(EVENT_INDEX_ORGANIZER);
            String dataStart = eventCursor.getString(EVENT_INDEX_DTSTART);
            String dataEnd = eventCursor.getString(EVENT_INDEX_DTEND);
            String syncData2 = eventCursor.getString(EVENT_INDEX_SYNC_DATA2);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setPackage("com.android.email");
            intent.setClassName("com.android.email", "com.android.email.activity.MessageCompose");
            intent.putExtra(INTENT_TAG_NAME, INTENT_TAG_VALUE);
            intent.putExtra("title", tittle);
            intent.putExtra("description", description);
            intent.putExtra("eventLocation", eventLocation);
            intent.putExtra("organizer", organizer);
            // dtstart and dtend are read with getString, so the receiver gets the stored values as
            // text.
            intent.putExtra("dtstart", dataStart);
            intent.putExtra("dtend", dataEnd);
            intent.putExtra("sync_data2", syncData2);
            try {
                // The calendar id is read from eventCursor before that cursor is closed on the
                // next step, so this query has to stay above the close.
                calendarsCursor = this.mActivity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, "_id=?", new String[] {eventCursor.getString(EVENT_INDEX_CALENDAR_ID)}, null);
            } catch (SQLException e) {
                android.util.Log.e(TAG, "onProposeNewTime calendarsCursor Call:_query error!");
            }
            // From here eventCursor is closed on every path, and the calendar cursor is closed in
            // each of its non-null branches below.
            eventCursor.close();
            if (calendarsCursor == null) {
                android.util.Log.e(TAG, "calendarsCursor = null, mEventId is" + this.mEventId);
                return;
            } else if (calendarsCursor.moveToFirst()) {
                intent.putExtra("ownerAccount", calendarsCursor.getString(CALENDAR_INDEX_OWNER_ACCOUNT));
                calendarsCursor.close();
                this.mActivity.startActivity(intent);
                return;
            } else {
                android.util.Log.e(TAG, "calendarsCursor is empty, mEventId is" + this.mEventId);
                calendarsCursor.close();
                return;
            }
        } else {
            android.util.Log.e(TAG, "eventCursor is empty, mEventId is" + this.mEventId);
            eventCursor.close();
            return;
        }
    }

    /**
     * Does nothing unless initCustView found the setting on and v is non-null; resId is then
     * looked up inside v and, if found, given the visibility passed in.
     */
    @Override
    public void handleCustProposeTime(View v, int resId, int visible) {
        if (this.mIsProposeNewTimeSupported && v != null) {
            View view = v.findViewById(resId);
            if (view != null) {
                view.setVisibility(visible);
            }
        }
    }

    @Override
    public boolean hiddenControl() {
        return ISDISPLAY;
    }

    /**
     * Returns true only when hiddenControl is true, the configuration is portrait or unknown, and
     * isShareEvent is false; a null context returns false. For example, with the property flag
     * set, landscape gives false, and portrait with isShareEvent false gives true.
     */
    @Override
    public boolean hideEditShareMenu(boolean isShareEvent, Context context) {
        boolean isPortrait = true;
        boolean isHide = false;
        if (context == null) {
            return false;
        }
        Configuration cfg;
        Resources resources = context.getResources();
        if (resources == null) {
            cfg = null;
        } else {
            cfg = resources.getConfiguration();
        }
        // A missing configuration counts as portrait
        if (cfg != null && cfg.orientation != Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = false;
        }
        if (hiddenControl() && isPortrait && !isShareEvent) {
            isHide = true;
        }
        return isHide;
    }
}
