/*
 * Shrinks images for upload and for chat thumbnails. The Uri path reads the file and decodes it
 * subsampled toward a 1600 by 1600 box. It then picks the highest JPEG quality, in steps of 5,
 * that fits 800 KB (PNG keeps 100) and writes a temp file, which compressUploadQiniu hands to
 * Qiniu's UploadManager on a new thread. The Bitmap path does the same resampling and a quality
 * search but returns a re-decoded Bitmap. compressImageForRongIM scales to fit 320 by 320 and
 * writes a cache file.
 */
package com.selnoto.android.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import com.dalnelix.lib.random.FileUtil;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.selnoto.android.DalneLixApplication;
import com.selnoto.android.common.util.IoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    public static String formatQiniuSize(String url, int width, int height) {
        // Appends a Qiniu imageView2 query. For example, url a.jpg with 200 and 100 gives
        // a.jpg?imageView2/0/w/200/h/100.
        return String.format("%s?imageView2/0/w/%d/h/%d", url, width, height);
    }

    public static void compressUploadQiniu(final Uri uri, final boolean isPNG, final String key,
                                           final String token, final UpCompletionHandler completionHandler,
                                           final UploadOptions options) {
        // Decoding and encoding happen off the caller's thread; the outcome reaches
        // completionHandler through UploadManager.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(compressImage(uri, isPNG), key, token, completionHandler, options);
            }
        }).start();
    }

    /**
     * 压缩图片，固定分辨率1600*1600，以宽或高为准，jpeg图片质量800k
     *
     * @param image 原图
     * @return Bitmap 压缩后
     */
    public static Bitmap compressImage(Bitmap image, boolean isPNG) throws OutOfMemoryError {
        if (image == null) {
            return null;
        }

        Bitmap newImage = compressImageResolution(image, 1600, 1600);
        if (isPNG) {
            // 因为png无法调低图片质量压缩，所以没法用这种方式
            return newImage;
        } else {
            newImage = compressImageQuality(newImage, 800);
        }

        return newImage;
    }

    /**
     * 压缩图片，固定分辨率1600*1600，以宽或高为准，jpeg图片质量800k
     *
     * @param imageUri 原图
     * @return File 压缩后
     */
    public static File compressImage(Uri imageUri, boolean isPNG) throws OutOfMemoryError {
        // Returns null when the Uri is null, has no file path, or cannot be decoded.
        if (imageUri == null) {
            return null;
        }
        String filePath = FileUtil.getRealFilePath(DalneLixApplication.instance, imageUri);
        if (filePath == null) {
            return null;
        }
        Bitmap newImage = compressImageResolution(filePath, 1600, 1600);
        if (newImage == null) {
            return null;
        }
        int quality = 100;
        // 因为png无法调低图片质量压缩，所以只对jpeg计算品质
        if (!isPNG) {
            // Only the quality number is searched here; the bitmap itself is encoded once, below,
            // at that quality.
            quality = compressImageQualityForQuality(newImage, 800);
        }

        File outFile = null;
        FileOutputStream outStream = null;
        try {
            outFile = FileUtil.getTempFile(DalneLixApplication.instance, isPNG ? ".png" : ".jpg");
            // 写压缩后的图片文件
            outStream = new FileOutputStream(outFile);
            newImage.compress(isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality,
                    outStream);
            outStream.flush();
            outStream.close();
            return outFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(outStream);
            // The bitmap is recycled in every case, after the file has been written, so callers
            // get only the file. An IO error is logged and the method returns null.
            newImage.recycle();
            System.gc();
        }
        return null;
    }

    /**
     * 压缩图片，以宽或高为准
     *
     * @param image 原图
     * @return Bitmap 压缩后图片
     */
    public static Bitmap compressImageResolution(Bitmap image, int width, int height)
            throws OutOfMemoryError {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the image as full-quality JPEG so the bounds pass and the decode pass can
        // each read the same bytes from a fresh stream.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        // 开始读入图片，此时把options.inJustDecodeBounds 设为true，
        // 即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 保存宽高，一会儿要用
        int be = 1;// be=1表示不缩放
        // Both ratios use integer division, so with the 1600 by 1600 box the right side is 1. For
        // example, a 4000 by 3000 image gives 1, which is not greater, so be = 3000 / 1600 = 1 and
        // the image is decoded at full size.
        if (w / h > width / height) {
            if (w > width)// 如果宽度大的话根据宽度固定大小缩放
                be = newOpts.outWidth / width;
        } else {
            if (h > height)// 如果高度高的话根据高度固定大小缩放
                be = newOpts.outHeight / height;
        }

        if (be <= 0) {
            be = 1;
        }
        // The decoder rounds inSampleSize down to a power of two.
        newOpts.inSampleSize = be;// 设置缩放比例

        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return bitmap;
    }

    /**
     * 压缩图片，以宽或高为准
     *
     * @param image 原图路径
     * @return Bitmap 压缩后图片
     */
    public static Bitmap compressImageResolution(String image, int width, int height)
            throws OutOfMemoryError {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        // 开始读入图片，此时把options.inJustDecodeBounds 设为true，
        // 即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(image, newOpts);
        newOpts.inJustDecodeBounds = false;
        float w = newOpts.outWidth;
        float h = newOpts.outHeight;
        // 保存宽高，一会儿要用

        int be = 1;// be=1表示不缩放
        // w and h are floats here, but width / height is still integer division. For example, 4000
        // by 3000 gives 1.33 > 1, so be = 4000 / 1600 + 2 = 4; a 1000 by 800 image stays at 1.
        if (w / h > width / height) {
            if (w > width)// 如果宽度大的话根据宽度固定大小缩放
                be = newOpts.outWidth / width + 2;
        } else {
            if (h > height)// 如果高度高的话根据高度固定大小缩放
                be = newOpts.outHeight / height + 2;
        }

        if (be <= 0) {
            be = 1;
        }

        newOpts.inSampleSize = be;// 设置缩放比例

        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(image, newOpts);
        return bitmap;
    }

    /**
     * 压缩图片，固定磁盘大小，以0.1递减
     *
     * @param image
     * @param size  kb
     * @return Bitmap
     */
    public static Bitmap compressImageQuality(Bitmap image, int size) throws OutOfMemoryError {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Sizes are compared in whole KB by integer division, so with size 800 any output under
        // 801 KB passes. Quality steps through 100, 90 ... 10. When the next step would reach 0
        // the loop stops, and the last encoding, at 10, is kept even if it is still too large.
        while (baos.toByteArray().length / 1024 > size) { // 循环判断如果压缩后图片是否大于size
            // kb,大于继续压缩
            options -= 10;// 图片质量每次减少10
            if (options <= 0)
                break;
            baos.reset(); // 重置baos即让下一次的写入覆盖之前的内容
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 将压缩后的图片保存到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The chosen JPEG bytes are decoded back, so the returned Bitmap keeps its input's
        // dimensions but carries the quality losses.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 将输入流中的数据解释为位图
        return bitmap;
    }

    /**
     * 压缩图片为矩形
     * @param bitmap
     * @param toWidth
     * @param toHeight
     * @return
     */
    public static Bitmap compressImageRect(Bitmap bitmap, int toWidth, int toHeight) {
        Matrix m = new Matrix();
        RectF srcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF toRect = new RectF(0, 0, toWidth, toHeight);
        // CENTER keeps the aspect ratio: a 640 by 480 bitmap fitted into 320 by 320 scales by 0.5
        // to 320 by 240.
        m.setRectToRect(srcRect, toRect, Matrix.ScaleToFit.CENTER);//设置缩放
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);//生成压缩后的bitmap
    }

    /**
     * 计算图片压缩后，可换quality
     *
     * @param image
     * @param size  压缩后最大, kb
     * @return 压缩品质
     */
    public static int compressImageQualityForQuality(Bitmap image, int size)
            throws OutOfMemoryError {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Same search in steps of 5. If it reaches 0 the quality of the last encoding that ran,
        // 5, is returned.
        while (baos.toByteArray().length / 1024 > size) { // 循环判断如果压缩后图片是否大于size
            // kb,大于继续压缩
            baos.reset(); // 重置baos即让下一次的写入覆盖之前的内容
            options -= 5;// 图片质量每次减少5
            if (options <= 0) {
                options += 5;
                break;
            }
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 将压缩后的图片保存到baos中
        }
        // For example, if quality 100 encodes to 900 KB and 95 encodes to 700 KB, the loop ends
        // after one step and returns 95.
        return options;
    }

    /**
     * 图片压缩为缩略图（融云）
     * @return
     */
    public static Uri compressImageForRongIM(Context context, Uri uri) {

        try {
            // Decodes the whole file at full size. An unreadable file returns null, and an
            // out-of-memory or IO error is logged and also returns null.
            Bitmap originBitmap = BitmapFactory.decodeFile(FileUtil.getRealFilePath(context, uri));
            if (originBitmap == null) {
                return null;
            }
            Bitmap thumbBitmap = compressImageRect(originBitmap, 320, 320);
            // The name depends only on the Uri's hash, so the same Uri overwrites the same cache
            // file each time.
            File imageFileThumb = new File(context.getCacheDir(), "thumb_" + uri.hashCode());
            imageFileThumb.createNewFile();
            FileOutputStream fosThumb = new FileOutputStream(imageFileThumb);
            // Thumbnails are always JPEG at quality 60.
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fosThumb);
            fosThumb.close();
            return Uri.fromFile(imageFileThumb);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;
    }

}
