/*
 * Contract between the login screens and their host. Fragments store the user's entries (login
 * type, mobile, code, password) through the setters, then start one of the asynchronous actions,
 * which report back through one of the three callback interfaces. The stored values are shared
 * state, so each setter has to run before the action that reads it, which is the order the
 * fragments use with setMobile, setVerificationCode and setPassword.
 */
package com.selnoto.android.ui.login;

public interface LoginController {

    public LoginType getLoginType();

    public void setLoginType(LoginType loginType);

    public String getMobile();

    public void setMobile(String mobile);

    public void setVerificationCode(String code);

    public String getPasswordStatus();

    public void setPassword(String password);

    public void navigateTo(Class<? extends LoginBaseFragment> fragmentClass);

    public void checkAccount(MessageCallback callback);

    public void sendCode(ActionCallback callback);

    public void verifyCode(VerifyCallback callback);

    public void loginByPassword(ActionCallback callback);

    public void loginByCode(ActionCallback callback);

    public void registerAccount(ActionCallback callback);

    public void resetPassword(ActionCallback callback);

    public void bindWeChatAccount(ActionCallback callback);

    public void loginByWeChat(ActionCallback callback);

    public void exit();

    public interface ActionCallback {
        public void onSuccess();

        public void onFailure();
    }

    public interface VerifyCallback {
        public void onResult(boolean success);

        public void onError();
    }

    public interface MessageCallback {
        public void onMessage(String message);

        public void onCancel();
    }
}
