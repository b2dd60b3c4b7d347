/*
 * Picks a privacy statement page from one page index. The index selects the URL host, content tag,
 * privacy type, stored switch state and withdraw dialog. initUrlDomainName must run first, because
 * it calls initParams to fix the index and map type. Every other override reads that index, which
 * stays 6 until then. An unknown index finishes the activity in initUrlDomainName, but makes
 * getPrivacyType throw. Withdrawing consent through the dialog clears the matching preferences and
 * closes the activity.
 */
package com.android.calendar.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.huawei.calendar.utils.IntentUtils;

/**
 * PrivacyStatementActivity is used to show the privacy statement web page of a service.
 *
 * Page indexes: 0 location, 1 weather, 2 location third-party SDK, 3 weather third-party SDK,
 * 4 location search, 5 e-ink, 6 calendar location.
 */
public class PrivacyStatementActivity extends PrivacyBaseActivity {
    private static final String TAG = "LocationAndPrivacyStatementActivity";

    private static final String USER_CANCEL_AGREE_LOCATION_SERVICE_TIME = "user_cancel_agree_location_service_time";
    private static final int INVALID_PAGE_NUMBER = -1;
    private static final int GAODE_MAP = 0;
    /**
     * Any value other than INVALID_PAGE_NUMBER overrides the intent extra in initParams.
     */
    protected int mPrivacyOobeStatementPageIndex = INVALID_PAGE_NUMBER;
    /**
     * Starts at 6 and is also the fallback when the intent carries no page index extra.
     */
    private int mPrivacyStatementPageIndex = 6;
    private String mUrlHost;
    private int mMapType;

    // reads the page index and map type before the web view is created
    private void initParams() {
        Intent intent = getIntent();
        if (mPrivacyOobeStatementPageIndex == INVALID_PAGE_NUMBER) {
            mPrivacyStatementPageIndex = IntentUtils.getIntExtra(intent,
                    "privacy_statement_page_index",
                    6);
        } else {
            mPrivacyStatementPageIndex = mPrivacyOobeStatementPageIndex;
        }
        // GAODE_MAP (0) selects the first URL resource in each map-dependent case below, and any
        // other value selects the second.
        mMapType = CalendarApplication.getMapType(true);
        Log.info(TAG, "initParams mMapType : " + mMapType);
    }

