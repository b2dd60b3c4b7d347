/*
 * Tracks the app's activities through Android lifecycle callbacks once init registers this object
 * with the Application, and refreshes the subscription config when the app returns to the
 * foreground. onActivityCreated and onActivityDestroyed maintain a creation-ordered list and the
 * last created activity. onActivityStarted and onActivityStopped keep a count of started
 * activities, and that count drives the background flag. ConfigurationService supplies the
 * preference reads and writes, and the finish methods close tracked activities by simple class
 * name.
 */
package com.huawei.calendarsubscription.view.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * activity manager
 *
 */
public final class ActivityMgr implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ActivityMgr.class.getSimpleName();
    /**
     * single instance
     */
    public static final ActivityMgr INSTANCE = new ActivityMgr();
    /**
     * Number of activities between onStart and onStop; dropping to 0 in onActivityStopped marks
     * the app as backgrounded.
     */
    private int mActiveActivityCount = 0;
    private final List<Activity> mActivities = new ArrayList<>();
    private Activity lastActivity;
    /**
     * Starts true so that the first onActivityStarted after launch also triggers the config
     * refresh.
     */
    private boolean isRunInBackground = true;

    private ActivityMgr() {}

    /**
     * init
     *
     * @param app application
     */
    public void init(Application app) {
        HwLog.info(TAG, "init");
        // Without this registration none of the callbacks below fire, so the list, counter and
        // flags stay at their initial values.
        if (app != null) {
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * finish activity
     *
     * @param name activity simple name
     */
    public void finishActivityByName(String name) {
        HwLog.info(TAG, "finishActivityByName activity=" + name);
        Iterator<Activity> iterator = mActivities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            // Matching uses only the simple class name, so same-named classes from different
            // packages are all finished.
            if (StringUtils.sEquals(activity.getClass().getSimpleName(), name)) {
                // Removing through the iterator keeps the loop valid while the list shrinks, and
                // takes the activity out of tracking before finish is requested.
                iterator.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * finish all activity
     *
     * @param name activity simple name
     */
    public void finishAllActivityExceptName(String name) {
        HwLog.info(TAG, "finishActivityByName activity=" + name);
        Iterator<Activity> iterator = mActivities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            // Inverse of finishActivityByName: with tracked activities A, B, A and name "A", only
            // B is removed and finished.
            if (!StringUtils.sEquals(activity.getClass().getSimpleName(), name)) {
                iterator.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * get open activities
     *
     * @return activities
     */
    public List<Activity> getActivities() {
        // Returns the live tracking list, not a copy, so a caller's changes alter what the finish
        // methods and onActivityDestroyed see.
        return mActivities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity != null) {
            HwLog.info(TAG, "onActivityCreated: " + activity.getClass());
        }
        mActivities.add(activity);
        // lastActivity points to the most recently created activity, not the most recently resumed
        // one.
        lastActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == null) {
            return;
        }
        HwLog.info(TAG, "onActivityStarted: " + activity.getClass());
        mActiveActivityCount++;
        // The refresh runs only on the background-to-foreground transition and only when no
        // third_web_uri is stored. Because the callbacks are null, ConfigurationService only
        // fetches if its six-hour interval has passed and otherwise does nothing.
        if (isRunInBackground) {
            String url = ConfigurationService.getStringInConfigSp(activity, "third_web_uri", "");
            if (TextUtils.isEmpty(url)) {
                HwLog.info(TAG, "return Calendar from background");
                isRunInBackground = false;
                ConfigurationService.getInstance().getSubscriptionConfigWithSp(activity, null, null);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            return;
        }
        HwLog.info(TAG, "onActivityResumed: " + activity.getClass());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            return;
        }
        HwLog.info(TAG, "onActivityPaused: " + activity.getClass());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            return;
        }
        HwLog.info(TAG, "onActivityStopped: " + activity.getClass());
        mActiveActivityCount--;
        // Example: A starts (1), B starts (2), A stops (1), B stops (0), which sets the flag, so
        // the next start refreshes again.
        if (mActiveActivityCount == 0) {
            // App in background
            isRunInBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }
        HwLog.info(TAG, "onActivityDestroyed: " + activity.getClass());
        mActivities.remove(activity);
        // The field is cleared rather than moved back to an earlier activity, so getLastActivity
        // can return null while others are still open.
        if (activity == lastActivity) {
            lastActivity = null;
        }
        // If no activity is started when one is destroyed, the flag is cleared, and the next
        // onActivityStarted skips the refresh until the count again falls to zero in
        // onActivityStopped.
        if (mActiveActivityCount == 0) {
            isRunInBackground = false;
        }
        // Class.toString yields "class " plus the fully qualified name. Destroying either
        // AllInOneActivity clears the three third_web keys, so the next foreground start is no
        // longer blocked by a stored third_web_uri.
        if (activity.getClass().toString().equals("class com.android.calendar.AllInOneActivity")
                || activity.getClass().toString().equals("class com.huawei.calendar.AllInOneActivity")) {
            ConfigurationService.saveStringInConfigSp(activity, "third_web_uri", "");
            ConfigurationService.saveStringInConfigSp(activity, "serviceID", "");
            ConfigurationService.saveStringInConfigSp(activity, "third_web_subscript_info", "");
        }
    }

    public Activity getLastActivity() {
        return lastActivity;
    }
}
