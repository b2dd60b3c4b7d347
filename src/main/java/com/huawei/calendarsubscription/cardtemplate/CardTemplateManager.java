/*
 * Keeps one card template row and file per service id in step with template info supplied by
 * callers. updateCardTemplateInfo compares incoming info with the stored row and then inserts it,
 * replaces it, re-downloads it or just saves a new card order. downloadCardTemplate checks the URL
 * and the network, marks the service id as downloading, sets a listener on CardTemplateSaver bound
 * to this attempt's report bean, and runs SubTemplateDownloadRequest on a background task. When
 * the listener fires, the content's SHA-256 is compared with the stored signature before the file
 * path is saved. The status is broadcast and reported after each attempt. getCardTemplateFile
 * checks the stored file against the signature again on every read, and on a mismatch it handles
 * the template as expired.
 */
package com.huawei.calendarsubscription.cardtemplate;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.calendarsubscription.db.CardTemplateDbHelper;
import com.huawei.calendarsubscription.model.CardTemplateInfo;
import com.huawei.calendarsubscription.report.CdnInfo;
import com.huawei.calendarsubscription.report.DownloadReportInfoBean;
import com.huawei.calendarsubscription.report.SubReportHelper;
import com.huawei.calendarsubscription.request.SubTemplateDownloadRequest;
import com.huawei.calendarsubscription.utils.BackgroundTaskUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.LocalBroadcastHelper;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;

public class CardTemplateManager {
    private static final String TAG = CardTemplateManager.class.getSimpleName();

    /**
     * 事件广播:卡片模版下载或删除成功/失败/失效
     */
    private static final String SUBSCRIPTION_TEMPLATE_DOWNLOAD_STATUS_EVENT = "huawei.calendar.subscription.template.download.status";

    /**
     * 模版下载成功
     */
    private static final String TEMPLATE_DOWNLOAD_SUCCESS = "TEMPLATE_DOWNLOAD_SUCCESS";

    /**
     * 模版下载失败
     */
    private static final String TEMPLATE_DOWNLOAD_FAIL = "TEMPLATE_DOWNLOAD_FAIL";

    /**
     * 模版失效
     */
    private static final String TEMPLATE_INVALID = "TEMPLATE_INVALID";

    /**
     * 模版更新广播
     */
    private static final String CARD_CONTENT_MANAGER_REFRESH_ACTION = "huawei.calendar.subscription.cardcontentmanager.refresh.templatemap";

    /**
     * These codes are written into the download report. saveDownloadedTemplate returns "0" on
     * success, and downloadCardTemplate uses "-100" and "-101" for its own early exits.
     */
    private static final String DOWNLOAD_DATA_IS_NULL = "-1001";

    private static final String DOWNLOAD_FILE_NOT_VALID = "-1002";

    private static final String DOWNLOAD_PATH_NAME_IS_EMPTY = "-1003";

    private static final String DOWNLOAD_FILE_DATA_IS_EMPTY = "-1004";

    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile CardTemplateManager instance;
    /**
     * Holds the service ids with a download in flight, so repeat requests are skipped. It is
     * touched only through the three synchronized helpers at the end of the class, which lock on
     * this instance.
     */
    private final HashSet<String> serviceIdDownloadingSet = new HashSet<>(10);

    private CardTemplateManager() {

    }

