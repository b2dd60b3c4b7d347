/*
 * A singleton facade that implements SubscriptionService mostly by passing each call to helper and
 * utility classes. init takes the Application and does the process-wide setup: app context, screen
 * and pad flags, activity tracking, plugin manager, region and notifications, and then either
 * initializes or removes the plugin. Card loading asks CardContentManager for one year and month
 * and collects the results in a single list shared by all loads. It drops cards that
 * FastEngineHelper rejects and hands that same list object to the caller. Show exposure uses the
 * shared ExposureReportHelper instance, while scroll exposure uses a helper owned by this object
 * that is set up again on each call.
 */
package com.huawei.calendarsubscription;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendarsubscription.callback.SubCardListCallback;
import com.huawei.calendarsubscription.cardcontentmanager.CardContentManager;
import com.huawei.calendarsubscription.cardcontentmanager.SubCardCallbacks;
import com.huawei.calendarsubscription.cardcontentmanager.SubCardContentInfo;
import com.huawei.calendarsubscription.helper.SubBackupProviderHelper;
import com.huawei.calendarsubscription.helper.SubCardInterHelper;
import com.huawei.calendarsubscription.inter.SubCardInterface;
import com.huawei.calendarsubscription.inter.SubDialogInterface;
import com.huawei.calendarsubscription.inter.SubscriptionService;
import com.huawei.calendarsubscription.model.SubCacheModel;
import com.huawei.calendarsubscription.plugin.impl.PluginUpdateHelper;
import com.huawei.calendarsubscription.report.ExposureListener;
import com.huawei.calendarsubscription.report.ExposureReportHelper;
import com.huawei.calendarsubscription.utils.FoldScreenUtil;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.NotificationUtil;
import com.huawei.calendarsubscription.utils.SubServiceLocalModule;
import com.huawei.calendarsubscription.utils.SubscriptionDialogUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.calendarsubscription.view.fastview.FastEngineHelper;
import com.huawei.calendarsubscription.view.helper.ActivityMgr;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.calendarsubscription.view.helper.SubscriptionTipHelper;
import com.huawei.hvi.framework.loki.framework.PluginManager;
import com.huawei.petalplugin.LokiPluginInitializer;
import com.huawei.petalplugin.RegionConfigManager;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.Optional;

/**
 * 日历订阅服务实现类
 *
 */
public final class SubscriptionServiceImpl implements SubscriptionService {

    private static final String TAG = "SubscriptionService";

    /**
     * volatile is required for the double-checked locking in getInstance, so that a thread reading
     * a non-null value never sees a partly constructed instance.
     */
    private static volatile SubscriptionService sSubscriptionServiceImpl = null;

    /**
     * Owned by this instance and used only for scroll exposure; show exposure goes through
     * ExposureReportHelper.getInstance() instead.
     */
    private final ExposureReportHelper mExposureReportHelper = new ExposureReportHelper();

    /**
     * One buffer serves every loadSubscriptionCardList call, and callbacks receive this exact list
     * object, so a later load clears and refills the list an earlier caller still holds.
     */
    private final ArrayList<SubCardContentInfo> mSelectDaySubCardList = new ArrayList<>();

    /**
     * 获取SubscriptionServiceImpl单例
     *
     * @return SubscriptionService
     */
    public static SubscriptionService getInstance() {
        // The first check runs without the lock, so calls after creation never synchronize.
        if (sSubscriptionServiceImpl == null) {
            synchronized (SubscriptionServiceImpl.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (sSubscriptionServiceImpl == null) {
                    sSubscriptionServiceImpl = new SubscriptionServiceImpl();
                }
            }
        }
        return sSubscriptionServiceImpl;
    }

    /**
     * 初始化
     *
     * @param application 上下文
     */
    @Override
    public void init(Application application) {
        // With a null application nothing is initialized; the call only logs an error.
        if (application != null) {
            Context applicationContext = application.getApplicationContext();
            Utils.setAppContext(applicationContext);
            FoldScreenUtil.getDeviceSize(applicationContext);
            FoldScreenUtil.setIsPadDevice(FoldScreenUtil.isPadScreenDevice(), applicationContext);
            FoldScreenUtil.initFoldScreenFlag(applicationContext);
            ActivityMgr.INSTANCE.init(application);
            PluginManager.getInstance().prepare(application);
            LokiPluginInitializer.init(application, applicationContext
                    .getString(R.string.loki_plagin_url));
            // The region comes from a system property, and an empty string is passed when the
            // property is unset.
            RegionConfigManager.getInstance().setRegion(SystemPropertiesEx
                    .get("ro.product.locale.region", ""));
            NotificationUtil.initNotificationManager(applicationContext);
            // The plugin is either initialized or removed, depending on PluginUpdateHelper's check
            // for this context.
            if (PluginUpdateHelper.getInstance().isLoadPlugin(applicationContext)) {
                PluginUpdateHelper.getInstance().initPlugin(applicationContext);
            } else {
                PluginUpdateHelper.removePlugin();
            }
        } else {
            HwLog.error(TAG, "init application is null");
        }
    }


