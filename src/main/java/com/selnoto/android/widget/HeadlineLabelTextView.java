/*
 * Styles a text view as a headline label: white text showing the headline's label, on a
 * label-shaped drawable whose color is chosen from that label text.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;
import com.selnoto.android.model.CommunityHeadline;

public class HeadlineLabelTextView extends TextView {
    public HeadlineLabelTextView(Context context) {
        super(context);
    }

    public HeadlineLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(CommunityHeadline headline) {
        setTextColor(getResources().getColor(R.color.white));
        setText(headline.getCustom());
        // Holds a color value resolved from resources, which is passed to the drawable below.
        int backgroundColorRes;
        // Exactly three label texts map to their own color, and any other text uses the general
        // background color; a null label throws from the string switch.
        switch (headline.getCustom()) {
            case "分享":
                backgroundColorRes = getResources().getColor(R.color.bg_comm_headline_blue);
                break;
            case "攻略":
                backgroundColorRes = getResources().getColor(R.color.bg_comm_headline_orange);
                break;
            case "交流":
                backgroundColorRes = getResources().getColor(R.color.bg_comm_headline_pink);
                break;
            default:
                backgroundColorRes = getResources().getColor(R.color.background);
                break;
        }
        // Each call builds a new drawable, so calling setup again replaces the background.
        ColorTransitionDrawable colorTransitionDrawable = new ColorTransitionDrawable(
                getResources().getDrawable(R.drawable.bg_comm_headline_label),
                backgroundColorRes);
        setBackgroundDrawable(colorTransitionDrawable);
    }
}
