package com.huawei.calendar.compatible;

import android.text.TextUtils;

import com.huawei.calendar.compatible.info.CompatConstraint;

import java.util.HashMap;
import java.util.Map;

/**
 * Compatible configuration management<br>
 * Maps each feature identification to its compatibility constraint.<br>
 *
 */
public class CompatConstraintManager {

    /**
     * List of all compatible configuration features<br>
     * COMPAT_CONFIGURATION For each feature identification, corresponding to the compatibility of the implementation<br>
     */
    private static final Map<String, CompatConstraint> COMPAT_CONFIGURATION = new HashMap<>(0);
    static {
        // The only registered feature: importanceDay requires app and provider version 1
        // (VERSION_COMPAT_ALL) and carries no flags.
        COMPAT_CONFIGURATION.put(
                Features.FEATURE_IMPORTANCE_DAY,
                new CompatConstraint(Versions.VERSION_COMPAT_ALL, Versions.VERSION_COMPAT_ALL,
                        Flags.FLAGS_NO_LIMIT));
    }

    /**
     * Returned for empty or unregistered features, so lookups yield this default constraint
     * instead of null.
     */
    private static final CompatConstraint NO_COMPATIBLE_CONFIG = new CompatConstraint();

    private CompatConstraintManager() {
        // not init here
    }

    /**
     * To obtain compatibility constraint by feature Identification
     *
     * @param feature identification
     */
    static CompatConstraint getConstraintByFeature(String feature) {
        // Null or empty feature names get the default constraint instead of a map lookup.
        if (TextUtils.isEmpty(feature)) {
            return NO_COMPATIBLE_CONFIG;
        }
        if (!COMPAT_CONFIGURATION.containsKey(feature)) {
            return NO_COMPATIBLE_CONFIG;
        }
        return COMPAT_CONFIGURATION.get(feature);
    }

    /**
     * Version identification compatibility
     */
    public static final class Versions {
        /**
         * default version, initialized for ordinary events
         */
        public static final int VERSION_DEFAULT = 0;

        /**
         * The version used to identify the compatibility between applications and data
         */
        public static final int VERSION_COMPAT_ALL = 1;
    }

    /**
     * Identifies the compatibility features<br>
     */
    public static final class Features {
        /** For the important events version of the basic version limit */
        public static final String FEATURE_IMPORTANCE_DAY = "importanceDay";
    }

    /**
     * This information is used to record the flags bits of a feature<br>
     */
    public static final class Flags {
        /** Flags that do not need to be restricted */
        public static final int FLAGS_NO_LIMIT = 0;
        /** Flags indicating that the current event is shown but cannot be edited */
        public static final int FLAGS_SHOW_NO_EDIT = 0x0E;
        /** Logo denoting the current event does not show, not support display and editing */
        public static final int FLAGS_NOT_SHOW = 0x0F;
    }
}
