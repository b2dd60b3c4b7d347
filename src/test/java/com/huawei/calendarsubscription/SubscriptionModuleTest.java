/*
 * Tests the subscription module under Robolectric by driving its entry points and checking what
 * reaches the local server, the databases, shared preferences, dialogs and the notification
 * manager. Those entry points are service start, the day's card list, the web view's JS bridge,
 * course alarms, card ordering and plugin install. setUp starts a MockWebServer whose dispatcher
 * records each request by its bare path and answers through answer(). It also points the GrsClient
 * address property at that server and gives the active network validated Wi-Fi. tearDown shuts the
 * server down, stops the service and nulls three static singletons, so the next test builds them
 * with its own context. The helpers below the tests build the JSON answers, template records,
 * alarm infos and the trust list that several tests share.
 */
package com.huawei.calendarsubscription;

import static com.android.calendar.testing.CalendarSeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.android.calendar.CalendarApplication;
import com.huawei.calendarsubscription.cardcontentmanager.CardContentManager;
import com.huawei.calendarsubscription.cardcontentmanager.SubCardContentInfo;
import com.huawei.calendarsubscription.cardtemplate.CardFileUtils;
import com.huawei.calendarsubscription.cardtemplate.CardTemplateManager;
import com.huawei.calendarsubscription.db.CardTemplateDbHelper;
import com.huawei.calendarsubscription.db.SubCacheDataDbHelper;
import com.huawei.calendarsubscription.db.SubscriptionInfoDbHelper;
import com.huawei.calendarsubscription.db.SubscriptionOpenHelper;
import com.huawei.calendarsubscription.helper.CardOrderHelper;
import com.huawei.calendarsubscription.model.CardTemplateInfo;
import com.huawei.calendarsubscription.model.SubCacheDataInfo;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.mycoursetable.alarm.AlarmReceiver;
import com.huawei.calendarsubscription.mycoursetable.alarm.CourseAlarmHelper;
import com.huawei.calendarsubscription.mycoursetable.model.AlarmInfo;
import com.huawei.calendarsubscription.plugin.impl.PluginUpdateHelper;
import com.huawei.calendarsubscription.utils.NotificationUtil;
import com.huawei.calendarsubscription.utils.SpUtils;
import com.huawei.calendarsubscription.utils.SubscriptionDialogUtils;
import com.huawei.calendarsubscription.utils.TimeUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.calendarsubscription.view.activity.JSInterface;
import com.huawei.calendarsubscription.view.activity.SubWebViewActivity;
import com.huawei.calendarsubscription.view.activity.ThirdApiActivity;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.hvi.framework.loki.framework.ExternalPluginInfo;
import com.huawei.petalplugin.LokiPluginInitializer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The subscription module: start and cloud config, service cards of a day, the web page's JS
 * bridge and course reminders. Its servers are a local MockWebServer that GRS points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionModuleTest {
    /**
     * Used both in the server's card data answer and in the subscription, template and cache rows
     * the tests insert, so local rows and server answers name the same service.
     */
    private static final String SERVICE_ID = "S1";

    /**
     * Served as the body of /templates/weather.js, and its SHA-256 hex is the signature in every
     * template record built here, so a card showing exactly this text shows the served template.
     */
    private static final String TEMPLATE = "export default { render() {} }";

    /**
     * Written on the server's dispatcher thread and read on the test thread, hence a concurrent
     * map; a second request to the same bare path replaces the first.
     */
    private final Map<String, RecordedRequest> requests = new ConcurrentHashMap<>();

    private MockWebServer server;

    /**
     * Holds scheme, host and port with no trailing slash, so every path is appended with a leading
     * slash, as in serverUrl + "/h5/manage.html".
     */
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Drops the query string before recording: "/a/b?x=1" is stored under "/a/b", and
                // a path without '?' (indexOf gives -1) is stored whole; answer() still receives
                // the full path.
                requests.put(path.substring(0, path.indexOf('?') < 0 ? path.length() : path.indexOf('?')), request);
                return answer(path);
            }
        });
        server.start();
        serverUrl = "http://" + server.getHostName() + ":" + server.getPort();
        // A Chinese-region device, GRS pointed at the local server, a validated network.
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        ShadowSystemProperties.override("ro.hw.country", "CN");
        // A JVM-wide system property, so tearDown must clear it or a later test would resolve to a
        // server that has already shut down.
        System.setProperty(GrsClient.ADDRESS_PROPERTY, serverUrl);
        // The active network gets internet, validated and Wi-Fi;
        // wifiBehindCaptivePortalIsReportedAsNeedingSignIn replaces these capabilities for its own
        // case.
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(GrsClient.ADDRESS_PROPERTY);
        server.shutdown();
        // As the launcher does when it closes; then drop the process-wide singletons, which keep
        // the context of the test that made them.
        SubscriptionServiceImpl.getInstance().destroySubscriptionService(app());
        // Fields are found by name through reflection, so renaming any of these statics makes
        // tearDown throw NoSuchFieldException, and set(null, null) only works while each stays
        // static and non-final.
        clearStatic(SubscriptionOpenHelper.class, "sSubscriptionOpenHelper");
        clearStatic(CardContentManager.class, "instance");
        clearStatic(NotificationUtil.class, "notificationManager");
    }

    /**
     * Overrides the class-level Application with CalendarApplication. After consent and start, the
     * module is expected to query the app config asking for dangerInfoJS and to store the server's
     * own URL as sub_service_api_url.
     */
    @Test
    @Config(application = CalendarApplication.class)
    public void startFromApplicationFetchesCloudConfig() {
        // The application has initialised the module; the user agreed to network use.
        SubscriptionDialogUtils.handleAgreeBtn(app());
        SubscriptionServiceImpl.getInstance().initSubscriptionService(app());

        // The checks below need the config answer to have been handled, and isSupportSubscript
        // turning true is the condition used to wait for it.
        waitFor(() -> ConfigurationService.getInstance().isSupportSubscript(app()));
        RecordedRequest config = requests.get("/calendar-sub-service/v1/service/appconfig/query");
        assertNotNull(config);
        assertTrue(config.getPath().contains("configNames=dangerInfoJS"));
        assertEquals(serverUrl, ConfigurationService.getStringInConfigSp(app(), "sub_service_api_url", ""));
    }

    /**
     * With no handleAgreeBtn call, nothing may leave the device: after idleFor drains the main
     * looper, waits 300 ms and drains again, the recorder must still be empty and support must
     * stay off.
     */
    @Test
    public void startIsRefusedWithoutUserConsent() {
        SubscriptionServiceImpl.getInstance().init(app());
        SubscriptionServiceImpl.getInstance().initSubscriptionService(app());

        idleFor(300);
        assertTrue(requests.isEmpty());
        assertFalse(ConfigurationService.getInstance().isSupportSubscript(app()));
    }

    @Test
    public void dayCardsComeFromServerAreCachedAndListed() {
        SubscriptionServiceImpl.getInstance().init(app());
        SubscriptionDialogUtils.handleAgreeBtn(app());
        // The launcher starts the service, which takes its config from the cloud.
        SubscriptionServiceImpl.getInstance().initSubscriptionService(app());
        waitFor(() -> ConfigurationService.getInstance().isSupportSubscript(app()));
        // This row ties the local subscription to SERVICE_ID, the service the querybyids answer
        // returns data for.
        SubscriptionInfo info = new SubscriptionInfo();
        info.setServiceId(SERVICE_ID);
        info.setServiceType("1");
        SubscriptionInfoDbHelper.getInstance().insert(app(), info);
        // Built from the same yyyy-MM-dd string that answer() puts in the day's date, so the
        // cached day falls inside the requested range from today to today.
        int today = TimeUtils.getJulianDay(today());

        // The month view asks for the selected day's cards.
        List<SubCardContentInfo> shown = new ArrayList<>();
        // The callback may run more than once; clearing before adding keeps only the latest list,
        // and the wait only needs it non-empty.
        SubscriptionServiceImpl.getInstance().loadSubscriptionCardList(app(), today, today, list -> {
            shown.clear();
            shown.addAll(list);
        });

        waitFor(() -> !shown.isEmpty());
        // Only /templates/weather.js serves TEMPLATE, so this checks that the template was fetched
        // as well as the day's data.
        assertEquals(TEMPLATE, shown.get(0).getCardTemplate());
        assertTrue(shown.get(0).getCardData().contains("sunny"));
        assertNotNull(requests.get("/calendar-sub-service/v1/carddata/simple/querybyids"));
        // Exactly one cache row for SERVICE_ID on today shows that the day's data was stored once.
        assertEquals(1, SubCacheDataDbHelper.getInstance()
                .querySubCacheDataByIdAndTime(app(), SERVICE_ID, today, today).size());
    }

    /**
     * The page loads at /h5/manage.html, which lies under the trust list prefix serverUrl + "/h5/"
     * that agreeAndSupport saves as dangerInfoJS.
     */
    @Test
    public void jsBridgeCallsReachModuleOnlyFromTrustedPages() {
        SubscriptionServiceImpl.getInstance().init(app());
        agreeAndSupport();
        // A card click opens the trusted page in the app's web view.
        Intent started = new Intent(app(), SubWebViewActivity.class)
                .putExtra("url", serverUrl + "/h5/manage.html").putExtra("from", "card");
        SubWebViewActivity activity = Robolectric.buildActivity(SubWebViewActivity.class, started).setup().get();
        WebView webView = activity.findViewById(com.huawei.calendarsubscription.R.id.webview);
        // Fetched from the shadow web view under the name the page uses, so these calls reach the
        // same bridge instance a page script would.
        JSInterface bridge = (JSInterface) shadowOf(webView).getJavascriptInterface("calendar_js_interface");

        // A subscription from the trusted page is expected to return "1" and leave one row for S2.
        assertEquals("1", bridge.onSubscriptService(
                "{\"serviceID\":\"S2\",\"setting\":\"{}\",\"serviceType\":\"1\",\"subMethod\":\"1\",\"minPlatformVer\":1}"));
        assertEquals(1, SubscriptionInfoDbHelper.getInstance().queryByServiceId(app(), "S2").size());

        // After the page moved to a host outside the cloud trust list, the bridge refuses.
        webView.loadUrl("https://elsewhere.example/page.html");
        // The same bridge, called after loadUrl moved the page off the /h5/ prefix, is expected to
        // return "-7" and write no row for S3.
        assertEquals("-7", bridge.onSubscriptService("{\"serviceID\":\"S3\",\"setting\":\"{}\"}"));
        assertTrue(SubscriptionInfoDbHelper.getInstance().queryByServiceId(app(), "S3").isEmpty());
    }

    @Test
    public void failedPluginDownloadClosesTheProgressDialog() {
        SubscriptionServiceImpl.getInstance().init(app());
        agreeAndSupport();
        // The plugin server is the local one.
        LokiPluginInitializer.init(app(), serverUrl + "/plugin");
        Intent started = new Intent(app(), SubWebViewActivity.class)
                .putExtra("url", serverUrl + "/h5/manage.html").putExtra("from", "card");
        SubWebViewActivity activity = Robolectric.buildActivity(SubWebViewActivity.class, started).setup().get();
        WebView webView = activity.findViewById(com.huawei.calendarsubscription.R.id.webview);
        JSInterface bridge = (JSInterface) shadowOf(webView).getJavascriptInterface("calendar_js_interface");

        // The page asks for a newer plugin; the user accepts the download, whose file is missing.
        bridge.checkPluginVersion(PluginUpdateHelper.TRIGGER_H5);
        // The update prompt is an alert dialog; after its positive button is clicked, the main
        // looper is drained so the posted work has shown the progress dialog before it is read.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        // The progress dialog is expected to close after the failed download, and the recorded apk
        // request proves the download was attempted rather than skipped.
        waitFor(() -> !progress.isShowing());
        assertNotNull(requests.get("/plugin/subscription_12345678.apk"));
    }

    /**
     * Stores a course 16 minutes ahead as ALARM_COURSE, then calls the receiver directly instead
     * of sending a broadcast. One notification is expected on the courseNotification channel
     * naming the course, and the stored ALARM_OLD_COURSE is expected to have alarmNotify 1.
     */
    @Test
    public void courseAlarmPostsReminder() {
        SubscriptionServiceImpl.getInstance().init(app());
        CourseAlarmHelper.setSpAlarmInfo(app(), CourseAlarmHelper.ALARM_COURSE, course("Maths", 16));

        new AlarmReceiver().onReceive(app(), new Intent(AlarmReceiver.ACTION_COURSE_ALARM));

        NotificationManager nm = app().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("courseNotification", posted.get(0).getChannelId());
        assertTrue(shadowOf(posted.get(0)).getContentText().toString().contains("Maths"));
        assertEquals(1, CourseAlarmHelper.getSpAlarmInfo(app(), CourseAlarmHelper.ALARM_OLD_COURSE).getAlarmNotify());
    }

    @Test
    public void courseAlarmForPastCourseOrSwitchedOffPostsNothing() {
        SubscriptionServiceImpl.getInstance().init(app());
        // Minus 5 minutes puts this course's start five minutes in the past, the first case that
        // must post nothing.
        CourseAlarmHelper.notify(app(), CourseAlarmHelper.NOTIFY_TIME, course("History", -5));
        // Switching course_alarm_notify_key to 0 before the second call makes that call, for a
        // future course, the switched-off case.
        SpUtils.setInt(app(), "course_alarm_notify_key", 0);
        CourseAlarmHelper.notify(app(), CourseAlarmHelper.NOTIFY_TIME, course("Art", 16));

        assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /**
     * The server lists only a and the new x, yet b keeps a place after the cards the user ordered.
     */
    @Test
    public void newCardFromServerGoesOnTopOfTheUsersOrder() {
        // The user ordered a before b; the server now lists a and a new card x.
        ConfigurationService.saveStringInConfigSp(app(), CardOrderHelper.CARD_POSITION_ORDER,
                "[{\"serviceID\":\"a\",\"order\":0},{\"serviceID\":\"b\",\"order\":1}]");
        ConfigurationService.saveBooleanInConfigSp(app(), CardOrderHelper.USER_CHANGE_CARD_ORDER, true);
        // clean() after each step drops what CardOrderHelper holds in memory, so the following
        // call works from stored values.
        CardOrderHelper.getInstance().clean();

        CardOrderHelper.getInstance().iniLocationInfo(app(), "[{\"serviceID\":\"a\"},{\"serviceID\":\"x\"}]");
        CardOrderHelper.getInstance().clean();

        // Read back from storage: x first, then a and b in the user's order.
        assertEquals(1, CardOrderHelper.getInstance().getCardOrder(app(), "x", 9, "1"));
        assertEquals(2, CardOrderHelper.getInstance().getCardOrder(app(), "a", 9, "1"));
        assertEquals(3, CardOrderHelper.getInstance().getCardOrder(app(), "b", 9, "1"));
    }

    /** The user agreed to network use and the cloud config allows subscriptions for the local pages. */
    private void agreeAndSupport() {
        SubscriptionDialogUtils.handleAgreeBtn(app());
        // The same isSupportedFlag value the server's config answer carries, so tests using this
        // helper get a supported module without calling initSubscriptionService.
        ConfigurationService.saveStringInConfigSp(app(), ConfigurationService.CONFIG_PARAM_IS_SUPPORTED_FLAG, "0");
        ConfigurationService.saveStringInConfigSp(app(), "dangerInfoJS", trustList());
        // The value startFromApplicationFetchesCloudConfig expects the module to store itself from
        // the cloud config.
        ConfigurationService.saveStringInConfigSp(app(), "sub_service_api_url", serverUrl);
    }

    /** The cloud config's trust list: the local server's pages under /h5/, with the JS bridge. */
    private String trustList() {
        return "[{\"url\":\"" + serverUrl + "/h5/\",\"urlType\":0}]";
    }

    /** The weather template as a card data answer names it, in the given version and card order. */
    private CardTemplateInfo template(String version, int cardOrder) throws Exception {
        // The fields match the template object in answer()'s querybyids branch apart from version,
        // so a stored row differs from the server's record only where a test asks.
        CardTemplateInfo info = new CardTemplateInfo();
        info.fromJsonObject(SERVICE_ID, new JSONObject().put("templateID", "T1").put("name", "weather")
                .put("version", version).put("url", serverUrl + "/templates/weather.js")
                .put("signature", sha256(TEMPLATE)).put("minPlatformVer", "1"));
        info.setCardOrder(cardOrder);
        return info;
    }

    /**
     * Routes by path prefix, so a query string never changes which branch answers; any path no
     * branch claims falls through to a 404.
     */
    private MockResponse answer(String path) {
        try {
            if (path.startsWith("/calendar-sub-service/v1/service/appconfig/query")) {
                JSONArray infos = new JSONArray()
                        .put(new JSONObject().put("configName", "isSupportedFlag").put("configValue", "0"))
                        .put(new JSONObject().put("configName", "dangerInfoJS").put("configValue", trustList()));
                return json(new JSONObject().put("result", ok()).put("configurationinfos", infos));
            }
            if (path.startsWith("/calendar-sub-service/v1/carddata/simple/querybyids")) {
                JSONObject template = new JSONObject().put("templateID", "T1").put("name", "weather")
                        .put("version", "1").put("url", serverUrl + "/templates/weather.js")
                        .put("signature", sha256(TEMPLATE)).put("minPlatformVer", "1");
                JSONObject day = new JSONObject().put("date", today()).put("data", "{\"weather\":\"sunny\"}")
                        .put("dataVer", "1");
                JSONObject service = new JSONObject().put("serviceID", SERVICE_ID).put("cardOrder", 1)
                        .put("template", template).put("originalData", new JSONArray().put(day));
                return json(new JSONObject().put("result", ok()).put("datas", new JSONArray().put(service)));
            }
            // The listed file URL shares the /plugin prefix but not this branch's prefix, so
            // downloading it falls through to the 404 below.
            if (path.startsWith("/plugin/pageservice/api/pluginservice/v1/plugin/query")) {
                JSONObject plugin = new JSONObject().put("pluginName", "subscription").put("version", "1234567890")
                        .put("url", serverUrl + "/plugin/subscription_12345678.apk").put("fileCheck", "00");
                return json(new JSONObject().put("rtnCode", "0")
                        .put("result", new JSONObject().put("plugins", new JSONArray().put(plugin))));
            }
            if (path.startsWith("/templates/weather.js")) {
                return new MockResponse().setBody(TEMPLATE);
            }
        } catch (Exception e) {
            // JSONObject.put and sha256 declare checked exceptions that dispatch cannot throw, so
            // they are rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return new MockResponse().setResponseCode(404);
    }

    private static JSONObject ok() throws Exception {
        // The result object that both the config and card data answers embed under "result".
        return new JSONObject().put("resultCode", "000000").put("resultMessage", "ok");
    }

    private static MockResponse json(JSONObject body) {
        // The body is the JSON text and the header marks it as application/json.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /**
     * Lower-case hex of the UTF-8 bytes' SHA-256, always 64 characters; %02x prints a negative
     * byte as unsigned, so -1 becomes "ff", and Locale.ROOT keeps the digits ASCII.
     */
    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }

    /**
     * Builds a course starting minutesFromNow from now, whose alarm time is NOTIFY_TIME before the
     * start.
     */
    private static AlarmInfo course(String name, int minutesFromNow) {
        AlarmInfo info = new AlarmInfo();
        info.setName(name);
        // The long literal keeps the product in long arithmetic: 16 minutes adds 960000 ms, and a
        // negative count moves the start into the past.
        long start = System.currentTimeMillis() + minutesFromNow * 60000L;
        info.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(start)));
        // Stored as decimal epoch milliseconds, unlike the start time, which is a yyyy-MM-dd HH:mm
        // string in the default locale.
        info.setAlarmTime(String.valueOf(start - CourseAlarmHelper.NOTIFY_TIME));
        return info;
    }

    private static String today() {
        // Locale.ROOT keeps the date digits ASCII, so the string matches what
        // TimeUtils.getJulianDay and the card data answer are given.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    private static Application app() {
        // Robolectric's application for the running test, so every call in one test shares the
        // same context.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Drains the main looper, sleeps so background threads can finish and post, then drains again
     * to run what they posted.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so the runner can still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clearStatic(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        // A null instance argument is how Field.set writes a static field.
        field.set(null, null);
    }

    /**
     * Saves a plugin config whose modelList holds this device's Build.MODEL unchanged and creates
     * the installed apk file. After init, that file is expected to remain.
     */
    @Test
    public void pluginOfAListedModelStaysInstalledAtStart() throws Exception {
        // The cloud config of an earlier start lists this device's model as it is, and the plugin
        // is installed.
        ConfigurationService.saveStringInConfigSp(app(), "queryPluginConfig",
                "{\"modelList\":[\"" + Build.MODEL + "\"]}");
        File apk = new File(app().getFilesDir(), "loki/subscription/1/subscription.apk");
        // Both calls must succeed, so neither the directory nor the file may exist before the
        // test.
        assertTrue(apk.getParentFile().mkdirs() && apk.createNewFile());

        SubscriptionServiceImpl.getInstance().init(app());

        assertTrue(apk.exists());
    }

    /**
     * Builds an apk that holds only an empty classes.dex entry and no other entries. Installing it
     * through the plugin installer is expected to report exactly one result, and that result is
     * false.
     */
    @Test
    public void pluginWhoseNativeLibsCannotBeUnpackedIsNotReportedInstalled() throws Exception {
        // A downloaded plugin that says it has native libraries, but holds none for this device.
        File apk = new File(app().getExternalCacheDir(), "loki/nativedemo_3.apk");
        // Unlike the && check above, this accepts a directory that already exists.
        assertTrue(apk.getParentFile().mkdirs() || apk.getParentFile().isDirectory());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
        }
        // The installer, its constructor and install method are reached by reflection because they
        // are not accessible from this package.
        Class<?> installerClass = Class.forName("com.huawei.hvi.framework.loki.framework.PluginInstaller");
        Class<?> callbackClass = Class.forName("com.huawei.hvi.framework.loki.framework.PluginInstaller$InstallCallback");
        Constructor<?> constructor = installerClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Method install = installerClass.getDeclaredMethod("install", Context.class, ExternalPluginInfo.class,
                callbackClass);
        install.setAccessible(true);
        List<Object> results = new ArrayList<>();
        // The proxy records the first argument of every callback call, so the size check also
        // catches a callback that reports twice.
        Object callback = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class<?>[] {callbackClass},
                (proxy, method, args) -> results.add(args[0]));

        install.invoke(constructor.newInstance(), app(),
                ExternalPluginInfo.from(apk.getCanonicalPath(), "sign", true), callback);

        assertEquals(1, results.size());
        assertFalse((Boolean) results.get(0));
    }

    /**
     * Replaces setUp's capabilities with a captive portal on Wi-Fi, without internet or validated.
     * The report's status is expected to be 11.
     */
    @Test
    public void wifiBehindCaptivePortalIsReportedAsNeedingSignIn() {
        // The status is read through a static call, so the app context is set first.
        Utils.setAppContext(app());
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        // The report's code for Wi-Fi that waits for the portal sign-in, not the one for no network.
        assertEquals(11, TrueSubscriptionUtils.getNetworkStateWithStatus());
    }

    /**
     * Clears the weak reference inside the activity's UiHandler and then hands it a START_PROGRESS
     * and a RELOAD_URL message. The test passes when neither call throws.
     */
    @Test
    public void loadStateArrivingAfterThePageWasCollectedIsDropped() throws Exception {
        Intent started = new Intent(app(), SubWebViewActivity.class)
                .putExtra("url", serverUrl + "/h5/manage.html").putExtra("from", "card");
        SubWebViewActivity activity = Robolectric.buildActivity(SubWebViewActivity.class, started).setup().get();
        Field handlerField = SubWebViewActivity.class.getDeclaredField("mHandler");
        handlerField.setAccessible(true);
        Handler handler = (Handler) handlerField.get(activity);
        // The page has been collected; its web view client still posts what it saw.
        Field reference = SubWebViewActivity.UiHandler.class.getDeclaredField("mWeakReference");
        reference.setAccessible(true);
        ((WeakReference<?>) reference.get(handler)).clear();

        // Called directly on the test thread rather than posted, so any exception surfaces in this
        // test.
        handler.handleMessage(handler.obtainMessage(SubWebViewActivity.START_PROGRESS, serverUrl + "/h5/manage.html"));
        handler.handleMessage(handler.obtainMessage(SubWebViewActivity.RELOAD_URL));
    }

    /**
     * Stores version 1 with card order 1 and a file path, then updates with version 2 and order 2.
     * The single row is expected to carry both new values.
     */
    @Test
    public void newerTemplateWithNewCardOrderReplacesTheOldRecord() throws Exception {
        CardTemplateInfo stored = template("1", 1);
        stored.setFilePath(new File(app().getFilesDir(), "weather.js").getPath());
        CardTemplateDbHelper.getInstance().insert(app(), stored);

        // The server now sends version 2 of the template, and the card moved.
        CardTemplateManager.getInstance().updateCardTemplateInfo(app(), template("2", 2));

        CardTemplateInfo row = CardTemplateDbHelper.getInstance().queryByServiceId(app(), SERVICE_ID).get(0);
        assertEquals("2", row.getVersion());
        assertEquals(2, row.getCardOrder());
        // The row's file path is waited for rather than asserted at once, so the work that sets it
        // may finish after updateCardTemplateInfo returns.
        waitFor(() -> CardTemplateDbHelper.getInstance().queryByServiceId(app(), SERVICE_ID).get(0).getFilePath() != null);
    }

    /**
     * Stores a template row whose file does not exist yet, along with a cached day for SERVICE_ID.
     * Once background loading has written the file and the row's path, the card list is expected
     * to show TEMPLATE.
     */
    @Test
    public void templateFileReadableOnlyAfterFirstLoadIsShownOnTheCard() throws Exception {
        agreeAndSupport();
        SubscriptionInfo info = new SubscriptionInfo();
        info.setServiceId(SERVICE_ID);
        SubscriptionInfoDbHelper.getInstance().insert(app(), info);
        // The template row names its file, which is not there yet when the templates are loaded.
        String path = CardFileUtils.getCardFilePath(app(), "weather");
        CardTemplateInfo stored = template("1", 1);
        stored.setFilePath(path);
        CardTemplateDbHelper.getInstance().insert(app(), stored);
        int today = TimeUtils.getJulianDay(today());
        SubCacheDataInfo day = new SubCacheDataInfo();
        day.setServiceId(SERVICE_ID);
        day.setSelectTime(today);
        day.setCardData("{\"weather\":\"sunny\"}");
        SubCacheDataDbHelper.getInstance().insert(app(), day);

        CardContentManager.getInstance(app()).loadCardTemplatesInBackground();
        // Both conditions are needed: the file must exist on disk and the row must name it before
        // the card list is requested.
        waitFor(() -> new File(path).exists()
                && CardTemplateDbHelper.getInstance().queryByServiceId(app(), SERVICE_ID).get(0).getFilePath() != null);
        List<SubCardContentInfo> shown = new ArrayList<>();
        SubscriptionServiceImpl.getInstance().loadSubscriptionCardList(app(), today, today, list -> {
            shown.clear();
            shown.addAll(list);
        });

        waitFor(() -> !shown.isEmpty());
        assertEquals(TEMPLATE, shown.get(0).getCardTemplate());
    }

    /**
     * Opens the activity with a view link to an unknown path, which it is expected to be finishing
     * right after setup.
     */
    @Test
    public void thirdApiLinkToUnknownPageClosesTheActivity() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("calendar://subscription.calendar/unknown"));

        assertTrue(Robolectric.buildActivity(ThirdApiActivity.class, link).setup().get().isFinishing());
    }
}
