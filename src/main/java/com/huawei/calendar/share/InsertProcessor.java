/*
 * Writes the events produced by a ParseProcessor into the calendar provider, creating a new local
 * calendar first when the import type asks for an account. run marks the request running, and
 * runInternal picks and checks the target calendar, records the task through ShareUtils, then
 * inserts events. Insertion can overlap parsing: it inserts the events available so far, then
 * keeps re-reading the parser's list from mContinueIndex until parsing has finished and every
 * listed event is inserted. The finally block in run turns mStatus into a finished or failed
 * message to the handler, and setFailed can end a run from outside.
 */
package com.huawei.calendar.share;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.hap.importexport.ProcessorBase;
import com.android.calendar.hap.importexport.ShareUtils;
import com.android.calendar.hap.vcalendar.EventInfo;
import com.android.calendar.hap.vcalendar.VCalParser;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.onelink.ExtendCalendarEvent;

import java.util.List;

public class InsertProcessor extends ProcessorBase {
    private static final String TAG = "InsertProcessor";

    /**
     * Only counts strictly above this are reported after success, so 1001 events are reported and
     * 1000 are not.
     */
    private static final int LIMIT_SIZE_REPORT = 1000;

    /**
     * Set at the start of runInternal; sendInsertReport subtracts it to get the cost in
     * milliseconds.
     */
    private long mStartMills;

    private InsertRequest mInsertRequest;

    /**
     * -1 means no usable calendar; insertAccount returns it on failure and insertEachEvent refuses
     * to insert while it holds.
     */
    private long mCalendarId = -1;

    /**
     * Count of events from the parser's list already handled, and the index continueInsert resumes
     * from.
     */
    private int mContinueIndex;

    /**
     * May be null, in which case sendMessage sends nothing.
     */
    private Handler mHandler;

    public InsertProcessor(InsertRequest request,Context context,Handler handler) {
        mInsertRequest = request;
        mContext = context;
        mHandler = handler;
    }

    public InsertRequest getInsertRequest() {
        return mInsertRequest;
    }

    @Override
    public boolean isImportType() {
        return true;
    }

    @Override
    public int getType() {
        return IMPORT_TYPE;
    };

    @Override
    public boolean isWaitingState(int state) {
        // A missing request counts as waiting; otherwise the request's own state decides.
        return mInsertRequest == null ? true
                : mInsertRequest.isWaiting();
    }

    @Override
    public void setRequestStatus(int status) {
        if (mInsertRequest != null) {
            mInsertRequest.setStatus(status);
        }
    }

    @Override
    public void run() {
        // With no request, or one already running, nothing starts and no message is sent.
        if (mInsertRequest == null || mInsertRequest.isState(STATE_RUNNING)) {
            Log.warning(TAG,"The process is running.");
            return;
        }
        mInsertRequest.setStatus(STATE_RUNNING);
        // A message with what 0 goes out before any work; runInternal then sends
        // WHAT_INSERT_STARTED.
        sendMessage(0);
        try {
            runInternal();
        } catch (OutOfMemoryError | SecurityException e) {
            mStatus = FAILURE;
            Log.error(TAG, "Exception thrown during insert");
        } finally {
            // mStatus: 1 means success, 0 means failure
            if (mStatus == SUCCESS) {
                onInsertSuccess();
            }
            // The failed message goes out once: a request already in STATE_FAILED, for example
            // through setFailed, is not reported again.
            if (mStatus == FAILURE && !mInsertRequest.isState(STATE_FAILED)) {
                onInsertFail();
            }
        }
    }

    private void onInsertFail() {
        mInsertRequest.setStatus(STATE_FAILED);
        sendMessage(ImportHelper.WHAT_INSERT_FAILED);
    }

    private void onInsertSuccess() {
        mInsertRequest.setStatus(STATE_SUCCESS);
        sendMessage(ImportHelper.WHAT_INSERT_FINISHED);
        // The size report runs after the finished message and uses the parser's full event list as
        // the insert count.
        sendInsertReport();
    }

    private void runInternal() {
        mStatus = RUNNING;
        mStartMills = System.currentTimeMillis();
        sendMessage(ImportHelper.WHAT_INSERT_STARTED);
        // Account imports get a freshly created calendar; any other import uses the calendar id
        // set on the request.
        boolean needCreateCalendarAccount = mInsertRequest.getParseProcessor().getImportType()
                == ImportHelper.TYPE_IMPORT_ACCOUNT;
        if (needCreateCalendarAccount) {
            mCalendarId = insertAccount();
        } else {
            mCalendarId = mInsertRequest.getCalendarId();
        }
        // The id must match an existing calendar row before the task is saved or any event is
        // inserted.
        if (isValidCalendar()) {
            int jobId = mInsertRequest.getJobId();
            String notificationTag = mInsertRequest.getNotificationTag();
            ShareUtils.saveTaskEvent(mInsertRequest.getFilePath(), mCalendarId,
                   notificationTag, jobId);
            insertEvents();
        } else {
            Log.error(TAG,"Insert fail: calendar id is invalid.");
            mStatus = FAILURE;
        }
    }

