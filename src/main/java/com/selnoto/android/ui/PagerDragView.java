/*
 * Draws one dot per ViewPager page, joins neighbouring dots with lines, and slides a highlighted
 * dot along them to follow the pager and the user's finger. setupWithViewpager copies the
 * adapter's count and current item, then listens for page selections and data-set changes to stay
 * in sync. Dots grow from left to right. Each onDraw records their rectangles in dotBounds, which
 * onTouchEvent reads through findNearestDot to turn a touch x into a dot index plus a fraction
 * towards the next dot. The marker's place is held as position plus offset; setPosition sets it at
 * once, and animateTo tweens it.
 */
package com.selnoto.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的页签样式之一，页签和ViewPager保持同步，也可以拖动页签来切换ViewPager的内容。
 */
public class PagerDragView extends View {

    /**
     * Scale of the dot at index 0; getDotScale grows linearly from here by index.
     */
    private final static float MIN_SCALE = 0.3f;
    /**
     * getDotScale divides by count, so a dot only reaches this scale at position + offset ==
     * count; the last real dot of four stops at 0.825.
     */
    private final static float MAX_SCALE = 1.0f;
    private final static int NORMAL_DOT_RES = R.drawable.circle_stroke_black;
    private final static int SELECTED_DOT_RES = R.drawable.circle_stroke_main_color;
    /**
     * Feeds dotSpacing, which only onMeasure uses to size the view.
     */
    private final static int DOT_SPACING_DP = 40;

    private Context context;
    private ViewPager pager;

    //viewpager共有多少页
    private int count;
    //当前处在第几页
    private int position;
    //当前页面的偏移(0~1)
    private float offset;
    /**
     * onDraw ignores this and spreads the dots over whatever width was measured.
     */
    private int dotSpacing;

    private Drawable normalDot;
    private Drawable selectedDot;
    private Paint paint;
    /**
     * Rectangles of every dot from the last onDraw, indexed by page. Until the first draw the list
     * is empty, and findNearestDot then resolves any touch to dot 0.
     */
    private List<Rect> dotBounds;
    /**
     * Tween started by animateTo, or null. It is cancelled before any new tween or drag update, so
     * only one source moves position at a time.
     */
    private Animator animator;
    private OnSelectListener selectListener;

    //是否持续接触着View
    private boolean touching;
    //是否已经开始拖拽
    private boolean dragging=false;
    //手指刚放下时的位置
    private float downX=0;
    private int touchSlop;

    public PagerDragView(Context context) {
        super(context);
        init(context);
    }

    public PagerDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PagerDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        normalDot = getResources().getDrawable(NORMAL_DOT_RES);
        selectedDot = getResources().getDrawable(SELECTED_DOT_RES);
        dotSpacing = DensityUtil.dip2px(context, DOT_SPACING_DP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotBounds = new ArrayList<Rect>();
        touchSlop = ViewConfiguration.getTouchSlop();

        paint.setColor(getResources().getColor(R.color.gray));
        paint.setStrokeWidth(DensityUtil.dip2px(context, 1));

        // Layout-editor preview: four dots with the marker on the second.
        if (isInEditMode()) {
            setCount(4);
            setPosition(1, 0f);
        }
    }

