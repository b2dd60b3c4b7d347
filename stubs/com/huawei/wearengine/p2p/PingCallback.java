// Stand-in for the wear engine's P2P PingCallback: the answer to a ping.
package com.huawei.wearengine.p2p;

/**
 * Told whether the watch's app answered (202) or not.
 */
public interface PingCallback {
    void onPingResult(int resultCode);
}
