// Stand-in for the vendor framework's SystemPropertiesEx: no vendor properties are set, so every read returns its default.
package com.huawei.android.os;

/**
 * Reads system properties. None of the properties the app asks for is set on a plain phone, so
 * each read returns the given default ("" where no default is given).
 */
public class SystemPropertiesEx {
    private SystemPropertiesEx() {
    }

    public static String get(String key) {
        return "";
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return def;
    }

    public static boolean getBoolean(String key, boolean def) {
        return def;
    }
}
