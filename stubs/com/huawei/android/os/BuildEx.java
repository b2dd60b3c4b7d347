// Stand-in for the vendor framework's BuildEx: the build facts of a phone without the vendor system.
package com.huawei.android.os;

/**
 * Vendor build information. It comes from system properties, which are unset on a plain phone:
 * the vendor SDK levels are 0, the version name is empty and there is no device id.
 */
public class BuildEx {
    public static final String EMUI_VERSION = SystemPropertiesEx.get("ro.build.version.emui", "");

    private BuildEx() {
    }

    /**
     * Returns the unique device id, or "" when the device has none.
     */
    public static String getUDID() {
        return "";
    }

    /**
     * Returns the unique device id of the other system, or "" when the device has none.
     */
    public static String getHarmonyUDID() {
        return "";
    }

    /**
     * Vendor SDK levels.
     */
    public static class VERSION {
        public static final int EMUI_SDK_INT = SystemPropertiesEx.getInt("ro.build.hw_emui_api_level", 0);

        public static final int EMUI_SUB_SDK_INT = 0;

        private VERSION() {
        }
    }
}
