/*
 * Shows a detail page about the location and network service permission, fills its many text views
 * from string resources, and lets a user who had agreed withdraw that agreement. onCreate picks a
 * layout, sets up the toolbar, fetches two base URLs through GrsApi and only then calls initView,
 * because the link builders join those base URLs with paths built from the default Locale. In OOBE
 * state every link is drawn as bold keyword text instead of a clickable span. The options menu
 * offers the withdraw action only while the shared preference
 * has_allow_new_location_and_network_service is true; confirming it clears that flag, stores the
 * time and finishes the activity.
 */
package com.android.calendar.map;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomDateUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MyLinkMovementMethod;
import com.android.calendar.util.ResourceUtils;
import com.android.calendar.weather.PermissionUtils;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import huawei.android.widget.HwToolbar;

import java.util.Formatter;
import java.util.HashSet;
import java.util.Locale;

/**
 * Everything is built once in onCreate; the only later changes are status bar refreshes on
 * configuration changes, inset-driven padding and the withdraw dialog.
 */
public class LocationPermissionDetailActivity extends Activity {
    private static final String TAG = "LocationPermissionDetailActivity";

    // initial capacity of the update time string
    private static final int TIME_STRING_MAX_LENGTH = 50;

    // public permission show update time
    private static final int UPDATE_TIME_MONTH = 10;

    /**
     * Day part of the fixed update date; getDayTimeForMillion passes it to CustTime together with
     * UPDATE_TIME_MONTH and UPDATE_TIME_YEAR, so the shown update date is a constant, not the
     * current time.
     */
    private static final int UPDATE_TIME_DAY = 20;

    private static final int UPDATE_TIME_YEAR = 2019;

    // placeholder for the region in url paths
    private static final String LOCALE_PLACEHOLDER = "locale-placeholder";

    // preference key of the time the user canceled the location service
    private static final String USER_CANCEL_AGREE_LOCATION_SERVICE_TIME =
            "user_cancel_agree_location_service_time";

    // contact us url
    private static final String CONTRCT_US = "/" + LOCALE_PLACEHOLDER + "/contact-us";

    // contact url all region
    private static final int CONTACT_US_MAP_SIZE = 20;

    // url address for HW policy
    private static final String PRIVACY_POLICY_URL =
            "/minisite/legal/privacy/statement.htm?";

    // service name key
    private static final String SERVICE_NAME = "com.huawei.cloud.HwCalendarPrivacy";

    // privacy key
    private static final String SERVICE_PRIVACY_KEY = "hwPrivacy";

    // contactUs key
    private static final String SERVICE_CONTRACT_US_KEY = "contactUs";

    /**
     * Region used in the contact-us path when the device country is not in sContactUsValues.
     */
    private static final String DEFAULT_LOCAL_STRING = "en";

    /**
     * Path for the privacy questions page; getQuestionStatementUrl fills the placeholder with the
     * lowercase country without checking sContactUsValues.
     */
    private static final String PRIVACY_ISSUE_URL =
            "/" + LOCALE_PLACEHOLDER + "/legal/privacy-questions/";

    /**
     * Joins the locale script to the language in the policy URL, for example "zh" and "Hans"
     * become "zh-Hans".
     */
    private static final String URL_LOCAL_CONTRACT_FLAG = "-";

    /**
     * Sticky immersive mode plus a hidden navigation bar; hideSystemBars ORs these into the
     * window's existing flags.
     */
    private static final int DEFAULT_IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private static final int AGE = 14;

    /**
     * Builds the clickable link spans; it must exist before initView, because every non-OOBE
     * branch in addClickableText and addGaoDePrivacyLink calls it.
     */
    private PermissionUtils mPermissionUtils;

    /**
     * Created lazily by initGrsBaseInfo and passed to GrsApi.grsSdkInit before either base URL is
     * read.
     */
    private GrsBaseInfo mGrsBaseInfo = null;

