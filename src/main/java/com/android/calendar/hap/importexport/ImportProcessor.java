/*
 * Reads a vCalendar file, through either a content Uri or a plain file path, into one string and
 * parses it into components. It then inserts each successfully parsed VEVENT into the calendar
 * provider's Events table, along with its reminders. run drives the job: importDataFromVcsFile
 * reads and parses, updateDataAndStatus walks the components and decides the result, and
 * updateDatabse performs each insert. The shared mStatus field carries the outcome back to run,
 * whose finally block uses it to choose the listener callback. mCancelled is set through cancel
 * and polled once after reading and again before each event.
 */
package com.android.calendar.hap.importexport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.android.calendar.Log;
import com.android.calendar.hap.vcalendar.CalendarFactory;
import com.android.calendar.hap.vcalendar.CalendarInfo;
import com.android.calendar.hap.vcalendar.CalendarParser;
import com.android.calendar.hap.vcalendar.EventInfo;
import com.android.calendar.hap.vcalendar.VCalParser;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ImportProcessor extends ProcessorBase {
    private static final String TAG = "ImportProcessor";
    private ImportRequest mImportRequest;
    /**
     * Both mIparser and calendarInfo are built from the parsed file in importDataFromVcsFile and
     * must exist before the component loop uses them.
     */
    private CalendarParser mIparser;
    private CalendarInfo calendarInfo;
    /**
     * Counts events actually inserted into the provider; if it is zero at the end, the import is
     * reported as failed.
     */
    private int mEventCount;
    /**
     * Set when any VEVENT fails to parse, so the listener can hear about a partial failure even
     * when the import as a whole succeeds.
     */
    private boolean isSomeEventsFailed;

    public ImportProcessor(ImportRequest request, Context context, ImportExportListener listener,
            long jobId, int notificationId) {
        this.mImportRequest = request;
        this.mContext = context;
        this.mListener = listener;
        this.mJobId = jobId;
    }

    public ImportRequest getImportRequest() {
        return mImportRequest;
    }

    @Override
    public boolean isWaitingState(int status) {
        return this.mImportRequest.isWaiting(status);
    }

    @Override
    public void setRequestStatus(int status) {
        this.mImportRequest.setStatus(status);
    }

    @Override
    public void run() {
        // A request cancelled while still queued is skipped entirely, with no listener callback.
        if (mImportRequest.isState(STATE_WAITING_CANCELLED)) {
            return;
        }

        mImportRequest.setStatus(STATE_RUNNING);
        try {
            runInternal();
        } catch (final OutOfMemoryError e) {
            Log.error(TAG, "OutOfMemoryError thrown during import");
        } catch (final RuntimeException e) {
            Log.error(TAG, "RuntimeException thrown during import");
        } finally {
            // mDone is written under this instance's lock so callers that synchronize on the
            // processor see the final value.
            synchronized (this) {
                mDone = true;
            }

            // The callback is chosen from mStatus as the import left it; after an early Error or
            // RuntimeException it keeps its last value, FAILURE (0) if nothing set it.
            if (mListener != null) {
                if (mStatus == SUCCESS) {
                    mImportRequest.setStatus(STATE_SUCCESS);
                    mListener.onImportFinished(mImportRequest, mJobId);
                } else if (mStatus == CANCEL) {
                    CancelRequest cancelRequest = new CancelRequest((int) mJobId,
                            mImportRequest.getDisplayName(), IMPORT_TYPE);
                    // The cancel callback is skipped if the request's status reads
                    // STATE_WAITING_CANCELLED at this point.
                    if (!mImportRequest.isState(STATE_WAITING_CANCELLED)) {
                        mListener.onCancelRequest(cancelRequest, this, mJobId);
                    }
                } else {
                    mImportRequest.setStatus(STATE_FAILED);
                    mListener.onImportFailed(mImportRequest, mJobId);
                }
            }
        }
    }

    private void runInternal() {
        importDataFromVcsFile(mImportRequest);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Only raises the flag, and always returns false; the running import notices it at its
        // next check, after reading the file or before the next VEVENT.
        mCancelled = true;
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

    private void importDataFromVcsFile(ImportRequest request) {
        // Reset on each run so a flag from an earlier import does not carry over.
        isSomeEventsFailed = false;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            Uri uri = request.getUriByPath();
            // Scheme requests are opened through the content resolver; otherwise mPath is opened
            // as a local file.
            if (request.isSchemeType() && uri != null) {
                inputStream = mContext.getContentResolver().openInputStream(uri);
            } else {
                inputStream = new FileInputStream(request.getFileByPath());
            }
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String line;
            int curLength = 0;
            StringBuilder total = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Counts characters rather than bytes, excluding line terminators. Reading stops
                // once the total reaches 1024*1024*1024 = 1,073,741,824, and only the lines
                // appended before that point are parsed.
                curLength = curLength + line.length();
                if (curLength >= 1024 * 1024 * 1024) {
                    Log.error(TAG, "vcs_file's size is much bigger, we can not read all of it");
                    break;
                }
                // readLine strips terminators, so they are re-added to keep the text line-based
                // for the parser.
                total.append(line).append(System.lineSeparator());
            }
            // Cancellation during reading is checked only here, after the whole file is read and
            // before any parsing.
            if (isCancelled()) {
                mStatus = CANCEL;
                return;
            }
            // The top-level component's children are the VTIMEZONE and VEVENT entries walked
            // below, using calendarInfo and the parser CalendarFactory picks for it.
            VCalParser.Component component = VCalParser.parseCalendar(total.toString(), null);
            calendarInfo = new CalendarInfo(component);
            mIparser = CalendarFactory.getCalendarParser(calendarInfo);
            List<VCalParser.Component> componentsList = component.getComponents();
            // A single EventInfo and a single ContentValues are reused for every component.
            updateDataAndStatus(componentsList, componentsList.size(), new EventInfo(),
                    new ContentValues());

        } catch (VCalParser.FormatException | IOException e) {
            mStatus = FAILURE;
        } catch (Throwable e) {
            // any other failure while reading or parsing is also treated as a failed import
            mStatus = FAILURE;
        } finally {
            // Runs on every path, including the early return on cancel.
            releaseReadAndWriteStream(reader, inputStreamReader, inputStream);
        }
    }

    private void updateDataAndStatus(List<VCalParser.Component> componentsList, int size, EventInfo event,
            ContentValues values) {
        // The first progress callback reports 0 of size, where size counts all child components,
        // timezones included.
        mEventCount = 0;
        if (mListener != null) {
            Log.debug(TAG, "importDataFromVcsFile() calling onImportParsed()");
            mListener.onImportParsed(mImportRequest, mJobId, 0, size);
        }
        updateDatabseAndImportParsed(componentsList, size, event, values);
        // Partial parse failures are reported even when other events were inserted.
        if (mListener != null && isSomeEventsFailed) {
            mListener.onSomeEventsImportFailed(mImportRequest, mJobId);
        }
        // When cancelled, mStatus stays as the loop left it (CANCEL if it stopped at a VEVENT).
        // Otherwise a single inserted event is enough for SUCCESS; for example, 1 of 10 inserted
        // still succeeds.
        if (!isCancelled()) {
            if (mEventCount > 0) {
                mStatus = SUCCESS;
            } else {
                mStatus = FAILURE;
            }
        }
    }

    private void updateDatabseAndImportParsed(List<VCalParser.Component> componentsList, int size,
            EventInfo event, ContentValues values) {
        // With any null argument nothing is inserted, so mEventCount stays 0 and the import ends
        // as FAILURE.
        if ((componentsList == null) || (event == null) || (values == null)) {
            return;
        }
        try {
            int i = 0;
            while (i < size) {
                // Cleared on every pass so columns from the previous event never leak into the
                // next insert.
                values.clear();
                VCalParser.Component comp = componentsList.get(i);
                // Timezones receive the same calendarInfo later passed to parseEvent and are
                // handled in list order, interleaved with the events.
                if (comp.nameEquals("VTIMEZONE")) {
                    mIparser.parseDayLight(comp, calendarInfo);
                } else if (comp.nameEquals("VEVENT")) {
                    // Cancellation is checked before each VEVENT only; components with other names
                    // pass without a check.
                    if (isCancelled()) {
                        mStatus = CANCEL;
                        break;
                    }
                    boolean isOk = mIparser.parseEvent(comp, event, calendarInfo);
                    if (isOk) {
                        importParsed(updateDatabse(event, values), i, size);
                    } else {
                        // A parse failure skips just this event and is recorded for
                        // onSomeEventsImportFailed; the loop continues.
                        isSomeEventsFailed = true;
                    }
                }
                i++;
            }
        } catch (VCalParser.FormatException e) {
            // This FAILURE is overwritten by updateDataAndStatus with SUCCESS when earlier events
            // were inserted and the job is not cancelled.
            mStatus = FAILURE;
        }
    }

    private void importParsed(boolean insertedPossible, int i, int size) {
        if (insertedPossible) {
            if (mListener != null) {
                // Progress uses the component index, not the inserted count, and fires every
                // DISPLAY_COUNT_IMPORT (50) components and at the last one. With size 120 it
                // reports at 50, 100 and 120, but only when the component at that position was
                // inserted.
                if (((i + 1) % DISPLAY_COUNT_IMPORT == 0)
                        || (i + 1 == size)) {
                    mListener.onImportParsed(mImportRequest, mJobId, i + 1, size);
                }
            }
            mEventCount++;
        }
    }

    /**
     * Streams are closed from the outermost wrapper inward, each in its own try, so one failing
     * close does not skip the others.
     */
    private void releaseReadAndWriteStream(BufferedReader reader, InputStreamReader inputStreamReader,
            InputStream inputStream) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                Log.error(TAG, "import processor reader close fail");
            }
        }
        if (inputStreamReader != null) {
            try {
                inputStreamReader.close();
            } catch (IOException e) {
                Log.error(TAG, "import processor isr close fail");
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.error(TAG, "import processor fin close fail");
            }
        }
    }

    private boolean updateDatabse(EventInfo event, ContentValues values) {
        // The calendar id is looked up again for every event from the request's account; -1 is
        // stored if no calendar matches.
        values.put(Events.CALENDAR_ID, getCalenderId(
                mContext,
                mImportRequest.getAccount().type,
                mImportRequest.getAccount().name));
        values.put(Events.ACCESS_LEVEL, 0);
        values.put(Events.HAS_EXTENDED_PROPERTIES, 0);
        // Events imported into the account named "Phone" get attendee status 1 and attendee data
        // flagged present; every other account gets 0 for both.
        if (("Phone").equals(mImportRequest.getAccount().name)) {
            values.put(Events.SELF_ATTENDEE_STATUS, 1);
            values.put(Events.HAS_ATTENDEE_DATA, 1);
        } else {
            values.put(Events.SELF_ATTENDEE_STATUS, 0);
            values.put(Events.HAS_ATTENDEE_DATA, 0);
        }
        // EventInfo adds its columns after these defaults, so any key it writes again replaces the
        // default.
        event.putInfoToValues(mContext, values);
        // Each extension column is dropped unless its ExtendCalendarEvent check reports it, so the
        // insert carries it only when that check passes.
        if (!ExtendCalendarEvent.isHwEventImportantTypeExists(mContext)
                && values.containsKey("important_event_type")) {
            String key = "important_event_type";
            values.remove(key);
        }

        if (!ExtendCalendarEvent.isHwExtAlertTypeExists(mContext)
                && values.containsKey("hwext_alert_type")) {
            String key = "hwext_alert_type";
            values.remove(key);
        }

        ContentResolver resolver = mContext.getContentResolver();
        Uri uri;
        try {
            uri = resolver.insert(Events.CONTENT_URI, values);
        } catch (SQLiteFullException e) {
            if (mListener != null) {
                mListener.onMemoryfullException(mImportRequest, mJobId);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
        if (uri == null) {
            return false;
        }
        // The last segment of the returned Uri serves as the new event's id when writing its
        // reminders.
        String lastEventSegment = uri.getLastPathSegment();
        // Reminders are written only when the event's alarm flag equals "1".
        if (event.isEqualsAlarm("1") && lastEventSegment != null) {
            try {
                insertRemainders(resolver, event.getReminderList(), lastEventSegment);
            } catch (SQLiteException e) {
                return true;
            }

        }
        values.clear();
        return true;
    }

    private int getCalenderId(Context mContext, String accountType, String accountName) {
        ContentResolver resolver = mContext.getContentResolver();
        int id = -1;
        String selection = null;
        String[] selectionArgs;
        // The selection filters on whichever of account type and name are non-null; with both null
        // no query runs and -1 is returned.
        if ((accountName != null) && (accountType != null)) {
            String[] selectionArgs1 = new String[] {accountType, accountName };
            selection = "account_type=? AND account_name =? ";
            selectionArgs = selectionArgs1;
        } else if ((accountType != null)) {
            String[] selectionArgs2 = new String[] {
                accountType
            };
            selection = "account_type= ?";
            selectionArgs = selectionArgs2;
        } else if ((accountName != null)) {
            selection = "account_name= ?";
            String[] selectionArgs3 = new String[] {accountName};
            selectionArgs = selectionArgs3;
        } else {
            Log.info(TAG, "getCalenderId accountname accountType else.");
            selectionArgs = null;
        }
        Cursor calendersCursor = null;
        if (selection != null) {
            try {
                calendersCursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, null, selection,
                        selectionArgs, null);
                if (calendersCursor != null) {
                    // Takes column 0 of the first matching row; with no rows, or on any query
                    // exception, id stays -1.
                    if (calendersCursor.moveToFirst()) {
                        id = calendersCursor.getInt(0);
                    }
                }
            } catch (SecurityException e) {
                 Log.error(TAG, "Some permission error may happened!");
            } catch (Exception e) {
                 Log.error(TAG, "cursor query occur other exception!");
            } finally {
                 CommonUtils.close(calendersCursor, TAG, "getCalenderId: cursor close fail");
            }
        }
        return id;
    }

    private void insertRemainders(ContentResolver resolver, List<String> alarmData, String eventSegment) {
        // Builds one ContentValues per alarm string, each holding minutes, method 1 and the event
        // id, and sends them all in one bulkInsert.
        final ContentValues[] alarmeValues = new ContentValues[alarmData.size()];
        int i = 0;
        try {
            for (String alarmString : alarmData) {
                if (i < alarmeValues.length) {
                    final Integer value = Integer.parseInt(alarmString);
                    alarmeValues[i] = new ContentValues();
                    alarmeValues[i++].put(Reminders.MINUTES, value);
                    alarmeValues[i - 1].put(Reminders.METHOD, 1);
                    alarmeValues[i - 1].put(Reminders.EVENT_ID, Integer.parseInt(eventSegment));
                }
            }
            resolver.bulkInsert(Reminders.CONTENT_URI, alarmeValues);
        } catch (NumberFormatException e) {
            Log.error(TAG, "insertRemainders : cannot transform Integer");
        }
    }

    @Override
    public int getType() {
        return IMPORT_TYPE;
    }

    @Override
    public boolean isImportType() {
        return true;
    }
}
