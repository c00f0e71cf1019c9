/*
 * Shows a fixed badge label on a rounded background when the JSON passed to setup has "g" set to
 * "admin", and hides itself otherwise.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnelix.lib.drawable.TintedDrawable;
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

    public void setup(String extData) {
        // Any other "g" value, a missing key or a null parse result leaves the view GONE, so a
        // reused view is reset on each call.
        JSONObject ext = JSON.parseObject(extData);
        if (ext != null && ext.containsKey("g")) {
            // A "g" key with a null value hides the view.
            if ("admin".equals(ext.getString("g"))) {
                int textColor = getResources().getColor(R.color.white);
                int bgColor = getResources().getColor(R.color.text_blue);

                setVisibility(VISIBLE);
                setText("管理员");
                // Text colour is white and the background drawable is wrapped with the text_blue
                // colour.
                setTextColor(textColor);
                setBackgroundDrawable(new TintedDrawable(getResources().getDrawable(R.drawable.bg_main_color_radius_2dp), bgColor));
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }

    }
}
