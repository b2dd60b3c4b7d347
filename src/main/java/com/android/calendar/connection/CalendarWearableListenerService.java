/*
 * Answers a paired wearable's message requests by writing data items back through the Wearable
 * Data API. A "/get_calendar_events" message schedules a delayed handler message. That message
 * rebuilds one calendar text from every row of the provider's events table in the shared
 * StringBuilder and sends it as a UTF-8 asset. A "/path_request_recess_infos" message carries a
 * four-byte payload that is turned into a year, and the recess text looked up for that year is
 * returned. The builder and Google API client are created in onCreate, which must run before the
 * handler uses them. Each response path gets a timestamp suffix.
 */
package com.android.calendar.connection;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.connection.utils.ByteCodeUtil;
import com.android.calendar.connection.utils.SubscriptionUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Sends calendar events and recess infos to the connected wearable.
 */
public class CalendarWearableListenerService extends WearableListenerService {

    private static final String TAG = "CalendarWearableListenerService";

    /**
     * Exact length a recess request payload must have; its bytes are converted to the requested
     * year by ByteCodeUtil.bytesToInt.
     */
    private static final int BYTE_SIZE = 4;

    private static final int MSG_SEND_DATA = 0;
    private static final int MSG_SEND_RECESS_INFO = 1;
    /**
     * Delay in milliseconds before a calendar request is served, which lets a burst of requests
     * collapse into one send in handleMessage.
     */
    private static final int TIME_DELAYED = 300;

    /**
     * Suffixes of the short duration forms "P<n>S" and "P<n>D" that parseDurationToMilliSeconds
     * handles without a field scan.
     */
    private static final String DURATION_LAST_CHAR_S = "S";
    private static final String DURATION_LAST_CHAR_D = "D";

    private GoogleApiClient mGoogleApiClient;
    /**
     * Reused buffer for the whole calendar text; it must be empty when createCalendar starts and
     * is cleared by sendCalendarData.
     */
    private StringBuilder mEventsBuilder = null;

