package com.android.calendar.hap.importexport;

import android.accounts.Account;
import android.content.Context;

/**
 * Describes one export job: the account, the file to write and the current state code. The
 * display name is the file's path, which the finished job hands on for sharing.
 */
public class ExportRequest {
    protected String mDisplayName;

    protected String mFilePath;

    private Account mAccount;

    private int mStatus;

    public ExportRequest(int status) {
        mStatus = status;
    }

    /**
     * @param account the account whose events are exported
     * @param dir the directory of the file
     * @param filePath the full path of the file
     * @param status the state code
     */
    public ExportRequest(Account account, String dir, String filePath, int status) {
        mAccount = account;
        mDisplayName = filePath;
        mFilePath = filePath;
        mStatus = status;
    }

    Account getAccount() {
        return mAccount;
    }

    String getFilePath() {
        return mFilePath;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Returns an empty string without a context. rid names a format string that takes the display
     * name.
     */
    public String getDescription(Context context, int rid) {
        return context != null ? context.getString(rid, mDisplayName) : "";
    }

    void setStatus(int status) {
        mStatus = status;
    }

    boolean isState(int state) {
        return mStatus == state;
    }
}
