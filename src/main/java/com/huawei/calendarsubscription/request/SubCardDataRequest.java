/*
 * Fetches card data for several services in one POST and caches it. buildRequestParams turns the
 * CardDataReqItem list in the bundle into a JSON body. handleResponse checks result.resultCode
 * and, for each service entry in "datas", updates that service's card template and turns each
 * daily item into a self-contained card-data string. Each such item replaces the cached data for
 * its service and day before it is added to the returned list. The inherited mResultCode and
 * mResultMsg end up holding the server's code and message, or a negative local code when the body
 * is missing, empty, unreadable or not usable JSON.
 */
package com.huawei.calendarsubscription.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.calendarsubscription.cardtemplate.CardTemplateManager;
import com.huawei.calendarsubscription.db.SubCacheDataDbHelper;
import com.huawei.calendarsubscription.model.CardTemplateInfo;
import com.huawei.calendarsubscription.model.SubCacheDataInfo;
import com.huawei.calendarsubscription.utils.BundleUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.TimeUtils;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片数据请求类
 */
public class SubCardDataRequest extends SubRequest<List<SubCacheDataInfo>> {

    /**
     * data expired tim days to local times: 1 day: 86400000 ms: 24 * 3600 * 1000.
     */
    public static final long EXPIRED_TIME_DAYS_TO_MILLIS = 86400 * 1000L;

    /**
     * Keys of the result json.
     */
    public static final String JSON_KEY_RESULT_CODE = "resultCode";
    public static final String JSON_KEY_RESULT_MESSAGE = "resultMessage";
    public static final String JSON_KEY_CARD_DATA_REQ = "cardDataReq";
    public static final String JSON_KEY_BEGIN_TIME = "beginTime";
    public static final String JSON_KEY_END_TIME = "endTime";
    public static final String JSON_KEY_SERVICEID = "serviceID";
    public static final String JSON_KEY_PARAMETERS = "parameters";
    public static final String JSON_KEY_DATAS = "datas";
    public static final String JSON_KEY_EXTENSIONS = "extensions";
    public static final String JSON_KEY_ORIGINAL_DATA = "originalData";
    public static final String JSON_KEY_DAILY_DATA_DATE = "date";
    public static final String JSON_KEY_DAILY_DATA_DATA = "data";
    public static final String JSON_KEY_DAILY_DATA_DATA_VER = "dataVer";
    public static final String JSON_KEY_CARD_ORDER = "cardOrder";
    public static final String JSON_KEY_RELATE_APP = "relateAPP";
    public static final String JSON_KEY_EXTERNAL_LINK = "externalLink";
    public static final String JSON_KEY_TEMPLATE = "template";
    public static final String JSON_KEY_REQ_ALL_INFO = "reqAllInfo";
    /**
     * Bundle key under which callers put the ArrayList of CardDataReqItem to send.
     */
    public static final String CARD_DATA_REQUEST_LIST = "cardDataReqList";
    /**
     * Value of result.resultCode that marks a successful reply; any other code yields an empty
     * list.
     */
    public static final String RESULT_CODE_SUCCESS = "000000";

    private static final String TAG = SubCardDataRequest.class.getSimpleName();

    /**
     * May be null, in which case the request body is "".
     */
    private final Bundle mBundle;
    private final Context mContext;

    /**
     * constructor.
     * @param context context
     * @param bundle bundle
     */
    public SubCardDataRequest(Context context, Bundle bundle) {
        mRequestMethod = HttpHelper.RequestMethod.POST;
        mContext = context;
        mBundle = bundle;
        mRequestType = 1;
    }

    @Override
    public String buildRequestUrl() {
        // The host comes from querySubHostNameFromGrs and the fixed path selects the query-by-ids
        // endpoint; the request parameters are not part of this string.
        StringBuilder builder = new StringBuilder()
                .append(querySubHostNameFromGrs())
                .append("/calendar-sub-service/v1/carddata/simple/querybyids?");
        return builder.toString();
    }

