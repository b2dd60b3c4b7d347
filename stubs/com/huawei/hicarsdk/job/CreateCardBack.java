// Stand-in for the car display SDK's CreateCardBack: the answer to a card creation.
package com.huawei.hicarsdk.job;

/**
 * Told the id of a card that the car created, or that the car's service stopped running.
 */
public interface CreateCardBack {
    void callBack(int cardId);

    void remoteServiceNotRunning();
}
