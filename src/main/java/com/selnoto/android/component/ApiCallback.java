package com.selnoto.android.component;

import android.app.Activity;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.selnoto.android.util.AppSession;

import okhttp3.Call;

/**
 * Callback of an ApiClient request whose body is one JSON value of type T, delivered on the main
 * thread. A failure shows a toast unless showDialog is false, then calls onFailure, onError and
 * onFinish; a success calls onSuccess only.
 */
public class ApiCallback<T> extends com.selnoto.android.common.http.JsonCallback<T> {

    private final boolean showDialog;

    public ApiCallback(Class type) {
        this(type, true);
    }

    public ApiCallback(Class type, boolean showDialog) {
        super(type);
        this.showDialog = showDialog;
    }

    public void onStart() {
    }

    public void onFailure() {
    }

    public void onError() {
    }

    public void onFinish() {
    }

    @Override
    public void onFailure(Call call, Exception e) {
        Activity activity = AppSession.getTopActivity();
        if (showDialog && activity != null) {
            CustomToast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
        }
        onFailure();
        onError();
        onFinish();
    }
}
