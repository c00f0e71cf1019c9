// Stand-in for the Alibaba Baichuan trade SDK: the server's answer for an order confirmation page.
package com.alibaba.sdk.android.trade.model;

public class H5ConfirmPageUrlResp {
    public boolean success;
    public String confirmPageURL;
    public String errorCode;
    public String errorMsg;
}
