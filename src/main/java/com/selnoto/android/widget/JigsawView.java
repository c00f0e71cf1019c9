package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.selnoto.android.model.invitation.JigsawHollowModel;
import com.selnoto.android.model.invitation.JigsawPictureModel;

import java.util.ArrayList;

/**
 * Draws the page background with the pictures placed in their hollows, each clipped by its mask
 * paths, rotated and mirrored as its model says. A tap selects the picture under it.
 */
public class JigsawView extends View {

    public interface PictureSelectListener {
        void onPictureSelect(JigsawPictureModel pictureModel, int index);
    }

    public interface PictureNoSelectListener {
        void onPictureNoSelect();
    }

    public interface PictureCancelSelectListener {
        void onPictureCancelSelect();
    }

    public static class ResultBitmap {
        private Bitmap bitmap;
        private int id;

        public ResultBitmap(Bitmap bitmap, int id) {
            this.bitmap = bitmap;
            this.id = id;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getId() {
            return id;
        }
    }

    private Bitmap background;
    private ArrayList<JigsawPictureModel> pictureModels = new ArrayList<>();
    private ArrayList<JigsawPictureModel> lastPictureModels;
    private int selectedIndex = -1;
    private boolean needHighlight;
    private boolean highlighted;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PictureSelectListener pictureSelectListener;
    private PictureNoSelectListener pictureNoSelectListener;
    private PictureCancelSelectListener pictureCancelSelectListener;

    public JigsawView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.parseColor("#FF6D8B"));
    }

    public void setPictureSelectListener(PictureSelectListener listener) {
        pictureSelectListener = listener;
    }

    public void setPictureNoSelectListener(PictureNoSelectListener listener) {
        pictureNoSelectListener = listener;
    }

    public void setPictureCancelSelectListener(PictureCancelSelectListener listener) {
        pictureCancelSelectListener = listener;
    }

    public void setBitmapBackGround(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    public void setPictureModels(ArrayList<JigsawPictureModel> models) {
        lastPictureModels = pictureModels;
        pictureModels = models;
        for (JigsawPictureModel model : models) {
            if (model.getScaleX() == 0) {
                model.setScaleX(1);
            }
        }
        selectedIndex = -1;
        invalidate();
    }

    public ArrayList<JigsawPictureModel> getPictureModels() {
        return pictureModels;
    }

    public ArrayList<JigsawPictureModel> getLastPictureModels() {
        return lastPictureModels;
    }

    public void setNeedHighlight(boolean needHighlight) {
        this.needHighlight = needHighlight;
    }

    public void highlight() {
        if (!needHighlight) {
            return;
        }
        highlighted = true;
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                highlighted = false;
                invalidate();
            }
        }, 1000);
    }

    public void clearSelection() {
        selectedIndex = -1;
        invalidate();
    }

    public void refreshPicture() {
        invalidate();
    }

    public ArrayList<ResultBitmap> getResultBitmapIds() {
        ArrayList<ResultBitmap> results = new ArrayList<>();
        for (JigsawPictureModel model : pictureModels) {
            results.add(new ResultBitmap(renderPicture(model), model.getId()));
        }
        return results;
    }

    public ArrayList<ResultBitmap> getResultChangeBitmaps() {
        ArrayList<ResultBitmap> results = new ArrayList<>();
        for (JigsawPictureModel model : pictureModels) {
            if (model.isChange()) {
                results.add(new ResultBitmap(renderPicture(model), model.getId()));
            }
        }
        return results;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, null, new RectF(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
        for (int i = 0; i < pictureModels.size(); i++) {
            JigsawHollowModel hollow = pictureModels.get(i).getHollowModel();
            canvas.save();
            canvas.translate(hollow.getHollowX(), hollow.getHollowY());
            canvas.rotate(hollow.getRotate(), hollow.getWidth() / 2f, hollow.getHeight() / 2f);
            drawPicture(canvas, pictureModels.get(i));
            if (i == selectedIndex || highlighted) {
                canvas.drawRect(0, 0, hollow.getWidth(), hollow.getHeight(), framePaint);
            }
            canvas.restore();
        }
    }

    private void drawPicture(Canvas canvas, JigsawPictureModel model) {
        JigsawHollowModel hollow = model.getHollowModel();
        Bitmap picture = model.getBitmapPicture();
        int width = hollow.getWidth();
        int height = hollow.getHeight();
        canvas.save();
        if (hollow.getPathList() != null && !hollow.getPathList().isEmpty()) {
            Path mask = new Path();
            for (Path path : hollow.getPathList()) {
                mask.addPath(path);
            }
            RectF bounds = new RectF();
            mask.computeBounds(bounds, true);
            if (bounds.width() > 0 && bounds.height() > 0) {
                Matrix fit = new Matrix();
                fit.setRectToRect(bounds, new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
                mask.transform(fit);
                canvas.clipPath(mask);
            }
        }
        canvas.clipRect(0, 0, width, height);
        boolean turned = model.getRotate() % 180 != 0;
        float pictureWidth = turned ? picture.getHeight() : picture.getWidth();
        float pictureHeight = turned ? picture.getWidth() : picture.getHeight();
        float scale = Math.max(width / pictureWidth, height / pictureHeight);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-picture.getWidth() / 2f, -picture.getHeight() / 2f);
        matrix.postRotate(model.getRotate());
        matrix.postScale(scale * model.getScaleX(), scale);
        matrix.postTranslate(width / 2f, height / 2f);
        canvas.drawBitmap(picture, matrix, bitmapPaint);
        canvas.restore();
    }

    private Bitmap renderPicture(JigsawPictureModel model) {
        JigsawHollowModel hollow = model.getHollowModel();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, hollow.getWidth()), Math.max(1, hollow.getHeight()), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(bitmap), model);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int index = -1;
        for (int i = pictureModels.size() - 1; i >= 0 && index == -1; i--) {
            JigsawHollowModel hollow = pictureModels.get(i).getHollowModel();
            if (new RectF(hollow.getHollowX(), hollow.getHollowY(), hollow.getHollowX() + hollow.getWidth(),
                    hollow.getHollowY() + hollow.getHeight()).contains(event.getX(), event.getY())) {
                index = i;
            }
        }
        if (index == -1) {
            if (pictureNoSelectListener != null) {
                pictureNoSelectListener.onPictureNoSelect();
            }
        } else if (index == selectedIndex) {
            clearSelection();
            if (pictureCancelSelectListener != null) {
                pictureCancelSelectListener.onPictureCancelSelect();
            }
        } else {
            selectedIndex = index;
            invalidate();
            if (pictureSelectListener != null) {
                pictureSelectListener.onPictureSelect(pictureModels.get(index), index);
            }
        }
        return true;
    }
}
