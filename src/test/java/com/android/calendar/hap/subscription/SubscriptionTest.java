/*
 * Exercises the subscription features against a local MockWebServer, whose base URL setUp stores
 * as the server node so that subscription requests go there. Download tests build the intent the
 * country list sends, run SubscriptionDownloadService's work with runDownload, and read the
 * outcome from the last callback broadcast and the stored version. The downloaded holiday file is
 * then parsed and read back through SubscriptionEventLoader. Other tests cover the
 * alternate-calendar list, the recess helper's ETag handling, calls into
 * HolidayRecessContentProvider and the boot receiver's clean-up. The server is shut down after
 * each test.
 */
package com.android.calendar.hap.subscription;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.android.calendar.R;
import com.android.calendar.hap.BootupFirsTimeConfigHandler;
import com.android.calendar.hap.HolidayRecessContentProvider;
import com.android.calendar.hap.subscription.calendars.CalendarListActivity;
import com.android.calendar.hap.subscription.calendars.CalendarRowInfo;
import com.android.calendar.hap.subscription.holidays.HolidayInfoParseService;
import com.android.calendar.util.HwUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Holiday downloads from a local server into the month loader, the alternate calendars, the
 * mainland recess update, the holiday provider and the boot clean-up.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /** Julian days (1 January 2000 is 2451545). */
    private static final int JANUARY_1_2024 = 2460311;

    /**
     * Julian day of 1 October 2024, the date of the single event in the downloaded file.
     */
    private static final int OCTOBER_1_2024 = 2460585;

    /**
     * Action of the broadcast the download service sends when it is done; lastCallbackState reads
     * the state extra of this broadcast.
     */
    private static final String HOLIDAY_CALLBACK =
            "com.android.calendar.subscription.download.holiday.callback";

    private Application mContext;

    /**
     * A fresh server is started in each setUp and shut down in tearDown.
     */
    private MockWebServer mServer;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServer = new MockWebServer();
        mServer.start();
        // The URL ends in "/", which is cut off so that the stored value is the bare base that
        // request paths are appended to.
        String url = mServer.url("/").toString();
        // The server setting points every subscription request at the local server.
        SubscriptionUtils.setString(mContext, SubscriptionUtils.KEY_SERVER_NODE_URL,
                url.substring(0, url.length() - 1));
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    @Test
    public void downloadedHolidaysShowInTheMonthLoader() throws Exception {
        // A holiday file with a language and a year range in its header, and one all-day event on
        // 20241001.
        String ics = "BEGIN:VCALENDAR\r\nPREFERRED_LANGUAGE:ZH\r\nSTARTYEAR:2024\r\nENDYEAR:2025\r\n"
                + "BEGIN:VEVENT\r\nDTSTART;VALUE=DATE:20241001\r\nSUMMARY:National Day\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n";
        // A successful answer: resultcode 0, the file name, its ics content and a version, which
        // is stored on success.
        mServer.enqueue(new MockResponse().setBody(new JSONObject().put("resultcode", 0)
                .put("filename", "CN.ics").put("content", ics).put("version", 7).toString()));

        runDownload(countryDownload("CN"));

        // The request body is JSON carrying the country code from the intent's post bundle.
        RecordedRequest request = mServer.takeRequest();
        assertEquals("/servicesupport/calendar/getiCal.do", request.getPath());
        assertEquals("CN", new JSONObject(request.getBody().readUtf8()).getString("cc"));
        // 1 is the success state; the refused answers in refusedAnswersStoreNothing give -1
        // instead.
        assertEquals(1, lastCallbackState());
        assertEquals("7", SubscriptionUtils.getString(mContext,
                "subscription_holiday_data_info_version_CN", null));

        // The download service hands the file to the parse job; the job system runs it.
        Intent parse = new Intent(mContext, HolidayInfoParseService.class)
                .putExtra(HolidayInfoParseService.PARSE_FILE_NAME, "CN");
        // Called directly, the way the job system would call it.
        Robolectric.setupService(HolidayInfoParseService.class).onHandleWork(parse);
        // Parsing is finished once CN appears in the set of displayed countries.
        waitFor(() -> {
            Set<String> shown = SubscriptionUtils.getStringSet(mContext,
                    SubscriptionUtils.KEY_HOLIDAY_DISPLAY_COUNTRY, null);
            return shown != null && shown.contains("CN");
        });

        SubscriptionEventLoader loader = new SubscriptionEventLoader(mContext);
        // The loader works on its own thread, which is started here and stopped after the load.
        loader.startBackgroundThread();
        loader.onResume(true);
        ArrayList<ArrayList<String>> days = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            days.add(new ArrayList<>());
        }
        boolean[] isLoaded = new boolean[1];
        // Three days starting the day before the holiday, with day i filling days.get(i). The
        // holiday therefore lands at index 1.
        loader.loadHolidaysInBackground(3, days, OCTOBER_1_2024 - 1, () -> isLoaded[0] = true, () -> { });
        waitFor(() -> isLoaded[0]);
        loader.stopBackgroundThread();

        assertTrue(days.get(0).isEmpty());
        assertEquals(List.of("National Day"), days.get(1));
        assertTrue(days.get(2).isEmpty());
    }

    @Test
    public void downloadIsDoneWhenTheWorkReturns() throws Exception {
        // Even an empty calendar body is a successful download.
        mServer.enqueue(new MockResponse().setBody(new JSONObject().put("resultcode", 0)
                .put("filename", "CN.ics").put("content", "BEGIN:VCALENDAR\r\nEND:VCALENDAR\r\n")
                .put("version", 7).toString()));

        // The job system ends the work, and may destroy the service, once onHandleWork returns.
        Robolectric.setupService(SubscriptionDownloadService.class).onHandleWork(countryDownload("CN"));

        // Checked straight after onHandleWork, with no looper idled: the broadcast and the version
        // must exist before the work returns.
        assertEquals(1, lastCallbackState());
        assertEquals("7", SubscriptionUtils.getString(mContext,
                "subscription_holiday_data_info_version_CN", null));
    }

    @Test
    public void refusedAnswersStoreNothing() throws Exception {
        // Not JSON, then a file name that leaves the country's folder.
        mServer.enqueue(new MockResponse().setBody("{\"resultcode\":0,\"filename\":"));
        // The second body is valid JSON, but its file name climbs out of the save folder with
        // "../".
        mServer.enqueue(new MockResponse().setBody(new JSONObject().put("resultcode", 0)
                .put("filename", "../CN.ics").put("content", "BEGIN:VCALENDAR").put("version", 7)
                .toString()));
        // The download's save path puts each country's folder under this directory.
        String holidays = mContext.getFilesDir() + "/Calendar/holidays";

        runDownload(countryDownload("CN"));
        // -1 for the answer that is not JSON.
        assertEquals(-1, lastCallbackState());
        runDownload(countryDownload("CN"));
        assertEquals(-1, lastCallbackState());

        // No file exists in either the escaped location or the normal one, and no version is
        // stored.
        assertFalse(new File(holidays, "CN.ics").exists());
        assertFalse(new File(holidays, "CN/CN.ics").exists());
        assertNull(SubscriptionUtils.getString(mContext,
                "subscription_holiday_data_info_version_CN", null));
    }

    @Test
    public void chosenAlternateCalendarGivesLocalDates() throws Exception {
        // Any request the list screen makes is answered with resultcode 20000.
        answerEveryRequest("{\"resultcode\":20000}");
        ActivityController<CalendarListActivity> controller =
                Robolectric.buildActivity(CalendarListActivity.class).setup();
        CalendarListActivity activity = controller.get();
        // The adapter is set once the list has loaded.
        waitFor(() -> activity.getListAdapter() != null);

        int hebrew = -1;
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            // compareId matches the row whose id is "0017"; the index stays -1 if no row matches.
            if (((CalendarRowInfo) activity.getListAdapter().getItem(i)).compareId("0017")) {
                hebrew = i;
            }
        }
        // Picking the row stores its id as the display calendar and finishes the list.
        activity.onRadioButtonClick(hebrew);

        assertEquals("0017", HwUtils.getSharePrefCalendarDisplayId(mContext));
        assertTrue(activity.isFinishing());
        SubscriptionEventLoader loader = new SubscriptionEventLoader(mContext);
        loader.startBackgroundThread();
        loader.onResume(false);
        ArrayList<HashMap<String, String>> days = new ArrayList<>();
        days.add(new HashMap<>());
        boolean[] isLoaded = new boolean[1];
        // 1 January 2024 was 20 Tevet 5784; Tevet is month 3 of the Hebrew year (Tishri is 0).
        loader.loadCalendarsInBackground(1, days, JANUARY_1_2024, () -> isLoaded[0] = true, () -> { });
        // The callback runs on completion and flips the flag that the wait polls.
        waitFor(() -> isLoaded[0]);
        loader.stopBackgroundThread();
        // Each day's map holds year, month and monthday as strings.
        assertEquals("5784", days.get(0).get("year"));
        assertEquals("3", days.get(0).get("month"));
        assertEquals("20", days.get(0).get("monthday"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void recessUpdateUsesTheStoredEtag() throws Exception {
        // The singleton is reached through reflection so that it can be cleared before
        // getInstance.
        Field instance = DownloadChineseRecessHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The helper keeps the context of its first caller; each test has its own application.
        instance.set(null, null);
        // The recess JSON the server sends first; the provider must later return it verbatim.
        String recess = "{\"year\":2025,\"version\":\"3\",\"holiday\":[\"20250101\"]}";
        mServer.enqueue(new MockResponse().setHeader("ETag", "v1").setBody(recess));
        // The second answer is 304 with no body, yet the second update still returns true.
        mServer.enqueue(new MockResponse().setResponseCode(304));
        DownloadChineseRecessHelper helper = DownloadChineseRecessHelper.getInstance(mContext);

        // The first call sends no stored tag; the second sends the "v1" saved from the first
        // response.
        assertTrue(helper.doUpdateChineseRecess(false));
        assertTrue(helper.doUpdateChineseRecess(false));

        // With nothing stored yet, the If-None-Match header is sent empty.
        assertEquals("", mServer.takeRequest().getHeader("If-None-Match"));
        assertEquals("v1", mServer.takeRequest().getHeader("If-None-Match"));
        // Widgets read the stored recess data through the holiday provider.
        Bundle answer = callProvider("recessInfo", null);
        assertEquals(List.of(recess), answer.getStringArrayList("recessinfokey"));
        // In the zh-rCN configuration, with data stored, showRecess reports true.
        assertTrue(callProvider("showRecess", null).getBoolean("showRecesskey"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void providerAnswersHolidayQuery() {
        Bundle day = new Bundle();
        day.putInt("solarYear", 2025);
        // The month is 0-based: 0 is January.
        day.putInt("solarMonth", 0);
        day.putInt("solarDay", 1);

        ArrayList<String> holidays = callProvider("getHolidayInfo", day)
                .getStringArrayList("getHolidayInfoKey");

        // Index 0 holds the name for 1 January, and days without a name are empty strings, as
        // index 1 shows.
        assertEquals(42, holidays.size());
        assertEquals(mContext.getString(R.string.solar_calendar_jan_01), holidays.get(0));
        assertEquals("", holidays.get(1));
    }

    @Test
    public void bootRemovesTheTemporaryVcsFile() throws Exception {
        // External storage is reported as mounted while the receiver runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The temporary file's name is the brand-dependent unknown-file string plus ".vcs".
        File vcs = new File(mContext.getCacheDir(), HwUtils.getGeneralBrandString(mContext,
                R.string.vcard_unknown_filename, R.string.hw_calendar) + ".vcs");
        File other = new File(mContext.getCacheDir(), "other.vcs");
        assertTrue(vcs.createNewFile() && other.createNewFile());

        // Delivered directly, as the system's boot-completed broadcast.
        new BootupFirsTimeConfigHandler().onReceive(mContext, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertFalse(vcs.exists());
        // Only that one name is removed; other .vcs files in the cache stay.
        assertTrue(other.exists());
    }

    /**
     * The intent that the holiday country list sends when a country's switch is turned on.
     */
    private Intent countryDownload(String countryCode) {
        // The post parameters become the JSON body sent to the server.
        Bundle post = new Bundle();
        post.putString("cc", countryCode);
        // The save path is the country's folder under Calendar/holidays, and the version key is
        // where a successful answer's version is stored.
        return new Intent(mContext, SubscriptionDownloadService.class)
                .putExtra("download_uri", SubscriptionUtils.getActualUrl(mContext,
                        "/servicesupport/calendar/getiCal.do"))
                .putExtra("download_post_param", post)
                .putExtra("download_save_path", mContext.getFilesDir() + "/Calendar/holidays/"
                        + countryCode)
                .putExtra("download_callback_broadcast_action", HOLIDAY_CALLBACK)
                .putExtra("download_extra_callback_param", SubscriptionUtils
                        .convertStrArrayToBundle(new String[] {"2", countryCode}))
                .putExtra("download_save_file_version",
                        "subscription_holiday_data_info_version_" + countryCode)
                .putExtra("download_done_not_toast", true);
    }

    /**
     * Delivers the work as the job system does and waits for the service's download thread.
     */
    private void runDownload(Intent work) {
        // onHandleWork hands the download to the service's own looper thread. That looper is found
        // by its thread name and idled, so the download finishes before this method returns.
        Robolectric.setupService(SubscriptionDownloadService.class).onHandleWork(work);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("SubscriptionDownloadService".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    private int lastCallbackState() {
        List<Intent> sent = shadowOf(mContext).getBroadcastIntents();
        // MIN_VALUE means no callback broadcast was seen. Later broadcasts overwrite earlier ones,
        // so the last state wins.
        int state = Integer.MIN_VALUE;
        for (Intent intent : sent) {
            if (HOLIDAY_CALLBACK.equals(intent.getAction())) {
                state = intent.getIntExtra(SubscriptionDownloadService.INTENT_EXTRA_DOWNLOAD_STATE,
                        Integer.MIN_VALUE);
            }
        }
        return state;
    }

    private void answerEveryRequest(String body) {
        // A dispatcher replaces the response queue, so any number of requests get the same body.
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(body);
            }
        });
    }

    private Bundle callProvider(String method, Bundle extras) {
        // Registers the provider under its authority on each call, so that the resolver's call
        // below reaches it.
        Robolectric.setupContentProvider(HolidayRecessContentProvider.class,
                "com.android.calendar.Recess");
        return mContext.getContentResolver().call(Uri.parse("content://com.android.calendar.Recess"),
                method, null, extras);
    }
}
