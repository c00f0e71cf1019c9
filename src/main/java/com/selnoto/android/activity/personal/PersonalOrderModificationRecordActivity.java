/*
 * Shows a read-only history of order modifications passed in under "modificationList". Each row
 * shows the change, who made it and when, plus a reply line chosen from the modification's status.
 * An empty list shows the empty view, and the recycler is then never given an adapter or layout
 * manager.
 */
package com.selnoto.android.activity.personal;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.recycler.LoadMoreListener;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrderModification;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PersonalOrderModificationRecordActivity extends BaseActivity3 {

    private List<MiniPhotoFollowOrderModification> modifications;

    private View emptyView;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_modification_record);
        // Unchecked cast of the serialized extra; a missing extra stops the screen with
        // IllegalArgumentException.
        modifications = (List<MiniPhotoFollowOrderModification>) getIntent().getSerializableExtra("modificationList");
        if (modifications == null) {
            throw new IllegalArgumentException("需要photoTeam");
        }
        setTitle("订单修改的历史记录");
        initViews();
    }

    private void initViews() {
        recyclerView = $(R.id.personal_order_modification_record_recycler);
        emptyView = $(R.id.personal_order_modification_record_empty);
        // A null list already threw in onCreate, so in practice the size test decides which view
        // is shown.
        if(modifications==null|| modifications.size()<=0){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Returning early skips the adapter setup, which only matters when there are rows.
            return;
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(new RecordAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LoadMoreListener(this).setDividerHeight(10).setDividerColor(getResources().getColor(R.color.background)));
    }


    private class RecordAdapter extends BaseRecyclerAdapter<MiniPhotoFollowOrderModification> {

        public RecordAdapter() {
            super(PersonalOrderModificationRecordActivity.this, modifications);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_order_modification_record_item;
        }

        @Override
        public void bindView(AdapterViewHolder holder, MiniPhotoFollowOrderModification model, int position) {
            holder.getTextView(R.id.personal_order_modification_record_item_content).setText(model.getContent());
            // Same "<operator> 于<time> 修改" subtitle as the pending-modifications screen, with the
            // time in pattern yyyy.MM.dd HH:mm:ss.
            holder.getTextView(R.id.personal_order_modification_record_item_time).setText(String.format("%s 于%s 修改",model.getOperatorName(),new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format(model.getCreateTime())));
            // An accepted status gives "你已确认修改", a rejected one gives "你已拒绝修改", and any other
            // status blanks the line.
            switch (model.getStatus()){
                case accepted:
                    holder.getTextView(R.id.personal_order_modification_record_item_reply).setText("你已确认修改");
                    break;
                case rejected:
                    holder.getTextView(R.id.personal_order_modification_record_item_reply).setText("你已拒绝修改");
                    break;
                default:
                    // Clearing the text matters because holders are recycled, and a row could
                    // otherwise keep a reply from an earlier item.
                    holder.getTextView(R.id.personal_order_modification_record_item_reply).setText("");
                    break;
            }
        }

    }
}
