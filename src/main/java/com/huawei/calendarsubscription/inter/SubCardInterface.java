/*
 * Callback contract through which a caller receives a refreshed list of subscription card
 * contents.
 */
package com.huawei.calendarsubscription.inter;

import com.huawei.calendarsubscription.cardcontentmanager.SubCardContentInfo;

import java.util.ArrayList;

public interface SubCardInterface {
    void refreshSubCardData(ArrayList<SubCardContentInfo> cardContentInfos);
}
