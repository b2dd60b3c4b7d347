/*
 * Asks the subscription service for card data over a POST, turns the reply into cache records, and
 * stores them locally while it parses. The inherited handleRequestCommand calls buildRequestUrl,
 * then buildRequestParams, then handleResponse. handleResponse passes the text to
 * handleResponseJson, which runs checkResultCode and then handleResponseData. handleResponseData
 * calls getResponseSubEvents for each card, and that method runs notifyUpdateCardTemplate once per
 * card and updateCacheData once per kept daily entry. Every failure branch writes the inherited
 * mResultCode and mResultMsg fields and returns an empty list, so handleResponse never returns
 * null.
 */
package com.huawei.calendar.subscription.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.util.TimeUtils;
import com.huawei.calendar.subscription.cardtemplate.CardTemplateManagerImpl;
import com.huawei.calendar.subscription.db.SubCacheDataDbHelper;
import com.huawei.calendar.subscription.model.CardTemplateInfo;
import com.huawei.calendar.subscription.model.SubCacheDataInfo;
import com.huawei.calendar.subscription.view.helper.ConfigurationService;
import com.huawei.calendar.utils.BundleUtils;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its type argument List<SubCacheDataInfo> is what handleRequestCommand returns: the records that
 * were also written to the cache database.
 */
public class SubCardDataRequest extends SubRequest<List<SubCacheDataInfo>> {
    private static final String TAG = SubCardDataRequest.class.getSimpleName();
    private static final String CARD_DATA_REQUEST_LIST = "cardDataReqList";
    private static final String JSON_KEY_BEGIN_TIME = "beginTime";
    private static final String JSON_KEY_END_TIME = "endTime";
    private static final String JSON_KEY_SERVICEID = "serviceID";
    private static final String JSON_KEY_PARAMETERS = "parameters";
    private static final String JSON_KEY_CARD_DATA_REQ = "cardDataReq";
    private static final String JSON_KEY_DATA_VER = "dataVer";
    private static final String JSON_KEY_RESULT = "result";
    private static final String JSON_KEY_RESULT_CODE = "resultCode";
    private static final String JSON_KEY_RESULT_MESSAGE = "resultMessage";
    private static final String RESULT_CODE_SUCCESS = "000000";
    private static final String JSON_KEY_DATAS = "datas";
    private static final String JSON_KEY_ORIGINAL_DATA = "originalData";
    private static final String JSON_KEY_RELATE_APP = "relateAPP";
    private static final String JSON_KEY_EXTERNAL_LINK = "externalLink";
    private static final String JSON_KEY_EXTENSIONS = "extensions";
    private static final String JSON_KEY_TEMPLATE = "template";
    private static final String JSON_KEY_CARD_ORDER = "cardOrder";
    private static final String JSON_KEY_DAILY_DATA_DATE = "date";
    private static final String JSON_KEY_DAILY_DATA_DATA = "data";
    private static final String JSON_KEY_DAILY_DATA_DATA_VER = "dataVer";
    /**
     * Milliseconds in one day: 24*60*60*1000 = 86,400,000. updateCacheData multiplies it by the
     * configured number of expiry days.
     */
    private static final long EXPIRED_TIME_DAYS_TO_MILLIS = 24 * 60 * 60 * 1000L;

    private Context mContext = null;
    private Bundle mBundle = null;

    /**
     * The context is kept because parsing writes to the database and to the template manager. The
     * bundle must carry the item list under "cardDataReqList". INTERFACE_ONLINE_REQUEST is the
     * request type that goes into the call report.
     */
    public SubCardDataRequest(Context context, Bundle bundle) {
        super();
        mRequestMethod = "POST";
        this.mContext = context;
        this.mBundle = bundle;
        mRequestType = INTERFACE_ONLINE_REQUEST;
    }

    @Override
    public String buildRequestUrl() {
        // The fixed path, including its trailing '?', is appended to whatever host string the
        // lookup returns.
        String url = querySubHostNameFromGrs();
        url += "/calendar-sub-service/v1/carddata/simple/querybyids?";
        return url;
    }

