/*
 * AppCompatActivity base that wraps most lifecycle, finish and launch calls in try/catch and logs
 * failures through SafeLog instead of letting them propagate. getIntent and onActivityResult hand
 * out SafeIntent wrappers. onCreate finishes the activity when IntentUtils.hasIntentBomb flags the
 * launch intent, while onRestart and onResume only log that case. Methods that return a value fall
 * back to a default on failure: a fresh empty SafeIntent, null or false.
 */
package com.huawei.secure.android.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.huawei.secure.android.common.intent.IntentUtils;
import com.huawei.secure.android.common.intent.SafeIntent;

public class SafeAppCompatActivity extends AppCompatActivity {
    /**
     * The simple class name is the log tag for every SafeLog call here.
     */
    private static final String TAG = SafeAppCompatActivity.class.getSimpleName();

    /**
     * onCreate also calls finish, so an exception thrown here is logged rather than aborting
     * creation.
     */
    @Override
    public void finish() {
        try {
            super.finish();
        } catch (Exception e) {
            SafeLog.logError(TAG, "finish exception : " + e.getMessage(), true);
        }
    }

    @Override
    public void finishAffinity() {
        try {
            super.finishAffinity();
        } catch (Exception e) {
            SafeLog.logError(TAG, "finishAffinity: " + e.getMessage(), true);
        }
    }

    /**
     * Each call builds a new SafeIntent around the platform intent. If that throws, a SafeIntent
     * around an empty Intent is returned, so the result is never null.
     */
    @Override
    public Intent getIntent() {
        try {
            return new SafeIntent(super.getIntent());
        } catch (Exception e) {
            SafeLog.logError(TAG, "getIntent: " + e.getMessage(), true);
        }
        return new SafeIntent(new Intent());
    }

    @Override
    public Uri getReferrer() {
        // Callers must handle null, which is returned here whenever the platform call throws.
        try {
            return super.getReferrer();
        } catch (Exception e) {
            SafeLog.logError(TAG, "getReferrer: " + e.getMessage(), true);
            return null;
        }
    }

    /**
     * The result intent is wrapped in SafeIntent before the superclass dispatches it, so handlers
     * reached through the superclass receive the wrapped form.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        try {
            super.onActivityResult(i, i2, new SafeIntent(intent));
        } catch (Exception e) {
            SafeLog.logError(TAG, "onActivityResult exception : " + e.getMessage(), true);
        }
    }

    /**
     * super.onCreate runs first. The check reads super.getIntent, the raw intent, not the wrapper
     * above. A flagged intent triggers finish(), but this method still returns normally, so a
     * subclass's onCreate keeps running its own code after calling super.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (IntentUtils.hasIntentBomb(super.getIntent())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            SafeLog.logError(TAG, "onDestroy exception : " + e.getMessage(), true);
        }
    }

    /**
     * Unlike onCreate, a flagged intent is only logged here and the restart proceeds.
     */
    @Override
    protected void onRestart() {
        if (IntentUtils.hasIntentBomb(super.getIntent())) {
            SafeLog.log(TAG, "onRestart : hasIntentBomb");
        }
        super.onRestart();
    }

    /**
     * Same check as onRestart: it only logs and does not stop the resume.
     */
    @Override
    protected void onResume() {
        if (IntentUtils.hasIntentBomb(super.getIntent())) {
            SafeLog.log(TAG, "onResume : hasIntentBomb");
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            SafeLog.logError(TAG, "onStart exception : " + e.getMessage(), true);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            SafeLog.logError(TAG, "onStop exception : " + e.getMessage(), true);
        }
    }

    /**
     * The void launch methods swallow exceptions, so callers get no signal that a launch failed.
     * In this class, outgoing intents are passed on without a SafeIntent wrapper.
     */
    @Override
    public void startActivities(Intent[] intentArr) {
        try {
            super.startActivities(intentArr);
        } catch (Exception e) {
            SafeLog.logError(TAG, "startActivities: " + e.getMessage(), true);
        }
    }

    /**
     * This overload logs a fixed message only and drops the exception text, unlike the other
     * launch methods.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            SafeLog.log(TAG, "startActivity Exception ");
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int i) {
        try {
            super.startActivityForResult(intent, i);
        } catch (Exception e) {
            SafeLog.logError(TAG, "startActivity: " + e.getMessage(), true);
        }
    }

    /**
     * Returns false on any exception, so callers cannot tell a failure from a declined launch.
     */
    @Override
    public boolean startActivityIfNeeded(Intent intent, int i) {
        try {
            return super.startActivityIfNeeded(intent, i);
        } catch (Exception e) {
            SafeLog.logError(TAG, "startActivityIfNeeded: " + e.getMessage(), true);
            return false;
        }
    }

    @Override
    public void startActivities(Intent[] intentArr , Bundle bundle) {
        try {
            super.startActivities(intentArr,bundle);
        } catch (Exception e) {
            SafeLog.logError(TAG, "startActivities: " + e.getMessage(), true);
        }
    }

    @Override
    public void startActivity(Intent intent,Bundle bundle) {
        try {
            super.startActivity(intent,bundle);
        } catch (Exception e) {
            SafeLog.logError(TAG, "startActivity: " + e.getMessage(), true);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int i,Bundle bundle) {
        try {
            super.startActivityForResult(intent, i,bundle);
        } catch (Exception e) {
            SafeLog.logError(TAG, "startActivity: " + e.getMessage(), true);
        }
    }
}
