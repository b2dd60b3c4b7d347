package com.huawei.calendar.share.util;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract.Calendars;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendar.utils.BackgroundTaskUtils;

import java.lang.ref.WeakReference;

/**
 * Queries the calendars table off the main thread and hands the cursor to a screen on the main
 * thread.
 */
public final class QueryAccountUtil {
    private static final String TAG = "QueryAccountUtil";

    private static final String[] PROJECTION = new String[] {
        Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR, Calendars.ACCOUNT_NAME,
        Calendars.ACCOUNT_TYPE, Calendars.OWNER_ACCOUNT
    };

    private QueryAccountUtil() {
    }

    /**
     * A screen that reads the calendars found.
     */
    public interface IParseCursor {
        /**
         * Called on the main thread; the cursor is closed afterwards.
         */
        void parseCursor(Cursor cursor);
    }

    /**
     * Delivers a query's cursor to its screen, held weakly; a cursor that finds no screen is closed.
     */
    public static class MyQueryHandler extends Handler {
        private final WeakReference<IParseCursor> mTarget;

        public MyQueryHandler(IParseCursor target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            Cursor cursor = (msg.obj instanceof Cursor) ? (Cursor) msg.obj : null;
            IParseCursor target = mTarget.get();
            try {
                if (target != null) {
                    target.parseCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Queries the calendars matching the selection (id, display name, colour, account name and
     * type, owner) and sends the cursor, or null on failure, to the handler.
     */
    public static void queryCalendarTableData(MyQueryHandler handler, String selection, String[] selectionArgs) {
        if (handler == null) {
            return;
        }
        BackgroundTaskUtils.post(() -> {
            Cursor cursor = null;
            try {
                cursor = Utils.getAppContext().getContentResolver().query(Calendars.CONTENT_URI, PROJECTION,
                        selection, selectionArgs, null);
            } catch (SecurityException e) {
                Log.error(TAG, "queryCalendarTableData: no calendar permission");
            }
            handler.sendMessage(handler.obtainMessage(0, cursor));
        });
    }
}
