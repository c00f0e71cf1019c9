/*
 * Tilts an image in 3D toward the touch point by applying a Camera rotation about the view's
 * centre to the canvas before the image is drawn. Down and up animate the tilt over 100 ms, first
 * toward the touch and then back to flat, while moves set it directly; each axis is capped at
 * maxAngle degrees. The animators reach setCanvasRotateX and setCanvasRotateY by property name, so
 * those setters must stay public and keep their names.
 */
package com.selnoto.android.widget;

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
    private float maxAngle = 20;
    private int centerX;
    private int centerY;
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

    /**
     * The centre is refreshed only when the bounds change; both the pivot and the touch maths
     * depend on it.
     */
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

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                updateRotation(x, y);
                return true;

            case MotionEvent.ACTION_DOWN:
                animateRotation(x, y);
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release animates to zero tilt, since the centre maps to 0 in both calc methods.
                animateRotation(centerX, centerY);
                return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * The camera matrix rotates about the origin, so the pre- and post-translations move the pivot
     * to the view centre.
     */
    private void applyRotation(Canvas canvas) {
        matrix.reset();
        camera.save();
        camera.rotateX(canvasRotateX);
        camera.rotateY(canvasRotateY);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        canvas.concat(matrix);
    }

    private void updateRotation(float x, float y) {
        canvasRotateY = calcRotateY(x);
        canvasRotateX = calcRotateX(y);
        invalidate();
    }

    /**
     * The offset from the centre is divided by the full height and clamped to ±1, so an edge gives
     * half of maxAngle. With height 200, a touch at y 200 gives (200 − 100)/200 = 0.5, i.e. −10°;
     * the result is negated, so touches below the centre give a negative X rotation.
     */
    private float calcRotateX(float y) {
        float rotateX = Math.max(-1f, Math.min((y - centerY) / (centerY * 2), 1f));
        return -(maxAngle * rotateX);
    }

    private float calcRotateY(float x) {
        float rotateY = Math.max(-1f, Math.min((x - centerX) / (centerX * 2), 1f));
        return maxAngle * rotateY;
    }

    private void animateRotation(float x, float y) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "CanvasRotateX", calcRotateX(y)),
                ObjectAnimator.ofFloat(this, "CanvasRotateY", calcRotateY(x))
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
