// Stand-in for the cloud-account SDK's LoginHandler: the callbacks of a login request.
package com.huawei.cloudservice;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

/**
 * Receives the answer of CloudAccountManager.getAccountsByType.
 */
public interface LoginHandler {
    void onLogin(CloudAccount[] accounts, int loginIndex);

    void onLogout(CloudAccount[] accounts, int loginIndex);

    void onFinish(CloudAccount[] accounts);

    void onError(ErrorStatus error);
}
