/*
 * Reads the plugin configuration JSON from local file storage and turns each top-level entry into
 * a PluginCfgInfo. The single static method keys every entry by plugin name and takes the flags,
 * signature text and minimum version from the nested object.
 */
package com.huawei.calendarsubscription.utils;

import android.content.Context;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hvi.foundation.utils.FileUtils;
import com.huawei.hvi.framework.loki.framework.PluginCfgInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件工具类
 */
public class PluginUtil {
    private static final String TAG = "LOKI_PluginUtil";

    /**
     * 获取本地文件中插件配置信息
     *
     * @param context 上下文
     * @return 返回插件配置信息，插件名称、签名信息、插件是否内置、插件是否存在内置 so 库、插件最小支持版本
     */
    public static List<PluginCfgInfo> getPluginCfgInfo(Context context) {
        String configStr = FileUtils.getJsonFromFile(context, "loki/loki_cfg.json");
        List<PluginCfgInfo> pluginCfgList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(configStr);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String pluginName = it.next();
                // Each value must be an object holding hasBuiltIn, hasSoLib, signInfo and
                // minSupportVersion. A missing or mistyped field throws JSONException, which ends
                // the loop: plugins parsed before it stay in the list and the rest are dropped.
                JSONObject jsonBody = (JSONObject) jsonObject.get(pluginName);
                boolean hasBuiltIn = jsonBody.getBoolean("hasBuiltIn");
                boolean hasSoLib = jsonBody.getBoolean("hasSoLib");
                pluginCfgList.add(PluginCfgInfo.from(pluginName, jsonBody.getString("signInfo"), hasBuiltIn,
                        hasSoLib, jsonBody.getInt("minSupportVersion")));
                Logger.i(TAG, "get plugin cfg info, name:" + pluginName + ", hasBuiltIn:" + hasBuiltIn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pluginCfgList;
    }
}
