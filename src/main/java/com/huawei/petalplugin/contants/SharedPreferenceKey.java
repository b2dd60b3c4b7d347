/*
 * Lazily creates and keeps an id in PluginPrefs: the first call stores a new random value under a
 * fixed key, and later calls read it back.
 */
package com.huawei.petalplugin.contants;

import android.text.TextUtils;

import com.huawei.petalplugin.PluginPrefs;

import java.util.UUID;

public class SharedPreferenceKey {
    private static final String KEY_SP_XID = "petal_plugin_sdk_xid";

    public static String getPetalPluginXid(){
        String xid = PluginPrefs.get(KEY_SP_XID, "");
        if(TextUtils.isEmpty(xid)){
            // A UUID string without its four dashes is a 32-character hex value, which is stored
            // so the next call finds it non-empty.
            xid = UUID.randomUUID().toString().replace("-", "");
            PluginPrefs.put(KEY_SP_XID, xid);
        }

        return xid;
    }

}
