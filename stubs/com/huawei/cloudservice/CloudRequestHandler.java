// Stand-in for the cloud-account SDK's CloudRequestHandler: the callbacks of an account request.
package com.huawei.cloudservice;

import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

/**
 * Receives the answer of CloudAccount.getUserInfo.
 */
public interface CloudRequestHandler {
    void onFinish(Bundle result);

    void onError(ErrorStatus error);
}
