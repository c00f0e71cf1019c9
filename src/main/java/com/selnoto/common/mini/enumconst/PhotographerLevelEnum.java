package com.selnoto.common.mini.enumconst;

public enum PhotographerLevelEnum {
    Licentiate("资深级"),
    Associate("总监级"),
    Fellow("创作级"),
    Master("大师级");

    private String name;

    PhotographerLevelEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static String getName(String level) {
        return valueOf(level).getName();
    }
}
