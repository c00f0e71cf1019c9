/*
 * Shows a row of tab titles for a ViewPager's pages, with an image strip under the selected tab
 * that slides, resizes and recolors the titles as the pager scrolls. setupWithViewPager builds one
 * clickable tab per adapter page and registers a page change listener and a data observer. Scroll
 * callbacks store selectedPosition and positionOffset and then request a layout. Measuring sets
 * the strip width from those two fields, and layout moves the strip and blends the title colors.
 * Listeners are dropped on detach and re-added on attach, and clicking a tab moves the pager to
 * that tab's index.
 */
package com.dalnelix.lib.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.Layout;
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

import com.dalnelix.lib.R;
import com.dalnelix.lib.random.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PagerTabView extends FrameLayout implements View.OnClickListener {
    public final int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    public final int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int selectedTextColorRes = R.color.text_positive;
    private final int unselectedTextColorRes = R.color.text_negative;
    private final int defaultTextSize = 14;
    private final int defaultStripHeight = 3;
    private final int defaultStripWidth = -2;
    private final int stripDrawableRes = R.drawable.pager_tab_strip;
    private LinearLayout tabStrip;
    private ImageView indicator;
    private List<TextView> tabViews;
    private ViewPager viewPager;
    /**
     * stripWidth holds a pixel width or one of the MATCH_PARENT and WRAP_CONTENT constants.
     * selectedPosition and positionOffset mirror the pager's last scroll callback.
     */
    private int selectedPosition, selectedTextColor, unselectedTextColor, verticalPadding, horizontalPadding, stripHeight, stripWidth, stripExtraWidth, textSize;
    private float positionOffset;
    private boolean singleLine, horizontalDivider;
    private ArgbEvaluator colorEvaluator;
    private PageChangeListener pageChangeListener;
    private DataObserver dataObserver;
    private PagerAdapter observedAdapter;

    public PagerTabView(Context context) {
        this(context, null);
    }

    public PagerTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // The listener and observer are removed from the previous pager and adapter before the new
        // pager is checked.
        if (this.viewPager != null && pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
            observedAdapter = null;
        }
        this.viewPager = viewPager;

        if (this.viewPager == null || this.viewPager.getAdapter() == null) {
            throw new IllegalArgumentException("Can not set up a pager without adapter.");
        }

        // Tabs are built before the listeners are added, so the first scroll callback finds every
        // tab view in place.
        populateTabs();

        // One listener and one observer are created once and reused for every pager this view is
        // attached to.
        if (pageChangeListener == null) {
            pageChangeListener = new PageChangeListener();
            dataObserver = new DataObserver();
        }
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        observedAdapter = this.viewPager.getAdapter();
        observedAdapter.registerDataSetObserver(dataObserver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only after a detach has cleared observedAdapter. The tabs are rebuilt because
        // adapter changes made while detached went unobserved.
        if (viewPager != null && pageChangeListener != null && observedAdapter == null && viewPager.getAdapter() != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            observedAdapter = viewPager.getAdapter();
            observedAdapter.registerDataSetObserver(dataObserver);
            populateTabs();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
            observedAdapter = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The indicator width is set from a first measure pass, and a second pass measures the new
     * layout params.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // updateIndicatorWidth reads the measured widths of the tab text views, so it has to run
        // after the first pass.
        updateIndicatorWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Strip translation and title colors are set from the latest scroll state on every layout,
        // and each scroll callback requests a layout.
        updateIndicatorPosition();
        updateTextColors();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onClick(View v) {
        // The tag is the tab's index, set in addTab. Indexes outside the adapter's current count
        // are ignored.
        if (v.getTag() != null) {
            int pos = (int) v.getTag();
            if (pos < 0 || pos >= viewPager.getAdapter().getCount()) {
                return;
            }
            viewPager.setCurrentItem(pos, true);
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The built-in strip drawable is used unless the stripDrawable attribute replaces it.
        Drawable drawable = getResources().getDrawable(stripDrawableRes);
        int width = wrapContent;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerTabView);
            if (a.hasValue(R.styleable.PagerTabView_stripDrawable)) {
                drawable = a.getDrawable(R.styleable.PagerTabView_stripDrawable);
            }
            stripHeight = a.getDimensionPixelSize(R.styleable.PagerTabView_stripHeight, DensityUtil.dpToPx(context, defaultStripHeight));
            if (a.hasValue(R.styleable.PagerTabView_stripWidth)) {
                // A dimension value gives pixels; any other type is read as an integer, so the
                // MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants can be given.
                TypedValue stripWidthValue = a.peekValue(R.styleable.PagerTabView_stripWidth);
                if (stripWidthValue.type == TypedValue.TYPE_DIMENSION) {
                    width = a.getDimensionPixelSize(R.styleable.PagerTabView_stripWidth, 0);
                } else {
                    width = a.getInteger(R.styleable.PagerTabView_stripWidth, wrapContent);
                }
            }
            stripWidth = width;

            singleLine = a.getBoolean(R.styleable.PagerTabView_singleLine, true);
            horizontalDivider = a.getBoolean(R.styleable.PagerTabView_horizontalDivider, false);
            stripExtraWidth = a.getDimensionPixelSize(R.styleable.PagerTabView_stripExtraWidth, 0);
            textSize = a.getDimensionPixelSize(R.styleable.PagerTabView_textSizeA, DensityUtil.dpToPx(context, defaultTextSize));
            selectedTextColor = a.getColor(R.styleable.PagerTabView_textColorSelected, getResources().getColor(selectedTextColorRes));
            unselectedTextColor = a.getColor(R.styleable.PagerTabView_textColorUnselected, getResources().getColor(unselectedTextColorRes));
            verticalPadding = a.getDimensionPixelSize(R.styleable.PagerTabView_verticalPadding, DensityUtil.dpToPx(context, 8));
            horizontalPadding = a.getDimensionPixelSize(R.styleable.PagerTabView_horizontalPadding, DensityUtil.dpToPx(context, 8));

            a.recycle();
        } else {
            // Without attributes, singleLine and horizontalDivider keep their default of false.
            stripHeight = DensityUtil.dpToPx(context, 3);
            stripWidth = wrapContent;
            stripExtraWidth = 0;
            textSize = DensityUtil.dpToPx(context, 14);
            selectedTextColor = getResources().getColor(selectedTextColorRes);
            unselectedTextColor = getResources().getColor(unselectedTextColorRes);
            verticalPadding = DensityUtil.dpToPx(context, 8);
            horizontalPadding = DensityUtil.dpToPx(context, 0);
        }

        // The tab row fills the frame. The indicator is added after it, so it is drawn on top,
        // along the bottom edge.
        tabStrip = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(matchParent, matchParent);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, lp);

        indicator = new ImageView(context);
        indicator.setScaleType(ImageView.ScaleType.FIT_XY);
        indicator.setImageDrawable(drawable);
        // A fixed width also gets the extra width. For MATCH_PARENT or WRAP_CONTENT the strip
        // starts 1 px wide until updateIndicatorWidth sets its real width during measuring.
        lp = new LayoutParams((stripWidth >= 0) ? stripWidth + stripExtraWidth : 1, stripHeight, Gravity.BOTTOM);
        addView(indicator, lp);

        tabViews = new ArrayList<>();

        colorEvaluator = new ArgbEvaluator();

        // The layout preview shows three sample tabs with the middle one selected, and centers the
        // strip because no pager moves it.
        if (isInEditMode()) {
            addTab("Title 1", unselectedTextColor);
            addTab("Title 2", selectedTextColor);
            addTab("Title 3", unselectedTextColor);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
    }

    private void addTab(CharSequence title, int textColor) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        // The tag equals this tab's index in tabViews, because the size is read before the text
        // view is added.
        frameLayout.setTag(tabViews.size());
        frameLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        frameLayout.setOnClickListener(this);

        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setGravity(Gravity.CENTER);
        if (singleLine) {
            textView.setSingleLine();
        } else {
            textView.setLineSpacing(DensityUtil.dpToPx(getContext(), 2), 1);
        }

        tabViews.add(textView);

        LayoutParams flp = new LayoutParams(matchParent, wrapContent, Gravity.CENTER);
        frameLayout.addView(textView, flp);

        // Width 0 with weight 1 gives every tab an equal share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, matchParent, 1.0f);
        // The divider is skipped on the last tab. Without a pager (edit mode) no divider is
        // drawn.
        if (horizontalDivider && viewPager != null && tabViews.size() != viewPager.getAdapter().getCount()) {
            textView.setBackgroundResource(R.drawable.bg_white_right_border_grey);
        }
        tabStrip.addView(frameLayout, lp);
    }

    private void populateTabs() {
        // Rebuilds every tab from the adapter and resets the scroll offset, so the current page
        // gets the selected color and all other tabs get the unselected color.
        selectedPosition = viewPager.getCurrentItem();
        positionOffset = 0;
        tabStrip.removeAllViews();
        tabViews.clear();
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (i == selectedPosition) {
                addTab(pagerAdapter.getPageTitle(i), selectedTextColor);
            } else {
                addTab(pagerAdapter.getPageTitle(i), unselectedTextColor);
            }
        }
    }

    private void updateIndicatorWidth() {
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        // For MATCH_PARENT the strip spans one tab's share of the inner width, e.g. 300 px across
        // 3 tabs plus an extra width of 10 gives 110.
        if (stripWidth == LayoutParams.MATCH_PARENT) {
            if (tabViews.isEmpty()) {
                return;
            }
            int totalWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            lp.width = totalWidth / tabViews.size() + stripExtraWidth;
            indicator.setLayoutParams(lp);
        } else if (stripWidth == LayoutParams.WRAP_CONTENT) {
            if (tabViews.isEmpty()) {
                return;
            }
            // For WRAP_CONTENT the width moves from the current tab's text width to the next tab's
            // as the offset grows. With widths of 40 and 60 and an offset of 0.25 the width is 45
            // plus the extra width; the last tab has no next tab and keeps its own width.
            int currentW = textWidth(tabViews.get(selectedPosition));
            if (selectedPosition == tabViews.size() - 1) {
                lp.width = currentW + stripExtraWidth;
            } else {
                int nextW = textWidth(tabViews.get(selectedPosition + 1));
                float a = positionOffset;
                int extraW = (int) (currentW + a * (nextW - currentW));
                lp.width = extraW + stripExtraWidth;
            }
            indicator.setLayoutParams(lp);
        }
    }

    private int textWidth(TextView textView) {
        // Uses the text's natural single-line width, capped at the text view's measured width so
        // that long or wrapped titles do not widen the strip past their tab.
        int desired = (int) Math.ceil(Layout.getDesiredWidth(textView.getText(), textView.getPaint()));
        return Math.min(desired, textView.getMeasuredWidth());
    }

    private void updateIndicatorPosition() {
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        // The strip is centered under the fractional tab position. With a width of 300, 3 tabs,
        // position 1, offset 0.5 and a strip width of 40: 100 × 1.5 + (100 − 40) / 2 = 180.
        float tabWidth = (float) (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / tabViews.size();
        float translationX = tabWidth * (selectedPosition + positionOffset) + (tabWidth - lp.width) / 2;
        indicator.setTranslationX(translationX);
    }

    private void updateTextColors() {
        if (selectedPosition < 0 || selectedPosition >= tabViews.size()) {
            return;
        }
        // The current tab fades from the selected color to the unselected color as the offset goes
        // from 0 to 1, and the next tab fades the other way.
        int selectingColor = (int) colorEvaluator.evaluate(positionOffset, selectedTextColor, unselectedTextColor);
        tabViews.get(selectedPosition).setTextColor(selectingColor);
        if (selectedPosition < tabViews.size() - 1) {
            int unselectingColor = (int) colorEvaluator.evaluate(1 - positionOffset, selectedTextColor, unselectedTextColor);
            tabViews.get(selectedPosition + 1).setTextColor(unselectingColor);
        }
        // At rest, every tab is reset, which clears tints left on tabs that the last scroll moved
        // away from.
        if (positionOffset == 0) {
            highlightTab(selectedPosition);
        }
    }

    private void highlightTab(int pos) {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView textView = tabViews.get(i);
            if (i == pos) {
                textView.setTextColor(selectedTextColor);
            } else {
                textView.setTextColor(unselectedTextColor);
            }
        }
    }

    public void setTabText(int i, String title) {
        if (i < 0 || i >= tabViews.size()) {
            return;
        }
        tabViews.get(i).setText(title);
    }

    /**
     * titles must have at least as many entries as there are tabs; extra entries are ignored.
     */
    public void setTabTexts(String[] titles) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setText(titles[i]);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager reports the leftmost visible page and the fraction scrolled toward the
            // next page; the layout request applies them to the strip and the colors.
            selectedPosition = position;
            PagerTabView.this.positionOffset = positionOffset;
            requestLayout();
        }

        @Override
        public void onPageSelected(int position) {
            // Only the views' selected state changes here; the text colors are set during layout.
            for (int i = 0; i < tabViews.size(); i++) {
                TextView textView = tabViews.get(i);
                if (i == position) {
                    textView.setSelected(true);
                } else {
                    textView.setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Adapter changes rebuild every tab, which picks up new titles and a new page count.
            populateTabs();
        }
    }
}
