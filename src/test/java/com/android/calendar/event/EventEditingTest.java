package com.android.calendar.event;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.DateUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.R;
import com.android.calendar.testing.CalendarSeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The event details screen and the event editor, started by the intents the app's lists and
 * other apps send: a seeded event's details, a new event saved from the editor, one instance of a
 * repeating event edited, and one instance deleted from its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarApplication.class)
public class EventEditingTest {
    /** 2024-03-05 10:00 UTC. */
    private static final long START = 1709632800000L;

    private static final long HOUR = DateUtils.HOUR_IN_MILLIS;

    private Application mApp;

    private long mCalendarId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS);
        mCalendarId = CalendarSeed.setUp();
    }

    @Test
    public void detailsOfSeededEventShowTitleTimeAndAttendee() throws Exception {
        long eventId = CalendarSeed.addEvent(mCalendarId, "Team sync", START, START + HOUR, false, null);
        ContentValues hasAttendees = new ContentValues();
        hasAttendees.put(Events.HAS_ATTENDEE_DATA, 1);
        CalendarSeed.resolver().update(eventUri(eventId), hasAttendees, null, null);
        ContentValues attendee = new ContentValues();
        attendee.put(Attendees.EVENT_ID, eventId);
        attendee.put(Attendees.ATTENDEE_NAME, "Ann Lee");
        attendee.put(Attendees.ATTENDEE_EMAIL, "ann@example.com");
        attendee.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ATTENDEE);
        attendee.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_ACCEPTED);
        CalendarSeed.resolver().insert(Attendees.CONTENT_URI, attendee);

        Intent view = new Intent(Intent.ACTION_VIEW, eventUri(eventId))
                .putExtra("beginTime", START).putExtra("endTime", START + HOUR);
        Activity activity = Robolectric.buildActivity(EventInfoActivity.class, view).setup().get();

        waitFor(() -> "Team sync".contentEquals(textOf(activity, R.id.title)));
        String when = textOf(activity, R.id.when_datetime).toString();
        assertTrue(when, when.contains(DateUtils.formatDateTime(mApp, START, DateUtils.FORMAT_SHOW_DATE)));
        assertTrue(when, when.contains(DateUtils.formatDateRange(mApp, START, START + HOUR,
                DateUtils.FORMAT_SHOW_TIME)));
        waitFor(() -> textOf(activity, R.id.attendees_summary).toString().contains("Ann Lee"));
        assertTrue(textOf(activity, R.id.attendees_summary).toString().contains("Accepted"));
    }

    @Test
    public void newEventSavedFromEditorLandsWithReminderAndAttendee() throws Exception {
        // The user's default reminder for timed events.
        mApp.getSharedPreferences("com.android.calendar_preferences", Context.MODE_PRIVATE).edit()
                .putString("preferences_default_reminder", "10").commit();
        Intent create = new Intent(Intent.ACTION_INSERT).setClass(mApp, EditEventActivity.class)
                .putExtra("beginTime", START).putExtra("endTime", START + HOUR);
        Activity activity = Robolectric.buildActivity(EditEventActivity.class, create).setup().get();
        waitFor(() -> "Phone".contentEquals(textOf(activity, R.id.calendars_button)));

        ((TextView) activity.findViewById(R.id.title)).setText("Dentist");
        TextView guests = activity.findViewById(R.id.attendees);
        guests.requestFocus();
        InputConnection keyboard = guests.onCreateInputConnection(new EditorInfo());
        keyboard.commitText("bob@example.org, not-an-address,", 1);
        assertEquals(mApp.getString(R.string.attendee_invalid_address, "not-an-address"),
                ShadowToast.getTextOfLatestToast());
        keyboard.commitText(" Ann Lee <ann@example.com>,", 1);
        activity.findViewById(android.R.id.icon2).performClick();

        waitFor(() -> rows(Events.CONTENT_URI, Events.TITLE + "=?", "Dentist").size() == 1);
        ContentValues event = rows(Events.CONTENT_URI, Events.TITLE + "=?", "Dentist").get(0);
        assertEquals(START, (long) event.getAsLong(Events.DTSTART));
        assertEquals(START + HOUR, (long) event.getAsLong(Events.DTEND));
        String eventId = event.getAsString(Events._ID);
        List<ContentValues> reminders = rows(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=?", eventId);
        assertEquals(1, reminders.size());
        assertEquals(10, (int) reminders.get(0).getAsInteger(Reminders.MINUTES));
        List<ContentValues> attendees = rows(Attendees.CONTENT_URI, Attendees.EVENT_ID + "=?", eventId);
        assertEquals(2, attendees.size());
        assertEquals("bob@example.org", attendees.get(0).getAsString(Attendees.ATTENDEE_EMAIL));
        assertEquals("ann@example.com", attendees.get(1).getAsString(Attendees.ATTENDEE_EMAIL));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editingOneInstanceOfRepeatingEventLeavesTheSeries() throws Exception {
        long seriesId = CalendarSeed.addEvent(mCalendarId, "Standup", START, START + HOUR, false,
                "FREQ=DAILY;COUNT=5");
        long second = START + DateUtils.DAY_IN_MILLIS;
        // The details screen opens the editor on the instance, for "this event only".
        Intent edit = new Intent(Intent.ACTION_EDIT, eventUri(seriesId)).setClass(mApp, EditEventActivity.class)
                .putExtra("beginTime", second).putExtra("endTime", second + HOUR)
                .putExtra("editMode", true).putExtra("modefy_type", 1);
        Activity activity = Robolectric.buildActivity(EditEventActivity.class, edit).setup().get();
        waitFor(() -> "Standup".contentEquals(textOf(activity, R.id.title)));

        ((TextView) activity.findViewById(R.id.title)).setText("Standup, moved");
        activity.findViewById(android.R.id.icon2).performClick();

        waitFor(() -> rows(Events.CONTENT_URI, Events.TITLE + "=?", "Standup, moved").size() == 1);
        ContentValues exception = rows(Events.CONTENT_URI, Events.TITLE + "=?", "Standup, moved").get(0);
        assertEquals(second, (long) exception.getAsLong(Events.ORIGINAL_INSTANCE_TIME));
        assertEquals(second, (long) exception.getAsLong(Events.DTSTART));
        assertNull(exception.getAsString(Events.RRULE));
        // The series keeps its title and rule, and no longer shows the edited day.
        waitFor(() -> rows(eventUri(seriesId), null).get(0).getAsString(Events.EXDATE) != null);
        ContentValues series = rows(eventUri(seriesId), null).get(0);
        assertEquals("Standup", series.getAsString(Events.TITLE));
        assertEquals("FREQ=DAILY;COUNT=5", series.getAsString(Events.RRULE));
        assertEquals("20240306T100000Z", series.getAsString(Events.EXDATE));
    }

    @Test
    public void deletingOnlyThisInstanceFromDetailsExcludesItFromTheSeries() throws Exception {
        long seriesId = CalendarSeed.addEvent(mCalendarId, "Standup", START, START + HOUR, false,
                "FREQ=DAILY;COUNT=5");
        long third = START + 2 * DateUtils.DAY_IN_MILLIS;
        Intent view = new Intent(Intent.ACTION_VIEW, eventUri(seriesId))
                .putExtra("beginTime", third).putExtra("endTime", third + HOUR);
        Activity activity = Robolectric.buildActivity(EventInfoActivity.class, view).setup().get();
        waitFor(() -> textOf(activity, R.id.when_repeat).length() > 0);

        // Delete, keeping the dialog's first choice: "Only this event".
        assertTrue(shadowOf(activity).clickMenuItem(R.id.info_action_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> rows(eventUri(seriesId), null).get(0).getAsString(Events.EXDATE) != null);
        ContentValues series = rows(eventUri(seriesId), null).get(0);
        assertEquals("20240307T100000Z", series.getAsString(Events.EXDATE));
        assertEquals("FREQ=DAILY;COUNT=5", series.getAsString(Events.RRULE));
        assertTrue(activity.isFinishing());
    }

    private static Uri eventUri(long eventId) {
        return ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
    }

    private static CharSequence textOf(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText();
    }

    private static List<ContentValues> rows(Uri uri, String selection, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = CalendarSeed.resolver().query(uri, null, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }
}
