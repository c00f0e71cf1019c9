package com.selnoto.android.common.http.download;

import java.io.File;

import okhttp3.Call;

public class DownloadRequest {

    public interface DownloadListener {
        default void onDownloadProgress(long total, long loaded, float percent) {
        }

        default void onDownloadSuccess(String url, File file) {
            onSuccess(url, file);
        }

        default void onDownloadFailure(String url, Exception exception) {
        }

        default void onSuccess(String url, File file) {
        }
    }

    final String url;
    Object tag;
    DownloadListener listener;
    File file;
    Call call;

    DownloadRequest(String url) {
        this.url = url;
    }

    public DownloadRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public DownloadRequest listener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequest setListener(DownloadListener listener) {
        return listener(listener);
    }

    public DownloadRequest file(File file) {
        this.file = file;
        return this;
    }

    public DownloadRequest saveTo(File file) {
        return file(file);
    }

    public DownloadRequest setFile(File file) {
        return file(file);
    }

    public DownloadRequest build() {
        return this;
    }

    public void start() {
        DownloadManager2.getInstance().start(this);
    }
}
