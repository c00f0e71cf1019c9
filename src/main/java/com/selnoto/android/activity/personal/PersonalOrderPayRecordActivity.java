/*
 * Fetches the payment records of one follow order and lists each record's subject, time and total
 * fee. initViews creates the payments list that the adapter later shares. loadPayments replaces
 * the list's contents from "/payment/list" and then calls updateView. updateView shows either the
 * list or the empty view, and configures the recycler only when there is data. A failed request
 * closes the screen.
 */
package com.selnoto.android.activity.personal;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.recycler.DividerDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.net.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniPayment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PersonalOrderPayRecordActivity extends BaseActivity3 {

    private View emptyView;
    private RecyclerView recyclerView;

    private int followOrderId;
    /**
     * One list for the whole screen: the adapter holds this same reference, so clearing it or
     * adding to it changes what is displayed.
     */
    private List<MiniPayment> payments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_pay_record);
        // -1 marks a missing extra and stops the screen with IllegalArgumentException.
        followOrderId = getIntent().getIntExtra("followOrderId",-1);
        if(followOrderId==-1){
            throw new IllegalArgumentException("需要followOrderId");
        }

        setTitle("付款记录");
        initViews();
        loadPayments();
    }

    private void initViews() {
        // Created before loadPayments runs, so the callback's clear() always has a list to work
        // on.
        payments=new ArrayList<>();
        recyclerView=$(R.id.personal_order_pay_record_recycler);
        emptyView=$(R.id.personal_order_pay_record_empty);
    }

    private void loadPayments(){
        showLoadingPB();
        final RequestParams params=new RequestParams();
        params.put("followOrderId",followOrderId);
        ApiClient.request("/payment/list",params,new ListCallback<MiniPayment>(MiniPayment.class) {

            @Override
            public void onFailure() {
                finish();
            }

            @Override
            public void onSuccess(List<MiniPayment> list) {
                // Clearing first and skipping addAll on null means a null reply is treated as no
                // payments.
                payments.clear();
                if(list!=null){
                    payments.addAll(list);
                }
                updateView();
                hideLoadingPB();
            }
        });
    }

    private void updateView() {
        // The adapter, layout manager, animator and divider are attached only when there are rows;
        // with zero payments the recycler is hidden and left unconfigured.
        if(payments.size()>0){
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new PayRecordAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerDecoration(this));
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private class PayRecordAdapter extends BaseRecyclerAdapter<MiniPayment>{

        public PayRecordAdapter() {
            super(PersonalOrderPayRecordActivity.this,payments);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_order_pay_record_item;
        }

        @Override
        public void bindView(AdapterViewHolder holder, MiniPayment payment, int position) {
            holder.getTextView(R.id.personal_order_pay_record_item_content).setText(payment.getSubject());
            // Shows the pay time, falling back to the creation time when the pay time is null, in
            // pattern yyyy.MM.dd HH:mm:ss.
            holder.getTextView(R.id.personal_order_pay_record_item_time).setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",Locale.CHINA).format(payment.getPayTime()==null?payment.getCreateTime():payment.getPayTime()));
            // The fee is appended after "￥" by string concatenation, so it appears exactly as
            // getTotalFee's value prints.
            holder.getTextView(R.id.personal_order_pay_record_item_price).setText("￥"+payment.getTotalFee());
        }
    }

}
