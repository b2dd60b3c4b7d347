// Stand-in for the vendor security library's UriUtil: host-and-path whitelist checks of urls.
package com.huawei.secure.android.common.webview;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Whitelist checks: a url matches an entry when the hosts are equal and the url's path starts
 * with the entry's path.
 */
public class UriUtil {
    public static boolean isUrlHostAndPathInWhitelist(String url, String[] whitelist) {
        if (TextUtils.isEmpty(url) || whitelist == null) {
            return false;
        }
        for (String entry : whitelist) {
            if (isUrlHostAndPathMatchWhitelist(url, entry)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUrlHostAndPathMatchWhitelist(String url, String whitelistEntry) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(whitelistEntry)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri entry = Uri.parse(whitelistEntry);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || !host.equalsIgnoreCase(entry.getHost())) {
            return false;
        }
        String entryPath = entry.getPath();
        if (TextUtils.isEmpty(entryPath) || "/".equals(entryPath)) {
            return true;
        }
        String path = uri.getPath();
        return path != null && !path.contains("..") && path.startsWith(entryPath);
    }
}
