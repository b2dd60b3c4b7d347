package com.android.calendar.map;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Asks for runtime permissions on behalf of the map screens.
 */
public final class CompatManager {
    private static final CompatManager INSTANCE = new CompatManager();

    private CompatManager() {
    }

    public static CompatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Requests the permissions; the answer comes to the activity's onRequestPermissionsResult.
     *
     * @param activity the asking activity
     * @param permissions the permissions
     * @param requestCode handed back with the answer
     */
    public void doRequestPermission(Activity activity, String[] permissions, int requestCode) {
        if (activity == null || permissions == null) {
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
