/*
 * Application class that adds nothing to its base class's startup.
 */
package com.huawei.calendar;

import ohos.abilityshell.HarmonyApplication;

public class FaApplication extends HarmonyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
