package com.android.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.huawei.calendar.compatible.info.CompatibleEvent;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The base of the events that the views list (Event and AgendaEventInfo). It finds the events
 * that repeat another one, equal in every shown field, and deletes those repeats from the
 * calendar provider.
 */
public abstract class BaseEvent extends CompatibleEvent {
    private static final String TAG = "BaseEvent";

    public abstract long getId();

    public abstract long getCalendarId();

    public abstract long getEnd();

    public abstract String getTitle();

    public abstract String getLocation();

    public abstract String getDescription();

    public abstract String getRepeatRule();

    public abstract boolean isMeetingEvent();

    public abstract boolean isBirthday();

    public abstract boolean isLunarEvent();

    /**
     * Gets the index of the event in the list it was loaded into.
     *
     * @return the position
     */
    public abstract int getPosition();

    /**
     * Checks whether an event of the same start repeats one already kept. A repeat is added to
     * deletedEvents.
     *
     * @param context a context
     * @param event the event to check
     * @param keptEvents the events kept so far that start in the same minute
     * @param deletedEvents the repeats found so far
     * @return true when the event is a repeat
     */
    public static boolean isContainDeleteEvents(Context context, BaseEvent event,
            ArrayList<BaseEvent> keptEvents, ArrayList<BaseEvent> deletedEvents) {
        if (event == null || keptEvents == null || deletedEvents == null) {
            return false;
        }
        for (BaseEvent kept : keptEvents) {
            if (isRepeatOf(event, kept)) {
                deletedEvents.add(event);
                return true;
            }
        }
        return false;
    }

    private static boolean isRepeatOf(BaseEvent event, BaseEvent other) {
        // Instances of one event are never repeats of each other.
        return event.getId() != other.getId()
                && event.getCalendarId() == other.getCalendarId()
                && event.getEnd() == other.getEnd()
                && TextUtils.equals(event.getTitle(), other.getTitle())
                && TextUtils.equals(event.getLocation(), other.getLocation())
                && TextUtils.equals(event.getDescription(), other.getDescription())
                && TextUtils.equals(event.getRepeatRule(), other.getRepeatRule())
                && event.isMeetingEvent() == other.isMeetingEvent()
                && event.isBirthday() == other.isBirthday()
                && event.isLunarEvent() == other.isLunarEvent();
    }

    /**
     * Checks whether an event with the same id is in the list.
     *
     * @param events the list
     * @param event the event
     * @return true when its id is in the list
     */
    public static boolean isEventIdContainsInList(ArrayList<BaseEvent> events, BaseEvent event) {
        if (events == null || event == null) {
            return false;
        }
        for (BaseEvent item : events) {
            if (item.getId() == event.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the given events from the provider in the background.
     *
     * @param context a context
     * @param events the events to delete
     */
    public static void deleteRepeatEvent(Context context, ArrayList<BaseEvent> events) {
        if (context == null || events == null || events.isEmpty()) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>(events.size());
        for (BaseEvent event : events) {
            String id = String.valueOf(event.getId());
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        deleteRepeatEventsById(ids.toArray(new String[0]), context);
    }

    /**
     * Deletes the events with the given ids from the provider in the background.
     *
     * @param ids the event ids
     * @param context a context
     */
    public static void deleteRepeatEventsById(String[] ids, Context context) {
        if (context == null || ids == null || ids.length == 0) {
            return;
        }
        final String[] selectionArgs = Arrays.copyOf(ids, ids.length);
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        CalendarThreadPool.getInstance().execute(() -> {
            StringBuilder selection = new StringBuilder(CalendarContract.Events._ID).append(" IN (");
            for (int i = 0; i < selectionArgs.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
            }
            selection.append(')');
            try {
                int count = resolver.delete(CalendarContract.Events.CONTENT_URI, selection.toString(),
                        selectionArgs);
                Log.info(TAG, "deleted repeated events: " + count);
            } catch (SecurityException | IllegalArgumentException e) {
                Log.error(TAG, "delete repeated events failed");
            }
        });
    }
}
