/*
 * Shows a right-hand panel, three quarters of the screen wide, that filters works by theme colour,
 * theme type and price range. The constructor builds the window and views, then starts two option
 * requests; a progress bar stays up until both succeed, and either failure dismisses the dialog.
 * The main panel lists a summary of the current FilterState, and each row slides in a detail panel
 * whose adapter edits that same FilterState in place. Hiding the detail refreshes the summaries,
 * and confirm hands the state to the listener. The Planning category adds the colour row and uses
 * larger price steps.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniServicePredefineOption;

import okhttp3.Call;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 策划和婚纱摄影的作品筛选对话框组件
 */
public class PhotographyFilterDialog extends ActivityDialog implements View.OnClickListener {

    /**
     * The working selection. An empty colour list or a null field means no restriction on that
     * criterion.
     */
    public static class FilterState implements Serializable, Cloneable {
        private static final long serialVersionUID = -7969388073223534136L;
        public ArrayList<MiniServicePredefineOption> colors = new ArrayList<>();
        public MiniServicePredefineOption themeType = null;
        public PriceRange priceRange = null;

        /**
         * Delegates to copy(), which catches its own failure, so this never actually throws.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * The clone is shallow apart from colors, which gets its own list, so adding or removing
         * colours in the copy leaves the original untouched. The option and price objects
         * themselves stay shared. If cloning fails, an empty state is returned.
         */
        public FilterState copy() {
            try {
                FilterState copy = (FilterState) super.clone();
                copy.colors = (ArrayList) colors.clone();
                return copy;
            } catch (Exception e) {
                return new FilterState();
            }
        }

        public void reset() {
            colors.clear();
            themeType = null;
            priceRange = null;
        }
    }

    /**
     * A bound of -1 marks an open end. The label is computed once in the constructor and used both
     * for the list rows and for the summary.
     */
    public static class PriceRange implements Serializable {
        private static final long serialVersionUID = 1401240726978285696L;
        public int minPrice;
        public int maxPrice;
        public String label;

        public PriceRange(int minPrice, int maxPrice) {
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;

            // For example, (-1, 1000) gives "1000以下", (5000, -1) gives "5000以上", and (10000,
            // 20000) gives "1万-2万".
            if (minPrice == -1) {
                label = formatPrice(maxPrice) + "以下";
            } else if (maxPrice == -1) {
                label = formatPrice(minPrice) + "以上";
            } else {
                label = formatPrice(minPrice) + "-" + formatPrice(maxPrice);
            }
        }

        /**
         * Values of 10000 and above are shown in whole units of 10000 using integer division, so
         * 15000 becomes "1万"; 9999 stays "9999".
         */
        private String formatPrice(int price) {
            return price < 10000 ? "" + price : (price / 10000) + "万";
        }

        /**
         * Only the bounds are compared and the label is ignored, so a range held in a state from
         * elsewhere still matches the row built here.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof PriceRange
                    ? minPrice == ((PriceRange) obj).minPrice && maxPrice == ((PriceRange) obj).maxPrice
                    : super.equals(obj);
        }
    }


    /**
     * Receives the dialog's own FilterState instance, not a copy, so later resets in this dialog
     * change the object the caller got.
     */
    public interface OnFilterConfirmListener {
        void onConfirm(FilterState filterState);
    }

    private SlideableLayout rootLayout;
    private ViewGroup contentLayout;
    private ViewGroup colorLayout;
    private View colorLine;
    private TextView colorText;
    private TextView optionText;
    private TextView priceText;
    private TextView titleText;
    private SlideableLayout detailLayout;
    private RecyclerView recyclerView;
    private ViewGroup detailBottom;
    private View shadowView;
    private CircleProgressBar progressBar;
    /**
     * Picks the price list and the colour row visibility, and is sent as the category parameter of
     * both option requests.
     */
    private MiniMallService.ServiceCategory category;
    private List<MiniServicePredefineOption> colorOptions;
    private List<PriceRange> priceRangeList;
    /**
     * Replaced by a copy in applyFilterState; everything else mutates this one instance.
     */
    private FilterState filterState;
    private OnFilterConfirmListener listener;
    private List<MiniServicePredefineOption> themeOptions;

