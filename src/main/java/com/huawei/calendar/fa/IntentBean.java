/*
 * Holds an ability class name, an action, flag bits and an extras Bundle set through plain
 * setters. convertToIntent then builds an explicit intent whose component is that class in the
 * given context's own package. The field names match the JSON keys that FaController uses to store
 * failed requests.
 */
package com.huawei.calendar.fa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.calendar.Log;

/**
 * trans intent and bean
 */
public class IntentBean {
    private static final String TAG = IntentBean.class.getSimpleName();
    private String mAbilityName;
    private String mAction;
    private int mFlag;
    private Bundle mExtras;

    public String getAbilityName() {
        return mAbilityName;
    }

    public void setAbilityName(String abilityName) {
        mAbilityName = abilityName;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    /**
     * convertToIntent
     *
     * @param context Context
     * @return Intent
     */
    public Intent convertToIntent(Context context) {
        if (context == null) {
            Log.warning(TAG, "convertToIntent context == null!");
            return null;
        }
        Intent intent = new Intent();
        String pkgName = context.getPackageName();
        ComponentName componentName = new ComponentName(pkgName, mAbilityName);
        intent.setComponent(componentName);
        intent.setAction(mAction);
        intent.putExtras(mExtras);
        if (mFlag != 0) {
            intent.addFlags(mFlag);
        }

        return intent;
    }
}
