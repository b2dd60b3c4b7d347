/*
 * Tests the week view of the main activity under Robolectric: taps that open events, a swipe to
 * the next week, drags that save a new time, and the talkback buckets for an event late in the
 * day. Setup fixes a day and computes the Julian day of the first column of its week from the
 * first-day-of-week setting, and at, utcMidnight and columnX all count days from that column.
 * Touches are dispatched to the view switcher and the main looper is idled after each one, so
 * gesture timeouts and posted work run before the next step. Results are read back as started
 * activities, the action-bar title or provider rows.
 */
package com.android.calendar.day;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarController;
import com.android.calendar.DayFragment;
import com.android.calendar.DayView;
import com.android.calendar.Event;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.testing.CalendarSeed;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.TalkbackUtils;
import com.huawei.calendar.talkback.DayViewTimeIntervalModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The week view opened from the launcher: its events lie in their day columns and open on a tap,
 * a swipe shows the next week, and an event dragged to another hour is saved with its new time;
 * a dragged instance of a repeating event moves alone when the user chooses so.
 */
@RunWith(RobolectricTestRunner.class)
public class DayViewTest {
    /**
     * Formats the action-bar title as month and year with no day, as the swipe test expects for a
     * week's range.
     */
    private static final int TITLE_FLAGS = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
            | DateUtils.FORMAT_NO_MONTH_DAY;

    private Application mApp;

    private long mCalendarId;

    /**
     * A Sunday; whatever day the week starts on, the following week ends in another month.
     */
    private final Calendar mDay = Calendar.getInstance();

    private int mWeekStart;

    private AllInOneActivity mActivity;

