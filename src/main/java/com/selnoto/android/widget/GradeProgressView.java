/*
 * Draws a row of maxGrade icon segments, filled up to a fractional grade and empty after it, and
 * lets the user set the grade by touching segments. The icons can be tinted with a color blended
 * from a per-segment list. Attributes are read once in the constructor into drawables, sizes and
 * the grade. onMeasure asks for room for all segments, onLayout fits the segment size to the real
 * width, and onDraw clips each segment's filled and empty drawables by level. Touch input works
 * only when segments are not uniform, and it enlarges the touched segment. Grade changes are
 * clamped, redrawn through refresh from any thread, and reported to the listener.
 */
package com.selnoto.android.widget;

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

    public interface OnGradeChangeListener {
        void onGradeChanged(GradeProgressView progressView, float grade);
    }

    /**
     * Only the grade is saved; everything else is read again from attributes when the view is
     * constructed.
     */
    private static class SavedState extends BaseSavedState {
        float grade;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            grade = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(grade);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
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

    /**
     * Starts as the larger intrinsic size of the two icons; onLayout replaces it with the size
     * that fits the view's width.
     */
    private int segmentWidth;
    private int segmentGap;
    private float grade;
    private int maxGrade;
    private boolean uniformSegments;
    /**
     * One color per segment, or null; the list is kept only when its length matches maxGrade.
     */
    private int[] segmentColors;
    private int direction;

    /**
     * The filled drawable is clipped from the start side and the empty one from the end side, so
     * in a partial segment the two meet at the grade's fraction.
     */
    private ClipDrawable filledDrawable;
    private ClipDrawable emptyDrawable;
    private int segmentHeight;
    /**
     * Per-segment drawing scale, 1 at rest; allocated only when segments are not uniform, which is
     * also the only case that handles touch and writes to it.
     */
    private float[] scaleFactors;
    private final float touchScale = 1.5f;
    private final int DIRECTION_LTR = 0;
    private final int DIRECTION_RTL = 1;
    /**
     * The segment under the finger in the current gesture, or -1, so moves within one segment do
     * not restart its animation.
     */
    private int lastTouchedIndex = -1;
    private ValueAnimator touchAnimator;
    /**
     * Thread that constructed the view; refresh and setMaxGrade compare against it to choose
     * between a direct call and a posted one.
     */
    private long ownerThreadId;
    private ArgbEvaluator colorEvaluator;

    private OnGradeChangeListener gradeChangeListener;

    public GradeProgressView(Context context) {
        this(context, null);
    }

    public GradeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        colorEvaluator = new ArgbEvaluator();

        Drawable filledIcon = null;
        Drawable emptyIcon = null;
        ownerThreadId = Thread.currentThread().getId();
        String colorsString = null;
        direction = DIRECTION_LTR;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradeProgressView);
            // Attributes are read by index in this order: filled icon, empty icon, gap, max grade,
            // grade, uniform flag, color list and direction.
            filledIcon = a.getDrawable(0);
            emptyIcon = a.getDrawable(1);
            segmentGap = (int) a.getDimension(2, 0);
            maxGrade = a.getInteger(3, 0);
            grade = a.getFloat(4, 0);
            uniformSegments = a.getBoolean(5, true);
            colorsString = a.getString(6);
            direction = a.getInteger(7, DIRECTION_LTR);
            a.recycle();
        }

        // The grade from the attributes is clamped to 0..maxGrade before anything else uses it.
        clampGrade();

        if (filledIcon != null) {
            Drawable drawable = DrawableCompat.wrap(filledIcon);
            // mutate gives this view its own drawable state, so the color filter set in onDraw
            // stays on this view's copy.
            drawable.mutate();
            filledDrawable = new ClipDrawable(drawable, direction == DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT, ClipDrawable.HORIZONTAL);
        } else {
            filledDrawable = null;
        }

        if (emptyIcon != null) {
            Drawable drawable = DrawableCompat.wrap(emptyIcon);
            drawable.mutate();
            emptyDrawable = new ClipDrawable(drawable, direction == DIRECTION_RTL ? Gravity.LEFT : Gravity.RIGHT, ClipDrawable.HORIZONTAL);
        } else {
            emptyDrawable = null;
        }

        // Each dimension takes the larger of the two icons: icons of 24x20 and 20x24 give a 24x24
        // segment.
        segmentWidth = Math.max(
                filledDrawable == null ? 0 : filledDrawable.getIntrinsicWidth(),
                emptyDrawable == null ? 0 : emptyDrawable.getIntrinsicWidth());
        segmentHeight = Math.max(
                filledDrawable == null ? 0 : filledDrawable.getIntrinsicHeight(),
                emptyDrawable == null ? 0 : emptyDrawable.getIntrinsicHeight());

        if (!uniformSegments) {
            scaleFactors = new float[maxGrade];
            for (int i = 0; i < maxGrade; i++) {
                scaleFactors[i] = 1.0f;
            }
        }

        // Colors arrive as one string split on ';' and must match maxGrade in count; if any entry
        // fails to parse, the whole list is dropped and drawing falls back to untinted icons.
        if (!TextUtils.isEmpty(colorsString)) {
            String[] colors = colorsString.split(";");
            if (colors.length == maxGrade) {
                segmentColors = new int[colors.length];
                try {
                    for (int i = 0; i < colors.length; i++) {
                        segmentColors[i] = Color.parseColor(colors[i]);
                    }
                } catch (IllegalArgumentException e) {
                    segmentColors = null;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired width is all segments plus the gaps between them: 5 segments of 24 px with a
        // 4 px gap need 5·24 + 4·4 = 136 px.
        int desiredWidth = segmentWidth * maxGrade + segmentGap * (maxGrade - 1);
        int desiredHeight = segmentHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width;

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST stays within the parent's limit, and onLayout then shrinks the segments
                // to fit.
                width = Math.min(desiredWidth, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                width = desiredWidth;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(desiredHeight, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                height = desiredHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (maxGrade > 0) {
            // The segment width is taken again from the actual width, so drawables scale to fill
            // the view. It is skipped when maxGrade is 0.
            segmentWidth = (getWidth() - segmentGap * (maxGrade - 1)) / maxGrade;
            segmentHeight = getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = getDrawableColor();
        // White means no tint, so the filter is cleared and the icon keeps its own colors; only
        // the filled drawable is ever tinted.
        if (color != Color.WHITE) {
            if (filledDrawable != null) {
                filledDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } else if (filledDrawable != null) {
            filledDrawable.clearColorFilter();
        }

        for (int i = 0; i < maxGrade; i++) {
            // Whole segments are fully filled. For grade 2.3, segment 2 is filled to level 3000
            // from the left (from the right in RTL) and the empty drawable fills the other 7000
            // from the opposite side.
            if ((i + 1) <= grade) {
                if (filledDrawable != null) {
                    filledDrawable.setBounds(getSegmentBounds(filledDrawable, i));
                    filledDrawable.setLevel(10000);
                    filledDrawable.draw(canvas);
                }
            } else if (i < grade && (i + 1) > grade) {
                if (filledDrawable != null) {
                    filledDrawable.setBounds(getSegmentBounds(filledDrawable, i));
                    filledDrawable.setLevel((int) (10000 * (grade - i)));
                    filledDrawable.draw(canvas);
                }
                if (emptyDrawable != null) {
                    emptyDrawable.setBounds(getSegmentBounds(emptyDrawable, i));
                    emptyDrawable.setLevel(10000 - (int) (10000 * (grade - i)));
                    emptyDrawable.draw(canvas);
                }
            } else if (i >= grade) {
                if (emptyDrawable != null) {
                    emptyDrawable.setBounds(getSegmentBounds(emptyDrawable, i));
                    emptyDrawable.setLevel(10000);
                    emptyDrawable.draw(canvas);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Uniform segments have no scale factors, so touch goes to the base View and the grade is
        // not changed by touch.
        if (uniformSegments) {
            return super.onTouchEvent(event);
        }

        // The index is computed before the switch, so a move onto -1 (outside any segment) also
        // shrinks the previously enlarged segment.
        final int segment = getSegmentIndex(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (segment == lastTouchedIndex) {
                    break;
                }
                if (touchAnimator != null) {
                    // reverse runs the previous segment's enlargement back to scale 1; its update
                    // listener still writes to that earlier segment's index.
                    touchAnimator.reverse();
                    touchAnimator = null;
                }
                if (segment != -1) {
                    // The touched segment grows from 1 to 1.5 times its size in 50 ms, and
                    // touching segment k sets the grade to k + 1, so the first segment gives grade
                    // 1.
                    touchAnimator = ValueAnimator.ofFloat(1.0f, touchScale);
                    touchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            scaleFactors[segment] = (float) animation.getAnimatedValue();
                            refresh();
                        }
                    });
                    touchAnimator.setInterpolator(new DecelerateInterpolator());
                    touchAnimator.setDuration(50);
                    touchAnimator.start();

                    setGrade(segment + 1);
                }
                lastTouchedIndex = segment;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchAnimator != null) {
                    touchAnimator.reverse();
                    touchAnimator = null;
                }
                lastTouchedIndex = -1;
                break;
            default:
                break;
        }
        // Stops parent views from taking over the gesture while the grade is being dragged;
        // returning true keeps the rest of the gesture coming here.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.grade = grade;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Going through setGrade clamps the restored value and notifies the listener when it
        // differs from the current grade.
        setGrade(ss.grade);
    }

    public void setGrade(float grade) {
        // The listener gets the clamped value: setGrade(9) with max 5 stores and reports 5.
        float oldGrade = this.grade;
        this.grade = grade;
        clampGrade();
        // If the clamped value equals the old one, there is no redraw and no callback.
        if (this.grade != oldGrade) {
            refresh();
            if (gradeChangeListener != null) {
                gradeChangeListener.onGradeChanged(this, this.grade);
            }
        }
    }

    public float getGrade() {
        return grade;
    }

    public void setMaxGrade(int maxGrade) {
        this.maxGrade = maxGrade;
        // The scale factors are reallocated and reset to 1 only when the array is shorter than the
        // new max; a longer array is kept unchanged.
        if (scaleFactors != null && scaleFactors.length < maxGrade) {
            scaleFactors = new float[maxGrade];
            for (int i = 0; i < maxGrade; i++) {
                scaleFactors[i] = 1.0f;
            }
        }
        // A color list shorter than the new max is dropped and a longer one is kept.
        if (segmentColors != null && segmentColors.length < maxGrade) {
            segmentColors = null;
        }
        clampGrade();
        // The size depends on maxGrade, so a layout is asked for too, from the view's own thread
        // as refresh does.
        if (ownerThreadId == Thread.currentThread().getId()) {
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

    public int getMaxGrade() {
        return maxGrade;
    }

    /**
     * Grade 1 or below uses the first color, maxGrade or above the last, and values in between
     * blend neighbours: grade 2.5 mixes colors[1] and colors[2] half and half. White is returned
     * when there is no list.
     */
    public int getDrawableColor() {
        int color = Color.WHITE;
        if (segmentColors != null) {
            if (grade <= 1) {
                color = segmentColors[0];
            } else if (grade >= maxGrade) {
                color = segmentColors[segmentColors.length - 1];
            } else {
                int startColor = segmentColors[((int) (grade - 1))];
                int endColor = segmentColors[((int) grade)];
                float fraction = (grade - ((int) grade));
                color = (int) colorEvaluator.evaluate(fraction, startColor, endColor);
            }
        }
        return color;
    }

    public void setOnGradeChangeListener(OnGradeChangeListener listener) {
        gradeChangeListener = listener;
    }

    private Rect getSegmentBounds(Drawable drawable, int index) {
        float width = segmentWidth;
        float height = segmentHeight;
        if (scaleFactors != null) {
            width *= scaleFactors[index];
            height *= scaleFactors[index];
        }

        // Fits the icon inside the segment while keeping its aspect ratio: a 24x12 icon in a 24x24
        // segment scales by min(1, 2) = 1.
        float scale = Math.min(width / drawable.getIntrinsicWidth(), height / drawable.getIntrinsicHeight());

        int left;
        switch (direction) {
            case DIRECTION_LTR:
                // The first term centres the icon in the scaled box, and the second shifts that
                // box so it grows around the segment's centre. A 24 px segment at scale 1.5 with a
                // 24 px icon gives a 36 px box that starts 6 px left of the segment.
                left = (int) ((width - drawable.getIntrinsicWidth() * scale) / 2 - (width - segmentWidth) / 2 + (segmentWidth + segmentGap) * index);
                break;
            case DIRECTION_RTL:
                // RTL counts slots from the right, so index 0 is drawn in the last slot.
                left = (int) ((width - drawable.getIntrinsicWidth() * scale) / 2 - (width - segmentWidth) / 2 + (segmentWidth + segmentGap) * (maxGrade - index - 1));
                break;
            default:
                left = 0;
        }
        int right = (int) (left + drawable.getIntrinsicWidth() * scale);
        // Vertical placement centres the icon in the same way; there is no per-index term because
        // all segments share one row.
        int top = (int) ((height - drawable.getIntrinsicHeight() * scale) / 2 - (height - segmentHeight) / 2);
        int bottom = (int) (top + drawable.getIntrinsicHeight() * scale);

        return new Rect(left, top, right, bottom);
    }

    /**
     * Clamps in place to 0..maxGrade; with maxGrade 0, any positive grade becomes 0.
     */
    private void clampGrade() {
        if (grade < 0) {
            grade = 0;
        }
        if (grade > maxGrade) {
            grade = maxGrade;
        }
    }

    /**
     * Redraws directly on the view's own thread and posts the redraw from any other thread.
     */
    private void refresh() {
        if (ownerThreadId == Thread.currentThread().getId()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private int getSegmentIndex(MotionEvent event) {
        // Touches above or below the row of segments belong to no segment.
        if (event.getY() < 0 || event.getY() > segmentHeight) {
            return -1;
        }

        // Division finds the slot, and a point in the gap after a segment is rejected. With 24 px
        // segments and 4 px gaps, x = 26 falls past 24 in slot 0 and gives -1, while x = 30 gives
        // segment 1.
        int approximateSegment = (int) (event.getX() / (segmentWidth + segmentGap));
        if (event.getX() > (approximateSegment + 1) * (segmentWidth + segmentGap) - segmentGap) {
            return -1;
        }

        // Points past the last segment are clamped onto it, and RTL mirrors the index to match the
        // drawn order.
        int index = Math.max(0, Math.min(approximateSegment, maxGrade - 1));
        return direction == DIRECTION_RTL ? maxGrade - 1 - index : index;
    }
}
