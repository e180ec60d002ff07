/*
 * Base class for ad loaders. The four-argument loadAd stores the listener and then calls the
 * subclass's loadAd, which reports through onLoadSuccess or onLoadFail. These forward to the
 * listener and do nothing when none is set.
 */
package com.ly.sdkplugin.ads;

import android.content.Context;

import com.ly.sdkplugin.BasePlugin;

import java.util.Collections;
import java.util.List;

/**
 * Loads ads of one placement type (the loader class's static SdkPlacementType) from its SDK.
 * Each load runs on its own loader instance, which reports to its listener.
 */
public abstract class BaseAdLoader extends BasePlugin {

    public interface LoadListener {
        void onLoadSuccess(List<BaseAdpter> adpterList);

        void onLoadFail(AdError error);
    }

    private LoadListener loadListener;

    public abstract void loadAd(Context context, int count, AdReqParam bean);

    public abstract int getAdType();

    public void loadAd(Context context, int count, AdReqParam bean, LoadListener loadListener) {
        // The listener is stored before the subclass runs, so a loader that reports synchronously
        // inside loadAd still reaches it.
        this.loadListener = loadListener;
        loadAd(context, count, bean);
    }

    public String getSdkPlacementType() {
        try {
            // Reads a public static field by reflection. A loader without that field, or with a
            // value that is not a String, gives null.
            return (String) getClass().getField("SdkPlacementType").get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public void onLoadSuccess(BaseAdpter adpter) {
        onLoadSuccess(Collections.singletonList(adpter));
    }

    public void onLoadSuccess(List<? extends BaseAdpter> adpterList) {
        if (loadListener != null) {
            // The list is wrapped as read-only, so the listener cannot add or remove items through
            // it.
            loadListener.onLoadSuccess(Collections.unmodifiableList(adpterList));
        }
    }

    public void onLoadFail(AdError error) {
        if (loadListener != null) {
            loadListener.onLoadFail(error);
        }
    }
}