    private void sendInsertReport() {
        if (mInsertRequest != null && mInsertRequest.getParseProcessor() != null) {
            int insertCount = mInsertRequest.getParseProcessor().getAllEvents().size();
            long cost = System.currentTimeMillis() - mStartMills;
            Log.info(TAG, "InsertFinish, insert count: "
                    + insertCount + ", cost: " + cost);
            // Large imports are reported with their count and elapsed time.
            if (insertCount > LIMIT_SIZE_REPORT) {
                CalendarReporter.reportUserReceivedEventsMoreThanOneThousand(true, insertCount, cost);
            }
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        VCalParser.cancel();
        // Sets the cancel flag and cancels VCalParser, and returns false in every case.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean isDone() {
        return mDone;
    }

    private long insertAccount() {
        // The current time in milliseconds makes the account name differ from call to call; the
        // same name is also used as the owner account.
        final String account = "com.huawei.calendar_" + System.currentTimeMillis();
        Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        // Marking the caller as a sync adapter and naming the account in the URI is what
        // CalendarContract requires for inserting into the Calendars table.
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account);
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                "com.android.huawei.custom");
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE,
                "com.android.huawei.custom");
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, mInsertRequest.getDisplayName());
        values.put(CalendarContract.Calendars.CALENDAR_COLOR,
                mInsertRequest.getColor());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, Integer.valueOf(1));
        values.put(CalendarContract.Calendars.VISIBLE, Integer.valueOf(1));
        ParseProcessor parseProcess = mInsertRequest.getParseProcessor();
        String timeZone = parseProcess != null ? parseProcess.getTimeZone() : null;
        // Uses the time zone found in the parsed file and falls back to the device's current zone
        // when it is null or empty.
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TextUtils.isEmpty(timeZone) ? CustTime.getCurrentTimezone() : timeZone);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        // canReminder is not a CalendarContract column; it carries the request's reminder status.
        values.put("canReminder", mInsertRequest.getReminderStatus());
        Uri calendarUri;
        try {
            calendarUri = mContext.getContentResolver().insert(
                    builder.build(), values);
        } catch (IllegalArgumentException | SQLiteException e) {
            Log.error(TAG, "insertAccount: insert calendar failed");
            return -1;
        }
        // A null result from the provider is turned into -1, the same value used for a thrown
        // insert error.
        return calendarUri == null ? -1 : ContentUris.parseId(calendarUri);
    }


    private void insertEvents() {
        ParseProcessor parseProcess = mInsertRequest.getParseProcessor();
        if (parseProcess == null) {
            mStatus = FAILURE;
            Log.warning(TAG,"insertEvents: parseProcessor is null");
            return;
        }
        List<EventInfo> events = parseProcess.getAllEvents();
        mDone = parseProcess.isParseFinished();
        // Events parsed so far form the first batch; later ones are picked up by continueInsert.
        mContinueIndex = events.size();
        // An empty list once parsing has finished ends the run as a success.
        if (mDone && mContinueIndex == 0) {
            mStatus = SUCCESS;
            return;
        }
        // First pass; a single failed insert stops the whole run, and events inserted before it
        // stay in the provider.
        for (int i = 0; i < mContinueIndex; i++) {
             if (!insertEachEvent(events.get(i))) {
                 Log.error(TAG,"insertEvents: insert error, return");
                 mDone = true;
                 mStatus = FAILURE;
                 return;
             }
        }
        boolean ret;
        // Each pass refreshes mDone and inserts newly added events. Example: 30 events at first
        // and 50 once parsing ends: the first pass inserts 0 to 29, continueInsert inserts 30 to
        // 49 and sets the index to 50, and the next check sees parsing done with 50 of 50, so
        // SUCCESS.
        do {
            if (mDone && mContinueIndex == parseProcess.getAllEvents().size()){
                mStatus = SUCCESS;
                return;
            }
            // The loop also ends when mStatus becomes FAILURE, for example through setFailed.
            ret = continueInsert(parseProcess);
        } while (ret && mStatus != FAILURE);
        if (!ret) {
            Log.error(TAG,"insertEvents: continue error, return");
            mDone = true;
            mStatus = FAILURE;
        }
    }

    private boolean insertEachEvent(EventInfo eventInfo) {
        // Once the run has failed, every later event is refused, which also makes continueInsert
        // return false.
        if (mStatus == FAILURE) {
            Log.warning(TAG,"insertEachEvent: parse failed, stop insert");
            return false;
        }
        if (mCalendarId == -1) {
            Log.warning(TAG,"insertEachEvent: calendar id is invalid");
            return false;
        }
        // A null entry is skipped without failing the run.
        if (eventInfo == null) {
            Log.warning(TAG,"insertEachEvent: eventInfo is null");
            return true;
        }
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, mCalendarId);
        // These defaults go in before putInfoToValues, so any of the same keys it writes replace
        // them.
        values.put(Events.ACCESS_LEVEL, Events.ACCESS_DEFAULT);
        values.put(Events.HAS_EXTENDED_PROPERTIES, 0);
        values.put(Events.HAS_ATTENDEE_DATA, 0);
        eventInfo.putInfoToValues(mContext, values);
        // Vendor columns are removed when ExtendCalendarEvent reports the provider does not have
        // them.
        if (!ExtendCalendarEvent.isHwEventImportantTypeExists(mContext)
                && values.containsKey("important_event_type")) {
            values.remove("important_event_type");
        }
        if (!ExtendCalendarEvent.isHwExtAlertTypeExists(mContext) && values.containsKey("hwext_alert_type")){
            values.remove("hwext_alert_type");
        }
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri;
        try {
            uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
        } catch (SQLiteFullException sqlFullException) {
            return false;
        } catch (SecurityException secExceptiont) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
        // A null URI is logged and treated as success; the event then gets no reminders.
        if (uri == null) {
            Log.warning(TAG,"insertEachEvent: insert uri is null");
            return true;
        }

        String eventId = uri.getLastPathSegment();
        // Reminders are written only when the event's alarm flag is "1"; a SQLiteException there
        // is logged and the event still counts as inserted.
        if (eventInfo.isEqualsAlarm("1") && eventId != null) {
            try {
                insertRemainders(contentResolver, eventInfo.getReminderList(), eventId);
            } catch (SQLiteException e) {
                Log.warning(TAG,"insertEachEvent: SQLiteException");
            }
        }
        // The values are cleared once the insert is complete.
        values.clear();
        return true;
    }

    private void insertRemainders(ContentResolver contentResolver,
            List<String> remaindersTimeList, String eventId) {
        if (remaindersTimeList == null) {
            Log.warning(TAG,"insertRemainders: remaindersTimeList is null.");
            return;
        }
        int remaindersTimeListSize = remaindersTimeList.size();
        // The array has one slot per reminder string, and the index check keeps writes inside it.
        ContentValues[] cvList = new ContentValues[remaindersTimeListSize];
        int index = 0;
        try {
            for (String minutes : remaindersTimeList) {
                if (index < remaindersTimeListSize) {
                    cvList[index] = new ContentValues();
                    // Each string is a reminder time in minutes; one non-numeric entry throws
                    // before bulkInsert, so none of this event's reminders are written.
                    cvList[index].put(Reminders.MINUTES, Integer.parseInt(minutes));
                    cvList[index].put(Reminders.METHOD,
                            Reminders.METHOD_ALERT);
                    // The event id comes from the insert URI's last segment and must fit in an
                    // int.
                    cvList[index].put(Reminders.EVENT_ID,
                            Integer.parseInt(eventId));
                    index++;
                }
            }
            contentResolver.bulkInsert(Reminders.CONTENT_URI,
                    cvList);
        } catch (NumberFormatException e) {
            Log.error(TAG,"insertRemainders : cannot transform Integer");
        } catch (SecurityException e) {
            Log.error(TAG,"insertRemainders : cannot transform Integer");
        }
    }

    /**
     * The bundle carries display name, file path and job id; the message's what field is the given
     * type.
     */
    private void sendMessage(int type) {
        if (mHandler != null) {
            Bundle b = new Bundle();
            b.putString("displayName", mInsertRequest.getDisplayName());
            b.putString("filePath", mInsertRequest.getFilePath());
            b.putInt("jobId", mInsertRequest.getJobId());
            Message msg = mHandler.obtainMessage(type, b);
            mHandler.sendMessage(msg);
        }
    }

    private boolean isValidCalendar() {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // Asks for only the _ID column of the row whose id equals mCalendarId, bound as a
            // selection argument.
            cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[] {CalendarContract.Calendars._ID}, CalendarContract.Calendars._ID + "=?",
                    new String[] {String.valueOf(mCalendarId)}, null);
            // A null cursor, no rows or a SecurityException all make the calendar count as
            // invalid.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (SecurityException secExceptiont) {
            Log.error(TAG, "isValidCalendar: SecurityException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Ends a run from outside: onInsertFail runs only if the status was not already FAILURE, then
     * the status and done flag are forced.
     */
    public void setFailed() {
        if (mStatus != FAILURE) {
            onInsertFail();
        }
        mStatus = FAILURE;
        mDone = true;
    }

    /**
     * Reads mDone before counting, inserts indexes mContinueIndex up to total minus one, and moves
     * the index to total only if every insert succeeded.
     */
    private boolean continueInsert(ParseProcessor parseProcess) {
        List<EventInfo> events = parseProcess.getAllEvents();
        mDone = parseProcess.isParseFinished();
        int total = events.size();
        for(int i = mContinueIndex; i < total; ++i){
            if (!insertEachEvent(events.get(i))) {
                return false;
            }
        }
        mContinueIndex = total;
        return true;
    }
}
