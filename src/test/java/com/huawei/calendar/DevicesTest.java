/*
 * Drives the app's entry points for nearby devices under Robolectric and checks the effect in the
 * calendar provider, in the reply or on screen. setUp grants calendar access and registers the
 * seeded provider, keeping the phone calendar's id for the events a test adds. Service tests bind
 * a service, wrap its binder in a Messenger and call send(). send() posts the request with a reply
 * Messenger on the main looper and waits in waitFor until an answer arrives. askVoice keeps one
 * bound voice service for the whole test. The watch test runs the pending sync job itself, and the
 * screen tests build activities and poll their views.
 */
package com.huawei.calendar;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.Utils;
import com.android.calendar.hivoice.HiVoiceInteractionService;
import com.android.calendar.testing.CalendarSeed;
import com.huawei.calendar.hicar.HiCarActivity;
import com.huawei.calendar.hicar.HiCarCalendarUtils;
import com.huawei.calendar.hicar.ServiceHiCarMgr;
import com.huawei.calendar.hiwearsync.HiWearSyncReceiver;
import com.huawei.calendar.hiwearsync.HiWearSyncService;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.calendar.print.PrintMessengerService;
import com.huawei.hicarsdk.builder.CardMgr;
import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.device.DeviceClient;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The devices around the phone: voice commands, the watch, the desktop panel, printing and the
 * car display, each started the way the device starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * The message code that both print tests send to the print service.
     */
    private static final int PRINT_REQUEST = 0x0FA1;

    private Application mContext;

    /**
     * Id of the phone's own calendar, returned by CalendarSeed.setUp(); every seeded event goes
     * into it.
     */
    private long mCalendarId;

    /**
     * Binder of the voice service; askVoice binds it on first use, and JUnit's new test instance
     * per test resets it to null.
     */
    private IBinder mVoice;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Grants read and write calendar access to the app before any of its activities or
        // services run.
        shadowOf(mContext).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registers the providers afresh for this test and keeps the phone calendar's id.
        mCalendarId = CalendarSeed.setUp();
    }

    @Test
    public void voiceCreateInsertsTheEventAndAnswersSuccess() throws Exception {
        Calendar start = tomorrowAt(10);
        // The start goes as local date-time text with no zone and whole-second precision.
        JSONObject reply = askVoice(command("schedule.create").put("event", "Dentist")
                .put("startTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(start.getTime())));

        assertEquals(0, reply.getInt("errorCode"));
        assertEquals("Created", reply.getString("responseText"));
        try (Cursor cursor = CalendarSeed.resolver().query(Events.CONTENT_URI, new String[]{Events.DTSTART},
                Events.TITLE + "=?", new String[]{"Dentist"}, null)) {
            assertTrue(cursor.moveToFirst());
            // The expected start is cut to whole seconds because the text format drops
            // milliseconds; for example, 10:00:00.437 is compared as 10:00:00.000.
            assertEquals(start.getTimeInMillis() / 1000 * 1000, cursor.getLong(0));
        }
    }

    @Test
    public void voiceReadAnswersTheDaysEvents() throws Exception {
        Calendar day = tomorrowAt(9);
        // Standup runs 9:00 to 10:00 and Review 14:00 to 15:00 tomorrow, both inside the day that
        // is asked about.
        CalendarSeed.addEvent(mCalendarId, "Standup", day.getTimeInMillis(),
                day.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS, false, null);
        CalendarSeed.addEvent(mCalendarId, "Review", day.getTimeInMillis() + 5 * DateUtils.HOUR_IN_MILLIS,
                day.getTimeInMillis() + 6 * DateUtils.HOUR_IN_MILLIS, false, null);

        JSONObject read = command("schedule.read")
                .put("startTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        askVoice(read);
        // A second request to the same service lists the day's events once, not those of both.
        JSONObject reply = askVoice(read);

        // Code 2 is the several-events answer defined in command(); the service fills its {number}
        // placeholder with 2.
        assertEquals(2, reply.getInt("errorCode"));
        assertEquals("You have 2 events", reply.getString("responseText"));
        String spoken = reply.getString("ttsText");
        assertTrue(spoken, spoken.contains("Standup") && spoken.contains("Review"));
        // Equal first and last positions mean Standup appears only once in the spoken text, even
        // after two requests to the same service.
        assertEquals(spoken, spoken.indexOf("Standup"), spoken.lastIndexOf("Standup"));
    }

    @Test
    public void voiceCreateWithoutATimeAnswersTheTimeError() throws Exception {
        // There is no startTime at all, so the reply is the missing-time answer with code 1.
        JSONObject reply = askVoice(command("schedule.create").put("event", "Dentist"));

        assertEquals(1, reply.getInt("errorCode"));
        assertEquals("When?", reply.getString("responseText"));
        // The events table stays empty, because nothing was written for the refused request.
        try (Cursor cursor = CalendarSeed.resolver().query(Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void voiceUpdateInKeyValueFormMarksTheNamedEventImportant() throws Exception {
        // A Chinese-region phone reads callParams as key:value pairs when no type is given.
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        Calendar start = tomorrowAt(9);
        long eventId = CalendarSeed.addEvent(mCalendarId, "Standup", start.getTimeInMillis(),
                start.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS, false, null);
        // Unlike the bundles askVoice builds, this one has no callParamsType entry.
        Bundle data = new Bundle();
        data.putString("callParams", "intent:schedule.update,eventId:" + eventId + ",isEnhanceReminder:true");
        // Uses its own voice service instance, bound after the region override is in place.
        send(new Messenger(Robolectric.buildService(HiVoiceInteractionService.class).create().get()
                .onBind(new Intent())), 1, data);

        try (Cursor cursor = CalendarSeed.resolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, eventId),
                new String[]{"hwext_alert_type"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The event's alert type column reads 1 after isEnhanceReminder:true.
            assertEquals(1, cursor.getInt(0));
        }
    }

    @Test
    public void watchPingAndStartSyncRequestSendTheEventsToTheWatch() throws Exception {
        Calendar start = tomorrowAt(8);
        CalendarSeed.addEvent(mCalendarId, "Flight to Oslo", start.getTimeInMillis(),
                start.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS, false, null);
        Device watch = new Device("watch-1", true);
        // Bonds a device so the sync has somewhere to send; getReceivedMessages records each
        // message sent to it.
        DeviceClient.bond(watch);

        // The ping only schedules the sync job, which is why runWatchSyncJob runs it by hand next.
        new HiWearSyncReceiver().onReceive(mContext, new Intent("com.huawei.wearengine.ping"));
        runWatchSyncJob();
        // The send happens off the main thread, so the test polls until exactly one message has
        // arrived.
        waitFor(() -> watch.getReceivedMessages().size() == 1);
        // The watch asks for a sync itself, through the receiver that the ping registered.
        watch.send("Calendar Start Sync".getBytes(StandardCharsets.UTF_8));
        runWatchSyncJob();
        waitFor(() -> watch.getReceivedMessages().size() == 2);

        // Both messages, one from the ping and one from the watch's own request, must carry the
        // seeded event.
        for (int i = 0; i < 2; i++) {
            String sent = new String(watch.getReceivedMessages().get(i).getData(), StandardCharsets.UTF_8);
            assertTrue(sent, sent.contains("Flight to Oslo"));
        }
    }

    @Test
    public void desktopPanelTitleFollowsTheMonthOfTheArrow() {
        PcCalendarActivity panel = Robolectric.buildActivity(PcCalendarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A single ACTION_DOWN on the right arrow is sent, with no matching ACTION_UP.
        panel.findViewById(R.id.pc_arrow_right_icon)
                .dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Calendar.add clamps at month ends, so 31 January plus one month gives the last day of
        // February and still names the right month.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        String title = DateUtils.formatDateTime(mContext, next.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
        TextView shown = panel.findViewById(R.id.pc_date_month_year_text);
        // Polls with waitFor, letting the looper clock run, until the title matches; waitFor fails
        // after 30 seconds.
        waitFor(() -> title.equals(shown.getText().toString()));
    }

    @Test
    public void desktopPanelTodayButtonReadsTodaysDate() {
        PcCalendarActivity panel = Robolectric.buildActivity(PcCalendarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup today = panel.findViewById(R.id.pc_hwGotoTodayFAB);
        // The spoken text of the today button sits on its first child, not on the group itself.
        String spoken = String.valueOf(today.getChildAt(0).getContentDescription());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(spoken, spoken.startsWith(mContext.getString(R.string.today)) && spoken.contains(year));
    }

    @Test
    public void printServiceAnswersADayRenderWithAnImage() throws Exception {
        long now = System.currentTimeMillis();
        CalendarSeed.addEvent(mCalendarId, "Dentist", now, now + DateUtils.HOUR_IN_MILLIS, false, null);
        // Registers an activity that accepts PNG shares for that package, so the app can find
        // somewhere to hand the image.
        ResolveInfo printer = new ResolveInfo();
        printer.activityInfo = new ActivityInfo();
        printer.activityInfo.packageName = "com.huawei.printservice";
        printer.activityInfo.name = "com.huawei.printservice.PrintActivity";
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .setType("image/png").setPackage("com.huawei.printservice"), printer);
        // The user left the calendar on the day view.
        Utils.setSharedPreference(mContext, GeneralPreferences.KEY_START_VIEW, 2);
        // Builds the main activity once, so the saved start view is in effect before the print
        // request.
        Robolectric.buildActivity(AllInOneActivity.class).setup();

        Messenger service = new Messenger(Robolectric.buildService(PrintMessengerService.class).create().get()
                .onBind(new Intent()));
        Bundle data = new Bundle();
        // The request is a JSON string under dataJson, and the reply comes back under the same
        // key.
        data.putString("dataJson", new JSONObject().put("clientAppName", "com.huawei.smarthome")
                .put("businessId", 4).toString());
        List<Message> replies = send(service, PRINT_REQUEST, data);

        JSONObject reply = new JSONObject(replies.get(0).getData().getString("dataJson"));
        assertEquals(0, reply.getInt("responseCode"));
        // The image comes back as a content Uri under the app's file provider authority, not as a
        // file path.
        Uri image = Uri.parse(reply.getJSONArray("fileList").getJSONObject(0).getString("fileUri"));
        assertEquals("com.android.calendar.files", image.getAuthority());
        // The Uri's last segment names a file in the cache's print folder, and that file must hold
        // data.
        assertTrue(new File(mContext.getCacheDir(), "print/" + image.getLastPathSegment()).length() > 0);
    }

    @Test
    public void printRequestWithoutJsonDoesNotCrash() throws Exception {
        Messenger service = new Messenger(Robolectric.buildService(PrintMessengerService.class).create().get()
                .onBind(new Intent()));
        // The request carries a bundle with no dataJson; the test passes if sending and draining
        // the looper throw nothing.
        Message request = Message.obtain(null, PRINT_REQUEST);
        request.setData(new Bundle());
        // Sends directly instead of using send(), which would wait for a reply.
        service.send(request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void carCardShowsTodaysCurrentEvent() throws Exception {
        long now = System.currentTimeMillis();
        // Team sync started a minute ago and is still running, while Lunch starts in two hours, so
        // the card has to choose the current event.
        CalendarSeed.addEvent(mCalendarId, "Team sync", now - DateUtils.MINUTE_IN_MILLIS,
                now + 30 * DateUtils.MINUTE_IN_MILLIS, false, null);
        CalendarSeed.addEvent(mCalendarId, "Lunch", now + 2 * DateUtils.HOUR_IN_MILLIS,
                now + 3 * DateUtils.HOUR_IN_MILLIS, false, null);

        Intent car = new Intent();
        ServiceController<ServiceHiCarMgr> service = Robolectric.buildService(ServiceHiCarMgr.class, car).create();
        // create() does not bind the service, so onBind is called by hand with the same intent.
        service.get().onBind(car);
        try {
            // Polls until the utility returns an id other than -1; that id is then the key for the
            // card.
            waitFor(() -> HiCarCalendarUtils.getCalendarId(mContext) != -1);
            Bundle card = CardMgr.getCard(HiCarCalendarUtils.getCalendarId(mContext)).getBundle("cardLayout");
            assertEquals("Team sync", card.getString("mainText"));
            assertTrue(card.getString("subText").length() > 0);
        } finally {
            // In finally, so onUnbind runs even when an assertion above fails.
            service.get().onUnbind(car);
        }
    }

    @Test
    public void carScreenShowsTomorrowsTwoDayEventWithItsStartTime() {
        Calendar start = tomorrowAt(10);
        // A timed event lasting exactly one day, from tomorrow at 10:00 to the day after at 10:00,
        // not stored as an all-day event.
        CalendarSeed.addEvent(mCalendarId, "Road trip", start.getTimeInMillis(),
                start.getTimeInMillis() + DateUtils.DAY_IN_MILLIS, false, null);

        HiCarActivity car = Robolectric.buildActivity(HiCarActivity.class).setup().get();
        ViewGroup list = car.findViewById(R.id.hicar_month_event_view_list);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Road trip", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // A timed event that spans two days shows its begin time, not the all-day label.
        assertEquals(View.VISIBLE, row.findViewById(R.id.begin).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.all_day_text).getVisibility());
    }

    /**
     * Tomorrow at the given hour in the default zone, with minutes and seconds zeroed;
     * milliseconds keep the current value, which is why the create test cuts to seconds.
     */
    private static Calendar tomorrowAt(int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        return day;
    }

    /**
     * A voice request in JSON form with the assistant's answer texts: 0 created or no events,
     * 1 missing time, 2 several events.
     */
    private static JSONObject command(String command) throws Exception {
        // Each answer is keyed by resultCode and gives the display and spoken texts the service
        // should reply with.
        JSONArray answers = new JSONArray()
                .put(new JSONObject().put("resultCode", 0).put("displayText", "Created").put("ttsText", "Created"))
                .put(new JSONObject().put("resultCode", 1).put("displayText", "When?").put("ttsText", "When?"))
                .put(new JSONObject().put("resultCode", 2).put("displayText", "You have {number} events")
                        .put("ttsText", "You have {number} events"));
        // Callers add event and startTime to the object this returns.
        return new JSONObject().put("command", command).put("response", answers);
    }

    private JSONObject askVoice(JSONObject callParams) throws Exception {
        // Binds the voice service on first use only, so every askVoice call in a test goes to the
        // same instance.
        if (mVoice == null) {
            mVoice = Robolectric.buildService(HiVoiceInteractionService.class).create().get().onBind(new Intent());
        }
        Bundle data = new Bundle();
        data.putString("callParams", callParams.toString());
        // The json type makes the service read callParams as JSON rather than as key:value pairs.
        data.putString("callParamsType", "json");
        List<Message> replies = send(new Messenger(mVoice), 1, data);
        // The reply JSON is a string under serviceReply in the first message that comes back.
        return new JSONObject(replies.get(0).getData().getString("serviceReply"));
    }

    /**
     * Sends a request the way a bound client does and waits for the first answer.
     */
    private static List<Message> send(Messenger service, int what, Bundle data) throws Exception {
        List<Message> replies = new ArrayList<>();
        Message request = Message.obtain(null, what);
        request.setData(data);
        // Replies go to a handler on the main looper, so they arrive only while waitFor idles that
        // looper.
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the looper recycles the original once handleMessage
                // returns.
                replies.add(Message.obtain(msg));
            }
        });
        service.send(request);
        // Returns as soon as one reply has arrived; later replies are not waited for.
        waitFor(() -> !replies.isEmpty());
        return replies;
    }

    /**
     * Runs the watch sync job that is pending and drops it, as the job scheduler does.
     */
    private void runWatchSyncJob() throws Exception {
        JobScheduler scheduler = mContext.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Takes the first pending job and checks that it belongs to the watch sync service.
        assertEquals(HiWearSyncService.class.getName(), jobs.get(0).getService().getClassName());
        // Cancels the job before running it, so the next call finds only a job scheduled after
        // this point.
        scheduler.cancel(jobs.get(0).getId());
        // Runs the job body through onStartJob on a new service instance; completion is left to
        // the caller's waitFor.
        Robolectric.buildService(HiWearSyncService.class).create().get().onStartJob(jobParameters(jobs.get(0)));
    }

    /**
     * The parameters the job scheduler hands to a job service when it runs the job.
     */
    private static JobParameters jobParameters(JobInfo job) throws Exception {
        // JobParameters has no public constructor, so this picks the declared constructor with the
        // most parameters.
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
            if (candidate.getParameterCount() > constructor.getParameterCount()) {
                constructor = candidate;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        // Fills each argument by its type: every int gets the job id, every boolean false, a
        // Bundle the transient extras and a PersistableBundle the extras, while any other type
        // stays null.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = job.getId();
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == Bundle.class) {
                args[i] = job.getTransientExtras();
            } else if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            }
        }
        // Needed because the chosen constructor is not public.
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }
}
