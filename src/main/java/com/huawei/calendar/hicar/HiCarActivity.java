/*
 * Shows today's or tomorrow's calendar events, with lunar and holiday entries, on a HiCar screen.
 * On resume, on an activity result or on a refresh or date-change broadcast, checkPermission
 * recomputes today's Julian day and asks an EventLoader, driven by a lazily started HandlerThread,
 * to load QUERY_DAY_COUNT days. The loader's callback buckets the events per day, builds one
 * sorted SubEvent list per day in mEventAllList, then posts HANDLE_UPDATE_PREVIEW. The handler
 * then picks the today list, the tomorrow list or an empty-state text. setJulianDay must run
 * before a load, because the bucketing reads mFirstJulianDay, mSelectedTime and mTimezone.
 */
package com.huawei.calendar.hicar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.BaseActivity;
import com.android.calendar.Event;
import com.android.calendar.EventLoader;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubEvent;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.ProviderChangeListenerTask;
import com.huawei.calendar.R;
import com.huawei.calendar.hicar.knob.HiCarRecyclerView;
import com.huawei.calendar.leak.LeakOptimizeHandler;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;
import com.huawei.fastengine.fastview.download.utils.StringUtils;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class HiCarActivity extends BaseActivity {
    private static final String TAG = "HiCarActivity";

    /**
     * message code for refreshing the list
     */
    private static final int HANDLE_UPDATE_PREVIEW = 1;

    /**
     * The number of days to be queried starting from the current date
     * Now only the current and next day are queried
     */
    private static final int QUERY_DAY_COUNT = 2;

    /**
     * Only the initial capacity of the event lists; it does not limit how many events are kept.
     */
    private static final int ARRAYLIST_LENGTH = 10;
    /**
     * Milliseconds in 24 hours (24 * 60 * 60 * 1000). It marks events longer than a day and
     * offsets today's title time to get tomorrow's.
     */
    private static final long ALL_DAY_TIME_NUM = 86400000;
    /**
     * Stored in mShowLunarCalendarId when lunar display is enabled; compared against
     * SHOW_NO_CHINESE_LUNAR in dealLunarCalendar.
     */
    private static final int SHOW_CHINESE_LUNAR = 1;
    private static final int SHOW_NO_CHINESE_LUNAR = 0;
    /**
     * Started on the first loadEvent and quit in onDestroy; its looper backs mLoaderHandler, which
     * the EventLoader receives.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("HiCar_Handler_Thread");
    /**
     * Turns HANDLE_UPDATE_PREVIEW into showListData, so rendering happens only after
     * sendPreviewEvent has filled mEventAllList.
     */
    private final Handler mHandler = new RefreshDataHandler(this);
    private TextView mTimeBarTv;
    private TextView mNoDataMainTv;

    //  scrollbarView
    private HwScrollbarView mRecyclerScrollbarView;
    /**
     * Date-and-week text for tomorrow, computed in setTitle and passed to
     * HiCarCalendarUtils.setHiCarData when the tomorrow list is shown.
     */
    private String mTomorrow;
    private HiCarEventViewAdapter mAdapter;
    /**
     * Julian day of "today" in the calendar time zone; day bucket i always stands for
     * mFirstJulianDay + i.
     */
    private int mFirstJulianDay;
    private boolean mIsChinese;
    private LunarCalendar mLunarCalendar;
    /**
     * The current moment as set by setJulianDay; it supplies day 0's millis and the reference date
     * for classifying multi-day events.
     */
    private CustTime mSelectedTime;
    /**
     * Reference instant for the day being built, written by sendPreviewEvent right before
     * setSubEvents reads it.
     */
    private long mProcessDayMillis;
    private TimeZone mTimezone;
    private HiCarRecyclerView mEventList;
    private Handler mLoaderHandler;
    private EventLoader mEventLoader;
    private RefreshViewReceiver mHicarRefreshReceiver;
    /**
     * True when day 0 has any all-day or holiday entries, which alone makes today count as having
     * content.
     */
    private boolean mIsTodayAllEventList = false;
    private int mShowLunarCalendarId = SHOW_NO_CHINESE_LUNAR;
    private ArrayList<Event> mTodayEvents = new ArrayList<Event>(ARRAYLIST_LENGTH);
    private ArrayList<SimpleEvent> mSelectDayEventList = new ArrayList<>();
    private ArrayList<SimpleEvent> mSelectDayAllDayEventList = new ArrayList<>();
    /**
     * One event bucket per queried day, filled by extractedEvents.
     */
    private ArrayList<ArrayList<Event>> mEventDayList = new ArrayList<>();
    private ArrayList<ArrayList<String>> mAllHolidays = new ArrayList<ArrayList<String>>();
    /**
     * Final per-day display lists, index 0 today and 1 tomorrow, read by showListData.
     */
    private ArrayList<ArrayList<SubEvent>> mEventAllList = new ArrayList<ArrayList<SubEvent>>();
    /**
     * Held by getEveryDayEvents so that rebuilding the shared lists is not interleaved between
     * calls.
     */
    private final Object mLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows the activity to appear over the lock screen.
        setShowWhenLocked(true);
        setContentView(R.layout.hicar_main_activity);
        // When the Binder calling uid differs from this process's uid, setup stops after the
        // layout is set.
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            Log.error(TAG, "CallingUid error!");
            return;
        }
        // Views and the adapter are created first, because setJulianDay later calls
        // mAdapter.updateTimeZone.
        initView();
        initData();
        registerRefreshBroadcast();
        // Card initialization runs on a pool thread rather than inside onCreate.
        CalendarThreadPool.getInstance().execute(() -> HiCarCalendarUtils.startInitHiCarCard(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.info(TAG, " onStart ");
        Utils.set24HourFormat(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.info(TAG, "onDestroy end");
        // Pending refresh messages are dropped so that showListData does not run after
        // destruction.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != mEventLoader) {
            // The loader's background thread is stopped before the HandlerThread it posts to is
            // quit.
            mEventLoader.stopBackgroundThread();
            mEventLoader = null;
        }
        mHandlerThread.quit();
        if (null != mLoaderHandler) {
            mLoaderHandler.removeCallbacksAndMessages(null);
        }
        clearList();
        if (null != mHicarRefreshReceiver) {
            unregisterReceiver(mHicarRefreshReceiver);
            mHicarRefreshReceiver = null;
        }
        // Drops every listener registered with the shared ProviderChangeListenerTask, not only
        // this activity's.
        ProviderChangeListenerTask.getInstance().removeAllListener();
    }

    private void initData() {
        mLunarCalendar = new LunarCalendar(this);
        mIsChinese = HwUtils.isChineseRegion();
        // The display id "0001" switches lunar entries on even outside the Chinese region; any
        // other value turns them off.
        if ("0001".equals(HwUtils.getChangedCalendarDisplayId(this))) {
            mShowLunarCalendarId = SHOW_CHINESE_LUNAR;
        } else {
            mShowLunarCalendarId = SHOW_NO_CHINESE_LUNAR;
        }
    }

    private void initView() {
        mTimeBarTv = findViewById(R.id.hicar_time_bar_tv);
        mNoDataMainTv = findViewById(R.id.hicar_no_data_tv);
        mRecyclerScrollbarView = findViewById(R.id.attendees_activity_list_scrollbar);
        mEventList = findViewById(R.id.hicar_month_event_view_list);
        mAdapter = new HiCarEventViewAdapter(this);
        // The list is registered as the adapter's item-selection listener.
        mAdapter.setOnItemSelectListener(mEventList);
        mEventList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mEventList.setLayoutManager(layoutManager);
        mEventList.setAdapter(mAdapter);
        initExposureReport(mEventList);
        // Binds the scrollbar to the list's scroll position; both are made non-focusable below.
        HwScrollbarHelper.bindRecyclerView(mEventList, mRecyclerScrollbarView);
        mRecyclerScrollbarView.setFocusable(false);
        mEventList.setFocusable(false);
    }

    /**
     * 设置曝光监听
     *
     * @param recyclerView recyclerView
     */
    public void initExposureReport(RecyclerView recyclerView) {
        SubscriptionServiceImpl.getInstance().reportCardScrollExposure(recyclerView);
    }

    private void loadEvent(Context context) {
        // Filled by the loader and then handed to the callback, so the callback sees the loaded
        // events in this same list.
        final ArrayList<Event> eventList = new ArrayList<Event>(ARRAYLIST_LENGTH);
        final Runnable uiCallbackRunnable = new Runnable() {
            @Override
            public void run() {
                // mFirstJulianDay is read when the callback runs, not when it is created.
                getEveryDayEvents(mFirstJulianDay, eventList);
            }
        };
        // The thread and its handler are created once; later loads reuse them.
        if (!mHandlerThread.isAlive()) {
            mHandlerThread.start();
            mLoaderHandler = new Handler(mHandlerThread.getLooper());
        }
        // The loader is created once and its background thread started once; later refreshes only
        // queue new loads.
        if (null == mEventLoader) {
            mEventLoader = new EventLoader(context, mLoaderHandler);
            mEventLoader.startBackgroundThread();
        }
        // Requests QUERY_DAY_COUNT (2) days starting at mFirstJulianDay, that is, today and
        // tomorrow.
        mEventLoader.loadEventsInBackground(QUERY_DAY_COUNT, eventList, mFirstJulianDay, uiCallbackRunnable, null);
    }

    /**
     * 根据开始时间为过滤条件，过滤出一段时间内的每天的数据，并按天放入列表中
     *
     * @param firstJulianDay 查询起始日期天
     * @param events 所有日程列表
     */
    public void getEveryDayEvents(int firstJulianDay, ArrayList<Event> events) {
        synchronized (mLock) {
            // Clears the previous results before the new list replaces mTodayEvents.
            clearList();
            mTodayEvents = events;
            ArrayList<ArrayList<Event>> dayList = new ArrayList<ArrayList<Event>>();
            // Creates QUERY_DAY_COUNT empty buckets, so the later dayList.get(j) calls find a
            // bucket even when nothing was loaded.
            initEventsList(dayList);
            if (events == null || events.size() == 0) {
                Log.warning(TAG, "getEveryDayEvents queried empty data");
            } else {
                Log.info(TAG, "getEveryDayEvents list size： " + events.size());
                // Sorts by Event's natural order before bucketing; front insertions in
                // extractedEvents then appear in reverse of this order.
                Collections.sort(events);
                extractedEvents(firstJulianDay, events, dayList);
            }
            // Even an empty load publishes empty buckets and posts a refresh, so the screen falls
            // back to the empty view.
            mEventDayList = dayList;
            sendPreviewEvent();
            sendPreviewUpdateInfo();
        }
    }

    /**
     * 展开所有需要显示的事件数据分类
     *
     * @param firstJulianDay 需要展开的起始日
     * @param events 需要展开的日程列表
     * @param dayList 根据时间展开后的列表数据
     */
    private void extractedEvents(int firstJulianDay, ArrayList<Event> events, ArrayList<ArrayList<Event>> dayList) {
        int numEvents = events.size();
        for (int i = 0; i < numEvents; ++i) {
            Event e = events.get(i);
            // Converts Julian days to bucket indexes. startDayNum is inclusive and endDayNum is
            // exclusive, hence the +1.
            int startDayNum = e.startDay - firstJulianDay;
            int endDayNum = e.endDay - firstJulianDay + 1;
            if (startDayNum >= QUERY_DAY_COUNT && endDayNum < 0) {
                continue;
            }
            // Events that began before today are clamped to start in today's bucket.
            if (startDayNum < 0) {
                startDayNum = 0;
            }
            // Drops events that start after the window or end before it.
            if (startDayNum > QUERY_DAY_COUNT || endDayNum < 0) {
                continue;
            }
            // Example with firstJulianDay 100: an event on days 99–100 gives start -1, clamped to
            // 0, and end 1, so it lands in bucket 0 only. One on days 101–103 gives start 1 and
            // end 4, clamped to 2, so it lands in bucket 1 only.
            if (endDayNum > QUERY_DAY_COUNT) {
                endDayNum = QUERY_DAY_COUNT;
            }
            for (int j = startDayNum; j < endDayNum; j++) {
                // All-day events, and events longer than 24 hours that neither start nor end on
                // the selected (today's) date, go to the bucket's front. Example: a 25-hour event
                // starting today is appended instead.
                if (e.allDay || (e.endMillis - e.startMillis > ALL_DAY_TIME_NUM
                    // 起始或结束时间在当天的跨天日程按非全天日程处理
                    && !Utils.isSameDay(e.startMillis, mSelectedTime.toMillis(true), mTimezone)
                    && !Utils.isSameDay(e.endMillis, mSelectedTime.toMillis(true), mTimezone))) {
                    dayList.get(j).add(0, e);
                } else {
                    dayList.get(j).add(e);
                }
            }
        }
    }

    /**
     * Also adds empty lists to mEventAllList, though sendPreviewEvent rebuilds that list anyway.
     */
    private void initEventsList(ArrayList<ArrayList<Event>> dayList) {
        for (int i = 0; i < QUERY_DAY_COUNT; i++) {
            dayList.add(new ArrayList<Event>());
            mEventAllList.add(new ArrayList<SubEvent>());
        }
    }

    /**
     * 通知刷新列表显示
     */
    private void sendPreviewUpdateInfo() {
        // A pending refresh is replaced, so only one HANDLE_UPDATE_PREVIEW is queued at a time.
        if (mHandler.hasMessages(HANDLE_UPDATE_PREVIEW)) {
            mHandler.removeMessages(HANDLE_UPDATE_PREVIEW);
        }
        Log.info(TAG, "sendPreviewUpdateInfo invoked.");
        mHandler.sendEmptyMessage(HANDLE_UPDATE_PREVIEW);
    }

    private void clearList() {
        // mTodayEvents is the list last given to the callback, so clearing it empties that list as
        // well.
        mTodayEvents.clear();
        mEventAllList.clear();
        mEventDayList.clear();
        mAllHolidays.clear();
    }

    /**
     * 按天整理需要显示的日程
     */
    public void sendPreviewEvent() {
        // Resets mEventAllList to exactly QUERY_DAY_COUNT empty lists, so get(i) below is valid
        // for each day.
        checkEventAllListEmpty();
        for (int i = 0; i < QUERY_DAY_COUNT; i++) {
            ArrayList<Event> eventDayList = new ArrayList<>();
            // A day without a bucket is treated as having no events.
            if (mEventDayList != null && i < mEventDayList.size()) {
                eventDayList = mEventDayList.get(i);
            }
            ArrayList<String> selectDayAllHolidays = new ArrayList<>();
            if (mAllHolidays != null && i < mAllHolidays.size()) {
                selectDayAllHolidays = mAllHolidays.get(i);
            }
            // These two lists are reused for every day, so they must be emptied before each day is
            // built.
            mSelectDayAllDayEventList.clear();
            mSelectDayEventList.clear();
            ArrayList<SimpleEvent> dayAllDayEvents = new ArrayList<SimpleEvent>();
            // Names already added for this day; it keeps a holiday from appearing twice when the
            // lunar and holiday sources overlap.
            HashSet<String> holidayMap = new HashSet<String>();
            // 处理农历事件
            dealLunarCalendar(i, dayAllDayEvents, holidayMap);
            // 处理节日事件
            if (selectDayAllHolidays != null && !selectDayAllHolidays.isEmpty()) {
                int holidayListSize = selectDayAllHolidays.size();
                for (int j = 0; j < holidayListSize; j++) {
                    String holiday = selectDayAllHolidays.get(j);
                    if (!holidayMap.contains(holiday)) {
                        HiCarCalendarUtils.addHolidayEventToList(this, holiday, mSelectedTime,
                            holidayMap, dayAllDayEvents);
                    }
                }
            }
            if (!dayAllDayEvents.isEmpty()) {
                Collections.sort(dayAllDayEvents);
                mSelectDayAllDayEventList.addAll(dayAllDayEvents);
            }
            // Set Up event
            CustTime processDay = new CustTime(Utils.getTimeZone(this, null));
            processDay.setJulianDay(mFirstJulianDay + i);
            // Day 0 uses the current moment; later days use the normalized start of their Julian
            // day. This decides which events setSubEvents treats as starting or ending "on this
            // day".
            mProcessDayMillis = i == 0 ? mSelectedTime.toMillis(true) : processDay.normalize(true);
            setSubEvents(eventDayList);
            List<SubEvent> event = new ArrayList<>();
            event.addAll(mSelectDayAllDayEventList);
            // All-day and holiday entries come first, followed by the timed events.
            event.addAll(mSelectDayAllDayEventList.size(), mSelectDayEventList);
            event = HiCarCalendarUtils.removeQingMing(this, event);
            if (i == 0) {
                // Only day 0 sets the flag, after its all-day list includes both holidays and
                // all-day events.
                mIsTodayAllEventList = !HiCarCalendarUtils.isNullList(mSelectDayAllDayEventList);
            }
            if (mEventAllList != null && mEventAllList.size() > 0) {
                // The list was rebuilt with QUERY_DAY_COUNT entries at the top of this method, so
                // index i exists.
                mEventAllList.get(i).addAll(event);
            }
        }
    }

    private void checkEventAllListEmpty() {
        mEventAllList.clear();
        for (int i = 0; i < QUERY_DAY_COUNT; i++) {
            mEventAllList.add(new ArrayList<SubEvent>());
        }
    }

    /**
     * Adds lunar-based entries for day pos to dayAllDayEvents and records their names in
     * holidayMap.
     */
    private void dealLunarCalendar(int pos, ArrayList<SimpleEvent> dayAllDayEvents,
        HashSet<String> holidayMap) {
        String timeZoneLunar = Utils.getTimeZone(this, null);
        CustTime selectDay = new CustTime(timeZoneLunar);
        selectDay.setJulianDay(mFirstJulianDay + pos);
        selectDay.normalize(true);
        // Lunar data is computed only in the Chinese region or when lunar display is enabled.
        if (mIsChinese || (mShowLunarCalendarId != SHOW_NO_CHINESE_LUNAR)) {
            // The month is passed 1-based, hence the +1 on CustTime's month.
            mLunarCalendar.setLunarDate(selectDay.getYear(), selectDay.getMonth() + 1, selectDay.getMonthDay());
            Log.info("HiCarActivity", "loadEventsInBackground dealLunarCalendar");
            // 设置农历节日和阴历
            if (mIsChinese) {
                // Chinese public holidays are added only for the Chinese region.
                HiCarCalendarUtils.getSelectedTimeChineseHolidays(this, dayAllDayEvents, holidayMap, selectDay);
            }

            String lunarFestival = mLunarCalendar.getLunarFestival(mIsChinese);
            // 开启农历显示时，显示农历节日和节气
            if (mShowLunarCalendarId != SHOW_NO_CHINESE_LUNAR) {
                // 非中文
                if (!mIsChinese && !StringUtils.isEmpty(lunarFestival)) {
                    HiCarCalendarUtils.addHolidayEventToList(this, lunarFestival, selectDay, holidayMap,
                        dayAllDayEvents);
                }
                //阴历节气
                String terminFestival = mLunarCalendar.getLunarTerm(false, !mIsChinese);
                if (!TextUtils.isEmpty(terminFestival) && !holidayMap.contains(terminFestival)) {
                    HiCarCalendarUtils.addHolidayEventToList(this, terminFestival, selectDay, holidayMap,
                        dayAllDayEvents);
                }
                //阴历三伏天
                String fuAndJiu = mLunarCalendar.getFuAndJiu();
                if (!TextUtils.isEmpty(fuAndJiu) && !holidayMap.contains(fuAndJiu)) {
                    HiCarCalendarUtils.addHolidayEventToList(this, fuAndJiu, selectDay, holidayMap,
                        dayAllDayEvents);
                }
            }
        }
    }

    /**
     * Turns a day's Events into SimpleEvents, sorting them into the shared all-day list or the
     * timed list for that day.
     */
    private void setSubEvents(ArrayList<Event> events) {
        if (events != null && events.size() != 0) {
            Iterator<Event> iterator = events.iterator();
            ArrayList<SimpleEvent> list = new ArrayList<SimpleEvent>();
            while (iterator.hasNext()) {
                SimpleEvent simpleEvent = new SimpleEvent();
                Event event = iterator.next();

                long begin = event.startMillis;
                long end = event.endMillis;
                simpleEvent.setTimeMillise(begin, end);
                if (event.location != null) {
                    simpleEvent.setEventLocation(event.location.toString());
                }
                if (event.title != null) {
                    simpleEvent.setTitle(event.title.toString());
                }
                simpleEvent.setId(event.id);
                // The event color is passed through HSVUtils.changeColor before display.
                simpleEvent.setColor(HSVUtils.changeColor(this, event.color));
                simpleEvent.setIsAllDay(event.allDay);
                simpleEvent.setIsBirthday(event.isBirthday);
                simpleEvent.setSelfAttendeeStatus(event.selfAttendeeStatus);
                simpleEvent.setIsCanceled(event.isCanceled);
                // Every item records the reference instant of the day it belongs to.
                simpleEvent.setSelectMillis(mProcessDayMillis);
                // The description is copied only for meeting events.
                if (event.isMeetingEvent) {
                    simpleEvent.setDescription(event.description);
                }
                boolean isSameDayStart = Utils.isSameDay(event.startMillis, mProcessDayMillis, mTimezone);
                boolean isSameDayEnd = Utils.isSameDay(event.endMillis, mProcessDayMillis, mTimezone);
                // Multi-day events that neither start nor end on the processed day count as
                // all-day there. Example: an event from 22:00 today to 02:00 tomorrow starts
                // today, so it stays timed with isSameDayStart true.
                if (event.allDay || (!Utils.equals(event.startDay, event.endDay)
                    && !isSameDayStart && !isSameDayEnd)) {
                    // 如果为全天日程
                    list.add(simpleEvent);
                } else {
                    // 如果为非全天日程
                    simpleEvent.setIsSameDayStart(isSameDayStart);
                    simpleEvent.setIsSameDayEnd(isSameDayEnd);
                    mSelectDayEventList.add(simpleEvent);
                }
            }
            if (!list.isEmpty()) {
                Collections.sort(list);
                mSelectDayAllDayEventList.addAll(list);
            }
        }
        // The timed list is sorted even when no events were passed, since earlier items from this
        // day may already be in it.
        Collections.sort(mSelectDayEventList);
        // Sets a process-wide system property; it is set after this method's own sorts have run.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    }

    /**
     * Passes today's and tomorrow's lists, or null for a missing index, to the display decision.
     */
    private void showListData() {
        ArrayList<SubEvent> eventToday = null;
        if (mEventAllList != null && mEventAllList.size() > 0) {
            eventToday = mEventAllList.get(0);
        }
        ArrayList<SubEvent> eventTomorrow = null;
        if (mEventAllList != null && mEventAllList.size() > 1) {
            eventTomorrow = mEventAllList.get(1);
        }
        dealTodaySubEvent(eventToday, eventTomorrow);
    }

    /**
     * Today is shown when it has any all-day or holiday content, or a timed event that has not yet
     * ended. Otherwise the tomorrow branch decides.
     */
    private void dealTodaySubEvent(ArrayList<SubEvent> todayEvents, ArrayList<SubEvent> tomorrowEvents) {
        boolean isNullToday = HiCarCalendarUtils.isNullList(todayEvents);
        boolean isNullTomorrow = HiCarCalendarUtils.isNullList(tomorrowEvents);
        boolean isEventToday = false;
        if (!isNullToday) {
            isEventToday = hasEventTodayEvent(todayEvents);
        }
        Log.info(TAG, "simpleEvent isNullToday = " + isNullToday);
        // isNullToday is passed on so the message can tell "no events today" from "no more events
        // today".
        if (isNullToday || !isEventToday) {
            dealTomorrowSubEvent(isNullTomorrow, isNullToday, tomorrowEvents);
        } else {
            showTodayList(todayEvents);
        }
    }

    /**
     * Any all-day content for today makes the check true without scanning the timed events.
     */
    private boolean hasEventTodayEvent(ArrayList<SubEvent> eventList) {
        if (mIsTodayAllEventList) {
            return true;
        }
        return isEvent(eventList);
    }

    private boolean isEvent(ArrayList<SubEvent> eventList) {
        for (SubEvent event : eventList) {
            if (event instanceof SimpleEvent) {
                SimpleEvent simpleEvent = (SimpleEvent) event;
                // Example: a timed event ending at 14:00, checked at 15:00, does not count; if
                // only such events remain, tomorrow is shown instead.
                boolean isEvent = !simpleEvent.isAllDay()
                    && simpleEvent.getEndMillise() >= System.currentTimeMillis();
                if (isEvent) {
                    return true;
                }
            } else {
                Log.warning(TAG, "event is not SimpleEvent.");
            }
        }
        return false;
    }

    private void dealTomorrowSubEvent(boolean isNullTomorrow, boolean isNullToday, ArrayList<SubEvent> tomorrowEvents) {
        // With tomorrow empty as well, only the text view is shown.
        if (isNullTomorrow) {
            showNoneView(isNullToday);
            return;
        }
        showTomorrowList(isNullToday, tomorrowEvents);
    }

    private void showToDayTime(boolean hasPermission) {
        // Today is recomputed on every check, so a date-change broadcast moves the view to the new
        // day.
        long millis = CustTime.getCurrentMillis();
        setJulianDay(this, millis);
        if (hasPermission) {
            Log.info(TAG, "checkPermission load all events");
            loadEvent(this);
        } else {
            // Without both calendar permissions nothing is loaded and a permission message is
            // shown.
            showNonePermissionView();
        }
    }

    private void setJulianDay(Context context, long millis) {
        String timeZone = Utils.getTimeZone(context, null);
        CustTime time = new CustTime();
        time.set(millis);
        time.switchTimezone(timeZone);
        time.normalize(true);
        // Turn on ignoreDst so that we don't skip over any
        // selected day.
        long normalizedMillis = time.normalize(true);
        // We use this instead of findJulianDayFromMillis because we
        // want
        // the Julian day for the view and not the actual Julian day
        // for the specified millis (which uses 2AM as the first hour
        // in
        // the day.
        mFirstJulianDay = CustTime.getJulianDay(normalizedMillis, time.getGmtoff());
        mTimezone = time.getTimeZone();
        mSelectedTime = new CustTime(time);
        setTitle(millis, mTimezone);
        // Keeps the adapter formatting times in the same zone as the selected day.
        mAdapter.updateTimeZone(timeZone);
    }

    private void setTitle(long millis, TimeZone timeZone) {
        CustTime newtime = new CustTime(CustTime.TIMEZONE);
        //将给进来的Date，化为用当前TimeZone表示的时间
        newtime.setTimeInMillis(millis + timeZone.getOffset(millis));
        mTimeBarTv.setText(HiCarCalendarUtils.getDateWeek(this, newtime.getTimeInMillis()));
        // 显示明天日程时，标题显示明天的日期
        mTomorrow = HiCarCalendarUtils.getDateWeek(this, newtime.getTimeInMillis() + ALL_DAY_TIME_NUM);
    }

    private void showTomorrowList(boolean isNullToday, ArrayList<SubEvent> tomorrowEvents) {
        mNoDataMainTv.setVisibility(View.GONE);
        mEventList.setVisibility(View.VISIBLE);
        String str = returnDataDoneStr(isNullToday);
        // Passes the explanation text, a flag of true and tomorrow's title, since the list now
        // shows tomorrow's events.
        HiCarCalendarUtils.setHiCarData(this, str, true, mTomorrow);
        mAdapter.setDataSource(tomorrowEvents);
    }

    private void showNoneView(boolean isNullToday) {
        mNoDataMainTv.setVisibility(View.VISIBLE);
        mEventList.setVisibility(View.GONE);
        String str = returnDataDoneStr(isNullToday);
        // The message depends on whether today had no events at all or only finished ones.
        mNoDataMainTv.setText(str);
    }

    private void showNonePermissionView() {
        mNoDataMainTv.setVisibility(View.VISIBLE);
        mEventList.setVisibility(View.GONE);
        mNoDataMainTv.setText(getString(R.string.hicar_no_permission_content));
    }

    private String returnDataDoneStr(boolean isNullToday) {
        // today_event_empty is used when today had nothing; today_no_other_events is used when
        // today's events are already over.
        String emptyTodayText = getString(R.string.today_event_empty);
        String noOtherEventsText = getString(R.string.today_no_other_events);
        return isNullToday ? emptyTodayText : noOtherEventsText;
    }

    private void showTodayList(ArrayList<SubEvent> todayEvents) {
        mNoDataMainTv.setVisibility(View.GONE);
        mEventList.setVisibility(View.VISIBLE);
        // The today case clears the text and title and passes false.
        HiCarCalendarUtils.setHiCarData(this, null, false, null);
        // Canceled events are filtered out before display; the tomorrow branch does not filter
        // them.
        mAdapter.setDataSource(HiCarCalendarUtils.getNoCanceledEvent(todayEvents));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.info(TAG, " onResume ");
        // Events are reloaded on every resume, so returning from the settings or permission
        // screens shows fresh data.
        checkPermission();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.info(TAG, " onActivityResult ");
        // Re-checks after a returned result, for example a permission screen.
        checkPermission();
    }

    private void registerRefreshBroadcast() {
        if (mHicarRefreshReceiver == null) {
            mHicarRefreshReceiver = new RefreshViewReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.calendar.hicar.view.refresh");
            // 添加系统的 DATE_CHANGED 广播用于更新HiCar的当前日期和明天日期。
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            // Only senders holding the CALENDAR_ACCESS permission can deliver these actions;
            // DATE_CHANGED rolls the view over to the new day.
            registerReceiver(mHicarRefreshReceiver, intentFilter,
                "com.android.calendar.huawei.permission.CALENDAR_ACCESS", null);
        }
    }

    private void checkPermission() {
        // Both write and read calendar permissions must be granted for events to load.
        boolean hasPermission =
            PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_CALENDAR")
                == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(this, "android.permission.READ_CALENDAR")
                == PermissionChecker.PERMISSION_GRANTED;
        Utils.set24HourFormat(getApplicationContext());
        showToDayTime(hasPermission);
    }

    /**
     * Forwards messages together with the activity to handleMessageOptimize, and ignores codes
     * other than HANDLE_UPDATE_PREVIEW.
     */
    private static class RefreshDataHandler extends LeakOptimizeHandler<HiCarActivity> {
        RefreshDataHandler(HiCarActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessageOptimize(HiCarActivity hiCarActivity, Message msg) {
            if (msg == null) {
                Log.warning(TAG, "RefreshDataHandler msg is null");
                return;
            }
            if(msg.what == HANDLE_UPDATE_PREVIEW) {
                // Runs only after sendPreviewEvent has filled mEventAllList for this refresh.
                hiCarActivity.showListData();
            }
        }
    }

    /**
     * Reloads everything on an app refresh broadcast or a system date change.
     */
    private class RefreshViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                Log.info(TAG, "onReceive->intent/context is null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                Log.error(TAG, "action or context is null");
                return;
            }

            // Both actions take the same path as onResume: a permission check followed by a full
            // reload.
            if ("com.huawei.calendar.hicar.view.refresh".equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)) {
                Log.info(TAG, "onReceive refresh all events");
                // 更新card上的数据
                checkPermission();

            }
        }
    }
}
