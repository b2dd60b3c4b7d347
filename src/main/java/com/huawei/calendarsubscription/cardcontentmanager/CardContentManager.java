/*
 * Keeps, for one selected day, each subscribed service's card template and cached card data in
 * memory, and turns them into a sorted list of card contents for a listener. Data comes in two
 * ways: background tasks that read the subscription, template and cache databases, and three local
 * broadcast receivers that report template downloads, card data downloads and refresh requests.
 * Most receiver work is posted to a handler before it touches the shared maps. Template loads,
 * card data loads and download results end in tryShowCardContentList, which joins the maps per
 * subscribed service and reports cards through onResult, or onStart when none remain.
 * registerReceivers must run before any broadcast is heard, and unregisterReceivers clears the
 * maps, the selected day and the listener.
 */
package com.huawei.calendarsubscription.cardcontentmanager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.calendarsubscription.CalendarSubscriptionModule;
import com.huawei.calendarsubscription.cardtemplate.CardTemplateManager;
import com.huawei.calendarsubscription.db.CardTemplateDbHelper;
import com.huawei.calendarsubscription.db.SubCacheDataDbHelper;
import com.huawei.calendarsubscription.db.SubscriptionInfoDbHelper;
import com.huawei.calendarsubscription.helper.CardOrderHelper;
import com.huawei.calendarsubscription.helper.MobileInfoHelper;
import com.huawei.calendarsubscription.model.BaseModel;
import com.huawei.calendarsubscription.model.CardTemplateInfo;
import com.huawei.calendarsubscription.model.SubCacheDataInfo;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.mycoursetable.CourseTimeTableUtils;
import com.huawei.calendarsubscription.plugin.impl.PluginServiceCaller;
import com.huawei.calendarsubscription.plugin.impl.PluginUpdateHelper;
import com.huawei.calendarsubscription.presenter.SubCardDataListPresenter;
import com.huawei.calendarsubscription.presenter.task.DataAsyncTask;
import com.huawei.calendarsubscription.utils.CustTime;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.secure.android.common.intent.IntentUtils;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Manager for calendar subscription card content.
 */
public class CardContentManager extends BaseModel {
    private static final String LOG_TAG = "c";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile CardContentManager instance = null;

    /**
     * Holds the application context so the long-lived singleton keeps no shorter-lived context
     * alive; the constructor converts whatever it is given.
     */
    private final Context context;

    /**
     * Non-null exactly while registered. registerReceivers and unregisterReceivers use null as the
     * "not registered" flag for all three receiver fields, so repeated calls never register a
     * receiver twice.
     */
    private TemplateStatusReceiver templateReceiver = null;

    private CardCacheDataReceiver cardCacheReceiver = null;

    private RefreshReceiver refreshReceiver = null;

    /**
     * Set on every loadSubCardContent call and cleared by unregisterReceivers; while null,
     * showCardList and showNoCardList return without reporting anything.
     */
    private SubCardCallbacks.CardContentListener callback;

    /**
     * Julian day whose cache rows cacheDataMap holds. Reset to 0 on unregister, so the next load
     * with any other day clears the map.
     */
    private int selectDay = 0;

    /**
     * Service id to the cache row for selectDay. Concurrent maps are used because the background
     * tasks and the handler-posted code both read and write them.
     */
    private final Map<String, SubCacheDataInfo> cacheDataMap = new ConcurrentHashMap<>(10);

    /**
     * Service id to the template info last accepted from the database. isCardTemplateInfoSame
     * compares against it to decide whether the template file must be read again.
     */
    private final Map<String, CardTemplateInfo> templateInfoMap = new ConcurrentHashMap<>(10);

    /**
     * Service id to the template file text that is copied into each card built for that service.
     */
    private final Map<String, String> templateContentMap = new ConcurrentHashMap<>(10);

    /**
     * Created during construction, so it runs posted work on the looper of the thread that first
     * called getInstance; download results and refreshes are posted here before the maps are
     * changed.
     */
    private final Handler handler = new Handler();

    private CardContentManager(Context context) {
        this.context = context.getApplicationContext();
        HwLog.info(LOG_TAG, "Construct sub card content success");
    }

