/*
 * Renders one subscription card as a FastViewInstance built from a card template plus a JSON data
 * string, and acts on the JSON messages that the card sends back. bindData stores the callbacks,
 * starts the engine if it is not yet initialized, and then calls showFastViewCard. That method
 * either reuses the instance kept in this view's tag when the template is unchanged, or destroys
 * it and builds a new one. Card messages reach dealWithCardMessageJson, which dispatches on their
 * "action" field. The fields (context, callbacks, last template and data, position, card type,
 * service ids) are shared across these paths, and destroy() clears them.
 */
package com.huawei.calendarsubscription.view.fastview;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.callback.OnCardRemoveItemCallback;
import com.huawei.calendarsubscription.callback.OnCardRenderCallback;
import com.huawei.calendarsubscription.cardcontentmanager.SubCardContentInfo;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.mycoursetable.alarm.CourseAlarmHelper;
import com.huawei.calendarsubscription.plugin.impl.PluginServiceCaller;
import com.huawei.calendarsubscription.plugin.impl.PluginUpdateHelper;
import com.huawei.calendarsubscription.report.ExposureReportHelper;
import com.huawei.calendarsubscription.report.ShowReportBean;
import com.huawei.calendarsubscription.report.SubReportHelper;
import com.huawei.calendarsubscription.report.SubscriptionReporter;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.JumpUrlUtils;
import com.huawei.calendarsubscription.utils.LocalBroadcastHelper;
import com.huawei.calendarsubscription.utils.MathUtils;
import com.huawei.calendarsubscription.utils.SubscriptionDialogUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.calendarsubscription.view.dialog.RecSubCloseDialogFragment;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.calendarsubscription.view.helper.SubCardViewLifecycleObserver;
import com.huawei.calendarsubscription.view.helper.SubServiceManager;
import com.huawei.calendarsubscription.view.helper.SubscriptionTipHelper;
import com.huawei.fastengine.fastview.FastSDKEngine;
import com.huawei.fastengine.fastview.FastView;
import com.huawei.fastengine.fastview.FastViewInstance;
import com.huawei.fastengine.fastview.ICardMessage;
import com.huawei.fastengine.fastview.RenderListener;
import com.huawei.fastengine.fastview.WidgetInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅卡片view
 */
public class SubCardView extends FastView {
    private static final String TAG = "SubCardView";

    /**
     * These action names are matched against the message's "action" field in the switch of
     * dealWithCardMessageJson.
     */
    private static final String KEY_ACTION_SUBSCRIPTION = "subscription";

    private static final String KEY_ACTION_TRANSFER_CARD_INFO = "transferCardInfo";

    private static final String KEY_ACTION_REMOVE_CARD = "removeCard";

    private static final String KEY_ACTION_CLOSE_CARD = "closeCard";

    private static final String KEY_ACTION_GET_THIRD_APP_OR_WEB = "getThirdAppOrWebPage";

    private static final String KEY_ACTION_CHECK_PLUGIN_VERSION = "checkPluginVersion";

    private static final String KEY_ACTION_GOTO_SCHEDULE = "gotoSchedule";

    private static final String KEY_ACTION_REPORT_EVENT = "reportEvent";

    private static final String KEY_ACTION_JUMP_URL = "jumpUrl";

    private static final String KEY_ACTION_GET_COLOR_ATTR = "getColorAttr";

    private static final String KEY_ACTION_GET_CARD_TYPE = "getCardType";

    private static final String KEY_ACTION_GET_SHOW_MODE = "getShowMode";

    /**
     * Keys read from messages the card sends. Each read uses optString or optInt, so a missing key
     * gives "" or 0 instead of throwing.
     */
    private static final String KEY_CARD_MESSAGE_ACTION = "action";

    private static final String KEY_CARD_MESSAGE_SERVICE_ID = "serviceID";

    private static final String KEY_CARD_MESSAGE_SERVICE_TYPE = "serviceType";

    private static final String KEY_CARD_MESSAGE_SUB_METHOD = "subMethod";

    private static final String KEY_CARD_MESSAGE_CLOSE_TYPE = "closeType";

    private static final String KEY_CARD_MESSAGE_SETTING = "setting";

    private static final String KEY_CARD_MESSAGE_REPORT_ID = "reportId";

    private static final String KEY_CARD_MESSAGE_REPORT_MESSAGE = "reportMessage";

    private static final String KEY_CARD_MESSAGE_RECOMMEND_SERVICE_ID = "recommendServiceId";

    private static final String KEY_CARD_MESSAGE_CARD_TYPE = "cardType";

