/*
 * An image view that loads a Uri through a Fresco DraweeHolder and draws the holder's top-level
 * drawable over whatever the ImageView itself draws. Attach, detach and touch events are forwarded
 * to the holder. setUri stores the Uri and posts the controller build to the main thread, so the
 * request can be resized to the view's current size. When the final image arrives, its size is
 * kept in imageInfo. onMeasure uses that size, together with an optional aspect ratio, to fill in
 * a side the parent left open, and a relayout is requested when the last measure was not exact.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.common.internal.Objects;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalnelix.lib.R;
import com.dalnelix.lib.image.ImageUrlSetter;

public class NetworkDraweeView extends AppCompatImageView implements ImageUrlSetter {

    /**
     * Created in init and never replaced. Every lifecycle, touch and draw method dereferences it,
     * so it must exist before any of them run.
     */
    private DraweeHolder<GenericDraweeHierarchy> holder;
    /**
     * The Uri last passed to setUri. The posted controller task compares against it, so a post
     * whose Uri was replaced in the meantime loads nothing.
     */
    private Uri uri;
    /**
     * Main-looper handler that defers controller creation until after the current message, so a
     * first layout may already have given the view a size.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Width divided by height. -1, the attribute default, means no ratio, and onMeasure then skips
     * the ratio step.
     */
    private float aspectRatio = -1f;
    /**
     * Info of the last final image, set only by the controller listener and never reset to null.
     */
    private ImageInfo imageInfo;
    /**
     * True when the last onMeasure set both sides itself. The image listener asks for a relayout
     * only when this is false.
     */
    private boolean measuredExactly;

    public NetworkDraweeView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public NetworkDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public NetworkDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setUri(Uri.parse("res://com.example/" + resId));
    }

    @Override
    public void setImageUrl(String imageUrl) {
        // A null string clears the image through setUri(null). Any other string is parsed as
        // given.
        setUri(imageUrl == null ? null : Uri.parse(imageUrl));
    }

    public void setUri(Uri uri) {
        // Objects.equal handles nulls, so setting the same Uri again, or null twice, starts no new
        // load.
        if (Objects.equal(this.uri, uri)) {
            return;
        }
        this.uri = uri;
        setController(uri);
    }

    public Uri getUri() {
        return uri;
    }

    public void setIsFadeIn(boolean isFadeIn) {
        // 300 ms fade when true and none when false, the same values init applies.
        holder.getHierarchy().setFadeDuration(isFadeIn ? 300 : 0);
    }

    public void setIsCoyness(boolean isCoyness) {
        // Only the placeholder is changed here. The progress-bar image that init set from the same
        // drawable keeps its setting.
        holder.getHierarchy().setPlaceholderImage(isCoyness? null : getResources().getDrawable(R.drawable.image_hold));
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (getScaleType() == scaleType) {
            return;
        }
        super.setScaleType(scaleType);
        // may be called from the super constructor before the holder exists
        if (holder != null && holder.getHierarchy() != null) {
            holder.getHierarchy().setActualImageScaleType(toActualScaleType(scaleType));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        holder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        holder.onDetach();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        holder.onAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        holder.onAttach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The holder's controller sees the touch first, and ImageView handles it only if the
        // controller does not consume it.
        return holder.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // -1 marks a side the parent did not fix. Only EXACTLY specs count as known; AT_MOST sides
        // are handled below.
        int wExact = wMode == MeasureSpec.EXACTLY? wSize : -1;
        int hExact = hMode == MeasureSpec.EXACTLY? hSize : -1;

        // Only one known side is filled in: with width 300 and ratio 1.5 the height becomes 200.
        // The height-only branch multiplies by the ratio, the inverse of the width branch.
        if (aspectRatio != -1f) {
            if (wExact != -1 && hExact == -1) {
                hExact = (int) (wExact / aspectRatio);
            } else if (wExact == -1 && hExact != -1) {
                wExact = (int) (hExact * aspectRatio);
            }
        }
        // derive the missing dimension from the loaded image's proportions
        if (imageInfo != null) {
            // Runs after the ratio step, so a set ratio wins: once it has filled the open side,
            // none of these branches apply. Otherwise the image's proportions are kept, e.g. a
            // 400x300 image in an exact width of 200 gets height 300*200/400 = 150, with integer
            // division truncating. The zero checks skip an image that reports no size.
            if (wExact != -1 && hExact == -1 && imageInfo.getWidth() != 0) {
                hExact = imageInfo.getHeight() * wExact / imageInfo.getWidth();
            } else if (wExact == -1 && hExact != -1 && imageInfo.getHeight() != 0) {
                wExact = imageInfo.getWidth() * hExact / imageInfo.getHeight();
            } else if (wExact == -1 && hExact == -1) {
                // With neither side exact, an AT_MOST side takes the image's own size capped by
                // the limit, e.g. a 500-wide image under AT_MOST 320 gets 320. An UNSPECIFIED side
                // stays -1, which sends measuring to super.
                if (wMode == MeasureSpec.AT_MOST) {
                    wExact = Math.min(imageInfo.getWidth(), wSize);
                }
                if (hMode == MeasureSpec.AT_MOST) {
                    hExact = Math.min(imageInfo.getHeight(), hSize);
                }
            }
        }
        // The view sets its own size only when both sides are known. Otherwise ImageView measures
        // from its own drawable, any side computed above is dropped, and the flag records that.
        if (wExact != -1 && hExact != -1) {
            setMeasuredDimension(wExact, hExact);
            measuredExactly = true;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measuredExactly = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super, so the drawee layer covers the ImageView's drawable. Bounds are reset
        // to the padded content area on every draw, so size and padding changes need no other
        // hook.
        Drawable drawable = holder.getTopLevelDrawable();
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the holder's drawable here lets its invalidations, such as fades and animated
        // frames, redraw this view, since init made the view its callback.
        return super.verifyDrawable(who) || who == holder.getTopLevelDrawable();
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults used when there are no attributes: fade on, placeholders shown, no overlay, no
        // rounding.
        boolean isFadeIn = true;
        boolean isCoyness = false;
        RoundArea roundArea = RoundArea.none;
        Drawable overlay = null;
        int roundRadius = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetworkDraweeView);
            isFadeIn = a.getBoolean(R.styleable.NetworkDraweeView_isFadeIn, true);
            isCoyness = a.getBoolean(R.styleable.NetworkDraweeView_isCoyness, false);
            overlay = a.getDrawable(R.styleable.NetworkDraweeView_overlay);
            a.recycle();
            a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
            // -1 when the attribute is absent, which keeps the ratio step off in onMeasure.
            aspectRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectRatio, -1f);
            a.recycle();
            a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
            // A missing roundArea reads as -1, which RoundArea.of maps to none, so every radius
            // stays 0.
            roundArea = RoundArea.of(a.getInt(R.styleable.RoundRectImageView_roundArea, -1));
            roundRadius = a.getDimensionPixelSize(R.styleable.RoundRectImageView_roundRadius, 0);
            a.recycle();
        }
        // Placeholder and progress image share one drawable, both center-cropped. The actual
        // image's scale type follows the ImageView's current scale type, and setScaleType keeps it
        // in step later.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
            .setFadeDuration(isFadeIn ? 300 : 0)
            .setPressedStateOverlay(new ColorDrawable(Color.parseColor("#33ffffff")))
            .setPlaceholderImage(isCoyness? null : getResources().getDrawable(R.drawable.image_hold))
            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setProgressBarImage(isCoyness? null : getResources().getDrawable(R.drawable.image_hold))
            .setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setActualImageScaleType(toActualScaleType(getScaleType()))
            .setOverlay(overlay)
            .setRoundingParams(RoundingParams.fromCornersRadii(buildCornerRadii(roundArea, roundRadius)))
            .build();
        holder = DraweeHolder.create(hierarchy, context);
        // The view becomes the top-level drawable's callback, which verifyDrawable must accept for
        // those invalidations to redraw the view.
        holder.getTopLevelDrawable().setCallback(this);
    }

    private void setController(final Uri uri) {
        if (uri != null) {
            // posted so the view size is known when building the resize options
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops a stale post: if setUri ran again before this task, only the newest
                    // Uri gets a controller.
                    if (!Objects.equal(uri, NetworkDraweeView.this.uri)) {
                        return;
                    }
                    // The view's size at this moment becomes the resize target in
                    // createRequestBuilder.
                    holder.setController(createController(createRequestBuilder(uri).build()));
                }
            });
        } else {
            // A null Uri sets a controller with no image right away, passing the old controller to
            // the builder. The stored Uri is already null, so any pending post for an earlier Uri
            // returns without loading.
            holder.setController(Fresco.newDraweeControllerBuilder()
                .setUri((String) null)
                .setOldController(holder.getController())
                .build());
        }
        invalidate();
    }

    public DraweeController getController() {
        return holder.getController();
    }

    protected ImageRequestBuilder createRequestBuilder(Uri uri) {
        // Enables EXIF-based auto-rotation. A resize hint is added only when both view sides are
        // above zero, so a view not yet laid out gets no hint.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        builder.setAutoRotateEnabled(true);
        int wExact = getWidth();
        int hExact = getHeight();
        if (wExact > 0 && hExact > 0) {
            builder.setResizeOptions(new ResizeOptions(wExact, hExact));
        }
        return builder;
    }

    protected AbstractDraweeController createController(ImageRequest request) {
        // Auto-plays animated images and hands the holder's current controller to the builder. The
        // listener records the final image's info for onMeasure.
        return Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setAutoPlayAnimations(true)
            .setOldController(holder.getController())
            .setControllerListener(new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    setImageInfo(id, (ImageInfo) imageInfo, anim);
                }
                public void setImageInfo(String id, ImageInfo info, Animatable anim) {
                    // A null info leaves the previously recorded size in place.
                    if (info == null) return;
                    imageInfo = info;
                    // size depends on the image, so measure again once it is known
                    if (!measuredExactly) {
                        requestLayout();
                        // The Uri is set again after the relayout, but setUri returns early for
                        // an unchanged Uri, so no new request with the new size starts here.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setUri(uri);
                            }
                        });
                    }
                }
            })
            .build();
    }

    private float[] buildCornerRadii(RoundArea roundArea, int roundRadius) {
        // Eight values, an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left. For example, left with radius 8 sets indices 0, 1, 6 and 7 to
        // 8, rounding the two left corners; none leaves every value at 0.
        float[] cornerRadii = new float[8];
        switch (roundArea) {
            case all:
                cornerRadii[0] = cornerRadii[1] = cornerRadii[2] = cornerRadii[3] =
                cornerRadii[4] = cornerRadii[5] = cornerRadii[6] = cornerRadii[7] = roundRadius;
                break;
            case top:
                cornerRadii[0] = cornerRadii[1] = cornerRadii[2] = cornerRadii[3] = roundRadius;
                break;
            case left:
                cornerRadii[0] = cornerRadii[1] = cornerRadii[6] = cornerRadii[7] = roundRadius;
                break;
            case topRight:
                cornerRadii[2] = cornerRadii[3] = roundRadius;
                break;
        }
        return cornerRadii;
    }

    private ScalingUtils.ScaleType toActualScaleType(ImageView.ScaleType scaleType) {
        ScalingUtils.ScaleType actualScaleType;
        // Maps each ImageView scale type to the Fresco type of the same name. MATRIX, the only
        // ImageView type not listed, reaches default and becomes CENTER_CROP.
        switch (scaleType) {
            case CENTER:
                actualScaleType = ScalingUtils.ScaleType.CENTER;
                break;
            case CENTER_CROP:
            default:
                actualScaleType = ScalingUtils.ScaleType.CENTER_CROP;
                break;
            case CENTER_INSIDE:
                actualScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
                break;
            case FIT_CENTER:
                actualScaleType = ScalingUtils.ScaleType.FIT_CENTER;
                break;
            case FIT_END:
                actualScaleType = ScalingUtils.ScaleType.FIT_END;
                break;
            case FIT_START:
                actualScaleType = ScalingUtils.ScaleType.FIT_START;
                break;
            case FIT_XY:
                actualScaleType = ScalingUtils.ScaleType.FIT_XY;
                break;
        }
        return actualScaleType;
    }

    public void setAspectRatio(float aspectRatio) {
        // Same width/height meaning as the aspectRatio attribute; -1 turns the ratio step off.
        this.aspectRatio = aspectRatio;
        // A relayout is asked for, so the new ratio takes effect at once.
        requestLayout();
        invalidate();
    }

    /**
     * Which corners init rounds. Its order matches the integers of the roundArea attribute, as
     * read by of.
     */
    public static enum RoundArea {

        all,
        top,
        left,
        topRight,
        none;

        /**
         * 0 to 3 select all, top, left and topRight. -1 (attribute absent) or any other value
         * gives none.
         */
        public static RoundArea of(int index) {
            switch (index) {
                case 0: return all;
                case 1: return top;
                case 2: return left;
                case 3: return topRight;
                default: return none;
            }
        }

    }

}
