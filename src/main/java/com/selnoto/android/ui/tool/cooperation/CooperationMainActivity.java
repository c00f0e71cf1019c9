/*
 * Shows the user's own customer group, with its wedding name and the friends invited to it, after
 * fetching it from the server. loadGroup moves between three visible states: loading, network
 * error and content. On success it stores the response in group and renders it through
 * refreshGroupView. Clicks open invite, member and name-setting screens with request codes.
 * onActivityResult then either reloads the whole group or patches only the name locally. The group
 * field stays null until the first load succeeds, and onClick and onActivityResult read it.
 */
package com.selnoto.android.ui.tool.cooperation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class CooperationMainActivity extends ToolbarActivity {

    private LinearLayout mainArea;
    private LinearLayout invitedFriendsContainer;
    private View emptyInvitedView;
    private CircleProgressBar progressBar;
    private View networkErrorView;
    private TextView weddingNameTips;
    private TextView weddingNameView;

    private MiniCustomerGroup group;

    /**
     * These are constant variables, so they can serve as case labels in onActivityResult.
     * inviteRequestCode is shared by inviting and by editing an existing member, so both lead to a
     * full reload.
     */
    private final int inviteRequestCode = 1;
    private final int setNameRequestCode = 2;

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, CooperationMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_main);
        bindViews();
        loadGroup();
    }

    private void bindViews() {
        mainArea = (LinearLayout) findView(R.id.ll_main_area);
        invitedFriendsContainer = (LinearLayout) findView(R.id.ll_invited_friends);
        emptyInvitedView = findView(R.id.ll_no_invited);
        progressBar = (CircleProgressBar) findView(R.id.progress_bar);
        networkErrorView = findView(R.id.view_network_error);
        weddingNameTips = (TextView) findView(R.id.tv_set_wedding_name_tips);
        weddingNameView = (TextView) findView(R.id.tv_set_wedding_name);
    }

    /**
     * The reset hides the error and empty views but not mainArea, so old content stays visible
     * behind the progress bar during a reload.
     */
    private void loadGroup() {
        networkErrorView.setVisibility(View.GONE);
        emptyInvitedView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Each outcome hides the progress bar. Failure also hides the content, while success shows
        // it and replaces group before rendering.
        HttpClient.getInstance().get(ApiUrls.customerGroupMineDetailUrl, new JsonCallback<MiniCustomerGroup>(MiniCustomerGroup.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                progressBar.setVisibility(View.GONE);
                mainArea.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(MiniCustomerGroup response) {
                progressBar.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
                mainArea.setVisibility(View.VISIBLE);

                group = response;
                refreshGroupView();
            }
        });
    }

    /**
     * The tips line is shown only while the server marks the name as needing an edit. A null or
     * empty friend list shows the empty view instead of the container.
     */
    private void refreshGroupView() {
        weddingNameView.setText(group.getName());
        if (group.isRequireNameEdit()) {
            weddingNameTips.setVisibility(View.VISIBLE);
        } else {
            weddingNameTips.setVisibility(View.GONE);
        }

        if (group.getFriends() == null || group.getFriends().isEmpty()) {
            invitedFriendsContainer.setVisibility(View.GONE);
            emptyInvitedView.setVisibility(View.VISIBLE);
        } else {
            invitedFriendsContainer.setVisibility(View.VISIBLE);
            emptyInvitedView.setVisibility(View.GONE);

            fillInvitedFriends();
        }
    }

    private void fillInvitedFriends() {
        // Keep the first two fixed child views, drop the previously added friend rows
        invitedFriendsContainer.removeViews(2, invitedFriendsContainer.getChildCount() - 2);
        // Rows are inflated without attaching and then added by hand, so they go after the two
        // fixed children and in the order the server sent them.
        for (final MiniCustomerGroupMember member : group.getFriends()) {
            View view = getLayoutInflater().inflate(R.layout.item_relatives_and_friends_invited, invitedFriendsContainer, false);
            TextView name = (TextView) view.findViewById(R.id.tv_nickname);
            TextView permissions = (TextView) view.findViewById(R.id.tv_permissions);
            AvatarImageView avatar = (AvatarImageView) view.findViewById(R.id.iv_avatar);
            TextView waiting = (TextView) view.findViewById(R.id.tv_waiting_accept);
            name.setText(member.getName());
            avatar.setImageUrl(member.getHeadImageUrl());

            if (member.getToolEnums() != null && member.getToolEnums().size() > 0) {
                List<String> labels = new ArrayList<>();
                for (String toolEnum : member.getToolEnums()) {
                    labels.add(toolLabel(toolEnum));
                }

                permissions.setText(TextUtils.join(" / ", labels));
            }

            // The waiting marker is hidden only when the status equals "joined"; any other status
            // shows it.
            waiting.setVisibility(member.getStatus().equals("joined") ? View.GONE : View.VISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendsSettingActivity.startForMember(CooperationMainActivity.this, member, inviteRequestCode);
                }
            });

            invitedFriendsContainer.addView(view);
        }
    }

    /**
     * Dispatches by view id, and both invite views lead to the same screen. The invite and name
     * branches read group, so they rely on a completed load.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reload:
                loadGroup();
                break;
            case R.id.ll_invite_friends:
            case R.id.fl_invite_friends:
                FriendsSettingActivity.startForGroupId(this, group.getId(), inviteRequestCode);
                break;
            case R.id.tv_set_wedding_name:
                SetGroupNameActivity.start(this, group, setNameRequestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child screens change nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case inviteRequestCode:
                    loadGroup();
                    break;
                // A rename is applied from the "name" extra without reloading. The requires-edit
                // flag is cleared once, so the tips stay hidden after later renames too.
                case setNameRequestCode:
                    if (group == null) {
                        break;
                    }
                    group.setName(data.getStringExtra("name"));
                    weddingNameView.setText(group.getName());
                    if (group.isRequireNameEdit()) {
                        group.setRequireNameEdit(false);
                        weddingNameTips.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Maps the tool enum strings to display labels, and any other value returns an empty string.
     */
    private String toolLabel(String toolEnum) {
        switch (toolEnum) {
            case "TODO":
                return "筹婚任务";
            case "INVITATION":
                return "微信喜帖";
        }

        return "";
    }
}