    /**
     * 本地是否支持日历订阅功能
     *
     * @param context 上下文
     * @return boolean
     */
    @Override
    public boolean isLocalSupportSubscriptService(Context context) {
        return SubServiceLocalModule.isDeviceSupportSubService(context);
    }

    /**
     * 当前是否需要显示弹出确认框
     *
     * @param context    Context 上下文
     * @return 判断结果
     */
    @Override
    public boolean isShowSubscriptionAuthorizeDialog(Context context) {
        return SubscriptionDialogUtils.isNeedShowSubNetworkMessageDialog(context);
    }

    /**
     * 点击跳转日历订阅管理页面
     *
     * @param activity Activity activity界面
     */
    @Override
    public void startSubscriptManagerPage(Activity activity) {
        SubscriptionDialogUtils.clickMenuLaunchSubscribe(activity);
    }

    /**
     * 点击查看订阅详情页面
     *
     * @param activity Activity activity界面
     */
    @Override
    public void startSubscriptDetailsPage(Activity activity) {
        SubscriptionDialogUtils.clickLaunchSubscribeDetails(activity);
    }

    /**
     * 初始化订阅服务
     *
     * @param context Context
     */
    @Override
    public void initSubscriptionService(Context context) {
        CalendarSubscriptionModule.init(context);
    }

    /**
     * 销毁订阅服务
     *
     * @param context Context
     */
    @Override
    public void destroySubscriptionService(Context context) {
        CalendarSubscriptionModule.stop(context);
    }


    /**
     * 加载卡片列表
     *
     * @param context      上下文
     * @param year         加载卡片对应公历的年
     * @param month        加载卡片对应公历的月
     * @param listCallback 卡片列表回调
     */
    @Override
    public void loadSubscriptionCardList(Context context, int year, int month,
            SubCardListCallback listCallback) {
        CardContentManager.getInstance(context).loadSubCardContent(year, month,
                new SubCardCallbacks.CardContentListener() {

                    @Override
                    public void onStart() {
                        // An empty list is delivered as soon as loading starts, so the receiver
                        // sees no cards from the previous month while it waits for the result.
                        mSelectDaySubCardList.clear();
                        if (listCallback != null) {
                            listCallback.subCardListResult(mSelectDaySubCardList);
                        }
                    }

                    @Override
                    public void onResult(ArrayList<SubCardContentInfo> subCardList) {
                        // The buffer is cleared before the null-callback check, so a load without
                        // a callback still empties the list.
                        mSelectDaySubCardList.clear();
                        if (listCallback == null) {
                            return;
                        }
                        // A null result leads to an empty list being delivered rather than null.
                        if (subCardList != null) {
                            mSelectDaySubCardList.addAll(subCardList);
                            // Filtering changes the shared list in place before delivery; for
                            // example, if three cards arrive and one has a minimum engine version
                            // that FastEngineHelper rejects, the callback receives two.
                            checkFastEngineVersion(context, mSelectDaySubCardList);
                        }
                        listCallback.subCardListResult(mSelectDaySubCardList);
                    }
                });
    }


    /**
     * 校验FastEngine版本(插件fastEngine版本是否过低)
     *
     * @param context      context
     * @param cardList     卡片列表
     */
    private void checkFastEngineVersion(Context context, ArrayList<SubCardContentInfo> cardList) {
        if (cardList == null) {
            HwLog.error(TAG, "checkFastEngineVersion cardList is null");
            return;
        }
        // Each card for which ensureFastEngine returns false is removed, so only cards the current
        // engine accepts remain.
        cardList.removeIf(cardInfo ->
                !FastEngineHelper.ensureFastEngine(context, cardInfo.getMinEngineVersion()));
    }


    /**
     * 订阅卡片数据刷新
     *
     * @param context Context
     * @param year    int
     * @param month   int
     * @param day     int
     */
    @Override
    public void refreshSubCacheDataTask(Context context, int year, int month, int day) {
        SubCacheModel.getInstance(context).updateCache(year, month, day);
    }

    /**
     * 获取订阅数据备份帮助类
     *
     * @param context Context
     * @return SubBackupProviderHelper
     */
    @Override
    public SubBackupProviderHelper getSubBackupProviderHelper(Context context) {
        return SubBackupProviderHelper.getInstance(context);
    }

