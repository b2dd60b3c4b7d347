/*
 * Builds off-screen views for printing the calendar: one week page and as many pages as needed for
 * the selected day's events. The constructor fixes the selected day, starts the EventLoader thread
 * and builds the week layout, whose two ViewSwitchers get their children from the inner factories.
 * It then asks the current DayView to reload events with mCallback. The callback keeps events
 * touching the selected day, converts and sorts them into mSelectDayEventForPrintList, and
 * initEventPrintView turns that list into page views and sets PrintHelper's finished flag.
 * cleanView releases both DayViews and stops the loader thread started in the constructor.
 */
package com.huawei.calendar.print;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.CalendarController;
import com.android.calendar.DayView;
import com.android.calendar.Event;
import com.android.calendar.EventLoader;
import com.android.calendar.HeaderLabelView;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.day.DayViewSwitcher;
import com.android.calendar.day.HeaderNumberView;
import com.android.calendar.month.EventViewAdapter;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.service.CardGridSpanSizeLookup;
import com.huawei.calendar.service.GridItemDecoration;
import com.huawei.calendar.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * DrawPrintView.
 *
 */
public class DrawPrintView {
    private static final String TAG = "DrawPrintView";

    /**
     * Chunk length given to CommonUtils.arraySplitByLength in initEventPrintView; one page view is
     * inflated per resulting chunk.
     */
    private static final int MAXIMUM_EVENTS_PER_PAGE = 14;

    /**
     * A ViewSwitcher accepts at most two children and setFactory creates and adds two views, so
     * the factory is installed only while fewer than two children exist.
     */
    private static final int MIN_SWITCHER_CHILDREN_SIZE = 2;

    /**
     * Index of the last header column when columns are counted from 0; used with index 0 to read
     * the week's first and last Julian day.
     */
    private static final int LAST_DAY_OF_WEEK_INDEX = 6;

    /**
     * Applied with COMPLEX_UNIT_PX, so the size stays in raw pixels and is not scaled by screen
     * density.
     */
    private static final int TEXT_SIZE_PX = 72;

    /**
     * Top and bottom margin, in pixels, around the week range text in the week page.
     */
    private static final int MARGIN_FORTY_TWO_PX = 42;

    // 今天日程print时，日期距顶部边距
    private static final int MARGIN_TWO_HUNDRED_PX = 200;

    // 今天日程print时，日期距底部边距
    private static final int MARGIN_FIFTY_PX = 50;

    // 今天日程print时，日程左右边距
    private static final int MARGIN_THREE_HUNDRED_PX = 300;

    private Context mContext;

    private CalendarController mController;

    private View mPrintWeekView;

    private TextView mDateTextView;

    /**
     * One inflated page per chunk of events; rebuilt by initEventPrintView and returned directly
     * by getDayEventViewList.
     */
    private List<View> mPrintDayEventViewList = new ArrayList<>();

    private ViewSwitcher mDayHeaderViewSwitcher;

    private DayHeaderViewSwitcherFactory mDayHeaderViewSwitcherFactory;

    private ViewSwitcherFactory mViewSwitcherFactory;

    private EventLoader mEventLoader;

    private DayViewSwitcher mViewSwitcher;

    /**
     * The day being printed; its Julian day filters loaded events and its millis are stamped on
     * every converted event.
     */
    private CustTime mSelectedDay = new CustTime();

    /**
     * Events that passed the filter, in print order; appended to by mCallback and split into pages
     * by initEventPrintView.
     */
    private List<SubEvent> mSelectDayEventForPrintList = new ArrayList<>();

    /**
     * LoadEventsFinishCallback.
     */
    public interface LoadEventsFinishCallback {
        /**
         * onLoadEventsFinish.
         *
         * @param events ArrayList<Event>
         */
        void onLoadEventsFinish(ArrayList<Event> events);
    }

