/*
 * Replaces the platform action bar with a custom inflated view that holds a title, a back image
 * that finishes the activity, and a row of up to three buttons that subclasses add. onCreate must
 * run before the other methods, because it fills the view fields. setTitle, both add methods and
 * setActionBarBackground test actionBarTitle first, so they do nothing when the activity has no
 * action bar. Each added button takes the next id from ACTION_BAR_BTN_ID by btnCount, and
 * clearActionBarButton empties the row and resets the count so ids start over.
 */
package com.selnoto.android.activity;

import com.selnoto.android.ui.base.BaseActivity;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;
import com.dalnelix.lib.random.DensityUtil;

public class AsBaseActivity extends BaseActivity {

	/**
	 * Root of the custom bar view; stays null when getActionBar() returned null in onCreate.
	 */
	private View actionBarView;

	private TextView actionBarTitle;

	private ImageView actionBarBack;

	private LinearLayout actionBarBtnLayout;

	protected final int ACTION_BAR_BTN1_ID = R.id.actionbar_btn_1;
	protected final int ACTION_BAR_BTN2_ID = R.id.actionbar_btn_2;
	protected final int ACTION_BAR_BTN3_ID = R.id.actionbar_btn_3;

	/**
	 * Indexed by btnCount, so buttons get ids in the order they are added; its length matches the
	 * limit of three checked in both add methods.
	 */
	protected final int[] ACTION_BAR_BTN_ID = { ACTION_BAR_BTN1_ID, ACTION_BAR_BTN2_ID, ACTION_BAR_BTN3_ID };

	/**
	 * Buttons currently in the row, from 0 to 3; it is also the index of the next id to hand out.
	 */
	private int btnCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
			actionBarView = getLayoutInflater().inflate(R.layout.actionbar_base, null);
			getActionBar().setCustomView(actionBarView, lp);
			// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default
			// title and home icon are hidden and only the custom view shows.
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setDisplayShowCustomEnabled(true);
			actionBarTitle = (TextView) actionBarView.findViewById(R.id.actionbar_base_title);
			actionBarBack = (ImageView) actionBarView.findViewById(R.id.actionbar_base_back);
			actionBarBtnLayout = (LinearLayout) findViewById(R.id.actionbar_base_btn);
			actionBarBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// The platform title is still set, then mirrored onto the custom title view when that view
		// exists.
		super.setTitle(title);
		if (actionBarTitle != null) {
			actionBarTitle.setText(title);
		}
	}

	/**
	 * 添加一个带图片的按钮
	 * 
	 * @param drawableId
	 * @param listener
	 */
	protected void addActionBarButton(int drawableId, View.OnClickListener listener) {
		// A non-null title view marks that the custom bar exists; a fourth call is ignored, since
		// btnCount is then 3 and never reaches index 3 of the id array.
		if (actionBarTitle != null && btnCount < 3) {
			ImageView btn = new ImageView(this);
			// 38dp square with a 5dp left gap from the previous button; with the 10dp padding
			// below on each side, the icon gets 38 - 20 = 18dp.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 38), DensityUtil.dip2px(this, 38));
			layoutParams.setMargins(DensityUtil.dip2px(this, 5), 0, 0, 0);
			btn.setLayoutParams(layoutParams);
			int padding = DensityUtil.dip2px(this, 10);
			btn.setPadding(padding, padding, padding, padding);
			btn.setImageResource(drawableId);
			btn.setBackgroundResource(R.drawable.btn_actionbar);
			btn.setOnClickListener(listener);
			// The id is taken before the increment, so the first button gets ACTION_BAR_BTN1_ID.
			btn.setId(ACTION_BAR_BTN_ID[btnCount]);
			actionBarBtnLayout.addView(btn);
			btnCount++;
		}
	}

	/**
	 * 添加一个带文字的按钮
	 * 
	 * @param text
	 * @param listener
	 */
	protected void addActionBarButton(CharSequence text, View.OnClickListener listener) {
		if (actionBarTitle != null && btnCount < 3) {
			TextView btn = new TextView(this);
			// Width follows the text, while the height is the same 38dp as the image buttons; no
			// left margin is set here.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 38));
			btn.setLayoutParams(layoutParams);
			int padding = DensityUtil.dip2px(this, 10);
			btn.setPadding(padding, padding, padding, padding);
			btn.setText(text);
			btn.setTextColor(Color.WHITE);
			btn.setBackgroundResource(R.drawable.btn_actionbar);
			btn.setClickable(true);
			btn.setOnClickListener(listener);
			btn.setId(ACTION_BAR_BTN_ID[btnCount]);
			actionBarBtnLayout.addView(btn);
			btnCount++;
		}
	}

	protected void clearActionBarButton() {
		// After the reset, the next added button again receives the first id.
		actionBarBtnLayout.removeAllViews();
		btnCount = 0;
	}

	protected void setActionBarBackground(int color) {
		if (actionBarTitle != null) {
			actionBarView.setBackgroundColor(color);
		}
	}

}
