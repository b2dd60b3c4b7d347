package com.huawei.hvi.foundation.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.huawei.hvi.foundation.utils.log.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * SHA-256 fingerprints of signing certificates, of installed packages or apk files.
 */
public final class ApkSignUtils {
    private static final String TAG = "ApkSignUtils";

    private ApkSignUtils() {
    }

    /**
     * SHA-256 fingerprint of the package's first signing certificate, as upper-case hex
     *
     * @param context context
     * @param packageName package
     * @return fingerprint, or "" when the package or its signature is unknown
     */
    public static String getSHA256FingerPrintByPackageName(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            return getSHA256FingerPrint(info.signatures[0]);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get fingerprint failed: " + packageName);
            return "";
        }
    }

    /**
     * SHA-256 fingerprint of a signing certificate, as upper-case hex
     *
     * @param signature certificate
     * @return fingerprint, or "" when SHA-256 is not available
     */
    public static String getSHA256FingerPrint(Signature signature) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ENGLISH, "%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "get fingerprint failed: no SHA-256");
            return "";
        }
    }
}
