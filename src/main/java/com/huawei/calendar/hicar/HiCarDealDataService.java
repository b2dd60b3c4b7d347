/*
 * Keeps one card on a car display that shows today's calendar events, using events loaded through
 * EventLoader. initCard queues setup on the main thread: it creates the loader, checks calendar
 * read and write permissions, and registers two receivers. loadEvents splits the day's events into
 * all-day and timed lists and converts them, together with holiday and lunar entries, into
 * SimpleEvent lists. dealHasEventData then fills shared counters for ongoing, next-upcoming and
 * all-day entries, and dealShowHiCar turns those counters into card text and posts a delayed
 * showCard that creates, updates or removes the card through CardMgr. Refresh and date-change
 * broadcasts re-run loading, and removal of the package named by HICAR_PACKAGE_DATA tears
 * everything down through onDestroy.
 */
package com.huawei.calendar.hicar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.calendar.Event;
import com.android.calendar.EventLoader;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.BackgroundTaskUtils;
import com.huawei.fastengine.fastview.download.utils.StringUtils;
import com.huawei.hicarsdk.builder.Card;
import com.huawei.hicarsdk.builder.CardBuilder;
import com.huawei.hicarsdk.builder.CardMgr;
import com.huawei.hicarsdk.constant.ConstantEx;
import com.huawei.hicarsdk.exception.RemoteServiceNotRunning;
import com.huawei.hicarsdk.job.CreateCardBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

/**
 * All loading, counting and card state lives in the single instance returned by getInstance, so
 * every caller shares the same lists, counters and card id.
 */
public class HiCarDealDataService {
    private static final String TAG = "HiCarDealDataService";

    /**
     * Index 0 is the read permission and index 1 is the write permission.
     * hasNotPermissionremoveHiCard requires both before any events are loaded.
     */
    private static final String[] CALENDARPERMISSIONS = {Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};

    /**
     * Compared with the counters in dealShowHiCar: a count of exactly one shows that event's own
     * title and times.
     */
    private static final int ONE_EVENT_DATA = 1;

    /**
     * A count of two or more shows a plural count text instead of a single title.
     */
    private static final int MORE_EVENTS_DATA = 2;

    /**
     * Card id meaning no card exists yet. It is compared with the id returned by
     * HiCarCalendarUtils.getCalendarId to choose between creating and updating the card.
     */
    private static final int CALENDAR_CARD_ID_NONE = -1;

    /**
     * Substring searched for in the data string of a package-removed broadcast to decide whether
     * to tear down.
     */
    private static final String HICAR_PACKAGE_DATA = "com.huawei.hicar";

    private static final int SHOW_NO_CHINESE_LUNAR = 0;

    private static final int SHOW_CHINESE_LUNAR = 1;

    /**
     * Delay in milliseconds before showCard runs. A newer dealShowHiCar call within this window
     * cancels the pending runnable, so only the latest text reaches the card.
     */
    private static final int HANDLER_DELAY_TIME = 200;

    /**
     * Data scheme added to the removal filter, because package-removed broadcasts carry a package
     * URI and would not match a filter without it.
     */
    private static final String PACKAGE = "package";

    /**
     * Zero count for the counters, and also the index of the earliest alarm time after sorting in
     * dealHasEventData.
     */
    private static final int NONE_EVENT_DATA = 0;

    private EventLoader mEventLoader;

    /**
     * Zone derived in loadEvents from mTimezoneStr. eventToSimpleEvent uses it for its same-day
     * checks.
     */
    private TimeZone mTimezone;

    private String mTimezoneStr;

    /**
     * Short date and weekday text, recomputed on every load and shown as the card's option text.
     */
    private String mCurrentDateText;

    /**
     * Non-null means this receiver is registered. doMainThreadDestroyCard clears it so that a
     * later initCard registers it again.
     */
    private RefreshViewReceiver mHicarRefreshReceiver;

    private RefreshViewReceiver mRefreshViewReceiverAppRemove;

    private Context mContext;

    /**
     * Cached card id. It is re-read from HiCarCalendarUtils before each create, update or remove,
     * so this value only lives for one such call.
     */
    private int mCalendarCardId = CALENDAR_CARD_ID_NONE;

    /**
     * Day count passed to loadEventsInBackground; with 1, only the start day is loaded.
     */
    private int mLoadEvendDays = 1;

