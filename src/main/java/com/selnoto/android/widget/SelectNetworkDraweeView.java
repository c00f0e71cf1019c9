/*
 * Loads an image from a local file when SelectStepStore already has one for the given url, and
 * from the url itself otherwise. When a local file is used, the url is kept in localPath. Each
 * controller built by createController carries a listener that reloads that url through the parent
 * on a load failure. The listener then clears localPath, so the retry happens at most once per
 * setImageUrl call.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.selnoto.android.util.SelectStepStore;

import java.io.File;

public class SelectNetworkDraweeView extends NetworkDraweeView {

    /**
     * Holds the remote url, not a file path. It is non-null only while a local file is being shown
     * and has not yet failed.
     */
    private String localPath;

    public SelectNetworkDraweeView(Context context) {
        super(context);
    }

    public SelectNetworkDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectNetworkDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageUrl(String url) {
        // A null url goes straight to the parent and drops any pending fallback.
        if (url == null) {
            super.setImageUrl(url);
            localPath = null;
        } else {
            String localUri = SelectStepStore.getFilePath(getContext(), url);
            File file = new File(localUri);
            // The file is checked on every call, so a file saved after an earlier load is picked
            // up the next time the url is set.
            if (file.exists()) {
                localPath = url;
                setUri(Uri.fromFile(file));
            } else {
                localPath = null;
                super.setImageUrl(url);
            }
        }
    }

    @Override
    protected AbstractDraweeController createController(ImageRequest imageRequest) {
        AbstractDraweeController controller = super.createController(imageRequest);
        controller.addControllerListener(new BaseControllerListener() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                // local file failed to load, fall back to the remote url
                if (localPath != null) {
                    SelectNetworkDraweeView.super.setImageUrl(localPath);
                    localPath = null;
                }
            }
        });
        return controller;
    }

}