    /**
     * 当前同步日程弹框参数是否需要处理初始化日历订阅服务
     *
     * @param context    上下文
     * @param key        key值
     * @return 是否需要初始化日历订阅服务
     */
    @Override
    public boolean isNeedInitSubscriptionServiceByKey(Context context, String key) {
        // Only the key "allow_subscription_to_network" can return true, and then only if the user
        // allows subscription; any other key, including null, gives false because equals is called
        // on the literal.
        if ("allow_subscription_to_network".equals(key)) {
            return TrueSubscriptionUtils.isUserAllowSubscription(context);
        }
        return false;
    }

    /**
     * 当前是否需要显示日历订阅的提示
     *
     * @param context    上下文
     * @param key        key值
     * @return 是否需要显示日历订阅的提示
     */
    @Override
    public boolean isNeedShowSubscriptionTips(Context context, String key) {
        // True only for the key "subscription_tips_need_show" when the device is not in landscape;
        // for example, that key in portrait gives true and in landscape gives false.
        return "subscription_tips_need_show".equals(key)
                && context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 主页面日历tab显示日历订阅的提示
     *
     * @param activity      页面
     * @param toolbar       页面头部
     * @param tipsType      提示类型，用来区分不同的弹窗提示
     */
    @Override
    public void showSubscriptionTips(Activity activity, HwToolbar toolbar, int tipsType) {
        SubscriptionTipHelper.show(activity, toolbar, tipsType);
    }

    /**
     * 释放日历订阅提示PopUpWindow
     *
     * @param activity      页面
     */
    @Override
    public void releaseSubscriptionTips(Activity activity) {
        SubscriptionTipHelper.release(activity);
    }

    /**
     * 上报用户浏览的卡片上报
     *
     * @param parentView  RecyclerView 卡片视图
     */
    @Override
    public void reportCardShowExposure(RecyclerView parentView) {
        ExposureReportHelper.getInstance().recordVisibleViews(parentView);
    }

    /**
     * 上报用户滑动的卡片上报
     *
     * @param parentView  RecyclerView 卡片视图
     */
    @Override
    public void reportCardScrollExposure(RecyclerView parentView) {
        // release runs on every call, including when parentView is null, and comes before any new
        // registration.
        mExposureReportHelper.release();
        if (parentView != null) {
            mExposureReportHelper.registerParentView(parentView, new ExposureListener.OnRealVisibleListener() {
                @Override
                public void onRealVisible(int position, View view) {
                    if (view != null) {
                        // The expose-type tag is set on the view before reportShowData, so it is
                        // already on the view when the report is made.
                        view.setTag(ExposureReportHelper.TAG_ID_EXPOSE_TYPE, "scrollExpose");
                        ExposureReportHelper.reportShowData(view);
                    }
                }
            });
            // The scroll listener is attached only after the visibility listener has been
            // registered on the same view.
            mExposureReportHelper.setRecyclerViewScrollListener(parentView);
        }
    }

    /**
     * 获取日历共享文件
     *
     * @param context      上下文
     * @return SharedPreferences
     */
    @Override
    public Optional<SharedPreferences> getSubConfigSharePreference(Context context) {
        return ConfigurationService.getSharedPreferences(context);
    }

    /**
     * 获取订阅卡片Pool上限
     *
     * @param context      上下文
     * @return int
     */
    @Override
    public int getSubCardCachePoolMax(Context context) {
        // The pool limit is read from an integer resource, so it can vary by resource
        // configuration.
        return context.getResources().getInteger(R.integer.sub_card_cache_pool_max);
    }

    /**
     * 注册回调接口
     *
     * @param subDialogInterface 弹窗回调接口
     */
    @Override
    public void setSubDialogInterface(SubDialogInterface subDialogInterface) {
        // Stored in the SubCardInterHelper singleton, so it is shared by the whole process and not
        // by this object.
        SubCardInterHelper.getInstance().setSubDialogInterface(subDialogInterface);
    }

    /**
     * 注册卡片页面点击回调接口
     *
     * @param subCardInterface 卡片页面回调接口
     */
    @Override
    public void setSubCardInterface(SubCardInterface subCardInterface) {
        // Stored in the same SubCardInterHelper singleton as the dialog interface.
        SubCardInterHelper.getInstance().setSubCardInterface(subCardInterface);
    }

    /**
     * 查询显示订阅设置的状态
     *
     * @param context      上下文
     * @return boolean
     */
    @Override
    public boolean isShowSubscriptionService(Context context) {
        return TrueSubscriptionUtils.isUserShowSubscription(context);
    }

    /**
     * 设置显示订阅设置的状态
     *
     * @param context      上下文
     * @param isShow       显示
     */
    @Override
    public void setShowSubscriptionService(Context context, boolean isShow) {
        TrueSubscriptionUtils.setUserShowSubscription(context, isShow);
    }
}
