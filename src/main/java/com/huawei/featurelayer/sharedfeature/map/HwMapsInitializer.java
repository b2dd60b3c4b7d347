package com.huawei.featurelayer.sharedfeature.map;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

public class HwMapsInitializer {
    private static final String TAG = "HwMapsInitializer";

    private static final String HW_MAP_FEATURE_PACKAGE_NAME =
            "com.huawei.featurelayer.sharedfeature.map";

    private static final long VERSION_CODE_HAS_ADAPT_BAIDU = 110100300;

    /**
     * Filled lazily by initFeature and reused once found. It stays null while the feature lookup
     * keeps failing.
     */
    private static volatile IMapsInitializer sInitializer = null;

    private HwMapsInitializer() {

    }

    /**
     * Enable automatic switching of the map provider.
     *
     * @param context context used to read the map feature version.
     * @return -1 if the map feature version is too old, -2 if the feature is unavailable,
     *         otherwise the feature's result.
     */
    public static int enableAutoSwitchProvider(Context context) {
        // A missing package yields version 0, which is below VERSION_CODE_HAS_ADAPT_BAIDU, so the
        // method returns -1. The version check runs first, so an old feature is never loaded here.
        long versionCode = getHwMapFeatureVersionCode(context);
        if (versionCode < VERSION_CODE_HAS_ADAPT_BAIDU) {
            return -1;
        }
        if (initFeature() != 0) {
            return -2;
        }
        return sInitializer.enableAutoSwitchProvider();
    }

    /**
     * get provider.
     *
     * @param context context used to read the map feature version.
     * @return provider type of integer.
     */
    public static int getProviderType(Context context) {
        long versionCode = getHwMapFeatureVersionCode(context);
        if (versionCode < VERSION_CODE_HAS_ADAPT_BAIDU) {
            HwLog.i(TAG, "version is lower than adapt baidu");
            return 0;
        }
        // Both failure paths return 0, so callers cannot tell a too-old or absent feature from one
        // that reports provider type 0.
        if (initFeature() != 0) {
            return 0;
        }

        return sInitializer.getProviderType();
    }

    /**
     * initialize without Context param.
     *
     * @throws RemoteException RemoteException.
     */
    public static void initialize() throws RemoteException {
        // Initialization is skipped silently when the feature is absent. The checked
        // RemoteException can only come from the feature's own initialize call.
        if (initFeature() != 0) {
            HwLog.d(TAG, "initFeature != 0");
            return;
        }
        sInitializer.initialize();
        HwLog.i(TAG, "none param initialized");
    }

    /**
     * initialize with Context param.
     *
     * @param context context
     * @throws RemoteException RemoteException
     */
    public static void initialize(Context context) throws RemoteException {
        if (initFeature() != 0) {
            HwLog.d(TAG, "initFeature != 0");
            return;
        }
        sInitializer.initialize(context);
        HwLog.i(TAG, "context param initialized");
    }

    /**
     * set ConvertLibrary download or not.
     *
     * @param bDown down or not.
     */
    public static void setDownloadCoordinateConvertLibrary(Boolean bDown) {
        if (initFeature() != 0) {
            return;
        }
        sInitializer.setDownloadCoordinateConvertLibrary(bDown);
    }

    /**
     * Set whether the network is enabled.
     *
     * @param bEnable bEnable.
     */
    public static void setNetworkEnabled(Boolean bEnable) {
        if (initFeature() != 0) {
            return;
        }
        sInitializer.setNetworkEnabled(bEnable);
    }

    /**
     * Set coord type.
     *
     * @param type HwCoordType
     */
    public static void setCoordType(HwCoordType type) {
        if (initFeature() != 0) {
            return;
        }
        sInitializer.setCoordType(type);
    }

    /**
     * Returns 0 when the feature is available and -1 otherwise. The lookup is retried on every
     * call until it succeeds, and the cached instance is reused after that.
     */
    private static int initFeature() {
        if (sInitializer == null) {
            sInitializer = FeatureUtil.getFeature(IMapsInitializer.class);
            HwLog.i(TAG, "FeatureUtil getFeature");
        }

        if (sInitializer == null) {
            HwLog.e(TAG, "error, initialize mInitializer is null");
            return -1;
        }

        return 0;
    }

    private static long getHwMapFeatureVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        long versionNumber;
        try {
            pi = pm.getPackageInfo(HW_MAP_FEATURE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.e(TAG, "NameNotFoundException");
            return 0;
        }

        if (pi == null) {
            return 0;
        }

        HwLog.d(TAG, "getHwMapFeatureVersionCode = " + pi.versionName);
        // getLongVersionCode exists from API 28 on; earlier releases only have the int versionCode
        // field.
        if (Build.VERSION.SDK_INT >= 28) {
            versionNumber = pi.getLongVersionCode();
        } else {
            versionNumber = pi.versionCode;
        }
        return versionNumber;
    }
}