    private static final String KEY_CARD_MESSAGE_COLOR_ATTR_KEY = "colorAttrKey";

    private static final String KEY_CARD_MESSAGE_CARD_DATE = "cardDate";

    private static final String KEY_CARD_MESSAGE_URL = "url";

    private static final String KEY_CARD_MESSAGE_POSITION = "position";

    /**
     * Version, API name and return-value keys of the reply object that getColorAndReturn sends
     * back to the card.
     */
    private static final String API_VERSION_CODE = "1.0";

    private static final String TO_CARD_MSG_KEY_API_NAME = "apiName";

    private static final String TO_CARD_MSG_KEY_RETURN_VALUE = "returnValue";

    private static final String TO_CARD_MSG_KEY_API_VER = "apiVer";

    private static final String KEY_CARD_SHOW_MODE = "showMode";

    /**
     * Keys read from the bound card data by setViewExposeReportData and isHorizontalType.
     */
    private static final String JSON_KEY_ORIGINAL_DATA = "originalData";

    private static final String JSON_KEY_DAILY_DATA_DATE = "date";

    private static final String JSON_KEY_SERVICEID = "serviceID";

    private static final String JSON_KEY_EXTENSIONS = "extensions";

    /**
     * Keys of each entry in the colour-attribute array that a getColorAttr message carries.
     */
    private static final String JSON_KEY_ATTR_TYPE = "attrType";

    private static final String JSON_KEY_ATTR_NAME = "attrName";

    private static final int KEY_CARD_SHOW_MODE_VALUE = 0;

    /**
     * Replaced on every bind. A newly built instance's CardRenderListener captures the value
     * current at build time.
     */
    private OnCardRenderCallback mOnCardRenderCallback;

    /**
     * Called with the bind position when the card sends removeCard.
     */
    private OnCardRemoveItemCallback mOnCardRemoveItemCallback;

    /**
     * Template of the live instance. A bind with an equal template reuses the instance instead of
     * rebuilding it.
     */
    private String mCardTemplate;

    /**
     * Last data string given to the instance. It starts empty, so the first comparison differs
     * from any non-empty data.
     */
    private String mCardData = "";

    /**
     * Context passed to the constructor. destroy() sets it to null, after which showFastViewCard
     * and the context-checking actions return early.
     */
    private Context mContext;

    /**
     * Set only from getCardType messages. It stays 0 until one arrives, and an unparseable value
     * also gives 0.
     */
    private int mCardType = 0;

    /**
     * Service ids from every getCardType message, kept in arrival order with duplicates allowed.
     * isHorizontalType searches it, and destroy() clears it.
     */
    private final ArrayList<String> serviceIdList = new ArrayList<>();

    /**
     * Mirrors the instance stored under R.id.fast_view_instance in this view's tag.
     * showFastViewCard reloads it from the tag before deciding whether to reuse it.
     */
    private FastViewInstance fastViewInstance = null;

    /**
     * Position of the latest bind. The message listener reads it when a message arrives, not when
     * the instance is built.
     */
    private int mPosition;

    /**
     * 绑定数据
     *
     * @param subCardContentInfo subCardContentInfo
     * @param position position
     * @param onCardRenderCallback onCardRenderCallback
     * @param callback callback
     */
    public void bindData(SubCardContentInfo subCardContentInfo, final int position,
            OnCardRenderCallback onCardRenderCallback, OnCardRemoveItemCallback callback) {
        // The callbacks are stored before the null check in bindData, so a null content still
        // replaces them.
        this.mOnCardRenderCallback = onCardRenderCallback;
        this.mOnCardRemoveItemCallback = callback;
        bindData(subCardContentInfo, position);
    }

    private void bindData(final SubCardContentInfo subCardContentInfo, final int position) {
        // A null content neither renders anything nor calls onCardRenderFinish.
        if (subCardContentInfo == null) {
            HwLog.info(TAG, "bindData subCardContentInfo is null");
            return;
        }
        // When the engine is not ready, rendering is deferred to the initialization callback,
        // which receives the same content and position.
        if (FastEngineHelper.isFastEngineInitialized()) {
            showFastViewCard(subCardContentInfo, position);
        } else {
            initFastEngine(subCardContentInfo, position);
        }
    }

