/*
 * Tests, under Robolectric, how a calendar reminder travels from the provider's broadcast to a
 * notification, and then to snooze, dismiss, the reminder list and the full-screen alert, and how
 * the agenda and month widgets draw the seeded events. Each test seeds the provider through
 * CalendarSeed, often with an alert row already due. It delivers the broadcast to AlertReceiver
 * and runs the AlertService that the receiver starts, calling onHandleIntent directly so the work
 * is done before the next line. Outcomes are read back from the shadow notification, alarm and
 * widget managers, from the broadcasts the app sent and from the CalendarAlerts rows.
 */
package com.android.calendar.alerts;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarEventModel.ReminderEntry;
import com.android.calendar.R;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.event.EditEventHelper;
import com.android.calendar.mycalendar.CalendarWidgetService;
import com.android.calendar.testing.CalendarSeed;
import com.android.calendar.util.MonthDisplayHelper;
import com.android.calendar.widget.CalendarAppWidgetService;
import com.huawei.calendar.fullscreenalert.LockFullScreenActivity;
import com.huawei.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Event reminders (notification, snooze, dismiss, the full-screen alert) and the agenda and month
 * home-screen widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersAndWidgetsTest {
    /**
     * One minute in milliseconds; every time offset in the alert tests is a multiple of it.
     */
    private static final long MINUTE = DateUtils.MINUTE_IN_MILLIS;

    private Application mApp;

    private long mCalendarId;

    @Before
    public void setUp() {
        // Test setup runs before each test; the order of these steps matters.
        mApp = RuntimeEnvironment.getApplication();
        // As the app's process start does.
        com.android.calendar.Utils.setAppContext(mApp);
        // Without these grants the provider reads and writes made by the seed and the services
        // below would be refused.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Gives the calendar that every event in these tests is added to.
        mCalendarId = CalendarSeed.setUp();
    }

    @Test
    public void dueReminderPostsNotificationWithTheEventTitle() {
        // The event starts in ten minutes, and its alert row is due a second ago with type 0, a
        // plain reminder.
        long eventId = addEventWithDueAlert("Dentist", 0);

        Notification notification = postReminders();

        // The notification's title comes from the event row that the alert row points to.
        assertEquals("Dentist", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Firing the reminder moves the alert row to STATE_FIRED; get(0) is the earliest alarm,
        // because alertStates sorts by alarm time.
        assertEquals(CalendarAlerts.STATE_FIRED, alertStates(eventId).get(0).intValue());
        // A type 0 alert gets no full-screen intent; compare
        // enhancedReminderOpensTheFullScreenAlert, which uses type 1.
        assertNull(notification.fullScreenIntent);
    }

    @Test
    public void savedRemindersSetTheProviderAlarmWhichPostsTheNotificationOfTheEventsTime() {
        // Rounds the current time down to a whole minute and adds twenty minutes, so the begin
        // falls on a minute boundary; at 12:03:40 the begin is 12:23:00.
        long begin = (System.currentTimeMillis() / MINUTE + 20) * MINUTE;
        CalendarEventModel model = new CalendarEventModel();
        model.mCalendarId = (int) mCalendarId;
        model.mTitle = "Dentist";
        model.mStart = begin;
        model.mEnd = begin + 60 * MINUTE;
        model.mTimezone = TimeZone.getDefault().getID();
        // Two reminders, 10 and 30 minutes before the begin; the earlier, 30-minute one must be
        // the first alarm set.
        model.mReminders.add(ReminderEntry.valueOf(10, Reminders.METHOD_ALERT));
        model.mReminders.add(ReminderEntry.valueOf(30, Reminders.METHOD_ALERT));
        // A one-element array, so the lambda can record the id of the saved event; -1 means the
        // save has not finished yet.
        long[] saved = {-1};
        new EditEventHelper(mApp, id -> saved[0] = id).saveEvent(model, null, 0, 0);
        waitFor(() -> saved[0] != -1);

        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        // With begin at 12:23:00, the first alarm is at 11:53:00, which is already before now, so
        // the service fires it on the first run.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(begin - 30 * MINUTE, alarm.triggerAtTime);
        // The system delivers the alarm's broadcast to the receiver that the manifest names for it.
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlertReceiver.class.getName(),
                mApp.getPackageManager().queryBroadcastReceivers(reminder, 0).get(0).activityInfo.name);
        // Runs the reminder as the system would; it posts the notification and then arms the next
        // alarm, the one 10 minutes before the begin.
        runAlertService(reminder);

        Notification notification = notificationManager().getAllNotifications().get(0);
        assertEquals("Dentist", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(begin - 10 * MINUTE, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Moved five minutes later in the editor, it reminds of the new time alone, also after a dismiss.
        Intent edit = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Events.CONTENT_URI, saved[0]))
                .setClass(mApp, EditEventActivity.class).putExtra("beginTime", begin)
                .putExtra("endTime", begin + 60 * MINUTE).putExtra("editMode", true);
        Activity editor = Robolectric.buildActivity(EditEventActivity.class, edit).setup().get();
        // The editor loads the event asynchronously; the title field filled in shows that the load
        // is done before the start time is changed.
        waitFor(() -> "Dentist".equals(textOf(editor.getWindow().getDecorView(), R.id.title)));
        editor.findViewById(R.id.start_date_time).performClick();
        Calendar moved = Calendar.getInstance();
        moved.setTimeInMillis(begin + 5 * MINUTE);
        // Clicking the start date and time opens this picker as the latest alert dialog;
        // updateDate sets it to begin plus five minutes.
        HwDateAndTimePickerDialog picker = (HwDateAndTimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(moved.get(Calendar.YEAR), moved.get(Calendar.MONTH), moved.get(Calendar.DAY_OF_MONTH),
                moved.get(Calendar.HOUR_OF_DAY), moved.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's confirm callback reach the editor before the save.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(android.R.id.icon2).performClick();
        // After the click on icon2, the saved event starts at begin+5; its 30-minute reminder
        // moves to begin+5-30, which is begin-25.
        waitFor(() -> alarms.peekNextScheduledAlarm().triggerAtTime == begin - 25 * MINUTE);
        runAlertService(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        notification = notificationManager().getAllNotifications().get(0);
        // The notification's time is the event's new begin, not the old one.
        assertEquals(begin + 5 * MINUTE, notification.when);
        // actions[1] is the dismiss action and actions[0] the snooze action, as the other tests
        // read them.
        Intent dismiss = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        Robolectric.buildService(DismissAlarmsService.class, dismiss).create().get().onHandleIntent(dismiss);
        // Replays the first alarm's broadcast after the dismiss; no notification may come back for
        // the old time.
        runAlertService(reminder);
        assertTrue(notificationManager().getAllNotifications().isEmpty());
    }

    @Test
    public void snoozeSchedulesAlarmAtNowPlusDelayAndHidesReminderTillThen() {
        long eventId = addEventWithDueAlert("Dentist", 0);
        Notification notification = postReminders();
        // The snooze action's PendingIntent carries the intent that starts SnoozeAlarmsService.
        Intent snooze = shadowOf(notification.actions[0].actionIntent).getSavedIntent();

        // The service reads the clock itself, so the trigger time is bracketed between the times
        // taken before and after it runs.
        long before = System.currentTimeMillis();
        Robolectric.buildService(SnoozeAlarmsService.class, snooze).create().get().onHandleIntent(snooze);
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(mApp.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        long delay = 5 * MINUTE;
        // With a five-minute snooze, a run between t and t+3 ms must give a trigger in [t+300000,
        // t+300003].
        assertTrue(alarm.triggerAtTime >= before + delay && alarm.triggerAtTime <= after + delay);
        assertEquals(AlertReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // contains, not get(0): the snoozed reminder is a row in STATE_SCHEDULED, and there may be
        // other rows beside it.
        assertTrue(alertStates(eventId).contains(CalendarAlerts.STATE_SCHEDULED));
        // The snooze asks for a refresh, which removes the reminder until the alarm comes.
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        // The snooze's refresh is the last broadcast sent.
        Intent refresh = broadcasts.get(broadcasts.size() - 1);
        assertEquals(CalendarContract.ACTION_EVENT_REMINDER, refresh.getAction());
        // Running the refresh through the alert service leaves no notification, because the
        // snoozed alarm is not yet due.
        runAlertService(refresh);
        assertTrue(notificationManager().getAllNotifications().isEmpty());
    }

    @Test
    public void dismissClearsTheReminder() {
        long eventId = addEventWithDueAlert("Dentist", 0);
        Notification notification = postReminders();
        Intent dismiss = shadowOf(notification.actions[1].actionIntent).getSavedIntent();

        Robolectric.buildService(DismissAlarmsService.class, dismiss).create().get().onHandleIntent(dismiss);

        assertTrue(notificationManager().getAllNotifications().isEmpty());
        assertEquals(CalendarAlerts.STATE_DISMISSED, alertStates(eventId).get(0).intValue());
    }

    @Test
    public void reminderListOpensFromTheNotificationAndSnoozesTheCheckedReminder() {
        long eventId = addEventWithDueAlert("Dentist", 0);
        Notification notification = postReminders();
        // The notification's content intent opens the reminder list.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        EventNotificationActivity activity = Robolectric.buildActivity(EventNotificationActivity.class, open)
                .setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The list adapter is filled asynchronously; the wait holds until it has at least one row.
        waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dentist", textOf(row, R.id.title));
        // The due reminder's row starts checked, so the snooze menu item acts on it without any
        // tap on the row.
        assertTrue(((CheckBox) row.findViewById(R.id.item_checkbox)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_snooze_event);

        // The menu item starts SnoozeAlarmsService rather than snoozing inline; the event id goes
        // in the "eventid" extra.
        Intent snooze = shadowOf(mApp).getNextStartedService();
        assertEquals(SnoozeAlarmsService.class.getName(), snooze.getComponent().getClassName());
        assertEquals(eventId, snooze.getLongExtra("eventid", -1));
    }

    @Test
    public void enhancedReminderOpensTheFullScreenAlert() {
        // Type 1 marks the event for the full-screen alert.
        addEventWithDueAlert("Flight", 1);

        Notification notification = postReminders();

        Intent fullScreen = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(LockFullScreenActivity.class.getName(), fullScreen.getComponent().getClassName());
        // The event's title reaches the full-screen screen in the "eventname" extra.
        assertEquals("Flight", fullScreen.getStringExtra("eventname"));
    }

    @Test
    public void completingTheFullScreenAlertLeavesAnotherEventsReminderOfThatMinute() {
        // Both events share one start, so their reminders are due in the same minute.
        long start = System.currentTimeMillis() + 10 * MINUTE;
        long flightId = addEventWithDueAlert("Flight", 1, start);
        addEventWithDueAlert("Call Ann", 0, start);
        // One run of the alert service posts both reminders.
        runAlertService(new Intent(CalendarContract.ACTION_EVENT_REMINDER,
                ContentUris.withAppendedId(CalendarContract.CONTENT_URI, System.currentTimeMillis())));
        // Each notification is looked up by the event id cast to int, the id under which the
        // service posted it here.
        Notification flight = notificationManager().getNotification((int) flightId);

        ActivityController<LockFullScreenActivity> screen = Robolectric.buildActivity(LockFullScreenActivity.class,
                shadowOf(flight.fullScreenIntent).getSavedIntent()).setup();
        screen.get().findViewById(R.id.tv_completed).performClick();
        // Runs the work that the completed button posted to the main looper, before the activity
        // is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.destroy();
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        // The last broadcast, sent after the completion, is run through the alert service; only
        // the other event's reminder may remain.
        runAlertService(broadcasts.get(broadcasts.size() - 1));

        List<Notification> notifications = notificationManager().getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Call Ann", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Completing the full-screen alert dismisses its own alert row.
        assertEquals(CalendarAlerts.STATE_DISMISSED, alertStates(flightId).get(0).intValue());
    }

    @Test
    public void secondFullScreenAlertShowsAndCompletesItsOwnEvent() {
        long start = System.currentTimeMillis() + 10 * MINUTE;
        long flightId = addEventWithDueAlert("Flight", 1, start);
        long trainId = addEventWithDueAlert("Train", 1, start);
        runAlertService(new Intent(CalendarContract.ACTION_EVENT_REMINDER,
                ContentUris.withAppendedId(CalendarContract.CONTENT_URI, System.currentTimeMillis())));
        Notification flight = notificationManager().getNotification((int) flightId);
        Notification train = notificationManager().getNotification((int) trainId);

        ActivityController<LockFullScreenActivity> screen = Robolectric.buildActivity(LockFullScreenActivity.class,
                shadowOf(flight.fullScreenIntent).getSavedIntent()).setup();
        // The second alert arrives as a new intent to the screen that is already open; the screen
        // must switch to the train's title and event.
        screen.newIntent(shadowOf(train.fullScreenIntent).getSavedIntent());
        assertEquals("Train", textOf(screen.get().getWindow().getDecorView(), R.id.tv_title));
        screen.get().findViewById(R.id.tv_completed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.destroy();

        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        // The completion broadcast names the event shown last, not the one the screen was opened
        // with.
        assertEquals(trainId, broadcasts.get(broadcasts.size() - 1).getLongExtra("eventid", -1));
    }

    @Test
    public void agendaWidgetListsEventUnderItsDay() {
        // Noon of the next local day; the agenda widget lists it under the "tomorrow" header.
        long tomorrowNoon = startOfToday() + DateUtils.DAY_IN_MILLIS + 12 * DateUtils.HOUR_IN_MILLIS;
        CalendarSeed.addEvent(mCalendarId, "Lunch", tomorrowNoon, tomorrowNoon + DateUtils.HOUR_IN_MILLIS, false, null);

        List<String> rows = agendaWidgetRows();

        // Header rows read as the day label, because the title part of a header is empty; the
        // event row follows directly below.
        int header = rows.indexOf(mApp.getString(R.string.tomorrow));
        assertEquals("Lunch", rows.get(header + 1));
    }

    @Test
    public void agendaWidgetListsAllDayEventsFirstInTheirOrder() {
        long tomorrowMorning = startOfToday() + DateUtils.DAY_IN_MILLIS + 8 * DateUtils.HOUR_IN_MILLIS;
        // A timed event at 08:00 tomorrow; the two all-day events added next must still be listed
        // before it.
        CalendarSeed.addEvent(mCalendarId, "Breakfast", tomorrowMorning, tomorrowMorning + DateUtils.HOUR_IN_MILLIS,
                false, null);
        // All-day events are stored at UTC midnight of their date.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // For a date of 2021-07-26, this is 2021-07-26T00:00Z, whatever the default zone is.
        long allDay = utc.getTimeInMillis();
        CalendarSeed.addEvent(mCalendarId, "Anniversary", allDay, allDay + DateUtils.DAY_IN_MILLIS, true, null);
        CalendarSeed.addEvent(mCalendarId, "Birthday", allDay, allDay + DateUtils.DAY_IN_MILLIS, true, null);

        List<String> rows = agendaWidgetRows();

        int header = rows.indexOf(mApp.getString(R.string.tomorrow));
        // The two all-day events keep their insertion order and both precede the timed event.
        assertEquals(Arrays.asList("Anniversary", "Birthday", "Breakfast"), rows.subList(header + 1, header + 4));
    }

    @Test
    public void monthWidgetUpdateDrawsCurrentMonthAndMarksEventDay() {
        Calendar today = Calendar.getInstance();
        AppWidgetManager manager = AppWidgetManager.getInstance(mApp);
        // Seeds an event at noon today and places one month widget.
        int widgetId = monthWidgetWithLunchToday();

        // The launcher asks the provider to update, which hands the drawing to the job service.
        new com.android.calendar.mycalendar.CalendarAppWidgetProvider().onReceive(mApp,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // The provider hands the update to a job; the test reads the pending job with id 206 and
        // runs it by hand, since Robolectric does not run scheduled jobs.
        JobInfo job = mApp.getSystemService(JobScheduler.class).getPendingJob(206);
        CalendarWidgetService service = Robolectric.buildService(CalendarWidgetService.class).create().get();
        service.onStartJob(jobParameters(job));
        // The drawing ends on a worker; the wait holds until the service calls jobFinished.
        waitFor(() -> shadowOf(service).getIsJobFinished());

        View widget = shadowOf(manager).getViewFor(widgetId);
        Calendar monthStart = (Calendar) today.clone();
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        // The header shows the month and year of today's month, formatted from its first day.
        assertEquals(DateUtils.formatDateTime(mApp, monthStart.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH),
                textOf(widget, R.id.date_month_year_text));
        assertOnlyTodayMarked(widget);
    }

    @Test
    public void monthWidgetDateJobFinishesOnlyAfterTheEventMarksAreDrawn() {
        AppWidgetManager manager = AppWidgetManager.getInstance(mApp);
        int widgetId = monthWidgetWithLunchToday();

        // Job 201 is the month widget's refresh when the date or the events change.
        CalendarWidgetService service = Robolectric.buildService(CalendarWidgetService.class).create().get();
        service.onStartJob(jobParameters(new JobInfo.Builder(201,
                new ComponentName(mApp, CalendarWidgetService.class)).build()));
        // Right after onStartJob the job must still be running, because the event marks are loaded
        // asynchronously; a finish before the marks would leave the widget unmarked.
        assertFalse(shadowOf(service).getIsJobFinished());
        waitFor(() -> shadowOf(service).getIsJobFinished());

        assertOnlyTodayMarked(shadowOf(manager).getViewFor(widgetId));
    }

    /** A month widget on the home screen, with a lunch today in the phone's calendar. */
    private int monthWidgetWithLunchToday() {
        // Noon keeps the event inside today even when the day start or length shifts.
        long noon = startOfToday() + 12 * DateUtils.HOUR_IN_MILLIS;
        CalendarSeed.addEvent(mCalendarId, "Lunch", noon, noon + DateUtils.HOUR_IN_MILLIS, false, null);
        // Creates the widget with the switch layout, as a launcher would, and returns its id.
        return shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(
                com.android.calendar.mycalendar.CalendarAppWidgetProvider.class, R.layout.widget_switch_layout);
    }

    /** The month grid of the widget marks today's cell and no other. */
    private void assertOnlyTodayMarked(View widget) {
        Calendar today = Calendar.getInstance();
        // mEventBitInfo is a bit mask with one bit per grid cell, set for each cell that has an
        // event.
        long marks = ReflectionHelpers.getField(widget.findViewById(R.id.current_month), "mEventBitInfo");
        int offset = new MonthDisplayHelper(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                com.android.calendar.Utils.getFirstDayOfWeek(mApp)).getOffset();
        // The cell of day d is the helper's offset plus d-1; with offset 3 and day 15, only bit 17
        // may be set.
        assertEquals(1L << (offset + today.get(Calendar.DAY_OF_MONTH) - 1), marks);
    }

    /**
     * An event starting in ten minutes (or at the given start) whose ten-minute reminder came due
     * a second ago, as the calendar provider records it.
     */
    private long addEventWithDueAlert(String title, int alertType) {
        // Defaults the start to ten minutes from now, which matches the ten-minute reminder whose
        // alarm time is a second in the past.
        return addEventWithDueAlert(title, alertType, System.currentTimeMillis() + 10 * MINUTE);
    }

    private long addEventWithDueAlert(String title, int alertType, long start) {
        long now = System.currentTimeMillis();
        // The event lasts one hour and is not all-day or repeating.
        long eventId = CalendarSeed.addEvent(mCalendarId, title, start, start + 60 * MINUTE, false, null);
        ContentValues type = new ContentValues();
        type.put("hwext_alert_type", alertType);
        // Writes the alert type into the event's hwext_alert_type column; the tests use 0 for a
        // plain reminder and 1 for one with a full-screen alert.
        CalendarSeed.resolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), type, null, null);
        CalendarSeed.resolver().insert(CalendarAlerts.CONTENT_URI,
                AlertUtils.makeContentValues(eventId, start, start + 60 * MINUTE, now - 1000, 10));
        return eventId;
    }

    /**
     * The agenda widget's rows as the launcher reads them: the day label of a header, the title of
     * an event.
     */
    private List<String> agendaWidgetRows() {
        // The rows are kept in a static model; a new process starts without one.
        ReflectionHelpers.setStaticField(CalendarAppWidgetService.CalendarFactory.class, "sModel", null);
        // Builds the service that backs the agenda widget; the factory for widget id 1 yields its
        // rows.
        CalendarAppWidgetService service = Robolectric.buildService(CalendarAppWidgetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        factory.onCreate();
        // The factory loads the events asynchronously; a count above 1 means at least a header and
        // one event.
        waitFor(() -> factory.getCount() > 1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Inflates each RemoteViews into a throwaway parent, so its text can be read as on a
            // launcher.
            View row = factory.getViewAt(i).apply(mApp, new FrameLayout(mApp));
            // Only one of the two fields is filled in each row, so joining them gives the header's
            // day label or the event's title.
            rows.add(textOf(row, R.id.date) + textOf(row, R.id.title));
        }
        return rows;
    }

    /**
     * Delivers the provider's reminder broadcast and returns the one notification it leads to.
     */
    private Notification postReminders() {
        // The data URI carries the current time, as in the provider's own reminder broadcast.
        Intent reminder = new Intent(CalendarContract.ACTION_EVENT_REMINDER,
                ContentUris.withAppendedId(CalendarContract.CONTENT_URI, System.currentTimeMillis()));
        runAlertService(reminder);
        List<Notification> notifications = notificationManager().getAllNotifications();
        // Fails when the broadcast leads to no notification or to more than one.
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    private void runAlertService(Intent reminder) {
        // The receiver does not post anything itself; it starts AlertService with the work, and
        // the assertion below fails if it did not.
        new AlertReceiver().onReceive(mApp, reminder);
        Intent started = shadowOf(mApp).getNextStartedService();
        assertNotNull(started);
        // Calls onHandleIntent on the main thread, so the notifications and alarms are in place
        // when this method returns.
        Robolectric.buildService(AlertService.class, started).create().get().onHandleIntent(started);
    }

    /**
     * Reads the states of the event's alert rows in order of alarm time, earliest first; the list
     * is empty when the event has no row.
     */
    private List<Integer> alertStates(long eventId) {
        List<Integer> states = new ArrayList<>();
        try (Cursor cursor = CalendarSeed.resolver().query(CalendarAlerts.CONTENT_URI,
                new String[] {CalendarAlerts.STATE}, CalendarAlerts.EVENT_ID + "=?",
                new String[] {String.valueOf(eventId)}, CalendarAlerts.ALARM_TIME + " ASC")) {
            while (cursor.moveToNext()) {
                states.add(cursor.getInt(0));
            }
        }
        return states;
    }

    private org.robolectric.shadows.ShadowNotificationManager notificationManager() {
        return shadowOf(mApp.getSystemService(NotificationManager.class));
    }

    private static String textOf(View root, int id) {
        View view = root.findViewById(id);
        // Gives an empty string when the id is missing or is not a TextView, so a missing field
        // joins as nothing in agendaWidgetRows.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /**
     * Local midnight at the start of the current day, from the default Calendar instance.
     */
    private static long startOfToday() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** The parameters the system gives a job service for a scheduled job. */
    private static JobParameters jobParameters(JobInfo job) {
        // JobParameters has no public constructor; this fills in the job id and both extras and
        // leaves every other argument null, 0 or false.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, job.getTransientExtras()),
                ClassParameter.from(ClipData.class, null), ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(Uri[].class, null),
                ClassParameter.from(String[].class, null), ClassParameter.from(Network.class, null));
    }
}
