// Stand-in for the cloud-account SDK's UserInfo: the signed-in user's login name.
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user of a cloud account, as handed back in a bundle.
 */
public class UserInfo implements Parcelable {
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source.readString());
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    private final String mLoginUserName;

    public UserInfo(String loginUserName) {
        mLoginUserName = loginUserName;
    }

    public String getLoginUserName() {
        return mLoginUserName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLoginUserName);
    }
}
