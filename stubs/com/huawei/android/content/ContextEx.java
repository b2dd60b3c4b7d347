// Stand-in for the vendor framework's ContextEx: storage areas of a context, through the platform's Context.
package com.huawei.android.content;

import android.content.Context;

/**
 * Context helpers for the two storage areas: credential-protected (the default, open after the
 * user unlocks) and device-protected.
 */
public class ContextEx {
    private ContextEx() {
    }

    /**
     * Tells whether the context stores in credential-protected storage, which is every context
     * that is not a device-protected one.
     */
    public static boolean isCredentialProtectedStorage(Context context) {
        return !context.isDeviceProtectedStorage();
    }

    /**
     * Returns a context like the given one that stores in credential-protected storage.
     */
    public static Context createCredentialProtectedStorageContext(Context context) {
        return context.createCredentialProtectedStorageContext();
    }
}
