/*
 * Contract for finding account types by sync authority and updating calendar rows with an
 * asynchronous row-count callback.
 */
package com.huawei.calendar.account;

import android.content.ContentValues;

import java.util.ArrayList;

public interface IAccountDataModel {
    ArrayList<String> getAuthorityAccount(String[] authorities);

    void updateDataIntoCalendars(ContentValues values, String where, String[] arg, boolean isWelink,
            AccountDataModel.IAccountUpdateCallback callback);
}
