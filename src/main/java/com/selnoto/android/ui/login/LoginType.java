/*
 * Flow the login screens are in; fragments branch on it to pick the next step.
 */
package com.selnoto.android.ui.login;

public enum LoginType {
    register,
    loginByPassword,
    loginByCode,
    loginByWeChat,
    resetPassword,
}
