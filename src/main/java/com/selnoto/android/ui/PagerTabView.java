/*
 * A tab bar for a ViewPager: a horizontal row of equal-width clickable title cells with an
 * indicator strip along the bottom. setupWithViewPager rebuilds one cell per adapter page and
 * registers a page listener. While pages scroll, that listener moves and resizes the strip and
 * cross-fades the colors of the two affected titles, and tapping a cell scrolls the pager to it.
 * The strip's first position is set in onMeasure, because placing it needs a measured width. Sizes
 * and colors come from the PagerTabView styleable attributes or from fixed resource defaults.
 */
package com.selnoto.android.ui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;
import com.dalnelix.lib.random.DensityUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class PagerTabView extends FrameLayout implements View.OnClickListener {

	/**
	 * Negative sentinel values for mStripWidth: average makes the strip one tab cell wide, and
	 * with-title makes it match the title text width. A zero or positive mStripWidth is a fixed
	 * pixel width.
	 */
	public final int STRIP_WIDTH_AVERAGE = -1;
	public final int STRIP_WIDTH_WITH_TITLE = -2;

	private final int DEFAULT_TEXT_COLOR_SELECTED = R.color.text_main_color;
	private final int DEFAULT_TEXT_COLOR_UNSELECTED = R.color.text_black_light;
	private final int DEFAULT_TEXT_SIZE = R.dimen.text_4;
	private final int DEFAULT_STRIP_DRAWABLE = R.color.main_color;
	/**
	 * Strip height in dp, converted to pixels in init.
	 */
	private final int DEFAULT_STRIP_HEIGHT = 3;
	private final int DEFAULT_STRIP_WIDTH = STRIP_WIDTH_WITH_TITLE;

	private LinearLayout mTitleLayout;
	private List<TextView> mTitleTVList;
	private int mTextSize;
	private int mTextColorSelected;
	private int mTextColorUnselected;

	private ImageView mStrip;
	private int mStripHeight;
	private int mStripWidth;
	/**
	 * Pixels added to the strip width in every mode.
	 */
	private int mStripExtraWidth;

	private ArgbEvaluator mArgbEvaluator;

	private ViewPager mViewPager;
	/**
	 * Page the strip is placed on at first measure, kept up to date by onPageSelected.
	 */
	private int mCurrentPosition;
	private int mVerticalPadding;

	/**
	 * Set after the first measure pass so the strip is positioned from measurement only once,
	 * except in the layout editor.
	 */
	private boolean isMeasure;

	public PagerTabView(Context context) {
		this(context, null);
	}

	public PagerTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs, defStyle);
	}

	/**
	 * Existing cells are discarded and rebuilt in page order, so each cell's tag equals its page
	 * index. When the pager or its adapter is null, it returns early and the old cells stay in
	 * place.
	 */
	public void setupWithViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		mCurrentPosition = viewPager.getCurrentItem();
		mTitleLayout.removeAllViews();
		mTitleTVList.clear();

		PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (i == mCurrentPosition) {
				addTab(adapter.getPageTitle(i), mTextColorSelected);
			} else {
				addTab(adapter.getPageTitle(i), mTextColorUnselected);
			}
		}

		mViewPager.addOnPageChangeListener(new PagerTabListener());
	}

	/**
	 * Only refreshes the text. It assumes setupWithViewPager already created one cell per page and
	 * that the adapter count has not grown since.
	 */
	public void notifyTitleChange() {
		PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			mTitleTVList.get(i).setText(adapter.getPageTitle(i));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// updateStrip changes the strip's layout params, so the view is measured a second time to
		// pick them up.
		if ((!isMeasure || isInEditMode())) {
			updateStrip(mCurrentPosition, 0);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			isMeasure = true;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			// The tag is the page index set by addTab; it is checked against the current adapter
			// count before the pager scrolls smoothly to that page.
			int position = (Integer) v.getTag();
			if (position >= 0 && position < mViewPager.getAdapter().getCount()) {
				mViewPager.setCurrentItem(position, true);
			}
		}
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		Drawable stripDrawable = getResources().getDrawable(DEFAULT_STRIP_DRAWABLE);

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerTabView);
			if (typedArray.hasValue(R.styleable.PagerTabView_stripColor)) {
				stripDrawable = typedArray.getDrawable(R.styleable.PagerTabView_stripColor);
			}

			mStripHeight = typedArray.getDimensionPixelSize(R.styleable.PagerTabView_stripHeight, DensityUtil.dip2px(context, DEFAULT_STRIP_HEIGHT));

			if (typedArray.hasValue(R.styleable.PagerTabView_stripWidth)) {
				// stripWidth accepts either a dimension, used as a fixed pixel width, or an
				// integer such as the -1 or -2 sentinels.
				int type = typedArray.peekValue(R.styleable.PagerTabView_stripWidth).type;
				if (type == TypedValue.TYPE_DIMENSION) {
					mStripWidth = typedArray.getDimensionPixelSize(R.styleable.PagerTabView_stripWidth, 0);
				} else {
					mStripWidth = typedArray.getInteger(R.styleable.PagerTabView_stripWidth, DEFAULT_STRIP_WIDTH);
				}
			} else {
				mStripWidth = DEFAULT_STRIP_WIDTH;
			}

			mStripExtraWidth = typedArray.getDimensionPixelSize(R.styleable.PagerTabView_stripExtraWidth, 0);

			mTextSize = typedArray.getDimensionPixelSize(R.styleable.PagerTabView_titleTextSize, getResources().getDimensionPixelSize(DEFAULT_TEXT_SIZE));

			mTextColorSelected = typedArray.getColor(R.styleable.PagerTabView_titleTextColorSelected,
					getResources().getColor(DEFAULT_TEXT_COLOR_SELECTED));

			mTextColorUnselected = typedArray.getColor(R.styleable.PagerTabView_titleTextColorUnselected,
					getResources().getColor(DEFAULT_TEXT_COLOR_UNSELECTED));

			mVerticalPadding = typedArray.getDimensionPixelSize(R.styleable.PagerTabView_titleTextVerticalPadding, DensityUtil.dip2px(context, 8));
			typedArray.recycle();
		} else {
			this.mStripHeight = DensityUtil.dip2px(context, DEFAULT_STRIP_HEIGHT);
			mStripWidth = DEFAULT_STRIP_WIDTH;
			mStripExtraWidth = 0;

			this.mTextSize = getResources().getDimensionPixelSize(DEFAULT_TEXT_SIZE);
			this.mTextColorSelected = getResources().getColor(DEFAULT_TEXT_COLOR_SELECTED);
			this.mTextColorUnselected = getResources().getColor(DEFAULT_TEXT_COLOR_UNSELECTED);
			this.mVerticalPadding = DensityUtil.dip2px(context, 8);
		}

		mTitleLayout = new LinearLayout(context);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(mTitleLayout, titleParams);

		mStrip = new ImageView(context);
		mStrip.setScaleType(ImageView.ScaleType.FIT_XY);
		mStrip.setImageDrawable(stripDrawable);

		// In the sentinel modes the strip starts at mStripExtraWidth + 1 pixels, and updateStrip
		// replaces that width once the view is measured.
		LayoutParams stripParams = new LayoutParams(mStripWidth >= 0 ? (mStripWidth + mStripExtraWidth) : (mStripExtraWidth + 1), mStripHeight,
				Gravity.BOTTOM);
		if (isInEditMode()) {
			stripParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		}
		this.addView(mStrip, stripParams);

		mTitleTVList = new ArrayList<TextView>();
		mArgbEvaluator = new ArgbEvaluator();

		// Sample tabs so the layout editor preview shows content without a pager.
		if (isInEditMode()) {
			addTab("Title 1", mTextColorUnselected);
			addTab("Title 2", mTextColorSelected);
			addTab("Title 3", mTextColorUnselected);
		}
	}

	/**
	 * colorRes is passed straight to setTextColor, so callers pass a resolved color value, not a
	 * resource id. Each cell gets width 0 and weight 1 so all cells share the row equally, which
	 * matches the tabWidth arithmetic in updateStrip.
	 */
	private void addTab(CharSequence title, int colorRes) {
		FrameLayout tab = new FrameLayout(getContext());
		tab.setTag(mTitleTVList.size());
		tab.setOnClickListener(this);

		TextView titleTV = new TextView(getContext());
		titleTV.setText(title);
		titleTV.setTextColor(colorRes);
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mTextSize);
		titleTV.setSingleLine();
		this.mTitleTVList.add(titleTV);
		FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		tvParams.topMargin = mVerticalPadding;
		tvParams.bottomMargin = mVerticalPadding;
		tab.addView(titleTV, tvParams);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		mTitleLayout.addView(tab, lParams);
	}

	/**
	 * position is the page to the left of the scroll, and positionOffset runs from 0 to 1 toward
	 * the next page. Example: a view 900 pixels wide with 3 tabs gives a tabWidth of 300. At
	 * position 1, offset 0.5, title widths 100 and 140 and no extra width, the strip is 120 wide
	 * and is translated 1.5 * 300 + (300 - 120) / 2 = 540. In fixed-width mode the width set in
	 * init is kept.
	 */
	private void updateStrip(int position, float positionOffset) {
		if (position < 0 || position >= mTitleTVList.size()) {
			return;
		}

		int width = getMeasuredWidth();
		int tabWidth = width / mTitleTVList.size();
		ViewGroup.LayoutParams layoutParams = mStrip.getLayoutParams();
		if (mStripWidth == STRIP_WIDTH_AVERAGE) {
			layoutParams.width = (getMeasuredWidth() / mTitleTVList.size()) + mStripExtraWidth;
			mStrip.setLayoutParams(layoutParams);
		} else if (mStripWidth == STRIP_WIDTH_WITH_TITLE) {
			int lTextWidth = mTitleTVList.get(position).getMeasuredWidth();
			// The last title has no right neighbour to interpolate toward.
			if (position == mTitleTVList.size() - 1) {
				layoutParams.width = lTextWidth + mStripExtraWidth;
			} else {
				int rTextWidth = mTitleTVList.get(position + 1).getMeasuredWidth();
				layoutParams.width = (int) (lTextWidth + (rTextWidth - lTextWidth) * positionOffset) + mStripExtraWidth;
			}
			mStrip.setLayoutParams(layoutParams);
		}

		float translationX = (position + positionOffset) * tabWidth + (tabWidth - layoutParams.width) / 2;
		mStrip.setTranslationX(translationX);
	}

	private void updateTitle(int position, float positionOffset) {
		if (position < 0 || position >= mTitleTVList.size()) {
			return;
		}

		// ArgbEvaluator returns the start color at fraction 0, so the left tab fades from selected
		// to unselected as the offset grows, while the right tab does the reverse.
		int color = (Integer) mArgbEvaluator.evaluate(positionOffset, mTextColorSelected, mTextColorUnselected);
		mTitleTVList.get(position).setTextColor(color);

		if (position < mTitleTVList.size() - 1) {
			color = (Integer) mArgbEvaluator.evaluate(1 - positionOffset, mTextColorSelected, mTextColorUnselected);
			mTitleTVList.get(position + 1).setTextColor(color);
		}

		// Only the two tabs around the scroll are recolored while moving. When a page settles, all
		// titles are reset, which clears any in-between colors left on tabs passed over during a
		// fast swipe.
		if (positionOffset == 0) {
			resetTitle(position);
		}
	}

	private void resetTitle(int position) {
		for (int i = 0; i < mTitleTVList.size(); i++) {
			TextView tv = mTitleTVList.get(i);
			if (i == position) {
				tv.setTextColor(mTextColorSelected);
			} else {
				tv.setTextColor(mTextColorUnselected);
			}
		}
	}

	private class PagerTabListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			updateStrip(position, positionOffset);
			updateTitle(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			// Only the selected state changes here; title colors are driven by onPageScrolled.
			mCurrentPosition = position;
			for (int i = 0; i < mTitleTVList.size(); i++) {
				TextView titleTV = mTitleTVList.get(i);
				if (i == position) {
					titleTV.setSelected(true);
				} else {
					titleTV.setSelected(false);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

}
