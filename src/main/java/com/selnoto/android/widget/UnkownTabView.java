/*
 * Draws a row of equal-width tabs, each with a title and an optional tinted icon, plus a bar along
 * the bottom that slides under the selected tab. setData builds the tabs and marks the first one
 * selected once layout has run. Tapping a tab notifies the listener and calls setSelect, which
 * runs one 250 ms animation that crossfades the old and new colors and moves the bar. titleViews,
 * itemViews and iconDrawables are parallel lists indexed by tab position, so setData must run
 * before setSelect.
 */
package com.selnoto.android.widget;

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

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;

import java.util.ArrayList;
import java.util.List;

public class UnkownTabView extends FrameLayout{

    /**
     * 标题字体大小
     */
    private int  titleSize;
    /**
     * 选中的字体颜色
     */
    private int selectedColor;
    /**
     * 没有选中的字体颜色
     */
    private int normalColor;
    /**
     * 指示器的颜色
     */
    private int indicatorColor;
    /**
     * 指示器宽
     */
    private int indicatorWidth;
    /**
     * 指示器高
     */
    private int indicatorHeight;
    /**
     * 默认标题字体大小
     */
    private final int titleSizeDefault = DensityUtil.spToPx(14.0F);
    /**
     * 默认选中的字体颜色
     */
    private final int selectedColorDefault = getContext().getResources().getColor(R.color.main_color);
    /**
     * 默认没有选中的字体颜色
     */
    private final int normalColorDefault = getContext().getResources().getColor(R.color.text_black_joke);
    /**
     * 默认指示器的颜色
     */
    private final int indicatorColorDefault = getContext().getResources().getColor(R.color.main_color);
    /**
     * 默认指示器宽
     */
    private final int indicatorWidthDefault = DensityUtil.dpToPx(60.0F);
    /**
     * 默认指示器高
     */
    private final int indicatorHeightDefault = DensityUtil.dpToPx(2.0F);
    /**
     * 动画的时长
     */
    private final int animationDuration = 250;
    /**
     * 标题集合
     */
    private List<TextView> titleViews;
    /**
     * 图标集合
     */
    private List<ImageView> iconViews;
    /**
     * 按钮集合
     */
    private List<View> itemViews;
    /**
     * 图标的色彩转换类的集合
     */
    private List<ColorTransitionDrawable> iconDrawables;
    /**
     * 标签容器
     */
    private LinearLayout indicatorContainer;
    /**
     * 标题
     */
    private String[] titles;
    /**
     * 图标
     */
    private int[] icons;
    /**
     * 被选中的index
     */
    private int selectedIndex;
    /**
     * 监听
     */
    private UnkownTabView.OnItemSelectListener onItemSelectListener;
    /**
     * 色彩转换
     */
    private ArgbEvaluator argbEvaluator;
    /**
     * 指示器
     */
    private View indicatorView;

    public UnkownTabView(Context context) {
        this(context, null);
    }

