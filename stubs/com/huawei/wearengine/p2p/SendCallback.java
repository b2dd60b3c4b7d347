// Stand-in for the wear engine's P2P SendCallback: the result of a send.
package com.huawei.wearengine.p2p;

/**
 * Told how a send went (207 when the watch got the message) and how far it got.
 */
public interface SendCallback {
    void onSendResult(int resultCode);

    void onSendProgress(long progress);
}
