/*
 * Base HTTP result: success depends only on exception being null, so the no-argument constructor
 * counts as success.
 */
package com.selnoto.android.api.result;

import okhttp3.Call;

public class RequestResult {
    public okhttp3.Call response;
    public Exception exception;

    public RequestResult(Call response, Exception exception) {
        this.response = response;
        this.exception = exception;
    }

    public RequestResult() {
    }

    public boolean isSuccess() {
        return  exception == null;
    }

    public boolean hasError() {
        return exception != null;
    }
}