    /**
     * Only the first caller's context is used; contexts passed in later calls are ignored once the
     * instance exists.
     */
    public static CardContentManager getInstance(Context context) {
        if (null == instance) {
            synchronized (CardContentManager.class) {
                if (null == instance) {
                    instance = new CardContentManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Register receivers
     *
     */
    public void registerReceivers() {
        HwLog.info(LOG_TAG, "Register local broadcastManager.");

        // Each receiver is created and registered only when its field is null, so a second call
        // leaves the existing registrations in place.
        if (templateReceiver == null) {
            templateReceiver = new TemplateStatusReceiver();
            IntentFilter filter = new IntentFilter();
            // This action string must match the check in TemplateStatusReceiver, which drops any
            // other action.
            filter.addAction("huawei.calendar.subscription.template.download.status");
            LocalBroadcastManager.getInstance(context).registerReceiver(templateReceiver, filter);
        }

        if (cardCacheReceiver == null) {
            cardCacheReceiver = new CardCacheDataReceiver();
            IntentFilter filter = new IntentFilter();
            // This action string must match the check in CardCacheDataReceiver.
            filter.addAction("huawei.calendar.subscription.card.data.download.status");
            LocalBroadcastManager.getInstance(context).registerReceiver(cardCacheReceiver, filter);
        }

        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("huawei.calendar.subscription.cardcontentmanager.refresh.cardlist");
            // One receiver listens for both refresh actions and tells them apart by comparing the
            // intent action.
            filter.addAction("huawei.calendar.subscription.cardcontentmanager.refresh.templatemap");
            LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, filter);
        }
    }

    /**
     * Unregister receivers and clear data.
     *
     */
    public void unregisterReceivers() {
        HwLog.info(LOG_TAG, "Unregister local broadcastManager.");

        // Each receiver is unregistered and its field set back to null, so a later
        // registerReceivers call registers it again.
        if (templateReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(templateReceiver);
            templateReceiver = null;
        }

        if (cardCacheReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(cardCacheReceiver);
            cardCacheReceiver = null;
        }

        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }

        // Clearing the maps makes the next load read templates and cache rows from the database
        // again. Clearing the callback keeps late task results from reaching the old listener.
        cacheDataMap.clear();
        templateContentMap.clear();
        templateInfoMap.clear();
        selectDay = 0;
        callback = null;
    }

    /**
     * Load all subscription template file.
     *
     */
    public void loadCardTemplatesInBackground() {
        // On unsupported devices no task starts and the listener is not called. loadSubCardContent
        // differs here and reports an empty list.
        if (!CalendarSubscriptionModule.isSubscriptionSupported(context)) {
            HwLog.info(LOG_TAG, "This device is not support subscript service");
            return;
        }
        HwLog.info(LOG_TAG, "Load card template background");
        DataAsyncTask loadTemplateTask = new DataAsyncTask<>();
        loadTemplateTask.setTaskListener(new DataAsyncTask.TaskListenerAdapter() {
            @Override
            public Object doInBackground(Bundle args) {
                return loadAllCardTemplates(args);
            }

            @Override
            public void result(Object object) {
                onLoadTemplatesFinished((Boolean) object);
            }

            // Reads the template of every subscribed service into the maps. It returns false only
            // when there are no subscriptions, and the result is only logged:
            // tryShowCardContentList runs in either case.
            public Boolean loadAllCardTemplates(Bundle args) {
                List<SubscriptionInfo> serviceInfoList = SubscriptionInfoDbHelper.getInstance().queryAll(context);
                if (serviceInfoList == null || serviceInfoList.size() == 0) {
                    return false;
                } else {
                    for (SubscriptionInfo info : serviceInfoList) {
                        updateCurrentCardTemplate(info.getServiceId());
                    }
                }
                return true;
            }

            public void onLoadTemplatesFinished(Boolean isUpdate) {
                HwLog.info(LOG_TAG, "Load card template finish, isUpdate " + isUpdate);
                tryShowCardContentList();
            }
        });

        // The bundle is empty; neither listener here reads its args.
        Bundle para = new Bundle();
        loadTemplateTask.executeOnExecutor(DataAsyncTask.DEFAULT_EXECUTOR, new Bundle[] {para});
    }

    /**
     * Work is posted to the handler. The list is shown again only when updateCurrentCardTemplate
     * stored new template content, so an unchanged template causes no redraw.
     */
    private void onTemplateDownloadSuccess(String serviceId) {
        HwLog.info(LOG_TAG, "receiveTemplateDownloadSuccess serviceId: " + serviceId);
        handler.post(() -> {
            if (updateCurrentCardTemplate(serviceId)) {
                HwLog.info(LOG_TAG, "receiveTemplateDownloadSuccess tryShowCardContentList");
                tryShowCardContentList();
            }
        });
    }

    /**
     * Uses only the first template row for the service. If that row equals the stored info, it
     * returns false without reading the file. If there is no row at all, the info check is skipped
     * and the file is still read, so content can be stored while templateInfoMap has no entry.
     */
    private boolean updateCurrentCardTemplate(String serviceId) {
        HwLog.info(LOG_TAG, "updateCurrentCardTemplate serviceId: " + serviceId);
        List<CardTemplateInfo> templateInfoList =
                CardTemplateDbHelper.getInstance().queryByServiceId(context, serviceId);

        if (templateInfoList != null && templateInfoList.size() > 0) {
            if (!updateCurrentTemplateInfo(templateInfoList.get(0))) {
                HwLog.info(LOG_TAG, "Card Template Info no change");
                return false;
            }
        }

        String templateContent = CardTemplateManager.getInstance().getCardTemplateFile(context, serviceId);
        // Returns true only when non-empty template content was stored for the service. Info whose
        // file could not be read is not kept, so the next call reads the file again.
        if (TextUtils.isEmpty(templateContent)) {
            HwLog.info(LOG_TAG, "Load service " + serviceId + " card template file fail.");
            templateInfoMap.remove(serviceId);
            return false;
        }
        HwLog.info(LOG_TAG, "Load service " + serviceId + " card template file to current card content list.");
        templateContentMap.put(serviceId, templateContent);
        return true;
    }

    /**
     * Stores the info and returns true when the service has no entry yet or the stored one
     * differs. It returns false, leaving the map untouched, when isCardTemplateInfoSame says the
     * two match.
     */
    private boolean updateCurrentTemplateInfo(CardTemplateInfo info) {
        HwLog.info(LOG_TAG, "updateCurrentTemplateInfo");
        String serviceId = info.getServiceId();
        CardTemplateInfo oldTemplateInfo = templateInfoMap.get(serviceId);
        if (oldTemplateInfo == null) {
            HwLog.info(LOG_TAG, "Add service " + serviceId + " card template info to current card content list.");
            templateInfoMap.put(serviceId, info);
            return true;
        } else {
            boolean isTemplateSame = isCardTemplateInfoSame(oldTemplateInfo, info);
            if (!isTemplateSame) {
                HwLog.info(LOG_TAG, "Update service " + serviceId + " card template info to current card content list.");
                templateInfoMap.put(serviceId, info);
                return true;
            } else {
                HwLog.info(LOG_TAG, "Update service " + serviceId + " card template, but nothing changed.");
                return false;
            }
        }
    }

    /**
     * Old info with an empty template id, version, file path or signature never counts as the
     * same, so it is always replaced. Otherwise signature, card order, template id, version and
     * file path must all match. Example: equal signatures but card order 3 against 5 give false,
     * so the new info is stored and the file is read again.
     */
    private boolean isCardTemplateInfoSame(
            CardTemplateInfo oldTemplateInfo,
            CardTemplateInfo newTemplateInfo
    ) {
        HwLog.info(LOG_TAG, "isCardTemplateInfoSame");
        if (TextUtils.isEmpty(oldTemplateInfo.getTemplateId())
                || TextUtils.isEmpty(oldTemplateInfo.getVersion())
                || TextUtils.isEmpty(oldTemplateInfo.getFilePath())) {
            return false;
        }
        if (TextUtils.isEmpty(oldTemplateInfo.getSignature())
                || !oldTemplateInfo.getSignature().equals(newTemplateInfo.getSignature())) {
            HwLog.info(LOG_TAG, "isCardTemplateInfoSame template signature not same");
            return false;
        }
        if (oldTemplateInfo.getCardOrder() != newTemplateInfo.getCardOrder()) {
            HwLog.info(LOG_TAG, "isCardTemplateInfoSame template card order not same");
            return false;
        }
        return oldTemplateInfo.getTemplateId().equals(newTemplateInfo.getTemplateId())
                && oldTemplateInfo.getVersion().equals(newTemplateInfo.getVersion())
                && oldTemplateInfo.getFilePath().equals(newTemplateInfo.getFilePath());
    }

    /**
     * Only logs; the maps are left as they are, so a previously loaded template stays in use.
     */
    private void onTemplateDownloadFail(String serviceId) {
        HwLog.info(LOG_TAG, "Download card template fail, service id: " + serviceId);
    }

    /**
     * Removes both the info and the content. No redraw is triggered here, but the next
     * tryShowCardContentList finds no info and tries updateCurrentCardTemplate again.
     */
    private void onTemplateInvalid(String serviceId) {
        HwLog.info(LOG_TAG, "receiveTemplateInvalid");
        if (serviceId != null && !serviceId.isEmpty()) {
            templateInfoMap.remove(serviceId);
            templateContentMap.remove(serviceId);
        }
    }

    /**
     * Load sub card content.
     *
     * @param selectedDay julian day of the selected day
     * @param todayDay julian day of today
     * @param callback callback for card contents
     */
    public void loadSubCardContent(int selectedDay, int todayDay, SubCardCallbacks.CardContentListener callback) {
        // The CustTime is built only to log the selected day as year, month and day.
        CustTime time = new CustTime();
        time.setJulianDay(selectedDay);
        HwLog.info(
                LOG_TAG,
                "Load sub card content, select day: "
                        + time.getYear() + "\\" + (time.getMonth() + 1) + "\\" + time.getMonthDay());
        this.callback = callback;
        // The cache is cleared only when the day changes. Reloading the same day keeps the entries
        // so loadCacheDataAndUpdate can compare new rows against them.
        if (selectDay != selectedDay) {
            selectDay = selectedDay;
            cacheDataMap.clear();
            HwLog.info(LOG_TAG, "Set select day to " + selectDay + ", clear cache data list.");
        }

        // Unlike loadCardTemplatesInBackground, this path reports an empty list through
        // showNoCardList, which calls onStart on the listener.
        if (!CalendarSubscriptionModule.isSubscriptionSupported(context)) {
            HwLog.info(LOG_TAG, "This device is not support subscript service");
            showNoCardList();
            return;
        }

        clearTask();
        DataAsyncTask loadCardContentTask = new DataAsyncTask<>(this);
        loadCardContentTask.setTaskListener(new DataAsyncTask.TaskListenerAdapter() {
            @Override
            public Object doInBackground(Bundle args) {
                return loadCacheDataInBackground(args);
            }

            @Override
            public void result(Object object) {
                onLoadCacheDataFinished((Boolean) object);
            }

            // Returns false when there are no subscriptions. The result only reaches a log line,
            // and tryShowCardContentList runs either way; with no subscriptions it reports an
            // empty list.
            public Boolean loadCacheDataInBackground(Bundle args) {
                List<SubscriptionInfo> serviceInfoList = SubscriptionInfoDbHelper.getInstance().queryAll(context);
                if (serviceInfoList == null || serviceInfoList.size() == 0) {
                    return false;
                } else {
                    loadCacheDataAndUpdate(serviceInfoList, todayDay);
                    return true;
                }
            }

            public void onLoadCacheDataFinished(Boolean isUpdate) {
                HwLog.info(LOG_TAG, "loadSubCardContent result");
                tryShowCardContentList();
            }
        });

        // The empty bundle is not read; todayDay reaches the background code through the lambda
        // capture instead.
        Bundle para = new Bundle();
        loadCardContentTask.executeOnExecutor(DataAsyncTask.DEFAULT_EXECUTOR, new Bundle[] {para});
    }

    /**
     * Runs directly on the thread that delivered the broadcast, not through the handler. It only
     * refreshes the template maps and shows nothing; null subscription entries are skipped.
     */
    private void refreshTemplateMap() {
        List<SubscriptionInfo> serviceInfoList = SubscriptionInfoDbHelper.getInstance().queryAll(context);
        if (serviceInfoList == null || serviceInfoList.size() == 0) {
            return;
        } else {
            for (int index = 0; index < serviceInfoList.size(); index++) {
                SubscriptionInfo subInfo = serviceInfoList.get(index);
                if (subInfo != null) {
                    updateCurrentCardTemplate(subInfo.getServiceId());
                }
            }
        }
    }

    /**
     * For each service it reads the cache row for selectDay alone, with the same day as both
     * bounds, and adds or replaces the map entry when the card data text differs. A download is
     * requested if any service has no row, has the "Unknown" marker, or the selected day is before
     * today. Example: selectDay 2460000 and todayDay 2460005 always request a download, even when
     * every service is cached.
     */
    private void loadCacheDataAndUpdate(List<SubscriptionInfo> serviceInfoList, int todayDay) {
        boolean isNeedUpdate = false;
        for (SubscriptionInfo subInfo : serviceInfoList) {
            String serviceId = subInfo.getServiceId();
            List<SubCacheDataInfo> cardDataList = SubCacheDataDbHelper.getInstance()
                    .querySubCacheDataByIdAndTime(
                            context, serviceId, selectDay, selectDay);
            if (cardDataList == null || cardDataList.size() == 0) {
                HwLog.info(LOG_TAG, "query no data for select day " + selectDay);
                isNeedUpdate = true;
                // Skips the map update for this service, so an entry already in cacheDataMap for
                // it is kept.
                continue;
            }
            SubCacheDataInfo cacheData = cardDataList.get(0);
            if (cacheData.getCardData().equals("Unknown")) {
                HwLog.info(LOG_TAG, "card data is unknown for select day " + selectDay);
                isNeedUpdate = true;
            }
            // A past day is fetched again even when its cached data is already in the map.
            if (selectDay < todayDay) {
                HwLog.info(LOG_TAG, "past day, select day: " + selectDay + ", today: " + todayDay);
                isNeedUpdate = true;
            }
            SubCacheDataInfo subCacheData = cacheDataMap.get(serviceId);
            if (subCacheData != null) {
                if (!subCacheData.getCardData().equals(cacheData.getCardData())) {
                    cacheDataMap.put(serviceId, cacheData);
                    HwLog.info(LOG_TAG, "Update service " + serviceId + " cache data to current card content list.");
                }
            } else {
                cacheDataMap.put(serviceId, cacheData);
                HwLog.info(LOG_TAG, "Add service " + serviceId + " cache data to current card content list.");
            }
        }

        HwLog.info(LOG_TAG, "loadCacheDataAndUpdate isNeedUpdate: " + isNeedUpdate + ".");
        // A single download covers the whole service list, including services whose cache was
        // fine, and only when the network check passes.
        if (isNeedUpdate && TrueSubscriptionUtils.isNetworkAvailableReal(context)) {
            SubCardDataListPresenter downloader = new SubCardDataListPresenter(context);
            downloader.loadCardData(serviceInfoList, selectDay, selectDay);
        }
    }

    /**
     * An empty id list is dropped before posting. Otherwise each id is re-read from the database
     * on the handler, and the list is shown again only if at least one entry was added or changed.
     */
    private void onCardCacheDataDownloadSuccess(ArrayList<String> serviceIdList) {
        HwLog.info(LOG_TAG, "receiveCardCacheDataDownloadSuccess");
        if (serviceIdList == null || serviceIdList.size() == 0) {
            HwLog.warn(LOG_TAG, "download card cache data success, but no data");
            return;
        }
        handler.post(() -> {
            boolean isUpdated = false;
            for (String serviceId : serviceIdList) {
                HwLog.info(LOG_TAG, "receive download data success, update service " + serviceId + " data");
                if (updateCurrentCacheData(serviceId)) {
                    isUpdated = true;
                    HwLog.info(LOG_TAG, "receive download data success, service " + serviceId + " data updated!");
                }
            }
            if (isUpdated) {
                HwLog.info(LOG_TAG, "receiveCardCacheDataDownloadSuccess isUpdated");
                tryShowCardContentList();
            }
        });
    }

    /**
     * Returns true only when the map gained an entry or an entry's card data text changed. A
     * missing, null or other-day row leaves the map untouched and returns false.
     */
    private boolean updateCurrentCacheData(String serviceId) {
        List<SubCacheDataInfo> cardDataList = SubCacheDataDbHelper.getInstance()
                .querySubCacheDataByIdAndTime(
                        context, serviceId, selectDay, selectDay);
        boolean isUpdated = false;
        if (cardDataList == null || cardDataList.size() == 0) {
            HwLog.info(LOG_TAG, "query no data for select day " + selectDay);
            return isUpdated;
        }

        SubCacheDataInfo cacheData = cardDataList.get(0);
        if (cacheData == null) {
            HwLog.info(LOG_TAG, "updateCurrentCacheData subCacheData is null for select day " + selectDay);
            return isUpdated;
        }
        // This runs later on the handler, so the selected day may have changed since the
        // broadcast's range check; a row for another day is ignored.
        if (selectDay != cacheData.getSelectTime()) {
            HwLog.info(LOG_TAG, "Ignore update cache data, current julian day "
                    + selectDay + " select day " + cacheData.getSelectTime());
            return isUpdated;
        }
        SubCacheDataInfo subCacheData = cacheDataMap.get(serviceId);
        if (subCacheData != null) {
            if (!subCacheData.getCardData().equals(cacheData.getCardData())) {
                cacheDataMap.put(serviceId, cacheData);
                isUpdated = true;
                HwLog.info(LOG_TAG, "Update service " + serviceId + " cache data to current card content list.");
            } else {
                HwLog.info(LOG_TAG, "old cache data equals new card data");
            }
        } else {
            cacheDataMap.put(serviceId, cacheData);
            isUpdated = true;
            HwLog.info(LOG_TAG,
                    "updateCurrentCacheData add service " + serviceId + " cache data to current card content list.");
        }

        return isUpdated;
    }

    /**
     * Only logs; the cached data and the shown list stay as they are.
     */
    private void onCardDataDownloadFail() {
        HwLog.info(LOG_TAG, "Download card data fail");
    }

    /**
     * Walks the subscriptions in database order. It skips services with no cache data, with
     * "NoData" or "Unknown" (in any letter case), or with no template info, and also drops cards
     * that applyRecommendCloseConfig empties. The rest are sorted by card order; ArrayList.sort is
     * stable, so services with equal order keep database order. If none remain, the listener gets
     * onStart instead of onResult.
     */
    private void tryShowCardContentList() {
        List<SubscriptionInfo> serviceInfoList = SubscriptionInfoDbHelper.getInstance().queryAll(context);
        if (serviceInfoList == null || serviceInfoList.size() == 0) {
            HwLog.info(LOG_TAG, "tryShowCardContentList no list to show");
            showNoCardList();
            return;
        }
        ArrayList<SubCardContentInfo> subCardContentInfoArrayList = new ArrayList<>();
        for (SubscriptionInfo serviceInfo : serviceInfoList) {
            String serviceId = serviceInfo.getServiceId();
            SubCacheDataInfo cacheData = cacheDataMap.get(serviceId);
            if (cacheData == null || cacheData.getCardData() == null) {
                HwLog.info(LOG_TAG, "No card data for service " + serviceId);
                continue;
            }
            if ("NoData".equalsIgnoreCase(cacheData.getCardData()) ||
                    "Unknown".equalsIgnoreCase(cacheData.getCardData())) {
                HwLog.info(LOG_TAG, "Card data is NODATA/UNKNOWN for service " + serviceId);
                continue;
            }
            CardTemplateInfo templateInfo = templateInfoMap.get(serviceId);
            if (templateInfo == null || templateInfo.getFilePath() == null) {
                // When the info is missing or has no file path, one synchronous reload is tried
                // before the service is skipped.
                if (!updateCurrentCardTemplate(serviceId)) {
                    HwLog.info(LOG_TAG, "No card template info for service " + serviceId);
                    continue;
                }
                templateInfo = templateInfoMap.get(serviceId);
            }
            if (templateInfoMap.get(serviceId) == null) {
                HwLog.info(LOG_TAG, "No card template file for service " + serviceId);
                continue;
            }
            // This may return an empty string to hide the card, and then the card is skipped.
            String cardData = applyRecommendCloseConfig(serviceInfo.getServiceType(), cacheData.getCardData());
            if (!TextUtils.isEmpty(cardData)) {
                SubCardContentInfo subCardContentInfo = new SubCardContentInfo();
                // The order comes from CardOrderHelper, given the template's card order and the
                // service type; it is what the final sort uses.
                subCardContentInfo.setCardOrder(getServiceCardOrder(serviceId, serviceInfo.getServiceType()));
                subCardContentInfo.setCardTemplate(templateContentMap.get(serviceId));
                subCardContentInfo.setMinEngineVersion(getMinPlatformVersion(templateInfo));
                // The course card is dropped unless the plugin is loaded; if it is, its data is
                // rewritten by CourseTimeTableUtils before version info is added.
                if (serviceId.equals("COURSE_SCHEDULE")) {
                    if (!PluginUpdateHelper.getInstance().isLoadPlugin(context)) {
                        continue;
                    }
                    cardData = CourseTimeTableUtils.parseAndSetData(context, cardData);
                }
                // Version fields are added last, so they also appear in the rewritten course data.
                subCardContentInfo.setCardData(addVersionInfo(cardData));
                subCardContentInfoArrayList.add(subCardContentInfo);
                HwLog.info(LOG_TAG, "Add card content, service id " + serviceId);
            }
        }

        if (subCardContentInfoArrayList.size() > 0) {
            subCardContentInfoArrayList.sort(Comparator.comparingInt(SubCardContentInfo::getCardOrder));
            showCardList(subCardContentInfoArrayList);
        } else {
            showNoCardList();
        }
    }

    /**
     * Adds the plugin version, the app version code and name, and the plugin-loaded flag to the
     * card JSON. If the data is not a JSON object, it returns the input unchanged.
     */
    private String addVersionInfo(String cardData) {
        try {
            JSONObject cardDataAndType = new JSONObject(cardData);
            cardDataAndType.put("pluginVersion",
                    PluginServiceCaller.getInstance().getPluginVersion());
            cardDataAndType.put("appVersionCode", MobileInfoHelper.getVersionCode());
            cardDataAndType.put("appVersionName", MobileInfoHelper.getVersionName());
            cardDataAndType.put("isLoadPlugin",
                    PluginUpdateHelper.getInstance().isLoadPlugin(context));
            return cardDataAndType.toString();
        } catch (JSONException e) {
            HwLog.error(LOG_TAG, "addVersionInfo fail, json exception.");
        }
        return cardData;
    }

    /**
     * Only service type "100" is changed. The stored config is "count-timestamp": with count 1 the
     * display window ends daysForDisplay[0] days after the timestamp, with more it ends after
     * daysForDisplay[1] days. Inside the window the first card gets closeType 1 and sets the shown
     * count to 1; later calls return "" and hide the card. Past the window the count is reset to 0
     * and closeType is 0.
     */
    private String applyRecommendCloseConfig(String serviceType, String cardData) {
        try {
            if (TextUtils.equals(serviceType, "100")) {
                JSONObject cardDataAndType = new JSONObject(cardData);
                String recommendClosedInfo = ConfigurationService.getStringInConfigSp(
                        context, "recommendCloseConfig", "");

                // An empty config, a config without "-" or a count of 0 returns the re-serialized
                // data with no closeType field.
                if (TextUtils.isEmpty(recommendClosedInfo)) {
                    return cardDataAndType.toString();
                }
                String[] splitClosedInfo = recommendClosedInfo.split("-");
                if (splitClosedInfo == null || splitClosedInfo.length < 2) {
                    return cardDataAndType.toString();
                }
                int times = Utils.parseInt(splitClosedInfo[0], 0);
                if (times == 0) {
                    return cardDataAndType.toString();
                }
                long originTime = Utils.stringToLong(splitClosedInfo[1]);
                int[] daysForDisplay = ConfigurationService.getInstance().getRecommendDisplayTime(context);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(originTime));
                // Example: count 1, daysForDisplay[0] of 7 and timestamp T give showTime T plus 7
                // days. At T plus 2 days the card is shown once with closeType 1, at T plus 3 days
                // it is hidden, and at T plus 8 days the count resets.
                if (times == 1) {
                    calendar.add(Calendar.DATE, daysForDisplay[0]);
                } else if (times > 1) {
                    calendar.add(Calendar.DATE, daysForDisplay[1]);
                }

                long showTime = calendar.getTime().getTime();
                boolean isinterval = System.currentTimeMillis() < showTime;
                int closeType = 0;

                if (isinterval) {
                    int showCloseCardCount = ConfigurationService.getIntInConfigSp(
                            context, "recommendCloseShowCount", 0);
                    if (showCloseCardCount > 0) {
                        return "";
                    }
                    closeType = 1;
                    showCloseCardCount++;
                    ConfigurationService.saveIntInConfigSp(
                            context, "recommendCloseShowCount", showCloseCardCount);
                } else {
                    ConfigurationService.saveIntInConfigSp(
                            context, "recommendCloseShowCount", 0);
                }
                cardDataAndType.put("closeType", closeType);
                cardData = cardDataAndType.toString();
            }
        } catch (JSONException e) {
            HwLog.error(LOG_TAG, "getCardDataAndType fail, json exception.");
        }
        return cardData;
    }

