/*
 * Hosts a day fragment in the left pane of a split container and an event details fragment in the
 * right pane, and links the day header switcher to the day fragment. Arguments set by newInstance
 * reach initViews, which builds the DayFragment when arguments exist and hands it the header
 * switcher; onActivityCreated then opens it on the left. A selection arrives through
 * handleCallback, which stores mShowEvent and posts mRunnable, so showRightFragment runs only once
 * the fragment is resumed. showEventInfoFragment then shows an empty placeholder, reuses the
 * current details fragment or builds a new one, comparing against the copy kept in mLastEvent;
 * reAttachEventInfo attaches a detached fragment again. Controller events, the back key and
 * navigation calls are passed on to the DayFragment.
 */
package com.android.calendar.day;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.DayFragment;
import com.android.calendar.DayView;
import com.android.calendar.Event;
import com.android.calendar.EventInfoFragment;
import com.android.calendar.HeaderLabelView;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.container.BaseContainerFragment;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.compatible.BaseEventInfoFragment;
import com.huawei.calendar.compatible.CompatibleEventInfoFragment;
import com.huawei.calendar.compatible.DataCompatHandler;

public class DayContainerFragment extends BaseContainerFragment implements CalendarController.EventHandler {

    private static final String TAG = "DayContainerFragment";

    /**
     * Bundle keys written by newInstance and read back in initViews.
     */
    private static final String NUM_OF_DAY = "numOfDays";

    private static final String IS_PEEKING_MODE = "isPeekingMode";

    private static final String TIME_MILLIS = "timeMillis";

    /**
     * Delay before mRunnable tries again while the fragment is added but not resumed.
     */
    private static final long DELAY_MILLIS = 50L;

    private CalendarController mController;

    private ViewSwitcher mDayHeaderViewSwitcher;

    private DayHeaderViewSwitcherFactory mDayHeaderViewSwitcherFactory;

    private DayFragment mDayFragment;

    private BaseEventInfoFragment mEventInfoFragment;

    private HeaderLabelView mHeaderLabelView;

    private View mHorizontalSplitLine;

    /**
     * Stays 1 when there are no arguments; onResume shows it in the header label.
     */
    private int mNumDays = 1;

    /**
     * True once the header switcher has its factory and is linked to mDayFragment; onResume
     * retries the link while it is false, and onDestroy resets it.
     */
    private boolean mIsHasSetHeaderSwitcher;

    /**
     * Set whenever the details fragment is detached, so reAttachEventInfo knows to attach it
     * again; cleared after attaching.
     */
    private boolean mIsNeedAttach = true;

    /**
     * Creates the header number views of the day header switcher.
     */
    public class DayHeaderViewSwitcherFactory implements ViewSwitcher.ViewFactory {

