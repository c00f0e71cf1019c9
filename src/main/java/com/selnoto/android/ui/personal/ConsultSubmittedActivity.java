/*
 * Abstract toolbar screen that inflates the consult-submitted layout and carries three parallel
 * text arrays (message, tip, duration) with one entry per STATE_ constant. The arrays are filled
 * by an instance initializer, so they are ready before onCreate runs.
 */
package com.selnoto.android.ui.personal;

import android.os.Bundle;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;

public abstract class ConsultSubmittedActivity extends ToolbarActivity {

    // 状态值
    public static final int STATE_RECEIVED = 0;
    public static final int STATE_BOOKED = 1;
    public static final int STATE_QUERYING = 2;
    public static final int STATE_BOOKING = 3;
    public static final int STATE_REQUEST_RECEIVED = 4;

    private final int state = -1;

    private String[] messages;
    private String[] tips;
    private String[] durations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_submitted);
    }

    {
        // Each array holds five entries in the order of the STATE_ constants. A state value from 0
        // to 4 picks the matching message, tip and duration, so STATE_QUERYING (2) selects the
        // third entry of each array. Adding a state means adding an entry at the same position in
        // all three arrays.
        messages = new String[] { "恭喜您已获得名额", "预约成功，请等待顾问联系", "顾问马上为您查询", "顾问马上为您预约", "服务团队已收到请求！" };

        tips = new String[] { "您的专属摄影顾问将在24小时内联系您，\n请保持手机畅通哦！", "您的专属摄影顾问将在24小时内联系您，\n沟通拍摄事宜",
                "顾问将在24小时内与您联系，\n向您提供酒店档期及最新优惠", "顾问将在24小时内与您联系，\n同时向您提供酒店档期及最新优惠",
                "" };

        durations = new String[] { "24小时内", "24小时内", "24小时内", "24小时内", "" };
    }

}
