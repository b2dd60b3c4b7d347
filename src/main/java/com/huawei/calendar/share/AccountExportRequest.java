/*
 * Carries the calendar account to export; the account constructor names the export "name/type"
 * from the account name and type and uses that same string as the file path.
 */
package com.huawei.calendar.share;

import com.android.calendar.hap.importexport.ExportRequest;

/**
 * export request for calendar account
 */
public class AccountExportRequest extends ExportRequest {
    private CalendarAccount mCalendarAccount;

    public AccountExportRequest(int type) {
        super(type);
    }

    public AccountExportRequest(CalendarAccount account, String accountName, String accountType, int type) {
        super(type);
        this.mCalendarAccount = account;
        this.mDisplayName = accountName + "/" + accountType;
        this.mFilePath = mDisplayName;
    }

    public CalendarAccount getCalendarAccount() {
        return mCalendarAccount;
    }
}
