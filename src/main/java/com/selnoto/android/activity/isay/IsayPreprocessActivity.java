/*
 * Turns a scanned QR code into the next screen. It first shows only the toolbar and a spinner,
 * pulls the "sn" parameter from the code text and asks the license endpoint about it. A used
 * license opens the edit screen when the logged-in user owns it, and the play screen otherwise. An
 * unused license opens the record screen, through login first if nobody is logged in. The activity
 * finishes after routing, after a failed request, or when the user dismisses the dialog shown for
 * an unknown code. The "qrCode" extra must be present, as start supplies it.
 */
package com.selnoto.android.activity.isay;

import com.selnoto.android.ui.isay.IsayEditActivity;
import com.selnoto.android.ui.isay.IsayPlayActivity;
import com.selnoto.android.ui.isay.IsayRecordActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.dalnelix.lib.util.Toaster;
import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.util.AppClient;
import com.selnoto.common.mini.domain.MiniLicense;

import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 喜帖说预处理页面
 *
 */
public class IsayPreprocessActivity extends ToolbarBaseActivity {

    /**
     * Entry point; the caller passes the raw scanned text as the "qrCode" extra.
     */
    public static void start(Context context, String qrCode) {
        Intent intent = new Intent(context, IsayPreprocessActivity.class);
        intent.putExtra("qrCode", qrCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing null builds only the toolbar frame, which gives showProgress a root to attach
        // its spinner to.
        setContentView(null);
        showProgress();

        setTitle("喜帖说");

        String qrCode = getIntent().getStringExtra("qrCode");

        // Without a '?', indexOf returns -1, so index + 1 is 0 and the whole text is parsed as the
        // query. For example, "code?sn=AB12&t=1" yields "sn=AB12&t=1".
        int index = qrCode.indexOf("?");

        Map<String, String> map = parseParams(qrCode.substring(index + 1, qrCode.length()));

        RequestParams params = new RequestParams();
        params.put("type", "sn");
        params.put("sn", map.get("sn"));
        AppClient.get(AppConfig.INVITATIONSAY_URL + "/license", params, new ObjectHttpResponseHandler<MiniLicense>(MiniLicense.class) {
            @Override
            public void onFailure() {
                Toaster.makeText(IsayPreprocessActivity.this, "二维码解析失败!", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(MiniLicense response) {
                // A null body means the server knows no license for this sn.
                if (response != null) {
                    Intent intent;
                    if (response.isUsed()) {
                        // isLogin is checked first, so the user field is read only when someone is
                        // logged in. Ownership means the user id equals the license's cid.
                        if (DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getId() == response.getCid()) {
                            intent = new Intent(IsayPreprocessActivity.this, IsayEditActivity.class);
                            intent.putExtra("licenseId", response.getId());
                            startActivity(intent);
                        } else {
                            intent = new Intent(IsayPreprocessActivity.this, IsayPlayActivity.class);
                            intent.putExtra("licenseId", response.getId());
                            startActivity(intent);
                        }
                    } else {
                        intent = new Intent(IsayPreprocessActivity.this, IsayRecordActivity.class);
                        intent.putExtra("licenseId", response.getId());
                        if (DalneLixApplicationLike.isLogin()) {
                            startActivity(intent);
                        } else {
                            // The record intent is handed to the login screen instead of being
                            // started here.
                            LoginActivity.startWithIntent(IsayPreprocessActivity.this, null, intent);
                        }
                    }
                    // Finished in every routing branch, so back does not return to this spinner
                    // screen.
                    finish();
                } else {
                    new AlertDialog.Builder(IsayPreprocessActivity.this, R.style.AlertDialog)
                            .setTitle("无法识别二维码")
                            .setMessage("该二维码不是喜帖说专用二维码，如果是喜帖说二维码质量问题请联系示例客服4000-000-000")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Closes the screen after the dialog, because nothing else can
                                    // be done with an unknown code.
                                    finish();
                                }
                            }).create().show();
                }
            }
        });

    }

    /**
     * Splits on '&' and then on '='. Pairs without a value, such as "a" or "a=", are skipped. Only
     * the text between the first and second '=' is kept, so "sn=a=b" gives sn to "a". A repeated
     * key keeps its last value, and nothing is URL-decoded.
     */
    private Map<String, String> parseParams(String param) {
        Map<String, String> map = new HashMap<String, String>();
        String[] pairs = param.split("&");
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i].split("=");
            // 跳过没有值的参数
            if (pair.length > 1) {
                map.put(pair[0], pair[1]);
            }
        }
        return map;
    }
}
