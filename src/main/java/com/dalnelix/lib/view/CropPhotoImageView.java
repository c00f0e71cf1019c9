/*
 * Shows an image through a shared Matrix that the user can drag, pinch-zoom and double-tap to
 * zoom, while the image is kept covering a centred crop rectangle. On the first global layout it
 * derives verticalPadding from horizontalPadding and widthHeightRatio, picks a scale so the image
 * covers the rectangle, and centres it. That scale becomes minScale, and the medium and maximum
 * scales are 2× and 4× of it. Each touch goes first to the double-tap detector, then to the scale
 * detector, then to the hand-written drag logic. Every change to the matrix is followed by
 * restrictMatrixToBounds and setImageMatrix. getCroppedBitmap renders the view and cuts out the
 * crop rectangle.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dalnelix.lib.random.LogUtil;

public class CropPhotoImageView extends ImageView
        implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private static final String	TAG	= "CropPhotoImageView";

    private boolean isFirstLayout = true;
    private ScaleGestureDetector scaleDetector = null;
    /**
     * The single transform changed by the pinch, drag, animator and bounds code, and pushed to the
     * ImageView through setImageMatrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch array reused by getScale so reading the scale does not allocate.
     */
    private final float[] matrixValues = new float[9];
    private GestureDetector gestureDetector;

    // 缩放比例上限，首次布局后按初始比例重新计算
    public float maxScale = 4.0f;
    /**
     * These defaults are replaced once the first layout has computed the initial scale.
     */
    private float mediumScale = 2.0f;
    private float minScale = 1.0f;
    /**
     * Set when a double-tap zoom is posted and cleared by ZoomAnimator's final step; double taps
     * that arrive in between are ignored.
     */
    private boolean isAnimating;

    // 裁剪框左右两侧的空白宽度
    private int horizontalPadding;
    // 垂直空间大小
    private int verticalPadding;
    // 宽高比
    private float widthHeightRatio;

    // 最后的触摸中心点的XY坐标
    private float lastTouchX;
    private float lastTouchY;
    /**
     * The pointer count from the previous event; a change means the drag anchor must be reset.
     */
    private int lastPointerCount;
    // 判断是否正在拖动
    private boolean isDragging;
    // 触发拖动的最小距离
    private int touchSlop;


    public CropPhotoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    public CropPhotoImageView(Context context) {
        this(context, null);
    }
    public CropPhotoImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        // MATRIX scale type makes the ImageView draw with the matrix passed to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isAnimating) {
                    return true;
                }

                float x = e.getX();
                float y = e.getY();

                // Below medium scale a double tap zooms in to mediumScale, otherwise it zooms back
                // to minScale; e.g. with minScale 0.5, a scale of 1.2 animates back to 0.5.
                if (getScale() < mediumScale) {
                    postDelayed(new ZoomAnimator(mediumScale, x, y), 16);
                    isAnimating = true;
                } else {
                    postDelayed(new ZoomAnimator(minScale, x, y), 16);
                    isAnimating = true;
                }

                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, this);

        // The view is its own touch listener, so onTouch receives every event it gets.
        setOnTouchListener(this);
    }

    //界面布局完毕才能重新设置图片的缩放大小
    @Override
    public void onGlobalLayout() {
        // 一次性事件，只在第一次才有用
        if (isFirstLayout) {
            final Drawable d = getDrawable();
            // Returning here leaves isFirstLayout true, so a later layout pass retries once a
            // drawable has been set.
            if (d == null) {
                return;
            }
            // 获取裁剪框的垂直width
            verticalPadding = Math.max(35, (getHeight() - (int)((getWidth() - 2 * horizontalPadding) * widthHeightRatio)) / 2);

            /*
             * center the image
             */

            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int imgWidth = d.getIntrinsicWidth();
            int imgHeight = d.getIntrinsicHeight();

            // Stays 1 when no branch below matches, e.g. when a side equals the crop size exactly,
            // because every comparison is strict.
            float scale = 1.0f;
            // 宽度小于裁剪框而高度超出：按宽度缩放填满裁剪框
            if (imgWidth < getWidth() - 2 * horizontalPadding
                    && imgHeight > getHeight() - 2 * verticalPadding) {
                scale = (getWidth() * 1.0f - 2 * horizontalPadding) / imgWidth;
            }
            // 高度小于裁剪框而宽度超出：按高度缩放填满裁剪框
            if (imgHeight < getHeight() - 2 * verticalPadding
                    && imgWidth >  getWidth() - 2 * horizontalPadding) {
                scale = (getHeight() * 1.0f - 2 * verticalPadding) / imgHeight;
            }
            // 如果宽高都比边框小，放大直到两边都覆盖边框为止
            if (imgWidth < getWidth() - 2 * horizontalPadding
                    && imgHeight <  getHeight() - 2 * verticalPadding){
                // Example: a 200×100 image in a 970×970 crop gives max(4.85, 9.7) = 9.7, so both
                // sides at least cover the rectangle.
                scale = Math.max((getWidth() * 1.0f - 2 * horizontalPadding) / imgWidth,
                        (getHeight() * 1.0f - 2 * verticalPadding) / imgHeight);
            }
            // 宽高都比边框大的情况，缩小到刚好覆盖边框
            if (imgWidth > getWidth() - 2 * horizontalPadding
                    && imgHeight > getHeight() - 2 * verticalPadding) {

                // Example: a 4000×3000 image in a 970×970 crop gives max(0.2425, 0.323) = 0.323,
                // i.e. about 1293×970, covering the rectangle with no extra margin.
                scale = Math.max((getWidth() * 1.0f - 2 * horizontalPadding) / imgWidth,
                        (getHeight() * 1.0f - 2 * verticalPadding) / imgHeight);
            }

            // 给最大最小缩放值赋值
            minScale = scale;
            // Double taps toggle between minScale and 2×; pinch-zoom is limited to the range from
            // minScale to 4×.
            mediumScale = minScale * 2.0f;
            maxScale = minScale * 4.0f;

            // 移动到屏幕的中央
            matrix.postTranslate((viewWidth - imgWidth) / 2, (viewHeight - imgHeight) / 2);
            matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);// 以中心点进行缩放
            setImageMatrix(matrix);

            // Cleared only after a successful setup, so later layouts leave the user's zoom and
            // position alone.
            isFirstLayout = false;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Only MSCALE_X is read, since every postScale here scales X and Y equally.
        final float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        if (getDrawable() == null) {
            return true;
        }


        // Zooming in applies only below maxScale and zooming out only above minScale; the factor
        // is clamped so the result lands exactly on a bound, e.g. scale 3.8 with factor 1.1 and
        // max 4 gives factor 4/3.8 ≈ 1.053.
        if (scale < maxScale && scaleFactor > 1.0f || scale > minScale && scaleFactor < 1.0f) {
            // 进行缩放范围检查
            if (scaleFactor * scale < minScale) {
                scaleFactor = minScale / scale;
            }
            if (scaleFactor * scale > maxScale) {
                scaleFactor = maxScale / scale;
            }

            // Scales about the pinch focus, then shifts the image back so it covers the crop
            // rectangle again.
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

            restrictMatrixToBounds();
            setImageMatrix(matrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }


    /**
     * Maps the drawable's intrinsic rectangle through the matrix to get the image's on-screen
     * bounds; with no drawable it returns an empty rectangle at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix m = matrix;
        RectF rect = new RectF();
        final Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(rect);
        }
        return rect;
    }


    //返回裁剪好了的图片
    public Bitmap getCroppedBitmap()  {
        // Draws the whole view into a bitmap of the view's size and copies out the crop rectangle;
        // createBitmap rejects zero sizes, so this needs a laid-out view.
        Bitmap bitmap =  Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        bitmap = Bitmap.createBitmap(bitmap, horizontalPadding, verticalPadding,
              getWidth() - 2 * horizontalPadding, getHeight() - 2 * verticalPadding);

        return bitmap;
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // A handled double tap consumes the event, so neither scaling nor dragging sees it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        scaleDetector.onTouchEvent(event);

        /**
         * 获得x和y的中点
         */
        float x = 0f;
        float y = 0f;
        final int pointerCount = event.getPointerCount();
        // The drag follows the average of all pointers, so moving two fingers together also pans
        // the image.
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;

        /**
         * 每当触摸点数发生变化时，重置lastTouchX、lastTouchY
         */
        if (pointerCount != lastPointerCount) {
            // Without this reset, the jump in the average point when a finger lands or lifts would
            // be taken as a drag.
            isDragging = false;
            lastTouchX = x;
            lastTouchY = y;
        }
        lastPointerCount = pointerCount;
        // Only MOVE, UP and CANCEL are handled here; pointers landing or lifting are covered by
        // the count check above.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                if (!isDragging) {
                    // 是否是拖动行为
                    isDragging = isBeyondTouchSlop(dx, dy);
                }
                if (isDragging) {
                    // 检查是否越界
                    if (getDrawable() != null) {
                        RectF rectF = getMatrixRectF();
                        // When the image is no wider (or, below, no taller) than the crop
                        // rectangle, movement along that axis is dropped.
                        if (rectF.width() <= getWidth() - 2 * horizontalPadding) {
                            dx = 0;
                        }
                        if (rectF.height() <= getHeight() - 2 * verticalPadding) {
                            dy = 0;
                        }

                        matrix.postTranslate(dx, dy);
                        restrictMatrixToBounds();
                        setImageMatrix(matrix);
                    }
                    // The anchor moves only while dragging, so small moves add up until together
                    // they pass touchSlop.
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Zeroing the count makes the first event of the next gesture reset the anchor.
                lastPointerCount = 0;
                break;
            }
        }

        return true;
    }



    /**
     * 获得当前的缩放比例
     */
    public final float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }


    /**
     * Animates a double-tap zoom by multiplying the scale by 1.07 or 0.93 each frame until it
     * reaches the target, then correcting it exactly. Example: going from 1.0 to 2.0 takes 11
     * steps (1.07^11 ≈ 2.105), and the final step multiplies by 2/2.105.
     */
    private class ZoomAnimator implements Runnable {

        static final float SCALE_UP = 1.07f;
        static final float SCALE_DOWN = 0.93f;

        private float targetScale;
        private float scaleStep;
        private float focusX;
        private float focusY;

        public ZoomAnimator(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            // The direction is fixed once, from the scale at construction time.
            if (getScale() < this.targetScale) {
                scaleStep = SCALE_UP;
            } else {
                scaleStep = SCALE_DOWN;
            }
        }

        public void run() {
            matrix.postScale(scaleStep, scaleStep, focusX, focusY);
            restrictMatrixToBounds();//缩放的时候图片的位置会有偏离，需要行偏移回来
            setImageMatrix(matrix);

            final float currentScale = getScale();
            // Reposts itself about every 16 ms while the scale has not yet reached or passed the
            // target.
            if ((scaleStep > 1f && currentScale < targetScale)
                    || (scaleStep < 1f && targetScale < currentScale)) {
                CropPhotoImageView.this.postDelayed(this, 16);
            } else {
                // Multiplying by target/current undoes any overshoot, so the scale ends exactly on
                // the target.
                matrix.postScale(targetScale / currentScale, targetScale / currentScale, focusX,
                        focusY);
                restrictMatrixToBounds();//缩放的时候图片的位置会有偏离，需要行偏移回来
                setImageMatrix(matrix);

                isAnimating = false;
            }
        }
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so layout callbacks arrive only
        // while the view is attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    // 设置缩放回弹
    private void restrictMatrixToBounds() {

        RectF rect = getMatrixRectF();
        float deltaW = 0.0f;
        float deltaH = 0.0f;

        int width = getWidth();
        int height = getHeight();

        LogUtil.logError(TAG, "rect.width() =  " + rect.width() + " , width - 2 * mHorizontalPadding =" + (width - 2 * horizontalPadding));


        // 如果宽或高不小于裁剪框，缩放和平移时进行边界检测阻止越界，否则不做调整。
        if (rect.width() + 0.01 >= width - 2 * horizontalPadding) {
            if (rect.left > horizontalPadding) {
                deltaW = -rect.left + horizontalPadding;
            }
            if (rect.right < width - horizontalPadding) {
                deltaW = width - horizontalPadding - rect.right;
            }
        }
        if (rect.height() + 0.01 >= height - 2 * verticalPadding) {
            if (rect.top > verticalPadding) {
                deltaH = -rect.top + verticalPadding;
            }
            if (rect.bottom < height - verticalPadding) {
                deltaH = height - verticalPadding - rect.bottom;
            }
        }

        matrix.postTranslate(deltaW, deltaH);
    }


    // 判断是否是在移动，只考虑一个阈值的touchslop
    private boolean isBeyondTouchSlop(float dx, float dy) {
        // touchSlop is the platform's scaled touch slop, assigned in init.
        return Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
    }

    /**
     * The setters only store values; verticalPadding is derived from them only on the first
     * layout.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }
    public void setWidthHeightRatio(float widthHeightRatio) {
        this.widthHeightRatio = widthHeightRatio;
    }
}
