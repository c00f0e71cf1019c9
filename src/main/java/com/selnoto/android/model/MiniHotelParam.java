/*
 * Hotel search parameters: a MiniHotel template, sorting by priority ascending by default, the
 * page starting at 1, and a fixed ten rows per page.
 */
package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniHotel;

import java.io.Serializable;

public class MiniHotelParam implements Serializable {

    private static final long serialVersionUID = 7649653246537775712L;

    public MiniHotel miniHotelParam = new MiniHotel();

    public String sortParam = "priority";
    public String orderParam = "asc";

    public int pageParam = 1;
    public final int searchPageRows = 10;

}
