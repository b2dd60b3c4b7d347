/*
 * Loads one calendar event through a chain of asynchronous provider queries and fills a detail
 * view from the results. reloadEvents starts the event query, and QueryHandler routes each
 * finished cursor by token. onEventLoaded builds mModel, fills the title, time, repeat, location
 * and description rows, then queues the calendar query and, if the event has alarms, the reminders
 * query. onCalendarLoaded queues the attendees query, whose rows fill the attendee summary and the
 * response buttons. Menu actions and dialogs all read mModel, so they do nothing until the first
 * event load has finished; an event id of 0 shows a holiday view instead.
 */
package com.android.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.calendar.cust.HwCustEventInfo;
import com.android.calendar.event.AttendeesActivity;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.event.EventInfoMenuItem;
import com.android.calendar.event.EventViewUtils;
import com.android.calendar.hap.importexport.ShareUtils;
import com.android.calendar.map.EncryptUtil;
import com.android.calendar.map.HwCalendarMapUtils;
import com.android.calendar.map.SpandTextView;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MapUtils;
import com.android.calendar.weather.IWeatherStrategy;
import com.android.calendar.weather.WeatherInfoHelper;
import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;
import com.android.calendarcommon2.EventRecurrence;
import com.huawei.calendar.compatible.BaseEventInfoFragment;
import com.huawei.calendar.compatible.DataCompatHandler;
import com.huawei.calendar.compatible.info.CompatibleEvent;
import com.huawei.calendar.map.MapSpandTextView;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.cust.HwCustUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Shows an event the app may edit: title, time, repeat rule in words, calendar, location,
 * description, reminders, the attendees with their answers and the user's own answer. Its menu
 * edits, shares and deletes the event (one instance, the following ones or all of a repeating
 * event).
 */
