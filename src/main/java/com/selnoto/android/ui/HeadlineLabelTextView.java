/*
 * Styles a text view as a headline label. It shows the headline's custom label in white on a label
 * background, tinted with one of three fixed colours chosen by the label text, or with the general
 * background colour for any other text.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnelix.lib.drawable.TintedDrawable;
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
		this.setTextColor(getResources().getColor(R.color.white));
		this.setText(headline.getCustom());
		int bgColor;
		// A switch on a null String throws NullPointerException, so getCustom() must not be null
		// here. Matching is exact, so any other spelling gets the default colour.
		switch (headline.getCustom()) {
			case "攻略":
				bgColor = getResources().getColor(R.color.bg_comm_headline_orange);
				break;
			case "交流":
				bgColor = getResources().getColor(R.color.bg_comm_headline_pink);
				break;
			case "分享":
				bgColor = getResources().getColor(R.color.bg_comm_headline_blue);
				break;
			default:
				bgColor = getResources().getColor(R.color.background);
		}
		this.setBackgroundDrawable(new TintedDrawable(
				getResources().getDrawable(R.drawable.bg_comm_headline_label), bgColor));
	}
}
