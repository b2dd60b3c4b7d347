// Stand-in for the form library's ability starter: starts the form's full page as an Android activity.
package com.huawei.ohos.localability.base.form;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the page of a form.
 */
public final class FormAbilityStarter {
    private static final FormAbilityStarter INSTANCE = new FormAbilityStarter();

    private FormAbilityStarter() {
    }

    /**
     * @return the starter
     */
    public static FormAbilityStarter getInstance() {
        return INSTANCE;
    }

    /**
     * @param context caller
     * @param intent the page to open
     * @param options activity options, may be null
     */
    public void startAbility(Context context, Intent intent, ActivityOptions options) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, options == null ? null : options.toBundle());
    }
}
