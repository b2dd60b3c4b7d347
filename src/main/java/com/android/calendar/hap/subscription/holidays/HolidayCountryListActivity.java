/*
 * Shows a list of countries whose holiday calendars can be subscribed to. The list is read from a
 * country list file in a storage directory by a Loader and fed to an expandable list adapter. Once
 * the first load finishes and a network is up, a one-shot background thread posts the cached list
 * version to the server. Depending on the reply, it either queues a download job or shows a "no
 * countries" message. The download service reports back by broadcast; the receiver then reloads
 * the list or marks a country row, and toasts the outcome through the shared Handler, which also
 * carries UI updates off the worker thread.
 */
package com.android.calendar.hap.subscription.holidays;

import android.app.ActionBar;
import android.app.ExpandableListActivity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.HttpHelper;
import com.android.calendar.hap.HttpResponseHandler;
import com.android.calendar.hap.subscription.SubscriptionDownloadService;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.ScreenUtils;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnRelativeLayout;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handles the Loader callbacks for the country rows and the list click callbacks. The group and
 * child click handlers return true, which consumes those taps.
 */
public class HolidayCountryListActivity extends ExpandableListActivity
        implements LoaderManager.LoaderCallbacks<ArrayList<CountryRowInfo>>, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener {
    private static final String TAG = "HolidayCountryListActivity";

    /**
     * Loader id used by initLoader, restartLoader and destroyLoader. All three must use the same
     * value to address the same loader.
     */
    private static final int HOLIDAY_DOWNLOAD_CODE = 0;

    protected static final String COUNTRY_LIST_FILE_NAME = "country_list.xml";

    /**
     * Initial capacity of the parameter map posted by the version check. The map only ever holds
     * one entry.
     */
    private static final int HOLIDAY_MAP_DEFAULT_LEN = 16;

    // COLOR_HEX:#c6c6c6
    private static final int DOWNLOAD_FAIL_TEXT_RGB_COLOR_RED = 198;

    private static final int DOWNLOAD_FAIL_TEXT_RGB_COLOR_GREEN = 198;

    private static final int DOWNLOAD_FAIL_TEXT_RGB_COLOR_BLUE = 198;

    /**
     * Version sent to the server when no country list file exists on disk, or when the stored
     * preference has no version.
     */
    private static final String COUNTRY_LIST_DEFAULT_VERSION = "0";
    /**
     * Stays null if the first storage path lookup returns null. It must be set before the adapter
     * and loader are built, because both are given this path.
     */
    private String mDirectoryPath;
    private HolidayDownLoadReceiver mReceiver;
    private TextView mEmptyView;
    private ExpandableListView mExpandableList;
    private HolidayCountryListAdapter mAdapter;
    private HwScrollbarView mListHwScrollbarView = null;
    private LinearLayout mContainer = null;
    private HwColumnRelativeLayout mNormalViewContainer = null;
    private HwButton mSetNetWorkBtn;
    private LinearLayout mNetworkErrorContainer;
    private RelativeLayout mHolidayCountryActivity;
    private HwToolbar mHwToolbar;
    /**
     * Read from the launching intent. When it is non-empty, it is handed to the adapter after each
     * non-empty load.
     */
    private String mSimState;
    private View mContentView;

    /**
     * Created while the activity is constructed, so it runs on that thread. It maps a download
     * state in msg.what to a toast: done and begin have their own texts, and any other state shows
     * the failure text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id;
            int currentState = msg.what;
            switch (currentState) {
                case SubscriptionDownloadService.STATE_DOWNLOAD_DONE:
                    id = R.string.download_done;
                    break;
                case SubscriptionDownloadService.STATE_DOWNLOAD_BEGIN:
                    id = R.string.download_start;
                    break;
                default:
                    id = R.string.download_failed;
                    break;
            }
            Toast.makeText(HolidayCountryListActivity.this, id, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A Thread can be started only once, so this single instance is guarded by the State.NEW check
     * in onLoadFinished. It does the network call off the UI thread.
     */
    private Thread mCountryListVersionCheck = new Thread(new Runnable() {
        @Override
        public void run() {
            String filePath = Utils.getFilePath(mDirectoryPath, COUNTRY_LIST_FILE_NAME);
            String countryListVersion = COUNTRY_LIST_DEFAULT_VERSION;
            // Without the list file, the version stays at the default even if a version is stored.
            // Deleting the file therefore makes the server see the default version.
            if (Utils.getFileExists(filePath)) {
                countryListVersion = SubscriptionUtils.getString(getApplicationContext(),
                    "subscription_holiday_country_list_version",
                    COUNTRY_LIST_DEFAULT_VERSION);
            }
            Map<String, String> checkParams = new HashMap<String, String>(HOLIDAY_MAP_DEFAULT_LEN);
            checkParams.put("listVer", countryListVersion);

            HttpHelper<String> helper = new HttpHelper<String>(new HttpResponseHandler<String>());
            final String serverUrl = SubscriptionUtils.getActualUrl(getApplicationContext(),
                    "/servicesupport/calendar/getCLUpdate.do");
            // Any result that is not a String, null included, leaves retValue as an empty string,
            // and that empty string is what gets parsed for the response code.
            Object object = helper.performPost("application/json", serverUrl, null, null, null, checkParams);
            String retValue = "";
            if (object instanceof String) {
                retValue = (String)object;
                Log.info(TAG, "result is string.");
            }
            int resultCode = SubscriptionUtils.getResponseCode(retValue);

            final String logTag = "HolidayCountryListActivity";
            int state = SubscriptionUtils.getStateByResponseCode(logTag, resultCode);
            // Only a NEED_DOWNLOAD state queues the list download. Every other state updates the
            // empty view instead, posted to the UI thread.
            if (state == SubscriptionUtils.NEED_DOWNLOAD) {
                startDownloadListService();
            } else {
                showNoCountriesToSelect();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that any resource change for multi-window is applied
        // before the views are inflated.
        MultiWindowUtil.isUpdateResChangeMultiWindow(this);
        Utils.setActivityFeature(this, getWindow());
        Utils.setNavigationColor(this, getWindow(), false, R.color.app_theme_color);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holiday_country_list);
        mHolidayCountryActivity =
                (RelativeLayout) findViewById(R.id.holoday_country_list);
        mHwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        mContentView = findViewById(android.R.id.content);
        mHwToolbar.setTitle(getResources().getString(R.string.subsription_festival));
        setActionBar(mHwToolbar);
        Intent intent = getIntent();
        if (intent != null) {
            mSimState = IntentUtils.getStringExtra(intent, "current_sime_state");
        }
        initViewList();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
        // Order matters here: the path is set first, then the adapter and loader capture it. If
        // the directory is missing, finish() is requested but the rest of onCreate still runs.
        initDirectoryPath();
        initHolidayAdapter();
        getLoaderManager().initLoader(HOLIDAY_DOWNLOAD_CODE, null, HolidayCountryListActivity.this);
        initBroadcastReceiver();
        if (CalendarApplication.isInPCScreen(this)) {
            Utils.setPaddingInLand(mExpandableList, ScreenUtils.getLandScreenWidthPadding(this));
        }
        UiUtils.updateStatusBar(this);
        newSplitWindowLandPaddingTop();
        CalendarNotchUtils.setNotchEnable(this);
        // Padding for curved edges and the notch is recomputed every time new window insets
        // arrive, then the insets are passed on unchanged.
        mContentView.setOnApplyWindowInsetsListener((v, insets) -> {
            CurvedScreenInternal.initCurvedPadding(insets);

            //后续对padding有需求统一在这里添加
            //刘海屏适配,左右padding内的view在刘海屏区域需要额外padding一次
            CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(this, mListHwScrollbarView);

            CurvedScreenInternal.setSinglePaddingOnCurved(HolidayCountryListActivity.this, mContentView);
            return insets;
        });
        // Applied once right away, so the padding is correct before the first insets callback.
        CurvedScreenInternal.setCurvedScreenWindowFlags(this , getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mContentView);
    }

    private void initHolidayAdapter() {
        mAdapter = new HolidayCountryListAdapter(this, mDirectoryPath);
    }

    /**
     * Builds the path as the first storage path plus "/Calendar/holidays". When that directory
     * check fails, it shows a toast, logs the error and finishes the activity.
     */
    private void initDirectoryPath() {
        String[] storagePathType = Utils.getInnerSdcardPath(getApplicationContext());
        if (storagePathType[0] != null) {
            mDirectoryPath = storagePathType[0] + "/Calendar/holidays";
        }
        if (!Utils.getDirectoryExists(mDirectoryPath)) {
            Toast.makeText(this, R.string.open_holiday_file_failed, Toast.LENGTH_SHORT).show();
            Log.error(TAG, "open holiday file failed, likely the storage is full");
            finish();
        }
    }

    /**
     * Returns true only when the ConnectivityManager reports an active network that is available.
     * A missing service or a null NetworkInfo yields false.
     */
    private boolean isNetworkAvailable() {
        Object connectorService = getSystemService(CONNECTIVITY_SERVICE);
        boolean networkAvailable = false;
        if (connectorService instanceof ConnectivityManager) {
            ConnectivityManager cm = (ConnectivityManager) connectorService;
            NetworkInfo networkInfo = null;
            if (cm != null) {
                networkInfo = cm.getActiveNetworkInfo();
            }
            if (networkInfo != null && networkInfo.isAvailable()) {
                networkAvailable = true;
            }
        }
        return networkAvailable;
    }

    /**
     * Only a phone in landscape inside a new split window gets the status bar height as top
     * padding on the toolbar. The other three paddings are set to zero.
     */
    private void newSplitWindowLandPaddingTop() {
        View hwToolbar = getWindow().findViewById(R.id.hwtoolbar);
        int currentOrientation = getResources().getConfiguration().orientation;
        boolean isLand = false;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }

        if (CalendarApplication.isPhoneDevice(this) && (isLand) && MultiWindowUtil.isInNewSplitWindow(this)) {
            int statusBarHeight = UiUtils.getStatusBarHeight(getResources());
            hwToolbar.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * The list and scrollbar start hidden, with the empty view shown, until the loader delivers
     * rows. Without a network, the normal container is swapped for the error layout, whose button
     * opens the settings screen.
     */
    private void initViewList() {
        mContainer = (LinearLayout) findViewById(R.id.container);
        mNormalViewContainer =
                (HwColumnRelativeLayout) findViewById(R.id.column_container);
        mNetworkErrorContainer = (LinearLayout) findViewById(R.id.network_error_layout);
        mSetNetWorkBtn = (HwButton) findViewById(R.id.settings_btn);
        mSetNetWorkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.jumpToSettingsActivity(HolidayCountryListActivity.this);
            }
        });
        mExpandableList = getExpandableListView();
        mListHwScrollbarView = (HwScrollbarView) findViewById(R.id.scrollbar);
        mExpandableList.setOnGroupClickListener(this);
        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mExpandableList.setVisibility(View.GONE);
        mListHwScrollbarView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        if (!Utils.isNetworkAvailable(this)) {
            mNormalViewContainer.setVisibility(View.GONE);
            mNetworkErrorContainer.setVisibility(View.VISIBLE);
        }
        mExpandableList.setDivider(null);
        mExpandableList.setDividerHeight(0);
        mExpandableList.setGroupIndicator(null);
    }

    /**
     * Registers at most once. Only senders holding the given permission can deliver, and the
     * action matches the callback action set in startDownloadListService.
     */
    private void initBroadcastReceiver() {
        if (mReceiver == null) {
            mReceiver = new HolidayDownLoadReceiver();

            // 注册广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.calendar.subscription.download.holiday.callback");
            registerReceiver(mReceiver, intentFilter, "com.android.calendar.huawei.permission.CALENDAR_ACCESS", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the receiver and then clears the Handler with a null token, which drops every
     * pending toast message and posted runnable. Finally it destroys the loader.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 注销广播
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // 清空Handler
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // 销毁Loader
        getLoaderManager().destroyLoader(HOLIDAY_DOWNLOAD_CODE);
    }

    /**
     * The toolbar's up button just finishes the activity. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        Log.info(TAG, "Selected unknown item.");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ArrayList<CountryRowInfo>> onCreateLoader(int id, Bundle args) {
        return new HolidayDataLoader(this, mDirectoryPath);
    }

    /**
     * Runs after the first load and again after each restart triggered by a finished list
     * download. Non-empty data shows the list; null or empty data clears the adapter and brings
     * back the empty view.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<CountryRowInfo>> loader, ArrayList<CountryRowInfo> data) {
        if (data != null && !data.isEmpty()) {
            mExpandableList.setVisibility(View.VISIBLE);
            mListHwScrollbarView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);

            HashSet<String> displayCountrySet = getHolidayDisplayCountrySet();
            mAdapter.setDisplayCountrySet(displayCountrySet);

            // 按国家名称排序
            Collections.sort(data, new CountryRowInfo.SortByCountryName());
            // The first row gets corner type 1 and the last gets 2. With a single row, that same
            // row is set to 1 and then to 2, so it ends as 2.
            data.get(0).setCornerType(1);
            data.get(data.size() - 1).setCornerType(2);

            mAdapter.setData(data);
            if (!TextUtils.isEmpty(mSimState)) {
                mAdapter.setDisplayForSimCountry(mSimState);
            }
            // The adapter's data, selected set and SIM state are all filled in before it is
            // attached and notified, so the first draw sees complete data.
            setListAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            HwScrollbarHelper.bindListView(mExpandableList, mListHwScrollbarView);
        } else {
            mAdapter.setData(null);
            mAdapter.setDisplayCountrySet(null);
            mExpandableList.setVisibility(View.GONE);
            mListHwScrollbarView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // The version check starts at most once per activity. Later loads find the thread no
        // longer in State.NEW and skip it.
        if (isNetworkAvailable()) {
            if (mCountryListVersionCheck.getState() == Thread.State.NEW) {
                mCountryListVersionCheck.start();
            }
        } else {
            Log.error(TAG, "network is not working and the country list is not exist or unavailable.");
        }
    }

    /**
     * Returns the stored set of selected countries only when it is a HashSet. A null or other Set
     * type yields a new empty set.
     */
    private HashSet<String> getHolidayDisplayCountrySet() {
        HashSet<String> rawSet = new HashSet<String>();
        // 获取所有勾选的节假日国家
        Set<String> tempSet = SubscriptionUtils.getStringSet(this,
                "subscription_holiday_display_country",
                null);
        if (tempSet instanceof HashSet) {
            rawSet = (HashSet<String>) tempSet;
        }
        return rawSet;
    }

    /**
     * Drops the adapter's rows and selected set, so it holds no data from the reset loader.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<CountryRowInfo>> loader) {
        mAdapter.setData(null);
        mAdapter.setDisplayCountrySet(null);
    }

    /**
     * Packs the server URL, a null post bundle, the save directory, the preference key for the
     * list version and the callback action into the intent. The flag DOWNLOAD_LIST_FILE is sent as
     * the callback parameter, and the receiver reads it back under
     * "download_extra_callback_param0" to tell a list download from a data download.
     */
    protected void startDownloadListService() {
        Intent downloadListService = new Intent(this, SubscriptionDownloadService.class);
        String serverUrl = SubscriptionUtils.getActualUrl(this,
                "/servicesupport/calendar/getCountryList.do");
        downloadListService.putExtra("download_uri", serverUrl);
        downloadListService
                .putExtra("download_post_param", (Bundle) null);
        downloadListService.putExtra("download_save_path", mDirectoryPath);
        downloadListService.putExtra("download_save_file_version",
                "subscription_holiday_country_list_version");
        downloadListService.putExtra("download_callback_broadcast_action",
                "com.android.calendar.subscription.download.holiday.callback");

        String[] strArray = new String[] {Integer.toString(SubscriptionDownloadService.DOWNLOAD_LIST_FILE)};
        Bundle params = SubscriptionUtils.convertStrArrayToBundle(strArray);
        downloadListService.putExtra("download_extra_callback_param",
                params);

        // Queued with the application context rather than the activity.
        SubscriptionDownloadService.enqueueWork(getApplicationContext(), downloadListService);
    }

    /**
     * When the multi-window resource check asks for it, the activity is recreated. The padding and
     * status bar updates below still run on the current instance.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (MultiWindowUtil.isUpdateResChangeMultiWindow(this)) {
            recreate();
        }
        super.onConfigurationChanged(newConfig);
        if (CalendarApplication.isInPCScreen(this)) {
            Utils.setPaddingInLand(mExpandableList, ScreenUtils.getLandScreenWidthPadding(this));
        }
        UiUtils.updateStatusBar(this);
        newSplitWindowLandPaddingTop();
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mContentView);
    }

    /**
     * A finished list download restarts the loader, which re-reads the new file and calls
     * onLoadFinished again. A finished data download marks the country whose code is in
     * "download_extra_callback_param1" as succeeded in the adapter.
     */
    private void receiveDownloadFileSuccess(final Bundle callbackParam, int flag) {
        if (callbackParam != null && !callbackParam.isEmpty()) {
            if (flag == SubscriptionDownloadService.DOWNLOAD_LIST_FILE) {
                getLoaderManager().restartLoader(HOLIDAY_DOWNLOAD_CODE, null, this);
                Log.info(TAG, "Receive download holiday country list success");
            } else if (flag == SubscriptionDownloadService.DOWNLOAD_DATA_FILE) {
                String countryCode = BundleUtils.getString(callbackParam,
                        "download_extra_callback_param1");
                if (mAdapter != null) {
                    mAdapter.setSuccessPositionByCode(countryCode);
                }
                Log.info(TAG, "Receive download holiday file success, country code: "
                        + countryCode);

            } else {
                Log.debug(TAG, "the file is not list or data");
            }
        } else {
            Log.warning(TAG, "receiveDownloadFileSuccess: callbackParam is empty or null");
        }
    }

    /**
     * A failed list download only changes the empty view's text, and only while that view is
     * visible. A failed data download marks the country row as failed. A null or empty bundle is
     * ignored without logging.
     */
    private void receiveDownloadFileFailed(final Bundle callbackParam, int flag) {
        if (callbackParam != null && !callbackParam.isEmpty()) {
            if (flag == SubscriptionDownloadService.DOWNLOAD_LIST_FILE) {
                showNoCountriesToSelect();
                Log.error(TAG, "Receive download holiday country list failed");
            } else if (flag == SubscriptionDownloadService.DOWNLOAD_DATA_FILE) {
                String countryCode = BundleUtils.getString(callbackParam,
                        "download_extra_callback_param1");
                if (mAdapter != null) {
                    mAdapter.setFailedPositionByCode(countryCode);
                }
                Log.error(TAG, "Receive download holiday file failed, country code: " + countryCode);
            } else {
                Log.error(TAG, "download fail, flag is " + flag);
            }
        }
    }

    /**
     * Posted through the Handler because it is also called from the version check thread. When the
     * list is already showing, the empty view is hidden and nothing changes. The grey is RGB 198,
     * 198, 198.
     */
    private void showNoCountriesToSelect() {
        mHandler.post(() -> {
            if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setText(getString(R.string.no_countries_to_select));
                mEmptyView.setTextColor(
                        Color.rgb(DOWNLOAD_FAIL_TEXT_RGB_COLOR_RED, DOWNLOAD_FAIL_TEXT_RGB_COLOR_GREEN, DOWNLOAD_FAIL_TEXT_RGB_COLOR_BLUE));
            }
        });
    }

    /**
     * Turns download service broadcasts into adapter updates and toasts, for states sent by the
     * service in response to this activity's requests.
     */
    private class HolidayDownLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // An intent that fails validation is dropped before any extras are read.
                if (!SubscriptionUtils.isValidateIntent(intent)) {
                    Log.warning(TAG, "onReceive: !SubscriptionUtils.isValidateIntent(intent)" + !SubscriptionUtils.isValidateIntent(intent));
                    return;
                }

                int state = SubscriptionUtils.getDownloadStateCode(intent);
                Log.info(TAG, "holiday download receiver receive the state is " + state);
                Bundle callbackParam = IntentUtils.getBundleExtra(intent,
                        "download_extra_callback_param");
                // Without a callback bundle, the flag cannot be known, so no handler runs and no
                // toast appears.
                if (callbackParam == null || callbackParam.isEmpty()) {
                    return;
                }
                // The flag is parsed from a string extra and then compared with DOWNLOAD_LIST_FILE
                // and DOWNLOAD_DATA_FILE.
                int flag = Utils.stringToInt(callbackParam
                        .getString("download_extra_callback_param0"));
                Log.info(TAG, "download receiver receive the flag is " + flag);

                boolean downloadDoneNotToast = IntentUtils.getBooleanExtra(intent,
                        "download_done_not_toast", false);
                if (state == SubscriptionDownloadService.STATE_DOWNLOAD_DONE) {
                    receiveDownloadFileSuccess(callbackParam, flag);
                } else if (state == SubscriptionDownloadService.STATE_DOWNLOAD_FAIL) {
                    receiveDownloadFileFailed(callbackParam, flag);
                } else {
                    Log.debug(TAG, "the file is not done or failed");
                }
                // When the sender sets "download_done_not_toast", a successful download updates
                // the list silently. Failure and other states still toast.
                if (downloadDoneNotToast && state == SubscriptionDownloadService.STATE_DOWNLOAD_DONE) {
                    return;
                }
                // Removing any queued message for the same state keeps a burst of identical
                // broadcasts down to one pending toast.
                if (mHandler.hasMessages(state)) {
                    mHandler.removeMessages(state);
                }
                mHandler.sendEmptyMessage(state);
            } catch (RuntimeException e) {
                Log.error(TAG, "onReceive, intent parcelable encountered exception.");
            }
        }
    }

    /**
     * Returning true consumes the group tap, so tapping a group header does not expand or collapse
     * it.
     */
    @Override
    public boolean onGroupClick(ExpandableListView view, View clickedView, int groupPosition,
            long id) {
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // The child tap is reported as handled, with no action taken here.
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }
}
