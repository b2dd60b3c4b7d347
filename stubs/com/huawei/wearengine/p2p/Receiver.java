// Stand-in for the wear engine's P2P Receiver: gets the messages a watch sends.
package com.huawei.wearengine.p2p;

/**
 * Called with each message that a watch sends to the phone.
 */
public interface Receiver {
    void onReceiveMessage(Message message);
}
