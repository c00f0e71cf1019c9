/*
 * Lets the user pick a role for joining the wedding circle passed in the "circle" extra, then
 * submits the membership. On creation it first asks the server whether the groom and bride seats
 * are already taken, and it enables those two options only when they are free. Clicking an option
 * stores its label in identity and checks only that button. The ok button calls submit, which
 * posts a MiniCircleMember at once; if the signed-in user has no name yet, it first goes through
 * CircleJoinPersonalInfoActivity and submits again when that screen returns RESULT_OK. A
 * successful join registers the circle with CircleManager and finishes with RESULT_OK.
 */
package com.selnoto.android.activity.circle;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.manager.CircleManager;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.JsonResponseCallback;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

public class CircleJoinIdentityActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Request code for the nickname screen; onActivityResult submits again only when this code
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_IDENTITY = 0;

    private LoadingDialog loadingDialog;

    /**
     * Label of the chosen option, which is also sent as the member identity; the empty string
     * means nothing is chosen yet, and submit then refuses.
     */
    private String identity = "";
    private MiniCircle circle;
    /**
     * Whether the current user has a non-empty name. It is recomputed on every onResume and forced
     * to true after the nickname screen succeeds. It decides between posting directly and asking
     * for a name first.
     */
    private Boolean hasName;

    /**
     * Index 0 is groom and index 1 is bride, and loadJoinedStatus enables them by that position;
     * the ghost option is looked up separately and is not in this array.
     */
    private RadioButton[] identityButtons;

    private ImageView ghostImage;
    private TextView okButton;
    /**
     * Created on the first ghost selection and reused afterwards; it spins ghostImage around its Y
     * axis until ended.
     */
    private ObjectAnimator ghostAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_join_identity);
        setTitle("填写信息");

        // Reads the circle extra that initViews needs for the groom and bride labels, so it must
        // run before initViews; the server reply is handled later in the callback.
        loadJoinedStatus();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked in onResume rather than onCreate so that a name saved on the nickname screen is
        // picked up on return; a null name and "" both count as no name, and the button text
        // switches between finish and next step.
        hasName = DalneLixApplicationLike.user != null && DalneLixApplicationLike.user.getName() != null &&
                !DalneLixApplicationLike.user.getName().equals("");
        if (hasName) {
            okButton.setText("完成");
        } else {
            okButton.setText("下一步");
        }
    }

    @Override
    public void onClick(View v) {
        // Every option goes through selectIdentity with the label that becomes the member
        // identity; only the ok button triggers submission.
        switch (v.getId()) {
            case R.id.circle_join_identity_groom:
                selectIdentity("新郎", v);
                break;
            case R.id.circle_join_identity_bride:
                selectIdentity("新娘", v);
                break;
            case R.id.circle_join_identity_groomsman:
                selectIdentity("伴郎", v);
                break;
            case R.id.circle_join_identity_bridesmaid:
                selectIdentity("伴娘", v);
                break;
            case R.id.circle_join_identity_mankin:
                selectIdentity("男方亲友", v);
                break;
            case R.id.circle_join_identity_womankin:
                selectIdentity("女方亲友", v);
                break;
            case R.id.circle_join_identity_photographer:
                selectIdentity("摄影师", v);
                break;
            case R.id.circle_join_identity_planner:
                selectIdentity("婚礼人", v);
                break;
            case R.id.circle_join_identity_ghost:
                selectIdentity("幽灵", v);
                break;
            case R.id.circle_join_identity_ok:
                submit();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_IDENTITY:
                if (resultCode == RESULT_OK) {
                    // The nickname screen returns RESULT_OK only after saving a name, and
                    // onActivityResult runs before onResume, so the flag is set here before submit
                    // reads it and the pending identity is sent straight away.
                    hasName = true;
                    submit();
                }
                break;
            default:
                break;
        }
    }

    private void loadJoinedStatus() {
        circle = (MiniCircle) getIntent().getSerializableExtra("circle");
        loadingDialog = new LoadingDialog(this);
        RequestParams params = new RequestParams();
        // The circle must be present in the launching intent, since its id is read here without a
        // check; the id is passed as a decimal string.
        params.add("circleId", String.valueOf(circle.getId()));
        ApiClient.get("/circleMember/isGroomAndBrideJoined", params, new JsonResponseCallback(false) {
            @Override
            public void onSuccess(String responseString) {
                JSONObject joined = JSON.parseObject(responseString);
                // groom/bride options are only enabled while nobody has taken them yet
                if (!(boolean) joined.get("groom")) {
                    identityButtons[0].setEnabled(true);
                }
                if (!(boolean) joined.get("bride")) {
                    identityButtons[1].setEnabled(true);
                }
            }

            // A failed request leaves the groom and bride options in the state the layout gave
            // them.
            @Override
            public void onFailure() {

            }
        });
    }

    private void initViews() {
        ghostImage = (ImageView) findViewById(R.id.circle_join_identity_ghost_image);
        okButton = (TextView) findViewById(R.id.circle_join_identity_ok);

        identityButtons = new RadioButton[]{(RadioButton) findViewById(R.id.circle_join_identity_groom),
                (RadioButton) findViewById(R.id.circle_join_identity_bride),
                (RadioButton) findViewById(R.id.circle_join_identity_groomsman),
                (RadioButton) findViewById(R.id.circle_join_identity_bridesmaid),
                (RadioButton) findViewById(R.id.circle_join_identity_mankin),
                (RadioButton) findViewById(R.id.circle_join_identity_womankin),
                (RadioButton) findViewById(R.id.circle_join_identity_photographer),
                (RadioButton) findViewById(R.id.circle_join_identity_planner)};
        // The groom and bride options show the names stored on the circle after their role label.
        identityButtons[0].setText(String.format("新郎：%s", circle.getGroom()));
        identityButtons[1].setText(String.format("新娘：%s", circle.getBride()));

        View ghostIdentity = findViewById(R.id.circle_join_identity_ghost);
        // The ghost option is made visible only when isDebug is set; otherwise it keeps its layout
        // visibility.
        if (DalneLixApplicationLike.isDebug) {
            ghostIdentity.setVisibility(View.VISIBLE);
        }
    }

    private void selectIdentity(String selected, View v) {
        identity = selected;

        // Clears every option in the array first and then checks the clicked one, so at most one
        // of these buttons stays checked.
        for (RadioButton button : identityButtons) {
            button.setChecked(false);
        }
        if (v instanceof RadioButton) {
            RadioButton button = (RadioButton) v;
            button.setChecked(true);
        }

        if ("幽灵".equals(selected)) {
            if (ghostAnimator == null) {
                // Turns from 0 to 360 degrees every second with ease-in and ease-out, repeating
                // without end.
                ObjectAnimator animator = ObjectAnimator.ofFloat(ghostImage.findViewById(R.id.circle_join_identity_ghost_image), "rotationY", 0.0F, 360.0F);
                animator.setDuration(1000);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                ghostAnimator = animator;
            }
            // Calling end and then start restarts the spin from 0 each time the ghost option is
            // picked again.
            ghostAnimator.end();
            ghostAnimator.start();
        } else {
            // Picking any other option stops the spin; a null animator means the spin never
            // started.
            if (ghostAnimator != null) {
                ghostAnimator.end();
            }
        }
    }

    private void submit() {
        // With no option chosen, a toast asks for one and nothing is sent.
        if (identity.equals("")) {
            ToastUtil.makeText(this, "请先选择一个身份", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasName) {
            // Passes the circle and the identity along; the result comes back to onActivityResult
            // under REQUEST_IDENTITY.
            Intent intent = new Intent(this, CircleJoinPersonalInfoActivity.class);
            intent.putExtra("circle", circle);
            intent.putExtra("identity", identity);
            startActivityForResult(intent, REQUEST_IDENTITY);
        } else {
            loadingDialog.show();
            MiniCircleMember newMember = new MiniCircleMember();
            // Cid is the signed-in user's id; the ghost label maps to the ghost role and every
            // other label maps to normal.
            newMember.setCid(DalneLixApplicationLike.user.getId());
            newMember.setCircleId(circle.getId());
            newMember.setIdentity(identity);
            newMember.setRole(identity.equals("幽灵") ? MiniCircleMember.Role.ghost : MiniCircleMember.Role.normal);

            ApiClient.post("/circleMember", newMember, null, new ApiCallback(MiniCircleMember.class) {
                @Override
                public void onSuccess(Object result) {
                    onMemberJoined((MiniCircleMember) result);
                }

                @Override
                public void onFailure() {
                    // Only the dialog is dismissed, and the user stays on this screen to try
                    // again.
                    loadingDialog.dismiss();
                }

                public void onMemberJoined(MiniCircleMember member) {
                    // A null result counts as a failed join and keeps the screen open; the dialog
                    // is dismissed on both paths.
                    if (member == null) {
                        ToastUtil.makeText(CircleJoinIdentityActivity.this, "加入婚礼圈失败", Toast.LENGTH_SHORT).show();
                    } else {
                        EventTracker.onEvent(CircleJoinIdentityActivity.this, "加入婚礼圈");
                        ToastUtil.makeText(CircleJoinIdentityActivity.this, "加入婚礼圈成功", Toast.LENGTH_SHORT).show();
                        // Records the circle locally with the role the server returned, then
                        // reports RESULT_OK to the caller.
                        CircleManager.getInstance().addCircle(circle, member.getRole());

                        setResult(RESULT_OK);
                        finish();
                    }

                    loadingDialog.dismiss();
                }
            });
        }
    }
}
