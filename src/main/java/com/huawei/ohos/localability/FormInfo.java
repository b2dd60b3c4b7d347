package com.huawei.ohos.localability;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description of a form that a bundle provides, as the bundle manager reports it.
 */
public class FormInfo implements Parcelable {
    /**
     * Reads a FormInfo back from a Parcel.
     */
    public static final Parcelable.Creator<FormInfo> CREATOR = new Parcelable.Creator<FormInfo>() {
        @Override
        public FormInfo createFromParcel(Parcel parcel) {
            return new FormInfo(parcel);
        }

        @Override
        public FormInfo[] newArray(int size) {
            return new FormInfo[size];
        }
    };

    private String formName;

    /**
     * @param parcel parcel holding the form name
     */
    public FormInfo(Parcel parcel) {
        formName = parcel.readString();
    }

    /**
     * get formName
     *
     * @return formName
     */
    public String getFormName() {
        return formName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(formName);
    }
}
