package com.selnoto.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalnelix.lib.random.FileUtil;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

public class ImageUploader extends ImageUtil {

    public static void upload(Context context, Uri uri, boolean png, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        uploadImageAsync(context, uri, png, key, token, handler, options);
    }

    public static void upload(Context context, Uri uri, boolean png, String key, String token, UpCompletionHandler handler) {
        uploadImageAsync(context, uri, png, key, token, handler, null);
    }

    public static void uploadImage(Context context, Uri uri, boolean png, String key, String token, UpCompletionHandler handler) {
        uploadImageAsync(context, uri, png, key, token, handler, null);
    }

    public static String getImageUrl(String url) {
        return stripSuffix(url);
    }

    public static Bitmap getScaledBitmap(String path, int maxWidth, int maxHeight) {
        return decodeScaledBitmap(path, maxWidth, maxHeight);
    }

    public static Uri saveForUpload(Context context, Bitmap bitmap, boolean png) {
        return saveBitmapToFile(context, bitmap, png);
    }

    public static File compressToFile(Context context, Uri uri, boolean png) {
        return compressImageFile(context, uri, png);
    }

    public static Bitmap combineBitmap(Bitmap src, Bitmap overlay, int x, int y) {
        return overlayBitmap(src, overlay, x, y);
    }

    // A small copy of the image, for showing in a message before the original is sent
    public static Uri createThumbnail(Context context, Uri uri) {
        return saveBitmapToFile(context, decodeScaledBitmap(FileUtil.getPathFromUri(context, uri), 240, 240), false);
    }

    public static Uri getResourceUri(int resId) {
        return resourceUri(resId);
    }
}
