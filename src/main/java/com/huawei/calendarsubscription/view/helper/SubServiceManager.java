/*
 * Creates, changes and cancels service subscriptions by writing a subscription table and a
 * separate status table, then refreshes the subscription count and the SubCacheModel cache. The
 * subscribe and settings paths read the first stored row for a service id, and when something has
 * changed they delete by service id and insert a new record instead of updating in place.
 * recordSubStatus keeps a status row per service that is updated in place, and after a cancel it
 * holds "-1", which SubRecommendService.getRecommendParameters reports as cancelled. Cancelling
 * with a service type first lets SubRecommendService mark recommendations closed.
 */
package com.huawei.calendarsubscription.view.helper;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.calendarsubscription.cardtemplate.CardTemplateManager;
import com.huawei.calendarsubscription.db.SubscriptionInfoDbHelper;
import com.huawei.calendarsubscription.db.SubscriptionStatusDbHelper;
import com.huawei.calendarsubscription.model.SubCacheModel;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.model.SubscriptionStatusInfo;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建订阅与取消订阅
 *
 */
public class SubServiceManager {
    private static final String TAG = "SubServiceManager";
    /**
     * Passed to every database helper, cache and count call; set once in the constructor.
     */
    private final Context mContext;

    /**
     * 构造函数
     * @param context
     */
    public SubServiceManager(Context context) {
        mContext = context;
    }

    /**
     * 订阅服务
     *
     * @param newSubInfo
     * @param subStatus
     * @return
     */
    public boolean subscriptService(SubscriptionInfo newSubInfo, String subStatus) {
        // Null info or an empty status returns false without touching storage.
        if (newSubInfo == null || TextUtils.isEmpty(subStatus)) {
            return false;
        }
        HwLog.info(TAG, "subscript service " + newSubInfo.getServiceId() + " type " + newSubInfo.getServiceType());
        List<SubscriptionInfo> subscriptionInfos = SubscriptionInfoDbHelper.getInstance()
                .queryByServiceId(mContext, newSubInfo.getServiceId());
        if (subscriptionInfos != null && subscriptionInfos.size() > 0) {
            SubscriptionInfo subInfo = subscriptionInfos.get(0);
            // When the settings match, re-subscribing only refreshes the status and count; the
            // subscription row and SubCacheModel are left unchanged.
            if (subInfo != null && subInfo.getSettings().equals(newSubInfo.getSettings())) {
                recordSubStatus(newSubInfo.getServiceId(), subStatus);
                TrueSubscriptionUtils.updateSubscriptionCount(mContext);
                return true;
            }
        }
        // The delete runs before the insert, so when the insert fails the service is left with no
        // subscription row and no status update.
        SubscriptionInfoDbHelper.getInstance().deleteByServiceId(mContext, newSubInfo.getServiceId());
        long insertResult = SubscriptionInfoDbHelper.getInstance().insert(mContext, newSubInfo);
        if (insertResult < 0) {
            HwLog.info(TAG, "subscriptService failed");
            return false;
        }
        recordSubStatus(newSubInfo.getServiceId(), subStatus);
        updateDataAfterSubscriptService(newSubInfo);
        TrueSubscriptionUtils.updateSubscriptionCount(mContext);
        return true;
    }

    /**
     * Writes nothing for an empty id or status. When a status row exists, the new record goes
     * through copy() with that row and is written with updateByServiceId; otherwise it is
     * inserted.
     */
    private void recordSubStatus(String serviceID, String status) {
        if (TextUtils.isEmpty(serviceID) || TextUtils.isEmpty(status)) {
            return;
        }
        List<SubscriptionStatusInfo> records = SubscriptionStatusDbHelper.getInstance()
                .queryByServiceId(mContext, serviceID);
        SubscriptionStatusInfo subscriptionStatusInfo = new SubscriptionStatusInfo();
        subscriptionStatusInfo.setServiceId(serviceID);
        subscriptionStatusInfo.setStatus(status);
        if (records != null && records.size() > 0) {
            subscriptionStatusInfo.copy(records.get(0));
            SubscriptionStatusDbHelper.getInstance().updateByServiceId(mContext, subscriptionStatusInfo);
        } else {
            SubscriptionStatusDbHelper.getInstance().insert(mContext, subscriptionStatusInfo);
        }
    }

    /**
     * 取消订阅服务
     *
     * @param serviceId
     * @param serviceType
     * @return
     */
    public boolean cancelSubscription(String serviceId, String serviceType) {
        // closeRecommendHandle runs before the delete below because, with an empty serviceType, it
        // reads the type from the row that the delete removes.
        if (TextUtils.isEmpty(serviceId)) {
            return false;
        }
        SubRecommendService.closeRecommendHandle(mContext, serviceId, serviceType);
        return cancelSubscription(serviceId);
    }

