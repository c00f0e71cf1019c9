/*
 * Draws a horizontal row of equal-width tabs with a colored bar that slides beneath the selected
 * one. The constructor chain reads the style attributes and builds a container row plus the bar.
 * setTabs fills the row from a title array and an optional icon array, and after layout it
 * highlights tab 0. A tap or a call to setSelect animates title colors, icon levels and the bar's
 * translation from the old index to the new one over 250 ms. titleViews, tabViews and
 * iconDrawables share index positions, and selectedIndex names the highlighted entry.
 */
package com.dalnelix.lib.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.R;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.random.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs must be supplied through setTabs before setSelect, because setSelect reads from lists that
 * stay empty until then, and get on them would throw.
 */
public class UnkownTabView extends FrameLayout {

    private String[] titles;
    private int[] icons;
    /**
     * Parallel lists filled by setTabs, where index i in each belongs to tab i. iconViews and
     * iconDrawables stay empty when no icons are given.
     */
    private List<TextView> titleViews;
    private List<ImageView> iconViews;
    private List<View> tabViews;
    /**
     * Starts at 0, and setSelect returns early for the current index, so selecting 0 before any
     * other tab does nothing.
     */
    private int selectedIndex;

    private OnItemSelectListener onItemSelectListener;

    private ArgbEvaluator argbEvaluator;
    private List<ColorTransitionDrawable> iconDrawables;
    private LinearLayout tabContainer;

    /**
     * Both shorter constructors delegate here, so initAttributes runs once per instance.
     */
    public UnkownTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public UnkownTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnkownTabView(Context context) {
        this(context, null);
    }

    /**
     * Each attribute read in initAttributes falls back to the matching default field below when
     * XML and style leave it unset.
     */
    private int textSize;
    private final int defaultTextSize = DensityUtil.spToPx(14.0F);
    private int selectedColor;
    private final int defaultSelectedColor = Color.BLACK;
    private int unselectedColor;
    private final int defaultUnselectedColor = Color.GRAY;
    private int indicatorColor;
    private final int defaultIndicatorColor = Color.BLUE;
    private int indicatorWidth;
    private final int defaultIndicatorWidth = DensityUtil.dpToPx(60.0F);
    private int indicatorHeight;
    private final int defaultIndicatorHeight = DensityUtil.dpToPx(2.0F);
    private final int animationDuration = 250;

    private View indicator;

    private void initAttributes(Context context, AttributeSet attrs) {

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UnkownTabView);

        textSize = array.getDimensionPixelSize(R.styleable.UnkownTabView_tab_textSize, defaultTextSize);

        selectedColor = array.getColor(R.styleable.UnkownTabView_tab_selectedColor, defaultSelectedColor);

        unselectedColor = array.getColor(R.styleable.UnkownTabView_tab_unselectedColor, defaultUnselectedColor);

        indicatorColor = array.getColor(R.styleable.UnkownTabView_tab_indicatorColor, defaultIndicatorColor);

        indicatorWidth = array.getDimensionPixelSize(R.styleable.UnkownTabView_tab_indicatorWidth, defaultIndicatorWidth);

        indicatorHeight = array.getDimensionPixelSize(R.styleable.UnkownTabView_tab_indicatorHeight, defaultIndicatorHeight);

        // Recycled only after every attribute has been read, since the array may not be used after
        // recycle.
        array.recycle();


        titleViews = new ArrayList<>();
        iconViews = new ArrayList<>();
        tabViews = new ArrayList<>();
        iconDrawables = new ArrayList<>();
        argbEvaluator = new ArgbEvaluator();

        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Added before the indicator, so the FrameLayout draws the bar above the tabs.
        addView(tabContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        indicator = new View(getContext());
        indicator.setBackgroundColor(indicatorColor);
        // Gravity.BOTTOM fixes the bar's vertical place. Horizontally it sits at the left edge
        // until translationX moves it.
        LayoutParams params = new LayoutParams(indicatorWidth, indicatorHeight, Gravity.BOTTOM);
        addView(indicator, params);

    }

    public void setTabs(String[] tabTitles, int[] tabIcons) {

        titles = tabTitles;
        icons = tabIcons;
        // With icons, both arrays need one entry per tab. A null icons array means text-only tabs.
        if (icons != null && titles.length != icons.length) {
            throw new IllegalArgumentException("标题和图标的数量不一致");
        }

        titleViews.clear();
        iconViews.clear();
        tabViews.clear();
        iconDrawables.clear();
        tabContainer.removeAllViews();
        selectedIndex = 0;

        // Each pass inflates a new item into tabContainer. The old items and lists were cleared
        // above, so a second call replaces the tabs.
        for (int i = 0; i < titles.length; i++) {

            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_indicator, tabContainer, false);

            TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);