    @Override
    protected String buildRequestParams() {
        if (mBundle == null) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonHeader = new JSONObject();
        // Without the list key, or with a null or empty list, the body is "" rather than JSON with
        // an empty array.
        if (!mBundle.containsKey(CARD_DATA_REQUEST_LIST)) {
            HwLog.error(TAG, "card data request list is null");
            return "";
        }
        // For one item the body looks like
        // {"cardDataReq":[{"beginTime":"b","endTime":"e","serviceID":"s","parameters":{...},"dataVer":["v1"]}],"reqAllInfo":1};
        // null items are skipped.
        try {
            List<CardDataReqItem> cardDataReqs = BundleUtils.getParcelableArrayList(mBundle,
                    CARD_DATA_REQUEST_LIST);
            if (cardDataReqs == null || cardDataReqs.size() == 0) {
                return "";
            }
            for (CardDataReqItem item : cardDataReqs) {
                if (item == null) {
                    continue;
                }
                JSONObject serviceJson = new JSONObject();
                serviceJson.put(JSON_KEY_BEGIN_TIME, item.getBeginTime());
                serviceJson.put(JSON_KEY_END_TIME, item.getEndTime());
                serviceJson.put(JSON_KEY_SERVICEID, item.getServiceId());
                String parameter = item.getParameters();
                // The parameters string is parsed and sent as a nested JSON object, not as text.
                if (!TextUtils.isEmpty(parameter)) {
                    serviceJson.put(JSON_KEY_PARAMETERS, new JSONObject(parameter));
                }

                ArrayList<String> datas = item.getDataVer();
                // "dataVer" is sent only when the item lists at least one version.
                if (datas.size() > 0) {
                    JSONArray arrayDataVer = new JSONArray();
                    for (String dataVer : datas) {
                        arrayDataVer.put(dataVer);
                    }
                    serviceJson.put(JSON_KEY_DAILY_DATA_DATA_VER, arrayDataVer);
                }

                jsonArray.put(serviceJson);
            }
            jsonHeader.put(JSON_KEY_CARD_DATA_REQ, jsonArray);
            jsonHeader.put(JSON_KEY_REQ_ALL_INFO, 1);
        } catch (JSONException e) {
            HwLog.error(TAG, "buildRequestParams error JSONException. " + HwLog.printException(e));
        } catch (ArrayIndexOutOfBoundsException exception) {
            HwLog.error(TAG, "buildRequestParams error ArrayIndexOutOfBoundsException");
        }
        // Also reached after a caught exception; then both keys are missing, because they are put
        // only after the loop finishes, and the body is "{}".
        return jsonHeader.toString();
    }

    /**
     * 返回响应数据.
     * @param responseBody 返回负载
     * @return 返回订阅事件数据
     */
    @Override
    public List<SubCacheDataInfo> handleResponse(ResponseBody responseBody) {
        // Never returns null: a null body sets -103, empty text -105 and a read failure -104, each
        // with an empty list.
        if (responseBody == null) {
            HwLog.error(TAG, "handleResponse response == null");
            mResultCode = "-103";
            mResultMsg = "response body null";
            return new ArrayList<>(0);
        }

        try {
            // string() reads and decodes the whole body at once; an OkHttp body can be consumed
            // only once.
            String json = responseBody.string();
            if (TextUtils.isEmpty(json)) {
                HwLog.error(TAG, "handleResponse TextUtils.isEmpty(json)");
                mResultCode = "-105";
                mResultMsg = "json is empty";
                return new ArrayList<>(0);
            }
            return handleResponseJson(json);
        } catch (IOException e) {
            HwLog.error(TAG, "handleResponse IOException " + HwLog.printException(e));
            mResultCode = "-104";
            mResultMsg = "parse response with IO exception";
        }
        return new ArrayList<>(0);
    }

    private List<SubCacheDataInfo> handleResponseJson(String json) {
        try {
            JSONObject jsonText = new JSONObject(json);
            JSONObject jsonResult = jsonText.optJSONObject("result");
            // checkResultCode overwrites mResultCode and mResultMsg with the server's values, or
            // sets -107 when "result" is missing.
            if (!checkResultCode(jsonResult)) {
                return new ArrayList<>(0);
            }

            // A missing "datas" array gives an empty list while the server's success code stays
            // set.
            JSONArray responseData = jsonText.optJSONArray(JSON_KEY_DATAS);
            if (responseData != null) {
                return handleResponseData(responseData);
            }
        } catch (JSONException e) {
            HwLog.error(TAG, "handleResponse error JSONException. " + HwLog.printException(e));
            mResultCode = "-106";
            mResultMsg = "result is not json";
        }
        HwLog.info(TAG, "handleResponse, card data is null.");
        return new ArrayList<>(0);
    }

