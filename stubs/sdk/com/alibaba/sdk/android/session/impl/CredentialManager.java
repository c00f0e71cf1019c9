package com.alibaba.sdk.android.session.impl;

public class CredentialManager {
}
