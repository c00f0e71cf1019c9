/*
 * Abstract list adapter base that holds a refresh permission flag, true by default and changed via
 * setAllowRefresh, plus an initially empty integer list for subclasses.
 */
package com.selnoto.android.component;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ControlLoadAdapter extends BaseAdapter {

    protected boolean isAllowRefresh;
    protected List<Integer> mLoadList;

    public ControlLoadAdapter() {
        super();
        isAllowRefresh = true;
        mLoadList = new ArrayList<Integer>();
    }

    public void setAllowRefresh(boolean isAllowRefresh) {
        this.isAllowRefresh = isAllowRefresh;
    }

}
