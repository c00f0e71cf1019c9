/*
 * Shows the tags of one cash-gift group in a list, with each row giving the tag name, its entry
 * count and amount total, plus rename and delete actions. onCreate binds the views, and loadTags
 * then reads the tags from CashGiftCache and builds the tags list of TagWithEntries, which the
 * inner adapter reads by position. Rename and delete each send a request through ApiClient. Only
 * on success do they update the in-memory item, the cache and the adapter row. A group with no
 * tags shows the no-tag layout instead of the list, and no adapter is set in that case.
 */
package com.selnoto.android.activity.tool.cashgift;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CashGiftCache;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;
import com.selnoto.android.ui.dialog.CashGiftRenameDialog;
import com.selnoto.android.ui.dialog.CommonDialog;
import com.selnoto.common.mini.domain.MiniToolCashGiftTag;

import java.util.ArrayList;
import java.util.List;

public class CashGiftTagManageActivity extends BaseActivity3 {

    /**
     * Intent key that start writes and loadTags reads; a missing extra gives group id 0.
     */
    private static final String EXTRA_GROUP_ID = "group_id";
    @BindView(R.id.layout_no_tag)
    RelativeLayout mLayoutNoTag;
    @BindView(R.id.rv_label)
    RecyclerView mRvTag;

    /**
     * Read by the adapter and both dialog callbacks to scope cache lookups and duplicate-name
     * checks to this group.
     */
    int groupId;
    /**
     * Backing list of the adapter, so any add or remove must be followed by the matching notify
     * call, as the delete path does.
     */
    List<TagWithEntries> tags;


    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, CashGiftTagManageActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_gift_tag_manage);
        // Must run after setContentView and before loadTags, which touches the bound fields
        // mLayoutNoTag and mRvTag.
        ButterKnife.bind(this);
        loadTags();
    }

    private void loadTags() {
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID,0);
        tags = new ArrayList<>();
        List<ToolCashGiftTag> toolCashGiftTags = CashGiftCache.getTags(groupId);
        // An empty tag list shows the no-tag layout and hides the list; the adapter is never set,
        // so no rows and no click handlers exist.
        if(toolCashGiftTags.size() == 0){
            mLayoutNoTag.setVisibility(View.VISIBLE);
            mRvTag.setVisibility(View.GONE);
        } else {
            for (ToolCashGiftTag tag : toolCashGiftTags) {
                // Entries are fetched once per tag here, so the counts and totals shown stay based
                // on these lists for the life of the activity.
                List<ToolCashGiftEntry> entries = CashGiftCache.getEntries(tag.getId(),groupId);
                tags.add(new TagWithEntries(tag,entries));
            }
            mRvTag.setLayoutManager(new LinearLayoutManager(this));
            // Added only once because loadTags is called only from onCreate; calling it again
            // would add another decoration to the same RecyclerView.
            mRvTag.addItemDecoration(new ItemDecoration(this).setSize(5).setColor(0));
            mRvTag.setAdapter(new TagAdapter());
        }

    }

    private class TagAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AdapterViewHolder) holder ,position);
        }

        public AdapterViewHolder createItemHolder(ViewGroup parent, int viewType){
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_cash_gift_manage,parent,false),viewType);
        }

        /**
         * Fills one row from tags at the given position. The total is recomputed on every bind by
         * summing entry amounts; for example, entries of 200 and 500 show a count of 2 and a total
         * of 700. Both click handlers capture the TagWithEntries rather than the position, so they
         * still point at the right tag after other rows are removed.
         */
        public void bindItem(final AdapterViewHolder holder, int position){
            final TagWithEntries item = tags.get(position);
            holder.getTextView(R.id.tv_title).setText(item.tag.getName());
            int sum = 0;
            for (ToolCashGiftEntry entry : item.entries) {
                sum += entry.getAmount();
            }
            holder.getTextView(R.id.tv_statistics).setText(String.format("%d笔礼金，共%d元",item.entries.size(),sum));
            holder.getView(R.id.fl_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(item);
                }
            });
            holder.getView(R.id.fl_rename).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRenameDialog(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }
    }

    private void showRenameDialog(final TagWithEntries item) {
        new CashGiftRenameDialog(this).setOnRenameListener(new CashGiftRenameDialog.OnRenameListener() {
            @Override
            public boolean onRename(final String name) {
                // Duplicate names are checked against the cache for this group. Returning false
                // reports the rename as rejected to the dialog, and no request is sent.
                if(CashGiftCache.hasTagName(name,groupId)) {
                    showToast("已存在重复的标签");
                    return false;
                } else {
                    // The request body carries the new name plus the tag's existing id and
                    // customer group id; the same id also forms the request path.
                    MiniToolCashGiftTag miniToolCashGiftTag = new MiniToolCashGiftTag();
                    miniToolCashGiftTag.setName(name);
                    miniToolCashGiftTag.setCustomerGroupId(item.tag.getCustomerGroupId());
                    miniToolCashGiftTag.setId(item.tag.getId());
                    String url = String.format("/tool/cashGiftTag/%d",item.tag.getId());
                    ApiClient.put(url, miniToolCashGiftTag, null, new ApiCallback(ToolCashGiftTag.class) {
                        @Override
                        public void onSuccess(Object result) {
                            onRenamed((ToolCashGiftTag) result);
                        }

                        @Override
                        public void onFailure() {

                        }

                        // Runs only on a successful response. The new name comes from the dialog
                        // input captured above, not from the returned tag. The row is refreshed at
                        // the item's current index, and the tag is then written back to the cache.
                        public void onRenamed(ToolCashGiftTag result) {
                            item.tag.setName(name);
                            mRvTag.getAdapter().notifyItemChanged(tags.indexOf(item));
                            CashGiftCache.saveTag(item.tag);
                        }
                    });
                    return true;
                }
            }
        }).show();
    }

    private void confirmDelete(final TagWithEntries item) {
        new CommonDialog(this).setTitleText("确认删除？")
                .setMessageText("删除本标签后，相关的礼金将会保留")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = String.format("/tool/cashGiftTag/%d",item.tag.getId());
                        ApiClient.delete(url, null, null, new ApiCallback(Boolean.class) {
                            @Override
                            public void onSuccess(Object result) {
                                onDeleted((Boolean) result);
                            }

                            @Override
                            public void onFailure() {
                            }

                            // Acts only when the server returns true. Entries are detached by
                            // setting their tag id to 0 and saved before the tag itself is removed
                            // from the cache, which keeps the gifts as the dialog message states.
                            public void onDeleted(Boolean superBoolean) {
                                if (superBoolean) {
                                    // the entries are kept, only their tag is cleared
                                    for (ToolCashGiftEntry entry : item.entries) {
                                        entry.setTagId(0);
                                    }
                                    CashGiftCache.saveEntries(item.entries);
                                    CashGiftCache.deleteTag(item.tag.getId());
                                    // The index is read before removal so that notifyItemRemoved
                                    // gets the row's old position; for example, removing the
                                    // second of three tags notifies position 1.
                                    int index = tags.indexOf(item);
                                    tags.remove(index);
                                    mRvTag.getAdapter().notifyItemRemoved(index);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Pairs a cached tag with the entries that carried its id when loadTags ran; rename and delete
     * change these fields in place.
     */
    class TagWithEntries {
        public ToolCashGiftTag tag;
        public List<ToolCashGiftEntry> entries;

        public TagWithEntries(ToolCashGiftTag tag, List<ToolCashGiftEntry> entries) {
            this.tag = tag;
            this.entries = entries;
        }
    }
}
