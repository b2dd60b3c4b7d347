/*
 * Assembles one analytics event and hands it to AnalyticsUtils. get(eventId) creates a Builder;
 * each setter writes one ReportConstant.Key entry into an insertion-ordered map and returns the
 * builder for chaining. build passes that map to a ReportClient, and report sends it as an
 * operational-type event. Setting the same key twice keeps the newest value at the key's first
 * position. setCardList, setCardContentList and setDeskGuideContentList all write CONTENT_LIST, so
 * whichever is called last wins.
 */
package com.huawei.calendarsubscription.report;

import com.huawei.calendarsubscription.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 上报客户端
 *
 */
public class ReportClient {
    private static final String TAG = "ReportClient";

    /**
     * This is the builder's own map object, not a copy. Setter calls made on the builder after
     * build still change what this client reports.
     */
    private final LinkedHashMap<String, String> param;

    private final String eventId;

    public ReportClient(Builder builder) {
        this.eventId = builder.mEventId;
        this.param = builder.mParam;
    }

    /**
     * 上报埋点数据
     */
    public void report() {
        // Always reports as KEY_OPERATE. If AnalyticsUtils has not been initialized, the event is
        // dropped without any error.
        AnalyticsUtils.getInstance().onEventReport(AnalyticsUtils.KEY_OPERATE, eventId, param);
    }

    /**
     * 生成builder
     *
     * @param eventId 上报事件id
     * @return builder
     */
    public static Builder get(String eventId) {
        return new ReportClient.Builder(eventId);
    }

    /**
     * 构造器
     */
    public static final class Builder {
        private final LinkedHashMap<String, String> mParam;

        private final String mEventId;

        /**
         * Starts with an empty map; keys appear in the map in the order their setters are first
         * called.
         */
        public Builder(String eventId) {
            this.mEventId = eventId;
            this.mParam = new LinkedHashMap<>();
        }

        public ReportClient build() {
            return new ReportClient(this);
        }

        public Builder setPageName(String pageName) {
            mParam.put(ReportConstant.Key.PAGE_NAME, pageName);
            return this;
        }

        public Builder setActionType(String actionType) {
            mParam.put(ReportConstant.Key.ACTION_TYPE, actionType);
            return this;
        }

        public Builder setBelongDate(String date) {
            mParam.put(ReportConstant.Key.BELONG_DATE, date);
            return this;
        }

        public Builder setModuleType(String moduleType) {
            mParam.put(ReportConstant.Key.MODULE_TYPE, moduleType);
            return this;
        }

        public Builder setServiceId(String serviceId) {
            mParam.put(ReportConstant.Key.SERVICEID, serviceId);
            return this;
        }

        public Builder setPos(String pos) {
            mParam.put(ReportConstant.Key.POS, pos);
            return this;
        }

        public Builder setContentId(String contentId) {
            mParam.put(ReportConstant.Key.CONTENT_ID, contentId);
            return this;
        }

        public Builder setText(String text) {
            mParam.put(ReportConstant.Key.TEXT, text);
            return this;
        }

        public Builder setActionId(String actionId) {
            mParam.put(ReportConstant.Key.ACTION_ID, actionId);
            return this;
        }

        public Builder setFromType(String fromType) {
            mParam.put(ReportConstant.Key.FROM_TYPE, fromType);
            return this;
        }

        public Builder setResultCode(String resultCode) {
            mParam.put(ReportConstant.Key.RESULT_CODE, resultCode);
            return this;
        }

        public Builder setContentPos(String contentPos) {
            mParam.put(ReportConstant.Key.CONTENT_POS, contentPos);
            return this;
        }

        /**
         * Stores a one-element list holding a single map with serviceid, pos and text, serialized
         * with GsonUtil.toJson. The position is stored as a decimal string, so 2 becomes "2".
         */
        public Builder setCardList(String serviceId, int position, String text) {
            List<HashMap<String, String>> cardInfoList = new ArrayList<>();
            HashMap<String, String> info = new HashMap<>();
            info.put(ReportConstant.Key.SERVICEID, serviceId);
            info.put(ReportConstant.Key.POS, String.valueOf(position));
            info.put(ReportConstant.Key.TEXT, text);
            cardInfoList.add(info);

            mParam.put(ReportConstant.Key.CONTENT_LIST, GsonUtil.toJson(cardInfoList));
            return this;
        }

        /**
         * The caller passes content that is already serialized; it is stored as is under the same
         * key the other list setters use.
         */
        public Builder setCardContentList(String content) {
            mParam.put(ReportConstant.Key.CONTENT_LIST, content);
            return this;
        }

        /**
         * Always writes the same single entry: the show action type, the popup module type and the
         * to_desk_guide content id.
         */
        public Builder setDeskGuideContentList() {
            List<HashMap<String, String>> contentList = new ArrayList<>();
            HashMap<String, String> info = new HashMap<>();
            info.put(ReportConstant.Key.ACTION_TYPE, ReportConstant.Action.SHOW);
            info.put(ReportConstant.Key.MODULE_TYPE, ReportConstant.Action.POPUP);
            info.put(ReportConstant.Key.CONTENT_ID, ReportConstant.Action.TO_DESK_GUIDE);
            contentList.add(info);

            mParam.put(ReportConstant.Key.CONTENT_LIST, GsonUtil.toJson(contentList));
            return this;
        }
    }
}
