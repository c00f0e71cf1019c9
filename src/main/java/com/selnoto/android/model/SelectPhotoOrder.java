/*
 * Serializable photo-selection order data: the order id, the shoot category and a status that says
 * whether selection can start.
 */
package com.selnoto.android.model;

import java.io.Serializable;

public class SelectPhotoOrder implements Serializable {

    public int followOrderId;

    public String shootCategory;

    public Status status;

    /**
     * This is an exact, case-sensitive match against one category literal. A null shootCategory
     * gives false rather than throwing, because equals is called on the literal.
     */
    public boolean isPlanning() {
        return "策划摄影".equals(shootCategory);
    }

    public enum Status {
        canSelectPhoto,         // 可以选片
        notPayResidual,         // 未支付尾款
        paidButServerNotFinish  // 已支付尾款但后台未处理
    }
}
