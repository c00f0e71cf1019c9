/*
 * Lists the groups of one diary and lets the user delete groups that have no posts, create new
 * ones up to a cap, and pick one to return to the caller. onCreate runs initViews, which reads the
 * diary id and sets up the RecyclerView, and then loadGroups fetches the list into the shared
 * groups field that the inner adapter reads directly. deleteGroup edits that same list after the
 * server confirms a delete, and a RESULT_OK from the create screen triggers a fresh load. Choosing
 * a row hands the category back as the "group" extra and closes the screen.
 */
package com.selnoto.android.activity.time;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.DividerDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.common.mini.domain.MiniTimeCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaryGroupSettingActivity extends BaseActivity3 {
    private CircleProgressBar progressBar;
    private View errorView;
    private View emptyView;
    private RecyclerView groupList;
    private FrameLayout createButton;

    private int diaryId;
    /**
     * Backing list for DiaryGroupAdapter; it is changed in place (cleared and refilled, or shrunk
     * by one) and never reassigned after initViews, so the adapter always sees the current
     * contents.
     */
    private List<MiniTimeCategory> groups;

    /**
     * At this many groups the create button is hidden; the delete path shows it again once the
     * count falls to one below.
     */
    private final int maxGroupCount = 14;
    /**
     * A compile-time constant, which lets onActivityResult use it as a switch case label.
     */
    private final int createRequestCode = 100;

    public static void start(Activity activity, int diaryId, int requestCode) {
        Intent intent = new Intent(activity, DiaryGroupSettingActivity.class);
        intent.putExtra("diaryId", diaryId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_group_setting);
        initViews();
        // initViews finishes the activity when the diary id is missing and returns before the
        // views exist, so loading must be skipped or it would touch null views.
        if (!isFinishing()) {
            loadGroups();
        }
    }

    private void initViews() {
        diaryId = getIntent().getIntExtra("diaryId", -1);
        if (diaryId == -1) {
            finish();
            return;
        }
        groups = new ArrayList<MiniTimeCategory>();
        progressBar = (CircleProgressBar) $(R.id.progress_bar);
        groupList = (RecyclerView) $(R.id.rv_groups);
        emptyView = $(R.id.empty_view);
        errorView = $(R.id.error_view);
        createButton = (FrameLayout) $(R.id.fl_create);

        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.addItemDecoration(new DividerDecoration(this).setDividerHeight(1));
        groupList.setAdapter(new DiaryGroupAdapter());
    }

    private void loadGroups() {
        // Each load, including a retry from the reload button, starts by hiding both the empty and
        // error views and showing the progress bar.
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        String url = AppConfig.baseUrl + "/category/list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("diaryId", diaryId);
        ApiClient.get(url, params, new ListCallback<MiniTimeCategory>(MiniTimeCategory.class) {

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MiniTimeCategory> result) {
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                // Clearing before adding makes a reload replace the list instead of appending to
                // it.
                groups.clear();
                groups.addAll(result);
                groupList.getAdapter().notifyDataSetChanged();
                groupList.scrollBy(0, 0);

                // Three layouts: no groups shows the empty view; 14 or more hides the create
                // button and drops the top padding; anything else shows the button and reserves
                // 56dp of top padding while it is visible.
                if (groups.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                else if (groups.size() >= maxGroupCount) {
                    createButton.setVisibility(View.GONE);
                    groupList.setPadding(0, 0, 0, 0);
                }
                else {
                    createButton.setVisibility(View.VISIBLE);
                    groupList.setPadding(0, DensityUtil.dpToPx(56.0F), 0, 0);
                    // Posted so the scroll runs after the padding change has been laid out,
                    // bringing the first row back to the top.
                    groupList.post(new Runnable() {
                        @Override
                        public void run() {
                            ((LinearLayoutManager) groupList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                        }
                    });
                }
            }
        });
    }

    private void deleteGroup(final MiniTimeCategory category) {
        String url = AppConfig.baseUrl + "/category/delete/" + category.getId();
        // Params are null because the id travels in the path. The server reply is read as a
        // Boolean, and a false reply is handled the same way as a network failure.
        ApiClient.post(url, (RequestParams) null, new ApiCallback(Boolean.class) {

            @Override
            public void onSuccess(Object result) {
                onDeleted((Boolean) result);
            }

            @Override
            public void onFailure() {
                ToastUtil.show(DiaryGroupSettingActivity.this, "删除失败");
            }

            public void onDeleted(Boolean success) {
                if (success) {
                    EventTracker.onEvent(DiaryGroupSettingActivity.this, "删除分组");
                    // The list is only edited when the category is still present; if it is gone,
                    // the success toast and all view updates are skipped.
                    int index = groups.indexOf(category);
                    if (index != -1) {
                        ToastUtil.show(DiaryGroupSettingActivity.this, "删除成功");
                        groupList.getAdapter().notifyItemRemoved(index);
                        groups.remove(category);
                        // Checking for exactly 13 catches the moment the list drops below the cap:
                        // going from 14 to 13 brings the create button and its padding back, while
                        // further deletes leave them as they are.
                        if (groups.size() == maxGroupCount - 1) {
                            createButton.setVisibility(View.VISIBLE);
                            groupList.setPadding(0, DensityUtil.dpToPx(56.0F), 0, 0);
                            groupList.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((LinearLayoutManager) groupList.getLayoutManager()).scrollToPositionWithOffset(0,
                                            0);
                                }
                            });
                        }
                        else if (groups.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else {
                    onFailure();
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_create_group:
            CreateDiaryGroupActivity.start(this, diaryId, createRequestCode);
            break;
        case R.id.btn_reload:
            loadGroups();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled create screen leaves the list as it is; only a successful one causes a
        // reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case createRequestCode:
                loadGroups();
                break;
            }
        }
    }

    /**
     * Binds rows straight from the activity's groups list, so every change to that list must be
     * followed by a notify call on this adapter.
     */
    private class DiaryGroupAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * viewType is passed through unchanged; getItemViewType is not overridden, so every row
         * uses item_diary_group.
         */
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(parent, R.layout.item_diary_group, viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            final MiniTimeCategory category = groups.get(position);
            final TextView deleteButton = holder.getDeleteView();
            // Set on every bind because holders are recycled and would otherwise keep the swipe
            // state left by their previous item.
            holder.getSwipeLayout().setState(1);
            // Groups that still contain posts get a greyed-out delete button
            if (category.getPostCount() > 0) {
                deleteButton.setBackgroundColor(Color.parseColor("#aeaeae"));
            }
            else {
                deleteButton.setBackgroundColor(Color.parseColor("#ff5a5f"));
            }
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rechecked at click time: a group that still has posts only gets a toast,
                    // never a server delete.
                    if (category.getPostCount() > 0) {
                        ToastUtil.show(DiaryGroupSettingActivity.this, "分组内容尚未清空");
                    }
                    else {
                        deleteGroup(category);
                    }
                }
            });
            holder.getImageView(R.id.iv_group).load(category.getIconFileName());
            holder.getTextView(R.id.tv_name).setText(category.getName());
            holder.getTextView(R.id.tv_diary_count).setText("（" + category.getPostCount() + "篇）");
            // Tapping the row, rather than the swipe button, selects the group: it goes back in
            // the result intent under "group" with RESULT_OK.
            holder.getView(R.id.ll_group).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("group", category);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Read live from groups, so the count reflects deletions made in deleteGroup.
            return groups.size();
        }
    }
}
