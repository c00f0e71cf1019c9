/*
 * Abstract base screen that only inflates the consult-submitted layout when it is created. The
 * public TYPE_ constants run from 0 to 4, the same range as the indexes of the three five-entry
 * string arrays. For index 4 the tip and highlight entries are empty strings.
 */
package com.selnoto.android.activity.personal;

import android.os.Bundle;

import com.prireno.R;
import com.selnoto.android.activity.ToolbarBaseActivity;

public abstract class ConsultSubmittedActivity extends ToolbarBaseActivity {

    private final int TYPE_UNKNOW = -1;

    public static final int TYPE_PHOTO = 0;

    public static final int TYPE_TRIP_SHOOT = 1;

    public static final int TYPE_HOTEL_DATE = 2;

    public static final int TYPE_HOTEL_BOOK = 3;

    public static final int TYPE_MALL = 4;

    private String[] contentArray = { "恭喜您已获得名额", "预约成功，请等待顾问联系", "顾问马上为您查询", "顾问马上为您预约", "服务团队已收到请求！" };

    private String[] tipsArray = { "您的专属摄影顾问将在24小时内联系您，\n请保持手机畅通哦！", "您的专属摄影顾问将在24小时内联系您，\n沟通拍摄事宜",
            "顾问将24小时内与您联系，\n向您提供酒店档期及最新优惠", "顾问将24小时内与您联系，\n同时向您提供酒店档期及最新优惠", "" };
    private String[] highLightArray = { "24小时内", "24小时内", "24小时内", "24小时内", "" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_submitted);
    }

}
