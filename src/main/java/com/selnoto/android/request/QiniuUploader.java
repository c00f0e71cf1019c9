/*
 * Wraps one Qiniu UploadManager in an eagerly created singleton and forwards uploads to it.
 * Callers pass a local path or File, the storage key, an upload token and a completion handler;
 * the four-argument overloads pass null UploadOptions. The private constructor leaves
 * getInstance() as the only entry, so every upload shares one UploadManager.
 */
package com.selnoto.android.request;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

public class QiniuUploader {

    public static final String FILE_NAME = "fileName";
    public static final String TOKEN = "token";


    /**
     * Created at class load, so getInstance() needs no locking.
     */
    private static final QiniuUploader instance = new QiniuUploader();

    private UploadManager uploadManager;

    public static QiniuUploader getInstance() {
        return instance;
    }

    private QiniuUploader() {
        uploadManager = new UploadManager();
    }

    public void upload(String filePath, String filekey, String token, UpCompletionHandler streamJson) {
        upload(filePath, filekey, token, streamJson, null);
    }

    public void upload(String filePath, String filekey, String token, UpCompletionHandler streamJson, UploadOptions uploadOptions) {
        uploadManager.put(filePath, filekey, token, streamJson, uploadOptions);
    }

    public void uploadFile(File file, String filekey, String token, UpCompletionHandler streamJson) {
        uploadFile(file, filekey, token, streamJson, null);
    }

    public void uploadFile(File file, String filekey, String token, UpCompletionHandler streamJson, UploadOptions uploadOptions) {
        uploadManager.put(file, filekey, token, streamJson, uploadOptions);
    }

}
