/*
 * Shows the subscription calendars read from a local storage directory, lets the user pick one to
 * display, and keeps the list and each calendar's data file current through
 * SubscriptionDownloadService. onCreate resolves the directory, builds the adapter, registers two
 * receivers and starts a loader over that directory. onLoadFinished fills or empties the list and,
 * when a network is active, starts a one-shot background thread that asks the server whether a
 * newer list exists; if so, a list download is queued and its callback broadcast restarts the
 * loader. Picking a calendar that is not downloaded yet queues a data download and disables the
 * list until the callback broadcast arrives, after which the handler shows a toast and finishes
 * the activity. Picking one that is already downloaded stores its format, notifies the app and
 * closes at once.
 */
package com.android.calendar.hap.subscription.calendars;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.HttpHelper;
import com.android.calendar.hap.HttpResponseHandler;
import com.android.calendar.hap.subscription.SubscriptionDownloadService;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.ScreenUtils;
import com.android.calendar.util.TalkbackUtils;
import com.huawei.calendar.hicar.HiCarCalendarUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.HwToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own loader callback and as the adapter's radio-button listener, so list loading
 * and row selection both come back into this activity.
 */
public class CalendarListActivity extends ListActivity implements
LoaderManager.LoaderCallbacks<ArrayList<CalendarRowInfo>>,
CalendarListAdapter.OnRadioButtonClickListener  {
    /**
     * Name of the cached list inside mDirectoryPath; the version check sends the stored list
     * version only while this file exists there, and sends "0" otherwise.
     */
    protected static final String CALENDAR_LIST_FILE_NAME = "calendar_list.xml";
    private static final String TAG = "CalendarListActivity";
    /**
     * The same id must be used by initLoader, restartLoader and destroyLoader, or they would
     * address different loaders.
     */
    private static final int CALENDAR_LIST_LOADER = 36865;

    private ListView mList;
    /**
     * Built by checkDirectory from the first inner storage path; it stays null when that path is
     * null. The loader, the version check and both download intents use it as the read and save
     * location.
     */
    private String mDirectoryPath;
    private TextView mEmptyView;
    private CalendarListAdapter mAdapter;
    private HwToolbar mHwToolbar;
    private RelativeLayout mCalendarListActivity;
    private CalendarDownLoadReceiver mReceiver;
    private NetworkStatusChangeReceiver mNetStatusReceiver;
    /**
     * Set only when a selection starts a data download, so that the next handler message also
     * notifies the app and closes the screen.
     */
    private // if the user click one item ,here will record it,then post message to notify
    boolean mIsComplete = false;
    /**
     * Hidden until the loader delivers at least one row; onLoadFinished binds it to the list.
     */
    private HwScrollbarView mListHwScrollbarView = null;
    private View mDecorView;
    private View mContentView;

    /**
     * Holds the adapter through a WeakReference, so the listener handed to TalkbackUtils does not
     * keep the adapter reachable; once the adapter is collected, state changes are ignored.
     */
    private static class CalendarListTouchExplorationStateChange
            implements AccessibilityManager.TouchExplorationStateChangeListener {
        private final WeakReference<CalendarListAdapter> mListAdapter;

        CalendarListTouchExplorationStateChange(CalendarListAdapter adapter) {
            mListAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void onTouchExplorationStateChanged(boolean isEnabled) {
            final CalendarListAdapter adapter = mListAdapter.get();
            if (adapter == null) {
                return;
            }
            // The data set is redrawn so that every visible row picks up the new accessibility
            // mode.
            adapter.setAccessibilityEnabled(isEnabled);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate and setContentView, because window features have
        // to be requested before any content is set.
        MultiWindowUtil.isUpdateResChangeMultiWindow(this);
        Utils.setActivityFeature(this, getWindow());
        Utils.setNavigationColor(this, getWindow(), false, R.color.app_theme_color);
        super.onCreate(savedInstanceState);
        // checkDirectory may call finish, but finish does not return early, so the rest of
        // onCreate still runs in that case.
        checkDirectory();
        setContentView(R.layout.subscription_calendars_list);
        mCalendarListActivity = (RelativeLayout) findViewById(R.id.calendar_list_activity);
        mDecorView = getWindow().getDecorView();
        mDecorView.setBackgroundColor(getColor(R.color.app_theme_color));
        mContentView = findViewById(android.R.id.content);
        // The curved-screen and notch paddings are recomputed each time insets are dispatched, for
        // example after a rotation or a split-window change.
        mContentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                CurvedScreenInternal.initCurvedPadding(insets);
                CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(CalendarListActivity.this, mListHwScrollbarView);
                adaptNotchAndCurvedScreen();
                return insets;
            }
        });

        mHwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        mHwToolbar.setTitle(getResources().getString(R.string.subsription_calendar));
        mHwToolbar.setBackgroundColor(getColor(R.color.app_theme_color));
        setActionBar(mHwToolbar);

        final ActionBar action = getActionBar();
        if (action != null) {
            action.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }

        mList = getListView();
        mList.setDividerHeight(0);

        mListHwScrollbarView = (HwScrollbarView) findViewById(R.id.scrollbar);
        // The scrollbar and the list start hidden and the empty view shown; onLoadFinished
        // switches them once rows exist.
        mListHwScrollbarView.setVisibility(View.GONE);

        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mList.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        initCalendarAdapter();
        initBroadcastReceiver();
        // initLoader reuses an existing loader with this id; results arrive in onLoadFinished on
        // the main thread.
        getLoaderManager().initLoader(CALENDAR_LIST_LOADER, null, this);
        // On a PC-style screen the list gets landscape side padding; onConfigurationChanged
        // repeats this step.
        if (CalendarApplication.isInPCScreen(this)) {
            int landScreenWidthPadding = ScreenUtils.getLandScreenWidthPadding(this);
            Utils.setPaddingInLand(mList, landScreenWidthPadding);
        }
        // 更新状态栏颜色
        UiUtils.updateStatusBar(this);
        CalendarNotchUtils.setNotchEnable(this);
        adaptNotchAndCurvedScreen();
    }

    /**
     * The adapter is created before the loader starts, so onLoadFinished can always fill it; the
     * initial accessibility state comes from the value TalkbackUtils returns.
     */
    private void initCalendarAdapter() {
        mAdapter = new CalendarListAdapter(this);
        mAdapter.setOnRadioButtonClickListener(this);
        boolean isAccessibilityEnabled = TalkbackUtils.initAccessibilityVariables(
                getApplicationContext(),
                new CalendarListTouchExplorationStateChange(mAdapter));
        mAdapter.setAccessibilityEnabled(isAccessibilityEnabled);
    }

    /**
     * Uses the first inner storage path plus "/Calendar/calendars"; if the directory does not
     * exist, a toast is shown and the activity finishes.
     */
    private void checkDirectory() {
        String[] innerSdcardPathArray = Utils.getInnerSdcardPath(this);
        if (innerSdcardPathArray[0] != null) {
            mDirectoryPath = innerSdcardPathArray[0] + "/Calendar/calendars";
        }
        if (!Utils.getDirectoryExists(mDirectoryPath)) {
            Toast.makeText(this, R.string.open_holiday_file_failed, Toast.LENGTH_SHORT).show();
            Log.error(TAG, "open calendar file failed, likely the storage is full");
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The null checks keep each receiver from being registered twice. Download callbacks are
     * accepted only from senders that hold the calendar access permission, and the second receiver
     * hears every connectivity change.
     */
    private void initBroadcastReceiver() {
        if (mReceiver == null) {
            mReceiver = new CalendarDownLoadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.calendar.subscription.download.calendar.callback");
            registerReceiver(
                    mReceiver, filter, "com.android.calendar.huawei.permission.CALENDAR_ACCESS", null);
        }
        if (mNetStatusReceiver == null) {
            mNetStatusReceiver = new NetworkStatusChangeReceiver();
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetStatusReceiver, networkFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters both receivers, drops queued handler messages so no toast or finish runs after
     * destruction, and destroys the loader.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mNetStatusReceiver != null){
            unregisterReceiver(mNetStatusReceiver);
            mNetStatusReceiver = null;
        }
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        getLoaderManager().destroyLoader(CALENDAR_LIST_LOADER);
    }

    /**
     * Reads the download state and the callback bundle; param0 is the flag set by
     * startDownloadListService or downloadData, and param1 is the calendar id. A finished list
     * download reloads the directory, while a finished or failed data download updates that id's
     * row.
     */
    private class CalendarDownLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!SubscriptionUtils.isValidateIntent(intent)) {
                    return;
                }
                int state = SubscriptionUtils.getDownloadStateCode(intent);
                Log.info(TAG, "calendar download inner receiver receive the state is " + state);

                Bundle bundle = IntentUtils.getBundleExtra(
                        intent, "download_extra_callback_param");
                // Returns early without a toast when the service sent no callback parameters.
                if (bundle == null || bundle.isEmpty()) {
                    return;
                }
                int flag = Utils.stringToInt(bundle.getString(
                        "download_extra_callback_param0"));
                Log.info(TAG, "calendar download inner receiver receive the flag is " + flag);
                if (state == SubscriptionDownloadService.STATE_DOWNLOAD_DONE) {
                    if (flag == SubscriptionDownloadService.DOWNLOAD_LIST_FILE) {
                        getLoaderManager().restartLoader(
                                CALENDAR_LIST_LOADER, null, CalendarListActivity.this);
                    } else if (flag == SubscriptionDownloadService.DOWNLOAD_DATA_FILE) {
                        String id = bundle.getString(
                                "download_extra_callback_param1");
                        mAdapter.setDownloadDoneById(id);
                    } else {
                        Log.info(TAG, "flag is unknown.");
                    }
                } else if (state == SubscriptionDownloadService.STATE_DOWNLOAD_FAIL) {
                    if (flag == SubscriptionDownloadService.DOWNLOAD_DATA_FILE) {
                        String id = bundle.getString(
                                "download_extra_callback_param1");
                        mAdapter.setDownloadFailById(id);
                    }
                } else {
                    Log.info(TAG, "download state is unknown.");
                }

                // Whatever the outcome, the list is re-enabled after onRadioButtonClick disabled
                // it for a download.
                mList.setEnabled(true);
                // Any pending message with the same state is removed first, so a burst of
                // identical callbacks produces a single toast.
                if (mHandler.hasMessages(state)) {
                    mHandler.removeMessages(state);
                }
                mHandler.sendEmptyMessage(state);
            } catch (RuntimeException runtimeException) {
                Log.error(TAG, "onReceive, intent parcelable encountered exception.");
            }
        }
    }
    /**
     * Every connectivity change retries the online version check through initOnlineData.
     */
    private class NetworkStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initOnlineData();
        }
    }

    @Override
    public Loader<ArrayList<CalendarRowInfo>> onCreateLoader(int id, Bundle bundle) {
        // The loader reads calendar rows from the directory chosen in checkDirectory.
        return new CalendarDataLoader(this, mDirectoryPath);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<CalendarRowInfo>> loader,
            ArrayList<CalendarRowInfo> data) {
        // A null or empty result clears the adapter and shows the "no calendars" text in place of
        // the list.
        if (data == null || data.isEmpty()) {
            mAdapter.setData(null);
            mAdapter.setDisplayId("-0001", false);
            mList.setVisibility(View.GONE);
            mListHwScrollbarView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setText(getString(R.string.no_calendars_to_select));
            mEmptyView.setTextColor(getResources().getColor(R.color.EmptyView_color));
        } else {
            mList.setVisibility(View.VISIBLE);
            mListHwScrollbarView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mAdapter.setData(data);
            // Clears the adapter's busy flag; onRadioButtonClick ignores clicks while
            // getDownloadState returns true.
            mAdapter.setDownloadState(false);
            // Marks the calendar stored in preferences as the one currently displayed.
            mAdapter.setDisplayId(HwUtils.getChangedCalendarDisplayId(
                    CalendarListActivity.this), false);
            setListAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            HwScrollbarHelper.bindListView(mList, mListHwScrollbarView);
        }

        // Thread.State.NEW is true only before the first start, so the version check runs at most
        // once per activity instance, whichever path starts it first.
        ConnectivityManager connectivityManager =
                CalendarListActivity.this.getSystemService(ConnectivityManager.class);
        if (connectivityManager != null){
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable() &&
                    mCalendarListVersionCheck.getState() == Thread.State.NEW) {
                mCalendarListVersionCheck.start();
            }
        }
    }

    /**
     * Called on each network change. It shows a toast when no active network is available, and
     * otherwise starts the version check if it has not started yet.
     */
    private void initOnlineData() {
        ConnectivityManager connectivityManager =
                CalendarListActivity.this.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null
                || !connectivityManager.getActiveNetworkInfo().isAvailable()) {
            Toast.makeText(CalendarListActivity.this, R.string.connect_network_to_use,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (mCalendarListVersionCheck.getState() == Thread.State.NEW) {
            mCalendarListVersionCheck.start();
        }
    }

    /**
     * Drops the rows so the adapter holds no data from a reset loader.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<CalendarRowInfo>> loader) {
        mAdapter.setData(null);
    }

    /**
     * Posts the local list version, or "0" when there is no list file or no stored version, to the
     * update endpoint. The response code decides the next step: NEED_DOWNLOAD queues a list
     * download, while a network error posts message -1. Since -1 matches neither the begin nor the
     * done state, the handler shows the download_failed toast.
     */
    private Thread mCalendarListVersionCheck = new Thread(new Runnable() {
        @Override
        public void run() {
            HttpHelper mHttpHelp = new HttpHelper(
                    new HttpResponseHandler<>());
            String currentVersion = "0";
            if (Utils.getFileExists(Utils.getFilePath(
                    mDirectoryPath, CALENDAR_LIST_FILE_NAME))) {
                currentVersion = SubscriptionUtils.getString(CalendarListActivity.this,
                        "subscription_calendar_list_version", "0");
            }
            Map<String, String> urlParams = new HashMap<>();
            urlParams.put("listVer", currentVersion);
            Object result = mHttpHelp.performPost("application/json",
                    SubscriptionUtils.getActualUrl(
                            CalendarListActivity.this, "/servicesupport/calendar/getCalListUpdate.do"),
                    null, null, null, urlParams);
            // Any non-String result from performPost is treated as a null response.
            String response = result instanceof String ? (String) result : null;
            int responseCode = SubscriptionUtils.getResponseCode(response);
            if (SubscriptionUtils.getStateByResponseCode(TAG, responseCode) == SubscriptionUtils.NEED_DOWNLOAD) {
                startDownloadListService();
            } else if (SubscriptionUtils.getStateByResponseCode(TAG, responseCode) == SubscriptionUtils.NET_ERR0R) {
                mHandler.sendEmptyMessage(-1);
            } else {
                Log.info(TAG, "mCalendarListVersionCheck run"
                        + " SubscriptionUtils.getStateByResponseCode(TAG, responseCode) else.");
            }
        }
    });

    /**
     * Queues a list download with no POST parameters. The callback action matches the filter in
     * initBroadcastReceiver, and the one-element extra array carries DOWNLOAD_LIST_FILE, which the
     * receiver reads as param0 and answers by restarting the loader. The service is given the
     * preference key under which to store the new list version.
     */
    private void startDownloadListService() {
        Intent intent = new Intent(this, SubscriptionDownloadService.class);
        intent.putExtra("download_uri", SubscriptionUtils.getActualUrl(
                CalendarListActivity.this, "/servicesupport/calendar/getCalendarList.do"));
        intent.putExtra("download_post_param", (Bundle) null);
        intent.putExtra("download_save_path", mDirectoryPath);
        intent.putExtra("download_save_file_version",
                "subscription_calendar_list_version");
        intent.putExtra(
                "download_callback_broadcast_action",
                "com.android.calendar.subscription.download.calendar.callback");
        intent.putExtra("download_extra_callback_param",
                SubscriptionUtils.convertStrArrayToBundle(
                        new String[]{Integer.toString(SubscriptionDownloadService.DOWNLOAD_LIST_FILE)}));
        SubscriptionDownloadService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * Ignored while a download is running or when the position is outside the data; for example,
     * with 3 rows, positions -1 and 3 are both rejected.
     */
    @Override
    public void onRadioButtonClick(int position) {
        if (mAdapter.getDownloadState()) {
            return;
        }
        if (position < 0 || mAdapter.getData().size() <= position) {
            return;
        }
        HwUtils.setSharePrefUserModifiedCalendar(getApplicationContext());
        CalendarRowInfo clickInfo = (CalendarRowInfo) mAdapter.getData().get(position);
        clickInfo.setHasDisplay(true);
        CalendarReporter.reportUsingSubscriptionCalendars(
                "0001".equals(clickInfo.getId()));

        // The preference is written on every click, so choosing any id other than these four sets
        // it back to false.
        boolean islamic = clickInfo.compareId("0019") ||
                clickInfo.compareId("0010") ||
                clickInfo.compareId("0011") ||
                clickInfo.compareId("0012");
        Utils.setSharedPreference(getApplicationContext(), "local_calendar_islamic",
                islamic);
        // Only id "0019" pushes the stored offset into system settings.
        if (clickInfo.compareId("0019")) {
            putOffsetToSetting();
        }
        notifyWidgetLocalCalendarDisplay(clickInfo);
        // A calendar that is not downloaded yet has its data downloaded first. The list stays
        // disabled and the activity stays open until the callback broadcast and the handler
        // message arrive.
        if (!clickInfo.isHasDownLoad()) {
            downloadData(clickInfo.getId());
            mList.setEnabled(false);
            mAdapter.setDisplayId(clickInfo.getId(), true);
            mIsComplete = true;
        } else {
            // Already downloaded: the display format is stored, the selection applied and the
            // screen closed without waiting.
            SubscriptionUtils.setString(this,
                    "subscription_calendar_display_format_regular", clickInfo.getFromatReg());
            mAdapter.setDisplayId(clickInfo.getId(), false);
            notifySettingUpdateCalendar();
            finish();
        }
    }

    /**
     * The update broadcast is limited to this package and to receivers that hold the permission.
     */
    private void notifySettingUpdateCalendar() {
        Intent intent = new Intent("com.android.calendar.update_calendar");
        intent.setPackage(getPackageName());
        sendBroadcast(intent, "com.android.calendar.huawei.permission.CALENDAR_RECESS");

        // HiCar接收更新广播
        HiCarCalendarUtils.sendBroadcast(this);
    }

    /**
     * Reads the stored correction and writes its negation, so "3" becomes "-3" and "0" stays "0".
     * The write happens only when the app may change system settings. The date-offset broadcast is
     * sent afterwards in every case, even when parsing or writing fails.
     */
    private void putOffsetToSetting() {
        String offset = Utils.getSharedPreference(
                getApplicationContext(), "error_correction_key", "0");
        try {
            int offsetDay = Integer.parseInt(offset);
            // the setting stores the negated offset
            offsetDay = (offsetDay == 0 ? 0 : -offsetDay);

            if (Settings.System.canWrite(this)) {
                Settings.System.putString(getContentResolver(), "error_correction_key",
                        String.valueOf(offsetDay));
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, "putOffsetToSetting : offsetDay cannot transform Integer");
        } catch (SecurityException e) {
            Log.error(TAG, "put offset to Setting has no permission");
        } catch (Exception e) {
            Log.warning(TAG, "putOffsetToSetting -> setting put fail");
        }
        Intent intent = new Intent("com.android.calendar.hijir_date_offset");
        sendBroadcast(intent);
    }
    // adapt the window padding to notch and curved screens
    private void adaptNotchAndCurvedScreen() {
        // adapt curved screen
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        // Padding goes on the decor view for curved edges and on the content view for the notch.
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mDecorView);
        // adapt notch screen
        CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(this, mContentView);
    }
    /**
     * The extra is true only when id "0001" is chosen, so any other choice tells listeners to hide
     * that calendar.
     */
    private void notifyWidgetLocalCalendarDisplay(CalendarRowInfo clickInfo) {
        boolean localCalendarDisplay = clickInfo.compareId("0001");
        Intent intent = new Intent("com.android.calendar.display_local_calendar");
        intent.putExtra("display_local_calendar", localCalendarDisplay);
        sendBroadcast(intent, "com.android.calendar.huawei.permission.CALENDAR_RECESS");
    }

    /**
     * Queues a data download for one calendar, sending the id as the POST field calID. The
     * callback array is [DATA flag, id], so the receiver finds the id in param1. The version key
     * is per calendar; for example id "0010" is stored under
     * "subscription_calendar_data_info_version_0010".
     */
    private void downloadData(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("calID", id);
        Intent intent = new Intent(this, SubscriptionDownloadService.class);
        intent.putExtra("download_uri", SubscriptionUtils.getActualUrl(
                CalendarListActivity.this, "/servicesupport/calendar/getCalfile.do"));
        intent.putExtra("download_post_param", bundle);
        intent.putExtra("download_save_path", mDirectoryPath);
        intent.putExtra("download_callback_broadcast_action",
                "com.android.calendar.subscription.download.calendar.callback");
        intent.putExtra("download_extra_callback_param",
                SubscriptionUtils.convertStrArrayToBundle(
                        new String[]{Integer.toString(SubscriptionDownloadService.DOWNLOAD_DATA_FILE), id}));
        intent.putExtra("download_save_file_version",
                "subscription_calendar_data_info_version_" + id);
        SubscriptionDownloadService.enqueueWork(this, intent);
    }

    /**
     * Created on the main thread while the activity is built, so it posts to the main looper. Any
     * code other than begin or done, failure included, shows download_failed. When mIsComplete is
     * set, every message, even a failure, notifies the app and closes the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = R.string.download_failed;
            if (msg.what == SubscriptionDownloadService.STATE_DOWNLOAD_BEGIN) {
                id = R.string.download_start;
            } else if (msg.what == SubscriptionDownloadService.STATE_DOWNLOAD_DONE) {
                id = R.string.download_done;
            }
            Toast.makeText(CalendarListActivity.this, id, Toast.LENGTH_SHORT).show();
            if (mIsComplete) {
                notifySettingUpdateCalendar();
                finish();
            }
        }
    };

    /**
     * When the multi-window resources changed, the activity is recreated; the padding, status bar
     * and notch updates below still run on this instance.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (MultiWindowUtil.isUpdateResChangeMultiWindow(this)) {
            recreate();
        }
        super.onConfigurationChanged(newConfig);
        if (CalendarApplication.isInPCScreen(this)) {
            int landScreenWidthPadding = ScreenUtils.getLandScreenWidthPadding(this);
            Utils.setPaddingInLand(mList, landScreenWidthPadding);
        }
        // 更新状态栏颜色
        UiUtils.updateStatusBar(this);
        adaptNotchAndCurvedScreen();
    }

}
