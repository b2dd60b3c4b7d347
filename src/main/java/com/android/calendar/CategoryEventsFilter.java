package com.android.calendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendar.util.HwUtils;

import java.util.HashSet;

/**
 * Hides the events that other apps (the intelligent assistant, the notepad) put in the calendar
 * when the user switched their source off. The app names its source in the event's "categories"
 * extended property. The switches are read when the filter is made.
 */
public class CategoryEventsFilter {
    private static final String TAG = "CategoryEventsFilter";

    private static final String KEY_INTELLIGENT_VISIBLE = "IntelligentVisiable";

    private static final String KEY_NOTEPAD_VISIBLE = "NotepadVisiable";

    private static final String INTELLIGENT_PACKAGE = "com.huawei.intelligent";

    private final HashSet<Long> mHiddenEventIds = new HashSet<>();

    /**
     * Reads the switches and, when one is off, the events of that source.
     *
     * @param context a context
     * @param isForWidget whether a home-screen widget asks; it hides the same sources
     */
    public CategoryEventsFilter(Context context, boolean isForWidget) {
        boolean isIntelligentVisible = Utils.getSharedPreference(context, KEY_INTELLIGENT_VISIBLE, true);
        boolean isNotepadVisible = Utils.getSharedPreference(context, KEY_NOTEPAD_VISIBLE, true);
        if (isIntelligentVisible && isNotepadVisible) {
            return;
        }
        try (Cursor cursor = context.getContentResolver().query(
                CalendarContract.ExtendedProperties.CONTENT_URI, Event.EXTENDED_PROJECTION,
                Event.EXTENDED_SELECTION, Event.EXTENDED_SELECTION_ARGS, null)) {
            if (cursor == null) {
                return;
            }
            int idColumn = cursor.getColumnIndexOrThrow(CalendarContract.ExtendedProperties.EVENT_ID);
            int valueColumn = cursor.getColumnIndexOrThrow(CalendarContract.ExtendedProperties.VALUE);
            while (cursor.moveToNext()) {
                String source = cursor.getString(valueColumn);
                if (TextUtils.isEmpty(source)) {
                    continue;
                }
                if ((!isIntelligentVisible && source.contains(INTELLIGENT_PACKAGE))
                        || (!isNotepadVisible && HwUtils.isNotepadPackage(source))) {
                    mHiddenEventIds.add(cursor.getLong(idColumn));
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.error(TAG, "query of event sources failed, widget: " + isForWidget);
        }
    }

    /**
     * Whether the event is hidden.
     *
     * @param eventId the event id
     * @return true when its source is switched off
     */
    public boolean isIntercept(long eventId) {
        return mHiddenEventIds.contains(eventId);
    }
}
