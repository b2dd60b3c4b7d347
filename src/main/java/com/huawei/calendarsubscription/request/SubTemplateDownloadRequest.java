/*
 * Downloads one card template with a GET to the given URL and hands the body to CardTemplateSaver,
 * which writes it to the template's card file path. Each failure sets a result code and notifies
 * CardTemplateManager through onDownloadFailed. Success returns true once saveTemplate has been
 * called. The request type is download, so the base class does not report these calls.
 */
package com.huawei.calendarsubscription.request;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.calendarsubscription.cardtemplate.CardFileUtils;
import com.huawei.calendarsubscription.cardtemplate.CardTemplateManager;
import com.huawei.calendarsubscription.cardtemplate.CardTemplateSaver;
import com.huawei.calendarsubscription.model.CardTemplateInfo;
import com.huawei.calendarsubscription.utils.HwLog;

import okhttp3.ResponseBody;

/**
 * Downloads a card template.
 *
 */
public class SubTemplateDownloadRequest extends SubRequest<Boolean> {
    private static final String TAG = SubTemplateDownloadRequest.class.getSimpleName();

    private final Context mContext;

    private final String mDownloadUrl;

    private final CardTemplateInfo mCardTemplateInfo;

    /**
     * SubTemplateDownloadRequest construct
     *
     * @param context context
     * @param downloadUrl download url
     * @param dataInfo data info,e.g. templateId
     */
    public SubTemplateDownloadRequest(Context context, String downloadUrl,
        CardTemplateInfo dataInfo) {
        mContext = context;
        mDownloadUrl = downloadUrl;
        mRequestMethod = "GET";
        mCardTemplateInfo = dataInfo;
        // The download type makes buildInterfaceBean skip reporting, so the base class never sends
        // the result codes set below.
        mRequestType = UrlConstants.REQUEST_TYPE_DOWNLOAD;
    }

    @Override
    public String buildRequestUrl() {
        return mDownloadUrl;
    }

    @Override
    public Boolean handleResponse(ResponseBody responseBody) {
        // Reached when sending failed or the status was 400 or above; the manager is still
        // notified of the failure.
        if (responseBody == null) {
            HwLog.error(TAG, "handleResponse responseBody == null");
            mResultCode = "-103";
            mResultMsg = "response body null";
            CardTemplateManager.getInstance().onDownloadFailed(mContext, mCardTemplateInfo);
            return false;
        }
        if (mCardTemplateInfo == null) {
            HwLog.error(TAG, "handleResponse dataInfo == null");
            mResultCode = "-1001";
            mResultMsg = "card template info is null";
            // onDownloadFailed receives the null info in this case.
            CardTemplateManager.getInstance().onDownloadFailed(mContext, mCardTemplateInfo);
            return false;
        }
        // The file path is built from the template name.
        String pathName = CardFileUtils.getCardFilePath(mContext, mCardTemplateInfo.getName());
        if (TextUtils.isEmpty(pathName)) {
            HwLog.error(TAG, "handleResponse, pathName is null.");
            mResultCode = "-1003";
            mResultMsg = "path is empty";
            CardTemplateManager.getInstance().onDownloadFailed(mContext, mCardTemplateInfo);
            return false;
        }

        // start to save template
        CardTemplateSaver.getInstance().saveTemplate(pathName, mCardTemplateInfo, responseBody,
            getCdnInfo(), getTraceId());
        // True is returned once saveTemplate returns without throwing, whatever it did with the
        // body.
        return true;
    }
}