    /**
     * Reads the card order from templateInfoMap, so it depends on tryShowCardContentList having
     * already checked that the service has an entry.
     */
    private int getServiceCardOrder(String serviceId, String serviceType) {
        int templateCardOrder = templateInfoMap.get(serviceId).getCardOrder();
        return CardOrderHelper.getInstance()
                .getCardOrder(context, serviceId, templateCardOrder, serviceType);
    }

    private void showCardList(ArrayList<SubCardContentInfo> cardContentInfoList) {
        HwLog.info(LOG_TAG, "show card list");
        if (callback == null) {
            return;
        }
        callback.onResult(cardContentInfoList);
    }

    /**
     * An empty result is reported through the listener's onStart.
     */
    private void showNoCardList() {
        HwLog.info(LOG_TAG, "show no card list");
        if (callback == null) {
            return;
        }
        callback.onStart();
    }

    /**
     * Returns 0 when the info or its version string is missing, and also when Utils.parseInt falls
     * back to its default of 0.
     */
    private int getMinPlatformVersion(CardTemplateInfo info) {
        if (info == null || TextUtils.isEmpty(info.getMinPlatformVer())) {
            HwLog.error(LOG_TAG, "get min platform version fail, info is null.");
            return 0;
        }

        return Utils.parseInt(info.getMinPlatformVer(), 0);
    }

