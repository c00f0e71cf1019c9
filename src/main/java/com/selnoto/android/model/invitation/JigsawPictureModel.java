package com.selnoto.android.model.invitation;

import android.graphics.Bitmap;

public class JigsawPictureModel {

    private Bitmap bitmapPicture;
    private int sequence;
    private boolean isCoverImage;
    private boolean change;
    private JigsawHollowModel hollowModel;
    private int rotate;
    private float scaleX;
    private int id;

    public Bitmap getBitmapPicture() {
        return bitmapPicture;
    }

    public void setBitmapPicture(Bitmap bitmapPicture) {
        this.bitmapPicture = bitmapPicture;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isCoverImage() {
        return isCoverImage;
    }

    public void setIsCoverImage(boolean isCoverImage) {
        this.isCoverImage = isCoverImage;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public JigsawHollowModel getHollowModel() {
        return hollowModel;
    }

    public void setHollowModel(JigsawHollowModel hollowModel) {
        this.hollowModel = hollowModel;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
