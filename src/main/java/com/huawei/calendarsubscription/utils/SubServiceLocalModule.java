/*
 * Decides whether subscription services can be offered on this device by combining a device check
 * with user setting checks from TrueSubscriptionUtils. Both public combiners require the device
 * check and the user allow setting; the first also requires the show setting.
 */
package com.huawei.calendarsubscription.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * 判断设备是否支持订阅服务的工具类
 */
public final class SubServiceLocalModule {

    public static final String ALLOW_SUB_NETWORK_KEY = "allow_subscription_to_network";

    public static final String SHOW_SUB_CHECKED_KEY = "show_sub_checked";

    private static final String TAG = "SubServiceLocalModule";

    /**
     * isDeviceAllowsSubscription
     *
     * @param context if context is null return false
     * @return 是否允许获取订阅服务
     */
    public static boolean isDeviceAllowsSubscription(Context context) {
        // Evaluation short-circuits, so the user settings are not read when the device check
        // fails.
        return isDeviceSupportSubService(context) && TrueSubscriptionUtils.isUserAllowSubscription(context)
                && TrueSubscriptionUtils.isUserShowSubscription(context);
    }

    /**
     * isDeviceAllowsSubscriptionTo
     *
     * @param context if context is null return false
     * @return 是否允许显示订阅服务
     */
    public static boolean isDeviceAllowsSubscriptionTo(Context context) {
        return isDeviceSupportSubService(context) && TrueSubscriptionUtils.isUserAllowSubscription(context);
    }

    /**
     * 该设备是否支持订阅服务
     *
     * @param context 传入context
     * @return 该机型是否支持订阅服务
     */
    public static boolean isDeviceSupportSubService(Context context) {

        // The device check passes only with a non-null context, Utils.getIsChinaVersion true,
        // FoldScreenUtil.isInPCScreen false and a non-empty Build.MODEL. Each failing test returns
        // false at once.
        if (context == null) {
            HwLog.error(TAG, "get config array fail, context is null.");
            return false;
        }
        if (!Utils.getIsChinaVersion()) {
            HwLog.error(TAG, "ro.product.locale.region is not cn.");
            return false;
        }

        if (FoldScreenUtil.isInPCScreen(context)) {
            return false;
        }

        String deviceName = Build.MODEL;
        if (TextUtils.isEmpty(deviceName)) {
            HwLog.error(TAG, "get config array fail, deviceName is null.");
            return false;
        }
        return true;
    }

    private SubServiceLocalModule() {
    }
}
