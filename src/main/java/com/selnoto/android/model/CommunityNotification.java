/*
 * Serializable notification record with its creator, text and creation time. It has no conversion
 * methods.
 */
package com.selnoto.android.model;

import java.io.Serializable;
import java.util.Date;

public class CommunityNotification implements Serializable {
    private static final long serialVersionUID = -7302062551907981145L;

    public String id;
    public CommunityUser creator;
    public String content;
    public Date create_time;
}
