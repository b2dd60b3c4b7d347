/*
 * Keeps a map from service ID to card position in one shared instance, loaded lazily from the
 * config SharedPreferences key CARD_POSITION_ORDER as a JSON array of serviceID/order objects.
 * iniLocationInfo merges a server card list into the map, changeLocationInfo overwrites positions
 * for services already stored, and getCardOrder turns a stored position into a display order.
 * Every write goes through sortConcurrentHashMap, which rejects repeated positions and writes
 * entries in ascending position before they are saved back to preferences. After a failed parse,
 * duplicate check or unknown service ID, the map is reloaded from preferences so memory matches
 * what is stored. The USER_CHANGE_CARD_ORDER flag decides whether the stored order or the caller's
 * order wins.
 */
package com.huawei.calendarsubscription.helper;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.calendarsubscription.utils.ArrayUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.LocalBroadcastHelper;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardOrderHelper {
    /**
     * Preference flag that becomes true once a save through sortIniLocationMapAndSaveSp succeeds;
     * while it is false, getCardOrder returns the caller's order and iniLocationInfo takes server
     * positions as they come.
     */
    public static final String USER_CHANGE_CARD_ORDER = "userChangeCardOrder";
    /**
     * Preference key for the serialised map, ordered by position, e.g.
     * [{"serviceID":"c","order":0},{"serviceID":"a","order":2}].
     */
    public static final String CARD_POSITION_ORDER = "cardPositionOrder";

    private static final String TAG = "CardOrderHelper";

    /**
     * Created lazily by getInstance and held in a static field, so every caller shares one map
     * until clean empties it.
     */
    private static CardOrderHelper mCardOrderHelper = null;

    /**
     * Maps service ID to a zero-based position. sortConcurrentHashMap refuses a map with repeated
     * values, so no duplicate position reaches preferences. An empty map is treated as not yet
     * loaded.
     */
    private final ConcurrentHashMap<String, Integer> mIniLocationOrderMap;

    private CardOrderHelper() {
        mIniLocationOrderMap = new ConcurrentHashMap<>(Constants.DEFAULT_SIZE_VALUE);
    }

    /**
     * Synchronized so that two first calls at the same time cannot create two instances with
     * separate maps.
     */
    public static synchronized CardOrderHelper getInstance() {
        if (mCardOrderHelper == null) {
            mCardOrderHelper = new CardOrderHelper();
        }
        return mCardOrderHelper;
    }

    /**
     * 清理内存
     */
    public void clean() {
        // Drops only the copy in memory; the next call that needs the map reloads it from
        // preferences.
        mIniLocationOrderMap.clear();
    }

    private void iniLocationOrderMap(Context context) {
        // Loads only when the map is empty, so a filled map stays authoritative until cleared. A
        // missing key or a stored "[]" leaves it empty, and preferences are read again on the next
        // call.
        if (!ArrayUtils.isEmpty(mIniLocationOrderMap)) {
            return;
        }
        String cardPositionOrder = ConfigurationService.getStringInConfigSp(context, CARD_POSITION_ORDER, "");
        parseCardLocationInfo(cardPositionOrder, mIniLocationOrderMap);
    }

    private void reUpdateIniLocationOrderMap(Context context) {
        // Clearing first forces iniLocationOrderMap past its empty check, so unsaved edits in
        // memory are replaced by the last stored state.
        mIniLocationOrderMap.clear();
        iniLocationOrderMap(context);
    }

    /**
     * 获取卡片的排序信息
     *
     * @param context Context
     * @param serviceId 服务ID
     * @param order 卡片line
     * @param cardType 卡片类型
     * @return 卡片当前排序信息
     */
    public int getCardOrder(Context context, String serviceId, int order, String cardType) {
        // Preferences cannot be read without a context, so the caller's order is used unchanged.
        if (context == null) {
            HwLog.error(TAG, "context is null");
            return order;
        }
        // 卡片类型"100"始终排在首位
        if (TextUtils.equals(cardType, "100")) {
            return 0;
        }
        boolean isUserChangeCardOrder = ConfigurationService.getBooleanInConfigSp(
                context, USER_CHANGE_CARD_ORDER, false);
        // Until the user has reordered cards, the caller's order stands and the stored map is not
        // consulted.
        if (!isUserChangeCardOrder) {
            return order;
        }
        return getNewCardOrder(context, serviceId, order);
    }

    /**
     * Stored positions start at 0 but the result adds 1, which leaves 0 for the type "100" card.
     * Example: with {a:0,b:1} stored, a gives 1 and b gives 2.
     */
    private int getNewCardOrder(Context context, String serviceId, int order) {
        // 每次获取，检测当前内存是否为空，为空则重新从sp中本地获取
        iniLocationOrderMap(context);
        if (ArrayUtils.isEmpty(mIniLocationOrderMap)) {
            HwLog.error(TAG, "getCardOrder concurrentHashMap is empty, order: " + order);
            return order;
        }
        int serviceIdOrder;
        // containsKey and get are two separate reads, and a ConcurrentHashMap holds no null
        // values, so a null from get means the entry was removed between them.
        if (mIniLocationOrderMap.containsKey(serviceId)) {
            Integer serviceIdOrderObj = mIniLocationOrderMap.get(serviceId);
            if (serviceIdOrderObj == null) {
                HwLog.error(TAG, "getCardOrder order is null");
                return order;
            }
            serviceIdOrder = serviceIdOrderObj;
        } else {
            // An unknown service goes to the front: every stored position is shifted by 1 and the
            // new ID takes 0. Example: {a:0,b:1} plus c becomes {a:1,b:2,c:0} and is saved; c gets
            // 1 while a now gets 2.
            updateIniLocationOrderMap(mIniLocationOrderMap, 1);
            mIniLocationOrderMap.put(serviceId, 0);
            boolean isResult = sortIniLocationMapAndSaveSp(context, mIniLocationOrderMap);
            // The method returns 1 for the new card whether or not the save succeeded; a failure
            // is only logged.
            if (!isResult) {
                HwLog.error(TAG, "getCardOrder sortIniLocationMapAndSaveSp is fail");
            }
            serviceIdOrder = 0;
        }
        return serviceIdOrder + 1;
    }

    /**
     * Adds addNumber to every value by building a shifted copy, then clearing and refilling the
     * map, so keys and relative order are kept. Example: {a:0,b:1} with 2 gives {a:2,b:3}. An
     * empty map is left as is.
     */
    private void updateIniLocationOrderMap(
            ConcurrentHashMap<String, Integer> concurrentHashMap, int addNumber) {
        if (ArrayUtils.isEmpty(concurrentHashMap)) {
            return;
        }
        ConcurrentHashMap<String, Integer> tempConcurrentHashMap = new ConcurrentHashMap<>(Constants.DEFAULT_SIZE_VALUE);
        for (Map.Entry<String, Integer> item : concurrentHashMap.entrySet()) {
            tempConcurrentHashMap.put(item.getKey(), item.getValue() + addNumber);
        }
        concurrentHashMap.clear();
        concurrentHashMap.putAll(tempConcurrentHashMap);
    }

    /**
     * 初始化首次加载的模板排序信息
     *
     * @param context Context
     * @param networkInitLocationInfo 模板排序信息
     * @return 是否初始化成功 1成功 0失败
     */
    public String iniLocationInfo(Context context, String networkInitLocationInfo) {
        // Collects service IDs not yet in the stored map, numbered 0, 1, 2 in the order they
        // appear in the server array.
        ConcurrentHashMap<String, Integer> addTemplateMap = new ConcurrentHashMap<>(Constants.DEFAULT_SIZE_VALUE);
        boolean isUserChangeCardOrder = ConfigurationService.getBooleanInConfigSp(
                context, USER_CHANGE_CARD_ORDER, false);
        // Loaded before parsing so that the containsKey check below sees the stored positions.
        iniLocationOrderMap(context);
        try {
            JSONArray newTemplateArray = new JSONArray(networkInitLocationInfo);
            int initLocationLength = newTemplateArray.length();
            for (int i = 0; i < initLocationLength; i++) {
                JSONObject initArrayLocationItem = newTemplateArray.getJSONObject(i);
                String serviceID = initArrayLocationItem.optString(Constants.SERVICE_ID);
                // 如果用户没有改变过卡片位置，则直接从网络卡片新位置刷新本地卡片
                if (!isUserChangeCardOrder) {
                    // The position is the array index i; no order field is read from the item.
                    // Stored entries that are absent from the server list keep their old values.
                    mIniLocationOrderMap.put(serviceID, i);
                }
                // 如果用户更新改变过位置，把新增加的卡片置于卡片排序最前面，但不改变原有卡片排序
                if (isUserChangeCardOrder && !mIniLocationOrderMap.containsKey(serviceID)) {
                    // Example: with {a:0,b:1} stored and server list [c,a,d], this collects
                    // {c:0,d:1}, and a keeps its stored position.
                    addTemplateMap.put(serviceID, addTemplateMap.size());
                }
            }
        } catch (JSONException exception) {
            // 刷新配置，防止业务处理到一半报错异常，当前sp保存老的信息
            reUpdateIniLocationOrderMap(context);
            HwLog.error(TAG, "iniLocationInfo failed JSONException: " + HwLog.printException(exception));
            // "-4" marks input that is not a JSON array of objects, as distinct from "0" for a
            // sort or save failure.
            return "-4";
        }
        // Continuing the example: the stored values shift by 2 to {a:2,b:3}, then {c:0,d:1} is
        // merged in, giving the order c, d, a, b.
        if (!ArrayUtils.isEmpty(addTemplateMap)) {
            // 需要更行网络数据ID排列
            updateIniLocationOrderMap(mIniLocationOrderMap, addTemplateMap.size());
            // 把新增的模板添加到头部
            mIniLocationOrderMap.putAll(addTemplateMap);
        }
        // Returns an empty string when two services share a position.
        String sortResult = sortConcurrentHashMap(mIniLocationOrderMap);
        if (TextUtils.isEmpty(sortResult)) {
            // 刷新配置，防止重新排列顺序时失败
            reUpdateIniLocationOrderMap(context);
            HwLog.error(TAG, "iniLocationInfo sort result is empty");
            return "0";
        }
        // Saved directly, not through sortIniLocationMapAndSaveSp, so this path does not set
        // USER_CHANGE_CARD_ORDER.
        boolean isResult = ConfigurationService.saveStringInConfigSp(
                context, CARD_POSITION_ORDER, sortResult);
        return isResult ? "1" : "0";
    }

    /**
     * 更新模板排序信息
     *
     * @param context Context
     * @param networkChangeLocationInfo 模板排序信息
     * @return 是否更新成功 1成功 0失败
     */
    public String changeLocationInfo(Context context, String networkChangeLocationInfo) {
        ConcurrentHashMap<String, Integer> changeTemplateMap = new ConcurrentHashMap<>(Constants.DEFAULT_SIZE_VALUE);
        // Parsed into a separate map first, so malformed input returns "-4" before the stored map
        // is touched.
        boolean isResult = parseCardLocationInfo(networkChangeLocationInfo, changeTemplateMap);
        if (!isResult) {
            HwLog.error(TAG, "changeLocationInfo parse error, changeInfo: " + networkChangeLocationInfo);
            return "-4";
        }
        // 初始化模板排序信息
        iniLocationOrderMap(context);
        // With nothing stored there is nothing to reorder, so the call fails with "0".
        if (ArrayUtils.isEmpty(mIniLocationOrderMap)) {
            HwLog.error(TAG, "changeLocationInfo iniLocationOrderListMap is empty");
            return "0";
        }
        // 判断更改的模板信息对应与本地顺序是否一致
        for (Map.Entry<String, Integer> item : changeTemplateMap.entrySet()) {
            String templateId = item.getKey();
            int location = item.getValue();
            // Each update must name a service already stored. Positions are overwritten exactly as
            // sent, and uniqueness is checked only later, when sorting.
            if (mIniLocationOrderMap.containsKey(templateId)) {
                mIniLocationOrderMap.put(templateId, location);
            } else {
                // 刷新配置，防止业务处理到一半退出，导致更新异常
                reUpdateIniLocationOrderMap(context);
                HwLog.error(TAG, "changeLocationInfo service is not initialized, serviceID: " + templateId);
                return "0";
            }
        }
        // 重新排序，并存储到SP中
        isResult = sortIniLocationMapAndSaveSp(context, mIniLocationOrderMap);
        // On success the flag is now true, so later getCardOrder calls use these positions.
        if (isResult) {
            // 通知卡片列表刷新
            LocalBroadcastHelper.newBroadcast("huawei.calendar.subscription.cardcontentmanager.refresh.cardlist")
                    .build(context).send();
            return "1";
        } else {
            return "0";
        }
    }

    private boolean parseCardLocationInfo(String networkLocationInfo,
            ConcurrentHashMap<String, Integer> locationMap) {
        // Null or empty input returns false without touching locationMap.
        if (TextUtils.isEmpty(networkLocationInfo)) {
            HwLog.error(TAG, "parseCardLocationInfo locationInfo is empty");
            return false;
        }
        try {
            JSONArray locationArray = new JSONArray(networkLocationInfo);
            int initLocationLength = locationArray.length();
            for (int i = 0; i < initLocationLength; i++) {
                JSONObject jsonObject = locationArray.getJSONObject(i);
                // optString gives "" and optInt gives 0 when a key is missing, so such items are
                // still added, under ID "" or at position 0; a resulting repeated position then
                // fails the later sort.
                String serviceID = jsonObject.optString(Constants.SERVICE_ID);
                final int location = jsonObject.optInt(Constants.TEMPLATE_ORDER);
                locationMap.put(serviceID, location);
            }
        } catch (JSONException exception) {
            // Entries put before the failing item stay in locationMap.
            HwLog.error(TAG, "parseCardLocationInfo failed JSONException: " + HwLog.printException(exception));
            return false;
        }
        return true;
    }

    private boolean sortIniLocationMapAndSaveSp(Context context,
            ConcurrentHashMap<String, Integer> concurrentHashMap) {
        String sortResult = sortConcurrentHashMap(concurrentHashMap);
        if (TextUtils.isEmpty(sortResult)) {
            // 刷新配置，防止重新排列顺序时失败
            reUpdateIniLocationOrderMap(context);
            HwLog.error(TAG, "sortIniLocationMapAndSaveSp json is empty");
            return false;
        } else {
            // 将排序信息存入SP中
            boolean isResult = ConfigurationService.saveStringInConfigSp(
                    context, CARD_POSITION_ORDER, sortResult);
            if (isResult) {
                // 用户改变过位置信息，以后网络返回的数据以本地数据排序
                ConfigurationService.saveBooleanInConfigSp(context, USER_CHANGE_CARD_ORDER, true);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Sorts the values and returns "" if any value repeats. Then, for each value in ascending
     * order, it scans all entries for the one holding it, so the output follows position order and
     * keeps any gaps. Example: {a:2,c:0} gives
     * [{"serviceID":"c","order":0},{"serviceID":"a","order":2}]. An empty map gives "[]", which is
     * not empty text and so is saved as a valid empty order.
     */
    private String sortConcurrentHashMap(ConcurrentHashMap<String, Integer> concurrentHashMap) {
        List<Integer> orderMapValueList = new ArrayList<>(concurrentHashMap.values());
        Collections.sort(orderMapValueList);
        // 判断排列的次序id是否有相同的
        Set<Integer> orderMapValueLocationSet = new HashSet<>(orderMapValueList);
        // The set of values is smaller than the list exactly when some position is used twice,
        // e.g. {a:0,b:0}.
        if (orderMapValueLocationSet.size() != orderMapValueList.size()) {
            HwLog.error(TAG, "There are duplicate parameters");
            return "";
        }
        JSONArray array = new JSONArray();
        for (Integer orderMapValue : orderMapValueList) {
            for (Map.Entry<String, Integer> item : concurrentHashMap.entrySet()) {
                String templateId = item.getKey();
                Integer templateOrder = item.getValue();
                if (!orderMapValue.equals(templateOrder)) {
                    continue;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put(Constants.SERVICE_ID, templateId);
                    object.put(Constants.TEMPLATE_ORDER, templateOrder);
                    array.put(object);
                } catch (JSONException exception) {
                    HwLog.error(TAG, "JSONException : " + HwLog.printException(exception));
                    return "";
                }
            }
        }
        return array.toString();
    }
}
