/*
 * Records finger strokes into one Path and draws it with one Paint, held together in
 * currentPathAndPaint. In drawing mode, touches append moveTo and lineTo points and trigger a
 * redraw. onDraw draws that single path, scaled when scaleEnabled is set, then notifies
 * onDrawCallback and clears clearPending. Changing colour, switching to the eraser or clearing
 * replaces currentPathAndPaint with an empty path, so earlier strokes disappear from the view.
 * saveAsDefault and resetToDefault store and restore a copy of the current path and paint.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawBoardView extends View {

    /**
     * As an inner class, each new instance takes penColor and strokeWidth from the enclosing view
     * when it is built; those fields are initialised before the view's constructor body runs.
     */
    class PathAndPaint {
        private Path path = new Path();
        private Paint paint = new Paint();

        public PathAndPaint() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(penColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
        }

        /**
         * Builds a new instance and copies the paint settings and path geometry into it, so later
         * strokes on one do not change the other.
         */
        public PathAndPaint copy() {
            PathAndPaint pathAndPaint = new PathAndPaint();
            pathAndPaint.getPaint().set(paint);
            pathAndPaint.getPath().set(path);
            return pathAndPaint;
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        public void setStrokeWidth(int strokeWidth) {
            paint.setStrokeWidth(strokeWidth);
        }

        public Path getPath() {
            return path;
        }

        public Paint getPaint() {
            return paint;
        }
    }

    private PathAndPaint currentPathAndPaint;
    private PathAndPaint defaultPathAndPaint;

    private int penColor = 0xff000000;
    private int backgroundColor = 0xffffffff;
    private int strokeWidth = 4;

    /**
     * Set by clear and cleared after each onDraw, so isClearing is true only until the next draw.
     */
    private boolean clearPending;

    private float scaleX = 1f;
    private float scaleY = 1f;

    private Matrix matrix = new Matrix();

    boolean enabled = true;
    boolean scaleEnabled;

    private OnDrawCallback onDrawCallback;

    public DrawBoardView(Context context) {
        super(context);
        setBackgroundColor(backgroundColor);
        defaultPathAndPaint = new PathAndPaint();
        initPathAndPaint();
    }

    public DrawBoardView(Context context, int bgColor) {
        super(context);
        this.backgroundColor = bgColor;
        setBackgroundColor(backgroundColor);
        defaultPathAndPaint = new PathAndPaint();
        initPathAndPaint();
    }

    public DrawBoardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.backgroundColor = Color.TRANSPARENT;
        setBackgroundColor(backgroundColor);
        defaultPathAndPaint = new PathAndPaint();
        initPathAndPaint();
    }

    public boolean isClearing() {
        return clearPending;
    }

    public void setClearSign(boolean isClearAndRecyleBitmap) {
        clearPending = isClearAndRecyleBitmap;
    }

    public DrawBoardView setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
        return this;
    }

    /**
     * Stores a copy rather than the live object, so strokes drawn afterwards do not change the
     * saved default.
     */
    public void saveAsDefault() {
        defaultPathAndPaint = currentPathAndPaint.copy();
    }

    public void resetToDefault() {
        // Copies again so drawing after a reset leaves the default intact.
        currentPathAndPaint = defaultPathAndPaint.copy();
        invalidate();
    }

    public DrawBoardView setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    private void initPathAndPaint() {
        currentPathAndPaint = new PathAndPaint();
    }

    public void useEraser() {
        // Starts a fresh empty path, so the strokes drawn so far are no longer drawn.
        currentPathAndPaint = new PathAndPaint();
        // The eraser draws in the background color; the XML constructor sets a transparent
        // background and keeps backgroundColor in step with it.
        currentPathAndPaint.setColor(backgroundColor);
        currentPathAndPaint.setStrokeWidth(20);
    }

    public void setColor(int color) {
        // Starts a new empty path in the given colour, with the stroke width back at strokeWidth
        // rather than the eraser's 20.
        currentPathAndPaint = new PathAndPaint();
        currentPathAndPaint.setColor(color);
    }

    public void clear() {
        // onDraw resets clearPending after the next draw, and the fresh empty path leaves that
        // draw blank.
        clearPending = true;
        invalidate();
        initPathAndPaint();
    }

    public PathAndPaint getmCurrentPathAndPaints() {
        return currentPathAndPaint;
    }

    public void setmCurrentPathAndPaints(PathAndPaint currentPathAndPaint) {
        this.currentPathAndPaint = currentPathAndPaint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Scaling is applied only in scale mode, and in that mode touches go to the base View
        // instead of adding points.
        if (scaleEnabled) {
            canvas.scale(scaleX, scaleY);
        }
        canvas.drawPath(currentPathAndPaint.getPath(), currentPathAndPaint.getPaint());
        canvas.restore();
        matrix.reset();
        if (onDrawCallback != null) {
            onDrawCallback.onDrawn(this);
        }
        clearPending = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean ret;
        if (scaleEnabled) {
            ret = super.onTouchEvent(event);
        } else {
            final float x = event.getX();
            final float y = event.getY();
            // DOWN starts a new contour in the same path, so all strokes stay in one path; the
            // action is not masked, so multi-touch pointer actions add nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currentPathAndPaint.getPath().moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentPathAndPaint.getPath().lineTo(x, y);
                    break;
            }
            invalidate();
            // Returning true claims the gesture, so the following MOVE events reach this view.
            ret = true;
        }
        return ret;

    }

    public void setOnDrawCallback(OnDrawCallback onDrawCallback) {
        this.onDrawCallback = onDrawCallback;
    }

    public interface OnDrawCallback {
        void onDrawn(DrawBoardView view);
    }
}
