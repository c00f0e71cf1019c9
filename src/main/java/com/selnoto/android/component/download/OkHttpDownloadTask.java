/*
 * Downloads a request with OkHttp, continuing a partial file through an HTTP Range request when
 * one exists. A 416 reply to a ranged request is taken to mean the file is already complete. Any
 * other non-2xx status raises DownloadException, which the manager reports as a task failure
 * instead of requeuing it. The body is appended when the Content-Range header mentions the local
 * length; otherwise the file is overwritten. Reads stop on cancel, and the file is then deleted.
 */
package com.selnoto.android.component.download;

import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class OkHttpDownloadTask extends DownloadTask {
    private static final int BUFFER_SIZE = 1024;

    public OkHttpDownloadTask(DownloadRequest request, TaskListener listener) {
        super(request, listener);
    }

    @Override
    public void download() throws Exception {
        DownloadRequest request = getRequest();

        File destFile = new File(request.filePath);
        File parentFile = destFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        String range = null;
        if (!destFile.exists()) {
            destFile.createNewFile();
        } else {
            long localLength = destFile.length();
            // continue from history size
            range = "bytes=" + localLength + "-";
        }

        // grab http client
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(10L, TimeUnit.SECONDS);

        // make request
        Request req;
        if (TextUtils.isEmpty(range)) {
            req = new Request.Builder()
                    .url(request.url)
                    .build();
        } else {
            req = new Request.Builder()
                    .url(request.url)
                    .header("Range", range)
                    .build();
        }
        // execute blocks on the worker thread until headers arrive; connection failures throw from
        // here into run's catch.
        Response resp = httpClient.newCall(req).execute();
        // the requested range starts at the end of the resource: the local file is already complete
        if (resp.code() == 416 && !TextUtils.isEmpty(range)) {
            // The body is closed on both early exits so the connection is released.
            resp.body().close();
            return;
        }
        // check response code
        if ((resp.code() / 100) != 2) {
            resp.body().close();
            // Status 416 without a range, or any 3xx, 4xx or 5xx, ends up here.
            throw new DownloadException(DownloadException.ErrorType.response);
        }

        ResponseBody respBody = resp.body();
        OutputStream os = null;
        try {
            String contentRange = resp.headers().get("Content-Range");

            // mark as downloading
            markDownloading();

            // check whether we need to resume or restart
            boolean resume = (contentRange != null) && (contentRange.contains(Long.toString(destFile.length())));

            os = new FileOutputStream(destFile, resume);

            InputStream is = respBody.byteStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            // Checking the cancel flag before each read stops within one 1 KB chunk; end of stream
            // exits via the -1 check.
            while(!isCancelled()) {
                bytesRead = is.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                os.write(buffer, 0, bytesRead);
                this.reportProgress(bytesRead);
            }

            os.flush();
        } finally {
            // clean ups
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                respBody.close();
            }
        }

        // After a cancel, the partial file is deleted rather than kept for a later range request.
        if(this.isCancelled()) {
            destFile.delete();
        }
    }
}
