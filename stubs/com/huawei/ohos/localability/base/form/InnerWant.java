// Stand-in for the form library's request wrapper (InnerWant): writes the Intent into the parcel.
package com.huawei.ohos.localability.base.form;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

/**
 * An Intent as sent to the form manager service.
 */
public class InnerWant {
    private final Intent intent;

    /**
     * @param intent the request
     */
    public InnerWant(Intent intent) {
        this.intent = intent;
    }

    /**
     * @param bundle extra data, may be null
     * @return the wrapped bundle, or null for a null bundle
     */
    public static InnerBundle wrapBundle(Bundle bundle) {
        return bundle == null ? null : new InnerBundle(bundle);
    }

    /**
     * @param parcel target parcel
     * @param flags parcel flags
     */
    public void writeToParcel(Parcel parcel, int flags) {
        intent.writeToParcel(parcel, flags);
    }
}
