package com.selnoto.android.model.invitation;

public class InvitationPageBlock implements Cloneable {

    private String maskSvg;
    private String blockImgUrl;
    private String clickedAction;
    private int sequence;
    private String defaultText;
    private int width;
    private int height;
    private int x;
    private int y;
    private int rotate;
    private int fontSize;
    private String fontColor;
    private String fontAlign;
    private int limitTextCount;
    private String fontFamily;

    public String getMaskSvg() {
        return maskSvg;
    }

    public void setMaskSvg(String maskSvg) {
        this.maskSvg = maskSvg;
    }

    public String getBlockImgUrl() {
        return blockImgUrl;
    }

    public void setBlockImgUrl(String blockImgUrl) {
        this.blockImgUrl = blockImgUrl;
    }

    public String getClickedAction() {
        return clickedAction;
    }

    public void setClickedAction(String clickedAction) {
        this.clickedAction = clickedAction;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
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

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontAlign() {
        return fontAlign;
    }

    public void setFontAlign(String fontAlign) {
        this.fontAlign = fontAlign;
    }

    public int getLimitTextCount() {
        return limitTextCount;
    }

    public void setLimitTextCount(int limitTextCount) {
        this.limitTextCount = limitTextCount;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    @Override
    public InvitationPageBlock clone() throws CloneNotSupportedException {
        return (InvitationPageBlock) super.clone();
    }

}
