// Stand-in for the form library's service locator: a plain phone runs no form manager or bundle manager service of the other system, so both are absent.
package com.huawei.ohos.localability.base.form;

import android.os.IBinder;

/**
 * Finds the form manager and bundle manager services.
 */
public final class RemoteServiceLocator {
    private RemoteServiceLocator() {
    }

    /**
     * @return the bundle manager service, null when absent
     */
    public static IBinder getBmsProxy() {
        return null;
    }

    /**
     * @return the form manager service, null when absent
     */
    public static IBinder getFmsProxy() {
        return null;
    }
}
