/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Downloads one video into its cache file (kept when already there), then tells the listener on
 * the main thread.
 */
package com.bravavik.android.adx.preload.manager;

import com.bravavik.android.base.okgo.OkGo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PreloadTask implements Runnable {
    private final String url;
    private final String tid;
    private final int position;
    private final File file;
    private final OnPreloadListener listener;

    public interface OnPreloadListener {
        void onPreloadSuccess(String url, String tid, int position);

        void onCancel(String url, int position);

        void onPreloadFail(String url, int position);
    }

    PreloadTask(String url, String tid, int position, File file, OnPreloadListener listener) {
        this.url = url;
        this.tid = tid;
        this.position = position;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean loaded = file.exists();
        if (!loaded) {
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(url).openStream()) {
                file.getParentFile().mkdirs();
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                loaded = part.renameTo(file);
            } catch (Exception e) {
                part.delete();
            }
        }
        final boolean success = loaded;
        OkGo.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onPreloadSuccess(url, tid, position);
                } else {
                    listener.onPreloadFail(url, position);
                }
            }
        });
    }
}
