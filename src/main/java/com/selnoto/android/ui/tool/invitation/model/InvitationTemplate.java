/*
 * Plain holder of an image Uri and a title, both given at construction and replaceable through
 * setters. No value is checked, so either may be null.
 */
package com.selnoto.android.ui.tool.invitation.model;

import android.net.Uri;

public class InvitationTemplate {

    private Uri image;

    private String title;

    public InvitationTemplate(Uri uri, String title) {
        this.image = uri;
        this.title = title;
    }

    public Uri getImage() {
        return image;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
