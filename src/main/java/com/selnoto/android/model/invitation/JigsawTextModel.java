package com.selnoto.android.model.invitation;

import android.graphics.Bitmap;
import android.widget.TextView;

public class JigsawTextModel implements Comparable<JigsawTextModel> {

    private boolean specialFont;
    private int blockWidth;
    private int blockHeight;
    private TextView textView;
    private boolean change;
    private int id;
    private int sequence;
    private Bitmap specialFontBitmap;
    private int textLimit;
    private boolean isWeddingInfo;

    public boolean isSpecialFont() {
        return specialFont;
    }

    public void setSpecialFont(boolean specialFont) {
        this.specialFont = specialFont;
    }

    public int getBlockWidth() {
        return blockWidth;
    }

    public void setBlockWidth(int blockWidth) {
        this.blockWidth = blockWidth;
    }

    public int getBlockHeight() {
        return blockHeight;
    }

    public void setBlockHeight(int blockHeight) {
        this.blockHeight = blockHeight;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public Bitmap getSpecialFontBitmap() {
        return specialFontBitmap;
    }

    public void setSpecialFontBitmap(Bitmap specialFontBitmap) {
        this.specialFontBitmap = specialFontBitmap;
    }

    public int getTextLimit() {
        return textLimit;
    }

    public void setTextLimit(int textLimit) {
        this.textLimit = textLimit;
    }

    public boolean isWeddingInfo() {
        return isWeddingInfo;
    }

    public void setIsWeddingInfo(boolean isWeddingInfo) {
        this.isWeddingInfo = isWeddingInfo;
    }

    @Override
    public int compareTo(JigsawTextModel another) {
        return sequence - another.sequence;
    }

}
