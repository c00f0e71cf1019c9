/*
 * Lists the groups of one diary and lets the user delete empty groups, open the create screen, or
 * pick a group to return to the caller. loadGroups fetches the list into the groups field, which
 * the inner adapter reads directly, and switches the progress, error, empty and create views.
 * deleteGroup removes an entry after the server confirms it and adjusts the same views. A
 * RESULT_OK from CreateDiaryGroupActivity triggers a fresh loadGroups, and the create bar is shown
 * only while fewer than maxGroupCount groups exist.
 */
package com.selnoto.android.ui.time;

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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.SlidableViewHolder;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.common.mini.domain.MiniTimeCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 管理时光册的分组。
 */
public class DiaryGroupSettingActivity extends ToolbarActivity {

    /**
     * Cap on groups: at this many or more the create bar is hidden, and deleting back to one below
     * it shows the bar again.
     */
    private final int maxGroupCount = 14;
    /**
     * Matched in onActivityResult to tell the create screen's result apart from others.
     */
    private final int createRequestCode = 100;

    public static void start(Activity activity, int diaryId, int requestCode) {
        Intent intent = new Intent(activity, DiaryGroupSettingActivity.class);
        intent.putExtra("diaryId", diaryId);
        activity.startActivityForResult(intent, requestCode);
    }

    private CircleProgressBar progressBar;
    private RecyclerView listView;
    private View emptyView;
    private View errorView;
    private FrameLayout createLayout;

    private int diaryId;

    /**
     * Shared by the load and delete callbacks and the adapter; it is changed in place, so the
     * adapter keeps the same reference.
     */
    private List<MiniTimeCategory> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_group_setting);
        initViews();
        // initViews finishes without looking up views when no diary id was passed; skipping
        // loadGroups then avoids using views that were never assigned.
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
        groups = new ArrayList<>();
        progressBar = findView(R.id.progress_bar);
        listView = findView(R.id.rv_groups);
        emptyView = findView(R.id.empty_view);
        errorView = findView(R.id.error_view);
        createLayout = findView(R.id.fl_create);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new ItemDividerDecoration(this).setFirstSpacing(1));
        listView.setAdapter(new DiaryGroupAdapter());
    }

    private void loadGroups() {
        // Resets the result views before each request, so a reload from the retry button starts
        // with only the spinner showing.
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("diaryId", String.valueOf(diaryId));
        HttpClient.getInstance().get(ApiUrls.categoryListUrl, params, new ListCallback<MiniTimeCategory>(MiniTimeCategory.class) {
            @Override
            public void onFailure(Call call, Exception exception) {
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MiniTimeCategory> result) {
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                groups.clear();
                groups.addAll(result);
                listView.getAdapter().notifyDataSetChanged();

                listView.scrollBy(0, 0);

                // Three outcomes: zero groups shows the empty view; maxGroupCount or more hides
                // the create bar and removes the top padding; otherwise the bar is shown and the
                // list gets 56dp of top padding so its first row is not covered by it.
                if (groups.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else if (groups.size() >= maxGroupCount) {
                    createLayout.setVisibility(View.GONE);
                    listView.setPadding(0, 0, 0, 0);
                } else {
                    createLayout.setVisibility(View.VISIBLE);
                    listView.setPadding(0, DensityUtil.dp2px(56.0F), 0, 0);
                    // Posted so the scroll to the top runs after the padding change has been laid
                    // out.
                    listView.post(new Runnable() {
                        public void run() {
                            ((LinearLayoutManager) (listView.getLayoutManager())).scrollToPositionWithOffset(0, 0);
                        }
                    });
                }

            }
        });
    }

    private void deleteGroup(final MiniTimeCategory category) {
        // The category id is formatted into the delete URL, and the body is read as a Boolean that
        // says whether the server deleted it.
        HttpClient.getInstance().delete(String.format(ApiUrls.categoryDeleteByIdUrl, category.getId()), new JsonCallback<Boolean>(Boolean.class) {

            @Override
            public void onFailure(Call call, Exception exception) {
                CustomToast.show(DiaryGroupSettingActivity.this, "删除失败");
            }

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    int pos = groups.indexOf(category);
                    // If the category is no longer in the current list, nothing changes and no
                    // toast is shown.
                    if (pos == -1) {
                        return;
                    }
                    CustomToast.show(DiaryGroupSettingActivity.this, "删除成功");
                    listView.getAdapter().notifyItemRemoved(pos);
                    groups.remove(category);
                    // Only the step from maxGroupCount down to one below it needs this: with 14
                    // groups the bar was hidden, and deleting one leaves 13, so the bar and its
                    // padding come back.
                    if (groups.size() == maxGroupCount - 1) {
                        createLayout.setVisibility(View.VISIBLE);
                        listView.setPadding(0, DensityUtil.dp2px(56.0F), 0, 0);
                        listView.post(new Runnable() {
                            public void run() {
                                ((LinearLayoutManager) (listView.getLayoutManager())).scrollToPositionWithOffset(0, 0);
                            }
                        });
                    } else if (groups.size() == 0) {
                        // When the last group is deleted the empty view is shown; the create bar
                        // keeps whatever visibility it had.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    CustomToast.show(DiaryGroupSettingActivity.this, "删除失败");
                }
            }
        });
    }

    /**
     * Reload is reached from the error view's retry button; create passes this screen's diary id
     * on.
     */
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful create triggers a reload; returning from the create screen without
        // RESULT_OK leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == createRequestCode) {
            loadGroups();
        }
    }

    /**
     * Reads the activity's groups list directly, so every change to that list needs a notify call
     * before the rows update.
     */
    private class DiaryGroupAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((SlidableViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public SlidableViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return SlidableViewHolder.create(parent, R.layout.item_diary_group, viewType);
        }

        public void bindItemHolder(SlidableViewHolder holder, int position) {
            final MiniTimeCategory category = groups.get(position);
            TextView deleteBtn = holder.getButton();
            holder.getSlidableLayout().setState(1);
            // Groups that still hold posts get a different delete button color, and clicking it
            // only shows a toast; only groups with a post count of zero are passed to deleteGroup.
            if (category.getPostCount() > 0) {
                deleteBtn.setBackgroundColor(Color.parseColor("#aeaeae"));
            } else {
                deleteBtn.setBackgroundColor(Color.parseColor("#ff5a5f"));
            }


            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category.getPostCount() > 0) {
                        CustomToast.show(DiaryGroupSettingActivity.this, "分组内容尚未清空");
                    } else {
                        deleteGroup(category);
                    }
                }
            });

            holder.findNetworkImage(R.id.iv_group).setImageUrl(category.getIconFileName());
            holder.findTextView(R.id.tv_name).setText(category.getName());
            // Shows the post count inside full-width parentheses; a count of 3 gives "（3篇）".
            holder.findTextView(R.id.tv_diary_count).setText("（" + category.getPostCount() + "篇）");
            // Tapping the row returns the chosen category to the caller under the "group" extra
            // with RESULT_OK and closes this screen.
            holder.findView(R.id.ll_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("group", category);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }
}
