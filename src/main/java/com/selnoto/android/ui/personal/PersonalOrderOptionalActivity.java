/*
 * Fetches and lists the optional self-pay items of one order. onCreate requires an int "orderId"
 * extra, then initViews looks up the views and loadOptionalItems shows progress while it sends a
 * GET with that id. On success each returned map's "name" value fills one row through a
 * SimpleAdapter. On failure the screen closes.
 */
package com.selnoto.android.ui.personal;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.OrderPriceTableLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalOrderOptionalActivity extends ToolbarActivity {

    private int orderId;

    private OrderPriceTableLayout priceTable;
    private TextView              priceText;
    private View                  contentView;
    private View                  emptyView;
    private ListView              optionalListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_optional);
        // The default of -1 also serves as the "missing" marker, so an order id of -1 cannot be
        // passed in.
        orderId = getIntent().getIntExtra("orderId", -1);
        if (orderId == -1) {
            throw new IllegalArgumentException("需要orderId");
        }
        setTitle("自选消费");
        initViews();

        loadOptionalItems();
    }

    private void initViews() {
        priceTable = (OrderPriceTableLayout) findView(R.id.personal_order_optional_table);
        priceText = (TextView) findView(R.id.personal_order_optional_price);
        contentView = findView(R.id.personal_order_optional_content);
        emptyView = findView(R.id.personal_order_optional_empty);
        optionalListView = (ListView) findView(R.id.personal_order_optional_lv);
        // The list is disabled, which makes it display-only: its rows do not react to taps.
        optionalListView.setEnabled(false);
    }

    private void loadOptionalItems() {
        showProgress();

        HashMap<String,String> params = new HashMap<>();
        // The server reads the order id from a parameter named "id", not "orderId".
        params.put("id",String.valueOf(orderId));

        // The callback parses elements as Map.class, so each result is a raw map; the
        // SimpleAdapter later reads the "name" key from these maps.
        HttpClient.getInstance().get(ApiUrls.photoFollowOrderSelfSpendUrl,params,new ListCallback<Map>(Map.class) {

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                // On failure the activity finishes instead of showing the empty view.
                finish();
            }

            @Override
            public void onSuccess(List result) {
                // A non-empty result shows only the list. A null or zero-size result shows only
                // the empty view. contentView is hidden on both paths.
                if (result != null && result.size() > 0) {
                    optionalListView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                    // SimpleAdapter binds the "name" key of each map to the single text view of
                    // the item layout, one row per map in result.
                    optionalListView.setAdapter(new SimpleAdapter(PersonalOrderOptionalActivity.this, result, R.layout
                            .activity_personal_order_optional_item, new String[] { "name" }, new int[] { R.id.personal_order_optional_item_text }));
                } else {
                    optionalListView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Progress is hidden only after one of the two view states has been set.
                hideProgress();
            }
        });


    }

}
