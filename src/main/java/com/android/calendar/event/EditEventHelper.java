/*
 * Turns an edited CalendarEventModel into one batch of calendar provider operations, and fills
 * models back in from Events and Calendars cursors. saveEvent checks the pair of models, converts
 * the model into ContentValues, then picks an insert, update, delete-and-insert or series-split
 * path. The path depends on whether the event already exists, whether it repeats, and which
 * instances the user chose to change. Reminder changes, a map-address history row and attendee
 * changes are appended to the same list, with back references to the event insert when a new row
 * is created. The list runs through DatabaseOperations, whose completion callback shows a toast,
 * reports the new event id to the listener and broadcasts a change. Static helpers build
 * recurrence rules from a repeat choice, read cursors in the column order fixed by the projection
 * arrays and index constants, and answer permission questions from the calendar access level and
 * the organizer flags.
 */
package com.android.calendar.event;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.View;
import android.widget.Toast;

import com.android.calendar.AsyncQueryService;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarEventModel.Attendee;
import com.android.calendar.CalendarEventModel.ReminderEntry;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.map.EncryptUtil;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.MapUtils;
import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.EventRecurrence;
import com.android.calendarcommon2.RecurrenceProcessor;
import com.android.calendarcommon2.RecurrenceSet;
import com.android.common.Rfc822Validator;
import com.huawei.calendar.customaccount.CustomUtils;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * Instances keep one DatabaseOperations and the caller's context, used for preferences, content
 * queries and feature checks. The static helpers need no instance.
 */
public class EditEventHelper {
    private static final String TAG = "EditEventHelper";

    /**
     * Created once in the constructor with the caller's listener. Every batch save and the
     * separate exdate update are issued through it, and its getNextToken supplies the request
     * tokens.
     */
    private final DatabaseOperations mService;

    /**
     * These are repeat-selection values read by updateRecurrenceRule. They are not contiguous, and
     * a value not listed here reaches that method's final else branch, which still stores a rule
     * string.
     */
    public static final int DOES_NOT_REPEAT = 0;

    public static final int REPEATS_DAILY = 1;

    public static final int REPEATS_WEEKLY_ON_DAY = 4;

    public static final int REPEATS_MONTHLY_ON_DAY = 7;

    public static final int REPEATS_YEARLY = 8;

    public static final int REPEATS_LUNAR_YEARLY = 11;

    public static final int REPEATS_CUSTOM = 9;

    private static final long DEFAULT_EVENT_ID = -1;

    /**
     * saveEvent has no branch for this value. For a repeating event it falls through to the
     * log-only branch, so no event operation is queued, although reminders, the map address and
     * attendees may still be queued.
     */
    protected static final int MODIFY_UNINITIALIZED = 0;

    // This is used for the "modify current" option
    protected static final int MODIFY_SELECTED = 1;

    // This is used for the "modify all following" option
    protected static final int MODIFY_ALL_FOLLOWING = 2;

    // This is used for the "modify all" option
    protected static final int MODIFY_ALL = 3;

    private static final int DEFAULT_EVENT_ID_INDEX = -1;

    private Context mContext;

    /**
     * The EVENT_INDEX_* values are column positions in the event projections. Positions 0 to 25
     * match EVENT_PROJECTIONS. Positions 26 and 27 exist only in EVENT_PROJECTIONS_EXT, and 27
     * only when the important-type column is present, so setModelFromCursor reads them only behind
     * the same feature checks.
     */
    protected static final int EVENT_IMPORTANT_TYPE = 27;

    protected static final int EVENT_INDEX_ALERT_TYPE = 26;

    protected static final int EVENT_INDEX_LOCATION_LONGITUDE = 24;

    protected static final int EVENT_INDEX_LOCATION_LATITUDE = 25;

    protected static final int EVENT_INDEX_IMAGE_TYPE = 23;

    protected static final int EVENT_INDEX_CALENDAR_TYPE = 22;

    protected static final int EVENT_INDEX_EVENT_STATUS = 21;

    protected static final int EVENT_INDEX_ORIGINAL_ID = 20;

    protected static final int EVENT_INDEX_GUESTS_CAN_MODIFY = 19;

    protected static final int EVENT_INDEX_ORGANIZER = 18;

    protected static final int EVENT_INDEX_ORIGINAL_SYNC_ID = 17;

    protected static final int EVENT_INDEX_HAS_ATTENDEE_DATA = 16;

    protected static final int EVENT_INDEX_OWNER_ACCOUNT = 15;

    protected static final int EVENT_INDEX_ACCESS_LEVEL = 14;

    protected static final int EVENT_INDEX_AVAILABILITY = 13;

    protected static final int EVENT_INDEX_SYNC_ID = 12;

    protected static final int EVENT_INDEX_RRULE = 11;

    protected static final int EVENT_INDEX_TIMEZONE = 10;

    protected static final int EVENT_INDEX_DURATION = 9;

    protected static final int EVENT_INDEX_DTEND = 8;

    protected static final int EVENT_INDEX_DTSTART = 7;

    protected static final int EVENT_INDEX_CALENDAR_ID = 6;

    protected static final int EVENT_INDEX_HAS_ALARM = 5;

    protected static final int EVENT_INDEX_ALL_DAY = 4;

    protected static final int EVENT_INDEX_EVENT_LOCATION = 3;

    protected static final int EVENT_INDEX_DESCRIPTION = 2;

    protected static final int EVENT_INDEX_TITLE = 1;

    protected static final int EVENT_INDEX_ID = 0;

    /**
     * The order of this array fixes the EVENT_INDEX_* constants above, so adding or moving a
     * column means renumbering them. The last four names are provider columns without
     * CalendarContract constants.
     */
    static final String[] EVENT_PROJECTIONS = new String[] {
            Events._ID,
            Events.TITLE,
            Events.DESCRIPTION,
            Events.EVENT_LOCATION,
            Events.ALL_DAY,
            Events.HAS_ALARM,
            Events.CALENDAR_ID,
            Events.DTSTART,
            Events.DTEND,
            Events.DURATION,
            Events.EVENT_TIMEZONE,
            Events.RRULE,
            Events._SYNC_ID,
            Events.AVAILABILITY,
            Events.ACCESS_LEVEL,
            Events.OWNER_ACCOUNT,
            Events.HAS_ATTENDEE_DATA,
            Events.ORIGINAL_SYNC_ID,
            Events.ORGANIZER,
            Events.GUESTS_CAN_MODIFY,
            Events.ORIGINAL_ID,
            Events.STATUS,
            "event_calendar_type",
            "event_image_type",
            "location_longitude",
            "location_latitude"
    };

    /**
     * Built during static initialisation, after EVENT_PROJECTIONS, which must already be set
     * because getEventProjectionArray copies it. Whether the extra column is added is decided
     * once, when the class loads, from the application context.
     */
    static final String[] EVENT_PROJECTIONS_EXT = getEventProjectionArray();

    /**
     * Positions match REMINDERS_INDEX_MINUTES (1) and REMINDERS_INDEX_METHOD (2). Index 0 is the
     * row id.
     */
    static final String[] REMINDERS_PROJECTIONS = new String[] {
            Reminders._ID,
            Reminders.MINUTES,
            Reminders.METHOD
    };

    /**
     * Positions 0 to 12 match the CALENDARS_INDEX_* constants. Index 13 exists only in the array
     * returned by getCalendarsProjections, when the extra column is appended.
     */
    static final String[] CALENDARS_PROJECTIONS = new String[] {
            Calendars._ID,
            Calendars.CALENDAR_DISPLAY_NAME,
            Calendars.OWNER_ACCOUNT,
            Calendars.CALENDAR_COLOR,
            Calendars.CAN_ORGANIZER_RESPOND,
            Calendars.CALENDAR_ACCESS_LEVEL,
            Calendars.VISIBLE,
            Calendars.MAX_REMINDERS,
            Calendars.ALLOWED_REMINDERS,
            Calendars.ALLOWED_ATTENDEE_TYPES,
            Calendars.ALLOWED_AVAILABILITY,
            Calendars.ACCOUNT_NAME,
            Calendars.ACCOUNT_TYPE
    };

    // Stuff for attendees info.
    public static final String ATTENDEES_WHERE = Attendees.EVENT_ID + "=? AND "
            + Attendees.ATTENDEE_EMAIL + " IS NOT NULL";

    /**
     * This is left open on purpose. processRemoveAttendees appends one "?" per removed email,
     * separated by commas, and then the closing parenthesis.
     */
    static final String ATTENDEES_DELETE_PREFIX = Attendees.EVENT_ID + "=? AND "
            + Attendees.ATTENDEE_EMAIL + " IN (";

    /**
     * Positions match the ATTENDEES_INDEX_* constants. Name is at 1 and email at 2, which is not
     * the order of the constant declarations.
     */
    static final String[] ATTENDEES_PROJECTIONS = new String[] {
            Attendees._ID,
            Attendees.ATTENDEE_NAME,
            Attendees.ATTENDEE_EMAIL,
            Attendees.ATTENDEE_RELATIONSHIP,
            Attendees.ATTENDEE_STATUS,
            Attendees.ATTENDEE_TYPE
    };

    public static final int ATTENDEE_ID_NONE = -1;

    public static final int ATTENDEES_INDEX_ID = 0;

    public static final int ATTENDEES_INDEX_EMAIL = 2;

    public static final int ATTENDEES_INDEX_RELATIONSHIP = 3;

    public static final int ATTENDEES_INDEX_NAME = 1;

    public static final int ATTENDEES_INDEX_STATUS = 4;

    public static final int ATTENDEES_INDEX_TYPE = 5;

    // Stuff for reminders info.
    public static final String REMINDERS_WHERE = Reminders.EVENT_ID + "=?";

    /**
     * Reminder rows are deleted by event id and minutes together. The method column is not part of
     * the selection.
     */
    private static final String DELETE_WHERE = Reminders.EVENT_ID + "=? AND " + Reminders.MINUTES + "=?";

    public static final int REMINDERS_INDEX_MINUTES = 1;

    public static final int REMINDERS_INDEX_METHOD = 2;

    static final int CALENDARS_INDEX_ACCESS_LEVEL = 5;

    static final int CALENDARS_INDEX_OWNER_ACCOUNT = 2;