    /**
     * setupWindow must run first, because loadOptions toggles the views it looks up.
     */
    public PhotographyFilterDialog(Context context, MiniMallService.ServiceCategory cat, OnFilterConfirmListener listener) {
        super(context, R.style.PhotographyWorkFilterDialog);

        this.category = cat;
        this.filterState = new FilterState();
        this.listener = listener;

        setupWindow(context);
        loadOptions();
    }

    /**
     * Copies the state so that edits in the dialog do not reach the caller's object before
     * confirm.
     */
    public void applyFilterState(FilterState state) {
        this.filterState = state.copy();
        updateSummary();
    }

    /**
     * Every time the dialog is shown, the root panel is placed fully in and the detail panel fully
     * out, without animation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        rootLayout.slideToStart(false);
        detailLayout.slideToEnd(false);
    }

    /**
     * A slide ratio below 1 means the detail panel is at least partly on screen, so back closes
     * that first and only then closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (detailLayout.getSlideRatio() < 1) {
            hideDetail();
        } else {
            super.onBackPressed();
        }
    }

    private void setupWindow(Context context) {
        Window window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // For example, a display 1080 px wide gives a window 810 px wide.
        layoutParams.width = DensityUtil.getDisplay(context).getWidth() * 3 / 4;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        setCancelable(true);
        themeOptions = new ArrayList<>();
        colorOptions = new ArrayList<>();
        // Field initialisers run before the constructor body, so both price arrays already exist
        // when this runs from the constructor.
        priceRangeList = Arrays.asList(category == MiniMallService.ServiceCategory.Planning ? planningPriceRanges : defaultPriceRanges);

        setContentView(R.layout.dialog_mall_service_filter);

        rootLayout = (SlideableLayout) findViewById(R.id.mall_service_filter_root);
        contentLayout = (ViewGroup) findViewById(R.id.mall_service_filter_layout);
        colorLayout = (ViewGroup) findViewById(R.id.mall_service_filter_color_layout);
        colorLine = findViewById(R.id.mall_service_filter_color_line);
        colorText = (TextView) findViewById(R.id.mall_service_filter_color);
        optionText = (TextView) findViewById(R.id.mall_service_filter_option);
        priceText = (TextView) findViewById(R.id.mall_service_filter_price);
        titleText = (TextView) findViewById(R.id.mall_service_filter_title);
        detailLayout = (SlideableLayout) findViewById(R.id.mall_service_filter_detail_layout);
        recyclerView = (RecyclerView) findViewById(R.id.mall_service_filter_recycler);
        detailBottom = (ViewGroup) findViewById(R.id.mall_service_filter_detail_bottom);
        shadowView = findViewById(R.id.mall_service_filter_shadow);
        progressBar = (CircleProgressBar) findViewById(R.id.mall_service_filter_pb);

        findViewById(R.id.mall_service_filter_ok).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_reset).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_color_layout).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_option_layout).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_price_layout).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_detail_back).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_detail_ok).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_detail_reset).setOnClickListener(this);

        // Sliding the whole panel fully out (ratio 1) dismisses the dialog, so a swipe closes it.
        rootLayout.setOnSlideListener(new SlideableLayout.OnSlideListener() {
            @Override
            public void onSlide(float ratio) {
                if (ratio == 1) {
                    dismiss();
                }
            }
        });
        // The shadow fades as the detail slides out: ratio 0 (fully in) gives alpha 1, and ratio 1
        // gives alpha 0.
        detailLayout.setOnSlideListener(new SlideableLayout.OnSlideListener() {
            @Override
            public void onSlide(float ratio) {
                shadowView.setAlpha(1 - ratio);
            }
        });

        // The colour criterion is offered only for Planning; other categories never show the
        // colour row.
        int visible = category == MiniMallService.ServiceCategory.Planning ? View.VISIBLE : View.GONE;
        colorLayout.setVisibility(visible);
        colorLine.setVisibility(visible);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new ItemDividerDecoration(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Counts up from -2 as option requests succeed; reaching 0 means both have arrived.
     */
    private int loadCount;

