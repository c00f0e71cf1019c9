package com.selnoto.android.common.http.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager2 {

    private static DownloadManager2 instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DownloadRequest> running = new ArrayList<>();

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    public DownloadRequest newRequest(String url) {
        return new DownloadRequest(url);
    }

    public DownloadRequest create(String url) {
        return newRequest(url);
    }

    void start(final DownloadRequest request) {
        request.call = client.newCall(new Request.Builder().url(request.url).build());
        synchronized (running) {
            running.add(request);
        }
        request.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    save(request, response.body());
                    finish(request, null);
                } catch (IOException e) {
                    finish(request, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void save(final DownloadRequest request, ResponseBody body) throws IOException {
        final long total = body.contentLength();
        File temp = new File(request.file.getPath() + ".tmp");
        File parent = request.file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            long loaded = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                loaded += count;
                final long current = loaded;
                if (request.listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.listener.onDownloadProgress(total, current, total > 0 ? current * 100f / total : 0);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (!temp.renameTo(request.file)) {
            temp.delete();
            throw new IOException("Cannot write " + request.file);
        }
    }

    private void finish(final DownloadRequest request, final Exception error) {
        synchronized (running) {
            if (!running.remove(request)) {
                return;
            }
        }
        if (request.listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    request.listener.onDownloadSuccess(request.url, request.file);
                } else {
                    request.listener.onDownloadFailure(request.url, error);
                }
            }
        });
    }

    public void cancel(Object tag) {
        cancel(tag, false);
    }

    public void cancel(Object tag, boolean notifyListener) {
        List<DownloadRequest> cancelled = new ArrayList<>();
        synchronized (running) {
            Iterator<DownloadRequest> iterator = running.iterator();
            while (iterator.hasNext()) {
                DownloadRequest request = iterator.next();
                if (request.tag == tag) {
                    iterator.remove();
                    request.call.cancel();
                    cancelled.add(request);
                }
            }
        }
        if (notifyListener) {
            for (DownloadRequest request : cancelled) {
                if (request.listener != null) {
                    request.listener.onDownloadFailure(request.url, new IOException("Canceled"));
                }
            }
        }
    }

    public boolean isDownloading(String url) {
        synchronized (running) {
            for (DownloadRequest request : running) {
                if (request.url.equals(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void pause(Object tag, boolean notifyListener) {
        cancel(tag, notifyListener);
    }
}
