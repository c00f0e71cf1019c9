/*
 * Draws a row of maxGrade images that shows a fractional grade. Images below the grade use the
 * filled drawable and those above use the empty one; the image the grade falls inside is split
 * between the two by ClipDrawable levels. Measuring sizes the row from the image size, and layout
 * then stretches each slot to the real width. Without system touch handling, a touch picks a slot,
 * sets the grade to that slot's whole number and briefly enlarges its image through segmentScales.
 * setGrade clamps the grade, redraws from any thread and notifies the listener; only the grade
 * survives state saving.
 */
package com.selnoto.android.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.prireno.R;

public class GradeProgressView extends View {

    private ClipDrawable filledDrawable; // 选中显示的图片
    private ClipDrawable emptyDrawable; // 未选中显示的图片
    private int segmentWidth; // 每个图片的宽度
    private int segmentHeight; // 每个图片的高度
    private int segmentSpacing; // 图片之间的间隔
    private int maxGrade; // 最大分度值
    private float grade; // 当前分度值
    /**
     * Null when system touch handling is used. Otherwise it holds one factor per image, 1 at rest
     * and up to focusScale while touched.
     */
    private float[] segmentScales; // 图片当前缩放值
    private final float focusScale = 1.5f; // 触摸成功后的缩放值
    private final int minGrade = 0; // 本控件定义的最小值，不可修改
    private final int gradeStep = 1; // 本控件定义的最小步幅，不可修改
    private boolean useSystemTouch; // 是否使用系统的触摸事件
    /**
     * Read from XML. 0 lays the images out left to right, and 1 mirrors both the drawing and the
     * touch mapping.
     */
    private int fillDirection; // 图片填充方向
    /**
     * refresh and setMaxGrade compare the current thread against this one to choose between a
     * direct and a posted call.
     */
    private long threadId; // 创建控件的线程
    private ValueAnimator scaleAnimator; // 触摸放大动画
    private int lastTouchedSegment = -1; // 记录上一次触摸时的图片位置，初始值不能为0，一开始即从0开始时将无法设置分数为1
    /**
     * Stays null unless the XML list holds exactly maxGrade valid colours; null means no tint.
     */
    private int[] segmentColors; // 各分度对应的填充颜色
    private ArgbEvaluator colorEvaluator; // 分度之间的颜色插值
    private OnGradeChangeListener gradeChangeListener;

    public GradeProgressView(Context context) {
        this(context, null);
    }

