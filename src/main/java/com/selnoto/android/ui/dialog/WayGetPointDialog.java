/*
 * Displays a fixed guide on how to earn points as a full-screen dialog. The title and list rows
 * are built in onCreate, which runs once when the dialog is first shown. Only the close icon
 * dismisses it.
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

public class WayGetPointDialog extends Dialog {
    public WayGetPointDialog(Context context) {
        // Applies the FullScreenDialog style to the dialog window.
        super(context, R.style.FullScreenDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_way_to_get_points);
        //初始化UI
        TextView tvTitle = (TextView) findViewById(R.id.points_guide_title);
        LinearLayout contentLinearLayout = (LinearLayout) findViewById(R.id.points_guide_content);
        LayoutInflater inflater = getLayoutInflater();
        //标题
        tvTitle.setText("积分获取");
        //内容
        String[] content = new String[]{"签到赚积分；", "完成新手任务和每日任务；", "参与婚礼猫小编发布的论坛活动。"};
        View view;
        // Inflates one row per entry in array order and appends it to the container, so the three
        // entries appear top to bottom as listed.
        for (String s : content) {
            view = inflater.inflate(R.layout.item_get_points_way_content, null);
            ((TextView) view.findViewById(R.id.get_points_way_item_text)).setText(s);
            contentLinearLayout.addView(view);
        }
        findViewById(R.id.close_point_guide_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