    private void initFastEngine(final SubCardContentInfo subCardContentInfo, final int position) {
        // FastSDKEngine.initialize needs an Application. With any other context the bind ends here
        // and the card is not shown.
        Context context = Utils.getAppContext();
        if (!(context instanceof Application)) {
            return;
        }
        // A result of 0 counts as success. The engine version is then recorded and the pending
        // card is shown. Any other result is only logged, so this bind produces no card.
        FastSDKEngine.IInitCallback initCallback = initResult -> {
            if (initResult == 0) {
                int version = FastSDKEngine.getVersion(context.getApplicationContext());
                FastEngineHelper.setEngineVersion(version);

                HwLog.info(TAG, "Fast sdk init result: " + initResult + " version: " + version);
                showFastViewCard(subCardContentInfo, position);
            } else {
                HwLog.error(TAG, "Fast sdk init failed, result: " + initResult);
            }
        };
        FastSDKEngine.initialize((Application) context, initCallback);
    }

    private void showFastViewCard(final SubCardContentInfo subCardContentInfo, final int position) {
        // After destroy() this returns before touching the tag, so no render or render-finish
        // callback happens.
        if (mContext == null) {
            HwLog.error(TAG, "showFastViewCard fastView or context is null");
            return;
        }
        // The position is stored before the reuse branch, so removeCard reports the latest
        // position even when the instance is reused.
        mPosition = position;

        // The exposure tag is refreshed on every bind, on both the reuse path and the rebuild
        // path.
        setViewExposeReportData(subCardContentInfo.getCardData());

        String template = subCardContentInfo.getCardTemplate();
        // If the tag holds no instance, the field keeps whatever value it already had.
        final Object tag = getTag(R.id.fast_view_instance);
        if (tag instanceof FastViewInstance) {
            fastViewInstance = (FastViewInstance) tag;
        }

        // Reuse path. With the same template and new data, the whole data string is sent to the
        // existing instance. With the same template and the same data, nothing is sent. In both
        // cases onCardRenderFinish fires right away, because no render happens that would trigger
        // it.
        if (fastViewInstance != null && TextUtils.equals(mCardTemplate, template)) {
            HwLog.debug(TAG, "Fast view instance is exist.");
            if (!TextUtils.equals(mCardData, subCardContentInfo.getCardData())) {
                HwLog.debug(TAG, "Send new card data to instance.");
                mCardData = subCardContentInfo.getCardData();
                fastViewInstance.sendMessageToCard(subCardContentInfo.getCardData());
            }
            if (mOnCardRenderCallback != null) {
                mOnCardRenderCallback.onCardRenderFinish();
            }
            return;
        }

        // The template differs, or there is no instance yet. The old instance is destroyed before
        // it is replaced.
        if (fastViewInstance != null) {
            fastViewInstance.onDestroy();
        }

        // Both the widget id and the name are this app's package name.
        WidgetInfo widgetInfo = new WidgetInfo();
        widgetInfo.setId(mContext.getPackageName());
        widgetInfo.setName(mContext.getPackageName());
        HwLog.debug(TAG, "build fast view instance");
        // The instance is built with the application context. The render listener captures the
        // current render callback, and the inner CardMessageListener can read this view's fields,
        // such as mPosition, when messages arrive.
        fastViewInstance = FastViewInstance.builder().setContext(mContext.getApplicationContext())
            .setJSBundleLoader(new WidgetBundleLoader("", widgetInfo, template))
            .setRenderListener(new CardRenderListener(mOnCardRenderCallback))
            .registerCardMessage(new CardMessageListener())
            .setDestroySync(false)
            .build();

        // Stored in the tag so that a later bind of this view finds and reuses it.
        setTag(R.id.fast_view_instance, fastViewInstance);

        // Views left by the previous instance are removed before the new one renders into this
        // view.
        removeAllViews();

        // The data is passed with the render call. Completion is reported through
        // CardRenderListener.onRenderSuccess.
        render(fastViewInstance, subCardContentInfo.getCardData());

        // Recorded after render so the next bind can compare both template and data against this
        // one.
        mCardTemplate = template;
        mCardData = subCardContentInfo.getCardData();
    }

    /**
     * 响应生命周期
     */
    public void onPause() {
        // This method and the other three lifecycle forwarders do nothing before an instance is
        // built or after destroy().
        if (fastViewInstance != null) {
            fastViewInstance.onPause();
        }
    }

    /**
     * 响应生命周期
     */
    public void onResume() {
        if (fastViewInstance != null) {
            fastViewInstance.onResume();
        }
    }

    /**
     * 响应生命周期
     */
    public void onStop() {
        if (fastViewInstance != null) {
            fastViewInstance.onStop();
        }
    }

    /**
     * 响应生命周期
     */
    public void onStart() {
        if (fastViewInstance != null) {
            fastViewInstance.onStart();
        }
    }

