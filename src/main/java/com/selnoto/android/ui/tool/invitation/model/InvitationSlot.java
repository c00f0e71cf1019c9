/*
 * Plain holder pairing a position number with an image Uri. Neither field is checked, so index
 * stays 0 and image stays null until set.
 */
package com.selnoto.android.ui.tool.invitation.model;

import android.net.Uri;

public class InvitationSlot {

    private int index;

    private Uri image;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Uri getImage() {
        return image;
    }

    public void setImage(Uri image) {
        this.image = image;
    }
}
