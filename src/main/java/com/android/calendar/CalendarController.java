package com.android.calendar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.calendar.agenda.AgendaEventInfo;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.util.ControllerSaveData;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.compatible.info.CompatibleEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The event bus of a screen: one controller per activity. Views send events (go to a day, view or
 * create an event, events changed, title updates...) and the registered handlers that support
 * the event's type receive them. A view or create event that no handler takes opens the event
 * details or the editor. The controller also keeps the screen's current time and view type.
 */
public class CalendarController {
    private static final String TAG = "CalendarController";

    private static final String ALL_IN_ONE_ACTIVITY = "com.android.calendar.AllInOneActivity";
    private static final String EVENT_INFO_ACTIVITY = "com.android.calendar.EventInfoActivity";
    private static final String EDIT_EVENT_ACTIVITY = "com.android.calendar.event.EditEventActivity";

    private static final WeakHashMap<Context, CalendarController> sInstances = new WeakHashMap<>();

    private static WeakReference<CalendarController> sLastController;

    /**
     * Day data of a clicked holiday, read once by the event details screen.
     */
    private static ControllerSaveData sSaveData;

    private final WeakReference<Context> mContext;

    private final LinkedHashMap<Integer, EventHandler> mEventHandlers = new LinkedHashMap<>();

    private int mFirstEventHandlerKey;

    private EventHandler mFirstEventHandler;

    private long mTime = System.currentTimeMillis();

    private int mViewType = ViewType.CURRENT;

    private String mClickEventTitle;

    private int mClickEventImportantType;

    private int mCurrentAgendaPosition = -1;

    private AgendaEventInfo mCurrentSelectedEventInfo;

    /**
     * The event types. A handler's getSupportedEventTypes is a mask of them.
     */
    public interface EventType {
        /**
         * Open the editor for a new event.
         */
        long CREATE_EVENT = 1L;

        /**
         * Show an event's details.
         */
        long VIEW_EVENT = 1L << 1;

        /**
         * Go to a time, and to a view when the view type is not CURRENT.
         */
        long GO_TO = 1L << 5;

        /**
         * The events in the provider changed.
         */
        long EVENTS_CHANGED = 1L << 7;

        /**
         * Search the events for the event's query.
         */
        long SEARCH = 1L << 8;

        /**
         * Update the title to the event's time; the extra holds the DateUtils format flags.
         */
        long UPDATE_TITLE = 1L << 10;

        /**
         * Redraw for a changed time zone or display setting.
         */
        long REFRESH = 1L << 12;

        /**
         * Show or hide the go-to-today button.
         */
        long UPDATE_TODAY_BUTTON = 1L << 13;

        /**
         * Update only the subtitle to the event's time.
         */
        long UPDATE_SUBTITLE = UPDATE_TITLE << 4;
    }

    /**
     * The view types an event names.
     */
    public interface ViewType {
        /**
         * Stay in the current view.
         */
        int CURRENT = 0;

        int AGENDA = 1;

        int DAY = 2;

        int WEEK = 3;

        int MONTH = 4;
    }

    /**
     * Receives the events of the types it supports.
     */
    public interface EventHandler {
        long getSupportedEventTypes();

        void handleEvent(EventInfo event);

        void eventsChanged();
    }

    /**
     * A view that text can be dragged onto to create an event at its selected time.
     */
    public interface EventDragHandler {
        /**
         * Gets the selected time.
         *
         * @return the selected time in millis, or -1 when none is selected
         */
        long getSelectTime();
    }

