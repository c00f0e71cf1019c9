package com.selnoto.android.model.invitation;

import android.graphics.Path;

import java.util.List;

public class JigsawHollowModel {

    private int hollowX;
    private int hollowY;
    private int width;
    private int height;
    private List<Path> pathList;
    private int rotate;

    public int getHollowX() {
        return hollowX;
    }

    public void setHollowX(int hollowX) {
        this.hollowX = hollowX;
    }

    public int getHollowY() {
        return hollowY;
    }

    public void setHollowY(int hollowY) {
        this.hollowY = hollowY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<Path> getPathList() {
        return pathList;
    }

    public void setPathList(List<Path> pathList) {
        this.pathList = pathList;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

}
