/*
 * Shows the expense records of the lover passed in as an argument: a list whose first row is a
 * summary header (formatted total and a per-category pie chart), whose second row adds a record,
 * and whose later rows show one record each. Records load from the server the first time the tab
 * becomes visible, once the views exist. Adds and edits come back through onActivityResult, and
 * deletes go through the server. Each change patches the shared costs list, notifies the adapter
 * at list index plus two, and calls updateTotal. updateTotal redraws the header and also pushes a
 * shortened total into the hosting activity's tab title.
 */
package com.selnoto.android.activity.time;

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
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.recycler.DividerDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.ui.PieChartView;
import com.selnoto.android.ui.SlideHorizontalFrameLayout;
import com.selnoto.common.mini.domain.MiniTimeCost;
import com.selnoto.common.mini.domain.MiniTimeLover;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在Tab中展示的消费信息页面
 */
public class TimeInfoCostFragment extends BaseFragment {

    private static final int REQUEST_ADD  = 0; //请求添加消费金额请求码
    private static final int REQUEST_EDIT = 1; //请求编辑消费金额请求码

    /**
     * Bound by ButterKnife in onViewCreated; loadingPB stays null until then, which
     * setUserVisibleHint uses to tell whether the views exist yet.
     */
    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.pb_loading) CircleProgressBar loadingPB;
    /**
     * These two are not bound by ButterKnife: they live in the list header and setupViews looks
     * them up from headView.
     */
    TextView       totalText; //tv_total 消费总额文本
    PieChartView   pieChart;  //view_pie_chart 消费比例遮罩绘图View

    private MiniTimeLover       lover; //恋人信息，用于调用添加消费金额接口和查询消费金额
    /**
     * Amounts are whole hundredths of the displayed unit, since every total divides them by 100.0.
     * The adapter shows this list after two fixed rows, so list index i is adapter position i + 2.
     */
    private List<MiniTimeCost> costs; //消费金额列表

    View headView; //列表头部布局
    /**
     * Set when the tab is first shown; onFailure clears it, so the next time the tab becomes
     * visible the load is tried again.
     */
    private boolean loaded; //是否已触发过加载

    /**
     * The lover travels as a serializable fragment argument; setupViews reads it back under the
     * same "lover" key.
     */
    public static TimeInfoCostFragment newInstance(MiniTimeLover lover) {

        TimeInfoCostFragment fragment = new TimeInfoCostFragment();
        Bundle args = new Bundle();
        args.putSerializable("lover", lover);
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
        // Binding must come before setupViews, which configures recycler.
        ButterKnife.bind(this, view);
        setupViews();
        // Covers a tab shown before its view existed: setUserVisibleHint only set loaded then, so
        // the load happens here.
        if (loaded) {
            loadCosts();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the view is not created yet, the flag is still set, so onViewCreated runs the load
        // instead.
        if (isVisibleToUser && !loaded) {
            if (loadingPB == null) {
                //说明还没有执行到onViewCreated()
            } else {
                loadCosts();
            }
            loaded = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD:
                if (resultCode == Activity.RESULT_OK) {
                    // The post activity returns the saved record under the "cost" extra.
                    MiniTimeCost cost = (MiniTimeCost) data.getSerializableExtra("cost");
                    // A new record goes to the top of the list, which is adapter position 2, below
                    // the header and the add row.
                    costs.add(0, cost);
                    recycler.getAdapter().notifyItemInserted(2);
                    updateTotal();
                }
                break;
            case REQUEST_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    MiniTimeCost cost = (MiniTimeCost) data.getSerializableExtra("cost");
                    // Matches by id and swaps in the returned record at the same index; if no
                    // listed record has that id, nothing changes.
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
            default:
                break;
        }
    }

    /**
     * 初始化View
     */
    private void setupViews() {
        //获取恋人信息
        lover = (MiniTimeLover) getArguments().getSerializable("lover");

        costs = new ArrayList<>();

        //设置线性布局
        recycler.setLayoutManager(new LinearLayoutManager(getSafeActivity()));
        // The adapter reads costs directly, so costs is created on the line above before the
        // adapter is set.
        recycler.setAdapter(new TimeInfoCostAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new DividerDecoration(getSafeActivity()).setColor(Color.parseColor("#19ffffff")).setHeight(1));

        // Inflated once here and reused by the adapter as the single header row; attachToRoot is
        // false, so the RecyclerView adds it itself.
        headView = getLayoutInflater(null).inflate(R.layout.fragment_time_info_cost_item_head, recycler, false);
        totalText = (TextView) headView.findViewById(R.id.tv_total);
        pieChart = (PieChartView) headView.findViewById(R.id.view_pie_chart);

    }

    /**
     * 获取消费信息
     */
    private void loadCosts() {
        // Shown for the length of the request and hidden again in both callbacks.
        loadingPB.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("loverId", lover.getId());
        ApiClient.requestList("/timeCost/list", params, new ListCallback<MiniTimeCost>(MiniTimeCost.class) {
            @Override
            public void onSuccess(List<MiniTimeCost> datas) {
                // The response replaces the whole list. A null list leaves it empty, which gives a
                // zero total and a hidden pie chart.
                costs.clear();
                if (datas != null) {
                    costs.addAll(datas);
                }
                loadingPB.setVisibility(View.GONE);
                refreshViews();
            }

            @Override
            public void onFailure() {
                loadingPB.setVisibility(View.GONE);
                // Allows a retry the next time the tab becomes visible.
                loaded = false;
            }
        });
    }

    /**
     * 查询到消费信息后，刷新相关View
     */
    private void refreshViews() {
        updateTotal();
        recycler.setVisibility(View.VISIBLE);
        recycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * 更新总消费额信息
     */
    private void updateTotal() {
        //统计消费总额
        long amount = 0;
        //记录每个分类的消费总额
        Map<String, Long> categoryCost = new HashMap<>();
        // Sums per category and overall. For example, costs of 1500 and 1000 in one category and
        // 2500 in another give 2500 for each category and a total of 5000.
        for (MiniTimeCost cost : costs) {
            if (categoryCost.containsKey(cost.getCategory())) {
                categoryCost.put(cost.getCategory(), categoryCost.get(cost.getCategory()) + cost.getCost());//某分类的消费总额增加
            } else {
                categoryCost.put(cost.getCategory(), cost.getCost()); //新的消费分类
            }
            amount += cost.getCost(); //总消费额增加
        }
        //根据分类统计结果，设置初始数据
        List<PieChartView.ChartEntry> data = new ArrayList<>();
        // HashMap order is arbitrary, so the entries are sorted afterwards to give each category a
        // colour by rank.
        for (String key : categoryCost.keySet()) {
            double value = categoryCost.get(key) / 100.0;
            // The share of the total as a percentage, e.g. 2500 of 10000 cents gives 25.0. Entries
            // exist only when amount is nonzero or a category exists; a zero total gives 0 here.
            double percent = amount == 0 ? 0 : value / (amount / 100.0) * 100;
            data.add(new PieChartView.ChartEntry(key, value, percent, 0));
        }
        // Sorting is ascending by value and is then reversed, so the largest category comes first
        // and gets the first colour.
        Collections.sort(data, new Comparator<PieChartView.ChartEntry>() {
            @Override
            public int compare(PieChartView.ChartEntry lhs, PieChartView.ChartEntry rhs) {
                return Double.compare(lhs.getValue(), rhs.getValue());
            }
        });
        Collections.reverse(data);
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setColor(getPieColor(i));
        }

        // An amount of 123456 formats as "总支出 ￥1,234.56"; the pattern always yields exactly two
        // decimals.
        DecimalFormat df = new DecimalFormat("总支出 ￥###,##0.00");
        Spannable msg = new SpannableString(df.format(amount / 100.0));
        // Shrinks the last two characters, the two decimal digits, to 60% size; the fixed
        // two-decimal pattern guarantees they exist.
        msg.setSpan(new RelativeSizeSpan(0.6f), msg.length() - 2, msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        totalText.setText(msg);

        // No records means no entries, so the chart is hidden rather than drawn empty.
        if (data.isEmpty()) {
            pieChart.setVisibility(View.GONE);
        } else {
            pieChart.setVisibility(View.VISIBLE);
            pieChart.setData(data);
            pieChart.startAnimation();
        }

        showTotalInActivity(amount / 100.0);
    }

    /**
     * Picks a colour by rank in the chart; a negative position or any position past the twelfth
     * falls back to white.
     */
    private int getPieColor(int position) {
        String[] colors = {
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
        if (position >= 0 && position < colors.length) {
            return Color.parseColor(colors[position]);
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Only acts when hosted by TimeInfoActivity; any other host is skipped.
     */
    private void showTotalInActivity(double amount) {

        Activity activity = getSafeActivity();

        if (!(activity instanceof TimeInfoActivity)) {
            return;
        }

        TimeInfoActivity timeInfoActivity = (TimeInfoActivity) activity;

        String amountString;
        // The int cast binds before the division, so 2500.75 becomes 2500, then 2500 / 1000 = 2,
        // giving "2K+". A value of 999.9 shows as "999".
        if (amount >= 1000) {
            amountString = (int) amount / 1000 + "K+";
        } else {
            amountString = "" + (int) amount;
        }
        // Writes the label into tab index 1 of the activity.
        timeInfoActivity.updateTabTitle(1, "消费 " + amountString);
    }

    /**
     * 删除消费信息
     */
    private void deleteCost(final MiniTimeCost cost) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", cost.getId());
        // The list changes only after the server reports success; a failed delete leaves the row
        // as it was.
        ApiClient.request("/timeCost/delete", null, params, new ApiCallback<Void>(Void.class) {
            @Override
            public void onSuccess(Void data) {
                // Looks the record up by id rather than by its bound position, because earlier
                // inserts or removals may have shifted it.
                for (int i = 0; i < costs.size(); i++) {
                    if (costs.get(i).getId() == cost.getId()) {
                        costs.remove(i);
                        recycler.getAdapter().notifyItemRemoved(i + 2);
                        updateTotal();
                        break;
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 消费信息Adapter
     */
    private class TimeInfoCostAdapter extends RecyclerView.Adapter {

        private final int TYPE_HEADER = 0;
        private final int TYPE_ADD    = 1;
        private final int TYPE_NORMAL = 2;

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Adds the header and add rows, so an empty list still shows both.
            return costs.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == 1) {
                return TYPE_ADD;
            } else {
                return TYPE_NORMAL;
            }
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            LayoutInflater inflater = getLayoutInflater(null);
            switch (viewType) {
                case TYPE_HEADER:
                    // Wraps the one headView built in setupViews; no header is inflated per
                    // holder.
                    holder = AdapterViewHolder.create(headView, viewType);
                    break;

                case TYPE_ADD:
                    holder = AdapterViewHolder.create(inflater.inflate(R.layout.fragment_time_info_cost_item_add, parent, false), viewType);
                    break;

                case TYPE_NORMAL:
                    holder = AdapterViewHolder.create(inflater.inflate(R.layout.fragment_time_info_cost_item_normal, parent, false), viewType);
                    break;

                default:
                    //Do nothing
                    break;
            }
            return holder;
        }

        /**
         * Drops trailing zero decimals, so 12.50 shows as ￥12.5 and 12.00 as ￥12.
         */
        DecimalFormat priceFormat = new DecimalFormat("￥#,##0.##");

        public void bindHolder(final AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case TYPE_HEADER:
                    //Do nothing
                    break;

                case TYPE_ADD:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //添加一份消费记录
                            startActivityForResult(TimeCostPostActivity.createIntent(getSafeActivity(), lover, null, false), REQUEST_ADD);
                        }
                    });
                    break;

                case TYPE_NORMAL:
                    SlideHorizontalFrameLayout flRoot = (SlideHorizontalFrameLayout) holder.getView(R.id.fl_root);
                    // Holders are recycled, so each bind resets the slide offset and keeps swipe
                    // off. Without this, a row left slid would reappear that way for another
                    // record.
                    flRoot.setOffset(0).setSwipeEnabled(false);
                    final MiniTimeCost cost = costs.get(position - 2);
                    holder.setText(R.id.tv_type, cost.getCategory());
                    holder.setText(R.id.tv_title, cost.getContent());
                    holder.setText(R.id.tv_time, DateFormatter.format(cost.getCreateTime()));
                    holder.setText(R.id.edt_price, priceFormat.format(cost.takeDecimalCost()));
                    // Tapping opens the post activity with this record for viewing or editing; its
                    // result arrives as REQUEST_EDIT.
                    holder.getView(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //查看、编辑消费记录
                            startActivityForResult(TimeCostPostActivity.createIntent(getSafeActivity(), lover, cost, false), REQUEST_EDIT);
                        }
                    });
                    holder.getView(R.id.ll_content).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ((SlideHorizontalFrameLayout) holder.getView(R.id.fl_root)).settle();
                            return true;
                        }
                    });
                    holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion needs confirmation: the positive button starts the server
                            // request, and the negative button only closes the dialog.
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

                default:
                    //Do nothing
                    break;
            }
        }

    }

    /**
     * Returns null before onViewCreated has bound the view.
     */
    public RecyclerView getRecycler() {
        return recycler;
    }
}
