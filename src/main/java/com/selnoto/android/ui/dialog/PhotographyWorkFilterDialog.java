/*
 * A right-anchored side dialog that lets the user pick a photo scenic spot, a tag and a
 * photographer level, and hands back the result through OnFilterListener when OK is tapped. On
 * construction it copies the caller's FilterParam and then loads the three option lists, fetching
 * each from the server unless a soft-referenced static cache still holds it. The main panel stays
 * hidden behind a spinner until all three lists are present. Tapping a row slides in a detail
 * panel with one adapter for that list. Choosing an item there writes straight into the private
 * copy, then slides the panel back out and refreshes the summary labels.
 */
package com.selnoto.android.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalnelix.lib.component.DividerDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.common.mini.domain.MiniPhotoScenic;
import com.selnoto.common.mini.domain.MiniTag;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PhotographyWorkFilterDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the current choice for each of the three filters, where null means no restriction on
     * that filter.
     */
    public static class FilterParam implements Cloneable {
        public MiniPhotoScenic photoScenic;
        public FilterLevel level;
        public MiniTag tag;

        @Override
        public FilterParam clone() {
            // Object.clone gives a shallow copy: the clone refers to the same scenic, level and
            // tag objects. If cloning throws, the result is a fresh FilterParam with all three
            // fields null.
            FilterParam clone;
            try {
                clone = (FilterParam) super.clone();
            } catch (CloneNotSupportedException e) {
                clone = new FilterParam();
            }
            return clone;
        }
    }


    public static class FilterLevel {
        public String code;
        public String name;
    }


    /**
     * Static caches shared by every instance of this dialog. The GC may clear a soft reference
     * under memory pressure, and getData then fetches that list again.
     */
    private static SoftReference<List<MiniPhotoScenic>> photoScenicList;
    private static SoftReference<List<FilterLevel>> levelList;
    private static SoftReference<List<MiniTag>> tagList;

    /**
     * layout is the main panel and detailLayout the sliding list panel. Both stay hidden while
     * loading.
     */
    private ViewGroup layout, detailLayout;
    private TextView scenicTV, tagTV, levelTV, titleTV;
    private RecyclerView detailRecycler;
    /**
     * Dim overlay that fades in behind the detail panel while it is open.
     */
    private View shadowView;
    /**
     * The dialog's private working copy. Detail rows edit it directly, and Cancel simply drops it.
     */
    private FilterParam selectParam;
    private CircleProgressBar loadingPB;
    private OnFilterListener onFilterListener;
    // Strong references taken once all three lists are loaded, so the GC cannot clear them while
    // this dialog shows them.
    private List<MiniPhotoScenic> photoScenics;
    private List<MiniTag> tags;
    private List<FilterLevel> levels;

    /**
     * Cloning the param means edits made in the dialog never reach the caller's object unless OK
     * is tapped. init must run before getData because getData toggles the views that init looks
     * up.
     */
    public PhotographyWorkFilterDialog(Context context, FilterParam param, OnFilterListener onFilterListener) {
        super(context, R.style.PhotographyWorkFilterDialog);
        this.selectParam = param.clone();
        this.onFilterListener = onFilterListener;
        init(context);
        getData();
    }

    @Override
    public void onBackPressed() {
        // When the detail panel is open, Back slides it away instead of closing the whole dialog.
        if (detailLayout.isShown()) {
            outDetail();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photography_work_filter_cancel:
                dismiss();
                break;
            case R.id.photography_work_filter_ok:
                if (onFilterListener != null) {
                    // The listener gets a separate clone, so it does not share a FilterParam with
                    // this dialog's working copy.
                    onFilterListener.onFilter(selectParam.clone());
                }
                dismiss();
                break;
            case R.id.photography_work_filter_scenic_layout:
                toDetail("拍摄景点", new FilterScenicAdapter());
                break;
            case R.id.photography_work_filter_tag_layout:
                toDetail("拍摄风格", new FilterTagAdapter());
                break;
            case R.id.photography_work_filter_level_layout:
                toDetail("摄影师等级", new FilterLevelAdapter());
                break;
            case R.id.photography_work_filter_back:
                outDetail();
                break;
        }
    }

    private void init(Context context) {
        Window window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Integer arithmetic multiplies before it divides. For example, a 1080 px wide display
        // gives 1080 * 3 / 4 = 810 px.
        attributes.width = DensityUtil.getDisplay(context).getWidth() * 3 / 4;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        setCancelable(true);
        setContentView(R.layout.dialog_photography_work_filter);

        layout = (ViewGroup) findViewById(R.id.photography_work_filter_layout);
        scenicTV = (TextView) findViewById(R.id.photography_work_filter_scenic);
        tagTV = (TextView) findViewById(R.id.photography_work_filter_tag);
        levelTV = (TextView) findViewById(R.id.photography_work_filter_level);
        titleTV = (TextView) findViewById(R.id.photography_work_filter_title);

        detailLayout = (ViewGroup) findViewById(R.id.photography_work_filter_detail_layout);
        detailRecycler = (RecyclerView) findViewById(R.id.photography_work_filter_recycler);

        shadowView = findViewById(R.id.photography_work_filter_shadow);
        loadingPB = (CircleProgressBar) findViewById(R.id.photography_work_filter_pb);

        findViewById(R.id.photography_work_filter_ok).setOnClickListener(this);
        findViewById(R.id.photography_work_filter_cancel).setOnClickListener(this);
        findViewById(R.id.photography_work_filter_scenic_layout).setOnClickListener(this);
        findViewById(R.id.photography_work_filter_tag_layout).setOnClickListener(this);
        findViewById(R.id.photography_work_filter_level_layout).setOnClickListener(this);
        findViewById(R.id.photography_work_filter_back).setOnClickListener(this);

        detailRecycler.setLayoutManager(new LinearLayoutManager(context));
        detailRecycler.addItemDecoration(new DividerDecoration(context));
    }

    /**
     * Starts one request for each list that is not cached, or calls updateView at once for a
     * cached list. updateView only proceeds when all three are present, so the UI appears after
     * the last list arrives. A failure on any request dismisses the dialog.
     */
    private void getData() {
        layout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        loadingPB.setVisibility(View.VISIBLE);
        if (photoScenicList == null || photoScenicList.get() == null) {
            AppClient.get("/photoScenic/listSimple", null, new ObjectListHttpResponseHandler<MiniPhotoScenic>(MiniPhotoScenic.class) {
                @Override
                public void onSuccess(List<MiniPhotoScenic> response) {
                    // A new list is stored in both the strong field and the static soft reference.
                    // An empty or null response still produces an empty, non-null list, which
                    // counts as loaded.
                    photoScenics = new ArrayList<MiniPhotoScenic>();
                    photoScenicList = new SoftReference<List<MiniPhotoScenic>>(photoScenics);
                    if (response != null && !response.isEmpty()) {
                        photoScenics.addAll(response);
                    }
                    updateView();
                }

                @Override
                public void onFailure() {
                    dismiss();
                }
            });
        } else {
            updateView();
        }

        if (tagList == null || tagList.get() == null) {
            RequestParams params = new RequestParams();
            params.put("category", "photo");
            AppClient.get("/tag", params, new ObjectListHttpResponseHandler<MiniTag>(MiniTag.class) {
                @Override
                public void onSuccess(List<MiniTag> response) {
                    tags = new ArrayList<MiniTag>();
                    tagList = new SoftReference<List<MiniTag>>(tags);
                    if (response != null && !response.isEmpty()) {
                        tags.addAll(response);
                    }
                    updateView();
                }

                @Override
                public void onFailure() {
                    dismiss();
                }
            });
        } else {
            updateView();
        }

        if (levelList == null || levelList.get() == null) {
            AppClient.get("/photoTeam/listPhotographerLevelEnum", null, new ObjectListHttpResponseHandler<FilterLevel>(FilterLevel.class) {
                @Override
                public void onSuccess(List<FilterLevel> response) {
                    levels = new ArrayList<FilterLevel>();
                    levelList = new SoftReference<List<FilterLevel>>(levels);
                    if (response != null && !response.isEmpty()) {
                        levels.addAll(response);
                    }
                    updateView();
                }

                @Override
                public void onFailure() {
                    dismiss();
                }
            });
        } else {
            updateView();
        }
    }

    /**
     * Called after each list becomes available, and returns early until every cache holds a list.
     * It then takes strong references to all three lists and reveals the main panel.
     */
    private void updateView() {
        if (photoScenicList == null || photoScenicList.get() == null
                || tagList == null || tagList.get() == null
                || levelList == null || levelList.get() == null) {
            return;
        }
        photoScenics = photoScenicList.get();
        tags = tagList.get();
        levels = levelList.get();
        layout.setVisibility(View.VISIBLE);
        // The detail panel is made visible so it can be laid out and get a real width for the
        // translationX slides in toDetail and outDetail. The posted runnable then hides it again.
        detailLayout.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.GONE);
        loadingPB.setVisibility(View.GONE);
        detailLayout.post(new Runnable() {
            @Override
            public void run() {
                detailLayout.setVisibility(View.GONE);
            }
        });
        updateTV();
    }

    private void updateTV() {
        // Each label shows the chosen item's name, or the fixed placeholder text when that filter
        // is null.
        scenicTV.setText(selectParam.photoScenic == null ? "不限" : selectParam.photoScenic.getName());
        tagTV.setText(selectParam.tag == null ? "不限" : selectParam.tag.getName());
        levelTV.setText(selectParam.level == null ? "不限" : selectParam.level.name);
    }

    /**
     * Row 0 is the fixed "no restriction" row. Row n maps to photoScenics.get(n - 1), so 3 scenics
     * give 4 rows, and position 2 shows photoScenics.get(1).
     */
    private class FilterScenicAdapter extends RecyclerView.Adapter<FilterItemHolder> {

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterItemHolder(getLayoutInflater().inflate(R.layout.dialog_photography_work_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position) {
            if (position == 0) {
                holder.btn.setText("不限");
                holder.btn.setChecked(selectParam.photoScenic == null);
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectParam.photoScenic = null;
                        // Rebinding every row moves the checked state to the new choice. outDetail
                        // then refreshes the summary and slides the panel out.
                        notifyDataSetChanged();
                        outDetail();
                    }
                });
            } else {
                final MiniPhotoScenic scenic = photoScenics.get(position - 1);
                holder.btn.setText(scenic.getName());
                // Spots are matched by id instead of by object identity, so a FilterParam passed
                // in by the caller still checks the matching row.
                holder.btn.setChecked(selectParam.photoScenic != null && selectParam.photoScenic.getId().equals(scenic.getId()));
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectParam.photoScenic = scenic;
                        notifyDataSetChanged();
                        outDetail();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Uses the list held by this dialog, so a reference cleared by the GC does not
            // affect the rows.
            return photoScenics == null ? 0 : photoScenics.size() + 1;
        }
    }


    private class FilterItemHolder extends RecyclerView.ViewHolder {

        RadioButton btn;

        public FilterItemHolder(View itemView) {
            super(itemView);
            btn = (RadioButton) itemView.findViewById(R.id.btn);
        }
    }

    private class FilterTagAdapter extends RecyclerView.Adapter<FilterItemHolder> {

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterItemHolder(getLayoutInflater().inflate(R.layout.dialog_photography_work_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position) {
            if (position == 0) {
                holder.btn.setText("不限");
                holder.btn.setChecked(selectParam.tag == null);
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectParam.tag = null;
                        notifyDataSetChanged();
                        outDetail();
                    }
                });
            } else {
                final MiniTag tag = tags.get(position - 1);
                holder.btn.setText(tag.getName());
                // Tags are compared with == on getId(), while scenics use equals().
                holder.btn.setChecked(selectParam.tag != null && selectParam.tag.getId() == tag.getId());
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectParam.tag = tag;
                        notifyDataSetChanged();
                        outDetail();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the leading "no restriction" entry. For example, 5 tags give 6
            // rows.
            return tags == null ? 0 : tags.size() + 1;
        }
    }

    private class FilterLevelAdapter extends RecyclerView.Adapter<FilterItemHolder> {

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterItemHolder(getLayoutInflater().inflate(R.layout.dialog_photography_work_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position) {
            if (position == 0) {
                holder.btn.setText("不限");
                holder.btn.setChecked(selectParam.level == null);
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectParam.level = null;
                        notifyDataSetChanged();
                        outDetail();
                    }
                });
            } else {
                final FilterLevel level = levels.get(position - 1);
                holder.btn.setText(level.name);
                // Levels are identified by their code field.
                holder.btn.setChecked(selectParam.level != null && selectParam.level.code.equals(level.code));
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectParam.level = level;
                        notifyDataSetChanged();
                        outDetail();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return levels == null ? 0 : levels.size() + 1;
        }
    }

    /**
     * A new adapter is set on every open, so the rows always reflect the current selectParam. The
     * panel slides from its own width to 0 while the shadow fades in over 300 ms.
     */
    private void toDetail(String title, RecyclerView.Adapter adapter) {
        detailRecycler.setAdapter(adapter);
        titleTV.setText(title);

        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(detailLayout, "translationX", detailLayout.getWidth(), 0),
                ObjectAnimator.ofFloat(shadowView, "alpha", 0, 1)
        );
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set only when the animation starts, so the panel does not flash in
                // place before it begins to slide.
                detailLayout.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * updateTV runs first, so the summary labels already show the new choice while the panel
     * slides back out to its own width.
     */
    private void outDetail() {
        updateTV();
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(detailLayout, "translationX", 0, detailLayout.getWidth()),
                ObjectAnimator.ofFloat(shadowView, "alpha", 1, 0)
        );
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The views are hidden only after the slide ends. Hiding them earlier would cut
                // the animation short.
                detailLayout.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }


    public interface OnFilterListener {
        void onFilter(FilterParam param);
    }
}