    static final int CALENDARS_INDEX_VISIBLE = 6;

    static final int CALENDARS_INDEX_ID = 0;

    static final int CALENDARS_INDEX_DISPLAY_NAME = 1;
    
    static final int CALENDARS_INDEX_COLOR = 3;

    static final int CALENDARS_INDEX_CAN_ORGANIZER_RESPOND = 4;

    static final int CALENDARS_INDEX_MAX_REMINDERS = 7;

    static final int CALENDARS_INDEX_ALLOWED_REMINDERS = 8;

    static final int CALENDARS_INDEX_ALLOWED_ATTENDEE_TYPES = 9;

    static final int CALENDARS_INDEX_ALLOWED_AVAILABILITY = 10;

    static final int CALENDARS_INDEX_ACCOUNT_NAME = 11;

    static final int CALENDARS_INDEX_ACCOUNT_TYPE = 12;

    static final int CALENDARS_INDEX_ACCOUNT_CAN_REMINDER = 13;

    public static final String CALENDARS_WHERE = Calendars._ID + "=?";

    /**
     * Selects calendars with contributor access or higher, while excluding rows of one fixed
     * account type.
     */
    static final String CALENDARS_WHERE_WRITEABLE_VISIBLE = Calendars.CALENDAR_ACCESS_LEVEL
            + ">=" + Calendars.CAL_ACCESS_CONTRIBUTOR + ' ' + "AND"
            + ' ' + Calendars.ACCOUNT_TYPE + "!= 'com.android.huawei.birthday'";

    /**
     * isLegalSave checks this flag before anything else. While it is false, every save is refused.
     */
    private boolean mIsEventOk = true;

    /**
     * Used as the time zone for the EXDATE value and for the UNTIL end time, so both are formatted
     * in UTC.
     */
    private static final String TIMEZONE = "UTC";

    /**
     * Divisor for the seconds duration in addRecurrenceRule. It is also the one second taken off
     * the UNTIL time in updatePastEvents.
     */
    private static final long MILLIS_ONE_SECOND = 1000L;

    private static final int ARRAY_LIST_INIT_SIZE = 10;

    private static final int CONTENT_PROVIDER_SIZE = 3;

    /**
     * This is only the initial capacity of the address set. Larger inputs still grow it.
     */
    private static final int ADDRESS_NUMBER = 16;

    /**
     * isFromLauncher compares the intent action against this value.
     */
    private static final String SHORTCUT_ACTION = "android.intent.action.SHORTCUT_EDIT";

    /**
     * Used to update event.
     */
    public interface EditDoneRunnable extends Runnable {
        void setDoneCode(int doneCode);
    }

    /**
     * Copies the base projection and always appends the alert-type column at position 26. It
     * appends the important-type column at position 27 only when the feature check passes, which
     * matches EVENT_INDEX_ALERT_TYPE and EVENT_IMPORTANT_TYPE.
     */
    private static String[] getEventProjectionArray() {
        List<String> projections = new ArrayList<String>(Arrays.asList(EVENT_PROJECTIONS));
        projections.add("hwext_alert_type");
        if (ExtendCalendarEvent.isHwEventImportantTypeExists(Utils.getAppContext())) {
            projections.add("important_event_type");
        }
        return projections.toArray(new String[0]);
    }

    /**
     * Gets a copy of EVENT_PROJECTIONS array.
     *
     * @return EVENT_PROJECTIONS copy
     */
    public static String[] getEventProjection() {
        // Returns a fresh array, so callers cannot change the shared static projection used by
        // this class.
        return EVENT_PROJECTIONS.clone();
    }

    /**
     * Gets a new EVENT_PROJECTIONS_EXT array.
     *
     * @return EVENT_PROJECTIONS_EXT copy
     */
    public static String[] getEventExtProjection() {
        return EVENT_PROJECTIONS_EXT.clone();
    }

    /**
     * AsyncQueryService subclass whose batch callback adds UI feedback. It keeps its own context
     * for toasts and an optional listener; the one-argument constructor leaves the listener null,
     * so no id callback is made.
     */
    public static class DatabaseOperations extends AsyncQueryService {
        private BatchCompleteListener mListener;
        private Context mContext;

        public DatabaseOperations(Context context) {
            super(context);
            mContext = context;
        }

        public DatabaseOperations(Context context, BatchCompleteListener listener) {
            super(context);
            mContext = context;
            mListener = listener;
        }

