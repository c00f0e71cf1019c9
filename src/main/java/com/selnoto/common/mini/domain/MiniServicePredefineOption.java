package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniServicePredefineOption implements Serializable {

    private int id;
    private String name;
    private String url;
    private MiniMallService.ServiceCategory serviceCategory;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MiniMallService.ServiceCategory getServiceCategory() {
        return serviceCategory;
    }

    public void setServiceCategory(MiniMallService.ServiceCategory serviceCategory) {
        this.serviceCategory = serviceCategory;
    }

    /** The name, as the filter's summary joins the chosen colours. */
    @Override
    public String toString() {
        return name;
    }

}
