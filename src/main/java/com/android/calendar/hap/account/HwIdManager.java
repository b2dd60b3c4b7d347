/*
 * Keeps one process-wide record of whether the device's cloud account is signed in, fetches that
 * account's user info, and tells registered listeners when the signed-in user changes. A status
 * check runs checkLoginFromDataBaseSync on a thread pool, then posts the result to mHandler on the
 * main thread, which stores it in mHasLogin and calls the listener passed to checkLoginAsync.
 * checkLogin's listener schedules a delayed force or silent message. The force path can start
 * doLogin, whose CloudHandler stores mAccount and requests user info; RequestHandler then updates
 * mLoginUserName and calls notifyAccountChanged. HwAccountReceiver repeats the status check when
 * an account-removal broadcast arrives, and disposes the cached account if no login remains.
 */
package com.android.calendar.hap.account;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.huawei.android.app.ActivityEx;
import com.huawei.calendar.account.AccountDataModel;
import com.huawei.calendar.account.IAccountDataModel;
import com.huawei.calendar.account.IEditAccountView;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.LogCollectHelper;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudAccountManager;
import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Account Manager
 *
 */
public class HwIdManager {
    /**
     * Only the starting capacity; the list still grows beyond 16 listeners.
     */
    private static final int ACCOUNT_LISTENERS_INIT_SIZE = 16;

    /**
     * The only action registerAccountReceiver subscribes to, and the only one HwAccountReceiver
     * acts on.
     */
    private static final String ACTION_HWID_ACCOUNT_REMOVE = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";

    /**
     * Module key of Intent extra
     */
    public static final String MODULE_KEY = "module";

    /**
     * Value stored under MODULE_KEY in the extras of openHiCloudSwitchPage's intent.
     */
    public static final String MODULE_DBANK = "calendar";

    public static final String HWID_TYPE = "com.huawei.hwid";

    /**
     * Returned by checkLoginFromDataBaseSync for a null context or when the provider gives no row;
     * it equals neither HASLOGINED nor HASNOTLOGIN, so isHasLoginHwId treats it as signed out.
     */
    public static final int INVALID_LOGIN_STATUS = -1;

    public static final String ACTION_SHOW_CLOUD_SWITCH = "com.huawei.hicloud.action.EXTERNAL_LOGIN";

    /**
     * Sent as "reqClientType" in both the doLogin and the login request bundles.
     */
    private static final int REQ_CLIENT_TYPE = 7;

    private static final String HICLOUD_PACKAGE_NAME = "com.huawei.hidisk";

    /**
     * The three message codes mHandler handles are consecutive: 10001 force, 10002 silent, 10003
     * status.
     */
    private static final int MSG_CHECK_HWID_FORCE = 10001;

    private static final int MSG_CHECK_HWID_SILENCE = MSG_CHECK_HWID_FORCE + 1;

    private static final int MSG_CHECK_HWID_STATUS = MSG_CHECK_HWID_FORCE + 2;

    /**
     * Milliseconds loginStatusChanged waits before its force or silent message is handled.
     */
    private static final int MSG_DELAY_TIME = 1500;

    /**
     * Sent as "loginChannel" in both login request bundles.
     */
    private static final int CHANNEL_NO = 60000000;

    private static final String TAG = "HwIdManager";

    /**
     * Starting value of mHasLogin; it differs from HASLOGINED, so isHasLoginHwId is false until
     * the first status check completes.
     */
    private static final int DEFAULT_VALE = -1;

    public static final int HASLOGINED = 1;

    public static final int HASNOTLOGIN = 0;

    /**
     * Guards lazy creation of both sInstance and sAccountData.
     */
    private static final Object LOCK = new Object();

    private static HwIdManager sInstance = null;

    private static IEditAccountView sEditAccountView;

    private static IAccountDataModel sAccountData;

    /**
     * User name from the last user-info reply; RequestHandler.onFinish compares against it to
     * decide whether listeners must be notified.
     */
    private String mLoginUserName;

    /**
     * Written only through setAccountName and cleared by dispose.
     */
    private String mAccountName;

    /**
     * Replaced on every checkLogin call, so it holds only the latest check's listener.
     */
    private HwIdAccountListener mCheckLoinAccountListen;

