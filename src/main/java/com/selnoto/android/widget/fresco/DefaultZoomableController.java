package com.selnoto.android.widget.fresco;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * This class is the main business logic for zooming.
 *
 * It listens for transform gestures, and calculates the matrix for the transform.
 */
public class DefaultZoomableController implements TransformGestureDetector.GestureListener,ZoomableController {
    private TransformGestureDetector mGestureDetector;
    private ZoomableController.TransformCallback mTransformCallback = null;

    /**
     * Disabled by default: onTouchEvent returns false until setEnabled(true).
     */
    private boolean mIsEnabled = false;
    private boolean mIsRotationEnabled = false;
    private boolean mIsScaleEnabled = true;
    private boolean mIsTranslationEnabled = true;

    private float mMinScaleFactor = 1.0f;
    /**
     * By default, scale has no upper limit.
     */
    private float mMaxScaleFactor = Float.POSITIVE_INFINITY;

    /**
     * Image rect in view coordinates, used to map points to and from the 0..1 image space. The
     * other rect is what setViewBounds stores.
     */
    private final RectF mViewRelativeImageBounds = new RectF();
    private final RectF mViewAbsoluteImageBounds = new RectF();
    private final RectF mTempRect = new RectF();

    private final Matrix mPreviousTransform = new Matrix();
    private final Matrix mActiveTransform = new Matrix();
    private final Matrix mTempMatrix = new Matrix();

    /**
     * Shared scratch for matrix values and mapped points. Callers get copies in new PointF
     * objects, never this array.
     */
    private final float[] mTempValues = new float[9];

    public static DefaultZoomableController create() {
        return new DefaultZoomableController(TransformGestureDetector.newInstance());
    }

    public DefaultZoomableController(TransformGestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
        mGestureDetector.setGestureListener(this);
    }

    /**
     * Sets a transform callback.
     */
    @Override
    public void setTransformCallback(ZoomableController.TransformCallback transformCallback) {
        mTransformCallback = transformCallback;
    }

    /**
     * Resets the state.
     */
    public void reset() {
        mGestureDetector.reset();
        mPreviousTransform.reset();
        mActiveTransform.reset();
    }

    /**
     * Enables or disables the component.
     *
     * A disabled component will not react to touch input events.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
        if (!enabled) {
            reset();
        }
    }

    /**
     * Returns whether the component is enabled.
     */
    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Sets whether the user is allowed to change the rotation through gestures.
     */
    public void setRotationEnabled(boolean enabled) {
        mIsRotationEnabled = enabled;
    }

    /**
     * Gets whether the user is allowed to change the rotation through gestures.
     */
    public boolean isRotationEnabled() {
        return mIsRotationEnabled;
    }

    /**
     * Sets whether the user is allowed to change the scale through gestures.
     */
    public void setScaleEnabled(boolean enabled) {
        mIsScaleEnabled = enabled;
    }

    /**
     * Gets whether the user is allowed to change the scale through gestures.
     */
    public boolean isScaleEnabled() {
        return mIsScaleEnabled;
    }

    /**
     * Sets whether the user is allowed to change the translation through gestures.
     */
    public void setTranslationEnabled(boolean enabled) {
        mIsTranslationEnabled = enabled;
    }

    /**
     * Gets whether the user is allowed to change the translation through gestures.
     */
    public boolean isTranslationEnabled() {
        return mIsTranslationEnabled;
    }

    /**
     * Returns the internal RectF itself, so changes to it change the controller's bounds.
     */
    public RectF getImageBounds() {
        return mViewRelativeImageBounds;
    }

    @Override
    public void setImageBounds(RectF imageBounds) {
        mViewRelativeImageBounds.set(imageBounds);
    }

    public RectF getViewBounds() {
        return mViewAbsoluteImageBounds;
    }

    @Override
    public void setViewBounds(RectF viewBounds) {
        mViewAbsoluteImageBounds.set(viewBounds);
    }

    public float getMinScaleFactor() {
        return mMinScaleFactor;
    }

    public void setMinScaleFactor(float minScaleFactor) {
        mMinScaleFactor = minScaleFactor;
    }

    public float getMaxScaleFactor() {
        return mMaxScaleFactor;
    }

    public void setMaxScaleFactor(float maxScaleFactor) {
        mMaxScaleFactor = maxScaleFactor;
    }

