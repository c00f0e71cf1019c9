/*
 * Builds a download request from a URL: the file name and suffix-stripped URL come from ImageUtil,
 * and the local path from SelectStepStore.
 */
package com.selnoto.android.component.download;

import android.content.Context;

import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.SelectStepStore;

public class StoredDownloadRequest extends DownloadRequest {
    public StoredDownloadRequest(Context context, String url) {
        // This fileName is what DownloadTask.equals and SpeedMonitor match on.
        this.fileName = ImageUtil.getFileName(url);
        this.url = ImageUtil.stripSuffix(url);
        this.filePath = SelectStepStore.getFilePath(context, url);
    }
}