    /**
     * Throws if the pager has no adapter. Passing the same pager again does nothing, so listeners
     * are added once per distinct pager.
     */
    public void setupWithViewpager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalArgumentException("Can not set up a pager without adapter.");
        }

        if (this.pager != pager) {
            this.pager = pager;
            syncWithAdapter();

            pager.addOnPageChangeListener(new PagerPageListener());

            pager.getAdapter().registerDataSetObserver(new DataSetChangeObserver());
        }
    }

    public boolean isTouching() {
        return touching;
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Desired width is the sum of the scaled dot widths, plus dotSpacing for each gap, plus room
     * for the selected dot's extra width at the ends. With four dots 20 px wide the scales are
     * 0.3, 0.475, 0.65 and 0.825, giving 45 px of dots plus three gaps.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //根据当前所显示几张图片，实际大小会有变化，所以需要手动measure。
        if (count == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //计算自身的理论宽高
        int dotWidth = normalDot.getIntrinsicWidth();
        int dotHeight = normalDot.getIntrinsicHeight();
        int selectedDotWidth = selectedDot.getIntrinsicWidth();
        int selectedDotHeight = selectedDot.getIntrinsicHeight();

        float dotsWidth = 0;
        for (int i = 0; i < count; i++) {
            dotsWidth += dotWidth * getDotScale(i, 0);
        }
        int suggestWidth = (int) (dotsWidth + dotSpacing * (count - 1) +
                Math.max(0, selectedDotWidth - dotWidth) * (MIN_SCALE + MAX_SCALE));
        // Desired height is the largest of these four scaled sizes, enough for the tallest dot or
        // marker.
        int suggestHeight = (int) Math.max(Math.max(dotHeight * MIN_SCALE, dotHeight * MAX_SCALE),
                Math.max(selectedDotWidth * MIN_SCALE, selectedDotHeight * MAX_SCALE));

        // AT_MOST caps the desired size, EXACTLY replaces it, and UNSPECIFIED keeps it.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                suggestWidth = Math.min(widthSize, suggestWidth);
                break;
            case MeasureSpec.EXACTLY:
                suggestWidth = widthSize;
                break;
            default:
                break;
        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                suggestHeight = Math.min(heightSize, suggestHeight);
                break;
            case MeasureSpec.EXACTLY:
                suggestHeight = heightSize;
                break;
            default:
                break;
        }
        setMeasuredDimension(suggestWidth, suggestHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pages there is no dot to draw or to mark.
        if (count == 0) return;
        //先计算希望的dot宽度
        int dotWidth = normalDot.getIntrinsicWidth();
        int dotHeight = normalDot.getIntrinsicHeight();
        int selectedDotWidth = selectedDot.getIntrinsicWidth();
        int selectedDotHeight = selectedDot.getIntrinsicHeight();
        // The margins reserve part of the selected dot's extra width at each end, scaled by the
        // end scales, so the marker is not cut off at the first or last dot.
        float marginLeft = MIN_SCALE * Math.max(0, selectedDotWidth - dotWidth) / 2;
        float marginRight = MAX_SCALE * Math.max(0, selectedDotWidth - dotWidth) / 2;
        float totalBlankWidth = getMeasuredWidth() - marginLeft - marginRight;
        for (int i = 0; i < count; i++) {
            totalBlankWidth -= dotWidth * getDotScale(i, 0);
        }
        // The gap is the width left after margins and dots, split over count - 1 gaps, so the dots
        // always span the measured width.
        float spacing = totalBlankWidth / (count - 1);
        int dotCenterHeight = getMeasuredHeight() / 2;

        //每次绘制都重新记录各个dot的位置
        dotBounds.clear();
        for (int i = 0; i < count; i++) {
            float dotScale = getDotScale(i, 0);
            int w = (int) (dotWidth * dotScale);
            // h is half the scaled height; each dot is centred on dotCenterHeight.
            int h = (int) (dotHeight * dotScale / 2);
            Rect bounds;
            if (i == count - 1) {
                //do nothing
            }
            if (i == 0) {
                bounds = new Rect((int) marginLeft, dotCenterHeight - h, w +
                        (int) marginLeft, dotCenterHeight + h);
            } else {
                // Each dot starts one gap after the previous right edge, so dotBounds must be
                // filled in index order for get(i - 1) to work.
                Rect prevRect = dotBounds.get(i - 1);
                bounds = new Rect((int) (prevRect.right + spacing),
                        dotCenterHeight - h, (int) (w + (prevRect.right + spacing)),
                        dotCenterHeight + h);

                //在两个dot之间画一根直线链接两者.画这个直线需要知道前一个dot的right信息
                canvas.drawLine(prevRect.right, dotCenterHeight, bounds.left, dotCenterHeight,
                        paint);
            }
            normalDot.setBounds(bounds);
            normalDot.draw(canvas);

            dotBounds.add(i, bounds);
        }

        // The marker's scale uses position + offset, so it grows as it moves right. Its centre is
        // interpolated between the centres of dots position and position + 1. With centres 10 and
        // 60 and offset 0.4 it lands at 30. On the last page there is no next dot, so it sits on
        // that dot's centre.
        float dotScale = getDotScale(position, offset);
        // w and h are half sizes, used around the centre point.
        int w = (int) (selectedDot.getIntrinsicWidth() * dotScale / 2);
        int h = (int) (selectedDot.getIntrinsicHeight() * dotScale / 2);
        int selectedDotCenterWidth;
        if (position == count - 1) {
            selectedDotCenterWidth = dotBounds.get(position).centerX();
        } else {
            int currentDotCenter = dotBounds.get(position).centerX();
            int nextDotCenter = dotBounds.get(position + 1).centerX();
            selectedDotCenterWidth = (int) (currentDotCenter + (nextDotCenter - currentDotCenter)
                    * offset);
        }
        selectedDot.setBounds(selectedDotCenterWidth - w, dotCenterHeight - h,
                selectedDotCenterWidth + w, dotCenterHeight + h);
        selectedDot.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dotInfo holds the left dot index and the fraction towards the next dot. A fraction under
        // 0.5 snaps to the left dot, otherwise to the right one, so [1, 0.7] gives dot 2.
        float[] dotInfo = findNearestDot(event.getX());
        int dotPosition;
        if (dotInfo[1] < 0.5) {
            dotPosition = (int) dotInfo[0];
        } else {
            dotPosition = (int) dotInfo[0] + 1;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = event.getX();
                // On press the pager jumps to the snapped dot, but the marker animates to the
                // exact finger spot.
                pager.setCurrentItem(dotPosition, true);
                animateTo((int) dotInfo[0], dotInfo[1]);
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger has moved touchSlop from downX. Once started,
                // it stays on until the next press.
                if (Math.abs(event.getX() - downX) >= touchSlop) {
                    dragging = true;
                }

                if (dragging) {
                    // The press tween is cancelled so it cannot overwrite the finger-driven
                    // position.
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    pager.setCurrentItem(dotPosition, true);
                    // While dragging, the marker tracks the finger without snapping.
                    setPosition((int) dotInfo[0], dotInfo[1]);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the marker snaps to the nearest dot. Because touching is cleared only
                // after setCurrentItem, a page selection the pager reports during that call is not
                // passed on; this block reports the selection itself.
                pager.setCurrentItem(dotPosition, true);
                animateTo(dotPosition, 0);
                touching = false;
                if (selectListener != null) {
                    selectListener.onSelected(dotPosition);
                }
                break;
        }
        // Returns true for every event, so this view receives the rest of the gesture.
        return true;
    }

    /**
     * 获取被点击周围的信息。
     *
     * @param x
     * @return 这里返回的左边的dot的index，以及距离两个dot之间的百分比
     */
    private float[] findNearestDot(float x) {
        // Before the first draw there are no bounds, and the result is [0, 0].
        if (dotBounds.isEmpty()) {
            return new float[2];
        }
        int targetIndex = 0;
        int distance = Integer.MAX_VALUE;

        // Picks the dot whose centre is nearest to x; on a tie the strict comparison keeps the
        // lower index.
        for (int i = 0; i < dotBounds.size(); i++) {
            int dist = (int) Math.abs(x - dotBounds.get(i).centerX());
            if (dist < distance) {
                distance = dist;
                targetIndex = i;
            }
        }

        Rect bounds = dotBounds.get(targetIndex);
        // If x lies left of that centre, the search steps back one dot, so the result is the dot
        // on x's left (or dot 0 when x is left of every dot).
        if (targetIndex > 0 && x - bounds.centerX() < 0) {
            targetIndex--;
            bounds = dotBounds.get(targetIndex);
        }

        float percent;  // 这个百分比是左边dot相对于两个dot宽度的百分比
        // Past the last dot the fraction is 0; otherwise it is clamped to 0..1. With centres 100
        // and 200 and x = 175, dot 1 is nearest, x is left of it, so the result is [0, 0.75].
        if (targetIndex == dotBounds.size() - 1) {
            percent = 0f;
        } else {
            Rect nextBounds = dotBounds.get(targetIndex + 1);
            percent = Math.min(Math.max(0, (x - bounds.centerX()) / (nextBounds.centerX() -
                            bounds.centerX())), 1);
        }

        return new float[]{targetIndex, percent};
    }

    /**
     * 动画移动到指定一个dot target.
     */
    private void animateTo(int toIndex, float offset) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Tweens the combined value position + offset; going from 1.0 to 3.0 passes 2.5, which
        // becomes setPosition(2, 0.5).
        ValueAnimator anim = ValueAnimator.ofFloat(position + this.offset, toIndex + offset);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                int pos = (int) value;
                setPosition(pos, value - pos);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the field when the tween ends, so a finished tween is not cancelled
                // later.
                animator = null;
            }
        });
        anim.setDuration(100);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
        animator = anim;
    }

    /**
     * Jumps the marker to the pager's current item without animation.
     */
    private void syncWithAdapter() {
        setCount(pager.getAdapter().getCount());
        setPosition(pager.getCurrentItem(), 0);
    }

    /**
     * Acts only on a real change. It rebuilds dotBounds and requests layout because the measured
     * width depends on count.
     */
    private void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            dotBounds = new ArrayList<Rect>(count);
            requestLayout();
            invalidate();
        }
    }

    private void setPosition(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    /**
     * Linear in position + offset: with count 4, index 2 gives 0.3 + 0.7 * 2 / 4 = 0.65. With no
     * pages it returns 0.
     */
    private float getDotScale(int position, float offset) {
        return count == 0 ? 0f : MIN_SCALE + (MAX_SCALE - MIN_SCALE) *
                (position + offset) / count;
    }

    private class DataSetChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Re-reads count and current item whenever the adapter reports a data change.
            syncWithAdapter();
        }
    }

    private class PagerPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {
            // do nothing
        }

        @Override
        public void onPageSelected(int position) {
            // The listener is skipped while touching, because the touch path reports the final
            // selection itself.
            animateTo(position, 0);
            if (selectListener != null && !touching) {
                selectListener.onSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // do nothing
        }
    }

    public interface OnSelectListener {
        /**
         * This method will never be called when {@link #isTouching()}
         * returns {@code true}
         */
        public void onSelected(int position);
    }
}
