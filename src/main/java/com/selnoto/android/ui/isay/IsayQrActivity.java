/*
 * Resolves a scanned QR code to an invitation-say license and sends the user to the right screen.
 * The "sn" value is taken from the code's query string by parseQuery and looked up on the server;
 * inside that asynchronous callback a used license opens the edit screen for its logged-in owner
 * and the play screen for anyone else, while an unused one opens the record screen, through login
 * if needed. The activity finishes after routing, or after the user confirms the unrecognised-code
 * dialog.
 */
package com.selnoto.android.ui.isay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.common.mini.domain.MiniLicense;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class IsayQrActivity extends ToolbarActivity {

    public static void start(Context context, String code) {
        Intent intent = new Intent(context, IsayQrActivity.class);
        intent.putExtra("qrCode", code);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(null);
        setTitle("喜帖说");

        String code = getIntent().getStringExtra("qrCode");
        // Keeps only the text after the first "?"; with no "?" the index is -1, so the whole
        // string is kept.
        code = code.substring(code.indexOf("?") + 1);
        Map<String, String> map = parseQuery(code);

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "sn");
        // A code without an "sn" parameter puts a null value in the request.
        params.put("sn", map.get("sn"));
        HttpClient.getInstance().get(ApiUrls.licenseUrl, params, new JsonCallback<MiniLicense>(MiniLicense.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.makeText(IsayQrActivity.this, "二维码解析失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(MiniLicense miniLicense) {
                if (miniLicense != null) {
                    if (miniLicense.isUsed()) {
                        // The owner check compares the logged-in user's id with the license's cid;
                        // a logged-out user always gets the play screen.
                        if (DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user
                                .getId() == miniLicense.getCid()) {
                            Intent intent = new Intent(IsayQrActivity.this, IsayEditActivity
                                    .class);
                            intent.putExtra("licenseId", miniLicense.getId());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(IsayQrActivity.this, IsayPlayActivity
                                    .class);
                            intent.putExtra("licenseId", miniLicense.getId());
                            startActivity(intent);
                        }
                    } else {
                        final Intent intent = new Intent(IsayQrActivity.this, IsayRecordActivity
                                .class);
                        intent.putExtra("licenseId", miniLicense.getId());
                        // A logged-out user goes through login first, with the record intent
                        // passed along.
                        if (DalneLixApplicationLike.isLogin()) {
                            startActivity(intent);
                        } else {
                            LoginActivity.startWithIntent(IsayQrActivity.this, null, intent);
                        }
                    }
                    // Runs after every routing branch, so the QR screen never stays on the back
                    // stack.
                    finish();
                } else {
                    // A null license means the code is not recognised; the activity finishes only
                    // when the dialog is confirmed.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(IsayQrActivity.this,
                            R.style.AlertDialog);
                    builder.setTitle("无法识别二维码").setMessage("该二维码不是喜帖说专用二维码，如果是喜帖说二维码质量问题请联系示例公司客服" +
                            "400-000-0000").setPositiveButton("确定", new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create().show();
                }
            }
        });
    }

    /**
     * Splits on "&" and then "=", keeping the first two parts; "sn=AB&flag&x=1=2" gives sn to AB
     * and x to 1, and drops flag.
     */
    private Map<String, String> parseQuery(String uri) {
        Map<String, String> map = new HashMap<>();
        String[] splits = uri.split("&");
        for (int i = 0; i < splits.length; i++) {
            String[] params = splits[i].split("=");
            // skip parameters without a value
            if (params.length > 1) {
                map.put(params[0], params[1]);
            }
        }
        return map;
    }
}
