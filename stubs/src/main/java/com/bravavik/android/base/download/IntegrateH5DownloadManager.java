/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * App downloads that landing pages ask for, one per address, through okdownload into the app's
 * files ("fox_download"). A default download opens the installer when it ends, a background one
 * does not; a page's downloads stop when its web view goes. Once an app it installed is added,
 * "com.bravavik.installed" is broadcast with its url and packageName.
 */
package com.bravavik.android.base.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bravavik.android.FoxSDK;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IntegrateH5DownloadManager {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_INSTALLED = 5;

    private static final IntegrateH5DownloadManager instance = new IntegrateH5DownloadManager();
    private final Map<String, Item> items = new HashMap<>();

    private static class Item {
        String url;
        String packageName;
        String name;
        DownloadTask task;
        int status = STATUS_NONE;
        long offset;
        long total;
        boolean background;
        boolean notify;
    }

    public static IntegrateH5DownloadManager getInstance() {
        return instance;
    }

    public void defaultDownload(String url, String packageName, String name, String clickId) {
        start(item(url, packageName, name), false);
    }

    public void backgroundDownload(String url, String packageName, String clickId) {
        start(item(url, packageName, null), true);
    }

    public void cancel(String url, String packageName, String clickId) {
        Item item = items.get(url);
        if (item != null && item.task != null) {
            item.task.cancel();
        }
    }

    public float getProgress(String url, String packageName, String clickId) {
        Item item = items.get(url);
        return item == null || item.total <= 0 ? 0 : item.offset * 100f / item.total;
    }

    public int getDownloadStatus(String url, String packageName, String clickId) {
        if (isInstalled(packageName)) {
            return STATUS_INSTALLED;
        }
        Item item = items.get(url);
        return item == null ? STATUS_NONE : item.status;
    }

    public void setShowNotification(String url, String packageName, String clickId, boolean show, String name) {
        item(url, packageName, name).notify = show;
    }

    /** Opens the installer for the finished download of url; flags are added to its intent. */
    public void installApp(final String url, final String packageName, String clickId, int flags, String name) {
        final Item item = items.get(url);
        if (item == null || item.status != STATUS_FINISHED) {
            return;
        }
        Context context = FoxSDK.getContext();
        if (!TextUtils.isEmpty(packageName)) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (packageName.equals(intent.getData().getSchemeSpecificPart())) {
                        context.unregisterReceiver(this);
                        context.sendBroadcast(new Intent("com.bravavik.installed")
                                .putExtra("url", url).putExtra("packageName", packageName));
                    }
                }
            }, filter);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(item.task.getFile()), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        context.startActivity(intent);
    }

    /** Starts the installed app packageName; flags are added to its intent. */
    public void openApp(String url, String packageName, String clickId, int flags, String name) {
        Context context = FoxSDK.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags));
        }
    }

    public void webviewDestroy() {
        for (Item item : new ArrayList<>(items.values())) {
            if (!item.background && item.task != null && item.status == STATUS_DOWNLOADING) {
                item.task.cancel();
            }
        }
    }

    private Item item(String url, String packageName, String name) {
        Item item = items.get(url);
        if (item == null) {
            item = new Item();
            item.url = url;
            items.put(url, item);
        }
        if (!TextUtils.isEmpty(packageName)) {
            item.packageName = packageName;
        }
        if (!TextUtils.isEmpty(name)) {
            item.name = name;
        }
        return item;
    }

    private void start(final Item item, boolean background) {
        if (TextUtils.isEmpty(item.url) || item.status == STATUS_DOWNLOADING) {
            return;
        }
        if (item.status == STATUS_FINISHED) {
            if (!background) {
                installApp(item.url, item.packageName, null, 0, item.name);
            }
            return;
        }
        item.background = background;
        item.status = STATUS_DOWNLOADING;
        File dir = new File(FoxSDK.getContext().getFilesDir(), "fox_download");
        item.task = new DownloadTask.Builder(item.url, dir)
                .setFilename(UUID.nameUUIDFromBytes(item.url.getBytes()) + ".apk").build();
        item.task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                progress(task, currentOffset, totalLength);
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                item.offset = currentOffset;
                item.total = totalLength;
                showProgress(item);
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause,
                                Listener1Assist.Listener1Model model) {
                item.status = cause == EndCause.COMPLETED ? STATUS_FINISHED
                        : cause == EndCause.CANCELED ? STATUS_PAUSED : STATUS_FAILED;
                if (item.status == STATUS_FINISHED) {
                    item.offset = item.total = task.getFile().length();
                }
                showProgress(item);
                if (item.status == STATUS_FINISHED && !item.background) {
                    installApp(item.url, item.packageName, null, 0, item.name);
                }
            }
        });
    }

    private void showProgress(Item item) {
        if (!item.notify) {
            return;
        }
        NotificationManager manager = FoxSDK.getContext().getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("fox_download", "Downloads",
                NotificationManager.IMPORTANCE_LOW));
        int progress = (int) getProgress(item.url, null, null);
        manager.notify(item.url.hashCode(), new Notification.Builder(FoxSDK.getContext(), "fox_download")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(TextUtils.isEmpty(item.name) ? item.url : item.name)
                .setProgress(100, progress, false).build());
    }

    private static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            FoxSDK.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
