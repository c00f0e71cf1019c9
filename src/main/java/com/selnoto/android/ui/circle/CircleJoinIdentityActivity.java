/*
 * Lets the user pick an identity in a circle passed in through the intent, then join that circle
 * as a member. On creation it asks the server whether the first two identities are already taken,
 * and enables their buttons only if they are free. A click on an identity records it; the ok
 * button calls submit. Submit first sends a user with no name to the personal info screen. Once
 * that screen returns OK, submit posts the membership, stores the circle with its returned role in
 * CircleManager and finishes with RESULT_OK.
 */
package com.selnoto.android.ui.circle;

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
import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class CircleJoinIdentityActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Request code for the personal info screen; onActivityResult retries submit only for this
     * code together with RESULT_OK.
     */
    private static final int REQUEST_PERSONAL_INFO = 0;

    private MiniCircle circle;
    private LoadingDialog progressDialog;

    private RadioButton[] identityButtons;
    private ImageView ghostImage;
    private ObjectAnimator ghostAnimator;
    private TextView okButton;

    /**
     * Recomputed on every onResume from the current user's name, and forced to true after the
     * personal info screen succeeds; submit reads it to choose between collecting a name and
     * posting the membership.
     */
    private Boolean profileComplete;

    /**
     * Empty means nothing has been chosen yet, which submit rejects with a toast; otherwise it
     * holds the label passed to selectIdentity and is sent as the member identity.
     */
    private String identity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_join_identity);
        setTitle("填写信息");
        // Reads the circle extra and creates the loading dialog, so it must run before initViews,
        // which formats the first two button labels from that circle.
        loadIdentityAvailability();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null user, or a name that is null or empty, counts as incomplete, and the button label
        // then shows whether pressing it finishes or moves on to another step.
        profileComplete = DalneLixApplicationLike.user != null && DalneLixApplicationLike.user.getName() != null && !DalneLixApplicationLike.user.getName().equals("");
        if (profileComplete) {
            okButton.setText("完成");
        } else {
            okButton.setText("下一步");
        }
    }

    @Override
    public void onClick(View view) {
        // All nine identity views share one handler; each passes its own label and view to
        // selectIdentity, while the ok view triggers submit.
        switch (view.getId()) {
            case R.id.circle_join_identity_groom:
                selectIdentity("新郎", view);
                break;
            case R.id.circle_join_identity_bride:
                selectIdentity("新娘", view);
                break;
            case R.id.circle_join_identity_groomsman:
                selectIdentity("伴郎", view);
                break;
            case R.id.circle_join_identity_bridesmaid:
                selectIdentity("伴娘", view);
                break;
            case R.id.circle_join_identity_mankin:
                selectIdentity("男方亲友", view);
                break;
            case R.id.circle_join_identity_womankin:
                selectIdentity("女方亲友", view);
                break;
            case R.id.circle_join_identity_photographer:
                selectIdentity("摄影师", view);
                break;
            case R.id.circle_join_identity_planner:
                selectIdentity("婚礼人", view);
                break;
            case R.id.circle_join_identity_ghost:
                selectIdentity("幽灵", view);
                break;
            case R.id.circle_join_identity_ok:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers this result before onResume, so profileComplete is set here directly
        // and submit runs again with the identity chosen before leaving, now taking the posting
        // branch.
        if (requestCode == REQUEST_PERSONAL_INFO && resultCode == RESULT_OK) {
            profileComplete = true;
            submit();
        }
    }

    private void loadIdentityAvailability() {
        circle = (MiniCircle) getIntent().getSerializableExtra("circle");
        progressDialog = new LoadingDialog(this);
        Map<String, String> params = new HashMap<>();
        // The circle extra is required here, because its id is the only parameter of the
        // availability request.
        params.put("circleId", String.valueOf(circle.getId()));
        HttpClient.getInstance().get(ApiUrls.circleMemberGroomBrideJoinedUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                // groom and bride can only be chosen while nobody holds them yet
                JSONObject object = JSON.parseObject(s);
                // Each flag is read as a Boolean; false means the identity is still free, so the
                // matching button at index 0 or 1 is enabled, and true leaves that button in the
                // state the layout gave it.
                if (!(Boolean) object.get("groom")) {
                    identityButtons[0].setEnabled(true);
                }
                if (!(Boolean) object.get("bride")) {
                    identityButtons[1].setEnabled(true);
                }
            }
        });
    }

    private void initViews() {
        ghostImage = (ImageView) findViewById(R.id.circle_join_identity_ghost_image);
        okButton = (TextView) findViewById(R.id.circle_join_identity_ok);
        // The eight buttons sit in a fixed order: the availability callback and the labels below
        // use indexes 0 and 1, and selectIdentity unchecks every one of them. The ghost view is
        // not part of this array.
        identityButtons = new RadioButton[]{
                (RadioButton) findViewById(R.id.circle_join_identity_groom),
                (RadioButton) findViewById(R.id.circle_join_identity_bride),
                (RadioButton) findViewById(R.id.circle_join_identity_groomsman),
                (RadioButton) findViewById(R.id.circle_join_identity_bridesmaid),
                (RadioButton) findViewById(R.id.circle_join_identity_mankin),
                (RadioButton) findViewById(R.id.circle_join_identity_womankin),
                (RadioButton) findViewById(R.id.circle_join_identity_photographer),
                (RadioButton) findViewById(R.id.circle_join_identity_planner),
        };

        // Each label joins the identity with the name the circle stores for that role.
        identityButtons[0].setText(String.format("新郎：%s", circle.getGroom()));
        identityButtons[1].setText(String.format("新娘：%s", circle.getBride()));

        // the ghost identity is only offered in debug builds
        View ghostButton = findViewById(R.id.circle_join_identity_ghost);
        if (DalneLixApplicationLike.isDebug) {
            ghostButton.setVisibility(View.VISIBLE);
        }
    }

    private void selectIdentity(String item, View view) {
        identity = item;

        // Single choice is kept by hand: every button in the array is cleared, and only the
        // clicked view, if it is a RadioButton, is checked again.
        for (RadioButton button : identityButtons) {
            button.setChecked(false);
        }
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }

        if ("幽灵".equals(item)) {
            // The animator is built once and reused: one full turn around the Y axis every 1000
            // ms, eased in and out, repeating until it is ended.
            if (ghostAnimator == null) {
                ghostAnimator = ObjectAnimator.ofFloat(ghostImage.findViewById(R.id.circle_join_identity_ghost_image), "rotationY", 0.0F, 360.0F);
                ghostAnimator.setDuration(1000);
                ghostAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                ghostAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            }
            // Calling end before start restarts the spin from zero when the ghost is picked again
            // while it is already spinning.
            ghostAnimator.end();
            ghostAnimator.start();
        } else if (ghostAnimator != null) {
            ghostAnimator.end();
        }

    }

    private void submit() {
        if (identity.equals("")) {
            CustomToast.makeText(this, "请先选择一个身份", Toast.LENGTH_SHORT).show();
        } else {
            // A user with no name goes to the personal info screen first, carrying the circle and
            // the chosen identity; its OK result comes back through onActivityResult, which calls
            // this method again.
            if (!profileComplete) {
                Intent intent = new Intent(this, CircleJoinPersonalInfoActivity.class);
                intent.putExtra("circle", circle);
                intent.putExtra("identity", identity);
                startActivityForResult(intent, REQUEST_PERSONAL_INFO);
            } else {
                progressDialog.show();
                MiniCircleMember member = new MiniCircleMember();
                member.setCid(DalneLixApplicationLike.user.getId());
                member.setCircleId(circle.getId());
                member.setIdentity(identity);
                // The ghost label maps to the ghost role; every other identity joins as a normal
                // member.
                member.setRole(identity.equals("幽灵") ? MiniCircleMember.Role.ghost : MiniCircleMember.Role.normal);

                HttpClient.getInstance().post(ApiUrls.circleMemberUrl, member, null, new JsonCallback<MiniCircleMember>(MiniCircleMember.class) {
                    @Override
                    public void onSuccess(MiniCircleMember miniCircleMember) {
                        // A null body counts as a failure and leaves the screen open, so the user
                        // can press ok again.
                        if (miniCircleMember == null) {
                            CustomToast.makeText(CircleJoinIdentityActivity.this, "加入婚礼圈失败", Toast.LENGTH_SHORT).show();
                        } else {
                            CustomToast.makeText(CircleJoinIdentityActivity.this, "加入婚礼圈成功", Toast.LENGTH_SHORT).show();

                            // The role stored with the circle is the one the server returned, not
                            // necessarily the one requested.
                            CircleManager.getInstance().putCircle(circle, miniCircleMember.getRole());

                            setResult(RESULT_OK);
                            finish();
                        }
                        // The dialog is dismissed after both outcomes, and the failure callback
                        // dismisses it as well, so each response path closes it.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }
}
