package com.dalnelix.lib.view.photodraweeview;

import android.view.View;

/**
 * A callback to be invoked when the Photo is tapped.
 */
public interface OnPhotoTapListener {

    /**
     * A callback to receive where the user taps on a photo.
     *
     * @param view -        View the user tapped.
     * @param x -           x position of the tap.
     * @param y -           y position of the tap.
     */
    void onPhotoTap(View view, float x, float y);
}
