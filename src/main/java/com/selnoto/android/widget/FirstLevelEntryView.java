/*
 * Shows one wiki entry as a title row followed by child rows, inside a container whose height
 * animates between a collapsed and an expanded size when the indicator is tapped. bind must run
 * before the indicator is tapped. It sets the entry, works out the expanded height from the child
 * count, rebuilds the rows and applies the given state without animation. Tapping the title or a
 * child row opens that entry's page through IntentNavigator. Each expand or collapse is reported
 * to the listener before its animation starts.
 */
package com.selnoto.android.widget;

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
import com.selnoto.common.mini.domain.MiniWikiEntry;

public class FirstLevelEntryView extends FrameLayout {

    /**
     * The states are distinct bit values, but only equality with STATE_COLLAPSED is tested, so any
     * other value passed to bind behaves as expanded.
     */
    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_EXPANDED = 1 << 1;

    private int state;

    private MiniWikiEntry entry;

    private TextView titleView;
    private LinearLayout childContainer;
    private ImageView indicatorView;

    /**
     * Both heights are pixel sizes for the child container: collapsed is 40 dp, the same size that
     * bind allots to each row, and expanded is computed by bind.
     */
    private int collapsedHeight;
    private int expandedHeight;

    private OnStateChangeListener stateChangeListener;

    public interface OnStateChangeListener {
        void onExpand(MiniWikiEntry entry);

        void onCollapse(MiniWikiEntry entry);
    }

    public FirstLevelEntryView(Context context) {
        this(context, null);
    }

    public FirstLevelEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        collapsedHeight = DensityUtil.dpToPx(40.0f);
        // Inflating with attachToRoot true makes the layout's views children of this frame, which
        // the findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.wiki_first_level_entry, this, true);
        state = STATE_COLLAPSED;
        titleView = (TextView) findViewById(R.id.tv_first_level_entry);
        childContainer = (LinearLayout) findViewById(R.id.ll_entry_area);
        indicatorView = (ImageView) findViewById(R.id.iv_expand_indicator);
        indicatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state first and then starts a 350 ms animator from that
                // direction's fixed start value, so a tap during a running animation begins a new
                // one from the far end.
                if (FirstLevelEntryView.this.state == STATE_COLLAPSED) {
                    FirstLevelEntryView.this.state = STATE_EXPANDED;
                    stateChangeListener.onExpand(entry);

                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Here the fraction runs from 0 to 1, turning the indicator up to 90
                            // degrees and growing the height linearly: with 2 children (collapsed
                            // 40 dp, expanded 128 dp) a fraction of 0.5 gives 84 dp.
                            float fraction = (float) animation.getAnimatedValue();
                            indicatorView.setRotation(90.0f * fraction);
                            childContainer.getLayoutParams().height =
                                    (int) (collapsedHeight + (expandedHeight - collapsedHeight) * fraction);
                            // Writing the height field of the LayoutParams does not by itself
                            // trigger a layout; requestLayout on each frame applies it.
                            childContainer.requestLayout();
                        }
                    });
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(350).start();
                } else {
                    FirstLevelEntryView.this.state = STATE_COLLAPSED;
                    stateChangeListener.onCollapse(entry);

                    // The same animation runs backwards from 1 to 0, so the indicator turns back
                    // to 0 degrees and the height shrinks to collapsedHeight.
                    ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = (float) animation.getAnimatedValue();
                            indicatorView.setRotation(90.0f * fraction);
                            childContainer.getLayoutParams().height =
                                    (int) (collapsedHeight + (expandedHeight - collapsedHeight) * fraction);
                            childContainer.requestLayout();
                        }
                    });
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(350).start();
                }
            }
        });
    }

    /**
     * bind sets the state directly and never calls the listener; it can be called again on the
     * same view because the container is emptied before the rows are added.
     */
    public void bind(final MiniWikiEntry wikiEntry, int state) {
        entry = wikiEntry;
        this.state = state;
        titleView.setText(entry.getName());
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentNavigator.openWebEntry(getContext(), wikiEntry.getId());
            }
        });
        // One 40 dp row for the title, 8 dp extra and 40 dp per child: three children give 40 + 8
        // + 120 = 168 dp, which is then converted to pixels.
        expandedHeight = DensityUtil.dpToPx(40 + 8 + 40 * entry.getChildEntries().size());

        // After the container is cleared the title row is added back first, so the child rows
        // follow it.
        childContainer.removeAllViews();
        childContainer.addView(titleView);
        for (final MiniWikiEntry child : entry.getChildEntries()) {
            // With attachToRoot false the row gets layout params from the container, and addView
            // below attaches it.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_wiki_third_level_entry, childContainer, false);
            TextView childTextView = (TextView) view.findViewById(R.id.tv_third_level_entry);
            childTextView.setText(child.getName());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openWebEntry(getContext(), child.getId());
                }
            });
            childContainer.addView(view);
        }

        // The given state is applied at full size with no animation, matching the end points of
        // the tap animations.
        if (this.state == STATE_COLLAPSED) {
            indicatorView.setRotation(0.0f);
            childContainer.getLayoutParams().height = collapsedHeight;
        } else {
            indicatorView.setRotation(90.0f);
            childContainer.getLayoutParams().height = expandedHeight;
        }
        childContainer.requestLayout();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

}