    /**
     * Lowercase region codes that have their own contact-us page; isExistContactUs compares the
     * device country against them.
     */
    private static HashSet<String> sContactUsValues = new HashSet<String>(CONTACT_US_MAP_SIZE);

    /**
     * Root layout of the page; setPaddingOnDifferentScreen pads it and attaches inset listeners to
     * it.
     */
    private LinearLayout mPermissionDetailView;

    /**
     * Kept so onDestroy can dismiss the withdraw dialog if it is still showing.
     */
    private AlertDialog mWithdrawDialog;

    // huawei policy address
    private String mPrivacyUrl;

    // contact us address
    private String mContractUsUrl;

    /**
     * Resource name of the closing policy sentence; addClickableText formats it with the policy
     * link text, and in OOBE state also with the URL in parentheses.
     */
    private String mPermissionFinalSummary = "location_permission_activity_text_38";
    // makes sure contain region in contractUs
    static {
        // The set is filled once when the class loads, before any instance reads it.
        sContactUsValues.add("cn");
        sContactUsValues.add("en");
        sContactUsValues.add("au");
        sContactUsValues.add("de");
        sContactUsValues.add("ru");
        sContactUsValues.add("tr");
        sContactUsValues.add("by");
        sContactUsValues.add("jp");
        sContactUsValues.add("za");
        sContactUsValues.add("uk");
        sContactUsValues.add("br");
        sContactUsValues.add("my");
        sContactUsValues.add("es");
        sContactUsValues.add("us");
        sContactUsValues.add("ca");
        sContactUsValues.add("mx");
        sContactUsValues.add("vn");
        sContactUsValues.add("ch-en");
        sContactUsValues.add("mm");
        sContactUsValues.add("th");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called on the window before super.onCreate and before any setContentView call below.
        Utils.setActivityFeature(this, getWindow());
        super.onCreate(savedInstanceState);
        CalendarNotchUtils.setNotchEnable(this);
        // Curved screen window flags are set only when HwUtils reports that the curved screen
        // support is present.
        if (HwUtils.isCurvedScreenInternalExist()) {
            CurvedScreenInternal.setCurvedScreenWindowFlags(getWindow());
        }
        final boolean isMoreThanEmui9 = HwUtils.isEmeui9();
        final boolean isPadDevice = CalendarApplication.isPadDevice();
        // The column layout is used only on a pad device where isEmeui9 returns false. Every other
        // device gets the regular layout.
        if (!isMoreThanEmui9 && isPadDevice){
            setContentView(R.layout.location_permission_detail_activity_column);
        }else {
            setContentView(R.layout.location_permission_detail_activity);
        }
        // The toolbar gets an empty title and becomes the action bar, so the home-as-up arrow set
        // below appears on it.
        HwToolbar hwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        hwToolbar.setTitle("");
        setActionBar(hwToolbar);

        // getActionBar can return null, so the display options are set only when an action bar
        // exists.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_HOME_AS_UP);
        }

        mPermissionUtils = new PermissionUtils(this);

