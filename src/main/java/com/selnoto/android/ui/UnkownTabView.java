/*
 * Shows a row of equal-width tabs, each a title with an optional icon, with a thin bar under the
 * selected tab that slides to a newly selected one. Styling comes from XML attributes, or from the
 * default fields when an attribute is absent. setTabs builds the tab views and keeps them in
 * parallel lists indexed by tab position, and setSelect animates between two of those indexes. A
 * tap on a tab reports its position to the listener and then calls setSelect, so setTabs must run
 * before any selection. selectedIndex is the selection state both methods read and write.
 */
package com.selnoto.android.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.drawable.TintedDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

import java.util.ArrayList;
import java.util.List;

public class UnkownTabView extends FrameLayout {

    /**
     * These initializers run after the FrameLayout constructor returns but before init, so
     * getContext() is already usable here; they are only fallbacks for attributes not set in XML.
     */
    private final int defaultTextSize = DensityUtil.spToPx(14.0F);
    private final int defaultSelectedTextColor = getContext().getResources().getColor(R.color.main_color);
    private final int defaultNormalTextColor = getContext().getResources().getColor(R.color.text_black_joke);
    private final int defaultIndicatorColor = getContext().getResources().getColor(R.color.main_color);
    private final int defaultIndicatorWidth = DensityUtil.dpToPx(60.0F);
    private final int defaultIndicatorHeight = DensityUtil.dpToPx(2.0F);

    /**
     * Length in milliseconds of each tab-switch animation started by setSelect.
     */
    private final int animationDuration = 250;

    private String[] titles;
    private int[] icons;

    private int textSize;
    private int selectedTextColor;
    private int normalTextColor;
    private int indicatorColor;
    private int indicatorWidth;
    private int indicatorHeight;
    /**
     * Index, into the parallel lists, of the tab shown as selected; setTabs resets it to 0 and
     * setSelect updates it before its animation starts.
     */
    private int selectedIndex;

    private LinearLayout container;
    private View indicator;
    /**
     * titleViews, iconViews, itemViews and iconDrawables are indexed by tab position; the two icon
     * lists stay empty when setTabs gets no icons.
     */
    private List<TextView> titleViews;
    private List<ImageView> iconViews;
    private List<View> itemViews;
    private List<TintedDrawable> iconDrawables;

    private OnItemSelectListener itemSelectListener;

    private ArgbEvaluator argbEvaluator;

    public UnkownTabView(Context context) {
        this(context, null);
    }


    public UnkownTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnkownTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by their position in the R.styleable.UnkownTabView array, so indexes
        // 0 to 5 must follow the order in which the styleable declares them; each falls back to
        // the matching default field.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnkownTabView);
        textSize = a.getDimensionPixelSize(0, defaultTextSize);
        selectedTextColor = a.getColor(1, defaultSelectedTextColor);
        normalTextColor = a.getColor(2, defaultNormalTextColor);
        indicatorColor = a.getColor(3, defaultIndicatorColor);
        indicatorWidth = a.getDimensionPixelSize(4, defaultIndicatorWidth);
        indicatorHeight = a.getDimensionPixelSize(5, defaultIndicatorHeight);
        // The TypedArray is returned to its pool here and must not be read afterwards.
        a.recycle();

        titleViews = new ArrayList<>();
        iconViews = new ArrayList<>();
        itemViews = new ArrayList<>();
        iconDrawables = new ArrayList<>();
        argbEvaluator = new ArgbEvaluator();

