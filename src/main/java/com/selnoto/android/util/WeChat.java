/*
 * Holds one process-wide WeChat API object, set by initialize and read by getApi, sendAuthRequest
 * and sendPayRequest, so initialize must run before any of them. Also builds the URL for trading
 * an authorization code for an access token.
 */
package com.selnoto.android.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChat {

    public static final String ENTRY_ACTION = "com.prireno.wx.entry";
    public static final String SHARE_ACTION = "com.prireno.wx.share";
    public static final String PAY_ENTRY_ACTION = "com.prireno.wx.pay.entry";
    /**
     * Null until initialize runs; calling it again replaces the shared instance.
     */
    private static IWXAPI api ;


    public static void initialize(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true) ;
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static IWXAPI getApi() {
        return api;
    }


    public static void sendAuthRequest(){
        SendAuth.Req req = new SendAuth.Req() ;
        // Requests the user-info scope for the login authorization.
        req.scope = "snsapi_userinfo" ;
        api.sendReq(req);
    }

    public static void sendPayRequest(PayReq request){
        api.sendReq(request);
    }


    /**
     * @param code 通过微信授权获取的code值
     * @return 获取微信令牌的地址
     */
    public static String getAccessTokenUrl(String code) {
        // The code is appended as given, so it must already be safe to place in a URL.
        return "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                + code + "&grant_type=authorization_code";
    }




}
