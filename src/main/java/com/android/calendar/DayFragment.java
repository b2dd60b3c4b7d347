package com.android.calendar;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.android.calendar.day.DayContainerFragment;
import com.android.calendar.day.DayViewSwitcher;
import com.android.calendar.day.HeaderNumberView;
import com.android.calendar.util.CustTime;

/**
 * The day or week view: a header with the day numbers of the week above a switcher of two
 * DayViews, the shown one and the one a swipe brings in. Inside a DayContainerFragment the
 * container's header is used instead of its own, and in column mode a tapped event opens in the
 * container's right pane.
 */
public class DayFragment extends Fragment implements CalendarController.EventHandler,
        ViewSwitcher.ViewFactory, HeaderNumberView.HeaderGestureListener {
    private static final String TAG = "DayFragment";

    private static final String KEY_TIME_MILLIS = "timeMillis";

    private static final String KEY_NUM_DAYS = "numOfDays";

    private static final int DEFAULT_NUM_DAYS = 7;

    private static final long SWITCH_VIEW_DURATION = 300L;

    private final CustTime mSelectedDay = new CustTime();

    private int mNumDays = DEFAULT_NUM_DAYS;

    private Context mContext;

    private CalendarController mController;

    private EventLoader mEventLoader;

    private DayViewSwitcher mViewSwitcher;

    private ViewSwitcher mDayHeaderViewSwitcher;

    private HeaderLabelView mHeaderLabelView;

    private boolean mIsUseColumnContainer;

    private boolean mIsOwnHeader;

    /**
     * The event shown in the container's right pane.
     */
    private Event mShownEvent;

    /**
     * Creates the view of numDays days around a time.
     *
     * @param timeMillis the time to show, 0 for now
     * @param numDays 1 for the day view, 7 for the week view
     * @param isPeekingMode whether the view is shown as a preview; it is shown the same either way
     * @return the fragment
     */
    public static DayFragment newInstance(long timeMillis, int numDays, boolean isPeekingMode) {
        DayFragment fragment = new DayFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_TIME_MILLIS, timeMillis);
        bundle.putInt(KEY_NUM_DAYS, numDays);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mController = CalendarController.getInstance(mContext);
        mEventLoader = new EventLoader(mContext);
        mSelectedDay.switchTimezone(Utils.getTimeZone(mContext, null));
        Bundle bundle = getArguments();
        long timeMillis = bundle == null ? 0L : bundle.getLong(KEY_TIME_MILLIS);
        if (bundle != null) {
            mNumDays = bundle.getInt(KEY_NUM_DAYS, DEFAULT_NUM_DAYS);
        }
        if (timeMillis == 0L) {
            mSelectedDay.setToNow();
        } else {
            mSelectedDay.set(timeMillis);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.day_activity, container, false);
        mHeaderLabelView = (HeaderLabelView) view.findViewById(R.id.header_label);
        ViewSwitcher ownHeaderSwitcher = (ViewSwitcher) view.findViewById(R.id.day_header_switcher);
        mViewSwitcher = (DayViewSwitcher) view.findViewById(R.id.switcher);
        mViewSwitcher.setNumDays(mNumDays);
        mViewSwitcher.setFactory(this);
        if (mDayHeaderViewSwitcher == null || mIsOwnHeader) {
            mIsOwnHeader = true;
            mDayHeaderViewSwitcher = ownHeaderSwitcher;
            mDayHeaderViewSwitcher.setFactory(new HeaderFactory(ownHeaderSwitcher));
            mHeaderLabelView.setFocusable(false);
            mHeaderLabelView.updateLabel(mNumDays);
        } else {
            // The container above shows the label and the day numbers.
            mHeaderLabelView.setVisibility(View.GONE);
            ownHeaderSwitcher.setVisibility(View.GONE);
        }
        wireHeader();
        getCurrentDayView().requestFocus();
        return view;
    }

    /**
     * Creates the day number headers of the fragment's own header switcher.
     */
    private class HeaderFactory implements ViewSwitcher.ViewFactory {
        private final ViewSwitcher mHeaderSwitcher;

        HeaderFactory(ViewSwitcher headerSwitcher) {
            mHeaderSwitcher = headerSwitcher;
        }

        @Override
        public View makeView() {
            HeaderNumberView header = new HeaderNumberView(mContext, mController, mHeaderSwitcher, false);
            header.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    header.getViewHeight()));
            return header;
        }
    }

    @Override
    public View makeView() {
        DayView view = new DayView(mContext, mController, mViewSwitcher, mEventLoader, mNumDays, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        view.setSelected(mSelectedDay, false, false);
        return view;
    }

    /**
     * Links both headers and both day views to each other and to the selected day.
     */
    private void wireHeader() {
        if (mDayHeaderViewSwitcher == null || mViewSwitcher == null) {
            return;
        }
        for (int index = 0; index < mDayHeaderViewSwitcher.getChildCount(); index++) {
            View child = mDayHeaderViewSwitcher.getChildAt(index);
            if (child instanceof HeaderNumberView) {
                HeaderNumberView header = (HeaderNumberView) child;
                header.setDayViewSwitcher(mViewSwitcher);
                header.setHeaderGestureListener(this);
                header.setSelectedDay(new CustTime(mSelectedDay));
                header.updateNumbers(mNumDays);
            }
        }
        for (int index = 0; index < mViewSwitcher.getChildCount(); index++) {
            View child = mViewSwitcher.getChildAt(index);
            if (child instanceof DayView) {
                ((DayView) child).setDayHeaderViewSwitcher(mDayHeaderViewSwitcher);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mEventLoader.startBackgroundThread();
        if (mHeaderLabelView != null && mHeaderLabelView.getVisibility() == View.VISIBLE) {
            mHeaderLabelView.updateLabel(mNumDays);
        }
        View header = mDayHeaderViewSwitcher == null ? null : mDayHeaderViewSwitcher.getCurrentView();
        if (header instanceof HeaderNumberView) {
            ((HeaderNumberView) header).setToday();
        }
        DayView view = getCurrentDayView();
        view.handleOnResume(false);
        view.setSelected(mSelectedDay, false, false);
        view.reloadEvents();
        view.restartCurrentTimeUpdates();
        view.updateTitle(mSelectedDay);
    }

    @Override
    public void onPause() {
        super.onPause();
        DayView view = getCurrentDayView();
        if (view != null) {
            // Leaving the screen ends an edit; a moved event keeps its new time.
            mViewSwitcher.doSave();
            mSelectedDay.set(view.getSelectedDay());
            view.cleanup();
        }
        if (mViewSwitcher != null && mViewSwitcher.getNextView() instanceof DayView) {
            ((DayView) mViewSwitcher.getNextView()).cleanup();
        }
        mEventLoader.stopBackgroundThread();
    }

    /**
     * Gets the day view on screen.
     *
     * @return the view, or null before the views exist
     */
    public DayView getCurrentDayView() {
        if (mViewSwitcher == null) {
            return null;
        }
        return (DayView) mViewSwitcher.getCurrentView();
    }

    /**
     * Uses the header switcher of the hosting container instead of the fragment's own.
     *
     * @param dayHeaderViewSwitcher the switcher of HeaderNumberViews
     */
    public void setDayHeaderViewSwitcher(ViewSwitcher dayHeaderViewSwitcher) {
        mIsOwnHeader = false;
        mDayHeaderViewSwitcher = dayHeaderViewSwitcher;
        wireHeader();
    }

    /**
     * Marks the fragment as the left pane of a DayContainerFragment, whose right pane shows the
     * tapped events in column mode.
     *
     * @param isUseColumnContainer whether it is hosted so
     */
    public void setUseColumnContainer(boolean isUseColumnContainer) {
        mIsUseColumnContainer = isUseColumnContainer;
    }

    /**
     * An opening drawer covers the grid, so an edit in progress is finished.
     *
     * @param isOpen whether the drawer is open
     */
    public void setDrawerOpenStatus(boolean isOpen) {
        if (isOpen && mViewSwitcher != null) {
            mViewSwitcher.doSave();
        }
    }

    /**
     * Shows the next or the previous days, as the arrows of a large screen do.
     *
     * @param isNext whether the later days come in
     */
    public void showNextView(boolean isNext) {
        DayView view = getCurrentDayView();
        if (view == null) {
            return;
        }
        boolean isMovesLeft = isNext != Utils.isArabicLanguage();
        view.switchViews(true, isMovesLeft, 0f, view.getWidth(), 0f, SWITCH_VIEW_DURATION);
    }

    /**
     * Ends an edit of an event before the back key acts.
     *
     * @return true when the back key may go on, false when it ended an edit
     */
    public boolean onBackKeyPressed() {
        DayView view = getCurrentDayView();
        if (view != null && view.isEditingEvent()) {
            mViewSwitcher.doSave();
            return false;
        }
        return true;
    }

    /**
     * Gets the height of the header above the grid.
     *
     * @return the height of the label and the day numbers
     */
    public int getHeaderHeight() {
        int height = 0;
        if (mHeaderLabelView != null && mHeaderLabelView.getVisibility() == View.VISIBLE) {
            height += mHeaderLabelView.getHeight();
        }
        if (mDayHeaderViewSwitcher != null) {
            height += mDayHeaderViewSwitcher.getHeight();
        }
        return height;
    }

    private boolean isShowInRightPane() {
        return mIsUseColumnContainer && CalendarApplication.dayInColumnMode()
                && getParentFragment() instanceof DayContainerFragment;
    }

    @Override
    public long getSupportedEventTypes() {
        long types = CalendarController.EventType.GO_TO | CalendarController.EventType.EVENTS_CHANGED
                | CalendarController.EventType.REFRESH;
        if (isShowInRightPane()) {
            types |= CalendarController.EventType.VIEW_EVENT;
        }
        return types;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventTypeEquals(CalendarController.EventType.GO_TO)) {
            goTo(event.getSelectedTime(), event.isFromTodayBt());
        } else if (event.eventTypeEquals(CalendarController.EventType.EVENTS_CHANGED)) {
            eventsChanged();
        } else if (event.eventTypeEquals(CalendarController.EventType.REFRESH)) {
            DayView view = getCurrentDayView();
            if (view != null) {
                view.handleOnResume(false);
                view.reloadEvents();
            }
        } else if (event.eventTypeEquals(CalendarController.EventType.VIEW_EVENT)) {
            showInRightPane(event.getId());
        } else {
            Log.debug(TAG, "handleEvent: unsupported type " + event.getEventType());
        }
    }

    private void showInRightPane(long eventId) {
        DayView view = getCurrentDayView();
        Event event = view == null ? null : view.getClickedEvent();
        if (event == null || event.id != eventId || !isShowInRightPane()) {
            return;
        }
        ((DayContainerFragment) getParentFragment()).handleCallback(mShownEvent, event);
        mShownEvent = event;
    }

    private void goTo(CustTime time, boolean isFromTodayBt) {
        if (time == null) {
            return;
        }
        mSelectedDay.set(time);
        DayView view = getCurrentDayView();
        if (view != null) {
            view.goTo(time, isFromTodayBt);
        }
    }

    @Override
    public void eventsChanged() {
        DayView view = getCurrentDayView();
        if (view != null) {
            view.reloadEvents();
        }
    }

    @Override
    public void switchViews(boolean gotoNext, boolean switchFromLeft, float x1, float width,
            float velocity, long time) {
        DayView view = getCurrentDayView();
        if (view != null) {
            view.switchViews(gotoNext, switchFromLeft, x1, width, velocity, time);
        }
    }

    @Override
    public void doDown() {
        DayView view = getCurrentDayView();
        if (view != null) {
            view.mIsStartingScroll = true;
        }
    }

    @Override
    public void doFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        DayView view = getCurrentDayView();
        if (view != null) {
            view.doFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public void doScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY, int scrollMode) {
        DayView view = getCurrentDayView();
        if (view != null) {
            view.doScroll(e1, e2, deltaX, deltaY, scrollMode);
        }
    }

    @Override
    public void invalidateDayView(boolean isYCoordinateZero) {
        DayView view = getCurrentDayView();
        if (view == null) {
            return;
        }
        if (isYCoordinateZero) {
            view.mViewStartX = 0;
        }
        view.invalidate();
    }
}
