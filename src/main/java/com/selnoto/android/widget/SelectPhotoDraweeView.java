/*
 * Gives a photo view local-first loading. setImageUrl asks SelectStepStore for a file path
 * matching the url. If the file exists it is shown through setImageUri; otherwise the url goes to
 * the parent. buildController attaches a failure listener to each controller, which retries once
 * with the stored url via the parent's setImageUrl and then clears it.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.dalnelix.lib.view.PhotoDraweeView;
import com.selnoto.android.util.SelectStepStore;

import java.io.File;

public class SelectPhotoDraweeView extends PhotoDraweeView {

    /**
     * Stores the url to retry. It is set only between showing a local file and that file's first
     * load failure.
     */
    private String localPath;

    public SelectPhotoDraweeView(Context context) {
        super(context);
    }

    public SelectPhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPhotoDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageUrl(String url) {
        // A null url is forwarded unchanged and cancels any retry still pending.
        if (url == null) {
            super.setImageUrl(url);
            localPath = null;
        } else {
            String localUri = SelectStepStore.getFilePath(getContext(), url);
            File file = new File(localUri);
            if (file.exists()) {
                localPath = url;
                setImageUri(Uri.fromFile(file));
            } else {
                // With no local copy there is nothing to fall back from, so the failure listener
                // stays idle.
                localPath = null;
                super.setImageUrl(url);
            }
        }
    }

    @Override
    protected AbstractDraweeController buildController(ImageRequest imageRequest) {
        AbstractDraweeController controller = super.buildController(imageRequest);
        controller.addControllerListener(new BaseControllerListener() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                // local file failed to load, fall back to the remote url
                if (localPath != null) {
                    SelectPhotoDraweeView.super.setImageUrl(localPath);
                    localPath = null;
                }
            }
        });
        return controller;
    }
}
