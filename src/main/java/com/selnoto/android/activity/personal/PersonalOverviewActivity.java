/*
 * Shows the signed-in user and their partner side by side with the wedding date, reloading the
 * group from "/customerGroup/mine" each time the screen resumes. A successful response is stored
 * in customerGroup, and once the partner has joined, showCustomerGroup fills the bound views,
 * choosing which member is "mine" by comparing the creator's customer ID with the current user's
 * ID. When there is no joined partner and the screen was opened through startWithSpouseName, a
 * dialog reports the unbinding and closes the screen when it is dismissed. The more menu starts
 * the unbind screen with unbindRequestCode, and a RESULT_OK answer for that code closes this
 * screen as well.
 */
package com.selnoto.android.activity.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.activity.tool.cooperation.UnbindSpouseActivity;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.common.mini.domain.MiniCustomerGroup;

import java.util.Map;

public class PersonalOverviewActivity extends BaseActivity {

    /**
     * Passed to UnbindSpouseActivity and matched again in onActivityResult, which closes this
     * screen after a successful unbind.
     */
    public final int unbindRequestCode = 1;

    @BindView(R.id.tv_date)
    TextView mTvDate;
    @BindView(R.id.iv_cover)
    ImageView mIvCover;
    @BindView(R.id.iv_avatar_mine)
    AvatarImageView mIvAvatarMine;
    @BindView(R.id.iv_avatar_spouse)
    AvatarImageView mIvAvatarSpouse;
    @BindView(R.id.tv_name_mine)
    TextView mTvNameMine;
    @BindView(R.id.tv_role_mine)
    TextView mTvRoleMine;
    @BindView(R.id.tv_phone_mine)
    TextView mTvPhoneMine;
    @BindView(R.id.tv_name_spouse)
    TextView mTvNameSpouse;
    @BindView(R.id.tv_role_spouse)
    TextView mTvRoleSpouse;
    @BindView(R.id.tv_phone_spouse)
    TextView mTvPhoneSpouse;

