/*
 * Case-sensitive checks of an HTTP method name against "GET" or "POST"; a null or empty name
 * yields false.
 */
package com.huawei.petalplugin;

import android.text.TextUtils;

public class HttpMethods {
    public static boolean isGet(String method) {
        if (TextUtils.isEmpty(method)) {
            return false;
        }
        return "GET".equals(method);
    }

    public static boolean isPost(String method) {
        if (TextUtils.isEmpty(method)) {
            return false;
        }
        return "POST".equals(method);
    }
}
