// Stand-in for the Alibaba Baichuan trade SDK: the referral (Taoke) parameters of a trade.
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {
    public String pid;
}
