package com.huawei.calendarsubscription.inter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.calendarsubscription.callback.SubCardListCallback;
import com.huawei.calendarsubscription.helper.SubBackupProviderHelper;

import huawei.android.widget.HwToolbar;

import java.util.Optional;

/**
 * desc:Subscription service interface
 */

public interface SubscriptionService {

    /**
     * Subscription sdk initialization
     *
     * @param mApplication Context path
     */
    void init(Application mApplication);

    /**
     * Subscribe to the service initialization interface
     *
     * @param context Context path
     */
    void initSubscriptionService(Context context);

    /**
     * Subscribe to the service initialization interface with the uuid parameter
     *
     * @param context Context path
     * @param key uuid
     * @return whether the subscription service needs to be initialized
     */
    boolean isNeedInitSubscriptionServiceByKey(Context context, String key);

    /**
     * set SubCardInterface implementation class
     *
     * @param cardInterface SubCardInterface implementation class
     */
    void setSubCardInterface(SubCardInterface cardInterface);

    /**
     * set SubDialogInterface implementation class
     *
     * @param dialogInterface SubDialogInterface implementation class
     */
    void setSubDialogInterface(SubDialogInterface dialogInterface);

    /**
     * Query all card data that have been opened or custom set
     *
     * @param context Context path
     */
    void loadSubscriptionCardList(Context context, int year, int month, SubCardListCallback callback);

    /**
     * Whether to set the subscription service status
     *
     * @param context Context path
     * @param status Status
     */
    void setShowSubscriptionService(Context context, boolean status);

    /**
     * Obtain the subscription service status, whether to turn on the subscription service
     *
     * @param context Context path
     * @return status
     */
    boolean isShowSubscriptionService(Context context);

    /**
     * Whether to show subscription service tips
     *
     * @param context Context path
     * @param url URL
     * @return true: pop-up notification, false: do not pop-up notification
     */
    boolean isNeedShowSubscriptionTips(Context context, String url);

    /**
     * Display subscription service tips
     *
     * @param mActivity Activity
     * @param toolbar Toolbar
     * @param tipsType Tips type
     */
    void showSubscriptionTips(Activity mActivity, HwToolbar toolbar, int tipsType);

    /**
     * Release tips resources
     *
     * @param mActivity Activity
     */
    void releaseSubscriptionTips(Activity mActivity);

    /**
     * The interface to determine whether the subscription service supports this time zone
     *
     * @param context Context path
     * @return true: Support, false: Not support
     */
    boolean isLocalSupportSubscriptService(Context context);

    /**
     * Check if you need to authorize the pop-up window for subscribing to the service
     *
     * @param context Context path
     * @return true: allowed, false: not allowed
     */
    boolean isShowSubscriptionAuthorizeDialog(Context context);

    /**
     * Get subscription configuration file
     *
     * @param context Context
     * @return Objects that can be empty
     */
    Optional<SharedPreferences> getSubConfigSharePreference(Context context);

    /**
     * Card exposure reporting on scroll
     *
     * @param recyclerView Card List
     */
    void reportCardScrollExposure(RecyclerView recyclerView);

    /**
     * Card exposure reporting on show
     *
     * @param recyclerView Card List
     */
    void reportCardShowExposure(RecyclerView recyclerView);

    /**
     * Start subscription details page
     *
     * @param activity Interpreting page
     */
    void startSubscriptDetailsPage(Activity activity);

    /**
     * Start subscription management page
     *
     * @param activity Jump from page
     */
    void startSubscriptManagerPage(Activity activity);

    /**
     * Refresh card cache data
     *
     * @param context Context
     * @param currentYear Jump to the month being browsed
     * @param currentMonth Jump to the month being browsed
     * @param showType Display type
     */
    void refreshSubCacheDataTask(Context context, int currentYear, int currentMonth, int showType);

    /**
     * get the max pool of Sub card cache
     * @param mContext possible null
     * @return the max pool of Sub card cache
     */
    int getSubCardCachePoolMax(Context mContext);

    /**
     * get the Database Helper of Sub card cache
     * @param context Context
     * @return the Database Helper of Sub card cache
     */
    SubBackupProviderHelper getSubBackupProviderHelper(Context context);

    /**
     * unInit Subscription Service
     */
    void destroySubscriptionService(Context context);
}