    private void addLifecycleListener() {
        // Only a context that is itself a FragmentActivity gets an automatic lifecycle observer.
        // For any other context, the owner must call onPause, onResume, onStart and onStop itself.
        if (mContext == null) {
            return;
        }
        FragmentActivity activity = null;
        if (mContext instanceof FragmentActivity) {
            activity = (FragmentActivity) mContext;
        }
        if (activity == null) {
            return;
        }
        // The observer is constructed with this view.
        SubCardViewLifecycleObserver observer = new SubCardViewLifecycleObserver(this);
        Lifecycle lifecycle = activity.getLifecycle();
        if (lifecycle != null) {
            lifecycle.addObserver(observer);
        }
    }

    /**
     * 释放卡片实例及回调
     */
    public void destroy() {
        // The instance is destroyed and its field cleared. Then the id list, context and callbacks
        // are dropped. mCardTemplate and mCardData keep their values.
        HwLog.debug(TAG, "subHolder destroy");
        if (fastViewInstance != null) {
            fastViewInstance.onDestroy();
            fastViewInstance = null;
        }
        serviceIdList.clear();
        mContext = null;
        mOnCardRenderCallback = null;
        mOnCardRemoveItemCallback = null;
    }

    public SubCardView(Context context) {
        this(context, null);
    }

