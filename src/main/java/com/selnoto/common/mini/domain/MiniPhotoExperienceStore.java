package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.List;

public class MiniPhotoExperienceStore implements Serializable {

    private String address;
    private String name;
    private String latitude;
    private String longitude;
    private List<MiniImage> adImages;
    private String workTime;
    private List<MiniImage> images;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public List<MiniImage> getAdImages() {
        return adImages;
    }

    public void setAdImages(List<MiniImage> adImages) {
        this.adImages = adImages;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public List<MiniImage> getImages() {
        return images;
    }

    public void setImages(List<MiniImage> images) {
        this.images = images;
    }

}
