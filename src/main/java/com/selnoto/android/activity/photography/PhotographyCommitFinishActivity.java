/*
 * Creates a photography follow order on the server and, once it exists, shows its price breakdown
 * with deposit and payment-note text. loadData starts up to three independent requests: the order
 * submission, the pay-in-full note, and the deposit amount when the caller did not supply one.
 * Each callback stores its piece in a field and calls showOrderDetail only when the other two are
 * already present, so the detail is drawn once, by whichever reply arrives last. Any failed
 * request finishes the screen. RESULT_OK is set once the detail is shown, and the coupon screen
 * relies on it to close as well.
 */
package com.selnoto.android.activity.photography;

import com.selnoto.android.ui.photography.PhotographyPayActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.personal.PersonalOrderDetailActivity;
import com.selnoto.android.util.AnalyticsUtil;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.widget.OrderPriceTableLayout;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoSpecialOffer;

import java.util.HashMap;
import java.util.Map;

public class PhotographyCommitFinishActivity extends BaseActivity {

    /**
     * Values of the "from" intent extra, used only to choose the analytics label in
     * showOrderDetail; FROM_OTHER, like any unlisted value, logs nothing.
     */
    public final static int FROM_WORK_DETAIL = 0;
    public final static int FROM_WORK_LIST = 1;
    public final static int FROM_PHOTOGRAPHER = 2;
    public final static int FROM_PACKAGE = 3;
    public final static int FROM_OTHER = 4;

    private static final int REQUEST_COUPON = 0;

