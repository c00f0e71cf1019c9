/*
 * Masks an ImageView's bitmap with a shape drawable given in the layout, so the image shows only
 * where the shape has pixels. The shape is drawn over the whole view in an offscreen layer. The
 * bitmap is then drawn with the same padding and image matrix ImageView uses, through a SRC_IN
 * paint. Without a shape or a bitmap-backed drawable, ImageView draws normally.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prireno.R;

public class ShapeImageView extends ImageView {
    /**
     * This is the first attribute of the ShapeImageView styleable. It stays null when the view is
     * built in code, which keeps plain ImageView drawing.
     */
    private Drawable shapeDrawable;
    private Paint paint;

    public ShapeImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ShapeImageView);
            shapeDrawable = attributes.getDrawable(0);
            attributes.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // SRC_IN keeps bitmap pixels only where the layer already holds shape pixels, weighted by
        // the shape's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // Only a BitmapDrawable exposes a bitmap that can be masked, so any other drawable type is
        // drawn unmasked.
        if (shapeDrawable == null || drawable == null || !(drawable instanceof BitmapDrawable)) {
            super.onDraw(canvas);
        } else {
            Bitmap drawableBitmap = ((BitmapDrawable) drawable).getBitmap();
            Rect src = new Rect(0, 0, drawableBitmap.getWidth(), drawableBitmap.getHeight());
            // The whole bitmap is drawn into the drawable's bounds and then placed by the image
            // matrix, matching how ImageView scales its own drawable.
            Rect dst = new Rect(drawable.getBounds());

            Matrix matrix = getImageMatrix();

            // The shape covers the full view, padding included, because it is drawn before the
            // padding translation.
            shapeDrawable.setBounds(0, 0, getWidth(), getHeight());

            // draw the shape first, then the bitmap only where the shape is opaque (SRC_IN)
            int saved = canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), null, Canvas.ALL_SAVE_FLAG);
            shapeDrawable.draw(canvas);
            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (matrix != null) {
                canvas.concat(matrix);
            }

            canvas.drawBitmap(drawableBitmap, src, dst, paint);

            // Restoring to the saved count composites the masked layer onto the canvas.
            canvas.restoreToCount(saved);
        }

    }


}
