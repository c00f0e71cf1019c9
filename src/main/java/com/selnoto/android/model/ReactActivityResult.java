package com.selnoto.android.model;

public class ReactActivityResult<T> {

    private boolean success;
    private T result;

    public ReactActivityResult(boolean success, T result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }
}
