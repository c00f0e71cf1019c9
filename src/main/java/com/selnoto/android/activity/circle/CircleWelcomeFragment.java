/*
 * Drives the wedding-circle welcome screen, where a user can browse their circles, create one,
 * join one by phone number or scanned invitation, or enter a demo circle. Clicks are routed
 * through onClick. Create and join screens are started for a result, and onActivityResult asks the
 * host CircleMainActivity to refresh its state when they return RESULT_OK. The two network flows,
 * joinByInvitation and joinDemoCircle, share one LoadingDialog: it is shown before the request and
 * dismissed in each callback path. The circle-list link is shown only while the user is logged in
 * and CircleManager holds at least one circle, and this is rechecked on resume and whenever the
 * circle list changes.
 */
package com.selnoto.android.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.TintedDrawable;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.AppConfig;
import com.selnoto.android.common.CircleManager;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 婚礼圈引导页.
 */
public class CircleWelcomeFragment extends BaseFragment implements OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so they must
     * stay distinct.
     */
    private static final int REQUEST_CREATE = 0;
    private static final int REQUEST_JOIN = 1;
    private static final int REQUEST_SCAN = 2;
    private static final int REQUEST_LOGIN = 3;

    /**
     * Created once in onCreateView and shared by both network flows, so every callback path must
     * dismiss it.
     */
    private LoadingDialog loadingDialog;
    private EditText phoneInput;
    private TextView circleListText;
    private TextView demoText;
    private ImageView createAboutImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_circle_welcome, container, false);
        createLoadingDialog();
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshListVisibility();
        // A listener is added on each resume, so list visibility also follows list changes that
        // CircleManager reports between resumes.
        registerCircleListener();
    }

    private void registerCircleListener() {
        CircleManager.getInstance().addListener(new CircleManager.CircleChangeListener() {
            @Override
            public void onCircleListChanged() {
                refreshListVisibility();
            }

            @Override
            public void onCurrentCircleChanged() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_main_back:
                getSafeActivity().finish();
                break;
            case R.id.circle_welcome_list:
                startActivity(new Intent(getSafeActivity(), CircleListActivity.class));
                break;
            case R.id.circle_welcome_demo:
                joinDemoCircle();
                break;
            case R.id.circle_welcome_create_about:
                startActivity(new Intent(getSafeActivity(), CircleAboutActivity.class));
                break;
            case R.id.circle_welcome_create:
                // Creating requires login. A user who already holds a circle with the creator role
                // is stopped here with a toast, since only one created circle per user is allowed.
                // Logged-out users go to login without a result, so they must tap create again
                // afterwards.
                if (DalneLixApplicationLike.isLogin()) {
                    if (!CircleManager.getInstance().getCirclesByRole(MiniCircleMember.Role.creator).isEmpty()) {
                        ToastUtil.makeText(getSafeActivity(), "你已经创建过婚礼圈，一个用户只能创建一个婚礼圈", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivityForResult(new Intent(getSafeActivity(), CircleCreateFirstActivity.class), REQUEST_CREATE);
                } else {
                    LoginActivity.start(getSafeActivity(), null);
                }
                break;
            case R.id.circle_welcome_join:
                // An empty field is rejected here, and any non-empty text goes on to joinByPhone
                // for its format check.
                if (phoneInput.getText().length() == 0) {
                    ToastUtil.makeText(getSafeActivity(), "婚礼ID不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    joinByPhone(phoneInput.getText().toString());
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both the create and join results refresh the host, which must be a
            // CircleMainActivity or the cast throws ClassCastException.
            case REQUEST_CREATE:
                if (resultCode == Activity.RESULT_OK) {
                    ((CircleMainActivity) getSafeActivity()).refreshState();
                }
                break;
            case REQUEST_JOIN:
                if (resultCode == Activity.RESULT_OK) {
                    ((CircleMainActivity) getSafeActivity()).refreshState();
                }
                break;
            case REQUEST_SCAN:
                if (resultCode == Activity.RESULT_OK) {
                    // The scan result carries the decoded text under the "text" extra.
                    joinByInvitation(data.getStringExtra("text"));
                }
                break;
            case REQUEST_LOGIN:
                // A successful login started by joinDemoCircle retries the demo join, now that
                // isLogin holds.
                if (resultCode == Activity.RESULT_OK) {
                    joinDemoCircle();
                }
            default:
                break;
        }
    }

    private void createLoadingDialog() {
        loadingDialog = new LoadingDialog(getSafeActivity());
    }

    private void bindViews(View root) {
        phoneInput = (EditText) root.findViewById(R.id.circle_welcome_phone);
        circleListText = (TextView) root.findViewById(R.id.circle_welcome_list);
        demoText = (TextView) root.findViewById(R.id.circle_welcome_demo);
        // setFlags replaces all paint flags and drops anti-aliasing, so anti-aliasing is switched
        // back on in the next line.
        demoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        demoText.getPaint().setAntiAlias(true);
        createAboutImage = (ImageView) root.findViewById(R.id.circle_welcome_create_about);
        TintedDrawable questionIcon = new TintedDrawable(getResources().getDrawable(R.drawable.question_white), getResources().getColor(R.color.text_black));
        createAboutImage.setImageDrawable(questionIcon);
    }

    private void refreshListVisibility() {
        if (!DalneLixApplicationLike.isLogin()) {
            // INVISIBLE rather than GONE keeps the link's space in the layout, so surrounding
            // views do not shift when it appears.
            circleListText.setVisibility(View.INVISIBLE);
        } else {
            List<MiniCircle> circleList = CircleManager.getInstance().getCircles();
            // A null list and an empty list both count as having no circles.
            if (circleList == null || circleList.size() <= 0) {
                circleListText.setVisibility(View.INVISIBLE);
            } else {
                circleListText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void joinByPhone(String phone) {
        // Accepts exactly 11 digits starting with 1. "13812345678" passes, while "1381234567" (10
        // digits) and "23812345678" fail. The anchors make find() act like a full match.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        if (pattern.matcher(phone).find()) {
            Intent intent = new Intent(getSafeActivity(), CircleJoinActivity.class);
            // The phone number is handed to CircleJoinActivity under "key", and the lookup happens
            // there.
            intent.putExtra("key", phone);
            startActivityForResult(intent, REQUEST_JOIN);
        } else {
            ToastUtil.makeText(getSafeActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
    }

    private void joinByInvitation(String content) {
        // Content that does not start with the invitation URL prefix is rejected with a toast.
        if (content.startsWith(AppConfig.INVITATION_URL_PREFIX)) {
            // Extracts the sn query parameter. For "...?a=1&sn=42" the match is "&sn=42", and the
            // text after the last "=" gives "42". If no sn with digits is present, nothing
            // happens: no request, no dialog and no toast.
            Pattern pattern = Pattern.compile("[?&]sn=\\d+");
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                String group = matcher.group();
                final String invitationSayId = group.substring(group.lastIndexOf("=") + 1);
                loadingDialog.show();
                RequestParams params = new RequestParams();
                params.add("type", "invitationSay");
                params.add("invitationSayId", invitationSayId);
                ApiClient.get("/circle", params, new ApiCallback<MiniCircle>(MiniCircle.class) {
                    @Override
                    public void onSuccess(MiniCircle matchedCircle) {
                        // A successful call with a null body means no circle matched the
                        // invitation.
                        if (matchedCircle == null) {
                            ToastUtil.makeText(getSafeActivity(), "未找到对应婚礼圈，请检查婚礼ID是否正确", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(getSafeActivity(), CircleJoinActivity.class);
                            intent.putExtra("circle", matchedCircle);
                            startActivityForResult(intent, REQUEST_JOIN);
                        }
                        // Dismissed after either branch, so the dialog also closes on a null
                        // result.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                    }
                });
            }
        } else {
            ToastUtil.makeText(getSafeActivity(), "扫错码了~", Toast.LENGTH_SHORT).show();
        }
    }

    private void joinDemoCircle() {
        // Login is started for a result with REQUEST_LOGIN, so onActivityResult reruns this method
        // once login succeeds.
        if (!DalneLixApplicationLike.isLogin()) {
            LoginActivity.startForResult(getSafeActivity(), null, REQUEST_LOGIN);
            return;
        }
        loadingDialog.show();
        RequestParams params = new RequestParams();
        // Looks the demo circle up by a fixed circle key rather than by invitation.
        params.add("type", "key");
        params.add("circleKey", "29999999999");
        ApiClient.get("/circle", params, new ApiCallback<MiniCircle>(MiniCircle.class) {
            @Override
            public void onSuccess(final MiniCircle demoCircle) {
                if (demoCircle != null) {
                    // The user is added to the demo circle by a PUT to /circleMember, with the
                    // logged-in user's id and the ghost role.
                    MiniCircleMember member = new MiniCircleMember();
                    member.setCid(DalneLixApplicationLike.user.getId());
                    member.setCircleId(demoCircle.getId());
                    member.setIdentity("幽灵");
                    member.setRole(MiniCircleMember.Role.ghost);
                    ApiClient.put("/circleMember", member, null, new ApiCallback<MiniCircleMember>(MiniCircleMember.class) {
                        @Override
                        public void onSuccess(MiniCircleMember member) {
                            if (member != null) {
                                // The role from the member the server returns, not the one sent,
                                // becomes the current role. A null member leaves state unchanged
                                // but still dismisses the dialog.
                                CircleManager.getInstance().setCurrentCircle(demoCircle, member.getRole());
                                ((CircleMainActivity) getSafeActivity()).refreshState();
                            }
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure() {
                            loadingDialog.dismiss();
                        }
                    });
                } else {
                    // A null demo circle calls this callback's own onFailure, so the dialog is
                    // dismissed the same way as on a network failure.
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
    }

}
