// Stand-in for the cloud-account SDK's CloudAccount: a signed-in account of the device.
package com.huawei.cloudservice;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.UserInfo;

/**
 * A cloud account, known by its name.
 */
public class CloudAccount {
    private final String mAccountName;

    public CloudAccount(String accountName) {
        mAccountName = accountName;
    }

    /**
     * Answers at once with a bundle whose "userInfo" holds the account's login name.
     */
    public void getUserInfo(Context context, String queryRange, CloudRequestHandler handler) {
        Bundle result = new Bundle();
        result.putParcelable("userInfo", new UserInfo(mAccountName));
        handler.onFinish(result);
    }
}
