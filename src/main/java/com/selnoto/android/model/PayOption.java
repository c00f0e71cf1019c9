/*
 * Serializable holder for one payment choice: a selection, a title, a description and an integer
 * price.
 */
package com.selnoto.android.model;

import java.io.Serializable;

public class PayOption implements Serializable {
    public String chose;            // 选择
    public String subject;          // 标题
    public String commodity;        // 描述
    public int price;               // 价格
}