    /**
     * Does nothing until a listener has been set by loadSubCardContent; otherwise the reload runs
     * later on the handler.
     */
    private void reloadSubCardContent() {
        HwLog.info(LOG_TAG, "reloadSubCardContent");
        if (callback == null) {
            HwLog.info(LOG_TAG, "call back is null");
            return;
        }
        handler.post(() -> updateAllCardData());
    }

    /**
     * Reloads template and cache data for every subscribed service and then always shows the list,
     * whatever the update results were. With no subscriptions it reports an empty list.
     */
    private void updateAllCardData() {
        List<SubscriptionInfo> serviceInfoList = SubscriptionInfoDbHelper.getInstance().queryAll(context);
        if (serviceInfoList == null || serviceInfoList.size() == 0) {
            showNoCardList();
            return;
        }
        HwLog.info(LOG_TAG, "update card data");
        for (SubscriptionInfo serviceInfo : serviceInfoList) {
            HwLog.info(LOG_TAG, "update service " + serviceInfo.getServiceId());
            updateCurrentCardTemplate(serviceInfo.getServiceId());
            updateCurrentCacheData(serviceInfo.getServiceId());
        }
        HwLog.info(LOG_TAG, "reloadSubCardContent isUpdated");
        tryShowCardContentList();
    }

