// Stand-in for the cloud-account SDK's ErrorStatus: the code and reason of a failed request.
package com.huawei.hwid.core.helper.handler;

/**
 * Why an account request failed.
 */
public class ErrorStatus {
    /**
     * No account is signed in on the device.
     */
    public static final int ERROR_NOT_SIGNED_IN = 1;

    private final int mErrorCode;

    private final String mErrorReason;

    public ErrorStatus(int errorCode, String errorReason) {
        mErrorCode = errorCode;
        mErrorReason = errorReason;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorReason() {
        return mErrorReason;
    }
}