    private LunarCalendar mLunarCalendar;

    private boolean mIsChinese;

    /**
     * All-day events plus events that start before and end after the loaded day.
     */
    private ArrayList<Event> mAllDayEvents = new ArrayList<Event>();

    /**
     * Timed events that start or end on the loaded day, before they are filtered by the current
     * time.
     */
    private ArrayList<Event> mToadyEvents = new ArrayList<Event>();

    /**
     * all Events Include allday events. Each event will query one time. so is not a simple list + list.
     */
    private ArrayList<Event> mAllEvents = new ArrayList<Event>();

    /**
     * Selected Day Normal Events
     */
    private ArrayList<SimpleEvent> mSelectDayEventList = new ArrayList<SimpleEvent>();

    /**
     * Selected Day AllDay or Multiday Events
     */
    private ArrayList<SimpleEvent> mSelectDayAllDayEventList = new ArrayList<SimpleEvent>();

    /**
     * Either SHOW_CHINESE_LUNAR or SHOW_NO_CHINESE_LUNAR, set by setDataCalendar. Any non-zero
     * value enables the lunar term and festival entries in sendPreviewEvent.
     */
    private int mShowLunarCalendarId = 0;

    /**
     * Number of timed entries in progress at the current time.
     */
    private int mCountCurrent = 0;

    /**
     * Number of all-day entries, including holiday and lunar entries added as all-day.
     */
    private int mCountAllDayCurrent = 0;

    /**
     * Number of upcoming timed entries that share the earliest upcoming start time held in
     * mEqualsTime.
     */
    private int mNormalCurrent = 0;

    /**
     * The last entry counted by the matching counter. It is read only when that counter is exactly
     * one, and in that case it was set during the same pass.
     */
    private SimpleEvent mCurrentSimpleEvent;

    private SimpleEvent mAllDaySimpleEvent;

    private SimpleEvent mNormalSimpleEvent;

    /**
     * Latest start time among the ongoing entries. Together with mTimeEnd it gives the window in
     * which all ongoing entries overlap.
     */
    private long mTimeStart = 0;

    /**
     * Earliest end time among the ongoing entries.
     */
    private long mTimeEnd = 0;

    /**
     * Start time of the first upcoming entry found. Zero means none has been found yet in this
     * pass.
     */
    private long mEqualsTime = 0;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The showCard runnable that is still pending, kept so the next dealShowHiCar can cancel it.
     */
    private Runnable mShowCardRunnable;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization runs only once.
     */
    private static class SingletonHolder {
        private static final HiCarDealDataService INSTANCE = new HiCarDealDataService();
    }

