/*
 * Drives the settings, weekend, accounts, custom-account and archive screens under Robolectric and
 * checks the result in the calendar provider, in Event.loadEvents, or in MonthDisplayHelper and
 * ColorUtils. setUp sets the app context on Utils, grants calendar permissions and seeds a
 * calendar whose id the tests use. A screen that another screen starts is built directly from the
 * Intent that CalendarSeed.nextStartedActivity returns after the click, since Robolectric records
 * started activities instead of launching them. Rows of the accounts list are found by rowOf over
 * the adapter's CalendarRow items, and waitFor covers work the screens finish after a click.
 */
package com.android.calendar;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.agenda.SelectEventInfo;
import com.android.calendar.editaccount.EditAccountActivity;
import com.android.calendar.editaccount.EditAccountAdapter;
import com.android.calendar.editaccount.EditAccountAdapter.CalendarRow;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.testing.CalendarSeed;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.MonthDisplayHelper;
import com.huawei.calendar.archive.ArchiveHistoryActivity;
import com.huawei.calendar.archive.ArchiveHistoryItemActivity;
import com.huawei.calendar.customaccount.BulletCheckBox;
import com.huawei.calendar.customaccount.ColorUtils;
import com.huawei.calendar.customaccount.CustomAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * Settings and calendar accounts: the first day of the week chosen in settings, hiding a calendar
 * in the accounts screen, creating, renaming and deleting a local calendar there, and the archive of past
 * events that the launcher's tip turns on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application mApp;

    private long mCalendarId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // As the app's process start does.
        Utils.setAppContext(mApp);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        mCalendarId = CalendarSeed.setUp();
    }

    @Test
    public void firstDayChosenInSettingsStartsTheMonthGridOnIt() {
        CalendarSettingsActivity activity = Robolectric.buildActivity(CalendarSettingsActivity.class).setup().get();
        GeneralPreferences settings =
                (GeneralPreferences) activity.getFragmentManager().findFragmentById(R.id.settings_container);
        // The week start preference is found by key, then by identity among the adapter rows to
        // know which list position to click.
        ListPreference weekStart = (ListPreference) settings.findPreference(GeneralPreferences.KEY_WEEK_START_DAY);

        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == weekStart) {
                // Clicking the preference's row opens its list dialog, read below as the latest
                // dialog.
                list.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog row is the index of the value String.valueOf(Calendar.MONDAY), so no row
        // position is hard-coded.
        days.getListView().performItemClick(null, weekStart.findIndexOfValue(String.valueOf(Calendar.MONDAY)), 0);
        shadowOf(Looper.getMainLooper()).idle();

        // June 2025 begins on a Sunday: a grid that starts on Monday opens with May 26.
        MonthDisplayHelper june = new MonthDisplayHelper(2025, Calendar.JUNE, Utils.getFirstDayOfWeek(activity));
        // Row 0, column 0 of the grid must be 26, a day of May.
        assertEquals(26, june.getDayAt(0, 0));
    }

    @Test
    public void weekendDaysChosenInSettingsShowWhenTheScreenIsReopened() {
        // The user has not let the app modify system settings.
        shadowOf(mApp.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), mApp.getPackageName(), AppOpsManager.MODE_ERRORED);
        ListView list = Robolectric.buildActivity(WeekendSettingsActivity.class).setup().get().getListView();
        // Rows alternate a day's box and a divider: the default weekend's box, then Sunday to Saturday.
        list.performItemClick(null, 0, 0);
        // The reopened screen is checked at the same indexes, so list positions and preference
        // indexes line up here, dividers included.
        list.performItemClick(null, 12, 0);
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceScreen reopened =
                Robolectric.buildActivity(WeekendSettingsActivity.class).setup().get().getPreferenceScreen();
        // The default weekend's box was checked and the tap cleared it; the box at 12 was set by
        // its tap and must be read back from storage.
        assertFalse(((CheckBoxPreference) reopened.getPreference(0)).isChecked());
        assertTrue(((CheckBoxPreference) reopened.getPreference(12)).isChecked());
    }

    @Test
    public void calendarHiddenInTheAccountsScreenLeavesTheViews() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 10);
        CalendarSeed.addEvent(mCalendarId, "Dentist", start.getTimeInMillis(),
                start.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS, false, null);
        // CustTime.getJulianDay takes a 1-based month while Calendar months start at 0, hence the
        // +1.
        int today = CustTime.getJulianDay(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1,
                start.get(Calendar.DAY_OF_MONTH));
        // Baseline: the seeded event loads for today before the calendar is hidden.
        assertEquals(1, loadEvents(today).size());

        ListView list = Robolectric.buildActivity(EditAccountActivity.class).setup().get()
                .findViewById(R.id.phoneinfo_list);
        // Rows are filled after setup returns, so the row is waited for before its position is
        // used.
        waitFor(() -> rowOf(list, mCalendarId) >= 0);
        int position = rowOf(list, mCalendarId);
        // getChildAt counts only on-screen children, so the first visible position is subtracted
        // from the adapter position.
        BulletCheckBox visible = list.getChildAt(position - list.getFirstVisiblePosition())
                .findViewById(R.id.checkbox_account);
        assertTrue(visible.isChecked());
        visible.performClick();

        // isVisible returns -1 for a missing row, so 0 means the row exists and is hidden; only
        // then is today's list expected empty.
        waitFor(() -> isVisible(mCalendarId) == 0);
        assertTrue(loadEvents(today).isEmpty());
    }

    @Test
    public void accountBoxTappedAgainDuringItsAnimationShowsAndReportsBothTaps() {
        ListView list = Robolectric.buildActivity(EditAccountActivity.class).setup().get()
                .findViewById(R.id.phoneinfo_list);
        waitFor(() -> rowOf(list, mCalendarId) >= 0);
        BulletCheckBox box = list.getChildAt(rowOf(list, mCalendarId) - list.getFirstVisiblePosition())
                .findViewById(R.id.checkbox_account);
        AtomicInteger reported = new AtomicInteger();
        // Counts each click the box reports to its listener.
        box.setOnOtherClickListener(v -> reported.incrementAndGet());

        // The second tap comes while the uncheck animation of the first is still playing.
        box.performClick();
        box.performClick();
        // A second of main-looper time lets the animation and its callbacks finish before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Two taps return the box to checked, and both taps must be reported.
        assertTrue(box.isChecked());
        assertEquals(2, reported.get());
        // The checked picture is drawn at full strength, the unchecked one faded.
        assertEquals(1f, box.getAlpha(), 0f);
    }

    @Test
    public void localCalendarCreatedRenamedAndDeletedFromTheAccountsScreen() throws InterruptedException {
        // The controller is kept so the accounts screen can be paused and resumed around the
        // screens it opens.
        ActivityController<EditAccountActivity> accounts = Robolectric.buildActivity(EditAccountActivity.class).setup();
        ListView list = accounts.get().findViewById(R.id.phoneinfo_list);
        Predicate<CalendarRow> createRow = row -> row.getType() == EditAccountAdapter.TYPE_ADD_ACCOUNT_PERSONAL;
        waitFor(() -> rowOf(list, createRow) >= 0);
        // The create row's view comes from the adapter's getView, not from the list's children, so
        // it is found even off screen.
        CustomAccountActivity editor = open(accounts,
                list.getAdapter().getView(rowOf(list, createRow), null, list).findViewById(R.id.container));
        TextView name = editor.findViewById(R.id.account_name_view);
        View save = editor.findViewById(android.R.id.icon2);

        name.setText("   ");
        // A name of spaces only leaves save disabled.
        assertFalse(save.isEnabled());
        name.setText("Trips");
        // radio3 chooses the colour checked below as select_color3_chipColor.
        editor.findViewById(R.id.radio3).performClick();
        save.performClick();
        waitFor(editor::isFinishing);

        long tripsId;
        try (Cursor cursor = mApp.getContentResolver().query(Calendars.CONTENT_URI,
                new String[] {Calendars._ID, Calendars.ACCOUNT_TYPE, Calendars.CALENDAR_COLOR},
                Calendars.CALENDAR_DISPLAY_NAME + "=?", new String[] {"Trips"}, null)) {
            assertTrue(cursor.moveToFirst());
            tripsId = cursor.getLong(0);
            // A created calendar must carry the custom account type and the chosen colour.
            assertEquals("com.android.huawei.custom", cursor.getString(1));
            assertEquals(mApp.getColor(R.color.select_color3_chipColor), cursor.getInt(2));
        }
        // An event in the new calendar, so deleting the calendar can be shown to delete its events
        // too.
        long eventId = CalendarSeed.addEvent(tripsId, "Coast", System.currentTimeMillis(),
                System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS, false, null);

        // Resuming the accounts screen brings the new calendar into its rows.
        accounts.resume();
        waitFor(() -> rowOf(list, tripsId) >= 0);
        CustomAccountActivity modify = open(accounts, rowView(list, tripsId));
        ((TextView) modify.findViewById(R.id.account_name_view)).setText("Road trips");
        modify.findViewById(android.R.id.icon2).performClick();
        waitFor(() -> modify.isFinishing() && "Road trips".equals(displayName(tripsId)));

        accounts.resume();
        waitFor(() -> rowOf(list, tripsId) >= 0);
        CustomAccountActivity delete = open(accounts, rowView(list, tripsId));
        // clickMenuItem returns true when the menu item was handled.
        assertTrue(shadowOf(delete).clickMenuItem(R.id.info_action_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The calendar row is gone when displayName finds nothing; its event must be gone as well.
        waitFor(() -> displayName(tripsId) == null);
        try (Cursor cursor = mApp.getContentResolver().query(
                ContentUris.withAppendedId(Events.CONTENT_URI, eventId), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void darkAccountColorIsSavedAsItsOwnLightColor() {
        int darkCyan = mApp.getColor(R.color.select_color2_chipColor1);
        // The dark cyan is saved as the plain cyan chip colour.
        assertEquals(mApp.getColor(R.color.select_color2_chipColor), ColorUtils.getSaveColor(mApp, darkCyan));
    }

    /**
     * Taps the row and opens the screen that the accounts screen starts for it, as the system does.
     */
    private static CustomAccountActivity open(ActivityController<EditAccountActivity> accounts, View row)
            throws InterruptedException {
        // The accounts screen ignores a tap closer than half a second (of the wall clock) to the last one.
        Thread.sleep(500);
        // The click starts the custom-account screen, whose intent is recorded rather than
        // launched.
        row.performClick();
        Intent intent = CalendarSeed.nextStartedActivity();
        // Paused as when another screen covers it; callers resume it to see changes.
        accounts.pause();
        return Robolectric.buildActivity(CustomAccountActivity.class, intent).setup().get();
    }

    private String displayName(long calendarId) {
        try (Cursor cursor = mApp.getContentResolver().query(Calendars.CONTENT_URI,
                new String[] {Calendars.CALENDAR_DISPLAY_NAME}, Calendars._ID + "=?",
                new String[] {String.valueOf(calendarId)}, null)) {
            // null when no calendar has that id.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static View rowView(ListView list, long calendarId) {
        return list.getAdapter().getView(rowOf(list, calendarId), null, list);
    }

    @Test
    public void launcherTipArchivesEventsOfLastYearThatOpenInArchiveHistory() {
        // The user has agreed to network use, so the network dialog is not due.
        SubscriptionUtils.setBoolean(mApp, SubscriptionUtils.KEY_USER_AGREE_AUTO_UPDATE_SUBSCRIBE, true);
        long now = System.currentTimeMillis();
        CalendarSeed.addEvent(mCalendarId, "Dentist", now, now + DateUtils.HOUR_IN_MILLIS, false, null);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Nothing ended before this quarter: the launcher's start offers no archive.
        Robolectric.buildActivity(AllInOneActivity.class, launcher).setup();
        // A log line ending "CloudSyncState = 0" under tag "Calendar" is taken as the sign the
        // launcher's start has done its work, so the no-dialog check is not made too early.
        waitFor(() -> ShadowLog.getLogsForTag("Calendar").stream()
                .anyMatch(log -> log.msg.endsWith("CloudSyncState = 0")));
        assertNull(ShadowDialog.getLatestDialog());

        Calendar may = Calendar.getInstance();
        // 10 May of last year at 09:00, and a second event a week later; both lie in last year's
        // April to June quarter.
        may.set(may.get(Calendar.YEAR) - 1, Calendar.MAY, 10, 9, 0);
        CalendarSeed.addEvent(mCalendarId, "Hike", may.getTimeInMillis(),
                may.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS, false, null);
        CalendarSeed.addEvent(mCalendarId, "Concert", may.getTimeInMillis() + DateUtils.WEEK_IN_MILLIS,
                may.getTimeInMillis() + DateUtils.WEEK_IN_MILLIS + DateUtils.HOUR_IN_MILLIS, false, null);

        // The launcher's start offers the archive; "Turn on" in its tip.
        Robolectric.buildActivity(AllInOneActivity.class, launcher).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.archive_count_reaching_title), shadowOf(tip).getTitle().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After "Turn on", one event is left in the provider: of the three seeded, the two past
        // ones are gone.
        waitFor(() -> eventCount() == 1);

        // Settings now offer the archived events.
        GeneralPreferences settings = (GeneralPreferences) Robolectric.buildActivity(CalendarSettingsActivity.class)
                .setup().get().getFragmentManager().findFragmentById(R.id.settings_container);
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The archive row is found by the identity of its preference, keyed
            // "preferences_events_archive_desc".
            if (list.getAdapter().getItem(i) == settings.findPreference("preferences_events_archive_desc")) {
                list.performItemClick(null, i, 0);
            }
        }
        Intent history = CalendarSeed.nextStartedActivity();
        assertEquals(ArchiveHistoryActivity.class.getName(), history.getComponent().getClassName());
        ListView quarters = Robolectric.buildActivity(ArchiveHistoryActivity.class, history).setup().get()
                .findViewById(R.id.listHolder);
        // The switch, last year's header and its April to June quarter.
        waitFor(() -> quarters.getAdapter().getCount() == 3);
        // Position 2 is the quarter row; positions 0 and 1 are the switch and the year header.
        View quarter = quarters.getAdapter().getView(2, null, quarters);
        assertEquals("April to June", ((TextView) quarter.findViewById(R.id.text_quarter)).getText().toString());
        quarter.findViewById(R.id.background_contain).performClick();

        Intent opened = CalendarSeed.nextStartedActivity();
        assertEquals(ArchiveHistoryItemActivity.class.getName(), opened.getComponent().getClassName());
        ListView events = Robolectric.buildActivity(ArchiveHistoryItemActivity.class, opened).setup().get()
                .findViewById(R.id.listHolder);
        ArrayList<String> titles = new ArrayList<>();
        waitFor(() -> events.getAdapter().getCount() > 0);
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            Object row = events.getAdapter().getItem(i);
            // Only SelectEventInfo rows with a title are counted, so rows of other types and
            // untitled rows drop out.
            if (row instanceof SelectEventInfo && ((SelectEventInfo) row).getTitle() != null) {
                titles.add(((SelectEventInfo) row).getTitle());
            }
        }
        // The archived events must come back in start order, Hike then Concert.
        assertEquals(Arrays.asList("Hike", "Concert"), titles);
    }

    private int eventCount() {
        try (Cursor cursor = mApp.getContentResolver().query(Events.CONTENT_URI, null, null, null, null)) {
            // Counts every row of Events, across all calendars.
            return cursor.getCount();
        }
    }

    private ArrayList<Event> loadEvents(int julianDay) {
        ArrayList<Event> events = new ArrayList<>();
        // Loads a single day, as the month and week views read it.
        Event.loadEvents(mApp, events, julianDay, 1, 0, new AtomicInteger());
        return events;
    }

    private int isVisible(long calendarId) {
        try (Cursor cursor = mApp.getContentResolver().query(Calendars.CONTENT_URI, new String[] {Calendars.VISIBLE},
                Calendars._ID + "=?", new String[] {String.valueOf(calendarId)}, null)) {
            // -1 when no calendar has that id, so callers can tell a missing row from a hidden
            // one.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * The list position of the calendar's row in the accounts screen, or -1.
     */
    private static int rowOf(ListView list, long calendarId) {
        return rowOf(list, row -> row.getId() == calendarId);
    }

    /**
     * The list position of the first row of the accounts screen that matches, or -1.
     */
    private static int rowOf(ListView list, Predicate<CalendarRow> which) {
        ListAdapter rows = list.getAdapter();
        // A null adapter gives -1, so waitFor can test rows before the list has an adapter.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof CalendarRow && which.test((CalendarRow) row)) {
                return i;
            }
        }
        return -1;
    }
}