    private List<SubCacheDataInfo> handleResponseData(JSONArray responseData) {
        // handle and save the json array to cache
        ArrayList<SubCacheDataInfo> datas = new ArrayList<>();
        int length = responseData.length();
        // Counts service entries in the reply. This can differ from the size of the returned list,
        // because items are skipped and one entry can yield several items.
        mResponseListLength = length;
        HwLog.info(TAG, "handleResponse---responseData.length(): " + length);
        for (int i = 0; i < length; i++) {
            // get all service data from one application data json.
            getResponseSubEvents(responseData.optJSONObject(i), datas);
        }
        return datas;
    }

    /**
     * Reads the per-service fields once and shares relateAPP, externalLink and extensions across
     * every daily item of that service, appending one SubCacheDataInfo per stored item to datas.
     */
    private void getResponseSubEvents(JSONObject json, ArrayList<SubCacheDataInfo> datas) {
        if (json == null) {
            return;
        }
        String serviceId = json.optString(JSON_KEY_SERVICEID);
        JSONArray jsonArray = json.optJSONArray(JSON_KEY_ORIGINAL_DATA);
        JSONObject jsonRelateApp = json.optJSONObject(JSON_KEY_RELATE_APP);
        JSONArray jsonExternalLink = json.optJSONArray(JSON_KEY_EXTERNAL_LINK);
        String jsonExtensions = json.optString(JSON_KEY_EXTENSIONS);
        JSONObject jsonTemplate = json.optJSONObject(JSON_KEY_TEMPLATE);
        int cardOrder = json.optInt(JSON_KEY_CARD_ORDER);

        // Runs for every non-null service entry, before its items are looked at and whether or not
        // it has any originalData.
        notifyUpdateCardTemplate(serviceId, jsonTemplate, cardOrder);

        if (jsonArray != null) {
            int length = jsonArray.length();
            HwLog.debug(TAG, "handleJsonData---originalData length " + length);
            for (int j = 0; j < length; j++) {
                JSONObject jsonObject = jsonArray.optJSONObject(j);
                if (jsonObject == null) {
                    continue;
                }
                String orignalDataDate = jsonObject.optString(JSON_KEY_DAILY_DATA_DATA);
                // A "NoChanged" item (any letter case) is neither cached nor returned, so the data
                // already stored for that day is kept.
                if ("NoChanged".equalsIgnoreCase(orignalDataDate)) {
                    HwLog.debug(TAG, "handleJsonData---parse dailyData is " + orignalDataDate + " continue");
                    continue;
                }
                SubCacheDataInfo dataInfo = new SubCacheDataInfo();
                dataInfo.setServiceId(serviceId);

                String cardData = formatCardData(serviceId, jsonObject, jsonRelateApp, jsonExternalLink,
                        jsonExtensions);
                // Empty only on a JSONException inside formatCardData; "NoData" and "Unknown" come
                // back as themselves and are cached like real data.
                if (TextUtils.isEmpty(cardData)) {
                    HwLog.error(TAG, "handleJsonData--format card data error");
                    continue;
                }

                // get select date and date version
                String selectDay = jsonObject.optString(JSON_KEY_DAILY_DATA_DATE);
                String dataVer = jsonObject.optString(JSON_KEY_DAILY_DATA_DATA_VER);
                dataInfo.setCardData(cardData);
                dataInfo.setCardVer(dataVer);
                // Done before the item is added, so every returned item has already been written
                // with its expiry and select day.
                updateCacheData(dataInfo, selectDay);
                datas.add(dataInfo);
            }
        }
    }

