/*
 * Loads an image from a URL or Uri into a zoomable photo view through Fresco, and passes the
 * loaded image's size back to the base view. init installs a hierarchy that fits the image inside
 * the view and, unless the isCoyness attribute is set, shows an ArcProgressDrawable while the
 * image loads. Each load builds an ImageRequest through buildRequestBuilder, wraps it in a
 * controller from buildController and installs that controller. Both builders are protected, so
 * subclasses can change the request or the controller.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalnelix.lib.R;
import com.dalnelix.lib.widget.ArcProgressDrawable;
import com.dalnelix.lib.image.ImageUrlSetter;
import com.dalnelix.lib.view.photodraweeview.BasePhotoDraweeView;

public class PhotoDraweeView extends BasePhotoDraweeView implements ImageUrlSetter {
    public PhotoDraweeView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(String url) {
        // A null URL is passed on as a null Uri rather than being parsed.
        Uri uri = (url == null) ? null : Uri.parse(url);
        setImageUri(uri);
    }

    public void setImageUri(Uri uri) {
        setController(uri);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The attribute is read from the NetworkDraweeView styleable. When it is true the progress
        // image is null, so nothing is shown during loading.
        boolean isCoyness = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetworkDraweeView);
            isCoyness = a.getBoolean(R.styleable.NetworkDraweeView_isCoyness, false);
            a.recycle();
        }

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(isCoyness ? null : new ArcProgressDrawable())
                .build();
        setHierarchy(hierarchy);
    }

    protected ImageRequestBuilder buildRequestBuilder(Uri uri) {
        // Auto-rotate lets Fresco turn JPEGs upright according to their EXIF orientation.
        return ImageRequestBuilder.newBuilderWithSource(uri).setAutoRotateEnabled(true);
    }

    protected AbstractDraweeController buildController(ImageRequest request) {
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        // Fresco passes the image info as Object here; the cast lets the typed
                        // handler below read its size.
                        ImageInfo info = (ImageInfo) imageInfo;
                        onImageInfoSet(id, info, animatable);
                    }

                    public void onImageInfoSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);

                        if (imageInfo == null) {
                            return;
                        }
                        // The decoded image's width and height go to the base view's
                        // updateImageSize, which receives the true size of the loaded image. A
                        // null info skips this call.
                        updateImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                })
                .build();
    }

    /**
     * Private overload taking a Uri; it builds a request and a controller, then hands the
     * controller to the inherited setController.
     */
    private void setController(Uri uri) {
        ImageRequestBuilder requestBuilder = buildRequestBuilder(uri);
        AbstractDraweeController controller = buildController(requestBuilder.build());
        setController(controller);
    }
}
