// Stand-in for the car display SDK's RemoteServiceNotRunning: thrown when no car is connected.
package com.huawei.hicarsdk.exception;

/**
 * The car's card service is not running, so a card cannot be created, updated or removed.
 */
public class RemoteServiceNotRunning extends Exception {
    private static final long serialVersionUID = 1L;

    public RemoteServiceNotRunning() {
        super("car service is not running");
    }
}
