// Stand-in for the form library's bundle manager locator: a plain phone has no bundle manager service of the other system.
package com.huawei.ohos.localability.base.form;

import android.os.IBinder;

/**
 * Finds the bundle manager service.
 */
public final class BundleManagerLocator {
    private BundleManagerLocator() {
    }

    /**
     * @return the bundle manager service, null when absent
     */
    public static IBinder getBinder() {
        return null;
    }
}