    /**
     * Set by CloudHandler.getAccount and cleared by dispose and onLogout; while non-null, the
     * handler's force and silent paths refresh user info instead of starting a login.
     */
    CloudAccount mAccount = null;

    private CloudHandler mAidlLoginHandle = new CloudHandler();

    private RequestHandler mRequestHandle = new RequestHandler();

    private Context mContext = null;

    private ArrayList<HwIdAccountListener> mAccountListeners = new ArrayList<>(ACCOUNT_LISTENERS_INIT_SIZE);

    /**
     * Non-null exactly while registered, which keeps register and unregister from running twice.
     */
    private HwAccountReceiver mAccountReceiver = null;

    /**
     * One-shot request consumed by CloudHandler.getAccount after a user-info request is
     * dispatched.
     */
    private boolean mIsNeedAutoOpenCloudSwitchPage = false;

    /**
     * Starts true; doLogin sets it false and each CloudHandler callback sets it back to true.
     */
    private boolean mIsHasFinishCheckLogin = true;

    /**
     * Last status read from the provider; written by the background task in getLoginStatus and
     * again on the main thread from the status message.
     */
    private int mHasLogin = DEFAULT_VALE;

    // Logs in when the login status check reports a logged-in account.
    private HwIdAccountListener mListener = new HwIdAccountListener() {

        @Override
        public void onLoginStatusChanged() {
            if (isHasLoginHwId()) {
                // The flag is cleared before logging in, so a login started by this background
                // check does not open the sync switch page.
                mIsNeedAutoOpenCloudSwitchPage = false;
                doLogin();
            } else {
                Log.info(TAG, "getLoginInfo has no login account");
            }
        }

        @Override
        public void onAccountChanged() {
        }
    };

    // Handler for the non-AIDL login retry.
    private LoginHandler mLoginHandle = new LoginHandler() {

        @Override
        public void onLogin(CloudAccount[] accounts, int loginIndex) {
            // Ignores the accounts it receives and starts the AIDL login again through doLogin.
            doLogin();
        }

        @Override
        public void onError(ErrorStatus error) {
            if (error == null) {
                return;
            }
            Log.warning(TAG, "onError :: errCode=" + error.getErrorCode() + " reason:" + error.getErrorReason());
        }

        @Override
        public void onFinish(CloudAccount[] accounts) {
        }

        @Override
        public void onLogout(CloudAccount[] accounts, int loginIndex) {
        }
    };

    /**
     * Private; callers obtain the shared instance through getInstance.
     */
    private HwIdManager(Context context) {
        mContext = context;
    }

    /**
     * Set to true before a login to have CloudHandler.getAccount open the sync switch page once
     * that login succeeds.
     */
    public void setAutoOpenCloudSwitchPage(boolean isNeedAutoOpen) {
        mIsNeedAutoOpenCloudSwitchPage = isNeedAutoOpen;
    }