    /**
     * Everything except the progress bar stays hidden until onOptionsLoaded sees both results.
     */
    private void loadOptions() {
        contentLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // both option requests must finish before the content is shown
        loadCount = -2;

        Map<String, String> params = new HashMap<>();
        params.put("category", String.valueOf(category));
        params.put("tagCategory", "theme");
        // Loads the theme types. A null result is treated as an empty list, leaving only the
        // unrestricted row.
        HttpClient.getInstance().request(ApiUrls.mallServiceTypeUrl, params, new ListCallback<MiniServicePredefineOption>(MiniServicePredefineOption.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                dismiss();
            }

            @Override
            public void onSuccess(List<MiniServicePredefineOption> result) {
                themeOptions.clear();
                if (result != null) {
                    themeOptions.addAll(result);
                }
                onOptionsLoaded();
            }
        });

        params.put("tagCategory", "themeColor");
        // Loads the colour options with the same category, changing only the tag category.
        HttpClient.getInstance().request(ApiUrls.mallServiceTypeUrl, params, new ListCallback<MiniServicePredefineOption>(MiniServicePredefineOption.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                dismiss();
            }

            @Override
            public void onSuccess(List<MiniServicePredefineOption> result) {
                colorOptions.clear();
                if (result != null) {
                    colorOptions.addAll(result);
                }
                onOptionsLoaded();
            }
        });
    }

    /**
     * The first success moves the count from -2 to -1 and returns; the second reaches 0, reveals
     * the content and fills the summaries.
     */
    private void onOptionsLoaded() {
        loadCount++;

        if (loadCount < 0) return;

        contentLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        updateSummary();
    }

    /**
     * Colours are joined with "、" using each option's string form. Any empty or null criterion
     * shows "不限".
     */
    private void updateSummary() {
        colorText.setText(filterState.colors.isEmpty() ? "不限" : TextUtils.join("、", filterState.colors));
        optionText.setText(filterState.themeType == null ? "不限" : filterState.themeType.getName());
        priceText.setText(filterState.priceRange == null ? "不限" : filterState.priceRange.label);
    }


    /**
     * These are compile-time constants so that showDetail can use them as case labels.
     */
    private final int tabColor = 0;
    private final int tabOption = 1;
    private final int tabPrice = 2;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_service_filter_color_layout:
                showDetail(tabColor);
                break;
            case R.id.mall_service_filter_option_layout:
                showDetail(tabOption);
                break;
            case R.id.mall_service_filter_price_layout:
                showDetail(tabPrice);
                break;
            case R.id.mall_service_filter_reset:
                // Clears all three criteria, unlike the detail reset, which clears only colours.
                filterState.reset();
                updateSummary();
                break;
            case R.id.mall_service_filter_ok:
                if (listener != null) {
                    // Passes the live state instance; see OnFilterConfirmListener.
                    listener.onConfirm(filterState);
                }
                dismiss();
                break;
            case R.id.mall_service_filter_detail_back:
            // Both buttons only close the detail, because every tap in the detail lists has
            // already been written into filterState.
            case R.id.mall_service_filter_detail_ok:
                hideDetail();
                break;
            // This reset is reachable only from the colour tab, the only tab whose bottom bar is
            // shown. Refreshing the current ColorAdapter unticks every row.
            case R.id.mall_service_filter_detail_reset:
                filterState.colors.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
                break;
        }
    }

    /**
     * A new adapter is built on every open, so the rows always reflect the current filterState.
     * Only the colour tab, the one multi-choice list, gets the bottom bar with its own confirm and
     * reset.
     */
    private void showDetail(int tab) {
        String title;
        RecyclerView.Adapter adapter;
        switch (tab) {
            case tabColor:
                title = "主题颜色";
                adapter = new ColorAdapter();
                detailBottom.setVisibility(View.VISIBLE);
                break;
            case tabOption:
                title = "主题类型";
                adapter = new ThemeTypeAdapter();
                detailBottom.setVisibility(View.GONE);
                break;
            case tabPrice:
                title = "价格区间";
                adapter = new PriceAdapter();
                detailBottom.setVisibility(View.GONE);
                break;
            default:
                return;
        }

        titleText.setText(title);
        recyclerView.setAdapter(adapter);
        detailLayout.slideToStart(true);
    }

    /**
     * Refreshes the summaries before sliding out, so the main panel already shows the new choice.
     */
    private void hideDetail() {
        updateSummary();
        detailLayout.slideToEnd(true);
    }

    private class OptionViewHolder extends RecyclerView.ViewHolder {

        RadioButton optionButton;

        public OptionViewHolder(View itemView) {
            super(itemView);
            optionButton = (RadioButton) itemView.findViewById(R.id.btn);
        }
    }

    /**
     * Single-choice list. Row 0 is the unrestricted entry, and row n maps to themeOptions[n-1].
     * The selected row is matched by id, and a tap stores the choice and closes the detail at
     * once.
     */
    private class ThemeTypeAdapter extends RecyclerView.Adapter<OptionViewHolder> {
        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new OptionViewHolder(getLayoutInflater()
                    .inflate(R.layout.dialog_photography_work_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            if (position == 0) {
                holder.optionButton.setText("不限");
                holder.optionButton.setChecked(filterState.themeType == null);
                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterState.themeType = null;
                        notifyDataSetChanged();
                        hideDetail();
                    }
                });
            } else {
                final MiniServicePredefineOption option = themeOptions.get(position - 1);
                holder.optionButton.setText(option.getName());
                holder.optionButton.setChecked(filterState.themeType != null && filterState.themeType.getId() == option.getId());
                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterState.themeType = option;
                        notifyDataSetChanged();
                        hideDetail();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the unrestricted entry at position 0.
            return themeOptions.size() + 1;
        }
    }


    /**
     * Same layout as the theme list, over priceRangeList. The ticked row is found through
     * PriceRange.equals, that is by bounds.
     */
    private class PriceAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new OptionViewHolder(getLayoutInflater()
                    .inflate(R.layout.dialog_photography_work_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            if (position == 0) {
                holder.optionButton.setText("不限");
                holder.optionButton.setChecked(filterState.priceRange == null);
                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterState.priceRange = null;
                        notifyDataSetChanged();
                        hideDetail();
                    }
                });
            } else {
                final PriceRange range = priceRangeList.get(position - 1);
                holder.optionButton.setText(range.label);
                holder.optionButton.setChecked(filterState.priceRange != null && filterState.priceRange.equals(range));
                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterState.priceRange = range;
                        notifyDataSetChanged();
                        hideDetail();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return priceRangeList.size() + 1;
        }
    }

    /**
     * Multi-choice list backed directly by colorOptions. A tap toggles membership in
     * filterState.colors and leaves the detail open; membership uses the option's equals.
     */
    private class ColorAdapter extends BaseRecyclerAdapter<MiniServicePredefineOption> {

        public ColorAdapter() {
            super(PhotographyFilterDialog.this.getContext(), colorOptions);
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniServicePredefineOption item, int position) {
            holder.setStyledText(R.id.image, item.getUrl());
            RadioButton button = (RadioButton) holder.getView(R.id.btn);
            button.setText(item.getName());
            button.setChecked(filterState.colors.contains(item));
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.dialog_photography_work_filter_item_color;
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniServicePredefineOption item, int position) {
            // Updates the tapped button directly instead of rebinding the list.
            RadioButton button = (RadioButton) holder.getView(R.id.btn);
            if (filterState.colors.contains(item)) {
                filterState.colors.remove(item);
                button.setChecked(false);
            } else {
                filterState.colors.add(item);
                button.setChecked(true);
            }
        }
    }

    /**
     * Labels: "1000以下", "1000-2000", "2000-3000", "3000-5000" and "5000以上".
     */
    private final PriceRange[] defaultPriceRanges = new PriceRange[]{
            new PriceRange(-1, 1000),
            new PriceRange(1000, 2000),
            new PriceRange(2000, 3000),
            new PriceRange(3000, 5000),
            new PriceRange(5000, -1)
    };
    /**
     * Used for Planning. Labels: "1万以下", "1万-2万", "2万-3万", "3万-5万", "5万-10万" and "10万以上".
     */
    private final PriceRange[] planningPriceRanges = new PriceRange[]{
            new PriceRange(-1, 10000),
            new PriceRange(10000, 20000),
            new PriceRange(20000, 30000),
            new PriceRange(30000, 50000),
            new PriceRange(50000, 100000),
            new PriceRange(100000, -1)
    };
}
