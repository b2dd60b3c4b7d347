// Stand-in for the vendor framework's language plugin receiver: a plain phone has no downloadable language packs.
package com.huawei.android.dynamicfeature.plugin.language;

import android.content.Context;
import android.content.Intent;

/**
 * Handles a locale change for the language plugin.
 */
public class LocaleChangedReceiverMethodProvied {
    private LocaleChangedReceiverMethodProvied() {
    }

    /**
     * Loads the language pack of the new locale; with none downloaded, there is nothing to load.
     */
    public static void onReceive(Context context, Intent intent) {
    }
}
