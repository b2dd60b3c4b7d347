/*
 * Wraps each subscription card content for the selected day in a SubCardInfo and hands the whole
 * list to the month view listener. setEventChangeListener must run first with the day and the
 * listener; until both are set, refreshSubCardData drops the data without touching the list.
 */
package com.android.calendar.selectcalendars;

import com.android.calendar.Log;
import com.android.calendar.month.MonthAllView;
import com.android.calendar.month.eventtype.SubCardInfo;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.CustTime;
import com.huawei.calendarsubscription.cardcontentmanager.SubCardContentInfo;
import com.huawei.calendarsubscription.inter.SubCardInterface;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Converts subscription card contents into sub events of the selected day.
 */
public class SubCardInterImpl implements SubCardInterface {
    private static final String TAG = "SubCardInterImpl";
    private MonthAllView.OnEventChangeListener mEventChangeListener;
    private CustTime mSelectedTime;
    /**
     * The same list is reused on every refresh: it is cleared, refilled and passed to the listener
     * itself, so the listener holds the object that the next refresh clears.
     */
    private ArrayList<SubEvent> mSelectDaySubEventList = new ArrayList<>();

    public void setEventChangeListener(CustTime time, MonthAllView.OnEventChangeListener listener) {
        mSelectedTime = time;
        mEventChangeListener = listener;
    }

    @Override
    public void refreshSubCardData(ArrayList<SubCardContentInfo> arrayList) {
        if (mEventChangeListener == null) {
            return;
        }
        if (mSelectedTime == null) {
            return;
        }
        mSelectDaySubEventList.clear();
        if (arrayList != null) {
            Iterator<SubCardContentInfo> iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                // Entries are wrapped one to one in input order; a null element is wrapped like
                // any other.
                SubCardContentInfo subCardContentInfo = iterator.next();
                SubCardInfo subCardInfo = new SubCardInfo();
                subCardInfo.setSubCardContentInfo(subCardContentInfo);
                mSelectDaySubEventList.add(subCardInfo);
            }
        } else {
            Log.warning(TAG, "arrayList is null");
        }
        // With null or empty input the listener is still called with the empty list, so the
        // month view drops the cards it showed before.
        if (mSelectDaySubEventList.size() > 0) {
            // Passes the list together with the constant 1 and the Julian day of the time given to
            // setEventChangeListener.
            mEventChangeListener.updateMonthEventView(mSelectDaySubEventList, 1, mSelectedTime.getJulianDay());
        } else {
            Log.info(TAG, "refreshSubCardData is failed, current array is empty");
            mEventChangeListener.updateMonthEventView(mSelectDaySubEventList, 1, mSelectedTime.getJulianDay());
        }
    }
}
