/*
 * Exercises the agenda and the screens it leads to against events written through the calendar
 * provider. The agenda is opened the way the widget does, then tested for order and day headers,
 * tap and long-press actions, live reload, search with its suggestion history, multi-event
 * deletion, and a calendar's own agenda. Each test seeds events relative to `mTomorrow`, which
 * `setUp` computes after granting permissions and creating the calendar. The helpers then start
 * activities, wait with `waitFor` on conditions read from adapters or provider queries, and read
 * results back through the content resolver.
 */
package com.android.calendar.agenda;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarSettingsActivity;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.testing.CalendarSeed;
import com.huawei.calendar.customaccount.AccountAgendaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The agenda: its list of events by day, the search, the screen that deletes several selected
 * events, and a calendar's own agenda.
 */
@RunWith(RobolectricTestRunner.class)
// A plain application: the app's own one hooks the instrumentation that records started screens.
@Config(application = Application.class)
public class AgendaTest {
    /**
     * One hour in milliseconds; every seeded event lasts exactly this long.
     */
    private static final long HOUR = DateUtils.HOUR_IN_MILLIS;

    private Application mApp;

    private long mCalendarId;

    private long mTomorrow;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Gives `Utils` the application context, so its helpers work without the app's own
        // application class.
        Utils.setAppContext(mApp);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        mCalendarId = CalendarSeed.setUp();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Midnight of tomorrow in local time, so every seeded event lies in the future and lands
        // on a known day.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        mTomorrow = day.getTimeInMillis();
    }

    @Test
    public void agendaShowsEventsUnderTheirDaysAndOpensThem() {
        // Added out of start order, so the title assertion below shows that the list sorts by
        // start time rather than insertion order.
        addEvent("Meeting", mTomorrow + DateUtils.DAY_IN_MILLIS + 9 * HOUR);
        addEvent("Lunch", mTomorrow + 12 * HOUR);
        long dentist = addEvent("Dentist appointment", mTomorrow + 10 * HOUR);

        AllInOneActivity activity = openAgenda();
        ListView list = activity.findViewById(R.id.agenda_events_list);
        AgendaListAdapter adapter = agendaAdapter(list);
        waitFor(() -> adapter.getCount() == 3);

        assertEquals(Arrays.asList("Dentist appointment", "Lunch", "Meeting"), titles(adapter));
        // The day values are consecutive numbers: Dentist and Lunch share tomorrow, and Meeting's
        // day is one more.
        assertEquals(adapter.getItem(0).getDay(), adapter.getItem(1).getDay());
        assertEquals(adapter.getItem(0).getDay() + 1, adapter.getItem(2).getDay());
        // The day's header shows on the first row of each day only.
        boolean[] headers = new boolean[3];
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, list);
            headers[i] = row.findViewById(R.id.date_header).getVisibility() == View.VISIBLE;
            assertEquals(adapter.getItem(i).getTitle(), ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        }
        // Expected pattern: a header on row 0, none on row 1 (same day), and a header again on row
        // 2 (next day).
        assertTrue(headers[0] && !headers[1] && headers[2]);

        // A tap opens the event's details, a long press the selection of events to delete.
        int position = list.getHeaderViewsCount();
        View row = adapter.getView(0, null, list);
        list.getOnItemClickListener().onItemClick(list, row, position, dentist);
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, dentist),
                shadowOf(activity).getNextStartedActivity().getData());
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, dentist);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeleteMultipleActivity.class.getName(), next.getComponent().getClassName());
        // The long press passes the pressed event's id, which the selection screen opens with
        // already chosen.
        assertEquals(dentist, next.getLongExtra("EVENT_ID", -1));
    }

    @Test
    public void eventAddedWhileTheAgendaIsOpenShowsUp() {
        addEvent("Lunch", mTomorrow + 12 * HOUR);
        AllInOneActivity activity = openAgenda();
        AgendaListAdapter adapter = agendaAdapter(activity.findViewById(R.id.agenda_events_list));
        waitFor(() -> adapter.getCount() == 1);

        // Another app, or a sync, adds an event: the provider's change reloads the list.
        addEvent("Dentist appointment", mTomorrow + 10 * HOUR);
        // Polling is needed because the reload comes from the provider's change notification, not
        // from a call the test makes.
        waitFor(() -> adapter.getCount() == 2);
        assertEquals(Arrays.asList("Dentist appointment", "Lunch"), titles(adapter));
    }

    @Test
    public void searchFindsAnEventByAWordOfItsTitleOnly() {
        addEvent("Dentist appointment", mTomorrow + 10 * HOUR);
        addEvent("Team lunch", mTomorrow + 12 * HOUR);
        AllInOneActivity activity = openAgenda();

        shadowOf(activity).clickMenuItem(R.id.search_btn);
        shadowOf(Looper.getMainLooper()).idle();
        AgendaListAdapter adapter = agendaAdapter(activity.findViewById(R.id.agenda_events_list));
        // Both events must show before the query is typed, so the later count of one comes from
        // the filter and not from a list still loading.
        waitFor(() -> adapter.getCount() == 2);
        SearchView search = activity.getActionBar().getCustomView().findViewById(R.id.search_view);
        // Lowercase "dentist" still matches "Dentist appointment", while "Team lunch" drops out.
        // `false` only filters; it doesn't submit.
        search.setQuery("dentist", false);
        waitFor(() -> adapter.getCount() == 1);

        assertEquals(Arrays.asList("Dentist appointment"), titles(adapter));

        // A submitted search is offered as a suggestion until settings clear the search history.
        search.setQuery("dentist", true);
        waitFor(() -> suggestions().equals(Arrays.asList("dentist")));
        PreferenceFragment settings = (PreferenceFragment) start(CalendarSettingsActivity.class, new Intent())
                .getFragmentManager().findFragmentById(R.id.settings_container);
        ListView rows = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Compared by identity against the preference object, so only the clear-history row
            // gets clicked, wherever it falls in the list.
            if (rows.getAdapter().getItem(i) == settings.findPreference("preferences_clear_search_history")) {
                rows.performItemClick(null, i, 0);
            }
        }
        assertTrue(suggestions().isEmpty());
    }

    @Test
    public void deletingTwoSelectedEventsRemovesThem() {
        long dentist = addEvent("Dentist appointment", mTomorrow + 10 * HOUR);
        long lunch = addEvent("Lunch", mTomorrow + 12 * HOUR);
        long meeting = addEvent("Meeting", mTomorrow + 15 * HOUR);
        Activity activity = openSelection(dentist);
        ListView list = activity.findViewById(R.id.listholder);
        SelectEventAdapter adapter = (SelectEventAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();

        int lunchRow = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only ordinary event rows are checked; rows of any other select type are passed over
            // even if their id matches.
            if (adapter.getItem(i).getSelectEventType() == SelectEventInfo.SELECT_EVENT_INFO_NOMAL
                    && adapter.getItem(i).getId() == lunch) {
                lunchRow = i;
            }
        }
        // Selects Lunch in addition to Dentist, which the selection screen opened with.
        list.performItemClick(null, lunchRow, lunchRow);
        confirmDelete(activity);

        waitFor(() -> eventIds().size() == 1);
        // Meeting alone survives: Dentist came in through the extra and Lunch through the click.
        assertEquals(Arrays.asList(meeting), eventIds());
    }

    @Test
    public void deletingOneInstanceOfARepeatingEventLeavesTheOthers() {
        long[] weeks = new long[4];
        for (int i = 0; i < weeks.length; i++) {
            Calendar week = Calendar.getInstance();
            week.setTimeInMillis(mTomorrow);
            week.add(Calendar.WEEK_OF_YEAR, i);
            // Each instance starts seven hours after the local midnight of tomorrow plus i weeks,
            // which matches the weekly series started at `weeks[0]`.
            weeks[i] = week.getTimeInMillis() + 7 * HOUR;
        }
        long weekly = CalendarSeed.addEvent(mCalendarId, "Yoga", weeks[0], weeks[0] + HOUR, false,
                "FREQ=WEEKLY;COUNT=4");
        // The second week's yoga was moved two hours later: an exception of the series.
        ContentValues moved = new ContentValues();
        moved.put(Events.CALENDAR_ID, mCalendarId);
        moved.put(Events.TITLE, "Yoga");
        moved.put(Events.DTSTART, weeks[1] + 2 * HOUR);
        moved.put(Events.DTEND, weeks[1] + 3 * HOUR);
        moved.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // The original id and instance time tie this row to the series' second occurrence as its
        // replacement.
        moved.put(Events.ORIGINAL_ID, weekly);
        moved.put(Events.ORIGINAL_INSTANCE_TIME, weeks[1]);
        long exception = ContentUris.parseId(CalendarSeed.resolver().insert(Events.CONTENT_URI, moved));

        confirmDelete(openSelection(exception));

        waitFor(() -> eventIds().size() == 1);
        // Deleting the exception removes only that row; the series row itself stays.
        assertEquals(Arrays.asList(weekly), eventIds());
        List<Long> begins = instanceBegins();
        // The other three weekly occurrences still expand, and the moved time no longer appears
        // among them.
        assertTrue(begins.containsAll(Arrays.asList(weeks[0], weeks[2], weeks[3])));
        assertFalse(begins.contains(weeks[1] + 2 * HOUR));
    }

    @Test
    public void calendarsOwnAgendaShowsItsEventsWhileTheCalendarIsHidden() {
        addEvent("Dentist appointment", mTomorrow + 10 * HOUR);
        ContentValues hidden = new ContentValues();
        // A `VISIBLE` of 0 hides the calendar; the per-calendar agenda is expected to list its
        // event anyway.
        hidden.put(Calendars.VISIBLE, 0);
        CalendarSeed.resolver().update(ContentUris.withAppendedId(Calendars.CONTENT_URI, mCalendarId), hidden,
                null, null);

        Activity activity = start(AccountAgendaActivity.class,
                new Intent(mApp, AccountAgendaActivity.class).putExtra("calendar_id", mCalendarId));
        AgendaListAdapter adapter = agendaAdapter(activity.findViewById(R.id.agenda_events_list));
        waitFor(() -> adapter.getCount() == 1);

        assertEquals(Arrays.asList("Dentist appointment"), titles(adapter));
    }

    /** Opens the agenda the way the agenda widget does. */
    private AllInOneActivity openAgenda() {
        // The "VIEW" extra with value "AGENDA" selects the agenda instead of the default view.
        return start(AllInOneActivity.class, new Intent(mApp, AllInOneActivity.class).putExtra("VIEW", "AGENDA"));
    }

    /** Opens the selection screen with the extras that a long press in the agenda gives. */
    private Activity openSelection(long eventId) {
        Activity activity = start(DeleteMultipleActivity.class,
                new Intent(mApp, DeleteMultipleActivity.class).putExtra("EVENT_ID", eventId));
        ListView list = activity.findViewById(R.id.listholder);
        // Waits until the list has an adapter with more than one row, so callers find the loaded
        // rows before selecting or confirming.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return activity;
    }

    private static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // `setup()` runs the activity through create, start and resume and makes it visible; the
        // idle then runs what those steps posted to the main looper.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void confirmDelete(Activity activity) {
        // The Done item raises a confirmation dialog, which becomes the latest alert dialog once
        // the looper idles; its positive button carries out the deletion.
        shadowOf(activity).clickMenuItem(R.id.menu_action_done);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private long addEvent(String title, long start) {
        // Each event lasts one hour, is not all-day and has no repeat rule.
        return CalendarSeed.addEvent(mCalendarId, title, start, start + HOUR, false, null);
    }

    private static AgendaListAdapter agendaAdapter(ListView list) {
        // The list wraps its adapter to hold header views, so the agenda adapter is unwrapped
        // before it is cast.
        return (AgendaListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> titles(AgendaListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).getTitle());
        }
        return titles;
    }

    private List<String> suggestions() {
        List<String> queries = new ArrayList<>();
        // Queries the app's search suggestions with an empty selection argument, so the cursor
        // returns every saved query.
        try (Cursor cursor = mApp.getContentResolver().query(Uri.parse("content://" + Utils.getSearchAuthority(mApp)
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, new String[] {""}, null)) {
            while (cursor.moveToNext()) {
                queries.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        }
        return queries;
    }

    private static List<Long> eventIds() {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = CalendarSeed.resolver().query(Events.CONTENT_URI, new String[] {Events._ID},
                Events.DELETED + " = 0", null, Events._ID)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    private List<Long> instanceBegins() {
        List<Long> begins = new ArrayList<>();
        try (Cursor cursor = Instances.query(CalendarSeed.resolver(), new String[] {Instances.BEGIN},
                mTomorrow, mTomorrow + 30 * DateUtils.DAY_IN_MILLIS)) {
            while (cursor.moveToNext()) {
                begins.add(cursor.getLong(0));
            }
        }
        return begins;
    }
}