    /**
     * 取消订阅服务
     *
     * @param serviceId
     * @return
     */
    public boolean cancelSubscription(String serviceId) {
        // Deletes the card template first, then the subscription rows. A delete result of -1 means
        // failure and skips the status and count updates; any other value records status "-1" and
        // returns true. SubCacheModel is not called on this path.
        if (TextUtils.isEmpty(serviceId)) {
            return false;
        }
        CardTemplateManager.getInstance().deleteCardTemplate(mContext, serviceId);
        long deleteResult = SubscriptionInfoDbHelper.getInstance().deleteByServiceId(mContext, serviceId);
        if (deleteResult != -1) {
            recordSubStatus(serviceId, "-1");
            TrueSubscriptionUtils.updateSubscriptionCount(mContext);
            return true;
        }
        return false;
    }

    /**
     * 检查订阅关系是否存在
     *
     * @return
     */
    public List<SubscriptionInfo> checkSubRelation() {
        // Returns every stored subscription from the helper without filtering.
        return SubscriptionInfoDbHelper.getInstance().queryAll(mContext);
    }

    /**
     * 获取订阅服务配置的setting字段
     *
     * @param serviceId
     * @return
     */
    public String getSubSetting(String serviceId) {
        // Returns the settings of the first stored row, or "" for an empty id or when no row
        // exists.
        if (TextUtils.isEmpty(serviceId)) {
            return "";
        }
        List<SubscriptionInfo> subscriptionInfos = SubscriptionInfoDbHelper.getInstance()
                .queryByServiceId(mContext, serviceId);
        if (subscriptionInfos != null && !subscriptionInfos.isEmpty()) {
            return subscriptionInfos.get(0).getSettings();
        }
        return "";
    }

    /**
     * 更新服务订阅配置
     *
     * @param serviceId
     * @param setting
     * @return
     */
    public boolean setSubSetting(String serviceId, String setting) {
        // Changes only the settings, keeping the other fields by copying the first stored row.
        // Unchanged settings return true without writing; with no stored row, a record holding
        // just serviceId and settings is inserted. Unlike subscriptService, the status and
        // subscription count are not touched.
        if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(setting)) {
            return false;
        }
        List<SubscriptionInfo> subscriptionInfos = SubscriptionInfoDbHelper.getInstance()
                .queryByServiceId(mContext, serviceId);
        SubscriptionInfo subInfo = new SubscriptionInfo();
        if (subscriptionInfos != null && subscriptionInfos.size() > 0) {
            SubscriptionInfo oldSubInfo = subscriptionInfos.get(0);
            if (oldSubInfo != null && oldSubInfo.getSettings().equals(setting)) {
                return true;
            }
            subInfo.copy(subscriptionInfos.get(0));
        }
        SubscriptionInfoDbHelper.getInstance().deleteByServiceId(mContext, serviceId);
        subInfo.setServiceId(serviceId);
        subInfo.setSettings(setting);
        long insertResult = SubscriptionInfoDbHelper.getInstance().insert(mContext, subInfo);
        if (insertResult < 0) {
            HwLog.info(TAG, "subscriptService failed");
            return false;
        }
        updateDataAfterSubscriptService(subInfo);
        return true;
    }

    /**
     * Sends the given subscription to SubCacheModel, and for a service that is not the recommend
     * type also sends every stored RECOMMEND_SERVICE_TYPE subscription. Example: subscribing X of
     * type "5" with recommend rows R1 and R2 stored passes [X, R1, R2], while subscribing a "100"
     * service passes only itself.
     */
    private void updateDataAfterSubscriptService(SubscriptionInfo subscriptionInfo) {
        ArrayList<SubscriptionInfo> arrayList = new ArrayList<>();
        arrayList.add(subscriptionInfo);
        HwLog.info(TAG, "add service id " + subscriptionInfo.getServiceId());
        if (!TextUtils.equals(subscriptionInfo.getServiceType(), SubRecommendService.RECOMMEND_SERVICE_TYPE)) {
            List<SubscriptionInfo> subInfos = SubscriptionInfoDbHelper.getInstance()
                    .queryByServiceType(mContext, SubRecommendService.RECOMMEND_SERVICE_TYPE);
            if (subInfos != null) {
                for (int index = 0; index < subInfos.size(); index++) {
                    arrayList.add(subInfos.get(index));
                    HwLog.info(TAG, " add service " + subInfos.get(index).getServiceId());
                }
            }
        }
        SubCacheModel.getInstance(mContext).updateCacheByService(arrayList);
    }

    /**
     * getServiceType
     *
     * @param serviceId serviceId
     * @return return service type
     */
    public String getServiceType(String serviceId) {
        // Returns the type of the first stored row, or "" for an empty id or when no row exists.
        if (TextUtils.isEmpty(serviceId)) {
            return "";
        }
        List<SubscriptionInfo> subscriptionInfos = SubscriptionInfoDbHelper.getInstance().queryByServiceId(mContext,
                serviceId);
        if (subscriptionInfos != null && !subscriptionInfos.isEmpty()) {
            return subscriptionInfos.get(0).getServiceType();
        }
        return "";
    }

    /**
     * getAllSubStatus
     *
     * @return return all sub status information
     */
    public List<SubscriptionStatusInfo> getAllSubStatus() {
        // Includes cancelled services, whose status row stays with "-1".
        return SubscriptionStatusDbHelper.getInstance().queryAll(mContext);
    }

}