    /**
     * Wraps one daily item in a one-element originalData array together with the service id and
     * the service's relateAPP, externalLink and extensions, so each cached row holds everything
     * from the reply that belongs to that day, e.g.
     * {"serviceID":"s","originalData":[{...}],"relateAPP":{...},"externalLink":[...],"extensions":"x"}.
     */
    private String formatCardData(String serviceId, JSONObject jsonObject, JSONObject jsonRelateApp,
            JSONArray jsonExternalLink, String jsonExtensions) {
        // get OriginData
        String originData;
        try {
            originData = jsonObject.optString(JSON_KEY_DAILY_DATA_DATA);
            if (originData.equalsIgnoreCase("NoData") || originData.equalsIgnoreCase("Unknown")) {
                return originData;
            }

            JSONObject formatCardData = new JSONObject();
            formatCardData.put(JSON_KEY_SERVICEID, serviceId);
            JSONArray originalData = new JSONArray();
            originalData.put(jsonObject);
            formatCardData.put(JSON_KEY_ORIGINAL_DATA, originalData);
            // org.json's put with a null value removes the key, so an absent relateAPP or
            // externalLink is simply omitted.
            formatCardData.put(JSON_KEY_RELATE_APP, jsonRelateApp);
            formatCardData.put(JSON_KEY_EXTERNAL_LINK, jsonExternalLink);
            formatCardData.put(JSON_KEY_EXTENSIONS, jsonExtensions);
            return formatCardData.toString();
        } catch (JSONException exception) {
            HwLog.error(TAG, "handleResponseData " + HwLog.printException(exception));
        }
        return "";
    }

    private boolean checkResultCode(JSONObject jsonResult) {
        if (jsonResult == null) {
            HwLog.error(TAG, "handleResponse---resultJson == null");
            mResultCode = "-107";
            mResultMsg = "response without result json";
            return false;
        }
        mResultCode = jsonResult.optString(JSON_KEY_RESULT_CODE);
        mResultMsg = jsonResult.optString(JSON_KEY_RESULT_MESSAGE);
        HwLog.info(TAG, "handleResponse---resultCode: " + mResultCode + "----resultMessage: "
                + mResultMsg);
        // Only the exact string "000000" counts as success; the server's code and message are kept
        // either way.
        if (!RESULT_CODE_SUCCESS.equals(mResultCode)) {
            HwLog.error(TAG, "handleResponse---resultCode is not 000000");
            return false;
        }
        return true;
    }

    private void updateCacheData(SubCacheDataInfo info, String day) {
        HwLog.info(TAG, "updateCacheData.");
        // A day that cannot be parsed gives a negative value, which is logged and then used as is
        // for the delete and the stored select time.
        int julianDay = TimeUtils.getJulianDay(day);
        if (julianDay < 0) {
            HwLog.error(TAG, "handleJsonData--select day error");
        }

        // keep cache days in single application
        int expiredDays = ConfigurationService.getInstance().getCardDataExpiredTime(mContext);
        // Accepts 0 to 365 days and falls back to 30 otherwise; e.g. 7 days sets the expiry to now
        // + 7 × 86,400,000 = now + 604,800,000 ms, with the int days times the long constant
        // computed in long.
        if (expiredDays < 0 || expiredDays > 365) {
            expiredDays = 30;
        }
        // Delete-then-insert is how a fresh item replaces earlier cached data for the same service
        // and day.
        SubCacheDataDbHelper.getInstance().deleteSubCacheData(mContext, info.getServiceId(), julianDay);
        info.setExpiredTime(System.currentTimeMillis() + expiredDays * EXPIRED_TIME_DAYS_TO_MILLIS);
        info.setSelectTime(julianDay);
        SubCacheDataDbHelper.getInstance().insert(mContext, info.toContentValues());
    }

    /**
     * Notify the card template, update them if necessary.
     *
     * @param serviceId   serviceId
     * @param jsonTemplate jsonTemplate
     * @param cardOrder cardOrder
     */
    private void notifyUpdateCardTemplate(String serviceId, JSONObject jsonTemplate, int cardOrder) {
        HwLog.info(TAG, "notifyUpdateCardTemplate serviceId " + serviceId + ", cardOrder: " + cardOrder);
        CardTemplateInfo templateInfo = new CardTemplateInfo();
        templateInfo.fromJsonObject(serviceId, jsonTemplate);
        templateInfo.setCardOrder(cardOrder);
        CardTemplateManager.getInstance().updateCardTemplateInfo(mContext, templateInfo);
    }
}
