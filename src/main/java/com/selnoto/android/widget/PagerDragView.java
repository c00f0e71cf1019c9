/*
 * Draws one dot per page of a ViewPager, joined by lines, with a marker that slides between the
 * dots; tapping or dragging along the row changes pages. Dot and marker sizes grow with index.
 * onDraw lays the dots out and caches their rectangles, and onTouchEvent maps finger x positions
 * back onto those rectangles to pick a page. The marker position is a whole index plus a fraction,
 * set directly while dragging or through a short animation. A page-change listener and an adapter
 * observer keep count and position in step with the pager.
 */
package com.selnoto.android.widget;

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
 * 类似ViewPagerIndicator，可被拖动选择
 */
public class PagerDragView extends View {

    /**
     * Dot scales run from SMALL_SCALE at the first dot toward LARGE_SCALE; see scaleFor.
     */
    private static final float SMALL_SCALE = 0.3f;
    private static final float LARGE_SCALE = 1.0f;
    private static final int NORMAL_DRAWABLE_RES = R.drawable.circle_stroke_black;
    private static final int SELECTED_DRAWABLE_RES = R.drawable.circle_stroke_main_color;
    private static final int DOT_SPACING_DP = 40;

    private Context context;
    private Drawable normalDrawable;//正常的圆点资源
    private Drawable selectedDrawable;//选中的圆点资源

    private Paint paint;//用来画两个小圆点之间的线
    /**
     * Filled by onDraw and read by locatePosition, so touch hit-testing follows the last drawn
     * layout.
     */
    private List<Rect> dotRects;//小圆点的矩形区域
    /**
     * Used only for the default measured width. onDraw recomputes the real gap from the measured
     * width.
     */
    private int dotSpacing;//两个小圆点之间的空间

    private int count;//小圆点数量
    private int position;//被选中圆点的位置
    /**
     * Fraction from 0 to 1 of the way from position toward the next dot. The drawn marker
     * interpolates with it.
     */
    private float positionOffset;//被选中圆点的偏移

    /**
     * X of the last ACTION_DOWN, compared against touchSlop to decide when a touch becomes a drag.
     */
    private float downX = 0;
    private boolean dragging = false;//是否正在拖动
    private boolean touching = false;//是否正在触摸

    /**
     * The running marker animation, or null. It is cleared when the animation ends or is
     * cancelled.
     */
    private Animator animator;
    private int touchSlop;

    private ViewPager viewPager;
    private OnSelectListener selectListener;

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

    public void setupWithViewpager(ViewPager viewPager) {
        // An adapter is required because refresh and the observer both read from it.
        if (viewPager.getAdapter() == null) {
            throw new IllegalArgumentException("Can not set up a pager without adapter.");
        }

        // Repeating setup with the same pager returns early, so its listeners are not registered
        // twice.
        if (this.viewPager == viewPager) {
            return;
        }

        this.viewPager = viewPager;
        refresh();
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.getAdapter().registerDataSetObserver(new AdapterObserver());
    }

