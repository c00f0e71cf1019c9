package com.selnoto.android.util;

import com.selnoto.android.tool.AppUtil;

public class AccountApi extends AppUtil {

    public static void login(String phone, String password, AccountCallback callback) {
        loginByPassword(phone, password, callback);
    }

    public interface AccountCallback extends EventListener {
    }
}