    public SubCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be stored before addLifecycleListener, which returns early when
        // mContext is null.
        mContext = context;
        addLifecycleListener();
    }

    /**
     * A later bind with the same template keeps this listener, and removeCard reports the position
     * of the latest bind.
     */
    class CardMessageListener implements ICardMessage {
        @Override
        public void onCardMessage(final FastViewInstance instance, final String params) {
            // Malformed JSON is logged and the message is dropped.
            try {
                JSONObject jsonObject = new JSONObject(params);
                dealWithCardMessageJson(instance, params, jsonObject, mPosition);
            } catch (JSONException e) {
                HwLog.error(TAG, "onCardMessage fail, json exception.");
            }
        }
    }

    /**
     * Example: data
     * {"serviceID":"A","originalData":[{"date":"D"}],"extensions":"{\"serviceType\":\"1\"}"}
     * records A, "1", "" and D. Invalid JSON, or a serviceType of "100", leaves the tag from the
     * previous bind in place.
     */
    private void setViewExposeReportData(String cardData) {
        try {
            String time = "";
            String serviceType = "";
            JSONObject cardDataJSONObj = new JSONObject(cardData);

            // Only the first element of originalData supplies the date. A missing or empty array
            // leaves the date empty.
            JSONArray jsonArray = cardDataJSONObj.optJSONArray(JSON_KEY_ORIGINAL_DATA);
            if (jsonArray != null) {
                JSONObject originalDataJSONObj = jsonArray.optJSONObject(0);
                if (originalDataJSONObj != null) {
                    time = originalDataJSONObj.optString(JSON_KEY_DAILY_DATA_DATE);
                }
            }

            // Extensions are read as a string and parsed a second time, so they must hold JSON
            // text. A nested object also works, because optString returns its JSON form.
            String extensions = cardDataJSONObj.optString(JSON_KEY_EXTENSIONS);
            if (!TextUtils.isEmpty(extensions)) {
                JSONObject extensionJSONObj = new JSONObject(extensions);
                serviceType = extensionJSONObj.optString(KEY_CARD_MESSAGE_SERVICE_TYPE);
            }

            String serviceId = cardDataJSONObj.optString(JSON_KEY_SERVICEID);
            // 推荐订阅卡片（serviceType 为 "100"）不在此记录曝光数据
            if (!TextUtils.equals(serviceType, "100")) {
                recordCardInfo(serviceId, serviceType, "", time);
            }
        } catch (JSONException e) {
            HwLog.error(TAG, "setViewExposeReportData JSONException");
        }
    }

    /**
     * The bean is kept in the view tag under ExposureReportHelper's key. Each call replaces the
     * previous one.
     */
    private void recordCardInfo(String serviceId, String serviceType, String contentServiceId, String cardDate) {
        ShowReportBean showReportBean = new ShowReportBean();
        showReportBean.setServiceId(serviceId);
        showReportBean.setServiceType(serviceType);
        showReportBean.setContentServiceId(contentServiceId);
        showReportBean.setCardDate(cardDate);
        setTag(ExposureReportHelper.TAG_ID_REPORT_SHOWN_KEY, showReportBean);
    }

    /**
     * Common fields are read up front. Absent keys become "", so a message with no action falls
     * through to the default branch.
     */
    private void dealWithCardMessageJson(final FastViewInstance instance, String jsonObjStr, JSONObject jsonObject,
        int position) {
        String action = jsonObject.optString(KEY_CARD_MESSAGE_ACTION);
        String serviceId = jsonObject.optString(KEY_CARD_MESSAGE_SERVICE_ID);
        String serviceType = jsonObject.optString(KEY_CARD_MESSAGE_SERVICE_TYPE);
        String recommendServiceId = jsonObject.optString(KEY_CARD_MESSAGE_RECOMMEND_SERVICE_ID);
        String cardDate = jsonObject.optString(KEY_CARD_MESSAGE_CARD_DATE);
        switch (action) {
            case KEY_ACTION_SUBSCRIPTION:
                // The handlers receive mContext, which is null after destroy(). Several of them
                // check for that and return.
                subscriptService(mContext, jsonObject);
                break;
            case KEY_ACTION_JUMP_URL:
                jumpToPage(mContext, jsonObject);
                break;
            case KEY_ACTION_CLOSE_CARD:
                closeCard(mContext, jsonObject);
                break;
            case KEY_ACTION_TRANSFER_CARD_INFO:
                recordCardInfo(serviceId, serviceType, recommendServiceId, cardDate);
                break;
            case KEY_ACTION_REMOVE_CARD:
                if (mOnCardRemoveItemCallback != null) {
                    // Uses the position passed in by the listener, which is mPosition at the time
                    // the message arrived.
                    mOnCardRemoveItemCallback.onCardRemoveItem(position);
                }
                break;
            case KEY_ACTION_CHECK_PLUGIN_VERSION:
                PluginUpdateHelper.getInstance().checkAndDownLoadNewVersion(mContext, 1, true);
                break;
            case KEY_ACTION_GOTO_SCHEDULE:
                PluginServiceCaller.getInstance().startCourseActivity(mContext, null, cardDate);
                break;
            case KEY_ACTION_REPORT_EVENT:
                // optInt yields 0 for a missing or non-numeric id, so such messages are rejected
                // along with negative ids.
                int reportId = jsonObject.optInt(KEY_CARD_MESSAGE_REPORT_ID);
                if (reportId <= 0) {
                    HwLog.error(TAG, "Wrong report id");
                    return;
                }
                String reportMessage = jsonObject.optString(KEY_CARD_MESSAGE_REPORT_MESSAGE);
                SubscriptionReporter.reportSubscribeEvents(reportId, reportMessage);
                break;
            case KEY_ACTION_GET_THIRD_APP_OR_WEB:
                // The raw message string is passed, not the parsed object.
                JumpUrlUtils.jumpToThirdAppOrPage(mContext, jsonObjStr, null);
                break;
            case KEY_ACTION_GET_COLOR_ATTR:
                JSONArray colorArray = jsonObject.optJSONArray(KEY_CARD_MESSAGE_COLOR_ATTR_KEY);
                // Receives the sending instance so the reply goes back to that instance.
                getColorAndReturn(instance, colorArray);
                break;
            case KEY_ACTION_GET_CARD_TYPE:
                String cardType = jsonObject.optString(KEY_CARD_MESSAGE_CARD_TYPE);
                // Every getCardType message appends its serviceID, whatever its cardType, and
                // duplicates accumulate. The type is parsed with fallback 0: "1" gives 1 and "abc"
                // gives 0.
                serviceIdList.add(serviceId);
                HwLog.debug(TAG, "getCardType: " + cardType);
                setItemViewCardType(MathUtils.parseInt(cardType, 0));
                break;
            default:
                HwLog.warn(TAG, "onCardMessage unknown action: " + action);
                break;
        }
    }

    /**
     * Acts only on recommended cards, which the code marks with serviceType "100". closeType 1
     * bumps a stored close counter and refreshes the list. Any other closeType, including a
     * missing one (0), shows a confirmation dialog.
     */
    private void closeCard(Context context, JSONObject jsonObject) {
        HwLog.debug(TAG, "closeCard");
        int closeType = jsonObject.optInt(KEY_CARD_MESSAGE_CLOSE_TYPE);
        String serviceId = jsonObject.optString(KEY_CARD_MESSAGE_SERVICE_ID);
        String serviceType = jsonObject.optString(KEY_CARD_MESSAGE_SERVICE_TYPE);
        String recommendServiceId = jsonObject.optString(KEY_CARD_MESSAGE_RECOMMEND_SERVICE_ID);
        String cardDate = jsonObject.optString(KEY_CARD_MESSAGE_CARD_DATE);
        // A non-empty serviceId is required even for closeType 1, although that branch does not
        // use it.
        if (context == null || TextUtils.isEmpty(serviceId)) {
            HwLog.error(TAG, "closeCard context == null || TextUtils.isEmpty(serviceId)");
            return;
        }
        if (!TextUtils.equals(serviceType, "100")) {
            HwLog.debug(TAG, "not recommend subscription service card");
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            HwLog.error(TAG, "not FragmentActivity");
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        // Checked before either branch, so a finishing activity neither updates the counter nor
        // shows the dialog.
        if (activity.isFinishing()) {
            HwLog.error(TAG, "closeCard show fail, activity is finishing.");
            return;
        }

        if (closeType == 1) {
            String currentConfig = ConfigurationService.getStringInConfigSp(context,
                "recommendCloseConfig", "");
            long currentTimeStamp = System.currentTimeMillis();
            // The stored value has the form "count-millis". For example, "3-1700000000000" becomes
            // "4-<now>", and an empty value becomes "1-<now>".
            String newConfig = String.format("%s-%s", getNewRecommendCloseTimes(currentConfig), currentTimeStamp);
            ConfigurationService.saveStringInConfigSp(context, "recommendCloseConfig", newConfig);
            // Both branches send the same local refresh broadcast once they finish their work.
            LocalBroadcastHelper.newBroadcast("huawei.calendar.subscription.cardcontentmanager.refresh.cardlist")
                .build(context)
                .send();
        } else {
            RecSubCloseDialogFragment recSubCloseDialogFragment = new RecSubCloseDialogFragment();
            recSubCloseDialogFragment.init(recommendServiceId, cardDate);
            // When the dialog invokes this listener, it cancels the subscription for serviceId and
            // then broadcasts the list refresh.
            recSubCloseDialogFragment.showCloseTipDialog(activity, v -> {
                new SubServiceManager(context).cancelSubscription(serviceId, null);
                LocalBroadcastHelper.newBroadcast("huawei.calendar.subscription.cardcontentmanager.refresh.cardlist")
                    .build(context)
                    .send();
            });
        }
    }

    /**
     * Opens the card's URL when the network is up. Every attempt is reported: recommended cards
     * ("100") report with recommendServiceId, and others report with serviceId and the message's
     * own position field, which defaults to 0.
     */
    private void jumpToPage(Context context, JSONObject jsonObject) {
        HwLog.debug(TAG, "jumpToPage");
        if (context == null) {
            return;
        }
        String serviceId = jsonObject.optString(KEY_CARD_MESSAGE_SERVICE_ID);
        String serviceType = jsonObject.optString(KEY_CARD_MESSAGE_SERVICE_TYPE);
        String recommendServiceId = jsonObject.optString(KEY_CARD_MESSAGE_RECOMMEND_SERVICE_ID);
        String cardDate = jsonObject.optString(KEY_CARD_MESSAGE_CARD_DATE);
        int position = jsonObject.optInt(KEY_CARD_MESSAGE_POSITION);
        // When offline, a toast is shown and -1 is reported in place of a jump result, and no URL
        // is tried.
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(context)) {
            HwLog.debug(TAG, "Need connect to network.");
            Toast.makeText(context, R.string.calendar_connect_network_to_use, Toast.LENGTH_SHORT).show();
            if (TextUtils.equals(serviceType, "100")) {
                SubReportHelper.getInstance().reportRecCardJump(recommendServiceId, cardDate, -1);
            } else {
                SubReportHelper.getInstance().reportSerCardJump(serviceId, cardDate, -1, position);
            }
            return;
        }
        String url = jsonObject.optString(KEY_CARD_MESSAGE_URL);

        // The code returned by checkUrlAndJump is what gets reported.
        int errorCode = JumpUrlUtils.checkUrlAndJump(context, url, "card");
        if (TextUtils.equals(serviceType, "100")) {
            SubReportHelper.getInstance().reportRecCardJump(recommendServiceId, cardDate, errorCode);
        } else {
            SubReportHelper.getInstance().reportSerCardJump(serviceId, cardDate, errorCode, position);
        }
    }

    /**
     * Reads the count before the first "-". For example, "3-1700000000000" gives "4", an
     * unparseable count restarts at "1", and an empty config gives "1".
     */
    private String getNewRecommendCloseTimes(String currentConfig) {
        if (TextUtils.isEmpty(currentConfig)) {
            return "1";
        }

        String times = currentConfig.split("-")[0];
        int closeTimes = Utils.parseInt(times, 0);
        closeTimes++;
        return String.valueOf(closeTimes);
    }

    /**
     * Runs a series of checks, each reporting its own code to reportCardSub: 1 for an empty
     * serviceId, 2 when offline, 4 when the engine version is not supported, 3 when subscribing
     * fails, and 0 on success.
     */
    private void subscriptService(final Context context, final JSONObject jsonData) {
        HwLog.debug(TAG, "subscriptService");
        // This early return is the only exit that skips reporting.
        if (context == null || jsonData == null) {
            HwLog.error(TAG, "subscriptService context == null || jsonData == null");
            return;
        }

        String serviceId = jsonData.optString(KEY_CARD_MESSAGE_SERVICE_ID);
        String cardDate = jsonData.optString(KEY_CARD_MESSAGE_CARD_DATE);
        if (TextUtils.isEmpty(serviceId)) {
            HwLog.error(TAG, "subscriptService context == null || TextUtils.isEmpty(serviceId)");
            SubReportHelper.getInstance().reportCardSub(serviceId, cardDate, 1);
            return;
        }

        if (!TrueSubscriptionUtils.isNetworkAvailableReal(context)) {
            HwLog.debug(TAG, "Need connect to network.");
            Toast.makeText(context, R.string.calendar_connect_network_to_use, Toast.LENGTH_SHORT).show();
            SubReportHelper.getInstance().reportCardSub(serviceId, cardDate, 2);
            return;
        }

        // The flag is cleared on every attempt, before the engine check runs.
        SubscriptionDialogUtils.setUpdateFastAppDialogShown(context, false);

        // A message without minPlatformVer checks against version 0.
        int minPlatformVer = jsonData.optInt("minPlatformVer", 0);
        if (!FastEngineHelper.ensureFastEngine(context, minPlatformVer)) {
            HwLog.error(TAG, "fast engine ver not support.");
            SubReportHelper.getInstance().reportCardSub(serviceId, cardDate, 4);
            return;
        }

        String settings = jsonData.optString(KEY_CARD_MESSAGE_SETTING);
        String serviceType = jsonData.optString(KEY_CARD_MESSAGE_SERVICE_TYPE);
        String subMethod = jsonData.optString(KEY_CARD_MESSAGE_SUB_METHOD);

        SubscriptionInfo subscriptionInfo = buildSubscriptionInfo(serviceId, settings, serviceType);

        SubServiceManager subServiceManager = new SubServiceManager(context);
        // On success the steps run in order: toast, optional tips, list refresh broadcast, success
        // report, and then a course alarm refresh only for the COURSE_SCHEDULE service.
        if (subServiceManager.subscriptService(subscriptionInfo, subMethod)) {
            HwLog.info(TAG, "subscript service " + serviceId + " success.");
            Toast.makeText(context, R.string.calendar_sub_subscribe_success, Toast.LENGTH_SHORT).show();
            showSubTipsInNeed(context);
            LocalBroadcastHelper.newBroadcast("huawei.calendar.subscription.cardcontentmanager.refresh.cardlist")
                .build(context)
                .send();
            SubReportHelper.getInstance().reportCardSub(serviceId, cardDate, 0);
            if ("COURSE_SCHEDULE".equals(serviceId)) {
                CourseAlarmHelper.refreshCourseAlarm(context);
            }
        } else {
            HwLog.error(TAG, "subscript service " + serviceId + " failed.");
            SubReportHelper.getInstance().reportCardSub(serviceId, cardDate, 3);
        }
    }

    private SubscriptionInfo buildSubscriptionInfo(String serviceId, String settings, String serviceType) {
        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
        subscriptionInfo.setServiceId(serviceId);
        subscriptionInfo.setSettings(settings);
        subscriptionInfo.setServiceType(serviceType);

        return subscriptionInfo;
    }

    private void showSubTipsInNeed(Context context) {
        // The tips show unless the flag has been saved as false. When it was never saved, the
        // default is true.
        boolean needShowTips = ConfigurationService.getBooleanInConfigSp(context.getApplicationContext(),
                "subscription_tips_need_show", true);
        if (!needShowTips) {
            return;
        }
        SubscriptionTipHelper.showSubscriptionTips(context, true);
    }

    /**
     * Static, so it holds no reference to the view, only the callback captured when the instance
     * was built. Only onRenderSuccess does more than log.
     */
    static class CardRenderListener implements RenderListener {
        private final OnCardRenderCallback renderCallback;

        CardRenderListener(OnCardRenderCallback onCardRenderCallback) {
            this.renderCallback = onCardRenderCallback;
        }

        @Override
        public void onViewCreated(FastViewInstance instance, View view) {
            HwLog.debug(TAG, "onViewCreated");
        }

        @Override
        public void onRenderSuccess(FastViewInstance instance) {
            HwLog.debug(TAG, "onRenderSuccess, Callback is null " + (renderCallback == null));
            // A null callback is allowed and skipped.
            if (renderCallback != null) {
                renderCallback.onCardRenderFinish();
            }
        }

        @Override
        public void onRefreshSuccess(FastViewInstance instance) {
            HwLog.debug(TAG, "onRefreshSuccess");
        }

        @Override
        public void onException(FastViewInstance instance, String errType, String errMsg) {
            HwLog.error(TAG, "onException: " + errType + " s1: " + errMsg);
        }

        @Override
        public void onRoute(FastViewInstance instance, String url) {
            HwLog.debug(TAG, "onRoute");
        }
    }

    /**
     * The parameter shadows the field, so the reply goes to the instance that asked. For example,
     * the entry {"attrName":"textColor","attrType":1} gives returnValue key "textColor-1".
     * Non-object entries and empty names are skipped. A null array still sends a reply with an
     * empty returnValue.
     */
    private void getColorAndReturn(final FastViewInstance fastViewInstance, final JSONArray attrArray) {
        if (fastViewInstance == null) {
            HwLog.error(TAG, "getColorAttr fastViewInstance is null");
            return;
        }

        if (mContext == null) {
            HwLog.error(TAG, "getColorAttr mContext is null");
            return;
        }

        try {
            JSONObject returnValue = new JSONObject();
            if (attrArray != null) {
                for (int i = 0; i < attrArray.length(); i++) {
                    JSONObject attrJsonObject = attrArray.optJSONObject(i);
                    if (attrJsonObject == null) {
                        continue;
                    }
                    int attrType = attrJsonObject.optInt(JSON_KEY_ATTR_TYPE);
                    String attrName = attrJsonObject.optString(JSON_KEY_ATTR_NAME);
                    if (!TextUtils.isEmpty(attrName)) {
                        String color = TrueSubscriptionUtils.getColorByAttr(mContext, attrType, attrName);
                        // If two entries share the same name and type, the later one overwrites
                        // the earlier.
                        returnValue.put(attrName + "-" + attrType, color);
                    }
                }
            }

            JSONObject returnJson = new JSONObject();
            // The reply always names getColorAttr as its API, so the card can match it to its
            // request.
            returnJson.put(TO_CARD_MSG_KEY_API_VER, API_VERSION_CODE);
            returnJson.put(TO_CARD_MSG_KEY_API_NAME, KEY_ACTION_GET_COLOR_ATTR);
            returnJson.put(TO_CARD_MSG_KEY_RETURN_VALUE, returnValue);
            fastViewInstance.sendMessageToCard(returnJson.toString());
        } catch (JSONException e) {
            HwLog.error(TAG, "getColorAndReturn JSONException");
        }
    }

    /**
     * Returns the last value sent by a getCardType message, or 0 before any arrives.
     */
    public int getItemViewCardType() {
        return mCardType;
    }

    private void setItemViewCardType(int type) {
        mCardType = type;
    }

    /**
     * True when the card data's serviceID matches an id that some getCardType message on this view
     * has sent, whatever cardType it carried. Null content or invalid JSON gives false. An empty
     * serviceID matches if a getCardType message arrived without one.
     */
    public boolean isHorizontalType(SubCardContentInfo subCardContentInfo) {
        if (subCardContentInfo == null) {
            HwLog.error(TAG, "isHorizontalType event is null");
            return false;
        }
        String cardData = subCardContentInfo.getCardData();
        try {
            JSONObject jsonData = new JSONObject(cardData);
            String serviceId = jsonData.optString(JSON_KEY_SERVICEID);
            HwLog.info(TAG, "isHorizontalType serviceId." + serviceId);
            for (int i = 0; i < serviceIdList.size(); i++) {
                if (serviceId.equals(serviceIdList.get(i))) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            HwLog.error(TAG, "cardData fail, json exception.");
            return false;
        }
    }

    /**
     * CardType
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CardType {
        /**
         * 默认
         */
        int DEFAULT_TYPE = 0;

        /**
         * 横滑
         */
        int HORIZONTAL_TYPE = 1;

        /**
         * 竖滑
         */
        int VERTICAL_TYPE = 2;
    }
}
