/*
 * Builds a festival page URL for a festival name and a date, then opens it. jumpFestivalInterface
 * first turns the name into its canonical form using an alias map kept in config preferences, and
 * seeds that map with defaults when it is missing. getFestivalInterfaceUrl then checks the
 * canonical name against a per-date festival list and a base URL, both read from SpUtils
 * preferences, and appends query parameters when the name matches. A jump happens only when the
 * URL is non-empty and the network is reachable; the other paths return false without jumping.
 */
package com.huawei.calendarsubscription.helper;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.calendarsubscription.utils.GsonUtil;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.JumpUrlUtils;
import com.huawei.calendarsubscription.utils.SpUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 真订阅节日跳转助手
 *
 */
public class JumpFestivalHelper {

    // 行情跳转地址模板
    private static final String EXTRA_URL_PARAMS = "?fullScreen=true&serviceID=%s&dateStr=%s&themeType=1"
            + "&entryId=99&source=is_subscribed&festival=%s";
    private static final String TAG = "JumpFestivalHelper";
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile JumpFestivalHelper jumpFestivalHelper;

    public static JumpFestivalHelper getInstance() {
        if (jumpFestivalHelper == null) {
            synchronized (JumpFestivalHelper.class) {
                if (jumpFestivalHelper == null) {
                    jumpFestivalHelper = new JumpFestivalHelper();
                }
            }
        }
        return jumpFestivalHelper;
    }

    /**
     * 跳转节日行情接口。
     *
     * @param context      跳转上下文
     * @param festivalName 节日名称
     * @param date         时间戳
     * @return 跳转结果
     */
    public boolean jumpFestivalInterface(Context context, String festivalName, long date) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(festivalName)) {
            return false;
        }

        String mapStr;
        Map<String, String> festivalMap;
        try {
            // An empty stored value means no alias map has been saved yet, so the defaults are
            // written and used.
            mapStr = ConfigurationService.getStringInConfigSp(context, "festivalMap", "");
            if (TextUtils.isEmpty(mapStr)) {
                festivalMap = initFestivalMap(context);
            } else {
                // Rebuilds the alias map from the JSON string that initFestivalMap saved.
                festivalMap = GsonUtil.toObject(mapStr, ConcurrentHashMap.class);
            }

            // A name with no alias, or with an empty alias, is kept as given; with the default
            // map, "清明节" becomes "清明" before the lookup.
            if (festivalMap != null && !TextUtils.isEmpty(festivalMap.get(festivalName))) {
                festivalName = festivalMap.get(festivalName);
            }
        } catch (Exception e) {
            // Any failure while reading or parsing the stored map overwrites it with the defaults
            // and returns false without jumping. The next call then reads the rewritten map.
            initFestivalMap(context);
            return false;
        }

        String jumpUrl = getFestivalInterfaceUrl(context, festivalName, date);
        // Url为空时不跳转并提示
        if (TextUtils.isEmpty(jumpUrl)) {
            HwLog.error(TAG, "jumpFestivalInterface jumpUrl is null!");
            return false;
        }
        // 网络不可用时不跳转，提示。
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(context)) {
            HwLog.debug(TAG, "Need connect to network.");
            return false;
        }
        // Returns true once the URL has been handed to checkUrlAndJump; the outcome of that call
        // is not examined here.
        JumpUrlUtils.checkUrlAndJump(context, jumpUrl, "card");
        return true;
    }

    private String getFestivalInterfaceUrl(Context context, String festivalName, long date) {
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String year = yearFormat.format(new Date(date));
        // The date is formatted in the default time zone, so the same timestamp can map to a
        // different yyyy-MM-dd key on devices set to different zones.
        String dateStr = dateFormat.format(new Date(date));

        // "festival" holds JSON that maps yyyy-MM-dd strings to lists of festival names, and
        // "festival_jump_url" holds the base URL. If either is empty, the result is an empty URL.
        String json = SpUtils.getString(context, "festival", "");
        String jumpUrl = SpUtils.getString(context, "festival_jump_url", "");
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(jumpUrl)) {
            try {
                Map<String, List<String>> festivalMap = GsonUtil.toObject(json, ConcurrentHashMap.class);
                if (festivalMap == null) {
                    return "";
                }

                // A match needs the canonical name to appear in the list for that exact day; a
                // missing day or an absent name both give an empty URL.
                List<String> dateList = festivalMap.get(dateStr);
                if (dateList != null && dateList.contains(festivalName)) {
                    // Fills the template's three %s slots in order: the fixed service id, the
                    // yyyy-MM-dd date, and the festival name as given.
                    String extraParams = String.format(EXTRA_URL_PARAMS,
                            "82aeabd1df944ce1b804b5764d7790fd", dateStr, festivalName);
                    jumpUrl = jumpUrl + extraParams;
                    // 跳转节日行情
                } else {
                    jumpUrl = "";
                }
            } catch (Exception ex) {
                // A parse error is logged, and the URL becomes empty, so the caller reports that
                // no jump happened.
                HwLog.error(TAG, HwLog.printException(ex));
                jumpUrl = "";
            }
        } else {
            jumpUrl = "";
        }
        return jumpUrl;
    }

    /**
     * 本地缓存关键字map
     *
     * @return 返回
     */
    public Map<String, String> initFestivalMap(Context context) {
        // Each call overwrites the stored "festivalMap" entry with these six alias pairs,
        // replacing any map saved before.
        Map<String, String> festivalMap = new ConcurrentHashMap<>();
        festivalMap.put("万圣夜", "万圣节");
        festivalMap.put("九一八事变", "九一八纪念日");
        festivalMap.put("七七事变", "七七事变纪念日");
        festivalMap.put("入伏", "入伏");
        festivalMap.put("二九", "冬二九");
        festivalMap.put("清明节", "清明");
        ConfigurationService.saveStringInConfigSp(context, "festivalMap", GsonUtil.toJson(festivalMap));
        return festivalMap;
    }
}