    /**
     * The card-list action triggers a full reload through the handler. The template-map action
     * only refreshes templates, at once, without showing anything.
     */
    class RefreshReceiver extends SafeBroadcastReceiver {

        private RefreshReceiver() {}

        @Override
        public void onReceiveMsg(Context context, Intent intent) {
            if (context == null || intent == null) {
                HwLog.error(LOG_TAG, "Receive refresh card list broadcast, parameter is null!");
                return;
            }
            HwLog.info(LOG_TAG, "receive refresh card list");
            String action = intent.getAction();
            if (TextUtils.equals(action, "huawei.calendar.subscription.cardcontentmanager.refresh.cardlist")) {
                reloadSubCardContent();
            } else if (TextUtils.equals(action,
                    "huawei.calendar.subscription.cardcontentmanager.refresh.templatemap")) {
                HwLog.info(LOG_TAG, "receive refresh template map");
                refreshTemplateMap();
            } else {
                HwLog.info(LOG_TAG, "action is not valid");
            }
        }
    }

    /**
     * Acts only when the broadcast has a non-empty service id list and status, and selectDay lies
     * in the inclusive range from begin day to end day. Missing day extras default to 0, so the
     * range becomes 0 to 0. Example: begin 2460000, end 2460006 and selectDay 2460003 are
     * accepted.
     */
    class CardCacheDataReceiver extends SafeBroadcastReceiver {

