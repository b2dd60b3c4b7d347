// Stand-in for the wear engine's P2pClient: the link between the app and its peer app on a watch.
package com.huawei.wearengine.p2p;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.EngineTask;
import com.huawei.wearengine.device.Device;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Pings the peer app on a watch and sends it messages. A connected watch answers and gets what is
 * sent; files arrive as their content.
 */
public class P2pClient {
    /**
     * Ping result: the peer app answered.
     */
    public static final int PING_SUCCESS = 202;

    /**
     * Ping or send result: the watch is not reachable or the message could not be read.
     */
    public static final int UNREACHABLE = 203;

    /**
     * Send result: the watch got the message.
     */
    public static final int SEND_SUCCESS = 207;

    private static final long FULL_PROGRESS = 100L;

    private String mPeerPkgName;

    private String mPeerFingerPrint;

    private final Set<Device> mReceiverDevices = new HashSet<>();

    public void setPeerPkgName(String peerPkgName) {
        mPeerPkgName = peerPkgName;
    }

    public void setPeerFingerPrint(String peerFingerPrint) {
        mPeerFingerPrint = peerFingerPrint;
    }

    public Task<Void> ping(Device device, PingCallback pingCallback) {
        if (pingCallback != null) {
            pingCallback.onPingResult(isReachable(device) ? PING_SUCCESS : UNREACHABLE);
        }
        return EngineTask.succeeded(null);
    }

    public Task<Void> send(Device device, Message message, SendCallback sendCallback) {
        int result = UNREACHABLE;
        if (isReachable(device) && message != null) {
            byte[] data = message.getData();
            File file = message.getFile();
            try {
                if (file != null) {
                    data = Files.readAllBytes(file.toPath());
                }
                device.receive(Message.ofData(data));
                result = SEND_SUCCESS;
            } catch (IOException e) {
                result = UNREACHABLE;
            }
        }
        if (sendCallback != null) {
            if (result == SEND_SUCCESS) {
                sendCallback.onSendProgress(FULL_PROGRESS);
            }
            sendCallback.onSendResult(result);
        }
        return EngineTask.succeeded(null);
    }

    /**
     * Registers a receiver of the watch's messages: it gets what the watch sends from now on.
     */
    public Task<Void> registerReceiver(Device device, Receiver receiver) {
        if (device != null && receiver != null) {
            device.addReceiver(receiver);
            mReceiverDevices.add(device);
        }
        return EngineTask.succeeded(null);
    }

    public Task<Void> unregisterReceiver(Receiver receiver) {
        for (Device device : mReceiverDevices) {
            device.removeReceiver(receiver);
        }
        return EngineTask.succeeded(null);
    }

    private boolean isReachable(Device device) {
        return device != null && device.isConnected() && mPeerPkgName != null && mPeerFingerPrint != null;
    }
}
