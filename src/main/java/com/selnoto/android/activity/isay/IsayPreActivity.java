/*
 * Resolves a scanned QR code string to an invitation license and routes the user onward. onCreate
 * takes the text after the first '?', parses it with parseParams and requests the license by its
 * sn value. The callback then starts the next screen and finishes this one, or shows a dialog for
 * an unrecognised code. A used license opens the detail screen for its owner and a web page for
 * anyone else. An unused license opens the detail screen directly when the user is logged in, and
 * goes through login otherwise.
 */
package com.selnoto.android.activity.isay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.util.ApiClient;
import com.selnoto.common.mini.domain.MiniLicense;

import java.util.HashMap;
import java.util.Map;

public class IsayPreActivity extends BaseActivity3 {

    /**
     * onCreate calls methods on the qrCode extra, so callers must pass a non-null string.
     */
    public static void start(Context context, String qr) {
        Intent intent = new Intent(context, IsayPreActivity.class);
        intent.putExtra("qrCode", qr);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null layout and the loading indicator stand in while the license request runs.
        setContentView(null);
        showLoadingPB();
        setTitle("喜帖说");
        String url = getIntent().getStringExtra("qrCode");
        // indexOf returns -1 when there is no '?', which makes the start index 0, so the whole
        // string is parsed; for "x?sn=7&t=1", params is "sn=7&t=1".
        String params = url.substring(url.indexOf("?") + 1);
        Map<String, String> paramMap = parseParams(params);

        RequestParams param = new RequestParams();
        param.put("type", "sn");
        // If the code has no sn pair, the map lookup returns null and that value is sent.
        param.put("sn", paramMap.get("sn"));

        ApiClient.get(AppConfig.INVITATION_SAY_URL + "/license", param, new ApiCallback<MiniLicense>(MiniLicense.class) {
            @Override
            public void onSuccess(MiniLicense result) {
                if (result != null) {
                    if (result.isUsed()) {
                        // Only the license's owner, a logged-in user whose id equals getCid, gets
                        // the detail screen; everyone else gets the web page for that sn.
                        if (DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getId() == result.getCid()) {
                            IsayDetailActivity.start(IsayPreActivity.this, result.getId(), result.getSn());
                        } else {
                            WebActivity.start(IsayPreActivity.this, AppConfig.INVITATION_SAY_URL + "/viewByLicense?source=app&sn=" + result.getSn(), "#auto_title#");
                        }
                    } else {
                        // Built before the login check so the same intent is either started here
                        // or handed to LoginActivity.startWithIntent.
                        Intent intent = new Intent(IsayPreActivity.this, IsayDetailActivity.class);
                        intent.putExtra("licenseId", result.getId());
                        intent.putExtra("sn", result.getSn());
                        if (DalneLixApplicationLike.isLogin()) {
                            IsayPreActivity.this.startActivity(intent);
                        } else {
                            LoginActivity.startWithIntent(IsayPreActivity.this, null, intent);
                        }
                    }
                    // Each non-null result finishes this screen after the next one has been
                    // started.
                    IsayPreActivity.this.finish();
                } else {
                    // Here the screen stays open behind the dialog and finishes only when its
                    // button is pressed.
                    new AlertDialog.Builder(IsayPreActivity.this, R.style.AlertDialog).setTitle("无法识别二维码").setMessage("该二维码不是喜帖说专用二维码，如果是喜帖说二维码质量问题请联系示例公司客服4000-000-000").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).create().show();
                }
            }

            @Override
            public void onFailure() {
                // The activity closes on failure, after a toast.
                ToastUtil.makeText(IsayPreActivity.this, "二维码解析失败!", Toast.LENGTH_SHORT).show();
                IsayPreActivity.this.finish();
            }
        });

    }

    /**
     * Splits "a=1&b=2" into {a:1, b:2}; a later duplicate key overwrites an earlier one. A pair
     * without '=' or with an empty value is skipped, and a value
     * containing '=' is cut at the second '='.
     */
    private Map<String, String> parseParams(String query) {
        Map<String, String> params = new HashMap<String, String>();
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            // An empty segment, such as the middle of "a=1&&b=2", splits to one element and fails
            // the length test.
            String[] pair = pairs[i].split("=");
            if (pair.length > 1) {
                params.put(pair[0], pair[1]);
            }
        }
        return params;
    }
}