        private CardCacheDataReceiver() {}

        @Override
        public void onReceiveMsg(Context context, Intent intent) {
            if (context == null || intent == null) {
                HwLog.error(LOG_TAG, "Receive card cache data status broadcast, parameter is null!");
                return;
            }
            HwLog.info(LOG_TAG, "receive card cache data download broadcast");
            String intentAction = intent.getAction();

            if (!TextUtils.equals(intentAction, "huawei.calendar.subscription.card.data.download.status")) {
                return;
            }

            try {
                ArrayList<String> serviceIdList = IntentUtils.safeGetStringArrayListExtra(
                        intent, "sub_service_id");
                if (serviceIdList == null || serviceIdList.size() == 0) {
                    HwLog.error(LOG_TAG,
                            "Receive card cache data status broadcast, parameter is empty!");
                    return;
                }
                String status = IntentUtils.safeGetStringExtra(
                        intent, "sub_card_data_status");
                if (TextUtils.isEmpty(status)) {
                    HwLog.error(LOG_TAG,
                            "Receive card cache data status broadcast, parameter is empty!");
                    return;
                }
                int beginDay = IntentUtils.safeGetIntExtra(
                        intent, "sub_card_begin_day", 0);
                int endDay = IntentUtils.safeGetIntExtra(
                        intent, "sub_card_end_day", 0);
                if (selectDay < beginDay || selectDay > endDay) {
                    HwLog.info(LOG_TAG, "Ignore card cache data status, begin day " + beginDay
                            + " end day " + endDay + " select day " + selectDay);
                    return;
                }

                HwLog.info(LOG_TAG, "Receive local broadcast " + status);

                // Success re-reads the listed services; failure only logs, and unknown statuses
                // are logged and ignored.
                switch (status) {
                    case "CARD_DATA_DOWNLOAD_SUCCESS":
                        onCardCacheDataDownloadSuccess(serviceIdList);
                        break;
                    case "CARD_DATA_DOWNLOAD_FAIL":
                        onCardDataDownloadFail();
                        break;
                    default:
                        HwLog.error(LOG_TAG, "Receive template status broadcast, status is " + status);
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                HwLog.error(LOG_TAG, "Receive template status broadcast ArrayIndexOutOfBoundsException");
            }
        }
    }

