// Stand-in for the form library's bundle wrapper (InnerBundle): writes the Bundle into the parcel.
package com.huawei.ohos.localability.base.form;

import android.os.Bundle;
import android.os.Parcel;

/**
 * A Bundle as sent to the form manager service.
 */
public class InnerBundle {
    private final Bundle bundle;

    /**
     * @param bundle the data, may be null
     */
    public InnerBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * @param parcel target parcel
     * @param flags parcel flags
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(bundle);
    }
}
