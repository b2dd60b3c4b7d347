/*
 * Hosts the month calendar screen: a MonthViewSwitcher whose pages, built by makeView, are
 * MonthAllView objects that pair a MonthView grid with an EventView list. CalendarController
 * GO_TO, EVENTS_CHANGED and REFRESH events are handled through the current page, and the next page
 * is reset so it holds no stale data. Lifecycle callbacks start and stop the event and
 * subscription loaders, register task observers, and save the view mode. mTzUpdater keeps mToday
 * current and reschedules itself for the next midnight on mHandler. Moving to another month loads
 * the target into the next page with refreshNextView and then slides the switcher.
 * switcherViewChangeEnd then reloads the new current page and clears the page it left.
 */
package com.android.calendar.month;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarUtils;
import com.android.calendar.EventLoader;
import com.android.calendar.HeaderLabelView;
import com.android.calendar.HwCustCalendarUtils;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionEventLoader;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.calendar.task.TaskEventHelper;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;

import java.util.TimeZone;

/**
 * The fragment is the controller's event handler, the drag handler given to each page, and the
 * factory the switcher calls to create its pages.
 */
public class MonthFragment extends Fragment implements CalendarController.EventHandler,
        CalendarController.EventDragHandler, MonthViewSwitcher.ViewFactory {

    private static final String TAG = "MonthFragment";

    /**
     * Passed to HeaderLabelView.updateLabel in both onCreateView and onResume.
     */
    private static final int MOUNTH_HEADER_LABEL = 3;

    /**
     * Row width of the month grid, used by isInSameView to turn a day offset into a row number.
     */
    private static final int DAYS_OF_WEEK = 7;

    private static final int DIFFERENCE_OF_JULIAN_DAYS = 2;

    /**
     * Largest gap in days, counted from the start of the selected day's row, at which isInSameView
     * still treats today as visible.
     */
    private static final int DAYS_DIFFERENCE_ONE_LINE = 6;

    /**
     * This constant and the two below are the values written into mSelectedTime when mTzUpdater
     * clamps its year to the range 1 to 5000.
     */
    private static final int MIN_TIME_SECOND = 30;

    private static final int MAX_TIME_MONTHDAY = 31;

    private static final int MAX_TIME_MONTH = 11;

    /**
     * getGotoDiff returns one of these three; isEmptySwitcher calls showNext for GOTO_DIFF_AFTER
     * and showPrevious otherwise.
     */
    private static final int GOTO_DIFF_BEFORE = -1;

    private static final int GOTO_DIFF_SAME = 0;

    private static final int GOTO_DIFF_AFTER = 1;

    private Context mContext;
    /**
     * Set by isEmptySwitcher when a today-button jump slides to another month;
     * switcherViewChangeEnd reads it once, plays the today animation and clears it.
     */
    private boolean mIsFromTodayBt;
    private HeaderLabelView mHeaderLabelView;

    private MonthViewSwitcher mViewSwitcher;

    private CalendarController mController;

    private EventLoader mEventLoader;

    private SubscriptionEventLoader mSubscriptionLoader;

    /**
     * Kept at the current time in the user's zone by mTzUpdater; its zone ID is what every
     * updateParamas call receives.
     */
    private CustTime mToday = new CustTime();

    /**
     * Starts as now or as the constructor's millis; goTo writes it only while no switcher exists,
     * so onCreateView can open on that date.
     */
    private CustTime mSelectedTime = new CustTime();

    /**
     * Set in onResume; onPause reports card exposure only when at least 1000 ms have passed since
     * then.
     */
    private long mStartTime;

    /**
     * Created in the constructor, so it posts to that thread's looper; mTzUpdater and the
     * TaskEventHelper observers both use it, and onDestroy sets it to null.
     */
    private Handler mHandler;

    /**
     * Refreshes today and the selected time for the current zone, then re-posts itself so it runs
     * again at the next local midnight.
     */
    private Runnable mTzUpdater = new Runnable() {
        @Override
        public void run() {
            // Needed because it also runs from Handler posts and zone callbacks, which can arrive
            // after the fragment is detached and getActivity() is gone.
            if (!isAdded()) {
                return;
            }

            // The runnable passes itself as the callback for zone lookups; onDestroy removes it
            // again through CalendarUtils.TimeZoneUtils.removeTZCallback.
            String timeZone = Utils.getTimeZone(getActivity(), mTzUpdater);
            mToday.switchTimezone(TimeZone.getTimeZone(timeZone));
            mToday.setToNow();
            mToday.normalize(true);
            // Moves the selected moment into the new zone; it gets the normalized millis so the
            // same instant is kept and shown in the new zone.
            mSelectedTime = Utils.convertToTimezone(mSelectedTime,
                mSelectedTime.normalize(false), timeZone);
            // Keeps the selected year between 1 and 5000, so a zone shift at either end cannot
            // leave a date the views can't show.
            if (mSelectedTime.getYear() < 1) {
                mSelectedTime.set(MIN_TIME_SECOND, 0, 0, 1, 0, 1);
            } else if (mSelectedTime.getYear() > 5000) {
                mSelectedTime.set(0, 0, 0, MAX_TIME_MONTHDAY, MAX_TIME_MONTH, 5000);
            } else {
                Log.debug(TAG, "mSelectedTime is normal");
            }
            // Works out the delay to the next local midnight: at 23:30:00 the copy becomes
            // 00:00:00 of the next day, so the delay is 30 minutes in millis.
            CustTime custTime = new CustTime(timeZone);
            custTime.setToNow();
            long current = custTime.toMillis(true);
            custTime.setHour(0);
            custTime.setMinute(0);
            custTime.setSecond(0);
            custTime.setMonthDay(custTime.getMonthDay() + 1);
            long midnight = custTime.normalize(true);
            // Removing the pending post first means the runs from onCreate, onResume and zone
            // callbacks leave only one scheduled update.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, midnight - current);
            // Views are touched only while resumed; onResume calls run() itself and then refreshes
            // the current page.
            if (mViewSwitcher != null && isResumed()) {
                MonthAllView monthAllView = (MonthAllView) mViewSwitcher.getCurrentView();
                MonthView monthView = monthAllView.getMonthView();
                monthView.updateParamas(timeZone);
                monthView.setTodayAndSelectedDayIndex();
                monthView.invalidate();
                monthAllView.getEventView().updateTimeZone(timeZone);

                // The page off screen gets the new zone and indices as well, but it is not
                // invalidated.
                MonthAllView nextMonthAllView = (MonthAllView) mViewSwitcher.getNextView();
                MonthView monthViewNext = nextMonthAllView.getMonthView();
                EventView eventViewNext = nextMonthAllView.getEventView();
                monthViewNext.updateParamas(timeZone);
                monthViewNext.setTodayAndSelectedDayIndex();
                eventViewNext.updateTimeZone(timeZone);
            }
        }
    };

    private TaskEventHelper.OnTableChangeListener mTableChangeListener;

    /**
     * A speDate of 0 selects the current time; any other value is taken as epoch millis for the
     * initial selection.
     */
    public MonthFragment(long speDate) {
        super();
        if (speDate == 0) {
            mSelectedTime.setToNow();
        } else {
            mSelectedTime.set(speDate);
        }
        mHandler = new Handler();
    }

    public MonthFragment() {
        this(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // Runs before any view exists, so it only sets mToday and mSelectedTime and schedules the
        // midnight refresh; isResumed() is false here.
        mTzUpdater.run();

        mEventLoader = new EventLoader(mContext);
        mSubscriptionLoader = new SubscriptionEventLoader(mContext);
        mController = CalendarController.getInstance(mContext);
        // Kept in a field so TaskEventHelper holds the same listener; it receives table changes on
        // mHandler.
        mTableChangeListener = (tableName,
                observerChanged) -> onTaskTableChange(tableName, observerChanged);
        // Only sets up the observer; registerObservers in onResume and unRegisterObservers in
        // onPause control when it actually listens.
        TaskEventHelper.getInstance().initObserverAndListener(mContext.getApplicationContext(),
                mHandler,
                mTableChangeListener);
        Log.info(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.month_activity, container, false);
        mHeaderLabelView = (HeaderLabelView) view.findViewById(R.id.month_headerLabelView);
        mHeaderLabelView.setFocusable(false);
        mHeaderLabelView.updateLabel(MOUNTH_HEADER_LABEL);
        mViewSwitcher = (MonthViewSwitcher) view.findViewById(R.id.month_viewSwitcher);
        // From here the switcher asks makeView for pages, so getCurrentMonthView below already
        // finds a MonthAllView.
        mViewSwitcher.setFactory(this);
        mViewSwitcher.setSwitcherViewChangeListener(new MonthViewSwitcher.SwitcherViewChangeListener() {
            @Override
            public void onSwitcherScrollDirectionChange(int direction) {
                EventView eventView = getCurrentEventView();
                if (eventView != null) {
                    SubscriptionServiceImpl.getInstance()
                            .reportCardShowExposure(eventView.getEventListRecyclerView());
                }
                getCurrentMonthView().refreshNextView(direction, null);
            }

            @Override
            public void onSwitcherViewChangeEnd() {
                switcherViewChangeEnd();
            }
        });

        MonthView monthView = getCurrentMonthView();
        // Reads the mode that onPause saved; unknown values, or PC calendar mode, fall back to the
        // plain month grid.
        int preferredMode = Utils.getSharedPreference(mContext,
                "preferred_monthView_mode", MonthView.MODE_MONTH_VIEW);
        if ((preferredMode == MonthView.MODE_MONTH_VIEW || preferredMode == MonthView.MODE_EVENT_DETAIL
                || preferredMode == MonthView.MODE_FILL_SCREEN_VIEW) && !PcCalendarActivity.getPcCalendarMode()) {
            monthView.setViewMode(preferredMode);
        } else {
            monthView.setViewMode(MonthView.MODE_MONTH_VIEW);
        }

        monthView.requestFocus();
        // Order matters: the time is set before the title, zone parameters and data are computed
        // from it, and the redraw comes last.
        monthView.setTime(mSelectedTime, true);
        monthView.updateTitle();
        monthView.updateParamas(mToday.getTimeZone().getID());
        monthView.calculateData(true);
        monthView.invalidate();
        return view;
    }

    @Override
    public View makeView() {
        MonthAllView monthView = null;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The large-text layout variant is chosen from the current resources each time a page is
        // built.
        int resId = Utils.isLargeTextSize(mContext.getResources())
                ? R.layout.month_all_view_for_large_text : R.layout.month_all_view;
        View child = View.inflate(mContext, resId, null);
        if (child instanceof MonthAllView) {
            monthView = (MonthAllView) child;
            monthView.setLayoutParams(params);
            monthView.initView();
            MonthView childView = monthView.getMonthView();
            childView.setSwitcherAndController(mViewSwitcher, mController);
            childView.setLoader(mEventLoader, mSubscriptionLoader);
            HwUtils.setOnDragListenerToView(monthView, getActivity(), this);
        }
        return monthView;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventTypeEquals(CalendarController.EventType.GO_TO)) {
            goTo(event.getSelectedTime(), event.getViewType(), event.isFromTodayBt());
        } else if (event.eventTypeEquals(CalendarController.EventType.EVENTS_CHANGED)) {
            eventsChanged();
        } else if (event.eventTypeEquals(CalendarController.EventType.REFRESH)) {
            if (mViewSwitcher == null) {
                return;
            }
            // REFRESH passes the event's force flag to the subscription loader, rebuilds the
            // current page completely, and updates only zone and indices on the next page.
            mSubscriptionLoader.onResume(event.isForceRefresh());
            MonthView monthView = getCurrentMonthView();
            if (null != monthView) {
                monthView.updateParamas(mToday.getTimeZone().getID());
                monthView.calculateData(true);
                monthView.setTodayAndSelectedDayIndex();
                monthView.reloadSubscriptions();
                eventsChanged();
                monthView.invalidate();
            }
            MonthView nextMonthView = getNextMonthView();
            if (null != nextMonthView) {
                nextMonthView.updateParamas(mToday.getTimeZone().getID());
                nextMonthView.setTodayAndSelectedDayIndex();
            }
        } else {
            Log.debug(TAG, "handleEvent receive invalid type");
        }
    }

    @Override
    public long getSupportedEventTypes() {
        return CalendarController.EventType.GO_TO | CalendarController.EventType.EVENTS_CHANGED
                | CalendarController.EventType.REFRESH;
    }

    /**
     * The jump stays inside the current page when the target is in the same year and month;
     * otherwise the target is loaded into the next page and the switcher slides.
     */
    private void goTo(CustTime time, int viewType, boolean isFromTodayBt) {
        Log.info(TAG, "goTo");
        if (mViewSwitcher == null) {
            // Applied later when onCreateView positions the first page.
            mSelectedTime.set(time); // save for later use
            return;
        }
        isMonthViewType(viewType);
        MonthView currentView = getCurrentMonthView();
        CustTime monthFirstDate = currentView.getTime();
        // Compares year and month only, so any day of the displayed month gives GOTO_DIFF_SAME.
        int nextDir = getGotoDiff(time, monthFirstDate);

        if (nextDir == GOTO_DIFF_SAME) {
            // Day of the view's time minus the target day; for example, 10 minus 15 gives -5,
            // which isInSameView uses to find the selected row.
            int selectDayIndex = monthFirstDate.getMonthDay() - time.getMonthDay();
            Log.debug(TAG, "selectDayIndex: " + selectDayIndex);
            currentView.setTime(time, true);
            currentView.sendPreviewUpdateInfo();
            currentView.setTodayAndSelectedDayIndex();
            currentView.reloadSubscriptionCardList();
            currentView.invalidate();
            // For a jump from the today button, the selection circle animates if today is already
            // on screen; otherwise the full today animation runs.
            if (isFromTodayBt) { // go to today
                if (isInSameView(currentView, time, selectDayIndex)) {
                    currentView.doSelectCircleAnim();
                } else {
                    currentView.startTodayAnimation(true);
                }
            }
            currentView.notifyFAB();
        } else {
            // The current page is cleared only if its animation is still running;
            // refreshNextView(0, time) loads the target month into the other page before the
            // slide.
            clearCurrentView(currentView);
            currentView.refreshNextView(0, time);
            isEmptySwitcher(isFromTodayBt, nextDir);
        }
    }

    /**
     * Reports exposure of the visible card list when the view type is MONTH and an event view
     * exists.
     */
    private void isMonthViewType(int viewType) {
        if (viewType == CalendarController.ViewType.MONTH) {
            EventView eventView = getCurrentEventView();
            if (eventView != null) {
                SubscriptionServiceImpl.getInstance().reportCardShowExposure(
                        eventView.getEventListRecyclerView());
            }
        }
    }

    /**
     * After the slide, a today-button jump updates the FAB and today background of the page
     * getNextMonthView returns and flags switcherViewChangeEnd.
     */
    private void isEmptySwitcher(boolean isFromTodayBt, int nextDir) {
        if (mViewSwitcher != null) {
            if (nextDir == GOTO_DIFF_AFTER) {
                mViewSwitcher.showNext();
            } else {
                mViewSwitcher.showPrevious();
            }
        }
        if (isFromTodayBt && mViewSwitcher != null) {
            MonthView nextMonthView = getNextMonthView();
            if (null != nextMonthView) {
                nextMonthView.notifyFAB();
                nextMonthView.clearTodayBackground();
            }
            mIsFromTodayBt = true;
        }
    }

    /**
     * Only event-detail mode can hide today's row, so every other mode returns true.
     */
    private boolean isInSameView(MonthView currentView, CustTime time, int selectDayIndex) {
        if (currentView.getViewMode() == MonthView.MODE_EVENT_DETAIL) {
            int startJulianDay = currentView.getFirstJulianDay();
            int todayJulianday = time.getJulianDay();
            // Example: startJulianDay 1000, today 1010, selectDayIndex -3 gives (−3+10)/7 = 1 and
            // todayLine 10/7 = 1; 1010 is not below 1007, and 1010−1007 = 3 < 6, so true.
            int selectTimeDayLine = (selectDayIndex + todayJulianday - startJulianDay) / DAYS_OF_WEEK;
            Log.debug(TAG, "selectTimeDayLine = " + selectTimeDayLine);
            int todayTimeDayLine = (todayJulianday - startJulianDay) / DAYS_OF_WEEK;
            Log.debug(TAG, "todayTimeDayLine = " + todayTimeDayLine);
            // With selectDayIndex 4 the selected row is 14/7 = 2, whose start 1014 is after 1010,
            // so this returns false.
            if (todayJulianday < startJulianDay + selectTimeDayLine * DAYS_OF_WEEK) {
                return false;
            }
            if (todayJulianday - (startJulianDay + selectTimeDayLine * DAYS_OF_WEEK)
                    < DAYS_DIFFERENCE_ONE_LINE) {
                return true;
            }
            if (selectTimeDayLine == todayTimeDayLine) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * A later year alone gives AFTER whatever the month; for the same year the month decides; same
     * year and month give SAME.
     */
    private int getGotoDiff(CustTime time, CustTime monthFirstDate) {
        if ((time.getYear() > monthFirstDate.getYear())
                || (time.getYear() >= monthFirstDate.getYear()
                && time.getMonth() > monthFirstDate.getMonth())) {
            return GOTO_DIFF_AFTER;
        } else if ((time.getYear() < monthFirstDate.getYear())
                || (time.getYear() <= monthFirstDate.getYear()
                && time.getMonth() < monthFirstDate.getMonth())) {
            return GOTO_DIFF_BEFORE;
        }

        return GOTO_DIFF_SAME;
    }

    /**
     * Clearing only happens while an animation is attached and not yet ended, so the page moving
     * off screen stops showing stale subscriptions, events and today marker.
     */
    private void clearCurrentView(MonthView currentView) {
        Animation currentAnimation = currentView.getAnimation();
        if (currentAnimation != null && !currentAnimation.hasEnded()) {
            currentView.clearSubscriptions();
            currentView.clearEvents();
            currentView.clearTodayIndex();
        }
    }

    @Override
    public void eventsChanged() {
        if (mViewSwitcher == null) {
            return;
        }
        MonthView monthView = getCurrentMonthView();
        if (null != monthView) {
            monthView.reloadEvents();
            MonthView nextMonthView = getNextMonthView();
            if (null != nextMonthView) {
                nextMonthView.clearEvents();
            } else {
                Log.warning(TAG, "eventsChanged -> getNextMonthView is null");
            }
        } else {
            Log.warning(TAG, "eventsChanged -> the position does not exist within the group");
        }
    }

    @Override
    public void onResume() {
        Log.info(TAG, "onResume");
        super.onResume();
        // Runs first so mToday has the right zone before the current page gets updateParamas
        // below.
        mTzUpdater.run();
        mSubscriptionLoader.onResume(false);
        mSubscriptionLoader.startBackgroundThread();
        mEventLoader.startBackgroundThread();
        mHeaderLabelView.updateLabel(MOUNTH_HEADER_LABEL);

        MonthView currentMonthView = getCurrentMonthView();
        // The current page's status and the switcher state are reset before the page data is
        // rebuilt.
        currentMonthView.resetViewStatus();

        if (mViewSwitcher != null) {
            mViewSwitcher.resetSwitcherState();
        }

        if (HwCustCalendarUtils.getInstance().isIndiaSportsSubscriptionEnabled(mContext)) {
            currentMonthView.startCricketCallbacks();
        }

        if (mViewSwitcher != null) {
            MonthAllView monthAllView = (MonthAllView) mViewSwitcher.getCurrentView();
            monthAllView.getEventView().scrollToPosition();
        }
        currentMonthView.updateParamas(mToday.getTimeZone().getID());
        currentMonthView.calculateData(true);
        currentMonthView.setTodayAndSelectedDayIndex();
        currentMonthView.reloadSubscriptions();
        currentMonthView.updateSubscriptionCardData();
        currentMonthView.reloadSubscriptionCardList();
        // Event reload and the next-page reset run on CalendarThreadPool instead of the calling
        // thread.
        CalendarThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                eventsChanged();
                MonthView monthView = getNextMonthView();
                if (null != monthView) {
                    monthView.setTodayAndSelectedDayIndex();
                    monthView.clearSubscriptions();
                }
            }
        });

        if (mViewSwitcher != null && getCurrentMonthView() != null) {
            getCurrentMonthView().notifyFAB();
        }
        // Starts the visible-time window that onPause compares against its 1000 ms threshold.
        mStartTime = System.currentTimeMillis();
        setContentDescription(currentMonthView);

        // register onResume
        TaskEventHelper.getInstance().registerObservers(mContext);
    }

    /**
     * Only on pad devices: both the current and next page refresh their switch-mode state.
     */
    private void refreshSwitchModeState() {
        if (!CalendarApplication.isPadDevice()) {
            return;
        }
        if (mViewSwitcher != null) {
            if (mViewSwitcher.getCurrentView() instanceof MonthAllView) {
                ((MonthAllView) mViewSwitcher.getCurrentView()).refreshSwitchModeState();
            }
            if (mViewSwitcher.getNextView() instanceof MonthAllView) {
                ((MonthAllView) mViewSwitcher.getNextView()).refreshSwitchModeState();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both loaders' background threads and drops the pending midnight update; onResume
        // starts them again and reschedules the update.
        mEventLoader.stopBackgroundThread();
        mSubscriptionLoader.stopBackgroundThread();
        mHandler.removeCallbacks(mTzUpdater);

        MonthView currentMonthView = getCurrentMonthView();
        if (HwCustCalendarUtils.getInstance().isIndiaSportsSubscriptionEnabled(mContext)) {
            currentMonthView.stopCricketCallbacks();
        }
        // Saves the current mode so the next onCreateView restores it.
        Utils.setSharedPreference(mContext,
                "preferred_monthView_mode", currentMonthView.mViewMode);

        EventView eventView = ((MonthAllView) mViewSwitcher.getCurrentView()).getEventView();
        if (eventView != null) {
            eventView.getCurrentPosition();
            long endPageTime = System.currentTimeMillis();
            // Exposure is reported only if the page stayed visible for at least 1000 ms since
            // onResume.
            if (endPageTime - mStartTime >= 1000) {
                RecyclerView recyclerView = eventView.getEventListRecyclerView();
                SubscriptionServiceImpl.getInstance().reportCardShowExposure(recyclerView);
            }
        }

        // unregister
        TaskEventHelper.getInstance().unRegisterObservers(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.cleanInputMethodManagerLeak(mContext);
        CalendarUtils.TimeZoneUtils.removeTZCallback(mTzUpdater);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mTzUpdater != null) {
            mTzUpdater = null;
        }
        if (mEventLoader != null) {
            mEventLoader.stopBackgroundThread();
            mEventLoader = null;
        }

        if (mSubscriptionLoader != null) {
            mSubscriptionLoader.stopBackgroundThread();
            mSubscriptionLoader = null;
        }
        Log.info(TAG, "onDestory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshSwitchModeState();
        if (HwCustCalendarUtils.getInstance().isIndiaSportsSubscriptionEnabled(mContext)) {
            if (mViewSwitcher != null) {
                getCurrentMonthView().invalidate();
            }
        }
    }

    /**
     * Passes straight to the current grid; does nothing if the current page is not a MonthAllView.
     */
    public void showNextView(boolean isToday) {
        Log.info(TAG, "showNextView");
        MonthView monthView = getCurrentMonthView();
        if (monthView != null) {
            monthView.showNextView(isToday);
        }
    }

    @Override
    public long getSelectTime() {
        // Stays -1 when there is no switcher or the current child is not a MonthAllView.
        long ret = -1;
        if (mViewSwitcher != null) {
            MonthView monthView = getCurrentMonthView();
            if (monthView != null) {
                CustTime time = monthView.getSelectedTime();
                ret = time.toMillis(false);
            }

        }
        return ret;
    }

    /**
     * Runs through the switcher listener when a slide ends; the new current page is finished
     * first, then the page it left is emptied.
     */
    private void switcherViewChangeEnd() {
        Log.info(TAG, "switcherViewChangeEnd");
        MonthView currentView = getCurrentMonthView();
        currentView.updateTitle();
        currentView.notifyFAB();
        // The flag is cleared after one use, so only the slide that started from the today button
        // plays this animation.
        if (mIsFromTodayBt) {
            currentView.startTodayAnimation(false);
            mIsFromTodayBt = false;
        }
        currentView.reloadEvents();
        currentView.reloadSubscriptions();
        currentView.reloadSubscriptionCardList();
        currentView.setSwitchForbid();
        currentView.reportMonthSwitchEnd();

        // The page that is no longer shown is stripped of subscriptions, events, event area and
        // full-screen event, so it is empty before it is used again.
        MonthView monthView = getNextMonthView();
        if (null != monthView) {
            monthView.clearSubscriptions();
            monthView.clearEvents();
            monthView.clearEventArea();
            monthView.clearFullScreenEvent();
        }
    }

    /**
     * mViewSwitcher must already exist; returns null when the current child is not a MonthAllView.
     */
    public MonthView getCurrentMonthView() {
        View monthView = mViewSwitcher.getCurrentView();
        if (monthView instanceof MonthAllView) {
            return ((MonthAllView) monthView).getMonthView();
        }
        return null;
    }

    /**
     * Same rule as getCurrentMonthView, but for the page off screen.
     */
    private MonthView getNextMonthView() {
        View monthView = mViewSwitcher.getNextView();
        if (monthView instanceof MonthAllView) {
            return ((MonthAllView) monthView).getMonthView();
        }
        return null;
    }

    /**
     * Never returns null: when the current child is not a MonthAllView, a new unattached one is
     * returned.
     */
    public MonthAllView getCurrentView() {
        View monthView = mViewSwitcher.getCurrentView();
        if (monthView instanceof MonthAllView) {
            return (MonthAllView) monthView;
        }
        return new MonthAllView(mContext);
    }

    public View getLableView() {
        return mHeaderLabelView;
    }

    /**
     * Returns null before onCreateView or when the current child is not a MonthAllView.
     */
    public EventView getCurrentEventView() {
        if (mViewSwitcher == null) {
            return null;
        }
        View currentView = mViewSwitcher.getCurrentView();
        if (currentView instanceof MonthAllView) {
            return ((MonthAllView) currentView).getEventView();
        }
        return null;
    }

    /**
     * Normalizes mSelectedTime and announces its month and year, without the day, through
     * accessibility.
     */
    private void setContentDescription(MonthView monthView) {
        if (mSelectedTime != null) {
            long millis = mSelectedTime.normalize(true);
            StringBuilder monthViewDes = new StringBuilder()
                    .append(DateUtils.formatDateTime(mContext, millis,
                            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY));
            monthView.announceForAccessibility(monthViewDes);
        }
    }

    /**
     * Task changes refresh the current grid asynchronously, but only while the fragment is
     * resumed.
     */
    private void onTaskTableChange(String tableName, boolean isLocalChanged) {
        MonthView monthView = getCurrentMonthView();
        if (monthView != null && isResumed()) {
            monthView.refreshTaskEventAsync();
        }
    }
}
