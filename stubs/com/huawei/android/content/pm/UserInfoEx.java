// Stand-in for the vendor framework's UserInfoEx: a user without vendor flags.
package com.huawei.android.content.pm;

/**
 * Information about one user of the device. A plain phone keeps no vendor flags for it.
 */
public class UserInfoEx {
}
