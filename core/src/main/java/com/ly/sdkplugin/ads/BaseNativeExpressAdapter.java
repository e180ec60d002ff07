package com.ly.sdkplugin.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A native ad: its data for the host to lay out in getAdContainer(), which render hands to the SDK.
 */
public abstract class BaseNativeExpressAdapter extends BaseAdpter {
    private FrameLayout adContainer;

    //1:下载类 2:落地页 3:拨号 4:详情页 0:未知
    public abstract int getAdType();

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getIconUrl();

    //1:单图 2:多图 3:视频 0:未知
    public abstract int getMediaType();

    public abstract String getImageUrl();

    public abstract List<String> getImageUrlList();

    public abstract int getImageWidth();

    public abstract int getImageHeight();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void render(Context context);

    public FrameLayout getAdContainer() {
        return adContainer;
    }

    @Override
    public View getAdView() {
        return adContainer;
    }

    /**
     * Makes the container on the activity, then renders into it.
     */
    @Override
    public void show(Activity activity) {
        if (adContainer == null) {
            adContainer = new FrameLayout(activity);
        }
        render(activity);
    }
}
