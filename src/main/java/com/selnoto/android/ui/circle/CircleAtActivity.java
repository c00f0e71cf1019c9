/*
 * Lets the user pick a circle member to reply to and returns that member to the caller. Members
 * come either from the "memberJson" intent extra or, if that is empty, from a server request for
 * the current circle. sortMembers then groups them in the fixed order of identities and counts
 * each group. Those counts label the sticky headers, and a tap returns the chosen member under
 * "circleMember" with RESULT_OK. A missing circle, a null server list or a failed request finishes
 * the activity without setting a result.
 */
package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.CircleNameResolver;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 我的圈子@
 */
public class CircleAtActivity extends ToolbarActivity implements AdapterView.OnItemClickListener
{
    private StickyListHeadersListView memberListView;
    private ProgressBar progressBar;
    /**
     * Always grouped by identity, in the order of identities; rebuilt from scratch by sortMembers.
     */
    private List<MiniCircleMember> members;
    /**
     * Holds one count per entry in identities; sortMembers uses it to find insertion points, and
     * the headers use it for their labels.
     */
    private Map<String, Integer> identityCounts;
    private MemberAdapter adapter;
    /**
     * Identity order used for grouping. Members whose identity is not in this list are left out.
     */
    private final String[] identities = {"新郎", "新娘","伴郎", "伴娘", "男方亲友", "女方亲友", "摄影师", "婚礼人"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_at);
        setTitle("选择回复的人");
        initViews();
        loadMembers();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("circleMember", members.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        // Set up before the adapter is attached, so getCount returns 0 while members load.
        members = new ArrayList<>();
        identityCounts = new HashMap<>();
        adapter = new MemberAdapter();
        memberListView = (StickyListHeadersListView) findViewById(R.id.circle_at_list);
        memberListView.setAdapter(adapter);
        memberListView.setOnItemClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.circle_at_pb);
    }

    private void loadMembers(){
        //直接使用传入的成员列表
        String memberJson = getIntent().getStringExtra("memberJson");
        if(memberJson != null && !memberJson.equals("")){
            // This local list shadows the field; sortMembers copies the qualifying members into
            // the field.
            List<MiniCircleMember> members = JSON.parseArray(memberJson, MiniCircleMember.class);
            sortMembers(members);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }else{//重新从服务端获取成员列表
            MiniCircle miniCircle = CircleManager.getInstance().getCurrentCircle();
            if(miniCircle == null){
                finish();
                return;
            }
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("circleId", String.valueOf(miniCircle.getId()));
            HttpClient.getInstance().get(ApiUrls.circleMemberListUrl, params, new ListCallback<MiniCircleMember>(MiniCircleMember.class) {
                @Override
                public void onSuccess(List<MiniCircleMember> resultList) {
                    if(resultList != null){
                        // Runs on the callback, then hides the progress bar once the grouped list
                        // is ready.
                        sortMembers(resultList);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }else{
                        finish();
                    }
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    finish();
                }
            });
        }
    }

    /**
     * 成员按身份排序
     */
    private void sortMembers(List<MiniCircleMember> resultList) {
        // Both collections are reset, and every identity is seeded with 0, so containsKey here
        // means "is a known identity".
        members.clear();
        identityCounts.clear();
        for(String identity : identities){
            identityCounts.put(identity,0);
        }
        for(MiniCircleMember member : resultList){
            String identity = member.getIdentity();
            if(!identityCounts.containsKey(identity)){
                continue;
            }
            // Sums the group counts up to and including the member's own group, which gives the
            // end of that group. For example, with counts 新郎=1 and 新娘=2, a new 新娘 gets start = 1 +
            // 2 = 3 and goes after the two existing brides, which keeps arrival order within a
            // group.
            int start = 0;
            for(String i : identities){
                start += identityCounts.get(i);
                if(identity.equals(i)){
                    members.add(start, member);
                    break;
                }
            }
            // Identities not in identities, including null, were skipped above, so get() here
            // always finds a count.
            identityCounts.put(identity,identityCounts.get(identity) + 1);
        }
    }

    /**
     * Sticky headers come from getHeaderId: neighboring rows with the same identity share one
     * header, and sortMembers keeps each identity together.
     */
    private class MemberAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            MemberViewHolder holder = null;
            if(convertView == null){
                holder = new MemberViewHolder();
                v = LayoutInflater.from(CircleAtActivity.this).inflate(R.layout.activity_circle_at_item,null);
                holder.avatarView = (AvatarImageView)v.findViewById(R.id.circle_member_item_avatar);
                holder.nameView = (TextView)v.findViewById(R.id.circle_member_item_name);
                v.setTag(holder);
            }else{
                holder = (MemberViewHolder)convertView.getTag();
                v = convertView;
            }

            MiniCircleMember member = members.get(position);
            holder.avatarView.setCustomerAvatar(member.getMiniCustomer());
            // The displayed name combines the customer's name and the identity through
            // CircleNameResolver.
            holder.nameView.setText(CircleNameResolver.resolveCircleName(member.getMiniCustomer().getName(), member.getIdentity()));
            return v;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Header views are built in code the first time, with 20dp side padding and 10dp top
            // and bottom padding; later calls only change the text.
            if(convertView == null){
                TextView header = new TextView(CircleAtActivity.this);
                convertView = header;
                int leftRight = DensityUtil.dip2px(CircleAtActivity.this,20.0F);
                int topBottom = DensityUtil.dip2px(CircleAtActivity.this,10.0F);
                header.setPadding(leftRight,topBottom,leftRight,topBottom);
                header.setTextSize(14);
                header.setBackgroundResource(R.color.background);
            }
            String identity = members.get(position).getIdentity();
            ((TextView)convertView).setText(String.format("%s（%d）",identity, identityCounts.get(identity)));
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Uses the identity string's hash, so all members of one identity map to the same
            // header.
            return members.get(position).getIdentity().hashCode();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class MemberViewHolder {
            AvatarImageView avatarView;
            TextView nameView;
        }
    }
}
