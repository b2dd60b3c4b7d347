// Stand-in for the vendor GRS address lookup's static GrsApi: answers through a GrsClient, so from this machine's setting.
package com.huawei.hms.framework.network.grs;

import android.content.Context;

/**
 * Static form of the address lookup; addresses come from {@link GrsClient}.
 */
public final class GrsApi {
    private static GrsClient sClient;

    private GrsApi() {
    }

    /**
     * Sets up the lookup for the app; later lookups use these details.
     */
    public static synchronized void grsSdkInit(Context context, GrsBaseInfo baseInfo) {
        sClient = new GrsClient(context, baseInfo);
    }

    /**
     * The address of the service's key, or null before grsSdkInit.
     */
    public static synchronized String synGetGrsUrl(String serviceName, String key) {
        return sClient == null ? null : sClient.synGetGrsUrl(serviceName, key);
    }
}
