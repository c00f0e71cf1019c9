package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniServiceTheme implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
