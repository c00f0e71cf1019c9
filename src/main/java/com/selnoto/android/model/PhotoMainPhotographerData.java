package com.selnoto.android.model;

import java.io.Serializable;
import java.util.List;

public class PhotoMainPhotographerData implements Serializable {

    public static class Data implements Serializable {

        private List<String> imageUrls;
        private int count;

        public List<String> getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    private Data licentiate;
    private Data associate;
    private Data fellow;

    public Data getLicentiate() {
        return licentiate;
    }

    public void setLicentiate(Data licentiate) {
        this.licentiate = licentiate;
    }

    public Data getAssociate() {
        return associate;
    }

    public void setAssociate(Data associate) {
        this.associate = associate;
    }

    public Data getFellow() {
        return fellow;
    }

    public void setFellow(Data fellow) {
        this.fellow = fellow;
    }

}
