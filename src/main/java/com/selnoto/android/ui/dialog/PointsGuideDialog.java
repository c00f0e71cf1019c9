/*
 * A full-screen dialog that fills its content area with a title and a fixed list of points rules,
 * one inflated row per rule in array order. A close icon dismisses it.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;

public class PointsGuideDialog extends Dialog {

    public enum GuideType {
        WAYS_TO_GET_POINTS,
        POINTS_GUIDELINE
    }

    public PointsGuideDialog(Context context) {
        super(context, R.style.FullScreenDialog);

    }

    /**
     * The content is built in onCreate, which Dialog calls when the dialog is first created. Each
     * string in contents is inflated into its own item view and appended to points_guide_content,
     * so the row order matches the array order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_points_guideline);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout contentWrapper = (LinearLayout) findViewById(R.id.points_guide_content);
        ((TextView) findViewById(R.id.points_guide_title)).setText("积分说明");
        String[] contents = {"积分是小喵通过各种活动给大家送的奖励；", "大家可以用积分去积分商城兑换喜帖模板、婚件兑换券等其他礼品；", "积分获取后的有效期为1年，过期未兑换的积分将自动失效；", "禁止一切刷分行为，如经发现，小喵有权清空你的所有积分。"};
        for (String content:contents) {
            View view = inflater.inflate(R.layout.item_points_guideline_content, null);
            ((TextView) view.findViewById(R.id.points_guideline_content_item_text)).setText(content);
            contentWrapper.addView(view);
        }
        findViewById(R.id.close_point_guide_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
