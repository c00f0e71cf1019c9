/*
 * Shows a small popup menu with cloud photo, settings and ramble entries, each of which opens
 * another screen. The timeLover field controls which entries appear: with none, only the ramble
 * entry is visible. updateVisibility reapplies this rule whenever setTimeLover changes the field.
 * Any tap in the menu starts the chosen screen and then dismisses the popup.
 */
package com.selnoto.android.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.ui.time.TimeRambleActivity;
import com.selnoto.android.ui.time.TimeSettingActivity;
import com.selnoto.android.ui.tool.PickCloudImageActivity;
import com.selnoto.common.mini.domain.MiniTimeLover;

public class TimeMorePopup extends PopupWindow implements View.OnClickListener {

    private MiniTimeLover timeLover;
    private View anchor;
    private Activity activity;
    TextView cloudPhotoView;
    TextView settingView;
    TextView rambleView;


    /**
     * anchorView is kept only for showAtBottom; the popup is not shown here. timeLover may be
     * null.
     */
    public TimeMorePopup(@NonNull Activity activity,View anchorView,MiniTimeLover timeLover){
        super();
        this.timeLover = timeLover;
        this.activity = activity;
        this.anchor = anchorView;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_home_time_more, null);
        cloudPhotoView = (TextView) view.findViewById(R.id.tv_cloud_photo);
        settingView = (TextView) view.findViewById(R.id.tv_setting);
        rambleView = (TextView) view.findViewById(R.id.tv_ramble);
        cloudPhotoView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        rambleView.setOnClickListener(this);
        updateVisibility();

        // A background drawable, here fully transparent, together with setOutsideTouchable lets a
        // tap outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cloud_photo:
                PickCloudImageActivity.launch(activity);
                break;
            case R.id.tv_setting:
                // The null check guards the case where this entry is clicked while timeLover is
                // null. The request code 1010 is passed to the settings screen as given.
                if (timeLover != null) {
                    TimeSettingActivity.start(activity, timeLover, 1010);
                }
                break;
            case R.id.tv_ramble:
                TimeRambleActivity.start(activity);
                break;
            default:
                break;
        }
        // Reached for every click, including ids not in the switch, so the popup closes after any
        // tap.
        dismiss();
    }

    public void showAtBottom(){
        // Positions the popup in the anchor's window using top and right gravity: flush to the
        // right edge and 40 dp below the top, converted to pixels.
        showAtLocation(anchor,Gravity.NO_GRAVITY|Gravity.RIGHT|Gravity.TOP,0, DensityUtil.dp2px(40.0F));
    }

    public void setTimeLover(MiniTimeLover timeLover) {
        this.timeLover = timeLover;
        updateVisibility();
    }

    /**
     * Uses the views found in the constructor, which is why the constructor calls this only after
     * its findViewById calls.
     */
    private void updateVisibility(){
        if (timeLover == null) {
            cloudPhotoView.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
        } else {
            cloudPhotoView.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.VISIBLE);
        }
    }
}
