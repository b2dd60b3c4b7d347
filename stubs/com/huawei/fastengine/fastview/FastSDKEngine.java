// Stand-in for the fast view engine SDK's FastSDKEngine: an engine that starts at once and reports a fixed version.
package com.huawei.fastengine.fastview;

import android.app.Application;
import android.content.Context;

/**
 * Engine start-up and version.
 */
public class FastSDKEngine {
    /** Platform version of this stand-in engine. */
    private static final int ENGINE_VERSION = 1;

    private FastSDKEngine() {
    }

    /**
     * Start the engine; the callback gets 0 for success
     *
     * @param application the application
     * @param callback result
     */
    public static void initialize(Application application, IInitCallback callback) {
        if (callback != null) {
            callback.onInitResult(application != null ? 0 : -1);
        }
    }

    /**
     * Platform version of the engine
     *
     * @param context context
     * @return version
     */
    public static int getVersion(Context context) {
        return ENGINE_VERSION;
    }

    /**
     * Result of initialize
     */
    public interface IInitCallback {
        void onInitResult(int result);
    }
}
