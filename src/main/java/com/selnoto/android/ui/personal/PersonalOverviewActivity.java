/*
 * Shows the couple's account overview: the wedding date, plus the avatar, name, phone and role of
 * both members. Each onResume refetches the customer group, so returning from editing or unbinding
 * refreshes the views. The group is bound only when a partner exists and has the status "joined".
 * Without such a partner, and with a "spouseName" extra, a notice that the binding was removed is
 * shown, and dismissing it closes the screen. The more-menu starts the unbind screen for a result,
 * and an OK result closes this screen. Logout asks for confirmation first and closes the screen on
 * success.
 */
package com.selnoto.android.ui.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.ui.tool.cooperation.UnbindSpouseActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.common.mini.domain.MiniCustomerGroup;

public class PersonalOverviewActivity extends BaseActivity {

    /**
     * These fields are null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.iv_cover)          ImageView       mIvCover;
    @BindView(R.id.tv_date)           TextView        mTvDate;
    @BindView(R.id.iv_avatar_mine)    AvatarImageView mIvAvatarMine;
    @BindView(R.id.tv_name_mine)      TextView        mTvNameMine;
    @BindView(R.id.tv_phone_mine)     TextView        mTvPhoneMine;
    @BindView(R.id.iv_avatar_spouse)  AvatarImageView mIvAvatarSpouse;
    @BindView(R.id.tv_role_mine)      TextView        mTvRoleMine;
    @BindView(R.id.tv_name_spouse)    TextView        mTvNameSpouse;
    @BindView(R.id.tv_phone_spouse)   TextView        mTvPhoneSpouse;
    @BindView(R.id.tv_role_spouse)    TextView        mTvRoleSpouse;
    /**
     * This stays null until the first non-null successful load, and it is replaced on each later
     * one.
     */
    private MiniCustomerGroup customerGroup;
    /**
     * The popup menu is created on the first "more" tap and reused afterwards.
     */
    private PopupMenu         popupMenu;
    /**
     * The constant 1 tags the unbind request. onActivityResult compares against it through
     * this.requestCode, because its parameter shadows the field.
     */
    public final int requestCode = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalOverviewActivity.class));
    }

    /**
     * The spouseName extra is used only to word the unbind notice shown when the group has no
     * joined partner.
     */
    public static void startWithSpouseName(Context context, String spouseName) {
        Intent intent = new Intent(context, PersonalOverviewActivity.class);
        intent.putExtra("spouseName", spouseName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_overview);
        // bind must follow setContentView so that the annotated views can be found.
        ButterKnife.bind(this);
        init();
    }

    private void init() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate repeats the request every time the screen
        // returns to the foreground.
        loadCustomerGroup();
    }

    private void loadCustomerGroup() {
        HttpClient.getInstance().get(ApiUrls.customerGroupMineUrl, new JsonCallback<MiniCustomerGroup>(MiniCustomerGroup.class) {
            @Override
            public void onSuccess(MiniCustomerGroup result) {
                // A null result returns early and leaves whatever the views showed before.
                if (result == null) {
                    return;
                }
                customerGroup = result;
                boolean hasPartner = customerGroup.getPartner() != null;
                // Only the exact status string "joined" counts. Any other status is handled the
                // same as having no partner.
                boolean isJoined = hasPartner && "joined".equals(customerGroup.getPartner().getStatus());
                // The overview is only shown once the partner has joined the group
                if (!hasPartner || !isJoined) {
                    // Without the extra nothing is shown, and the views keep their layout
                    // defaults.
                    if (getIntent().hasExtra("spouseName")) {
                        String spouseName = getIntent().getStringExtra("spouseName");
                        // The message puts the spouse name in front of the fixed notice text.
                        AlertDialog alertDialog = new AlertDialog.Builder(PersonalOverviewActivity.this, R.style.AlertDialog)
                                .setMessage(String.format("%s与你的账号绑定已解除。你可以重新绑定另一半", spouseName))
                                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The invite screen is started before the dialog's
                                        // dismissal finishes this activity.
                                        InviteSpouseActivity.start(PersonalOverviewActivity.this);
                                    }
                                }).create();
                        // Any way the dialog closes, by the button or by cancelling, finishes the
                        // overview.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    bindCustomerGroup();
                }
            }
        });
    }

    private void bindCustomerGroup() {
        // A null wedding date shows a placeholder text. Otherwise the date's epoch milliseconds
        // are formatted as yyyy.MM.dd.
        mTvDate.setText(customerGroup.getWeddingDate() == null ? "婚期未定" :
                DateUtils.format(customerGroup.getWeddingDate().getTime(), "yyyy.MM.dd"));
        // If the current user's id equals the creator's customer id, "mine" is the creator and
        // "spouse" is the partner; otherwise the roles are swapped. The lines below apply this
        // choice to the avatar, name, mobile and identity fields.
        boolean isCreator = customerGroup.getCreator().getCustomerId() == DalneLixApplicationLike.user.getId();
        mIvAvatarMine.setImageUrl((isCreator ? customerGroup.getCreator() : customerGroup.getPartner()).getHeadImageUrl());
        mIvAvatarSpouse.setImageUrl((isCreator ? customerGroup.getPartner() : customerGroup.getCreator()).getHeadImageUrl());
        mTvNameMine.setText((isCreator ? customerGroup.getCreator() : customerGroup.getPartner()).getName());
        mTvNameSpouse.setText((isCreator ? customerGroup.getPartner() : customerGroup.getCreator()).getName());
        mTvPhoneMine.setText((isCreator ? customerGroup.getCreator() : customerGroup.getPartner()).getMobile());
        mTvPhoneSpouse.setText((isCreator ? customerGroup.getPartner() : customerGroup.getCreator()).getMobile());
        mTvRoleMine.setText((isCreator ? customerGroup.getCreator() : customerGroup.getPartner()).getIdentity());
        mTvRoleSpouse.setText((isCreator ? customerGroup.getPartner() : customerGroup.getCreator()).getIdentity());
    }

    @OnClick({R.id.iv_back, R.id.iv_more, R.id.btn_personal_edit, R.id.btn_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                if (popupMenu == null) {
                    popupMenu = new PopupMenu(this, view);
                    MenuInflater menuInflater = popupMenu.getMenuInflater();
                    menuInflater.inflate(R.menu.unbind_spouse, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the unbind item is handled, and returning true consumes the
                            // click. Other items return false.
                            if (item.getItemId() == R.id.unbind) {
                                // The requestCode is passed so that onActivityResult can close
                                // this screen when unbinding succeeds.
                                UnbindSpouseActivity.start(PersonalOverviewActivity.this, customerGroup, requestCode);
                                return true;
                            }
                            return false;
                        }
                    });
                }
                popupMenu.show();
                break;
            case R.id.btn_personal_edit:
                PersonalEditActivity.start(this);
                break;
            case R.id.btn_logout:
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setMessage("是否退出当前账号")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen finishes only when logout succeeds. On failure the
                                // user stays here.
                                AppSession.logout(PersonalOverviewActivity.this, new AppSession.LoginCallback() {
                                    @Override
                                    public void onSuccess() {
                                        finish();
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other non-OK results are ignored, and the overview stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only an OK result for the unbind request closes the overview.
        if (requestCode == this.requestCode) {
            finish();
        }
    }
}
