// Stand-in for the wear engine's Device: a paired watch, with the messages it received.
package com.huawei.wearengine.device;

import com.huawei.wearengine.p2p.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A watch paired with the phone. It keeps the messages that the phone sent it, oldest first.
 */
public class Device {
    private final String mUuid;

    private final boolean mIsConnected;

    private final List<Message> mReceivedMessages = new ArrayList<>();

    public Device(String uuid, boolean isConnected) {
        mUuid = uuid;
        mIsConnected = isConnected;
    }

    public String getUuid() {
        return mUuid;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * The messages this watch received.
     */
    public List<Message> getReceivedMessages() {
        synchronized (mReceivedMessages) {
            return new ArrayList<>(mReceivedMessages);
        }
    }

    /**
     * Called by the P2P link when a message arrives on this watch.
     */
    public void receive(Message message) {
        synchronized (mReceivedMessages) {
            mReceivedMessages.add(message);
        }
    }

    @Override
    public String toString() {
        return "Device{uuid=" + mUuid + ", connected=" + mIsConnected + "}";
    }
}
