package com.selnoto.android.ui.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Entry point of the app's Glide API: with(context) gives the GlideRequests of that context, whose
 * builders carry the GlideOptions setters.
 */
public final class GlideApp {

    private static final RequestManagerRetriever retriever = new RequestManagerRetriever(
            new RequestManagerRetriever.RequestManagerFactory() {
                @NonNull
                @Override
                public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                    return new GlideRequests(glide, lifecycle, treeNode, context);
                }
            });

    private GlideApp() {
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    public static GlideRequests with(Context context) {
        RequestManager manager = retriever.get(context);
        // A screen whose requests Glide.with already holds keeps those; GlideApp then uses the
        // application's requests.
        if (!(manager instanceof GlideRequests)) {
            manager = retriever.get(context.getApplicationContext());
        }
        return (GlideRequests) manager;
    }
}
