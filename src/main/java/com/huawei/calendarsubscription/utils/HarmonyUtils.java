package com.huawei.calendarsubscription.utils;

import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.system.BuildEx;

/**
 * OS brand and version of the device.
 */
public final class HarmonyUtils {
    private HarmonyUtils() {
    }

    /**
     * HarmonyOS platform version
     *
     * @return version, "" when unset
     */
    public static String getHarmonyVersion() {
        return SystemPropertiesEx.get("hw_sc.build.platform.version", "");
    }

    /**
     * EMUI version
     *
     * @return version, "" when unset
     */
    public static String getEmuiVersion() {
        return SystemPropertiesEx.get("ro.build.version.emui", "");
    }

    public static boolean isHarmonyOs() {
        return TextUtils.equals("harmony", BuildEx.getOsBrand());
    }
}