    @Override
    protected String buildRequestParams() {
        // The body is empty when the bundle is missing, when the list key is absent, or when the
        // list is null or empty.
        if (mBundle == null) {
            return "";
        }
        JSONArray cards = new JSONArray();
        JSONObject paramsJson = new JSONObject();
        if (!mBundle.containsKey(CARD_DATA_REQUEST_LIST)) {
            Log.i(TAG, "card data request list is null");
            return "";
        }
        // Builds {"cardDataReq":[{beginTime, endTime, serviceID, parameters?, dataVer?}, ...]}.
        // Null items are skipped.
        try {
            List<CardDataReqItem> cardDataReqItemList = BundleUtils.getParcelableArrayList(mBundle,
                    CARD_DATA_REQUEST_LIST);
            if (cardDataReqItemList == null || cardDataReqItemList.size() == 0) {
                return "";
            }
            for (CardDataReqItem cardDataReqItem : cardDataReqItemList) {
                if (cardDataReqItem == null) {
                    continue;
                }
                JSONObject card = new JSONObject();
                card.put(JSON_KEY_BEGIN_TIME, cardDataReqItem.getBeginTime());
                card.put(JSON_KEY_END_TIME, cardDataReqItem.getEndTime());
                card.put(JSON_KEY_SERVICEID, cardDataReqItem.getServiceId());
                // The parameters text must itself be a JSON object. If it is not, the
                // JSONException jumps past the final put, so the body becomes "{}" and no card is
                // sent at all.
                String parameterStr = cardDataReqItem.getParameters();
                if (!TextUtils.isEmpty(parameterStr)) {
                    JSONObject parameterJson = new JSONObject(parameterStr);
                    card.put(JSON_KEY_PARAMETERS, parameterJson);
                }
                // getDataVer must not return null, because a NullPointerException here is not
                // caught. An empty list leaves the dataVer key out.
                ArrayList<String> dataVerStr = cardDataReqItem.getDataVer();
                if (dataVerStr.size() > 0) {
                    JSONArray cardVerArray = new JSONArray();
                    for (String dataVer : dataVerStr) {
                        cardVerArray.put(dataVer);
                    }
                    card.put(JSON_KEY_DATA_VER, cardVerArray);
                }
                cards.put(card);
            }
            paramsJson.put(JSON_KEY_CARD_DATA_REQ, cards);
        } catch (JSONException je) {
            Log.e(TAG, "buildRequestParams error JSONException.");
        } catch (ArrayIndexOutOfBoundsException ae) {
            Log.e(TAG, "buildRequestParams error ArrayIndexOutOfBoundsException");
        }
        // After a caught exception, paramsJson is still empty and the body sent is "{}".
        return paramsJson.toString();
    }

    @Override
    public List<SubCacheDataInfo> handleResponse(ResponseBody responseBody) {
        List<SubCacheDataInfo> responseSubEvents = null;
        if (responseBody == null) {
            Log.i(TAG, "handleResponse response == null");
            mResultCode = "-103";
            mResultMsg = "response body null";
            responseSubEvents = new ArrayList<>(0);
        } else {
            try {
                String json = responseBody.string();
                if (TextUtils.isEmpty(json)) {
                    Log.i(TAG, "handleResponse TextUtils.isEmpty(json)");
                    mResultCode = "-105";
                    mResultMsg = "json is empty";
                    responseSubEvents = new ArrayList<>(0);
                } else {
                    responseSubEvents = handleResponseJson(json);
                }
            } catch (IOException e) {
                Log.e(TAG, "handleResponse IOException");
                mResultCode = "-104";
                mResultMsg = "parse response with IO exception";
                responseSubEvents = new ArrayList<>(0);
            }
        }
        return responseSubEvents;
    }

