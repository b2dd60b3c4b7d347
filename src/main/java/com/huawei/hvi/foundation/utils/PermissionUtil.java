/*
 * Checks runtime permissions of this app, treating every permission as granted below API 23 and
 * asking the context otherwise.
 */
package com.huawei.hvi.foundation.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * 权限校验工具类
 */
public final class PermissionUtil {
    private PermissionUtil() {

    }

    /**
     * checkPermission
     *
     * @param permission String
     * @return boolean
     */
    public static boolean checkPermission(String permission) {
        // Before API 23 permissions are granted at install, so any name, even empty, returns true.
        if (!isMNC()) {
            return true;
        }

        if (TextUtils.isEmpty(permission)) {
            return false;
        }

        return AppContext.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否是MNC版本
     *
     * @return boolean
     */
    public static boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
