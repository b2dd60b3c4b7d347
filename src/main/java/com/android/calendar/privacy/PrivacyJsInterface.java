/*
 * Exposes methods that JavaScript in a web page can call. The page can ask whether to show a
 * "check more" entry, open the system data privacy center activity, and read the device brand and
 * the light or dark theme. needDisplay and agreementCheckMore both name the same explicit
 * component. Only agreementCheckMore also requires that the app holds the launch permission before
 * it starts the activity. The hide flag is set in the constructor and can be changed later through
 * setIsNeedHideCheckMore, so the next needDisplay call reflects it.
 */
package com.android.calendar.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.core.content.PermissionChecker;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;

import java.util.Locale;

public class PrivacyJsInterface {
    private static final String DATACENTER_PERMISSION = "com.huawei.dataprivacycenter.permission.LAUNCH_DATA_PRIVACY_CENTER";

    private static final String DATAPRIVACY_ACTIVITY_NAME = "com.huawei.dataprivacycenter.MainActivity";

    private static final String SYSTEMMANAGER_PACKAGE_NAME = "com.huawei.systemmanager";
    private static final String TAG = "PrivacyJsInterface";
    private Context mContext;
    private boolean mIsNeedHideCheckMore;

    public PrivacyJsInterface(Context context, boolean isNeedHideCheckMore) {
        mContext = context;
        mIsNeedHideCheckMore = isNeedHideCheckMore;
    }

    public void setIsNeedHideCheckMore(boolean isNeedHideCheckMore) {
        mIsNeedHideCheckMore = isNeedHideCheckMore;
    }

    @JavascriptInterface
    public boolean needDisplay() {
        // All three conditions must hold. Short-circuiting skips the package lookup when the entry
        // is hidden or the device is in OOBE.
        return !mIsNeedHideCheckMore && !HwUtils.isOOBEState(mContext)
                && isDataPrivacyCenterExists(mContext);
    }

    /**
     * Returns true only if the package manager resolves the explicit component (flags 0). A null
     * context logs a warning and returns false.
     */
    private static boolean isDataPrivacyCenterExists(Context context) {
        if (context == null) {
            Log.warning(TAG, "open datacenter failed, context is null");
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(SYSTEMMANAGER_PACKAGE_NAME, DATAPRIVACY_ACTIVITY_NAME);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    @JavascriptInterface
    public void agreementCheckMore() {
        Log.info(TAG, "agreementCheckMore start.");
        if (mContext == null) {
            Log.error(TAG, "agreementCheckMore: context is null");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(SYSTEMMANAGER_PACKAGE_NAME, DATAPRIVACY_ACTIVITY_NAME);
        // The permission is checked against the application context.
        int checkStatus = PermissionChecker.checkSelfPermission(mContext.getApplicationContext(),
                DATACENTER_PERMISSION);
        boolean permissionGranted = (checkStatus == PermissionChecker.PERMISSION_GRANTED);
        // If the component does not resolve or the permission is missing, an error is logged and
        // nothing is started.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            if (permissionGranted) {
                HwUtils.safeStartActivity(mContext, intent, TAG);
            } else {
                Log.error(TAG, "open dataprivacycenter activity has no permission");
            }
        } else {
            Log.error(TAG, "dataprivacycenter activity not found");
        }
    }

    @JavascriptInterface
    public String getClientType() {
        String clientType = Build.BRAND;
        Log.info(TAG, "getClientType : " + clientType);
        // A null or empty brand returns "", so the page never receives null. Otherwise the brand
        // is lowercased with the English locale, so "ABC" becomes "abc" whatever the device
        // locale.
        if (TextUtils.isEmpty(clientType)) {
            return "";
        } else {
            return clientType.toLowerCase(Locale.ENGLISH);
        }
    }

    @JavascriptInterface
    public String getBackgroundMode() {
        // Returns "black" in night UI mode and "white" otherwise.
        String backgroundMode = Utils.isUiModeNight(mContext) ? "black" : "white";
        Log.info(TAG, "getBackgroundMode: " + backgroundMode);
        return backgroundMode;
    }
}
