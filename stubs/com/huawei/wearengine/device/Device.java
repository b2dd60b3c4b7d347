// Stand-in for the wear engine's Device: a paired watch, with the messages it received and the phone's receivers of those it sends.
package com.huawei.wearengine.device;

import com.huawei.wearengine.p2p.Message;
import com.huawei.wearengine.p2p.Receiver;

import java.util.ArrayList;
import java.util.List;

/**
 * A watch paired with the phone. It keeps the messages that the phone sent it, oldest first, and
 * hands what it sends to the receivers that the phone registered for it.
 */
public class Device {
    private final String mUuid;

    private final boolean mIsConnected;

    private final List<Message> mReceivedMessages = new ArrayList<>();

    private final List<Receiver> mReceivers = new ArrayList<>();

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

    /**
     * Called by the P2P link when the phone registers a receiver of this watch's messages; a
     * receiver registered again is kept once.
     */
    public void addReceiver(Receiver receiver) {
        synchronized (mReceivers) {
            if (!mReceivers.contains(receiver)) {
                mReceivers.add(receiver);
            }
        }
    }

    /**
     * Called by the P2P link when the phone unregisters a receiver.
     */
    public void removeReceiver(Receiver receiver) {
        synchronized (mReceivers) {
            mReceivers.remove(receiver);
        }
    }

    /**
     * The watch sends bytes to the phone: each receiver registered for this watch gets them.
     */
    public void send(byte[] data) {
        List<Receiver> receivers;
        synchronized (mReceivers) {
            receivers = new ArrayList<>(mReceivers);
        }
        for (Receiver receiver : receivers) {
            receiver.onReceiveMessage(new Message.Builder().setPayload(data).build());
        }
    }

    @Override
    public String toString() {
        return "Device{uuid=" + mUuid + ", connected=" + mIsConnected + "}";
    }
}