    @Override
    protected void initUrlDomainName() {
        initParams();
        // For example, index 2 with map type 0 takes the first location resource, and index 6 with
        // map type 1 takes the second calendar resource.
        switch (mPrivacyStatementPageIndex) {
            case 0:
            case 2:
            case 4:
                mUrlHost = mMapType == GAODE_MAP ?
                        getString(R.string.amap_privacy_statement_url)
                        : getString(R.string.baidu_privacy_statement_url);
                break;
            case 1:
            case 3:
                mUrlHost = getString(R.string.privacy_statement_weather_url);
                break;
            case 5:
                mUrlHost = getString(R.string.eink_privacy_statement_url);
                break;
            case 6:
                mUrlHost = mMapType == GAODE_MAP ?
                        getString(R.string.calendar_amap_privacy_statement_url) :
                        getString(R.string.calendar_baidu_privacy_statement_url);
                break;
            default:
                // An unknown index leaves mUrlHost null and closes the activity.
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_layout;
    }

    @Override
    public int getPrivacyType() {
        // Index 5 counts as a location page here, although its host comes from its own resource.
        switch (mPrivacyStatementPageIndex) {
            case 0:
            case 5:
            case 4:
            case 2:
            case 6:
                return PrivacyType.PRIVACY_TYPE_LOCATION;
            case 1:
            case 3:
                return PrivacyType.PRIVACY_TYPE_WEATHER;
            default:
                throw new IllegalArgumentException("load privacy page by unknown pageIndex, please check!");
        }
    }

    @Override
    public boolean getSwitchValue(Context context) {
        boolean isOpen = false;
        // Only pages 0, 6 and 1 read a stored flag. Every other page reports false.
        switch (mPrivacyStatementPageIndex) {
            case 0:
            case 6:
                isOpen = Utils.getSharedPreference(context,
                        "has_allow_new_location_and_network_service", false);
                break;
            case 1:
                isOpen = Utils.getSharedPreference(context,
                        "user_allow_show_weather_service", false);
                break;
            default:
                break;
        }
        return isOpen;
    }

    @Override
    public AlertDialog disableServicesDialog() {
        // A non-null dialog from the base class takes precedence over the one built here.
        AlertDialog withdrawDialog = getWithdrawDialog();
        if (withdrawDialog != null) {
            return withdrawDialog;
        }

        // Pages other than 0, 1 and 6 get an empty message but the same two buttons.
        String titleString = "";
        switch (mPrivacyStatementPageIndex) {
            case 0:
            case 6:
                titleString = getResources().getString(R.string.disable_service_dialog_message);
                break;
            case 1:
                titleString = getResources().getString(R.string.weather_disable_service_content);
                break;
            default:
                Log.info(TAG, "privacy statement other page. ");
                break;
        }

        return new AlertDialog.Builder(this).setMessage(titleString).setNegativeButton(
                R.string.discard_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.location_privacy_disable_dialog_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The disagreement report is sent for every page, before any preference
                        // changes.
                        CalendarReporter.reportDisagreePrivacyStatement();
                        switch (mPrivacyStatementPageIndex) {
                            case 0:
                            case 6:
                                // Withdrawing location consent clears the flag, stores the current
                                // time as a millisecond string, and saves the Android ID.
                                Utils.setSharedPreference(getApplicationContext(),
                                        "has_allow_new_location_and_network_service", false);
                                Utils.setSharedPreference(getApplicationContext(),
                                        USER_CANCEL_AGREE_LOCATION_SERVICE_TIME,
                                        String.valueOf(System.currentTimeMillis()));
                                PrivacySignManager.saveAndroidId(getApplicationContext());
                                break;
                            case 1:
                                // Withdrawing weather consent clears both the checkbox state and
                                // the service flag.
                                Utils.setSharedPreference(getApplicationContext(),
                                        "checkbox_state_for_show_weather_info", false);
                                Utils.setSharedPreference(getApplicationContext(),
                                        "user_allow_show_weather_service", false);
                                break;
                            default:
                                break;
                        }

                        dialog.dismiss();
                        // The activity closes after the preferences are written.
                        PrivacyStatementActivity.this.finish();
                    }
                }).create();
    }

    @Override
    public int getPrivacyStatementPageIndex() {
        return mPrivacyStatementPageIndex;
    }

    @Override
    protected String handlePrivacyLoadingEvent(String version) {
        String privacyStatementUrl = null;
        // Pages 0 and 1 use the tag "priweb", 2 and 3 use "3rdsdk", 4 and 5 use "di", and 6 uses
        // "default". Any other index returns null.
        switch (mPrivacyStatementPageIndex) {
            case 0:
            case 1:
                privacyStatementUrl = PrivacyUtils.getPrivacyUrl(mUrlHost,
                        "priweb", version);
                break;
            case 2:
            case 3:
                privacyStatementUrl = PrivacyUtils.getPrivacyUrl(mUrlHost,
                        "3rdsdk", version);
                break;
            case 5:
            case 4:
                privacyStatementUrl = PrivacyUtils.getPrivacyUrl(mUrlHost,
                        "di", version);
                break;
            case 6:
                privacyStatementUrl = PrivacyUtils.getPrivacyUrl(mUrlHost,
                        "default", version);
                break;
            default:
                break;
        }
        return privacyStatementUrl;
    }

    @Override
    protected boolean isLoadingThirdSdk() {
        // Only the third-party SDK pages, 2 and 3, return true.
        return mPrivacyStatementPageIndex == 2
                || mPrivacyStatementPageIndex == 3;
    }
}