    public boolean isTouching() {
        return touching;
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no pages the view takes no space.
        if (count == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int nWidth = normalDrawable.getIntrinsicWidth();
        int nHeight = normalDrawable.getIntrinsicHeight();
        int sWidth = selectedDrawable.getIntrinsicWidth();
        int sHeight = selectedDrawable.getIntrinsicHeight();

        float maxWidth = 0;
        // Sum of the dot widths at their index scales. With count 4 the scales are 0.3, 0.475,
        // 0.65 and 0.825.
        for (int i = 0; i < count; i++) {
            maxWidth += nWidth * scaleFor(i, 0);
        }
        //默认宽度
        int width = (int)(maxWidth + dotSpacing * (count - 1)
                + Math.max(0, sWidth - nWidth) * LARGE_SCALE * 1.3f);
        //默认高度
        int height = (int)Math.max(Math.max(nHeight * SMALL_SCALE, nHeight * LARGE_SCALE),
                Math.max(sWidth * SMALL_SCALE, sHeight * LARGE_SCALE));

        // AT_MOST caps the default size, EXACTLY takes the given size, and UNSPECIFIED keeps the
        // default.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(widthSize, width);
        } else if (widthMode != MeasureSpec.UNSPECIFIED && widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(heightSize, height);
        } else if (heightMode != MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pages there is no dot to draw or to mark.
        if (count == 0) return;
        int nWidth = normalDrawable.getIntrinsicWidth();
        int nHeight = normalDrawable.getIntrinsicHeight();
        int sWidth = selectedDrawable.getIntrinsicWidth();

        // Each end margin is half the extra width of the selected marker over a normal dot, at the
        // small and large scales. This keeps the marker inside the view at both ends.
        float left = Math.max(0, sWidth - nWidth) * SMALL_SCALE / 2.0f;
        float right = Math.max(0, sWidth - nWidth) * LARGE_SCALE / 2.0f;
        // The gap is whatever width remains after the margins and dots, split evenly over the
        // count - 1 gaps. It follows the measured width, not dotSpacing.
        float spacing = getMeasuredWidth() - left - right;
        for (int i = 0; i < count; i++) {
            spacing -= nWidth * scaleFor(i, 0);
        }
        spacing /= (count - 1);
        int dy = getMeasuredHeight() / 2;

        //画小圆点和线
        for (int i = 0; i < count; i++) {
            float scale = scaleFor(i, 0);
            int w = (int) (nWidth * scale);
            // h is half the dot height, so the dot is centred vertically on dy.
            int h = (int) (nHeight * scale / 2);

            Rect rect;
            if (i == 0) {
                rect = new Rect((int) left, dy - h, (int) left + w, dy + h);
            } else {
                Rect prevRect = dotRects.get(i - 1);
                // Each dot starts one gap after the previous dot's right edge, and the connecting
                // line is drawn across that gap.
                rect = new Rect((int) (prevRect.right + spacing), dy - h,
                        (int) (prevRect.right + spacing + w), dy + h);
                canvas.drawLine(prevRect.right, dy, rect.left, dy, paint);
            }

            normalDrawable.setBounds(rect);
            normalDrawable.draw(canvas);

            // After the first draw, rectangles are replaced in place, so the list holds one entry
            // per dot.
            if (i < dotRects.size()) {
                dotRects.set(i, rect);
            } else {
                dotRects.add(rect);
            }
        }

        // The marker grows smoothly as it moves, because its scale uses position plus offset.
        float scale = scaleFor(position, positionOffset);
        int w = (int) (selectedDrawable.getIntrinsicWidth() * scale / 2);
        int h = (int) (selectedDrawable.getIntrinsicHeight() * scale / 2);
        //被选中的下标位置
        int centerX;
        // The last dot has no next dot, so the marker sits on it. Otherwise its centre is
        // interpolated: centres 20 and 100 with offset 0.25 give 40.
        if (position == count - 1) {
            centerX = dotRects.get(position).centerX();
        } else {
            int currentX = dotRects.get(position).centerX();
            centerX = (int) (currentX + (dotRects.get(position + 1).centerX() - currentX) * positionOffset);
        }
        selectedDrawable.setBounds(centerX - w, dy - h, centerX + w, dy + h);
        selectedDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] result = locatePosition(event.getX());//result[0]=position,result[1]=positionOffset
        // Rounds to the nearer dot: an offset under 0.5 keeps the left dot, otherwise the next one
        // is chosen.
        int pos = result[1] < 0.5 ? (int) result[0] : (int) result[0] + 1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = event.getX();
                // Down and release both drive viewPager, so setupWithViewpager must run before
                // touches arrive.
                viewPager.setCurrentItem(pos, true);
                // On down, the marker animates to the exact finger point rather than to the
                // rounded page.
                animateTo((int) result[0], result[1]);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved touchSlop from the down point, the gesture stays a
                // drag until the next down.
                if (Math.abs(event.getX() - downX) >= touchSlop) {
                    dragging = true;
                }
                if (dragging) {//拖动时，切换，禁止动画
                    // While dragging, the marker follows the finger directly, so any running
                    // animation is stopped first.
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    viewPager.setCurrentItem(pos, true);
                    setPosition((int) result[0], result[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                viewPager.setCurrentItem(pos, true);
                animateTo(pos, 0);
                // touching is cleared after setCurrentItem and before onSelect. onPageSelected
                // raised by the pager during the gesture therefore skips the listener, and this
                // branch reports the page once itself.
                touching = false;
                if (selectListener != null) {
                    selectListener.onSelect(pos);
                }
                break;
        }
        // Always true, so this view keeps receiving the rest of the gesture.
        return true;
    }

    private float[] locatePosition(float x) {
        // Before the first draw there are no rectangles, so the result is dot 0 with offset 0.
        if (dotRects.isEmpty()) {
            return new float[2];
        }

        int result = 0;
        int min = Integer.MAX_VALUE;
        // Picks the dot whose centre is nearest to x; on a tie, the lower index wins.
        for (int i = 0; i < dotRects.size(); i++) {
            int distance = (int) Math.abs(x - dotRects.get(i).centerX());
            if (distance < min) {
                result = i;
                min = distance;
            }
        }
        float offset = 0;

        Rect lastRect = dotRects.get(result);
        //correct the closest dot and offset according to the actual position
        if (result > 0 && x - lastRect.centerX() < 0) {
            lastRect = dotRects.get(--result);
        }

        // The offset is clamped to 0 through 1. Points left of the first dot get 0, and the last
        // dot and anything beyond it keep 0.
        if (result != dotRects.size() - 1) {
            Rect nextRect = dotRects.get(result + 1);
            offset = Math.min(Math.max(0, (x - lastRect.centerX()) / (float) (nextRect.centerX() - lastRect.centerX())), 1);
        }

        return new float[] {result, offset};
    }

    private void animateTo(int pos, float offset) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        // Animates the combined value position + offset, and each frame splits it back into index
        // and fraction. Going from 1.0 to 3.0, the value 2.4 gives dot 2 with fraction 0.4.
        ValueAnimator animator = ValueAnimator.ofFloat(position + positionOffset, pos + offset);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setPosition((int) value, value - (int) value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling also ends an animation, so the field is cleared either way. The old
                // animator is cancelled before the new one is stored, so its end callback does not
                // clear the new one.
                PagerDragView.this.animator = null;
            }
        });
        animator.setDuration(100);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
        this.animator = animator;
    }

    private void init(Context context) {
        this.context = context;
        normalDrawable = getResources().getDrawable(NORMAL_DRAWABLE_RES);
        selectedDrawable = getResources().getDrawable(SELECTED_DRAWABLE_RES);
        dotSpacing = DensityUtil.dpToPx(context, DOT_SPACING_DP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotRects = new ArrayList<>();
        touchSlop = ViewConfiguration.getTouchSlop();
        paint.setColor(getResources().getColor(R.color.gray));
        paint.setStrokeWidth(DensityUtil.dpToPx(context, 1));

        // In the layout editor, shows four sample dots with the second one selected.
        if (isInEditMode()) {
            setCount(4);
            setPosition(1, 0);
        }
    }

    /**
     * Pulls the count and the current page from the pager. Called at setup and whenever the
     * adapter reports a change.
     */
    private void refresh() {
        setCount(viewPager.getAdapter().getCount());
        setPosition(viewPager.getCurrentItem(), 0);
    }

    private void setCount(int count) {
        // An unchanged count keeps the cached rectangles. A new count resets them and remeasures,
        // because the default width depends on count.
        if (this.count == count) return;
        this.count = count;
        dotRects = new ArrayList<>(count);
        requestLayout();
        invalidate();
    }

    private void setPosition(int pos, float offset) {
        position = pos;
        positionOffset = offset;
        // Only redraws, because position does not affect layout.
        invalidate();
    }

    private float scaleFor(int pos, float offset) {
        if (count == 0) return 0;
        // Linear from SMALL_SCALE at index 0, adding 0.7 / count per step. With count 4, pos 1 and
        // offset 0.5 give 0.3 + 1.5 × 0.175 = 0.5625.
        return ((pos + offset) * (LARGE_SCALE - SMALL_SCALE) / count) + SMALL_SCALE;
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pager-driven changes, including swipes, animate the marker. The listener is told
            // only when no touch is in progress, because a touch reports its own selection on
            // release.
            animateTo(position, 0);
            if (selectListener != null && !touching) {
                selectListener.onSelect(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class AdapterObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // A data change may alter the page count, which re-lays out the dots.
            refresh();
        }


    }

}
