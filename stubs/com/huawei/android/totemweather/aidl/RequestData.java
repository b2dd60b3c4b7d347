// Stand-in for the weather app's RequestData: a weather request for a place, sent over the weather AIDL.
package com.huawei.android.totemweather.aidl;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A weather request: who asks, for which place, and what.
 */
public class RequestData implements Parcelable {
    public static final Creator<RequestData> CREATOR = new Creator<RequestData>() {
        @Override
        public RequestData createFromParcel(Parcel in) {
            return new RequestData(in);
        }

        @Override
        public RequestData[] newArray(int size) {
            return new RequestData[size];
        }
    };

    private final String mPackageName;

    private final double mLatitude;

    private final double mLongitude;

    private boolean mIsAllDay;

    private int mCityType;

    public RequestData(Context context, double latitude, double longitude) {
        mPackageName = context.getPackageName();
        mLatitude = latitude;
        mLongitude = longitude;
    }

    private RequestData(Parcel in) {
        mPackageName = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mIsAllDay = in.readInt() != 0;
        mCityType = in.readInt();
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Asks for the forecast of whole days.
     */
    public void setAllDay(boolean isAllDay) {
        mIsAllDay = isAllDay;
    }

    /**
     * Sets which city the request is for, by type, in place of the location.
     */
    public void setCityType(int cityType) {
        mCityType = cityType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mIsAllDay ? 1 : 0);
        dest.writeInt(mCityType);
    }
}
