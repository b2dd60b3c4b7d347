/*
 * Shows the calendar's agenda as a paged list of events, loaded by AgendaListAdapter around a
 * target Julian day, which reports back through onQueryComplete. The fragment reacts to
 * CalendarController events (go-to, search, refresh) and to provider changes. Typed search text
 * and provider changes are debounced through a Handler that holds the fragment by WeakReference,
 * so a burst of changes ends in a single reload. mTime holds the selected time and follows time
 * zone changes; mLastHandledEventTime records the last time set by a go-to or an item click and is
 * saved across recreation. In column mode, clicks and query results open event details in the
 * parent AgendaContainerFragment instead of going through the controller. onAttach must run first,
 * because it sets mActivity and the scroll listener that onCreate and onCreateView use; onDestroy
 * clears messages and listeners and releases the adapter.
 */
package com.android.calendar.agenda;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarController.EventHandler;
import com.android.calendar.CalendarController.EventInfo;
import com.android.calendar.CalendarController.EventType;
import com.android.calendar.CalendarReporter;
import com.android.calendar.CalendarUtils.TimeZoneUtils;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.event.EventViewUtils;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.PermissionUtils;
import com.android.calendar.util.RollBackUtils;
import com.android.calendar.util.SearchViewWrapper;
import com.huawei.calendar.ProviderChangeListenerTask;
import com.huawei.calendar.compatible.DataCompatHandler;
import com.huawei.calendar.customaccount.AgendaStrategy;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.CommonUtils;
import com.huawei.calendar.utils.HiCloudUtils;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import java.lang.ref.WeakReference;
import java.util.Optional;

/**
 * This is the fragment for the agenda event.
 */
