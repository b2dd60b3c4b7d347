/*
 * Keeps one main fragment in R.id.main_frame, picked by view type, and changes it when the shared
 * CalendarController delivers a GO_TO event whose view type differs from the one shown. The first
 * time and view come from the saved state, or else from the intent with the stored start-view
 * preference as fallback. setMainPane writes each chosen view back to that preference. A search
 * swaps an agenda into the same frame and remembers mViewBeforeSearch, which
 * restoreViewAfterSearch puts back. The content observer and a granted permission both send
 * EVENTS_CHANGED through the controller, and onDestroy undoes what onCreate registered.
 */
package com.android.calendar;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.CalendarController.EventType;
import com.android.calendar.CalendarController.ViewType;
import com.android.calendar.agenda.AgendaContainerFragment;
import com.android.calendar.agenda.ISearchAgenda;
import com.android.calendar.day.DayContainerFragment;
import com.android.calendar.month.MonthFragment;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.PermissionUtils;
import com.android.calendar.year.YearByMonthFragment;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.calendar.ProviderChangeListenerTask;
import com.huawei.calendar.archive.CloudArchiveUtil;
import com.huawei.calendar.fa.targetpage.BaseFaTargetActivity;
import com.huawei.calendar.print.DrawPrintView;
import com.huawei.calendar.print.PrintHelper;
import com.huawei.calendar.print.PrintUtil;
import com.huawei.calendar.utils.ActionbarSearchControl;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;
import com.huawei.cust.HwCustUtils;

import huawei.android.widget.HwToolbar;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The launcher screen. It hosts the year, month, week, day and agenda views and switches between
 * them on the controller's go-to events and the toolbar's view items. It opens the day, view or
 * event that an intent names, and offers today, new event, search and settings.
 */
