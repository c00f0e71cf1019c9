package com.selnoto.android.ui.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.PayOption;
import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选片步骤：选精修照片和风格、选婚件、配照片、付款、评价；只能进入已到达的步骤
 */
public class SelectStepActivity extends ToolbarActivity implements View.OnClickListener {

    private static final int REQUEST_PAY = 1;
    private static final int REQUEST_GRADE = 2;

    private static final int[] STEP_VIEW_IDS = {R.id.select_step_fine_fix, R.id.select_step_choose,
            R.id.select_step_match, R.id.select_step_pay, R.id.select_step_grade};
    private static final SelectStep[] STEPS = {SelectStep.FineFix, SelectStep.Choose, SelectStep.Match,
            SelectStep.Pay, SelectStep.Complete};

    private SelectPhotoOrder order;
    private MiniPhotoFollowOrder followOrder;
    private PayOption payOption;

    public static void start(Context context, SelectPhotoOrder order) {
        Intent intent = new Intent(context, SelectStepActivity.class);
        intent.putExtra("orderStatus", order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_step);
        setTitle("在线选片");
        order = (SelectPhotoOrder) getIntent().getSerializableExtra("orderStatus");
        for (int id : STEP_VIEW_IDS) {
            findView(id).setOnClickListener(this);
        }
        loadOrder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SelectStep current = SelectStepStore.getStep(this, order.followOrderId);
        for (int i = 0; i < STEPS.length; i++) {
            findView(STEP_VIEW_IDS[i]).setEnabled(followOrder != null && !STEPS[i].after(current));
        }
    }

    private void loadOrder() {
        showProgress();
        HttpClient.getInstance().get(String.format(ApiUrls.photoFollowOrderByIdUrl, order.followOrderId), new JsonCallback<MiniPhotoFollowOrder>(MiniPhotoFollowOrder.class) {
            @Override
            public void onSuccess(MiniPhotoFollowOrder result) {
                hideProgress();
                followOrder = result;
                onResume();
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(order.followOrderId));
        HttpClient.getInstance().get(ApiUrls.photoFollowOrderPayUrl, params, new ListCallback<PayOption>(PayOption.class) {
            @Override
            public void onSuccess(List<PayOption> options) {
                if (options != null && !options.isEmpty()) {
                    payOption = options.get(0);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_step_fine_fix:
                SelectFineFixActivity.start(this, followOrder);
                break;
            case R.id.select_step_choose:
                WeddingItemListActivity.start(this, followOrder.getWeddingPackageId(), order.followOrderId);
                break;
            case R.id.select_step_match:
                ChosenWeddingItemActivity.start(this, followOrder.getWeddingPackageId(), order.followOrderId);
                break;
            case R.id.select_step_pay:
                SelectPayActivity.start(this, followOrder, payOption, REQUEST_PAY);
                break;
            case R.id.select_step_grade:
                SelectGradeActivity.start(this, order, REQUEST_GRADE);
                break;
        }
    }
}
