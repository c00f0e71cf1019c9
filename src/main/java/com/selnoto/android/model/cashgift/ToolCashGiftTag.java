package com.selnoto.android.model.cashgift;

import io.realm.RealmObject;

public class ToolCashGiftTag extends RealmObject {

    private int customerGroupId;
    private int id;
    private String name;

    public int getCustomerGroupId() {
        return customerGroupId;
    }

    public void setCustomerGroupId(int customerGroupId) {
        this.customerGroupId = customerGroupId;
    }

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

}
