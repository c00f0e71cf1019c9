/*
 * Bundles a clothing int, a scenic spot, a wedding package and a traffic way into one holder with
 * public fields and no logic.
 */
package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoScenic;
import com.selnoto.common.mini.domain.MiniPhotoWeddingPackage;

public class DefaultData {
    public int clothing;
    public MiniPhotoScenic photoScenic;
    public MiniPhotoWeddingPackage photoWeddingPackage;
    public MiniPhotoFollowOrder.TrafficWay trafficWay;

}
