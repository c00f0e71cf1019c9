package com.selnoto.android.ui.tool.invitation.util;

public class PageTitles {

    public static String getTitle(String pageType) {
        switch (pageType) {
            case "cover":
                return "封面";
            case "information":
                return "婚礼信息";
            case "blessing":
                return "宾客祝福";
            default:
                return "";
        }
    }
}
