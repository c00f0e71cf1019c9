/*
 * Shows a right-side filter panel with three tag categories for photography works, and reports the
 * chosen tags to a listener. Building the panel fetches the three tag lists over HTTP and keeps a
 * spinner up until all three answer. The main panel shows one label per category. Tapping a
 * category slides in a detail list whose first row means no restriction. Choices are written into
 * one shared FilterSelection, which the detail adapters, the labels and the OK button all read. OK
 * hands the listener a copy.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.SlideableLayout;
import com.selnoto.common.mini.domain.MiniTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Holds a main sliding panel and a detail sliding panel. The detail panel's slide ratio decides
 * both what the back key does and how dark the shadow over the main panel is.
 */
public class PhotographyWorkFilterDialog extends ActivityDialog implements View.OnClickListener {

    private SlideableLayout rootLayout;
    private ViewGroup contentLayout;
    private TextView styleText;
    private TextView emotionText;
    private TextView elementText;
    private TextView titleText;
    private SlideableLayout detailLayout;
    private RecyclerView recyclerView;

    private View shadowView;
    private CircleProgressBar progressBar;

    /**
     * Counts the tag requests still outstanding. It starts below zero and goes up by one per
     * success, so zero means every list has arrived.
     */
    private int loadCount;

    /**
     * The three tag lists are filled in place by the request callbacks. They are the very lists
     * the detail adapters read, so they are created once and never replaced.
     */
    private List<MiniTag> styleTags;
    private List<MiniTag> emotionTags;
    private List<MiniTag> elementTags;

    /**
     * Reads null in a field as no restriction for that category. The adapters, updateLabels and
     * the reset button all change or read this one object.
     */
    private FilterSelection selection = new FilterSelection();
    private FilterListener listener;

    /**
     * initViews must run before loadTags, because loadTags hides views and its callbacks fill the
     * lists that initViews creates.
     */
    public PhotographyWorkFilterDialog(Context context, FilterListener listener) {
        super(context, R.style.PhotographyWorkFilterDialog);
        this.listener = listener;
        initViews(context);
        loadTags();
    }

    @Override
    protected void onStart() {
        super.onStart();
        rootLayout.slideToStart(false);
        detailLayout.slideToEnd(false);
    }

