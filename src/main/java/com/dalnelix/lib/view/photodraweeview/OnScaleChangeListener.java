package com.dalnelix.lib.view.photodraweeview;

/**
 * Interface definition for a callback to be invoked when attached ImageView scale changes
 */
public interface OnScaleChangeListener {

    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the scalefactor
     * @param focusX      focal point X position
     * @param focusY      focal point Y position
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