        @Override
        protected void onBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
            // The superclass handling runs first, before the toast, the listener call and the
            // broadcast.
            super.onBatchComplete(token, cookie, results);
            // The cookie is the message resource chosen in startBatchSave. Only a positive Integer
            // shows a toast, so the -1 used for "no message" is skipped.
            if (cookie instanceof Integer && ((Integer) cookie) > 0) {
                Integer resId = (Integer) cookie;
                Log.info(TAG, "onBatchComplete , param = " + cookie);
                Toast.makeText(mContext, mContext.getString(resId),
                        Toast.LENGTH_SHORT).show();
            }
            // Only the first result is looked at. Insert results carry a uri, but update and
            // delete results carry a count, so batches that only update report nothing here. The
            // listener is called only when the parsed id is non-negative.
            if (mListener != null && results != null && results.length > 0 && results[0] != null
                    && results[0].uri != null) {
                long id = ContentUris.parseId(results[0].uri);
                if (id > -1) {
                    mListener.onBatchComplete(id);
                }
            }
            // Tells the most recent controller, if any, that events changed, whatever the batch
            // did.
            CalendarController controller = CalendarController.getLastController();
            if (controller != null) {
                controller.sendEvent(this, CalendarController.EventType.EVENTS_CHANGED, null, null, -1, 0);
            }
        }
    }

    /**
     * View-side wrapper for one attendee row. It holds the attendee, a badge drawable, an optional
     * contact lookup uri, a removed toggle, the item's view, and layout hints such as the row
     * type, corner and last-item flag.
     */
    public static class AttendeeItem {

        /**
         * These are row types for the attendee list. Title and separator rows use them, as do the
         * four response states and the organizer. Items built with the two-argument constructor
         * keep the NORMAL_ACCEPTED default.
         */
        public static final int ATTENDEE_TITLE = 1;

        public static final int ATTENDEE_SEPARATE = 2;

        public static final int ATTENDEE_NORMAL_ORGANIZER = 3;

        public static final int ATTENDEE_NORMAL_ACCEPTED = 4;

        public static final int ATTENDEE_NORMAL_TENTATIVE = 5;

        public static final int ATTENDEE_NORMAL_DECLINED = 6;

        public static final int ATTENDEE_NORMAL_NORESPONSE = 7;

        private CalendarEventModel.Attendee mAttendee;

        private Drawable mBadge;

        private Uri mContactLookupUri;

        private boolean mIsRemoved;

        // Query the number of times
        private int mUpdateCounts;

        private View mView;

        private int mAttendeeType = ATTENDEE_NORMAL_ACCEPTED;

        private String mText = "";
        /**
         * -1 means no corner value has been set.
         */
        private int mCorner = -1;
        private boolean isLastItem = false;

        /**
         * Constructor.
         *
         * @param attendee attendee
         * @param badge badge
         */
        public AttendeeItem(CalendarEventModel.Attendee attendee, Drawable badge) {
            mAttendee = attendee;
            mBadge = badge;
        }

        /**
         * Constructor.
         *
         * @param attendee attendee
         * @param badge badge
         * @param type attendee item type
         * @param text text
         */
        public AttendeeItem(CalendarEventModel.Attendee attendee, Drawable badge,
                int type, String text) {
            mAttendee = attendee;
            mBadge = badge;
            mAttendeeType = type;
            mText = text;
        }

        public int getAttendeeType() {
            return mAttendeeType;
        }

        public String getText() {
            return mText;
        }

        public boolean isRemoved() {
            return mIsRemoved;
        }

        public CalendarEventModel.Attendee getAttendee() {
            return mAttendee;
        }

        public String getAttendeeEmail() {
            return mAttendee.getEmail();
        }

        /**
         * The token is one more than the stored update count. isSmallQueryIndex compares the same
         * counter, so both depend on setUpdateCounts having been called.
         */
        public int getToken() {
            return mUpdateCounts + 1;
        }

        /**
         * Flips the flag instead of setting it, so calling this twice returns the item to not
         * removed.
         */
        public void updateRemoved() {
            mIsRemoved = !mIsRemoved;
        }

        public void setUpdateCounts(int updateCounts) {
            mUpdateCounts = updateCounts;
        }

        public void setView(View view) {
            mView = view;
        }

        public View getItemView() {
            return mView;
        }

        /**
         * Falls back to the email when the name is null or empty.
         */
        public String getContactName() {
            return TextUtils.isEmpty(mAttendee.mName) ? mAttendee.getEmail() : mAttendee.mName;
        }

        public void setBadge(Drawable badge) {
            mBadge = badge;
        }

        public Drawable getBadge() {
            return mBadge;
        }

        public boolean isBadgeNull() {
            return mBadge == null;
        }

        public boolean isAttendeeState(int attendeeState) {
            return mAttendee.mStatus == attendeeState;
        }

        /**
         * Dereferences mBadge directly, so callers must check isBadgeNull first. The same holds
         * for setBadgeColorFilter.
         */
        public void setBadgeAlpha(int alpha) {
            mBadge.setAlpha(alpha);
        }

        public void setBadgeColorFilter(ColorFilter colorFilter) {
            mBadge.setColorFilter(colorFilter);
        }

        /**
         * Compares attendee.
         *
         * @param attendee attendee
         * @return true or false
         */
        public boolean isSameEmail(CalendarEventModel.Attendee attendee) {
            // A null argument gives false. Two null emails count as equal, because
            // TextUtils.equals treats two nulls as the same.
            if (attendee == null) {
                return false;
            }
            return TextUtils.equals(attendee.getEmail(), mAttendee.getEmail());
        }

        public boolean isEmptyContactLookupUri() {
            return mContactLookupUri == null;
        }

        public void setContactLookupUri(Uri contactLookupUri) {
            mContactLookupUri = contactLookupUri;
        }

        public Uri getContactLookupUri() {
            return mContactLookupUri;
        }

        /**
         * True while the stored update count is below the given index. For example, a count of 2
         * against index 3 gives true.
         */
        public boolean isSmallQueryIndex(int index) {
            return mUpdateCounts < index;
        }

        public void clearLookUpUri() {
            mContactLookupUri = null;
        }

        public int getCorner() {
            return mCorner;
        }

        public void setCorner(int corner) {
            mCorner = corner;
        }

        public boolean isLastItem() {
            return isLastItem;
        }

        public void setLastItem(boolean lastItem) {
            this.isLastItem = lastItem;
        }
    }

    /**
     * Encapsulates the callback function.
     */
    public interface BatchCompleteListener {
        /**
         * A callback called when a batch is complete.
         *
         * @param eventId The id of the event from the first result of the batch.
         */
        void onBatchComplete(long eventId);
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param listener callback listener
     */
    public EditEventHelper(Context context, BatchCompleteListener listener) {
        // The DatabaseOperations is built with the listener, so each batch this helper starts
        // reports the first inserted id back through it.
        mService = new DatabaseOperations(context, listener);
        mContext = context;
    }

    /**
     * Checks are ordered so each failure logs its own reason. The model must be non-null and
     * valid. With an original model, both must share a calendar and id and must differ. A model
     * that already has a uri must come with its original.
     */
    private boolean isLegalSave(CalendarEventModel model, CalendarEventModel originalModel) {
        if (!mIsEventOk) {
            return false;
        }
        if (model == null) {
            Log.error(TAG, "Attempted to save null model.");
            return false;
        }
        if (!model.isValid()) {
            Log.error(TAG, "Attempted to save invalid model.");
            return false;
        }
        if (originalModel != null && !isSameEvent(model, originalModel)) {
            Log.error(TAG,
                    "Attempted to update existing event but models didn't refer to the same event.");
            return false;
        }
        // Saving an unchanged model is treated as a failure, so saveEvent returns false and queues
        // nothing.
        if (originalModel != null && model.isUnchanged(originalModel)) {
            Log.error(TAG, "Attempted to save unchanged model");
            return false;
        }
        if (model.mUri != null && originalModel == null) {
            Log.error(TAG, "Existing event but no originalModel provided. Aborting save.");
            return false;
        }
        return true;
    }

    private Uri getUri(CalendarEventModel model) {
        // Parses the stored string. A null mUri means the event is new, and saveEvent takes the
        // insert path.
        return model.mUri != null ? Uri.parse(model.mUri) : null;
    }

    /**
     * Only existing events are recorded. The model id is written under a fixed key with a
     * synchronous commit, and each call overwrites the last value.
     */
    private void saveEventId(Uri uri, CalendarEventModel model) {
        if (uri != null) {
            SharedPreferences sharedPref = mContext
                    .getSharedPreferences("Edit_Event_History", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("event_id", model.mId);
            editor.commit();
        }
    }

    /**
     * Saves an event.
     *
     * @param model model
     * @param originalModel originalModel
     * @param modifyWhich modifyWhich
     * @param queryType queryType
     */
    public boolean saveEvent(CalendarEventModel model, CalendarEventModel originalModel,
            int modifyWhich, final int queryType) {
        // Builds the whole operation list before one asynchronous batch, and returns true once the
        // batch is queued, not once it finishes. index holds the position of the event insert for
        // back references, or -1 when the event is updated in place. isNeedSaveRemainder is passed
        // as forceSave, so reminders are rewritten even when they did not change.
        boolean isNeedSaveRemainder = false;
        if (!isLegalSave(model, originalModel)) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
                CONTENT_PROVIDER_SIZE);
        // The values are computed once and then changed by the chosen branch. Time fields may be
        // removed, and exception or status fields may be added.
        ContentValues values = getContentValuesFromModel(model);
        Uri uri = getUri(model);
        saveEventId(uri, model);
        // Update event
        ArrayList<ReminderEntry> reminders = model.mReminders;
        // Derived from the edited reminder list. An empty list clears the alarm flag.
        values.put(Events.HAS_ALARM, reminders.size() > 0 ? 1 : 0);
        int index = -1;
        if (uri != null) {
            // Modify existing event
            if (originalModel != null && TextUtils.isEmpty(originalModel.mRrule)) {
                // Changing a non-repeating event.
                if (TextUtils.isEmpty(model.mRrule)) {
                    // Runs only when the event stays non-repeating. It may remove time fields so
                    // the update leaves them alone. An event that gains a rule keeps its new
                    // DTSTART, DURATION and RRULE.
                    checkTimeDependentFields(originalModel, model, values, modifyWhich);
                }
                // The existing row is updated in place. index stays -1, so reminders and attendees
                // refer to the uri's id.
                ops.add(ContentProviderOperation.newUpdate(uri).withValues(values).build());
            } else {
                // The remaining cases apply to repeating originals, or to a null original when the
                // model has a uri. The first two need an original model; MODIFY_ALL does not check
                // for one.
                if (originalModel != null && modifyWhich == MODIFY_SELECTED) {
                    index = saveEventModifySelected(model, originalModel, ops, values);
                    isNeedSaveRemainder = true;
                } else if (originalModel != null && modifyWhich == MODIFY_ALL_FOLLOWING) {
                    index = saveEventModifyFollowing(model, originalModel, ops, values, uri);
                    isNeedSaveRemainder = true;
                } else if (modifyWhich == MODIFY_ALL) {
                    // Reminders are forced only when the series becomes a single event. That is
                    // the case where a new row is inserted and has no reminders yet.
                    isNeedSaveRemainder = TextUtils.isEmpty(model.mRrule);
                    index = saveEventModifyAll(model, originalModel, ops, values, uri);
                } else {
                    Log.info(TAG, "saveEvent : do nothing!");
                }
            }
        } else {
            // For a new event, the insert's position becomes the back-reference index for
            // everything queued after it.
            index = saveEventNoUrl(ops, values);
            isNeedSaveRemainder = true;
        }

        // A null original yields an empty list, so every current reminder counts as an insert.
        ArrayList<ReminderEntry> originalRemainders = getOriginalReminders(originalModel);
        // A newly inserted row has no id until the batch runs, so reminders use a back reference
        // to the insert at index.
        if (index != -1) {
            EditEventHelper.saveRemindersWithBackRef(ops, index, reminders, originalRemainders,
                    isNeedSaveRemainder);
        } else if (uri != null) {
            // When the event is updated in place, only the difference between the old and new
            // reminder lists is queued, keyed by the id parsed from the uri.
            EditEventHelper.saveReminders(ops, Utils.parseId(uri), reminders, originalRemainders,
                    isNeedSaveRemainder);
        } else {
            Log.info(TAG, "not newEvent or no url : do nothing!");
        }
        // The map row and attendees are appended after the event operation, so any back-reference
        // index already points at the event insert.
        saveMapAddress(model, ops);
        processAttendees(uri, model, originalModel, ops, index);
        startBatchSave(ops, model, queryType);
        return true;
    }

    /**
     * Marks new events as having attendee data and confirmed. The insert's position in ops is
     * returned for back references.
     */
    private int saveEventNoUrl(ArrayList<ContentProviderOperation> ops, ContentValues values) {
        // Add hasAttendeeData for new events
        values.put(Events.HAS_ATTENDEE_DATA, 1);
        values.put(Events.STATUS, Events.STATUS_CONFIRMED);
        // Taken before the add, so it equals the position of the insert in the list.
        int index = ops.size();
        ops.add(ContentProviderOperation.newInsert(Events.CONTENT_URI).withValues(values).build());
        return index;
    }

    private int saveEventModifySelected(CalendarEventModel model,
            CalendarEventModel originalModel, ArrayList<ContentProviderOperation> ops,
            ContentValues values) {
        // This modifies a selected instance in a repeating series. To do this
        // we
        // create a recurrence exception to the original repeating event. We
        // take
        // the original event and change a few of the fields (dtstart, dtend,
        // allday, rrule)
        // to create the exception.
        long start = model.mOriginalStart;

        values.put(Events.ORIGINAL_SYNC_ID, originalModel.mSyncId);
        // The exception row points at the instance being replaced through the original sync id and
        // the instance start, which is the model's original start, not its edited start.
        values.put(Events.ORIGINAL_INSTANCE_TIME, start);
        int isAllDay = originalModel.mIsAllDay ? 1 : 0;
        values.put(Events.ORIGINAL_ALL_DAY, isAllDay);
        values.put(Events.STATUS, originalModel.mEventStatus);

        // Create a recurrence exception by creating a new event with the
        // original event's recurrence plus this new, modified exception.
        int index = ops.size();
        // Only when the series has no sync id, the original series also gets this instance added
        // to its EXDATE. That update runs on a thread pool, separately from the batch.
        if (originalModel.mSyncId == null) {
            makePhoneEventCanEditSelect(originalModel, start, isAllDay != 0);
        }
        ops.add(ContentProviderOperation
                .newInsert(Events.CONTENT_URI)
                .withValues(values).build());
        return index;
    }

    /**
     * Splits a series at the edited instance. Editing the first instance either deletes the whole
     * series or updates it in place. Otherwise the earlier instances are cut off with
     * updatePastEvents, and a new event holding the edits is inserted. The returned index is the
     * insert's position, or -1 for the in-place update.
     */
    private int saveEventModifyFollowing(CalendarEventModel model,
            CalendarEventModel originalModel, ArrayList<ContentProviderOperation> ops,
            ContentValues values, Uri uri) {
        int index;
        if (TextUtils.isEmpty(model.mRrule)) {
            // If the series starts at this instance and the edit removes repetition, the whole
            // series is deleted and replaced by the single inserted event.
            if (isFirstEventInSeries(model, originalModel)) { // First event
                ops.add(ContentProviderOperation.newDelete(
                        uri).build());
            } else { // Modify the recurrence for this and all future events
                // The old series is trimmed to end before this instance. The returned rule is not
                // needed here, because the new event does not repeat.
                updatePastEvents(ops, originalModel, model.mOriginalStart);
            }

            // Create a new event with the user-modified fields
            index = ops.size();
            values.put(Events.STATUS, originalModel.mEventStatus);
            ops.add(ContentProviderOperation
                    .newInsert(Events.CONTENT_URI)
                    .withValues(values).build());
        } else {
            // The first instance with a rule still in place keeps the same row and updates it.
            // index -1 makes reminders and attendees use the uri's id.
            if (isFirstEventInSeries(model, originalModel)) {
                index = -1;
                // Modifying the first event in a series. Update this and all
                // future
                // events to reflect the changes.
                checkTimeDependentFields(originalModel, model, values, MODIFY_ALL_FOLLOWING);
                ops.add(ContentProviderOperation.newUpdate(
                        uri).
                        withValues(values).build());
            } else { // Modify the recurrence for this and all future events
                // With a COUNT rule, updatePastEvents returns the rule with its count reduced by
                // the instances already past. Otherwise it returns the original rule unchanged.
                String oldRrule = updatePastEvents(ops, originalModel,
                        model.mOriginalStart);
                // Only when the user kept the same rule does the new series take the returned
                // rule. For example, COUNT=10 with three past instances gives the new event
                // COUNT=7. An edited rule is left as the user set it.
                if (model.mRrule.equals(originalModel.mRrule)) {
                    values.put(Events.RRULE, oldRrule);
                }

                // Create a new event with the user-modified fields
                index = ops.size();
                values.put(Events.STATUS, originalModel.mEventStatus);
                ops.add(ContentProviderOperation
                        .newInsert(Events.CONTENT_URI)
                        .withValues(values).build());
            }
        }
        return index;
    }

    /**
     * MODIFY_ALL either replaces a series that stops repeating with a delete plus an insert, or
     * updates the series row in place. The index is the insert position, or -1.
     */
    private int saveEventModifyAll(CalendarEventModel model,
            CalendarEventModel originalModel, ArrayList<ContentProviderOperation> ops,
            ContentValues values, Uri uri) {
        int index;
        if (TextUtils.isEmpty(model.mRrule)) {
            // Changing from a repeating event to a non-repeating event. Delete
            // the old
            // event and create a new one.
            ops.add(ContentProviderOperation.newDelete(uri).build());
            // Taken after the delete is added, so it is the position of the following insert. For
            // example, with an empty list the delete is at 0 and the insert at 1.
            index = ops.size();

            ops.add(ContentProviderOperation
                    .newInsert(Events.CONTENT_URI)
                    .withValues(values).build());
        } else {
            // The row is updated in place. checkTimeDependentFields may remove unchanged time
            // fields or move DTSTART by the instance's shift.
            index = -1;
            checkTimeDependentFields(originalModel, model, values, MODIFY_ALL);
            // Update the current event instance with the passed in values.
            ops.add(ContentProviderOperation.newUpdate(
                    uri).
                    withValues(values).build());
        }
        return index;
    }

    /**
     * Returns the original model's own list, not a copy. A null original gives a new empty list.
     */
    private ArrayList<ReminderEntry> getOriginalReminders(
            CalendarEventModel originalModel) {
        return (originalModel != null) ? originalModel.mReminders :
                new ArrayList<ReminderEntry>(ARRAY_LIST_INIT_SIZE);
    }

    /**
     * A history row is added only when there is a location and neither coordinate equals -10000.0.
     * The coordinates are stored encrypted and the address is trimmed.
     */
    private void saveMapAddress(CalendarEventModel model,
            ArrayList<ContentProviderOperation> ops) {
        if (!TextUtils.isEmpty(model.mLocation) && model.mLatitude != -10000.0
                && model.mLongitude != -10000.0) {
            ContentValues eventValues = new ContentValues();
            eventValues.put("lat", EncryptUtil.encryptAES(String.valueOf(model.mLatitude)));
            eventValues.put("lon", EncryptUtil.encryptAES(String.valueOf(model.mLongitude)));
            eventValues.put("address", model.mLocation.trim());
            ops.add(ContentProviderOperation.newInsert(
                    MapUtils.MAP_ADDRESS_HISTORY_URI).withValues(eventValues).build());
        }
    }

    /**
     * Adds the new date to the row's existing EXDATE, separated by a comma, unless the existing
     * text already contains it. With no row, or a null EXDATE, only the new date is returned.
     * Moves the cursor to row 0 as a side effect.
     */
    private String setExDate(final String exDate, final Cursor exCursor) {
        String exDateValue = exDate;
        if (exCursor != null && exCursor.getCount() > 0) {
            exCursor.moveToPosition(0);
            String oldExdate = exCursor.getString(exCursor
                    .getColumnIndex(CalendarContract.Events.EXDATE));
            if (oldExdate != null) {
                // This is a substring check, so a date already in the list is not added a second
                // time.
                if (!oldExdate.contains(exDateValue)) {
                    exDateValue = oldExdate + "," + exDateValue;
                }
            }
        }
        return exDateValue;
    }

    /**
     * Reads the current cursor row without moving it. It relies on setExDate having moved the
     * cursor to position 0 first, and gives -1 when there are no rows.
     */
    private long getEventDtStart(final Cursor dtCursor) {
        long eventDtStart = -1;
        if (dtCursor != null && dtCursor.getCount() > 0) {
            eventDtStart = dtCursor.getLong(dtCursor
                    .getColumnIndex(CalendarContract.Events.DTSTART));
        }
        return eventDtStart;
    }

    private void closeExDates(Cursor exCursor) {
        if (exCursor != null) {
            exCursor.close();
        }
    }

    // [Descriptions] Update uri exdate field.
    private void makePhoneEventCanEditSelect(final CalendarEventModel originalModel,
            final long begin, final boolean isAllDay) {
        // Runs off the calling thread. It reads the series row's DTSTART and EXDATE, merges this
        // instance's start into EXDATE, then issues one asynchronous update that rewrites EXDATE,
        // RRULE and, when read, DTSTART.
        CalendarThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CustTime ct = new CustTime();
                // For all-day instances the millisecond value is read in UTC before the zone
                // switch.
                if (isAllDay) {
                    ct.setTimeZone(CustTime.TIMEZONE_UTC);
                }
                ct.set(begin);
                ct.normalize(false);
                ct.switchTimezone(TIMEZONE);
                ContentValues values = new ContentValues();
                // The instance start is formatted as an RFC 2445 date-time after switching to UTC.
                // It is the value added to the series' EXDATE.
                String exDate = ct.format2445();
                Cursor exdateCursor = null;
                long dtStart = -1;
                final Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, originalModel.mId);
                try {
                    exdateCursor = mContext.getContentResolver().query(
                            uri,
                            new String[] {CalendarContract.Events.DTSTART,
                                    CalendarContract.Events.EXDATE},
                            null, null, null);
                    exDate = setExDate(exDate, exdateCursor);
                    dtStart = getEventDtStart(exdateCursor);
                } catch (SecurityException e) {
                    Log.warning(TAG, "SecurityException");
                    dtStart = -1;
                } finally {
                    closeExDates(exdateCursor);
                }
                values.put(CalendarContract.Events.EXDATE, exDate);
                // DTSTART is written back only when it was actually read.
                if (dtStart != -1) {
                    values.put(CalendarContract.Events.DTSTART, dtStart);
                }
                // The series' rule is taken from the original model and written together with the
                // exclusion.
                values.put(CalendarContract.Events.RRULE, originalModel.mRrule);
                // The update is separate from saveEvent's batch and passes a null cookie, so its
                // completion shows no toast.
                mService.startUpdate(mService.getNextToken(), null,
                        uri, values, null, null, 0);
            }
        });
    }

    /**
     * Works only when the model has attendee data and there is a row to attach attendees to. It
     * acts only when the event is new or either attendee string changed. Removed emails are
     * deleted and the remaining new entries are inserted, separately for required and optional
     * attendees.
     */
    private void processAttendees(Uri uri, CalendarEventModel model,
            CalendarEventModel originalModel, ArrayList<ContentProviderOperation> ops, int index) {
        boolean isNewEvent = index != -1;
        if (model.mIsHasAttendeeData && (isNewEvent || uri != null)) {
            final String attendees = model.getAttendeesString();
            final String optionalAttendees = model.getOptionalAttendeesString();
            String originalAttendees = "";
            String originalOptionalAttendees = "";
            if (originalModel != null) {
                originalAttendees = originalModel.getAttendeesString();
                originalOptionalAttendees = originalModel.getOptionalAttendeesString();
            }
            // Comparing the joined strings avoids queuing any attendee operations when neither
            // list changed.
            if (isNewEvent || !TextUtils.equals(originalAttendees, attendees) ||
                    !TextUtils.equals(originalOptionalAttendees, optionalAttendees)) {
                // For this owner account, both model lists are emptied. For an existing event,
                // every original attendee is then queued for deletion and none are added.
                if ("Phone".equals(model.mOwnerAccount)) {
                    // For phone account, first prune all guests
                    model.mAttendeesList.clear();
                    model.mOptionalAttendeesList.clear();
                }

                LinkedHashMap<String, Attendee> newAttendees = model.mAttendeesList;
                LinkedList<String> removedAttendees = new LinkedList<String>();
                LinkedHashMap<String, Attendee> newOptionalAttendees = model.mOptionalAttendeesList;
                LinkedList<String> removedOptionalAttendees = new LinkedList<String>();
                // A new event has no uri, so eventId is -1 there and the inserts use the back
                // reference instead.
                long eventId = uri != null ? Utils.parseId(uri) : -1;
                if (!isNewEvent && originalModel != null) {
                    removedAttendees.clear();
                    removedOptionalAttendees.clear();
                    LinkedHashMap<String, Attendee> originalAttendees2
                            = originalModel.mAttendeesList;
                    LinkedHashMap<String, Attendee> originalOptionalAttendees2
                            = originalModel.mOptionalAttendeesList;
                    // sortAttendees removes the attendees that were kept from the model's own
                    // maps. After this, those maps hold only the added attendees, including after
                    // the save.
                    sortAttendees(originalAttendees2, newAttendees, removedAttendees);
                    sortAttendees(originalOptionalAttendees2, newOptionalAttendees,
                            removedOptionalAttendees);
                    processRemoveAttendees(removedAttendees, ops, eventId);
                    processRemoveAttendees(removedOptionalAttendees, ops, eventId);
                }
                // Required and optional attendees are inserted in separate passes so each gets its
                // own attendee type.
                processAddedAttendees(ops, newAttendees, false, index, eventId);
                processAddedAttendees(ops, newOptionalAttendees, true, index, eventId);
            }
        }
    }

    /**
     * Splits by email key. Emails in both maps are removed from the new map, and emails only in
     * the original map are collected as removals. Iteration follows the original map's key order.
     */
    private void sortAttendees(
            HashMap<String, Attendee> originalAttendees2,
            HashMap<String, Attendee> newAttendees,
            LinkedList<String> removedAttendees) {
        for (String originEmail : originalAttendees2.keySet()) {
            if (newAttendees.containsKey(originEmail)) { // Attendee still
                // exists
                newAttendees.remove(originEmail);
            } else {
                removedAttendees.add(originEmail);
            }
        }
    }

    /**
     * Builds one delete for all removed emails. For example, two emails give "event_id=? AND email
     * IN (?,?)" with arguments {eventId, email1, email2}. Argument 0 is always the event id.
     */
    private void processRemoveAttendees(LinkedList<String> removedAttendees,
                                        ArrayList<ContentProviderOperation> ops, long eventId) {
        if (removedAttendees.size() > 0) {
            int i = 1;
            String[] argsr = new String[removedAttendees.size() + 1];
            argsr[0] = Long.toString(eventId);
            StringBuilder deleteWhere = new StringBuilder(ATTENDEES_DELETE_PREFIX);
            for (String toDelete : removedAttendees) {
                if (i > 1) {
                    deleteWhere.append(",");
                }
                deleteWhere.append("?");
                argsr[i] = toDelete;
                i++;
            }
            deleteWhere.append(")");
            Builder builder = ContentProviderOperation
                    .newDelete(Attendees.CONTENT_URI);
            builder.withSelection(deleteWhere.toString(), argsr);
            ops.add(builder.build());
        }
    }

    /**
     * Queues one insert per remaining attendee, each as a non-responding attendee with the
     * required or optional type. The ContentValues object is cleared and reused; withValues copies
     * the values at each insert.
     */
    private void processAddedAttendees(
            ArrayList<ContentProviderOperation> ops,
            HashMap<String, Attendee> newAttendees, boolean optional, int index, long eventId) {
        if (newAttendees.size() > 0) {
            ContentValues values = new ContentValues();
            for (Attendee attendee : newAttendees.values()) {
                values.clear();
                values.put(Attendees.ATTENDEE_NAME, attendee.mName);
                values.put(Attendees.ATTENDEE_EMAIL, attendee.getEmail());
                values.put(Attendees.ATTENDEE_RELATIONSHIP,
                        Attendees.RELATIONSHIP_ATTENDEE);
                values.put(Attendees.ATTENDEE_TYPE, optional ? Attendees.TYPE_OPTIONAL
                        : Attendees.TYPE_REQUIRED);
                values.put(Attendees.ATTENDEE_STATUS,
                        Attendees.ATTENDEE_STATUS_NONE);
                Builder builder;
                // With a pending event insert, the event id comes from the result at index when
                // the batch runs. Otherwise the known id is written directly.
                if (index != -1) {
                    builder = ContentProviderOperation
                            .newInsert(Attendees.CONTENT_URI)
                            .withValues(values);
                    builder.withValueBackReference(Attendees.EVENT_ID, index);
                } else {
                    values.put(Attendees.EVENT_ID, eventId);
                    builder = ContentProviderOperation
                            .newInsert(Attendees.CONTENT_URI)
                            .withValues(values);
                }
                ops.add(builder.build());
            }
        }
    }

    private void startBatchSave(ArrayList<ContentProviderOperation> ops,
            CalendarEventModel model, int queryType) {
        // Pick the toast message shown when the batch completes, -1 for none.
        int msgType = -1;
        // With no guests, a toast message is chosen only for MODIFY_SELECTED, as saving for an
        // existing event and creating for a new one. With guests, the guest message is always
        // chosen. -1 means no toast.
        if (model.mAttendeesList.isEmpty() && model.mOptionalAttendeesList.isEmpty()) {
            if (model.mUri != null) {
                if (queryType == MODIFY_SELECTED) {
                    msgType = R.string.saving_event_Toast;
                }
            } else if (queryType == MODIFY_SELECTED) {
                msgType = R.string.creating_event;
            }
        } else {
            msgType = model.mUri != null ? R.string.saving_event_with_guest
                    : R.string.creating_event_with_guest;
        }
        // The message id travels as the batch cookie. onBatchComplete shows it as a toast when it
        // is positive.
        int token = mService.getNextToken();
        mService.startBatch(token, msgType, Calendars.CONTENT_URI.getAuthority(),
                ops, 0);
    }

    /**
     * Get addresses.
     *
     * @param addresses addresses
     * @param validator validator
     * @return addresses
     */
    public static LinkedHashSet<Rfc822Token> getAddressesFromList(String addresses,
            Rfc822Validator validator) {
        // The tokens are gathered into an insertion-ordered set. Without a validator every token
        // is kept. Otherwise tokens whose address fails validation are removed.
        LinkedHashSet<Rfc822Token> addressList = new LinkedHashSet<Rfc822Token>(ADDRESS_NUMBER);
        Rfc822Tokenizer.tokenize(addresses, addressList);
        if (validator == null) {
            return addressList;
        }

        // Removal goes through the iterator so the set can shrink safely while it is being walked.
        for (Iterator<Rfc822Token> iter = addressList.iterator(); iter.hasNext();) {
            if (!validator.isValid(iter.next().getAddress())) {
                Log.verbose(TAG, "Dropping invalid attendee email address");
                iter.remove();
            }
        }
        return addressList;
    }

    /**
     * When model.isSameRepeatEvent(originalModel) holds, the time and rule fields are removed so
     * the update leaves them as they are. When both models repeat and the user chose MODIFY_ALL,
     * DTSTART is moved by the distance the edited instance was moved. All other cases leave values
     * unchanged.
     */
    void checkTimeDependentFields(CalendarEventModel originalModel,
            CalendarEventModel model, ContentValues values, int modifyWhich) {
        if (model.isSameRepeatEvent(originalModel)) {
            values.remove(Events.DTSTART);
            values.remove(Events.DTEND);
            values.remove(Events.DURATION);
            values.remove(Events.ALL_DAY);
            values.remove(Events.RRULE);
            values.remove(Events.EVENT_TIMEZONE);
            return;
        }
        // For example, a series starts at 09:00 on day 1, and its day-5 instance is moved from
        // 09:00 to 10:00. The shift of one hour gives DTSTART 10:00 on day 1.
        if (!TextUtils.isEmpty(originalModel.mRrule) && !TextUtils.isEmpty(model.mRrule)) {
            long oldstart = model.mOriginalStart;
            long newstart = model.mStart;
            if (modifyWhich == MODIFY_ALL) {
                long start = originalModel.mStart;
                if (oldstart != newstart) {
                    start += newstart - oldstart;
                }
                boolean isAlldayChanged = model.mIsAllDay;
                // The name is misleading: this reads whether the edited model is all-day, not
                // whether that changed. If it is all-day, the shifted start is cut back to UTC
                // midnight.
                if (isAlldayChanged) {
                    CustTime eventTime = new CustTime(CustTime.TIMEZONE_UTC);
                    eventTime.set(start);
                    eventTime.setHour(0);
                    eventTime.setMinute(0);
                    eventTime.setSecond(0);
                    start = eventTime.toMillis(false);
                }
                values.put(Events.DTSTART, start);
            }
        }
    }

    /**
     * Ends the original series just before endTimeMillis and queues the update for it. It returns
     * the rule the continuing series should use: the unchanged rule for UNTIL-style rules, or the
     * rule with the remaining COUNT.
     */
    private String updatePastEvents(ArrayList<ContentProviderOperation> ops,
            CalendarEventModel originalModel, long endTimeMillis) {
        String oldRrule = originalModel.mRrule;
        EventRecurrence eventRecurrence = new EventRecurrence();
        eventRecurrence.parse(oldRrule);

        long start = originalModel.mStart;
        CustTime eventTime = new CustTime();
        eventTime.setTimeZone(originalModel.mTimezone);
        eventTime.set(start);
        // COUNT rules are split by counting the instances before the edited one. The original
        // keeps that many, and the returned rule keeps the rest.
        if (eventRecurrence.count > 0) {
            RecurrenceSet recSet = new RecurrenceSet(originalModel.mRrule, null, null, null);
            RecurrenceProcessor proc = new RecurrenceProcessor();
            try {
                long[] recurrences = proc.expand(eventTime.toTime(), recSet, start, endTimeMillis);
                // No instances before the edited one means it is the first, so nothing is queued
                // and the old rule is returned.
                if (recurrences.length == 0) {
                    Log.error(TAG, "updatePastEvents : can't use this method on first instance");
                    return oldRrule;
                }
                EventRecurrence excEventRecurrence = new EventRecurrence();
                excEventRecurrence.parse(oldRrule);
                // For example, COUNT=10 with three earlier instances leaves COUNT=7 in the
                // returned rule and sets the original series to COUNT=3.
                excEventRecurrence.count -= recurrences.length;
                oldRrule = excEventRecurrence.toString();
                eventRecurrence.count = recurrences.length;
            } catch (DateException e) {
                Log.error(TAG, "updatePastEvents : happened exception DateException!");
            }
        } else {
            // Rules without a count get an UNTIL one second before the edited instance, in UTC, so
            // that instance is no longer part of the original series.
            CustTime endTime = new CustTime();
            endTime.setTimeZone(TIMEZONE);
            endTime.set(endTimeMillis - MILLIS_ONE_SECOND);
            // For all-day series, both the UNTIL time and the series start are moved to midnight
            // and marked all-day before formatting.
            if (originalModel.mIsAllDay) {
                setTime(endTime, null);
                endTime.setAllDay(true);
                endTime.normalize(false);

                setTime(eventTime, CustTime.TIMEZONE_UTC);
                eventTime.setAllDay(true);
            }
            eventRecurrence.until = endTime.format2445();
        }
        // No operation is added when the original model has no uri.
        Builder builder = getBuilder(eventRecurrence, eventTime, originalModel);
        if (builder != null) {
            ops.add(builder.build());
        }
        return oldRrule;
    }

    /**
     * Writes the trimmed rule and the normalised start. Returns null when the original model has
     * no uri, and the caller then adds nothing.
     */
    private Builder getBuilder(EventRecurrence eventRecurrence, CustTime eventTime,
            CalendarEventModel originalModel) {
        ContentValues values = new ContentValues();
        values.put(Events.RRULE, eventRecurrence.toString());
        values.put(Events.DTSTART, eventTime.normalize(true));
        Uri uri = TextUtils.isEmpty(originalModel.mUri) ? null : Uri.parse(originalModel.mUri);
        Builder builder = null;
        if (uri != null) {
            builder = ContentProviderOperation.newUpdate(uri).withValues(values);
        }
        return builder;
    }

    /**
     * Check whether the newModel is same with oldModel.
     *
     * @param newModel newModel
     * @param oldModel oldModel
     */
    public static boolean isSameEvent(CalendarEventModel newModel, CalendarEventModel oldModel) {
        // A null old model counts as a match. Otherwise both the calendar id and the event id must
        // be equal.
        if (oldModel == null) {
            return true;
        }
        if (newModel.mCalendarId != oldModel.mCalendarId) {
            return false;
        }
        if (newModel.mId == oldModel.mId) {
            return true;
        }
        return false;
    }

    /**
     * Save reminders.
     *
     * @param ops ops
     * @param eventId eventId
     * @param reminders reminders
     * @param originalReminders originalReminders
     * @param forceSave forceSave
     */
    public static boolean saveReminders(ArrayList<ContentProviderOperation> ops,
                                        long eventId, ArrayList<ReminderEntry> reminders,
                                        ArrayList<ReminderEntry> originalReminders,
                                        boolean forceSave) {
        // Returns false on any null list, or when the lists are equal and saving is not forced.
        // Otherwise it queues deletes for entries only in the original list and inserts for
        // entries only in the new list, keyed by the known event id.
        if (ops == null || reminders == null || originalReminders == null) {
            return false;
        }

        // If the reminders have not changed, then don't update the database
        if (reminders.equals(originalReminders) && !forceSave) {
            return false;
        }

        // Delete all the reminders that are in originalReminders
        // but not in reminders. Add all the reminders that are
        // in reminders but not originalReminders.
        ArrayList<ReminderEntry> deleteArray = new ArrayList<ReminderEntry>(originalReminders);
        // removeAll uses ReminderEntry equality. Entries present in both lists are neither deleted
        // nor inserted again.
        deleteArray.removeAll(reminders);
        doDelete(ops, eventId, deleteArray);

        ArrayList<ReminderEntry> insertArray = new ArrayList<ReminderEntry>(reminders);
        insertArray.removeAll(originalReminders);
        doInsert(ops, eventId, insertArray);
        return true;
    }

    /**
     * Queues one delete per entry, matching on event id and minutes. Every reminder row of that
     * event with those minutes is removed.
     */
    private static void doDelete(ArrayList<ContentProviderOperation> ops,
                                 long eventId, List<ReminderEntry> deleteArray) {
        if (deleteArray.isEmpty()) {
            Log.info(TAG, "deleteList.isEmpty()");
            return;
        }
        for (int i = 0; i < deleteArray.size(); i++) {
            Builder builder = ContentProviderOperation
                    .newDelete(Reminders.CONTENT_URI);
            builder.withSelection(DELETE_WHERE,
                    new String[] {Long.toString(eventId),
                            String.valueOf(deleteArray.get(i).getMinutes())});
            ops.add(builder.build());
        }
    }

    /**
     * Each insert carries the minutes, the method and the explicit event id. The values object is
     * cleared and reused for each row.
     */
    private static void doInsert(ArrayList<ContentProviderOperation> ops,
                                 long eventId, List<ReminderEntry> insertArray) {
        if (insertArray.isEmpty()) {
            return;
        }

        ContentValues values = new ContentValues();
        for (int i = 0; i < insertArray.size(); i++) {
            ReminderEntry re = insertArray.get(i);
            values.clear();
            values.put(Reminders.MINUTES, re.getMinutes());
            values.put(Reminders.METHOD, re.getMethod());
            values.put(Reminders.EVENT_ID, eventId);
            ops.add(ContentProviderOperation.newInsert(Reminders.CONTENT_URI)
                    .withValues(values).build());
        }
    }

    /**
     * Save reminders.
     *
     * @param ops ops
     * @param eventIdIndex eventIdIndex
     * @param reminders reminders
     * @param originalReminders originalReminders
     * @param forceSave forceSave
     */
    public static boolean saveRemindersWithBackRef(ArrayList<ContentProviderOperation> ops,
                                                   int eventIdIndex,
                                                   ArrayList<ReminderEntry> reminders,
                                                   ArrayList<ReminderEntry> originalReminders,
                                                   boolean forceSave) {
        // Used when the event row is inserted in the same batch, so its id is not known yet. It
        // deletes every reminder for the back-referenced id, then inserts the full new list, not a
        // difference.
        if (ops == null || reminders == null || originalReminders == null) {
            return false;
        }

        // If the reminders have not changed, then don't update the database
        if (reminders.equals(originalReminders) && !forceSave) {
            return false;
        }

        // Delete all the existing reminders for this event
        Builder builder = ContentProviderOperation
                .newDelete(Reminders.CONTENT_URI);
        String[] args = new String[1];
        builder.withSelection(REMINDERS_WHERE, args);
        // Selection argument 0 is filled from the id of the result at eventIdIndex when the batch
        // runs, which is why args starts as an empty one-element array.
        builder.withSelectionBackReference(0, eventIdIndex);
        ops.add(builder.build());

        ContentValues values = new ContentValues();
        int len = reminders.size();

        // Insert the new reminders, if any
        for (int i = 0; i < len; i++) {
            ReminderEntry re = reminders.get(i);

            values.clear();
            values.put(Reminders.MINUTES, re.getMinutes());
            values.put(Reminders.METHOD, re.getMethod());

            builder = ContentProviderOperation
                    .newInsert(Reminders.CONTENT_URI).withValues(
                            values);
            // Each inserted reminder takes its event id from the same earlier insert.
            builder.withValueBackReference(Reminders.EVENT_ID, eventIdIndex);
            ops.add(builder.build());
        }

        return true;
    }

    /**
     * Check recurrence model.
     *
     * @param modifiedModel modifiedModel
     * @param originalModel originalModel
     */
    static boolean isFirstEventInSeries(CalendarEventModel modifiedModel,
            CalendarEventModel originalModel) {
        // The edited instance is the first when its original start equals the series start. Any
        // mismatch, even of milliseconds, counts as a later instance.
        return (modifiedModel.mOriginalStart == originalModel.mStart);
    }

    /**
     * Repeating events store a DURATION and a null DTEND. The duration comes from the model's
     * start and end when the end is not before the start. Otherwise the existing duration is kept,
     * or a default is used when it is empty.
     */
    void addRecurrenceRule(ContentValues values, CalendarEventModel model) {
        values.put(Events.RRULE, model.mRrule);

        long dtend = model.mEnd;
        long dtstart = model.mStart;
        String duration = model.mDuration;
        boolean allDayRule = model.mIsAllDay;
        if (dtend >= dtstart) {
            if (allDayRule) {
                final long oneDay = DateUtils.DAY_IN_MILLIS; // millis in one day
                // All-day durations round up to whole days. For example, a span of 1.5 days is
                // 129600000 ms, plus 86399999 gives 215999999, and dividing by 86400000 gives 2,
                // so "P2D".
                long days = (dtend - dtstart + oneDay - 1) / oneDay; // round up
                duration = "P" + days + "D";
            } else {
                // Timed durations are truncated to whole seconds. For example, 90 minutes is
                // 5400000 ms, which gives "P5400S".
                long seconds = (dtend - dtstart) / MILLIS_ONE_SECOND;
                duration = "P" + seconds + "S";
            }
        } else if (TextUtils.isEmpty(duration)) {
            // When the end is before the start and no duration is stored, the default is one day
            // for all-day events and one hour otherwise.
            if (allDayRule) {
                duration = "P1D";
            } else {
                duration = "P3600S";
            }
        } else {
            Log.info(TAG, "addRecurrenceRule : do nothing");
        }
        values.put(Events.DURATION, duration);
        // DTEND is cleared because repeating rows use DURATION instead.
        values.putNull(Events.DTEND);
    }

    /**
     * Maps a repeat choice to a rule and stores its string in model.mRrule. "Does not repeat"
     * clears the rule and returns an empty recurrence. The custom choice returns origRecurrence
     * untouched. The other choices fill a new recurrence from the start time in the model's time
     * zone.
     */
    static EventRecurrence updateRecurrenceRule(boolean isAllDay,
            int selection, int previousSelection, CalendarEventModel model,
            String prevRrule, int weekStart,
            EventRecurrence origRecurrence, Context context) {
        EventRecurrence eventRecurrence = new EventRecurrence();
        if (selection == DOES_NOT_REPEAT) {
            model.mRrule = null;
            return eventRecurrence;
        } else if (selection == REPEATS_CUSTOM) {
            // Switching to custom from daily on a timed event clears the rule. Any other previous
            // choice restores prevRrule.
            if (previousSelection == REPEATS_DAILY && !isAllDay) {
                model.mRrule = null;
            } else {
                model.mRrule = prevRrule;
            }
            return origRecurrence;
        } else if (selection == REPEATS_DAILY) {
            eventRecurrence.freq = EventRecurrence.DAILY;
        } else if (selection == REPEATS_WEEKLY_ON_DAY) {
            eventRecurrence.freq = EventRecurrence.WEEKLY;
            int[] iDayOfWeek = new int[1];
            int[] iWeekNum = new int[1];
            CustTime time = new CustTime(model.mTimezone);
            time.set(model.mStart);
            // Weekly repeats on the start's weekday only, with no week-number prefix.
            iDayOfWeek[0] = EventRecurrence.timeDay2Day(time.getWeekDay());
            iWeekNum[0] = 0;
            eventRecurrence.byday = iDayOfWeek;
            eventRecurrence.bydayNum = iWeekNum;
            eventRecurrence.bydayCount = 1;
        } else if (selection == REPEATS_MONTHLY_ON_DAY) {
            eventRecurrence.freq = EventRecurrence.MONTHLY;
            eventRecurrence.bydayCount = 0;
            eventRecurrence.bymonthdayCount = 1;
            int[] iDayOfMonth = new int[1];
            CustTime time = new CustTime(model.mTimezone);
            time.set(model.mStart);
            // Monthly repeats on the start's day of the month, with any by-day part cleared.
            iDayOfMonth[0] = time.getMonthDay();
            eventRecurrence.bymonthday = iDayOfMonth;
        } else if (selection == REPEATS_YEARLY) {
            initEventRecurrenceYear(model, eventRecurrence);
        } else if (selection == REPEATS_LUNAR_YEARLY) {
            initEventRecurrenceLunarYear(model, context, eventRecurrence);
        } else {
            Log.info(TAG, "updateRecurrenceRule : no such case!");
        }
        // Every path that reaches here, including an unknown selection, sets the week start and
        // writes the rule string back to the model.
        eventRecurrence.wkst = EventRecurrence.calendarDay2Day(weekStart);
        model.mRrule = eventRecurrence.toString();
        return eventRecurrence;
    }

    /**
     * Builds a yearly rule with an interval of 1, on the start's month and day.
     */
    private static void initEventRecurrenceYear(CalendarEventModel model,
                                                EventRecurrence eventRecurrence) {
        eventRecurrence.freq = EventRecurrence.YEARLY;
        int[] iDayOfMonth = new int[1];
        CustTime time = new CustTime(model.mTimezone);
        time.set(model.mStart);
        iDayOfMonth[0] = time.getMonthDay();
        // getMonth() is shifted by one before it is used as BYMONTH.
        final int[] iMonth = {time.getMonth() + 1};
        eventRecurrence.interval = 1;
        eventRecurrence.bymonthCount = 1;
        eventRecurrence.bymonth = iMonth;
        eventRecurrence.bymonthday = iDayOfMonth;
        eventRecurrence.bymonthdayCount = 1;
        eventRecurrence.freq = EventRecurrence.YEARLY;
    }

    /**
     * Builds a yearly rule whose BYMONTH and BYMONTHDAY come from LunarCalendar. It passes the
     * start's year, its month shifted by one, and its day, then reads getLunarMonthNum and
     * getLunarDayNum.
     */
    private static void initEventRecurrenceLunarYear(CalendarEventModel model,
        Context context, EventRecurrence eventRecurrence) {
        eventRecurrence.freq = EventRecurrence.YEARLY;
        CustTime time = new CustTime(model.mTimezone);
        time.set(model.mStart);
        LunarCalendar lunarCalendar = new LunarCalendar(context);
        lunarCalendar.setLunarDate(time.getYear(),
            time.getMonth() + 1, time.getMonthDay());
        final int[] iLunarDay = {lunarCalendar.getLunarDayNum()};
        final int[] iLunarMonth = {lunarCalendar.getLunarMonthNum()};
        eventRecurrence.interval = 1;
        eventRecurrence.bymonthCount = 1;
        eventRecurrence.bymonth = iLunarMonth;
        eventRecurrence.bymonthday = iLunarDay;
        eventRecurrence.bymonthdayCount = 1;
        eventRecurrence.freq = EventRecurrence.YEARLY;
    }

    /**
     * Builds event in model.
     *
     * @param model model
     * @param cursor cursor
     * @param context context
     */
    public static void setModelFromCursor(CalendarEventModel model, Cursor cursor,
                                          Context context) {
        // Requires exactly one row. The model is cleared before any column is read, so fields not
        // read here keep their cleared values. Positions follow EVENT_INDEX_*, so the cursor must
        // use EVENT_PROJECTIONS_EXT whenever the feature checks below pass.
        if (model == null || cursor == null || cursor.getCount() != 1) {
            Log.error(TAG, "Attempted to build non-existent model or from an incorrect query.");
            return;
        }
        // Clear the list before the reminder view are created
        model.clear();
        try {
            // A cursor that is not ready throws IllegalStateException, which is caught below. The
            // model may then be partly filled and the updated flag stays unset.
            cursor.moveToFirst();
            model.mId = cursor.getInt(EVENT_INDEX_ID);
            model.mTitle = cursor.getString(EVENT_INDEX_TITLE);
            model.mDescription = cursor.getString(EVENT_INDEX_DESCRIPTION);
            model.mLocation = cursor.getString(EVENT_INDEX_EVENT_LOCATION);
            model.mIsAllDay = cursor.getInt(EVENT_INDEX_ALL_DAY) != 0;
            model.mIsHasAlarm = cursor.getInt(EVENT_INDEX_HAS_ALARM) != 0;
            model.mCalendarId = cursor.getInt(EVENT_INDEX_CALENDAR_ID);
            model.mStart = cursor.getLong(EVENT_INDEX_DTSTART);
            // The alert-type and important-type columns are read only when the matching feature
            // check passes. This keeps reads inside the extended projection's width.
            if (ExtendCalendarEvent.isHwExtAlertTypeExists(context)) {
                model.mIsEnhancedRemind = cursor.getInt(EVENT_INDEX_ALERT_TYPE) != 0;
            }
            if (ExtendCalendarEvent.isHwEventImportantTypeExists(context)) {
                model.mImportantEventType = cursor.getInt(EVENT_IMPORTANT_TYPE);
            }
            String timezone = cursor.getString(EVENT_INDEX_TIMEZONE);
            if (!TextUtils.isEmpty(timezone)) {
                model.mTimezone = timezone;
            }

            String rrule = cursor.getString(EVENT_INDEX_RRULE);
            setModelNormalInfo(model, cursor, rrule);
            setModelLongitudeAndLatitude(cursor, model);

            int accessLevel = cursor.getInt(EVENT_INDEX_ACCESS_LEVEL);
            // Stored access levels above 0 are shifted down by one. getContentValuesFromModel
            // shifts them back up, so stored 2 becomes 1 here and 2 again on save, and 0 stays 0.
            model.mAccessLevel = accessLevel > 0 ? accessLevel - 1 : accessLevel;
            model.mEventStatus = cursor.getInt(EVENT_INDEX_EVENT_STATUS);

            // Repeating events store a duration, single events an end time
            if (!TextUtils.isEmpty(rrule)) {
                // Only one of DURATION or DTEND is read. For a repeating event, mEnd keeps its
                // cleared value.
                model.mDuration = cursor.getString(EVENT_INDEX_DURATION);
            } else {
                model.mEnd = cursor.getLong(EVENT_INDEX_DTEND);
            }
            // setModelFromCalendarCursor refuses to run until this flag is set.
            model.mIsModelUpdatedWithEventCursor = true;
        } catch (IllegalStateException e) {
            Log.error(TAG, "Make sure the Cursor is initialized correctly "
                    + "before accessing data");
        }
    }

    /**
     * Copies the sync, ownership, attendee and extension columns. The organizer flag is derived by
     * a case-insensitive comparison of the owner account with the organizer.
     */
    private static void setModelNormalInfo(CalendarEventModel model, Cursor cursor, String rrule) {
        model.mRrule = rrule;
        model.mSyncId = cursor.getString(EVENT_INDEX_SYNC_ID);
        model.mAvailability = cursor.getInt(EVENT_INDEX_AVAILABILITY);
        model.mOwnerAccount = cursor.getString(EVENT_INDEX_OWNER_ACCOUNT);
        model.mIsHasAttendeeData = cursor.getInt(EVENT_INDEX_HAS_ATTENDEE_DATA) != 0;
        model.mOriginalSyncId = cursor.getString(EVENT_INDEX_ORIGINAL_SYNC_ID);
        model.mOriginalId = cursor.getLong(EVENT_INDEX_ORIGINAL_ID);
        model.mOrganizer = cursor.getString(EVENT_INDEX_ORGANIZER);
        // A null owner account makes the model a non-organizer, whatever the organizer value.
        model.mIsOrganizer = model.mOwnerAccount != null
                && model.mOwnerAccount.equalsIgnoreCase(model.mOrganizer);
        model.mIsGuestsCanModify = cursor.getInt(EVENT_INDEX_GUESTS_CAN_MODIFY) != 0;
        model.mEventCalendar = cursor.getInt(EVENT_INDEX_CALENDAR_TYPE);
        model.mImageType = cursor.getString(EVENT_INDEX_IMAGE_TYPE);
    }

    /**
     * Coordinates are stored encrypted. When both are present they are decrypted and parsed. A
     * parse failure logs and stops, which can leave the latitude set but not the longitude.
     */
    private static void setModelLongitudeAndLatitude(Cursor cursor, CalendarEventModel model) {
        String latStr = cursor.getString(EVENT_INDEX_LOCATION_LATITUDE);
        String lonStr = cursor.getString(EVENT_INDEX_LOCATION_LONGITUDE);
        if (latStr != null && lonStr != null) {
            try {
                model.mLatitude = Double.valueOf(EncryptUtil.decryptAES(latStr));
                model.mLongitude = Double.valueOf(EncryptUtil.decryptAES(lonStr));
            } catch (NumberFormatException e) {
                Log.error(TAG, "setModelLongitudeAndLatitude NumberFormatException1!");
            }
        }
    }

    /**
     * Builds calendar info in model.
     *
     * @param model model
     * @param cursor cursor
     */
    public static boolean setModelFromCalendarCursor(CalendarEventModel model, Cursor cursor) {
        // Scans all rows for the model's calendar id and copies that calendar's permissions,
        // display and account fields. It returns false for a null input, for a calendar id of -1,
        // before an event cursor has been applied, or when no row matches.
        if (model == null || cursor == null) {
            Log.error(TAG, "Attempted to build non-existent model or from an incorrect query.");
            return false;
        }
        // -1 is the calendar id of a model with no calendar assigned, so there is nothing to look
        // up.
        if (model.mCalendarId == -1) {
            return false;
        } else if (!model.mIsModelUpdatedWithEventCursor) {
            Log.error(TAG, "Can't update model with a Calendar cursor until it has seen an " +
                "Event cursor.");
            return false;
        }
        // Rewinds before scanning, so the cursor position left by earlier reads does not matter.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (model.mCalendarId == cursor.getInt(CALENDARS_INDEX_ID)) {
                model.mIsOrganizerCanRespond = cursor.getInt(CALENDARS_INDEX_CAN_ORGANIZER_RESPOND)
                        != 0;
                model.mCalendarAccessLevel = cursor.getInt(CALENDARS_INDEX_ACCESS_LEVEL);
                model.mCalendarDisplayName = cursor.getString(CALENDARS_INDEX_DISPLAY_NAME);
                model.mCalendarColor = cursor.getInt(CALENDARS_INDEX_COLOR);
                model.mCalendarMaxReminders = cursor.getInt(CALENDARS_INDEX_MAX_REMINDERS);
                model.mCalendarAllowedReminders =
                        cursor.getString(CALENDARS_INDEX_ALLOWED_REMINDERS);
                model.mCalendarAllowedAttendeeTypes =
                        cursor.getString(CALENDARS_INDEX_ALLOWED_ATTENDEE_TYPES);
                model.mCalendarAllowedAvailability =
                        cursor.getString(CALENDARS_INDEX_ALLOWED_AVAILABILITY);
                model.mAccountType = cursor.getString(CALENDARS_INDEX_ACCOUNT_TYPE);

                // Looked up by name, not by CALENDARS_INDEX_ACCOUNT_CAN_REMINDER, so cursors
                // without the column just leave mReminderStatus unchanged.
                int reminderIndex = cursor.getColumnIndex("canReminder");
                // Get can send remainder status from calendar for distinguishing
                if (reminderIndex != -1) {
                    model.mReminderStatus = cursor.getInt(reminderIndex);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Editing needs write access to the calendar and either being the organizer or guests being
     * allowed to modify.
     */
    public static boolean canModifyEvent(CalendarEventModel model) {
        return canModifyCalendar(model) && (model.mIsOrganizer || model.mIsGuestsCanModify);
    }

    /**
     * Checks view permission.
     *
     * @param model model
     */
    public static boolean canModifyCalendar(CalendarEventModel model) {
        // Contributor access or higher allows changes. A calendar id of -1 also passes, so a model
        // with no calendar assigned is editable.
        return model.mCalendarAccessLevel >= Calendars.CAL_ACCESS_CONTRIBUTOR ||
                (model.mCalendarId == -1);
    }

    /**
     * Checks reminders permission.
     *
     * @param model model
     */
    public static boolean canAddReminders(CalendarEventModel model) {
        // Adding reminders needs only read access to the calendar.
        return model.mCalendarAccessLevel >= Calendars.CAL_ACCESS_READ;
    }

    /**
     * Checks respond permission.
     *
     * @param model model
     */
    public static boolean canRespond(CalendarEventModel model) {
        // Responding needs calendar write access. Non-organizers may always respond. An organizer
        // may respond only when the calendar allows it and the event has attendee data with at
        // least one required or optional attendee.
        if (!canModifyCalendar(model)) {
            return false;
        }

        if (!model.mIsOrganizer) { // should be an attendee
            return true;
        }

        if (!model.mIsOrganizerCanRespond) { // organizer can not respond to the
            // event
            return false;
        }

        // With attendee data but both lists empty, there is nobody to respond as an attendee.
        if (model.mIsHasAttendeeData && model.mAttendeesList.size() == 0
                && model.mOptionalAttendeesList.size() == 0) {
            return false;
        }

        if (!model.mIsHasAttendeeData) {
            return false;
        }
        return true;
    }

    /**
     * Converts the model into Events columns. It falls back to the device time zone, and for
     * all-day events uses midnight times in CustTime's zone with a span of at least one day. Rule,
     * duration, description, location, coordinates and access level are filled in by the helpers
     * and lines below. A null model yields empty values.
     */
    private ContentValues getContentValuesFromModel(CalendarEventModel model) {
        ContentValues values = new ContentValues();
        if (model == null) {
            return values;
        }
        String eventTimezone = model.mTimezone;
        // A model without a time zone uses the device default for both the conversion and the
        // stored EVENT_TIMEZONE.
        if (eventTimezone == null) {
            eventTimezone = TimeZone.getDefault().getID();
        }

        CustTime startTime = new CustTime(eventTimezone);
        CustTime endTime = new CustTime(eventTimezone);
        startTime.set(model.mStart);
        endTime.set(model.mEnd);

        long calendarId = model.mCalendarId;

        // All-day events are stored in UTC and last at least one day
        long startMillis, endMillis;
        // For all-day events the stored zone becomes CustTime's zone, and both ends are set to
        // midnight with milliseconds cleared before normalising.
        if (model.mIsAllDay) {
            eventTimezone = CustTime.TIMEZONE.getID();
            setTime(startTime, eventTimezone);
            startTime.setMillsecond(0);
            startMillis = startTime.normalize(true);

            setTime(endTime, eventTimezone);
            endTime.setMillsecond(0);
            endMillis = endTime.normalize(true);
            // An end less than a day after the start is moved to exactly one day later. For
            // example, start and end on the same date give end = start + 86400000.
            if (endMillis < startMillis + DateUtils.DAY_IN_MILLIS) {
                endMillis = startMillis + DateUtils.DAY_IN_MILLIS;
            }
        } else {
            startTime.setMillsecond(0);
            endTime.setMillsecond(0);
            // Timed events only drop milliseconds, and keep their wall-clock time in the event's
            // zone.
            startMillis = startTime.toMillis(true);
            endMillis = endTime.toMillis(true);
        }
        saveEventPartParameters(model, values, eventTimezone, startMillis, calendarId);
        if (ExtendCalendarEvent.isHwEventImportantTypeExists(mContext)) {
            values.put("important_event_type", model.mImportantEventType);
        }
        saveEventResource(model, values, endMillis, model.mRrule);
        int accessLevel = model.mAccessLevel;
        // Values above 0 are shifted up by one, undoing the shift made in setModelFromCursor.
        values.put(Events.ACCESS_LEVEL, accessLevel > 0 ? accessLevel + 1 : accessLevel);
        // Update event with changes
        values.put(Events.STATUS, model.mEventStatus);
        return values;
    }

    /**
     * Writes the calendar, zone, title, all-day flag, type columns, start and rule. The alert-type
     * column is written only when the feature check passes.
     */
    private void saveEventPartParameters(CalendarEventModel model, ContentValues values,
        String eventTimezone, long startMillis, long calendarId) {
        String title = model.mTitle;
        String rrule = model.mRrule;
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.EVENT_TIMEZONE, eventTimezone);
        values.put(Events.TITLE, title);
        values.put(Events.ALL_DAY, model.mIsAllDay ? 1 : 0);
        values.put("event_calendar_type", model.mEventCalendar);
        values.put("event_image_type", model.mImageType);
        values.put(Events.DTSTART, startMillis);
        values.put(Events.RRULE, rrule);
        if (ExtendCalendarEvent.isHwExtAlertTypeExists(mContext)) {
            values.put("hwext_alert_type", model.mIsEnhancedRemind ? 1 : 0);
        }
    }

    /**
     * Sets hour, minute and second to zero first, then changes the zone only when one is given. A
     * null zone keeps the time's current zone.
     */
    private void setTime(CustTime time, String timezone) {
        time.setHour(0);
        time.setMinute(0);
        time.setSecond(0);
        if (timezone != null) {
            time.setTimeZone(timezone);
        }
    }

    /**
     * Writes the creator package when present, the end as either a rule with DURATION or a plain
     * DTEND, the trimmed text fields, the encrypted coordinates, availability and the
     * attendee-data flag.
     */
    private void saveEventResource(CalendarEventModel model, ContentValues values,
            long endMillis, String rrule) {
        if (!TextUtils.isEmpty(model.mFounderPackageName)) {
            values.put("founder_packagename", model.mFounderPackageName);
        }
        // Repeating events take DURATION and a null DTEND from addRecurrenceRule. Single events
        // clear DURATION and store the computed end.
        if (!TextUtils.isEmpty(rrule)) {
            addRecurrenceRule(values, model);
        } else {
            values.putNull(Events.DURATION);
            values.put(Events.DTEND, endMillis);
        }

        if (model.mDescription != null) {
            values.put(Events.DESCRIPTION, model.mDescription.trim());
        } else {
            values.putNull(Events.DESCRIPTION);
        }
        if (model.mLocation != null) {
            values.put(Events.EVENT_LOCATION, model.mLocation.trim());
        } else {
            values.putNull(Events.EVENT_LOCATION);
        }
        // The coordinates are encrypted and written on every save, whatever their value.
        values.put("location_longitude", EncryptUtil.encryptAES(String
                .valueOf(model.mLongitude)));
        values.put("location_latitude", EncryptUtil.encryptAES(String
                .valueOf(model.mLatitude)));
        values.put(Events.AVAILABILITY, model.mAvailability);

        values.put(Events.HAS_ATTENDEE_DATA, model.mIsHasAttendeeData ? 1 : 0);
        if (ExtendCalendarEvent.isHwEventImportantTypeExists(mContext)) {
            values.put("important_event_type", model.mImportantEventType);
        }
    }

    /**
     * Checks intent for the launcher.
     *
     * @param intent intent
     * @return true or false
     */
    public static boolean isFromLauncher(Intent intent) {
        // True for the shortcut edit action, or when the widget boolean extra is set. A null
        // intent gives false.
        if (intent == null) {
            return false;
        }
        if (TextUtils.equals(intent.getAction(), SHORTCUT_ACTION)
                || IntentUtils.getBooleanExtra(intent,
                "com.android.calendar.widget", false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a new array on each call. When custom accounts are supported, "canReminder" is
     * appended at position 13, which matches CALENDARS_INDEX_ACCOUNT_CAN_REMINDER.
     */
    public String[] getCalendarsProjections() {
        List<String> projections = new ArrayList<String>(Arrays.asList(CALENDARS_PROJECTIONS));
        if (CustomUtils.getInstance(mContext).isSupportCustomAccount()) {
            projections.add("canReminder");
        }
        return projections.toArray(new String[0]);
    }

    /**
     * The default end is exactly one hour after start. For example, a start of 0 gives 3600000.
     */
    protected long constructDefaultEndTime(long start) {
        return start + DateUtils.HOUR_IN_MILLIS;
    }
}
