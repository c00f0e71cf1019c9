/*
 * Shows the notice that no order is ready for photo selection, naming any orders whose selection
 * is already done. Order IDs from the server's finished list are merged with the IDs of passed-in
 * orders whose status is paidButServerNotFinish and joined into the message.
 */
package com.selnoto.android.ui.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.android.ui.base.ToolbarActivity;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class SelectEmptyOrderActivity extends ToolbarActivity {

    private TextView statusText;

    private List<SelectPhotoOrder> orders;
    private List<Integer> paidOrderIds;

    public static void start(Context context, ArrayList<SelectPhotoOrder> selectOrders) {
        Intent intent = new Intent(context, SelectEmptyOrderActivity.class);
        intent.putExtra("selectOrderList", selectOrders);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_empty_order);
        setTitle("在线选片");

        initViews();
        loadPaidOrderIds();
    }

    private void initViews() {
        // A missing extra becomes an empty list, so updateStatusText can iterate without a null
        // check.
        orders = (List<SelectPhotoOrder>) getIntent().getSerializableExtra("selectOrderList");
        if (orders == null) {
            orders = new ArrayList<>();
        }
        paidOrderIds = new ArrayList<>();
        statusText = (TextView) findView(R.id.select_empty_order_content);
    }

    private void loadPaidOrderIds() {
        showProgress();
        // A failed request still builds the text from local orders alone, while a null success
        // result leaves the layout's default text untouched.
        HttpClient.getInstance().get(ApiUrls.photoSelectorFinishedOrderIdsUrl, new ListCallback<Integer>(Integer.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                paidOrderIds.clear();
                updateStatusText();
                hideProgress();
            }

            @Override
            public void onSuccess(List<Integer> result) {
                paidOrderIds.clear();
                if (result != null) {
                    paidOrderIds.addAll(result);
                    updateStatusText();
                }
                hideProgress();
            }
        });
    }

    /**
     * Appends local paid orders to the server IDs; e.g. server [12, 15] plus a local paid order 20
     * gives "12、15、20". With no IDs at all the shorter message is shown.
     */
    private void updateStatusText() {
        for (SelectPhotoOrder order : orders) {
            if (order.status == SelectPhotoOrder.Status.paidButServerNotFinish) {
                paidOrderIds.add(order.followOrderId);
            }
        }

        if (paidOrderIds.isEmpty()) {
            statusText.setText("你现在还没有可以选片的订单。");
        } else {
            statusText.setText(String.format("订单%s已完成选片，你现在还没有可以选片的订单。", TextUtils.join("、", paidOrderIds)));
        }
    }

}
