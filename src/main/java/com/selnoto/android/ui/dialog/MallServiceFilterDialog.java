/*
 * Shows a right-side filter panel for mall services in one category, where the user picks a
 * service option and a price range and confirms through OnFilterListener. Options are fetched per
 * category from the server and kept in a static map of soft references, so later dialogs for the
 * same category reuse them until the GC clears them. onStart shows a spinner, then reads that
 * cache or requests the options, and updateView reveals the main panel. Tapping a row slides in a
 * detail list backed by FilterOptionAdapter or FilterPriceAdapter. Picking an item writes into the
 * working FilterParam and slides the list back out.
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
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniServicePredefineOption;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallServiceFilterDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the working FilterParam when the user confirms; cancel does not call it.
     */
    public static interface OnFilterListener {
        public void onFilter(FilterParam param);
    }

    /**
     * A null field means no limit for that criterion.
     */
    public static class FilterParam implements Cloneable, Serializable {
        private static final long serialVersionUID = -7969388073223534136L;

        public MiniServicePredefineOption option = null;

        public FilterPrice price = null;

        @Override
        public FilterParam clone() {
            try {
                // Object.clone copies fields shallowly, so the clone shares its option and price
                // objects with the source. Reassigning a field on one does not change the other.
                return (FilterParam) super.clone();
            } catch (CloneNotSupportedException e) {
                // Falls back to an empty, unrestricted param. Because the class implements
                // Cloneable, Object.clone does not throw here.
                return new FilterParam();
            }
        }
    }

    public static class FilterPrice implements Serializable {

        private static final long serialVersionUID = 1401240726978285696L;

        public int minPrice;
        public int maxPrice;
        public String name;

        /**
         * -1 marks an open bound and selects the label: (-1, 1000) gives "1000以下", (5000, -1)
         * gives "5000以上", and (1000, 2000) gives "1000-2000".
         */
        public FilterPrice(int minPrice, int maxPrice) {
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;
            if (minPrice == -1)
                name = maxPrice + "以下";
            else if (maxPrice == -1)
                name = minPrice + "以上";
            else
                name = minPrice + "-" + maxPrice;
        }

        @Override
        public boolean equals(Object o) {
            // Two ranges match on their bounds alone and the label is ignored. This lets a price
            // held in a passed-in or cloned param match a priceList entry even when it is a
            // separate object.
            if (o instanceof FilterPrice) {
                return minPrice == ((FilterPrice) o).minPrice && maxPrice == ((FilterPrice) o).maxPrice;
            } else
                return super.equals(o);
        }

    }

    /**
     * Shared by every instance and keyed by category. A missing key or a cleared soft reference
     * makes getData request the options again.
     */
    private static Map<MiniMallService.ServiceCategory, SoftReference<List<MiniServicePredefineOption>>> optionMap = new HashMap<>();
    // Held strongly, so the GC cannot clear the options while this dialog shows them.
    private List<MiniServicePredefineOption> shownOptions;

    /**
     * Fixed price rows shown after the "不限" row; the first and last ranges are open-ended.
     */
    private final List<FilterPrice> priceList = Arrays.asList(
            new FilterPrice(-1, 1000),
            new FilterPrice(1000, 2000),
            new FilterPrice(2000, 3000),
            new FilterPrice(3000, 5000),
            new FilterPrice(5000, -1));

    private CircleProgressBar loadingPB;

    private ViewGroup layout, detailLayout;

    private TextView optionTV, priceTV, titleTV;

    private RecyclerView detailRecycler;

    private View shadowView;

    private MiniMallService.ServiceCategory category;

    private OnFilterListener onFilterListener;

    private FilterParam selectParam;

    /**
     * lastParam must be non-null because it is cloned. Edits go to the clone, so the caller's
     * param keeps its fields. init runs here, so the views exist before onStart loads data.
     */
    public MallServiceFilterDialog(Context context, MiniMallService.ServiceCategory category, FilterParam lastParam, OnFilterListener onFilterListener) {
        super(context, R.style.PhotographyWorkFilterDialog);
        this.category = category;
        this.selectParam = lastParam.clone();
        this.onFilterListener = onFilterListener;
        init(context);
    }

    /**
     * Replaces the working selection. The summary text refreshes the next time updateView or
     * outDetail calls updateTV.
     */
    public void setFilterParam(FilterParam param) {
        this.selectParam = param.clone();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so each showing starts from the spinner and then reloads or reuses
        // the options.
        getData();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail list, and dismisses the dialog only when the main panel
        // is showing.
        if (detailLayout.isShown())
            outDetail();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mall_service_filter_cancel:
                dismiss();
                break;

            case R.id.mall_service_filter_ok:
                // Passes the working param itself, not a copy. Cancel leaves edits in selectParam
                // for the next show unless setFilterParam replaces them.
                if (onFilterListener != null)
                    onFilterListener.onFilter(selectParam);
                dismiss();
                break;

            case R.id.mall_service_filter_option_layout:
                toDetail("服务类型", new FilterOptionAdapter());
                break;

            case R.id.mall_service_filter_price_layout:
                toDetail("价格区间", new FilterPriceAdapter());
                break;

            case R.id.mall_service_filter_back:
                outDetail();
                break;
        }
    }

    private void init(Context context) {
        Window window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Takes three quarters of the display width at full height, anchored right by the gravity
        // above; a 1080-pixel-wide display gives 810.
        lp.width = DensityUtil.getDisplay(context).getWidth() * 3 / 4;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setCancelable(true);
        setContentView(R.layout.dialog_mall_service_filter);
        layout = (ViewGroup) findViewById(R.id.mall_service_filter_layout);
        optionTV = (TextView) findViewById(R.id.mall_service_filter_option);
        priceTV = (TextView) findViewById(R.id.mall_service_filter_price);
        titleTV = (TextView) findViewById(R.id.mall_service_filter_title);
        detailLayout = (ViewGroup) findViewById(R.id.mall_service_filter_detail_layout);
        detailRecycler = (RecyclerView) findViewById(R.id.mall_service_filter_recycler);
        shadowView = findViewById(R.id.mall_service_filter_shadow);
        loadingPB = (CircleProgressBar) findViewById(R.id.mall_service_filter_pb);
        findViewById(R.id.mall_service_filter_ok).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_cancel).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_option_layout).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_price_layout).setOnClickListener(this);
        findViewById(R.id.mall_service_filter_back).setOnClickListener(this);
        detailRecycler.setLayoutManager(new LinearLayoutManager(context));
        detailRecycler.addItemDecoration(new DividerDecoration(context));
    }

    private void getData() {
        // Hides both panels and the shadow, so only the progress bar shows while the options load.
        layout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        loadingPB.setVisibility(View.VISIBLE);
        // Both the map entry and its referent must be present; if either is null, the options are
        // fetched again.
        if (optionMap.get(category) != null && optionMap.get(category).get() != null) {
            updateView();
        } else {
            RequestParams params = new RequestParams();
            params.put("category", category);
            AppClient.get("/mallService/serviceType", params,
                    new ObjectListHttpResponseHandler<MiniServicePredefineOption>(MiniServicePredefineOption.class) {
                        @Override
                        public void onFailure() {
                            // A failed request closes the dialog instead of showing an empty
                            // panel.
                            dismiss();
                        }

                        @Override
                        public void onSuccess(List<MiniServicePredefineOption> response) {
                            // An empty list is cached even for a null or empty response, so the
                            // dialog still opens with only "不限". The list is filled through a
                            // local reference before it is cached.
                            List<MiniServicePredefineOption> options = new ArrayList<MiniServicePredefineOption>();
                            if (response != null && !response.isEmpty())
                                options.addAll(response);
                            optionMap.put(category, new SoftReference<List<MiniServicePredefineOption>>(options));
                            updateView();
                        }
                    });
        }
    }

    private void updateView() {
        // The referent is read again here. If it is gone, the panels stay hidden and the spinner
        // keeps showing.
        if (optionMap.get(category) != null && optionMap.get(category).get() != null) {
            shownOptions = optionMap.get(category).get();
            layout.setVisibility(View.VISIBLE);
            // lay the detail panel out once so its width is known, then hide it
            detailLayout.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.GONE);
            loadingPB.setVisibility(View.GONE);
            detailLayout.post(new Runnable() {
                @Override
                public void run() {
                    detailLayout.setVisibility(View.GONE);
                }
            });
            // Fills the two summary lines from the working param.
            updateTV();
        }
    }

    private void updateTV() {
        // A null field shows "不限"; otherwise the line shows the option's name or the price label.
        optionTV.setText(selectParam.option == null ? "不限" : selectParam.option.getName());
        priceTV.setText(selectParam.price == null ? "不限" : selectParam.price.name);
    }

    /**
     * Swaps in the adapter and title, then slides the panel from one panel-width offscreen to 0
     * while fading the shadow in over 300 ms. Both views become visible only when the animation
     * starts.
     */
    private void toDetail(String title, RecyclerView.Adapter adapter) {
        detailRecycler.setAdapter(adapter);
        titleTV.setText(title);
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(detailLayout, "translationX", detailLayout.getWidth(), 0),
                ObjectAnimator.ofFloat(shadowView, "alpha", 0f, 1f)
        );
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                detailLayout.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    private void outDetail() {
        // Refreshes the summary first, so a choice made in the list is already shown as the panel
        // slides away.
        updateTV();
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(detailLayout, "translationX", 0, detailLayout.getWidth()),
                ObjectAnimator.ofFloat(shadowView, "alpha", 1f, 0f)
        );
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The views are hidden only at the end, so the slide and fade stay visible. Once
                // the panel is GONE, onBackPressed dismisses the dialog instead.
                detailLayout.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private class FilterOptionAdapter extends RecyclerView.Adapter<FilterItemHolder> {

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterItemHolder(getLayoutInflater().inflate(R.layout.dialog_photography_work_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position) {
            // Row 0 is "不限" and clears the option. Other rows map to shownOptions at position - 1,
            // so three options give rows 0 to 3.
            if (position == 0) {
                holder.btn.setText("不限");
                holder.btn.setChecked(selectParam.option == null);
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectParam.option = null;
                        // Rebinds all rows so only the tapped one stays checked, then closes the
                        // list.
                        notifyDataSetChanged();
                        outDetail();
                    }
                });
            } else {
                final MiniServicePredefineOption option = shownOptions.get(position - 1);
                holder.btn.setText(option.getName());
                // The row is checked when the working option's getId equals this row's, not when
                // it is the same object.
                holder.btn.setChecked(selectParam.option != null && selectParam.option.getId() == option.getId());
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectParam.option = option;
                        notifyDataSetChanged();
                        outDetail();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Uses the options held by this dialog plus one row for "不限", or 0 before they are loaded.
            return shownOptions == null ? 0 : shownOptions.size() + 1;
        }
    }

    private class FilterPriceAdapter extends RecyclerView.Adapter<FilterItemHolder> {

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterItemHolder(getLayoutInflater().inflate(R.layout.dialog_photography_work_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position) {
            // Same scheme as the option list: row 0 clears the price and row n picks
            // priceList.get(n - 1). For example, row 2 is 1000-2000.
            if (position == 0) {
                holder.btn.setText("不限");
                holder.btn.setChecked(selectParam.price == null);
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectParam.price = null;
                        notifyDataSetChanged();
                        outDetail();
                    }
                });
            } else {
                final FilterPrice price = priceList.get(position - 1);
                holder.btn.setText(price.name);
                // Uses FilterPrice.equals, which compares bounds only.
                holder.btn.setChecked(selectParam.price != null && selectParam.price.equals(price));
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectParam.price = price;
                        notifyDataSetChanged();
                        outDetail();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return priceList.size() + 1;
        }
    }

    /**
     * Both adapters share this item layout, whose RadioButton shows the label and the checked
     * state.
     */
    private class FilterItemHolder extends RecyclerView.ViewHolder {
        RadioButton btn;

        public FilterItemHolder(View itemView) {
            super(itemView);
            btn = (RadioButton) itemView.findViewById(R.id.btn);
        }
    }

}