    /**
     * Open HiCloud Sync Switch Page by action 'com.huawei.hicloud.action.EXTERNAL_LOGIN'.
     */
    public void openHiCloudSwitchPage() {
        // Checks that some activity resolves the action; startActivity below is still guarded,
        // since the intent is also bound to a package.
        if (!isIntentExisting(mContext, ACTION_SHOW_CLOUD_SWITCH)) {
            Log.warning(TAG, "illegal state, no activity on hiCloud sync action.");
            return;
        }
        Log.info(TAG, "go to hiCloud sync switch page");
        Intent intent = new Intent();
        intent.setAction(ACTION_SHOW_CLOUD_SWITCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(HICLOUD_PACKAGE_NAME);

        Bundle nameBundle = new Bundle();
        nameBundle.putString(HwIdManager.MODULE_KEY, HwIdManager.MODULE_DBANK);
        intent.putExtras(nameBundle);

        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "openHiCloudSwitchPage, no activity for hiCloud");
        }
    }

    /**
     * 判断Action是否存在
     *
     * @param context
     *            context Context 参数
     * @param action
     *            Intent Action
     * @return boolean Action是否存在
     */
    public static boolean isIntentExisting(Context context, String action) {
        // A null context or an empty action yields false without querying.
        if (context == null || TextUtils.isEmpty(action)) {
            Log.error(TAG, "isIntentExisting() params error");
            return false;
        }

        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which
        // implicit startActivity calls require.
        final List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(new Intent(action),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (apps == null) {
            Log.error(TAG, "isIntentExisting() query intent activities.");
            return false;
        }

        return (apps.size() > 0) ? true : false;
    }

    /**
     * Get a instance.
     *
     * @param context
     *            an instance of context
     * @return a instance of HwIdManager
     */
    public static HwIdManager getInstance(Context context) {
        // Serialises the first calls so that only one instance is ever created.
        synchronized (LOCK) {
            if (sInstance == null) {
                Log.info(TAG, "getInstance");
                // The application context is stored so the singleton does not hold on to an
                // activity.
                sInstance = new HwIdManager(context.getApplicationContext());
            }
            return sInstance;
        }

    }

    /**
     * Init account view.
     *
     * @param view
     *            top view
     */
    public static void initAccountView(IEditAccountView view) {
        // Static and unchecked: each call replaces the view for every caller, and null is
        // accepted.
        sEditAccountView = view;
    }

    /**
     * Init account data model.
     *
     * @param context
     * @see com.huawei.calendar.account.IAccountDataModel
     */
    public static void initAccountModel(Context context) {
        synchronized (LOCK) {
            if (sAccountData == null) {
                Log.info(TAG, "getInstance");
                // Created at most once; the context passed on the first call is kept by the model.
                sAccountData = new AccountDataModel(context);
            }
        }
    }

    /**
     * Register account receiver to hear account change.
     */
    public void registerAccountReceiver() {
        if (mAccountReceiver == null) {
            Log.info(TAG, "registerAccountReceiver");
            mAccountReceiver = new HwAccountReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_HWID_ACCOUNT_REMOVE);
            // Registered on the application context, so unRegisterAccountReceiver must use the
            // same mContext.
            mContext.registerReceiver(mAccountReceiver, filter);
        }
    }

    /**
     * Unregister account receiver.
     */
    public void unRegisterAccountReceiver() {
        if (mAccountReceiver != null) {
            Log.info(TAG, "unRegisterAccountReceiver");
            mContext.unregisterReceiver(mAccountReceiver);
            // Clearing the field lets a later registerAccountReceiver register again.
            mAccountReceiver = null;
        }
    }

    /**
     * Create a intent to system settings application.
     *
     * @param context
     *            the intent is generated depend on the context
     */
    public void toAddExChangeAccount(Context context) {
        if (context == null) {
            return;
        }
        CalendarReporter.reportClickMenuAddAccount(0);

        // Without a calendar authority account, ask the account view to show the install dialog.
        if (!isAuthorisesExit()) {
            // When the account view is missing, the code logs and falls through to open the
            // add-account settings screen anyway.
            if (getInstance(context) != null && getInstance(context).getEditAccountView() != null) {
                getInstance(context).getEditAccountView().showDialogForInstallEmail();
                return;
            } else {
                Log.error(TAG, "Some Error Happen");
            }
        }

        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.setPackage("com.android.settings");
        // Restricts the settings add-account screen to account types that provide the calendar
        // authority.
        intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[] { "com.android.calendar" });
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
            ActivityEx.overrideTransition(context, 1);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "toAddExChangeAccount startActivity occur ActivityNotFoundException");
        }
    }

    /**
     * Get Account top-view.
     *
     * @return IEditAccountView
     */
    public IEditAccountView getEditAccountView() {
        return sEditAccountView;
    }

    /**
     * Returns true once the request is dispatched without throwing; the user info itself arrives
     * later in RequestHandler.onFinish.
     */
    private boolean isGetAccountInfo(CloudAccount account) {
        Log.info(TAG, "isGetAccountInfo");
        boolean result = true;
        try {
            account.getUserInfo(mContext, "1000", mRequestHandle);
        } catch (Exception e) {
            Log.error(TAG, "isGetAccountInfo fail");
            result = false;
        }
        return result;
    }

    /**
     * Dispose account information.
     *
     * @param reportLoginStatus
     *            flag of reporting current status.
     */
    public void dispose(boolean reportLoginStatus) {
        // Clears all three fields that isDisposed checks, so isDisposed returns true afterwards.
        mAccount = null;
        mLoginUserName = null;
        mAccountName = null;
        // Network use is revoked unless the user chose not to be reminded; the remind-once flag is
        // always reset.
        if (!HwIdUtils.getBoolean(mContext, HwIdUtils.KEY_NETWORK_USE_NOT_REMINDER, false)) {
            HwIdUtils.setBoolean(mContext, HwIdUtils.KEY_ALLOW_USE_NETWORK, false);
        }
        HwIdUtils.setBoolean(mContext, HwIdUtils.KEY_NETWORK_USE_REMINDER_ONCE, true);
        if (reportLoginStatus) {
            CalendarReporter.reportHWAccountLoginStatus(false);
        }
    }

    /**
     * Determine the status of the account information.
     *
     * @return true if account information is null otherwise false.
     */
    public boolean isDisposed() {
        // True only when the account, the login user name and the account name are all cleared.
        return ((mAccount == null) && TextUtils.isEmpty(mLoginUserName) && TextUtils.isEmpty(mAccountName));
    }

    /**
     * Determine the cloud account is login.
     *
     * @return true if login cloud account otherwise false
     */
    public boolean isHasLoginHwId() {
        // Reads the cached mHasLogin, so the result can be stale until the next checkLoginAsync
        // finishes.
        return (CloudAccountManager.checkIsInstallHuaweiAccount(mContext) && (mHasLogin == HASLOGINED));
    }

    /**
     * Determine the additional cloud app is installed.
     *
     * @return true if the cloud app is installed otherwise false.
     */
    public boolean isHasHwIdApp() {
        return CloudAccountManager.checkIsInstallHuaweiAccount(mContext);
    }

    private void getLoginInfo() {
        // Routes the result to mListener, which calls doLogin if the provider reports a signed-in
        // account.
        checkLoginAsync(mListener);
    }

    public boolean isHasFinishCheckLogin() {
        Log.info(TAG, "mIsHasFinishCheckLogin :" + mIsHasFinishCheckLogin);
        return mIsHasFinishCheckLogin;
    }

    /**
     * Each call creates a new listener bound to this forceLogin value and replaces the previous
     * one.
     */
    public void checkLogin(boolean forceLogin) {
        Log.info(TAG, "checkLogin->forceLogin is " + forceLogin);
        final boolean isForceLogin = forceLogin;
        mCheckLoinAccountListen = new HwIdAccountListener() {

            @Override
            public void onLoginStatusChanged() {
                loginStatusChanged(isForceLogin);
            }

            @Override
            public void onAccountChanged() {

            }
        };
        checkLoginAsync(mCheckLoinAccountListen);
    }

    private void loginStatusChanged(boolean forceLogin) {
        // Example: signed in, network up and network use allowed, with forceLogin true, sends
        // message 10001, which is handled 1500 ms later.
        if (isHasLoginHwId() && Utils.isNetworkAvailable(mContext)) {
            int what = 0;
            if (forceLogin) {
                what = MSG_CHECK_HWID_FORCE;
            } else {
                what = MSG_CHECK_HWID_SILENCE;
            }
            // The preference defaults to false, so nothing is scheduled until it is set true;
            // dispose may reset it to false.
            if (!HwIdUtils.getBoolean(mContext, HwIdUtils.KEY_ALLOW_USE_NETWORK, false)) {
                Log.info(TAG, "checkLogin not allowed to use network");
                return;
            }
            Log.info(TAG, "checkLogin->what is " + what);
            // When the handler processes a message, it removes any pending ones with the same
            // code, so repeated checks within the delay collapse.
            mHandler.sendEmptyMessageDelayed(what, MSG_DELAY_TIME);
        } else if (!isHasLoginHwId() && mAccount != null) {
            Log.info(TAG, "checkLogin has no login account, need dispose");
            try {
                CloudAccountManager.clearAccountData(mContext);
            } catch (Exception e) {
                Log.warning(TAG, "checkLogin clearAccountData fail");
            }
            dispose(false);
        } else {
            Log.info(TAG, "checkLogin do nothing");
        }
    }

    /**
     * Get display name.
     *
     * @return display name
     */
    public String getDisplayName() {
        // Always the fixed calendar name resource, whatever the signed-in account is.
        return mContext.getResources().getString(R.string.my_calendar);
    }

    /**
     * Account listener
     */
    public interface HwIdAccountListener {

        /**
         * Callback functin for login status changed.
         */
        void onLoginStatusChanged();

        /**
         * Callback functin for account changed.
         */
        void onAccountChanged();
    }

    /**
     * Add account listener.
     *
     * @param listener
     *            HwIdAccountListener
     */
    public void addHwIdAccountListener(HwIdAccountListener listener) {
        if (listener == null) {
            return;
        }

        // Duplicates are detected with equals, so each listener is held once.
        if (!mAccountListeners.contains(listener)) {
            mAccountListeners.add(listener);
        }
    }

    /**
     * Remove listener under indicate state.
     *
     * @param listener
     *            HwIdAccountListener
     */
    public void removeHwIdAccountListener(HwIdAccountListener listener) {
        if (listener == null) {
            return;
        }
        mAccountListeners.remove(listener);
    }

    /**
     * Notify account is changed.
     */
    public void notifyAccountChanged() {
        int size = mAccountListeners.size();
        // Listeners are called synchronously, in registration order, on the calling thread.
        for (int i = 0; i < size; ++i) {
            HwIdAccountListener listener = mAccountListeners.get(i);
            if (listener != null) {
                Log.info(TAG, "notifyAccountChanged:" + listener.toString());
                listener.onAccountChanged();
            }
        }
    }

    /**
     * Get account name {login user name}
     *
     * @return account name
     */
    public String getAccountName() {
        return mAccountName;
    }

    /**
     * Set account name.
     *
     * @param name
     *            account
     */
    public void setAccountName(String name) {
        mAccountName = name;
    }

    /**
     * Determine the cloud app is not login.
     *
     * @return true if cloud app is installed and not login & machine is high model otherwise false
     */
    public boolean isHwIdLogin() {
        // True when the account app is installed, no login is recorded, and Utils.isHighMachine
        // holds.
        return isHasHwIdApp() && !isHasLoginHwId() && Utils.isHighMachine();
    }

    /**
     * Determine the default account is exit.
     *
     * @return true if default account exist otherwise false.
     */
    private boolean isAuthorisesExit() {
        // Lazily creates the shared account model with the application context on first use.
        initAccountModel(mContext);
        // Determine whether the default account exists.
        String[] authorities = { "com.android.calendar" };
        // True when at least one account provides the calendar authority.
        return sAccountData.getAuthorityAccount(authorities).size() > 0 ? true : false;
    }

    /**
     * Async check login status.
     *
     * @param listener
     *            received account status changed.
     */
    public void checkLoginAsync(HwIdAccountListener listener) {
        // Returns at once; the listener is called later on the main thread.
        getLoginStatus(mContext, mHandler, listener);
    }

    private void getLoginStatus(final Context context, final Handler handler, final HwIdAccountListener listener) {
        // Runs the provider query off the calling thread; Message.obtain reuses a pooled message.
        CalendarThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int status = checkLoginFromDataBaseSync(context);
                // Set here on the worker thread and again from arg1 when the main thread handles
                // the message.
                mHasLogin = status;
                Message msg = Message.obtain();
                msg.obj = listener;
                msg.arg1 = status;
                msg.what = MSG_CHECK_HWID_STATUS;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Get account status in database.
     *
     * @param context
     *            current environment.
     * @return status of account login
     */
    @SuppressLint("Range")
    public int checkLoginFromDataBaseSync(Context context) {
        if (context == null) {
            return INVALID_LOGIN_STATUS;
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://com.huawei.hwid.api.provider/has_login");
        if (uri == null) {
            return INVALID_LOGIN_STATUS;
        }

        Cursor c = null;
        int hasLogin;

        try {
            c = cr.query(uri, null, null, null, null);
            // Only the first row is read; a null cursor or an empty result falls through to
            // INVALID_LOGIN_STATUS.
            if ((c != null) && c.moveToFirst()) {
                hasLogin = c.getInt(c.getColumnIndex("hasLogin"));
                // Any stored value other than 1 maps to HASNOTLOGIN.
                if (hasLogin == HASLOGINED) {
                    return HASLOGINED;
                }
                return HASNOTLOGIN;
            }
        } finally {
            // The finally block closes the cursor on both early returns.
            if (c != null) {
                c.close();
            }
        }

        return INVALID_LOGIN_STATUS;
    }

    public void doLogin() {
        Bundle bundle = new Bundle();
        bundle.putInt("loginChannel", CHANNEL_NO);
        bundle.putInt("reqClientType", REQ_CLIENT_TYPE);
        bundle.putBoolean("check_sim_status", true);
        bundle.putInt("scope", 1);
        bundle.putBoolean("AIDL", true);
        bundle.putBoolean("needAuth", true);

        // Marked pending before the request, so isHasFinishCheckLogin reports false until a
        // CloudHandler callback arrives.
        mIsHasFinishCheckLogin = false;
        CloudAccountManager.getAccountsByType(mContext, mContext.getPackageName(), bundle, mAidlLoginHandle);
    }

    /**
     * Same bundle as doLogin except "AIDL" is false; results go to mLoginHandle, whose onLogin
     * calls doLogin.
     */
    private void login() {
        Bundle bundle = new Bundle();
        bundle.putInt("loginChannel", CHANNEL_NO);
        bundle.putInt("reqClientType", REQ_CLIENT_TYPE);
        bundle.putBoolean("check_sim_status", true);
        bundle.putInt("scope", 1);
        bundle.putBoolean("AIDL", false);
        bundle.putBoolean("needAuth", true);

        CloudAccountManager.getAccountsByType(mContext, mContext.getPackageName(), bundle, mLoginHandle);
    }

    /**
     * Bound to the main looper, so status listeners and user-info requests run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Log.info(TAG, "handleMessage->what = " + msg.what);
            switch (msg.what) {
                case MSG_CHECK_HWID_FORCE:
                    // Without network the message is dropped and pending duplicates stay queued.
                    if (!Utils.isNetworkAvailable(mContext)) {
                        Log.info(TAG, "handleMessage has no network");
                        return;
                    }
                    // A cached account only refreshes user info; with no account, a full status
                    // check runs and can lead to doLogin.
                    if (mAccount != null) {
                        Log.info(TAG, "getAccountInfo result" + isGetAccountInfo(mAccount));
                    } else {
                        getLoginInfo();
                    }
                    Log.info(TAG, "handleMessage remove waiting message");
                    mHandler.removeMessages(MSG_CHECK_HWID_FORCE);
                    break;

                case MSG_CHECK_HWID_SILENCE:
                    if (!Utils.isNetworkAvailable(mContext)) {
                        Log.info(TAG, "handleMessage has no network");
                        return;
                    }
                    // The silent path never starts a login; it refreshes user info only when an
                    // account is already cached.
                    if (mAccount != null) {
                        Log.info(TAG, "getAccountInfo result" + isGetAccountInfo(mAccount));
                    }
                    Log.info(TAG, "handleMessage remove waiting message");
                    mHandler.removeMessages(MSG_CHECK_HWID_SILENCE);
                    break;

                case MSG_CHECK_HWID_STATUS:
                    // Without a listener, arg1 is not copied into mHasLogin here; the worker
                    // thread already wrote it.
                    if (msg.obj == null) {
                        return;
                    }
                    mHasLogin = msg.arg1;
                    if (msg.obj instanceof HwIdAccountListener) {
                        ((HwIdAccountListener) msg.obj).onLoginStatusChanged();
                    }
                    break;

                default:
                    Log.warning(TAG, "handleMessage unknown branch");
                    break;
            }
        }
    };

    class CloudHandler implements LoginHandler {

        /**
         * Sentinel index meaning no account was selected.
         */
        private static final int LOGIN_INDEX = -1;

        @Override
        public void onLogin(CloudAccount[] accounts, int loginIndex) {
            // Set before validating the arguments, so a rejected callback still ends the pending
            // state.
            mIsHasFinishCheckLogin = true;
            Log.info(TAG, "CloudHandler onLogin mIsHasFinishCheckLogin: true");
            if (accounts == null || accounts.length <= 0) {
                Log.error(TAG, "have no account, failed to login");
                return;
            }

            if (loginIndex == LOGIN_INDEX) {
                Log.error(TAG, "wrong index");
                return;
            }
            getAccount(accounts[loginIndex]);

            CalendarReporter.reportHWAccountLoginStatus(true);
        }

        private void getAccount(CloudAccount account) {
            // Stored before the request, so mAccount stays set even when the user-info request
            // throws.
            mAccount = account;
            boolean result = isGetAccountInfo(account);
            if (!result) {
                Log.error(TAG, "isGetAccountInfo fail");
                return;
            }

            // Open the hiCloud sync switch page once if it was requested.
            if (mIsNeedAutoOpenCloudSwitchPage) {
                mIsNeedAutoOpenCloudSwitchPage = false;
                openHiCloudSwitchPage();
            } else {
                Log.error(TAG, " has auto login, not open hiCloud switch page.");
            }
        }

        @Override
        public void onLogout(CloudAccount[] accounts, int loginIndex) {
            // A logout clears only mAccount; the user name and account name remain until dispose.
            mIsHasFinishCheckLogin = true;
            Log.info(TAG, "onLogout mIsHasFinishCheckLogin: true");
            mAccount = null;
            CalendarReporter.reportHWAccountLoginStatus(false);
        }

        @Override
        public void onFinish(CloudAccount[] accounts) {
            mIsHasFinishCheckLogin = true;
        }

        @Override
        public void onError(ErrorStatus error) {
            // Every error ends the pending state, including the code that triggers a retry.
            mIsHasFinishCheckLogin = true;
            Log.info(TAG, "onError mIsHasFinishCheckLogin: true");
            if (error == null) {
                return;
            }
            int errCode = error.getErrorCode();
            String reason = error.getErrorReason();
            // Error 31: retry with the non-AIDL login.
            if (errCode == 31) {
                login();
            }
            Log.warning(TAG, "onError :: errCode=" + errCode + " reason:" + reason);
        }
    }

    class RequestHandler implements CloudRequestHandler {

        @Override
        public void onFinish(Bundle result) {
            Log.info(TAG, "RequestHandler onFinish");
            String name;
            // A null bundle disposes the fields: mLoginUserName becomes null and name is "", so
            // TextUtils.equals(null, "") is false and listeners are notified.
            if (result == null) {
                Log.error(TAG, "RequestHandler onFinish->bundle is null");
                dispose(false);
                name = "";
            } else {
                // A missing UserInfo is treated as an empty user name.
                UserInfo userInfo = (UserInfo) BundleUtils.getParcelable(result, "userInfo");
                name = (userInfo != null) ? userInfo.getLoginUserName() : "";
            }

            // Example: the cached name "a" and a reply of "b" store "b" and notify; a second reply
            // of "b" changes nothing.
            if (!TextUtils.equals(mLoginUserName, name)) {
                mLoginUserName = name;
                notifyAccountChanged();
            } else {
                Log.info(TAG, "RequestHandler has no change");
            }
        }

        @Override
        public void onError(ErrorStatus error) {
            if (error == null) {
                return;
            }
            Log.warning(TAG, "RequestHandler onError code = " + error.getErrorCode() + ", msg = "
                    + error.getErrorReason());
        }
    }

    // Listens for Huawei ID account removal and disposes the account when logged out.
    private static class HwAccountReceiver extends BroadcastReceiver implements HwIdAccountListener {
        /**
         * Set in onReceive and read later in onLoginStatusChanged.
         */
        private HwIdManager mIdManager;

        private Context mNewContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((context == null) || (intent == null)) {
                Log.info(TAG, "no context or intent");
                return;
            }

            // Kept for onLoginStatusChanged, which runs after the asynchronous status check.
            mNewContext = context;
            String action = intent.getAction();

            mIdManager = HwIdManager.getInstance(context.getApplicationContext());
            // Without the account app installed, broadcasts are ignored.
            if (!mIdManager.isHasHwIdApp()) {
                Log.warning(TAG, "has no hwID app!");
                return;
            }

            Log.info(TAG, "action = " + action);
            if (ACTION_HWID_ACCOUNT_REMOVE.equals(action)) {
                Log.info(TAG, "huawei id account removed");
                LogCollectHelper.getInstance().printLogEvent(LogCollectHelper.ActionType.CHANGE_ACCOUNT,
                        "false");
                // The receiver passes itself as the listener, so the result returns through its
                // own onLoginStatusChanged.
                mIdManager.checkLoginAsync(this);
            }
        }

        @Override
        public void onLoginStatusChanged() {
            if ((mNewContext == null) || (mIdManager == null)) {
                return;
            }

            if (!mIdManager.isHasLoginHwId()) {
                // Order: dispose reports the logout, SDK data is cleared, then listeners are
                // notified and read the cleared fields.
                mIdManager.dispose(true);
                CloudAccountManager.clearAccountData(mNewContext);
                mIdManager.notifyAccountChanged();
            }
        }

        @Override
        public void onAccountChanged() {
        }
    }
}
