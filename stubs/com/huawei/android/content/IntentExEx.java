// Stand-in for the vendor framework's IntentExEx: a plain phone has no vendor intent flags.
package com.huawei.android.content;

import android.content.Intent;

/**
 * Intent helpers.
 */
public class IntentExEx {
    private IntentExEx() {
    }

    /**
     * Adds vendor flags to the intent. A plain phone's activity manager reads none, so the intent
     * is left as it is.
     */
    public static void addHwFlags(Intent intent, int flags) {
    }
}
