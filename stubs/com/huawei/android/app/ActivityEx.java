// Stand-in for the vendor framework's ActivityEx: a plain phone has no vendor transitions, so the default one stays.
package com.huawei.android.app;

import android.content.Context;

/**
 * Activity helpers.
 */
public class ActivityEx {
    private ActivityEx() {
    }

    /**
     * Asks for a vendor transition of the given type. A plain phone has none, so the default
     * activity transition is kept.
     */
    public static void overrideTransition(Context context, int type) {
    }
}