    /**
     * method for get instance
     *
     * @return class instance
     */
    public static HiCarDealDataService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Init Variants
     *
     * @param context Application Context
     */
    public void initCard(Context context) {
        // A null context returns before anything is posted, so no loader is created and no
        // receiver is registered.
        if (context == null) {
            Log.warning(TAG, "initCard context is null");
            return;
        }
        Log.info(TAG, "initCard start");
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // All setup runs on the main looper, which orders it with the teardown that onDestroy
        // posts to the same handler.
        mHandler.post(() -> {
            // The application context is stored so the singleton does not keep a shorter-lived
            // context alive.
            mContext = context.getApplicationContext();
            Log.info(TAG, "initCard isInitialized:" + isInitialized());
            // mIsInitialized is not cleared by teardown, so the null check on mEventLoader is what
            // recreates the loader after onDestroy has stopped it.
            if (!isInitialized() || mEventLoader == null) {
                mEventLoader = new EventLoader(mContext);
                mEventLoader.startBackgroundThread();
                setInitialized(true);
            }
            hasPermissionLoadEvents();
            registerRefreshBroadcast(mContext);
            registerRefreshBroadcastAppRemove(mContext);
        });
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public void setInitialized(boolean isInitialized) {
        mIsInitialized = isInitialized;
    }

    private boolean mIsInitialized;

    private void registerRefreshBroadcast(Context context) {
        if (context == null) {
            Log.warning(TAG, "registerRefreshBroadcast context is null");
            return;
        }
        // Registering only while the field is null keeps repeated initCard calls from registering
        // duplicate receivers.
        if (mHicarRefreshReceiver == null) {
            mHicarRefreshReceiver = new RefreshViewReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.calendar.hicar.view.refresh");
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            // Only senders that hold the named permission can deliver the refresh or date-change
            // broadcasts to this receiver.
            context.registerReceiver(mHicarRefreshReceiver,
                    intentFilter, "com.android.calendar.huawei.permission.CALENDAR_ACCESS", null);
        }
    }

    private void registerRefreshBroadcastAppRemove(Context context) {
        if (context == null) {
            Log.warning(TAG, "registerRefreshBroadcastAppRemove, context is null");
            return;
        }
        Log.info(TAG, "receiver mRefreshViewReceiverAppRemove\uff1a" + mRefreshViewReceiverAppRemove);
        if (mRefreshViewReceiverAppRemove == null) {
            mRefreshViewReceiverAppRemove = new RefreshViewReceiver();
            IntentFilter intentFilterAppRemove = new IntentFilter();
            intentFilterAppRemove.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilterAppRemove.addDataScheme(PACKAGE);
            context.registerReceiver(mRefreshViewReceiverAppRemove,
                    intentFilterAppRemove, "com.android.calendar.huawei.permission.CALENDAR_ACCESS", null);
        }
    }

    /**
     * HiCar disconnection processing.
     */
    public void onDestroy() {
        Log.info(TAG, " onDestroy");
        // Teardown is queued on the main thread, after any initCard work already posted there.
        if (mHandler != null) {
            mHandler.post(this::doMainThreadDestroyCard);
        } else {
            BackgroundTaskUtils.postInMainThread(this::doMainThreadDestroyCard);
        }
    }

    private void doMainThreadDestroyCard() {
        if (mEventLoader != null) {
            // Setting the loader to null makes the next initCard or refresh broadcast build and
            // start a new one.
            mEventLoader.stopBackgroundThread();
            mEventLoader = null;
        }
        // Each receiver is unregistered only if it is registered, and its field is reset so a
        // later initCard can register it again.
        if (mHicarRefreshReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mHicarRefreshReceiver);
            mHicarRefreshReceiver = null;
        }
        if (mRefreshViewReceiverAppRemove != null && mContext != null) {
            mContext.unregisterReceiver(mRefreshViewReceiverAppRemove);
            mRefreshViewReceiverAppRemove = null;
        }
        removeHiCard();
        // After the card is gone, alarms are rescheduled with 0 and true, whereas dealHasEventData
        // passes the earliest boundary time and false.
        HiCarCalendarUtils.reScheduleSnoozeAlarms(mContext, 0L, true);
    }

    /**
     * Loads only when a context exists and both permissions are granted. Otherwise the card is
     * removed and nothing is loaded.
     */
    private void hasPermissionLoadEvents() {
        if (hasNotPermissionremoveHiCard()) {
            return;
        }
        loadEvents();
    }

    private boolean hasNotPermissionremoveHiCard() {
        if (mContext == null || !CompatUtils.hasPermission(mContext, CALENDARPERMISSIONS[0]) || !CompatUtils
                .hasPermission(mContext, CALENDARPERMISSIONS[1])) {
            Log.info(TAG, "calendar no permissions");
            removeHiCard();
            return true;
        }
        return false;
    }

    private void loadEvents() {
        if (mContext == null) {
            Log.warning(TAG, "loadEvents, mContext is null");
            return;
        }
        // The current time is moved into the calendar's configured zone before the Julian day is
        // taken, so "today" follows that zone rather than the device default.
        mTimezoneStr = Utils.getTimeZone(mContext, null);
        final CustTime time = new CustTime();
        time.set(CustTime.getCurrentMillis());
        time.switchTimezone(mTimezoneStr);
        time.normalize(true);
        mTimezone = time.getTimeZone();
        setDataCalendar();
        // startDay is the Julian day number of the current date in that zone. It selects the day
        // to load and is compared with each event's startDay and endDay.
        int startDay = CustTime.getJulianDay(time.normalize(true), time.getGmtoff());
        mCurrentDateText = HiCarCalendarUtils.getDateWeekShorthand(time,mContext);
        final ArrayList<Event> allEvents = new ArrayList<>();
        // The callback runs after the background load has filled allEvents. It rebuilds all three
        // member lists from scratch, so a reload never keeps entries from the previous pass.
        mEventLoader.loadEventsInBackground(mLoadEvendDays, allEvents, startDay, new Runnable() {
            @Override
            public void run() {
                mAllDayEvents.clear();
                mToadyEvents.clear();
                mAllEvents.clear();
                int index = 0;
                for (int size = allEvents.size(); index < size; index++) {
                    Event event = allEvents.get(index);
                    addAllDayAndToadyEvents(event, startDay);
                }
                long currentTime = CustTime.getCurrentMillis();
                // Only timed events are filtered and ordered by the current time. The all-day list
                // is merged in afterwards by getAllEvents.
                if (!mToadyEvents.isEmpty()) {
                    addToAllEventsByTime(currentTime);
                }
                getAllEvents();
                sendPreviewEvent(startDay);
            }
        }, null);
    }

