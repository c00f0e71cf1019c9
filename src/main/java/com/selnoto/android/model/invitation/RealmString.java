package com.selnoto.android.model.invitation;

public class RealmString implements Cloneable {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public RealmString clone() throws CloneNotSupportedException {
        return (RealmString) super.clone();
    }

}
