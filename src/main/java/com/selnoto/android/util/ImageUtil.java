/*
 * Helpers for image URLs and for preparing bitmaps before upload or sharing. URL helpers strip or
 * append a dash-delimited style suffix or a query string. For uploads, a new thread runs
 * compressImageFile, which decodes a downsampled bitmap, fits it inside 2160×3840 with scaleBitmap
 * and writes a cache file through saveCompressedFile. That file then goes to UploadManager.
 * Several methods recycle the bitmap they receive, so callers must not reuse it.
 */
package com.selnoto.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dalnelix.lib.random.FileUtil;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.selnoto.android.common.util.BitmapSampler;
import com.selnoto.android.common.util.IoUtil;
import com.selnoto.android.component.JsonObjectCallback;
import com.selnoto.android.model.QiniuImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    public static void loadImageInfo(String url, JsonObjectCallback<QiniuImageInfo> callback) {
        // The suffix is stripped first, so the "?imageInfo" query goes to the base image URL.
        AppClient.sendRequest(stripSuffix(url) + "?imageInfo", null, callback, false);
    }

    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        url = stripSuffix(url);
        // "img/abc-app.index.a.jpg" becomes "img/abc" and then "abc". A name with its own dash is
        // cut too: "img/my-pic" gives "my".
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static String stripSuffix(String url){
        if (url != null) {
            int dashIndex = url.lastIndexOf("-");
            int slashIndex = url.lastIndexOf("/");
            // Only a dash after the last slash counts, so dashes in directory names stay; a null
            // URL is returned as null.
            if (dashIndex != -1 && dashIndex > slashIndex) {
                url = url.substring(0, dashIndex);
            }
        }
        return url;
    }

    public static String scaleInside(String url, int width, int height){
        return String.format("%s?imageView2/0/w/%d/h/%d", url, width, height);
    }

    public static String cropToSize(String url, int width, int height){
        return String.format("%s?imageView2/2/w/%d/h/%d", url, width, height);
    }

    public static String appThumbUrl(String url){
        // The appended text holds no dash or slash, so stripSuffix undoes it: "img/abc" becomes
        // "img/abc-app.index.a.jpg" and back.
        return String.format("%s-app.index.a.jpg", url);
    }

    public static String indexThumbUrl(String url){
        return String.format("%s-index.c.jpg", url);
    }

    public static String indexAltUrl(String url){
        return String.format("%s-index.b.jpg", url);
    }

    public static void uploadImageAsync(final Context context, final Uri originUri, final boolean saveAsPng, final String key, final String token, final UpCompletionHandler upCompletionHandler, final UploadOptions uploadOptions) {
        // A new thread per call keeps decoding, compression and the upload off the caller's
        // thread; the outcome reaches the caller only through upCompletionHandler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                File file = compressImageFile(context, originUri, saveAsPng);
                uploadManager.put(file, key, token, upCompletionHandler, uploadOptions);
            }
        });
        thread.start();
    }

    public static File compressImageFile(Context context, Uri originUri, boolean png) throws OutOfMemoryError {
        if (context == null || originUri == null) {
            return null;
        }
        String originPath = FileUtil.getPathFromUri(context, originUri);
        if (originPath == null) {
            return null;
        }
        int maxWidth = 2160;
        int maxHeight = 3840;
        // Sampled decoding keeps memory low. scaleBitmap then shrinks to the exact bounds and
        // recycles originBitmap whenever it returns a new bitmap.
        Bitmap originBitmap = decodeScaledBitmap(originPath, maxWidth, maxHeight);
        if (originBitmap == null) {
            return null;
        }
        Bitmap scaledBitmap = scaleBitmap(originBitmap, maxWidth, maxHeight);
        if (scaledBitmap == null) {
            return null;
        }
        // With recycle true, the scaled bitmap is freed after writing. 1200 KB is the JPEG size
        // target used when the source has no EXIF quality.
        return saveCompressedFile(context, originPath, scaledBitmap, 1200, png, true);
    }

    public static Uri saveBitmapToFile(Context context, Bitmap originBitmap, boolean png) throws OutOfMemoryError {
        if (originBitmap == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            File file = FileUtil.createCacheFile(context, png ? ".png" : ".jpg");
            if (file.getAbsolutePath() == null) {
                return null;
            }
            // PNG ignores the quality value. For JPEG, compressToQuality encodes the bitmap
            // repeatedly before this final write.
            int quality = 100;
            if (!png) {
                quality = compressToQuality(originBitmap, 1200);
            }
            fos = new FileOutputStream(file);
            originBitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
            return Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            IoUtil.closeQuietly(fos);
            // Runs on every path, success included, so the caller's bitmap is unusable afterwards.
            originBitmap.recycle();
            System.gc();
        }
        return null;
    }

    /**
     * The first decode reads only the image bounds. setSampleSize then sets the sample size from
     * those bounds, and the second decode loads the pixels at the reduced size.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        BitmapSampler.setSampleSize(maxWidth, maxHeight, opt, true);
        return BitmapFactory.decodeFile(path, opt);
    }

    /**
     * Lowers JPEG quality in steps of 5 from 100 until the encoded size in whole KB is at most
     * maxSizeKB. If even quality 5 is too big, the loop stops and returns 5, the last quality
     * tried.
     */
    public static int compressToQuality(Bitmap image, int maxSizeKB) throws OutOfMemoryError {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Whole KB are compared, so a 1200 KB limit accepts up to 1,229,823 bytes. With 1,300 KB
        // at quality 100 and 1,150 KB at 95, it returns 95.
        while (baos.toByteArray().length / 1024 > maxSizeKB) {
            baos.reset();
            quality -= 5;
            if (quality <= 0) {
                quality += 5;
                break;
            }
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return quality;
    }

    public static Uri resourceUri(int resID) {
        // The scheme and host are fixed text; only the resource ID varies, as the path.
        return Uri.parse("res://com.prireno/".concat(String.valueOf(resID)));
    }

    public static int[] getImageSize(Context c, Uri photoUri) {
        int wh[] = new int[2];
        try {
            InputStream input = c.getContentResolver().openInputStream(photoUri);
            BitmapFactory.Options option = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; an
            // IOException yields {0, 0}.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, option);
            input.close();
            wh[0] = option.outWidth;
            wh[1] = option.outHeight;
        } catch (IOException e) {
            wh[0] = 0;
            wh[1] = 0;
        }
        return wh;
    }

    /**
     * 截取RecyclerView的实际长度显示出来
     */
    public static Bitmap captureRecyclerView(RecyclerView recyclerView) {
        Bitmap bitmap = null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // LruCache's default sizeOf counts 1 per entry, so this limit is an entry count (max
            // heap in KB divided by 4), not bytes.
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int maxMemory = cacheSize / 4;
            LruCache<String, Bitmap> bitmaCache = new LruCache<>(maxMemory);

            for (int i = 0; i < size; i++) {
                // A fresh ViewHolder is created and bound for every position, including off-screen
                // ones, so the capture does not depend on the current children.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                // 测绘
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The item is measured at the list's exact width with unbounded height, so it
                // takes its full content height. These summed heights size the output bitmap.
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {

                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                height += holder.itemView.getMeasuredHeight();
            }
            bitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            int iHeight = 0;

            for (int i = 0; i < size; i++) {
                Bitmap bmp = bitmaCache.get(String.valueOf(i));
                // A position with no cached image is skipped without advancing iHeight. Later
                // items move up, and the unused height stays white at the bottom.
                if (bmp == null) {
                    continue;
                }
                canvas.drawBitmap(bmp, 0f, iHeight, paint);
                iHeight += bmp.getHeight();
                bmp.recycle();
            }
        }

        return bitmap;
    }

    /**
     * 添加水印
     */
    public static Bitmap overlayBitmap(Bitmap src, Bitmap watermark, int x, int y) {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        // The watermark is stretched into a rectangle centered on the copy and shifted by (x, y).
        // With src 1000×800, watermark 200×100 and y 300, the rectangle is (400, 650, 600, 750).
        // Integer halving draws an odd watermark dimension one pixel smaller.
        canvas.drawBitmap(watermark, null, new Rect(src.getWidth() /2 - watermark.getWidth() /2 + x, src.getHeight() /2 -watermark.getHeight() /2 + y,
                src.getWidth() /2 + watermark.getWidth() /2 + x, src.getHeight()/2 + watermark.getHeight() /2 + y), null);
        return bitmap;
    }

    public static File saveCompressedFile(Context context, String srcPath, Bitmap fromBitmap, int maxSizeKB, boolean saveAsPng, boolean recycle){
        File newFile = null;
        String quality;
        try {
            ExifInterface exif = new ExifInterface(srcPath);
            quality = exif.getAttribute("quality");
        } catch (Exception e) {
            quality = null;
            e.printStackTrace();
        }

        if (fromBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Without an EXIF quality, JPEG quality drops from 100 in steps of 5 while the bytes
            // exceed maxSizeKB × 1024, stopping at 60 even if still too large. Sizes over the
            // limit at 100, 95 and 90 but under it at 85 keep 85.
            if (TextUtils.isEmpty(quality) && !saveAsPng) {
                int origQuality = 100;
                fromBitmap.compress(Bitmap.CompressFormat.JPEG, origQuality, baos);
                while (baos.size() > maxSizeKB * 1024 && origQuality > 60) {
                    baos.reset();
                    origQuality -= 5;
                    fromBitmap.compress(Bitmap.CompressFormat.JPEG, origQuality, baos);
                }
            } else {
                // Otherwise a single encode uses the EXIF quality, or 100 when it is empty.
                int origQuality = 100;
                if (!TextUtils.isEmpty(quality)) {
                    origQuality = Integer.valueOf(quality);
                }
                fromBitmap.compress(saveAsPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, origQuality, baos);
            }

            FileOutputStream fileOutputStream = null;
            try {
                newFile = FileUtil.createCacheFile(context, saveAsPng ? ".png" : ".jpg");
                fileOutputStream = new FileOutputStream(newFile);
                baos.writeTo(fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write deletes any partial file, and the method returns null.
                if (newFile != null) {
                    newFile.delete();
                }
                newFile = null;
            } finally {
                if (recycle && !fromBitmap.isRecycled()) {
                    fromBitmap.recycle();
                }
                IoUtil.closeQuietly(fileOutputStream);
            }
        }
        return newFile;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Fit mode keeps the aspect ratio and, with opt, only shrinks. 4320×3840 in a 2160×3840
        // box gives ratios 0.5 and 1.0; 0.5 is used, giving 2160×1920. A 1000×800 source keeps its
        // size.
        return scaleBitmapWithOptions(bitmap, width, height, false, true, true);
    }

    /**
     * 缩放Bitmap
     *
     * @param bitmap 原图
     * @param width  宽
     * @param height 高
     * @param crop   是否裁剪 默认false
     * @param fit    是否适应 默认true
     */
    public static Bitmap scaleBitmapWithOptions(Bitmap bitmap, int width, int height, boolean crop, boolean fit, boolean opt) {
        int rawWidth = bitmap.getWidth();
        int rawHeight = bitmap.getHeight();

        float scaleWidth, scaleHeight;

        int targetX = 0;
        int targetY = 0;
        int targetWidth = rawWidth;
        int targetHeight = rawHeight;

        Matrix matrix = new Matrix();
        if (crop) {
            // A zero target dimension borrows the other one. With width 0 and height 300, a
            // 600-tall source gives 0.5 for both ratios.
            scaleWidth = ((float) (width != 0 ? width : height)) / (width != 0 ? rawWidth : rawHeight);
            scaleHeight = ((float) (height != 0 ? height : width)) / (height != 0 ? rawHeight : rawWidth);
            // Crop trims the source center along the axis that would overflow, then scales to the
            // exact target. For 1000×500 into 200×200, the ratios are 0.2 and 0.4. A 500-wide
            // slice from x 250 is taken and scaled by 0.4 both ways.
            if (scaleWidth > scaleHeight) {
                targetHeight = (int) Math.ceil((rawHeight * (scaleHeight / scaleWidth)));
                targetY = (rawHeight - targetHeight) / 2;
                scaleHeight = ((float) height) / targetHeight;
            } else if (scaleWidth < scaleHeight) {
                targetWidth = (int) Math.ceil((rawWidth * (scaleWidth / scaleHeight)));
                targetX = (rawWidth - targetWidth) / 2;
                scaleWidth = ((float) width) / targetWidth;

            }
            if (shouldScale(opt, rawWidth, rawHeight, width, height)) {
                matrix.preScale(scaleWidth, scaleHeight);
            }
        } else if (fit) {
            scaleWidth = ((float) (width != 0 ? width : height)) / (width != 0 ? rawWidth : rawHeight);
            scaleHeight = ((float) (height != 0 ? height : width)) / (height != 0 ? rawHeight : rawWidth);
            // The smaller ratio makes the whole image fit inside the box.
            float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
            if (shouldScale(opt, rawWidth, rawHeight, width, height)) {
                matrix.preScale(scale, scale);
            }
        } else if (width != 0 || height != 0) {
            // Stretch mode scales each axis independently and does nothing when the size already
            // matches.
            if (width != rawWidth || height != rawHeight) {
                scaleWidth = ((float) (width != 0 ? width : height)) / (width != 0 ? rawWidth : rawHeight);
                scaleHeight = ((float) (height != 0 ? height : width)) / (height != 0 ? rawHeight : rawWidth);
                if (shouldScale(opt, rawWidth, rawHeight, width, height)) {
                    matrix.preScale(scaleWidth, scaleHeight);
                }
            }
        }

        Bitmap bmp = Bitmap.createBitmap(bitmap, targetX, targetY, targetWidth, targetHeight, matrix, true);
        // createBitmap can return the source itself when nothing changes. The source is therefore
        // recycled only when a new bitmap was made, and callers must use the returned one.
        if (bmp != bitmap) {
            bitmap.recycle();
            bitmap = bmp;
        }
        return bitmap;
    }

    private static boolean shouldScale(boolean opt, int rawWidth, int rawHeight, int width, int height) {
        // Without opt, scaling always applies. With opt, it applies only when the source exceeds a
        // non-zero target dimension, so smaller images keep their size.
        return !opt || ((width != 0 && (rawWidth > width)) || (height != 0 && (rawHeight > height)));
    }

}
