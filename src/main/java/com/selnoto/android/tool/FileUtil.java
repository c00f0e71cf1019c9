/*
 * Creates fresh empty files at generated paths and maps Uris back to file system paths. Each path
 * getter builds a location under AppConstants.appStorageDir or the application's internal files
 * directory. It then hands that location to createEmptyFile, so the caller gets a zero-length
 * file. The two temp-file getters also trim their temp_file folder with deleteOldestFile after
 * each creation, cutting it back to MAX_TEMP_COUNT entries once it holds more than five.
 * getRealFilePath stands apart from the others and only reads from the content resolver.
 */
package com.selnoto.android.tool;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.selnoto.android.DalneLixApplication;
import com.selnoto.android.common.config.AppConstants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class FileUtil {

    /**
     * Number of newest files kept in a temp_file folder once it holds more than five entries.
     */
    public static final int MAX_TEMP_COUNT = 5;

    /**
     * subFilePath is joined to fileName without a separator, so it must end with its own slash;
     * for example "log/" plus "a.txt" gives appStorageDir/log/a.txt.
     */
    public static File getFile(String subFilePath, String fileName) throws IOException {
        File file = new File(AppConstants.appStorageDir + "/" + subFilePath + fileName);
        createEmptyFile(file);
        return file;
    }

    /**
     * The name is a 14-digit timestamp with one-second resolution plus suffix. Two calls in the
     * same second therefore resolve to the same path, and the later call empties the file the
     * earlier one returned.
     */
    public static File getMyPhotoFile(String suffix) throws IOException {
        File file = new File(
                AppConstants.appStorageDir + "/My Photo/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + suffix);
        createEmptyFile(file);
        return file;
    }

    public static File getLogFile() throws IOException {
        File file = new File(
                AppConstants.appStorageDir + "/log/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt");
        createEmptyFile(file);
        return file;
    }

    public static File getTempFile() throws IOException {
        return getTempFile("");
    }

    /**
     * The name is the current time in milliseconds plus suffix. The file is created before the
     * folder is listed, so it counts toward the total and, being the newest, survives the trim.
     * With 7 entries, the 2 least recently modified are deleted.
     */
    public static File getTempFile(String suffix) throws IOException {
        File file = new File(DalneLixApplication.instance.getFilesDir().getPath() + "/temp_file/" + System.currentTimeMillis() + suffix);
        createEmptyFile(file);
        File parentFile = file.getParentFile();
        File[] subFiles = parentFile.listFiles();
        if (subFiles.length > 5) {
            deleteOldestFile(parentFile, MAX_TEMP_COUNT);
        }
        return file;
    }

    public static File getSDTempFile() throws IOException {
        return getSDTempFile("");
    }

    /**
     * Same scheme as getTempFile(String), but the temp_file folder lives under appStorageDir
     * instead of the internal files directory.
     */
    public static File getSDTempFile(String suffix) throws IOException {
        File file = new File(AppConstants.appStorageDir + "/temp_file/" + System.currentTimeMillis() + suffix);
        createEmptyFile(file);
        File parentFile = file.getParentFile();
        File[] subFiles = parentFile.listFiles();
        if (subFiles.length > 5) {
            deleteOldestFile(parentFile, MAX_TEMP_COUNT);
        }
        return file;
    }

    /**
     * An existing file is deleted and recreated, which leaves it at zero length; a missing one
     * first gets its parent directories created. Returns the same File object it was given.
     */
    public static File createEmptyFile(File file) throws IOException {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    public static String getRealFilePath(Uri uri) throws OutOfMemoryError {
        if (null == uri) {
            return null;
        }
        String data = null;
        // A document Uri carries a document id such as "image:42". The part after the colon is
        // used as the media store row id for external images, and an id without a colon returns
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(DalneLixApplication.instance, uri)) {

            String wholeID = DocumentsContract.getDocumentId(uri);

            String[] idParts = wholeID.split(":");
            if (idParts.length < 2) {
                return null;
            }
            String id = idParts[1];

            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = DalneLixApplication.instance.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);

            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                data = cursor.getString(columnIndex);
            }

            cursor.close();
        } else {
            // For other Uris, a missing scheme or the file scheme means the Uri path is the file
            // path itself. The content scheme is resolved through the DATA column, and any other
            // scheme returns null.
            final String scheme = uri.getScheme();
            if (null == scheme || ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = DalneLixApplication.instance.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                        null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return data;
    }

    /**
     * 删除最旧文件
     */
    public static void deleteOldestFile(File dir, final int stayCount) {
        // Files are sorted oldest first by lastModified, and the first length minus stayCount are
        // deleted. When the folder holds stayCount or fewer entries, that count is zero or
        // negative and nothing is removed.
        File[] files = dir.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                Long lastModify1 = Long.valueOf(f1.lastModified());
                Long lastModify2 = Long.valueOf(f2.lastModified());
                return lastModify1.compareTo(lastModify2);
            }
        });

        int count = files.length - stayCount;
        for (int i = 0; i < count; i++) {
            files[i].delete();
        }
    }

}
