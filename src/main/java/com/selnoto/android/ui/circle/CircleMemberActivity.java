/*
 * Loads the members of one circle from "/circleMember/list" and shows them in a list with sticky
 * headers. Members whose identity is "新郎" or "新娘" appear in the top header instead of the list.
 * fillMembers rebuilds the shared state (members, identityCounts, creator, groom and bride). It
 * orders the list so each identity forms one block: blocks for the entries of identities come
 * first, in that order, and any other identity follows in the order first seen. The adapter and
 * updateHeader only read that state. Creators and admins can open CircleMemberDetailActivity for a
 * member, and a RESULT_OK from it triggers a reload.
 */
package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;
import com.selnoto.common.mini.domain.MiniCircleMember.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CircleMemberActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code for the detail screen; onActivityResult reloads the list only for this code
     * with RESULT_OK.
     */
    private static final int REQUEST_DETAIL = 0;// 查看详情

    private TextView inviteView;// 邀请
    private TextView settingsView;// 访客设置
    private TextView blacklistView;// 黑名单
    private View headerView;

    private RelativeLayout groomLayout;
    private RelativeLayout brideLayout;

    private AvatarImageView groomAvatar;
    private TextView groomName;
    private AvatarImageView brideAvatar;
    private TextView brideName;

    private StickyListHeadersListView memberList;

    private CircleMemberAdapter adapter;
    private MiniCircle circle;// 关联圈子
    /**
     * Fixed once in initViews; it decides the row click listener, whether the header actions are
     * visible, and whether remarks and arrows show in rows.
     */
    private boolean isAdmin;// 是否为创建人或者管理员
    private List<MiniCircleMember> members;// 成员列表
    /**
     * Holds the member count per identity; "新郎" and "新娘" get an entry that stays 0, since
     * fillMembers skips the increment for them.
     */
    private Map<String, Integer> identityCounts;// 各身份人数
    /**
     * The order of this array is the order of the identity blocks in the list; identities not
     * listed here are placed after all of these.
     */
    private String[] identities = {"伴郎", "伴娘", "男方亲友", "女方亲友", "摄影师", "婚礼人"};
    /**
     * This field and groom and bride below are null until the first successful load, and null
     * again if that load has no such member.
     */
    private MiniCircleMember creator;// 创建人
    private MiniCircleMember groom;
    private MiniCircleMember bride;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_member);
        setTitle("亲友列表");
        if (this.getIntent().hasExtra("circle")) {// 指定圈子
            circle = (MiniCircle) this.getIntent().getSerializableExtra("circle");
        } else {// 默认当前圈子
            circle = CircleManager.getInstance().getCurrentCircle();
        }
        if (circle == null) {
            this.finish();
        } else {
            initViews();
            // Runs before any data exists, so both avatars get the default image and both layouts
            // are disabled until loadMembers succeeds.
            updateHeader();
            loadMembers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches by view id; the header actions reach here only for admins, because initViews
     * hides them for everyone else.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_member_groom_layout:
                // Besides the admin check, updateHeader disables the layout on the creator's side,
                // so a disabled layout does not report clicks.
                if (isAdmin && groom != null) {
                    Intent intent = new Intent(this, CircleMemberDetailActivity.class);
                    intent.putExtra("circleMember", groom);
                    intent.putExtra("creator", creator);
                    startActivityForResult(intent, REQUEST_DETAIL);
                }
                break;
            case R.id.circle_member_bride_layout:
                if (isAdmin && bride != null) {
                    Intent intent = new Intent(this, CircleMemberDetailActivity.class);
                    intent.putExtra("circleMember", bride);
                    intent.putExtra("creator", creator);
                    startActivityForResult(intent, REQUEST_DETAIL);
                }
                break;
            case R.id.circle_member_invite:
                Intent intent = new Intent(this, CircleInviteSmsActivity.class);
                intent.putExtra("circle", circle);
                startActivity(intent);
                break;
            case R.id.circle_member_settings:
                startActivity(new Intent(this, WXVisitorSettingsActivity.class));
                break;
            case R.id.circle_member_blacklist:
                startActivity(new Intent(this, BlacklistActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CircleMemberDetailActivity.class);
        // Assumes row 0 is the header view attached in initViews, so the first member row
        // (position 1) maps to members.get(0).
        intent.putExtra("circleMember", members.get(position - 1));// 去除headerView
        intent.putExtra("creator", creator);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DETAIL:// 查看成员详情设置后返回
                if (resultCode == RESULT_OK) {// 更新列表
                    // Reloads the list because the member may have been edited or removed, and
                    // passes RESULT_OK on so this screen's own caller also sees a change.
                    loadMembers();
                    setResult(RESULT_OK);
                }
                break;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // A member counts as admin here when their role in this circle is creator or admin; all
        // other roles get a read-only screen.
        isAdmin = CircleManager.getInstance().getRole(circle) == Role.creator || CircleManager.getInstance().getRole(circle) == Role.admin;
        members = new ArrayList<>();
        identityCounts = new HashMap<>();
        adapter = new CircleMemberAdapter();

        groomLayout = (RelativeLayout) findViewById(R.id.circle_member_groom_layout);
        brideLayout = (RelativeLayout) findViewById(R.id.circle_member_bride_layout);
        groomAvatar = (AvatarImageView) findViewById(R.id.circle_member_groom_avatar);
        brideAvatar = (AvatarImageView) findViewById(R.id.circle_member_bride_avatar);
        groomName = (TextView) findViewById(R.id.circle_member_groom_name);
        brideName = (TextView) findViewById(R.id.circle_member_bride_name);

        memberList = (StickyListHeadersListView) findViewById(R.id.circle_member_list);
        headerView = View.inflate(this, R.layout.activity_circle_member_header, null);
        inviteView = (TextView) headerView.findViewById(R.id.circle_member_invite);
        settingsView = (TextView) headerView.findViewById(R.id.circle_member_settings);
        blacklistView = (TextView) headerView.findViewById(R.id.circle_member_blacklist);
        memberList.addHeaderView(headerView);// 添加头部

        groomName.setText(circle.getGroom());
        brideName.setText(circle.getBride());
        memberList.setAdapter(adapter);

        // Only admins get the item listener; for everyone else the rows do not open details, and
        // the three actions are GONE so they take no space.
        if (isAdmin) {
            memberList.setOnItemClickListener(this);
        } else {
            inviteView.setVisibility(View.GONE);
            settingsView.setVisibility(View.GONE);
            blacklistView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载成员
     */
    private void loadMembers() {
        Map<String, String> params = new HashMap<>();
        // The circle id is sent as a string parameter named "circleId".
        params.put("circleId", String.valueOf(circle.getId()));
        HttpClient.getInstance().get(ApiUrls.circleMemberListUrl, params, new ListCallback<MiniCircleMember>(MiniCircleMember.class) {

            @Override
            public void onSuccess(List<MiniCircleMember> data) {
                // A null response leaves the previous list and header unchanged.
                if (data != null) {
                    fillMembers(data);
                    updateHeader();
                    adapter.notifyDataSetChanged();
                }
            }

        });

    }

    /**
     * 整理成员列表
     *
     * @param data
     */
    private void fillMembers(List<MiniCircleMember> data) {
        // Clears all derived state first, so a reload after returning from the detail screen
        // replaces the old data instead of adding to it.
        members.clear();
        identityCounts.clear();
        creator = null;
        groom = null;
        bride = null;

        // Uses a growable copy, because unknown identities are appended during the loop and the
        // identities field must keep only the fixed entries.
        List<String> identityData = new ArrayList<>(Arrays.asList(identities));
        for (MiniCircleMember miniCircleMember : data) {
            // Checked before the identity branches, so a creator who is also the groom or bride
            // sets both fields.
            if (miniCircleMember.getRole().equals(Role.creator)) {
                creator = miniCircleMember;// 圈子创建人
            }
            // 身份分组列表
            String identity = miniCircleMember.getIdentity();
            if (!identityCounts.containsKey(identity)) {
                identityCounts.put(identity, 0);
            }
            // Groom and bride are kept out of members and shown in the header; if several members
            // share one of these identities, the last one wins.
            if (identity.equals("新郎")) {
                groom = miniCircleMember;
                continue;
            } else if (identity.equals("新娘")) {
                bride = miniCircleMember;
                continue;
            } else {
                boolean contains = false;// 是否是常用身份
                int i = 0;
                // i sums the counts of each identity up to and including the member's own, which
                // is the end of its block. Example: with two "伴郎" and one "伴娘" already placed, a
                // new "伴娘" gives i = 2 + 1 = 3, and a new "伴郎" gives i = 2.
                for (String key : identityData) {
                    if (identityCounts.containsKey(key)) {
                        i += identityCounts.get(key);
                    }
                    if (identity.equals(key)) {
                        contains = true;
                        members.add(i, miniCircleMember);
                        break;
                    }
                }
                // Not found means i equals the count of every grouped member, so the member goes
                // at the end; recording the identity lets later members with it join this block.
                if (!contains) {
                    identityData.add(identity);// 添加到最后
                    members.add(i, miniCircleMember);
                }
            }

            // The count goes up only after the insert, because the running sum above must include
            // only members already placed.
            identityCounts.put(identity, identityCounts.get(identity) + 1);
        }
    }

    /**
     * 更新头部
     */
    private void updateHeader() {
        if (groom != null) {
            groomAvatar.setCustomerAvatar(groom.getMiniCustomer());
        } else {
            groomAvatar.setImageResource(R.drawable.avatar_default);
        }
        if (bride != null) {
            brideAvatar.setCustomerAvatar(bride.getMiniCustomer());
        } else {
            brideAvatar.setImageResource(R.drawable.avatar_default);
        }
        // The layout on the creator's own side stays disabled; with no creator loaded, both stay
        // disabled.
        if (creator != null) {
            if (creator.getIdentity().equals("新郎")) {
                groomLayout.setEnabled(false);
                brideLayout.setEnabled(true);
            } else {
                groomLayout.setEnabled(true);
                brideLayout.setEnabled(false);
            }
        } else {
            groomLayout.setEnabled(false);
            brideLayout.setEnabled(false);
        }
    }

    private class CircleMemberAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        @Override
        public int getCount() {
            // Counts only grouped members; groom and bride are not rows.
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CircleMemberActivity.this).inflate(R.layout.activity_circle_member_item, null);
                holder.avatar = (AvatarImageView) convertView.findViewById(R.id.circle_member_item_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.circle_member_item_name);
                holder.remarksView = (TextView) convertView.findViewById(R.id.circle_member_item_remarks);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.circle_member_item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MiniCircleMember circleMember = members.get(position);

            holder.avatar.setCustomerAvatar(circleMember.getMiniCustomer());
            holder.nameView.setText(circleMember.getMiniCustomer().getName());
            if (isAdmin) {
                convertView.setEnabled(true);
                // A null or empty remark hides the label, and INVISIBLE keeps its space so names
                // stay aligned.
                if (circleMember.getRemark() != null && !circleMember.getRemark().equals("")) {
                    holder.remarksView.setVisibility(View.VISIBLE);
                    holder.remarksView.setText(String.format("（%s）", circleMember.getRemark()));
                } else {
                    holder.remarksView.setVisibility(View.INVISIBLE);
                }
            } else {
                // Non-admins cannot open details, so the arrow is hidden; each row is built with
                // the same isAdmin value, so reused views stay consistent.
                holder.arrowView.setVisibility(View.INVISIBLE);
                holder.remarksView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView headView;
            if (convertView == null) {
                headView = new TextView(CircleMemberActivity.this);
                int left = DensityUtil.dip2px(CircleMemberActivity.this, 15);
                int top = DensityUtil.dip2px(CircleMemberActivity.this, 5);
                headView.setPadding(left, top, left, top);
                headView.setTextSize(12);
                headView.setBackgroundResource(R.color.background);
            } else {
                headView = (TextView) convertView;
            }

            String identity = members.get(position).getIdentity();
            // Shows the identity with the size of its block, for example "伴郎（2）".
            headView.setText(String.format("%s（%d）", identity, identityCounts.get(identity)));
            return headView;
        }

        @Override
        public long getHeaderId(int position) {
            // Gives equal ids to equal identities; since fillMembers keeps each identity in one
            // contiguous block, each block gets exactly one sticky header.
            return members.get(position).getIdentity().hashCode();
        }

        private class ViewHolder {
            AvatarImageView avatar;
            TextView nameView;
            TextView remarksView;
            ImageView arrowView;
        }
    }

}
