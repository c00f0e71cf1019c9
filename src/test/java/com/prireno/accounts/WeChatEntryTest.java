package com.prireno.accounts;

import android.content.Intent;
import android.os.Bundle;

import com.prireno.AppTest;
import com.prireno.R;
import com.prireno.wxapi.WXEntryActivity;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.login.RegisterFragment;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WeChatEntryTest extends AppTest {

    @Test
    public void aRefusedSignInComesBackToTheLoginScreen() {
        DalneLixApplicationLike.user = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.ll_login_by_we_chat).performClick();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        String content = "weixin://sendresp";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(reply)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x27000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000000, "com.tencent.mm"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        waitFor("the answer", entry::isFinishing);
        waitFor("the broadcast", () -> true);
        assertFalse(DalneLixApplicationLike.isLogin());
        assertFalse(login.isFinishing());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fl_root) instanceof RegisterFragment);
    }
}
