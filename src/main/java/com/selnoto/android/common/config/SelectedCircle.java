/*
 * Holds the selected circle id in a static field, where -1 means no selection; clearSelection
 * restores -1.
 */
package com.selnoto.android.common.config;

public class SelectedCircle {


    /**
     * 选中的circleId
     */
    public static int selectedCircleId=-1;

    public static String lastSelectedName;

    public static void setSelectedCircleId(int id){
        selectedCircleId=id;
    }

    public static void clearSelection(){
        selectedCircleId=-1;
    }
}
