/*
 * Shows one point gift's details and lets the user spend points to exchange it. The gift and the
 * user's SignInfo arrive as serializable intent extras; loadGift then refetches the gift by id
 * and, on success, replaces the field and fills the views through showGift. Tapping the exchange
 * button checks the point balance, asks for confirmation, and posts the exchange; a successful
 * exchange sets a flag that finish turns into an OK result carrying the points spent.
 */
package com.selnoto.android.ui.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.SignInfo;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.dialog.MessageDialog;
import com.selnoto.common.mini.domain.MiniPointGift;

import okhttp3.Call;

public class GiftDetailActivity extends BaseActivity {

    private NetworkDraweeView coverImage;
    private TextView nameText;
    private TextView pointsText;
    private TextView priceText;
    private TextView exchangeButton;
    private TextView introText;
    private TextView rangeText;
    private TextView validityText;
    private TextView usageText;
    private TextView attentionsText;

    /**
     * Starts as the intent's copy and is replaced by the server's version once loadGift succeeds.
     */
    private MiniPointGift gift;
    private SignInfo signInfo;
    /**
     * Set only after a confirmed successful exchange; read by finish to decide whether to return a
     * result.
     */
    private boolean exchanged;

    private MessageDialog confirmDialog;

    /**
     * The caller receives the result under requestCode; the gift and sign info must be
     * Serializable to travel as extras.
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
        initViews();
        loadGift();
    }

    private void initViews() {
        gift = (MiniPointGift) getIntent().getSerializableExtra("gift");
        signInfo = (SignInfo) getIntent().getSerializableExtra("signInfo");
        setTitle("礼品详情");
        coverImage = (NetworkDraweeView) findView(R.id.iv_gift_cover);
        nameText = (TextView) findView(R.id.tv_gift_name);
        pointsText = (TextView) findView(R.id.tv_gift_points);
        priceText = (TextView) findView(R.id.tv_gift_price);
        exchangeButton = (TextView) findView(R.id.tv_to_exchange_gift);
        rangeText = (TextView) findView(R.id.tv_gift_range_of_use);
        introText = (TextView) findView(R.id.tv_gift_intro);
        validityText = (TextView) findView(R.id.tv_gift_validity_period);
        usageText = (TextView) findView(R.id.tv_gift_usage);
        attentionsText = (TextView) findView(R.id.tv_gift_attentions);
    }

    private void loadGift() {
        showProgress();
        // The gift id from the intent is placed into the URL template; on failure the exchange
        // button is hidden so the user cannot exchange from an unverified gift.
        HttpClient.getInstance().executeWithCallback(String.format(ApiUrls.pointGiftByIdUrl, gift.getId()), null, new JsonCallback<MiniPointGift>(MiniPointGift.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                hideProgress();
                exchangeButton.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(MiniPointGift gift) {
                hideProgress();
                // The server copy overwrites the intent copy, so the points, exchange count and
                // texts shown come from the fresh data.
                GiftDetailActivity.this.gift = gift;
                showGift();
            }
        });
    }

    private void showGift() {
        coverImage.setImageUrl(gift.getCoverImgFileName());
        nameText.setText(gift.getProductName());
        pointsText.setText("" + gift.getPoint());
        priceText.setText("" + gift.getPrice());

        // A gift the user has already exchanged at least once gets a disabled "已兑换" button;
        // otherwise it stays enabled as "立即兑换".
        exchangeButton.setEnabled(gift.getMyExchangeCount() <= 0);
        exchangeButton.setText(gift.getMyExchangeCount() > 0 ? "已兑换" : "立即兑换");

        introText.setText(gift.getDescription());
        rangeText.setText(gift.getUsableScope());
        validityText.setText(gift.getUsableTime());
        usageText.setText(gift.getUsage());
        attentionsText.setText(gift.getNotice());
    }

    public void onClick(View v) {
        if (v.getId() == R.id.tv_to_exchange_gift) {
            // Compares the gift's point cost with the balance in signInfo from the intent, e.g.
            // cost 500 against a balance of 300 shows "积分不足" and stops.
            if (gift.getPoint() > signInfo.getPoint()) {
                CustomToast.show(this, "积分不足");
                return;
            }
            // The dialog is built once and reused, so its message keeps the point cost of the gift
            // held at first creation.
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
                                showProgress();
                                exchangeGift();
                            }
                        })
                        .create();
            }
            confirmDialog.show();
        }
    }

    private void exchangeGift() {
        // On failure a toast reports it; the progress indicator shown by the dialog's confirm
        // button is hidden in both callbacks.
        HttpClient.getInstance().post(String.format(ApiUrls.pointGiftExchangeUrl, gift.getId()), null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                hideProgress();
                CustomToast.show(GiftDetailActivity.this, "兑换失败");
            }

            @Override
            public void onSuccess(Boolean data) {
                hideProgress();
                // Only a true response changes state: it opens the exchanged list, locks the
                // button and marks the exchange; a false response just hides the progress.
                if (data) {
                    CustomToast.show(GiftDetailActivity.this, "兑换成功");
                    ExchangedGiftsActivity.start(GiftDetailActivity.this);
                    exchangeButton.setEnabled(false);
                    exchangeButton.setText("已兑换");
                    exchanged = true;
                }
            }
        });

    }

    @Override
    public void finish() {
        // Returns the spent points to the caller only when an exchange succeeded here; otherwise
        // no result is set.
        if (exchanged) {
            Intent intent = new Intent();
            intent.putExtra("point", gift.getPoint());
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }
}