    public UnkownTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnkownTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the superclass constructor and this class's field initializers, so
        // getContext() and the default sizes and colors are set when the attributes are read.
        initAttributes(context, attrs);
    }

    /**
     * 初始化属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnkownTabView);
        // Indices 0 to 5 are positions in the R.styleable.UnkownTabView array and must stay in
        // step with it: title size, selected color, normal color, indicator color, indicator
        // width, indicator height. An attribute missing from the layout falls back to its default.
        titleSize = typedArray.getDimensionPixelSize(0, titleSizeDefault);
        selectedColor = typedArray.getColor(1, selectedColorDefault);
        normalColor = typedArray.getColor(2, normalColorDefault);
        indicatorColor = typedArray.getColor(3, indicatorColorDefault);
        indicatorWidth = typedArray.getDimensionPixelSize(4, indicatorWidthDefault);
        indicatorHeight = typedArray.getDimensionPixelSize(5, indicatorHeightDefault);
        typedArray.recycle();

        titleViews = new ArrayList<>();
        iconViews = new ArrayList<>();
        itemViews = new ArrayList<>();
        iconDrawables = new ArrayList<>();
        argbEvaluator = new ArgbEvaluator();
        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicatorContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        indicatorView = new View(getContext());
        indicatorView.setBackgroundColor(indicatorColor);
        LayoutParams layoutParams = new LayoutParams(indicatorWidth, indicatorHeight, Gravity.BOTTOM);
        // Added after the container, so FrameLayout draws the bar on top of the tabs.
        // Gravity.BOTTOM pins it to the bottom edge, and only translationX moves it sideways.
        addView(indicatorView, layoutParams);
    }

    /**
     * titles must be non-null and hold at least one entry, because the posted selection reads item
     * 0. icons may be null for text-only tabs; otherwise its length must equal that of titles.
     */
    public void setData(final String[] titles, final int[] icons) {
        this.titles = titles;
        this.icons = icons;
        if (this.icons != null && titles.length != this.icons.length) {
            throw new IllegalArgumentException("标题和图标的数量不一致");
        }

        // The old tabs and lists are cleared, so calling setData a second time replaces the tabs.
        titleViews.clear();
        iconViews.clear();
        itemViews.clear();
        iconDrawables.clear();
        indicatorContainer.removeAllViews();
        selectedIndex = 0;
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            // Inflated with the container as parent but not attached, so the item's root layout
            // attributes are parsed; the weighted params passed to addView below replace them.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_unkown_indicator, indicatorContainer, false);
            final TextView title = (TextView) itemView.findViewById(R.id.tv_title);
            if (icons != null) {
                ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                iconViews.add(icon);
                // Each icon drawable moves between normalColor and selectedColor by level; this
                // class uses level 0 for unselected and 100 for selected.
                ColorTransitionDrawable colorTransitionDrawable = new ColorTransitionDrawable(getContext().getResources().getDrawable(this.icons[i]), normalColor, selectedColor);
                iconDrawables.add(colorTransitionDrawable);
                icon.setImageDrawable(colorTransitionDrawable);
            }
            titleViews.add(title);
            itemViews.add(itemView);
            title.setText(titles[i]);
            title.setTextColor(normalColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

            // 点击切换
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears every tap, including one on the tab already selected, and
                    // hears it before setSelect, which ignores that repeat.
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelected(index);
                    }
                    setSelect(index);
                }
            });
            // 等分宽度
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // Width 0 with weight 1 splits the container evenly, so three tabs in 900 px get 300
            // px each.
            indicatorContainer.addView(itemView, layoutParams);
        }

        // Posted so the positions are read on a later turn of the message queue, normally after
        // layout has sized the new items and the bar; read right away, they would still be zero.
        post(new Runnable() {
            @Override
            public void run() {
                //设置第一个Item初始状态为选中
                titleViews.get(0).setTextColor(selectedColor);
                if (UnkownTabView.this.icons != null) {
                    iconDrawables.get(0).setLevel(100);
                }
                // Centers the bar under item 0: left 0, width 300 and bar width 180 give 0 + 150 -
                // 90 = 60.
                indicatorView.setTranslationX(itemViews.get(0).getLeft() + itemViews.get(0).getWidth() / 2 - indicatorView.getWidth() / 2);
            }
        });

    }


    /**
     * 设置选中的标题
     */
    public void setSelect(int index) {
        // Reselecting the current tab does nothing and starts no animation. index must be a valid
        // tab position.
        if (selectedIndex == index)
            return;

        View newItemView = itemViews.get(index);
        final float translationX = indicatorView.getTranslationX();
        // dx is measured from the bar's present translationX, so a switch made during another
        // animation starts from where the bar is now. Moving from 60 to a tab at left 600 and
        // width 300 gives 600 + 150 - 90 - 60 = 600.
        final float dx = newItemView.getLeft() + newItemView.getWidth() / 2 - indicatorView.getWidth() / 2 - translationX;


        // Read before selectedIndex changes below, so the animation knows which tab to fade out.
        final TextView oldTextView = titleViews.get(selectedIndex);
        final TextView newTextView = titleViews.get(index);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(animationDuration);
        if (icons != null) {
            final ColorTransitionDrawable oldColorTransitionDrawable = iconDrawables.get(selectedIndex);
            final ColorTransitionDrawable newColorTransitionDrawable = iconDrawables.get(index);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    // The evaluator blends from its second argument to its third as fraction goes
                    // from 0 to 1, so the old title goes from selected to normal. Using 1 -
                    // fraction runs the new title from normal to selected.
                    oldTextView.setTextColor((int) argbEvaluator.evaluate(fraction, selectedColor, normalColor));
                    newTextView.setTextColor((int) argbEvaluator.evaluate(1 - fraction, selectedColor, normalColor));
                    // The two levels move in opposite directions between 0 and 100. The int cast
                    // truncates, so a fraction of 0.999 gives the new icon level 99, and only the
                    // final frame reaches 100.
                    oldColorTransitionDrawable.setLevel((int) ((1 - fraction) * 100));
                    newColorTransitionDrawable.setLevel((int) (fraction * 100));
                    indicatorView.setTranslationX(translationX + dx * fraction);
                }
            });
        } else {
            // The same animation without icon levels, since iconDrawables stays empty when icons
            // is null.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    oldTextView.setTextColor((int) argbEvaluator.evaluate(fraction, selectedColor, normalColor));
                    newTextView.setTextColor((int) argbEvaluator.evaluate(1 - fraction, selectedColor, normalColor));
                    indicatorView.setTranslationX(translationX + dx * fraction);
                }
            });
        }
        // Updated when the animation starts, not when it ends, so a tap during the animation fades
        // this tab out as the old one.
        selectedIndex = index;
        valueAnimator.start();
    }

    /**
     * 按钮监听
     */
    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    public void setOnItemSelectListener(UnkownTabView.OnItemSelectListener onItemSelectListener) {
        // May be null, in which case taps only change the selection.
        this.onItemSelectListener = onItemSelectListener;
    }

}
