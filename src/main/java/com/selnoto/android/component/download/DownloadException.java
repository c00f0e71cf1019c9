/*
 * Checked exception that carries a network or response error kind; OkHttpDownloadTask throws the
 * response kind on a non-2xx status.
 */
package com.selnoto.android.component.download;

public class DownloadException extends Exception {
    public enum ErrorType {
        network,
        response
    }

    public ErrorType errorType;

    public DownloadException(ErrorType errorType) {
        this.errorType = errorType;
    }
}