    @Override
    public void onBackPressed() {
        if (detailLayout.getSlideRatio() < 1) {
            hideDetail();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each category row opens the same detail panel with a fresh adapter for that category.
        // Reset clears all three choices but leaves the dialog open.
        switch (v.getId()) {
            case R.id.photography_work_filter_tag_emotion_layout:
                showDetail("感觉",new EmotionFilterAdapter());
                break;
            case R.id.photography_work_filter_tag_element_layout:
                showDetail("元素", new ElementFilterAdapter());
                break;
            case R.id.photography_work_filter_tag_photo_layout:
                showDetail("风格", new StyleFilterAdapter());
                break;
            case R.id.photography_work_filter_back:
                hideDetail();
                break;
            case R.id.photography_work_filter_reset:
                selection.reset();
                updateLabels();
                break;
            case R.id.photography_work_filter_ok:
                if (listener != null) {
                    // The listener receives a copy of the dialog's selection. A null listener just
                    // closes the dialog.
                    listener.onFilterSelected(selection.copy());
                }
                dismiss();
                break;
        }
    }

    /**
     * Keeps a shallow copy, so later edits in the dialog do not change the caller's object, though
     * both copies point to the same MiniTag instances. filter must not be null.
     */
    public void setFilter(FilterSelection filter) {
        selection = filter.copy();
        updateLabels();
    }

    private void initViews(Context context) {
        // Pins the window to the right edge with no decor padding, so the panel sits flush against
        // the screen side.
        Window window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Multiplies before dividing so integer math keeps precision: a 1080-pixel-wide display
        // gives 1080 * 3 / 4 = 810.
        attributes.width = DensityUtil.getDisplay(context).getWidth() * 3 / 4;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        setCancelable(true);

        styleTags = new ArrayList<>();
        emotionTags = new ArrayList<>();
        elementTags = new ArrayList<>();

        setContentView(R.layout.dialog_photography_work_filter);

        rootLayout = (SlideableLayout) findViewById(R.id.photography_work_filter_root);
        contentLayout = (ViewGroup) findViewById(R.id.photography_work_filter_layout);
        styleText = (TextView) findViewById(R.id.photography_work_filter_tag_photo);
        emotionText = (TextView) findViewById(R.id.photography_work_filter_tag_emotion);
        elementText = (TextView) findViewById(R.id.photography_work_filter_tag_element);
        titleText = (TextView) findViewById(R.id.photography_work_filter_title);

        detailLayout = (SlideableLayout) findViewById(R.id.photography_work_filter_detail_layout);
        recyclerView = (RecyclerView) findViewById(R.id.photography_work_filter_recycler);
        shadowView = findViewById(R.id.photography_work_filter_shadow);
        progressBar = (CircleProgressBar) findViewById(R.id.photography_work_filter_pb);

        findViewById(R.id.photography_work_filter_ok).setOnClickListener(this);
        findViewById(R.id.photography_work_filter_reset).setOnClickListener(this);
        findViewById(R.id.photography_work_filter_tag_emotion_layout).setOnClickListener(this);
        findViewById(R.id.photography_work_filter_tag_photo_layout).setOnClickListener(this);
        findViewById(R.id.photography_work_filter_tag_element_layout).setOnClickListener(this);
        findViewById(R.id.photography_work_filter_back).setOnClickListener(this);

        // Swiping the main panel all the way to ratio 1 closes the dialog.
        rootLayout.setOnSlideListener(new SlideableLayout.OnSlideListener() {
            @Override
            public void onSlide(float ratio) {
                if (ratio == 1) {
                    dismiss();
                }
            }
        });

        // Fades the shadow as the detail panel moves: ratio 0 gives alpha 1, ratio 0.25 gives
        // 0.75, and ratio 1 makes it fully clear.
        detailLayout.setOnSlideListener(new SlideableLayout.OnSlideListener() {
            @Override
            public void onSlide(float ratio) {
                shadowView.setAlpha(1 - ratio);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new ItemDividerDecoration(context));
    }

    private void loadTags() {
        // Hides everything but the progress bar until onTagsLoaded finds all three lists in.
        contentLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // three tag requests; the content is shown once all of them have returned
        loadCount = -3;
        // One map serves all three requests; its category entry is overwritten just before each
        // request is issued.
        HashMap<String, String> params = new HashMap<>();
        params.put("category", "photo");
        HttpClient.getInstance().request(ApiUrls.tagUrl, params, new ListCallback<MiniTag>(MiniTag.class) {
            @Override
            public void onFailure(Call httpCall, Exception exception) {
                dismiss();
            }

            @Override
            public void onSuccess(List<MiniTag> tags) {
                // Clears before adding, so a null or empty reply leaves an empty list. The detail
                // panel then shows only its no-restriction row.
                styleTags.clear();
                if (tags != null && !tags.isEmpty()) {
                    styleTags.addAll(tags);
                }
                onTagsLoaded();
            }
        });
        params.put("category", "workEmotion");
        HttpClient.getInstance().request(ApiUrls.tagUrl, params, new ListCallback<MiniTag>(MiniTag.class) {

            @Override
            public void onFailure(Call httpCall, Exception exception) {
                dismiss();
            }

            @Override
            public void onSuccess(List<MiniTag> tags) {
                emotionTags.clear();
                if (tags != null && !tags.isEmpty()) {
                    emotionTags.addAll(tags);
                }
                onTagsLoaded();
            }
        });
        params.put("category", "workElement");
        HttpClient.getInstance().request(ApiUrls.tagUrl, params, new ListCallback<MiniTag>(MiniTag.class) {
            @Override
            public void onFailure(Call httpCall, Exception exception) {
                dismiss();
            }

            @Override
            public void onSuccess(List<MiniTag> tags) {
                elementTags.clear();
                if (tags != null && !tags.isEmpty()) {
                    elementTags.addAll(tags);
                }
                onTagsLoaded();
            }
        });
    }

    private void onTagsLoaded() {
        // Traced from -3: the first success gives -2, the second -1, and the third 0. The content
        // appears only at that point, whatever order the replies arrive in.
        loadCount += 1;
        if (loadCount < 0) return;
        contentLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Labels are refreshed here too, so a selection set through setFilter while loading is
        // shown once the content appears.
        updateLabels();
    }

    private void updateLabels() {
        // A null tag shows the shared no-restriction label; otherwise the label shows the tag's
        // name.
        styleText.setText(selection.style == null ? "不限" : selection.style.getName());
        emotionText.setText(selection.emotion == null ? "不限" : selection.emotion.getName());
        elementText.setText(selection.element == null ? "不限" : selection.element.getName());
    }

    /**
     * Sets the title and adapter before sliding the panel in, so the list is already bound when it
     * appears.
     */
    private void showDetail(String title, RecyclerView.Adapter adapter) {
        titleText.setText(title);
        recyclerView.setAdapter(adapter);
        detailLayout.slideToStart(true);
    }

    private void hideDetail() {
        // Refreshes the labels before the panel slides away, so the main panel already shows the
        // choice just made in the list.
        updateLabels();
        detailLayout.slideToEnd(true);
    }

    /**
     * Lists style tags with an extra leading row for no restriction. Both the button click and the
     * item click write selection.style, rebind the rows and close the panel.
     */
    private class StyleFilterAdapter extends BaseRecyclerAdapter<MiniTag> {

        public StyleFilterAdapter() {
            super(PhotographyWorkFilterDialog.this.getContext(), styleTags);
        }

        @Override
        public int getItemCount() {
            // The extra row for no restriction makes the count one more than the list size, so an
            // empty list still yields one row.
            return items.size() + 1;
        }

        @Nullable
        @Override
        public MiniTag getItem(int position) {
            // Row 0 has no tag. Other rows shift down by one, so row 3 maps to items.get(2).
            if (position == 0) return null;
            return items.get(position - 1);
        }

        @Override
        public void bindItem(ItemViewHolder holder, final MiniTag tag, int position) {
            // Row 0 is checked while no style is chosen. Tag rows are checked when their id
            // matches the selected style's id.
            if (position == 0) {
                holder.getTextView(R.id.btn).setText("不限");
                ((RadioButton) holder.getTextView(R.id.btn)).setChecked(selection.style == null);
                holder.getTextView(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selection.style = null;
                        // Rebinding every row moves the radio check to the new choice.
                        notifyDataSetChanged();
                        hideDetail();
                    }
                });
            } else {
                holder.getTextView(R.id.btn).setText(tag.getName());
                ((RadioButton) holder.getTextView(R.id.btn)).setChecked(selection.style != null && selection.style.getId() == tag.getId());
                holder.getTextView(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selection.style = tag;
                        notifyDataSetChanged();
                        hideDetail();
                    }
                });
            }
        }