public class AgendaFragment extends Fragment
        implements EventHandler, CalendarController.EventDragHandler,
        OnItemClickListener, OnItemLongClickListener,
        AgendaListAdapter.OnQueryCompleteListener, ISearchAgenda, ISubAnimateCallback,
        ProviderChangeListenerTask.ProviderChangeListener {
    /**
     * The current class name.
     */
    private static final String TAG = "AgendaFragment";

    /**
     * This member represents the view.
     */
    private View mView;

    /**
     * This member represents the list view.
     */
    private AgendaListView mAgendaListView;

    /**
     * This member represents the activity.
     */
    private Activity mActivity;

    /**
     * This member represents whether current Fragment is attached to the Activity.
     */
    private boolean mIsAttachToActivity = false;

    /**
     * This member represents the controller.
     */
    private CalendarController mController;

    /**
     * This member represents the adapter.
     */
    private AgendaListAdapter mAdapter; // the adapter.


    /**
     * This member represents the handler of search.
     */
    private AgendaSearchHander mHandler;

    /**
     * This attribute represents the settings of is search will the events.
     */
    private boolean mIsWillSearch = false;

    /**
     * The message what.
     */
    private static final int MSG_SEARCH_AGENDA = 1001;

    /**
     * The message what.
     */
    private static final int MSG_PROVIDER_CHANGE = 1002;

    /**
     * The message what for refresh event info.
     */
    private static final int MSG_REFRESH_EVENTINFO = 1003;

    /**
     * Table name for Calendars table.
     */
    private static final String TABLE_NAME_CALENDAR = "Calendars";

    /**
     * Indicates whether back key is pressed so no data load.
     */
    private boolean mIsBackKeyPressed = false;
    /**
     * The current time zone.
     */
    private String mTimeZone;

    /**
     * This member represents the time of picker.
     */
    private final CustTime mTime;

    /**
     * This member represents the last event id which shown in the time pane.
     */
    private long mLastShownEventId = -1;

    private RelativeLayout mAgendaEventContent;

    /**
     * Container of the list; onCreateView clips its corners with a 16dp top radius and a 12dp
     * bottom radius.
     */
    private FrameLayout mAgendaEvents;

    // search the text
    private String mSearchText = "";
    // query the day of start.
    private int mQueryStartDay = 0;
    // query the day of end.
    private int mQueryEndDay = 0;
    // the bundle key that restore time.
    private static final String BUNDLE_KEY_RESTORE_TIME = "key_restore_time";

    /**
     * Fixed at construction; when true, getSupportedEventTypes adds SEARCH so that controller
     * search events reach search(CustTime).
     */
    private boolean mIsUseForSearchActivity = false;

    /**
     * Set to true by refreshEventInfo after a provider or account change and passed to
     * showEventInfoFragment by initEventInfoFg; onQueryComplete resets it to false once it has
     * shown the first event of a new result.
     */
    private boolean mIsPadForceReplace = false;

    /**
     * Created in onAttach, installed on the list in onCreateView and removed from the list in
     * onDestroy.
     */
    private MyScrollListener mMyScrollListener = null;

    /**
     * Fixed at construction; selects the no-result tip over the empty-agenda tip, sends view type
     * 7 instead of 1 with today-button updates, and makes onCreateView load the activity's current
     * search text.
     */
    private boolean mIsSearchMode = false;

    /**
     * Indicates whether OnPause() called so the fragment reload when it was resumed.
     */
    private boolean mIsOnPause = false;

    /**
     * The current month.
     */
    private int mCurrentMonth;
    /**
     * The current day.
     */
    private int mCurrentDay;

    /**
     * Debounce delay for provider changes: each change cancels the pending message and posts a new
     * one, so changes at 0, 100 and 300 ms give a single reload at 700 ms.
     */
    private static final long MSG_DELAY_TIME = 400;
    /**
     * Delay of the event-info refresh that onResume posts in column mode after the Calendars table
     * changed.
     */
    private static final long MSG_REFRESH_DELAY_TIME = 50;

    /**
     * Shared preference key read in onResume; when it is absent (default -1) and the fragment is
     * coming back from a pause, a reload is scheduled.
     */
    private static final String KEY_AGENDA_FRAGMENT_FIRST_POSITION = "firstPosition";

    /**
     * Event last opened in the detail pane; onQueryComplete clears it when the adapter shows a new
     * event first or has no last event, and getSelectEventDay returns its day, or -1 when it is
     * null.
     */
    private AgendaEventInfo mSelectEvent = null;

    /**
     * Handles taps on the "load previous" row: marks the list as preloading and calls setPreStatue
     * before asking the page loader for the previous page, so the loading row is already visible
     * while the page loads.
     */
    private View.OnClickListener mAgendaListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps generated by a monkey test run are ignored.
            if(ActivityManager.isUserAMonkey()){
                return;
            }
            mAgendaListView.setPreLoading(true);
            mAgendaListView.changePreviousStatus(true);
            setPreStatue();
            if (mAgendaListView.getPageLoader() != null) {
                mAgendaListView.getPageLoader().toLoadPreviousPage();
            }
        }
    };

    /**
     * The tip views are looked up again from mTipsLayout every time showTipsLayout runs.
     */
    private ImageView mTipsImageView;

    private TextView mTipsTextView;

    /**
     * Runs each time the list is attached to a window: re-syncs the visibility of the loading rows
     * and binds the same click listener to both the "previous more" button and the
     * previous-loading parent.
     */
    private View.OnAttachStateChangeListener mAttachStateChangeListener =
            new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    setPreStatue();
                    if (mAgendaListView.getPreviousMoreBtn() != null) {
                        mAgendaListView.getPreviousMoreBtn().setOnClickListener(mAgendaListClickListener);
                    }
                    if (mAgendaListView.getPreviousLoadingParent() != null) {
                        mAgendaListView.getPreviousLoadingParent().setOnClickListener(mAgendaListClickListener);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            };

    /**
     * Inflated lazily by showTipsLayout or hideTipsLayout, whichever runs first; from then on
     * mTipsLayout is used and the stub field keeps only a reference.
     */
    private ViewStub mTipsLayoutViewStub; // the tip layout view stub.

    private View mTipsLayout; // the tip layout

    /**
     * Row shown while a previous page is loading; setPreStatue shows it and makes the tap row
     * INVISIBLE, and reverses this when loading ends.
     */
    private RelativeLayout mPreLoadLinLay;

    /**
     * Parent fragment, cached lazily by initContainerFragment; stays null when the parent is not
     * an AgendaContainerFragment, and each user then logs an error instead of showing details.
     */
    private AgendaContainerFragment mContainerFragment;

    /**
     * Set when the Calendars table changes; onResume uses it in column mode to post
     * MSG_REFRESH_EVENTINFO, and the handler clears it after that message is handled.
     */
    private boolean mIsAccountChange = false;

    /**
     * Assigned in showTipsLayout; receives the content description of whichever empty tip is
     * shown.
     */
    private LinearLayout mAgendaEmptyLinearLayout;

    /**
     * This member indicates the event that has set the select time in the
     * goto().
     */
    private CustTime mLastHandledEventTime = null;

    /**
     * Whether the list scroll bar is shown.
     */
    private boolean isScrolled = false;

    /**
     * Scroll bar bound to the list; onScrollBarCb keeps it visible while the list reports it as
     * shown or while it is pressed.
     */
    private HwScrollbarView mAgendaListScrollbarView; // the scroll view.

    /**
     * Cloud reminder card; looked up only for a pad or phone inside AllInOneActivity, and not in a
     * hidden space. Otherwise it stays null and refreshCloudReminderCard does nothing.
     */
    private RelativeLayout mCloudReminderContent;
    private TextView mCloudReminderCancel;
    private TextView mCloudReminderOpen;

    /**
     * Read in onCreate from the tablet_config boolean resource.
     */
    private boolean mIsTabletConfig;

    /**
     * Registered as a time zone callback by the Utils.getTimeZone calls in agendaEventToEventInfo;
     * when run, it moves mTime to the current zone. onDestroy removes it.
     */
    private final Runnable mUpdateTimezone = new Runnable() {
        @Override
        public void run() {
            mTime.switchTimezone(Utils.getTimeZone(mActivity, this));
        }
    };
    /**
     * Keeps search mode off.
     */
    public AgendaFragment(long timeMillis, boolean usedForSearchActivity) {
        this(timeMillis, usedForSearchActivity, false);
    }

    /**
     * A timeMillis of 0 means "now". mLastHandledEventTime starts at the same time as mTime. The
     * handler is created here, so messages can be posted before attach; handleMessage drops them
     * while the fragment is not added.
     */
    public AgendaFragment(long timeMillis, boolean usedForSearchActivity, boolean isSearchMode) {
        mInitialTimeMillis = timeMillis;
        mTime = new CustTime();
        mLastHandledEventTime = new CustTime();
        if (timeMillis != 0) {
            mTime.set(timeMillis);
        } else {
            // if initialTime is equal to zero, set the time to be current time.
            mTime.setToNow();
        }
        mLastHandledEventTime.set(mTime);
        mIsUseForSearchActivity = usedForSearchActivity;
        mIsSearchMode = isSearchMode;
        mHandler = new AgendaSearchHander(this);
        // The provider listener is registered at construction and removed in onDestroy.
        ProviderChangeListenerTask.getInstance().addListener(this);
    }

    /**
     * onProviderListenerChanged
     *
     * @param tableName tableName
     */
    @Override
    public void onProviderListenerChanged(String tableName) {
        // Every table change schedules a debounced reload; a change to the Calendars table also
        // flags an account change for the next onResume.
        if (TABLE_NAME_CALENDAR.equals(tableName)) {
            sendOrRemoveMessageFromMHandler();
            mIsAccountChange = true;
            return;
        }
        sendOrRemoveMessageFromMHandler();
    }

    /**
     * Cancels any pending provider-change message and posts a new one after MSG_DELAY_TIME, so
     * only the last change of a burst triggers reloadEvents.
     */
    private void sendOrRemoveMessageFromMHandler() {
        if (mHandler != null && mHandler.hasMessages(MSG_PROVIDER_CHANGE)) {
            mHandler.removeMessages(MSG_PROVIDER_CHANGE);
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_PROVIDER_CHANGE, MSG_DELAY_TIME);
        }
    }

    /**
     * Starts at the current time, outside the search activity, with search mode off.
     */
    public AgendaFragment() {
        this(0, false);
    }

    /**
     * Stores the text at once but applies it 200 ms after the last call. Typing "a" and then "b"
     * within 200 ms gives one query for "ab". If the fragment is detached when the message runs,
     * the handler only sets mIsWillSearch.
     */
    @Override
    /**
     * This method is called when search string changed.
     * @param query the string of query.
     */
    public void search(String query) {
        mSearchText = query;
        if (mHandler != null && mHandler.hasMessages(MSG_SEARCH_AGENDA)) {
            mHandler.removeMessages(MSG_SEARCH_AGENDA);
        }
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SEARCH_AGENDA;
            mHandler.sendMessageDelayed(msg, 200);
        }

    }

    /**
     * A null goToTime leaves mTime unchanged and is still passed on to the list's goTo.
     */
    private void search(CustTime goToTime) {
        if (goToTime != null) {
            mTime.set(goToTime);
        }
        if (mAgendaListView == null) {
            Log.debug(TAG, "AgendaListView is null.");
            return;
        }
        mAgendaListView.goTo(goToTime);
    }

    /**
     * mActivity is set here and read by onCreate and onCreateView. The time zone lookup registers
     * mTimeZoomUpdater, so later zone changes keep mTime up to date.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mAgendaListView != null) {
            Log.info(TAG,
                    "AgendaFragment onAttach from activity:" + mAgendaListView + ", parent: "
                    + String.valueOf(mAgendaListView.getParent()));
        }
        mIsAttachToActivity = true;
        // A new listener is made on each attach; it holds this fragment only weakly.
        mMyScrollListener = new MyScrollListener(this);

        mTimeZone = Utils.getTimeZone(activity, mTimeZoomUpdater);
        mTime.switchTimezone(mTimeZone);
        mActivity = activity;
        CalendarApplication.resetIsPadDevice(activity);
    }

    /**
     * Holds the fragment through a WeakReference, so the list's listener alone does not keep the
     * fragment reachable; it ignores callbacks once the fragment is gone, no longer added, or its
     * activity is finishing.
     */
    private static class MyScrollListener implements AbsListView.OnScrollListener {
        private final WeakReference<AgendaFragment> weakReference;

        public MyScrollListener(AgendaFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            AgendaFragment context = Optional.ofNullable(weakReference)
                    .map(WeakReference::get)
                    .orElse(null);
            if (context == null || !context.isAdded()) {
                Log.error(TAG, "onScrollStateChanged occur abnormal fragment, returning.");
                return;
            }
            if (context.mActivity == null || context.mActivity.isFinishing()) {
                Log.error(TAG, "onScrollStateChanged occur abnormal activity, returning.");
                return;
            }

            // Only a finger-driven scroll start clears focus from the focused view; flings and
            // idle states leave focus alone.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                View focusedView = context.mActivity.getCurrentFocus();
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    }

    /**
     * This member represents the time zone updater.
     */
    private final Runnable mTimeZoomUpdater = new Runnable() {
        @Override
        public void run() {
            mTimeZone = Utils.getTimeZone(getActivity(), this);
            mTime.switchTimezone(mTimeZone);
        }
    };

    /**
     * The adapter is told first, and the list loses focusability before the base class detaches;
     * the decor view is read from mActivity, which is still set here.
     */
    @Override
    public void onDetach() {
        if (mAdapter != null) {
            mAdapter.onDetach();
        }
        mIsAttachToActivity = false;
        if (mAgendaListView != null) {
            mAgendaListView.setFocusable(false);
        }
        super.onDetach();
        View view = mActivity.getWindow().getDecorView();
        if (view != null) {
            Log.info(TAG, "AgendaFragment onDetach : " + view.findFocus());
        } else {
            Log.warning(TAG, "decorView is null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mAgendaListView != null) {
            Log.info(TAG, "AgendaFragment create:" + mAgendaListView
                    + ", parent: " + String.valueOf(mAgendaListView.getParent()));
        }
        mController = CalendarController.getInstance(mActivity);
        mIsTabletConfig = Utils.getConfigBool(mActivity, R.bool.tablet_config);
        if (savedInstanceState != null) {
            long time = BundleUtils.getLong(savedInstanceState, BUNDLE_KEY_RESTORE_TIME, -1);
            if (time != -1) {
                mTime.set(time);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.agenda_fragment, container, false);
        HwUtils.setOnDragListenerToView(mView, getActivity(), this);
        mPreLoadLinLay = mView.findViewById(R.id.previous_loading_linlay);
        mAgendaEventContent = mView.findViewById(R.id.agenda_events_content);
        mAgendaEvents = mView.findViewById(R.id.agenda_events);
        mAgendaListView = mView.findViewById(R.id.agenda_events_list);
        mAgendaListScrollbarView = mView.findViewById(R.id.agenda_events_list_scrollbar);
        mTipsLayoutViewStub = mView.findViewById(R.id.agenda_empty_viewstub);
        mAgendaListView.initView();
        mAgendaListView.setClickable(true);
        mAgendaListView.setItemsCanFocus(true);
        mAgendaListView.setOnItemLongClickListener(this);
        mAgendaListView.setOnItemClickListener(this);
        int radius = getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        int bottomRadius = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        HwUtils.setClipViewCornerRadius(mAgendaEvents, radius, bottomRadius, 0);
        HwScrollbarHelper.bindListView(mAgendaListView, mAgendaListScrollbarView);
        setAgendaListScrollObserver();
        RollBackUtils.setScrollTopEnableForListView(mAgendaListView, true);
        mAgendaListView.addOnAttachStateChangeListener(mAttachStateChangeListener);
        mAdapter = new AgendaListAdapter(mActivity, this);
        mAdapter.setQueryCompleteListener(this);
        mAgendaListView.setPageLoader(mAdapter);

        // The controller time is read in mTimeZone and converted with that zone's GMT offset, so
        // the Julian day is the local calendar day; 23:30 local time stays on the same day even
        // when UTC has already moved to the next one.
        final long gotoTime = mController.getTime();
        final CustTime targetTime = new CustTime(mTimeZone);
        targetTime.set(gotoTime);
        int gotoDay =
                CustTime.getJulianDay(targetTime.toMillis(false), targetTime.getGmtoff());
        mAdapter.setGotoDay(gotoDay);
        mAgendaListView.setAdapter(mAdapter);

        mAgendaListView.setOnScrollListener(mMyScrollListener);
        // The cloud card and the shared search text exist only when hosted by AllInOneActivity.
        if (mActivity instanceof AllInOneActivity) {
            if (CalendarApplication.isPadDevice() || CalendarApplication.isPhoneDevice(mActivity)) {
                initCloudReminderCard();
            }
            // In search mode the text already typed in the activity is set before the first query,
            // so the first result is already filtered.
            if (mIsSearchMode) {
                mSearchText = ((AllInOneActivity) mActivity).getSearchText();
                mAdapter.setSearchText(mSearchText);
            }
        }
        // Starts the first load; its result arrives in onQueryComplete.
        mAdapter.queueQuery(2);

        // Cached from the action bar; null when the bar, its custom view or a SearchViewWrapper
        // search_view is missing.
        mSearchView = getSearchView();

        Log.info(TAG, "AgendaFragment onCreateView from activity" + mAgendaListView + ", parent:"
                + String.valueOf(mAgendaListView.getParent()));
        return mView;
    }

    /**
     * Skipped in a hidden space, which leaves mCloudReminderContent null. With jumbo text, the
     * card content is replaced by the large layout, so the later findViewById calls find the
     * buttons inside that layout. For Chinese below the third jumbo level, the description's
     * scroll view wraps its content.
     */
    private void initCloudReminderCard() {
        if (CommonUtils.isHwHiddenSpace(mActivity)) {
            Log.warning(TAG, "initCloudReminderCard hidden space not support hicloud");
            return;
        }
        mCloudReminderContent = mView.findViewById(R.id.cloud_reminder_content);
        if (Utils.isJumboTextSize(getResources())) {
            // in large font reset view
            mCloudReminderContent.removeAllViews();
            View view = getLayoutInflater().inflate(R.layout.cloud_reminder_layout_large, null);
            mCloudReminderContent.addView(view);
            if (!Utils.isJumboThirdTextSize(getResources()) && Utils.isChineseLanguage(mActivity)) {
                ScrollView scrollView = mView.findViewById(R.id.cloud_reminder_title_description);
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                scrollView.setLayoutParams(params);
            }
        }
        mCloudReminderCancel = mView.findViewById(R.id.cloud_reminder_cancel);
        mCloudReminderOpen = mView.findViewById(R.id.cloud_reminder_open);
        // Both buttons must exist before either listener is set; if one is missing, neither button
        // gets a listener.
        if (mCloudReminderCancel != null && mCloudReminderOpen != null) {
            // Cancel reports the choice, hides the card at once and records the cancel.
            mCloudReminderCancel.setOnClickListener(view -> {
                CalendarReporter.reportCloudReminderClickStatus(false);
                mCloudReminderContent.setVisibility(View.GONE);
                HiCloudUtils.clickCancel();
            });
            // Open reports the choice and leaves the card visible while jumping to cloud settings.
            mCloudReminderOpen.setOnClickListener(view -> {
                CalendarReporter.reportCloudReminderClickStatus(true);
                HiCloudUtils.jumpToHiCloud(mActivity);
            });
        } else {
            Log.error(TAG, "initCloudReminderCard mCloudReminderCancel or mCloudReminderOpen is null");
        }

    }

    /**
     * On every scroll the today button is re-evaluated; the title changes only while the scroll
     * bar is reported as shown, which onScrollBarCb records in isScrolled.
     */
    private void setAgendaListScrollObserver() {
        if (mAgendaListView == null) {
            return;
        }
        mAgendaListView.setScrollObserver(new PullListView.ScrollObserver() {

            @Override
            public void onScrollCb() {
                updateTodayBt();
                if (isScrolled) {
                    updateTitle();
                }
            }

            @Override
            public void onScrollBarCb(boolean isShow) {
                isScrolled = isShow;
                if (mAgendaListScrollbarView == null) {
                    return;
                }
                boolean isPressed = mAgendaListScrollbarView.isPressed();
                // A pressed scroll bar stays visible even when the list asks to hide it.
                if (isShow || isPressed) {
                    mAgendaListScrollbarView.setVisibility(View.VISIBLE);
                } else {
                    mAgendaListScrollbarView.setVisibility(View.GONE);
                }
            }
        });
    }

    private SearchViewWrapper mSearchView;

    /**
     * Walks actionBar → custom view → search_view and returns null at the first missing link or
     * when the view is not a SearchViewWrapper.
     */
    private SearchViewWrapper getSearchView() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            View customView = actionBar.getCustomView();
            if (customView != null) {
                View view = customView.findViewById(R.id.search_view);
                if (view instanceof SearchViewWrapper) {
                    return (SearchViewWrapper) view;
                }
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAgendaListView != null) {
            Log.info(TAG, "AgendaFragment onStart from activity:" + mAgendaListView + ", parent:"
                    + String.valueOf(mAgendaListView.getParent()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCloudReminderCard();
        refreshDataAfterTimeZoneChanged();
        mTime.switchTimezone(mTimeZone);
        if (mAgendaListView == null) {
            return;
        }
        mAgendaListView.onResume();
        if (CalendarApplication.isPadDevice()) {
            updateEmptyDivider();
        }
        mAgendaListView.setFocusable(true);
        int agendaFirstPosition = Utils.getSharedPreference(getContext(), KEY_AGENDA_FRAGMENT_FIRST_POSITION, -1);
        if (mIsOnPause && agendaFirstPosition == -1) {
            sendOrRemoveMessageFromMHandler();
        }
        // Cleared after the check so that a resume without a pause in between does not reload
        // again.
        mIsOnPause = false;
        if (CalendarApplication.agendaInColumnMode()) {
            if (mIsAccountChange) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    if (msg != null) {
                        msg.what = MSG_REFRESH_EVENTINFO;
                        mHandler.sendMessageDelayed(msg, MSG_REFRESH_DELAY_TIME);
                    } else {
                        Log.info(TAG, "msg is null");
                    }
                } else {
                    Log.info(TAG, "do nothing");
                }
            } else {
                Log.info(TAG, "do nothing");
            }
        } else {
            Log.info(TAG, "do nothing");
        }
        Log.info(TAG, "OnResume end");
    }

    /**
     * HiCloudUtils.isShowCard runs on the thread pool, and its result is applied on the UI thread;
     * the card field is checked again before use.
     */
    private void refreshCloudReminderCard() {
        if (mCloudReminderContent != null) {
            CalendarThreadPool.getInstance().execute(() -> {
                boolean isShowCard = HiCloudUtils.isShowCard(mActivity);
                mActivity.runOnUiThread(() -> {
                    if (mCloudReminderContent != null) {
                        mCloudReminderContent.setVisibility(isShowCard ? View.VISIBLE : View.GONE);
                    }
                });
            });
        }
    }

    /**
     * Acts only when the zone differs from mTimeZone: stores the new zone, refreshes the adapter's
     * time and re-queries around the controller time.
     */
    private void refreshDataAfterTimeZoneChanged() {
        String timeZone = Utils.getTimeZone(mActivity, mTimeZoomUpdater);
        if (!TextUtils.equals(timeZone, mTimeZone)) {
            mTimeZone = timeZone;
            if (mAdapter != null) {
                mAdapter.refreshTime();
                reQueryData();
            }
        }
    }

    /**
     * Does nothing once the container is cached, so later calls cost nothing; caches it only when
     * the parent fragment is an AgendaContainerFragment.
     */
    private void initContainerFragment() {
        if (mContainerFragment != null) {
            Log.warning(TAG, "initContainerFragment, mContainerFragment is null.");
            return;
        }
        Fragment container = getParentFragment();
        if (container instanceof AgendaContainerFragment) {
            mContainerFragment = (AgendaContainerFragment) container;
        } else {
            Log.error(TAG, "initContainerFragment() mContainerFragment init fail.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mAgendaListView != null) {
            Log.info(TAG, "AgendaFragment onActivityCreated from activity:" + mAgendaListView + " , parent: "
                    + String.valueOf(mAgendaListView.getParent()));
        }
        if (CalendarApplication.isAgendaSupportColumn()) {
            initContainerFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAgendaListView == null) {
            Log.warning(TAG, "onSaveInstanceState, mAgendaListView is null.");
            return;
        }
        Log.info(TAG, "onSaveInstanceState:" + mAgendaListView + ", parent :"
                + String.valueOf(mAgendaListView.getParent()));

        if (CalendarApplication.isAgendaSupportColumn()) {
            long restoreTime;
            if (mLastHandledEventTime != null) {
                restoreTime = mLastHandledEventTime.toMillis(true);
                mTime.set(mLastHandledEventTime);
            } else {
                restoreTime = CustTime.getCurrentMillis();
                mTime.set(restoreTime);
            }
            outState.putLong(BUNDLE_KEY_RESTORE_TIME, restoreTime);
            mController.setTime(restoreTime);
        } else {
            Log.debug(TAG, "onSaveInstanceState, CalendarApplication agenda is not support column.");
        }
    }

    /**
     * True for any non-empty search text; startDeleteActivity uses it to decide whether to pass
     * the text on.
     */
    private boolean isInSearchEvents() {
        return !TextUtils.isEmpty(mSearchText);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAgendaListView == null) {
            Log.warning(TAG, "onPause, mAgendaListView is null.");
            return;
        }
        Log.info(TAG, "AgendaFragment onPause from activity:" + mAgendaListView + ", parent : "
                + String.valueOf(mAgendaListView.getParent()));
        mAgendaListView.onPause();
        mAgendaListView.clearFocus();
        View view = mActivity.getWindow().getDecorView();
        mIsOnPause = true;
        if (view != null) {
            Log.info(TAG, "AgendaFragment onPause :" + view.findFocus());
        } else {
            Log.warning(TAG, "decorView is null");
        }
    }

    /**
     * This method is called when the user scrolls
     * the list view and updates the title.
     */
    private void updateTitle() {
        // The info looked up is at first - 1: first visible position 3 reads adapter item 2. A
        // missing item yields the current time, so the title moves to today. A result of 0 or less
        // stops the update.
        final int first = mAgendaListView.getFirstVisiblePosition();
        if (first < 0) {
            return;
        }
        CustTime tmp = new CustTime(mTimeZone);
        long currentTime = getBeginTimeWithPosition(first - 1);
        if (currentTime <= 0) {
            Log.info(TAG, "updateTitle beginTime: " + currentTime);
            return;
        }
        // The clock fields are taken from the freshly made tmp and put back after
        // set(currentTime), so only the date comes from the row.
        final int hour = tmp.getHour();
        final int minute = tmp.getMinute();
        final int second = tmp.getSecond();
        tmp.set(currentTime);
        tmp.setHour(hour);
        tmp.setMinute(minute);
        tmp.setSecond(second);
        int month = tmp.getMonth();
        int day = tmp.getMonthDay();
        // A new month sends a full title update, and a new day in the same month only a subtitle:
        // scrolling from Mar 30 to Mar 31 updates the subtitle, and from Mar 31 to Apr 1 the
        // title.
        if (month != mCurrentMonth) {
            updateTitle(tmp);
        } else if (month == mCurrentMonth && day != mCurrentDay) {
            updateSubTitle(tmp, false);
        } else {
            Log.debug(TAG, "updateTitle: do nothing");
        }
        // The last month and day shown are remembered so that repeated scroll callbacks on the
        // same day send nothing.
        mCurrentMonth = month;
        mCurrentDay = day;
    }

    /**
     * Update the sub title.
     * @param tmp CustTime
     * @param isUpdateTitle whether update title.
     */
    private void updateSubTitle(CustTime tmp, boolean isUpdateTitle) {
        // Works on a normalized copy so the caller's time is not normalized; the same copy is sent
        // as both start and end.
        CustTime desTime = new CustTime(tmp);
        desTime.normalize(true);
        // isUpdateTitle chooses the event type: UPDATE_TITLE for the title, UPDATE_SUBTITLE for the
        // subtitle only.
        if (mController != null) {
            long eventType = isUpdateTitle ? EventType.UPDATE_TITLE : EventType.UPDATE_SUBTITLE;
            mController.sendEvent(this, eventType, desTime, desTime, null, -1, 0, 65588, null, null);
        }
    }
    /**
     * This method is used to update the title.
     */
    public void updateTitle(CustTime selectedTime) {
        updateSubTitle(selectedTime, true);
    }

    /**
     * A null item gives now. A multi-day row gives the start of the day it is listed on, computed
     * from its Julian day in a default CustTime: an event running Monday to Wednesday listed under
     * Tuesday returns Tuesday's start. Other rows give their begin time.
     */
    private long getBeginTimeWithPosition(int position) {
        long beginTime = -1;
        AgendaEventInfo info = mAdapter.getAgendaInfo(position);
        if (info == null) {
            return System.currentTimeMillis();
        }
        if (info.isMultiDayEvent()) {
            CustTime session = new CustTime();
            session.setJulianDay(info.getDay());
            beginTime = session.toMillis(true);
        } else {
            beginTime = info.getBegin();
        }
        return beginTime;
    }

    /**
     * This method is used to process the event info.
     * @param eventInfo the event info.
     */
    private void goTo(EventInfo eventInfo) {
        // The guard consumes exactly one go-to after the back key and clears itself.
        if (mIsBackKeyPressed) {
            // Force not call goto() one more time when user pressed back key to exit calendar.
            mIsBackKeyPressed = false;
            return;
        }
        // A selected time wins over a start time and also refreshes the title; with neither, mTime
        // stays as it was.
        if (eventInfo.hasSelectedTime()) {
            mTime.set(eventInfo.getSelectedTime());
            updateTitle(eventInfo.getSelectedTime());
        } else if (eventInfo.hasStartTime()) {
            mTime.set(eventInfo.getStartTime());
        } else {
            Log.debug(TAG, "This branch does not need to be processed.");
        }
        if (isNullList()) {
            Log.debug(TAG, "the list is null.");
            return;
        }
        Log.debug(TAG, "go to time = " + mTime.getYear() + "\\" + (mTime.getMonth() + 1)
                + mTime.getMonthDay());

        // when changed the time by the other view, query current day's agenda.
        int time = CustTime.getJulianDay(mTime.toMillis(false), mTime.getGmtoff());
        mAdapter.setGotoDay(time);
        mQueryStartDay = mAdapter.getStartDay();
        mQueryEndDay = mAdapter.getEndDay();
        // If it is for the current time show it as selected
        if (time >= mQueryStartDay && time <= mQueryEndDay) {
            // Outside column mode the list scrolls only when the adapter has rows; in column mode
            // the event is opened in the detail pane.
            if (!CalendarApplication.agendaInColumnMode()) {
                if (mAdapter.getCount() > 0) {
                    mAgendaListView.goTo(mTime);
                }
            } else {
                showAgendaEvent(eventInfo, time);
            }
        } else {
            // Else request query and position with goto state info.
            mAdapter.setGotoDay(time);
            mAdapter.queueQuery(2);
        }
    }

    /**
     * Update the agenda event.
     * @param eventInfo  the event info.
     * @param time time the event time.
     */
    private void showAgendaEvent(EventInfo eventInfo, int time) {
        AgendaEventInfo agendaEventInfo = mAgendaListView.goToAgentEvent(mTime);
        if (eventInfo.idEquals(-1) && agendaEventInfo != null) {
            if (eventInfo.extraLongEquals(8L)) {
                EventInfo info = agendaEventToEventInfo(agendaEventInfo);
                showEventInfo(info, info.isAllDay());
            } else {
                mAdapter.setGotoDay(time);
                showEventInfo(eventInfo, eventInfo.isAllDay());
            }
        } else {
            mAdapter.setGotoDay(time);
            showEventInfo(eventInfo, eventInfo.isAllDay());
        }
    }

    /**
     * True while the list or the adapter is missing, before onCreateView or after onDestroy
     * releases the adapter.
     */
    private boolean isNullList() {
        return mAgendaListView == null || mAdapter == null;
    }

    @Override
    public long getSupportedEventTypes() {
        long eventTypeFlag;
        // go to, events changed and time zone switch events
        eventTypeFlag = EventType.GO_TO | EventType.EVENTS_CHANGED | EventType.REFRESH;
        if (mIsUseForSearchActivity) {
            // search event
            eventTypeFlag |= EventType.SEARCH;
        }
        return eventTypeFlag;
    }

    @Override
    public void handleEvent(EventInfo event) {
        if (event == null) {
            Log.error(TAG, " handleEvent() event is null");
            return;
        }
        if (event.eventTypeEquals(EventType.GO_TO)) {
            mLastHandledEventTime = event.hasSelectedTime() ? event.getSelectedTime()
                    : event.getStartTime();
            goTo(event);
        } else if (event.eventTypeEquals(EventType.SEARCH)) {
            search(event.getStartTime());
        } else if (event.eventTypeEquals(EventType.EVENTS_CHANGED)) {
            eventsChanged();
        } else if (event.eventTypeEquals(EventType.REFRESH)) {
            mTimeZone = Utils.getTimeZone(mActivity, mTimeZoomUpdater);
            if (mAdapter != null) {
                mAdapter.refreshTime();
                reQueryData();
            }
        } else {
            Log.warning(TAG, "handleEvent, the event type is unknown.");
        }
    }

    @Override
    public void eventsChanged() {
    }

    /**
     * Re-runs the adapter query with its current search text; called from the handler for search
     * and provider messages.
     */
    private void reloadEvents() {
        if (mAdapter == null) {
            Log.error(TAG, "mAdapter is null.");
            return;
        }
        mAdapter.reQueryEvents();
    }

    /**
     * Returns -1 until an event has been shown; it goes back to -1 when a column-mode query
     * returns no rows.
     */
    public long getLastShowEventId() {
        return mLastShownEventId;
    }

    /**
     * This method is executed when item after click.
     * @param selectTime specific time.
     */
    private void doItemClick(CustTime selectTime) {
        mLastHandledEventTime = selectTime;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (mAdapter == null || mAgendaListView == null || v == null) {
            Log.warning(TAG, "onItemClick, position is illegal or mAgendaListView is null or view is null.");
            return;
        }
        // In PC screen mode, forward clicks on the loading rows.
        if (CalendarApplication.isInPCScreen(mActivity)) {
            if (position == 0) {
                v.findViewById(R.id.previous_loading_parent).performClick();
            } else if (position == mAdapter.getCount() + 1) {
                v.findViewById(R.id.next_loading_parent).performClick();
            } else {
                Log.debug(TAG, "This branch does not need to be processed.");
            }
        }

        //When using touch to click the empty area under the card, it is intercepted here.
        if (id != -1) {
            onClickScheduleItem(position, true);
        }
    }

    /**
     * This method is the event the click on the schedule item.
     * @param position the position.
     * @param isUserClick the flag about the click action.
     */
    private void onClickScheduleItem(int position, boolean isUserClick) {
        if (mAdapter == null || mAgendaListView == null) {
            Log.warning(TAG, "onClickScheduleItem, mAdapter or mAgendaListView is null.");
            return;
        }
        int headerCount = mAgendaListView.getHeaderViewsCount();
        int index = position - headerCount;
        if (index < 0) { // getSelectedItemPosition() can return INVALID_POSITION(-1)
            // when there is no item selected, and INVALID_POSITION value will smaller
            // than mHeaderViewsCount value. In this scenario, using
            // mHeaderViewsCount value to update index value may exceed the number of list items.
            index = mAgendaListView.getPositionForDay(new CustTime());
        }
        AgendaEventInfo info = mAdapter.getItem(index);
        //At this point, configure the current position.
        boolean isFromPressKey = !isUserClick && (getCurrentPosition() != 0 && (getCurrentPosition() == position));
        if (mController != null && isFromPressKey && CalendarApplication.agendaInColumnMode()) {
            AgendaEventInfo currentSelectedInfo =
                    mAdapter.getCurrentSelectedInfo(mController.getCurrentSelectedEventInfo());
            if (currentSelectedInfo != null) {
                info = currentSelectedInfo;
            }
        }
        if (info != null) {
            if (info.eventTypeCompare(1L)) {// It is holiday info.
                Log.debug(TAG, "onItemClick, event is holiday.");
                return;
            }
            // From here the order matters: report, open details, then remember the event and its
            // list position in both the fragment and the controller.
            addToEventDetailPoint();
            sendEventShowEventInfo(info);
            mSelectEvent = info;
            saveCurrentPosition(index + headerCount);
            if (mController != null) {
                mController.saveCurrentSelectedEventInfo(info);
            }
        }
    }

    /**
     * Reports the detail entry as coming from search when a search text is set, and from the
     * agenda otherwise.
     */
    private void addToEventDetailPoint() {
        if (TextUtils.isEmpty(mSearchText)) {
            CalendarReporter.reportFromAgendaViewToEventDetail();
        } else {
            CalendarReporter.reportFromSearchViewToEventDetail();
        }
    }

    /**
     * Refreshes the day range from the adapter so the delete screen works on the same days; the Y
     * offset places it relative to the pressed row. A search text is passed along, AgendaStrategy
     * hosts may add extras, and the switch runs without a transition animation.
     */
    private void startDeleteActivity(long eventId, int locationY) {
        Intent intent = new Intent(mActivity, DeleteMultipleActivity.class);
        if (mAdapter != null) {
            mQueryStartDay = mAdapter.getStartDay();
            mQueryEndDay = mAdapter.getEndDay();
        }
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("START_DAY", mQueryStartDay);
        intent.putExtra("END_DAY", mQueryEndDay);
        intent.putExtra("LOCATION_Y", locationY);
        if (isInSearchEvents()) {
            intent.putExtra("SEARCH_TEXT", mSearchText);
        }
        if (mActivity instanceof AgendaStrategy) {
            ((AgendaStrategy) mActivity).setExtraToDeleteIntent(intent);
        }
        Utils.safeStartActivity(getContext(), intent, TAG);
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
                                   View view, int position, long id) {
        if (position < 0 || mAdapter == null || view == null || !isAdded()) {
            Log.warning(TAG, "onItemLongClick, position is illegal or adapter is null or view is null or fragment is not attached.");
            return false;
        }
        // Converts the list position into an adapter index before the lookup.
        int headerViewsCount = mAgendaListView.getHeaderViewsCount();
        position = position - headerViewsCount;
        AgendaEventInfo temp = mAdapter.getItem(position);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // For a row that carries a day header, 48dp is added so the Y position points below that
        // header.
        if (temp != null && temp.isSetDayHead()) {
            // add the day header height
            location[1] += getResources().getDimension(R.dimen.dimen_48dp);
        }
        // Only items whose type is neither 1 nor 2 and that DataCompatHandler allows to share
        // start the delete screen; returning true consumes the long press.
        if (temp != null && !temp.eventTypeCompare(1L)
                && !temp.eventTypeCompare(2L)) {
            if (!DataCompatHandler.canShare(temp)) {
                Log.warning(TAG, "onItemLongClick, event is can't share from compatible id=" + temp.getId() + ", json=" + temp.compatibleToJson());
                return false;
            }
            CalendarReporter.reportLongPress();
            startDeleteActivity(temp.getId(), location[1]);
            return true;
        } else {
            // it is holiday or birthday info or null.
            Log.debug(TAG, "onItemLongClick, event is null or is holiday or is birthday.");
            return false;
        }
    }

    /**
     * In search mode a null query leaves the current tip unchanged; outside search mode the empty
     * tip is always shown. The tip is then moved below the loading rows.
     */
    private void showNoAgendaView(String queryStr) {
        if (mIsSearchMode) {
            if (queryStr != null) {
                showNoSearchAgendaView();
            }
        } else {
            showEmptyAgendaView();
        }
        changeNoAgendaImgPosition();
    }

    /**
     * False when the adapter is null, so no tip is shown before creation or after destroy.
     */
    private boolean isShowEmptyView() {
        return mAdapter != null && mAdapter.getCount() <= 0;
    }

    /**
     * Inflates the stub once and then only changes visibility; in column mode the container also
     * switches to its empty pane.
     */
    private void showTipsLayout() {
        if (mTipsLayout == null) {
            mTipsLayout = mTipsLayoutViewStub.inflate();
        }
        mTipsTextView = mTipsLayout.findViewById(R.id.agenda_empty_textview);
        mTipsImageView = mTipsLayout.findViewById(R.id.agenda_empty_icon);
        mAgendaEmptyLinearLayout = mTipsLayout.findViewById(R.id.agenda_empty_linear_layout);

        if (mTipsLayout.getVisibility() == View.GONE) {
            mTipsLayout.setVisibility(View.VISIBLE);
        }
        if (CalendarApplication.agendaInColumnMode()) {
            initContainerFragment();
            if (mContainerFragment != null) {
                mContainerFragment.showEmptyFragment();
            } else {
                Log.error(TAG, "showTipsLayout() mContainerFragment is null.");
            }
        }
    }

    /**
     * change no agenda Img Position to LL no schedule
     */
    private void changeNoAgendaImgPosition() {
        if (mView == null) {
            return;
        }
        RelativeLayout llAgendaEmptyTitle = mView.findViewById(R.id.agenda_empty);
        LinearLayout llPreLoadMore = mView.findViewById(R.id.previous_loading_parent);
        LinearLayout llNextLoadMore = mView.findViewById(R.id.next_loading_parent);
        if (llAgendaEmptyTitle == null || llPreLoadMore == null || llNextLoadMore == null ||
                !(llAgendaEmptyTitle.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llAgendaEmptyTitle.getLayoutParams();
        params.setMargins(params.leftMargin, llPreLoadMore.getHeight() + llNextLoadMore.getHeight(),
                params.rightMargin, params.bottomMargin);
    }


    @Override
    public void onQueryComplete(String queryStr, int actionType) {

        if (mAdapter != null) {
            mQueryStartDay = mAdapter.getStartDay();
            mQueryEndDay = mAdapter.getEndDay();
            Log.info(TAG, "onQueryComplete count " + mAdapter.getCount());
        }
        if (mTipsLayoutViewStub == null) {
            Log.warning(TAG, "onQueryComplete, mTipsLayoutViewStub is null.");
            return;
        }
        if (isShowEmptyView()) {
            showNoAgendaView(queryStr);
            boolean isNeedRefresh = false;
            // The today-button update is sent only when today lies strictly inside the range:
            // start 100, end 160 and today 130 sends it; today 100 does not.
            int time = CustTime.getJulianDay(System.currentTimeMillis(), mTime.getGmtoff());
            if (mQueryStartDay < time && time < mQueryEndDay) {
                isNeedRefresh = true;
            }
            if (isNeedRefresh && mController != null) {
                mController.sendEvent(getActivity(), EventType.UPDATE_TODAY_BUTTON, false, 1);
            }
        } else if (mAdapter != null && mAdapter.getCount() > 0) {
            hideTipsLayout();
        } else {
            Log.debug(TAG, "This branch does not need to be processed.");
        }
        // In column mode with data, this chooses what the detail pane shows: the saved position is
        // re-clicked, and the first shown event is opened only when nothing is selected yet.
        if (mIsAttachToActivity && CalendarApplication.agendaInColumnMode()) {
            if (mAdapter == null) {
                return;
            }
            if (!isEmptyAgendaData()) {
                // A result with no rows resets the shown event id to -1 in the fragment and in the
                // adapter.
                if (mAdapter.getCount() <= 0) {
                    mLastShownEventId = -1;
                    mAdapter.setLastShownEventId(mLastShownEventId);
                    return;
                }
                AgendaEventInfo agendaEventInfo = mAdapter.getEventInfoForStartShown();
                if (mAdapter.isShowNewEventFirst() || !mAdapter.hasLastEvent()) {
                    mSelectEvent = null;
                }
                // A saved position of -1 means nothing was selected, so nothing is re-clicked.
                if (getCurrentPosition() != -1) {
                    onClickScheduleItem(getCurrentPosition(), false);
                }
                if (isNeedRefreshEventInfo(agendaEventInfo)) {
                    sendEventShowEventInfo(agendaEventInfo);
                    mIsPadForceReplace = false;
                    mSelectEvent = agendaEventInfo;
                }
            } else {
                showNoAgendaView(queryStr);
            }
        }
    }

    /**
     * Gets the day that is select event.
     *
     * @return selected event day
     */
    public int getSelectEventDay() {
        if (mSelectEvent != null) {
            return mSelectEvent.getDay();
        }
        return -1;
    }

    /**
     * The position is kept in the controller, not the fragment; getCurrentPosition returns -1 when
     * there is no controller.
     */
    private void saveCurrentPosition(int pos) {
        if (mController != null) {
            mController.saveCurrentAgendaPosition(pos);
        }
    }

    private int getCurrentPosition() {
        return mController != null ? mController.getCurrentAgendaPosition() : -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (CalendarApplication.isPadDevice()) {
            updateEmptyDivider();
        }
    }

    /**
     * Centers the tip layout only inside AllInOneActivity and only when the tip root is a
     * RelativeLayout.
     */
    private void setPaddingIfOverlap() {
        if (mActivity instanceof AllInOneActivity && mTipsLayout instanceof RelativeLayout) {
            ((RelativeLayout) mTipsLayout).setGravity(Gravity.CENTER);
        }
    }

    /**
     * Shows the side padding areas in landscape while the tips layout is visible.
     */
    private void updateLeftRightArea() {
        if (mView == null) {
            Log.warning(TAG, "updateLeftRightArea, view is null.");
            return;
        }
        View left = mView.findViewById(R.id.scroll_view_for_padding_left);
        View right = mView.findViewById(R.id.scroll_view_for_padding_right);
        if (mTipsLayout != null && mTipsLayout.getVisibility() == View.VISIBLE) { // no event
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                Utils.setViewVisiblityCommon(left, View.VISIBLE);
                Utils.setViewVisiblityCommon(right, View.VISIBLE);
            } else {
                Utils.setViewVisiblityCommon(left, View.GONE);
                Utils.setViewVisiblityCommon(right, View.GONE);
            }
        } else {
            Utils.setViewVisiblityCommon(left, View.GONE);
            Utils.setViewVisiblityCommon(right, View.GONE);
        }
    }

    /**
     * Depends on showTipsLayout having set the text and icon views before they are used.
     */
    private void showNoSearchAgendaView() {
        showTipsLayout();
        setPaddingIfOverlap();
        mTipsTextView.setText(R.string.no_search_agenda_text);
        mTipsImageView.setBackgroundResource(R.drawable.ic_calendar_new_no_result);
        if (mAgendaEmptyLinearLayout != null) {
            mAgendaEmptyLinearLayout.setContentDescription(getString(R.string.no_search_agenda_text));
        }
    }

    /**
     * The icon is not set here; EventViewUtils adapts the text and icon for e-ink screens.
     */
    private void showEmptyAgendaView() {
        showTipsLayout();
        setPaddingIfOverlap();
        mTipsTextView.setText(R.string.agenda_empty_text);
        EventViewUtils.adaptEmptyForEink(mActivity, mTipsTextView, mTipsImageView);
        if (mAgendaEmptyLinearLayout != null) {
            mAgendaEmptyLinearLayout.setContentDescription(getString(R.string.agenda_empty_text));
        }
    }

    /**
     * Inflates the stub even when hiding it, so the tip layout exists from then on; on a pad the
     * side areas are updated too.
     */
    private void hideTipsLayout() {
        if (mTipsLayout == null) {
            mTipsLayout = mTipsLayoutViewStub.inflate();
        }
        if (mTipsLayout.getVisibility() == View.VISIBLE) {
            mTipsLayout.setVisibility(View.GONE);
        }
        if (CalendarApplication.isPadDevice()) {
            updateLeftRightArea();
        }
    }

    /**
     * For both dividers, the *_start dimension goes to the right margin and the *_end dimension to
     * the left margin.
     */
    private void updateEmptyDivider() {
        if (mAgendaListView != null) {
            View nextDividerView = mAgendaListView.getNextDivider();
            View preDividerView = mAgendaListView.getPreviousDivider();

            int nextMarginLeftInt = (int) getResources().getDimension(R.dimen.next_divider_start);
            int nextMarginRightInt = (int) getResources().getDimension(R.dimen.next_divider_end);
            int preMarginLeftInt = (int) getResources().getDimension(R.dimen.previous_divider_start);
            int preMarginRightInt = (int) getResources().getDimension(R.dimen.previous_divider_end);

            if (nextDividerView != null
                    && nextDividerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams nextDividerViewLp = (ViewGroup.MarginLayoutParams) nextDividerView.getLayoutParams();
                if (nextDividerViewLp != null) {
                    nextDividerViewLp.rightMargin = nextMarginLeftInt;
                    nextDividerViewLp.leftMargin = nextMarginRightInt;
                    nextDividerView.setLayoutParams(nextDividerViewLp);
                }
            }

            if (preDividerView != null
                    && preDividerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams preDividerViewLp = (ViewGroup.MarginLayoutParams) preDividerView.getLayoutParams();
                if (preDividerViewLp != null) {
                    preDividerViewLp.rightMargin = preMarginLeftInt;
                    preDividerViewLp.leftMargin = preMarginRightInt;
                    preDividerView.setLayoutParams(preDividerViewLp);
                }
            }
        }
    }

    /**
     * True only in search mode with a non-empty search text and zero result rows.
     */
    private boolean isShowEmptySearchedAgendaText() {
        if (mIsSearchMode && !TextUtils.isEmpty(mSearchText)
                && mAdapter != null && mAdapter.getCount() <= 0) {
            Log.warning(TAG, "isShowEmptySearchedAgendaText, adapter is null.");
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSelectEvent != null) {
            mSelectEvent = null;
        }
        if (mAgendaListView != null) {
            Log.info(TAG, "AgendaFragment onDestroy from activity:" + mAgendaListView + ", parent :"
                    + String.valueOf(mAgendaListView.getParent()));
            mAgendaListView.setOnScrollListener(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mView != null) {
            mView.setOnDragListener(null);
        }
        Utils.cleanInputMethodManagerLeak(getActivity());
        TimeZoneUtils.removeTZCallback(mTimeZoomUpdater);
        TimeZoneUtils.removeTZCallback(mUpdateTimezone);
        ProviderChangeListenerTask.getInstance().removeListener(this);
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }
    }

    /**
     * Converts an AgendaEventInfo into an EventInfo bean.
     *
     * @param eventInfo the other event information.
     * @return the converts information.
     */
    private EventInfo agendaEventToEventInfo(AgendaEventInfo eventInfo) {
        long startTime = eventInfo.getBegin();
        if (eventInfo.isAllDay()) {
            startTime = Utils.convertAlldayLocalToUTC(mTime, startTime, mTimeZone);
        }
        EventInfo newEventInfo = new EventInfo();
        newEventInfo.setEventType(eventInfo.getEventType());

        if (eventInfo.eventTypeCompare(8L) || eventInfo.eventTypeCompare(4L)) {
            newEventInfo.setViewType(0);
        }
        newEventInfo.setId(eventInfo.getId());
        newEventInfo.setStartTime(new CustTime(Utils.getTimeZone(mActivity, mUpdateTimezone)));
        newEventInfo.getStartTime().set(eventInfo.getBegin());
        if (startTime != -1) {
            newEventInfo.setSelectedTime(new CustTime(Utils.getTimeZone(mActivity, mUpdateTimezone)));
            newEventInfo.getSelectedTime().set(startTime);
        } else {
            newEventInfo.setSelectedTime(newEventInfo.getStartTime());
        }
        newEventInfo.setEndTime(new CustTime(Utils.getTimeZone(mActivity, mUpdateTimezone)));
        newEventInfo.getEndTime().set(eventInfo.getEnd());
        newEventInfo.setExtraLong(EventInfo
                .buildViewExtraLong(
                        0,
                        eventInfo.isAllDay()));

        newEventInfo.setBirthday(eventInfo.eventTypeCompare(2L));

        return newEventInfo;
    }

    /**
     * An id of -1 is ignored. With column support, the row is highlighted and, for all-day events,
     * the start and end are read in UTC before being turned into millis. The detail pane is then
     * shown without forced replacement.
     */
    private void showEventInfo(EventInfo eventInfo, boolean isAllDay) {
        if (eventInfo.idEquals(-1)) {
            Log.error(TAG, "showEventInfo, unknown events");
            return;
        }
        mLastShownEventId = eventInfo.getId();
        if (CalendarApplication.isAgendaSupportColumn()) {
            mAdapter.setLastShownEventId(mLastShownEventId);
            mAdapter.notifyDataSetChanged();
            if (isAllDay) {
                eventInfo.getStartTime().setTimeZone(CustTime.TIMEZONE_UTC);
                eventInfo.getEndTime().setTimeZone(CustTime.TIMEZONE_UTC);
            }
            long startTime = eventInfo.getStartTime().toMillis(true);
            long endTime = eventInfo.getEndTime().toMillis(true);
            initContainerFragment();
            if (mContainerFragment != null) {
                mContainerFragment.showEventInfoFragment(eventInfo.getId(), startTime, endTime, DataCompatHandler.canEdit(eventInfo), false);
            } else {
                Log.error(TAG, "showEventInfo() mContainerFragment is null");
            }
        }
    }

    /**
     * Set the mIsPadForceReplace to true so that if the list is empty(doesn't contain events)
     * or we need to delete the event then call this method.
     */
    private void refreshEventInfo() {
        if (CalendarApplication.isAgendaSupportColumn()) {
            mIsPadForceReplace = true;
        }
    }

    /**
     * True when the adapter has no rows, or when a search in search mode returned nothing.
     */
    private boolean isEmptyAgendaData() {
        return isShowEmptyView() || isShowEmptySearchedAgendaText();
    }

    /**
     * Moves the list time and mTime to the event's day and records that as the last handled time
     * before opening details.
     */
    private void sendEventShowEventInfo(AgendaEventInfo agendaEventInfo) {
        long startTime = agendaEventInfo.getBegin();
        long endTime = agendaEventInfo.getEnd();
        mAgendaListView.setTime(startTime);
        mTime.setJulianDay(agendaEventInfo.getDay());
        doItemClick(mTime);
        // In column mode, type-2 events go through the contacts permission check, but only while
        // not paused; other events open directly in the pane.
        if (CalendarApplication.agendaInColumnMode()) {
            if (agendaEventInfo.eventTypeCompare(2L) && !mIsOnPause) {
                checkPermissions(agendaEventInfo);
            } else {
                initEventInfoFg(agendaEventInfo);
            }
        } else {
            // Outside column mode, an AgendaStrategy host receives the converted EventInfo; any
            // other host gets a controller event built from a SimpleEvent with the compatibility
            // data copied in.
            long selectTime = getCurrentMillis().normalize(true);
            if (mActivity instanceof AgendaStrategy) {
                EventInfo mEventInfo = agendaEventToEventInfo(agendaEventInfo);
                ((AgendaStrategy) mActivity).showEventInfo(mEventInfo);
            } else {
                SimpleEvent event = new SimpleEvent();
                event.setId(agendaEventInfo.getId());
                event.setSelectMillis(selectTime);
                event.setIsBirthday(agendaEventInfo.eventTypeCompare(2L));
                int viewType = 0;
                long extra = EventInfo.buildViewExtraLong(0, agendaEventInfo.isAllDay());
                EventInfo mEventInfo = mController.handleInfo(2L, event, startTime, endTime, extra);
                mEventInfo.copyCompatibleFrom(agendaEventInfo);
                mController.sendEventRelatedEvent(this, mEventInfo, viewType, 0);
            }
        }
    }

    /**
     * Without READ_CONTACTS the event is not opened here; the permission flow runs instead.
     */
    private void checkPermissions(AgendaEventInfo agendaEventInfo) {
        if (!CompatUtils.hasPermission(mActivity, Manifest.permission.READ_CONTACTS)) {
            judgingContactPermissions();
        } else {
            initEventInfoFg(agendaEventInfo);
        }
    }


    @Override
    public void reQueryData() {
        if (mAdapter != null) {
            CustTime time;
            time = getCurrentMillis();
            int gotoDay = CustTime.getJulianDay(time.normalize(true), time.getGmtoff());
            mAdapter.setGotoDay(gotoDay);
            mAdapter.queueQuery(2);
        }
    }

    /**
     * This method is used to update today's button.
     */
    private void updateTodayBt() {
        if (mController == null) {
            Log.warning(TAG, "updateTodayBt, mController is null.");
            return;
        }
        // view type sent with the today button event
        int viewType = 1;
        if (mIsSearchMode) {
            viewType = 7;
        }
        int index = mAgendaListView.getPositionForDay(new CustTime());
        if (index == -1) {
            Log.warning(TAG, "updateTodayBt, the position is illegal.");
            mController.sendEvent(getActivity(), EventType.UPDATE_TODAY_BUTTON, false, viewType);
            return;
        }

        boolean isNeedHideShowView;

        isNeedHideShowView = (index == -2);

        if ((mAgendaListView.getFirstVisiblePosition() >= mAgendaListView.getLastVisiblePosition())
                || (mAgendaListView.getFirstVisiblePosition() == 0)) {
            mController.sendEvent(getActivity(), EventType.UPDATE_TODAY_BUTTON, false, viewType);
            return;
        } else {
            if (isNeedHideShowView) {
                mController.sendEvent(getActivity(), EventType.UPDATE_TODAY_BUTTON, true, viewType);
                return;
            }
            if ((index + 1) >= mAgendaListView.getFirstVisiblePosition()
                    && (index + 1) <= mAgendaListView.getLastVisiblePosition()) {
                mController.sendEvent(getActivity(), EventType.UPDATE_TODAY_BUTTON, false, viewType);
                return;
            } else {
                mController.sendEvent(getActivity(), EventType.UPDATE_TODAY_BUTTON, true, viewType);
                return;
            }
        }
    }

    /**
     * Reads the controller time in mTimeZone; years outside 1..5000 are replaced by fixed boundary
     * times so later Julian day math stays in range.
     */
    private CustTime getCurrentMillis() {
        CustTime time = new CustTime(mTimeZone);
        time.set(mController.getTime());
        // clamp the time to the supported year range
        if (time.getYear() < 1) {
            time.set(30, 0, 0, 1, 0, 1);
        } else if (time.getYear() > 5000) {
            time.set(0, 0, 0, 31, 11, 5000);
        } else {
            Log.debug(TAG, "getCurrentMillis, custTime is illegal.");
        }
        return time;
    }

    /**
     * This method is used to update today's button when the left drawer is opened or closed.
     *
     * @param isDrawerOpen represents the state of left drawer, true means opened.
     */
    public void setDrawerOpenStatus(boolean isDrawerOpen) {
        if (mAgendaListView != null) {
            mAgendaListView.setDrawerOpenStatus(isDrawerOpen);
        }
    }

    /**
     * dispatch Key Event for AgendaFragment
     *
     * @param event
     */
    void onAgendaDispatchKeyEvent(KeyEvent event) {
        if (mAgendaListView != null && event != null) {
            mAgendaListView.requestFocus();
            mAgendaListView.dispatchKeyEvent(event);
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                View selectedView = mAgendaListView.getSelectedView();
                if (selectedView != null) {
                    selectedView.performClick();
                }
            }
        }
    }

    /**
     * set the Preview status
     *
     */
    void setPreStatue() {
        if (mAgendaListView != null) {
            boolean isPreLoading = mAgendaListView.getPreLoading();
            mPreLoadLinLay.setVisibility(isPreLoading ? View.VISIBLE : View.GONE);
            if (mAgendaListView.getPreviousLoadingParent() != null) {
                mAgendaListView.getPreviousLoadingParent().setVisibility(isPreLoading ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Highlights the row and opens the pane with the current forced-replace flag; it is skipped
     * when the fragment is not added.
     */
    private void initEventInfoFg(AgendaEventInfo agendaEventInfo) {
        long startTime = agendaEventInfo.getBegin();
        long endTime = agendaEventInfo.getEnd();
        mAdapter.setLastShownEventId(agendaEventInfo.getId());
        mAdapter.notifyDataSetChanged();
        initContainerFragment();
        if (mContainerFragment != null && isAdded()) {
            mContainerFragment.showEventInfoFragment(agendaEventInfo.getId(), startTime, endTime,
                    DataCompatHandler.canEdit(agendaEventInfo), mIsPadForceReplace);
        } else {

            Log.error(TAG, "sendEventShowEventInfo() mContainerFragment is null ");
        }
    }

    public boolean getIsSearchMode() {
        return mIsSearchMode;
    }

    /**
     * private judging Contact Permissions
     */
    private void judgingContactPermissions() {
        if (Utils.isEinkScreen()) {
            return;
        }
        boolean isShowDialog = Utils.getSharedPreference(mActivity,
                "isShowContactPermisionDefinedDialog", false);
        if (!CompatUtils.localShouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.READ_CONTACTS) && isShowDialog) {
            // don't ask again is selected and there is no permission.
            Log.info(TAG, "contacts permission deny no ask again.");
            PermissionUtils.showContactPermissionDialog(getFragmentManager(), null);
            return;
        } else {
            CompatUtils.getPermissionsBySystem(mActivity, new String[]{Manifest.permission.READ_CONTACTS}, 5);
            Utils.setSharedPreference(mActivity,
                    "isShowContactPermisionDefinedDialog", true);
        }
    }

    @Override
    public long getSelectTime() {
        if (mTime != null) {
            return mTime.toMillis(false);
        }
        return -1;
    }

    /**
     * Gets the if it has selected event and the current events select.
     *
     * @param agendaEventInfo 当前选择的事项信息
     * @return true if it is need to refresh event of event info.
     */
    private boolean isNeedRefreshEventInfo(AgendaEventInfo agendaEventInfo) {
        if (mSelectEvent != null) {
            mAdapter.setLastShownEventId(mSelectEvent.getId());
            mAdapter.notifyDataSetChanged();
            return false;
        }
        return agendaEventInfo != null;
    }

    @Override
    public void onAnimationState(boolean isAnimation) {
        if (mAgendaListView != null) {
            mAgendaListView.setSubAnimating(isAnimation);
        }
    }

    /**
     * Set from the constructor argument; the constructor uses the argument itself, not this field,
     * for mTime.
     */
    private final long mInitialTimeMillis;

    /**
     * Created in the fragment constructor, so it uses the looper of the thread that built the
     * fragment. Messages are dropped while the fragment is gone, not added, or its activity is
     * missing or finishing.
     */
    private static class AgendaSearchHander extends Handler {
        WeakReference<AgendaFragment> weakReference;

        public AgendaSearchHander(AgendaFragment agendaFragment) {
            weakReference = new WeakReference<>(agendaFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AgendaFragment context = Optional.ofNullable(weakReference)
                    .map(WeakReference::get)
                    .orElse(null);
            if (context == null || !context.isAdded()) {
                Log.warning(TAG, "fragment is abnormal, returning.");
                return;
            }
            if (context.mActivity == null || context.mActivity.isFinishing()) {
                Log.warning(TAG, "activity is abnormal, returning.");
                return;
            }

            switch (msg.what) {
                // When the fragment is detached, the search is only flagged through mIsWillSearch
                // and not run.
                case MSG_SEARCH_AGENDA:
                    if (context.mIsAttachToActivity) {
                        if (context.mAdapter != null) {
                            context.mAdapter.setSearchText(context.mSearchText);
                        }
                        context.reloadEvents();
                        context.mIsWillSearch = false;
                    } else {
                        context.mIsWillSearch = true;
                    }
                    break;
                // With column support, the next detail display is forced to replace the current
                // one, then the events reload.
                case MSG_PROVIDER_CHANGE:
                    if (CalendarApplication.isAgendaSupportColumn()) {
                        context.refreshEventInfo();
                    }
                    context.reloadEvents();
                    break;
                // Opens the first shown event with forced replacement, then clears the
                // account-change flag set by onProviderListenerChanged.
                case MSG_REFRESH_EVENTINFO:
                    if (context.mAdapter == null) {
                        Log.info(TAG, "mAdapter is null");
                        break;
                    }
                    AgendaEventInfo agendaEventInfo = context.mAdapter.getEventInfoForStartShown();
                    context.refreshEventInfo();
                    if (agendaEventInfo != null) {
                        context.sendEventShowEventInfo(agendaEventInfo);
                    } else {
                        Log.info(TAG, "agendaEventInfo is null");
                    }
                    context.mIsAccountChange = false;
                    break;
                default:
                    Log.debug(TAG, "AgendaSearchHander, message is unknown.");
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
