/*
 * Downloads a request with HttpURLConnection into its filePath, creating parent directories as
 * needed. An existing file whose length equals the reported content length is left untouched, and
 * download returns before markDownloading; run then completes the task. Otherwise the body is
 * written from the start of the file in 1 KB reads, and each read is reported as progress. A
 * cancel stops the loop, and the file is deleted once the streams are closed.
 */
package com.selnoto.android.component.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadTask extends DownloadTask {
    private static final int BUFFER_SIZE = 1024;

    public HttpDownloadTask(DownloadRequest request, TaskListener listener) {
        super(request, listener);
    }

    @Override
    public void download() throws Exception {
        DownloadRequest request = getRequest();

        // Opening the connection does not send the request; getContentLength or getInputStream
        // below makes the connection.
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();

        File destFile = new File(request.filePath);
        File parentFile = destFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        } else {
            long localLength = destFile.length();
            // A file whose length equals the reported content length counts as already complete
            // and is not fetched again; run then reports it finished.
            long remoteLength = conn.getContentLength();
            // Example: a local file of 5000 bytes with a reported length of 5000 is skipped; with
            // 8000 it is downloaded again.
            if (localLength == remoteLength) {
                return;
            }
        }

        markDownloading();

        InputStream is = null;
        OutputStream os = null;
        try {
            is = conn.getInputStream();
            // Without the append flag, this truncates any existing partial file, so the download
            // restarts at byte zero.
            os = new FileOutputStream(destFile);
            byte[] buff = new byte[BUFFER_SIZE];
            int bytesRead;
            // The cancel flag is checked before each read, so a cancel takes effect after at most
            // one more 1 KB chunk.
            while(!isCancelled() && (bytesRead = is.read(buff)) != -1) {
                os.write(buff, 0, bytesRead);
                this.reportProgress(bytesRead);
            }
            os.flush();
        } finally {
            // The nested finally blocks close the output, then the input, then disconnect, so that
            // each step runs even if an earlier close throws.
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
        }

        if(this.isCancelled()) {
            destFile.delete();
        }
    }
}
