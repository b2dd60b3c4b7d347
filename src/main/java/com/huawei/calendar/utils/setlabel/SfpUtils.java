/*
 * Marks the calendar database file, or any given file, with a storage security level through
 * HwSfpPolicyManager, and checks whether that mark is present. Both the set path and the check
 * path branch on isEmui11OrLaterVersion. At or above that EMUI level they write or read the
 * "SecurityLevel" label with value "S3"; below it they use the older secure-policy call and the
 * protect-type query. The File overload acts only on Android S and later, and sets the level only
 * when the check reports it missing. Listed policy-manager failures are logged and reported as
 * false instead of being thrown.
 */
package com.huawei.calendar.utils.setlabel;

import android.content.Context;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;
import com.huawei.android.os.BuildEx;
import com.huawei.fileprotect.HwSfpPolicyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SfpUtils {
    private static final int EMUI_11_0_0 = 25;
    private static final String TAG = "SfpUtils";
    private static final String DB_NAME = "hwcalendar.db";
    private static final int FLAG_FILE_WITHOUT_PROTECTION_ONLY_SET_LABEL = 2;
    private static final int STORAGE_TYPE_SECE = 3;

    // 判断DB是否加密成功
    public static boolean isDbSecurityLevelSet(Context context) {
        String filePath = getDbFile(context);
        return isSecurityLevelSet(context, filePath);
    }

    // 对DB加密，返回加密结果
    public static boolean setDbSecurityLevel(Context context) {
        String filePath = getDbFile(context);
        return setSecurityLevel(context, filePath);
    }

    // Android S及以上，若文件尚未设置SecurityLevel则为其设置
    public static void setSecurityLevel(File file) {
        if (!HwUtils.isAtLeastVersionS()) {
            return;
        }
        Log.info(TAG, "setSecurityLevel enter");
        if (file == null || TextUtils.isEmpty(file.getName())) {
            Log.error(TAG, "setSecurityLevel, file or file name is null!");
            return;
        }
        String filePath = null;
        try {
            // The canonical path resolves relative segments and symlinks, so the policy manager
            // receives the real location of the file.
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            Log.error(TAG, "setSecurityLevel IOException");
        }
        // Checking first avoids relabelling a file that already has the level. The app context is
        // used because this overload takes no context.
        if (!isSecurityLevelSet(Utils.getAppContext(), filePath)) {
            setSecurityLevel(Utils.getAppContext(), filePath);
        }
    }

    // 根据版本号设置文件/数据库的SecurityLevel
    public static boolean setSecurityLevel(Context context, String filePath) {
        // A null manager or a null context ends the call with false before any version check or
        // policy call happens.
        HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
        if (context == null || policyManager == null) {
            Log.error(TAG, "setSecurityLevel -> context or policyManager null.");
            return false;
        }
        try {
            // setSecePolicy returns no status, so on this branch success is assumed unless an
            // exception is thrown.
            if (!isEmui11OrLaterVersion()) {
                Log.info(TAG, "setSecurityLevel -> Emui10.");
                policyManager.setSecePolicy(context, filePath);
            } else {
                Log.info(TAG, "setSecurityLevel start-> Emui11 or later. filePath:" + filePath);
                // By its constant name, the flag asks for the label alone without file protection.
                // Any non-zero result is treated as failure.
                int result = policyManager.setLabel(context, filePath, "SecurityLevel", "S3",
                        FLAG_FILE_WITHOUT_PROTECTION_ONLY_SET_LABEL);
                if (result != 0) {
                    Log.error(TAG, "setSecurityLevel -> error. result is " + result);
                    return false;
                }
            }
        } catch (NoSuchMethodError e) {
            Log.error(TAG, "setSecurityLevel -> NoSuchMethodError.");
            return false;
        } catch (FileNotFoundException e) {
            Log.error(TAG, "setSecurityLevel -> FileNotFoundException.");
            return false;
        } catch (IllegalAccessException e) {
            Log.error(TAG, "setSecurityLevel -> IllegalAccessException.");
            return false;
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "setSecurityLevel -> IllegalArgumentException.");
            return false;
        } catch (IllegalStateException e) {
            Log.error(TAG, "setSecurityLevel -> IllegalStateException.");
            return false;
        } catch (IOException e) {
            Log.error(TAG, "setSecurityLevel -> IOException.");
            return false;
        }
        return true;
    }

    // 根据版本号判断是否加密文件/数据库
    public static boolean isSecurityLevelSet(Context context, String filePath) {
        HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
        if (context == null || policyManager == null) {
            Log.error(TAG, "isSecurityLevelSet -> context or policyManager null.");
            return false;
        }
        try {
            // This must branch the same way as setSecurityLevel, so that the check reads the same
            // mechanism the set wrote to.
            if (isEmui11OrLaterVersion()) {
                return "S3".equals(policyManager.getLabel(context, filePath, "SecurityLevel"));
            } else { // Emui10.0或以下
                // A file counts as protected on the older path only when its protect type equals
                // STORAGE_TYPE_SECE.
                return HwSfpPolicyManager.getPolicyProtectType(context, filePath) == STORAGE_TYPE_SECE;
            }
        } catch (NoSuchMethodError e) {
            Log.error(TAG, "isSecurityLevelSet -> NoSuchMethodError.");
            return false;
        } catch (FileNotFoundException e) {
            Log.error(TAG, "isSecurityLevelSet -> FileNotFoundException.");
            return false;
        } catch (IllegalAccessException e) {
            Log.error(TAG, "isSecurityLevelSet -> IllegalAccessException.");
            return false;
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "isSecurityLevelSet -> IllegalArgumentException.");
            return false;
        } catch (IllegalStateException e) {
            Log.error(TAG, "isSecurityLevelSet -> IllegalStateException.");
            return false;
        }
    }

    private static String getDbFile(Context context) {
        // The path is built by hand from the app data directory, giving
        // "<dataDir>/databases/hwcalendar.db". It is not resolved through the database APIs.
        return context.getDataDir().getPath() + "/databases/" + DB_NAME;
    }

    // 判断版本是不是Emui11.0或以上
    public static boolean isEmui11OrLaterVersion() {
        int emuiSdkInt = BuildEx.VERSION.EMUI_SDK_INT;
        // For example, an EMUI_SDK_INT of 25 or higher selects the label path, and 24 selects the
        // older policy path.
        return EMUI_11_0_0 <= emuiSdkInt;
    }
}
