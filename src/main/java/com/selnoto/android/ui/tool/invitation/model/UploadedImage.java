package com.selnoto.android.ui.tool.invitation.model;

import android.net.Uri;

public class UploadedImage {

    private Uri uri;

    private String fileName;

    public UploadedImage(Uri uri, String fileName) {
        this.uri = uri;
        this.fileName = fileName;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }
}
