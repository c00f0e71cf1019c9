/*
 * Shows a read-only list of order modification records that arrive in the launching Intent.
 * onCreate reads the "modificationList" serializable extra and refuses to start without it.
 * initViews then picks between the RecyclerView and the empty view. The inner adapter reads the
 * same list field and fills each row with the record's content, the operator name with a
 * timestamp, and a reply line chosen from the record's status.
 */
package com.selnoto.android.ui.personal;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrderModification;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PersonalOrderModificationRecordActivity extends ToolbarActivity {

    private List<MiniPhotoFollowOrderModification> modificationList;

    private RecyclerView recyclerView;
    private View         emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The background colour is put on the window before the content view is inflated, so areas
        // the layout leaves uncovered show it.
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_modification_record);
        // The cast is unchecked because of generic erasure, so a list holding some other element
        // type would only fail later, when bindItem reads an element.
        modificationList = (List<MiniPhotoFollowOrderModification>) getIntent().getSerializableExtra("modificationList");
        // A missing extra throws during creation and crashes the screen. An empty list is accepted
        // and ends up showing the empty view.
        if (modificationList == null) {
            throw new IllegalArgumentException("需要photoTeam");
        }
        setTitle("订单修改的历史记录");

        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.personal_order_modification_record_recycler);
        emptyView = findView(R.id.personal_order_modification_record_empty);

        // Only a non-empty list gets an adapter and layout manager. With zero records the recycler
        // is hidden and emptyView is shown instead.
        if (modificationList != null && modificationList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            recyclerView.setAdapter(new ModificationRecordAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Both setters return the decoration, so the spacing and the divider colour are
            // chained into the single addItemDecoration call.
            recyclerView.addItemDecoration(new RowDividerDecoration(this).setFirstSpacingChain(10).setDividerColorChain(getResources().getColor
                    (R.color.background)));
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is backed directly by the activity's modificationList field, so it must be built
     * after onCreate has assigned that field.
     */
    private class ModificationRecordAdapter extends BaseRecyclerAdapter<MiniPhotoFollowOrderModification> {

        public ModificationRecordAdapter() {
            super(PersonalOrderModificationRecordActivity.this, modificationList);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_order_modification_record_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoFollowOrderModification data, int position) {
            holder.getTextView(R.id.personal_order_modification_record_item_content).setText(data.getContent());
            // The time uses "HH", a 24-hour clock, so 14:05 prints as 14:05.
            holder.getTextView(R.id.personal_order_modification_record_item_time).setText(String.format("%s " + "于%s 修改", data.getOperatorName(),
                    new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format(data.getCreateTime())));

            // Accepted and rejected records get a reply text. Any other status sets an empty
            // string, which matters because a recycled holder would otherwise keep the previous
            // row's reply.
            switch (data.getStatus()) {
                case accepted:
                    holder.getTextView(R.id.personal_order_modification_record_item_reply).setText("你已确认修改");
                    break;
                case rejected:
                    holder.getTextView(R.id.personal_order_modification_record_item_reply).setText("你已拒绝修改");
                    break;
                default:
                    holder.getTextView(R.id.personal_order_modification_record_item_reply).setText("");
                    break;
            }
        }

    }
}
