/*
 * Launches the main activity the way the launcher does, after seeding one calendar with two events
 * today and one tomorrow. It then prints the month screen's title, the selected day and that day's
 * events. The `start` test grants the calendar permissions before seeding or launching. It then
 * polls `shownEvents`, which reads the current month fragment's event list, until today's two
 * events appear or the wait runs out. `main` runs the same test through JUnit, so the Robolectric
 * runner sets up the Android environment for a plain launch.
 */
package com.android.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.android.calendar.month.EventViewAdapter;
import com.android.calendar.month.MonthFragment;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.testing.CalendarSeed;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Starts the app the way the launcher does, under Robolectric, with the calendar provider
 * stand-in and a few events of today, and prints what the month screen shows: the title and the
 * selected day's events.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Upper bound, in wall-clock milliseconds, on how long `start` keeps polling for the events to
     * appear.
     */
    private static final long WAIT_MILLIS = 10000L;

    /**
     * Runs the start under Robolectric; fails when the month screen doesn't come up.
     */
    public static void main(String[] args) {
        // Running through JUnitCore lets the `RunWith` annotation apply, so the test gets
        // Robolectric's environment instead of bare JVM classes.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Turns any failure into an exception, so a plain launch of `main` ends with an error once
        // the traces are printed.
        if (!result.wasSuccessful()) {
            throw new IllegalStateException("the app did not start");
        }
    }

    @Test
    public void start() {
        // Permissions go first, so neither the seeding nor the activity meets a permission check
        // it fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        // The returned id is the calendar that every `addEvent` call below writes into.
        long calendarId = CalendarSeed.setUp();
        Calendar day = Calendar.getInstance();
        // Only minutes and hours are reset, so seconds and milliseconds keep the current clock's
        // values; the events start at 09:00 and 14:00 today plus those leftover seconds.
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.HOUR_OF_DAY, 9);
        // Lasts a quarter hour: `HOUR_IN_MILLIS / 4` is 900000 ms.
        CalendarSeed.addEvent(calendarId, "Stand-up", day.getTimeInMillis(),
                day.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS / 4, false, null);
        day.set(Calendar.HOUR_OF_DAY, 14);
        CalendarSeed.addEvent(calendarId, "Dentist", day.getTimeInMillis(),
                day.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS, false, null);
        // Moves to 14:00 tomorrow, so this five-hour event belongs to a different day than the
        // selected one and shouldn't appear in the day's list.
        day.add(Calendar.DAY_OF_MONTH, 1);
        CalendarSeed.addEvent(calendarId, "Trip to the coast", day.getTimeInMillis(),
                day.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS * 5, false, null);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AllInOneActivity activity = Robolectric.buildActivity(AllInOneActivity.class, launcher).setup().get();
        // The deadline is measured on the real clock, not on Android's `SystemClock`.
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        List<SimpleEvent> events = shownEvents(activity);
        // Stops once two events show (today's two) or once the deadline passes, whichever comes
        // first.
        while (events.size() < 2 && System.currentTimeMillis() < deadline) {
            SystemClock.sleep(20);
            // Runs the main-looper tasks due within the next 100 ms, so the loaded events can
            // reach the list before it is read again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            events = shownEvents(activity);
        }

        MonthFragment month = (MonthFragment) activity.getFragmentManager().findFragmentById(R.id.main_frame);
        // The month view's selected time becomes the single day passed to `formatDateRange`, so
        // the date range collapses to one formatted date.
        long selected = month.getCurrentMonthView().getSelectedTime().toMillis(false);
        System.out.println("Month screen: " + activity.getActionBar().getTitle());
        System.out.println("Selected day: " + Utils.formatDateRange(activity, selected, selected,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR));
        System.out.println("Events of the day: " + events.size());
        for (SimpleEvent event : events) {
            System.out.println("  " + Utils.formatDateRange(activity, event.getStartMillise(),
                    event.getEndMillise(), DateUtils.FORMAT_SHOW_TIME) + "  " + event.getTitle());
        }
        // Fails only when the list is empty; one event shown after the timeout still passes.
        if (events.isEmpty()) {
            throw new AssertionError("the month screen shows no events of the day");
        }
    }

    private static List<SimpleEvent> shownEvents(AllInOneActivity activity) {
        List<SimpleEvent> events = new ArrayList<>();
        // Looks the fragment up again on each call, so a fragment replaced while loading is still
        // found.
        MonthFragment month = (MonthFragment) activity.getFragmentManager().findFragmentById(R.id.main_frame);
        EventViewAdapter adapter = (EventViewAdapter) month.getCurrentEventView()
                .getEventListRecyclerView().getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position yields an optional sub-event; positions whose item is absent or of
            // another kind add nothing.
            adapter.getSubEventAtPosition(i).filter(event -> event instanceof SimpleEvent)
                    .ifPresent(event -> events.add((SimpleEvent) event));
        }
        return events;
    }
}
