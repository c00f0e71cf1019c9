/*
 * Shown when the user has no order ready for photo selection; it explains why and lists orders
 * that are already done. onCreate reads the order list passed by start, then asks the server for
 * the follow-order ids whose selection is finished. showTip adds local orders that are paid but
 * not yet finished on the server, and the text becomes a generic message or one naming those ids.
 */
package com.selnoto.android.activity.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.SelectPhotoOrder;

import java.util.ArrayList;
import java.util.List;

public class SelectEmptyOrderActivity extends BaseActivity3 {
    private TextView tipText;
    private List<SelectPhotoOrder> orders;
    private List<Integer> finishedFollowOrderIds;

    public static void start(Context context, ArrayList<SelectPhotoOrder> orderList) {
        Intent intent = new Intent(context, SelectEmptyOrderActivity.class);
        intent.putExtra("selectOrderList", orderList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_empty_order);
        setTitle("在线选片");
        initViews();
        loadFinishedOrders();
    }

    private void initViews() {
        orders = (List<SelectPhotoOrder>) getIntent().
                getSerializableExtra("selectOrderList");
        // A missing extra leaves an empty list, so showTip then works only from server ids.
        if (orders == null) {
            orders = new ArrayList<>();
        }
        finishedFollowOrderIds = new ArrayList<>();
        tipText = (TextView) $(R.id.select_empty_order_content);
    }

    private void loadFinishedOrders() {
        showLoadingPB();
        ApiClient.request("/photoSelector/finishedFollowOrderIds", (RequestParams) null,
                new ListCallback<Integer>(Integer.class) {
                    @Override
                    public void onFailure() {
                        // Without the server's ids the tip shows the locally paid orders alone.
                        finishedFollowOrderIds.clear();
                        showTip();
                        hideLoadingPB();
                    }

                    @Override
                    public void onSuccess(List<Integer> data) {
                        finishedFollowOrderIds.clear();
                        // The tip is drawn from a returned list; null data leaves the text
                        // unchanged.
                        if (data != null) {
                            finishedFollowOrderIds.addAll(data);
                            showTip();
                        }
                        hideLoadingPB();
                    }
                });
    }

    private void showTip() {
        for (SelectPhotoOrder order : orders) {
            if (order.status == SelectPhotoOrder.Status.paidButServerNotFinish) {
                finishedFollowOrderIds.add(order.followOrderId);
            }
        }
        if (finishedFollowOrderIds.isEmpty()) {
            tipText.setText("你现在还没有可以选片的订单。");
        } else {
            // Ids are joined with "、", so 12 and 15 produce "订单12、15已完成选片…".
            tipText.setText(String.format("订单%s已完成选片，你现在还没有可以选片的订单。", TextUtils.join("、", finishedFollowOrderIds)));
        }
    }
}
