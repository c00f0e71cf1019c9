/*
 * A drawing surface that records one finger-drawn Path and paints it with one Paint. Touches add
 * moveTo and lineTo points to the current PathAndPaint and invalidate; onDraw paints it, scaled
 * when zoom is on, then notifies the drawn listener and resets the clear-pending flag. saveState
 * and restoreState keep one snapshot by copying. setColor, resetStroke and clear each replace the
 * current path with a new empty one, so earlier strokes disappear from the view.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalnelix.lib.random.DensityUtil;

/**
 * Canvas画板
 *
 * @name DrawBoardView
 */
public class DrawBoardView extends View {

    private OnDrawnListener drawListener;// 绘制完成监听器 可获得当前View
    private Matrix matrix;// 转换矩阵
    private PathAndPaint currentPath;// 画笔Path及Paint 当前

    private PathAndPaint savedPath;// 画笔Path及Paint 之前保存的

    /**
     * Set by clear and reset at the end of every onDraw, so a listener that reads isClearPending
     * during onDrawn can tell a redraw caused by clear.
     */
    private boolean clearPending;// 是否等待清除视图
    /**
     * When zoom is on, touches go to View and are not drawn, and a new PathAndPaint takes
     * signColor; when it is off, it takes textColor.
     */
    boolean zoomEnabled;// 缩放是否可用
    boolean drawEnabled = true;
    private int signColor; // 签名颜色
    private int textColor = Color.BLACK; // 文字颜色
    private int strokeWidth;// 画笔线重
    private float scaleX = 1;// X轴缩放
    private float scaleY = 1;// Y轴缩放
    /**
     * Used both as the view background and as the stroke color in resetStroke.
     */
    private int penColor = Color.TRANSPARENT;// 背景颜色

    public DrawBoardView(Context context) {
        super(context);
        setBackgroundColor(penColor);
        // strokeWidth must be set before resetPath, because a PathAndPaint reads it when it is
        // built.
        strokeWidth = DensityUtil.dpToPx(4f);
        matrix = new Matrix();
        // An empty saved state exists from the start, so restoreState before any saveState gives
        // an empty path.
        savedPath = new PathAndPaint();
        resetPath();
    }

    public DrawBoardView(Context context, int color) {
        super(context);
        penColor = color;
        setBackgroundColor(penColor);
        strokeWidth = DensityUtil.dpToPx(4f);
        matrix = new Matrix();
        savedPath = new PathAndPaint();
        resetPath();
    }

    public DrawBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        strokeWidth = DensityUtil.dpToPx(4f);
        matrix = new Matrix();
        savedPath = new PathAndPaint();
        resetPath();
    }

    public boolean isClearPending() {
        return clearPending;
    }

    public void setClearSign(boolean clearSign) {
        this.clearPending = clearSign;
    }

    /**
     * 开启缩放
     *
     * @param enabled
     * @return DrawBoardView :返回当前对象
     */
    public DrawBoardView setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        return this;
    }

    /**
     * 设置绘制颜色
     *
     * @param color
     * @return DrawBoardView :返回当前对象
     */
    public DrawBoardView setSignColor(int color) {
        signColor = color;
        // Changes only the current paint; a PathAndPaint made later picks up signColor only while
        // zoomEnabled is true.
        currentPath.getPaint().setColor(signColor);
        return this;
    }

    /**
     * 获取签名颜色 仅显示
     *
     * @return int :
     */
    public int getSignColorOnlyShow() {
        return signColor;
    }

    /**
     * 获取文字颜色 仅显示
     *
     * @return int :
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 保存当前状态
     */
    public void saveState() {

        // copy builds a new Path and Paint, so later strokes do not change the snapshot.
        savedPath = currentPath.copy();
    }

    /**
     * 恢复上次保存的状态
     */
    public void restoreState() {
        // Copies again, so drawing after a restore leaves the snapshot intact for another restore.
        currentPath = savedPath.copy();
        invalidate();
    }

    /**
     * 设置缩放比例
     *
     * @param x
     * @param y
     * @return DrawBoardView :返回当前对象
     */
    public DrawBoardView setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
        return this;
    }

    /**
     * 重新设置Path
     */
    private void resetPath() {
        currentPath = new PathAndPaint();
    }

    /**
     * 重设笔触 使用背景颜色 线宽20
     */
    public void resetStroke() {
        currentPath = new PathAndPaint();
        currentPath.setColor(penColor);
        // A raw 20 pixels, not converted from dp like the default width.
        currentPath.setStrokeWidth(20);
    }

    /**
     * 新建Path并设置颜色
     *
     * @param color
     */
    public void setColor(int color) {
        currentPath = new PathAndPaint();
        currentPath.setColor(color);
    }

    /**
     * 清除 标记clearPending并重置Path
     */
    public void clear() {
        // invalidate only schedules a redraw and the path is replaced at once, so the next onDraw
        // paints the new empty path while clearPending is still true.
        clearPending = true;
        invalidate();
        resetPath();
    }

    public PathAndPaint getmCurrentPathAndPaints() {
        return currentPath;
    }

    public void setmCurrentPathAndPaints(PathAndPaint mCurrentPathAndPaints) {
        this.currentPath = mCurrentPathAndPaints;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (zoomEnabled) {
            // Only the drawing is scaled; touch coordinates are not, and while zoom is on touches
            // are not drawn anyway.
            canvas.scale(scaleX, scaleY);
        }
        canvas.drawPath(currentPath.getPath(), currentPath.getPaint());
        canvas.restore();
        matrix.reset();
        if (drawListener != null) {
            drawListener.onDrawn(this);
        }
        clearPending = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            // ACTION_UP and other actions add no point but still trigger a redraw. Returning true
            // after DOWN keeps the rest of the gesture coming here.
            case MotionEvent.ACTION_DOWN:
                currentPath.getPath().moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.getPath().lineTo(x, y);
                break;
        }

        invalidate();

        return true;
    }

    /**
     * 设置绘制监听器
     *
     * @param drawListener
     */
    public void setDrawListener(OnDrawnListener drawListener) {
        this.drawListener = drawListener;
    }

    public interface OnDrawnListener {
        /**
         * 该方法在 onDraw()方法后调用
         *
         * @param boardView 当前操作的视图对象
         */
        void onDrawn(DrawBoardView boardView);
    }

    /**
     * An inner class, so its constructor can read the outer view's zoomEnabled, signColor,
     * textColor and strokeWidth at the moment it is created.
     */
    public class PathAndPaint {
        private Path path;
        private Paint paint;

        public PathAndPaint() {
            this.path = new Path();
            this.paint = new Paint();
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(zoomEnabled ? signColor : textColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
        }

        /**
         * @return PathAndPaint :返回复制的对象
         */
        public PathAndPaint copy() {
            // The new object starts from the outer view's current defaults; Paint.set and Path.set
            // then overwrite them with this object's values.
            PathAndPaint copyPathAndPaint = new PathAndPaint();
            copyPathAndPaint.getPaint().set(paint);
            copyPathAndPaint.getPath().set(path);
            return copyPathAndPaint;
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        public void setStrokeWidth(int width) {
            paint.setStrokeWidth(width);
        }

        public Path getPath() {
            return path;
        }

        /**
         * Stores the given reference, so the caller's Path and this object share the same points.
         */
        public void setPath(Path path) {
            this.path = path;
        }

        public Paint getPaint() {
            return paint;
        }

    }

}
