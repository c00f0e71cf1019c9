/*
 * Circular avatar view that draws its image through a Fresco DraweeHolder it owns rather than
 * through the superclass drawing. The customer and friend setters pick a remote URL or, when none
 * is set, one of ten bundled cat heads chosen by id. A null source falls back to the default
 * avatar, and every path ends in setImageUri, which swaps in a new controller. The holder follows
 * the window attach and detach callbacks. onDraw paints its top-level drawable inset by the stroke
 * width, then an oval border on top.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalnelix.lib.image.ImageUrlSetter;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.CircleImageView;
import com.prireno.R;
import com.selnoto.android.model.Friend;
import com.selnoto.common.mini.domain.MiniCustomer;

public class AvatarImageView extends CircleImageView implements ImageUrlSetter {

    /**
     * Fallback heads are indexed by id modulo 10, so ids 3, 13 and 23 all get cat_head_3.
     */
    private final int[] catHeadIds = new int[]{R.drawable.cat_head_0, R.drawable.cat_head_1, R.drawable.cat_head_2, R.drawable.cat_head_3,
            R.drawable.cat_head_4, R.drawable.cat_head_5, R.drawable.cat_head_6, R.drawable.cat_head_7,
            R.drawable.cat_head_8, R.drawable.cat_head_9};

    private Paint strokePaint;
    private RectF bounds;

    private int strokeWidth;

    private DraweeHolder<GenericDraweeHierarchy> draweeHolder;

    public AvatarImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * 设置用户头像。优先使用正常头像，
     *
     * @param customer
     */
    public void setCustomerAvatar(MiniCustomer customer) {
        if (customer == null) {
            setImageUri(null);
            return;
        }
        if (customer.getHeadImageFileName() == null) {
            setImageUri(Uri.parse("res://com.prireno/" + catHeadIds[customer.getId() % 10]));
        } else {
            setImageUrl(customer.getHeadImageFileName());
        }
    }

    public void setFriendAvatar(Friend friend) {
        if (friend == null) {
            setImageUri(null);
            return;
        }
        // Unlike setCustomerAvatar, this setter also treats an empty URL string as missing.
        if (TextUtils.isEmpty(friend.getAvatarUrl())) {
            setImageUri(Uri.parse("res://com.prireno/" + catHeadIds[friend.getTrueId() % 10]));
        } else {
            setImageUrl(friend.getAvatarUrl());
        }
    }


    @Override
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            setImageUri(null);
        } else {
            setImageUri(Uri.parse(url));
        }
    }

    public void setImageUri(Uri uri) {
        if (uri == null) {
            // Re-enters with a resource URI, so the default avatar takes the same request path.
            // The recursion stops after one step because that URI is never null.
            setImageUri(Uri.parse("res://com.prireno/" + R.drawable.avatar_default));
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setAutoRotateEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeHolder.getController())
                .build();
        draweeHolder.setController(controller);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach and attach are mirrored on the holder, including temporary detaches, so it can
        // drop and restore its image as the view leaves and rejoins the window.
        draweeHolder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        draweeHolder.onDetach();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        draweeHolder.onAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        draweeHolder.onAttach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The holder gets each touch event first; the superclass only sees events the holder does
        // not consume.
        return draweeHolder.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * 绘制图片和边框
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // super.onDraw is not called, so only the drawee image and this border are painted.
        Drawable drawable = draweeHolder.getTopLevelDrawable();
        // Example with strokeWidth 4 on a 100px view: the image occupies 4 to 96 on each axis.
        drawable.setBounds(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        drawable.draw(canvas);

        //手动绘制Border
        bounds.set(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        // The oval sits half a stroke in from the edge, so the stroke centred on it spans 0 to 4
        // and 96 to 100 in the same example, covering the gap left around the image. With odd
        // widths, integer division loses half a pixel.
        canvas.drawOval(bounds, strokePaint);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Needed because the top-level drawable's callback is this view. Without it, invalidations
        // from the drawee, such as the 300 ms fade, would not be accepted, and the image would not
        // redraw.
        return super.verifyDrawable(who) || who == draweeHolder.getTopLevelDrawable();
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The defaults of 2dp and white apply when no attributes are given, or when index 0
        // (colour) and index 1 (width) of the CircleImageView styleable are absent.
        strokeWidth = DensityUtil.dp2px(context, 2);
        int strokeColor = Color.WHITE;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.dalnelix.lib.R.styleable.CircleImageView);
            strokeColor = a.getColor(0, Color.WHITE);
            strokeWidth = a.getDimensionPixelSize(1, strokeWidth);
            a.recycle();
        }

        bounds = new RectF();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);


        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(R.drawable.avatar_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setFailureImage(R.drawable.avatar_default)
                .setFailureImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setBackground(isInEditMode() ? getResources().getDrawable(R.drawable.avatar_default):null)
                .setRoundingParams(RoundingParams.asCircle())
                .setFadeDuration(300)
                .build();
        draweeHolder = DraweeHolder.create(hierarchy, context);
        // Routes the drawable's invalidate requests to this view, which verifyDrawable then
        // accepts.
        draweeHolder.getTopLevelDrawable().setCallback(this);
    }
}
