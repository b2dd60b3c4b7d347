// Stand-in for the vendor framework's com.huawei.system.BuildEx: a plain Android build, so the OS brand is "android".
package com.huawei.system;

/**
 * Build information of the device's OS.
 */
public class BuildEx {
    private BuildEx() {
    }

    /**
     * Returns the brand of the OS the device runs.
     *
     * @return "android" on a plain Android device
     */
    public static String getOsBrand() {
        return "android";
    }
}
