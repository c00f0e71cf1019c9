/*
 * Lets the user choose members of a customer group and returns the chosen list to the caller. The
 * group and any earlier choice arrive as extras. initRecycler reads them and decides whether the
 * current user may only view, and loadMembers then fetches the members and puts the groom and
 * bride first. The adapter shows one row per member. Users who are not view-only also get an "add
 * friend" row and, until both groom and bride exist, an "invite spouse" row. Tapping a member
 * toggles it in selectedMembers, and the finish menu item returns that list under "selectMembers".
 */
package com.selnoto.android.ui.tool.weddingtask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tool.cooperation.FriendsSettingActivity;
import com.selnoto.android.ui.tool.cooperation.InviteSpouseActivity;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeddingTaskSelectMemberActivity extends ToolbarActivity {
    @BindView(R.id.recycler) RecyclerView recycler;

    /**
     * Members shown, in display order; the same list is handed to the adapter, so it is cleared
     * and refilled in place, never replaced.
     */
    private List<MiniCustomerGroupMember> members;
    /**
     * Chosen members; never null after initRecycler, and it is the list returned to the caller.
     */
    private ArrayList<MiniCustomerGroupMember> selectedMembers;
    private MiniCustomerGroup group;
    /**
     * True when the current user is neither the group's creator nor its partner; such users get no
     * extra action rows.
     */
    private boolean isViewOnly;
    /**
     * Set by sortMembers; decides whether the "invite spouse" row is shown.
     */
    private boolean hasGroomAndBride = false;

    public static void start(Activity activity, MiniCustomerGroup group, @Nullable ArrayList<MiniCustomerGroupMember> selectedMembers, int requestCode){
        Intent intent = new Intent(activity, WeddingTaskSelectMemberActivity.class);
        intent.putExtra("group", group);
        // A null choice is not sent, and initRecycler then starts from an empty list.
        if(selectedMembers != null){
            intent.putExtra("selectMembers", selectedMembers);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_task_select_member);
        setTitle("选择人员");

        initRecycler();
        loadMembers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the finish item returns a result; every other item goes to the superclass.
        if(item.getItemId() != R.id.menu_finish){
            return super.onOptionsItemSelected(item);
        }

        Intent intent = new Intent();
        // The whole list is returned, and it may be empty if nothing was chosen.
        intent.putExtra("selectMembers", selectedMembers);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    private void initRecycler(){
        members = new ArrayList<>();
        // The group extra is required; the member query and the view-only check both read it.
        group = (MiniCustomerGroup) getIntent().getSerializableExtra("group");
        int userId = DalneLixApplicationLike.user.getId();
        // A missing creator or partner counts as -1 and so never matches the user's id.
        int creatorId = group.getCreator() == null ? -1 : group.getCreator().getCustomerId();
        int partner = group.getPartner() == null ? -1 : group.getPartner().getCustomerId();
        // Example: user 7, creator 7, partner -1 gives false, so the extra rows appear; user 9
        // with creator 7 and partner 8 gives true.
        isViewOnly = creatorId != userId && partner != userId;
        if(getIntent().hasExtra("selectMembers")){
            selectedMembers = (ArrayList<MiniCustomerGroupMember>) getIntent().getSerializableExtra("selectMembers");
        }
        if(selectedMembers == null){
            selectedMembers = new ArrayList<>();
        }

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new MemberAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new RowDividerDecoration(this));
    }

    private void loadMembers(){
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(group.getId()));
        // Both success and error hide the progress indicator; on error the list stays as it was.
        HttpClient.getInstance().get(ApiUrls.customerGroupMemberListUrl, params, new ListCallback<MiniCustomerGroupMember>(MiniCustomerGroupMember.class) {
            @Override
            public void onSuccess(List<MiniCustomerGroupMember> memberList) {
                members.clear();
                if(memberList != null){
                    members.addAll(memberList);
                    // Sorting runs before the notify call, so the first draw already has the groom
                    // and bride on top.
                    sortMembers();
                }
                recycler.getAdapter().notifyDataSetChanged();
                hideProgress();
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                hideProgress();
            }
        });
    }

    // Moves the groom and the bride to the top of the list
    private void sortMembers(){
        // Example: [A, bride, B, groom] becomes [groom, bride, A, B], because the bride is moved
        // to the front first and the groom is then placed before her.
        MiniCustomerGroupMember groom = null;
        MiniCustomerGroupMember bride = null;
        for(MiniCustomerGroupMember member : members){
            String identity = member.getIdentity();
            if("新郎".equals(identity)){
                groom = member;
            }else if("新娘".equals(identity)){
                bride = member;
            }
            // Stops once both are found; if several members share an identity, the last one seen
            // before that point is the one moved.
            if(groom != null && bride != null){
                break;
            }
        }
        // Computed only when the server returns a list; before that it stays false.
        hasGroomAndBride = groom != null && bride != null;

        if(bride != null){
            members.remove(bride);
            members.add(0, bride);
        }
        if(groom != null){
            members.remove(groom);
            members.add(0, groom);
        }
    }

    /**
     * Adapter over members; rows past the end of members are the action rows, with their type
     * worked out from the position.
     */
    private class MemberAdapter extends BaseRecyclerAdapter{
        private final int TYPE_MEMBER = 0;
        private final int TYPE_ADD_SPOUSE = 1;
        private final int TYPE_ADD_FRIEND = 2;

        MemberAdapter() {
            super(WeddingTaskSelectMemberActivity.this, members);
        }

        @Override
        public int getItemCount() {
            // Example: 3 members without both groom and bride give 5 rows, and view-only users see
            // just the 3.
            if(isViewOnly){
                return members.size();
            }
            // Extra rows: "add friend", plus "invite spouse" while the couple is incomplete
            return (hasGroomAndBride ? members.size() + 1 : members.size() + 2);
        }

        protected int getMemberViewType(MiniCustomerGroupMember member, int position){
            if(isViewOnly){
                return TYPE_MEMBER;
            }
            // Example: with 5 rows, position 4 is "add friend" and position 3 is "invite spouse";
            // when both groom and bride exist only the last row is an action row.
            int lastPos = getItemCount() - 1;
            if(position == lastPos){
                return TYPE_ADD_FRIEND;
            }
            if(hasGroomAndBride == false && position == lastPos - 1){
                return TYPE_ADD_SPOUSE;
            }
            return TYPE_MEMBER;
        }

        /**
         * Action rows reach here with a null member, so their layouts are left as inflated.
         */
        public void bindMember(ItemViewHolder holder, MiniCustomerGroupMember member, int position){
            if(member != null){
                holder.setStyledLabel(R.id.iv_avatar, member.getHeadImageUrl());
                holder.getView(R.id.tv_groom).setVisibility("新郎".equals(member.getIdentity()) ? View.VISIBLE : View.GONE);
                holder.getView(R.id.tv_bride).setVisibility("新娘".equals(member.getIdentity()) ? View.VISIBLE : View.GONE);
                holder.setText(R.id.tv_name, (CharSequence) member.getName());
                // The check mark depends on contains, so it relies on how the member class
                // compares instances.
                holder.getView(R.id.iv_check).setVisibility(selectedMembers.contains(member) ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Rows without a member get the id -1.
         */
        protected long getMemberId(MiniCustomerGroupMember item, int position){
            return item != null ? item.getId() : -1;
        }

        protected void handleItemClick(ItemViewHolder holder, MiniCustomerGroupMember member, int position){
            switch (holder.position){
                case TYPE_MEMBER:
                    // Each tap adds or removes the member, and the full redraw updates every check
                    // mark.
                    if(selectedMembers.contains(member)){
                        selectedMembers.remove(member);
                    }else{
                        selectedMembers.add(member);
                    }
                    notifyDataSetChanged();
                    break;
                case TYPE_ADD_SPOUSE :
                    // Opens the invite-spouse screen; the list is not reloaded here afterwards.
                    InviteSpouseActivity.start(WeddingTaskSelectMemberActivity.this);
                    break;
                case TYPE_ADD_FRIEND:
                    // Opens the friend settings for this group.
                    FriendsSettingActivity.startForGroupId(WeddingTaskSelectMemberActivity.this, group.getId(), 0);
                    break;
            }
        }

        @Override
        public int getLayoutId(int viewType) {
            // A type not listed here yields 0 as the layout resource.
            int layoutRes = 0;
            switch (viewType){
                case TYPE_MEMBER:
                    layoutRes = R.layout.activity_wedding_task_select_member_item;
                    break;
                case TYPE_ADD_FRIEND:
                    layoutRes = R.layout.activity_wedding_task_select_member_add_friend;
                    break;
                case TYPE_ADD_SPOUSE:
                    layoutRes = R.layout.activity_wedding_task_select_member_add_spouse;
                    break;
            }
            return layoutRes;
        }

        @Override
        protected long getStableId(Object item, int position) {
            // These overrides turn the base adapter's untyped item into a member and pass it to
            // the typed helpers above.
            return getMemberId(((MiniCustomerGroupMember) item), position);
        }

        @Override
        public void bindItem(ItemViewHolder holder, Object item, int position) {
            bindMember(holder, (MiniCustomerGroupMember) item, position);
        }

        @Override
        protected int getItemType(Object item, int position) {
            return getMemberViewType((MiniCustomerGroupMember) item, position);
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, Object item, int position) {
            handleItemClick(holder, (MiniCustomerGroupMember) item, position);
        }
    }
}
