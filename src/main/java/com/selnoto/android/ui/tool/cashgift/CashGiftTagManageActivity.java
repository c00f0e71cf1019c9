/*
 * Lists the cash-gift tags of one group, read from the local CashGiftStore, and lets the user
 * delete or rename each one. loadTags pairs every tag with its entries into TagGroup rows, and
 * TagAdapter renders those rows from the shared tagGroups list. Delete and rename first ask the
 * server through HttpClient. Only when the server call succeeds does the code update the local
 * store, the in-memory row and the adapter, so on failure the screen and the store keep their old
 * state.
 */
package com.selnoto.android.ui.tool.cashgift;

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

import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.CashGiftStore;
import com.selnoto.android.widget.dialog.CashGiftRenameDialog;
import com.selnoto.android.widget.dialog.CommonDialog;
import com.selnoto.common.mini.domain.MiniToolCashGiftTag;

import java.util.ArrayList;
import java.util.List;

public class CashGiftTagManageActivity extends ToolbarActivity {

    /**
     * Intent key that start writes and loadTags reads, so both must use this same constant.
     */
    private static final String EXTRA_GROUP_ID = "group_id";

    @BindView(R.id.layout_no_tag)
    RelativeLayout mLayoutNoTag;
    @BindView(R.id.rv_label)
    RecyclerView mRvTag;

    /**
     * Set once in loadTags and later used by renameTag to check for duplicate names within the
     * same group.
     */
    private int groupId;

    /**
     * The adapter's backing list, one entry per tag in store order; delete removes from it and
     * rename changes it in place.
     */
    private List<TagGroup> tagGroups;

    /**
     * Entry point that passes the group whose tags are shown; without it loadTags falls back to
     * group 0.
     */
    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, CashGiftTagManageActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_gift_tag_manage);
        ButterKnife.bind(this);

        loadTags();

    }

    /**
     * An empty tag list shows the no-tag layout and never attaches an adapter, so the delete and
     * rename paths can only run when at least one tag exists.
     */
    private void loadTags() {
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);

        tagGroups = new ArrayList<>();
        List<ToolCashGiftTag> tags = CashGiftStore.getTagsByGroup(groupId);
        if (tags.size() == 0) {
            mLayoutNoTag.setVisibility(View.VISIBLE);
            mRvTag.setVisibility(View.GONE);
        } else {
            for (ToolCashGiftTag tag : tags) {
                // Entries are fetched per tag and group up front, so every row's count and total
                // come from this snapshot and are not re-read on bind.
                List<ToolCashGiftEntry> entries = CashGiftStore.getEntriesByTagAndGroup(tag.getId(), groupId);
                tagGroups.add(new TagGroup(tag, entries));
            }

            mRvTag.setLayoutManager(new LinearLayoutManager(this));
            mRvTag.addItemDecoration(new DefaultItemDecoration(this)
                    .setSpacingChain(5)
                    .setDividerColor(0));
            mRvTag.setAdapter(new TagAdapter());
        }
    }

    /**
     * Holds a tag together with its entry list; the same list object is later changed in place by
     * confirmDelete when the tag is removed.
     */
    private class TagGroup {
        public TagGroup(ToolCashGiftTag tag, List<ToolCashGiftEntry> entries) {
            this.tag = tag;
            this.entries = entries;
        }

        public ToolCashGiftTag tag;
        public List<ToolCashGiftEntry> entries;
    }

    private class TagAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_cash_gift_manage, parent, false), viewType);
        }

        /**
         * Sums the amounts on every bind. For example, entries of 200 and 300 give a count of 2
         * and a total of 500 in the statistics line. The listeners capture the TagGroup object
         * rather than the position, so they still point to the right row after earlier rows are
         * removed.
         */
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final TagGroup group = tagGroups.get(position);
            holder.getTextView(R.id.tv_title).setText(group.tag.getName());
            int total = 0;
            for (ToolCashGiftEntry entry : group.entries) {
                total += entry.getAmount();
            }
            holder.getTextView(R.id.tv_statistics).setText(String.format("%d笔礼金，共%d元", group.entries.size(), total));

            holder.getView(R.id.fl_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(group);
                }
            });

            holder.getView(R.id.fl_rename).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameTag(group);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tagGroups.size();
        }
    }

    /**
     * Only the confirm button sends the DELETE request; cancel just closes the dialog.
     */
    private void confirmDelete(final TagGroup group) {
        new CommonDialog(this)
                .setTitle("确认删除？")
                .setMessage("删除本标签后，相关的礼金将会保留")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpClient.getInstance().delete(String.format(ApiUrls.cashGiftTagByIdUrl, group.tag.getId()), null, null, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean success) {
                                // The server reports the result as a Boolean, and false leaves
                                // everything as it was.
                                if (success) {
                                    // Entries are kept and detached from the tag by setting their
                                    // tag id to 0, and they are saved before the tag itself is
                                    // deleted from the store.
                                    for (ToolCashGiftEntry entry : group.entries) {
                                        entry.setTagId(0);
                                    }
                                    CashGiftStore.saveEntries(group.entries);
                                    CashGiftStore.deleteTag(group.tag.getId());

                                    // The index must be read before removal because
                                    // notifyItemRemoved needs the row's old position.
                                    int indexOf = tagGroups.indexOf(group);
                                    tagGroups.remove(indexOf);
                                    mRvTag.getAdapter().notifyItemRemoved(indexOf);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The duplicate check runs locally against tags of groupId before any request is sent. A clash
     * shows a toast and returns false. Otherwise the PUT is fired and true is returned at once,
     * without waiting for the server's reply.
     */
    private void renameTag(final TagGroup group) {
        new CashGiftRenameDialog(this)
                .setRenameListener(new CashGiftRenameDialog.OnRenameListener() {
                    @Override
                    public boolean onRename(final String newName) {
                        if (CashGiftStore.hasTagNamed(newName, groupId)) {
                            showToast("已存在重复的标签");
                            return false;
                        } else {
                            // The request body copies the tag's id and customer group id and
                            // changes only the name.
                            MiniToolCashGiftTag tag = new MiniToolCashGiftTag();
                            tag.setName(newName);
                            tag.setCustomerGroupId(group.tag.getCustomerGroupId());
                            tag.setId(group.tag.getId());
                            HttpClient.getInstance().put(String.format(ApiUrls.cashGiftTagByIdUrl, group.tag.getId()), tag, null, new JsonCallback<ToolCashGiftTag>(ToolCashGiftTag.class) {
                                @Override
                                public void onSuccess(ToolCashGiftTag result) {
                                    group.tag.setName(newName);
                                    mRvTag.getAdapter().notifyItemChanged(tagGroups.indexOf(group));
                                    CashGiftStore.saveTag(group.tag);
                                }
                            });

                            return true;
                        }
                    }
                })
                .show();
    }
}
