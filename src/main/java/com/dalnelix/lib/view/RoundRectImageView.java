/*
 * Clips an aspect-ratio image view to a rounded rectangle, with either all corners or only some of
 * them rounded, before the parent class draws the image. init reads the radius and the corner
 * choice from XML attributes. onDraw rebuilds the clip path from the view's bounds on every frame
 * and then lets the parent class draw inside it.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dalnelix.lib.R;

public class RoundRectImageView extends AspectRatioImageView {
    private Path clipPath = new Path();
    private RectF bounds = new RectF();
    private Paint paint = new Paint();
    /**
     * Corner radius in pixels; 0 turns clipping off entirely.
     */
    private int roundRadius;
    /**
     * Null only when the view is built without attributes; the radius is then 0, so onDraw returns
     * before reading it.
     */
    private RoundArea roundArea;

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

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
            roundRadius = a.getDimensionPixelSize(R.styleable.RoundRectImageView_roundRadius, 0);
            roundArea = RoundArea.fromValue(a.getInteger(R.styleable.RoundRectImageView_roundArea, 0));
            a.recycle();
        }

        // Canvas.clipPath is not supported with hardware acceleration before API 18, so on API 11
        // to 17 this view draws in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        paint.setColor(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundRadius == 0) {
            super.onDraw(canvas);
            return;
        }

        // The rectangle is reset to the view's size on every draw, because the cases below enlarge
        // it in place.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // Bounds are pushed past the edges so only the chosen corners end up rounded
        switch (roundArea) {
            case all: {
                clipPath.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CW);
            }
            break;
            case top: {
                // E.g. for a 100 × 50 view with radius 10, the rectangle becomes 0,0 to 100,60, so
                // the rounded bottom corners fall below the visible edge.
                bounds.bottom += roundRadius;
                clipPath.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CW);
            }
            break;
            case left: {
                bounds.right += roundRadius;
                clipPath.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CW);
            }
            break;
            case topRight: {
                bounds.bottom += roundRadius;
                // Extending down and to the left leaves the top-right corner as the only rounded
                // corner inside the view.
                bounds.left -= roundRadius;
                clipPath.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CW);
            }
        }
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    public enum RoundArea {
        all, top, left, topRight, none;

        /**
         * Values 0 to 3 match the roundArea attribute's options in order; any other value gives
         * none.
         */
        public static RoundArea fromValue(int val) {
            switch (val) {
                case 0:
                    return all;
                case 1:
                    return top;
                case 2:
                    return left;
                case 3:
                    return topRight;
            }
            return none;
        }
    }
}
