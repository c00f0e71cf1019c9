package com.selnoto.android.ui.tool.invitation.model;

import android.net.Uri;

public class SelectItem {

    private int id;

    private Uri uri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
