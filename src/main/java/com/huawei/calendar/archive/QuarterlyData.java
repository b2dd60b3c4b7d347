package com.huawei.calendar.archive;

/**
 * Bounds of one archived quarter, as read from the archive provider's quarter table.
 */
public class QuarterlyData {
    protected long mStart;
    protected long mEnd;

    QuarterlyData() {
    }

    /**
     * @param start quarter start in milliseconds
     * @param end quarter end in milliseconds
     */
    public QuarterlyData(long start, long end) {
        mStart = start;
        mEnd = end;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }
}