    /**
     * Maps point from view's absolute coordinates (eg. touch event) into image's relative
     * coordinates, using current transform.
     */
    public PointF mapViewToImage(PointF point) {
        final float[] mapPoints = mTempValues;
        mapPoints[0] = point.x;
        mapPoints[1] = point.y;

        mActiveTransform.invert(mTempMatrix);
        mTempMatrix.mapPoints(mapPoints, 0, mapPoints, 0, 1);

        // Mapping in place works because each coordinate reads only its own slot before writing
        // it.
        normalizePoints(mapPoints, mapPoints, 1); // read in place
        return new PointF(mapPoints[0], mapPoints[1]);
    }

    /**
     * Maps point from image's relative coordinates into view's absolute coordinates,
     * using current transform.
     */
    public PointF mapImageToView(PointF point) {
        final float[] mapPoints = mTempValues;
        mapPoints[0] = point.x;
        mapPoints[1] = point.y;

        denormalizePoints(mapPoints, mapPoints, 1); // read in place
        mActiveTransform.mapPoints(mapPoints, 0, mapPoints, 0, 1);

        return new PointF(mapPoints[0], mapPoints[1]);
    }

    private void normalizePoints(float[] normalized, float[] denormalized, int count) {
        for (int i = 0; i < count; i++) {
            // Normalizes against the image bounds. With left 100 and width 200, x=200 becomes 0.5.
            // Bounds of zero width or height give infinite or NaN results.
            normalized[2 * i + 0] = (denormalized[2 * i + 0] - mViewRelativeImageBounds.left) / mViewRelativeImageBounds.width();
            normalized[2 * i + 1] = (denormalized[2 * i + 1] - mViewRelativeImageBounds.top) / mViewRelativeImageBounds.height();
        }
    }

    private void denormalizePoints(float[] denormalized, float[] normalized, int count) {
        for (int i = 0; i < count; i++) {
            denormalized[2 * i + 0] = normalized[2 * i + 0] * mViewRelativeImageBounds.width() + mViewRelativeImageBounds.left;
            denormalized[2 * i + 1] = normalized[2 * i + 1] * mViewRelativeImageBounds.height() + mViewRelativeImageBounds.top;
        }
    }

    /**
     * Gets the current transform
     */
    @Override
    public Matrix getTransform() {
        return mActiveTransform;
    }

    /**
     * Sets the current transform
     */
    public void setTransform(Matrix newTransform) {
        // Resets a running gesture because the next update would rebuild from mPreviousTransform
        // and overwrite the new transform. This path neither clamps nor calls the callback.
        if (mGestureDetector.isGestureInProgress()) {
            mGestureDetector.reset();
        }
        mActiveTransform.set(newTransform);
    }

    /**
     * Notifies controller of the received touch event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsEnabled) {
            return mGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Zooms to the desired scale and moves the given point to the center of the view.
     * The provided center is image-relative.
     */
    public void zoomToPoint(float scale, PointF center) {
        if (mGestureDetector.isGestureInProgress()) {
            mGestureDetector.reset();
        }

        // Compute target transform.
        scale = clamp(scale, mMinScaleFactor, mMaxScaleFactor);

        final float[] mapPoints = mTempValues;
        mapPoints[0] = center.x;
        mapPoints[1] = center.y;
        denormalizePoints(mapPoints, mapPoints, 1); // read in place
        // setScale replaces the whole matrix, dropping any rotation or earlier pan. With image
        // bounds 0,0,1000,800, a center of (0.5,0.5) pivots at (500,400), and the translation then
        // moves that point to the view center.
        mActiveTransform.setScale(scale, scale, mapPoints[0], mapPoints[1]);
        mActiveTransform.postTranslate(
                mViewAbsoluteImageBounds.centerX() - mapPoints[0],
                mViewAbsoluteImageBounds.centerY() - mapPoints[1]);

        // Clamping can move the image again, so near an edge the requested point may end up off
        // center. The callback is not called here.
        clampTranslation();
    }

    @Override
    public void onGestureBegin(TransformGestureDetector detector) {
        mPreviousTransform.set(mActiveTransform);
    }