    private DayView mDayView;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        mCalendarId = CalendarSeed.setUp();
        mDay.clear();
        // Noon avoids any daylight-saving edge at midnight when the day is turned into a Julian
        // day.
        mDay.set(2021, Calendar.JULY, 25, 12, 0);
        CustTime day = new CustTime(Utils.getTimeZone(mApp, null));
        day.set(mDay.getTimeInMillis());
        // Days from the week's first column back to mDay; with getWeekDay 0 and a first day of 2,
        // (0+1-2+7)%7 is 6, so the week starts six days earlier.
        int offset = (day.getWeekDay() + 1 - Utils.getFirstDayOfWeek(mApp) + 7) % 7;
        // Julian day of the first column; every day index in this test counts from it.
        mWeekStart = day.getJulianDay() - offset;
    }

    @Test
    public void weekViewShowsEventsInTheirDayColumns() {
        // Both events are timed and placed in different columns, at different hours.
        long standup = CalendarSeed.addEvent(mCalendarId, "Standup", at(1, 9, 0), at(1, 10, 0), false, null);
        long review = CalendarSeed.addEvent(mCalendarId, "Review", at(3, 10, 0), at(3, 11, 0), false, null);
        long trip = addTripAndOpenWeekView();

        // Each tap hits the middle of the column, at a minute inside the event's hour.
        tap(columnX(1), mDayView.getViewSwitcherPositionYFromMinute(9 * 60 + 15));
        assertOpened(standup);
        tap(columnX(3), mDayView.getViewSwitcherPositionYFromMinute(10 * 60 + 30));
        assertOpened(review);
        // Half of the first cell's height lies in the all-day row, where the trip is drawn.
        tap(columnX(2), mDayView.getFirstCellHeight() / 2f);
        assertOpened(trip);
        tap(columnX(2), mDayView.getViewSwitcherPositionYFromMinute(9 * 60 + 15));
        // Day 2 at 9:15 has no timed event, so the tap must start no activity.
        assertNull(CalendarSeed.nextStartedActivity());
    }

    @Test
    public void swipeShowsTheNextWeek() {
        openWeekView();
        View switcher = mActivity.findViewById(R.id.switcher);
        float y = switcher.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float width = switcher.getWidth();
        // The finger goes from 80% of the width to 20% in steps of 15%, a leftward swipe that
        // pages forward.
        dispatch(switcher, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.8f, y, 0));
        for (int i = 1; i <= 4; i++) {
            dispatch(switcher, MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    width * (0.8f - 0.15f * i), y, 0));
        }
        dispatch(switcher, MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, width * 0.2f, y, 0));

        // The next week spans day indexes 7 to 13; the title must become that range.
        String title = Utils.formatDateRange(mApp, at(7, 0, 0), at(13, 0, 0), TITLE_FLAGS);
        waitFor(() -> title.equals(String.valueOf(mActivity.getActionBar().getTitle())));
    }

    @Test
    public void draggingAnEventToAnotherHourSavesItsNewTime() {
        long standup = CalendarSeed.addEvent(mCalendarId, "Standup", at(1, 9, 0), at(1, 10, 0), false, null);
        addTripAndOpenWeekView();

        // Lands on 11:15 after the drag, two hours later.
        dragTwoHoursDown(1, 9 * 60 + 15);
        // A tap beside the moved event ends the edit and saves it.
        tap(columnX(5), mDayView.getViewSwitcherPositionYFromMinute(9 * 60 + 15));

        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, standup);
        // The one-hour length is kept: the event now runs from 11:00 to 12:00.
        waitFor(() -> at(1, 11, 0) == column(uri, Events.DTSTART) && at(1, 12, 0) == column(uri, Events.DTEND));
    }

    @Test
    public void draggedRepeatingInstanceMovesAloneWhenChosen() {
        // A daily series that starts a week before the shown week, so day 1 holds one of its
        // instances at 9:00.
        long daily = CalendarSeed.addEvent(mCalendarId, "Daily", at(-7, 9, 0), at(-7, 10, 0), false, "FREQ=DAILY");
        addTripAndOpenWeekView();

        dragTwoHoursDown(1, 9 * 60 + 15);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the dialog chooses to move only this instance.
        shadowOf(dialog).clickOnItem(0);

        // A single event holds the instance's new time, the series skips the instance and keeps its start.
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, daily);
        // One non-repeating event starts at the new time, and the series row has gained an EXDATE.
        waitFor(() -> count(Events.DTSTART + "=? AND " + Events.RRULE + " IS NULL", at(1, 11, 0)) == 1
                && count(Events._ID + "=? AND " + Events.EXDATE + " IS NOT NULL", daily) == 1);
        assertEquals(at(-7, 9, 0), column(uri, Events.DTSTART));
    }

    @Test
    public void eventLateInTheLastHourIsReadInThatHourOfItsOwnDay() {
        // Cells of 100 px an hour; the event starts at 23:45, nearer to the next day's midnight.
        Map<Integer, ArrayList<DayViewTimeIntervalModel>> day = TalkbackUtils.init24HoursTalkbackDatas();
        // With 100 px an hour, a top of 2375 is 23.75 hours, that is 23:45; the bottom at 2475
        // runs past midnight.
        TalkbackUtils.addEventsToTalkbackDatas(100, Event.newInstance(), new Rect(0, 2375, 50, 2475), day);
        Map<Integer, List<DayViewTimeIntervalModel>> week = TalkbackUtils.initSevenDayTalkbackDatas();
        TalkbackUtils.addEventsToWeekTalkbackDatas(2, 100, Event.newInstance(), new Rect(0, 2375, 50, 2475), week);

        assertEquals(1, day.get(23).size());
        // Week keys are day*24 + hour, so day 2 at hour 23 is key 71; key 72, the next day's first
        // hour, must stay empty.
        assertEquals(1, week.get(2 * 24 + 23).size());
        assertEquals(0, week.get(3 * 24).size());
    }

    /**
     * Long-presses the event at a minute of a day, drags it two hours down and releases it.
     */
    private void dragTwoHoursDown(int dayIndex, int minute) {
        View switcher = mActivity.findViewById(R.id.switcher);
        float x = columnX(dayIndex);
        float y = mDayView.getViewSwitcherPositionYFromMinute(minute);
        // Two cell heights are two hours on the grid.
        float twoHours = 2 * mDayView.getCellHeight();
        long down = SystemClock.uptimeMillis();
        dispatch(switcher, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the press past the long-press timeout, so the event is picked up for dragging and
        // the move is not taken as a scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long time = SystemClock.uptimeMillis();
        for (int i = 1; i <= 8; i++) {
            // Eight moves of a quarter of an hour each, 15 minutes a step, end two hours below the
            // start.
            dispatch(switcher, MotionEvent.obtain(down, time + i * 20, MotionEvent.ACTION_MOVE, x,
                    y + twoHours * i / 8, 0));
        }
        dispatch(switcher, MotionEvent.obtain(down, time + 200, MotionEvent.ACTION_UP, x, y + twoHours, 0));
    }

    /**
     * Adds an all-day event and opens the week view; its all-day row shows once the events are
     * loaded.
     */
    private long addTripAndOpenWeekView() {
        long trip = CalendarSeed.addEvent(mCalendarId, "Trip", utcMidnight(2), utcMidnight(3), true, null);
        openWeekView();
        // A positive first-cell height shows that the all-day row was laid out after the events
        // loaded.
        waitFor(() -> mDayView.getFirstCellHeight() > 0);
        return trip;
    }

    /**
     * Opens the launcher at the chosen day; it comes back on the view used last, the week view.
     */
    private void openWeekView() {
        // The launcher opens on the saved start view, so writing WEEK first makes the next start
        // show the week view.
        Utils.setSharedPreference(mApp, GeneralPreferences.KEY_START_VIEW, CalendarController.ViewType.WEEK);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.android.calendar/time/" + mDay.getTimeInMillis()));
        mActivity = Robolectric.buildActivity(AllInOneActivity.class, intent).setup().get();
        // The fragment and its view appear asynchronously; a width above zero means it has been
        // laid out, so positions can be computed.
        waitFor(() -> weekView() != null && weekView().getWidth() > 0);
        mDayView = weekView();
    }

    private DayView weekView() {
        android.app.Fragment fragment = mActivity.getFragmentManager().findFragmentById(R.id.main_frame);
        // Gives null until a DayFragment occupies the main frame.
        return fragment instanceof DayFragment ? ((DayFragment) fragment).getCurrentDayView() : null;
    }

    /**
     * Local time on a day of the shown week.
     */
    private long at(int dayIndex, int hour, int minute) {
        // Works in the app's time zone, so day boundaries agree with the view's columns; negative
        // day indexes fall before the week.
        CustTime time = new CustTime(Utils.getTimeZone(mApp, null));
        time.setJulianDay(mWeekStart + dayIndex);
        time.setHour(hour);
        time.setMinute(minute);
        time.setMillsecond(0);
        return time.toMillis(false);
    }

    private long utcMidnight(int dayIndex) {
        // The start of a UTC day, the form in which all-day events are stored.
        CustTime time = new CustTime("UTC");
        time.setJulianDay(mWeekStart + dayIndex);
        time.setMillsecond(0);
        return time.toMillis(false);
    }

    private float columnX(int dayIndex) {
        // The column runs from the left edge of its day to that of the next day; the midpoint lies
        // well inside it.
        int left = mDayView.computeEditEventDayLeftByLeft(mWeekStart + dayIndex);
        int right = mDayView.computeEditEventDayLeftByLeft(mWeekStart + dayIndex + 1);
        return (left + right) / 2f;
    }

    private void assertOpened(long eventId) {
        Intent started = CalendarSeed.nextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), started.getComponent().getClassName());
        // The started activity's data URI ends in the event id.
        assertEquals(eventId, ContentUris.parseId(started.getData()));
    }

    private void tap(float x, float y) {
        View switcher = mActivity.findViewById(R.id.switcher);
        long down = SystemClock.uptimeMillis();
        dispatch(switcher, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        dispatch(switcher, MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the next tap count as a tap of its own, not as the second one of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch; idling then runs whatever the gesture posted.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long column(Uri uri, String column) {
        try (Cursor cursor = CalendarSeed.resolver().query(uri, new String[] {column}, null, null, null)) {
            // Gives -1 when the row or the cursor is missing, which no real time in these tests
            // can equal.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        }
    }

    private int count(String selection, long arg) {
        try (Cursor cursor = CalendarSeed.resolver().query(Events.CONTENT_URI, new String[] {Events._ID},
                selection, new String[] {String.valueOf(arg)}, null)) {
            // A null cursor counts as no rows.
            return cursor == null ? 0 : cursor.getCount();
        }
    }
}
