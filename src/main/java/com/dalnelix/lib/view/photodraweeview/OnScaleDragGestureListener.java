package com.dalnelix.lib.view.photodraweeview;

/**
 * Callbacks for drag, fling and scale gestures.
 */
public interface OnScaleDragGestureListener {

    /**
     * dx and dy give the movement since the last drag event.
     */
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * Called once when a scale gesture ends.
     */
    void onScaleEnd();

}
