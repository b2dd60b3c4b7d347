/*
 * Holds a single int, mMode, and carries it through a Parcel. writeToParcel writes mMode as one
 * int, and CREATOR reads that int back into a new instance, so both sides must keep the same
 * one-int layout.
 */
package com.android.calendar.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The location picker's state kept across re-creation: which of its views it shows.
 */
public class LocationArguments implements Parcelable {
    public static final Creator<LocationArguments> CREATOR = new Creator<LocationArguments>() {
        @Override
        public LocationArguments createFromParcel(Parcel in) {
            LocationArguments arguments = new LocationArguments();
            // Reads the only value writeToParcel writes. Any field added later must be written and
            // read in the same order.
            arguments.mMode = in.readInt();
            return arguments;
        }

        @Override
        public LocationArguments[] newArray(int size) {
            return new LocationArguments[size];
        }
    };

    private int mMode;

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMode);
    }
}