    private MiniPhotoFollowOrder order;
    /**
     * -1 means not yet known; it is either copied from the intent or filled in by the deposit
     * request.
     */
    private int depositPrice;
    /**
     * Stays null until the payFullText request answers, and while null it keeps showOrderDetail
     * from running.
     */
    private String payFullText;
    private boolean pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photography_commit_finish, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The order-detail item stays hidden until the order has been created; showOrderDetail
        // calls invalidateOptionsMenu so this runs again and reveals it.
        menu.findItem(R.id.menu_order).setVisible(order != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_order:
                Intent intent = new Intent(this, PersonalOrderDetailActivity.class);
                intent.putExtra("photoFollowOrder", order);
                startActivity(intent);
                // This screen is closed after handing the order to the detail screen, so going
                // back from there skips it.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_COUPON:
                // A successful return for request 0 ends this screen as well.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photography_commit_finish_pay:
                PhotographyPayActivity.launch(this, 0, order.getId(), "下单成功页");
                break;
        }
    }

    private void initView() {
        setContentView(R.layout.activity_photography_commit_finish);
        setTitle("正在提交订单");
        showProgress();
    }

    private void loadData() {
        MiniPhotoFollowOrder photoFollowOrder = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("photoFollowOrder");
        // -1 is the sentinel for no deposit passed, and it decides below whether the deposit must
        // be fetched.
        depositPrice = getIntent().getIntExtra("depositPrice", -1);
        Map<String, Object> params = new HashMap<>();
        pending = getIntent().getBooleanExtra("isPending", false);
        // pending is always sent, defaulting to false, while the coupon ids are added only when
        // the caller supplied them, so -1 never reaches the server.
        params.put("pending", pending);
        final int couponReceivalId = getIntent().getIntExtra("couponReceivalId", -1);
        final int exchangeCouponReceivalId = getIntent().getIntExtra("exchangeCouponReceivalId", -1);
        if (couponReceivalId != -1) {
            params.put("couponReceivalId", couponReceivalId);
        }
        if (exchangeCouponReceivalId != -1) {
            params.put("exchangeCouponReceivalId", exchangeCouponReceivalId);
        }
        ApiClient.post("/photoFollowOrder/add", photoFollowOrder, params, new JsonCallback(MiniPhotoFollowOrder.class) {
            @Override
            public void onSuccess(Object o) {
                handleOrder((MiniPhotoFollowOrder) o);
            }

            @Override
            public void onFailure() {
                PhotographyCommitFinishActivity.this.finish();
            }
        });

        ApiClient.get("/systemParam/key/payFullText", (com.loopj.android.http.RequestParams) null, new JsonCallback(String.class, false) {
            @Override
            public void onSuccess(Object o) {
                payFullText = (String) o;
                // The order and the deposit may have arrived first; this reply completes the set
                // only if both are already present.
                if (order != null && depositPrice != -1) {
                    showOrderDetail();
                }
            }

            @Override
            public void onFailure() {
                PhotographyCommitFinishActivity.this.finish();
            }
        });

        // The deposit is requested only when the intent lacked it; otherwise handleOrder and the
        // payFullText callback already see a valid depositPrice.
        if (depositPrice == -1) {
            ApiClient.get("/systemParam/key/photo_deposit", (com.loopj.android.http.RequestParams) null, new JsonCallback(Integer.class, false) {
                @Override
                public void onSuccess(Object o) {
                    handleDeposit((Integer) o);
                }

                @Override
                public void onFailure() {
                    PhotographyCommitFinishActivity.this.finish();
                }
            });
        }
    }

    private void handleOrder(MiniPhotoFollowOrder order) {
        // A null order from a successful call is treated as a rejected submission and shown as an
        // error dialog that finishes the screen when dismissed.
        if (order != null) {
            this.order = order;
            if (depositPrice != -1 && payFullText != null) {
                showOrderDetail();
            }
        } else {
            new AlertDialog.Builder(PhotographyCommitFinishActivity.this, R.style.AlertDialog)
                    .setCancelable(true)
                    .setTitle("提交订单失败")
                    .setPositiveButton("确定", null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void handleDeposit(Integer depositPrice) {
        this.depositPrice = depositPrice;
        if (order != null && payFullText != null) {
            showOrderDetail();
        }
    }

    /**
     * Must only run when order, depositPrice and payFullText are all set, because every field
     * below is read without null checks.
     */
    private void showOrderDetail() {
        setResult(RESULT_OK);
        setTitle("提交订单成功");
        hideProgress();
        invalidateOptionsMenu();

        // Analytics is sent only when the caller set "from"; work detail and work list share one
        // label, and the submitted order id is attached.
        if (getIntent().hasExtra("from")) {
            String objectName = getIntent().getStringExtra("objectName");
            switch (getIntent().getIntExtra("from", -1)) {
                case FROM_WORK_DETAIL:
                case FROM_WORK_LIST:
                    AnalyticsUtil.onEvent(this, "提交订单", "类型", "作品", "对象名", objectName, "订单号", order.getId() + "");
                    break;
                case FROM_PHOTOGRAPHER:
                    AnalyticsUtil.onEvent(this, "提交订单", "类型", "摄影师", "对象名", objectName, "订单号", order.getId() + "");
                    break;
                case FROM_PACKAGE:
                    AnalyticsUtil.onEvent(this, "提交订单", "类型", "套餐", "对象名", objectName, "订单号", order.getId() + "");
                    break;
            }
        }
        TextView idTv = (TextView) findView(R.id.photography_commit_finish_detail_id);
        OrderPriceTableLayout table = (OrderPriceTableLayout) findView(R.id.photography_commit_finish_detail_table);
        TextView totalTv = (TextView) findView(R.id.photography_commit_finish_detail_total);
        TextView depositPriceTv = (TextView) findView(R.id.photography_commit_finish_pay_deposit);

        idTv.setText("订单号：" + order.getId());
        // Each row carries a label and an amount; the table keeps the amounts so the total can be
        // read back after the last row.
        table.addPriceRow("摄影师：" + order.getPhotographer(), order.getPhotoTeamPrice());

        table.addPriceRow("婚纱套数：" + order.getClothing(), order.getClothingPrice());
        // Unlisted traffic ways fall to default and show the scenic name alone; placing default
        // first in the switch does not change which case matches.
        switch (order.getTrafficWay()) {
            default:
                table.addPriceRow(String.format("景点及交通：%s", order.getScenicFirstName()), order.getScenicPrice());
                break;
            case selfDriving:
                table.addPriceRow(String.format("景点及交通：%s|%s", order.getScenicFirstName(), "自驾"), order.getScenicPrice());
                break;
            case business:
                table.addPriceRow(String.format("景点及交通：%s|%s", order.getScenicFirstName(), "拼车"), order.getScenicPrice());
                break;
            case special:
                table.addPriceRow(String.format("景点及交通：%s|%s", order.getScenicFirstName(), "喜鹊摄影提供拍摄用车"), order.getScenicPrice());
                break;
        }

        table.addPriceRow("相框婚件：" + order.getWeddingPackage(), order.getWeddingPackagePrice());

        // Special offers and a non-zero coupon are added as negative amounts so they count against
        // the priced rows, e.g. a 3000 photographer row, a 500 clothing row and a 200 offer give
        // rows 3000, 500 and -200.
        for (MiniPhotoSpecialOffer offer : order.getMiniPhotoSpecialOffers()) {
            table.addPriceRow(offer.getDescription(), -offer.getPrice());
        }

        if (order.getCouponPrice() != 0) {
            table.addPriceRow("优惠券", -order.getCouponPrice());
        }

        // The total is read from the table after all rows are in place, so this line must stay
        // after the last addRow.
        totalTv.setText("合计：￥" + table.getTotalPrice());
        // The deposit amount and the fetched pay-in-full note are shown on two lines.
        depositPriceTv.setText(String.format("预付￥%d即可预定档期", depositPrice) + "\n" + payFullText);
    }
}
