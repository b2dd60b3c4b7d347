/*
 * Carries out a subscription requested through a card message and reports its outcome.
 * subscriptService runs only while a pending string is stored in the configuration preferences,
 * and clears it under a class lock. It then checks the service id, the network and
 * FastEngineHelper.ensureFastEngine before submitSubScriptService subscribes through
 * SubServiceManager. On success it shows a toast and possibly the subscription tips, refreshes the
 * cache and broadcasts a card list refresh. Each exit reports a numeric result for the service and
 * card date, and getActivity finds a non-paused activity for the toast by reflection over
 * ActivityThread.
 */
package com.huawei.calendarsubscription.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.model.SubCacheModel;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.report.SubReportHelper;
import com.huawei.calendarsubscription.view.fastview.FastEngineHelper;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.calendarsubscription.view.helper.SubServiceManager;
import com.huawei.calendarsubscription.view.helper.SubscriptionTipHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.json.JSONObject;

public class SubScriptUtils {
    private static final String TAG = "SubScriptUtils";

    private static final String KEY_CARD_MESSAGE_SETTING = "setting";
    private static final String KEY_CARD_MESSAGE_SERVICE_ID = "serviceID";
    private static final String KEY_CARD_MESSAGE_SERVICE_TYPE = "serviceType";
    private static final String KEY_CARD_MESSAGE_SUB_METHOD = "subMethod";
    private static final String KEY_CARD_MESSAGE_CARD_DATE = "cardDate";

    private static final String KEY_APP_ACTIVITY_THREAD = "android.app.ActivityThread";
    private static final String KEY_CURRENT_ACTIVITY_THREAD = "currentActivityThread";
    private static final String KEY_CURRENT_ACTIVITY_FIELD = "mActivities";
    private static final String KEY_CURRENT_ACTIVITY_ACTIVE = "activity";
    private static final String KEY_CURRENT_ACTIVITY_PAUSED = "paused";

    /**
     * 调用快应用引擎接口订购服务
     *
     * @param context  上下文
     * @param jsonData 订购信息的json字符串
     */
    public static void subscriptService(Context context, JSONObject jsonData) {
        // The stored string acts as a one-shot gate: an empty value means nothing is pending, and
        // the method returns before taking the lock.
        String subscriptInfo = ConfigurationService.getStringInConfigSp(
                context, "third_web_subscript_info", "");
        if (TextUtils.isEmpty(subscriptInfo)) {
            HwLog.info(TAG, "subscriptService subscriptInfo is empty !! ");
            return;
        }
        synchronized (SubScriptUtils.class) {
            // The string is cleared first, inside the lock, so a second call arriving after this
            // point finds it empty and returns. Every later failure path still leaves it cleared.
            ConfigurationService.saveStringInConfigSp(context, "third_web_subscript_info", "");
            HwLog.info(TAG, "subscriptService");
            if (context == null || jsonData == null) {
                HwLog.info(TAG, "subscriptService context == null || jsonData == null");
                return;
            }
            // optString turns missing fields into empty strings, so an absent serviceID takes the
            // empty-id branch and reports result code 1.
            String serviceId = jsonData.optString(KEY_CARD_MESSAGE_SERVICE_ID);
            String cardDate = jsonData.optString(KEY_CARD_MESSAGE_CARD_DATE);
            if (TextUtils.isEmpty(serviceId)) {
                HwLog.info(TAG, "subscriptService context == null || TextUtils.isEmpty(serviceId)");
                SubReportHelper.getInstance().reportCardSub(serviceId, cardDate, 1);
                return;
            }
            // 判断网络状态
            if (!TrueSubscriptionUtils.isNetworkAvailableReal(context)) {
                HwLog.info(TAG, "Need connect to network.");
                Toast.makeText(context,
                        R.string.calendar_connect_network_to_use, Toast.LENGTH_SHORT).show();
                // Result codes reported in this class: 0 success, 1 empty service id, 2 no
                // network, 3 subscription call failed, 4 engine check failed.
                SubReportHelper.getInstance().reportCardSub(serviceId, cardDate, 2);
                return;
            }

            SubscriptionDialogUtils.setUpdateFastAppDialogShown(context, false);

            // minPlatformVer defaults to 0 when absent. ensureFastEngine receives it, and a false
            // result ends the flow with code 4.
            int serverPlatformServiceVersion = jsonData.optInt("minPlatformVer", 0);
            if (!FastEngineHelper.ensureFastEngine(context, serverPlatformServiceVersion)) {
                HwLog.info(TAG, "fast engine ver not support.");
                SubReportHelper.getInstance().reportCardSub(serviceId, cardDate, 4);
                return;
            }

            submitSubScriptService(context, jsonData, serviceId, cardDate);
        }
    }