    /**
     * 返回CardTemplateManager实例
     *
     * @return CardTemplateManager
     */
    public static CardTemplateManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from creating two instances.
        if (instance == null) {
            synchronized (CardTemplateManager.class) {
                if (instance == null) {
                    instance = new CardTemplateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 更新服务条模板信息
     *
     * @param context context
     * @param info CardTemplateInfo
     */
    public void updateCardTemplateInfo(Context context, CardTemplateInfo info) {
        HwLog.info(TAG, "updateCardTemplateInfo");
        // Info counts as complete only when templateId, name and url are all non-empty.
        if (context == null || !isTemplateInfoValid(info)) {
            HwLog.warn(TAG, "card template update fail, context is null or data is incomplete.");
            return;
        }

        String serviceId = info.getServiceId();
        if (TextUtils.isEmpty(serviceId)) {
            HwLog.warn(TAG, "update fail, service id is null.");
            return;
        }

        // 卡片内容数据库查询获取对应的卡片模板
        CardTemplateDbHelper dbHelper = CardTemplateDbHelper.getInstance();
        CardTemplateInfo oldTemplateInfo = getExistingTemplate(context, serviceId, dbHelper);

        // There is no usable row, either because none exists or because duplicates were just
        // cleared. The row is stored without a file path so readers won't use a file before it is
        // verified, and then the download starts.
        if (oldTemplateInfo == null) {
            HwLog.info(TAG, "old template is null, insert, serviceId is " + serviceId + ".");
            info.setFilePath(null);
            dbHelper.insert(context, info);
            downloadCardTemplate(context, info);
            return;
        }

        String existFilePath = oldTemplateInfo.getFilePath();
        // 判断卡片ID与版本，如果新增卡片或者版本更新则重新下载卡片模板
        if (isTemplateUpdateNeeded(oldTemplateInfo, info)) {
            HwLog.info(TAG, "download new template.");
            // The new info, card order included, has replaced the old row and is downloading.
            handleExpiredTemplate(context, info, existFilePath, dbHelper);
            return;
        } else if (TextUtils.isEmpty(existFilePath)) {
            HwLog.info(TAG, "path name is null, start download, serviceId is " + serviceId + ".");
            downloadCardTemplate(context, oldTemplateInfo);
        }

        // 如果卡片顺序有更新，保存更新卡片顺序
        if (oldTemplateInfo.getCardOrder() != info.getCardOrder()) {
            oldTemplateInfo.setCardOrder(info.getCardOrder());
            dbHelper.updateByServiceId(context, oldTemplateInfo);
            LocalBroadcastHelper.newBroadcast(CARD_CONTENT_MANAGER_REFRESH_ACTION).build(context).send();
        }
    }

    /**
     * 获取卡片模板信息
     *
     * @param context context
     * @param serviceId 服务ID
     * @param dbHelper CardTemplateDbHelper
     * @return CardTemplateInfo
     */
    private CardTemplateInfo getExistingTemplate(Context context, String serviceId, CardTemplateDbHelper dbHelper) {
        // Returns the single stored row, or null. When more than one row, or a null first row, is
        // found, every row and every referenced file is deleted. The caller then treats the
        // service as new and inserts fresh.
        List<CardTemplateInfo> cardLists = dbHelper.queryByServiceId(context, serviceId);
        if (cardLists == null || cardLists.size() == 0) {
            HwLog.info(TAG, "cardLists is null.");
            return null;
        }

        CardTemplateInfo oldData = cardLists.get(0);
        if (cardLists.size() != 1 || oldData == null) {
            // 当前每个serviceId有且只能有一张卡片，如果数据库存在多张，则属于不可预期的错误
            // 将所有的卡片删除，重头再来
            for (CardTemplateInfo info : cardLists) {
                if (info == null) {
                    continue;
                }
                CardFileUtils.deleteFileIfExists(info.getFilePath());
            }
            dbHelper.deleteByServiceId(context, serviceId);
            return null;
        }
        return oldData;
    }

    // 判断数据是否完整
    private boolean isTemplateInfoValid(CardTemplateInfo info) {
        if (info == null) {
            HwLog.error(TAG, "card template update fail, data is null.");
            return false;
        }
        return !TextUtils.isEmpty(info.getTemplateId()) && !TextUtils.isEmpty(info.getName())
                && !TextUtils.isEmpty(info.getUrl());
    }

    // 判断卡片ID与版本，如果新增卡片或者版本更新则需要重新下载卡片模板
    private boolean isTemplateUpdateNeeded(CardTemplateInfo oldTemplateInfo, CardTemplateInfo newInfo) {
        // All three strings must be non-empty. The result is true when the template id differs or
        // the new version is numerically greater. Examples: old "3" and new "4" gives true, old
        // "4" and new "4" gives false, and new "10" beats old "9", which a string comparison would
        // not. An empty old version always gives false.
        return !TextUtils.isEmpty(newInfo.getTemplateId()) && !TextUtils.isEmpty(newInfo.getVersion()) &&
                !TextUtils.isEmpty(oldTemplateInfo.getVersion()) && (!newInfo.getTemplateId().equals(oldTemplateInfo.getTemplateId()) ||
                Utils.parseInt(newInfo.getVersion(), 0) > Utils.parseInt(oldTemplateInfo.getVersion(), 0));
    }

    /**
     * 处理失效模板
     *
     * @param context context
     * @param info 模板信息
     * @param existFilePath 存在文件路径
     * @param dbHelper 模板db helper
     */
    private void handleExpiredTemplate(Context context, CardTemplateInfo info, String existFilePath,
                                       CardTemplateDbHelper dbHelper) {
        // The order of steps matters. Receivers are told the template is invalid. The row is then
        // rewritten with a null path, so getCardTemplateFile stops returning the old file. The
        // file is deleted only after that, and the new download starts last.
        if (info == null) {
            return;
        }
        HwLog.info(TAG, "setExpiredCallbackAndUpdateData serviceId: " + info.getServiceId());
        sendTemplateStatusBroadcast(context, info.getServiceId(), TEMPLATE_INVALID);

        info.setFilePath(null);
        dbHelper.updateByServiceId(context, info);
        CardFileUtils.deleteFileIfExists(existFilePath);

        downloadCardTemplate(context, info);
    }

    /**
     * 下载卡片模板
     *
     * @param context context
     * @param info 模板信息
     */
    private void downloadCardTemplate(Context context, CardTemplateInfo info) {
        HwLog.info(TAG, "downloadCardTemplate");
        if (context == null || info == null) {
            HwLog.error(TAG, "download card template fail, context or data info is null.");
            return;
        }

        HwLog.info(TAG, "downloadCardTemplate serviceId: " + info.getServiceId());
        // A new report bean is built for each attempt, and its start time is taken before the
        // validity checks so early failures are reported too.
        DownloadReportInfoBean downloadReportInfoBean = new DownloadReportInfoBean();
        downloadReportInfoBean.setStartCallTime(System.currentTimeMillis());
        String downloadUrl = info.getUrl();
        // A null url becomes "" so the report never carries null. The empty check below then
        // rejects it with "-100".
        if (downloadUrl == null) {
            downloadUrl = "";
        }
        downloadReportInfoBean.setUrl(downloadUrl);
        downloadReportInfoBean.setTemplateId(info.getTemplateId());
        downloadReportInfoBean.setTemplateVer(info.getVersion());

        // 非法参数错误
        if (TextUtils.isEmpty(downloadUrl)) {
            HwLog.warn(TAG, "url is empty!");
            downloadReportInfoBean.setResultCode("-100");
            downloadReportInfoBean.setResultMsg("url is empty");
            SubReportHelper.getInstance().reportDownloadEvent(downloadReportInfoBean);
            return;
        }

        // 网络不可用
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(context)) {
            HwLog.warn(TAG, "Network is not available!");
            downloadReportInfoBean.setResultCode("-101");
            downloadReportInfoBean.setResultMsg("no network");
            SubReportHelper.getInstance().reportDownloadEvent(downloadReportInfoBean);
            return;
        }

        // isServiceIdDownloading also answers true for an empty service id, so no download ever
        // starts for one.
        if (isServiceIdDownloading(info.getServiceId())) {
            HwLog.info(TAG, "service id is exist.");
            return;
        }
        addServiceIdToDownloading(info.getServiceId());
        // The listener is set before the task is submitted, so the callback for this download
        // reports into this attempt's bean.
        registerDownloadCallback(context, downloadReportInfoBean);
        // The request runs synchronously inside the background task, which keeps network work off
        // the caller's thread.
        BackgroundTaskUtils.submit(() -> runDownloadTask(info, context, downloadReportInfoBean));
    }

    /**
     * 执行下载任务
     *
     * @param info 模板信息
     * @param context context
     * @param downloadReportInfoBean 下载上报bean
     */
    private void runDownloadTask(CardTemplateInfo info, Context context, DownloadReportInfoBean downloadReportInfoBean) {
        HwLog.info(TAG, "start download, service id is :" + info.getServiceId());
        requestTemplateDownload(context, info, downloadReportInfoBean);
    }

    /**
     * 注册下载监听
     *
     * @param context context
     * @param downloadReportInfoBean 下载上报通知bean
     */
    private void registerDownloadCallback(Context context, DownloadReportInfoBean downloadReportInfoBean) {
        // 下载监听
        CardTemplateSaver.getInstance().setListener(((info, pathName, fileData, cdnInfo, traceId) ->
                onTemplateDownloaded(context, downloadReportInfoBean, info, pathName, fileData, cdnInfo, traceId)));
    }

    /**
     * Picks the result code in this order. Empty data gives "-1004", and an empty path gives
     * "-1003"; both go through onDownloadFailed. Otherwise the save result decides the code.
     * dataSize is the UTF-8 byte length of the text, so "é" counts as 2.
     */
    private void onTemplateDownloaded(Context context, DownloadReportInfoBean downloadReportInfoBean,
                                      CardTemplateInfo info, String pathName, String fileData,
                                      CdnInfo cdnInfo, String traceId) {
        String resultCode;
        String resultMsg;
        long dataSize = 0L;

        if (TextUtils.isEmpty(fileData)) {
            HwLog.info(TAG, "template download fail, fileData is empty.");
            onDownloadFailed(context, info);
            resultCode = DOWNLOAD_FILE_DATA_IS_EMPTY;
            resultMsg = "file data is empty";
        } else {
            dataSize = fileData.getBytes(StandardCharsets.UTF_8).length;
            if (TextUtils.isEmpty(pathName)) {
                HwLog.info(TAG, "template download fail, pathName is empty.");
                onDownloadFailed(context, info);
                resultCode = DOWNLOAD_PATH_NAME_IS_EMPTY;
                resultMsg = "path is empty";
            } else {
                HwLog.info(TAG, "template download success.");
                resultCode = saveDownloadedTemplate(context, info, pathName, fileData);
                // saveDownloadedTemplate returns "-1002" for a signature mismatch, "-1001" for
                // null info and "0" on success.
                if (TextUtils.equals(resultCode, DOWNLOAD_FILE_NOT_VALID)) {
                    resultMsg = "download file not valid";
                } else if (TextUtils.equals(resultCode, DOWNLOAD_DATA_IS_NULL)) {
                    resultMsg = "card template info is null";
                } else {
                    resultMsg = "download success";
                }
            }
        }
        // When present, the CDN details carried by the callback are written into the bean before
        // the report is sent.
        if (cdnInfo != null) {
            downloadReportInfoBean.setDlFrom(cdnInfo.getDlFrom());
            downloadReportInfoBean.setCdnDataLen(cdnInfo.getCdnContentLength());
        }
        downloadReportInfoBean.setResultCode(resultCode);
        downloadReportInfoBean.setResultMsg(resultMsg);
        downloadReportInfoBean.setDataLength(dataSize);
        downloadReportInfoBean.setTraceId(traceId);
        SubReportHelper.getInstance().reportDownloadEvent(downloadReportInfoBean);
    }

    private void requestTemplateDownload(Context context, CardTemplateInfo info, DownloadReportInfoBean bean) {
        SubTemplateDownloadRequest request = new SubTemplateDownloadRequest(context, info.getUrl(), info);
        // The result is a Boolean object and may be null. The check below treats null the same as
        // false.
        Boolean result = request.handleRequestCommand(context);
        HwLog.info(TAG, "downloadCardTemplate downloadResult: " + result);

        String traceId = request.getTraceId();
        bean.setTraceId(traceId);
        CdnInfo cdnInfo = request.getCdnInfo();
        if (cdnInfo == null) {
            HwLog.info(TAG, "downloadCardTemplate cdnInfo == null");
        } else {
            bean.setDlFrom(cdnInfo.getDlFrom());
            bean.setCdnDataLen(cdnInfo.getCdnContentLength());
        }
        // 下载失败时在此上报，成功时由下载监听上报
        if (result == null || !result) {
            SubReportHelper.getInstance().reportDownloadEvent(bean);
        }
    }

    /**
     * 保存下载服务条模板
     *
     * @param context context
     * @param info 模板信息
     * @param pathName 保存路径
     * @param fileData 文件数据
     * @return String
     */
    private String saveDownloadedTemplate(Context context, CardTemplateInfo info, String pathName, String fileData) {
        if (info == null) {
            return DOWNLOAD_DATA_IS_NULL;
        }

        // The downloading mark is cleared before verification, so a later call can retry even when
        // the signature check fails.
        removeServiceIdFromDownloading(info.getServiceId());
        // The downloaded text is only accepted when it hashes to the stored signature. On a
        // mismatch the file already written at pathName is deleted and the path is never saved.
        if (!checkSignature(info, fileData)) {
            HwLog.info(TAG, "download success, but file check fail.");
            CardFileUtils.deleteFileIfExists(pathName);
            sendTemplateStatusBroadcast(context, info.getServiceId(), TEMPLATE_DOWNLOAD_FAIL);
            return DOWNLOAD_FILE_NOT_VALID;
        }

        // The path is stored only after verification, so a non-empty file path in the database
        // points to a file that matched when it was saved.
        info.setFilePath(pathName);
        CardTemplateDbHelper.getInstance().updateByServiceId(context, info);
        sendTemplateStatusBroadcast(context, info.getServiceId(), TEMPLATE_DOWNLOAD_SUCCESS);
        return "0";
    }

    // 校验文件
    private boolean checkSignature(CardTemplateInfo info, String fileData) {
        // A template without a signature can never pass, so it is never saved or served.
        if (info == null || TextUtils.isEmpty(info.getSignature())) {
            HwLog.warn(TAG, "file check fail, signature is null.");
            return false;
        }
        String fileHash = TrueSubscriptionUtils.str2SHA256(fileData);
        // The SHA-256 of the text is compared with the signature case-insensitively.
        return info.getSignature().equalsIgnoreCase(fileHash);
    }

    /**
     * 下载失败处理
     *
     * @param context context
     * @param info 模板信息
     */
    public void onDownloadFailed(Context context, CardTemplateInfo info) {
        // The method is public so the download path can report failures. Clearing the mark lets a
        // later call start a new download for this service id.
        if (context == null || info == null) {
            return;
        }

        HwLog.info(TAG, "download card fail.");
        removeServiceIdFromDownloading(info.getServiceId());
        sendTemplateStatusBroadcast(context, info.getServiceId(), TEMPLATE_DOWNLOAD_FAIL);
    }

    /**
     * 根据serviceID删除对应模板
     *
     * @param context context
     * @param serviceId 服务ID
     * @return long
     */
    public long deleteCardTemplate(Context context, String serviceId) {
        // Returns 10000 when nothing is stored. Otherwise it returns whatever deleteByServiceId
        // returns.
        CardTemplateDbHelper dbHelper = CardTemplateDbHelper.getInstance();
        List<CardTemplateInfo> cardLists = dbHelper.queryByServiceId(context, serviceId);
        if (cardLists == null || cardLists.size() == 0) {
            HwLog.info(TAG, "cardLists is null, no need delete.");
            return 10000;
        }

        // 发送失效通知并删除模板文件
        CardTemplateInfo oldData = cardLists.get(0);
        // Only the first row's file is deleted and broadcast, but the delete below removes every
        // row for the service id.
        if (oldData != null) {
            sendTemplateStatusBroadcast(context, oldData.getServiceId(), TEMPLATE_INVALID);
            boolean isDelete = CardFileUtils.deleteFileIfExists(oldData.getFilePath());
            HwLog.info(TAG, "delete card file: " + isDelete);
        }
        return dbHelper.deleteByServiceId(context, serviceId);
    }

    /**
     * 获取卡片模板文件
     *
     * @param context context
     * @param serviceId 服务ID
     * @return String
     */
    public String getCardTemplateFile(Context context, String serviceId) {
        HwLog.info(TAG, "getCardTemplateFile serviceId: " + serviceId);
        if (context == null || TextUtils.isEmpty(serviceId)) {
            HwLog.warn(TAG, "get file fail, context or serviceId is null.");
            return "";
        }

        CardTemplateDbHelper dbHelper = CardTemplateDbHelper.getInstance();
        List<CardTemplateInfo> serviceCards = dbHelper.queryByServiceId(context, serviceId);
        if (serviceCards == null || serviceCards.size() == 0 || serviceCards.get(0) == null) {
            HwLog.info(TAG, "cardLists is null, card data is null, serviceId :" + serviceId);
            return "";
        }

        CardTemplateInfo dataInfo = serviceCards.get(0);
        String filePath = dataInfo.getFilePath();
        // No verified file exists yet, so a download is triggered and the caller gets "" now. The
        // content becomes available on a later call once the download completes.
        if (TextUtils.isEmpty(filePath)) {
            HwLog.info(TAG, "getCardTemplateFile filePath is empty.");
            downloadCardTemplate(context, dataInfo);
            return "";
        }

        // readCardDataFromFile gives "" when the file is missing, too large or refused by the path
        // check. The result is checked against the signature on every read.
        String cacheData = CardFileUtils.readCardDataFromFile(filePath);
        if (checkSignature(dataInfo, cacheData)) {
            HwLog.info(TAG, "card template is checked.");
            return cacheData;
        }
        // Content that no longer matches goes through the expiry path: the row's path is cleared,
        // the file is deleted and a fresh download starts.
        handleExpiredTemplate(context, dataInfo, filePath, dbHelper);
        HwLog.info(TAG, "card template is invalid.");
        return "";
    }

    /**
     * 服务条模板通知
     *
     * @param context context
     * @param serviceId 服务ID
     * @param status 服务条模板内容状态
     */
    private void sendTemplateStatusBroadcast(Context context, String serviceId, String status) {
        // No broadcast is sent without a service id, because receivers identify the template by
        // the "sub_service_id" extra.
        if (context == null || TextUtils.isEmpty(serviceId)) {
            HwLog.warn(TAG, "send card temple expired broadcast fail, context is null.");
            return;
        }

        LocalBroadcastHelper.newBroadcast(SUBSCRIPTION_TEMPLATE_DOWNLOAD_STATUS_EVENT)
                .putStringExtra("sub_service_id", serviceId).putStringExtra("sub_template_status", status).build(context).send();
        HwLog.info(TAG, "Send card template download " + serviceId + " status " + status);
    }

    // 检查serviceId是否存在
    private synchronized boolean isServiceIdDownloading(String serviceId) {
        // Answering true for an empty id makes downloadCardTemplate skip the download rather than
        // track an empty key.
        if (TextUtils.isEmpty(serviceId)) {
            HwLog.info(TAG, "isServiceIdExist serviceId is empty.");
            return true;
        }
        return serviceIdDownloadingSet.contains(serviceId);
    }

    // 加入serviceId下载列表
    private synchronized void addServiceIdToDownloading(String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }
        HwLog.info(TAG, "addServiceIdToList serviceId: " + serviceId);
        serviceIdDownloadingSet.add(serviceId);
    }

    // 下载完毕之后移除serviceId
    private synchronized void removeServiceIdFromDownloading(String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }
        HwLog.info(TAG, "removeServiceIdInList serviceId: " + serviceId);
        serviceIdDownloadingSet.remove(serviceId);
    }
}