    /**
     * Both the service id and the status extras must be non-empty. Success reloads the template
     * and may redraw, invalid drops it from the maps, and failure only logs.
     */
    class TemplateStatusReceiver extends SafeBroadcastReceiver {

        private TemplateStatusReceiver() {}

        @Override
        public void onReceiveMsg(Context context, Intent intent) {
            if (context == null || intent == null) {
                HwLog.error(LOG_TAG, "Receive template status broadcast, parameter is null!");
                return;
            }
            String intentAction = intent.getAction();

            if (!TextUtils.equals(intentAction, "huawei.calendar.subscription.template.download.status")) {
                HwLog.error(LOG_TAG, "Receive not template status broadcast!");
                return;
            }

            String serviceId = IntentUtils.safeGetStringExtra(
                    intent, "sub_service_id");
            String status = IntentUtils.safeGetStringExtra(
                    intent, "sub_template_status");
            if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(status)) {
                HwLog.error(LOG_TAG, "Receive template status broadcast, parameter is empty!");
                return;
            }
            HwLog.info(LOG_TAG, "Receive local broadcast " + status);

            switch (status) {
                case "TEMPLATE_DOWNLOAD_SUCCESS":
                    onTemplateDownloadSuccess(serviceId);
                    break;
                case "TEMPLATE_DOWNLOAD_FAIL":
                    onTemplateDownloadFail(serviceId);
                    break;
                case "TEMPLATE_INVALID":
                    onTemplateInvalid(serviceId);
                    break;
                default:
                    HwLog.error(LOG_TAG, "Receive template status broadcast, status is " + status);
                    break;
            }
        }
    }
}
