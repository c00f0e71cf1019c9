/*
 * Shows the signed-in user's referral earnings as a scrolling list: the first row is a header with
 * the withdrawable total, the invite and deal counts and an amount field, and each later row is
 * one money history entry. Each onResume starts four independent requests. Each callback stores
 * its value in an activity field and, once the header exists, writes it into the header views. The
 * header's view holder publishes its views into activity fields, so those fields stay null until
 * the list creates row 0. Typed amounts flow into exchangeAmount, which the apply button checks
 * against the withdrawable total before opening the bank card form.
 */
package com.selnoto.android.ui.personal;

import android.content.Context;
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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.JsonObjectCallback;
import com.selnoto.android.model.History;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.AppClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalExchangeActivity extends ToolbarActivity {

    private RecyclerView recyclerView;
    private LinearLayout historyHeadView;
    /**
     * Header-row views, assigned by HeadViewHolder; they are null until the list builds its first
     * row, which is why the network callbacks test them before use.
     */
    private TextView totalView, recommendCountView, dealCountView;
    private EditText depositInput;

    /**
     * Latest server values plus the typed amount; onBindViewHolder redraws the header from these,
     * so they outlive any recreation of the header row.
     */
    int totalAmount, recommendCount, dealCount,exchangeAmount;
    /**
     * Rows shown after the header; the history request replaces the whole reference.
     */
    List<History> histories;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_exchange);
        setTitle("收益");
        // Calling finish inside onCreate sends the activity straight to onDestroy, so onResume and
        // loadData never run without a logged-in user.
        if (!DalneLixApplicationLike.isLogin()) {
            finish();
            return;
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the figures refresh when the user comes back from the
        // withdrawal form.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the info item is handled here; every other item, such as the toolbar's up button,
        // goes to the superclass.
        if(item.getItemId() != R.id.menu_info) {
            return super.onOptionsItemSelected(item);
        }
        Map<String,Object> params = new HashMap<>();
        params.put("from", "Android");
        // AppClient builds the guide page URL with from=Android as a parameter; the title
        // placeholder is passed through unchanged.
        WebActivity.openWithTitle(this, AppClient.buildUrl("/views/guide_income.html", params), "#auto_title#");
        return true;
    }

    /**
     * Apply button in the header row; the form opens only when isAmountValid passes. Example: with
     * totalAmount 50, typing 80 shows the over-limit toast and nothing opens.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_exchange_head_apply:
                if (isAmountValid()) {
                    PersonalExchangeInfoActivity.start(this, exchangeAmount);
                }
                break;
        }
    }


    private void initViews() {
        // Created before the adapter is attached, because getItemCount reads histories.size()
        // right away.
        histories = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.personal_exchange_recycler);
        // A fixed copy of the history header that sits outside the list; the scroll listener shows
        // or hides it.
        historyHeadView = (LinearLayout) findView(R.id.personal_exchange_history_head);
        recyclerView.setBackgroundResource(R.color.background);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ExchangeAdapter());
        recyclerView.addItemDecoration(new ItemDividerDecoration(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Searches only the rows currently attached to the list, so this is null once the
                // in-list header has scrolled away.
                View view = PersonalExchangeActivity.this.recyclerView.findViewById(R.id.personal_exchange_history_head);
                boolean visible = false;
                if(view != null) {
                    Rect rect = new Rect();
                    view.getLocalVisibleRect(rect);
                    // Visible only while its top edge is unclipped; as soon as part of it slides
                    // under the top, rect.top rises above 0.
                    visible = rect.top == 0;
                }
                // The fixed copy shows exactly when the in-list header is gone or partly hidden,
                // so one header is always on screen.
                historyHeadView.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void loadData() {
        // The four requests run independently and may return in any order; each writes only its
        // own field, so the order does not matter.
        HttpClient.getInstance().get(String.format(ApiUrls.referrerWithdrawableCountUrl, DalneLixApplicationLike.user.getHddAccountId()), new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer data) {
                totalAmount = data;
                // If the header is not built yet, onBindViewHolder applies the stored value when
                // it is.
                if (totalView != null) {
                    totalView.setText("￥" + totalAmount);
                }
            }
        });

        HttpClient.getInstance().get(String.format(ApiUrls.referrerInviteCountUrl, DalneLixApplicationLike.user.getHddAccountId()), new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer data) {
                recommendCount = data;
                if (recommendCountView != null) {
                    recommendCountView.setText(recommendCount + "");
                }
            }
        });

        // The parsed object is cast to Integer, matching the Integer class given to the callback.
        HttpClient.getInstance().sendRequest(String.format(ApiUrls.referrerDealCountUrl, DalneLixApplicationLike.user.getHddAccountId()), null, new JsonObjectCallback(Integer.class) {
            @Override
            public void onObjectParsed(Object object) {
                updateDealCount((Integer) object);
            }

            @Override
            public void onFinish() {

            }

            public void updateDealCount(Integer data) {
                dealCount = data;
                if (dealCountView != null) {
                    dealCountView.setText(dealCount + "");
                }
            }
        }, true);

        HttpClient.getInstance().get(String.format(ApiUrls.referrerMoneyHistoryUrl, DalneLixApplicationLike.user.getHddAccountId()), new ListCallback<History>(History.class) {
            @Override
            public void onSuccess(List<History> data) {
                // The adapter reads histories directly, so swapping the reference and notifying
                // the whole data set is enough to redraw.
                histories = data;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Zero covers an empty field and non-numeric text alike, because the text watcher maps both to
     * 0. An amount equal to the total passes: 50 of 50 returns true.
     */
    private boolean isAmountValid() {
        if(exchangeAmount == 0) {
            CustomToast.show(this, "请输入提现金额");
            return false;
        } else if(exchangeAmount > totalAmount) {
            CustomToast.show(this, "超出可兑换金额");
            return false;
        }
        return true;
    }

    /**
     * Position 0 is always the header; position n shows histories entry n-1.
     */
    private class ExchangeAdapter extends RecyclerView.Adapter {

        private final int headViewType = 0;
        private final int itemViewType = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case headViewType:
                    // Inflated against the parent without attaching, leaving RecyclerView to add
                    // the row itself.
                    return new HeadViewHolder(getLayoutInflater().inflate(R.layout.activity_personal_exchange_head, parent, false));
                case itemViewType:
                    return new ItemViewHolder(getLayoutInflater().inflate(R.layout.activity_personal_exchange_item, parent, false));
                default:
                    // getItemViewType only ever returns 0 or 1, so this branch is not reached.
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeadViewHolder) {
                HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                // Rewrites the header from the stored fields on each bind, so values that arrived
                // before the header existed still appear.
                totalView.setText("￥" + totalAmount);
                recommendCountView.setText(recommendCount + "");
                dealCountView.setText(dealCount + "");
                // A count of 1 means only the header row, i.e. no history, so the empty-state text
                // is shown.
                headViewHolder.emptyView.setVisibility(getItemCount() == 1 ? View.VISIBLE : View.GONE);
                // Restores the typed amount if the header is rebound; at 0 the field's current
                // text is left alone.
                if(exchangeAmount != 0) {
                    depositInput.setText(exchangeAmount + "");
                }
            } else if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Offset by one for the header: position 1 maps to histories.get(0).
                History history = histories.get(position - 1);
                itemViewHolder.titleView.setText(history.title);
                // A new formatter each bind, using the default locale and time zone.
                itemViewHolder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(history.date));
            }
        }

        @Override
        public int getItemCount() {
            // Plus one for the header, so the list always has at least one row.
            return histories.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? headViewType : itemViewType;
        }

        private class HeadViewHolder extends RecyclerView.ViewHolder {

            public TextView emptyView;

            public HeadViewHolder(View itemView) {
                super(itemView);
                // These go into activity fields so the network callbacks and onBindViewHolder can
                // reach the header views.
                totalView = (TextView) itemView.findViewById(R.id.personal_exchange_head_total);
                recommendCountView = (TextView) itemView.findViewById(R.id.personal_exchange_head_count_recommend);
                dealCountView = (TextView) itemView.findViewById(R.id.personal_exchange_head_count_deal);
                depositInput = (EditText) itemView.findViewById(R.id.personal_exchange_head_deposit_1);
                emptyView = (TextView) itemView.findViewById(R.id.personal_exchange_head_empty);
                depositInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The soft keyboard is hidden whenever the amount field loses focus, for
                        // example after the header click below.
                        if(!hasFocus) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                        }
                    }
                });
                depositInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // Runs on every edit: "120" gives 120, while "" or "12a" throw and
                            // leave 0.
                            exchangeAmount = Integer.valueOf(s.toString());
                        } catch (NumberFormatException e) {
                            // empty or invalid input counts as no amount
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
                        // Tapping elsewhere in the header drops focus from the field, which
                        // triggers the keyboard hiding above.
                        depositInput.clearFocus();
                    }
                });
            }
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView dateView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.personal_exchange_history_title);
                dateView = (TextView) itemView.findViewById(R.id.personal_exchange_history_date);
            }
        }
    }

}
