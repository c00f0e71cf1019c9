/*
 * Groups static file helpers: creating uniquely named photo, cache and temp files, with the cache
 * and temp folders trimmed back to the newest maxFileCount files; turning a document, content or
 * file Uri into a path; copying, recreating, deleting and counting files; and reading assets or
 * writing a bitmap. The creators share maxFileCount and trimOldFiles, which deletes by oldest
 * modification time. The other helpers stand alone, and several of them print and swallow IO
 * errors, returning an empty, zero or null result.
 */
package com.dalnelix.lib.random;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

public class FileUtil {
    public static final int maxFileCount = 20;

    /**
     * The result of mkdirs is not checked; if the folder can't be made, createTempFile throws
     * IOException instead.
     */
    public static File createPhotoFile(String cachePath, String extension) throws IOException {
        // Second-level timestamps with a 24-hour "HH" field and a random part; the file is made
        // at once, so each call gets a file of its own.
        File dir = new File(cachePath + "/My Photo/");
        dir.mkdirs();
        return File.createTempFile(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), extension, dir);
    }

    /**
     * The count is checked before the new file is made, so trimming leaves twenty and the new file
     * makes twenty-one; for example, 25 files lose their 5 oldest. listFiles gives null when the
     * cache folder can't be read, and then no trimming happens.
     */
    public static File createCacheFile(Context ctx, String extension) throws IOException {
        File cacheDir = ctx.getCacheDir();
        File[] list;
        if ((list = cacheDir.listFiles()) != null && list.length > maxFileCount) {
            trimOldFiles(cacheDir, maxFileCount);
        }
        // The time gets a random part and the file is made at once, so files made in the same
        // millisecond (uploads compress photos side by side) each get a name of their own.
        return File.createTempFile(String.valueOf(System.currentTimeMillis()), extension, cacheDir);
    }

    /**
     * An empty suffix gives names with no extension.
     */
    public static File createTempFile(String cachePath) throws IOException {
        return createTempFileWithSuffix(cachePath, "");
    }

    public static File createTempFileWithSuffix(String cachePath, String suffix) throws IOException {
        // The millisecond time gets a random part and the file is made at once, so calls in the
        // same millisecond each get a file of their own.
        File parentDir = new File(cachePath + "/temp_file/");
        parentDir.mkdirs();
        File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), suffix, parentDir);
        // Here the count is taken after the new file exists and includes it: 21 files lose the
        // single oldest, leaving 20.
        if (parentDir.listFiles().length > maxFileCount)
            trimOldFiles(parentDir, maxFileCount);
        return file;
    }

    /**
     * 新建或覆盖缓存文件
     *
     * @param file 目标文件
     */
    public static File recreateFile(File file) throws IOException {
        // Either branch leaves an empty file at the path: a missing file gets its parent folders
        // first, and an existing one is deleted and made again.
        if (file.exists() == false) {
            file.getParentFile().mkdirs();
        } else {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    /**
     * Returns null for a null Uri, for schemes other than file and content, or when no row or no
     * DATA column is found.
     */
    public static String getPathFromUri(Context ctx, Uri uri) throws OutOfMemoryError {
        if (uri == null) return null;
        String imgPath = null;
        // Document URIs hold ids of the form "type:id" (for example "image:42" gives "42"); that
        // id is looked up in the external images table whatever provider issued the URI. An id
        // without a colon is used whole.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(ctx, uri)) {
            String wholeID = DocumentsContract.getDocumentId(uri);
            String id = wholeID.substring(wholeID.indexOf(':') + 1);
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[]{id}, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                imgPath = cursor.getString(columnIndex);
            }
            cursor.close();
        } else {
            // A Uri with no scheme, such as a bare path, is read as a file path.
            String scheme = uri.getScheme();
            if (scheme == null) {
                imgPath = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                imgPath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (columnIndex > -1) {
                            imgPath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return imgPath;
    }

    /**
     * The target is created or truncated; the nested finally blocks close the output, then the
     * input, even when a read or write throws.
     */
    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 清理指定目录的文件
     *
     * @param fileDir      指定路径
     * @param reservedSize 保留文件数，优先清理最早修改的文件
     */
    public static void trimOldFiles(File fileDir, int reservedSize) {
        File[] fileList = fileDir.listFiles();
        // Sorted oldest first by lastModified, so the loop deletes the front of the array: with 23
        // files and reservedSize 20 it removes indices 0 to 2. When the folder holds no more than
        // reservedSize files, the loop doesn't run. A folder in the list is deleted only if it is
        // empty.
        Arrays.sort(fileList, new Comparator() {
            public int compare(Object o1, Object o2) {
                File f1 = (File) o1;
                File f2 = (File) o2;
                return Long.valueOf(f1.lastModified()).compareTo(
                        f2.lastModified());
            }
        });
        for (int i = 0; i < fileList.length - reservedSize; i++) {
            fileList[i].delete();
        }
    }

    /**
     * Deletes children depth first, then the folder itself; a failure does not stop the walk,
     * because &= keeps going, but it makes the result false. A null or missing path counts as
     * already deleted and returns true.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir == null || dir.exists() == false) return true;
        if (dir.isDirectory() == false) return dir.delete();
        File[] files = dir.listFiles();
        boolean ok = true;
        for (File child : files) {
            ok &= deleteRecursively(child);
        }
        ok &= dir.delete();
        return ok;
    }

    /**
     * The size comes from FileInputStream.available(); a path that is not an existing regular
     * file, or an IO error, gives 0.
     */
    public static int getFileSize(String path) {
        File file = new File(path);
        FileInputStream fis = null;
        if (file.isFile() && file.exists()) {
            try {
                fis = new FileInputStream(file);
                return fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The query is cut at the last '?', and then the last separator-split segment is returned:
     * "/a/b/c.jpg?w=1" gives "c.jpg". A string with no separator is returned unchanged.
     */
    public static String getFileName(String uri) {
        if (TextUtils.isEmpty(uri)) return "";
        if (uri.contains(File.separator) == false) return uri;
        if (uri.contains("?")) {
            //remove get parameters
            uri = uri.substring(0, uri.lastIndexOf("?"));
        }
        String[] files = TextUtils.split(uri, File.separator);
        if (files.length == 0) return "";
        return files[files.length - 1];
    }

    /**
     * Counts only non-directory entries, walking into subfolders; folders themselves add nothing,
     * and a missing path or a plain file gives 0.
     */
    public static int countFiles(File dir) {
        if (dir.exists() == false) return 0;
        if (dir.isDirectory() == false) return 0;
        int sum = 0;
        File[] files = dir.listFiles();
        for (File child : files) {
            if (child.isDirectory()) {
                sum += countFiles(child);
            } else sum++;
        }
        return sum;
    }

    /**
     * The buffer is sized from available() and filled by one read, then decoded as UTF-8; on
     * IOException the result is the empty string.
     */
    public static String readAssetText(Context context, String name) {
        String test = "";
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            int length = is.available();
            byte[] buf = new byte[length];
            is.read(buf);
            test = new String(buf, "utf8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return test;
    }

    /**
     * Writes a JPEG at quality 100, replacing any earlier content; returns null on IOException.
     */
    public static File saveBitmap(String filePath, Bitmap bitmap) {

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A Properties object is returned even when the asset can't be opened or read; the error is
     * printed, and the object is empty if opening failed.
     */
    public static Properties loadAssetProperties(Context context, String propertyFile) {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(propertyFile);
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

}
