// Stand-in for the wear engine's HiWear: hands out the device and P2P clients.
package com.huawei.wearengine;

import android.content.Context;

import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.p2p.P2pClient;

/**
 * Entry point of the wear engine.
 */
public final class HiWear {
    private HiWear() {
    }

    public static P2pClient getP2pClient(Context context) {
        return new P2pClient();
    }

    public static DeviceClient getDeviceClient(Context context) {
        return new DeviceClient();
    }
}