public class AllInOneActivity extends BaseFaTargetActivity implements CalendarController.EventHandler,
        ActionbarSearchControl.SearchImpl, PrintUtil.ExecutePrintCallback {
    private static final String TAG = "AllInOneActivity";

    /**
     * parseViewType turns only the values "MONTH" and "AGENDA" of this extra into a view.
     */
    private static final String EXTRA_VIEW = "VIEW";
    private static final String EXTRA_BEGIN_TIME = "beginTime";
    private static final String EXTRA_END_TIME = "endTime";
    private static final String EXTRA_ATTENDEE_STATUS = "attendeeStatus";
    /**
     * The saved-state keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String BUNDLE_KEY_RESTORE_TIME = "key_restore_time";
    private static final String BUNDLE_KEY_RESTORE_VIEW = "key_restore_view";
    private static final String KEY_ALLOW_SUBSCRIPTION = "allow_subscription_to_network";

    /**
     * The view type of the year view, beside the controller's view types.
     */
    private static final int VIEW_YEAR = 6;

    /**
     * The activity is registered as first handler under this key, and each main fragment under
     * R.id.main_frame, so both receive events and onDestroy deregisters both.
     */
    private static final int HANDLER_KEY = 0;
    /**
     * Sets the span of the week fragment and the length of mEventInDayView.
     */
    private static final int DAYS_PER_WEEK = 7;
    /**
     * createEvent rounds the start of a new event to this minute or to the next full hour.
     */
    private static final int HALF_HOUR_MINUTES = 30;
    /**
     * onRequestPermissionsResult matches this code before refreshing the views.
     */
    private static final int REQUEST_CODE_CALENDAR_PERMISSIONS = 1;
    private static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    /**
     * Bound to the looper of the thread that builds the activity. It delivers the observer's
     * callbacks and is passed to printing and to mHwCust, and onDestroy clears its messages.
     */
    private final Handler mHandler = new Handler();

    /**
     * Tells the views when the calendar provider's data changes: the month and week views through
     * the controller, the agenda through ProviderChangeListenerTask with the changed table.
     */
    private final ContentObserver mProviderObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            List<String> path = uri == null ? null : uri.getPathSegments();
            boolean isCalendars = path != null && !path.isEmpty() && "calendars".equals(path.get(0));
            ProviderChangeListenerTask.getInstance().fireMessage(isCalendars ? "Calendars" : "Events");
            eventsChanged();
        }
    };

    /**
     * A per-activity instance that onDestroy removes again.
     */
    private CalendarController mController;

    private HwCustAllInOneActivity mHwCust;

    private ActionbarSearchControl mSearchControl;

    /**
     * The fragment last put in main_frame. During a search it is the search agenda.
     */
    private Fragment mMainFragment;

    /**
     * The view of the last setMainPane call. startSearch leaves it unchanged, so during a search
     * it still names the view from before the search.
     */
    private int mCurrentView;

    /**
     * The view shown before a search began; the search's agenda replaces it until the search ends.
     */
    private int mViewBeforeSearch;

    /**
     * True from startSearch until restoreViewAfterSearch. While it is set, the menu hides today
     * and the view items, and title updates are ignored.
     */
    private boolean mIsSearchPaneShown;

    /**
     * The last text that search() received. It is reset to null when a search starts and when it
     * ends.
     */
    private String mSearchText;

    /**
     * setMainPane sets this to false only for the first pane of this activity instance. It is true
     * once a fragment was already shown.
     */
    private boolean mIsGotoOtherView;

    /**
     * True after createEvent until the next goToView.
     */
    private boolean mIsAddEventFlag;

    private boolean mIsShowTodayBt;

    /**
     * Per weekday of the shown week whether it has events; the week header reads and writes it.
     */
    private boolean[] mEventInDayView = new boolean[DAYS_PER_WEEK];

    /**
     * Null until onCreateOptionsMenu runs, which is why showSearchButtonOnActionbar checks it.
     */
    private MenuItem mSearchItem;

    private View mAddButton;

    /**
     * The layout's own end margin. setFloatBtPositionInLand adds to this base, so repeated calls
     * never add up.
     */
    private int mAddButtonMarginEnd;

    @Override
    protected void onCreate(Bundle icicle) {
        // Without a title, so the tool bar can be the action bar.
        Utils.setActivityFeature(this, getWindow());
        Utils.setNavigationColor(this, getWindow(), true);
        super.onCreate(icicle);
        // When the activity is already finishing after super.onCreate, nothing else is set up and
        // mController stays null. onDestroy checks for that.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.all_in_one);
        HwToolbar toolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        setActionBar(toolbar);
        mController = CalendarController.getInstance(this);
        mHwCust = (HwCustAllInOneActivity) HwCustUtils.createObj(HwCustAllInOneActivity.class);
        mSearchControl = new ActionbarSearchControl(this, this);
        mAddButton = findViewById(R.id.add_event_button);
        mAddButton.setOnClickListener(view -> createEvent());
        // The margin is read only from margin layout params. Otherwise it stays 0, and
        // setFloatBtPositionInLand returns early for the same reason.
        if (mAddButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            mAddButtonMarginEnd = ((ViewGroup.MarginLayoutParams) mAddButton.getLayoutParams()).getMarginEnd();
        }
        CalendarNotchUtils.setFloatButtonPaddingListener(getWindow(), this);

        Intent intent = getIntent();
        long timeMillis;
        int viewType;
        // Saved state takes precedence over the intent, so a recreated activity keeps its time and
        // view. Missing keys give now and MONTH.
        if (icicle != null) {
            timeMillis = icicle.getLong(BUNDLE_KEY_RESTORE_TIME, System.currentTimeMillis());
            viewType = icicle.getInt(BUNDLE_KEY_RESTORE_VIEW, ViewType.MONTH);
        } else {
            timeMillis = parseViewTime(intent);
            viewType = parseViewType(intent, Utils.getSharedPreference(this,
                    GeneralPreferences.KEY_START_VIEW, GeneralPreferences.DEFAULT_START_VIEW));
        }
        // The controller's time is set before anything reads it. goToView, startSearch and
        // createEvent all start from this time.
        mController.setTime(timeMillis);
        mController.registerFirstEventHandler(HANDLER_KEY, this);
        setMainPane(viewType, timeMillis);
        PrintUtil.addPrintCallback(this);
        getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true, mProviderObserver);
        // Only a fresh start opens the intent's event. A recreated activity does not open it
        // again.
        if (icicle == null) {
            viewEventFromIntent(intent);
        }
        if (SubscriptionServiceImpl.getInstance().isNeedInitSubscriptionServiceByKey(this,
                KEY_ALLOW_SUBSCRIPTION)) {
            SubscriptionServiceImpl.getInstance().initSubscriptionService(this);
        }
        CloudArchiveUtil.checkShowArchiveDialog(this, true);
        // Only the permissions not yet granted are requested, and none when all are held.
        String[] permissions = CompatUtils.getNeedPermissions(this, CALENDAR_PERMISSIONS);
        if (permissions.length > 0) {
            CompatUtils.getPermissionsBySystem(this, permissions, REQUEST_CODE_CALENDAR_PERMISSIONS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A card's intent is rebuilt into a plain one and set as the activity's intent.
        dealFaClickIntent(intent);
        // Read again because dealFaClickIntent may have set a rebuilt intent.
        Intent newIntent = getIntent();
        // The search ends first, so the pre-search view is back before the GO_TO arrives.
        if (mIsSearchPaneShown) {
            exitSearch();
        }
        long timeMillis = parseViewTime(newIntent);
        CustTime time = new CustTime(Utils.getTimeZone(this, null));
        time.set(timeMillis);
        // Without a VIEW extra the view type is mCurrentView, so handleEvent keeps the pane, and
        // only the time is sent through the controller.
        mController.sendEvent(this, EventType.GO_TO, time, null, -1L,
                parseViewType(newIntent, mCurrentView));
        viewEventFromIntent(newIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refreshes the views only when the calendar permissions were granted.
        if (requestCode == REQUEST_CODE_CALENDAR_PERMISSIONS && PermissionUtils.hasGrantPermissions(grantResults)) {
            eventsChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHwCust != null) {
            mHwCust.dismissCalendarStyleDialog(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(BUNDLE_KEY_RESTORE_TIME, mController.getTime());
        // During a search the pre-search view is saved, so a recreated activity never opens on the
        // search agenda.
        outState.putInt(BUNDLE_KEY_RESTORE_VIEW, mIsSearchPaneShown ? mViewBeforeSearch : mCurrentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations of onCreate: print callback, observer, pending messages, both
        // controller handlers and the controller instance.
        PrintUtil.removePrintCallback(this);
        getContentResolver().unregisterContentObserver(mProviderObserver);
        mHandler.removeCallbacksAndMessages(null);
        if (mController != null) {
            mController.deregisterEventHandler(HANDLER_KEY);
            mController.deregisterEventHandler(R.id.main_frame);
            CalendarController.removeInstance(this);
            SubscriptionServiceImpl.getInstance().destroySubscriptionService(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back during a search only ends the search and stays in the activity.
        if (mIsSearchPaneShown) {
            exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.all_in_one_title_bar, menu);
        mSearchItem = menu.findItem(R.id.search_btn);
        mHwCust.addCustomCalendarMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isInSearch = mIsSearchPaneShown;
        // The today item needs both the last UPDATE_TODAY_BUTTON request and no search. The view
        // group is hidden for the whole search.
        menu.findItem(R.id.action_today).setVisible(mIsShowTodayBt && !isInSearch);
        menu.setGroupVisible(R.id.group_views, !isInSearch);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // mHwCust gets each item first. When it returns true, the switch is skipped.
        if (mHwCust.handleCustomCalendarStyle(this, itemId, mController, mHandler)) {
            return true;
        }
        switch (itemId) {
            case android.R.id.home:
                // Home acts as back, so inside a search it ends the search.
                onBackPressed();
                return true;
            case R.id.action_today:
                goToToday();
                return true;
            case R.id.search_btn:
                startSearch();
                return true;
            case R.id.action_settings:
                Utils.safeStartActivity(this, new Intent(this, CalendarSettingsActivity.class), TAG);
                return true;
            case R.id.action_year_view:
                // Each view item goes through a GO_TO event, and handleEvent then calls
                // setMainPane with the type.
                goToView(VIEW_YEAR);
                return true;
            case R.id.action_month_view:
                goToView(ViewType.MONTH);
                return true;
            case R.id.action_week_view:
                goToView(ViewType.WEEK);
                return true;
            case R.id.action_day_view:
                goToView(ViewType.DAY);
                return true;
            case R.id.action_agenda_view:
                goToView(ViewType.AGENDA);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A print request from the print service: renders the shown week, or else the selected day,
     * into images that the service hands back.
     */
    @Override
    public void doPrintOperate() {
        // Every view other than week prints in day mode at the controller's time.
        int printMode = mCurrentView == ViewType.WEEK ? PrintUtil.PRINT_WEEK_VIEW : PrintUtil.PRINT_DAY_VIEW;
        DrawPrintView drawPrintView = new DrawPrintView(this, mController.getTime());
        PrintHelper.getInstance().processPrint(this, mHandler, drawPrintView, true, printMode);
    }

    @Override
    public long getSupportedEventTypes() {
        // The bit mask of event types the controller hands to handleEvent.
        return EventType.GO_TO | EventType.UPDATE_TITLE | EventType.UPDATE_TODAY_BUTTON
                | EventType.UPDATE_SUBTITLE;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventTypeEquals(EventType.GO_TO)) {
            int viewType = event.getViewType();
            // CURRENT or the view already shown keeps the fragment, so for example goToToday never
            // replaces the pane.
            if (viewType != ViewType.CURRENT && viewType != mCurrentView) {
                // A selected time, when present, takes precedence over the start time.
                CustTime time = event.hasSelectedTime() ? event.getSelectedTime() : event.getStartTime();
                setMainPane(viewType, time.toMillis(false));
            }
        } else if (event.eventTypeEquals(EventType.UPDATE_TITLE | EventType.UPDATE_SUBTITLE)) {
            // Title updates are ignored during a search.
            if (!mIsSearchPaneShown && getActionBar() != null) {
                getActionBar().setTitle(formatTitle(event));
            }
        } else if (event.eventTypeEquals(EventType.UPDATE_TODAY_BUTTON)) {
            // The menu is rebuilt only when the request changes.
            if (mIsShowTodayBt != event.isNeedShowTodayBt()) {
                mIsShowTodayBt = event.isNeedShowTodayBt();
                invalidateOptionsMenu();
            }
        } else {
            Log.debug(TAG, "handleEvent: unhandled type " + event.getEventType());
        }
    }

    @Override
    public void eventsChanged() {
        // Sent with ViewType.CURRENT, so no pane changes, and the receiving handlers refresh their
        // data.
        mController.sendEvent(this, EventType.EVENTS_CHANGED, null, null, -1L, ViewType.CURRENT);
    }

    @Override
    public void search(String searchText) {
        mSearchText = searchText;
        // The text is passed on only when the main fragment implements ISearchAgenda. It is kept
        // for getSearchText either way.
        if (mMainFragment instanceof ISearchAgenda) {
            ((ISearchAgenda) mMainFragment).search(searchText);
        }
    }

    @Override
    public void showSearchButtonOnActionbar(boolean isShow) {
        if (mSearchItem != null) {
            mSearchItem.setVisible(isShow);
        }
        // The search bar was closed, also by a tap on the cover.
        if (isShow) {
            // restoreViewAfterSearch returns at once when no search is shown, so reaching it here
            // and from exitSearch restores the view once.
            restoreViewAfterSearch();
        }
    }

    /**
     * Moves the floating add button clear of the notch in landscape.
     *
     * @param isNeedChange whether the notch is on the button's side
     */
    public void setFloatBtPositionInLand(boolean isNeedChange) {
        if (mAddButton == null || !(mAddButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAddButton.getLayoutParams();
        // The end margin is the saved margin, plus the notch size's second element when needed.
        params.setMarginEnd(mAddButtonMarginEnd + (isNeedChange ? HwNotchSizeUtil.getNotchSize()[1] : 0));
        mAddButton.setLayoutParams(params);
    }

    public String getSearchText() {
        return mSearchText;
    }

    public boolean isGotoOtherView() {
        return mIsGotoOtherView;
    }

    public void setGotoOtherView(boolean isGotoOtherView) {
        mIsGotoOtherView = isGotoOtherView;
    }

    public boolean isAddEventFlag() {
        return mIsAddEventFlag;
    }

    /**
     * Returns the field itself, so writes through the result change this activity's array.
     */
    public boolean[] getEventInDayView() {
        return mEventInDayView;
    }

    /**
     * Replaces the array without a length check. Readers expect DAYS_PER_WEEK entries.
     */
    public void setEventInDayView(boolean[] eventInDayView) {
        mEventInDayView = eventInDayView;
    }

    /**
     * The title of an update-title event: its time formatted with the DateUtils flags in its
     * extra. Flags that name the year alone (the year view) give only the year.
     */
    private String formatTitle(CalendarController.EventInfo event) {
        long start = event.getStartTime().toMillis(false);
        // Without an end time the range is one instant, which is formatted as a single date.
        long end = event.hasEndTime() ? event.getEndTime().toMillis(false) : start;
        // The DateUtils flags travel in the event's extra long and are cut to int here.
        int flags = (int) event.getExtraLong();
        // Only flags exactly equal to FORMAT_SHOW_YEAR take this path. Any further bit goes to
        // formatDateRange.
        if (flags == DateUtils.FORMAT_SHOW_YEAR) {
            SimpleDateFormat yearFormat = new SimpleDateFormat(
                    DateFormat.getBestDateTimePattern(Locale.getDefault(), "y"), Locale.getDefault());
            // The calendar's time zone is used rather than the device's, so a time near midnight
            // on 31 December shows the year of that zone.
            yearFormat.setTimeZone(TimeZone.getTimeZone(Utils.getTimeZone(this, null)));
            return yearFormat.format(start);
        }
        return Utils.formatDateRange(this, start, end, flags);
    }

    /**
     * Replaces the main pane with the fragment of the view type, at the time, and makes it the
     * controller's handler for the pane.
     */
    private void setMainPane(int viewType, long timeMillis) {
        Fragment fragment;
        int newView = viewType;
        switch (viewType) {
            case VIEW_YEAR:
                fragment = new YearByMonthFragment(timeMillis);
                break;
            case ViewType.AGENDA:
                fragment = new AgendaContainerFragment(timeMillis, false, false);
                break;
            case ViewType.DAY:
                fragment = DayContainerFragment.newInstance(timeMillis, 1, false);
                break;
            case ViewType.WEEK:
                fragment = DayFragment.newInstance(timeMillis, DAYS_PER_WEEK, false);
                break;
            // Any other type, MONTH included, gives the month view. newView records that, so a
            // stored preference of 99 shows month and saves MONTH.
            default:
                newView = ViewType.MONTH;
                fragment = new MonthFragment(timeMillis);
                break;
        }
        // Must be read before replaceMainFragment overwrites mMainFragment.
        mIsGotoOtherView = mMainFragment != null;
        replaceMainFragment(fragment);
        mCurrentView = newView;
        // onCreate reads this preference, so the next fresh start without a VIEW extra opens this
        // view.
        Utils.setSharedPreference(this, GeneralPreferences.KEY_START_VIEW, newView);
        invalidateOptionsMenu();
    }

    private void replaceMainFragment(Fragment fragment) {
        mMainFragment = fragment;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame, fragment);
        // Allowing state loss lets a swap after onSaveInstanceState, such as one from onNewIntent,
        // go through without throwing.
        transaction.commitAllowingStateLoss();
        // Each fragment put here must implement CalendarController.EventHandler, or the cast
        // throws. The key is the same each time.
        mController.registerEventHandler(R.id.main_frame, (CalendarController.EventHandler) fragment);
    }

    private void goToView(int viewType) {
        mIsAddEventFlag = false;
        Utils.subTabSharedPreferences(this, true);
        CustTime time = new CustTime(Utils.getTimeZone(this, null));
        // The controller's current time is kept, so only the view changes.
        time.set(mController.getTime());
        mController.sendEvent(this, EventType.GO_TO, time, null, -1L, viewType);
    }

    private void goToToday() {
        CustTime today = new CustTime(Utils.getTimeZone(this, null));
        today.setToNow();
        // ViewType.CURRENT keeps the shown pane, with today as both start and selected time.
        mController.sendEvent(this, EventType.GO_TO, today, null, today, -1L,
                ViewType.CURRENT, 0L, null, null, true);
    }

    /**
     * Searches the events in an agenda that replaces the main pane until the search ends.
     */
    private void startSearch() {
        // The view is saved before the agenda replaces the pane. mCurrentView is left unchanged.
        mViewBeforeSearch = mCurrentView;
        mSearchText = null;
        mIsSearchPaneShown = true;
        replaceMainFragment(new AgendaContainerFragment(mController.getTime(), true, true));
        mSearchControl.onSearchButtonClick();
        invalidateOptionsMenu();
    }

    private void exitSearch() {
        mSearchControl.exitSearch();
        restoreViewAfterSearch();
    }

    private void restoreViewAfterSearch() {
        // Returning when no search is shown makes repeated calls harmless.
        if (!mIsSearchPaneShown) {
            return;
        }
        mIsSearchPaneShown = false;
        mSearchText = null;
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // The pre-search view is rebuilt at the controller's current time, which may have moved
        // during the search.
        setMainPane(mViewBeforeSearch, mController.getTime());
    }

    /**
     * Opens the editor for a new event on the shown day, at the next half hour.
     */
    private void createEvent() {
        mIsAddEventFlag = true;
        String timeZone = Utils.getTimeZone(this, null);
        CustTime now = new CustTime(timeZone);
        now.setToNow();
        CustTime start = new CustTime(timeZone);
        start.set(mController.getTime());
        // The date comes from the controller and the time of day from now. For example, 10:40
        // gives 11:00, 10:20 gives 10:30, and 10:30 exactly stays 10:30.
        start.setHour(now.getHour());
        start.setMinute(now.getMinute() > HALF_HOUR_MINUTES ? 0 : HALF_HOUR_MINUTES);
        if (now.getMinute() > HALF_HOUR_MINUTES) {
            start.setHour(now.getHour() + 1);
        }
        start.setSecond(0);
        // Needed when the hour becomes 24: at 23:45 the start rolls over to 00:00 of the next day.
        start.normalize(true);
        SimpleEvent simpleEvent = new SimpleEvent();
        // An id of -1 and a select time of -1 mark a new event with no existing row.
        simpleEvent.setId(-1L);
        simpleEvent.setSelectMillis(-1L);
        CalendarController.EventInfo eventInfo = mController.handleInfo(EventType.CREATE_EVENT, simpleEvent,
                start.toMillis(false), 0L);
        mController.sendEventRelatedEvent(this, eventInfo, ViewType.CURRENT, 0);
        CalendarReporter.reportEnterInNewEvent();
    }

    /**
     * The time an intent opens at: a content://com.android.calendar/time/millis uri, else its
     * beginTime extra, else now.
     */
    private long parseViewTime(Intent intent) {
        long millis = 0L;
        if (intent != null) {
            Uri data = intent.getData();
            // Only a path of exactly two segments with "time" first counts. For example,
            // .../time/86400000 gives 86400000.
            if (data != null && data.isHierarchical()) {
                List<String> path = data.getPathSegments();
                if (path.size() == 2 && "time".equals(path.get(0))) {
                    millis = Utils.stringToLong(path.get(1));
                }
            }
            // The extra is tried only when the uri gave no positive value.
            if (millis <= 0) {
                millis = IntentUtils.getLongExtra(intent, EXTRA_BEGIN_TIME, 0L);
            }
        }
        // Zero or a negative value means now.
        return millis > 0 ? millis : System.currentTimeMillis();
    }

    /**
     * The view an intent's VIEW extra names (MONTH or AGENDA), else the default.
     */
    private int parseViewType(Intent intent, int defaultView) {
        String view = intent == null ? null : IntentUtils.getStringExtra(intent, EXTRA_VIEW);
        // The match is exact and case-sensitive: "month" falls to the default, and day or week
        // cannot be chosen this way.
        if ("MONTH".equals(view)) {
            return ViewType.MONTH;
        } else if ("AGENDA".equals(view)) {
            return ViewType.AGENDA;
        } else {
            return defaultView;
        }
    }

    /**
     * Shows the event of a content://com.android.calendar/events/id uri, at the instance that the
     * beginTime and endTime extras give.
     */
    private void viewEventFromIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !data.isHierarchical()) {
            return;
        }
        List<String> path = data.getPathSegments();
        if (path.size() != 2 || !"events".equals(path.get(0))) {
            return;
        }
        long eventId = Utils.stringToLong(path.get(1));
        if (eventId <= 0) {
            return;
        }
        String timeZone = Utils.getTimeZone(this, null);
        CustTime start = new CustTime(timeZone);
        // A missing extra sets the time to 0 millis.
        start.set(IntentUtils.getLongExtra(intent, EXTRA_BEGIN_TIME, 0L));
        CustTime end = new CustTime(timeZone);
        end.set(IntentUtils.getLongExtra(intent, EXTRA_END_TIME, 0L));
        // The attendee status, 0 when absent, is packed into the extra long together with false.
        int response = IntentUtils.getIntExtra(intent, EXTRA_ATTENDEE_STATUS, 0);
        mController.sendEvent(this, EventType.VIEW_EVENT, start, end, start, eventId,
                ViewType.CURRENT,
                CalendarController.EventInfo.buildViewExtraLong(response, false), null, null);
    }
}
