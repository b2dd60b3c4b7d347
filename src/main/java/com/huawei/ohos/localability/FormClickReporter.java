package com.huawei.ohos.localability;

import android.util.Log;

/**
 * Records that the user opened a form's full page.
 */
class FormClickReporter {
    private static final String LABEL = "FormClickReporter";

    private FormClickReporter() {
    }

    /**
     * report a click on the form
     *
     * @param form Form
     */
    static void report(Form form) {
        if (form == null) {
            return;
        }
        Log.i(LABEL, "form clicked: " + form.getBundleName() + "/" + form.getAbilityName());
    }
}
