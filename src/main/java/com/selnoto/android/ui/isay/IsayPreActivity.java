/*
 * Resolves a scanned QR code URL into an invitation-say license and routes the user from there.
 * onCreate extracts "sn" from the URL's query with parseQuery and posts it to the license
 * endpoint. The callback then opens the owner's detail screen, the web page, or the detail screen
 * for an unused license (through login if needed), and finishes. A null license shows a dialog
 * instead. A network failure shows a toast and finishes.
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
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.common.mini.domain.MiniLicense;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class IsayPreActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(null);
        showProgress();
        setTitle("喜帖说");
        final String url = getIntent().getStringExtra("qrCode");
        // Everything after the first "?" is parsed. With no "?", indexOf returns -1 and the whole
        // string is parsed. For example, "x?sn=12&t=1" yields sn=12 and t=1.
        Map<String, String> params = parseQuery(url.substring(url.indexOf("?") + 1));

        HashMap<String, String> params1 = new HashMap<>();
        params1.put("type", "sn");
        // The request is sent even without an sn, carrying only type=sn. A key with an empty value
        // such as "sn=" never reaches params, because split drops the trailing empty string and
        // leaves only one part.
        if (params.get("sn") != null) {
            params1.put("sn", params.get("sn"));
        }
        HttpClient.getInstance().post(ApiUrls.licenseUrl, params1, new JsonCallback<MiniLicense>(MiniLicense.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.makeText(IsayPreActivity.this, "二维码解析失败!", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(MiniLicense license) {
                // 判断是否为喜帖说二维码
                if (license != null) {
                    // A used license opens the detail screen only for a logged-in user whose id
                    // equals the license's cid. Everyone else gets the web page for its sn.
                    if (license.isUsed()) {
                        // 判断喜帖说归属
                        if (DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getId() == license.getCid()) {
                            IsayDetailActivity.startWithLicense(IsayPreActivity.this, license.getId(), license.getSn());
                        } else {
                            WebActivity.openWithTitle(IsayPreActivity.this,
                                    ServerConfig.invitationSayUrl + "/viewByLicense?source=app&sn=" + license.getSn(),
                                    "#auto_title#");
                        }
                    } else {
                        // 没有该喜帖说
                        Intent intent = new Intent(IsayPreActivity.this, IsayDetailActivity.class);
                        intent.putExtra("licenseId", license.getId());
                        intent.putExtra("sn", license.getSn());
                        // An unused license leads to IsayDetailActivity with the license id and
                        // sn. A user who is not logged in is sent to login first, and the prepared
                        // intent is passed along.
                        if (DalneLixApplicationLike.isLogin()) {
                            startActivity(intent);
                        } else {
                            LoginActivity.startWithIntent(IsayPreActivity.this, null, intent);
                        }
                    }
                    // Finishing right after starting the next screen keeps this screen out of the
                    // back stack on both license paths. In the dialog path, finishing waits for
                    // the button.
                    finish();

                } else {
                    new AlertDialog.Builder(IsayPreActivity.this, R.style.AlertDialog)
                            .setTitle("无法识别二维码")
                            .setMessage("该二维码不是喜帖说专用二维码，如果是喜帖说二维码质量问题请联系示例公司客服400-000-0000")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            }).create().show();
                }
            }
        });


    }

    /**
     * Splits "a=1&b=2" into {a=1, b=2}. A pair without "=" is skipped, a duplicate key keeps the last
     * value, and values are not URL-decoded.
     */
    private Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        String[] qs = query.split("&");
        for (int i = 0; i < qs.length; i++) {
            // split("=") also cuts at every later "=", so "k=a=b" stores only "a" for k.
            String[] kv = qs[i].split("=");
            if (kv.length > 1) {
                map.put(kv[0], kv[1]);
            }
        }
        return map;
    }


    /**
     * The url is stored as the "qrCode" extra, which onCreate parses.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, IsayPreActivity.class);
        intent.putExtra("qrCode", url);
        context.startActivity(intent);
    }


}
