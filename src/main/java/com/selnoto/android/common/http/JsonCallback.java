package com.selnoto.android.common.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback of an HttpClient request whose body is one JSON value of type T. Results reach
 * onSuccess or onFailure on the main thread, or on the calling thread for executeWithCallback.
 */
public class JsonCallback<T> implements Callback {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Class<T> type;

    boolean synchronous;

    public JsonCallback(Class<T> type) {
        this.type = type;
    }

    public void onSuccess(T result) {
    }

    public void onFailure(Call call, Exception e) {
    }

    protected T parse(String body) {
        // A String result is the raw body; an empty body gives null.
        if (type == String.class || type == null) {
            return (T) body;
        }
        if (body == null || body.length() == 0 || type == Void.class) {
            return null;
        }
        return JSON.parseObject(body, type, Feature.InitStringFieldAsEmpty);
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(call, (Exception) e);
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) {
        final String body;
        try {
            body = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        } finally {
            response.close();
        }
        if (!response.isSuccessful()) {
            onFailure(call, new IOException(response.code() + " " + body));
            return;
        }
        final T result;
        try {
            result = parse(body);
        } catch (JSONException e) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    onFailure(call, e);
                }
            });
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    private void deliver(Runnable runnable) {
        if (synchronous) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
