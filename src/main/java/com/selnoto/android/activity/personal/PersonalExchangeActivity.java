/*
 * Shows the signed-in user's referral earnings and lets them ask for a withdrawal. A RecyclerView
 * holds one header row and then one row per money-history entry. The header shows the withdrawable
 * total, the invite and deal counts, and an amount field. Each onResume sends four independent
 * requests. Their callbacks write the numbers into fields and, if the header already exists,
 * straight into its views. The header holder stores its views in activity fields so those
 * callbacks and later binds can reach them. The apply action checks the typed amount against the
 * withdrawable total and then opens the bank-card form with that amount.
 */
package com.selnoto.android.activity.personal;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.component.DividerItemDecoration;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.History;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalExchangeActivity extends BaseActivity3 {

    private RecyclerView recyclerView;
    /**
     * Replaced as a whole by the history response. It starts empty in initViews, so the adapter
     * shows only the header until the response arrives.
     */
    List<History> histories;
    private LinearLayout historyHeadView;
    /**
     * Withdrawable total, set only by a successful request. It stays 0 until then, so
     * checkExchangeAmount rejects any positive amount before the request succeeds.
     */
    int withdrawableCount;
    int inviteCount;
    int dealCount;
    /**
     * These are set by the header holder's constructor, so they are null until the header row is
     * first created; the request callbacks check for that.
     */
    private TextView totalView;
    private TextView inviteCountView;
    private TextView dealCountView;
    private EditText depositEdit;
    /**
     * Last amount parsed from the deposit field; 0 stands for empty or unparsable input.
     */
    int exchangeAmount;

    private class ExchangeAdapter extends RecyclerView.Adapter {

        /**
         * Position 0 always gets the header type; every other position maps to histories at
         * position - 1.
         */
        private final int headType = 0;
        private final int itemType = 1;

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? headType : itemType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case headType:
                    holder = new HeadViewHolder(getLayoutInflater().inflate(R.layout.activity_personal_exchange_head, parent, false));
                    break;
                case itemType:
                    holder = new HistoryViewHolder(getLayoutInflater().inflate(R.layout.activity_personal_exchange_item, parent, false));
                    break;
            }
            return holder;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding the header re-applies the stored counts, so values that arrived before the
            // header existed still appear. It runs again after every notifyDataSetChanged.
            if (holder instanceof HeadViewHolder) {
                HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                totalView.setText("￥" + withdrawableCount);
                inviteCountView.setText("" + inviteCount);
                dealCountView.setText("" + dealCount);
                // An item count of 1 means only the header is present, that is, the history list
                // is empty.
                headViewHolder.emptyView.setVisibility(getItemCount() == 1 ? View.VISIBLE : View.GONE);
                // Restores a typed amount when the header is rebound; a 0 is left alone so an
                // empty field stays empty.
                if(exchangeAmount!=0){
                    depositEdit.setText(""+exchangeAmount);
                }
            } else if (holder instanceof HistoryViewHolder) {
                HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
                // Offset by one because the header takes position 0; with three histories,
                // positions 1 to 3 read indexes 0 to 2.
                History history = histories.get(position - 1);
                historyViewHolder.titleView.setText(history.title);
                historyViewHolder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(history.date));
            }
        }

        @Override
        public int getItemCount() {
            // One more than the history size, so the header is always there, even with no history.
            return histories.size() + 1;
        }

        private class HeadViewHolder extends RecyclerView.ViewHolder {

            public TextView emptyView;

            public HeadViewHolder(View itemView) {
                super(itemView);
                totalView = (TextView) itemView.findViewById(R.id.personal_exchange_head_total);
                inviteCountView = (TextView) itemView.findViewById(R.id.personal_exchange_head_count_recommend);
                dealCountView = (TextView) itemView.findViewById(R.id.personal_exchange_head_count_deal);
                depositEdit = (EditText) itemView.findViewById(R.id.personal_exchange_head_deposit_1);
                emptyView = (TextView) itemView.findViewById(R.id.personal_exchange_head_empty);
                // Losing focus hides the soft keyboard; the click listener below clears focus to
                // trigger this.
                depositEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            //关闭软键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                });
                depositEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // Parsed on every change, so "150" gives 150. A value beyond int range
                            // also throws, and it falls back to 0 like other bad input.
                            exchangeAmount = Integer.valueOf(s.toString());
                        }catch(NumberFormatException e){
                            // empty or invalid input means no amount entered
                            exchangeAmount = 0;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing focus fires the focus listener above, which closes the
                        // keyboard.
                        depositEdit.clearFocus();
                    }
                });
            }
        }

        private class HistoryViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView dateView;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.personal_exchange_history_title);
                dateView = (TextView) itemView.findViewById(R.id.personal_exchange_history_date);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_exchange);
        setTitle("收益");
        // A signed-in user is required because loadStatistics reads the user's account id.
        // Finishing here skips initViews, and an activity finished inside onCreate never reaches
        // onResume.
        if (!DalneLixApplicationLike.isLogin()) {
            finish();
            return;
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so counts and history refresh when the user comes back from the
        // withdrawal form.
        loadStatistics();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_info: {
                Map<String, Object> params = new HashMap<>();
                params.put("from", "Android");
                // Opens the income guide page in a WebActivity, with from=Android added as a query
                // parameter.
                WebActivity.start(this, ApiClient.buildUrl("/views/guide_income.html", params), "#auto_title#");
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the bank-card form, with the parsed amount, only when checkExchangeAmount
            // passes.
            case R.id.personal_exchange_head_apply: {
                if(checkExchangeAmount()){
                    PersonalExchangeInfoActivity.start(this, exchangeAmount);
                }
            }
            break;
            default:
                break;
        }
    }

    private void initViews() {
        histories = new ArrayList<>();
        recyclerView = (RecyclerView) $(R.id.personal_exchange_recycler);
        historyHeadView = (LinearLayout) $(R.id.personal_exchange_history_head);
        recyclerView.setBackgroundResource(R.color.background);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads histories and the count fields directly, so histories must be set
        // before the adapter is attached.
        recyclerView.setAdapter(new ExchangeAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // the floating history header is hidden while the in-list header sits at the top
                View head = PersonalExchangeActivity.this.recyclerView.findViewById(R.id.personal_exchange_history_head);
                boolean visible = true;
                if (head != null) {
                    Rect rect = new Rect();
                    head.getLocalVisibleRect(rect);
                    visible = rect.top != 0;
                }
                PersonalExchangeActivity.this.historyHeadView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void loadStatistics() {
        // The four requests do not depend on each other and may finish in any order. Each one
        // writes its own field and updates its view only if the header already exists.
        ApiClient.get(String.format("/referrer/%d/withdrawableCount", DalneLixApplicationLike.user.getHddAccountId()), (RequestParams) null, new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Integer count) {
                withdrawableCount = count;
                if (totalView != null) {
                    totalView.setText("￥" + withdrawableCount);
                }
            }
        });
        ApiClient.get(String.format("/referrer/%d/inviteCount", DalneLixApplicationLike.user.getHddAccountId()), (RequestParams) null, new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Integer count) {
                inviteCount = count;
                if (inviteCountView != null) {
                    inviteCountView.setText("" + inviteCount);
                }
            }
        });
        ApiClient.get(String.format("/referrer/%d/dealCount", DalneLixApplicationLike.user.getHddAccountId()), (RequestParams) null, new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Integer count) {
                dealCount = count;
                if (dealCountView != null) {
                    dealCountView.setText("" + dealCount);
                }
            }
        });
        ApiClient.get(String.format("/referrer/%d/moneyHistory", DalneLixApplicationLike.user.getHddAccountId()), (RequestParams) null, new ListCallback<History>(History.class) {

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(List<History> list) {
                // Replacing the list and notifying rebinds every row, header included. That
                // refreshes the empty message and restores the typed amount.
                histories = list;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Rejects 0 (empty or unparsable) first, then any amount above the withdrawable total: with
     * 100 withdrawable, 150 fails and 100 passes. Each failure shows a toast and returns false.
     */
    private boolean checkExchangeAmount() {
        if(exchangeAmount==0){
            ToastUtil.show(this,"请输入提现金额");
            return false;
        }
        if(exchangeAmount>withdrawableCount){
            ToastUtil.show(this,"超出可兑换金额");
            return false;
        }
        return true;
    }
}
