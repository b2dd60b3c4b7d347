/*
 * Robolectric tests that drive the privacy and consent flows, the setup-wizard privacy pages, the
 * clone-complete receiver, the date picker other apps start, and meeting-link taps through the
 * real activities, dialogs and shared preferences. Before each test, setUp installs the
 * application as the app context and marks the device provisioned; a test that needs something
 * else overrides these, as the setup-page test does with the provisioned flag and the active
 * network. Most tests build an activity with start, click a dialog button and idle the main looper
 * so posted work runs. They then check shared preferences, the WebView's last loaded URL or the
 * next started activity. The statement-version test sends HTTP to a MockWebServer through a
 * process-wide ProxySelector, which tearDown puts back.
 */
package com.huawei.calendar;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.map.SpandTextView;
import com.android.calendar.map.TextSpan;
import com.android.calendar.privacy.LocationOobePrivacyActivity;
import com.android.calendar.privacy.PrivacySignManager;
import com.android.calendar.privacy.PrivacyStatementActivity;
import com.android.calendar.privacy.WeatherOobePrivacyActivity;
import com.android.calendar.testing.CalendarSeed;
import com.android.calendar.util.CustomPermissionDialog;
import com.android.calendar.util.PermissionUtils;
import com.android.calendar.util.AdvancedDatePickerActivity;
import com.android.calendar.weather.AppWeatherStrategy;
import com.huawei.calendar.agendaenhance.textspan.MeetingSpan;
import com.huawei.calendar.service.CloneCompleteReceiver;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The privacy statement pages and consent, the setup wizard's privacy pages, the phone-clone
 * finish broadcast, the date picker that other apps start, and meeting links in event text.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndMiscTest {
    /**
     * Shared-preference key for the location-service consent; tests write it directly and read it
     * back after the code under test has run.
     */
    private static final String LOCATION_CONSENT = "has_allow_new_location_and_network_service";

    /**
     * Package that the meeting-link tests install into the package manager, so a tap on a link can
     * be routed to that app.
     */
    private static final String WELINK_PACKAGE = "com.huawei.works";

    private Application mApp;

    /**
     * Created only by the test that needs a network answer; tearDown uses a non-null value as the
     * sign that the proxy selector was replaced.
     */
    private MockWebServer mServer;

    /**
     * Saved by routeHttpToServer so tearDown can restore it; it stays null in tests that never
     * start the server.
     */
    private ProxySelector mDefaultProxySelector;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // As the app's process start does.
        Utils.setAppContext(mApp);
        // A phone past its setup wizard.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
    }

    @After
    public void tearDown() throws IOException {
        // Restoring is tied to the server because only the server test replaces the selector.
        // ProxySelector.setDefault is JVM-wide, so without the restore, later tests would keep
        // routing through a shut-down address.
        if (mServer != null) {
            ProxySelector.setDefault(mDefaultProxySelector);
            mServer.shutdown();
        }
    }

    @Test
    public void privacyPageShowsStatementOfServedVersion() throws Exception {
        mServer = new MockWebServer();
        // One queued answer for the first request: a zero error code and a version list. The test
        // later checks that this request was the version query.
        mServer.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"versionInfo\":"
                + "[{\"agrType\":10300,\"matchedVersion\":0,\"newestVersion\":7}]}"));
        mServer.start();
        // Must come before the activity starts so that its first request already goes to the local
        // server.
        routeHttpToServer();

        // The weather service's statement, as the settings screen opens it.
        Intent intent = new Intent(mApp, PrivacyStatementActivity.class)
                .putExtra("privacy_statement_page_index", 1);
        PrivacyStatementActivity activity = start(PrivacyStatementActivity.class, intent);
        // A connectivity broadcast, so any network-change receiver the activity registered runs
        // before the page URL is awaited.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WebView webView = activity.findViewById(R.id.map_webview);
        // waitFor polls until the WebView has been given any URL at all; only then are the
        // recorded request and the URL inspected.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);

        // Waits at most one second for the recorded request and yields null if none arrived.
        RecordedRequest request = mServer.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(request.getRequestLine(), request.getRequestLine().contains("/privacy/version"));
        assertTrue(request.getBody().readUtf8().contains("\"agrType\":10300"));
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL must be the weather statement base string with country=CN appended directly
        // after it; further on it must carry the content tag and a version parameter.
        assertTrue(url, url.startsWith(mApp.getString(R.string.privacy_statement_weather_url) + "country=CN"));
        assertTrue(url, url.contains("&contenttag=priweb&version="));

        // The user follows a link of the statement to an outside site.
        Uri link = Uri.parse("https://www.example.com/about");
        // WebResourceRequest is an interface, so java.lang.reflect.Proxy builds an instance whose
        // getUrl returns the link and whose other methods all return null. The full name avoids a
        // clash with the java.net.Proxy import.
        WebResourceRequest linkRequest = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> "getUrl".equals(method.getName()) ? link : null);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, linkRequest);

        // The WebView still shows the statement URL, so the client took over the link instead of
        // loading it in place.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The link has to leave the app as an ACTION_VIEW intent carrying the exact Uri.
        Intent opened = CalendarSeed.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getData());
    }

    @Test
    public void agreedLocationConsentIsKeptAndCanBeWithdrawnOnPrivacyPage() {
        // What agreeing to the location service stores.
        Utils.setSharedPreference(mApp, LOCATION_CONSENT, true);
        // Records that the current statement was signed; without this record, checkSignedVersion
        // drops the consent, as the next test shows.
        PrivacySignManager.setSignedRecord(mApp);
        // The app's start keeps a consent given to the current statement.
        PrivacySignManager.checkSignedVersion(mApp);
        assertTrue(Utils.getSharedPreference(mApp, LOCATION_CONSENT, false));

        PrivacyStatementActivity activity = start(PrivacyStatementActivity.class,
                new Intent(mApp, PrivacyStatementActivity.class));
        // The disable button asks for confirmation first; pressing the positive button of that
        // latest dialog withdraws the consent.
        activity.findViewById(R.id.disable_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The default of true means the assertion passes only if false was actually written.
        assertFalse(Utils.getSharedPreference(mApp, LOCATION_CONSENT, true));
        // The withdrawal time is kept under its own key; with a null default, any stored value
        // passes.
        assertNotNull(Utils.getSharedPreference(mApp, "user_cancel_agree_location_service_time", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentToAnEarlierStatementIsDroppedAtStart() {
        // Consent with no signed record behind it, so checkSignedVersion must clear it.
        Utils.setSharedPreference(mApp, LOCATION_CONSENT, true);
        PrivacySignManager.checkSignedVersion(mApp);
        assertFalse(Utils.getSharedPreference(mApp, LOCATION_CONSENT, true));
    }

    @Test
    public void agreeingToWeatherRecordsConsentAndTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The switch is not on any preference screen; it only has to receive the checked state.
        SwitchPreference weatherSwitch = new SwitchPreference(activity);
        // The settings screen's weather switch turned on for the first time.
        new AppWeatherStrategy(activity, null).updateShowWeatherInfo(true, activity, weatherSwitch);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Each read uses a default opposite to the expected value, so the test proves the key was
        // written; the consent time is only checked for presence.
        assertTrue(Utils.getSharedPreference(mApp, "user_allow_show_weather_info", false));
        assertTrue(Utils.getSharedPreference(mApp, "checkbox_state_for_show_weather_info", false));
        assertNotNull(Utils.getSharedPreference(mApp, AppWeatherStrategy.USER_ALLOW_WEATHER_SERVICE_TIME, null));
        assertTrue(weatherSwitch.isChecked());
    }

    @Test
    public void setupPrivacyPagesShowTheStatement() throws IOException {
        // The setup wizard, before a network is set up.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        // With no active network during setup, the pages must load from bundled assets.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The phone's language, the page's file suffix and its title.
        String[][] languages = {{"en-rUS", "en-us", "About Calendar and privacy"},
            {"bo-rCN", "bo-cn", "ལོ་ཐོ་དང་སྒེར་གསང་སྐོར།"},
            {"ug-rCN", "ug-cn", "كالېندار ۋە شەخسىي مەخپىيەتلىك ھەققىدە"}};
        for (String[] language : languages) {
            // Each round sets the resource locale before either activity starts, so both pages
            // pick their asset for that language.
            RuntimeEnvironment.setQualifiers(language[0]);
            for (Class<? extends Activity> type : Arrays.asList(LocationOobePrivacyActivity.class,
                    WeatherOobePrivacyActivity.class)) {
                // A new activity for each language and page; start idles the looper, so the load
                // has happened by the time the URL is read.
                WebView webView = start(type, new Intent(mApp, type)).findViewById(R.id.map_webview);
                String url = shadowOf(webView).getLastLoadedUrl();
                assertEquals("file:///android_asset/oobe/calendar-privacy-statement-gaode-" + language[1] + ".htm",
                        url);
                try (InputStream page = mApp.getAssets().open(url.substring("file:///android_asset/".length()))) {
                    String text = new String(page.readAllBytes(), StandardCharsets.UTF_8);
                    assertTrue(text, text.contains(language[2]));
                }
            }
        }
    }

    @Test
    public void permissionDialogClosedByBackReportsCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> received = new ArrayList<>();
        // Keeps only msg.what, in arrival order, so the final assertion also proves that exactly
        // one message came.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };
        PermissionUtils.showContactPermissionDialog(activity.getFragmentManager(), handler);
        // The dialog is a fragment added through a transaction, so the looper must run before the
        // dialog exists.
        shadowOf(Looper.getMainLooper()).idle();

        // Simulates the user closing the dialog with Back, without pressing either button.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // A single cancel code; any second message, such as a deny, would make the list longer and
        // fail.
        assertEquals(Collections.singletonList(CustomPermissionDialog.FLAG_DIALOG_CANCEL), received);
    }

    @Test
    public void allowInCalendarPermissionEnableDialogIsNotReportedAsDeny() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the looper recycles the original once
                // handleMessage returns.
                received.add(Message.obtain(msg));
            }
        };
        // Shown in enable mode for the calendar permission; its positive button must report the
        // enable type, with the permission type in arg2.
        new CustomPermissionDialog(handler, CustomPermissionDialog.POSITIVE_TYPE_TO_ENABLE,
                PermissionUtils.PERMISSION_TYPE_CALENDAR).show(activity.getFragmentManager(), "enable");
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(CustomPermissionDialog.POSITIVE_TYPE_TO_ENABLE, received.get(0).what);
        assertEquals(PermissionUtils.PERMISSION_TYPE_CALENDAR, received.get(0).arg2);
    }

    @Test
    public void cloneCompleteAppliesRestoredWeekStart() {
        // The app's week start (2) differs from the system value (1), so the receiver has
        // something to apply.
        Utils.setSharedPreference(mApp, "preferences_week_start_day", "2");
        Settings.System.putString(mApp.getContentResolver(), "first_day_of_week", "1");

        // As the clone app's restore, through the backup provider's alarm, delivers it.
        Intent intent = new Intent(CloneCompleteReceiver.ACTION_CLONE_COMPLETE).setPackage(mApp.getPackageName());
        // onReceive is called directly, so everything it does has finished when the assertions
        // run.
        new CloneCompleteReceiver().onReceive(mApp, intent);

        // The system setting takes the app's value: 1 becomes 2.
        assertEquals("2", Settings.System.getString(mApp.getContentResolver(), "first_day_of_week"));
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // The change is announced by a broadcast, checked as the last one sent.
        assertEquals("com.android.calendar.firstDayOfWeek.change", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void cloneCompleteLeavesMatchingWeekStartAlone() {
        // Both sides hold 1, so the receiver must neither write the setting nor broadcast.
        Utils.setSharedPreference(mApp, "preferences_week_start_day", "1");
        Settings.System.putString(mApp.getContentResolver(), "first_day_of_week", "1");

        new CloneCompleteReceiver().onReceive(mApp, new Intent(CloneCompleteReceiver.ACTION_CLONE_COMPLETE));

        // In the matching case, not a single broadcast is sent.
        assertTrue(shadowOf(mApp).getBroadcastIntents().isEmpty());
    }

    @Test
    public void datePickerReturnsPickedDate() {
        Bundle date = new Bundle();
        // Every field must come back unchanged after the positive button, so no conversion, of the
        // month for example, may reach the result.
        date.putInt(AdvancedDatePickerActivity.YEAR, 2024);
        date.putInt(AdvancedDatePickerActivity.MONTH, 5);
        date.putInt(AdvancedDatePickerActivity.DAY, 14);
        date.putInt(AdvancedDatePickerActivity.HOURS, 9);
        date.putInt(AdvancedDatePickerActivity.MINUTE, 30);
        // The which-time tag must also come back unchanged in the result bundle.
        date.putString(AdvancedDatePickerActivity.ACTION_WHICH_TIME, AdvancedDatePickerActivity.SET_TIME_START);
        Intent intent = new Intent(mApp, AdvancedDatePickerActivity.class)
                .putExtra(AdvancedDatePickerActivity.DATE_DATA, date);
        // The activity shows its picker dialog during setup, so the latest dialog is that picker.
        AdvancedDatePickerActivity activity = start(AdvancedDatePickerActivity.class, intent);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The result code is the activity's own callback code rather than RESULT_OK.
        assertEquals(AdvancedDatePickerActivity.CALL_BACK_CODE, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getBundleExtra(AdvancedDatePickerActivity.DATE_DATA);
        assertEquals(2024, result.getInt(AdvancedDatePickerActivity.YEAR));
        assertEquals(5, result.getInt(AdvancedDatePickerActivity.MONTH));
        assertEquals(14, result.getInt(AdvancedDatePickerActivity.DAY));
        assertEquals(9, result.getInt(AdvancedDatePickerActivity.HOURS));
        assertEquals(30, result.getInt(AdvancedDatePickerActivity.MINUTE));
        assertEquals(AdvancedDatePickerActivity.SET_TIME_START,
                result.getString(AdvancedDatePickerActivity.ACTION_WHICH_TIME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedMeetingLinkOpensMeetingApp() {
        installMeetingApp();
        long now = System.currentTimeMillis();
        // A meeting that began a minute ago and lasts an hour, so the tap falls on the same day as
        // the meeting.
        Intent opened = tapMeetingLink(now - 60_000L, now + 3_600_000L);
        // The link opens in the installed meeting app through ACTION_VIEW with its package set.
        assertEquals(WELINK_PACKAGE, opened.getPackage());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://meeting.example/j/42", opened.getDataString());
    }

    @Test
    public void meetingLinkOfAnotherDayOpensNothing() {
        installMeetingApp();
        // 2 × 86,400,000 ms back from now, so the whole hour-long meeting lies on another day.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86_400_000L;
        // Nothing is started, so nextStartedActivity gives null.
        assertNull(tapMeetingLink(twoDaysAgo, twoDaysAgo + 3_600_000L));
    }

    /**
     * Shows an event description with a meeting link, taps the link and returns the activity
     * that the tap started, or null.
     */
    private Intent tapMeetingLink(long start, long end) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpandTextView textView = new SpandTextView(activity);
        // A fixed 800 by 400 size gives the text a layout that touches can be hit-tested against.
        activity.setContentView(textView, new LinearLayout.LayoutParams(800, 400));
        String link = "https://meeting.example/j/42";
        String description = "Weekly sync, join at " + link;
        int linkStart = description.indexOf(link);
        // The span covers exactly the link's characters within the description and also uses the
        // link as its target.
        MeetingSpan span = new MeetingSpan(link, linkStart, linkStart + link.length(), TextSpan.URL, link);
        span.setMeetingTime(start, end);
        textView.setSpands(Collections.singletonList(span));
        textView.setText(description, TextView.BufferType.SPANNABLE);
        // Polls until the view has turned at least one span into a ClickableSpan; without that,
        // the tap would land on plain text.
        waitFor(() -> textView.getText() instanceof Spanned
                && ((Spanned) textView.getText()).getSpans(0, description.length(), ClickableSpan.class).length > 0);
        // Measuring and laying out by hand builds the Layout whose coordinates are used below.
        textView.measure(800, 400);
        textView.layout(0, 0, 800, 400);

        Layout layout = textView.getLayout();
        // Two characters into the link, so the touch lands inside the span rather than on its
        // edge.
        int offset = linkStart + 2;
        float x = layout.getPrimaryHorizontal(offset) + textView.getTotalPaddingLeft();
        // One pixel below the top of the line keeps the point inside that line's vertical range.
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + textView.getTotalPaddingTop() + 1;
        long downTime = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a long press.
        textView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        textView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moves the clock past the double-tap timeout plus 10 ms, so a click held back while
        // waiting for a second tap is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getDoubleTapTimeout() + 10, TimeUnit.MILLISECONDS);
        return CalendarSeed.nextStartedActivity();
    }

    private void installMeetingApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = WELINK_PACKAGE;
        // Only the package's presence matters; no activities are registered for it.
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /**
     * Sends the app's plain HTTP requests to the local server, which answers for the address
     * that the app's setting names.
     */
    private void routeHttpToServer() {
        // Kept so that tearDown can restore the JVM-wide default.
        mDefaultProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its host, is sent through the server as an HTTP proxy, so
                // the local server answers for the address the app is configured with.
                return Collections.singletonList(mServer.toProxyAddress());
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * Builds, creates, starts and resumes the activity, then idles the main looper so work posted
     * during setup has run before the caller looks at views or dialogs.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