        @Override
        public View makeView() {
            // Each header view is bound to the controller and this switcher, with mDayFragment as
            // its gesture listener, so setFactory is only called once mDayFragment exists; the
            // height comes from the view itself.
            HeaderNumberView gesture = new HeaderNumberView(mContext, mController,
                    mDayHeaderViewSwitcher, false);
            gesture.setId(R.id.DayContainerFrg_HeaderNuView_mkv);
            gesture.setHeaderGestureListener(mDayFragment);
            gesture.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    gesture.getViewHeight()));
            return gesture;
        }
    }

    /**
     * Set to null by cleanUp, after which handleCallback posts nothing.
     */
    Handler mRefreshHandler = new Handler();
    /**
     * Copy of the last shown event, filled by copyEvent and compared against new events to decide
     * whether the details fragment can be reused.
     */
    private Event mLastEvent;

    /**
     * A fragment that is no longer added stops the handler for good; one that is added but not
     * resumed reposts itself every DELAY_MILLIS until it resumes, so fragment transactions only
     * start while resumed.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                cleanUp();
                return;
            }
            if (!isResumed()) {
                // Removing before reposting keeps a single pending copy, even if handleCallback
                // posted again.
                mRefreshHandler.removeCallbacks(this);
                mRefreshHandler.postDelayed(this, DELAY_MILLIS);
                return;
            }
            showRightFragment(mShowEvent);
        }
    };
    /**
     * Event last passed through handleCallback; null leads to the empty placeholder.
     */
    private Event mShowEvent;
    /**
     * Details fragment last placed in the right pane; null forces the right pane to be opened or
     * initialised again.
     */
    private Fragment mRightFragment;

    /**
     * newInstance.
     *
     * @param timeMillis timeMillis.
     * @param numDays numDays.
     * @param isPeekingMode isPeekingMode.
     * @return Fragment.
     */
    public static DayContainerFragment newInstance(long timeMillis, int numDays,
                                                   boolean isPeekingMode) {
        DayContainerFragment container = new DayContainerFragment();
        // When numDays is 7 the bundle is skipped, so initViews builds no DayFragment and the
        // header switcher stays unlinked.
        if (numDays == 7) {
            Log.warning(TAG, " DayContainerFragment() this is week view,no split column.");
            return container;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(NUM_OF_DAY, numDays);
        bundle.putBoolean(IS_PEEKING_MODE, isPeekingMode);
        bundle.putLong(TIME_MILLIS, timeMillis);
        container.setArguments(bundle);
        return container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = CalendarController.getInstance(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate
                (R.layout.day_container_fragment, container, false);
        FrameLayout view = (FrameLayout) rootView.findViewById(R.id.container);
        if (view != null) {
            // The base container view is nested in the layout's frame; the split line is made
            // transparent only if resources and context are available.
            View containerView = super.onCreateView(inflater, container, savedInstanceState);
            view.addView(containerView);

            // Set splitLine transparent.
            ImageView splitLine = super.getSplitLine();
            if (splitLine != null && getResources() != null && mContext != null) {
                splitLine.setBackgroundColor(getResources().getColor(R.color.transparent,
                        mContext.getTheme()));
            }
        }
        initViews(rootView);
        // onConfigurationChanged repeats this same choice of split mode.
        if (CalendarApplication.dayInColumnMode()) {
            mFragmentContainer.setSplitMode(3);
        } else {
            mFragmentContainer.setSplitMode(0);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        if (rootView == null) {
            Log.warning(TAG, " initViews() parent view is null!");
            return;
        }
        // Defaults used when there are no arguments; mDayFragment then stays null.
        long timeMillis = 0;
        boolean isPeekingMode = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNumDays = bundle.getInt(NUM_OF_DAY);
            timeMillis = bundle.getLong(TIME_MILLIS);
            isPeekingMode = bundle.getBoolean(IS_PEEKING_MODE);
            mDayFragment = DayFragment.newInstance(timeMillis, mNumDays, isPeekingMode);
            mDayFragment.setUseColumnContainer(true);
        }

        mHeaderLabelView = (HeaderLabelView) rootView.findViewById(R.id.header_label);
        mHeaderLabelView.setFocusable(false);
        mHorizontalSplitLine = rootView.findViewById(R.id.split_horizontal_line);
        // Starts with one day; onResume updates the label with mNumDays.
        mHeaderLabelView.updateLabel(1);

        mDayHeaderViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.day_header_switcher);
        mDayHeaderViewSwitcherFactory = new DayHeaderViewSwitcherFactory();

        // Without mDayFragment the link is not made and mIsHasSetHeaderSwitcher stays false, so
        // onResume tries again.
        if (mDayFragment != null) {
            mDayHeaderViewSwitcher.setVisibility(View.VISIBLE);
            mDayHeaderViewSwitcher.setFactory(mDayHeaderViewSwitcherFactory);
            mDayHeaderViewSwitcher.getCurrentView().requestFocus();
            mDayFragment.setDayHeaderViewSwitcher(mDayHeaderViewSwitcher);
            mIsHasSetHeaderSwitcher = true;
        } else {
            mIsHasSetHeaderSwitcher = false;
        }
    }

    /**
     * Hides the horizontal split line and computes the lunar date.
     *
     * @param numOfDays : numOfDays
     * @param jTime : CustTime's instance.
     */
    public void setLunarDate(int numOfDays, CustTime jTime) {
        // Does nothing unless lunar dates are shown. With no time given, a new CustTime in the
        // calendar time zone is used, and the month is passed plus one, e.g. getMonth() 0 is
        // passed as 1.
        if (!Utils.showChinaLunar(mContext)) {
            return;
        }
        Utils.setViewVisiblityCommon(mHorizontalSplitLine, View.GONE);
        LunarCalendar lunarCalendar = new LunarCalendar(mContext);
        CustTime custTime = jTime == null ? new CustTime(Utils.getTimeZone(mContext, null)) : jTime;
        lunarCalendar.setLunarDate(custTime.getYear(), custTime.getMonth() + 1,
                custTime.getMonthDay(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on a fresh start, not when state is restored.
        if (savedInstanceState == null) {
            openLeftContainer(mDayFragment);
            if (!CalendarApplication.isDaySupportColumn()) {
                mFragmentContainer.setSplitMode(1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same linking as in initViews, for the case where it was not done there.
        if (!mIsHasSetHeaderSwitcher) {
            if (mDayFragment != null) {
                mDayHeaderViewSwitcher.setFactory(mDayHeaderViewSwitcherFactory);
                mDayHeaderViewSwitcher.getCurrentView().requestFocus();
                mDayFragment.setDayHeaderViewSwitcher(mDayHeaderViewSwitcher);
            } else {
                Log.error(TAG, " onResume() has some error happen,no mainFragment be created.");
            }
        }

        if (mHeaderLabelView != null) {
            mHeaderLabelView.updateLabel(mNumDays);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps a copy of the shown event so the next showEventInfoFragment compares against it.
        copyEvent(mShowEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so a recreated view links the header switcher again.
        mIsHasSetHeaderSwitcher = false;
        mEventInfoFragment = null;
        mRightFragment = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (CalendarApplication.dayInColumnMode()) {
            mFragmentContainer.setSplitMode(3);
        } else {
            mFragmentContainer.setSplitMode(0);
        }
        // Both the shown and the pending header view refresh their layout, so a later switch also
        // uses the new size.
        if (mDayHeaderViewSwitcher != null) {
            View currentView = mDayHeaderViewSwitcher.getCurrentView();
            if (currentView instanceof HeaderNumberView) {
                ((HeaderNumberView) currentView).updateLayoutParams();
            }
            View nextView = mDayHeaderViewSwitcher.getNextView();
            if (nextView instanceof HeaderNumberView) {
                ((HeaderNumberView) nextView).updateLayoutParams();
            }
        }
    }

    private void cleanUp() {
        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacks(mRunnable);
            mRefreshHandler = null;
        }
    }

    /**
     * showRightFragment.
     *
     * @param event Event
     */
    public void showRightFragment(Event event) {
        // Landscape opens the right pane; other orientations only initialise it.
        Configuration myConfig = mContext.getResources().getConfiguration();
        boolean isLandscape = (myConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        showEventInfoFragment(event, isLandscape);
    }

    private void copyEvent(Event event) {
        // A null event leaves mLastEvent as it was; otherwise mLastEvent is created on first use
        // and then filled in place.
        if (event == null) {
            Log.error(TAG, "copyEvent orgin event is null,can not copy.");
            return;
        }
        if (mLastEvent == null) {
            mLastEvent = Event.newInstance();
        }
        event.copyTo(mLastEvent);
    }

    private void showEventInfoFragment(Event event, boolean isLandscape) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Computed before createEventInfoFragment overwrites mLastEvent through copyEvent.
        boolean isSameCompatibleEvent = isCompatibleEqualsEvent(event, mLastEvent);
        if (event == null) {
            createEmptyInfoFragment(ft);
        } else if (mEventInfoFragment != null && isSameCompatibleEvent) {
            detachOldFragment(event, ft);
        } else {
            createEventInfoFragment(event);
        }
        // The right pane is refreshed when nothing was placed yet, or when a non-null event
        // differs in minimum app version from the last one; e.g. two events of the same version in
        // a row keep the current pane.
        if (mRightFragment == null || (!isSameCompatibleEvent && event != null)) {
            Log.info(TAG, "showEventInfoFragment fresh RightContainer");
            if (isLandscape) {
                openRightContainer(mEventInfoFragment);
            } else {
                initRightContainer(mEventInfoFragment);
            }
        }
        mRightFragment = mEventInfoFragment;
    }

    private boolean isCompatibleEqualsEvent(Event event, Event mLastEvent) {
        // Only the minimum app version is compared; ids are not, and either side null gives false.
        return event != null && mLastEvent != null && event.getMinAppVersion()
                == mLastEvent.getMinAppVersion();
    }

    private void createEventInfoFragment(Event event) {
        // Recorded first, so later calls compare against this event.
        copyEvent(event);
        long eventId = event.id;
        BaseEventInfoFragment.EventInfoViewBean bean
                = new BaseEventInfoFragment.EventInfoViewBean(eventId,
                0L, 0L, 0);
        Log.info(TAG, "createEventInfoFragment canEdit:" + DataCompatHandler.canEdit(event));
        // Editable events get the full details fragment; others get the compatible variant.
        mEventInfoFragment = DataCompatHandler.canEdit(event) ?
                new EventInfoFragment(mContext, bean, false, 1, false) :
                new CompatibleEventInfoFragment(mContext, bean, false, 1,
                        false);

        // Holiday events have the id 0.
        if (event.compareEventId(0L)) {
            // Title and start day are passed both as arguments and through the setters below.
            Bundle bundle = new Bundle();
            bundle.putString("key_holiday_name", event.title.toString());
            bundle.putInt("key_holiday_time", event.startDay);
            mEventInfoFragment.setArguments(bundle);
            mEventInfoFragment.setHolidayInfo(true);
            mEventInfoFragment.setHolidayInfo(event.startDay, event.title.toString());
        }
    }

    private void detachOldFragment(Event event, FragmentTransaction ft) {
        Log.info(TAG, " old Fragment isEmptyInfo:" + mEventInfoFragment.isEmptyInfo()
                + " mHolidayInfo:" + mEventInfoFragment.isHolidayInfo());
        // For holidays: a fragment that already shows this title, is not empty and itself has id 0
        // is left as it is; otherwise, only when it is resumed, it is detached and switched to the
        // new holiday, and reAttachEventInfo attaches it back later.
        if (event.compareEventId(0L)) {
            // refresh is false only when the title matches the shown holiday and the fragment is
            // not empty.
            boolean refresh = (TextUtils.equals(event.title, mEventInfoFragment.getHolidayTitle())
                    && !mEventInfoFragment.isEmptyInfo()) ? false : true;
            if (!refresh && mEventInfoFragment.compareEventId(0)) {
                return;
            }
            if (mEventInfoFragment.isResumed()) {
                Log.info(TAG, " show holiday ");
                if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                    Log.warning(TAG, "It's fast execute on monkey testing in detachOldFragment");
                }
                Log.info(TAG, "in detachOldFragment DayContainerFragment");
                // The detach is committed first; the calls below prepare the content shown once it
                // is attached again.
                ft.detach(mEventInfoFragment).commit();
                mIsNeedAttach = true;
                mEventInfoFragment.setHolidayInfo(true);
                mEventInfoFragment.setEmptyInfo(false);
                copyEvent(event);
                mEventInfoFragment.setHolidayInfo(event.startDay, event.title.toString());
                mEventInfoFragment.reloadEventsInPad(event);
            }
            return;
        }

        // A non-holiday event equal to the last one, on a fragment showing a normal event, is
        // reloaded in place; any other case detaches the fragment.
        if (Event.isSameEvent(event, mLastEvent)
            && !mEventInfoFragment.isEmptyInfo() && !mEventInfoFragment.isHolidayInfo()) {
            mEventInfoFragment.reloadEvents();
        } else {
            if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                Log.warning(TAG, "It's fast execute on monkey testing in detachOldFragment second");
            }
            Log.info(TAG, "in detachOldFragment second DayContainerFragment");
            ft.detach(mEventInfoFragment).commit();
            mIsNeedAttach = true;
        }
    }

    /**
     * Reuses an existing fragment as the placeholder, detaching it if it held content, and creates
     * an empty one only when none exists; either way it ends flagged as empty and not a holiday.
     */
    private void createEmptyInfoFragment(FragmentTransaction ft) {
        if (mEventInfoFragment != null) {
            if (!mEventInfoFragment.isEmptyInfo()) {
                if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                    Log.warning(TAG, "It's fast execute on monkey testing in createEmptyInfoFragment");
                }
                Log.info(TAG, "in createEmptyInfoFragment third DayContainerFragment");
                ft.detach(mEventInfoFragment).commit();
                mIsNeedAttach = true;
            }
        } else {
            mEventInfoFragment = new EventInfoFragment(true);
        }
        mEventInfoFragment.setEmptyInfo(true);
        mEventInfoFragment.setHolidayInfo(false);
    }

    /**
     * Attaches the event info fragment again if it has been detached,
     * reloading the shown event first unless it is a holiday.
     */
    public void reAttachEventInfo() {
        Log.info(TAG, " reAttachEventInfo needAttach:" + mIsNeedAttach);
        // Only a detached fragment flagged for attaching is attached. Non-holiday events are
        // reloaded first, while holiday content was already set by detachOldFragment.
        if (mIsNeedAttach && mEventInfoFragment != null && mEventInfoFragment.isDetached()) {
            if (mShowEvent != null && !mShowEvent.compareEventId(0L)) {
                mEventInfoFragment.setHolidayInfo(false);
                mEventInfoFragment.setEmptyInfo(false);
                copyEvent(mShowEvent);
                mEventInfoFragment.reloadEventsInPad(mShowEvent);
            }
            if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                Log.warning(TAG, "It's fast execute on monkey testing in reAttachEventInfo");
            }
            Log.info(TAG, "in reAttachEventInfo DayContainerFragment");
            getChildFragmentManager().beginTransaction().attach(mEventInfoFragment).commit();
            mIsNeedAttach = false;
        }
    }

    /**
     * handleCallback.
     *
     * @param preEvent Event
     * @param event Event
     */
    public void handleCallback(Event preEvent, Event event) {
        // Prefers event and falls back to preEvent; both null leaves mShowEvent null, which shows
        // the empty placeholder.
        Event ev = null;
        if (event != null) {
            ev = event;
        } else if (preEvent != null) {
            ev = preEvent;
        }
        mShowEvent = ev;
        if (mRefreshHandler != null) {
            // Posted rather than run directly, so mRunnable can wait until the fragment is
            // resumed.
            mRefreshHandler.post(mRunnable);
        }
    }

    @Override
    public long getSupportedEventTypes() {
        if (mDayFragment != null) {
            return mDayFragment.getSupportedEventTypes();
        }
        // With no DayFragment, 0 is returned.
        return 0;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event == null) {
            Log.error(TAG, " handleEvent() event is null");
            return;
        }
        if (mDayFragment != null) {
            mDayFragment.handleEvent(event);
        }
    }

    @Override
    public void eventsChanged() {

    }

    /**
     * This method is used to intercept backKey Event.
     *
     * @return true|false
     */
    public boolean onBackKeyPressed() {
        // With no DayFragment this returns true.
        return mDayFragment == null? true : mDayFragment.onBackKeyPressed();
    }

    public void beforeClearEvent() {
        if (mDayFragment == null) {
            return;
        }
        // Clears the edit state on the current day view, if there is one.
        DayView dayView = mDayFragment.getCurrentDayView();
        if (dayView != null) {
            dayView.clearEventEditState();
        }
    }

    public void setDrawerOpenStatus(boolean isOpen) {
        if (mDayFragment != null) {
            mDayFragment.setDrawerOpenStatus(isOpen);
        }
    }

    public void showNextView(boolean isNext) {
        if (mDayFragment != null) {
            mDayFragment.showNextView(isNext);
        }
    }
}
