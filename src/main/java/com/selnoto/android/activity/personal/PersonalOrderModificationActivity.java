/*
 * Shows the pending order modifications the caller passes under "modificationList" and lets the
 * user accept or reject each one. Each button sends a status request for that modification. On a
 * true reply the item is removed from the list the adapter shares, the removal is animated, and
 * the screen is marked as modified. When the last item goes, the list is swapped for the empty
 * view after a delay. On finish, a modified screen returns the shortened list as its result so the
 * caller can refresh.
 */
package com.selnoto.android.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.recycler.LoadMoreListener;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.net.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.MultiAnimationItemAnimator;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrderModification;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PersonalOrderModificationActivity extends BaseActivity3 {

    private RecyclerView recyclerView;
    private View emptyView;

    private List<MiniPhotoFollowOrderModification> modifications;

    /**
     * Set only after a successful accept or reject; finish() reads it to decide whether to report
     * RESULT_OK. It is package-private and written from the anonymous request callbacks.
     */
    boolean modified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.color.background);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_modification);
        // The cast is unchecked and the extra must be a serializable list; a missing extra crashes
        // the screen instead of showing it empty.
        modifications = (List<MiniPhotoFollowOrderModification>) getIntent().getSerializableExtra("modificationList");
        if (modifications == null) {
            throw new IllegalArgumentException("需要ModificationList");
        }
        setTitle("确认订单修改");
        initViews();
    }

    @Override
    public void finish() {
        // When nothing changed, no result is set, so the caller gets the default cancelled result;
        // setResult has to run before super.finish() to be delivered.
        if (modified) {
            Intent intent = new Intent();
            // List itself is not Serializable, so the cast selects the Serializable putExtra
            // overload and depends on the runtime list being serializable.
            intent.putExtra("modificationList", (Serializable)modifications);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    private void initViews() {
        recyclerView = $(R.id.personal_order_modification_recycler);
        emptyView = $(R.id.personal_order_modification_empty);
        // The adapter is built on the same modifications list, so removeModification's changes to
        // that list are what the rows show.
        recyclerView.setAdapter(new ModificationAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MultiAnimationItemAnimator());
        recyclerView.addItemDecoration(new LoadMoreListener(this).setDividerHeight(10).setDividerColor(getResources().getColor(R.color.background)));
        // The list starts visible even when the passed list is empty; the empty view only appears
        // after the last item is removed here.
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }


    class ModificationAdapter extends BaseRecyclerAdapter<MiniPhotoFollowOrderModification> {

        public ModificationAdapter() {
            super(PersonalOrderModificationActivity.this, modifications);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_order_modification_item;
        }

        @Override
        public void bindView(AdapterViewHolder holder, final MiniPhotoFollowOrderModification modification, int position) {
            holder.getTextView(R.id.personal_order_modification_item_content).setText(modification.getContent());
            // The subtitle reads "<operator> 于<time> 修改", with the time in pattern yyyy.MM.dd
            // HH:mm:ss; a new formatter is made on each bind.
            holder.getTextView(R.id.personal_order_modification_item_time).setText(String.format("%s 于%s 修改",modification.getOperatorName(),new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format(modification.getCreateTime())));
            holder.getView(R.id.personal_order_modification_item_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is built from the id, so id 42 gives
                    // "/photoFollowOrderModification/42/status/accepted"; no parameters are sent.
                    ApiClient.request(String.format("/photoFollowOrderModification/%d/status/accepted",modification.getId()),null,new ApiCallback<Boolean>(Boolean.class){

                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onSuccess(Boolean success) {
                            // Only a true reply removes the row; a false reply or a failure leaves
                            // it with live buttons so the user can try again.
                            if(success){
                                // The captured item is passed rather than the bound position,
                                // because positions shift once earlier rows are removed.
                                removeModification(modification);
                                modified=true;
                            }
                        }
                    });
                }
            });
            holder.getView(R.id.personal_order_modification_item_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as accept, with the status segment "rejected".
                    ApiClient.request(String.format("/photoFollowOrderModification/%d/status/rejected",modification.getId()),null,new ApiCallback<Boolean>(Boolean.class){

                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onSuccess(Boolean success) {
                            if(success){
                                removeModification(modification);
                                modified=true;
                            }
                        }
                    });
                }
            });
        }

        private void removeModification(MiniPhotoFollowOrderModification modification){
            // The item is located by equals; -1 means it is already gone, for example when both of
            // two quick taps succeed, and then nothing happens.
            int position=data.indexOf(modification);
            if(position!=-1){
                modifications.remove(position);
                // Notifying only the removed position lets the item animator play the removal
                // instead of redrawing the whole list.
                notifyItemRemoved(position);
                if(modifications.size()==0){
                    // wait for the remove animation before showing the empty view
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }, 600);
                }
            }

        }


    }

}
