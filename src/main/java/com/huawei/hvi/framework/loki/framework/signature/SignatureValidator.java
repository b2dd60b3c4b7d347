package com.huawei.hvi.framework.loki.framework.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.huawei.hvi.foundation.utils.ApkSignUtils;
import com.huawei.hvi.foundation.utils.StringUtils;
import com.huawei.hvi.foundation.utils.log.Log;

/**
 * Checks that a plugin apk is signed with the expected certificate.
 */
public final class SignatureValidator {
    private static final String TAG = "LOKI_SIGN";

    private SignatureValidator() {
    }

    /**
     * Whether the apk at the path carries a signing certificate whose SHA-256 fingerprint (hex)
     * equals signInfo
     *
     * @param context context
     * @param signInfo expected fingerprint
     * @param apkPath plugin apk
     * @return true when a certificate matches
     */
    public static boolean validateSplit(Context context, String signInfo, String apkPath) {
        if (context == null || StringUtils.isEmpty(signInfo) || StringUtils.isEmpty(apkPath)) {
            Log.e(TAG, "validateSplit, invalid params");
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null) {
            Log.e(TAG, "validateSplit, no signature in apk");
            return false;
        }
        for (Signature signature : info.signatures) {
            if (ApkSignUtils.getSHA256FingerPrint(signature).equalsIgnoreCase(signInfo)) {
                return true;
            }
        }
        return false;
    }
}