    private static void submitSubScriptService(Context context, JSONObject jsonData, String serviceId, String cardDate) {
        // setting, serviceType and subMethod are copied from the message as strings, empty when
        // absent. The first two go into the SubscriptionInfo, and subMethod is passed alongside
        // it.
        String setting = jsonData.optString(KEY_CARD_MESSAGE_SETTING);
        String serviceType = jsonData.optString(KEY_CARD_MESSAGE_SERVICE_TYPE);
        String subMethod = jsonData.optString(KEY_CARD_MESSAGE_SUB_METHOD);
        SubscriptionInfo subscriptionInfo = buildSubscriptionInfo(serviceId, setting, serviceType);
        SubServiceManager subServiceManager = new SubServiceManager(context);
        boolean subRes = subServiceManager.subscriptService(subscriptionInfo, subMethod);
        if (subRes) {
            HwLog.info(TAG, "subscript service " + serviceId + " success.");
            // The toast prefers the activity found by reflection and falls back to the given
            // context when none is found.
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.calendar_sub_subscribe_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.calendar_sub_subscribe_success, Toast.LENGTH_SHORT).show();
            }

            //服务订购成功后主动弹提示
            showSubTipsInNeed(context);
            // After the tips, the subscription cache is refreshed, then a local broadcast asks the
            // card list to refresh, before the success report.
            SubCacheModel.getInstance(context).refreshCache();
            LocalBroadcastHelper.newBroadcast("huawei.calendar.subscription.cardcontentmanager.refresh.cardlist")
                    .build(context).send();
            SubReportHelper.getInstance().reportCardSub(serviceId, cardDate, 0);
        } else {
            HwLog.info(TAG, "subscript service " + serviceId + " failed.");
            SubReportHelper.getInstance().reportCardSub(serviceId, cardDate, 3);
        }
    }

    private static SubscriptionInfo buildSubscriptionInfo(String serviceId, String settings, String serviceType) {
        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
        subscriptionInfo.setServiceId(serviceId);
        subscriptionInfo.setSettings(settings);
        subscriptionInfo.setServiceType(serviceType);
        return subscriptionInfo;
    }

    private static void showSubTipsInNeed(Context context) {
        // The tips flag defaults to true, so tips show until something stores false under this
        // key.
        boolean needShowSubTips = ConfigurationService.getBooleanInConfigSp(context.getApplicationContext(),
                "subscription_tips_need_show", true);
        if (needShowSubTips) {
            SubscriptionTipHelper.showSubscriptionTips(context, true);
        }
    }

    /**
     * getActivity
     * 通过反射 ActivityThread 获取当前未暂停的 Activity
     *
     * @return Activity
     */
    public static Activity getActivity() {
        Activity currentActivity = null;
        try {
            Class<?> activityThreadClass = Class.forName(KEY_APP_ACTIVITY_THREAD);
            // currentActivityThread is static, hence the null receiver. The private mActivities
            // field is made accessible and used only when it holds a Map; otherwise null goes to
            // the helper and the result is null.
            Object activityThread = activityThreadClass.getMethod(KEY_CURRENT_ACTIVITY_THREAD).invoke(null);
            Field activities = activityThreadClass.getDeclaredField(KEY_CURRENT_ACTIVITY_FIELD);
            activities.setAccessible(true);

            Map activityRecords = null;
            if (activities.get(activityThread) instanceof Map) {
                activityRecords = (Map) activities.get(activityThread);
            }

            currentActivity = getActivity(activityRecords);
        } catch (ClassNotFoundException e) {
            // Any reflection failure is logged and leaves the result null.
            HwLog.error(TAG, " ClassNotFoundException : " + HwLog.printException(e));
        } catch (NoSuchMethodException e) {
            HwLog.error(TAG, " NoSuchMethodException : " + HwLog.printException(e));
        } catch (IllegalAccessException e) {
            HwLog.error(TAG, " IllegalAccessException : " + HwLog.printException(e));
        } catch (InvocationTargetException e) {
            HwLog.error(TAG, " InvocationTargetException : " + HwLog.printException(e));
        } catch (NoSuchFieldException e) {
            HwLog.error(TAG, " NoSuchFieldException : " + HwLog.printException(e));
        }

        return currentActivity;
    }

    private static Activity getActivity(Map activityRecords) {
        Activity currentActivity = null;
        if (activityRecords == null) {
            return null;
        }

        try {
            // Every record is visited, and the last one in the map's iteration order whose paused
            // field is false and whose activity field holds an Activity wins. A missing field
            // stops the loop and returns whatever was found before it.
            for (Object activityRecord : activityRecords.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field paused = activityRecordClass.getDeclaredField(KEY_CURRENT_ACTIVITY_PAUSED);
                paused.setAccessible(true);

                if (!paused.getBoolean(activityRecord)) {
                    Field activity = activityRecordClass.getDeclaredField(KEY_CURRENT_ACTIVITY_ACTIVE);
                    activity.setAccessible(true);

                    if (activity.get(activityRecord) instanceof Activity) {
                        currentActivity = (Activity) activity.get(activityRecord);
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            HwLog.error(TAG, " NoSuchFieldException : " + HwLog.printException(e));
        } catch (IllegalAccessException e) {
            HwLog.error(TAG, " IllegalAccessException : " + HwLog.printException(e));
        }

        return currentActivity;
    }
}
