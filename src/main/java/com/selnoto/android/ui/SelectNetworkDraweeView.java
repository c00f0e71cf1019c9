/*
 * Shows an image from the local file that SelectStepStore maps to a URL when that file exists, and
 * otherwise loads the URL itself. While a local load is in progress, pendingUrl holds the URL. A
 * failure listener added to each controller then retries it once from the network.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.selnoto.android.util.SelectStepStore;

import java.io.File;

/**
 * 自动显示本地图片的NetworkDraweeView，图片优先从本地加载
 */
public class SelectNetworkDraweeView extends NetworkDraweeView {

    private String pendingUrl;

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
        if (url == null) {
            // A null URL goes straight to the parent and cancels any pending fallback.
            super.setImageUrl(url);
            pendingUrl = null;
        } else {
            String localPath = SelectStepStore.getFilePath(getContext(), url);
            File file = new File(localPath);
            if (file.exists()) {
                // Set before setImageUri so the failure callback of the local load can find it.
                pendingUrl = url;
                setImageUri(Uri.fromFile(file));
            } else {
                pendingUrl = null;
                super.setImageUrl(url);
            }
        }
    }

    @Override
    protected AbstractDraweeController buildController(ImageRequest request) {
        AbstractDraweeController controller = super.buildController(request);
        // Each built controller gets this listener; it acts only while a fallback is pending.
        controller.addControllerListener(new BaseControllerListener() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                if (pendingUrl != null) {
                    // Calling the parent skips the local-file lookup, and clearing pendingUrl
                    // means a failing network load does not retry again.
                    SelectNetworkDraweeView.super.setImageUrl(pendingUrl);
                    pendingUrl = null;
                }
            }
        });
        return controller;
    }
}