    private void setDataCalendar() {
        mLunarCalendar = new LunarCalendar(mContext);
        mIsChinese = HwUtils.isChineseRegion();
        if ("0001".equals(HwUtils.getChangedCalendarDisplayId(mContext))) {
            mShowLunarCalendarId = SHOW_CHINESE_LUNAR;
        } else {
            mShowLunarCalendarId = SHOW_NO_CHINESE_LUNAR;
        }
    }

    /**
     * Puts the all-day events whose important type is 0 ahead of the timed events in mAllEvents.
     */
    private void getAllEvents() {
        //Reset member variable and temporary variable
        initData();
        // With no all-day events, mAllEvents keeps only the ongoing and upcoming timed events.
        // Otherwise mAllEvents is replaced by a new list, and all-day events with a non-zero
        // important type are left out of it.
        if (!mAllDayEvents.isEmpty()) {
            final ArrayList<Event> allEvents = new ArrayList<Event>(mAllDayEvents.size()
                    + mAllEvents.size());
            int index = 0;
            for (int size = mAllDayEvents.size(); index < size; index++) {
                Event event = mAllDayEvents.get(index);
                if (event.eventImportantType == 0) {
                    allEvents.add(event);
                }
            }
            allEvents.addAll(mAllEvents);
            mAllEvents = allEvents;
        }
    }

    /**
     * Put Events Sort By Current Time
     *
     * @param currentTime current time
     */
    private void addToAllEventsByTime(long currentTime) {
        // The first pass adds events in progress (strictly between start and end), and the second
        // pass adds events still to come. For example, at 10:00 an event from 9:00 to 11:00 comes
        // first, one from 14:00 to 15:00 follows, and one that ended at 9:00 is dropped. An event
        // starting exactly at 10:00 matches neither test.
        for (int index = 0, size = mToadyEvents.size(); index < size; index++) {
            Event todayEvent = mToadyEvents.get(index);
            if (currentTime > todayEvent.startMillis && currentTime < todayEvent.endMillis) {
                mAllEvents.add(todayEvent);
            }
        }
        for (int index = 0, size = mToadyEvents.size(); index < size; index++) {
            Event todayEvent = mToadyEvents.get(index);
            if (currentTime < todayEvent.startMillis) {
                mAllEvents.add(todayEvent);
            }
        }
    }

    /**
     * Separate All-day,multiday, and normal data
     *
     * @param event Event
     * @param startDay start Drawing Calendar
     */
    private void addAllDayAndToadyEvents(Event event, int startDay) {
        // Both comparisons are strict. For an event from day 100 to day 102, loading day 101
        // treats it as multi-day, while loading day 100 or 102 puts a timed one in the today list.
        boolean isMultiDay = startDay > event.startDay && startDay < event.endDay;
        if (event.allDay || isMultiDay) {
            mAllDayEvents.add(event);
        } else {
            mToadyEvents.add(event);
        }
    }

