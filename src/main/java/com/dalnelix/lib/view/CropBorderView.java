/*
 * An overlay that darkens everything outside a centred crop rectangle and outlines that rectangle.
 * The rectangle's width is the view width minus a horizontal padding on each side, and its height
 * is that width multiplied by widthHeightRatio. It is centred vertically and recomputed on every
 * draw from the values given through the setters.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CropBorderView extends View {

    // 边框颜色
    private int borderColor = Color.parseColor("#FFFFFF");
    // 边框宽度
    private int borderWidth = 1;

    // 裁剪框左右两侧的水平padding值，单位px
    private int horizontalPadding;
    // 宽高比
    private float widthHeightRatio;

    // 绘制阴影和边框用的画笔
    private Paint borderPaint;
    // 裁剪框宽度
    private int cropWidth;
    // 裁剪框上下两侧的空白高度
    private int verticalPadding;
    // 裁剪框高度（由裁剪框宽度和宽高比决定）
    private int cropHeight;


    public CropBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts the 1 dp default to pixels, e.g. 3 px at a display density of 3.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                borderWidth, getResources().getDisplayMetrics());

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
    }
    public CropBorderView(Context context) {
        this(context, null);
    }
    public CropBorderView(Context context, AttributeSet attrs) {
        // attrs is passed on, so XML attributes reach the view.
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: width 1080 with padding 60 and ratio 1 gives a 960×960 rectangle, and a height
        // of 1920 gives verticalPadding (1920-960)/2 = 480.
        cropWidth = getWidth() - 2 * horizontalPadding;
        cropHeight = (int) (cropWidth * widthHeightRatio);
        verticalPadding = (getHeight() - cropHeight) / 2;


        // 绘制非截取区域的阴影效果
        borderPaint.setColor(Color.parseColor("#aa000000"));
        // Four shade rectangles are drawn: the side strips span the full height, while the top and
        // bottom strips lie only between them, so no area is darkened twice.
        borderPaint.setStyle(Paint.Style.FILL);
        //左边
        canvas.drawRect(0, 0, horizontalPadding, getHeight(), borderPaint);
        //右边
        canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), borderPaint);
        //上边
        canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, verticalPadding, borderPaint);
        //下边
        canvas.drawRect(horizontalPadding, getHeight() - verticalPadding,
                getWidth() - horizontalPadding, getHeight(), borderPaint);

        // 绘制边框线
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The outline is stroked on the crop rectangle's edges, so half of the line width falls on
        // each side of the edge.
        canvas.drawRect(horizontalPadding, verticalPadding,
                getWidth() - horizontalPadding, getHeight() - verticalPadding, borderPaint);
    }



    /**
     * The setters only store values; the caller must invalidate for a change to show.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }
    public void setWidthHeightRatio(float widthHeightRatio) {
        this.widthHeightRatio = widthHeightRatio;
    }

}
