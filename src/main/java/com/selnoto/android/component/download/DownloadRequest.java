package com.selnoto.android.component.download;

public class DownloadRequest {
    public String url;
    public String fileName;
    public String filePath;
}
