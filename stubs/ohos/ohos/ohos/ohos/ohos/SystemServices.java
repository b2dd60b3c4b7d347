// Stand-in for the other system's service registry (placeholder package name of the first commit): a plain phone has no device-id service.
package ohos.ohos.ohos.ohos.ohos;

import android.os.IBinder;

/**
 * Finds system services of the other system.
 */
public final class SystemServices {
    private SystemServices() {
    }

    /**
     * @return the device-id service, null when absent
     */
    public static IBinder getDeviceIdService() {
        return null;
    }
}
