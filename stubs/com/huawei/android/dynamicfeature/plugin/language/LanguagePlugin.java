// Stand-in for the vendor framework's language plugin: a plain phone has no downloadable language packs.
package com.huawei.android.dynamicfeature.plugin.language;

import android.app.Application;

/**
 * Loads language packs downloaded after install into the app.
 */
public class LanguagePlugin {
    /**
     * Loads the language packs of the app; with none downloaded, there is nothing to load.
     */
    public void appOnCreate(Application application) {
    }
}
