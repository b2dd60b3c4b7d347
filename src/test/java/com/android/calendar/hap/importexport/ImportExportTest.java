/*
 * Drives the calendar's .vcs/.ics import and export end to end under Robolectric and checks what
 * lands in the calendar provider. Before each test, setUp seeds a phone calendar through
 * CalendarSeed. A file then goes in through one of three routes: to CalendarService as an import
 * request, through the shared-file screens via openShared, or out through exportCalendar, which
 * runs the export service and waits for the path it reports. Results are read back with eventsOf,
 * ordered by DTSTART. Background work is awaited by polling with waitFor, often on a notification
 * title that hasNotification looks up.
 */
package com.android.calendar.hap.importexport;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.agenda.SelectEventInfo;
import com.android.calendar.hap.textcalendar.TextCalendarActivity;
import com.android.calendar.hap.vcalendar.VCSToICSRRuleTranslator;
import com.android.calendar.testing.CalendarSeed;
import com.huawei.calendar.R;
import com.huawei.calendar.share.ImportHelper;
import com.huawei.calendar.share.ReceivedSharedEventsActivity;
import com.huawei.calendar.share.ReceivedSharedEventsPermissionActivity;
import com.huawei.calendar.share.ShareViewAllEventsActivity;
import com.huawei.calendar.share.SyncToAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Importing, exporting, receiving and handing on .vcs/.ics files, started the way the app and the
 * system start them: the import/export service with its request bundle, a shared file opened with
 * VIEW, and the event picker that a messaging app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * Two timed events, a weekly one and one whose text is quoted-printable with a soft line break,
     * and an all-day one (midnight to midnight).
     */
    private static final String EVENTS_VCS = "BEGIN:VCALENDAR\r\nVERSION:1.0\r\n"
            + "BEGIN:VEVENT\r\nSUMMARY:Team sync\r\nDTSTART:20240108T090000Z\r\nDTEND:20240108T100000Z\r\n"
            + "RRULE:W1 MO #4\r\nEND:VEVENT\r\n"
            + "BEGIN:VEVENT\r\nSUMMARY:Day off\r\nDTSTART:20240109T000000\r\nDTEND:20240110T000000\r\nEND:VEVENT\r\n"
            + "BEGIN:VEVENT\r\nSUMMARY;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Caf=C3=A9 with the =\r\n"
            + "design team\r\nDESCRIPTION;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Line one=0D=0ALine two\r\n"
            + "DTSTART:20240110T140000Z\r\nDTEND:20240110T150000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";

    /** A daily event, then an all-day one: the day of the all-day event is a date, not a time. */
    private static final String ALL_DAY_ICS = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\n"
            + "BEGIN:VEVENT\r\nSUMMARY:Holiday\r\nDTSTART;VALUE=DATE:20250415\r\nDTEND;VALUE=DATE:20250416\r\n"
            + "END:VEVENT\r\n"
            + "BEGIN:VEVENT\r\nSUMMARY:Standup\r\nDTSTART:20250416T081500Z\r\nDTEND:20250416T083000Z\r\n"
            + "RRULE:FREQ=DAILY;COUNT=5\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";

    /**
     * Epoch milliseconds used as expected DTSTART values. For all-day events the tests expect
     * midnight UTC whatever the default zone is.
     */
    private static final long APR_15_UTC = 1744675200000L;

    private static final long JAN_8_9AM_UTC = 1704704400000L;

    private static final long JAN_9_UTC = 1704758400000L;

    private static final long JAN_10_2PM_UTC = 1704895200000L;

    /**
     * One hour in milliseconds. It gives one-hour events, and it matches the P3600S duration that
     * an export writes for them.
     */
    private static final long HOUR = 3600000L;

    /**
     * Account of the calendar that CalendarSeed.setUp creates; importFile uses it as the target of
     * an import into the phone calendar.
     */
    private static final Account PHONE = new Account(CalendarSeed.ACCOUNT_NAME, CalendarSeed.ACCOUNT_TYPE);

    private Application mApp;

    /**
     * Id of the seeded phone calendar. exportCalendar exports whichever calendar this holds, so a
     * test may replace it before exporting.
     */
    private long mCalendarId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Every eventsOf lookup against the phone calendar filters on this returned id.
        mCalendarId = CalendarSeed.setUp();
        // Calendar and storage access are granted before any screen or service starts, so the
        // flows under test run with access already given.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void vcsOpenedFromAFileManagerIsSavedIntoThePhoneCalendarWithTimesRuleAndDecodedText() throws Exception {
        // The file goes through the VIEW trampoline; openShared returns the receiving screen only
        // after its parse has finished.
        Activity received = openShared(writeFile("three.vcs", EVENTS_VCS), "text/calendar");
        TextView target = received.findViewById(R.id.received_account_name_text);
        // The target name is filled in asynchronously. The wait ensures the save goes to the
        // phone's own calendar, which is where the events are looked up below.
        waitFor(() -> mApp.getString(R.string.my_calendar).contentEquals(target.getText()));
        // The save button is looked up inside the bottom button bar that holds it.
        received.findViewById(R.id.bottom_share_buttons).findViewById(R.id.btn_share_save).performClick();
        // Saving opens the main calendar screen, while the import itself goes on in the
        // background.
        assertEquals(AllInOneActivity.class.getName(), CalendarSeed.nextStartedActivity().getComponent().getClassName());
        // The notification is this import's own: a finished import of an earlier test may still post its toast.
        waitFor(() -> hasNotification(mApp.getString(R.string.importing_finish_schedules)));
        // Read only after this import's notification exists, so the latest toast belongs to this
        // import.
        assertEquals(mApp.getString(R.string.vcal_import_finished), ShadowToast.getTextOfLatestToast());

        // eventsOf sorts by DTSTART: index 0 is the weekly event, 1 the all-day one and 2 the
        // quoted-printable one.
        List<ContentValues> events = eventsOf(mCalendarId);
        assertEquals(3, events.size());
        ContentValues weekly = events.get(0);
        assertEquals("Team sync", weekly.getAsString(Events.TITLE));
        assertEquals(JAN_8_9AM_UTC, (long) weekly.getAsLong(Events.DTSTART));
        // "W1 MO #4" becomes weekly, interval 1, Mondays, count 4. The translator writes its
        // fields in this fixed order and ends with a semicolon.
        assertEquals("FREQ=WEEKLY;COUNT=4;INTERVAL=1;BYDAY=MO;", weekly.getAsString(Events.RRULE));
        assertEquals("1", events.get(1).getAsString(Events.ALL_DAY));
        // The floating all-day start is stored as midnight UTC of its date, not midnight in the
        // local zone.
        assertEquals(JAN_9_UTC, (long) events.get(1).getAsLong(Events.DTSTART));
        ContentValues coded = events.get(2);
        // The quoted-printable bytes are decoded as UTF-8, and the trailing "=" soft break joins
        // the next line with no break in the title.
        assertEquals("Café with the design team", coded.getAsString(Events.TITLE));
        // =0D=0A becomes a real CRLF inside the description.
        assertEquals("Line one\r\nLine two", coded.getAsString(Events.DESCRIPTION));
        assertEquals(JAN_10_2PM_UTC, (long) coded.getAsLong(Events.DTSTART));
        assertEquals(JAN_10_2PM_UTC + HOUR, (long) coded.getAsLong(Events.DTEND));
    }

    @Test
    public void exportedCalendarImportsBackWithTitleTimesLocationAndRule() throws Exception {
        // The rule has no COUNT or UNTIL, so the event repeats without end.
        long eventId = CalendarSeed.addEvent(mCalendarId, "Review", JAN_8_9AM_UTC, JAN_8_9AM_UTC + HOUR, false,
                "FREQ=WEEKLY;BYDAY=MO");
        ContentValues location = new ContentValues();
        location.put(Events.EVENT_LOCATION, "Room 4");
        // As called here, addEvent takes no location, so the location is added with a direct
        // provider update.
        CalendarSeed.resolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), location, null, null);
        // A second local calendar receives the re-import, so the copy is counted apart from the
        // original.
        long copyId = CalendarSeed.addCalendar("copy", CalendarContract.ACCOUNT_TYPE_LOCAL, "Copy");

        File exported = exportCalendar();
        assertTrue(exported.getName().endsWith(".vcs"));

        // The import runs in the service; the wait below polls until the single copied event
        // appears.
        importFile(exported, new Account("copy", CalendarContract.ACCOUNT_TYPE_LOCAL));
        waitFor(() -> eventsOf(copyId).size() == 1);
        ContentValues copy = eventsOf(copyId).get(0);
        assertEquals("Review", copy.getAsString(Events.TITLE));
        assertEquals("Room 4", copy.getAsString(Events.EVENT_LOCATION));
        assertEquals(JAN_8_9AM_UTC, (long) copy.getAsLong(Events.DTSTART));
        // The repeating copy is stored with a DURATION instead of an end time: one hour is P3600S.
        assertEquals("P3600S", copy.getAsString(Events.DURATION));
        // The rule comes back unchanged, with no COUNT added. That depends on the export writing
        // #0 for an endless rule, which vcsRuleWithCountZeroRepeatsForever checks.
        assertEquals("FREQ=WEEKLY;BYDAY=MO", copy.getAsString(Events.RRULE));
    }

    @Test
    public void exportedRepeatingEventCarriesItsLengthAsDuration() throws Exception {
        CalendarSeed.addEvent(mCalendarId, "Review", JAN_8_9AM_UTC, JAN_8_9AM_UTC + HOUR, false, "FREQ=WEEKLY;BYDAY=MO");
        // The raw exported text is read as UTF-8 so that its exact CRLF-delimited lines can be
        // matched.
        String text = new String(Files.readAllBytes(exportCalendar().toPath()), StandardCharsets.UTF_8);
        // Other calendars read an event's length from DURATION; DUE is the end of a task.
        assertTrue(text, text.contains("\r\nDURATION:P3600S\r\n"));
    }

    @Test
    public void exportedFileKeepsTheWholeCalendarNameAroundAnEncodedCharacter() throws Exception {
        // A colon may not stand in a file name: it is encoded, and the text after it stays.
        mCalendarId = CalendarSeed.addCalendar("trips", CalendarContract.ACCOUNT_TYPE_LOCAL, "Trips: Oslo");
        CalendarSeed.addEvent(mCalendarId, "Flight", JAN_8_9AM_UTC, JAN_8_9AM_UTC + HOUR, false, null);
        // The name is the brand string, a hyphen, then the display name with ':' written as %3A; "
        // Oslo" after the colon is kept.
        assertEquals(mApp.getString(R.string.hw_calendar) + "-Trips%3A Oslo.vcs", exportCalendar().getName());
    }

    @Test
    public void allDayEventIsStoredAtMidnightUtcAndExportedOnItsDateInEveryZone() throws Exception {
        // The .ics goes straight to the import service, into the phone calendar.
        importFile(writeFile("days.ics", ALL_DAY_ICS), PHONE);
        waitFor(() -> eventsOf(mCalendarId).size() == 2);
        ContentValues holiday = eventsOf(mCalendarId).get(0);
        assertEquals("1", holiday.getAsString(Events.ALL_DAY));
        // DTSTART;VALUE=DATE is stored as APR_15_UTC, midnight UTC of that date.
        assertEquals(APR_15_UTC, (long) holiday.getAsLong(Events.DTSTART));

        // The default zone is changed below, so it is saved here and restored in finally; later
        // tests then run in the phone zone.
        TimeZone phoneZone = TimeZone.getDefault();
        try {
            File exported = null;
            // Midnight UTC is the previous evening in New York and the same morning in Tokyo. Both
            // exports must still write the date 20250415, so the date may not be shifted by the
            // local zone.
            for (String zone : new String[] {"America/New_York", "Asia/Tokyo"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                // Each pass overwrites exported, so the Tokyo file is the one imported again
                // afterwards.
                exported = exportCalendar();
                String text = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
                assertTrue(zone, text.contains("DTSTART;VALUE=DATE:20250415\r\n"));
            }
            // Imported again, each event lands where it was: the all-day date moves no later time.
            importFile(exported, PHONE);
            // The two original events plus the two re-imported ones. Sorted by DTSTART, each copy
            // sits next to its original, so the pairs (0,1) and (2,3) must have equal starts.
            waitFor(() -> eventsOf(mCalendarId).size() == 4);
            List<ContentValues> events = eventsOf(mCalendarId);
            assertEquals(events.get(0).getAsLong(Events.DTSTART), events.get(1).getAsLong(Events.DTSTART));
            assertEquals(events.get(2).getAsLong(Events.DTSTART), events.get(3).getAsLong(Events.DTSTART));
        } finally {
            // Restores the saved zone even when an assertion above failed.
            TimeZone.setDefault(phoneZone);
        }
    }

    @Test
    public void vcsRepeatRulesBecomeICalendarRules() throws Exception {
        // parse fills the translator's state and toString renders that state as an RRULE; the same
        // instance is reused after clear.
        VCSToICSRRuleTranslator translator = new VCSToICSRRuleTranslator();
        // W2 means weekly with interval 2, on Monday and Wednesday; the trailing timestamp becomes
        // UNTIL.
        assertTrue(translator.parse("W2 MO WE 20121231T000000Z"));
        assertEquals("FREQ=WEEKLY;UNTIL=20121231T000000Z;INTERVAL=2;BYDAY=MO,WE;", translator.toString());
        // A rule with neither a count nor an end repeats twice.
        translator.clear();
        // The clear just before resets the state that the previous rule filled, so none of its
        // UNTIL, INTERVAL or BYDAY shows up here.
        assertTrue(translator.parse("D1"));
        assertEquals("FREQ=DAILY;COUNT=2;INTERVAL=1;", translator.toString());
        // An empty rule is refused with false.
        assertFalse(translator.parse(""));
    }

    @Test
    public void vcsRuleWithCountZeroRepeatsForever() throws Exception {
        // "#0" is what the export writes for a rule without end.
        VCSToICSRRuleTranslator translator = new VCSToICSRRuleTranslator();
        // #0 yields no COUNT at all, unlike a missing count, which yields COUNT=2.
        assertTrue(translator.parse("W1 MO #0"));
        assertEquals("FREQ=WEEKLY;INTERVAL=1;BYDAY=MO;", translator.toString());
    }

    @Test
    public void eachImportedEventKeepsOnlyItsOwnReminders() throws Exception {
        // %d is filled with the minutes before the start, so TRIGGER:-PT15M is a 15-minute
        // reminder.
        String alarm = "BEGIN:VALARM\r\nACTION:AUDIO\r\nTRIGGER:-PT%dM\r\nEND:VALARM\r\n";
        String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY:First\r\nDTSTART:20240108T090000Z\r\nDTEND:20240108T100000Z\r\n"
                + String.format(alarm, 15) + "END:VEVENT\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY:Second\r\nDTSTART:20240109T090000Z\r\nDTEND:20240109T100000Z\r\n"
                + String.format(alarm, 30) + "END:VEVENT\r\nEND:VCALENDAR\r\n";
        importFile(writeFile("alarms.ics", ics), PHONE);
        // Reminders are stored after their event: the import's own finish notice says all are in.
        waitFor(() -> hasNotification(mApp.getString(R.string.importing_vcard_finished_title, "alarms.ics")));

        // Index 1 is Second, the later start. Its reminders must be only its own 30 minutes, with
        // none of First's 15.
        String second = eventsOf(mCalendarId).get(1).getAsString(Events._ID);
        List<Integer> minutes = new ArrayList<>();
        // Reminders are selected by the event's _ID, passed as a bound string argument.
        try (Cursor cursor = CalendarSeed.resolver().query(Reminders.CONTENT_URI, null,
                Reminders.EVENT_ID + " = ?", new String[] {second}, null)) {
            while (cursor.moveToNext()) {
                minutes.add(cursor.getInt(cursor.getColumnIndexOrThrow(Reminders.MINUTES)));
            }
        }
        // Exactly one row is expected: a leaked 15 or a duplicated 30 would make the lists differ.
        assertEquals(List.of(30), minutes);
    }

    @Test
    public void fileThatIsNotACalendarIsRefused() throws Exception {
        // Plain text under a .txt name. The failure notification is looked for under that display
        // name.
        importFile(writeFile("notes.txt", "Shopping list\r\nmilk\r\n"), PHONE);
        String title = mApp.getString(R.string.vcal_import_failed, "notes.txt");
        waitFor(() -> hasNotification(title));
        // The failed import leaves the calendar with no events at all.
        assertEquals(0, eventsOf(mCalendarId).size());
    }

    @Test
    public void receivedFileListsItsEventsAndSavesThemIntoThePickedCalendar() throws Exception {
        // A calendar of a custom account type, which the picker lists in its custom list.
        long customId = CalendarSeed.addCalendar("custom", "com.android.huawei.custom", "Trips");
        // Same content as the first test, but sent with the text/x-vcalendar type.
        Activity received = openShared(writeFile("shared.vcs", EVENTS_VCS), "text/x-vcalendar");
        RecyclerView list = received.findViewById(R.id.shared_events_recycler_view);
        // Three rows, one for each VEVENT in EVENTS_VCS.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        TextView target = received.findViewById(R.id.received_account_name_text);
        waitFor(() -> mApp.getString(R.string.my_calendar).contentEquals(target.getText()));

        // The user picks the custom calendar in the picker and comes back.
        received.findViewById(R.id.received_account_name_layout).performClick();
        // The click starts the picker for a result; its request code is needed to deliver that
        // result back.
        ShadowActivity.IntentForResult pick = CalendarSeed.nextStartedActivityForResult();
        SyncToAccountActivity picker = Robolectric.buildActivity(SyncToAccountActivity.class, pick.intent)
                .setup().get();
        RecyclerView customList = picker.findViewById(R.id.custom_account_info_list);
        // The one row expected is the Trips calendar added above.
        waitFor(() -> customList.getAdapter().getItemCount() == 1);
        // layOut creates the row views so that the first row can be clicked.
        layOut(customList).getChildAt(0).performClick();
        // Leaving the picker with back; its result code and intent are then read from its shadow.
        picker.onBackPressed();
        // The same record says where the result goes: the activity itself started the picker (no target).
        shadowOf(received).internalCallDispatchActivityResult(null, pick.requestCode,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The target label now names the picked calendar.
        assertEquals("Trips", target.getText().toString());

        received.findViewById(R.id.bottom_share_buttons).findViewById(R.id.btn_share_save).performClick();
        // The save writes into the picked calendar's id, and the wait polls that calendar until
        // all three events are there.
        waitFor(() -> eventsOf(customId).size() == 3);
        assertEquals("Team sync", eventsOf(customId).get(0).getAsString(Events.TITLE));
    }

    @Test
    public void viewAllOfAReceivedFileListsEveryEvent() throws Exception {
        // The same two events twice: four events, of which the sheet shows three and "View all".
        String fourEvents = ALL_DAY_ICS.replace("END:VCALENDAR\r\n", "")
                + ALL_DAY_ICS.substring(ALL_DAY_ICS.indexOf("BEGIN:VEVENT"));
        Activity received = openShared(writeFile("four.ics", fourEvents), "text/calendar");
        RecyclerView list = received.findViewById(R.id.shared_events_recycler_view);
        // Four adapter items: three event rows and the "View all" row at index 3.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // Index 3 is the "View all" row; clicking it opens the full list for a result.
        layOut(list).getChildAt(3).performClick();
        Intent all = CalendarSeed.nextStartedActivityForResult().intent;
        assertEquals(ShareViewAllEventsActivity.class.getName(), all.getComponent().getClassName());
        Activity allEvents = Robolectric.buildActivity(ShareViewAllEventsActivity.class, all).setup().get();
        ListView rows = allEvents.findViewById(R.id.listholder);
        int events = 0;
        // The full list also has rows of other view types, so only rows of the normal event type
        // are counted.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            events += rows.getAdapter().getItemViewType(i) == SelectEventInfo.SELECT_EVENT_INFO_NOMAL ? 1 : 0;
        }
        assertEquals(4, events);
    }

    @Test
    public void messagingAppGetsThePickedEventAsVcsFile() throws Exception {
        // One event for the picker to list.
        CalendarSeed.addEvent(mCalendarId, "Dinner", JAN_10_2PM_UTC, JAN_10_2PM_UTC + HOUR, false, null);
        // The action a messaging app sends; request_vcs_file asks for the picked events to be
        // returned as files.
        Intent pick = new Intent("com.huawei.action.MESSAGE_EVENTS").putExtra("request_vcs_file", true);
        Activity activity = Robolectric.buildActivity(TextCalendarActivity.class, pick).setup().get();
        ListView list = activity.findViewById(R.id.listholder);
        // The adapter is set asynchronously. The count must exceed one because the list also holds
        // rows that are not selectable, and those are skipped below.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int row = 0;
        // Skips the disabled rows to reach the first selectable one, the Dinner event.
        while (!list.getAdapter().isEnabled(row)) {
            row++;
        }
        list.performItemClick(null, row, 0);
        // icon2 in the action bar's custom view confirms the selection and finishes the activity
        // with its result.
        activity.getActionBar().getCustomView().findViewById(android.R.id.icon2).performClick();

        // The result carries the files as EXTRA_STREAM URIs.
        ArrayList<Uri> files = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // The URI's last path segment is taken as the file name inside the cache directory.
        File file = new File(mApp.getCacheDir(), files.get(0).getLastPathSegment());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("BEGIN:VCALENDAR") && text.contains("Dinner"));
    }

    private void importFile(File file, Account account) {
        // The paths and display names are parallel arrays. The display name is what the finish and
        // failure notifications show, for example "notes.txt".
        Intent intent = new Intent(mApp, CalendarService.class)
                .putExtra("requestType", 1)
                .putExtra("FilePaths", new String[] {file.getAbsolutePath()})
                .putExtra("DisplayNames", new String[] {file.getName()})
                .putExtra("accountName", account);
        // The service only starts here; the import finishes later, and callers wait for its
        // result.
        startService(intent);
    }

    /** Another app opens the file; the trampoline hands it to the screen that shows it. */
    private static Activity openShared(File file, String type) {
        Uri uri = Uri.fromFile(file);
        // The permission trampoline receives the VIEW intent and starts the receiving screen; that
        // started intent is then taken and launched.
        Robolectric.buildActivity(ReceivedSharedEventsPermissionActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)).setup();
        Activity received = Robolectric.buildActivity(ReceivedSharedEventsActivity.class,
                CalendarSeed.nextStartedActivity()).setup().get();
        // Parsing runs in the background on ImportHelper's singleton, keyed by the file URI.
        // Callers therefore get a screen whose event list is ready.
        waitFor(() -> ImportHelper.getInstance().isParseFinished(uri));
        return received;
    }

    /** The calendar's share menu exports it through the service, which hands the file on. */
    private File exportCalendar() {
        // The callback fills this with the exported file's path; waitFor polls it until it is set.
        AtomicReference<String> exported = new AtomicReference<>();
        // A bare activity to start the export from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The export request names mCalendarId, so a test that sets a different id exports that
        // calendar.
        Intent request = new Intent().putExtra("requestType", 10000).putExtra("accountId", mCalendarId);
        ShareUtils.startExport(activity, request, exported::set);
        // startExport only starts the service. The started intent is taken from the shadow and
        // run; assertNotNull in startService fails if none was started.
        startService(shadowOf(mApp).getNextStartedService());
        waitFor(() -> exported.get() != null);
        // The callback hands over a path, which is turned into a File here.
        return new File(exported.get());
    }

    private static void startService(Intent intent) {
        assertNotNull(intent);
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(CalendarService.class, intent).create().startCommand(0, 1);
    }

    private File writeFile(String name, String text) throws IOException {
        // Files go into the cache directory; an existing file with the same name is overwritten.
        File file = new File(mApp.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static List<ContentValues> eventsOf(long calendarId) {
        List<ContentValues> events = new ArrayList<>();
        // Sorted by DTSTART, so tests can index events in time order.
        try (Cursor cursor = CalendarSeed.resolver().query(Events.CONTENT_URI, null, Events.CALENDAR_ID + " = ?",
                new String[] {String.valueOf(calendarId)}, Events.DTSTART)) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Every column of the row is copied, so any event field can be asserted.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                events.add(values);
            }
        }
        return events;
    }

    private boolean hasNotification(String title) {
        for (Notification notification : shadowOf(mApp.getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            // A missing title becomes the string "null" through String.valueOf, so it does not
            // match the titles looked for.
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return true;
            }
        }
        return false;
    }

    /** Lays the list out so that its rows exist as views. */
    private static RecyclerView layOut(RecyclerView list) {
        // An exact width of 1080 pixels and an unbounded height, so every row is measured and laid
        // out rather than only those in a viewport.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The height is the one just measured, so every row fits.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }
}
