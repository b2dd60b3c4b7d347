/*
 * Turns a list of subscriptions and a span of Julian days into card data request items and hands
 * them to SubCardDataListModel as a Bundle. For each subscription, buildRequestItems sets the
 * service id, the begin and end time strings and the parameters, and fillDataVersions attaches one
 * cached card version per day, read from SubCacheDataDbHelper. clearTasks forwards to the model's
 * task clearing.
 */
package com.huawei.calendarsubscription.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.calendarsubscription.db.SubCacheDataDbHelper;
import com.huawei.calendarsubscription.model.BaseModel;
import com.huawei.calendarsubscription.model.SubCacheDataInfo;
import com.huawei.calendarsubscription.model.SubCardDataListModel;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.request.CardDataReqItem;
import com.huawei.calendarsubscription.utils.CustTime;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.view.helper.SubRecommendService;
import com.huawei.calendarsubscription.view.helper.SubServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * SubCardDataListPresenter
 */
public class SubCardDataListPresenter extends BasePresenter {
    private static final String logTag = "p";
    private final Context context;
    private final SubCardDataListModel model;

    public SubCardDataListPresenter(Context context) {
        Objects.requireNonNull(context, "Construct sub card data list presenter error: context is null!");
        // The application context is kept when available, and this context is used for the
        // database and service-status lookups.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        model = new SubCardDataListModel(context);
    }

    @Override
    public BaseModel getBaseModel() {
        return model;
    }

    /**
     * clear model tasks
     */
    public void clearTasks() {
        model.clearTask();
    }

    /**
     * Load subscription data.
     *
     * @param list The subscription data.
     * @param beginDay The begin day
     * @param endDay The end day
     */
    public void loadCardData(List<SubscriptionInfo> list, int beginDay, int endDay) {
        Bundle cardBundle = new Bundle();
        ArrayList<CardDataReqItem> cardDataReqList = buildRequestItems(list, beginDay, endDay);

        // A null or empty list of subscriptions builds no items, so nothing reaches the model.
        if (cardDataReqList == null || cardDataReqList.size() <= 0) {
            return;
        }
        // The model receives the items together with the same day span under the keys
        // "cardDataReqList", "beginDay" and "endDay".
        cardBundle.putParcelableArrayList("cardDataReqList", cardDataReqList);

        cardBundle.putInt("beginDay", beginDay);
        cardBundle.putInt("endDay", endDay);
        model.getSubCardDataList(cardBundle);
    }

    private ArrayList<CardDataReqItem> buildRequestItems(
            List<SubscriptionInfo> list, int beginDay, int endDay) {
        if (list == null || list.size() == 0) {
            HwLog.warn(logTag, "list is empty.");
            return new ArrayList<>(0);
        }
        // The Julian days are converted to time strings once, and every request item gets the same
        // pair of strings.
        CustTime startCurTime = new CustTime();
        startCurTime.setJulianDay(beginDay);
        String beginTime = TrueSubscriptionUtils.getTimeString(startCurTime);

        CustTime endCurTime = new CustTime();
        endCurTime.setJulianDay(endDay);
        String endTime = TrueSubscriptionUtils.getTimeString(endCurTime);
        HwLog.info(logTag, "Get sub card data list, from " + beginTime + " to " + endTime);

        ArrayList<CardDataReqItem> cardDataReqList = new ArrayList<>();
        for (SubscriptionInfo subscriptionInfo : list) {
            CardDataReqItem cardDataReqItem = new CardDataReqItem();
            cardDataReqItem.setServiceId(subscriptionInfo.getServiceId());
            cardDataReqItem.setBeginTime(beginTime);
            cardDataReqItem.setEndTime(endTime);

            String parameters = subscriptionInfo.getSettings();
            // The recommend service builds its parameters from all subscription states
            if (TextUtils.equals(subscriptionInfo.getServiceType(), "100")) {
                SubServiceManager manager = new SubServiceManager(context);
                parameters = SubRecommendService.getRecommendParameters(manager.getAllSubStatus());
            }
            cardDataReqItem.setParameters(parameters);
            fillDataVersions(subscriptionInfo.getServiceId(), beginDay, endDay, cardDataReqItem);
            cardDataReqList.add(cardDataReqItem);
        }
        return cardDataReqList;
    }

    private void fillDataVersions(String serviceId, int beginDay, int endDay,
        CardDataReqItem cardDataReqItem) {
        SubCacheDataDbHelper subCacheDataDbHelper = SubCacheDataDbHelper.getInstance();
        List<SubCacheDataInfo> list =
            subCacheDataDbHelper.querySubCacheDataByIdAndTime(context, serviceId, beginDay,
                endDay);

        ArrayList<String> dataVersionList = new ArrayList<>();
        // One slot is added per day from beginDay to endDay inclusive: for days 10 to 12 the list
        // has three entries, and a day with no cached row gets "". If beginDay is greater than
        // endDay, the list stays empty.
        while (beginDay <= endDay) {
            String dataVersion = "";
            for (SubCacheDataInfo subCacheDataInfo : list) {
                if (subCacheDataInfo.getSelectTime() == beginDay) {
                    dataVersion = subCacheDataInfo.getCardVer();
                    // The matched row is removed so it is not scanned again for later days, and
                    // the break that follows ends the for-each before it moves on over the changed
                    // list.
                    list.remove(subCacheDataInfo);
                    break;
                }
            }
            dataVersionList.add(dataVersion);
            beginDay++;
        }
        cardDataReqItem.setDataVer(dataVersionList);
    }
}
