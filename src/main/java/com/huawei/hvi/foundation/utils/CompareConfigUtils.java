package com.huawei.hvi.foundation.utils;

import android.text.TextUtils;

import com.huawei.hvi.foundation.utils.log.Log;

/**
 * 配置比较类
 *
 */
public final class CompareConfigUtils {
    private static final String TAG = "CompareConfigUtils";

    private CompareConfigUtils() {
    }

    /**
     * Some functions in Hardware is relative to the device version, here we use this
     * function to check if current device is or not in the given devices list
     *
     * @param configDevices list of device with split ","
     * @param whichDevice   The device to be compared
     * @return true if in the list otherwise false
     */
    public static boolean isInList(String configDevices, String whichDevice) {
        if (TextUtils.isEmpty(configDevices)) {
            Log.d(TAG, "Config devices is empty!");
            return false;
        }
        // The match is case-insensitive and by substring. The entry "AL00" also matches the device
        // "XAL00B".
        String compareDevice = StringUtils.str2UpperCase(whichDevice);
        Log.d(TAG, "Current device is " + compareDevice);
        // split does not trim, so in "A, B" the second entry is " B" and the leading space must
        // appear in the device name.
        String[] devices = configDevices.split(",");
        for (String device : devices) {
            if (compareDevice.contains(StringUtils.str2UpperCase(device))) {
                return true;
            }
        }
        return false;
    }
}
