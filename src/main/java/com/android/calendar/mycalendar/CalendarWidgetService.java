/*
 * Refreshes month-grid home-screen widgets from scheduled jobs. scheduleWidgetJob maps a broadcast
 * action to a job id, and onStartJob dispatches on that id to redraw dates, reload per-day event
 * marks, or debounce a refresh after provider changes. Per-day marks are filled into a 42-cell
 * boolean grid on the EventLoader background thread, packed into a long bitmask and pushed to each
 * widget as RemoteViews bundles. Today's event list is loaded once in onCreate into shared fields
 * that every later widget update reuses. When several widgets are updated for one job, the job is
 * finished only by the last widget's completion or cancel callback.
 */
package com.android.calendar.mycalendar;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Event;
import com.android.calendar.EventLoader;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.MonthDisplayHelper;
import com.huawei.calendar.fa.EventInfoCacheManager;
import com.huawei.calendar.fa.FaController;
import com.huawei.calendar.utils.BundleUtils;

import java.util.ArrayList;

/**
 * Because onStartJob returns true for handled ids, each job stays running until jobFinishId calls
 * jobFinished from an asynchronous callback.
 */
public class CalendarWidgetService extends JobService {
    private static final String TAG = "MonthWidgetService";

    /**
     * Transient-extras key for the single widget id read by job 200; -1 when absent.
     */
    public static final String APP_WIDGET_ID = "app_widget_id ";

    /**
     * Transient-extras key for the widget id array read by job 206.
     */
    public static final String APP_WIDGET_ID_ARRAY = "app_widget_id_ARRAY";

    /**
     * Transient-extras key for the month millis read by job 200; it defaults to the current time
     * when absent.
     */
    public static final String CURRENT_MONTH = "currentMonth";

    // remoteview private methods
    private static final String SET_MONTH_MILLS = "setMonthMills";

    /**
     * Every update passes its payload through this one method name on the frame view, with the
     * bundle's key naming the operation. RemoteViews applies actions in the order they were added,
     * so the order of setBundle calls is the order in which they are applied.
     */
    private static final String CALL_REMOTEABLE_METHOD = "callRemoteableMethod";

    private static final String ALL_EVENTS = "allEvents";

    /**
     * what value of the delayed refresh message posted for job 207.
     */
    private static final int MSG_EVENT_CHANGED = 1;

    private static final int THREAD_SLEEP_TIME = 100;

    /**
     * Job 207 removes any pending message before posting a new one, so a burst of changes less
     * than 500 ms apart collapses into one refresh.
     */
    private static final int MSG_DELAY_TIME = 500;

    /**
     * Six rows of seven day cells; 42 bits fit in the long bitmask built later.
     */
    public static final int WIDGET_DATA_GRID_MAX_NUM = 42;

    private static final int WIDGET_UPDATE_THREAD_SLEEP_TIME = 400;

    RemoteViews mRemoteViews = null;

    private Context mContext = null;

    /**
     * All-day events and events spanning the whole of today, placed first in the list.
     */
    private ArrayList<Event> mAllDayEvents = new ArrayList<Event>();

    /**
     * Today's timed events, later filtered into ongoing and upcoming.
     */
    private ArrayList<Event> mToadyEvents = new ArrayList<Event>();

    /**
     * Ordered list: all-day events, then ongoing, then upcoming.
     */
    private ArrayList<Event> mAllEvents = new ArrayList<Event>();

    /**
     * Bundles sent to every widget as its event list; rebuilt by each load.
     */
    private ArrayList<Bundle> mSimpleListEvents = new ArrayList<Bundle>();

    /**
     * Number of days passed to loadEventsInBackground; 1 loads only today.
     */
    private int mLoadEvendDays = 1;

