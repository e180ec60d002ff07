/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Starts the download of an ad's app link through IntegrateH5DownloadManager; style 1 shows its
 * progress in a notification.
 */
package com.bravavik.android.data;

import android.app.Activity;
import android.widget.Toast;

import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.android.view.bean.FoxPackageBaen;

public class ApkDownloader {

    public static void startDownload(Activity activity, String url, int styleControl, String slotId, FoxPackageBaen app) {
        String packageName = app == null ? null : app.getPackageName();
        String name = app == null ? null : app.getApplicationName();
        IntegrateH5DownloadManager manager = IntegrateH5DownloadManager.getInstance();
        manager.setShowNotification(url, packageName, slotId, styleControl == 1, name);
        manager.defaultDownload(url, packageName, name, slotId);
        Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
    }
}
