package com.selnoto.android.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class Contact implements Serializable {
    public String name;
    public String mobile;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
