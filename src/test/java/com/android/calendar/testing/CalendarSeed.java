package com.android.calendar.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.android.providers.calendar.CalendarArchiveProvider;
import com.android.providers.calendar.CalendarProvider;
import com.huawei.calendar.archive.ArchivedContract;
import com.huawei.calendar.customaccount.CustomUtils;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Registers the calendar provider stand-in for authority com.android.calendar, and its archive, and
 * seeds it with events, the way the app stores them, in the phone's own calendar that it holds.
 */
public final class CalendarSeed {
    public static final String ACCOUNT_NAME = "Phone";

    public static final String ACCOUNT_TYPE = "com.android.huawei.phone";

    private CalendarSeed() {
    }

    /**
     * Registers the provider, which holds the phone's own calendar from its start.
     *
     * @return the phone calendar's id
     */
    public static long setUp() {
        // FileProvider keeps the paths of the first test's data folder; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(CalendarArchiveProvider.class, ArchivedContract.AUTHORITY);
        // The system provider's package, with the meta-data that the app reads of it (local calendars and
        // the archive version); the app reads it once a process, and each test is a new start.
        ApplicationInfo provider = new ApplicationInfo();
        provider.packageName = CustomUtils.PACKAGENAME_CALENDARP_ROVIDER;
        provider.metaData = new Bundle();
        provider.metaData.putFloat(CustomUtils.KEY_CUSTOM_ACCOUNT, 1.0f);
        provider.metaData.putInt("com.huawei.calendar.archived.compatibility", 1);
        PackageInfo providerPackage = new PackageInfo();
        providerPackage.packageName = provider.packageName;
        providerPackage.applicationInfo = provider;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(providerPackage);
        ReflectionHelpers.setStaticField(CustomUtils.class, "sInstance", null);
        try (Cursor cursor = resolver().query(Calendars.CONTENT_URI, new String[] {Calendars._ID},
                Calendars.ACCOUNT_TYPE + "=?", new String[] {ACCOUNT_TYPE}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /**
     * Adds a calendar of another account that the owner may edit, as its sync adapter does.
     *
     * @return the calendar's id
     */
    public static long addCalendar(String accountName, String accountType, String displayName) {
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType).build();
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, accountName);
        values.put(Calendars.ACCOUNT_TYPE, accountType);
        values.put(Calendars.OWNER_ACCOUNT, accountName);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, displayName);
        values.put(Calendars.CALENDAR_COLOR, 0xff00a0a0);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        return ContentUris.parseId(resolver().insert(uri, values));
    }

    /**
     * Adds an event. A repeating one (rrule not null) gets a DURATION instead of a DTEND; an
     * all-day one is stored in UTC, with start and end at midnight.
     *
     * @return the event's id
     */
    public static long addEvent(long calendarId, String title, long start, long end, boolean allDay, String rrule) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        values.put(Events.ALL_DAY, allDay ? 1 : 0);
        values.put(Events.EVENT_TIMEZONE, allDay ? "UTC" : TimeZone.getDefault().getID());
        if (rrule == null) {
            values.put(Events.DTEND, end);
        } else {
            values.put(Events.RRULE, rrule);
            values.put(Events.DURATION, "P" + (end - start) / 1000 + "S");
        }
        return ContentUris.parseId(resolver().insert(Events.CONTENT_URI, values));
    }

    /**
     * The next activity that the app started. The app's plugin framework wraps the process's
     * Instrumentation when the app starts and hands activity starts on to Robolectric's own one,
     * which keeps the record.
     */
    public static Intent nextStartedActivity() {
        return ReflectionHelpers.callInstanceMethod(shadowOf(InstrumentationRegistry.getInstrumentation()),
                "getNextStartedActivity");
    }

    /** The next activity that the app started for a result, from the same record. */
    public static ShadowActivity.IntentForResult nextStartedActivityForResult() {
        return ReflectionHelpers.callInstanceMethod(shadowOf(InstrumentationRegistry.getInstrumentation()),
                "getNextStartedActivityForResult");
    }

    /**
     * Runs the main looper, letting its clock move on, until the condition holds while the app's
     * background threads work; fails after 30 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
