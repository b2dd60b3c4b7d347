package com.huawei.ohos.localability;

import android.app.ActivityOptions;

/**
 * Supplies the activity options used when a form opens its full page.
 */
public interface FormAnimation {
    /**
     * get animation
     *
     * @return ActivityOptions, or null for none
     */
    ActivityOptions onGetAnimation();
}
