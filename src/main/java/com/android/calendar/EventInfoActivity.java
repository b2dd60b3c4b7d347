/*
 * Shows a calendar event, shows a holiday, or hands a birthday to the contacts app, depending on
 * the launching intent. onCreate and onNewIntent both run initAll. It may divert widget birthday
 * launches to contacts. Otherwise it builds the toolbar and layout and gets an event id from the
 * intent's data URI or a search suggestion string. The id goes to an AsyncMessageHandler:
 * onTaskRunning calls getCompatibleEventInfo, which queries the calendar provider and encodes
 * outcomes as ids such as -2 (birthday opened in contacts), -1 (not found) and 0 (holiday).
 * onTaskComplete passes that id to initLayoutByEventId, which builds the holiday view, hosts an
 * event fragment, or launches the event elsewhere and finishes.
 */
package com.android.calendar;

import android.Manifest;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.tools.AsyncMessageHandler;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomDateUtils;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.ScreenUtils;
import com.huawei.android.app.ActivityEx;
import com.huawei.calendar.birthday.contact.ContactDialogInterImpl;
import com.huawei.calendar.compatible.BaseEventInfoFragment;
import com.huawei.calendar.compatible.CompatibleEventInfoFragment;
import com.huawei.calendar.compatible.DataCompatHandler;
import com.huawei.calendar.compatible.interfaces.DataCompatible;
import com.huawei.calendar.fa.targetpage.BaseFaTargetActivity;
import com.huawei.calendar.onelink.OneLinkHAGHelper;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnRelativeLayout;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class EventInfoActivity extends BaseFaTargetActivity {
    /**
     * Action of the broadcast sent by sendUpdateWidget; setPackage limits delivery to this app's
     * own package.
     */
    private static final String APPWIDGET_SCHEDULED_UPDATE = "com.android.calendar.APPWIDGET_SCHEDULED_UPDATE";
    private static final String TAG = "EventInfoActivity";
    private static final String EVENT_INFO_FRAGMENT_TAG = "EventInfoFragment";
    /**
     * Initial capacity of the StringBuilder that getData formats the holiday date into; the
     * builder grows if the text is longer.
     */
    private static final int EVENT_DATA_STRING_LENGTH = 50;
    /**
     * Thresholds and indexes used by getEventIdAndMillis for URIs shaped like
     * .../<id>/EventTime/<start>/<end>, where the id is segment 1, the marker is segment 2 and the
     * times are segments 3 and 4.
     */
    private static final int PATH_SEGMENT_SIZE_2 = 2;
    private static final int PATH_SEGMENT_SIZE_3 = 3;
    private static final int PATH_SEGMENT_SIZE_4 = 4;

    /**
     * Columns read by getCompatibleEventInfo; index 0 is the calendar id and index 1 is parsed as
     * a contact id when the calendar is a birthday calendar.
     */
    private static final String[] PROJECTIONS = {"calendar_id", "sync_data2", "sync_data7"};
    private static final String SELECTION = "_id=?";
    private static final int PROJECTION_CALENDAR_ID = 0;
    private static final int PROJECTION_CONTACT_ID = 1;
    /**
     * Set from DataCompatHandler.canEdit after each query and read by createEventInfoFragment to
     * choose between EventInfoFragment and CompatibleEventInfoFragment.
     */
    private boolean mIsCanEdit = true;
    /**
     * Task index passed to mAsyncHandler.start and checked in both onTaskRunning and
     * onTaskComplete.
     */
    private static final int MSG_QUERY_EVENT_ID = 1;
    /**
     * Start and end of the shown instance in millis; filled from intent extras, then possibly
     * overwritten by URI path segments or the search string, and finally passed to the fragment
     * bean or launchViewEvent.
     */
    private long mStartMillis;
    private long mEndMillis;
    private String mImportantEventTitle;
    private int mAttendeeResponse;
    /**
     * Text that dispatchPopulateAccessibilityEvent appends to every accessibility event; set in
     * initAll.
     */
    private String mEventInfoForCvaa;

    /**
     * Reset to false on every initAll; onBackPressed sends the task to the home screen when it is
     * true and the intent is null.
     */
    protected boolean isFaTarget;
    private HwToolbar mHwToolbar;
    /**
     * When equal to "EventInfoActivity", the toolbar home arrow only finishes this activity
     * instead of opening AllInOneActivity.
     */
    private String mActivityValue = "";
    /**
     * Indexes into the '/'-split search suggestion string: part 0 is the start, part 1 the end.
     */
    private static final int START_TIME = 0;
    private static final int END_TIME = 1;
    private AsyncMessageHandler mAsyncHandler;
    private BaseEventInfoFragment mFragment;
    private View mDecorView;
    private View mContentView;
    private ContactDialogInterImpl mContactDialogInterface;
    /**
     * Saved state from onCreate, or the new intent's extras when initAll runs from onNewIntent;
     * read later by getData, which runs only after the async query reports a holiday.
     */
    private Bundle mIcicle;

    //Holiday Mode
    private View mHolidayView;
    private TextView mHolidayNameTxt;
    private TextView mHolidayWhenTxt;
    private String mHolidayName;
    private String mHolidayTime;
    /**
     * Julian day number of the holiday; getMillsFromJulianDay turns it into millis and
     * onSaveInstanceState stores it.
     */
    private int mHolidayJulianDay;

    @Override
    protected void onCreate(Bundle icicle) {
        // before super (different themes)
        Utils.setActivityFeature(this, this.getWindow());
        Utils.setNavigationColor(this, this.getWindow(), true);
        super.onCreate(icicle);
        // initAll is also run again by onNewIntent, with the new intent's extras as its bundle.
        initAll(icicle);
    }

    /**
     * Order matters: the widget birthday check runs before any view is set, because
     * doWigetEventInfo can show a dialog or start contacts and finish. In that case initAll
     * returns without calling initView, toolbar setup or the usage report.
     */
    private void initAll(Bundle icicle) {
        isFaTarget = false;
        initOneLinkHAGData();
        mIcicle = icicle;
        Constants.setExitCount(1);
        Log.verbose(TAG, "AlarmInitReceiver Config.exit_count: " + Constants.getExitCount());
        Intent intent = getIntent();
        initActivityValue(intent);
        boolean isWidgetEvent = false;

        try {
            // Only ACTION_VIEW intents flagged with widget_launch_2*3_event are checked for the
            // birthday redirect; isWidgetEvent is passed on to initData so later outcomes know the
            // launch came from a widget.
            boolean isViewIntent = intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
            if (isViewIntent) {
                isWidgetEvent = IntentUtils.getBooleanExtra(intent, "widget_launch_2*3_event", false);
                if (isWidgetEvent) {
                    boolean isStartWidget = doWigetEventInfo(intent);
                    if (isStartWidget) {
                        return;
                    }
                }
            }
            initView();
            // notch screen immersive mode
            CalendarNotchUtils.setNotchEnable(this);
            intToolBar(intent);
            this.mEventInfoForCvaa = getResources().getString(R.string.event_info_title);
            initHwColumnLayout();
            initData(intent, isWidgetEvent);
        } catch (BadParcelableException e) {
            Log.warning(TAG, "onCreate hsa bad parcel exception ");
        }

        // Usage is reported only for launches that are not widget events; widget birthday launches
        // already returned above.
        if (!isWidgetEvent) {
            CalendarReporter.reportCalenderActivity();
        }
        // setPaddingOnCurvedScreen and onConfigurationChanged use mContentView, so it must be
        // assigned before that call.
        mContentView = findViewById(android.R.id.content);
        setPaddingOnCurvedScreen();
    }

    /**
     * With a null intent the previous mActivityValue is kept.
     */
    protected void initActivityValue(Intent intent) {
        if (intent != null) {
            mActivityValue = IntentUtils.getStringExtra(intent, "EventInfoActivity");
        }
    }

    private void initView() {
        setContentView(R.layout.event_info_activity);
        mDecorView = getWindow().getDecorView();
        mDecorView.setBackground(getDrawable(R.color.colorWindowsBg));
    }

    //one link hag initalization
    protected void initOneLinkHAGData() {
        OneLinkHAGHelper.getInstance(this).initOneLinkData();
    }

    /**
     * Picks the toolbar state by intent flags in this priority: important or widget birthday gives
     * a visible toolbar with an empty title; FA birthday hides it; importantEventType above 0 uses
     * the important-day title; anything else uses the agenda title. When the layout has no toolbar
     * it returns before setActionBar, so getActionBar may then be null.
     */
    protected void intToolBar(Intent intent) {

        mHwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        if (mHwToolbar == null) {
            Log.info(TAG, "mHwToolbar is null");
            return;
        }

        if (IntentUtils.getBooleanExtra(intent, "is_to_important", false) ||
                IntentUtils.getBooleanExtra(intent, "widget_item_birthday", false)) {
            mHwToolbar.setVisibility(View.VISIBLE);
            mHwToolbar.setTitle("");
        } else if (IntentUtils.getBooleanExtra(intent, "is_fa_birthday", false)) {
            // birthday page: do not show the title bar
            mHwToolbar.setVisibility(View.GONE);
        } else {
            int fromImportant = IntentUtils.getIntExtra(intent, "importantEventType", 0);
            if (fromImportant > 0) {
                mHwToolbar.setVisibility(View.VISIBLE);
                mHwToolbar.setTitle(getResources().getString(R.string.important_day));
            } else {
                mHwToolbar.setVisibility(View.VISIBLE);
                mHwToolbar.setTitle(getResources().getString(R.string.agenda_view_new));
            }
        }

        mHwToolbar.setBackgroundColor(getColor(R.color.colorWindowsBg));
        setActionBar(mHwToolbar);
        ActionBarEx.setSplitBackgroundDrawable(mHwToolbar,
                new ColorDrawable(getColor(R.color.colorWindowsBg)));
    }

    /**
     * Returns true when the activity has taken another path (dialog shown or contacts opened),
     * which tells initAll to stop. A widget birthday whose contacts hint was never shown
     * (contact_has_shown false) gets a dialog first: positive goes to contacts, negative finishes.
     * The dialog object is created once per activity and reused on later calls.
     */
    protected boolean doWigetEventInfo(final Intent intent) {
        CalendarReporter.reportWidgetClick23("widget_click_event");
        if (IntentUtils.getBooleanExtra(intent, "widget_item_birthday", false) && !SubscriptionUtils.getBoolean(
                this, "contact_has_shown", false)) {
            if (mContactDialogInterface == null) {
                mContactDialogInterface = new ContactDialogInterImpl(
                        this, getResources().getString(R.string.dialog_contact_permission_hint)) {
                    @Override
                    public boolean onPositiveClickListener() {
                        // Reads getIntent() at click time, so after onNewIntent it uses the newest
                        // intent rather than the one that opened the dialog.
                        if (EventInfoActivity.this.gotoContactsDetail(EventInfoActivity.this.getIntent())) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onNegativeClickListener() {
                        EventInfoActivity.this.finish();
                        return super.onNegativeClickListener();
                    }
                };
            }
            mContactDialogInterface.showContactDialog();
            return true;
        }
        // For non-birthday intents gotoContactsDetail returns false, so the caller goes on to
        // build the normal event view.
        if (gotoContactsDetail(intent)) {
            return true;
        }
        return false;
    }

    /**
     * Only acts on widget birthday intents. Without READ_CONTACTS it opens the event view intent
     * built from the contact id instead of the contact page; with it, it opens contact details.
     * Both paths finish this activity and return true. A missing contactid extra becomes -1.
     */
    private boolean gotoContactsDetail(Intent intent) {
        if (!IntentUtils.getBooleanExtra(intent, "widget_item_birthday", false)) {
            return false;
        }
        if (!CompatUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            Intent intentNoAuthorized = Utils.buildEventViewIntent(this,
                    IntentUtils.getLongExtra(intent, "contactid", -1));
            Utils.safeStartActivity(this, intentNoAuthorized, TAG);
            finish();
            return true;
        }
        Utils.gotoContactsDetail(this, IntentUtils.getLongExtra(intent, "contactid", -1));
        finish();
        return true;
    }

    /**
     * Sizes the column layout from the current screen width, height and density;
     * onConfigurationChanged calls it again so the columns follow rotation or fold changes. Both
     * start and end padding are set to minus 6dp.
     */
    private void initHwColumnLayout() {
        HwColumnRelativeLayout eventInfoLayout = (HwColumnRelativeLayout) findViewById(R.id.event_info_layout);
        float density = this.getResources().getDisplayMetrics().density;
        int widthPixels = ScreenUtils.getScreenSize(this).x;
        int heightPixels = ScreenUtils.getScreenSize(this).y;
        if (eventInfoLayout != null) {
            eventInfoLayout.configureColumn(widthPixels, heightPixels, density);
            int paddingEnd = -getResources().getDimensionPixelOffset(R.dimen.dimen_6dp);
            eventInfoLayout.setPaddingRelative(paddingEnd, 0, paddingEnd, 0);
        }
    }

    protected void initData(Intent intent, boolean isWidgetEvent) {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            mStartMillis = IntentUtils.getLongExtra(intent, "beginTime", 0);
            mEndMillis = IntentUtils.getLongExtra(intent, "endTime", 0);
            mImportantEventTitle = IntentUtils.getStringExtra(intent, "importantEventTitle");
            mAttendeeResponse = IntentUtils.getIntExtra(intent, "attendeeStatus", 0);
            Uri data = intent.getData();
            if (data != null) {
                long eventId = -1;
                List<String> pathSegments = data.getPathSegments();
                try {
                    // If parsing throws, eventId stays -1. The query then finds no row,
                    // getCompatibleEventInfo returns -1, and initLayoutByEventId shows the
                    // not-found toast.
                    eventId = getEventIdAndMillis(pathSegments, eventId, data);
                } catch (NumberFormatException e) {
                    Log.warning(TAG, " the eventId parse to long error");
                }
                // An id of -3 skips the query and opens the main calendar view, carrying the
                // widget flag along.
                if (eventId == -3) {
                    Intent intentAll = new Intent();
                    intentAll.setAction(Intent.ACTION_VIEW);
                    intentAll.setClass(getApplicationContext(), AllInOneActivity.class);
                    intentAll.putExtra("widget_launch_2*3_event", isWidgetEvent);
                    Utils.safeStartActivity(this, intentAll, TAG);
                    return;
                }
                getAsyncHandler(isWidgetEvent);
                mAsyncHandler.start(MSG_QUERY_EVENT_ID, eventId); // the result comes back in onTaskComplete
            }
        } else if (intent != null && "com.android.calendar.CalendarRecentSuggestionsProvider".equals(intent.getAction())) {
            Log.info(TAG, "come from calendar global search");
            String splitStr = IntentUtils.getStringExtra(intent, "intent_extra_data_key");
            if (splitStr != null) {
                String[] sArray = splitStr.split("/");
                if (sArray.length < 4) {
                    return;
                }
                try {
                    mStartMillis = Long.parseLong(sArray[START_TIME]);
                    mEndMillis = Long.parseLong(sArray[END_TIME]);
                    long eventId = Long.parseLong(intent.getData().getLastPathSegment());
                    getAsyncHandler(isWidgetEvent);
                    mAsyncHandler.start(MSG_QUERY_EVENT_ID, eventId);
                } catch (NumberFormatException e) {
                    Log.warning(TAG, "onCreate hsa number format exception");
                }
            }
        } else {
            Log.debug(TAG, "data == null || intent == null");
        }
    }

    /**
     * Removes the hosted fragment when the intent has is_fa_birthday set; returns true only when
     * the commit went through. The monkey check only logs. commitAllowingStateLoss lets the
     * removal commit even after the state has been saved.
     */
    protected boolean removeFrgamentIfIsFaBirthday(Intent intent) {
        Log.info("EventInfoActivity", "removeFragmentIfIsFaBirthday mFragment:" + mFragment);
        if (mFragment != null) {
            boolean isFaBirthday = IntentUtils.getBooleanExtra(intent, "is_fa_birthday", false);
            if (isFaBirthday) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(mFragment);
                //throw IllegalStateException if device in monkey test
                try {
                    if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                        Log.warning(TAG, "It's fast execute on monkey testing in initLayoutByEventId");
                    }
                    Log.info("EventInfoActivity", "in removeFrgamentIfIsFaBirthday");
                    ft.commitAllowingStateLoss();
                    return true;
                } catch (IllegalStateException e) {
                    Log.warning(TAG, "removeFrgamentIfIsFaBirthday has illegal states exception");
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Without the EventTime marker at index 2 the whole URI is treated as ending in the id, so
     * .../events/42 gives 42 and leaves the times from the extras untouched. The times are
     * replaced only when there are at least 5 segments.
     */
    private long getEventIdAndMillis(List<String> pathSegments, long eventId, Uri data) {
        long result = eventId;
        if (pathSegments == null) {
            Log.error(TAG, "getEventIdAndMillis pathSegments is null");
            return result;
        }
        int size = pathSegments.size();
        if (size > PATH_SEGMENT_SIZE_2 &&
                "EventTime".equals(pathSegments.get(2))) {
            result = Utils.stringToLong(pathSegments.get(1));// second one is eventid
            if (size > PATH_SEGMENT_SIZE_4) {
                mStartMillis = Utils.stringToLong(pathSegments.get(PATH_SEGMENT_SIZE_3));// third one is startmillis
                mEndMillis = Utils.stringToLong(pathSegments.get(PATH_SEGMENT_SIZE_4));// forth one is endmillis
            }
        } else {
            result = Utils.stringToLong(data.getLastPathSegment());
        }
        return result;
    }

    /**
     * Padding is applied once now and again on every insets dispatch, so it follows changes in the
     * window insets.
     */
    private void setPaddingOnCurvedScreen() {
        mContentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                CurvedScreenInternal.initCurvedPadding(insets);
                CurvedScreenInternal.setSinglePaddingOnCurved(EventInfoActivity.this, mContentView);
                return insets;
            }
        });
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mContentView);
    }

    /**
     * Each call discards any earlier handler, removing its pending messages and quitting it, then
     * creates a new one. The new handler captures this call's isWidgetEvent for use in
     * onTaskComplete.
     */
    private void getAsyncHandler(final boolean isWidgetEvent) {
        if (mAsyncHandler != null) {
            mAsyncHandler.removeCallbacksAndMessages(null);
            mAsyncHandler.quit();
        }
        mAsyncHandler = new AsyncMessageHandler(getApplicationContext(), EventInfoActivity.class.getSimpleName()) {
            @Override
            public Object onTaskRunning(int index, Object args) {
                // Any other task index or argument type is echoed back unchanged, and
                // onTaskComplete then ignores it.
                if (index == MSG_QUERY_EVENT_ID && args != null
                        && (args instanceof Long)) {
                    return EventInfoActivity.this.getCompatibleEventInfo((Long) args);
                }
                return args;
            }

            @Override
            public void onTaskComplete(int what, Object obj) {
                // mIsCanEdit must be set before initLayoutByEventId, because
                // createEventInfoFragment reads it to choose the fragment class.
                if (what == MSG_QUERY_EVENT_ID
                        && obj instanceof CalendarController.EventInfo) {
                    mIsCanEdit = DataCompatHandler.canEdit((DataCompatible) obj);
                    EventInfoActivity.this.initLayoutByEventId(((CalendarController.EventInfo) obj).getId(),
                            isWidgetEvent);
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stops the async handler and dismisses the contacts dialog so neither outlives the
        // activity.
        if (mAsyncHandler != null) {
            mAsyncHandler.removeCallbacksAndMessages(null);
            mAsyncHandler.quit();
        }
        if (mContactDialogInterface != null) {
            mContactDialogInterface.dismissDialog();
            mContactDialogInterface = null;
        }
        super.onDestroy();
    }

    /**
     * Queries the event; the returned id is -2 when a birthday was opened in contacts
     * and -1 when the event is not found.
     */
    private CalendarController.EventInfo getCompatibleEventInfo(long eventId) {
        long resultId = eventId;
        // The id stays equal to eventId unless a branch below changes it. A SecurityException
        // leaves the cursor null, so the original id is returned as is.
        CalendarController.EventInfo info = new CalendarController.EventInfo(null);
        Cursor cursor = null;
        try {
            try {
                String idStr = Long.toString(eventId);
                cursor = EventInfoActivity.this.getContentResolver().query(
                        CalendarContract.Events.CONTENT_URI,
                        PROJECTIONS,
                        SELECTION,
                        new String[]{idStr},
                        null);
            } catch (SecurityException exception) {
                Log.error(TAG, "Some permission error may happened!");
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    info.parseCompatibleFromCursor(cursor);
                    // Use Contact detail page to display birthday instead of Detail page of Chips Contacts.
                    if (Utils.isBirthdayCalendar(EventInfoActivity.this,
                            cursor.getLong(PROJECTION_CALENDAR_ID))) {
                        final long contactId = Long.parseLong(cursor.getString(PROJECTION_CONTACT_ID));
                        Utils.gotoContactsDetail(EventInfoActivity.this, contactId);
                        resultId = -2;
                    }
                } else if (resultId != 0) {
                    Log.warning(TAG, "EventInfoActivity event is not found");
                    final Intent finishIntent = new Intent();
                    finishIntent.setAction(Intent.ACTION_VIEW);
                    finishIntent.setClass(getApplicationContext(), AllInOneActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an activity.
                    finishIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Utils.safeStartActivity(getApplicationContext(), finishIntent, TAG);
                    resultId = -1;
                }
            }
        } catch (NumberFormatException e) {
            // Reached when the contact id column does not parse as a number; resultId still equals
            // the requested id. The times are kept only when both are nonzero; otherwise both are
            // reset to 0. The event then goes on with its normal id.
            if (resultId == -1) {
                Log.debug(TAG, "eventId == -1");
            } else if (mStartMillis != 0 && mEndMillis != 0) {
                Log.debug(TAG, "eventId != -1 && mStartMillis != 0 && mEndMillis != 0");
            } else {
                mStartMillis = 0;
                mEndMillis = 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        info.setId(resultId);
        return info;
    }

    /**
     * Lets the widget refresh after a widget-launched event turns out to be missing.
     */
    private void sendUpdateWidget() {
        // if come from widget, and the event may be deleted, so send a update action
        Intent intentUpdate = new Intent(APPWIDGET_SCHEDULED_UPDATE);
        intentUpdate.setDataAndType(CalendarContract.CONTENT_URI, "vnd.android.data/update");
        intentUpdate.setPackage(this.getPackageName());
        this.sendBroadcast(intentUpdate);
    }

    /**
     * 0 builds the holiday view, -1 toasts and finishes (and tells the widget to refresh if
     * launched from one), -2 finishes after contacts were opened. The two resource booleans then
     * decide between hosting the fragment here and handing the event to
     * CalendarController.launchViewEvent before finishing.
     */
    private void initLayoutByEventId(long eventId, boolean isWidgetEvent) {
        if (eventId == 0) {
            // call holiday layout
            initHolidayEvent();
            return;
        }

        if (eventId == -1) {
            if (isWidgetEvent) {
                sendUpdateWidget();
            }
            Log.warning(TAG, "No event id");
            Toast.makeText(this, R.string.event_not_found_Toast, Toast.LENGTH_SHORT).show();
            EventInfoActivity.this.finish();
        } else if (eventId == -2) {
            Log.warning(TAG, "goto contacts detail");
            EventInfoActivity.this.finish();
            return;
        } else {
            Log.debug(TAG, "eventId < -2 || eventId > 0");
        }

        Resources r = getResources();
        if (r.getBoolean(R.bool.agenda_show_event_info_full_screen)
                || r.getBoolean(R.bool.show_event_info_full_screen)) {
            // If the screen has enough space, create the event info fragment to show
            ViewStub stub = (ViewStub) findViewById(R.id.main_frame_view_stub);
            if (stub != null) {
                stub.inflate();
            }
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            }
            // then create fragment here
            createEventInfoFragment(eventId);
        } else {
            // launch and finish
            CalendarController.getInstance(this).launchViewEvent(eventId, mStartMillis, mEndMillis, mAttendeeResponse);
            // Drops this activity's CalendarController instance before finishing, since the event
            // is now shown elsewhere.
            CalendarController.removeInstance(EventInfoActivity.this);
            EventInfoActivity.this.finish();
        }
    }

    /**
     * Removes any fragment already under the tag, builds the bean from the fields captured by
     * initData, and replaces main_frame with the new fragment under the same tag so the next call
     * can find it. If the activity is finishing or destroyed, the transaction is never committed.
     */
    private void createEventInfoFragment(long eventId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fg = getFragmentManager().findFragmentByTag(EVENT_INFO_FRAGMENT_TAG);
        if (fg != null) {
            //If back to this page, remove fragment
            ft.remove(fg);
        }

        BaseEventInfoFragment.EventInfoViewBean compatibleBean = new BaseEventInfoFragment.EventInfoViewBean(
                eventId, mImportantEventTitle, mStartMillis, mEndMillis, mAttendeeResponse);
        mFragment = mIsCanEdit ? new EventInfoFragment(this, compatibleBean, false, 0)
                : new CompatibleEventInfoFragment(this, compatibleBean, false, 0);
        if (isDestroyed() || isFinishing()) {
            Log.error(TAG, "createEventInfoFragment() activity is not exits");
            return;
        }
        ft.replace(R.id.main_frame, mFragment, EVENT_INFO_FRAGMENT_TAG);
        //throw IllegalStateException if device in monkey test
        try {
            if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                Log.warning(TAG, "It's fast execute on monkey testing in initLayoutByEventId");
            }
            Log.info(TAG, "in initLayoutByEventId EventinfoActivity=");
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.warning(TAG, "initLayoutByEventId has illegal states exception");
        }
    }

    private void initHolidayEvent() {
        // call holiday layout
        ViewStub holidayStub = (ViewStub) findViewById(R.id.holiday_info_view_stub);
        // The holiday stub exists only until its first inflate, so a second holiday result, or one
        // arriving while finishing, returns here.
        if (holidayStub == null || isFinishing()) {
            Log.warning(TAG, "ViewStub is null or Activity is finishing");
            return;
        }
        holidayStub.inflate();
        // getData must run before initHolidayEventViews, which shows mHolidayName and
        // mHolidayTime.
        getData(mIcicle);
        initHolidayEventViews();
    }

    /**
     * Name and day come from, in order: the saved bundle, CalendarController's saved data (cleared
     * after reading, so it is used once), and, if the name is still null or empty, the intent
     * extras. Start and end are the same instant, so the formatted range is a single date.
     */
    private void getData(Bundle savedInstanceState) {
        StringBuilder sb = new StringBuilder(EVENT_DATA_STRING_LENGTH);
        sb.setLength(0);
        Intent intent = null;
        if (savedInstanceState != null) {
            mHolidayName = BundleUtils.getString(savedInstanceState, "key_holiday_name");
            mHolidayJulianDay = BundleUtils.getInt(savedInstanceState, "key_holiday_time", 0);
        } else if (CalendarController.hasSaveData()) {
            mHolidayName = CalendarController.getSaveData().getHolidayName();
            mHolidayJulianDay = CalendarController.getSaveData().getStartDay();
            CalendarController.getSaveData().cleanAll();
        }

        if (mHolidayName == null || "".equals(mHolidayName)) {
            intent = getIntent();
            if (intent != null) {
                mHolidayName = IntentUtils.getStringExtra(intent, "key_holiday_name");
                mHolidayJulianDay = IntentUtils.getIntExtra(intent, "key_holiday_time", 0);
            }
        }

        long startTime = getMillsFromJulianDay(mHolidayJulianDay);
        long endTime = startTime;
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        mHolidayTime = CustomDateUtils.formatDateRange(getApplicationContext(), formatter,
                startTime, endTime, 26,
                Utils.getTimeZone(this, null)).toString();
    }

    /**
     * Sets the Julian day in the calendar time zone and returns the normalized time as millis.
     */
    private long getMillsFromJulianDay(int julianDay) {
        CustTime time = new CustTime(Utils.getTimeZone(this, null));
        time.setJulianDay(julianDay);
        return time.normalize(true);
    }

    /**
     * Any hosted event fragment has its menu items hidden and is marked as holiday info before the
     * holiday text is filled in.
     */
    private void initHolidayEventViews() {
        if (mFragment != null) {
            if (mFragment instanceof EventInfoFragment) {
                ((EventInfoFragment) mFragment).setMenuItemVisible(false, false, false);
            }
            mFragment.setHolidayInfo(true);
        }
        mHolidayView = findViewById(R.id.holiday_info);
        mHolidayNameTxt = (TextView) findViewById(R.id.holiday_info_name);
        mHolidayWhenTxt = (TextView) findViewById(R.id.holiday_info_when);
        mHolidayNameTxt.setText(mHolidayName);
        mHolidayWhenTxt.setText(mHolidayTime);

        // In landscape the notch padding is applied at once; the insets listener below applies
        // notch and curved padding again on every insets change.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(this, mHolidayView);
        }
        mHolidayView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                CurvedScreenInternal.initCurvedPadding(insets);
                CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(EventInfoActivity.this, mHolidayView);
                CurvedScreenInternal.setSinglePaddingOnCurved(EventInfoActivity.this, mContentView);
                return insets;
            }
        });

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(getResources().getString(R.string.agenda_view_new));
        }

    }

    /**
     * These keys match the ones getData reads from mIcicle, so a recreated activity can restore
     * the holiday.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_holiday_name", mHolidayName);
        outState.putInt("key_holiday_time", mHolidayJulianDay);
    }

    /**
     * These two exceptions are logged and the key counts as handled, so it goes no further.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            return super.dispatchKeyEvent(event);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "Can't find the activity");
        } catch (IndexOutOfBoundsException e) {
            Log.error(TAG, "activity has out of bounds");
        }
        return true;

    }

    /**
     * super.onBackPressed runs first. If the intent has widget_view_event, the task goes to the
     * home screen only when com.android.calendar.widget is also set. If it lacks
     * widget_view_event, the method returns here. If the intent is null, isFaTarget alone decides.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent comeIntent = getIntent();
        boolean comeFromWigetFlag = false;
        if (comeIntent != null) {
            comeFromWigetFlag = IntentUtils.getBooleanExtra(comeIntent, "widget_view_event", false);
            if (!comeFromWigetFlag) {
                // not a widget case
                return;
            }
            comeFromWigetFlag = IntentUtils.getBooleanExtra(comeIntent,
                    "com.android.calendar.widget", false);
        }

        if (comeFromWigetFlag || this.isFaTarget) {
            // stop and go to desktop
            moveTaskToBack(true);
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            Utils.safeStartActivity(this, homeIntent, TAG);
        }
    }

    /**
     * setIntent makes later getIntent calls, including the dialog's click handler, see the new
     * intent; initAll then rebuilds with the new extras as its state bundle.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // new data in intent,should refresh the view
        super.onNewIntent(intent);
        if (intent == null) {
            Log.warning(TAG, "onNewIntent intent is null");
            return;
        }
        this.setIntent(intent);
        initAll(intent.getExtras());

    }

    /**
     * When opened with "EventInfoActivity" as the value, the arrow just returns to the caller;
     * otherwise it opens AllInOneActivity and finishes this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Click left Arrow,Back to All in one Activity
            if (!TextUtils.isEmpty(mActivityValue) && "EventInfoActivity".equals(mActivityValue)) {
                finish();
                return true;
            }

            Intent intent = new Intent(this, AllInOneActivity.class);
            Utils.safeStartActivity(this, intent, TAG);
            ActivityEx.overrideTransition(this, 2);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reapplies curved padding, clears fullscreen on a fold screen in full display, and resizes
     * the column layout for the new screen size before calling super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        invalidateOptionsMenu();
        UiUtils.updateStatusBar(this);

        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mContentView);

        if (FoldScreenUtil.isFoldScreen()) {
            if (FoldScreenUtil.isFullDisplay()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        initHwColumnLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // request code 1: calendar permissions, 5: contacts permissions
        switch (requestCode) {
            // A denied calendar permission finishes the activity; a granted one reloads the
            // fragment's events and refreshes the menu.
            case 1:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mFragment != null) {
                        // event insert or update case, we need to reload the event
                        mFragment.reloadEvents();
                        invalidateOptionsMenu();
                    }
                } else {
                    EventInfoActivity.this.finish();
                    Log.warning(TAG, "onRequestPermissionsResult no granted permissions PERMISSIONS_REQUEST_CALENDAR.");
                }
                break;
            // A granted contacts permission shows contact info in the fragment; a denial only
            // logs.
            case 5:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mFragment != null) {
                        mFragment.showContactsInfo();
                    }
                } else {
                    Log.warning(TAG, "onRequestPermissionsResult no granted permissions PERMISSIONS_REQUEST_CONTACTS.");
                }
                break;
            default:
                Log.info(TAG, "onRequestPermissionsResult : default case!");

        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Adds the event info title to the event text before the default population.
        event.getText().add(mEventInfoForCvaa);
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Null when the layout has no toolbar or initAll returned before intToolBar.
     */
    public HwToolbar getToolbar() {
        return this.mHwToolbar;
    }

}
