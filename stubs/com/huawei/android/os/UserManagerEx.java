// Stand-in for the vendor framework's UserManagerEx: a plain phone has no hidden-space users.
package com.huawei.android.os;

import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;

/**
 * User manager helpers.
 */
public class UserManagerEx {
    private UserManagerEx() {
    }

    /**
     * Returns the information of the given user.
     */
    public static UserInfoEx getUserInfoEx(UserManager userManager, int userId) {
        return new UserInfoEx();
    }

    /**
     * Tells whether the user is a vendor hidden space; a plain phone has none.
     */
    public static boolean isHwHiddenSpace(UserInfoEx userInfo) {
        return false;
    }
}
