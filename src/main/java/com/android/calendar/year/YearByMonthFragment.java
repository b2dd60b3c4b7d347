package com.android.calendar.year;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.android.calendar.CalendarController;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;

/**
 * The year screen: a ViewSwitcher of two YearViews, the shown year and the one a swipe brings in.
 * It follows the controller's go-to events and sends the shown year as the title. Tapping a month
 * opens it through the controller (YearView does that).
 */
public class YearByMonthFragment extends Fragment implements CalendarController.EventHandler,
        ViewSwitcher.ViewFactory {
    private static final String TAG = "YearByMonthFragment";

    private final CustTime mSelectedTime = new CustTime();

    private CalendarController mController;

    private ViewSwitcher mViewSwitcher;

    public YearByMonthFragment() {
        this(0);
    }

    /**
     * @param timeMillis the time to show, 0 for now
     */
    public YearByMonthFragment(long timeMillis) {
        super();
        if (timeMillis == 0) {
            mSelectedTime.setToNow();
        } else {
            mSelectedTime.set(timeMillis);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = CalendarController.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.year_by_month_fragment, container, false);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.year_view_viewSwitcher);
        mViewSwitcher.setFactory(this);
        return view;
    }

    @Override
    public View makeView() {
        YearView yearView = new YearView(getActivity(), mViewSwitcher, mController);
        yearView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        yearView.setTime(new CustTime(mSelectedTime));
        return yearView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showSelectedTime();
    }

    /**
     * Shows the year of the selected time in the current view, with its month selected, and
     * sends it as the title.
     */
    private void showSelectedTime() {
        YearView yearView = getCurrentYearView();
        if (yearView == null) {
            return;
        }
        CustTime today = new CustTime(Utils.getTimeZone(getActivity(), null));
        today.setToNow();
        yearView.setToday(today);
        yearView.setTime(new CustTime(mSelectedTime));
        yearView.setSelectedMonth(mSelectedTime.getMonth() + 1, false, false);
        yearView.loadMonthData();
        yearView.notifyRefreshView();
        yearView.requestFocus();
        yearView.updateTitle();
    }

    @Override
    public long getSupportedEventTypes() {
        // go to and time zone or display refresh
        return 32L | 4096L;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventTypeEquals(32L)) {
            CustTime time = event.hasSelectedTime() ? event.getSelectedTime() : event.getStartTime();
            mSelectedTime.set(time);
        } else if (event.eventTypeEquals(4096L)) {
            Log.debug(TAG, "handleEvent refresh");
        } else {
            return;
        }
        if (isResumed()) {
            showSelectedTime();
        }
    }

    @Override
    public void eventsChanged() {
        // The year view shows no events.
    }

    /**
     * The year view in front, or null before the view is made.
     */
    public YearView getCurrentYearView() {
        if (mViewSwitcher == null) {
            return null;
        }
        View view = mViewSwitcher.getCurrentView();
        return view instanceof YearView ? (YearView) view : null;
    }

    /**
     * The screen rect of the selected month, for the year-to-month animation.
     */
    public Rect getClickRect() {
        YearView yearView = getCurrentYearView();
        return yearView == null ? new Rect() : yearView.getClickMonthRectForYear();
    }

    /**
     * The screen rect of the selected week, for the year-to-week animation.
     */
    public Rect getClickWeekRect() {
        YearView yearView = getCurrentYearView();
        return yearView == null ? new Rect() : yearView.getClickWeekRectForYear();
    }
}
