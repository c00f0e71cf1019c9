/*
 * Shows one point gift and lets the user spend points on it. The caller passes the gift and the
 * user's sign info; onCreate reads them, reloads the gift by id and fills the views from the fresh
 * copy. Tapping the exchange button checks the points, asks for confirmation in a dialog and posts
 * the exchange. A successful exchange marks the activity so that finish returns the spent points
 * to the caller.
 */
package com.selnoto.android.activity.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.SignInfo;
import com.selnoto.android.widget.dialog.MessageDialog;
import com.selnoto.common.mini.domain.MiniPointGift;

public class GiftDetailActivity extends BaseActivity3 {

    private NetworkDraweeView coverImage;
    private TextView nameView;
    private TextView pointsView;
    private TextView priceView;
    private TextView introView;
    private TextView usableScopeView;
    private TextView validityView;
    private TextView usageView;
    private TextView noticeView;
    private TextView exchangeButton;
    private MiniPointGift gift;
    private SignInfo signInfo;
    private MessageDialog confirmDialog;
    /**
     * Set only after a true exchange response, and read by finish to decide whether to send a
     * result.
     */
    private boolean exchanged;

    /**
     * The gift and sign info travel as Serializable extras under these keys, which bindViews reads
     * back. The result comes back to the caller under requestCode.
     */
    public static void start(Activity activity, MiniPointGift gift, SignInfo signInfo, int requestCode) {
        Intent intent = new Intent(activity, GiftDetailActivity.class);
        intent.putExtra("gift", gift);
        intent.putExtra("signInfo", signInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_detail);
        bindViews();
        loadGift();
    }

    private void bindViews() {
        gift = (MiniPointGift) getIntent().getSerializableExtra("gift");
        signInfo = (SignInfo) getIntent().getSerializableExtra("signInfo");
        setTitle("礼品详情");
        coverImage = (NetworkDraweeView) $(R.id.iv_gift_cover);
        nameView = (TextView) $(R.id.tv_gift_name);
        pointsView = (TextView) $(R.id.tv_gift_points);
        priceView = (TextView) $(R.id.tv_gift_price);
        exchangeButton = (TextView) $(R.id.tv_to_exchange_gift);
        usableScopeView = (TextView) $(R.id.tv_gift_range_of_use);
        introView = (TextView) $(R.id.tv_gift_intro);
        validityView = (TextView) $(R.id.tv_gift_validity_period);
        usageView = (TextView) $(R.id.tv_gift_usage);
        noticeView = (TextView) $(R.id.tv_gift_attentions);
    }

    private void loadGift() {
        showLoadingPB();
        // Only the id from the intent copy is used here, and the rest of the screen waits for the
        // server copy.
        ApiClient.get("/pointGift/" + gift.getId(), null, new ApiCallback<MiniPointGift>(MiniPointGift.class) {

            @Override
            public void onSuccess(MiniPointGift data) {
                onGiftLoaded(data);
            }

            @Override
            public void onError() {
                hideLoadingPB();
                // If the load fails, the button is hidden so no exchange can start from the
                // unrefreshed intent data.
                exchangeButton.setVisibility(View.GONE);
            }
        });
    }

    protected void onGiftLoaded(MiniPointGift data) {
        hideLoadingPB();
        gift = data;
        fillViews();
    }

    private void fillViews() {
        coverImage.loadImage(gift.getCoverImgFileName());
        nameView.setText(gift.getProductName());
        // Appending an empty string turns the number into text. Passing a number directly to
        // TextView.setText would instead look it up as a string resource id.
        pointsView.setText(gift.getPoint() + "");
        priceView.setText(gift.getPrice() + "");
        // Enabled only while the user has no exchanges of this gift. A count of 1 or more disables
        // the button and shows the exchanged label.
        exchangeButton.setEnabled(gift.getMyExchangeCount() <= 0);
        exchangeButton.setText(gift.getMyExchangeCount() > 0 ? "已兑换" : "立即兑换");
        introView.setText(gift.getDescription());
        usableScopeView.setText(gift.getUsableScope());
        validityView.setText(gift.getUsableTime());
        usageView.setText(gift.getUsage());
        noticeView.setText(gift.getNotice());
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_exchange_gift:
                // Compares against the points in the passed-in sign info, which this screen never
                // reloads or reduces after an exchange.
                if (gift.getPoint() > signInfo.getPoint()) {
                    ToastUtil.show(this, "积分不足");
                    EventTracker.onEvent(this, "积分兑换", "结果", "积分不足");
                    return;
                }
                // The dialog is built once and reused, so its message keeps the point cost read on
                // the first tap.
                if (confirmDialog == null) {
                    confirmDialog = new MessageDialog.Builder(this)
                            .setMessage(String.format("花费%1$d积分兑换此礼品", gift.getPoint()))
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmDialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmDialog.dismiss();
                                    // The loading indicator shown here is hidden by either
                                    // callback of exchangeGift.
                                    showLoadingPB();
                                    exchangeGift();
                                }
                            })
                            .create();
                }
                confirmDialog.show();
                break;
        }
    }

    private void exchangeGift() {
        ApiClient.post("/pointGift/" + gift.getId() + "/exchange", null, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean data) {
                onGiftExchanged(data);
            }

            @Override
            public void onError() {
                hideLoadingPB();
                ToastUtil.show(GiftDetailActivity.this, "兑换失败");
            }
        });
    }

    protected void onGiftExchanged(Boolean data) {
        hideLoadingPB();
        // A false response only hides the loading indicator, leaving the button and the exchanged
        // flag as they were.
        if (data) {
            ToastUtil.show(this, "兑换成功");
            ExchangedGiftsActivity.start(this);
            exchangeButton.setEnabled(false);
            exchangeButton.setText("已兑换");
            exchanged = true;
            EventTracker.onEvent(this, "积分兑换", "结果", "兑换成功");
        }
    }

    @Override
    public void finish() {
        if (exchanged) {
            Intent data = new Intent();
            // The caller gets the gift's point cost under "point". Without an exchange, no result
            // is set here.
            data.putExtra("point", gift.getPoint());
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }
}