    private EventLoader mEventLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.info(TAG, "CalendarWidgetService-onCreate()");
        mEventLoader = new EventLoader(this);
        // Must be set before loadEvents, which reads mContext for the time zone.
        mContext = this;
        // Widget updates that run before this load's callback send whatever mSimpleListEvents
        // holds at that moment.
        loadEvents();
        mEventLoader.startBackgroundThread();
    }

    // schedules a widget update job for the given action
    public static void scheduleWidgetJob(Context context, long millisSeconds,
            String action) {
        Log.info(TAG, "scheduleWidgetJob : context = " + context
                + ",action = " + action);
        // Null input schedules nothing and returns silently.
        if (context == null || action == null) {
            return;
        }

        // With no month widgets placed there is nothing to refresh, so no job is queued.
        int[] widgetArray = Utils.getAllMonthWidgets(context);
        if (widgetArray.length == 0) {
            Log.info(TAG, "not has MonthWidget in launcher");
            return;
        }
        JobScheduler js = context.getSystemService(JobScheduler.class);
        JobInfo.Builder builder = null;

        // Each group of actions maps to one job id that onStartJob dispatches on. Time, time-zone,
        // timer and date changes map to 203, which redraws dates. The first-day-of-week and
        // weekend actions map to 202 (marks reload), the app's own time-zone action to 204,
        // configuration and locale to 205, and provider changes to 207. Any other action schedules
        // nothing.
        boolean isTimeAhead = Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action);
        boolean isTimer = com.android.calendar.Utils.getWidgetScheduledUpdateAction(context).equals(
                action);

        boolean isDayChanged = Intent.ACTION_DATE_CHANGED.equals(action);
        if (isTimeAhead || isTimer || isDayChanged) {
            builder = new JobInfo.Builder(203, new ComponentName(context,
                    CalendarWidgetService.class));
        } else if ("com.android.calendar.firstDayOfWeek.change".equals(action)
                || "com.android.calendar.weekend.change".equals(action)) {
            builder = new JobInfo.Builder(202, new ComponentName(context,
                    CalendarWidgetService.class));
        } else if ("com.android.calendar.timezone.changed".equals(action)) {
            builder = new JobInfo.Builder(204, new ComponentName(context,
                    CalendarWidgetService.class));
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)
                || Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            builder = new JobInfo.Builder(205, new ComponentName(context,
                    CalendarWidgetService.class));
        } else if (Intent.ACTION_PROVIDER_CHANGED.equals(action)
                || ("IntelligentVisiable".equals(action))) {
            builder = new JobInfo.Builder(207, new ComponentName(context,
                    CalendarWidgetService.class));
        } else {
            Log.info(TAG, "not SCHEDULED action " + action);
        }
        if (builder != null && js != null) {
            // The override deadline lets the job run at the latest after millisSeconds; scheduling
            // an id already pending replaces that job.
            builder.setOverrideDeadline(millisSeconds);
            js.schedule(builder.build());
            Log.info(TAG, "JOB SCHEDULED action " + action);
        }

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (params != null) {
            Log.info(TAG, " onStopJob - " + params.getJobId());
        }
        // false tells the scheduler not to reschedule a stopped job.
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params == null) {
            Log.warning(TAG, "onStartJob: params is null");
            return false;
        }
        Log.info(TAG, " onStartJob - " + params.getJobId());
        // Job 200 targets one widget and month. An appWidgetId of -1 routes the result to the
        // cache and FaController path, with reqFormId forwarded.
        if (params.getJobId() == 200) {
            Bundle bundle = params.getTransientExtras();
            final long interval = BundleUtils.getLong(bundle, CURRENT_MONTH,
                    CustTime.getCurrentMillis());
            final int appWidgetId = BundleUtils.getInt(bundle, APP_WIDGET_ID,
                    -1);
            final int reqFormId = BundleUtils.getInt(bundle, "reqFormId", -1);
            updateWidgetEventsMark(appWidgetId,
                    interval, true, params, reqFormId);
        } else if (params.getJobId() == 206) {
            refreshAllWidget(params);
        } else if (params.getJobId() == 207) {
            // Debounce: drop a pending refresh and re-post, so only the latest params are handled.
            if (mEventHandler.hasMessages(MSG_EVENT_CHANGED)) {
                mEventHandler.removeMessages(MSG_EVENT_CHANGED);
            }
            sendEventChangeMessage(params);
        } else if (params.getJobId() == 202) {
            updateWidgetEventsMark(AppWidgetManager.getInstance(
                    getApplicationContext()).getAppWidgetIds(
                    new ComponentName(getApplicationContext(),
                            CalendarAppWidgetProvider.class)),
                    params);
        } else if (params.getJobId() == 203 || params.getJobId() == 204) {
            updateDateOfMonthView(getApplicationContext(), params);
        } else if (params.getJobId() == 205) {
            updateWidgetEventsMark(AppWidgetManager.getInstance(
                    getApplicationContext()).getAppWidgetIds(
                    new ComponentName(getApplicationContext(),
                            CalendarAppWidgetProvider.class)),
                    params);
        } else if (params.getJobId() == 201) {
            // Job 201 does a full date redraw when the day differs from the stored previous day;
            // otherwise it only reloads marks for each widget's current month.
            if (dateChange()) {
                updateDateOfMonthView(getApplicationContext(), params);
            } else {
                updateCalendarWidget(params);
            }
        } else {
            Log.info(TAG, "jobID:" + params.getJobId());
            // false for unknown ids tells the scheduler there is no work in progress.
            return false;
        }
        return true;
    }

    private void refreshAllWidget(JobParameters params) {
        int[] appWidgetIdArray = BundleUtils.getIntArray(params.getTransientExtras(), APP_WIDGET_ID_ARRAY);
        if (appWidgetIdArray != null) {
            updateWidgetEventsMark(appWidgetIdArray, params);
        } else {
            Log.warning(TAG, "refreshAllWidget: appWidgetId is null");
        }
    }

    private void sendEventChangeMessage(JobParameters params) {
        // The job params ride in msg.obj so the handler can finish the job later.
        Message msg = Message.obtain();
        msg.what = MSG_EVENT_CHANGED;
        msg.obj = params;
        mEventHandler.sendMessageDelayed(msg, MSG_DELAY_TIME);
    }

    /**
     * Created with no Looper argument, so it binds to the thread constructing the service, and
     * messages run there.
     */
    private Handler mEventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_EVENT_CHANGED) {
                Object jobParameters = msg.obj;
                // A missing or foreign obj yields null; jobFinishId then skips finishing.
                JobParameters params = jobParameters instanceof JobParameters ? (JobParameters) jobParameters
                        : null;
                Log.info(TAG, "event changed");
                updateCalendarWidget(params);
            }
        }

    };

    private void jobFinishId(JobParameters params) {
        if (params != null) {
            jobFinished(params, false);
            Log.info(TAG, "jobFinish " + params.getJobId());
        }
    }

    /**
     * All widgets get the same month. Only the final index is marked isLast, so the job finishes
     * once. An empty array finishes at once, while null does nothing.
     */
    private void updateWidgetEventsMark(int[] appWidgetIdArray, long currentMonth, JobParameters params) {
        if (appWidgetIdArray != null) {
            int size = appWidgetIdArray.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    boolean isLast = (i == size - 1);
                    updateWidgetEventsMark(appWidgetIdArray[i], currentMonth, isLast, params);
                }
            } else {
                jobFinishId(params);
            }
        }
    }

    /**
     * Unlike the overload above, each widget keeps the month it currently shows, read from its
     * stored widget time.
     */
    private void updateWidgetEventsMark(int[] appWidgetIdArray, JobParameters params) {
        if (appWidgetIdArray != null) {
            int size = appWidgetIdArray.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    CustTime currentMonth = CalendarAppWidgetProvider
                            .getCurrentWidgetTime(this, appWidgetIdArray[i]);
                    boolean isLast = (i == size - 1);
                    updateWidgetEventsMark(appWidgetIdArray[i],
                            currentMonth.toMillis(true), isLast, params);
                }
            } else {
                jobFinishId(params);
            }
        }
    }

    private void updateWidgetEventsMark(int appWidgetId, long currentMonth, boolean isLast, JobParameters params) {
        // -1 marks the request as not coming from a form.
        updateWidgetEventsMark(appWidgetId, currentMonth, isLast, params, -1);
    }

    /* PRIVATE METHOD */
    private void updateWidgetEventsMark(final int appWidgetId,
            long currentMonth, final boolean isLast, final JobParameters param, final int formId) {
        // Queues a background load of day marks for one widget's month grid, then updates the
        // widget or the cache from the action callback. Start is moved to the 1st of the month at
        // 00:00:00 so both the Julian day and mMonthTime refer to the month start.
        final CustTime start = new CustTime();
        start.set(currentMonth);
        start.normalize(true);
        start.setMonthDay(1);
        start.setHour(0);
        start.setMinute(0);
        start.setSecond(0);
        int startJulianDay = CustTime.getJulianDay(start.normalize(true),
                start.getGmtoff());
        int mFirstDayOfWeek = Utils.getFirstDayOfWeek(this);
        final int offset = new MonthDisplayHelper(start.getYear(), start.getMonth(),
                mFirstDayOfWeek).getOffset();
        // The grid starts offset cells before the 1st. For example, if the 1st is Julian day
        // 2460000 and offset is 3, cell 0 is day 2459997 and events[3] is the 1st.
        final int mStartJulianDay = startJulianDay - offset;
        // Filled by the loader on its thread and read by action afterwards; both closures capture
        // the same array.
        final boolean[] events = new boolean[WIDGET_DATA_GRID_MAX_NUM];
        final long mMonthTime = start.toMillis(true);
        Log.info(TAG, " loadEventDaysInBackground appWidgetId "
                + appWidgetId + " " + (param != null ? param.getJobId() : "null") + " isLast:" + isLast + " start:"
                + start);
        // Runs if the load is cancelled; it still finishes the job when this was the last widget,
        // so the job is not left running.
        Runnable cancel = new Runnable() {

            @Override
            public void run() {
                Log.info(TAG, " cancel widget id " + appWidgetId
                        + " isLast " + isLast + " param：" + (param != null ? param.getJobId() : "null"));
                if (isLast) {
                    jobFinishId(param);
                }
            }
        };
        Runnable action = new Runnable() {
            @Override
            public void run() {
                // one bit per day cell of the month grid
                long eventInfo = 0;
                // Bit i is set when events[i] is true. For example, events[0] and events[3] give 1
                // | 8 = 9. The highest bit used is 41, below the sign bit.
                long day = 1;
                for (int i = 0; i < WIDGET_DATA_GRID_MAX_NUM; i++) {
                    if (events[i]) {
                        eventInfo |= day;
                    }
                    day <<= 1;
                }
                // Id -1 means no widget: the mask is cached by year and month and handed to
                // FaController along with formId.
                if (appWidgetId == -1) {
                    EventInfoCacheManager.INSTANCE.setEventInfo(start.getYear(), start.getMonth(), eventInfo);
                    new FaController(mContext).triggerFaEvent(mMonthTime, eventInfo, formId);
                } else {
                    updateWidget(eventInfo, appWidgetId, mMonthTime);
                    Log.info(TAG, " load event finish widget id " + appWidgetId + " isLast "
                            + isLast + " listEvents " + mSimpleListEvents.size() + " param："
                            + param.getJobId());
                }
                // Only the final widget of the batch finishes the job.
                if (isLast) {
                    jobFinishId(param);
                }
            }
        };
        // Start time and offset are set on the shared loader right before this load is queued.
        mEventLoader.setStartTime(start);
        mEventLoader.setOffset(offset);
        mEventLoader.loadEventDaysInBackground(appWidgetId, mStartJulianDay, events, action, cancel);
    }

    private void updateWidget(long eventInfo, final int appWidgetId, long mMonthTime) {
        // This intent is only serialized into the gesture bundle. Its APPWIDGET_ID extra
        // identifies which widget the gesture belongs to.
        Intent queryIntent = new Intent();
        queryIntent.setClass(mContext, CalendarAppWidgetProvider.class);
        queryIntent.putExtra("APPWIDGET_ID", appWidgetId);
        // Each update builds a fresh RemoteViews carrying the whole state, so every field must be
        // set again here.
        RemoteViews rv = new RemoteViews(getPackageName(),
                R.layout.widget_switch_layout);
        setWidgetBundle(queryIntent, rv, mMonthTime, appWidgetId);
        // lock state of the event view
        boolean isCalendarLocked = com.android.calendar.Utils.checkIsLockedApp(mContext);
        // Tells the widget whether to lock its event view, based on checkIsLockedApp.
        Bundle b = new Bundle();
        b.putBoolean("setCalendarEventViewLock", isCalendarLocked);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, b);
        // clear event mark priority images
        Bundle eventuiBundle = new Bundle();
        // An empty setEventMarkRes bundle is sent before addCalendarEvent so the new marks are
        // applied after the old ones are cleared.
        Bundle eventMarkBundle = new Bundle();
        eventMarkBundle.putLong("CurrentTime", mMonthTime);
        eventMarkBundle.putBundle("setEventMarkRes", eventuiBundle);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, eventMarkBundle);
        // set events images among days
        Bundle newBundle = new Bundle();
        newBundle.putLong("CurrentTime", mMonthTime);
        // The 42-bit day mask, paired with the month it belongs to.
        newBundle.putLong("EventInfo", eventInfo);
        Bundle imageViewBundle = new Bundle();
        imageViewBundle.putBundle("addCalendarEvent", newBundle);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, imageViewBundle);
        Bundle detailBundle = new Bundle();
        // The same shared list is sent to every widget, whatever month it shows.
        detailBundle.putParcelableArrayList(ALL_EVENTS, mSimpleListEvents);
        Bundle listBundle = new Bundle();
        listBundle.putBundle("setEvents", detailBundle);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, listBundle);
        // updateAppWidget replaces the widget's views with this RemoteViews.
        AppWidgetManager.getInstance(mContext).updateAppWidget(appWidgetId,
                rv);
    }

    /* PRIVATE METHOD */
    private void setWidgetBundle(Intent intent, RemoteViews rv, long mMonthTime,
            int appWidgetId) {
        // Sends the ids, time zone, month and click and gesture listeners the widget's frame view
        // needs to draw a month.
        Bundle setList = new Bundle();
        setList.putInt("setMonthTextId", R.id.date_month_year_text);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, setList);
        Bundle setMonthTimezone = new Bundle();
        setMonthTimezone.putString("setWidgetTimeZone",
                com.android.calendar.Utils.getTimeZone(mContext, null));
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, setMonthTimezone);
        Bundle setWeekTextId = new Bundle();
        setWeekTextId.putInt("setWeekTitleId", R.id.week_title);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, setWeekTextId);
        Bundle bundle = new Bundle();
        bundle.putLong("setMonthTime", mMonthTime);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, bundle);
        // Persists the shown month under "<id>_Time"; widget 12 uses key "12_Time".
        CalendarAppWidgetProvider.savePreferenceLong(
                mContext, appWidgetId + "_Time", mMonthTime);
        Bundle monthBundle = new Bundle();
        monthBundle.putLong(SET_MONTH_MILLS, mMonthTime);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, monthBundle);
        // set previous and next month listeners
        Bundle clickLastListener = new Bundle();
        clickLastListener.putInt("showPreviousOnClick", R.id.arrow_left);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, clickLastListener);

        Bundle clickNextListener = new Bundle();
        clickNextListener.putInt("showNextOnClick", R.id.arrow_right);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, clickNextListener);

        // add gestureIntent
        Bundle gestureBundle = new Bundle();
        // The intent travels as a URI string, since the bundle holds it as a String.
        gestureBundle.putString("Intent", intent.toUri(0));
        gestureBundle.putInt("Listener", R.id.page_gesture_listener);
        Bundle gestureIntentBundle = new Bundle();
        gestureIntentBundle.putBundle("setGestureIntent", gestureBundle);
        rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, gestureIntentBundle);
    }

    private void loadEvents() {
        // Today's Julian day is computed in the calendar's configured time zone, not the device
        // default.
        CustTime start = new CustTime();
        long currentTime = CustTime.getCurrentMillis();
        start.set(currentTime);
        String tz = com.android.calendar.Utils.getTimeZone(mContext, null);
        start.switchTimezone(tz);
        start.normalize(true);
        int startDay = CustTime.getJulianDay(start.normalize(true),
                start.getGmtoff());

        // Filled by the loader and read in the callback, which builds all lists from it.
        final ArrayList<Event> allEvents = new ArrayList<Event>();

        mEventLoader.loadEventsInBackground(mLoadEvendDays, allEvents,
                startDay, new Runnable() {
                    @Override
                    public void run() {
                        int all = allEvents.size();
                        // Cleared first so that a repeated load does not append duplicates.
                        mAllDayEvents.clear();
                        mToadyEvents.clear();
                        mAllEvents.clear();
                        for (int i = 0; i < all; i++) {
                            Event e = allEvents.get(i);
                            addAllDayAndToadyEvents(e, startDay);
                        }
                        long curTime = CustTime.getCurrentMillis();
                        // add today's ongoing and upcoming events
                        if (!mToadyEvents.isEmpty()) {
                            addToAllEventsByTime(curTime);
                        }
                        // get all events include all day and simple list
                        getAllEvents();
                        // The order left by the steps above is all-day, then ongoing, then
                        // upcoming; getBundles keeps that order.
                        final int size = getAllEventsSize();
                        getBundles(size);
                        Log.info(TAG, " load today events "
                                + mSimpleListEvents.size());
                    }

                }, null);
    }

    private void getAllEvents() {
        if (!mAllDayEvents.isEmpty()) {
            // Rebuilds the list with all-day events ahead of the timed ones; when there are none,
            // mAllEvents is left as is.
            ArrayList<Event> temp = new ArrayList<Event>(mAllDayEvents.size()
                    + mAllEvents.size());
            int size = mAllDayEvents.size();
            for (int i = 0; i < size; i++) {
                temp.add(mAllDayEvents.get(i));
            }
            temp.addAll(mAllEvents);
            mAllEvents = temp;
        }
    }

    private void addAllDayAndToadyEvents(Event event, int start) {
        // True only for events that started before today and end after it. With startDay 100 and
        // endDay 102, today 101 gives true, while today 100 gives false, so the event is treated
        // as a timed event of today.
        boolean isInDay = start > event.startDay && start < event.endDay;
        if (event.allDay || isInDay) {
            mAllDayEvents.add(event);
        } else {
            mToadyEvents.add(event);
        }
    }

    private int getAllEventsSize() {
        return mAllEvents != null ? mAllEvents.size() : 0;
    }

    private ArrayList<Bundle> getBundles(int size) {
        mSimpleListEvents.clear();
        Bundle eventBundle;
        if (mAllEvents != null && size > 0) {
            int allEventSize = mAllEvents.size();
            for (int i = 0; i < allEventSize; i++) {
                Event event = mAllEvents.get(i);
                // Only events whose eventImportantType is 0 or less are put in the list.
                if (event.eventImportantType <= 0) {
                    eventBundle = new Bundle();
                    eventBundle.putLong("id", event.id);
                    eventBundle.putInt("color", event.color);
                    eventBundle.putBoolean("isAllDay", event.allDay);
                    eventBundle
                            .putInt("selfAttendeeStatus", event.selfAttendeeStatus);
                    eventBundle.putString("title", String.valueOf(event.title));
                    // A null location is sent as an empty string.
                    CharSequence location = event.location == null ? ""
                            : event.location;
                    eventBundle.putString("location", String.valueOf(location));
                    eventBundle.putLong("startMillise", event.startMillis);
                    eventBundle.putLong("endMillis", event.endMillis);
                    eventBundle.putString("imageType", event.imageType);
                    eventBundle.putBoolean("isCancel", event.isCanceled);
                    mSimpleListEvents.add(eventBundle);
                }
            }
        }
        return mSimpleListEvents;
    }

    private void addToAllEventsByTime(long currentTime) {
        // Two passes so ongoing events precede upcoming ones. For example, at time 50, events
        // spanning 40–60 and 70–80 are added in that order, and one ending at 45 is dropped. An
        // event starting exactly at 50 matches neither test.
        int size = mToadyEvents.size();
        for (int i = 0; i < size; i++) {
            Event e = mToadyEvents.get(i);
            if (currentTime > e.startMillis && currentTime < e.endMillis) {
                mAllEvents.add(e);
            }
        }
        int tSize = mToadyEvents.size();
        for (int i = 0; i < tSize; i++) {
            Event e = mToadyEvents.get(i);
            if (currentTime < e.startMillis) {
                mAllEvents.add(e);
            }
        }
    }

    private void updateCalendarWidget(JobParameters param) {
        // Reloads marks for every placed widget, each at its stored month.
        ComponentName cmpName = new ComponentName(mContext,
                CalendarAppWidgetProvider.class);
        int[] appWidgetIdArray = AppWidgetManager.getInstance(mContext)
                .getAppWidgetIds(cmpName);
        updateWidgetEventsMark(appWidgetIdArray, param);
    }

    @Override
    public void onDestroy() {
        // Pending handler messages are removed so no widget update runs after the service is
        // destroyed.
        mEventLoader.stopBackgroundThread();
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void updateDateOfMonthView(Context context, JobParameters params) {
        // For each widget this saves and pushes its month, resetting it to today when the day
        // changed, then reloads marks. Finally it stores today as the previous time so the next
        // dateChange() returns false.
        CustTime today = new CustTime();
        long currentTime = CustTime.getCurrentMillis();
        today.set(currentTime);
        String tz = com.android.calendar.Utils.getTimeZone(mContext, null);
        today.switchTimezone(tz);
        today.normalize(true);
        CustTime zeroTime = new CustTime();
        zeroTime.setYear(today.getYear());
        zeroTime.setMonth(today.getMonth());
        zeroTime.setMonthDay(today.getMonthDay());
        zeroTime.setHour(1);

        ComponentName cmpName = new ComponentName(mContext,
                CalendarAppWidgetProvider.class);
        int[] appIds = AppWidgetManager.getInstance(mContext).getAppWidgetIds(
                cmpName);
        int length = appIds.length;
        for (int i = 0; i < length; i++) {
            CustTime time;
            time = CalendarAppWidgetProvider.getCurrentWidgetTime(context,
                    appIds[i]);
            time.switchTimezone(com.android.calendar.Utils.getTimeZone(mContext, null));
            // The previous time is only updated after the loop, so every widget in this pass sees
            // the same result.
            if (dateChange()) {
                time = zeroTime;
                CalendarReporter.reportCalenderEnter();
            }
            CalendarAppWidgetProvider.saveCurrentWidgetTime(context,
                    appIds[i], time);
            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.widget_switch_layout);
            Bundle setMonthTimezone = new Bundle();
            setMonthTimezone.putString("setWidgetTimeZone",
                    com.android.calendar.Utils.getTimeZone(context, null));
            rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, setMonthTimezone);
            Bundle bundle = new Bundle();
            bundle.putLong("setMonthTime", time.toMillis(true));
            rv.setBundle(R.id.frame, CALL_REMOTEABLE_METHOD, bundle);
            AppWidgetManager.getInstance(mContext).updateAppWidget(appIds[i],
                    rv);
            Log.info(TAG,
                    " updateDateOfMonthView widget " + appIds[i]);
        }
        if (dateChange()) {
            // On a day change every widget jumps to today's month; otherwise each keeps its own
            // month.
            updateWidgetEventsMark(appIds, zeroTime.toMillis(true),
                    params);
        } else {
            updateWidgetEventsMark(appIds, params);
        }
        CalendarAppWidgetProvider.setPreviousTime(this,
                zeroTime.toMillis(true));
    }

    private boolean dateChange() {
        // Compares a year:month:day string for today, in the configured time zone, with the stored
        // previous value. A null or different stored value returns true.
        CustTime today = new CustTime();
        long currentTime = CustTime.getCurrentMillis();
        today.set(currentTime);
        String tz = com.android.calendar.Utils.getTimeZone(mContext, null);
        today.switchTimezone(tz);
        today.normalize(true);
        String now = today.getYear() + ":" + today.getMonth() + ":"
                + today.getMonthDay();
        String last = CalendarAppWidgetProvider
                .getPreviousTime(this);
        return !now.equals(last);
    }

}
