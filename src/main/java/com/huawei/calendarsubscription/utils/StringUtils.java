/*
 * Gathers small string helpers: null-tolerant equality, URI and URL query handling, resource
 * lookup, version text cleanup and scheme checks. Each method is independent, and most turn null
 * or empty input into a fixed result instead of throwing.
 */
package com.huawei.calendarsubscription.utils;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

public class StringUtils {
    private static final String TAG = "StringUtils";

    private static final int DEFAULT_VALUE = -1;

    /**
     * 字符串相等判断（可以处理str == null 的情况）
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return equals result
     */
    public static boolean sEquals(String str1, String str2) {
        // A null first string is never equal, even when the second is also null.
        if (str1 == null) {
            return false;
        }
        return str1.equals(str2);
    }

    public static String getQueryParameter(Uri uri, String key) {
        if (uri == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            // Uri throws UnsupportedOperationException for non-hierarchical URIs such as mailto:,
            // and that case returns an empty string. A missing key still returns null from the Uri
            // call.
            return uri.getQueryParameter(key);
        } catch (UnsupportedOperationException e) {
            HwLog.error(TAG, "getQueryParameter UnsupportedOperationException " + HwLog.printException(e));
        }
        return "";
    }

    public static String getUrlParams(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int index = url.indexOf("?");
        if (index == -1) {
            return url;
        }

        // Every parameter whose text contains name anywhere, in key or value, is dropped, and the
        // kept ones are joined into a new query. For "p?a=1&b=2" and name "b" the result is
        // "?a=1", without the part before the question mark.
        String[] params = url.substring(index + 1).split("&");
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (String param : params) {
            if (param == null) {
                continue;
            }
            if (!param.contains(name)) {
                if (isFirst) {
                    sb.append("?");
                    isFirst = false;
                } else {
                    sb.append("&");
                }
                sb.append(param);
            }
        }
        return sb.toString();
    }

    public static String getString(int resId) {
        try {
            return Utils.getAppContext().getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public static String getVersionName(String versionName) {
        // Removes every dot, so "1.2.3" becomes "123". A null argument throws.
        return versionName.replaceAll("\\.", "");
    }

    /**
     * 校验 API url是否合法
     *
     * @param apiPath url
     * @return true or false
     */
    public static boolean checkUrlValid(String apiPath) {
        if (TextUtils.isEmpty(apiPath)) {
            return false;
        }
        return apiPath.startsWith("http://") || apiPath.startsWith("https://");
    }

    public static String getUrlWithNoSchema(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("http://")) {
            return url.substring("http://".length());
        }
        return url;
    }
}
