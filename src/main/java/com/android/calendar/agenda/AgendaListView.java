package com.android.calendar.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.calendar.CalendarController;
import com.android.calendar.util.CustTime;

/**
 * The agenda's list of events by day. Its rows come from an AgendaListAdapter; it moves to the
 * rows of a day and follows the screen's resume and pause.
 */
public class AgendaListView extends PullListView {
    private AgendaListAdapter mAdapter;

    private boolean mIsSubAnimating = false;

    public AgendaListView(Context context) {
        super(context);
    }

    public AgendaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgendaListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Prepares the list before it gets its adapter: the rows draw their own dividers.
     */
    public void initView() {
        setDivider(null);
    }

    /**
     * Sets the adapter that loads the pages; the adapter reports its loads back to this list.
     *
     * @param adapter the agenda adapter
     */
    public void setPageLoader(AgendaListAdapter adapter) {
        mAdapter = adapter;
        if (adapter != null) {
            adapter.setListView(this);
        }
        super.setPageLoader(adapter);
    }

    /**
     * Gets the row of the day of the time.
     *
     * @param time the time
     * @return the adapter position, -1 without a time or adapter, or
     *     AgendaListAdapter.POSITION_OUT_OF_RANGE when the day is not loaded
     */
    public int getPositionForDay(CustTime time) {
        if (mAdapter == null) {
            return -1;
        }
        return mAdapter.getPositionForDay(time);
    }

    /**
     * Scrolls to the first row of the day of the time, or of the next day with events. Nothing
     * moves when that day is not loaded.
     *
     * @param time the time
     */
    public void goTo(CustTime time) {
        int position = getPositionForDay(time);
        if (position >= 0) {
            setSelection(position);
        }
    }

    /**
     * Scrolls to the day of the time like goTo.
     *
     * @param time the time
     * @return the event of the row scrolled to, or null when nothing moved
     */
    public AgendaEventInfo goToAgentEvent(CustTime time) {
        int position = getPositionForDay(time);
        if (position < 0) {
            return null;
        }
        setSelection(position);
        return mAdapter.getItem(position);
    }

    /**
     * Makes the time the calendar's current time, so the next loads scroll back to its day.
     *
     * @param millis the start of the event opened from the list
     */
    public void setTime(long millis) {
        CalendarController.getInstance(getContext()).setTime(millis);
    }

    /**
     * Refreshes the today button once the drawer is closed, as after a scroll.
     *
     * @param isDrawerOpen true when the drawer is open
     */
    public void setDrawerOpenStatus(boolean isDrawerOpen) {
        if (!isDrawerOpen) {
            onScroll(this, getFirstVisiblePosition(), getChildCount(), getCount());
        }
    }

    /**
     * While a view above the list animates, the list takes no touches.
     *
     * @param isAnimating true while the animation runs
     */
    public void setSubAnimating(boolean isAnimating) {
        mIsSubAnimating = isAnimating;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mIsSubAnimating) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The rows are bound again for the current time zone, lunar setting and font scale.
     */
    public void onResume() {
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    /**
     * Stops a fling, so the list does not go on scrolling behind another screen.
     */
    public void onPause() {
        smoothScrollBy(0, 0);
    }
}
