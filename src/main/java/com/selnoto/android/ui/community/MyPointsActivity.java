package com.selnoto.android.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.SignInfo;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniPointGift;

import java.util.List;

import okhttp3.Call;

/**
 * 我的积分：积分余额、任务、积分记录、已兑换礼品和可兑换礼品列表
 */
public class MyPointsActivity extends ToolbarActivity implements View.OnClickListener {

    private static final int REQUEST_GIFT = 1;

    private SignInfo signInfo;
    private TextView pointsText;
    private LinearLayout giftLayout;

    public static void start(Context context, SignInfo signInfo) {
        Intent intent = new Intent(context, MyPointsActivity.class);
        intent.putExtra("signInfo", signInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);
        setTitle("我的积分");
        pointsText = findView(R.id.tv_points);
        giftLayout = findView(R.id.ll_gifts);
        findView(R.id.tv_quest).setOnClickListener(this);
        findView(R.id.tv_score_history).setOnClickListener(this);
        findView(R.id.tv_exchanged_gifts).setOnClickListener(this);
        signInfo = (SignInfo) getIntent().getSerializableExtra("signInfo");
        if (signInfo == null) {
            loadSignInfo();
        } else {
            pointsText.setText("" + signInfo.getPoint());
        }
        loadGifts();
    }

    private void loadSignInfo() {
        HttpClient.getInstance().get(ApiUrls.customerSignInfoUrl, new JsonCallback<SignInfo>(SignInfo.class) {
            @Override
            public void onSuccess(SignInfo info) {
                signInfo = info;
                pointsText.setText("" + info.getPoint());
            }

            @Override
            public void onFailure(Call call, Exception e) {
            }
        });
    }

    private void loadGifts() {
        showProgress();
        HttpClient.getInstance().get(ApiUrls.pointGiftUrl, new ListCallback<MiniPointGift>(MiniPointGift.class) {
            @Override
            public void onSuccess(List<MiniPointGift> gifts) {
                hideProgress();
                giftLayout.removeAllViews();
                for (final MiniPointGift gift : gifts) {
                    View item = getLayoutInflater().inflate(R.layout.item_my_points_gift, giftLayout, false);
                    ((TextView) item.findViewById(R.id.tv_gift_name)).setText(gift.getProductName());
                    ((TextView) item.findViewById(R.id.tv_gift_points)).setText(gift.getPoint() + "积分");
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GiftDetailActivity.start(MyPointsActivity.this, gift, signInfo, REQUEST_GIFT);
                        }
                    });
                    giftLayout.addView(item);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                hideProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quest:
                CommunityQuestActivity.start(this);
                break;
            case R.id.tv_score_history:
                CommunityScoreHistoryActivity.start(this);
                break;
            case R.id.tv_exchanged_gifts:
                ExchangedGiftsActivity.start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GIFT && resultCode == RESULT_OK) {
            loadSignInfo();
            loadGifts();
        }
    }
}