    public GradeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradeProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        Drawable fillDrawable = null;
        Drawable bgDrawable = null;
        String drawableColors = null;
        colorEvaluator = new ArgbEvaluator();
        threadId = Thread.currentThread().getId();
        fillDirection = 0;
        // 获取自定义属性
        if (attrs != null) {
            // Attributes are read by index in the styleable's order, so reordering the attribute
            // declaration would shift every value.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradeProgressView);
            fillDrawable = a.getDrawable(0);
            bgDrawable = a.getDrawable(1);
            segmentSpacing = (int) a.getDimension(2, 0);
            maxGrade = a.getInteger(3, 0);
            grade = a.getFloat(4, 0);
            useSystemTouch = a.getBoolean(5, true);
            drawableColors = a.getString(6);
            fillDirection = a.getInteger(7, 0);
            a.recycle();
        }
        // Clamps the XML grade into [0, maxGrade]. If maxGrade is missing it defaults to 0, so the
        // grade becomes 0 too.
        clampGrade();
        // 将Drawable包装为ClipDrawable，通过level控制填充比例
        if (fillDrawable != null) {
            fillDrawable = DrawableCompat.wrap(fillDrawable);
            // mutate gives the wrapped drawable its own state, so the colour filter set in onDraw
            // does not reach other users of the same resource.
            fillDrawable.mutate();
            // Filled part is clipped from the left and the empty part from the right (the other way
            // round when filling from the right), so the two halves of a partial image meet.
            this.filledDrawable = new ClipDrawable(fillDrawable, fillDirection == 1 ? Gravity.RIGHT : Gravity.LEFT, ClipDrawable.HORIZONTAL);
        } else {
            this.filledDrawable = null;
        }
        if (bgDrawable != null) {
            bgDrawable = DrawableCompat.wrap(bgDrawable);
            bgDrawable.mutate();
            emptyDrawable = new ClipDrawable(bgDrawable, fillDirection == 1 ? Gravity.LEFT : Gravity.RIGHT, ClipDrawable.HORIZONTAL);
        } else {
            emptyDrawable = null;
        }
        // Takes the larger of the two intrinsic sizes so that both drawables fit one slot; a
        // missing drawable counts as 0.
        segmentWidth = Math.max(this.filledDrawable == null ? 0 : filledDrawable.getIntrinsicWidth(),
                emptyDrawable == null ? 0 : emptyDrawable.getIntrinsicWidth());
        segmentHeight = Math.max(this.filledDrawable == null ? 0 : filledDrawable.getIntrinsicHeight(),
                emptyDrawable == null ? 0 : emptyDrawable.getIntrinsicHeight());
        // 设置初始缩放值
        if (!useSystemTouch) {
            segmentScales = new float[maxGrade];
            for (int i = 0; i < maxGrade; i++) {
                segmentScales[i] = 1f;
            }
        }
        // 解析以分号分隔的填充颜色，数量须与最大分度值一致
        if (!TextUtils.isEmpty(drawableColors)) {
            String[] split = drawableColors.split(";");
            if (split.length == maxGrade) {
                segmentColors = new int[split.length];
                // One unparseable entry drops the whole list, so either every grade is tinted or
                // none is.
                try {
                    for (int i = 0; i < split.length; i++) {
                        segmentColors[i] = Color.parseColor(split[i]);
                    }
                } catch (IllegalArgumentException e) {
                    segmentColors = null;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 24px images, 5 grades and 4px spacing need 5 * 24 + 4 * 4 = 136px. AT_MOST
        // takes the smaller of this and the offered size, and UNSPECIFIED takes it as is.
        int minimumWidth = this.segmentWidth * this.maxGrade + this.segmentSpacing * (this.maxGrade - 1);
        int minimumHeight = this.segmentHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int measuredWidth;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                measuredWidth = Math.min(minimumWidth, widthSize);
                break;
            default:
                measuredWidth = minimumWidth;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight;
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                measuredHeight = Math.min(minimumHeight, heightSize);
                break;
            default:
                measuredHeight = minimumHeight;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.maxGrade > 0) {
            // Recomputes image width from the actual width, so an exact or larger size stretches
            // each image to fill the space. Skipped when maxGrade is 0.
            this.segmentWidth = (getWidth() - this.segmentSpacing * (this.maxGrade - 1)) / this.maxGrade;
            // The height also becomes the full view height, so segmentAt accepts touches anywhere
            // across that height.
            this.segmentHeight = getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 按当前分度值给选中图片着色
        int drawableColor = getDrawableColor();
        // -1 means no colour; an opaque white colour would also equal -1 and leave the image
        // untinted, so an earlier tint is cleared.
        if (drawableColor != -1) {
            if (this.filledDrawable != null) {
                this.filledDrawable.setColorFilter(drawableColor, PorterDuff.Mode.SRC_IN);
            }
        } else if (this.filledDrawable != null) {
            this.filledDrawable.clearColorFilter();
        }

        // Trace with grade 2.5 and 5 images: indexes 0 and 1 are full, index 2 is half filled and
        // half empty, and indexes 3 and 4 are empty.
        for (int i = 0; i < this.maxGrade; i++) { // 从左到右绘制每一个图片
            if (i + 1 <= this.grade) { // 分度值大于等于当前位置的图片为选中时效果
                if (this.filledDrawable != null) {
                    this.filledDrawable.setBounds(getSegmentRect(this.filledDrawable, i)); // 显示的位置为当前位置
                    this.filledDrawable.setLevel(10000); // 将图片全部填充满
                    this.filledDrawable.draw(canvas); // 绘制图片
                }
            } else if (i < this.grade && i + 1 > this.grade) { // 分度值落在当前图片之内时显示部分选中的效果
                if (this.filledDrawable != null) { // 显示选中效果
                    this.filledDrawable.setBounds(getSegmentRect(this.filledDrawable, i));
                    // ClipDrawable levels run from 0 to 10000. Grade 2.5 at index 2 gives 5000
                    // here and 10000 - 5000 = 5000 for the empty part, so the two parts meet in
                    // the middle.
                    int level = (int) (10000 * (this.grade - i)); // 填充显示的百分比
                    this.filledDrawable.setLevel(level);
                    this.filledDrawable.draw(canvas);
                }
                if (this.emptyDrawable != null) { // 显示未选中效果
                    this.emptyDrawable.setBounds(getSegmentRect(this.emptyDrawable, i));
                    int level = 10000 - (int) (10000 * (this.grade - i)); // 填充显示的百分比
                    this.emptyDrawable.setLevel(level);
                    this.emptyDrawable.draw(canvas);
                }
            } else if (i >= this.grade) { // 分度值小于当前图片为未选中时效果
                if (this.emptyDrawable != null) {
                    this.emptyDrawable.setBounds(getSegmentRect(this.emptyDrawable, i));
                    this.emptyDrawable.setLevel(10000);
                    this.emptyDrawable.draw(canvas);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In custom mode this stays true, so the view keeps receiving the moves and the up of a
        // gesture it started.
        boolean isHandled = true;
        if (useSystemTouch) { // 若要使用系统的触摸事件，直接调用父类方法
            isHandled = super.onTouchEvent(event);
        } else { // 选中当前位置的图片
            final int segment = segmentAt(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 触摸开始
                case MotionEvent.ACTION_MOVE: // 触摸滑动
                    // Acts only when the finger enters a different slot or leaves the row, so
                    // moving within one image does not restart the animation.
                    if (segment != lastTouchedSegment) {
                        if (scaleAnimator != null) { // 回退上一个图片的放大动画
                            // The reversed animator keeps running, and its listener still writes
                            // to the old slot, shrinking that image back to 1 while the new one
                            // grows.
                            scaleAnimator.reverse();
                            scaleAnimator = null;
                        }
                        if (segment != -1) { // 触摸位置有效时，播放放大动画
                            scaleAnimator = ValueAnimator.ofFloat(1f, focusScale);
                            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    // segmentScales exists in this mode because initAttributes
                                    // allocates it whenever system touch handling is off.
                                    segmentScales[segment] = (float) animation.getAnimatedValue();
                                    refresh();
                                }
                            });
                            scaleAnimator.setInterpolator(new DecelerateInterpolator());
                            scaleAnimator.setDuration(50);
                            scaleAnimator.start();
                            // 设置选中的位置（总是选中触摸位置）
                            setGrade(segment + gradeStep);
                        }
                        // Also becomes -1 when the finger leaves the row, so re-entering the same
                        // slot animates it and sets the grade again.
                        lastTouchedSegment = segment;
                    }
                    break;
                case MotionEvent.ACTION_UP: // 触摸结束
                case MotionEvent.ACTION_CANCEL: // 其他事件取消时
                    if (scaleAnimator != null) { // 回退放大动画
                        scaleAnimator.reverse();
                        scaleAnimator = null;
                    }
                    // Reset so that the next touch on the same slot is treated as new.
                    lastTouchedSegment = -1;
                    break;
            }
            // Keeps a scrolling parent from taking over the drag while a grade is being chosen; it
            // is requested for every event in this mode.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return isHandled;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        // Only the grade is saved; maxGrade and the drawables come back from XML when the view is
        // recreated.
        ss.savedGrade = this.grade;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setGrade, so the restored value is clamped and the listener fires if it
        // differs from the grade read from XML.
        setGrade(ss.savedGrade);
    }

    /**
     * 设置当前显示的分度值
     *
     * @param grade 当前分度值
     */
    public void setGrade(float grade) {
        float oldGrade = this.grade;
        this.grade = grade;
        clampGrade();
        // The comparison happens after clamping. With maxGrade 5 and the grade already 5,
        // setGrade(7) clamps to 5 and neither redraws nor notifies.
        if (this.grade != oldGrade) {
            refresh();
            if (gradeChangeListener != null) {
                // Passes the clamped field, so the listener gets the value that is stored.
                gradeChangeListener.onGradeChanged(this, this.grade); // 当前分度值改变回调
            }
        }
    }

    /**
     * 获取当前显示的分度值
     *
     * @return 当前分度值
     */
    public float getGrade() {
        return this.grade;
    }

    /**
     * 设置最大分度值
     *
     * @param maxGrade 最大分度值
     */
    public void setMaxGrade(int maxGrade) {
        this.maxGrade = maxGrade;
        // The scale array only grows, and every slot is reset to 1 when it does; a smaller
        // maxGrade keeps the longer array. It stays null when system touch handling is used.
        if (this.segmentScales != null && this.segmentScales.length < maxGrade) {
            this.segmentScales = new float[maxGrade];
            for (int i = 0; i < maxGrade; i++) {
                this.segmentScales[i] = 1f;
            }
        }
        // Colours are dropped only when there are fewer than the new maxGrade. A longer list is
        // kept, and its last entry still serves grades at or above maxGrade.
        if (this.segmentColors != null && this.segmentColors.length < maxGrade) {
            this.segmentColors = null;
        }
        // Lowering maxGrade may lower the grade here without any listener callback.
        clampGrade();
        // The size depends on maxGrade, so a layout is asked for too, from the view's own thread
        // as refresh does.
        if (this.threadId == Thread.currentThread().getId()) {
            requestLayout();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        refresh();
    }

    /**
     * 获取最大分度值
     *
     * @return 最大分度值
     */
    public int getMaxGrade() {
        return this.maxGrade;
    }

    public int getDrawableColor() { // 按分度值取填充颜色，-1 表示不着色
        int color = -1;
        if (this.segmentColors != null) {
            // Grade 1 or below uses the first colour, and grade maxGrade or above uses the last.
            // In between, grade 2.5 with five colours blends segmentColors[1] and segmentColors[2]
            // half and half, and a whole grade n gives segmentColors[n - 1].
            if (this.grade <= minGrade + gradeStep) {
                color = this.segmentColors[0];
            } else if (this.grade >= this.maxGrade) {
                color = this.segmentColors[this.segmentColors.length - 1];
            } else {
                int bottomColor = this.segmentColors[(int) (this.grade - gradeStep)];
                int upperColor = this.segmentColors[(int) this.grade];
                // ArgbEvaluator returns an Object, which is unboxed here to an int colour.
                color = (Integer) colorEvaluator.evaluate(this.grade - (int) this.grade, bottomColor, upperColor);
            }
        }
        return color;
    }

    /**
     * 获取某个起始位置的图片的显示边界
     *
     * @param drawable     图片
     * @param segmentIndex 第几个图片
     * @return 图片的显示边界
     */
    private Rect getSegmentRect(Drawable drawable, int segmentIndex) {
        // Slot size multiplied by the slot's touch scale. At rest the scale is 1, or the array is
        // null and the size stays as is.
        float segmentWidth = this.segmentWidth;
        float segmentHeight = this.segmentHeight;
        if (this.segmentScales != null) {
            segmentWidth *= this.segmentScales[segmentIndex];
            segmentHeight *= this.segmentScales[segmentIndex];
        }

        float scale = Math.min(segmentWidth / drawable.getIntrinsicWidth(), // 若图片宽高不按比例缩放则取比例较小的缩放
                segmentHeight / drawable.getIntrinsicHeight());

        int x = 0;
        switch (fillDirection) {
            case 0: // 从左向右填充
                // The first term centres the fitted image in the scaled slot, and the second
                // shifts it back by half the growth, so an enlarged image grows around the slot's
                // centre. For example, a 36px slot and a 24px image at scale 1.5 give a 54px slot
                // and a fit of 2.25; the image is 54px wide, with x = 0 - 9 + 0 = -9 and right =
                // 45 for index 0.
                x = (int) ((segmentWidth - drawable.getIntrinsicWidth() * scale) / 2
                        - (segmentWidth - this.segmentWidth) / 2
                        + (this.segmentWidth + this.segmentSpacing) * segmentIndex);
                break;
            case 1: // 从右向左填充
                // Index 0 goes to the rightmost slot, matching the mirroring in segmentAt.
                x = (int) ((segmentWidth - drawable.getIntrinsicWidth() * scale) / 2
                        - (segmentWidth - this.segmentWidth) / 2
                        + (this.segmentWidth + this.segmentSpacing) * (this.maxGrade - segmentIndex - 1));
                break;
        }
        int right = (int) (x + drawable.getIntrinsicWidth() * scale);
        // Vertical placement uses the same centring, so an enlarged image grows evenly up and
        // down.
        int y = (int) ((segmentHeight - drawable.getIntrinsicHeight() * scale) / 2
                - (segmentHeight - this.segmentHeight) / 2);
        int bottom = (int) (y + drawable.getIntrinsicHeight() * scale);
        return new Rect(x, y, right, bottom);
    }

    private void clampGrade() { // 检查grade的边界
        // Keeps the grade within [minGrade, maxGrade] without redrawing; each caller decides
        // whether to refresh.
        if (this.grade < minGrade) {
            this.grade = minGrade;
        }
        if (this.grade > this.maxGrade) {
            this.grade = this.maxGrade;
        }
    }

    private void refresh() {
        if (this.threadId == Thread.currentThread().getId()) { // 根据不同的线程选择不同的绘制方式
            // invalidate must run on the thread that created the view, while postInvalidate queues
            // the redraw so it can be called from other threads.
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private int segmentAt(MotionEvent event) { // 根据触摸的位置设置显示
        // For example, 36px images with 4px spacing give 40px slots. x 85 lands in slot 2 because
        // 85 ≤ 3 * 40 - 4 = 116, while x 118 falls in the gap after it and returns -1.
        int segmentWithSpacing = this.segmentWidth + this.segmentSpacing; // 点击位置若在两个整数点+segmentSpacing之间则算无效
        int touchedSegment = -1;
        if (event.getY() < 0 || event.getY() > this.segmentHeight) { // 在外部滑动算无效
            touchedSegment = -1;
        } else {
            int relativeSegment = (int) (event.getX() / segmentWithSpacing); // 此位置在第几图片点之内
            if (event.getX() <= ((relativeSegment + 1) * segmentWithSpacing - this.segmentSpacing)) { // 判断之间在哪段有效长度里
                // Touches past the last image map to the last slot, and a small negative x
                // truncates to 0 and maps to the first.
                touchedSegment = Math.max(0, Math.min(relativeSegment, this.maxGrade - 1));
                // Filling from the right puts index 0 at the right end.
                if (fillDirection == 1) {
                    touchedSegment = this.maxGrade - 1 - touchedSegment;
                }
            }
        }
        return touchedSegment;
    }

    public interface OnGradeChangeListener {

        void onGradeChanged(GradeProgressView gradeProgressView, float grade);
    }

    public void setOnGradeChangeListener(OnGradeChangeListener gradeChangeListener) {
        this.gradeChangeListener = gradeChangeListener;
    }

    private static class SavedState extends BaseSavedState {

        float savedGrade;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            // Reads the fields in the same order that writeToParcel writes them.
            super(in);
            savedGrade = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(savedGrade);
        }

        /**
         * Parcelable requires this creator so the system can rebuild the saved state from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
