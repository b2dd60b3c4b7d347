/*
 * Loads subscription card data on a background task and, when data comes back, broadcasts which
 * services got card data for the requested day range. getSubCardDataList builds a DataAsyncTask
 * with this model, and its doInBackground runs a SubCardDataRequest with the given Bundle. The
 * task's result step collects the distinct service ids and, if the Bundle holds both day keys,
 * sends a success broadcast with those ids and the days. A null or empty result sends nothing.
 */
package com.huawei.calendar.subscription.model;

import android.content.Context;
import android.os.Bundle;

import com.android.calendar.Log;
import com.huawei.calendar.subscription.presenter.task.DataAsyncTask;
import com.huawei.calendar.subscription.request.SubCardDataRequest;
import com.huawei.calendar.subscription.security.SafeBroadcastSender;
import com.huawei.calendar.utils.BundleUtils;

import java.util.ArrayList;
import java.util.List;

public class SubCardDataListModel extends BaseModel {

    /**
     * The broadcast action and the extra keys that receivers of the download-status broadcast
     * read.
     */
    public static final String ACTION_SUB_CARD_DATA_DOWNLOAD_STATUS =
            "huawei.calendar.subscription.card.data.download.status";

    public static final String SUB_SERVICE_ID_LIST = "sub_service_id";

    public static final String SUB_CARD_DATA_STATUS = "sub_card_data_status";

    public static final String SUB_CARD_DATA_DOWNLOAD_SUCCESS = "CARD_DATA_DOWNLOAD_SUCCESS";

    public static final String SUB_CARD_DATA_DOWNLOAD_FAIL = "CARD_DATA_DOWNLOAD_FAIL";

    public static final String SUB_CARD_BEGIN_DAY = "sub_card_begin_day";

    public static final String SUB_CARD_END_DAY = "sub_card_end_day";

    /**
     * These keys are read from the request Bundle to find the day range put into the broadcast.
     */
    private static final String CARD_REQ_BEGIN_DAY = "beginDay";

    private static final String CARD_REQ_END_DAY = "endDay";

    private static final String TAG = SubCardDataListModel.class.getSimpleName();

    /**
     * Used both by the background request and by the broadcast sent from the result step.
     */
    private Context mContext;

    public SubCardDataListModel(Context context) {
        this.mContext = context;
    }

    public void getSubCardDataList(Bundle bundle) {
        DataAsyncTask<List<SubCacheDataInfo>> task =  new DataAsyncTask<>(this);
        task.setTaskListener(new DataAsyncTask.TaskListenerAdapter<List<SubCacheDataInfo>>() {

            @Override
            public List<SubCacheDataInfo> doInBackground(Bundle bundle) {
                SubCardDataRequest request = new SubCardDataRequest(mContext, bundle);
                return (List<SubCacheDataInfo>) request.handleRequestCommand(mContext);
            }

            @Override
            public void result(List<SubCacheDataInfo> subCacheDataInfos) {
                // A null or empty result sends no broadcast, not even a failure one.
                if (subCacheDataInfos != null && subCacheDataInfos.size() > 0) {
                    // 获取serviceId列表
                    ArrayList<String> serviceIdList = new ArrayList<>();
                    // Removes duplicates while keeping first-seen order, for example ids [A, B, A]
                    // become [A, B]. Each contains call scans the whole list, so the cost grows
                    // with the square of the result size.
                    for (SubCacheDataInfo subCacheData : subCacheDataInfos) {
                        if (!serviceIdList.contains(subCacheData.getServiceId())) {
                            serviceIdList.add(subCacheData.getServiceId());
                        }
                    }

                    // This bundle is the outer method's parameter, captured by the listener. Both
                    // keys must be present, and if either is missing the broadcast is skipped and
                    // only an error is logged.
                    if (BundleUtils.containsKey(bundle, CARD_REQ_BEGIN_DAY) &&
                            BundleUtils.containsKey(bundle, CARD_REQ_END_DAY)) {
                        // The default of 0 is never used, because both keys were checked just
                        // above.
                        int beginDay = BundleUtils.getInt(bundle, CARD_REQ_BEGIN_DAY, 0);
                        int endDay = BundleUtils.getInt(bundle, CARD_REQ_END_DAY, 0);
                        sendCardDataDownloadStatusBroadcast(mContext, serviceIdList,
                                SUB_CARD_DATA_DOWNLOAD_SUCCESS, beginDay, endDay);
                    } else {
                        Log.e(TAG, "card data request has no begin day or end day");
                    }
                }
            }
        });
        task.executeOnExecutor(DataAsyncTask.DEFAULT_EXECUTOR, bundle);
    }

    // 发送卡片数据下载状态的本地广播
    private void sendCardDataDownloadStatusBroadcast(Context context,
            ArrayList<String> serviceIdList, String downloadStatus, int beginDay,
            int endDay) {
        // The broadcast is sent only with a non-null context and id list. Otherwise only a warning
        // is logged.
        if (context != null && serviceIdList != null) {
            SafeBroadcastSender
                    .build(ACTION_SUB_CARD_DATA_DOWNLOAD_STATUS)
                    .putExtra(SUB_SERVICE_ID_LIST, serviceIdList)
                    .putExtra(SUB_CARD_DATA_STATUS, downloadStatus)
                    .putExtra(SUB_CARD_BEGIN_DAY, beginDay)
                    .putExtra(SUB_CARD_END_DAY, endDay)
                    .localSender(context).send();
            Log.i(TAG, "Send card data download status broadcast " + downloadStatus);
        } else {
            Log.w(TAG, "send card cache data broadcast fail, context is null.");
        }
    }

}