    /**
     * The envelope must hold a "result" object whose resultCode is "000000"; then the "datas"
     * array is parsed. If "datas" is missing, the list is empty but the success code stays. Text
     * that is not JSON sets -106.
     */
    private List<SubCacheDataInfo> handleResponseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject resultJson = jsonObject.optJSONObject(JSON_KEY_RESULT);
            if (!checkResultCode(resultJson)) {
                return new ArrayList<>(0);
            }
            JSONArray responseData = jsonObject.optJSONArray(JSON_KEY_DATAS);
            if (responseData != null) {
                return handleResponseData(responseData);
            }
        } catch (JSONException e) {
            Log.e(TAG, "handleResponse error JSONException.");
            mResultCode = "-106";
            mResultMsg = "result is not json";
        }
        Log.i(TAG, "handleResponse, card data is null.");
        return new ArrayList<>(0);
    }

    /**
     * mResponseListLength counts cards, not daily entries, and the base class puts it into the
     * call report.
     */
    private List<SubCacheDataInfo> handleResponseData(JSONArray responseData) {
        ArrayList<SubCacheDataInfo> responseSubEvents = new ArrayList<>();
        int dataLen = responseData.length();
        mResponseListLength = dataLen;
        Log.i(TAG, "handleResponse---responseData.length(): " + dataLen);
        for (int i = 0; i < dataLen; i++) {
            JSONObject cardDataJson = responseData.optJSONObject(i);
            getResponseSubEvents(cardDataJson, responseSubEvents);
        }
        return responseSubEvents;
    }

    /**
     * The template is updated for every non-null card, even one with no originalData or with all
     * entries skipped. A daily entry whose data is "NoChanged" (any case) is skipped, so its
     * cached row is left untouched. Each other entry is formatted, persisted through
     * updateCacheData, and then added to the result.
     */
    private void getResponseSubEvents(JSONObject cardDataJson, ArrayList<SubCacheDataInfo> responseSubEvents) {
        if (cardDataJson != null) {
            String serviceId = cardDataJson.optString(JSON_KEY_SERVICEID);
            JSONArray originalData = cardDataJson.optJSONArray(JSON_KEY_ORIGINAL_DATA);
            JSONObject  templateJson = cardDataJson.optJSONObject(JSON_KEY_TEMPLATE);
            int cardOrder = cardDataJson.optInt(JSON_KEY_CARD_ORDER);
            notifyUpdateCardTemplate(serviceId, templateJson, cardOrder);

            if (originalData != null) {
                int origDataLen = originalData.length();
                Log.i(TAG, "handleJsonData---originalData length " + origDataLen);
                for (int j = 0; j < origDataLen; j++) {
                    JSONObject dailyDataJson = originalData.optJSONObject(j);
                    if (dailyDataJson != null) {
                        String dailyData = dailyDataJson.optString(JSON_KEY_DAILY_DATA_DATA);
                        if ("NoChanged".equalsIgnoreCase(dailyData)) {
                            Log.i(TAG, "handleJsonData---parse dailyData is " + dailyData + " continue");
                            continue;
                        }
                        SubCacheDataInfo subCacheDataInfo = new SubCacheDataInfo();
                        subCacheDataInfo.setServiceId(serviceId);
                        // relateAPP, externalLink and extensions sit at card level, so they are
                        // copied into every daily record of that card.
                        JSONObject relateAppJson = cardDataJson.optJSONObject(JSON_KEY_RELATE_APP);
                        JSONArray externalLink = cardDataJson.optJSONArray(JSON_KEY_EXTERNAL_LINK);
                        String extensions = cardDataJson.optString(JSON_KEY_EXTENSIONS);
                        String formatData = formatCardData(serviceId, dailyDataJson, relateAppJson,
                                externalLink, extensions);
                        // Empty only when formatCardData caught a JSONException. The "NoData" and
                        // "Unknown" markers are not empty, so they are cached.
                        if (TextUtils.isEmpty(formatData)) {
                            Log.e(TAG, "handleJsonData--format card data error");
                            continue;
                        }
                        String date = dailyDataJson.optString(JSON_KEY_DAILY_DATA_DATE);
                        String dataVer = dailyDataJson.optString(JSON_KEY_DAILY_DATA_DATA_VER);
                        subCacheDataInfo.setCardData(formatData);
                        subCacheDataInfo.setCardVer(dataVer);
                        updateCacheData(subCacheDataInfo, date);
                        responseSubEvents.add(subCacheDataInfo);
                    }
                }
            }
        }
    }

    /**
     * Builds a one-day card object {serviceID, originalData:[dailyDataJson], relateAPP,
     * externalLink, extensions}, so each cached row keeps the server's card shape for a single
     * day. The "NoData" and "Unknown" markers (any case) are returned as they are. org.json drops
     * a key whose value is null, so a missing relateAPP or externalLink simply leaves that key
     * out.
     */
    private String formatCardData(String serviceId, JSONObject dailyDataJson,
                                      JSONObject relateAppJson, JSONArray externalLink, String extensions) {
        String result = "";
        try {
            String data = dailyDataJson.optString(JSON_KEY_DAILY_DATA_DATA);
            if (data.equalsIgnoreCase("NoData") || data.equalsIgnoreCase("Unknown")) {
                return data;
            } else {
                JSONObject cardData = new JSONObject();
                cardData.put(JSON_KEY_SERVICEID, serviceId);

                JSONArray originDataArray = new JSONArray();
                originDataArray.put(dailyDataJson);

                cardData.put(JSON_KEY_ORIGINAL_DATA, originDataArray);
                cardData.put(JSON_KEY_RELATE_APP, relateAppJson);
                cardData.put(JSON_KEY_EXTERNAL_LINK, externalLink);
                cardData.put(JSON_KEY_EXTENSIONS, extensions);
                result = cardData.toString();
            }
        } catch (JSONException exp) {
            Log.e(TAG, "handleResponseData error format card data JSON exception");
        }
        return result;
    }

    /**
     * The server's code and message are copied into the inherited fields even on success, so the
     * call report carries them. A missing result object sets -107.
     */
    private boolean checkResultCode(JSONObject resultJson) {
        boolean isSuccess = false;
        if (resultJson == null) {
            Log.i(TAG, "handleResponse---resultJson == null");
            mResultCode = "-107";
            mResultMsg = "response without result json";
        } else {
            mResultCode = resultJson.optString(JSON_KEY_RESULT_CODE);
            mResultMsg = resultJson.optString(JSON_KEY_RESULT_MESSAGE);
            Log.i(TAG, "handleResponse---resultCode: " + mResultCode + "----resultMessage: " + mResultMsg);
            if (RESULT_CODE_SUCCESS.equals(mResultCode)) {
                isSuccess = true;
            } else {
                Log.i(TAG, "handleResponse---resultCode is not 000000");
            }
        }
        return isSuccess;
    }

    /**
     * Rows that match the service ID and Julian day are deleted first, then the new record is
     * inserted with a fresh expiry time.
     */
    private void updateCacheData(SubCacheDataInfo subCacheDataInfo, String date) {
        Log.info(TAG, "updateCacheData.");
        // A negative Julian day, meaning the date could not be used, is only logged. The record is
        // still stored with that value as its select time.
        int julianDay = TimeUtils.getJulianDay(date);
        if (julianDay < 0) {
            Log.error(TAG, "handleJsonData--select day error");
        }

        // A value outside 0..MAX_EXPIRED_DAYS falls back to DEFAULT_EXPIRED_DAYS. For example, 3
        // days gives an expiry of now + 259,200,000 ms.
        int expiredTime = ConfigurationService.getInstance().getCardDataExpiredTime(mContext);
        if (expiredTime < 0 || expiredTime > SubCacheDataInfo.MAX_EXPIRED_DAYS) {
            expiredTime = SubCacheDataInfo.DEFAULT_EXPIRED_DAYS;
        }

        SubCacheDataDbHelper.getInstance().deleteByServiceIdAndTime(mContext, subCacheDataInfo.getServiceId(),
                julianDay);

        // The int day count is multiplied by a long constant, so the product is computed in long
        // arithmetic and cannot overflow int.
        subCacheDataInfo.setExpiredTime(System.currentTimeMillis() + expiredTime * EXPIRED_TIME_DAYS_TO_MILLIS);
        subCacheDataInfo.setSelectTime(julianDay);
        SubCacheDataDbHelper.getInstance().insert(mContext, subCacheDataInfo.toContentValues());
    }

    /**
     * The template is rebuilt from the card's "template" object, which may be null, and its
     * cardOrder, which optInt makes 0 when absent. It is handed to the template manager for every
     * card in the response.
     */
    private void notifyUpdateCardTemplate(String serviceId, JSONObject templateJson,
                                          int cardOrder) {
        Log.info(TAG, "notifyUpdateCardTemplate serviceId " + serviceId + ", cardOrder: " + cardOrder);
        CardTemplateInfo cardTemplateInfo = new CardTemplateInfo();
        cardTemplateInfo.fromJsonObject(serviceId, templateJson);
        cardTemplateInfo.setCardOrder(cardOrder);
        CardTemplateManagerImpl.getInstance().updateCardTemplateInfo(mContext, cardTemplateInfo);
    }
}
