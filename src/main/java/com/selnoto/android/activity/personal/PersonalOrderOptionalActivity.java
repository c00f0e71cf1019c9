/*
 * Loads the self-spend items of one order by its id and lists their names. The request goes to
 * "/photoFollowOrder/selfSpend" with the id. A failure closes the screen; a non-empty result fills
 * the list, and an empty or null one shows the empty view. The loading indicator is shown before
 * the request and hidden after a successful reply.
 */
package com.selnoto.android.activity.personal;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.net.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.OrderPriceTableLayout;

import java.util.List;
import java.util.Map;

public class PersonalOrderOptionalActivity extends BaseActivity3 {

    private OrderPriceTableLayout priceTable;
    private TextView priceView;
    private View contentView, emptyView;
    private ListView listView;

    private int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_optional);
        // -1 is the sentinel for a missing extra, so an order whose real id is -1 would also be
        // rejected.
        orderId = getIntent().getIntExtra("orderId", -1);
        if (orderId == -1) {
            throw new IllegalArgumentException("需要orderId");
        }
        setTitle("自选消费");
        initViews();
        loadData();
    }

    private void initViews() {
        priceTable = $(R.id.personal_order_optional_table);
        priceView = $(R.id.personal_order_optional_price);
        contentView = $(R.id.personal_order_optional_content);
        emptyView = $(R.id.personal_order_optional_empty);
        listView = $(R.id.personal_order_optional_lv);
        // Disabling the list keeps its rows from reacting to taps, so it is display only.
        listView.setEnabled(false);
    }

    private void loadData() {
        showLoadingPB();
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        // Map.class stands in for the generic type because a generic class literal can't be
        // written; each item arrives as a map from field name to value.
        ApiClient.request("/photoFollowOrder/selfSpend", params, new ListCallback<Map<String, Object>>(Map.class) {

            @Override
            public void onFailure() {
                finish();
            }

            @Override
            public void onSuccess(List<Map<String, Object>> list) {
                if (list != null && list.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    // SimpleAdapter binds each map's "name" value to the row's text view; other
                    // keys are ignored, and a missing name shows as blank.
                    listView.setAdapter(new SimpleAdapter(PersonalOrderOptionalActivity.this, list, R.layout.activity_personal_order_optional_item,
                            new String[]{"name"}, new int[]{R.id.personal_order_optional_item_text}));
                } else {
                    listView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // The indicator is hidden only after the visible view has been chosen, so it stays
                // up during the switch.
                hideLoadingPB();
            }
        });
    }

}