    /**
     * send PreviewEvent
     *
     * @param julianDay julian day
     */
    private void sendPreviewEvent(int julianDay) {
        ArrayList<Event> allEvents = new ArrayList<>();
        // An empty or null mAllEvents falls back to a fresh empty list, so the conversion below
        // adds nothing but holiday entries can still be produced.
        if (mAllEvents != null && mAllEvents.size() > 0) {
            allEvents = mAllEvents;
        }
        mSelectDayAllDayEventList.clear();
        mSelectDayEventList.clear();
        ArrayList<SimpleEvent> allDayEvents = new ArrayList<SimpleEvent>();
        HashSet<String> holidays = new HashSet<>();
        // time is set to the loaded Julian day. Holiday lookups and SimpleEvent.setSelectMillis
        // use it.
        CustTime time = new CustTime(Utils.getTimeZone(mContext, null));
        time.setJulianDay(julianDay);
        time.normalize(true);
        // Holiday and lunar entries are produced only in the Chinese region or when the lunar
        // display is selected. The holidays set collects names so that the same name is not added
        // twice.
        if (mIsChinese || mShowLunarCalendarId != SHOW_NO_CHINESE_LUNAR) {
            mLunarCalendar.setLunarDate(time.getYear(), time.getMonth() + 1, time.getMonthDay());
            if (mIsChinese) {
                HiCarCalendarUtils.getSelectedTimeChineseHolidays(mContext, allDayEvents, holidays, time);
            }
            String lunarFestival = mLunarCalendar.getLunarFestival(mIsChinese);
            if (mShowLunarCalendarId != SHOW_NO_CHINESE_LUNAR) {
                // The lunar festival is added here only outside the Chinese region. Inside it,
                // only getSelectedTimeChineseHolidays above adds holiday entries.
                if (!mIsChinese && !StringUtils.isEmpty(lunarFestival)) {
                    HiCarCalendarUtils.addHolidayEventToList(mContext, lunarFestival, time, holidays, allDayEvents);
                }
                String solar = mLunarCalendar.getLunarTerm(false, !mIsChinese);
                if (!TextUtils.isEmpty(solar) && !holidays.contains(solar)) {
                    HiCarCalendarUtils.addHolidayEventToList(mContext, solar, time, holidays, allDayEvents);
                }
                String detailHolidays = mLunarCalendar.getFuAndJiu();
                if (!TextUtils.isEmpty(detailHolidays) && !holidays.contains(detailHolidays)) {
                    HiCarCalendarUtils.addHolidayEventToList(mContext, detailHolidays, time, holidays, allDayEvents);
                }
            }
        }
        // Holiday entries are sorted and placed first in the all-day list, ahead of the all-day
        // calendar events that eventToSimpleEvent appends.
        if (!allDayEvents.isEmpty()) {
            Collections.sort(allDayEvents);
            mSelectDayAllDayEventList.addAll(allDayEvents);
        }
        eventToSimpleEvent(allEvents, time);
        List<SubEvent> subEvents = new ArrayList<>();
        subEvents.addAll(mSelectDayAllDayEventList);
        // The combined list holds all-day entries first, then timed entries.
        // HiCarCalendarUtils.removeQingMing filters it before counting.
        subEvents.addAll(mSelectDayAllDayEventList.size(), mSelectDayEventList);
        dealTodaySubEvent(HiCarCalendarUtils.removeQingMing(mContext, subEvents));
    }

    private void eventToSimpleEvent(ArrayList<Event> allEvents, CustTime time) {
        if (allEvents != null && allEvents.size() != 0) {
            boolean isStartSameDay = false;
            boolean isEndSameDay = false;
            Iterator<Event> iterator = allEvents.iterator();
            ArrayList<SimpleEvent> allEventsList = new ArrayList<SimpleEvent>();
            while (iterator.hasNext()) {
                SimpleEvent simpleEvent = new SimpleEvent();
                Event event = iterator.next();
                simpleEvent.setTimeMillise(event.startMillis, event.endMillis);
                if (event.location != null) {
                    simpleEvent.setEventLocation(event.location.toString());
                }
                if (event.title != null) {
                    simpleEvent.setTitle(event.title.toString());
                }
                simpleEvent.setId(event.id);
                simpleEvent.setColor(HSVUtils.changeColor(mContext, event.color));
                simpleEvent.setIsAllDay(event.allDay);
                simpleEvent.setIsBirthday(event.isBirthday);
                simpleEvent.setSelfAttendeeStatus(event.selfAttendeeStatus);
                simpleEvent.setIsCanceled(event.isCanceled);
                simpleEvent.setSelectMillis(time.toMillis(true));
                if (event.isMeetingEvent) {
                    simpleEvent.setDescription(event.description);
                }
                isStartSameDay = Utils.isSameDay(event.startMillis, time.toMillis(true), this.mTimezone);
                isEndSameDay = Utils.isSameDay(event.endMillis, time.toMillis(true), this.mTimezone);
                // An event counts as all-day when it is flagged so, or when it spans different
                // days and neither starts nor ends on the selected day. For example, an event from
                // day 100 at 22:00 to day 102 at 02:00 is all-day when viewed on day 101, but
                // timed with isSameDayStart set when viewed on day 100.
                if (event.allDay || (!Utils.equals(event.startDay, event.endDay) && !isStartSameDay && !isEndSameDay)) {
                    simpleEvent.setIsAllDay(true);
                    allEventsList.add(simpleEvent);
                } else {
                    simpleEvent.setIsSameDayStart(isStartSameDay);
                    simpleEvent.setIsSameDayEnd(isEndSameDay);
                    mSelectDayEventList.add(simpleEvent);
                }
            }
            // All-day calendar events are sorted among themselves and appended after the holiday
            // entries already in the list.
            if (!allEventsList.isEmpty()) {
                Collections.sort(allEventsList);
                mSelectDayAllDayEventList.addAll(allEventsList);
            }
        }
        // Sort the current event information
        Collections.sort(mSelectDayEventList);
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    }

