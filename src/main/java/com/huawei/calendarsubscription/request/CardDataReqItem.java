/*
 * Holds one service's entry of a card-data request (begin time, end time, service id, a parameters
 * string and a list of data versions) and makes it Parcelable so a list of entries can travel in a
 * Bundle. SubCardDataRequest reads that list back and turns each entry into one JSON object of its
 * request body.
 */
package com.huawei.calendarsubscription.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.calendarsubscription.utils.HwLog;

import java.util.ArrayList;

/**
 * 卡片数据请求组件
 */
public class CardDataReqItem implements Parcelable {
    private static final String TAG = "CardDataReqItem";

    public static final Creator<CardDataReqItem> CREATOR = new Creator<CardDataReqItem>() {
        @Override
        public CardDataReqItem createFromParcel(Parcel source) {
            return new CardDataReqItem(source);
        }

        @Override
        public CardDataReqItem[] newArray(int size) {
            return new CardDataReqItem[size];
        }
    };
    /**
     * String fields start as "" so an entry built with the public constructor, or from a null
     * parcel, holds no null text.
     */
    private String mBeginTime = "";
    private String mEndTime = "";
    private String mServiceId = "";
    private String mParameters = "";

    /**
     * Read by SubCardDataRequest as the data-version list through getDataVer; it starts empty, so
     * an entry with no versions sends no "dataVer" key.
     */
    private ArrayList<String> mDataLists = new ArrayList<>();

    public CardDataReqItem() {
        HwLog.info(TAG, "CardDataReqItem() ... ");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every value into the wrong field.
     */
    private CardDataReqItem(Parcel parcel) {
        if (parcel == null) {
            return;
        }
        mBeginTime = parcel.readString();
        mEndTime = parcel.readString();
        mServiceId = parcel.readString();
        mParameters = parcel.readString();
        Object dataLists = parcel.readSerializable();
        // Anything other than an ArrayList leaves the empty default list in place.
        if (dataLists instanceof ArrayList) {
            mDataLists = (ArrayList<String>) dataLists;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }

        // Null or empty values are written as "", so an unparceled entry has "" rather than null
        // in each text field.
        dest.writeString(TextUtils.isEmpty(mBeginTime) ? "" : mBeginTime);
        dest.writeString(TextUtils.isEmpty(mEndTime) ? "" : mEndTime);
        dest.writeString(TextUtils.isEmpty(mServiceId) ? "" : mServiceId);
        dest.writeString(TextUtils.isEmpty(mParameters) ? "" : mParameters);
        dest.writeSerializable(mDataLists);
    }

    public String getBeginTime() {
        return mBeginTime;
    }

    public void setBeginTime(String beginTime) {
        mBeginTime = beginTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String serviceId) {
        mServiceId = serviceId;
    }

    public String getParameters() {
        return mParameters;
    }

    public void setParameters(String parameters) {
        mParameters = parameters;
    }

    public ArrayList<String> getDataVer() {
        return mDataLists;
    }

    public void setDataVer(ArrayList<String> dataVer) {
        mDataLists = dataVer;
    }
}
