/*
 * Shows a user avatar as a circle with a stroked border, loading the image through a Fresco
 * DraweeHolder rather than the base ImageView drawable. The customer and friend setters choose
 * between a profile image, one of ten bundled cat heads picked by id, or the default avatar. Every
 * path ends in setAvatarUri, which gives the holder a new controller. The attach and detach
 * overrides forward to the holder. onDraw paints the holder's drawable inside the border, then
 * strokes the border. initView must run in every constructor, since every other method uses
 * avatarHolder.
 */
package com.selnoto.android.ui;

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

    private DraweeHolder<GenericDraweeHierarchy> avatarHolder;

    private RectF borderRect;

    private Paint borderPaint;

    private int borderWidth;

    /**
     * The ten entries line up with id % 10, so a user without a picture always gets the same head;
     * id 23 maps to cat_head_3.
     */
    private final int[] catHeadIds = {R.drawable.cat_head_0, R.drawable.cat_head_1, R.drawable.cat_head_2,
            R.drawable.cat_head_3, R.drawable.cat_head_4, R.drawable.cat_head_5, R.drawable.cat_head_6,
            R.drawable.cat_head_7, R.drawable.cat_head_8, R.drawable.cat_head_9};

    public AvatarImageView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public void setCustomerAvatar(MiniCustomer customer) {
        if (customer == null) {
            setAvatarUri((Uri) null);
        } else if (customer.getHeadImageFileName() == null) {
            setAvatarUri(Uri.parse("res://com.prireno/" + catHeadIds[customer.getId() % 10]));
        } else {
            // The file name is parsed as a URI as is; an empty name falls through setImageUrl to
            // the default avatar.
            setImageUrl(customer.getHeadImageFileName());
        }
    }

    public void setFriendAvatar(Friend friend) {
        if (friend == null) {
            setAvatarUri((Uri) null);
        } else if (TextUtils.isEmpty(friend.getAvatarUrl())) {
            setAvatarUri(Uri.parse("res://com.prireno/" + catHeadIds[friend.getTrueId() % 10]));
        } else {
            setImageUrl(friend.getAvatarUrl());
        }
    }

    @Override
    public void setImageUrl(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            setAvatarUri((Uri) null);
        } else {
            setAvatarUri(Uri.parse(avatarUrl));
        }
    }

    public void setAvatarUri(Uri source) {
        if (source == null) {
            // The recursive call passes a non-null URI, so it ends after a single extra level in
            // the else branch.
            setAvatarUri(Uri.parse("res://com.prireno/" + R.drawable.avatar_default));
        } else {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(source)
                    .setAutoRotateEnabled(true)
                    .build();

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(avatarHolder.getController())
                    .build();
            avatarHolder.setController(controller);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching lets the holder release its image while the view is off screen; the attach
        // overrides request it again.
        avatarHolder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        avatarHolder.onDetach();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        avatarHolder.onAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        avatarHolder.onAttach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The holder's controller gets the touch first; only unconsumed events reach the base
        // view.
        if (avatarHolder.onTouchEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so everything drawn comes from the holder's drawable plus
        // the border.
        Drawable drawable = avatarHolder.getTopLevelDrawable();
        drawable.setBounds(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
        drawable.draw(canvas);
        // Example: a 100px view with a 6px border puts the image at 6..94 and the oval path at
        // 3..97; a 6px stroke centred on that path covers exactly the outer 0..6 ring.
        borderRect.set(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
        canvas.drawOval(borderRect, borderPaint);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the holder's drawable lets its fades and loads invalidate this view; this
        // depends on the callback set in initView.
        return super.verifyDrawable(who) || who == avatarHolder.getTopLevelDrawable();
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        int borderColor = Color.WHITE;
        borderWidth = DensityUtil.dp2px(context, 2.0F);

        if (attrs != null) {
            // Index 0 is read as the border colour and index 1 as the width, falling back to white
            // and 2dp.
            TypedArray arr = context.obtainStyledAttributes(attrs, com.dalnelix.lib.R.styleable.CircleImageView);
            borderColor = arr.getColor(0, Color.WHITE);
            borderWidth = arr.getDimensionPixelSize(1, borderWidth);
            arr.recycle();
        }

        borderRect = new RectF();
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources())
                        .setPlaceholderImage(R.drawable.avatar_default)
                        .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .setFailureImage(R.drawable.avatar_default)
                        .setFailureImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .setBackground(isInEditMode() ? getResources().getDrawable(R.drawable.avatar_default) : null)
                        .setRoundingParams(RoundingParams.asCircle())
                        .setFadeDuration(300);
        avatarHolder = DraweeHolder.create(builder.build(), context);
        // Without this callback the holder's drawable could not ask the view to redraw when the
        // image arrives.
        avatarHolder.getTopLevelDrawable().setCallback(this);
    }

}
