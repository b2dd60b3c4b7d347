// Stand-in for the car display SDK's CommonUtils: whether a car is connected.
package com.huawei.hicarsdk.util;

import android.content.Context;

/**
 * Connection state of the car. A car connects by binding the app's car operation service and
 * leaves by unbinding it; a plain phone has none.
 */
public final class CommonUtils {
    private static volatile boolean sIsCarConnected;

    private CommonUtils() {
    }

    /**
     * Whether a car shows the phone's screen and is bound to the app.
     */
    public static boolean checkHiCarScreencastAndBind(Context context) {
        return sIsCarConnected;
    }

    /**
     * Records that a car connected (bound the service) or left.
     */
    public static void setCarConnected(boolean isConnected) {
        sIsCarConnected = isConnected;
    }
}