    private CalendarController(Context context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * Gets the controller of the activity the context belongs to, creating it on first use.
     *
     * @param context an activity or a context wrapping one
     * @return the controller
     */
    public static CalendarController getInstance(Context context) {
        Context key = getOwner(context);
        synchronized (sInstances) {
            CalendarController controller = sInstances.get(key);
            if (controller == null) {
                controller = new CalendarController(key);
                sInstances.put(key, controller);
            }
            sLastController = new WeakReference<>(controller);
            return controller;
        }
    }

    /**
     * Gets the controller handed out last, or another live one when that was removed.
     *
     * @return a controller, or null when there is none
     */
    public static CalendarController getLastController() {
        synchronized (sInstances) {
            CalendarController last = sLastController == null ? null : sLastController.get();
            if (last != null && sInstances.containsValue(last)) {
                return last;
            }
            for (CalendarController controller : sInstances.values()) {
                return controller;
            }
            return null;
        }
    }

    /**
     * Drops the controller of the activity the context belongs to.
     *
     * @param context the context its controller was got with
     */
    public static void removeInstance(Context context) {
        synchronized (sInstances) {
            sInstances.remove(getOwner(context));
        }
    }

    private static Context getOwner(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper && !(current instanceof Activity)) {
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == null) {
                break;
            }
            current = base;
        }
        return current instanceof Activity ? current : context;
    }

    public static boolean hasSaveData() {
        return sSaveData != null;
    }

    public static ControllerSaveData getSaveData() {
        return sSaveData;
    }

    public void setSaveData(ControllerSaveData saveData) {
        sSaveData = saveData;
    }

    /**
     * Registers a handler under a key; a handler registered under the same key is replaced.
     *
     * @param key the key, usually the id of the view holding the handler
     * @param eventHandler the handler
     */
    public void registerEventHandler(int key, EventHandler eventHandler) {
        synchronized (this) {
            mEventHandlers.put(key, eventHandler);
        }
    }

    /**
     * Registers the handler that receives each event before the others.
     *
     * @param key the key
     * @param eventHandler the handler
     */
    public void registerFirstEventHandler(int key, EventHandler eventHandler) {
        synchronized (this) {
            mFirstEventHandlerKey = key;
            mFirstEventHandler = eventHandler;
        }
    }

    /**
     * Removes the handler registered under the key; it receives no further events.
     *
     * @param key the key it was registered with
     */
    public void deregisterEventHandler(int key) {
        synchronized (this) {
            mEventHandlers.remove(key);
            if (mFirstEventHandler != null && mFirstEventHandlerKey == key) {
                mFirstEventHandler = null;
            }
        }
    }

    private boolean isRegistered(EventHandler handler) {
        synchronized (this) {
            return handler == mFirstEventHandler || mEventHandlers.containsValue(handler);
        }
    }

    /**
     * Sends an event without a selected time.
     */
    public void sendEvent(Object sender, long eventType, CustTime start, CustTime end, long eventId,
            int viewType) {
        sendEvent(sender, eventType, start, end, null, eventId, viewType, 0L, null, null);
    }

    /**
     * Sends the go-to-today button state.
     *
     * @param sender the sender
     * @param eventType the event type, UPDATE_TODAY_BUTTON
     * @param isNeedShowTodayBt whether the button is to be shown
     * @param viewType the view that sends it
     */
    public void sendEvent(Object sender, long eventType, boolean isNeedShowTodayBt, int viewType) {
        EventInfo info = new EventInfo();
        info.setEventType(eventType);
        info.setNeedShowTodayBt(isNeedShowTodayBt);
        info.setViewType(viewType);
        sendEvent(sender, info);
    }

    public void sendEvent(Object sender, long eventType, CustTime start, CustTime end,
            CustTime selected, long eventId, int viewType, long extraLong, String query,
            ComponentName componentName) {
        sendEvent(sender, eventType, start, end, selected, eventId, viewType, extraLong, query,
                componentName, false);
    }

    /**
     * Sends an event with all its fields.
     *
     * @param isFromTodayBt whether the go-to-today button sent it
     */
    public void sendEvent(Object sender, long eventType, CustTime start, CustTime end,
            CustTime selected, long eventId, int viewType, long extraLong, String query,
            ComponentName componentName, boolean isFromTodayBt) {
        EventInfo info = new EventInfo();
        info.setEventType(eventType);
        info.setStartTime(start);
        info.setEndTime(end);
        info.setSelectedTime(selected);
        info.setId(eventId);
        info.setViewType(viewType);
        info.setExtraLong(extraLong);
        info.setQuery(query);
        info.setComponentName(componentName);
        info.setFromTodayBt(isFromTodayBt);
        sendEvent(sender, info);
    }

    /**
     * Sends an event built by handleInfo.
     *
     * @param sender the sender
     * @param info the event
     * @param viewType the view type to give it
     * @param response the attendee response to show; 0 keeps the one in the event's extra
     */
    public void sendEventRelatedEvent(Object sender, EventInfo info, int viewType, int response) {
        if (info == null) {
            return;
        }
        info.setViewType(viewType);
        if (response != 0) {
            info.setExtraLong(EventInfo.buildViewExtraLong(response, info.isAllDay()));
        }
        sendEvent(sender, info);
    }

    /**
     * Builds an event about a clicked or new event, its all-day flag taken from it.
     *
     * @param eventType the event type, VIEW_EVENT or CREATE_EVENT
     * @param event the event; id -1 is a new event, its select millis the selected time if set
     * @param startMillis the start
     * @param endMillis the end, 0 for none
     * @return the event info
     */
    public EventInfo handleInfo(long eventType, SimpleEvent event, long startMillis, long endMillis) {
        return handleInfo(eventType, event, startMillis, endMillis,
                EventInfo.buildViewExtraLong(0, event.isAllDay()));
    }

    public EventInfo handleInfo(long eventType, SimpleEvent event, long startMillis, long endMillis,
            long extraLong) {
        String timeZone = CalendarUtils.TimeZoneUtils.getTimeZone(mContext.get(), null);
        EventInfo info = new EventInfo();
        info.setEventType(eventType);
        info.setId(event.getId());
        info.setStartTime(newTime(timeZone, startMillis));
        if (endMillis > 0) {
            info.setEndTime(newTime(timeZone, endMillis));
        }
        if (event.getSelectMillis() > 0) {
            info.setSelectedTime(newTime(timeZone, event.getSelectMillis()));
        }
        info.setBirthday(event.isBirthday());
        info.setExtraLong(extraLong);
        info.copyCompatibleFrom(event);
        return info;
    }

    private static CustTime newTime(String timeZone, long millis) {
        CustTime time = new CustTime(timeZone);
        time.set(millis);
        return time;
    }

    /**
     * Delivers the event to the first handler, then to the others, each once, when they support
     * its type. The controller's time follows the event's selected time, else its start: for a
     * go-to event always, for others when the time lies outside the event's start to end; a time of
     * 0, as a link without a time gives, moves nothing. A go-to event also moves the view. An event
     * without a selected or start time is about the controller's time. A view or create event that
     * no handler took opens the details or the editor.
     */
    private void sendEvent(Object sender, EventInfo info) {
        long startMillis = info.hasStartTime() ? info.getStartTime().toMillis(false) : mTime;
        long endMillis = info.hasEndTime() ? info.getEndTime().toMillis(false) : startMillis;
        long selectedMillis = info.hasSelectedTime() ? info.getSelectedTime().toMillis(false) : 0L;
        if (selectedMillis != 0) {
            mTime = selectedMillis;
        } else if (startMillis != 0
                && (info.eventTypeEquals(EventType.GO_TO) || mTime < startMillis || mTime > endMillis)) {
            mTime = startMillis;
        }
        if (info.eventTypeEquals(EventType.GO_TO) && info.getViewType() != ViewType.CURRENT) {
            mViewType = info.getViewType();
        }
        if (!info.hasSelectedTime() || !info.hasStartTime()) {
            String timeZone = CalendarUtils.TimeZoneUtils.getTimeZone(mContext.get(), null);
            if (!info.hasSelectedTime()) {
                info.setSelectedTime(info.hasStartTime() ? new CustTime(info.getStartTime())
                        : newTime(timeZone, mTime));
            }
            if (!info.hasStartTime()) {
                info.setStartTime(newTime(timeZone, mTime));
            }
        }
        List<EventHandler> handlers = new ArrayList<>();
        synchronized (this) {
            if (mFirstEventHandler != null) {
                handlers.add(mFirstEventHandler);
            }
            for (Map.Entry<Integer, EventHandler> entry : mEventHandlers.entrySet()) {
                if (!handlers.contains(entry.getValue())) {
                    handlers.add(entry.getValue());
                }
            }
        }
        boolean isHandled = false;
        for (EventHandler handler : handlers) {
            // A handler removed by an earlier one in this round gets nothing.
            if (handler != null && isRegistered(handler)
                    && (handler.getSupportedEventTypes() & info.getEventType()) != 0) {
                handler.handleEvent(info);
                isHandled = true;
            }
        }
        if (isHandled) {
            return;
        }
        if (info.eventTypeEquals(EventType.VIEW_EVENT)) {
            long start = info.hasStartTime() ? info.getStartTime().toMillis(false) : 0L;
            long end = info.hasEndTime() ? info.getEndTime().toMillis(false) : 0L;
            launchEventInfo(info.getId(), start, end, info.getResponse());
        } else if (info.eventTypeEquals(EventType.CREATE_EVENT)) {
            launchCreateEvent(info);
        } else {
            Log.debug(TAG, "no handler for event type " + info.getEventType() + " from " + sender);
        }
    }

    private void launchEventInfo(long eventId, long startMillis, long endMillis, int response) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId));
        intent.setClassName(context, EVENT_INFO_ACTIVITY);
        intent.putExtra("beginTime", startMillis);
        intent.putExtra("endTime", endMillis);
        intent.putExtra("attendeeStatus", response);
        // The title and important type of the clicked item go with this one view only.
        intent.putExtra("importantEventTitle", mClickEventTitle);
        intent.putExtra("importantEventType", mClickEventImportantType);
        mClickEventTitle = null;
        mClickEventImportantType = 0;
        startActivity(context, intent);
    }

    private void launchCreateEvent(EventInfo info) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(context, EDIT_EVENT_ACTIVITY);
        if (info.hasStartTime()) {
            intent.putExtra("beginTime", info.getStartTime().toMillis(false));
        }
        if (info.hasEndTime()) {
            intent.putExtra("endTime", info.getEndTime().toMillis(false));
        }
        intent.putExtra("allDay", info.isAllDay());
        startActivity(context, intent);
    }

    /**
     * Shows an event in the main screen.
     *
     * @param eventId the event id
     * @param startMillis the start of the instance
     * @param endMillis the end of the instance
     * @param response the attendee response to show
     */
    public void launchViewEvent(long eventId, long startMillis, long endMillis, int response) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        Intent intent = new Intent(Intent.ACTION_VIEW, eventUri);
        intent.setClassName(context, ALL_IN_ONE_ACTIVITY);
        intent.putExtra("beginTime", startMillis);
        intent.putExtra("endTime", endMillis);
        intent.putExtra("attendeeStatus", response);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(context, intent);
    }

    /**
     * Returns to the main screen.
     */
    public void launchAllInOneActivity() {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, ALL_IN_ONE_ACTIVITY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "no activity for " + intent.getComponent());
        }
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long millis) {
        mTime = millis;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setClickEventTitle(String title) {
        mClickEventTitle = title;
    }

    public void setClickEventImportantType(int importantType) {
        mClickEventImportantType = importantType;
    }

    public void saveCurrentAgendaPosition(int position) {
        mCurrentAgendaPosition = position;
    }

    public int getCurrentAgendaPosition() {
        return mCurrentAgendaPosition;
    }

    public void saveCurrentSelectedEventInfo(AgendaEventInfo eventInfo) {
        mCurrentSelectedEventInfo = eventInfo;
    }

    public AgendaEventInfo getCurrentSelectedEventInfo() {
        return mCurrentSelectedEventInfo;
    }

    /**
     * One event sent through the controller. It also carries the compatibility data of the event
     * it is about.
     */
    public static class EventInfo extends CompatibleEvent {
        /**
         * Set in the extra of a view or create event when the event is all day.
         */
        public static final long EXTRA_ALL_DAY = 16L;

        /**
         * The attendee response in the extra of a view event.
         */
        private static final long RESPONSE_MASK = 0xFL;

        private long mEventType;

        private long mId = -1L;

        private CustTime mStartTime;

        private CustTime mEndTime;

        private CustTime mSelectedTime;

        private int mViewType;

        private long mExtraLong;

        private String mQuery;

        private ComponentName mComponentName;

        private boolean mIsFromTodayBt;

        private boolean mIsNeedShowTodayBt;

        private boolean mIsBirthday;

        private boolean mIsFromLauncher;

        public EventInfo() {
            super();
        }

        /**
         * Copies another event info.
         *
         * @param source the one to copy, or null for an empty one
         */
        public EventInfo(EventInfo source) {
            super();
            if (source == null) {
                return;
            }
            mEventType = source.mEventType;
            mId = source.mId;
            mStartTime = source.mStartTime;
            mEndTime = source.mEndTime;
            mSelectedTime = source.mSelectedTime;
            mViewType = source.mViewType;
            mExtraLong = source.mExtraLong;
            mQuery = source.mQuery;
            mComponentName = source.mComponentName;
            mIsFromTodayBt = source.mIsFromTodayBt;
            mIsNeedShowTodayBt = source.mIsNeedShowTodayBt;
            mIsBirthday = source.mIsBirthday;
            mIsFromLauncher = source.mIsFromLauncher;
            copyCompatibleFrom(source);
        }

        /**
         * Builds the extra of a view event.
         *
         * @param response the attendee response
         * @param isAllDay whether the event is all day
         * @return the extra
         */
        public static long buildViewExtraLong(int response, boolean isAllDay) {
            long extra = isAllDay ? EXTRA_ALL_DAY : 0L;
            return extra | (response & RESPONSE_MASK);
        }

        /**
         * Fills this from the editor's intent.
         *
         * @param activity the editor, for the time zone
         * @param eventId the event id, -1 for a new event
         * @param isAllDay whether the event is all day
         * @param begin the start, -1 for none
         * @param end the end, -1 for none
         */
        public void updateEventInfoFromIntent(Activity activity, long eventId, boolean isAllDay,
                long begin, long end) {
            String timeZone = CalendarUtils.TimeZoneUtils.getTimeZone(activity, null);
            mId = eventId;
            mExtraLong = isAllDay ? EXTRA_ALL_DAY : 0L;
            if (begin > 0) {
                mStartTime = newTime(timeZone, begin);
            }
            if (end > 0) {
                mEndTime = newTime(timeZone, end);
            }
        }

        /**
         * Whether the event type has the bits of the given type.
         */
        public boolean eventTypeEquals(long eventType) {
            return (mEventType & eventType) != 0;
        }

        /**
         * Whether the extra has the bits of the given flag.
         */
        public boolean extraLongEquals(long extraLong) {
            return (mExtraLong & extraLong) != 0;
        }

        public boolean idEquals(long id) {
            return mId == id;
        }

        public boolean isAllDay() {
            return extraLongEquals(EXTRA_ALL_DAY);
        }

        public int getResponse() {
            return (int) (mExtraLong & RESPONSE_MASK);
        }

        public long getEventType() {
            return mEventType;
        }

        public void setEventType(long eventType) {
            mEventType = eventType;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            mId = id;
        }

        public boolean hasStartTime() {
            return mStartTime != null;
        }

        public CustTime getStartTime() {
            return mStartTime;
        }

        public void setStartTime(CustTime startTime) {
            mStartTime = startTime;
        }

        public boolean hasEndTime() {
            return mEndTime != null;
        }

        public CustTime getEndTime() {
            return mEndTime;
        }

        public void setEndTime(CustTime endTime) {
            mEndTime = endTime;
        }

        public boolean hasSelectedTime() {
            return mSelectedTime != null;
        }

        public CustTime getSelectedTime() {
            return mSelectedTime;
        }

        public void setSelectedTime(CustTime selectedTime) {
            mSelectedTime = selectedTime;
        }

        public int getViewType() {
            return mViewType;
        }

        public void setViewType(int viewType) {
            mViewType = viewType;
        }

        public void setExtraLong(long extraLong) {
            mExtraLong = extraLong;
        }

        public long getExtraLong() {
            return mExtraLong;
        }

        public String getQuery() {
            return mQuery;
        }

        public void setQuery(String query) {
            mQuery = query;
        }

        public ComponentName getComponentName() {
            return mComponentName;
        }

        public void setComponentName(ComponentName componentName) {
            mComponentName = componentName;
        }

        public boolean isFromTodayBt() {
            return mIsFromTodayBt;
        }

        public void setFromTodayBt(boolean isFromTodayBt) {
            mIsFromTodayBt = isFromTodayBt;
        }

        public boolean isNeedShowTodayBt() {
            return mIsNeedShowTodayBt;
        }

        public void setNeedShowTodayBt(boolean isNeedShowTodayBt) {
            mIsNeedShowTodayBt = isNeedShowTodayBt;
        }

        /**
         * Whether a refresh event asks to re-read the holiday calendar files; no sender asks for that.
         */
        public boolean isForceRefresh() {
            return false;
        }

        public boolean isBirthday() {
            return mIsBirthday;
        }

        public void setBirthday(boolean isBirthday) {
            mIsBirthday = isBirthday;
        }

        public boolean isFromLauncher() {
            return mIsFromLauncher;
        }

        public void setFromLauncher(boolean isFromLauncher) {
            mIsFromLauncher = isFromLauncher;
        }
    }
}