public class EventInfoFragment extends BaseEventInfoFragment
        implements ShareUtils.OnExportCompleteListener {
    /**
     * Tag for log lines and for the safe activity launches.
     */
    private static final String TAG = "EventInfoFragment";

    /**
     * Keys of the state written in onSaveInstanceState; onCreateView reads them back only when
     * mUri is still null.
     */
    private static final String BUNDLE_KEY_EVENT_ID = "key_event_id";

    private static final String BUNDLE_KEY_START_MILLIS = "key_start_millis";

    private static final String BUNDLE_KEY_END_MILLIS = "key_end_millis";

    private static final String BUNDLE_KEY_ATTENDEE_RESPONSE = "key_attendee_response";

    private static final String BUNDLE_KEY_IS_DIALOG = "key_fragment_is_dialog";

    /**
     * The event query must use the token of BaseEventInfoFragment.reloadEvents; the others are
     * distinct bits.
     */
    private static final int TOKEN_QUERY_EVENT = 1;

    /**
     * Each token selects one callback in QueryHandler.onQueryComplete's switch.
     */
    private static final int TOKEN_QUERY_CALENDARS = 1 << 1;

    private static final int TOKEN_QUERY_ATTENDEES = 1 << 2;

    private static final int TOKEN_QUERY_REMINDERS = 1 << 3;

    /**
     * Positions in BaseEventInfoFragment's event projection.
     */
    private static final int EVENT_INDEX_ID = 0;

    private static final int EVENT_INDEX_TITLE = 1;

    private static final int EVENT_INDEX_RRULE = 2;

    private static final int EVENT_INDEX_ALL_DAY = 3;

    private static final int EVENT_INDEX_CALENDAR_ID = 4;

    private static final int EVENT_INDEX_DTSTART = 5;

    private static final int EVENT_INDEX_SYNC_ID = 6;

    private static final int EVENT_INDEX_EVENT_TIMEZONE = 7;

    private static final int EVENT_INDEX_DESCRIPTION = 8;

    private static final int EVENT_INDEX_EVENT_LOCATION = 9;

    private static final int EVENT_INDEX_ACCESS_LEVEL = 10;

    private static final int EVENT_INDEX_COLOR = 11;

    private static final int EVENT_INDEX_HAS_ATTENDEE_DATA = 12;

    private static final int EVENT_INDEX_ORGANIZER = 13;

    private static final int EVENT_INDEX_HAS_ALARM = 14;

    /**
     * Named positions jump from 14 to 19 and skip 23; those columns are not read by index in this
     * class.
     */
    private static final int EVENT_INDEX_ORIGINAL_SYNC_ID = 19;

    private static final int EVENT_INDEX_DTEND = 20;

    private static final int EVENT_INDEX_DURATION = 21;

    private static final int EVENT_INDEX_CALENDAR_TYPE = 22;

    /**
     * The two coordinate columns hold strings that readCoordinates passes through
     * EncryptUtil.decryptAES before parsing them as numbers.
     */
    private static final int EVENT_INDEX_LOCATION_LONGITUDE = 24;

    private static final int EVENT_INDEX_LOCATION_LATITUDE = 25;

    /**
     * Looked up by name, because buildModel allows the column to be absent and then uses 0.
     */
    private static final String IMPORTANT_EVENT_TYPE = "important_event_type";

    private static final String[] CALENDARS_PROJECTION = {
            Calendars._ID,
            Calendars.CALENDAR_DISPLAY_NAME,
            Calendars.OWNER_ACCOUNT,
            Calendars.CAN_ORGANIZER_RESPOND,
            Calendars.ACCOUNT_NAME
    };

    /**
     * Positions in CALENDARS_PROJECTION; the ACCOUNT_NAME column at position 4 is not read here.
     */
    private static final int CALENDARS_INDEX_DISPLAY_NAME = 1;

    private static final int CALENDARS_INDEX_OWNER_ACCOUNT = 2;

    private static final int CALENDARS_INDEX_CAN_ORGANIZER_RESPOND = 3;

    private static final String[] ATTENDEES_PROJECTION = {
            Attendees._ID,
            Attendees.ATTENDEE_NAME,
            Attendees.ATTENDEE_EMAIL,
            Attendees.ATTENDEE_RELATIONSHIP,
            Attendees.ATTENDEE_STATUS
    };

    private static final int ATTENDEES_INDEX_ID = 0;

    private static final int ATTENDEES_INDEX_NAME = 1;

    private static final int ATTENDEES_INDEX_EMAIL = 2;

    private static final int ATTENDEES_INDEX_RELATIONSHIP = 3;

    private static final int ATTENDEES_INDEX_STATUS = 4;

    private static final String ATTENDEES_WHERE = Attendees.EVENT_ID + "=?";

    /**
     * Guests come back ordered by name and then by email, which is the order of the attendee
     * summary.
     */
    private static final String ATTENDEES_SORT_ORDER = Attendees.ATTENDEE_NAME + " ASC, "
            + Attendees.ATTENDEE_EMAIL + " ASC";

    /**
     * No sort order is asked for; onRemindersLoaded drops duplicates and sorts the list itself.
     */
    private static final String[] REMINDERS_PROJECTION = {Reminders._ID, Reminders.MINUTES, Reminders.METHOD};

    private static final String REMINDERS_WHERE = Reminders.EVENT_ID + "=?";

    private static final int REMINDERS_INDEX_MINUTES = 1;

    private static final int REMINDERS_INDEX_METHOD = 2;

    /**
     * The choices of the edit and delete dialogs of a repeating event, in the order of
     * R.array.event_info_repeat_choices; the modify type sent to the editor is the position + 1.
     */
    private static final int CHOICE_THIS_EVENT = 0;

    /**
     * Request type put into the intent handed to ShareUtils.startExport.
     */
    private static final int REQUEST_SHARE_EVENTS = 10001;

    /**
     * Request code of the calendar permission request made in onResume.
     */
    private static final int READ_CALENDAR_REQUEST = 1;

    /**
     * A dialog-style fragment gets no options menu; see onAttach.
     */
    private boolean mIsDialog;

    /**
     * The answer passed in by the caller, or last picked with the buttons. Unless it is
     * ATTENDEE_STATUS_NONE, it wins over the stored answer in updateResponse.
     */
    private int mAttendeeResponse;

    /**
     * Shown in place of the stored title when the event has an important-event type above 0.
     */
    private String mImportantTitle;

    private Activity mActivity;

    private QueryHandler mQueryHandler;

    private View mView;

    /**
     * Built from the query result by Utils.matrixCursorFromCursor and kept after QueryHandler
     * closes the query's own cursor. The old one is closed on each reload and in onDestroy.
     */
    private Cursor mEventCursor;

    /**
     * Null until the first event load; the menu and every action check this before doing anything.
     */
    private CalendarEventModel mModel;

    private CompatibleEvent mCompatibleEvent;

    private HwCustEventInfoFragment mCustEventInfoFragment;

    private HwCustEventInfo mCustEventInfo;

    private boolean mIsRepeating;

    /**
     * True for an access level of contributor or above.
     */
    private boolean mCanModify;

    /**
     * Stays INVALID_LATLON_VALUE unless readCoordinates parses it; openMapSearchLocation uses the
     * coordinates only when both are valid.
     */
    private double mLatitude = MapUtils.INVALID_LATLON_VALUE;

    private double mLongitude = MapUtils.INVALID_LATLON_VALUE;

    /**
     * Raw location text; each use trims it first.
     */
    private String mLocation;

    /**
     * Guests only: the organizer row goes to mOrganizer. The list is cleared on each attendee
     * load.
     */
    private final ArrayList<CalendarEventModel.Attendee> mAttendees = new ArrayList<>();

    /**
     * Null when there is neither an organizer row nor an organizer on the event.
     */
    private CalendarEventModel.Attendee mOrganizer;

    /**
     * These three flags come from setMenuItemVisible and are combined with the load and permission
     * checks in onPrepareOptionsMenu.
     */
    private boolean mIsEditVisible = true;

    private boolean mIsShareVisible = true;

    private boolean mIsDeleteVisible = true;

    /**
     * Makes the first onResume skip reloading, since onCreateView has already started the load.
     */
    private boolean mIsFirstResume = true;

    /**
     * Last dialog shown, dismissed in onDestroy so that it does not outlive the fragment.
     */
    private AlertDialog mDialog;

    /**
     * Shared by the edit and delete dialogs and reset to CHOICE_THIS_EVENT before each one is
     * shown.
     */
    private int mRepeatChoice = CHOICE_THIS_EVENT;

    private IWeatherStrategy mWeatherStrategy;

    /**
     * The event's day counted from today, the position of its forecast in the weather app's answer.
     */
    private int mWeatherDay;

    /**
     * Told by the weather strategy that the forecast came (4097) or that there is none (4368).
     */
    private final Handler mWeatherHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread, so it may touch views directly.
        @Override
        public void handleMessage(Message msg) {
            // Any message other than EVENT_WEATHER gives null, which clears and hides the weather
            // row.
            String weather = msg.what == IWeatherStrategy.EVENT_WEATHER
                    ? mWeatherStrategy.processWeather(mWeatherDay) : null;
            setText(R.id.weather_info, weather);
            setVisibility(R.id.weather_info, weather == null ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * A null context makes the empty view of the pad's day view.
     */
    public EventInfoFragment(Context context, EventInfoViewBean eventInfoViewBean, boolean isDialog,
            int windowStyle, boolean isPadShowEventDetailInActivity) {
        super();
        // A null context returns before the bean is read, so mIsDialog stays false and no event is
        // set.
        if (context == null) {
            mIsEmptyInfo = true;
            return;
        }
        mIsDialog = isDialog;
        // The fragment is shown as a dialog with no title bar.
        setStyle(STYLE_NO_TITLE, 0);
        if (eventInfoViewBean != null) {
            mEventId = eventInfoViewBean.getEventId();
            // The URI is derived from the id, so a restored instance can tell from mUri being null
            // that no event was passed in.
            mUri = ContentUris.withAppendedId(Events.CONTENT_URI, mEventId);
            mStartMillis = eventInfoViewBean.getStartMillis();
            mEndMillis = eventInfoViewBean.getEndMillis();
            mImportantTitle = eventInfoViewBean.getImportantEventTitle();
            mAttendeeResponse = eventInfoViewBean.getAttendeeResponse();
        }
        mIsEmptyInfo = false;
    }

    public EventInfoFragment(Context context, EventInfoViewBean eventInfoViewBean, boolean isDialog,
            int windowStyle) {
        this(context, eventInfoViewBean, isDialog, windowStyle, true);
    }

    /**
     * The empty view of the pad's day view.
     *
     * @param usedByTablet unused
     */
    public EventInfoFragment(boolean usedByTablet) {
        // Passes a null context, so the chain ends in the empty-info branch with mIsEmptyInfo set.
        this(null, null, false, 0);
    }

    public EventInfoFragment() {
        // This is the constructor the framework uses when it re-creates the fragment. The instance
        // starts empty, and onCreateView fills it from the saved bundle unless it sits in a pad
        // day container.
        this(true);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected AsyncQueryService getQueryHandler() {
        return mQueryHandler;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
        // Queries can only start after attach, because the handler is made here.
        mQueryHandler = new QueryHandler(activity, this);
        // HwCustUtils.createObj may give something of another type, so each result is kept only
        // after an instanceof check; otherwise the hook stays null and every use is skipped.
        Object cust = HwCustUtils.createObj(HwCustEventInfoFragment.class);
        if (cust instanceof HwCustEventInfoFragment) {
            mCustEventInfoFragment = (HwCustEventInfoFragment) cust;
        }
        Object custInfo = HwCustUtils.createObj(HwCustEventInfo.class);
        if (custInfo instanceof HwCustEventInfo) {
            mCustEventInfo = (HwCustEventInfo) custInfo;
        }
        // A dialog has no action bar, so only a full-screen fragment adds menu items.
        if (!mIsDialog) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty placeholder is shown only inside a pad day container; elsewhere an empty
        // fragment goes on to restore from the bundle.
        if (mIsEmptyInfo && isPadDayViewContainer()) {
            return inflateEmptyView(inflater, container);
        }
        // A null mUri means no constructor set the event, so it must be restored from saved state.
        if (savedInstanceState != null && mUri == null) {
            mIsDialog = BundleUtils.getBoolean(savedInstanceState, BUNDLE_KEY_IS_DIALOG, false);
            mEventId = BundleUtils.getLong(savedInstanceState, BUNDLE_KEY_EVENT_ID, 0);
            mUri = ContentUris.withAppendedId(Events.CONTENT_URI, mEventId);
            mStartMillis = BundleUtils.getLong(savedInstanceState, BUNDLE_KEY_START_MILLIS, 0);
            mEndMillis = BundleUtils.getLong(savedInstanceState, BUNDLE_KEY_END_MILLIS, 0);
            mAttendeeResponse = BundleUtils.getInt(savedInstanceState, BUNDLE_KEY_ATTENDEE_RESPONSE, 0);
        }
        if (mEventId == 0) {
            // An imported holiday has no event row.
            mView = inflater.inflate(R.layout.holiday_info, container, false);
            setText(R.id.holiday_info_name, mHolidayName);
            mHolidayTitle = mHolidayName;
            // mHolidayTime is a Julian day. It is turned into the millis of that day in the user's
            // zone and shown as a one-day range; 0 or less leaves the date blank.
            if (mHolidayTime > 0) {
                CustTime time = new CustTime(Utils.getTimeZone(mActivity, null));
                time.setJulianDay(mHolidayTime);
                long millis = time.normalize(true);
                setText(R.id.holiday_info_when, Utils.formatDateRange(mActivity, millis, millis,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.event_info, container, false);
        if (mCustEventInfoFragment != null) {
            mCustEventInfoFragment.initCustView(mActivity, mView, mEventId);
        }
        MapSpandTextView where = mView.findViewById(R.id.where);
        where.setEventInfoFragment(this);
        mView.findViewById(R.id.attendees_container).setOnClickListener(view -> showAllAttendees());
        RadioGroup response = mView.findViewById(R.id.response_value);
        // This listener also fires when updateResponse checks a button in code; saveResponse uses
        // the group's tag to tell the two cases apart.
        response.setOnCheckedChangeListener((group, checkedId) -> saveResponse(checkedId));
        // The weather app is bound only where the app shows weather.
        if (HwUtils.isNeedShowWeather(mActivity)) {
            // Registered only when weather is shown, and unregistered in onDestroy under the same
            // condition.
            mWeatherStrategy = WeatherInfoHelper.getInstance().registerWeatherDataRequestCallback(mActivity,
                    mWeatherHandler);
            mWeatherStrategy.initWeatherDate();
            // A tap asks the strategy whether the event's day can be opened, and the weather app
            // is opened only when the answer is true.
            mView.findViewById(R.id.weather_info).setOnClickListener(view ->
                    mWeatherStrategy.processWeatherJump(mWeatherDay, isJump -> {
                        if (isJump) {
                            mWeatherStrategy.jumpToWeather();
                        }
                    }));
        }
        // Starts the chain event → calendar and reminders → attendees; each later query is queued
        // from the callback before it.
        reloadEvents();
        return mView;
    }

    private View inflateEmptyView(LayoutInflater inflater, ViewGroup container) {
        View emptyView = inflater.inflate(R.layout.pad_empty_event_info, container, false);
        ViewStub viewStub = emptyView.findViewById(R.id.agenda_empty_viewstub);
        if (viewStub != null) {
            viewStub.inflate();
            ImageView image = emptyView.findViewById(R.id.agenda_empty_icon);
            TextView text = emptyView.findViewById(R.id.agenda_empty_textview);
            EventViewUtils.adaptEmptyForEink(mActivity, text, image);
        }
        return emptyView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without read permission the system is asked and the reload is skipped. The method
        // returns before mIsFirstResume is cleared.
        if (!CompatUtils.hasPermission(mActivity, "android.permission.READ_CALENDAR")) {
            CompatUtils.getPermissionsBySystem(mActivity, new String[] {
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"}, READ_CALENDAR_REQUEST);
            return;
        }
        // Coming back from the editor, the event may have changed.
        if (!mIsFirstResume && mView != null && mEventId > 0) {
            reloadEvents();
        }
        mIsFirstResume = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(BUNDLE_KEY_EVENT_ID, mEventId);
        outState.putLong(BUNDLE_KEY_START_MILLIS, mStartMillis);
        outState.putLong(BUNDLE_KEY_END_MILLIS, mEndMillis);
        outState.putInt(BUNDLE_KEY_ATTENDEE_RESPONSE, mAttendeeResponse);
        outState.putBoolean(BUNDLE_KEY_IS_DIALOG, mIsDialog);
    }

    @Override
    public void onDestroyView() {
        // On a pad, a DayContainerFragment parent is told through reAttachEventInfo before this
        // view goes away.
        if (CalendarApplication.isPadDevice()) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof com.android.calendar.day.DayContainerFragment) {
                ((com.android.calendar.day.DayContainerFragment) fragment).reAttachEventInfo();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dropping pending messages and the handler keeps finished queries from delivering to this
        // fragment after destruction.
        if (mQueryHandler != null) {
            mQueryHandler.removeCallbacksAndMessages(null);
            mQueryHandler = null;
        }
        if (mEventCursor != null) {
            mEventCursor.close();
            mEventCursor = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // Pending weather messages would otherwise call setText after the fragment is gone.
        mWeatherHandler.removeCallbacksAndMessages(null);
        if (mWeatherStrategy != null) {
            WeatherInfoHelper.getInstance().unRegisterWeatherDataRequestCallback();
        }
        super.onDestroy();
    }

    @Override
    protected void setEventToInfoInPad(Event event) {
        // Switches the pad's detail view to another event. An id of 0 marks a holiday, whose name
        // and start day feed the holiday layout.
        mUri = ContentUris.withAppendedId(Events.CONTENT_URI, event.id);
        mStartMillis = event.startMillis;
        mEndMillis = event.endMillis;
        mEventId = event.id;
        if (mEventId == 0) {
            mHolidayName = event.title.toString();
            mHolidayTime = event.startDay;
        }
    }

    @Override
    public void showContactsInfo() {
        // Redraws the attendee names, for example once contact details are known; it does nothing
        // before attendees have loaded.
        if (mView != null && !mAttendees.isEmpty()) {
            updateAttendees();
        }
    }

    // ---- loading ----

    /**
     * An activity that shows only this event closes when the event is gone.
     */
    private void onEventLoaded(Cursor cursor) {
        // The previous copy is closed before it is replaced, so a reload keeps no old cursor open.
        if (mEventCursor != null) {
            mEventCursor.close();
        }
        mEventCursor = Utils.matrixCursorFromCursor(cursor);
        // A missing row (null or empty result) closes a dedicated EventInfoActivity; in a dialog
        // or pad pane the loading message stays.
        if (mEventCursor == null || !mEventCursor.moveToFirst()) {
            Log.warning(TAG, "the event no longer exists");
            if (mActivity instanceof EventInfoActivity) {
                HwUtils.safeFinishActivity(mActivity, TAG);
            }
            return;
        }
        setVisibility(R.id.event_info_loading_msg, View.GONE);
        // buildModel must come first: updateEvent and requestWeather read mModel and the times
        // that readTimes settles.
        buildModel();
        updateEvent();
        requestWeather();
        String[] calendarArgs = {Long.toString(mModel.mCalendarId)};
        mQueryHandler.startQuery(TOKEN_QUERY_CALENDARS, null, Calendars.CONTENT_URI, CALENDARS_PROJECTION,
                Calendars._ID + "=?", calendarArgs, null);
        String[] eventArgs = {Long.toString(mEventId)};
        // Reminder rows are queried only when the event's alarm flag is set; otherwise the
        // reminders row is hidden.
        if (mEventCursor.getInt(EVENT_INDEX_HAS_ALARM) != 0) {
            mQueryHandler.startQuery(TOKEN_QUERY_REMINDERS, null, Reminders.CONTENT_URI, REMINDERS_PROJECTION,
                    REMINDERS_WHERE, eventArgs, null);
        } else {
            setVisibility(R.id.reminders_container, View.GONE);
        }
    }

    /**
     * The model of the stored event that the delete helper and the customisation hooks read.
     */
    private void buildModel() {
        Cursor cursor = mEventCursor;
        mModel = new CalendarEventModel();
        // The id from the row replaces mEventId, so the later queries use the stored event's id.
        mModel.mId = cursor.getLong(EVENT_INDEX_ID);
        mEventId = mModel.mId;
        mModel.mUri = ContentUris.withAppendedId(Events.CONTENT_URI, mEventId).toString();
        mModel.mTitle = cursor.getString(EVENT_INDEX_TITLE);
        mModel.mRrule = cursor.getString(EVENT_INDEX_RRULE);
        mModel.mIsAllDay = cursor.getInt(EVENT_INDEX_ALL_DAY) != 0;
        mModel.mCalendarId = cursor.getInt(EVENT_INDEX_CALENDAR_ID);
        mModel.mStart = cursor.getLong(EVENT_INDEX_DTSTART);
        mModel.mEnd = cursor.getLong(EVENT_INDEX_DTEND);
        mModel.mSyncId = cursor.getString(EVENT_INDEX_SYNC_ID);
        mModel.mOriginalSyncId = cursor.getString(EVENT_INDEX_ORIGINAL_SYNC_ID);
        mModel.mTimezone = cursor.getString(EVENT_INDEX_EVENT_TIMEZONE);
        mModel.mDescription = cursor.getString(EVENT_INDEX_DESCRIPTION);
        mModel.mLocation = cursor.getString(EVENT_INDEX_EVENT_LOCATION);
        mModel.mCalendarAccessLevel = cursor.getInt(EVENT_INDEX_ACCESS_LEVEL);
        mModel.mIsHasAttendeeData = cursor.getInt(EVENT_INDEX_HAS_ATTENDEE_DATA) != 0;
        mModel.mOrganizer = cursor.getString(EVENT_INDEX_ORGANIZER);
        mModel.mEventCalendar = cursor.getInt(EVENT_INDEX_CALENDAR_TYPE);
        // getColumnIndex returns -1 for a missing column, which gives type 0 (not important).
        int importantIndex = cursor.getColumnIndex(IMPORTANT_EVENT_TYPE);
        mModel.mImportantEventType = importantIndex >= 0 ? cursor.getInt(importantIndex) : 0;
        mIsRepeating = !TextUtils.isEmpty(mModel.mRrule);
        // Contributor and higher levels, such as owner, may edit, delete and answer.
        mCanModify = mModel.mCalendarAccessLevel >= Calendars.CAL_ACCESS_CONTRIBUTOR;
        mCompatibleEvent = new CompatibleEvent();
        mCompatibleEvent.parseCompatibleFromCursor(cursor);
        // readTimes runs last and fills mStartMillis and mEndMillis only when the caller did not
        // pass an instance.
        readCoordinates(cursor);
        readTimes(cursor);
    }

    private void readCoordinates(Cursor cursor) {
        String latitude = cursor.getString(EVENT_INDEX_LOCATION_LATITUDE);
        String longitude = cursor.getString(EVENT_INDEX_LOCATION_LONGITUDE);
        // Both values must be present; otherwise both coordinates keep their invalid value.
        if (latitude == null || longitude == null) {
            return;
        }
        try {
            // If the latitude parses and the longitude does not, the latitude stays set while the
            // longitude stays invalid, so the map search falls back to the text.
            mLatitude = Double.parseDouble(EncryptUtil.decryptAES(latitude));
            mLongitude = Double.parseDouble(EncryptUtil.decryptAES(longitude));
        } catch (NumberFormatException e) {
            Log.warning(TAG, "the coordinates of the event are not numbers");
        }
    }

    /**
     * The instance times come from the caller; without them the stored start is used, with the
     * end from DTEND or, for a repeating event, from its duration.
     */
    private void readTimes(Cursor cursor) {
        // Caller-given instance times win. For example, start 1,000 and end 2,000 leave the stored
        // DTSTART and DTEND unused.
        if (mStartMillis > 0 && mEndMillis > 0) {
            return;
        }
        mStartMillis = cursor.getLong(EVENT_INDEX_DTSTART);
        mEndMillis = cursor.getLong(EVENT_INDEX_DTEND);
        String duration = cursor.getString(EVENT_INDEX_DURATION);
        // A repeating event stores a DURATION instead of a DTEND, so DTEND reads 0. With start
        // 1,000,000 and a one-hour duration, the end becomes 4,600,000.
        if (mEndMillis == 0 && !TextUtils.isEmpty(duration)) {
            try {
                Duration d = new Duration();
                d.parse(duration);
                mEndMillis = mStartMillis + d.getMillis();
            } catch (DateException e) {
                Log.warning(TAG, "bad duration " + duration);
            }
        }
        // An end before the start, or a duration that fails to parse, leaves a zero-length event
        // at the start.
        if (mEndMillis < mStartMillis) {
            mEndMillis = mStartMillis;
        }
    }

    private void updateEvent() {
        Cursor cursor = mEventCursor;
        String title = cursor.getString(EVENT_INDEX_TITLE);
        // The title passed in for an important event replaces the stored one only when the row
        // really has an important type.
        if (!TextUtils.isEmpty(mImportantTitle) && mModel.mImportantEventType > 0) {
            title = mImportantTitle;
        }
        if (TextUtils.isEmpty(title)) {
            title = mActivity.getString(R.string.no_title_label);
        }
        setLinkedText(R.id.title, title.trim());
        // Passing mTimeZoneUpdater makes a later time zone change rerun updateEvent.
        String timeZone = Utils.getTimeZone(mActivity, mTimeZoneUpdater);
        String when = Utils.getDisplayedDatetime(mStartMillis, mEndMillis, CustTime.getCurrentMillis(),
                timeZone, mModel.mIsAllDay, mActivity, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
        // All-day events get no zone label; an empty or null zone adds nothing to the text.
        String eventZone = mModel.mIsAllDay ? null
                : Utils.getDisplayedTimezone(mStartMillis, timeZone, cursor.getString(EVENT_INDEX_EVENT_TIMEZONE));
        if (!TextUtils.isEmpty(eventZone)) {
            when = when + " (" + eventZone + ")";
        }
        setText(R.id.when_datetime, when);
        updateRepeat(timeZone);
        View colorView = mView.findViewById(R.id.calendar_color);
        if (colorView instanceof ColorChipView) {
            ((ColorChipView) colorView).setColor(cursor.getInt(EVENT_INDEX_COLOR));
        }
        mLocation = cursor.getString(EVENT_INDEX_EVENT_LOCATION);
        // A location of only spaces counts as no location and hides both location rows.
        boolean hasLocation = !TextUtils.isEmpty(mLocation) && mLocation.trim().length() > 0;
        setVisibility(R.id.separator_above_where, hasLocation ? View.VISIBLE : View.GONE);
        setVisibility(R.id.card_view_where_container, hasLocation ? View.VISIBLE : View.GONE);
        if (hasLocation) {
            setLinkedText(R.id.where, mLocation.trim());
        }
        String description = cursor.getString(EVENT_INDEX_DESCRIPTION);
        boolean hasDescription = !TextUtils.isEmpty(description) && description.trim().length() > 0;
        setVisibility(R.id.description_container, hasDescription ? View.VISIBLE : View.GONE);
        if (hasDescription) {
            setText(R.id.description, description.trim());
        }
        // Asks for the menu to be prepared again now that mModel exists, so its items can show.
        updateMenu();
    }

    /**
     * Asks the weather app for the forecast at the event's place, unless the event's day has passed.
     */
    private void requestWeather() {
        // mWeatherDay is the difference in Julian days: an event tomorrow gives 1, one today gives
        // 0 and one yesterday gives -1.
        long now = CustTime.getCurrentMillis();
        long offset = TimeZone.getTimeZone(Utils.getTimeZone(mActivity, null)).getOffset(now);
        // All-day starts are counted with offset 0, because the provider stores them at UTC
        // midnight.
        mWeatherDay = CustTime.getJulianDay(mStartMillis, mModel.mIsAllDay ? 0 : offset)
                - CustTime.getJulianDay(now, offset);
        // For a past day nothing is asked, so the weather handler gets no message.
        if (mWeatherDay >= 0) {
            WeatherInfoHelper.getInstance().grantGetWeatherInfoPermission(mActivity, mLatitude, mLongitude);
        }
    }

    private void updateRepeat(String timeZone) {
        String repeat = null;
        if (mIsRepeating) {
            EventRecurrence recurrence = new EventRecurrence();
            try {
                recurrence.parse(mModel.mRrule);
                // All-day rules are laid out in CustTime.TIMEZONE, timed ones in the user's zone,
                // so the weekday in the repeat text matches the start.
                CustTime start = new CustTime(mModel.mIsAllDay ? CustTime.TIMEZONE.getID() : timeZone);
                start.set(mModel.mStart);
                recurrence.setStartDate(start.toTime());
                repeat = EventRecurrenceFormatter.getRepeatString(mActivity, getResources(), recurrence);
            } catch (EventRecurrence.InvalidFormatException e) {
                Log.warning(TAG, "bad repeat rule");
            }
        }
        // A null text, from an event that does not repeat or from a rule that fails to parse,
        // hides both repeat rows.
        setVisibility(R.id.separator_above_repeat, repeat == null ? View.GONE : View.VISIBLE);
        setVisibility(R.id.repeat_container, repeat == null ? View.GONE : View.VISIBLE);
        if (repeat != null) {
            setText(R.id.when_repeat, repeat);
        }
    }

    private void onCalendarLoaded(Cursor cursor) {
        // With no calendar row, the model's owner fields keep their defaults; the attendee step
        // still runs.
        if (cursor.moveToFirst()) {
            setText(R.id.calendar_name, cursor.getString(CALENDARS_INDEX_DISPLAY_NAME));
            mModel.mOwnerAccount = cursor.getString(CALENDARS_INDEX_OWNER_ACCOUNT);
            // Owner and organizer emails are compared ignoring case.
            mModel.mIsOrganizer = mModel.mOwnerAccount != null
                    && mModel.mOwnerAccount.equalsIgnoreCase(mModel.mOrganizer);
            mModel.mIsOrganizerCanRespond = cursor.getInt(CALENDARS_INDEX_CAN_ORGANIZER_RESPOND) != 0;
        }
        if (mModel.mIsHasAttendeeData) {
            mQueryHandler.startQuery(TOKEN_QUERY_ATTENDEES, null, Attendees.CONTENT_URI, ATTENDEES_PROJECTION,
                    ATTENDEES_WHERE, new String[] {Long.toString(mEventId)}, ATTENDEES_SORT_ORDER);
        } else {
            setVisibility(R.id.attendees_container, View.GONE);
            setVisibility(R.id.response_container, View.GONE);
        }
    }

    /**
     * The organizer row goes first; the calendar owner's own row gives the id and answer the
     * response buttons change.
     */
    private void onAttendeesLoaded(Cursor cursor) {
        mAttendees.clear();
        mOrganizer = null;
        while (cursor.moveToNext()) {
            CalendarEventModel.Attendee attendee = new CalendarEventModel.Attendee(
                    cursor.getString(ATTENDEES_INDEX_NAME), cursor.getString(ATTENDEES_INDEX_EMAIL));
            attendee.mStatus = cursor.getInt(ATTENDEES_INDEX_STATUS);
            // The organizer row sets the organizer name and stays out of the guest list and the
            // model's attendees.
            if (cursor.getInt(ATTENDEES_INDEX_RELATIONSHIP) == Attendees.RELATIONSHIP_ORGANIZER) {
                mOrganizer = attendee;
                mModel.mOrganizerDisplayName = attendee.getDisplayName();
                continue;
            }
            // The owner's own guest row supplies the id that saveResponse updates and the answer
            // shown. An owner whose row is the organizer row is never matched here.
            if (mModel.mOwnerAccount != null && mModel.mOwnerAccount.equalsIgnoreCase(attendee.mEmail)) {
                mModel.mOwnerAttendeeId = cursor.getInt(ATTENDEES_INDEX_ID);
                mModel.mSelfAttendeeStatus = attendee.mStatus;
            }
            mAttendees.add(attendee);
            mModel.addAttendee(attendee);
        }
        // Without an organizer row, the event's organizer email stands in, with no name.
        if (mOrganizer == null && !TextUtils.isEmpty(mModel.mOrganizer)) {
            mOrganizer = new CalendarEventModel.Attendee(null, mModel.mOrganizer);
        }
        updateAttendees();
        updateResponse();
    }

    /**
     * Lists each attendee with the answer given, one a line.
     */
    private void updateAttendees() {
        if (mAttendees.isEmpty()) {
            setVisibility(R.id.attendees_container, View.GONE);
            return;
        }
        // answerIndex picks from this array; for example, a declined guest appears as "name - "
        // followed by entry 3.
        String[] answers = getResources().getStringArray(R.array.response_labels5);
        StringBuilder builder = new StringBuilder();
        for (CalendarEventModel.Attendee attendee : mAttendees) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(attendee.getDisplayName()).append(" - ").append(answers[answerIndex(attendee.mStatus)]);
        }
        setText(R.id.attendees_summary, builder.toString());
        setVisibility(R.id.attendees_container, View.VISIBLE);
    }

    /**
     * The position in R.array.response_labels5: awaiting, accepted, tentative, declined.
     */
    private static int answerIndex(int status) {
        switch (status) {
            case Attendees.ATTENDEE_STATUS_ACCEPTED:
                return 1;
            case Attendees.ATTENDEE_STATUS_TENTATIVE:
                return 2;
            case Attendees.ATTENDEE_STATUS_DECLINED:
                return 3;
            default:
                // Any other status, such as none or invited, counts as awaiting an answer.
                return 0;
        }
    }

    /**
     * Only a guest of the event answers: the organizer does when the calendar lets it.
     */
    private void updateResponse() {
        // For example, a contributor guest with an attendee id sees the buttons. An organizer sees
        // them only if the calendar allows the organizer to respond; an id of -1 hides them.
        boolean canRespond = mCanModify && mModel.mOwnerAttendeeId != -1
                && (!mModel.mIsOrganizer || mModel.mIsOrganizerCanRespond);
        setVisibility(R.id.response_container, canRespond ? View.VISIBLE : View.GONE);
        if (!canRespond) {
            return;
        }
        // A guest may propose another time to the organizer, where the product offers it.
        if (mCustEventInfoFragment != null && !mModel.mIsOrganizer) {
            mCustEventInfoFragment.handleCustProposeTime(mView, R.id.cust_propose_new_time, View.VISIBLE);
        }
        // A response passed in by the caller is shown instead of the stored one until the model is
        // reloaded.
        int status = mAttendeeResponse != Attendees.ATTENDEE_STATUS_NONE ? mAttendeeResponse
                : mModel.mSelfAttendeeStatus;
        RadioGroup group = mView.findViewById(R.id.response_value);
        // The tag marks this check as made in code, so saveResponse writes nothing; it is cleared
        // right after.
        group.setTag(Boolean.TRUE);
        // View.NO_ID is -1, and checking -1 clears the group, as happens for an unanswered status.
        group.check(responseButtonId(status));
        group.setTag(null);
    }

    private static int responseButtonId(int status) {
        switch (status) {
            case Attendees.ATTENDEE_STATUS_ACCEPTED:
                return R.id.response_yes;
            case Attendees.ATTENDEE_STATUS_TENTATIVE:
                return R.id.response_maybe;
            case Attendees.ATTENDEE_STATUS_DECLINED:
                return R.id.response_no;
            default:
                return View.NO_ID;
        }
    }

    /**
     * Writes the answer the user picked to the owner's attendee row.
     */
    private void saveResponse(int checkedId) {
        RadioGroup group = mView.findViewById(R.id.response_value);
        // Skips checks made in code and users with no attendee row of their own.
        if (group.getTag() != null || mModel.mOwnerAttendeeId == -1) {
            return;
        }
        int status;
        if (checkedId == R.id.response_yes) {
            status = Attendees.ATTENDEE_STATUS_ACCEPTED;
        } else if (checkedId == R.id.response_maybe) {
            status = Attendees.ATTENDEE_STATUS_TENTATIVE;
        } else if (checkedId == R.id.response_no) {
            status = Attendees.ATTENDEE_STATUS_DECLINED;
        } else {
            // A cleared selection (-1) or an unknown button writes nothing.
            return;
        }
        // Kept so that a redraw of the buttons shows the new answer even before the provider is
        // re-read.
        mAttendeeResponse = status;
        ContentValues values = new ContentValues();
        values.put(Attendees.ATTENDEE_STATUS, status);
        values.put(Attendees.EVENT_ID, mEventId);
        Uri uri = ContentUris.withAppendedId(Attendees.CONTENT_URI, mModel.mOwnerAttendeeId);
        // The update targets the attendee row by its id in the URI, so no selection is needed; it
        // runs asynchronously.
        mQueryHandler.startUpdate(mQueryHandler.getNextToken(), null, uri, values, null, null, 0);
    }

    private void onRemindersLoaded(Cursor cursor) {
        ArrayList<CalendarEventModel.ReminderEntry> reminders = new ArrayList<>();
        while (cursor.moveToNext()) {
            CalendarEventModel.ReminderEntry entry = CalendarEventModel.ReminderEntry.valueOf(
                    cursor.getInt(REMINDERS_INDEX_MINUTES), cursor.getInt(REMINDERS_INDEX_METHOD));
            // Entries equal by minutes and method count as duplicates and are kept once.
            if (!reminders.contains(entry)) {
                reminders.add(entry);
            }
        }
        // Sorted by ReminderEntry's own order before being stored in the model and listed one per
        // line.
        Collections.sort(reminders);
        mModel.mReminders.clear();
        mModel.mReminders.addAll(reminders);
        StringBuilder builder = new StringBuilder();
        for (CalendarEventModel.ReminderEntry entry : reminders) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(EventViewUtils.getReminderLabel(mActivity, entry.getMinutes()));
        }
        setVisibility(R.id.reminders_container, reminders.isEmpty() ? View.GONE : View.VISIBLE);
        setText(R.id.reminders_text, builder.toString());
    }

    private void setText(int id, CharSequence text) {
        // A missing view or one that is not a TextView is silently skipped, so this is safe to
        // call before inflation.
        View view = mView == null ? null : mView.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * Shows event text with its links; a meeting link opens the meeting during the event.
     */
    private void setLinkedText(int id, String text) {
        // Address and time spans are found in the text itself and tied to this instance's start
        // and end.
        SpandTextView view = mView.findViewById(id);
        view.setSpands(HwCalendarMapUtils.getTextSpans(HwCalendarMapUtils.getAddrFromTMRManager(text),
                HwCalendarMapUtils.getTimePosition(text), text, mActivity, mStartMillis, mEndMillis));
        view.setText(text, TextView.BufferType.SPANNABLE);
    }

    private void setVisibility(int id, int visibility) {
        View view = mView == null ? null : mView.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Reruns the display only once an event is loaded and the view exists.
     */
    private final Runnable mTimeZoneUpdater = new Runnable() {
        @Override
        public void run() {
            if (mEventCursor != null && mView != null) {
                updateEvent();
            }
        }
    };

    // ---- menu ----

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Neither the empty placeholder nor a holiday gets a menu.
        if (mIsEmptyInfo || mEventId == 0) {
            return;
        }
        inflater.inflate(R.menu.event_info_title_bar, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Before the first load every item is hidden.
        boolean isLoaded = mModel != null;
        // The customization hook can hide edit and share, but not delete.
        boolean isHidden = mCustEventInfoFragment != null
                && mCustEventInfoFragment.hideEditShareMenu(false, mActivity);
        setItemVisible(menu, R.id.info_action_edit, isLoaded && mIsEditVisible && mCanModify && !isHidden
                && DataCompatHandler.canEdit(mCompatibleEvent));
        setItemVisible(menu, R.id.info_action_share, isLoaded && mIsShareVisible && !isHidden
                && DataCompatHandler.canShare(mCompatibleEvent));
        setItemVisible(menu, R.id.info_action_delete, isLoaded && mIsDeleteVisible && mCanModify
                && DataCompatHandler.canDelete(mCompatibleEvent));
    }

    private static void setItemVisible(Menu menu, int id, boolean isVisible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(isVisible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (onMenuItemClicked(item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false before load, so the click falls through to the superclass.
     */
    private boolean onMenuItemClicked(int itemId) {
        if (mModel == null) {
            return false;
        }
        if (itemId == R.id.info_action_edit) {
            editEvent();
        } else if (itemId == R.id.info_action_share) {
            shareEvent();
        } else if (itemId == R.id.info_action_delete || itemId == R.id.info_meeting_toolbar_delete) {
            clickedDeleteMenu();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Shows or hides the edit, share and delete items.
     */
    public void setMenuItemVisible(boolean isEditVisible, boolean isShareVisible, boolean isDeleteVisible) {
        mIsEditVisible = isEditVisible;
        mIsShareVisible = isShareVisible;
        mIsDeleteVisible = isDeleteVisible;
        updateMenu();
    }

    /**
     * A tool bar item other than delete was tapped.
     */
    public void setclickedMenuItem(EventInfoMenuItem item) {
        // A null item is ignored.
        if (item != null) {
            onMenuItemClicked(item.getId());
        }
    }

    private void updateMenu() {
        if (mActivity != null) {
            // This leads to onPrepareOptionsMenu running again with the current flags.
            mActivity.invalidateOptionsMenu();
        }
    }

    // ---- actions ----

    /**
     * Asks which instances to delete for a repeating event, or to confirm for one that does not
     * repeat, then deletes them. An organizer may be asked first for an explanation for the
     * guests, when the product turns that on.
     */
    public void clickedDeleteMenu() {
        if (mModel == null || mActivity == null) {
            return;
        }
        // The dedicated activity is closed after deleting; in a pane or dialog the host stays.
        boolean isExitWhenDone = mActivity instanceof EventInfoActivity;
        DeleteEventHelper helper = new DeleteEventHelper(mActivity, mActivity, isExitWhenDone);
        DialogInterface.OnClickListener deleteListener = (dialog, which) -> {
            if (mCustEventInfo != null) {
                mCustEventInfo.updateDB();
            }
            // mRepeatChoice is read when the button is pressed; an event that does not repeat
            // passes -1.
            helper.delete(mStartMillis, mEndMillis, mModel, mIsRepeating ? mRepeatChoice : -1);
        };
        boolean isExplained = mCustEventInfo != null && mCustEventInfo.isExplainDialogEnable(mModel, mActivity);
        if (isExplained) {
            // The same delete action is handed to the hook under the listener names it keys by,
            // for the repeating or single case and for exceptions.
            mCustEventInfo.addListener(mIsRepeating ? "repeate_listener" : "normal_listener", deleteListener);
            mCustEventInfo.addListener("exception_listener", deleteListener);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(R.string.delete_label);
        if (mIsRepeating) {
            // Each dialog opens on this instance, whatever was picked last time.
            mRepeatChoice = CHOICE_THIS_EVENT;
            builder.setSingleChoiceItems(R.array.event_info_repeat_choices, mRepeatChoice,
                    (dialog, which) -> mRepeatChoice = which);
        } else {
            builder.setMessage(R.string.event_info_delete_confirm);
        }
        mDialog = builder.setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.delete_label, deleteListener).create();
        mDialog.show();
        if (isExplained) {
            // The hook changes the dialog only after show, once its views exist.
            mCustEventInfo.reBuildDialog(mDialog);
        }
    }

    /**
     * Opens the editor; for a repeating event the user first picks which instances to change.
     */
    private void editEvent() {
        // An event that does not repeat skips the dialog, and the editor gets no modify-type
        // extra.
        if (!mIsRepeating) {
            launchEditor(0);
            return;
        }
        mRepeatChoice = CHOICE_THIS_EVENT;
        // The chosen position plus one is the modify type; for example, the second choice,
        // position 1, sends 2.
        mDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.event_edit)
                .setSingleChoiceItems(R.array.event_info_repeat_choices, mRepeatChoice,
                        (dialog, which) -> mRepeatChoice = which)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> launchEditor(mRepeatChoice + 1))
                .create();
        mDialog.show();
    }

    /**
     * Starts the editor on this event and instance.
     *
     * @param modifyType 1 this instance, 2 this and the following, 3 all; 0 for an event that does
     *         not repeat
     */
    private void launchEditor(int modifyType) {
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Events.CONTENT_URI, mEventId));
        intent.setClass(mActivity, EditEventActivity.class);
        intent.putExtra("beginTime", mStartMillis);
        intent.putExtra("endTime", mEndMillis);
        intent.putExtra("allDay", mModel.mIsAllDay);
        intent.putExtra("editMode", true);
        intent.putExtra("importantFlag", mModel.mImportantEventType);
        if (modifyType > 0) {
            // Sent only for repeating events, under the key the editor reads.
            intent.putExtra("modefy_type", modifyType);
        }
        Utils.safeStartActivity(mActivity, intent, TAG);
    }

    /**
     * Exports the event to a file and hands it to the share sheet.
     */
    private void shareEvent() {
        Intent serviceIntent = new Intent();
        serviceIntent.putExtra("requestType", REQUEST_SHARE_EVENTS);
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(mEventId);
        serviceIntent.putExtra("shareEvents", ids);
        // The export runs asynchronously and reports back through onFinish.
        ShareUtils.startExport(mActivity, serviceIntent, this);
    }

    @Override
    public void onFinish(String filePath) {
        Activity activity = mActivity;
        if (activity != null) {
            // The activity is captured in a local so the posted task does not depend on the field
            // later; the share sheet starts on the UI thread.
            activity.runOnUiThread(() -> ShareUtils.startShareActivity(activity, filePath));
        }
    }

    /**
     * Opens the attendee list: the organizer first, then the guests.
     */
    private void showAllAttendees() {
        ArrayList<CalendarEventModel.Attendee> attendees = new ArrayList<>();
        // Without an organizer, the calendar's owner account heads the list with no name.
        attendees.add(mOrganizer != null ? mOrganizer : new CalendarEventModel.Attendee(null, mModel.mOwnerAccount));
        attendees.addAll(mAttendees);
        Intent intent = new Intent(mActivity, AttendeesActivity.class);
        intent.putExtra("attendees", attendees);
        Utils.safeStartActivity(mActivity, intent, TAG);
    }

    /**
     * Shows the location in a map app: at its coordinates when the event has them, else
     * searched by its text.
     */
    public void openMapSearchLocation() {
        if (TextUtils.isEmpty(mLocation) || mActivity == null) {
            return;
        }
        // With both coordinates this gives, for example, geo:48.1,11.5?q=Town%20Hall; otherwise
        // geo:0,0?q=Town%20Hall, which asks the map app to search the text.
        String place = Uri.encode(mLocation.trim());
        String geo = (mLatitude != MapUtils.INVALID_LATLON_VALUE && mLongitude != MapUtils.INVALID_LATLON_VALUE)
                ? "geo:" + mLatitude + "," + mLongitude + "?q=" + place
                : "geo:0,0?q=" + place;
        Utils.safeStartActivity(mActivity, new Intent(Intent.ACTION_VIEW, Uri.parse(geo)), TAG);
    }

    /**
     * Told whether the weather app can be opened for the event's day.
     */
    public interface UpdateWeatherCallback {
        void jumpWeather(boolean isJump);
    }

    /**
     * Static, holding the fragment weakly, so that pending queries do not keep it.
     */
    private static class QueryHandler extends AsyncQueryService {
        /**
         * A weak reference, so pending queries do not keep the fragment alive.
         */
        private final WeakReference<EventInfoFragment> mFragment;

        QueryHandler(Context context, EventInfoFragment fragment) {
            super(context);
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            EventInfoFragment fragment = mFragment.get();
            // A null cursor has nothing to close, so it returns early.
            if (cursor == null) {
                return;
            }
            try {
                // Results that arrive after the view or activity is gone are dropped, but the
                // cursor is still closed in finally.
                if (fragment == null || fragment.mView == null || fragment.mActivity == null
                        || fragment.mActivity.isFinishing()) {
                    return;
                }
                switch (token) {
                    case TOKEN_QUERY_EVENT:
                        fragment.onEventLoaded(cursor);
                        break;
                    case TOKEN_QUERY_CALENDARS:
                        fragment.onCalendarLoaded(cursor);
                        break;
                    case TOKEN_QUERY_ATTENDEES:
                        fragment.onAttendeesLoaded(cursor);
                        break;
                    case TOKEN_QUERY_REMINDERS:
                        fragment.onRemindersLoaded(cursor);
                        break;
                    default:
                        break;
                }
            } finally {
                // Closed after every callback; onEventLoaded keeps its own cursor built from it,
                // because this one does not outlive the call.
                cursor.close();
            }
        }
    }
}
