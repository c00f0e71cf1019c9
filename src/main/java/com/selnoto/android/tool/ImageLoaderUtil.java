/*
 * Looks up a bitmap in Universal Image Loader's memory cache by key prefix. It returns the first
 * matching entry in the cache's key order, or null when none matches.
 */
package com.selnoto.android.tool;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;

public class ImageLoaderUtil {

    @Nullable
    public static Bitmap getMemoryCacheBitmap(String targetKey) {
        Collection<String> keys = ImageLoader.getInstance().getMemoryCache().keys();
        String trueKey = null;
        for (String key : keys) {
            if (key.startsWith(targetKey)) {
                trueKey = key;
                break;
            }
        }
        return trueKey != null ? ImageLoader.getInstance().getMemoryCache().get(trueKey) : null;
    }

}
