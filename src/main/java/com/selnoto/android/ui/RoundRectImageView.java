/*
 * Clips an aspect-ratio image view to a rounded rectangle whose rounded corners are chosen by the
 * roundArea attribute. Corners that should stay square are pushed outside the view: the rectangle
 * is grown by the radius before the round rect is added, so only the remaining corners fall inside
 * the clip.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dalnelix.lib.view.AspectRatioImageView;
import com.prireno.R;

public class RoundRectImageView extends AspectRatioImageView {
    public static enum Area {
        all, top, left, topRight;

        /**
         * Maps the layout attribute's integer to a corner set; any other value gives null.
         */
        public static Area value(int value) {
            switch (value) {
                case 0:
                    return all;
                case 1:
                    return top;
                case 2:
                    return left;
                case 3:
                    return topRight;
                default:
                    return null;
            }
        }
    }

    private int roundRadius;
    private Area roundArea;
    private Path mPath = new Path();
    private RectF mRectF = new RectF();
    private Paint mPaint = new Paint();

    public RoundRectImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
            // Without attributes the radius stays 0, so onDraw skips clipping and roundArea is
            // never read.
            roundRadius = typedArray.getDimensionPixelSize(0, 0);
            roundArea = Area.value(typedArray.getInteger(1, 0));
            typedArray.recycle();
        }
        // Clipping to a path is not supported under hardware acceleration on API 11 through 17, so
        // those versions draw in a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundRadius == 0) {
            super.onDraw(canvas);
            return;
        }
        mRectF.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        switch (roundArea) {
            case all:
                mPath.addRoundRect(mRectF, roundRadius, roundRadius, Path.Direction.CW);
                break;
            case top:
                // Extending the bottom by the radius moves both bottom corners off the view,
                // leaving only the top ones rounded. left and topRight grow other sides in the
                // same way.
                mRectF.bottom += roundRadius;
                mPath.addRoundRect(mRectF, roundRadius, roundRadius, Path.Direction.CW);
                break;
            case left:
                mRectF.right += roundRadius;
                mPath.addRoundRect(mRectF, roundRadius, roundRadius, Path.Direction.CW);
                break;
            case topRight:
                mRectF.bottom += roundRadius;
                mRectF.left -= roundRadius;
                mPath.addRoundRect(mRectF, roundRadius, roundRadius, Path.Direction.CW);
                break;
        }

        // The path is rebuilt on every draw, so changes in size are picked up.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