    /**
     * Created on the first tap of the more button and reused afterwards, so the menu is inflated
     * and its listener set only once.
     */
    private PopupMenu moreMenu;
    /**
     * Last group returned by the server, set in onGroupLoaded and read by showCustomerGroup and by
     * the unbind menu action, which hands it to UnbindSpouseActivity. It stays null until the
     * first load succeeds.
     */
    private MiniCustomerGroup customerGroup;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalOverviewActivity.class));
    }

    /**
     * The spouseName extra is what makes loadCustomerGroup show the unbinding dialog when no
     * joined partner is found; without it, that case leaves the views as they are.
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
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {

    }

    /**
     * Loading here rather than in onCreate refreshes the details each time the user comes back,
     * for example from the edit or invite screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCustomerGroup();
    }

    private void loadCustomerGroup() {
        Map<String, Object> map = null;
        // The query map is null, so the request carries no parameters.
        ApiClient.get("/customerGroup/mine", map, new ApiCallback<MiniCustomerGroup>(MiniCustomerGroup.class) {
            @Override
            public void onSuccess(MiniCustomerGroup data) {
                onGroupLoaded(data);
            }

            @Override
            public void onFailure() {

            }

            // A null body is routed to onFailure, the same path a failed request takes.
            public void onGroupLoaded(MiniCustomerGroup data) {
                if (data == null) {
                    onFailure();
                } else {
                    PersonalOverviewActivity.this.customerGroup = data;
                    boolean hasSpouse = PersonalOverviewActivity.this.customerGroup.getPartner() != null;
                    // Only the exact status string "joined" counts: a partner with any other
                    // status, or a null one, gives hasSpouse true and spouseUnJoined true, so the
                    // couple is not shown.
                    boolean spouseUnJoined = hasSpouse && !"joined".equals(PersonalOverviewActivity.this.customerGroup.getPartner().getStatus());
                    // The couple is only shown once the partner has joined the group
                    if (hasSpouse && !spouseUnJoined) {
                        showCustomerGroup();
                    } else {
                        // Reached when there is no partner or the partner has not joined.
                        if (getIntent().hasExtra("spouseName")) {
                            String spouseName = getIntent().getStringExtra("spouseName");
                            AlertDialog dialog = new AlertDialog.Builder(PersonalOverviewActivity.this, R.style.AlertDialog)
                                    .setMessage(String.format("%s与你的账号绑定已解除。你可以重新绑定另一半", spouseName))
                                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            InviteSpouseActivity.start(PersonalOverviewActivity.this);
                                        }
                                    })
                                    .create();
                            // Fires on any dismissal, the positive button included, so this screen
                            // finishes whenever the dialog closes.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }
        });
    }

    private void showCustomerGroup() {
        // A missing wedding date shows a fixed placeholder text; otherwise the date's millisecond
        // value is formatted with the pattern yyyy.MM.dd.
        mTvDate.setText(customerGroup.getWeddingDate() == null ? "婚期未定" : DateFormatter.format(customerGroup.getWeddingDate().getTime(), "yyyy.MM.dd"));
        // Each pair below picks creator or partner by this flag: if the user created the group,
        // the "mine" views get the creator's data and the spouse views get the partner's, and the
        // reverse otherwise. It needs a partner to be present, which onGroupLoaded ensures before
        // calling.
        boolean isCreator = customerGroup.getCreator().getCustomerId() == DalneLixApplicationLike.user.getId();
        mIvAvatarMine.setAvatarUri(isCreator ? customerGroup.getCreator().getHeadImageUrl() : customerGroup.getPartner().getHeadImageUrl());
        mIvAvatarSpouse.setAvatarUri(isCreator ? customerGroup.getPartner().getHeadImageUrl() : customerGroup.getCreator().getHeadImageUrl());
        mTvNameMine.setText(isCreator ? customerGroup.getCreator().getName() : customerGroup.getPartner().getName());
        mTvNameSpouse.setText(isCreator ? customerGroup.getPartner().getName() : customerGroup.getCreator().getName());
        mTvPhoneMine.setText(isCreator ? customerGroup.getCreator().getMobile() : customerGroup.getPartner().getMobile());
        mTvPhoneSpouse.setText(isCreator ? customerGroup.getPartner().getMobile() : customerGroup.getCreator().getMobile());
        mTvRoleMine.setText(isCreator ? customerGroup.getCreator().getIdentity() : customerGroup.getPartner().getIdentity());
        mTvRoleSpouse.setText(isCreator ? customerGroup.getPartner().getIdentity() : customerGroup.getCreator().getIdentity());
    }

    /**
     * One handler serves the four bound buttons; the binding class routes their clicks here.
     */
    @OnClick({R.id.iv_back, R.id.iv_more, R.id.btn_personal_edit, R.id.btn_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                if (moreMenu == null) {
                    moreMenu = new PopupMenu(this, view);
                    moreMenu.getMenuInflater().inflate(R.menu.unbind_spouse, moreMenu.getMenu());
                    moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Only the unbind item is consumed; any other item returns false and
                            // is left to default handling.
                            boolean fallThrough = false;
                            switch (menuItem.getItemId()) {
                                case R.id.unbind:
                                    UnbindSpouseActivity.start(PersonalOverviewActivity.this, customerGroup, unbindRequestCode);
                                    EventTracker.onEvent(PersonalOverviewActivity.this, "账号信息页-解除绑定");
                                    break;
                                default:
                                    fallThrough = true;
                            }
                            return !fallThrough;
                        }
                    });
                }
                moreMenu.show();
                break;
            case R.id.btn_personal_edit:
                PersonalEditActivity.start(this);
                break;
            case R.id.btn_logout:
                // Logging out runs only after confirmation. The screen closes when LoginHelper
                // reports success and stays open on failure.
                new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("是否退出当前账号").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginHelper.logout(PersonalOverviewActivity.this, new LoginHelper.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                finish();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }).setNegativeButton("取消", null).create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer for unbindRequestCode closes the screen. Cancelled or other
        // results keep it open, and onResume then reloads the group.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case unbindRequestCode:
                    finish();
                    break;
            }
        }
    }
}
