/*
 * Drives AllInOneActivity under Robolectric through launcher, view and button intents, and checks
 * the outcome in the action bar title, in the fragment in R.id.main_frame, in the month list's
 * adapter, in accessibility node text, or in the Intent that CalendarSeed.nextStartedActivity
 * returns. setUp grants calendar read and write permission and seeds a calendar whose id tests add
 * events to. Each test opens the screen through launch(), which runs the activity to resumed and
 * drains the main looper, and then drives it with menu clicks or synthetic touches. Expected
 * titles are built with Utils.formatDateRange and MONTH_TITLE_FLAGS, so they follow the same
 * formatting the app's title uses rather than fixed strings. The last test runs a
 * ViewGroupTransition on a plain Activity instead.
 */
package com.android.calendar;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.day.HeaderNumberView;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.month.EventViewAdapter;
import com.android.calendar.month.MonthFragment;
import com.android.calendar.month.MonthView;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.testing.CalendarSeed;
import com.android.calendar.util.CustTime;
import com.android.calendar.year.YearByMonthFragment;
import com.android.calendar.year.YearView;
import com.huawei.transitionengine.node.ExitEnterAnimNode;
import com.huawei.transitionengine.transition.SceneTransitionBase;
import com.huawei.transitionengine.transition.ViewGroupTransition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The launcher: it opens on today's month with the day's events, goes to the year view and back
 * to a chosen month, moves between months, opens the day, event or editor an intent or a
 * button asks for, and tells a screen reader which day is today and selected.
 */
@RunWith(RobolectricTestRunner.class)
public class AllInOneActivityTest {
    /**
     * Date and year with no day of the month, so any two instants in the same month format to the
     * same title string.
     */
    private static final int MONTH_TITLE_FLAGS = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
            | DateUtils.FORMAT_NO_MONTH_DAY;

    private Application mApp;

