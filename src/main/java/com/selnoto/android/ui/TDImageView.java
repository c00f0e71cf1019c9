/*
 * Tilts an ImageView in 3D toward the finger. Touch positions become rotation angles about the X
 * and Y axes, and onDraw applies them through a Camera before the image is drawn. A press or a
 * release animates the angles over 100 ms, while a drag sets them directly. The centre cached in
 * onLayout is both the pivot and the neutral touch point.
 */
package com.selnoto.android.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

public class TDImageView extends ImageView {
    private float canvasRotateX = 0;
    private float canvasRotateY = 0;

    private int centerX;
    private int centerY;
    /**
     * Tilt in degrees for a touch one full view width or height away from the centre.
     */
    private float maxRotation = 20;

    private Matrix matrix = new Matrix();
    private Camera camera = new Camera();

    public TDImageView(Context context) {
        super(context);
    }

    public TDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        applyRotation(canvas);

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean ret = true;
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                animateToPoint(x, y);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // At the centre both angles compute to 0, so the image animates back to flat.
                animateToPoint(centerX, centerY);
                break;

            case MotionEvent.ACTION_MOVE:
                rotateByTouch(x, y);
                break;

            default:
                ret = super.onTouchEvent(event);
                break;
        }
        return ret;
    }

    private void applyRotation(Canvas canvas) {
        matrix.reset();
        // Saving and restoring keeps each frame's rotations from building up in the camera.
        camera.save();
        camera.rotateX(canvasRotateX);
        camera.rotateY(canvasRotateY);
        camera.getMatrix(matrix);
        camera.restore();
        // The camera rotates about the origin, so the centre is moved there first and back
        // afterwards, making it the pivot.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        canvas.concat(matrix);
    }

    private void rotateByTouch(float x, float y) {
        canvasRotateY = computeRotationY(x);
        canvasRotateX = computeRotationX(y);
        invalidate();
    }

    private float computeRotationX(float y) {
        // The offset is divided by the full height, so inside the view the ratio stays within ±0.5
        // and the tilt within ±10 degrees. For example, the top edge of a 400 px view gives
        // -200/400 = -0.5, returned as +10. The clamp only matters for touches outside the view.
        float ry = Math.max(-1, Math.min((y - centerY) / (centerY * 2), 1));
        return -ry * maxRotation;
    }

    private float computeRotationY(float x) {
        float rx = Math.max(-1, Math.min((x - centerX) / (centerX * 2), 1));
        return rx * maxRotation;
    }

    private void animateToPoint(float x, float y) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "CanvasRotateX", computeRotationX(y)),
                ObjectAnimator.ofFloat(this, "CanvasRotateY", computeRotationY(x))
        );
        animatorSet.setDuration(100);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    public float getCanvasRotateX() {
        return canvasRotateX;
    }

    public void setCanvasRotateX(float canvasRotateX) {
        this.canvasRotateX = canvasRotateX;
        invalidate();
    }

    public float getCanvasRotateY() {
        return canvasRotateY;
    }

    public void setCanvasRotateY(float canvasRotateY) {
        this.canvasRotateY = canvasRotateY;
        invalidate();
    }
}
