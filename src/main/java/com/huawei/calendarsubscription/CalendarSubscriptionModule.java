package com.huawei.calendarsubscription;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.calendarsubscription.cardcontentmanager.CardContentManager;
import com.huawei.calendarsubscription.db.SubscriptionInfoDbHelper;
import com.huawei.calendarsubscription.helper.CardOrderHelper;
import com.huawei.calendarsubscription.model.SubCacheModel;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.plugin.impl.PluginUpdateHelper;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.LocalBroadcastHelper;
import com.huawei.calendarsubscription.utils.SubServiceLocalModule;
import com.huawei.calendarsubscription.utils.SubUrlUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.calendarsubscription.view.fastview.FastEngineHelper;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.calendarsubscription.view.helper.SubRecommendService;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import java.util.List;

/**
 * Subscription module initialization entry
 */
public class CalendarSubscriptionModule {
    private static final String TAG = "a";

    /**
     * Network state cache flag
     */
    private static boolean mNetworkAvailable = false;

    /**
     * Network state listener
     */
    private static NetworkStatusReceiver mNetStatusReceiver;

    /**
     * Set by stop and cleared by init, so a pending background task does not register the receiver after stop
     */
    private static volatile boolean mIsStopped = false;

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private CalendarSubscriptionModule() {
    }

    /**
     * Subscription initial method<br>
     *
     * @param context Context
     */
    public static void init(Context context) {
        HwLog.info(TAG, "Subscript service module init");
        // A null context returns before any receiver is registered or any background work is
        // queued.
        if (context == null) {
            return;
        }

        // Check whether the current device supports the subscription common service
        if (!SubServiceLocalModule.isDeviceAllowsSubscription(context)) {
            HwLog.error(TAG, "Subscript service is not support by this device.");
            return;
        }

        // Card receivers are registered on the calling thread, before the plug-in check and the
        // background task; stop undoes this with unregisterReceivers.
        CardContentManager.getInstance(context).registerReceivers();

        // Check whether there is any plug-in to load
        if (PluginUpdateHelper.getInstance().isLoadPlugin(context)) {
            // Runs only when a plug-in is due to load, and before the background task is queued.
            PluginUpdateHelper.getInstance().checkAndDownLoadNewVersion(context, 0, false);
        }
        FastEngineHelper.resetFastEngineInit();
        mIsStopped = false;

        // Initialize data in sub thread
        CalendarThreadPool.getInstance().execute(() -> {
            // Save subscription urls from GRS
            SubUrlUtils.saveSubUrlsFromGrs(context);

            // Start subscription function after all initialization
            startServiceModule(context);

            // Monitor network status
            registerNetworkStatusReceiver(context);
        });
    }

