package com.huawei.calendar.compatible;

import com.huawei.calendar.utils.PackageInfoUtils;

/**
 * This mode caches the compatibility version of the calendar application<br>
 * and of the calendar provider, refreshing the cached value after a timeout<br>
 *
 */
public class CompatVersionCache {
    private static final String PKG_NAME_CALENDAR = "com.huawei.calendar";

    private static final String PKG_NAME_PROVIDER = "com.android.providers.calendar";

    /** Meta-data key of the compatibility version */
    private static final String META_KEY_COMPAT_VERSION = "com.huawei.calendar.data.compatibility";

    /**
     * The calendar app version is read once and then kept for the life of the process. The
     * provider version is re-read when the last read is older than 5000 ms.
     */
    private static VersionCacher sCalendarVersionCache = new VersionCacher(VersionCacher.REFRESH_GAP_NEVER);

    private static VersionCacher sProviderVersionCache = new VersionCacher(VersionCacher.REFRESH_GAP_NORMAL);

    private CompatVersionCache() {
        // need not initialize any field
    }

    /**
     * Get the application side version of compatibility
     */
    public static int getCurAppVer() {
        if (sCalendarVersionCache.isNeedRefresh()) {
            // A missing meta-data entry reads as 0, the same value as VERSION_DEFAULT.
            int compatVer = PackageInfoUtils.getMetaDataInt(PKG_NAME_CALENDAR, META_KEY_COMPAT_VERSION, 0);
            sCalendarVersionCache.setCompatVersion(compatVer);
            sCalendarVersionCache.setLastRefreshTime(System.currentTimeMillis());
        }
        return sCalendarVersionCache.getCompatVersion();
    }

    /**
     * Get the provider version of compatibility
     */
    public static int getCurProviderVer() {
        // Refreshes on first use and then whenever more than 5000 ms have passed since the last
        // read.
        if (sProviderVersionCache.isNeedRefresh()) {
            int compatVer = PackageInfoUtils.getMetaDataInt(PKG_NAME_PROVIDER, META_KEY_COMPAT_VERSION, 0);
            sProviderVersionCache.setCompatVersion(compatVer);
            sProviderVersionCache.setLastRefreshTime(System.currentTimeMillis());
        }
        return sProviderVersionCache.getCompatVersion();
    }

    /**
     * A version of the cache mechanism
     */
    private static final class VersionCacher {
        /** Never refresh the cache version number */
        static final int REFRESH_GAP_NEVER = -1;

        /** Refresh gap of the cached version number in the normal situation */
        static final int REFRESH_GAP_NORMAL = 5000;

        /** Refresh the last time */
        private long mLastRefreshTime;

        private int mRefreshGap;

        /** Whether the version has not been loaded yet */
        private boolean isFirstRefresh = true;

        /** The version number of the cache */
        private int mCompatVersion;

        VersionCacher(int refreshGap) {
            mRefreshGap = refreshGap;
        }

        int getCompatVersion() {
            return mCompatVersion;
        }

        void setCompatVersion(int compatVersion) {
            mCompatVersion = compatVersion;
            isFirstRefresh = false;
        }

        void setLastRefreshTime(long lastRefreshTime) {
            mLastRefreshTime = lastRefreshTime;
        }

        void setRefreshGap(int refreshGap) {
            mRefreshGap = refreshGap;
        }

        /**
         * Determine whether need to refresh
         * @return true need to refresh
         */
        boolean isNeedRefresh() {
            // The first call always loads, even with REFRESH_GAP_NEVER, so the version is read at
            // least once.
            if (isFirstRefresh) {
                return true;
            }
            if (mRefreshGap == REFRESH_GAP_NEVER) {
                return false;
            }
            // Strictly greater: after a refresh at 10000 ms, 15000 ms gives 5000 and no refresh,
            // while 15001 ms refreshes.
            long refreshInterval = System.currentTimeMillis() - mLastRefreshTime;
            return refreshInterval > mRefreshGap;
        }
    }
}
