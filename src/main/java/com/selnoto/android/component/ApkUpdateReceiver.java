/*
 * Handles the broadcast the download manager sends for a finished download and starts installing
 * it when it is an APK. The download id comes from the intent, and its MIME type decides whether
 * anything happens at all. When no file URI exists for the download, the configured download URL
 * is opened in a browser instead. Otherwise the installer is launched on the downloaded file,
 * wrapped in a FileProvider content URI from Android N onward and in a plain file URI below that.
 */
package com.selnoto.android.component;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.FileUtil;
import com.selnoto.android.common.config.ServerConfig;

import java.io.File;

/**
 * 类描述：APK更新接收器
 */
public class ApkUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive (Context pContext, Intent pIntent) {
        // When the extra is missing, -1 is used as the id.
        long downloadId = pIntent.getLongExtra (DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) pContext
            .getSystemService (Context.DOWNLOAD_SERVICE);
        String type = downloadManager.getMimeTypeForDownloadedFile (downloadId);

        // Putting the literal first means a null type does not throw; such downloads are simply
        // ignored.
        if (!"application/vnd.android.package-archive".equals (type)) {
            return;
        }

        Uri uri = downloadManager.getUriForDownloadedFile (downloadId);

        // A null URI means the download manager has no file for this id, so the user is sent to
        // the web download page instead.
        if (uri == null) {
            Uri downloadUrl = Uri.parse (ServerConfig.appDownloadUrl);
            Intent intent = new Intent (Intent.ACTION_VIEW, downloadUrl);
            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            // This guard avoids ActivityNotFoundException when nothing can handle the intent; the
            // toast only appears after an activity was started.
            if (intent.resolveActivity (pContext.getPackageManager ()) != null) {
                pContext.startActivity (intent);
                CustomToast.makeText (pContext, "下载失败，正在打开浏览器...", Toast.LENGTH_LONG).show ();
            }
        } else {
            // The download manager URI is turned into a filesystem path so it can be wrapped again
            // in a URI the installer can open.
            String path = FileUtil.getPathFromUri (pContext, uri);
            File apkFile = new File (path);

            Uri installApkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installApkUri = FileProvider.getUriForFile (pContext,
                    pContext.getApplicationContext ().getPackageName () + ".fileprovider", apkFile);
            } else {
                installApkUri = Uri.fromFile (apkFile);
            }

            Intent intent = new Intent (Intent.ACTION_VIEW);
            intent.setDataAndType (installApkUri, type);
            intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the installer open the content URI.
            intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (intent.resolveActivity (pContext.getPackageManager ()) != null) {
                pContext.startActivity (intent);
            }
        }
    }

}
