package com.selnoto.android.model;

public class PhotoScenicTraffics {

    private int price;
    private String title;
    private String content;
    private boolean chooseable;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isChooseable() {
        return chooseable;
    }

    public void setChooseable(boolean chooseable) {
        this.chooseable = chooseable;
    }

}
