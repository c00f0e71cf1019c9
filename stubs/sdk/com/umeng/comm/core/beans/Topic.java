// Stand-in for the Umeng community SDK: a topic posts belong to.
package com.umeng.comm.core.beans;

import java.util.List;

public class Topic extends CommBean {
    public static final Creator<Topic> CREATOR = creator(Topic.class);

    public String id;
    public String name;
    public String icon;
    public String desc;
    public String customField;
    public long fansCount;
    public long feedCount;
    public List<ImageItem> imageItems;
    public boolean isFocused;
}