    /**
     * Created with no looper argument, so it runs on the thread that constructs the service; every
     * send and provider query happens there, one message at a time.
     */
    private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SEND_DATA) {
                    // Drops still-queued duplicates so that only one build happens. For example,
                    // requests at 0 and 100 ms queue messages due at 300 and 400 ms; the first one
                    // to run removes the second.
                    if (mHandler.hasMessages(MSG_SEND_DATA)) {
                        Log.i(TAG, "handleMessage() remove message MSG_SEND_DATA");
                        mHandler.removeMessages(MSG_SEND_DATA);
                    }
                    Log.i(TAG, "handleMessage() MSG_SEND_DATA");
                    sendCalendarData();
                } else if (msg.what == MSG_SEND_RECESS_INFO) {
                    Log.i(TAG, "handleMessage() MSG_SEND_RECESS_INFO");
                    // The payload is whatever getData returned; anything that is not a byte array
                    // is ignored here, and sendRecessInfo checks the length.
                    if (msg.obj instanceof byte[]) {
                        byte[] datas = (byte[]) msg.obj;
                        sendRecessInfo(datas);
                    }
                } else {
                    Log.i(TAG, "handleMessage() Message is error");
                }
            }
        };

    public CalendarWearableListenerService() {
        Log.i(TAG, "CalendarWearableListenerService() enter");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");

        mEventsBuilder = new StringBuilder();
        // connect() does not block; later putDataItem calls reuse this client and are not checked
        // for a live connection.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Log.i(TAG, "onStartCommand()");
        // A null intent is logged and the service asks not to be recreated instead of passing it
        // to the superclass.
        if (intent == null) {
            Log.e(TAG, "onStartCommand() intent=null...");
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flag, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * onDataChanged
     *
     * @param dataEvents DataEventBuffer
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        Log.i(TAG, "onDataChanged()");

        if (dataEvents == null) {
            Log.e(TAG, "onDataChanged() dataEvents is null!");
            return;
        }

        // Only logs when an item on the events path arrives; sending is driven by
        // onMessageReceived. The first null item or path ends the whole scan, and later events are
        // skipped.
        for (DataEvent dataEvent : dataEvents) {
            if (dataEvent == null || dataEvent.getDataItem() == null) {
                return;
            }

            if (dataEvent.getDataItem() == null || dataEvent.getDataItem().getUri() == null
                    || dataEvent.getDataItem().getUri().getPath() == null) {
                return;
            }

            String uriPath = dataEvent.getDataItem().getUri().getPath();
            if ("/get_calendar_events".equals(uriPath)) {
                Log.i(TAG, "onDataChanged() get Comand PATH_GET_CALENDAR_EVENTS!");
            }
        }
    }

    /**
     * onMessageReceived
     *
     * @param messageEvent MessageEvent
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.i(TAG, "onMessageReceived()");

        if (messageEvent == null) {
            Log.e(TAG, "onMessageReceived() messageEvent is null!");
            return;
        }
        String path = messageEvent.getPath();
        Message msg;
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "onMessageReceived() error, path is empty.");
            return;
        } else if ("/get_calendar_events".equals(path)) {
            // Each request queues its own delayed message; handleMessage coalesces them.
            mHandler.sendEmptyMessageDelayed(MSG_SEND_DATA, TIME_DELAYED);
        } else if ("/path_request_recess_infos".equals(path)) {
            msg = mHandler.obtainMessage();
            msg.what = MSG_SEND_RECESS_INFO;
            msg.obj = messageEvent.getData();
            mHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "onMessageReceived() error, path is invalid.");
            return;
        }
    }

    private void sendRecessInfo(byte[] datas) {
        // A null payload or any length other than four, e.g. a two-byte array, is logged and gets
        // no reply.
        if (datas == null || datas.length != BYTE_SIZE) {
            Log.e(TAG, "handleMessage() data is invalid.");
            return;
        }
        byte[] yearDatas = new byte[BYTE_SIZE];
        System.arraycopy(datas, 0, yearDatas, 0, BYTE_SIZE);
        int year = ByteCodeUtil.bytesToInt(yearDatas);
        String info = SubscriptionUtils.getRecessInfoByYear(this, year);

        // The timestamp suffix makes each reply a separate data item path, so repeated requests
        // for the same year are not written to one item.
        String newPath = addTimeStamp("/path_response_recess_infos");
        PutDataMapRequest dataMap = PutDataMapRequest.create(newPath);
        dataMap.getDataMap().putString("key_recess_infos", info);
        PutDataRequest request = dataMap.asPutDataRequest();

        Wearable.DataApi.putDataItem(mGoogleApiClient, request);
    }

    private void sendCalendarData() {
        Log.i(TAG, "sendCalendarData()");
        if (mEventsBuilder != null) {
            try {
                // Clearing is required because createCalendar returns without doing anything when
                // the builder already holds text.
                mEventsBuilder.delete(0, mEventsBuilder.length());
            } catch (StringIndexOutOfBoundsException e) {
                Log.i(TAG, "sendCalendarData -> index out of bound");
            }
        }
        createCalendar();
        sendCalendarEvent();
    }

    private void createCalendar() {
        Log.i(TAG, "createCalendar() enter");
        // Also rejects a non-empty builder, so text from an earlier build is never appended to.
        if (mEventsBuilder == null || mEventsBuilder.length() != 0) {
            Log.e(TAG, "createCalendar() mEventsBuilder is null!");
            return;
        }

        String calendarHeader =
                "BEGIN:VCALENDAR" + System.lineSeparator()
                        + "VERSION:1.0" + System.lineSeparator();
        mEventsBuilder.append(calendarHeader);

        Calendar calendar = Calendar.getInstance();

        Cursor cursor = null;
        try {
            // Queries all columns of all events, sorted by time zone; a null or empty result still
            // produces just the header and the END:VCALENDAR line.
            cursor = this.getContentResolver().query(
                    CalendarContract.Events.CONTENT_URI, null, null, null, "eventTimezone ASC");
            if (cursor == null || !cursor.moveToFirst()) {
                Log.e(TAG, "createCalendar() cursor is null!");
            } else {
                do {
                    long dtstart = cursor.getLong(cursor.getColumnIndex("dtstart"));
                    String rrule = cursor.getString(cursor.getColumnIndex("rrule"));

                    // Uses the stored end time, or for recurring rows without one, start plus the
                    // parsed duration.
                    long dtend = getDtend(cursor, dtstart, rrule);
                    String timeZoneInfo = getTimeZone(calendar, cursor);

                    // timezone (E.g:"Greenwich Mean Time")
                    mEventsBuilder.append("TZ:").append(timeZoneInfo)
                            .append(System.lineSeparator());
                    mEventsBuilder.append("BEGIN:VEVENT")
                            .append(System.lineSeparator());

                    // Start and end are written as raw epoch milliseconds, not as formatted dates.
                    mEventsBuilder.append("DTSTART:").append(String.valueOf(dtstart))
                            .append(System.lineSeparator());
                    mEventsBuilder.append("DTEND:").append(String.valueOf(dtend))
                            .append(System.lineSeparator());

                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    // The title is appended exactly as read; a null title becomes the text "null"
                    // through StringBuilder.append.
                    writeSummary(title);

                    int allDay = cursor.getInt(cursor.getColumnIndex("allDay"));
                    int type = cursor.getInt(cursor.getColumnIndex("event_calendar_type"));
                    String eventLocation = cursor.getString(cursor.getColumnIndex("eventLocation"));

                    writeAlldayEventTypeLocation(allDay, type, eventLocation, rrule);
                    mEventsBuilder.append("END:VEVENT").append(System.lineSeparator());
                } while (cursor.moveToNext());
            }
        } catch (CursorIndexOutOfBoundsException e) {
            Log.w(TAG, "createCalendar -> has index out of bound exception");
        } catch (SQLException sqlex) {
            Log.w(TAG, "createCalendar -> has exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mEventsBuilder.append("END:VCALENDAR")
                .append(System.lineSeparator());
    }

    /**
     * Always writes ALLDAY and EVENT_TYPE as numbers. RRULE is written only for recurring rows and
     * EVENTLOCATION only when the location is non-empty.
     */
    private void writeAlldayEventTypeLocation(
            int allDay, int type, String eventLocation, String rrule) {
        mEventsBuilder.append("ALLDAY:").append(String.valueOf(allDay))
                .append(System.lineSeparator());
        mEventsBuilder.append("EVENT_TYPE:").append(String.valueOf(type))
                .append(System.lineSeparator());
        if (rrule != null) {
            mEventsBuilder.append("RRULE:").append(rrule).append(System.lineSeparator());
        }
        if (!TextUtils.isEmpty(eventLocation)) {
            mEventsBuilder.append("EVENTLOCATION:").append(eventLocation)
                    .append(System.lineSeparator());
        } else {
            Log.i(TAG, "createCalendar(), eventLocation is empty");
        }
    }

    private void writeSummary(String title) {
        mEventsBuilder.append("SUMMARY;CHARSET=");
        mEventsBuilder.append("UTF-8");
        mEventsBuilder.append(";ENCODING=QUOTED-PRINTABLE:");
        mEventsBuilder.append(title);
        mEventsBuilder.append(System.lineSeparator());
    }

    /**
     * Returns the row's eventTimeZone value when it is set. Otherwise it switches the shared
     * Calendar to UTC and returns that zone's display name in the default locale. The calendar
     * stays on UTC for the rows that follow.
     */
    private String getTimeZone(Calendar calendar, Cursor cursor) {
        String timeZone = "";
        if (calendar == null) {
            return timeZone;
        }

        timeZone = cursor.getString(cursor.getColumnIndex("eventTimeZone"));
        if (timeZone == null || timeZone.length() == 0) {
            Log.w(TAG,
                "createVCalendar() calendar.getTimeZone() = "
                + calendar.getTimeZone().getDisplayName());
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeZone = calendar.getTimeZone().getDisplayName();
        }
        return timeZone;
    }

    /**
     * A non-zero stored dtend, or a zero dtend on a non-recurring row, is returned unchanged. Only
     * a recurring row with dtend 0 is derived. For example, dtstart 1000000 with duration "P3600S"
     * gives 1000000 + 3600000 = 4600000. A null duration leaves the result at 0.
     */
    private long getDtend(Cursor cursor, long dtstart, String rrule) {

        long dtend = 0;
        if (cursor == null) {
            return dtend;
        }

        dtend = cursor.getLong(cursor.getColumnIndex("dtend"));
        if (dtend != 0 || rrule == null) {
            return dtend;
        }

        // calculate dtend = dtstart + duration
        String duration = cursor.getString(cursor.getColumnIndex("duration"));
        if (duration != null) {
            long millis = parseDurationToMilliSeconds(duration);
            dtend = dtstart + millis;
        } else {
            Log.e(TAG, "createVCalendar() duration is null!");
        }
        return dtend;
    }

    // common function to parse Duration to MilliSeconds
    private long parseDurationToMilliSeconds(String duration) {
        long dtend = 0;

        String lastCharString = null;
        if (duration.length() > 0) {
            lastCharString = duration.substring(duration.length() - 1);
        }

        int seconds = 0;
        if (DURATION_LAST_CHAR_S.equals(lastCharString)) {
            String strSeconds = duration.substring(1, duration.length() - 1);
            try {
                seconds = Integer.parseInt(strSeconds);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parseDurationToMilliSeconds() strSeconds cannot transform Integer");
                return parseDurationFields(duration);
            }
            // Seconds and days are parsed as int, and TimeUnit widens them to long milliseconds.
            dtend = TimeUnit.SECONDS.toMillis(seconds);
        } else if (DURATION_LAST_CHAR_D.equals(lastCharString)) {
            int days = 0;
            String strDays = duration.substring(1, duration.length() - 1);
            try {
                days = Integer.parseInt(strDays);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parseDurationToMilliSeconds() strDays cannot transform Integer");
                return parseDurationFields(duration);
            }
            dtend = TimeUnit.DAYS.toMillis(days);
        } else {
            dtend = parseDurationFields(duration);
        }
        return dtend;
    }

    /**
     * Accumulates digits into value, then adds value times the unit at each W, D, H, M or S
     * letter. For example, "PT1H30M" gives 3,600,000 + 1,800,000 = 5,400,000. M is always read as
     * minutes, and a leading minus negates the sum.
     */
    private long parseDurationFields(String duration) {
        long millis = 0;
        long value = 0;
        for (int i = 0; i < duration.length(); i++) {
            char c = duration.charAt(i);
            if (c >= '0' && c <= '9') {
                value = value * 10 + (c - '0');
                continue;
            }
            switch (c) {
                case 'W': millis += TimeUnit.DAYS.toMillis(value * 7); break;
                case 'D': millis += TimeUnit.DAYS.toMillis(value); break;
                case 'H': millis += TimeUnit.HOURS.toMillis(value); break;
                case 'M': millis += TimeUnit.MINUTES.toMillis(value); break;
                case 'S': millis += TimeUnit.SECONDS.toMillis(value); break;
                default: break;
            }
            // Every non-digit resets the number, so separators such as P, T and '-' do not carry
            // digits into the next unit.
            value = 0;
        }
        return duration.startsWith("-") ? -millis : millis;
    }

    private void sendCalendarEvent() {
        Log.i(TAG, "sendCalendarEvent() enter");
        if (mEventsBuilder == null || mEventsBuilder.length() <= 0) {
            Log.w(TAG, "sendCalendarEvent() mEventsBuilder is null!");
            return;
        }

        byte[] array = null;
        try {
            // The builder holds at least the header after createCalendar, so the encoded array is
            // never empty on this path.
            array = mEventsBuilder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "sendCalendarEvent -> Encoding exception");
        }
        Asset asset = Asset.createFromBytes(array);

        String newPath = addTimeStamp("/send_calendar_events");
        PutDataMapRequest dataMap = PutDataMapRequest.create(newPath);
        dataMap.getDataMap().putAsset("events", asset);
        // The send time changes the item's content on every send, alongside the unique path.
        dataMap.getDataMap().putLong("time", System.currentTimeMillis());
        PutDataRequest request = dataMap.asPutDataRequest();

        Wearable.DataApi.putDataItem(mGoogleApiClient, request);
    }

    private String addTimeStamp(String path) {
        // The suffix is milliseconds since boot, e.g. "/send_calendar_events-123456", so two sends
        // in the same millisecond would share a path.
        return path + "-" + String.valueOf(SystemClock.elapsedRealtime());
    }
}
