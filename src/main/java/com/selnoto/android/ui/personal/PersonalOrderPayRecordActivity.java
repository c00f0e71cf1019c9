/*
 * Loads and lists the payment records of one follow order. onCreate requires a "followOrderId"
 * extra, initViews creates the empty payments list and finds the views, and loadPayments sends a
 * GET with that id. The callback refills the shared payments list, which PayRecordAdapter reads
 * directly, and then showPayments chooses between the list and the empty view. A failed request
 * closes the screen.
 */
package com.selnoto.android.ui.personal;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniPayment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PersonalOrderPayRecordActivity extends ToolbarActivity {

    private int                    followOrderId;
    /**
     * This one list instance is handed to the adapter. The callback clears and refills it rather
     * than replacing it, so the adapter sees the loaded data.
     */
    private List<MiniPayment>      payments;
    private RecyclerView           recyclerView;
    private View                   emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_pay_record);
        followOrderId = getIntent().getIntExtra("followOrderId",-1);
        if (followOrderId == -1) {
            throw new IllegalArgumentException("需要followOrderId");
        }

        setTitle("付款记录");
        initViews();

        loadPayments();
    }

    private void initViews() {
        // The list is created here, and initViews runs before loadPayments, so the callback never
        // meets a null list when it clears it.
        payments = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.personal_order_pay_record_recycler);
        emptyView = findView(R.id.personal_order_pay_record_empty);
    }

    private void loadPayments() {
        showProgress();

        HashMap<String,String> params = new HashMap<>();
        // The request parameter carries the same name as the Intent extra it came from.
        params.put("followOrderId",String.valueOf(followOrderId));

        HttpClient.getInstance().get(ApiUrls.paymentListUrl,params,new ListCallback<MiniPayment>(MiniPayment.class){

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                finish();
            }

            @Override
            public void onSuccess(List<MiniPayment> result) {
                // The list is cleared before refilling. A null result therefore leaves it empty,
                // and showPayments then shows the empty view.
                payments.clear();
                if (result != null) {
                    payments.addAll(result);
                }
                showPayments();

                hideProgress();
            }
        });
    }

    private void showPayments() {
        // The adapter, layout manager, animator and divider are attached only once data exists.
        // With zero payments only the empty view is shown.
        if (payments.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new PayRecordAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new ItemDividerDecoration(this));
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private class PayRecordAdapter extends BaseRecyclerAdapter<MiniPayment> {

        public PayRecordAdapter() {
            super(PersonalOrderPayRecordActivity.this, payments);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_order_pay_record_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPayment data, int position) {
            // Each row shows the payment subject, a time and the total fee.
            holder.getTextView(R.id.personal_order_pay_record_item_content).setText(data.getSubject());
            // The pay time is shown when present, otherwise the creation time.
            holder.getTextView(R.id.personal_order_pay_record_item_time).setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format
                    (data.getPayTime() != null ? data.getPayTime() : data.getCreateTime()));
            // The fee is concatenated as it is, after the currency sign, with no number formatting
            // applied.
            holder.getTextView(R.id.personal_order_pay_record_item_price).setText("￥" + data.getTotalFee());

        }

    }
}
