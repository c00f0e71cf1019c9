/*
 * Lays out, draws and edits stickers on a transparent canvas. Each sticker keeps a Matrix that
 * maps its bitmap's four corners and center (source points) to screen points. Every edit posts a
 * move, scale or rotation onto that matrix, and applyTransform then remaps the points. Touches go
 * through onTouchEvent, which finds the stickers under the finger and lets resolveOperation turn
 * the action and the touched handle into an operation. The operation then goes to dragSticker, or
 * to rotateSticker followed by scaleSticker. The delete handle sits on the top-left corner and the
 * rotate/scale handle on the bottom-right corner; drawList holds what is drawn, and resultList
 * also keeps deleted stickers unless isEditNew is set.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selnoto.android.model.invitation.JigsawStickerModel;

import java.util.Collections;
import java.util.LinkedList;

public class StickerView extends View {

    public interface StickerClickListener {
        void onStickerClick();
    }

    /**
     * Stickers in paint order: the last entry is drawn on top and is the first one the touch
     * handling tries, since it walks a reversed copy.
     */
    private LinkedList<JigsawStickerModel> drawList = new LinkedList<>();

    private Paint bitmapPaint;

    private Paint borderPaint;

    /**
     * Every sticker ever added; a delete takes one out of here only when isEditNew is set, so
     * callers can still read the delete flag of the others.
     */
    private LinkedList<JigsawStickerModel> resultList = new LinkedList<>();

    private float scale;

    /**
     * Operation values stored per sticker as its last operation; OPERATION_NONE has the same
     * value, -1, as POINT_NONE.
     */
    public static final int OPERATION_NONE = -1;
    public static final int OPERATION_MOVE = 0;
    public static final int OPERATION_SCALE = 1;
    public static final int OPERATION_ROTATE = 2;
    public static final int OPERATION_SELECT = 3;
    /**
     * Handle values are point indices into the mapped point array (x at 2n, y at 2n+1), as
     * returned by findControlPoint: 0 is the top-left corner, 2 the bottom-right corner and 4 the
     * center.
     */
    public static final int POINT_NONE = -1;
    public static final int POINT_DELETE = 0;
    public static final int POINT_CONTROL = 2;
    public static final int POINT_SCALE_CORNER = 4;

    /**
     * Used only to place new stickers; the XML constructors leave both at 0, so addSticker then
     * puts a sticker's center at the view origin.
     */
    private int viewWidth;
    private int viewHeight;

    private StickerClickListener stickerClickListener;

    /**
     * True from the ACTION_DOWN that selected a sticker until UP or CANCEL, so each gesture
     * selects and raises at most one sticker.
     */
    private boolean touching = false;

    private boolean editable = true;

    public StickerView(Context context, int viewWidth, int viewHeight) {
        super(context);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        initPaints();
    }

    public StickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public StickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setmScale(float mScale) {
        scale = mScale;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public LinkedList<JigsawStickerModel> getStickerModelDrawList() {
        return drawList;
    }

    public void addSticker(JigsawStickerModel stickerModel) {
        // Source points are the bitmap's corners clockwise from top-left, then its center, as ten
        // floats in x,y pairs; this order fixes the indices used by every other method.
        float[] src = new float[]{0, 0, stickerModel.getMainBmpWidth(), 0, stickerModel.getMainBmpWidth(),
                stickerModel.getMainBmpHeight(), 0, stickerModel.getMainBmpHeight(),
                stickerModel.getMainBmpWidth() / 2, stickerModel.getMainBmpHeight() / 2};
        stickerModel.setSrcPs(src);


        Matrix matrix = new Matrix();
        float absoluteScale = stickerModel.getAbsoluteScale();
        // Places the bitmap so its center lands at the relative position times the view size. For
        // example, initCenterX 0.5 with viewWidth 1000 and a 200-pixel bitmap gives left 400 and
        // center x 500; scale and rotation are then posted about that same center, so neither one
        // shifts it.
        float left = stickerModel.getInitCenterX() * viewWidth - stickerModel.getMainBmpWidth() / 2;
        float top = stickerModel.getInitCenterY() * viewHeight - stickerModel.getMainBmpHeight() / 2;
        float rotation = stickerModel.getInitRotate();
        float[] ds = stickerModel.getDstPs();
        matrix.postTranslate(left, top);
        matrix.postScale(absoluteScale, absoluteScale, left + stickerModel.getMainBmpWidth() / 2,
                stickerModel.getMainBmpHeight() / 2 + top);
        matrix.postRotate(rotation, left + stickerModel.getMainBmpWidth() / 2,
                stickerModel.getMainBmpHeight() / 2 + top);
        stickerModel.setMatrix(matrix);
        // Both pivots start at the placed center and the last touch point at the top-left;
        // dragSticker later moves the pivots along with the sticker.
        stickerModel.setPrePivot(new Point((int) (left + stickerModel.getMainBmpWidth() / 2),
                (int) (top + stickerModel.getMainBmpHeight() / 2)));
        stickerModel.setLastPivot(new Point((int) (left + stickerModel.getMainBmpWidth() / 2),
                (int) (top + stickerModel.getMainBmpHeight() / 2)));
        stickerModel.setLastPoint(new Point((int) left, (int) top));
        // angleBetween gives the direction from the center to the bottom-right corner, e.g. corner
        // (150,150) and center (100,100) give 45 degrees.
        float initDegree = angleBetween(
                new Point((int) ds[4], (int) ds[5]),
                new Point((int) ds[8], (int) ds[9]));
        stickerModel.setInitDeltaDegree((int) initDegree);
        // OPERATION_NONE posts nothing and only maps the source points through the new matrix into
        // the screen points read below.
        applyTransform(OPERATION_NONE, stickerModel);
        stickerModel.setDefaultDegree(angleBetween(
                new Point((int) ds[4], (int) ds[5]),
                new Point((int) ds[8], (int) ds[9])));
        // Last degree starts at the corner's current angle, so the first drag on the bottom-right
        // handle rotates only by how far the finger moves away from it.
        stickerModel.setLastDegree(angleBetween(
                new Point((int) ds[4], (int) ds[5]),
                new Point((int) ds[8], (int) ds[9])));
        // Existing stickers are deselected before the new one is appended at the top of the paint
        // order.
        for (JigsawStickerModel jigsawStickerModel : drawList) {
            jigsawStickerModel.setSelected(false);
        }
        drawList.add(stickerModel);
        resultList.add(stickerModel);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public LinkedList<JigsawStickerModel> getmStickerModelResultList() {
        return resultList;
    }

    /**
     * Builds a new list on each call, filtered from resultList by isChange; that flag is set by
     * any applied move, scale, rotation or delete, so deleted stickers still in resultList are
     * included.
     */
    public LinkedList<JigsawStickerModel> getmStickerModelChangeList() {
        LinkedList<JigsawStickerModel> stickerModels = new LinkedList<>();
        for (JigsawStickerModel sticker : resultList) {
            if (sticker.isChange()) {
                stickerModels.add(sticker);
            }
        }
        return stickerModels;
    }

    public void setmStickerClickListener(StickerClickListener stickerClickListener) {
        this.stickerClickListener = stickerClickListener;
    }

    /**
     * Runs in all three constructors. The software layer sends this view's drawing through
     * software rendering, and the transparent background lets what lies under the view show
     * between stickers.
     */
    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setBackgroundColor(Color.TRANSPARENT);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setColor(Color.RED);
        borderPaint.setAntiAlias(true);
    }

    /**
     * 变化
     */
    @SuppressWarnings("all")
    private void applyTransform(int type, JigsawStickerModel model) {
        // The array that the final mapPoints fills; its indices 8 and 9 are the mapped center,
        // which is the pivot for scale and rotation.
        float[] rightBottomPoint = model.getDstPs();
        switch (type) {
            // No change here; the remapping below still runs, and addSticker relies on that.
            case OPERATION_NONE:

                break;
            case OPERATION_MOVE:
                float rightBottomPointMoveX;
                float rightBottomPointMoveY;
                rightBottomPointMoveX = rightBottomPoint[8];
                rightBottomPointMoveY = rightBottomPoint[9];
                float pointx = rightBottomPointMoveX + model.getDeltaX();
                float pointy = rightBottomPointMoveY + model.getDeltaY();
                // A move is refused when it would put the mapped center outside the view, e.g.
                // center x 10 with deltaX -15 gives -5. The early return also skips the remapping
                // and leaves isChange untouched.
                if (pointx < 0 || pointx > getWidth() || pointy < 0 || pointy > getHeight()) {
                    return;
                }
                model.setChange(true);
                model.getMatrix().postTranslate(model.getDeltaX(), model.getDeltaY());
                break;
            case OPERATION_SCALE:

                float rightBottomPointScaleX;
                float rightBottomPointScaleY;
                rightBottomPointScaleX = rightBottomPoint[8];
                rightBottomPointScaleY = rightBottomPoint[9];
                model.setChange(true);
                // Scales about the current center by the per-step factor that scaleSticker
                // computed, so repeated steps multiply together.
                model.getMatrix()
                        .postScale(model.getDeltaScaleValue(), model.getDeltaScaleValue(), rightBottomPointScaleX,
                                rightBottomPointScaleY);
                break;
            case OPERATION_ROTATE:
                float rightBottomPointX = rightBottomPoint[8];
                float rightBottomPointY = rightBottomPoint[9];
                model.setChange(true);
                // Rotates by the change since the last step only, and rotateSticker then stores
                // preDegree as lastDegree; lastDegree 45 and preDegree 60 turn the sticker by 15
                // degrees.
                model.getMatrix().postRotate(model.getPreDegree() - model.getLastDegree(), rightBottomPointX,
                        rightBottomPointY);
                break;
        }
        // Recomputes the screen points from the source points, so dstPs stays in step with the
        // matrix for hit tests, handles and borders.
        model.getMatrix().mapPoints(rightBottomPoint, model.getSrcPs());
    }

    /**
     * Maps the touch back through the inverted matrix into bitmap pixels and tests it against the
     * bitmap's size, which works at any rotation or scale; points exactly on the edges count as
     * outside.
     */
    public boolean isPointInSticker(int x, int y, JigsawStickerModel model) {
        Matrix invertMatrix = new Matrix();
        model.getMatrix().invert(invertMatrix);
        float[] localXY = {0, 0};
        float[] touchXY = {x, y};
        invertMatrix.mapPoints(localXY, touchXY);
        return localXY[0] > 0 && localXY[0] < model.getMainBmp().getWidth()
                && localXY[1] > 0 && localXY[1] < model.getMainBmp().getHeight();
    }

    /**
     * 确定使用哪个控制点
     */
    @SuppressWarnings("all")
    private int findControlPoint(int x, int y, JigsawStickerModel model) {
        float[] controlPs = model.getDstPs();
        // Checks the five mapped points in order and returns the index of the first one that falls
        // inside a box the size of the control bitmap centered on the touch, or POINT_NONE if none
        // does.
        for (int i = 0; i < controlPs.length; i = i + 2) {
            Rect controlRect;
            if (i == 4) {//索引为2的点是控制点，因此点击范围要稍微扩大
                // With a 40x40 control bitmap and a touch at (100,100), this box spans 30 to 170
                // on both axes instead of 80 to 120.
                controlRect = new Rect(x - model.getControlBmpWidth() / 2 - 50,
                        y - model.getControlBmpHeight() / 2 - 50, model.getControlBmpWidth() / 2 + x + 50,
                        model.getControlBmpHeight() / 2 + y + 50);
            } else {
                controlRect = new Rect(x - model.getControlBmpWidth() / 2, y - model.getControlBmpHeight() / 2,
                        model.getControlBmpWidth() / 2 + x, model.getControlBmpHeight() / 2 + y);
            }
            if (controlRect.contains((int) controlPs[i], (int) controlPs[i + 1])) {
                return i / 2;
            }
        }
        return StickerView.POINT_NONE;
    }

    @SuppressWarnings("all")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX, touchY;
        int action = event.getAction();
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        // With no stickers the event is not consumed, so it can reach views beneath this one.
        if (drawList == null || drawList.size() == 0) {
            return false;
        }

        boolean isUseful = false;
        // The reversed copy tries the topmost sticker first. Iterating a copy also lets the loop
        // below remove entries from drawList and reorder it without disturbing the iteration.
        LinkedList<JigsawStickerModel> mStickerModelListTemp = new LinkedList<>();
        mStickerModelListTemp.addAll(drawList);
        Collections.reverse(mStickerModelListTemp);
        for (JigsawStickerModel model : drawList) {
            // A sticker counts as hit through its body or any handle box. The listener fires once
            // for each hit sticker on every action, not just ACTION_DOWN, and a down outside a
            // sticker deselects it.
            if (isPointInSticker(touchX, touchY, model) || findControlPoint(touchX, touchY, model) != StickerView.OPERATION_NONE) {//点击到某个图片
                isUseful = true;
                if (stickerClickListener != null) {
                    stickerClickListener.onStickerClick();
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                model.setSelected(false);
            }
        }

        // Nothing was hit: the gesture flag is cleared on up or cancel, a redraw removes the
        // borders of deselected stickers, and returning false leaves the event unconsumed.
        if (!isUseful) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touching = false;
            }
            this.invalidate();
            return false;
        }

        for (JigsawStickerModel stickerModel : mStickerModelListTemp) {
            int controlPointIndex = findControlPoint(touchX, touchY, stickerModel);
            // A down on the top-left handle deletes the sticker at once. It stays in resultList
            // unless isEditNew is set, and continue skips recording its last point and operation.
            if (controlPointIndex == StickerView.POINT_DELETE && action == MotionEvent.ACTION_DOWN) {
                stickerModel.setDelete(true);
                stickerModel.setChange(true);
                drawList.remove(stickerModel);
                if (stickerModel.isEditNew()) {
                    resultList.remove(stickerModel);
                }
                continue;
            }
            // Every remaining sticker goes through resolveOperation, but only a selected one can
            // come back with move or rotate.
            int operation = resolveOperation(event, stickerModel);
            switch (operation) {
                case StickerView.OPERATION_MOVE:
                    // Dragging also requires the finger to still be inside the sticker's body.
                    if (isPointInSticker(touchX, touchY, stickerModel)) {
                        dragSticker(touchX, touchY, stickerModel);
                    }
                    break;
                case StickerView.OPERATION_ROTATE:
                    // The bottom-right handle rotates and scales in one step: rotation follows the
                    // finger's angle around the center, and scaling follows its distance from the
                    // top-left corner.
                    rotateSticker(event, stickerModel);
                    scaleSticker(event, stickerModel);
                    break;
            }

            // The touch position and operation are kept for every processed sticker, which gives
            // the next move its delta and resolveOperation its prior state.
            stickerModel.getLastPoint().x = touchX;
            stickerModel.getLastPoint().y = touchY;
            stickerModel.setLastOper(operation);
        }

        invalidate();
        return true;
    }

    @SuppressWarnings("all")
    private int resolveOperation(MotionEvent event, JigsawStickerModel model) {
        // Starts from the stored operation, so actions not handled below, and moves that match no
        // branch, keep it. After one move lastOper is MOVE, and it then carries on through later
        // moves.
        int operation = model.getLastOper();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        switch (event.getAction()) {
            // On down, each sticker is deselected and records the handle under the finger.
            // Stickers arrive topmost first, so only the first one hit is reselected and moved to
            // the end of drawList, which draws it on top.
            case MotionEvent.ACTION_DOWN:
                model.setCurrentCtrPoint(findControlPoint(touchX, touchY, model));
                model.setSelected(false);
                if (model.getCurrentCtrPoint() != StickerView.POINT_NONE ||
                        isPointInSticker(touchX, touchY, model)) {
                    operation = StickerView.OPERATION_SELECT;
                    if (!touching) {
                        model.setSelected(true);
                        drawList.remove(model);
                        drawList.addLast(model);
                        touching = true;
                    }
                }
                break;
            // A move turns a grab on the bottom-right handle of a selected sticker into rotation,
            // and a grab on its body after a select into movement.
            case MotionEvent.ACTION_MOVE:
                if (model.getCurrentCtrPoint() == StickerView.POINT_DELETE) {
                    // 按在删除点上时沿用上次的操作
                } else if (model.getCurrentCtrPoint() == StickerView.POINT_CONTROL
                        && model.isSelected()) {
                    operation = StickerView.OPERATION_ROTATE;
                } else if (model.getLastOper() == StickerView.OPERATION_SELECT
                        && model.isSelected()) {
                    operation = StickerView.OPERATION_MOVE;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up or cancel clears the handle and the gesture flag and resets the stored
                // operation to SELECT.
                model.setCurrentCtrPoint(StickerView.POINT_NONE);
                touching = false;
                operation = StickerView.OPERATION_SELECT;
                break;
        }
        return operation;
    }

    /**
     * 移动图片
     */
    private void dragSticker(int touchX, int touchY, JigsawStickerModel model) {
        // The delta is measured from the touch recorded after the previous event, e.g. last
        // (100,100) and now (112,95) move the sticker by (12,-5).
        model.setDeltaX(touchX - model.getLastPoint().x);
        model.setDeltaY(touchY - model.getLastPoint().y);
        model.getPrePivot().x = (int) (model.getPrePivot().x + model.getDeltaX());
        model.getPrePivot().y = (int) (model.getPrePivot().y + model.getDeltaY());
        model.getLastPivot().x = model.getPrePivot().x;
        model.getLastPivot().y = model.getPrePivot().y;
        applyTransform(StickerView.OPERATION_MOVE, model);
    }

    /**
     * 缩放图片
     */
    private void scaleSticker(MotionEvent event, JigsawStickerModel model) {

        // The per-step factor is the touch's distance from the top-left corner divided by the
        // bottom-right corner's distance from it; a diagonal of 100 with the finger 110 away gives
        // 1.1.
        float[] ps = model.getDstPs();
        float picCtrX, picCtrY;
        float touchX, touchY;
        float symX, symY;
        //图片右下角的控制点
        picCtrX = ps[4];
        picCtrY = ps[5];
        touchX = event.getX();
        touchY = event.getY();
        //对称点
        symX = ps[0];
        symY = ps[1];
        float lastLength = distance(picCtrX, picCtrY, symX, symY);
        float currentLength = distance(touchX, touchY, symX, symY);
        float symLength = distance(ps[2], ps[3], symX, symY);
        model.setDeltaScaleValue(currentLength / lastLength);
        // Absolute scale is the mapped top edge divided by the bitmap width, e.g. 300 over 200
        // gives 1.5; it is recorded before this step is applied.
        model.setAbsoluteScale(symLength / model.getMainBmp().getWidth());
        model.getSymmetricPoint().x = (int) symX;
        model.getSymmetricPoint().y = (int) symY;
        // Stores the midpoint of the top-left to bottom-right diagonal as the center point.
        model.getCenterPoint().x = (int) (model.getSymmetricPoint().x + picCtrX) / 2;
        model.getCenterPoint().y = (int) (model.getSymmetricPoint().y + picCtrY) / 2;
        model.getRightBottomPoint().x = (int) ps[8];
        model.getRightBottomPoint().y = (int) ps[9];
        Log.i("img", "scaleValue is " + model.getDeltaScaleValue() + "\nabsValue is" + model.getAbsoluteScale());
        // Keeps the size between half and three times the source size, while still letting it move
        // back toward that range. At ratio 0.4, a factor of 0.9 is refused but 1.1 is applied; the
        // check uses the ratio from before this step.
        if ((getScaleRatio(model) >= 0.5f || model.getDeltaScaleValue() >= 1)
                && (getScaleRatio(model) <= 3 || model.getDeltaScaleValue() <= 1)) {

            applyTransform(StickerView.OPERATION_SCALE, model);
        }
    }

    /**
     * 旋转图片
     */
    private void rotateSticker(MotionEvent event, JigsawStickerModel model) {

        //动点坐标
        float[] pointerXY = new float[4];
        float[] ps = model.getDstPs();
        // With two fingers, the angle is the direction from the second pointer to the first; with
        // one, it is the direction from the mapped center to the touch.
        if (event.getPointerCount() == 2) {
            pointerXY[0] = event.getX(0);
            pointerXY[1] = event.getY(0);
            pointerXY[2] = event.getX(1);
            pointerXY[3] = event.getY(1);
            model.setPreDegree(angleBetween(
                    new Point((int) pointerXY[0], (int) pointerXY[1]),
                    new Point((int) pointerXY[2], (int) pointerXY[3])));
        } else {
            model.setPreDegree(angleBetween(
                    new Point((int) event.getX(), (int) event.getY()),
                    new Point((int) ps[8], (int) ps[9])));
        }
        // applyTransform rotates by preDegree minus lastDegree, and storing preDegree afterwards
        // makes the next event rotate only by its own increment.
        applyTransform(StickerView.OPERATION_ROTATE, model);
        model.setLastDegree(model.getPreDegree());
    }

    /**
     * 求两点间的角度
     */
    private float angleBetween(Point a, Point b) {
        // Direction from b to a in degrees via atan2, between -180 and 180 and growing clockwise
        // on screen since y points down; a at (100,200) and b at (100,100) give 90.
        float delta_x = a.x - b.x;
        float delta_y = a.y - b.y;
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }

    /**
     * 求两点间的距离
     */
    private float distance(float x1, float y1, float x2, float y2) {
        // Plain Euclidean distance, e.g. points 3 and 4 apart on the two axes give 5.
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws in list order, so later stickers cover earlier ones; a selected sticker gets its
        // border and handles right after its own image, so later stickers can still cover them.
        for (JigsawStickerModel stickerModel : drawList) {
            if (stickerModel.isDelete()) {
                return;
            }
            if (stickerModel.isGif()) {
                drawGif(canvas, stickerModel);
            } else {
                canvas.drawBitmap(stickerModel.getMainBmp(), stickerModel.getMatrix(), bitmapPaint);
            }
            if (stickerModel.isSelected()) {
                drawBorder(canvas, stickerModel);
                drawControls(canvas, stickerModel);
            }
        }
    }

    @SuppressWarnings("all")
    private void drawBorder(Canvas canvas, JigsawStickerModel model) {
        // Outlines the sticker by joining the four mapped corners in order, so the border follows
        // rotation and scale.
        float[] bigBoxPs = model.getDstPs();
        canvas.drawLine(bigBoxPs[0], bigBoxPs[1], bigBoxPs[2], bigBoxPs[3], borderPaint);
        canvas.drawLine(bigBoxPs[2], bigBoxPs[3], bigBoxPs[4], bigBoxPs[5], borderPaint);
        canvas.drawLine(bigBoxPs[4], bigBoxPs[5], bigBoxPs[6], bigBoxPs[7], borderPaint);
        canvas.drawLine(bigBoxPs[0], bigBoxPs[1], bigBoxPs[6], bigBoxPs[7], borderPaint);
    }

    @SuppressWarnings("all")
    private void drawControls(Canvas canvas, JigsawStickerModel model) {
        float[] ps = model.getDstPs();
        // Handle bitmaps are centered on the top-left and bottom-right corners, the points
        // findControlPoint matches as 0 and 2; they are drawn without the sticker's matrix, so
        // they keep their own size.
        canvas.drawBitmap(model.getDeleteBmp(), ps[0] - model.getDeleteBmpWidth() / 2,
                ps[1] - model.getDeleteBmpHeight() / 2, bitmapPaint);
        canvas.drawBitmap(model.getControlBmp(), ps[4] - model.getControlBmpWidth() / 2,
                ps[5] - model.getControlBmpHeight() / 2, bitmapPaint);
    }

    private void drawGif(Canvas canvas, JigsawStickerModel model) {
        long now = SystemClock.uptimeMillis();
        // A start time of 0 means the animation has not begun, and the first frame records it.
        if (model.getStartGifTime() == 0) {
            model.setStartGifTime(now);
        }
        int duration = model.getmMovie().duration();
        // A zero duration is replaced by 1000 ms so the modulo below never divides by zero.
        if (duration == 0) {
            duration = 1000;
        }
        // Elapsed time wraps into the loop: start 5000, now 7300 and duration 1000 give frame time
        // 300.
        int relTime = (int) ((now - model.getStartGifTime()) % duration);
        model.getmMovie().setTime(relTime);
        canvas.save();
        // Replaces the canvas matrix with the sticker's movie matrix rather than its main matrix;
        // save and restore put the old matrix back for the next sticker.
        canvas.setMatrix(model.getMovieMatrix());
        model.getmMovie().draw(canvas, 0, 0);
        canvas.restore();
        // Requests the next frame, so the view keeps redrawing as long as a GIF sticker is drawn.
        invalidate();
    }

    /**
     * 获取缩放的比例
     */
    public float getScaleRatio(JigsawStickerModel model) {
        // Compares the center-to-top-left distance after the matrix with the same distance before
        // it, which gives the current scale. For a 200x100 bitmap the source length is about
        // 111.8, and a mapped length of 223.6 gives 2; rotation and moves leave the result
        // unchanged.
        float[] srcPs = model.getSrcPs();
        float[] dstPs = model.getDstPs();
        float lastLenSquare = ((srcPs[8] - srcPs[0]) * (srcPs[8] - srcPs[0]) +
                (srcPs[9] - srcPs[1]) * (srcPs[9] - srcPs[1]));
        float newLenSquare = ((dstPs[8] - dstPs[0]) * (dstPs[8] - dstPs[0]) +
                (dstPs[9] - dstPs[1]) * (dstPs[9] - dstPs[1]));
        return (float) Math.sqrt(newLenSquare / lastLenSquare);
    }
}