    private void dealTodaySubEvent(List<SubEvent> subEvents) {
        // An empty or null list removes the card instead of showing an empty one.
        if (subEvents != null && subEvents.size() > 0) {
            dealHasEventData(subEvents);
        } else {
            removeHiCard();
        }
    }

    /**
     * Counters are filled in one pass. Every all-day entry raises mCountAllDayCurrent, and each
     * timed entry goes through isNotAllDay and contributes its end time, plus its start time if
     * the start is still ahead. For example, at 10:00 with entries from 9:00 to 11:00 and from
     * 13:00 to 14:00, the sorted list is 11:00, 13:00, 14:00, and 11:00 is passed on.
     */
    private void dealHasEventData(List<SubEvent> subEvents) {
        long currentTime = System.currentTimeMillis();
        Log.info(TAG, "dealHasEventData: list SubEvent = " + subEvents.size());
        List<Long> alarmList = new ArrayList<>();
        for (SubEvent subEvent : subEvents) {
            // Entries that are not SimpleEvent carry no times or title here, so they are skipped
            // and not counted.
            if (!(subEvent instanceof SimpleEvent)) {
                Log.warning(TAG, "event is not SimpleEvent.");
                continue;
            }
            SimpleEvent simpleEvent = (SimpleEvent) subEvent;
            long endMillse = simpleEvent.getEndMillise();
            long startMillse = simpleEvent.getStartMillise();

            if (simpleEvent.isAllDay()) {
                mCountAllDayCurrent++;
                mAllDaySimpleEvent = simpleEvent;
            } else {
                isNotAllDay(currentTime, startMillse, endMillse, simpleEvent);
                if (startMillse > currentTime) {
                    alarmList.add(startMillse);
                }
                alarmList.add(endMillse);
            }
        }
        if (alarmList.size() > NONE_EVENT_DATA) {
            Collections.sort(alarmList);
            HiCarCalendarUtils.reScheduleSnoozeAlarms(mContext, alarmList.get(NONE_EVENT_DATA), false);
        }
        dealShowHiCar();
    }

