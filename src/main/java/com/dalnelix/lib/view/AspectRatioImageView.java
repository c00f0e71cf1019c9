/*
 * An image view that can size one side from the other using a width-to-height ratio, which comes
 * from an XML attribute or from setAspectRatio. The ratio is applied only when exactly one of the
 * two measure specs is EXACTLY. In every other case, and whenever the ratio is -1, measuring falls
 * back to the normal ImageView logic.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dalnelix.lib.R;

public class AspectRatioImageView extends AppCompatImageView {

    // 宽 / 高，-1 表示不按比例测量
    private float aspectRatio = -1;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray aAttrs = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
            // Reads the ratio attribute, defaulting to -1 so a view without it measures like a
            // plain image view.
            aspectRatio = aAttrs.getFloat(R.styleable.AspectRatioImageView_aspectRatio, -1);
            aAttrs.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // When both sides are fixed there is nothing to derive, and when neither is fixed there is
        // no known side to derive from, so both cases use normal measuring.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
            || widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            int height;
            if (aspectRatio != -1) {
                // The fixed width is divided by the ratio and truncated, e.g. width 300 with ratio
                // 1.5 gives height 200.
                height = (int) (widthSize / aspectRatio);
            } else {
                if (getDrawable() == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }

                height = widthSize * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            }

            // Under AT_MOST the derived height is capped by the parent's limit, e.g. derived 200
            // with a limit of 150 measures 300×150.
            if (heightMode == MeasureSpec.AT_MOST) {
                int heightSize = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                setMeasuredDimension(widthSize, heightSize);
            } else {
                setMeasuredDimension(widthSize, height);
            }
        } else {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int width;
            if (aspectRatio != -1) {
                // The fixed height is multiplied by the ratio, e.g. height 200 with ratio 1.5
                // gives width 300.
                width = (int) (heightSize * aspectRatio);
            } else {
                if (getDrawable() == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }

                width = heightSize * getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight();
            }

            if (widthMode == MeasureSpec.AT_MOST) {
                int widthSize = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
                setMeasuredDimension(widthSize, heightSize);
            } else {
                setMeasuredDimension(width, heightSize);
            }
        }
    }

    /**
     * Stores the ratio and requests a redraw; passing -1 turns ratio measuring off.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        invalidate();
    }
}