    /**
     * Runs when DayView finishes a reload. It keeps events whose span touches the selected Julian
     * day, converts them, and places the non-same-day group before the same-day group, each sorted
     * by SimpleEvent's own ordering.
     */
    private LoadEventsFinishCallback mCallback = new LoadEventsFinishCallback() {
        @Override
        public void onLoadEventsFinish(ArrayList<Event> events) {
            ArrayList<Event> dayEvents = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                int julianDay = mSelectedDay.getJulianDay();
                // && binds tighter than ||, so the last clause means startDay < day < endDay. With
                // selected day 100, an event on days 99..101 passes through that clause, and one
                // on days 101..102 fails all three.
                if (event.endDay == julianDay || event.startDay == julianDay
                        || event.endDay > julianDay && event.startDay < julianDay) {
                    dayEvents.add(event);
                }
            }
            if (!dayEvents.isEmpty()) {
                Iterator<Event> iterator = dayEvents.iterator();
                ArrayList<SimpleEvent> normalEvent = new ArrayList<SimpleEvent>();
                ArrayList<SimpleEvent> sameDayEvent = new ArrayList<SimpleEvent>();
                while (iterator.hasNext()) {
                    // Each call consumes exactly one element from the iterator, which is why the
                    // loop is driven by hasNext.
                    addEventToSelectedDayList(iterator, normalEvent, sameDayEvent);
                }

                if (!normalEvent.isEmpty()) {
                    Collections.sort(normalEvent);
                    mSelectDayEventForPrintList.addAll(normalEvent);
                }
                if (!sameDayEvent.isEmpty()) {
                    Collections.sort(sameDayEvent);
                    mSelectDayEventForPrintList.addAll(sameDayEvent);
                }
            }
            // Runs whether or not any event matched, so PrintHelper's finished flag is set in both
            // cases.
            initEventPrintView();
        }
    };

    /**
     * DrawPrintView
     *
     * @param context context
     * @param time print time
     */
    public DrawPrintView(Context context, long time) {
        // A time of 0 means print today; any other value is taken as the selected instant in
        // millis.
        this.mContext = context;
        if (time == 0) {
            mSelectedDay.setToNow();
        } else {
            mSelectedDay.set(time);
        }
        // Cleared before loading starts and set back to true only at the end of
        // initEventPrintView, after the page views exist.
        PrintHelper.setIsFinishedLoad(false);
        mController = CalendarController.getInstance(mContext);
        mEventLoader = new EventLoader(mContext);
        // Started before initPrintWeekView, which builds DayViews that receive mEventLoader and
        // triggers the first reload.
        mEventLoader.startBackgroundThread();
        initPrintWeekView();
    }

    /**
     * Copies an Event into a SimpleEvent; null location, title and rRule are left unset. A timed
     * event whose start and end Julian days are equal, or that starts or ends on the selected day,
     * goes to sameDayEvent with its start and end flags. All-day events, and timed events that
     * cross the selected day from other days, go to normalEvent. For example, a 9:00 to 10:00
     * event on the selected day has both flags true, and a timed event from day 99 to day 101 with
     * selected day 100 is normal.
     */
    private void addEventToSelectedDayList(Iterator<Event> iterator,
            ArrayList<SimpleEvent> normalEvent, ArrayList<SimpleEvent> sameDayEvent) {
        SimpleEvent eventItem = new SimpleEvent();
        Event event = iterator.next();
        eventItem.setTimeMillise(event.startMillis, event.endMillis);
        if (event.location != null) {
            eventItem.setEventLocation(event.location.toString());
        }
        if (event.title != null) {
            eventItem.setTitle(event.title.toString());
        }
        if (event.rRule != null) {
            eventItem.setRrule(event.rRule);
        }
        eventItem.setId(event.id);
        eventItem.setColor(HSVUtils.changeColor(mContext, event.color));
        eventItem.setIsAllDay(event.allDay);
        eventItem.setIsBirthday(event.isBirthday);
        eventItem.setSelfAttendeeStatus(event.selfAttendeeStatus);
        eventItem.setIsCanceled(event.isCanceled);
        eventItem.setSelectMillis(mSelectedDay.toMillis(true));
        eventItem.setEventImportantType(event.eventImportantType);
        eventItem.setEventTimeStamp(event.eventTimeStamp);
        // The description is carried over only for meeting events.
        if (event.isMeetingEvent) {
            eventItem.setDescription(event.description);
        }
        // The four service fields are copied together, gated only on the package name being
        // present.
        if (event.hwextServicePkgName != null) {
            eventItem.setMeetingAppName(event.hwextServicePkgName);
            eventItem.setMeetingUri(event.hwextServiceUri);
            eventItem.setMeetingDescription(event.hwextServiceDescription);
            eventItem.setMeetingType(event.hwextServiceType);
        }
        eventItem.copyCompatibleFrom(event);

        boolean isSameDayStart = Utils.isSameDay(event.startMillis,
                mSelectedDay.toMillis(true), mSelectedDay.getTimeZone());
        boolean isSameDayEnd = Utils.isSameDay(event.endMillis, mSelectedDay.toMillis(true),
                mSelectedDay.getTimeZone());
        if (!(event.allDay) && (Utils.equals(Integer.valueOf(event.startDay), Integer.valueOf(event.endDay))
                || isSameDayStart || isSameDayEnd)) {
            eventItem.setIsSameDayStart(isSameDayStart);
            eventItem.setIsSameDayEnd(isSameDayEnd);
            sameDayEvent.add(eventItem);
        } else {
            normalEvent.add(eventItem);
        }
    }

    /**
     * getWeekViewList.
     *
     * @return List<View>
     */
    public List<View> getWeekViewList() {
        // A fresh one-element list on each call; mPrintWeekView is built once in the constructor.
        List<View> viewList = new ArrayList<>();
        viewList.add(mPrintWeekView);
        return viewList;
    }

    private void initPrintWeekView() {
        Log.info(TAG, "initPrintWeekView");
        // Inflated with no parent, so layout params are set explicitly to fill the print area.
        mPrintWeekView = LayoutInflater.from(mContext).inflate(R.layout.draw_print_week_view,
                null, false);
        mPrintWeekView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        HeaderLabelView weekLabelView = mPrintWeekView.findViewById(R.id.header_label);
        weekLabelView.setFocusable(false);
        weekLabelView.updateLabel(7);
        mDateTextView = mPrintWeekView.findViewById(R.id.date_tv);
        ViewGroup.LayoutParams layParam = mDateTextView.getLayoutParams();
        // Margins are changed only when the date text sits in a LinearLayout; otherwise the
        // layout's own params are kept.
        if (layParam instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layParam;
            linearLayoutParams.setMargins(0, MARGIN_FORTY_TWO_PX, 0, MARGIN_FORTY_TWO_PX);
            mDateTextView.setLayoutParams(linearLayoutParams);
        }

        mViewSwitcherFactory = new ViewSwitcherFactory();
        mDayHeaderViewSwitcherFactory = new DayHeaderViewSwitcherFactory();
        // Both switchers are looked up before setViewState because the factories read these fields
        // inside makeView.
        mDayHeaderViewSwitcher = mPrintWeekView.findViewById(R.id.day_header_switcher);
        mViewSwitcher = mPrintWeekView.findViewById(R.id.switcher);
        setViewState();
        // Must follow setViewState, since the header number view it reads is created by the header
        // factory installed there.
        updateHeadNumView();
        View currentView = mViewSwitcher.getCurrentView();
        if (currentView instanceof DayView) {
            DayView dayView = (DayView) currentView;
            // The first event load happens here, through eventsChanged; mCallback then fills the
            // print list once the reload completes.
            dayView.handleOnResume(false);
            eventsChanged();
            dayView.restartCurrentTimeUpdates();
        }
    }

    /**
     * Installs the factories if needed and gives focus to the current child of each switcher. The
     * current DayView is also passed the selected day for its title.
     */
    private void setViewState() {
        if (mDayHeaderViewSwitcher != null) {
            if (mDayHeaderViewSwitcher.getChildCount() < MIN_SWITCHER_CHILDREN_SIZE) {
                mDayHeaderViewSwitcher.setFactory(mDayHeaderViewSwitcherFactory);
            }
            mDayHeaderViewSwitcher.setVisibility(View.VISIBLE);
            mDayHeaderViewSwitcher.getCurrentView().requestFocus();
        }

        if (mViewSwitcher != null) {
            if (mViewSwitcher.getChildCount() < MIN_SWITCHER_CHILDREN_SIZE) {
                mViewSwitcher.setFactory(mViewSwitcherFactory);
            }
            mViewSwitcher.getCurrentView().requestFocus();
            View currentView = mViewSwitcher.getCurrentView();
            if (currentView instanceof DayView) {
                ((DayView) currentView).updateTitle(mSelectedDay);
            }
        }
    }

    /**
     * Reads the Julian days of header columns 0 and 6 and shows them as one range, each date
     * formatted with its year and the two joined by "-". Nothing changes when the current header
     * view is not a HeaderNumberView.
     */
    private void updateHeadNumView() {
        Optional<HeaderNumberView> headNumView = getCurrentHeadNumView();
        if (headNumView.isPresent()) {
            headNumView.get().updateShowLocalNumberStatus();
            headNumView.get().invalidate();
            int startJulianDay = headNumView.get().getJulianDayAndSet(0);
            int endJulianDay = headNumView.get().getJulianDayAndSet(LAST_DAY_OF_WEEK_INDEX);
            CustTime time = new CustTime();
            time.setJulianDay(startJulianDay);
            String start = DateUtils.formatDateTime(mContext, time.toMillis(true),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            time.setJulianDay(endJulianDay);
            String end = DateUtils.formatDateTime(mContext, time.toMillis(true),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            String range = start + "-" + end;
            mDateTextView.setText(range);
            mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_PX);
            mDateTextView.invalidate();
        }
    }

    private Optional<HeaderNumberView> getCurrentHeadNumView() {
        if (mDayHeaderViewSwitcher != null
                && mDayHeaderViewSwitcher.getCurrentView() instanceof HeaderNumberView) {
            return Optional.of((HeaderNumberView) mDayHeaderViewSwitcher.getCurrentView());
        }
        return Optional.empty();
    }

    private void eventsChanged() {
        // Nothing is reloaded when the switcher or its current DayView is missing, and in that
        // case mCallback never runs.
        if (mViewSwitcher == null) {
            return;
        }

        View currentView = mViewSwitcher.getCurrentView();
        if (!(currentView instanceof DayView)) {
            return;
        }
        // May stay null when the header switcher lacks a HeaderNumberView; reloadEvents receives
        // it as is.
        HeaderNumberView headNumView = null;
        if (mDayHeaderViewSwitcher != null) {
            View view = mDayHeaderViewSwitcher.getCurrentView();
            if (view instanceof HeaderNumberView) {
                headNumView = (HeaderNumberView) view;
            }
        }
        ((DayView) currentView).reloadEvents(headNumView, true, mCallback);
    }

    /**
     * cleanView.
     */
    public void cleanView() {
        Log.info(TAG, "cleanView");
        // Both children are cleaned because setFactory created two DayViews, not just the visible
        // one.
        if (mViewSwitcher != null) {
            View view = mViewSwitcher.getCurrentView();
            if (view instanceof DayView) {
                ((DayView) view).cleanup();
            }
            View nextView = mViewSwitcher.getNextView();
            if (nextView instanceof DayView) {
                ((DayView) nextView).cleanup();
            }
        }
        if (mEventLoader != null) {
            // Stops the thread started in the constructor.
            mEventLoader.stopBackgroundThread();
        }
    }

    /**
     * Creates one page per chunk of events. Only the first page shows the selected date, and later
     * pages get an empty string so the date prints once. Each page gets its own EventViewAdapter
     * in print mode, laid out in a grid whose span sizes come from CardGridSpanSizeLookup.
     */
    private void initEventPrintView() {
        List<List<SubEvent>> eventsList = CommonUtils
                .arraySplitByLength(mSelectDayEventForPrintList, MAXIMUM_EVENTS_PER_PAGE);
        int length = eventsList.size();
        mPrintDayEventViewList.clear();
        for (int i = 0; i < length; i++) {
            View printDayEventView = LayoutInflater.from(mContext).inflate(
                            R.layout.draw_print_day_event_view, null, false);
            printDayEventView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView todayTimeTextView = printDayEventView.findViewById(R.id.today_time);
            ViewGroup.LayoutParams layParam = todayTimeTextView.getLayoutParams();
            if (layParam instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layParam;
                linearLayoutParams.setMargins(0, MARGIN_TWO_HUNDRED_PX, 0,  MARGIN_FIFTY_PX);
                todayTimeTextView.setLayoutParams(linearLayoutParams);
            }
            String todayDate = DateUtils.formatDateTime(mContext, mSelectedDay.toMillis(true),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            // For chunk 0 the formatted date is kept; every later page gets an empty string.
            todayDate = i == 0 ? todayDate : "";
            todayTimeTextView.setText(todayDate);
            todayTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_PX);

            RecyclerView dayEventViewList = printDayEventView.findViewById(R.id.day_event_view_list);
            ViewGroup.LayoutParams layoutParams = dayEventViewList.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.setMargins(MARGIN_THREE_HUNDRED_PX, 0,
                        MARGIN_THREE_HUNDRED_PX, MARGIN_TWO_HUNDRED_PX);
                dayEventViewList.setLayoutParams(linearLayoutParams);
            }
            printDayEventView.invalidate();
            dayEventViewList.setHasFixedSize(true);
            EventViewAdapter adapter = new EventViewAdapter(mContext);
            adapter.setIsForPrint(true);
            dayEventViewList.addItemDecoration(new GridItemDecoration(adapter));
            // 设置布局管理器
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,
                    CardGridSpanSizeLookup.getMaxSpanSize());
            gridLayoutManager.setSpanSizeLookup(new CardGridSpanSizeLookup(adapter));
            dayEventViewList.setLayoutManager(gridLayoutManager);
            dayEventViewList.setAdapter(adapter);
            // Runs before setDataSource so the corner styles are already on the events when the
            // adapter binds them.
            handleCorner(eventsList.get(i));
            adapter.setDataSource(eventsList.get(i));
            adapter.notifyDataSetChanged();
            mPrintDayEventViewList.add(printDayEventView);
        }
        PrintHelper.setIsFinishedLoad(true);
        Log.info(TAG, "initEventPrintView end! mSelectDay:"
                + mSelectedDay + "; dayEvents: " + mSelectDayEventForPrintList.size());
    }

    /**
     * The copy holds the same SubEvent objects, so setting corners here changes the events the
     * adapter later shows. One event gets the full CORNER style. A longer list is reset to
     * NO_CORNER, then its first item gets CORNER_UP and its last CORNER_DOWN, so three events end
     * as UP, NO, DOWN.
     */
    private void handleCorner(List<SubEvent> events) {
        List<SubEvent> tmpList = new ArrayList<>(events);
        if (tmpList.isEmpty()) {
            return;
        }
        if (tmpList.size() == 1) {
            tmpList.get(0).setCorner(SubEvent.CORNER);
        } else {
            tmpList.forEach(event -> event.setCorner(SubEvent.NO_CORNER));
            tmpList.get(0).setCorner(SubEvent.CORNER_UP);
            tmpList.get(tmpList.size() - 1).setCorner(SubEvent.CORNER_DOWN);
        }
    }

    /**
     * getDayEventViewList.
     *
     * @return List<View>
     */
    public List<View> getDayEventViewList() {
        // Returns the live field, which stays empty until mCallback has run.
        return mPrintDayEventViewList;
    }

    private class DayHeaderViewSwitcherFactory implements ViewSwitcher.ViewFactory {
        @Override
        public View makeView() {
            // The header view is tied to both switchers; its height comes from the view itself
            // rather than the layout.
            HeaderNumberView numberView = new HeaderNumberView(mContext, mController,
                    mDayHeaderViewSwitcher, true);
            numberView.setDayViewSwitcher(mViewSwitcher);
            numberView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    numberView.getViewHeight()));
            return numberView;
        }
    }

    private class ViewSwitcherFactory implements ViewSwitcher.ViewFactory {

        @Override
        public View makeView() {
            // Each DayView shares the controller and mEventLoader, and is set to mSelectedDay
            // before being added to the switcher.
            DayView dayView = new DayView(mContext, mController, mViewSwitcher, mEventLoader,
                    7, true);
            dayView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dayView.setSelected(mSelectedDay, false, false);
            // Links the DayView to the header switcher that was assigned before this factory was
            // installed.
            dayView.setDayHeaderViewSwitcher(mDayHeaderViewSwitcher);
            return dayView;
        }
    }
}