    @Override
    public void onGestureUpdate(TransformGestureDetector detector) {
        // Each update starts again from the transform captured at gesture begin, treating the
        // detector's values as totals since the gesture started.
        mActiveTransform.set(mPreviousTransform);

        final float pivotX = detector.getPivotX();
        final float pivotY = detector.getPivotY();

        if (mIsRotationEnabled) {
            // The detector's rotation is in radians and Matrix.postRotate takes degrees.
            float angle = detector.getRotation() * (float) (180 / Math.PI);
            mActiveTransform.postRotate(angle, detector.getPivotX(), detector.getPivotY());
        }
        if (mIsScaleEnabled) {
            float scale = detector.getScaleFactor();
            mActiveTransform.postScale(scale, scale, detector.getPivotX(), detector.getPivotY());
        }
        // Runs even when scaling is disabled, and before the pan, so scale limits also apply to
        // rotation-only gestures.
        clampScaleAt(pivotX, pivotY);

        if (mIsTranslationEnabled) {
            float tx = detector.getTranslationDeltaX();
            float ty = detector.getTranslationDeltaY();
            mActiveTransform.postTranslate(tx, ty);
        }
        if (clampTranslation()) {
            // Recompute start if the transform had to be clamped: we want the centroid to be stable.
            mGestureDetector.restartGesture();
        }

        if (mTransformCallback != null) {
            mTransformCallback.onTransformChanged(mActiveTransform);
        }
    }

    @Override
    public void onGestureEnd(TransformGestureDetector detector) {
        // Commits the result so the next gesture starts from it.
        mPreviousTransform.set(mActiveTransform);
    }

    /**
     * Returns the scale factor from the current active transform.
     */
    @Override
    public float getScaleFactor() {
        mActiveTransform.getValues(mTempValues);
        // Reads only the X scale entry. With rotation applied, this entry also carries the cosine
        // of the angle.
        return mTempValues[Matrix.MSCALE_X];
    }

    @Override
    public float getTranslationX() {
        mActiveTransform.getValues(mTempValues);
        return mTempValues[Matrix.MTRANS_X];
    }

    /**
     * Clamps the current transform scale so that:
     *   mMinScaleFactor <= scale <= mMaxScaleFactor
     */
    private void clampScaleAt(float pivotX, float pivotY) {
        float scale = getScaleFactor();
        float clampedScale = clamp(scale, mMinScaleFactor, mMaxScaleFactor);
        if (clampedScale != scale) {
            // A ratio that brings the scale back to the limit about the gesture pivot. For
            // example, scale 5 with a max of 4 is post-scaled by 0.8.
            float scaleCorrection = clampedScale / scale;
            mActiveTransform.postScale(
                    scaleCorrection,
                    scaleCorrection,
                    pivotX,
                    pivotY);
        }
    }

    /**
     * Clamps the current transform translation so that the image is within bounds. In particular:
     * - when the image is smaller than the view, it clamps to the center of the view
     * - when the image is bigger than the view, it makes sure there is no white space
     * Returns whether clamping was performed.
     */
    private boolean clampTranslation() {
        final RectF imageBounds = mTempRect;
        imageBounds.set(mViewRelativeImageBounds);
        mActiveTransform.mapRect(imageBounds);

        final float offsetLeft = computeTranslationOffset(
                imageBounds.left,
                imageBounds.width(),
                mViewAbsoluteImageBounds.width());
        final float offsetTop = computeTranslationOffset(
                imageBounds.top,
                imageBounds.height(),
                mViewAbsoluteImageBounds.height());
        // Returns false when no offset is needed, so a gesture is restarted only when clamping
        // actually moved the image.
        if (offsetLeft == imageBounds.left && offsetTop == imageBounds.top) {
            return false;
        }
        final float tx = offsetLeft - imageBounds.left;
        final float ty = offsetTop - imageBounds.top;
        mActiveTransform.postTranslate(tx, ty);
        return true;
    }

    /**
     * Computes the target image offset (either vertical or horizontal), so that:
     * - when imageSize < viewSize, the image is placed in the center of the view
     * - otherwise, the viewport is filled by the image completely
     */
    private float computeTranslationOffset(float left, float imageSize, float viewSize) {
        // View 1000 with image 600 gives free space 400, so the image is centered at offset 200.
        // With image 1500, free space is -500 and left is held within [-500, 0]: left 100 becomes
        // 0, left -700 becomes -500.
        float freeSpace = viewSize - imageSize;
        return freeSpace > 0 ? freeSpace / 2 : clamp(left, freeSpace, 0);
    }

    private float clamp(float value, float min, float max) {
        // If min exceeds max, this returns max.
        return Math.min(Math.max(min, value), max);
    }
}
