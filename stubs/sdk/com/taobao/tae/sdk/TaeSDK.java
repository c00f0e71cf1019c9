package com.taobao.tae.sdk;

public class TaeSDK {
}
