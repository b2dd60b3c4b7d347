/*
 * Wraps subscription card content as a list item of TYPE_SUB and derives its adapter id from the
 * content's hash code, ignoring the position argument.
 */
package com.android.calendar.month.eventtype;

import com.huawei.calendarsubscription.cardcontentmanager.SubCardContentInfo;

public class SubCardInfo extends SubEvent {
    private SubCardContentInfo mSubCardContentInfo;

    public SubCardContentInfo getSubCardContentInfo() {
        return mSubCardContentInfo;
    }

    public void setSubCardContentInfo(SubCardContentInfo subCardContentInfo) {
        this.mSubCardContentInfo = subCardContentInfo;
    }

    /**
     * constructor
     */
    public SubCardInfo() {
        super(TYPE_SUB);
    }

    @Override
    public long getId(int pos) {
        // With no content set, the wrapper's own hash is used instead.
        if (mSubCardContentInfo == null) {
            return hashCode();
        }

        return mSubCardContentInfo.hashCode();
    }
}
