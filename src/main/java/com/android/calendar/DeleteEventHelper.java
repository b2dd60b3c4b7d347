package com.android.calendar;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendar.util.CustTime;
import com.android.calendarcommon2.EventRecurrence;

/**
 * Deletes an event: one instance of a repeating event, this instance and the following ones, or
 * the whole event. The writes run in the background; the screen can be closed when they are
 * queued.
 */
public class DeleteEventHelper {
    /**
     * Only the selected instance of a repeating event.
     */
    public static final int DELETE_SELECTED = 0;

    /**
     * The selected instance and all that follow.
     */
    public static final int DELETE_ALL_FOLLOWING = 1;

    /**
     * The whole event.
     */
    public static final int DELETE_ALL = 2;

    private static final String TAG = "DeleteEventHelper";

    private static final long ONE_SECOND_MILLIS = 1000L;

    private final Activity mParent;

    private final boolean mIsExitWhenDone;

    private final AsyncQueryService mService;

    /**
     * Makes a helper.
     *
     * @param context a context for the provider
     * @param parentActivity the screen, finished after a delete when exitWhenDone is set
     * @param exitWhenDone whether to finish the screen after a delete
     */
    public DeleteEventHelper(Context context, Activity parentActivity, boolean exitWhenDone) {
        mParent = parentActivity;
        mIsExitWhenDone = exitWhenDone;
        mService = new AsyncQueryService(context) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                onExDateQueried(cookie, cursor);
            }
        };
    }

    /**
     * Deletes the event or some of its instances.
     *
     * @param begin the start of the selected instance
     * @param end the end of the selected instance
     * @param model the event as read from the provider
     * @param which DELETE_SELECTED, DELETE_ALL_FOLLOWING or DELETE_ALL; -1 when nothing was chosen,
     *         which deletes an event that does not repeat
     */
    public void delete(long begin, long end, CalendarEventModel model, int which) {
        if (model == null || model.mId == -1) {
            Log.error(TAG, "delete: no event");
            return;
        }
        boolean isRepeating = !TextUtils.isEmpty(model.mRrule);
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, model.mId);
        if (!isRepeating || which == DELETE_ALL) {
            mService.startDelete(mService.getNextToken(), null, uri, null, null, 0L);
        } else if (which == DELETE_SELECTED) {
            deleteSelected(uri, begin, model);
        } else if (which == DELETE_ALL_FOLLOWING) {
            if (begin <= model.mStart) {
                mService.startDelete(mService.getNextToken(), null, uri, null, null, 0L);
            } else {
                deleteFollowing(uri, begin, model);
            }
        } else {
            Log.warning(TAG, "delete: no choice for a repeating event, " + begin + "-" + end);
            return;
        }
        if (mIsExitWhenDone && mParent != null) {
            mParent.finish();
        }
    }

    /**
     * Adds the instance to the dates the event excludes, after the ones it excludes already.
     */
    private void deleteSelected(Uri uri, long begin, CalendarEventModel model) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.EXDATE, formatUtc(begin, model.mIsAllDay));
        values.put(CalendarContract.Events.RRULE, model.mRrule);
        values.put(CalendarContract.Events.DTSTART, model.mStart);
        mService.startQuery(mService.getNextToken(), new PendingUpdate(uri, values), uri,
                new String[] {CalendarContract.Events.EXDATE}, null, null, null);
    }

    /**
     * Writes the excluded dates once the ones stored are read.
     */
    private void onExDateQueried(Object cookie, Cursor cursor) {
        if (!(cookie instanceof PendingUpdate)) {
            return;
        }
        ContentValues values = ((PendingUpdate) cookie).mValues;
        String exDate = values.getAsString(CalendarContract.Events.EXDATE);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String oldExDate = cursor.getString(0);
                if (!TextUtils.isEmpty(oldExDate)) {
                    values.put(CalendarContract.Events.EXDATE,
                            oldExDate.contains(exDate) ? oldExDate : oldExDate + "," + exDate);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mService.startUpdate(mService.getNextToken(), null, ((PendingUpdate) cookie).mUri, values,
                null, null, 0L);
    }

    /**
     * Ends the repeat rule just before the instance.
     */
    private void deleteFollowing(Uri uri, long begin, CalendarEventModel model) {
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(model.mRrule);
        // The instances before begin stay: a count is replaced by the end date.
        recurrence.count = 0;
        recurrence.until = formatUtc(begin - ONE_SECOND_MILLIS, model.mIsAllDay);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.RRULE, recurrence.toString());
        values.put(CalendarContract.Events.DTSTART, model.mStart);
        mService.startUpdate(mService.getNextToken(), null, uri, values, null, null, 0L);
    }

    /**
     * Formats a time in UTC as RFC 2445 wants it: a date for all-day events, else a date-time.
     */
    private static String formatUtc(long millis, boolean isAllDay) {
        CustTime time = new CustTime(CustTime.TIMEZONE);
        time.set(millis);
        return time.format2445(!isAllDay);
    }

    private static class PendingUpdate {
        final Uri mUri;

        final ContentValues mValues;

        PendingUpdate(Uri uri, ContentValues values) {
            mUri = uri;
            mValues = values;
        }
    }
}
