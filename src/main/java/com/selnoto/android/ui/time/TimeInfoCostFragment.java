/*
 * Shows one lover's cost records in a RecyclerView. The first row is a summary header with the
 * formatted total and a pie chart by category, the second is an add button, and the rest are the
 * costs, so list index i sits at adapter position i+2. Data is fetched once, lazily, the first
 * time the fragment becomes visible with its views in place. Add, edit and delete results change
 * the shared costs list in place, notify the adapter at the shifted position, then call
 * updateTotal to redraw the header and the host's tab title.
 */
package com.selnoto.android.ui.time;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.PieChartView;
import com.selnoto.android.widget.SlideHorizontalFrameLayout;
import com.selnoto.common.mini.domain.MiniTimeCost;
import com.selnoto.common.mini.domain.MiniTimeLover;

import okhttp3.Call;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeInfoCostFragment extends BaseFragment {

    /**
     * Request codes for TimeCostPostActivity; onActivityResult dispatches on them to tell an added
     * cost from an edited one.
     */
    private static final int REQUEST_ADD_COST = 0;
    private static final int REQUEST_EDIT_COST = 1;

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.pb_loading)
    CircleProgressBar loadingPB;
    /**
     * These header views are not bound by ButterKnife; initViews inflates headView itself and
     * looks both children up from it.
     */
    TextView totalText;
    PieChartView pieChart;
    View headView;

    /**
     * Read back from the "lover" argument in initViews; its id keys the list request and it is
     * handed on to the post screen.
     */
    private MiniTimeLover lover;
    private List<MiniTimeCost> costs;
    /**
     * Set the first time the tab becomes visible, meaning a load was started or is owed to
     * onViewCreated; a failed request clears it so the next visibility retries.
     */
    private boolean loaded;

    /**
     * The lover travels in the arguments bundle, so it is restored with the fragment and read back
     * in initViews.
     */
    public static TimeInfoCostFragment newInstance(MiniTimeLover lover) {

        Bundle args = new Bundle();
        args.putSerializable("lover", lover);
        TimeInfoCostFragment fragment = new TimeInfoCostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_info_cost, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binding must run before initViews, which configures recycler, and before loadCosts,
        // which shows loadingPB.
        ButterKnife.bind(this, view);
        initViews();
        // Covers setUserVisibleHint(true) arriving before the view existed: that call only set
        // loaded, so the owed load runs here.
        if (loaded) {
            loadCosts();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded) {
            if (loadingPB != null) {//判断视图是否已初始化
                loadCosts();
            }
            loaded = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD_COST:
                if (resultCode == Activity.RESULT_OK) {
                    // A new cost goes to list index 0, which is adapter position 2, just below the
                    // header and add rows.
                    MiniTimeCost cost = (MiniTimeCost) data.getSerializableExtra("cost");
                    costs.add(0, cost);
                    recycler.getAdapter().notifyItemInserted(2);
                    updateTotal();
                }
                break;
            case REQUEST_EDIT_COST:
                if (resultCode == Activity.RESULT_OK) {
                    MiniTimeCost cost = (MiniTimeCost) data.getSerializableExtra("cost");
                    // The edited cost replaces the entry with the same id; if no entry matches,
                    // nothing is redrawn.
                    for (int i = 0; i < costs.size(); i++) {
                        if (costs.get(i).getId() == cost.getId()) {
                            costs.remove(i);
                            costs.add(i, cost);
                            recycler.getAdapter().notifyItemChanged(i + 2);
                            updateTotal();
                            break;
                        }
                    }
                }
                break;
        }
    }


    private void initViews() {
        lover = (MiniTimeLover) getArguments().getSerializable("lover");
        // The list is recreated with each view, so a recreated view starts empty until loadCosts
        // fills it.
        costs = new ArrayList<>();
        recycler.setLayoutManager(new LinearLayoutManager(getSafeActivity()));
        recycler.setAdapter(new CostAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new RowDividerDecoration(getSafeActivity())
                .setDividerColorChain(Color.parseColor("#19ffffff"))
                .setFirstSpacingChain(1));
        // Inflated once against recycler without attaching it; createHolder hands this same view
        // to the header holder.
        headView = getLayoutInflater(null).inflate(R.layout.fragment_time_info_cost_item_head, recycler, false);
        totalText = (TextView) headView.findViewById(R.id.tv_total);
        pieChart = (PieChartView) headView.findViewById(R.id.view_pie_chart);
    }

    private void loadCosts() {
        loadingPB.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("loverId", String.valueOf(lover.getId()));
        // On success the list is replaced wholesale and a null body leaves it empty; on failure
        // only the spinner hides and loaded is cleared.
        HttpClient.getInstance().get(ApiUrls.timeCostListUrl, params, new ListCallback<MiniTimeCost>(MiniTimeCost.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingPB.setVisibility(View.GONE);
                loaded = false;
            }

            @Override
            public void onSuccess(List<MiniTimeCost> data) {
                costs.clear();
                if (data != null) {
                    costs.addAll(data);
                }
                loadingPB.setVisibility(View.GONE);
                refreshList();
            }
        });

    }

    private void refreshList() {
        updateTotal();
        recycler.setVisibility(View.VISIBLE);
        recycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Colors are assigned by rank after sorting; a slice at index 12 or beyond, or a negative
     * index, gets white.
     */
    private int getPieColor(int index) {
        String[] colors = new String[]{
                "#f06291",
                "#039be6",
                "#8c58ba",
                "#b488fb",
                "#ff9800",
                "#9c28b1",
                "#feeb3b",
                "#f36d62",
                "#1beab6",
                "#fe2d6e",
                "#f9bebb",
                "#8bc349"
        };
        if (index >= 0 && index < colors.length)
            return Color.parseColor(colors[index]);
        else
            return Color.WHITE;
    }

    /**
     * Sums getCost per category and overall, builds one slice per category with its amount divided
     * by 100 and its share of the total, orders slices largest first, colors them by rank, then
     * writes the total text, shows or hides the chart and updates the tab title.
     */
    private void updateTotal() {
        long total = 0;
        Map<String, Long> map = new HashMap<>();
        for (MiniTimeCost item : costs) {
            if (map.containsKey(item.getCategory())) {
                map.put(item.getCategory(), map.get(item.getCategory()) + item.getCost());
            } else {
                map.put(item.getCategory(), item.getCost());
            }
            total += item.getCost();
        }
        List<PieChartView.PieSlice> slices = new ArrayList<>();
        for (String key : map.keySet()) {
            // Example: A sums to 3000 and B to 1000, so total is 4000; A's value is 30.0 and its
            // percentage 30.0 / 40.0 * 100 = 75, B's is 25.
            double value = map.get(key) / 100.0;
            // If all costs sum to 0, every percentage is 0.
            slices.add(new PieChartView.PieSlice(key, value, total == 0 ? 0 : value / (total / 100.0) * 100, 0));
        }

        Collections.sort(slices, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByValue((PieChartView.PieSlice) o1, (PieChartView.PieSlice) o2);
            }

            public int compareByValue(PieChartView.PieSlice o1, PieChartView.PieSlice o2) {
                return Double.compare(o1.getValue(), o2.getValue());
            }
        });
        // An ascending sort followed by reverse gives largest-first, so the biggest category gets
        // the first color.
        Collections.reverse(slices);
        for (int i = 0; i < slices.size(); i++) {
            slices.get(i).setColor(getPieColor(i));
        }

        // The pattern carries a literal prefix and always prints two decimals: a total of 123456
        // becomes yuan 1234.56, shown as the prefix plus "￥1,234.56".
        DecimalFormat myformat = new DecimalFormat("总支出 ￥###,##0.00");
        double yuan = total / 100.0;
        Spannable text = new SpannableString(myformat.format(yuan));
        // The span covers the last two characters, the two fraction digits, drawing them at 60%
        // size.
        text.setSpan(new RelativeSizeSpan(0.6f), text.length() - 2, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        totalText.setText(text);
        // With no costs the header still shows a zero total, but the chart is hidden.
        if (slices.isEmpty()) {
            pieChart.setVisibility(View.GONE);
        } else {
            pieChart.setVisibility(View.VISIBLE);
            pieChart.setData(slices);
            pieChart.startAnimation();
        }

        updateTabTitle(yuan);
    }

    private void updateTabTitle(double total) {
        Activity activity = getSafeActivity();
        // The tab label is only updated when the host is TimeInfoActivity; any other host is
        // skipped.
        if (activity instanceof TimeInfoActivity) {
            // Amounts are truncated, not rounded: 2500.75 gives "2K+" and 999.9 gives "999".
            String totalLabel = total >= 1000 ? (int) total / 1000 + "K+" : "" + (int) (total);
            ((TimeInfoActivity) activity).setTabText(TimeInfoActivity.TAB_COST, "消费 " + totalLabel);
        }
    }

    /**
     * Exposes the list so callers outside the fragment can reach it.
     */
    public RecyclerView getRecyclerView() {
        return recycler;
    }

    private class CostAdapter extends RecyclerView.Adapter {

        private final int TYPE_HEAD = 0;
        private final int TYPE_ADD = 1;
        private final int TYPE_NORMAL = 2;
        /**
         * Fraction digits are optional here: 12.5 prints "￥12.5" and 12.0 prints "￥12".
         */
        DecimalFormat priceFormat = new DecimalFormat("￥#,##0.##");

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // 头部和添加按钮各占一项
            return costs.size() + 2;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater(null);
            switch (viewType) {
                case TYPE_HEAD:
                    // There is only ever one header row, so the single shared headView serves it.
                    return ItemViewHolder.from(headView, viewType);
                case TYPE_ADD:
                    View addView = inflater.inflate(R.layout.fragment_time_info_cost_item_add, parent, false);
                    return ItemViewHolder.from(addView, viewType);
                case TYPE_NORMAL:
                    View costView = inflater.inflate(R.layout.fragment_time_info_cost_item_normal, parent, false);
                    return ItemViewHolder.from(costView, viewType);
            }
            // getItemViewType returns only the three types above, so this null is not reached
            // through it.
            return null;
        }

        public void bindHolder(final ItemViewHolder holder, int position) {

            // The switch reads holder.position, and the code treats it as the view type passed to
            // ItemViewHolder.from, not as the adapter position.
            switch (holder.position) {
                case TYPE_HEAD:
                    break;
                case TYPE_ADD:
                    // The add row opens the post screen with a null cost; the new record comes
                    // back under REQUEST_ADD_COST.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(TimeCostPostActivity.createIntent(getSafeActivity(), lover, null, false), REQUEST_ADD_COST);
                        }
                    });
                    break;
                case TYPE_NORMAL:
                    ((SlideHorizontalFrameLayout) holder.getView(R.id.fl_root)).setOffset(0).setSwipeEnabled(false);
                    // Subtracting 2 maps the adapter position back past the header and add rows to
                    // the list index.
                    final MiniTimeCost cost = costs.get(position - 2);
                    holder.setText(R.id.tv_type, cost.getCategory());
                    holder.setText(R.id.tv_title, cost.getContent());
                    holder.setText(R.id.tv_time, DateUtils.formatDate(cost.getCreateTime()));
                    holder.setText(R.id.edt_price, priceFormat.format(cost.takeDecimalCost()));

                    // The captured cost is sent for editing; the edited result is matched back by
                    // id in onActivityResult.
                    holder.getView(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(TimeCostPostActivity.createIntent(getSafeActivity(), lover, cost, false), REQUEST_EDIT_COST);
                        }
                    });
                    holder.getView(R.id.ll_content).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ((SlideHorizontalFrameLayout) holder.getView(R.id.fl_root)).settle();
                            return true;
                        }
                    });
                    // Deletion runs only from the dialog's positive button; the negative button
                    // just closes the dialog.
                    holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(getSafeActivity(), R.style.AlertDialog)
                                    .setMessage("确定删除消费记录？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteCost(cost);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEAD;
            } else if (position == 1) {
                return TYPE_ADD;
            } else {
                return TYPE_NORMAL;
            }
        }
    }

    /**
     * Posts the cost's id and changes the list only once the server replies: an explicit FALSE
     * leaves it alone, while TRUE or a null body removes the entry. The entry is found again by id
     * because its index may have shifted while the request was pending.
     */
    private void deleteCost(final MiniTimeCost cost) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", cost.getId());
        HttpClient.getInstance().post(ApiUrls.timeCostDeleteUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (Boolean.FALSE.equals(aBoolean)) {
                    return;
                }
                for (int i = 0; i < costs.size(); i++) {
                    if (costs.get(i).getId() == cost.getId()) {
                        costs.remove(i);
                        recycler.getAdapter().notifyItemRemoved(i + 2);
                        updateTotal();
                        break;
                    }
                }
            }
        });
    }
}
