/*
 * A frame that stacks CropPhotoImageView beneath CropBorderView, with both filling the frame.
 * Every change to the horizontal padding or the ratio is passed to both children, so the shaded
 * rectangle and the image's bounds stay the same. Setting the image and getting the cropped bitmap
 * are handed to the photo view.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.dalnelix.lib.random.LogUtil;

// 手势缩放，平移，均有回弹效果，只设置水平空间，竖直空间按预设的宽高比自适应

// 此组合控件分为一个最底层的图片imageView，和一个绘制背景的控件
public class CropPhotoLayout extends FrameLayout {
    // 标签（用于调试）
    private static final String TAG = "CropPhotoLayout";

    // 水平绘制的空间大小，
    private int horizontalPadding = 20;
    // 宽高比
    private float widthHeightRatio = 1;
    // 两个控件，后面会设置setWidthHeightRatio/setHorizontalPadding给它们
    private CropBorderView borderView;
    private CropPhotoImageView photoView;

    public CropPhotoLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CropPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CropPhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // 创建两个view，用于设置相关属性。
        borderView = new CropBorderView(context);
        photoView = new CropPhotoImageView(context);
        // 添加LayoutParams（LayoutParams均填满）
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 添加子View，先后添加相当于Z轴显示次序先后
        addView(photoView, lp);
        // Added second, the border view draws above the photo; it does not consume touches, so
        // gestures reach the photo view below.
        addView(borderView, lp);

        // 将DP转化为像素
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                horizontalPadding, getResources().getDisplayMetrics());

        // layout传递数据给子View，设置相关属性
        borderView.setWidthHeightRatio(widthHeightRatio);
        borderView.setHorizontalPadding(horizontalPadding);
        photoView.setWidthHeightRatio(widthHeightRatio);
        photoView.setHorizontalPadding(horizontalPadding);
    }


    /**
     * The value is used as pixels with no dp conversion, and nothing is invalidated.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        borderView.setHorizontalPadding(this.horizontalPadding);
        photoView.setHorizontalPadding(this.horizontalPadding);
    }

    // 从photoView层获取裁剪后的Bitmap
    public Bitmap getCroppedBitmap() {
        return photoView.getCroppedBitmap();
    }


    // 设置图片Bitmap
    public void setImageBitmap(Bitmap bitmap) {
        if (photoView == null) {// 防止出错，空指针
            LogUtil.logError(TAG, "imageView为空");
            return;
        }
        // The photo view fits and centres the image on its first global layout once a drawable is
        // present.
        photoView.setImageBitmap(bitmap);
    }
    // 设置宽高比，传递给两个子控件
    public void setWidthHeightRatio(float widthHeightRatio) {
        this.widthHeightRatio = widthHeightRatio;
        borderView.setWidthHeightRatio(this.widthHeightRatio);
        photoView.setWidthHeightRatio(this.widthHeightRatio);
        // invalidate刷新
        photoView.invalidate();
        borderView.invalidate();
    }
}
