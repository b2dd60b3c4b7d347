// Stand-in for the form library's context wrapper: the provider's package context is used as is.
package com.huawei.ohos.localability.base.form;

import android.content.Context;

/**
 * Wraps a provider's package context for inflating its form layouts.
 */
public final class FormContextWrapper {
    private FormContextWrapper() {
    }

    /**
     * @param context the provider's package context
     * @param bundleName the provider's package
     * @return the context to inflate with
     */
    public static Context wrap(Context context, String bundleName) {
        return context;
    }
}
