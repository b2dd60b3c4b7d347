/*
 * Drives the calendar's event details screen (EventInfoActivity) and event editor
 * (EditEventActivity) under Robolectric, against events seeded through CalendarSeed into the
 * shared calendar provider. Each test builds its activity from an intent with an event URI and
 * optional beginTime/endTime extras, then polls with waitFor until the asynchronously loaded
 * screen or provider shows the expected state. Provider rows are read back through rows(), which
 * copies cursor rows into ContentValues. The weather tests bind a fake weather service
 * (WeatherApp) and a fake city lookup provider (WeatherAppCities), which pass forecast,
 * coordinates and city id between the details screen and the asserts.
 */
package com.android.calendar.event;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.map.EncryptUtil;
import com.android.calendar.testing.CalendarSeed;
import com.huawei.android.totemweather.aidl.IRequestCallBack;
import com.huawei.android.totemweather.aidl.IRequestCityWeather;
import com.huawei.android.totemweather.aidl.RequestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /**
     * Every seeded or requested event lasts one hour, so each end time is its start plus HOUR.
     */
    private static final long HOUR = DateUtils.HOUR_IN_MILLIS;

    /**
     * The Robolectric application; setUp grants it calendar and contact permissions before any
     * activity is built.
     */
    private Application mApp;

    /**
     * Calendar id returned by CalendarSeed.setUp, which every CalendarSeed.addEvent call files its
     * event under.
     */
    private long mCalendarId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Permissions are granted before CalendarSeed.setUp so that seeding and the screens' own
        // provider queries run with read and write access.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS);
        mCalendarId = CalendarSeed.setUp();
    }

    @Test
    public void detailsOfSeededEventShowTitleTimeAndAttendee() throws Exception {
        long eventId = CalendarSeed.addEvent(mCalendarId, "Team sync", START, START + HOUR, false, null);
        ContentValues hasAttendees = new ContentValues();
        // The event row is marked as carrying attendee data before the attendee row, linked by
        // EVENT_ID, is inserted.
        hasAttendees.put(Events.HAS_ATTENDEE_DATA, 1);
        CalendarSeed.resolver().update(eventUri(eventId), hasAttendees, null, null);
        ContentValues attendee = new ContentValues();
        attendee.put(Attendees.EVENT_ID, eventId);
        attendee.put(Attendees.ATTENDEE_NAME, "Ann Lee");
        attendee.put(Attendees.ATTENDEE_EMAIL, "ann@example.com");
        attendee.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ATTENDEE);
        attendee.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_ACCEPTED);
        CalendarSeed.resolver().insert(Attendees.CONTENT_URI, attendee);

        // beginTime and endTime name the instance to show; here they equal the event's own
        // one-hour span.
        Intent view = new Intent(Intent.ACTION_VIEW, eventUri(eventId))
                .putExtra("beginTime", START).putExtra("endTime", START + HOUR);
        Activity activity = Robolectric.buildActivity(EventInfoActivity.class, view).setup().get();

        waitFor(() -> "Team sync".contentEquals(textOf(activity, R.id.title)));
        String when = textOf(activity, R.id.when_datetime).toString();
        // The date and the time range are checked as substrings because when_datetime joins both,
        // and formatting them with the same context keeps locale and time zone equal to the
        // screen's.
        assertTrue(when, when.contains(DateUtils.formatDateTime(mApp, START, DateUtils.FORMAT_SHOW_DATE)));
        assertTrue(when, when.contains(DateUtils.formatDateRange(mApp, START, START + HOUR,
                DateUtils.FORMAT_SHOW_TIME)));
        waitFor(() -> textOf(activity, R.id.attendees_summary).toString().contains("Ann Lee"));
        assertTrue(textOf(activity, R.id.attendees_summary).toString().contains("Accepted"));
    }

    @Test
    public void newEventSavedFromEditorLandsWithReminderAndAttendee() throws Exception {
        // The user's default reminder for timed events, and a work calendar as default calendar: the
        // phone's own calendar keeps no guests.
        CalendarSeed.addCalendar("me@example.com", CalendarContract.ACCOUNT_TYPE_LOCAL, "Work");
        // Default reminder "10" is expected to become one Reminders row of 10 minutes, and the
        // default calendar key points at the "Work" calendar added above.
        mApp.getSharedPreferences("com.android.calendar_preferences", Context.MODE_PRIVATE).edit()
                .putString("preferences_default_reminder", "10")
                .putString("preference_defaultCalendar", "me@example.com").commit();
        Intent create = new Intent(Intent.ACTION_INSERT).setClass(mApp, EditEventActivity.class)
                .putExtra("beginTime", START).putExtra("endTime", START + HOUR);
        Activity activity = Robolectric.buildActivity(EditEventActivity.class, create).setup().get();
        // The editor picks its calendar after an asynchronous load, so the test waits until the
        // button shows "Work" before typing.
        waitFor(() -> "Work".contentEquals(textOf(activity, R.id.calendars_button)));

        ((TextView) activity.findViewById(R.id.title)).setText("Dentist");
        TextView guests = activity.findViewById(R.id.attendees);
        // The guests field takes focus before an input connection is opened on it, as a keyboard
        // would.
        guests.requestFocus();
        InputConnection keyboard = guests.onCreateInputConnection(new EditorInfo());
        keyboard.commitText("bob@example.org, not-an-address,", 1);
        assertEquals(mApp.getString(R.string.attendee_invalid_address, "not-an-address"),
                ShadowToast.getTextOfLatestToast());
        // The name-and-address form is reduced to the bare address, so two attendees are expected
        // in typing order: bob, then ann.
        keyboard.commitText(" Ann Lee <ann@example.com>,", 1);
        // The click on android.R.id.icon2 saves: the next wait expects the new row and the final
        // assert expects the editor to finish.
        activity.findViewById(android.R.id.icon2).performClick();

        // Saving is asynchronous, so the test polls until exactly one event titled "Dentist"
        // exists.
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
        // second = START + 86,400,000 ms, the 10:00 UTC instance on 2024-03-06, which is the one
        // the editor is opened on.
        long second = START + DateUtils.DAY_IN_MILLIS;
        // The details screen opens the editor on the instance, for "this event only".
        Intent edit = new Intent(Intent.ACTION_EDIT, eventUri(seriesId)).setClass(mApp, EditEventActivity.class)
                .putExtra("beginTime", second).putExtra("endTime", second + HOUR)
                .putExtra("editMode", true).putExtra("modefy_type", 1);
        // editMode and modefy_type are read by the editor together with beginTime to pick the
        // instance being edited.
        Activity activity = Robolectric.buildActivity(EditEventActivity.class, edit).setup().get();
        waitFor(() -> "Standup".contentEquals(textOf(activity, R.id.title)));

        ((TextView) activity.findViewById(R.id.title)).setText("Standup, moved");
        activity.findViewById(android.R.id.icon2).performClick();

        waitFor(() -> rows(Events.CONTENT_URI, Events.TITLE + "=?", "Standup, moved").size() == 1);
        ContentValues exception = rows(Events.CONTENT_URI, Events.TITLE + "=?", "Standup, moved").get(0);
        // The saved row is an exception: ORIGINAL_INSTANCE_TIME and DTSTART both equal the edited
        // instance's start, and it has no RRULE of its own.
        assertEquals(second, (long) exception.getAsLong(Events.ORIGINAL_INSTANCE_TIME));
        assertEquals(second, (long) exception.getAsLong(Events.DTSTART));
        assertNull(exception.getAsString(Events.RRULE));
        // The series keeps its title and rule, and no longer shows the edited day.
        waitFor(() -> rows(eventUri(seriesId), null).get(0).getAsString(Events.EXDATE) != null);
        ContentValues series = rows(eventUri(seriesId), null).get(0);
        assertEquals("Standup", series.getAsString(Events.TITLE));
        assertEquals("FREQ=DAILY;COUNT=5", series.getAsString(Events.RRULE));
        // EXDATE is the UTC basic form of second: 2024-03-06 10:00:00 UTC gives
        // "20240306T100000Z".
        assertEquals("20240306T100000Z", series.getAsString(Events.EXDATE));
    }

    @Test
    public void deletingOnlyThisInstanceFromDetailsExcludesItFromTheSeries() throws Exception {
        long seriesId = CalendarSeed.addEvent(mCalendarId, "Standup", START, START + HOUR, false,
                "FREQ=DAILY;COUNT=5");
        // third = START + 2 days, the 2024-03-07 10:00 UTC instance, which the details screen
        // opens on.
        long third = START + 2 * DateUtils.DAY_IN_MILLIS;
        Intent view = new Intent(Intent.ACTION_VIEW, eventUri(seriesId))
                .putExtra("beginTime", third).putExtra("endTime", third + HOUR);
        Activity activity = Robolectric.buildActivity(EventInfoActivity.class, view).setup().get();
        // A non-empty repeat line shows the recurring event is loaded, so the delete menu acts on
        // a series instance.
        waitFor(() -> textOf(activity, R.id.when_repeat).length() > 0);

        // Delete, keeping the dialog's first choice: "Only this event".
        assertTrue(shadowOf(activity).clickMenuItem(R.id.info_action_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> rows(eventUri(seriesId), null).get(0).getAsString(Events.EXDATE) != null);
        ContentValues series = rows(eventUri(seriesId), null).get(0);
        // Deleting one instance adds it to EXDATE: 2024-03-07 10:00 UTC becomes
        // "20240307T100000Z", while RRULE is kept unchanged.
        assertEquals("20240307T100000Z", series.getAsString(Events.EXDATE));
        assertEquals("FREQ=DAILY;COUNT=5", series.getAsString(Events.RRULE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailsOfHikeAtPickedPlaceShowItsDaysWeatherAndOpenTheWeatherApp() throws Exception {
        WeatherApp weatherApp = new WeatherApp();
        // Registers WeatherAppCities under the weather app's provider authority so the city code
        // in the forecast can be turned into a city id.
        Robolectric.setupContentProvider(WeatherAppCities.class, "com.huawei.android.weather");
        long eventId = addHikeAtPickedPlaceWithWeatherShown(weatherApp);

        ActivityController<EventInfoActivity> details = Robolectric.buildActivity(EventInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, eventUri(eventId))).setup();
        Activity activity = details.get();

        waitFor(() -> textOf(activity, R.id.weather_info).length() > 0);
        // The hike is tomorrow, so the day_index 1 entry (Rain, 14 high, 8 low, unit °C) is the
        // one shown, not today's Sunny entry.
        assertEquals("Rain 14°C / 8°C", textOf(activity, R.id.weather_info).toString());
        // The coordinates reach the weather service decrypted: 47.25 and 11.5 are what the helper
        // stored encrypted in the event.
        assertEquals(47.25, weatherApp.mRequest.getLatitude(), 0);
        assertEquals(11.5, weatherApp.mRequest.getLongitude(), 0);
        activity.findViewById(R.id.weather_info).performClick();
        Intent opened = CalendarSeed.nextStartedActivity();
        assertEquals("com.huawei.android.totemweather.action.START_HOME", opened.getAction());
        // 42 comes from the forecast's city_code "C42", which WeatherAppCities.call maps to city
        // id 42.
        assertEquals(42L, opened.getLongExtra("goto_cityId", 0));
        // Leaving the details takes the screen's callback back from the weather app.
        activity.onBackPressed();
        details.pause().stop().destroy();
        // mCallBack becomes null only if unregisterCallBack receives the same package name the
        // screen registered with.
        assertNull(weatherApp.mCallBack);
    }

    @Test
    public void weatherOfHikeIsHiddenWhenTheWeatherAppSendsAForecastWithoutItsCity() throws Exception {
        WeatherApp weatherApp = new WeatherApp();
        long eventId = addHikeAtPickedPlaceWithWeatherShown(weatherApp);
        Activity activity = Robolectric.buildActivity(EventInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, eventUri(eventId))).setup().get();
        waitFor(() -> textOf(activity, R.id.weather_info).length() > 0);

        // The next forecast lacks its city: the old one is gone, so the line must not stay.
        weatherApp.mCallBack.onRequestResult("{\"temp_unit\":\"°C\",\"weather\":[{\"weather_native_des\":"
                + "\"Sunny\",\"curr_hightemp\":21,\"curr_lowtemp\":9,\"day_index\":1}]}", null);
        // The forecast without cityinfo must hide the weather line, so the test waits for GONE
        // rather than a text change.
        waitFor(() -> activity.findViewById(R.id.weather_info).getVisibility() == View.GONE);
    }

    @Test
    public void leavingDetailsAfterTheWeatherAppRefusedBindingDoesNotCrash() {
        // The map feature package is installed as in the hike helper, while every bindService call
        // now throws SecurityException.
        installPackage("com.huawei.featurelayer.sharedfeature.map");
        shadowOf(mApp).setThrowInBindService(new SecurityException("not allowed"));
        // As on a device: a connection that was never bound can't be unbound.
        shadowOf(mApp).setUnbindServiceShouldThrowIllegalArgument(true);
        long eventId = CalendarSeed.addEvent(mCalendarId, "Hike", START, START + HOUR, false, null);
        ActivityController<EventInfoActivity> details = Robolectric.buildActivity(EventInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, eventUri(eventId))).setup();
        // Waiting for the title ensures the screen has loaded and any binding attempt has happened
        // before the activity is destroyed.
        waitFor(() -> "Hike".contentEquals(textOf(details.get(), R.id.title)));
        details.pause().stop().destroy();
        // The activity reaching destroyed shows that tearing down with a never-bound connection
        // threw nothing out of onDestroy.
        assertTrue(details.get().isDestroyed());
    }

    @Test
    public void meetingLinkInStandupsPlaceOpensTheMeetingOnlyDuringIt() throws Exception {
        installPackage("com.huawei.works");
        // today is ten minutes in the past, so an hour-long instance starting then is in progress
        // now.
        long today = System.currentTimeMillis() - 10 * DateUtils.MINUTE_IN_MILLIS;
        // Five daily instances from three days before today make today's instance the fourth and
        // keep two earlier ones in the series.
        long firstDay = today - 3 * DateUtils.DAY_IN_MILLIS;
        long seriesId = CalendarSeed.addEvent(mCalendarId, "Standup", firstDay, firstDay + HOUR, false,
                "FREQ=DAILY;COUNT=5");
        ContentValues place = new ContentValues();
        place.put(Events.EVENT_LOCATION, "Room 4, https://wemeeting.example/te/123456");
        CalendarSeed.resolver().update(eventUri(seriesId), place, null, null);

        // Today's instance runs from ten minutes ago to fifty minutes from now, so the link opens
        // in the meeting app's package.
        Intent opened = tapLinkInPlace(seriesId, today);
        assertEquals("com.huawei.works", opened.getPackage());
        assertEquals("https://wemeeting.example/te/123456", opened.getDataString());
        // Two days ago the meeting had ended: its link opens nothing.
        assertNull(tapLinkInPlace(seriesId, today - 2 * DateUtils.DAY_IN_MILLIS));
    }

    /**
     * Opens the details of the event's instance that starts at begin, taps the link in its place
     * and returns the activity that the tap started, or null.
     */
    /**
     * Tomorrow's hike at a place picked on the map, with the weather shown and the weather app
     * bound to the given service; returns the event's id.
     */
    private long addHikeAtPickedPlaceWithWeatherShown(WeatherApp weatherApp) throws Exception {
        // Installs the map feature package and switches on the three weather preferences before
        // the details screen reads them.
        installPackage("com.huawei.featurelayer.sharedfeature.map");
        Utils.setSharedPreference(mApp, "user_allow_show_weather_info", true);
        Utils.setSharedPreference(mApp, "checkbox_state_for_show_weather_info", true);
        Utils.setSharedPreference(mApp, "first_display", false);
        // Any bindService to the weather app's service component is answered with the given fake,
        // so the screen talks to weatherApp.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(
                "com.huawei.android.totemweather", "com.huawei.android.totemweather.aidl.WeatherAidlService"), weatherApp);
        // The hike starts one day from now, which selects the forecast entry with day_index 1.
        long tomorrow = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
        long eventId = CalendarSeed.addEvent(mCalendarId, "Hike", tomorrow, tomorrow + HOUR, false, null);
        // The place as the location picker leaves it in the event.
        ContentValues place = new ContentValues();
        place.put(Events.EVENT_LOCATION, "Eagle Peak");
        // Latitude and longitude are stored through EncryptUtil.encryptAES in extra columns, as
        // the location picker leaves them.
        place.put("location_latitude", EncryptUtil.encryptAES("47.25"));
        place.put("location_longitude", EncryptUtil.encryptAES("11.5"));
        CalendarSeed.resolver().update(eventUri(eventId), place, null, null);
        return eventId;
    }

    private static Intent tapLinkInPlace(long eventId, long begin) {
        Intent view = new Intent(Intent.ACTION_VIEW, eventUri(eventId))
                .putExtra("beginTime", begin).putExtra("endTime", begin + HOUR);
        Activity activity = Robolectric.buildActivity(EventInfoActivity.class, view).setup().get();
        TextView where = activity.findViewById(R.id.where);
        // The where line is linkified after the event loads, so the test waits until its text is
        // Spanned and holds at least one ClickableSpan.
        waitFor(() -> where.getText() instanceof Spanned
                && ((Spanned) where.getText()).getSpans(0, where.length(), ClickableSpan.class).length > 0);
        ((Spanned) where.getText()).getSpans(0, where.length(), ClickableSpan.class)[0].onClick(where);
        // Returns the next started activity intent, or null when the tap started nothing.
        return CalendarSeed.nextStartedActivity();
    }

    private void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A version code is set so the installed package looks like a real one to version queries.
        info.setLongVersionCode(1);
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /**
     * The weather app's weather service as the test plays it: a forecast of today and tomorrow
     * for any place. It takes a callback back only from the package that registered it.
     */
    private static class WeatherApp extends IRequestCityWeather.Stub {
        /**
         * Set by registerCallBack and cleared by unregisterCallBack; tests call it directly to
         * push further forecasts.
         */
        private IRequestCallBack mCallBack;

        /**
         * Package name given at registration; unregistering with another name leaves mCallBack in
         * place.
         */
        private String mCallBackPackage;

        /**
         * The last RequestData passed to requestWeatherByLocation, kept for asserting the
         * coordinates.
         */
        private RequestData mRequest;

        @Override
        public void registerCallBack(IRequestCallBack callBack, String packageName) {
            mCallBack = callBack;
            mCallBackPackage = packageName;
        }

        @Override
        public void unregisterCallBack(IRequestCallBack callBack, String packageName) {
            // A callback is removed only when the package matches; the callBack argument itself is
            // not compared.
            if (packageName.equals(mCallBackPackage)) {
                mCallBack = null;
            }
        }

        @Override
        public void requestWeatherByLocation(RequestData requestData) throws RemoteException {
            mRequest = requestData;
            // Answers at once through the registered callback, so registerCallBack must come
            // first; the reply holds a city with code C42 and two days of forecast.
            mCallBack.onRequestResult("{\"temp_unit\":\"°C\",\"cityinfo\":{\"state_name_cn\":\"Eagle Peak\","
                    + "\"city_native_name\":\"\",\"city_code\":\"C42\"},\"weather\":["
                    + "{\"weather_native_des\":\"Sunny\",\"curr_hightemp\":20,\"curr_lowtemp\":9,\"day_index\":0},"
                    + "{\"weather_native_des\":\"Rain\",\"curr_hightemp\":14,\"curr_lowtemp\":8,\"day_index\":1}]}",
                    requestData);
        }

        @Override
        public void getWeatherByType(RequestData requestData) {
        }
    }

    /**
     * The weather app's city lookup: city code C42 is its city 42.
     */
    public static class WeatherAppCities extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle city = new Bundle();
            // Any other city code gives id 0, so only the "C42" forecast leads to a non-zero
            // goto_cityId.
            city.putLong("cityid", "C42".equals(extras.getString("citycode")) ? 42L : 0L);
            return city;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the other overrides are inert because
            // only call is used.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Uri eventUri(long eventId) {
        // Appends the event id to Events.CONTENT_URI, giving the single-event URI used for
        // intents, updates and reads.
        return ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
    }

    private static CharSequence textOf(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // An absent view yields "" so the waitFor lambdas can poll before the layout exists
        // without a NullPointerException.
        return view == null ? "" : view.getText();
    }

    private static List<ContentValues> rows(Uri uri, String selection, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        // The cursor is closed by try-with-resources after each row is copied, so callers get
        // values that outlive it.
        try (Cursor cursor = CalendarSeed.resolver().query(uri, null, selection, args, null)) {
            // A null cursor ends the loop at once and the method returns an empty list; rows(uri,
            // null) passes no selection arguments.
            while (cursor != null && cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }
}