    private void dealShowHiCar() {
        boolean show = false;
        String mainText = "";
        String secondText = "";
        long currentTime = System.currentTimeMillis();
        // Ongoing entries take priority, then upcoming entries at the earliest start, then all-day
        // entries. For example, at 10:30 with ongoing entries from 10:00 to 12:00 and from 9:00 to
        // 11:00, the text shows 2 events and the window from 10:00 to 11:00. If no branch matches,
        // show stays false and showCard removes the card.
        if (mCountCurrent >= MORE_EVENTS_DATA) {
            mainText = mContext.getResources()
                    .getQuantityString(R.plurals.hicar_event_result, mCountCurrent, mCountCurrent);
            secondText = HiCarCalendarUtils
                    .appendTimes(mContext, currentTime, mTimeStart, mTimeEnd, mTimezoneStr);
            show = true;
        } else if (mCountCurrent == ONE_EVENT_DATA) {
            mainText = mCurrentSimpleEvent.getTitle();
            secondText = HiCarCalendarUtils.appendTimes(mContext, mCurrentSimpleEvent, mTimezoneStr);
            show = true;
        } else if (mCountCurrent == NONE_EVENT_DATA && mNormalCurrent >= MORE_EVENTS_DATA) {
            mainText = mContext.getResources()
                    .getQuantityString(R.plurals.hicar_event_result, mNormalCurrent, mNormalCurrent);
            secondText = HiCarCalendarUtils.getStartDate(mContext, mEqualsTime, mTimezoneStr);
            show = true;
        } else if (mCountCurrent == NONE_EVENT_DATA && mNormalCurrent == ONE_EVENT_DATA) {
            mainText = mNormalSimpleEvent.getTitle();
            secondText = HiCarCalendarUtils.appendTimes(mContext, mNormalSimpleEvent, mTimezoneStr);
            show = true;
        } else if (mCountCurrent == NONE_EVENT_DATA && mNormalCurrent == NONE_EVENT_DATA
                && mCountAllDayCurrent >= MORE_EVENTS_DATA) {
            mainText = mContext.getResources().getQuantityString(R.plurals.hicar_event_result,
                    mCountAllDayCurrent, mCountAllDayCurrent);
            secondText = mContext.getResources().getString(R.string.all_day);
            show = true;
        } else if (mCountCurrent == NONE_EVENT_DATA && mNormalCurrent == NONE_EVENT_DATA
                && mCountAllDayCurrent == ONE_EVENT_DATA) {
            mainText = mAllDaySimpleEvent.getTitle();
            secondText = mContext.getResources().getString(R.string.all_day);
            show = true;
        }
        // The icon is looked up now, outside the delayed runnable, and captured with the final
        // texts.
        final Optional<Drawable> calenderIconDrawable = HiCarCalendarUtils.getCalenderIconDrawable(mContext);
        final boolean showHiCard = show;
        final String mainTextHiCard = mainText;
        final String secondTextHiCard = secondText;
        Runnable runnable = () -> showCard(showHiCard, mainTextHiCard, secondTextHiCard, calenderIconDrawable);
        // Cancelling the previous runnable before posting means that bursts of reloads produce a
        // single card update after HANDLER_DELAY_TIME.
        mHandler.removeCallbacks(mShowCardRunnable);
        mShowCardRunnable = runnable;
        mHandler.postDelayed(runnable, HANDLER_DELAY_TIME);
    }

    private void showCard(boolean show, String mainText, String secondText, Optional<Drawable> calenderIconDrawable) {
        if (show) {
            upDataCard(mainText, secondText, calenderIconDrawable);
        } else {
            removeHiCard();
        }
    }

    /**
     * Called by getAllEvents before each pass, so the counters from a previous load do not add to
     * the new one.
     */
    private void initData() {
        mCountCurrent = 0;
        mCountAllDayCurrent = 0;
        mNormalCurrent = 0;
        mTimeStart = 0;
        mTimeEnd = 0;
        mEqualsTime = 0;
    }

    private void isNotAllDay(long currentTime, long startMillse, long endMillse, SimpleEvent simpleEvent) {
        // The first upcoming entry seen fixes mEqualsTime, and later entries are counted only if
        // they share that exact start. For example, at 10:00 with entries starting 11:00, 11:00
        // and 12:00 in that order, the count is 2. The check uses <=, so an entry starting exactly
        // now counts as upcoming.
        if (currentTime <= startMillse && (mEqualsTime == 0 || mEqualsTime == startMillse)) {
            mEqualsTime = startMillse;
            mNormalCurrent++;
            mNormalSimpleEvent = simpleEvent;
        }
        if (currentTime > startMillse && currentTime < endMillse) {
            mCountCurrent++;
            mCurrentSimpleEvent = simpleEvent;
            // Among ongoing entries, mTimeStart keeps the latest start and mTimeEnd keeps the
            // earliest end. Zero marks an unset value.
            if (mTimeStart == 0 || mTimeStart < startMillse) {
                mTimeStart = startMillse;
            }
            if (mTimeEnd == 0 || mTimeEnd > endMillse) {
                mTimeEnd = endMillse;
            }
        }
    }

