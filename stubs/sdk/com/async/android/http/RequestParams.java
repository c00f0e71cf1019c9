package com.async.android.http;

public class RequestParams {
}
