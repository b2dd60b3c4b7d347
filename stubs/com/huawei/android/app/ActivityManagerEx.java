// Stand-in for the vendor framework's ActivityManagerEx: the system configuration, full-screen windows, no game mode.
package com.huawei.android.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.RemoteException;

/**
 * Activity manager helpers. The app also makes an instance by reflection.
 */
public class ActivityManagerEx {
    /** Windowing mode of an activity that fills the screen. */
    private static final int WINDOWING_MODE_FULLSCREEN = 1;

    /** Windowing mode of an activity that shares the screen. */
    private static final int WINDOWING_MODE_MULTI_WINDOW = 6;

    public ActivityManagerEx() {
    }

    /**
     * Returns the current system configuration.
     */
    public static Configuration getConfiguration() throws RemoteException {
        return Resources.getSystem().getConfiguration();
    }

    /**
     * Tells whether game do-not-disturb is on; a plain phone has no game mode.
     */
    public static boolean isGameDndOn() {
        return false;
    }

    /**
     * Returns the windowing mode of the activity: shared screen or full screen.
     */
    public static int getActivityWindowMode(Activity activity) {
        return activity.isInMultiWindowMode() ? WINDOWING_MODE_MULTI_WINDOW : WINDOWING_MODE_FULLSCREEN;
    }
}
