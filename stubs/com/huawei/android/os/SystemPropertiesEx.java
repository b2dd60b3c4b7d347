// Stand-in for the vendor framework's SystemPropertiesEx: reads the platform's system properties; the vendor ones are unset on a plain phone, so their reads give the default.
package com.huawei.android.os;

import android.os.SystemProperties;

/**
 * Reads system properties. The vendor properties the app asks for are not set on a plain phone,
 * so those reads return the given default ("" where no default is given).
 */
public class SystemPropertiesEx {
    private SystemPropertiesEx() {
    }

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