        // The tab row fills the frame; the indicator is added after it so it draws on top, pinned
        // to the bottom edge and moved only through translationX.
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        indicator = new View(getContext());
        indicator.setBackgroundColor(indicatorColor);
        LayoutParams indicatorLp = new LayoutParams(indicatorWidth, indicatorHeight, Gravity.BOTTOM);
        addView(indicator, indicatorLp);
    }

    /**
     * titles must not be null; icons may be null, but if given it needs one drawable resource id
     * per title, otherwise an IllegalArgumentException is thrown before any view is changed.
     */
    public void setTabs(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
        if (this.icons != null) {
            if (this.titles.length != this.icons.length) {
                throw new IllegalArgumentException("标题和图标的数量不一致");
            }
        }
        // itemViews, iconDrawables and the container's children are cleared here, so calling
        // this again replaces the earlier tabs.
        titleViews.clear();
        iconViews.clear();
        itemViews.clear();
        iconDrawables.clear();
        container.removeAllViews();
        // Selection restarts at the first tab, whatever was selected before.
        selectedIndex = 0;
        for (int i = 0; i < this.titles.length; i++) {
            final int position = i;
            // Inflating against the container without attaching gives the item layout params for
            // the container's type; they are replaced below with weighted ones.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_unkown_indicator, container, false);
            TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
            if (icons != null) {
                ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
                iconViews.add(iconView);
                TintedDrawable icon = new TintedDrawable(getContext().getResources().getDrawable(this.icons[i]), normalTextColor,
                        selectedTextColor);
                iconDrawables.add(icon);
                iconView.setImageDrawable(icon);
            }
            titleViews.add(titleView);
            itemViews.add(itemView);

            titleView.setText(this.titles[i]);
            titleView.setTextColor(normalTextColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The listener hears the tap before setSelect runs, and on every tap, including a tap
            // on the already selected tab, which setSelect then ignores.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelect(position);
                    }
                    setSelect(position);
                }
            });

            // Zero width with weight 1 splits the container's width equally among all tabs.
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
            container.addView(itemView, itemLp);

        }
        // Deferred through the view's message queue because the item positions and widths read
        // here stay 0 until layout has run; it marks tab 0 as selected without animation and
        // centres the indicator under it.
        post(new Runnable() {
            @Override
            public void run() {
                titleViews.get(0).setTextColor(selectedTextColor);
                if (UnkownTabView.this.icons != null) {
                    // Level 100 is the value setSelect animates a newly selected icon towards.
                    iconDrawables.get(0).setLevel(100);
                }
                // Item centre minus half the indicator width: with item left 0, width 360 and
                // indicator width 180, translationX becomes 0 + 180 - 90 = 90.
                indicator.setTranslationX(itemViews.get(0).getLeft() + itemViews.get(0).getWidth() / 2 - indicator.getWidth() / 2);
            }
        });
    }

    /**
     * Does nothing when position is already selected; otherwise animates from selectedIndex to
     * position. position must be a valid tab index.
     */
    public void setSelect(int position) {
        if (selectedIndex == position) {
            return;
        }
        View toItem = itemViews.get(position);
        // The start is the indicator's current translation, so the bar moves from wherever it is
        // now and translateX is the distance left to cover. Example: from 90 to an item at left
        // 360, width 360, with indicator width 180, translateX = 360 + 180 - 90 - 90 = 360.
        final float fromLeft = indicator.getTranslationX();
        final int toLeft = toItem.getLeft();
        final float translateX = toLeft + toItem.getWidth() / 2 - indicator.getWidth() / 2 - fromLeft;
        final TextView fromTitle = titleViews.get(selectedIndex);
        final TextView toTitle = titleViews.get(position);

        // A plain fraction from 0 to 1 drives the colours, icon levels and bar position together.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1).setDuration(animationDuration);
        if (icons != null) {
            final TintedDrawable fromIcon = iconDrawables.get(selectedIndex);
            final TintedDrawable toIcon = iconDrawables.get(position);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    // ArgbEvaluator returns its start colour at 0 and its end colour at 1, so the
                    // old title fades from selectedTextColor to normalTextColor while the new one,
                    // fed 1 - fraction, goes the other way.
                    fromTitle.setTextColor((Integer) argbEvaluator.evaluate(fraction, selectedTextColor, normalTextColor));
                    toTitle.setTextColor((Integer) argbEvaluator.evaluate(1 - fraction, selectedTextColor, normalTextColor));
                    // Icon levels cross over between 100 and 0; at fraction 0.25 the old icon gets
                    // 75 and the new one 25.
                    fromIcon.setLevel((int) ((1 - fraction) * 100));
                    toIcon.setLevel((int) (fraction * 100));
                    indicator.setTranslationX(fromLeft + translateX * fraction);
                }
            });
        } else {
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    fromTitle.setTextColor((Integer) argbEvaluator.evaluate(fraction, selectedTextColor, normalTextColor));
                    toTitle.setTextColor((Integer) argbEvaluator.evaluate(1 - fraction, selectedTextColor, normalTextColor));
                    indicator.setTranslationX(fromLeft + translateX * fraction);
                }
            });
        }

        // Updated before the animation runs, so a selection made mid-animation already treats
        // position as its starting tab.
        this.selectedIndex = position;
        va.start();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }
}
