/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Preloads a creative's video into the app's cache on a worker thread; getPlayUrl then gives the
 * cached file, or the address itself while it is not cached.
 */
package com.bravavik.android.adx.preload.manager;

import android.content.Context;

import com.bravavik.android.adx.response.BidAdm;
import com.bravavik.android.base.okgo.OkGo;

import java.io.File;
import java.util.UUID;

public class PreloadManager {
    private static final PreloadManager instance = new PreloadManager();
    private Context context;

    public static PreloadManager getInstance(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void addPreloadTask(BidAdm bidAdm, String tid, int position, PreloadTask.OnPreloadListener listener) {
        String url = bidAdm.getVideourl();
        OkGo.async(new PreloadTask(url, tid, position, cacheFile(url), listener));
    }

    public String getPlayUrl(String url) {
        if (url == null) {
            return null;
        }
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private File cacheFile(String url) {
        return new File(new File(context.getCacheDir(), "fox_video"), UUID.nameUUIDFromBytes(url.getBytes()) + ".mp4");
    }
}
