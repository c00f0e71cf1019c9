package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniCity;

import java.util.ArrayList;
import java.util.List;

public class CityGroup {

    private int index;
    private String title;
    private List<MiniCity> cities = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MiniCity> getCities() {
        return cities;
    }

    public void setCities(List<MiniCity> cities) {
        this.cities = cities;
    }

}