        @Override
        public int getLayoutId(int type) {
            return R.layout.dialog_photography_work_filter_item;
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniTag tag, int position) {
            // Does the same as the button listeners in bindItem: row 0 clears the choice and any
            // other row selects its tag.
            selection.style = position == 0 ? null : tag;
            notifyDataSetChanged();
            hideDetail();
        }
    }

    /**
     * Works the same way as StyleFilterAdapter, but reads emotionTags and writes
     * selection.emotion.
     */
    private class EmotionFilterAdapter extends BaseRecyclerAdapter<MiniTag> {

        public EmotionFilterAdapter() {
            super(PhotographyWorkFilterDialog.this.getContext(), emotionTags);
        }

        @Override
        public int getItemCount() {
            // Adds one row for the leading no-restriction option.
            return items.size() + 1;
        }

        @Nullable
        @Override
        public MiniTag getItem(int position) {
            // Row 0 stands for no emotion tag; other rows are offset by one into the list.
            if (position == 0) return null;
            return items.get(position - 1);
        }

        @Override
        public void bindItem(ItemViewHolder holder, final MiniTag tag, int position) {
            // The radio state mirrors selection.emotion. Row 0 is checked while it is null, and
            // tag rows are matched by id.
            if (position == 0) {
                holder.getTextView(R.id.btn).setText("不限");
                ((RadioButton) holder.getTextView(R.id.btn)).setChecked(selection.emotion == null);
                holder.getTextView(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selection.emotion = null;
                        notifyDataSetChanged();
                        hideDetail();
                    }
                });
            } else {
                holder.getTextView(R.id.btn).setText(tag.getName());
                ((RadioButton) holder.getTextView(R.id.btn)).setChecked(selection.emotion != null && selection.emotion.getId() == tag.getId());
                holder.getTextView(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selection.emotion = tag;
                        notifyDataSetChanged();
                        hideDetail();
                    }
                });
            }
        }

        @Override
        public int getLayoutId(int type) {
            return R.layout.dialog_photography_work_filter_item;
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniTag tag, int position) {
            // Row 0 clears the emotion choice; any other row stores its tag. The panel then
            // rebinds and closes.
            selection.emotion = position == 0 ? null : tag;
            notifyDataSetChanged();
            hideDetail();
        }
    }

    /**
     * Works the same way as StyleFilterAdapter, but reads elementTags and writes
     * selection.element.
     */
    private class ElementFilterAdapter extends BaseRecyclerAdapter<MiniTag> {

        public ElementFilterAdapter() {
            super(PhotographyWorkFilterDialog.this.getContext(), elementTags);
        }

        @Override
        public int getItemCount() {
            // One more row than there are tags, for the no-restriction option at the top.
            return items.size() + 1;
        }

        @Nullable
        @Override
        public MiniTag getItem(int position) {
            // Row 0 returns null; row n returns the tag at index n - 1.
            if (position == 0) return null;
            return items.get(position - 1);
        }

        @Override
        public void bindItem(ItemViewHolder holder, final MiniTag tag, int position) {
            // Row 0 is checked while selection.element is null. Tag rows are checked when their id
            // equals the chosen element's id.
            if (position == 0) {
                holder.getTextView(R.id.btn).setText("不限");
                ((RadioButton) holder.getTextView(R.id.btn)).setChecked(selection.element == null);
                holder.getTextView(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selection.element = null;
                        notifyDataSetChanged();
                        hideDetail();
                    }
                });
            } else {
                holder.getTextView(R.id.btn).setText(tag.getName());
                ((RadioButton) holder.getTextView(R.id.btn)).setChecked(selection.element != null && selection.element.getId() == tag.getId());
                holder.getTextView(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selection.element = tag;
                        notifyDataSetChanged();
                        hideDetail();
                    }
                });
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniTag tag, int position) {
            // Stores null for row 0, or the row's tag otherwise, then refreshes the rows and
            // slides the panel out.
            selection.element = position == 0 ? null : tag;
            notifyDataSetChanged();
            hideDetail();
        }

        @Override
        public int getLayoutId(int type) {
            return R.layout.dialog_photography_work_filter_item;
        }
    }

    /**
     * Holds one optional tag per category, with null meaning no restriction. Copies share the
     * MiniTag objects rather than duplicating them.
     */
    public static class FilterSelection implements Cloneable {
        public MiniTag style;
        public MiniTag emotion;
        public MiniTag element;

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Delegates to copy, so both ways of cloning give the same shallow field-by-field
            // copy.
            return copy();
        }

        public FilterSelection copy() {
            try {
                // Object.clone copies the three references as they are. Because the class
                // implements Cloneable, the empty-selection fallback is not reached.
                return (FilterSelection) super.clone();
            } catch (CloneNotSupportedException e) {
                return new FilterSelection();
            }
        }

        /**
         * Leaves every category at null, which updateLabels shows as the no-restriction label.
         */
        public void reset() {
            style = null;
            emotion = null;
            element = null;
        }
    }

    /**
     * Called only when OK is tapped, with a copy of the dialog's selection; the dialog closes
     * right after.
     */
    public interface FilterListener {
        void onFilterSelected(FilterSelection selection);
    }
}
