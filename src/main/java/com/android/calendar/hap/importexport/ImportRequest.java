/*
 * Carries one import job's parameters and its mutable status: target account, source path, display
 * name and whether the path is a content Uri. ImportProcessor writes the status as the job moves
 * between waiting, running and finished states. isWaiting and isState both compare that status for
 * equality with the given state. getUriByPath reads the path as a Uri and getFileByPath reads it
 * as a file, with isSchemeType deciding which one the processor uses.
 */
package com.android.calendar.hap.importexport;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class ImportRequest {
    private Account mAccount;

    private int mStatus;

    private String mPath;

    private String mDisplayName;

    private boolean mIsScheme;

    public ImportRequest() { }

    public ImportRequest(Account account, boolean isScheme, String path, String displayName,
            int status) {
        mAccount = account;
        mPath = path;
        mDisplayName = displayName;
        mStatus = status;
        mIsScheme = isScheme;
    }

    Account getAccount() {
        return mAccount;
    }

    void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    String getPath() {
        return mPath;
    }

    public Uri getUriByPath() {
        return Uri.parse(mPath);
    }

    public File getFileByPath() {
        return new File(getPath());
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDescription(Context context, int rid) {
        // Formats the string resource with the display name as its argument; without a context it
        // returns an empty string.
        return context != null ? context.getString(rid, mDisplayName) : "";
    }

    public boolean isNullDisplayName() {
        return mDisplayName == null;
    }

    public boolean isWaiting(int state) {
        return mStatus == state;
    }

    public boolean isSchemeType() {
        return mIsScheme;
    }

    public boolean isState(int state) {
        return mStatus == state;
    }
}
