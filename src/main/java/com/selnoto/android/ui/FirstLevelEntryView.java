/*
 * Shows one top-level wiki entry as a row that folds open to list its child entries. bind fills
 * the container with the title followed by one inflated row per child, then sets the starting
 * height and indicator angle from the given state without animation. Tapping the indicator flips
 * the shared state field and tells the listener. It then animates the container height between the
 * collapsed and expanded heights while turning the indicator between 0 and 90 degrees. Tapping the
 * title or a child row opens that entry's web page and logs an event.
 */
package com.selnoto.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.util.EventTracker;
import com.selnoto.common.mini.domain.MiniWikiEntry;

public class FirstLevelEntryView extends FrameLayout {

    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_EXPANDED = 2;

    private MiniWikiEntry entry;
    /**
     * Current fold state, set by bind and flipped by the indicator click before its animation
     * starts, so a second tap during an animation starts the opposite one.
     */
    private int state;

    private TextView titleView;
    private LinearLayout childContainer;
    private ImageView indicatorView;

    /**
     * Container heights in pixels. The collapsed height is one 40dp row and is fixed at
     * construction; the expanded height depends on the child count and is recomputed on every
     * bind.
     */
    private int collapsedHeight;
    private int expandedHeight;

    public FirstLevelEntryView(Context context) {
        this(context, null);
    }

    public FirstLevelEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Set before any bind, so binding in the collapsed state can apply it straight away.
        collapsedHeight = DensityUtil.dp2px(40f);
        LayoutInflater.from(getContext()).inflate(R.layout.wiki_first_level_entry, this, true);
        state = STATE_COLLAPSED;
        titleView = (TextView) findViewById(R.id.tv_first_level_entry);
        childContainer = (LinearLayout) findViewById(R.id.ll_entry_area);
        indicatorView = (ImageView) findViewById(R.id.iv_expand_indicator);
        indicatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnStateChangeListener must
                // run before the indicator can be tapped.
                if (state == STATE_COLLAPSED) {
                    state = STATE_EXPANDED;
                    stateChangeListener.onExpand(entry);
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedValue = (float) animation.getAnimatedValue();
                            indicatorView.setRotation(90 * animatedValue);
                            // Interpolates the height linearly between the two heights: with
                            // collapsed 40dp and expanded 168dp, a value of 0.5 gives 104dp.
                            // requestLayout is needed because changing the LayoutParams alone does
                            // not re-measure the container.
                            childContainer.getLayoutParams().height = (int) (animatedValue * (expandedHeight - collapsedHeight) + collapsedHeight);
                            childContainer.requestLayout();
                        }
                    });
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(350).start();
                    EventTracker.onEvent(getContext(), "百科词条地图页-展开一级词条");
                } else {
                    state = STATE_COLLAPSED;
                    stateChangeListener.onCollapse(entry);
                    // Uses the same formula running from 1 back to 0, so the height shrinks to
                    // collapsedHeight and the indicator turns back to 0 degrees.
                    ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedValue = (float) animation.getAnimatedValue();
                            indicatorView.setRotation(90 * animatedValue);
                            childContainer.getLayoutParams().height = (int) (animatedValue * (expandedHeight - collapsedHeight) + collapsedHeight);
                            childContainer.requestLayout();
                        }
                    });
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(350).start();
                }
            }
        });
    }

    public void bind(final MiniWikiEntry wikiEntry, int state) {
        this.entry = wikiEntry;
        this.state = state;
        titleView.setText(entry.getName());
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentNavigator.openWebEntry(getContext(), wikiEntry.getId());
                EventTracker.onEvent(getContext(), "百科词条地图页-一级词条");
            }
        });
        // One 40dp row for the title plus one per child, plus 8dp. Three children give (3 + 1) *
        // 40 + 8 = 168dp, and an empty child list leaves 48dp.
        expandedHeight = DensityUtil.dp2px((entry.getChildEntries().size() + 1) * 40 + 8);
        // Clearing also takes out the title, so it is added back first and stays the top row that
        // the collapsed height leaves visible.
        childContainer.removeAllViews();
        childContainer.addView(titleView);

        for (final MiniWikiEntry child : entry.getChildEntries()) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_wiki_third_level_entry, childContainer, false);
            ((TextView) itemView.findViewById(R.id.tv_third_level_entry)).setText(child.getName());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openWebEntry(getContext(), child.getId());
                    EventTracker.onEvent(getContext(), "百科词条地图页-二级词条");
                }
            });
            childContainer.addView(itemView);
        }

        // Applies the given state directly, with no animation, so a rebound view jumps straight to
        // its final height and angle.
        if (this.state == STATE_COLLAPSED) {
            indicatorView.setRotation(0);
            childContainer.getLayoutParams().height = collapsedHeight;
        } else {
            indicatorView.setRotation(90);
            childContainer.getLayoutParams().height = expandedHeight;
        }
        childContainer.requestLayout();
    }

    private OnStateChangeListener stateChangeListener;

    public void setOnStateChangeListener(OnStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * Both callbacks fire at the moment of the tap, before the height animation runs, and receive
     * the entry last passed to bind.
     */
    public interface OnStateChangeListener {
        void onExpand(MiniWikiEntry entry);

        void onCollapse(MiniWikiEntry entry);
    }
}
