/*
 * Shows an administrator badge when the JSON text given to setup has a key "g" whose string value
 * is "admin", and hides the view in every other parsed case. The badge is white text on a rounded
 * background drawable that ColorTransitionDrawable paints with the text_blue color.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;

public class UserGroupTextView extends TextView {

    public UserGroupTextView(Context context) {
        super(context);
    }

    public UserGroupTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserGroupTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(String extInfo) {
        // Every branch below sets the visibility, so a reused view that no longer qualifies is
        // hidden rather than keeping an earlier badge on screen.
        JSONObject jsonObject = JSON.parseObject(extInfo);
        if (jsonObject == null || !jsonObject.containsKey("g")) {
            setVisibility(GONE);
        } else {
            // A null "g" value hides the view; only the exact string "admin" shows the badge.
            if ("admin".equals(jsonObject.getString("g"))) {
                int whiteColor = getResources().getColor(R.color.white);
                int blueColor = getResources().getColor(R.color.text_blue);
                setVisibility(VISIBLE);
                setText("管理员");
                setTextColor(whiteColor);
                // The blue color is passed with the background drawable, so the badge color comes
                // from text_blue.
                setBackgroundDrawable(new ColorTransitionDrawable(getResources().getDrawable(R.drawable.bg_main_color_radius_2dp), blueColor));
            } else {
                setVisibility(GONE);
            }

        }
    }

}
