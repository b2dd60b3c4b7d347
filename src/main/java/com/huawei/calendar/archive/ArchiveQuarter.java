/*
 * Describes one calendar quarter of archived events, deriving year, zero-based month and quarter
 * index 0..3 from the start time inherited from QuarterlyData. It is Parcelable, so it can travel
 * in intents and argument bundles. It also carries list presentation state, a view type and a
 * corner type; the corner constants are the styles the fragment assigns to event entries.
 * Instances compare equal by start time.
 */
package com.huawei.calendar.archive;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.calendar.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * ArchiveQuarter class.
 *
 */
class ArchiveQuarter extends QuarterlyData implements Parcelable {
    /**
     * Corner styles as the fragment uses them: NO_CORNER for middle entries, CORNER for a lone
     * entry, CORNER_UP for the first and CORNER_DOWN for the last of a day.
     */
    public static final int NO_CORNER = -1;
    public static final int CORNER = 0;
    public static final int CORNER_UP = 1;
    public static final int CORNER_DOWN = 2;
    private static final int THREE = 3;
    /**
     * Quarter labels indexed by mQuarter, so getQuarterString needs mQuarter within 0..3.
     */
    private static final int[] QUARTER_RES = new int[] { R.string.archive_history_quarter_first,
            R.string.archive_history_quarter_second, R.string.archive_history_quarter_third,
            R.string.archive_history_quarter_forth };
    private String mQuarterString;
    private int mYear;
    private int mMonth;
    private int mQuarter;
    public static final int VIEW_NORMAL = 0;
    public static final int VIEW_HEADER = 1;
    private int mCornerType;
    private int mViewType = VIEW_NORMAL;

    /**
     * Sets only the year; init is not called, so month and quarter stay 0.
     */
    ArchiveQuarter(int year) {
        mYear = year;
    }

    public void init() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(mStart);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        // Months 0..11 map to quarters 0..3; for example, month 7 gives 7 / 3 = 2, the third
        // quarter.
        mQuarter = mMonth / THREE;
    }

    public void setViewType(int type) {
        mViewType = type;
    }

    public void setCornerType(int type) {
        mCornerType = type;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getQuarter() {
        return mQuarter;
    }

    public String getQuarterString(Context context) {
        // A null context yields and caches an empty label.
        if (context == null) {
            mQuarterString = "";
        } else {
            mQuarterString = context.getString(QUARTER_RES[mQuarter]);
        }
        return mQuarterString;
    }

    public int getViewType() {
        return mViewType;
    }

    public int getCornerType() {
        return mCornerType;
    }

    ArchiveQuarter(QuarterlyData quarter) {
        // Copies the range, then derives year, month and quarter from the start in the default
        // time zone.
        super(quarter.getStart(), quarter.getEnd());
        init();
    }

    ArchiveQuarter(Parcel in) {
        // Reads fields in the same order writeToParcel writes them; month, view type and corner
        // type are not carried and come back as defaults.
        mStart = in.readLong();
        mEnd = in.readLong();
        mYear = in.readInt();
        mQuarter = in.readInt();
        mQuarterString = in.readString();
    }

    public static final Creator<ArchiveQuarter> CREATOR = new Creator<ArchiveQuarter>() {

        @Override
        public ArchiveQuarter createFromParcel(Parcel source) {
            return new ArchiveQuarter(source);
        }

        @Override
        public ArchiveQuarter[] newArray(int size) {
            return new ArchiveQuarter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mStart);
        dest.writeLong(mEnd);
        dest.writeInt(mYear);
        dest.writeInt(mQuarter);
        dest.writeString(mQuarterString);
    }

    @Override
    public int hashCode() {
        return mQuarter;
    }

    @Override
    public boolean equals(Object obj) {
        // Two quarters are equal when their start times match; other objects fall back to
        // superclass equality.
        if (obj instanceof ArchiveQuarter) {
            return ((ArchiveQuarter) obj).getStart() == mStart;
        } else {
            return super.equals(obj);
        }
    }
}
