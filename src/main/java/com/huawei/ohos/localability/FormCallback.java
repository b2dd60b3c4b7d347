package com.huawei.ohos.localability;

import android.content.Intent;

/**
 * form callback interface.
 */
public interface FormCallback {
    /**
     * Code 0 means success. Codes 1 to 4 name the failure kinds.
     */
    static final int OHOS_FORM_ACQUIRE_SUCCESS = 0;

    static final int OHOS_FORM_PREVIEW_FAILURE = 1;

    static final int OHOS_FORM_APPLY_FAILURE = 2;

    static final int OHOS_FORM_REAPPLY_FAILURE = 3;

    static final int OHOS_FORM_RESTORE_FAILURE = 4;

    /**
     * acquire form callback.
     *
     * @param code
     * @param newForm
     */
    void onAcquired(int code, Form newForm);

    /** 
     * acquire form state callback.
     *
     * @param wantParam
     * @param formState
     */
    default void onAcquiredState(Intent wantParam, FormState formState) {
    }

    /**
     * form is uninstalled callback.
     *
     * @param formID
     * @deprecated
     */
    @Deprecated
    void onFormUninstalled(int formID);

    /**
     * form is uninstalled callback.
     *
     * @param formID
     */
    default void onFormUninstalled(long formID) {
        // The long id is narrowed to int for the deprecated method, so implementers that override
        // only that method are still called. Ids beyond the int range wrap.
        onFormUninstalled(Long.valueOf(formID).intValue());
    }
}
