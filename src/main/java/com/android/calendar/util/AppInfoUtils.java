package com.android.calendar.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.android.calendar.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Facts about installed apps.
 */
public class AppInfoUtils {
    private static final String TAG = "AppInfoUtils";

    private AppInfoUtils() {
    }

    /**
     * The SHA-256 digest of an installed app's signing certificate.
     *
     * @param context a context
     * @param packageName the app's package
     * @return the digest as lower-case hex, or "" if the app is not installed
     */
    public static String getSHA256(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte value : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", value));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.warning(TAG, "getSHA256: package not found");
        } catch (NoSuchAlgorithmException e) {
            Log.warning(TAG, "getSHA256: no SHA-256");
        }
        return "";
    }
}