    /**
     * Subscription uninitialized method<br>
     *
     * @param context Context
     */
    public static void stop(Context context) {
        if (context == null) {
            return;
        }
        // The network receiver is registered by init's background task, so it is still null if
        // that task has not run yet or the device was rejected; the card cleanup below still runs.
        synchronized (CalendarSubscriptionModule.class) {
            mIsStopped = true;
        }
        if (mNetStatusReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; this is logged and the field is still cleared so a later init can
                // register again.
                context.unregisterReceiver(mNetStatusReceiver);
            } catch (IllegalArgumentException e) {
                HwLog.warn(TAG, "unregisterReceiver Exception: " + e.getMessage());
            }
            mNetStatusReceiver = null;
        }
        CardOrderHelper.getInstance().clean();
        CardContentManager.getInstance(context).unregisterReceivers();
    }

    /**
     * Subscription service externally exposed interface<br>
     * Judgment on subscription<br>
     *
     * @param context Context
     * @return boolean Whether it supports subscription
     */
    public static boolean isSubscriptionSupported(Context context) {
        // Check whether the device allows subscriptions
        if (!SubServiceLocalModule.isDeviceAllowsSubscription(context)) {
            return false;
        }
        // Check whether the cloud allows the caller has subscription permission
        return ConfigurationService.getInstance().isSupportSubscript(context);
    }

    /**
     * Subscription service externally exposed interface<br>
     * Determine the subscription<br>
     *
     * @param context Context
     * @return whether to support subscription
     */
    public static boolean isSubscriptionSupportedAlt(Context context) {
        // Check whether the device allows subscriptions
        if (!SubServiceLocalModule.isDeviceAllowsSubscriptionTo(context)) {
            // Only the device check differs from isSubscriptionSupported; the cloud check below is
            // the same.
            return false;
        }
        // Check whether the cloud allows the caller has subscription permission
        return ConfigurationService.getInstance().isSupportSubscript(context);
    }

    /**
     * Called off the main thread from init, and again by the network receiver when connectivity
     * returns.
     */
    private static void startServiceModule(Context context) {
        boolean isSupportSubscript = ConfigurationService.getInstance().isSupportSubscript(context);
        // Cached so the receiver reacts only to a change relative to this value.
        mNetworkAvailable = Utils.isNetworkAvailable(context);
        HwLog.info(TAG, "sub service module start isSupportSubscript: " + isSupportSubscript
            + ", isNetStateAvailable: " + mNetworkAvailable);

        // Both branches handle recommendation config when online; card templates, expired data
        // cleanup and the subscription count run only when subscriptions are supported.
        if (isSupportSubscript) {
            // Handle the recommendation configuration if the network is available
            if (mNetworkAvailable) {
                handleRecommendConfig(context);
            }
            CardContentManager.getInstance(context).loadCardTemplatesInBackground();
            ExpireDataCleaner.clearExpiredData(context);
            TrueSubscriptionUtils.updateSubscriptionCount(context);
        } else {
            // Without subscription support, the recommendation configuration is still handled when online
            if (mNetworkAvailable) {
                handleRecommendConfig(context);
            }
        }
    }

    /**
     * The recommendation service and whether to display the configuration logic are processed as follows
     *
     * @param context Context
     */
    private static void handleRecommendConfig(Context context) {
        // "100" is both the service type queried here and the type whose recommend close status is
        // reset below.
        List<SubscriptionInfo> subList = SubscriptionInfoDbHelper.getInstance().queryByServiceType(context,
            "100");
        // Defaults to true, so with no stored value the first-time path is taken.
        boolean firstTimeFlag = ConfigurationService.getBooleanInConfigSp(context,
            "recommendAutoOpen", true);
        // Mark the auto-open as handled when the user has subscription data or it was handled before
        if (subList != null && subList.size() != 0 || !firstTimeFlag) {
            // Nothing here sets the flag back to true, so once it is saved false every later call
            // takes this branch.
            ConfigurationService.saveBooleanInConfigSp(context, "recommendAutoOpen", false);
        } else {
            // This is the first-time case with no subscriptions of this type. Recommendations are
            // reopened and the stored isSupportedFlag is cleared. It repeats on each call until a
            // subscription exists.
            SubRecommendService.writeCloseRecommendStatus(context, "100", false);
            ConfigurationService.saveStringInConfigSp(context, "isSupportedFlag", "");
        }
        // The cloud config is fetched on every call whichever branch ran above; the outcome
        // selects one of the two callbacks.
        ConfigurationService.getInstance().getSubscriptionConfig(context, () -> onSubscriptionSupported(context),
            () -> onSubscriptionNotSupported());
    }

    private static void onSubscriptionSupported(Context context) {
        HwLog.info(TAG, "This device is support subscript service now!");
        // Device and cloud support are checked again after the config arrives, before
        // recommendations are fetched.
        if (isSubscriptionSupported(context)) {
            SubRecommendService.getRecommendService(context);
        }
    }

    private static void onSubscriptionNotSupported() {
        HwLog.info(TAG, "This device is not support subscript service according to server configuration.");
    }

    private static synchronized void registerNetworkStatusReceiver(Context context) {
        HwLog.debug(TAG, "initNetworkStatusChange");
        if (mIsStopped) {
            return;
        }
        // Prevents double registration; stop clears the field so a later init can register again.
        if (mNetStatusReceiver != null) {
            HwLog.info(TAG, "mNetStatusReceiver is register.");
            return;
        }
        mNetStatusReceiver = new NetworkStatusReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver does not read intent extras; it queries the live network state itself.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(mNetStatusReceiver, filter);
    }

    /**
     * Keeps mNetworkAvailable in step with connectivity and restarts the module when the network
     * comes back.
     */
    static class NetworkStatusReceiver extends SafeBroadcastReceiver {
        private NetworkStatusReceiver() {
        }

        @Override
        public void onReceiveMsg(Context context, Intent intent) {
            if (context == null || intent == null) {
                HwLog.error(TAG, "Receive network status change, parameter is error!");
                return;
            }
            HwLog.debug(TAG, "Receive network status change");

            // Network changes are only handled when the user allows or shows subscription
            if (!TrueSubscriptionUtils.isUserAllowSubscription(context)
                && !TrueSubscriptionUtils.isUserShowSubscription(context)) {
                // In this case mNetworkAvailable is left unchanged.
                return;
            }

            boolean isNetStatusAvailable = Utils.isNetworkAvailable(context);

            // If flag is false, change flag to true, and start service module
            if (!mNetworkAvailable && isNetStatusAvailable) {
                // Set before startServiceModule, which then rewrites the flag from the live
                // network state.
                mNetworkAvailable = true;
                HwLog.debug(TAG, "Receive network status change to available, start service module");

                // Start initialization operation
                startServiceModule(context);

                // The cache refresh and the list broadcast are issued only after
                // startServiceModule returns.
                SubCacheModel.getInstance(context).refreshCache();

                // Send broadcast to refresh view
                LocalBroadcastHelper.newBroadcast("huawei.calendar.subscription.cardcontentmanager.refresh.cardlist")
                    .build(context).send();
            } else if (mNetworkAvailable && !isNetStatusAvailable) {
                // If the flag is true, change flag to false
                mNetworkAvailable = false;
                HwLog.debug(TAG, "Receive network status change to unavailable");
            } else {
                HwLog.debug(TAG, "Receive network status don't change");
            }
        }
    }
}
