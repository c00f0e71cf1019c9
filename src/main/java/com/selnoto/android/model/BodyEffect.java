package com.selnoto.android.model;

public class BodyEffect extends SelectFineFixEffect {

    public String name;
    public String description;
    public String url;

    public BodyEffect(String name, String description, String url) {
        this.name = name;
        this.description = description;
        this.url = url;
    }
}