    private long mCalendarId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Granted before seeding and before any activity starts, so permission checks made while
        // the calendar provider is read or written see them as granted.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        mCalendarId = CalendarSeed.setUp();
    }

    @Test
    public void launcherStartsOnTodaysMonthWithTheDaysEvents() {
        // Today at 10:00 local time; seconds and milliseconds keep their current values, which
        // only matters in that the event must fall on today.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        long eventId = CalendarSeed.addEvent(mCalendarId, "Team meeting", start.getTimeInMillis(),
                start.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS, false, null);

        AllInOneActivity activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // Both checks are conditions handed to waitFor rather than plain asserts, since the title
        // and list can still be unfilled when launch returns.
        waitFor(() -> monthTitle(System.currentTimeMillis()).equals(title(activity)));
        waitFor(() -> shownEventTitles(activity).contains("Team meeting"));

        // Tapping the event opens its details.
        RecyclerView list = ((MonthFragment) mainFragment(activity)).getCurrentEventView().getEventListRecyclerView();
        // Position 0 has a view holder only once the RecyclerView has laid it out, so the click
        // waits for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs main-looper work due within the next 100 ms, so whatever the click queued has run
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = CalendarSeed.nextStartedActivity();
        // The click must start EventInfoActivity with the seeded event's id as the last path
        // segment of its data URI.
        assertEquals(EventInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(eventId, ContentUris.parseId(started.getData()));
    }

    @Test
    public void screenReaderReadsTodaySelectedInTheMonthAndInTheWeekHeader() {
        AccessibilityManager accessibility = mApp.getSystemService(AccessibilityManager.class);
        // Enabled and touch exploration on, so the day views build their text as they would for a
        // screen reader.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        // Expected start of today's label: "Selected. Today. ", the date without year, then ". ";
        // startsWith ignores whatever follows.
        String today = "Selected. Today. " + DateUtils.formatDateTime(mApp, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR) + ". ";

        AllInOneActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> dayLabels(activity, MonthView.class).stream().anyMatch(label -> label.startsWith(today)));

        // The week view's header numbers must carry the same today prefix as the month grid did.
        shadowOf(activity).clickMenuItem(R.id.action_week_view);
        waitFor(() -> dayLabels(activity, HeaderNumberView.class).stream().anyMatch(label -> label.startsWith(today)));
    }

    @Test
    public void yearViewOpensTheTappedMonth() {
        AllInOneActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        shadowOf(activity).clickMenuItem(R.id.action_year_view);
        waitFor(() -> mainFragment(activity) instanceof YearByMonthFragment);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year view's title is the year number alone, so it is compared with
        // String.valueOf(year).
        waitFor(() -> String.valueOf(year).equals(title(activity)));

        YearView yearView = ((YearByMonthFragment) mainFragment(activity)).getCurrentYearView();
        // The test expects the year view's child with id 3 to be March, as the later title check
        // on 1 March shows; the tap goes to its centre.
        View march = yearView.findViewById(3);
        tap(yearView, march.getLeft() + march.getWidth() / 2f, march.getTop() + march.getHeight() / 2f);

        waitFor(() -> mainFragment(activity) instanceof MonthFragment);
        Calendar chosen = Calendar.getInstance();
        chosen.set(year, Calendar.MARCH, 1);
        // Only the month and year reach the title, so day 1 stands for any day of March.
        waitFor(() -> monthTitle(chosen.getTimeInMillis()).equals(title(activity)));
    }

    @Test
    public void swipeMovesToTheNextMonthAndTodayComesBack() {
        AllInOneActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> monthTitle(System.currentTimeMillis()).equals(title(activity)));

        View switcher = activity.findViewById(R.id.month_viewSwitcher);
        fling(switcher);
        Calendar next = Calendar.getInstance();
        // Day 1 before adding a month keeps the expected month plain; Calendar.add would otherwise
        // clamp, for example 31 January to 28 or 29 February, which is still the next month.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        waitFor(() -> monthTitle(next.getTimeInMillis()).equals(title(activity)));

        // The today action must bring the title back to the current month.
        shadowOf(activity).clickMenuItem(R.id.action_today);
        waitFor(() -> monthTitle(System.currentTimeMillis()).equals(title(activity)));
    }

    @Test
    public void timeUriOpensThatMonth() {
        Calendar day = Calendar.getInstance();
        // Month index JULY; the seconds and milliseconds left from now do not change the month
        // title.
        day.set(2021, Calendar.JULY, 14, 12, 0);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.android.calendar/time/" + day.getTimeInMillis()));

        AllInOneActivity activity = launch(intent);

        waitFor(() -> monthTitle(day.getTimeInMillis()).equals(title(activity)));
    }

    @Test
    public void eventUriOpensTheEventDetails() {
        // Begin and end are 3,600,000 ms, one hour, apart.
        long eventId = CalendarSeed.addEvent(mCalendarId, "Dentist", 1700000000000L,
                1700003600000L, false, null);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId));
        // The beginTime extra must be carried onto the intent of the details screen the activity
        // starts.
        intent.putExtra("beginTime", 1700000000000L);
        intent.putExtra("endTime", 1700003600000L);

        AllInOneActivity activity = launch(intent);

        // No input is sent: the event URI alone must make the activity start the details screen.
        Intent started = CalendarSeed.nextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(eventId, ContentUris.parseId(started.getData()));
        assertEquals(1700000000000L, started.getLongExtra("beginTime", 0L));
    }

    @Test
    public void addButtonOpensTheEditorAtTheNextHalfHour() {
        AllInOneActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        activity.findViewById(R.id.add_event_button).performClick();

        Intent started = CalendarSeed.nextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), started.getComponent().getClassName());
        CustTime begin = new CustTime();
        begin.set(started.getLongExtra("beginTime", 0L));
        // The start must sit on a whole half hour and lie within (-1 minute, 30 minutes] of now.
        // Example: clicked at 10:07, the editor should begin at 10:30, a wait of 23 minutes; the
        // minute of slack below zero covers a click at 10:30:00 checked a moment later.
        assertEquals(0, begin.getSecond());
        assertTrue(begin.getMinute() == 0 || begin.getMinute() == 30);
        long wait = begin.toMillis(false) - System.currentTimeMillis();
        assertTrue(wait > -DateUtils.MINUTE_IN_MILLIS && wait <= 30 * DateUtils.MINUTE_IN_MILLIS);
    }

    @Test
    public void renamedViewTransitionCapturesTheViewsOfItsNewName() {
        // A plain Activity hosts the scene root, so no calendar code runs in this test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout sceneRoot = new FrameLayout(activity);
        View startView = new FrameLayout(activity);
        sceneRoot.addView(startView);
        activity.setContentView(sceneRoot);
        List<SceneTransitionBase.Status> steps = new ArrayList<>();
        // Created under the name "month" and renamed "day"; the listener records each status it is
        // told of.
        ViewGroupTransition transition = new ViewGroupTransition("month").setName("day")
                .addEnterAnimNode(ExitEnterAnimNode.create())
                .addListener((status, from, to) -> steps.add(status));

        transition.go(sceneRoot, startView, new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();

        // After the looper drains, exactly one status, ON_CAPTURE_END_ENTER, must have been
        // reported.
        assertEquals(List.of(SceneTransitionBase.Status.ON_CAPTURE_END_ENTER), steps);
    }

    private static AllInOneActivity launch(Intent intent) {
        ActivityController<AllInOneActivity> controller = Robolectric.buildActivity(AllInOneActivity.class, intent);
        // setup runs create, start, post-create, resume and visible; idle then runs the work those
        // posted to the main looper.
        AllInOneActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static android.app.Fragment mainFragment(AllInOneActivity activity) {
        // The activity uses the framework android.app.Fragment manager, not the androidx one.
        return activity.getFragmentManager().findFragmentById(R.id.main_frame);
    }

    private static String title(AllInOneActivity activity) {
        CharSequence title = activity.getActionBar().getTitle();
        // A null title becomes "" so the equals checks inside waitFor never throw.
        return title == null ? "" : title.toString();
    }

    private String monthTitle(long millis) {
        // Start and end are the same instant, so the range formats as that single month.
        return Utils.formatDateRange(mApp, millis, millis, MONTH_TITLE_FLAGS);
    }

    /**
     * The titles of the events the month view's list holds.
     */
    private static List<String> shownEventTitles(AllInOneActivity activity) {
        List<String> titles = new ArrayList<>();
        EventViewAdapter adapter = (EventViewAdapter) ((MonthFragment) mainFragment(activity))
                .getCurrentEventView().getEventListRecyclerView().getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only SimpleEvent items contribute; positions whose sub event is empty or of another
            // type are skipped.
            adapter.getSubEventAtPosition(i).filter(event -> event instanceof SimpleEvent)
                    .ifPresent(event -> titles.add(((SimpleEvent) event).getTitle()));
        }
        return titles;
    }

    /**
     * What a screen reader reads for the days the shown views of the type draw.
     */
    private static List<String> dayLabels(AllInOneActivity activity, Class<? extends View> type) {
        List<String> labels = new ArrayList<>();
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // Breadth-first walk: children are appended to the same list while it is read, and the
        // loop bound is re-read each pass, so every descendant of the decor view is visited.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
            AccessibilityNodeProvider days = view.getAccessibilityNodeProvider();
            // Only shown views of the asked type that have a node provider are read.
            if (type.isInstance(view) && view.isShown() && days != null) {
                // The days are laid out for the reader as the view draws them.
                view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888)));
                // Virtual ids are read from 0 upward until a node whose text is a single space,
                // which ends the day list.
                for (int id = 0; !" ".contentEquals(days.createAccessibilityNodeInfo(id).getText()); id++) {
                    labels.add(days.createAccessibilityNodeInfo(id).getText().toString());
                }
            }
        }
        return labels;
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, then the looper runs the click that follows.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A quick right-to-left swipe across the view.
     */
    private static void fling(View view) {
        float y = view.getHeight() / 2f;
        // From 80% to 20% of the width at mid height. Example: width 1000 gives moves at 650, 500,
        // 350 and 200 every 10 ms, and the up at 200 after 50 ms, 600 px in 50 ms.
        float fromX = view.getWidth() * 0.8f;
        float toX = view.getWidth() * 0.2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            float x = fromX + (toX - fromX) * i / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
