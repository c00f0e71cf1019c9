package com.prireno.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.util.WeChat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import okhttp3.Call;

/**
 * WeChat answers a sign-in here; the account it names (openid, unionid) goes to the screen that
 * asked, as the app's local com.prireno.wx.entry broadcast with "result" (0 on success) and
 * "response".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChat.getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChat.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            sendResult(resp.errCode, null);
            return;
        }
        HttpClient.getInstance().get(WeChat.getAccessTokenUrl(((SendAuth.Resp) resp).code), null, new JsonCallback<HashMap>(HashMap.class) {
            @Override
            public void onSuccess(HashMap result) {
                if (result == null || result.get("unionid") == null) {
                    sendResult(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
                } else {
                    sendResult(BaseResp.ErrCode.ERR_OK, result);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                sendResult(BaseResp.ErrCode.ERR_COMM, null);
            }
        });
    }

    private void sendResult(int result, HashMap response) {
        Intent intent = new Intent(WeChat.ENTRY_ACTION);
        intent.putExtra("result", result);
        intent.putExtra("response", response);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
