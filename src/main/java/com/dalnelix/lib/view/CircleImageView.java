/*
 * Draws the image inside an oval, with a ring of the stroke colour around it. An outer oval is
 * filled in the stroke colour, and the image is then drawn into an inner oval inset by
 * strokeWidth, which leaves a ring of that width visible. Bitmap drawables are masked inside an
 * offscreen layer with SRC_IN, and any other drawable is drawn through a clip path. Measuring
 * comes from AspectRatioImageView, so the same ratio attribute applies.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dalnelix.lib.R;

public class CircleImageView extends AspectRatioImageView {

    private RectF viewRect;
    private RectF drawableRect;
    private Path clipPath;
    private Paint strokePaint;
    private Paint maskPaint;

    /**
     * Ring thickness in pixels, read from the strokeSize attribute; it stays 0 when no attributes
     * are given, and then no ring shows.
     */
    private int strokeWidth;

    public CircleImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        int strokeColor = Color.WHITE;

        if (attrs != null) {
            TypedArray aAttrs = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
            strokeColor = aAttrs.getColor(R.styleable.CircleImageView_strokeColor, Color.WHITE);
            strokeWidth = aAttrs.getDimensionPixelSize(R.styleable.CircleImageView_strokeSize, 0);
            aAttrs.recycle();
        }

        setScaleType(ScaleType.CENTER_CROP);

        drawableRect = new RectF();
        viewRect = new RectF();
        clipPath = new Path();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);
        // SRC_IN keeps bitmap pixels only where the layer already has paint, which here is the
        // inner oval drawn just before the bitmap.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Only on API 11 through 18 is the view switched to software rendering; other API levels
        // keep the default layer type.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // With no drawable, nothing is drawn at all, not even the ring.
            return;
        }

        drawContent(drawable, canvas);
    }

    protected void drawContent(Drawable drawable, Canvas canvas) {
        // Bounds are inset by strokeWidth on every side, e.g. a 100×100 view with stroke 4 gives
        // 4,4,96,96.
        drawable.setBounds(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        drawableRect.set(drawable.getBounds());
        viewRect.set(0, 0, getWidth(), getHeight());

        if (drawable instanceof  BitmapDrawable) {
            // The outer oval fills the whole view in the stroke colour, and the content drawn next
            // covers all of it except a strokeWidth-wide ring.
            canvas.drawOval(viewRect, strokePaint);
            // The offscreen layer keeps the SRC_IN mask from affecting anything already on the
            // canvas; restoreToCount composites the layer back.
            int layerId = canvas.saveLayer(viewRect, strokePaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawOval(drawableRect, strokePaint);
            Bitmap bitmap =  ((BitmapDrawable) drawable).getBitmap();
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The whole bitmap is stretched into the inner rectangle rather than cropped, and only
            // the part inside the inner oval survives the mask.
            canvas.drawBitmap(bitmap,
                    srcRect,
                    new Rect((int)drawableRect.left, (int)drawableRect.top, (int)drawableRect.right, (int)drawableRect.bottom),
                    maskPaint);
            canvas.restoreToCount(layerId);
        } else {
            // For drawables that are not bitmaps, the inner oval becomes a clip path that limits
            // where the drawable paints.
            clipPath.addOval(drawableRect, Path.Direction.CW);

            if (strokePaint != null) {
                canvas.drawOval(viewRect, strokePaint);
            }

            canvas.save(Canvas.ALL_SAVE_FLAG & Canvas.CLIP_SAVE_FLAG);
            canvas.clipPath(clipPath);
            drawable.draw(canvas);
            // Restoring removes the clip so later drawing is not confined to the oval.
            canvas.restore();
        }
    }
}
