/*
 * Welcome screen of the circle feature, hosted by CircleMainActivity, where the user creates a
 * circle, joins one by phone number or scanned invitation link, opens their circle list or joins
 * the demo circle. Every click goes through onClick. Steps that open another screen use
 * startActivityForResult, and onActivityResult maps each request code to a follow-up, usually
 * asking the host activity to refresh its state. Circle data comes from the CircleManager
 * singleton, which this fragment reads and, for the demo circle, also writes to. The loading
 * dialog is created in onCreateView, shown around each network call and dismissed on every
 * callback path.
 */
package com.selnoto.android.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import okhttp3.Call;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CircleWelcomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult or LoginActivity.startForResult;
     * onActivityResult switches on them, so each value must stay distinct.
     */
    private static final int REQ_CODE_CREATE = 0;
    private static final int REQ_CODE_JOIN = 1;
    private static final int REQ_CODE_SCAN = 2;
    private static final int REQ_CODE_JOIN_DEMO = 3;

    private EditText phoneInput;
    private TextView myCirclesView;
    private TextView demoView;
    private ImageView aboutIcon;

    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_circle_welcome, container, false);
        // The dialog is created before initViews so that it exists before any click can start a
        // request.
        createLoadingDialog();
        initViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen: it first applies the cached circle list so the
        // entry is right at once, then asks CircleManager to fetch again and reapplies visibility
        // when that succeeds.
        updateCircleListVisibility();
        registerCircleChangeListener();
    }

    /**
     * Requests a fresh circle list from CircleManager; the success callback updates the list
     * entry, and a failure leaves the view as the cached data set it.
     */
    private void registerCircleChangeListener() {
        CircleManager.getInstance().fetchCircles(new CircleManager.CircleCallback() {
            @Override
            public void onSuccess() {
                updateCircleListVisibility();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_main_back:
                getSafeActivity().finish();
                break;
            case R.id.circle_welcome_create:
                // Creating needs a logged-in user who is not already the creator of a circle:
                // getCirclesByRole with only the creator role returns the circles the user
                // created, and any result blocks a second one with a toast. A logged-out user is
                // sent to login without a request code, so they must tap again after logging in.
                if (DalneLixApplicationLike.isLogin()) {
                    if (CircleManager.getInstance().getCirclesByRole(new MiniCircleMember.Role[]{MiniCircleMember.Role.creator}).size() > 0) {
                        CustomToast.makeText(getSafeActivity(), "你已经创建过婚礼圈，一个用户只能创建一个婚礼圈", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getSafeActivity(), CircleCreateFirstActivity.class);
                        startActivityForResult(intent, REQ_CODE_CREATE);
                    }
                } else {
                    LoginActivity.start(getSafeActivity(), null);
                }
                break;
            case R.id.circle_welcome_list:
                startActivity(new Intent(getSafeActivity(), CircleListActivity.class));
                break;
            case R.id.circle_welcome_join:
                // Only emptiness is checked here; the phone number format is checked in
                // joinByPhone.
                if (phoneInput.getText().length() == 0) {
                    CustomToast.makeText(getSafeActivity(), "婚礼ID不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    joinByPhone(phoneInput.getText().toString());
                }
                break;
            case R.id.circle_welcome_demo:
                joinDemoCircle();
                break;
            case R.id.circle_welcome_create_about:
                startActivity(new Intent(getSafeActivity(), CircleAboutActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful create or join makes the host refresh; the cast assumes the hosting
            // activity is CircleMainActivity and fails for any other host.
            case REQ_CODE_CREATE:
                if (resultCode == Activity.RESULT_OK) {
                    ((CircleMainActivity) getSafeActivity()).refreshState();
                }
                break;
            case REQ_CODE_JOIN:
                if (resultCode == Activity.RESULT_OK) {
                    ((CircleMainActivity) getSafeActivity()).refreshState();
                }
                break;
            // Returning OK from the login started by joinDemoCircle retries the demo join, now
            // that the user is logged in.
            case REQ_CODE_JOIN_DEMO:
                if (resultCode == Activity.RESULT_OK) {
                    joinDemoCircle();
                }
                break;
            case REQ_CODE_SCAN:
                if (resultCode == Activity.RESULT_OK) {
                    // The scan result carries the scanned URL in the "text" extra, which
                    // joinByScanUrl then checks and parses.
                    String url = data.getStringExtra("text");
                    joinByScanUrl(url);
                }
                break;
        }
    }

    private void createLoadingDialog() {
        loadingDialog = new LoadingDialog(getSafeActivity());
    }

    private void initViews(View root) {
        phoneInput = (EditText) root.findViewById(R.id.circle_welcome_phone);

        myCirclesView = (TextView) root.findViewById(R.id.circle_welcome_list);
        demoView = (TextView) root.findViewById(R.id.circle_welcome_demo);
        // setFlags replaces every paint flag, which also clears anti-aliasing, so it is switched
        // back on in the next line to keep the underlined text smooth.
        demoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        demoView.getPaint().setAntiAlias(true);

        aboutIcon = ((ImageView) root.findViewById(R.id.circle_welcome_create_about));
        ColorTransitionDrawable td = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.question_white), getResources().getColor(R.color.text_black));
        aboutIcon.setImageDrawable(td);
    }

    private void updateCircleListVisibility() {
        // The list entry is INVISIBLE rather than GONE when the user is logged out or has no
        // circles (null or empty list), so the layout keeps its space either way.
        if (!DalneLixApplicationLike.isLogin()) {
            myCirclesView.setVisibility(View.INVISIBLE);
            return;
        }
        List<MiniCircle> list = CircleManager.getInstance().getCircles();
        if (list == null || list.size() <= 0) {
            myCirclesView.setVisibility(View.INVISIBLE);
        } else {
            myCirclesView.setVisibility(View.VISIBLE);
        }
    }

    private void joinByPhone(String phone) {
        // Accepts exactly eleven digits starting with 1: a 1 followed by ten digits matches, while
        // ten digits in total, or eleven digits starting with 2, fail and show a toast.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(phone);
        if (m.find()) {
            Intent intent = new Intent(getSafeActivity(), CircleJoinActivity.class);
            intent.putExtra("key", phone);
            // The join screen gets the number as the "key" extra; its OK result comes back under
            // REQ_CODE_JOIN.
            startActivityForResult(intent, REQ_CODE_JOIN);
        } else {
            CustomToast.makeText(getSafeActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
    }

    private void joinByScanUrl(String url) {
        // Only URLs that start with ServerConfig.invitationSayAboutUrl are accepted; any other
        // prefix shows a toast, and a matching URL with no sn parameter does nothing.
        if (url.startsWith(ServerConfig.invitationSayAboutUrl)) {
            // Takes the first sn parameter and keeps the digits after its "=": for
            // "...?a=1&sn=42&b=2" the match is "&sn=42" and the id is "42".
            Pattern p = Pattern.compile("[?&]sn=\\d+");
            Matcher m = p.matcher(url);
            if (m.find()) {
                String snStr = m.group();
                int pos = snStr.lastIndexOf("=");
                String invitationSayId = snStr.substring(pos + 1);
                loadingDialog.show();
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "invitationSay");
                params.put("invitationSayId", invitationSayId);
                // Looks up the circle by invitation id; a null result shows a not-found toast,
                // otherwise the circle object goes to the join screen as the "circle" extra.
                HttpClient.getInstance().executeWithCallback(ApiUrls.circleUrl, params, new JsonCallback<MiniCircle>(MiniCircle.class) {
                    @Override
                    public void onSuccess(MiniCircle circle) {
                        if (circle == null) {
                            CustomToast.makeText(getSafeActivity(), "未找到对应婚礼圈，请检查婚礼ID是否正确", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(getSafeActivity(), CircleJoinActivity.class);
                            intent.putExtra("circle", circle);
                            startActivityForResult(intent, REQ_CODE_JOIN);
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call call, Exception ex) {
                        loadingDialog.dismiss();
                    }
                });
            }
        } else {
            CustomToast.makeText(getSafeActivity(), "扫错码了~", Toast.LENGTH_SHORT).show();
        }
    }

    // Looks up the demo circle and joins it as a ghost member
    private void joinDemoCircle() {
        // Logged-out users go to login with REQ_CODE_JOIN_DEMO, so that onActivityResult calls
        // this method again after a successful login.
        if (!DalneLixApplicationLike.isLogin()) {
            LoginActivity.startForResult(getSafeActivity(), null, REQ_CODE_JOIN_DEMO);
            return;
        }

        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "key");
        // The demo circle is fetched by this fixed circle key.
        params.put("circleKey", "29999999999");
        HttpClient.getInstance().executeWithCallback(ApiUrls.circleUrl, params, new JsonCallback<MiniCircle>(MiniCircle.class) {
            @Override
            public void onSuccess(final MiniCircle circle) {
                if (circle != null) {
                    // The membership sent to the server uses the current user's id as cid, the
                    // demo circle's id and the ghost role; reading DalneLixApplicationLike.user
                    // here follows the login check at the top.
                    MiniCircleMember member = new MiniCircleMember();
                    member.setCid(DalneLixApplicationLike.user.getId());
                    member.setCircleId(circle.getId());
                    member.setIdentity("幽灵");
                    member.setRole(MiniCircleMember.Role.ghost);
                    HttpClient.getInstance().post(ApiUrls.circleUrl, member, null, new JsonCallback<MiniCircleMember>(MiniCircleMember.class) {
                        @Override
                        public void onSuccess(MiniCircleMember member) {
                            if (member != null) {
                                // The role stored locally is the one the server returns, not the
                                // one sent; the host then refreshes so the joined circle is shown.
                                CircleManager.getInstance().putCircle(circle, member.getRole());
                                ((CircleMainActivity) getSafeActivity()).refreshState();
                            }
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Call call, Exception ex) {
                            loadingDialog.dismiss();
                        }
                    });
                } else {
                    // A null demo circle ends the flow with only the dialog dismissed and no
                    // message.
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call call, Exception ex) {
                loadingDialog.dismiss();
            }
        });
    }
}
