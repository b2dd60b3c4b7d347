// Stand-in for the wear engine's DeviceClient: the watches paired with the phone.
package com.huawei.wearengine.device;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.EngineTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired watches. A plain phone has none until one is paired.
 */
public class DeviceClient {
    private static final List<Device> BONDED_DEVICES = new ArrayList<>();

    public Task<List<Device>> getBondedDevices() {
        synchronized (BONDED_DEVICES) {
            return EngineTask.succeeded(new ArrayList<>(BONDED_DEVICES));
        }
    }

    /**
     * Pairs a watch with the phone.
     */
    public static void bond(Device device) {
        synchronized (BONDED_DEVICES) {
            BONDED_DEVICES.add(device);
        }
    }
}
