/*
 * Holds an area's numeric id and name as public fields.
 */
package com.selnoto.android.model;

public class Area {
    public int areaId;
    public String areaName;
}
