// Stand-in for the vendor framework's UserHandleEx: the user id taken from the process uid.
package com.huawei.android.os;

import android.os.Process;

/**
 * User helpers.
 */
public class UserHandleEx {
    /** Each user owns a range of this many uids. */
    private static final int PER_USER_RANGE = 100000;

    private UserHandleEx() {
    }

    /**
     * Returns the id of the user this process runs as (0 for the owner).
     */
    public static int myUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }
}
