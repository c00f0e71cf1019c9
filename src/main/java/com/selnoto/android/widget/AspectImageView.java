/*
 * Image view that can tie its height to its width. A positive aspect ratio from the
 * AspectImageView styleable overrides the measured height; otherwise measuring is left entirely to
 * AppCompatImageView.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.prireno.R;

public class AspectImageView extends AppCompatImageView {
    private float aspectRatio;

    public AspectImageView(Context context) {
        this(context, null);
    }

    public AspectImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectImageView);
        // Index 0 of the styleable. A missing attribute yields -1, which onMeasure treats as no
        // ratio.
        aspectRatio = a.getFloat(0, -1);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height is the measured width divided by the ratio, rounded: a width of 300 with ratio
        // 1.5 gives 200. The height spec plays no part in this result.
        setMeasuredDimension(width, Math.round(width / aspectRatio));
    }

}
