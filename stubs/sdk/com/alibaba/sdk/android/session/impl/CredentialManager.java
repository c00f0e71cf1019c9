// Stand-in for the Alibaba Baichuan trade SDK: the user's session; the server can't be reached here, so
// refreshing it fails.
package com.alibaba.sdk.android.session.impl;

import com.alibaba.sdk.android.ResultCode;

public class CredentialManager {
    public static final CredentialManager INSTANCE = new CredentialManager();

    public ResultCode refreshSession() {
        return ResultCode.NETWORK_ERROR;
    }
}