        // During OOBE the navigation bar is hidden with sticky immersive flags; in any other state
        // the system bars are left as they are.
        if (HwUtils.isOOBEState(getApplicationContext())) {
            hideSystemBars(getWindow());
        }
        // Must run before initView: the URL builders concatenate mContractUsUrl and mPrivacyUrl,
        // and a field still null there would be joined into the link as the text "null".
        setGlobalUrlDomain();
        // getResources is passed in, and initView returns early after a warning if it or the
        // application context is null.
        initView(getResources());
        UiUtils.updateStatusBar(this);
    }

    /**
     * Creates the base info only on the first call, so repeated calls keep the same object and app
     * name.
     */
    private void initGrsBaseInfo() {
        if (mGrsBaseInfo == null) {
            Log.i(TAG, "mGrsBaseInfo == null");
            mGrsBaseInfo = new GrsBaseInfo();
            mGrsBaseInfo.setAppName("HwCalendar");
        }
    }

    /**
     * Both URLs come from the same service name and differ only by key; they are fetched in this
     * call on the main thread during onCreate.
     */
    private void setGlobalUrlDomain() {
        initGrsBaseInfo();
        GrsApi.grsSdkInit(this, mGrsBaseInfo);
        mContractUsUrl = GrsApi.synGetGrsUrl(SERVICE_NAME, SERVICE_CONTRACT_US_KEY);
        mPrivacyUrl = GrsApi.synGetGrsUrl(SERVICE_NAME, SERVICE_PRIVACY_KEY);
    }
    /**
     * addVisibilityFlag.
     *
     * @param window the window of the current activity.
     * @param flag the int value of the system visibility of the window in the current activity.
     */
    private void addVisibilityFlag(Window window, int flag) {
        if (window != null) {
            final WindowManager.LayoutParams attrs = window.getAttributes();
            // OR keeps any visibility flags already set on the window and adds the new ones;
            // setAttributes is needed for the changed copy to take effect.
            attrs.systemUiVisibility |= flag;
            window.setAttributes(attrs);
        }
    }
    /**
     * hideSystemBars.
     *
     * @param window the window of the current activity.
     */
    private void hideSystemBars(Window window) {
        // Hides the navigation bar in sticky immersive mode by adding DEFAULT_IMMERSIVE_FLAGS to
        // the window's current flags.
        addVisibilityFlag(window, DEFAULT_IMMERSIVE_FLAGS);
    }

    /**
     * Refreshes the status bar after each configuration change, matching the call at the end of
     * onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtils.updateStatusBar(this);
    }
    /**
     * initView.
     *
     * @param resources the resources of the activity.
     */
    private void initView(Resources resources) {
        Context context = getApplicationContext();
        if (resources != null && context != null) {
            mPermissionDetailView = (LinearLayout) findViewById(R.id.permission_view);
            Log.i(TAG, "Whether the Mode is OOBE : " + HwUtils.isOOBEState(context));
            // addClickableActivity writes the detail-more text before initDetailMore sets which of
            // the two bottom views is visible; the two calls touch the same view but change
            // different things.
            addClickableText(resources, context);
            addUpdateTime(resources, context);
            addPermissionText(resources, context);
            addGaoDePrivacyLink(context);
            addClickableActivity(context);
            initDetailMore(context);
            // Runs last, after every text is set, so the padding applies to the fully filled
            // layout.
            setPaddingOnDifferentScreen();
        } else {
            Log.w(TAG, "initView fail, resources or context is null.");
        }
    }
    /**
     * initDetailMore.
     *
     * @param context the current application context.
     */
    private void initDetailMore(Context context) {
        // Exactly one of the two bottom views is visible: the OOBE bottom view during OOBE, the
        // detail-more link otherwise.
        if (context != null) {
            TextView firstViewTextView = (TextView)
                    findViewById(R.id.calendar_permission_activity_detailmore);
            TextView oobeTextView = (TextView) findViewById(R.id.calendar_oobe_bottom);
            if (HwUtils.isOOBEState(context)) {
                firstViewTextView.setVisibility(View.GONE);
                oobeTextView.setVisibility(View.VISIBLE);
            } else {
                firstViewTextView.setVisibility(View.VISIBLE);
                oobeTextView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * addUpdateTime.
     *
     * @param resources the resources of the activity.
     * @param context the current application context.
     */
    private void addUpdateTime(Resources resources, Context context) {
        // A null resources value only logs; the date view then keeps whatever text the layout
        // gives it.
        if (resources == null) {
            Log.i(TAG, "addUpdateTime: resources is null");
        } else {
            TextView textTime = (TextView)
                    findViewById(R.id.calendar_location_permission_activity_text_date);
            // The string named calendar_weather_update_time is formatted with the fixed date from
            // getDayTimeForMillion.
            textTime.setText(ResourceUtils.getString(context,
                    "calendar_weather_update_time", getDayTimeForMillion()));
        }
    }
    /**
     * addClickableActivity.
     *
     * @param context the current application context.
     */
    private void addClickableActivity(Context context) {
        // This view's listener is attached even in OOBE state, but initDetailMore hides the view
        // then, so it can only be tapped outside OOBE.
        TextView detailMoreTextView =
                (TextView) findViewById(R.id.calendar_permission_activity_detailmore);
        String lastUpdateTime = ResourceUtils
                .getString(context, "location_weather_more");
        // An empty string leaves the view without text or click listener.
        if (TextUtils.isEmpty(lastUpdateTime)) {
            Log.i(TAG, "addClickableActivity: content is  illegality");
        } else {
            detailMoreTextView.setText(lastUpdateTime);
            detailMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClassName("com.huawei.systemmanager",
                            "com.huawei.dataprivacycenter.MainActivity");
                    // The permission is checked again on each tap, so granting or revoking it
                    // takes effect without reopening the page.
                    int permissionResult = getApplicationContext()
                            .checkSelfPermission("com.huawei.dataprivacycenter.permission"
                                    + ".LAUNCH_DATA_PRIVACY_CENTER");
                    try {
                        // Without the permission the tap only logs and nothing opens.
                        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                            // Zero for both animations makes the switch to the privacy center
                            // happen with no transition.
                            overridePendingTransition(0, 0);
                            Log.i(TAG, "addClickableActivity : activity is running");
                        } else {
                            Log.i(TAG, "the permission is not effect");
                        }
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "addClickableActivity : activity is not found");
                    }
                }
            });
            // Set together with the click listener; MyLinkMovementMethod is bound to this
            // activity.
            detailMoreTextView.setMovementMethod(MyLinkMovementMethod.getInstance(this));
        }
    }

    /**
     * Notch handling takes precedence: on a device that must adapt to a notch, the curved screen
     * branch is never reached.
     */
    private void setPaddingOnDifferentScreen() {
        if (CalendarNotchUtils.isShouldAdaptNotch(this)) {
            // In landscape the notch padding is applied at once, and every later inset dispatch
            // applies it again through the listener below.
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                CalendarNotchUtils.setSinglePaddingOnNotch(this, mPermissionDetailView);
            }
            // The listener returns the insets unchanged, so they are not consumed and the views
            // inside still receive them.
            mPermissionDetailView.setOnApplyWindowInsetsListener(
                    new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                            CalendarNotchUtils.setSinglePaddingOnNotch(
                                    LocationPermissionDetailActivity.this, mPermissionDetailView);
                            return insets;
                        }
                    });
        } else if (HwUtils.isNeedAdaptCurvedScreen(this)) {
            // For curved screens padding is applied only when insets are dispatched, never
            // directly here.
            mPermissionDetailView.setOnApplyWindowInsetsListener(
                    new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            CurvedScreenInternal.setSinglePaddingOnCurved(
                                    LocationPermissionDetailActivity.this, mPermissionDetailView);
                            return insets;
                        }
                    });
        }
    }

    /**
     * Looks up a string by its resource name through ResourceUtils and puts it into the TextView
     * with the given id.
     */
    private void setTextWithFeature(int textviewId, String stringId) {
        ((TextView) findViewById(textviewId)).setText(
                ResourceUtils.getString(LocationPermissionDetailActivity.this, stringId));
    }
    /**
     * addPermissionText.
     *
     * @param resources the resources of the activity.
     * @param context the current application context.
     */
    private void addPermissionText(Resources resources, Context context) {
        // Each static paragraph is filled by resource name; the context parameter is not used, and
        // resources is only read for the age line.
        setTextWithFeature(R.id.calendar_location_permission_activity_text_2,
                "location_permission_activity_text_2");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_3,
                "location_permission_activity_text_3");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_9,
                "location_permission_activity_text_9");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_10,
                "location_permission_activity_text_10");
        TextView languageAge = (TextView)
                findViewById(R.id.calendar_location_permission_activity_text_12);
        // The age sentence is an Android format string filled with the AGE constant.
        languageAge.setText(resources.getString(R.string
                .calendar_weather_permission_activity_text_12_new,AGE));
        setTextWithFeature(R.id.calendar_location_permission_activity_text_15,
                "location_permission_activity_text_15");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_16,
                "location_permission_activity_text_16");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_17,
                "location_permission_activity_text_17");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_18,
                "location_permission_activity_text_18");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_19,
                "location_permission_activity_text_19");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_20,
                "location_permission_activity_text_20");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_22_new,
                "calendar_location_permission_activity_text_22_new");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_22,
                "calendar_location_permission_activity_text_22");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_25,
                "location_permission_activity_text_25");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_27,
                "calendar_location_permission_activity_text_24_new");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_30,
                "location_permission_activity_text_30");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_31,
                "location_permission_activity_text_31");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_32,
                "location_permission_activity_text_32");
        setTextWithFeature(R.id.calendar_location_permission_activity_text_33,
                "location_permission_activity_text_33");
    }
    /**
     * addClickableText.
     *
     * @param resources the resources of the activity.
     * @param context the current application context.
     */
    private void addClickableText(Resources resources, Context context) {
        // Builds three link lines in the same way: look up the link text, format it into its
        // sentence, then make it either bold (OOBE) or a clickable span pointing at its URL.
        if (resources != null && context != null) {
            String customerClickText = resources.getString(R.string.
                    calendar_weather_permission_activity_text_6);
            // The contact URL is built even in OOBE state, where it is not used.
            String customerUrl = getContactHwUrl();
            String customerString = resources.getString(R.string.calendar_weather_permission_activity_text_5,
                    customerClickText);
            TextView customerText = (TextView)
                    findViewById(R.id.calendar_location_permission_activity_text_5);
            // In OOBE the keyword is only made bold inside the sentence, and no click handling is
            // attached.
            if (HwUtils.isOOBEState(context)) {
                SpannableString customerSpannable = new SpannableString(customerString);
                ResourceUtils.setKeyWordsBold(context,customerClickText,customerString,customerSpannable);
                customerText.setText(customerSpannable);
            } else {
                // Outside OOBE the keyword becomes a link to the contact URL through
                // mPermissionUtils.
                mPermissionUtils.addClickableContent(customerText,
                    customerString, customerClickText,
                    customerUrl, 1);

            }
            String questionTextClickText = resources.getString(R.string.statement_question);
            String questionTextString = ResourceUtils.getString(context,
                    "statement_title_five", questionTextClickText);
            // Uses mPrivacyUrl as its base, the same base as the policy link below.
            String questionUrl = getQuestionStatementUrl();
            TextView questionText = (TextView)
                    findViewById(R.id.calendar_location_permission_activity_text_7);
            if (HwUtils.isOOBEState(context)) {
                SpannableString questionSpannableString = new SpannableString(questionTextString);
                ResourceUtils.setKeyWordsBold(context,questionTextClickText,
                        questionTextString,questionSpannableString);
                questionText.setText(questionSpannableString);
            } else {
                mPermissionUtils.addClickableContent(questionText,
                    questionTextString, questionTextClickText,
                    questionUrl, 1);
            }
            String importantHintClickText = resources.getString(R.string.
                    calendar_weather_permission_activity_text_32);
            String importantHintUrl = getHWPolicyUrl();
            TextView importantHint = (TextView)
                    findViewById(R.id.calendar_location_permission_activity_text_38);
            // In OOBE the policy URL is written into the sentence in parentheses after the
            // keyword, so the address is still shown without a link; outside OOBE only the keyword
            // text is formatted in and the URL is attached as its link.
            if (HwUtils.isOOBEState(context)) {
                String importantHintString = ResourceUtils.getString(
                        context, mPermissionFinalSummary,importantHintClickText+" ("+importantHintUrl+")");
                SpannableString importantHintStringLinked = new SpannableString(importantHintString);
                ResourceUtils.setKeyWordsBold(context,importantHintClickText,importantHintString,
                        importantHintStringLinked);
                importantHint.setText(importantHintStringLinked);
            } else {
                String importantHintString = ResourceUtils.getString(
                        context, mPermissionFinalSummary,importantHintClickText);
                mPermissionUtils.addClickableContent(importantHint,
                        importantHintString, importantHintClickText,
                        importantHintUrl, 1);
            }
        }
    }

    /**
     * Builds the privacy statement URL from mPrivacyUrl and the default Locale. For en_US:
     * "country=US&language=en-US". For zh_CN with script Hans: "country=CN&language=zh-Hans-CN".
     */
    private String getHWPolicyUrl() {
        final Locale locale = Locale.getDefault();
        String urlLocalForHWPolicy = "";
        // The script suffix is added only when the Locale has a script; otherwise the third format
        // argument is empty.
        if (!TextUtils.isEmpty(locale.getScript())) {
            Log.i(TAG, "HWPolicy have script");
            urlLocalForHWPolicy = URL_LOCAL_CONTRACT_FLAG + locale.getScript();
        }
        String defaultForHWPolicy =
                mPrivacyUrl + PRIVACY_POLICY_URL + "country=%s&language=%s%s-%s";
        // Country appears twice in the query: as the country parameter and as the last part of the
        // language tag.
        return String.format(defaultForHWPolicy,
                locale.getCountry(), locale.getLanguage(),
                urlLocalForHWPolicy,locale.getCountry());
    }

    /**
     * Fills the region placeholder of the contact path. A country of DE gives "/de/contact-us";
     * FR, which is not in sContactUsValues, gives "/en/contact-us". The base URL from GrsApi is
     * put in front.
     */
    private String getContactHwUrl() {
        String url = CONTRCT_US;
        if (isExistContactUs()) {
            url = url.replace(LOCALE_PLACEHOLDER, Locale.getDefault()
                    .getCountry().toLowerCase(Locale.ENGLISH));
        } else {
            url = url.replace(LOCALE_PLACEHOLDER, DEFAULT_LOCAL_STRING);
        }
        return mContractUsUrl + url;
    }

    /**
     * Lowercases the country with Locale.ENGLISH so the result does not depend on the device
     * language, then tests it against sContactUsValues; an empty country is not in the set, so it
     * gives false.
     */
    private boolean isExistContactUs() {
        boolean isExist = false;
        String valuesLocale = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        if (sContactUsValues.contains(valuesLocale)) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * A country of FR gives mPrivacyUrl followed by "/fr/legal/privacy-questions/".
     */
    private String getQuestionStatementUrl() {
        String url = PRIVACY_ISSUE_URL;
        url = url.replace(LOCALE_PLACEHOLDER, Locale.getDefault()
                .getCountry().toLowerCase(Locale.ENGLISH));
        return mPrivacyUrl + url;
    }
    /**
     * addGaoDePrivacyLink.
     *
     * @param context the current application context.
     */
    private void addGaoDePrivacyLink(Context context) {
        // Same pattern as addClickableText, but the link URL comes from a string resource rather
        // than GrsApi.
        if (context != null) {
            String gaoDePrivacy = ResourceUtils
                    .getString(context, "location_permission_activity_text_42");
            String privacyUrl = ResourceUtils
                    .getString(context, "location_permission_activity_url_4");
            String gaodePrivacyString = ResourceUtils.getString(context,
                    "location_permission_activity_text_23_new", gaoDePrivacy);
            TextView gaodePrivacy = (TextView)
                    findViewById(R.id.calendar_location_permission_activity_text_23);
            // During OOBE the link text is only made bold; otherwise it becomes a clickable span
            // pointing at privacyUrl.
            if (HwUtils.isOOBEState(context)) {
                SpannableString gaoDePrivacySpannable = new SpannableString(gaodePrivacyString);
                ResourceUtils.setKeyWordsBold(context,gaoDePrivacy,gaodePrivacyString,
                        gaoDePrivacySpannable);
                gaodePrivacy.setText(gaoDePrivacySpannable);
            } else {
                mPermissionUtils.addClickableContent(gaodePrivacy, gaodePrivacyString, gaoDePrivacy,
                        privacyUrl, 1);
            }
        }
    }

    /**
     * Finishes the activity and then returns the platform's result for up navigation.
     */
    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    /**
     * Builds millis from the fixed year, month and day constants and formats them as a one-day
     * range, start equal to end, showing date and year in the default Locale.
     */
    private String getDayTimeForMillion() {
        StringBuilder dayString = new StringBuilder(TIME_STRING_MAX_LENGTH);
        Formatter dayFormatter = new Formatter(dayString,
                Locale.getDefault());
        // CustTime is filled field by field with the constants and then converted with
        // getTimeInMillis.
        CustTime time = new CustTime();
        time.setYear(UPDATE_TIME_YEAR);
        time.setMonth(UPDATE_TIME_MONTH);
        time.setMonthDay(UPDATE_TIME_DAY);
        long millis = time.getTimeInMillis();

        // Start and end are the same instant, so a single date is formatted; the Formatter writes
        // into dayString.
        return CustomDateUtils.formatDateRange(this, dayFormatter, millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, null).toString();
    }

    /**
     * Home closes the page with no transition; any other item is passed to the platform.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                result = true;
                break;
            default:
                Log.w(TAG, "the selected item is not home.");
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The withdraw item is added only when the user has agreed, read from the shared
        // preference with false as default.
        boolean hasAllowLocationService = Utils.getSharedPreference(
                getApplicationContext(),
                "has_allow_new_location_and_network_service", false);
        // When the preference is false the menu stays empty, but true is still returned.
        if (hasAllowLocationService) {
            getMenuInflater().inflate(R.menu.service_manager_main, menu);
            MenuItem item = menu.findItem(R.id.cancel_service);
            item.setTitle(ResourceUtils
                    .getString(getApplicationContext(), "cancel_service_statement"));
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the cancel_service item opens the confirmation dialog; every item, this one
        // included, is still passed to super.onMenuItemSelected, which routes options items to
        // onOptionsItemSelected.
        if (item.getItemId() == R.id.cancel_service) {
            Context context = getApplicationContext();
            if (context == null) {
                return super.onMenuItemSelected(featureId, item);
            }
            // Negative button only closes the dialog; positive button performs the withdrawal.
            mWithdrawDialog = new AlertDialog.Builder(LocationPermissionDetailActivity.this)
                .setMessage(ResourceUtils.getString(context, "cancel_service_dialog_message"))
                    .setNegativeButton(getText(R.string.discard_label),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(ResourceUtils
                                    .getString(context, "dialog_button_done_new"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Withdrawal steps: report it, clear the agreement flag so the
                                    // menu no longer offers withdrawal, store the current time in
                                    // milliseconds as a string, then close the dialog and the
                                    // activity.
                                    CalendarReporter.reportDisagreePrivacyStatement();
                                    Utils.setSharedPreference(getApplicationContext(),
                                            "has_allow_new_location_and_network_service",
                                            false);
                                    Utils.setSharedPreference(getApplicationContext(),
                                            USER_CANCEL_AGREE_LOCATION_SERVICE_TIME,
                                            String.valueOf(System.currentTimeMillis()));
                                    dialog.dismiss();
                                    // finish comes after dialog.dismiss, so the dialog is already
                                    // closed when the activity goes away.
                                    finish();
                                }
                            })
                    .create();
            mWithdrawDialog.show();
            // The positive button is colored with the theme's colorError after show, once the
            // dialog's buttons exist.
            mWithdrawDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    Utils.setSystemColor(getApplicationContext(), android.R.attr.colorError));
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "LocationPermissionDetailActivity onDestory");
        // Dismisses the dialog if it was ever created, so no dialog window outlives the activity,
        // then clears the reference.
        if (mWithdrawDialog != null) {
            mWithdrawDialog.dismiss();
            mWithdrawDialog = null;
        }
    }
}