    private void upDataCard(final String mainText, final String secondText, final Optional<Drawable> drawable) {
        try {
            // The title icon falls back to the launcher icon when the calendar icon is absent.
            // Tapping the card fires the intent built by getActivityIntent.
            CardBuilder cardBuilder =
                    Card.createCardBuilder(mContext, 0, 0)
                            .setTitle(drawable.isPresent() ? drawable.get()
                                    : mContext.getResources().getDrawable(R.drawable.ic_launcher_icon, null),
                                    mContext.getResources().getString(R.string.app_label))
                            .setInfoImage(R.drawable.hicar_ic_calendar, ConstantEx.InfoImageStyle.ICON)
                            .setMainText(mainText)
                            .setSubText(secondText)
                            .setOptText(mCurrentDateText)
                            .setPendingIntent(getActivityIntent(mContext));
            mCalendarCardId = HiCarCalendarUtils.getCalendarId(mContext);
            // Without a stored id, a new card is created asynchronously, and its callback caches
            // the id and stores it under hicar_data_calendar_card_id. Otherwise the existing card
            // is updated in place.
            if (mCalendarCardId == CALENDAR_CARD_ID_NONE) {
                Log.info(TAG, " CardMgr createCard!");
                CardMgr.createCard(mContext.getApplicationContext(), cardBuilder, new CreateCardBack() {
                    @Override
                    public void callBack(int cardId) {
                        mCalendarCardId = cardId;
                        SubscriptionUtils.setInt(mContext, "hicar_data_calendar_card_id", cardId);
                    }

                    @Override
                    public void remoteServiceNotRunning() {
                        Log.error(TAG, "upDataCard -> fail, RemoteServiceNotRunning!");
                    }
                });
            } else {
                Log.info(TAG, " CardMgr updateCard!");
                CardMgr.updateCard(mContext.getApplicationContext(), mCalendarCardId, cardBuilder);
            }
        } catch (RemoteServiceNotRunning error) {
            Log.error(TAG, "upDataCard -> createCard/updateCard, RemoteServiceNotRunning!");
        }
    }

    private Intent getActivityIntent(Context context) {
        // Launcher-style intent for HiCarActivity. FLAG_ACTIVITY_NEW_TASK is set because it is
        // started from outside an Activity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                new ComponentName(context, HiCarActivity.class))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    private void removeHiCard() {
        // The id is read from storage rather than from the field. After the card is destroyed, the
        // stored id is reset so the next upDataCard creates a new card.
        mCalendarCardId = HiCarCalendarUtils.getCalendarId(mContext);
        if (mCalendarCardId == CALENDAR_CARD_ID_NONE || mContext == null) {
            Log.warning(TAG, "removeHiCard invalid mCalendarCardId or mContext");
            return;
        }
        try {
            CardMgr.destoryCard(mContext, mCalendarCardId);
            HiCarCalendarUtils.setCalendarNoneId(mContext);
        } catch (RemoteServiceNotRunning error) {
            Log.error(TAG, "removeHiCard -> destoryCard, RemoteServiceNotRunning!");
        }
    }

    /**
     * One receiver class serves both registrations. Package removal tears down through onDestroy,
     * while refresh and date change reload events.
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
                Log.warning(TAG, "RefreshViewReceiver action or context is null");
                return;
            }
            switch (action) {
                case Intent.ACTION_PACKAGE_REMOVED:
                    String data = intent.getDataString();
                    // The data string has the form package:name, so a contains check on the
                    // package name is enough to match it.
                    if (data != null && data.contains(HICAR_PACKAGE_DATA)) {
                        Log.info(TAG, "RefreshViewReceiver removed:" + data);
                        onDestroy();
                    }
                    return;
                case "com.huawei.calendar.hicar.view.refresh":
                case Intent.ACTION_DATE_CHANGED:
                    Log.info(TAG, "RefreshViewReceiver onReceive refresh all events");
                    // The loader is recreated here when teardown has nulled it, so a refresh
                    // arriving before the next initCard can still load.
                    if (!isInitialized() || mEventLoader == null) {
                        mEventLoader = new EventLoader(context.getApplicationContext());
                        mEventLoader.startBackgroundThread();
                    }
                    hasPermissionLoadEvents();
                    return;
                default:
                    return;
            }
        }
    }
}
