/*
 * Loads the current user's customer group from the API and shows its name, a naming tip and the
 * list of invited friends. loadGroup switches between the progress, error and main areas and
 * stores the group. refreshGroupView and renderFriends then draw from that stored group. Clicks
 * open the rename or invite screens with the inviteMode and editNameMode codes. onActivityResult
 * matches those same codes to either reload the group or apply the returned name locally.
 */
package com.selnoto.android.activity.tool.cooperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ToolEnumHelper;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 协作群首页
 */

public class CooperationMainActivity extends BaseActivity3 {

    private View noInvitedView;
    private LinearLayout invitedFriendsLayout;
    private LinearLayout mainArea;
    private CircleProgressBar progressBar;
    private View networkErrorView;
    private MiniCustomerGroup group;
    private TextView nameTipsView;
    private TextView nameTextView;
    /**
     * Paired with editNameMode as codes that onActivityResult tells apart: an inviteMode result
     * reloads the group, and an editNameMode result applies a new name.
     */
    private final int inviteMode = 1;
    private final int editNameMode = 2;

    public static void start(Context from) {
        from.startActivity(createIntent(from));
    }

    public static Intent createIntent(Context from) {
        return new Intent(from, CooperationMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_main);
        bindViews();
        loadGroup();
    }

    private void bindViews() {
        mainArea = (LinearLayout) $(R.id.ll_main_area);
        invitedFriendsLayout = (LinearLayout) $(R.id.ll_invited_friends);
        noInvitedView = $(R.id.ll_no_invited);
        progressBar = (CircleProgressBar) $(R.id.progress_bar);
        networkErrorView = $(R.id.view_network_error);
        nameTipsView = (TextView) $(R.id.tv_set_wedding_name_tips);
        nameTextView = (TextView) $(R.id.tv_set_wedding_name);
    }

    /**
     * Hides the error and empty views and shows the progress bar before the request. On failure
     * the main area is hidden and the error view is shown. On success the group is stored before
     * refreshGroupView reads it.
     */
    private void loadGroup(){
        networkErrorView.setVisibility(View.GONE);
        noInvitedView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.get("/customerGroup/mine/detail", (Map) null, new ApiCallback(MiniCustomerGroup.class) {
            @Override
            public void onSuccess(Object result) {
                showGroup((MiniCustomerGroup) result);
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
                mainArea.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.VISIBLE);
            }

            public void showGroup(MiniCustomerGroup group) {
                progressBar.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
                mainArea.setVisibility(View.VISIBLE);
                CooperationMainActivity.this.group = group;
                refreshGroupView();
            }
        });
    }

    /**
     * Requires group to be set. The naming tip follows the group's require-name-edit flag, and a
     * null or empty friend list shows the no-invited view instead of the friend rows.
     */
    private void refreshGroupView() {
        nameTextView.setText(group.getName());
        if(group.isRequireNameEdit()){
            nameTipsView.setVisibility(View.VISIBLE);
        } else {
            nameTipsView.setVisibility(View.GONE);
        }
        if(group.getFriends() == null || group.getFriends().isEmpty()){
            invitedFriendsLayout.setVisibility(View.GONE);
            noInvitedView.setVisibility(View.VISIBLE);
        } else {
            invitedFriendsLayout.setVisibility(View.VISIBLE);
            noInvitedView.setVisibility(View.GONE);
            renderFriends();
        }
    }

    private void renderFriends() {
        // the first two children are fixed; only the friend rows are rebuilt
        invitedFriendsLayout.removeViews(2,invitedFriendsLayout.getChildCount()-2);
        // For example, with two fixed children plus three old rows, removeViews(2, 3) drops the
        // old rows, and then one row per friend is appended, so repeated loads never duplicate
        // rows.
        for (final MiniCustomerGroupMember member : group.getFriends()) {
            View itemView = getLayoutInflater().inflate(R.layout.item_relatives_and_friends_invited, invitedFriendsLayout, false);
            TextView nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            TextView permissionsView = (TextView) itemView.findViewById(R.id.tv_permissions);
            AvatarImageView avatarImageView = (AvatarImageView) itemView.findViewById(R.id.iv_avatar);
            TextView invitedView = (TextView) itemView.findViewById(R.id.tv_waiting_accept);

            nicknameView.setText(member.getName());
            avatarImageView.loadAvatar(member.getHeadImageUrl());
            // Tool codes are mapped to display names and joined with " / ", so two tools give two
            // names separated by a slash. With no tools, the permissions text keeps its inflated
            // value.
            if(member.getToolEnums() != null && member.getToolEnums().size()>0){
                List<String> toolNames = new ArrayList<>();
                for (String tool : member.getToolEnums()) {
                    toolNames.add(ToolEnumHelper.getToolName(tool));
                }
                permissionsView.setText(TextUtils.join(" / ",toolNames));
            }
            // Any status other than joined shows the waiting-to-accept marker.
            invitedView.setVisibility(member.getStatus().equals("joined")?View.GONE:View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes inviteMode, the same code that onActivityResult answers with a full
                    // reload.
                    FriendsSettingActivity.startForMember(CooperationMainActivity.this,member,inviteMode);
                }
            });
            invitedFriendsLayout.addView(itemView);
        }
    }

    /**
     * Dispatches clicks by view id. The rename and invite cases read group, so they assume a load
     * has succeeded. The two invite entries open the same screen and differ only in the entry
     * label they track.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reload:
                loadGroup();
                break;
            case R.id.tv_set_wedding_name:
                SetGroupNameActivity.startForResult(this,group,editNameMode);
                EventTracker.onEvent(this, "协作群编辑名称页-进入");
                break;
            case R.id.fl_invite_friends:
                FriendsSettingActivity.startForGroup(this,group.getId(),inviteMode);
                EventTracker.onEvent(this, "添加亲友页-未邀请-进入","入口","空状态按钮");
                break;
            case R.id.ll_invite_friends:
                FriendsSettingActivity.startForGroup(this,group.getId(),inviteMode);
                EventTracker.onEvent(this, "添加亲友页-未邀请-进入","入口","亲友列表");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled screen leaves the view unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case inviteMode:
                    loadGroup();
                    break;
                case editNameMode:
                    // Name results are applied locally without a reload. The name comes from the
                    // name extra, and the first name set hides the tip and clears the flag on the
                    // stored group.
                    if (group == null) {
                        break;
                    }
                    group.setName(data.getStringExtra("name"));
                    nameTextView.setText(group.getName());
                    if(group.isRequireNameEdit()){
                        group.setRequireNameEdit(false);
                        nameTipsView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