            if (tabIcons != null) {
                ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
                iconViews.add(iconView);

                // Wraps the resource drawable so its tint follows its level. It starts at level 0,
                // which is the unselected end.
                ColorTransitionDrawable iconDrawable = new ColorTransitionDrawable(getContext().getResources().getDrawable(icons[i]), unselectedColor, selectedColor);
                iconDrawables.add(iconDrawable);
                iconView.setImageDrawable(iconDrawable);
            }

            titleViews.add(titleView);
            tabViews.add(itemView);

            final int position = i;
            titleView.setText(titles[i]);
            titleView.setTextColor(unselectedColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The listener hears the tap before setSelect runs, so getSelect inside the callback
            // still returns the previous index. The listener is also called when the tapped tab is
            // already selected.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(position);
                    }
                    setSelect(position);
                }
            });

            // Zero width with weight 1 splits the row equally: a 1080 px row with three tabs gives
            // each tab 360 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tabContainer.addView(itemView, params);
        }

        // Highlight the first tab once the layout has been measured
        post(new Runnable() {
            @Override
            public void run() {
                // This runs after layout, because getLeft and getWidth read 0 before it. Index 0
                // must exist, so an empty titles array throws here. selectedIndex is reset to 0 in
                // setTabs, so the highlight and the selection agree.
                titleViews.get(0).setTextColor(selectedColor);
                if (icons != null) {
                    iconDrawables.get(0).setLevel(100);
                }
                // Centers the bar under tab 0: with left 0, width 360 and a 180 px bar,
                // translationX is 0 + 180 - 90 = 90.
                indicator.setTranslationX(tabViews.get(0).getLeft() + tabViews.get(0).getWidth() / 2 - indicator.getWidth() / 2);
            }
        });

    }

    public void setSelect(int index) {

        if (selectedIndex == index) return;

        // An index outside the tab list makes get throw here.
        View view = tabViews.get(index);

        // Starts from the bar's current translation rather than the old tab's center, so a
        // selection made mid-animation begins where the bar is.
        final float startX = indicator.getTranslationX();
        // Same centering formula as in setTabs. The integer halves truncate, so odd widths lose
        // half a pixel.
        float endX = view.getLeft() + view.getWidth() / 2 - indicator.getWidth() / 2;

        final float deltaX = endX - startX;

        final TextView oldTitle = titleViews.get(this.selectedIndex);
        final TextView newTitle = titleViews.get(index);


        // The animated value runs from 0 to 1, and each listener below derives every color and
        // position from that one fraction.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(animationDuration);
        if (icons != null) {
            final ColorTransitionDrawable oldIconDrawable = iconDrawables.get(this.selectedIndex);
            final ColorTransitionDrawable newIconDrawable = iconDrawables.get(index);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();

                    // evaluate gives selectedColor at 0 and unselectedColor at 1, so the old title
                    // fades out while the new one, fed 1 - value, fades in. At 0.5 both titles
                    // show the midpoint color.
                    oldTitle.setTextColor((Integer) argbEvaluator.evaluate(value, selectedColor, unselectedColor));
                    newTitle.setTextColor((Integer) argbEvaluator.evaluate(1 - value, selectedColor, unselectedColor));

                    // Drawable level 0..100 blends the icon from unselected to selected color
                    oldIconDrawable.setLevel((int) ((1 - value) * 100));
                    // The cast truncates: at value 0.555 the new icon gets level 55 and the old
                    // one gets 44.
                    newIconDrawable.setLevel((int) ((value) * 100));

                    indicator.setTranslationX(startX + deltaX * value);
                }
            });
        }else {
            // Same as above without the icon levels, since iconDrawables is empty when the tabs
            // have no icons.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();

                    oldTitle.setTextColor((Integer) argbEvaluator.evaluate(value, selectedColor, unselectedColor));
                    newTitle.setTextColor((Integer) argbEvaluator.evaluate(1 - value, selectedColor, unselectedColor));

                    indicator.setTranslationX(startX + deltaX * value);
                }
            });
        }

        // Set before the animation plays, so getSelect reports the new tab at once.
        selectedIndex = index;
        animator.start();

    }

    public int getSelect(){
        return selectedIndex;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener){
        onItemSelectListener = listener;
    }

    /**
     * Receives the tapped index from tab clicks only. setSelect called directly from code does not
     * notify it.
     */
    public interface OnItemSelectListener{
        void onItemSelect(int index);
    }

}
