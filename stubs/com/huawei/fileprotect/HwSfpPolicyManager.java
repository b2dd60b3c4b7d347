// Stand-in for the vendor framework's file-protection policy manager: labels and policies of files, kept in memory.
package com.huawei.fileprotect;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Security labels and protection policies of files, kept for the life of the process. Each call
 * throws FileNotFoundException for a file that does not exist and IllegalAccessException for one
 * the app may not read.
 */
public class HwSfpPolicyManager {
    /** A file with no protection policy. */
    private static final int STORAGE_TYPE_NONE = 0;

    /** A file under the SECE protection policy. */
    private static final int STORAGE_TYPE_SECE = 3;

    private static final HwSfpPolicyManager INSTANCE = new HwSfpPolicyManager();

    private final Map<String, Integer> mPolicies = new HashMap<>();

    private final Map<String, Map<String, String>> mLabels = new HashMap<>();

    private HwSfpPolicyManager() {
    }

    public static HwSfpPolicyManager getDefault() {
        return INSTANCE;
    }

    /**
     * Returns the protection policy of the file: 3 under SECE, else 0.
     */
    public static int getPolicyProtectType(Context context, String path)
            throws FileNotFoundException, IllegalAccessException {
        checkAccess(path);
        synchronized (INSTANCE) {
            Integer type = INSTANCE.mPolicies.get(path);
            return type == null ? STORAGE_TYPE_NONE : type;
        }
    }

    /**
     * Puts the file under the SECE protection policy.
     */
    public synchronized void setSecePolicy(Context context, String path)
            throws FileNotFoundException, IllegalAccessException {
        checkAccess(path);
        mPolicies.put(path, STORAGE_TYPE_SECE);
    }

    /**
     * Sets the label of the file; returns 0 on success.
     */
    public synchronized int setLabel(Context context, String path, String name, String value, int flags)
            throws FileNotFoundException, IllegalAccessException {
        checkAccess(path);
        Map<String, String> labels = mLabels.get(path);
        if (labels == null) {
            labels = new HashMap<>();
            mLabels.put(path, labels);
        }
        labels.put(name, value);
        return 0;
    }

    /**
     * Returns the label of the file, or null when it has none.
     */
    public synchronized String getLabel(Context context, String path, String name)
            throws FileNotFoundException, IllegalAccessException {
        checkAccess(path);
        Map<String, String> labels = mLabels.get(path);
        return labels == null ? null : labels.get(name);
    }

    private static void checkAccess(String path) throws FileNotFoundException, IllegalAccessException {
        File file = new File(String.valueOf(path));
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        if (!file.canRead()) {
            throw new IllegalAccessException(path);
        }
    }
}
