package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoWeddingItem implements Serializable {

    public static enum WeddingItemType {
        series, album, normal
    }

    private String weddingItemImgFileName;
    private String name;
    private String size;
    private int price;
    private int minPrice;
    private int maxPrice;
    private List<MiniPhotoWeddingItemSize> photoWeddingItemSizes;
    private List<MiniPhotoWeddingItemPattern> photoWeddingItemPatterns;
    private String typeName;
    private int containCount;
    private int minContainCount;
    private int maxContainCount;
    private WeddingItemType type;
    private int id;
    private int minMarketPrice;
    private int maxMarketPrice;
    private String material;
    private String style;
    private String detailImgFileName;
    private List<MiniPhotoWeddingItem> seriesPhotoWeddingItems;
    private List<MiniImage> coverImages;
    private boolean afterFineFixSelect;
    private boolean canPreview;
    private String previewName;

    public String getWeddingItemImgFileName() {
        return weddingItemImgFileName;
    }

    public void setWeddingItemImgFileName(String weddingItemImgFileName) {
        this.weddingItemImgFileName = weddingItemImgFileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public List<MiniPhotoWeddingItemSize> getPhotoWeddingItemSizes() {
        return photoWeddingItemSizes;
    }

    public void setPhotoWeddingItemSizes(List<MiniPhotoWeddingItemSize> photoWeddingItemSizes) {
        this.photoWeddingItemSizes = photoWeddingItemSizes;
    }

    public List<MiniPhotoWeddingItemPattern> getPhotoWeddingItemPatterns() {
        return photoWeddingItemPatterns;
    }

    public void setPhotoWeddingItemPatterns(List<MiniPhotoWeddingItemPattern> photoWeddingItemPatterns) {
        this.photoWeddingItemPatterns = photoWeddingItemPatterns;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getContainCount() {
        return containCount;
    }

    public void setContainCount(int containCount) {
        this.containCount = containCount;
    }

    public int getMinContainCount() {
        return minContainCount;
    }

    public void setMinContainCount(int minContainCount) {
        this.minContainCount = minContainCount;
    }

    public int getMaxContainCount() {
        return maxContainCount;
    }

    public void setMaxContainCount(int maxContainCount) {
        this.maxContainCount = maxContainCount;
    }

    public WeddingItemType getType() {
        return type;
    }

    public void setType(WeddingItemType type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMinMarketPrice() {
        return minMarketPrice;
    }

    public void setMinMarketPrice(int minMarketPrice) {
        this.minMarketPrice = minMarketPrice;
    }

    public int getMaxMarketPrice() {
        return maxMarketPrice;
    }

    public void setMaxMarketPrice(int maxMarketPrice) {
        this.maxMarketPrice = maxMarketPrice;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getDetailImgFileName() {
        return detailImgFileName;
    }

    public void setDetailImgFileName(String detailImgFileName) {
        this.detailImgFileName = detailImgFileName;
    }

    public List<MiniPhotoWeddingItem> getSeriesPhotoWeddingItems() {
        return seriesPhotoWeddingItems;
    }

    public void setSeriesPhotoWeddingItems(List<MiniPhotoWeddingItem> seriesPhotoWeddingItems) {
        this.seriesPhotoWeddingItems = seriesPhotoWeddingItems;
    }

    public List<MiniImage> getCoverImages() {
        return coverImages;
    }

    public void setCoverImages(List<MiniImage> coverImages) {
        this.coverImages = coverImages;
    }

    public boolean isAfterFineFixSelect() {
        return afterFineFixSelect;
    }

    public void setAfterFineFixSelect(boolean afterFineFixSelect) {
        this.afterFineFixSelect = afterFineFixSelect;
    }

    public boolean isCanPreview() {
        return canPreview;
    }

    public void setCanPreview(boolean canPreview) {
        this.canPreview = canPreview;
    }

    public String getPreviewName() {
        return previewName;
    }

    public void setPreviewName(String previewName) {
        this.previewName = previewName;
    }

}
