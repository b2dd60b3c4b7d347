package com.android.calendar.month.eventtype;

import android.graphics.Rect;

import com.huawei.calendar.compatible.info.CompatibleEvent;

/**
 * Basic type of the item in Month/Week view
 *
 */
public class SubEvent extends CompatibleEvent {
    /**
     * Event item type
     *
     */
    public static final int TYPE_EVENT = 0;
    /**
     * Type values are not contiguous: 5 and 8 to 11 are unused here, and TYPE_VIEW_ALL (12) is
     * declared among the corner constants.
     */
    public static final int TYPE_SUB = 1;
    public static final int TYPE_SPACING = 2;
    public static final int TYPE_INDIA_EVENT = 3;
    public static final int TYPE_TASK_EVENT = 4;
    public static final int TYPE_EVENT_HICAR = 6;
    public static final int TYPE_IMPORTANT_EVENT = 7;
    public static final int TYPE_PRINT_EVENT = 13;

    public static final int NO_CORNER = -1;
    public static final int CORNER = 0;
    public static final int CORNER_UP = 1;
    public static final int CORNER_DOWN = 2;
    public static final int TYPE_VIEW_ALL = 12;

    /**
     * Items have no corner until setCorner is called.
     */
    private int mCorner = NO_CORNER;

    /**
     * The type is fixed at construction; each subclass passes its own TYPE_ constant.
     */
    private final int mType;
    private String mExtraParam;

    /**
     * The divider starts as an empty rect, not null. setDivider stores whatever rect it is given.
     */
    private Rect mDivider = new Rect(0, 0, 0, 0);

    /**
     * constructor
     *
     * @param type type
     */
    public SubEvent(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public int getCorner() {
        return mCorner;
    }

    public void setCorner(int corner) {
        this.mCorner = corner;
    }

    /**
     * To obtain the adapter ID of the corresponding adaptation layer.
     *
     * @param pos position
     * @return the hash code of this item
     */
    public long getId(int pos) {
        // The ID is this object's hashCode. For SimpleEvent that comes from id and title; for
        // other types it is whatever their hashCode returns.
        return hashCode();
    }

    public Rect getDivider() {
        return mDivider;
    }

    public void setDivider(Rect rect) {
        mDivider = rect;
    }

    public String getExtraParam() {
        return mExtraParam;
    }

    public void setExtraParam(String extraParam) {
        mExtraParam = extraParam;
    }
}
