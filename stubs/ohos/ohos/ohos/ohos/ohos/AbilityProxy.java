// Stand-in for the other system's ability manager (placeholder package name of the first commit), the card host's
// way in: each ability is the Android component its intent names; a page is started as an activity, any other
// ability as a service.
package ohos.ohos.ohos.ohos.ohos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts, connects and stops abilities.
 */
public enum AbilityProxy {
    INSTANCE;

    /**
     * @param context caller
     * @param intent ability to connect
     * @param connection connection callback
     * @return whether the binding was made
     */
    public boolean connectAbility(Context context, Intent intent, ServiceConnection connection) {
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * @param context caller
     * @param intent ability to start
     */
    public void startAbility(Context context, Intent intent) {
        if (isPage(context, intent)) {
            context.startActivity(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * @param context caller, an activity
     * @param intent page to start
     * @param requestCode request code
     */
    public void startAbilityForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            startAbility(context, intent);
        }
    }

    /**
     * @param context caller
     * @param intent ability to start
     * @param isWait whether to wait for the start
     */
    public void startAbilityMayWait(Context context, Intent intent, boolean isWait) {
        startAbility(context, intent);
    }

    /**
     * @param context caller
     * @param intent service ability to start in the foreground
     */
    public void startForegroundAbility(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /**
     * @param context caller
     * @param intent ability to stop
     * @return whether it was running
     */
    public boolean stopAbility(Context context, Intent intent) {
        return context.stopService(intent);
    }

    /**
     * @param bundleName package
     * @return the launch intents of the package's abilities; none on a plain phone
     */
    public List<Intent> getLaunchIntents(String bundleName) {
        return new ArrayList<>();
    }

    private static boolean isPage(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
