package com.huawei.calendarsubscription.model;

import android.content.Context;
import android.os.Bundle;

import com.huawei.calendarsubscription.presenter.task.DataAsyncTask;
import com.huawei.calendarsubscription.request.SubCardDataRequest;
import com.huawei.calendarsubscription.utils.BundleUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: Obtain the card data model of LIST and disclose it to the outside
 */

public class SubCardDataListModel extends BaseModel {
    private static final String TAG = "SubCardDataListModel";

    // Subscription service service_id
    public static final String SUB_SERVICE_ID_LIST = "sub_service_id";

    // Recent request for startday
    public static final String SUB_CARD_BEGIN_DAY = "sub_card_begin_day";
    // Recently requested EndDay
    public static final String SUB_CARD_END_DAY = "sub_card_end_day";

    // Data acquisition status generally includes success or failure
    public static final String SUB_CARD_DATA_STATUS = "sub_card_data_status";

    // Get success
    public static final String SUB_CARD_DATA_DOWNLOAD_SUCCESS = "CARD_DATA_DOWNLOAD_SUCCESS";
    // Get failure
    public static final String SUB_CARD_DATA_DOWNLOAD_FAIL = "CARD_DATA_DOWNLOAD_FAIL";

    // Broadcast Action for getting card data
    public static final String ACTION_SUB_CARD_DATA_DOWNLOAD_STATUS =
            "huawei.calendar.subscription.card.data.download.status";
    private static final String CARD_REQ_BEGIN_DAY = "beginDay";
    private static final String CARD_REQ_END_DAY = "endDay";
    private final Context mContext;

    /**
     * The context is used both for the background request and for sending the result broadcast.
     */
    public SubCardDataListModel(Context context) {
        mContext = context;
    }

    /**
     * Get card data
     *
     * @param extra Card parameter
     */
    public void getSubCardDataList(final Bundle extra) {
        // Each call starts a new background task for the given card parameters.
        DataAsyncTask<List<SubCacheDataInfo>> task = new DataAsyncTask<>(this);
        task.setTaskListener(new DataAsyncTask.TaskListenerAdapter<List<SubCacheDataInfo>>() {
            @Override
            public List<SubCacheDataInfo> doInBackground(Bundle bundle) {
                // Runs in the background; bundle is the extra passed to executeOnExecutor below.
                return new SubCardDataRequest(mContext, bundle).handleRequestCommand(mContext);
            }

            @Override
            public void result(List<SubCacheDataInfo> result) {
                // No broadcast for a null or empty result, so listeners hear nothing in that case.
                if (result == null || result.size() <= 0) {
                    return;
                }
                // Service IDs without duplicates, in first-seen order.
                ArrayList<String> serviceIdList = new ArrayList<>();
                for (SubCacheDataInfo info : result) {
                    if (!serviceIdList.contains(info.getServiceId())) {
                        serviceIdList.add(info.getServiceId());
                    }
                }
                // Get back card data days
                if (BundleUtils.containsKey(extra, CARD_REQ_BEGIN_DAY) && BundleUtils.containsKey(extra,
                        CARD_REQ_END_DAY)) {
                    // Both days must be present; otherwise only an error is logged and nothing is
                    // sent.
                    int requestBeginDay = BundleUtils.getInt(extra, CARD_REQ_BEGIN_DAY, 0);
                    int requestEndDay = BundleUtils.getInt(extra, CARD_REQ_END_DAY, 0);
                    // Send card data acquisition broadcast
                    sendCardDataDownloadStatusBroadcast(mContext, serviceIdList, SUB_CARD_DATA_DOWNLOAD_SUCCESS,
                            requestBeginDay, requestEndDay);
                } else {
                    HwLog.error(TAG, "card data request has no begin day or end day");
                }
            }
        });
        task.executeOnExecutor(DataAsyncTask.DEFAULT_EXECUTOR, extra);
    }

    /**
     * Send a broadcast to obtain the card data status
     *
     * @param context Context
     * @param serviceIdList service_id list
     * @param status Obtain card data status
     * @param requestBeginDay Retrieve beginDay from card data
     * @param requestEndDay Retrieve endDay from card data
     */
    private void sendCardDataDownloadStatusBroadcast(Context context, ArrayList<String> serviceIdList, String status,
                                                     int requestBeginDay, int requestEndDay) {
        if (context == null || serviceIdList == null) {
            HwLog.warn(TAG, "send card cache data broadcast fail, context is null.");
            return;
        }
        // Receivers read the service IDs, status and day range under the key constants above.
        LocalBroadcastHelper.newBroadcast(ACTION_SUB_CARD_DATA_DOWNLOAD_STATUS)
                .putSerializableExtra(SUB_SERVICE_ID_LIST, serviceIdList)
                .putStringExtra(SUB_CARD_DATA_STATUS, status)
                .putIntExtra(SUB_CARD_BEGIN_DAY, requestBeginDay)
                .putIntExtra(SUB_CARD_END_DAY, requestEndDay)
                .build(context)
                .send();
        HwLog.info(TAG, "Send card data download status broadcast " + status);
    }

}
