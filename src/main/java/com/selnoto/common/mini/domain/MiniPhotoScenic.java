package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoScenic implements Serializable {

    private MiniPhotoRange photoRange;
    private List<MiniImage> images;
    private Integer id;
    private List<MiniPhotoImageCloudScenic> imageCloudScenics;
    private String name;
    private String coverImageFileName;
    private float recommendLevel;
    private String description;
    private List<MiniImage> elementImages;
    private String address;
    private Integer ticketPrice;

    public MiniPhotoRange getPhotoRange() {
        return photoRange;
    }

    public void setPhotoRange(MiniPhotoRange photoRange) {
        this.photoRange = photoRange;
    }

    public List<MiniImage> getImages() {
        return images;
    }

    public void setImages(List<MiniImage> images) {
        this.images = images;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<MiniPhotoImageCloudScenic> getImageCloudScenics() {
        return imageCloudScenics;
    }

    public void setImageCloudScenics(List<MiniPhotoImageCloudScenic> imageCloudScenics) {
        this.imageCloudScenics = imageCloudScenics;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverImageFileName() {
        return coverImageFileName;
    }

    public void setCoverImageFileName(String coverImageFileName) {
        this.coverImageFileName = coverImageFileName;
    }

    public float getRecommendLevel() {
        return recommendLevel;
    }

    public void setRecommendLevel(float recommendLevel) {
        this.recommendLevel = recommendLevel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<MiniImage> getElementImages() {
        return elementImages;
    }

    public void setElementImages(List<MiniImage> elementImages) {
        this.elementImages = elementImages;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(Integer ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

}
