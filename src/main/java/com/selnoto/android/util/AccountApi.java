package com.selnoto.android.util;

import com.selnoto.android.tool.AppUtil;
import com.selnoto.common.mini.domain.MiniCustomer;

public class AccountApi extends AppUtil {

    public static void login(String phone, String password, AccountCallback callback) {
        loginByPassword(phone, password, callback);
    }

    // Finishes the login of a customer the server has just returned
    public static void updateCustomer(MiniCustomer customer, AccountCallback callback) {
        loginSuccess(customer, callback);
    }

    public interface AccountCallback extends EventListener {
    }
}
